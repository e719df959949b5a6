package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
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
import java.util.function.BooleanSupplier;

/** J6: the exit screen acts on the options checked (NMEA kept on, receiver put to sleep). */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _standIn = new ReceiverStandIn();
        _standIn.start(0);
        ReceiverModel.freeInstance();
    }

    @After
    public void tearDown() {
        ReceiverModel.getInstance().disconnect(true);
        _standIn.stop();
        FileFunctions._javadFolder = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsNmeaAndPutsTheReceiverToSleep() throws Exception {
        ReceiverInfo info = new ReceiverInfo();
        info.IPAddress = "127.0.0.1";
        info.NetworkPort = String.valueOf(_standIn.getPort());
        ReceiverModel.getInstance().connectToEthernet(info, null);
        waitFor(() -> ReceiverModel.getInstance().isWorking());

        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        CheckBox sleep = activity.findViewById(R.id.checkTurnOffReceiver);
        assertTrue(sleep.isEnabled() && sleep.isChecked());
        ((CheckBox) activity.findViewById(R.id.checkEnableNMEA)).setChecked(true);
        activity.findViewById(R.id.buttonExit).performClick();

        waitFor(() -> "on".equals(_standIn.get("/par/sleep")));
        assertEquals("on", _standIn.get("/par/sleep"));
        IniFile ini = new IniFile();
        ini.readIniFile(new File(FileFunctions.getSettingsFolder(), "nmea.ini"));
        assertTrue(ini.extractIniValueBool("NMEA", "Enable", false));
    }

    @Test
    public void withoutReceiverTheReceiverOptionsAreOff() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        CheckBox sleep = activity.findViewById(R.id.checkTurnOffReceiver);
        CheckBox logging = activity.findViewById(R.id.checkStopLogging);
        assertFalse(sleep.isEnabled() || sleep.isChecked());
        assertFalse(logging.isEnabled() || logging.isChecked());
    }
}
