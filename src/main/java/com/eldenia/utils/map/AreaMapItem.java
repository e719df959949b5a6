/*
 * Map item for a rectangular area, giving its min, max and mean coordinates and whether they are
 * set.
 */
package com.eldenia.utils.map;

import com.eldenia.cs.Coordinate;

/*
 * Rectangular area with boundaries
 */
public interface AreaMapItem extends MapItem
{
	public Coordinate getMinCoordinate();

	public Coordinate getMaxCoordinate();

	public Coordinate getMeanCoordinate();

	public boolean isInit();
}
