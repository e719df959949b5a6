/*
 * Moves a file between devices over Wi-Fi Direct, with the sending device as group client and the
 * receiving one as group owner. A sender discovers and lists peers and connects to the tapped one;
 * when connection info reports a formed group with this device as client, a WiFiClient is started
 * on the file. A receiver empties the file and starts a WiFiServer, whose callbacks append
 * arriving chunks to the file and, on finish, return its path. Progress goes to a dialog through
 * info, and cancelling the dialog calls closeActivity, which stops the client and server and
 * removes the group.
 */
package com.eldenia.exchange.gui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.wifi.WiFiClient;
import com.eldenia.exchange.wifi.WiFiDirectBroadcastReceiver2;
import com.eldenia.exchange.wifi.WiFiReceiverListener;
import com.eldenia.exchange.wifi.WiFiServer;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Exchange channel over Wi-Fi Direct. The sender lists the peers and connects to the chosen one
 * as a client (the receiver becomes the group owner); WiFiClient then sends the archive to the
 * group owner, where WiFiServer writes it into the archive file. The extras are those of the other
 * channels: Direction, File and ObjectType; receiving returns File and ObjectType.
 */
public class ExchangeWiFiActivity extends JavadActivity implements ReceiveDataListener, SendDataListener, WiFiReceiverListener {

    public enum SendOrReceive {
        Send,
        Receive
    }

    /**
     * Set by viewControlsFor; onConnectionInfoAvailable starts a client only when it is Send.
     */
    public SendOrReceive _sr;
    public String _objectType;
    public File _zipArchieve;
    public WifiP2pManager _manager;
    public WifiP2pManager.Channel _channel;
    public WiFiDirectBroadcastReceiver2 _receiver;
    public boolean _isWifiP2pEnabled;
    public ArrayList<WifiP2pDevice> _peers = new ArrayList<WifiP2pDevice>();
    public WiFiServer _server;
    public WiFiClient _client;
    public ProgressDialog _progressDialog;
    /**
     * Bytes appended and bytes reported sent; each count is shown at most once a second, timed by
     * the matching field below.
     */
    public int _readed;
    public int _sent;
    public long _lastReadedTime;
    public long _lastSentTime;
    /**
     * Set by a failed append or by closeActivity; decides whether receiveFinished returns the
     * File.
     */
    public boolean _receiveFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_wifi);

        Intent intent = getIntent();
        if (intent.hasExtra("File"))
            _zipArchieve = new File(intent.getStringExtra("File"));
        if (intent.hasExtra("ObjectType"))
            _objectType = intent.getStringExtra("ObjectType");

        // Without Wi-Fi Direct support, _manager and _channel stay null; the receiver is still
        // built, and discoverPeers reports the missing support.
        _manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (_manager != null)
            _channel = _manager.initialize(this, getMainLooper(), null);
        _receiver = new WiFiDirectBroadcastReceiver2(_manager, _channel, this);

        String direction = intent.getStringExtra("Direction");
        if ("Send".equals(direction)) {
            viewControlsFor(SendOrReceive.Send);
            // Without a File extra, a size of 0 is shown.
            long length = _zipArchieve != null ? _zipArchieve.length() : 0;
            ((TextView) findViewById(R.id.textInfo)).setText(String.format(__("Ready to send %s"), FileTimeAndSizeConversion.formatSizeString(length)));
            discoverPeers();
        } else if ("Receive".equals(direction)) {
            viewControlsFor(SendOrReceive.Receive);
            startReceive();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The four Wi-Fi Direct broadcasts reach _receiver only between this registration and the
        // unregistration in onPause, which must stay paired.
        registerReceiver(_receiver, filter);
    }

    @Override
    public void onPause() {
        unregisterReceiver(_receiver);
        super.onPause();
    }

    public void viewControlsFor(SendOrReceive sr) {
        _sr = sr;
        // Only the sender sees the peer list, though the click handler is set in both directions.
        findViewById(R.id.textSelectDevice).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        findViewById(R.id.listDevices).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.listDevices)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes _peers directly, because updateDeviceList builds the rows
                // from _peers in order.
                if (position >= 0 && position < _peers.size())
                    connect(_peers.get(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_network);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            discoverPeers();
            return true;
        }
        if (item.getItemId() == R.id.action_enable_wifidirect) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("MissingPermission")
    public void discoverPeers() {
        if (_manager == null) {
            showToastLong(__("Wi-Fi Direct is not supported"));
            return;
        }
        // Success is silent; only a failure code is shown.
        _manager.discoverPeers(_channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                showToastShort(String.format(__("Discovery failed: %d"), reason));
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void connect(WifiP2pDevice device) {
        // Push-button setup with groupOwnerIntent 0, the lowest value in its 0 to 15 range.
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // the receiving side runs the server, so it should own the group
        config.groupOwnerIntent = 0;
        info(__("Connecting"));
        _manager.connect(_channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                showToastShort(String.format(__("Connect failed: %d"), reason));
            }
        });
    }

    public void startReceive() {
        ((TextView) findViewById(R.id.textInfo)).setText(__("Waiting for other device connection"));
        try {
            // Truncates the archive to empty, because dataArrived only appends; a failure is just
            // logged.
            new FileOutputStream(_zipArchieve, false).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Peer discovery also runs on the receiving side before the server starts.
        discoverPeers();
        _server = new WiFiServer(this);
        _server.start();
    }

    @Override
    public void setIsWifiP2pEnabled(boolean enabled) {
        _isWifiP2pEnabled = enabled;
    }

    @Override
    public void updatePearList(WifiP2pDeviceList peers) {
        // Replaces the whole list, so its order matches the rows built next.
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
        _peers.clear();
        updateDeviceList();
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // the sender starts once the group is formed; the group owner is the receiver's server
        if (_sr == SendOrReceive.Send && info.groupFormed && !info.isGroupOwner && _client == null) {
            // The _client check keeps a repeated connection report from starting a second
            // transfer; closeActivity sets it back to null.
            sendStarted();
            _client = new WiFiClient(info, _zipArchieve, this);
            _client.start();
        }
    }

    @Override
    public void updateThisDevice() {
    }

    @Override
    public void receiveStarted() {
        // Resets the counters for a new transfer; a time of 0 makes the first chunk report at
        // once.
        _readed = 0;
        _lastReadedTime = 0;
        _receiveFailed = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog();
            }
        });
    }

    @Override
    public void dataArrived(byte[] data) {
        if (data == null || data.length == 0)
            return;
        try {
            // Each chunk opens the file in append mode and closes it again, so the file grows in
            // arrival order.
            FileOutputStream stream = new FileOutputStream(_zipArchieve, true);
            try {
                stream.write(data);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write marks the receive as failed, but the count still grows and later
            // chunks are still written.
            _receiveFailed = true;
        }
        _readed += data.length;
        // Limits progress messages to one per second.
        if (System.currentTimeMillis() - _lastReadedTime > 1000) {
            info(String.format(__("Loaded %s"), FileTimeAndSizeConversion.formatSizeString(_readed)));
            _lastReadedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                Intent intent = new Intent();
                // the caller unpacks any File it gets back, whatever the result code
                if (_zipArchieve != null && !_receiveFailed)
                    intent.putExtra("File", _zipArchieve.getPath());
                intent.putExtra("ObjectType", _objectType);
                // A failed or cancelled receive returns RESULT_CANCELED without File; ObjectType
                // is returned either way.
                setResult(_receiveFailed ? RESULT_CANCELED : RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Shows the dialog, which stays until sendFinished or the user cancels.
     */
    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        showProgressDialog();
    }

    @Override
    public void dataSent(int sent) {
        _sent += sent;
        if (System.currentTimeMillis() - _lastSentTime > 1000) {
            info(String.format(__("Sent %s"), FileTimeAndSizeConversion.formatSizeString(_sent)));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressDialog();
                // The sender's result carries no extras.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void info(final String info) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is up, messages replace its text; otherwise they go to the info
                // view.
                if (_progressDialog != null)
                    _progressDialog.setMessage(info);
                else
                    ((TextView) findViewById(R.id.textInfo)).setText(info);
            }
        });
    }

    @Override
    public void closeActivity() {
        // a receive cut short hands back no archive
        _receiveFailed = true;
        // Client and server are cancelled and cleared, then the group is removed, with no listener
        // for the result.
        if (_client != null) {
            _client.cancel();
            _client = null;
        }
        if (_server != null) {
            _server.cancel();
            _server = null;
        }
        if (_manager != null)
            _manager.removeGroup(_channel, null);
    }

    public void showProgressDialog() {
        // Only one dialog exists at a time; being non-cancelable, it closes only through its
        // cancel button or closeProgressDialog.
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field first makes a later closeProgressDialog do nothing and
                    // sends info back to the text view.
                    _progressDialog = null;
                    dialog.dismiss();
                    closeActivity();
                }
            });
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        // Once the activity is destroyed, the dismiss is skipped and the field stays set.
        if (_progressDialog != null && !isDestroyed()) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
}
