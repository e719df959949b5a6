/*
 * Drives the RTK survey screen end to end under Robolectric, with ReceiverStandIn connected
 * through ConnectedReceiver. One test surveys a point for a set number of epochs into a new job.
 * Another shows that reusing a name opens the rename dialog. A third shows that epochs without a
 * position are rejected, so stopping stores nothing. setUp resets the SurveySettings, SurveyModel
 * and JobDB singletons, creates job J1 and sets the receiver's values before starting and
 * connecting it. Because the survey finishes asynchronously, results are polled with waitFor after
 * the main looper is idled.
 */
package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.javadmain.HomeMapInterfaceActivityRTKSurvey;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.map.MapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J52: RTK survey of a point into the job from the survey screen the home menu opens
 * (HomeMapInterfaceActivityRTKSurvey, WorkAs=SURVEY, without map), with the receiver stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyingRTKTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own receiver.
     */
    ReceiverStandIn _receiver = new ReceiverStandIn();
    /**
     * Set by openSurvey and read by pressSurvey for the site name field, so openSurvey must run
     * first.
     */
    HomeMapInterfaceActivityRTKSurvey _home;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        SurveyModel.freeInstance();
        JobDB.freeInstance();
        // Survey points are stored in the current job, so a job must exist before any survey;
        // setup fails here if newJob returns false.
        assertTrue(JobDB.getInstance().newJob("J1", new JobSettings()));
        // the base the rover got its corrections from (the survey reads it at start)
        _receiver.set("/par/rover/base/pos/got/gps/valid", "on");
        _receiver.set("/par/rover/base/pos/got/gps/geo", "{W84,N55d44m50.000000s,E37d36m30.000000s,140.0}");
        // The base values are set before start and connection, so they are already present when
        // the survey first reads them.
        _receiver.start(0);
        // as the connection screen does
        ConnectedReceiver.connectAsJavad(_receiver);
    }

    @After
    public void tearDown() {
        // the status bar's timer outlives the screen: stop it before the receiver goes, so that the next
        // test starts its status bar as a fresh app process does and no pass of this one waits on a closed link
        if (StatusBarUpdater._instance != null)
            StatusBarUpdater._instance.stop();
        // After the timer stops, freeInstance clears the singleton, so the next test builds a new
        // updater.
        StatusBarUpdater.freeInstance();
        ConnectedReceiver.disconnect(_receiver);
        JobDB.freeInstance();
        FileFunctions._javadFolder = null;
    }

    /** Opens the RTK survey screen as BaseHomeActivity.runRTKSurvey does, survey controls without map. */
    SurveyingRTK openSurvey(int occupationEpochs) {
        SurveySettings settings = SurveySettings.getInstance();
        settings._occupationTimeRTK = occupationEpochs;
        // With point confirmation off, the point is stored without a confirmation step that the
        // tests would otherwise have to answer.
        settings._isConfirmPointSurvey = false;
        settings._antennaID_rover = "JAV_TRIUMPH-1   NONE";
        settings._surveyStakeoutOnMap = false;
        settings._enableRTKBaseConfigurationInSruvey = false;
        // Selects RTK mode and clears SNG mode, matching the RTK survey screen opened below.
        settings._isRTKMode = true;
        settings._isSNGMode = false;
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMapInterfaceActivityRTKSurvey.class)
                .putExtra("WorkAs", "SURVEY").putExtra("CalledFromMenu", true);
        _home = Robolectric.buildActivity(HomeMapInterfaceActivityRTKSurvey.class, intent).setup().get();
        // The survey fragment sits in the points_or_survey container, and its _surveying field
        // owns the action button that starts the survey and, when pressed during a survey, stops
        // it.
        return ((SurveyWithoutMapFragment) _home.getSupportFragmentManager().findFragmentById(R.id.points_or_survey))._surveying;
    }

    void pressSurvey(SurveyingRTK surveying, String name) {
        ((EditText) _home.findViewById(R.id.editSiteName)).setText(name);
        surveying.getActionButton().performClick();
        // Idling runs what the click posted on the main thread; the survey goes on after that,
        // which is why callers still poll with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pointIsStoredWithTheReceiverPositionAfterTheOccupationEpochs() throws Exception {
        // The fourth argument is 4 here and 0 in the no-position test, where every epoch is
        // rejected; with 4, the status bar later reads "4+4".
        _receiver.setPosition(55.75, 37.61, 150.0, 4);
        SurveyingRTK surveying = openSurvey(3);
        pressSurvey(surveying, "S1");
        // The point is written only once the occupation ends, so the test polls for it instead of
        // checking once.
        waitFor(() -> JobDB.getInstance().findSurveyPoint("S1") != null, 20);

        SurveyPoint p = (SurveyPoint) JobDB.getInstance().findSurveyPoint("S1");
        assertNotNull(p);
        assertEquals(55.75, p.getCoordinateClone().lat(), 1e-7);
        assertEquals(37.61, p.getCoordinateClone().lon(), 1e-7);
        // stored when the set number of epochs (the RTK occupation time) was accepted, not before
        assertEquals(3, p.accepted_epoch_count);
        // Equal accepted and total counts mean that no epoch was rejected during the 3-epoch
        // occupation.
        assertEquals(3, p.total_epoch_count);
        // the start was answered in time: no failure message
        assertFalse(ShadowToast.showedToast("Cant start surveying"));
        // the home map's status bar shows the receiver's tracked satellites, GPS+GLONASS
        TextView sats = _home.findViewById(R.id.textNumberOfSats);
        // The status bar updates on its own timer, so its text is also waited for.
        waitFor(() -> "4+4".equals(sats.getText().toString()), 10);
        assertEquals("4+4", sats.getText().toString());
    }

    @Test
    public void anExistingNameAsksAndRenameStoresUnderTheNextName() throws Exception {
        _receiver.setPosition(55.75, 37.61, 150.0, 4);
        SurveyingRTK surveying = openSurvey(1);
        pressSurvey(surveying, "S1");
        // The test also waits for ESM_STOPPED, because pressing during a running survey stops it
        // instead of starting a new one.
        waitFor(() -> JobDB.getInstance().findSurveyPoint("S1") != null
                && SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STOPPED, 20);
        // A second position lets the checks tell S1 and S2 apart by latitude: 55.75 against 55.76.
        _receiver.setPosition(55.76, 37.62, 151.0, 4);

        pressSurvey(surveying, "S1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Six choices are offered for a name already in the job, and the first renames to the next
        // name, S1 to S2.
        assertEquals(6, dialog.getListView().getCount());
        assertEquals("Rename S1 to S2", dialog.getListView().getItemAtPosition(0).toString());
        // The dialog comes before any new survey starts, so the status is still stopped.
        assertEquals(SurveyModel.ESurveyMode.ESM_STOPPED, SurveyModel.getInstance().getSurveyStatus());
        // Picking row 0 chooses the rename, and the survey then runs and stores its point under
        // S2.
        dialog.getListView().performItemClick(null, 0, 0);
        waitFor(() -> JobDB.getInstance().findSurveyPoint("S2") != null, 20);

        assertEquals(55.76, ((SurveyPoint) JobDB.getInstance().findSurveyPoint("S2")).getCoordinateClone().lat(), 1e-7);
        // S1 keeps its first latitude of 55.75, so the rename did not overwrite the existing
        // point.
        assertEquals(55.75, ((SurveyPoint) JobDB.getInstance().findSurveyPoint("S1")).getCoordinateClone().lat(), 1e-7);
    }

    @Test
    public void withoutPositionEpochsAreRejectedAndStopStoresNothing() throws Exception {
        _receiver.setPosition(55.75, 37.61, 150.0, 0);
        SurveyingRTK surveying = openSurvey(2);
        pressSurvey(surveying, "S1");
        // Three or more rejections when only 2 epochs are needed show that the survey keeps
        // running instead of finishing on rejected epochs.
        waitFor(() -> SurveyModel.getInstance()._rejected_epoch_count >= 3, 20);
        assertEquals(0, SurveyModel.getInstance()._accepted_epoch_count);
        assertEquals(SurveyModel.ESurveyMode.ESM_STARTED, SurveyModel.getInstance().getSurveyStatus());

        // Pressing the action button while the survey is ESM_STARTED stops it.
        surveying.getActionButton().performClick();
        waitFor(() -> ShadowToast.showedToast("Error: no data collected"), 20);

        assertTrue(ShadowToast.showedToast("Error: no data collected"));
        // With zero accepted epochs, stopping stores nothing under S1.
        assertNull(JobDB.getInstance().findSurveyPoint("S1"));
    }
}
