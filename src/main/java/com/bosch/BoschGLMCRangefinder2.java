/*
 * Connects a laser rangefinder over Bluetooth and forwards its length readings to a registered
 * listener. When a saved settings file exists, construction builds a device record from its stored
 * name and address and calls start. Start starts and binds the Bluetooth service and registers a
 * receiver for connection and measurement broadcasts. Connection broadcasts create or tear down
 * the device controller, measurement broadcasts go to the listener, and disconnect undoes start in
 * reverse order. One shared instance is held in a static field and released through freeInstance.
 */
package com.bosch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bosch.glm100c.easy_connect.BluetoothService;
import com.bosch.glm100c.easy_connect.GLMDevice;
import com.bosch.glm100c.easy_connect.GLMDeviceController;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

import java.io.File;

public class BoschGLMCRangefinder2 implements UtilsRangefinder {

    public volatile static BoschGLMCRangefinder2 _instance;
    /**
     * Clears the rangefinder registered with the communication utilities first, then disconnects
     * and drops the held instance; with no instance it only clears that registration.
     */
    public synchronized static void freeInstance() {
        UtilsCommunication.setRangefinder(null);
        if (_instance != null) {
            _instance.disconnect();
        }
        _instance = null;
    }

    public Context _activity;
    public RangefinderListener _listener;

    /**
     * The constructor only connects when this file exists in the shared settings folder.
     */
    public File settingsFile() {
        return new File(FileFunctions.getSettingsFolder(), "Rangerfinder.ini");
    }

    public GLMDevice _device;
    /**
     * Without a settings file, no device is built and start is not called, so nothing is bound or
     * registered until start is called directly; missing keys fall back to the given default.
     */
    public BoschGLMCRangefinder2() {
        File file = settingsFile();
        if (file.exists()) {
            IniFile iniFile = new IniFile();
            iniFile.readIniFile(file);

            String address = iniFile.extractIniValue("General", "Address", "");
            String name = iniFile.extractIniValue("General", "Name", "");

            _device = new GLMDevice();
            _device.setName(name);
            _device.setMacAddress(address);

            start();
        }
    }

    public BluetoothService _btService;
    public GLMDeviceController _deviceController;
    /**
     * _btService is null until the bind requested in start completes, and becomes null again when
     * the service disconnects.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            _btService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {

            BluetoothService.LocalBinder binder = (BluetoothService.LocalBinder)service;

            _btService = binder.getService();

        }};

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // handle connection status updates and incoming measurements
            if (intent != null && "CONNECTION_STATUS_UPDATE".equals(intent.getAction())) {
                int connectionStatus = intent.getIntExtra("CONNECTION_STATUS", 0);
                // status 2 means connected
                if (connectionStatus == 2) {
                    setupDeviceController();
                } else {
                    destroyDeviceController();
                }
            } else if (intent != null && "SYNC_CONTAINER_RECEIVED".equals(intent.getAction()) && !intent.getExtras().isEmpty()) {
                float dist = intent.getFloatExtra("MEASUREMENT", 0);
                if (_listener != null) {
                    _listener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, dist);
                }
            }
        }
    };

    /**
     * When a controller already exists, it is destroyed and the recursive call then finds the
     * field null and creates a fresh one, so at most one controller is alive. If the service
     * reports it is not connected, any existing controller is destroyed instead.
     */
    public final void setupDeviceController() {
        if (_btService.isConnected()) {
            if (_deviceController == null) {
                _deviceController = new GLMDeviceController(_btService);
                _deviceController.init(_btService);
            } else {
                destroyDeviceController();
                setupDeviceController();
            }
        } else {
            destroyDeviceController();
        }
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public final void destroyDeviceController() {
        if (_deviceController!=null) {
            _deviceController.destroy();
            _deviceController = null;
        }
    }

    /**
     * Starting before binding keeps the service running apart from the binding until disconnect
     * stops it. With no active context, nothing is started and _activity stays null.
     */
    public void start() {
        _activity = JavadActivity.getActiveContext();
        if (_activity!=null) {
            Intent startServiceIntent = new Intent(_activity, BluetoothService.class);
            _activity.startService(startServiceIntent);

            Intent bindServiceIntent = new Intent(_activity, BluetoothService.class);
            _activity.bindService(bindServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

            IntentFilter filter = new IntentFilter();
            filter.addAction("CONNECTION_STATUS_UPDATE");
            filter.addAction("SYNC_CONTAINER_RECEIVED");
            _activity.registerReceiver(mReceiver, filter);

        }
    }

    /**
     * The receiver is unregistered before unbinding, so no status broadcast can rebuild the
     * controller while the service goes away. Discovery is stopped while the service reference is
     * still held. If start never ran, only the controller is destroyed.
     */
    public void disconnect() {

        destroyDeviceController();

        if (_activity!=null) {
            _activity.unregisterReceiver(mReceiver);
        }

        if (_btService!=null) {
            _btService.stopDiscovery();
        }

        if (_activity!=null) {
            _activity.unbindService(mConnection);
            _activity.stopService(new Intent(_activity, BluetoothService.class));
            _btService = null;
        }

    }

    /**
     * Replaces any previous listener; passing null stops readings from being forwarded.
     */
    @Override
    public void setRangefinderDataListener(RangefinderListener listener) {
        _listener = listener;
    }
}
