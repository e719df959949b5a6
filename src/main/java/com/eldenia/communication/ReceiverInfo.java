/*
 * Record of one receiver's identity and connection details; only isRover has a default (true), and
 * the rest start null or 0.
 */
package com.eldenia.communication;

public class ReceiverInfo {
	public boolean isRover = true;
	public String Id;
	public String BTAddress;
	public String Login;
	public String Password;
	public String NetworkPort;
	public String IPAddress;
	public String Model;
    public String Prompt;
    public String Board;
    public String productId;
    public String SN;
    public String FW;
	public String WiFiSSID;
	public String systemId;
	public String antennaId;    
    public long dbid;
}
