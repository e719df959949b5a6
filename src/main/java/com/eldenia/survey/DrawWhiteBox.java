/*
 * Draws one configurable square tile on a survey screen and handles taps on it. Each tile shows a
 * single setting or live receiver value, chosen by its What constant. onDraw paints the border and
 * background and, when enabled, a corner title. It then dispatches on _what to a draw method that
 * reads the SurveySettings, ReceiverModel or SurveyModel singletons and renders through shared
 * text-fitting helpers; these depend on _rcBounds and _titleInCornerTextSize, which onDraw sets
 * earlier in the same pass. A tap plays a sound, and onClick dispatches to a click method that
 * opens a select or edit dialog, flips a flag or starts an activity, after which most handlers
 * save settings and call invalidate. A long tap hands this view to SelectWhiteBoxActivity through
 * a static field so another What can be chosen, while bitmaps, compass drawables and a few
 * receiver values stay cached in fields between draws.
 */
package com.eldenia.survey;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SatTrackInfo;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.csgui.CoordinateSystemsActivity;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.selectpoint.SelectPointActivityIdenticalPoints;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.gui.CodeValuesActivity;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DrawWhiteBox extends View {


    /**
     * Request code used when a long tap starts SelectWhiteBoxActivity for a result, so the hosting
     * activity can tell that result apart from the other request codes this view uses.
     */
    static public int WHITE_BOX_SELECT_CODE = 34;

    /**
     * In name mode onDraw draws only the localized title, centered in large type, and returns;
     * this also happens for WHAT, which otherwise draws nothing but its border.
     */
    public boolean _showNameMode = false; // show the What instead of the image

    /**
     * Concatenating with "" yields the enum constant's name, the same form string2what compares
     * against, so the two methods round-trip a What through a String.
     */
    public static String what2string(What what) {
        return ""+what;
    }

    /**
     * Builds the localized tile title through context.__, with an embedded "\n" marking where
     * firstString and secondString split it into two lines. A null context yields "", and so would
     * any What constant that has no case here (through the default branch).
     */
    public static String getNamesForWhat(What what, JavadActivity context) {
        String ret = "";
        if (context == null) {
            return "";
        }

        // Every constant currently has a case; some keys such as "Description" or "PDOP" have no
        // newline, so their second line is empty and onDraw draws them as a single line.
        switch (what) {
            case WHAT:
                ret = context.__("NONE");
                break;
            case POINT_NAME:
                ret = context.__("Point\nName");
                break;
            case LAST_POINT_NAMES:
                ret = context.__("Last\nNames");
                break;
            case DESCRIPTION:
                ret = context.__("Description");
                break;
            case LAST_DESCRIPTIONS:
                ret = context.__("Last\nDescriptions");
                break;
            case CODE:
                ret = context.__("Code");
                break;
            case LAST_CODES:
                ret = context.__("Last\nCodes");
                break;
            case TAKE_PHOTO:
                ret = context.__("Take\nPhoto");
                break;
            case RECORD_AUDIO:
                ret = context.__("Record\nAudio");
                break;
            case REF_FRAME:
                ret = context.__("Reference\nFrame");
                break;
            case RTCM3_CS:
                ret = context.__("RTCM3\nCoord.Sys");
                break;
            case ANTENNA:
                ret = context.__("Antenna");
                break;
            case ANTENNA_HEIGHT:
                ret = context.__("Antenna Height");
                break;
            case EPOCH_FILTER:
                ret = context.__("Epoch\nFilter");
                break;
            case HRMS_FILTER:
                ret = context.__("HRMS\nFilter");
                break;
            case VRMS_FILTER:
                ret = context.__("VRMS\nFilter");
                break;
            case PDOP_FILTER:
                ret = context.__("PDOP\nFilter");
                break;
            case MIN_TRAJ_LENGTH:
                ret = context.__("Min.Trajectory\nLength");
                break;
            case OCCUPATION_TIME:
                ret = context.__("Occupation\nTime");
                break;
            case VERIFICATION_MODE:
                ret = context.__("Verification\nMode");
                break;
            case CONFIRMATION:
                ret = context.__("Confirmation");
                break;
            case FIVE_HZ_MODE:
                ret = context.__(" 5 Hz \nMode");
                break;
            case COMPASS:
                ret = context.__("Compass");
                break;
            case LEVELS:
                ret = context.__("Levels");
                break;
            case COMPASS_LEVELS:
                ret = context.__("Compass\nLevels");
                break;
            case CORRECT_BY_TILT:
                ret = context.__("Tilt\nCorrection");
                break;
            case JPS_FILE_RECORDING:
                ret = context.__("JPS File\nRecording");
                break;
            case MULTI_RTK_MODE:
                ret = context.__("Multi RTK\nMode");
                break;
            case MULTI_RTK_MIN_ENGINE_COUNT:
                ret = context.__("Min.Engine\nCount");
                break;
            case DEBUG_MODE:
                ret = context.__("Debug\nMode");
                break;
            case RTK_COMPUTATION_MODE:
                ret = context.__("RTK Computation\nMode");
                break;
            case SOLUTION_TYPE:
                ret = context.__("Solution\nType");
                break;
            case PDOP:
                ret = context.__("PDOP");
                break;
            case HRMS:
                ret = context.__("HRMS");
                break;
            case VRMS:
                ret = context.__("VRMS");
                break;
            case COURSE:
                ret = context.__("Course");
                break;
            case AZIMUTH:
                ret = context.__("Azimuth");
                break;
            case COLLECT_TIME:
                ret = context.__("Collect\nTime");
                break;
            case COORD_SYSTEM:
                ret = context.__("Coordinate\nSystem");
                break;
            case ELEVATION_MASK:
                ret = context.__("Ellevation\nMask");
                break;
            case V6_ENGINES:
                ret = context.__("V6 Engines");
                break;

            case RESET_RTK:
                ret = context.__("Reset\nRTK");
                break;

            case PREV_POINT_DISTANCE:
                ret = context.__("Prev.Point\nDistance");
                break;
            case POINT_DISTANCE:
                ret = context.__("Distance\nto Point");
                break;

            case HEIGHT_FILTER:
                ret = context.__("Height\nFilter");
                break;

            case HYBRID_RTK:
                ret = context.__("Hybrid\nRTK");
                break;

            case RTPK:
                ret = context.__("RTPK");
                break;

            case START_STOP_RTK:
                ret = context.__("Start/Stop\nRTK");
                break;

            case SAT_SYSTEMS:
                ret = context.__("Sat.\nSystems");
                break;

            case IMU:
                ret = context.__("IMU");
                break;
            case IMU_ANGLES:
                ret = context.__("IMU Angles");
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The kinds of content a tile can show; WHAT is the empty tile. The numbered comments give
     * each constant's ordinal. Callers pass names to the constructor and string2what matches those
     * names exactly, so renaming a constant makes an old name fall back to WHAT.
     */
    static public enum What {

        WHAT,                       // 0
        POINT_NAME,                 // 1
        LAST_POINT_NAMES,           // 2
        DESCRIPTION,                // 3
        LAST_DESCRIPTIONS,          // 4
        CODE,                       // 5
        LAST_CODES,                 // 6
        TAKE_PHOTO,                 // 7
        RECORD_AUDIO,               // 8

        REF_FRAME,                  // 9
        RTCM3_CS,                   // 10

        ANTENNA,                    // 11
        ANTENNA_HEIGHT,             // 12
        EPOCH_FILTER,               // 13

        HRMS_FILTER,                // 14
        VRMS_FILTER,                // 15
        PDOP_FILTER,                // 16


        MIN_TRAJ_LENGTH,            // 17
        OCCUPATION_TIME,            // 18

        VERIFICATION_MODE,          // 19
        CONFIRMATION,               // 20
        FIVE_HZ_MODE,               // 21

        COMPASS,                    // 22
        LEVELS,                     // 23
        COMPASS_LEVELS,             // 24
        CORRECT_BY_TILT,            // 25

        JPS_FILE_RECORDING,         // 26
        DEBUG_MODE,                 // 27

        SOLUTION_TYPE,              // 28
        PDOP,                       // 29
        HRMS,                       // 30
        VRMS,                       // 31
        COURSE,                     // 32
        AZIMUTH,                    // 33
        COLLECT_TIME,               // 34

        COORD_SYSTEM,               // 35

        ELEVATION_MASK,             // 36

        PREV_POINT_DISTANCE,        // 37
        POINT_DISTANCE,             // 38

        HEIGHT_FILTER,              // 39

        MULTI_RTK_MODE,             // 40
        V6_ENGINES,                 // 41
        MULTI_RTK_MIN_ENGINE_COUNT, // 42

        RESET_RTK,                  // 43
        RTK_COMPUTATION_MODE,       // 44
        HYBRID_RTK,                 // 45


        START_STOP_RTK,             // 46

        SAT_SYSTEMS,                // 47

        RTPK,                       // 48

        IMU,                        // 49
        IMU_ANGLES,                 // 50
    };

    /**
     * Linear scan over all constants, comparing the argument with each constant's name; the match
     * is case-sensitive, any unmatched string returns WHAT, and a null argument throws a
     * NullPointerException at equals.
     */
    static public What string2what(String whatStr) {
        What[] whats = What.values();
        for (What w : whats) {
            if (whatStr.equals(""+w)) {
                return w;
            }
        }
        return What.WHAT;
    }

    /**
     * Callback for showEditTextDialog that receives the trimmed input; true makes the dialog
     * cancel and the tile repaint, false leads to an "Error value!" toast instead.
     */
    public static interface HandleValueListener {
        public boolean handleInputValue(String value);
    }

    /**
     * Hosting activity, used for localization through __, for building dialogs, for starting
     * activities and for permission checks and requests.
     */
    public JavadActivity _context;

    /**
     * One Paint shared by every drawing step. Each helper sets only the style, size or color it
     * needs, so a helper that doesn't set a color, such as drawTextToFit, draws in whatever color
     * the caller left on the paint.
     */
    public Paint _paint = new Paint();

    /**
     * Scratch rectangle that holds the measured bounds of the last text drawn by the hybrid RTK
     * and RTPK drawers; drawHybridRTK also reads its height from the previous measurement to place
     * the progress bar.
     */
    public Rect _textSize = new Rect();

    /**
     * Fixed size that onMeasure reports and that the border, background, hybrid RTK and RTPK
     * drawing use directly; it is set by the constructor or by setWidthAndHeight.
     */
    public int _width = 0;
    public int _height = 0;
    /**
     * Derived in the constructor from the longer side divided by 4.5; for example, a 120 x 90 tile
     * gets (int)(120 / 4.5) = 26.
     */
    public int _DY = 0;
    public boolean _isHorizontal = false; // true when the box is wider than tall
    /**
     * Millisecond part (0 to 999) of the clock at construction, taken modulo 1000.
     */
    public long _beginTime = 0;

    /**
     * Clip bounds captured at the start of each onDraw; every text and bitmap helper positions
     * within it. drawV6EnginesSmall moves its top down, and that shift lasts until the next onDraw
     * captures the bounds again.
     */
    public Rect _rcBounds = new Rect();

    /**
     * Selects both what onDraw renders and what onClick does; it is set from the constructor's
     * string or by setWhat.
     */
    public What _what;

    /**
     * Scratch rectangles for measured text bounds, reused by every draw so that no objects are
     * allocated while drawing.
     */
    public Rect _rcTextBounds  = new Rect();
    public Rect _rcTextBounds1 = new Rect();
    public Rect _rcTextBounds2 = new Rect();
    public Rect _rcTextBounds3 = new Rect();

    /**
     * Height of the corner title drawn in the current pass: onDraw resets it to 0, and
     * drawTextInCorner sets it to 32 or 20. The content helpers shift their text down by a
     * fraction of it, so the corner title has to be drawn before the content, which is the order
     * onDraw uses.
     */
    public int _titleInCornerTextSize;
    /**
     * When false, no corner title is drawn and the content helpers skip their vertical offsets, so
     * the content gets the full tile height.
     */
    public boolean _showTitleInCorner = true;

    /**
     * Ignores the parent's measure specs and always reports _width x _height, so the tile keeps
     * its fixed size in any layout. setWidthAndHeight only stores new values, so a new size
     * appears only after a layout pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(_width, _height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fills _rcBounds before anything else, because every helper called later in this pass
        // measures against it.
        canvas.getClipBounds(_rcBounds);

        // White text on the black theme, black text otherwise; the same choice is made again in
        // several draw methods.
        boolean isBlack = ThemeUtils.isBlackTheme();
        int textColor = isBlack ? Color.WHITE : Color.BLACK;

        // border
        _paint.setColor(isEnabled() ? textColor : Color.LTGRAY);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3.0f);
        // The border is drawn from (1, 1) to the full size with a 3 px stroke, including for the
        // empty WHAT tile; a disabled view gets a light gray border.
        canvas.drawRect(1, 1, _width, _height, _paint);

        // An empty tile outside name mode shows only its border: no background, title or content.
        if (!_showNameMode && _what == What.WHAT) {
            return;
        }

        // Fills the area inside the border, inset by 3 px so the stroke stays visible; the color
        // depends on theme and translucency (see backgroundColor).
        _paint.setColor(backgroundColor());
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(3, 3, _width - 3, _height - 3, _paint);

        _paint.setColor(textColor);
        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Computed up front because the corner title is drawn before the content switch below.
        int colorTextInCorner = getColorTextInCorner();

        // Cleared every pass so that when the corner title is skipped, the content helpers offset
        // by 0 rather than by a size left over from an earlier draw.
        _titleInCornerTextSize = 0;

        // Name mode bypasses the content: a two-line title such as "Point\nName" goes to
        // drawTextPreview2 as "Point" and "Name", and a one-line title goes to drawTextPreview.
        // _titleInCornerTextSize is still 0 here, so neither helper adds a title offset.
        if (_showNameMode) {
            String title = getNamesForWhat(_what, _context);

            String t = firstString(title);

            String t2 = secondString(title);

            if (t2 != null && t2.length() > 0) {
                drawTextPreview2(t, t2, canvas);
            } else {
                drawTextPreview(t, canvas);
            }
            return;
        }

        // The corner title joins both lines with a space, so "Take\nPhoto" is drawn as "Take
        // Photo" in the top-left corner.
        if (_showTitleInCorner) {
            String title = getNamesForWhat(_what, _context);

            String t = firstString(title);

            String t2 = secondString(title);

            if (t2.length() > 0) {
                t = t + " " + t2;
            }

            drawTextInCorner(t, canvas, colorTextInCorner);
        }

        // Each What has its own draw method. drawCompass draws the corner title again after its
        // bitmap so that the title stays on top.
        switch (_what) {
            case WHAT:
                drawWhat(canvas);
                break;
            case POINT_NAME:
                drawPointName(canvas);
                break;
            case LAST_POINT_NAMES:
                drawLastPointNames(canvas);
                break;
            case DESCRIPTION:
                drawDescription(canvas);
                break;
            case LAST_DESCRIPTIONS:
                drawLastDescriptions(canvas);
                break;
            case CODE:
                drawCode(canvas);
                break;
            case LAST_CODES:
                drawLastCodes(canvas);
                break;
            case TAKE_PHOTO:
                drawTakePhoto(canvas);
                break;
            case RECORD_AUDIO:
                drawRecordAudio(canvas);
                break;

            case REF_FRAME:
                drawRefFrame(canvas);
                break;
            case RTCM3_CS:
                drawRTCM3CS(canvas);
                break;

            case ANTENNA:
                drawAntenna(canvas);
                break;
            case ANTENNA_HEIGHT:
                drawAntennaHeight(canvas);
                break;
            case EPOCH_FILTER:
                drawEpochFilter(canvas);
                break;
            case HRMS_FILTER:
                drawHRMSFilter(canvas);
                break;
            case VRMS_FILTER:
                drawVRMSFilter(canvas);
                break;
            case PDOP_FILTER:
                drawPDOPFilter(canvas);
                break;

            case MIN_TRAJ_LENGTH:
                drawMinTrajLength(canvas);
                break;
            case OCCUPATION_TIME:
                drawOccupationTime(canvas);
                break;

            case VERIFICATION_MODE:
                drawVerificationMode(canvas);
                break;
            case CONFIRMATION:
                drawConfirmation(canvas);
                break;
            case FIVE_HZ_MODE:
                draw5HzMode(canvas);
                break;

            case COMPASS:
                drawCompass(canvas);
                break;
            case LEVELS:
                drawLevels(canvas);
                break;
            case COMPASS_LEVELS:
                drawCompassLevels(canvas);
                break;
            case CORRECT_BY_TILT:
                drawCorrectByTilt(canvas);
                break;

            case JPS_FILE_RECORDING:
                drawJpsFileRecording(canvas);
                break;

            case MULTI_RTK_MODE:
                drawMultiRTKMode(canvas);
                break;

            case MULTI_RTK_MIN_ENGINE_COUNT:
                drawMultiRTKMinEngineCount(canvas);
                break;

            case DEBUG_MODE:
                drawDebugMode(canvas);
                break;

            case RTK_COMPUTATION_MODE:
                drawRTKComputationMode(canvas);
                break;

            case SOLUTION_TYPE:
                drawSolutionType(canvas);
                break;

            case PDOP:
                drawPDOP(canvas);
                break;
            case HRMS:
                drawHRMS(canvas);
                break;
            case VRMS:
                drawVRMS(canvas);
                break;
            case COURSE:
                drawCourse(canvas);
                break;
            case AZIMUTH:
                drawAzimuth(canvas);
                break;

            case COLLECT_TIME:
                drawCollectTime(canvas);
                break;

            case COORD_SYSTEM:
                drawCoordinateSystem(canvas);
                break;

            case ELEVATION_MASK:
                drawElevationMask(canvas);
                break;

            case V6_ENGINES:
                drawV6Engines(canvas);
                break;

            case RESET_RTK:
                drawResetRTK(canvas);
                break;

            case PREV_POINT_DISTANCE:
                drawPrevPointDistane(canvas);
                break;
            case POINT_DISTANCE:
                drawPointDistance(canvas);
                break;
            case HEIGHT_FILTER:
                drawHeightFilter(canvas);
                break;
            case HYBRID_RTK:
                drawHybridRTK(canvas);
                break;

            case RTPK:
                drawRTPK(canvas);
                break;

            case START_STOP_RTK:
                drawStartStopRTK(canvas);
                break;

            case SAT_SYSTEMS:
                drawSatSystems(canvas);
                break;

            case IMU:
                drawIMU(canvas);
                break;
            case IMU_ANGLES:
                drawIMUAngles(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Color of the corner title: dark navy rgb(0, 0, 64) on the light theme, pale blue rgb(192,
     * 192, 255) on the black theme.
     */
    public int getColorTextInCorner() {

        int val1 = 0;
        int val2 = 64;

        if( ThemeUtils.isBlackTheme()) {
            val1 = 192;
            val2 = 255;
        }

        return Color.rgb( val1, val1, val2);
    }

    /**
     * Opaque black or white to match the theme. With translucent controls on, the alpha drops to
     * 115 of 255 (about 45% opacity), and the empty WHAT tile becomes fully transparent; WHAT is
     * only transparent in that mode.
     */
    public int backgroundColor() {
        int color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;

        if (SurveySettings.getInstance()._translucentControls) {
            color = Color.argb(115, Color.red(color), Color.green(color), Color.blue(color));

            if (_what == What.WHAT) {
                color = Color.TRANSPARENT;
            }
        }
        return color;
    }

    /**
     * Returns the text up to the first newline, or the whole text when there is none; a null
     * argument throws at indexOf.
     */
    public String firstString(String text) {
        int pos = text.indexOf("\n");
        if (pos == -1) {
            return text;
        }
        return text.substring(0, pos);
    }

    /**
     * Returns everything after the first newline, including any further newlines, or "" when there
     * is none; for example, "a\nb\nc" gives "b\nc".
     */
    public String secondString(String text) {
        int pos = text.indexOf("\n");
        if (pos == -1) {
            return "";
        }
        return text.substring(pos + 1);
    }

    /**
     * Draws the title at a fixed size, 32 when the bounds are wider than 120 px and 20 otherwise,
     * with its baseline at top + size - 2 and its left edge 3 px in. It records the size in
     * _titleInCornerTextSize for the content helpers; null or empty text draws nothing and leaves
     * the size at 0.
     */
    public void drawTextInCorner(String text, Canvas canvas, int color) {
        if (text == null || (text.length() == 0))
            return;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        _paint.setStrokeWidth(1);

        _paint.setColor(color);

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int len = _rcBounds.width()/(2+text.length());

        int textSize = (_rcBounds.width() > 120)?32:20;

        _paint.setTextSize(textSize);

        _paint.getTextBounds(text,0, text.length(), _rcTextBounds);

        canvas.drawText(text, _rcBounds.left+3, _rcBounds.top + textSize -2, _paint);

        _titleInCornerTextSize = textSize;
    }

    /**
     * Large centered title for name mode. The size is width * 1.4 / character count, clamped to
     * 25..55. For a 200 px tile and "Compass" (7 characters), this gives 280 / 7 = 40.
     */
    public void drawTextPreview(String text, Canvas canvas) {
        if (text == null || (text.length() == 0))
            return;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        _paint.setStrokeWidth(1);

        float textSize = (float) (int)(_rcBounds.width() * 1.4) / text.length();
        if (textSize < 25) {
            textSize = 25;
        }
        if (textSize > 55) {
            textSize = 55;
        }

        _paint.setTextSize(textSize);

        _paint.getTextBounds(text,0, text.length(), _rcTextBounds);

        // Adding half the measured text height to the center line puts the baseline so that the
        // glyphs sit centered vertically.
        int y = _rcBounds.centerY() + _rcTextBounds.height()/2;
        if (_showTitleInCorner) {
            y += _titleInCornerTextSize/2;
        }
        canvas.drawText(text,_rcBounds.centerX() - _rcTextBounds.width()/2,y,_paint);
    }

    /**
     * Two-line centered title for name mode. Both lines use the smaller of the two sizes width *
     * 1.4 / length, clamped to 18..50. For a 150 px tile, "Reference" (9) gives 210 / 9 = 23.3 and
     * "Frame" (5) gives 42, so both lines use 23.3.
     */
    public void drawTextPreview2(String text1, String text2, Canvas canvas) {
        if (text1 == null || (text1.length() == 0))
            return;
        int len1 = text1.length();
        int len2 = text2.length();

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        _paint.setStrokeWidth(1);
        float textSize1, textSize2;
        textSize2 = (int)(_rcBounds.width() * 1.4);
        textSize1 = textSize2 / text1.length();
        textSize2 = textSize2 / text2.length();

        textSize1 = (textSize1 < textSize2)?(textSize1):(textSize2);

        if (textSize1 < 18) {
            textSize1 = 18;
        }
        if (textSize1 > 50) {
            textSize1 = 50;
        }

        _paint.setTextSize(textSize1);
        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);

        _paint.setTextSize(textSize1);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);

        // The first baseline sits one text size above the center line and the second one text size
        // below it, so the two lines straddle the middle.
        int y = _rcBounds.centerY();


        _paint.setTextSize(textSize1);
        int xx = _rcBounds.centerX() - _rcTextBounds1.width()/2;
        // A line wider than the tile would get a negative x; clamping to 0 makes it start at the
        // left edge, and the clip cuts off the right side.
        if (xx < 0) {
            xx = 0;
        }
        canvas.drawText(text1,xx,y-textSize1,_paint);


        _paint.setTextSize(textSize1);
        xx = _rcBounds.centerX() - _rcTextBounds2.width()/2;
        if (xx < 0) {
            xx = 0;
        }
        canvas.drawText(text2,xx,y+textSize1,_paint);

    }

    /**
     * Centers one line of text whose size is width * 1.2 / length. The minimum is 25 on tiles
     * wider than 120 px and 18 on smaller ones, and the size is capped by the tile height, or 80%
     * of it when a corner title is shown. For a 150 px tile, "P123" gives 180 / 4 = 45; with a 100
     * px height and a corner title the cap is 80, so 45 stays. There is no wrapping, so long text
     * runs past the edges.
     */
    public void drawTextToFit(String text, Canvas canvas) {
        if (text == null || (text.length() == 0))
            return;
        int len = text.length();

        float avgL = _rcBounds.width()*1.2f;
        float yMax = _rcBounds.height();

        float letterSize = avgL / len;
        if (_showTitleInCorner) {
            yMax *= 0.8f;
        }
        if (_rcBounds.width() > 120) {
            if (letterSize < 25) {
                letterSize = 25;
            }
        } else if( letterSize < 18) {
            letterSize = 18;
        }
        if (letterSize > yMax) {
            letterSize = yMax;
        }

        _paint.setTextSize(letterSize);

        _paint.getTextBounds(text,0, text.length(), _rcTextBounds);

        int y = _rcBounds.centerY() + _rcTextBounds.height()/2;
        if (_showTitleInCorner) {
            y += _titleInCornerTextSize/2;
        }
        canvas.drawText(text,_rcBounds.centerX() - _rcTextBounds.width()/2,y,_paint);
    }

    /**
     * Stacks two centered lines with one size taken from the height: (height - title / 1.5) / 2.3.
     * For a 120 px tile with a 32 px title, this is (120 - 21.3) / 2.3 = 42.9. When that exceeds
     * 30 and width / (2 + longest length) is under 15, the size shrinks by 20%: with a 150 px
     * width and a 10-character line, 150 / 12 = 12, so the size becomes 34.3.
     */
    public void draw2TextsToFit(String text1, String text2, Canvas canvas) {
        int len1s = text1.length();
        int len2s = text2.length();

        String longest = (len1s > len2s)?(text1):(text2);

        float yMax = _rcBounds.height();
        if (_showTitleInCorner) {
            yMax -= _titleInCornerTextSize/1.5f;
        }

        int len = _rcBounds.width()/(2+longest.length());

        float letterSize = yMax / 2.3f;
        if (letterSize > 30 && len < 15) {
            letterSize *= 0.8;
        }

        _paint.setTextSize(letterSize);

        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);

        // The baselines fall at y + size and y + 2 * size, where y is the tile top pushed down by
        // two thirds of the corner title; y is an int, so that offset is truncated.
        int y = _rcBounds.top;

        if (_showTitleInCorner) {
            y += _titleInCornerTextSize/1.5f;
        }
        canvas.drawText(text1,
                _rcBounds.centerX() - _rcTextBounds1.width()/2,
                y + letterSize,_paint);
        canvas.drawText(text2,
                _rcBounds.centerX() - _rcTextBounds2.width()/2,
                y+2*letterSize,_paint);
    }

    /**
     * Same layout and sizing as draw2TextsToFit, but each line gets its own color. The paint keeps
     * color2 afterwards, which matters to any later drawing that doesn't set a color.
     */
    public void draw2TextsToFitColored(String text1, String text2,
                                          int color1, int color2,
                                          Canvas canvas) {

        int len1s = text1.length();
        int len2s = text2.length();

        String longest = (len1s > len2s)?(text1):(text2);

        float yMax = _rcBounds.height();
        if (_showTitleInCorner) {
            yMax -= _titleInCornerTextSize/1.5f;
        }

        int len = _rcBounds.width()/(2+longest.length());

        float letterSize = yMax / 2.3f;
        if (letterSize > 30 && len < 15) {
            letterSize *= 0.8;
        }

        _paint.setTextSize(letterSize);

        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);

        int y = _rcBounds.top;

        if (_showTitleInCorner) {
            y += _titleInCornerTextSize/1.5f;
        }
        _paint.setColor(color1);
        canvas.drawText(text1,
                _rcBounds.centerX() - _rcTextBounds1.width()/2,
                y + letterSize,_paint);
        _paint.setColor(color2);
        canvas.drawText(text2,
                _rcBounds.centerX() - _rcTextBounds2.width()/2,
                y+2*letterSize,_paint);
    }

    /**
     * Gives each line its own size, tile width / character count with a floor of 16 and no upper
     * bound or height check. On a 160 px tile, "ABC" gets 53 and "1.500 m" (7 characters) gets
     * 22.9. Line two's baseline is placed one size of each line below the full corner title
     * height.
     */
    public void draw2TextsToFitWidth(String text1, String text2, Canvas canvas) {

        float letterSize1 = ((float) _rcBounds.width()) / text1.length();
        float letterSize2 = ((float) _rcBounds.width()) / text2.length();

        if (letterSize1 < 16) {
            letterSize1 = 16;
        }
        if (letterSize2 < 16) {
            letterSize2 = 16;
        }

        _paint.setTextSize(letterSize1);
        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);

        _paint.setTextSize(letterSize2);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);
        int y = _rcBounds.top;

        if (_showTitleInCorner) {
            y += _titleInCornerTextSize;
        }
        _paint.setTextSize(letterSize1);
        canvas.drawText(text1,
                _rcBounds.centerX() - _rcTextBounds1.width()/2,
                y + letterSize1, _paint);

        _paint.setTextSize(letterSize2);
        canvas.drawText(text2,
                _rcBounds.centerX() - _rcTextBounds2.width()/2,
                y + letterSize1+letterSize2, _paint);
    }

    /**
     * Stacks three centered lines with one size: (height - title) / 3.1. For a 120 px tile with a
     * 20 px title, the size is 100 / 3.1 = 32.3 and the baselines sit at top + 52.3, 84.5 and
     * 116.8 px.
     */
    public void draw3TextsToFit(String text1, String text2, String text3, Canvas canvas) {
        int len1s = text1.length();
        int len2s = text2.length();

        int y = 0;
        float yMax = _rcBounds.height();
        if (_showTitleInCorner) {
            y += _titleInCornerTextSize;
            yMax -= _titleInCornerTextSize;
        }

        float letterSize = yMax / 3.1f;
        _paint.setTextSize(letterSize);

        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);
        _paint.getTextBounds(text3,0, text3.length(), _rcTextBounds3);
        int yy = _rcBounds.top;

        canvas.drawText(text1,
                _rcBounds.centerX() - _rcTextBounds1.width()/2,
                yy + y + letterSize,_paint);
        canvas.drawText(text2,
                _rcBounds.centerX() - _rcTextBounds2.width()/2,
                yy + y+2*letterSize,_paint);
        canvas.drawText(text3,
                _rcBounds.centerX() - _rcTextBounds3.width()/2,
                yy + y+3*letterSize,_paint);
    }

    /**
     * Three colored lines anchored differently: line one near the top (below two thirds of the
     * corner title), line two centered on the tile's middle, and line three near the bottom. All
     * three are pushed down by a third of line one's height. The size is (height - 2/3 title) /
     * 3.1.
     */
    public void draw3TextsToFitColored(String text1, String text2, String text3,
                                          int color1, int color2, int color3,
                                          Canvas canvas) {
        int len1s = text1.length();
        int len2s = text2.length();

        float y = 0;
        float yMax = _rcBounds.height();
        if (_showTitleInCorner) {
            y += _titleInCornerTextSize * 2/3.0f;
            yMax -= _titleInCornerTextSize * 2/3.0f;
        }

        float letterSize = yMax / 3.1f;
        _paint.setTextSize(letterSize);

        _paint.getTextBounds(text1,0, text1.length(), _rcTextBounds1);
        _paint.getTextBounds(text2,0, text2.length(), _rcTextBounds2);
        _paint.getTextBounds(text3,0, text3.length(), _rcTextBounds3);

        int dd = (_rcTextBounds1.height()/3);

        float yh1 = _rcBounds.top + _rcTextBounds1.height() + y + dd;
        float yh2 = _rcBounds.centerY() + _rcTextBounds2.height()/2 + dd;
        float yh3 = _rcBounds.bottom - _rcTextBounds3.height()/2 + dd;

        _paint.setColor(color1);
        canvas.drawText(text1,
                _rcBounds.centerX() - _rcTextBounds1.width()/2,
                yh1,_paint);
        _paint.setColor(color2);
        canvas.drawText(text2,
                _rcBounds.centerX() - _rcTextBounds2.width()/2,
                yh2,_paint);
        _paint.setColor(color3);
        canvas.drawText(text3,
                _rcBounds.centerX() - _rcTextBounds3.width()/2,
                yh3,_paint);
    }

    /**
     * Draws the bitmap at its own pixel size, without scaling, centered in the bounds and lowered
     * by a third of the corner title height. A bitmap larger than the tile gets negative offsets
     * and is cropped by the clip; a null bitmap draws nothing.
     */
    public void drawBitmapInCenter(Bitmap bm, Canvas canvas) {
        if (bm == null) {
            return;
        }
        int dw = (_rcBounds.width() - bm.getWidth())/2;
        int dh = (_rcBounds.height() - bm.getHeight())/2;
        int h = dh;

        if (_showTitleInCorner) {
            h += _titleInCornerTextSize/3;
        }
        canvas.drawBitmap(bm, _rcBounds.left + dw, _rcBounds.top+h, _paint);
    }

    /**
     * Platform checkbox images, decoded on first use and then reused for every later draw of an on
     * or off state.
     */
    public Bitmap _bitmapCheckMarkOn = null;
    public Bitmap _bitmapCheckMarkOff = null;

    /**
     * Renders a boolean setting as a centered checked or unchecked box; each state's bitmap is
     * decoded only the first time that state is drawn.
     */
    public void drawCheckMark(boolean isOn, Canvas canvas) {
        if (isOn) {
            if (_bitmapCheckMarkOn == null) {
                _bitmapCheckMarkOn =
                        BitmapFactory.decodeResource(
                                this.getResources(),
                                android.R.drawable.checkbox_on_background);

            }
            drawBitmapInCenter(_bitmapCheckMarkOn, canvas);

        } else {

            if (_bitmapCheckMarkOff == null) {

                _bitmapCheckMarkOff =
                        BitmapFactory.decodeResource(
                                this.getResources(),
                            android.R.drawable.checkbox_off_background);

            }

           drawBitmapInCenter(_bitmapCheckMarkOff, canvas);
        }
    }

    /**
     * Live epoch from the receiver model, or null when the model reports it is not working; the
     * draw methods then show dashes or nothing.
     */
    public GPSEpoch getEpoch() {
        ReceiverModel tt = ReceiverModel.getInstance();
        if (tt.isWorking()) {
            return tt.getEpoch();
        }
        return null;
    }

    /**
     * Level and compass data from the receiver, or null when the model is not working; callers
     * also check hasQ before using the values.
     */
    public LevelQ getLevelQ() {
        ReceiverModel tt = ReceiverModel.getInstance();
        if (tt.isWorking()) {
            return tt.getLevelQ();
        }
        return null;
    }

    /**
     * Per-engine multi-RTK state from the receiver, or null when the model is not working;
     * drawV6EnginesSmall draws one row per element.
     */
    public ReceiverMessage_mu.MultiEngineState []getV6Info() {
        ReceiverModel tt = ReceiverModel.getInstance();
        if (tt.isWorking()) {
            return tt.getV6Info();
        }
        return null;
    }

    /**
     * Raw engine data bytes from the receiver, or null when the model is not working.
     */
    public byte []getEngineData() {
        ReceiverModel tt = ReceiverModel.getInstance();
        if (tt.isWorking()) {
            return tt.getV6InfoEngineDatas();
        }
        return null;
    }

    /**
     * Nothing to draw for the empty tile, because onDraw has already returned for it outside name
     * mode.
     */
    public void drawWhat(Canvas canvas) {
    }

    public Bitmap _bitmapLastPointNames = null;
    /**
     * Shows the point name that the next survey will use; a null or empty name leaves only the
     * frame and title.
     */
    public void drawPointName(Canvas canvas) {

        String pointName = SurveySettings.getInstance()._pointName;

        drawTextToFit(pointName, canvas);
    }

    /**
     * Icon tile; the image is decoded once and then reused.
     */
    public void drawLastPointNames(Canvas canvas) {

        if (_bitmapLastPointNames == null) {

            _bitmapLastPointNames =
                    BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.list_of_points);
        }

        drawBitmapInCenter(_bitmapLastPointNames, canvas);
    }

    /**
     * Shows the current point description; this tile and POINT_NAME edit their text through the
     * dialogs opened by the matching click methods.
     */
    public void drawDescription(Canvas canvas) {

        String pointDescription = SurveySettings.getInstance()._pointDescription;

        drawTextToFit(pointDescription, canvas);

    }

    public Bitmap _bitmapLastDescriptions = null;
    public void drawLastDescriptions(Canvas canvas) {
        if (_bitmapLastDescriptions == null) {
            _bitmapLastDescriptions =
                    BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.image_descriptions);
        }

        drawBitmapInCenter(_bitmapLastDescriptions, canvas);

    }

    /**
     * Shows the current point code as typed; clickCode stores whatever the dialog returns,
     * including an empty string.
     */
    public void drawCode(Canvas canvas) {

        String codeName = SurveySettings.getInstance()._pointCode;

        drawTextToFit(codeName, canvas);

    }

    public Bitmap _bitmapLastCodes = null;
    public void drawLastCodes(Canvas canvas)
    {
        if (_bitmapLastCodes == null) {
            _bitmapLastCodes =
                    BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.list_of_codes);
        }

        drawBitmapInCenter(_bitmapLastCodes, canvas);

    }

    public Bitmap _bitmapTakePhoto = null;
    public void drawTakePhoto(Canvas canvas) {
        if (_bitmapTakePhoto == null) {
            _bitmapTakePhoto =
                    BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.ic_camera);
        }

        drawBitmapInCenter(_bitmapTakePhoto, canvas);

    }

    public Bitmap _bitmapRecordAudio = null;
    public void drawRecordAudio(Canvas canvas) {
        if (_bitmapRecordAudio == null) {

            _bitmapRecordAudio =
                    BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.ic_microphone);
        }

        drawBitmapInCenter(_bitmapRecordAudio, canvas);

    }

    /**
     * Shows the guid of the selected reference frame, or "WGS84" when ConvertAndFormat has none.
     */
    public void drawRefFrame(Canvas canvas) {
        CSGUID sid = ConvertAndFormat.getInstance().getReferenceFrame();

        String s = "WGS84";

        if (sid != null) {
            s = sid.guid;
        }


        drawTextToFit(s, canvas);
    }

    /**
     * Shows the guid of the RTCM3 coordinate system; with none set the text is "", so
     * drawTextToFit draws nothing.
     */
    public void drawRTCM3CS(Canvas canvas) {
        CSGUID sid = ConvertAndFormat.getInstance().getRTCM3CSID();
        String s = "";

        if (sid != null) {
            s = sid.guid;
        }

        drawTextToFit(s, canvas);
    }

    /**
     * Line one is the antenna id after the fixed marker substrings in the replace chain are
     * removed and the result is trimmed. The underscore form is removed before the shorter form so
     * that no stray underscore is left behind. Line two is the height string, in the long format
     * on large screens.
     */
    public void drawAntenna(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();
        String s = ss.getAntennaID(false).replace("NONE","").replace("JAV_", "").replace("JAV", "").trim();

        boolean isLarge = ScreenSizeUtils.isLargeScreen(_context);
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        String s1 = isLarge?
                cf.antennaHeightToLongString(ss.getAntennaID(false),
                        ss.getAntennaHeight(false),
                        (ss.getAntennaHeightType(false)==SurveySettings.AntennaHeightType.SLANT),
                        ss.getAntenaVerticalHeightOffset(false))
                :
                cf.antennaHeightToString(ss.getAntennaID(false),
                    ss.getAntennaHeight(false),
                    (ss.getAntennaHeightType(false)==SurveySettings.AntennaHeightType.SLANT),
                    ss.getAntenaVerticalHeightOffset(false));

        draw2TextsToFitWidth(s,  s1, canvas);
    }

    /**
     * Uses the same height string as drawAntenna but draws only that line, fitted to the width
     * through drawTextToFit.
     */
    public void drawAntennaHeight(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();
        String s = ss.getAntennaID(false).replace("NONE","").replace("JAV_", "").replace("JAV", "").trim();

        boolean isLarge = ScreenSizeUtils.isLargeScreen(_context);
        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        String s1 = isLarge?
                cf.antennaHeightToLongString(ss.getAntennaID(false),
                ss.getAntennaHeight(false),
                (ss.getAntennaHeightType(false)==SurveySettings.AntennaHeightType.SLANT),
                ss.getAntenaVerticalHeightOffset(false))
                :
                cf.antennaHeightToString(ss.getAntennaID(false),
                        ss.getAntennaHeight(false),
                        (ss.getAntennaHeightType(false)==SurveySettings.AntennaHeightType.SLANT),
                        ss.getAntenaVerticalHeightOffset(false));

        drawTextToFit(s1, canvas);
    }

    /**
     * Two localized words per epoch filter; an enum value not listed leaves both empty, and
     * draw2TextsToFit then draws nothing visible.
     */
    public void drawEpochFilter(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        String s1="";
        String s2="";
        switch (ss._useEpochs) {


            case FIXED_ONLY:
                s1 = _context.__("Fixed");
                s2 = _context.__("Only");
                break;
            case FLOAT_DGPS:
                s1 = _context.__("Fix, Float");
                s2 = _context.__("or DGPS");
                break;
            case ALL:
                s1 = _context.__("All");
                s2 = _context.__("Epochs");
                break;
            default:
                break;
        }

        draw2TextsToFit(s1, s2, canvas);

    }

    /**
     * A positive limit is drawn with three decimals in US format, so 0.05 shows as "0.050"; zero
     * or a negative value shows "off". The VRMS and PDOP filter tiles follow the same rule.
     */
    public void drawHRMSFilter(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        double k = ss._rejectHRMS;

        if (k > 0.0) {

            drawTextToFit(String.format(Locale.US,"%.3f", k), canvas);
        } else {

            drawTextToFit(_context.__("off"), canvas);
        }
    }

    public void drawVRMSFilter(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        double k = ss._rejectVRMS;

        if (k > 0.0) {

            drawTextToFit(String.format(Locale.US,"%.3f", k), canvas);
        } else {
            drawTextToFit(_context.__("off"), canvas);
        }
    }

    public void drawPDOPFilter(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        double k = ss._rejectPDOP;

        if (k > 0.0) {

            drawTextToFit(String.format(Locale.US,"%.3f", k), canvas);
        } else {
            drawTextToFit(_context.__("off"), canvas);
        }

    }

    /**
     * A positive trajectory length is formatted with distance units by ConvertAndFormat; zero or
     * less shows "off".
     */
    public void drawMinTrajLength(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        double k = ss.getTrajectoryLengthFilter();

        if (k > 0.0) {

            drawTextToFit(ConvertAndFormat.getInstance().distanceToStringWithUnits(k), canvas);
        } else {
            drawTextToFit(_context.__("off"), canvas);
        }

    }

    /**
     * A positive occupation time is drawn as an epoch count such as "10 ep."; zero or less means
     * the survey is stopped manually.
     */
    public void drawOccupationTime(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        int k = ss._occupationTimeRTK;

        if (k > 0) {

            drawTextToFit(""+k+" ep.", canvas);
        } else {

            drawTextToFit(_context.__("manual"), canvas);
        }
    }

    /**
     * When verification is on, line one reads, for example, "3 of 5" (groups, then epochs per
     * group) from the localized format, and line two is the tolerance with units.
     */
    public void drawVerificationMode(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        if (ss._verifyMode) {
            draw2TextsToFit(""+ String.format(Locale.US, _context.__("%1$d of %2$d"),
                                                            ss._verifyNumberOfGroups,
                                                            ss._verifyNumberOfEpochsInGroup),
                                            ConvertAndFormat.getInstance().distanceToStringWithUnits(ss._verifyTolerance),
                            canvas);

        } else {

            drawTextToFit(_context.__("off"), canvas);

        }

    }

    public void drawConfirmation(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        boolean isOn = ss._isConfirmPointSurvey;

        drawCheckMark(isOn, canvas);
    }

    public void draw5HzMode(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        boolean isOn = ss._is5HzMode;

        drawCheckMark(isOn, canvas);
    }

    /**
     * Captures the clip bounds again and insets them by 2 px. It drops the corner title height,
     * then shrinks the longer side so the compass is a centered square. For example, 200 x 120
     * bounds with a 20 px title give 196 x 96, which becomes x 52..148.
     */
    public void drawCompass(Canvas canvas) {
        canvas.getClipBounds(_rcBounds);


        _rcCompass.left = _rcBounds.left+2;
        _rcCompass.top = _rcBounds.top+2;
        _rcCompass.right = _rcBounds.right-2;
        _rcCompass.bottom = _rcBounds.bottom-2;

        if (_showTitleInCorner) {
            _rcCompass.top += _titleInCornerTextSize;
        }

        int xc = (_rcCompass.left + _rcCompass.right) / 2;
        int yc = (_rcCompass.top + _rcCompass.bottom) / 2;


        if (_rcCompass.width() > _rcCompass.height()) {
            // horizontal orientation
            _rcCompass.left = xc - _rcCompass.height()/2;
            _rcCompass.right = xc + _rcCompass.height()/2;
        } else {
            // vertical orientation
            _rcCompass.top = yc - _rcCompass.width()/2;
            _rcCompass.bottom = yc + _rcCompass.width()/2;
        }

        // The drawables and the calibration flag are loaded only the first time. The arrow image
        // depends on the receiver model, and _isCalibrated keeps the value read at that moment for
        // the lifetime of this view.
        if (_imageBorder == null) {

            _imageBorder = getDrawable(_context, com.eldenia.levels.R.drawable.compass);

            ReceiverModel tt = ReceiverModel.getInstance();

            _imageArrow = getDrawable(_context,
                    tt.isTriumph3() ?
                        com.eldenia.levels.R.drawable.compass_t3
                    : (tt.isTriumph2()?com.eldenia.levels.R.drawable.compass_t2
                    :com.eldenia.levels.R.drawable.compass_t1));

            _isCalibrated = tt.isCompassCalibrated();
        }

        _imageBorder.setBounds(_rcCompass);

        // The arrow rectangle is the compass square inset by an eighth on each side; in the 96 px
        // example it spans 12 px in from every edge.
        _rcArraw.left = _rcCompass.left + _rcCompass.width()/8;
        _rcArraw.right = _rcCompass.right - _rcCompass.width()/8;
        _rcArraw.top = _rcCompass.top + _rcCompass.height()/8;
        _rcArraw.bottom = _rcCompass.bottom - _rcCompass.height()/8;

        _imageArrow.setBounds(_rcArraw);

        if (_isCalibrated) {

            // The off-screen bitmap is sized from the first compass square and then reused on
            // every later draw.
            if (_bitmapCompass == null) {
                _bitmapCompass = Bitmap.createBitmap(_rcCompass.width(),
                        _rcCompass.height(),
                        Bitmap.Config.ARGB_8888);

                _canvasCompassBitmap = new Canvas(_bitmapCompass);
            }

            _imageBorder.draw(_canvasCompassBitmap);

            LevelQ lq = getLevelQ();

            // Without level data, only the compass border is drawn, directly on the tile without
            // rotation.
            if (lq == null || !lq.hasQ) {
                _imageBorder.draw(canvas);
            } else {

                // The heading arrives in radians and is converted to degrees, so that it drives
                // both the rotation and the label.
                double comp = lq.getCompassTrue() * 180.0 / Math.PI;

                _matrixr.reset();

                // rotate compass on compass image
                _matrixr.postRotate((float) comp,
                        _rcCompass.width() / 2,
                        _rcCompass.height() / 2);

                // draw arrow on compass image
                _imageArrow.draw(_canvasCompassBitmap);

                // draw compass on canvas
                canvas.drawBitmap(_bitmapCompass, _matrixr, _paint);

                // text
                _paint.setColor(Color.BLACK);
                // Label size is the arrow width / 2.2; the heading, for example "123.4°", is drawn
                // in black and centered in the arrow rectangle.
                _paint.setTextSize((int) (_rcArraw.width() / 2.2));

                {
                    String txt = String.format(Locale.US, "%.1f°", comp);
                    _paint.getTextBounds(txt, 0, txt.length(), _rcText);
                    float x = (_rcArraw.left + _rcArraw.right) / 2 - _rcText.width() / 2;
                    canvas.drawText(txt, x, (_rcArraw.top + _rcArraw.bottom) / 2 + _rcText.height() / 2, _paint);
                }
            }

        } else {

            _imageBorder.draw(canvas);
        }

        // The corner title is drawn again here because the compass bitmap was drawn after the
        // title that onDraw had already painted.
        if (_showTitleInCorner) {
            String title = getNamesForWhat(_what, _context);

            String t = firstString(title);

            String t2 = secondString(title);

            if (t2.length() > 0) {
                t = t + " " + t2;
            }


            drawTextInCorner(t, canvas, getColorTextInCorner());
        }
    }

    /**
     * Compass cache: the composed bitmap, its canvas and the two drawables persist between frames,
     * and the rectangles and matrix are reused on each draw.
     */
    public Bitmap _bitmapCompass = null;
    public Drawable  _imageBorder = null;
    public Drawable  _imageArrow = null;
    public Canvas    _canvasCompassBitmap = null;

    public Rect   _rcCompass = new Rect();
    public Rect   _rcArraw   = new Rect();
    public Rect   _rcText    = new Rect();
    public Matrix _matrixr   = new Matrix();

    /**
     * On API 21 and later, uses the theme-aware getDrawable overload; earlier versions use the
     * single-argument form.
     */
    public static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return  context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Shows X and Y tilt in degrees and colors each by size: green under 5°, dark yellow rgb(155,
     * 135, 0) under 15°, red otherwise. For example, X = 7.2° is drawn in yellow; with no level
     * data, two dashes lines are drawn.
     */
    public void drawLevels(Canvas canvas) {

        LevelQ lq = getLevelQ();

        if (lq == null || !lq.hasQ) {
            draw2TextsToFit("---", "---", canvas);
            return;
        }
        ReceiverModel tt = ReceiverModel.getInstance();


        double incx = (lq.getInclinationX()*180.0/Math.PI);
        double incy = (lq.getInclinationY()*180.0/Math.PI);

        String text1 = String.format(Locale.US, "X:%.1f°", incx);

        String text2 = String.format(Locale.US, "Y:%.1f°", incy);

        int c1 = (Math.abs(incx) < 5.0) ?(Color.GREEN) :((Math.abs(incx) < 15.0) ? (Color.rgb(155, 135, 0)) : (Color.RED));
        int c2 = (Math.abs(incy) < 5.0) ?(Color.GREEN) :((Math.abs(incy) < 15.0) ? (Color.rgb(155, 135, 0)) : (Color.RED));

        draw2TextsToFitColored(text1,text2,c1,c2,canvas);
    }

    /**
     * Three lines: azimuth in whole degrees in the theme text color, then X and Y tilt colored
     * with the same 5° and 15° thresholds as drawLevels.
     */
    public void drawCompassLevels(Canvas canvas) {

        LevelQ lq = getLevelQ();
        if (lq == null || !lq.hasQ) {
            draw3TextsToFit("---", "---", "---", canvas);
            return;
        }


        int ncolor = ( ThemeUtils.isBlackTheme()) ?
                Color.WHITE :
                Color.BLACK;


        double comp = lq.getCompassTrue() * 180.0 / Math.PI;

        double incx = (lq.getInclinationX()*180.0/Math.PI);
        double incy = (lq.getInclinationY()*180.0/Math.PI);

        String text1 = String.format(Locale.US, "Az:%.0f°", comp);
        String text2 = String.format(Locale.US, "X:%.1f°", incx);
        String text3 = String.format(Locale.US, "Y:%.1f°", incy);

        int c1 = (Math.abs(incx) < 5.0) ?(Color.GREEN) :((Math.abs(incx) < 15.0) ? (Color.rgb(155, 135, 0)) : (Color.RED));
        int c2 = (Math.abs(incy) < 5.0) ?(Color.GREEN) :((Math.abs(incy) < 15.0) ? (Color.rgb(155, 135, 0)) : (Color.RED));

        draw3TextsToFitColored(text1, text2, text3, ncolor, c1, c2, canvas);
    }

    public void drawCorrectByTilt(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        boolean isOn = ss._isDoPositionCorrectionByLevels;

        drawCheckMark(isOn, canvas);
    }

    public void drawJpsFileRecording(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        boolean isRecord = (ss._isFileLogging);
        drawCheckMark(isRecord, canvas);
    }

    public void drawMultiRTKMode(Canvas canvas) {

        SurveySettings ss = SurveySettings.getInstance();

        boolean isOn = ss.isMultiRTKMode();

        drawCheckMark(isOn, canvas);
    }

    public void drawMultiRTKMinEngineCount(Canvas canvas) {

        String x = ""+SurveySettings.getInstance()._minimalNumberOfRTKEngines;
        // Padding to at least two characters halves the width-based letter size: on a 150 px tile,
        // "3" would get 180 and "3 " gets 90, before the height cap applies.
        while (x.length() < 2) {
            x += " ";
        }
        drawTextToFit(x, canvas);
    }

    /**
     * Cache for the RTK computation mode tile. The mode is re-read from the receiver at most every
     * 5 s, and the extrapolation period only while the mode is "extrap". clickRTKComputationMode
     * nulls the timestamp so the next draw reads the new mode.
     */
    public Date _lastRTKComputationModeTime;
    public String _rtkComputationMode;
    public double _rtkComputationModeExtrapPeriod;

    public void drawRTKComputationMode(Canvas canvas) {

        Date now = new Date();
        if (_rtkComputationMode == null
                || _rtkComputationMode.length() == 0
                || _lastRTKComputationModeTime == null
                || now.getTime() - _lastRTKComputationModeTime.getTime() > 5000
                ) {

            // once per 5 sec
            _lastRTKComputationModeTime = now;

            ReceiverModel tt = ReceiverModel.getInstance();

            _rtkComputationMode = tt.getRTKComputationMode();

            if (_rtkComputationMode != null && _rtkComputationMode.length() > 0
                    && _rtkComputationMode.equals("extrap")) {
                _rtkComputationModeExtrapPeriod = tt.getRTKExtrapTime();
            }
        }

        // Maps the cached mode to a row of rtk_computation_mode; an index of -1, such as
        // extrapolation shorter than 5 s, draws "".
        int x = getRTKComputationIndex(_rtkComputationMode, _rtkComputationModeExtrapPeriod);

        String[] codes = getResources().getStringArray(R.array.rtk_computation_mode);

        drawTextToFit((codes != null && x >= 0 && x < codes.length) ? codes[x] : "", canvas);
    }

    /**
     * Draws the solution name from GPSEpoch.solutionTypeToString only when an epoch exists and its
     * type is positive; otherwise only the frame and title appear.
     */
    public void drawSolutionType(Canvas canvas) {
        GPSEpoch ee = getEpoch();

        if (ee != null && ee.solution_type > 0) {
            double pdop = Math.sqrt(ee.hdop * ee.hdop + ee.vdop * ee.vdop + ee.tdop * ee.tdop);

            drawTextToFit(GPSEpoch.solutionTypeToString(ee.solution_type), canvas);
        }
    }

    /**
     * Shows the name of the current working coordinate system from ConvertAndFormat.
     */
    public void drawCoordinateSystem(Canvas canvas) {
        drawTextToFit(ConvertAndFormat.getInstance().getCWS().name, canvas);
    }

    /**
     * Cache for the elevation mask, re-read from the receiver at most every 10 s;
     * clickElevationMask nulls the timestamp so the next draw re-reads it.
     */
    public Date _lastElevationMaskTime;
    public int _elevationMask;

    public void drawElevationMask(Canvas canvas) {

        Date now = new Date();
        if (_lastElevationMaskTime == null
                ||
                now.getTime() - _lastElevationMaskTime.getTime() > 10000
                ) {

            // once per 10 sec
            _lastElevationMaskTime = now;
            _elevationMask = ReceiverModel.getInstance().getElevationMask();

        }
        // Shown as whole degrees with a degree sign, for example "10°".
        drawTextToFit("" + _elevationMask+"°", canvas);
    }

    /**
     * Static two-line label; the action lives in clickResetRTK.
     */
    public void drawResetRTK(Canvas canvas) {
        draw2TextsToFit(_context.__("Reset"), _context.__("RTK"), canvas);
    }

    /**
     * Cached correction source used by the start/stop RTK tile; getCorrectionSource fills it, and
     * clickStartStopRTK clears and rebuilds it after each action.
     */
    public CorrectionSourceData _correctionSource;
    /**
     * Line one is a short label for where corrections come from, and line two is the correction
     * type string. For radios, a modem value of "c" selects the internal label; for NTRIP, an
     * internetSource of "rcv" shows RCV, and anything else, including null, shows Ntrip.
     */
    public void drawStartStopRTK(Canvas canvas) {

        CorrectionSourceData cs = getCorrectionSource();
        String source = "";
        String txtInfo = "";
        if (cs != null) {
            txtInfo = cs.correctiontype;
            switch (cs.source) {
                case UNKNOWN:
                    source = _context.__("Unknown");
                    break;
                case STANDALONE:
                    source = _context.__("NO");
                    break;
                case UHFRADIO: {
                    boolean isInt = false;
                    if (cs.modem != null) {
                        if (cs.modem.equals("c")) {
                            isInt = true;
                        }
                    }
                    source = (isInt) ? _context.__("Int.UHF") : _context.__("Ext.UHF");
                    break;
                }
                case FHRADIO: {
                    boolean isInt = false;
                    if (cs.modem != null) {
                        if (cs.modem.equals("c")) {
                            isInt = true;
                        }
                    }
                    source = (isInt) ? _context.__("Int.FH") : _context.__("Ext.FH");
                    break;
                }
                case GSM:
                    source = _context.__("GSM");
                    break;
                case GPRS:
                    source = _context.__("GPRS");
                    break;
                case WIFI:
                    source = _context.__("WiFi");
                    break;
                case LAN:
                    source = _context.__("LAN");
                    break;
                case NTRIP_CONTROLLER:
                    if (cs.internetSource != null) {
                        if (cs.internetSource.equals("rcv")) {
                            source = _context.__("RCV");
                        } else {
                            source =  _context.__("Ntrip");
                        }
                    } else {
                        source = _context.__("Ntrip");
                    }
                    break;

                case GENERIC_RADIO:
                    source = _context.__("Radio");
                    break;
                default:
                    break;
            }
        }
        draw2TextsToFit(source, txtInfo, canvas);
    }

    /**
     * Turns the index from getSatSystems into two lines. The default bottom line "GAL+BDU" stays
     * for indexes 2 and 3, so 2 reads "GPS+" / "GAL+BDU". An index of -1 hits the default and
     * draws an empty top and bottom.
     */
    public void drawSatSystems(Canvas canvas) {
        int satSystems = getSatSystems();

        String top = "";
        String bottom = "GAL+BDU";

        switch (satSystems) {
            case 0:
                top = "GPS";
                bottom = _context.__("only");
                break;
            case 1:
                top = "GPS+GAL";
                bottom = "";
                break;
            case 2:
                top = "GPS+";
                break;
            case 3:
                top = "GPS+GLO";
                break;
            case 4:
                top = _context.__("All");
                bottom = _context.__("Systerms");
                break;
            default:
                bottom = "";
                break;
        }

        draw2TextsToFit(top, bottom, canvas);
    }

    /**
     * Upper limit on engine rows drawn. A data array of exactly this length also switches the FIX
     * label to its longer form.
     */
    public final int MAX_V6_ENGINES = 6;

    public RectF _rcEngineAll  = new RectF();

    public RectF _rcEngine  = new RectF();
    public RectF _rcEngine2 = new RectF();
    public RectF _rcEngine3 = new RectF();
    public RectF _rcEngineFix= new RectF();

    public RectF[] _rects = new RectF[MAX_V6_ENGINES];

    public ReceiverModel.V6State _multiRTKEnabled = null;

    /**
     * Engine rows are drawn only when the surveying device is a GNSS receiver; for other devices
     * the tile shows just its frame and title.
     */
    public void drawV6Engines(Canvas canvas) {
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER) {
            drawV6EnginesSmall(canvas);
        }
    }

    /**
     * Builds the solution summary text and counts the fixed engines, where fixed means valid == 1
     * and status == 0. It then draws one row per engine, up to MAX_V6_ENGINES, each with a status
     * strip and the engine's RMS.
     */
    public void drawV6EnginesSmall(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        int minv6Engines = ss._minimalNumberOfRTKEngines;

        GPSEpoch ee = getEpoch();
        int solutionType = ee != null? ee.solution_type : -1;

        ReceiverMessage_mu.MultiEngineState data[] = getV6Info();

        String txt_rtk_engines = "RTK ";
        if (data != null && data.length == MAX_V6_ENGINES) {

            txt_rtk_engines = "RTK V6+ ";
        }

        boolean isBlack = ThemeUtils.isBlackTheme();

        int color = isBlack ? Color.rgb(192,192,255) : Color.rgb(0,0,64);

        String general;

        if (solutionType == 4) {
            general = txt_rtk_engines +  _context.__("FIX");
        } else if (solutionType == 3) {
            general = _context.__("Float");
            color = Color.rgb(210, 105, 30);
        } else if (solutionType == 2) {
            general = _context.__("DGPS");
            color = Color.rgb(200, 100, 25);
        } else if (solutionType == 1) {
            general = _context.__("Std");
        } else {
            general = _context.__("No Data");
        }

        int nEngines = 0;
        if (data != null) {
            for (ReceiverMessage_mu.MultiEngineState d : data) {
                if (d.valid == 1 && d.status == 0) {
                    nEngines ++;
                }
            }
        }

        // The loop stops at the first fixed engine; hasDif is set only by a float engine (status
        // 1) found before it.
        boolean hasFix = false;
        boolean hasDif = false;
        if (data != null) {
            for (ReceiverMessage_mu.MultiEngineState ddd:data) {
                if (ddd.valid==1 && ddd.status == 0) {
                    // fix
                    hasFix = true;
                    break;
                } else if (ddd.valid==1 && ddd.status == 1) {
                    // dif
                    hasDif = true;
                }
            }
        }
        if (hasFix || hasDif) {
            general += String.format(" (%d Fix/Min %d)", nEngines, minv6Engines);
        }

        // Moves the drawing area down by 30 px on tiles wider than 120 px and by 20 px on smaller
        // ones, roughly the corner title height. The change alters _rcBounds itself and lasts
        // until the next onDraw.
        _rcBounds.top +=  _rcBounds.width() > 120 ? 30:20;

        if (data == null)
            return;

        if (data.length == 0) {
            return;
        }

        // number of engines
        int k = data.length;
        if (k < 0) {
            k = 0;
        }
        if (k > MAX_V6_ENGINES) {
            k = MAX_V6_ENGINES;
        }

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int w = _rcBounds.width()/k;
        float hh = _rcBounds.height();
        float dHH = 1.0f;
        int fontSize = 18;
        // Row height is (height - k * 1 px gap) / k; for example, a 150 px area with 3 engines
        // gives (150 - 3) / 3 = 49 px, with row tops at 0, 50 and 100.
        float v6EngineHeight = (hh-(dHH*k))/k;

        int fontSize2 = 18;

        _paint.setTextSize(fontSize);

        ConvertAndFormat cf = ConvertAndFormat.getInstance();

        for (int i = 0; i < k; i++) {

            _paint.setColor(Color.DKGRAY);

            _rcEngine.left = _rcBounds.left + 1;
            _rcEngine.right = _rcBounds.right - 1;
            _rcEngine.top = _rcBounds.top + i * (v6EngineHeight+dHH);
            _rcEngine.bottom =_rcEngine.top+v6EngineHeight;

            _paint.setStyle(Paint.Style.STROKE);

            canvas.drawRoundRect(_rcEngine, 2, 2, _paint);

            String s = null;
            ReceiverMessage_mu.MultiEngineState dd = null;
            if (i < data.length) {

                dd = data[i];
            }

            if (dd != null) {

                _paint.setStyle(Paint.Style.FILL);

                // The strip is 20 px tall in rows taller than 30 px and 15 px otherwise, and sits
                // vertically centered in the row.
                fontSize = v6EngineHeight > 30?20:15;

                float hhh = _rcEngine.height();
                _rcEngineFix.left   = _rcEngine.left+3;
                _rcEngineFix.right  = _rcEngine.right-3;
                _rcEngineFix.top    =  _rcEngine.top + (hhh - fontSize)/2;
                _rcEngineFix.bottom = _rcEngineFix.top + fontSize;

                // The full strip is first filled in the row's dark gray, so an engine that is
                // neither fixed nor float keeps a gray strip.
                canvas.drawRect(_rcEngineFix, _paint);

                if (dd.status == 0) {

                    // fix
                    _paint.setColor(Color.GREEN);

                } else if (dd.status == 1) {

                    // float
                    _paint.setColor(Color.rgb(210, 105, 30));

                    // A float engine's strip is shortened to its progress percentage: a 140 px
                    // strip at progress 40 fills 56 px in brown.
                    float yyy = _rcEngineFix.width()*dd.progress/100.0f;

                    _rcEngineFix.right = yyy + _rcEngineFix.left;
                }

                canvas.drawRect(_rcEngineFix, _paint);


                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setTextSize(fontSize);

                _paint.setColor(isBlack?Color.WHITE:Color.BLACK);

                // The engine RMS is formatted as a height with units and centered over the strip
                // in the theme text color.
                s = cf.heightToStringWithUnits(dd.rms);
                _paint.getTextBounds(s, 0, s.length(), _rcTextBounds);
                float yyy = (_rcEngine.left + _rcEngine.right) / 2 - _rcTextBounds.width() / 2;
                canvas.drawText(s,
                        yyy,
                        (_rcEngine.top + _rcEngine.bottom)/2 + _rcTextBounds.height()/2,
                        _paint);
                _paint.setTextSize(fontSize2);
            }
        }
    }

    public Rect _rcBubble = new Rect();
    public Rect _rcMovedBubble = new Rect();

    public Rect _rcLevelYBounds = new Rect();
    public Rect _rcLevelXBounds = new Rect();

    public Rect _rcMarkX = new Rect();
    public Rect _rcMarkY = new Rect();
    public Rect _rcTextX = new Rect();
    public Rect _rcTextY = new Rect();

    public DashPathEffect dashPath1 = new DashPathEffect(new float[]{5.0f, 5.0f}, 1.0f);
    public DashPathEffect dashPath2 = new DashPathEffect(new float[]{5.0f, 10.0f}, 1.0f);

    public boolean _isLiftAndTilt = false;
    public boolean _isCorrectByTilt = false;
    public boolean _isRejectByTilt = false;
    /**
     * Set once, when the compass drawables are first loaded in drawCompass, from the receiver's
     * calibration state.
     */
    public boolean _isCalibrated = false;

    /**
     * Line one is the IMU mode setting. Line two is replaced by the receiver's IMU status when
     * data is present; status 1 is shown as an error with the text from
     * SurveyModel.imuErrorToString.
     */
    public void drawIMU(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();
        String str1 = "";
        String str2 = "";
        switch (ss._useIMU) {
            case OFF:
                str1 = _context.__("Off");
                str2 = "";
                break;
            case TILT:
                str1 = _context.__("On(moving tip)");
                str2 = "";
                break;
            case SWING:
                str1 = _context.__("On(fixed tip)");
                str2 = "";
                break;
            default:
                break;
        }

        ReceiverModel rm = ReceiverModel.getInstance();

        ReceiverMessage_pE imudata = rm.getIMUData();
        SurveyModel sm = SurveyModel.getInstance();

        if (imudata != null) {
            String status = sm.imuStatusToString(imudata.status);

            if (imudata.status == 1) {
                String error = sm.imuErrorToString(imudata.error);
                str2 = _context.__("IMU Error") + ":" + error;
            } else {
                str2 = "IMU " + status;
            }
        }
        draw2TextsToFit(str1, str2, canvas);
    }

    /**
     * Derives a tilt direction and an inclination from the level matrix entries q00, q01, q02 and
     * q12, then shows both in degrees. The inclination is colored with the same 5° and 15°
     * thresholds as the levels tile.
     */
    public void drawIMUAngles(Canvas canvas) {
        LevelQ lq = getLevelQ();

        if (lq == null) {
            draw2TextsToFit("---", "---", canvas);
            return;
        }

        if (! lq.hasQ) {
            draw2TextsToFit("---", "---", canvas);
            return;
        }


        double sqx2y2z2;
        // The term q00² + q01² - q12² is clamped to 0 when negative, so the square root and acos
        // below never receive an invalid argument; a clamped case gives 0° inclination.
        if (lq.q00 * lq.q00 + lq.q01 * lq.q01 - lq.q12 * lq.q12 < 0.0) {
            sqx2y2z2 = 0.0;
        } else {
            sqx2y2z2 = Math.sqrt(lq.q00 * lq.q00 + lq.q01 * lq.q01 - lq.q12 * lq.q12);
        }

        double xxx = -1.0*(lq.q00*lq.q12 + lq.q01*sqx2y2z2*lq.q02)/(lq.q00*lq.q00+lq.q01*lq.q01);
        double yyy = (lq.q12*lq.q01 - lq.q02*lq.q00*sqx2y2z2)/(lq.q00*lq.q00+lq.q01*lq.q01);
        double direction = (Math.PI - Math.atan2 (xxx, yyy));

        double inclination;
        if (lq.q00 * lq.q00 + lq.q01 * lq.q01 - lq.q12 * lq.q12 < 0.0) {
            inclination = 0.0;
        } else {
            // Inclination is acos of the square root of that term: for q00 = 1, q01 = 0 and q12 =
            // 0, the term is 1 and the inclination is acos(1) = 0°.
            inclination = Math.acos(Math.sqrt(lq.q00 * lq.q00 + lq.q01 * lq.q01 -
                    lq.q12 * lq.q12));
        }

        direction  = DEG2RAD.Rad2Deg(direction);
        inclination  = DEG2RAD.Rad2Deg(inclination );

        String text1 = String.format(Locale.US, "Dir:%.1f°", direction);

        String text2 = String.format(Locale.US, "Inc:%.1f°", inclination);

        int colorDest = (ThemeUtils.isBlackTheme() ?
                Color.WHITE : Color.BLACK);

        int color2 = (Math.abs(inclination) < 5.0) ?
                Color.GREEN :
                ((Math.abs(inclination) < 15.0) ?
                        (Color.rgb(155, 135, 0)) :
                        (Color.RED));


        draw2TextsToFitColored(text1,text2,
                colorDest,color2,
                canvas);
    }

    /**
     * Stores the fixed size and derives _DY and _isHorizontal, then parses the What name; an
     * unknown name gives the empty tile. It wires a long tap, which opens the tile chooser, and a
     * tap, which runs onClick.
     */
    public DrawWhiteBox(final JavadActivity context, int w, int h, String what) {
        super(context);
        _context = context;
        _width = w;
        _height = h;

        if (w < h) {
            _DY = (int)((h)/4.5);
        } else {
            _DY = (int)((w)/4.5);
        }
        _isHorizontal = (w > h);

        _beginTime = System.currentTimeMillis()%1000;

        _what = string2what(what);

        // Long tap plays a click sound and passes this view through a static field on
        // SelectWhiteBoxActivity before starting it for a result. It returns true so the ordinary
        // click does not also fire.
        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click2");
                SelectWhiteBoxActivity._selectedItem = (DrawWhiteBox)v;
                Intent intent = new Intent(_context, SelectWhiteBoxActivity.class);
                _context.startActivityForResult(intent, WHITE_BOX_SELECT_CODE);
                return true;
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawWhiteBox)v).onClick();
            }
        });
    }

    /**
     * Tapping the empty tile does nothing; a content kind is chosen through the long-tap chooser.
     */
    public void clickWhat() {
    }

    /**
     * Edits the point name, rejecting an empty value and any name that already exists in the
     * current job. Total-station points are checked when the surveying device is TS, and survey
     * points otherwise; the new name is stored only when it is unique.
     */
    public void clickPointName() {
        String txt = SurveySettings.getInstance()._pointName;
        showEditTextDialog(txt,
                getString(R.string.point_name),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        if (value == null || (value.length() == 0)) {
                            return false;
                        }

                        boolean isTS = ReceiverModel.getSurveyingDevice()== ReceiverModel.SurveyingDevice.TS;

                        JobDB jobDB = JobDB.getInstance();
                        boolean othersExist = isTS ? jobDB.findTSPoint(value) != null :
                                                     jobDB.findSurveyPoint(value) != null;

                        if (othersExist) {

                            return false;

                        } else {

                            // no any other point with such name
                            SurveySettings settings = SurveySettings.getInstance();
                            settings._pointName = value;

                        }
                        return true;
                    }
                });
    }

    /**
     * Opens the list of recent point names.
     */
    public void clickLastPointNames() {
        Intent intent =
                new Intent(_context, LastPointNames2Activity.class);

        _context.startActivity(intent);
    }

    /**
     * Accepts any text, including an empty string after trimming, as the new point description.
     */
    public void clickDescription() {
        String txt = SurveySettings.getInstance()._pointDescription;

        showEditTextDialog(txt,
                getString(R.string.text_point_description),
                InputType.TYPE_CLASS_TEXT,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        SurveySettings settings = SurveySettings.getInstance();
                        settings._pointDescription = value;

                        return true;
                    }
                });
    }

    public void clickLastDescriptions() {
        Intent intent =
                new Intent(_context, DescriptionsActivity.class);

        _context.startActivity(intent);
    }

    /**
     * Accepts any text, including an empty string, as the point code; the input disables keyboard
     * suggestions, as the point name field does.
     */
    public void clickCode() {
        String txt = SurveySettings.getInstance()._pointCode;

        showEditTextDialog(txt,
                getString(R.string.code),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        SurveySettings settings = SurveySettings.getInstance();
                        settings._pointCode = value;

                        return true;
                    }
                });
    }

    /**
     * Opens the code values list for a result; 15 is the request code passed with it.
     */
    public void clickLastCodes() {


        Intent intent =
                new Intent(_context, CodeValuesActivity.class);

        _context.startActivityForResult(intent,15);
    }

    /**
     * On API 23 and later, the camera permission is checked first; older versions go straight to
     * the photo flow.
     */
    public void clickTakePhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            checkCameraPermissionsToTakePhoto();
        } else {
            showTakePhotoActivity();
        }

    }

    /**
     * The permission check itself handles API levels below 23 by starting the recorder directly.
     */
    public void clickRecordAudio() {

        checkAudioPermissionsToRecordAudio();
    }

    /**
     * Labels and stored ids both come from reference_frame_array, so the displayed entry is the
     * value saved. The current frame's row is preselected, with row 0 when no entry matches.
     */
    public void clickRefFrame() {

        Resources res = _context.getResources();
        String[] codes = res.getStringArray(R.array.reference_frame_array);
        String[] GUIDs = _context.getResources().getStringArray(R.array.reference_frame_array);

        ConvertAndFormat cv = ConvertAndFormat.getInstance();
        String currentRefFrameGUID = "";


        if (cv.getReferenceFrame() != null) {
            currentRefFrameGUID = cv.getReferenceFrame().guid;
        }

        SurveySettings settings = SurveySettings.getInstance();


        int refFrameIndex = 0;

        for (int i = 0; i < GUIDs.length; i++) {

            if (currentRefFrameGUID.equals(GUIDs[i])) {
                refFrameIndex = i;
                break;
            }
        }


        // After a pick, the chosen frame is set while the current RTCM3 system is kept; the
        // settings then update the reference frame and NAD-to-WGS data and are saved. An
        // out-of-range row produces a CSGUID built from "".
        showSelectDialog(codes, refFrameIndex, _context.__(getString(R.string.reference_frame)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ConvertAndFormat cv = ConvertAndFormat.getInstance();
                        String refframe = "";

                        if (which >= 0 && which < GUIDs.length) {

                            refframe = GUIDs[which];
                        }
                        CSGUID id = new CSGUID(refframe);

                        cv.setRefFrame(id, cv.getRTCM3CSID());

                        SurveySettings settings = SurveySettings.getInstance();
                        settings.updateReferenceFrameAndNadtoWGS();
                        settings.saveSettings(null);
                        invalidate();
                    }
                }
        );
    }

    /**
     * Lists the user's favorite coordinate systems by name and preselects the one matching the
     * current RTCM3 id. The loop does not stop at the first match, so the last matching entry
     * wins; with no match, row 0 is checked.
     */
    public void clickRTCM3CS() {

        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        CSFavorites csFav = CSFavorites.getInstance();

        CSGUID rtpgs = cv.getRTCM3CSID();


        final ArrayList<CS> cses = csFav.getUserCSList();

        ArrayList<String> codes = new ArrayList<String>();
        int csIndex = 0;
        for (int i = 0; i < cses.size(); i++) {
            if (rtpgs != null && rtpgs.equals(cses.get(i).csid)) {
                csIndex = i;
            }
            codes.add(cses.get(i).name);
        }

        String items[] = codes.toArray(new String[0]);

        showSelectDialog(items,
                            csIndex,
                            _context.__(getString(R.string.rtcm3_cs)),
                            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CS selectedCS = null;

                    if (which >= 0 && which < cses.size()) {
                        selectedCS = cses.get(which);
                    }

                    ConvertAndFormat cv = ConvertAndFormat.getInstance();

                    // Only the RTCM3 system changes; the reference frame is passed back unchanged.
                    cv.setRefFrame(cv.getReferenceFrame(),selectedCS.csid);

                    SurveySettings settings = SurveySettings.getInstance();
                    settings.updateReferenceFrameAndNadtoWGS();
                    settings.saveSettings(null);
                    invalidate();
                }
            }
        );
    }

    /**
     * Opens antenna selection for a result with BaseAntenna set to false and request code 11.
     */
    public void clickAntenna() {
        Intent intent = new Intent(_context,
                                    AntennaActivityRTK.class);
        intent.putExtra("BaseAntenna", false);

        _context.startActivityForResult(intent, 11);
    }

    /**
     * Pre-fills the dialog with the short antenna height string. Commas in the entry are turned
     * into dots before stringToAntenna parses it, using the current antenna's parameters. The
     * parsed id, height, slant or vertical type and offset are stored, the existing use-offset
     * flag is kept, and the settings are saved.
     */
    public void clickAntennaHeight() {
        ReceiverModel tt = ReceiverModel.getInstance();

        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        SurveySettings settings = SurveySettings.getInstance();

        String antennaHeight =
                cv.antennaHeightToString(settings.getAntennaID(false),
                                            settings.getAntennaHeight(false),
                                            (settings.getAntennaHeightType(false) ==
                                                    SurveySettings.AntennaHeightType.SLANT),
                                            settings.getAntenaVerticalHeightOffset(false));

        showEditTextDialog(antennaHeight,
                getString(R.string.antenna),
                InputType.TYPE_CLASS_TEXT,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        AntennaParameters ap = AntennaDB.getInstance()
                                .getParametersForAntenna(settings.getAntennaID(false));

                        ConvertAndFormat cv = ConvertAndFormat.getInstance();
                        AntennaData ad = cv.stringToAntenna(value.replace(',', '.'),
                                ap);

                        settings.setAntenna(false, ad.antennaID,
                                ad.antennaHeight,
                                (ad.isSlant) ? SurveySettings.AntennaHeightType.SLANT
                                        : SurveySettings.AntennaHeightType.VERTICAL,
                                ad.antennaVerticalOffset,
                                settings.getAntenaUseVerticalHeightOffset(false));

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.updateSettingsOnScreen();
                        DrawWhiteBox.this.invalidate();
                        return true;
                    }
                }
        );
    }

    /**
     * Maps the filter to a row (ALL 2, FLOAT_DGPS 1, FIXED_ONLY 0), so use_epoch_array must list
     * its rows in that order. Any picked row other than 1 or 2 stores FIXED_ONLY.
     */
    public void clickEpochFilter() {

        ReceiverModel tt = ReceiverModel.getInstance();

        String[] codes = _context.getResources().
                                    getStringArray(R.array.use_epoch_array);

        SurveySettings ss = SurveySettings.getInstance();

        SurveySettings.EpochFilter ef = ss._useEpochs;

        int efn = (ef == SurveySettings.EpochFilter.ALL)?
                    2
                    :
                   (ef == SurveySettings.EpochFilter.FLOAT_DGPS)?
                        1
                        :
                        0;

        showSelectDialog(codes,
                efn,
                _context.__(getString(R.string.use_epochs)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings settings = SurveySettings.getInstance();

                        if (which == 2) {
                            settings._useEpochs = SurveySettings.EpochFilter.ALL;
                        } else if (which == 1) {
                            settings._useEpochs = SurveySettings.EpochFilter.FLOAT_DGPS;
                        } else {
                            settings._useEpochs = SurveySettings.EpochFilter.FIXED_ONLY;
                        }
                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.updateSettingsOnScreen();
                        DrawWhiteBox.this.invalidate();
                    }
                }
        );
    }

    /**
     * Runs as the tap handler for the HRMS_FILTER tile (onClick calls it). It edits the HRMS
     * rejection limit and rejects only input that stringToHeight returns as NaN; zero or a
     * negative value is stored, and the tile then shows "off".
     */
    public void drawHRMSFilter() {
        SurveySettings settings = SurveySettings.getInstance();

        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        String valueTxt = cv.heightToStringShort(settings._rejectHRMS);

        showEditTextDialog(valueTxt,
                getString(R.string.epoch_rejected_hrms),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        double d = cv.stringToHeight(value);
                        if (Double.isNaN(d)) {
                            return false;
                        }
                        SurveySettings settings = SurveySettings.getInstance();
                        settings._rejectHRMS = d;

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                        return true;
                    }
                }
        );
    }

    /**
     * Same flow as the HRMS edit, for the VRMS rejection limit; a NaN parse keeps the old value.
     */
    public void clickVRMSFilter() {
        SurveySettings settings = SurveySettings.getInstance();
        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        String valueTxt = cv.heightToStringShort(settings._rejectVRMS);

        showEditTextDialog(valueTxt,
                getString(R.string.epoch_rejected_vrms),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        double d = cv.stringToHeight(value);
                        if (Double.isNaN(d)) {
                            return false;
                        }

                        SurveySettings settings = SurveySettings.getInstance();
                        settings._rejectVRMS = d;

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                        return true;
                    }
                }
        );
    }

    /**
     * Pre-fills with one decimal and parses with Double.parseDouble. A negative value or text that
     * fails to parse, for example "2,5", is rejected; 0 is accepted and turns the filter off.
     */
    public void clickPDOPFilter() {
        SurveySettings settings = SurveySettings.getInstance();

        String valueTxt = String.format(Locale.US, "%.1f", settings._rejectPDOP);

        showEditTextDialog(valueTxt,
                getString(R.string.epoch_rejected_pdop),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        try {
                            double d = Double.parseDouble(value);

                            if (d < 0) {
                                return false;
                            }

                            SurveySettings settings = SurveySettings.getInstance();
                            settings._rejectPDOP = d;

                            settings.saveSettings(DrawWhiteBox.this._context);
                        } catch (NumberFormatException f) {
                            DrawWhiteBox.this.invalidate();
                            return false;
                        }

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                        return true;
                    }
                }
        );
    }

    /**
     * The pre-fill carries distance units, and stringToHeight parses the edited text; a NaN result
     * is rejected.
     */
    public void clickMinTrajLength() {
        SurveySettings settings = SurveySettings.getInstance();

        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        String valueTxt = cv.distanceToStringWithUnits(settings.getTrajectoryLengthFilter());

        showEditTextDialog(valueTxt,
                getString(R.string.trajector_length_filter),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {

                        double d = cv.stringToHeight(value);
                        if (Double.isNaN(d)) {
                            return false;
                        }

                        SurveySettings settings = SurveySettings.getInstance();
                        settings.setTrajectoryLengthFilter(d);

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                        return true;
                    }
                }
        );
    }

    /**
     * Converts between the setting and its row in occupation_time_rtk_array through the settings'
     * position methods, in both directions.
     */
    public void clickOccupationTime() {

        String[] codes = _context.getResources().
                                    getStringArray(R.array.occupation_time_rtk_array);

        SurveySettings settings = SurveySettings.getInstance();

        int s = settings.getOccupationTimePositionRTK();

        showSelectDialog(codes,
                s,
                _context.__(getString(R.string.occupation_time)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings settings = SurveySettings.getInstance();

                        settings.setOccupationRTKTimeByPosition(which);

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                    }
                }
        );
    }

    /**
     * Verification settings are edited on their own screen rather than in a dialog.
     */
    public void clickVerificationMode() {

        Intent intent = new Intent(_context,
                                    VerifySettingsActivity.class);

         _context.startActivity(intent);
    }

    /**
     * Flips point-survey confirmation, saves with a null context, repaints and refreshes the
     * host's surveying information.
     */
    public void clickConfirmation() {

        SurveySettings settings = SurveySettings.getInstance();
        settings._isConfirmPointSurvey = !settings._isConfirmPointSurvey;

        settings.saveSettings(null);

        invalidate();

        updateSettingsOnScreen();
    }

    /**
     * Flips the 5 Hz flag before asking the receiver for messages again, so the new rate is
     * requested. Stakeout modes use the stakeout message set; otherwise the status bar set is
     * requested with the 5 Hz and fast trajectory flags.
     */
    public void click5HzMode() {

        SurveySettings settings = SurveySettings.getInstance();
        settings._is5HzMode = !settings._is5HzMode;

        settings.saveSettings(null);

        invalidate();

        updateSettingsOnScreen();

        ReceiverModel tt = ReceiverModel.getInstance();

        if (settings.isPointStakeout() ||
            settings.isLineStakeout() ||
            settings.isSurfaceStakeout()) {
            tt.enableMessagesForStakeout(settings._isUseCSFromVRS);
        } else {
            tt.enableMessagesForStatusBar(settings._isUseCSFromVRS,
                                          settings._is5HzMode,
                                          settings._surveyButton == SurveySettings.SurveyButton.FAST_TRAJECTORY);
        }
    }

    /**
     * The compass, levels and compass+levels tiles all open the same settings screen.
     */
    public void clickCompass() {
        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);

        _context.startActivity(intent);
    }

    public void clickLevels() {
        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);

        _context.startActivity(intent);
    }

    public void clickCompassLevels() {
        Intent intent = new Intent(_context, CompassLevelsSettingsActivity.class);
        _context.startActivity(intent);
    }

    /**
     * Flips tilt correction and then re-requests receiver messages, using the same stakeout or
     * status bar choice as click5HzMode.
     */
    public void clickCorrectByTilt() {
        SurveySettings settings = SurveySettings.getInstance();
        settings._isDoPositionCorrectionByLevels = !settings._isDoPositionCorrectionByLevels;

        settings.saveSettings(null);

        invalidate();

        updateSettingsOnScreen();

        ReceiverModel tt = ReceiverModel.getInstance();

        if (settings.isPointStakeout() ||
                settings.isLineStakeout() ||
                settings.isSurfaceStakeout()) {
            tt.enableMessagesForStakeout(settings._isUseCSFromVRS);
        } else {
            tt.enableMessagesForStatusBar(settings._isUseCSFromVRS,
                    settings._is5HzMode,
                    settings._surveyButton== SurveySettings.SurveyButton.FAST_TRAJECTORY);
        }

    }

    /**
     * Opens the file logging screen; the tile itself only reflects the logging flag.
     */
    public void clickJpsFileRecording() {
        Intent intent = new Intent(_context, FileLoggingActivity.class);

        _context.startActivity(intent);
    }

    /**
     * Flips multi-RTK mode, saves it and sends the new state to the receiver, then repaints.
     */
    public void clickMultiRTKMode() {

        SurveySettings settings = SurveySettings.getInstance();
        settings.setMultiRTKMode(!settings.isMultiRTKMode());
        settings.saveSettings(null);

        ReceiverModel tt = ReceiverModel.getInstance();

        tt.setMultiRTK(settings.isMultiRTKMode());

        invalidate();
    }

    /**
     * Offers 1..N engines, where N comes from the receiver and falls back to 1 when it is out of
     * the range 1..10. For example, with N = 6 and a current minimum of 3, row 2 is checked; the
     * pick is stored as row + 1 and the solution icon is refreshed.
     */
    public void clickMultiRTKMinEngineCount() {
        ReceiverModel tt = ReceiverModel.getInstance();

        int maxEngine = tt.getMultiRTKNumberOfEngines(true);

        if (maxEngine <= 0 || maxEngine > 10) {
            maxEngine = 1;
        }

        SurveySettings settings = SurveySettings.getInstance();

        int s = settings._minimalNumberOfRTKEngines;

        String items[] = new String[maxEngine];

        for (int i = 1; i <= maxEngine; i++) {
            items[i-1] = ""+i;
        }

        showSelectDialog(items,
                s - 1,
                _context.__(getString(R.string.minimal_rtk_engines)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings settings = SurveySettings.getInstance();
                        settings._minimalNumberOfRTKEngines = which+1;
                        settings.saveSettings(_context);

                        StatusBarUpdater.getInstance().updateSolutionIcon();


                        invalidate();
                    }
                }
        );
    }

    /**
     * Row 0 selects "delay". The other rows select "extrap" with 30, 10 or 5 s, and any row past 2
     * gives 5 s. The extrapolation time is sent only in extrap mode, and clearing the cache
     * timestamp makes the tile show the new mode on its next draw instead of up to 5 s later.
     */
    public void clickRTKComputationMode() {
        ReceiverModel tt = ReceiverModel.getInstance();

        String rtkcompmode = tt.getRTKComputationMode();
        double t = tt.getRTKExtrapTime();

        int x = getRTKComputationIndex(rtkcompmode, t);

        String[] codes = getResources().
                        getStringArray(R.array.rtk_computation_mode);

        showSelectDialog(codes,
                x,
                _context.__(getString(R.string.rtk_computation_mode)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ReceiverModel tt = ReceiverModel.getInstance();

                        String rtkcompmode;
                        double t;

                        if (which == 0) {
                            rtkcompmode = "delay";
                            t = 0;
                        } else {
                            rtkcompmode = "extrap";
                            if (which == 1) {
                                t = 30.0;
                            } else if (which == 2) {
                                t = 10.0;
                            } else {
                                t = 5.0;
                            }
                        }
                        tt.setRTKComputationMode(rtkcompmode);

                        if (rtkcompmode.equals("extrap")) {
                            tt.setRTKExtrapTime(t);
                        }
                        _lastRTKComputationModeTime = null;

                        invalidate();
                    }
                }
        );
    }

    /**
     * Inverse of the dialog mapping: "delay" gives row 0, and any other mode is treated as
     * extrapolation by time, 30 s or more giving 1, 10 s or more 2, and 5 s or more 3. For
     * example, 12 s gives 2, and anything under 5 s gives -1.
     */
    public int getRTKComputationIndex(String rtkcompmode, double t) {
        int x = -1;
        if (rtkcompmode.equals("delay")) {
            x = 0;
        } else {
            x = -1;
            if (t >= 30.0) {
                x = 1;
            } else if (t >= 10.0) {
                x = 2;
            } else if (t >= 5.0 ) {
                x = 3;
            }
        }
        return x;
    }

    /**
     * The solution type tile opens the same epoch filter choice, through the settings'
     * position-based accessors.
     */
    public void clickSolutionType() {

        String[] codes = _context.getResources().
                getStringArray(R.array.use_epoch_array);

        SurveySettings ss = SurveySettings.getInstance();

        int s = ss.getUseEpochPosition();

        showSelectDialog(codes,
                s,
                _context.__(getString(R.string.use_epochs)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings settings = SurveySettings.getInstance();

                        settings.setUseEpochByPosition(which);

                        settings.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                    }
                }
        );
    }

    /**
     * The collect time tile shares the occupation time dialog.
     */
    public void clickCollectTime() {
        clickOccupationTime();
    }

    /**
     * Opens coordinate system selection as if from the home screen and not for a new job, using
     * request code 234.
     */
    public void clickCoordinateSystem() {
        Intent intent = new Intent(_context, CoordinateSystemsActivity.class);
        intent.putExtra("fromHomeScreen", true);
        intent.putExtra("isNewJob", false);
        _context.startActivityForResult(intent, 234);
    }

    /**
     * Strips a typed degree sign and parses an integer; the receiver's setElevationMask result
     * decides whether the input is accepted. The cache timestamp is cleared in every case so the
     * tile re-reads the mask on its next draw.
     */
    public void clickElevationMask() {
        ReceiverModel tt = ReceiverModel.getInstance();

        int em = tt.getElevationMask();
        String txtEM = "" + em;

        showEditTextDialog(txtEM,
                getString(R.string.elevation_mask),
                InputType.TYPE_CLASS_NUMBER,
                new HandleValueListener() {
                    @Override
                    public boolean handleInputValue(String value) {
                        boolean tryTOSetAgain = false;
                        try {
                            int em = Integer.parseInt(value.replace("°","").trim());
                            ReceiverModel tt = ReceiverModel.getInstance();
                            tryTOSetAgain = tt.setElevationMask(em);
                        } catch (NumberFormatException f) {
                            tryTOSetAgain = false;
                        }

                        _lastElevationMaskTime = null;
                        return tryTOSetAgain;
                    }
                }
        );
    }

    /**
     * The collect time, course and azimuth tiles draw no content, only the frame and corner title.
     */
    public void drawCollectTime(Canvas canvas) {
    }

    public void drawCourse(Canvas canvas) {
    }

    public void drawAzimuth(Canvas canvas) {
    }

    /**
     * Horizontal RMS of the live epoch with distance units; with no epoch only the frame is shown.
     */
    public void drawHRMS(Canvas canvas) {
        GPSEpoch ee = getEpoch();

        if (ee != null) {
            drawTextToFit(ConvertAndFormat.getInstance().distanceToStringWithUnits(ee.rms_h), canvas);
        }
    }

    /**
     * The value shown is sqrt(hdop² + vdop²); for example, hdop 0.8 and vdop 0.6 give "1.000".
     */
    public void drawPDOP(Canvas canvas) {
        GPSEpoch ee = getEpoch();

        if (ee != null) {
            double pdop = Math.sqrt(ee.hdop * ee.hdop + ee.vdop * ee.vdop);

            drawTextToFit(String.format(Locale.US, "%.3f", pdop), canvas);
        }
    }

    /**
     * Vertical RMS of the live epoch with distance units.
     */
    public void drawVRMS( Canvas canvas) {
        GPSEpoch ee = getEpoch();

        if (ee != null) {
            drawTextToFit(ConvertAndFormat.getInstance().distanceToStringWithUnits(ee.rms_v), canvas);
        }
    }

    public void clickCourse() {
        // disabled
    }

    public void clickAzimuth() {
        // disabled
    }

    public void clickHRMS() {
        // disabled
    }

    public void clickPDOP() {
        // disabled
    }

    public void clickVRMS() {
        // disabled
    }

    /**
     * Opens the engine info screen with showV6 set.
     */
    public void clickV6Engines() {
        // go to v6 activity
        Intent intent = new Intent(_context, V6InfoActivity.class);
        intent.putExtra("showV6", true);
        _context.startActivity(intent);
    }

    /**
     * Sends an RTK reset to the receiver; the tile's label does not change.
     */
    public void clickResetRTK() {
        ReceiverModel tt = ReceiverModel.getInstance();
        tt.resetRTK();
    }

    /**
     * Shows north, east and height differences, previous point minus current position, each with
     * units; for example, a previous north of 100.0 and a current north of 97.5 give +2.5. Dashes
     * are drawn when either position is missing.
     */
    public void drawPrevPointDistane(Canvas canvas) {
        GPSEpoch ee = getEpoch();

        if (ee == null) {
            draw3TextsToFit("---", "---", "---", canvas);
            return;
        }

        ConvertAndFormat cv = ConvertAndFormat.getInstance();
        Coordinate current = ee.getCoordinate();

        if (current != null) {
            // toCWSGrid works on its argument, so the clone keeps the epoch's own coordinate
            // untouched.
            current = current.clone();

            cv.toCWSGrid(current);
        }


        Coordinate prev = SurveyModel.getInstance()._previous_point_coordinate;

        if (prev == null || current == null) {

            draw3TextsToFit("---", "---", "---", canvas);

        } else {

            double dy = prev.n() - current.n();
            double dx = prev.e() - current.e();
            double dh = prev.h() - current.h();

            String txtDY = cv.distanceToStringWithUnits(dy);
            String txtDX = cv.distanceToStringWithUnits(dx);
            String txtDH = cv.distanceToStringWithUnits(dh);

            draw3TextsToFit(txtDY, txtDX, txtDH, canvas);
        }

    }

    public void clickPrevPointDistane() {
        // disabled
    }

    /**
     * Clears the project and identical-point context, then opens point selection in design,
     * select-only, TARGET mode. It pre-fills the current reference point name and the working
     * system id, and on a DXF map provider it asks the screen not to initialize a map.
     */
    public void clickPointDistance() {
        SurveySettings ss = SurveySettings.getInstance();

        // call SELECT POINT activity
        SelectPoint2Activity.setProjectAndIP(null, null);

        Intent intent = new Intent(_context, SelectPointActivityIdenticalPoints.class);
        intent.putExtra("SelectOnly", "yes");
        intent.putExtra("SelectType", "design");
        intent.putExtra("PointName",
                (ss._reference_point != null) ?
                        ss._reference_point.name :
                        "");
        intent.putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
        intent.putExtra("SelectedPointName", (ss._reference_point != null)?ss._reference_point.name:"---");

        intent.putExtra("SelectMode", "TARGET");
        if (MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF) {
            intent.putExtra("InitMap", false);
        }
        _context.startActivityForResult(intent, 125);
    }

    /**
     * Same differences as the previous-point tile, but against the selected reference point; both
     * coordinates are cloned before grid conversion so neither source object changes.
     */
    public void drawPointDistance(Canvas canvas) {

        GPSEpoch ee = getEpoch();

        if (ee == null) {
            draw3TextsToFit("---", "---", "---", canvas);
            return;
        }

        Coordinate current = ee.getCoordinate();
        ConvertAndFormat cv = ConvertAndFormat.getInstance();

        if (current != null) {
            current = current.clone();
            cv.toCWSGrid(current);
        }

        SelectedPoint pp = SurveySettings.getInstance()._reference_point;

        if (pp == null || pp.cooordinate == null || current == null) {

            draw3TextsToFit("---", "---", "---", canvas);
            return;
        }

        Coordinate ref = pp.cooordinate.clone();

        cv.toCWSGrid(ref);

        // The sign convention is reference minus current: a positive north value means the
        // reference point lies further north.
        double dy = ref.n() - current.n();
        double dx = ref.e() - current.e();
        double dh = ref.h() - current.h();

        String txtDY = cv.distanceToStringWithUnits(dy);
        String txtDX = cv.distanceToStringWithUnits(dx);
        String txtDH = cv.distanceToStringWithUnits(dh);

        draw3TextsToFit(txtDY, txtDX, txtDH, canvas);
    }

    /**
     * Checks whether the live altitude lies strictly within range of the filter height, for
     * example height 50, range 2 and altitude 51.5. The paint color set here is what drawTextToFit
     * uses: light gray when the filter is off, the theme color when it passes, and red when it
     * fails or no epoch exists.
     */
    public void drawHeightFilter(Canvas canvas) {
        SurveySettings ss = SurveySettings.getInstance();

        GPSEpoch ee = getEpoch();
        boolean goodByHeight = false;
        if (ee != null && ee.getCoordinate() != null) {

            double h2 = ee.getCoordinate().alt();
            double h = ss._heightFilterHeight;
            double d = ss._heightFilterRange;

            boolean rangeGood = (Math.abs(h2-h) < d);

            goodByHeight = rangeGood;
        }

        int ncolor = ( ThemeUtils.isBlackTheme()) ?
                Color.WHITE :
                Color.BLACK;

        if (ss._useHeightFilter) {
            _paint.setColor(goodByHeight ? ncolor : Color.RED);
        } else {
            _paint.setColor(Color.LTGRAY);
        }

        // The label is built from _heightFilterHeightCWS and the range, while the test above
        // compares _heightFilterHeight with the epoch altitude.
        String txtH = heightToStringVeryShort(ss._heightFilterHeightCWS);
        String txtHRange = heightToStringVeryShort(ss._heightFilterRange);

        drawTextToFit(txtH+"\u00B1"+txtHRange, canvas);

    }

    /**
     * Converts to the user's measure units and formats with one decimal in US format, so 12.345
     * becomes "12.3".
     */
    public String heightToStringVeryShort(double h) {
        ConvertAndFormat cv =  ConvertAndFormat.getInstance();
        h = cv.ToMeasureUnits(h);
        String s = String.format(Locale.US,"%.1f", h).replace(',','.');

        return s;
    }

    /**
     * Shows the time remaining before hybrid RTK, or "Ready" or "Off". While a survey runs, the
     * elapsed survey seconds are subtracted from the configured time and a bar is drawn. This
     * method uses the raw _width and _height rather than _rcBounds.
     */
    public void drawHybridRTK(Canvas canvas) {
        int yc = _height / 2;

        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3.0f);

        SurveyModel sm = SurveyModel.getInstance();

        boolean isStarted = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

        double hybridTime = SurveySettings.getInstance()._hybridRTKTime;

        String txt;

        if (hybridTime > 0.0) {

            long t = (long) hybridTime;

            if (isStarted) {
                t -= sm.getSurveyigTimeMills() / 1000;

                // progress bar
                _paint.setColor(Color.GRAY);
                _paint.setStyle(Paint.Style.STROKE);
                _paint.setStrokeWidth(2.0f);

                // The bar is an eighth of the tile height tall, at most 100 px, with its bottom
                // raised by a tenth of the last measured text height.
                float barBottom = _height - _textSize.height() / 10.0f;
                float barHeight = _height / 8.0f;
                float barTop = barBottom - (barHeight > 100 ? 100 : barHeight);

                _paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(4, barTop, _width - 6, barBottom, _paint);

                _paint.setColor(Color.GREEN);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(5, barTop + 1, (_width - 6) * 100.0f / 100.0f - 1, barBottom - 1, _paint);
            }

            // Formats the remaining seconds: 3725 gives "1h 2m 5s". Because the comparisons are
            // strict, 3600 gives "60m " and 60 gives "60s"; a zero part is omitted.
            if (t > 0) {
                int hours = 0;
                String txtHours = "";
                if (t > 3600) {
                    hours = (int) (t / 3600);
                    txtHours = String.format(_context.__("%dh "), hours);
                }

                int minutes = 0;
                String txtMinutes = "";
                if (t > 60) {
                    minutes = (int) ((t - hours * 3600) / 60);
                    txtMinutes = (minutes != 0) ? String.format(_context.__("%dm "), minutes) : "";
                }

                int seconds = (int) (t - hours * 3600 - minutes * 60);

                txt = txtHours + txtMinutes + ((seconds != 0) ? String.format(_context.__("%ds"), seconds) : "");

                _paint.setColor(isStarted ? Color.BLACK : Color.GRAY);
            } else {
                _paint.setColor(Color.GREEN);
                txt = _context.__("Ready");
            }
        } else {
            _paint.setColor(Color.DKGRAY);
            txt = _context.__("Off");
        }

        int y = ScreenSizeUtils.isSmallScreen(_context) ? yc + 6 : yc;

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(2.0f);

        // Text size is a third of the height on horizontal tiles and a third of the width
        // otherwise; the baseline sits just below the middle, 6 px lower on small screens.
        float textSize = (_isHorizontal ? _height : _width) / 3.0f;
        _paint.setTextSize(textSize);
        _paint.getTextBounds(txt, 0, txt.length(), _textSize);

        canvas.drawText(txt, (_width - _textSize.width()) / 2.0f, y + _textSize.height(), _paint);
    }

    /**
     * Shows RTPK progress while a survey runs with a positive RTPK time. When the RTPK run has not
     * started, it draws a bar filled to getRTPKPercent with an epoch counter, then a job and
     * status line. In the idle status it adds the result. A zero time shows "Off", and a positive
     * time with no survey running draws nothing beyond the title.
     */
    public void drawRTPK(Canvas canvas) {
        _paint.setColor(Color.BLACK);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3.0f);

        SurveyModel sm = SurveyModel.getInstance();

        boolean isStarted = sm.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;

        SurveySettings ss = SurveySettings.getInstance();

        if (ss._RTPKTime > 0) {

            if (isStarted) {

                int y = _rcBounds.top;
                if (_showTitleInCorner) {
                    y += _titleInCornerTextSize;
                }

                // The bar is a fifth of the tile height, capped at 100 px, and starts just below
                // the corner title.
                float barHeight = _height / 5.0f;
                if (barHeight > 100) {
                    barHeight = 100;
                }

                String txt = "";

                if (!sm._isRTPKStart) {
                    // progress bar
                    _paint.setColor(Color.GRAY);
                    _paint.setStyle(Paint.Style.STROKE);
                    _paint.setStrokeWidth(2.0f);

                    float barTop = y;
                    float barRight = _width - 6;
                    float barBottom = barTop + barHeight;
                    canvas.drawRect(4, barTop, barRight, barBottom, _paint);

                    _paint.setStyle(Paint.Style.STROKE);

                    float percent = sm.getRTPKPercent();

                    _paint.setColor(Color.GREEN);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawRect(5, y + 1, (_width - 6) * percent / 100.0f - 1, barBottom - 1, _paint);

                    long epochs = sm._RTPKEpochCount - sm._lastRTPKEpochCount;

                    // Counter text is the last epoch count, then the epochs since it over the
                    // configured time, for example "120 30/60".
                    txt = sm._lastRTPKEpochCount + " " + epochs + "/" + ss._RTPKTime;

                    _paint.setColor(Color.BLACK);
                    _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    _paint.setStrokeWidth(2.0f);
                    _paint.setTextSize(barHeight - 4);
                    _paint.getTextBounds(txt, 0, txt.length(), _textSize);
                    canvas.drawText(txt, (_width - _textSize.width()) / 2.0f, y + 2 + _textSize.height(), _paint);
                }

                int jobNumber = sm._RTPKJobNumber;
                String status = sm._RTPKStatus;

                // A job number of -2 leaves txt as the counter text, or "" when the bar was
                // skipped, instead of the "j:" status line.
                if (jobNumber != -2) {
                    txt = "j:" + jobNumber + " " + status;
                }

                _paint.setColor(Color.BLACK);
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setStrokeWidth(2.0f);

                float textSize = (_isHorizontal ? _height : _width) / 4.0f;
                _paint.setTextSize(textSize);
                _paint.getTextBounds(txt, 0, txt.length(), _textSize);

                float yText = y + barHeight + 1 + _textSize.height();
                canvas.drawText(txt, (_width - _textSize.width()) / 2.0f, yText, _paint);

                if (status.equals("idle")) {

                    if (sm._RTPKError == 0) {
                        String solution = GPSEpoch.solutionTypeToString(sm._RTPKSolutionType);

                        // A successful result is green when the settings accept its solution type
                        // and brown rgb(150, 75, 0) otherwise.
                        if (ss.isEpochOkBySolutionType(sm._RTPKSolutionType)) {
                            _paint.setColor(Color.GREEN);
                        } else {
                            _paint.setColor(Color.rgb(150, 75, 0));
                        }

                        String txtOk = _context.__("OK") + " " + solution;

                        _paint.setTextSize(textSize);
                        _paint.getTextBounds(txtOk, 0, txtOk.length(), _textSize);
                        canvas.drawText(txtOk, (_width - _textSize.width()) / 2.0f, yText + 5 + _textSize.height(), _paint);
                    } else {
                        _paint.setColor(Color.RED);

                        String error = (sm._RTPKErrorString != null && sm._RTPKErrorString.length() > 0) ?
                                sm._RTPKErrorString :
                                _context.__("er:") + sm._RTPKError;

                        // Errors of 15 characters or more are split after character 15 into two
                        // lines at a size reduced by 1.8; a 20-character error becomes lines of 15
                        // and 5 characters.
                        if (error.length() < 15) {
                            _paint.setTextSize(textSize);
                            _paint.getTextBounds(error, 0, error.length(), _textSize);
                            canvas.drawText(error, (_width - _textSize.width()) / 2.0f, yText + 5 + _textSize.height(), _paint);
                        } else {
                            // long error is split into two lines
                            String line1 = error.substring(0, 15);
                            String line2 = error.substring(15);

                            _paint.setTextSize(textSize / 1.8f);
                            _paint.getTextBounds(line1, 0, line1.length(), _textSize);
                            float y1 = yText + 5 + _textSize.height();
                            canvas.drawText(line1, (_width - _textSize.width()) / 2.0f, y1, _paint);

                            _paint.getTextBounds(line2, 0, line2.length(), _textSize);
                            float y2 = y1 + 5 + _textSize.height();
                            canvas.drawText(line2, (_width - _textSize.width()) / 2.0f, y2, _paint);
                        }
                    }
                }
            }
        } else {
            _paint.setColor(Color.DKGRAY);

            String txt = _context.__("Off");

            _paint.setStyle(Paint.Style.FILL_AND_STROKE);
            _paint.setStrokeWidth(2.0f);

            float textSize = (_isHorizontal ? _height : _width) / 2.0f;
            _paint.setTextSize(textSize);
            _paint.getTextBounds(txt, 0, txt.length(), _textSize);

            canvas.drawText(txt, (_width - _textSize.width()) / 2.0f, _height / 2 + _textSize.height(), _paint);
        }
    }

    /**
     * Reflects whether survey debug output is being written.
     */
    public void drawDebugMode(Canvas canvas) {
        drawCheckMark(SurveyDebug.shouldWriteSurveyDebug(), canvas);
    }

    public void clickHeightFilter() {

        Intent intent = new Intent(_context, HeightFilterSettingsActivity.class);

        _context.startActivity(intent);
    }

    /**
     * Selects the hybrid RTK time by row through the settings' position methods, then saves and
     * repaints.
     */
    public void clickHybridRTK() {
        SurveySettings settings = SurveySettings.getInstance();

        String[] codes = _context.getResources().getStringArray(R.array.hybrid_rtk_array);

        int selected = settings.getHybridRTKTimePosition();

        showSelectDialog(codes, selected, _context.__(getString(R.string.title_hybrid_rtk)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings ss = SurveySettings.getInstance();

                        ss.setHybridRTKTimeByPosition(which);

                        ss.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();

                    }
                }
        );
    }

    /**
     * Selects the RTPK time by row, saves, repaints and refreshes the host's surveying
     * information.
     */
    public void clickRTPK() {
        SurveySettings settings = SurveySettings.getInstance();

        String[] codes = _context.getResources().getStringArray(R.array.rtpk_time_array);

        int selected = settings.getRTPKTimePosition();

        showSelectDialog(codes, selected, _context.__(getString(R.string.title_rtpk)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SurveySettings ss = SurveySettings.getInstance();

                        ss.setRTPKTimeByPosition(which);

                        ss.saveSettings(DrawWhiteBox.this._context);

                        DrawWhiteBox.this.invalidate();
                        DrawWhiteBox.this.updateSettingsOnScreen();
                    }
                }
        );
    }

    /**
     * Opens IMU settings for a result with request code 134; the IMU angles tile opens the same
     * screen.
     */
    public void clickIMU() {

        Intent intent = new Intent(_context, IMUSettingsActivity.class);

        _context.startActivityForResult(intent, 134);
    }

    public void clickIMUAngles() {

        clickIMU();
    }

    /**
     * Flips survey debug writing and repaints the check mark.
     */
    public void clickDebugMode() {
        SurveyDebug.setShouldWriteSurveyDebug(!SurveyDebug.shouldWriteSurveyDebug());
        invalidate();
    }

    /**
     * Offers four actions with nothing preselected; the start entries show the name of the
     * selected correction source.
     */
    public void clickStartStopRTK() {

        ReceiverModel tt = ReceiverModel.getInstance();


        String txtInfo = "";

        ServerSettings ss = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
        txtInfo = (ss != null)?(ss._name):"";

        showSelectDialog(new String[]{
                        _context.__("Start RTK Rover")+"\n("+txtInfo+")",
                        _context.__("Stop RTK Rover"),
                        _context.__("Start Corrections")+"\n("+txtInfo+")",
                        _context.__("Stop Corrections")
                },
                -1,
                _context.__(getString(R.string.rtk_corrections)),

        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The selected source is read again after the pick, and without one the handler
                // returns, so even the stop actions do nothing when no source is selected.
                ServerSettings ss = CorrectionSources.getInstance(true).getSelectedCorrectionSource();

                if (ss == null) {
                    return;
                }

                RTKRoverSetup rtkRoverSetup = new RTKRoverSetup(_context, null);

                if (which == 0) {
                    // Start RTK Rover
                    rtkRoverSetup.startRTKRover(true, 0);

                } else if (which == 1) {
                    // Stop RTK Rover
                    rtkRoverSetup.stopRTK(false);

                } else if (which == 2) {
                    // Start corrections
                    ss = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();

                    if (ss == null) {
                        return;
                    }
                    rtkRoverSetup.startCorrections(ss);

                } else if (which == 3) {
                    // Stop corrections

                    rtkRoverSetup.stopCorrections(_correctionSource);
                }
                // The cache is cleared and rebuilt so the tile shows the source that results from
                // the action just taken.
                _correctionSource = null;
                _correctionSource = getCorrectionSource();
                invalidate();
            }
        });
    }

    /**
     * Rows add systems cumulatively: GPS is always on, Galileo from row 1, BeiDou from row 2,
     * GLONASS from row 3, and QZSS, SBAS and IRNSS only on row 4. For example, row 2 enables GPS,
     * Galileo and BeiDou.
     */
    public void clickSatSystems() {

        String[] codes = _context.getResources().getStringArray(R.array.sat_systems_array);


        int selected = getSatSystems();

        showSelectDialog(codes, selected, _context.__(getString(R.string.title_sat_systems)),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        final SatTrackInfo stt = new SatTrackInfo();
                        stt.gps[0] = true;

                        stt.gal[0] = which >=1;
                        stt.beidoo[0] = which >=2;
                        stt.glo[0] = which >=3;
                        stt.qzss[0] = which == 4;
                        stt.sbas[0] = which == 4;
                        stt.irnss[0] = which == 4;

                        // When the compatibility check shows its warning it returns false, and the
                        // systems are then applied only from that dialog's confirm button.
                        if (!checkSystemCompatibitiy(stt)) {
                            return;
                        }
                        applySatSystems(stt);
                        invalidate();
                    }
                }
        );
    }

    /**
     * Inverse of the dialog rows. It returns -1 when no tracking info, resource array or system
     * arrays are available, or when GPS is off. Later checks override earlier ones, so GPS,
     * Galileo and GLONASS without BeiDou give 3, and QZSS together with SBAS give 4.
     */
    public int getSatSystems() {
        SatTrackInfo sti = ReceiverModel.getInstance().getSatTrackInfoQuick();

        if (sti == null) return -1;

        int index = -1;

        String[] codes = _context.getResources().getStringArray(R.array.sat_systems_array);

        if (codes == null) return index;

        if (sti.gps == null) return index;
        if (sti.beidoo == null) return index;
        if (sti.glo == null) return index;
        if (sti.qzss == null) return index;
        if (sti.sbas == null) return index;

        if (!sti.gps[0]) return index;

        index = 0;
        if (sti.gal[0]) index = 1;
        if (sti.beidoo[0]) index = 2;
        if (sti.glo[0]) index = 3;
        if (sti.qzss[0] && sti.sbas[0]) index = 4;

        return index;
    }

    /**
     * Sends the full tracking set first, then each system's use flag; BeiDou has no separate use
     * call here and is set only through the tracking set.
     */
    public void applySatSystems(final SatTrackInfo stt) {
        ReceiverModel tt = ReceiverModel.getInstance();
        tt.setSatTracking(stt);
        tt.setGPSSatUse(stt.gps[0]);
        tt.setGLOSatUse(stt.glo[0]);
        tt.setGALSatUse(stt.gal[0]);
        tt.setSBASSatUse(stt.sbas[0]);
        tt.setQZSSSatUse(stt.qzss[0]);
        tt.setIRNSSSatTracking(stt.irnss[0]);
    }

    /**
     * For the receiver models tested below, counts the enabled systems. More than 3 shows a
     * warning whose confirm button applies them anyway, and the method returns false; row 4 turns
     * on 7 systems and warns, while row 2 turns on 3 and passes. Other receivers always pass.
     */
    public boolean checkSystemCompatibitiy(final SatTrackInfo stt) {
        ReceiverModel tt = ReceiverModel.getInstance();

        if (tt.isTriumph2() || tt.isGisMore() || (tt.isTriumph1() && !tt.isTriumph1M())) {
            // these receivers: recommended 3 systems max

            int n = 0;
            if (stt.gps[0]) n++;
            if (stt.glo[0]) n++;
            if (stt.gal[0]) n++;
            if (stt.beidoo[0]) n++;
            if (stt.sbas[0]) n++;
            if (stt.qzss[0]) n++;
            if (stt.irnss[0]) n++;

            if (n > 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(R.string.too_many_systems);
                builder.setMessage(R.string.it_is_not_recommended_3_sat_systems);
                builder.setPositiveButton(R.string.turn_on_anyway, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applySatSystems(stt);
                        invalidate();
                    }
                });

                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invalidate();
                        dialog.dismiss();
                    }
                });

                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();

                return false;
            }
        }
        return true;
    }

    /**
     * True on API 23 (M) and later, where runtime permissions exist.
     */
    public boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Below API 23 every permission counts as granted; with no context the result is false.
     */
    @TargetApi(23)
    public boolean hasPermission(String permission) {
        if (!canMakeSmores()) return true;

        if (_context != null) {
            return (_context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }

    /**
     * When the camera permission is missing, this call only requests it, with request code 103; no
     * photo is taken in this call.
     */
    @TargetApi(23)
    public void checkCameraPermissionsToTakePhoto() {
        if (canMakeSmores()
                && !hasPermission(Manifest.permission.CAMERA)) {

            String permission[] = new String[] {Manifest.permission.CAMERA};
            _context.requestPermissions(permission, 103);

        } else {
            showTakePhotoActivity();
        }
    }

    /**
     * Requests RECORD_AUDIO with request code 104 when it is missing on API 23 and later;
     * otherwise the recorder starts at once.
     */
    @TargetApi(23)
    public void checkAudioPermissionsToRecordAudio() {
        if (!canMakeSmores()) {
            showRecordAudioActivity();
            return;
        }

        if (canMakeSmores()
                && !hasPermission(Manifest.permission.RECORD_AUDIO)) {

            String permission[] = new String[] {Manifest.permission.RECORD_AUDIO};
            _context.requestPermissions(permission, 104);

        } else {
            showRecordAudioActivity();
        }
    }

    /**
     * Starts from TakePhoto's current file and replaces it with a unique image file named after
     * the current point. If creating the file fails, the previous file is kept; with no file at
     * all, the stored photo file is cleared instead of starting the camera.
     */
    public void showTakePhotoActivity() {
        File photoFile = TakePhoto.getPhotoFile();
        try {
            photoFile = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
        } catch (IOException ex) {
            // keep the previous photo file
        }

        if (photoFile != null) {
            TakePhoto.takePhoto(_context, photoFile);
        } else {
            TakePhoto.clearPhotoFile();
        }
    }

    /**
     * Creates a unique audio file named after the point, and stops on failure. The file is
     * registered with SurveyModel as media before the recorder starts, with its path in
     * FilePathName and request code 2.
     */
    public void showRecordAudioActivity() {

        File photoFile = null;
        try {
            photoFile = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
        } catch (IOException ex) {
            return;
        }

        if (photoFile != null) {

            if (_context != null) {

                Intent intent = new Intent(_context, AudioRecordingActivity.class);
                intent.putExtra("FilePathName", photoFile.getAbsolutePath());
                SurveyModel.getInstance().addMedia(photoFile);
                _context.startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Returns the cached source unless it is null or UNKNOWN. While NTRIP is anything but
     * disconnected, it builds an NTRIP_CONTROLLER entry marked "ntrip" or "rcv" by protocol;
     * otherwise it uses the receiver's base source, and the rover source when that is not a base.
     */
    public CorrectionSourceData getCorrectionSource() {
        if (_correctionSource == null ||
                _correctionSource.source == CorrectionSourceData.CorrectionSource.UNKNOWN) {

            ReceiverModel trs = ReceiverModel.getInstance();
            SurveyModel sm = SurveyModel.getInstance();
            if (sm.getNtripStatus() != NtripClient.ENtripStatus.ENS_DISCONNECTED) {

                _correctionSource = new CorrectionSourceData();
                _correctionSource.source = CorrectionSourceData.CorrectionSource.NTRIP_CONTROLLER;
                _correctionSource.internetSource = (sm.getNtripProtocol() == ServerSettings.EProtocol.PROTOCOL_NTRIP) ?
                        "ntrip" : "rcv";

            } else {
                _correctionSource = trs.getCorrectionSourceBase();

                if (!_correctionSource.isBase) {

                    _correctionSource = trs.getCorrectionSourceRover();
                }
            }

        }
        return _correctionSource;
    }

    /**
     * Stores the size that onMeasure reports; unlike the show-mode setters it does not repaint.
     */
    public void setWidthAndHeight(int w, int h) {
        _width = w;
        _height = h;
    }

    /**
     * Refreshes the host screen's surveying information only when the host implements
     * UpdateSettingButtonListener; otherwise nothing happens.
     */
    public void updateSettingsOnScreen() {
        if (_context instanceof UpdateSettingButtonListener) {
            ((UpdateSettingButtonListener)_context).updateSurveyingInformation();
        }

    }

    public void setShowNameMode(boolean showNameMode) {
        _showNameMode = showNameMode;
        invalidate();
    }

    public void setShowTitleInCorner(boolean showTitleInCorner) {
        _showTitleInCorner = showTitleInCorner;
        invalidate();
    }

    /**
     * Changes the content kind without repainting, so the caller has to invalidate for the change
     * to appear.
     */
    public void setWhat(What what) {
        _what = what;
    }

    public What getWhat() {
        return _what;
    }

    public String getWhatAsString() {
        return what2string(_what);
    }

    /**
     * True for the 17 kinds that show live receiver or survey values, so a host timer can repaint
     * them. Other kinds repaint only after their own actions, so the 5 s and 10 s caches of the
     * RTK mode and elevation mask tiles refresh only when something repaints those tiles.
     */
    public boolean needUpdateByTimer() {
        if (_what == What.SOLUTION_TYPE ||
                _what == What.PDOP ||
                _what == What.HRMS ||
                _what == What.VRMS ||
                _what == What.COURSE ||
                _what == What.AZIMUTH ||
                _what == What.V6_ENGINES ||
                _what == What.PREV_POINT_DISTANCE ||
                _what == What.POINT_DISTANCE ||
                _what == What.HEIGHT_FILTER  ||
                _what == What.HYBRID_RTK ||
                _what == What.RTPK ||
                _what == What.IMU ||
                _what == What.COMPASS ||
                _what == What.LEVELS ||
                _what == What.COMPASS_LEVELS ||
                _what == What.IMU_ANGLES
        ) {



            return true;
        }
        return false;

    }

    /**
     * Single-choice list with no OK button: tapping a row runs onOK with its index at once, then
     * cancels the dialog and repaints. A selDlg of -1 leaves no row checked.
     */
    public void showSelectDialog(String[] codes, int selDlg, String title,
                                                     final DialogInterface.OnClickListener onOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setTitle(title)
                .setSingleChoiceItems(codes, selDlg, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (onOK != null) {
                            onOK.onClick(dialog, which);
                        }
                        dialog.cancel();

                        invalidate();
                    }
                });
        builder.show();
    }

    /**
     * Returns "" when there is no context, so a dialog title may be empty rather than throwing.
     */
    public String getString(int string_id) {
        if (_context != null) {
            return _context.getResources().getString(string_id);
        }
        return "";
    }

    /**
     * Pre-fills the field with the cursor at the end and disables the fullscreen extract UI. OK
     * passes the trimmed text to onOK; true cancels the dialog and repaints, and false shows an
     * "Error value!" toast.
     */
    public void showEditTextDialog(String txt, String title, int inputType,
                                                        final HandleValueListener onOK) {
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setMessage(title);

        final EditText input = new EditText(_context);
        input.setText(txt);
        if (txt != null) {
            input.setSelection(txt.length());
        }

        input.setInputType(inputType);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        alert.setView(input);

        alert.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String txt = input.getText().toString();

                        txt = txt.trim();

                        if (onOK.handleInputValue(txt)) {

                            dialog.cancel();

                            invalidate();

                        } else {
                            _context.showToastShort(_context.__("Error value!"));
                        }

                    }
                });
        alert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }

    /**
     * Plays the click sound, then dispatches on _what; the HRMS_FILTER case runs the no-argument
     * drawHRMSFilter, which opens that filter's edit dialog.
     */
    public void onClick() {

        JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click2");

        switch (_what) {
            case WHAT:
                clickWhat();
                break;
            case POINT_NAME:
                clickPointName();
                break;
            case LAST_POINT_NAMES:
                clickLastPointNames();
                break;
            case DESCRIPTION:
                clickDescription();
                break;
            case LAST_DESCRIPTIONS:
                clickLastDescriptions();
                break;
            case CODE:
                clickCode();
                break;
            case LAST_CODES:
                clickLastCodes();
                break;
            case TAKE_PHOTO:
                clickTakePhoto();
                break;
            case RECORD_AUDIO:
                clickRecordAudio();
                break;

            case REF_FRAME:
                clickRefFrame();
                break;
            case RTCM3_CS:
                clickRTCM3CS();
                break;

            case ANTENNA:
                clickAntenna();
                break;
            case ANTENNA_HEIGHT:
                clickAntennaHeight();
                break;
            case EPOCH_FILTER:
                clickEpochFilter();
                break;
            case HRMS_FILTER:
                drawHRMSFilter();
                break;
            case VRMS_FILTER:
                clickVRMSFilter();
                break;
            case PDOP_FILTER:
                clickPDOPFilter();
                break;

            case MIN_TRAJ_LENGTH:
                clickMinTrajLength();
                break;
            case OCCUPATION_TIME:
                clickOccupationTime();
                break;

            case VERIFICATION_MODE:
                clickVerificationMode();
                break;
            case CONFIRMATION:
                clickConfirmation();
                break;
            case FIVE_HZ_MODE:
                click5HzMode();
                break;

            case COMPASS:
                clickCompass();
                break;
            case LEVELS:
                clickLevels();
                break;
            case COMPASS_LEVELS:
                clickCompassLevels();
                break;
            case CORRECT_BY_TILT:
                clickCorrectByTilt();
                break;

            case JPS_FILE_RECORDING:
                clickJpsFileRecording();
                break;

            case MULTI_RTK_MODE:
                clickMultiRTKMode();
                break;

            case MULTI_RTK_MIN_ENGINE_COUNT:
                clickMultiRTKMinEngineCount();
                break;

            case DEBUG_MODE:
                clickDebugMode();
                break;

            case RTK_COMPUTATION_MODE:
                clickRTKComputationMode();
                break;

            case SOLUTION_TYPE:
                clickSolutionType();
                break;

            case PDOP:
                clickPDOP();
                break;
            case HRMS:
                clickHRMS();
                break;
            case VRMS:
                clickVRMS();
                break;
            case COURSE:
                clickCourse();
                break;
            case AZIMUTH:
                clickAzimuth();
                break;

            case COLLECT_TIME:
                clickCollectTime();
                break;

            case COORD_SYSTEM:
                clickCoordinateSystem();
                break;

            case ELEVATION_MASK:
                clickElevationMask();
                break;

            case V6_ENGINES:
                clickV6Engines();
                break;

            case RESET_RTK:
                clickResetRTK();
                break;

            case PREV_POINT_DISTANCE:
                clickPrevPointDistane();
                break;
            case POINT_DISTANCE:
                clickPointDistance();
                break;
            case HEIGHT_FILTER:
                clickHeightFilter();
                break;
            case HYBRID_RTK:
                clickHybridRTK();
                break;

            case RTPK:
                clickRTPK();
                break;

            case START_STOP_RTK:
                clickStartStopRTK();
                break;

            case SAT_SYSTEMS:
                clickSatSystems();
                break;

            case IMU:
                clickIMU();
                break;
            case IMU_ANGLES:
                clickIMUAngles();
                break;
            default:
                break;
        }
    }
}
