/*
 * Runs the instrument survey screen: it plays the instrument's UDP video on a SurfaceView and lets
 * the user aim with arrow buttons, long presses or taps on the laser overlay. Once a second a
 * Timer thread fetches a measurement into _measurement under _measureMutex and posts message 1 to
 * _measureHandler. That handler, on the main thread, shows angles or local coordinates and the
 * distance, and refreshes the laser overlay and the icons. The measure button acts on the static
 * _surveyResult: it builds a job point and takes a snapshot, or takes a snapshot and returns, or
 * averages calibrated epochs on a worker thread for a backsight. onDestroy stops the timer, the
 * player, the video and the EDM.
 */
package com.eldenia.jmate.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.R;
import com.eldenia.jmate.TSPointJMate;
import com.eldenia.jmate.communication.JMateMeasurement;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.jmate.communication.JMateVideoDataSource;
import com.eldenia.jmate.communication.json.gear.EdmReportData;
import com.eldenia.jmate.communication.json.camera.CmdGetCamExposureParams_Reply;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import wseemann.media.FFmpegMediaPlayer;

/**
 * Implements OnCancelListener so that the progress dialog's Cancel button and its own cancel
 * events both reach onCancel.
 */
public class JMateSurveyActivity extends JavadActivity implements DialogInterface.OnCancelListener {
    /**
     * Resource id of the EDM icon now shown. updateEdmImage compares against it so the ImageView
     * is reset only when the state flips.
     */
    public int _laserOnOffImageId = R.drawable.eye_off;
    /**
     * Resource id of the hand icon now shown, kept so that updateHandImage touches the view only
     * when the motor state changes the icon.
     */
    public int _motorStateImageId = R.drawable.hand_red;

    /**
     * Created on the main thread by startMeasureTimer. stopMeasureTimer sets it to null, and the
     * timer task checks for null before fetching or posting.
     */
    public Handler _measureHandler;
    public Timer _measureTimer;
    /**
     * Latest poll result. The timer thread writes it and the main-thread handler reads it, both
     * inside synchronized(_measureMutex).
     */
    public JMateMeasurement _measurement;
    /**
     * Lock object shared by the timer task and _measureHandler so that one render sees a single
     * measurement object.
     */
    public String _measureMutex = new String("");

    /**
     * Pixel offset from the video centre to the laser spot, set by updateLaserOffset. The overlay
     * tap handler adds it to the tap point, and until the first measurement it is null and counts
     * as zero.
     */
    public Point _edmOffset;

    /**
     * Selects which of the three branches measureBtnClicked runs.
     */
    public enum ESurveyResult {
        SIDESHOT,
        SIDESHOT_INSIDE,
        BACKSIGHT
    }
    /**
     * Static, so all instances share it. measureBtnClicked branches on it, and when it is null
     * none of the branches runs.
     */
    public static ESurveyResult _surveyResult;

    /**
     * Within this activity it is only closed and cleared in onDestroy.
     */
    public JMateVideoDataSource _dataSource;

    /**
     * Worker that averages backsight epochs. It is started fresh on each BACKSIGHT press.
     */
    public Thread _surveyThread;
    /**
     * Main-thread handler that the survey thread posts its progress and final result through. It
     * is created lazily and reused.
     */
    public Handler _surveyHandler;
    public ProgressDialog _progressDialog;
    /**
     * Number of accepted epochs the backsight loop aims for. onCreate overwrites it from the
     * intent extra, so this initial value only holds until then.
     */
    public int MEASURE_EPOCH_COUNT = 30;
    /**
     * _HA, _VA, _SD and _RMS are running means built on the survey thread. _RMS is the mean of the
     * EDM's distDelta values.
     */
    public double _HA = 0;
    public double _VA = 0;
    public double _SD = 0;
    public double _RMS = 0;
    /**
     * Count of accepted epochs. It is a double so that the running-mean divisions below stay
     * floating point.
     */
    public double _surveyCount;
    /**
     * onDestroy sets it to true, and the backsight loop checks it once per iteration to stop
     * early.
     */
    public boolean _surveyCanceled;


    public SurfaceHolder mSurfaceHolder;
    public SurfaceView mmSurfaceView;

    /**
     * Null when construction in onCreate failed. play, onPause and onDestroy all check for that.
     */
    public FFmpegMediaPlayer mMediaPlayer;
    public Surface mFinalSurface;
    /**
     * Set by onPause so that a player that is already paused is not paused again.
     */
    public boolean _isPaused;

    /**
     * Sets up the screen: reads the epoch count, arranges for playback to start once a surface
     * exists, creates the player, binds every control, fills the name and exposure texts, switches
     * the EDM on and auto exposure off, and starts the one-second poll.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jmate_survey);

        _isPaused = false;
        // Falls back to 10 epochs when the caller passes no "MeasureEpochCount" extra.
        MEASURE_EPOCH_COUNT = getIntent().getIntExtra("MeasureEpochCount", 10);

        mmSurfaceView = (SurfaceView)findViewById(R.id.surfaceview);
        mSurfaceHolder = mmSurfaceView.getHolder();

        // The player can only render to an existing surface, so playback is started from
        // surfaceCreated rather than from onCreate.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept for play(), which attaches it to the player before prepareAsync.
                mFinalSurface = holder.getSurface();
                play();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v("TAG", "surfaceChanged format=" + format + ", width=" + width +
                        ", height=" + height);
                mmSurfaceView = (SurfaceView)findViewById(R.id.surfaceview);
                JMateModel model = JMateModel.getInstance();

                Rect fullVideo = new Rect();
                mmSurfaceView.getDrawingRect(fullVideo);
                Rect surfaceRect = new Rect(0, 0,
                        mmSurfaceView.getWidth(), mmSurfaceView.getHeight());
                Rect finalRect = new Rect(0, 0, width, height);

                // The model receives a rectangle covering the view's current size, for example
                // 0,0,1280,720 for a 1280x720 view.
                model.startVideo(surfaceRect);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("TAG", "surfaceDestroyed");
            }
        });

        // Any exception while creating or configuring the player leaves mMediaPlayer null, so
        // later calls skip video without failing.
        try {
            mMediaPlayer = new FFmpegMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer = null;
        }

        // Tags 1 to 4 encode the direction. The click and long-click listeners both switch on
        // them, so the tags and the cases must stay in step.
        findViewById(R.id.btn_left).setTag(1);
        findViewById(R.id.btn_right).setTag(2);
        findViewById(R.id.btn_up).setTag(3);
        findViewById(R.id.btn_down).setTag(4);

        final int[] buttons = { R.id.btn_left, R.id.btn_right, R.id.btn_up, R.id.btn_down };
        View.OnClickListener buttonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A short tap makes one precise step: left sends ma=+3600, right ma=-3600, up
                // mv=+3600 and down mv=-3600, and the other axis gets 0.
                JMateModel.Precision precision = JMateModel.Precision.PRECISE_MOVE;
                // main button
                int id = (int)v.getTag();
                // Zero defaults, so a view with a tag outside 1 to 4 sends move(precision, 0, 0).
                int ma = 0;
                int mv = 0;
                switch (id) {
                    case 1: {
                        ma = 3600;
                        mv = 0;
                        break;
                    }
                    case 2: {
                        ma = -3600;
                        mv = 0;
                        break;
                    }
                    case 3: {
                        ma = 0;
                        mv = 3600;
                        break;
                    }
                    case 4: {
                        ma = 0;
                        mv = -3600;
                        break;
                    }
                }

                JMateModel.getInstance().move(precision, ma, mv);
            }
        };

        // A long press starts a continuous move and sets _longRotationStarted, which lets the
        // touch listener abort the move on release. Returning true consumes the press, so onClick
        // does not also fire a step.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Default direction for a tag outside 1 to 4.
                JMateModel.Direction direction = JMateModel.Direction.DIRECTION_RIGHT;
                int id = (int)v.getTag();
                switch (id) {
                    case 1: {
                        direction = JMateModel.Direction.DIRECTION_LEFT;
                        break;
                    }
                    case 2: {
                        direction = JMateModel.Direction.DIRECTION_RIGHT;
                        break;
                    }
                    case 3: {
                        direction = JMateModel.Direction.DIRECTION_UP;
                        break;
                    }
                    case 4: {
                        direction = JMateModel.Direction.DIRECTION_DOWN;
                        break;
                    }
                }

                JMateModel.getInstance().moveLong(direction);
                _longRotationStarted = true;
                return true;
            }
        };

        // On ACTION_UP this aborts the continuous move, but only if a long press started one.
        // Returning false keeps Android's click and long-click detection working for the same
        // touches.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int actionUp = MotionEvent.ACTION_UP;
                if (event.getAction() == actionUp) {
                    JMateModel model = JMateModel.getInstance();
                    if (_longRotationStarted) {
                        model.abortLongMove();
                    }

                    _pressed = null;
                    _longRotationStarted = false;
                }

                return false;
            }
        };

        // Buttons missing from the layout are skipped instead of throwing.
        for (int i = 0; i < buttons.length; i++) {
            View b = findViewById(buttons[i]);
            if (b != null) {
                b.setOnClickListener(buttonClickListener);
                b.setOnLongClickListener(onLongClickListener);
                b.setOnTouchListener(onTouchListener);
            }
        }

        // A tap on the overlay turns its pixel offset from the view centre, corrected by
        // _edmOffset, into angles with dx2Ha and dy2Va, then moves by them. In a 400x300 view with
        // zero offset, a tap at (250,100) gives x=-50 and y=50.
        JMateLaserPositionView laserView = (JMateLaserPositionView)findViewById(R.id.laserposition);
        laserView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    JMateModel model = JMateModel.getInstance();

                    // The integer division happens before conversion to float, so a width of 401
                    // gives a centre of 200.
                    float centerX = v.getWidth()/2;
                    float centerY = v.getHeight()/2;

                    float clickX = event.getX();
                    float clickY = event.getY();

                    float x = centerX - (clickX + ((_edmOffset != null) ? _edmOffset.x : 0));
                    float y = centerY - (clickY + ((_edmOffset != null) ? _edmOffset.y : 0));

                    {
                        double ma = model.dx2Ha(x);
                        double mv = model.dy2Va(y);

                        JMateModel.Precision precision = JMateModel.Precision.PRECISE_MOVE;

                        // Both angles are truncated toward zero to int, for example 12.9 becomes
                        // 12 and -12.9 becomes -12.
                        model.move(precision, (int)ma, (int)mv);
                    }
                }


                // Returns true for every event so that the overlay keeps the whole gesture and
                // only ACTION_DOWN triggers a move.
                return true;
            }
        });
        // The zoom, measure, EDM, focus, hand, white-balance, exposure and detail controls below
        // each just delegate to the matching *Clicked method.
        findViewById(R.id.imageViewZoomMinus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomMinusClicked();
            }
        });
        findViewById(R.id.imageViewZoomPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomPlusClicked();
            }
        });

        // Bottom part
        findViewById(R.id.imageViewMeasure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                measureBtnClicked();
            }
        });

        findViewById(R.id.imageViewOnOff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laserOnOffClicked();
            }
        });

        findViewById(R.id.imageViewFocus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusClicked();
            }
        });

        findViewById(R.id.imageViewHand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handClicked();
            }
        });

        findViewById(R.id.imageViewAutoBalance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awbClicked();
            }
        });
        findViewById(R.id.imageViewExpUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expUpClicked();
            }
        });
        findViewById(R.id.imageViewExpDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expDownClicked();
            }
        });

        // Details
        findViewById(R.id.textViewCoordinate).setOnClickListener(new View.OnClickListener() {
            // A tap on the coordinate text toggles between the angle and coordinate display.
            @Override
            public void onClick(View v) {
                viewAnglesClicked();
            }
        });
        findViewById(R.id.textViewBacksightName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backsightClicked();
            }
        });

        // Fills the initial point name from the settings and the initial exposure from the model.
        setPointName();
        updateExposureText();

        // Releases the shared ReceiverModel instance unless ReceiverModel.isJMATE() reports true.
        if (!ReceiverModel.isJMATE()) {
            ReceiverModel.freeInstance();
        }

        JMateModel model = JMateModel.getInstance();

        // The EDM is switched on for the session and onDestroy switches it off. Auto exposure is
        // switched off here.
        model.setEdmState(true);
        model.setAutoExposure(false);

        // The poll starts at once. The first tick runs with no delay.
        startMeasureTimer();
    }

    public void play() {
        try {
            String msg = "udp://" + getMyIP() + ":4023";
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(msg);
                if (mFinalSurface != null) {
                    mMediaPlayer.setSurface(mFinalSurface);
                }
                mMediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback as soon as the asynchronous prepare from play() completes.
     */
    public FFmpegMediaPlayer.OnPreparedListener mOnPreparedListener = new FFmpegMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(FFmpegMediaPlayer mp) {
            mp.start();
        }
    };

    /**
     * Logs the error code and returns true, which reports the error to the player as handled.
     */
    public FFmpegMediaPlayer.OnErrorListener mOnErrorListener = new FFmpegMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(FFmpegMediaPlayer mp, int what, int extra) {
            Log.d("JMate", "Error: "+what);
            return true;
        }
    };

    public void cleanVideoProcess() {
    }

    public void initVideoProcess() {
    }

    /**
     * Builds the main-thread handler, then a TimerTask that fetches a measurement under
     * _measureMutex and posts message 1. The handler renders it or shows placeholders when there
     * is none or isOK is false. Calling this again while a timer runs would leave the old Timer
     * running, so stopMeasureTimer should come first.
     */
    public void startMeasureTimer() {
        _measureHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1: {
                        TextView tv = (TextView) findViewById(R.id.textViewCoordinate);

                        if (_measurement != null && _measurement.isOK) {

                            // The lock is held across all three renders, so the timer thread
                            // cannot swap _measurement between them and the angles or coordinates
                            // and the distance come from one object.
                            synchronized (_measureMutex) {
                                // The display mode is read on every tick, so a toggle in
                                // viewAnglesClicked shows up at the next poll.
                                JMateAppSettings.ViewDataMode viewDataMode = JMateAppSettings.getInstance().viewDataMode;
                                if (viewDataMode == JMateAppSettings.ViewDataMode.VIEW_ANGLES) {
                                    setAnglesFromData(_measurement);
                                } else {
                                    setCoordinatesFromData(_measurement);
                                }
                                setDistanceFromData(_measurement);
                            }

                            updateEdmImage();
                            updateHandImage();

                        } else {
                            String coordinateString = "HA: ---\nVA: ---\n: D: ---";
                            tv.setText(coordinateString);
                        }
                        break;
                    }
                }
            }
        };

        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips the work once stopMeasureTimer has cleared the handler, because
                // Timer.cancel does not interrupt a run that is already executing.
                if (_measureHandler != null) {
                    JMateModel model = JMateModel.getInstance();
                    synchronized (_measureMutex) {
                        _measurement = model.getJMateMeasurement("");
                    }

                    // what=1 is the only case the handler reacts to.
                    Message message = Message.obtain(_measureHandler, 1);
                    if (message != null) {
                        message.sendToTarget();
                    }
                }

            }
        };

        _measureTimer = new Timer();
        // Fixed-delay scheduling: the first run comes at once and each later run 1000 ms after the
        // previous one.
        _measureTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Clears the handler before cancelling, so a task already running does not post. Calling it
     * twice is harmless.
     */
    public void stopMeasureTimer() {

        _measureHandler = null;
        if (_measureTimer != null) {
            _measureTimer.cancel();
            _measureTimer = null;
        }
    }

    /**
     * Maps the model's EDM state to eye_on or eye_off and updates the ImageView only when the id
     * differs from the cached one.
     */
    public void updateEdmImage() {
        JMateModel model = JMateModel.getInstance();
        boolean edmState = model.edmState();
        int edmImageId = edmState ? R.drawable.eye_on : R.drawable.eye_off;

        if (edmImageId != _laserOnOffImageId) {
            _laserOnOffImageId = edmImageId;
            ImageView iv = (ImageView) findViewById(R.id.imageViewOnOff);
            iv.setImageResource(_laserOnOffImageId);
        }
    }

    /**
     * If motor state bit 0 or bit 1 is set, the motor counts as moving and a red hand is shown;
     * otherwise the hand is green. For example, 0x02 gives red and 0x04 gives green.
     */
    public void updateHandImage() {
        JMateModel model = JMateModel.getInstance();
        int motorState = model.getMotorState();
        boolean moving = (((motorState & 0x01) != 0) || ((motorState & 0x02) != 0));
        boolean moveded = !moving;
        int motorStateImageId = moveded ? R.drawable.hand_green : R.drawable.hand_red;
        if (_motorStateImageId != motorStateImageId) {
            _motorStateImageId = motorStateImageId;
            ImageView iv = (ImageView) findViewById(R.id.imageViewHand);
            iv.setImageResource(_motorStateImageId);
        }
    }

    public void setPointName() {
        JMateAppSettings settings = JMateAppSettings.getInstance();

        TextView tv = (TextView) findViewById(R.id.textViewPointName);
        tv.setText(settings.name);
    }
    public File jobFolder() {
        return FileFunctions.getJobFolder();
    }

    /**
     * Toggles the EDM relative to the model's current state and refreshes the icon at once instead
     * of waiting for the next poll.
     */
    public void laserOnOffClicked() {
        JMateModel model = JMateModel.getInstance();
        boolean edmState = model.edmState();
        model.setEdmState(!edmState);
        updateEdmImage();
    }

    /**
     * The white-balance and exposure-step handlers each call the model, then re-read the exposure
     * parameters for the text.
     */
    public void awbClicked() {
        JMateModel.getInstance().awb();
        updateExposureText();
    }

    public void expUpClicked() {
        JMateModel.getInstance().shiftExposure(1);
        updateExposureText();
    }

    public void expDownClicked() {
        JMateModel.getInstance().shiftExposure(-1);
        updateExposureText();
    }


    /**
     * Shows currentExposure divided by 1000 and truncated, and the truncated gain. For
     * currentExposure 16500 and currentGain 3.7 it shows "E=16" and "G=3". When the model has no
     * parameters, the text is empty.
     */
    public void updateExposureText() {
        String expText = "";
        JMateModel model = JMateModel.getInstance();
        CmdGetCamExposureParams_Reply camParams = model.getExposure();
        if (camParams != null) {
            double currentExposureInMiliseconds = camParams.currentExposure / 1000.0;

            expText = "E=" + (int) currentExposureInMiliseconds + "\n\nG=" + (int) camParams.currentGain;
        }

        TextView tv = (TextView) findViewById(R.id.textViewExposure);
        tv.setTextColor(Color.RED);
        tv.setText(expText);
    }

    public void focusClicked() {
        JMateModel model = JMateModel.getInstance();
        model.focus();
    }

    public void handClicked() {
        JMateModel model = JMateModel.getInstance();
        model.hand();
    }

    /**
     * Toggles the display mode and saves the settings to file, so the choice persists. The next
     * poll tick renders in the new mode.
     */
    public void viewAnglesClicked() {
        JMateAppSettings settings = JMateAppSettings.getInstance();

        if (settings.viewDataMode == JMateAppSettings.ViewDataMode.VIEW_ANGLES) {
            settings.viewDataMode = JMateAppSettings.ViewDataMode.VIEW_COORDINATES;
        } else {
            settings.viewDataMode = JMateAppSettings.ViewDataMode.VIEW_ANGLES;
        }

        settings.saveToFile();
    }

    /**
     * Zooms only when the model reports that it can, and calls cleanVideoProcess and
     * initVideoProcess around the change.
     */
    public void zoomPlusClicked() {
        JMateModel jmateModel = JMateModel.getInstance();

        if (jmateModel.canZoomPlus()) {
            cleanVideoProcess();
            jmateModel.zoomPlus();
            initVideoProcess();
        }
    }

    public void zoomMinusClicked() {
        JMateModel jmateModel = JMateModel.getInstance();

        if (jmateModel.canZoomMinus()) {
            cleanVideoProcess();
            jmateModel.zoomMinus();
            initVideoProcess();
        }
    }


    /**
     * Brings the angle into range with at most one wrap: -30 becomes 330 and 370 becomes 10, while
     * exactly 360 stays 360. It then splits the angle into degrees, minutes and seconds. For
     * 12.5125 the fraction is 0.5125, so m=30 and s=(0.5125-0.5)*3600=45.0. The fields are
     * formatted with the US locale.
     */
    public String angleToString(double adeg) {
        if (adeg < 0) {
            adeg = adeg + 360;
        }

        if (adeg > 360) {
            adeg = adeg - 360;
        }
        int d = (int)adeg;
        double fraction = adeg - (double)d;
        int m = (int)(fraction * 60);
        double s = (fraction - (double)m/60)*3600;
        String angleString = String.format(Locale.US,"%1$02d°%02$2d'%3$02.4f\"", d, m, s);
        return angleString;
    }

    /**
     * Uses the calibrated SD_M, HA_Deg and VA_Deg, but when isCalibratedOK is false it uses the
     * raw EDM millimetres and angle seconds instead, for example 12345 mm gives 12.345 m and
     * 324000 s gives 90°. It then adds a polar offset from the occupation point to get north and
     * east, using HA minus H0.
     */
    public Coordinate measurementToCoordinates(JMateMeasurement measurement) {

        double SD = measurement.SD_M;
        double HA = measurement.HA_Deg * Math.PI / 180;
        double VA = measurement.VA_Deg * Math.PI / 180;

        if (!measurement.isCalibratedOK) {
            SD = measurement.edmData.distMM / 1000.0;
            HA = measurement.horAngleSeconds / 3600.0 * Math.PI / 180;
            VA = measurement.vertAngleSeconds / 3600.0 * Math.PI / 180;
        }

        JMateModel jmateModel = JMateModel.getInstance();
        JMateAppSettings settings = JMateAppSettings.getInstance();

        // With the occupation point at N=1000, E=2000, HA-H0=90° and SD=10, the cosine term is
        // about 0 and the sine term is 10, so north is about 1000 and east is 2010.
        double north = settings.occupation.getCoordinate().n() + Math.cos(HA - DEG2RAD.Deg2Rad(jmateModel.getH0Deg())) * SD;
        double east = settings.occupation.getCoordinate().e() + Math.sin(HA - DEG2RAD.Deg2Rad(jmateModel.getH0Deg())) * SD;
        // The height adds the instrument height and SD times sin(VA+VA0_RAD), then subtracts
        // DELTA_H and the mark height.
        double height = settings.occupation.getCoordinate().h() + settings.instrumentHeight + SD * Math.sin(VA + JMateModel.VA0_RAD) - JMateModel.DELTA_H - settings.markHeight;
        return new Coordinate(new CSGUID("LOCAL"), north, east, height);
    }



    /**
     * HA has H0 subtracted in both branches and VA is used as is. For HA=10 and H0=20 the value is
     * -10, which angleToString shows as 350°. The laser overlay is then refreshed.
     */
    public void setAnglesFromData(JMateMeasurement measurement) {
        JMateModel jmateModel = JMateModel.getInstance();

        double HA = measurement.HA_Deg - jmateModel.getH0Deg();
        double VA = measurement.VA_Deg;

        if (!measurement.isCalibratedOK) {

            HA = measurement.horAngleSeconds / 3600.0 - jmateModel.getH0Deg();
            VA = measurement.vertAngleSeconds / 3600.0;
        }

        String haString = angleToString(HA);
        String vaString = angleToString(VA);

        String coordinateString = String.format(Locale.US,"H:%1$s\nV:%2$s", haString, vaString);

        TextView tv = (TextView)findViewById(R.id.textViewCoordinate);
        tv.setText(coordinateString);

        updateLaserOffset(measurement);
    }

    public void setCoordinatesFromData(JMateMeasurement measurement) {

        Coordinate coordinates = measurementToCoordinates(measurement);

        // North, east and height are shown to four decimals, with the US locale fixing the decimal
        // point.
        String coordinateString = String.format(Locale.US,"N:%1$.4f E:%2$.4f\nH:%3$.4f",
                coordinates.n(),
                coordinates.e(),
                coordinates.h());

        TextView tv = (TextView)findViewById(R.id.textViewCoordinate);
        tv.setText(coordinateString);

        updateLaserOffset(measurement);
    }

    /**
     * A laser spot counts only when both sensor coordinates are numbers and strictly positive, so
     * NaN or 0 means there is no spot. The position is truncated to int and mapped with
     * sensorToImage. If the result is null, the overlay is hidden and the offset reset.
     */
    public void updateLaserOffset(JMateMeasurement measurement) {

        JMateLaserPositionView laserview = (JMateLaserPositionView)findViewById(R.id.laserposition);

        if (!Double.isNaN(measurement.laserPosOnCam.x) && !Double.isNaN(measurement.laserPosOnCam.y) &&
                measurement.laserPosOnCam.x > 0 && measurement.laserPosOnCam.y > 0) {
            Point imgPos = JMateModel.getInstance().sensorToImage(new Point((int)measurement.laserPosOnCam.x, (int)measurement.laserPosOnCam.y));
            if (imgPos != null) {

                laserview._laserPosition = imgPos;

                Point center = new Point(mmSurfaceView.getWidth()/2, mmSurfaceView.getHeight()/2);
                // The offset is the surface centre minus the spot. For an 800x600 surface and a
                // spot at (420,280), the offset is (-20,20).
                _edmOffset = new Point(center.x - imgPos.x, center.y - imgPos.y);
            } else {
                laserview._laserPosition = null;
                _edmOffset = new Point(0, 0);
            }
        } else {
            laserview._laserPosition = null;
            _edmOffset = new Point(0, 0);
        }

        // Redraws the overlay with the new position or with none.
        laserview.invalidate();
        updateEdmImage();
    }

    public void setDistanceFromData(JMateMeasurement measurement) {

        // For an uncalibrated reading of distMM 12345, this shows "12.345m".
        double distance = (measurement.isCalibratedOK) ? measurement.SD_M : measurement.edmData.distMM / 1000.0;

        String distanceString = String.format(Locale.US,"%.3fm", distance);

        TextView tv = (TextView)findViewById(R.id.textViewDistance);
        tv.setText(distanceString);
    }

    /**
     * Set by the long-click listener and cleared on ACTION_UP, so only a release after a long
     * press calls abortLongMove.
     */
    public boolean _longRotationStarted = false;
    public Date _pressed = null;

    public void backsightClicked() {
    }

    /**
     * Branches on the static _surveyResult. SIDESHOT_INSIDE works synchronously on the main
     * thread. SIDESHOT takes a snapshot and finishes with RESULT_OK. BACKSIGHT averages epochs on
     * a background thread and finishes only if at least one epoch was accepted.
     */
    public void measureBtnClicked() {
        JMateModel jmateModel = JMateModel.getInstance();

        if (_surveyResult == ESurveyResult.SIDESHOT_INSIDE) {
            // The EDM is forced on and a fresh measurement is fetched right away rather than using
            // the last poll result.
            jmateModel.setEdmState(true);
            updateEdmImage();

            JMateMeasurement measurement = jmateModel.getJMateMeasurement("");
            Coordinate coordinates = measurementToCoordinates(measurement);

            // The raw values are the defaults, with H0 subtracted from the raw HA. The calibrated
            // branch replaces them and stores HA_Deg without subtracting H0.
            double HA = measurement.horAngleSeconds / 3600.0 - jmateModel.getH0Deg();
            double VA = measurement.vertAngleSeconds / 3600.0;
            double SD = measurement.edmData.distMM / 1000.0;
            if (measurement.isCalibratedOK) {
                HA = measurement.HA_Deg;
                VA = measurement.VA_Deg;
                SD = measurement.SD_M;
            }

            JMateAppSettings jmateAppSettings = JMateAppSettings.getInstance();

            TSPointJMate jobPoint = new TSPointJMate();
            jobPoint.name = jmateAppSettings.name;
            jobPoint.setCoordinates(coordinates, coordinates);
            jobPoint.ha = HA;
            jobPoint.va = VA;
            jobPoint.d = SD;

            jobPoint.instrument_height = jmateAppSettings.instrumentHeight;
            jobPoint.mark_height = jmateAppSettings.markHeight;
            jobPoint.h0 = jmateModel.getH0Deg();

            jobPoint.description = jmateAppSettings.comment;
            jobPoint.code = jmateAppSettings.code;

            try {
                // Advances the point name for the next shot: "17" becomes "18", while a
                // non-numeric or overflowing name gets "2" appended, so "P" becomes "P2" and "P2"
                // becomes "P22".
                jmateAppSettings.name = "" + (Integer.parseInt(jmateAppSettings.name) + 1);
            } catch (NumberFormatException nfe) {
                jmateAppSettings.name += "2";
            }
            setPointName();
            jmateAppSettings.saveToFile();

            if ((mmSurfaceView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                // The video is on the surface, which the view's drawing cache leaves out, so the
                // snapshot is copied from the surface (Android 7 and later) and written once copied.
                final Bitmap cache = Bitmap.createBitmap(mmSurfaceView.getWidth(), mmSurfaceView.getHeight(), Bitmap.Config.ARGB_8888);

                File filePath = jobFolder();
                // The snapshot is named after jobPoint.name, which still holds the name from
                // before the increment above.
                final File path = new File(filePath, jobPoint.name + ".jpg");
                // The copy runs asynchronously. Its callback runs on the main-thread Handler
                // passed here and writes nothing when the result is not SUCCESS.
                PixelCopy.request(mmSurfaceView, cache, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult != PixelCopy.SUCCESS)
                            return;
                        try {
                            // The bitmap is saved as JPEG at quality 95.
                            cache.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Handler());
            }
        } else if (_surveyResult == ESurveyResult.SIDESHOT) {
            JMateAppSettings settings = JMateAppSettings.getInstance();
            // The snapshot is copied from the video surface as above, only with a non-empty point
            // name, but the activity returns RESULT_OK either way.
            if ((mmSurfaceView != null) && (settings.name != null) && (settings.name.length() > 0)
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                final Bitmap cache = Bitmap.createBitmap(mmSurfaceView.getWidth(), mmSurfaceView.getHeight(), Bitmap.Config.ARGB_8888);

                File filePath = FileFunctions.getImagesFolder();

                // Unlike the branch above, the snapshot goes to the images folder and the point
                // name is not advanced.
                final File path = new File(filePath, settings.name + ".jpg");
                PixelCopy.request(mmSurfaceView, cache, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult != PixelCopy.SUCCESS)
                            return;
                        try {
                            cache.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Handler());
            }

            // finish() follows the copy request right away, so the JPEG is written by the callback
            // while the activity is already finishing.
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        } else if (_surveyResult == ESurveyResult.BACKSIGHT) {
            // The dialog shows the progress, and the loop on the worker thread reports back
            // through _surveyHandler.
            showProgressDialog();
            if (_surveyHandler == null) {
                _surveyHandler = new Handler();
            }
            _surveyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // All accumulators are reset at the start of each run, because the fields
                    // outlive earlier presses.
                    _HA = 0;
                    _VA = 0;
                    _SD = 0;
                    _RMS = 0;
                    _surveyCount = 0;
                    _surveyCanceled = false;

                    JMateModel jmateModel = JMateModel.getInstance();

                    long st = System.currentTimeMillis();
                    // The loop stops after 20000 ms, on cancel from onDestroy, or once enough
                    // epochs are accepted, whichever comes first.
                    while (System.currentTimeMillis() - st < 20000) {
                        if (_surveyCanceled) {
                            break;
                        }

                        JMateMeasurement m = jmateModel.getJMateMeasurement("");

                        // The raw HA and SD computed here are overwritten or ignored. Only
                        // calibrated epochs are counted, and the others just play the reject
                        // ringtone.
                        double HA = m.horAngleSeconds / 3600.0 - jmateModel.getH0Deg();
                        EdmReportData d = m.edmData;

                        double SD = d.distMM / 1000.0;

                        if (m.isCalibratedOK) {
                            HA = m.HA_Deg;
                            double VA = m.VA_Deg;
                            SD = m.SD_M;

                            _surveyCount++;
                            // Running mean: new = old*(n-1)/n + x/n. For distances of 10.0 and
                            // then 10.2, n=2 gives 10.0*1/2 + 10.2/2 = 10.1.
                            _HA = _HA*(_surveyCount-1)/_surveyCount + HA/_surveyCount;
                            _VA = _VA*(_surveyCount-1)/_surveyCount + VA/_surveyCount;
                            _SD = _SD*(_surveyCount-1)/_surveyCount + SD/_surveyCount;
                            _RMS = _RMS*(_surveyCount-1)/_surveyCount + d.distDelta/_surveyCount;
                            final String progressText = String.format(__("Measured %1$d / %2$d"), (int)_surveyCount, MEASURE_EPOCH_COUNT);
                            // The progress text is posted to the main thread because the dialog
                            // cannot be touched from this worker thread.
                            _surveyHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setProgressText(progressText);
                                }
                            });
                            // The check is strictly greater, so with MEASURE_EPOCH_COUNT 10 the
                            // loop ends after the eleventh accepted epoch.
                            if (_surveyCount > MEASURE_EPOCH_COUNT) {
                                break;
                            }
                        } else {
                            JavadRingtoneManager.getInstance().playSettingsRingtone("General.rejectEpochBySolutionTypeRingtone");
                        }
                    }

                    // On the main thread this closes the dialog. If any epoch was accepted, it
                    // passes the averaged HA, VA and SD to setBSHAVAD and returns RESULT_OK;
                    // otherwise it shows a failure toast and stays open.
                    _surveyHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            if (_surveyCount > 0) {
                                JMateModel model = JMateModel.getInstance();
                                model.setBSHAVAD(_HA, _VA, _SD);

                                Intent data = new Intent();
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                showToastLong(__("Measurement failed!"));
                            }
                        }
                    });
                }
            });
            _surveyThread.start();
        }
    }

    /**
     * Pauses the video only when it is playing and was not already paused by this method.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            boolean playing = mMediaPlayer.isPlaying();
            if (playing && !_isPaused) {
                mMediaPlayer.pause();
                _isPaused = true;
            }
        }
    }

    /**
     * Walks the network interfaces that are up and not loopback, and returns the first address
     * whose text contains "192.168.0". Otherwise it returns the last address seen, which may be
     * IPv6, or an empty string if there are none. A SocketException is rethrown unchecked.
     */
    public String getMyIP() {
        try {
            String selectedHostAddr = "";

            Enumeration<NetworkInterface> nwInterfaceEnum = NetworkInterface
                    .getNetworkInterfaces();
            while (nwInterfaceEnum.hasMoreElements()) {
                NetworkInterface inf = nwInterfaceEnum.nextElement();
                if (inf.isLoopback() || !inf.isUp())
                    continue;
                Enumeration<InetAddress> inAddrEnum = inf.getInetAddresses();
                while (inAddrEnum.hasMoreElements()) {

                    InetAddress inAddr = inAddrEnum.nextElement();

                    selectedHostAddr = inAddr.getHostAddress();
                    if (selectedHostAddr.indexOf("192.168.0") != -1) {
                        return selectedHostAddr;
                    }
                }
            }
            // no address on the 192.168.0 network: the last address seen
            return selectedHostAddr;

        } catch (SocketException ex) {

            throw new RuntimeException(ex);

        }
    }

    /**
     * The cancel flag makes a running backsight loop stop at its next check. The timer is stopped
     * before the player is released, and the model's video, EDM and video handler are shut off
     * before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        closeProgressDialog();
        _surveyCanceled = true;

        stopMeasureTimer();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (_dataSource != null) {
            try {
                _dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _dataSource = null;
        }

        JMateModel jmateModel = JMateModel.getInstance();
        jmateModel.stopVideo();
        jmateModel.setEdmState(false);
        jmateModel.setVideoDataHandler(null);


        super.onDestroy();
    }

    /**
     * Creates at most one dialog, and none while the activity is finishing. Back and outside
     * touches cannot dismiss it, so the Cancel button or closeProgressDialog must close it.
     */
    public void showProgressDialog() {
        if ((_progressDialog == null) && (!isFinishing())) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false); // OnBackPressed do not dismiss dialog
            _progressDialog.setCanceledOnTouchOutside(false); // OnTouchOutside do not dismiss dialog
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setOnCancelListener(this);
            _progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.__("Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JMateSurveyActivity.this.onCancel(dialog);
                        dialog.dismiss();
                    }
                });

            _progressDialog.setTitle(this.__("Starting..."));

            _progressDialog.show();
        }
    }

    public void setProgressText(String text) {
        if (_progressDialog != null) {
            _progressDialog.setMessage(text);
        }
    }

    /**
     * Dismisses the dialog and clears the reference so that a later showProgressDialog can create
     * a new one.
     */
    public void closeProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Reached both from the dialog's Cancel button and from its cancel listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

}
