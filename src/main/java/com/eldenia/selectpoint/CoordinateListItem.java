/*
 * Wraps one Coordinate as a selectable list item. Its name, code, time, status and comment are all
 * empty strings, and its numeric getters return zero.
 */
package com.eldenia.selectpoint;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class CoordinateListItem implements ListItem, Serializable {
	public boolean isSelected;
	public Coordinate c;
	/**
	 * Serialized instances are tied to this value, so changing the field layout needs a new one.
	 */
	private static final long serialVersionUID = 2L;

	public CoordinateListItem(Coordinate c) {
		this.c = c;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean b) {
		this.isSelected = b;
	}

	public Coordinate getCoordinate() {
		return c;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public String getCode() {
		return "";
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getTime() {
		return "";
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public int getDbType() {
		return 0;
	}

	/**
	 * Returns a clone of the wrapped coordinate, or null when none was given.
	 */
	@Override
	public Coordinate getCoordinateClone() {
		return c != null ? c.clone() : null;
	}

}
