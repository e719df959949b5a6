package com.eldenia.exchange.network;

import java.net.InetAddress;

/**
 * every devise that detect in Network should be added as NetworkDevice to our DeviceList.
 *
 * <p>
 * The objects contain all related information (IPAddress, device name ...)
 * of detected devices.
 * </p>
 */
public class NetworkDevice {

    /**
     * Address of the detected device, kept together with the name it announced.
     */
    public InetAddress address;

    /**
     *  name of device that content in the obj.
     */
    public String name;
}
