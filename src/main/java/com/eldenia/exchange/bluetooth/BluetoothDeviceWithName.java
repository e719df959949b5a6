/*
 * Plain holder pairing a Bluetooth device with a name, both public fields set by the constructor.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceWithName {
	public BluetoothDevice device;
	public String name;
	
	public BluetoothDeviceWithName(BluetoothDevice device, String name) {
		this.device = device;
		this.name = name;
	}

}
