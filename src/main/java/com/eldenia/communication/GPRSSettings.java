/*
 * Holds GPRS modem settings. The constructor sets defaults: SIM slot 1, a standard dial-up string,
 * automatic registration and empty credentials.
 */
package com.eldenia.communication;

public class GPRSSettings {
	public int simCard;
	public String APN;
	public String dialupNumber;
	public String userName;
	public String password;
	public boolean isHotStart;
	public String pinCode;
	public String registrationMode;

	public GPRSSettings () {
		simCard = 1;
		dialupNumber = "*99***1#";
		APN = "";
		userName = "";
		password = "";
		isHotStart = false;
		pinCode = "";
		registrationMode = "auto";
	}
}
