/*
 * Callback through which device discovery reports each peer's address and announced name.
 */
package com.eldenia.exchange.network;

import java.net.InetAddress;

public interface FindDeviceInterface {

    void deviceIPAndNameFound(InetAddress iNetAddress, String deviceName);
}
