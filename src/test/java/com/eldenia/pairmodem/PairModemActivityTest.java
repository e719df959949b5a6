package com.eldenia.pairmodem;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.javadmain.RadioHomeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * J33: pairing a Bluetooth UHF modem with the connected receiver, from the radio tools grid. The
 * modem stand-in answers on the Bluetooth socket Robolectric gives the app; the receiver stand-in over TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class PairModemActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    ReceiverStandIn _receiver = new ReceiverStandIn();
    RadioModemStandIn _modem = new RadioModemStandIn();

    @Before
    public void setUp() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        _receiver.set("/par/blt/addr", "00:07:80:51:22:33");
        _receiver.start(0);
        ConnectedReceiver.connect(_receiver);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice modem = adapter.getRemoteDevice(_modem._btAddress);
        shadowOf(modem).setName("HPT401BT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(modem));
    }

    @After
    public void tearDown() {
        ConnectedReceiver.disconnect(_receiver);
        FileFunctions._javadFolder = null;
    }

    @Test
    public void pairsTheModemAndTheReceiverWithEachOther() throws Exception {
        RadioHomeActivity home = Robolectric.buildActivity(RadioHomeActivity.class).setup().get();
        GridView grid = home.findViewById(com.eldenia.javadmain.R.id.gridview);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PairModemActivity.class.getName(), intent.getComponent().getClassName());

        PairModemActivity pair = Robolectric.buildActivity(PairModemActivity.class, intent).setup().get();
        ListView list = pair.findViewById(R.id.listView1);
        assertEquals("HPT401BT\n" + _modem._btAddress, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        waitFor(() -> pair._modem != null && pair._modem._socketBluetooth != null, 30);
        ShadowBluetoothSocket socket = Shadow.extract(pair._modem._socketBluetooth);
        _modem.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        TextView select = pair.findViewById(R.id.textViewSelect);
        waitFor(() -> pair._shouldReconnectReceiver, 30);
        assertTrue(select.getText() + " / " + ShadowToast.getTextOfLatestToast(), select.getText().toString().contains("BT addr = " + _modem._btAddress));
        // the modem keeps the receiver's address as its master's, the receiver the modem's
        assertEquals("000780512233", _modem._pairedAddress);
        assertEquals(1, _modem._master);
        assertEquals(1, _modem._boots);
        assertEquals("\"0007804A1122\"", _receiver.get("/par/dev/blt/b/chan/addr"));
    }

    @Test
    public void setsTheRadioUpAsARepeater() throws Exception {
        RadioHomeActivity home = Robolectric.buildActivity(RadioHomeActivity.class).setup().get();
        ((GridView) home.findViewById(com.eldenia.javadmain.R.id.gridview)).performItemClick(null, 1, 1);
        FindRepeaterActivity find = Robolectric.buildActivity(FindRepeaterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // the screen reads the modem on a new thread for each action
        BluetoothLink link = BluetoothLink.open(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_modem._btAddress));
        _modem.serve(link.fromApp, link.toApp);
        ((ListView) find.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null, 30);

        RepeaterActivity repeater = Robolectric.buildActivity(RepeaterActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        EditText rx = repeater.findViewById(R.id.editRxFrequency);
        waitFor(() -> rx.getText().toString().equals("446000000"), 60);
        rx.setText("440125000");
        ((EditText) repeater.findViewById(R.id.editTxFrequency)).setText("440250000");
        ((EditText) repeater.findViewById(R.id.editCallSign)).setText("RPT1");
        repeater.findViewById(R.id.buttonApply).performClick();
        waitFor(() -> "Setup OK".equals(ShadowToast.getTextOfLatestToast()), 60);

        assertEquals("Setup OK", ShadowToast.getTextOfLatestToast());
        assertEquals(440125000L, _modem._freq);
        assertEquals(440250000L, _modem._txFreq);
        assertEquals("10", _modem._link.get("PROT"));
        assertEquals("1", _modem._link.get("RTR"));
        assertEquals("RPT1", _modem._link.get("CSIGN"));
    }
}
