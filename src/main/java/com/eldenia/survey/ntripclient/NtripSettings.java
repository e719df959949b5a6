/*
 * Holds address, mount point, login, GGA setting and correction type for an NTRIP client
 * connection, with port 2101 and "rtcm3" as defaults.
 */
package com.eldenia.survey.ntripclient;

public class NtripSettings {
	public String _address;
	public int _port;
	public String _mount_point;
	public String _login;
	public String _password;
	
	public int _gga;
	public String _rover_corrections_type;
	
	public NtripSettings()
	{
		_address = "";
		_port = 2101;
		_mount_point = "";
		_login = "";
		_password = "";
		_gga = 0;
		_rover_corrections_type = "rtcm3";
	}
}
