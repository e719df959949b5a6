/*
 * Runs a background loop that sends one measurement request to a laser rangefinder and then polls
 * the input stream, collecting bytes in a 1024-byte buffer and passing them to processData.
 * processData reads a little-endian float at an offset that depends on the model and posts each
 * positive value to the listener on the Android main thread. The volatile flags are shared with
 * the controlling thread: _isPaused makes the loop sleep, _isReset ends it, and _isRun reports
 * that it is running. tryToStop sets _isReset, waits, and interrupts the thread if it is still
 * running.
 */
package com.eldenia.communication.rangefinders;

import android.os.Handler;
import android.os.Looper;

import com.eldenia.utils.communication.RangefinderListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BoschGLMCWorkingThread extends Thread {
    
    public InputStream _inStream;
    public OutputStream _outStream;
    public volatile boolean _isRun = false;
    public volatile boolean _isReset = false;
    public volatile boolean _isPaused = false;
    public float _f = 0;
    public Model _model;

    /**
     * The model chooses which request bytes are sent, the minimum frame length and the offset of
     * the float in processData.
     */
    public static enum Model {
        GLM100C, GLM50C
    };

    public BoschGLMCWorkingThread(InputStream _inStream, OutputStream _outStream, Model _model) {
        this._inStream = _inStream;
        this._outStream = _outStream;
        this._model = _model;
    }
    
    
    @Override
    public void run() {
        
        // The flags are cleared at the start, so a pause or stop requested before the thread began
        // running is discarded.
        _isRun = false;
        _isReset = false;
        _isPaused = false;
        byte[] buffer = new byte[1024];
        int buffer_index = 0;        
        int data_len = 0;
        _isRun = true;
        byte[] measurement_cmd;
        byte[] measurement_cmd100C = new byte[]{(byte) 0xC0, (byte) 0x50, (byte) 0x02, (byte) 0x40, (byte) 0x00, (byte) 0x2E};
        byte[] measurement_cmd50C = new byte[]{(byte) 0xC0, (byte) 0x55, (byte) 0x02, (byte) 0x01, (byte) 0x00, (byte) 0x1A};
        
        // Every model other than GLM100C gets the second request. The request is sent once per
        // run, not on every pass of the loop.
        measurement_cmd = measurement_cmd100C;
        if (_model != Model.GLM100C) {
            measurement_cmd = measurement_cmd50C;
        }
        // A failed write is only logged, and the loop still starts and reads whatever arrives.
        if (_outStream != null) {
            try {
                _outStream.write(measurement_cmd);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        while (!_isReset) {
            try {
                if (_isPaused) {
                    // sleep 
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    continue;                   
                }
                //на случай большого количества данных будет работа по кругу с очисткой буфера после завершения разбора порции данных
                int len = 0;
                if (_inStream != null) {
                    len = _inStream.available();
                }
                // The read is capped so that at least two bytes stay free after buffer_index. For
                // example, with buffer_index 1000 at most 22 bytes are read, even if 100 are
                // available.
                len = (len < (buffer.length - 2 - buffer_index)) ? 
                    len : (buffer.length - 2 - buffer_index);
                data_len = 0;
                if (len > 0 && !_isReset && _inStream != null) {
                    data_len = _inStream.read(buffer, buffer_index, len);
                }
                if (data_len > 0) {
                    buffer_index += data_len;
                    // The index is clamped to 1023 so that a later read never starts past the end
                    // of the buffer.
                    if (buffer_index >= buffer.length - 1) {
                        buffer_index = buffer.length - 1;
                    }
                }
                
                // processData returns either the unchanged index, when there is too little data,
                // or 0, which drops everything buffered.
                if (buffer_index > 0) {
                    buffer_index = processData(buffer, buffer_index);
                }
                // The thread sleeps only when nothing was read, so a burst of data is drained
                // without delay.
                if (data_len == 0) {
                    try {
                        // sleep 
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }                
                
            } catch (IOException ex) {
                ex.printStackTrace();
                // An I/O error ends the loop for good, and _isRun is then cleared below.
                break;
            }
        }
        
        // Cleared here so that isRun reports false once the loop has exited.
        _isRun = false;        
    }
    
    /**
     * Extracts the measured length from the buffer and passes it to the listener.
     * @return new buffer index
     */
    public int processData(byte[] buffer, int buffer_index) {
        // With fewer than 23 bytes for GLM100C, or 20 for other models, nothing is consumed and
        // the caller keeps appending.
        if (buffer_index < (_model == Model.GLM100C ? 23 : 20)) {
            // not enough data for recognition
            return buffer_index;
        }
        byte[] b=new byte[4];
        // The float sits at bytes 7 to 10 for models other than GLM100C and at bytes 19 to 22 for
        // GLM100C. The length check above (20 or 23 bytes) keeps these reads inside the received
        // data.
        int start_pos = 7;
        if (_model == Model.GLM100C) {
            start_pos = 19;
        }
        for (int i = 0; i < 4; i++) {
            b[i]=buffer[start_pos + i];
        }
        
        float f = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        // The listener is copied to a local once, so a concurrent setRangefinderDataListener
        // cannot swap it between the null check and the posted call.
        final RangefinderListener listener = _listener;
        if (listener != null) {
            // Zero, negative and NaN readings are dropped, because NaN > 0 is false.
            if (f  > 0) {
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {                         
                        listener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, f);
                    }
                });
            }
        }
            
        // Returning 0 treats the whole buffer as consumed after one frame, so any extra bytes
        // already received are discarded.
        return 0;
    }
    
    
    public RangefinderListener _listener;
    
    
    /**
     * Makes up to three attempts, each setting the stop flag and waiting 100 ms, so about 300 ms
     * in total. Clearing _isPaused lets a paused loop reach its _isReset check. If the thread is
     * still running after that, it is interrupted, and the result reflects this thread's interrupt
     * flag.
     */
    public boolean tryToStop() {
        for (int tryCount=0; tryCount<3; tryCount++) {
            if (isRun()) {
                _isPaused = false;
                _isReset = true;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    break;
                }
            } else {
                break;
            }
        }
        if (isRun()) {
            interrupt();
        }

        return isInterrupted();
    }

    public boolean isRun() {
        // Both the flag and isAlive are required, so the result is false before start and after
        // the loop ends.
        return _isRun && isAlive();
    }
    

    public void setRangefinderDataListener(RangefinderListener listener) {
        this._listener = listener;
    }
    
}
