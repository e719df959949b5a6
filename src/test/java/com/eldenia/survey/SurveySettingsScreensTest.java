package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.survey.preferences.HeightFilterSettingsPreferenceFragment;
import com.eldenia.survey.preferences.SurveySettingsPreferenceFragment;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J55: survey, stake-out and height-filter settings screens write SurveySettings, and the values survive a reload. */
@RunWith(RobolectricTestRunner.class)
public class SurveySettingsScreensTest {
    /**
     * Per-test folder made the file root in setUp, so every test starts without a saved settings
     * file.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileFunctions._javadFolder = _folder.getRoot();
        // Dropping the singleton makes the first getInstance in a test read from the empty
        // temporary folder.
        SurveySettings.freeInstance();
    }

    @After
    public void tearDown() {
        SurveySettings.freeInstance();
        FileFunctions._javadFolder = null;
    }

    /** Reload the way the app starts: a fresh instance reads the saved settings file. */
    SurveySettings reloaded() {
        // Only a fresh instance reads from the file, so values are known to be saved, not just
        // held in memory.
        SurveySettings.freeInstance();
        return SurveySettings.getInstance();
    }

    @Test
    public void occupationTimeAndUseEpochsPickedInSurveySettingsAreStoredAndReloaded() {
        ActivityController<SurveyingSettingsActivity> controller = Robolectric.buildActivity(SurveyingSettingsActivity.class).setup();
        SurveySettingsPreferenceFragment fragment = (SurveySettingsPreferenceFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("root");

        ListPreference occupation = fragment.findPreference("SurveySettings.OccupationTimeRTK");
        // A fresh settings file shows the default of 10 epochs; 100 epochs is then chosen.
        assertEquals("10 epochs", occupation.getValue());
        occupation.setValue("100 epochs");
        // The epoch filter is chosen after clicking the accept-epoch preference; its default is
        // "Fixed only".
        fragment.findPreference("SurveySettings.AcceptEpochInfo").performClick();
        ListPreference useEpochs = fragment.findPreference("SurveySettings.UseEpochs");
        assertEquals("Fixed only", useEpochs.getValue());
        useEpochs.setValue("Fixed, float and DGPS");
        // Destroying the activity is what writes the choices, so they are checked only after this.
        controller.pause().stop().destroy();

        int position = occupation.findIndexOfValue("100 epochs");
        // The position of the picked entry in the list indexes occupationTimesRTK, so the stored
        // value must be that array's entry at the same position.
        assertEquals(SurveySettings.occupationTimesRTK()[position], SurveySettings.getInstance()._occupationTimeRTK);
        SurveySettings settings = reloaded();
        assertEquals(100, settings._occupationTimeRTK);
        assertEquals(SurveySettings.EpochFilter.FLOAT_DGPS, settings._useEpochs);
    }

    @Test
    public void courseUpMagneticAndSunUpAppliedInStakeoutSettingsSurviveARestart() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.start(0);
        ConnectedReceiver.connect(receiver);
        try {
            StakeoutSettingsActivity activity = Robolectric.buildActivity(StakeoutSettingsActivity.class).setup().get();
            EditText mask = activity.findViewById(R.id.editElevationMask);
            waitFor(() -> mask.getText().length() > 0, 10);
            ((Spinner) activity.findViewById(R.id.spinnerOrientation)).setSelection(1);
            ((Spinner) activity.findViewById(R.id.spinnerAzimuth)).setSelection(1);
            // Apply saves the choices and closes the screen. Spinner position 1 is course-up for
            // the orientation and magnetic for the azimuth.
            activity.findViewById(R.id.buttonApply).performClick();

            assertTrue(activity.isFinishing());
            // A fresh instance must read back both choices from the settings file.
            SurveySettings settings = reloaded();
            assertEquals(SurveySettings.NorthType.COURSE_UP, settings._stakeoutOrientation);
            assertEquals(SurveySettings.AzimuthType.MAGNETIC, settings._stakeoutAzimuthType);

            // sun-up is still sun-up after a restart
            StakeoutSettingsActivity again = Robolectric.buildActivity(StakeoutSettingsActivity.class).setup().get();
            EditText mask2 = again.findViewById(R.id.editElevationMask);
            waitFor(() -> mask2.getText().length() > 0, 10);
            ((Spinner) again.findViewById(R.id.spinnerOrientation)).setSelection(2);
            again.findViewById(R.id.buttonApply).performClick();
            assertTrue(again.isFinishing());
            assertEquals(SurveySettings.NorthType.SUN_UP, reloaded()._stakeoutOrientation);
        } finally {
            ConnectedReceiver.disconnect(receiver);
        }
    }

    @Test
    public void heightFilterRangeIsCheckedAndSavedOnLeaving() {
        HeightFilterSettingsActivity activity = Robolectric.buildActivity(HeightFilterSettingsActivity.class).setup().get();
        HeightFilterSettingsPreferenceFragment fragment = (HeightFilterSettingsPreferenceFragment) activity
                .getSupportFragmentManager().findFragmentByTag("root");
        ((CheckBoxPreference) fragment.findPreference("SurveySettings.HeightFilter")).setChecked(true);
        EditTextPreference range = fragment.findPreference("HeightFilterSettings.Range");
        assertTrue(range.isEnabled());

        // A range of 0.001 is refused with a toast; 0.5 is accepted.
        range.setText("0.001");
        assertEquals("Wrong height range", ShadowToast.getTextOfLatestToast());
        range.setText("0.5");
        // Leaving with back saves the screen's values, so the filter flag and the 0.5 range are
        // read back after it.
        activity.onBackPressed();
        assertTrue(SurveySettings.getInstance()._useHeightFilter);

        assertEquals(0.5, reloaded()._heightFilterRange, 1e-9);
    }

    @Test
    public void openingVerifySettingsKeepsTheUseEpochsPicked() {
        ActivityController<SurveyingSettingsActivity> controller = Robolectric.buildActivity(SurveyingSettingsActivity.class).setup();
        SurveySettingsPreferenceFragment fragment = (SurveySettingsPreferenceFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("root");
        // The same epoch filter choice as in the first test, saved by destroying the survey
        // settings screen.
        fragment.findPreference("SurveySettings.AcceptEpochInfo").performClick();
        ((ListPreference) fragment.findPreference("SurveySettings.UseEpochs")).setValue("Fixed, float and DGPS");
        controller.pause().stop().destroy();

        VerifySettingsActivity verify = Robolectric.buildActivity(VerifySettingsActivity.class).setup().get();
        ListPreference useEpochs = ((PreferenceFragmentCompat) verify.getSupportFragmentManager().findFragmentByTag("root"))
                .findPreference("SurveySettings.UseEpochs");
        // The verify screen must show the epoch filter saved by the survey settings screen, and
        // leaving it must not overwrite that value.
        assertEquals("Fixed, float and DGPS", useEpochs.getValue());
        verify.onBackPressed();
        assertEquals(SurveySettings.EpochFilter.FLOAT_DGPS, reloaded()._useEpochs);
    }

    /** Leaving the sounds screen while a sound scheme is switched closes its wait dialog, and the switch still ends. */
    @Test
    public void leavingTheSoundsScreenDuringASchemeSwitch() throws Exception {
        ActivityController<SoundSettingsActivity> screen = Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        SoundSettingsFragment sounds = (SoundSettingsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("root");
        ((ListPreference) sounds.findPreference("General.schemeName")).setValueIndex(0);
        ProgressDialog wait = sounds._progressDialog;
        assertTrue(wait.isShowing());
        screen.pause().stop().destroy();
        // Destroying the screen must hide the dialog, so a dialog is not left behind after its
        // activity is gone.
        assertFalse(wait.isShowing());
        // The switch carries on after the screen is gone; the flag must clear within the wait,
        // showing the switch completed.
        waitFor(() -> !sounds._isBulkChange, 10);
        assertFalse(sounds._isBulkChange);
    }
}
