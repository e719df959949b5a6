/*
 * Describes one job for list, map and calendar views: its name, comment, coordinate system id,
 * file size and times, geographic boundary, storage location and point counts. The map methods
 * derive WGS84 corner coordinates from the boundary, but only once the boundary is initialized,
 * and the mean coordinate is the midpoint of the two corners. clone makes independent copies of
 * the strings, the CSGUID and the boundary.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.MapItem;

import java.io.Serializable;

public class JobInfo implements AreaMapItem, ListItem, CalendarItem, Serializable, Cloneable
	{

	/**
	 * Where the job's files are kept; isInCloud counts the last three values as cloud storage.
	 */
	public static enum Location
		{
		UNKNOWN,
		MAIN_MEMORY,
		SD_CARD,
		DROPBOX,		// in the cloud
		GOOGLEDRIVE,	// in the cloud
		ONEDRIVE		// in the cloud
		}

	private static final long serialVersionUID = 11L;
	public String name;
	public String comment;
	public CSGUID cs;
	public long filesize;
	public String fileCreateTime;
	public String fileLastOpenTime;
	public boolean selected;		// used for list selection

	public Boundary boundary;
	public Location location;

	public int numberOfSurveyPoints;
	public int numberOfDesignPoints;
	public int numberOfTSPoints;

	public String address;

	public JobInfo()
		{
		filesize=0;
		fileCreateTime="";
		fileLastOpenTime="";
		// New items start out selected in lists, and clones do too, because clone does not copy
		// this field.
		selected=true;
		boundary=new Boundary();
		location=Location.UNKNOWN;
		numberOfSurveyPoints=0;
		numberOfDesignPoints=0;
		numberOfTSPoints=0;
		address=null;
		}


	public boolean isInCloud()
		{
		return(this.location==Location.DROPBOX || this.location==Location.GOOGLEDRIVE || this.location==Location.ONEDRIVE);
		}


	@Override
	public boolean isInit()
		{
		// A null boundary counts as not initialized, so both corner methods then return null.
		if (this.boundary!=null) return this.boundary.isInit();
		return false;
		}


	@Override
	public Coordinate getMinCoordinate()
		{
		// Altitude is fixed at 0 for both corners.
		if (this.isInit()) return Coordinate.WGS84Coordinate(this.boundary.getMinLat(), this.boundary.getMinLon(), 0);
		return null;
		}


	@Override
	public Coordinate getMaxCoordinate()
		{
		if (this.isInit()) return Coordinate.WGS84Coordinate(this.boundary.getMaxLat(), this.boundary.getMaxLon(), 0);
		return null;
		}


	@Override
	public Coordinate getMeanCoordinate()
		{
		Coordinate min = this.getMinCoordinate();
		Coordinate max = this.getMaxCoordinate();
		// Both corners depend on the same isInit check, so they are either both present or both
		// null. For example, latitudes 10 and 12 give a mean latitude of 11, and the altitude
		// stays 0. When both are null, the result is null.
		if (min!=null && max!=null) return new Coordinate(min.csid, (min.lat()+max.lat())/2, (min.lon()+max.lon()) / 2, (min.alt()+max.alt())/2);
		else if (min!=null) return min;
		else return max;
		}


	public MapItem.MapItemType getMapItemType()
		{
		return MapItem.MapItemType.AREA;
		}


	@Override
	public Coordinate getCoordinateClone()
		{
		// Returns a fresh coordinate at 0,0,0 whatever the boundary holds.
		return Coordinate.WGS84Coordinate(0,0,0);
		}


	@Override
	public String getName()
		{
		return this.name;
		}


	@Override
	public String getTime()
		{
		return this.fileCreateTime;
		}


	@Override
	public long getSize()
		{
		return this.filesize;
		}


	@Override
	public long getDbId()
		{
		// Fixed at 0 for every job, as are getDbType and getDrawableImage.
		return 0;
		}


	@Override
	public int getDbType()
		{
		return 0;
		}


	@Override
	public String getCode()
		{
		// The list "code" column shows the job's address.
		return this.address;
		}


	@Override
	public String getComment()
		{
		return this.comment;
		}


	@Override
	public int getDrawableImage()
		{
		return 0;
		}


	@Override
	public boolean isSelected()
		{
		return selected;
		}


	@Override
	public void setSelected(boolean selected)
		{
		this.selected=selected;
		}


	@Override
	public String getStatus()
		{
		return "";
		}


	@Override
	public JobInfo clone()
		{
		// Starts from constructor defaults, so a null source boundary still leaves the clone with
		// a new, empty Boundary rather than null.
		JobInfo ji = new JobInfo();
		ji.name = (this.name!=null ? new String(this.name) : null);
		ji.comment = (this.comment!=null ? new String(this.comment) : null);
		ji.cs = (this.cs!=null ? new CSGUID(this.cs) : null);
		ji.filesize=this.filesize;
		ji.fileCreateTime = (this.fileCreateTime!=null ? new String(this.fileCreateTime) : null);
		ji.fileLastOpenTime = (this.fileLastOpenTime!=null ? new String(this.fileLastOpenTime) : null);

		if (this.boundary!=null)
			{
			ji.boundary = new Boundary();
			// The setter takes the arguments in the order min lat, max lat, min lon, max lon, min
			// alt, max alt.
			ji.boundary.setBoundary(this.boundary.getMinLat(), this.boundary.getMaxLat(), this.boundary.getMinLon(), this.boundary.getMaxLon(), this.boundary.getMinAlt(), this.boundary.getMaxAlt());
			}
		ji.location=this.location;

		ji.numberOfSurveyPoints=this.numberOfSurveyPoints;
		ji.numberOfDesignPoints=this.numberOfDesignPoints;
		ji.numberOfTSPoints=this.numberOfTSPoints;
		ji.address = (this.address!=null? new String(this.address) : null);

		return ji;
		}

	}
