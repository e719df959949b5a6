package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

/**
 * Where the processing services are reached. settings/Servers.ini may map a host name the code uses
 * to another address, one line per host in its [hosts] section:
 * "www.ngs.noaa.gov=http://127.0.0.1:8080" (a URL base) or "mail.example=127.0.0.1:1110" (host:port).
 * A host without a line is used as it is.
 */
public class ServerSettings {

    public static String mapping(String host) {
        File settings = FileFunctions.getSettingsFolder();
        if (settings == null)
            return null;
        IniFile ini = new IniFile();
        if (!ini.readIniFile(new File(settings, "Servers.ini")))
            return null;
        String value = ini.extractIniValue("hosts", host, "");
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    /**
     * The URL with its scheme and host (and port) replaced by the mapping of its host, if any.
     */
    public static String url(String url) {
        int hostStart = url.indexOf("://");
        if (hostStart < 0)
            return url;
        hostStart += 3;
        int hostEnd = url.indexOf('/', hostStart);
        if (hostEnd < 0)
            hostEnd = url.length();
        String hostPort = url.substring(hostStart, hostEnd);
        String host = hostPort.indexOf(':') >= 0 ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        String base = mapping(host);
        if (base == null)
            return url;
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + url.substring(hostEnd);
    }

    public static String host(String host) {
        String m = mapping(host);
        if (m == null)
            return host;
        return m.indexOf(':') >= 0 ? m.substring(0, m.indexOf(':')) : m;
    }

    public static int port(String host, int defaultPort) {
        String m = mapping(host);
        if (m == null || m.indexOf(':') < 0)
            return defaultPort;
        try {
            return Integer.parseInt(m.substring(m.indexOf(':') + 1));
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }
}
