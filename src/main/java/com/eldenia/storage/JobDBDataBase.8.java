package com.eldenia.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSID;
import com.eldenia.cs.CSVSIDs;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads and writes the job's SQLite database held in _jobdb; most methods return a neutral value
 * when it is not open. _db_version decides which trajectory epoch columns are read.
 */
public class JobDBDataBase {
    public SQLiteDatabase _jobdb;
    public int _db_version = -1;

    /**
     * Returns 0 without touching point when the database is closed. On a failed insert dbid
     * becomes -1. A row that conflicts on a unique key is replaced.
     */
    public long storeVBRTKSurveyPointToDataBase(SurveyPoint point) {
            if(!isDBOpen())
                return 0;
            ContentValues content = valuesForSurveyPoint(point);
            long rowId = _jobdb.insertWithOnConflict("tab_VBRTKSurveyPoints", null, content,SQLiteDatabase.CONFLICT_REPLACE);
        point.dbid = rowId;

        if(rowId > 0)
            writeJobHistory(1,"vbrtk survey point " + point.name + " was added");
        else
            writeJobHistory(1,"vbrtk survey point " + point.name + " wasn't added");

        return rowId;
    }
    /**
     * Moves the base to coord and shifts every point measured from it by the same offset. Returns
     * how many points were updated.
     */
    public int vbrtkBaseToDataBase(RTKBase base, Coordinate coord,ArrayList<SurveyObject> objects) {
        int result = 0;
        findVBRTKBaseByGUID(base.guid);
        // The offsets must be taken while base still holds its old position. For example, base lat
        // 10.0 and coord lat 10.5 give dx 0.5, which is added to each point's latitude.
        double dx = coord.lat() - base.latitude;
        double dy = coord.lon() - base.longitude;
        double dh = coord.alt() - base.altitude;

        // The base is saved to tab_VBRTKRTKBases with its old position, before it is moved.
        ContentValues content = valuesForRTKBase(base);
        _jobdb.insert("tab_VBRTKRTKBases", null, content);
        writeJobHistory(1,"VBRTK RTKBase " + base.name + " was added");

        base.latitude = coord.lat();
        base.longitude = coord.lon();
        base.altitude = coord.h();
        content = valuesForRTKBase(base);
        // tab_RTKBases gets the new position, matched by base.dbid.
        _jobdb.update("tab_RTKBases", content, "id="+base.dbid, null);

        // Now correct all target points
        for(SurveyObject object : objects) {
            if(object instanceof SurveyPoint) {
                SurveyPoint point = (SurveyPoint) object;
                RoverRTKBaseParameters pointbase = point.base;
                if(pointbase != null && pointbase.equals(base)) {
                    //put correction to point
                    SurveyObject vbrtkSurveyObjectFromDB =  getVBRTKPoint(point.name);
                    // If a saved copy of the point exists, the point is first reset to that copy's
                    // position and antenna data. Otherwise the current point is saved as the copy.
                    // Either way the offset below is applied to the saved position, so repeating
                    // the move does not add offsets up.
                    if (vbrtkSurveyObjectFromDB != null && vbrtkSurveyObjectFromDB instanceof SurveyPoint) {
                        SurveyPoint vbrtkSurveyPointFromDB = (SurveyPoint) vbrtkSurveyObjectFromDB;
                        if (point.position != null && vbrtkSurveyPointFromDB.position != null) {
                            Coordinate vbrtkPointCoordinate = vbrtkSurveyPointFromDB.position.getCoordinateLatLon();
                            if (vbrtkPointCoordinate != null) {
                                point.position.setLatLonHgt(vbrtkPointCoordinate.lat(), vbrtkPointCoordinate.lon(),
                                        vbrtkPointCoordinate.alt());
                            }
                            Coordinate vbrtkPointCoordinateNEH = vbrtkSurveyPointFromDB.position.getCoordinateNEH();
                            if (vbrtkPointCoordinateNEH != null) {
                                point.position.setNEH(vbrtkPointCoordinateNEH.lat(),
                                        vbrtkPointCoordinateNEH.lon(), vbrtkPointCoordinateNEH.alt(),
                                        vbrtkPointCoordinateNEH.csid);
                            }
                        }
                        point.antenna_id = vbrtkSurveyPointFromDB.antenna_id;
                        point.antenna_height = vbrtkSurveyPointFromDB.antenna_height;
                        point.isAntennaHeightSlant = vbrtkSurveyPointFromDB.isAntennaHeightSlant;
                        point.antenna_vertical_offset =  vbrtkSurveyPointFromDB.antenna_vertical_offset;
                    } else {
                        // A failed save is only printed; the point is still shifted and updated.
                        try {
                            storeVBRTKSurveyPointToDataBase(point);
                        } catch (SQLiteException e) {
                                e.printStackTrace();
                        }
                    }

                    Coordinate pointcoord = point.position != null ? point.position.getCoordinateLatLon() : null;
                    if(pointcoord != null)
                    {
                        point.position.setLatLonHgt(pointcoord.lat() + dx, pointcoord.lon() + dy,
                                pointcoord.alt() + dh);
                    }
                    // In the grid frame only the height moves by dh; north and east keep their
                    // values.
                    pointcoord = point.position != null ? point.position.getCoordinateNEH() : null;
                    if(pointcoord != null)
                        point.position.setNEH(pointcoord.n(), pointcoord.e(),
                                pointcoord.h() + dh, pointcoord.csid);

                    if(updateSurveyPointInDataBase(point.name,point))
                        result++;
                }
            }
        }
        return result;
    }
    public boolean storeCoordinateSystemFavorite(CSFavorite cs) {
        if(!isDBOpen())
            return false;
        if (cs == null) return false;

        if (cs.csid == null) return false;
        ContentValues content = new ContentValues();
        content.put("CSGUID", cs.csid.toString());
        content.put("CoordinateSystemID", cs.targetcs.cs.csID);
        content.put("CoordinateSystemZN", cs.targetcs.cs.zoneId);
        content.put("VerticalSystemID", cs.targetcs.vs.csID);
        content.put("VerticalSystemZN", cs.targetcs.vs.zoneId);
        content.put("CompoundName", cs.name);
        content.put("CoordinateSystemType", CS.typeToString(cs.type));
        content.put("XmlScript", cs.xml);
        content.put("Selected", 1);


        long rowId = _jobdb.insertWithOnConflict("tab_CoordinateSystemFavorites", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        if(rowId > 0)
            writeJobHistory(1, "CS " + cs.name + " was added (rowId="+rowId+")");
        else
            writeJobHistory(1, "CS " + cs.name + " wasn't added (rowId="+rowId+")");
        // Any row id other than -1 counts as stored.
        boolean res = (rowId >= 0);
        return res;
    }

    public ArrayList<CSFavorite> getCSFavoritesFromDataBase() {
        ArrayList<CSFavorite> result = new ArrayList<CSFavorite>();
        if(!isDBOpen()) return result;
        String query = "SELECT * FROM tab_CoordinateSystemFavorites WHERE Deleted = 0;";
        Cursor rawCSes = _jobdb.rawQuery(query, null);

        rawCSes.moveToFirst();
        while (!rawCSes.isAfterLast()){
            CSFavorite cs = extractCSFavoriteFromCursor(rawCSes);
            if(cs != null)
                result.add(cs);
            rawCSes.moveToNext();
        }

        rawCSes.close();

        return result;
    }
    /**
     * Columns are read by position: 0 GUID, 1-2 coordinate system id and zone, 3-4 vertical system
     * id and zone, 5 name, 6 type, 7 XML. The source system is always WGS84.
     */
    public CSFavorite extractCSFavoriteFromCursor(Cursor rawCSes) {
        CSFavorite cs = null;
        int count = rawCSes.getColumnCount();
        if(count >= 6)
        {
            cs = new CSFavorite();
            cs.csid = new CSGUID(rawCSes.getString(0));
            cs.sourcecs = CSVSIDs.WGS84();
            cs.targetcs = new CSVSIDs(
                    new CSID(rawCSes.getString(1), rawCSes.getString(2)),
                    new CSID(rawCSes.getString(3), rawCSes.getString(4))
            );
            cs.name = rawCSes.getString(5);
            cs.type = CS.stringToType(rawCSes.getString(6));
            cs.xml = rawCSes.getString(7);

        }
        return cs;
    }
    public boolean deleteCoordinateSystemFavorite(CSGUID cs) {
        if(!isDBOpen())
            return false;

        boolean res = false;
        if (cs == null) return res;
        if (cs.guid == null) return res;

        int rowId = _jobdb.delete("tab_CoordinateSystemFavorites", "CSGUID=?", new String[]{cs.guid});
        if(rowId > 0)
            writeJobHistory(1, "CS " + cs.guid + " was deleted");
        else
            writeJobHistory(1, "CS " + cs.guid + " wasn't deleted");
        res = (rowId > 0);
        return res;
    }

    /**
     * Returns an empty string when the database is closed but null when no row matches; the caller
     * below tests for null.
     */
    public String getJCSXMLForGUID(CSGUID guid) {
        if(!isDBOpen())
            return "";
        String query = "SELECT XmlScript FROM tab_CoordinateSystemFavorites WHERE CSGUID=?;";
        Cursor rawCSes = _jobdb.rawQuery(query, new String[]{guid.toString()});

        rawCSes.moveToFirst();
        String text = null;
        if(!rawCSes.isAfterLast())
            text = rawCSes.getString(0);

        rawCSes.close();
        return text;
    }

    /**
     * Writes every stored favorite to <guid>.jcs in the favorites folder, replacing existing
     * files, and registers it with the shared favorites list. Then the current CWS XML is written
     * into both the job folder and the favorites folder. Returns null when no CWS id is stored.
     */
    public CSGUID copyJobJCSXMLToFavorites(String job) {
        CSFavorites csfav = CSFavorites.getInstance();

        File major_jcs_folder = FileFunctions.getCSFavoritesFolder();
        ArrayList<CSFavorite> csfavorites = getCSFavoritesFromDataBase();
        for (CSFavorite csfav_ : csfavorites) {
            String name = csfav_.csid.toString() + ".jcs";
            File file = new File(major_jcs_folder, name);
            if(file.exists())
                file.delete();
            TextFile.saveTextFile(file, csfav_.xml);
            csfav.findOrAddCSFavorite(csfav_.csid);
        }

        // Copy CWS jcs xml to Favorites
        CSGUID guid = getCWSId();
        if(guid == null) return null;

        String jcsfile = getJCSXMLForGUID(guid);

        if(jcsfile != null) {
            File job_folder = FileFunctions.getJobsFolder();
            File file = new File(job_folder,job);

            if(guid.guid.length() > 0) {
                String name = guid.toString() + ".jcs";
                File filejob = new File(file, name);
                File filejcs = new File(major_jcs_folder, name);
                if (filejob.exists())
                    filejob.delete();
                if (filejcs.exists())
                    filejcs.delete();
                TextFile.saveTextFile(filejob, jcsfile);
                TextFile.saveTextFile(filejcs, jcsfile);

                CSFavorite csFavorite = null;
                if(csfav != null)
                    csFavorite = csfav.findCSFavorite(guid);
                // Only an already known favorite is refreshed, and only with non-empty XML that
                // differs from what it holds. Its transformation is rebuilt from the new XML.
                if(jcsfile.length() > 0 && (csFavorite == null || !csFavorite.xml.equals(jcsfile))) {
                    if(csFavorite != null) {
                        csFavorite.xml = jcsfile;
                        csFavorite.transformation = csfav.createTransBase(jcsfile);
                    }
                }
            }
        }
        return guid;
    }

    public boolean storeMediaToDataBase(MediaFileInfo media) {
        if(!isDBOpen())
            return false;
        boolean result = false;
        ContentValues content = new ContentValues();
        content.put("pntid", media.pointid);
        content.put("pnttype", media.pointtype);
        content.put("filename", media.filename);
        // Stored codes are 1 image, 2 audio, 3 file and 0 for any other type. Existing rows depend
        // on these values.
        int typeOfFile = 0;
        switch (media.mediaType) {
            case IMAGE:
                typeOfFile = 1;
                break;
            case AUDIO:
                typeOfFile = 2;
                break;
            case FILE:
                typeOfFile = 3;
                break;
        }
        content.put("filetype", typeOfFile);
        long rowId = _jobdb.insertWithOnConflict("tab_MediaFiles", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "media " + media.filename + " was added (rowId="+rowId+")");
        media.dbid = rowId;
        result = rowId >= 0;
        return result;
    }

    /**
     * Needs a design point. A null task or parameter string is stored as an empty string, and a
     * missing time as the current time in trajectory format.
     */
    public boolean storeCoGoToDataBase(CoGoData cogo) {
        if(!isDBOpen())
            return false;
        boolean result = false;
        if(cogo == null || cogo.design_point == null) return result;

        ContentValues content = new ContentValues();
        String task = cogo.task != null ? cogo.task : "";
        content.put("task", "" + task);
        content.put("pointtype", "" + cogo.getPointType());
        content.put("pointid", "" + cogo.getPointDbid());
        content.put("pointname", cogo.getPointName());

        SimpleDateFormat dateFormat = getTrajectoryDateTimeFormater();
        Date time = cogo.time;
        if(time == null)
            time = Calendar.getInstance().getTime();
        String tstamp = dateFormat.format(time);
        content.put("time", "" + tstamp);
        String cogoParamStr = "";
        if (cogo.cogoParamStr != null)
            cogoParamStr = cogo.cogoParamStr;
        content.put("cogoParamStr", "" + cogoParamStr);

        long rowId = _jobdb.insertWithOnConflict("tab_CoGos", null, content, SQLiteDatabase.CONFLICT_REPLACE);
        writeJobHistory(1, "cogo "+ cogo.task + " was added (rowId="+rowId+")");
        cogo.dbid = rowId;
        result = rowId >= 0;
        return result;
    }

    public SurveyPoint findSurveyPointsByDbid(long dbid) {
        if(!isDBOpen())
            return null;

        String query = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0" + " AND id=" +dbid+ ";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();
        SurveyPoint result = null;

        // Only the first matching row is read; the result is null when none match.
        while (!rawPoints.isAfterLast()){
            result = extractSurveyPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();

        return result;
    }

    public SurveyPoint findSurveyPointsByName(String point_name) {
        if(!isDBOpen())
            return null;

        String query = "SELECT * FROM tab_SurveyPoints WHERE Deleted = 0" + " AND name=?;";
        Cursor rawPoints = _jobdb.rawQuery(query, new String[]{String.valueOf(point_name)});
        rawPoints.moveToFirst();
        SurveyPoint result = null;

        while (!rawPoints.isAfterLast()){
            result = extractSurveyPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();

        return result;
    }

    public DesignPoint findDesignPointsByDbid(long dbid) {
        if(!isDBOpen())
            return null;
        String query = "SELECT * FROM tab_DesignPoints WHERE Deleted = 0"+" AND id=" +dbid+ ";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();

        DesignPoint result = null;
        while (!rawPoints.isAfterLast()) {
            result = extractDesignPointFromCursor(rawPoints);
            break;
        }
        rawPoints.close();
        return result;
    }

    public boolean getTrajectoryEpochs(SurveyTrajectory traj) {
        if(!isDBOpen())
            return false;
        if(traj == null) return false;

        String query = "SELECT * FROM tab_TrajectoryEpochs WHERE trajectoryid="+traj.dbid+";";
        Cursor rawPoints = _jobdb.rawQuery(query, null);
        rawPoints.moveToFirst();

        while (!rawPoints.isAfterLast()){
            GPSEpoch rts = extractTrajectoryEpochFromCursor(rawPoints, traj);
            if(rts != null)
                traj.addVertex(rts);

            rawPoints.moveToNext();
        }
        rawPoints.close();
        return true;
    }

    /**
     * Columns are read by position: 0 id, 5-7 lat, lon and height, 13 survey info id. From version
     * 37 on, 15 is the lat/lon flag, 16-19 the origin flag and position, and 20-23 the NEH flag
     * and values.
     */
    public GPSEpoch extractTrajectoryEpochFromCursor(Cursor rawPoints, SurveyTrajectory trajectory) {
        GPSEpoch time = null;
        double y = 0, x = 0, h = 0;
        int count = rawPoints.getColumnCount();
        int survey_info_id = count > 13 ? rawPoints.getInt(13) : 0;
        if(count > 13) {
            // A positive survey info id loads the epoch together with its survey info; otherwise
            // an empty epoch is made.
            if(survey_info_id > 0) {
                time = loadSurveyInfoFromDataBase(survey_info_id, trajectory);
            } else
                time = new GPSEpoch();

            time.dbid = rawPoints.getLong(0);
            y = rawPoints.getDouble(5);
            x = rawPoints.getDouble(6);
            h = rawPoints.getDouble(7);
        }
        boolean is_lat_lon_exists = true;
        // Rows from older versions carry no flag, so lat/lon is taken as present.
        if(_db_version >= 37 && count > 15) {
            is_lat_lon_exists = rawPoints.getInt(15) != 0;
        }
        boolean is_orig_lat_lon_exists = false;
        double orig_y = 0, orig_x = 0, orig_h = 0;
        if(_db_version >= 37 && count > 19) {
            is_orig_lat_lon_exists = rawPoints.getInt(16) != 0;
            orig_y = rawPoints.getDouble(17);
            orig_x = rawPoints.getDouble(18);
            orig_h = rawPoints.getDouble(19);
        }
        boolean is_NEH = false;
        double xn = 0, ye = 0, hh = 0;
        if(_db_version >= 37 && count > 19) {
            is_NEH = rawPoints.getInt(20) != 0;
            xn = rawPoints.getDouble(21);
            ye = rawPoints.getDouble(22);
            hh = rawPoints.getDouble(23);
        }
        // Without NEH data the lat/lon is always applied
        if(!is_NEH || is_lat_lon_exists)
            time.setLatLonHgt(y, x, h);
        if(is_orig_lat_lon_exists)
            time.setOriginLatLonHgt(orig_y, orig_x, orig_h);
        // NEH values are tied to the current CWS id, not to one stored with the epoch.
        if(is_NEH)
            time.setNEH(xn, ye, hh, getCWSId());

        return time;
    }

    /**
     * Missing settings come back as empty strings.
     */
    public ControllerInfo getControllerInfoFromDataBase() {
        ControllerInfo result = new ControllerInfo();
        result.controllerSN = getSettingFromDB("EquipmentInfo_ControllerSN", "");
        result.controllerManufacturer = getSettingFromDB("EquipmentInfo_ControllerManufacturer", "");
        result.controllerProduct = getSettingFromDB("EquipmentInfo_ControllerProduct", "");
        result.controllerBrand = getSettingFromDB("EquipmentInfo_ControllerBrand", "");
        result.controllerModel = getSettingFromDB("EquipmentInfo_ControllerModel", "");
        result.controllerDevice = getSettingFromDB("EquipmentInfo_ControllerDevice", "");
        result.controllerDeviceId = getSettingFromDB("EquipmentInfo_ControllerDeviceId", "");
        result.controllerDeviceSn = getSettingFromDB("EquipmentInfo_ControllerDeviceSn", "");
        result.controllerDeviceReadableId = getSettingFromDB("EquipmentInfo_ControllerDeviceReadableId", "");
        result.controllerVersion = getSettingFromDB("EquipmentInfo_ControllerVersion", "");
        result.controllerVersionInt = getSettingFromDB("EquipmentInfo_ControllerVersionId", "");

        return result;
    }
    public boolean setControllerInfoToDataBase(ControllerInfo ci) {
        // Every setting is written before the results are combined, so one failure does not skip
        // the rest.
        boolean r1 = setSettingToDB("EquipmentInfo_ControllerSN", ci.controllerSN);
        boolean r2 = setSettingToDB("EquipmentInfo_ControllerManufacturer", ci.controllerManufacturer);
        boolean r3 = setSettingToDB("EquipmentInfo_ControllerProduct", ci.controllerProduct);
        boolean r4 = setSettingToDB("EquipmentInfo_ControllerBrand", ci.controllerBrand);
        boolean r5 = setSettingToDB("EquipmentInfo_ControllerModel", ci.controllerModel);
        boolean r6 = setSettingToDB("EquipmentInfo_ControllerDevice", ci.controllerDevice);
        boolean r7 = setSettingToDB("EquipmentInfo_ControllerDeviceId", ci.controllerDeviceId);
        boolean r8 = setSettingToDB("EquipmentInfo_ControllerDeviceSn", ci.controllerDeviceSn);
        boolean r9 = setSettingToDB("EquipmentInfo_ControllerDeviceReadableId", ci.controllerDeviceReadableId);
        boolean r10 = setSettingToDB("EquipmentInfo_ControllerVersion", ci.controllerVersion);
        boolean r11 = setSettingToDB("EquipmentInfo_ControllerVersionId", ci.controllerVersionInt);

        return r1 && r2 && r3 && r4 && r5 && r6 && r7 && r8 && r9 && r10 && r11;
    }

    /**
     * True when either code had objects deleted.
     */
    public boolean deleteAllIsolinesAndTrianglesInDataBase() {
        if(!isDBOpen())
            return false;
        boolean result = false;

        boolean isTrianglesDeletedOK = deleteComplexObjectsForCode("TRIANGLE");
        boolean isContoursDeletedOK = deleteComplexObjectsForCode("ISOLINE");
        writeJobHistory(1, "All isolines were deleted: isTrianglesDeletedOK="+isTrianglesDeletedOK+" " +
                "isContoursDeletedOK="+isContoursDeletedOK);
        result = isTrianglesDeletedOK || isContoursDeletedOK;
        return result;
    }

    /**
     * Deletes the objects with this code, along with their representations and parts, in one
     * transaction. If any statement throws, the transaction ends without being marked successful
     * and all deletions roll back. It does not check isDBOpen itself. Returns true only when at
     * least one object row was deleted.
     */
    public boolean deleteComplexObjectsForCode(String code) {
        _jobdb.beginTransaction();
        try {
            String query = "SELECT * FROM tab_ComplexObjects WHERE code='"+code+"';";
            Cursor rawPoints = _jobdb.rawQuery(query, null);
            rawPoints.moveToFirst();

            while (!rawPoints.isAfterLast()){
                int count = rawPoints.getColumnCount();
                if(count > 0) {
                    long id = rawPoints.getLong(0);
                    // A representation row shares the id of its complex object.
                    _jobdb.delete("tab_Representations", "id="+id, null);
                    _jobdb.delete("tab_ComplexObjectParts", "complex_object_id="+id, null);
                }
                rawPoints.moveToNext();
            }
            rawPoints.close();

            int r = _jobdb.delete("tab_ComplexObjects", "code='"+code+"'", null);

            _jobdb.setTransactionSuccessful();
            return r > 0;
        } finally {
            _jobdb.endTransaction();
        }
    }
}
