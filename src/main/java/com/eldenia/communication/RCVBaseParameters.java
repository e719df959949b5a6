/*
 * Groups a receiver's network output settings: a TCP group, a second TCP group, and nested nethub
 * and ntrip-server settings, each with its own on flag.
 */
package com.eldenia.communication;

public class RCVBaseParameters {
	public String ipAddress = "";
	
	public boolean tcp_on = false;
	public String tcp_networkPort = "8002";
	public String tcp_password = "";
	public String[] tcp_corrections = new String[5];
	
	public boolean tcpo_on;
	public String tcpo_networkPort;
	public String[] tcpo_corrections;
	
	public boolean _nethub_on;
	public RCVParameters _nethub;
	
	public boolean _ntripserver_on;
	public NtripServerParameters _ntripserver;
	
	/**
	 * Fills all five slots of both correction arrays with empty strings and creates both nested
	 * objects, so no field is null after construction.
	 */
	public RCVBaseParameters() {
		super();
		for (int i = 0; i < tcp_corrections.length; i++) {
			tcp_corrections[i] = "";
		}
		tcpo_on = false;
		tcpo_networkPort = "8010";
		tcpo_corrections = new String[5];
		for (int i = 0; i < tcpo_corrections.length; i++) {
			tcpo_corrections[i] = "";
		}
		_nethub_on = false;
		_nethub = new RCVParameters();
		
		_ntripserver_on = false;
		_ntripserver = new NtripServerParameters();
	}
}
