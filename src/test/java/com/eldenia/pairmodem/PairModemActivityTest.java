/*
 * Exercises the modem screens of the radio tools grid against two servers. A RadioModemStandIn is
 * reached over Robolectric Bluetooth sockets, and a ReceiverStandIn is connected to the app as its
 * receiver. setUp makes the receiver report a Bluetooth address, connects the app to it and bonds
 * a single modem named HPT401BT, so every modem list shows that device at position 0. The modem is
 * attached to the app's socket in one of two ways: the shadow socket is extracted once the app has
 * opened it, or a BluetoothLink is opened in advance with serveModemOnNextLink. The screens talk
 * to the modem on background threads, so the tests wait on the modem's recorded state, on dialogs
 * and on toasts.
 */
package com.eldenia.pairmodem;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.javadmain.RadioHomeActivity;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.standin.BluetoothLink;
import com.eldenia.standin.ConnectedReceiver;
import com.eldenia.standin.RadioModemStandIn;
import com.eldenia.standin.ReceiverStandIn;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J33: pairing a Bluetooth UHF modem with the connected receiver, setting it up as a repeater and loading its
 * firmware, from the radio tools grid. The modem stand-in answers on the Bluetooth socket Robolectric gives the
 * app; the receiver stand-in over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class PairModemActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();
    RadioModemStandIn _modem = new RadioModemStandIn();

    @Before
    public void setUp() throws Exception {
        // The app's data folder is pointed at the temporary root so the files the app writes stay
        // under it.
        FileFunctions._javadFolder = _folder.getRoot();
        // The receiver reports this address when asked, and the pairing test expects the modem to
        // keep it, without colons, as its master's address.
        _receiver.set("/par/blt/addr", "00:07:80:51:22:33");
        _receiver.start(0);
        // The receiver becomes the app's connected one here; tearDown disconnects it again.
        ConnectedReceiver.connect(_receiver);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice modem = adapter.getRemoteDevice(_modem._btAddress);
        shadowOf(modem).setName("HPT401BT");
        // With one bonded device, position 0 of every modem list is this modem.
        shadowOf(adapter).setBondedDevices(Collections.singleton(modem));
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        // Cleared so that no later test inherits a folder the rule has already deleted.
        FileFunctions._javadFolder = null;
    }

    /** The screen the radio tools grid opens at this position. */
    static Intent radioTool(int position) {
        // A fresh home screen is built for each call. As the tests use it, position 0 opens
        // pairing, 1 the repeater search and 2 the firmware load.
        RadioHomeActivity home = Robolectric.buildActivity(RadioHomeActivity.class).setup().get();
        ((GridView) home.findViewById(com.eldenia.javadmain.R.id.gridview)).performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The modem answers on the app's next Bluetooth connection to it. */
    void serveModemOnNextLink() throws Exception {
        // The link is opened before the app connects, so the app's next socket to this address is
        // the one the modem answers on. fromApp carries what the app writes, and toApp what it
        // reads.
        BluetoothLink link = BluetoothLink.open(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_modem._btAddress));
        _modem.serve(link.fromApp, link.toApp);
    }

    @Test
    public void pairsTheModemAndTheReceiverWithEachOther() throws Exception {
        RadioHomeActivity home = Robolectric.buildActivity(RadioHomeActivity.class).setup().get();
        GridView grid = home.findViewById(com.eldenia.javadmain.R.id.gridview);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Position 0 of the grid must open PairModemActivity.
        assertEquals(PairModemActivity.class.getName(), intent.getComponent().getClassName());

        PairModemActivity pair = Robolectric.buildActivity(PairModemActivity.class, intent).setup().get();
        ListView list = pair.findViewById(R.id.listView1);
        assertEquals("HPT401BT\n" + _modem._btAddress, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The socket exists only after the app has created it in the background, so the test waits
        // for it before attaching the modem to its streams.
        waitFor(() -> pair._modem != null && pair._modem._socketBluetooth != null, 30);
        ShadowBluetoothSocket socket = Shadow.extract(pair._modem._socketBluetooth);
        // getOutputStreamSink yields what the app writes and getInputStreamFeeder feeds what it
        // reads. The modem therefore gets them in the same order as link.fromApp and link.toApp.
        _modem.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        TextView select = pair.findViewById(R.id.textViewSelect);
        // _shouldReconnectReceiver is waited for as the sign that pairing has ended, after which
        // the select text must show the modem's address.
        waitFor(() -> pair._shouldReconnectReceiver, 30);
        assertTrue(select.getText() + " / " + ShadowToast.getTextOfLatestToast(), select.getText().toString().contains("BT addr = " + _modem._btAddress));
        // the modem keeps the receiver's address as its master's, the receiver the modem's
        assertEquals("000780512233", _modem._pairedAddress);
        // _master and _boots both at 1 are what one pairing leaves in the modem, so the modem was
        // restarted exactly once.
        assertEquals(1, _modem._master);
        assertEquals(1, _modem._boots);
        // The receiver keeps the modem's address as a quoted string without colons.
        assertEquals("\"0007804A1122\"", _receiver.get("/par/dev/blt/b/chan/addr"));
    }

    @Test
    public void theModemIsPairedAgainFromTheSameScreen() throws Exception {
        PairModemActivity pair = Robolectric.buildActivity(PairModemActivity.class, radioTool(0)).setup().get();
        // Two rounds run on one screen, with a new link prepared before each tap. _boots rising to
        // n shows the modem was paired and restarted again each time, not that the screen kept its
        // first result.
        for (int n = 1; n <= 2; n++) {
            serveModemOnNextLink();
            // the modem listed again by the menu's Bluetooth item, and tapped
            shadowOf(pair).clickMenuItem(R.id.action_bluetooth);
            ((ListView) pair.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
            waitFor(() -> pair._shouldReconnectReceiver, 30);
            assertEquals(n, _modem._boots);
        }
    }

    @Test
    public void loadsAFirmwareImageIntoTheModem() throws Exception {
        LoadFirmwareModemSelectActivity load = Robolectric.buildActivity(LoadFirmwareModemSelectActivity.class, radioTool(2)).setup().get();
        // the screen reads the modem on one thread for the info, another for the load
        serveModemOnNextLink();
        ((ListView) load.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The item tap reads the modem and asks in an AlertDialog; its positive button leads on to
        // the file chooser whose request is answered below.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a firmware file of 300 bytes with its version text
        byte[] image = new byte[300];
        byte[] version = "HPT401 Real Time FirmWare Version 3.2.0".getBytes(StandardCharsets.US_ASCII);
        // The bytes are filled with the pattern i * 7 + 1, then set to a zero at byte 9, the
        // 39-byte version text from byte 10 and a zero at byte 49. The text is thus bounded by
        // zeros inside the data, and the screen can read Ver. 3.2.0 from it.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7 + 1);
        image[9] = 0;
        System.arraycopy(version, 0, image, 10, version.length);
        image[10 + version.length] = 0;
        File file = _folder.newFile("hpt401.xmd");
        Files.write(file.toPath(), image);
        // The chooser's request is answered with the file's path under RESULT_PATH, as if the user
        // had picked it.
        shadowOf(load).receiveResult(shadowOf(load).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String asked = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // The confirmation must name both the file's version and the software the modem reported.
        assertTrue(asked, asked.contains("Ver. 3.2.0") && asked.contains(_modem._software));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // three 128-byte blocks, the last one padded with zeros
        waitFor(() -> _modem._firmware != null, 60);
        // 300 bytes are sent as three 128-byte blocks, 384 bytes in all: two full blocks of 256
        // bytes, then 44 data bytes and 84 zeros. Arrays.copyOf pads with zeros to the same 384.
        assertArrayEquals(Arrays.copyOf(image, 384), _modem._firmware);
        // loaded: the screen restarts the modem
        waitFor(() -> _modem._boots == 1, 30);
        // After the load the progress dialog shows the reset step, and the modem has booted once.
        assertEquals("Reseting device...", shadowOf(load._progressDialog).getTitle().toString());
        assertEquals(1, _modem._boots);
        // leaving the screen connects the receiver it disturbed again
        load.onBackPressed();
        // Leaving the screen must connect again the receiver that the load disturbed, after which
        // ReceiverModel reports it working.
        waitFor(() -> ReceiverModel.getInstance().isWorking(), 30);
        assertTrue(ReceiverModel.getInstance().isWorking());
    }

    @Test
    public void aFirmwareLoadTheRadioDoesNotAcknowledgeFailsAndDoesNotRestartIt() throws Exception {
        LoadFirmwareModemSelectActivity load = Robolectric.buildActivity(LoadFirmwareModemSelectActivity.class, radioTool(2)).setup().get();
        // once the load starts, the radio's acknowledgements (ACK) are lost on the link
        AtomicBoolean loading = new AtomicBoolean();
        BluetoothLink link = BluetoothLink.open(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_modem._btAddress));
        _modem.serve(link.fromApp, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // Only 0x06, the ASCII ACK byte, is dropped, and only once loading is set; every
                // other byte reaches the app unchanged.
                if (!loading.get() || b != 0x06) link.toApp.write(b);
            }
        });
        ((ListView) load.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 30);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Only the version text is written, which is enough for the confirmation dialog; every
        // other byte stays zero.
        byte[] image = new byte[300];
        byte[] version = "HPT401 Real Time FirmWare Version 3.2.0".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(version, 0, image, 10, version.length);
        File file = _folder.newFile("hpt401.xmd");
        Files.write(file.toPath(), image);
        shadowOf(load).receiveResult(shadowOf(load).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getPath()));
        // Set after the file is chosen and before the confirm press, so only the block transfer
        // loses its acknowledgements.
        loading.set(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Firmware loading failed".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals("Firmware loading failed", ShadowToast.getTextOfLatestToast());
        // No boot shows the failure stops the screen before it restarts the modem.
        assertEquals(0, _modem._boots);
    }

    @Test
    public void setsTheRadioUpAsARepeater() throws Exception {
        FindRepeaterActivity find = Robolectric.buildActivity(FindRepeaterActivity.class, radioTool(1)).setup().get();
        // the screen reads the modem on a new thread for each action
        serveModemOnNextLink();
        ((ListView) find.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null, 30);

        RepeaterActivity repeater = Robolectric.buildActivity(RepeaterActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        EditText rx = repeater.findViewById(R.id.editRxFrequency);
        // The Rx field is filled from the modem in the background. The test waits for the value
        // 446000000 before editing, so the read cannot overwrite what it types.
        waitFor(() -> rx.getText().toString().equals("446000000"), 60);
        Spinner power = repeater.findViewById(R.id.spinnerOutputPower);
        // The power read back shows as 30 dBm; the entry at position 5 chosen next must reach the
        // modem as PWRB 20.
        assertEquals("30 dBm", power.getSelectedItem());
        power.setSelection(5);
        rx.setText("440125000");
        ((EditText) repeater.findViewById(R.id.editTxFrequency)).setText("440250000");
        ((EditText) repeater.findViewById(R.id.editCallSign)).setText("RPT1");
        repeater.findViewById(R.id.buttonApply).performClick();
        waitFor(() -> "Setup OK".equals(ShadowToast.getTextOfLatestToast()), 60);

        assertEquals("Setup OK", ShadowToast.getTextOfLatestToast());
        // The typed frequencies arrive in the modem as numbers. The link keys PROT, RTR, CSIGN and
        // PWRB hold text values.
        assertEquals(440125000L, _modem._freq);
        assertEquals(440250000L, _modem._txFreq);
        assertEquals("10", _modem._link.get("PROT"));
        assertEquals("1", _modem._link.get("RTR"));
        assertEquals("RPT1", _modem._link.get("CSIGN"));
        assertEquals("20", _modem._link.get("PWRB"));
    }

    @Test
    public void theRepeaterScreenWithoutAModemDoesNotStayBusy() throws Exception {
        // as when the screen comes back after the app was restarted: the modem found before is gone
        FindRepeaterActivity.setHPTModem(null);
        // setHPTModem(null) just before clears the modem the search screen hands on, so the
        // repeater screen starts with only the BluetoothDevice extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepeaterActivity.class)
                .putExtra("BluetoothDevice", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_modem._btAddress));
        RepeaterActivity repeater = Robolectric.buildActivity(RepeaterActivity.class, intent).setup().get();
        // With no modem, the screen must drop its progress dialog on its own instead of staying
        // busy.
        waitFor(() -> repeater._progressDialog == null, 10);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
