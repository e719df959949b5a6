/*
 * Pairs a Bluetooth device with its display name, which callers may overwrite later.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceWithName {
    public BluetoothDeviceWithName(BluetoothDevice _device, String _name) {
        this.device = _device;
        this.name = _name;
    }

    public BluetoothDevice device;
    public String name;
}
