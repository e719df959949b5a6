package com.eldenia.exchange.network;

import android.util.Log;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class NetworkServer extends Thread {

    /**
     * NetworkClient connects to this same port.
     */
    public static int PORT = 8888;

    public ServerSocket _serverSocket = null;

    public boolean _isRun = false;
    public boolean _canceled = false;

    public ReceiveDataListener _listener;

    /**
     * Create a listener that will receive the file from another peer.
     *
     * @param listener
     *            The listener to listen to progress.
     */
    public NetworkServer(ReceiveDataListener listener) {
        _listener = listener;
        _isRun = false;
        _canceled = false;
     }

    public void run() {
        _isRun = true;

        _listener.receiveStarted();

        Socket clientSocket = null;
        try {
            _serverSocket = new ServerSocket(PORT);

            // Accepts a single sender. Run ends once that sender closes the connection.
            clientSocket = _serverSocket.accept();

            _listener.info("Connected");

            InputStream inputStream = clientSocket.getInputStream();

            // read until the sender closes the connection
            byte[] buffer = new byte[5000];
            int read;
            while (!_canceled && (read = inputStream.read(buffer)) != -1) {
                // Copied because the buffer is reused on the next read, and only the bytes
                // actually read are passed on.
                _listener.dataArrived(Arrays.copyOf(buffer, read));
            }

        } catch (IOException e) {
            Log.e("EXCHANGE", e.getMessage());
            _listener.info("Error " + e.getLocalizedMessage());
        } finally {
            // Closing the client socket also closes its input stream.
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException ignored) {
                    // Give up
                }
            }
            if (_serverSocket != null) {
                try {
                    _serverSocket.close();
                } catch (IOException ignored) {
                    // Give up
                }
            }
        }

        // Also reached after an error or a cancel.
        _listener.receiveFinished();
        _isRun = false;
    }

    /**
     * cancel the Server and close Socket(_serverSocket)
     */
    public void cancel() {
        // Closing the server socket makes a blocked accept throw. A blocked read only ends when
        // more data arrives or the sender closes.
        _canceled = true;
        if (_serverSocket != null) {
            try {
                _serverSocket.close();
            } catch (IOException e) {
                // Give up
            }
        }
    }
}
