/*
 * Abstract base for map drawing actions: coordList holds the picked points, while Draw and
 * addCoordinate are empty hooks that subclasses override.
 */
package com.eldenia.map;

import android.graphics.Canvas;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;

public abstract class BaseAction {
    public ArrayList<Coordinate> coordList = new ArrayList<Coordinate>();
    public void Draw(Canvas canvas)
    {

    }
    public void addCoordinate(Coordinate coord)
    {

    }
    public void clearCoordinates()
    {
        if (coordList != null) {
            coordList.clear();
        }
    }
}
