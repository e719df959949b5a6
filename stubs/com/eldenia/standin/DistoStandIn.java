// Stand-in for a Leica DISTO-like Bluetooth LE laser distance meter (a device these machines lack): the GATT
// service BleRangefinder subscribes to, with its distance (VALUE1), distance unit (VALUE2), inclination (VALUE3),
// inclination unit (VALUE4), direction (VALUE5) and command (VALUE9) characteristics, each value one with its client
// configuration descriptor. When its measure key is pressed it measures from its own position to the point it is
// aimed at (distance to 0.1 mm, inclination and direction in radians) and notifies each value as a little-endian
// float on the characteristics the app enabled.
package com.eldenia.standin;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class DistoStandIn extends BleLaserMeterStandIn {
    public DistoStandIn() {
        super(value(0));
        for (int i : new int[] {1, 2, 3, 4, 5})
            add(value(i), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ);
        add(value(9), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    static UUID value(int i) {
        return UUID.fromString(String.format("3ab1010%d-f831-4395-b29d-570977d5bf94", i));
    }

    /** The measure key: returns the distance measured and notifies the values. */
    public float measure() {
        double de = _aim[0] - _position[0], dn = _aim[1] - _position[1], du = _aim[2] - _position[2];
        float distance = (float) distance();
        send(1, distance);
        send(3, (float) Math.atan2(du, Math.hypot(de, dn)));
        send(5, (float) Math.atan2(de, dn));
        return distance;
    }

    void send(int i, float v) {
        notify(_service.getCharacteristic(value(i)), ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array());
    }
}
