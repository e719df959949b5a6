/*
 * Callback reporting discovered devices: an IP address, and a name for an IP.
 */
package com.eldenia.javawsdiscovery;

public interface DeviceDiscoveryListener 
{
		void		deviceIPFound				(String ip);
		void		deviceNameFound				(String ip, String name);
}
