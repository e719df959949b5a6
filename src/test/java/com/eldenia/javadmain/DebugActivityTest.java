/*
 * Builds DebugActivity and checks that its name field starts at the first listed activity and
 * moves to the next on Next. It then checks that Run starts the class typed in the field, and that
 * a toast appears when no class has that name.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7: the debug screen steps through the listed activities and starts the one in its field. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void runsTheNamedActivityAndReportsAnUnknownName() {
        // The list is static, and clearing it keeps an earlier test in this JVM from deciding
        // which name shows first.
        DebugActivity._activities = null;
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.editViewActivity);
        assertEquals("com.eldenia.catalog.CatalogInfoActivity", name.getText().toString());

        ((Button) activity.findViewById(R.id.buttonNext)).performClick();
        assertEquals("com.eldenia.catalog.CatalogPointActivity", name.getText().toString());

        // Run takes the class from the field's text, not from the position reached with Next.
        name.setText(AboutActivity.class.getName());
        ((Button) activity.findViewById(R.id.buttonRunActivity)).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        name.setText("com.eldenia.NoSuchActivity");
        ((Button) activity.findViewById(R.id.buttonRunActivity)).performClick();
        assertEquals("Class not found!", ShadowToast.getTextOfLatestToast());
    }
}
