package com.eldenia.jmate;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.WorkingCS;
import com.eldenia.javadmain.HomeMapInterfaceActivityRTKStakeout;
import com.eldenia.jmate.communication.JMateCSModel;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.gui.JMateMainActivity;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.standin.JMateStationStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TSPoint;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.old.SurveyingRTKActivity;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * J38: the JMate screen connects to the station stand-in (control, log and video links, then the
 * calibration link through the libjserver stand-in); the survey screen then measures a point through
 * the station's measuring screen and stores it in the job.
 */
@RunWith(RobolectricTestRunner.class)
public class JMateStationTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    JMateStationStandIn _station = new JMateStationStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        File settings = FileFunctions.getSettingsFolder();
        settings.mkdirs();
        Files.write(new File(settings, "Servers.ini").toPath(), "[hosts]\n192.168.0.1=127.0.0.1\n".getBytes());
        SurveySettings.freeInstance();
        SurveyModel.freeInstance();
        JobDB.freeInstance();
        // The working system is planar, so the stored point's N, E and H can be checked against
        // plain polar arithmetic.
        WorkingCS.setUtm33();
        // A job must be open so the measured point has somewhere to be stored.
        assertTrue(JobDB.getInstance().newJob("J", new JobSettings()));
        // the occupation a station set-up left on the station (N, E, height, instrument and target heights)
        _station._occupation.put("lat", 5500000.0);
        // These keys hold the northing 5 500 000, the easting 500 000 and the height 100, whatever
        // their names say; HI 1.5 is added to the point height below, and HT 0 subtracts nothing.
        _station._occupation.put("lon", 500000.0);
        _station._occupation.put("alt", 100.0);
        _station._occupation.put("HI", 1.5);
        _station._occupation.put("HT", 0.0);
        // Started only after the occupation is filled, so the station reports it.
        _station.start();
    }

    @After
    public void tearDown() {
        ReceiverModel.getInstance().disconnect(false);
        _station.stop();
        CSRepository.getInstance().closeDB();
        JobDB.freeInstance();
        FileFunctions._javadFolder = null;
    }

    JMateMainActivity connectedMain() throws Exception {
        JMateMainActivity main = Robolectric.buildActivity(JMateMainActivity.class).setup().get();
        TextView info = main.findViewById(R.id.info_text);
        // Waits up to 40 for the status text; the assert then repeats the check with the text as
        // message, so a timeout fails showing what the screen said.
        waitFor(() -> info.getText().toString().startsWith("Connected to JMate"), 40);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("Connected to JMate"));
        // The receiver model must also report that it is working, not just the screen text.
        assertTrue(ReceiverModel.getInstance().isWorking());
        return main;
    }

    @Test
    public void connectsAndStoresAMeasuredPoint() throws Exception {
        connectedMain();

        // the survey screen with the station as surveying device: the survey button opens the
        // station's measuring screen (request 357), whose measure button returns to the survey
        _station.setTarget(30, -5, 25);
        // Set before the survey screen is built, which is when that screen reads the settings.
        SurveySettings.getInstance()._isConfirmPointSurvey = false;
        SurveyingRTKActivity surveyScreen = Robolectric.buildActivity(SurveyingRTKActivity.class).setup().get();
        ((EditText) surveyScreen.findViewById(com.eldenia.survey.R.id.editSiteName)).setText("J1");
        // The click starts the measuring screen for a result; idling the main looper runs the
        // posted start so it can be read below.
        surveyScreen._surveying.getActionButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(surveyScreen).getNextStartedActivityForResult();
        assertEquals(JMateSurveyActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built with the started intent, so the measuring screen gets the survey screen's extras.
        JMateSurveyActivity measuring = Robolectric.buildActivity(JMateSurveyActivity.class, started.intent).setup().get();
        measuring.findViewById(R.id.imageViewMeasure).performClick();
        // Measuring finishes the screen at once and leaves its result code and intent for the
        // survey screen.
        assertTrue(measuring.isFinishing());
        shadowOf(surveyScreen).receiveResult(started.intent, shadowOf(measuring).getResultCode(), shadowOf(measuring).getResultIntent());
        // The point is stored asynchronously after the result is handed back, so the test polls
        // for it by name.
        waitFor(() -> JobDB.getInstance().findTSPoint("J1") != null, 20);

        // the station's angles and distance, polar from its occupation (zenith angle 95 deg)
        TSPoint p = JobDB.getInstance().findTSPoint("J1");
        assertNotNull(p);
        // setTarget(30, -5, 25) gives horizontal angle 30, zenith angle 90 − (−5) = 95 and slope
        // distance 25.
        assertEquals(30.0, p.measurement.ha, 1e-6);
        assertEquals(95.0, p.measurement.za, 1e-6);
        assertEquals(25.0, p.measurement.distance, 1e-6);
        // Horizontal distance is 25·sin 95° ≈ 24.905, so N ≈ 5 500 000 + 24.905·cos 30° ≈ 5 500
        // 021.568 and E ≈ 500 000 + 24.905·0.5 ≈ 500 012.452. H is 100 + 25·cos 95° + 1.5 ≈ 100 −
        // 2.179 + 1.5 = 99.321.
        double horizontal = 25 * Math.sin(Math.toRadians(95));
        assertEquals(5500000 + horizontal * Math.cos(Math.toRadians(30)), p.coordinate.n(), 1e-3);
        assertEquals(500000 + horizontal * Math.sin(Math.toRadians(30)), p.coordinate.e(), 1e-3);
        assertEquals(100 + 25 * Math.cos(Math.toRadians(95)) + 1.5, p.coordinate.h(), 1e-3);
    }

    @Test
    public void stakeoutTileOpensTheStakeoutMap() throws Exception {
        JMateMainActivity main = connectedMain();
        GridView grid = main.findViewById(R.id.gridview);
        // Tile 4 in the grid is the stakeout tile.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeMapInterfaceActivityRTKStakeout.class.getName(), started.getComponent().getClassName());
        // The map screen is told to work as stakeout through the WorkAs extra.
        assertEquals("STAKEOUT", started.getStringExtra("WorkAs"));
    }

    @Test
    public void backsightAveragesTheStationsReadingsAndCloses() throws Exception {
        connectedMain();
        _station.setTarget(30, -5, 25);
        // This static field sets the measuring mode before the screen is built.
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        JMateSurveyActivity measuring = Robolectric.buildActivity(JMateSurveyActivity.class).setup().get();
        // Three readings are averaged before the screen closes.
        measuring.MEASURE_EPOCH_COUNT = 3;
        measuring.findViewById(R.id.imageViewMeasure).performClick();
        waitFor(measuring::isFinishing, 25);
        assertTrue(measuring.isFinishing());
        assertEquals(JMateSurveyActivity.RESULT_OK, shadowOf(measuring).getResultCode());
        // The station reports the same 30° each time, so the average of the three readings is 30.
        assertEquals(30.0, JMateModel.getInstance().getBSHA(), 1e-6);
    }

    @Test
    public void calibrationServerRefusingShowsAConnectionError() throws Exception {
        // the calibration server has no connection left to give
        JMateCSModel held = new JMateCSModel();
        List<Integer> handles = new ArrayList<>();
        // Connects until the server returns a handle that is not positive, keeping every positive
        // handle it gets.
        for (int h = held.connectToJServer(""); h > 0; h = held.connectToJServer("")) handles.add(h);
        try {
            JMateMainActivity main = Robolectric.buildActivity(JMateMainActivity.class).setup().get();
            TextView info = main.findViewById(R.id.info_text);
            waitFor(() -> info.getText().toString().startsWith("JMate connection error"), 40);
            assertTrue(info.getText().toString(), info.getText().toString().startsWith("JMate connection error"));
            // After the error the screen's connected flag stays false.
            assertFalse(main._isConnected);
        } finally {
            // Releases every held handle in finally, so the calibration server has connections
            // again even if an assert failed.
            for (int h : handles) held.disconnectFromServer(h);
        }
    }
}
