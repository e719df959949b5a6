package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobDBDataBase
{
	public SQLiteDatabase _jobdb = null;
	/**
	 * While this is -1, every version-gated column is left out.
	 */
	public int _db_version = -1;
	
	public static SimpleDateFormat g_dateFormater;
	
	/**
	 * Builds one row with the native n/e/h, a WGS84 copy and a CWS copy as strings. Without a
	 * coordinate, n/e/h are 0.0 and the system columns are empty.
	 */
	public ContentValues valuesForDesignPoint(DesignPoint p)
	{
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			// Conversion works on a clone, so the point's own coordinate stays in its original
			// system.
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			cws_coordinatesystem = cws.csid.guid;

			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		// All three CWS columns are filled only when the formatter gave at least three parts.
		// Otherwise all three stay empty, never just some of them.
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		// The datetime column is written only from schema version 30. Older job databases lack it,
		// and an unknown column makes the insert fail.
		if( _db_version >= 30 ) values.put("datetime",  p.getTime());
		return values;
	}
	
	/**
	 * Rows are matched by name, not dbid. Returns false when the database is closed, the name is
	 * null or empty, no row matched, or SQLite threw. History is written only for a non-empty
	 * name.
	 */
	public boolean updateTSPointInDataBase(String name, TSPoint tsp)
	{
		if( !isDBOpen() ) return false;
		
		int affected_rows = -1;

		if( name != null && name.length() != 0 )
		{
			try
			{
				ContentValues values = valuesForTSPoint(tsp);
				affected_rows = _jobdb.update("tab_TotalStationPoints", values, "name=?", new String[]{ name });
			 }
			catch( SQLiteException e )
			{
				// On error affected_rows stays -1, so this is logged and reported as not edited.
				e.printStackTrace();
			}

			if( affected_rows > 0 )
				writeJobHistory( 1, "TS point "+name+" was edited" );
			else
				writeJobHistory( 1, "TS point "+name+" wasn't edited" );
		}
		
		return affected_rows > 0;
	}
	
	public boolean updateComplexObjectInDataBase(long id, VSComplexObject co, boolean update_vertices, boolean update_representation)
	{
		if( !isDBOpen() ) return false;
		if( co == null ) return false;
		co.dbid = id;
		
		if( update_vertices == true )
		{
			// All parts of the object are deleted before the list is inserted again, so
			// order_number always follows the current list order. Inserting without the delete
			// would duplicate the parts.
			_jobdb.delete("tab_ComplexObjectParts", "complex_object_id="+id, null);
			
			for( int index = 0; index < co.vertices.size(); index++ )
			{
				VSVertex v = co.vertices.get(index);
				storeComplexObjectVertexToDataBase(v, co.dbid, index);
			}
		}
		
		if( update_representation == true )
		{
			// Only a representation that already has a row is updated; no new row is inserted
			// here.
			if( co.representation != null && co.representation.dbid > 0 )
			{
				ContentValues rep_values = valuesForRepresentation(co.representation);

				_jobdb.update("tab_Representations", rep_values, "id="+co.representation.dbid, null);
			}
		}
		
		int affected_rows = 0;
		// Passing false keeps creationdatetime unchanged.
		ContentValues obj_values = valuesForComplexObject(co, false);
		affected_rows = _jobdb.update("tab_ComplexObjects", obj_values, "id="+id, null);
		if( affected_rows > 0 )
			writeJobHistory( 1, "Complex object "+id+" was updated" );
		else
			writeJobHistory( 1, "Complex object "+id+" wasn't updated" );
				
		if( affected_rows > 0 ) return true;

		return false;
	}
	
	/**
	 * Returns the new row id, 0 when the database is closed, or the negative insert result on
	 * failure.
	 */
	public long storeTSPointToDataBase(TSPoint p)
	{
		if( !isDBOpen() ) return 0;

		// The measurement is inserted first so that its dbid can go into measurement_id through
		// valuesForTSPoint.
		if( p.measurement != null ) p.measurement.dbid = storeTSMeasurementToDataBase(p.measurement);

		FeatureCodeFeatureValue[] fcfvts = p.featurecodevalues;
		if( fcfvts != null ) storeFeatureCodeFeatureValues( fcfvts, p.dbid );
		
		ContentValues values = valuesForTSPoint(p);
		p.dbid =  _jobdb.insert("tab_TotalStationPoints", null, values );

		if( p.dbid > 0 )
			writeJobHistory( 1, "TS point "+p.name+" was added");
		else
			writeJobHistory( 1, "TS point "+p.name+" wasn't added");
		
		return p.dbid;
	}
	
	public long storeTSMeasurementToDataBase(TSMeasurement m)
	{
		if( !isDBOpen() ) return 0;
		if( m == null ) return 0;
		
		ContentValues values = valuesForTSMeasurement(m);
		long dbid =  _jobdb.insert("tab_TotalStationMeasurements", null, values );
		
		return dbid;
	}
	
	/**
	 * NaN values are left out, so those columns keep their default. Angles and distance are
	 * written only as a group, when hasHAVAD is set and all three are numbers.
	 */
	public ContentValues valuesForTSMeasurement(TSMeasurement m)
	{
		ContentValues values = new ContentValues();
		values.put("fromStation", m.fromPoint );
		values.put("toPoint", m.toPoint );
		if (m.hasHAVAD && !Double.isNaN(m.ha) &&  !Double.isNaN(m.za) && !Double.isNaN(m.distance))
		{
			values.put("HA", m.ha );
			values.put("VA", m.za );
			values.put("D",  m.distance );
			values.put("Dtype",  m.distance_type );
		}
		
		values.put( "rms_h", (double)m.hrms );
		values.put( "rms_v", m.vrms );
		values.put( "mark", m.mark );
		if( !Double.isNaN(m.mark_height) )
			values.put( "mark_height", (double)m.mark_height );
		if( !Double.isNaN(m.mark_height_offset) )
			values.put( "mark_height_offset", (double)m.mark_height_offset );
		if( !Double.isNaN(m.instrument_height) )
			values.put( "instrument_height", (double)m.instrument_height );
		values.put("starttime", m.starttime);
		values.put("endtime", m.endtime);
		if( !Double.isNaN(m.Krefl) )
			values.put( "Krefl", (double)m.Krefl );
		if( !Double.isNaN(m.temp) )
			values.put( "Temp", (double)m.temp );
		values.put("condition", m.condition);
		values.put("circle", m.circle);
		values.put("epoch_total", m.epoch_total);
		values.put("epoch_accepted", m.epoch_accepted);
		values.put("epoch_rejected", m.epoch_rejected);
		values.put("hasHAVAD", m.hasHAVAD);
		return values;
	}
	
	public long storeTSStationToDataBase(TSStation p)
	{
		if( !isDBOpen() ) return 0;

		if( p.measurement != null ) p.measurement.dbid = storeTSMeasurementToDataBase(p.measurement);

		FeatureCodeFeatureValue[] fcfvts = p.featurecodevalues;
		if( fcfvts != null ) storeFeatureCodeFeatureValues( fcfvts, p.dbid );

		ContentValues values = valuesForTSStation(p);
		
		p.dbid =  _jobdb.insert("tab_TotalStationStations", null, values );

		if( p.dbid > 0 )
			writeJobHistory( 1, "TS station "+p.name+" was added");
		else
			writeJobHistory( 1, "TS station "+p.name+" wasn't added");

		return p.dbid;
	}

	public ContentValues valuesForTSPoint(TSPoint p)
	{
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			cws_coordinatesystem = cws.csid.toString();
			
			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		
		TSMeasurement m = p.measurement;
		// This is 0 when there is no measurement or it was never stored.
		values.put("measurement_id", m != null ? m.dbid : 0);

		values.put("correctionSource", p.survey_correction_source_id);
		values.put("surveySettings", p.survey_settings_id);
		values.put("instrument", p.total_station_id); 
		values.put("time",  p.time);
		return values;
	}
	
	public ContentValues valuesForTSStation(TSStation p)
	{
		Coordinate c = p.getCoordinate();
		
		double n = 0.0, e = 0.0, h = 0.0;
		String coordinatesystem = "";
		String[] cws_parts = null;
		String cws_coordinatesystem = "";
		Coordinate wgs84 = null;

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if( c != null )
		{
			n = c.n();
			e = c.e();
			h = c.h();
			coordinatesystem = c.csid.toString();
			
			Coordinate cws = c.clone();
			caf.toCWS(cws);
			cws_parts = caf.coordinateToStrings(cws);
			cws_coordinatesystem = cws.csid.toString();
			
			wgs84 = c.clone();
			caf.toWGS84(wgs84);
		}
		
		String x1 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[0] : "";
		String x2 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[1] : "";
		String x3 = (cws_parts != null && cws_parts.length > 2) ? cws_parts[2] : "";
		
		//name 			text 	Name of the point or instrument station, e.g. 101 
		//comment 		text 	Any comment, e.g. iron pipe 
		//n 			double 	North-coordinate 
		//e 			double 	East-coordinate 
		//h 			double 	Height 

		ContentValues values = new ContentValues();
		values.put("name", correctName(p.name));
		values.put("comment", p.description);
		values.put("code", p.code); 
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);
		values.put("wgscoordinatesystem", (wgs84 != null ? wgs84.csid.toString() : ""));
		values.put("lat", (wgs84 != null ? wgs84.lat() : 0.0));
		values.put("lon", (wgs84 != null ? wgs84.lon() : 0.0));
		values.put("alt", (wgs84 != null ? wgs84.alt() : 0.0));
		values.put("cwscoordinatesystem", cws_coordinatesystem);
		values.put("cwsn", x1);
		values.put("cwse", x2);
		values.put("cwsh", x3);
		
		TSMeasurement m = p.measurement;
		values.put("measurement_id", m != null ? m.dbid : 0);

		values.put("correctionSource", p.survey_correction_source_id);
		values.put("surveySettings", p.survey_settings_id);
		values.put("instrument", p.total_station_id);
		// Only stations carry an instrument height in their row.
		values.put("instrument_height", p.instrument_height);
		values.put("time",  p.time);
		return values;
	}

	
	/**
	 * co.representation must not be null, since its dbid is written below. The representation row
	 * is inserted before the object so the object can refer to it.
	 */
	public long storeComplexObjectToDataBase(VSComplexObject co)
	{
		if( co == null ) return 0;
		if( !isDBOpen() ) return 0;

		long rep_id = storeRepresentation(co.representation);
		co.representation.dbid = rep_id;
		
		ContentValues values = valuesForComplexObject(co, true);
		
		co.dbid = _jobdb.insert("tab_ComplexObjects", null, values);
		if( co.dbid > 0 )
			writeJobHistory( 1, "Complex object "+co.dbid+" was added");
		else
			writeJobHistory( 1, "Complex object "+co.dbid+" wasn't added");
		
		// Vertices are inserted after the object so they carry its dbid. The list index becomes
		// order_number.
		if( co.vertices != null )
		{
			int index = 0;
			for( VSVertex v : co.vertices )
			{
				v.complex_object_id = co.dbid;
				v.complex_object_index = index;  
				storeComplexObjectVertexToDataBase(v, co.dbid, index);
				index++;
			}
		}
		
		return co.dbid;
	}
	
	/**
	 * creation adds creationdatetime, so updates pass false to keep the original value. parameter
	 * is written only above version 31, the timestamps from version 39. g_dateFormater must be set
	 * before those versions are used.
	 */
	public ContentValues valuesForComplexObject(VSComplexObject co, boolean creation)
	{
		ContentValues values = new ContentValues();
		values.put("name", co.name);
		values.put("type", VSComplexObject.complexObjectType2Int(co.type));
		values.put("comment", co.comment);
		values.put("code", co.code);
		values.put("representation", co.representation.dbid);
		if( _db_version > 31 )
			values.put("parameter", co.parameter);
		
		if( _db_version >= 39 )
		{
			if( creation == true )
				values.put("creationdatetime", g_dateFormater.format(new Date()) );
			values.put("modifydatetime", g_dateFormater.format(new Date()) );
		}
		
		return values;
	}
	
	/**
	 * points_coordinate is an output parameter filled from the found point. Returns null for dbid
	 * 0, a closed database, an unknown type or a missing point.
	 */
	public VSPointReference findVertexPoint(long pointdbid, VSPointReference.VertexPointType ptype, Coordinate points_coordinate)
	{
		if( pointdbid == 0 ) return null;
		if( !isDBOpen() ) return null;

		VSPointReference vsp = null;
		
		SurveyPoint sp = null;
		DesignPoint dp = null;
		switch( ptype )
		{
			case SURVEY_POINT:
				sp = findSurveyPointsByDbid(pointdbid);
				if( sp == null ) break;
				vsp = new VSPointReference();
				vsp.pointType = ptype;
				vsp.pointName = sp.name;
				// Only a survey object of point type supplies a coordinate. Otherwise a reference
				// is returned and points_coordinate is left as it was.
				if( sp.objectType == SurveyObject.EObjectType.OBJECT_POINT )
				{
					Coordinate pos = sp.position.getCoordinateClone();
					points_coordinate.csid = pos.csid;
					points_coordinate.c[0] = pos.c[0];
					points_coordinate.c[1] = pos.c[1];
					points_coordinate.c[2] = pos.c[2];
				}
				break;
			case DESIGN_POINT:
				dp = findDesignPointsByDbid(pointdbid);
				if( dp == null ) break;
				vsp = new VSPointReference();
				vsp.pointType = ptype;
				vsp.pointName = dp.name;
				Coordinate loc = dp.getCoordinate();
				points_coordinate.csid = loc.csid;
				points_coordinate.c[0] = loc.c[0];
				points_coordinate.c[1] = loc.c[1];
				points_coordinate.c[2] = loc.c[2];
				break;
			default: return null;
		}
		return vsp;
	}
	
	public long storeComplexObjectVertexToDataBase(VSVertex v, long co_id, int vindex)
	{
		ContentValues values = valueForVertex(v, co_id, vindex );
		if( values == null ) return 0;
		if( !isDBOpen() ) return 0;
		
		if( v.point != null && v.coordinate == null )  //попытаемся добавить точку, если она только указана, а её координаты - нет
		{
			Coordinate c = new Coordinate();
			VSPointReference vs = v.point;
			Object o = findVertexPoint(vs.pointDbid, vs.pointType, c);
			if( o != null )
			{
				v.coordinate = c;
				// The values are rebuilt so the looked-up coordinate reaches n/e/h. If the lookup
				// fails, the part is stored with zero coordinates and an empty system.
				values = valueForVertex(v, co_id, vindex );
			}
		}
		
		v.dbid = _jobdb.insert("tab_ComplexObjectParts", null, values);
		return v.dbid;
	}

	/**
	 * Returns null for a null vertex or a closed database. Without a point reference, part_type
	 * and part_id are 0.
	 */
	public ContentValues valueForVertex(VSVertex v, long co_id, int vindex )
	{
		if( v == null ) return null;
		if( !isDBOpen() ) return null;

		VSPointReference vs = v.point;
		long point_id = 0; 
		if( vs != null )
			point_id = vs.pointDbid;
		
		int type_id = 0;
		if( vs != null )
			type_id = VSPointReference.vertexPointType2Int(vs.pointType);

		Coordinate pos = v.coordinate;
		String coordinatesystem = "";
		if( pos != null ) 
			coordinatesystem = pos.csid.toString();
		
		double n = pos != null ? pos.n() : 0.0;
		double e = pos != null ? pos.e() : 0.0;
		double h = pos != null ? pos.h() : 0.0;

		//n 	double 	North-coordinate 
		//e 	double 	East-coordinate 
		//h 	double 	Height 

		ContentValues values = new ContentValues();
		// The existing part id is kept only for a vertex that was stored before and for schema
		// versions above 10. After the delete in updateComplexObjectInDataBase, the row is
		// re-inserted under its old id.
		if( v.dbid > 0 && _db_version > 10 )
			values.put("complex_object_part_id", v.dbid);
		values.put("complex_object_id", co_id);
		values.put("part_type", type_id);
		values.put("part_id", point_id);
		values.put("order_number", vindex);
		values.put("flag", 0);
		values.put("coordinatesystem", coordinatesystem);
		values.put("n", n);
		values.put("e", e);
		values.put("h", h);

		return values;
	}
	
	public boolean updateComplexObjectVertexInDataBase( long co_id, int index, VSVertex v )
	{
		if( v == null ) return false;
		if( !isDBOpen() ) return false;

		if( v.point != null && v.coordinate == null )  //попытаемся добавить точку, если она только указана, а её координаты - нет
		{
			Coordinate c = new Coordinate();
			VSPointReference vs = v.point;
			Object o = findVertexPoint(vs.pointDbid, vs.pointType, c);
			if( o != null ) v.coordinate = c;
		}
		
		try {
			ContentValues values = valueForVertex(v, co_id, index );
			// The row is matched by object id and order_number, not by part id. Returns true only
			// when at least one row changed.
			int affevted_rows = _jobdb.update("tab_ComplexObjectParts", values, "complex_object_id="+co_id+" AND order_number="+index, null);
			if( affevted_rows > 0 ) return true;
		}
		catch( SQLiteException e )
		{
			e.printStackTrace();
		}
		return false;
	}

	public long storeRepresentation(MapRepresentation rep)
	{
		if( rep == null ) return 0;
		if( !isDBOpen() ) return 0;

		ContentValues values = valuesForRepresentation(rep);
		
		long rep_id = _jobdb.insert("tab_Representations", null, values);
		return rep_id;
	}

	/**
	 * The colour is split into 0 to 255 channels, e.g. 0x80FF0000 gives r 255, g 0, b 0, a 128.
	 * visible is always 1.
	 */
	public ContentValues valuesForRepresentation(MapRepresentation rep)
	{
		int red = Color.red(rep.linecolor);
		int green = Color.green(rep.linecolor);
		int blue = Color.blue(rep.linecolor);
		int alpha = Color.alpha(rep.linecolor);
		
		ContentValues values = new ContentValues();
		values.put("visible", 1);
		values.put("linewidth", rep.linewidth);
		values.put("linecolor_r", red);
		values.put("linecolor_g", green);
		values.put("linecolor_b", blue);
		values.put("linecolor_a", alpha);
		return values;
	}
	
	public MapRepresentation getRepresentation(long rep_id)
	{
		if( rep_id <= 0 ) return null;
		if( !isDBOpen() ) return null;

		MapRepresentation map_representation = null;
		Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_Representations WHERE id='"+rep_id+"';", null);
		// On an empty result the cursor is already after last, so null is returned.
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			map_representation = new MapRepresentation();
			map_representation.dbid = cursor.getInt(0);
			// SELECT * is read by position: 0 is id, 8 is linewidth, 9 to 11 are red, green and
			// blue. Changing the table's column order breaks this. Color.rgb gives a fully opaque
			// colour.
			map_representation.linewidth = (float)cursor.getDouble(8);
			map_representation.linecolor = Color.rgb( cursor.getInt(9), cursor.getInt(10), cursor.getInt(11) );
		}
		cursor.close();
		return map_representation;
	}
}
