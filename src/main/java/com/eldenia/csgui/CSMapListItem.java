/*
 * Wraps a coordinate system so it can be shown as a selectable list entry. Only the name, the type
 * and the selection flag come from real state; the other list fields return fixed values.
 */
package com.eldenia.csgui;

import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class CSMapListItem implements ListItem, Serializable
{
	private static final long serialVersionUID = 7l;
	public boolean isSelected;
	public CS cs;

	public CSMapListItem(CS cs)
	{
		this.cs = cs;
	}

	public CS getCS()
	{
		return cs;
	}

	@Override
	public long getDbId()
	{
		return 0;
	}

	@Override
	public String getName()
	{
		return cs.name;
	}

	@Override
	public int getDbType()
	{
		// Maps the system type to a numeric code, with ECEF as 0 and GEODETIC as 1; any other type
		// gives -1.
		switch(cs.type)
		{
		case GEODETIC:
			return 1;
		case ECEF:
			return 0;
		case GRID:
			return 2;
		case GROUP:
			return 3;
		case LOCAL:
			return 4;
		case VERTICAL:
			return 5;
		default:
			return -1;
		}
	}

	@Override
	public String getCode()
	{
		return "";
	}

	@Override
	public long getSize()
	{
		return 0;
	}

	@Override
	public String getComment()
	{
		// Uses the type's string form, so the comment reads as the type name.
		return "" + cs.type;
	}

	@Override
	public boolean isSelected()
	{
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	@Override
	public Coordinate getCoordinateClone()
	{
		// Builds a new WGS84 point at 0, 0, 0 on each call, carrying the cached epoch, whatever
		// the wrapped system is.
		return Coordinate.WGS84Coordinate(0, 0, 0);

	}

	@Override
	public String getStatus()
	{
		return "";
	}

	@Override
	public String getTime()
	{
		return "";
	}
}
