/*
 * Holds one firmware entry's type label, version, date text and download path.
 */
package com.eldenia.update.firmware;

public class FirmwareVersionInfo {
	public String type; 
	public String date;
	public String version;
	public String path;
	
	public FirmwareVersionInfo(String type) {
		this.type = type;
	}
}
