/*
 * Describes one catalog as an area item for maps, lists and calendars, holding its name, file time
 * and size, a selection flag, a lat/lon/alt boundary and a coordinate system id. Every position it
 * reports comes from the boundary's min and max corners, and the mean and the clone are both
 * derived from those corners. The list and database getters that have no backing field return
 * fixed empty strings or zero.
 */
package com.eldenia.catalog;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.MapItem;

import java.io.Serializable;

public class CatalogInfo implements AreaMapItem, ListItem, CalendarItem, Serializable {
	private static final long serialVersionUID = 5L;

	/**
	 * Read by the list adapter for the row title, and by selectCatalog to make this catalog
	 * current.
	 */
	public String name;
	/**
	 * Stored as text, but the list adapter parses it as a long before formatting it.
	 */
	public String filetime;
	public long filesize=0;
	public boolean selected=true;
	public Boundary boundary = new Boundary();
	public CSGUID cs;

	@Override
	public boolean isInit() {
		// A missing boundary counts as not initialised, so no corners are reported.
		if (boundary != null)
			return boundary.isInit();
		return false;
	}

	@Override
	public Coordinate getMinCoordinate() {
		if (boundary == null)
			return null;
		// Corners are always built as WGS84 values, whatever the cs field holds.
		return Coordinate.WGS84Coordinate(boundary.getMinLat(),boundary.getMinLon(),boundary.getMinAlt());
	}

	@Override
	public Coordinate getMaxCoordinate() {
		if (boundary == null)
			return null;
		return Coordinate.WGS84Coordinate(boundary.getMaxLat(),boundary.getMaxLon(),boundary.getMaxAlt());
	}

	@Override
	public Coordinate getMeanCoordinate() {
		// midpoint of the min and max corners in lat/lon/alt
		Coordinate min = getMinCoordinate();
		Coordinate max = getMaxCoordinate();
		// Each axis is averaged and the csid is taken from the min corner, so min lat 10 and max
		// lat 20 give 15; if only one corner exists it is returned unchanged.
		if (min!=null && max!=null)
			return new Coordinate(min.csid,(min.lat()+max.lat())/2,(min.lon()+max.lon())/2,(min.alt()+max.alt())/2);
		else if (min!=null)
			return min;
		else
			return max;
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.AREA;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTime() {
		return filetime;
	}

	@Override
	public long getSize() {
		return filesize;
	}

	@Override
	public String getCode() {
		return "";
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public int getDrawableImage() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected=selected;
	}

	@Override
	public Coordinate getCoordinateClone() {
		// Yields the boundary midpoint rather than a copy of any stored coordinate.
		return getMeanCoordinate();
	}

	@Override
	public int getDbType() {
		return 0;
	}
}
