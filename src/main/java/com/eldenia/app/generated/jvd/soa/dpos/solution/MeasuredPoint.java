/*
 * Holds one processed point from the JSON report: receiver details, quality figures, enum codes
 * and nested objects. The enum fields are decoded through the @SerializedName codes of
 * CollectMode, Overlapping and SolutionType. The nested CovarianceMatrix, Sigmas, Coordinate and
 * Solution objects are plain holders filled the same way. Report keeps these points in its
 * processedPoints array.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "MeasuredPoint" from the JSON object
public class MeasuredPoint {
	private String receiver;
	private String antenna;
	private Number rms;
	/**
	 * Boxed, so a missing key leaves null, and auto-unboxing that null into an int throws
	 * NullPointerException.
	 */
	private Integer timeSpanMin;
	/**
	 * Kept as raw text; nothing here parses or checks its format.
	 */
	private String pointTime;
	private String fileName;
	/**
	 * A code outside "1" to "3" matches no CollectMode constant, and Gson's enum adapter then
	 * stores null.
	 */
	private CollectMode collect;
	private Overlapping overlapping;
	private SolutionType solutionType;
	private Number geometryFactor;
	private CovarianceMatrix covMatrix;
	private Sigmas sigmas;
	/**
	 * The getter returns this same array and the setter keeps the caller's array, so changes made
	 * through either side show up in the point. The field is null when the key is absent, and an
	 * empty array holds no solutions.
	 */
	private Solution[] solutions;
	private Coordinate igS08;
	private String referenceId;
	private String reportText;
	private String name;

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

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String value) {
		this.fileName = value;
	}

	public CollectMode getCollect() {
		return this.collect;
	}

	public void setCollect(final CollectMode value) {
		this.collect = value;
	}

	public Overlapping getOverlapping() {
		return this.overlapping;
	}

	public void setOverlapping(final Overlapping value) {
		this.overlapping = value;
	}

	public SolutionType getSolutionType() {
		return this.solutionType;
	}

	public void setSolutionType(final SolutionType value) {
		this.solutionType = value;
	}

	public Number getGeometryFactor() {
		return this.geometryFactor;
	}

	public void setGeometryFactor(final Number value) {
		this.geometryFactor = value;
	}

	public CovarianceMatrix getCovMatrix() {
		return this.covMatrix;
	}

	public void setCovMatrix(final CovarianceMatrix value) {
		this.covMatrix = value;
	}

	public Sigmas getSigmas() {
		return this.sigmas;
	}

	public void setSigmas(final Sigmas value) {
		this.sigmas = value;
	}

	public Solution[] getSolutions() {
		return this.solutions;
	}

	public void setSolutions(final Solution[] value) {
		this.solutions = value;
	}

	public Coordinate getIgS08() {
		return this.igS08;
	}

	public void setIgS08(final Coordinate value) {
		this.igS08 = value;
	}

	public String getReferenceId() {
		return this.referenceId;
	}

	public void setReferenceId(final String value) {
		this.referenceId = value;
	}

	public String getReportText() {
		return this.reportText;
	}

	public void setReportText(final String value) {
		this.reportText = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String value) {
		this.name = value;
	}
}
