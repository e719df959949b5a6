package com.eldenia.exchange.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * A BroadcastReceiver that notifies of important Wi-Fi p2p events.
 */
public class WiFiDirectBroadcastReceiver2 extends BroadcastReceiver {

    public WifiP2pManager _manager;
    public WifiP2pManager.Channel _channel;

    public WiFiReceiverListener _listener;

    /**
     * The listener is required, because every handled action calls into it without a null check.
     */
    public WiFiDirectBroadcastReceiver2(WifiP2pManager manager, WifiP2pManager.Channel channel, WiFiReceiverListener listener) {
        super();
        _manager = manager;
        _channel = channel;

        _listener = listener;
    }

    /**
     * The lint permission check is suppressed; the app must already hold the permissions that
     * requestPeers and requestConnectionInfo need.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // 1. When Wi-Fi is turned on or off you will receive a WIFI_P2P_STATE_CHANGED_ACTION intent,
        // containing the state information.
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

            //When a WIFI_P2P_STATE_CHANGED_ACTION is received,
            // your activity should check the state to determine the result.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            // Any other state, including a missing extra read as -1, is handled as disabled and
            // clears the listener's data.
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // Wifi Direct is enabled
                _listener.setIsWifiP2pEnabled(true);
            } else {
                // Wi-Fi Direct is not enabled
                _listener.setIsWifiP2pEnabled(false);

                _listener.resetData();
            }
            Log.d("EXCHANGE", "P2P state changed - " + state);
        }

        // 2. When wifi direct is on, request for peers in the PEERS_CHANGED_ACTION Broadcast,
        // where you can obtain a list of the discovered peers by requesting the peer list,
        // using requestPeers(). The PeerListListener.onPeersAvailable() callback provides
        // you with a list of the discovered peers, as a WifiP2pDeviceList object.
        else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

            // request available peers from the wifi p2p manager. This is an
            // asynchronous call and the calling activity is notified with a
            // callback on PeerListListener.onPeersAvailable()
            if (_manager != null) {
                // The peer list arrives later through the callback and is passed to the listener
                // as is.
                _manager.requestPeers(_channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        _listener.updatePearList(peers);
                    }
                });
            }
            Log.d("EXCHANGE", "P2P peers changed");
        }

        // 3. When the connection state changes and the device is connected, the connection
        // information is retrieved with WifiP2pManager.requestConnectionInfo()
        // by registering a WifiP2pManager.ConnectionInfoListener listener.
        else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Without a manager the event is ignored entirely, so even a disconnect does not reset
            // data.
            if (_manager == null) {
                return;
            }

            // Relies on this broadcast always carrying EXTRA_NETWORK_INFO.
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            if (networkInfo.isConnected()) {

                // we are connected with the other device, request connection
                // info to find group owner IP

                _manager.requestConnectionInfo(_channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(final WifiP2pInfo info) {
                        // info holds the group owner address that WiFiClient connects to.
                        _listener.onConnectionInfoAvailable(info);
                    }
                });
            } else {
                // It's a disconnect
                _listener.resetData();
            }

        }
        else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // The device details carried by the intent are not forwarded.
            _listener.updateThisDevice();
        }
    }
}
