/*
 * Decides whether a found Bluetooth device, given its name, may be listed.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceFilter {
    public boolean isOkDevice (BluetoothDevice dev, String Name);
}
