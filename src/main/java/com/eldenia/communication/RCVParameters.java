/*
 * Connection settings for one receiver link, each defaulting to an empty string.
 */
package com.eldenia.communication;

public class RCVParameters {
	public String ipAddress = "";
	public String networkPort = "";
	public String login = "";
	public String password = "";
	public String raw = "";
	
	/**
	 * Checks only that every character is a digit or a dot, not the layout, so an empty address
	 * also gives true.
	 */
	public boolean isIP() {
		boolean ret = true;
		for (int i = 0; i < ipAddress.length(); i++) {
			char ch = ipAddress.charAt(i);
			if ((ch < '0' || ch > '9') && ch != '.') {
				ret = false;
				break;
			}
		}
		return ret;
	}
}
