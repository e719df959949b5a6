/*
 * Manages one two-way byte link, opened either over a Bluetooth socket by a background connect
 * thread or directly from streams the caller supplies, and offers timed reads and writes on it.
 * connectToBluetooth starts the connect thread, which reports back through the
 * DeviceConnectionListener methods this class implements. connectedOK then takes the socket
 * streams and sets status WORKED, and each callback is passed on to the caller's listener. The
 * send, read and drain methods work only while _status is WORKED and _outStream is set, and they
 * echo bytes to the optional data listener. disconnect is the shared teardown, run before each new
 * connection and on errors.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class BluetoothConnectedDevice implements DeviceConnectionListener {

    public enum Status {
        DISCONNECTED,
        CONNECTING,
        DISCONNETING,
        CONNECTED,
        WORKED
    }

    public enum Delimiters {
        EOL,
        NAK
    }

    public DeviceConnectionListener _listener;
    public DeviceDataListener _device_data_listener = null;
    public OutputStream _outStream;//for sending the data out
    public InputStream _inStream;
    public Thread _threadConnect = null;
    public Status _status = Status.DISCONNECTED;
    public BluetoothDevice _bluetoothDevice;
    public BluetoothSocket _socketBluetooth;
    /**
     * When false, disconnect neither closes nor clears the two stream fields. connectToBluetooth
     * sets it back to true only after its own disconnect call, so that call still uses the
     * previous value.
     */
    public boolean _closeStreams = true;


    public BluetoothConnectedDevice() {
    }


    /**
     * Always returns true, because the outcome arrives later as connectedOK or connectedError on
     * this object, which is passed to the thread. The old link is torn down first, so any earlier
     * connect thread is interrupted and dropped before the new one starts.
     */
    public boolean connectToBluetooth(BluetoothDevice device, DeviceConnectionListener listener) {
        _listener = listener;
        _bluetoothDevice = device;
        disconnect();
        _status = Status.CONNECTING;
        _closeStreams = true;
        _threadConnect = new BluetoothConnectThread(device, this);
        _threadConnect.start();
        return true;
    }

    /**
     * Treats the given streams as a link that is already open. Status goes straight to WORKED with
     * no thread or socket, and the current _listener is left unchanged.
     */
    public boolean connectToStream(InputStream inputStream, OutputStream outputStream, boolean closeStreams) {
        disconnect();
        // After this, reconnect() has no device to use and returns false.
        _bluetoothDevice = null;
        _closeStreams = closeStreams;
        _inStream = inputStream;
        _outStream = outputStream;
        _status = Status.WORKED;
        return true;
    }

    public Status getConnectionStatus() {
        return _status;
    }


    @Override
    public void connectionPrompt(String str) {
        if (_listener != null)
            _listener.connectionPrompt(str);
    }

    /**
     * Status and streams are updated before the caller's listener is told, so a listener that
     * sends at once finds the streams in place.
     */
    @Override
    public void connectedOK(BluetoothSocket socket) {
        _status = Status.CONNECTED;
        _socketBluetooth = socket;
        startCommunication();

        if (_listener != null)
            _listener.connectedOK(socket);
    }

    @Override
    public void connectedOK(MySocketClient socket) {
        _status = Status.CONNECTED;
        _socketBluetooth = null;//so that isConnectedByBluetooth returns false
        // With a null socket, startCommunication returns false at once and leaves both streams
        // null, so status stays CONNECTED and sends and reads are refused.
        startCommunication();
        if (_listener != null)
            _listener.connectedOK(socket);
    }

    @Override
    public void connectedError(IOException error) {
        // An error from a connect thread that is not the current one comes from an attempt that
        // was already replaced, so it is dropped instead of tearing down the newer connection.
        if (_threadConnect != null && Thread.currentThread() != _threadConnect
                && Thread.currentThread() instanceof BluetoothConnectThread)
            return;
        disconnect();

        if (_listener != null)
            _listener.connectedError(error);
    }


    @Override
    public void connectedLoginError(MySocketClient socket, String error) {
        disconnect();

        if (_listener != null)
            _listener.connectedLoginError(socket, error);
    }

    @Override
    public void disconnected() {
        if (_listener != null)
            _listener.disconnected();
    }

    /**
     * Teardown runs in this order: the streams (only if _closeStreams), then the Bluetooth socket,
     * then an interrupt to the connect thread. Close failures are printed and ignored, and status
     * ends as DISCONNECTED. The listener's disconnected() is not called from here.
     */
    public void disconnect() {
        if (_closeStreams) {
            try {
                if (_inStream != null)
                    _inStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            _inStream = null;

            try {
                if (_outStream != null)
                    _outStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            _outStream = null;
        }
        _status = Status.DISCONNETING;
        try {
            if (_socketBluetooth != null) {
                _socketBluetooth.close();
                _socketBluetooth = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (_threadConnect != null) {
            _threadConnect.interrupt();
            _threadConnect = null;
        }
        _status = Status.DISCONNECTED;
    }

    /**
     * Clears both stream fields first so no old stream survives a failed call. If either getter
     * throws, the error is logged and status still becomes WORKED, but _outStream stays null, so
     * sends, reads and clearBuffer return early.
     */
    public boolean startCommunication() {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        _inStream = null;
        _outStream = null;

        if (_socketBluetooth == null)
            return false;


        try {
            tmpIn = _socketBluetooth.getInputStream();
            tmpOut = _socketBluetooth.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothConnectedDevice", e.getLocalizedMessage());
        }

        _inStream = tmpIn;
        _outStream = tmpOut;
        _status = Status.WORKED;
        return true;
    }


    public DeviceDataListener getDeviceDataListener() {
        return _device_data_listener;
    }

    /**
     * The data listener is told of the bytes even when the write throws; only the return value
     * reports the failure.
     */
    public boolean sendCommand(byte[] d) {
        if (_status != Status.WORKED || _outStream == null) return false;

        boolean hasProblem = false;

        try {
            _outStream.write(d);
        } catch (IOException e) {
            hasProblem = true;
        }

        if (_device_data_listener != null)
            _device_data_listener.dataSent(d, 0, d.length);

        return hasProblem == false;
    }


    /**
     * Works like the whole-array form, but for the slice d[start..start+len).
     */
    public boolean sendCommand(byte[] d, int start, int len) {
        if (_status != Status.WORKED || _outStream == null) return false;

        boolean hasProblem = false;

        try {
            _outStream.write(d, start, len);
        } catch (IOException e) {
            hasProblem = true;
        }

        if (_device_data_listener != null)
            _device_data_listener.dataSent(d, start, len);

        return hasProblem == false;
    }

    /**
     * Returns true as soon as any byte in the buffer is CR (0x0d) or LF (0x0a). readTill calls it
     * on everything gathered so far, not just the newest chunk.
     */
    public boolean isEOL(byte[] bytes) {
        for (byte b : bytes) {
            if (b == 0x0d)
                return true;
            if (b == 0x0a)
                return true;
        }
        return false;
    }

    /**
     * Returns true on the first byte equal to 0x15 or 0x06 anywhere in the buffer, so either byte
     * ends readTillNAK.
     */
    public boolean isNAK(byte[] bytes) {
        for (byte b : bytes) {
            if (b == 0x15)
                return true;
            if (b == 0x06)
                return true;
        }
        return false;
    }

    public void clearBuffer() {


        clearBuffer(200);
    }


    /**
     * Reads and drops pending input for the given time, handing each chunk to the data listener
     * and sleeping 50 ms whenever nothing is available. It keeps polling until the time is up
     * unless a read throws; an interrupt does not end the wait.
     */
    public void clearBuffer(int miliSeconds) {
        if (_status != Status.WORKED || _outStream == null) return;
        try {
            long start = System.currentTimeMillis();
            int available = 0;
            while (System.currentTimeMillis() - start < miliSeconds) {
                if (_inStream.available() > 0) {
                    available = _inStream.available();
                    byte[] dataRead = new byte[available];
                    int nRead = _inStream.read(dataRead);
                    // A short read reports only the bytes actually read.
                    if (nRead > 0) {
                        if (nRead < available)
                            dataRead = Arrays.copyOf(dataRead, nRead);
                        if (_device_data_listener != null)
                            _device_data_listener.dataArrived(dataRead);
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public byte[] readTillEOL(int miliSeconds) {
        return readTill(miliSeconds, Delimiters.EOL);
    }

    public byte[] readTillNAK(int miliSeconds) {
        DLog.d("MODEM", "readTillNAK");
        return readTill(miliSeconds, Delimiters.NAK);
    }


    /**
     * Gathers input into one growing array until the delimiter appears anywhere in it or
     * miliSeconds pass, polling every 100 ms while idle. On timeout it returns the partial data,
     * which is empty if nothing came, and a read error returns an empty array. Example with EOL:
     * chunk "OK" gives a 2-byte array with no match, then chunk "\r\n" gives a 4-byte array that
     * contains CR and is returned.
     */
    public byte[] readTill(int miliSeconds, Delimiters delimiterType) {
        byte[] bytes = new byte[0];

        if (_status != Status.WORKED || _outStream == null)
            return bytes;
        try {
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < miliSeconds) {
                if (_inStream.available() > 0) {
                    int available = _inStream.available();
                    byte[] dataRead = new byte[available];
                    int nRead = _inStream.read(dataRead);

                    // A short read keeps and reports only the bytes actually read.
                    if (nRead > 0) {
                        if (nRead < available)
                            dataRead = Arrays.copyOf(dataRead, nRead);
                        available = nRead;
                        if (_device_data_listener != null)
                            _device_data_listener.dataArrived(dataRead);

                        // Appends the new chunk by copying both parts into a new array of the
                        // combined length; with 3 bytes held and 2 read, data is 5 long.
                        byte[] data = new byte[bytes.length + available];
                        System.arraycopy(bytes, 0, data, 0, bytes.length);
                        System.arraycopy(dataRead, 0, data, bytes.length, available);
                        bytes = data;
                    }
                    switch (delimiterType) {
                        case NAK:
                            if (isNAK(bytes))
                                return bytes;
                            break;
                        case EOL:
                        default:
                            if (isEOL(bytes))
                                return bytes;
                            break;
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return (new String("")).getBytes();
        }
        return bytes;
    }


    /**
     * True only while a Bluetooth socket is held; a link from streams or from a socket client
     * gives false.
     */
    public boolean isConnectedByBluetooth() {
        return (_socketBluetooth != null) ? true : false;
    }


    /**
     * Reconnects to the last Bluetooth device that was given, reporting to the new listener.
     */
    public boolean reconnect(DeviceConnectionListener listener) {
        if (_bluetoothDevice == null)
            return false;
        return connectToBluetooth(_bluetoothDevice, listener);
    }

}
