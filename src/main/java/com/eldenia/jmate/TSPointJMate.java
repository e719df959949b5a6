/*
 * Serializable survey point that holds a name, description and code, a local and a WGS84
 * coordinate, heights, and ha, va and d values. setCoordinates replaces both coordinate references
 * together. getCoordinate returns only the local coordinate, which JMateAppSettings reads when
 * saving.
 */
package com.eldenia.jmate;

import com.eldenia.cs.Coordinate;

import java.io.Serializable;

public class TSPointJMate implements Serializable {
    /**
     * Changing this value stops points serialized under the old value from deserializing.
     */
    private static final long serialVersionUID = 5L;

    public long dbid = 0;
    public boolean selected = false;
    public double instrument_height = 0.0;
    public double mark_height = 0.0;

    public String name;
    public String description;
    public String code;

    public Coordinate coordinate = new Coordinate();
    public Coordinate wgs84_coordinate = new Coordinate();

    public TSPointJMate()
    {
    };

    public void setCoordinates(Coordinate coordinate, Coordinate wgs84) {
        this.coordinate = coordinate;
        wgs84_coordinate = wgs84;
    };

    public Coordinate getCoordinate(){
        return coordinate;
    }

    public double h0;

    public double ha = 0.0;
    public double va = 0.0;
    public double d = 0.0;
};
