/*
 * Wireless network settings that default to DHCP off, empty addresses, SSID and password, and the
 * access point mode string "wpa".
 */
package com.eldenia.survey.ntripclient;

public class WLANSettings {
    public enum DHCP {
        OFF,
        SERVER,
        CLIENT
    }

    public DHCP dhcp;
    public String IP;
    public String Gateway;
    public String Mask;
    public String WLANAPMode;
    public String SSID;
    public String Password;

    public WLANSettings() {
        dhcp = DHCP.OFF;
        IP = "";
        Gateway = "";
        Mask = "";
        WLANAPMode = "wpa";
        SSID = "";
        Password = "";
    }
};
