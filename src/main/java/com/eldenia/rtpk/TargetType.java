/*
 * Describes a target: system, BLH, XYZ and ENU arrays, and a projection name.
 */
package com.eldenia.rtpk;

public class TargetType
{
	public String System;
	public double[] BLH;
	public double[] XYZ;
	public double[] ENU;
	public String Projection;
}
