/*
 * Tests ExitActivity with and without a connected receiver. setUp points the app folder at a
 * temporary folder, starts a ReceiverStandIn and frees the receiver model, so a test is connected
 * only if it connects itself; tearDown disconnects and clears the folder. With a connection the
 * sleep option starts enabled and checked, and Exit should set /par/sleep to on and save NMEA
 * Enable in nmea.ini. Without one, both receiver options are off and disabled.
 */
package com.eldenia.javadmain;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J6: the exit screen acts on the options checked (NMEA kept on, receiver put to sleep). */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;

    @Before
    public void setUp() throws Exception {
        // _javadFolder is static, so tearDown sets it back to null for other tests.
        FileFunctions._javadFolder = _folder.getRoot();
        _standIn = new ReceiverStandIn();
        _standIn.start(0);
        ReceiverModel.freeInstance();
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void keepsNmeaAndPutsTheReceiverToSleep() throws Exception {
        ConnectedReceiver.connectToEthernet(_standIn);

        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        CheckBox sleep = activity.findViewById(R.id.checkTurnOffReceiver);
        assertTrue(sleep.isEnabled() && sleep.isChecked());
        ((CheckBox) activity.findViewById(R.id.checkEnableNMEA)).setChecked(true);
        activity.findViewById(R.id.buttonExit).performClick();

        // The sleep command reaches the receiver asynchronously, so the wait, limited to 10, comes
        // before the value is asserted.
        waitFor(() -> "on".equals(_standIn.get("/par/sleep")), 10);
        assertEquals("on", _standIn.get("/par/sleep"));
        IniFile ini = new IniFile();
        ini.readIniFile(new File(FileFunctions.getSettingsFolder(), "nmea.ini"));
        assertTrue(ini.extractIniValueBool("NMEA", "Enable", false));
    }

    @Test
    public void withoutReceiverTheReceiverOptionsAreOff() {
        // No connection is made here, so the model freed in setUp has no receiver.
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        CheckBox sleep = activity.findViewById(R.id.checkTurnOffReceiver);
        CheckBox logging = activity.findViewById(R.id.checkStopLogging);
        assertFalse(sleep.isEnabled() || sleep.isChecked());
        assertFalse(logging.isEnabled() || logging.isChecked());
    }
}
