package com.eldenia.exchange.wifi;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Thread that accepts one connection on port 8888, the port WiFiClient sends to. It passes
 * received bytes to the listener in chunks of at most 5000 bytes.
 */
public class WiFiServer extends Thread{

    public ReceiveDataListener _listener;

    public boolean _isRun = false;
    public boolean _canceled = false;

    public ServerSocket _serverSocket;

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
            Socket socket = _serverSocket.accept();

            _listener.info("Connected");

            InputStream inputStream = socket.getInputStream();

            while (inputStream.available() > 0) {
                if (_canceled) break;

                int size = inputStream.available();
                // For example, with 12000 bytes available, the array for this pass is 5000 long.
                if ( size > bufferSize ) {
                    size = bufferSize;
                }

                byte[] buffer = new byte[size];
                inputStream.read(buffer);

                _listener.dataArrived(buffer);
            }
        }
        catch (IOException e)
        {
            Log.e("EXCHANGE", e.getMessage());
            _listener.info("Error " + e.getLocalizedMessage());
        }

        // Reached after success or after an error, including the error raised when cancel() closes
        // the socket during accept().
        _listener.receiveFinished();

        _isRun = false;
    }

    /**
     * Closing the server socket makes a pending accept() throw, so run() ends through its catch.
     */
    public void cancel() {
        _canceled = true;
        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
            }
        }
    }


}
