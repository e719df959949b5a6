/*
 * Drives QuattroActivity under Robolectric against a ReceiverStandIn set up with a QUATTRO4 board.
 * The tests check that the receiver's heading and roll reach the screen, that a baseline length
 * edited in the attitude tab is written to the receiver and shown back, and that the Calibrate
 * menu item switches tuning on and then off again. setUp sets the receiver's parameters and angles
 * before connecting it. tearDown disconnects it and clears the shared data folder.
 */
package com.eldenia.quattro;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.survey.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** J34: attitude of a Quattro receiver (stand-in with a QUATTRO board) shown, a baseline length changed is set in the receiver. */
@RunWith(RobolectricTestRunner.class)
public class QuattroActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        // _javadFolder is static, so each test points it at its own temporary folder and tearDown
        // sets it back to null to keep tests apart.
        FileFunctions._javadFolder = _folder.getRoot();
        _receiver.set("/par/rcv/ver/board", "QUATTRO4");
        // There are six lengths, one for each pair of the four antennas a to d, and all start at
        // 0.5 so the attitude tab has a value to show for each.
        for (String pair : new String[]{"ab", "ac", "ad", "bc", "bd", "cd"})
            _receiver.set("/par/att/length/" + pair, "0.5");
        _receiver._heading = 123.4f;
        _receiver._roll = -2.5f;
        _receiver.setPosition(55.75, 37.62, 150.0, 4);
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void attitudeIsShownAndABaselineLengthIsSetInTheReceiver() throws Exception {
        QuattroActivity activity = Robolectric.buildActivity(QuattroActivity.class).setup().get();
        TextView heading = activity.findViewById(R.id.cmpValue);
        // The heading reaches the view only after the activity is set up, so the test waits for
        // it. 123.4f is shown with two decimals as 123.40, and a roll of -2.5f is shown as -2.50.
        waitFor(() -> heading.getText().toString().equals("123.40"), 10);
        assertEquals("123.40", heading.getText().toString());
        assertEquals("-2.50", ((TextView) activity.findViewById(R.id.levelValue)).getText().toString());

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Tab index 2 is the third tab, and its attitude fragment is looked up under R.id.tab3.
        QuattroAttitudePreferenceFragment attitude = (QuattroAttitudePreferenceFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.tab3);
        JavadEditTextPreference ab = attitude.findPreference("Quattro.DistanceAB");
        assertEquals("0.5", ab.getSummary().toString());
        // what the preference's dialog does on OK
        assertTrue(ab.callChangeListener("0.75"));
        assertEquals("0.75", _receiver.get("/par/att/length/ab"));
        // The preference is looked up again, so the summary checked is the one the fragment holds
        // after the change.
        assertEquals("0.75", attitude.<JavadEditTextPreference>findPreference("Quattro.DistanceAB").getSummary().toString());
        // a length that is no number: the receiver refuses it and the screen shows the length it keeps
        ab.callChangeListener("1,2x");
        assertEquals("0.75", _receiver.get("/par/att/length/ab"));
        assertEquals("0.75", attitude.<JavadEditTextPreference>findPreference("Quattro.DistanceAB").getSummary().toString());
    }

    @Test
    public void calibrateStartsAndSelectedAgainStopsTheCalibration() throws Exception {
        QuattroActivity activity = Robolectric.buildActivity(QuattroActivity.class).setup().get();
        TextView heading = activity.findViewById(R.id.cmpValue);
        waitFor(() -> heading.getText().toString().equals("123.40"), 10);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu is filled into a RoboMenu by hand so the Calibrate item can be fetched by its
        // id and selected directly.
        MenuItem calibrate = menu.findItem(activity.ACTION_CALIBRATE);

        activity.onOptionsItemSelected(calibrate);
        assertEquals("on", _receiver.get("/par/att/tune"));
        assertEquals("Stop Calibration", calibrate.getTitle().toString());

        // selected again, titled stop: tuning goes off, the angles come back and the screen follows them again
        activity.onOptionsItemSelected(calibrate);
        assertEquals("off", _receiver.get("/par/att/tune"));
        assertEquals("on", _receiver.get("/par/att/fast/out/angles"));
        assertEquals("Calibrate", calibrate.getTitle().toString());
        // Changing the heading after calibration stops shows that angle updates reach the screen
        // again, this time as 200.00.
        _receiver._heading = 200f;
        waitFor(() -> heading.getText().toString().equals("200.00"), 10);
        assertEquals("200.00", heading.getText().toString());
    }
}
