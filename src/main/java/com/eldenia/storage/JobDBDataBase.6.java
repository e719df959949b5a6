package com.eldenia.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.communication.LevelQ;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <h1>JobDBDataBase uses for creating DateBase.</h1>
 */
public class JobDBDataBase
{
    /**
     * Stays -1 until set. At -1 every version-gated column is left out.
     */
    public int _db_version = -1;

    public SQLiteDatabase _jobdb;

    /**
     * The trajectory that single and batch epoch stores attach to.
     */
    public SurveyTrajectory _lastTrajectory;

    public long storeIntermediatePointToDataBase(SurveyPoint sp)
    {
        if (!isDBOpen())
            return 0;
        // The survey info row is inserted first so its row id can go into the point's surveyinfo
        // column.
        sp.survey_info_id = storeSurveyInfoToDataBase(sp.position, sp);
        ContentValues initialValues = valuesForSurveyPoint(sp);

        long rowId = _jobdb.insert("tab_IntermediatePoints", null, initialValues);
        // dbid takes the insert result, so it is -1 when the insert fails. It is 0 only when the
        // database was closed.
        sp.dbid = rowId;

        if (rowId > 0)
        {
            writeJobHistory(1, "intermediate point " + sp.name + " was added");
        } 
        else
        {
            writeJobHistory(1, "intermediate point " + sp.name + " wasn't added to db!");
        }
        return rowId;
    }

    public boolean storeRTCM3CS(SurveyObject so)
    {
        ContentValues initialValues = valuesRTCM3CSForPoint(so);

        long rowId = _jobdb.insert("tab_RTCM3CSes", null, initialValues);

        if (rowId > 0)
        {
            writeJobHistory(1, "storeRTCM3CS " + rowId + " was added");
        } 
        else
        {
            writeJobHistory(1, "storeRTCM3CS " + rowId + " wasn't added to db!");
        }
        // Success means SQLite returned a positive row id.
        return rowId > 0;
    }

    public ContentValues valuesRTCM3CSForPoint(SurveyObject so)
    {
        ContentValues initialValues = new ContentValues();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        String name = correctName(so.name);
        // so.dbid must already hold the stored point's row id for this link to be meaningful.
        initialValues.put("surveypointid", so.dbid);
        initialValues.put("surveypointname", name);

        // The reference frame is recorded whenever one is set. The RTCM3 system id and info are
        // added only when that frame reports RTCM3.
        if (caf.getReferenceFrame() != null)
        {
            initialValues.put("refframe", caf.getReferenceFrame().toString());
            if (caf.getReferenceFrame() != null && caf.getReferenceFrame().isRTCM3())
            {
                if (caf.getRTCM3CSID() != null)
                    initialValues.put("rtcm3cs", caf.getRTCM3CSID().toString());
                if (caf.getRTCM3CSInfo() != null)
                    initialValues.put("rtcm3info", caf.getRTCM3CSInfo());
            }
        }
        return initialValues;
    }

    public ContentValues valuesForSurveyPoint(SurveyPoint sp)
    {
        String x="";
        String y="";
        String h="";
        CSGUID coordinateSystem = null;

        String[] xyh = null;
        {
            ConvertAndFormat caf = ConvertAndFormat.getInstance();

            GPSEpoch p = sp.position;
            // convert the position into the current working coordinate system
            Coordinate coordinate = null;
            if(p!=null) {
                coordinate = p.getCoordinateClone();
                caf.toCWS(coordinate);
                xyh = caf.coordinateToStrings(coordinate);
                coordinateSystem = coordinate.csid;
            }
        }

        // Fewer than three formatted parts leave the working-system columns as empty strings.
        if (xyh != null && xyh.length > 2)
        {
            x = xyh[0];
            y = xyh[1];
            h = xyh[2];
        }

        String cs = "";
        if(coordinateSystem!=null && coordinateSystem.guid != null)
            cs = coordinateSystem.toString();


        ContentValues initialValues = new ContentValues();
        // id is written only for a point that already has a row id. New points let SQLite assign
        // one.
        if (sp.dbid > 0)
            initialValues.put("id", sp.dbid);
        initialValues.put("name", correctName(sp.name));
        initialValues.put("comment", sp.description);
        initialValues.put("code", sp.code);

        String cs2 = "";
        // This column is always written as an empty string. The working coordinate system goes
        // into cwscoordinatesystem.
        initialValues.put("coordinatesystem", cs2);

        Coordinate coord = null;
        if(sp.position != null)
            coord = sp.position.getCoordinateLatLon();
        if (coord != null)
        {
            initialValues.put("lat", coord.lat());
            initialValues.put("lon", coord.lon());
            initialValues.put("hgt", coord.alt());
            // Columns added in later schema versions are written only when _db_version reaches
            // that version, because SQLiteDatabase.insert fails and returns -1 when a column does
            // not exist. Keep each threshold in step with the schema upgrade that added the
            // column.
            if (_db_version >= 37)
                initialValues.put("hasBLHCoordinates", true);
        } else {
            if (_db_version >= 37)
                initialValues.put("hasBLHCoordinates", false);
        }

        if (_db_version >= 18)
        {
            // If an origin coordinate is flagged but getOriginCoordinateLatLon returns null, no
            // hasOrigCoordinates value is written and the column keeps its default.
            if (sp.position!=null && sp.position.isHasOriginCoordinate())
            {
                coord = sp.position.getOriginCoordinateLatLon();
                if (coord != null) {
                    initialValues.put("latOrigin", coord.lat());
                    initialValues.put("lonOrigin", coord.lon());
                    initialValues.put("hgtOrigin", coord.alt());
                    initialValues.put("hasOrigCoordinates", true);
                }
            } else {
                initialValues.put("hasOrigCoordinates", false);
            }

            Coordinate neh = null;
            if(sp.position != null)
                neh=sp.position.getCoordinateNEH();
            if (sp.position!=null && sp.position.hasNEH && neh != null)
            {
                initialValues.put("nOrigin", neh.n());
                initialValues.put("eOrigin", neh.e());
                initialValues.put("hOrigin", neh.h());
                initialValues.put("hasNEHCoordinates", true);

                // The reference frame and RTCM3 system are written only together with NEH
                // coordinates and only from schema version 25.
                if (_db_version >= 25)
                {
                    if (sp.position.refFrame != null)
                        initialValues.put("refFrame", sp.position.refFrame);
                    if (sp.position.rtcm3CS != null)
                        initialValues.put("rtcm3CS", sp.position.rtcm3CS);
                }

            } else {
                initialValues.put("hasNEHCoordinates", false);
            }
        }

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        // Without a base position, the base columns are stored as zeros.
        if (sp.base!=null && sp.base.guid!=null)
        {
            baseLat = sp.base.guid.latitude();
            baseLon = sp.base.guid.longitude();
            baseAlt = sp.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        initialValues.put("surveyinfo", sp.survey_info_id);

        initialValues.put("cwscoordinatesystem", cs);
        initialValues.put("cwsn", x);
        initialValues.put("cwse", y);
        initialValues.put("cwsh", h);
        initialValues.put("surveyinfo", sp.survey_info_id);

        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", sp.survey_settings_id);
            initialValues.put("correctionSource", sp.survey_correction_source_id);
            initialValues.put("gnssReceiver", sp.survey_gnss_receiver_id);
        }
        if (_db_version >= 18)
        {
            if (sp.hybridRTKFilename!=null)
            {
                initialValues.put("hybridRTKFilename", sp.hybridRTKFilename);
                initialValues.put("hybridRTKStatus", sp.hybridRTKStatus);
            }
        }

        if (_db_version >= 28)
        {
            Coordinate coordinate2 = null;
            if(sp.position != null)
                coordinate2 = sp.position.getCoordinateLatLon2();
            // The null test on coordinate2 comes first: it can only be non-null when sp.position
            // is non-null, so the isHasCoordinate2 call cannot reach a null position.
            if (coordinate2 == null || !sp.position.isHasCoordinate2())
            {
                initialValues.put("hasCoordinates2", false);
            } else {
                initialValues.put("lat2", coordinate2.lat());
                initialValues.put("lon2", coordinate2.lon());
                initialValues.put("hgt2", coordinate2.alt());
                initialValues.put("geoidUndulation", sp.position!=null?sp.position.geoidUnd:0.);
                initialValues.put("hasCoordinates2", true);
            }
        }

        return initialValues;
    }

    public ContentValues valuesForSurveyTrajectory(SurveyTrajectory sp)
    {
        ConvertAndFormat.getInstance();

        ContentValues initialValues = new ContentValues();
        if (sp.dbid > 0)
            initialValues.put("id", sp.dbid);
        initialValues.put("name", correctName(sp.name));
        initialValues.put("comment", sp.description);
        initialValues.put("code", sp.code);

        String cs2 = "";
        initialValues.put("coordinatesystem", cs2);

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        if (sp.base!=null && sp.base.guid!=null)
        {
            baseLat = sp.base.guid.latitude();
            baseLon = sp.base.guid.longitude();
            baseAlt = sp.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        initialValues.put("surveyinfo", sp.survey_info_id);
        // The trajectory record takes the current working system id directly, not one taken from a
        // converted coordinate.
        initialValues.put("cwscoordinatesystem", getCWSId().toString());

        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", sp.survey_settings_id);
            initialValues.put("correctionSource", sp.survey_correction_source_id);
            initialValues.put("gnssReceiver", sp.survey_gnss_receiver_id);
        }

        return initialValues;
    }

    /**
     * Method for store survey info to database.
     * @param p GPSEpoch epoch.
     * @param pa The survey object.
     * @return long number from survey info.
     */
    public long storeSurveyInfoToDataBase(GPSEpoch p, SurveyObject pa)
    {
        // Returns 0 when the database is closed or there is no epoch, and -1 when the insert
        // fails. Callers that store this id cannot tell the two cases apart.
        if (!isDBOpen())
            return 0;
        if (p == null)
            return 0;

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Set up the query mapping.
         */
        ContentValues initialValues = valuesForSurveyInfo(p, pa);

        /**
         * Inserts that element into the given table and returns its row id.
         */
        long rowId = _jobdb.insert("tab_SurveyInfos", null, initialValues);

        /**
         * Returns the row ID arrived from the insert operation.
         */
        return rowId;
    }

    /**
     * Both p and pa are dereferenced, so neither may be null. The date comes from the epoch and
     * the start and end times from the survey object.
     */
    public ContentValues valuesForSurveyInfo(GPSEpoch p, SurveyObject pa)
    {
        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = new ContentValues();

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Add key-value pairs into the set.
         */
        initialValues.put("SolutionType", p.solution_type);

        initialValues.put("ngps", p.number_of_GPS);
        initialValues.put("nglo", p.number_of_GLONASS);
        initialValues.put("ngal", p.number_of_GAL);
        initialValues.put("nbdu", p.number_of_BDU);
        initialValues.put("nsbas", p.number_of_SBAS);

        initialValues.put("rms_h", p.rms_h);
        initialValues.put("rms_v", p.rms_v);
        initialValues.put("HASCovMatrix", p.hasCorrMatrix);
        initialValues.put("C_XX", p.corrMatrixXX);
        initialValues.put("C_XY", p.corrMatrixXY);
        initialValues.put("C_XZ", p.corrMatrixXZ);
        initialValues.put("C_XT", p.corrMatrixXT);
        initialValues.put("C_YY", p.corrMatrixYY);
        initialValues.put("C_YZ", p.corrMatrixYZ);
        initialValues.put("C_YT", p.corrMatrixYT);
        initialValues.put("C_ZZ", p.corrMatrixZZ);
        initialValues.put("C_ZT", p.corrMatrixZT);
        initialValues.put("C_TT", p.corrMatrixTT);

        boolean hasQ = false;
        if (p.levelq_receiver != null)
        {
            if (p.levelq_receiver.hasQ)
                hasQ = true;
        }
        initialValues.put("HASQ", hasQ);
        // Q values are written only when the receiver supplies them, otherwise those columns keep
        // their defaults.
        if (hasQ)
        {
            initialValues.put("Q00", p.levelq_receiver.q00);
            initialValues.put("Q01", p.levelq_receiver.q01);
            initialValues.put("Q02", p.levelq_receiver.q02);
            initialValues.put("Q12", p.levelq_receiver.q12);
        }

        // hasQ is reused for the controller's tilt data, which has its own HASQC flag from schema
        // version 34.
        if (_db_version >= 34)
        {
            hasQ = false;
            if (p.levelq_controller != null)
            {
                if (p.levelq_controller.hasQ)
                    hasQ = true;
            }
            initialValues.put("HASQC", hasQ);
            if (hasQ)
            {
                initialValues.put("QCCompass", p.levelq_controller.getCompassTrue());
                initialValues.put("QCInclX", p.levelq_controller.getInclinationX());
                initialValues.put("QCInclY", p.levelq_controller.getInclinationY());
            }
        }

        initialValues.put("Velocity_Lat", p.velocity_lat);
        initialValues.put("Velocity_Lon", p.velocity_lon);
        initialValues.put("Velocity_H", p.velocity_h);
        initialValues.put("HDOP", p.hdop);
        initialValues.put("VDOP", p.vdop);
        initialValues.put("TDOP", p.tdop);
        // GDOP adds the time term to PDOP: hdop 0.6 and vdop 0.8 give PDOP 1.0, and tdop 0.75 then
        // gives GDOP sqrt(1.0 + 0.5625) = 1.25.
        initialValues.put("GDOP", Math.sqrt(p.hdop * p.hdop + p.vdop * p.vdop + p.tdop * p.tdop));
        initialValues.put("PDOP", Math.sqrt(p.hdop * p.hdop + p.vdop * p.vdop));

        initialValues.put("AntennaModel", pa.antenna_id);
        initialValues.put("AntennaHeight", pa.antenna_height);
        // The antenna height type is stored as 1 for a slant height and 0 otherwise.
        initialValues.put("AntennaHeightType", pa.isAntennaHeightSlant ? 1 : 0);
        initialValues.put("AntennaVerticalOffset", pa.antenna_vertical_offset);

        initialValues.put("Date_Year", p.date_year);
        initialValues.put("Date_Month", p.date_month);
        initialValues.put("Date_Day", p.date_day);
        initialValues.put("TimeStart", pa.starttime);
        initialValues.put("TimeEnd", pa.endtime);

        if (_db_version >= 23)
        {
            initialValues.put("rtkengines", p.numberOfRTKEngines);
        }

        if (_db_version >= 20)
        {
            initialValues.put("epoch_total", pa.total_epoch_count);
            initialValues.put("epoch_accepted", pa.accepted_epoch_count);
            initialValues.put("epoch_rejected", pa.rejected_epoch_count);
        } else {
            // Schemas older than 20 keep only the total count, in a single column.
            initialValues.put("epochcounted", pa.total_epoch_count);
        }

        if (_db_version >= 38)
        {
            initialValues.put("RTPK", pa.RTPK);
        }
        return initialValues;
    }

    /**
     * Method for store trajectory start to database.
     * @param t SurveyTrajectory.
     * @return long positive row id if added
     */
    public long storeTrajectoryStartToDataBase(SurveyTrajectory t)
    {
        long rowId;

        if (t == null)
        {
            return 0;
        }
        if (!isDBOpen())
            return 0;

        /**
         * Get the current time from the Calendar class.
         */
        Calendar cal = Calendar.getInstance();
        // The start time is set before the values are built, so it is stored in the begintime
        // column.
        SimpleDateFormat sdf = getTrajectoryDateTimeFormater();
        t.starttime = sdf.format(cal.getTime());
        // Later epoch stores attach to this trajectory. It is set whether or not the insert below
        // succeeds, and a failed insert leaves dbid at -1.
        _lastTrajectory = t;

        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = valuesForTrajectory(t);

        /**
         * Inserts that element into the given table and returns its row id.
         */
        rowId = _jobdb.insert("tab_Trajectories", null, initialValues);
        t.dbid = rowId;
        updateLastDescriptions(t.description);

        if (rowId > 0)
        {
            writeJobHistory(1, "trajectory " + t.name + " was added");
        } else
        {
            writeJobHistory(1, "trajectory " + t.name + " wasn't added");
        }
        return rowId;
    }

    public ContentValues valuesForTrajectory(SurveyTrajectory t)
    {
        ContentValues initialValues = new ContentValues();
        if (t.dbid > 0)
            initialValues.put("id", t.dbid);
        initialValues.put("name", correctName(t.name));
        initialValues.put("comment", t.description);
        initialValues.put("code", t.code);

        double baseLat = 0;
        double baseLon = 0;
        double baseAlt = 0;
        if (t.base != null && t.base.guid != null)
        {
            baseLat = t.base.guid.latitude();
            baseLon = t.base.guid.longitude();
            baseAlt = t.base.guid.altitude();
        }
        initialValues.put("baseLat", baseLat);
        initialValues.put("baseLon", baseLon);
        initialValues.put("baseAlt", baseAlt);

        initialValues.put("antennaID", t.antenna_id);
        initialValues.put("antennaHeight", t.antenna_height);
        initialValues.put("antennaHeightType", t.isAntennaHeightSlant ? 1 : 0);

        initialValues.put("surveyinfo", t.survey_info_id);
        initialValues.put("begintime", t.starttime);
        initialValues.put("endtime", t.endtime);
        if (_db_version >= 12)
        {
            initialValues.put("surveySettings", t.survey_settings_id);
            initialValues.put("correctionSource", t.survey_correction_source_id);
            initialValues.put("gnssReceiver", t.survey_gnss_receiver_id);
        }
        if (_db_version >= 14)
        {
            initialValues.put("AntennaVerticalOffset", t.antenna_vertical_offset);
        }
        return initialValues;
    }

    /**
     * Method for store a trajectory epoch to database.
     * @param p GPSEpoch epoch.
     * @return long positive row id if added
     */
    public long storeTrajectoryEpochToDataBase(GPSEpoch p)
    {
        long id = 0;
        // Epochs can only be stored after storeTrajectoryStartToDataBase has set a current
        // trajectory. Otherwise 0 is returned and nothing is written.
        if (_lastTrajectory == null)
            return 0;
        if (!isDBOpen())
            return 0;

        // Each epoch gets its own survey info row, and the trajectory's survey_info_id is
        // overwritten with the newest one before the epoch values are built.
        _lastTrajectory.addVertex(p);
        long infoId = storeSurveyInfoToDataBase(p, _lastTrajectory);
        _lastTrajectory.survey_info_id = infoId;

        ContentValues initialValues = valuesForTrajectoryEpoch(p, _lastTrajectory);
        id = _jobdb.insert("tab_TrajectoryEpochs", null, initialValues);
        p.dbid = id;
        return id;
    }

    /**
     * All epochs go in one transaction. A failed insert only clears the result flag and the loop
     * goes on. An exception skips setTransactionSuccessful, so endTransaction rolls the whole
     * batch back. Unlike the single-epoch path, epochs are not passed to addVertex here.
     */
    public boolean storeTrajectoryEpochsToDataBase(ArrayList<GPSEpoch> list)
    {
        long infoId;
        ContentValues initialValues;
        if (_lastTrajectory == null)
            return false;
        if (!isDBOpen())
            return false;

        boolean rv = true;
        try
        {
            _jobdb.beginTransaction();
            for (GPSEpoch ge : list)
            {
                infoId = storeSurveyInfoToDataBase(ge, _lastTrajectory);
                // A zero id means the epoch was null or the database closed, so the trajectory
                // keeps the previous survey info id.
                if (infoId != 0)
                    _lastTrajectory.survey_info_id = infoId;

                initialValues = valuesForTrajectoryEpoch(ge, _lastTrajectory);
                long id = _jobdb.insert("tab_TrajectoryEpochs", null, initialValues);
                ge.dbid = id;
                if (id <= 0)
                    rv = false;
            }
            _jobdb.setTransactionSuccessful();//commit;
        }
        finally
        {
            _jobdb.endTransaction();
        }

        return rv;
    }

    public ContentValues valuesForTrajectoryEpoch(GPSEpoch p, SurveyTrajectory trajectory)
    {
        String x = "";
        String y = "";
        String h = "";
        String cs="";
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        {
            // convert the epoch position into the current working coordinate system
            Coordinate coordinate = null;
            if(p!=null) {
                coordinate = p.getCoordinateClone();
                if(coordinate!=null) {
                    coordinate = coordinate.clone();
                    caf.toCWS(coordinate);
                    String [] xyh = caf.coordinateToStrings(coordinate);
                    if (xyh != null && xyh.length > 2) {
                        x = xyh[0];
                        y = xyh[1];
                        h = xyh[2];
                    }
                    // The working system id is taken from the converted coordinate, so it matches
                    // the cwsn, cwse and cwsh strings.
                    cs = coordinate.csid.toString();
                }
            }
        }

        /**
         * ContentValues class is used to store a set of values that the ContentResolver
         * can process.
         * This class is used to store a set of values that the
         * SQLiteDatabase.insert(String, String, ContentValues) and
         * SQLiteDatabase.update(String, ContentValues, String, String[])
         * can use. A ContentValues object can only store primitive types and strings.
         * Values of other types must be converted to valid data types.
         */
        ContentValues initialValues = new ContentValues();
        if(p.dbid > 0)
            initialValues.put("id", p.dbid);
        // The trajectory row must already be stored, because its dbid links each epoch to it.
        initialValues.put("trajectoryid", trajectory.dbid);
        initialValues.put("trajectoryname", trajectory.name);

        /**
         * Creates mapping from the given Strings representing the columns (keys) that will be
         * used, to the corresponding objects representing its values.
         * Set up the query mapping.
         */
        String cs2 = "";

        initialValues.put("coordinatesystem", cs2);

        Coordinate coord = null;
        if(p!=null)
            coord = p.getCoordinateLatLon();
        if (coord != null)
        {
            initialValues.put("lat", coord.lat());
            initialValues.put("lon", coord.lon());
            initialValues.put("hgt", coord.alt());
        }
        // hasBLHCoordinates records whether lat, lon and hgt were written for this epoch.
        if (_db_version >= 37)
            initialValues.put("hasBLHCoordinates", coord != null);

        initialValues.put("cwscoordinatesystem", cs);
        initialValues.put("cwsn", x);
        initialValues.put("cwse", y);
        initialValues.put("cwsh", h);

        if (_db_version >= 37)
        {
            coord = null;
            if(p!=null)
                coord = p.getCoordinateNEH();
            if (coord != null)
            {
                initialValues.put("nOrigin", coord.n());
                initialValues.put("eOrigin", coord.e());
                initialValues.put("hOrigin", coord.h());
                initialValues.put("hasNEHCoordinates", true);
            } else {
                if (_db_version >= 37)
                    initialValues.put("hasNEHCoordinates", false);
            }
        }

        initialValues.put("surveyinfo", trajectory.survey_info_id);

        return initialValues;
    }

}
