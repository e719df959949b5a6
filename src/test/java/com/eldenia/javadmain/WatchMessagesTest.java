package com.eldenia.javadmain;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.standin.ShadowWearable;
import com.eldenia.standin.WearableStandIn;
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
import org.robolectric.annotation.Config;

import android.widget.TextView;

import com.eldenia.javadtools.WearableMainActivity;

import java.util.List;

/** J118: the phone side finds the watch at start and answers its /getPosition with the receiver's position; the watch screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWearable.class)
public class WatchMessagesTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;
    WearableStandIn _wear;

    @Before
    public void setUp() throws Exception {
        // The data folder is static and shared by all code that reads files, so it is pointed at
        // this test's temporary folder.
        FileFunctions._javadFolder = _folder.getRoot();
        BaseHomeActivity._isLaunched = false; // the home screen looks for the watch at the app's first start
        _wear = new WearableStandIn(RuntimeEnvironment.getApplication());
        _wear.addWatch("watch1", "Watch");
        // The shadow reads this static field, so it must be set before the home screen is built.
        ShadowWearable._standIn = _wear;
        _standIn = new ReceiverStandIn();
        // Latitude 55.75, longitude 37.62, height 150 and solution type 4; the waits and asserts
        // below look for these same numbers.
        _standIn.setPosition(55.75, 37.62, 150.0, 4);
        _standIn.start(0);
        // Frees the singleton so the getInstance calls below build a model for this test and not
        // one left by another test.
        ReceiverModel.freeInstance();
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        BaseHomeActivity._isLaunched = false;
        FileFunctions._javadFolder = null;
    }

    @Test
    public void answersGetPositionWithTheReceiverPosition() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> !_wear._listeners.isEmpty(), 10);
        assertEquals(1, _wear.sentTo("/phoneConnected").size());

        ConnectedReceiver.connectToEthernet(_standIn);
        ReceiverModel.getInstance().enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
        waitFor(() -> ReceiverModel.getInstance().getEpoch() != null && ReceiverModel.getInstance().getEpoch().solution_type == 4, 10);

        // The answer is read right after this call with no wait, so the test relies on the
        // listener answering during it.
        _wear.fromWatch("watch1", "/getPosition", null);
        List<WearableStandIn.Sent> answers = _wear.sentTo("/currentPosition");
        assertEquals(1, answers.size());
        assertEquals("watch1", answers.get(0)._nodeId);
        // The answer is nine semicolon-separated fields: 0 is the solution type, 2 and 3 are
        // latitude and longitude with eight decimals, and 4 is the height; the other fields are
        // not checked.
        String[] fields = answers.get(0).text().split(";");
        assertEquals(9, fields.length);
        assertEquals("4", fields[0]);
        assertEquals("55.75000000", fields[2]);
        assertEquals("37.62000000", fields[3]);
        // Only the integer part of the height is pinned; the field is passed as the message so a
        // failure shows it.
        assertTrue(fields[4], fields[4].startsWith("150."));
    }

    @Test
    public void watchScreenShowsThePositionThePhoneSent() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        ConnectedReceiver.connectToEthernet(_standIn);
        ReceiverModel.getInstance().enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
        waitFor(() -> ReceiverModel.getInstance().getEpoch() != null && ReceiverModel.getInstance().getEpoch().solution_type == 4, 10);

        // The watch activity runs in the same process and shows the latitude as "N:" plus three
        // decimals, so 55.75 becomes "N:55.750".
        WearableMainActivity watch = Robolectric.buildActivity(WearableMainActivity.class).setup().get();
        TextView north = watch.findViewById(com.eldenia.javadtools.R.id.textLatitude);
        // The text arrives asynchronously from the phone side, so the test polls until it is
        // non-empty.
        waitFor(() -> north.getText().length() > 0, 10);
        assertEquals("N:55.750", north.getText().toString());
    }
}
