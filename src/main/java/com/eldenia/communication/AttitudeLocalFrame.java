/*
 * Nine public doubles grouped by the prefixes ab, ac and ad; each starts as NaN, so an unassigned
 * one shows up under Double.isNaN.
 */
package com.eldenia.communication;

public class AttitudeLocalFrame {

	public double abx = Double.NaN;
	public double aby = Double.NaN;
	public double abz = Double.NaN;
	
	public double acx = Double.NaN;
	public double acy = Double.NaN;
	public double acz = Double.NaN;
	
	public double adx = Double.NaN;
	public double ady = Double.NaN;
	public double adz = Double.NaN;
}
