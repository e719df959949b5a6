/*
 * Programs a receiver as an RTK rover for the correction source selected in CorrectionSources, and
 * also stops RTK, stops or restarts corrections, and switches the job's coordinate system.
 * startRTKRover shows a cancelable progress dialog, builds a Handler on the calling thread and
 * runs refFrameChanged and then either saveRTKSettingsThread or startNtripInControllerIfNeed on a
 * worker thread, which reports back only through numbered Handler messages. The worker and the
 * dialog share the _isCanceled flag: the Cancel button sets it and the worker polls it between
 * steps and inside its wait loops. When RTCM3 corrections carry a coordinate system, message 5
 * leads to buttonCSClicked, then setCWS and setCWS2, which store the receiver's system as a
 * favorite and make it the job system.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.cs.CSGUID;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.ReceiverCSExtractor;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;

import java.io.File;

/**
 * Most calls here go to the ReceiverModel, SurveyModel, JobDB and ConvertAndFormat singletons, so
 * instances of this class keep only the dialog, cancel and result state of the current run.
 */
public class RTKRoverSetup {
    /**
     * May be null: __ then returns text untranslated, and the toast and dialog calls guarded by
     * null checks are skipped.
     */
    public JavadActivity _activity;
    /**
     * Receiver device path that carries corrections, chosen by saveRTKSettingsThread from the
     * protocol and connection and then used in the same call for generic-radio parameters and the
     * port input mode.
     */
    public String _correctionPort;
    /**
     * Null whenever no dialog is showing; showUpdateProgress creates it once per run and
     * closeProgressDialog dismisses it and sets it back to null.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Written by the worker thread in startRTKRover; null there means no setup ran, and that case
     * takes the success branch.
     */
    public SaveSettingResult _save_result;
    /**
     * Called on message 4 to carry on after a successful setup; when null, the dialog is just
     * closed.
     */
    public ReadCSFromReceiverInterface _readCSImplementation;

    /**
     * Each value other than OK has its own text in startRTKRover. MODEM_ERROR means modem
     * parameters were rejected, while MODEM_ERROR2 means the modem reported "err" or never reached
     * a ready state.
     */
    public enum SaveSettingResult {
        OK,
        TIME_OUT_ERROR,
        ROVERMODE_ERROR,
        SERVER_ERROR,
        NTRIP_ERROR,
        RCV_ERROR,
        TCPMODE_ERROR,
        TCPINPUTMODE_ERROR,
        PORTMODE_ERROR,
        PORTINPUTMODE_ERROR,
        AUX_PORT_IS_DISABLED,
        MODEM_ERROR,
        MODEM_ERROR2,
        RTKRATE_ERROR,
        COMPUTATION_MODE_ERROR,
        SESSION_ERROR_1,
        SESSION_ERROR_2,
        CANCELED_BY_USER
    }

    /**
     * Set on the UI thread by the dialog's Cancel button and read by the worker thread; only
     * showUpdateProgress resets it, and only when it creates a new dialog.
     */
    public boolean _isCanceled;

    /**
     * Either argument may be null; every shown use of _readCSImplementation is checked, and so are
     * most uses of _activity.
     */
    public RTKRoverSetup(JavadActivity activity, ReadCSFromReceiverInterface readCSImplementation){
        _activity = activity;
        _readCSImplementation = readCSImplementation;
    }

    /**
     * Translates through the activity; with no activity the input is returned as is, so
     * worker-thread code can build messages either way.
     */
    public String __(String string) {
        if (_activity == null)
            return string;
        else
            return _activity.__(string);
    }

    /**
     * The first call of a run builds the dialog and clears _isCanceled; later calls only change
     * its text. If the activity is null or finishing, nothing is shown and the text update is
     * skipped because the field stays null.
     */
    public void showUpdateProgress(String text) {
        if (_progressDialog == null) {
            _isCanceled = false;
            if (_activity == null || _activity.isFinishing())
                return;
            _progressDialog = new ProgressDialog(_activity);
            // Back and outside touches cannot close the dialog, so the Cancel button is the only
            // way for the user to set _isCanceled.
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, _activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set before the dialog closes, so the worker sees the cancel at
                    // its next check even though the dialog is already gone.
                    _isCanceled = true;
                    closeProgressDialog();
                }
            });
            _progressDialog.show();
        }
        if (_progressDialog != null)
            _progressDialog.setMessage(text);
    }

    /**
     * Safe to call more than once, since it does nothing once the field is null. A failed dismiss,
     * for example when the window is no longer attached, is only logged, and the field is cleared
     * anyway so a later run can build a fresh dialog.
     */
    public void closeProgressDialog() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            _progressDialog = null;
        }
    }

    /**
     * Returns at once; the work runs on a new thread. Message codes: 1 updates the progress text,
     * 2 closes the dialog, 3 shows a long toast, 4 continues after success, 5 applies the
     * coordinate system read from corrections, and 6 reports that it could not be read.
     */
    public void startRTKRover(final boolean isReconfigureReceiver, final int maxWorkingTimePosition) {
        showUpdateProgress(__("Applying setting..."));

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, normally the UI thread, for handleMessage to be allowed
        // to touch the dialog.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String message = (String) msg.obj;
                    // Once the user has canceled, the dialog field is null, and calling
                    // showUpdateProgress would build a new dialog and clear _isCanceled, undoing
                    // the cancel; this check prevents that.
                    if (!_isCanceled)
                        showUpdateProgress(message);
                }
                if (msg.what == 2) {
                    closeProgressDialog();
                }
                if (msg.what == 3) {
                    String message = (String) msg.obj;
                    if (_activity != null) {
                        _activity.showToastLong(message);
                    }
                }
                // Sent only on success; the message 2 that always follows at the end of the worker
                // closes the dialog after setupSurvey has been called.
                if (msg.what == 4) {
                    if (_readCSImplementation != null) {
                        _readCSImplementation.setupSurvey();
                    } else {
                        closeProgressDialog();
                    }
                }
                // Sent by saveRTKSettingsThread once the receiver reports a coordinate system name
                // after RTCM3 corrections arrive; passing true also makes that system the job
                // system.
                if (msg.what == 5) {
                    closeProgressDialog();
                    buttonCSClicked(true);
                }
                if (msg.what == 6) {
                    closeProgressDialog();
                    if (_activity != null) {
                        _activity.showToastLong(__("Can't read CS from VRS!"));
                    }
                }
            }
        };

        new Thread(new Runnable() {
            public void run() {
                // Runs first, so the converter's reference frame is up to date before the receiver
                // is programmed.
                refFrameChanged();
                SurveySettings surveysettings = SurveySettings
                        .getInstance();
                ServerSettings serversettings = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
                // The non-short-circuit & evaluates both sides, but neither has side effects, so
                // this is false exactly when either singleton returned null.
                boolean no_error = (serversettings != null)
                        & (surveysettings != null);
                // An earlier run's result must not count; with no source the set-up goes on.
                _save_result = null;
                if (no_error) {
                    // Stored in the shared survey settings so that other code can tell whether the
                    // rover was reprogrammed.
                    surveysettings._isReconfigureRTKRover = isReconfigureReceiver;
                    if (isReconfigureReceiver) {
                        // The maximum working time is set after programming. A positive number of
                        // hours also programs a radio stop time, and failing that replaces
                        // whatever result the save returned with SESSION_ERROR_2.
                        _save_result = saveRTKSettingsThread(serversettings, handler);
                        serversettings.setMaxWorkingTimeByPosition(maxWorkingTimePosition);
                        if (serversettings._maxWorkTimeHours > 0.0 && !setStopRadioAfterTimeSession(serversettings._maxWorkTimeHours)) {
                            _save_result = SaveSettingResult.SESSION_ERROR_2;
                        }
                    } else {
                        // Without reconfiguration, the receiver keeps its current setup and only a
                        // controller-side NTRIP or RCV stream is started when the source needs
                        // one.
                        if (startNtripInControllerIfNeed(handler)) {
                            _save_result = SaveSettingResult.OK;
                        } else {
                            _save_result = SaveSettingResult.SERVER_ERROR;
                        }
                    }

                }
                // The error path sends 2 and then 3, so the toast appears after the dialog has
                // closed; the extra 2 sent at the end does nothing because closing twice is
                // harmless.
                if (_save_result != null && _save_result != SaveSettingResult.OK) {
                    String message = __("Can't apply settings!\n");
                    // Every non-OK value has a case, so each failure adds its own text to the
                    // common "Can't apply settings!" heading.
                    switch (_save_result) {
                        case ROVERMODE_ERROR:
                            message += __("Rover mode setup error");
                            break;
                        case SERVER_ERROR:
                            message += __("Setup client error");
                            break;
                        case NTRIP_ERROR:
                            message += __("Setup Ntrip client error");
                            break;
                        case RCV_ERROR:
                            message += __("Setup Rcv client error");
                            break;
                        case TCPMODE_ERROR:
                            message += __("TCP/CL mode setup error");
                            break;
                        case TCPINPUTMODE_ERROR:
                            message += __("TCP/CL input mode setup error");
                            break;
                        case PORTMODE_ERROR:
                            message += __("Port setup error");
                            break;
                        case AUX_PORT_IS_DISABLED:
                            message += __("Aux.port input mode setup error.") + __("Check OAF for aux.port.");
                            break;
                        case PORTINPUTMODE_ERROR:
                            message += __("Port input mode setup error.") + __("Check OAF for port.");
                            break;
                        case MODEM_ERROR:
                            message += __("Radio setup error");
                            break;
                        case MODEM_ERROR2:
                            message += __("Radio setup error");
                            break;
                        case RTKRATE_ERROR:
                            message += __("Setup RTK rate error");
                            break;
                        case COMPUTATION_MODE_ERROR:
                            message += __("Setup RTK computation mode error");
                            break;
                        case SESSION_ERROR_1:
                            message += __("Error of clearing session");
                            break;
                        case SESSION_ERROR_2:
                            message += __("Programming stop session error");
                            break;
                        case TIME_OUT_ERROR:
                            message += __("Time out error!!!");
                            break;
                        case CANCELED_BY_USER:
                            message += __("Canceled by user");
                            break;
                    }

                    if (handler != null) {
                        Message.obtain(handler, 2).sendToTarget();
                    }
                    if (handler != null) {
                        Message.obtain(handler, 3, message).sendToTarget();
                    }
                } else {
                    if (serversettings != null) {
                        // Only a successful or skipped setup records the source's serialized
                        // settings in the job as the current correction source.
                        String success_setup = serversettings.settingsToString(false);
                        JobDB.getInstance().setCorrectionSource(success_setup);
                    }
                    if (handler != null) {
                        Message.obtain(handler, 4).sendToTarget();
                    }
                }
                // Sent on every path, so the dialog never stays open after the worker finishes.
                if (handler != null) {
                    Message.obtain(handler, 2).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads the receiver's coordinate system, saves it as a favorite file named after it with a "
     * [VRS]" suffix, points the converter at it when the selected source uses RTCM3 for both frame
     * and system, and, when clear_exist_PTS is true, makes it the job system.
     */
    public void buttonCSClicked(boolean clear_exist_PTS) {
        String whole_rcv_cs = ReceiverModel.getInstance().getCoordinateSystemInfo();
        String cs_name = ReceiverCSExtractor.extractCSName(whole_rcv_cs);
        // The suffix is added only once; for example "Zone A" becomes "Zone A [VRS]", while "Zone
        // A [VRS]" is kept as it is. Repeated reads therefore reuse the same file name.
        if(!cs_name.endsWith("[VRS]"))
            cs_name += " [VRS]";
        String jcs = CSRepository.getInstance().createJCSFromReceiver(whole_rcv_cs);

        File fav = new File(FileFunctions.getCSFavoritesFolder(), cs_name + ".jcs");
        // An existing favorite file with the same name is overwritten by the newly read
        // definition.
        TextFile.saveTextFile(fav, jcs);
        CSFavorites.getInstance().setUserCSFromFile(fav);

        CSGUID guid_rcv = new CSGUID(cs_name);

        ConvertAndFormat con_form = ConvertAndFormat.getInstance();
        SurveySettings surveysettings = SurveySettings.getInstance();

        ServerSettings _server = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
        if (_server != null) {
            if (_server._refframe != null) {
                // The converter is changed only when both the source's reference frame and its
                // RTCM3 system report isRTCM3; otherwise only the favorite is saved.
                if (_server._refframe.isRTCM3()) {
                    if (_server._rtcm3cs != null) {
                        if (_server._rtcm3cs.isRTCM3()) {
                            con_form.setRefFrame(_server._refframe, guid_rcv);
                            surveysettings.updateReferenceFrameAndNadtoWGS();
                            // Uses the globally active activity rather than _activity, because
                            // this can run after the dialog owner has changed.
                            JavadActivity activity = JavadActivity.getActiveContext();
                            if (activity != null) {
                                activity.showToastLong(
                                        String.format(__("CS %1$s is set as RTCM3 CS for correction source %2$s"),
                                                cs_name, _server._name));
                            }
                        }
                    }
                }
            }
        }

        // setCWS also checks the favorite, decides whether to recompute and updates the job, after
        // the converter has already been switched here.
        if (clear_exist_PTS) {
            con_form.setCWS(guid_rcv);
            setCWS(guid_rcv);
        }
    }

    /**
     * Blocking: it talks to the receiver synchronously and sleeps in wait loops, so it must not
     * run on the UI thread. Most failed steps only record an error and continue, so a later
     * failure replaces an earlier one; a cancel or the 10-minute budget returns at once.
     */
    public SaveSettingResult saveRTKSettingsThread(ServerSettings server_settings, Handler handler) {
        long start_time = System.currentTimeMillis();
        SaveSettingResult err = SaveSettingResult.OK;
        boolean is_rtcm3 = false;
        // A plain substring search: a type that contains "rtcm/{" together with ",31" or ",34",
        // for example "rtcm/{1,31}", counts as RTCM3, while "rtcm/{1,2}" does not.
        if (server_settings != null)
            if (server_settings._correction_type.indexOf("rtcm/{") != -1)
                if ((server_settings._correction_type.indexOf(",31") != -1) || (server_settings._correction_type.indexOf(",34") != -1))
                    is_rtcm3 = true;
        if (_isCanceled)
            return SaveSettingResult.CANCELED_BY_USER;

        ReceiverModel rcv = ReceiverModel.getInstance();

        // The session is cleared on every model, but a failure is recorded only on models other
        // than Omega and Triumph3.
        boolean is_session_cleared = rcv.sessionClear();
        if (!rcv.isOmega() && !rcv.isTriumph3()) {
            if (!is_session_cleared)
                err = SaveSettingResult.SESSION_ERROR_1;
            if (_isCanceled)
                return SaveSettingResult.CANCELED_BY_USER;
        }

        SurveyModel surveymodel = SurveyModel.getInstance();
        surveymodel.resetPreviousRTKBaseParameters();

        rcv.getCoordinateSystemInfo();

        // The RTCM3 flag worked out above only picks which of the two rover-mode strings is sent.
        boolean result = rcv.setRoverMode(is_rtcm3 ? "cd" : "pd");
        if (!result)
            err = SaveSettingResult.ROVERMODE_ERROR;
        if (_isCanceled)
            return SaveSettingResult.CANCELED_BY_USER;

        // set rover computation
        if (server_settings != null) {
            // When there are no server settings, result keeps setRoverMode's value, so this check
            // then repeats the rover-mode check.
            result = rcv.setRTKComputationMode(server_settings._rover_computation_mode);
        }
        if (!result)
            err = SaveSettingResult.ROVERMODE_ERROR;

        if (_isCanceled)
            return SaveSettingResult.CANCELED_BY_USER;

        // 600000 ms is the 10-minute budget counted from start_time; it is checked between steps
        // and inside every wait loop below.
        if ((System.currentTimeMillis() - start_time) > 600000) {
            return SaveSettingResult.TIME_OUT_ERROR;
        }
        if (_isCanceled)
            return SaveSettingResult.CANCELED_BY_USER;

        if ((System.currentTimeMillis() - start_time) > 600000) {
            return SaveSettingResult.TIME_OUT_ERROR;
        }

        // With no server settings, only the session, rover mode and computation mode have been
        // set.
        if (server_settings == null)
            return err;

        ServerSettings.EProtocol protocol_type = server_settings._protocol;
        // Base-type protocols are mapped to RCV or NTRIP by the client type of their _rcvbase. Any
        // other client type keeps the base protocol, which then matches neither the internet
        // branch nor the radio branch below, so only the RTK and NTRIP stop and the final
        // Triumph1M step run.
        if ((protocol_type == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE) ||
                (protocol_type == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE) ||
                (protocol_type == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE)) {
            RCVBaseSettings client = server_settings._rcvbase;
            if (client != null && client._client_type == RCVBaseSettings.ClientType.RCV)
                protocol_type = ServerSettings.EProtocol.PROTOCOL_RCV;
            if (client != null && client._client_type == RCVBaseSettings.ClientType.NTRIP)
                protocol_type = ServerSettings.EProtocol.PROTOCOL_NTRIP;
        }

        // base mode
        String rover_mode = "";
        // There is no default case; unlisted protocols keep an empty mode. The mode is only sent
        // to the receiver on the NTRIP path.
        switch (protocol_type) {
            case PROTOCOL_NTRIP:
                rover_mode = "ntrip";
                break;
            case PROTOCOL_RCV:
                rover_mode = "rcv";
                break;
            case PROTOCOL_FH:
                rover_mode = "fh";
                break;
            case PROTOCOL_UHF:
                rover_mode = "uhf";
                break;
            case PROTOCOL_CSD:
                rover_mode = "master";
                break;
            case PROTOCOL_GENERIC_RADIO:
                rover_mode = "generic";
                break;
        }

        // The port number is passed to modem calls cast to char, so 98 becomes 'b', 99 'c', 100
        // 'd' and 97 'a'.
        int port = 98; //default port for rover
        if (protocol_type == ServerSettings.EProtocol.PROTOCOL_FH ||
                protocol_type == ServerSettings.EProtocol.PROTOCOL_UHF ||
                protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD ||
                protocol_type == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
            // Picks the correction device and modem port from where the radio is attached. An
            // internal radio uses the GSM device for CSD and the UHF device otherwise; for
            // example, an internal UHF radio on a Triumph3 goes from 99 to 97. The Omega and
            // Triumph3 test comes after the Sigma one, so it wins.
            if (server_settings._rover_radio_connected_to ==
                    ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
                _correctionPort = "dev/blt/b";
                if (rcv.isTriumph1())
                    port = 100;
            } else if (server_settings._rover_radio_connected_to ==
                    ServerSettings.ERadioConnectedTo.SERIAL_B) {
                _correctionPort = "dev/ser/b";
            } else if (server_settings._rover_radio_connected_to ==
                    ServerSettings.ERadioConnectedTo.INTERNAL) {
                port = 99;
                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD)
                    _correctionPort = rcv.GSM();
                else
                    _correctionPort = rcv.UHF();
                if (rcv.isSigma() && protocol_type != ServerSettings.EProtocol.PROTOCOL_CSD)
                    port = 98;
                if (rcv.isOmega() || rcv.isTriumph3())
                    port = 97;
            } else {
                _correctionPort = "";
            }
        } else {
            // Internet sources read corrections through the TCP client port, or through the
            // controller terminal when the controller supplies the stream.
            _correctionPort = "dev/tcpcl/a";
            port = 99;
            if (server_settings._rover_internet_connected_to ==
                    ServerSettings.EInternetConnectedTo.CONTROLLER)
                _correctionPort = "cur/term";
        }

        String corr_type = RTKBaseParameters.convertToCorrectionForRover(server_settings._correction_type);

        // Any running RTK and controller-side NTRIP stream are stopped before the new input is
        // programmed, so an old stream cannot keep feeding the receiver.
        rcv.stopRTK();
        // stop NTRIP from controller
        surveymodel.stopNtrip();

        if (_isCanceled)
            return SaveSettingResult.CANCELED_BY_USER;

        if ((System.currentTimeMillis() - start_time) > 600000) {
            return SaveSettingResult.TIME_OUT_ERROR;
        }

        // Only NTRIP and RCV, including base protocols remapped to them, go through the internet
        // branch; every other protocol falls to the radio branch.
        boolean need_connect = (protocol_type == ServerSettings.EProtocol.PROTOCOL_NTRIP) ||
                (protocol_type == ServerSettings.EProtocol.PROTOCOL_RCV);
        if(need_connect){
            ServerSettings.EInternetConnectedTo internet_connected =
                    server_settings._rover_internet_connected_to;
            if (internet_connected == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                String tcpip_port = "dev/" + ReceiverModel.AIMPortToString(server_settings._aimport);
                String ntrip_login = "";
                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                    ntrip_login = server_settings._ntrip._rover_corrections_type;

                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_RCV)
                    ntrip_login = server_settings._rcv._rover_corrections_type;

                if (ntrip_login.length() > 0) {
                }

                // The controller fetches and forwards the stream itself, so no receiver TCP client
                // is programmed; a failed start is recorded as SERVER_ERROR.
                if (!surveymodel.startNtrip(server_settings, handler))
                    err = SaveSettingResult.SERVER_ERROR;
            } else if ((internet_connected == ServerSettings.EInternetConnectedTo.WIFI) ||
                    (internet_connected == ServerSettings.EInternetConnectedTo.GSM_3G) ||
                    (internet_connected == ServerSettings.EInternetConnectedTo.LAN)) {
                boolean connect_error = false;
                // Turns the modem to GPRS and polls every 1.5 s for up to 300 s. It stops early on
                // a modem "err" (flagged as a connect error) or once the modem is connected or
                // ready and PPP reports "connected"; reaching the 300 s limit just ends the loop.
                if (internet_connected == ServerSettings.EInternetConnectedTo.GSM_3G) {
                    String title = __("Activating 3G/GPRS...");
                    if (handler != null)
                        Message.obtain(handler, 1, title).sendToTarget();

                    rcv.setModemMode((char) port, "gprs");

                    long start = System.currentTimeMillis();
                    long MAX_ACTIVATION_TIME_MSEC = 300000; //WAIT 300 SEC ONLY
                    while ((System.currentTimeMillis() - start) <
                            MAX_ACTIVATION_TIME_MSEC) {
                        String ppp_state = rcv.getPPPState();
                        String modem_state = rcv.getModemState((char) port);
                        if (handler != null)
                            Message.obtain(handler, 1, title + "\n(" + modem_state + " / "
                                    + ppp_state + ")").sendToTarget();

                        if (modem_state.equals("err")) {
                            connect_error = true;
                            break;
                        }

                        if (modem_state.equals("connect") || modem_state.equals("ready")
                                || modem_state.equals("connect_9600"))
                            if (ppp_state.equals("connected"))
                                break;
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                        }
                        if (_isCanceled)
                            return SaveSettingResult.CANCELED_BY_USER;

                        if ((System.currentTimeMillis() - start_time) > 600000) {
                            return SaveSettingResult.TIME_OUT_ERROR;
                        }
                    }
                } else if (internet_connected == ServerSettings.EInternetConnectedTo.WIFI) {
                    String title = __("Activating WiFi...");
                    if (handler != null)
                        Message.obtain(handler, 1, title).sendToTarget();

                    // Wi-Fi is switched on and watched only if it was off, for up to 30 s, ending
                    // on a WLAN "error" or on an "associated" state while the mode is not off.
                    if (rcv.getWiFiMode().equals("off")) {
                        rcv.setWiFiMode("on");
                        long start = System.currentTimeMillis();
                        long MAX_ACTIVATION_TIME_MSEC = 30000;
                        while ((System.currentTimeMillis() - start) <
                                MAX_ACTIVATION_TIME_MSEC) {
                            String wifi_mode = rcv.getWiFiMode();
                            String wlan_state = rcv.getWLANState();
                            if (handler != null)
                                Message.obtain(handler, 1, title + "\n(" + wifi_mode + " / "
                                        + wlan_state + ")").sendToTarget();

                            if (wlan_state.equals("error")) {
                                connect_error = true;
                                break;
                            }
                            if (!wifi_mode.equals("off") && wlan_state.equals("associated"))
                                break;
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                            }

                            if (_isCanceled)
                                return SaveSettingResult.CANCELED_BY_USER;

                            if ((System.currentTimeMillis() - start_time) > 600000) {
                                return SaveSettingResult.TIME_OUT_ERROR;
                            }
                        }
                    }
                } else if (internet_connected == ServerSettings.EInternetConnectedTo.LAN) {
                    // Wi-Fi is switched off so LAN can be used; there is no wait for LAN to come
                    // up.
                    String title = __("Turning off WLAN to activate LAN...");
                    if (handler != null)
                        Message.obtain(handler, 1, title).sendToTarget();

                    if (!rcv.getWiFiMode().equals("off")) {
                        rcv.setWiFiMode("off");
                    }
                    if (_isCanceled)
                        return SaveSettingResult.CANCELED_BY_USER;

                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }
                }

                // A connect error only changes the progress text; programming of the TCP port
                // below still goes ahead.
                if (handler != null) {
                    if (!connect_error)
                        Message.obtain(handler, 1, __("Connecting to server...")).sendToTarget();
                    else {
                        String error = __("Can't enter Internet.\nCheck your connection!\n");
                        if (server_settings._rover_internet_connected_to ==
                                ServerSettings.EInternetConnectedTo.GSM_3G)
                            error = __("Can't activate 3G/GPRS!\n\n");
                        else if (server_settings._rover_internet_connected_to ==
                                ServerSettings.EInternetConnectedTo.WIFI)
                            error = __("Can't activate WiFi!\nCheck Access Point!\n");
                        Message.obtain(handler, 1, error).sendToTarget();
                    }
                }

                // then open port
                boolean err2 = !rcv.setPortInputMode("dev/tcpcl/a", corr_type);
                if (err2)
                    err = SaveSettingResult.TCPINPUTMODE_ERROR;

                // For NTRIP the client mode is set, the server parameters are copied with the port
                // and GGA turned into strings, and then "ntrip" mode is set again after the
                // parameters; a failure in either of the last two steps is reported as
                // NTRIP_ERROR.
                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
                    err2 = !rcv.setTCPClientMode(rover_mode);
                    if (err2)
                        err = SaveSettingResult.TCPMODE_ERROR;

                    NtripParameters ntripParameters = new NtripParameters();
                    ntripParameters.ipAddress = server_settings._ntrip._address;
                    ntripParameters.networkPort = "" + server_settings._ntrip._port;
                    ntripParameters.mountPoint = server_settings._ntrip._mount_point;
                    ntripParameters.login = server_settings._ntrip._login;
                    ntripParameters.password = server_settings._ntrip._password;
                    ntripParameters.gga = "" + server_settings._ntrip._gga;
                    err2 = !rcv.setNtripParameters(ntripParameters);
                    if (err2)
                        err = SaveSettingResult.NTRIP_ERROR;
                    err2 = !rcv.setTCPClientMode("ntrip");
                    if (err2)
                        err = SaveSettingResult.NTRIP_ERROR;
                } else if (protocol_type == ServerSettings.EProtocol.PROTOCOL_RCV) {
                    // For RCV the TCP client is switched off first and turned to "rcv" only after
                    // its parameters are set; the boolean raw flag is sent as "on" or "off".
                    err2 = !rcv.setTCPClientMode("off");
                    if (err2)
                        err = SaveSettingResult.TCPMODE_ERROR;

                    RCVParameters rcvParameters = new RCVParameters();
                    rcvParameters.ipAddress = server_settings._rcv._address;
                    rcvParameters.networkPort = "" + server_settings._rcv._port;
                    rcvParameters.login = server_settings._rcv._login;
                    rcvParameters.password = server_settings._rcv._password;
                    rcvParameters.raw = server_settings._rcv._raw == true ? "on" : "off";

                    err2 = !rcv.setRCVParameters(rcvParameters);
                    if (err2)
                        err = SaveSettingResult.RCV_ERROR;
                    err2 = !rcv.setTCPClientMode("rcv");
                    if (err2)
                        err = SaveSettingResult.RCV_ERROR;

                    if(_isCanceled)
                        return SaveSettingResult.CANCELED_BY_USER;
                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }
                }
            }

           // Every path that reaches here, whether it needed a connection or not, ends with the
           // extrapolating computation mode, whatever err holds.
           rcv.setRTKComputationMode("extrap");

           // Only after an error-free setup whose frame and RTCM3 system both report RTCM3 does it
           // wait for corrections. It polls link quality every 200 ms until any link's delay_time
           // is under 10 × 3 = 30, or until the overall budget runs out, in which case it just
           // moves on.
           if(err == SaveSettingResult.OK){
               CSGUID guid_refid = server_settings._refframe;
               if(guid_refid != null){
                   if(guid_refid.isRTCM3()){
                       CSGUID rtcm3cs = server_settings._rtcm3cs;
                       if(rtcm3cs != null){
                           if(rtcm3cs.isRTCM3()) {
                               if (handler != null)
                                   Message.obtain(handler, 1, __("Wait corrections...")).sendToTarget();

                               boolean corrections_received = false;
                               ReceiverMessage_DL.DataLink[] linkquality;
                               int max_wait_corr_sec = 3;
                               while (((System.currentTimeMillis() - start_time) < 600000) && !corrections_received) {

                                   linkquality = rcv.getLinkQuality();
                                   if (linkquality != null) {
                                       for (ReceiverMessage_DL.DataLink dl : linkquality) {
                                           if (dl.delay_time < 10 * max_wait_corr_sec) {
                                               corrections_received = true;
                                               break;
                                           }
                                       }
                                   }
                                   try {
                                       Thread.sleep(200);
                                   } catch (InterruptedException e) {
                                   }
                                   if (_isCanceled)
                                       return SaveSettingResult.CANCELED_BY_USER;

                               }

                               // After corrections arrive, the receiver is asked for its
                               // coordinate system up to 30 times, 1 s apart. A non-blank name
                               // sends message 5; no name, or a cancel that breaks the loop, sends
                               // message 6.
                               if (corrections_received) {
                                   if (handler != null)
                                       Message.obtain(handler, 1, __("Wait CS data from RTCM3 corrections...")).sendToTarget();

                                   int max_seconds_wait = 30; //wait CS ~ 30 seconds
                                   boolean cs_received = false;
                                   for (int i = 0; i < max_seconds_wait; ++i) {
                                       if (_isCanceled)
                                           break;
                                       rcv.getCoordinateSystemInfo();
                                       String csName = rcv.getCoordinateSystemName();
                                       if (csName != null && csName.trim().length() > 0) {
                                           cs_received = true;
                                           break;
                                       }
                                       try {
                                           Thread.sleep(1000);
                                       } catch (InterruptedException e) {
                                       }
                                   }

                                   if (cs_received) {
                                       if (handler != null)
                                           Message.obtain(handler, 5).sendToTarget();
                                   } else {
                                       if (handler != null)
                                           Message.obtain(handler, 6).sendToTarget();
                                   }
                               }
                           }
                       }
                   }
               }
           }
        }
        else {
            // In the radio branch, a modem-parameter failure returns MODEM_ERROR at once instead
            // of being recorded, so no port, rate or modem wait follows it.
            if (protocol_type == ServerSettings.EProtocol.PROTOCOL_FH ||
                    protocol_type == ServerSettings.EProtocol.PROTOCOL_UHF ||
                    protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD ||
                    protocol_type == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {

                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_FH) {
                    server_settings._fh.makeForRover();
                    boolean err2 = !rcv.setFHModemParameters(server_settings._fh, (char) port);
                    if (err2) {
                        return SaveSettingResult.MODEM_ERROR;
                    }
                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }
                }

                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_UHF) {
                    server_settings._uhf.makeForRover();
                    ReceiverModel.ESetupUHFResult ruhf = rcv.setUHFModemParameters(
                            server_settings._uhf, (char) port);
                    if (ruhf != ReceiverModel.ESetupUHFResult.OK) {
                        return SaveSettingResult.MODEM_ERROR;
                    }
                }
                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD) {
                    server_settings._csd.makeForRover();
                    boolean err2 = !rcv.setCSDParameters(server_settings._csd, (char) port);
                    if (err2) {
                        return SaveSettingResult.MODEM_ERROR;
                    }
                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }
                }

                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
                    boolean err2 = !rcv.setGenericModemParameters(server_settings._generic_radio,
                            _correctionPort);
                    if (err2) {
                        return SaveSettingResult.MODEM_ERROR;
                    }
                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }

                }

                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_FH ||
                        protocol_type == ServerSettings.EProtocol.PROTOCOL_UHF) {
                    // on Triumph-1 the ser/c port is replaced by the UHF port
                    if (rcv.isTriumph1() && _correctionPort.equals("dev/ser/c")) {
                        _correctionPort = rcv.UHF();
                    }
                }

                if (!rcv.setPortInputMode(_correctionPort, corr_type)) {
                    err = SaveSettingResult.PORTINPUTMODE_ERROR;
                }

                // The RTK rate is never set below 1; for example, a period of 0.2 is sent as 1.
                double correction_period = server_settings._correction_period;

                if (correction_period < 1)
                    correction_period = 1;

                if (!rcv.setRTKRate(correction_period))
                    err = SaveSettingResult.RTKRATE_ERROR;

                if (_isCanceled)
                    return SaveSettingResult.CANCELED_BY_USER;

                if ((System.currentTimeMillis() - start_time) > 600000) {
                    return SaveSettingResult.TIME_OUT_ERROR;
                }

                // Generic radios skip the wait. Other modems are polled up to 120 times, 1 s apart
                // while not ready, and the progress text changes only when the state changes. A
                // null state ends the loop with MODEM_ERROR2, and so does "err" or running out of
                // tries.
                if (protocol_type != ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
                    if (handler != null)
                        Message.obtain(handler, 1, __("Starting radio...")).sendToTarget();

                    boolean modem_is_ready = false;
                    String old_modem_state = "";
                    for (int i = 0; i < 120; ++i) {
                        String modem_state = rcv.getModemState((char) port);
                        if (modem_state != null) {
                            if (!modem_state.equals(old_modem_state)) {
                                if (handler != null)
                                    Message.obtain(handler, 1, String.format(__("Starting radio (%s)..."), modem_state)).sendToTarget();
                                old_modem_state = modem_state;
                            }
                            if (modem_state.equals("err")) {
                                err = SaveSettingResult.MODEM_ERROR2;
                                break;
                            }
                            if (modem_state.equals("ready") || modem_state.equals("connect") || modem_state.equals("connect_9600")) {
                                modem_is_ready = true;
                                break;
                            } else
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                        } else
                            break;

                        if (_isCanceled)
                            return SaveSettingResult.CANCELED_BY_USER;

                        if ((System.currentTimeMillis() - start_time) > 600000) {
                            return SaveSettingResult.TIME_OUT_ERROR;
                        }
                    }
                    if (!modem_is_ready) {
                        err = SaveSettingResult.MODEM_ERROR2;
                    }

                    if ((System.currentTimeMillis() - start_time) > 600000) {
                        return SaveSettingResult.TIME_OUT_ERROR;
                    }
                }
                
                // is_baseline is true unless the period is 0.2 within 0.001; for example, 1.0
                // gives |0.8| > 0.001, so it is true. 5 Hz mode stays on only when the survey
                // setting is on and the period is not 0.2.
                boolean is_baseline = Math.abs(server_settings._correction_period - 0.2) > 0.001;
                SurveySettings surveysettings = SurveySettings.getInstance();
                boolean is_5Hz_mode = surveysettings._is5HzMode;
                if(is_5Hz_mode && is_baseline)
                    is_5Hz_mode = true;
                else
                    is_5Hz_mode = false;

                // This is the protocol as stored, not the remapped one. In this radio branch, CSD
                // is the only listed protocol that can occur, so FH, UHF and generic radios get
                // "delay" unless 5 Hz mode is in effect.
                ServerSettings.EProtocol _protocol = server_settings._protocol;
                if (is_5Hz_mode || _protocol == ServerSettings.EProtocol.PROTOCOL_CSD ||
                         _protocol == ServerSettings.EProtocol.PROTOCOL_RCV  ||
                         _protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP ||
                         _protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE ||
                         _protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
                        _protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE
                         )
                    result = rcv.setRTKComputationMode("extrap");
                else
                    result = rcv.setRTKComputationMode("delay");
                if (!result)
                    err = SaveSettingResult.ROVERMODE_ERROR;

            }
        }

        // Runs at the end of both the internet and radio branches, but not on early returns.
        if (rcv.isTriumph1M())
            rcv.setDoubleCheck(false);

        return err;
    }

    /**
     * Returns true when there is no selected source or no controller-side stream is needed; it
     * returns false only when the controller fails to start NTRIP or RCV.
     */
    public boolean startNtripInControllerIfNeed(Handler handler) {
        ServerSettings serversettings = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
        if (serversettings != null) {
            ServerSettings.EProtocol protocol = serversettings._protocol;
            boolean is_ntrip_or_rcv = protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP ||
                    protocol == ServerSettings.EProtocol.PROTOCOL_RCV;

            boolean is_ntrip_rcv_controller = serversettings._rover_internet_connected_to ==
                    ServerSettings.EInternetConnectedTo.CONTROLLER;

            if(is_ntrip_or_rcv && is_ntrip_rcv_controller){
                if(!SurveyModel.getInstance().startNtrip(serversettings, handler))
                    return false;
            }
        }

        return true;
    }

    /**
     * Reads the current session time and programs a radio stop that many hours later; a parse
     * result of zero or below returns false without touching the receiver.
     */
    public boolean setStopRadioAfterTimeSession(double max_work_time_hours) {
        ReceiverModel model = ReceiverModel.getInstance();
        String rover_session_time = model.getSessionCurrentTime();
        long session_start = SurveyInfoNotes.parseSessionTime(rover_session_time);
        if(session_start <= 0)
            return false;
        // The hours are turned into seconds and truncated; for example, 2.5 h gives 9000, which is
        // added to the parsed start, so that start is treated as seconds.
        long max_work_time_sec = (long)(max_work_time_hours * 60.0 * 60.0);
        long session_stop = session_start + max_work_time_sec;
        String session_time = SurveyInfoNotes.formSessionTimeString(session_stop);
        boolean res = model.sessionStopRadioAtTime(session_time, 'c');

        return res;
    }

    /**
     * Stopping runs through SurveyModel's listener, and both outcomes close the dialog and clear
     * the job's correction source.
     */
    public void stopRTK(final boolean stop_and_close_screen) {
        showUpdateProgress(__("Stopping RTK..."));

        SurveyModel surveymodel = SurveyModel.getInstance();
        surveymodel.doStopRTKSurvey(new ResultListener() {
            @Override
            public void resultOK(String result) {
                closeProgressDialog();
                if (_activity != null) {
                    _activity.showToastLong(__("RTK Stopped"));
                }

                JobDB jobdb = JobDB.getInstance();
                jobdb.setNoCorrectionSource();

                // Closing the screen happens only after a successful stop, so on error the user
                // stays on this screen with the message.
                if (stop_and_close_screen) {
                    _activity.onBackPressed();
                }
            }

            @Override
            public void resultError(int error) {
                closeProgressDialog();
                JobDB jobdb = JobDB.getInstance();
                jobdb.setNoCorrectionSource();
                if (_activity != null) {
                    // The error code is a string resource id and is resolved through the activity.
                    String error_message = _activity.getString(error);
                    _activity.showToastLong(error_message);
                }
            }
        });
    }

    /**
     * A missing, unknown or standalone source has nothing to stop, so only a toast is shown.
     * Radios switch their modem off and GPRS, Wi-Fi and LAN switch the TCP client off; both return
     * the port to "cmd" input. Controller NTRIP only stops the controller stream.
     */
    public void stopCorrections(CorrectionSourceData corr) {
        if(corr == null || corr.source == null || corr.source == CorrectionSourceData.CorrectionSource.UNKNOWN
                || corr.source == CorrectionSourceData.CorrectionSource.STANDALONE){
            if (_activity != null&&!_activity.isFinishing()) {
                _activity.showToastShort(__("No correction source!"));
            }
            return;
        }

        ReceiverModel component = ReceiverModel.getInstance();

        if(corr.source == CorrectionSourceData.CorrectionSource.UHFRADIO ||
            corr.source == CorrectionSourceData.CorrectionSource.FHRADIO ||
                corr.source == CorrectionSourceData.CorrectionSource.GSM) {
            // The modem id is the first character of corr.modem, so that field must be non-empty
            // for radio and GSM sources.
            char modem = corr.modem.charAt(0);
            component.setModemMode(modem, "off");
            component.setPortInputMode(corr.port, "cmd");
        }
        else if(corr.source == CorrectionSourceData.CorrectionSource.GPRS ||
                corr.source == CorrectionSourceData.CorrectionSource.WIFI ||
                corr.source == CorrectionSourceData.CorrectionSource.LAN) {
            component.setTCPClientMode("off");
            component.setPortInputMode(corr.port, "cmd");
        }
        else if(corr.source == CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER){
            SurveyModel surveymodel = SurveyModel.getInstance();
            surveymodel.stopNtrip();
        }

        if(_activity != null&&!_activity.isFinishing())
            _activity.showToastShort(__("Correction stopped."));
    }

    /**
     * Restarts corrections from saved settings without the full setup: no session, rover mode,
     * modem parameters or waits. A null argument does nothing, and protocols not handled by the
     * switch, such as generic radio, only show the toast.
     */
    public void startCorrections(ServerSettings serversettings) {
        if (serversettings == null)
            return;
        ReceiverModel component = ReceiverModel.getInstance();

        String corr_type = RTKBaseParameters.convertToCorrectionForRover(serversettings._correction_type);

        ServerSettings.EProtocol protocol_type = serversettings._protocol;
        switch (protocol_type) {
            case PROTOCOL_NTRIP:
            case PROTOCOL_RCV:
                if (serversettings._rover_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
                    SurveyModel surveymodel = SurveyModel.getInstance();
                    // The new Handler binds to the calling thread's Looper, so this path needs a
                    // thread that has one.
                    surveymodel.restartNtrip(new Handler());
                } else {
                    if (protocol_type == ServerSettings.EProtocol.PROTOCOL_NTRIP)
                        component.setTCPClientMode("ntrip");
                    else if (protocol_type == ServerSettings.EProtocol.PROTOCOL_RCV)
                        component.setTCPClientMode("rcv");
                    component.setPortInputMode("dev/tcpcl/a", corr_type);
                }
                break;
            case PROTOCOL_FH:
            case PROTOCOL_UHF:
            case PROTOCOL_CSD:
                // Ports here are built without the "dev/" prefix, which is added when the input
                // mode is set. Unlike saveRTKSettingsThread, Bluetooth also uses port 100 on
                // Triumph1M, there is no Sigma case, and an unknown connection falls back to
                // "ser/c" with port 99.
                int port = 98;
                ReceiverModel rcv = ReceiverModel.getInstance();
                String corr_port = "";
                ServerSettings.ERadioConnectedTo connected_to = serversettings._rover_radio_connected_to;
                switch (connected_to) {
                    case SERIAL_B:
                        corr_port = "ser/b";
                        break;
                    case BLUETOOTH_B:
                        corr_port = "blt/b";
                        if (rcv.isTriumph1() || rcv.isTriumph1M()) port = 100;
                        break;
                    case INTERNAL:
                        port = 99;
                        corr_port = (protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD) ? rcv.GSM() : rcv.UHF();
                        // The receiver's device name may already start with "dev/"; stripping it
                        // keeps the prefix from being doubled by the call below.
                        if (corr_port.startsWith("dev/")) corr_port = corr_port.substring(4);
                        if (rcv.isOmega() || rcv.isTriumph3()) port = 97;
                        break;
                    default:
                        corr_port = "ser/c";
                        port = 99;
                        break;
                }
                if (protocol_type == ServerSettings.EProtocol.PROTOCOL_UHF)
                    component.setModemMode((char) port, "uhf");
                else if (protocol_type == ServerSettings.EProtocol.PROTOCOL_FH)
                    component.setModemMode((char) port, "fh");
                else if (protocol_type == ServerSettings.EProtocol.PROTOCOL_CSD)
                    component.setModemMode((char) port, "master");
                component.setPortInputMode("dev/" + corr_port, corr_type);
                break;
        }

        if(_activity != null&&!_activity.isFinishing())
            _activity.showToastShort(__("Correction started."));
    }

    /**
     * Points the converter at the selected source's reference frame. When the frame and its RTCM3
     * system both report RTCM3 and the receiver reports a non-null coordinate system, the
     * receiver's system is used as the RTCM3 system instead. The settings' datum link is refreshed
     * even when no source is selected.
     */
    public void refFrameChanged() {
        // region Convertor Update
        ServerSettings _server = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
        if (_server != null) {
            CSGUID rtcm3cs = _server._rtcm3cs;
            ConvertAndFormat con = ConvertAndFormat.getInstance();
            CSGUID guid_refframe = _server._refframe;
            if (guid_refframe != null) {
                if (guid_refframe.isRTCM3()) {
                    if (_server._rtcm3cs != null) {
                        if (_server._rtcm3cs.isRTCM3()) {
                            rtcm3cs = _server._rtcm3cs;
                            ReceiverModel rcv = ReceiverModel.getInstance();
                            CSGUID guid_rcv = new CSGUID(rcv.getCoordinateSystemName());
                            if (!guid_rcv.isNull())
                                rtcm3cs = guid_rcv;
                        }
                    }
                }
            }
            con.setRefFrame(_server._refframe, rtcm3cs);
        }
        // endregion

        SurveySettings surveysettings = SurveySettings.getInstance();
        surveysettings.updateReferenceFrameAndNadtoWGS();
    }

    /**
     * Registers the system as a favorite and, on failure, shows a toast and returns false. The job
     * is recomputed only when it holds design or TS points; for example, an empty job switches
     * without recomputing.
     */
    public boolean setCWS(CSGUID cws) {
        JavadActivity activity = JavadActivity.getActiveContext();

        CSFavorites favorites = CSFavorites.getInstance();
        if (favorites.findOrAddCSFavorite(cws) == null){
            activity.showToastLong(__("Can't create coordinate system!"));
            return false;
        }

        JobDB os = JobDB.getInstance();

        // recompute if the job has design or TS points
        boolean recompute = false;

        if ((os.getDesignPoints().size() > 0) || (os.getTSPoints().size() > 0))
            recompute = true;

        return setCWS2(cws, recompute);
    }

    /**
     * Changes the job system first and then the converter, and returns the converter's result; the
     * recompute flag is passed to the job unchanged.
     */
    public boolean setCWS2(CSGUID cws, boolean recompute) {
        JobDB os = JobDB.getInstance();
        CSFavorites favorites = CSFavorites.getInstance();

        os.changeJobCoordinateSystem(favorites.findOrAddCSFavorite(cws), recompute);

        ConvertAndFormat convertandformat = ConvertAndFormat.getInstance();
        return convertandformat.setCWS(cws);
    }
}
