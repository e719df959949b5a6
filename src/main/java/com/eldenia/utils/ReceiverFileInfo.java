/*
 * Holds one received file's name, size, time, selection and status, and exposes them to list and
 * calendar code through ListItem and CalendarItem. It has no database record, comment, code or
 * coordinate, so those accessors return 0, empty strings or null.
 */
package com.eldenia.utils;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

public class ReceiverFileInfo implements ListItem, CalendarItem, Serializable
{
	/**
	 * Serialized instances are read back only if they carry this same version number.
	 */
	private static final long serialVersionUID = 3L;
	
	public String filename;
	public long filesize;
	public String filetime;
	public boolean selected;
	public String status;
	
	@Override
	public String getName()
	{
		return filename;
	}

	@Override
	public long getSize()
	{
		return filesize;
	}

	@Override
	public String getTime()
	{
		return filetime;
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public void setSelected(boolean val)
	{
		selected=val;
	}

	@Override
	public long getDbId()
	{
		return 0;
	}

	@Override
	public int getDbType()
	{
		return 0;
	}

	@Override
	public String getStatus()
	{
		return status;
	}

	@Override
	public String getComment()
	{
		return "";
	}

	@Override
	public String getCode()
	{
		return "";
	}

	@Override
	public Coordinate getCoordinateClone()
	{
		return null;
	}

}
