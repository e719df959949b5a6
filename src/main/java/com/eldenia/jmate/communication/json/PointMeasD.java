package com.eldenia.jmate.communication.json;

/**
 * A classic measurement: horizontal angle, vertical angle and slope distance.
 */
public class PointMeasD
{
	public double ha = 0;
	public double va = 0;
	public double sd = 0;
}
