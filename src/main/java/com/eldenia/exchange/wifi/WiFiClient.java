/*
 * Sends one local file over TCP to port 8888 of the Wi-Fi Direct group owner, on its own thread.
 * run() connects, copies the file in 1024-byte chunks, reports each chunk size to the
 * SendDataListener, and always ends with sendFinished. cancel(), called from another thread, sets
 * a flag that is checked between chunks and closes the shared socket, so a blocked connect or
 * write ends with an IOException.
 */
package com.eldenia.exchange.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import com.eldenia.exchange.SendDataListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WiFiClient extends Thread {

    public int _index = 0;

    public SendDataListener _listener;

    public boolean  _canceled;

    public WifiP2pDevice _device;
    public WifiP2pInfo _info;

    public File _fileToSend;
    public Socket _socket;

    public WiFiClient(WifiP2pInfo connector, File fileToSend,  SendDataListener listener) {
        _info = connector;
        _device = null;
        _fileToSend = fileToSend;
        _listener = listener;
        _canceled = false;
    }

    @Override
    public void run() {

        if ( _listener != null) {
            _listener.info("Connecting");
        }
        // Uses the group owner's IP address from the connection info when it is present, and
        // otherwise the address of _device.
        String host = _info != null? _info.groupOwnerAddress.getHostAddress(): _device.deviceAddress;
        // Same port that WiFiServer listens on.
        int port = 8888;
        int len;
        // Kept in _socket so cancel() can close it from another thread.
        Socket socket = _socket = new Socket();
        byte buf[]  = new byte[1024];

        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            socket.bind(null);
            // A 500 ms timeout makes an unreachable group owner fail quickly. The IOException is
            // reported through info().
            socket.connect((new InetSocketAddress(host, port)), 500);

            outputStream = socket.getOutputStream();
            inputStream = new BufferedInputStream(new FileInputStream(_fileToSend));
            while ((len = inputStream.read(buf)) != - 1) {
                // The flag is checked after each read, so a chunk read after cancel() is
                // discarded.
                if (_canceled) break;

                outputStream.write(buf, 0 , len);

                // Reports this chunk's length, not a total. A 2500-byte file gives 1024, 1024 and
                // 452.
                _listener.dataSent(len);
            }
        }
        catch (FileNotFoundException e)
        {
            _listener.info("Error:" + e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            _listener.info("Error:" + e.getLocalizedMessage());
        }
        finally
        {
            // cancel() may already have closed the socket and cleared _socket, and then this step
            // is skipped.
            if( _socket != null) {
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // Give up
                    }
                }
                _socket = null;
            }

            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if ( inputStream != null ) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            // Runs last, after success, error or cancel.
            if ( _listener != null) {
                _listener.sendFinished();
            }
        }
    }

    public void cancel() {
        _canceled = true;
        Socket socket = _socket;
        if( socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // Give up
                }
            }
            _socket = null;
        }
    }
}
