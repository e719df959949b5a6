/*
 * Robolectric tests of the connection screens against a ReceiverStandIn listening on loopback.
 * Each test starts with fresh ConfigurationManager and ReceiverModel singletons and a temporary
 * folder as the data folder. It then drives MainCommunicationActivity or ConnectionActivity by
 * clicks and intents, and polls with waitFor until the activity finishes or a toast appears.
 * Success is read from ReceiverModel.getInstance(), the saved configuration and the toast text.
 * tearDown disconnects through ConnectedReceiver and clears the folder field.
 */
package com.eldenia.communication.gui;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.EmulatorModel;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.pairmodem.PairModemActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

/** J30: connecting to the receiver stand-in over TCP from the connection screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _standIn;

    @Before
    public void setUp() throws Exception {
        // Pointing the data folder at the temporary folder keeps saved configurations and
        // Servers.ini from carrying over between tests; tearDown resets it to null.
        FileFunctions._javadFolder = _folder.getRoot();
        // Freeing both singletons makes getInstance build new ones, so a connection or emulator
        // left by an earlier test does not count here.
        ConfigurationManager.freeInstance();
        ReceiverModel.freeInstance();
        _standIn = new ReceiverStandIn();
        // A null login and the password 1234 match the extras of connectIntent;
        // wrongPasswordIsReported changes only the password.
        _standIn.setLogin(null, "1234");
        // Started on port 0; the port actually used is read back with getPort.
        _standIn.start(0);
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_standIn);
        FileFunctions._javadFolder = null;
    }

    /**
     * Builds the intent ConnectionActivity reads for an Ethernet connection to loopback on the
     * given port. It carries an empty login and the configuration name under which a successful
     * connect is saved.
     */
    static Intent connectIntent(int port) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class);
        intent.putExtra("ConnectionType", "ETHERNET");
        intent.putExtra("IPAddress", "127.0.0.1");
        intent.putExtra("NetworkPort", String.valueOf(port));
        intent.putExtra("Login", "");
        intent.putExtra("Password", "1234");
        intent.putExtra("ConfigurationName", "Stand-in");
        return intent;
    }

    @Test
    public void connectsOverTcpAndShowsModelAndSerial() throws Exception {
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, connectIntent(_standIn.getPort())).setup();
        controller.get().findViewById(R.id.buttonConnect).performClick();
        // A finishing activity marks a completed connection; waitFor polls the condition with a
        // limit of 10.
        waitFor(() -> controller.get().isFinishing(), 10);

        assertTrue(ReceiverModel.getInstance().isWorking());
        ConnectionConfiguration saved = ConfigurationManager.getInstance(controller.get()).readConfiguration("Stand-in");
        // The connect saved its settings under the configuration name, with the port stored as
        // text.
        assertEquals(String.valueOf(_standIn.getPort()), saved.port);

        PairModemActivity pair = Robolectric.buildActivity(PairModemActivity.class).setup().get();
        String shown = ((TextView) pair.findViewById(R.id.textViewReceiverInfo)).getText().toString();
        // The pairing screen must show the model and serial number reported by the
        // ReceiverStandIn.
        assertTrue(shown, shown.contains("TRIUMPH1") && shown.contains("00SI0001"));

        // the status-bar messages stream the stand-in's position once a second
        _standIn.setPosition(55.75, 37.62, 150.0, 4);
        // Enabling the status-bar messages must succeed. The wait then ends once an epoch arrives
        // with the solution type set on the ReceiverStandIn.
        assertTrue(ReceiverModel.getInstance().enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false));
        waitFor(() -> ReceiverModel.getInstance().getEpoch() != null && ReceiverModel.getInstance().getEpoch().solution_type == 4, 10);
        GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
        assertEquals(55.75, epoch.latitude, 1e-9);
        assertEquals(37.62, epoch.longitude, 1e-9);
    }

    @Test
    public void theEthernetFormsDefaultAddressReachesTheReceiverThroughTheHostMapping() throws Exception {
        // Servers.ini maps the Ethernet form's default address to the ReceiverStandIn's loopback
        // port, so a connection to that address can succeed only through the host mapping.
        new IniFile().saveIniFile(new File(FileFunctions.getSettingsFolder(), "Servers.ini"),
                "[hosts]\n172.17.0.198=127.0.0.1:" + _standIn.getPort() + "\n");
        MainCommunicationActivity activity = Robolectric.buildActivity(MainCommunicationActivity.class).setup().get();
        activity.findViewById(R.id.radioButtonEthernet).performClick();
        ((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent still carries the unmapped address; the mapping is applied when
        // connecting.
        assertEquals("172.17.0.198", intent.getStringExtra("IPAddress"));
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
        controller.get().findViewById(R.id.buttonConnect).performClick();
        // The wait also ends on any toast, whose text then becomes the failure message of the next
        // assertion.
        waitFor(() -> controller.get().isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10);
        assertTrue(ShadowToast.getTextOfLatestToast(), ReceiverModel.getInstance().isWorking());
    }

    @Test
    public void textTypedIntoTheEthernetFormStaysWhenTheListIsRebound() {
        MainCommunicationActivity activity = Robolectric.buildActivity(MainCommunicationActivity.class).setup().get();
        activity.findViewById(R.id.radioButtonEthernet).performClick();
        ListView list = activity.findViewById(R.id.listView1);
        // Idling lets the ListView lay out its rows, so getChildAt(0) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) list.getChildAt(0).findViewById(R.id.editListItem)).setText("127.0.0.1");
        // Rebinding the adapter rebuilds the rows, and the typed text must come back in the first
        // row's field.
        activity._listAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", ((EditText) list.getChildAt(0).findViewById(R.id.editListItem)).getText().toString());
    }

    @Test
    public void roverAutoConnectWithoutASavedConfigurationOpensTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCommunicationActivity.class).putExtra("AutoConnect", "Rover");
        MainCommunicationActivity activity = Robolectric.buildActivity(MainCommunicationActivity.class, intent).setup().get();
        // With nothing saved for the Rover auto-connect, the screen stays open instead of
        // finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutReceiverTheEmulatorAnswersFromItsParameterFile() throws Exception {
        MainCommunicationActivity activity = Robolectric.buildActivity(MainCommunicationActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerConfigurations);
        // The last entry of the configurations spinner is the no-receiver choice. Selecting it and
        // idling the looper replaces the model with an EmulatorModel.
        spinner.setSelection(spinner.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ReceiverModel.getInstance() instanceof EmulatorModel);
        assertEquals("TRIUMPH1", ReceiverModel.getInstance().getReceiverModel());
        assertEquals("EMU0001", ReceiverModel.getInstance().getReceiverId());
    }

    @Test
    public void aSavedConfigurationConnectsAfterTheWithoutReceiverEntry() throws Exception {
        ActivityController<ConnectionActivity> first = Robolectric.buildActivity(ConnectionActivity.class, connectIntent(_standIn.getPort())).setup();
        first.get().findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> first.get().isFinishing(), 10);
        // The first connection saves a configuration; disconnecting keeps it saved, so the spinner
        // lists it.
        ReceiverModel.getInstance().disconnect(true);

        MainCommunicationActivity activity = Robolectric.buildActivity(MainCommunicationActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerConfigurations);
        assertEquals(activity.getString(R.string.string_without_receiver), spinner.getItemAtPosition(spinner.getCount() - 1));
        // The saved configuration sits just before the no-receiver entry, and selecting it starts
        // ConnectionActivity with its saved port.
        spinner.setSelection(spinner.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.valueOf(_standIn.getPort()), intent.getStringExtra("NetworkPort"));
        ActivityController<ConnectionActivity> again = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
        again.get().findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> again.get().isFinishing(), 10);
        assertFalse(ReceiverModel.getInstance() instanceof EmulatorModel);
        assertTrue(ReceiverModel.getInstance().isWorking());
    }

    @Test
    public void wrongPasswordIsReported() throws Exception {
        Intent intent = connectIntent(_standIn.getPort()).putExtra("Password", "4321");
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
        controller.get().findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);

        // The ReceiverStandIn refuses the password 4321. The screen shows the refusal as a toast,
        // and the model stays not working.
        assertEquals("Login incorrect", ShadowToast.getTextOfLatestToast());
        assertFalse(ReceiverModel.getInstance().isWorking());
    }

    @Test
    public void connectingToAClosedPortReportsFailure() throws Exception {
        int closedPort;
        // Opening and then closing a server socket on port 0 yields a port that has no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, connectIntent(closedPort)).setup();
        controller.get().findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);

        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A failed connect leaves the screen open, with only the toast reporting it.
        assertFalse(controller.get().isFinishing());
        assertFalse(ReceiverModel.getInstance().isWorking());
    }
}
