// Stand-in for a J-Tip magnetic locator (a device these machines lack): over the streams it is given (a
// Bluetooth socket's) it sends, 10 times a second, the 40-byte measurement packets JTipWorkingThread
// parses: bytes AA 55, a packet counter, two 3-axis magnetometers (16-bit, little-endian, 0.1 uT a count)
// and the byte sum of the first 18 bytes. The field is the earth's plus that of a buried iron object (a
// dipole magnetised along the earth's field), seen at the tip's own position (sensor 1) and 0.5 m up the
// pole (sensor 2); the holder's hand turns the pole a little with every packet (heading and tilt), and
// each sensor adds its own offset and axis gains, as an uncalibrated magnetometer does.
package com.eldenia.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JTipStandIn {
    /** Tip position in metres (east, north, up); moved by the holder. */
    public volatile double _x = 20, _y = 0, _z = 0;
    /** The buried object: position (m) and magnetic moment (A m2). */
    public double[] _target = {0, 0, -0.5};
    public double _moment = 100;
    /** Earth field in counts (0.1 uT): total and inclination (down, north). */
    public double _earth = 480, _inclinationDeg = 65;
    /** Offsets (counts) and axis gains of the two sensors. */
    public double[] _bias1 = {35, -20, 15}, _gain1 = {1.04, 0.97, 1.0};
    public double[] _bias2 = {-12, 8, 25}, _gain2 = {0.98, 1.02, 1.03};
    public int _packet;
    /** Magnitude of sensor 1's raw vector in each packet sent. */
    public final List<Double> _sentMag1 = new CopyOnWriteArrayList<>();

    /** Sends on its own thread until the stream is closed; what the app writes is read and dropped. */
    public Thread serve(final InputStream in, final OutputStream out) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    while (in.available() > 0) in.read();
                    out.write(packet());
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }, "JTipStandIn");
        t.setDaemon(true);
        t.start();
        return t;
    }

    synchronized byte[] packet() {
        int n = ++_packet;
        double heading = n * 0.61, tilt = 1.2 * Math.sin(n * 0.37);
        double[] up = rotate(new double[] {0, 0, 1}, heading, tilt);
        short[] m1 = sensor(new double[] {_x, _y, _z}, heading, tilt, _bias1, _gain1);
        short[] m2 = sensor(new double[] {_x + 0.5 * up[0], _y + 0.5 * up[1], _z + 0.5 * up[2]}, heading, tilt, _bias2, _gain2);
        _sentMag1.add(Math.sqrt((double) m1[0] * m1[0] + (double) m1[1] * m1[1] + (double) m1[2] * m1[2]));
        byte[] p = new byte[40];
        p[0] = (byte) 0xAA;
        p[1] = 0x55;
        for (int i = 0; i < 4; i++) p[2 + i] = (byte) (n >> (8 * i));
        for (int i = 0; i < 3; i++) {
            putShort(p, 6 + 2 * i, m1[i]);
            putShort(p, 12 + 2 * i, m2[i]);
        }
        int sum = 0;
        for (int i = 0; i < 18; i++) sum += p[i] & 0xFF;
        putShort(p, 18, (short) sum);
        return p;
    }

    static void putShort(byte[] p, int at, short v) {
        p[at] = (byte) v;
        p[at + 1] = (byte) (v >> 8);
    }

    /** The field (counts, east/north/up) at a point: earth plus the dipole's. */
    double[] field(double[] at) {
        double inc = Math.toRadians(_inclinationDeg);
        double[] e = {0, _earth * Math.cos(inc), -_earth * Math.sin(inc)};
        double[] r = {at[0] - _target[0], at[1] - _target[1], at[2] - _target[2]};
        double d = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        double[] m = new double[3];
        double mr = 0;
        for (int i = 0; i < 3; i++) {
            m[i] = _moment * e[i] / _earth;
            mr += m[i] * r[i] / d;
        }
        // mu0/4pi = 1e-7 T m/A, and 1 T = 1e7 counts
        double[] b = new double[3];
        for (int i = 0; i < 3; i++) b[i] = e[i] + (3 * mr * r[i] / d - m[i]) / (d * d * d);
        return b;
    }

    /** A sensor's raw reading: the field turned into the pole's frame, with its gains and offset. */
    short[] sensor(double[] at, double heading, double tilt, double[] bias, double[] gain) {
        double[] b = field(at);
        // world -> pole frame: the inverse of rotate()
        double c = Math.cos(-heading), s = Math.sin(-heading);
        double[] v = {c * b[0] - s * b[1], s * b[0] + c * b[1], b[2]};
        c = Math.cos(-tilt);
        s = Math.sin(-tilt);
        v = new double[] {v[0], c * v[1] - s * v[2], s * v[1] + c * v[2]};
        short[] raw = new short[3];
        for (int i = 0; i < 3; i++) raw[i] = (short) Math.round(gain[i] * v[i] + bias[i]);
        return raw;
    }

    /** Pole frame -> world: tilt about the pole's x axis, then heading about the vertical. */
    static double[] rotate(double[] v, double heading, double tilt) {
        double c = Math.cos(tilt), s = Math.sin(tilt);
        double[] w = {v[0], c * v[1] - s * v[2], s * v[1] + c * v[2]};
        c = Math.cos(heading);
        s = Math.sin(heading);
        return new double[] {c * w[0] - s * w[1], s * w[0] + c * w[1], w[2]};
    }
}
