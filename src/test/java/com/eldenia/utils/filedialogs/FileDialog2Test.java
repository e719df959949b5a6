/*
 * Opens FileDialog2 in create mode on a temporary folder that holds one .tcl file and one .txt
 * file, with a tcl format filter and a proposed name. The list shows only the parent entry and the
 * .tcl file, and Select starts disabled. Clicking New and then Create returns the shown folder
 * joined with the proposed name as RESULT_PATH.
 */
package com.eldenia.utils.filedialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.utils.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** FileDialog2: the format filter, and the create mode returning folder plus proposed name. */
@RunWith(RobolectricTestRunner.class)
public class FileDialog2Test {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void createModeReturnsTheProposedNameInTheShownFolder() throws Exception {
        _folder.newFile("a.tcl");
        _folder.newFile("b.txt");
        Intent intent = new Intent();
        intent.putExtra("START_PATH", _folder.getRoot().getAbsolutePath());
        intent.putExtra("FORMAT_FILTER", new String[] {"tcl"});
        intent.putExtra("SELECTION_MODE", SelectionMode.MODE_CREATE);
        intent.putExtra("filename.txt", "ID123.tcl");
        FileDialog2 activity = Robolectric.buildActivity(FileDialog2.class, intent).setup().get();

        // "../" and the one .tcl file
        assertEquals(2, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
        // Select is disabled because no file has been chosen yet.
        assertFalse(((Button) activity.findViewById(R.id.fdButtonSelect)).isEnabled());

        ((Button) activity.findViewById(R.id.fdButtonNew)).performClick();
        // New fills the name field from the filename.txt extra.
        assertEquals("ID123.tcl", ((EditText) activity.findViewById(R.id.fdEditTextFile)).getText().toString());
        ((Button) activity.findViewById(R.id.fdButtonCreate)).performClick();
        // The result is the absolute path of the started folder plus the typed name; the file
        // itself is not checked for.
        assertEquals(new File(_folder.getRoot(), "ID123.tcl").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("RESULT_PATH"));
    }
}
