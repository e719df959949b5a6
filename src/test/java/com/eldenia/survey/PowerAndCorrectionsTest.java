package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.CorrectionSourceData;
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
import org.robolectric.shadows.ShadowToast;

/** J57 power and corrections status, with the receiver stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class PowerAndCorrectionsTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    /**
     * Its parameter table is seeded with set before a screen opens and inspected with get
     * afterwards.
     */
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        SurveyModel.freeInstance();
        JobDB.freeInstance();
        // A job must exist before the screens open; newJob returns false on failure, which stops
        // the test here.
        assertTrue(JobDB.getInstance().newJob("J1", new JobSettings()));
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        JobDB.freeInstance();
        // Clears the folder override so no later test writes into the deleted temporary folder.
        FileFunctions._javadFolder = null;
    }

    /**
     * Reads the current text of a TextView by id; an empty string means the screen has not filled
     * that view yet.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void powerReadingsAreShownAndChargingModeIsSetInTheReceiver() throws Exception {
        _receiver.set("/par/pwr/a", "7.9");
        ActivityController<PowerActivity> controller = Robolectric.buildActivity(PowerActivity.class).setup();
        PowerActivity power = controller.get();
        // Waits until battery A's voltage view is filled and the controls have been updated from
        // the receiver; asserting earlier would race the screen's background reads. The second
        // argument bounds the wait.
        waitFor(() -> text(power, R.id.text32).length() > 0 && power._isControlsUpdated, 15);
        assertEquals("External", text(power, R.id.text11));
        assertEquals("12.0V", text(power, R.id.text12));
        assertEquals("Battery A", text(power, R.id.text31));
        assertEquals("7.9V", text(power, R.id.text32));
        assertEquals("", text(power, R.id.text42)); // no battery B
        Spinner mode = power.findViewById(R.id.spinnerBatteryChargingMode);
        assertEquals(0, mode.getSelectedItemPosition()); // the receiver's "auto"

        mode.setSelection(1);
        waitFor(() -> "off".equals(_receiver.get("/par/pwr/charge/bat")), 15);
        assertEquals("Charging mode is set to off", ShadowToast.getTextOfLatestToast());
        controller.pause();
    }

    @Test
    public void sleepModeButtonPutsTheReceiverToSleep() throws Exception {
        ActivityController<PowerActivity> controller = Robolectric.buildActivity(PowerActivity.class).setup();
        // The click writes /par/sleep before returning, since the value is read straight after
        // with no wait.
        controller.get().findViewById(R.id.buttonSleepMode).performClick();
        assertEquals("on", _receiver.get("/par/sleep"));
        assertEquals("Receiver is turned to sleep mode", ShadowToast.getTextOfLatestToast());
        controller.pause();
    }

    @Test
    public void roverUhfCorrectionsShowRadioLinkAgeAndBase() throws Exception {
        _receiver.set("/par/rover/mode/rtcm3", "on");
        _receiver.set("/par/modem/c/mode", "uhf");
        _receiver.set("/par/modem/c/state", "online");
        _receiver.set("/par/modem/c/err", "none");
        _receiver.set("/par/modem/c/uhf/inf/link/rx/rssi", "-80");
        _receiver.set("/par/dev/ser/d/imode", "rtcm3"); // the Triumph-1's UHF port takes the corrections
        _receiver.set("/par/rover/base/stid/got", "17");
        _receiver.set("/par/rover/base/pos/got/gps/valid", "on");
        _receiver.set("/par/rover/base/pos/got/gps/geo", "{W84,N55d44m50.000000s,E37d36m30.000000s,140.0}");
        _receiver._correctionAge = 2;
        ActivityController<CorrectionsActivity> controller = Robolectric.buildActivity(CorrectionsActivity.class).setup();
        CorrectionsActivity corrections = controller.get();
        // Waits until both the age view and the base view have text; the base view needs more than
        // three characters because it ends with the station id.
        waitFor(() -> text(corrections, R.id.text62).length() > 0 && text(corrections, R.id.text82).length() > 3, 20);
        assertEquals("UHF Radio", text(corrections, R.id.text12));
        assertEquals("dev/ser/d", text(corrections, R.id.text22));
        assertEquals("online", text(corrections, R.id.text32));
        assertEquals("RSSI", text(corrections, R.id.text41));
        assertEquals("-80", text(corrections, R.id.text42));
        // "100%,2s" is a percentage followed by the correction age, and the age comes from
        // _correctionAge = 2.
        assertEquals("100%,2s", text(corrections, R.id.text62));
        assertTrue(text(corrections, R.id.text72).endsWith(" / 0"));
        // The base view ends with the station id 17, seeded at /par/rover/base/stid/got.
        assertTrue(text(corrections, R.id.text82), text(corrections, R.id.text82).endsWith("(id:17)"));
        controller.pause();
    }

    @Test
    public void aChargingModeShownAsOffIsNotSentBackWhenTheScreenOpens() throws Exception {
        _receiver.set("/par/pwr/charge/bat", "on"); // neither auto nor off: the spinner shows "off"
        ActivityController<PowerActivity> controller = Robolectric.buildActivity(PowerActivity.class).setup();
        PowerActivity power = controller.get();
        waitFor(() -> power._isControlsUpdated, 15);
        // Gives the screen time to write anything back: if the spinner's initial "off" were sent
        // to the receiver, the value would change and this wait would end early. The assertion
        // below shows it stays "on".
        waitFor(() -> !"on".equals(_receiver.get("/par/pwr/charge/bat")), 2);
        // The spinner shows position 1, off, for a value that is neither auto nor off.
        assertEquals(1, ((Spinner) power.findViewById(R.id.spinnerBatteryChargingMode)).getSelectedItemPosition());
        assertEquals("on", _receiver.get("/par/pwr/charge/bat"));
        controller.pause();
    }

    /** Stop on LAN corrections switches the receiver's TCP client off and its port back to commands. */
    @Test
    public void stopEndsLanCorrections() throws Exception {
        _receiver.set("/par/rover/mode/rtcm3", "on");
        _receiver.set("/par/dev/tcpcl/a/imode", "rtcm3");
        _receiver.set("/par/net/tcpcl/a/mode", "ntrip");
        ActivityController<CorrectionsActivity> controller = Robolectric.buildActivity(CorrectionsActivity.class).setup();
        CorrectionsActivity corrections = controller.get();
        // Waits until the screen has worked out from the seeded parameters that corrections come
        // over LAN, since that source is what Stop acts on.
        waitFor(() -> corrections._correctionSource.source == CorrectionSourceData.CorrectionSource.LAN, 20);
        corrections.findViewById(R.id.buttonStopCorrections).performClick();
        // Stop writes both parameters before the click returns, so no wait is needed.
        assertEquals("off", _receiver.get("/par/net/tcpcl/a/mode"));
        assertEquals("cmd", _receiver.get("/par/dev/tcpcl/a/imode"));
        corrections.onBackPressed(); // ends the screen's timer
        // the next test's status bar enables the receiver's messages again, as in a fresh app process
        StatusBarUpdater._instance.stop();
        // Frees the status bar singleton after stopping it, so the next test builds a new one.
        StatusBarUpdater.freeInstance();
    }
}
