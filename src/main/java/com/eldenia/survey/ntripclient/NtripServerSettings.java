/*
 * Holds the caster address, login, mount point and correction-output string that NtripServer reads
 * from the base settings. The defaults are port 2101, protocol version "1" and a preset string
 * that startCorrections passes to the receiver.
 */
package com.eldenia.survey.ntripclient;

public class NtripServerSettings  {
	public String _address;
	public int _port;
	public String _mount_point;
	public String _user;
	public String _password;
	public String _host;
	public String _protocol_version;
	public String _corrections;

	public NtripServerSettings() {
		_address = "0.0.0.0";
		_port = 2101;
		_mount_point = "";
		_user = "";
		_password = "";
		_host = "";
		_protocol_version = "1";
		_corrections = "rtcm3/{1006:{10,,-1},1008:{10,,-1},1033:{10,,-1},1074:{1,,-1},1084:{1,,-1},1094:{1,,-1},1104:{1,,-1},1114:{1,,-1},1124:{1,,-1}}";
	}
	
}
