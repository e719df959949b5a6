/*
 * Wraps a GeoidInfo as a list row. The geoid name is the row name and its model guid is the
 * comment; the other fields have no geoid data and return empty strings, zero or -1.
 */
package com.eldenia.csgui;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class GeoidMapListItem implements ListItem, Serializable{
	private static final long serialVersionUID = 1L;

	public GeoidInfo geoid;

	public GeoidMapListItem(GeoidInfo geoid){
		this.geoid = geoid;
	}

	public GeoidInfo getGeoid(){
		return geoid;
	}

	/**
	 * Row selection state, read and written by the list through isSelected and setSelected.
	 */
	public boolean isSelected;

	@Override
	public String getName() {
		return geoid.name;
	}

	@Override
	public String getComment() {
		// String concatenation turns a null guid into the text "null" instead of throwing.
		return ""+geoid.modelid.guid;
	}

	@Override
	public String getCode() {
		return "";
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	public String getTime() {
		return "";
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public Coordinate getCoordinateClone() {
		// Returns a new WGS84 coordinate at 0, 0, 0 on every call.
		return Coordinate.WGS84Coordinate(0., 0., 0.);
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public int getDbType() {
		return -1;
	}
}
