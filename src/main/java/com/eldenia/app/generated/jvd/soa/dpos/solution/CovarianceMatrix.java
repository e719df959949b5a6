/*
 * Carries six covariance terms from JSON as boxed Number fields, each null when absent.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "CovarianceMatrix" from the JSON object
public class CovarianceMatrix {
	private Number xx;
	private Number yy;
	private Number zz;
	/**
	 * Only xy, xz and yz are stored for the mixed terms, so a full symmetric 3×3 matrix places
	 * each one in two cells, for example xy at row x, column y and at row y, column x.
	 */
	private Number xy;
	private Number xz;
	private Number yz;

	public Number getXx() {
		return this.xx;
	}

	public void setXx(final Number value) {
		this.xx = value;
	}

	public Number getYy() {
		return this.yy;
	}

	public void setYy(final Number value) {
		this.yy = value;
	}

	public Number getZz() {
		return this.zz;
	}

	public void setZz(final Number value) {
		this.zz = value;
	}

	public Number getXy() {
		return this.xy;
	}

	public void setXy(final Number value) {
		this.xy = value;
	}

	public Number getXz() {
		return this.xz;
	}

	public void setXz(final Number value) {
		this.xz = value;
	}

	public Number getYz() {
		return this.yz;
	}

	public void setYz(final Number value) {
		this.yz = value;
	}
}
