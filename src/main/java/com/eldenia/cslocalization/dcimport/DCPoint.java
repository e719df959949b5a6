package com.eldenia.cslocalization.dcimport;

/**
 * A named point of a localization file: x, y, h are latitude, longitude, height for GPS points
 * and north, east, height for grid points.
 */
public class DCPoint {
    public String name;
    public double x;
    public double y;
    public double h;

    public DCPoint() {
    }

    public DCPoint(String name, double x, double y, double h) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.h = h;
    }
}
