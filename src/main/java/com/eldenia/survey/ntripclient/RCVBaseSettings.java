/*
 * Groups a base receiver's output settings: two TCP outputs with five correction slots each, a net
 * hub link, and the NTRIP server block that NtripServer reads through _ntripserver and
 * _ntripserver_on. It also holds the client type and the network adapter settings. The constructor
 * fills every field, so no nested object or array entry starts null.
 */
package com.eldenia.survey.ntripclient;

public class RCVBaseSettings {
	public enum ClientType {
		OFF, NTRIP, RCV
	}

	public String _address;

	public boolean _tcp_on;
	public int _tcp_port;
	public String _tcp_password;
	public String[] _tcp_corrections;
	
	public boolean _tcpo_on;
	public int _tcpo_port;
	public String[] _tcpo_corrections;

	public boolean _nethub_on;
	public RCVSettings _nethub;
	
	public boolean _ntripserver_on;
	public NtripServerSettings _ntripserver;

	public ClientType _client_type;
	public boolean _set_gprs;
	public GPRSSettings _gprs;
	public LANSettings _lan;
	public WLANSettings _wlan;

	public RCVBaseSettings() {
		_address = "";
		
		_tcp_on = true;
		_tcp_port = 8002;
		_tcp_password = "";
		_tcp_corrections = new String[5];
		for(int i = 0; i < _tcp_corrections.length; i++)
			_tcp_corrections[i] = "";
		
		_tcpo_on = true;
		_tcpo_port = 8010;
		_tcpo_corrections = new String[5];
		for(int i = 0; i < _tcpo_corrections.length; i++)
			_tcpo_corrections[i] = "";

		_nethub_on = false;
		// Only four net hub fields are set here; the rest keep whatever RCVSettings assigns.
		_nethub = new RCVSettings();
		_nethub._port = 8002;
		_nethub._login = "";
		_nethub._raw = false;
		_nethub._rover_corrections_type = "";
		_ntripserver_on = false;
		_ntripserver = new NtripServerSettings();
		_client_type = ClientType.OFF;
		_set_gprs = false;
		_gprs = new GPRSSettings();
		_lan = new LANSettings();
		_wlan = new WLANSettings();
	}

}
