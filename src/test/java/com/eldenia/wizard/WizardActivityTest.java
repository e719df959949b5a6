package com.eldenia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.preference.ListPreference;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.javadmain.HomeMapInterfaceActivityRTKStakeout;
import com.eldenia.javadmain.HomeMapInterfaceActivityRTKSurvey;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.StartSurveyActivity;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.survey.preferences.UHFPreferenceFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J4: the drawer's Wizard, each route up to the screen the home screen starts for the chosen work. */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site1");
    ReceiverStandIn _receiver = new ReceiverStandIn();

    HomeMapActivity _home;
    Intent _wizardIntent;
    WizardActivity _wizard;
    Intent _pageIntent;

    @Before
    public void setUp() throws Exception {
        WizardData.freeInstance();
        CorrectionSources.freeInstance();
        _receiver.start(0);
        ConnectedReceiver.connectAsJavad(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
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

    /** Starts the wizard from the home map's drawer and chooses the work type (0 post-processing, 1 RTK survey, 2 RTK stake-out); returns the job page. */
    public JobActivity startWizard(int workType) {
        _home = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        _home.onNavigationItemSelected(((NavigationView) _home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_wizard));
        _wizardIntent = shadowOf(_home).getNextStartedActivityForResult().intent;
        _wizard = Robolectric.buildActivity(WizardActivity.class, _wizardIntent).setup().get();
        Activity page = page(Wizard01WorkTypeActivity.class);
        ((RadioButton) ((RadioGroup) page.findViewById(R.id.radioRTKSurvey).getParent()).getChildAt(workType)).setChecked(true);
        page.findViewById(R.id.buttonNext).performClick();
        answer(page);
        return (JobActivity) page(JobActivity.class);
    }

    /** A page of radios: the user checks one and goes Next. */
    public void choose(Class<? extends Activity> cls, int radio) {
        Activity p = page(cls);
        ((RadioButton) p.findViewById(radio)).setChecked(true);
        p.findViewById(R.id.buttonNext).performClick();
        answer(p);
    }

    /** RTK set-up opens on the chosen link and is left with Up (done in the wizard); the wizard returns to the home screen. */
    public void rtkSetUpShows(String link) {
        RTKSetupActivity rtk = (RTKSetupActivity) page(RTKSetupActivity.class);
        assertEquals(link, ((Spinner) rtk.findViewById(R.id.spinnerCorrectionSource)).getSelectedItem());
        shadowOf(rtk).clickMenuItem(android.R.id.home);
        answer(rtk);
    }

    /** The wizard has handed its result to the home screen, which opens the screen of the chosen work. */
    public void homeOpens(Class<? extends Activity> screen) {
        assertTrue(_wizard.isFinishing());
        shadowOf(_home).receiveResult(_wizardIntent, shadowOf(_wizard).getResultCode(), shadowOf(_wizard).getResultIntent());
        Intent next = shadowOf(_home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(screen, next).setup();
    }

    @Test
    public void postProcessingRouteStartsTheStaticSurvey() {
        JobActivity job = startWizard(0);
        job.findViewById(R.id.buttonCancel).performClick();   // "Skip and Next >>"
        answer(job);
        homeOpens(StartSurveyActivity.class);
    }

    @Test
    public void vrsStakeoutRouteMakesTheJobAndOpensRTKSetUpOnNtrip() {
        JobActivity job = startWizard(2);
        assertTrue(WizardData.getInstance().isRTKStakeout());
        Button create = (Button) job.findViewById(R.id.buttonApply);
        assertEquals("Create and Next >>", create.getText().toString());
        ((EditText) job.findViewById(R.id.editJobName)).setText("Wiz1");
        create.performClick();
        answer(job);
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Wiz1/Wiz1.jmtjob").exists());

        // VRS needs no base set-up: the wizard goes on from the link page to the rover's RTK set-up
        choose(Wizard03BaseActivity.class, R.id.radioVRS);
        choose(Wizard05CorrectionActivity.class, R.id.radioNtrip);
        rtkSetUpShows("new Ntrip Server");
        homeOpens(HomeMapInterfaceActivityRTKStakeout.class);
        assertEquals("Wiz1", JobDB.getInstance().getJobName());
    }

    @Test
    public void ownRadioBaseRouteGoesThroughTheBaseSetUpAndOpensRTKSetUpOnUHF() throws Exception {
        // the rover's connection is saved, so the wizard goes on after the base set-up
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("RoverConnectionName", "Rover1").commit();
        JobActivity job = startWizard(1);
        job.findViewById(R.id.buttonCancel).performClick();
        answer(job);
        choose(Wizard03BaseActivity.class, R.id.radioReceiverWithRadio);
        choose(Wizard05CorrectionActivity.class, R.id.radioUHFRadio);

        // the base set-up reads the receiver, drops it (no licence) and is left with Back; the rover connects again
        RTKBaseSettingsActivity baseSetUp = (RTKBaseSettingsActivity) page(RTKBaseSettingsActivity.class);
        ConnectedReceiver.waitFor(() -> baseSetUp.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof UHFPreferenceFragment, 30);
        baseSetUp.onBackPressed();   // from the UHF radio's page to the base settings, which keep the link
        ConnectedReceiver.waitFor(() -> baseSetUp.getRTKBaseSettingFrament() != null && baseSetUp.getRTKBaseSettingFrament()._progressDialog == null, 30);
        assertEquals("My UHF Radio", ((ListPreference) baseSetUp.getRTKBaseSettingFrament().findPreference("radioPreference")).getValue());
        baseSetUp.onBackPressed();
        answer(baseSetUp);
        ConnectedReceiver.connectAsJavad(_receiver);
        rtkSetUpShows("new UHF radio");
        homeOpens(HomeMapInterfaceActivityRTKSurvey.class);
    }
}
