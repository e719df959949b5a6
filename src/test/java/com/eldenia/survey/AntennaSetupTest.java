/*
 * Drives the rover antenna screen and the total station prism screen under Robolectric and checks
 * what each writes into the survey settings. Each test starts from a fresh settings singleton
 * whose files live in a per-test temporary folder, set in setUp and undone in tearDown. The open
 * helper builds the rover screen the way the survey screen starts it, then fills its spinners and
 * height field. Tests press Back, which validates and saves, then free the settings singleton so
 * the next getInstance reads the values back from disk.
 */
package com.eldenia.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J56: rover antenna and height picked in the antenna screen and kept in the survey settings. */
@RunWith(RobolectricTestRunner.class)
public class AntennaSetupTest {
    /**
     * A fresh folder for each test, so settings files written by one test never reach another.
     */
    @Rule public TemporaryFolder _tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Points the app's data folder at the temporary folder; this must happen before any
        // settings instance is created, because the assertions read the values back from files
        // under this folder.
        FileFunctions._javadFolder = _tmp.getRoot();
        // Drops any settings instance left by an earlier test so the next getInstance starts from
        // the files in the new folder.
        SurveySettings.freeInstance();
    }

    @After
    public void tearDown() {
        // Undoes the folder override made in setUp, since JUnit deletes the temporary folder after
        // the test.
        FileFunctions.resetJavadFolder();
    }

    /** The rover antenna screen as the survey screen's antenna button opens it. */
    AntennaActivityRTK open(String antenna, String height, int heightType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntennaActivityRTK.class);
        // false selects the rover side of the screen, which is why the assertions read the rover
        // fields, such as _antennaID_rover and getAntennaHeight(false).
        intent.putExtra("BaseAntenna", false);
        // setup() runs create, start and resume, so the spinners are already filled when their
        // selections are set; the antenna is chosen by its index in the screen's own _antennaIds
        // array.
        AntennaActivityRTK a = Robolectric.buildActivity(AntennaActivityRTK.class, intent).setup().get();
        ((Spinner) a.findViewById(R.id.spinnerAntennaID)).setSelection(Arrays.asList(a._antennaIds).indexOf(antenna));
        ((Spinner) a.findViewById(R.id.spinnerHeightType)).setSelection(heightType);
        // Drains the main looper so the listeners triggered by the two setSelection calls run now,
        // before the height text is entered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.editAntennaHeight)).setText(height);
        return a;
    }

    @Test
    public void pickedAntennaAndHeightAreSavedForTheRover() {
        // Height type index 0 is the vertical type, as the getAntennaHeightType assertion below
        // confirms.
        AntennaActivityRTK a = open("JAVTRIUMPH_2A   NONE", "1.850", 0);
        ((CheckBox) a.findViewById(R.id.checkBoxUseVerticalOffset)).setChecked(false);
        // Back is where the screen checks and saves its values; a finishing activity means they
        // were accepted.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        SurveySettings.freeInstance();   // read back from the settings file
        SurveySettings settings = SurveySettings.getInstance();
        assertEquals("JAVTRIUMPH_2A   NONE", settings._antennaID_rover);
        // The typed text "1.850" is stored as the number 1.85.
        assertEquals(1.85, settings.getAntennaHeight(false), 1e-9);
        assertEquals(SurveySettings.AntennaHeightType.VERTICAL, settings.getAntennaHeightType(false));
        // height to the antenna phase centre the receiver model gets: height + the antenna's dH
        assertEquals(1.85 + 0.05025, settings.getFullAntennaHeightFromAPC(false), 1e-9);
    }

    @Test
    public void wrongHeightsAreRefused() {
        // A height of 20000 with the vertical type is refused: Back keeps the screen open and
        // shows the wrong-height message instead of saving.
        AntennaActivityRTK a = open("JAVTRIUMPH_2A   NONE", "20000", 0);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.wrong_antenna_height), ShadowToast.getTextOfLatestToast());

        // a slant height shorter than the antenna radius
        AntennaActivityRTK b = open("JAVTRIUMPH_2A   NONE", "0.050", 1);
        b.onBackPressed();
        assertFalse(b.isFinishing());
        assertEquals(b.getString(R.string.wrong_slant_height), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt marked the rover antenna as set, so a refusal leaves no partial
        // save behind.
        assertFalse(SurveySettings.getInstance()._isAntennaSet_rover);
    }

    @Test
    public void totalStationScreenOffersThePrismTypesAndKeepsThePickedOne() {
        TSAntennaActivity a = Robolectric.buildActivity(TSAntennaActivity.class).setup().get();
        SpinnerAdapter prisms = ((Spinner) a.findViewById(R.id.spinnerAntennaID)).getAdapter();
        // Three prism types: index 1 is the reflective sheet, and index 2, picked below, is stored
        // as "Reflectorless".
        assertEquals(3, prisms.getCount());
        assertEquals("Reflective sheet", prisms.getItem(1).toString());
        ((Spinner) a.findViewById(R.id.spinnerAntennaID)).setSelection(2);
        ((EditText) a.findViewById(R.id.editAntennaHeight)).setText("1.500");
        // Start station requests the quick station start screen for a result; the test only checks
        // which screen was requested and does not run it.
        a.findViewById(R.id.buttonStartStation).performClick();
        ShadowActivity.IntentForResult station = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StartStationQuickActivity.class.getName(), station.intent.getComponent().getClassName());
        // Back saves the picked prism into the settings.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        SurveySettings.freeInstance();   // read back from the settings file
        assertEquals("Reflectorless", SurveySettings.getInstance()._ts_prism);
        // A second screen, built after the reload, shows the saved prism as its selection, so the
        // screen sets its spinner from the settings.
        TSAntennaActivity b = Robolectric.buildActivity(TSAntennaActivity.class).setup().get();
        assertEquals("Reflectorless", ((Spinner) b.findViewById(R.id.spinnerAntennaID)).getSelectedItem().toString());
    }
}
