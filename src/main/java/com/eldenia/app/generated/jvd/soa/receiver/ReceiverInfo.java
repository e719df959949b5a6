/*
 * Mutable holder for one receiver's serial, hardware, connection state, explanation text,
 * last-seen and connected values, filled and read through plain setters and getters. Every field
 * starts null and no setter checks or converts its input, so lastSeen and connected stay unparsed
 * strings.
 */
package com.eldenia.app.generated.jvd.soa.receiver;

public class ReceiverInfo {
	private String serial;
	private String hardware;
	private ReceiverState state;
	private String explain;
	private String lastSeen;
	private String connected;
	public String getSerial() {
		return serial;
	}
	public void setSerial(String value) {
		this.serial = value;
	}
	public String getHardware() {
		return hardware;
	}
	public void setHardware(String value) {
		this.hardware = value;
	}
	public ReceiverState getState() {
		return state;
	}
	public void setState(ReceiverState value) {
		this.state = value;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String value) {
		this.explain = value;
	}
	public String getLastSeen() {
		return lastSeen;
	}
	public void setLastSeen(String value) {
		this.lastSeen = value;
	}
	public String getConnected() {
		return connected;
	}
	public void setConnected(String value) {
		this.connected = value;
	}
	
}
