// Stand-in for the Bosch GLM / MT protocol SDK (not served): talks to a connected GLM through the BluetoothService.
package com.bosch.glm100c.easy_connect;

public class GLMDeviceController {
    private BluetoothService _service;

    public GLMDeviceController(BluetoothService service) { _service = service; }

    public void init(BluetoothService service) { _service = service; }

    public void destroy() { _service = null; }
}
