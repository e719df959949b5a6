/*
 * Declares conversion of x, y, z coordinates to WGS84 latitude, longitude and altitude.
 */
package com.eldenia.cs;

public interface ICoordinateConvertorToWGS84 {
    CSGUID getReferenceFrame();
    CSGUID getRTCM3CSID();

    boolean ToWGS84PGMessage(double x, double y, double z, double[] latitude, double[] longitude, double[] altitude);

}
