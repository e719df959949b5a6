/*
 * Holds a network device's DHCP mode (off, server or client) and its static IP, gateway and mask
 * strings, all empty by default.
 */
package com.eldenia.survey.ntripclient;

/**
 *          LAN Settings for network devices
 */

public class LANSettings {
    public static enum DHCP {
        OFF,
        SERVER,
        CLIENT
    }

    public DHCP dhcp = DHCP.OFF;
    public String IP = "";
    public String Gateway = "";
    public String Mask = "";
}
