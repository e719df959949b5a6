package com.eldenia.smarttip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * J36: the J-Tip search lists J-Tips (by name, or unnamed with the maker's address prefix) and not
 * receivers or phones; a tapped J-Tip is connected over Robolectric's Bluetooth socket and handed to
 * the J-Tip screen. (No J-Tip signal is read: there is no J-Tip stand-in behind the socket.)
 */
@RunWith(RobolectricTestRunner.class)
public class FindJTipActivityTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void tearDown() {
        FileFunctions._javadFolder = null;
    }

    static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        Parcel p = Parcel.obtain();
        p.writeInt(BluetoothClass.Device.Major.UNCATEGORIZED);
        p.setDataPosition(0);
        shadowOf(d).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        return d;
    }

    @Test
    public void listsJTipsAndHandsTheConnectedOneToTheJTipScreen() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:07:80:00:00:01", "TRIUMPH-LS J-TIP"),
                device(adapter, "00:07:80:00:00:02", "J-TIP 0042"),
                device(adapter, "00:18:D7:00:00:03", null),
                device(adapter, "00:07:80:00:00:04", "Redmi Note"))));

        FindJTipActivity activity = Robolectric.buildActivity(FindJTipActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("J-TIP 0042\n00:07:80:00:00:02", list.getAdapter().getItem(0));
        assertEquals("\n00:18:D7:00:00:03", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog connected = (AlertDialog) ShadowDialog.getLatestDialog();
        connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JTipActivity.class.getName(), next.getComponent().getClassName());
        JTipActivity tip = Robolectric.buildActivity(JTipActivity.class, next).setup().get();
        assertEquals("J-TIP 0042", tip.getTitle().toString());
        assertEquals("00:07:80:00:00:02", JTipActivity._smartTip._address);
    }
}
