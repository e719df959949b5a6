/*
 * Holds six Integer values for a Solution, one per satellite system named by its fields, each read
 * directly from JSON.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "Satellites" from the JSON object
public class Satellites {
	/**
	 * Each field is null when its key is absent, so summing all six needs a null check. For
	 * example, gps 8 with glonass null must give 8 and must not throw while unboxing.
	 */
	private Integer gps;
	private Integer glonass;
	private Integer galileo;
	private Integer beidou;
	private Integer irnss;
	private Integer qzss;

	public Integer getGps() {
		return this.gps;
	}

	public void setGps(final Integer value) {
		this.gps = value;
	}

	public Integer getGlonass() {
		return this.glonass;
	}

	public void setGlonass(final Integer value) {
		this.glonass = value;
	}

	public Integer getGalileo() {
		return this.galileo;
	}

	public void setGalileo(final Integer value) {
		this.galileo = value;
	}

	public Integer getBeidou() {
		return this.beidou;
	}

	public void setBeidou(final Integer value) {
		this.beidou = value;
	}

	public Integer getIrnss() {
		return this.irnss;
	}

	public void setIrnss(final Integer value) {
		this.irnss = value;
	}

	public Integer getQzss() {
		return this.qzss;
	}

	public void setQzss(final Integer value) {
		this.qzss = value;
	}
}
