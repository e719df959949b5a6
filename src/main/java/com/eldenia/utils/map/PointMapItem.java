/*
 * Map item redeclaring getCoordinateClone to return a Coordinate for its position.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

public interface PointMapItem extends MapItem {
    @Override
    Coordinate getCoordinateClone();
}
