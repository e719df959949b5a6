package com.eldenia.jmate.communication.json;

/**
 * A point with real coordinates, e.g. the laser spot on the camera sensor.
 */
public class Point2d
{
	public double x = 0;
	public double y = 0;
}
