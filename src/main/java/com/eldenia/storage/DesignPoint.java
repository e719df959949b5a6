/*
 * Models a design point with name, description, code, coordinate, time and staked-out flag, so it
 * can be used in lists, maps, calendars, Java serialization and Android parcels. Attribute import
 * fills it through the @AttrImport setters, and the easting, northing and height setters write
 * into the held coordinate. Export reads through the @AttrExport getters. writeToParcel and the
 * private parcel constructor must keep the same field order: dbid, name, description, code, three
 * doubles, then the coordinate-system guid string.
 */
package com.eldenia.storage;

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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/* A design point with coordinates */
public class DesignPoint implements PointMapItem, ListItem, CalendarItem, Serializable, Parcelable {

    public static String __(String aname) { return aname; }  /* place holder so that translation tools will find the strings */
    public static final String string_name			= __("Name");
    public static final String string_description   = __("Description");
    public static final String string_code			= __("Code");
    public static final String string_comment		= __("Comment");

    private static final long serialVersionUID = 9L;
    public long    dbid;
    public String  name;
    public String  description;
    public String  code;

    /**
     * Reached through setCoordinates and getCoordinate; the axis setters change this object in
     * place, so anyone holding the reference returned by getCoordinate sees those changes.
     */
    private Coordinate coordinate;
    public boolean	   selected;
    public Date datetime;
    public boolean isStakedOut;

    /**
     * Starts with an empty coordinate rather than null, so the axis setters and setCSID have an
     * object to write into; datetime is the moment of construction.
     */
    public DesignPoint(){
        dbid = 0;
        name = "";
        description = "";
        code = "";
        coordinate = new Coordinate();              // Init empty coordinates
        selected = false;
        datetime = new Date();
        isStakedOut = false;
    }

    @AttrExport(name = "Name")
    public String getName() {
        return name;
    }

    public long getDbId() {
        return dbid;
    }

    /**
     * Fixed type tag 2 for design points, the same value CoGoData.getPointType reports for a
     * design point.
     */
    public int getDbType() { return 2; }

    /**
     * Stores the given reference as is; after passing null, the axis setters and setCSID throw
     * NullPointerException and writeToParcel writes NaN values.
     */
    public void setCoordinates( Coordinate acoordinate) {
        coordinate = acoordinate;
    }

    @AttrExport(name = "")
    public Coordinate getCoordinate() { return coordinate; }

    @AttrExport(name = "")
    public Coordinate getCoordinateClone() {
        if (coordinate != null) {
            return coordinate.clone();
        }
        return null;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    /**
     * Returns an empty string when datetime is null, otherwise yyyy-MM-dd HH:mm:ss text from the
     * shared formatter.
     */
    public String getTime() {
        if (datetime == null)
            return "";

        SimpleDateFormat dateFormater = getJobDateFormater();
        return dateFormater.format(datetime);
    }

    /**
     * Created on first use and then shared by all callers; Locale.ENGLISH keeps the output
     * independent of the device locale.
     */
    public static SimpleDateFormat _dateFormat = null;
    public static SimpleDateFormat getJobDateFormater() {
        if (_dateFormat == null) {
            _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
        return _dateFormat;
    }

    /**
     * Selection takes priority over the staked-out state, so a selected point that is also staked
     * out shows the selected drawable.
     */
    public int getDrawableImage() {
        if (isSelected())
            return R.drawable.point_design_selected;

        if (isStakedOut)
            return R.drawable.point_design_surveyed;
        return R.drawable.point_design;
    }

    @AttrExport(name = "Code")
    public String getCode() {
        return code;
    }

    @AttrExport(name = "Comment")
    public String getComment() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public String getStatus() {
        return isStakedOut ? "StakedOut" : "";
    }

    public long getSize() {
        return 0;
    }

    public boolean isStakedOut() {
        return isStakedOut;
    }

    /**
     * The three axis setters write into the held coordinate in place and need it to be non-null.
     */
    @AttrImport(scalable = true)
    public void setEasting( double east) {
        coordinate.setE(east);
    }

    @AttrImport(scalable = true)
    public void setNorthing( double north) {
        coordinate.setN(north);
    }

    @AttrImport(scalable = true)
    public void setHeight( double height) {
        coordinate.setH(height);
    }

    @AttrImport(name = "Description")
    public void setDescription( String descr) {
        description = descr;
    }

    @AttrImport(name = "Code")
    public void setCode( String strCode)
    {
        code = strCode;
    }

    @AttrImport(name = "Name")
    public void setName(String strName) {
        name = strName;
    }

    public void setCSID(CSGUID csid) {
        coordinate.csid = csid;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A missing coordinate is written as three NaN values and an empty guid string; selected,
     * datetime and isStakedOut are not written.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(dbid);
        out.writeString(name);
        out.writeString(description);
        out.writeString(code);
        out.writeDouble(coordinate != null ? coordinate.c[0] : Double.NaN);
        out.writeDouble(coordinate != null ? coordinate.c[1] : Double.NaN);
        out.writeDouble(coordinate != null ? coordinate.c[2] : Double.NaN);
        out.writeString(coordinate != null ? coordinate.csid.guid : "");
    }

    public static final Creator<DesignPoint> CREATOR = new Creator<DesignPoint>() {
        public DesignPoint createFromParcel(Parcel in) {
            return new DesignPoint(in);
        }

        public DesignPoint[] newArray(int size) {
            return new DesignPoint[size];
        }
    };

    /**
     * Fields absent from the parcel keep Java defaults, so datetime is null and getTime returns
     * "", while selected and isStakedOut are false. A point written without a coordinate comes
     * back with a coordinate holding NaN values instead of null.
     */
    private DesignPoint(Parcel in) {
        dbid = in.readLong();
        name = in.readString();
        description = in.readString();
        code = in.readString();
        double coord1 =  in.readDouble();
        double coord2 =  in.readDouble();
        double height =  in.readDouble();
        CSGUID tempGUID = new CSGUID(in.readString());

        coordinate = new Coordinate(tempGUID,coord1,coord2,height);
    }
}
