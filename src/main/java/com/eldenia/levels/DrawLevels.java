/*
 * Draws a square bubble-level widget on an Android View from two tilt values and a set of mode
 * flags. Callers feed levels through setLevels, set calibration and tilt-mode flags with the
 * setters, and request redraws themselves; only setBeforeCalibration and setIsInCalibration
 * invalidate on their own. onDraw chooses one of three pictures: a single coloured circle in map
 * mode; a bubble, two rulers and a status border in the normal calibrated state; or an edge image
 * with instruction text during calibration. The drawables used by the normal picture are loaded
 * once in initLevels, and only when map mode is off at that moment. One shared Paint is reused by
 * every drawing step.
 */
package com.eldenia.levels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class DrawLevels extends View {

    /**
     * Selects which edge images setBeforeCalibration loads and how the calibration text is laid
     * out in onDraw.
     */
    public enum ReceiverType {
        TRIUMPH3,
        TRIUMPH2,
        TRIUMPH1M
    }

    public Paint _paint = new Paint();

    /**
     * Display-space tilt values written by setLevels after swapping and negating the axes; onDraw
     * scales them so that 45 moves the bubble by half of its reference width.
     */
    public double _level_X = 0;
    public double _level_Y = 0;
    /**
     * Tilt limit used by reject-by-tilt mode: half of it raises the warning state, the full value
     * raises the error state, and it also sets the radii of the allowance circles.
     */
    public double _maximumAngle = 35;

    public int _currentEdge;
    public boolean _isInCalibration;
    public boolean _isBeforeCalibration;
    public boolean _isCalibrated;
    public boolean _isMapMode;

    /**
     * Working rectangles rebuilt on every onDraw; they are kept as fields so that no Rect is
     * allocated while drawing.
     */
    public Rect _rcBounds = new Rect();
    public Rect _rcBubble = new Rect();
    public Rect _rcLevelXBounds =  new Rect();
    public Rect _rcLevelYBounds =  new Rect();
    public Rect _rcMovedBubble =  new Rect();
    public Rect _rcMarkX = new Rect();
    public Rect _rcMarkY = new Rect();
    /**
     * Filled by getTextBounds when the ruler labels are measured, and read at the start of the
     * next frame, so they carry state between frames.
     */
    public Rect _rcTextX = new Rect();
    public Rect _rcTextY = new Rect();

    /**
     * Points at whichever coloured border (white, green, yellow or red) the current frame chose;
     * it is reassigned before each use.
     */
    public Drawable _imageBorder1;
    public Drawable _imageBorder1white;
    public Drawable _imageBorder1green;
    public Drawable _imageBorder1yellow;
    public Drawable _imageBorder1red;

    public Drawable _imageBorder2;
    public Drawable _imageBorder3;
    public Drawable _imageBubble;
    public Drawable _imageLevelX;
    public Drawable _imageLevelY;
    public Drawable _imageMarkX;
    public Drawable _imageMarkY;

    /**
     * Receiver edge picture for the current calibration step, or null when the step number has no
     * image.
     */
    public Drawable _imageEdge;

    public Context _context;

    public boolean _isRejectByTilt;
    public boolean _isCorrectByTilt;
    public boolean _isLiftAndTilt;

    public boolean _isTransparent;

    /**
     * Side length in pixels that onMeasure always reports for both dimensions.
     */
    public int _width;

    /**
     * When non-null, it replaces the canvas clip bounds as the drawing area in onDraw.
     */
    public Rect _drawRectangle;

    public ReceiverType _receiverType;

    public DashPathEffect dashPath1;
    public DashPathEffect dashPath2 ;

    /**
     * Uses a fifth of the smaller screen side as the size, a TRIUMPH2 receiver and normal
     * (non-map) mode. The tilt-mode and transparency flags are cleared before initLevels, so the
     * alpha step there always uses the opaque value.
     */
    public DrawLevels(Context context) {
        super(context);
        int width = getScreenSize() / 5;

        dashPath1 = new DashPathEffect(new float[]{5,5},1);
        dashPath2 = new DashPathEffect(new float[]{5,10},1);
        _isLiftAndTilt = false;
        _isCorrectByTilt = false;
        _isRejectByTilt = false;
        _isTransparent = false;

        initLevels(context, width, ReceiverType.TRIUMPH2, false);
    }

    /**
     * Same setup as the other constructors, except that the caller supplies the size, receiver
     * type and map mode.
     */
    public DrawLevels(Context context, int width, ReceiverType receiverType, boolean isMapMode) {
        super(context);
        dashPath1 = new DashPathEffect(new float[]{5,5},1);
        dashPath2 = new DashPathEffect(new float[]{5,10},1);
        _isLiftAndTilt = false;
        _isCorrectByTilt = false;
        _isRejectByTilt = false;
        _isTransparent = false;

        initLevels(context, width, receiverType, isMapMode);
    }

    /**
     * Inflation constructor; it ignores the attributes and uses the same defaults as the
     * single-argument constructor.
     */
    public DrawLevels(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = getScreenSize() / 5;

        dashPath1 = new DashPathEffect(new float[]{5,5},1);
        dashPath2 = new DashPathEffect(new float[]{5,10},1);
        _isLiftAndTilt = false;
        _isCorrectByTilt = false;
        _isRejectByTilt = false;
        _isTransparent = false;

        initLevels(context, width, ReceiverType.TRIUMPH2, false);
    }

    public DrawLevels(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int width = getScreenSize() / 5;
        dashPath1 = new DashPathEffect(new float[]{5,5},1);
        dashPath2 = new DashPathEffect(new float[]{5,10},1);
        _isLiftAndTilt = false;
        _isCorrectByTilt = false;
        _isRejectByTilt = false;
        _isTransparent = false;

        initLevels(context, width, ReceiverType.TRIUMPH2, false);
    }

    /**
     * Returns the smaller of the screen's pixel width and height. For example, 1080x1920 gives
     * 1080, and the constructors then use 216 as the widget size.
     */
    public static int getScreenSize() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int weight = Resources.getSystem().getDisplayMetrics().heightPixels;

        if(width < weight) return width;
        else return weight;
    }

    /**
     * Resets the calibration state and edge index, stores the size and modes, and loads the
     * normal-mode drawables. setMapMode must run before the check below, because that check reads
     * _isMapMode.
     */
    public void initLevels(Context context, int width, ReceiverType receiverType, boolean isMapMode) {
        _context = context;

        _width = width;
        _paint.setColor(0xff000000);
        _isCalibrated = false;
        _isBeforeCalibration = false;
        _isInCalibration = false;
        _currentEdge = 0;

        setReceiverType(receiverType);
        setMapMode(isMapMode);

        // In map mode none of these drawables are loaded, so they stay null; switching map mode
        // off later still leaves the normal drawing branch without images.
        if (!_isMapMode) {
            _imageBorder1white = getDrawable(R.drawable.levels_body_white);
            _imageBorder1green = getDrawable(R.drawable.levels_body_green);
            _imageBorder1yellow = getDrawable(R.drawable.levels_body_yellow);
            _imageBorder1red = getDrawable(R.drawable.levels_body_red);
            _imageBorder2 = getDrawable(R.drawable.levels_big_circle);
            _imageBorder3 = getDrawable(R.drawable.levels_little_circle);
            _imageBubble = getDrawable(R.drawable.levels_bubble);
            _imageLevelX = getDrawable(R.drawable.levels_horizontal_level);
            _imageLevelY = getDrawable(R.drawable.levels_verticall_level);
            _imageMarkX = getDrawable(R.drawable.levels_horizontal_level_metka);
            _imageMarkY = getDrawable(R.drawable.levels_vertical_level_metka);

            // Drawable alpha runs from 0 to 255, so every image gets the same partial opacity. The
            // transparent branch can only run if _isTransparent was already true when initLevels
            // was called; a later setTransparent call changes onDraw colours but does not change
            // these values.
            int alpha = 100;
            if (_isTransparent) {
                alpha = 85;
                this.setAlpha(0.85f);
            }

            _imageBorder1white.setAlpha(alpha);
            _imageBorder1green.setAlpha(alpha);
            _imageBorder1yellow.setAlpha(alpha);
            _imageBorder1red.setAlpha(alpha);
            _imageBorder2.setAlpha(alpha);
            _imageBorder3.setAlpha(alpha);
            _imageBubble.setAlpha(alpha);
            _imageLevelX.setAlpha(alpha);
            _imageLevelY.setAlpha(alpha);
            _imageMarkX.setAlpha(alpha);
            _imageMarkY.setAlpha(alpha);
        }
    }

    public void setDrawRectangle(Rect drawRectangle) {
        _drawRectangle = drawRectangle;
    }

    public void setReceiverType(ReceiverType receiverType) {
        _receiverType = receiverType;
    }

    /**
     * Both branches report the same size, so the view is always _width by _width whatever the
     * parent's measure specs say.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (widthMeasureSpec > heightMeasureSpec) {
            setMeasuredDimension(_width, _width);
        } else {
            setMeasuredDimension(_width, _width);
        }
    }

    /**
     * Settings made on the shared _paint (colour, style, stroke width, path effect, text size) are
     * not reset between steps, so they carry into later steps and into the next frame.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.getClipBounds(_rcBounds);
        if (_drawRectangle != null) {
            _rcBounds.left = _drawRectangle.left;
            _rcBounds.top = _drawRectangle.top;
            _rcBounds.right = _drawRectangle.right;
            _rcBounds.bottom = _drawRectangle.bottom;
        }

        if (_isMapMode) {

            if (_isCalibrated) {

                // Worked example: with a 400 px wide area, correctedWidth is 200; a level of 9
                // gives an offset of 9*200/45 = 40. The limit is (int)(200*0.95/2) = 95, and the
                // warning threshold is 95/2 = 47 with integer division, so 40 stays green.
                float correctedWidth = _rcBounds.width() / 2f;
                float correctedLevelX = (float) _level_X * correctedWidth / 45;
                int bubbleDistLimit = (int) (correctedWidth * 0.95 / 2);
                boolean isWarning = Math.abs(correctedLevelX) > bubbleDistLimit / 2;
                boolean isError = false;
                // Offsets past the limit are clamped to it and mark the error state. For example,
                // a level of 30 gives 133.3, which is drawn at 95.
                if (correctedLevelX > bubbleDistLimit) {
                    isError = true;
                    correctedLevelX = bubbleDistLimit;
                }
                if (correctedLevelX < -bubbleDistLimit) {
                    correctedLevelX = -bubbleDistLimit;
                    isError = true;
                }

                // The Y axis uses the same scale and limits as X; a warning or error on either
                // axis colours the whole circle.
                float correctedLevelY = (float) _level_Y * correctedWidth / 45;
                if (Math.abs(correctedLevelY) > bubbleDistLimit / 2) {
                    isWarning = true;
                }
                if (correctedLevelY > bubbleDistLimit) {
                    isError = true;
                    correctedLevelY = bubbleDistLimit;
                }
                if (correctedLevelY < -bubbleDistLimit) {
                    correctedLevelY = -bubbleDistLimit;
                    isError = true;
                }

                // The default red and green use an alpha of 50 out of 255, while the default
                // yellow is fully opaque.
                int colorYellow = Color.rgb(0xff, 0xff, 0x1c);
                int colorRed = Color.argb(50, Color.red(0xffff0000), Color.green(0xffff0000),
                        Color.blue(0xffff0000));
                int colorGreen = Color.argb(50, Color.red(0xff00ff00), Color.green(0xff00ff00),
                        Color.blue(0xff00ff00));

                // In lift-and-tilt mode the red and yellow slots are replaced with magenta and a
                // light green, and the circle gets the wider dash pattern. Outside these two modes
                // the path effect is left at whatever an earlier frame set.
                if (_isRejectByTilt || _isLiftAndTilt) {
                    if (_isLiftAndTilt) {

                        colorRed = _isTransparent ? Color.argb(48, 0xff, 0x00, 0xff)
                                : Color.rgb(0xff, 0x00, 0xff);
                        colorYellow = _isTransparent ? Color.argb(48, 60, 250, 160) : Color.rgb( 60, 250,
                                160);
                        _paint.setPathEffect(dashPath2);

                    } else if (_isCorrectByTilt) {
                        _paint.setPathEffect(dashPath1);
                    } else {
                        _paint.setPathEffect(null);
                    }
                }

                // Error takes precedence over warning, and warning takes precedence over the
                // default green.
                int cicleColor = colorGreen;
                if (isError) {
                    cicleColor = colorRed;
                } else if (isWarning) {
                    cicleColor = colorYellow;
                }

                _paint.setStyle(Paint.Style.STROKE);
                _paint.setStrokeWidth(10);
                float centerX = _rcBounds.left + (_rcBounds.width() / 2);
                float centerY = _rcBounds.top + (_rcBounds.height() / 2);

                _paint.setColor(cicleColor);
                // The circle's radius is a quarter of the area width, and its centre is moved by
                // the clamped offsets from the area centre.
                canvas.drawCircle(centerX + correctedLevelX, centerY + correctedLevelY,
                        correctedWidth / 2, _paint);
            } else {
                canvas.drawText(_context.getResources().getString(R.string.no_calibration), 10,
                        _rcBounds.height() / 2 - 20, _paint);
            }

        } else {

            // Fills the rectangles that getTextBounds stored in the previous frame, then zeroes
            // their horizontal edges so this fill is skipped until new labels are measured.
            if (_rcTextX.width() > 0 || _rcTextY.width() > 0) {
                _paint.setColor(_isTransparent ? Color.argb(10, 1, 1, 1) : Color.WHITE);
                _paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(_rcTextX, _paint);
                canvas.drawRect(_rcTextY, _paint);
                _rcTextY.right = _rcTextY.left = _rcTextX.right = _rcTextX.left = 0;
            }

            if (!_isInCalibration && !_isBeforeCalibration) {

                // Layout example for a 600x600 area: the margins are 100. The bubble box is
                // (100,0)-(600,500), the vertical ruler is (0,0)-(70,500), and the horizontal
                // ruler is (100,530)-(600,600).
                int outerMarginX = _rcBounds.width() / 6;
                int outerMarginY = _rcBounds.height() / 6;

                _rcBubble.left = _rcBounds.left + outerMarginX;
                _rcBubble.top = _rcBounds.top;
                _rcBubble.right = _rcBounds.right;
                _rcBubble.bottom = _rcBounds.bottom - outerMarginY;

                _rcLevelYBounds.left = _rcBounds.left;
                _rcLevelYBounds.top = _rcBounds.top;
                _rcLevelYBounds.right = _rcBounds.left + (int) (outerMarginX * 0.7);
                _rcLevelYBounds.bottom = _rcBounds.bottom - outerMarginY;

                _rcLevelXBounds.left = _rcBounds.left + outerMarginX;
                _rcLevelXBounds.top = _rcBounds.bottom - (int) (outerMarginY * 0.7);
                _rcLevelXBounds.right = _rcBounds.right;
                _rcLevelXBounds.bottom = _rcBounds.bottom;

                // White is the border shown when the view is not calibrated. The calibrated path
                // below replaces it with green, yellow or red.
                _imageBorder1 = _imageBorder1white;

                _imageBorder2.setBounds(_rcBubble);
                _imageBorder3.setBounds(_rcBubble);
                _imageBubble.setBounds(_rcBubble);
                _imageLevelX.setBounds(_rcLevelXBounds);
                _imageLevelY.setBounds(_rcLevelYBounds);

                _imageLevelX.draw(canvas);
                _imageLevelY.draw(canvas);

                if (_isCalibrated) {

                    // Both mark sizes come from the rulers' thickness (70 in the example, giving
                    // 63). markWidthX is also used as the mark allowance on the Y axis.
                    int markWidthX = (int) (_rcLevelYBounds.width() * 0.9);
                    int markHeightX = (int) (_rcLevelXBounds.height() * 0.9);

                    // In the 600 px example, centerBubbleWidth is 250 and a level of 9 moves the
                    // bubble by 50. The X limit is (int)(500*0.95/2) = 237, so a warning needs
                    // 50+31.5 > 118 and an error needs more than 237.
                    int centerBubbleWidth = _rcBubble.width() / 2;

                    double levelXMovedBubble = (_level_X * centerBubbleWidth / 45.0);
                    int bubbleDistLimitX = (int) (_rcLevelXBounds.width() * 0.95 / 2);
                    boolean isWarningX = levelXMovedBubble + (markWidthX / 2.0) > bubbleDistLimitX / 2;
                    boolean isErrorX = false;
                    // On the positive side the clamp keeps the whole mark inside the ruler, so the
                    // offset stops at the limit minus half the mark width. On the negative side it
                    // stops at the plain limit.
                    if (levelXMovedBubble + (markWidthX / 2.0) > bubbleDistLimitX) {
                        levelXMovedBubble = bubbleDistLimitX - (markWidthX / 2);
                        isErrorX = true;
                    }
                    if (levelXMovedBubble < -bubbleDistLimitX / 2) {
                        isWarningX = true;
                    }
                    if (levelXMovedBubble < -bubbleDistLimitX) {
                        levelXMovedBubble = -bubbleDistLimitX;
                        isErrorX = true;
                    }

                    double levelYMovedBubble = (_level_Y * centerBubbleWidth / 45.0);
                    int bubbleDistLimitY = (int) (_rcLevelYBounds.height() * 0.95 / 2);
                    boolean isWarningY = levelYMovedBubble + (markWidthX / 2.0) > bubbleDistLimitY / 2;
                    boolean isErrorY = false;
                    if (levelYMovedBubble + (markWidthX / 2.0) > bubbleDistLimitY) {
                        levelYMovedBubble = bubbleDistLimitY - (markWidthX / 2);
                        isErrorY = true;
                    }
                    if (levelYMovedBubble < -bubbleDistLimitY / 2) {
                        isWarningY = true;
                    }
                    if (levelYMovedBubble < -bubbleDistLimitY) {
                        levelYMovedBubble = -bubbleDistLimitY;
                        isErrorY = true;
                    }

                    // These mode checks test the raw levels and can only set flags, never clear
                    // them. Lift-and-tilt uses fixed thresholds of 5 and 15. Reject-by-tilt uses
                    // half of _maximumAngle and the full value; with the default of 35 these are
                    // 17.5 and 35.
                    if (_isLiftAndTilt) {
                        if (Math.abs(_level_X) > 5 || Math.abs(_level_Y) > 5) {
                            isWarningX = isWarningY = true;
                        }
                        if (Math.abs(_level_X) > 15 || Math.abs(_level_Y) > 15) {
                            isErrorX = isErrorY = true;
                        }
                    } else if (_isRejectByTilt) {
                        if (Math.abs(_level_X) > _maximumAngle / 2 || Math.abs(_level_Y) > _maximumAngle / 2) {
                            isWarningX = isWarningY = true;
                        }
                        if (Math.abs(_level_X) > _maximumAngle || Math.abs(_level_Y) > _maximumAngle) {
                            isErrorX = isErrorY = true;
                        }
                    }

                    // The checks run in increasing severity so that red overrides yellow, and
                    // yellow overrides green.
                    _imageBorder1 = _imageBorder1green;

                    if (isWarningX || isWarningY) {
                        _imageBorder1 = _imageBorder1yellow;
                    }

                    if (isErrorX || isErrorY) {
                        _imageBorder1 = _imageBorder1red;
                    }

                    // The bubble's combined offset keeps its direction but its length is capped at
                    // 0.75 of the X limit. For example, offsets of (200,150) have length 250,
                    // which is capped to 177.75 and become (142,106) after truncation.
                    double angle = Math.atan2(levelYMovedBubble, levelXMovedBubble);

                    double maxDist = bubbleDistLimitX * 1.5 / 2;
                    double dist = Math.sqrt(
                            levelXMovedBubble * levelXMovedBubble + levelYMovedBubble * levelYMovedBubble);
                    if (dist > maxDist) {
                        dist = maxDist;
                    }

                    int offsetX = (int) (dist * Math.cos(angle));
                    int offsetY = (int) (dist * Math.sin(angle));

                    _rcMovedBubble.left = _rcBubble.left + offsetX;
                    _rcMovedBubble.top = _rcBubble.top + offsetY;
                    _rcMovedBubble.right = _rcBubble.right + offsetX;
                    _rcMovedBubble.bottom = _rcBubble.bottom + offsetY;

                    // The mark is centred on the ruler's midpoint plus the per-axis offset. In the
                    // example, 100+250+50-31 gives a left edge of 369. The 2 px inset keeps it
                    // inside the ruler's edges.
                    _rcMarkX.left = _rcLevelXBounds.left + (_rcLevelXBounds.width() / 2)
                            + (int) levelXMovedBubble - (markWidthX / 2);
                    _rcMarkX.top = _rcLevelXBounds.top + 2;
                    _rcMarkX.right = _rcMarkX.left + markWidthX;
                    _rcMarkX.bottom = _rcLevelXBounds.bottom - 2;

                    _imageMarkX.setBounds(_rcMarkX);

                    _rcMarkY.left = _rcLevelYBounds.left + 2;
                    _rcMarkY.top = _rcLevelYBounds.top + (_rcLevelYBounds.height() / 2)
                            + (int) levelYMovedBubble - (markHeightX / 2);
                    _rcMarkY.right = _rcLevelYBounds.right - 2;
                    _rcMarkY.bottom = _rcMarkY.top + markHeightX;

                    _imageMarkY.setBounds(_rcMarkY);

                    _imageMarkX.draw(canvas);
                    _imageMarkY.draw(canvas);

                    _paint.setColor(Color.BLACK);

                    // The label size follows the vertical mark's width: above 35 px it uses 25,
                    // above 24 px it uses 20, and otherwise 12.
                    int markYWidth = _rcMarkY.width();
                    if (markYWidth > 35) {
                        _paint.setTextSize(25);
                    } else if (markYWidth > 24) {
                        _paint.setTextSize(20);
                    } else {
                        _paint.setTextSize(12);
                    }
                    _paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                    // The values are truncated toward zero, not rounded. X keeps its sign and Y is
                    // shown without it, so -3.7 on X gives "-3" and on Y gives " 3".
                    String levelXMarkText = String.format(Locale.US, "%2d", (int) _level_X);
                    String levelYMarkText = String.format(Locale.US, "%2d", (int) Math.abs(_level_Y));

                    _paint.getTextBounds(levelXMarkText, 0, levelXMarkText.length(), _rcTextX);
                    _paint.getTextBounds(levelYMarkText, 0, levelYMarkText.length(), _rcTextY);

                    // Each label is centred on its mark using the measured text bounds; the
                    // baseline is half the text height below the mark's centre.
                    canvas.drawText(levelXMarkText, (_rcMarkX.left + _rcMarkX.right) / 2 - _rcTextX.width() / 2,
                            (_rcMarkX.bottom + _rcMarkX.top) / 2 + _rcTextX.height() / 2, _paint);

                    canvas.drawText(levelYMarkText, (_rcMarkY.left + _rcMarkY.right) / 2 - _rcTextY.width() / 2,
                            (_rcMarkY.bottom + _rcMarkY.top) / 2 + _rcTextY.height() / 2, _paint);

                    // The border is drawn after the rulers and labels but before the bubble, so
                    // the bubble appears on top of it.
                    _imageBorder1.setBounds(_rcBubble);
                    _imageBorder1.draw(canvas);

                    if (_isCalibrated) {

                        _imageBubble.setBounds(_rcMovedBubble);
                        _imageBubble.draw(canvas);
                    }

                    // The two ring images use the bubble box set earlier in this frame and are
                    // drawn only in correct-by-tilt mode.
                    if (_isCorrectByTilt) {
                        _imageBorder2.draw(canvas);
                        _imageBorder3.draw(canvas);
                    }

                    if (_isRejectByTilt || _isLiftAndTilt) {

                        // With the default angle of 35 and a centerBubbleWidth of 250, the outer
                        // circle radius is 194.4 and the inner one is 97.2. Lift-and-tilt replaces
                        // these with a third and a ninth of that width, giving 83.3 and 27.8.
                        float allowErrorX = (float) (_maximumAngle / 45.0) * centerBubbleWidth;
                        float allowErrorY = (float) (_maximumAngle / 90.0) * centerBubbleWidth;

                        int allowColor = _isTransparent ? Color.argb(48, 0xff, 0, 0) : 0xffff0000;
                        int warrningColor = _isTransparent ? Color.argb(48, 0xff, 0xff, 0x0) : 0xffffff00;

                        if (_isLiftAndTilt) {
                            allowErrorX = centerBubbleWidth * 0.33333334f;
                            allowErrorY = centerBubbleWidth * 0.11111111f;

                            allowColor = _isTransparent ? Color.argb(48, 0xff, 0x00, 0xff)
                                    : Color.rgb(0xff, 0x00, 0xff);
                            warrningColor = _isTransparent ? Color.argb(48, 60, 250, 160)
                                    : Color.rgb( 60, 250, 160);

                            _paint.setPathEffect(dashPath2);

                        } else if (_isCorrectByTilt) {
                            _paint.setPathEffect(dashPath1);
                        } else {
                            _paint.setPathEffect(null);
                        }

                        // Both circles are stroked around the centre of the fixed bubble box, not
                        // the moved bubble.
                        _paint.setStyle(Paint.Style.STROKE);
                        _paint.setStrokeWidth(5);
                        float centerObjX = _rcBubble.left + (_rcBubble.width() / 2);
                        float centerObjY = _rcBubble.top + (_rcBubble.height() / 2);

                        _paint.setColor(allowColor);
                        canvas.drawCircle(centerObjX, centerObjY, allowErrorX, _paint);
                        _paint.setColor(warrningColor);
                        canvas.drawCircle(centerObjX, centerObjY, allowErrorY, _paint);
                    }
                } else {
                    // Without calibration only the rulers and this message are drawn; the bubble
                    // and its border are skipped.
                    canvas.drawText(_context.getResources().getString(R.string.no_calibration), 10,
                            _rcBounds.height() / 2 - 20, _paint);
                }
            } else {

                if (_imageEdge != null) {

                    // The ratio stays 1 when the image is not a BitmapDrawable (the cast exception
                    // is caught) or when either bitmap side is 1 px or smaller.
                    double ratio = 1.0;
                    try {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) _imageEdge;

                        double realImageWidth = bitmapDrawable.getBitmap().getWidth();
                        double realImageHeight = bitmapDrawable.getBitmap().getHeight();

                        if (realImageWidth > 1 && realImageHeight > 1) {
                            ratio = realImageWidth / realImageHeight;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The image takes the larger side of the area as its width, and its height
                    // follows from the aspect ratio. A 400x300 area and an 800x400 bitmap give a
                    // 400x200 rectangle. _rcBounds is changed here, so the text below is laid out
                    // in this reshaped rectangle.
                    int drawSideSize = 0;
                    if (_rcBounds.width() > _rcBounds.height()) {
                        drawSideSize = _rcBounds.width();
                    } else {
                        drawSideSize = _rcBounds.height();
                    }

                    _rcBounds.right = _rcBounds.left + drawSideSize;
                    _rcBounds.bottom = _rcBounds.top + (int) (drawSideSize / ratio);

                    _imageEdge.setBounds(_rcBounds);

                    _imageEdge.draw(canvas);

                    canvas.drawText(_context.getResources().getString(R.string.view_from_top), _rcBounds.width() / 4,
                            0, _paint);
                }

                // The font size is a twentieth of the area width: a 400 px area gives 20, and the
                // line spacing is 1.3 times that, which is 26.
                float fontSize = _rcBounds.width() / 20f;
                _paint.setTextSize(fontSize);

                String text1 = _context.getString(R.string.top_view_string);
                String text2 = _context.getString(R.string.top_view_string2);
                String text3 = _context.getString(R.string.top_view_string3);

                // During calibration only one message line is kept: the first line for TRIUMPH2
                // and TRIUMPH3, the second line for TRIUMPH1M; the third line is always emptied.
                if (_isInCalibration) {

                    if (_receiverType == ReceiverType.TRIUMPH2 || _receiverType == ReceiverType.TRIUMPH3) {
                        text1 = _context.getString(R.string.do_not_move_string);
                    } else {
                        text1 = "";
                    }

                    if (_receiverType == ReceiverType.TRIUMPH1M) {
                        text2 = _context.getString(R.string.do_not_move_string);
                    } else {
                        text2 = "";
                    }

                    text3 = "";
                }

                // getTextWidths stores one advance per character. The extra slot stays 0, so
                // summing the whole array gives the text width used for centring.
                float[] widths = new float[text1.length() + 1];
                _paint.getTextWidths(text1, widths);

                float textWidth1 = 0;
                for (float elem : widths) {
                    textWidth1 += elem;
                }

                widths = new float[text2.length() + 1];
                _paint.getTextWidths(text2, widths);

                float textWidth2 = 0;
                for (float elem : widths) {
                    textWidth2 += elem;
                }

                float textHeight = 1.3f * fontSize;

                // TRIUMPH2 and TRIUMPH3 stack three lines from the top. Any other type draws the
                // first line at the top and the second below the area's bottom edge, offset by the
                // font and line height.
                if (_receiverType == ReceiverType.TRIUMPH2 || _receiverType == ReceiverType.TRIUMPH3) {

                    canvas.drawText(text1, _rcBounds.left + (_rcBounds.width() - textWidth1) / 2,
                            _rcBounds.top + textHeight, _paint);
                    canvas.drawText(text2, _rcBounds.left + (_rcBounds.width() - textWidth2) / 2,
                            _rcBounds.top + (textHeight * 2), _paint);
                    canvas.drawText(text3, _rcBounds.left + (_rcBounds.width() - textWidth1) / 2,
                            _rcBounds.top + (textHeight * 3), _paint);
                } else {
                    canvas.drawText(text1, _rcBounds.left + (_rcBounds.width() - textWidth1) / 2,
                            _rcBounds.top + textHeight, _paint);
                    canvas.drawText(text2, _rcBounds.left + (_rcBounds.width() - textWidth2) / 2,
                            _rcBounds.bottom - fontSize + (int) (textHeight * 1.2), _paint);
                }
            }
        }
    }

    // Axes are swapped and negated for display.
    public void setLevels(double level_X, double level_Y) {
        // Example: setLevels(3, -7) stores _level_X = 7 and _level_Y = -3. No redraw is requested
        // here.
        _level_X = -level_Y;
        _level_Y = -level_X;
    }

    public void setIsCalibrated(boolean isCalibrated) {
        _isCalibrated = isCalibrated;
    }

    /**
     * Returns null when the view has no context or resources yet. On API 21 and later it loads the
     * drawable with the context theme; earlier versions use the unthemed overload.
     */
    public Drawable getDrawable(int resourceid) {

        if (_context == null || _context.getResources() == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _context.getResources().getDrawable(resourceid, _context.getTheme());
        } else {
            return _context.getResources().getDrawable(resourceid);
        }
    }

    /**
     * Edge numbers 1 to 6 select an image for the receiver type; TRIUMPH1M and a null type both
     * fall through to the TRIUMPH1M image. Any other number clears the image. This call always
     * leaves the in-calibration state cleared and redraws.
     */
    public void setBeforeCalibration(boolean isBeforeCalibration, int edge) {
        _isBeforeCalibration = isBeforeCalibration;
        _isInCalibration = false;
        _currentEdge = edge;

        switch (edge) {
            default:
                _imageEdge = null;
                break;
            case 1:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge1 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge1 : R.drawable.image_levels_triumph1m_edge1);
                break;
            case 2:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge2 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge2 : R.drawable.image_levels_triumph1m_edge2);
                break;
            case 3:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge3 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge3 : R.drawable.image_levels_triumph1m_edge3);
                break;
            case 4:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge4 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge4 : R.drawable.image_levels_triumph1m_edge4);
                break;
            case 5:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge5 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge5 : R.drawable.image_levels_triumph1m_edge5);
                break;
            case 6:
                _imageEdge = getDrawable(_receiverType == ReceiverType.TRIUMPH3
                        ? R.drawable.image_levels_triumph3_edge6 : _receiverType == ReceiverType.TRIUMPH2
                        ? R.drawable.image_levels_triumph2_edge6 : R.drawable.image_levels_triumph1m_edge6);
                break;
        }

        invalidate();
    }

    /**
     * onDraw shows the calibration picture whenever this flag or the before-calibration flag is
     * set.
     */
    public void setIsInCalibration(boolean isInCalibration) {
        _isInCalibration = isInCalibration;
        invalidate();
    }

    public void setMaximumAngle(double maximumAngle) {
        _maximumAngle = maximumAngle;
    }

    /**
     * The flags are independent. In onDraw, lift-and-tilt takes precedence over reject-by-tilt for
     * thresholds and colours. Correct-by-tilt alone still draws the ring images, and its dash
     * pattern applies only when reject-by-tilt is also set.
     */
    public void setCorrectMode(boolean isCorrectByTilt, boolean isRejectByTilt, boolean isLiftAndTilt) {
        _isLiftAndTilt = isLiftAndTilt;
        _isCorrectByTilt = isCorrectByTilt;
        _isRejectByTilt = isRejectByTilt;
    }

    public void setTransparent(boolean isTransparent) {
        _isTransparent = isTransparent;
    }

    /**
     * Changing this after construction does not load or release the normal-mode drawables; only
     * initLevels does that.
     */
    public void setMapMode(boolean isMapMode) {
        _isMapMode = isMapMode;
    }
}
