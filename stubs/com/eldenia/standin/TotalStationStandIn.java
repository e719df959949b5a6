// Stand-in for a total station (a device these machines lack), answering over the streams it is given (a
// Bluetooth socket's) the job exchange of TotalStationImportExport: EOT (0x04) is answered "?" when idle and
// means "go on" inside a dialogue; FORM/CONF/LIST, JOB/CONF/LIST, CODE/CONF/LIST and ROAD/LIST send their list a
// line for each EOT and end with 0x1A; FORM/SET/n picks the GSI output format; JOB/SND/COORDS/n takes GSI lines
// (each answered "?", the closing EOT too) into job n's points; JOB/RCV/COORDS/n sends job n's points as GSI
// lines in the chosen format, one for each EOT, then 0x1A; JOB/ERASE/n deletes a job. Any other line (the
// generic export) is kept as received data. Jobs and points are its own state.
// It also answers the measurement commands TSSokkiaWorkThread sends (0x12 is acknowledged with 0x06; "Ea",
// "Ee", "Ed", "Da", "A", "B", "Ej", "Ek"): slope distance, zenith and horizontal angle (DDD.MMSS) computed from
// its own set-up (ground mark, instrument height, the azimuth its horizontal circle reads 0 at) to the prism it
// is aimed at; "Ed" gives the prism's coordinates from the station coordinates it holds and its circle. The set-up
// lines "/Da" (station coordinates), "/De" (instrument and prism heights) and "/Dc" (horizontal circle towards the
// prism) are applied to that set-up and acknowledged with 0x06 (0x15 for a value that does not parse).
package com.eldenia.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TotalStationStandIn {
    public static final int EOT = 0x04, END = 0x1A;

    /** A point of a job: its id and east, north, height in metres. */
    public static class Point {
        public String id;
        public double e, n, h;

        public Point(String id, double e, double n, double h) {
            this.id = id;
            this.e = e;
            this.n = n;
            this.h = h;
        }
    }

    public static class Job {
        public String name;
        public final Map<String, Point> points = new LinkedHashMap<>();

        public Job(String name) {
            this.name = name;
        }
    }

    public final List<Job> _jobs = new ArrayList<>();
    /** Output formats: name and data width of a GSI word. */
    public final String[] _formats = {"GSI8", "GSI16"};
    public int _format = 1;
    /** Lines of a generic export. */
    public final List<String> _received = new CopyOnWriteArrayList<>();

    /** Where it is set up (east, north, height of the ground mark, m), its instrument height and circle zero (deg). */
    public double[] _setUp = {0, 0, 0};
    public double _hi = 1.5, _circleZeroDeg = 0;
    /** The ground point its prism stands on and the prism height (m). */
    public volatile double[] _aim = {0, 10, 0};
    public volatile double _hr = 1.5;
    /** The station coordinates keyed in on the instrument (north, east, height), as "Da" reads them. */
    public double[] _stationNEH = {0, 0, 0};
    public String _model = "SET CX-105", _serial = "182044";
    public int _batteryPercent = 80;
    public double _batteryVolts = 7.4, _temperature = 18.5;

    enum State { IDLE, LISTING, RECEIVING, SENDING, ENDING }

    State _state = State.IDLE;
    List<String> _toSend = new ArrayList<>();
    Job _job;
    int _linesIn;

    /** Answers on its own thread until the input ends. */
    public Thread serve(final InputStream in, final OutputStream out) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        return SerialLink.serve("TotalStationStandIn", in, ch -> {
            if (ch == EOT && line.size() == 0) {
                SerialLink.write(out, eot());
            } else if (ch == 0x12 && line.size() == 0) {
                SerialLink.write(out, "\u0006");
            } else if (ch == '\n' || ch == '\r') {
                String text = line.toString(StandardCharsets.US_ASCII).trim();
                line.reset();
                if (!text.isEmpty()) SerialLink.write(out, line(text));
            } else {
                line.write(ch);
                // the power and temperature queries have no line end
                String text = line.toString(StandardCharsets.US_ASCII);
                if (_state == State.IDLE && (text.equals("Ej") || text.equals("Ek"))) {
                    line.reset();
                    SerialLink.write(out, measurement(text));
                }
            }
        });
    }

    synchronized String eot() {
        switch (_state) {
            case LISTING:
            case SENDING:
                if (!_toSend.isEmpty()) return _toSend.remove(0) + "\r\n";
                _state = _state == State.SENDING ? State.ENDING : State.IDLE;
                return (char) END + "\r\n";
            case RECEIVING:
                // the EOT that acknowledges the command's answer comes before any line
                if (_linesIn == 0) return null;
                _state = State.IDLE;
                return "?\r\n";
            case ENDING:
                _state = State.IDLE;
                return null;
            default:
                return "?\r\n";
        }
    }

    synchronized String line(String text) {
        if (_state == State.RECEIVING) {
            Point p = parseGsi(text);
            if (p == null) return "@E\r\n";
            _job.points.put(p.id, p);
            _linesIn++;
            return "?\r\n";
        }
        _state = State.IDLE;
        String answer = measurement(text);
        if (answer == null) answer = setUp(text);
        if (answer != null) return answer;
        if (text.equals("JOB/CONF/LIST")) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < _jobs.size(); i++)
                lines.add(_jobs.get(i).name + "," + i + "," + _jobs.get(i).points.size() + ",0");
            return list(lines);
        }
        if (text.equals("FORM/CONF/LIST")) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < _formats.length; i++)
                lines.add(_formats[i] + "," + i + "," + width(i) + ",0");
            return list(lines);
        }
        if (text.equals("CODE/CONF/LIST") || text.equals("ROAD/LIST"))
            return list(new ArrayList<>());
        if (text.startsWith("FORM/SET/")) {
            int f = index(text);
            if (f < 0 || f >= _formats.length) return "@E\r\n";
            _format = f;
            return "?\r\n";
        }
        if (text.startsWith("JOB/SND/COORDS/") || text.startsWith("JOB/RCV/COORDS/") || text.startsWith("JOB/ERASE/")) {
            int j = index(text);
            if (j < 0 || j >= _jobs.size()) return "@E\r\n";
            if (text.startsWith("JOB/ERASE/")) {
                _jobs.remove(j);
                return "?\r\n";
            }
            _job = _jobs.get(j);
            if (text.startsWith("JOB/SND/")) {
                _state = State.RECEIVING;
                _linesIn = 0;
            } else {
                _state = State.SENDING;
                _toSend = new ArrayList<>();
                for (Point p : _job.points.values()) _toSend.add(gsi(p));
            }
            return "?\r\n";
        }
        _received.add(text);
        return null;
    }

    /** The answer to a measurement command, or null for another line. */
    String measurement(String command) {
        double[] d = {_aim[0] - _setUp[0], _aim[1] - _setUp[1], _aim[2] + _hr - _setUp[2] - _hi};
        double horizontal = Math.hypot(d[0], d[1]), sd = Math.sqrt(horizontal * horizontal + d[2] * d[2]);
        double za = Math.toDegrees(Math.atan2(horizontal, d[2]));
        double ha = ((Math.toDegrees(Math.atan2(d[0], d[1])) - _circleZeroDeg) % 360 + 360) % 360;
        switch (command) {
            case "Ea":
                return String.format(Locale.US, "Ea 0,0000,0,0,%.4f,%s,%s\r\n", sd, dms(za), dms(ha));
            case "Ee":
                return String.format(Locale.US, "Ee 0,0000,0,0,%s,%s,0,0\r\n", dms(za), dms(ha));
            case "Ed": {
                double a = Math.toRadians(ha);
                return String.format(Locale.US, "Ed 0,0,0,0,%.4f,%.4f,%.4f\r\n", _stationNEH[0] + horizontal * Math.cos(a),
                        _stationNEH[1] + horizontal * Math.sin(a), _stationNEH[2] + _hi + d[2] - _hr);
            }
            case "Da":
                return String.format(Locale.US, "Da %.4f,%.4f,%.4f\r\n", _stationNEH[0], _stationNEH[1], _stationNEH[2]);
            case "A":
                return "A " + _model + "," + _serial + ",1.0\r\n";
            case "B":
                // metres, degrees, zenith angles, north-east order
                return "B 0,0,0,0,0,0,0,0,0,0,0\r\n";
            case "Ej":
                return String.format(Locale.US, "Ej 0,0,0,%d,%.1f\r\n", _batteryPercent, _batteryVolts);
            case "Ek":
                return String.format(Locale.US, "Ek 0,%.1f\r\n", _temperature);
            default:
                return null;
        }
    }

    /**
     * The set-up lines (ACK, NAK for a value that does not parse, null for another line): "/Da n,e,z" keys in the
     * station coordinates, "/De hi,hr,," the instrument and prism heights, "/Dc DDD.MMSS" sets the horizontal
     * circle to read that angle towards the prism it is aimed at.
     */
    String setUp(String command) {
        if (!command.matches("/D[aec] .*")) return null;
        String[] v = command.substring(4).trim().split(",", -1);
        try {
            if (command.startsWith("/Da")) {
                _stationNEH = new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])};
            } else if (command.startsWith("/De")) {
                double hi = Double.parseDouble(v[0]);
                if (v.length > 1 && !v[1].trim().isEmpty()) _hr = Double.parseDouble(v[1]);
                _hi = hi;
            } else {
                String[] dm = (v[0] + ".0000").split("\\.");
                String mmss = dm[1] + "0000";
                double angle = Integer.parseInt(dm[0]) + Integer.parseInt(mmss.substring(0, 2)) / 60.0 + Integer.parseInt(mmss.substring(2, 4)) / 3600.0;
                _circleZeroDeg = Math.toDegrees(Math.atan2(_aim[0] - _setUp[0], _aim[1] - _setUp[1])) - angle;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return "\u0015";
        }
        return "\u0006";
    }

    /** An angle as the instrument prints it: DDD.MMSS, to the nearest second. */
    static String dms(double deg) {
        long seconds = Math.round(deg * 3600);
        return String.format(Locale.US, "%d.%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    String list(List<String> lines) {
        _toSend = lines;
        _state = State.LISTING;
        return eot();
    }

    static int index(String command) {
        try {
            return Integer.parseInt(command.substring(command.lastIndexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    int width(int format) {
        return _formats[format].equals("GSI16") ? 16 : 8;
    }

    /** A GSI line in the chosen format: point id (WI 11), east, north and height (WI 81-83) in mm (a GSI8 word keeps the last 8 digits). */
    String gsi(Point p) {
        int w = width(_format);
        String id = p.id.length() > w ? p.id.substring(p.id.length() - w) : p.id;
        StringBuilder s = new StringBuilder(w == 16 ? "*" : "");
        s.append("110001+").append("0".repeat(w - id.length())).append(id).append(' ');
        double[] v = {p.e, p.n, p.h};
        for (int i = 0; i < 3; i++) {
            long mm = Math.round(v[i] * 1000);
            String digits = String.format(Locale.US, "%0" + w + "d", Math.abs(mm));
            s.append(81 + i).append("..00").append(mm < 0 ? '-' : '+').append(digits.substring(digits.length() - w)).append(' ');
        }
        return s.toString();
    }

    /** A point from a GSI8/GSI16 line holding WI 11 and 81-83; units 0 (mm), 6 (0.1 mm) and 8 (0.01 mm). */
    static Point parseGsi(String line) {
        String id = null;
        double[] v = {Double.NaN, Double.NaN, 0};
        for (String word : line.replace("*", "").trim().split("\\s+")) {
            if (word.length() < 8) continue;
            String wi = word.substring(0, 2), data = word.substring(7);
            char sign = word.charAt(6);
            if (wi.equals("11")) {
                id = data.replaceFirst("^0+(?=.)", "");
            } else if (wi.compareTo("81") >= 0 && wi.compareTo("83") <= 0) {
                char unit = word.charAt(5);
                double scale = unit == '6' ? 1e-4 : unit == '8' ? 1e-5 : 1e-3;
                try {
                    v[wi.charAt(1) - '1'] = (sign == '-' ? -1 : 1) * Long.parseLong(data) * scale;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        if (id == null || Double.isNaN(v[0]) || Double.isNaN(v[1])) return null;
        return new Point(id, v[0], v[1], v[2]);
    }
}
