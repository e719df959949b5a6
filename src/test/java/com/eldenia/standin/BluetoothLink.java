package com.eldenia.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.UUID;

/**
 * The socket the app's next Bluetooth connection opens, made beforehand, its input a pipe of its own that a
 * stand-in feeds (toApp) while it reads what the app writes (fromApp). Robolectric's piped input refuses writes
 * once the app thread that last read from it has ended, which a device link never does; the total-station
 * exchange reads from one passing thread after another.
 */
public class BluetoothLink extends InputStream {
    public InputStream fromApp;
    public final OutputStream toApp = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            synchronized (BluetoothLink.this) {
                if (_closed) throw new IOException("Socket closed");
                _bytes.add((byte) b);
                BluetoothLink.this.notifyAll();
            }
        }
    };
    final ArrayDeque<Byte> _bytes = new ArrayDeque<>();
    boolean _closed;

    public static BluetoothLink open(BluetoothDevice device) throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        BluetoothLink link = new BluetoothLink();
        link.fromApp = shadow.getOutputStreamSink();
        Field input = ShadowBluetoothSocket.class.getDeclaredField("inputStream");
        input.setAccessible(true);
        input.set(shadow, link);
        return link;
    }

    @Override
    public synchronized int available() {
        return _bytes.size();
    }

    @Override
    public synchronized int read() throws IOException {
        while (_bytes.isEmpty()) {
            if (_closed) return -1;
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return _bytes.poll() & 0xFF;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        int first = read();
        if (first < 0) return -1;
        b[off] = (byte) first;
        int n = 1;
        while (n < len && !_bytes.isEmpty()) b[off + n++] = _bytes.poll();
        return n;
    }

    @Override
    public synchronized void close() {
        _closed = true;
        notifyAll();
    }
}
