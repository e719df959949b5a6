/*
 * Holds one summary row per point from JSON. Its receiver, antenna, rms, timeSpanMin, pointTime
 * and collect fields have the same names and types as in MeasuredPoint, and pointName, lat and lon
 * are added. It holds no link to a MeasuredPoint, so matching the two relies on comparing strings
 * such as pointName with MeasuredPoint.getName().
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "StatisticsPoint" from the JSON object
public class StatisticsPoint {
	private String pointName;
	private String receiver;
	private String antenna;
	private Number rms;
	/**
	 * Boxed Integer that is null when absent, so it needs a check before unboxing to int.
	 */
	private Integer timeSpanMin;
	private String pointTime;
	private Number lat;
	private Number lon;
	/**
	 * Decoded through the CollectMode codes "1" to "3"; any other code ends up null.
	 */
	private CollectMode collect;

	public String getPointName() {
		return this.pointName;
	}

	public void setPointName(final String value) {
		this.pointName = value;
	}

	public String getReceiver() {
		return this.receiver;
	}

	public void setReceiver(final String value) {
		this.receiver = value;
	}

	public String getAntenna() {
		return this.antenna;
	}

	public void setAntenna(final String value) {
		this.antenna = value;
	}

	public Number getRms() {
		return this.rms;
	}

	public void setRms(final Number value) {
		this.rms = value;
	}

	public Integer getTimeSpanMin() {
		return this.timeSpanMin;
	}

	public void setTimeSpanMin(final Integer value) {
		this.timeSpanMin = value;
	}

	public String getPointTime() {
		return this.pointTime;
	}

	public void setPointTime(final String value) {
		this.pointTime = value;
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

	public CollectMode getCollect() {
		return this.collect;
	}

	public void setCollect(final CollectMode value) {
		this.collect = value;
	}
}
