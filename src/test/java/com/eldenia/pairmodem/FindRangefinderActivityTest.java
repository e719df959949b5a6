package com.eldenia.pairmodem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * J35: the rangefinder search lists only Bosch / DISTO devices of the bonded ones; a device whose
 * GATT offers no rangefinder service is reported and not taken as connected. (No Leica/Bosch BLE
 * measurement runs here: it needs the device's GATT services and notifications.)
 */
@RunWith(RobolectricTestRunner.class)
public class FindRangefinderActivityTest {

    static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        return d;
    }

    @Test
    public void listsRangefindersAndReportsADeviceWithoutTheirService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice disto = device(adapter, "00:11:22:33:44:01", "DISTO D2 1234");
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:11:22:33:44:00", "Galaxy Buds"), disto,
                device(adapter, "00:11:22:33:44:02", "Bosch GLM50C"))));

        FindRangefinderActivity activity = Robolectric.buildActivity(FindRangefinderActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("DISTO D2 1234\n00:11:22:33:44:01", list.getAdapter().getItem(0));
        assertEquals("Bosch GLM50C\n00:11:22:33:44:02", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        BluetoothGatt gatt = shadowOf(disto).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(disto).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
