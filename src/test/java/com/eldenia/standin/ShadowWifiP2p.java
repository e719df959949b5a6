package com.eldenia.standin;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wi-Fi Direct of the host. Robolectric's WifiP2pManager has no peer discovery (its channel makes the
 * framework's discoverPeers throw); this adds it: discoverPeers finds the devices put in range, requestPeers
 * lists them, and connecting to one forms a group that the peer owns at its address (a connection broadcast,
 * then requestConnectionInfo gives it). Installed for every run through robolectric.properties.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2p extends ShadowWifiP2pManager {
    static final ArrayList<WifiP2pDevice> _inRange = new ArrayList<>();
    static final HashMap<String, InetAddress> _addresses = new HashMap<>();
    static final ArrayList<WifiP2pDevice> _found = new ArrayList<>();

    /** A device in range with its Wi-Fi Direct address, reachable at the given IP once connected. */
    public static void inRange(String name, String address, InetAddress ip) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = address;
        _inRange.add(d);
        _addresses.put(address, ip);
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        _inRange.clear();
        _addresses.clear();
        _found.clear();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Sent once the main looper runs on, as the radio reports after the call has returned. */
    static void broadcast(Intent intent) {
        post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        _found.clear();
        _found.addAll(_inRange);
        if (listener != null) post(listener::onSuccess);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList peers = new WifiP2pDeviceList(new ArrayList<>(_found));
        post(() -> listener.onPeersAvailable(peers));
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        InetAddress owner = _addresses.get(config.deviceAddress);
        if (owner == null) {
            if (listener != null) post(() -> listener.onFailure(WifiP2pManager.ERROR));
            return;
        }
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = owner;
        setConnectionInfo(channel, info);
        if (listener != null) post(listener::onSuccess);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
    }
}
