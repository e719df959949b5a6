/*
 * Carries one stat point: a numeric id, name, receiver string, time span, latitude, longitude,
 * timestamp text, rms value and collect mode, each exposed as a nullable property without
 * validation.
 */
package com.eldenia.app.generated.web.api.dpos.project;

import com.eldenia.app.generated.jvd.soa.dpos.solution.CollectMode;

public class StatPoint {
	private Integer id;
	private String name;
	private String receiver;
	private Integer timeSpan;
	/**
	 * lat, lon and rms are typed as Number, so any subclass can be stored; read them through
	 * doubleValue() or a similar method rather than by casting.
	 */
	private Number lat;
	private Number lon;
	/**
	 * The timestamp is kept as a raw string, with no parsing or format check here.
	 */
	private String timeStamp;
	private Number rms;
	private CollectMode collectMode;
	public Integer getId() {
		return id;
	}
	public void setId(Integer value) {
		this.id = value;
	}
	public String getName() {
		return name;
	}
	public void setName(String value) {
		this.name = value;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String value) {
		this.receiver = value;
	}
	public Integer getTimeSpan() {
		return timeSpan;
	}
	public void setTimeSpan(Integer value) {
		this.timeSpan = value;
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
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String value) {
		this.timeStamp = value;
	}
	public Number getRms() {
		return rms;
	}
	public void setRms(Number value) {
		this.rms = value;
	}
	public CollectMode getCollectMode() {
		return collectMode;
	}
	public void setCollectMode(CollectMode value) {
		this.collectMode = value;
	}
	
}
