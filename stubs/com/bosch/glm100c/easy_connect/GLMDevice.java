// Stand-in for the Bosch GLM / MT protocol SDK (not served): a GLM rangefinder known by name and Bluetooth address.
package com.bosch.glm100c.easy_connect;

public class GLMDevice {
    private String _name;
    private String _macAddress;

    public void setName(String name) { _name = name; }

    public String getName() { return _name; }

    public void setMacAddress(String macAddress) { _macAddress = macAddress; }

    public String getMacAddress() { return _macAddress; }
}
