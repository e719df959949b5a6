/*
 * Listens for one incoming RFCOMM connection on a fixed service UUID, hands the socket to a
 * BluetoothServer session thread, and finishes once that session stops. The constructor opens the
 * listening socket; a missing adapter or a failed listen leaves the controller cancelled, so run
 * skips the loop. run reports receiveStarted, then Connecting, Connected and Received through
 * info, and ends with cancel and receiveFinished. cancel may be called from another thread to stop
 * both a blocked accept and a running session.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.util.UUID;

/**
 * به روش گوش‌به‌زنگ در انتظار اطلاعات است
 */
public class BluetoothServerController extends Thread {
    /**
     * Clients must connect with this same UUID to reach the listening socket.
     */
    public static final UUID uuid = UUID.fromString("8989063a-c9af-463a-b3f1-f21d9b2b827b");

    public ReceiveDataListener _listener;

    public boolean _cancelled;
    public BluetoothServerSocket _serverSocket;
    public volatile BluetoothServer _server;

    public BluetoothServerController(ReceiveDataListener listener) {
        this._listener = listener;
        BluetoothAdapter myBluetooth = BluetoothAdapter.getDefaultAdapter();
        if ( myBluetooth == null ) {
            this._serverSocket = null;
            this._cancelled = true;
        } else {
            try {
                this._serverSocket = myBluetooth.listenUsingRfcommWithServiceRecord("test", uuid);
            } catch (IOException ex) {
                this._serverSocket = null;
            }
            // The controller is cancelled exactly when no server socket could be opened.
            this._cancelled = this._serverSocket == null;
        }
    }

    @Override
    public void run() {
        BluetoothSocket socket;
        BluetoothServer server = null;
        if ( this._listener != null )
            this._listener.receiveStarted();
        while ( !this._cancelled ) {
            if ( server == null ) {
                try {
                    // accept blocks until a client connects; closing the socket through cancel
                    // makes it throw, which ends the loop.
                    socket = this._serverSocket.accept();
                } catch (IOException ex) {
                    break;
                }
                if (!this._cancelled && socket != null) {
                    if ( this._listener != null )
                        this._listener.info("Connecting");
                    // The session is also stored in the volatile field so that cancel, running on
                    // another thread, can reach it.
                    server = this._server = new BluetoothServer(this._listener, socket);
                    server.start();
                    //Wait for the server thread to start
                    for ( int i = 0; i < 50; i++ )
                        if ( !server.isRun() )
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                break;
                            }
                    // The wait above allows up to 50 × 100 ms, about 5 seconds, for the session to
                    // report running, and exits early once it does.
                    if ( this._listener != null )
                        this._listener.info("Connected");
                }
            }

            // While the session runs, this check repeats without sleeping; once isRun reads false,
            // including when the session never started within the wait, receiving is over.
            if ( server != null && !server.isRun() ) {
                if (this._listener != null)
                    this._listener.info("Received");
                break;
            }
        }
        // Frees the listening socket once the session is over, so the next receive can listen.
        cancel();
        if ( this._listener != null )
            this._listener.receiveFinished();
    }

    /**
     * Closing the server socket makes a blocked accept throw, which ends run. A running session
     * is told to stop too, and it closes its socket.
     */
    public void cancel(){
        // The flag is set before closing the socket, so run leaves its loop when accept throws.
        this._cancelled = true;
        BluetoothServer server = this._server;
        if ( server != null )
            server._canceled = true;
        try {
            this._serverSocket.close();
        } catch ( Exception ex ){
        }
        this._serverSocket = null;
    }
}
