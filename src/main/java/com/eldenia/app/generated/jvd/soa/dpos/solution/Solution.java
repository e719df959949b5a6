/*
 * Describes one solution within a MeasuredPoint, tied to a reference station by name and carrying
 * a Satellites object. Every value comes straight from JSON; nothing here computes or checks it.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "Solution" from the JSON object
public class Solution {
	/**
	 * Holds no BaseStation reference, so linking this solution to a station means comparing this
	 * string, for example with BaseStation.getName() across Report.getReferenceStations().
	 */
	private String referenceStationName;
	private Number ratio;
	private Integer epochs;
	/**
	 * A used-to-total ratio, such as 90 of 120 giving 0.75, needs both values non-null and the
	 * total above zero before dividing.
	 */
	private Integer measurmentsTotal;
	private Integer measurmentsUsed;
	/**
	 * Numeric gps times sit beside the text timeBeg and timeEnd. Nothing keeps the two forms in
	 * step, so setting one leaves the other unchanged.
	 */
	private Number gpsTimeBeg;
	private Number gpsTimeEnd;
	private String timeBeg;
	private String timeEnd;
	private Satellites satellites;

	public String getReferenceStationName() {
		return this.referenceStationName;
	}

	public void setReferenceStationName(final String value) {
		this.referenceStationName = value;
	}

	public Number getRatio() {
		return this.ratio;
	}

	public void setRatio(final Number value) {
		this.ratio = value;
	}

	public Integer getEpochs() {
		return this.epochs;
	}

	public void setEpochs(final Integer value) {
		this.epochs = value;
	}

	public Integer getMeasurmentsTotal() {
		return this.measurmentsTotal;
	}

	public void setMeasurmentsTotal(final Integer value) {
		this.measurmentsTotal = value;
	}

	public Integer getMeasurmentsUsed() {
		return this.measurmentsUsed;
	}

	public void setMeasurmentsUsed(final Integer value) {
		this.measurmentsUsed = value;
	}

	public Number getGpsTimeBeg() {
		return this.gpsTimeBeg;
	}

	public void setGpsTimeBeg(final Number value) {
		this.gpsTimeBeg = value;
	}

	public Number getGpsTimeEnd() {
		return this.gpsTimeEnd;
	}

	public void setGpsTimeEnd(final Number value) {
		this.gpsTimeEnd = value;
	}

	public String getTimeBeg() {
		return this.timeBeg;
	}

	public void setTimeBeg(final String value) {
		this.timeBeg = value;
	}

	public String getTimeEnd() {
		return this.timeEnd;
	}

	public void setTimeEnd(final String value) {
		this.timeEnd = value;
	}

	public Satellites getSatellites() {
		return this.satellites;
	}

	public void setSatellites(final Satellites value) {
		this.satellites = value;
	}
}
