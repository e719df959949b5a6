/*
 * Describes processing servers, each defined by one INI file in the servers folder whose base name
 * serves as the server's key. enumerateDPOSServerNames lists those keys. enumerateDPOSServers
 * loads each through loadDPOSServerInfo and keeps only the ones that load. loadDPOSServerInfo maps
 * the Server and Region sections onto the public fields, using defaults for absent keys.
 */
package com.eldenia.opusprocess;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.map.MapRegion;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class DPOSServerInfo {

    public String name;
    public String country;
    public String network;
    public String server;
    public String internalServer;
    public int port;
    public boolean canGiodis;
    public boolean canJustin;
    public String backend;
    public String system;
    public double latitude0;
    public double longitude0;
    /**
     * Bounding box of the server's coverage, or null when the INI file gives no RegionNorth.
     */
    public MapRegion region;

    public static ArrayList<String> enumerateDPOSServerNames() {
        ArrayList<String> allNames = new ArrayList<String>();
        File folder = FileFunctions.getDPOSServersFolder();
        String[] list = folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                if (name.endsWith(".ini"))
                    return true;
                return false;
            }
        });
        for (String fn : list) {
            // Strips the extension, e.g. "east.ini" gives the key "east", which loadDPOSServerInfo
            // turns back into the file name.
            fn = fn.replace(".ini", "");
            allNames.add(fn);
        }
        return allNames;
    }

    public static ArrayList<DPOSServerInfo> enumerateDPOSServers() {
        ArrayList<DPOSServerInfo> allServers = new ArrayList<DPOSServerInfo>();
        ArrayList<String> lst = enumerateDPOSServerNames();
        for (String name : lst) {
            DPOSServerInfo info = loadDPOSServerInfo(name);
            // A name whose file has vanished or fails to parse yields null and is left out, so
            // this list can be shorter than the name list.
            if (info != null)
                allServers.add(info);
        }
        return allServers;
    }

    public static DPOSServerInfo loadDPOSServerInfo(String name) {
        DPOSServerInfo dposSrvInfo = null;
        File folder = FileFunctions.getDPOSServersFolder();
        File file = new File(folder, name + ".ini");
        // Returns null, not a default object, when the file is absent or readIniFile reports
        // failure.
        if (!file.exists())
            return null;
        IniFile ini = new IniFile();
        if (!ini.readIniFile(file)) {
            return null;
        }
        dposSrvInfo = new DPOSServerInfo();
        dposSrvInfo.name = ini.extractIniValue("Server", "Name", "");
        dposSrvInfo.country = ini.extractIniValue("Server", "Country", "");
        dposSrvInfo.network = ini.extractIniValue("Server", "Network", "");
        dposSrvInfo.server = ini.extractIniValue("Server", "Server", "");
        dposSrvInfo.internalServer = ini.extractIniValue("Server", "InternalServer", "");
        // Absent keys default to port 80, Justin support on and Giodis support off; text fields
        // default to empty strings.
        dposSrvInfo.port = ini.extractIniValueInt("Server", "Port", 80);
        dposSrvInfo.canGiodis = ini.extractIniValueBool("Server", "CanGiodis", false);
        dposSrvInfo.canJustin = ini.extractIniValueBool("Server", "CanJustin", true);
        dposSrvInfo.backend = ini.extractIniValue("Server", "Backend", "");
        dposSrvInfo.system = ini.extractIniValue("Server", "System", "");
        dposSrvInfo.latitude0 = ini.extractIniValueDouble("Region", "Latitude0", 0);
        dposSrvInfo.longitude0 = ini.extractIniValueDouble("Region", "Longitude0", 0);
        // -1000 marks a missing bound. Only RegionNorth decides whether a region is built; the
        // other three are used as read, and are -1000 if absent.
        double north = ini.extractIniValueDouble("Region", "RegionNorth", -1000);
        double south = ini.extractIniValueDouble("Region", "RegionSouth", -1000);
        double west = ini.extractIniValueDouble("Region", "RegionWest", -1000);
        double east = ini.extractIniValueDouble("Region", "RegionEast", -1000);
        if (north > -1000) {
            // MapRegion takes its bounds in north, west, south, east order, unlike the order they
            // are read above.
            dposSrvInfo.region = new MapRegion(north, west, south, east);
        } else {
            dposSrvInfo.region = null;
        }

        return dposSrvInfo;
    }

}
