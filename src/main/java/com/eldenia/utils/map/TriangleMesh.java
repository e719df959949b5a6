/*
 * Surface giving a triangle count and each triangle's coordinates as doubles.
 */
package com.eldenia.utils.map;

public interface TriangleMesh {

    int getNumberOfTriangles();
    double[] getCoordinatesForTriangle(int triangleNum);
}
