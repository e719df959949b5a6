/*
 * Drives one total-station device over four TCP links (control, log, video and calibration), keeps
 * the camera zoom and screen-to-angle mapping, turns device measurements into surveyed epochs, and
 * keeps station settings in an ini file. getInstance registers the one shared model, and
 * connectToEthernet opens the control link. Each connectedOK callback then advances _connectIndex
 * and opens the next link, and only after the fourth does the outer listener hear of success.
 * _sensorRect, _videoRect and _imageRect are shared by the zoom, pixel and angle conversions. The
 * station position, _ha0_deg and _ts_params feed measureToEpoch and are written back by
 * saveJMateSettings.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Point;
import android.graphics.Rect;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ProgressListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.StatusBarData;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.WorkThread;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Reply;
import com.eldenia.jmate.communication.json.operations.CmdReadJMateOccupation_Reply;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class JMateModel extends TSModel implements DeviceConnectionListener {

    /**
     * Full sensor size in pixels; every zoom rectangle and both arcsec-per-pixel scales are
     * derived from these two values.
     */
    public static final int SENSOR_WIDTH = 2448;
    public static final int SENSOR_HEIGHT = 2048;
    public JMateLogModel _log;
    public JMateControlModel _control;
    public JMateVideoModel _video;
    public JMateCSModel _cs;
    /**
     * Sensor region being streamed: the full sensor at first, replaced by zoomPlus/zoomMinus and
     * reset to full by startVideo.
     */
    public Rect _sensorRect;
    /**
     * Stream id returned by the control link in startVideo and handed back to stopVideo.
     */
    public int _cameraStreamId;
    /**
     * On-screen area the video is drawn in; with _videoRect it scales pixels in sensorToImage,
     * imageToSensor, dx2Ha and dy2Va.
     */
    public Rect _imageRect;
    public Rect _videoRect;
    /**
     * Link being set up: 0 control, 1 log, 2 video, 3 calibration, 4 all connected; it also picks
     * the prompt tag and what connectedError closes.
     */
    public int _connectIndex;
    public TSParameters _ts_params = new TSParameters();
    public double _ha0_deg = 0.0; //bearing of reference station for zero horizontal.
    /**
     * Backsight horizontal angle, vertical angle and distance from setBSHAVAD; only the horizontal
     * angle is saved, as BSA.
     */
    public double _bs_ha_deg = 0.0;
    public double _bs_va_deg = 0.0;
    public double _bs_d_m = 0.0;
    /**
     * Station position, loaded from the ini file, set by setStation or refreshed from the device;
     * measureToEpoch adds measured offsets to it.
     */
    public double _station_N;
    public double _station_E;
    public double _station_H;


    /**
     * Cached status values, NaN until the first successful poll in getStatusBarData.
     */
    public double _temperate = Double.NaN;
    public double _voltagePercent = Double.NaN;
    public long _lastVoltageTime = 0;
    public StatusBarData _ssd = new StatusBarData();

    /**
     * loadJMateSettings runs last, so stored station, angle and height values replace the field
     * defaults.
     */
    private JMateModel() {
        super("JMATE");

        _log = new JMateLogModel();
        _control = new JMateControlModel();
        _video = new JMateVideoModel();
        _cs = new JMateCSModel();
        _sensorRect = new Rect(0, 0, SENSOR_WIDTH, SENSOR_HEIGHT);

        loadJMateSettings();
    }

    /**
     * Creates and registers the model when none exists. If the registered model is another device
     * type, it frees that one and registers a new JMateModel, so the cast below cannot fail. The
     * lock stops two threads from registering two models.
     */
    public static synchronized JMateModel getInstance() {
        if (ReceiverModel._instance == null) {
            ReceiverModel.setSurveyingDevice(new JMateModel(), ReceiverModel.SurveyingDevice.TS, "JMATE");
        }
        ReceiverModel instance = ReceiverModel.getInstance();

        if (!(instance instanceof JMateModel)) {
            ReceiverModel.freeInstance();
            ReceiverModel.setSurveyingDevice(new JMateModel(), ReceiverModel.SurveyingDevice.TS, "JMATE");
            instance = ReceiverModel.getInstance();
        }
        return (JMateModel) instance;
    }

    public static synchronized void freeInstance() {
        ReceiverModel.freeInstance();
    }

    @Override
    public WorkThread createWorkingThread() {
        // No work thread is created; the sub-models own the connections.
        return null;
    }

    @Override
    public boolean startBluetoothConnectThread(BluetoothDevice device) {
        return false;
    }

    @Override
    public boolean startEthernetConnectThread(ReceiverInfo device) {
        // Reports success without starting anything; the links are opened in connectToEthernet.
        return true;
    }

    @Override
    public boolean connectToBluetooth(BluetoothDevice device, DeviceConnectionListener listener) {
        return super.connectToBluetooth(device, listener);
    }

    /**
     * Runs the base connection first, then starts the chain at index 0 with the control link on
     * port 1025, passing this model as listener so the callbacks below drive the rest. The
     * returned value is the base result; how the control link itself ends up is reported through
     * connectedOK or connectedError. The port field of the caller's device object is overwritten.
     */
    @Override
    public boolean connectToEthernet(ReceiverInfo device, DeviceConnectionListener listener) {
        if (listener != null) listener.connectionPrompt("Starting connection...");

        boolean b = super.connectToEthernet(device, listener);

        _connectIndex = 0;
        device.NetworkPort = "1025";
        _control.connectToEthernet(device, this);
        return b;
    }

    /**
     * Prefixes each sub-link message with the name of the link being opened; at index 4 the tag is
     * empty, giving ":message".
     */
    @Override
    public void connectionPrompt(String message) {
        String tag = "";
        if (_connectIndex == 0) tag = "JMate control";
        if (_connectIndex == 1) tag = "JMate log";
        if (_connectIndex == 2) tag = "JMate video";
        if (_connectIndex == 3) tag = "JMate calibration";

        if (_listener != null) _listener.connectionPrompt(tag + ":" + message);
    }

    /**
     * Each success advances _connectIndex and opens the next link on the control link's last host,
     * changing only the port: 1027 for log, JMATE_VIDEO_SERVER_PORT for video, 5628 for
     * calibration. Only the fourth success sets CS_WORKED and passes connectedOK on, with the
     * calibration socket; calls at index 4 do nothing.
     */
    @Override
    public void connectedOK(MySocketClient device) {
        if (_connectIndex == 0) {
            if (_listener != null) _listener.connectionPrompt("Connected. Closing previous connections...");
            // Earlier connections are closed after control connects and before the other three
            // links are opened.
            _control.closeAllPreviousConnections();
            if (_listener != null) _listener.connectionPrompt("Now connecting to log...");

            _connectIndex = 1;
            ReceiverInfo ri = _control.getLastReceiverInfo();
            ri.NetworkPort = "1027";
            _log.connectToEthernet(ri, this);

        } else if (_connectIndex == 1) {
            if (_listener != null) _listener.connectionPrompt("Connected to log. Connecting to video...");
            _connectIndex = 2;

            ReceiverInfo ri = _control.getLastReceiverInfo();
            ri.NetworkPort = "" + JMATE_VIDEO_SERVER_PORT;
            _video.connectToEthernet(ri, this);

        } else if (_connectIndex == 2) {

            _connectIndex = 3;
            if (_listener != null) _listener.connectionPrompt("Connected to video. Connecting to calibration...");

            // The control link is told to start the calibration service before the calibration
            // port is dialled.
            _control.startJMCS();

            ReceiverInfo ri = _control.getLastReceiverInfo();
            ri.NetworkPort = "5628";
            _cs.connectToEthernet(ri, this);

        } else if (_connectIndex == 3) {
            // From here the control link converts measurements through the calibration link.
            _control.setJMateMeasurementConverter(_cs);

            _status = EthernetOrBluetoothConnectedDevice.EConnectionStatus.CS_WORKED;
            _connectIndex = 4;

            if (_listener != null) _listener.connectedOK(device);
        }
    }

    @Override
    public void connectedOK(BluetoothSocket device) {

    }

    @Override
    public void connectedLoginError(MySocketClient socketClient, String message) {
        if (_listener != null) _listener.connectedLoginError(socketClient, message);
    }

    /**
     * Closes the links that were already open before the one that failed. At index 1 that is
     * control; at index 2 it is control and log; at index 3 (calibration) control, log and video.
     */
    @Override
    public void connectedError(IOException ex) {
        if (_connectIndex == 1) {
            _control.disconnect(false);

        } else if (_connectIndex == 2) {
            _control.disconnect(false);
            _log.disconnect(false);

        } else if (_connectIndex == 3) {
            _control.disconnect(false);
            _log.disconnect(false);
            _video.disconnect(false);
        }

        // The outer listener hears of the error before the whole model is disconnected; at index 0
        // no sub-link is closed first.
        if (_listener != null) _listener.connectedError(ex);
        disconnect(true);
    }

    @Override
    public boolean isInMeasure() {
        return false;
    }

    public void setVideoDataHandler(JMateVideoHandler h) {
        if (_video != null) _video.setVideoDataHandler(h);
    }

    /**
     * Resets zoom to the full sensor, so any earlier zoom is lost, and starts a stream of
     * computeVideoSize frames; returns true whatever id comes back.
     */
    public boolean startVideo(Rect imageRect) {
        _imageRect = imageRect;
        _sensorRect = new Rect(0, 0, SENSOR_WIDTH, SENSOR_HEIGHT);
        _videoRect = computeVideoSize(imageRect);
        _cameraStreamId = _control.startVideo(_videoRect, _sensorRect);
        return true;
    }

    public boolean stopVideo() {
        return _control.stopVideo(_cameraStreamId);
    }

    /**
     * Always yields an 800x600 frame, whatever the image size.
     */
    public Rect computeVideoSize(Rect imageRect) {
        imageRect.width();
        imageRect.height();
        return new Rect(0, 0, 800, 600);
    }

    public boolean move(Precision precisionMode, int deltaHorisontal, int deltaVertical) {
        // PRECISE_MOVE is sent as 1 and any other mode as 0.
        return _control.move(precisionMode == Precision.PRECISE_MOVE ? 1 : 0, deltaHorisontal, deltaVertical);
    }

    public boolean moveAbsolute(Precision precisionMode, int HorisontalAbs, int VerticalAbs) {
        return _control.moveAbsolute(precisionMode == Precision.PRECISE_MOVE ? 1 : 0, HorisontalAbs, VerticalAbs);
    }

    public boolean moveLong(Direction direction) {
        // arcseconds: 648000 = 180 deg, 324000 = 90 deg
        int dh = 0;
        int dv = 0;
        if (direction == Direction.DIRECTION_LEFT) dh = 648000;
        if (direction == Direction.DIRECTION_RIGHT) dh = -648000;
        if (direction == Direction.DIRECTION_UP) dv = 324000;
        if (direction == Direction.DIRECTION_DOWN) dv = -324000;

        return _control.moveLong(dh, dv);
    }

    public boolean abortLongMove() {
        return _control.abortLongMove();
    }

    public int version() {
        return _control.version();
    }

    public JMateMeasurement getJMateMeasurement(String text) {
        return _control.measure(text);
    }

    public boolean setEdmState(boolean state) {
        return _control.toggleEdm(state);
    }

    /**
     * Allowed while the next inner rectangle is at least 100 px each way; the innermost step is
     * 612x512, so this holds even at full zoom, where zoomPlus resends the same rectangle.
     */
    public boolean canZoomPlus() {
        Rect r = zoomRect(1);
        return (r.height() >= 100 && r.width() >= 100);
    }

    /**
     * Rejects a zoom-out rectangle reaching outside the sensor; left+width is the right edge.
     */
    public boolean canZoomMinus() {
        Rect r = zoomRect(-1);
        if (r.left < 0 || r.top < 0) return false;
        if (r.left + r.width() > SENSOR_WIDTH) return false;
        if (r.top + r.height() > SENSOR_HEIGHT) return false;
        return true;
    }

    /**
     * The new rectangle is stored before it is sent, so later conversions use it whatever the
     * control link does with it.
     */
    public boolean zoomPlus() {
        if (!canZoomPlus()) return false;
        _sensorRect = zoomRect(1);
        _control.setSensorRect(_sensorRect);
        return true;
    }

    public boolean zoomMinus() {
        if (!canZoomMinus()) return false;
        _sensorRect = zoomRect(-1);
        _control.setSensorRect(_sensorRect);
        return true;
    }

    public boolean laserSpotCalibration(ProgressListener progressListener, double deltaHA_deg, double deltaVA_deg) {
        return _control.laserSpotCalibration(progressListener, deltaHA_deg, deltaVA_deg);
    }

    /**
     * Truncates to int, then subtracts the remainder mod 8: 21.7 gives 21, then 16. Java's % keeps
     * the sign, so −21 gives −16, toward zero.
     */
    public int align8(double d) {
        int jj = (int) d;
        int j = jj % 8;
        jj -= j;
        return jj;
    }

    /**
     * Four zoom levels keyed on the left edge: full (0,0)-(2448,2048), eighth inset
     * (306,256)-(2142,1792), quarter inset (612,512)-(1836,1536), three-eighths inset
     * (918,768)-(1530,1280). A negative delta steps outward, and zero or positive steps inward.
     * Stepping out from full returns the current rectangle; stepping in from the innermost returns
     * the innermost again.
     */
    public Rect zoomRect(double deltaZoom) {
        if (deltaZoom < 0) {
            if (_sensorRect.left >= SENSOR_WIDTH / 8 * 3) {
                return new Rect(SENSOR_WIDTH / 4, SENSOR_HEIGHT / 4, SENSOR_WIDTH / 4 * 3, SENSOR_HEIGHT / 4 * 3);
            } else if (_sensorRect.left >= SENSOR_WIDTH / 4) {
                return new Rect(SENSOR_WIDTH / 8, SENSOR_HEIGHT / 8, SENSOR_WIDTH / 8 * 7, SENSOR_HEIGHT / 8 * 7);
            } else if (_sensorRect.left >= SENSOR_WIDTH / 8) {
                return new Rect(0, 0, SENSOR_WIDTH, SENSOR_HEIGHT);
            } else return _sensorRect;
        } else {
            if (_sensorRect.left == 0) {
                return new Rect(SENSOR_WIDTH / 8, SENSOR_HEIGHT / 8, SENSOR_WIDTH / 8 * 7, SENSOR_HEIGHT / 8 * 7);
            } else if (_sensorRect.left <= SENSOR_WIDTH / 8) {
                return new Rect(SENSOR_WIDTH / 4, SENSOR_HEIGHT / 4, SENSOR_WIDTH / 4 * 3, SENSOR_HEIGHT / 4 * 3);
            } else {
                return new Rect(SENSOR_WIDTH / 8 * 3, SENSOR_HEIGHT / 8 * 3, SENSOR_WIDTH / 8 * 5, SENSOR_HEIGHT / 8 * 5);
            }
        }
    }

    /**
     * Offset in the sensor rectangle, scaled into the video frame, then into the image rectangle.
     * The video scale cancels: full sensor with image (0,0)-(1224,1024) maps sensor (1224,1024) to
     * video (400,300), then screen (612,512). Null until startVideo has set the rectangles;
     * results truncate toward zero.
     */
    public Point sensorToImage(Point p) {
        Rect sr = _sensorRect;
        Rect vr = _videoRect;
        if (sr == null || vr == null || _imageRect == null) return null;

        double sx = p.x - sr.left;
        double sy = p.y - sr.top;

        sx = sx / sr.width() * vr.width();
        sy = sy / sr.height() * vr.height();

        sx = (sx * _imageRect.width() / vr.width()) + _imageRect.left;
        sy = (sy * _imageRect.height() / vr.height()) + _imageRect.top;

        return new Point((int) sx, (int) sy);
    }

    /**
     * Exact inverse of sensorToImage, screen to video to sensor, with the same null rule and
     * truncation.
     */
    public Point imageToSensor(Point p) {
        Rect sr = _sensorRect;
        Rect vr = _videoRect;
        if (sr == null || vr == null || _imageRect == null) return null;

        double sx = (double) (p.x - _imageRect.left) * vr.width() / _imageRect.width();
        double sy = (double) (p.y - _imageRect.top) * vr.height() / _imageRect.height();

        sx = sx * sr.width() / vr.width() + sr.left;
        sy = sy * sr.height() / vr.height() + sr.top;

        return new Point((int) sx, (int) sy);
    }

    /**
     * Needs the rectangles from startVideo. A screen delta becomes sensor pixels (the video size
     * cancels), then arcsec at 22572/2448 ≈ 9.22 per pixel. At full sensor shown 1224 px wide, 100
     * screen px is 200 sensor px, about 1844.1 arcsec.
     */
    public double dx2Ha(double dx) { //return delta HA in arcsec
        //compute pixel on sensor
        dx *= _videoRect.width();
        dx /= _imageRect.width();
        dx *= _sensorRect.width();
        dx /= _videoRect.width();

        //arcsec per pixel
        dx *= 22572.0;
        dx /= SENSOR_WIDTH;

        return dx;
    }

    /**
     * Same steps vertically at 19512/2048 ≈ 9.53 arcsec per sensor pixel.
     */
    public double dy2Va(double dy) {
        //compute pixel on sensor
        dy *= _videoRect.height();
        dy /= _imageRect.height();
        dy *= _sensorRect.height();
        dy /= _videoRect.height();

        //arcsec per pixel
        dy *= 19512.0;
        dy /= SENSOR_HEIGHT;
        return dy;
    }

    public boolean edmState() {
        return _control.getEdmState();
    }

    public void deletePrevLogFile() {
        _log.deletePrevLogFile();
    }

    @Override
    public boolean measure2() {
        return getJMateMeasurement();
    }

    /**
     * Measures with empty text; true only when a result comes back and is marked OK.
     */
    public boolean getJMateMeasurement() {
        JMateMeasurement m = getJMateMeasurement("");
        if (m == null) return false;
        return m.isOK;
    }

    @Override
    public boolean requestCoordinate() {
        return getJMateMeasurement();
    }


    /**
     * Refreshes station and heights from the device when it replies, otherwise returns the last
     * known values without saving them. Locale.US keeps dot decimals, giving e.g.
     * "100.000000,200.000000,10.000000".
     */
    @Override
    public String getStationCoordinate() {
        if (_control != null) {
            CmdReadJMateOccupation_Reply occ = _control.getStationCoordinate();
            if (occ != null) {
                _station_N = occ.lat;
                _station_E = occ.lon;
                _station_H = occ.alt;
                if (_ts_params == null) _ts_params = new TSParameters();
                _ts_params.hi = occ.HI;
                _ts_params.ht = occ.HT;
            }
        }
        return String.format(Locale.US, "%1$f,%2$f,%3$f", _station_N, _station_E, _station_H);
    }

    /**
     * Saved locally before being sent to the device; returns true whatever the device does.
     */
    @Override
    public boolean setStation(double N, double E, double H, double HI, double HT) {
        _station_N = N;
        _station_E = E;
        _station_H = H;
        if (_ts_params == null) _ts_params = new TSParameters();
        _ts_params.hi = HI;
        _ts_params.ht = HT;
        saveJMateSettings();
        if (_control != null) _control.setStation(_station_N, _station_E, _station_H, _ts_params.hi, _ts_params.ht);
        return true;
    }

    @Override
    public TSParameters getMarkHeight() {
        return _ts_params;
    }

    /**
     * Heights are only stored and saved locally; nothing is sent to the device.
     */
    @Override
    public boolean setMarkHeight(double HI, double HT) {
        if (_ts_params == null) _ts_params = new TSParameters();
        _ts_params.hi = HI;
        _ts_params.ht = HT;
        saveJMateSettings();
        return true;
    }

    /**
     * Orients the circle so the backsight reads HA0: backsight at 30° with HA0 120° stores 90°,
     * and measureToEpoch then turns a raw 30° into 120°. Call setBSHAVAD first.
     */
    @Override
    public boolean setAngle(double HA0_deg) {
        _ha0_deg = HA0_deg - _bs_ha_deg;
        saveJMateSettings();
        return true;
    }

    /**
     * A missing file or key gives 0. The coordinate is used only with exactly three
     * comma-separated parts, and an unparsable part leaves that field unchanged. _ts_params is
     * always replaced with a new object, and the result is always true.
     */
    public boolean loadJMateSettings() {
        IniFile ini = new IniFile();
        ini.readIniFile(settingsJMateFileName());

        String name = "Station";
        String coordinate = ini.extractIniValue(name, "Coordinate", "0,0,0");
        String c[] = coordinate.split("\\,");
        if (c.length == 3) {
            try {
                _station_N = Double.parseDouble(c[0]);
            } catch (NumberFormatException ex) {
            }
            ;
            try {
                _station_E = Double.parseDouble(c[1]);
            } catch (NumberFormatException ex) {
            }
            ;
            try {
                _station_H = Double.parseDouble(c[2]);
            } catch (NumberFormatException ex) {
            }
            ;
        }

        name = "JMate";
        _ha0_deg = ini.extractIniValueDouble(name, "H0Deg", 0);
        _bs_ha_deg = ini.extractIniValueDouble(name, "BSA", 0);

        name = "TSParams";
        _ts_params = new TSParameters();
        _ts_params.hi = ini.extractIniValueDouble(name, "HI", 0);
        _ts_params.ht = ini.extractIniValueDouble(name, "HT", 0);
        _ts_params.temperature = ini.extractIniValueDouble(name, "Temp", 0);
        _ts_params.pressure = ini.extractIniValueDouble(name, "Pressure", 0);
        _ts_params.ppm = ini.extractIniValueDouble(name, "PPM", 0);

        return true;
    }

    /**
     * Rewrites the whole file with the sections loadJMateSettings reads. Locale.US keeps decimal
     * points, so the comma split on load still finds three parts. Backsight VA and distance are
     * not written.
     */
    public boolean saveJMateSettings() {
        String coordinate = String.format(Locale.US, "%1$f,%2$f,%3$f", _station_N, _station_E, _station_H);

        String data = String.format(Locale.US,
                "[JMate]\n" +
                        "H0Deg=%1$f\n" +
                        "BSA=%2$f\n" +
                        "\n" +
                        "[Station]\n" +
                        "Coordinate=%3$s\n" +
                        "\n" +
                        "[TSParams]\n" +
                        "HI=%4$f\n" +
                        "HT=%5$f\n" +
                        "Temp=%6$f\n" +
                        "Pressure=%7$f\n" +
                        "PPM=%8$f\n" +
                        "\n" +
                        "\n"
                , _ha0_deg
                , _bs_ha_deg
                , coordinate
                , _ts_params == null ? 0.0 : _ts_params.hi
                , _ts_params == null ? 0.0 : _ts_params.ht
                , _ts_params == null ? 0.0 : _ts_params.temperature
                , _ts_params == null ? 0.0 : _ts_params.pressure
                , _ts_params == null ? 0.0 : _ts_params.ppm
                );

        File f = settingsJMateFileName();
        return TextFile.saveTextFile(f, data);
    }

    public File settingsJMateFileName() {
        File f = FileFunctions.getSettingsFolder();
        return new File(f, "jmate.ini");
    }

    public double getBSHA() {
        return _bs_ha_deg;
    }

    public double getBSVA() {
        return _bs_va_deg;
    }

    public double getBSD() {
        return _bs_d_m;
    }

    /**
     * Kept in memory only until the next save; setAngle reads the horizontal part.
     */
    public void setBSHAVAD(double HA, double VA, double D) {
        _bs_ha_deg = HA;
        _bs_va_deg = VA;
        _bs_d_m = D;
    }

    public double getH0Deg() {
        return _ha0_deg;
    }

    public double getVoltagePercent() {
        return _control.getVoltagePercent();
    }

    public double getTemperature() {
        return _control.getTemperature();
    }

    /**
     * Polls the device at most once per 5000 ms. A failed poll keeps old values but still restarts
     * the timer. Voltage is scaled to 12 V: 75% gives 9.0. An unknown percentage gives voltage 0.0
     * but leaves batteryPercentage NaN.
     */
    @Override
    public StatusBarData getStatusBarData() {
        if (_ssd == null) _ssd = new StatusBarData();
        if (System.currentTimeMillis()-_lastVoltageTime > 5000) {
            JMateSystemState state = _control.getSystemState();
            if (state != null) {
                _temperate = state.temperature;
                _voltagePercent = state.voltagepercent;
            }
            _lastVoltageTime = System.currentTimeMillis();
        }
        _ssd.voltage = Double.isNaN(_voltagePercent) ? 0.0 : 12*_voltagePercent/100.0;
        _ssd.batteryPercentage = _voltagePercent;
        _ssd.temperature = _temperate;
        _ssd.roverMode = "pd";
        _ssd.freeMemory = -1;
        return _ssd;
    }

    @Override
    public void clearEpoch() {
        if (_control != null && _control._threadControlWork != null) {
            _control._threadControlWork.clearMeasurement();
        }
    }

    @Override
    public GPSEpoch getEpoch() {
        if (_control != null && _control._threadControlWork != null) {
            JMateMeasurement m = _control._threadControlWork.getMeasurement();
            return measureToEpoch(m);
        }
        return null;
    }

    /**
     * Returns null for a missing, failed or EDM-less measurement, or one at most 0.01 mm away. Raw
     * angles are arcsec/3600 and distance mm/1000 unless calibrated, when the calibrated degrees
     * and metres replace them. hz wraps into 0..360: 350° plus 20° gives 10°.
     */
    public TSEpoch measureToEpoch(JMateMeasurement m) {
        if (m == null || !m.isOK || m.edmData == null || m.edmData.distMM <= 0.01) return null;
        TSEpoch gps = new TSEpoch();

        double ha = m.horAngleSeconds / 3600.0;
        double va = m.vertAngleSeconds / 3600.0;
        double d = m.edmData == null ? 0.0 : m.edmData.distMM / 1000.0;
        if (m.isCalibratedOK) {
            ha = m.HA_Deg;
            va = m.VA_Deg;
            d = m.SD_M;
        }
        double hz = _ha0_deg + ha;
        while (hz > 360) hz -= 360;
        while (hz < 0) hz += 360;

        gps.setHAVAD(hz, va, d, 1);

        // The date comes from the phone's clock and the time of day from the measurement.
        Calendar c = Calendar.getInstance();
        gps.date_year = c.get(Calendar.YEAR);
        gps.date_month = c.get(Calendar.MONTH) + 1;
        gps.date_day = c.get(Calendar.DAY_OF_MONTH);
        gps.time = m.time;

        // VA is taken as elevation, so zenith is 90−VA. The azimuth needs no wrapping for the
        // trig. The height adds the vertical component and HI−HT, which is 0 without parameters.
        // Example: d=100 m at VA 0 goes 100 m horizontally with no height change.
        double za = 90 - va;
        double az = ha + getH0Deg();
        double dh = d * Math.cos(DEG2RAD.Deg2Rad(za));
        double hi = _ts_params == null ? 0.0 : _ts_params.hi - _ts_params.ht;

        // The station was set in the working CS (setStation gets the occupation point's CWS N/E/H).
        gps.setNEH(_station_N + d * Math.sin(DEG2RAD.Deg2Rad(za)) * Math.cos(DEG2RAD.Deg2Rad(az)),
                _station_E + d * Math.sin(DEG2RAD.Deg2Rad(za)) * Math.sin(DEG2RAD.Deg2Rad(az)),
                _station_H + dh + hi,
                ConvertAndFormat.getInstance().getCWSID()
                );

        // Distance error is 3 ppm plus 10 mm, or the device's delta if larger, combined with a
        // 30-arcsec angular error. At 100 m that is 0.0103 m and 0.0145 m, so both rms values are
        // about 0.0178 m.
        double dd = 3e-6 * d + 0.01;
        double dd2 = m.edmData.distDelta;
        dd = dd < dd2 ? dd2 : dd;

        double dang = 0.0001454441043328608; //30 arcsec in radians
        dang *= d;

        gps.rms_h = gps.rms_v = Math.sqrt(dang * dang + dd * dd);

        gps.solution_type = 4;

        return gps;
    }

    /**
     * Null when there is no control link or no measurements; otherwise the list skips measurements
     * measureToEpoch rejects and may end up empty.
     */
    @Override
    public ArrayList<GPSEpoch> getEpochs() {
        if (_control != null && _control._threadControlWork != null) {
            ArrayList<JMateMeasurement> al = _control._threadControlWork.getMeasurements();
            if (al == null || al.size() == 0) return null;

            ArrayList<GPSEpoch> eAl = new ArrayList<GPSEpoch>();
            for (JMateMeasurement m : al) {
                GPSEpoch e = measureToEpoch(m);
                if (e != null) eAl.add(e);
            }

            return eAl;
        }
        return null;
    }

    @Override
    public void setCollectEpochs(boolean caprureEpoch) {
        if (_control != null && _control._threadControlWork != null) {
            _control._threadControlWork.setCollectEpochs(caprureEpoch);
        }
    }

    /**
     * Status-bar and stakeout requests only switch EDM on; their arguments are ignored.
     */
    @Override
    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS useCSFromVRS, boolean collect5HzEpochs, boolean startStatic) {
        return setEdmState(true);
    }

    @Override
    public boolean disableMessagesForStatusBar() {
        return setEdmState(false);
    }

    @Override
    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS useCSFromVRS) {
        return setEdmState(true);
    }

    /**
     * 1 when EDM is on, 0 when off, −1 without a control model.
     */
    public int getEdmState() {
        if (_control != null)
            return _control.getEdmState() ? 1:0;
        else return -1;
    }

    public boolean convertAnglesToDevice(JMateMeasurement m) {
        return _cs.convertToDevice(m);
    }

    public enum Precision {
        PRECISE_MOVE, UNPRECISE_MOVE
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN
    }

    /**
     * Port of the video link, opened in the third step of connectedOK.
     */
    public static final int JMATE_VIDEO_SERVER_PORT = 4023;
    public static final double VA0_RAD = -0.018330805282751557;
    public static final double DELTA_H = 0.025;

    /**
     * These camera and motor calls pass straight to the control link and return false, null or 0
     * when there is none.
     */
    public boolean awb() {
        return (_control != null && _control.awb());
    }

    public CmdGetCamExposureParams_Reply getExposure() {
        if (_control != null) return _control.getExposure();
        return null;
    }

    public boolean setExposure(double exposure_ms, double gain) {
        if (_control != null) return _control.setExposure(exposure_ms, gain);
        return false;
    }

    public boolean setAutoExposure(boolean b) {
        if (_control != null) return _control.setAutoExposure(b);
        return false;
    }

    public boolean shiftExposure(int deltaMultiplier) {
        if (_control != null) return _control.shiftExposure(deltaMultiplier);
        return false;
    }

    public boolean focus() {
        return (_control != null && _control.focus());
    }

    public boolean hand() {
        if (_control != null) return _control.hand();
        return false;
    }

    public int getMotorState() {
        if (_control != null) return _control.getMotorState();
        return 0;
    }
}
