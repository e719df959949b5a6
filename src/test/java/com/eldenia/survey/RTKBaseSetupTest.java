package com.eldenia.survey;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import org.robolectric.RuntimeEnvironment;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.ReceiverStandIn;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.RTKBase;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.FHPreferenceFragment;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.survey.preferences.RTKBaseSettingsFragment;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** J51: RTK base set-up with the receiver stand-in: position, antenna and a static IP correction output. */
@RunWith(RobolectricTestRunner.class)
public class RTKBaseSetupTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
        CorrectionSources.freeInstance();
        JobDB.freeInstance();
        assertTrue(JobDB.getInstance().newJob("J1", new JobSettings()));
        _receiver.setPosition(55.75, 37.61, 150.0, 1);
        _receiver.start(0);
        ReceiverModel.freeInstance();
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        JobDB.freeInstance();
        FileFunctions._javadFolder = null;
    }

    /**
     * Each base screen in this class is opened with ShouldReadSettingsFromReceiver set to true.
     */
    static Intent baseIntent() {
        // as the home tile starts it (BaseHomeActivity.runRTKBase)
        return new Intent(RuntimeEnvironment.getApplication(), RTKBaseSettingsActivity.class)
                .putExtra("ShouldReadSettingsFromReceiver", true);
    }

    @Test
    public void baseStartedWithReceiverPositionAndStaticIPOutput() throws Exception {
        // The screen is built before the receiver connects; the licence test below connects first
        // and sees the receiver dropped.
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        // The receiver is connected once the screen is open; the screen's connection callback reads the
        // base settings from it (its licence check is not part of this job, see the test below).
        ConnectedReceiver.connectToEthernet(_receiver);
        RTKBaseSettingsFragment base = activity.getRTKBaseSettingFrament();
        // Reads the base settings from the receiver; the fragment sets _progressDialog back to
        // null when the read is done, which is what the wait polls.
        base.updateRTKBaseSettings();
        waitFor(() -> base._progressDialog == null, 60);

        // a wrong antenna height is refused and the field returns to 2.0
        JavadEditTextPreference height = base.findPreference("BaseSettings.AntennaHeight");
        // setText runs the preference's check at once, so the refusal toast and the reverted text
        // can be asserted without waiting.
        height.setText("abc");
        assertEquals(activity.getString(R.string.wrong_antenna_height), ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", height.getText());
        // 1.5 is accepted and later appears as the saved base's antennaHeight.
        height.setText("1.5");

        // position from the receiver ("Here")
        base.findPreference("getReceiverPreference").performClick();
        CoordinatePickerPreference coord = base.findPreference("coordPreference");
        // The Here button is disabled while the position is read and enabled again afterwards, so
        // its enabled state marks the end of the read.
        waitFor(() -> base.findPreference("getReceiverPreference").isEnabled(), 30);
        ((JavadEditTextPreference) base.findPreference("baseIDPreference")).setText("12");
        ((JavadEditTextPreference) base.findPreference("siteNamePreference")).setText("BASE12");

        // correction output: a new static IP base, TCPO port 8010 with RTCM 3 MSM4
        ListPreference radio = base.findPreference("radioPreference");
        // Choosing the new static IP style replaces the base fragment in the container, so
        // getRTKBaseSettingFrament returns null until Up is pressed on the form.
        radio.setValue(CorrectionSources.getInstance(false).NEW_RCV_BASE_STATICIP_STYLENAME());
        waitFor(() -> activity.getRTKBaseSettingFrament() == null, 5);
        JavadPreferenceFragment ip = (JavadPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Waits until the form has loaded its port and correction list, so the values set next are
        // not overwritten by a late load.
        waitFor(() -> ip.findPreference("RCVBase.TCPOPort") != null && ((ListPreference) ip.findPreference("RCVBase.Correction_TCPO_A")).getValue() != null, 60);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPCheck")).setChecked(false);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPOCheck")).setChecked(true);
        ((JavadEditTextPreference) ip.findPreference("RCVBase.TCPOPort")).setText("8010");
        ((ListPreference) ip.findPreference("RCVBase.Correction_TCPO_A")).setValue("RTCM 3.x MSM4");
        // Up on the form validates it; when it passes, "Settings OK" is shown and the base
        // fragment returns with the new source selected.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> activity.getRTKBaseSettingFrament() != null, 5);
        assertEquals("Settings OK", ShadowToast.getTextOfLatestToast());

        RTKBaseSettingsFragment started = activity.getRTKBaseSettingFrament();
        // Clears the error string so the wait below sees only this start's outcome; an empty
        // string afterwards means the start finished with no error.
        started._errorString = null;
        Preference start = started.findPreference("startStationPreference");
        // The start summary names the chosen output, which shows the new source was selected.
        assertTrue(start.getSummary().toString(), start.getSummary().toString().contains("with RCV (TCP)"));
        start.performClick();
        waitFor(() -> started._errorString != null, 300);
        assertEquals("", started._errorString);

        // what the receiver got
        assertEquals("\"JAV_TRIUMPH-1   NONE\"", _receiver.get("/par/ref/ant/id"));
        assertTrue(_receiver.get("/par/ref/arp//geo"), _receiver.get("/par/ref/arp//geo").startsWith("{W84,N55d45m"));
        assertEquals("8010", _receiver.get("/par/net/tcpo/port"));
        // The base id 12 typed into baseIDPreference goes to the receiver as the RTCM3 station id.
        assertEquals("12", _receiver.get("/par/rtcm3/base/stid"));
        // what the job keeps
        List<RTKBase> bases = JobDB.getInstance().getRTKBases();
        // Starting the base also stores it in the job: one record with the typed name and id, the
        // position taken by Here, and the 1.5 height.
        assertEquals(1, bases.size());
        assertEquals("BASE12", bases.get(0).name);
        assertEquals(12, bases.get(0).baseid);
        assertEquals(55.75, bases.get(0).latitude, 1e-6);
        assertEquals(37.61, bases.get(0).longitude, 1e-6);
        assertEquals(1.5, bases.get(0).antennaHeight, 1e-6);
    }

    @Test
    public void unlicensedAppDropsTheReceiverOnTheBaseScreen() throws Exception {
        ConnectedReceiver.connectToEthernet(_receiver);
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        // The screen's connection callback runs a licence check; when it fails, the receiver model
        // stops working, which the test waits for.
        waitFor(() -> !ReceiverModel.getInstance().isWorking(), 10);
        assertFalse(ReceiverModel.getInstance().isWorking());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.jmt_license_error)));
    }

    @Test
    public void antennaHeightOutOfRangeIsRefused() throws Exception {
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        ConnectedReceiver.connectToEthernet(_receiver);
        RTKBaseSettingsFragment base = activity.getRTKBaseSettingFrament();
        base.updateRTKBaseSettings();
        waitFor(() -> base._progressDialog == null, 60);

        // a vertical height (a slant one is checked against the antenna anyway)
        ((ListPreference) base.findPreference("BaseSettings.AntennaHeightType")).setValueIndex(0);
        JavadEditTextPreference height = base.findPreference("BaseSettings.AntennaHeight");
        height.setText("20000");
        // The field reverts to its previous text, 2.0, and the wrong-height message is shown.
        assertEquals("2.0", height.getText());
        assertEquals(activity.getString(R.string.wrong_antenna_height), ShadowToast.getTextOfLatestToast());
    }

    /** An FH radio in the AUS zone (rules 10 to 13) shows the rule that its modem reports. */
    @Test
    public void fhRadioInTheAUSZoneShowsTheRuleReadFromTheModem() throws Exception {
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        ConnectedReceiver.connectToEthernet(_receiver);
        _receiver.set("/par/modem/b/fh/link/zone", "aus");
        _receiver.set("/par/modem/b/fh/link/usa/frule", "13");
        CorrectionSources.freeInstance(); // the list of sources, now with the templates this receiver offers
        RTKBaseSettingsFragment base = activity.getRTKBaseSettingFrament();
        base.updateRTKBaseSettings();
        waitFor(() -> base._progressDialog == null, 60);
        ListPreference radio = base.findPreference("radioPreference");
        radio.setValue(CorrectionSources.getInstance(false).NEW_FH_RADIO_STYLENAME());
        waitFor(() -> activity.getRTKBaseSettingFrament() == null, 5);
        FHPreferenceFragment fh = (FHPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ((ListPreference) fh.findPreference("FHRadio.Zone")).setValue("AUS");
        ListPreference rule = fh.findPreference("FHRadio.FrequencyRule");
        rule.setValue("11");
        assertEquals(11, fh._server._fh.usa_parameters.frule);

        fh.findPreference("FHRadio.ReceiverSettings").performClick();
        waitFor(() -> fh._progressDialog == null, 30);
        assertEquals(13, fh._server._fh.usa_parameters.frule);
        assertEquals("13", rule.getValue());
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket closes on leaving the block
        // and only the number is returned.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A base on the controller with both the TCP and TCPO ports on: a TCPO client gets the receiver's corrections. */
    @Test
    public void rcvServerOnTheControllerFeedsATCPOClientWhileTCPIsOn() throws Exception {
        ServerSettings settings = new ServerSettings("RCV");
        settings._rcvbase = new RCVBaseSettings();
        // Two separately picked free ports for TCP and TCPO; the first TCPO correction slot
        // carries rtcm3.
        settings._rcvbase._tcp_port = freePort();
        settings._rcvbase._tcpo_port = freePort();
        settings._rcvbase._tcpo_corrections[0] = "rtcm3";
        // A receiver model whose overrides all report success, so the server runs without a
        // connected receiver; each getAllCorrections call adds one parsed message.
        ReceiverModel receiver = new ReceiverModel() {
            @Override public boolean isWorking() { return true; }
            @Override public boolean emWrappedCorrections(String c) { return true; }
            @Override public boolean dmWrappedCorrections() { return true; }
            @Override public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> answers) {
                ReceiverMessage_WR wr = new ReceiverMessage_WR();
                wr.parse(">>006:RTCM3@".getBytes()); // 6 header bytes and a checksum byte around the payload
                answers.add(wr);
                return true;
            }
        };
        RCVServer server = new RCVServer(settings, receiver);
        // runRCVServer blocks, so it runs on its own thread and is stopped in the finally block.
        Thread run = new Thread(server::runRCVServer);
        run.start();
        try {
            Socket client = null;
            // Retries the connection up to 50 times, 100 ms apart, about 5 s in all, until the
            // server's TCPO listener accepts; if it never does, client stays null and the next
            // line throws.
            for (int i = 0; client == null && i < 50; i++) {
                try {
                    client = new Socket("127.0.0.1", settings._rcvbase._tcpo_port);
                } catch (IOException e) {
                    Thread.sleep(100);
                }
            }
            client.setSoTimeout(5000);
            // Exactly five bytes: the RTCM3 payload without the message's 6 header bytes and
            // checksum byte.
            byte[] got = new byte[5];
            new DataInputStream(client.getInputStream()).readFully(got);
            assertEquals("RTCM3", new String(got));
            client.close();
        } finally {
            // Stops the server and waits up to 30 s for its thread, even when an assertion failed.
            server.stopRCVServer();
            run.join(30000);
        }
    }

    /** A static IP base with an RCV client: leaving it with Up sends the client's address and port to the receiver. */
    @Test
    public void staticIPBaseWithAnRCVClientSendsTheClientToTheReceiver() throws Exception {
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        ConnectedReceiver.connectToEthernet(_receiver);
        RTKBaseSettingsFragment base = activity.getRTKBaseSettingFrament();
        base.updateRTKBaseSettings();
        waitFor(() -> base._progressDialog == null, 60);

        ListPreference radio = base.findPreference("radioPreference");
        radio.setValue(CorrectionSources.getInstance(false).NEW_RCV_BASE_STATICIP_STYLENAME());
        waitFor(() -> activity.getRTKBaseSettingFrament() == null, 5);
        JavadPreferenceFragment ip = (JavadPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor(() -> ip.findPreference("RCVBase.TCPOPort") != null && ((ListPreference) ip.findPreference("RCVBase.Correction_TCPO_A")).getValue() != null, 60);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPCheck")).setChecked(false);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPOCheck")).setChecked(true);
        ((JavadEditTextPreference) ip.findPreference("RCVBase.TCPOPort")).setText("8030");
        ((ListPreference) ip.findPreference("RCVBase.ClientType")).setValue("RCV");
        ((JavadEditTextPreference) ip.findPreference("RCVBase.RCVClientAddress")).setText("10.0.0.5");
        ((JavadEditTextPreference) ip.findPreference("RCVBase.RCVClientPort")).setText("5000");
        // Up validates the form and, with an RCV client chosen, writes the client's address, port
        // and raw flag into the receiver's TCP client parameters.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> activity.getRTKBaseSettingFrament() != null, 5);

        assertEquals("Settings OK", ShadowToast.getTextOfLatestToast());
        // The address is stored with quotes, like the string values in the other tests (the
        // antenna id, the APN).
        assertEquals("\"10.0.0.5\"", _receiver.get("/par/net/tcpcl/rcv/addr"));
        assertEquals("5000", _receiver.get("/par/net/tcpcl/rcv/port"));
        assertEquals("on", _receiver.get("/par/net/tcpcl/rcv/raw")); // the form's raw box, ticked with TCPO on
    }

    /** From the base screen: a new static IP base with this name and TCPO port, left with Up (which checks it). */
    static void newStaticIPBase(RTKBaseSettingsActivity activity, String name, String port) throws Exception {
        // Expects the base fragment to be showing, which it is again after the previous call's Up.
        ListPreference radio = activity.getRTKBaseSettingFrament().findPreference("radioPreference");
        radio.setValue(CorrectionSources.getInstance(false).NEW_RCV_BASE_STATICIP_STYLENAME());
        waitFor(() -> activity.getRTKBaseSettingFrament() == null, 5);
        JavadPreferenceFragment ip = (JavadPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor(() -> ip.findPreference("RCVBase.TCPOPort") != null && ((ListPreference) ip.findPreference("RCVBase.Correction_TCPO_A")).getValue() != null, 60);
        ((JavadEditTextPreference) ip.findPreference("RCVBase.Name")).setText(name);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPCheck")).setChecked(false);
        ((CheckBoxPreference) ip.findPreference("RCVBase.TCPOCheck")).setChecked(true);
        ((JavadEditTextPreference) ip.findPreference("RCVBase.TCPOPort")).setText(port);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> activity.getRTKBaseSettingFrament() != null, 5);
    }

    @Test
    public void newStaticIPBaseDoesNotOverwriteASavedOneOfTheSameName() throws Exception {
        RTKBaseSettingsActivity activity = Robolectric.buildActivity(RTKBaseSettingsActivity.class, baseIntent()).setup().get();
        ConnectedReceiver.connectToEthernet(_receiver);
        RTKBaseSettingsFragment base = activity.getRTKBaseSettingFrament();
        base.updateRTKBaseSettings();
        waitFor(() -> base._progressDialog == null, 60);

        // The first base is saved as "Base A.ini" with TCPO port 8020.
        newStaticIPBase(activity, "Base A", "8020");
        assertEquals("Settings OK", ShadowToast.getTextOfLatestToast());
        // A second new source with the same name is refused with a toast instead of being saved.
        newStaticIPBase(activity, "Base A", "9000");
        assertEquals("Source with name 'Base A' already exists!", ShadowToast.getTextOfLatestToast());
        // Reads the saved source file directly; its TCPO port still being 8020 shows the refused
        // save did not overwrite it.
        String saved = new String(java.nio.file.Files.readAllBytes(new java.io.File(FileFunctions.getCorrectionSourcesFolder(), "Base A.ini").toPath()));
        assertTrue(saved, saved.contains("RCVB_TCPO_Port=8020"));
    }
}
