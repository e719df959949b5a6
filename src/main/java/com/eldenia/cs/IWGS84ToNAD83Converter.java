/*
 * Converter that writes its results into the passed output arrays and reports a reference frame.
 */
package com.eldenia.cs;

/**
 * Helper interface for conversion.
 */
public interface IWGS84ToNAD83Converter
{

	boolean NAD2WGS(double lat, double lon, double alt, double lat_wgs[], double lon_wgs[], double alt_wgs[]);

	CSGUID getReferenceFrame();

}
