// Stand-in for the GNSS receiver (a device these machines lack): a small TCP server on this machine
// that speaks the receiver's text commands and binary messages the way ReceiverModel /
// ReceiverWorkThread / EthernetConnectThread parse them. Start: java ... ReceiverStandIn [port].
package com.eldenia.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Formats (all taken from the app's parsing code):
 * - greeting "# MODEL receiver" and "/par/rcv={id=..,board=..}" (MySocketClient.detectGNSSReceiver),
 *   then, when a password is set, "login: ", "Password: " and "Logged in on" / "Login incorrect"
 *   (EthernetConnectThread.login);
 * - a command line is "%PREFIX%command"; the answer is "RE" (or "ER" on error) + 3 hex digits of
 *   the body length + body "%PREFIX%answer" (ReceiverWorkThread.processData, ReceiverMessage_RE);
 * - binary messages: 2-char id + 3 hex length + body whose last byte is
 *   ReceiverMessage.computeCheckSum of all bytes before it;
 * - "get" file transfer: blocks of type, 2-byte number (data length for the last block, type 4),
 *   data padded to the block size, CRC16 (poly 0x1021, running over the blocks sent) and ETB 3,
 *   sent on request 21 (send again) and 6 (next), ended by 33 (ReceiverWorkThread.downloading);
 * - "fld" firmware load: the same blocks the other way, each answered 6 (or 21), kept in _firmware
 *   (ReceiverWorkThread.uploadWithResult); "print,load": processor load groups from the state;
 * - correction data for a port, ">>" + 3 hex digits of length + port + data + 2 hex checksum + LF
 *   (ReceiverModel.wrapSourceData), counted per port in _correctionBytes;
 * - spectrum (Sp, ReceiverMessage_Sp3), spoofing peaks (sc) and RTK engines (mu) from the tracked
 *   satellites and the solution; "init,/par/" puts the parameters back to their defaults;
 * - UHF scan (ms, ReceiverMessage_ms: frequency in Hz, level in tenths of dBm) of a modem in mode scan;
 * - a set value that does not parse (a number for a numeric parameter, {datum,lat,lon,height} for a
 *   geo position) is answered "ER" and not taken.
 */
public class ReceiverStandIn {

    /** Parameter tree in the receiver's "name=value" / "name={...}" form. */
    public static final String DEFAULT_PARAMETERS =
            "par={rcv={vendor=STAND-IN,model=TRIUMPH1,id=SI0001,sn=00SI0001,"
            + "ver={main=1.0 standin,board=SIB1,boot=1.0,hw=1},uptime=0,mem=65536},"
            + "opts={AUTH={cur=1,pur=1,lease=0,date=0},_GPS={cur=1,pur=1,lease=0,date=0},"
            + "_GLO={cur=1,pur=1,lease=0,date=0},_GAL={cur=1,pur=1,lease=0,date=0},"
            + "LAT1={cur=-1,pur=-1,lease=0,date=0},LON1={cur=-1,pur=-1,lease=0,date=0},"
            + "LAT2={cur=-1,pur=-1,lease=0,date=0},LON2={cur=-1,pur=-1,lease=0,date=0},"
            + "_RAW={cur=1,pur=1,lease=0,date=0},SPEC={cur=0,pur=0,lease=0,date=0},"
            + "EDEV={cur=0,pur=0,lease=0,date=0}},"
            + "dev={blk={a={size=1048576,removed=off}},thermo={out=30},compass={varnb=30}},"
            + "pwr={board=12.0,ext=12.0,charge={bat=auto}},cpu={frq=400},blt={addr=00:00:00:00:00:00},sess={mode=off},"
            + "pos={mode={cur=pd},elm=5,datum={cur=W84},grid={cur=UTM}},"
            + "out={elm={cur={term=5}}},"
            + "rtcm3={rover={out={port=/dev/null}}},"
            + "net={stat={if={eth0={addr=127.0.0.1},wlan0={addr=},ppp0={addr=}}}},"
            + "lock={sys={gps=y,glo=y,gal=n,bei=n,qzss=n,sbas=n,irnss=n},"
            + "sig={gps={ca=y,p1=y,p2=y,l2c=y,l5=y},glo={ca=y,p1=y,p2=y,l2c=y}}},"
            + "ant={curinp=int,dc=off}},"
            + "cur={term=/dev/tcp/a,file={a=}}";

    /** A number as a numeric parameter takes it. */
    static final String NUMBER = "[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?";

    // settings
    public final Map<String, Object> _tree = new LinkedHashMap<>();
    public final Map<String, byte[]> _files = new LinkedHashMap<>();
    public final Map<String, Long> _fileTimes = new LinkedHashMap<>();
    public String _login = null;
    public String _password = null;
    public double _latitude = 0, _longitude = 0, _altitude = 0;
    public int _solutionType = 1;
    public int _satellites = 8;
    /** Seconds since the last correction message came in on a port taking corrections (DL delay). */
    public int _correctionAge = 1;
    /** DL messages sent: each counts the correction messages of its second as received. */
    public int _dataLinkEpochs = 0;
    /** Attitude (degrees) of a multi-antenna (Quattro) receiver, sent in the AR message. */
    public float _heading = 0, _pitch = 0, _roll = 0;
    /** Outputs enabled on ports other than the current terminal: port -> "nmea/GGA", "jps/PG" ... */
    public final Map<String, Set<String>> _outputs = new LinkedHashMap<>();
    /** Side (0..5) the accelerometer senses as up; a level calibration of a side runs _accelCalibMs. */
    public int _upEdge = 0;
    public long _accelCalibMs = 2000;
    int _accelEdge = -1;
    long _accelStart;
    /** Sides whose levels calibration ran to 100 % (bit per side) and whether a save found all six. */
    int _accelEdgesDone = 0;
    public boolean _accelCalibrated = false;
    /** Compass calibration: one magnetometer sample each _compassSampleMs from its start, of /par/dev/compass/varnb. */
    public long _compassSampleMs = 100;
    long _compassStart = -1;
    public boolean _compassCalibrated = false;
    /** The UHF radio signal (a base on the air) that a modem's scan hears: frequency in Hz, level in dBm. */
    public long _radioFrequency = 446000000;
    public int _radioLevel = -70;
    /** Correction data bytes taken per port ('a', 'b' ...). */
    public final Map<Character, Long> _correctionBytes = new LinkedHashMap<>();
    /** Epochs the RTK engines (mu) have run since the last reset. */
    int _engineEpochs = 0;

    /** Firmware files loaded into the receiver by "fld" (the last one and how many). */
    public byte[] _firmware;
    public int _firmwareLoads = 0;

    public ServerSocket _server;
    public Thread _acceptThread;
    public final List<Session> _sessions = new ArrayList<>();

    public ReceiverStandIn() {
        parseTree(DEFAULT_PARAMETERS, _tree);
        screenParameters();
    }

    /** Spectrum bands (first point's frequency in MHz, step in Hz) and the RTK engine set-up. */
    void screenParameters() {
        set("/par/spectr/name", "{L1,L2,L5}");
        set("/par/spectr/out", "{no,no,no}");
        set("/par/spectr/frq0", "{1565.42,1217.60,1166.45}");
        set("/par/spectr/curstep", "{50000,50000,50000}");
        set("/par/pos/pd/ver", "2");
        set("/par/pos/pd/mrtk", "{on,on,on,on,on,on}");
    }

    // ------------------------------------------------------------------ API

    public synchronized int start(int port) throws IOException {
        _server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        _acceptThread = new Thread(() -> {
            while (!_server.isClosed()) {
                try {
                    Socket s = _server.accept();
                    Session session = new Session(s);
                    synchronized (_sessions) {
                        _sessions.add(session);
                    }
                    session.start();
                } catch (IOException e) {
                    break;
                }
            }
        }, "ReceiverStandIn");
        _acceptThread.setDaemon(true);
        _acceptThread.start();
        return _server.getLocalPort();
    }

    public int getPort() {
        return _server.getLocalPort();
    }

    public void stop() {
        try {
            if (_server != null) _server.close();
        } catch (IOException ignored) {
        }
        synchronized (_sessions) {
            for (Session s : _sessions) s.close();
            _sessions.clear();
        }
    }

    /** Login asked for after the greeting; null password: no login. */
    public void setLogin(String login, String password) {
        _login = login;
        _password = password;
    }

    public void setPosition(double latDeg, double lonDeg, double alt, int solutionType) {
        _latitude = latDeg;
        _longitude = lonDeg;
        _altitude = alt;
        _solutionType = solutionType;
    }

    public synchronized void addFile(String name, byte[] content) {
        _files.put(name, content);
        // receiver file times count seconds from 2000-01-01
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(2000, 0, 1);
        _fileTimes.put(name, (System.currentTimeMillis() - c.getTimeInMillis()) / 1000L);
    }

    /** Value of a leaf, e.g. get("/par/rcv/model"). */
    public synchronized String get(String path) {
        Object o = find(path);
        return o instanceof String ? (String) o : null;
    }

    public synchronized void set(String path, String value) {
        String[] names = split(path);
        Map<String, Object> node = _tree;
        for (int i = 0; i < names.length - 1; i++) {
            Object child = node.get(names[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                node.put(names[i], child);
            }
            node = castMap(child);
        }
        node.put(names[names.length - 1], value);
    }

    // ------------------------------------------------------------------ tree

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Parses "a=1,b={c=2,d={3,4}}" into nested maps; a block without names stays a leaf text. */
    public static int parseTree(String s, Map<String, Object> into) {
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (ch == '}') return i + 1;
            if (ch == ',') {
                i++;
                continue;
            }
            int eq = s.indexOf('=', i);
            if (eq < 0) return s.length();
            String name = s.substring(i, eq);
            i = eq + 1;
            if (i < s.length() && s.charAt(i) == '{' && hasNamedChild(s, i + 1)) {
                Map<String, Object> child = new LinkedHashMap<>();
                i = i + 1 + parseTree(s.substring(i + 1), child);
                into.put(name, child);
            } else {
                int end = valueEnd(s, i);
                into.put(name, s.substring(i, end));
                i = end;
            }
        }
        return s.length();
    }

    static boolean hasNamedChild(String s, int from) {
        for (int j = from; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '=') return true;
            if (c == '{' || c == '}' || c == ',') return false;
        }
        return false;
    }

    static int valueEnd(String s, int from) {
        int level = 0;
        for (int j = from; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '{') level++;
            else if (c == '}') {
                if (level == 0) return j;
                level--;
            } else if (c == ',' && level == 0) return j;
        }
        return s.length();
    }

    /** "/par/rcv/id", "rcv/id" (under /par) and "cur/term" / "/cur/term" name the same tree. */
    static String[] split(String path) {
        String p = path.trim();
        if (p.endsWith(":on")) p = p.substring(0, p.length() - 3);
        if (!p.startsWith("/")) p = (p.startsWith("cur/") ? "/" : "/par/") + p;
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.substring(1).split("/");
    }

    synchronized Object find(String path) {
        Object node = _tree;
        for (String n : split(path)) {
            if (!(node instanceof Map)) return null;
            node = castMap(node).get(n);
            if (node == null) return null;
        }
        return node;
    }

    static String values(Object node) {
        if (node instanceof String) return (String) node;
        StringBuilder b = new StringBuilder("{");
        for (Object child : castMap(node).values()) {
            if (b.length() > 1) b.append(',');
            b.append(values(child));
        }
        return b.append('}').toString();
    }

    static String named(Object node) {
        if (node instanceof String) return (String) node;
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : castMap(node).entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append('=').append(named(e.getValue()));
        }
        return b.append('}').toString();
    }

    static String names(Object node) {
        if (node instanceof String) return "";
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : castMap(node).entrySet()) {
            if (b.length() > 1) b.append(',');
            b.append(e.getKey()).append(names(e.getValue()));
        }
        return b.append('}').toString();
    }

    // ------------------------------------------------------------------ messages

    /** Checksum of ReceiverMessage.computeCheckSum: rotate left by 2 and xor, over len bytes. */
    public static int checkSum(byte[] b, int len) {
        int cs = 0;
        for (int i = 0; i < len; i++) cs = (rotLeft(cs) ^ b[i]) & 0xFF;
        return rotLeft(cs) & 0xFF;
    }

    static int rotLeft(int v) {
        return ((v << 2) & 0xFF) | ((v >> 6) & 0xFF);
    }

    /** A binary message: id, 3 hex digits of body length, payload and the checksum byte. */
    public static byte[] binaryMessage(String id, byte[] payload) {
        int bodyLength = payload.length + 1;
        byte[] m = new byte[5 + bodyLength];
        byte[] head = String.format("%s%03X", id, bodyLength).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, m, 0, 5);
        System.arraycopy(payload, 0, m, 5, payload.length);
        m[m.length - 1] = (byte) checkSum(m, m.length - 1);
        return m;
    }

    /** A text answer frame "RE"/"ER" + 3 hex digits + body. */
    public static byte[] answerFrame(boolean error, String body) {
        byte[] b = body.getBytes(StandardCharsets.US_ASCII);
        byte[] head = String.format("%s%03X", error ? "ER" : "RE", b.length).getBytes(StandardCharsets.US_ASCII);
        byte[] m = new byte[5 + b.length];
        System.arraycopy(head, 0, m, 0, 5);
        System.arraycopy(b, 0, m, 5, b.length);
        return m;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** One epoch of the enabled messages, ended by the epoch-end message "||". */
    byte[] epoch(Set<String> enabled) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int st = _solutionType;
        float hrms = st >= 4 ? 0.01f : st == 3 ? 0.2f : st == 2 ? 0.5f : 1.5f;
        float vrms = hrms * 1.5f;
        int sats = st > 0 ? _satellites : 0;
        if (enabled.contains("RT")) {
            int msOfDay = (int) (now.getTimeInMillis() % 86400000L);
            out.writeBytes(binaryMessage("~~", le(4).putInt(msOfDay).array()));
        }
        if (enabled.contains("RD")) {
            out.writeBytes(binaryMessage("RD", le(5).putShort((short) now.get(Calendar.YEAR))
                    .put((byte) (now.get(Calendar.MONTH) + 1)).put((byte) now.get(Calendar.DAY_OF_MONTH)).put((byte) 0).array()));
        }
        if (enabled.contains("PG")) {
            out.writeBytes(binaryMessage("PG", le(29).putDouble(Math.toRadians(_latitude))
                    .putDouble(Math.toRadians(_longitude)).putDouble(_altitude).putFloat(hrms).put((byte) st).array()));
        }
        if (enabled.contains("VG")) {
            out.writeBytes(binaryMessage("VG", le(17).putFloat(0).putFloat(0).putFloat(0).putFloat(0.01f).put((byte) st).array()));
        }
        if (enabled.contains("SG")) {
            out.writeBytes(binaryMessage("SG", le(17).putFloat(hrms).putFloat(vrms).putFloat(0.01f).putFloat(0.02f).put((byte) st).array()));
        }
        if (enabled.contains("SP")) {
            ByteBuffer b = le(41).putFloat(hrms * hrms).putFloat(hrms * hrms).putFloat(vrms * vrms).putFloat(1);
            for (int i = 0; i < 6; i++) b.putFloat(0);
            out.writeBytes(binaryMessage("SP", b.put((byte) st).array()));
        }
        if (enabled.contains("PS")) {
            int gps = sats / 2 + sats % 2, glo = sats / 2;
            out.writeBytes(binaryMessage("PS", new byte[]{(byte) st, (byte) gps, (byte) glo, (byte) gps, (byte) glo,
                    (byte) gps, (byte) glo, (byte) 100}));
        }
        if (enabled.contains("DP")) {
            out.writeBytes(binaryMessage("DP", le(13).putFloat(0.9f).putFloat(1.4f).putFloat(0.8f).put((byte) st).array()));
        }
        if (enabled.contains("bL")) { // baselines A->B, A->C, A->D: the attitude local frame's vectors, their rms, solution types
            ByteBuffer b = le(51);
            for (String bl : new String[]{"ab", "ac", "ad"})
                for (String axis : new String[]{"x", "y", "z"}) {
                    String v = get("/par/att/localframe/" + bl + "/" + axis);
                    b.putFloat(v != null && v.matches("-?[0-9.]+") ? Float.parseFloat(v) : 0);
                }
            out.writeBytes(binaryMessage("bL", b.putFloat(0.01f).putFloat(0.01f).putFloat(0.01f)
                    .put((byte) st).put((byte) st).put((byte) st).array()));
        }
        if (enabled.contains("AR")) { // attitude: time, pitch, roll, heading, their rms, solution flag 1
            int msOfDay = (int) (now.getTimeInMillis() % 86400000L);
            out.writeBytes(binaryMessage("AR", le(29).putInt(msOfDay).putFloat(_pitch).putFloat(_roll).putFloat(_heading)
                    .putFloat(0.1f).putFloat(0.1f).putFloat(0.05f).put((byte) (st > 0 ? 1 : 0)).array()));
        }
        if (enabled.contains("SX")) {
            // satellites on circular tracks: azimuth and elevation move with the time of day, the
            // SNR grows with the elevation, below the position elevation mask the status is 16
            List<int[]> list = trackedSatellites(sats);
            int n = list.size(), seconds = (int) (now.getTimeInMillis() % 86400000L / 1000), mask = 5;
            try {
                mask = Integer.parseInt(get("/par/pos/elm"));
            } catch (RuntimeException ignored) {
            }
            byte[] sx = new byte[2 * n], el = new byte[n], az = new byte[n], snr = new byte[n], ss = new byte[n + 1];
            for (int i = 0; i < n; i++) {
                int[] sat = list.get(i);
                int e = elevation(sat, seconds), a = azimuth(sat, seconds);
                sx[2 * i] = (byte) sat[0];
                sx[2 * i + 1] = (byte) sat[1];
                el[i] = (byte) e;
                az[i] = (byte) (a / 2);
                snr[i] = (byte) (30 + e / 4);
                ss[i] = (byte) (e < mask ? 16 : 0);
            }
            ss[n] = (byte) st;
            out.writeBytes(binaryMessage("SX", sx));
            if (enabled.contains("EL")) out.writeBytes(binaryMessage("EL", el));
            if (enabled.contains("AZ")) out.writeBytes(binaryMessage("AZ", az));
            if (enabled.contains("EC")) out.writeBytes(binaryMessage("EC", snr));
            if (enabled.contains("SS")) out.writeBytes(binaryMessage("SS", ss));
        }
        if (enabled.contains("Sp")) out.writeBytes(spectrum(sats));
        if (enabled.contains("ms")) out.writeBytes(uhfScan());
        if (enabled.contains("sc")) out.writeBytes(spoofingPeaks(sats, (int) (now.getTimeInMillis() % 86400000L / 1000)));
        if (enabled.contains("mu")) out.writeBytes(engines(sats, st, hrms));
        if (enabled.contains("DL")) out.writeBytes(dataLinks());
        if (enabled.contains("EE")) {
            out.writeBytes(binaryMessage("||", new byte[0]));
        }
        return out.toByteArray();
    }

    /**
     * DL text message ",DLINK,N,{port,type,base id,delay,received,corrupted,quality %}@CS": one link per
     * serial port whose input mode is rtcm3/rtcm/cmr/jps, from the rover's base station id.
     */
    byte[] dataLinks() {
        StringBuilder links = new StringBuilder();
        int n = 0;
        _dataLinkEpochs++;
        for (String port : new String[]{"a", "b", "c", "d"}) {
            String imode = get("/par/dev/ser/" + port + "/imode");
            if (imode == null || !imode.matches("rtcm3?|cmr|jps")) continue;
            String stid = get("/par/rover/base/stid/got");
            links.append(n++ > 0 ? "," : "").append('{').append(port.toUpperCase()).append(',')
                    .append(imode.substring(0, 1).toUpperCase()).append(',').append(stid != null ? stid : "0").append(',')
                    .append(_correctionAge).append(',').append(_dataLinkEpochs).append(",0,100}");
        }
        byte[] text = (",DLINK," + n + "," + links + "@").getBytes(StandardCharsets.US_ASCII);
        byte[] m = new byte[5 + text.length + 2];
        System.arraycopy(String.format("DL%03X", text.length + 2).getBytes(StandardCharsets.US_ASCII), 0, m, 0, 5);
        System.arraycopy(text, 0, m, 5, text.length);
        System.arraycopy(String.format("%02X", checkSum(m, m.length - 2)).getBytes(StandardCharsets.US_ASCII), 0, m, m.length - 2, 2);
        return m;
    }

    static int elevation(int[] sat, int seconds) {
        return 5 + (sat[0] * 31 + sat[1] * 23 + seconds / 600) % 80;
    }

    static int azimuth(int[] sat, int seconds) {
        return (sat[0] * 53 + sat[1] * 47 + seconds / 120) % 360;
    }

    /**
     * The band switched on in /par/spectr/out as 4 Sp messages of 100 points (hundredths of dB): a
     * -60 dB noise floor and a sinc^2 hump of 1 dB per tracked satellite, 2.046 MHz wide on L1 and
     * 20.46 MHz on L2/L5, around the band's centre 10 MHz above its first point.
     */
    byte[] spectrum(int sats) {
        String[] outs = String.valueOf(get("/par/spectr/out")).replaceAll("[{}]", "").split(",");
        String[] names = String.valueOf(get("/par/spectr/name")).replaceAll("[{}]", "").split(",");
        String[] frq0 = String.valueOf(get("/par/spectr/frq0")).replaceAll("[{}]", "").split(",");
        String[] steps = String.valueOf(get("/par/spectr/curstep")).replaceAll("[{}]", "").split(",");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int band = java.util.Arrays.asList(outs).indexOf("yes");
        if (band < 0 || band >= names.length || band >= frq0.length || band >= steps.length) return out.toByteArray();
        int tracked = trackedSatellites(sats).size(), size = 400, perMessage = 100;
        double first = Double.parseDouble(frq0[band].trim()), step = Double.parseDouble(steps[band].trim());
        double chip = band == 0 ? 1.023 : 10.23;
        for (int m = 0; m < size / perMessage; m++) {
            ByteBuffer b = le(8 + 2 * perMessage + 12 + names[band].length());
            b.putInt((int) Math.round(first * 1000)).put((byte) band).put((byte) m).putShort((short) perMessage);
            for (int i = 0; i < perMessage; i++) {
                double x = ((m * perMessage + i) * step / 1e6 - 10.0) / chip;
                double sinc = x == 0 ? 1 : Math.sin(Math.PI * x) / (Math.PI * x);
                b.putShort((short) Math.round(-6000 + 100.0 * tracked * sinc * sinc));
            }
            b.putFloat((float) first).putFloat((float) step).putInt(size).put(names[band].getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(binaryMessage("Sp", b.array()));
        }
        return out.toByteArray();
    }

    /**
     * ms per channel of each modem in mode scan: from scan/freq/start to stop by step (mode scan) or
     * the link frequency (mode rssi); the level falls 1 dB per 20 kHz from the radio signal's down to a
     * -120 dBm noise floor.
     */
    synchronized byte[] uhfScan() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object modems = find("/par/modem");
        if (!(modems instanceof Map)) return out.toByteArray();
        for (String m : castMap(modems).keySet()) {
            String p = "/par/modem/" + m + "/uhf/";
            if (!"scan".equals(get("/par/modem/" + m + "/mode"))) continue;
            boolean rssi = "rssi".equals(get(p + "scan/mode"));
            try {
                long start = Long.parseLong(get(rssi ? p + "link/freq" : p + "scan/freq/start"));
                long stop = rssi ? start : Long.parseLong(get(p + "scan/freq/stop")), step = rssi ? 1 : Long.parseLong(get(p + "scan/freq/step"));
                for (long f = start; f <= stop && step > 0; f += step) {
                    int level = (int) Math.max(-1200, _radioLevel * 10 - Math.abs(f - _radioFrequency) / 2000);
                    out.writeBytes(binaryMessage("ms", le(8).putInt((int) f).putInt(level).array()));
                }
            } catch (RuntimeException ignored) { // scan not set up
            }
        }
        return out.toByteArray();
    }

    /** Compass calibration progress in %: samples taken since its start of the /par/dev/compass/varnb asked for. */
    long compassProgress() {
        long samples = (long) Double.parseDouble(get("/par/dev/compass/varnb"));
        return _compassStart < 0 ? 0 : Math.min(100, (System.currentTimeMillis() - _compassStart) / _compassSampleMs * 100 / Math.max(1, samples));
    }

    /**
     * sc: per tracked satellite its system (0 GPS, 1 GLONASS, numbered from 9), one correlation peak
     * (range 0, Doppler from its azimuth and elevation, SNR as in EC, count 1) and no second peak.
     */
    byte[] spoofingPeaks(int sats, int seconds) {
        List<int[]> list = trackedSatellites(sats);
        ByteBuffer b = le(24 * list.size());
        for (int[] sat : list) {
            int e = elevation(sat, seconds), a = azimuth(sat, seconds);
            short doppler = (short) Math.round(-4000 * Math.cos(Math.toRadians(e)) * Math.sin(Math.toRadians(a)));
            b.putShort((short) (sat[0] == 1 ? 0 : 1)).putShort((short) (sat[0] == 1 ? sat[1] : sat[1] + 8))
                    .putShort((short) 0).putShort(doppler).putShort((short) (30 + e / 4))
                    .putShort((short) 0).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 20).putShort((short) 1).putShort((short) 1).putShort((short) 0);
        }
        return binaryMessage("sc", b.array());
    }

    /**
     * mu: one 22-byte record per engine of /par/pos/pd/mrtk that is on: valid with a solution, in fix
     * (status 0) from solution type 4, the tracked GPS/GLONASS counts, epochs run, weight and rms from
     * the position rms, progress 10 % an epoch up to 100 %.
     */
    byte[] engines(int sats, int st, float hrms) {
        _engineEpochs++;
        int gps = 0, glo = 0;
        for (int[] sat : trackedSatellites(sats)) {
            if (sat[0] == 1) gps++;
            else glo++;
        }
        String mrtk = String.valueOf(get("/par/pos/pd/mrtk")).replaceAll("[{}]", "");
        int n = 0;
        for (String on : mrtk.split(",")) if (on.trim().equals("on")) n++;
        ByteBuffer b = le(22 * n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (st > 0 ? 1 : 0)).put((byte) (st >= 4 ? 0 : 1)).put((byte) gps).put((byte) glo).put((byte) 0).put((byte) 0)
                    .putInt(_engineEpochs).putInt(Math.round(hrms * 1000)).putFloat(Math.min(100, 10f * _engineEpochs)).putFloat(hrms);
        }
        return binaryMessage("mu", b.array());
    }

    /** Tracked satellites {ssid, svid}: the GPS / GLONASS split of PS, less systems whose /par/lock/sys is "n". */
    List<int[]> trackedSatellites(int sats) {
        List<int[]> list = new ArrayList<>();
        if (!"n".equals(get("/par/lock/sys/gps")))
            for (int i = 0; i < sats / 2 + sats % 2; i++) list.add(new int[]{1, 2 * i + 1});
        if (!"n".equals(get("/par/lock/sys/glo")))
            for (int i = 0; i < sats / 2; i++) list.add(new int[]{2, i + 1});
        return list;
    }

    /** Records "nmea/{GGA,GSV}:1" as enabled (on) or disabled on another port; dm without messages clears the port. */
    void output(String port, String spec, boolean on) {
        Set<String> set = _outputs.computeIfAbsent(port.startsWith("/") ? port : "/" + port, k -> new LinkedHashSet<>());
        int colon = spec.lastIndexOf(':');
        String ids = colon > 0 ? spec.substring(0, colon) : spec;
        if (!on && ids.isEmpty()) set.clear();
        int slash = ids.indexOf('/');
        for (String id : ids.substring(slash + 1).replace("{", "").replace("}", "").split(",")) {
            String name = ids.substring(0, slash + 1) + id.trim();
            if (id.trim().isEmpty()) continue;
            if (on) set.add(name);
            else set.remove(name);
        }
    }

    /**
     * "print,load": groups {NAME,load %,count}: NAV 2 % per tracked satellite, OUT 1 % per message
     * a second sent on all connections, LOAD their sum over the open connections.
     */
    String processorLoad() {
        int sats = trackedSatellites(_solutionType > 0 ? _satellites : 0).size(), perSecond = 0, sessions;
        synchronized (_sessions) {
            sessions = _sessions.size();
            for (Session s : _sessions)
                synchronized (s) {
                    perSecond += (int) (s._enabled.size() * 1000 / s._intervalMs);
                }
        }
        int nav = Math.min(100, 2 * sats), out = Math.min(100 - nav, perSecond);
        return "{LOAD," + (nav + out) + "," + sessions + "},{NAV," + nav + "," + sats + "},{OUT," + out + "," + perSecond + "}";
    }

    // ------------------------------------------------------------------ file transfer

    static final int[] CRC_TABLE = new int[256];

    static {
        for (int b = 0; b < 256; b++) {
            int crc = b << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            CRC_TABLE[b] = crc;
        }
    }

    static int crc16(int crc, byte[] b, int len) {
        for (int i = 0; i < len; i++)
            crc = ((crc << 8) ^ CRC_TABLE[((crc >> 8) ^ b[i]) & 0xFF]) & 0xFFFF;
        return crc;
    }

    // ------------------------------------------------------------------ one connection

    public class Session extends Thread {
        final Socket _socket;
        final OutputStream _out;
        String _state;
        final Set<String> _enabled = new LinkedHashSet<>();
        long _intervalMs = 1000;
        Thread _streamer;
        // transfer
        byte[] _getData;
        int _getPos, _getBlockSize, _getNumber, _getCrc;
        boolean _getLastSent;
        byte[] _block;
        // firmware load
        ByteArrayOutputStream _load, _loadBlock;
        int _loadBlockSize, _loadCrc;

        Session(Socket s) throws IOException {
            super("ReceiverStandIn session");
            setDaemon(true);
            _socket = s;
            _out = s.getOutputStream();
        }

        void close() {
            try {
                _socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void write(byte[] b) {
            try {
                _out.write(b);
                _out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void write(String s) {
            write(s.getBytes(StandardCharsets.US_ASCII));
        }

        @Override
        public void run() {
            Object model = find("/par/rcv/model");
            write("\r\n# " + model + " receiver\r\n/par/rcv={id=" + get("/par/rcv/id") + ",board=" + get("/par/rcv/ver/board") + "}\r\n");
            _state = _password != null ? "LOGIN" : "COMMAND";
            if (_password != null) write("login: ");
            String user = "";
            _streamer = new Thread(this::stream, "ReceiverStandIn stream");
            _streamer.setDaemon(true);
            _streamer.start();
            try {
                InputStream in = _socket.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int ch;
                while ((ch = in.read()) >= 0) {
                    if ("BLOCKS".equals(_state)) {
                        block(ch);
                        continue;
                    }
                    if ("LOADING".equals(_state)) {
                        loadByte(ch);
                        continue;
                    }
                    if (ch == '>' && line.size() == 0) {
                        int next = in.read();
                        if (next == '>') {
                            correctionFrame(in);
                            continue;
                        }
                        line.write(ch);
                        if ((ch = next) < 0) break;
                    }
                    if (ch == '\r') continue;
                    if (ch != '\n') {
                        line.write(ch);
                        continue;
                    }
                    String text = line.toString(StandardCharsets.US_ASCII);
                    line.reset();
                    if ("LOGIN".equals(_state)) {
                        user = text;
                        _state = "PASSWORD";
                        write("Password: ");
                    } else if ("PASSWORD".equals(_state)) {
                        if ((_login == null || _login.equals(user)) && _password.equals(text)) {
                            _state = "COMMAND";
                            write("\r\nLogged in on /dev/tcp/a\r\n");
                        } else {
                            _state = "LOGIN";
                            write("\r\nLogin incorrect\r\nlogin: ");
                        }
                    } else {
                        command(text);
                    }
                }
            } catch (IOException ignored) {
            }
            close();
        }

        /** The rest of a ">>" frame: length, port, data and checksum; good data is counted for its port. */
        void correctionFrame(InputStream in) throws IOException {
            byte[] head = in.readNBytes(3);
            int length;
            try {
                length = Integer.parseInt(new String(head, StandardCharsets.US_ASCII), 16);
            } catch (NumberFormatException e) {
                return;
            }
            byte[] body = in.readNBytes(length);
            if (body.length < 3) return;
            if (in.read() < 0) return; // the LF
            byte[] frame = new byte[5 + body.length - 2];
            System.arraycopy((">>" + new String(head, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII), 0, frame, 0, 5);
            System.arraycopy(body, 0, frame, 5, body.length - 2);
            String sum = new String(body, body.length - 2, 2, StandardCharsets.US_ASCII);
            if (!sum.equalsIgnoreCase(String.format("%02X", checkSum(frame, frame.length)))) return;
            synchronized (ReceiverStandIn.this) {
                _correctionBytes.merge((char) body[0], (long) (body.length - 3), Long::sum);
            }
        }

        void stream() {
            while (!_socket.isClosed()) {
                long interval;
                byte[] epoch = null;
                Set<String> enabled = null;
                synchronized (this) {
                    interval = _intervalMs;
                    if (!_enabled.isEmpty() && "COMMAND".equals(_state)) enabled = new LinkedHashSet<>(_enabled);
                }
                if (enabled != null) epoch = epoch(enabled); // outside the session lock: epoch reads the tree
                if (epoch != null && epoch.length > 0) write(epoch);
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        void answer(String prefix, boolean error, String text) {
            if (prefix == null) return; // commands without a prefix get no answer
            String head = "%" + prefix + "%";
            int max = 4094 - head.length();
            int from = 0;
            do {
                int to = Math.min(text.length(), from + max);
                write(answerFrame(error, head + text.substring(from, to)));
                from = to;
            } while (from < text.length());
        }

        void command(String line) {
            String prefix = null;
            String cmd = line;
            if (line.startsWith("%")) {
                int second = line.indexOf('%', 1);
                if (second > 0) {
                    prefix = line.substring(1, second);
                    cmd = line.substring(second + 1);
                }
            }
            cmd = cmd.trim();
            if (cmd.length() == 0) {
                answer(prefix, false, "");
                return;
            }
            String[] parts = cmd.split(",", 3);
            String verb = parts[0];
            String arg1 = parts.length > 1 ? parts[1] : "";
            synchronized (ReceiverStandIn.this) {
                switch (verb) {
                    case "print": {
                        if (arg1.startsWith("/log/")) {
                            String name = arg1.substring(5);
                            if (_files.containsKey(name))
                                answer(prefix, false, "{" + _files.get(name).length + "," + _fileTimes.get(name) + "}");
                            else
                                answer(prefix, true, "{4,,no such file}");
                            return;
                        }
                        String name = String.join("/", split(arg1));
                        if (name.startsWith("par/dev/accel/calibr/")) { // progr/EDGE or orient
                            long progress = name.endsWith("/" + _accelEdge)
                                    ? Math.min(100, (System.currentTimeMillis() - _accelStart) * 100 / _accelCalibMs) : 0;
                            if (progress == 100) _accelEdgesDone |= 1 << _accelEdge;
                            answer(prefix, false, "" + (name.endsWith("/orient") ? _upEdge : progress));
                            return;
                        }
                        if (name.startsWith("par/dev/compass/calibr/") || name.equals("par/dev/compass/calib/prm")) {
                            long progress = compassProgress(); // progr, iscollected (half), ischecked (all), result (saved), prm
                            answer(prefix, false, name.endsWith("/progr") ? "" + progress : name.endsWith("/result") ? (_compassCalibrated ? "y" : "n")
                                    : name.endsWith("/prm") ? "{1,0,0,1,0,1,0,0,0,0}" : progress >= (name.endsWith("/iscollected") ? 50 : 100) ? "y" : "n");
                            return;
                        }
                        if (name.equals("par/dev/blk/a/free")) { // the disk's size less the files it holds
                            long used = 0;
                            for (byte[] f : _files.values()) used += f.length;
                            answer(prefix, false, "" + Math.max(0, Long.parseLong(get("/par/dev/blk/a/size")) - used));
                            return;
                        }
                        if (name.equals("par/sess/stat/time/curr")) {
                            // session scheduler clock: day of the week and UTC time of day
                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            answer(prefix, false, String.format("%dd%02dh%02dm%02ds", c.get(Calendar.DAY_OF_WEEK) - 1,
                                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                            return;
                        }
                        if (name.equals("par/dev/accel/calib/result")) { // y once all six sides were calibrated and saved
                            answer(prefix, false, _accelCalibrated ? "y" : "n");
                            return;
                        }
                        if (name.equals("par/load")) {
                            answer(prefix, false, processorLoad());
                            return;
                        }
                        Object node = find(arg1);
                        if (node == null) { // the receiver's answer for a parameter it does not have (ResetFragment leaves it out of a save)
                            answer(prefix, true, "{2,,wrong 1st parameter}");
                            return;
                        }
                        String path = "/" + String.join("/", split(arg1));
                        String text = arg1.endsWith(":on") ? path + "=" + named(node) : values(node);
                        // a signal on (y) prints as the mask ~0, one off (n) as 0
                        if (name.startsWith("par/lock/sig")) text = text.replaceAll("\\by\\b", "~0").replaceAll("\\bn\\b", "0");
                        answer(prefix, false, text);
                        return;
                    }
                    case "set": {
                        if (parts.length < 3 || arg1.length() == 0) {
                            answer(prefix, true, "{2,,wrong 2nd parameter}");
                            return;
                        }
                        String name = String.join("/", split(arg1));
                        if (name.startsWith("par/dev/accel/") || name.startsWith("par/dev/compass/")) {
                            // compass and levels need both bits of the EDEV option
                            String edev = get("/par/opts/EDEV/cur");
                            if (edev == null || !edev.matches("\\d+") || (Integer.parseInt(edev) & 3) != 3) {
                                answer(prefix, true, "{6,,option disabled}");
                                return;
                            }
                            if (name.equals("par/dev/accel/calibr")) { // "EDGE,y" starts the calibration of a side
                                _accelEdge = Integer.parseInt(parts[2].split(",")[0].trim());
                                _accelStart = System.currentTimeMillis();
                                answer(prefix, false, "");
                                return;
                            }
                            if (name.equals("par/dev/compass/calibr")) { // "y" starts the compass calibration
                                _compassStart = System.currentTimeMillis();
                                answer(prefix, false, "");
                                return;
                            }
                            if (name.equals("par/dev/compass/init") || name.equals("par/dev/compass/save"))
                                _compassCalibrated = name.endsWith("save") && compassProgress() == 100;
                            if (name.equals("par/dev/compass/init")) _compassStart = -1;
                            if (name.equals("par/dev/accel/init")) _accelEdgesDone = 0;
                            if (name.equals("par/dev/accel/init") || name.equals("par/dev/accel/save"))
                                _accelCalibrated = name.endsWith("save") && _accelEdgesDone == 0x3F;
                        }
                        String old = get(arg1);
                        if (old != null && old.matches(NUMBER) && !parts[2].matches(NUMBER) || name.endsWith("/geo")
                                && !parts[2].matches("\\{\\w+,[NS]\\d+d\\d+m" + NUMBER + "s,[EW]\\d+d\\d+m" + NUMBER + "s," + NUMBER + "}")) {
                            answer(prefix, true, "{2,,wrong 3rd parameter}");
                            return;
                        }
                        set(arg1, parts[2]);
                        answer(prefix, false, "");
                        return;
                    }
                    case "init": { // init,/par/: every parameter back to its default
                        _tree.clear();
                        parseTree(DEFAULT_PARAMETERS, _tree);
                        screenParameters();
                        answer(prefix, false, "");
                        return;
                    }
                    case "em": {
                        String spec = parts.length > 2 ? parts[2] : arg1;
                        String port = parts.length > 2 ? arg1 : "";
                        if (port.length() == 0 || port.contains("cur/term")) enable(spec);
                        else output(port, spec, true);
                        answer(prefix, false, "");
                        return;
                    }
                    case "dm": {
                        if (arg1.endsWith("cur/log")) set("/cur/file/a", ""); // logging stopped: the file is closed
                        if (arg1.length() == 0 || arg1.contains("cur/term")) {
                            synchronized (this) {
                                if (parts.length > 2 && parts[2].startsWith("jps/")) // "dm,,jps/{GS,NS}": only these
                                    for (String id : parts[2].substring(4).replaceAll("[{}]|:.*", "").split(",")) _enabled.remove(id.trim());
                                else _enabled.clear();
                            }
                        } else output(arg1, parts.length > 2 ? parts[2] : "", false);
                        answer(prefix, false, "");
                        return;
                    }
                    case "create": { // create,"NAME": a new log file, opened as the current one
                        if (!arg1.startsWith("\"") || !arg1.endsWith("\"")) {
                            answer(prefix, true, "{1,,unknown command}");
                            return;
                        }
                        String name = arg1.substring(1, arg1.length() - 1);
                        if (_files.containsKey(name)) {
                            answer(prefix, true, "{5,,file already exists}");
                            return;
                        }
                        addFile(name, new byte[0]);
                        set("/cur/file/a", "/log/" + name);
                        answer(prefix, false, "");
                        return;
                    }
                    case "event": { // event,"TEXT": written into the open log file
                        String log = get("/cur/file/a");
                        String name = log != null && log.startsWith("/log/") ? log.substring(5) : "";
                        if (_files.containsKey(name)) {
                            byte[] old = _files.get(name), text = (cmd.substring(6) + "\n").getBytes(StandardCharsets.US_ASCII);
                            byte[] b = java.util.Arrays.copyOf(old, old.length + text.length);
                            System.arraycopy(text, 0, b, old.length, text.length);
                            _files.put(name, b);
                        }
                        answer(prefix, false, "");
                        return;
                    }
                    case "list": {
                        if (arg1.startsWith("/par")) { // a parameter subtree's names: "{gps{ca,p1},glo{ca}}"
                            Object node = find(arg1);
                            answer(prefix, node == null, node == null ? "{3,,no such parameter}" : names(node));
                            return;
                        }
                        answer(prefix, false, "{" + String.join(",", _files.keySet()) + "}");
                        return;
                    }
                    case "remove": {
                        String name = arg1.startsWith("/log/") ? arg1.substring(5) : arg1;
                        boolean removed = _files.remove(name) != null;
                        _fileTimes.remove(name);
                        answer(prefix, !removed, removed ? "" : "{4,,no such file}");
                        return;
                    }
                    case "get": {
                        startGet(prefix, cmd.substring(4));
                        return;
                    }
                    case "fld": { // fld,RECEIVER_ID,/cur/term:{,BLOCKSIZE}: firmware blocks follow
                        String spec = parts.length > 2 ? parts[2] : "";
                        int open = spec.indexOf("{,"), close = spec.indexOf('}');
                        if (!arg1.equals(get("/par/rcv/id"))) {
                            answer(prefix, true, "{7,,wrong receiver id}");
                            return;
                        }
                        try {
                            _loadBlockSize = Integer.parseInt(spec.substring(open + 2, close).trim());
                        } catch (RuntimeException e) {
                            answer(prefix, true, "{2,,wrong parameter}");
                            return;
                        }
                        _load = new ByteArrayOutputStream();
                        _loadBlock = new ByteArrayOutputStream();
                        _loadCrc = 0;
                        _state = "LOADING";
                        answer(prefix, false, "");
                        return;
                    }
                    default:
                        answer(prefix, true, "{1,,unknown command}");
                }
            }
        }

        /**
         * Firmware blocks as ReceiverWorkThread.uploadWithResult sends them (type 2, or 4 for the last
         * one with its data length, 2-byte number, data, running CRC16, ETB 3): 6 on a good block,
         * 21 to have it sent again; 35 at a block start aborts.
         */
        void loadByte(int ch) {
            if (_loadBlock.size() == 0 && ch == 35) {
                _state = "COMMAND";
                return;
            }
            _loadBlock.write(ch);
            if (_loadBlock.size() < _loadBlockSize + 6) return;
            byte[] b = _loadBlock.toByteArray();
            _loadBlock.reset();
            int crc = crc16(_loadCrc, b, _loadBlockSize + 3);
            boolean ok = (b[0] == 2 || b[0] == 4) && b[_loadBlockSize + 5] == 3
                    && (b[_loadBlockSize + 3] & 0xFF) == (crc & 0xFF) && (b[_loadBlockSize + 4] & 0xFF) == (crc >> 8);
            if (!ok) {
                write(new byte[]{21});
                return;
            }
            _loadCrc = crc;
            int length = b[0] == 4 ? (b[1] & 0xFF) | (b[2] & 0xFF) << 8 : _loadBlockSize;
            _load.write(b, 3, Math.min(length, _loadBlockSize));
            if (b[0] == 4) {
                synchronized (ReceiverStandIn.this) {
                    _firmware = _load.toByteArray();
                    _firmwareLoads++;
                }
                _state = "COMMAND";
            }
            write(new byte[]{6});
        }

        /** "jps/{RT,RD}:1", "jps/PG:0.2", "nmea/GGA:5" ... */
        void enable(String spec) {
            String ids = spec;
            double interval = 1;
            int colon = spec.lastIndexOf(':');
            if (colon > 0) {
                ids = spec.substring(0, colon);
                try {
                    interval = Double.parseDouble(spec.substring(colon + 1));
                } catch (NumberFormatException ignored) {
                }
            }
            if (!ids.startsWith("jps/")) return;
            ids = ids.substring(4).replace("{", "").replace("}", "");
            synchronized (this) {
                for (String id : ids.split(",")) _enabled.add(id.trim());
                _intervalMs = Math.max(100, (long) (interval * 1000));
            }
        }

        /** "/log/NAME:{100,BLOCKSIZE,,,1},OFFSET" */
        void startGet(String prefix, String spec) {
            int colon = spec.indexOf(":{");
            int close = spec.indexOf('}', colon);
            String name = colon > 0 ? spec.substring(0, colon) : spec;
            if (name.startsWith("/log/")) name = name.substring(5);
            byte[] data = _files.get(name);
            if (data == null || colon < 0 || close < 0) {
                answer(prefix, true, "{4,,no such file}");
                return;
            }
            String[] params = spec.substring(colon + 2, close).split(",", -1);
            int offset = 0;
            try {
                _getBlockSize = Integer.parseInt(params[1].trim());
                String rest = spec.substring(close + 1);
                if (rest.startsWith(",") && rest.length() > 1) offset = Integer.parseInt(rest.substring(1).trim());
            } catch (RuntimeException e) {
                answer(prefix, true, "{2,,wrong parameter}");
                return;
            }
            _getData = data;
            _getPos = Math.min(offset, data.length);
            _getNumber = 0;
            _getCrc = 0;
            _getLastSent = false;
            _block = null;
            answer(prefix, false, "");
            _state = "BLOCKS";
        }

        void block(int request) {
            if (request == 33) { // end of transfer
                _state = "COMMAND";
                _getData = null;
                return;
            }
            if (request == 6 && _block != null) { // acknowledged: go on with the next block
                if (_getLastSent) return;
                _getPos += _getBlockSize;
                _block = null;
            }
            if (request != 6 && request != 21) return;
            if (_block == null) {
                int remaining = _getData.length - _getPos;
                boolean last = remaining < _getBlockSize;
                int length = Math.max(0, Math.min(remaining, _getBlockSize));
                _block = new byte[_getBlockSize + 6];
                _block[0] = (byte) (last ? 4 : 2);
                int number = last ? length : ++_getNumber;
                _block[1] = (byte) (number & 0xFF);
                _block[2] = (byte) ((number >> 8) & 0xFF);
                System.arraycopy(_getData, _getPos, _block, 3, length);
                _getLastSent = last;
            }
            // the CRC runs on over every block sent, as the app's DownloadFileBlock.crc16 does
            _getCrc = crc16(_getCrc, _block, _getBlockSize + 3);
            _block[_getBlockSize + 3] = (byte) (_getCrc & 0xFF);
            _block[_getBlockSize + 4] = (byte) ((_getCrc >> 8) & 0xFF);
            _block[_getBlockSize + 5] = 3;
            write(_block);
        }
    }

    // ------------------------------------------------------------------ command line

    /**
     * ReceiverStandIn [port] [--password P [--login L]] [--position lat,lon,alt,solutionType]
     * [--file name=path]...
     */
    public static void main(String[] args) throws Exception {
        ReceiverStandIn standIn = new ReceiverStandIn();
        int port = 8002;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--password":
                    standIn._password = args[++i];
                    break;
                case "--login":
                    standIn._login = args[++i];
                    break;
                case "--position": {
                    String[] p = args[++i].split(",");
                    standIn.setPosition(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                            p.length > 3 ? Integer.parseInt(p[3]) : 1);
                    break;
                }
                case "--file": {
                    String[] f = args[++i].split("=", 2);
                    standIn.addFile(f[0], Files.readAllBytes(new File(f[1]).toPath()));
                    break;
                }
                default:
                    port = Integer.parseInt(args[i]);
            }
        }
        System.out.println("Receiver stand-in listening on 127.0.0.1:" + standIn.start(port));
        standIn._acceptThread.join();
    }
}
