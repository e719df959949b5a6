// Stand-in for the JMate imaging station (a device these machines lack): TCP servers on 127.0.0.1 at the
// station's fixed ports, speaking its control link (1025), log link (1027) and accepting the video link
// (4023, no video is sent) the way JMateControlJSONConnectThread / JMateControlWorkThread / JMateLogModel /
// JMateVideoModel read them. Start: java -cp target/classes com.eldenia.standin.JMateStationStandIn
// [--target ha,va,distance] (degrees, degrees, metres).
package com.eldenia.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Control frames both ways: 'J', the body length in 3 bytes (low byte first), a JSON body. Each request
 * {"cmdId":n,"type":"..",...} gets a reply of the same cmdId and type with "cmdSuccess"; while the EDM is
 * on the station sends a "device_meas_report" (cmdId 0) every 200 ms: its angles in arcseconds, the
 * distance in mm and the same as classic degrees/metres. The station's state: telescope direction
 * (horizontal angle, vertical angle above the horizon), the distance to what it points at, EDM on/off,
 * camera exposure, occupation, charge level. The log link gets one text line per command.
 */
public class JMateStationStandIn {
    public static final int CONTROL_PORT = 1025, LOG_PORT = 1027, VIDEO_PORT = 4023;
    public static final int PROTO_VERSION = 223;
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"[^\"]*\"|[^,}\\s]+)");

    // state
    public double _haSeconds = 0, _vaSeconds = 0;
    public double _distanceM = 25.0;
    public volatile boolean _edm = false;
    public boolean _cameraOn = false, _autoExposure = true, _calibrator = false, _codemarkDetection = false;
    public double _exposureUs = 8000, _gain = 1;
    public double _chargeLevel = 95, _edmTemperature = 31.5;
    public int _motorState = 0;
    public int _nextConnId = 1;
    public final List<Integer> _videoStreams = new ArrayList<>();
    public final Map<String, String> _settings = new LinkedHashMap<>();
    public final Map<String, Double> _occupation = new LinkedHashMap<>();
    /** The command types received, in order. */
    public final List<String> _commands = new ArrayList<>();

    final List<Closeable> _open = new ArrayList<>();
    final List<OutputStream> _logClients = new ArrayList<>();

    /** Points the telescope (degrees) at a target the given slope distance away. */
    public synchronized void setTarget(double haDeg, double vaDeg, double distanceM) {
        _haSeconds = haDeg * 3600;
        _vaSeconds = vaDeg * 3600;
        _distanceM = distanceM;
    }

    public void start() throws IOException {
        listen(CONTROL_PORT, this::control);
        listen(LOG_PORT, s -> {
            synchronized (_logClients) {
                _logClients.add(s.getOutputStream());
            }
        });
        listen(VIDEO_PORT, s -> { });
    }

    public void stop() {
        synchronized (_open) {
            for (Closeable c : _open) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
            _open.clear();
        }
    }

    interface Client {
        void serve(Socket s) throws IOException;
    }

    void listen(int port, Client client) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 5);
        synchronized (_open) {
            _open.add(server);
        }
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (_open) {
                        _open.add(s);
                    }
                    Thread c = new Thread(() -> {
                        try {
                            client.serve(s);
                        } catch (IOException e) {
                        }
                    }, "JMate station client " + port);
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "JMate station " + port);
        t.setDaemon(true);
        t.start();
    }

    /** Reads request frames; between them (200 ms) sends a measurement report while the EDM is on. */
    void control(Socket s) throws IOException {
        s.setSoTimeout(200);
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (!s.isClosed()) {
            int h;
            try {
                h = in.read();
            } catch (SocketTimeoutException e) {
                if (_edm)
                    send(out, measurementReport());
                continue;
            }
            if (h < 0)
                return;
            if (h != 'J')
                continue;
            s.setSoTimeout(0);
            byte[] len = new byte[3];
            in.readFully(len);
            byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16];
            in.readFully(body);
            s.setSoTimeout(200);
            Map<String, String> request = fields(new String(body, StandardCharsets.UTF_8));
            String type = request.getOrDefault("type", "");
            String extra = handle(type, request);
            send(out, String.format(Locale.US, "{\"cmdId\":%s,\"type\":\"%s\",\"cmdSuccess\":%b%s}",
                    request.getOrDefault("cmdId", "0"), type, extra != null, extra == null ? "" : extra));
            log(type + (extra != null ? " ok" : " unknown"));
            if (type.startsWith("rotate_"))
                send(out, "{\"cmdId\":0,\"type\":\"motor_state_report\",\"cmdSuccess\":true,\"state\":" + _motorState + "}");
        }
    }

    /** Carries out a command; returns the reply's own fields (",name:value..."), or null for an unknown type. */
    synchronized String handle(String type, Map<String, String> r) {
        _commands.add(type);
        switch (type) {
            case "stng_write":
                _settings.put(r.get("stngId"), r.get("value"));
                return "";
            case "proto_version":
                return ",\"version\":" + PROTO_VERSION;
            case "edm_toggle":
                _edm = bool(r, "enable");
                return "";
            case "system_state":
                return String.format(Locale.US, ",\"chargeLevel\":%.1f,\"edmTemperature\":%.1f,\"voltageInstant\":%.2f",
                        _chargeLevel, _edmTemperature, 7.2 + 1.2 * _chargeLevel / 100);
            case "rotate_delta_start":
                turn(_haSeconds + num(r, "horAngleDeltaSeconds"), _vaSeconds + num(r, "vertAngleDeltaSeconds"));
                return "";
            case "rotate_abs_start":
                turn(num(r, "horAnglePosSeconds"), num(r, "vertAnglePosSeconds"));
                return "";
            case "rotate_abort":
            case "free_wheel":
            case "abort_jobs":
            case "cam_set_stream_params":
                return "";
            case "auto_focus_start":
                return ",\"finished\":true,\"success\":true";
            case "cam_start":
            case "cam_stop":
                _cameraOn = type.equals("cam_start");
                return "";
            case "cam_video_stream":
                _videoStreams.add(_nextConnId);
                return ",\"connId\":" + _nextConnId++;
            case "close_connection":
                _videoStreams.remove(Integer.valueOf((int) num(r, "connId")));
                return "";
            case "close_all_streams":
                _videoStreams.clear();
                return "";
            case "cam_do_target_adopt":
                return ",\"isFinished\":true";
            case "cam_get_exp_params":
                return String.format(Locale.US, ",\"isAEEnabled\":%b,\"currentExposure\":%.1f,\"currentGain\":%.2f", _autoExposure, _exposureUs, _gain);
            case "cam_set_exp_params":
                _exposureUs = num(r, "currentExposure");
                _gain = num(r, "currentGain");
                return "";
            case "cam_set_ae":
                _autoExposure = bool(r, "enable");
                return "";
            case "cam_exp_ev_corr":
                _exposureUs *= Math.pow(2, num(r, "evShift"));
                return "";
            case "codemark_detect_set":
                _codemarkDetection = bool(r, "enable");
                return "";
            case "codemarkdetect_get_state":
                return ",\"isEnabled\":" + _codemarkDetection;
            case "jmcalibrator_start_stop":
                _calibrator = bool(r, "doStart");
                return "";
            case "jmoccupation_write":
                for (String k : new String[] {"lat", "lon", "alt", "HI", "HT"})
                    _occupation.put(k, num(r, k));
                return "";
            case "jmoccupation_read": {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, Double> e : _occupation.entrySet())
                    b.append(String.format(Locale.US, ",\"%s\":%s", e.getKey(), e.getValue()));
                return b.toString();
            }
            default:
                return null;
        }
    }

    /** Horizontal angle kept in one turn, vertical angle between nadir and zenith. */
    void turn(double ha, double va) {
        _haSeconds = ((ha % 1296000) + 1296000) % 1296000;
        _vaSeconds = Math.max(-324000, Math.min(324000, va));
    }

    synchronized String measurementReport() {
        _chargeLevel = Math.max(0, _chargeLevel - 0.001);
        return String.format(Locale.US, "{\"cmdId\":0,\"type\":\"device_meas_report\",\"cmdSuccess\":true,"
                        + "\"measData\":{\"horAngleSeconds\":%.2f,\"vertAngleSeconds\":%.2f,\"motionState\":%d,"
                        + "\"edmData\":{\"distMM\":%.1f,\"distDelta\":0.002,\"edmState\":1,\"edmErrorCode\":0},"
                        + "\"laserPosOnCam\":{\"x\":1224.0,\"y\":1024.0}},"
                        + "\"classic\":{\"ha\":%.8f,\"va\":%.8f,\"sd\":%.4f}}",
                _haSeconds, _vaSeconds, _motorState, _distanceM * 1000, _haSeconds / 3600, _vaSeconds / 3600, _distanceM);
    }

    static void send(OutputStream out, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write('J');
        frame.write(body.length);
        frame.write(body.length >> 8);
        frame.write(body.length >> 16);
        frame.write(body);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    void log(String line) {
        synchronized (_logClients) {
            for (OutputStream o : new ArrayList<>(_logClients)) {
                try {
                    o.write((System.currentTimeMillis() + " " + line + "\n").getBytes(StandardCharsets.US_ASCII));
                    o.flush();
                } catch (IOException e) {
                    _logClients.remove(o);
                }
            }
        }
    }

    static Map<String, String> fields(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher x = FIELD.matcher(json);
        while (x.find()) {
            String v = x.group(2);
            m.putIfAbsent(x.group(1), v.startsWith("\"") ? v.substring(1, v.length() - 1) : v);
        }
        return m;
    }

    static double num(Map<String, String> r, String name) {
        try {
            return Double.parseDouble(r.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(Map<String, String> r, String name) {
        return "true".equals(r.get(name));
    }

    public static void main(String[] args) throws Exception {
        JMateStationStandIn station = new JMateStationStandIn();
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--target")) {
                String[] t = args[++i].split(",");
                station.setTarget(Double.parseDouble(t[0]), Double.parseDouble(t[1]), Double.parseDouble(t[2]));
            }
        }
        station.start();
        System.out.println("JMate station stand-in listening on 127.0.0.1:" + CONTROL_PORT + " (control), "
                + LOG_PORT + " (log), " + VIDEO_PORT + " (video)");
        Thread.currentThread().join();
    }
}
