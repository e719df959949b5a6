/*
 * Holds one position read from JSON as seven boxed Number fields, each left null when its key is
 * absent. The getters and setters pass values through unchanged, so a caller must check each field
 * for null before unboxing it.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "Coordinate" from the JSON object
public class Coordinate {
	private Number x;
	private Number y;
	private Number z;
	private Number lat;
	private Number lon;
	private Number hgt;
	/**
	 * Typed as Number like the axes, so the caller chooses intValue or doubleValue; doubleValue
	 * keeps any fraction.
	 */
	private Number epoch;

	public Number getX() {
		return this.x;
	}

	public void setX(final Number value) {
		this.x = value;
	}

	public Number getY() {
		return this.y;
	}

	public void setY(final Number value) {
		this.y = value;
	}

	public Number getZ() {
		return this.z;
	}

	public void setZ(final Number value) {
		this.z = value;
	}

	public Number getLat() {
		return this.lat;
	}

	public void setLat(final Number value) {
		this.lat = value;
	}

	public Number getLon() {
		return this.lon;
	}

	public void setLon(final Number value) {
		this.lon = value;
	}

	public Number getHgt() {
		return this.hgt;
	}

	public void setHgt(final Number value) {
		this.hgt = value;
	}

	public Number getEpoch() {
		return this.epoch;
	}

	public void setEpoch(final Number value) {
		this.epoch = value;
	}
}
