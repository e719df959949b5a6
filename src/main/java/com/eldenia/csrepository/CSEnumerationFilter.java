package com.eldenia.csrepository;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGeographicArea;

public class CSEnumerationFilter {

	public boolean showECEF = true;
	public boolean showGeodetic = true;
	public boolean showGrid = true;
	public boolean showLocal = true;
	
	public boolean	limitToSelectedArea = false;
	public double areaLat = 0;
	public double areaLon = 0;
	
	//returns true if the current filter options accept the given type
	public boolean isTypeOK(CS.CSType type, CSGeographicArea transfromationArea) {
		//if there is transformation selected, with some area and user has chosen to see only systems in transfromation area
		//we should check if user location is inside transformation area to return CS type as OK.
		if (limitToSelectedArea && transfromationArea != null && ( Math.abs(transfromationArea.regionSouth)>0.0001 || 
				   Math.abs(transfromationArea.regionNorth) > 0.0001       || 
				   Math.abs(transfromationArea.regionEast) > 0.0001        ||
				   Math.abs(transfromationArea.regionWest) > 0.0001 )) {
			boolean isLatInside = areaLat > transfromationArea.regionSouth && areaLat < transfromationArea.regionNorth;
			boolean isLongInside = areaLon > transfromationArea.regionWest && areaLon < transfromationArea.regionEast;
			if (!isLatInside || !isLongInside)
				return false;
		}
		if (type == CS.CSType.GROUP)
			return true;
		if (type == CS.CSType.VERTICAL)
			return false;
		if (type == CS.CSType.ECEF)
			return showECEF;
		if (type == CS.CSType.GEODETIC)
			return showGeodetic;
		if (type == CS.CSType.GRID)
			return showGrid;
		if (type == CS.CSType.LOCAL)
			return showLocal;
		return true;
	}
	
}
