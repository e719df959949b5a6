/*
 * Collects paired and nearby Bluetooth devices into a list with no repeated addresses, and shows
 * each one as a "name\naddress" row in an ArrayAdapter for a list view. enumerateBluetoothDevice
 * adds bonded devices at once, then starts classic discovery with a receiver for found-device
 * broadcasts, plus a BLE scan where the platform has one. All three sources go through
 * addBluetoothDeviceIntoList, which keeps _devices and _adapter index-aligned, so getDevice(row
 * position) returns the device shown in that row. cancelDiscovery stops discovery and the BLE scan
 * and unregisters the receiver, so each enumerate call should be paired with one cancel. An
 * optional filter can reject devices by device and name.
 */
package com.eldenia.exchange.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.eldenia.exchange.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * فهرست‌گردانی ابزارهای بلوتوثی
 */
public class BluetoothEnumerator {
    public final Activity  _activity;

    public BroadcastReceiver _bluetooth_receiver;

    public ScanCallback _scanCallBack = null;

    public ArrayList<BluetoothDeviceWithName> _devices;

    public ArrayAdapter<String> _adapter;

    public BluetoothDeviceFilter _deviceFilter;

    /**
     * The theme flag only selects the row layout; the adapter starts empty, and a null filter
     * accepts every device.
     */
    public BluetoothEnumerator(Activity activity, boolean isBlackTheme) {
        this._activity = activity;
        _devices = new ArrayList<>();
        _adapter = new ArrayAdapter<>( this._activity, (isBlackTheme?R.layout.blacktheme_list_bluetooth:android.R.layout.simple_list_item_1), new ArrayList<String>());
        _deviceFilter = null;
    }

    public ListAdapter listAdapter(){
        return _adapter;
    }

    /**
     * بررسی قابلیت‌های بلوتوثی
     * @return false صورتی که نشود استفاده کرد
     */
    public boolean checkBluetooth(){
        BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myBluetooth == null)
            return false; //Device does not support Bluetooth
        // When the adapter is off, this asks the user to turn Bluetooth on and to make the device
        // discoverable for 300 seconds, then returns true at once without waiting for either
        // answer; the negative request code means no onActivityResult is delivered.
        if (!myBluetooth.isEnabled()) {
            //Bluetooth is turned off
            int request_code = -1;
            Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this._activity.startActivityForResult(enableAdapter, request_code);
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            this._activity.startActivity(discoverableIntent);
            return true;
        }

        // An adapter that is enabled but not yet STATE_ON is polled up to 100 times at 100 ms
        // intervals, about 10 seconds in all; true is returned whether or not ON was reached, and
        // an interrupt ends the wait early.
        int i = 0;
        int ss = myBluetooth.getState();
        while (i < 100 && ss != BluetoothAdapter.STATE_ON) {
            try {
                Thread.sleep(100);
                i++;
                ss = myBluetooth.getState();
            } catch ( InterruptedException e) {
                break;
            }
        }
        return true;
    }

    /**
     * فهرست‌گردانی ابزارهای بلوتوثی
     * @return false صورتی که بلوتوثی در دسترس نباشد
     */
    public boolean enumerateBluetoothDevice(){
        BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myBluetooth == null)
            return false; //Device does not support Bluetooth
        // Any discovery already in progress is cancelled so a fresh one can be started below.
        if ( myBluetooth.isDiscovering() ) {
            myBluetooth.cancelDiscovery();
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            if ( myBluetooth.getBluetoothLeScanner() != null ) {
                // The callback is created once and kept in the field, so cancelDiscovery can pass
                // the same instance to stopScan.
                if ( _scanCallBack == null )
                    _scanCallBack = new ScanCallback() {
                        @Override
                        public void onScanResult(int callbackType, ScanResult result) {
                            super.onScanResult(callbackType, result);
                            // BLE results are dropped whenever classic discovery is not running,
                            // so the scan only adds devices while discovery is active.
                            if ( !BluetoothAdapter.getDefaultAdapter().isDiscovering() )
                                return;
                            BluetoothDevice dev = result.getDevice();
                            if ( dev != null ) {
                                addBluetoothDeviceIntoList(dev);
                            }
                        }
                    };

                myBluetooth.getBluetoothLeScanner().startScan(_scanCallBack);
            }
        }

        // Bonded devices are listed straight away, before any discovery result arrives.
        Set<BluetoothDevice> pairedDevices = myBluetooth.getBondedDevices();
        if ( pairedDevices != null && pairedDevices.size() > 0 )
            for ( BluetoothDevice dev : pairedDevices ) {
                addBluetoothDeviceIntoList(dev);
            }

        // A receiver is registered only when none is held, which prevents a second registration on
        // repeated calls; cancelDiscovery clears the field so the next call registers again.
        if ( _bluetooth_receiver == null ) {
            _bluetooth_receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
// Get the BluetoothDevice object from the Intent
                        BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        addBluetoothDeviceIntoList(dev);
                    }
                }
            };

            // Register the BroadcastReceiver
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            if (_bluetooth_receiver != null )
                _activity.registerReceiver(_bluetooth_receiver, filter); // Unregistered in cancelDiscovery
        }

        // Discovery results arrive later through the receiver; the true result only means
        // discovery was requested.
        myBluetooth.startDiscovery();
        return true;
    }

    public boolean cancelDiscovery(){
        BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if (myBluetooth == null)
            return false; //Device does not support Bluetooth

        // The result is true only if classic discovery was running and got cancelled; the BLE scan
        // and the receiver are cleaned up either way.
        boolean found = false;

        if ( myBluetooth.isDiscovering() ) {
            myBluetooth.cancelDiscovery();
            found = true;
        }

        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
            if ( myBluetooth.getBluetoothLeScanner() != null )
                if ( _scanCallBack != null )
                    myBluetooth.getBluetoothLeScanner().stopScan(_scanCallBack);

        // Clearing the field lets a later enumerateBluetoothDevice register a new receiver.
        if ( _bluetooth_receiver != null && _activity != null ) {
            _activity.unregisterReceiver(_bluetooth_receiver);
            _bluetooth_receiver = null;
        }
        _bluetooth_receiver = null;

        return found;
    }

    /**
     * Returns true only when a new device was appended. A null or empty name becomes "", and the
     * filter sees that name. Devices without an address are rejected, and duplicates are matched
     * by address. Example: a device first seen unnamed gets the row "\nAA:BB…"; seen again as
     * "Printer", its row at the same index becomes "Printer\nAA:BB…". The stored device is then
     * checked against the filter again and removed from both lists if rejected.
     */
    public boolean addBluetoothDeviceIntoList(BluetoothDevice dev){
        String name = dev.getName();
        if (name == null || name.length() == 0 )
            name = "";
        if ( _deviceFilter != null )
            if ( !_deviceFilter.isOkDevice(dev, name) )
                return false;

        if ( _devices == null )
            return false;

        String tmp_mac = dev.getAddress();
        if ( tmp_mac == null || tmp_mac.length() == 0 )
            return false;

        // The same counter indexes _devices and _adapter because both lists are always changed
        // together.
        for ( int counter = 0; counter < _devices.size(); counter++ ) {
            if ( _devices.get(counter).device.getAddress().equals(tmp_mac) ) {
                if (_devices.get(counter).name.isEmpty() && !name.isEmpty()) {
                    _devices.get(counter).name = name;
                    // Removing and then inserting at the same index keeps the row aligned with its
                    // entry in _devices.
                    _adapter.remove( _adapter.getItem(counter) );
                    _adapter.insert(name + "\n" + dev.getAddress(), counter);
                    if ( _deviceFilter != null )
                        if ( !_deviceFilter.isOkDevice(_devices.get(counter).device, _devices.get(counter).name) ) {
                            _devices.remove(counter);
                            _adapter.remove( _adapter.getItem(counter) );
                        }
                }
                return false;
            }
        }

        _devices.add( new BluetoothDeviceWithName(dev, name) );
        _adapter.add(name + "\n" + dev.getAddress());
        return true;
    }

    /**
     * The index is an adapter row position; an out-of-range index gives null instead of an
     * exception.
     */
    public BluetoothDeviceWithName getDevice(int index) {
        if ( index < 0 || index >= _devices.size() ) {
            return null;
        }
        return _devices.get(index);
    }

    /**
     * The filter applies only to devices added after this call; entries already listed are not
     * checked again.
     */
    public void setDeviceFilter(BluetoothDeviceFilter deviceFilter) {
        this._deviceFilter = deviceFilter;
    }
}
