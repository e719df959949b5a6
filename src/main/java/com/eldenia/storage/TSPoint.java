/*
 * Represents a total-station point for the map, list and calendar views, holding its coordinate
 * and the TSMeasurement that produced it. Most exported attributes read from the measurement and
 * fall back to 0 or an empty string when it is absent. The angle and distance values also require
 * the measurement's hasHAVAD flag. Setters write into the existing coordinate object instead of
 * replacing it.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

public class TSPoint implements PointMapItem, ListItem, CalendarItem, Serializable, Cloneable
	{
	private static final long serialVersionUID = 10L;
		public long dbid=0;
		public String name = null;
		public String description = null;// remark
		public String code = null;
		public FeatureCodeFeatureValue[] featurecodevalues=null;
		public Coordinate coordinate=new Coordinate();;
		
		public boolean selected=false;//for list
		
		public TSMeasurement measurement=new TSMeasurement();
		/**
		 * Station the point was observed from. clone does not copy it, so a clone's base is null.
		 */
		public TSStation base=null;
		
		public long survey_settings_id=0;
		
		public long survey_correction_source_id = 0;
		public long total_station_id = 0;
		public String time = "";

		@Override
		public TSPoint clone(){
			// Coordinate and measurement are deep-copied, but the feature code array is cloned
			// shallowly, so the copy shares its FeatureCodeFeatureValue elements.
			TSPoint res=new TSPoint();
			res.dbid=dbid;
			
			res.name=name;
			res.description=description;
			res.code=code;
			res.featurecodevalues=featurecodevalues!=null?featurecodevalues.clone():null;
			res.coordinate=coordinate!=null?coordinate.clone():null;
			res.measurement=measurement!=null?measurement.clone():null;
			res.selected=selected;
			res.time = time;
			res.survey_settings_id = survey_settings_id;
			res.survey_correction_source_id = survey_correction_source_id;
			res.total_station_id = total_station_id;
			return res;
		}
		
		public MapItem.MapItemType getMapItemType() {
			return MapItem.MapItemType.POINT;
		}

		@Override
		@AttrExport(name="Name")
		public String getName()
		{
			return name;
		}
		
		@AttrImport(name="Name")
		public void setName(String strName)
		{
			name = strName;
		}
		
		/* (non-Javadoc)
		 * @see com.eldenia.utils.list.ListItem#getDbId()
		 */
		@Override
		public long getDbId()
		{
			return dbid;
		}


		public void setCoordinates(Coordinate coord)
		{
			coordinate = coord;
		}

		@AttrExport(name="")
		public Coordinate getCoordinate()
		{
			// Returns the live coordinate; callers that modify the result should use
			// getCoordinateClone instead.
			return coordinate;
		}
		
		@Override
		public Coordinate getCoordinateClone()
		{
			return coordinate!=null?coordinate.clone():null;
		}		

		public void setCSID(CSGUID cs)
		{
			// Requires a non-null coordinate, as do the easting, northing and height setters.
			coordinate.csid = cs;
		}
		
		@Override
		public int getDrawableImage(){
			return R.drawable.point_ts;
		}
		
		@Override
		public int getDbType(){
			return 4;
		}
		
		@Override
		@AttrExport(name="Code")
		public String getCode()
		{
			return code;
		}
		
		@Override
		public long getSize()
		{
			return 0;
		}

		@Override
		@AttrExport(name="Comment")
		public String getComment()
		{
			return description;
		}

		@Override
		public String getTime()	{
			// A point with a measurement reports the measurement's start time, even when it is
			// empty. The time field is used only when measurement is null.
			return measurement!=null?measurement.starttime:time;
		}

		@Override
		public String getStatus()
		{
			return null;
		}

		@Override
		public boolean isSelected()	{
			return selected;
		}
		
		@Override
		public void setSelected(boolean s){
			selected=s;
		}
		
		@AttrImport(scalable=true)
		public void setEasting(double e){
			coordinate.setE(e);
		}
		
		@AttrImport(scalable=true)
		public void setNorthing(double n){
			coordinate.setN(n);
		}

		public void setHeight(double h){
			coordinate.setH(h);
		}

		public static final String string_name = __("Name");
		public static final String string_code = __("Code");
		public static final String string_comment = __("Comment");
		public static final String string_from_point = __("Station");
		public static final String string_mark_height = __("Mark Height");
		public static final String string_mark_offset = __("Mark Offset");		
		
		public static final String string_instrument_height = __("Instrument Height");
		public static final String string_ha = __("HA");
		public static final String string_va = __("ZA");
		public static final String string_sd = __("SD");
		
		public static final String string_rms = __("RMS");

		
		
		@AttrExport(name="Station")
		public String getStationName()
		{
			if (measurement!=null){
				if (measurement.fromPoint!=null){
					return measurement.fromPoint;
				}
			}
			return "";
		}
		
		@AttrExport(name="Mark Height")
		public double getMarkHeight(){
			return measurement!=null?measurement.mark_height:0;
		}
		
		@AttrExport(name="Mark Offset")
		public double getMarkHeightOffset(){
			return measurement!=null?measurement.mark_height_offset:0;
		}
		
		@AttrExport(name="Instrument Height")
		public double getInstrumentHeight(){
			return measurement!=null?measurement.instrument_height:0;
		}
		
		@AttrExport(name="HA")
		public double getHA(){
			return measurement!=null && measurement.hasHAVAD?measurement.ha:0;
		}
		
		@AttrExport(name="ZA")
		public double getZA(){
			return measurement!=null && measurement.hasHAVAD?measurement.za:0;
		}

		@AttrExport(name="VA")
		public double getVA(){
			// Converts the zenith angle to a vertical angle; for example, za 85 gives 5. Returns 0
			// when there are no valid angles.
			return measurement!=null && measurement.hasHAVAD?90-measurement.za:0;
		}		
		
		@AttrExport(name="SD")
		public double getSD(){
			return measurement!=null && measurement.hasHAVAD?measurement.distance:0;
		}

		@AttrExport(name="RMS")
		public double getRMS(){
			// Reports only the horizontal RMS; vrms is not exported.
			return measurement!=null?measurement.hrms:0;
		}
		
		/**
		 * Returns its argument unchanged, so each string_ constant equals its literal.
		 */
		public static String __(String s){return s;}

	}
