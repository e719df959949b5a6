/*
 * Static conversions between radians and degrees or arc-seconds; the constant is the number of
 * radians in one arc-second.
 */
package com.eldenia.cs;

public class DEG2RAD
{
	static public double Sec2Rad(double sec)
	{
		return sec * 4.8481368110954e-06;
	}

	static public double Rad2Sec(double rad)
	{
		return rad / 4.8481368110954e-06;
	}

	static public double Rad2Deg(double rad)
	{
		return rad * 180.0 / Math.PI;
	}

	static public double Deg2Rad(double deg)
	{
		return deg * Math.PI / 180.0;
	}

}
