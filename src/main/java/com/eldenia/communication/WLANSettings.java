/*
 * Wireless LAN settings with no null field after construction: mode off, DHCP off, access point
 * mode wpa, every other string empty.
 */
package com.eldenia.communication;

public class WLANSettings  {
	
	public static enum DHCP { OFF, SERVER, CLIENT }
	
	public String mode;
	public DHCP dhcp;
	public String IP;
	public String Gateway;
	public String Mask;
	public String WLANAPMode;
	public String SSID;
	public String CurSSID;
	public String Password;

	public WLANSettings() {
		super();
		mode = "off";
		dhcp = DHCP.OFF;
		IP = "";
		Gateway = "";
		Mask="";

		WLANAPMode = "wpa";
		SSID="";
		CurSSID = "";
		Password="";
	}

}
