// Stand-in for a Leica DISTO-like Bluetooth LE laser distance meter (a device these machines lack): the GATT
// service BleRangefinder subscribes to, with its distance (VALUE1), distance unit (VALUE2), inclination
// (VALUE3), inclination unit (VALUE4), direction (VALUE5) and command (VALUE9) characteristics, each value
// one with its client configuration descriptor. It acts as the remote side of the GATT the app opens: the
// service is offered for discovery, and when its measure key is pressed it measures from its own position to
// the point it is aimed at (distance to 0.1 mm, inclination and direction in radians) and notifies each value
// as a little-endian float on the characteristics whose descriptor the app set to indicate or notify.
package com.eldenia.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

public class DistoStandIn {
    public static final UUID SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Where it stands and the point its laser is aimed at (east, north, up in metres). */
    public double[] _position = {0, 0, 0}, _aim = {0, 0, 0};
    public final BluetoothGattService _service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public BluetoothGatt _gatt;
    public BluetoothGattCallback _callback;

    public DistoStandIn() {
        for (int i : new int[] {1, 2, 3, 4, 5}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(value(i),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            _service.addCharacteristic(c);
        }
        _service.addCharacteristic(new BluetoothGattCharacteristic(value(9),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    static UUID value(int i) {
        return UUID.fromString(String.format("3ab1010%d-f831-4395-b29d-570977d5bf94", i));
    }

    /** Links it to the app's GATT and the callback the app gave it. */
    public void connect(BluetoothGatt gatt, BluetoothGattCallback callback) {
        _gatt = gatt;
        _callback = callback;
    }

    /** The measure key: returns the distance measured and notifies the values. */
    public float measure() {
        double de = _aim[0] - _position[0], dn = _aim[1] - _position[1], du = _aim[2] - _position[2];
        double horizontal = Math.hypot(de, dn);
        float distance = (float) (Math.round(Math.hypot(horizontal, du) * 10000) / 10000.0);
        notify(1, distance);
        notify(3, (float) Math.atan2(du, horizontal));
        notify(5, (float) Math.atan2(de, dn));
        return distance;
    }

    void notify(int i, float v) {
        BluetoothGattCharacteristic c = _service.getCharacteristic(value(i));
        byte[] config = c.getDescriptor(CLIENT_CONFIGURATION).getValue();
        if (_callback == null || config == null || !(Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                || Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)))
            return;
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array();
        // as the Bluetooth stack delivers a notification: the value is set, then the callback runs (its
        // default passes it on to the older two-argument form the app overrides)
        c.setValue(bytes);
        _callback.onCharacteristicChanged(_gatt, c, bytes);
    }
}
