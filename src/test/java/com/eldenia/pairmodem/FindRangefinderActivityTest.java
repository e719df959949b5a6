/*
 * Checks the Bluetooth rangefinder search and how measurements from a connected laser meter reach
 * other screens, using Robolectric's shadow adapter and GATT. Bonded devices are set on the
 * default adapter and a list item is tapped so the app opens a GATT. The test then adds services
 * to that GATT and simulates the connection. connect does this for a BleLaserMeterStandIn, handing
 * it the app's GATT callback so that its measure() results reach the app; the main looper is then
 * idled so they get to the UI. pick feeds points into the distance-distance intersection screen as
 * if its point picker had returned them.
 */
package com.eldenia.pairmodem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cogo.CoGoIntersectionDDActivity;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.standin.BleLaserMeterStandIn;
import com.eldenia.standin.DistoStandIn;
import com.eldenia.standin.GlmStandIn;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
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
 * GATT offers no rangefinder service is reported and not taken as connected. A DISTO stand-in on the
 * GATT the app opens is connected, and the distances it measures reach the focused distance fields of the
 * distance-distance intersection screen, which then gives the point it was aimed at; a Bosch GLM stand-in's
 * measurement frames reach the rangefinder screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FindRangefinderActivityTest {
    /**
     * The job named Site that pick's data source refers to, in the same UTM33 system as the picked
     * coordinates.
     */
    @Rule public TestJob _job = TestJob.inUtm33("Site");

    /**
     * The name is set on the shadow device because it is what the list shows and, as the first
     * test checks, what decides whether a device is listed at all.
     */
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
        // LinkedHashSet keeps the given order. The list therefore follows the bonded order with
        // the non-rangefinder skipped: DISTO at 0, Bosch at 1.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:11:22:33:44:00", "Galaxy Buds"), disto,
                device(adapter, "00:11:22:33:44:02", "Bosch GLM50C"))));

        FindRangefinderActivity activity = Robolectric.buildActivity(FindRangefinderActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // Of three bonded devices only the two rangefinder names are listed, each item being the
        // name, a newline and the address.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("DISTO D2 1234\n00:11:22:33:44:01", list.getAdapter().getItem(0));
        assertEquals("Bosch GLM50C\n00:11:22:33:44:02", list.getAdapter().getItem(1));

        // Tapping item 0 makes the app open a GATT to the DISTO, the first and only GATT the
        // shadow device then holds.
        list.performItemClick(null, 0, 0);
        BluetoothGatt gatt = shadowOf(disto).getBluetoothGatts().get(0);
        // The only service offered is not a rangefinder service. After the connection the app is
        // therefore expected to show Disconnected and close its dialog rather than treat the meter
        // as connected.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(disto).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void distoDistancesFromTwoPointsGiveThePointItWasAimedAt() throws Exception {
        DistoStandIn disto = new DistoStandIn();
        connect("DISTO D2 1234", disto);

        CoGoIntersectionDDActivity cogo = Robolectric.buildActivity(CoGoIntersectionDDActivity.class).setup().get();
        // P1 is A and P2 is B, 10 m east of A on the same northing, so the line from A to B runs
        // due east.
        pick(cogo, 1, "A", 5761000, 500000);
        pick(cogo, 2, "B", 5761000, 500010);
        // The aim is given as east, north, height. From A the horizontal offset is (3.6, 4.8), a
        // distance of 6.0; from B it is (-6.4, 4.8), a distance of 8.0. Both meter positions share
        // the aim's height 101.2, so the slope distances equal these.
        disto._aim = new double[] {500003.6, 5761004.8, 101.2};
        EditText d1 = cogo.findViewById(com.eldenia.cogo.R.id.editD), d2 = cogo.findViewById(com.eldenia.cogo.R.id.editD2);
        disto._position = new double[] {500000, 5761000, 101.2};
        // The measurement goes into whichever field has focus, so each field is focused just
        // before its measure and the looper is idled afterwards to deliver the value.
        d1.requestFocus();
        assertEquals(6.0f, disto.measure(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        disto._position = new double[] {500010, 5761000, 101.2};
        d2.requestFocus();
        assertEquals(8.0f, disto.measure(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d1.getText() + " / " + d2.getText(), d1.getText().toString().startsWith("6.000") && d2.getText().toString().startsWith("8.000"));

        ((RadioButton) cogo.findViewById(com.eldenia.cogo.R.id.radioLeft)).performClick();
        // Circles of 6 and 8 about A and B meet at east 500003.6 and north 5761004.8 or 5760995.2.
        // The left option is expected to give the northern one, which lies left of A looking
        // towards B.
        String result = ((TextView) cogo.findViewById(com.eldenia.cogo.R.id.textPRes)).getText().toString();
        assertTrue(result, result.contains("5761004.800") && result.contains("500003.600"));
    }

    @Test
    public void boschGlmMeasurementReachesTheRangefinderScreen() {
        GlmStandIn glm = new GlmStandIn();
        connect("Bosch GLM120C", glm);

        // Offsets of 3 and 4 give the 5.0 the assertion expects, which arrives on the rangefinder
        // screen as a toast.
        glm._aim = new double[] {3, 4, 0};
        assertEquals(5.0f, glm.measure(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Distance is Distance=5.0", ShadowToast.getTextOfLatestToast());
    }

    /** The meter of that name bonded, tapped in the rangefinder list and its stand-in on the GATT the app opens. */
    static void connect(String name, BleLaserMeterStandIn meter) {
        // Connect, scan and location permissions are granted up front so the app's permission
        // checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = device(adapter, "00:11:22:33:44:01", name);
        // With a single bonded device, it is item 0 of the list tapped below.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device)));

        FindRangefinderActivity find = Robolectric.buildActivity(FindRangefinderActivity.class).setup().get();
        ((ListView) find.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The meter's service is added and the meter hooked to the app's callback before the
        // connection change, so both are in place when the app looks for services after
        // connecting.
        shadowOf(gatt).addDiscoverableService(meter._service);
        meter.connect(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        // A showing AlertDialog marks the meter as taken for connected, unlike the first test,
        // where the dialog ends closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A point handed back by the point picker of the screen's P1 (request 1) or P2 (request 2). */
    static void pick(CoGoIntersectionDDActivity a, int request, String name, double n, double e) {
        // The point carries the given name, a coordinate in the UTM33 system at height 100, and a
        // design data source of job Site.
        SelectedPoint sp = new SelectedPoint();
        sp.name = name;
        sp.cooordinate = new Coordinate(new CSGUID("UTM33"), n, e, 100);
        sp.dataSource = new SelectPointDataSource("Site", SelectPointDataSource.DataSourceType.DESIGN);
        // The intent passed below is empty, so the screen must take the chosen point from this
        // static, which is set first.
        SelectPoint2Activity._selected_point = sp;
        a.onActivityResult(request, android.app.Activity.RESULT_OK, new Intent());
    }
}
