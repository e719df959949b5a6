// Part of the serial-line stand-ins (radio modem, total station): the byte loop on the streams a stand-in is given (a
// Bluetooth socket's), on its own thread until the input ends, and the writing of its answers.
package com.eldenia.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class SerialLink {
    interface ByteHandler {
        void take(int ch) throws IOException;
    }

    static Thread serve(String name, InputStream in, ByteHandler handler) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // polls as a serial port does: a piped stream's blocking read notices new data
                    // only a second late when the writer does not flush
                    if (in.available() == 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    int ch = in.read();
                    if (ch < 0) break;
                    handler.take(ch);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void write(OutputStream out, String s) throws IOException {
        if (s == null) return;
        out.write(s.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
