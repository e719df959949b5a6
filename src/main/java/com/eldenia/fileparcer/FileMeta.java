package com.eldenia.fileparcer;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * What a raw log file tells about itself: its name, the date and time of its first epoch, the receiver
 * id, the first position and the most satellites of each system seen in one epoch. The raw file list
 * keeps these in each folder's metadata.txt.
 */
public class FileMeta implements ListItem, CalendarItem, Serializable
{
	private static final long serialVersionUID = 3L;

	public String fileName;
	public File fullName;
	/** Time of the first epoch, "HH:mm:ss" (GPS time of day); null when the file has none. */
	public String time;
	public int date_year;
	public int date_month;
	public int date_day;
	public String receiver_id;
	/** First position, degrees and metres; 0 when the file has none. */
	public double latitude;
	public double longitude;
	public double altitude;
	public int number_of_GPS;
	public int number_of_GLONASS;
	public int number_of_GAL;
	public int number_of_SBAS;
	public boolean isBase;
	public ReceiverFileInfo rfi;
	public boolean selected;

	@Override
	public String getName()
	{
		return fullName != null ? fullName.getPath() : fileName;
	}

	@Override
	public long getSize()
	{
		return fullName != null ? fullName.length() : 0;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" of the first epoch, or null when the file holds no date.
	 */
	@Override
	public String getTime()
	{
		if (date_year == 0)
			return null;
		return String.format(Locale.US, "%04d-%02d-%02d %s", date_year, date_month, date_day, time != null ? time : "00:00:00");
	}

	@Override
	public String getStatus()
	{
		return rfi != null ? rfi.status : "";
	}

	@Override
	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public void setSelected(boolean val)
	{
		selected = val;
	}

	@Override
	public String getComment()
	{
		return isBase ? "BASESTATION" : "";
	}

	@Override
	public String getCode()
	{
		return receiver_id != null ? receiver_id : "";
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
	public Coordinate getCoordinateClone()
	{
		return null;
	}
}
