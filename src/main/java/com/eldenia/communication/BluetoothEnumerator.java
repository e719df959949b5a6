/*
 * Finds nearby and paired Bluetooth devices and keeps them in two parallel lists: _devices holds
 * each device and its name, and _adapter holds the row text "name\naddress" for a list view, with
 * the same index in both. enumerateBluetoothDevice feeds three sources (bonded devices, a BLE scan
 * and classic discovery broadcasts) through addBluetoothDeviceIntoList. That method applies the
 * optional filter and merges repeats by address. The broadcast receiver stays registered with the
 * activity until cancelDiscovery runs, which also stops both scans.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothEnumerator {

    public final Activity _activity;
    public ArrayAdapter<String> _adapter;
    public BroadcastReceiver _bluetooth_receiver;
    public ArrayList<BluetoothDeviceWithName> _devices;
    public ScanCallback _scanCallBack = null;
    public BluetoothDeviceFilter _deviceFilter;

    public BluetoothEnumerator(Activity activity, boolean isBlackTheme) {
        _activity = activity;
        _devices = new ArrayList<BluetoothDeviceWithName>();
        // Rows use either a dark-theme layout or the platform's one-line item layout.
        _adapter = new ArrayAdapter<String>(activity, isBlackTheme ? R.layout.blacktheme_list_bluetooth : android.R.layout.simple_list_item_1,new ArrayList<String>());
        _deviceFilter = null;
    }

    /**
     * Return ListAdapter which will be displayed in the list view with all available bluetooth devices
     */
    public ListAdapter listAdapter()
    {
        return _adapter;
    }

    /**
     * Returns false only when there is no Bluetooth adapter. If Bluetooth is on but the state read
     * at entry is not STATE_ON, the thread sleeps in 100 ms steps, up to 100 steps (about 10 s),
     * unless it is interrupted. If Bluetooth is off, it asks the user to enable it and to make the
     * device discoverable for 300 s; both requests run on their own and true is returned at once.
     */
    public boolean checkBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;

        if (adapter.isEnabled()) {
            int st = adapter.getState();
            int timeCount = 0;
            do {
                if (st == BluetoothAdapter.STATE_ON)
                    break;
                try {
                    java.lang.Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                timeCount++;
                if (timeCount >= 100)
                    break;
            } while (true);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // A negative request code means no result is delivered back to the activity.
            _activity.startActivityForResult(enableBtIntent, -1);

            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            _activity.startActivity(discoverableIntent);
        }

        return true;
    }

    public boolean enumerateBluetoothDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        // A running classic discovery is cancelled so that it starts over at the end of this
        // method.
        if (adapter.isDiscovering())
            adapter.cancelDiscovery();

        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && (adapter.getBluetoothLeScanner() != null)) {
            // The callback is created once and reused, so cancelDiscovery can pass the same object
            // to stopScan.
            if (_scanCallBack == null) {
                _scanCallBack = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        // BLE results are kept only while classic discovery runs, so scan results
                        // that arrive after cancelDiscovery are ignored.
                        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering())
                            return;

                        BluetoothDevice btDevice = result.getDevice();
                        if (btDevice != null) {
                            addBluetoothDeviceIntoList(btDevice);
                        }
                    }
                };
            }
            adapter.getBluetoothLeScanner().startScan(_scanCallBack);
        }

        // Bonded devices are added right away, before any scan results come in.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                addBluetoothDeviceIntoList(device);
            }
        }

        // The receiver is registered only when the field is null; cancelDiscovery unregisters it
        // and clears the field, so the next enumeration registers a new one.
        if (_bluetooth_receiver == null) {
            _bluetooth_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        addBluetoothDeviceIntoList(btDevice);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (_bluetooth_receiver != null)
                _activity.registerReceiver(_bluetooth_receiver, filter);
        }

        adapter.startDiscovery();
        return true;
    }

    public void clearList()
    {
        // Empties the existing adapter, so a view bound to listAdapter() shows the new rows.
        // The adapter keeps the layout chosen for the theme.
        _devices = new ArrayList<BluetoothDeviceWithName>();
        _adapter.clear();
    }

    /**
     * Returns true only if classic discovery was running when called. The BLE scan and the
     * receiver are stopped either way.
     */
    public boolean cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        boolean res = false;
        if (adapter.isDiscovering()) {
            res = true;
            adapter.cancelDiscovery();
        }
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) && (adapter.getBluetoothLeScanner() != null)) {
            if (_scanCallBack != null)
                adapter.getBluetoothLeScanner().stopScan(_scanCallBack);
        }
        if (_bluetooth_receiver != null)
        {
            if (_activity != null)
            {
                _activity.unregisterReceiver (_bluetooth_receiver);
                _bluetooth_receiver = null;
            }
        }
        _bluetooth_receiver = null;
        return res;
    }

    /**
     * It will returns 'false' if the device is already in list or it is not good device
     * It will add the device into the list if it is not repeative and it passes the _deviceFilter if this _deviceFilter is not null
     */
    public boolean addBluetoothDeviceIntoList(BluetoothDevice device) {
        // A null name becomes empty, so the filter, the comparisons and the row text all get a
        // string.
        String name = device.getName();
        if (name == null || name.length() == 0)
            name = "";

        if (_deviceFilter != null) {
            if (!_deviceFilter.isOkDevice(device, name))
                return false;
        }

        if (_devices == null)
            return false;
        String sAddress = device.getAddress();
        if (sAddress == null || sAddress.length() == 0)
            return false;

        // Devices are matched by address. A repeat never adds a row and can only fill in a missing
        // name. Example: a device first reported with no name gets a row of "\n" plus its address.
        // If it is later reported as "Rover", the entry and the row at that index take the named
        // form, then the filter is checked again on the stored device with the new name, and a
        // rejection removes both.
        for (int i = 0; i < _devices.size(); i++) {
            if (_devices.get(i).device.getAddress().equals(sAddress)) {
                if (_devices.get(i).name.isEmpty() && !name.isEmpty()) {
                    _devices.get(i).name = name;
                    // The row and the entry must change at the same index so the two lists stay
                    // aligned.
                    _adapter.remove(_adapter.getItem(i));
                    _adapter.insert(name + "\n" + device.getAddress(), i);
                    if (_deviceFilter != null && !_deviceFilter.isOkDevice(_devices.get(i).device, _devices.get(i).name)) {
                        _devices.remove(i);
                        _adapter.remove(_adapter.getItem(i));
                    }
                }
                return false;
            }
        }

        _devices.add(new BluetoothDeviceWithName(device, name));
        _adapter.add(name + "\n" + device.getAddress());
        return true;
    }

    /**
     * The index matches the row index in listAdapter(); an index out of range gives null.
     */
    public BluetoothDeviceWithName getDevice (int i)
    {
        if (i >= 0 && i < _devices.size())
            return _devices.get(i);
        return null;
    }


    /**
     * Set filter for bluetooth devices to be selected or do not go to the list
     * If this _deviceFilter is null all of them are proper
     */
    public void setDeviceFilter(BluetoothDeviceFilter deviceFilter) {
        _deviceFilter = deviceFilter;
    }
}
