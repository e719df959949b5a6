/*
 * Network settings holder; the constructor starts with DHCP OFF and empty IP, gateway and mask
 * strings.
 */
package com.eldenia.communication;

public class LANSettings {
    public LANSettings()
    {
        dhcp = DHCP.OFF;
        IP = "";
        Gateway = "";
        Mask = "";
    }
    public DHCP dhcp;
    public String IP;
    public String Gateway;
    public String Mask;

    public static enum DHCP {OFF, SERVER, CLIENT};
}
