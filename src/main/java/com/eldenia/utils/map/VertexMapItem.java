package com.eldenia.utils.map;

/**
 * Contract for items that expose longitude, latitude and altitude as double values.
 */
public interface VertexMapItem {
	
	public double getLongitude();
	public double getLatitude();
	public double getAltitude();
}
