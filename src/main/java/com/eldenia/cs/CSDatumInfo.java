/*
 * Plain holder of a system type and three numeric datum parameters with their defaults.
 */
package com.eldenia.cs;

public class CSDatumInfo {
	public CS.CSType SystemType = CS.CSType.GEODETIC;
    public double      SemiMajorAxis = 0.0;
    public double      Flattening = 1.0;
    public double      GreenwichLongitude = 0.0;
    
}
