/*
 * Latitude/longitude box given by its north, west, south and east edges.
 */
package com.eldenia.utils.map;

public class MapRegion
{

	public MapRegion(double north, double west, double south, double east)
	{
		this.north = north;
		this.west = west;
		this.south = south;
		this.east = east;
	}

	public double north;
	public double west;
	public double south;
	public double east;

	/**
	 * Edges count as inside: with south 10 and north 20, lat 20 is in and 20.1 is out.
	 */
	public boolean isIn(double lat, double lon)
	{
		boolean latIsIn = lat >= this.south && lat <= this.north;
		boolean lonIsIn = lon >= this.west && lon <= this.east;

		return (latIsIn && lonIsIn);
	}
}
