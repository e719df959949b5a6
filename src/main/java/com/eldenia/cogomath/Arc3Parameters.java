/*
 * Holds bearing, length, radius and turn side of an arc; the numeric fields start as NaN.
 */
package com.eldenia.cogomath;

public class Arc3Parameters {
    public double dBearing;
    public double dLength;
    public double dRadius;
    public boolean bTurnRight;

    public Arc3Parameters() {
        this.dBearing = Double.NaN;
        this.dLength = Double.NaN;
        this.dRadius = Double.NaN;
        this.bTurnRight=false;
    }
}
