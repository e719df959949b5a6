/*
 * Lists nearby Bluetooth rangefinders, filtered by name, connects to the one the user taps through
 * the BleRangefinder singleton, and reports progress, errors and readings. Connection and data
 * callbacks never touch the UI directly; each posts a coded Message to _connectedHandler, which
 * runs on the thread that built it in onCreate and drives the progress dialog, the connected
 * dialog and toasts. The tapped device is kept in _btdevice from tryToStartRangeFinder until
 * showConnectedDialog uses it. _isClosed, set in onPause and closeActivity, stops new progress
 * dialogs. closeActivity frees or detaches the rangefinder singletons according to _isLeica and
 * _isBosch.
 */
package com.eldenia.pairmodem;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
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

import com.bosch.BoschGLMCRangefinder2;
import com.bosch.glm100c.easy_connect.exc.BluetoothNotSupportedException;
import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.S910TSModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.RangefinderListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
@TargetApi(18)
public class FindRangefinderActivity extends JavadActivity implements DeviceConnectionListener, RangefinderListener, DialogInterface.OnCancelListener {

    public BluetoothEnumerator _bluetoothEnumerator = null;
    public Handler _connectedHandler;
    /**
     * True while the activity is paused or closed; showConnectionProgress checks it and skips the
     * dialog.
     */
    public boolean _isClosed;
    /**
     * The spinner dialog currently shown, or null; every path that dismisses it also nulls it, so
     * a second dismiss is skipped.
     */
    public ProgressDialog _progressDialog;
    /**
     * Device being connected; set on tap and in tryToStartRangeFinder, then read by
     * showConnectedDialog for its address and name.
     */
    public BluetoothDevice _btdevice;
    /**
     * Service and characteristic UUIDs that mGattCallback looks up to turn on indications for the
     * value characteristic.
     */
    public static final UUID LEICA_SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE_CHARACTERISTIC = UUID.fromString("3ab10101-f831-4395-b29d-570977d5bf94");
    /**
     * Record which rangefinder family is active; closeActivity uses them to decide which
     * singletons to free and which only to detach.
     */
    public boolean _isLeica = false, _isBosch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_find_rangefinder);
        checkBluetoothPermission();

        _isClosed = false;
        BluetoothDevice currentDevice = null;
        // If the singleton remembers an address from an earlier connection, that device is
        // resolved so it can be added to the list even when discovery does not find it.
        BleRangefinder rangefinder = BleRangefinder.getInstance();
        try {
            if (rangefinder.getAddress() != null && rangefinder.getAddress().length() > 0) {
                currentDevice = getBluetoothAdapter().getRemoteDevice(rangefinder.getAddress());
            }
        } catch (BluetoothNotSupportedException e) {
            // Without an adapter, currentDevice stays null and the list is filled by enumeration
            // alone.
            Log.e("BLUETOOTH", "Bluetooth getCurrentDevice() failed", e);
        }

        final ListView listview = findViewById(R.id.listView1);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
                // The list position indexes straight into the enumerator's device list, because
                // the enumerator's own adapter backs the ListView.
                _btdevice = _bluetoothEnumerator.getDevice(position).device;
                if (_btdevice != null)
                    tryToStartRangeFinder(_btdevice);
            }

        });

        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {

                @Override
                public boolean isOkDevice(BluetoothDevice device, String cachedName) {
                    if (device == null)
                        return false;
                    String deviceName = device.getName();
                    BluetoothClass bc = device.getBluetoothClass();
                    if (bc != null) {
                        bc.getMajorDeviceClass();
                        bc.getDeviceClass();
                    }
                    // fall back to the cached name when the device reports none
                    if ((deviceName == null || deviceName.length() == 0) && cachedName != null && cachedName.length() > 0)
                        deviceName = cachedName;
                    // A device with neither a reported nor a cached name is kept rather than
                    // hidden.
                    if (deviceName == null)
                        return true;
                    // indexOf gives -1 when the substring is absent. boo then becomes true and is
                    // negated to false, so the second substring decides. Any index of 0 or more
                    // ends as true and accepts the device.
                    int res = deviceName.toUpperCase().indexOf("BOSCH");
                    boolean boo = res == -1;
                    boo = !boo;
                    if (boo)
                        return true;
                    res = deviceName.toUpperCase().indexOf("DISTO");
                    boo = res == -1;
                    boo = !boo;
                    return boo;
                }
            }
        );
        // Enumeration starts before the remembered device is added, so that device joins whatever
        // list the enumerator is building.
        _bluetoothEnumerator.enumerateBluetoothDevice();
        if (currentDevice != null)
            _bluetoothEnumerator.addBluetoothDeviceIntoList(currentDevice);

        if (!ThemeUtils.isBlackTheme()) {
            listview.setBackgroundColor(Color.parseColor("#87cefa")); // sky blue
        }
        ListAdapter theAdapter = _bluetoothEnumerator.listAdapter();
        listview.setAdapter(theAdapter);

        // Created on the main thread, so every message posted here from connection or data
        // callbacks is handled where dialogs and toasts may be shown.
        _connectedHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Code 1 comes from either connectedOK overload and means the link is up.
                if (msg.what == 1) {
                    showConnectedDialog();
                    return;
                }
                // Code 2 carries a prompt string from connectionPrompt and only updates the open
                // progress dialog's text.
                if (msg.what == 2) {
                    if (_progressDialog != null) {
                        String message = (String) msg.obj;
                        _progressDialog.setMessage(message);
                    }
                    return;
                }
                // Code -1 is the shared failure and cancel path. It frees both singletons so the
                // next attempt starts fresh, closes the spinner, and shows the message from
                // msg.obj.
                if (msg.what == -1) {
                    BoschGLMCRangefinder.freeInstance();
                    BleRangefinder.freeInstance();
                    if (_progressDialog != null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    String message = (String) msg.obj;
                    Toast.makeText(FindRangefinderActivity.this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                if (msg.what == 3) {
                    showToastLong(__("Disconnected!"));
                    return;
                }
                // Code 10 carries the "type=value" text built in arrivedNewData.
                if (msg.what == 10) {
                    String message = (String) msg.obj;
                    String tst = __("Distance is ") + message;
                    showToastLong(tst);
                    return;
                }
            }
        };
    }

    /**
     * Runs on the handler thread after code 1. It closes the spinner, stops discovery, and
     * rebuilds the list so it holds only the connected device.
     */
    public void showConnectedDialog() {
        if (_progressDialog != null)
            _progressDialog.dismiss();
        _progressDialog = null;

        _bluetoothEnumerator.clearList();
        _bluetoothEnumerator.cancelDiscovery();
        ListAdapter theAdapter = _bluetoothEnumerator.listAdapter();
        ListView listview = (ListView) findViewById(R.id.listView1);
        listview.setAdapter(theAdapter);

        String addr = _btdevice.getAddress();
        String name = _btdevice.getName();
        // A null name also counts as eligible for the TS option.
        boolean runAsS910TS = name == null || name.indexOf("DISTO") != -1;
        BleRangefinder rfDevice = BleRangefinder.getInstance();
        // The connected device's address and name are stored in the singleton, which onCreate
        // reads on a later launch to re-add it. This activity then receives its readings through
        // arrivedNewData.
        if (rfDevice != null) {
            rfDevice.setAddressAndName(addr, name);
            rfDevice.setRangefinderDataListener(this);
        }
        if (_bluetoothEnumerator != null && _btdevice != null)
            _bluetoothEnumerator.addBluetoothDeviceIntoList(_btdevice);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        String dialogMessage = String.format(__("Successfully connected to %s"), name);
        b.setTitle(__("Connected to Rangefinder"));
        b.setMessage(dialogMessage);
        // The TS button is offered only when the name test passes and JMTBranches.hasS910() is
        // true.
        if (runAsS910TS && JMTBranches.hasS910()) {
            b.setPositiveButton(__("Run as TS"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Hands the open connection to a new S910TSModel, registers it with
                    // ReceiverModel as the TS surveying device, and finishes this activity.
                    BleRangefinder sDevice = BleRangefinder.getInstance();
                    if (sDevice != null) {
                        MainCommunicationActivity.setIsAfterConnection();
                        S910TSModel surveyModel = new S910TSModel(sDevice);
                        sDevice.setRangefinderDataListenerSurvey(surveyModel);
                        ReceiverModel.getInstance().setSurveyingDevice(surveyModel, ReceiverModel.SurveyingDevice.TS,
                                "Leica S910");
                        FindRangefinderActivity.this.finish();
                    }
                }
            });
        }
        // Close only dismisses the dialog; the connection and listener stay in place.
        b.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        try {
            // Showing a dialog on a finishing activity would fail, so it is skipped. Any other
            // failure to show falls back to a toast with the same text.
            if (!isFinishing())
                b.show();
        } catch (Exception e) {
            e.printStackTrace();
            showToastLong(dialogMessage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables progress dialogs once the activity is visible again.
        _isClosed = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        _isClosed = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.main_bosch_2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh reruns enumeration on the existing enumerator and list adapter.
        if (id == R.id.refresh_bluetooth) {
            _bluetoothEnumerator.enumerateBluetoothDevice();
            return true;
        }
        if (id == R.id.bluetooth_settings) {
            Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets both family flags, stops classic discovery and LE scanning so they do not compete
     * with the connection attempt, and shows the spinner. It frees the BleRangefinder singleton so
     * getInstance returns a new one, then starts the connection with this activity as both context
     * and listener. It always returns true and marks the session as _isLeica.
     */
    public final boolean tryToStartRangeFinder(BluetoothDevice btDevice) {
        _isLeica = false;
        _isBosch = false;

        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        if (_bluetoothEnumerator != null)
            _bluetoothEnumerator.cancelDiscovery();

        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
            }
        });

        _btdevice = btDevice;

        showConnectionProgress();
        BleRangefinder.freeInstance();
        btDevice.getType();
        BleRangefinder instance = BleRangefinder.getInstance();
        instance.connectToBluetooth(this, btDevice, this);
        _isLeica = true;
        return true;
    }

    /**
     * Builds a spinner that the back key cannot dismiss. Its Cancel button goes through onCancel,
     * so cancelling uses the same cleanup as a failure.
     */
    public final void showConnectionProgress() {
        if (_isClosed)
            return;

        ProgressDialog ringProgressDialog = new ProgressDialog(this);
        ringProgressDialog.setTitle(__("Conecting..."));
        ringProgressDialog.setMessage(__("Please wait"));
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel(dialog);
                    }
                });
        ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog = ringProgressDialog;
        ringProgressDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (_connectedHandler != null) {
            Message.obtain(_connectedHandler, -1, "Cancelled by user").sendToTarget();
        } else {
            BoschGLMCRangefinder.freeInstance();
            BoschGLMCRangefinder2.freeInstance();
            BleRangefinder.freeInstance();
            if (_progressDialog != null)
                _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    public void connectedOK(BluetoothSocket bluetoothSocket) {
        // Each listener callback checks for the handler, which is assigned only at the end of
        // onCreate.
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectedOK(MySocketClient mySocketClient) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectionPrompt(String prompt) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 2, prompt).sendToTarget();
    }

    @Override
    public void connectedLoginError(MySocketClient device, String err) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, err).sendToTarget();
    }

    @Override
    public void connectedError(IOException ioException) {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, ioException != null ? ioException.getLocalizedMessage() : "Error!").sendToTarget();
    }

    @Override
    public void disconnected() {
        if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 3).sendToTarget();
    }

    @Override
    public void closeActivity() {
        // Marks the activity closed first, so no further progress dialog appears during teardown.
        _isClosed = true;
        if (_bluetoothEnumerator != null)
            _bluetoothEnumerator.cancelDiscovery();
        // Singletons for the family not in use are freed. The active family's instance is kept and
        // only loses this activity as its listener, so the connection outlives the activity.
        if (!_isBosch) {
            BoschGLMCRangefinder.freeInstance();
            BoschGLMCRangefinder2.freeInstance();
        }
        if (!_isLeica)
            BleRangefinder.freeInstance();

        if (_isBosch) {
            BoschGLMCRangefinder rangefinder = BoschGLMCRangefinder.getInstance();
            rangefinder.setRangefinderDataListener(null);
        }
        if (_isLeica) {
            BleRangefinder rangefinder = BleRangefinder.getInstance();
            if (rangefinder != null)
                rangefinder.setRangefinderDataListener(null);
        }
    }


    @Override
    public boolean arrivedNewData(RangefinderListener.DATATYPE datatype, float data) {
        String type = "";
        switch (datatype) {
            case LENGTH:
                type = __("Distance");
                break;
            case HA:
                type = __("HA");
                break;
            case VA:
                type = __("VA");
        }
        String s = type + "=" + data;
        Message.obtain(_connectedHandler, 10, s).sendToTarget();
        return true;
    }

    /**
     * Turns a missing default adapter into a checked exception that callers must handle, as
     * onCreate does.
     */
    public BluetoothAdapter getBluetoothAdapter() throws BluetoothNotSupportedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            throw new BluetoothNotSupportedException();
        return adapter;
    }

    /**
     * UUID of the descriptor that receives ENABLE_INDICATION_VALUE for the value characteristic.
     */
    public static final UUID descr = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * On connection it requests service discovery, then inspects services after a fixed delay
     * rather than in onServicesDiscovered, which is empty.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("BLE", "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                boolean off = gatt.discoverServices();
                Log.i("BLE", "Attempting to start service discovery:" + off);

                FindRangefinderActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        // The Handler is created inside runOnUiThread, so it binds to the main
                        // looper; the GATT callback thread is not used for the delayed work.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {

                                List<BluetoothGattService> services = gatt.getServices();
                                for (int i = 0; i < services.size(); i++) {
                                    Log.i("BLE", services.get(i).getUuid().toString());
                                    Log.i("BLE", "Characteristics count:" + services.get(i).getCharacteristics().size());
                                }
                                // If the service or characteristic is absent after the delay,
                                // nothing is enabled and only logging happens.
                                BluetoothGattService srvc = gatt.getService(LEICA_SERVICE);
                                if (srvc != null) {
                                    BluetoothGattCharacteristic characteristic = srvc.getCharacteristic(LEICA_VALUE_CHARACTERISTIC);
                                    if (characteristic != null) {
                                        List<BluetoothGattDescriptor> descs = characteristic.getDescriptors();
                                        for (int i = 0; i < descs.size(); i++)
                                            Log.i("BLE", "Descriptor:" + descs.get(i).getUuid().toString());
                                        // Local notification routing is turned on before the
                                        // descriptor write, so indications are delivered to
                                        // onCharacteristicChanged once the device accepts the
                                        // write.
                                        gatt.setCharacteristicNotification(characteristic, true);
                                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descr);
                                        if (descriptor != null) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                            gatt.writeDescriptor(descriptor);
                                        }
                                    }
                                    List<BluetoothGattCharacteristic> chs = srvc.getCharacteristics();
                                    for (int i = 0; i < chs.size(); i++)
                                        Log.i("BLE", "Characteristic:" + chs.get(i).getUuid());
                                }
                            }
                        }, 1000);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuid = characteristic.getUuid();
                characteristic.getValue();
                Log.i("BLE", uuid.toString());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Reads the first four bytes of the value as a little-endian float. A value shorter
            // than four bytes makes getFloat throw BufferUnderflowException.
            Log.i("BLE", "Received value:" + ByteBuffer.wrap(characteristic.getValue()).order(ByteOrder.LITTLE_ENDIAN).getFloat());
        }
    };

    public final boolean canMakeSmores() {
        // True from API 23, the level where runtime permission checks apply.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasPermission(String perm) {

        // return false if permission not granted
        return !canMakeSmores() || checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean NEW_BOSCH_PROTOCOL = false;
    /**
     * Request code passed with the permission request.
     */
    public final int MY_PERMISSIONS_BLUETOOTH = 101;

    @TargetApi(23)
    public void checkBluetoothPermission() {
        if (!canMakeSmores()) return;
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

        ) {
            return;
        }
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_BLUETOOTH);
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }

}
