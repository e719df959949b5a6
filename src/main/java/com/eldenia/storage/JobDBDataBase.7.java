package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JobDBDataBase
{
    public JobDB _job;
    public SQLiteDatabase _jobdb;
    public int _db_version = -1;
    public SurveyTrajectory _lastTrajectory;
    public static SimpleDateFormat g_dateFormater;
    public boolean storeTrajectoryEndToDataBase()
    {
        if (!isDBOpen())
            return false;
        if (_lastTrajectory == null)
            return false;


        SimpleDateFormat dtf = getTrajectoryDateTimeFormater();
        Calendar cal = Calendar.getInstance();
        Date sqldatetime = cal.getTime();
        String endtime = dtf.format(sqldatetime);
        // The end time is set on the in-memory trajectory even when no database row is updated
        // below.
        _lastTrajectory.endtime = endtime;

        boolean res = false;
        // The row is updated only for a trajectory that has a vertex list. Otherwise the method
        // returns false but still ends the trajectory.
        if (_lastTrajectory.getImmutableVertexes() != null)
        {
            ContentValues values = new ContentValues();
            values.put("endtime", endtime);

            // Rows are matched by name, not id. A null name is sent as the text "null".
            int count = _jobdb.update("tab_Trajectories", values, "name=?",
                    new String[] { String.valueOf(_lastTrajectory.name) });
            if (count > 0)
                res = true;
        }
        // The trajectory is cleared and the history entry written whatever the update result, so a
        // second call returns false at the null check.
        _lastTrajectory = null;
        writeJobHistory(1, "trajectory storing is over");
        return res;
    }

    public SurveyTrajectory getLastTrajectory()
    {
        return _lastTrajectory;
    }

    public boolean updateTrajectoryRTKBaseInDataBase(SurveyTrajectory traj, RTKBase base)
    {
        boolean res = false;
        if ((traj == null) || (base == null))
            return res;

        ContentValues values = new ContentValues();

        values.put("baseLat", base.latitude);
        values.put("baseLon", base.longitude);
        values.put("baseAlt", base.altitude);

        // The in-memory base is replaced even when no row matched the id.
        int count = _jobdb.update("tab_Trajectories", values, "id=" + traj.dbid, null);
        traj.base = base;
        if (count > 0)
            res = true;
        return res;
    }

    public ArrayList<VSComplexObject> loadComplexObjectsFromDataBase()
    {
        ArrayList<VSComplexObject> all = new ArrayList<VSComplexObject>();

        if (!isDBOpen())
            return all;

        try
        {
            String sql = "SELECT * FROM tab_ComplexObjects";
            sql += ";";
            Cursor rawDrawingObjectNames = _jobdb.rawQuery(sql, null);
            rawDrawingObjectNames.moveToFirst();
            while (!rawDrawingObjectNames.isAfterLast())
            {
                int columnscount = rawDrawingObjectNames.getColumnCount();

                // Rows with fewer than five columns are skipped silently. Later columns are read
                // only when the row is wide enough for that index.
                if (columnscount >= 5)
                {
                    VSComplexObject dr = new VSComplexObject();

                    dr.dbid = rawDrawingObjectNames.getLong(0);

                    dr.name = rawDrawingObjectNames.getString(1);

                    int int_type = rawDrawingObjectNames.getInt(2);

                    dr.type = VSComplexObject.int2ComplexObjectType(int_type);

                    dr.comment = rawDrawingObjectNames.getString(3);

                    dr.code = rawDrawingObjectNames.getString(4);

                    // Columns 5 and 6 are not read. The representation id sits at index 7, so the
                    // row needs at least eight columns.
                    if (columnscount > 7)
                    {
                        long id = rawDrawingObjectNames.getLong(7);
                        dr.representation = getRepresentation(id);
                    }
                    // A complex object always gets a representation, even when none is stored or
                    // the id does not resolve.
                    if (dr.representation == null)
                        dr.representation = new MapRepresentation();

                    dr.vertices = loadComplexObjectVerticesForComplexObject(dr.dbid);

                    if (columnscount > 8)
                        dr.parameter = rawDrawingObjectNames.getDouble(8);

                    // Both timestamps are read together, so index 10 must exist before either is
                    // taken.
                    if (columnscount > 10)
                    {
                        dr.creationdatetime = rawDrawingObjectNames.getString(9);
                        dr.modifydatetime = rawDrawingObjectNames.getString(10);
                    }

                    all.add(dr);
                }
                rawDrawingObjectNames.moveToNext();
            }
            rawDrawingObjectNames.close();
        }
        catch (SQLiteException sq)
        {
            sq.printStackTrace();
        }

        return all;
    }


    public ArrayList<VSVertex> loadComplexObjectVerticesForComplexObject(long codbid)
    {
        ArrayList<VSVertex> vertices = new ArrayList<VSVertex>();
        if (!isDBOpen())
            return vertices;


        Coordinate coord = null;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        // The ORDER BY keeps the returned list in part order, which the vertex index below relies
        // on. The id is a long concatenated into the SQL, so no quoting is needed.
        String sql = "SELECT * FROM tab_ComplexObjectParts WHERE complex_object_id=" + codbid + " ORDER BY order_number";
        sql += ";";

        Cursor rawVertexCodes = _jobdb.rawQuery(sql, null);
        rawVertexCodes.moveToFirst();
        while (!rawVertexCodes.isAfterLast())
        {
            int columns = rawVertexCodes.getColumnCount();
            if (columns >= 9)
            {
                long complex_object_id = rawVertexCodes.getLong(0);
                int vt = rawVertexCodes.getInt(1);
                long point_id = rawVertexCodes.getLong(2);
                int order_number = rawVertexCodes.getInt(3);
                VSPointReference.VertexPointType vertexType = VSPointReference.int2VertexPointType(vt);
                // A fresh Coordinate is passed on every row, so a vertex never shares its
                // coordinate object with the previous one.
                coord = new Coordinate();
                VSPointReference point = findVertexPoint(point_id, vertexType, coord);

                // The stored coordinate in columns 5 to 8 is used only when the referenced point
                // cannot be resolved. In that case vertex.point stays null and the vertex carries
                // its own copy of the position.
                if (point == null)
                {
                    String s = rawVertexCodes.getString(5);
                    CSGUID guid = new CSGUID(s);
                    double xc = rawVertexCodes.getDouble(6);
                    double yc = rawVertexCodes.getDouble(7);
                    double zc = rawVertexCodes.getDouble(8);
                    coord = new Coordinate(guid, xc, yc, zc);
                }
        
                VSVertex vertex = new VSVertex(coord);
                vertex.point = point;
                
                
                // Without column 9 the vertex id is derived from its parent and position, so
                // object 12 with order_number 3 gets 12003. This stays distinct within one object
                // only while order_number is below 1000.
                long id = (complex_object_id*1000)+order_number;
                if (columns >= 10)
                    id = rawVertexCodes.getLong(9);
                vertex.dbid = id;
                vertex.complex_object_id = complex_object_id;
                vertex.complex_object_index = order_number;
                
                vertices.add(vertex);
            }
            rawVertexCodes.moveToNext();
        }
        rawVertexCodes.close();
        return vertices;
    }


    public ArrayList<StakeoutInfo> loadStakeoutInfosFromDataBase()
    {
        ArrayList<StakeoutInfo> all = new ArrayList<StakeoutInfo>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_Stakeouts";
        // Only schema version 200 skips the Deleted filter. Every other value, including the
        // initial -1, returns only rows with Deleted = 0.
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            StakeoutInfo pc = extractStakeoutInfoFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public StakeoutInfo extractStakeoutInfoFromCursor(Cursor rawPoints)
    {
        StakeoutInfo res = null;
        int columnscount = rawPoints.getColumnCount();

        // Survey and design points are looked up by group and name among the job's points. Either
        // may be null if no such point exists in the job.
        if (columnscount > 9)
        {
            res = new StakeoutInfo();
            res.dbid = rawPoints.getLong(0);

            // find survey
            {

                String surveypointname = rawPoints.getString(1);
                String surveypointgroup = rawPoints.getString(2);
                res.survey = _job.findSelectedPoint(surveypointgroup, surveypointname);
            }

            // find design point
            {

                String designpointname = rawPoints.getString(3);
                String designpointgroup = rawPoints.getString(4);
                res.design = _job.findSelectedPoint(designpointgroup, designpointname);
            }
        }
        return res;
    }





    public ArrayList<RTKBase> loadRTKBasesFromDataBase()
    {
        ArrayList<RTKBase> all = new ArrayList<RTKBase>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_RTKBases";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            RTKBase pc = extractRTKBaseFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public RTKBase extractRTKBaseFromCursor(Cursor rawRTKBases)
    {
        RTKBase rb = null;
        int columnscount = rawRTKBases.getColumnCount();
        // Columns 12 to 15 are not read. Position, antenna and file name come from fixed indexes
        // that older schemas share.
        if (columnscount >= 23)
        {
            rb = new RTKBase();

            rb.dbid = rawRTKBases.getLong(0);
            double x = rawRTKBases.getDouble(1);
            double y = rawRTKBases.getDouble(2);
            double z = rawRTKBases.getDouble(3);
            rb.guid = new BaseGUID(x, y, z);
            rb.name = rawRTKBases.getString(4);
            rb.baseid = rawRTKBases.getInt(5);

            int t = rawRTKBases.getInt(6);
            // Only the value 1 counts as having a position. Any other stored value reads as false.
            rb.hasPosition = (t == 1);

            rb.positionType = rawRTKBases.getString(7);
            rb.latitude = rawRTKBases.getDouble(8);
            rb.longitude = rawRTKBases.getDouble(9);
            rb.altitude = rawRTKBases.getDouble(10);
            rb.referenceFrame = rawRTKBases.getString(11);

            rb.datum = rawRTKBases.getString(16);
            rb.antennaHeight = rawRTKBases.getDouble(17);
            rb.antennaHeightType = rawRTKBases.getInt(18);

            rb.antennaID = rawRTKBases.getString(19);
            rb.antennaSerial = rawRTKBases.getString(20);
            rb.antennaOffsetNorth = rawRTKBases.getDouble(21);
            rb.antennaOffsetEast  = rawRTKBases.getDouble(22);


            rb.jpsfilename  = rawRTKBases.getString(23);

            if(columnscount>24)
            {
                rb.survey_info_id = rawRTKBases.getLong(24);
                // Only a positive survey_info_id refers to a survey info row. Start and end times
                // are copied only when that row loads.
                if (rb.survey_info_id > 0)
                {
                    SurveyObject pt = new SurveyPoint();
                    if (loadSurveyInfoFromDataBase(rb.survey_info_id, pt) != null)
                    {
                        rb.timeStart = pt.starttime;
                        rb.timeEnd = pt.endtime;
                    }
                }
            }

            // Columns 26 to 28 are read only when column 28 exists. Column 25 is never read.
            if(columnscount>28)
            {
                rb.survey_settings_id   = rawRTKBases.getLong(26);
                rb.correction_source_id = rawRTKBases.getLong(27);
                rb.survey_gnss_receiver_id = rawRTKBases.getLong(28);
            }

            // Older rows without column 29 take the vertical offset from the antenna table for the
            // stored antenna id. It falls back to 0.0 when that antenna is unknown.
            if(columnscount>29)
            {
                rb.antennaVerticalHeightOffset = rawRTKBases.getDouble(29);
            }else
            {
                String antenna = rb.antennaID;
                AntennaDB adb = AntennaDB.getInstance();
                AntennaParameters ap = adb.getParametersForAntenna(antenna);
                rb.antennaVerticalHeightOffset = (ap!=null)?ap.verticalOffset:0.0;
            }
        }

        return rb;
    }





    public ArrayList<TSPoint> loadTSPointsFromDataBase()
    {
        ArrayList<TSPoint> all = new ArrayList<TSPoint>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_TotalStationPoints";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();


        while (!rawPoints.isAfterLast())
        {
            TSPoint pc = extractTSPointFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        sql = "SELECT * FROM tab_TotalStationStations";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        rawPoints = _jobdb.rawQuery(sql, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast())
        {
            TSPoint pc = extractTSStationFromCursor(rawPoints);
            if (pc != null)
                all.add(pc);
            rawPoints.moveToNext();
        }
        rawPoints.close();

        return all;
    }

    public TSPoint extractTSPointFromCursor(Cursor rawPoints)
    {
        TSPoint res = null;
        int columnscount = rawPoints.getColumnCount();
        // At least 22 columns are needed for the fixed reads up to index 20. The time in column 22
        // is read only when that column exists.
        if (columnscount > 21)
        {
            res = new TSPoint();
            res.dbid = rawPoints.getLong(0);
            res.name = rawPoints.getString(1);
            res.name = correctName(res.name);
            res.description = rawPoints.getString(2);
         
            res.code = rawPoints.getString(3);
            // Feature code values are loaded only for points that carry a code.
            if (res.code != null && res.code.length() > 0)
                res.featurecodevalues = loadFeatureCodeValuesFromDataBase(res.dbid);

            String sCSID = rawPoints.getString(5);
            CSGUID csid = null;
            // A missing coordinate system id falls back to the current coordinate system of
            // ConvertAndFormat.
            if (sCSID != null && sCSID.length() > 0)
                csid = new CSGUID(sCSID);
            else
            {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                csid = caf.getCWS().csid;
            }
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);
            res.setCoordinates(coord);

            long id = rawPoints.getLong(17);
            // The point's measurement is never left null. A missing or unresolved row yields an
            // empty TSMeasurement.
            TSMeasurement meas = loadTSMeasurementFromDataBase(id, res);
            if (meas != null)
                res.measurement = meas;
            else
                res.measurement = new TSMeasurement();

            id = rawPoints.getLong(18);
            res.survey_settings_id = id;

            id = rawPoints.getLong(19);
            res.survey_correction_source_id = id;


            id = rawPoints.getLong(20);
            res.total_station_id = id;

            if (columnscount > 22)
            {
                String stime = rawPoints.getString(22);
                res.time = stime;
            }
        }
        return res;
    }

    public TSStation extractTSStationFromCursor(Cursor rawPoints)
    {
        TSStation res = null;
        int columnscount = rawPoints.getColumnCount();
        if (columnscount > 21)
        {
            res = new TSStation();
            res.dbid = rawPoints.getLong(0);
            res.name = rawPoints.getString(1);
            res.name = correctName(res.name);
            res.description = rawPoints.getString(2);

            res.code = rawPoints.getString(3);
            if (res.code != null && res.code.length() > 0)
                res.featurecodevalues = loadFeatureCodeValuesFromDataBase(res.dbid);

            String sCSID = rawPoints.getString(5);
            CSGUID csid = null;
            if (sCSID != null && sCSID.length() > 0)
                csid = new CSGUID(sCSID);
            else
            {
                ConvertAndFormat caf = ConvertAndFormat.getInstance();
                csid = caf.getCWS().csid;
            }
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);
            res.setCoordinates(coord);

            long id = rawPoints.getLong(17);
            TSMeasurement meas = loadTSMeasurementFromDataBase(id, res);
            if (meas != null)
                res.measurement = meas;
            else
                res.measurement = new TSMeasurement();

            id = rawPoints.getLong(18);
            res.survey_settings_id = id;

            id = rawPoints.getLong(19);
            res.survey_correction_source_id = id;


            id = rawPoints.getLong(20);
            res.total_station_id = id;

            // A station needs more than 24 columns before its time and instrument height are read.
            // Narrower rows leave both at their defaults.
            if (columnscount > 24)
            {
                String stime = rawPoints.getString(22);
                res.time = stime;

                res.instrument_height = rawPoints.getDouble(23);
            }

        }
        return res;
    }

    public TSMeasurement loadTSMeasurementFromDataBase(long measurement_id, TSPoint point)
    {
        TSMeasurement meas = null;

        // An id of zero or below means the point has no measurement, so no query is run.
        if(measurement_id<=0)
            return null;

        if (!isDBOpen())
            return null;

        String sql = "SELECT * FROM tab_TotalStationMeasurements WHERE id=" + measurement_id;
        sql += ";";
        Cursor rawMeas = _jobdb.rawQuery(sql, null);
        rawMeas.moveToFirst();
        if (!rawMeas.isAfterLast())
        {
            meas = new TSMeasurement();
            meas.dbid = measurement_id;
            ContentValues values = new ContentValues();
            // Copying the row into ContentValues lets the measurement be read by column name, so
            // column order does not matter here, unlike the positional reads elsewhere.
            DatabaseUtils.cursorRowToContentValues(rawMeas, values);
            meas.fromPoint = getAsString(values, "fromStation");
            meas.toPoint = getAsString(values, "toPoint");
            meas.ha = getAsDouble(values, "HA");
            meas.za = getAsDouble(values, "VA");
            meas.distance = getAsDouble(values, "D");
            meas.distance_type = getAsInteger(values, "Dtype");
            meas.hrms = getAsDouble(values, "rms_h");
            meas.vrms = getAsDouble(values, "rms_v");
            meas.mark = getAsString(values, "mark");
            meas.mark_height = getAsDouble(values, "mark_height");
            meas.mark_height_offset = getAsDouble(values, "mark_height_offset");
            meas.instrument_height = getAsDouble(values, "instrument_height");
            meas.starttime = getAsString(values, "starttime");
            meas.endtime = getAsString(values, "endtime");
            meas.Krefl = getAsDouble(values, "Krefl");
            meas.temp = getAsDouble(values, "Temp");
            meas.condition = getAsInteger(values, "condition");
            meas.circle = getAsInteger(values, "circle");
            meas.epoch_total = getAsInteger(values, "epoch_total");
            meas.epoch_accepted = getAsInteger(values, "epoch_accepted");
            meas.epoch_rejected = getAsInteger(values, "epoch_rejected");
            meas.hasHAVAD = getAsBoolean(values, "hasHAVAD");
        }
        rawMeas.close();

        return meas;
    }

    public ArrayList<DesignPoint> loadDesignPointsFromDataBase()
    {
        ArrayList<DesignPoint> all = new ArrayList<DesignPoint>();

        if (!isDBOpen())
            return all;

        String sql = "SELECT * FROM tab_DesignPoints";
        if (_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";
        Cursor rawDesignPoints = _jobdb.rawQuery(sql, null);
        rawDesignPoints.moveToFirst();

        while (!rawDesignPoints.isAfterLast())
        {
            DesignPoint pc = extractDesignPointFromCursor(rawDesignPoints);
            if (pc != null)
                all.add(pc);
            rawDesignPoints.moveToNext();
        }
        rawDesignPoints.close();

        return all;
    }

    public DesignPoint extractDesignPointFromCursor(Cursor rawPoints)
    {
        DesignPoint point = null;
        int columnscount = rawPoints.getColumnCount();
        // Design rows need 13 columns for the grid and geodetic coordinates. The date column at 18
        // is optional.
        if (columnscount >= 13)
        {

            point = new DesignPoint();
            point.dbid = rawPoints.getLong(0);
            point.name = correctName(rawPoints.getString(1));
            point.description = rawPoints.getString(2);
            point.code = rawPoints.getString(3);

            CSGUID csid = new CSGUID(rawPoints.getString(5));
            double xc = rawPoints.getDouble(6);
            double yc = rawPoints.getDouble(7);
            double zc = rawPoints.getDouble(8);
            Coordinate coord = new Coordinate(csid, xc, yc, zc);

            CSGUID datum = new CSGUID(rawPoints.getString(9));
            double lon = rawPoints.getDouble(10);
            double lat = rawPoints.getDouble(11);
            double alt = rawPoints.getDouble(12);
            Coordinate lle = new Coordinate(datum, lon, lat, alt);
            point.setCoordinates(coord);

            // The returned point always has a date. A missing column, an empty value or a parse
            // failure all give the current time.
            if (columnscount > 18)
            {
                String date_time = rawPoints.getString(18);
                if (date_time != null && date_time.length() > 0)
                {

                    try
                    {
                        Date sqldatetime = DesignPoint.getJobDateFormater().parse(date_time);
                        point.datetime = sqldatetime;
                    }
                    catch (ParseException e)
                    {
                        point.datetime = new Date();
                    } catch (Exception e_) {
                        e_.printStackTrace();
                        point.datetime = new Date();
                    }
                }else
                {
                    point.datetime = new Date();
                }
            }else
            {
                point.datetime = new Date();
            }
        }

        return point;
    }

    // Strips NUL and replacement characters; an empty name gets a generated one.
    public String correctName(String sName)
    {
        if ((sName == null) || (sName.length() == 0))
        {

            // The generated name uses the "point" prefix and the job's next free point number.
            sName = _job.generateNextTSPointNameForAdd("point");

        } else
        {

            boolean bReplace = false;

            for (int ii = 0; ii < sName.length(); ii++)
            {
                char ch = sName.charAt(ii);
                // Code 65533 is the Unicode replacement character, and the test also catches 65534
                // and 65535. The first pass returns the original string unchanged when nothing
                // needs stripping, so no copy is made.
                if ((int) ch >= 65533 || (int) ch == 0)
                {
                    bReplace = true;
                    break;
                }
            }

            if (!bReplace)
                return sName;

            // A name made only of stripped characters comes back empty here and is not replaced by
            // a generated name.
            StringBuilder sb = new StringBuilder();
            for (int ii = 0; ii < sName.length(); ii++)
            {
                char ch = sName.charAt(ii);
                if ((int) ch >= 65533 || (int) ch == 0)
                {

                } else
                {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }
        return sName;
    }

    public boolean writeJobHistory(int priority, String s)
    {
        if (!isDBOpen())
            return false;

        boolean res = false;

        try
        {

            ContentValues values = new ContentValues();

            values.put("priority", priority);
            values.put("text", s);
            SimpleDateFormat dtf = getTrajectoryDateTimeFormater();
            Date sqldatetime = Calendar.getInstance().getTime();
            String sdatetime = dtf.format(sqldatetime);
            values.put("time", sdatetime);

            long id = _jobdb.insert("tab_JobHistory", null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
            // written.
            if (id > 0)
                res = true;
        }
        catch (IllegalArgumentException ill)
        {
            ill.printStackTrace();
        }

        return res;
    }

    /**
     * One formatter is created lazily and shared by every caller. SimpleDateFormat keeps internal
     * state, so calls must not run on several threads at once. The English locale keeps the output
     * in ASCII digits with millisecond precision.
     */
    public static SimpleDateFormat getTrajectoryDateTimeFormater()
    {
        if (g_dateFormater == null)
            g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

        return g_dateFormater;
    }

    /**
     * Every base row is scanned and converted until one matches the GUID. The first match is
     * returned, or null when none matches or the GUID is null.
     */
    public RTKBase findVBRTKBaseByGUID(BaseGUID guid)
    {
        RTKBase rb = null;
        if (guid == null)
            return rb;

        if (!isDBOpen())
            return rb;


        String sql = "SELECT * FROM tab_VBRTKRTKBases";
        if(_db_version != 200)
            sql += " WHERE Deleted = 0";
        sql += ";";

        Cursor rawbase = _jobdb.rawQuery(sql, null);
        rawbase.moveToFirst();


        while (!rawbase.isAfterLast())
        {
            rb = extractRTKBaseFromCursor(rawbase);
            // The result is reset on a mismatch, so a non-matching last row never leaks out as the
            // result.
            if (rb != null && rb.guid != null && rb.guid.equals(guid))
                break;
            else
                rb = null;
            rawbase.moveToNext();
        }

        rawbase.close();

        return rb;
    }

    public SurveyObject getVBRTKPoint(String pointName)
    {
        if (!isDBOpen())
            return null;

        String psql = "SELECT * FROM tab_VBRTKSurveyPoints WHERE name=?;";
        // The name is bound as a parameter rather than concatenated. A null name is sent as the
        // text "null".
        Cursor rawpoint = _jobdb.rawQuery(psql, new String[] { String.valueOf(pointName) });
        rawpoint.moveToFirst();
        SurveyPoint point = null;
        // Only the first row is used when several points share the name.
        if (!rawpoint.isAfterLast())
            point = extractSurveyPointFromCursor(rawpoint);

        rawpoint.close();

        return point;
    }

}
