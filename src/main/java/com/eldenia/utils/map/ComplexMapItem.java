/*
 * Map object built from vertex points, with its mean coordinate, angle, line width, colour, type
 * and grip points for editing.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;

public interface ComplexMapItem extends MapItem
{
	public Coordinate getMeanCoordinate();

	public ArrayList<PointMapItem> getVertices();

	public double getAngle();

	public float getLineWidth();

	public int getColor();

	public int getType();

	public ArrayList<PointMapItem> getGripPoints();
}
