// Stand-in for the vendor's geodata/download servers (GeoData version.txt, ReleaseNotes.txt, CoordinateSystemDB.db3,
// geoid files, user manual PDFs; not reachable here): an HTTP server on 127.0.0.1 answering GET/HEAD with the file of
// the given folder named by the last segment of the request path (with its Content-Length), 404 when there is none.
package com.eldenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class GeoDataStandIn {

    private final HttpServer http;
    private final File folder;

    public GeoDataStandIn(File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** e.g. http://127.0.0.1:port, to be mapped to the code's host in settings/Servers.ini. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        File file = new File(folder, name);
        boolean found = name.length() > 0 && !name.equals("..") && file.isFile();
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (!found || !(head || "GET".equals(ex.getRequestMethod()))) {
            ex.sendResponseHeaders(found ? 405 : 404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(file.length()));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        ex.close();
    }
}
