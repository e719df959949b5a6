// Stand-in for the JCommunity web API (a server these machines lack): a small HTTP server on this
// machine keeping organizations, users, devices and their last positions, in the JSON forms that
// JCommunityServer sends and parses. Start: java ... JCommunityStandIn [port] (default 8088).
package com.eldenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JCommunityStandIn {
    public final Map<String, Map<String, String>> _organizations = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> _users = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> _devices = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> _locations = new LinkedHashMap<>();
    public HttpServer _server;

    public int start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        _server.createContext("/JCommunity/api/", this::handle);
        _server.start();
        return _server.getAddress().getPort();
    }

    public void stop() {
        if (_server != null) _server.stop(0);
    }

    /** The flat JSON object {"Key":"text","Key":number,...} as a map. */
    static Map<String, String> parse(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher k = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.eE]+)").matcher(json);
        while (k.find()) m.put(k.group(1), k.group(3) != null ? k.group(3) : k.group(2));
        return m;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring("/JCommunity/api/".length()).split("/", 2);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = "";
        int code = 200;
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> item = parse(body);
            switch (path[0]) {
                case "organizations": _organizations.put(item.get("Id"), item); break;
                case "users": _users.put(item.get("Id"), item); break;
                case "devices": _devices.put(item.get("Id"), item); break;
                case "devicelocations": _locations.put(item.get("DeviceId"), item); break;
                default: code = 404;
            }
        } else if ("GET".equals(ex.getRequestMethod()) && "devicelocations".equals(path[0]) && path.length > 1) {
            String[] filter = path[1].split("=", 2);
            StringBuilder b = new StringBuilder("[");
            for (Map<String, String> device : _devices.values()) {
                Map<String, String> user = _users.get(device.get("UserId"));
                boolean match = filter.length == 2 && (
                        filter[0].equals("deviceid") && filter[1].equals(device.get("Id"))
                        || filter[0].equals("userid") && filter[1].equals(device.get("UserId"))
                        || filter[0].equals("organizationid") && user != null && filter[1].equals(user.get("Organizationid")));
                Map<String, String> at = _locations.get(device.get("Id"));
                if (!match || at == null) continue;
                if (b.length() > 1) b.append(',');
                // "Id" leads the object: the app takes the first key containing "Id"
                b.append(String.format(Locale.US, "{\"Id\":\"%s\",\"Name\":\"%s\",\"Login\":\"%s\",\"Latitude\":%s,\"Longitude\":%s,\"Altitude\":%s,\"Datetime\":\"%s\"}",
                        device.get("Id"), device.get("Name"), device.get("UserId"), at.get("Latitude"), at.get("Longitude"),
                        at.get("Altitude"), at.get("Datetime")));
            }
            answer = b.append(']').toString();
        } else {
            code = 404;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        JCommunityStandIn standIn = new JCommunityStandIn();
        System.out.println("JCommunity stand-in on http://127.0.0.1:" + standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088) + "/JCommunity");
    }
}
