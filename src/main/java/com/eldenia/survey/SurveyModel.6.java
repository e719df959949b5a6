package com.eldenia.survey;

import android.hardware.SensorEventListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TSStation;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SurveyModel extends com.eldenia.utils.internationalization.T implements MapCurrentPositionListener, SensorEventListener {

    public ESurveyMode _survey_status;
    public int _total_epoch_count;
    public int _accepted_epoch_count;
    public int _rejected_epoch_count;
    public Date _beginTime;
    public Date _endTime;
    public boolean _isResultReady;
    public EpochAverager _result_position,_result_position_hybridrtk;
    public Coordinate _previous_point_coordinate;
    public MapItem _lastSurveyedObject;
    public RTKBase _base;
    public TSStation _ts_base;
    public String _hybridRTKFileName;
    public String _RTPKString;
    public String _RTPKStringMutex;

    public SurveyTrajectory _current_trajectory;
    public String _mutexCurrentTrajectory;

    public enum ESurveyMode {
        ESM_STOPPED,
        ESM_STARTED
    }

    /**
     * DUPLICATE and ERROR mean nothing was stored; HYBRID_RTK means the point was stored and
     * refers to a hybrid RTK file.
     */
    public enum EStorePointResult {
        OK,
        HYBRID_RTK,
        DUPLICATE,
        ERROR
    }

    /**
     * This code is shared between the Survey scenario and the Stake out scenario.
     */
    public EStorePointResult stopPointSurveying(boolean storePoint) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopPointSurveying: isStore=" + storePoint);
        SurveySettings settings = SurveySettings.getInstance();
        ReceiverModel receiver = ReceiverModel.getInstance();
        boolean isStakeout = settings._isSurveyingInStakeout;
        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;

        // With lift-and-tilt active, epoch collection continues after the point is stopped.
        if (!isLiftAndTiltActivated())
            receiver.setCollectEpochs(false);

        receiver.getEpochs();
        if (!isTS) {
            if (receiver.isWorking()) {
                boolean writeStopEvents = settings._isSNGMode || settings._isRTKMode;
                // A marker name is written only in stop-and-go or RTK mode; otherwise the stop
                // events carry null.
                String markerName = writeStopEvents ? settings._pointName : null;
                receiver.writeStopEvents(markerName);
                receiver.setDynamicMode(true);
                programSessionToClear();
            }
            if (isHybridRTKOn() || isRTPKOn()) {
                receiver.stopReceiverFileB();
                // The hybrid RTK file is kept only when there is no current epoch and the hybrid
                // RTK result is ready; in every other case it is deleted.
                if (hasCurrentEpoch() || !isHybridRTKReady())
                    deleteHybridRTKFile();
            }
        }
        _endTime = new Date(System.currentTimeMillis());
        settings._endTime = new Date(System.currentTimeMillis());
        _survey_status = ESurveyMode.ESM_STOPPED;
        EStorePointResult result = EStorePointResult.OK;

        // A point or trajectory end is stored only in RTK mode, with a ready result and storePoint
        // set. Either way the survey type falls back to RTK afterwards.
        if (settings._isRTKMode) {
            if (_isResultReady && storePoint) {
                if (!isStakeout) {
                    SurveySettings.SurveyType surveyType = settings._surveyType;
                    if (surveyType == SurveySettings.SurveyType.STATIC
                            || surveyType == SurveySettings.SurveyType.REMOTE_TS) {
                        result = storePointAndNext();
                    } else if (surveyType == SurveySettings.SurveyType.TRAJECTORY) {
                        if (settings._isFastSurvey || settings._is5HzMode)
                            receiver.enableMessagesForSurvey(false);
                        // The trajectory name advances and the previous vertex is cleared even
                        // when storing the trajectory end failed.
                        if (!settings._trajectoryAsPoints)
                            if (!storeTrajectoryEnd())
                                result = EStorePointResult.ERROR;
                        settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
                        if (! settings._isKeepDescriptionsAfterSurvey)
                            settings._pointDescription = "";
                        settings._previousTrajectoryVertex = null;
                    }
                } else {
                    if (!storeStakeout())
                        result = EStorePointResult.ERROR;
                }
            }
            settings._surveyType = SurveySettings.SurveyType.RTK;
        }
        else if (settings._isSNGMode) {
            settings._pointName = NameGenerator.generateNextName(settings._pointName);
            if (! settings._isKeepDescriptionsAfterSurvey)
                settings._pointDescription = "";
            settings._surveyType = SurveySettings.SurveyType.STOP_AND_GO;
        }
        return result;
    }

    /**
     * This code is shared between the Survey scenario and the Remote TS scenario.
     */
    public EStorePointResult storePointAndNext() {
        boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isTS=" + isTS);
        // The duplicate check runs first and may change _result_position or delete the old point.
        // Any result other than OK returns without storing and without advancing the point name.
        EStorePointResult result = isTS
            ? checkDuplicateTSPoint()
            : checkDuplicateSurveyPoint();
        if (result != EStorePointResult.OK)
            return result;

        EStorePointResult res = storePoint(isTS);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePointAndNext isOK=" + res);
        SurveySettings settings = SurveySettings.getInstance();
        // The name advances after OK and HYBRID_RTK. After ERROR it stays, so the same name can be
        // used again on the next attempt.
        if (res != EStorePointResult.ERROR) {
            settings._pointName = SurveySettings.generateNextSiteName(settings._pointName);
            if (! settings._isKeepDescriptionsAfterSurvey)
                settings._pointDescription = "";
        }
        return res;
    }

    public EStorePointResult checkDuplicateSurveyPoint() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        SurveyObject so = db.findSurveyPoint(settings._pointName);
        if (so != null) {
            switch (settings._duplicatePointStrategy) {
                case COMPARE:
                    return EStorePointResult.DUPLICATE;
                // AVERAGE folds the stored position into _result_position, which must be non-null
                // here, and deletes the old point only when average2 succeeds. An existing object
                // that is not a SurveyPoint is neither averaged nor deleted, and the new point is
                // still stored under the same name.
                case AVERAGE:
                    if (so instanceof SurveyPoint) {
                        SurveyPoint sp = (SurveyPoint)so;
                        GPSEpoch epoch = sp.position;
                        if (_result_position.average2(epoch)) {
                            db.deleteSurveyPoint(so);
                        }
                    }
                    break;
                case REWRITE:
                    db.deleteSurveyPoint(so);
                    break;
                // An unknown strategy is treated like COMPARE, so nothing is stored.
                default:
                    return EStorePointResult.DUPLICATE;
            }
        }
        return EStorePointResult.OK;
    }

    public EStorePointResult checkDuplicateTSPoint() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        TSPoint so = db.findTSPoint(settings._pointName);
        if (SurveyDebug.shouldWriteSurveyDebug())
        SurveyDebug.writeSurveyDebug("SurveyModel.checkDuplicateTSPoint so="+so);
        if (so != null) {
            switch (settings._duplicatePointStrategy) {
                case COMPARE:
                    return EStorePointResult.DUPLICATE;
                // Unlike the GNSS case, the old TS point is deleted whatever average2 returns, but
                // only when it has a coordinate. Angles and distance join the epoch only when the
                // old measurement has them.
                case AVERAGE:
                    Coordinate coordinate = so.getCoordinate();
                    if (coordinate != null) {
                        TSEpoch epoch = new TSEpoch();
                        epoch.setNEH(
                                coordinate.n(),
                                coordinate.e(),
                                coordinate.h(),
                                coordinate.csid);
                        TSMeasurement m = so.measurement;
                        if (m != null && m.hasHAVAD) {
                            epoch.setHAZAD(m.ha, m.za, m.distance, m.distance_type);
                        }
                        _result_position.average2(epoch);
                        db.deleteTSPoint(so);
                    }
                    break;
                case REWRITE:
                    db.deleteTSPoint(so);
                    break;
                default:
                    return EStorePointResult.DUPLICATE;
            }
        }
        return EStorePointResult.OK;
    }

    /**
     * Returns "" when there is no target. When a selected point with the target's name already has
     * coordinates, the base name gets "_st", and the job then derives the next free name from that
     * base.
     */
    public String generateStakeoutSurveyPointName() {
        JobDB db = JobDB.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        SelectedPoint os = settings.isSurfaceStakeout() ?
            settings.getStakedOut().design : settings.getTarget();
        if (os == null)
            return "";

        String name = os.name;
        if (settings.isPointStakeout()) {
            SelectPointDataSource ds = os.dataSource;
            SelectedPoint existingPoint = ds != null ?
                    db.findSelectedPoint(os.name, SelectPointDataSource.typeToString(ds.type)) :
                    null;
            if (existingPoint != null && existingPoint.cooordinate != null) {
                // A point with this name already has coordinates
                name = os.name + "_st";
            }
        }
        return db.generateNextPointName(name);
    }

    public boolean storeStakeout() {
        boolean result = false;
        if (_accepted_epoch_count != 0 && _result_position != null) {
            JobDB db = JobDB.getInstance();
            SurveySettings settings = SurveySettings.getInstance();
            SelectedPoint target = settings.isSurfaceStakeout() ?
                settings.getStakedOut().design : settings.getTarget();
            if (target == null)
                return false;
            // The point name and description are swapped for the stakeout point and then restored.
            // The job's last point name is restored too, so a stakeout point does not shift the
            // naming of survey points.
            String lastPointName = db.getLastPointName();
            String pointDescription = settings._pointDescription;
            String oldPointName = settings._pointName;
            String stakedOutPointName = generateStakeoutSurveyPointName();
            settings._pointName = stakedOutPointName;
            settings._pointDescription = "";
            boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
            EStorePointResult surveyResult = storePoint(isTS);
            db.setLastPointName(lastPointName);
            settings._pointDescription = pointDescription;
            if (surveyResult != EStorePointResult.ERROR) {
                // newly created point
                String srcType = !isTS ?
                    SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.SURVEY) :
                    SelectPointDataSource.typeToString(SelectPointDataSource.DataSourceType.TS);
                settings._stakedOut.survey = db.findSelectedPoint(stakedOutPointName, srcType);
            }
            // The stakeout record is stored and the next target selected even when storing the
            // point failed. In that case the record has no survey point attached.
            settings._pointName = oldPointName;
            db.storeStakeout(settings._stakedOut);
            settings.nextTarget();
            result = surveyResult != EStorePointResult.ERROR;
        }
        return result;
    }

    public TSEpoch getResultPosition() {
        TSEpoch position = null;
        if (_result_position != null && _result_position.isResultReady())
            position = _result_position.getResultPosition();

        // With lift-and-tilt active, the last epoch is left out of the result, and the result is
        // null until the averager is ready.
        if (isLiftAndTiltActivated()) {
            position = _result_position != null && _result_position.isResultReady() ?
                    _result_position.getResultPositionWithoutLastEpoch() : null;
        }
        return position;
    }

    public SurveyPoint prepareSurveyPoint() {

        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);
        SurveySettings settings = SurveySettings.getInstance();
        GPSEpoch position = getResultPosition();
        // use the hybrid rtk result if it's ready and there was no real-time data.
        if (position == null) {
            if (!isHybridRTKReady())
                return null;

            position = _result_position_hybridrtk != null && _result_position_hybridrtk.isResultReady() ?
                    _result_position_hybridrtk.getResultPosition() : null;
            if (position == null)
                return null;
        }
        if (settings._verifyMode) {
            Coordinate coordinate = position.getCoordinate();
            // In verify mode a position whose latitude and longitude are both within 0.00001
            // degrees of zero (about 1.1 m at the equator) is treated as having no fix. For
            // example, 0.000004, -0.000007 is rejected.
            if (Math.abs(coordinate.lat()) < 0.00001 && Math.abs(coordinate.lon()) < 0.00001)
                return null;
        }

        SurveyPoint sp = new SurveyPoint();

        // Locale.US keeps the digits of the stored times independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String starttime = "";
        String endtime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);
        if (_endTime != null)
            endtime = sdf.format(_endTime);

        sp.base = _base;
        sp.name = settings._pointName;
        sp.description = settings._pointDescription;
        sp.code = settings._pointCode;
        sp.featurecodevalues = settings._pointFeatureCodeValues;
        sp.position = position.clone();
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            Coordinate coordinate = sp.position.getCoordinate();
            if (coordinate != null)
                SurveyDebug.writeSurveyDebug("StorePoint:position=" + coordinate.lat() + "," + coordinate.lon() + "," + coordinate.alt());
        }
        sp.antenna_id = settings.getAntennaID(false);
        sp.antenna_height = settings.getAntennaHeight(false);
        sp.isAntennaHeightSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        sp.antenna_vertical_offset = settings.getAntenaVerticalHeightOffset(false);
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            String verticalOffset = !sp.isAntennaHeightSlant ?
                    String.format(Locale.US, "+%.4f", sp.antenna_vertical_offset) :
                    "";
            SurveyDebug.writeSurveyDebug("StorePoint:Antenna=" + sp.antenna_id + " " + String.format("%.4f", sp.antenna_height) +
                    " " + (sp.isAntennaHeightSlant ? "s" : "v") + " " + verticalOffset);
        }
        sp.starttime = starttime;
        sp.endtime = endtime;
        sp.total_epoch_count = _total_epoch_count;
        sp.accepted_epoch_count = _accepted_epoch_count;
        sp.rejected_epoch_count = _rejected_epoch_count;
        sp.hybridRTKFilename = _hybridRTKFileName;
        sp.hybridRTKStatus = 0;
        // _RTPKString is read only under _RTPKStringMutex, which must be non-null because
        // synchronizing on null throws.
        synchronized (_RTPKStringMutex) {
            sp.RTPK = _RTPKString != null ? new String(_RTPKString) : null;
        }
        return sp;
    }
    public TSPoint prepareTSPoint() {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("StorePoint:_accepted_epoch_count=" + _accepted_epoch_count);
        SurveySettings settings = SurveySettings.getInstance();
        TSEpoch position = getResultPosition();
        if (position == null)
            return null;

        TSPoint sp = new TSPoint();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String starttime = "";
        String endtime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);
        if (_endTime != null)
            endtime = sdf.format(_endTime);

        sp.base = _ts_base;
        sp.name = settings._pointName;
        sp.description = settings._pointDescription;
        sp.code = settings._pointCode;
        sp.featurecodevalues = settings._pointFeatureCodeValues;
        ConvertAndFormat caf = ConvertAndFormat.getInstance();
        Coordinate coordinate = position.getCoordinate();
        // Coordinates are set only when the conversion succeeds; otherwise the TS point is stored
        // without them.
        if (coordinate != null && caf.toCWS(coordinate))
            sp.setCoordinates(coordinate);
        if (sp.measurement == null)
            sp.measurement = new TSMeasurement();
        TSMeasurement measurement = sp.measurement;
        // With no station set, the measurement starts from an empty name.
        measurement.fromPoint = settings._ts_station != null ? settings._ts_station.name : "";
        measurement.toPoint = sp.name;

        if (position.hasHAVAD) {
            measurement.hasHAVAD = true;
            measurement.ha = position.ha;
            measurement.za = position.za;
            measurement.distance = position.d;
            measurement.distance_type = position.dtype;
            measurement.circle = position.circle;
            measurement.hrms = position.rms_h;
            measurement.vrms = position.rms_v;
            measurement.temp = 0;
            measurement.Krefl = 0;
        }
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            coordinate = position.getCoordinateNEH();
            if(coordinate != null)
                SurveyDebug.writeSurveyDebug("StorePoint:position=" + coordinate.n() + "," + coordinate.e() + "," + coordinate.h());
        }
        measurement.instrument_height = settings._ts_hi;
        measurement.mark_height = settings._ts_hr;
        measurement.mark_height_offset = settings._ts_hr_const;
        measurement.starttime = starttime;
        measurement.endtime = endtime;
        measurement.epoch_total = _total_epoch_count;
        measurement.epoch_accepted = _accepted_epoch_count;
        measurement.epoch_rejected = _rejected_epoch_count;
        sp.time = starttime;
        return sp;
    }

    /**
     * HYBRID_RTK is returned only when the store succeeded and the point names a non-empty hybrid
     * RTK file; the TS branch never returns it. _lastSurveyedObject and _previous_point_coordinate
     * are updated even when the store fails.
     */
    public EStorePointResult storePoint(boolean isTS) {
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.storePoint isTS=" + isTS);
        if (!isTS) {
            SurveyPoint sp = prepareSurveyPoint();
            if (sp == null)
                return EStorePointResult.ERROR;
            EStorePointResult result = EStorePointResult.ERROR;
            if (JobDB.getInstance().storeSurveyPoint(sp)) {
                result = EStorePointResult.OK;
            }
            if (result == EStorePointResult.OK &&
                    sp.hybridRTKFilename != null && sp.hybridRTKFilename.length() > 0) {
                result = EStorePointResult.HYBRID_RTK;
            }

            _lastSurveyedObject = sp;
            _previous_point_coordinate = sp.getCoordinate();

            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            if (_previous_point_coordinate != null) {
                caf.toCWSGrid(_previous_point_coordinate);
            }
            return result;
        } else {
            TSPoint sp = prepareTSPoint();
            if (sp == null)
                return EStorePointResult.ERROR;
            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("SurveyModel.storePoint point="+sp);
            EStorePointResult result = EStorePointResult.ERROR;
            if (JobDB.getInstance().storeTSPoint(sp)) {
                result = EStorePointResult.OK;
            }
            _lastSurveyedObject = sp;
            _previous_point_coordinate = sp.getCoordinate();

            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            if (_previous_point_coordinate != null) {
                caf.toCWSGrid(_previous_point_coordinate);
            }
            return result;
        }
    }


    public boolean storeTrajectoryStart() {
        SurveySettings settings = SurveySettings.getInstance();
        // When trajectories are stored as points, no trajectory record exists and every later
        // trajectory call returns early or stores points.
        if(settings._trajectoryAsPoints)
            return true;

        SurveyTrajectory st = new SurveyTrajectory();
        settings._previousTrajectoryVertex = null;

        // Trajectory times carry milliseconds, unlike point times.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        String starttime = "";
        if (_beginTime != null)
            starttime = sdf.format(_beginTime);

        st.base = _base;
        st.name = settings._pointName;
        st.description = settings._pointDescription;
        st.code = settings._pointCode;
        st.featurecodevalues = settings._pointFeatureCodeValues;
        st.antenna_id = settings.getAntennaID(false);
        st.antenna_height = settings.getAntennaHeight(false);
        st.isAntennaHeightSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        st.starttime = starttime;

        boolean res = JobDB.getInstance().storeTrajectoryStart(st);
        // _isResultReady follows the outcome of writing the trajectory start, and
        // stopPointSurveying stores the trajectory end only when it is true.
        _isResultReady = res;
        if(res) {
            synchronized (_mutexCurrentTrajectory) {
                _current_trajectory = st;
            }
        }
        _lastSurveyedObject = st;
        return res;
    }

    public boolean storeTrajectoryEpoch(GPSEpoch e) {

        if(e == null)
            return false;

        SurveySettings settings = SurveySettings.getInstance();

        // Fast survey only buffers the epoch and returns true, even when there is no current
        // trajectory to add it to.
        if(settings._isFastSurvey) {
            synchronized (_mutexCurrentTrajectory) {
                if (_current_trajectory != null)
                    _current_trajectory.addVertex(e);
            }
            return true;
        }

        // Each epoch becomes a separate point with its own name. DUPLICATE and HYBRID_RTK both
        // count as failure here.
        if(settings._trajectoryAsPoints)
            return storePointAndNext() == EStorePointResult.OK;

        JobDB db = JobDB.getInstance();

        boolean res = db.storeTrajectoryEpoch(e);

        SurveyObject obj = db.getLastTrajectory();
        // The RTK base is attached to the trajectory the first time it is missing; with no known
        // base, the base parameters are read instead.
        if(obj != null && obj.base == null) {
            if (_base != null)
                db.updateTrajectoryRTKBase(obj, _base);
            else
                readRTKBaseParameters();
        }

        return res;
    }

    public boolean storeTrajectoryEnd() {
        SurveySettings settings = SurveySettings.getInstance();

        if(settings._trajectoryAsPoints)
            return true;

        JobDB db = JobDB.getInstance();

        boolean isOK = true;

        // In fast survey mode the vertices were only buffered in memory by storeTrajectoryEpoch;
        // here they are written in one batch. The snapshot is taken and the field cleared under
        // the lock, so no later epoch is added to a trajectory already flushed.
        if(settings._isFastSurvey) {
            if (_current_trajectory != null && _current_trajectory.hasVertexes()) {
                synchronized (_mutexCurrentTrajectory) {
                    ArrayList<GPSEpoch> vertexes = _current_trajectory.getImmutableVertexes();
                    _current_trajectory = null;
                    isOK = db.storeTrajectoryEpochs(vertexes);
                }
            }
        }
        synchronized (_mutexCurrentTrajectory) {
            _current_trajectory = null;
        }
        SurveyObject obj = db.getLastTrajectory();
        // Photos are attached only when the last trajectory has a positive database id.
        if (obj != null && obj.dbid > 0) {
            ManageAndAttachPhotos(obj.dbid);
        }
        // The trajectory end is written even when the batch write failed; a failure at either step
        // makes the method return false.
        boolean res = db.storeTrajectoryEnd();
        if(!res)
            isOK = false;
        _lastSurveyedObject = obj;
        return isOK;
    }

}
