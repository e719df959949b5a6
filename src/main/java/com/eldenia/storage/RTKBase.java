/*
 * Holds one base station record (position, antenna setup, time span, reference frame and linked
 * database ids) and exposes it to list, map, calendar and attribute-export views through getters.
 * The converting constructor turns received base parameters into this form: it splits the antenna
 * setup code into a height type and a vertical offset, and lowers the altitude by the received
 * antenna height. getCoordinate builds a WGS84 coordinate whose epoch comes from the reference
 * frame, the start time or the current date. The static _units and _shouldShowAntennaOffsets are
 * shared by every instance and control how heights are formatted.
 */
package com.eldenia.storage;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class which defines all base station info
 */
public class RTKBase extends RoverRTKBaseParameters implements Serializable, ListItem, PointMapItem, CalendarItem ,Cloneable {

	private static final long serialVersionUID = 12L;
	public long		dbid = 0;
	public boolean	selected;

	/**
	 * Both times are text; the no-arg constructor fills them with the current time from the
	 * trajectory formatter, while getCoordinate parses timeStart with its own pattern.
	 */
	public String	timeStart;
	public String	timeEnd;	
	public String	referenceFrame;
	public String	jpsfilename; 
	
	public int		antennaHeightType; //0 - vertical, 1 slant
	/**
	 * Vertical part of the setup in meters, kept apart from antennaHeight; it is 0 for slant
	 * setups.
	 */
	public double	antennaVerticalHeightOffset;

	public long	survey_info_id = 0;
	public long	correction_source_id = 0;
	public long	survey_settings_id = 0;
	public long	survey_gnss_receiver_id = 0;
	
	/**
	 * Static, so changing the unit reformats heights for all instances at once.
	 */
	public static MeasureUnit _units = MeasureUnit.METERS();
	public static boolean _shouldShowAntennaOffsets = true;

   /**
    * Returns its argument unchanged; the label constants below pass through it.
    */
   public static String __(String s) {return s;}

	public static final String string_name    		= __("Name");
	public static final String string_time        = __("Time");
   public static final String string_baseid       = __("Base Id");
   public static final String string_antenna_info       = __("Antenna Info");
	
   public static final String string_antenna_height_type       = __("Antenna Height Type");
   public static final String string_antenna_vertical_offset       = __("Antenna Vertical Offset");
	

/**
 * Both times get the current moment, and the height type defaults to vertical with no offset.
 */
public RTKBase() {
	selected = false;
	
	SimpleDateFormat sdf = JobDBDataBase.getTrajectoryDateTimeFormater();
	
	timeStart = sdf.format(Calendar.getInstance().getTime());
	timeEnd	 = sdf.format(Calendar.getInstance().getTime());
	
	referenceFrame 				        = "";
	jpsfilename 			           = "";
	
	antennaHeightType               = 0;
	antennaVerticalHeightOffset     = 0;
}

//convert RoverRTKBaseParameters to RTKBase
public RTKBase(RoverRTKBaseParameters e){
	// Copies position and antenna identity as received; the antenna setup code is interpreted
	// below.
	this.name                = e.name;
	this.guid                = e.guid;
	this.baseid              = e.baseid;
	this.hasPosition         = e.hasPosition;
	this.positionType        = e.positionType;
	this.latitude            = e.latitude;
	this.longitude           = e.longitude;
	this.altitude            = e.altitude;
	
	this.datum               = e.datum;
	this.antennaID           = e.antennaID;
	this.antennaSerial       = e.antennaSerial;
	this.antennaOffsetNorth  = e.antennaOffsetNorth;
	this.antennaOffsetEast   = e.antennaOffsetEast;
	
	antennaHeight = e.antennaHeight; 
	// Only setup code 1 means slant; any other value is read as vertical with an offset in
	// millimeters.
	antennaHeightType = e.antennaSetup == 1 ? 1 : 0; //0 vertical, 1 slant height
	
	// May be null for an unknown antenna id, in which case a slant height is kept as received.
	AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(e.antennaID);
	// the altitude is reduced by the height as received, before any conversion
	double originalHeight = antennaHeight;
	if (antennaHeightType == 1) { //slant
	   antennaVerticalHeightOffset = 0;
	   if (ap != null) 
   		antennaHeight = ap.computeSlantFromVertical(e.antennaHeight);
		
		// A NaN result from the antenna model becomes a height of 0.
		if (Double.isNaN(antennaHeight))
		   antennaHeight = 0;
	} else {
	   // The setup code is millimeters, e.g. setup 120 gives an offset of 0.12, and a received
	   // height of 1.5 becomes 1.38.
	   antennaVerticalHeightOffset = e.antennaSetup == 1 ? 0 : ((double)e.antennaSetup)/1E3;
	   antennaHeight -= antennaVerticalHeightOffset;
	}

	// Uses the height saved before the slant or offset change, e.g. altitude 100.0 with received
	// height 1.5 gives 98.5.
	altitude -= originalHeight;
	selected = false;
}

@Override
public Object clone () throws CloneNotSupportedException{
// Builds through the no-arg constructor and then overwrites every field, the times included;
// super.clone is not called, so this body never throws the declared exception.
RTKBase ml = new RTKBase();
	ml.dbid        = dbid;
	ml.name        = name;
	ml.guid        = guid;
	ml.baseid      = baseid;
	ml.hasPosition = hasPosition;
	ml.positionType = positionType;
	ml.latitude    = latitude;
	ml.longitude   = longitude;
	ml.altitude    = altitude;
	ml.referenceFrame      = referenceFrame;
	ml.datum       = datum;
	ml.antennaID  = antennaID;
	ml.antennaSerial = antennaSerial;
	ml.antennaOffsetNorth = antennaOffsetNorth;
	ml.antennaOffsetEast  = antennaOffsetEast;
	ml.antennaHeight = antennaHeight;
	ml.antennaHeightType = antennaHeightType;
	ml.antennaVerticalHeightOffset = antennaVerticalHeightOffset;
	ml.timeStart   = timeStart;
	ml.timeEnd     = timeEnd;
	ml.jpsfilename = jpsfilename;
	ml.survey_info_id          = survey_info_id;
	ml.correction_source_id    = correction_source_id;
	ml.survey_settings_id      = survey_settings_id; 
	ml.survey_gnss_receiver_id = survey_gnss_receiver_id;
	ml.selected                = selected;
	
	return ml;
}

@Override
@AttrExport(name="Name")
public String getName() {return name;}

@Override
public int getDbType() {return 0;}

@Override
public long getDbId() {return dbid;}

/**
 * The size column shows the base id, cast to long.
 */
@Override
public long getSize() {return (long)baseid;}

@AttrExport(name="Base Id")
public double getBaseId() {return (double)baseid;}

@Override
public String getCode(){
	return antennaID;
}

@Override
public String getComment(){
// Height followed by "s" for slant, e.g. 1.5 slant gives "1.5s".
return ""+antennaHeight+(antennaHeightType == 1 ? "s" : "");
}

@Override
public boolean isSelected() {return selected;}

@Override 
public void setSelected(boolean selected){this.selected = selected;}

@Override
public String getStatus(){
return jpsfilename;
}

public MapItem.MapItemType getMapItemType(){
	return MapItem.MapItemType.POINT;
}

@Override 
public int getDrawableImage(){
	return R.drawable.point_rtkbase;
}

@AttrExport(name="")
public Coordinate getCoordinate(){
double epoch = 0;
	// A non-empty frame other than "CSG_WGS_84" pins the epoch at 2010; otherwise it comes from
	// timeStart.
	if(referenceFrame != null && referenceFrame.length() > 0 && !referenceFrame.equals("CSG_WGS_84")){
		epoch = 2010;
	}else if(timeStart != null && timeStart.length() > 0){
	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.ENGLISH);
	  try {
		  Date startTime = formatter.parse(timeStart);
		  Calendar cStartTime = Calendar.getInstance();
		  cStartTime.setTime(startTime);
		  // Decimal year from year plus day of year over 365, e.g. day 32 of 2020 gives about
		  // 2020.088.
		  epoch = cStartTime.get(Calendar.YEAR) + ((double)cStartTime.get(Calendar.DAY_OF_YEAR))/365.;
	  } catch (Exception ee){
		  epoch = 0;
	  }
	}
	// Covers a null or empty timeStart and a parse failure, falling back to today's date.
	if (epoch < 0.001) {
		Calendar cal = Calendar.getInstance();
		epoch = cal.get(Calendar.YEAR) + ((double)cal.get(Calendar.DAY_OF_YEAR))/365.; 
	}
	return Coordinate.WGS84Coordinate(latitude, longitude, altitude , epoch);
}

@Override 
public Coordinate getCoordinateClone(){
return getCoordinate();
}

@Override 
@AttrExport(name="Time")
public String getTime(){
	return "";
}

@AttrExport(name="Antenna Info")
public String getAntenna(){
// Slant is passed as a flag so antennaToString can pick the suffix or the offset.
return antennaToString(antennaID,antennaHeight,antennaHeightType == 1,antennaVerticalHeightOffset);
}

public String antennaToString(String id, double height1, boolean slant, double verticalOffset) {
	String antennaHeightString = heightToStringWithUnits(height1);
	if (slant)
	   antennaHeightString += " s";
	else {
	   // The offset is appended only when the shared flag is on and its size exceeds 0.001.
	   if (_shouldShowAntennaOffsets)
	   if (Math.abs(verticalOffset) > 0.001) 
	      antennaHeightString += "+"+heightToStringWithUnits(verticalOffset);
	}
	// Antenna id and formatted height joined by a comma, e.g. "ID,1.380m+0.120m" for meters.
	return id+","+ antennaHeightString;
}

public String heightToStringWithUnits(double height) {
	   // Converts meters to the shared unit, then prints three decimals followed by the unit
	   // abbreviation.
	   height /= _units.toMeterCoefficient;
	   final String format_str = "%1$.3f%2$s";
	   return String.format(Locale.US, format_str, height, _units.abbreviation );   
	 	
}

@AttrExport(name="Antenna Height Type")
public String  getAntennaHeighType() {
   return antennaHeightType == 1 ? "slant": "vert";
}

@AttrExport(name="Antenna Vertical Offset")
public String  getAntennaVerticalOffset() {
   // Blank for slant setups, which carry no separate vertical offset.
   return antennaHeightType == 1 ? "": heightToStringWithUnits(antennaVerticalHeightOffset);
}




}
