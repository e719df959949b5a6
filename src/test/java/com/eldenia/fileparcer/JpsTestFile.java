/*
 * Builds a GREIS log in memory: chained calls each append one message to _out, and write then
 * saves the whole buffer to a file. Every typed builder packs its fields little-endian into a body
 * and hands it to message.
 */
package com.eldenia.fileparcer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Writes small GREIS (JPS) raw logs for tests: id, 3 hex digits of length, body (with a checksum byte). */
public class JpsTestFile {
    final ByteArrayOutputStream _out = new ByteArrayOutputStream();

    public JpsTestFile message(String id, byte[] body) {
        // One extra zero byte follows the body, and the header length counts it: a 5-byte date
        // body gives the head RD006.
        byte[] b = new byte[body.length + 1];
        System.arraycopy(body, 0, b, 0, body.length);
        String head = id + String.format("%03X", b.length);
        // Only five bytes of the head are written, so ids must be two characters long. Lengths
        // above 0xFFF format to four digits and are cut.
        _out.write(head.getBytes(StandardCharsets.US_ASCII), 0, 5);
        _out.write(b, 0, b.length);
        // A newline follows each message and is not counted in its length.
        _out.write('\n');
        return this;
    }

    public JpsTestFile date(int year, int month, int day) {
        return message("RD", ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).putShort((short) year).put((byte) month).put((byte) day).put((byte) 0).array());
    }

    public JpsTestFile time(long todMs) {
        return message("~~", ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) todMs).array());
    }

    public JpsTestFile position(double latDeg, double lonDeg, double height) {
        // The body is 29 bytes: latitude and longitude in radians and height as doubles, then a
        // float 0.5 and a byte 1.
        return message("PG", ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN).putDouble(Math.toRadians(latDeg))
                .putDouble(Math.toRadians(lonDeg)).putDouble(height).putFloat(0.5f).put((byte) 1).array());
    }

    public JpsTestFile satellites(int... usi) {
        byte[] b = new byte[usi.length];
        for (int i = 0; i < usi.length; i++)
            b[i] = (byte) usi[i];
        return message("SI", b);
    }

    public JpsTestFile reply(String text) {
        return message("RE", text.getBytes(StandardCharsets.US_ASCII));
    }

    public File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            _out.writeTo(os);
        }
        return file;
    }
}
