/*
 * Runs one Bluetooth file transfer, sending or receiving according to the "Direction" intent
 * extra. On the receive side, startReceive empties the archive file and starts a
 * BluetoothServerController. The server then calls receiveStarted, dataArrived once per chunk and
 * receiveFinished, which hands the archive back as the activity result. On the send side,
 * searchDevices lists filtered nearby devices, and a tap starts a BluetoothClient that reports
 * through dataSent and sendFinished. Both paths share one progress dialog and its byte counters,
 * and the dialog updates are posted with runOnUiThread, so the listener callbacks can arrive off
 * the UI thread.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.bluetooth.BluetoothClient;
import com.eldenia.exchange.bluetooth.BluetoothDeviceFilter;
import com.eldenia.exchange.bluetooth.BluetoothDeviceWithName;
import com.eldenia.exchange.bluetooth.BluetoothEnumerator;
import com.eldenia.exchange.bluetooth.BluetoothServerController;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements both listener interfaces so that the server controller and the client can each be
 * given this activity as their callback target.
 */
public class ExchangeBluetoothActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {

    /**
     * Receive-side server, created only in startReceive and cancelled and cleared in
     * closeActivity.
     */
    public BluetoothServerController _bluetooth;
    /**
     * Path from the "File" extra, or null without it; the receive side truncates it and then
     * appends to it, and the send side shows its length and hands it to the client.
     */
    public File _zipArchieve;
    public BluetoothClient _client;
    /**
     * Null means no dialog is showing; showProgressDialog creates one only when it is null, and
     * both the cancel button and closeProgressDialog set it back to null.
     */
    public ProgressDialog _progressDialog;
    /**
     * Copied unchanged from the "ObjectType" extra into the result set by receiveFinished.
     */
    public String _objectType;

    /**
     * Selects which controls viewControlsFor shows.
     */
    public enum SendOrReceive
    {
        Send,
        Receive
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_bluetooth);
        // requestPermissions is asynchronous, so the send or receive path below starts without
        // waiting for the user's answer.
        checkBluetoothPermission();
        Intent intent = getIntent();
        if (intent.hasExtra("File")) {
            String fileName = intent.getStringExtra("File");
            _zipArchieve = new File(fileName);
        }
        if (intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }
        // A missing extra, or any value other than exactly "Send" or "Receive", starts nothing and
        // leaves the controls as the layout sets them.
        if (intent.hasExtra("Direction")) {
            String direction = intent.getStringExtra("Direction");
            // checking direction of the connection
            if (direction != null && direction.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                searchDevices();
            } else if (direction != null && direction.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                startReceive();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    public void viewControlsFor(SendOrReceive direction) {
        // Only Send shows the device prompt and list; Receive sets them to GONE, so they also take
        // no space.
        findViewById(R.id.textSelectDevice).setVisibility(direction == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        findViewById(R.id.listDevices).setVisibility(direction == SendOrReceive.Send ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_bluetooth);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The enumerator exists only after searchDevices, so on the receive side refresh does
        // nothing but still reports the item as handled.
        if (id == R.id.action_refresh) {
            if (_bluetoothEnumerator != null)
                _bluetoothEnumerator.enumerateBluetoothDevice();
            return true;
        } else if (id == R.id.action_enable_wifidirect) {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: show this device's name and address, ask for discoverability, empty the
     * archive, and only then start the server, so that no chunk can be appended to stale content.
     */
    public void startReceive() {
        final TextView textInfo = (TextView) findViewById(R.id.textInfo);
        String info = getBluetoothInfo(this);
        textInfo.setText(__("Waiting for other device connection to ") + "\n" + info);
        makeBluetoothDiscovarable();

        // creating or emptying the archieve file
        FileOutputStream writer = null;
        // Opening with append set to false creates the file or cuts it to zero length. If that
        // fails, only the stack trace is printed and the server still starts.
        try {
            if (_zipArchieve != null)
                writer = new FileOutputStream(_zipArchieve, false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (writer != null)
            try {
                writer.close();
            } catch (IOException e) {
            }

        _bluetooth = new BluetoothServerController(this);
        _bluetooth.start();
    }
    /**
     * Returns "" when the BLUETOOTH permission is not granted or there is no default adapter.
     */
    public final String getBluetoothName(final Context context) {
        String name = "";
        if (context.checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            final BluetoothAdapter defaultAdapter =
                    BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                name = defaultAdapter.getName();
            }
        }
        return name;
    }

    /**
     * Returns "" without the BLUETOOTH permission. If the settings lookup finds nothing or throws,
     * the adapter's value is kept even when it is the placeholder.
     */
    public final String getBluetoothMacAddress(final Context context) {
        String address = "";
        if (context.checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            final BluetoothAdapter bluetoothAdapter =
                    BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                address = bluetoothAdapter.getAddress();
            }
            // the adapter may hide the real address, falling back to secure settings
            if (address == null || address.equals("02:00:00:00:00:00")) {
                try {
                    String s = android.provider.Settings.Secure.getString(context.getContentResolver(),
                            "bluetooth_address");
                    if (s != null) {
                        address = s;
                    } else {
                        s = Settings.Secure.getString(context.getContentResolver(),
                                "bluetooth_address");

                        if (s != null)
                            address = s;

                    }
                } catch (Exception ignored) {
                }
            }
        }
        return address;
    }

    public String getBluetoothInfo(final Context context) {
        // Example: name "Tab" and address "AA:BB:CC:DD:EE:FF" give "Tab\nAA:BB:CC:DD:EE:FF".
        // Without permission both parts are empty and only the newline remains.
        String value = getBluetoothName(context) +
                "\n" +
                getBluetoothMacAddress(context);
        return value;
    }

    public void makeBluetoothDiscovarable() {
        if (checkCallingOrSelfPermission(
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
        {
            final BluetoothAdapter defaultAdapter =
                    BluetoothAdapter.getDefaultAdapter();
            // Asks only when the adapter is not already connectable and discoverable. The toast
            // appears at once, before the user answers the system prompt.
            if (defaultAdapter != null
                    && defaultAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                Intent discoverableIntent = new
                        Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                startActivityForResult(discoverableIntent, 1);
                showToastShort(__("Making Device Discoverable"));
            }
        }
    }

    @Override
    public void dataArrived(byte[] bytes) {
        FileOutputStream writer = null;
        try {
            if (bytes != null && bytes.length > 0)
            {
                writer = new FileOutputStream(_zipArchieve, true);
                writer.write(bytes);
                _readed += bytes.length;
                if (!_titleChanged) {
                    _titleChanged = true;
                    setTitle(__("Loading..."));
                }
                // _lastReadedTime starts at 0, so the first chunk reports at once, and later
                // chunks report at most once per second. Example: with chunks every 300 ms after a
                // report at t, the next report comes with the chunk at t+1200 ms.
                if (System.currentTimeMillis() - _lastReadedTime > 1000) {
                    String data = FileTimeAndSizeConversion.formatSizeString(_readed);
                    info(String.format(__("Loaded %s"), data));
                    _lastReadedTime = System.currentTimeMillis();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A failed write is remembered so that receiveFinished leaves out the "File" extra.
            _receiveFailed = true;
        }
        if (writer != null)
            try {
                writer.close();
            } catch (IOException e) {
            }
    }

    /**
     * Bytes written since receiveStarted, which resets it.
     */
    public int _readed;
    public boolean _receiveFailed;
    /**
     * Sets the progress dialog's title, not the activity's, and does nothing when no dialog is
     * showing.
     */
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null)
                    _progressDialog.setTitle(title);
            }
        });
    }

    /**
     * Makes the "Loading..." title be set only once per transfer; receiveStarted and sendStarted
     * clear it.
     */
    public boolean _titleChanged;

    @Override
    public void receiveStarted() {
        // The counters are reset before any chunk arrives, so a second transfer counts from zero
        // and its first progress report is not delayed.
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        _receiveFailed = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null) {
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void info(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null)
                    _progressDialog.setMessage(message);
            }
        });
    }


    /**
     * As with _readed and _titleChanged, these values are reset at the start of each transfer and
     * read by the once-per-second throttles.
     */
    public long _lastReadedTime;
    public int _sent;
    public long _lastSentTime;

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog may already be gone if the user cancelled it.
                if (_progressDialog != null) {
                    closeProgressDialog();
                }
                // returning the received archieve to the caller
                Intent intent = new Intent();
                // The caller always gets RESULT_OK with ObjectType. "File" is added only when an
                // archive path was given at start and every chunk was written.
                if (_zipArchieve != null && !_receiveFailed)
                    intent.putExtra("File", _zipArchieve.getPath());
                intent.putExtra("ObjectType", _objectType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Created only by searchDevices, so it stays null on the receive side; closeActivity clears
     * it.
     */
    public BluetoothEnumerator _bluetoothEnumerator;

    public void searchDevices() {
        TextView textInfo = (TextView) findViewById(R.id.textInfo);

        // With no archive the size shown is 0.
        String fileSize = FileTimeAndSizeConversion.formatSizeString(_zipArchieve != null ? _zipArchieve.length() : 0);
        textInfo.setText(String.format(__("Ready to send %s"), fileSize));

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        // Without Bluetooth available, the list is never filled and no tap handler is set.
        if (_bluetoothEnumerator != null && _bluetoothEnumerator.checkBluetooth()) {
            ListView listDevices = (ListView) findViewById(R.id.listDevices);
            // set listfiles background color
            if (!isBlackTheme())
                listDevices.setBackgroundColor(Color.parseColor("#87cefa"));


            // The filter is installed before enumeration so that it is already in place when
            // enumeration runs.
            setNotJavadDeviceFilter();

            _bluetoothEnumerator.enumerateBluetoothDevice();
            listDevices.setAdapter(_bluetoothEnumerator.listAdapter());
            listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
                    BluetoothDeviceWithName device = _bluetoothEnumerator.getDevice(position);
                    String name = _bluetoothEnumerator.listAdapter().getItem(position).toString();
                    // The list text can hold more after a newline, and only the part before the
                    // first newline is kept. Example: "Phone\n11:22:33:44:55:66" becomes "Phone".
                    // A text that starts with a newline is kept whole, because the index must be
                    // above 0.
                    if (name.indexOf('\n') > 0)
                        name = name.substring(0, name.indexOf('\n'));
                    sendToDevice(device.device, name);
                }
            });

        }
    }

    /**
     * Rejects a device when its upper-cased address starts with any of the eight prefixes.
     * indexOf(...) != 0 is a prefix test, so "00:18:D7:01:02:03" is rejected while an address that
     * only contains "00:18:D7" further in still passes.
     */
    public void setNotJavadDeviceFilter() {
        if (_bluetoothEnumerator != null)
            _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {
                @Override
                public boolean isOkDevice(BluetoothDevice device, String nameOrAlias) {
                    String name = device.getName();
                    if (name != null) {
                        name.length();
                    }
                    // excluding devices by their address prefix
                    String MAC = device.getAddress().toUpperCase();
                    boolean res = MAC.indexOf("00:18:D7") != 0 && MAC.indexOf("00:19:88") != 0
                            && MAC.indexOf("A4:34:F1") != 0 && MAC.indexOf("74:E1:82") != 0
                            && MAC.indexOf("98:07:2D") != 0 && MAC.indexOf("50:33:8B") != 0
                            && MAC.indexOf("40:BD:32") != 0 && MAC.indexOf("C0:EE:40") != 0;
                    return res;
                }
            });
        else
            _bluetoothEnumerator.setDeviceFilter(null);

    }

    /**
     * Exceptions are logged and swallowed so that closeActivity can go on to cancel the server.
     */
    public void stopBluetoothDiscover() {
        try {
            if (_bluetoothEnumerator != null)
                _bluetoothEnumerator.cancelDiscovery();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendToDevice(BluetoothDevice device, String deviceName) {
        // creating a client for bluetooth connection
        sendStarted();
        _client = new BluetoothClient(device, _zipArchieve, this);
        _client.start();
    }

    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog == null) {
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    closeProgressDialog();
                }
            }
        });
    }
    @Override
    public void dataSent(int count) {
        _sent += count;
        if (System.currentTimeMillis() - _lastSentTime > 1000) {
            String data = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), data));
            _lastSentTime = System.currentTimeMillis();
        }
    }

    @Override
    public void closeActivity() {
        if (_bluetoothEnumerator != null) {
            stopBluetoothDiscover();
            _bluetoothEnumerator = null;
        }
        if (_bluetooth != null) {
            _bluetooth.cancel();
            _bluetooth = null;
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_BLUETOOTH = 101;

    public final void showProgressDialog() {
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(ExchangeBluetoothActivity.this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            // Back and outside touches cannot dismiss the dialog, so its cancel button is the only
            // way the user can close it.
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On the receive side _client is null, so cancel only hides the dialog
                            // while the server keeps running. Clearing the field makes later info
                            // and setTitle calls no-ops and lets the next transfer show a new
                            // dialog.
                            if (_client != null)
                                _client.cancel();
                            _progressDialog = null;
                            dialog.dismiss();
                        }
                    });
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.show();
        }
    }

    @SuppressLint("NewApi")
    public void closeProgressDialog() {
        // isDestroyed needs API 17, hence the lint suppression. When the activity is destroyed,
        // this returns early and the field keeps its old value.
        if (isDestroyed())
            return;

        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // The field is cleared even when dismiss throws.
                ex.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /*
        Android Marshmallow and Higher require runtime permissions
     */

    public final boolean canMakeSmores() {
        // Both permission helpers use this check; below API 23 they treat permissions as granted
        // at install time.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    // requesting bluetooth and location permissions when not granted yet
    @TargetApi(Build.VERSION_CODES.M)
    public void checkBluetoothPermission() {
        if (!canMakeSmores()) {
            return;
        }

        // Both permissions are requested together whenever either one is missing.
        if (hasPermission(Manifest.permission.BLUETOOTH) &&
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }

        requestPermissions(new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_BLUETOOTH);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasPermission(String permission) {
        // Always true below API 23, whatever the manifest grants.
        return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_BLUETOOTH:
                // Only the first result, BLUETOOTH, is checked. Example: [GRANTED, DENIED] shows
                // no toast, while an empty array from an interrupted request does show it.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // permission was not granted
                    Toast.makeText(this, __("Permission denied to obtain list of Bluetooth devices around"),
                            Toast.LENGTH_SHORT).show();
                }
        }
    }


}
