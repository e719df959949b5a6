package com.eldenia.survey;

import android.hardware.SensorEventListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import java.util.ArrayList;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{

    public EpochAverager _result_position;
    public EpochAverager _result_position_imu;

    public boolean _isLT_Start;
    public boolean _isLT_ReadyStart;
    public boolean _isLT_Stop;

    public ESurveyMode _survey_status;

    public double[] _average_velocity;
    public int _average_index;

    public double[] _average_inclination_x;
    public double[] _average_inclination_y;

    public int _accepted_epoch_count;

    public int _RTCM3CSResetCount;
    public boolean _isRTCM3CSReset;

    public byte _imuLastError;

    public ServerSettings _serversettings;

    public enum ESurveyMode
    {
        ESM_STOPPED,
        ESM_STARTED
    }

    public void writeSurveyInfoNotes()
    {
        SurveyInfoNotes notes = new SurveyInfoNotes();

        SurveySettings settings = SurveySettings.getInstance();
        notes.fileName = settings._fileName;

        // Base RTK, RTK and stop-and-go each map to their own tag, and every other type maps to
        // "no".
        notes.stopAndGo = (settings._surveyType == SurveySettings.SurveyType.BASE_RTK) ? "rtkbase" : ((settings._surveyType == SurveySettings.SurveyType.RTK) ? "rtkrover" : (settings._surveyType == SurveySettings.SurveyType.STOP_AND_GO) ? "yes" : "no");
        notes.surveyMode = (settings._surveyType == SurveySettings.SurveyType.STATIC) ? "Static" : "";
        notes.pointName = settings._pointName;
        notes.loggingRate = "" + settings._FileLoggingRate;
        // The text is cut, not rounded, to 5 characters. For example, "0.3333333333333333" becomes
        // "0.333".
        if (notes.loggingRate.length() > 5)
            notes.loggingRate = notes.loggingRate.substring(0, 5);
        notes.occupationTime = "" + (settings._isRTKMode ? settings._occupationTimeRTK : settings._occupationTimePP);
        notes.startTime = settings._startsessiontime;
        notes.endTime = settings._endsessiontime;

        // Base RTK takes the base antenna settings, and every other type takes the rover's.
        boolean base = settings._surveyType == SurveySettings.SurveyType.BASE_RTK;

        notes.antennaID = settings.getAntennaID(base);
        notes.antennaHgt = "" + settings.getAntennaHeight(base);
        // The text is cut, not rounded, to 8 characters. For example, "1.234567891" becomes
        // "1.234567".
        if (notes.antennaHgt.length() > 8)
            notes.antennaHgt = notes.antennaHgt.substring(0, 8);
        // Slant heights are marked "s", and every other type is left empty.
        notes.antennaHgtType = (settings.getAntennaHeightType(base) == SurveySettings.AntennaHeightType.SLANT) ? "s" : "";

        ReceiverModel.getInstance().setNotes(notes);
    }

    /**
     * Only static and trajectory surveys are handled. Processing stops at the first epoch that
     * processEpoch accepts, and later epochs in the list are skipped.
     */
    public boolean processEpochs()
    {
        ArrayList<GPSEpoch> epochs = ReceiverModel.getInstance().getEpochs();

        if (epochs == null || epochs.size() == 0)
            return false;

        if (SurveySettings.getInstance()._surveyType != SurveySettings.SurveyType.STATIC && SurveySettings.getInstance()._surveyType != SurveySettings.SurveyType.TRAJECTORY)
            return false;

        // The reset check runs before the epochs, so processEpoch sees the current reset flag.
        checkRTCM3CSResetCount();
        for (GPSEpoch epoch : epochs)
        {
            if (processEpoch(epoch))
                return true;
        }

        return false;
    }

    /**
     * Returns true on a fixed status (8) or an error status (1), and false otherwise. Every
     * pending epoch goes into the IMU averager first, whatever the status.
     */
    public boolean processWithIMU(ReceiverMessage_pE pE)
    {
        ReceiverModel model = ReceiverModel.getInstance();

        ArrayList<GPSEpoch> epochs = model.getEpochs();

        if (epochs != null && epochs.size() > 0)
        {
            for (GPSEpoch epoch : epochs)
            {
                _result_position_imu.average(epoch);
            }
        }

        if (pE == null || pE.status != 8)
        {
            if (pE != null)
            {
                if (pE.status == 1)
                {
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: imu.error=" + pE.error);
                    // The error is kept so it can be shown through imuErrorToString.
                    _imuLastError = pE.error;
                    return true;
                }
            }
            return false;
        }

        String imuStatus = model.getIMUDataStatus();
        String[] imuStatusArray = (imuStatus!=null?imuStatus.split("\\,"):null);
        if (SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug("processWithIMU: status=" + imuStatus);
        GPSEpoch epoch = new GPSEpoch();
        if (SurveyDebug.shouldWriteSurveyDebug() && imuStatusArray != null)
            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. imuStatusArray.length=" + imuStatusArray.length);
        // Fields 1 to 6 are read below, so at least 7 fields are required. With fewer, nothing is
        // added but the method still returns true.
        if (imuStatusArray != null && imuStatusArray.length > 6)
        {
            epoch = _result_position_imu.getResultPosition();

            if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("processWithIMU: fixed. result="+epoch);
            if (epoch!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _settings._refframe="+(_serversettings != null ?_serversettings._refframe : "nulls"));
                if (_serversettings != null && (_serversettings._refframe != null && _serversettings._refframe.isRTCM3()))
                {
                    // The grid fields run up to index 26, so at least 27 fields are needed.
                    if (imuStatusArray.length > 26)
                    {
                        // Latitude and longitude arrive in radians and are stored in degrees.
                        double lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
                        double lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
                        double alt = stringToDouble(imuStatusArray[3]);

                        String datum = imuStatusArray[15].trim();
                        double latloc = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[16]));
                        double lonloc = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[17]));
                        double altloc = stringToDouble(imuStatusArray[18]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. datum="+datum+", latloc="+latloc+",lonloc="+lonloc+",altloc="+altloc);

                        String geoidundulationFlag = imuStatusArray[19].trim();
                        double geoidUnd = stringToDouble(imuStatusArray[20]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. geoidundulationFlag="+geoidundulationFlag+", geoidUnd="+geoidUnd);
                        double geoidundulation = 0.0;
                        // The undulation is applied unless the flag is "N", in which case it is 0.
                        if (!geoidundulationFlag.equals("N"))
                        {
                            geoidundulation = geoidUnd;
                        }


                        String gridCSFlag = imuStatusArray[21].trim();
                        String projection = imuStatusArray[22].trim();
                        int gridZone = (int)stringToDouble(imuStatusArray[23]);
                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. gridCSFlag="+gridCSFlag+", projection="+projection+",gridZone="+gridZone);
                        double n = stringToDouble(imuStatusArray[24]);
                        double e = stringToDouble(imuStatusArray[25]);
                        double h = stringToDouble(imuStatusArray[26]);

                        if (SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug("processWithIMU: fixed. n="+n+", e="+e+",h="+h);
                        // Grid coordinates are used only when flagged "V" and both northing and
                        // easting are nonzero. Otherwise the epoch keeps the solution type from
                        // the IMU averager and is averaged below only if that type was already 4.
                        if (gridCSFlag.equals("V"))
                        {
                            if (Math.abs(n) > 0.0001 && Math.abs(e) > 0.0001)
                            {
                                // Height above the geoid. For example, h = 100.0 and an undulation
                                // of -30.5 give 130.5.
                                double alt_nme = h-geoidundulation;

                                CSGUID rcs = ConvertAndFormat.getInstance().getRTCM3CSID();
                                // The receiver's RTCM3 system is used unless it is null, empty or
                                // itself marked RTCM3. In those cases the CWS system is used
                                // instead.
                                CSGUID resultcs = (rcs==null || rcs.isNull() || rcs.isRTCM3()) ? ConvertAndFormat.getInstance().getCWS().csid:rcs;

                                epoch.setNEH(n,e,alt_nme, resultcs);
                                epoch.setLatLonHgt2(lat,lon,alt);
                                epoch.geoidUnd = geoidundulation;
                                epoch.solution_type = 4;
                            }
                        }
                    }

                }
                else
                {
                    double lat = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[1]));
                    double lon = DEG2RAD.Rad2Deg(stringToDouble(imuStatusArray[2]));
                    double alt = stringToDouble(imuStatusArray[3]);
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. lat="+lat+", lon="+lon+", alt="+alt);

                    epoch.setLatLonHgt(lat,lon,alt);
                    epoch.hasNEH = false;
                    epoch.solution_type = 4;
                }

                epoch.rms_h = stringToDouble(imuStatusArray[4]);
                epoch.rms_v = stringToDouble(imuStatusArray[5]);

                if (epoch.solution_type == 4)
                {
                    _result_position.average(epoch);

                    _result_position.setCoordinate(epoch.getCoordinate());

                    if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.SWING)
                        _accepted_epoch_count = (int) (stringToDouble(imuStatusArray[6]) + 0.5);
                    else if (SurveySettings.getInstance()._useIMU == SurveySettings.IMUMode.TILT)
                        _accepted_epoch_count = _result_position.size();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU _accepted_epoch_count=" + _accepted_epoch_count);

                    GPSEpoch res = _result_position.getResultPosition();
                    Coordinate resC = res.getCoordinate();
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. resC lat="+resC.lat()+", lon="+resC.lon()+", alt="+resC.alt());
                    if (SurveyDebug.shouldWriteSurveyDebug())
                        SurveyDebug.writeSurveyDebug("processWithIMU: fixed. _accepted_epoch_count="+_accepted_epoch_count);
                    getInstance()._isResultReady = _result_position._isResultReady;
                }
            }
        }
        return true;
    }

    /**
     * Unknown codes are shown as their number.
     */
    public String imuStatusToString(byte imustatus)
    {
        switch (imustatus)
        {
            case 0:
                return __("Off");
            case 1:
                return __("Error");
            case 2:
                return __("Waiting for slave");
            case 3:
                return __("Waiting for motion...");
            case 4:
                return __("Moving");
            case 5:
                return __("Stopped");
            case 6:
                return __("Ready to count");
            case 7:
                return __("Counting...");
            case 8:
                return __("Fixed");
            case 9:
                return __("Do not move!");
            default:
                return "" + imustatus;
        }
    }

    /**
     * Code 0 means no error and gives an empty string, while unknown codes give "Unknown".
     */
    public String imuErrorToString(byte imuerror)
    {
        switch (imuerror)
        {
            case 0:
                return "";
            case 1:
                return __("Start undefined");
            case 2:
                return __("Not enough time for data collection");
            case 3:
                return __("Not enough data collected");
            case 4:
                return __("Data length is not enough");
            case 5:
                return __("No Position");
            case 6:
                return __("No Fixed Position");
            case 7:
                return __("No Reference");
            case 8:
                return __("No ENU Data");
            case 9:
                return __("No Gyroscope Data");
            case 10:
                return __("Unable to minimize");
            case 11:
                return __("Pole end moved");
            case 12:
                return __("Inconsistent motion");
            case 13:
                return __("Incorrect pos/msint parameter");
            case 14:
                return __("No velocity");
            case 15:
                return __("Command available in imu/mode fixed_tip");
            case 16:
                return __("Integration time exceeded");
            case 17:
                return __("Motion not detected before stop");
            case 18:
                return __("Disabled when auto_count is on");
            case 19:
                return __("Uncalibrated accelerometer or gyroscope");
            default:
                return __("Unknown");
        }
    }

    /**
     * Accepts a decimal comma, so "1,5" gives 1.5. Null, empty or unparseable text gives NaN,
     * which callers get instead of an exception.
     */
    public double stringToDouble(String value)
    {
        if (value == null || value.length() == 0)
            return Double.NaN;
        double result = Double.NaN;
        try
        {
            result = Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e)
        {
        }

        return result;
    }

    /**
     * A count of -1 means no count is recorded yet. The first reading requests the coordinate
     * system info without flagging a reset. After that, any change in the count flags a reset and
     * requests the info again.
     */
    public void checkRTCM3CSResetCount()
    {
        ReceiverModel model = ReceiverModel.getInstance();
        int resetcount = model.getRTCM3ResetCount();

        // Once a count is recorded, this method never clears the reset flag.
        if (_RTCM3CSResetCount != -1)
        {
            if (resetcount != _RTCM3CSResetCount)
            {
                _isRTCM3CSReset = true;
                _RTCM3CSResetCount = resetcount;
                model.getCoordinateSystemInfo();
            }
        }
        else
        {
            if (_RTCM3CSResetCount != resetcount)
            {
                model.getCoordinateSystemInfo();
                _RTCM3CSResetCount = resetcount;
            }
            _isRTCM3CSReset = false;
        }

    }

    public void surveySound(String type)
    {
        JavadRingtoneManager.getInstance().playSettingsRingtone(type);
    }

    /**
     * Feeds the 15-slot ring buffers from the velocity components and level readings. Start and
     * stop flags are set only after more than 15 readings with a level value, so every slot holds
     * data.
     */
    public boolean processLiftAndTilt(LevelQ q, double velvisppos, double velpppos)
    {
        double velocity = Math.sqrt((velvisppos*velvisppos+velpppos*velpppos));

        // The velocity is stored before the level check, but the index only advances when a level
        // reading is present. Without one, the next call overwrites this slot.
        _average_velocity[_average_index % 15] = velocity;

        boolean result = (q != null && q.hasQ);
        if (!result)
            return false;

        double inclination_x = RAD2DEG(q.getInclinationX());
        double inclination_y = RAD2DEG(q.getInclinationY());

        _average_inclination_x[_average_index % 15] = inclination_x;
        _average_inclination_y[_average_index % 15] = inclination_y;

        _average_index++;

        // not enough samples collected yet for the running averages
        if (_average_index <= 15)
        {
            _isLT_ReadyStart = false;
            _isLT_Start = false;
            _isLT_Stop = false;
            return false;
        }

        double velocity_avg = _average_velocity[0];
        for (int i = 1; i < 15; i++)
        {
            velocity_avg += _average_velocity[i];
        }
        velocity_avg /= 15;

        double inclination_x_avg = _average_inclination_x[0];
        double inclination_x_maxabs = 0;
        for (int i = 1; i < 15; i++)
        {
            inclination_x_avg += _average_inclination_x[i];
            if (Math.abs(_average_inclination_x[i]) > inclination_x_maxabs)
                inclination_x_maxabs = Math.abs(_average_inclination_x[i]);
        }
        inclination_x_avg /= 15;

        double inclination_y_avg = _average_inclination_y[0];
        double inclination_y_maxabs = 0;
        for (int i = 1; i < 15; i++)
        {
            inclination_y_avg += _average_inclination_y[i];
            if (Math.abs(_average_inclination_y[i]) > inclination_y_maxabs)
                inclination_y_maxabs = Math.abs(_average_inclination_y[i]);
        }
        inclination_y_avg /= 15;

        // Ready-to-start uses the current sample, start uses the 15-sample averages, and stop uses
        // the largest tilt in the buffer. A start needs under 5 degrees of tilt, while a stop
        // needs over 15. For example, velocities 0.9 and 1.2 give a speed of 1.5, which is neither
        // below nor above 1.5.
        boolean isReadyStartNow = Math.abs(velocity) < 1.5 && Math.abs(inclination_x) < 5.0 && Math.abs(inclination_y) < 5.0;
        boolean isStartNow = Math.abs(velocity_avg) < 1.5 && Math.abs(inclination_x_avg) < 5.0 && Math.abs(inclination_y_avg) < 5.0;
        boolean isStopNow = Math.abs(velocity_avg) > 1.5 || Math.abs(inclination_x_maxabs) > 15.0 || Math.abs(inclination_y_maxabs) > 15.0;

        if (_survey_status == ESurveyMode.ESM_STOPPED)
        {
            if (isReadyStartNow != _isLT_ReadyStart)
            {
                _isLT_ReadyStart = isReadyStartNow;
            }
            if (isStartNow != _isLT_Start)
            {
                _isLT_Start = isStartNow;
                // Once start is signalled, ready-to-start is dropped, so at most one of the two is
                // set.
                if (_isLT_Start)
                    _isLT_ReadyStart = false;
            }
            _isLT_Stop = false;
        }
        else
        {
            // While surveying, only the stop flag can change.
            _isLT_ReadyStart = false;
            _isLT_Start = false;
            if (isStopNow != _isLT_Stop)
            {
                _isLT_Stop = isStopNow;
            }

        }
        return result;
    }

    /**
     * Same flags, taken from the receiver's IMU status instead of the local averages. The index is
     * never advanced here, so only slot _average_index % 15 is rewritten. Always returns true.
     */
    public boolean processLiftAndTilt(ReceiverMessage_pE pE, ReceiverMessage_pe2 pe2, double velvisppos, double velpppos)
    {
        double velocity = Math.sqrt((velvisppos*velvisppos+velpppos*velpppos));

        _average_velocity[_average_index % 15] = velocity;
        if (pe2 != null && SurveyDebug.shouldWriteSurveyDebug())
        {
            SurveyDebug.writeSurveyDebug("IMU: pe2.error="+pe2.error);
        }

        if (_survey_status == ESurveyMode.ESM_STOPPED)
        {
            if (pE!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                {
                    SurveyDebug.writeSurveyDebug("IMU. STOPPED: pE.status="+pE.status);
                }
                // Status 5, 6 or 7 (Stopped, Ready to count, Counting) means ready, and 8 (Fixed)
                // means start. A null pE leaves all flags unchanged.
                boolean isReadyStartNow = pE.status == 6 || pE.status == 5 || pE.status == 7;
                boolean isStartNow = (pE.status == 8);
                if (isReadyStartNow != _isLT_ReadyStart)
                {
                    _isLT_ReadyStart = isReadyStartNow;
                }

                if (isStartNow != _isLT_Start)
                {
                    _isLT_Start = isStartNow;
                    if (_isLT_Start)
                        _isLT_ReadyStart = false;
                }
                _isLT_Stop = false;
            }
        }
        else
        {

            if (pE!=null)
            {
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("IMU. SURVEYING: pE.status="+pE.status);
                // A fixed IMU solution is added to the survey result before the stop check below.
                if (pE.status == 8)
                    processWithIMU(pE);

                boolean isStartNow = pE.status == 6 || pE.status == 5 || pE.status == 7;
                // Any non-fixed status other than 2, 9 or unknown codes ends the survey, including
                // 5 to 7, which count as ready while stopped.
                if (isStartNow || (pE.status == 1) || (pE.status == 4) || pE.status == 3)
                {
                    _isLT_ReadyStart = false;
                    _isLT_Start = false;
                    _isLT_Stop = true;
                    if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("IMU. SURVEYING: _isLT_Stop = true");
                }
            }

        }

        return true;
    }

}
