package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.communication.LevelQ;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Reads and writes job records in the open SQLite database. Each method returns false, 0, null or
 * an empty list when the database is not open.
 */
public class JobDBDataBase {

	public SQLiteDatabase _jobdb;
	public int _db_version = -1;
	public JobDB _job;

	public boolean storeRTKBaseToDataBase(RTKBase base) {

		
		if (!isDBOpen())
			return false;
		
		boolean ret = false;
		
		//Store fixed RTKbase position as survey point in points
		SurveyPoint sp = new SurveyPoint();
		
		sp.position = new GPSEpoch();
		sp.position.setLatLonHgt(base.latitude, base.longitude, base.altitude);
        sp.position.solution_type = 1;
        Calendar cal = Calendar.getInstance();
    	sp.position.date_year = cal.get(Calendar.YEAR);
    	// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
    	sp.position.date_month = cal.get(Calendar.MONTH)+1;
    	sp.position.date_day = cal.get(Calendar.DAY_OF_MONTH);
    	sp.position.time = cal.getTimeInMillis();
    	
    	sp.antenna_id = base.antennaID;
		sp.antenna_height = base.antennaHeight;
		sp.isAntennaHeightSlant = base.antennaHeightType == 1;
		sp.antenna_vertical_offset = base.antennaVerticalHeightOffset;
		sp.starttime = JobDBDataBase.getTrajectoryDateTimeFormater().format(cal.getTime());
		sp.endtime = sp.starttime;
    	
		sp.base = base;
		sp.survey_correction_source_id = base.correction_source_id;
		sp.survey_gnss_receiver_id = base.survey_gnss_receiver_id;
		sp.survey_settings_id = base.survey_settings_id;
		// Must run before valuesForRTKBase, which writes base.survey_info_id into the "SurveyInfo"
		// column.
		base.survey_info_id = storeSurveyInfoToDataBase(sp.position, sp);
		
		//store to RTKBase Table
		ContentValues values = valuesForRTKBase(base);
		long dbid = _jobdb.insert("tab_RTKBases", null, values);
		base.dbid = dbid;
		// SQLite insert returns -1 on failure, so only a positive row id counts as stored.
		ret = dbid > 0 ? true : false;
		if (ret == true)
			writeJobHistory(1,"RTK base "+ base.name + " was added");
		else
			writeJobHistory(1,"RTK base "+ base.name + " wasn't added");
		return ret;
	}

	public ContentValues valuesForRTKBase(RTKBase base) {
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		Coordinate coordinate = Coordinate.WGS84Coordinate(base.latitude,
				base.longitude, base.altitude);
		cws.toCWS(coordinate);
		String[] strings = cws.coordinateToStrings(coordinate);
		// All three projected fields need more than two strings. Otherwise each is stored as ""
		// rather than partly filled.
		String csNorth = strings == null || strings.length <= 2 ? "" : strings[0];
		String csEast = strings == null || strings.length <= 2 ? "" : strings[1];
		String csHeight = strings == null || strings.length <= 2 ? "" : strings[2];

		ContentValues values = new ContentValues();

		values.put("BaseGUID_Latitude", base.guid.latitude());
		values.put("BaseGUID_Longitude", base.guid.longitude());
		values.put("BaseGUID_Altitude", base.guid.altitude());

		values.put("name", base.name);

		values.put("baseid", base.baseid);
		values.put("HasPosition", base.hasPosition ? 1 : 0);
		values.put("PositionType", base.positionType);
		values.put("PositionLatitude", base.latitude);
		values.put("PositionLongitude", base.longitude);
		values.put("PositionAltitude", base.altitude);

		values.put("PositionCS", base.referenceFrame);
		values.put("PositionCWSN", csNorth);
		values.put("PositionCWSE", csEast);
		values.put("PositionCWSH", csHeight);
		values.put("PositionCWSCS", getCWSId().toString());

		values.put("Datum", base.datum);

		values.put("AntennaHeight", base.antennaHeight);
		values.put("AntennaHeightType", base.antennaHeightType);
		
		values.put("AntennaID", base.antennaID);
		values.put("AntennaSerial", base.antennaSerial);
		values.put("AntennaOffsetNorth", base.antennaOffsetNorth);
		values.put("AntennaOffsetEast", base.antennaOffsetEast);

		values.put("JpsFileName", base.jpsfilename);

		// Columns newer than version 12 and 14 are put only when _db_version is at least that
		// high. For older versions these values are not stored.
		if(_db_version >= 12) {
			values.put("correctionSource", base.correction_source_id);
			values.put("surveySettings", base.survey_settings_id);
			values.put("gnssReceiver", base.survey_gnss_receiver_id);
		}
		
		if(_db_version >= 14)
			values.put("AntennaVerticalOffset", base.antennaVerticalHeightOffset);
		
		values.put("SurveyInfo", base.survey_info_id);
		
		return values;
	}

	public boolean updateRTKBaseInDataBase(long rowid, RTKBase base) {
		if (!isDBOpen())
			return false;

		boolean ret = false;

		ContentValues values = valuesForRTKBase(base);

		// Success means at least one row with this id was changed.
		int rows = _jobdb.update("tab_RTKBases", values, "id=" + rowid, null);
		ret = rows > 0 ? true : false;
		if (ret == true)
			writeJobHistory(1,"rtkbase " + rowid+ " was edited");
		else
			writeJobHistory(1,"rtkbase " + rowid + " wasn't edited");
		return ret;
	}

	public ArrayList<SurveyObject> loadSurveyPointsFromDataBase() {
		ArrayList<SurveyObject> spv = new ArrayList<SurveyObject>();

		if (!isDBOpen())
			return spv;
		
		String rawqry = "SELECT * FROM tab_SurveyPoints";
		
		// Version 200 reads every row. All other versions skip rows marked Deleted.
		if(_db_version != 200)
			rawqry += " WHERE Deleted = 0";
		
		rawqry += ";";
		
		Cursor cursor = _jobdb.rawQuery(rawqry, null);

		cursor.moveToFirst();
		// Rows too narrow to parse come back null and are skipped. An empty table yields an empty
		// list.
		while (cursor.isAfterLast() == false) {
			SurveyPoint sp = extractSurveyPointFromCursor(cursor);
			if (sp != null) {
				spv.add(sp);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return spv;
	}

	public SurveyPoint extractSurveyPointFromCursor(
			Cursor cursor) {
		SurveyPoint sp = null;

		int nCols = cursor.getColumnCount();
		final int SURVEYPOINT_COLS = 13;
		// Column positions are fixed, and newer schema versions only append columns. Each block
		// below is read only when the row is wide enough to hold it. At least 14 columns are
		// needed, because index 13 is read unconditionally.
		if (nCols > SURVEYPOINT_COLS) {

			sp = new SurveyPoint();

			sp.position = new GPSEpoch();

			// id
			sp.dbid = cursor.getLong(0);

			// Point Name
			sp.name = cursor.getString(1);
			sp.name = correctName(sp.name);
			// description
			sp.description = cursor.getString(2);

			// point Code
			sp.code = cursor.getString(3);

			// Feature values are loaded only for points that have a code.
			if (sp.code != null && sp.code.length() > 0) {
				sp.featurecodevalues = loadFeatureCodeValuesFromDataBase(sp.dbid);
			}

			double geodetic_latitude = cursor.getDouble(6);
			double geodetic_longitude = cursor.getDouble(7);
			double geodetic_altitude = cursor.getDouble(8);

			double base_guid_latitude = cursor.getDouble(10);
			double base_guid_longitude = cursor.getDouble(11);
			double base_guid_altitude = cursor.getDouble(12);

			BaseGUID base_guid = new BaseGUID(base_guid_latitude,
					base_guid_longitude, base_guid_altitude);

			sp.base = _job.findRTKBaseByGUID(base_guid);

			sp.survey_info_id = cursor.getLong(13);

			GPSEpoch epoch = loadSurveyInfoFromDataBase(sp.survey_info_id, sp);
			sp.position = epoch;

			// The survey info lookup returns null for a non-positive id, so a blank epoch keeps
			// the later setters from dereferencing null.
			if (sp.position == null)
				sp.position = new GPSEpoch();

			if(nCols > 20) {
				sp.survey_settings_id = cursor.getLong(19);
				sp.survey_correction_source_id = cursor.getLong(20);
				sp.survey_gnss_receiver_id = cursor.getLong(21);
			}
			
			if (nCols > 28) {
				
				boolean hasOriginLLH = cursor.getInt(22) != 0;
				if(hasOriginLLH) {
					double latitude = cursor.getDouble(23);
					double longitude = cursor.getDouble(24);
					double altitude = cursor.getDouble(25);
					sp.position.setOriginLatLonHgt(latitude, longitude, altitude);	
				}
				
				
				sp.position.hasNEH = (cursor.getInt(26) != 0);

				if (sp.position.hasNEH) {
					double north = cursor.getDouble(27);
					double east = cursor.getDouble(28);
					double height = cursor.getDouble(29);

					CSGUID cwsguid = getCWSId();
					sp.position.setNEH(north, east, height, cwsguid);
				}
			}

			// The hybrid RTK columns shift with the layout. With more than 32 columns they are at
			// 32 and 33, with 31 or 32 they are at 30 and 31, and otherwise none are stored (null
			// and -1).
			if (nCols > 32) {

				sp.position.refFrame = cursor.getString(30);
				sp.position.rtcm3CS = cursor.getString(31);

				// Keeps the stored north, east and height values but tags them with the coordinate
				// system from column 31. This happens only when the frame is "RTCM3", the system
				// string is non-empty and an NEH coordinate exists.
				if (sp.position.refFrame != null
						&& sp.position.refFrame.equals("RTCM3")
						&& sp.position.rtcm3CS != null
						&& sp.position.rtcm3CS.length() > 0) {
					// overwrite coordinate system
					Coordinate nehcoordinate = sp.position.getCoordinateNEH();
					if (nehcoordinate != null) {
						CSGUID rtcm3guid = new CSGUID(sp.position.rtcm3CS);
						sp.position.setNEH(nehcoordinate.n(),
								nehcoordinate.e(),
								nehcoordinate.h(), rtcm3guid);
					}

				}

				sp.hybridRTKFilename = cursor.getString(32);

				sp.hybridRTKStatus = cursor.getInt(33);;

			} else if(nCols > 30) {
				sp.hybridRTKFilename = cursor.getString(30);

				sp.hybridRTKStatus = cursor.getInt(31);;
	
			}
			else {
				sp.hybridRTKFilename = null;
				sp.hybridRTKStatus = -1;
			}

			if (nCols > 38) {
				boolean hasFixLLH = cursor.getInt(34) != 0;
				if(hasFixLLH) {
					double fix_latitude = cursor.getDouble(35);
					double fix_longitude = cursor.getDouble(36);
					double fix_altitude = cursor.getDouble(37);
					sp.position.setLatLonHgt2(fix_latitude, fix_longitude,
							fix_altitude);
				}

				double geoidundulation = cursor.getDouble(38);
				sp.position.geoidUnd = geoidundulation;

			}


			boolean use_geodetic = true;

			if (nCols > 39) {
				use_geodetic = (cursor.getInt(39) != 0);
			}

			// Applied last, so the geodetic columns 6 to 8 set the position after the survey info,
			// origin and fix values. Rows with 39 or fewer columns have no flag and always apply
			// them.
			if (use_geodetic) {
				sp.position.setLatLonHgt(geodetic_latitude, geodetic_longitude,
						geodetic_altitude);
			}

		}
		return sp;
	}

	/**
	 * Missing or null values give "", so callers never see null.
	 */
	public String getAsString(ContentValues this_value, String key) {
		String value = this_value.getAsString(key);
		if (value != null)
			return value;

		return "";
	}

	public int getAsInteger(ContentValues this_value, String key) {
		Integer value = this_value.getAsInteger(key);
		if (value != null)
			return value.intValue();

		return 0;
	}

	public double getAsDouble(ContentValues this_value, String key) {
		Double value = this_value.getAsDouble(key);
		if (value != null)
			return value.doubleValue();

		return 0.0;
	}

	/**
	 * True only for a stored 1. A stored 2, null or missing value gives false.
	 */
	public boolean getAsBoolean(ContentValues this_value, String key) {
		return getAsInteger(this_value, key) == 1;
	}


	/**
	 * Returns null only for a non-positive id or a closed database. Otherwise it always returns an
	 * epoch, which stays blank when no row matches. Fields missing from the row read as 0, 0.0 or
	 * "".
	 */
	public GPSEpoch loadSurveyInfoFromDataBase(long survey_info_id,
			SurveyObject sp) {
		if (survey_info_id <= 0)
			return null;

		if (!isDBOpen())
			return null;
		GPSEpoch epoch = new GPSEpoch();

		Cursor cursor = _jobdb.rawQuery("SELECT * FROM tab_SurveyInfos WHERE id=" + survey_info_id + ";", null);

		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {

			epoch.dbid = survey_info_id;

			// get columns as content value
			ContentValues contentvalues = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, contentvalues);

			// Survey Info
			epoch.solution_type = getAsInteger(contentvalues, "SolutionType");

			epoch.number_of_GPS = getAsInteger(contentvalues, "ngps");
			epoch.number_of_GLONASS = getAsInteger(contentvalues, "nglo");
			epoch.number_of_GAL = getAsInteger(contentvalues, "ngal");
			epoch.number_of_BDU = getAsInteger(contentvalues, "nbdu");

			epoch.number_of_SBAS = getAsInteger(contentvalues, "nsbas");
			epoch.rms_h = getAsDouble(contentvalues, "rms_h");
			epoch.rms_v = getAsDouble(contentvalues, "rms_v");

			epoch.hasCorrMatrix = getAsBoolean(contentvalues, "HASCovMatrix");
			epoch.corrMatrixXX = getAsDouble(contentvalues, "C_XX");
			epoch.corrMatrixXY = getAsDouble(contentvalues, "C_XY");
			epoch.corrMatrixXZ = getAsDouble(contentvalues, "C_XZ");
			epoch.corrMatrixXT = getAsDouble(contentvalues, "C_XT");
			epoch.corrMatrixYY = getAsDouble(contentvalues, "C_YY");
			epoch.corrMatrixYZ = getAsDouble(contentvalues, "C_YZ");
			epoch.corrMatrixYT = getAsDouble(contentvalues, "C_YT");
			epoch.corrMatrixZZ = getAsDouble(contentvalues, "C_ZZ");
			epoch.corrMatrixZT = getAsDouble(contentvalues, "C_ZT");
			epoch.corrMatrixTT = getAsDouble(contentvalues, "C_TT");

			boolean hasLevelQ = getAsBoolean(contentvalues, "HASQ");

			if (hasLevelQ) {
				double Q00 = getAsDouble(contentvalues, "Q00");
				double Q01 = getAsDouble(contentvalues, "Q01");
				double Q02 = getAsDouble(contentvalues, "Q02");
				double Q12 = getAsDouble(contentvalues, "Q12");
				// The Q values get the load time as their timestamp, not the time they were
				// measured.
				long timeQReceiver = System.currentTimeMillis();
				epoch.levelq_receiver = new LevelQ(Q00, Q01, Q02, Q12, timeQReceiver);
			} else {
				epoch.levelq_receiver = null;
			}

			boolean hasLevelQController = getAsBoolean(contentvalues, "HASQC");

			if (hasLevelQController) {
				double QInclX = getAsDouble(contentvalues, "QCInclX");
				double QInclY = getAsDouble(contentvalues, "QCInclY");
				double QCompass = getAsDouble(contentvalues, "QCCompass");
				long timeQController = System.currentTimeMillis();

				// The controller constructor takes the compass value first, ahead of the two
				// inclinations.
				epoch.levelq_controller = new LevelQ(QCompass, QInclX, QInclY, timeQController);

			} else {
				epoch.levelq_controller = null;
			}

			epoch.velocity_lat = getAsDouble(contentvalues, "Velocity_Lat");
			epoch.velocity_lon = getAsDouble(contentvalues, "Velocity_Lon");
			epoch.velocity_h = getAsDouble(contentvalues, "Velocity_h");

			epoch.tdop = getAsDouble(contentvalues, "TDOP");
			epoch.vdop = getAsDouble(contentvalues, "VDOP");
			epoch.hdop = getAsDouble(contentvalues, "HDOP");

			epoch.time = getAsInteger(contentvalues, "Time");

			epoch.date_year = getAsInteger(contentvalues, "Date_Year");
			epoch.date_month = getAsInteger(contentvalues, "Date_Month");
			epoch.date_day = getAsInteger(contentvalues, "Date_Day");
			
			
			epoch.numberOfRTKEngines = 0;
			if(_db_version >= 23) 
				epoch.numberOfRTKEngines = getAsInteger(contentvalues, "rtkengines");

			if (sp != null) {

				sp.antenna_id = getAsString(contentvalues, "AntennaModel");

				sp.antenna_height = getAsDouble(contentvalues,
						"AntennaHeight");
				sp.isAntennaHeightSlant = getAsBoolean(contentvalues, "AntennaHeightType");
				sp.antenna_vertical_offset = getAsDouble(contentvalues, 
						"AntennaVerticalOffset");
				
				// Before version 14 no vertical offset was stored, so it is looked up by antenna
				// model. An unknown model gives 0.0.
				if(_db_version < 14)
				{
					AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(sp.antenna_id);
					sp.antenna_vertical_offset = ap == null ? 0.0 : ap.verticalOffset;
				}

				sp.starttime = getAsString(contentvalues, "TimeStart");
				sp.endtime = getAsString(contentvalues, "TimeEnd");

				// Falls back to day-month-year with no zero padding when "TimeStart" is empty.
				if (sp.starttime == null || sp.starttime.length() == 0) {
					// no start time stored, so we use the date
					int year = getAsInteger(contentvalues, "Date_Year");
					int month = getAsInteger(contentvalues, "Date_Month");
					int day = getAsInteger(contentvalues, "Date_Day");
					sp.starttime = day + "-" + month + "-" + year;
				}

				// Before version 20 a single count existed. It becomes both total and accepted,
				// and rejected is 0.
				if (_db_version < 20) {
					sp.accepted_epoch_count = sp.total_epoch_count = getAsInteger(contentvalues, "epochcounted");
					sp.rejected_epoch_count = 0;
				} else {
					sp.total_epoch_count = getAsInteger(contentvalues, "epoch_total");
					sp.accepted_epoch_count = getAsInteger(contentvalues, "epoch_accepted");
					sp.rejected_epoch_count = getAsInteger(contentvalues, "epoch_rejected");
				}
				
				if (_db_version >= 38)
					sp.RTPK = getAsString(contentvalues, "RTPK");

				
				
			}
			// Only the first matching row is read.
			break; // only first record
		}
		cursor.close();
		return epoch;
	}

	public FeatureCodeFeatureValue[] loadFeatureCodeValuesFromDataBase(
			long pointid) {
		if (pointid <= 0)
			return null;

		if (!isDBOpen())
			return null;

		ArrayList<FeatureCodeFeatureValue> fcfvlist = new ArrayList<FeatureCodeFeatureValue>();

		String qry = "SELECT * FROM tab_FeatureValues WHERE id=" + pointid + ";";

		Cursor cursor = _jobdb.rawQuery(qry, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			FeatureCodeFeatureValue fcfv = extractFeatureCodeValueFromCursor(cursor);
			if (fcfv != null) {
				fcfvlist.add(fcfv);
			}
			cursor.moveToNext();
		}
		cursor.close();

		// Returns null, not an empty array, when the point has no feature values.
		if (fcfvlist.size() > 0)
			return fcfvlist.toArray(new FeatureCodeFeatureValue[0]);

		return null;

	}

	public FeatureCodeFeatureValue extractFeatureCodeValueFromCursor(
			Cursor cursor) {
		FeatureCodeFeatureValue fcfv = null;

		// Rows with fewer than five columns yield null.
		if (cursor.getColumnCount() >= 5) {

			fcfv = new FeatureCodeFeatureValue();

			fcfv.pointdbid = cursor.getLong(0);

			int domain_type = cursor.getInt(1);

			fcfv.type = FeatureDomain.int2DomainType(domain_type);

			fcfv.code = cursor.getString(2);

			fcfv.feature = cursor.getString(3);

			fcfv.value = cursor.getString(4);
		}

		return fcfv;
	}

	/**
	 * Appends to the given list without clearing it. Returns false only for a null list or a
	 * closed database.
	 */
	public boolean loadSurveyTrajectoriesFromDataBase(
			ArrayList<SurveyObject> stvec) {
		if (stvec == null)
			return false;

		if (!isDBOpen())
			return false;

		String rawqry = "SELECT * FROM tab_Trajectories";
		
		if(_db_version != 200)
			rawqry += " WHERE Deleted = 0";
		
		rawqry += ";";
		
		Cursor cursor = _jobdb.rawQuery(rawqry, null);

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			SurveyTrajectory st = extractSurveyTrajectoryFromCursor(cursor);
			getTrajectoryEpochs(st);
			stvec.add(st);
			cursor.moveToNext();
		}
		cursor.close();
		return true;
	}

	public SurveyTrajectory extractSurveyTrajectoryFromCursor(
			Cursor cursor) {
		SurveyTrajectory st = null;

		int nCols = cursor.getColumnCount();
		final int SURVEYTRAJECTORY_COLS = 15;
		// Needs more than 15 columns. Later blocks read the settings ids and vertical offset only
		// from wider rows.
		if (nCols > SURVEYTRAJECTORY_COLS) {

			st = new SurveyTrajectory();

			// id
			st.dbid = cursor.getLong(0);

			// Point Name
			st.name = cursor.getString(1);
			st.name = correctName(st.name);
			// description
			st.description = cursor.getString(2);

			// trajectory Code
			st.code = cursor.getString(3);

			st.survey_info_id = cursor.getLong(6);

			double base_guid_latitude = cursor.getDouble(7);
			double base_guid_longitude = cursor.getDouble(8);
			double base_guid_altitude = cursor.getDouble(9);

			BaseGUID base_guid = new BaseGUID(base_guid_latitude,
					base_guid_longitude, base_guid_altitude);

			st.base = _job.findRTKBaseByGUID(base_guid);

			st.antenna_id = cursor.getString(10);
			st.antenna_height = cursor.getDouble(11);
			st.isAntennaHeightSlant = cursor.getInt(12) != 0;

			st.starttime = cursor.getString(13);
			st.endtime = cursor.getString(14);

			if(nCols > 17) {
				st.survey_settings_id = cursor.getLong(16);
				st.survey_correction_source_id = cursor.getLong(17);
				st.survey_gnss_receiver_id = cursor.getLong(18);
			}
			
			if(nCols > 18)
				st.antenna_vertical_offset = cursor.getDouble(19);
			else {
				// Without a stored vertical offset, the value comes from the antenna database, and
				// 0.0 for an unknown model.
				AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(st.antenna_id);
				st.antenna_vertical_offset = ap == null ? 0.0 : ap.verticalOffset;
			}

		}
		return st;
	}

	public boolean deleteAllDesignPointsInDataBase() {
		if (!isDBOpen())
			return false;
		boolean ret = false;
		int rows = _jobdb.delete("tab_DesignPoints", null, null);
		// Also false when the table was already empty.
		ret = rows > 0 ? true : false;

		return ret;
	}

	public boolean deleteAllCodesInDataBase() {
		if (!isDBOpen())
			return false;

		_jobdb.delete("tab_Codes", null, null);
		_jobdb.delete("tab_Features", null, null);
		_jobdb.delete("tab_Domains", null, null);
		_jobdb.delete("tab_ValueLists", null, null);
		_jobdb.delete("tab_FeatureValues", null, null);

		// True whenever the database is open, whether or not any rows were removed.
		return true;
	}

	public long storeSurveyPointToDataBase(SurveyPoint survey_point) {

		// Returns 0 for a closed database. Otherwise it returns the insert result, which SQLite
		// gives as -1 on failure.
		if (!isDBOpen())
			return 0;
		
		long rowid = 0;

		// The survey info id must exist before valuesForSurveyPoint runs, because the point row
		// references it.
		survey_point.survey_info_id = storeSurveyInfoToDataBase(
				survey_point.position, survey_point);

		ContentValues values = valuesForSurveyPoint(survey_point);

		rowid = _jobdb.insert("tab_SurveyPoints", null, values);
		survey_point.dbid = rowid;

		// Feature values are keyed on the new row id, so this must follow the insert.
		if(survey_point.featurecodevalues != null)
			storeFeatureCodeFeatureValues(survey_point.featurecodevalues, rowid);
		
		// store RTCM3 coordinate system
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// The coordinate system is stored only when the current reference frame is RTCM3.
		if (cws.getReferenceFrame() != null
				&& cws.getReferenceFrame().isRTCM3()) {
			storeRTCM3CS(survey_point);
		}
		
		// Runs whether or not the insert succeeded.
		updateLastDescriptions(survey_point.description);

		if (rowid > 0)
			writeJobHistory(1,"survey point " + survey_point.name + " was added");
		else
			writeJobHistory(1,"survey point " + survey_point.name + " wasn't added");

		return rowid;
	}

}
