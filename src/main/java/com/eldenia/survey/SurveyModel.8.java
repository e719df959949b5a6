package com.eldenia.survey;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.widget.TextView;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.MediaFileInfo;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the state of a survey session that drives the survey screen: epoch counts, averaged and
 * RTPK results, pending media and the RTK base.
 */
public class SurveyModel extends T
implements MapCurrentPositionListener,
SensorEventListener
{
    public enum ESurveyMode
    {
        ESM_STOPPED,
        ESM_STARTED,
    }

    public enum SurveyInfoMode
    {
        SURVEY_STARTING,
        SURVEY_STOPPING,
        SURVEY,
        SURVEY_CONFIRMATION,
        STAKEOUT_CONFIRMATION
    }

    /**
     * Selects which status text the two status builders produce.
     */
    public SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;
    public boolean _isInResetRTK = false;

    public EpochAverager _result_position;

    // result of rtpk
    public TSEpoch _result_position_rtpk;
    /**
     * -2 means the job number has not been read from the receiver yet.
     */
    public int _RTPKJobNumber;
    public String _RTPKStatus;
    public String _RTPKErrorString;
    public int _RTPKError;
    public int _RTPKSolutionType;

    public Coordinate _lastIMURefPosition;
    public RTKBase _base;

    /**
     * Media recorded during an occupation, kept until ManageAndAttachPhotos attaches them to a
     * point.
     */
    public ArrayList<java.io.File> _mediaNames;

    /**
     * In RTK mode the accepted count is the shown epoch count and the basis of progress; rejected
     * epochs are only displayed.
     */
    public int _accepted_epoch_count;
    public int _rejected_epoch_count;

    public SurveyTrajectory _current_trajectory;

    // returns true if survey session was ended
    public boolean updateSurveyingInfoTexts(Context context,
                                            TextView textTime,
                                            TextView textEpochs,
                                            TextView textCoords,
                                            boolean isScreenSmall,
                                            boolean isScreenMiddle) {

        SurveySettings ss = SurveySettings.getInstance();
        ss._endTime = new java.util.Date(System.currentTimeMillis());

        long elapsed = getTimeDifference();


        long remain = 0;
        if (ss._isRTKMode) {
            remain = getRemainTimeRTK();
        } else {
            remain = getRemainTime();
        }

        double loggingRate = 0;
        if (ss._isRTKMode) {
            loggingRate = SurveySettings.getInstance()._PortLoggingRate;
        } else {
            loggingRate = SurveySettings.getInstance()._FileLoggingRate;
        }
        int count = 0;
        if (loggingRate > 0) {
            // Elapsed time is divided by the logging interval scaled by 1000, so the rate is
            // treated as seconds and elapsed as milliseconds. For example, 10500 / (0.5 * 1000)
            // gives 21 epochs. A zero or negative rate leaves count at 0 and avoids dividing by
            // zero.
            count = (int)(((double)elapsed) / (loggingRate * 1000));
        }

        // calculate imu status string
        String imustring = getIMUStatusString();

        if (_survey_info_mode == SurveyInfoMode.SURVEY) {
            SurveySettings.SurveyType st = ss._surveyType;
            boolean started = (getSurveyStatus() == ESurveyMode.ESM_STARTED);

            if (ss._isRTKMode) {
                // In RTK mode the time-based estimate is replaced by the real accepted epoch
                // count, so the estimate is only shown for file logging.
                count = _accepted_epoch_count;
                // show RTK result coordinates
                Coordinate ct = null;
                GPSEpoch ret;
                if (started) {
                    if (st == SurveySettings.SurveyType.TRAJECTORY) {
                        ret = getTrajectoryResultGpsEpoch();
                    } else {
                        ret = getResultGpsEpoch();
                    }
                } else {
                    ret = getEpoch();
                }
                if (textCoords != null) {
                    ConvertAndFormat cf = ConvertAndFormat.getInstance();
                    // Coordinates are shown only for an epoch with a positive solution type.
                    // Otherwise text stays empty and the coordinate view is cleared.
                    if (ret != null && ret.solution_type > 0) {
                        ct = ret.getCoordinate();
                        if (ct != null) {
                            cf.toCWS(ct);
                        }
                    }
                    String text = "";
                    if (ct != null) {
                        String[] coords = cf.coordinateToStrings(ct);
                        CS cs = CSFavorites.getInstance().findCSFavorite(ct.csid);
                        // If the coordinate system is not among the favorites, no coordinates are
                        // shown at all.
                        if (cs != null) {
                            String[] shortNames = cf.getShortCoordinateNamesForType(cs.type);
                            // Geodetic values are shown without axis labels; other systems are
                            // prefixed with their short axis names.
                            if (cs.type == CS.CSType.GEODETIC) {
                                text = coords[0] + "  " + coords[1] + "  " + coords[2];
                            } else {
                                text = shortNames[0] + ":" + coords[0] + "  " + shortNames[1] + ":" + coords[1] + "  " + shortNames[2] + ":" + coords[2];
                            }
                        }
                    }
                    textCoords.setText(text);
                }
            }

            if (started) {
                if (st == SurveySettings.SurveyType.TRAJECTORY) {
                    String elapsed_string = getTimeDifferenceString(context, elapsed);

                    String elapsed_label = context.getString(R.string.elapsed_time);
                    if (textTime != null) {
                        textTime.setText(elapsed_label + " " + elapsed_string);
                    }

                    if (textEpochs != null) {
                        String trajectory_string = count + " " + context.getString(R.string.epochs_collected2);
                        textEpochs.setText(trajectory_string);
                    }

                } else if (st == SurveySettings.SurveyType.STATIC) {

                    String s = "";
                    // With a TS surveying device, s stays empty, so the epochs view is cleared.
                    if (ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS) {
                        if (ss._isRTKMode) {
                            String elapsed_string = getTimeDifferenceString(context, elapsed);

                            String epochs = "";
                            String elapsed_label = "";
                            if (context != null) {
                                elapsed_label = context.getString(R.string.elapsed_time);
                            }
                            if (textTime != null) {
                                textTime.setText(elapsed_label + " " + elapsed_string);
                            } else {
                                // Without a time view, the elapsed line becomes a prefix of the
                                // epochs text, ending in a newline.
                                epochs = elapsed_label + " " + elapsed_string + "\n";
                            }

                            boolean use_imu = ss._useIMU != SurveySettings.IMUMode.OFF;
                            // With IMU on, no epoch counts are built here and s carries only the
                            // IMU status added below.
                            if (!use_imu) {
                                if ((ss._occupationTimeRTK > 0 || ss._verifyMode) && !isLiftAndTiltActivated()) {
                                    int max_count = ss._occupationTimeRTK;
                                    if (ss._verifyMode) {
                                        // In verify mode the target is epochs per group times
                                        // groups, for example 5 * 3 = 15.
                                        max_count = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                                    }

                                    if (ss._verifyMode && _isInResetRTK) {
                                        s = "" + context.getString(R.string.string_epochs_reset);
                                    } else if (isScreenSmall || isScreenMiddle) {
                                        s = "" + String.format(context.getString(R.string.string_epochs_format), count, max_count, _rejected_epoch_count);
                                    } else {
                                        String rejected = context.getString(R.string.epochs_rejected);
                                        if (isScreenMiddle) {
                                            if (_rejected_epoch_count >= 10 || count >= 10) {
                                                rejected = context.getString(R.string.epochs_reject_shorter);
                                            }
                                        }
                                        s = epochs + "" + count + " / " + max_count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + rejected + ")";
                                    }
                                } else {

                                    if (isScreenSmall || isScreenMiddle) {
                                        s = "" + String.format(context.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                                    } else {
                                        // The label changes once 100 or more epochs have been
                                        // rejected.
                                        String rejected = context.getString(_rejected_epoch_count < 100 ? R.string.epochs_rejected : R.string.epochs_reject);

                                        s = epochs + "" + count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + rejected + ")";
                                    }
                                }
                            }
                        } else {
                            String remain_string = getTimeDifferenceString(context, remain);

                            String epochs = "";
                            String remain_label = "";
                            if (context != null) {
                                remain_label = context.getString(R.string.remain);
                            }

                            if (textTime != null) {
                                textTime.setText(remain_label + " " + remain_string);
                            } else {
                                epochs = remain_label + " " + remain_string + "\n";
                            }

                            if (context != null) {
                                epochs += count + " " + context.getString(R.string.epochs_collected2);
                            } else {
                                epochs += count + " ";
                            }
                            s = epochs;
                        }

                        if (ss._useIMU != SurveySettings.IMUMode.OFF) {
                            // A line break is added only when s already ends with one and there is
                            // IMU text to follow.
                            if (s.endsWith("\n") && imustring != null && imustring.length() > 0) {
                                s += "\n";
                            }
                            s += imustring;
                        }

                        if (ss._RTPKTime > 0) {
                            s += "\nRTPK";
                            // -2 marks a job number not yet fetched. It is read once from
                            // ReceiverModel and then reused.
                            if (_RTPKJobNumber == -2) {
                                _RTPKJobNumber = ReceiverModel.getInstance().getRTPKJobNumber();
                            }
                            s += " j:" + _RTPKJobNumber + " ";
                            s +=  _RTPKStatus ;
                            if (_RTPKStatus != null) {
                                if (_RTPKStatus.equals("idle")) {
                                    s += " ";

                                    // Error 0 shows OK with the solution type. Codes below 100
                                    // show the number and any message. Codes of 100 and above show
                                    // only the message.
                                    if (_RTPKError == 0) {
                                        String postfix = GPSEpoch.solutionTypeToString(_RTPKSolutionType);
                                        s += __("OK") + " " + postfix;
                                    } else if (_RTPKError < 100) {
                                        s += __("er:") + _RTPKError;
                                        if (_RTPKErrorString != null && _RTPKErrorString.length() > 0) {
                                            s += " " + _RTPKErrorString;
                                        }
                                    } else {
                                        s += _RTPKErrorString != null ? _RTPKErrorString : "";
                                    }
                                }
                            }
                            if (_RTPKStatus != null && _RTPKStatus.equals("iddle")) {
                                if (_RTPKError > 0) {
                                    s += " Er:" + _RTPKError + " " + _RTPKErrorString;
                                }
                            }
                        }
                    }
                    if (s != null) {
                        if (textEpochs != null) {
                            textEpochs.setText(s);
                        }
                    }
                }

                // True is returned only in SURVEY mode with no running survey, which is how the
                // caller learns the session has ended.
                boolean stopped = !started;
                if (stopped) {
                    if (SurveyDebug.shouldWriteSurveyDebug()) {
                        SurveyDebug.writeSurveyDebug("updateSurveyInfoTexts: isStopped=" + stopped);
                    }
                    Log.d("SURVEY", "Survey stopped");
                }
                return stopped;
            } else {
                // When idle, the time view is cleared. IMU status is shown only in TILT mode, and
                // in lift-and-tilt mode only once it is activated.
                if (textTime != null) {
                    textTime.setText("");
                }

                String s = "";
                if (ss._useIMU == SurveySettings.IMUMode.TILT) {
                    boolean show_imu = false;
                    if (!ss._isLiftAndTiltMode) {
                        show_imu = true;
                    } else {
                        if (isLiftAndTiltActivated()) {
                            show_imu = true;
                        }
                    }
                    if (show_imu) {
                        s += imustring;
                    }
                }
                if (textEpochs != null) {
                    textEpochs.setText(s);
                }
            }
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING) {
            String msg = __("Survey is starting...");
            if (textTime != null) {
                textTime.setText(msg);
                if (textEpochs != null) {
                    textEpochs.setText("");
                }
            } else {
                if (textEpochs != null) {
                    textEpochs.setText(msg);
                }
            }

            // Any ringtone still playing is stopped as soon as the survey starts.
            JavadRingtoneManager.getInstance().stopPlayingRingtone();

            // The epochs view is always left empty here, so the starting message stays visible
            // only through the time view.
            if (textEpochs != null) {
                textEpochs.setText("");
            }

        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
            String msg = __("Survey is stopping...");

            String s = "";

            if (ss._useIMU == SurveySettings.IMUMode.TILT) {
                boolean show_imu = false;
                if (!ss._isLiftAndTiltMode) {
                    show_imu = true;
                } else {
                    if (isLiftAndTiltActivated()) {
                        show_imu = true;
                    }
                }
                if (show_imu) {
                    s += imustring;
                }
            }

            // The message goes to the time view and the IMU status to the epochs view. Without a
            // time view, the message takes the epochs view and the IMU status is not shown.
            if (textTime != null) {
                textTime.setText(msg);
                if (textEpochs != null) {
                    textEpochs.setText(s);
                }
            } else {
                if (textEpochs != null) {
                    textEpochs.setText(msg);
                }
            }

        }

        // Only the SURVEY branch can report an ended session; every other mode returns false.
        return false;
    }


    /**
     * Builds the IMU status line. It is empty when IMU is off or there is no pE data.
     */
    public String getIMUStatusString() {
        SurveySettings ss = SurveySettings.getInstance();

        if (ss._useIMU != SurveySettings.IMUMode.OFF) {
            ReceiverMessage_pE pe = ReceiverModel.getInstance().getIMUData();
            if (pe != null) {
                String plus = imuStatusToString(pe.status);

                // Status 4 with auto stop off is replaced by a prompt that depends on whether the
                // survey is stopping.
                if (!ss._imuAutoStop && pe.status == 4 ) {
                    if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
                        plus = __("Stopping survey");
                    } else {
                        plus = __("Collect data");
                    }
                }

                // Status 1 returns the error text right away. Error 7 with no reference position
                // yet shows just "IMU".
                if (pe.status == 1) {
                    String error = imuErrorToString(pe.error);
                    String s = __("IMU Error") + ":" + error;
                    if (pe.error == 7) {
                        if (_lastIMURefPosition == null) {
                            s = "IMU";
                        }
                    }
                    return s;
                }


                return "IMU " + plus;
            }
        }
        return "";
    }


    /**
     * Progress in percent of the target epoch count. It is 0 unless a survey is running and
     * lift-and-tilt mode is off. The verify target takes precedence over occupation time, so 12
     * accepted of 15 gives 80. The result is not capped at 100.
     */
    public float getSurveyingPercent() {
        if (getSurveyStatus() == ESurveyMode.ESM_STARTED) {
            SurveySettings ss = SurveySettings.getInstance();
            if (!ss._isLiftAndTiltMode) {
                if (ss._verifyMode) {
                    int max_count = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                    float k = ((float) _accepted_epoch_count) * 100 / max_count;
                    return k;
                }

                if (ss._occupationTimeRTK > 0) {
                    float k = (((float) _accepted_epoch_count) * 100 / ss._occupationTimeRTK);
                    return k;
                }
            }
        }
        return 0;
    }

    public int getAcceptedEpochCount() {
        return _accepted_epoch_count;
    }

    /**
     * Verify mode takes precedence. Otherwise the RTK occupation time is used as the epoch target.
     */
    public int getMaxEpochCount() {
        SurveySettings ss = SurveySettings.getInstance();
        if (ss._verifyMode) {
            int max_count = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
            return max_count;
        }

        return ss._occupationTimeRTK;
    }

    /**
     * Builds the same status as updateSurveyingInfoTexts as a single string, without IMU or RTPK
     * details. It is empty in SURVEY mode while no survey is running.
     */
    public String getSurveyStatusString(Context context, boolean num_epochs_is_short) {
        SurveySettings ss = SurveySettings.getInstance();
        // _endTime is refreshed first, and both elapsed and remaining times are read after it.
        ss._endTime = new java.util.Date(System.currentTimeMillis());

        long elapsed = getTimeDifference();
        long remain = 0;
        if (ss._isRTKMode) {
            remain = getRemainTimeRTK();
        } else {
            remain = getRemainTime();
        }

        double loggingRate = 0;
        if (ss._isRTKMode) {
            loggingRate = SurveySettings.getInstance()._PortLoggingRate;
        } else {
            loggingRate = SurveySettings.getInstance()._FileLoggingRate;
        }
        int count = 0;
        if (loggingRate > 0) {
            count = (int)(((double)elapsed) / (loggingRate * 1000));
        }

        String out = "";

        if (_survey_info_mode == SurveyInfoMode.SURVEY) {
            SurveySettings.SurveyType st = ss._surveyType;
            boolean started = (getSurveyStatus() == ESurveyMode.ESM_STARTED);

            if (ss._isRTKMode) {
                // In RTK mode accepted epochs replace the time-based estimate, matching
                // updateSurveyingInfoTexts.
                count = _accepted_epoch_count;
            }

            if (started) {
                if (st == SurveySettings.SurveyType.TRAJECTORY) {
                    String trajectory_string = count + " " + context.getString(R.string.epochs_collected2);
                    // now convert elapsed time
                    if (!num_epochs_is_short) {
                        String elapsed_string = getTimeDifferenceString(context, elapsed);
                        trajectory_string += " " + elapsed_string;
                    }
                    out = trajectory_string;
                } else if (st == SurveySettings.SurveyType.STATIC) {
                    if (ss._isRTKMode) {
                        String elapsed_string = getTimeDifferenceString(context, elapsed);

                        String epochs = "";
                        String elapsed_label = "";
                        if (context != null) {
                            elapsed_label = context.getString(R.string.elapsed_time);
                        }
                        epochs = elapsed_label + " " + elapsed_string;

                        // This branch runs only in RTK mode, so max_count is always the RTK
                        // occupation time here.
                        int max_count = ss._isRTKMode ? ss._occupationTimeRTK : ss._occupationTimePP;
                        if ((max_count > 0 || ss._verifyMode) && !isLiftAndTiltActivated()) {
                            if (ss._verifyMode) {
                                int max_epochs = ss._verifyNumberOfEpochsInGroup * ss._verifyNumberOfGroups;
                                // While RTK is being reset in verify mode, the reset notice
                                // replaces the counts.
                                if (_isInResetRTK) {
                                    out = context.getString(R.string.string_epochs_reset);
                                } else if (num_epochs_is_short) {
                                    out = String.format(context.getString(R.string.string_epochs_format), count, max_epochs, _rejected_epoch_count);
                                } else {
                                    out = epochs + "" + count + " / " + max_epochs + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                                }
                            } else {

                                if (num_epochs_is_short) {
                                    out = String.format(context.getString(R.string.string_epochs_format), count, max_count, _rejected_epoch_count);
                                } else {
                                    out = epochs + "" + count + " / " + max_count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                                }
                            }
                        } else {
                            if (num_epochs_is_short) {
                                out = String.format(context.getString(R.string.string_epochs_without_limit), count, _rejected_epoch_count);
                            } else {
                                out = epochs + "" + count + " " + context.getString(R.string.epochs_collected2) + " (" + _rejected_epoch_count + " " + context.getString(R.string.epochs_rejected) + ")";
                            }
                        }
                    } else {
                        String remain_string = getTimeDifferenceString(context, remain);

                        String epochs = "";
                        String remain_label = "";
                        if (context != null) {
                            remain_label = context.getString(R.string.remain);
                        }

                        epochs = remain_label + " " + remain_string;

                        if (context != null) {
                            epochs += "" +  count + " " + context.getString(R.string.epochs_collected2);
                        } else {
                            epochs += "" +  count + " ";
                        }
                        out = epochs;
                    }
                }
            }
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STARTING) {
            String msg = __("Survey is starting...");
            out = msg;
        } else if (_survey_info_mode == SurveyInfoMode.SURVEY_STOPPING) {
            String msg = __("Survey is stopping...");
            out = msg;
        }

        return out;
    }

    /**
     * Renames pending media to the current point name and stores them against point nid. Files
     * already prefixed with the point name and "_" are neither renamed nor stored. The list is
     * cleared whenever it is non-empty, even when nid is not positive, so those media are dropped.
     */
    public void ManageAndAttachPhotos(long nid) {
        if (_mediaNames != null) {
            if (_mediaNames.size() > 0) {
                if (nid > 0) {
                    java.util.Iterator<File> i = _mediaNames.iterator();
                    JobDB db = JobDB.getInstance();
                    while (i.hasNext()) {
                        File f = i.next();
                        if (f != null && f.exists()) {
                            if (!f.getName().startsWith(SurveySettings.getInstance()._pointName  + "_")) {
                                // rename file
                                String[] names = f.getName().split("_");
                                // Only the first "_"-separated segment is replaced, so
                                // "P1_photo.jpg" for point "P7" becomes "P7_photo.jpg".
                                File fNew = new File(f.getParentFile(), f.getName().replaceFirst(names[0] + "_", SurveySettings.getInstance()._pointName + "_"));
                                // rename
                                f.renameTo(fNew);

                                // store into database
                                MediaFileInfo mf = new MediaFileInfo();
                                mf.filename = fNew.getAbsolutePath();
                                // nid is narrowed to int for the database record.
                                mf.pointid = (int)nid;
                                mf.pointtype = 0;
                                String filename = fNew.getName();

                                // Extensions are matched case-insensitively. Anything other than
                                // the listed image and audio suffixes stays UNKNOWN.
                                String s = filename.toLowerCase(java.util.Locale.getDefault());
                                mf.mediaType = MediaFileInfo.MediaType.UNKNOWN;
                                if (s.endsWith(".jpg") || s.endsWith(".png")) {
                                    mf.mediaType = MediaFileInfo.MediaType.IMAGE;
                                } else if (s.endsWith(".wav") || s.endsWith(".3g")) {
                                    mf.mediaType = MediaFileInfo.MediaType.AUDIO;
                                }
                                db.storeMedia(mf);
                            }
                        }
                    }
                }
                _mediaNames.clear();
            }
        }
    }

    /**
     * Creates the list on first use. Duplicates and nulls are accepted; nulls are skipped when the
     * media are attached.
     */
    public void addMedia(File name) {
        if (_mediaNames == null) {
            _mediaNames = new ArrayList<File>();
        }
        _mediaNames.add(name);
    }


    /**
     * True only after at least one accepted epoch and once the RTPK result has a coordinate.
     */
    public boolean hasCurrentRTPKEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentRTPKEpoch _accepted_epoch_count=" + _accepted_epoch_count + " _result_position=" + _result_position);
        }
        {
            if (_accepted_epoch_count > 0 && _result_position_rtpk != null) {
                Coordinate ret = _result_position_rtpk.getCoordinate();
                if (ret != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only after at least one accepted epoch and once the averager reports its result ready.
     */
    public boolean hasCurrentEpoch() {
        if (SurveyDebug.shouldWriteSurveyDebug()) {
            SurveyDebug.writeSurveyDebug("SurveyModel.hasCurrentEpoch _accepted_epoch_count=" + _accepted_epoch_count + " _result_position=" + _result_position);
        }
        {
            if (_accepted_epoch_count > 0 && _result_position != null) {
                if (_result_position.isResultReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the map the averaged position in WGS84. It is null until an epoch has been accepted or
     * when there is no result epoch.
     */
    @Override
    public UtilsEpoch getCurrentEpoch() {
        GPSEpoch gpsepoch = null;

        gpsepoch = getResultGpsEpoch();

        if (_accepted_epoch_count != 0 && gpsepoch != null) {
            // convert to epoch
            UtilsEpoch epoch = new UtilsEpoch();
            {
                Coordinate ct = gpsepoch.getCoordinate();
                ConvertAndFormat cf = ConvertAndFormat.getInstance();
                cf.toWGS84(ct);
                epoch.latitude = ct.lat();
                epoch.longitude = ct.lon();
                epoch.altitude = ct.alt();
                epoch.solutionType = gpsepoch.solution_type;
                // The level quality comes from the controller or the receiver, according to the
                // compass and levels setting.
                epoch.levelq = SurveySettings.getInstance().isUseCompassAndLevelsFromController() ? gpsepoch.levelq_controller : gpsepoch.levelq_receiver;
                epoch.velocity_lat = gpsepoch.velocity_lat;
                epoch.velocity_lon = gpsepoch.velocity_lon;
                epoch.velocity_h = gpsepoch.velocity_h;
            }
            return epoch;
        }

        return null;
    }


    /**
     * False when there is no trajectory; otherwise it depends on whether vertexes have been
     * recorded.
     */
    public boolean hasCurrentTrajectoryEpoch() {
        if (_current_trajectory != null) {
            return _current_trajectory.hasVertexes();
        }

        return false;
    }


    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages() {
        return ReceiverModel.getInstance().enableMessagesForStatusBarWithPreviousMessages();
    }

    public RTKBase getRTKBase() {
        return _base;
    }

}
