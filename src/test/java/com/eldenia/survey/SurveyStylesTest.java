/*
 * Checks, under Robolectric, that SurveyStylesActivity writes the current SurveySettings to a
 * named .ini file in the survey settings folder, that SurveyStyleInformationActivity shows those
 * values and loads them back on select, and that a name containing '/' is refused. Both tests use
 * the SurveySettings singleton and the app folder, so setUp and tearDown free the singleton and
 * point FileFunctions._javadFolder at a new temporary folder.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J55: survey settings are saved into a style file and restored from it (SurveyStylesActivity, SurveyStyleInformationActivity). */
@RunWith(RobolectricTestRunner.class)
public class SurveyStylesTest {
    /**
     * A new directory for each test; it becomes the app folder, so style files written by one test
     * are gone before the next.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileFunctions._javadFolder = _folder.getRoot();
        // Freeing before the test makes getInstance build new settings, so values left by an
        // earlier test cannot leak in.
        SurveySettings.freeInstance();
    }

    @After
    public void tearDown() {
        SurveySettings.freeInstance();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void settingsSavedAsStyleAreRestoredWhenTheStyleIsSelected() {
        SurveySettings settings = SurveySettings.getInstance();
        settings._occupationTimeRTK = 7;
        // The style is saved from the singleton's current values, so the 7 epochs must be set
        // before the duplicate click.
        SurveyStylesActivity styles = Robolectric.buildActivity(SurveyStylesActivity.class).setup().get();
        ((EditText) styles.findViewById(R.id.editTextStyleName)).setText("Quick RTK");
        styles.findViewById(R.id.buttonDuplicate).performClick();
        assertTrue(new File(FileFunctions.getSurveySettingsFolder(), "Quick RTK.ini").exists());

        // Changing the in-memory settings after saving shows that the 7 read back later comes from
        // the style file, not from leftover state.
        settings._occupationTimeRTK = 30;
        settings.styleName = "Default Settings";
        Intent intent = new Intent().putExtra("StyleName", "Quick RTK");
        SurveyStyleInformationActivity info = Robolectric.buildActivity(SurveyStyleInformationActivity.class, intent).setup().get();
        ListView list = info.findViewById(R.id.listView1);
        // Row 2 of the information list must hold the RTK occupation time, with the value 7 shown
        // as "7 epochs".
        assertEquals("7 epochs", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.textViewValue)).getText().toString());
        info.findViewById(R.id.buttonSelect).performClick();

        // getInstance is called again instead of reusing settings, so the check holds whether
        // selecting updates the object or replaces it.
        assertEquals(7, SurveySettings.getInstance()._occupationTimeRTK);
        assertEquals("Quick RTK", SurveySettings.getInstance().styleName);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void styleNameWithAForbiddenCharIsRefused() {
        SurveyStylesActivity styles = Robolectric.buildActivity(SurveyStylesActivity.class).setup().get();
        ((EditText) styles.findViewById(R.id.editTextStyleName)).setText("a/b");
        styles.findViewById(R.id.buttonDuplicate).performClick();

        assertEquals("Can't use char '/' in style name!", ShadowToast.getTextOfLatestToast());
        // The refused name leaves the style name at its default, so no style was adopted.
        assertEquals("Default Settings", SurveySettings.getInstance().styleName);
    }
}
