/*
 * Drives a remote instrument over a socket connection by turning each high-level call (camera,
 * video stream, rotation, rangefinder, exposure, station and system queries) into one or more
 * request objects, each sent as a blocking round trip. Each request is serialized to JSON by
 * formJSONCommand behind a four-byte header and handed to the work thread made in
 * createWorkingThread, along with the current command id. The caller then waits on the returned
 * exchange object until a reply arrives or the timeout passes. Replies are parsed as JSON or CBOR
 * according to their header byte, and a missing or failed reply becomes null, which most public
 * methods report as false, 0 or null. Some queries send nothing and instead read state the work
 * thread keeps, such as the last measurement, the rangefinder state, the code mark and the motor
 * state.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;
import android.util.Log;

import co.nstant.in.cbor.CborDecoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;
import com.eldenia.jmate.communication.json.CmdBase;
import com.eldenia.jmate.communication.json.Point2d;
import com.eldenia.jmate.communication.json.Point2ui;
import com.eldenia.jmate.communication.json.Rect2ui;
import com.eldenia.jmate.communication.json.ReplyBase;
import com.eldenia.jmate.communication.json.RequestBase;
import com.eldenia.jmate.communication.json.camera.CmdCamStart_Reply;
import com.eldenia.jmate.communication.json.camera.CmdCamStart_Request;
import com.eldenia.jmate.communication.json.camera.CmdCamStop_Reply;
import com.eldenia.jmate.communication.json.camera.CmdCamStop_Request;
import com.eldenia.jmate.communication.json.camera.CmdDoAdoptToTarget_Reply;
import com.eldenia.jmate.communication.json.camera.CmdDoAdoptToTarget_Request;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Reply;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Request;
import com.eldenia.jmate.communication.json.camera.CmdGetCodemarkDetectionState_Reply;
import com.eldenia.jmate.communication.json.camera.CmdGetCodemarkDetectionState_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetAutoExposure_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetAutoExposure_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCamEV_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCamEV_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCamExposureParams_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCamExposureParams_Request;
import com.eldenia.jmate.communication.json.camera.CmdSetCodemarkDetection_Reply;
import com.eldenia.jmate.communication.json.camera.CmdSetCodemarkDetection_Request;
import com.eldenia.jmate.communication.json.gear.CmdAutoFocusStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdAutoFocusStart_Request;
import com.eldenia.jmate.communication.json.gear.CmdEdmTrackingToggle_Reply;
import com.eldenia.jmate.communication.json.gear.CmdEdmTrackingToggle_Request;
import com.eldenia.jmate.communication.json.gear.CmdFreeWheel_Reply;
import com.eldenia.jmate.communication.json.gear.CmdFreeWheel_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbort_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbort_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbsStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateAbsStart_Request;
import com.eldenia.jmate.communication.json.gear.CmdRotateDeltaStart_Reply;
import com.eldenia.jmate.communication.json.gear.CmdRotateDeltaStart_Request;
import com.eldenia.jmate.communication.json.operations.CmdReadJMateOccupation_Reply;
import com.eldenia.jmate.communication.json.operations.CmdReadJMateOccupation_Request;
import com.eldenia.jmate.communication.json.operations.CmdStartStopJMCalibrator_Reply;
import com.eldenia.jmate.communication.json.operations.CmdStartStopJMCalibrator_Request;
import com.eldenia.jmate.communication.json.operations.CmdWriteJMateOccupation_Reply;
import com.eldenia.jmate.communication.json.operations.CmdWriteJMateOccupation_Request;
import com.eldenia.jmate.communication.json.stream.CmdCameraSetStreamParams_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCameraSetStreamParams_Request;
import com.eldenia.jmate.communication.json.stream.CmdCameraVideoStream_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCameraVideoStream_Request;
import com.eldenia.jmate.communication.json.stream.CmdCloseAllStreamConnections_Reply;
import com.eldenia.jmate.communication.json.stream.CmdCloseAllStreamConnections_Request;
import com.eldenia.jmate.communication.json.system.CmdAbortJobManagerJobs_Reply;
import com.eldenia.jmate.communication.json.system.CmdAbortJobManagerJobs_Request;
import com.eldenia.jmate.communication.json.system.CmdCloseConnection_Reply;
import com.eldenia.jmate.communication.json.system.CmdCloseConnection_Request;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Reply;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Request;
import com.eldenia.jmate.communication.json.system.CmdSystemState_Reply;
import com.eldenia.jmate.communication.json.system.CmdSystemState_Request;

import java.io.ByteArrayInputStream;

/**
 * Connection setup comes from EthernetOrBluetoothConnectedDevice. This class adds the command
 * protocol on top, and every command method depends on _threadControlWork having been created
 * first.
 */
public class JMateControlModel extends EthernetOrBluetoothConnectedDevice {

    /**
     * Command counter shared by all requests. It is reset to 1 when a work thread is created, and
     * formJSONCommand pre-increments it, so the first command after a connect carries id 2.
     */
    public int _cmdId = 1;
    /**
     * Used both to write requests and to parse JSON replies into the reply class the caller asks
     * for.
     */
    public Gson _gson2 = new GsonBuilder().create();
    public Gson _cbor = new GsonBuilder().create();

    /**
     * Set by createWorkingThread. While it is null, every command returns null without sending,
     * and the state getters fall back to false, 0, null or a default measurement.
     */
    public JMateControlWorkThread _threadControlWork;

    /**
     * Output video size. startVideo stores it, and setSensorRect reads its width and height as the
     * stream destination size.
     */
    public Rect _videoRect = null;

    /**
     * Running total of every shift passed to shiftExposure, kept locally and never sent as a
     * whole.
     */
    public int _exposureShift = 0;

    @Override
    public boolean startEthernetConnectThread(ReceiverInfo device) {
        // The inherited mutex guards _threadConnect, so two concurrent connect calls cannot both
        // replace and start the field at once.
        synchronized (_threadConnectMutex) {
            _threadConnect = new JMateControlJSONConnectThread(device, (this));
            _threadConnect.start();
            return true;
        }
    }

    @Override
    public boolean startBluetoothConnectThread(BluetoothDevice device) {
        // This class never starts a Bluetooth connection itself. Only the Ethernet path creates a
        // connect thread.
        return false;
    }

    @Override
    public WorkThread createWorkingThread() {
        // The Bluetooth socket is checked first, so it wins if both sockets are set. If neither is
        // set, _threadControlWork keeps whatever value it already had.
        if (_socketBluetooth != null) {
            _threadControlWork = new JMateControlWorkThread(_socketBluetooth, _device_data_listener);
        } else if (_socketEthernet != null) {
            _threadControlWork = new JMateControlWorkThread(_socketEthernet, _device_data_listener);
        }
        // Restarting the counter here means command ids start fresh for each new work thread.
        _cmdId = 1;
        return _threadControlWork;
    }

    public ReplyBase sendJSONCommandAndreadJSONAnswer(RequestBase cmd, Class<? extends ReplyBase> replyClassForGson) {
        // Convenience overload that uses a fixed 5000 ms timeout, both for the work thread and for
        // the wait below.
        return sendJSONCommandAndreadJSONAnswer(cmd, replyClassForGson, 5000);  // up to 5 sec
    }

    public ReplyBase sendJSONCommandAndreadJSONAnswer(RequestBase cmd, Class<? extends ReplyBase> replyClassForGson, long timeoutMS) {
        if (_threadControlWork == null) {
            return null;
        }
        // formJSONCommand advances _cmdId, so it must run before _cmdId is read on the next line.
        // The id handed to the work thread then matches the cmdId inside the sent JSON.
        byte[] cmdBytes = formJSONCommand(cmd, true);

        // A null result means the work thread did not accept the command. In that case no wait
        // happens and the caller gets null.
        JMateCommandAndAnswer cmdAnser = _threadControlWork.sendCommandAndReceiverAnswer(cmdBytes, _cmdId, timeoutMS);
        if (cmdAnser == null) {
            return null;
        }

        synchronized (cmdAnser) {
            try {
                // Blocks on the exchange object's monitor for up to timeoutMS. It returns early
                // only when that object is notified. An interrupt is printed and treated like a
                // timeout, and processing goes on.
                cmdAnser.wait(timeoutMS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // On an error, the pending command is notified, removed from the work thread so it is not
        // matched later, and logged, and null is returned.
        if (cmdAnser.isError || cmdAnser._answer.getBytes() == null) {
            synchronized (cmdAnser) {
                cmdAnser.notify();
            }
            _threadControlWork.removeCommand(cmdAnser);  // remove
            Log.d("JMate", "sendJSONCommandAndreadJSONAnswer: command=" + cmdAnser._command + " cdmId=" + cmdAnser._cmdId + " answer=" + cmdAnser._answer);
            return null;
        }

        try {
            String answer = cmdAnser._answer;
            // The first header byte of the answer selects the decoder. 0x42 means CBOR, and only
            // the first decoded data item is returned. 0x4a means JSON, parsed by Gson into
            // replyClassForGson. Any other header value falls through to null.
            if (cmdAnser._header0 == 0x42) {   // 0x42 == 66
                ByteArrayInputStream stream = new ByteArrayInputStream(answer.getBytes());
                return (ReplyBase) (Object) new CborDecoder(stream).decode().get(0);
            } else if (cmdAnser._header0 == 0x4a) {  // 0x4a == 74
                return _gson2.fromJson(answer, replyClassForGson);
            }
        } catch (Exception e) {
            // A parse or cast failure is logged and turns into the same null result as a missing
            // reply.
            Log.e("JMATE", "Error " + e.getLocalizedMessage());
        }
        return null;
    }

    public byte[] formJSONCommand(CmdBase cmd, boolean isJSONtext) {
        // Every request gets a new id here, including requests built but never sent.
        cmd.cmdId = ++_cmdId;
        String request = _gson2.toJson(cmd);

        // The length is taken from the string's character count and is also used as the number of
        // bytes copied below.
        int dlina = request.length();

        byte[] rv = new byte[4 + request.length()];
        // The frame is one type byte followed by a three-byte little-endian length and then the
        // payload. For example, a 300-character request (0x12C) gets the length bytes 0x2C, 0x01,
        // 0x00.
        rv[0] = (isJSONtext) ? (byte) 0x4a : (byte) 0x42;
        rv[1] = (byte) (dlina >> 0);
        rv[2] = (byte) (dlina >> 8);
        rv[3] = (byte) (dlina >> 16);
        System.arraycopy(request.getBytes(), 0, rv, 4, request.length());
        return rv;
    }

    public boolean closeAllPreviousConnections() {
        // Returns true whenever any reply arrives. The reply's contents are not inspected.
        CmdCloseAllStreamConnections_Reply closeAll = (CmdCloseAllStreamConnections_Reply) sendJSONCommandAndreadJSONAnswer(new CmdCloseAllStreamConnections_Request(), CmdCloseAllStreamConnections_Reply.class);
        return (closeAll != null);
    }

    /**
     * Start video
     *
     * @param videoRect  -- video size
     * @param sensorRect -- sensor size
     * @return videoStreamId >0 if OK
     */

    public int startVideo(Rect videoRect, Rect sensorRect) {

        CmdCamStart_Reply camStartRep;
        // The camera is stopped and the sensor window is re-sent on every start, so both the rect
        // passed (stored in _videoRect) and the sensor window take effect.
        _videoRect = videoRect;
        // The replies to camera stop and start are not checked, so startVideo goes on to request
        // the stream even if those commands got no answer.
        CmdCamStop_Reply camStopRep = (CmdCamStop_Reply) sendJSONCommandAndreadJSONAnswer(new CmdCamStop_Request(), CmdCamStop_Reply.class);
        setSensorRect(sensorRect);
        camStartRep = (CmdCamStart_Reply) sendJSONCommandAndreadJSONAnswer(new CmdCamStart_Request(), CmdCamStart_Reply.class);

        // Заказываем поток
        CmdCameraVideoStream_Request cameraVideoStream = new CmdCameraVideoStream_Request();
        // The stream is requested for address "me" on port 4023. The destination size comes from
        // _videoRect, or 640x480 when it is null.
        cameraVideoStream.address = "me";
        cameraVideoStream.port = 4023;
        cameraVideoStream.dstSize.x = (_videoRect != null) ? _videoRect.width() : 640;
        cameraVideoStream.dstSize.y = (_videoRect != null) ? _videoRect.height() : 480;
        CmdCameraVideoStream_Reply cameraVideoStreamReply = (CmdCameraVideoStream_Reply) sendJSONCommandAndreadJSONAnswer(cameraVideoStream, CmdCameraVideoStream_Reply.class);
        // A missing reply gives 0, which the Javadoc above treats as failure, and a reply gives
        // the stream connection id. That id is what stopVideo expects.
        return (cameraVideoStreamReply == null) ? 0 : cameraVideoStreamReply.connId;
    }

    /**
     * Устанавливает размеры SRC сенсора.
     */
    public boolean setSensorRect(Rect sensorRect) {
        // Поменялась область сенсора
        CmdCameraSetStreamParams_Request cmdCameraSetStreamParams_Request = new CmdCameraSetStreamParams_Request();
        // The sensor window is sent as min/max corners taken directly from the Rect's left/top and
        // right/bottom.
        cmdCameraSetStreamParams_Request.srcRect.ptMin.x = sensorRect.left;
        cmdCameraSetStreamParams_Request.srcRect.ptMin.y = sensorRect.top;
        cmdCameraSetStreamParams_Request.srcRect.ptMax.x = sensorRect.right;
        cmdCameraSetStreamParams_Request.srcRect.ptMax.y = sensorRect.bottom;
        // Needs _videoRect to be non-null, because the destination size is read from it.
        // startVideo assigns it before calling here.
        cmdCameraSetStreamParams_Request.dstSize.x = _videoRect.width();
        cmdCameraSetStreamParams_Request.dstSize.y = _videoRect.height();
        CmdCameraSetStreamParams_Reply cmdCameraSetStreamParams_Reply = (CmdCameraSetStreamParams_Reply) sendJSONCommandAndreadJSONAnswer(cmdCameraSetStreamParams_Request, CmdCameraSetStreamParams_Reply.class);

        return (cmdCameraSetStreamParams_Reply != null);
    }

    public boolean stopVideo(int cameraStreamId) {

        // The stream connection is closed first and the camera is stopped second. Both requests
        // are sent even if the first gets no reply.
        CmdCloseConnection_Request closeConnection = new CmdCloseConnection_Request();
        closeConnection.connId = cameraStreamId;

        CmdCloseConnection_Reply closeConnectionReply = (CmdCloseConnection_Reply) sendJSONCommandAndreadJSONAnswer(closeConnection, CmdCloseConnection_Reply.class);
        CmdCamStop_Reply camStopRep = (CmdCamStop_Reply) sendJSONCommandAndreadJSONAnswer(new CmdCamStop_Request(), CmdCamStop_Reply.class);
        // True only when both replies arrived.
        return (closeConnectionReply != null) && (camStopRep != null);
    }

    public boolean move(int speed, int h_shift_arcsec, int v_shift_arcsec) {
        CmdRotateDeltaStart_Request cmdRotateDeltaStart_Request = new CmdRotateDeltaStart_Request();
        cmdRotateDeltaStart_Request.horAngleDeltaSeconds = h_shift_arcsec;
        cmdRotateDeltaStart_Request.vertAngleDeltaSeconds = v_shift_arcsec;
        // Relative rotation in precise mode, always sent with the constant speed 200000.
        cmdRotateDeltaStart_Request.speed = 200000;   // Скорость движения
        cmdRotateDeltaStart_Request.precise = true;

        CmdRotateDeltaStart_Reply cmdRotateDeltaStart_Reply = (CmdRotateDeltaStart_Reply) sendJSONCommandAndreadJSONAnswer(cmdRotateDeltaStart_Request, CmdRotateDeltaStart_Reply.class);
        return (cmdRotateDeltaStart_Reply != null);
    }

    public boolean moveLong(int h_shift_sec, int v_shift_sec) {
        CmdRotateDeltaStart_Request cmdRotateDeltaStart_Request = new CmdRotateDeltaStart_Request();
        cmdRotateDeltaStart_Request.horAngleDeltaSeconds = h_shift_sec;
        cmdRotateDeltaStart_Request.vertAngleDeltaSeconds = v_shift_sec;
        // Same relative rotation as move, but not in precise mode and with the constant speed
        // 30000.
        cmdRotateDeltaStart_Request.precise = false;
        cmdRotateDeltaStart_Request.speed = 30000;   // Скорость движения

        CmdRotateDeltaStart_Reply cmdRotateDeltaStart_Reply = (CmdRotateDeltaStart_Reply) sendJSONCommandAndreadJSONAnswer(cmdRotateDeltaStart_Request, CmdRotateDeltaStart_Reply.class);
        return (cmdRotateDeltaStart_Reply != null);
    }

    /**
     * Аварийная остановка движения
     */
    public boolean abortLongMove() {
        // Sends the rotation abort request. True means only that a reply arrived.
        CmdRotateAbort_Reply cmdRotateAbort_Reply = (CmdRotateAbort_Reply) sendJSONCommandAndreadJSONAnswer(new CmdRotateAbort_Request(), CmdRotateAbort_Reply.class);
        return cmdRotateAbort_Reply != null;
    }

    public boolean moveAbsolute(int speed, int h_shift_arcsec, int v_shift_arcsec) {

        CmdRotateAbsStart_Request cmdRotateAbsStart_Request = new CmdRotateAbsStart_Request();
        // Absolute target angles go into the position fields, and no speed is set on this request.
        cmdRotateAbsStart_Request.horAnglePosSeconds = h_shift_arcsec;
        cmdRotateAbsStart_Request.vertAnglePosSeconds = v_shift_arcsec;
        cmdRotateAbsStart_Request.precise = false;

        CmdRotateAbsStart_Reply cmdRotateAbsStart_Reply = (CmdRotateAbsStart_Reply) sendJSONCommandAndreadJSONAnswer(cmdRotateAbsStart_Request, CmdRotateAbsStart_Reply.class);
        return (cmdRotateAbsStart_Reply != null);
    }

    public int version() {
        CmdProtoVersion_Reply protoVersion_reply = (CmdProtoVersion_Reply) sendJSONCommandAndreadJSONAnswer(new CmdProtoVersion_Request(), CmdProtoVersion_Reply.class);
        // Returns 0 when no reply arrives, so 0 cannot be told apart from a failed query.
        return (protoVersion_reply == null) ? 0 : protoVersion_reply.version;
    }

    public JMateMeasurement measure(String measurmentTypeneVazno) {

        JMateMeasurement measurement = new JMateMeasurement();
        // Both flags start false, so an early return below hands back a measurement marked as not
        // OK.
        measurement.isOK = false;
        measurement.isCalibratedOK = false;

        // Включаем дальномер
        boolean isEdmWasOn = (_threadControlWork!=null)?(_threadControlWork.getEdmState() != 0) : false;

        if (!isEdmWasOn) {
            // If switching on fails, the not-OK measurement built above is returned and no angles
            // are read.
            if (!toggleEdm(true)) {
                return measurement;
            }
            try {
                // Gives the rangefinder one second after switching on before the measurement
                // snapshot is taken. An interrupt just cuts the pause short.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        // Sends no command and takes the work thread's latest measurement.
        measurement = angles();

        // The rangefinder is switched back off only if this call switched it on. The same
        // measurement is returned whether or not the switch-off succeeds.
        if (!isEdmWasOn) {
            if (!toggleEdm(false))
                return measurement;
        }

        return measurement;
    }

    /**
     * Включает/выключает дальномер
     */
    public boolean toggleEdm(boolean enableEdm) {
        CmdEdmTrackingToggle_Request cmdEdmTrackingToggle_Request = new CmdEdmTrackingToggle_Request();
        cmdEdmTrackingToggle_Request.enable = enableEdm;
        CmdEdmTrackingToggle_Reply cmdEdmTrackingToggle_Reply = (CmdEdmTrackingToggle_Reply) sendJSONCommandAndreadJSONAnswer(cmdEdmTrackingToggle_Request, CmdEdmTrackingToggle_Reply.class);
        // The cached state in the work thread (1 on, 0 off) is updated only when the device
        // replied. After a failed toggle, getEdmState still reports the old value.
        if (cmdEdmTrackingToggle_Reply != null) {
            if (_threadControlWork != null) {
                _threadControlWork.setEdmState(enableEdm ? 1 : 0);
            }
            return true;
        } else {
            return false;
        }
    }
    public boolean getEdmState() {
        // Reads the cached state only and queries nothing.
        return (_threadControlWork != null)?(_threadControlWork.getEdmState() != 0) : false;
    }


    public JMateMeasurement angles() {
        // Returns the work thread's last measurement. If there is none, a newly constructed
        // default measurement is returned, never null.
        JMateMeasurement measurement = (_threadControlWork != null) ? _threadControlWork.getMeasurement() : null;
        if (measurement == null) {
            measurement = new JMateMeasurement();
        }
        return measurement;
    }

    public boolean abortJob() {
        CmdAbortJobManagerJobs_Reply cmdAbortJobManagerJobs_Reply = (CmdAbortJobManagerJobs_Reply) sendJSONCommandAndreadJSONAnswer(new CmdAbortJobManagerJobs_Request(), CmdAbortJobManagerJobs_Reply.class);
        return cmdAbortJobManagerJobs_Reply != null;
    }

    public boolean setCodeMarkDetection(boolean detect_enable) {
        CmdSetCodemarkDetection_Request cmdSetCodemarkDetection_Request = new CmdSetCodemarkDetection_Request();
        cmdSetCodemarkDetection_Request.enable = detect_enable;
        CmdSetCodemarkDetection_Reply cmdSetCodemarkDetection_Reply = (CmdSetCodemarkDetection_Reply) sendJSONCommandAndreadJSONAnswer(cmdSetCodemarkDetection_Request, CmdSetCodemarkDetection_Reply.class);
        return (cmdSetCodemarkDetection_Reply != null);
    }

    public boolean getCodeMarkDetectState() {
        CmdGetCodemarkDetectionState_Reply cmdGetCodemarkDetectionState_Reply = (CmdGetCodemarkDetectionState_Reply) sendJSONCommandAndreadJSONAnswer(new CmdGetCodemarkDetectionState_Request(), CmdGetCodemarkDetectionState_Reply.class);
        // False both when detection is off and when no reply arrives.
        return cmdGetCodemarkDetectionState_Reply != null && cmdGetCodemarkDetectionState_Reply.isEnabled;
    }

    public boolean hasCodeMark() {
        // These three code-mark getters read the work thread's _codeMark and send no command. They
        // give false or null when there is no work thread or no code mark.
        return (_threadControlWork != null && _threadControlWork._codeMark != null) ? (_threadControlWork._codeMark.hasRect()) : false;
    }

    public Point2d[] getCodeMarkRect() {
        return (_threadControlWork != null && _threadControlWork._codeMark != null) ? (_threadControlWork._codeMark.getRect()) : null;
    }

    public Point2d getCodeMarkCenter() {
        return (_threadControlWork != null && _threadControlWork._codeMark != null) ? (_threadControlWork._codeMark.getCenter()) : null;
    }

    public JMateSystemState getSystemState() {
        // Only the charge level and rangefinder temperature are copied from the reply, as
        // voltagepercent and temperature.
        CmdSystemState_Reply cmdSystemState_Reply = (CmdSystemState_Reply) sendJSONCommandAndreadJSONAnswer(new CmdSystemState_Request(), CmdSystemState_Reply.class);
        if (cmdSystemState_Reply == null) {
            return null;
        } else {
            JMateSystemState rv = new JMateSystemState();
            rv.voltagepercent = cmdSystemState_Reply.chargeLevel;
            rv.temperature = cmdSystemState_Reply.edmTemperature;
            return rv;
        }
    }

    /**
     * Each of these two getters sends its own system-state request. Reading both values costs two
     * round trips, and either one gives 0 when its reply is missing.
     */
    public double getVoltagePercent() {
        JMateSystemState jMateSystemState = getSystemState();
        return (jMateSystemState != null) ? jMateSystemState.voltagepercent : 0;
    }

    public double getTemperature() {
        JMateSystemState jMateSystemState = getSystemState();
        return (jMateSystemState != null) ? jMateSystemState.temperature : 0;
    }

    public boolean startJMCS() {
        CmdStartStopJMCalibrator_Request cmdStartStopJMCalibrator_Request = new CmdStartStopJMCalibrator_Request();
        // doStart set to true asks the calibrator to start. This class has no matching stop call.
        cmdStartStopJMCalibrator_Request.doStart = true;
        CmdStartStopJMCalibrator_Reply cmdStartStopJMCalibrator_Reply = (CmdStartStopJMCalibrator_Reply) sendJSONCommandAndreadJSONAnswer(cmdStartStopJMCalibrator_Request, CmdStartStopJMCalibrator_Reply.class);
        return cmdStartStopJMCalibrator_Reply != null;
    }

    public void setJMateMeasurementConverter(JMateMeasurementConverter cs) {
        // Forwarded only to an existing work thread. A converter set before createWorkingThread is
        // not kept by this class.
        if (_threadControlWork != null) {
            _threadControlWork.setJMateMeasurementConverter(cs);
        }
    }

    public CmdReadJMateOccupation_Reply getStationCoordinate() {
        CmdReadJMateOccupation_Reply cmdReadJMateOccupation_Reply =
                (CmdReadJMateOccupation_Reply) sendJSONCommandAndreadJSONAnswer(new CmdReadJMateOccupation_Request(), CmdReadJMateOccupation_Reply.class);
        // Returns the raw reply object, or null when no reply arrives.
        return cmdReadJMateOccupation_Reply;
    }

    /**
     * Set Ground Truth without calibration
     *
     * @param lat  degrees
     * @param lon  degrees
     * @param alt  altitude
     * @param hi   hi
     * @param hv   ht
     */
    public boolean setStation(double lat, double lon, double alt, double hi, double hv) {

        CmdWriteJMateOccupation_Request cmdWriteJMateOccupation_Request = new CmdWriteJMateOccupation_Request();
        cmdWriteJMateOccupation_Request.lat = lat;
        cmdWriteJMateOccupation_Request.lon = lon;
        cmdWriteJMateOccupation_Request.alt = alt;
        cmdWriteJMateOccupation_Request.HI = hi;
        // The hv argument is sent as the HT field.
        cmdWriteJMateOccupation_Request.HT = hv;

        CmdWriteJMateOccupation_Reply cmdWriteJMateOccupation_Reply = (CmdWriteJMateOccupation_Reply) sendJSONCommandAndreadJSONAnswer(cmdWriteJMateOccupation_Request, CmdWriteJMateOccupation_Reply.class);
        return (cmdWriteJMateOccupation_Reply != null);
    }

    public boolean awb() {
        // Sends the adopt-to-target request and waits for its reply like the other commands.
        CmdDoAdoptToTarget_Reply awbReps = (CmdDoAdoptToTarget_Reply) sendJSONCommandAndreadJSONAnswer(new CmdDoAdoptToTarget_Request(), CmdDoAdoptToTarget_Reply.class);
        return true;
    }

    public CmdGetCamExposureParams_Reply getExposure() {
        CmdGetCamExposureParams_Request get = new CmdGetCamExposureParams_Request();
        get.enable = false;  // Выключить DHR если указаны выдержка и гейн
        // Returns the reply object itself, or null, so callers read the values from its fields.
        return (CmdGetCamExposureParams_Reply) sendJSONCommandAndreadJSONAnswer(get, CmdGetCamExposureParams_Reply.class);
    }

    public boolean setExposure(double exposure, double gain) {
        CmdSetCamExposureParams_Request exp = new CmdSetCamExposureParams_Request();
        // Absolute exposure and gain are sent together in one request.
        exp.currentExposure = exposure;
        exp.currentGain = gain;
        CmdSetCamExposureParams_Reply exPRep = (CmdSetCamExposureParams_Reply) sendJSONCommandAndreadJSONAnswer(exp, CmdSetCamExposureParams_Reply.class);
        return (exPRep != null);
    }

    public boolean setAutoExposure(boolean isOn) {
        // Включаем/выключаем авто экспозицию
        CmdSetAutoExposure_Request on = new CmdSetAutoExposure_Request();
        on.enable = isOn;
        CmdSetAutoExposure_Reply evRep = (CmdSetAutoExposure_Reply) sendJSONCommandAndreadJSONAnswer(on, CmdSetAutoExposure_Reply.class);
        return (evRep != null);
    }

    public boolean shiftExposure(int shift) {
        // The running total is updated before the request is sent, so it also counts shifts whose
        // command got no reply. For example, shifts of +1, +2 and -1 leave _exposureShift at 2,
        // while each request carries only its own delta.
        _exposureShift += shift;
        // Сдвигаем экспозицию
        CmdSetCamEV_Request evDelta = new CmdSetCamEV_Request();
        evDelta.evShift = shift;
        CmdSetCamEV_Reply evRep = (CmdSetCamEV_Reply) sendJSONCommandAndreadJSONAnswer(evDelta, CmdSetCamEV_Reply.class);
        return (evRep != null);
    }

    public boolean focus() {
        // True means only that the device replied to the autofocus start request.
        CmdAutoFocusStart_Reply cmdAutoFocusStart_Reply = (CmdAutoFocusStart_Reply) sendJSONCommandAndreadJSONAnswer(new CmdAutoFocusStart_Request(), CmdAutoFocusStart_Reply.class);
        return (cmdAutoFocusStart_Reply != null);
    }

    public boolean hand() {
        CmdFreeWheel_Request cmdFreeWheel_Request = new CmdFreeWheel_Request();
        // Sends the free-wheel request with options set to 0.
        cmdFreeWheel_Request.options = 0;
        CmdFreeWheel_Reply cmdFreeWheel_Reply = (CmdFreeWheel_Reply) sendJSONCommandAndreadJSONAnswer(cmdFreeWheel_Request, CmdFreeWheel_Reply.class);

        return (cmdFreeWheel_Reply != null);
    }

    public int getMotorState() {
        // Reads the motor state cached by the work thread, or 0 when there is no work thread.
        return (_threadControlWork != null) ? _threadControlWork.getMotorState() : 0;
    }

    public boolean laserSpotCalibration(ProgressListener progress, double precDeg, double divDeg){
        return false;
    }
}
