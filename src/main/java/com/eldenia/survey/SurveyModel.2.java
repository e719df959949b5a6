package com.eldenia.survey;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.IMUMode;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.map.MapCurrentPositionListener;

/**
 * Survey state shared between the calling thread and the background threads started by the survey
 * methods.
 */
public class SurveyModel extends com.eldenia.utils.internationalization.T implements
        MapCurrentPositionListener, SensorEventListener {

    /**
     * Result listener.
     */
    public ResultListener _listener2;
    // ! Handler used to transfer information to GUI from background thread
    public Handler _h5;

    /**
     * Written on the calling thread before the background threads start, and read by all of them.
     */
    public SurveySettings.SurveyType _stype;
    
    public SurveyStatusChangeListener _surveyStatusChangeListener;
    public Handler _surveyStatusChangeHandler;

    /**
     * Cleared on every start from the status screen.
     */
    public boolean _RTPKRunByStopButton;

    /**
     * Set to "" when File B could not be started.
     */
    public String _hybridRTKFileName;

    public boolean _hybridRTKReadySoundPlayed;

    /**
     * Cleared when the RTK survey is stopped.
     */
    public boolean _isRoverMoved;

    public boolean _isRoverMoveInformed;

    /**
     * Once true, the IMU start script is not sent again.
     */
    public boolean _isIMUScriptIsSent;

    // last position the IMU reference was set from, null if not set
    public Coordinate _lastIMURefPosition;
    /**
     * The last antenna height sent to the receiver for the IMU; 0 until one is sent.
     */
    public double _lastIMUAntennaHeight;

    /**
     * Cleared when the RTK survey is stopped.
     */
    public boolean _isRTCM3CSReset;
    
    /**
     * Mirrors _hybridRTKFileName, so both are "" when File B failed to start.
     */
    public String _RTPKFileName;

    /**
     * Starts a survey from the status screen. Two threads run at once with no ordering between
     * them. t configures the receiver and starts the survey. t2 computes times, programs the
     * session, starts File B, writes events and reads the base. A failure in t2 is only reported
     * and does not stop t.
     */
    public void doStartPointOrTrajectory(final SurveySettings.SurveyType surveytype) {
        Log.d("ANTEST", "doStartPointOrTrajectory");
        _stype = surveytype;
        SurveySettings sett = SurveySettings.getInstance();
        sett._isSurveyingInStakeout=false;
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // Looper thread. The handler is then reused by later calls.
        if (_surveyStatusChangeHandler==null)
            _surveyStatusChangeHandler=new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory thread");
                if (_surveyStatusChangeListener != null)
                {
                    _surveyStatusChangeHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // A local copy, so the listener cannot become null between the check
                            // and the call.
                            SurveyStatusChangeListener listener=_surveyStatusChangeListener;

                            if (listener != null)
                                listener.SurveyStarting();
                        }
                    });
                }

                if (SurveyDebug.shouldWriteSurveyDebug()) {
                    SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype="+_stype);
                    SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory name=" + SurveySettings.getInstance()._pointName);
                }

                resetSurveyValues();


                SurveySettings sett = SurveySettings.getInstance();
                sett._surveyType=_stype;

                ReceiverModel rcvr=ReceiverModel.getInstance();
                if (sett._isRTKMode) {
                    rcvr.setDynamicMode(sett._surveyType == SurveyType.TRAJECTORY);
                    rcvr.getEpochs();
                    if (sett._surveyType == SurveyType.STATIC || sett._surveyType == SurveyType.TRAJECTORY) {
                        if (sett._surveyType == SurveyType.TRAJECTORY && sett._isFastSurvey) {
                            rcvr.enableMessagesForFastTrajectory();
                        } else if (sett._is5HzMode) {
                            rcvr.enableMessagesForSurvey(sett._is5HzMode);
                        }
                        rcvr.setCollectEpochs(true);
                        if (sett._surveyType == SurveyType.TRAJECTORY && !sett._trajectoryAsPoints) {
                            storeTrajectoryStart();
                        }

                        if (sett._useIMU != IMUMode.OFF) {
                            // The IMU script and message intervals go out only while this flag is
                            // false. Clearing _lastIMURefPosition forces a new reference on the
                            // first start after the script.
                            if (!_isIMUScriptIsSent) {
                                boolean isTiltMode = (sett._useIMU == IMUMode.TILT);
                                rcvr.startIMUOnScript(isTiltMode);
                                if (isTiltMode) {
                                    rcvr.setMsints(10, 10);
                                } else {
                                    rcvr.setMsints(20, 20);
                                }
                                _isIMUScriptIsSent = true;
                                _lastIMURefPosition = null;
                                rcvr.setIMUAutoStopMode(sett._imuAutoStop);
                                rcvr.setIMUMovingMode(true, sett._useIMU == IMUMode.TILT);
                            }
                            if (!sett._isLiftAndTiltMode) {
                                double h = sett.getFullAntennaHeightFromAPC(false);
                                // Resent only when the height changes by more than 0.0001. The
                                // field starts at 0, so a first height within 0.0001 of zero is
                                // never sent.
                                if (Math.abs(h - _lastIMUAntennaHeight) > 0.0001) {
                                    rcvr.setIMUAntennaHeight(h);
                                    _lastIMUAntennaHeight = h;
                                }

                                // set the reference position from current position
                                boolean checkFix = true;
                                // checkFix ends true, and the no-fix error is posted, only when
                                // there is no epoch or setImuRef() fails. A null position or a
                                // failed grid conversion clears it without an error. With
                                // _debugIMU the whole reference step is skipped.
                                if (!sett._debugIMU) {
                                    GPSEpoch ep = getEpoch();
                                    if (ep != null) {
                                        Coordinate pos = ep.getCoordinateClone();
                                        if ((pos != null) && (ConvertAndFormat.getInstance().toCWSGrid(pos))) {

                                            boolean doSet = true;
                                            if (_lastIMURefPosition != null) {

                                                // The 30 limit applies to each axis on its own, not
                                                // to the horizontal distance. A move of 25 north and
                                                // 25 east (about 35 diagonal) keeps the old
                                                // reference.
                                                double deltaNorth = Math.abs(pos.n() - _lastIMURefPosition.n());
                                                double deltaEast = Math.abs(pos.e() - _lastIMURefPosition.e());
                                                // keep the reference unless moved 30 meters or more
                                                // in horizontal direction
                                                if ((deltaNorth < 30) && (deltaEast < 30)) {
                                                    doSet = false;
                                                }
                                            }
                                            if (doSet) {
                                                // The stored reference moves only when the receiver
                                                // accepts it, so a rejected request is retried on
                                                // the next start.
                                                boolean isReferenceSet = rcvr.setImuRef();
                                                if (isReferenceSet) {
                                                    _lastIMURefPosition = pos;
                                                    checkFix = false;
                                                }
                                                if (SurveyDebug.shouldWriteSurveyDebug()) {
                                                    SurveyDebug.writeSurveyDebug("setImuRef sent.");
                                                }
                                            } else {
                                                checkFix = false;
                                            }
                                        } else {
                                            checkFix = false;
                                        }
                                    }
                                    if (checkFix) {
                                        if (_surveyStatusChangeListener != null) {
                                            _surveyStatusChangeHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if (_surveyStatusChangeListener != null)
                                                        _surveyStatusChangeListener.SurveyStartingError(R.string.no_fix_to_set_reference);
                                                }
                                            });
                                        }
                                    }
                                }

                                // start the IMU survey
                                if (sett._useIMU == IMUMode.SWING) {
                                    if (sett._imuAutoStop) {
                                        rcvr.startIMUSurveySwingAuto();
                                    } else {
                                        rcvr.startIMUSurveySwingManual();
                                    }
                                } else {
                                    if (sett._imuAutoStop) {
                                        rcvr.startIMUSurveyTiltAuto();
                                    } else {
                                        rcvr.startIMUSurveyTiltManual();
                                    }
                                }
                            }

                        }
                    } else if (!isLiftAndTiltActivated()) {
                        rcvr.setCollectEpochs(false);
                    }

                }
                Log.d("ANTEST", "after setDynamicMode doStartPointOrTrajectory thread");
                // Cleared after receiver setup, before the survey thread starts.
                _RTPKRunByStopButton = false;

                Log.d("ANTEST", "doStartPointOrTrajectory is over");
                // A remote total-station survey processes one epoch and stops at once. With no
                // epoch it is neither processed nor stopped.
                if (sett._surveyType != SurveyType.REMOTE_TS) {
                    startSurveyThread();
                } else {
                    // if we are doing remote survey the single epoch is enough
                    initSurveyVariablesStart();

                    final GPSEpoch ep = getEpoch();
                    if (ep != null) {
                        processEpoch(ep);

                        sett._storeSurveyType = SurveySettings.StoreSurvveyResult.SURVEY;
                        if (SurveyDebug.shouldWriteSurveyDebug()) {
                            SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory remote survey is over");
                        }

                        stopSurvey();

                        // finished with remote survey
                    }
                }
            }


        });
        t.start();

        Thread t2 = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory thread before computeStartAndStop");
                SurveySettings sett = SurveySettings.getInstance();

                if (!computeStartAndStopTimes(_stype)) {
                    if (_surveyStatusChangeListener != null) {
                        _surveyStatusChangeHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (_surveyStatusChangeListener != null)
                                    _surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_receivertime_to_program);

                            }
                        });
                    }
                    return;
                }

                if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                    Log.d("ANTEST", "after computeStartAndStopTimes doStartPointOrTrajectory thread");

                    if (!sett._isRTKMode) {
                        // A post-processing occupation over 180 needs a receiver session
                        // programmed to the stop point. On failure t2 returns, but t keeps going.
                        if (sett._occupationTimePP > 180) {
                            if (!programSessionToStopPoint()) {
                                if (_surveyStatusChangeListener != null) {
                                    _surveyStatusChangeHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (_surveyStatusChangeListener != null)
                                                _surveyStatusChangeListener.SurveyStartingError(R.string.cant_program_session);

                                        }
                                    });
                                }
                                return;
                            }
                        }

                    }
                    Log.d("ANTEST", "after programSessionToStopPoint doStartPointOrTrajectory thread");

                    if (sett._isRTKMode) {
                        if (_stype == SurveyType.STATIC) {
                            // File B is started for static RTK only when a hybrid or RTPK time is
                            // set. An empty file name in both fields means the file could not be
                            // started.
                            if ((sett._hybridRTKTime > 0.0) || (sett._RTPKTime > 0)) {

                                _hybridRTKFileName = fileNameForHybridRTK();
                                _hybridRTKReadySoundPlayed = false;
                                if (!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, sett._FileLoggingRate)) {
                                    _hybridRTKFileName = "";
                                }
                                _RTPKFileName = _hybridRTKFileName;

                            }

                        }
                    }
                    Log.d("ANTEST", "after startReceiverFileB doStartPointOrTrajectory thread");

                    //TODO - make sure start FileB before it
                    if (!writeStartEvents(_stype)) {
                        // Unlike the errors above, this failure does not return; base reading
                        // still runs.
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError(R.string.cant_start_surveying);

                                }
                            });
                        }
                    }

                    Log.d("ANTEST", "after writeStartEvents doStartPointOrTrajectory thread");

                    boolean readbase = true;
                    int rtcm3cs_retcode = 0;
                    if (sett._isRTKMode) {
                        readbase = readRTKBaseParameters();
                        ConvertAndFormat con = ConvertAndFormat.getInstance();
                        CSGUID cs = con.getReferenceFrame();
                        if ((cs != null) && (cs.isRTCM3())) {
                            rtcm3cs_retcode = checkRTCM3CS();
                        }
                    }

                    if (!readbase) {
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError(R.string.cant_read_rtk_base);

                                }
                            });
                        }
                    }
                    // A final copy for the posted runnable. 0 means no mismatch, 1 selects
                    // rtcm3cs_mismatch, and any other nonzero value selects rtcm3cs_mismatch2.
                    final int rc = rtcm3cs_retcode;
                    if (rtcm3cs_retcode != 0) {
                        if (_surveyStatusChangeListener != null) {
                            _surveyStatusChangeHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (_surveyStatusChangeListener != null)
                                        _surveyStatusChangeListener.SurveyStartingError((rc == 1) ? R.string.rtcm3cs_mismatch : R.string.rtcm3cs_mismatch2);

                                }
                            });
                        }
                    }
                    Log.d("ANTEST", "after readRTKBaseParameters doStartPointOrTrajectory thread");
                }
            }

        });
        t2.start();

    }

    /**
     * Every epoch read through here gets total-station coordinates computed in place before it is
     * returned.
     */
    public GPSEpoch getEpoch() {
        GPSEpoch ep = ReceiverModel.getInstance().getEpoch();
        handleTSEpoch(ep);
        return ep;
    }

    /**
     * Fills in coordinates for a total-station epoch that has angles and distance but no NEH. This
     * happens only when a station position is set and dtype is 1; any other epoch is left
     * unchanged. za is taken from the zenith: vertical part = d·cos, horizontal part = d·sin. For
     * a horizontal sight (sin 1, cos 0) with d = 10 and ha giving cos 1, sin 0: n = station n +
     * 10, e = station e, h = station h + _ts_hi − (_ts_hr + _ts_hr_const).
     */
    public void handleTSEpoch(GPSEpoch ep) {
        if ((ep != null) && (ep instanceof TSEpoch)) {
            TSEpoch tsep = (TSEpoch) ep;
            SurveySettings sett = SurveySettings.getInstance();
            if (!ep.hasNEH) {
                if (tsep.hasHAVAD) {
                    if (sett._ts_station_position_cws != null) {
                        double za = tsep.getZA();
                        double ha = tsep.ha;
                        double dist = 0;
                        if (tsep.dtype == 1) {
                            dist = tsep.d;
                            double vdist = dist * Math.cos(DEG2RAD.Deg2Rad(za));
                            double hdist = dist * Math.sin(DEG2RAD.Deg2Rad(za));
                            double n = sett._ts_station_position_cws.n() + hdist * Math.cos(DEG2RAD.Deg2Rad(ha));
                            double e = sett._ts_station_position_cws.e() + hdist * Math.sin(DEG2RAD.Deg2Rad(ha));
                            double h = sett._ts_station_position_cws.h() + vdist + sett._ts_hi - (sett._ts_hr + sett._ts_hr_const);
                            // The result is expressed in the station's coordinate system (its
                            // csid).
                            tsep.setNEH(n, e, h, sett._ts_station_position_cws.csid);
                            tsep.solution_type = 4;
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts a point or trajectory survey and reports the result to the listener.
     *
     * @param surveytype   Survey type.
     * @param listener     Result listener.
     * @param isInStakeout Whether the survey is done from stakeout.
     */
    public void doStartPointOrTrajectory(final SurveySettings.SurveyType surveytype, ResultListener listener, final boolean isInStakeout) {
        // Starts a survey for a result listener on a single thread. Steps run in order, and the
        // first timing, session or start-event failure posts resultError and returns before the
        // survey thread starts. A base-read failure is reported but does not stop it.
        Log.d("ANTEST", "doStartPointOrTrajectory");

        setSurveyInfoModeStartingSurvey();
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("doStartPointOrTrajectory surveytype="+surveytype);
        }

        SurveySettings sett = SurveySettings.getInstance();
        sett._isSurveyingInStakeout=isInStakeout;

        _stype = surveytype;
        initSurveyAverageVariables();
        _listener2 = listener;
        // Created on the calling thread each time, so results come back on that thread's Looper.
        _h5 = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {
                Log.d("ANTEST", "doStartPointOrTrajectory in thread");

                SurveySettings sett = SurveySettings.getInstance();

                if (!computeStartAndStopTimes(_stype)) {
                    _h5.post(new Runnable() {

                        @Override
                        public void run() {
                            _listener2.resultError(R.string.cant_read_receivertime_to_program);
                        }
                    });
                    return;
                }

                Log.d("ANTEST", "after computeStart doStartPointOrTrajectory in thread ");

                if (!sett._isRTKMode) {
                    if (sett._occupationTimePP > 180) {
                        if (!programSessionToStopPoint()) {
                            _h5.post(new Runnable() {

                                @Override
                                public void run() {
                                    _listener2.resultError(R.string.cant_program_session);
                                }
                            });
                            return;
                        }
                    }

                }

                Log.d("ANTEST", "after programSession doStartPointOrTrajectory in thread ");

                if (sett._surveyType == SurveyType.STATIC) {
                    if ((sett._hybridRTKTime > 0.0) || (sett._RTPKTime > 0)) {

                        _hybridRTKFileName = fileNameForHybridRTK();
                        _hybridRTKReadySoundPlayed = false;
                        if (!ReceiverModel.getInstance().startReceiverFileB(_hybridRTKFileName, sett._FileLoggingRate)) {
                            _hybridRTKFileName = "";
                        }
                        _RTPKFileName = _hybridRTKFileName;
                    }

                }
                Log.d("ANTEST", "after hibridRTK doStartPointOrTrajectory in thread ");

                //TODO - make sure start FileB before it	
                if (!writeStartEvents(_stype)) {
                    _h5.post(new Runnable() {

                        @Override
                        public void run() {
                            _listener2.resultError(R.string.cant_start_surveying);
                        }
                    });
                    return;
                }
                ReceiverModel rcvr = ReceiverModel.getInstance();

                // The survey type is published only after the start events are written. The steps
                // below read it from the settings.
                sett._surveyType = _stype;
                if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
                    Log.d("ANTEST", "after writeEvents doStartPointOrTrajectory in thread ");

                    boolean readbase = true;
                    if (sett._isRTKMode)
                        readbase = readRTKBaseParameters();

                    Log.d("ANTEST", "after readRTKBase parameters doStartPointOrTrajectory in thread ");

                    if (sett._isRTKMode) {
                        rcvr.setDynamicMode(sett._surveyType == SurveyType.TRAJECTORY);
                        if ((sett._surveyType == SurveyType.STATIC) || (sett._surveyType == SurveyType.TRAJECTORY)) {
                            if ((sett._surveyType == SurveyType.TRAJECTORY) && sett._isFastSurvey) {
                                rcvr.enableMessagesForFastTrajectory();
                            } else if (sett._is5HzMode) {
                                rcvr.enableMessagesForSurvey(sett._is5HzMode);
                            }
                        } else if (!isLiftAndTiltActivated()) {
                            rcvr.setCollectEpochs(false);
                        }


                    }

                    if (!readbase) {
                        _h5.post(new Runnable() {

                            @Override
                            public void run() {
                                _listener2.resultError(R.string.cant_read_rtk_base);
                            }
                        });
                    }
                }

                if (sett._isRTKMode) {
                    rcvr.setCollectEpochs(true);
                    rcvr.getEpochs();
                }
                if (sett._surveyType == SurveyType.TRAJECTORY) {
                    storeTrajectoryStart();
                }

                Log.d("ANTEST", "after base doStartPointOrTrajectory in thread ");

                setSurveyInfoModeSurvey();
                startSurveyThread();
                Log.d("ANTEST", "after set mode doStartPointOrTrajectory in thread ");

                // resultOK is posted only after the survey thread has been started.
                _h5.post(new Runnable() {

                    @Override
                    public void run() {
                        _listener2.resultOK("");
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Stops the RTK rover survey.
     *
     * @param listener Result listener
     */
    public void doStopRTKSurvey(ResultListener listener) {
        // Stops the RTK survey in order: type set to OFF, notes written, NTRIP stopped, RTK
        // stopped. The receiver is then put back into dynamic mode and the per-survey flags are
        // cleared for the next start.
        setSurveyInfoModeStoppingSurvey();

        _listener2 = listener;
        _h5 = new Handler();

        Thread t = new Thread(new Runnable() {
            public void run() {
                SurveySettings sett = SurveySettings.getInstance();
                sett._surveyType = SurveySettings.SurveyType.OFF;

                writeSurveyInfoNotes();
                
                stopNtrip();

                ReceiverModel rcvr = ReceiverModel.getInstance();

                rcvr.stopRTK();

                rcvr.setDynamicMode(true);
                _isRoverMoveInformed = false;
                _isRoverMoved = false;
                _isRTCM3CSReset = false;
                if (!isLiftAndTiltActivated()) {

                    rcvr.setCollectEpochs(false);
                }

                // Logging is stopped only when file logging is on and a non-empty file name is
                // set. File B is stopped before the main file, and only a failure of the main file
                // is reported.
                if (sett._isFileLogging && (sett._fileName != null) && (sett._fileName.length() > 0)) {
                    rcvr.stopReceiverFileB();
                    if (!rcvr.stopReceiverFile()) {
                        _h5.post(new Runnable() {

                            @Override
                            public void run() {
                                _listener2.resultError(R.string.string_cant_stop_receiver_file);
                            }
                        });
                    }
                }
                // Posted in every case, after any resultError, so the listener can receive both.
                _h5.post(new Runnable() {

                    @Override
                    public void run() {
                        _listener2.resultOK("");
                    }
                });

                setSurveyInfoModeSurvey();
            }
        });
        t.start();

    }

}
