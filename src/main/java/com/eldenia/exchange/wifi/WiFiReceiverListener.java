/*
 * Callbacks through which WiFiDirectBroadcastReceiver2 passes Wi-Fi P2P state, peer lists,
 * connection info and device changes.
 */
package com.eldenia.exchange.wifi;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;

public interface WiFiReceiverListener {

    void setIsWifiP2pEnabled(boolean enabled);

    void updatePearList(final WifiP2pDeviceList peers);
    void updateDeviceList();

    void resetData();

    void onConnectionInfoAvailable(final WifiP2pInfo info);

    void updateThisDevice();
}
