package com.eldenia.app.generated.web.api.dpos.project;

/**
 * A base station of a DPOS project: its name and position.
 */
public class BasePoint {
	private String name;
	private Number lat;
	private Number lon;
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	public Number getLat() {
		return lat;
	}
	public void setLat(Number value) {
		this.lat = value;
	}
	public Number getLon() {
		return lon;
	}
	public void setLon(Number value) {
		this.lon = value;
	}
}
