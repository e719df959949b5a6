// Stand-in for the PelteTro open API (web service, not available here): a small HTTP server on 127.0.0.1
// answering the endpoints the peltetro.client api classes call, with bearer tokens and ABP-shaped
// bodies ({"result":..,"success":..,"error":{"code","message"},"unAuthorizedRequest":..,"__abp":true}).
package com.eldenia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PelteTroOpenApiServer {

    /** One connected device: its code, receiver ids and current tokens. */
    static class Device {
        String hardwareId, serial, model;
        String accessToken, refreshToken;
        int mountpointId;
    }

    private final HttpServer server;
    private final int tenantId;
    private final Map<String, Boolean> codes = new HashMap<>();
    private final Map<String, Device> byAccess = new HashMap<>();
    private final Map<String, Device> byRefresh = new HashMap<>();
    private int nextMountpointId = 100;
    /** NTRIP caster given to rovers and bases (host:port). */
    public String casterHost = "127.0.0.1";
    public int casterPort = 2101;

    public PelteTroOpenApiServer(int tenantId) throws IOException {
        this.tenantId = tenantId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL ("http://127.0.0.1:PORT") of the API. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A connection code, as the QR string of the web portal carries it, that the server accepts once. */
    public void addConnectionCode(String c) {
        codes.put(c, Boolean.TRUE);
    }

    /** Makes the current access token of every device invalid, as when it expires. */
    public void expireAccessTokens() {
        byAccess.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        JsonObject body = readBody(ex.getRequestBody());
        try {
            if (path.endsWith("/api/open/v1/DeviceTokenAuth/ConnectDevice")) {
                String c = str(body, "c");
                if (c == null || codes.remove(c) == null) {
                    error(ex, 400, "Invalid or used connection code", false);
                    return;
                }
                JsonObject r = body.getAsJsonObject("receiver");
                Device d = new Device();
                d.hardwareId = str(r, "hardwareId");
                d.serial = str(r, "serial");
                d.model = str(r, "model");
                issue(d);
                ok(ex, tokens(d));
                return;
            }
            if (path.endsWith("/api/open/v1/DeviceTokenAuth/RefreshToken")) {
                String rt = query != null && query.startsWith("refreshToken=") ? query.substring(13) : str(body, "refreshToken");
                Device d = rt == null ? null : byRefresh.get(rt);
                if (d == null) {
                    error(ex, 401, "Invalid refresh token", true);
                    return;
                }
                byAccess.remove(d.accessToken);
                d.accessToken = token("access");
                byAccess.put(d.accessToken, d);
                ok(ex, tokens(d));
                return;
            }
            Device d = bearer(ex);
            if (d == null) {
                error(ex, 401, "Current user did not login to the application!", true);
                return;
            }
            if (path.endsWith("/api/open/v1/DeviceTokenAuth/Logout")) {
                byAccess.remove(d.accessToken);
                byRefresh.remove(d.refreshToken);
                ok(ex, null);
            } else if (path.endsWith("/api/open/v1/NtripPersonalMountpoints/GetAllNtripMessageGroups")) {
                JsonArray items = new JsonArray();
                items.add(group(1, "RTCM3 MSM4", 3, "1004,1012,1074,1084,1094,1124"));
                items.add(group(2, "CMR+", 1, "cmr+"));
                JsonObject r = new JsonObject();
                r.add("items", items);
                ok(ex, r);
            } else if (path.endsWith("/api/open/v1/NtripPersonalMountpoints/GetOrCreatePrivateNtripPersonalMountpointForReceiverDevice")) {
                if (d.mountpointId == 0)
                    d.mountpointId = nextMountpointId++;
                JsonObject mp = new JsonObject();
                mp.addProperty("id", d.mountpointId);
                mp.addProperty("name", "PT" + d.serial);
                JsonObject r = new JsonObject();
                r.add("mountpoint", mp);
                r.add("ntripMessageGroupId", body.get("ntripMessageGroupId"));
                ok(ex, r);
            } else if (path.endsWith("/api/open/v1/GreisScriptBuilder/GetFormattedScript")) {
                int q = body.has("query") ? body.get("query").getAsInt() : 0;
                int mp = body.has("mountpointId") && !body.get("mountpointId").isJsonNull() ? body.get("mountpointId").getAsInt() : d.mountpointId;
                JsonObject r = new JsonObject();
                if ((q & 8) != 0) {
                    JsonObject rover = new JsonObject();
                    rover.addProperty("host", casterHost);
                    rover.addProperty("ip4", casterHost);
                    rover.addProperty("port", casterPort);
                    rover.addProperty("username", "rover" + d.serial);
                    rover.addProperty("password", d.hardwareId);
                    rover.addProperty("mountpoint", "MP" + mp);
                    r.add("ntripRover", rover);
                    JsonArray s = new JsonArray();
                    s.add("set,/par/dev/ntrip/a/addr," + casterHost + ":" + casterPort);
                    s.add("set,/par/dev/ntrip/a/mount,MP" + mp);
                    s.add("set,/par/dev/ntrip/a/user,rover" + d.serial);
                    s.add("set,/par/dev/ntrip/a/pass," + d.hardwareId);
                    s.add("set,/par/pos/mode/cur,pd");
                    r.add("ntripRoverScript", s);
                }
                if ((q & 4) != 0) {
                    JsonObject base = new JsonObject();
                    base.addProperty("rcvIp4", casterHost);
                    base.addProperty("rcvPort", casterPort);
                    base.addProperty("rcvUsername", "base" + d.serial);
                    base.addProperty("rcvPassword", d.hardwareId);
                    r.add("ntripBase", base);
                    JsonArray s = new JsonArray();
                    s.add("set,/par/dev/tcpcl/a/addr," + casterHost + ":" + casterPort);
                    s.add("set,/par/dev/tcpcl/a/user,base" + d.serial);
                    s.add("set,/par/pos/mode/cur,sp");
                    r.add("ntripBaseScript", s);
                }
                ok(ex, r);
            } else {
                error(ex, 404, "No such endpoint: " + path, false);
            }
        } catch (RuntimeException e) {
            error(ex, 500, "Internal error: " + e, false);
        }
    }

    private JsonObject group(int id, String name, int family, String details) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("name", name);
        g.addProperty("formatFamily", family);
        g.addProperty("formatDetails", details);
        return g;
    }

    private void issue(Device d) {
        d.accessToken = token("access");
        d.refreshToken = token("refresh");
        byAccess.put(d.accessToken, d);
        byRefresh.put(d.refreshToken, d);
    }

    private static String token(String kind) {
        return "eyJhbGciOiJIUzI1NiJ9." + kind + "." + UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject tokens(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("tenantId", tenantId);
        o.addProperty("accessToken", d.accessToken);
        o.addProperty("refreshToken", d.refreshToken);
        return o;
    }

    private Device bearer(HttpExchange ex) {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null || !a.startsWith("Bearer "))
            return null;
        return byAccess.get(a.substring(7));
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (s.isEmpty())
            return new JsonObject();
        JsonElement e = JsonParser.parseString(s);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static void ok(HttpExchange ex, JsonElement result) throws IOException {
        JsonObject o = new JsonObject();
        if (result != null)
            o.add("result", result);
        o.addProperty("success", true);
        o.addProperty("unAuthorizedRequest", false);
        o.addProperty("__abp", true);
        send(ex, 200, o);
    }

    private static void error(HttpExchange ex, int status, String message, boolean unauthorized) throws IOException {
        JsonObject err = new JsonObject();
        err.addProperty("code", 0);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("result", null);
        o.addProperty("success", false);
        o.add("error", err);
        o.addProperty("unAuthorizedRequest", unauthorized);
        o.addProperty("__abp", true);
        send(ex, status, o);
    }

    private static void send(HttpExchange ex, int status, JsonObject o) throws IOException {
        byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
