package com.eldenia.cs;

/**
 * Helper interface for custom conversion to WGS84 coordinate system.
 */
public interface ICoordinateToWGS84Convertor
{

	/**
	 * Results come back through the array arguments, not through the return value.
	 */
	boolean ToWGS84PGMessage(double lat, double lon, double alt, double lat_wgs[], double lon_wgs[],
			double alt_wgs[]);

	CSGUID getRTCM3CSID();

	CSGUID getReferenceFrame();

}
