package com.eldenia.cs;

public interface IToCWSConverter
{
	/**
	 * Converts coordinate (WGS84 based) to CWS coordinate system in place
	 * 
	 * @param coordinate
	 *            - coordinate to convert to CWS and to return
	 */
	boolean toCWS(Coordinate coordinate);

	/**
	 * Get CWS id associated with converter
	 */
	CSGUID getCWSID();
}
