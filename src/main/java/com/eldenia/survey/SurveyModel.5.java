package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the state of one point survey (status, accepted epochs, RTPK progress, current RTK base)
 * and drives stopping it. Listener callbacks are always posted through _surveyStatusChangeHandler,
 * so that handler must be set whenever _surveyStatusChangeListener is.
 */
public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener {
    public enum ESurveyMode { ESM_STOPPED, ESM_STARTED }
    public enum SurveyInfoMode { SURVEY_STARTING, SURVEY_STOPPING, SURVEY, SURVEY_CONFIRMATION, STAKEOUT_CONFIRMATION }
    public enum EStorePointResult { OK, HYBRID_RTK, DUPLICATE, ERROR }

    public Handler _surveyStatusChangeHandler;
    public SurveyStatusChangeListener _surveyStatusChangeListener;
    public ESurveyMode _survey_status;
    public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
    public int _accepted_epoch_count;
    public long _lastRTPKEpochCount;

    public boolean _isInStoppingSurvey;
    public boolean _isRTPKStart;
    public boolean _RTPKRunByStopButton;

    public RTKBase _base;
    public Date _lastReadRTKBaseParameters;
    public boolean _isRTCM3CSReset;
    public int _RTCM3CSResetCount;

    public TSEpoch _result_position_rtpk;

    /**
     * Milliseconds since settings._startTime, which computeStartAndStopTimes must have set first.
     */
    public long getTimeDifference()
    {
        SurveySettings settings = SurveySettings.getInstance();
        Date startTime = settings._startTime;
        long diffInMiliSeconds = (new Date(System.currentTimeMillis())).getTime() - startTime.getTime();
        return diffInMiliSeconds;
    }

    /**
     * An occupation time of -1 means the survey runs until stopped by hand. The RTK or PP setting
     * is picked by _isRTKMode.
     */
    public boolean isOccupationTimeUntillStoppedManually()
    {
        SurveySettings settings = SurveySettings.getInstance();
        int occupationTime = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        if(occupationTime == -1)
            return true;
        return false;
    }

    public long getRemainTime()
    {
        long diffInMiliSeconds = getTimeDifference();
        SurveySettings settings = SurveySettings.getInstance();
        int occupationTimeInSeconds = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        // Goes negative once the time is up, and is always negative when the occupation is -1.
        // Example: 60 s occupation with 45,500 ms elapsed gives 14,500.
        return occupationTimeInSeconds * 1000 - diffInMiliSeconds;
    }

    /**
     * Counts remaining time from accepted epochs rather than the wall clock.
     */
    public long getRemainTimeRTK()
    {
        SurveySettings settings = SurveySettings.getInstance();
        // Plain RTK always reports 1, a constant positive value.
        if (settings._surveyType == SurveySettings.SurveyType.RTK)
        {
            return 1;
        }
        int occupationTimeSeconds = settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP;
        // One epoch lasts 1000 ms at 1 Hz and 200 ms in 5 Hz mode.
        int epoch_time_msec = 1000;
        if(settings._is5HzMode)
            epoch_time_msec = 200;
        if(settings._verifyMode)
        {
            // Verify mode counts epochs, not seconds. Example: 3 groups of 10 epochs at 5 Hz gives
            // 30 × 200 = 6000 ms.
            occupationTimeSeconds = settings._verifyNumberOfGroups*settings._verifyNumberOfEpochsInGroup;
            occupationTimeSeconds *= epoch_time_msec;
        }
        else
        {
            occupationTimeSeconds *= 1000;
        }

        // Example: a 60 s occupation at 5 Hz with 250 accepted epochs gives 60000 - 50000 = 10000
        // ms.
        occupationTimeSeconds -= _accepted_epoch_count*epoch_time_msec;
        return occupationTimeSeconds;
    }

    /**
     * Returns "" for a negative span or a null context.
     */
    public String getTimeDifferenceString(Context context, long diffInMSec)
    {
        String diffStr = "";
        if (diffInMSec < 0)
            return "";

        // Example: 90,061,000 ms is 90,061 s, which splits into 1 day, 1 hour, 1 minute and 1
        // second.
        long diffInSeconds = diffInMSec / 1000;
        long seconds = diffInSeconds % 60;
        long minutes = (diffInSeconds / 60) % 60;
        long hours = (diffInSeconds / 3600) % 24;
        long days = diffInSeconds / 86400;

        if (context != null)
        {
            String seconds_literal = context.getString(R.string.seconds);
            String minutes_literal = context.getString(R.string.minutes);
            String hours_literal = context.getString(R.string.hours);
            String days_literal = context.getString(R.string.days);
            String day_and_hour = "";
            // Leading zero units are dropped. Once a larger unit appears, every smaller one is
            // shown, so 3,600,000 ms gives "1 hours 0 minutes 0 seconds ". Under one second gives
            // "". The result ends with a space.
            if (days > 0)
            {
                day_and_hour = String.valueOf(days) + " " + days_literal + " ";
            }
            if (hours > 0 || days > 0)
            {
                day_and_hour += String.valueOf(hours) + " " + hours_literal + " ";
            }
            if (minutes > 0 || hours > 0 || days > 0)
            {
                day_and_hour += String.valueOf(minutes) + " " + minutes_literal + " ";
            }
            diffStr = day_and_hour;

            if(seconds > 0 || minutes > 0 || hours > 0 || days > 0)
            {
                diffStr += String.valueOf(seconds) + " " + seconds_literal + " ";
            }
        }

        return diffStr;
    }

    /**
     * Uses whole hours or whole minutes where they divide evenly. The plural branches put no space
     * between the number and the unit. 0 falls into the hours branch, and 90 gives "90" plus the
     * seconds word.
     */
    public String formatTime(Context context, int occsec)
    {
        if(context == null)
            return "";
        if(occsec == 3600)
            return context.getString(R.string.hour);
        if(occsec % 3600 == 0)
        {
            return occsec / 3600 + context.getString(R.string.hours);
        }
        if(occsec == 60)
            return context.getString(R.string.minute);
        if(occsec % 60 == 0)
        {
            return occsec / 60 + context.getString(R.string.minutes);
        }
        return String.format(Locale.getDefault(), "%d %s", occsec, context.getString(R.string.seconds));
    }

    /**
     * Sets the wall-clock start and end. Only a static PP survey also gets receiver session times.
     * Returns false when the receiver session time is missing or not positive. In that case
     * _startTime and _endTime are already set and _endsessiontime stays "".
     */
    public boolean computeStartAndStopTimes(SurveyType surveyType) {
        SurveySettings settings = SurveySettings.getInstance();
        int occupTimeSeconds = 0;
        if(settings._isRTKMode)
            occupTimeSeconds = settings._occupationTimeRTK;
        else
            occupTimeSeconds = settings._occupationTimePP;

        settings._startTime = new Date(System.currentTimeMillis());
        // With an occupation of -1 (stop by hand), the end falls one second before the start.
        settings._endTime = new Date(settings._startTime.getTime() + occupTimeSeconds*1000);

        // Cleared first so RTK or non-static surveys keep no session times from an earlier survey.
        settings._startsessiontime = "";
        settings._endsessiontime = "";

        if (surveyType == SurveyType.STATIC)
        {
            if (settings._isRTKMode == false)
            {
                settings._startsessiontime = ReceiverModel.getInstance().getSessionCurrentTime();
                if(settings._startsessiontime == null)
                    return false;
                long st = SurveyInfoNotes.parseSessionTime(settings._startsessiontime);
                if(st <= 0)
                    return false;
                // The occupation is added in seconds to the parsed session time.
                st += occupTimeSeconds;
                settings._endsessiontime = SurveyInfoNotes.formSessionTimeString(st);
            }
        }

        return true;
    }

    public boolean programSessionToCloseFile() {
        SurveySettings settings = SurveySettings.getInstance();
        // _endsessiontime is "" unless computeStartAndStopTimes ran for a static PP survey.
        return ReceiverModel.getInstance().sessionStopFileAtTime(settings._endsessiontime);
    }

    public boolean programSessionToStopPoint() {
        SurveySettings settings = SurveySettings.getInstance();
        String pointName = SurveySettings.getInstance()._pointName;
        return ReceiverModel.getInstance().sessionStopPointAtTime(settings._endsessiontime, pointName);
    }

    public boolean programSessionToClear() {
        return ReceiverModel.getInstance().sessionClear();
    }

    public boolean writeStartEvents(SurveyType type) {
        ReceiverModel receiver = ReceiverModel.getInstance();
        SurveySettings settings = SurveySettings.getInstance();

        // Only stop-and-go and RTK surveys pass a point name with the events.
        String pointName = settings._surveyType == SurveyType.STOP_AND_GO || settings._surveyType == SurveyType.RTK ?
                settings._pointName : null;
        boolean isStatic = type == SurveyType.STATIC;
        String antennaID = settings.getAntennaID(false);
        double antennNoneHeight = settings.getAntennaHeight(false);
        double verticalHeightOffset = settings.getAntenaVerticalHeightOffset(false);
        boolean isSlant = settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT;
        String antennaHeightRover;
        // The new format leaves slant and offset unresolved, as "1.500s" or "1.500+0.120". Offsets
        // of 0.001 m or less are left out. Locale.US keeps the decimal point.
        if(settings.isWriteEventsInNewFormat())
        {
            if(isSlant)
                antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight) + "s";
            else
            if(Math.abs(verticalHeightOffset) > 0.001)
                antennaHeightRover = String.format(Locale.US, "%1$.3f+%2$.3f", antennNoneHeight, verticalHeightOffset);
            else
                antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight);
        }
        else
        {
            // The old format writes a vertical height. A slant value for an antenna not found in
            // AntennaDB stays as entered, and NaN becomes 0.
            if (isSlant) {
                //get parameters height from antennna id
                AntennaParameters antennaParameters = AntennaDB.getInstance().getParametersForAntenna(antennaID);
                if (antennaParameters != null)
                    antennNoneHeight = antennaParameters.computeVerticalFromSlant(antennNoneHeight);
                if (Double.isNaN(antennNoneHeight)) {
                    antennNoneHeight = 0.0;
                }
            }
            else
            {
                // Example: 1.500 m plus a 0.120 m offset is written as "1.620".
                antennNoneHeight += verticalHeightOffset;
            }
            antennaHeightRover = String.format(Locale.US, "%.3f", antennNoneHeight);
        }

        // Builds "CODE,feature=value,...". Feature values are dropped when there is no point code.
        String codes = "";
        if(settings._pointCode != null)
        {
            codes += settings._pointCode;
            if(settings._pointFeatureCodeValues != null && settings._pointFeatureCodeValues.length > 0)
            {
                for(FeatureCodeFeatureValue val : settings._pointFeatureCodeValues)
                {
                    codes += "," + val.feature + "=" + val.value;
                }
            }
        }

        return receiver.writeStartEvents(isStatic, antennaID, antennaHeightRover, pointName, settings._pointDescription, codes);
    }

    /**
     * Reads the base parameters from the receiver and takes the matching base from the job,
     * storing it there if it is new.
     */
    public boolean readRTKBaseParameters()
    {
        // Skip if read less than 1.5 seconds ago.
        if (_lastReadRTKBaseParameters != null && (new Date()).getTime() - _lastReadRTKBaseParameters.getTime() < 1500)
            return false;
        // Calls made within 1.5 s of the previous read return false even when _base is set.
        RoverRTKBaseParameters roverRTKParameters = ReceiverModel.getInstance().getRoverRTKBaseParameters();
        RTKBase l_base = new RTKBase(roverRTKParameters);
        if (l_base.hasPosition)
        {
            BaseGUID l_parameters_guid = l_base.guid;
            if (l_parameters_guid != null)
            {
                // The job lookup only happens when the base is new, changed or had no position.
                // Otherwise the method falls through to return true.
                if (_base == null || _base.guid == null || !_base.guid.equals(l_parameters_guid) || _base.hasPosition == false)
                {
                    JobDB jobDB = JobDB.getInstance();
                    // The lookup key is rebuilt from the base's latitude, longitude and altitude.
                    RTKBase baseFromDB = jobDB.findRTKBaseByGUID(new BaseGUID(l_base.latitude, l_base.longitude, l_base.altitude));
                    if (baseFromDB != null)
                    {
                        _base = baseFromDB;
                    }
                    else {
                        _base = l_base;
                        // Stored so the next lookup of this base finds it in the job.
                        jobDB.storeRTKBase(l_base);
                    }
                    return true;
                }
            }
        }
        // True whenever some base is known, even if this read had no position.
        if (_base != null)
            return true;
        return false;
    }


    /**
     * Check CS string from receiver and current from job.
     * @return 2 if the job uses an RTCM3 reference frame and the receiver's CS name differs from it, else 0.
     */
    public int checkRTCM3CS() {
        ConvertAndFormat cnvFrm = ConvertAndFormat.getInstance();
        if (cnvFrm.getReferenceFrame() != null && cnvFrm.getReferenceFrame().isRTCM3()) {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            String strFromRec = receiverModel.getCoordinateSystemInfo();
            // The receiver string is handed to ConvertAndFormat before comparing, even when no
            // name can be parsed from it.
            cnvFrm.setRTCM3CSInfo(strFromRec);
            String s1 = RTCM3CSExtractor.ParseCSNameFromReceiver(strFromRec);
            // An empty or unparsable receiver name counts as no mismatch.
            if(s1 != null && s1.length() != 0)
            {
                String s2t = "";
                if(cnvFrm.getRTCM3CSID() != null)
                    s2t = cnvFrm.getRTCM3CSID().toString();
                String s2 = "";
                // "[VRS]" is stripped from both names, so a VRS variant matches the plain name. A
                // null CS ID compares as "".
                if(s2t != null)
                    s2 = s2t.replace("[VRS]", "").trim();
                if(!(s1.replace("[VRS]", "").trim().equals(s2)))
                    return 2; //error
            }
        }
        return 0;
    }

    /**
     * Clears the current base and, unless surveying with a total station, resets the receiver's
     * previous base parameters and RTK.
     */
    public boolean resetPreviousRTKBaseParameters()
    {
        // RTCM3 CS reset tracking starts over along with dropping the base.
        _RTCM3CSResetCount = -1;
        _isRTCM3CSReset = false;

        _base = null;
        // A total station has no receiver RTK state to reset.
        if(ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
        {
            ReceiverModel receiver = ReceiverModel.getInstance();
            boolean ok = receiver.resetPreviousRTKBaseParameters();
            // resetRTK runs even if the first reset failed. The result is true only if both
            // succeed.
            ok = receiver.resetRTK() && ok;
            return ok;
        }
        return true;
    }

    /**
     * A call made while a stop is in progress only clears the flag and returns. Status becomes
     * ESM_STOPPED after stopSurvey2 even when it returned early or paused for confirmation.
     */
    public void stopSurvey ()
    {
        if (_isInStoppingSurvey)
        {
            _isInStoppingSurvey = false;
            return;
        }
        _isInStoppingSurvey = true;
        stopSurvey2();
        _survey_status = ESurveyMode.ESM_STOPPED;
        _isInStoppingSurvey = false;
    }

    public void stopSurvey2() {
        SurveySettings settings = SurveySettings.getInstance();
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey settings._pointName=" + settings._pointName);

        boolean surveyConfirmation = _survey_info_mode == SurveyInfoMode.SURVEY_CONFIRMATION;
        boolean stakeoutConfirmation = _survey_info_mode == SurveyInfoMode.STAKEOUT_CONFIRMATION;

        if(!surveyConfirmation && !stakeoutConfirmation && !surveyConfirmation)
            setSurveyInfoModeStoppingSurvey();

        if(_surveyStatusChangeListener != null) {
            // The listener is read again inside run() because it may be cleared before the post
            // runs.
            _surveyStatusChangeHandler.post(new Runnable() {
                @Override
                public void run() {
                    SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                    if(listener != null)
                        listener.SurveyStopping();
                }
            });
        }

        // Stopping before any RTPK result runs RTPK once. _RTPKRunByStopButton keeps later stops
        // from repeating this.
        if(!_RTPKRunByStopButton && settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED) {
            if (_result_position_rtpk == null
                    || (!_result_position_rtpk.isHasBLHCoordinate() && !_result_position_rtpk.isHasNEHCoordinate())) {
                // no RTPK result yet: run RTPK from the stop button
                _RTPKRunByStopButton = true;
                // The RTPK epoch count restarts only if RTPK had not started.
                if(!_isRTPKStart)
                    _lastRTPKEpochCount = 0;
                processRTPK();
            }
        }

        // Static and remote TS surveys need a current epoch to store. Other types always may.
        boolean storeEnabled = settings._surveyType == SurveyType.STATIC || settings._surveyType == SurveySettings.SurveyType.REMOTE_TS ? hasCurrentEpoch() : true;

        boolean useIMU = settings._useIMU != SurveySettings.IMUMode.OFF && !settings._isLiftAndTiltMode;
        // With IMU on and no data yet, waits up to 200 × 50 ms = 10 s for an IMU event. An
        // interrupt ends the wait early.
        if (useIMU && !storeEnabled)
        {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            if (!settings._imuAutoStop)
            {
                ReceiverModel.getInstance().stopIMUSurveySwingManual();
                if(SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey stopIMUSurveySwingManual sent");
            }
            //Get imu messages and check for event
            for(int i=0; i<200; i++) {
                if(processWithIMU(receiverModel.getIMUData())) {
                    if(SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey processWithIMU returns true");
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Checked again because IMU processing may have produced the epoch.
            storeEnabled = settings._surveyType == SurveySettings.SurveyType.STATIC ? hasCurrentEpoch() : true;
        }
        if(useIMU && !settings._isLiftAndTiltMode && !settings._debugIMU)
        {
            ReceiverModel.getInstance().stopIMUMessages();
        }
        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasData=" + storeEnabled);

        // With COMPARE_FIXED, an RTK epoch without an RTPK epoch gets no completion sound.
        if(settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED && hasCurrentEpoch() && !hasCurrentRTPKEpoch())
        {
            storeEnabled = false;
        }

        if(storeEnabled)
            surveySound("General.completeRingtone");

        // This runs before stopSurvey sets ESM_STOPPED, so it catches a stop of a survey that was
        // already stopped. Confirmation modes skip this check.
        if(getSurveyStatus() == ESurveyMode.ESM_STOPPED && !surveyConfirmation && !stakeoutConfirmation) {
            if (_surveyStatusChangeListener != null) {
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStoppingError(R.string.error_survey_already_stopped);
                    }
                });
            }
            setSurveyInfoModeSurvey();
            return;
        }

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey hasCurrentEpoch=" + hasCurrentEpoch());

        // A static RTK survey with no epoch is stopped. The message tells hybrid RTK data, an
        // unfinished verify, an IMU fault or no data apart.
        if (settings._isRTKMode && settings._surveyType == SurveyType.STATIC)
        {
            if(!hasCurrentEpoch())
            {
                stopPointSurveying(false);
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_surveyStatusChangeListener != null) {
                                if (isHybridRTKReady()) {
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.hibrid_rtk_data_collected);
                                } else if(settings._verifyMode && isVerifyIntermediateResultReady()) {
                                    _surveyStatusChangeListener.SurveyStoppingError(R.string.verify_in_not_finished);
                                } else {
                                    if (settings._useIMU == SurveySettings.IMUMode.OFF)
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.error_no_data_collected);
                                    else
                                        _surveyStatusChangeListener.SurveyStoppingError(R.string.imu_error);
                                }
                            }
                        }
                    });
                }
                setSurveyInfoModeSurvey();
                return;
            }
            else
            if(settings._RTPKTime > 0 && settings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED && hasCurrentEpoch() && !hasCurrentRTPKEpoch())
            {
                // Paused, not stopped, and the info mode is left as is, so surveying can go on
                // until RTPK data arrives.
                pausePointSurveying();
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                            if (listener != null) {
                                listener.SurveyStoppingError(R.string.rtk_only_data_collected);
                            }
                        }
                    });
                }
                return;
            }
        }

        if (settings._isRTKMode && settings._surveyType == SurveyType.TRAJECTORY)
        {
            if(!hasCurrentTrajectoryEpoch())
            {
                stopPointSurveying(false);
                if (_surveyStatusChangeListener != null) {
                    _surveyStatusChangeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                            if (listener != null) {
                                listener.SurveyStoppingError(R.string.error_no_data_collected);
                            }
                        }
                    });
                }
                setSurveyInfoModeSurvey();
                return;
            }
        }

        boolean confirmPointSurvey =  !settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC && settings._isRTKMode && settings._isConfirmPointSurvey;
        boolean confirmPointStakeout =  settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC && settings._isConfirmPointStakeout;
        boolean compare =  !settings._isSurveyingInStakeout && settings._surveyType == SurveyType.STATIC &&  settings._isConfirmCompare;
        // Makes point confirmation one-shot. This stop still confirms because confirmPointSurvey
        // was read above.
        if(settings._isClearConfirmPointSurvey)
            settings._isConfirmPointSurvey = false;

        // The first pass pauses and opens the confirmation screen. A later pass made in a
        // confirmation mode goes on to store.
        if((confirmPointSurvey && !surveyConfirmation) || (confirmPointStakeout  && !stakeoutConfirmation) || (compare && !surveyConfirmation )) {

            pausePointSurveying();
            if (_surveyStatusChangeListener != null) {
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStoppedOK();
                    }
                });
            }

            // With no active activity, the survey stays paused and no screen is shown. Request
            // codes 22, 221 and 23 tell the results apart.
            Activity activity = JavadActivity.getActiveContext();
            if(activity != null)
            {
                if(!settings._isSurveyingInStakeout)
                {
                    if(compare == false) {
                        Intent intent = new Intent(activity, ConfirmPointSurveyActivity.class);
                        activity.startActivityForResult(intent, 22);
                    } else{
                        Intent intent = new Intent(activity, ComparePointsActivity.class);
                        intent.putExtra("CompareWith", settings._pointName);
                        activity.startActivityForResult(intent, 221);
                    }
                }
                else
                {
                    Intent intent = new Intent(activity, StakeoutCutFillActivity.class);
                    activity.startActivityForResult(intent, 23);
                }
            }
            return;
        }

        EStorePointResult isOK = EStorePointResult.OK;

        // Save point in surveying settings class
        if (settings._storeSurveyType == SurveySettings.StoreSurvveyResult.SURVEY)
        {
            isOK = stopPointSurveying(true);
        }
        else
        {
            isOK = stopPointSurveying(false);
        }

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("SurveyModel.stopSurvey isOK=" + isOK);

        if (isOK == EStorePointResult.OK)
        {
            surveySound("General.storedOKRingtone");
        }
        else
        if (isOK == EStorePointResult.HYBRID_RTK)
        {
            surveySound("General.storedHybridRTKRingtone");
        }
        else {
            // DUPLICATE and ERROR both play the error sound and report through
            // SurveyStartingError.
            surveySound("General.storedErrorRingtone");
            if (_surveyStatusChangeListener != null) {
                final EStorePointResult error_result = isOK;
                _surveyStatusChangeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                        if (listener != null)
                            listener.SurveyStartingError(error_result == EStorePointResult.DUPLICATE ? R.string.duplicate_store_point : R.string.error_store_point);
                    }
                });
            }
        }

        {
            // After a stop, the type always returns to RTK or STOP_AND_GO, so a static or
            // trajectory type lasts one point.
            settings._surveyType = settings._isRTKMode ? SurveyType.RTK : SurveyType.STOP_AND_GO;
        }
        setSurveyInfoModeSurvey();

        if (_surveyStatusChangeListener != null) {
            _surveyStatusChangeHandler.post(new Runnable() {
                @Override
                public void run() {
                    SurveyStatusChangeListener listener = _surveyStatusChangeListener;
                    if (listener != null)
                        listener.SurveyStoppedOK();
                }
            });
        }
    }
}
