/*
 * A Wi-Fi Direct screen for finding peers, connecting to a tapped one and showing the group that
 * forms. The broadcast receiver gets this activity as its WiFiReceiverListener, and the callbacks
 * here keep _isWifiP2pEnabled, _peers and the status lines current while the activity is resumed.
 * Discovery from the menu is refused until Wi-Fi Direct is reported enabled, and a tapped list row
 * maps by index to _peers for connect.
 */
package com.eldenia.exchange.wifidirect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.exchange.R;
import com.eldenia.exchange.wifi.WiFiDirectBroadcastReceiver2;
import com.eldenia.exchange.wifi.WiFiReceiverListener;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

/**
 * Wi-Fi Direct screen: shows this device's state and the peers found, connects to a tapped peer
 * and shows the group formed; the menu enables Wi-Fi Direct (system settings) and discovers peers.
 */
public class WiFiDirectActivity extends JavadActivity implements WiFiReceiverListener {

    public WifiP2pManager _manager;
    public WifiP2pManager.Channel _channel;
    public WiFiDirectBroadcastReceiver2 _receiver;
    /**
     * False until setIsWifiP2pEnabled reports otherwise; it gates discovery in the menu.
     */
    public boolean _isWifiP2pEnabled;
    public ArrayList<WifiP2pDevice> _peers = new ArrayList<WifiP2pDevice>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_wifi_direct);
        _manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        // Without Wi-Fi Direct support, _manager and _channel stay null.
        if (_manager != null)
            _channel = _manager.initialize(this, getMainLooper(), null);
        _receiver = new WiFiDirectBroadcastReceiver2(_manager, _channel, this);

        ((TextView) findViewById(R.id.my_name)).setText(Build.MANUFACTURER + " " + Build.MODEL);
        ((ListView) findViewById(R.id.listDevices)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are built from _peers in order, so the position indexes it directly.
                if (position >= 0 && position < _peers.size())
                    connect(_peers.get(position));
            }
        });
        findViewById(R.id.btn_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes any group, then clears the peer list and status, even when there is no
                // manager.
                if (_manager != null)
                    _manager.removeGroup(_channel, null);
                resetData();
            }
        });
        // Shows the disabled state until the first state callback arrives.
        setIsWifiP2pEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The broadcasts reach _receiver only between this registration and the unregistration in
        // onPause.
        registerReceiver(_receiver, filter);
    }

    @Override
    public void onPause() {
        unregisterReceiver(_receiver);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.wifi_direct);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.atn_direct_enable) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }
        if (item.getItemId() == R.id.atn_direct_discover) {
            // Discovery needs both a manager and the enabled state; otherwise a hint to use system
            // settings is shown.
            if (!_isWifiP2pEnabled || _manager == null) {
                showToastShort(__("Enable P2P from system settings"));
                return true;
            }
            status(__("Finding peers"));
            _manager.discoverPeers(_channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    // Listener callbacks arrive on the main looper given to initialize, so status
                    // can touch its view here.
                    status(__("Discovery Initiated"));
                }

                @Override
                public void onFailure(int reason) {
                    status(String.format(__("Discovery failed: %d"), reason));
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("MissingPermission")
    public void connect(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // Push-button setup with no group owner preference; the role that results shows later in
        // onConnectionInfoAvailable.
        status(String.format(__("Connecting to %s"), device.deviceName));
        _manager.connect(_channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                status(String.format(__("Connect failed: %d"), reason));
            }
        });
    }

    /**
     * Touches a view, so it must be called on the UI thread.
     */
    public void status(String text) {
        ((TextView) findViewById(R.id.status_text)).setText(text);
    }

    @Override
    public void setIsWifiP2pEnabled(boolean enabled) {
        _isWifiP2pEnabled = enabled;
        ((TextView) findViewById(R.id.my_status)).setText(enabled ? __("Wi-Fi Direct is enabled") : __("Wi-Fi Direct is disabled"));
    }

    @Override
    public void updatePearList(WifiP2pDeviceList peers) {
        _peers.clear();
        _peers.addAll(peers.getDeviceList());
        updateDeviceList();
    }

    @Override
    public void updateDeviceList() {
        ArrayList<String> names = new ArrayList<String>();
        for (WifiP2pDevice device : _peers)
            names.add(device.deviceName + " (" + device.deviceAddress + ")");
        setListViewAdapter((ListView) findViewById(R.id.listDevices), names);
    }

    @Override
    public void resetData() {
        // Clears peers, list rows and status, as after a disconnect.
        _peers.clear();
        updateDeviceList();
        status("");
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Only a formed group is shown, giving this device's role and the owner's address;
        // otherwise the last status stays.
        if (info.groupFormed)
            status((info.isGroupOwner ? __("Group owner") : __("Group client")) + ", "
                    + __("group owner IP") + " " + info.groupOwnerAddress.getHostAddress());
    }

    @Override
    public void updateThisDevice() {
    }
}
