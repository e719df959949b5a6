package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** J53: a static post-processing survey logs into a receiver file that is closed when the survey stops. */
@RunWith(RobolectricTestRunner.class)
public class StaticSurveyTest {
    /**
     * A fresh temporary folder per test; setUp makes it the app's file root, so settings files
     * written by one test are never read by another.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        // Freeing both singletons makes the next getInstance build new objects, so no survey mode
        // or receiver state leaks in from an earlier test.
        SurveySettings.freeInstance();
        ReceiverModel.freeInstance();
        // as the home tile sets it (BaseHomeActivity.runSurveyPP)
        SurveySettings.getInstance()._isRTKMode = false;
        // The start screen reads the survey type and RTK flag from SurveySettings, so they must be
        // set before openStartScreen builds the activity.
        SurveySettings.getInstance()._surveyType = SurveySettings.SurveyType.STATIC;
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    /**
     * Builds the start screen through its full lifecycle and blocks until its progress dialog
     * field is cleared, so the screen has finished loading before callers touch its fields.
     */
    StartSurveyActivity openStartScreen() throws InterruptedException {
        StartSurveyActivity start = Robolectric.buildActivity(StartSurveyActivity.class).setup().get();
        waitFor(() -> start._progressDialog == null, 30);
        return start;
    }

    @Test
    public void staticSessionLogsToAReceiverFileUntilStopped() throws Exception {
        _receiver.start(0);
        ConnectedReceiver.connectToEthernet(_receiver);

        StartSurveyActivity start = openStartScreen();
        EditText mask = start.findViewById(R.id.editElevationMask);
        // The elevation mask is filled only once the screen has loaded its values, so the file
        // name and occupation time are typed after that.
        waitFor(() -> mask.getText().length() > 0, 10);
        ((EditText) start.findViewById(R.id.editFileName)).setText("STAT1");
        ((Spinner) start.findViewById(R.id.spinnerOccupationTime)).setSelection(3); // 5 min
        start.findViewById(R.id.buttonStatic).performClick();
        // The surveying screen is started asynchronously. Peek waits without consuming the intent,
        // and the get on the next line takes it for checking and reuse.
        waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null, 60);
        ShadowActivity.IntentForResult next = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(SurveyingActivity.class.getName(), next.intent.getComponent().getClassName());

        // the receiver logs into a new file marked static, and its session closes the file after 5 min
        assertEquals("/log/STAT1", _receiver.get("/cur/file/a"));
        String events = new String(_receiver._files.get("STAT1"), StandardCharsets.US_ASCII);
        assertTrue(events, events.contains("\"_DYM=STATIC\""));
        String job = _receiver.get("/par/sess/job/0");
        // The session job must end with these fixed fields. The text from after its first
        // character up to the first comma is the session end time parsed just below.
        assertTrue(job, job.endsWith(",0,1,/dev/null}"));
        long end = SurveyInfoNotes.parseSessionTime(job.substring(1, job.indexOf(',')));
        long begin = SurveyInfoNotes.parseSessionTime(SurveySettings.getInstance()._startsessiontime);
        // Spinner position 3 is the five-minute choice, so the end time in the job must lie 300
        // after the session start stored in SurveySettings.
        assertEquals(300, end - begin);

        // The surveying screen gets the very intent the start screen sent, so its file name and
        // survey type fields show what was chosen there.
        SurveyingActivity surveying = Robolectric.buildActivity(SurveyingActivity.class, next.intent).setup().get();
        assertEquals("STAT1", ((TextView) surveying.findViewById(R.id.textFileName2)).getText().toString());
        assertEquals(surveying.getString(R.string.static_t), ((TextView) surveying.findViewById(R.id.textSurveyType2)).getText().toString());
        surveying.findViewById(R.id.buttonCloseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(surveying.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(surveying).getResultCode());
        assertEquals("", _receiver.get("/cur/file/a"));
    }

    @Test
    public void staticSurveyIsNotStartedWithoutReceiver() throws Exception {
        // No receiver is connected in this test; the elevation mask is typed directly because
        // nothing fills it from a receiver.
        StartSurveyActivity start = openStartScreen();
        ((EditText) start.findViewById(R.id.editElevationMask)).setText("10");
        ((EditText) start.findViewById(R.id.editFileName)).setText("STAT1");
        start.findViewById(R.id.buttonStatic).performClick();
        // The toast is posted to the main looper, so it is idled before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start.getString(R.string.receiver_is_not_connected), ShadowToast.getTextOfLatestToast());
        // No activity may have been started, so the static survey never leaves the start screen
        // without a receiver.
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /** A description removed on the descriptions screen stays away when the screen lists them again. */
    @Test
    public void removedDescriptionStaysRemoved() {
        // JobDB is a singleton, so it is freed before and after this test to keep the two stored
        // descriptions out of other tests.
        JobDB.freeInstance();
        JobDB.getInstance().updateLastDescriptions("Fence");
        JobDB.getInstance().updateLastDescriptions("Tree");
        ActivityController<DescriptionsActivity> screen = Robolectric.buildActivity(DescriptionsActivity.class).setup();
        DescriptionsActivity descriptions = screen.get();
        // The delete menu item puts the screen into its delete mode; row 0 is then Fence, since
        // only Tree is left afterwards.
        shadowOf(descriptions).clickMenuItem(R.id.action_delete);
        ListView list = descriptions.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buttonDelete).performClick();
        // Pause then resume makes the screen list the descriptions again, which is the point at
        // which a deleted one could come back.
        screen.pause().resume();
        assertEquals(Arrays.asList("Tree"), descriptions._descriptions);
        JobDB.freeInstance();
    }
}
