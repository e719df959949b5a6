/*
 * Checks that R.id.buttonExit keeps a fixed value and that the exit layout inflates with a Button
 * under that id reading Exit.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void inflatesLayoutWithTheIdsOfTheFirstCommit() {
        // A literal pins the generated id, so a change in id numbering fails here.
        assertEquals(0x7f090140, R.id.buttonExit);
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_exit, null);
        assertTrue(root.findViewById(R.id.buttonExit) instanceof Button);
        assertEquals("Exit", ((Button) root.findViewById(R.id.buttonExit)).getText().toString());
    }
}
