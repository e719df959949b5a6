/*
 * Common contract for anything drawn on the map: database identity, coordinate, text fields and an
 * int for its drawable image.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

public interface MapItem
{
	public long getDbId();

	public int getDbType();

	public Coordinate getCoordinateClone();

	public String getName();

	public String getCode();

	public String getComment();

	public int getDrawableImage();

	public enum MapItemType
	{POINT, AREA}
}
