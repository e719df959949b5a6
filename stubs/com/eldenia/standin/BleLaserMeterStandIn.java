// Stand-in base for the Bluetooth LE laser distance meters (devices these machines lack): the remote side of the
// GATT the app opens. It holds where the meter stands and the point its laser is aimed at (east, north, up in
// metres), offers its service for discovery, and notifies a value on a characteristic the way the Bluetooth stack
// delivers it, when the app set that characteristic's client configuration descriptor to indicate or notify.
package com.eldenia.standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

public abstract class BleLaserMeterStandIn {
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public double[] _position = {0, 0, 0}, _aim = {0, 0, 0};
    public final BluetoothGattService _service;
    public BluetoothGatt _gatt;
    public BluetoothGattCallback _callback;

    protected BleLaserMeterStandIn(UUID service) {
        _service = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** A characteristic of its service, with a client configuration descriptor when it can indicate. */
    protected BluetoothGattCharacteristic add(UUID uuid, int properties, int permissions) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        _service.addCharacteristic(c);
        return c;
    }

    /** Links it to the app's GATT and the callback the app gave it. */
    public void connect(BluetoothGatt gatt, BluetoothGattCallback callback) {
        _gatt = gatt;
        _callback = callback;
    }

    /** The slope distance from where it stands to the point aimed at, to 0.1 mm. */
    protected double distance() {
        double de = _aim[0] - _position[0], dn = _aim[1] - _position[1], du = _aim[2] - _position[2];
        return Math.round(Math.sqrt(de * de + dn * dn + du * du) * 10000) / 10000.0;
    }

    protected void notify(BluetoothGattCharacteristic c, byte[] bytes) {
        byte[] config = c.getDescriptor(CLIENT_CONFIGURATION).getValue();
        if (_callback == null || config == null || !(Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                || Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)))
            return;
        // as the Bluetooth stack delivers a notification: the value is set, then the callback runs (its
        // default passes it on to the older two-argument form the app overrides)
        c.setValue(bytes);
        _callback.onCharacteristicChanged(_gatt, c, bytes);
    }
}
