/*
 * Holds descriptive strings about the controller device as public fields; each stays null until
 * set, since the empty constructor assigns nothing.
 */
package com.eldenia.storage;

public class ControllerInfo {
	public String controllerManufacturer;
	public String controllerModel;
	public String controllerVersion;
	public String controllerVersionInt;
	public String controllerSN;
	public String controllerBrand;
	public String controllerDevice;
	public String controllerDeviceId;
	public String controllerProduct;
	public String controllerDeviceSn;
	public String controllerDeviceReadableId;

	public ControllerInfo() {
	}
}
