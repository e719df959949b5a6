/*
 * Map item made of vertices, fetched by index below getVertexCount.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

public interface TrajectoryMapItem extends MapItem {
    int getVertexCount();
    Coordinate getVertexCoordinateClone(int vertexIndex);
}
