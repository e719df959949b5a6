/*
 * Predicate that accepts or rejects a Bluetooth device given together with a name.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothDeviceFilter {
	public boolean isOkDevice(BluetoothDevice device, String name);
}
