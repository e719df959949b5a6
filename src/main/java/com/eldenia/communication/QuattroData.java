/*
 * Holds one set of pitch/roll/heading values with their RMS figures, plus per-baseline float
 * arrays and solution-type bytes; each group has a has- flag saying whether it is filled.
 */
package com.eldenia.communication;

import java.io.Serializable;

public class QuattroData implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public int time = 0;

	public boolean hasPitchRollHeading = false;
	public float pitch;
	public float roll;
	public float heading;
	
	public float rmsPitch;
	public float rmsRoll;
	public float rmsHeading;
	
	public boolean hasBLs = false;
	public float bl0[];
	public float bl1[];
	public float bl2[];
	public float rmsBLs[];
	public byte solTypes[];

	/**
	 * Copies primitives and clones each non-null array, so the copy's arrays can be changed
	 * without touching this object; null arrays stay null.
	 */
	@Override
	public QuattroData clone() {
		QuattroData q = new QuattroData();
		q.time = time;
		q.hasPitchRollHeading = hasPitchRollHeading;
		q.pitch = pitch;
		q.roll = roll;
		q.heading = heading;
		q.rmsPitch = rmsPitch;
		q.rmsRoll = rmsRoll;
		q.rmsHeading = rmsHeading;
		
		q.hasBLs = hasBLs;
		q.bl0 = bl0 == null ? null : bl0.clone();
		q.bl1 = bl1 == null ? null : bl1.clone();
		q.bl2 = bl2 == null ? null : bl2.clone();
		q.rmsBLs = rmsBLs == null ? null : rmsBLs.clone();
		q.solTypes = solTypes == null ? null : solTypes.clone();
		return q;
	}
}
