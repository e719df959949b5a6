// Stand-in for the DPOS web API (post-processing web service, not available here): an HTTP server on
// 127.0.0.1 with receiver handshake/revoke (Hawk credentials), services by lat/lon, and the project
// steps ticket -> upload -> create -> query -> delete. Its "processing" reads the first geodetic position
// ("PG" message) of the uploaded GREIS file and reports it in the fixed-column text the app parses.
package com.eldenia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DposWebApiServer {

    /** One processing service (network + engine) with the centre of its area. */
    public static class Service {
        public String network, networkName, engineType, serviceId, systemName;
        public double lat, lon, radiusKm;
        public boolean staging;
    }

    private final HttpServer server;
    private final Map<String, Boolean> handshakeKeys = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();      // credential id -> secret
    private final Map<String, String> receivers = new HashMap<>();    // credential id -> hardware id
    private final Map<String, Boolean> tickets = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, JsonObject> projects = new HashMap<>();
    private final Map<Integer, Integer> queries = new HashMap<>();
    public final List<Service> services = new ArrayList<>();
    public final List<Integer> deleted = new ArrayList<>();
    private int nextProject = 1;

    public DposWebApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addHandshakeKey(String key) {
        handshakeKeys.put(key, Boolean.TRUE);
    }

    public Service addService(String network, String engineType, String serviceId, double lat, double lon, double radiusKm) {
        Service s = new Service();
        s.network = network;
        s.networkName = network + " network";
        s.engineType = engineType;
        s.serviceId = serviceId;
        s.systemName = "WGS84";
        s.lat = lat;
        s.lon = lon;
        s.radiusKm = radiusKm;
        services.add(s);
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/api/inventory/handshake")) {
                JsonObject r = json(body);
                String key = str(r, "handshakeKey");
                if (key == null || handshakeKeys.get(key) == null) {
                    send(ex, 403, "{\"message\":\"Unknown handshake key\"}");
                    return;
                }
                String id = UUID.randomUUID().toString();
                String secret = UUID.randomUUID().toString().replace("-", "");
                secrets.put(id, secret);
                receivers.put(id, str(r, "hardwareId"));
                JsonObject o = new JsonObject();
                o.addProperty("handshakeKey", key);
                o.addProperty("credentialId", id);
                o.addProperty("secret", secret);
                send(ex, 200, o.toString());
                return;
            }
            String cred = hawk(ex);
            if (path.equals("/api/inventory/revoke") || path.equals("/api/inventory/receiver")) {
                if (cred == null) {
                    send(ex, 401, "{\"message\":\"Hawk authentication failed\"}");
                    return;
                }
                JsonObject o = new JsonObject();
                o.addProperty("hardware", receivers.get(cred));
                o.addProperty("state", "1");
                if (path.endsWith("/revoke")) {
                    secrets.remove(cred);
                    receivers.remove(cred);
                }
                send(ex, 200, o.toString());
            } else if (path.equals("/api/dpos/services")) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                JsonArray arr = new JsonArray();
                for (Service s : services) {
                    double d = distanceKm(lat, lon, s.lat, s.lon);
                    if (d > s.radiusKm)
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("network", s.network);
                    o.addProperty("networkName", s.networkName);
                    o.addProperty("engineType", s.engineType);
                    o.addProperty("serviceId", s.serviceId);
                    o.addProperty("backendId", s.serviceId);
                    o.addProperty("systemName", s.systemName);
                    o.addProperty("distance", (int) d);
                    o.addProperty("staging", s.staging);
                    arr.add(o);
                }
                JsonObject o = new JsonObject();
                o.addProperty("location", String.format(Locale.US, "%.4f,%.4f", lat, lon));
                o.add("services", arr);
                send(ex, 200, o.toString());
            } else if (path.equals("/api/dpos/ticket")) {
                String ticket = UUID.randomUUID().toString();
                tickets.put(ticket, Boolean.TRUE);
                JsonObject o = new JsonObject();
                o.addProperty("uploaderTicket", ticket);
                send(ex, 200, o.toString());
            } else if (path.equals("/api/dpos/upload")) {
                String ticket = formField(body, "ticket");
                if (ticket == null || tickets.remove(ticket) == null) {
                    send(ex, 403, "{\"message\":\"Invalid uploader ticket\"}");
                    return;
                }
                String ref = UUID.randomUUID().toString();
                uploads.put(ref, filePart(body));
                send(ex, 200, "{\"reference\":\"" + ref + "\"}");
            } else if (path.equals("/api/dpos/create")) {
                JsonObject p = json(body);
                JsonObject item = p.getAsJsonArray("items").get(0).getAsJsonObject();
                byte[] data = uploads.get(str(item, "referenceId"));
                if (data == null) {
                    send(ex, 400, "{\"message\":\"Unknown file reference\"}");
                    return;
                }
                int id = nextProject++;
                JsonObject d = new JsonObject();
                d.addProperty("id", id);
                d.addProperty("name", str(p, "name"));
                d.addProperty("state", "1");
                d.addProperty("infoOutput", "Queued");
                d.addProperty("backend", str(p.getAsJsonObject("projectOptions"), "backend"));
                JsonObject result = new JsonObject();
                double[] pos = firstPosition(data);
                if (pos == null) {
                    d.addProperty("finalState", "3");
                    d.addProperty("finalInfo", "No position found in " + str(item, "name"));
                } else {
                    d.addProperty("finalState", "2");
                    result.addProperty("text", report(str(item, "name"), pos, item.getAsJsonObject("options")));
                    result.addProperty("json", reportJson(str(item, "name"), pos).toString());
                }
                d.add("pendingResult", result);
                projects.put(id, d);
                queries.put(id, 0);
                send(ex, 200, d.toString());
            } else if (path.equals("/api/dpos/query")) {
                int id = Integer.parseInt(q.get("id"));
                JsonObject d = projects.get(id);
                if (d == null) {
                    send(ex, 404, "{\"message\":\"No such project\"}");
                    return;
                }
                int n = queries.merge(id, 1, Integer::sum);
                JsonObject o = d.deepCopy();
                o.remove("pendingResult");
                o.remove("finalState");
                o.remove("finalInfo");
                if (n >= 2) {
                    o.addProperty("state", str(d, "finalState"));
                    o.addProperty("infoOutput", d.has("finalInfo") ? str(d, "finalInfo") : "Done");
                    o.add("result", d.get("pendingResult"));
                } else {
                    o.addProperty("infoOutput", "Processing");
                }
                send(ex, 200, o.toString());
            } else if (path.equals("/api/dpos/delete")) {
                int id = Integer.parseInt(q.get("id"));
                projects.remove(id);
                deleted.add(id);
                send(ex, 200, "{}");
            } else {
                send(ex, 404, "{\"message\":\"No such endpoint\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"message\":\"" + e + "\"}");
        }
    }

    /** The report lines the app reads: labels with the value 35 characters after them, 21 wide, then RMS 11 wide. */
    static String report(String file, double[] pos, JsonObject options) {
        StringBuilder sb = new StringBuilder();
        sb.append("DPOS PROCESSING REPORT\n\n");
        sb.append("      FILE: ").append(file).append("\n");
        sb.append("      TIME: ").append(java.time.Instant.now()).append("\n");
        if (options != null && options.has("antennaModel"))
            sb.append("   ANTENNA: ").append(options.get("antennaModel").getAsString()).append("\n");
        sb.append("\n");
        sb.append(line("       LAT:", dms(pos[0], "N", "S"), 0.012));
        sb.append(line("     E LON:", dms(pos[1], "E", "W"), 0.014));
        sb.append(line("    EL HGT:", String.format(Locale.US, "%.3f(m)", pos[2]), 0.031));
        return sb.toString();
    }

    /** The same solution as the jvd.soa.dpos.solution Report the app reads. */
    static JsonObject reportJson(String file, double[] pos) {
        JsonObject c = new JsonObject();
        c.addProperty("lat", pos[0]);
        c.addProperty("lon", pos[1]);
        c.addProperty("hgt", pos[2]);
        JsonObject sig = new JsonObject();
        sig.addProperty("n", 0.012);
        sig.addProperty("e", 0.014);
        sig.addProperty("u", 0.031);
        JsonObject p = new JsonObject();
        p.addProperty("fileName", file);
        p.addProperty("solutionType", "3");
        p.add("igS08", c);
        p.add("sigmas", sig);
        JsonArray points = new JsonArray();
        points.add(p);
        JsonObject r = new JsonObject();
        r.addProperty("title", file);
        r.add("processedPoints", points);
        return r;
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

    /** First "PG" message (lat, lon in radians, height in metres) of a GREIS stream, in degrees. */
    static double[] firstPosition(byte[] data) {
        for (int i = 0; i + 5 <= data.length; i++) {
            if (data[i] != 'P' || data[i + 1] != 'G')
                continue;
            int len;
            try {
                len = Integer.parseInt(new String(data, i + 2, 3, StandardCharsets.US_ASCII), 16);
            } catch (NumberFormatException e) {
                continue;
            }
            if (len < 24 || i + 5 + len > data.length)
                continue;
            ByteBuffer bb = ByteBuffer.wrap(data, i + 5, len).order(ByteOrder.LITTLE_ENDIAN);
            return new double[] { Math.toDegrees(bb.getDouble()), Math.toDegrees(bb.getDouble()), bb.getDouble() };
        }
        return null;
    }

    /** Value of a plain field of a multipart/form-data body, or null. */
    static String formField(byte[] body, String name) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int k = all.indexOf("name=\"" + name + "\"");
        if (k < 0)
            return null;
        int start = all.indexOf("\r\n\r\n", k) + 4;
        return all.substring(start, all.indexOf("\r\n", start));
    }

    /** Bytes of the first file part of a multipart/form-data body. */
    static byte[] filePart(byte[] body) {
        String head = new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1);
        int lineEnd = head.indexOf("\r\n");
        String boundary = head.substring(0, lineEnd);
        int start = head.indexOf("\r\n\r\n", head.indexOf("filename=")) + 4;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int end = all.indexOf("\r\n" + boundary, start);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(body, start, (end < 0 ? body.length : end) - start);
        return bos.toByteArray();
    }

    /** Credential id of a valid Hawk header, else null. */
    private String hawk(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null || !a.startsWith("Hawk "))
            return null;
        Map<String, String> p = new HashMap<>();
        for (String part : a.substring(5).split(",")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2)
                p.put(kv[0], kv[1].replace("\"", ""));
        }
        String secret = secrets.get(p.get("id"));
        if (secret == null)
            return null;
        String resource = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
        String normalized = "hawk.1.header\n" + p.get("ts") + "\n" + p.get("nonce") + "\n" + ex.getRequestMethod() + "\n"
                + resource + "\n127.0.0.1\n" + server.getAddress().getPort() + "\n\n\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String mac = Base64.getEncoder().encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
            // Only the MAC is compared. Unlike a Hawk server, which also rejects a timestamp
            // outside its allowed clock skew and can refuse a repeated nonce, this accepts any ts
            // and any nonce whose MAC matches.
            return mac.equals(p.get("mac")) ? p.get("id") : null;
        } catch (Exception e) {
            return null;
        }
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null)
            return m;
        for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(p[0], p.length > 1 ? java.net.URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
