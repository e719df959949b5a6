package com.eldenia.smarttip;

import static com.eldenia.standin.ConnectedReceiver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.standin.JTipStandIn;
import com.eldenia.utils.FileFunctions;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * J36: the J-Tip search lists J-Tips (by name, or unnamed with the maker's address prefix) and not
 * receivers or phones; a tapped J-Tip is connected over Robolectric's Bluetooth socket and handed to
 * the J-Tip screen, which shows the signal of the J-Tip stand-in on that socket (stronger over its
 * buried object) and calibrates the first magnetometer from the samples taken while the tip is turned.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJTipActivityTest {
    /**
     * A new folder for each test; it becomes the app's data folder for the run.
     */
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * _javadFolder is static, so without this reset it would keep pointing at this test's deleted
     * temp folder in any later test in the same JVM.
     */
    @After
    public void tearDown() {
        FileFunctions._javadFolder = null;
    }

    /**
     * The name may be null, as for the third device. BluetoothClass is built through its
     * Parcelable CREATOR from a parcel holding one int, the UNCATEGORIZED major class.
     * setDataPosition(0) rewinds the parcel so that createFromParcel reads the int just written
     * instead of reading past it.
     */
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
    public void listsJTipsShowsTheConnectedOnesSignalAndCalibratesIt() throws Exception {
        FileFunctions._javadFolder = _folder.getRoot();
        // Granted before the activity is built, so none of these permissions is missing when the
        // screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // LinkedHashSet keeps the order given, so the bonded devices are iterated in this order.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device(adapter, "00:07:80:00:00:01", "TRIUMPH-LS J-TIP"),
                device(adapter, "00:07:80:00:00:02", "J-TIP 0042"),
                device(adapter, "00:18:D7:00:00:03", null),
                device(adapter, "00:07:80:00:00:04", "Redmi Note"))));

        FindJTipActivity activity = Robolectric.buildActivity(FindJTipActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // Of the four bonded devices, only two rows appear. Each row is the name, a newline, then
        // the address, so the unnamed device's row starts with the newline.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("J-TIP 0042\n00:07:80:00:00:02", list.getAdapter().getItem(0));
        assertEquals("\n00:18:D7:00:00:03", list.getAdapter().getItem(1));

        // Tapping row 0 starts the connection. waitFor then polls for up to 30 s until both _jtip
        // and its socket exist.
        list.performItemClick(null, 0, 0);
        waitFor(() -> activity._jtip != null && activity._jtip._socketBluetooth != null, 30);
        ShadowBluetoothSocket socket = Shadow.extract(activity._jtip._socketBluetooth);
        JTipStandIn jtip = new JTipStandIn();
        jtip.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // Up to 100 rounds of 50 ms, about 5 s. If no AlertDialog shows up, the cast or the click
        // below fails the test.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog connected = (AlertDialog) ShadowDialog.getLatestDialog();
        // The idle runs the work the click posted, so the started intent is recorded before it is
        // read.
        connected.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric only records the started activity, so the tip screen is built by hand from
        // the same intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JTipActivity.class.getName(), next.getComponent().getClassName());
        JTipActivity tip = Robolectric.buildActivity(JTipActivity.class, next).setup().get();
        assertEquals("J-TIP 0042", tip.getTitle().toString());
        assertEquals("00:07:80:00:00:02", JTipActivity._smartTip._address);

        // away from the buried object the earth's field is read; over it the signal is far stronger
        // (the screen opens with the tip's baseline; a reading replaces it)
        waitFor(() -> jtip._sentMag1.contains(shown(tip)), 30);
        assertTrue(jtip._sentMag1.contains(shown(tip)) && shown(tip) < 600);
        jtip._x = 0;
        // With _x set to 0, the wait runs until the shown value passes 1500. The assertion message
        // is that value as text.
        waitFor(() -> shown(tip) > 1500, 30);
        assertTrue(shown(tip) + "", shown(tip) > 1500 && jtip._sentMag1.contains(shown(tip)));

        // calibration away from it: the samples taken while the tip turns give the sensor's offsets
        jtip._x = 20;
        // With _x back at 20, the wait runs until the value drops under 600 before calibrating, so
        // the samples are taken away from the object.
        waitFor(() -> shown(tip) < 600, 30);
        // The buttons share a parent with the signal view. Child 1 is pressed once to start
        // calibration and once more to end it.
        ViewGroup buttons = (ViewGroup) tip._signal.getParent();
        buttons.getChildAt(1).performClick();
        // Each round sleeps 100 ms and advances the main looper by 100 ms, for up to 100 rounds,
        // until 25 samples are held.
        for (int i = 0; i < 100 && tip._calibration._values.size() < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        buttons.getChildAt(1).performClick();
        assertEquals("Calibrated", ShadowToast.getTextOfLatestToast());
        double[] bias = JTipActivity._smartTip._calibrationMag1._bias[0];
        for (int i = 0; i < 3; i++)
            assertEquals(jtip._bias1[i], bias[i], 2.0);
    }

    /**
     * Advancing the main looper's clock by 100 ms first runs both posted and delayed updates, so
     * _mag holds the latest reading.
     */
    static double shown(JTipActivity tip) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tip._signal._mag;
    }
}
