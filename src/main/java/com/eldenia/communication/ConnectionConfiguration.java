/*
 * Plain record of one connection configuration, with a type enum and helpers that convert the type
 * to and from the text stored in the configuration files.
 */
package com.eldenia.communication;

public class ConnectionConfiguration
{
    public String name="";

    public static ConnectionType stringToConnectionType(String s)
    {
        // Matching ignores case. Any text that matches no known type, UNKNOWN's empty string
        // included, comes back as BLUETOOTH.
        if (s.compareToIgnoreCase("BLUETOOTH")==0)
            return ConnectionType.BLUETOOTH;
        if (s.compareToIgnoreCase("ETHERNET")==0)
            return ConnectionType.ETHERNET;
        if (s.compareToIgnoreCase("WIFI_AP")==0)
            return ConnectionType.WIFI_AP;
        if (s.compareToIgnoreCase("WIFI")==0)
            return ConnectionType.WIFI_NETWORK;

        return ConnectionType.BLUETOOTH;
    }

    public static String connectionTypeToString(ConnectionType type)
    {
        // A null type throws NullPointerException in the switch. UNKNOWN reaches default and is
        // written as "", so a round trip through the file turns it into BLUETOOTH.
        switch (type)
        {
            case BLUETOOTH:
                return "BLUETOOTH";
            case ETHERNET:
                return "ETHERNET";
            case WIFI_AP:
                return "WIFI_AP";
            case WIFI_NETWORK:
                // Stored as "WIFI", the same text stringToConnectionType maps back to
                // WIFI_NETWORK.
                return "WIFI";
            default:
                return "";
        }
    }

    public enum ConnectionType
    {
        UNKNOWN,
        BLUETOOTH,
        WIFI_AP,
        WIFI_NETWORK,
        ETHERNET
    };

    public ConnectionType connectionType=ConnectionType.UNKNOWN;
    public String bt_address="";
    public String bt_name="";
    public String ip_address="";
    public String port="";
    public String login="";
    public String password="";
    public String Model="";
    public String Id="";
    public String Board="";

}
