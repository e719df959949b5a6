/*
 * Callbacks the map uses to read and set its visible region and list its complex items. They also
 * change a vertex either to a stored point or to explicit coordinates.
 */
package com.eldenia.utils.map;

import java.util.List;

public interface MapEventListener
{
	public MapRegion getMapRegion();
	
	public boolean setMapRegion(MapRegion mr);
	
	public void modifyComplexObjectVertex(ComplexMapItem item,
			int itemIndex,
			int vertexIndex, 
			long pointItemDbId);
	
	public void modifyComplexObjectVertex(ComplexMapItem item,
			int itemIndex,
			String dimension, 
			double latitude,
			double longitude,
			double altitude);

	public List<ComplexMapItem> getComplexItems();
	
}
