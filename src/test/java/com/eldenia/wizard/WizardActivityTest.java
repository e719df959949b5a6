package com.eldenia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.preference.PreferenceManager;

import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site1");

    WizardActivity _wizard;
    Intent _pageIntent;

    @Before
    public void setUp() {
        WizardData.freeInstance();
        CorrectionSources.freeInstance();
    }

    /** Opens the page the wizard started last; a page that the code skips is answered as given. */
    public Activity page(Class<? extends Activity> expected) {
        ShadowActivity.IntentForResult next = shadowOf(_wizard).getNextStartedActivityForResult();
        if (next.intent.getComponent().getClassName().equals(CoordinateSystemsFromJobActivity.class.getName())) {
            // the working CS is geographic: the CS page opens; the user keeps the job's CS
            shadowOf(_wizard).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
            next = shadowOf(_wizard).getNextStartedActivityForResult();
        }
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        _pageIntent = next.intent;
        return Robolectric.buildActivity(expected, next.intent).setup().get();
    }

    /** The wizard gets the page's result, as when the page finishes on a device. */
    public void answer(Activity page) {
        assertTrue(page.isFinishing());
        shadowOf(_wizard).receiveResult(_pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** Starts the wizard and chooses RTK survey as the work type; returns the job page that follows. */
    public JobActivity startRTKWizard() {
        _wizard = Robolectric.buildActivity(WizardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class).putExtra("StartWizard", 6)).setup().get();
        Activity workType = page(Wizard01WorkTypeActivity.class);
        ((RadioButton) workType.findViewById(R.id.radioRTKSurvey)).setChecked(true);
        workType.findViewById(R.id.buttonNext).performClick();
        answer(workType);
        return (JobActivity) page(JobActivity.class);
    }

    @Test
    public void wizardMakesTheNewJobAndGoesOnToRTKSetup() {
        JobActivity job = startRTKWizard();
        assertTrue(WizardData.getInstance().isRTKSurvey());
        Button create = (Button) job.findViewById(R.id.buttonApply);
        assertEquals("Create and Next >>", create.getText().toString());
        ((EditText) job.findViewById(R.id.editJobName)).setText("Wiz1");
        create.performClick();
        answer(job);
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Wiz1/Wiz1.jmtjob").exists());

        Activity base = page(Wizard03BaseActivity.class);
        ((RadioButton) base.findViewById(R.id.radioVRS)).setChecked(true);
        base.findViewById(R.id.buttonNext).performClick();
        answer(base);
        assertEquals(WizardData.RTKBase.VRS, WizardData.getInstance().rtkBase);
        // no correction link known yet: the wizard asks for it
        Activity corrections = page(Wizard05CorrectionActivity.class);
        ((RadioButton) corrections.findViewById(R.id.radioNtrip)).setChecked(true);
        corrections.findViewById(R.id.buttonNext).performClick();
        answer(corrections);

        // VRS needs no base set-up: the wizard goes on to the rover's RTK set-up with the chosen link
        Intent rtk = shadowOf(_wizard).getNextStartedActivityForResult().intent;
        assertEquals(RTKSetupActivity.class.getName(), rtk.getComponent().getClassName());
        assertTrue(rtk.getBooleanExtra("RTKSurvey", false));
        assertEquals(5, rtk.getIntExtra("WizardCorrectionSourceSelected", -1));
        assertEquals("Wiz1", JobDB.getInstance().getJobName());
    }

    @Test
    public void ownRadioBaseRouteGoesThroughTheBaseSetUpOnToRTKSetup() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.start(0);
        ConnectedReceiver.connectAsJavad(receiver);
        // the rover's connection is saved, so the wizard goes on after the base set-up
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RoverConnectionName", "Rover1").commit();
        try {
            JobActivity job = startRTKWizard();
            ((EditText) job.findViewById(R.id.editJobName)).setText("BarRTK_South");
            job.findViewById(R.id.buttonApply).performClick();
            answer(job);

            Activity base = page(Wizard03BaseActivity.class);
            ((RadioButton) base.findViewById(R.id.radioReceiverWithRadio)).setChecked(true);
            base.findViewById(R.id.buttonNext).performClick();
            answer(base);

            Activity corrections = page(Wizard05CorrectionActivity.class);
            ((RadioButton) corrections.findViewById(R.id.radioUHFRadio)).setChecked(true);
            corrections.findViewById(R.id.buttonNext).performClick();
            answer(corrections);

            // the base set-up opens with the chosen link, reads the receiver and is left with Back
            Activity baseSetUp = page(RTKBaseSettingsActivity.class);
            assertTrue(_pageIntent.getBooleanExtra("WizardConnect", false));
            assertEquals(1, _pageIntent.getIntExtra("WizardCorrectionSourceSelected", -1));
            ConnectedReceiver.waitFor(() -> ((RTKBaseSettingsActivity) baseSetUp).getRTKBaseSettingFrament()._progressDialog == null, 30);
            baseSetUp.onBackPressed();
            answer(baseSetUp);

            // the link is known: the wizard goes on to the rover's RTK set-up with it
            Intent rtk = shadowOf(_wizard).getNextStartedActivityForResult().intent;
            assertEquals(RTKSetupActivity.class.getName(), rtk.getComponent().getClassName());
            assertEquals(1, rtk.getIntExtra("WizardCorrectionSourceSelected", -1));
            assertEquals(ServerSettings.EProtocol.PROTOCOL_UHF, CorrectionSources.getInstance(false).getSelectedSourceType());
        } finally {
            ConnectedReceiver.disconnect(receiver);
        }
    }
}
