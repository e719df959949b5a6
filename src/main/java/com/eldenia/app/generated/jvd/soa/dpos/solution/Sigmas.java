/*
 * Holds six Number values read from JSON: x, y and z, then n, e and u. Each is null if absent.
 */
package com.eldenia.app.generated.jvd.soa.dpos.solution;

// Class to store the "Sigmas" from the JSON object
public class Sigmas {
	private Number x;
	private Number y;
	private Number z;
	/**
	 * The n, e and u fields sit beside x, y and z as separate values. Nothing here converts
	 * between the two sets, so both come straight from the input.
	 */
	private Number n;
	private Number e;
	private Number u;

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

	public Number getN() {
		return this.n;
	}

	public void setN(final Number value) {
		this.n = value;
	}

	public Number getE() {
		return this.e;
	}

	public void setE(final Number value) {
		this.e = value;
	}

	public Number getU() {
		return this.u;
	}

	public void setU(final Number value) {
		this.u = value;
	}
}
