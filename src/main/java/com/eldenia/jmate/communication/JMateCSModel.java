/*
 * Bridges measurements to a native "jserver" library that converts between device readings and
 * horizontal angle, vertical angle and slope distance. The constructor tries to load the library,
 * and every public method bails out if loading failed. connectToEthernet stores the native handle
 * in _s and marks the model as connected. The two converters call native code under _cs_mutex and
 * write the three results back into the JMateMeasurement they are given. disconnect releases the
 * handle under the same lock.
 */
package com.eldenia.jmate.communication;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.jmate.communication.json.gear.EdmReportData;

import java.io.IOException;

public class JMateCSModel implements JMateMeasurementConverter {


    /**
     * target is not used. The handle returned by connectToJServer goes into _s, and the listener
     * is told connected with a null client, or the error when the handle is negative.
     */
    public boolean connectToEthernet(ReceiverInfo target, DeviceConnectionListener listener) {
        if (!_isLibraryLoaded) {
            return false;
        }

        _listener = listener;

        _s = connectToJServer("");
        if (_s < 0) {
            if (_listener != null) {
                _listener.connectedError(new IOException("No connection to the calibration server"));
            }
            return false;
        }
        if (_listener != null) {
            _listener.connectedOK((MySocketClient) null);
        }
        _isConnected = true;
        return true;
    }

    public boolean convertToDevice(JMateMeasurement jmateMeas) {
        if (!_isLibraryLoaded) {
            return false;
        }

        if (!_isConnected) {
            return false;
        }

        if (jmateMeas == null)
            return false;

        // Requires a positive SD_M and an existing edmData object to receive the converted
        // distance.
        if (jmateMeas.edmData == null || jmateMeas.SD_M <= 0) {
            return false;
        }

        // _isConnected is checked again under the lock because disconnect may have closed the
        // handle between the first check and this point.
        synchronized (_cs_mutex) {
            if (!_isConnected) {
                return false;
            }
            double[] HA_VA_SD = new double[3];
            // A nonzero return counts as success. Indexes 0 and 1 of HA_VA_SD become the angle
            // fields, and index 2 goes to edmData.distMM.
            int ret = convertToDevice(_s, jmateMeas.HA_Deg, jmateMeas.VA_Deg, jmateMeas.SD_M, HA_VA_SD);
            if (ret != 0) {
                if (jmateMeas.edmData == null)
                    jmateMeas.edmData = new EdmReportData();

                jmateMeas.isOK = true;
                jmateMeas.horAngleSeconds = HA_VA_SD[0];
                jmateMeas.vertAngleSeconds = HA_VA_SD[1];
                jmateMeas.edmData.distMM = HA_VA_SD[2];
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean convertToClassic(JMateMeasurement jmateMeas) {
        if (!_isLibraryLoaded) {
            return false;
        }
        if (!_isConnected) {
            return false;
        }

        // Only a measurement already marked isOK, with a positive distMM, is converted back.
        if (jmateMeas == null || !jmateMeas.isOK || jmateMeas.edmData == null || jmateMeas.edmData.distMM <= 0) {
            return false;
        }

        synchronized (_cs_mutex) {
            if (!_isConnected) {
                return false;
            }
            double[] HA_VA_SD = new double[3];
            int ret = convertToClassic(_s, jmateMeas.horAngleSeconds, jmateMeas.vertAngleSeconds, jmateMeas.edmData.distMM, HA_VA_SD);
            // On success, isCalibratedOK is set and the degree and distance fields are overwritten
            // in place. On failure the measurement is left as it was.
            if (ret != 0) {
                jmateMeas.isCalibratedOK = true;
                jmateMeas.HA_Deg = HA_VA_SD[0];
                jmateMeas.VA_Deg = HA_VA_SD[1];
                jmateMeas.SD_M = HA_VA_SD[2];

                return true;
            }
            return false;
        }
    }

    public void disconnect() {
        if (!_isLibraryLoaded) {
            return;
        }
        synchronized (_cs_mutex) {
            disconnectFromServer(_s);
            // Resetting to -1 restores the initial value, and clearing _isConnected makes later
            // conversions return false.
            _s = -1;
            _isConnected = false;
        }
    }

    public JMateCSModel() {
        try {
            // If loadLibrary throws UnsatisfiedLinkError, the flag stays false and the error is
            // swallowed. Every method then returns false or does nothing.
            _isLibraryLoaded = false;
            System.loadLibrary("jserver");
            _isLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
        }
        // new String gives each instance its own lock object instead of the interned "CS" literal
        // that other code could share.
        _cs_mutex = new String("CS");
    }

    /**
     * These four methods are bound to the jserver library. A negative handle from connectToJServer
     * is treated as failure.
     */
    public native int connectToJServer(String jserver);
    public native int  convertToClassic(int serverHandle, double h, double v, double d, double[] HA_VA_SD);
    public native int  convertToDevice(int serverHandle, double h, double v, double d, double[] HA_VA_SD);
    public native void disconnectFromServer(int serverHandle);

    public DeviceConnectionListener _listener;
    public int _s = -1;
    public boolean _isConnected = false;
    public String _cs_mutex = "CS";
    public boolean _isLibraryLoaded = false;

}
