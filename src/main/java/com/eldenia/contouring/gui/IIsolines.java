/*
 * Receiver of contouring output: clears earlier results, takes contours and triangles as flat x,
 * y, z values.
 */
package com.eldenia.contouring.gui;

import java.util.Enumeration;

import jps.gis.geometry.Contour;

public interface IIsolines {
	boolean deleteAllIsolinesAndTriangles();
	boolean addContours(Enumeration<Contour> en);
	boolean addTriangles(Double[] xyZ);
}
