// Stand-in for a Bosch GLM-like Bluetooth LE laser distance meter (a device these machines lack): the GATT service
// and characteristic BleRangefinder uses for it (the "120" service: one characteristic the app writes its command to
// and takes indications from). Once the app has written the command that switches it to sending its measurements
// (C0 55 02 01 00 1A, as BleRangefinder and BoschGLMCWorkingThread send it), each press of its measure key
// indicates a 20-byte frame: mode C0, command 55, payload length, the measurement's number (uint32) and the
// distance from its position to the point aimed at (float, metres) at byte 7, both little-endian, the rest zero.
package com.eldenia.standin;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

public class GlmStandIn extends BleLaserMeterStandIn {
    public static final byte[] SEND_MEASUREMENTS = {(byte) 0xC0, 0x55, 0x02, 0x01, 0x00, 0x1A};
    final BluetoothGattCharacteristic _frames;
    public boolean _sending;
    public int _count;

    public GlmStandIn() {
        super(UUID.fromString("02A6C0D0-0451-4000-B000-FB3210111989"));
        _frames = add(UUID.fromString("02A6C0D1-0451-4000-B000-FB3210111989"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
    }

    /** The measure key: the distance measured, indicated when the app asked for measurements. */
    public float measure() {
        // the command the app wrote last is what the characteristic holds until the next indication
        if (Arrays.equals(_frames.getValue(), SEND_MEASUREMENTS)) _sending = true;
        float distance = (float) distance();
        if (_sending)
            notify(_frames, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) 0xC0).put((byte) 0x55).put((byte) 16).putInt(++_count).putFloat(distance).array());
        return distance;
    }
}
