/*
 * Models one catalog point, with an identifier, name, code, description, antenna id and height,
 * and a coordinate. It serves as a point map item, a list item and a calendar item. The attribute
 * annotations mark which getters and setters are exported and imported under which names. As a
 * Parcelable, it writes its strings, four coordinate values and the csid guid in a fixed order
 * that the private Parcel constructor reads back in the same order.
 */
package com.eldenia.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

public class CatalogPoint implements PointMapItem, ListItem, CalendarItem, Parcelable, Serializable 
{
	private static final long serialVersionUID = 5L;

	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Written to and read from the Parcel, but never exposed through a getter.
	 */
	public String identifier;

	private String code;
	
	public String name;
	
	public String antenna_id;

	public String antenna_height;

	private String description;
	
	private Coordinate coordinate;
	
	public boolean selected;
	
	
	/**
	 * Returned by getDbId. It is not parcelled, so it comes back as 0 after a round trip.
	 */
	public long _dbid;
	
	/**
	 * Every string starts empty and the coordinate is freshly created, so setters such as
	 * setEasting can be called at once.
	 */
	public CatalogPoint(){
		identifier = "";
		name = "";
		description = "";
		code = "";
		coordinate = new Coordinate();
		antenna_id = "";
		antenna_height = "";
		selected = false;
		_dbid = 0;
	}
	
    /**
     * __ returns its argument unchanged, so these labels are the plain English words.
     */
    public static final String string_name = __("Name");
    public static final String string_code = __("Code");
    public static final String string_description = __("Description");
	
	
	@Override
	@AttrExport(name="Name")
	public String getName() {
		return name;
	}

	@AttrImport(name="Name")
	public void setName(String strName) {
		this.name = strName;
	}

	@Override
	public long getDbId() {
		return _dbid;
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}
	
	public void setCoordinates(Coordinate coordinate)
	{
		this.coordinate = coordinate;
	}
	
	@AttrExport(name="")
	public Coordinate getCoordinate() {
		return coordinate;
	}

	@Override
	public Coordinate getCoordinateClone()
	{
		// Returns a clone rather than the stored instance, or null when no coordinate is set.
		return coordinate != null ? coordinate.clone() : null;
	}

	/**
	 * This setter and the ones for northing and height write into the existing coordinate, so they
	 * require it to be non-null.
	 */
	@AttrImport(scalable = true)
	public void setEasting(double easting) {
		coordinate.setE(easting);
	}

	@AttrImport(scalable = true)
	public void setNorthing(double northing) {
		coordinate.setN(northing);
	}

	public void setHeight(double height) {
		coordinate.setH(height);
	}

	@Override
	public String getTime() {
		// The time comes from the coordinate and is turned into text by string concatenation.
		return ""+coordinate.time();
	}

	
	@Override
	@AttrExport(name="Code")
	public String getCode() {
		return code;
	}


	@AttrImport(name="Description")
	public void setDescription(String desc)
	{
		description = desc;
	}


	@AttrImport(name="Code")
	public void setCode(String c) {
		code = c;
	}


	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getStatus() {
		return "";
	}

	@Override
	@AttrExport(name="Description")
	public String getComment() {
		return description;
	}
	
	@Override
	public boolean isSelected()
	{
		return selected;
	}
	
	@Override
	public void setSelected(boolean value)
	{
		selected = value;
	}
	
	@Override
	public int getDrawableImage() 
	{
		// The point's icon follows its selection state.
		if (isSelected())	
			return R.drawable.point_catalog_selected;
		return R.drawable.point_catalog;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(identifier);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(code);

		// A missing coordinate is written as four NaN values and an empty guid, keeping the Parcel
		// layout fixed.
		dest.writeDouble(coordinate!=null?coordinate.c[0]:Double.NaN);
		dest.writeDouble(coordinate!=null?coordinate.c[1]:Double.NaN);
		dest.writeDouble(coordinate!=null?coordinate.c[2]:Double.NaN);
		dest.writeDouble(coordinate!=null?coordinate.c[3]:Double.NaN);
		dest.writeString(coordinate!=null?coordinate.csid.guid:"");
		
		dest.writeString(antenna_id);
		dest.writeString(antenna_height);
	}

	private CatalogPoint(Parcel in)
	{
		identifier = in.readString();
		name = in.readString();
		description = in.readString();
		code = in.readString();
		
		double x = in.readDouble();
		double y = in.readDouble();
		double z = in.readDouble();
		double t = in.readDouble();
		// A point parcelled without a coordinate comes back with a NaN coordinate built from an
		// empty guid, not with a null coordinate.
		CSGUID csid = new CSGUID(in.readString());
		
		coordinate = new Coordinate(csid,x,y,z,t);
		antenna_id = in.readString();
		antenna_height = in.readString();
	}
	
	public static final Parcelable.Creator<CatalogPoint> CREATOR = new Parcelable.Creator<CatalogPoint>() {
		public CatalogPoint createFromParcel(Parcel in) {
			return new CatalogPoint(in);
		}

		public CatalogPoint[] newArray(int size) {
			return new CatalogPoint[size];
		}
	};

	/**
	 * Has no effect when no coordinate is set.
	 */
	public void setCSID(CSGUID guid)
	{
		if (coordinate!=null)
			coordinate.csid = guid;
	}

	@Override
	public int getDbType() 
	{
		return 8;
	}
    
    public static String __(String s)
    {
    	return s;
    }
}
