package com.eldenia.ts_bluetooth_exchange_lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.filedialogs.FileDialog2;

import org.junit.After;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * J37: generic export of a file to a total station over Bluetooth: the file picked is sent line by
 * line on the socket of the total station chosen from the list (receivers are not listed). The
 * Leica GSI dialogue needs a station answering; none here.
 */
@RunWith(RobolectricTestRunner.class)
public class TSBluetoothExchangeActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void tearDown() {
        FileFunctions._javadFolder = null;
    }

    static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void genericExportSendsTheFileToTheStationPicked() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        File points = _folder.newFile("points.txt");
        Files.write(points.toPath(), "1,100.000,200.000,10.000,CP\n2,110.500,205.250,10.100,CP\n".getBytes(StandardCharsets.US_ASCII));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:07:80:00:00:01", "TRIUMPH-2 00123"),
                device(adapter, "00:11:22:33:44:55", "TS15 1234567"),
                device(adapter, "00:07:80:00:00:02", "JAVAD GNSS Victor"))));

        TSBluetoothExchangeActivity main = Robolectric.buildActivity(TSBluetoothExchangeActivity.class).setup().get();
        main.findViewById(R.id.buttonGenericExport).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(FileDialog2.class.getName(), chooser.getComponent().getClassName());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", points.getPath()));
        Intent transfer = shadowOf(main).getNextStartedActivity();

        FindTSActivity find = Robolectric.buildActivity(FindTSActivity.class, transfer).setup().get();
        ListView list = find.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TS15 1234567\n00:11:22:33:44:55", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && (find._ts == null || find._ts._socketBluetooth == null); i++)
            Thread.sleep(50);
        ShadowBluetoothSocket socket = Shadow.extract(find._ts._socketBluetooth);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Thread station = new Thread(() -> {
            InputStream in = socket.getOutputStreamSink();
            try {
                for (int b; (b = in.read()) >= 0; ) sent.write(b);
            } catch (IOException ended) {
            }
        });
        station.start();

        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Export to Total Station is over", ShadowToast.getTextOfLatestToast());
        station.join(5000);
        assertEquals("1,100.000,200.000,10.000,CP\r\n2,110.500,205.250,10.100,CP\r\n", sent.toString("US-ASCII"));
    }
}
