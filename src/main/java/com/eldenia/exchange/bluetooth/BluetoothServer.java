/*
 * Runs one receive session over a connected Bluetooth socket on its own thread. It opens by
 * sending 21, then reads frames: a start byte 2 (more blocks follow) or 4 (last block), a two-byte
 * length, that many payload bytes, a two-byte CRC-16 and the closing byte 3. Each valid payload
 * goes to the listener's dataArrived. The server replies 6 after a good non-final block, 21 after
 * a bad one, and 35 to end; a received 35 also ends the session. _canceled, set from another
 * thread, stops both the loop and any pending read, and on exit the streams and the socket are
 * closed and _isRun returns to false.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.eldenia.exchange.DTPBlock;
import com.eldenia.exchange.ReceiveDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothServer extends Thread {
    public ReceiveDataListener _listener;

    public BluetoothSocket _socket;
    public InputStream _inputStream;
    public OutputStream _outputStream;
    public volatile boolean _isRun = false;
    public volatile boolean _canceled = false;

    /**
     * A stream that cannot be obtained stays null, and its error is printed.
     */
    public BluetoothServer(ReceiveDataListener listener, BluetoothSocket socket) {
        this._listener = listener;
        this._socket = socket;
        try {
            this._inputStream = this._socket.getInputStream();
        } catch ( IOException e ) {
            e.printStackTrace();
            this._inputStream = null;
        }

        try {
            this._outputStream = this._socket.getOutputStream();
        } catch ( IOException e ) {
            e.printStackTrace();
            this._outputStream = null;
        }
        this._isRun = false;
        this._canceled = false;
    }

    @Override
    public void run() {
        // Set first so that a controller polling isRun can see the session has started.
        this._isRun = true;
        try {
            if ( this._listener != null )
                this._listener.info("Reading");
            // The opening 21 prompts the sender, and DTPBlock.crc16init runs once before the first
            // crc16 check.
            this._outputStream.write(21); this._outputStream.flush();
            DTPBlock.crc16init();
            readLoop:
            while ( !this._canceled ) {
                // Polling available() instead of blocking in read lets the loop check _canceled at
                // least every 100 ms while idle.
                int ava = 0;
                if ( this._inputStream != null )
                    ava = this._inputStream.available();
                if ( ava > 0 ) {
                    byte b = (byte)this._inputStream.read();
                    switch ( b ) {
                        case 35:
                            // end of session
                            break readLoop;
                        case 2:
                        case 4:
                            boolean ok = true;
                            //data
                            byte[] over_data = readBytes(2, 500);
                            if ( over_data == null ) {
                                this._outputStream.write(35); this._outputStream.flush();
                                break readLoop;
                            }
                            int over = DTPBlock.byteArrayToShort(over_data);
                            // The payload and the CRC each get 200 ms; a timeout on either marks
                            // the block bad.
                            byte[] ret = readBytes(over, 200);
                            byte[] rec_crc = readBytes(2, 200);
                            byte[] rec_etx = null;
                            if ( ret == null || rec_crc == null ) {
                                ok = false;
                            } else {
                                //compute check
                                int calc_crc = DTPBlock.crc16(ret, ret.length);
                                int calc_crc_letters = DTPBlock.byteArrayToShort(rec_crc);
                                ok = (calc_crc == calc_crc_letters) && ok;
                                //Read the closing byte
                                rec_etx = readBytes(1, 200);
                                ok = (rec_etx != null && rec_etx[0] == 3) && ok;
                            }
                            if ( ok ) {
                                if ( this._listener != null )
                                    this._listener.dataArrived(ret);
                                // Start byte 4 marks the final block, so after delivery the reply
                                // is 35 and the session ends.
                                if ( b == 4 ){
                                    // last block: close the session
                                    this._outputStream.write(35); this._outputStream.flush();
                                    break readLoop;
                                } else {
                                    this._outputStream.write(6); this._outputStream.flush();
                                }
                            } else {
                                // A bad block gets 21 and the loop waits for the resend; the
                                // number of retries has no limit.
                                this._outputStream.write(21); this._outputStream.flush();
                            }
                            break;
                        // Bytes other than 2, 4 and 35 are skipped, so reading picks up again at
                        // the next start byte.
                        default:
                            // other bytes are ignored
                            break;
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including IO errors once the socket drops, ends the session and is
            // reported through info.
            if ( this._listener != null )
                this._listener.info("Cannot read data " + ex.getLocalizedMessage());
        } finally {
            // Each close is attempted on its own, so a failure closing one stream still lets the
            // others close.
            try {
                if ( this._inputStream != null )
                    this._inputStream.close();
            } catch ( Exception exx ) {
            }
            this._inputStream = null;
            try {
                if ( this._outputStream != null )
                    this._outputStream.close();
            } catch ( Exception exx ) {
            }
            this._outputStream = null;
            try {
                if ( this._socket != null )
                    this._socket.close();
            } catch (Exception exx) {
            }
            this._socket = null;
        }
        // _isRun is cleared only after cleanup, so isRun returning false means the socket has
        // already been closed.
        this._socket = null;
        //Stop
        this._isRun = false;
    }

    /**
     * Waits until at least size bytes are available, then reads them with one call. Returns null
     * on cancel, on IOException, or after timeout milliseconds. The loop does not sleep between
     * checks. With a null input stream, only size 0 succeeds; any other size waits for the
     * timeout.
     */
    public byte[] readBytes(int size, int timeout) {
        try {
            long start = System.currentTimeMillis();
            while ( true ) {
                if ( this._canceled )
                    return null;
                int ava = 0;
                if ( this._inputStream != null )
                    ava = this._inputStream.available();
                if ( ava >= size ) {
                    byte[] rsp = new byte[size];
                    this._inputStream.read(rsp);
                    return rsp;
                }
                if ( System.currentTimeMillis() - start > timeout )
                    return null;
            }
        } catch ( IOException ex ) {
            return null;
        }
    }

    public boolean isRun() {
        return this._isRun;
    }
}
