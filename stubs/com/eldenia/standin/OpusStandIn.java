// Stand-in for NGS OPUS (online GNSS processing, not available here) and for the mail server its results
// arrive at: an HTTP server on 127.0.0.1 taking the OPUS upload form (static and rapid-static), and a POP3
// server on 127.0.0.1 holding the result mails. Its "processing" reads the first geodetic position ("PG"
// message) of the uploaded GREIS file; the upload reply links to the solution page, and the same report is
// mailed to the form's email address (From opus@ngs.noaa.gov, subject ending with the form's seqnum).
package com.eldenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpusStandIn {

    private final HttpServer http;
    private final ServerSocket pop3;
    private final Map<String, String> solutions = new HashMap<>();        // seqnum -> report
    private final Map<String, String[]> accounts = new HashMap<>();       // POP3 user -> {password, address}
    /** Mails by recipient address. */
    public final Map<String, List<String>> mailboxes = new HashMap<>();

    public OpusStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        pop3 = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!pop3.isClosed()) {
                try (Socket s = pop3.accept()) {
                    session(s);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int getPop3Port() {
        return pop3.getLocalPort();
    }

    /** A POP3 login reading the mailbox of address. */
    public void addAccount(String user, String password, String address) {
        accounts.put(user, new String[] { password, address });
    }

    public void stop() {
        http.stop(0);
        try {
            pop3.close();
        } catch (IOException e) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (ex.getRequestMethod().equals("POST") && path.startsWith("/OPUS-cgi/OPUS/Upload/")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String email = DposWebApiServer.formField(body, "email_address");
            String seqnum = DposWebApiServer.formField(body, "seqnum");
            String antenna = DposWebApiServer.formField(body, "ant_type");
            String height = DposWebApiServer.formField(body, "height");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            int fn = all.indexOf("filename=\"");
            String file = fn < 0 ? "" : all.substring(fn + 10, all.indexOf('"', fn + 10));
            double[] pos = DposWebApiServer.firstPosition(DposWebApiServer.filePart(body));
            if (email == null || email.indexOf('@') < 0) {
                send(ex, "Location: /OPUS/error.html?errorMessage=Email address is not valid");
                return;
            }
            if (pos == null) {
                send(ex, "Location: /OPUS/error.html?errorMessage=No GNSS positions found in " + file);
                return;
            }
            boolean rapid = path.endsWith("Opus-rsup.prl");
            String report = report(rapid, email, file, seqnum, antenna, height, pos);
            synchronized (this) {
                solutions.put(seqnum, report);
                mailboxes.computeIfAbsent(email.toLowerCase(Locale.US), k -> new ArrayList<>()).add(
                        "From: NGS OPUS <opus@ngs.noaa.gov>\r\nTo: " + email + "\r\nSubject: OPUS solution : " + file + " "
                                + seqnum + "\r\n\r\n" + report.replace("\n", "\r\n"));
            }
            send(ex, "<html><body><p>Upload successful. " + file + " is being processed; the solution will be emailed to "
                    + email + ".</p><p><a href=\"" + getBaseUrl() + "/OPUS/solution?seqnum=" + seqnum
                    + "\">View the solution</a></p></body></html>");
        } else if (path.equals("/OPUS/solution")) {
            String q = ex.getRequestURI().getQuery();
            String report = q == null ? null : solutions.get(q.replace("seqnum=", ""));
            if (report == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else
                send(ex, report);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    /** The OPUS report lines the app reads: "FILE: name seqnum", labels with the value 35 characters after them. */
    static String report(boolean rapid, String email, String file, String seqnum, String antenna, String height, double[] pos) {
        StringBuilder sb = new StringBuilder();
        sb.append(rapid ? "NGS OPUS-RS SOLUTION REPORT\n" : "NGS OPUS SOLUTION REPORT\n").append("========================\n\n");
        sb.append("USER: ").append(email).append("\n");
        sb.append("      FILE: ").append(file).append(" ").append(seqnum).append("\n\n");
        sb.append(" ANT NAME: ").append(antenna).append("\n");
        sb.append("ARP HEIGHT: ").append(height).append("\n\n");
        sb.append(line("       LAT:", dms(pos[0], "N", "S"), 0.012));
        sb.append(line("     E LON:", dms(pos[1], "E", "W"), 0.014));
        sb.append(line("    EL HGT:", String.format(Locale.US, "%.3f(m)", pos[2]), 0.031));
        return sb.toString();
    }

    private static String line(String label, String value, double rms) {
        return label + " ".repeat(35) + String.format(Locale.US, "%21s%11.3f", value, rms) + "\n";
    }

    private static String dms(double deg, String pos, String neg) {
        String h = deg >= 0 ? "" : " " + neg;
        deg = Math.abs(deg);
        int d = (int) deg;
        int m = (int) ((deg - d) * 60);
        double sec = ((deg - d) * 60 - m) * 60;
        return String.format(Locale.US, "%d %02d %08.5f%s", d, m, sec, h);
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** One POP3 session (RFC 1939: USER/PASS, STAT, LIST, TOP, RETR, DELE, NOOP, RSET, QUIT). */
    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        PrintWriter out = new PrintWriter(s.getOutputStream(), false);
        reply(out, "+OK POP3 stand-in ready");
        String user = null;
        List<String> box = null;
        List<Integer> deleted = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String[] c = line.split(" ");
            String cmd = c[0].toUpperCase(Locale.US);
            if (cmd.equals("QUIT")) {
                if (box != null)
                    synchronized (this) {
                        deleted.sort(null);
                        for (int i = deleted.size() - 1; i >= 0; i--)
                            box.remove((int) deleted.get(i));
                    }
                reply(out, "+OK bye");
                return;
            } else if (cmd.equals("USER") && c.length > 1) {
                user = c[1];
                reply(out, "+OK");
            } else if (cmd.equals("PASS")) {
                String[] acc = user == null ? null : accounts.get(user);
                if (acc == null || !acc[0].equals(line.substring(5))) {
                    reply(out, "-ERR invalid login");
                    continue;
                }
                // New uploads can still append to this shared list while a session is open, so
                // STAT and LIST can change between commands. RFC 1939 has the server take an
                // exclusive-access lock on the maildrop after a successful PASS, so its contents
                // stay fixed for the session.
                synchronized (this) {
                    box = mailboxes.computeIfAbsent(acc[1].toLowerCase(Locale.US), k -> new ArrayList<>());
                }
                reply(out, "+OK logged in");
            } else if (box == null) {
                reply(out, "-ERR not logged in");
            } else if (cmd.equals("STAT")) {
                // Sizes are counted in chars of the stored string. RFC 1939 asks for octets, and
                // the two agree only while every char of the mail is single-byte.
                int n = 0, size = 0;
                for (int i = 0; i < box.size(); i++)
                    if (!deleted.contains(i)) {
                        n++;
                        size += box.get(i).length();
                    }
                reply(out, "+OK " + n + " " + size);
            } else if (cmd.equals("LIST") && c.length == 1) {
                StringBuilder sb = new StringBuilder("+OK\r\n");
                for (int i = 0; i < box.size(); i++)
                    if (!deleted.contains(i))
                        sb.append(i + 1).append(' ').append(box.get(i).length()).append("\r\n");
                reply(out, sb.append('.').toString());
            } else if (cmd.equals("RETR") || cmd.equals("TOP") || cmd.equals("DELE") || cmd.equals("LIST")) {
                int n;
                try {
                    n = Integer.parseInt(c[1]) - 1;
                } catch (RuntimeException e) {
                    n = -1;
                }
                if (n < 0 || n >= box.size() || deleted.contains(n)) {
                    reply(out, "-ERR no such message");
                } else if (cmd.equals("DELE")) {
                    deleted.add(n);
                    reply(out, "+OK deleted");
                } else if (cmd.equals("LIST")) {
                    reply(out, "+OK " + (n + 1) + " " + box.get(n).length());
                } else {
                    String msg = box.get(n);
                    if (cmd.equals("TOP")) {
                        // TOP with no line count is read here as zero body lines. RFC 1939 makes
                        // both the message number and the line count required arguments of TOP.
                        int lines = c.length > 2 ? Integer.parseInt(c[2]) : 0;
                        int bodyStart = msg.indexOf("\r\n\r\n");
                        String[] bodyLines = msg.substring(bodyStart + 4).split("\r\n");
                        StringBuilder sb = new StringBuilder(msg.substring(0, bodyStart + 2));
                        for (int i = 0; i < Math.min(lines, bodyLines.length); i++)
                            sb.append("\r\n").append(bodyLines[i]);
                        msg = sb.toString();
                    }
                    StringBuilder sb = new StringBuilder("+OK\r\n");
                    for (String l : msg.split("\r\n", -1))
                        sb.append(l.startsWith(".") ? "." : "").append(l).append("\r\n");
                    reply(out, sb.append('.').toString());
                }
            } else if (cmd.equals("NOOP")) {
                reply(out, "+OK");
            } else if (cmd.equals("RSET")) {
                deleted.clear();
                reply(out, "+OK");
            } else {
                reply(out, "-ERR unknown command");
            }
        }
    }

    private static void reply(PrintWriter out, String text) {
        out.print(text + "\r\n");
        out.flush();
    }
}
