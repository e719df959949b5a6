/*
 * Adapts a surveying total station to the ReceiverModel interface. The constructor classifies the
 * model string as Sokkia-family or Nikon-family. createWorkingThread then builds the matching work
 * thread on whichever socket is open. Most public methods branch on those two flags, send a text
 * command through the inherited sendCommandAndReceiveAnswer, and either return the reply or parse
 * it and push settings into the work thread by casting _threadReceiverWork, so createWorkingThread
 * must have run first. _surveyAngles and _surveyCoordinates decide which readings
 * requestCoordinate asks for, while _lastVoltageTime throttles battery queries. The GNSS-only
 * overrides at the end do no I/O and return fixed values.
 */
package com.eldenia.communication;

import android.util.Log;

import com.eldenia.communication.ts.TSParameters;
import com.eldenia.utils.SurveyDebug;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Each instrument-specific method checks _isSokkia before _isNikon, so a model string matching
 * both patterns is handled as Sokkia throughout.
 */
public class TSModel extends ReceiverModel {
    /**
     * Raw model string given to the constructor; it is returned by getReceiverModel and
     * getReceiverBoard when neither family flag is set.
     */
    public String _TSModel;
    /**
     * Name taken from the first field of the Sokkia "A" reply in getReceiverInfo; while null or
     * empty, getReceiverModel falls back to the fixed family names.
     */
    public String _InstrumentName = null;
    public boolean _isSokkia = false;
    public boolean _isNikon = false;
    /**
     * Read by requestCoordinate: when true, it requests the angle record (Ea or *$REC).
     */
    public boolean _surveyAngles = true;
    /**
     * Read by requestCoordinate: when true, it requests the coordinate record (Ed or *?CDR); it is
     * also passed to setNeedCDR on either thread.
     */
    public boolean _surveyCoordinates = true;
    /**
     * Milliseconds of the last battery query in getStatusBarData; starting at 0 makes the first
     * call query immediately, because the current time minus 0 far exceeds 180000.
     */
    public long _lastVoltageTime = 0;
    public Date _lastMeasureTime;
    @Override
    public WorkThread createWorkingThread()
    {
     	// A Bluetooth socket takes priority over Ethernet. Within each branch a Nikon thread is
     	// built only when _isNikon is set and _isSokkia is not; every other case, including an
     	// unrecognised model, gets a TSSokkiaWorkThread. For example, "Nikon:Nivo5" yields
     	// TSNikonWorkThread.
     	if(_socketBluetooth != null)
            _threadReceiverWork = _isSokkia ?
                                        new TSSokkiaWorkThread(_socketBluetooth, _device_data_listener) :
                                            (_isNikon ? new TSNikonWorkThread(_socketBluetooth, _device_data_listener) : new TSSokkiaWorkThread(_socketBluetooth, _device_data_listener));
        else if(_socketEthernet != null)
            _threadReceiverWork = _isSokkia ?
                                        new TSSokkiaWorkThread(_socketEthernet, _device_data_listener) :
                                            (_isNikon ? new TSNikonWorkThread(_socketEthernet, _device_data_listener) : new TSSokkiaWorkThread(_socketEthernet, _device_data_listener));
      // With neither socket set, _threadReceiverWork is left unchanged and returned as is.
      return _threadReceiverWork;
    };

    public TSModel(String TSModel)
    {
        _TSModel = TSModel;
        // Both flags come from substring tests on the same string, so both can be true; nothing
        // here resolves that case other than the Sokkia-first order of the later branches.
        _isSokkia = IsSokkiaTS(TSModel);
        _isNikon  = IsNikonTS(_TSModel);
        _InstrumentName = null;
    };

    /**
     * Returns true when either family pattern is found; a null model gives false because both
     * helpers test for null first.
     */
    public static boolean IsTS(String model)
    {
        if(IsSokkiaTS(model)) return true;
        if(IsNikonTS(model)) return true;
        return false;
    };

    public static boolean IsSokkiaTS(String model)
    {
        // Case-sensitive substring match anywhere in the string, so "X_SOKKIA_TS_2" matches and
        // "sokkia_ts" does not.
        if(model != null && model.indexOf("SOKKIA_TS") != -1)
        {
            return true;
        }
        return false;
    };

    public static boolean IsNikonTS(String model)
    {
        // Case-sensitive match on "Nikon:Nivo"; the colon must be present, so "Nikon Nivo" does
        // not match.
        if(model != null && model.indexOf("Nikon:Nivo") != -1)
        {
            return true;
        }
        return false;
    };

    @Override
    public String getReceiverModel()
    {
        // Returns an empty string while the connection is not working, before any name is
        // consulted.
        if(isWorking() == false)
            return "";
        // A name read from the instrument wins over the fixed family labels; it is only filled by
        // a successful Sokkia "A" query in getReceiverInfo.
        if (_InstrumentName != null && _InstrumentName.length() > 0) return _InstrumentName;
        if(_isSokkia)
            return "SOKKIA_TS";
        else  if(_isNikon)
            return "Nivo5m";
        return _TSModel;
    };
    /**
     * Same result as getReceiverModel except that _InstrumentName is never consulted.
     */
    @Override
    public String getReceiverBoard()
    {
        if(isWorking() == false)
            return "";
        if(_isSokkia)
            return "SOKKIA_TS";
        if(_isNikon)
            return "Nivo5m";
        return _TSModel;
    };

    @Override
    public void checkIMU()
    {
        // Sets _hasIMU to 0 unconditionally, whatever instrument is attached.
        _hasIMU = 0;
    }

    @Override
    public V6State isV6Enabled()
    {
        return V6State.ERROR;
    }

    @Override
    public ArrayList<OAFItem> getOAFForOptions(String options[])
    {
        // Returns a new empty list whatever options are passed.
        return new ArrayList<>();
    };

    /**
     * Builds defaults, overrides them from the colon-separated device model string, then queries
     * the instrument. Because the Sokkia branch writes SN twice, the last successful reply decides
     * the value.
     */
    @Override
    public ReceiverInfo getReceiverInfo()
    {
        ReceiverInfo ans = new ReceiverInfo();
        ans.Model = getReceiverModel();
        ans.Board = getReceiverBoard();
        // Fixed defaults kept when none of the parses below succeeds.
        ans.SN = "0000";
        ans.Id = "1234567890123";
        String model = getSurveyingDeviceModel();
        if (model != null)
        {
            // Needs at least three colon-separated fields; for example, "Nikon:Nivo5:A123" sets
            // Model to "Nivo5" and SN to "A123", while fewer fields leave Model from
            // getReceiverModel.
            String split[] = model.split("\\:");
            if (split != null && split.length >= 3) {
                ans.Model = split[1];
                ans.SN = split[2];
            }
        }
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            CommandAnswer reply22 = sendCommandAndReceiveAnswer("A\r", "A" , 1000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia A sent " + !reply22.isError);
            if(!reply22.isError && reply22.answer != null && reply22.answer.length() > 3)
            {
                // The first two characters of the reply are dropped before the comma split. At
                // least three fields are required; field 0 becomes _InstrumentName and field 1 the
                // serial number, and any extra fields are ignored.
                String s = reply22.answer.substring(2);
                String split[] = s.split("\\,");
                if(split != null && split.length > 2) {
                    _InstrumentName = split[0];
                    ans.SN = split[1];
                }
            }
            reply22 = sendCommandAndReceiveAnswer("B\r", "B" , 1000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B sent " + !reply22.isError);
            if(!reply22.isError && reply22.answer != null && reply22.answer.length() > 3)
            {
                if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B reply22.answer=" + reply22.answer);
                String s = reply22.answer.substring(2);
                if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo isSokkia B s=" + s);
                String split[] = s.split("\\,");
                // More than ten fields are required. Fields 0, 4, 6 and 10 are read as integers,
                // and any that fail to parse stay 0 rather than aborting, so a partly malformed
                // reply still configures the thread.
                if(split != null && split.length > 10) {
                    int measureUnits = 0;
                    try {
                        measureUnits = Integer.parseInt(split[0]);
                    } catch (NumberFormatException e) {
                    }
                    int angleUnits = 0;
                    try {
                        angleUnits = Integer.parseInt(split[4]);
                    } catch (NumberFormatException e) {
                    }
                    int verticalAngleType = 0;
                    try {
                        verticalAngleType = Integer.parseInt(split[6]);
                    } catch (NumberFormatException e) {
                    }
                    int coordinateUnits = 0;
                    try {
                        coordinateUnits = Integer.parseInt(split[10]);
                    } catch (NumberFormatException e) {
                    }
                    if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo measureUnits=" + measureUnits + " angleUnits=" + angleUnits + " verticalAngleType=" + verticalAngleType);
                    ((TSSokkiaWorkThread)_threadReceiverWork).setUnitsAnglesAndCoordinates(measureUnits, angleUnits, verticalAngleType, coordinateUnits);
                    // The "B" reply's field 1 overrides the serial number taken from the "A"
                    // reply.
                    ans.SN = split[1];
                }
            }
        }

        else if(_isNikon)
        {
            CommandAnswer reply2 = sendCommandAndReceiveAnswer("?CND", "?CND");
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _isNikon ?CND sent " + !reply2.isError);
            if(!reply2.isError && reply2.answer != null && reply2.answer.length() > 3)
            {
                String s = reply2.answer;
                if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getReceiverInfo _s=" + s);
                // The four characters at fixed offsets 14 to 17 of the reply are passed unparsed
                // to the Nikon thread, so the reply must be at least 18 characters long for these
                // reads to succeed.
                char ch1 = s.charAt(14);
                char ch2 = s.charAt(15);
                char ch3 = s.charAt(16);
                char ch4 = s.charAt(17);
                ((TSNikonWorkThread)_threadReceiverWork).setUnitsAnglesAndCoordinates(ch1, ch2, ch3, ch4);
            }
        }
        return ans;
    };

    @Override
    public SurveyInfoNotes readNotes()
    {
        return new SurveyInfoNotes();
    }

    @Override
    public StatusBarData getStatusBarData()
    {
        StatusBarData ans = new StatusBarData();
        if(_isNikon && _threadReceiverWork != null)
        {
            // A battery query is sent when more than 180000 ms (1000 * 180) have passed, or when
            // the Nikon thread has no battery value yet. For example, with the last query at t=0,
            // a call at t=179999 sends nothing unless the value is empty, and a call at t=180001
            // sends ?BAT.
            if (System.currentTimeMillis() - _lastVoltageTime > 1000 * 180 ||
                    ((TSNikonWorkThread)_threadReceiverWork).getBatteryValue()  == null ||
                    ((TSNikonWorkThread)_threadReceiverWork).getBatteryValue().length() == 0
                    )
            {
                _lastVoltageTime = System.currentTimeMillis();
                // The reply is discarded; the values below are read back from the work thread
                // rather than from this return value.
                sendCommandAndReceiveAnswer("?BAT", "?BAT");
            }
            TSNikonWorkThread TSNikonWorkThread_ = (TSNikonWorkThread)_threadReceiverWork;
            ans.isExternalPower = TSNikonWorkThread_.isExternalPower();
            ans.batteryPercentage = TSNikonWorkThread_.getBatteryPercentage();
            ans.voltage = TSNikonWorkThread_.getBatteryVoltage();
            ans.temperature = TSNikonWorkThread_.getTemperature();
        }
        else if(_isSokkia && _threadReceiverWork != null)
        {
            TSSokkiaWorkThread TSSokkiaWorkThread_ = (TSSokkiaWorkThread)_threadReceiverWork;
            // Uses the same 180-second timer as the Nikon branch but has no empty-value check; Ej
            // and Ek are sent back to back and their replies are discarded.
            if (System.currentTimeMillis() - _lastVoltageTime > 1000 * 180) {
                _lastVoltageTime = System.currentTimeMillis();
                sendCommandAndReceiveAnswer("Ej", "EJ");
                sendCommandAndReceiveAnswer("Ek", "EK");
            }
            ans.isExternalPower = TSSokkiaWorkThread_.isExternalPower();
            ans.voltage = TSSokkiaWorkThread_.getBatteryVoltage();
            ans.batteryPercentage = TSSokkiaWorkThread_.getBatteryPercentage();
            ans.temperature = TSSokkiaWorkThread_.getTemperature();
        }
        // These two values are fixed for every model and are also the only fields set when no work
        // thread exists.
        ans.roverMode = "pd";
        ans.freeMemory = -1;
        return ans;
    }

    @Override
    public RoverRTKBaseParameters getRoverRTKBaseParameters()
    {
        return new RoverRTKBaseParameters();
    }

    public boolean measurePrecise()
    {

        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measurePrecise isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        // With _isNikon set but no thread, control falls to the Sokkia test, which is false, so
        // the method returns false.
        if(_isNikon && _threadReceiverWork!=null)
        {
            ((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(true);
            CommandAnswer reply = sendCommandAndReceiveAnswer("$MSR", "measure" , 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measurePrecise isNikon $MSR sent " + !reply.isError);
            return !reply.isError;
        }
        else if(_isSokkia)
        {
            // Sokkia returns success without sending any command.
            return true;
        }
        else
            return false;
    };

    public boolean measureFast()
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureFast isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isNikon && _threadReceiverWork!=null)
        {
            ((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(true);
            // Same shape as measurePrecise, but sends $TRK instead of $MSR.
            CommandAnswer reply = sendCommandAndReceiveAnswer("$TRK", "measure", 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureFast isNikon $TRK sent " + !reply.isError);
            return !reply.isError;
        }
        else if(_isSokkia)
        {
            return true;
        }
        else
            return false;
    }

    /**
     * Unlike measurePrecise and measureFast, the Sokkia branch here actually sends a command: the
     * two control bytes 0x11 and 0x14.
     */
    public boolean measure2() {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measure2 isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isNikon && _threadReceiverWork!=null)
        {
            ((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(true);
            CommandAnswer reply = sendCommandAndReceiveAnswer("$MSR", "measure", 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measure2 isNikon $MSR sent " + !reply.isError);
            return !reply.isError;
        }
        else if(_isSokkia)
        {
            CommandAnswer reply = sendCommandAndReceiveAnswer("\u0011\u0014", "measure", 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measure2 _isSokkia 0x11 0x14 sent " + !reply.isError);
            return !reply.isError;
        }
        else
            return false;
    };

    public boolean measureAnglesOnly()
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isNikon && _threadReceiverWork!=null)
        {
            ((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(false);
            CommandAnswer reply1 = sendCommandAndReceiveAnswer("?VAN", "?VAN");
            CommandAnswer reply2 = sendCommandAndReceiveAnswer("?HAN", "?HAN");
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon ?VAN sent " +!reply1.isError);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly isNikon ?HAN sent " +!reply2.isError);
            return !reply1.isError && !reply2.isError;
        }
        else if(_isSokkia)
        {
                // Sokkia sends the single command Ee and reports only whether it succeeded.
                CommandAnswer reply1 = sendCommandAndReceiveAnswer("Ee\r", "EE" , 2000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.measureAnglesOnly _isSokkia Ee sent " +!reply1.isError);

            return !reply1.isError;
        }
        else
            return false;
    }

    public boolean requestCoordinate()
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia && _threadReceiverWork != null)
        {
            ((TSSokkiaWorkThread) _threadReceiverWork).setNeedCDR(_surveyCoordinates);
            // A step that is disabled counts as success, so with both flags false the method
            // returns true without sending anything except the setNeedCDR call.
            boolean b1 = true;
            boolean b2 = true;
            if(_surveyAngles) {
                ((TSSokkiaWorkThread) _threadReceiverWork).setIsWaitingEa();
                sendCommandAndReceiveAnswer("\u0012", "0x12", 1000);
                CommandAnswer reply22 = sendCommandAndReceiveAnswer("Ea\r", "EA", 10000);
                if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isSokkia Ea sent " + !reply22.isError);
                b1 = !reply22.isError;
            }
            if(_surveyCoordinates) {
                sendCommandAndReceiveAnswer("\u0012", "0x12", 1000);
                CommandAnswer reply21 = sendCommandAndReceiveAnswer("Ed\r", "ED", 10000);
                if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate isSokkia Ed sent " + !reply21.isError);
                b2 = !reply21.isError;
            }
            // Both steps run independently; a failed Ea does not skip Ed, and the result is true
            // only when every enabled step succeeded.
            return b1 && b2;
        }
        else if(_isNikon && _threadReceiverWork!=null)
        {
            ((TSNikonWorkThread) _threadReceiverWork).setNeedCDR(_surveyCoordinates);
            boolean b1 = true;
            boolean b2 = true;
            if(_surveyAngles) {
                // The Nikon branch uses *$REC for the angle step and *?CDR for the coordinate
                // step, with no 0x12 prefix.
                CommandAnswer reply22 = sendCommandAndReceiveAnswer("*$REC", "*$REC");
                if (SurveyDebug.shouldWriteSurveyDebug())
                    SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate _isNikon *$REC sent " + !reply22.isError);
                b1 = !reply22.isError;
            }
            if(_surveyCoordinates) {
                CommandAnswer reply21 = sendCommandAndReceiveAnswer("*?CDR", "*?CDR", 5000);
                if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestCoordinate _isNikon *?CDR sent " + !reply21.isError);
                b2 = !reply21.isError;
            }
            return b1 && b2;

        }
        return false;
    }

    /**
     * Returns the raw reply text unparsed, or "" on error or for an unrecognised model; the debug
     * tags call this requestStationCoordinate.
     */
    public String getStationCoordinate()
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            CommandAnswer reply3 = sendCommandAndReceiveAnswer("Da\r", "DA" , 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate isSokkia Da sent " +!reply3.isError);
            if(!reply3.isError)
            {
                return reply3.answer;
            }
            return "";
        }
        if(_isNikon)
        {
            // The Nikon branch also writes to the Android log at error level, with tag "Nikon", on
            // every call.
            Log.e("Nikon", "getStationCoordinate started");
            CommandAnswer reply3 = sendCommandAndReceiveAnswer("*?BSE", "*?BSE" , 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.requestStationCoordinate _isNikon *?BSE sent " +!reply3.isError);
            Log.e("Nikon", "getStationCoordinate: reply3.answer=" + reply3.answer);
            if(!reply3.isError)
            {
                return reply3.answer;
            }
            return "";
        }
        return "";
    };
    /**
     * Delegates to the work thread's own isInMeasure; false when no thread exists or the family is
     * unknown.
     */
    public boolean isInMeasure()
    {
        if(_threadReceiverWork == null)
        {
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.isInMeasure return false");
            return false;
        }
        if(_isSokkia)
        {
            boolean b =  ((TSSokkiaWorkThread)_threadReceiverWork).isInMeasure();
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.isInMeasure _isSokkia isInMeasure=" + b);
            return b;
        }
        else if(_isNikon)
        {
            boolean b =  ((TSNikonWorkThread)_threadReceiverWork).isInMeasure();
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.isInMeasure _isNikon isInMeasure=" + b);
            return b;
        }
        return false;
    }

    public boolean setStation (double n, double e, double elev, double ih, double th)
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setStation isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_threadReceiverWork == null) return false;
        if(_isSokkia)
        {
            ((TSSokkiaWorkThread)_threadReceiverWork).setStation(n,e,elev);
            // Locale.US keeps '.' as the decimal separator. For example, n=1234.5, e=-20 and
            // elev=7.25 give "/Da 1234.500,-20.000,7.250" plus CR LF.
            String s = String.format(Locale.US, "/Da %1$.3f,%2$.3f,%3$.3f\r\n", n, e, elev);
            CommandAnswer reply = sendCommandAndReceiveAnswer(s, "DA2",5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setStation isSokkia /Da sent " +!reply.isError);
            // Instrument and target heights go in a second command with two empty trailing fields;
            // it is sent even if /Da failed.
            s = String.format(Locale.US, "/De %1$.3f,%2$.3f,,\r\n",ih,th);
            CommandAnswer reply1 = sendCommandAndReceiveAnswer(s, "DE2",5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setStation isSokkia /De sent " +!reply1.isError);
            return !reply.isError && !reply1.isError;
        }
        else if(_isNikon)
        {
            String s = "";
            s += TSNikonWorkThread.digitDistanceType6(th);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType6(ih);
            s += " ";
            // In the !BSE command, a coordinate of 10000.0 or more is replaced by nine zeros, so
            // n=12500 sends "000000000"; negative values pass this test and are formatted.
            s += n < 10000.0 ? TSNikonWorkThread.digitDistanceType9(n) : "000000000";
            s += " ";
            s += e < 10000.0 ? TSNikonWorkThread.digitDistanceType9(e) : "000000000";
            s += " ";
            s += elev < 10000.0 ? TSNikonWorkThread.digitDistanceType9(elev) : "000000000";
            CommandAnswer reply = sendCommandAndReceiveAnswer("!BSE" + s, "!BSE");
            SurveyDebug.writeSurveyDebug("TSModel.setStation _isNikon !BSE sent " +!reply.isError);
            s = "";
            // The second command resends the target height and coordinates in the wider type7 and
            // type12 forms with no range check; the instrument height is not included.
            s += TSNikonWorkThread.digitDistanceType7(th);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType12(n);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType12(e);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType12(elev);
            CommandAnswer reply2 = sendCommandAndReceiveAnswer("*!BSE" + s, "*!BSE");
            SurveyDebug.writeSurveyDebug("TSModel.setStation _isNikon *!BSE sent " +!reply2.isError);
            return !reply.isError && !reply2.isError;
        }
        return false;
    }

    public TSParameters getMarkHeight()
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            CommandAnswer reply3 = sendCommandAndReceiveAnswer("De\r", "DE" , 2000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De sent " +!reply3.isError);
            if(reply3.isError)
            {
                if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia return null");
                return null;
            }
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia reply32.answer=" + reply3.answer);
            // "De " is stripped and the rest split on commas. At least five fields are needed: hi,
            // ht, temperature, pressure and ppm, in that order; with fewer, control reaches the
            // final return null.
            String ss[] = reply3.answer.replace("De ","").split("\\,");
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De ss.length=" + ss.length);
            if(ss.length >= 5)
            {
                TSParameters params = new TSParameters();
                // A field that fails to parse keeps whatever value TSParameters starts with, and
                // the remaining fields are still read.
                try {
                    params.hi = Double.parseDouble(ss[0].trim());
                }catch (NumberFormatException e)
                {}
                try {
                    params.ht = Double.parseDouble(ss[1].trim());
                }catch (NumberFormatException e)
                {}
                try {
                    params.temperature = Double.parseDouble(ss[2].trim());
                }catch (NumberFormatException e)
                {}
                try {
                    params.pressure = Double.parseDouble(ss[3].trim());
                }catch (NumberFormatException e)
                {}
                try {
                    params.ppm = Double.parseDouble(ss[4].trim());
                }catch (NumberFormatException e)
                {}
                if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight isSokkia De params.hi=" + params.hi + " params.ht=" + params.ht + " params.temperature=" + params.temperature);
                ((TSSokkiaWorkThread)_threadReceiverWork).setHIHT(params.hi, params.ht);
                return params;
            }
        }
        else if(_isNikon)
        {
            CommandAnswer reply2 = sendCommandAndReceiveAnswer("?BSE", "?BSE", 5000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getMarkHeight _isNikon ?BSE sent " +!reply2.isError);
            if(reply2.isError)
            {
                return null;
            }
            // Only the first two comma-separated fields, hi and ht, are read from the Nikon reply.
            String ss[] = reply2.answer.split("\\,");
            if(ss.length >= 2)
            {
                TSParameters params = new TSParameters();
                try {
                    params.hi = Double.parseDouble(ss[0].trim());
                }catch (NumberFormatException e)
                {}
                try {
                    params.ht = Double.parseDouble(ss[1].trim());
                }catch (NumberFormatException e)
                {}
                return params;
            }
        }
        return null;
    }
    public boolean setMarkHeight (double hi, double th)
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setMarkHeight isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            // Sokkia receives both heights in one /De command, leaving the last two fields empty.
            String s = String.format(Locale.US, "/De %1$.3f,%2$.3f,,\r\n",hi,th);
            CommandAnswer reply = sendCommandAndReceiveAnswer(s, "DE2",3000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setMarkHeight isSokkia /De sent " +!reply.isError);
            return !reply.isError;
        }
        else if(_isNikon)
        {
            // For Nikon only the target height th is sent; hi is not used in this branch.
            CommandAnswer reply = sendCommandAndReceiveAnswer("*!H-T" + TSNikonWorkThread.digitDistanceType7(th), "*!H-T", 500);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setMarkHeight _isNikon *!H-T sent " +!reply.isError);
            return !reply.isError;
        }
        return false;
    }

    public boolean setAngle (double a)
    {
        int deg;
        int min;
        double sec;
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAngle isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        // Normalises to 0 to 360: a negative angle gets 360 added once, and the loop strips whole
        // turns, so -30 becomes 330, 725 becomes 5, and 360 stays 360.
        if(a < 0) a += 360;
        while(a>360) a-=360;
        if(_isSokkia)
        {
            // split into degrees, minutes and seconds for the DDD.MMSS command format
            deg = (int) a;
            // For example, a=12.5 gives deg 12, a fraction of 0.5, min 30, and sec = 1800 - 1800 =
            // 0, which sends "/Dc 012.3000".
            a = a - (double) deg;
            min = (int)(a*60.0);
            sec = a*3600 - (double)min*60;
            // Rounding to five decimals catches float error. For example, 59.9999963 s rounds to
            // 60.0, which then carries into minutes, and 60 minutes carries into degrees.
            sec = roundrec(sec);
            if(sec >= 59.99999)
            {
                sec -= 60;
                if(sec < 0) sec = 0;
                min++;
            if(min >= 60) {
                min -= 60;
                if(min < 0) min = 0;
                deg++;
            }
            }
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAngle deg=" + deg + " min=" + min + " sec=" + (int)sec);
            // Seconds are truncated by the int cast, not rounded, so 12.34 s is sent as 12.
            String s = String.format(Locale.US, "/Dc %1$03d.%2$02d%3$02d\r\n", deg, min, (int)sec);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAngle cmd=" + s);
            CommandAnswer reply = sendCommandAndReceiveAnswer(s, "DC2",3000);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAngle isSokkia /Dc sent " +!reply.isError);
            return !reply.isError;
        }
        else if(_isNikon)
        {
            // Nikon receives the normalised decimal degrees unsplit, formatted by digitAngleType7.
            CommandAnswer reply = sendCommandAndReceiveAnswer("!HAN" + TSNikonWorkThread.digitAngleType7(a), "!HAN", 500);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAngle _isNikon !HAN sent " +!reply.isError);
            return !reply.isError;
        }
        return false;
    };
    public double roundrec(double x)
    {
        // Rounds half up to five decimals by adding 0.5 and truncating through an int; for
        // example, 1.234565 becomes 123456.5 + 0.5 = 123457, which gives 1.23457.
        return ((double)((int)(x*100000.0 + 0.5)))/100000.0;
    }

    public boolean enableRemoteTSSurveying(boolean b)
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.enableRemoteSurveying isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        // The work thread's flag is set before any family check, so it changes even for Sokkia,
        // which sends no command.
        setRemoteTSSurveying(b);

        if(_isSokkia)
        {
            return true;
        }
        else if(_isNikon)
        {
            // The result of $DNX or $DOF is ignored, so Nikon always reports success.
            sendCommandAndReceiveAnswer((b ? "$DNX" : "$DOF"), "DNX", 100);
            return true;
        }
        return false;
    }
    public boolean isRemoteTSSurveying()
    {
        if(_threadReceiverWork == null) return false;
        if(_isSokkia)
        {
            return ((TSSokkiaWorkThread)_threadReceiverWork).isRemoteTSSurveying();
        }
        else if(_isNikon)
        {
            return ((TSNikonWorkThread)_threadReceiverWork).isRemoteTSSurveying();
        }
        return false;
    }

    public void setRemoteTSSurveying(boolean b)
    {
        // Without a work thread the flag is silently dropped; it is not remembered for a later
        // thread.
        if(_threadReceiverWork == null) return;
        if(_isSokkia)
        {
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setRemoteTSSurveying isSokia enable=" +b);
            ((TSSokkiaWorkThread)_threadReceiverWork).setRemoteTSSurveying(b);
        }
        else if(_isNikon)
        {
            ((TSNikonWorkThread)_threadReceiverWork).setRemoteTSSurveying(b);
        }
    }

    public void setSurveyAngles(boolean a)
    {
        _surveyAngles = a;
    }
    public void setSurveyCoordinates(boolean a)
    {
        _surveyCoordinates = a;
    }

    /**
     * Only Nikon supports this; Sokkia and unknown models return false without I/O.
     */
    public boolean setStakeoutTarget(double n, double e, double elev)
    {
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setStakeoutTarget isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            return false;
        }
        else if(_isNikon)
        {
            String s = "";
            // The northing, easting and elevation are each formatted by digitDistanceType12,
            // joined by single spaces, and appended to the command text.
            s += TSNikonWorkThread.digitDistanceType12(n);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType12(e);
            s += " ";
            s += TSNikonWorkThread.digitDistanceType12(elev);
            CommandAnswer reply = sendCommandAndReceiveAnswer(" *!SOC" + s,"*!SOC", 500);
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setStakeoutTarget _isNikon *!SOC sent " +!reply.isError);
            return !reply.isError;
        }
        return false;
    };
    /**
     * Returns -1 for Sokkia, for an unknown model, on a command error or when the trimmed reply is
     * not an integer.
     */
    public int getAverageCount(){
        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getAverageCount isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            return -1;
        }
        else if(_isNikon)
        {
            CommandAnswer reply = sendCommandAndReceiveAnswer("?AVE", "?AVE");
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.getAverageCount _isNikon ?AVE sent " +!reply.isError);
            if(reply.isError)
            {
                return -1;
            }
            try {
                return Integer.parseInt(reply.answer.trim());
            }catch (NumberFormatException e)
            {}
            return -1;
        }
        return -1;
    };
    public boolean setAverageCount(int n){

        if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAverageCount isNikon=" + _isNikon + " isSokia=" + _isSokkia);
        if(_isSokkia)
        {
            return false;
        }
        else if(_isNikon)
        {
            // Zero-padded to at least two digits: 3 sends "!AVE 03" and 150 sends "!AVE 150".
            String s = String.format(Locale.US, "!AVE %02d",n);
            CommandAnswer reply = sendCommandAndReceiveAnswer(s, "!AVE");
            if(SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("TSModel.setAverageCount _isNikon !AVE sent " +!reply.isError);
            return !reply.isError;
        }
        return false;
    };



    /**
     * The remaining overrides are GNSS operations with no counterpart here; each returns a fixed
     * value without talking to the instrument.
     */
    @Override
    public boolean isMultiRTKOn(){
        return false;
    }

    @Override
    public int getMultiRTKNumberOfEngines(boolean bRealNumberOfEngines){
        return 0;
    }

    /**
     * The message enable and disable calls below all report success so that callers continue,
     * while nothing is sent.
     */
    @Override
    public boolean disableMessagesForStatusBar()
    {
        return true;
    }

    @Override
    public boolean disableRTKInfoMessages()
    {
        return true;
    }

    @Override
    public boolean disableRTKInfoMessages2()
    {
        return true;
    }

    @Override
    public boolean enableRTKInfoMessages(boolean multiRTK, boolean yuma)
    {
        return true;
    }

    ;
    @Override
    public boolean enableRTKInfoMessages2(boolean telit, boolean multiRTK, boolean yuma)
    {
        return true;
    }

    ;
    @Override
    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS cs, boolean isUSA, boolean isGPSOnLandCruising)
    {
        return true;
    }
    ;

    @Override
    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS cs)
    {
        return true;
    }

    /**
     * Zero elevation mask and zero signal strengths are fixed answers, not readings.
     */
    @Override
    public int getElevationMask(){
        return 0;
    }

    @Override
    public boolean setDynamicMode(boolean isDynamic){
        return true;
    }

    @Override
    public int getWiFiRSSI(){

        return 0;
    }

    @Override
    public int getBluetoothRSSI()
    {
        return 0;
    }

    /**
     * Calibration and compass queries report the feature as absent.
     */
    @Override
    public boolean isLevelsCalibrated()
    {
        return false;
    }

    @Override
    public boolean isCompassCalibrated()
    {
        return false;
    }

    @Override
    public boolean isCompassAndLevelsAvailable()
    {
        return false;
    }

    @Override
    public boolean isFileExist(String name){

        return false;
    }

    /**
     * File logging start and stop report success even though no file is written.
     */
    @Override
    public boolean startReceiverFileB(String fileName, double interval){
        return true;
    }
    @Override
    public boolean stopReceiverFileB(){
        return true;
    }

    @Override
    public boolean isOAFForJMT()
    {
        return false;
    }

    @Override
    public String getCoordinateSystemInfo()
    {
        return "";
    }

    /**
     * Event writers accept every argument and report success without recording anything.
     */
    @Override
    public boolean writeStartEvents(boolean isStatic, String AntennaId, String instr_height, String sfilName, String obsName, String obsCode)
    {
        return true;
    }

    @Override
    public boolean writeStopEvents(String siteName)
    {
        return true;
    }

    @Override
    public boolean writeEventEvents(String siteName)
    {
        return true;
    }

    /**
     * Nothing happens after connection for this model.
     */
    @Override
    public void postConnection()
    {

    }
    ;
}
