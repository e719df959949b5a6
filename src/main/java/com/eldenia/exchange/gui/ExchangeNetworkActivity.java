/*
 * Runs a one-file exchange with another device on the local network, as sender or receiver
 * depending on the "Direction" intent extra. As receiver it empties the target file, starts the
 * finder's send thread with this device's name, and starts a server whose callbacks append each
 * chunk to the file and finally return the path to the caller. As sender it fills a list of
 * reported devices, skipping this device's own address and repeats, and a tap starts a client that
 * streams the file and reports bytes sent. Callback-driven UI changes are posted through
 * runOnUiThread, and the device list is guarded by the activity's own monitor.
 */
package com.eldenia.exchange.gui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.eldenia.exchange.network.FindDeviceInterface;
import com.eldenia.exchange.network.NetworkClient;
import com.eldenia.exchange.network.NetworkDevice;
import com.eldenia.exchange.network.NetworkFinder;
import com.eldenia.exchange.network.NetworkServer;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class ExchangeNetworkActivity extends JavadActivity implements ReceiveDataListener, SendDataListener {

    /**
     * Request code matched in onRequestPermissionsResult, where only a denial has a visible
     * effect.
     */
    final public int MY_PERMISSIONS_NETWORK = 101;


    /**
     * Chooses which controls viewControlsFor shows.
     */
    public enum SendOrReceive {
        Send,
        Receive
    }

    public String _objectType;
    public File _zipArchieve;
    public NetworkServer _server;
    public ProgressDialog _progressDialog;
    public InetAddress _thisAddress;
    public NetworkFinder _enumerator;
    public ArrayList<NetworkDevice> _devices;
    /**
     * Running byte total of the current receive, reset by receiveStarted and raised only after a
     * successful write.
     */
    public int _readed;
    /**
     * Shared by both roles so the dialog title changes only once per transfer.
     */
    public boolean _titleChanged;
    /**
     * Time of the last "Loaded" message; zero makes the first chunk report at once.
     */
    public long _lastReadedTime;
    public NetworkClient _client;
    public long _lastSentTime;
    public int _sent;
    /**
     * Set when a chunk cannot be written; keeps the "File" extra out of the result.
     */
    public boolean _receiveFailed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_exchange_network);

        Intent intent = getIntent();

        // The same path is the source when sending and the target when receiving.
        if (intent.hasExtra("File")) {
            String file = intent.getStringExtra("File");
            _zipArchieve = new File(file);
        }

        if (intent.hasExtra("ObjectType")) {
            _objectType = intent.getStringExtra("ObjectType");
        }

        // A missing or unknown direction starts neither role, leaving the screen idle.
        if( intent.hasExtra("Direction")) {
            String direction = intent.getStringExtra("Direction");
            if( direction != null && direction.equals("Send")) {
                viewControlsFor(SendOrReceive.Send);
                searchDevices();
            } else if( direction != null && direction.equals("Receive")) {
                viewControlsFor(SendOrReceive.Receive);
                startReceive();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void viewControlsFor(SendOrReceive sr) {
        // The device prompt and list are only meaningful when choosing a target to send to.
        findViewById(R.id.textSelectDevice).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
        findViewById(R.id.listDevices).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.exchange_network);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            searchDevicesAgain();
            return true;
        }

        if (id == R.id.action_enable_wifidirect) {
            // Opens the system wireless settings screen.
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void startReceive() {
        TextView txtInfo = (TextView) findViewById(R.id.textInfo);
        final Context context = this;
        String deviceName = getNetworkInfo(context);

        // Shows this device's name and IPv4 address so the sender can recognise it in its list.
        txtInfo.setText(__("Waiting for other device connection to ") + "\n" + deviceName );

        // Create or truncate the target file before receiving
        FileOutputStream stream = null;
        try {
            // Opening with append false empties any old content, so the appends in dataArrived
            // start from zero bytes; a failure is only printed and the receive still proceeds.
            stream = new FileOutputStream(_zipArchieve, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        // Reuses an existing finder rather than creating a second one.
        if( _enumerator == null )
            _enumerator = new NetworkFinder(this);

        String deviceShortName = getDeviceName();
        _enumerator.runSendThread(this, deviceShortName);

        // The server is given this activity, which implements ReceiveDataListener, so its progress
        // arrives through receiveStarted, dataArrived and receiveFinished.
        _server = new NetworkServer(this);
        _server.start();

    }

    public String getNetworkInfo(Context context) {
        String deviceShortName = getDeviceName();
        InetAddress address = getIpAddress();
        // Gives the device name followed by the address in parentheses, or the name alone when
        // getIpAddress finds no IPv4 address.
        String deviceName = address != null ? deviceShortName + " (" + address.getHostAddress() + ")" : deviceShortName;
        return deviceName;
    }


    /**
     * Walks every interface and keeps the last non-loopback IPv4 address seen, not the first;
     * returns null when none exists or when listing interfaces throws SocketException, which is
     * logged.
     */
    public static InetAddress getIpAddress() {
        InetAddress inetAddr = null;
        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkinterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkinterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        Log.d("IP address", "" + inetAddress);
                        inetAddr = inetAddress;
                    }
                }
            }
        } catch (SocketException exception) {
            Log.e("EXCHANGE", "Socket exception in GetIP Address of Utilities." + exception.toString());

        }
        return inetAddr;
    }

    @Override
    public void dataArrived( byte [] data ) {
        FileOutputStream stream = null;

        // Null or empty chunks are ignored and change no counter.
        if( data != null && data.length > 0 ) {
            try {
                // The file is reopened in append mode for each chunk and closed after it, so no
                // stream stays open between callbacks.
                stream = new FileOutputStream(_zipArchieve, true);
                stream.write(data);
                _readed += data.length;

                if( !_titleChanged ) {
                    _titleChanged = true;
                    setTitle(__("Loading..."));
                }

                long now = System.currentTimeMillis();

                // Progress messages are limited to about one per second; chunks arriving every 400
                // ms, for example, produce a message roughly every third chunk.
                if( now - _lastReadedTime > 1000 ) {
                    String size = FileTimeAndSizeConversion.formatSizeString(_readed);
                    info(String.format(__("Loaded %s"), size));
                    _lastReadedTime = System.currentTimeMillis();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Later chunks are still attempted, but the failure stays recorded until the next
                // receiveStarted.
                _receiveFailed = true;
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Sets the progress dialog's title, not the window's; a String argument resolves to this
     * overload rather than Activity.setTitle(CharSequence), and nothing happens while no dialog
     * exists.
     */
    public void setTitle( final String title ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( _progressDialog != null )
                    _progressDialog.setTitle(title);
            }
        });
    }

    @Override
    public void receiveStarted() {
        // Counters are reset before any chunk arrives so totals and the one-second throttle start
        // fresh.
        _readed = 0;
        _lastReadedTime = 0;
        _titleChanged = false;
        _receiveFailed = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check stops a second dialog from stacking over an existing one.
                if( _progressDialog == null) {
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    public void info( final String info ) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setMessage(info);
                }
            }
        });
    }

    @Override
    public void receiveFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( _progressDialog != null) {
                    closeProgressDialog();
                }
                // The caller gets the received file path, if any and fully written, and the
                // ObjectType it passed in, with RESULT_OK.
                Intent intent = new Intent();
                if( _zipArchieve != null && !_receiveFailed )
                    intent.putExtra("File", _zipArchieve.getPath() );
                intent.putExtra("ObjectType", _objectType );
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public void searchDevices() {
        TextView txtInfo = (TextView) findViewById(R.id.textInfo);
        // No file gives a size of zero; File.length also returns zero for a path that does not
        // exist.
        long length = _zipArchieve != null ? _zipArchieve.length() : 0;
        String sizeText = FileTimeAndSizeConversion.formatSizeString(length);

        txtInfo.setText( String.format(__("Ready to send %s"), sizeText));

        // A fresh list per search; searchDevicesAgain alone keeps earlier entries.
        _devices = new ArrayList<NetworkDevice>();

        searchDevicesAgain();
    }

    public void searchDevicesAgain() {
        // Re-read on each search so reports carrying this device's own address are skipped.
        _thisAddress = getIpAddress();

        if( _devices == null )
            _devices = new ArrayList<NetworkDevice>();

        if( _enumerator == null)
            _enumerator = new NetworkFinder(this);
        else {
            // A running finder is cancelled, then the calling thread blocks for 500 ms before the
            // same finder is started again.
            _enumerator.cancel();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {}
        }

        _enumerator.runReceiveThread(this, new FindDeviceInterface() {
            @Override
            public void deviceIPAndNameFound(InetAddress address, String name) {
                if( address != null && !address.equals(_thisAddress) ) {
                    // Same monitor as setDeviceNamesToList, so the list is not read while an entry
                    // is being added.
                    synchronized (ExchangeNetworkActivity.this) {
                        for( NetworkDevice device : _devices) {
                            // Devices are unique by address; a later report with a new name for a
                            // known address is dropped.
                            if( device.address.equals(address)) {
                                return;
                            }
                        }

                        NetworkDevice device = new NetworkDevice();
                        device.name = name;
                        device.address = address;
                        _devices.add(device);
                    }
                    // The visible list is rebuilt on the UI thread after each new device.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDeviceNamesToList();
                        }
                    });
                }
            }
        });
    }

    /**
     * Avoids repeating the maker: manufacturer "Acme" with model "Acme One" gives "Acme One",
     * while model "One" gives "Acme One" by joining them; the prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Builds labels in the same order as _devices, so a list position is also an index into
     * _devices.
     */
    public void setDeviceNamesToList() {
        ArrayList<String> items = new ArrayList<String>();


        synchronized (this) {
            for( NetworkDevice device : _devices ) {
                items.add(device.name + " (" + device.address.getHostAddress() + ")" );
            }
        }


        ListView listView = (ListView) findViewById(R.id.listDevices);
        setListViewAdapter( listView , items );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are checked against the current list size before use.
                if( position >= 0 && _devices != null && position < _devices.size()) {
                    NetworkDevice device = _devices.get(position);
                    sendToDevice( device.address);
                }
            }
        });
    }

    public void sendToDevice(InetAddress address) {
        // Counters are reset and the dialog requested before the client starts reporting.
        sendStarted();
        // The client is given the file and this activity as SendDataListener, so progress arrives
        // through dataSent and sendFinished.
        _client = new NetworkClient( address , _zipArchieve, this );
        _client.start();
    }

    public void sendStarted() {
        _sent = 0;
        _lastSentTime = 0;
        _titleChanged = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( _progressDialog == null ) {
                    showProgressDialog();
                }
            }
        });
    }

    /**
     * Only closes the dialog; unlike receiveFinished, the activity stays open so another device
     * can be chosen.
     */
    @Override
    public void sendFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( _progressDialog != null ) {
                    closeProgressDialog();
                }
            }
        });
    }

    @Override
    public void dataSent( int dataLength ) {
        // Uses the same one-second throttle as dataArrived, counting every reported length.
        _sent += dataLength;
        long now = System.currentTimeMillis();

        if( now - _lastSentTime > 1000 ) {
            String size = FileTimeAndSizeConversion.formatSizeString(_sent);
            info(String.format(__("Sent %s"), size));
            _lastSentTime = System.currentTimeMillis();
        }
    }


    @Override
    public void closeActivity() {
        // Each component is cancelled and its reference cleared, so a repeated call does nothing.
        if( _client != null ) {
            _client.cancel();
            _client = null;
        }

        if( _server != null ) {
            _server.cancel();
            _server = null;
        }

        if( _enumerator != null ) {
            _enumerator.cancel();
            _enumerator = null;
        }
    }

    public final void showProgressDialog() {
        if( _progressDialog == null ) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setTitle(__("Please Wait!!"));
            _progressDialog.setMessage(__("Wait!!"));
            // Back and outside touches cannot dismiss the dialog; only the cancel button can.
            _progressDialog.setCancelable(false);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(
                    android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field makes info and setTitle no-ops and lets the next start
                    // create a new dialog; the cancel button does not stop the client or server.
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
        // Dismissing after the activity is destroyed is skipped; isDestroyed needs API 17, hence
        // the lint suppression.
        if (isDestroyed()) {
            return;
        }

        if( _progressDialog != null) {
            try {
                // Dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached; the field is cleared either way.
                _progressDialog.dismiss();
            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_NETWORK: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {


                    Toast.makeText(this,__("Permission denied to access to network"),Toast.LENGTH_SHORT).show();

                }
                return;
            }

        }
    }
}
