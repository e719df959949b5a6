/*
 * Declares a single accessor through which a Bluetooth service instance is obtained.
 */
package com.bosch;

import com.bosch.glm100c.easy_connect.BluetoothService;

public interface BluetoothServiceProvider {
    BluetoothService getBluetoothService();
}
