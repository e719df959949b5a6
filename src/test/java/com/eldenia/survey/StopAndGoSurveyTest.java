package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * J53: a stop & go post-processing survey logs into a receiver file; each point occupation is marked
 * in that file by events (its position comes from post-processing, nothing goes into the job), and
 * closing the file ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class StopAndGoSurveyTest {
    /**
     * Per-test folder made the app's file root in setUp, so files never carry over between tests.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        // SurveyModel holds the occupation status the first test waits on, so it is freed with the
        // other singletons to start in a stopped state.
        SurveyModel.freeInstance();
        JobDB.freeInstance();
        // A job exists so the test can show that an occupied point is not written into it.
        assertTrue(JobDB.getInstance().newJob("J1", new JobSettings()));
        // as the home tile sets it (BaseHomeActivity.runSurveyPP)
        SurveySettings.getInstance()._isRTKMode = false;
        SurveySettings.getInstance()._isSNGMode = false;
        SurveySettings.getInstance()._surveyType = SurveySettings.SurveyType.STATIC;
        _receiver.setPosition(55.75, 37.61, 150.0, 1);
        _receiver.start(0);
        // as the connection screen does
        ConnectedReceiver.connectAsJavad(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        JobDB.freeInstance();
        FileFunctions._javadFolder = null;
    }

    String logText() {
        return new String(_receiver._files.get("SNG1"), StandardCharsets.US_ASCII);
    }

    @Test
    public void stopAndGoPointIsMarkedInTheReceiverFileUntilTheFileIsClosed() throws Exception {
        StartSurveyActivity start = Robolectric.buildActivity(StartSurveyActivity.class).setup().get();
        waitFor(() -> start._progressDialog == null, 60);
        EditText mask = start.findViewById(R.id.editElevationMask);
        waitFor(() -> mask.getText().length() > 0, 60);
        ((EditText) start.findViewById(R.id.editFileName)).setText("SNG1");
        start.findViewById(R.id.buttonStopAndGo).performClick();
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null, 60);
        ShadowActivity.IntentForResult next = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(SurveyingSnGActivity.class.getName(), next.intent.getComponent().getClassName());
        // logging into a new file, with no session programmed to close it
        assertEquals("/log/SNG1", _receiver.get("/cur/file/a"));
        // The file is empty at this point: no event is written until an occupation begins.
        assertEquals("", logText());

        SurveyingSnGActivity sng = Robolectric.buildActivity(SurveyingSnGActivity.class, next.intent).setup().get();
        EditText sngMask = sng.findViewById(R.id.editElevationMask);
        // Like the start screen, the stop-and-go screen fills its mask from the receiver; the site
        // name and occupation time are set after that.
        waitFor(() -> sngMask.getText().length() > 0, 60);
        EditText name = sng.findViewById(R.id.editSiteName);
        name.setText("P1");
        ((Spinner) sng.findViewById(R.id.spinnerOccupationTime)).setSelection(0); // 1 min
        // Static starts the occupation; pressed again while it runs it stops it
        sng.findViewById(R.id.buttonStatic).performClick();
        // The occupation starts asynchronously. The file must open with the static-dynamics event
        // followed by the site event for P1, and the name field stays locked while the occupation
        // runs.
        waitFor(() -> SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED, 60);
        assertTrue(logText(), logText().startsWith("\"_DYM=STATIC\"\n\"_SIT=P1\"\n"));
        assertFalse(name.isEnabled());

        sng.findViewById(R.id.buttonStatic).performClick();
        // The re-enabled name field marks the end of the stop; by then the status is stopped and
        // the file ends with the save event for P1 and the switch back to dynamic.
        waitFor(() -> name.isEnabled(), 60);
        assertEquals(SurveyModel.ESurveyMode.ESM_STOPPED, SurveyModel.getInstance().getSurveyStatus());
        assertTrue(logText(), logText().endsWith("\"_SAV=P1\"\n\"_DYM=DYNAMIC\"\n"));
        // After an occupation the site name moves on by one, P1 to P2, ready for the next point.
        assertEquals("P2", name.getText().toString());
        // Positions in this mode come from post-processing, so nothing is stored in the job for
        // P1.
        assertNull(JobDB.getInstance().findSurveyPoint("P1"));

        sng.findViewById(R.id.buttonCloseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing after the close dialog is confirmed is asynchronous here, hence the wait
        // before the result checks.
        waitFor(sng::isFinishing, 60);
        assertTrue(sng.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sng).getResultCode());
        // An empty current-file parameter shows the receiver stopped logging.
        assertEquals("", _receiver.get("/cur/file/a"));
    }

    @Test
    public void maskTypedBeforeTheAntennaScreenIsKeptAndStaysEditable() throws Exception {
        // The screen is opened without an intent from the start screen; the test only needs its
        // elevation mask and occupation time fields.
        ActivityController<SurveyingSnGActivity> controller = Robolectric.buildActivity(SurveyingSnGActivity.class).setup();
        SurveyingSnGActivity sng = controller.get();
        EditText mask = sng.findViewById(R.id.editElevationMask);
        waitFor(() -> mask.getText().length() > 0, 60);
        mask.setText("15");
        sng.findViewById(R.id.buttonAntenna).performClick();
        // Pause then resume stands in for leaving to the antenna screen and coming back; the typed
        // mask must not be replaced by a reloaded value.
        controller.pause().resume();
        assertEquals("15", _receiver.get("/par/out/elm/cur/term"));
        assertTrue(mask.isEnabled());
        assertTrue(sng.findViewById(R.id.spinnerOccupationTime).isEnabled());
    }
}
