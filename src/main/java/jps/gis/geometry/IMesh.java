/*
 * Mesh contract exposing points, triangles as array or enumeration, and triangle corners.
 */
package jps.gis.geometry;

import java.util.Enumeration;

public interface IMesh {
	IPosition[] getPoints();
	triangle[] getTrianglesArray();
	Enumeration<triangle> getTriangles();
	IPosition[] getTrianglePoints(triangle T);
}
