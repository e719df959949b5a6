/*
 * Receives one incoming TCP stream on port 8888 on its own thread and passes the bytes to a
 * ReceiveDataListener. run() signals receiveStarted, accepts a single connection and forwards each
 * read as an exactly sized array. It then closes both sockets before calling receiveFinished.
 * cancel() sets a flag and closes the sockets, so a blocked accept or read ends with an
 * IOException.
 */
package com.eldenia.exchange.wifi;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class WiFiServer extends Thread{

    public ReceiveDataListener _listener;

    public boolean _isRun = false;
    public volatile boolean _canceled = false;

    /**
     * Volatile so that cancel() on another thread sees the sockets that run() creates.
     */
    public volatile ServerSocket _serverSocket;

    private volatile Socket _socket;

    public WiFiServer(ReceiveDataListener listener) {
        _listener = listener;

        _isRun = false;
        _canceled = false;
    }

    @Override
    public void run() {
        int bufferSize = 5000;

        _isRun = true;
        _listener.receiveStarted();

        try
        {
            _serverSocket = new ServerSocket(8888);
            // Covers a cancel() that came before the socket existed: the closed socket makes
            // accept throw at once.
            if (_canceled) _serverSocket.close();
            // Blocks until a sender connects, and only this first connection is served.
            Socket socket = _serverSocket.accept();
            _socket = socket;
            if (_canceled) socket.close();

            _listener.info("Connected");

            InputStream inputStream = socket.getInputStream();

            byte[] readBuffer = new byte[bufferSize];
            int size;
            while ((size = inputStream.read(readBuffer)) != -1) {
                // Checked after each read, so data read after cancel() is dropped.
                if (_canceled) break;

                // For example, with 12000 bytes sent, a single read returns at most 5000 of them.
                byte[] buffer = new byte[size];
                System.arraycopy(readBuffer, 0, buffer, 0, size);

                _listener.dataArrived(buffer);
            }
        }
        catch (IOException e)
        {
            Log.e("EXCHANGE", e.getMessage());
            _listener.info("Error " + e.getLocalizedMessage());
        }
        finally
        {
            if (_socket != null) {
                try {
                    _socket.close();
                } catch (IOException e) {
                }
            }
            if (_serverSocket != null) {
                try {
                    _serverSocket.close();
                } catch (IOException e) {
                }
            }
        }

        // Called after the sockets are closed, both on a normal end of stream and after an
        // IOException.
        _listener.receiveFinished();

        _isRun = false;
    }

    public void cancel() {
        _canceled = true;
        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
            }
        }
        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
            }
        }
    }


}
