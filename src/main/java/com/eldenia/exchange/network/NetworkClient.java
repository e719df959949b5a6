/*
 * Sends one file to a peer over TCP on a background thread. run connects to the receiver's port at
 * the given address, copies the file onto the socket in fixed-size chunks, and reports progress,
 * errors and completion to the listener. cancel, called from another thread, sets a flag that is
 * checked between chunks and closes the shared socket.
 */
package com.eldenia.exchange.network;

import com.eldenia.exchange.SendDataListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkClient extends Thread {


    /**
     * Set by run and cleared by either run or cancel, so both threads touch it; cancel copies it
     * to a local before using it.
     */
    public Socket _socket;

    public int _index;

    public File _fileToSend;

    public SendDataListener _listener;

    public InetAddress _address;

    public boolean _canceled;

    /**
     * Create a client thread that uses the address to connect the other peer.
     *
     * @param address
     *            The address of the other peer.
     */
    public NetworkClient(InetAddress address, File fileToSend, SendDataListener listener) {
        _index = 0;
        _fileToSend = fileToSend;

        _listener = listener;
        _canceled = false;
        _address = address;
    }

    public void run() {
        if (_listener != null) {
            _listener.info("Connecting");
        }
        int port = NetworkServer.PORT;

        Socket socket = _socket = new Socket();

        InputStream inputStream = null;
        OutputStream outputStream = null;


        try {
            byte[] byteStream = new byte[1024];

            int read;

            // Binding to null picks an ephemeral local port and any local address; connect gives
            // up after 500 ms, and that IOException is reported below.
            socket.bind(null);
            socket.connect(new InetSocketAddress(_address, port), 500);

            outputStream = socket.getOutputStream();

            inputStream = new BufferedInputStream(new FileInputStream(_fileToSend));

            // Chunks never exceed 1024 bytes, so the dataSent counts add up to the bytes written,
            // e.g. 1024, 1024 and 452 for a 2500-byte file; a cancel seen here stops before the
            // next write.
            while ((read = inputStream.read(byteStream)) != -1) {
                if (_canceled) {
                    break;
                }

                outputStream.write(byteStream, 0, read);
                _listener.dataSent(read);
            }

        } catch (FileNotFoundException e) {
            _listener.info("Error:" + e.getLocalizedMessage());

        } catch (IOException e) {
            _listener.info("Error:" + e.getLocalizedMessage());
        } finally {
            // If cancel already nulled _socket, it also closed the socket, so this block is
            // skipped.
            if (_socket != null) {
                if (!socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // Give up
                    }
                }
                _socket = null;
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Give up
                }
            }

            // Reached on success, error and cancel alike, once per run.
            if (_listener != null) {
                _listener.sendFinished();
            }
        }
    }

    /**
     * cancel sending the file.
     *
     * close internal sockets.
     */
    public void cancel() {
        // Meant to be called from another thread. Closing the socket makes a blocked connect or
        // write fail, and run then ends through its error path.
        _canceled = true;
        Socket socket = _socket;
        if (socket != null) {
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
