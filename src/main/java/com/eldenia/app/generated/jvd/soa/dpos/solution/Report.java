/*
 * Holds a title, a ProcessingMode code and three arrays of BaseStation, MeasuredPoint and
 * StatisticsPoint entries. No other class here holds a Report, so it sits at the root of the
 * object tree. Readers walk from here into the points and their solutions.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "Report" from the JSON object
public class Report {
	private String title;
	private ProcessingMode processingMode;
	/**
	 * The arrays are stored and returned as the same references and are never copied. Each one is
	 * null when its key is missing.
	 */
	private BaseStation[] referenceStations;
	private MeasuredPoint[] processedPoints;
	private StatisticsPoint[] statistics;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String value) {
		this.title = value;
	}

	public ProcessingMode getProcessingMode() {
		return this.processingMode;
	}

	public void setProcessingMode(final ProcessingMode value) {
		this.processingMode = value;
	}

	public BaseStation[] getReferenceStations() {
		return this.referenceStations;
	}

	public void setReferenceStations(final BaseStation[] value) {
		this.referenceStations = value;
	}

	public MeasuredPoint[] getProcessedPoints() {
		return this.processedPoints;
	}

	public void setProcessedPoints(final MeasuredPoint[] value) {
		this.processedPoints = value;
	}

	public StatisticsPoint[] getStatistics() {
		return this.statistics;
	}

	public void setStatistics(final StatisticsPoint[] value) {
		this.statistics = value;
	}
}
