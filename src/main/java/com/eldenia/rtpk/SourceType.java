/*
 * Describes a source by system name, with BLH and XYZ arrays.
 */
package com.eldenia.rtpk;

public class SourceType
{
	public String System;
	public double[] BLH;
	public double[] XYZ;
}
