/*
 * Lists nearby Bluetooth devices filtered down to likely J-Tip units. A tap on one opens a
 * connection through a new JTip object. Connection callbacks from DeviceConnectionListener are
 * turned into messages for _connectedHandler, which was created during onCreate, so the progress
 * dialog and list are updated only from that thread. Code 1 means connected and shows a dialog
 * whose Close button hands the JTip to JTipActivity and opens it. Code 2 updates the progress
 * text, and code -1 tears the attempt down and shows the message as a toast.
 */
package com.eldenia.smarttip;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class FindJTipActivity extends JavadActivity implements DeviceConnectionListener, DialogInterface.OnCancelListener{

    public BluetoothEnumerator _bluetoothEnumerator = null;

    /**
     * The device being connected; the success branch of the handler reads its address and name
     * from here.
     */
    public BluetoothDevice _btdevice;

    /**
     * Owned here only while a connection is pending or until the user closes the success dialog;
     * the failure path disconnects it if it is still set.
     */
    public JTip _jtip;

    public ProgressDialog _progressDialog;

    public Handler _connectedHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_find_smarttip);

        ListView listView = (ListView)findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);

                // The list position is used as an index into the enumerator's device list, which
                // backs the adapter set on the ListView.
                _btdevice = _bluetoothEnumerator.getDevice(position).device;
                if(_btdevice != null){
                    tryToConnectToJTip(_btdevice);
                }
            }
        });

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());

        // The filter rejects null devices and empty MACs, and uses the enumerator's name when the
        // device reports none. It rejects names beginning with three fixed prefixes, accepts names
        // containing "J-TIP" and rejects every other named device. Unnamed devices pass only if
        // the MAC contains a fixed prefix string.
        _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter(){
            @Override
            public boolean isOkDevice(BluetoothDevice device, String btleClassName){

                if(device == null)
                    return false;

                String mac = device.getAddress();
                if(mac == null || mac.length() == 0)
                    return false;

                String name = device.getName();
                String bluetoothClassName = device.getBluetoothClass().toString();
                // Fall back to the name supplied by the enumerator when the device reports none
                if((name == null || name.length() == 0) && (btleClassName != null && btleClassName.length() > 0))
                    name = btleClassName;

                if(name != null && name.length() != 0){
                    if(name.indexOf("TRIUMPH") == 0)
                        return false;
                    if(name.indexOf("Mi ") == 0)
                        return false;
                    if(name.indexOf("Redmi") == 0)
                        return false;

                    if(name.indexOf("J-TIP") != -1)
                        return true;
                }else
                    return (mac.toUpperCase().indexOf("00:18:D7") != -1);

                return false;
            }
        });

        _bluetoothEnumerator.enumerateBluetoothDevice();
        if(!ThemeUtils.isBlackTheme())
            listView.setBackgroundColor(Color.parseColor("#87cefa"));

        listView.setAdapter(_bluetoothEnumerator.listAdapter());

        // The no-argument Handler binds to the Looper of the thread running onCreate, so
        // handleMessage runs there whatever thread posts the message.
        _connectedHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // On success, discovery stops and the list is emptied and re-bound before the
                // result dialog appears.
                if(msg.what == 1){
                    if(_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;

                    _bluetoothEnumerator.clearList();
                    _bluetoothEnumerator.cancelDiscovery();

                    ListAdapter adapter = _bluetoothEnumerator.listAdapter();

                    ListView listView = (ListView)findViewById(R.id.listView1);

                    listView.setAdapter(adapter);

                    String mac = _btdevice.getAddress();

                    String name = _btdevice.getName();

                    // Stores the connected device's address and name on the JTip object itself.
                    _jtip.setAddressAndName(mac, name);

                    AlertDialog.Builder ad1 = new AlertDialog.Builder(FindJTipActivity.this);

                    ad1.setTitle(__("Connected to J-Tip"));
                    ad1.setMessage(String.format(__("Successfully connected to %s"), name));

                    ad1.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Clearing _jtip after handing it over means a later -1 message here
                            // will not disconnect the object JTipActivity now uses.
                            JTipActivity.setSmartTip(_jtip);
                            _jtip = null;
                            // Set the connected JTip object and go to the JTip
                            // activity
                            Intent myIntent = new Intent(FindJTipActivity.this, JTipActivity.class);
                            startActivity(myIntent);
                        }
                    });

                    ad1.show();

                } else if(msg.what == 2){
                    if(_progressDialog != null){
                        String message = (String)msg.obj;
                        _progressDialog.setMessage(message);
                    }
                }else if(msg.what == -1){
                    JTipActivity.setSmartTip(null);

                    if(_jtip != null) {
                        _jtip.disconnect();
                        _jtip = null;
                    }

                    if(_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;

                    String message = (String)msg.obj;

                    Toast.makeText(FindJTipActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.find_jtip);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything; refresh repeats the enumeration.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == R.id.action_refresh) {
            if(_bluetoothEnumerator != null)
                _bluetoothEnumerator.enumerateBluetoothDevice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress dialog before starting the connect call, so callbacks from the attempt
     * find a dialog to update. Always returns true, whatever the connection result.
     */
    public final boolean tryToConnectToJTip(BluetoothDevice btdevice) {
        _btdevice = btdevice;
        showConnectionProgress();
        _jtip = new JTip();
        _jtip.connectToBluetooth(btdevice, this);

        return true;
    }

    public final void showConnectionProgress() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(__("Conecting..."));
        dialog.setMessage(__("Please wait"));
        // Back and outside touches cannot dismiss the dialog, so the Cancel button is the only way
        // to abort, and it routes through onCancel.
        dialog.setCancelable(false);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FindJTipActivity.this.onCancel(dialog);
            }
        });
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        _progressDialog = dialog;
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // When the handler exists, cancelling goes through the same -1 path as a connection error.
        // The direct cleanup runs only if the handler was never created.
        if(_connectedHandler != null) {
            Message.obtain(_connectedHandler, -1, __("Cancelled by user")).sendToTarget();
        } else {

            if(_jtip != null) {
                _jtip.disconnect();
                _jtip = null;
            }

            if(_progressDialog != null)
                _progressDialog.dismiss();
        }
    }

    /**
     * Both the Bluetooth socket and MySocketClient overloads report success in the same way, with
     * code 1.
     */
    @Override
    public void connectedOK(BluetoothSocket so) {
        if(_connectedHandler != null) {
            Message.obtain(_connectedHandler, 1).sendToTarget();
        }

    }

    @Override
    public void connectedOK(MySocketClient so) {
        if(_connectedHandler != null) {
            Message.obtain(_connectedHandler, 1).sendToTarget();
        }
    }

    @Override
    public void connectionPrompt(String prompt) {
        if(_connectedHandler != null) {

            Message.obtain(_connectedHandler, 2, prompt).sendToTarget();
        }
    }

    @Override
    public void connectedLoginError(MySocketClient socketClient, String errMsg) {
        if(_connectedHandler != null) {

            Message.obtain(_connectedHandler, -1, errMsg).sendToTarget();

        }
    }

    /**
     * A null exception is reported with the generic text "Error!".
     */
    @Override
    public void connectedError(IOException e) {
        if(_connectedHandler != null) {

            String message = "Error!";

            if(e != null)
                message = e.getLocalizedMessage();

            Message.obtain(_connectedHandler, -1, message).sendToTarget();

        }
    }

    @Override
    public void disconnected() {
        if(_connectedHandler != null) {
            Message.obtain(_connectedHandler, 3).sendToTarget();
        }

    }

    /**
     * Disconnects any pending JTip and stops discovery. A JTip already handed to JTipActivity is
     * not touched, because _jtip was cleared then.
     */
    @Override
    public void closeActivity() {

        if(_jtip != null){
            _jtip.disconnect();
            _jtip = null;
        }

        if (_bluetoothEnumerator != null)
            _bluetoothEnumerator.cancelDiscovery();

    }

}
