/*
 * Keeps one open surveying job and mirrors each change to it across three stores: an in-memory
 * model used for lookups and the map, optional per-job text files, and an SQLite job database.
 * Most store, update and delete methods stamp the current receiver, correction-source and
 * survey-settings ids onto the object. They then write it to each store in turn and return true
 * only when every store they check reported success. Opening a job either loads it from its
 * database or, when only text files exist, reads them and builds a new database from them. Closing
 * saves the settings and hands the folder to archiveJob on a background thread. A process-wide
 * instance created through getInstance owns this state, and one weakly held observer is told about
 * map items that change or go away.
 */
package com.eldenia.storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.contouring.gui.IIsolines;
import com.eldenia.cs.AddToJob;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.gui.ArchiveJobProgressListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.HybridRTKJobDbInterface;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.importexport.IAdditionalInfo;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapObserver.JobDbObserver;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.TriangleMesh;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.Contour;

public class JobDB implements MapEventListener, HybridRTKJobDbInterface, IAdditionalInfo, AddToJob {

    /**
     * Volatile, so a reference written inside the synchronized factory is seen by threads that
     * read this public field directly.
     */
    public static volatile JobDB _instance = null;

    /**
     * The first call runs the constructor, which opens or creates the last used job and archives
     * the other job folders, so it can do heavy file work.
     */
    public static synchronized JobDB getInstance() {
        if (_instance == null) {
            _instance = new JobDB();
        }
        return _instance;
    }

    /**
     * The current job is closed first, which saves its settings and starts its background archive;
     * the next getInstance then builds a fresh object from the ini file.
     */
    public static synchronized void freeInstance() {
		if (_instance != null) {
			_instance.closeJob();
		}
        _instance = null;
    }

    public static synchronized boolean isInstanceNull() {
        return _instance == null;
    }

    /**
     * These are the database ids of the receiver, correction source and survey settings currently
     * in use, and the store methods copy them onto each new point. 0 means none, which is the
     * value setNoCorrectionSource writes.
     */
    public long _lastGnssReceiverId = 0;
    public long _lastCorrectionSourceId = 0;
    public long _lastSurveySettingId = 0;
    public String _jobname;

    /**
     * Replaced with an empty instance each time a job is opened or created; getSurfaceTriangles
     * and loadSurfaceTriangles also create it on demand.
     */
    public SurfaceTriangles _surface_triangles;

    /**
     * Used only by openJobWithProgress: the dialog is shown and dismissed on the main looper, and
     * both fields go back to null once the open has finished.
     */
    public ProgressDialog _openJobProgressDialog;
    public Handler _openJobMainHandler = null;
    
    /**
     * Returned by getJMTVersion; nothing in this class changes it.
     */
    public int _jmt_version = 430;

    public int getJMTVersion() {
    	return _jmt_version;
    }

    /**
     * The three stores share this object as owner. Lookups read _memory, and newJob replaces it
     * with a fresh container, while _text and _db stay for the life of this object.
     */
    public JobEnumerator _jobEnumerator = new JobEnumerator();
    public JobDBMemory _memory = new JobDBMemory(this);
    public JobDBTextFile _text = new JobDBTextFile(this);
    public JobDBDataBase _db = new JobDBDataBase(this);
    public JobSettings _job_settings;
    public JobArchiveSettings _job_archive_settings;
    /**
     * These dirty flags are read through the isPointChanged, isDesignPointChanged and
     * isTSPointChanged getters. The save and store methods clear them, and the update methods
     * narrow or set them.
     */
    public boolean _isPointChanged = false;
    public boolean _isDesignPointChanged = false;
    public boolean _isTSPointChanged = false;
    public boolean _isTSStationChanged = false;

    /**
     * Order matters here. The last job's settings must be loaded before setJobName opens or
     * creates that job. That job must be open before archiveJobs runs, because archiveJobs skips
     * only the folder whose name getJobName returns.
     */
    public JobDB()
    {
        _job_settings = new JobSettings();
        _job_settings.loadLastJobSettingsFromIniFile();
        setJobName(_job_settings._job_name);

        _job_archive_settings = new JobArchiveSettings();
        // FileFunctions has to know the archive location before any job folder is moved there.
        FileFunctions.setArchiveFolder(_job_archive_settings.archiveJobFolder());
        // With a null listener no progress is reported, and the returned message string is
        // discarded.
        archiveJobs(null);
    }

    /**
     * Marks the matching design and survey points as staked out in memory, then records the
     * stakeout in the text file when text output is on and in the database. A point that cannot be
     * found is simply not flagged; the result depends only on the text and database writes.
     */
    public boolean storeStakeout(StakeoutInfo p)
    {
        boolean ok = false;

        if (null == p)
            return ok;

        // Both sides are needed because the flags are found through the design and survey point
        // names.
        if (null == p.survey || null == p.design)
        	return ok;
        
        DesignPoint dp = findDesignPoint(p.design.name);
        
        if (dp != null)
        {
        	dp.isStakedOut = true;
        }

        SurveyObject sp = findSurveyPoint(p.survey.name);
        
        if (sp != null)
    	{
    		sp.isStakedOut = true;
    	}

        boolean ok_text = true;
        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.storeStakeoutToTextFile(p);
        }
        
        long dbid = _db.storeStakeoutToDataBase(p);

        boolean ok_db = dbid > 0;

        ok = ok_text && ok_db;

        return ok;
    }

    /**
     * Unlike the other store methods, this one writes the database first, and a failure there
     * returns false before memory or text files are touched, so a point never enters the list
     * without a database row. After the writes it records a user-defined antenna in the job,
     * updates the recent names and descriptions, and registers the point's feature code or counts
     * its use.
     */
    public boolean storeSurveyPoint(SurveyPoint p)
    {
        boolean ok = false;

        if (null == p || null == p.position)
            return ok;
        
        // Rejects a coordinate whose latitude, longitude and altitude all lie within 0.001 of
        // zero. For example, lat 0.0004, lon 0.0002, alt 0 is refused, while lat 0.0004, lon 12.5,
        // alt 0 passes because one component is large enough.
        Coordinate crd = p.getCoordinate();
        if (null == crd ||
        		(Math.abs(crd.lat()) < 0.001 &&
        		Math.abs(crd.lon()) < 0.001 &&
        		Math.abs(crd.alt()) < 0.001))
        {
        	Log.e("JobDB", "Wrong survey point coordinates!");
        	return ok; 
        }
        
        // This call may rename p in place when its name is taken, so the stamped ids and every
        // store below see the final name.
        checkSurveyPointName(p);

        // Ties the point to the receiver, correction source and settings that were active when it
        // was stored.
        p.survey_gnss_receiver_id = _lastGnssReceiverId;
        p.survey_correction_source_id = _lastCorrectionSourceId;
        p.survey_settings_id = _lastSurveySettingId;
        
        long dbid = _db.storeSurveyPointToDataBase(p);

        boolean ok_db = dbid > 0;

        if (!ok_db)
            return ok;

        boolean ok_mem = _memory.storeSurveyPointToMemory(p);

        boolean ok_text = true;
        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.storeSurveyPointToTextFile(p);
        }
        
       	// Only user-defined antennas are copied into the job, and only when the job has no row for
       	// that id yet, so many points with the same antenna add it once.
       	AntennaParameters ap = AntennaDB.getInstance().getParametersForAntenna(p.antenna_id);
       	if (ap != null && ap.isUserDefined)
       	{
           	if (!_db.isAntennaExist(p.antenna_id))
    		{
    			storeAntenna(ap);
    		}
       	}

        ok = ok_mem && ok_text && ok_db;

        // This bookkeeping runs even when the memory or text write failed, since the database
        // already holds the point.
        updateLastNames(p.name);
        updateLastDescriptions(p.description);
        setLastPointName(p.name);
        // A blank or whitespace-only code is ignored. An unknown code is stored as a new
        // FeatureCode, and a known one has its usage updated instead.
        if (p.code != null && p.code.trim().length() > 0)
        {
        	FeatureCode pc = findCode(p.code);
        	if (pc == null)
        	{
        		FeatureCode c = new FeatureCode(p.code);
        		storeCode(c);
        	}
        	else
        	{
        		updateCodeUsage(p.code);
        	}
        }

        return ok;
    }

    /**
     * Stores a point without the name check and without the recent-name, antenna and code
     * bookkeeping that storeSurveyPoint does. Memory, text and database are each written even if
     * an earlier write failed.
     */
    public boolean storeIntermediatePoint(SurveyPoint p)
    {
        boolean ok = false;

        if (null == p || null == p.position)
            return false;
        
        Coordinate crd = p.getCoordinate();
        if (null == crd ||
        		(Math.abs(crd.lat()) < 0.001 &&
        		Math.abs(crd.lon()) < 0.001 &&
        		Math.abs(crd.alt()) < 0.001))
        {
        	Log.e("JobDB", "Wrong survey point coordinates!");
        	return ok; 
        }
 
        p.survey_gnss_receiver_id = _lastGnssReceiverId;
        p.survey_correction_source_id = _lastCorrectionSourceId;
        p.survey_settings_id = _lastSurveySettingId;

        boolean ok_mem = _memory.storeIntermediatePointToMemory(p);

        boolean ok_text = true;
        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.storeIntermediatePointToTextFile(p);
        }

        long dbid = _db.storeIntermediatePointToDataBase(p);

        boolean ok_db = dbid > 0;

        ok = ok_mem && ok_text && ok_db;

        // intermediate points do not change the last point name

        return ok;
    }

    /**
     * Rewrites the whole survey point text file from memory, job boundary included, whatever the
     * text-file setting is. It then clears _isPointChanged whatever the result.
     */
    public boolean saveSurveyPoints() {
        boolean ok = _text.saveSurveyPointsToTextFile(_memory.getSurveyPoints(), _memory.getJobBoundary());
        _isPointChanged = false;
        return ok;
    }
    
    /**
     * Rewrites the whole TS point text file with its boundary, again regardless of the text-file
     * setting, and clears _isTSPointChanged.
     */
    public boolean saveTSPoints() {
        boolean ok = _text.saveTSPointsToTextFile(_memory.getTSPoints(), _memory.getTSPointsBoundary());
        _isTSPointChanged = false;
        return ok;
    }

    /**
     * A TS point records the current receiver id in total_station_id. Memory, text (when enabled)
     * and database are written in that order, and each write runs even if an earlier one failed.
     */
    public boolean storeTSPoint(TSPoint p) {
    	
        boolean ok = false;
        
        if (null == p){
            return false;
        }
        if (null == p.getCoordinate()){
        	return false;
        }
        
        _isTSPointChanged = false;
        p.total_station_id = _lastGnssReceiverId;
        p.survey_correction_source_id = _lastCorrectionSourceId;
        p.survey_settings_id = _lastSurveySettingId;
        boolean ok_mem = _memory.storeTSPointToMemory(p);
        boolean ok_text = true;
        if (getShouldWriteToTextFiles()){
        	ok_text = _text.storeTSPointToTextFile(p);
        }
        long dbid = _db.storeTSPointToDataBase(p);
        boolean ok_db = dbid > 0;
        ok = ok_mem && ok_text && ok_db;
        return ok;
    }
    
    /**
     * A station goes into the same in-memory list as TS points, through storeTSPointToMemory, but
     * has its own text and database writers.
     */
    public boolean storeTSStation(TSStation p) {
    	
        boolean ok = false;
        
        if (null == p){
            return false;
        }
        if (null == p.getCoordinate()){
        	return false;
        }
        
        p.total_station_id = _lastGnssReceiverId;
        p.survey_correction_source_id = _lastCorrectionSourceId;
        p.survey_settings_id = _lastSurveySettingId;
        
        _isTSStationChanged = false;
        
        boolean ok_mem = _memory.storeTSPointToMemory(p);
        boolean ok_text = true;
        if (getShouldWriteToTextFiles()){
        	ok_text = _text.storeTSStationToTextFile(p);
        }
        long dbid = _db.storeTSStationToDataBase(p);
        boolean ok_db = dbid > 0;
        ok = ok_mem && ok_text && ok_db;
        return ok;
    }

    /**
     * Name clashes are resolved with the import scheme (name, name_2, name_3, ...) rather than
     * NameGenerator. The observer is told about the point after the writes, whatever their result.
     */
    public boolean storeDesignPoint(DesignPoint p) {
        boolean ok = false;
        if (null == p || null == p.getCoordinate())
            return ok;
        
    	checkDesignPointName(p);

        boolean ok_mem = _memory.storeDesignPointToMemory(p);

        boolean ok_text = true;
        if (getShouldWriteToTextFiles()) {
            ok_text = _text.storeDesignPointToTextFile(p);
        }

        long dbid = _db.storeDesignPointToDataBase(p);

        boolean ok_db = dbid > 0;

        _isDesignPointChanged = false;
        // The single & evaluates both operands; for plain booleans the value is the same as with
        // &&.
        ok = ok_mem & ok_text && ok_db;

        updateItemNotification(p);
        return ok;
    }

    /**
     * Opens a trajectory. The start record gets the same name check and id stamping as a survey
     * point, and later storeTrajectoryEpoch(s) and storeTrajectoryEnd calls add to it. The
     * text-to-database conversion in openJobWithoutProgressDialog follows that same start, epochs,
     * end order.
     */
    public boolean storeTrajectoryStart(SurveyTrajectory startpos)
    {
        boolean ok = false;

        if (null == startpos)
            return ok;

        checkSurveyPointName(startpos);

        startpos.survey_gnss_receiver_id = _lastGnssReceiverId;
        startpos.survey_correction_source_id = _lastCorrectionSourceId;
        startpos.survey_settings_id = _lastSurveySettingId;

        boolean mem_ok = _memory.storeTrajectoryStartToMemory(startpos);

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.storeTrajectoryStartToTextFile(startpos);
        }

        long dbid = _db.storeTrajectoryStartToDataBase(startpos);

        boolean ok_db = dbid > 0;

        ok = mem_ok && text_ok && ok_db;

        updateLastNames(startpos.name);
        updateLastDescriptions(startpos.description);

        return ok;
    }

    /**
     * Appends one epoch to the trajectory begun by storeTrajectoryStart; a null epoch returns
     * false with nothing written.
     */
    public boolean storeTrajectoryEpoch(GPSEpoch pos)
    {
        boolean ok = false;

        if (null == pos)
            return ok;

        boolean mem_ok = _memory.storeTrajectoryEpochToMemory(pos);

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.storeTrajectoryEpochToTextFile(pos);
        }

        long dbid = _db.storeTrajectoryEpochToDataBase(pos);

        boolean ok_db = dbid > 0;

        ok = mem_ok && text_ok && ok_db;

        return ok;
    }
    
    /**
     * Memory and text are written per epoch, and one failure only clears the matching flag while
     * the remaining epochs are still written. The database receives the whole list in a single
     * call.
     */
    public boolean storeTrajectoryEpochs(ArrayList<GPSEpoch> pos)
    {
        boolean ok = false;

        if (null == pos)
            return ok;

        boolean mem_ok = true;

        boolean text_ok = true;

        for (GPSEpoch gpe : pos)
        {
            if (!_memory.storeTrajectoryEpochToMemory(gpe))
                mem_ok = false;
            if (getShouldWriteToTextFiles())
            {
                if (!_text.storeTrajectoryEpochToTextFile(gpe))
                    text_ok = false;
            }        	
        }

        boolean db_ok = _db.storeTrajectoryEpochsToDataBase(pos);
        ok = mem_ok && text_ok && db_ok;

        return ok;
    }
    
    /**
     * Takes no argument, so each store closes whichever trajectory its last storeTrajectoryStart
     * opened.
     */
    public boolean storeTrajectoryEnd()
    {
        boolean ok = false;

        boolean mem_ok = _memory.storeTrajectoryEndToMemory();

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.storeTrajectoryEndToTextFile();
        }

        boolean db_ok = _db.storeTrajectoryEndToDataBase();

        ok = mem_ok && text_ok && db_ok;

        return ok;
    }
    
    /**
     * Read from the database, not from memory.
     */
    public SurveyTrajectory getLastTrajectory()
    {
    	SurveyTrajectory t = _db.getLastTrajectory();
    	
        return t;
    }
    
    /**
     * Links a trajectory to an RTK base in memory, in the text file when enabled, and in the
     * database.
     */
    public boolean updateTrajectoryRTKBase(SurveyTrajectory traj, RTKBase base)
    {
        boolean ok = false;

        boolean mem_ok = _memory.updateTrajectoryRTKBaseInMemory(traj, base);

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.updateTrajectoryRTKBaseInTextFile(traj, base);
        }

        boolean db_ok = _db.updateTrajectoryRTKBaseInDataBase(traj, base);

        ok = mem_ok && text_ok && db_ok;

        return ok;    	
    }

    /**
     * Callers decide whether the text file is written; the map and isoline helpers in this class
     * pass false. The database write counts as successful only when it returns a positive id.
     */
    public boolean storeComplexObject(VSComplexObject co, boolean saveToTxtFile){

        boolean isOK = false;

        if (null == co) {
            return isOK;
        }

        // store to memory
        boolean isOKMemory = _memory.storeComplexObjectToMemory(co);

        // store to text
        boolean isOKTxtMemory = true;
        if (saveToTxtFile) {
        	isOKTxtMemory = _text.storeComplexObjectToTextFile(co);
        }

        // store to database
        long dbid = _db.storeComplexObjectToDataBase(co);

        boolean isOKDBMemory = dbid > 0;

        isOK = isOKMemory && isOKTxtMemory && isOKDBMemory;

        return isOK;
    }

    /**
     * A vertex holds either a free coordinate or a reference to a stored point. This overload sets
     * the coordinate from a CS GUID string, clears the reference, and rewrites only that vertex
     * row. An index outside 0..size-1 changes nothing and returns false.
     */
    public boolean updateComplexObjectVertice(VSComplexObject co, int index, String uuid, double lat, double lon, double alt){
    	
        boolean isOK = false;
        if (index >= 0 && index < co.vertices.size()) {
            VSVertex vertex = co.vertices.get(index);

            vertex.coordinate = new Coordinate(new CSGUID(uuid), lat, lon, alt);
            vertex.point = null;
            co.vertices.set(index, vertex);

            isOK = _db.updateComplexObjectVertexInDataBase(co.dbid, index, vertex);
        }
        return isOK;
    }

    /**
     * The reverse case: the vertex becomes a reference to another stored item by type and database
     * id, and its own coordinate is cleared.
     */
    public boolean updateComplexObjectVertice(VSComplexObject co, int index, int type, long dbid){

        boolean isOK = false;

        if (index >= 0 && index < co.vertices.size()) {
            VSVertex vertex = co.vertices.get(index);

            vertex.point = new VSPointReference(type, dbid);
            vertex.coordinate = null;

            isOK = _db.updateComplexObjectVertexInDataBase(co.dbid, index, vertex);
        }

        return isOK;
    }

    /**
     * Bases are deduplicated by GUID, which is built from the base's latitude, longitude and
     * altitude when it is missing. A base already known in memory returns true without any write.
     * A new base keeps its own name, or gets base1 when it has none, and a name already in use is
     * replaced by the next free one from generateNextRTKBaseName.
     */
    public boolean storeRTKBase(RTKBase rtk_base)
    {
        boolean ok = false;

        if (rtk_base.guid == null)
        {
            rtk_base.guid = new BaseGUID(rtk_base.latitude, rtk_base.longitude, rtk_base.altitude);
        }

        RTKBase rtk_base_old = findRTKBaseByGUID(rtk_base.guid);

        if (rtk_base_old != null)
        {
            // already exists
            ok = true;

            return ok;
        }

        // change rtk_base.name
        String ref_name = "base1";
        if (rtk_base.name != null && rtk_base.name.length() > 0)
        {
            ref_name = rtk_base.name;
        }
        else
        {
            ref_name = "base1";
        }

        RTKBase rtk_base_name = findRTKBaseByName(ref_name);

        if (rtk_base_name != null)
        {
            // change name and continue
            ref_name = generateNextRTKBaseName(ref_name);
        }

        rtk_base.name = ref_name;

        // fill rest of the data
        rtk_base.survey_gnss_receiver_id = _lastGnssReceiverId;
        rtk_base.correction_source_id = _lastCorrectionSourceId;
        rtk_base.survey_settings_id = _lastSurveySettingId;

        // The base records the reference frame of the current working coordinate system, or an
        // empty string when there is none.
        CSGUID cs_id = ConvertAndFormat.getInstance().getReferenceFrame();

        rtk_base.referenceFrame = cs_id == null ? "" : cs_id.toString();

        // store to memory
        boolean ok_mem = _memory.storeRTKBaseToMemory(rtk_base);

        // store to text file if enabled
        boolean ok_text = true;

        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.storeRTKBaseToTextFile(rtk_base);
        }

        // store to db
        boolean ok_db = _db.storeRTKBaseToDataBase(rtk_base);

        ok = ok_mem && ok_text && ok_db;

        return ok;
    }

    /**
     * Writes memory, then text when enabled, then the database; the result is true only when all
     * three report success.
     */
    public boolean storeMedia(MediaFileInfo mfi)
    {
        boolean ok = false;

        boolean mem_ok = _memory.storeMediaToMemory(mfi);

        boolean db_ok = false;

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.storeMediaToTextFile(mfi);
        }

        db_ok = _db.storeMediaToDataBase(mfi);

        ok = mem_ok && text_ok && db_ok;

        return ok;
    }

    /**
     * A null CoGo record returns false; otherwise the order is the same as for media: memory, text
     * when enabled, then the database.
     */
    public boolean storeCoGo(CoGoData cogo)
    {
        boolean ok = false;

        if (cogo == null)
        {
            return ok;
        }

        boolean mem_ok = _memory.storeCoGoToMemory(cogo);

        boolean db_ok = false;

        boolean text_ok = true;

        if (getShouldWriteToTextFiles())
        {
            text_ok = _text.storeCoGoToTextFile(cogo);
        }

        db_ok = _db.storeCoGoToDataBase(cogo);

        ok = mem_ok && text_ok && db_ok;

        return ok;
    }

    public static SimpleDateFormat _dateFormat = null;

    /**
     * These base lookups search the in-memory list only; findVBRTKBaseByGUID below is the one that
     * asks the database.
     */
    public RTKBase findRTKBaseByGUID(BaseGUID guid)
    {
        return _memory.findRTKBaseByGUID(guid);
    }

    public RTKBase findRTKBaseByFilename(String filename)
    {
        return _memory.findRTKBaseByFilename(filename);
    }

    public RTKBase findRTKBaseByDbId(long dbid)
    {
        return _memory.findRTKBaseByDbId(dbid);
    }


    public RTKBase findRTKBaseByName(String name)
    {
        return _memory.findRTKBaseByName(name);
    }

    // Finds the base by guid in the database.
    public RTKBase findVBRTKBaseByGUID(BaseGUID vbGuid)
    {
        RTKBase vbrtk_base = _db.findVBRTKBaseByGUID(vbGuid);

        return vbrtk_base;
    }

    /**
     * When no name is set, this falls back to the name FileFunctions holds and caches it in
     * _jobname. So after closeJob clears the field, the next call fills it again without opening
     * anything.
     */
    public String getJobName()
    {
        if (_jobname == null || _jobname.length() == 0)
        {
            _jobname = FileFunctions.getJobName();
        }
        return _jobname;
    }

    /**
     * Creates the job when no job of that name exists, otherwise opens it. Only an exception from
     * the open triggers the fallback to a new job named by FileFunctions.getCurDate; a false
     * return is not retried.
     */
    public void setJobName(String name)
    {
        if (_jobname != null && _jobname.equals(name))
            return; // already opened

        if (!JobEnumerator.isJobExist(name))
        {
            // new job
            newJob(name, _job_settings);
        }
        else
        {
            // opening job
            try
            {
                openJobWithoutProgressDialog(name);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // opening failed, so create a new job named by the current date
                String new_name = FileFunctions.getCurDate();
                setJobName(new_name);
            }
        }
    }

    /**
     * Fails on empty names or on a name that already exists, and returns true when the name is
     * unchanged. Otherwise it closes the job, renames the database and its -journal file inside
     * the old folder, renames the folder, and reopens under the new name. Once the new name is
     * written to the database, the job list is updated. The result is true only if the reopen and
     * both renames succeeded.
     */
    public boolean renameJob(String new_name)
    {
        boolean renameOk = false;
        String old_name = getJobName();
        if (old_name == null || old_name.length() == 0 || new_name == null || new_name.length() == 0)
        {
            return renameOk;
        }

        // rename

        if (old_name.equals(new_name))
        {
            return true; // nothing to do
        }

        if (JobEnumerator.isJobExist(new_name))
        {
            return false; // name exist
        }

        File jobsfolder = FileFunctions.getJobsFolder();

        File jobfolder = new File(jobsfolder, old_name);

        if (!jobfolder.exists())
        {
            return renameOk; // folder doesn't exist
        }

        File new_job_folder = new File(jobsfolder, new_name);

        // File.delete succeeds only on an empty directory, so a non-empty folder with the new name
        // stays. The check below then abandons the rename before the job is closed.
        if (new_job_folder.exists())
        {
            new_job_folder.delete();
        }

        if (new_job_folder.exists())
            return renameOk;


        // Clearing the name first makes closeJob skip saveJobSettings and the background archive,
        // which would otherwise move the folder that is being renamed.
        _jobname = null;

        closeJob(); // ! should close all files and get ready for renaming files and folders

        // The database file keeps the old folder as parent but takes the file name a job called
        // new_name would use. After the folder rename it therefore sits where
        // getJobDBFile(new_name) looks.
        File old_sqlite_file = JobEnumerator.getJobDBFile(old_name);
        File old_sqlite_file_full = JobEnumerator.getJobDBFile(new_name);
        File old_sqlite_file_to_rename = new File(old_sqlite_file.getParent(), old_sqlite_file_full.getName());
        File old_sqlite_file_to_delete = new File(old_sqlite_file.getParent(), old_sqlite_file.getName() + "-journal");
        File old_sqlite_file_to_rename2 = new File(old_sqlite_file.getParent(), old_sqlite_file_full.getName() + "-journal");
        boolean sqlite_renamed = old_sqlite_file.renameTo(old_sqlite_file_to_rename);
        if (old_sqlite_file_to_delete.exists())
        {
            old_sqlite_file_to_delete.renameTo(old_sqlite_file_to_rename2);
        }
        boolean folder_renamed = jobfolder.renameTo(new_job_folder);
        _job_settings._job_name = new_name;
        boolean opened = openJobWithoutProgressDialog(new_name);

        // set in database as it was renamed: db already renamed, but in terms of name should be changed as well
        boolean name_in_db_set = _db.setJobNameToDataBase(new_name);

        if (!name_in_db_set)
            return false;

        _jobEnumerator.deleteJobInList(old_name);

        // When addJobToList reports false, the entry found under the new name is updated in place
        // instead.
        if (!_jobEnumerator.addJobToList(new_name, JobInfo.Location.MAIN_MEMORY))
        {
            JobInfo item = _jobEnumerator.getJobInfoFromJobList(new_name);
            item.name = new_name;
            _jobEnumerator.updateJobInfoInJobList(item);
        }

        if (opened && sqlite_renamed && folder_renamed)
        {
            renameOk = true;
        }


        return renameOk;
    }

    /**
     * Returns true at once; the job is opened on a new worker thread, and the outcome of the open
     * is not reported to the caller. When an active activity exists, a spinner is shown before the
     * open and dismissed after it; without one, the open still runs, just without a dialog.
     */
    public boolean openJobWithProgress(final String jobname)
    {
        Activity act = JavadActivity.getActiveContext();

        if (act != null)
        {
            // getting main activity and related views and posting from it to main loop
            _openJobMainHandler = new Handler(act.getMainLooper());
        }

        // Show and dismiss are posted to the same main-looper handler and run in posting order.
        // The show runnable is queued before the worker starts and the dismiss only after the
        // open, so the show always runs first.
        if (_openJobMainHandler != null) {
            _openJobMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // show progress window
                    _openJobProgressDialog = showProgressDialog(jobname);
                }
            });
        }

        // starting heavy function in worker thread

        Runnable openJobRun = new Runnable() {
            @Override
            public void run() {
                // perform heavy operation in worker thread
                openJobWithoutProgressDialog(jobname);

                // once the heavy part is finished - run main thread callback

                if (_openJobMainHandler != null) {
                    _openJobMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // after heavy job - close progress

                                if (_openJobProgressDialog != null) {
                                    closeProgressDialog(_openJobProgressDialog);
                                }

                                _openJobProgressDialog = null;
                            }
                        }
                    );
                    // The dismiss runnable is already queued at this point, so clearing the field
                    // does not cancel it.
                    _openJobMainHandler = null;
                }
            }
        };

        Thread worker = new Thread(openJobRun);
        worker.start();

        return true;
    }

    /**
     * Returns false for a null name, or when the job has neither a points text file nor a
     * database, and returns true when the name is already open. Otherwise it closes the current
     * job and loads this one. Without a database, the text files are read and a new database is
     * built from them. With one, everything is loaded from the database, and the stakeout flags,
     * map settings and antennas are restored from it.
     */
    public boolean openJobWithoutProgressDialog(final String jobname) {

        if (jobname == null) return false;
        if (_jobname != null && _jobname.equals(jobname)) return true; // already opened
        // The previous job's settings are saved and its stores closed before anything new is
        // loaded; this also starts the previous job's background archive.
        closeJob();
        File archiveJobDBFile = JobEnumerator.getArchiveJobDBFile(jobname);
        File jobDBFile = JobEnumerator.getJobDBFile(jobname);
        File jobPointsFile = JobEnumerator.getJobPointsFile(jobname);
        // An archived job is copied back only when the main jobs folder lacks its database, so a
        // local copy always wins.
        if (archiveJobDBFile != null && archiveJobDBFile.exists() && !jobDBFile.exists()) {
            unarchiveJob(jobname);
        }
        if (!jobPointsFile.exists() && !jobDBFile.exists()) return false; // nothing to open
        // From here on the name is committed, even on the later paths that return false.
        _jobname = jobname;
        _job_settings._job_name = jobname;
        // The open time is stored in the yyyy-MM-dd HH:mm:ss form of the shared formatter.
        SimpleDateFormat sdf = getJobDateFormater();

        // get current date time with Date()
        Date date = new Date();

        String formattedDate = sdf.format(date);

        _job_settings._fileLastOpenTime = formattedDate;
        FileFunctions.setJobName(jobname);
        _job_settings.saveSettingsToIniFile(); // this way job is remembered as last open job
        // On this text-only path, each list is loaded from its text file into memory first. The
        // database is then created and filled from memory, giving the state a database-backed open
        // would produce.
        if (!jobDBFile.exists()) {

            File jobSurveyPointsFileName = _text.getJobSurveyPointsFileName();
            if (!jobSurveyPointsFileName.exists()) return false; // nothing to load
            // text exists, so it is converted to db
            CSGUID csid = _text.copyJobJCSXMLToFavorites(jobname);
            File jobSurveyPointsFolder = FileFunctions.getJobsFolder();
            // The measure-unit name is read from the job folder's text files and applied together
            // with the coordinate system taken from the job's .jcs file.
            setCSAndUnitsToCWS(csid, JobDBTextFile.findMeasureUnits(new File(jobSurveyPointsFolder, jobname)));
            ArrayList<RTKBase> rtk_bases = _text.loadRTKBasesFromTextFile();
            _memory.setRTKBases(rtk_bases);
            // Memory keeps the boundaries that the survey and TS loaders fill; design points are
            // loaded with a separate Boundary that is not kept.
            Boundary boundary = new Boundary();
            _memory.setJobBoundary(boundary);
            ArrayList<SurveyObject> sps = _text.loadSurveyPointsFromTextFile(boundary);
            _memory.setSurveyPoints(sps);
            ArrayList<DesignPoint> dps = _text.loadDesignPointsFromTextFile(new Boundary());
            _memory.setDesignPoints(dps);
            Boundary boundaryTS = new Boundary();
			_memory.setTSPointsBoundary(boundaryTS);
            ArrayList<TSPoint> ts = _text.loadTSPointsFromTextFile(boundaryTS);
            _memory.setTSPoints(ts);
            // On this path stakeouts go only to the database and no point is flagged; the flags
            // are rebuilt on later opens, which take the database branch.
            ArrayList<StakeoutInfo> stakes = _text.loadStakoutInfosFromTextFile();
            ArrayList<VSComplexObject> complex_objects = _text.loadComplexObjectsFromTextFile();
            _memory.setComplexObjects(complex_objects);
            // create sqlite db
            boolean db_created = _db.createDB(jobDBFile);
            _db.storeJobSettingsToDataBase(_job_settings);
            CSFavorite csfav = ConvertAndFormat.getInstance().getCWS();
            if (csfav != null) {
                _db.storeCoordinateSystemFavorite(csfav);
            }
            for (RTKBase bases : _memory.getRTKBases()) {
                _db.storeRTKBaseToDataBase(bases);
            }
            // Each survey object is written according to its type: plain points directly, and
            // trajectories as start, every epoch, then end. Objects of other types are not
            // written.
            for (SurveyObject sp : _memory.getSurveyPoints()) {
                SurveyObject.EObjectType type = sp.objectType;
                if (type == SurveyObject.EObjectType.OBJECT_POINT) {
                    SurveyPoint sp1 = (SurveyPoint) sp;
                    _db.storeSurveyPointToDataBase(sp1);
                } else if (type == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                    SurveyTrajectory startpos = (SurveyTrajectory) sp;
                    _db.storeTrajectoryStartToDataBase(startpos);
                    for (GPSEpoch gpe : startpos.getImmutableVertexes())
                    {
                        _db.storeTrajectoryEpochToDataBase(gpe);
                    }
                    _db.storeTrajectoryEndToDataBase();
                }
            }
            for (DesignPoint dp : _memory.getDesignPoints()) {
                _db.storeDesignPointToDataBase(dp);
            }
            for (TSPoint t : _memory.getTSPoints()) {
                _db.storeTSPointToDataBase(t);
            }
            if (stakes != null) {
                for (StakeoutInfo si : stakes) {
                    _db.storeStakeoutToDataBase(si);
                }
            }
            for (VSComplexObject co : _memory.getComplexObjects()) {
                _db.storeComplexObjectToDataBase(co);
            }

        } else {
            // A database that fails to open is closed again, and false is returned with _jobname
            // already set.
            if (!_db.openDB(jobDBFile)) {
                _db.closeDB();
                return false;
            }
            // Surveyor, organization and comment are kept as settings rows in the database, with
            // the empty string as default.
            _job_settings._surveyor_name = _db.getSettingFromDB(_db.CUR_JOB_SURVEYOR, "");
            _job_settings._orgnization_name = _db.getSettingFromDB(_db.CUR_JOB_ORGANIZATION, "");
            _job_settings._job_comment = _db.getSettingFromDB(_db.CUR_JOB_COMMENT, "");
            // noNeedToSave becomes true when the database holds no coordinate system. The text
            // copy is then used, the settings with the database's text-file flag are written back
            // now, and saveJobSettings runs at the end.
            boolean noNeedToSave = false;
            CSGUID csid = _db.copyJobJCSXMLToFavorites(jobname);
            if (csid == null) {
                // no coordinate system in the db, take it from the text files
                noNeedToSave = true;
                csid = _text.copyJobJCSXMLToFavorites(jobname);
            }
            setCSAndUnitsToCWS(csid, _db.getMeasureUnits());
            if (noNeedToSave) {
                _job_settings._shouldStoreToTextFiles = _db.getShouldWriteTextFiles();
                _db.storeJobSettingsToDataBase(_job_settings);
            }
            ArrayList<FeatureCode> codes = _db.loadCodesFromDataBase();
            _memory.setCodes(codes);
            ArrayList<RTKBase> rtk_bases = _db.loadRTKBasesFromDataBase();
            _memory.setRTKBases(rtk_bases);
            ArrayList<SurveyObject> sps = _db.loadSurveyPointsFromDataBase();
            _db.loadSurveyTrajectoriesFromDataBase(sps);
            _memory.setSurveyPoints(sps);
            ArrayList<DesignPoint> dps = _db.loadDesignPointsFromDataBase();
            _memory.setDesignPoints(dps);
            // The job and TS boundaries held by memory are written to text files here, regardless
            // of the text-file setting.
            _text.saveJobBoundaryToTextFile(_memory.getJobBoundary());
            ArrayList<TSPoint> ts = _db.loadTSPointsFromDataBase();
            _memory.setTSPoints(ts);
            _text.saveTSPointsBoundaryToTextFile(_memory.getTSPointsBoundary());
            ArrayList<VSComplexObject> complex_objects = _db.loadComplexObjectsFromDataBase();
            _memory.setComplexObjects(complex_objects);
            
            // Staked-out flags are rebuilt from the stakeout records by matching their design and
            // survey names; records whose points no longer exist set nothing.
            ArrayList<StakeoutInfo> stakes = _db.loadStakeoutInfosFromDataBase();
            if (stakes != null)
            {
            	for (StakeoutInfo si : stakes)
            	{
            		if (si != null && si.design != null)
            		{
            			DesignPoint dp = findDesignPoint(si.design.name);
            			if (dp != null)
            			{
            				dp.isStakedOut = true;
            			}
            		}
            		if (si != null && si.survey != null)
            		{
            			SurveyObject sp = findSurveyPoint(si.survey.name);
            			if (sp != null)
            			{
            				sp.isStakedOut = true;
            			}
            		}
            	}
            }
            // The text-file flag comes from the job database, overriding the value that was loaded
            // from the ini file.
            setShouldWriteToTextFiles(_db.getShouldWriteTextFiles());
            // The job's saved background map and layers overwrite the shared MapSettings instance,
            // so opening another job also changes these map settings.
            BackgroundMapInfo bmi = _db.getBackgroundMap();
            if (bmi != null) {
                MapSettings ms = MapSettings.getInstance();
                ms.setTileFileName(bmi.filename_tile);
                ms.setDwgFileName(bmi.filename_dwg);
                ms.setDwgBackgroundColor(bmi.background_dwg);
                ms.setDisableClustering(bmi.disableClustering);
                ms.setGoogleMapBackgroundType(MapSettings.String2GoogleMapBackground(bmi.googleMapBackgroundType));
                ms.setOsmMapBackgroundType(bmi.osmMapBackgroundType);
                ms.setMapBoxMapBackgroundType(MapSettings.String2MapBoxBackground(bmi.mapBoxMapBackground));
                ms.setNoBackground2D3DType(bmi.nobackgroundType);
                ms.setDrawText(bmi.textNames, bmi.textCodes, bmi.textHeights);
                ms.setMapProvider(MapSettings.Int2MapProvider(bmi.provider));
            }
            MapLayers mlayers = _db.getMapLayers();
            if (mlayers != null) {
                MapSettings.getInstance().setMapLayers(mlayers);
            }
            // Antennas stored with the job are added to the shared AntennaDB only when it lacks
            // that id, so an entry already there with the same id is kept.
            AntennaDB adb = AntennaDB.getInstance();
            ArrayList<AntennaParameters> antennas = _db.getAntennasFromDataBase();
            
            if (antennas != null)
            {
            	for (AntennaParameters ap : antennas)
            	{
                	AntennaParameters noap = adb.getParametersForAntenna(ap.id);
                	if (noap == null)
                		adb.addOrReplaceAntenna(ap);
            	}
            }
            if (noNeedToSave)
                saveJobSettings();
        }

        // Common tail for both paths: record the controller when the job has none, reset the dirty
        // flags, and start an empty surface triangulation.
        setControllerInfoToJob();
        _isPointChanged = false;
        _isDesignPointChanged = false;
        _isTSPointChanged = false;
        _surface_triangles = new SurfaceTriangles();

		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("JobDB.openJob: jobname=" + jobname, 0);
		}

        return true;
    }
    
    /**
     * Returns null when there is no active activity or it is finishing. The dialog cannot be
     * cancelled, so the user waits for the open. It must run on the main thread, which
     * openJobWithProgress ensures by posting it.
     */
    public ProgressDialog showProgressDialog(String jobname) {
        ProgressDialog dlg = null;
        
        JavadActivity jact = JavadActivity.getActiveContext();
        
        if (jact != null && !jact.isFinishing()) {
            dlg = new ProgressDialog(jact);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlg.setMessage(String.format(jact.__("Job %s is opening..."), jobname));
            dlg.setTitle(jact.__("Please wait"));
            dlg.show();
        }
        
        return dlg;
    }
    
    /**
     * Accepts null, which is what showProgressDialog returns when no dialog could be shown.
     */
    public void closeProgressDialog(ProgressDialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
    }
    
    /**
     * The database is always written; the text copy only when text output is on.
     */
    public boolean storeCoordinateSystemFavorite(CSFavorite csf)
    {
        // store to JOB.TXT & in DB if required for text format
        boolean ok_text = true;
        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.storeCoordinateSystemFavorite(csf);
        }

        boolean ok_db = _db.storeCoordinateSystemFavorite(csf);

        boolean ok = ok_text && ok_db;
        return ok;
    }

    /**
     * Same split as storing: text only when enabled, database always, and true only if both report
     * success.
     */
    public boolean deleteCoordinateSystemFavorite(CSGUID csid)
    {
        // delete from JOB.TXT & DB if required
        boolean ok_text = true;
        if (getShouldWriteToTextFiles())
        {
            ok_text = _text.deleteCoordinateSystemFavorite(csid);
        }

        boolean ok_db = _db.deleteCoordinateSystemFavorite(csid);

        boolean ok = ok_text && ok_db;
        return ok;
    }

    /**
     * Applies a job's coordinate system and measure-unit name to the shared ConvertAndFormat and
     * records both in the job settings. A null GUID, or one with an empty guid string, falls back
     * to WGS84, and the working system is switched only when it differs.
     */
    public void setCSAndUnitsToCWS(CSGUID csidguid, String name)
    {
        CSGUID csid = csidguid;
        if ((csidguid == null) || (csid != null && csid.guid.length() == 0))
        {
            // set to default
            csid = CSFavorite.WGS84GUID();
        }

        // run update only if needed
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        CSFavorite cws = caf.getCWS();
        if (!csid.equals(cws.csid))
        {
            caf.setCWS(csid);
        }
        _job_settings._measure_units_name = name;
        _job_settings._csid = csid;

        // set measure units
        MeasureUnit cur_mu = caf.getMeasureUnit();
        String cur_mu_name = cur_mu.name;
        String cur_mu_name2 = _job_settings._measure_units_name;
        // Skipped when the job has no unit name or the current unit already carries it. Otherwise
        // the first unit in measureUnits whose name matches is selected by its position, and an
        // unknown name selects nothing.
        if (cur_mu_name2 != null && (cur_mu_name == null || !cur_mu_name.equals(cur_mu_name2)))
        {
            MeasureUnit unit_list[] = ConvertAndFormat.measureUnits();

            for (int i = 0; i < unit_list.length; i++)
            {
                if (unit_list[i].name.equals(_job_settings._measure_units_name))
                {
                    caf.setMeasureUnitsByPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Relabels coordinates from the job's previous coordinate system to new_csid without
     * transforming any values. Design points, TS points and complex-object vertices whose csid
     * equals the old one get the new id and are rewritten in the database; survey points are not
     * visited. The new id is saved in the settings first, and false comes back only when memory is
     * missing.
     */
    public boolean updateCoordinateSystem(CSGUID new_csid)
    {
        JobSettings job_settings = _job_settings;

        CSGUID prev_csid = job_settings._csid;

        if (_db != null)
        {
            _job_settings._shouldStoreToTextFiles = _db.getShouldWriteTextFiles();
            _job_settings._csid = new_csid;
            _db.storeJobSettingsToDataBase(_job_settings);
        }

        if (_memory == null)
            return false;

        ConvertAndFormat con = ConvertAndFormat.getInstance();

        // Points tagged with another system, or with none, keep their tag. For example, with old
        // system A, a point in A moves to the new id while a point in B stays in B.
        for (DesignPoint dp: _memory._design_points)
        {
            Coordinate crd = dp.getCoordinate();

            if (crd == null)
                continue;

            CSGUID pointcsid = crd.csid;

            if (pointcsid == null)
                continue;

            if (pointcsid.equals(prev_csid))
            {
                // same we should change to new

                crd.csid = new_csid;

                if (_db != null)
                    _db.updateDesignPointInDataBase(dp.name, dp);

            }
        }

        for (TSPoint ts_point: _memory._ts_points)
        {
            Coordinate crd = ts_point.getCoordinate();

            if (crd == null)
                continue;

            CSGUID pointcsid = crd.csid;

            if (pointcsid == null)
                continue;

            if (pointcsid.equals(prev_csid))
            {
                // same we should change to new

                crd.csid = new_csid;

                if (_db != null)
                    _db.updateTSPointInDataBase(ts_point.name, ts_point);

            }
        }

        for (VSComplexObject co: _memory._complex_objects)
        {

            for (VSVertex v: co.vertices)
            {
                Coordinate crd = v.coordinate;

                if (crd == null)
                    continue;

                CSGUID pointcsid = crd.csid;

                if (pointcsid == null)
                    continue;

                if (pointcsid.equals(prev_csid))
                {
                    // same we should change to new

                    v.coordinate.csid = new_csid;

                    if (_db != null)
                        _db.updateComplexObjectVertexInDataBase(co.dbid, (int) v.complex_object_index, v);

                }
            }

        }

        return true;
    }

    /**
     * Creates the job folder, an empty points.txt, a copy of the chosen coordinate system's .jcs
     * file and a new database filled from the given settings, then opens the job through the
     * normal open path. Returns false if the folder cannot be made or points.txt cannot be
     * created; otherwise the result is true only when both database creation and the open succeed.
     */
    public boolean newJob(String job_name, JobSettings newjobset)
    {
        boolean ok = false;
        if (job_name == null || newjobset == null)
            return ok;
        File JobsFolder = FileFunctions.getJobsFolder();
        File job_folder = FileFunctions.makeSubfolder(JobsFolder, job_name);
        File real_folder = new File(JobsFolder, job_name);
        if (!real_folder.exists())
        {
            return ok;
        }
        // Background map and layers are read from the current job before it is closed, so the new
        // job starts with the same map settings.
        BackgroundMapInfo bmi = _db != null ? _db.getBackgroundMap() : new BackgroundMapInfo();
        MapLayers mlayers = _db != null ? _db.getMapLayers() : new MapLayers();
        closeJob(); // close current job

        // A fresh memory container keeps points from the previous job out of the new one; the text
        // and database stores are reused.
        _memory = new JobDBMemory(this); // make new memory container

        // creating textfile job
        File surveyPointsTxt = new File(real_folder, "points.txt");
        if (!surveyPointsTxt.exists())
        {
            try
            {
                surveyPointsTxt.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
                return ok;
            }
        }

        // store last used coordinate system or take old one

        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        CSGUID csid = null;

        // newjobset is known to be non-null here, so the choice rests on whether it carries a
        // non-empty GUID; otherwise the current working system is used.
        if (newjobset != null && newjobset._csid != null && newjobset._csid.guid != null && newjobset._csid.guid.length() > 0)
        {
            csid = newjobset._csid;
        }
        else
        {
            csid = caf.getCWS().csid;
        }

        // copy from favorites to the JCS file
        CSFavorites csfavs = CSFavorites.getInstance();
        // Makes sure the system is a favorite, so its .jcs file can be copied when the favorites
        // folder has it, and its entry can be stored in the new database.
        CSFavorite csfav = csfavs.findOrAddCSFavorite(csid);
        String filename = csid.toString() + ".jcs";
        File jcsFile = new File(FileFunctions.getCSFavoritesFolder(), filename);
        if (jcsFile.exists())
        {
            File fnew = new File(real_folder, filename);
            FileFunctions.copyFile(jcsFile, fnew);
        }

        File jobDBFile = JobEnumerator.getJobDBFile(job_name);

        _job_settings = newjobset;
        if (newjobset == null) // nothing assigned - create new instance of JobSettings
            _job_settings = new JobSettings();

        // format into a string
        SimpleDateFormat sdf = getJobDateFormater();
        // get current date time with Date()
        Date date = new Date(); // this object contains the current date value
        // format
        String formattedDate = sdf.format(date); // in the specified format: yyyy-MM-dd HH:mm:ss
        _job_settings._fileCreationTime = formattedDate;
        _job_settings._fileLastOpenTime = formattedDate;
        // The settings setters below write straight to the database, so createDB must come first.
        boolean create_ok = _db.createDB(jobDBFile);
        setJobSurveyor(_job_settings._surveyor_name);
        setJobOrganization(_job_settings._orgnization_name);
        setJobComment(_job_settings._job_comment);
        setMeasureUnitsName(_job_settings._measure_units_name);
        setShouldWriteToTextFiles(_job_settings._shouldStoreToTextFiles);
        _db.storeCoordinateSystemFavorite(csfav);
        _db.storeJobSettingsToDataBase(_job_settings);
        _db.setBackgroundMap(bmi);
        _db.setMapLayers(mlayers);
        _surface_triangles = new SurfaceTriangles();

        _jobEnumerator.addJobToList(job_name, JobInfo.Location.MAIN_MEMORY);

        // _jobname is still null from the closeJob above, so the open skips the already-open
        // shortcut, and its own closeJob starts no archive. It then takes the database branch,
        // since the file now exists.
        boolean open_ok = openJobWithoutProgressDialog(job_name);

        ok = create_ok && open_ok;

        return ok;
    }

    /**
     * Saves settings when a job is open, closes all three stores, then archives the closed job's
     * folder on a new thread. A caller that clears _jobname beforehand gets neither the save nor
     * the archive.
     */
    public void closeJob()
    {
        if (_jobname != null)
            saveJobSettings();

        String last_job_name = _jobname;

        _memory.closeJobInMemory();
        _text.closeJobInTextFile();
        _db.closeJobInDataBase();

        _jobname = null;

        // The name is captured in a final local for the thread. The archive runs after this method
        // has returned, so the folder can move while the caller continues.
        if (last_job_name != null && last_job_name.length() > 0)
        {
            final String jobname = last_job_name;

            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    archiveJob(jobname);
                }
            };

            new Thread(r).start();
        }
    }

    /**
     * Renames first when the new settings carry a different name, and stops with false if that
     * fails. Then the new settings replace the current ones and are saved.
     */
    public boolean modifyJob(String name, JobSettings newjobset)
    {
        if (name == null || name.length() == 0 || newjobset == null)
            return false;
        if (!name.equals(newjobset._job_name))
        {
            if (!renameJob(newjobset._job_name))
                return false;
        }
        _job_settings = newjobset;
        return saveJobSettings();
    }

    /**
     * Refreshes the three point counts from memory and saves the settings to the database when it
     * is open, then to the job's own settings and to the ini file. It also copies the counts,
     * comment and coordinate system into the job list entry. The result reflects only the job and
     * ini saves.
     */
    public boolean saveJobSettings()
    {
        int nump = _memory.getSurveyPoints().size();
        int numdp = _memory.getDesignPoints().size();
        int numtsp = _memory.getTSPoints().size();
        _job_settings.numberOfSurveyPoints = nump;
        _job_settings.numberOfDesignPoints = numdp;
        _job_settings.numberOfTSPoints = numtsp;
        if (_db != null && _db.isDBOpen())
        {
            _db.storeJobSettingsToDataBase(_job_settings);
        }
        boolean ok_job = _job_settings.saveSettingsToJob();
        boolean ok_ini = _job_settings.saveSettingsToIniFile();
        JobInfo ji = _jobEnumerator.getJobInfoFromJobList(_jobname);
        if (ji != null) {
            ji.numberOfSurveyPoints = _job_settings.numberOfSurveyPoints;
            ji.numberOfDesignPoints = _job_settings.numberOfDesignPoints;
            ji.numberOfTSPoints = _job_settings.numberOfTSPoints;
            ji.comment = _job_settings._job_comment;
            ji.cs = _job_settings._csid;
            _jobEnumerator.updateJobInfoInJobList(ji);
        }
        return ok_job && ok_ini;
    }

    /**
     * Copies the closed job's folder under a new name, renames the database and its -journal file
     * inside the copy, opens the copy, and records its name in the database and the job list. If
     * the copy or the database rename fails, the original job is reopened and false is returned.
     */
    public boolean duplicateJob(String new_job_name)
    {
        String old_job_name = getJobName();
        if (new_job_name == null || new_job_name.length() == 0 || old_job_name == null || old_job_name.length() == 0)
        {
            return false;
        }
        // The job is closed first so the DB file is complete before its folder is copied.
        // Settings are saved and _jobname is cleared first, so closeJob does not start the
        // background archive of the folder that is about to be copied.
        saveJobSettings();
        _jobname = null;
        closeJob();
        File jobs = FileFunctions.getJobsFolder();
        File old_job = new File(jobs, old_job_name);
        File new_job = new File(jobs, new_job_name);
        try
        {
            FileFunctions.copyFolder(old_job, new_job);
        }
        catch (IOException e)
        {
            openJobWithoutProgressDialog(old_job_name);
            return false;
        }
        // The copied database still carries the old job's file name inside the new folder; it has
        // to take the new name before the open can find it.
        File old_job_sqlite = new File(new_job, JobEnumerator.getJobDBFile(old_job_name).getName());
        File new_job_sqlite = new File(new_job, JobEnumerator.getJobDBFile(new_job_name).getName());
        File old_job_sqlite_wal = new File(new_job, JobEnumerator.getJobDBFile(old_job_name).getName() + "-journal");
        File new_job_sqlite_wal = new File(new_job, JobEnumerator.getJobDBFile(new_job_name).getName() + "-journal");
        boolean ok = old_job_sqlite.renameTo(new_job_sqlite);
        if (!ok)
        {
            openJobWithoutProgressDialog(old_job_name);
            return false;
        }
        if (old_job_sqlite_wal.exists())
        {
            old_job_sqlite_wal.renameTo(new_job_sqlite_wal);
        }
        boolean open_ok = openJobWithoutProgressDialog(new_job_name);
        if (_db != null)
        {
            _db.setJobNameToDataBase(new_job_name);
        }
        _jobEnumerator.addJobToList(new_job_name, JobInfo.Location.MAIN_MEMORY);

        return open_ok;
    }

    /**
     * Never returns null: a missing settings object is created, and a null name becomes the empty
     * string. The organization and comment getters below work the same way.
     */
    public String getJobSurveyor() {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        if (_job_settings._surveyor_name == null) {
            _job_settings._surveyor_name = "";
        }
        return _job_settings._surveyor_name;
    }

    /**
     * Writes to the database at once, so a database must be open or just created; newJob calls
     * this right after createDB.
     */
    public void setJobSurveyor(String surveyor) {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        _job_settings._surveyor_name = surveyor;
        _db.setSettingToDB(_db.CUR_JOB_SURVEYOR, surveyor);
    }

    public String getJobOrganization() {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        if (_job_settings._orgnization_name == null) {
            _job_settings._orgnization_name = "";
        }
        return _job_settings._orgnization_name;
    }

    public void setJobOrganization(String org) {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        _job_settings._orgnization_name = org;
        _db.setSettingToDB(_db.CUR_JOB_ORGANIZATION, org);
    }

    public String getJobComment() {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        if (_job_settings._job_comment == null) {
            _job_settings._job_comment = "";
        }
        return _job_settings._job_comment;
    }

    public void setJobComment(String comment) {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        _job_settings._job_comment = comment;
        _db.setSettingToDB(_db.CUR_JOB_COMMENT, comment);
    }

    /**
     * Saves to the ini file as well, and skips the database write when there is no database
     * object.
     */
    public void setMeasureUnitsName(String measure_units_name) {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        _job_settings._measure_units_name = measure_units_name;
        _job_settings.saveSettingsToIniFile();
        if (_db != null) {
            _db.setSettingToDB("JOB_MEASURE_UNITS", measure_units_name);
        }

    }

    /**
     * Read from the settings only; an opening job copies the database value into them.
     */
    public boolean getShouldWriteToTextFiles()
    {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        return _job_settings._shouldStoreToTextFiles;
    }

    public void setShouldWriteToTextFiles(boolean shouldWrite) {
        if (_job_settings == null) {
            _job_settings = new JobSettings();
        }
        _job_settings._shouldStoreToTextFiles = shouldWrite;
        if (_db != null) {
            _db.setShouldWriteTextFiles(shouldWrite);
        }
    }

    /**
     * Uses the database file's last-modified time, not the creation time stored in the settings;
     * returns an empty string when the file is missing.
     */
    public String getJobDate()
    {
		File dbFile = JobEnumerator.getJobDBFile(getJobName());
        if (dbFile == null || !dbFile.exists())
        {
        	return "";
        }

        DateFormat df = getJobDateFormater();
		long ts = dbFile.lastModified();
		String modString = df.format(ts);

        return modString;
    }

    /**
     * One formatter shared by all callers and created on first use. The fixed English locale keeps
     * the yyyy-MM-dd HH:mm:ss text the same whatever the device language.
     */
    public static SimpleDateFormat getJobDateFormater() {
        if (_dateFormat == null) {
            _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
        return _dateFormat;
    }

    public void updateLastNames(String name)
    {
        _memory.updateLastNames(name);
    }

    public void updateLastDescriptions(String description)
    {
        _memory.updateLastDescriptions(description);
    }

    public String[] getLastNames()
    {
        return _memory.getLastNames();
    }

    public DescriptionInfo[] getLastDescriptions()
    {
        return _memory.getLastDescriptions();
    }

    /**
     * A null name returns null without searching; the lookup is in memory only.
     */
    public SurveyObject findSurveyPoint(String name)
    {
        if (null == name)
        {
            return null;
        }
        return _memory.findSurveyPoint(name);
    }

    /**
     * The text form of the point comes from the database.
     */
    public String getSurveyPointString(String name)
    {
        if (null == name)
        {
            return null;
        }
        return _db.getSurveyPointString(name);
    }

    /**
     * The database parses the line and creates the object, which is then mirrored into memory and,
     * for plain points, into the text file regardless of the text-file setting. Returns true once
     * the database accepted the line, whatever the other writes do.
     */
    public boolean addSurveyPointFromString(String line)
    {
        if (null == line)
        {
            return false;
        }
        if (_db != null)
        {
            SurveyObject so = _db.addSurveyPointFromString(line);
            if (so != null)
            {
                if (_memory != null)
                {
                    _memory.storeSurveyPointToMemory(so);
                }
                if (_text != null && so instanceof SurveyPoint)
                {
                    _text.storeSurveyPointToTextFile((SurveyPoint) so);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only view over the live list: it reflects later changes but throws on modification. The
     * ...Modifiable variants return the list itself.
     */
    public List<SurveyObject> getSurveyPoints()
    {
        return Collections.unmodifiableList(_memory.getSurveyPoints());
    }

    public List<SurveyObject> getSurveyPointsModifiable()
    {
        return _memory.getSurveyPoints();
    }

    public DesignPoint findDesignPoint(String name)
    {
        if (null == name)
        {
            return null;
        }
        return _memory.findDesignPoint(name);
    }

    public List<DesignPoint> getDesignPoints()
    {
        return Collections.unmodifiableList(_memory.getDesignPoints());
    }

    public List<DesignPoint> getDesignPointsModifiable()
    {
        return _memory.getDesignPoints();
    }

    public List<RTKBase> getRTKBases()
    {
        return Collections.unmodifiableList(_memory.getRTKBases());
    }

    public List<RTKBase> getRTKBasesModifiable()
    {
        return _memory.getRTKBases();
    }

    public List<TSPoint> getTSPoints()
    {
        return Collections.unmodifiableList(_memory.getTSPoints());
    }
    
    public ArrayList<TSPoint> getTSPointsModifiable()
    {
        return _memory.getTSPoints();
    }

    public TSPoint findTSPoint(String name)
    {
        if (null == name)
        {
            return null;
        }
        return _memory.findTSPoint(name);
    }
    
    public TSStation findTSStationByCoordinate(double lat, double lon, double alt)
    {
        return _memory.findTSStationByCoordinate(lat, lon, alt);
    }

    public List<VSComplexObject> getComplexObjects() {
        return Collections.unmodifiableList(_memory.getComplexObjects());
    }

    /**
     * The converted list is wrapped read-only before it is handed to the map.
     */
    @Override
    public List<ComplexMapItem> getComplexItems() {
        List<ComplexMapItem> items = ListConverter.convertToComplexMapItemArrayList(_memory.getComplexObjects());
        return Collections.unmodifiableList(items);
    }

    public List<VSComplexObject> getComplexObjectsModified() {
        return _memory.getComplexObjects();
    }

    public VSComplexObject findComplexObjectById(long dbid) {
        return _memory.findComplexObjectById(dbid);
    }

    /**
     * Builds the CSGUID from the first name in the listing that ends in .jcs, compared
     * case-insensitively. File.list does not sort, so with several such files the choice follows
     * the listing order. Returns null for a missing folder, a failed listing or no match.
     */
    public static CSGUID findCS(File folder) {
        if (folder == null || !folder.exists()) {
            return null;
        }

        String[] file_list = folder.list();
        if (file_list == null) {
            return null;
        }

        for (String fn : file_list) {
            if (fn.toLowerCase().endsWith(".jcs")) {
                CSGUID csid = new CSGUID(new File(fn));
                return csid;
            }
        }

        return null;
    }

    public Boundary getJobBoundary()
    {
        return _memory.getJobBoundary();
    }

    public boolean saveJobBoundary() {
        return _text.saveJobBoundaryToTextFile(_memory.getJobBoundary());
    }

    /**
     * The open job cannot be deleted. A local job folder, taken from the main or the archive jobs
     * folder by its location, is moved into the deleted-jobs folder, replacing any earlier deleted
     * copy of the same name. A cloud job is deleted through the job enumerator only when that
     * cloud target is enabled. Once these checks pass, the job leaves the list even if the move or
     * cloud delete then fails.
     */
    public boolean deleteJob(JobInfo job)
    {
        boolean ok = false;

        if (job == null)
            return ok;

        if (job.name == null || job.name.length() == 0)
            return ok;

        if (job.name.equals(_jobname))
        {
            // cant delete opened job
            return ok;
        }

        if (!job.isInCloud()) {

            // 1. find folder
            File folder = null;
            if (job.location == JobInfo.Location.MAIN_MEMORY)
                folder = FileFunctions.getJobsFolder();
            else
                folder = FileFunctions.getArchiveJobsFolder();

            File job_folder = new File(folder, job.name);

            if (!job_folder.exists())
                return ok;

            // 2. deleted folder

            File deleted_jobs = FileFunctions.getDeletedJobsFolder();

            File deleted_folder = new File(deleted_jobs, job.name);

            if (deleted_folder.exists())
            {

                try
                {
                    // A failure to remove the old copy is ignored; the rename below decides the
                    // result.
                    FileFunctions.deleteFolder(deleted_folder);
                }
                catch (IOException e)
                {

                }
            }

            ok = job_folder.renameTo(deleted_folder);

        } else {

            JobArchiveSettings jobArchiveSettings = getJobArchiveSettings();

            if (job.location == JobInfo.Location.DROPBOX) {
                if (!jobArchiveSettings._useDropBox ||
                    jobArchiveSettings.getDropBoxToken() == null || jobArchiveSettings.getDropBoxToken().length() == 0) {
                    return false;
                }
                ok = _jobEnumerator.deleteJobInDropBox(job.name, jobArchiveSettings);
            } else if (job.location == JobInfo.Location.GOOGLEDRIVE) {
                if (!jobArchiveSettings._useGoogleDrive) {
                    return false;
                }
                ok = _jobEnumerator.deleteJobInGoogleDrive(job.name, jobArchiveSettings);
            } else if (job.location == JobInfo.Location.ONEDRIVE) {
                if (!jobArchiveSettings._useOneDrive) {
                    return false;
                }
                ok = _jobEnumerator.deleteJobInOneDrive(job.name, jobArchiveSettings);
            }
        }
        _jobEnumerator.deleteJobInList(job.name);

        return ok;
    }

    /**
     * Removes the point from memory, text file and database and tells the observer. The text
     * result is not checked, so the return covers memory and database only.
     */
    public boolean deleteSurveyPoint(SurveyObject p) {
        boolean isOk = false;
        if (p == null || p.name == null) {
            return isOk;
        }
        boolean isOk_mem = _memory.deleteSurveyPointInMemory(p);
        _text.deleteSurveyPointInTextFile(p);
        boolean isOk_db = _db.deleteSurveyPointInDataBase(p);
        removeItemNotification(p);
        isOk = isOk_mem && isOk_db;
        return isOk;
    }

    public boolean deleteSurveyTrajectory(SurveyTrajectory t) {
        boolean isOk = false;
        if (t == null || t.name == null) {
            return isOk;
        }
        boolean isOk_mem = _memory.deleteSurveyTrajectoryInMemory(t);
        _text.deleteSurveyTrajectoryInTextFile(t);
        boolean isOk_db = _db.deleteSurveyTrajectoryInDataBase(t);
        removeItemNotification(t);
        isOk = isOk_mem && isOk_db;
        return isOk;
    }
    
    /**
     * The text file is not touched here; saveDesignPoints rewrites it from memory.
     */
    public boolean deleteDesignPoint(DesignPoint p)
    {
        boolean isOk = false;
        if (p == null || p.name == null)
        {
            return isOk;
        }
        boolean isOk_mem = _memory.deleteDesignPointInMemory(p);
        boolean isOk_db = _db.deleteDesignPointInDataBase(p);
        removeItemNotification(p);
        isOk = isOk_mem && isOk_db;
        return isOk;
    }
    
    public boolean deleteAllDesignPoints()
    {
        boolean isOk_mem = _memory.deleteAllDesignPointsInMemory();
        boolean isOk_text = _text.deleteAllDesignPointsInTextFile();
        boolean isOk_db = _db.deleteAllDesignPointsInDataBase();
        boolean isOk = isOk_mem && isOk_text && isOk_db;
        return isOk;
    }
    
    /**
     * The TS text file is rewritten in full from the remaining memory list rather than edited for
     * the one point.
     */
    public boolean deleteTSPoint(TSPoint p)
    {
        boolean isOk = false;
        if (p == null || p.name == null)
        {
            return isOk;
        }
        
        boolean isOk_mem = _memory.deleteTSPointInMemory(p);
        
        if (_job_settings._shouldStoreToTextFiles)
        {
        	_text.saveTSPointsToTextFile(_memory.getTSPoints(), _memory._ts_boundary);
        }
        
        boolean isOk_db = _db.deleteTSPointInDataBase(p);
        
        removeItemNotification(p);
        
        isOk = isOk_mem && isOk_db;
        return isOk;
    }
    
    /**
     * An object without a database id (0) is rejected before any store is touched.
     */
    public boolean deleteComplexObject(VSComplexObject co) {
        boolean isOk = false;

        if (co == null || co.dbid == 0) {
            return isOk;
        }

        boolean isOk_mem = _memory.deleteComplexObjectInMemory(co);
        _text.deleteComplexObjectInTextFile(co);
        boolean isOk_db = _db.deleteComplexObjectInDataBase(co);

        removeComplexNotification(co);

        isOk = isOk_mem && isOk_db;

        return isOk;
    }
    
    /**
     * Once the base is non-null, memory, text (when enabled) and database are each asked to delete
     * it and the observer is notified whatever the results.
     */
    public boolean deleteRTKBase(RTKBase base)
    {
        boolean isOk = false;

        if (null == base)
            return isOk;

        boolean isOk_mem = _memory.deleteRTKBaseInMemory(base);

        boolean isOk_text = true;

        if (_job_settings._shouldStoreToTextFiles)
        {
            isOk_text = _text.deleteRTKBaseInTextFile(base);
        }

        boolean isOk_db = _db.deleteRTKBaseInDataBase(base);

        removeItemNotification(base);
        
        isOk = isOk_mem && isOk_text && isOk_db;

        return isOk;
    }

    public boolean isPointChanged() {
        return _isPointChanged;
    }

    public boolean isDesignPointChanged() {
        return _isDesignPointChanged;
    }
    
    public boolean isTSPointChanged() {
        return _isTSPointChanged;
    }

    /**
     * The database row, found by the old name, is rewritten only after memory accepted the change,
     * with the writer that matches the object's type. The observer is notified in every case.
     * _isPointChanged stays true only if it was already true and the memory update succeeded, so
     * this method can clear the flag but never set it.
     */
    public boolean updateSurveyPoint(String old_point_name, SurveyObject p) {
        boolean isOk = false;
        if (old_point_name == null || p == null) {
            return isOk;
        }
        boolean isOk_mem = _memory.updateSurveyPointInMemory(old_point_name, p);
        if (isOk_mem) {
            SurveyObject.EObjectType objType = p.objectType;
            if (objType == SurveyObject.EObjectType.OBJECT_POINT) {
                SurveyPoint sp = (SurveyPoint)p;
                _db.updateSurveyPointInDataBase(old_point_name, sp);
            }
            else if (objType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                SurveyTrajectory st = (SurveyTrajectory)p;
                _db.updateSurveyTrajectoryInDataBase(old_point_name, st);
            }
        } else {
            String some = old_point_name + " ";
        }
        updateItemNotification(p);
        _isPointChanged = _isPointChanged && isOk_mem;
        isOk = isOk_mem;
        return isOk;
    }

    public boolean updateSurveyTrajectory(String old_point_name, SurveyTrajectory t) {
        boolean isOk = false;
        if (old_point_name == null || t == null) {
            return isOk;
        }
        boolean isOk_mem = _memory.updateSurveyTrajectoryInMemory(old_point_name, t);
        if (isOk_mem) {
            _db.updateSurveyTrajectoryInDataBase(old_point_name, t);
        } else {
            String some = old_point_name + " ";
        }
        updateItemNotification(t);
        _isPointChanged = _isPointChanged && isOk_mem;
        isOk = isOk_mem;
        return isOk;
    }

    /**
     * Same pattern as updateSurveyPoint: database only after a successful memory update, a flag
     * that can only be cleared, and an observer notice in any case.
     */
    public boolean updateDesignPoint(String old_point_name, DesignPoint p)
    {
        boolean isOk = false;
        if (old_point_name == null || p == null)
        {
            return isOk;
        }
        boolean isOk_mem = _memory.updateDesignPointInMemory(old_point_name, p);
        if (isOk_mem)
        {
            _db.updateDesignPointInDataBase(old_point_name, p);
        }
        _isDesignPointChanged = _isDesignPointChanged && isOk_mem;
        isOk = isOk_mem;
        updateItemNotification(p);
        return isOk;
    }

    /**
     * Unlike the other updates, the TS flag is set straight from the memory result, and no
     * observer is notified.
     */
    public boolean updateTSPoint(String old_point_name, TSPoint p)
    {
        boolean isOk = false;
        if (old_point_name == null || p == null)
        {
            return isOk;
        }
        boolean isOk_mem = _memory.updateTSPointInMemory(old_point_name, p);
        _isTSPointChanged = isOk_mem;
        if (isOk_mem)
        {
            _db.updateTSPointInDataBase(old_point_name, p);
        }
        
        isOk = isOk_mem;
        return isOk;
    }

    /**
     * isFullUpdate and isRepresentationUpdate pass through to the database writer.
     * modifyComplexObject sends a representation-only update after a color change, and
     * removeComplexObjectVertex a full one after the vertex list shrank. Returns true for any
     * positive id and non-null object without checking either write.
     */
    public boolean updateComplexObject(long dbid, VSComplexObject co, boolean isFullUpdate, boolean isRepresentationUpdate) {
        boolean isOk = false;

        if (dbid <= 0) {
            return isOk;
        }

        if (co == null) {
            return isOk;
        }

        _memory.updateComplexObjectInMemory(dbid, co);
        _db.updateComplexObjectInDataBase(dbid, co, isFullUpdate, isRepresentationUpdate);

        isOk = true;
        return isOk;
    }

    /**
     * The database is updated only when memory found the base by dbid.
     */
    public boolean updateRTKBase(long dbid, RTKBase base) {
        boolean isOk = false;

        if (dbid <= 0) {
            return isOk;
        }

        boolean isOk_mem = _memory.updateRTKBaseInMemory(dbid, base);

        if (isOk_mem) {
            _db.updateRTKBaseInDataBase(dbid, base);
        }

        isOk = isOk_mem;

        return isOk;
    }

    /**
     * The vertex is added to the object, and the last index of the list after the add is stored
     * with it. With 3 vertices before, the new one is saved at index 3.
     */
    public boolean addComplexObjectVertex(VSComplexObject co, VSVertex v) {
        boolean isOk = false;

        if (co == null) {
            return isOk;
        }

        co.addVertex(v);

        int index = co.vertices.size() - 1;

        long dbid = _db.storeComplexObjectVertexToDataBase(v, co.dbid, index);

        isOk = dbid > 0;

        return isOk;
    }

    /**
     * Returns name itself when it is free, otherwise keeps applying NameGenerator.generateNextName
     * until a free name appears. After 1000 tries it returns 1 without checking it against
     * existing points.
     */
    public String generateNextPointName(String name) {
        int nAttemts = 1000;
        for (int i = 0; i < nAttemts; i++) {
            SurveyObject sp = findSurveyPoint(name);
            if (null == sp) {
                return name;
            }
            name = NameGenerator.generateNextName(name);
        }
        return "1";
    }

    /**
     * Same search over design points, starting from 1 when the name is null or empty.
     */
    public String generateNextDesignPointNameForAdd(String name)
    {
    	if (name == null || name.length() == 0)
    	{
    		name = "1";
    	}
        int nAttemts = 1000;
        for (int i = 0; i < nAttemts; i++)
        {
            DesignPoint sp = findDesignPoint(name);
            if (null == sp)
            {
                return name;
            }
            name = NameGenerator.generateNextName(name);
        }
        return "1";
    }

    /**
     * Tries the name as given, then name_2, name_3 and so on up to name_999. If P, P_2 and P_3
     * exist, the result is P_4. The loop starts at 1 so that the first pass tests the unchanged
     * name.
     */
    public String generateNextDesignPointNameForImport(String name)
    {
    	String old_name = name;
        int nAttemts = 1000;
        for (int i = 1; i < nAttemts; i++)
        {
            if (i > 1)
            	name = old_name + "_" + i;
            DesignPoint sp = findDesignPoint(name);
            if (null == sp)
            {
                return name;
            }
        }
        return "1";
    }

    /**
     * Same search over RTK base names in memory, with 1 as the fallback after 1000 tries.
     */
    public String generateNextRTKBaseName(String name) {
        int nAttemts = 1000;
        for (int i = 0; i < nAttemts; i++) {
            RTKBase sp = findRTKBaseByName(name);
            if (null == sp) {
                return name;
            }
            name = NameGenerator.generateNextName(name);
        }
        return "1";
    }

    /**
     * Static: it tests for a folder in the jobs folder rather than an entry in the job list, and
     * falls back to New Job after 1000 taken names.
     */
    public static String generateNextJobName(String old_name)
    {
        int nAttemts = 1000;

        File jobsFolder = FileFunctions.getJobsFolder();

        for (int i = 0; i < nAttemts; i++)
        {
        	File newFile = new File(jobsFolder, old_name);
            if (!newFile.exists())
            {
                return old_name;
            }
            old_name = NameGenerator.generateNextName(old_name);
        }

        return "New Job";
    }
    
    public String generateNextTSPointNameForAdd(String name)
    {
    	if (name == null || name.length() == 0)
    	{
    		name = "1";
    	}
        int nAttemts = 1000;
        for (int i = 0; i < nAttemts; i++)
        {
            TSPoint sp = findTSPoint(name);
            if (null == sp)
            {
                return name;
            }
            name = NameGenerator.generateNextName(name);
        }
        return "1";
    }

    /**
     * Renames p in place only when a survey object with the same name exists in memory.
     */
    public void checkSurveyPointName(SurveyObject p) {
        SurveyObject sp = findSurveyPoint(p.name);
        if (sp != null) {
            // generate new
            p.name = generateNextPointName(p.name);
        }
    }

    public void checkDesignPointName(DesignPoint p)
    {
        DesignPoint sp = findDesignPoint(p.name);
        if (sp != null)
        {
            // generate new
            p.name = generateNextDesignPointNameForImport(p.name);
        }
    }

    /**
     * Delegates to memory; vbrtkBase makes the same call before it updates the database.
     */
    public ArrayList<SurveyObject> vbrtkPreparePoints(BaseGUID guid)
    {
        ArrayList<SurveyObject> spoints = _memory.vbrtkPreparePoints(guid);

        return spoints;
    }

    /**
     * Takes the points memory prepares for the base's GUID, and the database then moves the base
     * to the new coordinate together with those points and returns how many it changed. After that
     * the survey point text file is rewritten when text output is on. A base without a GUID
     * returns 0.
     */
    public int vbrtkBase(RTKBase vbrtk_base, Coordinate new_vb_coordinate)
    {
        int nbPointsUpgraded = 0;

        if (null == vbrtk_base || null == vbrtk_base.guid)
        {
            return nbPointsUpgraded;
        }

        ArrayList<SurveyObject> spoints = _memory.vbrtkPreparePoints(vbrtk_base.guid);

        nbPointsUpgraded = _db.vbrtkBaseToDataBase(vbrtk_base, new_vb_coordinate, spoints);

        // store points to text file if stored in there
        if (getShouldWriteToTextFiles()) {
            _text.saveSurveyPointsToTextFile(_memory.getSurveyPoints(), _memory.getJobBoundary());
        }

        return nbPointsUpgraded;
    }

    public ArrayList<StakeoutInfo> getStakeoutInfos()
    {
        ArrayList<StakeoutInfo> stakes = _db.loadStakeoutInfosFromDataBase();

        return stakes;
    }

    /**
     * Always returns a SelectedPoint that carries the name and data source. Coordinate, code,
     * description and id are filled only when a point of that type is found; a survey object that
     * is not a plain point, such as a trajectory, leaves them unset. An RTK base's coordinate is
     * built as WGS84 from its stored latitude, longitude and altitude.
     */
    public SelectedPoint findSelectedPoint(String name, String type_str) {
        SelectPointDataSource.DataSourceType type = SelectPointDataSource.stringToType(type_str);
        SelectedPoint point = new SelectedPoint();
        point.dataSource = new SelectPointDataSource("" + type, type);
        point.name = name;
        switch (type) {
            case SURVEY: {
                SurveyObject obj = findSurveyPoint(name);
                if (obj == null) break;
                if (obj.objectType != SurveyObject.EObjectType.OBJECT_POINT) break;
                SurveyPoint default_point = (SurveyPoint)obj;
                point.cooordinate = default_point.getCoordinate();
                point.code = default_point.getCode();
                point.description = default_point.getComment();
                point.uniqueId = default_point.dbid;
                break;
            }
            case RTKBASE: {
                RTKBase default_point = findRTKBaseByName(name);
                if (default_point == null) break;
                point.cooordinate = Coordinate.WGS84Coordinate(default_point.latitude, default_point.longitude, default_point.altitude);
                point.code = default_point.getCode();
                point.description = default_point.getComment();
                point.uniqueId = default_point.dbid;
                break;
            }
            case TS: {
                TSPoint default_point = findTSPoint(name);
                if (default_point == null) break;
                point.cooordinate = default_point.getCoordinate();
                point.code = default_point.getCode();
                point.description = default_point.getComment();
                point.uniqueId = default_point.dbid;
                break;
            }
            case DESIGN: {
                DesignPoint default_point = findDesignPoint(name);
                if (default_point == null) break;
                point.cooordinate = default_point.getCoordinate();
                point.code = default_point.getCode();
                point.description = default_point.getComment();
                point.uniqueId = default_point.dbid;
                break;
            }
            default:
                break;
        }
        return point;
    }

    public StakeoutInfo findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType dataSourceType, String pointName)
    {
        if (_db == null) return null;
        return _db.findStakeoutForDesignPoint(dataSourceType, pointName);
    }

    public StakeoutInfo findStakeoutForSurveyPoint(String pointName)
    {
        if (_db == null) return null;
        return _db.findStakeoutForSurveyPoint(pointName);
    }

    public void saveDesignPoints() {
        if (getShouldWriteToTextFiles()) {
            _text.saveDesignPointsToTextFile(_memory.getDesignPoints());
        }
        _isDesignPointChanged = false;
    }

    /**
     * Builds the object from map input with the given line color and type code. It is stored in
     * memory and the database only; the text file is skipped.
     */
    public ComplexMapItem addComplexObject(String name, String code, String comment, int color, int complexObjectType) {
        VSComplexObject co = new VSComplexObject();
        co.name = name;
        co.code = code;
        co.comment = comment;
        co.representation = new MapRepresentation();
        co.representation.linecolor = color;
        co.type = VSComplexObject.int2ComplexObjectType(complexObjectType);

        storeComplexObject(co, false);
        return co;
    }

    /**
     * Text objects reuse the line color as text color and the line width as text size.
     */
    public ComplexMapItem addTextComplexObject(String complexObjectName, float textSize, int textColor) {
        VSComplexObject co = new VSComplexObject();
        co.name = complexObjectName;
        co.code = "";
        co.comment = "";
        co.representation = new MapRepresentation();
        co.representation.linecolor = textColor;
        co.representation.linewidth = textSize;
        co.type = VSComplexObject.ComplexObjectType.CO_TEXT;

        storeComplexObject(co, false);
        return co;
    }

    /**
     * A representation-only update, so the vertex rows are not rewritten.
     */
    public void modifyComplexObject(ComplexMapItem item, int color) {
        VSComplexObject co = (VSComplexObject)item;
        co.representation.linecolor = color;
        updateComplexObject(co.dbid, co, false, true);
    }
    public void removeComplexObject(ComplexMapItem item) {
        VSComplexObject co = (VSComplexObject)item;
        deleteComplexObject(co);
    }
    public void addComplexObjectVertex(ComplexMapItem item, Coordinate coordinate) {
        addComplexObjectVertex((VSComplexObject)item, new VSVertex(coordinate));
    }
    public void addComplexObjectVertex(ComplexMapItem item, String guid, double lat, double lon, double alt) {
        VSComplexObject co = (VSComplexObject)item;
        Coordinate coordinate = new Coordinate(new CSGUID(guid), lat, lon, alt);
        addComplexObjectVertex(co, new VSVertex(coordinate));
    }

    public void addComplexObjectVertex(ComplexMapItem item, int type, long dbid) {
        VSPointReference reference = new VSPointReference(type, dbid);
        VSComplexObject co = (VSComplexObject) item;
        VSVertex vertice = new VSVertex(null);
        vertice.point = reference;
        addComplexObjectVertex(co, vertice);
    }

    /**
     * A vertexIndex of -1 means the last vertex: with five vertices it becomes 4, while on an
     * empty object it stays -1 and the update is rejected.
     */
    @Override
    public void modifyComplexObjectVertex(ComplexMapItem item, int vertexIndex, String guid, double lat, double lon, double alt) {
        VSComplexObject co = (VSComplexObject) item;
        if (vertexIndex == -1) {
            vertexIndex = co.vertices.size()-1;
        }
        updateComplexObjectVertice(co, vertexIndex, guid, lat, lon, alt);
    }

    @Override
    public void modifyComplexObjectVertex(ComplexMapItem item, int vertexIndex, int type, long dbid) {
        VSComplexObject co = (VSComplexObject) item;
        updateComplexObjectVertice(co, vertexIndex, type, dbid);
    }

    /**
     * Removing a vertex shifts the later ones down by one index, which is why the whole object is
     * rewritten instead of a single vertex row.
     */
    public void removeComplexObjectVertex(ComplexMapItem item, int indexToRemove) {
        VSComplexObject co = (VSComplexObject)item;
        if (indexToRemove >= 0 && indexToRemove < co.vertices.size()) {
            co.vertices.remove(indexToRemove);
            updateComplexObject(co.dbid, co, true, false);
        }
    }

    public List<MapItem> getPoints() {
        List<SurveyObject> list = getSurveyPoints();
        List<MapItem> itemList = ListConverter.convertToMapItemArrayList(list);
        return itemList;
    }

    /**
     * Without a memory container the defaults are 1 for points and t1 for trajectories.
     */
    public String getLastPointName() {
        if (_memory != null) {
            return _memory._last_point_name;
        }
        return "1";
    }

    public void setLastPointName(String name) {
        if (_memory != null) {
            _memory._last_point_name = name;
        }
    }

    public String getLastTrajectoryName() {
        if (_memory != null) {
            return _memory._last_trajectory_name;
        }
        return "t1";
    }

    public void setLastTrajectoryName(String name) {
        if (_memory != null) {
            _memory._last_trajectory_name = name;
        }
    }

    public ArrayList<FeatureCodeLibrary> getCodeGroups() {
        ArrayList<FeatureCodeLibrary> codeGroups = _db.getCodeGroupsFromDataBase();
        return codeGroups;
    }

    /**
     * A code without a name is refused. The database is written first, then memory, then text when
     * enabled.
     */
    public boolean storeCode(FeatureCode code)
    {
        boolean ok = false;

        if (code == null || code.name == null)
            return ok;

        long dbid = _db.storeCodeToDataBase(code);

        boolean ok_db = dbid > 0;

        boolean ok_mem = _memory.storeCodeToMemory(code);

        boolean ok_txt = true;

        if (getShouldWriteToTextFiles())
        {
            ok_txt = _text.storeCodeToTextFile(code);
        }

        ok = ok_txt && ok_mem && ok_db;

        return ok;
    }

    /**
     * The old name locates the code in each store, and a blank new name is refused.
     */
    public boolean updateCode(String codename, FeatureCode code) {
        boolean ok = false;
        if (codename == null || code == null)
            return ok;
        if (code.name == null || code.name.trim().length() == 0)
            return ok;
        boolean ok_mem = _memory.updateCodeInMemory(codename, code);
        boolean ok_txt = true;
        if (getShouldWriteToTextFiles()) {
            ok_txt = _text.updateCodeInTextFile(codename, code);
        }
        boolean ok_db = _db.updateCodeInDataBase(codename, code);
        ok = ok_mem && ok_txt && ok_db;
        return ok;
    }

    public FeatureCode findCode(String name)
    {
        return _memory.findCode(name);
    }

    public FeatureCode findCodeByNumber(int number)
    {
        return _memory.findCodeByNumber(number);
    }

    /**
     * The database update receives the FeatureCode that memory holds after memory has already
     * counted the use.
     */
    public boolean updateCodeUsage(String codename) {
        boolean ok = false;
        if (codename == null)
            return ok;
        boolean ok_mem = _memory.updateCodeUsageToMemory(codename);
        boolean ok_txt = true;
        if (getShouldWriteToTextFiles()) {
            ok_txt = _text.updateCodeUsageToTextFile(codename);
        }
        FeatureCode code = findCode(codename);
        boolean ok_db = _db.updateCodeUsageToDataBase(code);
        ok = ok_mem && ok_txt && ok_db;
        return ok;
    }

    public ArrayList<FeatureCode> getCodes()
    {
        return _memory.getCodes();
    }

    public boolean deleteCode(FeatureCode code) {
        boolean ok = false;
        if ((code == null) || (code.name == null) || (code.name.trim().length() == 0))
            return ok;
        boolean ok_mem = _memory.deleteCodeInMemory(code.name);
        boolean ok_txt = true;
        if (getShouldWriteToTextFiles()) {
            ok_txt = _text.deleteCodeInTextFile(code.name);
        }
        boolean ok_db = _db.deleteCodeInDataBase(code);
        ok = ok_mem && ok_txt && ok_db;
        return ok;
    }

    /**
     * Also clears the text file, regardless of the text-file setting.
     */
    public boolean deleteAllCodes()
    {
        boolean isOk_mem = _memory.deleteAllCodesInMemory();
        boolean isOk_text = _text.deleteAllCodesInTextFile();
        boolean isOk_db = _db.deleteAllCodesInDataBase();
        boolean isOk = isOk_mem && isOk_text && isOk_db;
        return isOk;
    }

    /**
     * Checks the database rather than memory, and falls back to Code1 after 1000 taken names.
     */
    public String generateNextCodeNameForAdd(String name) {
        int nAttemts = 1000;
        for (int i = 0; i < nAttemts; i++) {
            boolean nameExist = _db.isCodeExistInDataBase(name);
            if (!nameExist) {
                return name;
            }
            name = NameGenerator.generateNextName(name);
        }
        return "Code1";
    }

    /**
     * Tries number, number+1, up to number+999 against the database. Starting from 5 it checks 5
     * through 1004, and returns 1 if every one is taken.
     */
    public int generateNextCodeNumberForAdd(int number) {
        int nAttemts = 1000;
        for (int i = number; i < number + nAttemts; i++) {
            boolean numberExist = _db.isCodeNumberExistInDataBase(i);
            if (!numberExist) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Replaces the job's .jcs files with new_cs_fav, or WGS84 when it is null, and stores that
     * favorite. When the system differs from the one in the settings, design points, TS points and
     * complex-object vertices are updated. With recompute_coordinates each coordinate is converted
     * to WGS84 and then into the new system; without it, coordinates tagged with the old system
     * are only retagged. Finally the new system becomes the working one and the settings are
     * saved.
     */
    public boolean changeJobCoordinateSystem(CSFavorite new_cs_fav, boolean recompute_coordinates)
    {
        if (new_cs_fav == null)
            new_cs_fav = CSFavorite.WGS84();

        File jobs_folder = FileFunctions.getJobsFolder();

        if (jobs_folder == null)
            return false; // serious error

        String job_name = getJobName();

        if (job_name == null || job_name.length() == 0)
            return false; // serious error

        File job_folder = new File(jobs_folder, job_name);

        if (!job_folder.exists())
            return false;   // error

        // remove old one
        String[] files = job_folder.list();
        // Every .jcs file in the job folder is deleted before the new favorite is stored.
        for (String file : files)
        {
            if (file != null && file.toLowerCase().endsWith(".jcs"))
            {
                File jcs_file = new File(job_folder, file);
                jcs_file.delete();
            }
        }

        storeCoordinateSystemFavorite(new_cs_fav);


        // recompute all coordinates to new cs

        if (_memory == null)
            return false;

        ConvertAndFormat con = ConvertAndFormat.getInstance();

        // Read before the settings change at the end, so it still names the job's current system.
        CSGUID old_guid = _job_settings._csid;

        if (!old_guid.equals(new_cs_fav.csid))
        {
            for (DesignPoint point : _memory._design_points)
            {
                if (point == null)
                    continue;

                // Work happens on a clone, so a conversion that fails part-way leaves the stored
                // coordinate as it was.
                Coordinate coord = point.getCoordinateClone();

                boolean ok1 = false;

                if (coord != null)
                {
                    if (recompute_coordinates)
                    {
                        // recompute
                        if (con.toWGS84(coord) && con.convertTo(coord, new_cs_fav.csid)) {
                            ok1 = true;
                        }

                    }
                    else
                    {
                        // change reference only
                        if (coord.csid.equals(old_guid)) {
                            coord.csid = new_cs_fav.csid;
                            ok1 = true;
                        }

                    }

                }

                // Write-back needs a database object: without one, neither memory nor the database
                // changes.
                if (_db != null && coord != null && ok1)
                {
                    point.setCoordinates(coord);
                    _db.updateDesignPointInDataBase(point.name, point);
                }
            }


            for (TSPoint point : _memory._ts_points)
            {
                if (point == null)
                    continue;

                Coordinate coord = point.getCoordinateClone();

                boolean ok1 = false;

                if (coord != null)
                {
                    if (recompute_coordinates)
                    {
                        // recompute
                        if (con.toWGS84(coord) && con.convertTo(coord, new_cs_fav.csid)) {
                            ok1 = true;
                        }

                    }
                    else
                    {
                        // change reference only
                        if (coord.csid.equals(old_guid)) {
                            coord.csid = new_cs_fav.csid;
                            ok1 = true;
                        }

                    }

                }

                if (_db != null && coord != null && ok1)
                {
                    point.setCoordinates(coord);
                    _db.updateTSPointInDataBase(point.name, point);
                }
            }

            for (VSComplexObject co: _memory._complex_objects)
            {

                for (VSVertex v: co.vertices)
                {
                    Coordinate coord = v.getCoordinateClone();

                    if (coord == null)
                        continue;

                    boolean ok1 = false;

                    if (recompute_coordinates)
                    {
                        // recompute
                        if (con.toWGS84(coord) && con.convertTo(coord, new_cs_fav.csid)) {
                            ok1 = true;
                        }

                    }
                    else
                    {
                        // change reference only
                        if (coord.csid.equals(old_guid)) {
                            coord.csid = new_cs_fav.csid;
                            ok1 = true;
                        }

                    }

                    if (_db != null && coord != null && ok1)
                    {
                        v.coordinate = coord;
                        _db.updateComplexObjectVertexInDataBase(co.dbid, (int) v.complex_object_index, v);
                    }
                }

            }

        }

        // write to job

        con.setCWS(new_cs_fav.csid);
        _job_settings._csid = new_cs_fav.csid;

        saveJobSettings();

        return true;
    }

    /**
     * Rewrites every survey point, trajectory epoch, design point and TS point from memory into
     * the database. It changes no values itself and always returns true.
     */
    public boolean updateCWSCoordinatesForPoints() {
        for (SurveyObject obj : _memory._points) {
            SurveyObject.EObjectType type = obj.objectType;
            if (type == SurveyObject.EObjectType.OBJECT_POINT) {
                SurveyPoint surveyPoint = (SurveyPoint)obj;
                if (_db != null) {
                    _db.updateSurveyPointInDataBase(surveyPoint.name, surveyPoint);
                }
            } else if (type == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
                SurveyTrajectory trajectory = (SurveyTrajectory)obj;
                for (GPSEpoch epoch : trajectory.getImmutableVertexes()) {
                    if (_db != null) {
                        _db.updateTrajectoryEpochInDataBase(epoch, trajectory);
                    }
                }
            }
        }

        for (DesignPoint designPoint : _memory._design_points) {
            if (_db != null) {
                _db.updateDesignPointInDataBase(designPoint.name, designPoint);
            }
        }

        for (TSPoint tsPoint : _memory._ts_points) {
            if (_db != null) {
                _db.updateTSPointInDataBase(tsPoint.name, tsPoint);
            }
        }

        return true;
    }

    public ReceiverInfo findGnssReceiverByReceiverId(String gnss_receiver_id)
    {
        ReceiverInfo ri = null;
        if (_db != null) {
            ri = _db.findGnssReceiverByReceiverId(gnss_receiver_id);
        }
        return ri;
    }

    public ReceiverInfo findGnssReceiverByDbid(long dbid)
    {
        ReceiverInfo ri = null;
        if (_db != null) {
            ri = _db.findGnssReceiverByDbid(dbid);
        }
        return ri;
    }

    /**
     * Cleans the string the same way setCorrectionSource does before storing it, so lookups and
     * stored rows match. Cleaning a string a second time leaves it unchanged, since it no longer
     * holds real line breaks or single quotes.
     */
    public CorrectionSourceDB findCorrectionSourceByStr(String correction_source)
    {
    	String clean_correction_source = settingStringToString(correction_source);
        CorrectionSourceDB csdb = _db.findCorrectionSourceByStr(clean_correction_source);
        return csdb;
    }

    public CorrectionSourceDB findCorrectionSourceByDbid(long correction_source_id)
    {
        CorrectionSourceDB csdb = _db.findCorrectionSourceByDbid(correction_source_id);
        return csdb;
    }

    /**
     * Unlike correction sources, the string is passed as is; setSurveySettings cleans and builds
     * it before calling.
     */
    public SurveySettingsDB findSurveySettingsByStr(String survey_settings)
    {
        SurveySettingsDB ssdb = _db.findSurveySettingsByStr(survey_settings);
        return ssdb;
    }

    public SurveySettingsDB findSurveySettingsByDbid(long survey_settings_id)
    {
        SurveySettingsDB ssdb = _db.findSurveySettingsByDbid(survey_settings_id);
        return ssdb;
    }

    public ControllerInfo getControllerInfo()
    {
        ControllerInfo ci = null;
        if (_db != null)
        {
            ci = _db.getControllerInfoFromDataBase();
        }
        return ci;
    }

    public void setControllerInfo(ControllerInfo ci)
    {
        if (_db != null)
        {
            _db.setControllerInfoToDataBase(ci);
        }
    }

    /**
     * Looks up the receiver whose database id is _lastGnssReceiverId.
     */
    public ReceiverInfo getLastReceiverInfo()
    {
        ReceiverInfo ri = null;
        if (_db != null)
        {
            ri = _db.getLastReceiverInfoFromDataBase(_lastGnssReceiverId);
        }

        return ri;
    }

    /**
     * Reuses the stored receiver with the same receiver id, or else stores this one and keeps its
     * new database id. Either way that id becomes _lastGnssReceiverId for the points that follow.
     * The rover flag reaches the database only when a new receiver is stored.
     */
    public void setReceiverInfo(ReceiverInfo ri, boolean isRover)
    {
        ri.isRover = isRover;
        if (_db != null) {
            ReceiverInfo foundRI = findGnssReceiverByReceiverId(ri.Id);
            boolean isNew = foundRI == null;
            if (isNew) {
                long dbid = _db.storeGnssReceiverToDataBase(ri, isRover);
                ri.dbid = dbid;
                if (getShouldWriteToTextFiles()) {
                    _text.storeGnssReceiverToTextFile(ri);
                }
            } else {
                ri = foundRI;
            }
            _lastGnssReceiverId = ri.dbid;
        }
    }

    /**
     * Deduplicates by the cleaned string: an existing row is reused, while a new one is stored in
     * the database and, when enabled, in the text file. Its id becomes _lastCorrectionSourceId.
     */
    public void setCorrectionSource(String correction_source_string)
    {
    	String clean_correction_source = settingStringToString(correction_source_string);
    	
        if (_db != null) {
            CorrectionSourceDB csdb = findCorrectionSourceByStr(clean_correction_source);
            boolean isNew = csdb == null;
            if (isNew) {
                // store in database and text file
                long dbid = _db.storeCorrectionSourceToDataBase(clean_correction_source);
                csdb = new CorrectionSourceDB(clean_correction_source, dbid);
                if (getShouldWriteToTextFiles()) {
                    _text.storeCorrectionSourceToTextFile(csdb);
                }
            }
            _lastCorrectionSourceId = csdb.dbid;
        }
    }

    public void setNoCorrectionSource()
    {
        _lastCorrectionSourceId = 0L;
    }

    /**
     * Only the [Rover], [Survey] and [CSFromVRS] sections of the cleaned settings count. They are
     * joined in that order into one key, so two strings that differ only elsewhere share one row,
     * and a missing section adds an empty string.
     */
    public void setSurveySettings(String survey_settings_string)
    {
        if (_db != null)
        {
        	String clean_correction_source = settingStringToString(survey_settings_string);
        	
        	String rover_group = extractSurveySettingGroup(clean_correction_source, "[Rover]");
        	
        	String survey_group = extractSurveySettingGroup(clean_correction_source, "[Survey]");
        	
        	String csfvrs_group = extractSurveySettingGroup(clean_correction_source, "[CSFromVRS]");
        	
        	String combined_group = rover_group + survey_group + csfvrs_group;
        	
            SurveySettingsDB ssdb = findSurveySettingsByStr(combined_group);

            boolean isNew = ssdb == null;

            if (isNew) {
                // store in database and text file
                long dbid = _db.storeSurveySettingsToDataBase(combined_group);
                ssdb = new SurveySettingsDB(combined_group, dbid);
                if (getShouldWriteToTextFiles()) {
                    _text.storeSurveySettingsToTextFile(ssdb);
                }
            }
            _lastSurveySettingId = ssdb.dbid;
        }
    }
    
    /**
     * Works on cleaned strings, where each line break is the two characters backslash and n, so a
     * blank line is the four-character text searched for here. The section runs from its header to
     * just past that blank line, or to the end. For the cleaned text
     * [Rover]\na=1\n\n[Survey]\nb=2, the result is [Rover]\na=1\n\n, and the +4 keeps the
     * separator.
     */
    public String extractSurveySettingGroup(String whole_group, String section)
    {
    	String sub_str = "";
    	
    	int section_pos = whole_group.indexOf(section);
    	
    	if (section_pos == -1)
    	{
    		return sub_str;
    	}
    	
    	int section_pos_end = whole_group.indexOf("\\n\\n", section_pos);
    	
    	if  (section_pos_end != -1)
    	{
    		section_pos_end = section_pos_end + 4;
    	}
    	else
    	{
    		section_pos_end = whole_group.length();
    	}
    	
    	sub_str = whole_group.substring(section_pos, section_pos_end);
    	
        return sub_str;
    }
    
    /**
     * Produces the single-line form stored in the database. After the password values are blanked,
     * CR and LF become the two-character texts \r and \n, and a single quote becomes &#39;. So
     * a'b, a line feed and c becomes a&#39;b\nc.
     */
    public static String settingStringToString(String str)
    {
    	
    	// passwords are removed while the line breaks are still real ones
    	str = removePasswords(str);
    	
    	str = str.replace("\n", "\\n");
    	
    	str = str.replace("\r", "\\r");
    	
    	str = str.replace("'", "&#39;");
    	
        return str;
    }
    
    /**
     * Reverses the escaping of settingStringToString; password values blanked there stay blank.
     */
    public static String stringToSettingString(String str)
    {
    	
    	str = str.replace("\\n", "\n");
    	
    	str = str.replace("\\r", "\r");
    	
    	str = str.replace("&#39;", "'");
    	
        return str;
    }

    /**
     * Blanks the values of the listed keys while keeping each key and its equals sign.
     */
    public static String removePasswords(String str) {
        str = removeIniSubstring(str, "Ntrip_Password=");
        str = removeIniSubstring(str, "RCV_Password=");
        str = removeIniSubstring(str, "RCVB_TCP_Password=");
        str = removeIniSubstring(str, "RCVB_NETHUB_Password=");
        str = removeIniSubstring(str, "GPRS_PASSWORD=");
        str = removeIniSubstring(str, "WLAN_PASSWORD=");
        return str;
    }

    /**
     * Cuts the text between the key's equals sign and the next line feed and keeps the line feed.
     * RCV_Password=abc, a line feed, then X=1 becomes RCV_Password=, a line feed, then X=1. The
     * first occurrence of the key is the one handled.
     */
    public static String removeIniSubstring(String str, String param) {
        int pos = str.indexOf(param);
        if (pos != -1) {
            int beginPos = pos + param.length();
            int endPos = str.indexOf("\n", beginPos);
            if (endPos != -1) {
                String begin = str.substring(0, beginPos);
                str = begin + str.substring(endPos);
            }
        }
        return str;
    }
    
    /**
     * Runs on every open but writes controller details only when the job has none yet, so the
     * device recorded first stays recorded.
     */
    public void setControllerInfoToJob()
    {
        if (null == getControllerInfo())
        {

            ControllerInfo ci = new ControllerInfo();
    		String controllerSN = getControllerSN();
    		if(controllerSN == null )
    		{
    			controllerSN = "Unknown";
    		}
            ci.controllerSN = controllerSN;
            ci.controllerManufacturer = android.os.Build.MANUFACTURER;
            ci.controllerProduct = android.os.Build.PRODUCT;
            ci.controllerBrand = android.os.Build.BRAND;
            ci.controllerDevice = android.os.Build.DEVICE;
            ci.controllerDeviceId = android.os.Build.ID;
            ci.controllerModel = android.os.Build.MODEL;
            ci.controllerDeviceSn = android.os.Build.SERIAL;
            ci.controllerDeviceReadableId = android.os.Build.DISPLAY;
            ci.controllerVersionInt = "" + android.os.Build.VERSION.SDK_INT;

			ci.controllerVersion = Build.VERSION.RELEASE;

            setControllerInfo(ci);
        }
    }
    /**
     * Reads the ro.serialno system property through reflection, because
     * android.os.SystemProperties is not public API. Any failure yields null, which
     * setControllerInfoToJob turns into Unknown.
     */
    public String getControllerSN() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
		}
		return serial;
	}

    /**
     * Null when there is no database, no stored region, or any edge is NaN, so callers only
     * receive complete regions.
     */
    @Override
    public MapRegion getMapRegion() {
        if (_db != null) {
            MapRegion mapRegion = _db.getMapRegion();
            if (mapRegion == null) {
                return null;
            }
            if (Double.isNaN(mapRegion.east) || Double.isNaN(mapRegion.north) ||
                Double.isNaN(mapRegion.south) || Double.isNaN(mapRegion.west)) {
                return null;
            }
            return mapRegion;
        }
        return null;
    }

    @Override
    public boolean setMapRegion(MapRegion region) {
        if (_db != null) {
            return _db.setMapRegion(region);
        }
        return false;
    }

    /**
     * Without a database object, the map setters here report false and the getters return fresh
     * default objects.
     */
    public boolean setBackgroundMap(BackgroundMapInfo bgmap) {
        if (_db != null) {
            return _db.setBackgroundMap(bgmap);
        }
        return false;
    }

    public BackgroundMapInfo getBackgroundMap() {
        if (_db != null) {
            return _db.getBackgroundMap();
        }
        return new BackgroundMapInfo();
    }

    public boolean setMapLayers(MapLayers mapLayers) {
        if (_db != null) {
            return _db.setMapLayers(mapLayers);
        }
        return false;
    }

    public MapLayers getMapLayers() {
        if (_db != null) {
            return _db.getMapLayers();
        }
        return new MapLayers();
    }

    /**
     * Maps the data source to the numeric item types used by the other overload: survey 1, design
     * 2, TS 4. Any other source becomes 0, which matches nothing, and the id is narrowed to int.
     */
    public MapItem getItemByTypeId(SelectedPoint sp) {
        if (sp == null || sp.dataSource == null) {
            return null;
        }
        int type = 0;
        switch (sp.dataSource.type) {
            case SURVEY:    type = 1; break;
            case DESIGN:    type = 2;  break;
            case TS:        type = 4;  break;
            default: break;
        }
        return getItemByTypeId(type, (int)sp.uniqueId);
    }

    /**
     * A linear search by database id. Types 1 and 6 both search the survey list, so there the
     * item's getDbType must also match; design and TS items are matched by id alone.
     */
    public MapItem getItemByTypeId(int type, int entID) {
        switch (type) {
            case 1:
            case 6:
            {
                List<MapItem> points = getPoints();
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).getDbId() == entID && points.get(i).getDbType() == type) {
                        return points.get(i);
                    }
                }
            } break;
            case 2:
            {
                List<DesignPoint> points = getDesignPoints();
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).getDbId() == entID) {
                        return points.get(i);
                    }
                }
            } break;
            case 4:
            {
                List<TSPoint> points = getTSPoints();
                for (int i = 0; i < points.size(); i++) {
                    if (points.get(i).getDbId() == entID) {
                        return points.get(i);
                    }
                }
            } break;
            default: break;
        }
        return null;
    }

    public JobArchiveSettings getJobArchiveSettings() {
        return _job_archive_settings;
    }

    // returns error string if error occured or empty string if all is OK
    public String archiveJobs(ArchiveJobProgressListener listener) {

        // Moves every job folder except the open one into the jobs subfolder of the archive
        // folder, but only after each precondition below has passed. An earlier archived copy is
        // removed first. The folder is then copied and the original deleted, or the partial copy
        // is removed when copying fails. Per-folder failures are only printed.
        if (_job_archive_settings == null) {
            return "No settings for archiving!";
        }

        if (!_job_archive_settings._shouldArchiveJobs) {
            return "Shouldn't archive";
        }

        if (_job_archive_settings._archiveJobFolder == null || !_job_archive_settings._archiveJobFolder.exists()) {
            return "Archive folder doesn't exist";
        }

        if (!_job_archive_settings._archiveJobFolder.canWrite()) {
            return "Can't write to archive folder";
        }

        String state = Environment.getExternalStorageState();

        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return "SD Card doesn't present!";
        }

        File archive_job_folder = new File(_job_archive_settings._archiveJobFolder, "jobs");
        if (!archive_job_folder.exists()) {
            boolean created = archive_job_folder.mkdir();
            if (!created) {
                return "Can't create jobs subfolder in the archive folder!";
            }
        }
        String job_name = getJobName();

        File jobsfolder = FileFunctions.getJobsFolder();
        // Stays empty when the jobs folder is unknown, so the loop does nothing.
        String[] job_folders = new String[0];
        if (jobsfolder != null) {
            job_folders = jobsfolder.list();
        }

        // Progress fires when it moved more than one point. For 3 folders the listener sees 0,
        // 33.3 and 66.7, and the first call fires because the start value is -5.
        double prev_percent = -5;   // show first step
        int i=0;
        for (String subjobfolder : job_folders) {
            double percent = i * 100.0 / job_folders.length;
            if (Math.abs(percent - prev_percent) > 1) {
                if (listener != null) {
                    listener.progress(subjobfolder, percent);
                }
                prev_percent = percent;
            }
            ++i;
            // check if it is job folder:
            if (subjobfolder.equals(job_name)) continue;    // it is opened job
            File job_folder = new File(jobsfolder, subjobfolder);
            String jobdbname = subjobfolder;
            File jobdbfile = JobEnumerator.getJobDBFile(jobdbname);
            // Folders without a job database are left where they are.
            if (!jobdbfile.exists()) continue; // skip folders without a DB file

            File dest_archive_job_folder = new File(archive_job_folder, subjobfolder);

            if (dest_archive_job_folder.exists()) {
                try {
                    FileFunctions.deleteFolder(dest_archive_job_folder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            boolean success = false;
            try {
                FileFunctions.copyFolder(job_folder, dest_archive_job_folder);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (success) {
                try {
                    FileFunctions.deleteFolder(job_folder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                //error, so delete half-copied folder
                try {
                    FileFunctions.deleteFolder(dest_archive_job_folder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return "";
    }

    // returns error string if error occured or empty string if all is OK
    public String unarchiveJobs(ArchiveJobProgressListener listener) {

        // Copies each archived job back into the jobs folder unless it is the open job or a folder
        // of that name already exists. The archive copy is kept, copy errors are only printed, and
        // progress works as in archiveJobs.
        if (_job_archive_settings == null) {
            return "No settings for unarchiving!";
        }

        if (!_job_archive_settings._shouldArchiveJobs) {
            return "Shouldn't unarchive";
        }

        if (_job_archive_settings._archiveJobFolder == null || !_job_archive_settings._archiveJobFolder.exists()) {
            return "Archive folder doesn't exist";
        }

        if (!_job_archive_settings._archiveJobFolder.canRead()) {
            return "Can't read to archive folder";
        }

        String state = android.os.Environment.getExternalStorageState();

        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            return "SD Card doesn't present!";
        }

        File archive_job_folder = new File(_job_archive_settings._archiveJobFolder, "jobs");
        if (!archive_job_folder.exists()) {
            return "No archive jobs folder!";
        }
        String job_name = getJobName();

        File archive_jobsfolder = FileFunctions.getArchiveJobsFolder();
        File jobsfolder = FileFunctions.getJobsFolder();
        String[] subjobfolders = new String[0];
        if (archive_jobsfolder != null) {
            subjobfolders = archive_jobsfolder.list();
        }

        double prev_percent = -5;   // show first step
        int i=0;
        for (String subjobfolder : subjobfolders) {
            double percent = i * 100.0 / subjobfolders.length;
            if (Math.abs(percent - prev_percent) > 1) {
                if (listener != null) {
                    listener.progress(subjobfolder, percent);
                }
                prev_percent = percent;
            }
            ++i;
            // check if it is job folder:
            if (subjobfolder.equals(job_name)) continue;    // it is opened job
            File archive_job_folder1 = new File(archive_jobsfolder, subjobfolder);
            File jobfolder1 = new File(jobsfolder, subjobfolder);
            if (jobfolder1.exists()) continue;    // look like it was copied before

            try {
                FileFunctions.copyFolder(archive_job_folder1, jobfolder1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    // returns false if the job folder doesn't exist or the copy to the archive folder failed
    public boolean archiveJob(String jobname) {
        // Without an archive folder, the job stays in place and counts as archived. Otherwise the
        // folder is copied to the archive's jobs subfolder and the original is deleted once the
        // copy exists, so the cloud sync below uploads from the archived location. A failed copy
        // removes the partial archive and returns false, and the sync then runs from the original
        // folder. Each cloud target syncs only when enabled and holding a token or account.
        File jobsfolder = FileFunctions.getJobsFolder();
        File job_folder = new File(jobsfolder, jobname);
        if (!job_folder.exists()) {
            return false; // job don't exists
        }
        if (_job_archive_settings == null) {
            return false;
        }
        boolean is_ok = false;
        if (_job_archive_settings._archiveJobFolder == null) {
            is_ok = true; // no archive location
        } else {
            File archive_job_folder = new File(new File(_job_archive_settings._archiveJobFolder, "jobs"), jobname);
            if (job_folder.exists()) {
                try {
                    FileFunctions.copyFolder(job_folder, archive_job_folder);
                    if (archive_job_folder.exists()) {
                        // delete original
                        FileFunctions.deleteFolder(job_folder);
                        job_folder = archive_job_folder;
                    }
                    is_ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    //remove the partly copied folder
                    try {
                        if (archive_job_folder.exists()) {
                            FileFunctions.deleteFolder(archive_job_folder);
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    is_ok = false;
                }
            } else {
                // job already archived
                is_ok = true;
            }
        }

        if (_job_archive_settings._useDropBox) {
            if (_job_archive_settings.getDropBoxToken() != null && _job_archive_settings.getDropBoxToken().length() > 0) {
                JobEnumerator.syncJobToDropBox(job_folder, _job_archive_settings);
            }
        }
        if (_job_archive_settings._useGoogleDrive) {
            if (_job_archive_settings.getGoogleDriveAccount() != null && _job_archive_settings.getGoogleDriveAccount().length() > 0) {
                JobEnumerator.syncJobToGoogleDrive(job_folder, _job_archive_settings);
            }
        }
        if (_job_archive_settings._useOneDrive) {
            if (_job_archive_settings.getOneDriveToken() != null && _job_archive_settings.getOneDriveToken().length() > 0) {
                JobEnumerator.syncJobToOneDrive(job_folder, _job_archive_settings);
            }
        }

        return is_ok;
    }

    // copies the job folder from the archive back to the jobs folder
    public boolean unarchiveJob(String jobname) {
        // makeSubfolder finds or creates the target folder first; the archive copy stays in place.
        File archive_jobsfolder = FileFunctions.getArchiveJobsFolder();
        if (archive_jobsfolder == null) {
            return false;
        }
        File jobsfolder = FileFunctions.getJobsFolder();
        if (jobsfolder == null) {
            return false;
        }
        File job_folder = FileFunctions.makeSubfolder(jobsfolder, jobname);
        if (job_folder == null) {
            return false;
        }
        File archive_job_folder = new File(archive_jobsfolder, jobname);
        boolean is_ok = false;
        try {
            FileFunctions.copyFolder(archive_job_folder, job_folder);
            is_ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is_ok;
    }

    @Override
    public String[] getHybridRTKFilenames() {
        ArrayList<String> filenames = new ArrayList<>();
        if (_db != null) {
            _db.getHybridRTKFilenames(filenames);
        }
        return filenames.toArray(new String[0]);
    }
    /**
     * Cuts at the last dot, so a.b.tps gives a.b. A name with no dot, or whose only dot is its
     * first character such as .tps, is returned unchanged.
     */
    public String stripExtension(final String str) {

        if (str == null) return null;

        // Get position of last '.'.
        int pos = str.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.
        if (pos <= 0) return str;

        // Otherwise return the string, up to the dot.
        return str.substring(0, pos);
    }
    /**
     * Tries the name without its extension first, then the name as given: abc.tps is looked up as
     * abc, then as abc.tps.
     */
    public SurveyObject findSurveyPointByHybridRTKFilename(String filename) {
        if (filename == null) {
            return null;
        }
        String filename1 = stripExtension(filename);
        SurveyObject object = _memory.findSurveyPointByHybridRTKFilename(filename1);
        if (object != null) return object;
        object = _memory.findSurveyPointByHybridRTKFilename(filename);
        return object;
    }

    /**
     * The three transaction calls forward to the job database and do nothing without one.
     */
    public void beginTransaction() {
        if (_db != null) {
            _db.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (_db != null) {
            _db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (_db != null) {
            _db.endTransaction();
        }
    }

    public JobEnumerator getJobEnumerator() {
        return _jobEnumerator;
    }

    public void setIsKeepDescriptionAfterSurvey(boolean isKeeped) {
        if (_db != null) {
            _db.setShouldKeepDescriptionAfterSurvey(isKeeped);
        }
    }

    /**
     * Null when no triangulation object exists, whereas the two methods below create one on
     * demand, and loadSurfaceTriangles then restores it.
     */
    public TriangleMesh getSurfaceTriangleMesh() {
        if (_surface_triangles == null) return null;
        return _surface_triangles.getMesh();
    }

    public SurfaceTriangles getSurfaceTriangles() {
        if (_surface_triangles == null) {
            _surface_triangles = new SurfaceTriangles();
        }
        return _surface_triangles;
    }

    public void loadSurfaceTriangles() {
        if (_surface_triangles == null) {
            _surface_triangles = new SurfaceTriangles();
        }
        _surface_triangles.restore();
    }

    /**
     * Replaces the object rather than emptying it, so references handed out earlier keep the old
     * triangles.
     */
    public void clearSurfaceTriangles() {
        _surface_triangles = new SurfaceTriangles();
    }

    /**
     * Returns an empty string when the id is unknown or its text is null.
     */
    @Override
    public String getCorrectionSource(int correction_source_id) {
        CorrectionSourceDB corrSource = findCorrectionSourceByDbid(correction_source_id);
        if (corrSource != null && corrSource.str != null) {
            return corrSource.str;
        }
        return "";
    }

    /**
     * Requires an antenna id; the text file is written only when text output is on.
     */
    public boolean storeAntenna(AntennaParameters antennaParameters) {
        boolean isOk = false;
        if (antennaParameters == null || antennaParameters.id == null) {
            return isOk;
        }
        if (getShouldWriteToTextFiles()) {
            _text.storeAntennaToTextFile(antennaParameters);
        }
        boolean isOkDB = _db.storeAntennaToDataBase(antennaParameters);
        isOk = isOkDB; // the text file result is not taken into account
        return isOk;
    }

    @Override
    public String getCurrentJobName() {
        return getJobName();
    }

    /**
     * Adds an outside point to the job as a design point. The coordinate is cloned and converted
     * to the working coordinate system, so the caller's object is not changed. It is then stored
     * through storeDesignPoint, which may rename it on a name clash.
     */
    @Override
    public boolean addToJob(String pointName, String code, String description, com.eldenia.cs.Coordinate coordinate) {
        DesignPoint dp = new DesignPoint();
        dp.name = pointName;
        dp.code = code;
        dp.description = description;
        ConvertAndFormat instance = ConvertAndFormat.getInstance();
        Coordinate coordinate1 = coordinate.clone();
        instance.toCWS(coordinate1);
        dp.setCoordinates(coordinate1);
        return storeDesignPoint(dp);
    }

    /**
     * Returns a new adapter on each call. It writes contouring output into this job as complex
     * objects kept in memory and the database, but not in text files.
     */
    public IIsolines getIIsolines() {
        return new IIsolines() {
            @Override
            public boolean deleteAllIsolinesAndTriangles() {
                // True only when both stores were cleared; a missing store counts as failure.
                boolean ok_mem = false;

                if (_memory != null) {
                    ok_mem = _memory.deleteAllIsolinesAndTrianglesInMemory();
                }

                boolean ok_db = false;

                if (_db != null) {
                    ok_db = _db.deleteAllIsolinesAndTrianglesInDataBase();
                }

                return ok_mem && ok_db;
            }

            @Override
            public boolean addTriangles(Double[] xyzabc) {
                ConvertAndFormat instance = ConvertAndFormat.getInstance();
                CSGUID csguid = instance.getCWS().csid;

                // 9 values per triangle: three vertices of x, y, z
                int num_of_triangles = xyzabc.length / 9;
                // Integer division drops a trailing partial triangle: 20 values give 2 triangles,
                // and the last 2 values go unused.
                for (int n = 0; n < num_of_triangles; ++n) {
                    // Each triangle becomes a three-vertex object coded TRIANGLE and named by its
                    // 1-based position, with vertex indices 0, 1 and 2 in list order.
                    VSComplexObject co = new VSComplexObject();
                    co.name = "" + (n+1);
                    co.code = "TRIANGLE";
                    co.vertices = new ArrayList<>();
                    Coordinate coord = new Coordinate(csguid, xyzabc[n*9+0], xyzabc[n*9+1], xyzabc[n*9+2]);
                    VSVertex vert = new VSVertex(coord);
                    vert.complex_object_id = co.dbid;
                    vert.complex_object_index = 0;
                    co.vertices.add(vert);
                    coord = new Coordinate(csguid, xyzabc[n*9+3], xyzabc[n*9+4], xyzabc[n*9+5]);
                    vert = new VSVertex(coord);
                    vert.complex_object_id = co.dbid;
                    vert.complex_object_index = 1;
                    co.vertices.add(vert);
                    coord = new Coordinate(csguid, xyzabc[n*9+6], xyzabc[n*9+7], xyzabc[n*9+8]);
                    vert = new VSVertex(coord);
                    vert.complex_object_id = co.dbid;
                    vert.complex_object_index = 2;
                    co.vertices.add(vert);
                    storeComplexObject(co, false);
                }
                return true;
            }

            @Override
            public boolean addContours(Enumeration<Contour> elements) {
                // Colors cycle by contour count: the 13th contour (num 12) takes index 12 % 12 =
                // 0, which is blue again.
                int[] colors = new int[]{Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.DKGRAY, Color.RED, Color.MAGENTA, Color.YELLOW, Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY};

                int num = 0;
                ConvertAndFormat instance = ConvertAndFormat.getInstance();
                CSGUID csguid = instance.getCWS().csid;
                while (elements.hasMoreElements()) {
                    Contour contour = elements.nextElement();
                    double elevation = contour.getElevation();
                    double[][] points = contour.getPoints();
                    VSComplexObject co = new VSComplexObject();
                    // Each contour is named by its elevation as formatted by ConvertAndFormat and
                    // coded ISOLINE, and all its vertices take that elevation as height.
                    co.name = instance.coordinateToString(elevation);
                    co.code = "ISOLINE";
                    co.vertices = new ArrayList<>();
                    co.representation = new MapRepresentation();
                    int color = colors[num % colors.length];
                    co.representation.linecolor = color;
                    for (int n = 0; n < points.length; ++n) {
                        Coordinate coord = new Coordinate(csguid, points[n][0], points[n][1], elevation);
                        VSVertex vert = new VSVertex(coord);
                        vert.complex_object_id = co.dbid;
                        vert.complex_object_index = n;
                        co.addVertex(vert);
                    }
                    storeComplexObject(co, false);
                    ++num;
                }
                return true;
            }
        };
    }

    // Observers
    public WeakReference weakObserver;

    /**
     * Only one observer is kept: registering replaces the previous one, and the weak reference
     * lets it be collected without unregistering.
     */
    public void registerObserver(JobDbObserver obj){
        weakObserver = new WeakReference(obj);
    }

    // Notifies the Observer of updates.
    public void updateItemNotification(MapItem item) {
        // Does nothing when no observer is registered or it has been collected; the two removal
        // notices below work the same way.
        JobDbObserver obs = null;
        if (weakObserver != null) {
            obs = (JobDbObserver)weakObserver.get();
        }
        if (obs != null) {
            obs.updateDbItem(item);
        }
    }

    public void removeItemNotification(MapItem item) {
        JobDbObserver obs = null;
        if (weakObserver != null) {
            obs = (JobDbObserver)weakObserver.get();
        }
        if (obs != null) {
            obs.removeDbItem(item);
        }
    }

    public void removeComplexNotification(ComplexMapItem item) {
        JobDbObserver obs = null;
        if (weakObserver != null) {
            obs = (JobDbObserver)weakObserver.get();
        }
        if (obs != null) {
            obs.removeDbComplex(item);
        }
    }
}
