// Stand-in for the Bosch GLM / MT protocol SDK (not served): this device has no Bluetooth.
package com.bosch.glm100c.easy_connect.exc;

public class BluetoothNotSupportedException extends Exception {
    public BluetoothNotSupportedException() { super("Bluetooth is not supported"); }
}
