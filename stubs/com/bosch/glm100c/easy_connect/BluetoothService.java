// Stand-in for the Bosch GLM / MT protocol SDK (not served): the service that holds the Bluetooth link to a GLM
// rangefinder. No such device is reachable from this machine: it never connects, so no measurement
// is ever broadcast.
package com.bosch.glm100c.easy_connect;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BluetoothService extends Service {
    public class LocalBinder extends Binder {
        public BluetoothService getService() { return BluetoothService.this; }
    }

    private final IBinder _binder = new LocalBinder();
    private boolean _discovering;

    @Override
    public IBinder onBind(Intent intent) { return _binder; }

    public boolean isConnected() { return false; }

    public void stopDiscovery() { _discovering = false; }
}
