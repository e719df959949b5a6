/*
 * Draws a received-power chart as a custom view. Power is plotted against frequency, with a dBm
 * scale on the left, a frequency grid labelled in MHz, and one coloured bar per received
 * frequency. setFreqs fixes the frequency range and clears the samples. addUHFSpectrum then
 * appends each sample or averages it into the last one. onDraw fills the background and hands the
 * clip rectangle to drawGraph, which reads the same list. The sample list is only touched inside
 * blocks locked on _spectrumMutex, so adding samples and drawing can run on different threads. A
 * horizontal drag moves the grid by changing _x0.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DrawUHFSpectrum extends View {

    /**
     * Width in pixels reserved on the left for the dBm labels; drawGraph moves the graph's left
     * edge right by this amount.
     */
    public final int DBM_OFFSET = 35;

    /**
     * dbmToY maps -MIN_DB to the bottom of the graph and -MIN_DB + DB_SCALE to the top, so the
     * visible range is -140 to -40 dBm.
     */
    public final float MIN_DB = 140;
    public final float DB_SCALE = 100;

    public Context _context;

    public int _width, _height;
    public Rect _rcBounds = new Rect();
    public Rect _rcGraphBounds = new Rect();
    public Rect _rcTextBounds = new Rect();

    public double _freq0, _stepFreq;

    public ArrayList<ReceiverMessage_ms> _spectrum;

    public String _spectrumMutex = new String("");

    public Paint _paint;

    public Path _spectrumPath = new Path();
    public Path _trianglePath = new Path();

    public float _scale = 0;
    /**
     * A value of -1 means no offset has been set yet; the first onDraw replaces it with the left
     * edge of the clip bounds.
     */
    public float _x0 = -1;

    public int _freqCount = 100;

    public Rect _rcFreq = new Rect();

    public float _initialTouchX, _initialTouchX0;
    public Bitmap _moveBitmap;

    public DrawUHFSpectrum(Context context) {
        super(context);
        int size = getScreenSize();

        initSpectrum(context, size, size);
    }

    /**
     * Returns the smaller of the display's width and height, so each constructor starts the view
     * as a square of that size.
     */
    public static int getScreenSize() {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        if (width < height)
            return width;
        else
            return height;
    }

    public DrawUHFSpectrum(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = getScreenSize();
        initSpectrum(context, size, size);
    }

    public DrawUHFSpectrum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int size = getScreenSize();
        initSpectrum(context, size, size);
    }

    public void initSpectrum(Context context, int width, int height) {

        this._context = context;
        this._width = width;
        this._height = height;
        _paint = new Paint();
        int color = Color.BLACK;
        if (ThemeUtils.isBlackTheme())
            color = Color.WHITE;
        _paint.setColor(color);

        // NaN start and step keep frequency labels from being drawn, and a zero count keeps bars
        // from being drawn, until setFreqs supplies real values.
        this._freq0 = Double.NaN;
        _stepFreq = Double.NaN;
        _freqCount = 0;

        this._spectrum = new ArrayList<>();

        _scale = 1;
        _x0 = -1;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float newX0;
                float x = event.getX();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        _initialTouchX = x;
                        _initialTouchX0 = _x0;
                        _moveBitmap = loadBitmapFromView(DrawUHFSpectrum.this);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        // Dragging left gives a positive delta, which raises _x0 and moves grid
                        // lines left, because drawGraph subtracts _x0 from every x.
                        float deltaX = _initialTouchX - x;
                        newX0 = _initialTouchX0 + deltaX;
                        // At scale 1 with bounds 0 to 500, only newX0 = 0 passes this test. At
                        // scale 2, any newX0 from 0 to 500 passes.
                        float x1 = _rcBounds.width() * (float) 0 / 100;
                        // scroll only while the scaled graph still covers the whole view
                        if (x1 * _scale - newX0 <= _rcBounds.left && _rcBounds.width() * (float) 100 / 100 * _scale - newX0 >= _rcBounds.right) {
                            _x0 = newX0;

                            invalidate();
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        float deltaX = _initialTouchX - x;
                        newX0 = _initialTouchX0 + deltaX;
                        float x1 = _rcBounds.width() * (float) 0 / 100;
                        if (x1 * _scale - newX0 <= _rcBounds.left && _rcBounds.width() * (float) 100 / 100 * _scale - newX0 >= _rcBounds.right) {
                            _x0 = newX0;
                            invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Draws the view into a new ARGB bitmap sized to _rcBounds, which must already be set by an
     * earlier onDraw. createBitmap throws if that width or height is zero.
     */
    public Bitmap loadBitmapFromView(View v) {
        int width = _rcBounds.width();
        int height = _rcBounds.height();
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Changing the range replaces the sample list under the lock, so bars placed for the old range
     * are never drawn against the new axis.
     */
    public void setFreqs(double freq0, double stepFreq, int count) {
        this._freq0 = freq0;
        _stepFreq = stepFreq;
        _freqCount = count;
        synchronized (_spectrumMutex) {
            _spectrum = new ArrayList<ReceiverMessage_ms>();
        }
        invalidate();
    }

    /**
     * Returns true only when the sample starts a new entry. Only the last entry is compared, so a
     * frequency that comes back after a different one gets a second entry. The caller's message
     * object is stored and later changed in place.
     */
    public boolean addUHFSpectrum(ReceiverMessage_ms spectrum) {
        synchronized (_spectrumMutex) {
            if (_spectrum == null)
                return false;

            ReceiverMessage_ms s = null;
            // pwr is read as tenths of a dB, for example -955 becomes -95.5.
            float db = (float) (spectrum.pwr) / (float) 10.0;
            if (_spectrum.size() > 0)
                s = _spectrum.get(_spectrum.size() - 1);

            if (s == null || s.frq != spectrum.frq) {
                spectrum.n = 1;
                spectrum.average_pwr = db;
                _spectrum.add(spectrum);

                return true;
            }
            s.n++;
            // Running mean: with n now 2, a stored average of -95.5 and a new value of -93.5 give
            // (-95.5 * 1 + -93.5) / 2 = -94.5.
            s.average_pwr = (s.average_pwr * (s.n - 1) + db) / s.n;
        }
        return false;

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clip bounds are read again on every draw. This also undoes the DBM_OFFSET shift that
        // drawGraph applied to this same rectangle last time.
        canvas.getClipBounds(_rcBounds);

        if (_x0 == -1)
            _x0 = _rcBounds.left;
        // The background colour is the opposite of the theme's foreground colour chosen in
        // initSpectrum.
        int color = Color.WHITE;
        if (ThemeUtils.isBlackTheme())
            color = Color.BLACK;
        _paint.setColor(color);
        _paint.setStyle(Style.FILL);
        canvas.drawRect(_rcBounds, _paint);
        drawGraph(canvas, _rcBounds, 0, _freqCount, _freq0);
    }

    public void drawGraph(Canvas canvas, Rect rcBounds, int start, int count, double freq0) {
        _paint.setStyle(Style.FILL_AND_STROKE);
        _paint.setColor(Color.BLACK);
        _paint.setTextSize(17);
        _paint.setStrokeWidth(2);

        _paint.getTextBounds("dBm", 0, 3, _rcTextBounds);

        canvas.drawText("dBm", _rcTextBounds.left + (DBM_OFFSET - _rcTextBounds.width()) / 2.0F, rcBounds.top + _rcTextBounds.height(), _paint);

        // Labels -130 to -60 in steps of 10, each centred vertically on its grid line.
        for (int i = 1; i < 9; i++)
        {
            float db = -MIN_DB + ((DB_SCALE / 10) * i);
            String value = String.format("%.0f", db);

            float y = dbmToY(db, rcBounds);
            _paint.getTextBounds(value, 0, value.length(), _rcTextBounds);
            canvas.drawText(value, rcBounds.left + 1, y + _rcTextBounds.height() / 2.0F, _paint);
        }
        // This changes the caller's rectangle. When called from onDraw it is _rcBounds, so the
        // touch handler sees the shifted left edge until the next draw.
        rcBounds.left += DBM_OFFSET;

        _paint.setStyle(Style.STROKE);
        _paint.setColor(Color.LTGRAY);
        _paint.setStrokeWidth(1);
        _paint.setTextSize(17);
        float p;
        boolean isEven;
        // Ten vertical lines at tenths of the width, scaled and shifted by the drag offset. Lines
        // that land outside the graph are skipped.
        for (p = 0; p < 10; p += 1) {
            float pos = (float) (rcBounds.width() * p / 10.0);
            float x = rcBounds.left + pos * _scale - _x0;
            if (x < rcBounds.left || x > rcBounds.right)
                continue;

            if (p % 2 == 0.0) {
                isEven = true;
            } else
                isEven = false;

            canvas.drawLine(x, rcBounds.top, x, rcBounds.bottom, _paint);

            if (isEven) {
                _paint.setStrokeWidth(2);
                _paint.setStyle(Style.FILL_AND_STROKE);
                _paint.setColor(Color.BLACK);

                // With freq0 = 470e6, step 1e6, count 100 and p = 2, pos / width is 0.2, giving
                // 470e6 + 20 * 1e6 = 490e6, drawn as "490".
                double freq = freq0 + (pos / rcBounds.width() * count) * _stepFreq;

                if (_freqCount > 0 && !Double.isNaN(freq)) {
                    String text = String.format("%.0f", freq / 1000000);
                    _paint.getTextBounds(text, 0, text.length(), _rcTextBounds);
                    canvas.drawText(text, x - _rcTextBounds.width() / 2, rcBounds.bottom - _rcTextBounds.height(), _paint);
                }

                _paint.setStrokeWidth(1);
                _paint.setColor(Color.LTGRAY);
                _paint.setStyle(Style.STROKE);
            }
        }

        _paint.setStyle(Style.FILL_AND_STROKE);
        _paint.setColor(Color.BLACK);
        _paint.setStrokeWidth(2);
        _paint.setTextSize(17);
        _paint.getTextBounds("MHz", 0, 3, _rcTextBounds);
        canvas.drawText("MHz", rcBounds.left + rcBounds.width() - _rcTextBounds.width() - 4, rcBounds.bottom - _rcTextBounds.height() - 25, _paint);
        _paint.setStyle(Style.STROKE);
        _paint.setColor(Color.LTGRAY);
        _paint.setStrokeWidth(1);
        // Fifty horizontal lines, with every tenth drawn in black. y is measured from zero, not
        // from rcBounds.top.
        for (p = 0; p < 50; p += 1) {
            float y = (float) (rcBounds.height() * p / 50.0);

            if (p % 10 == 0)
                isEven = true;
            else
                isEven = false;

            if (isEven)
                _paint.setColor(Color.BLACK);
            canvas.drawLine(rcBounds.left, y, rcBounds.right, y, _paint);
            if (isEven)
                _paint.setColor(Color.LTGRAY);
        }

        synchronized (_spectrumMutex) {
            if (_spectrum != null) {
                for (int i = 0; i < _spectrum.size(); i++) {
                    if (count > 0) {
                        float x, y;

                        // The sample's offset from freq0, as a fraction of the whole range (step
                        // times count), sets its position across the graph width.
                        x = rcBounds.left + (float) ((_spectrum.get(i).frq - _freq0) / (_stepFreq * _freqCount) * rcBounds.width());
                        y = _spectrum.get(i).average_pwr;

                        if (count > 0) {
                            // Each bar is one frequency step wide and 10 pixels tall, centred on
                            // the average power.
                            float w = (float) rcBounds.width() / (float) count;
                            _paint.setStyle(Style.FILL_AND_STROKE);
                            float py = dbmToY(y, rcBounds);

                            _rcFreq.left = (int) x;
                            _rcFreq.right = (int) (x + w);
                            _rcFreq.top = (int) py - 5;
                            _rcFreq.bottom = (int) py + 5;
                            int color = Color.RED;
                            // The colour bands match the reference lines drawn below: blue under
                            // -110 dBm, green under -80 dBm, red otherwise.
                            if (y < -110) color = Color.BLUE;
                            else if (y < -80) color = Color.GREEN;

                            _paint.setColor(color);
                            canvas.drawRect(_rcFreq, _paint);
                        }
                    }
                }
            }
        }

        _paint.setStrokeWidth(3);
        // Red line at -80 dBm and blue line at -110 dBm, drawn last so they sit on top of the
        // bars.
        float y = dbmToY(-80, rcBounds);
        _paint.setColor(Color.RED);
        canvas.drawLine(rcBounds.left, y, rcBounds.right, y, _paint);
        y = dbmToY(-110, rcBounds);
        _paint.setColor(Color.BLUE);
        canvas.drawLine(rcBounds.left, y, rcBounds.right, y, _paint);

    }

    /**
     * Linear map from dBm to pixels. For example, -80 dBm gives bottom - height * 60 / 100. Values
     * outside -140 to -40 land outside the rectangle.
     */
    public float dbmToY(float db, Rect rcBounds) {
        float height = rcBounds.height();

        height *= (db + MIN_DB) / DB_SCALE;
        return rcBounds.bottom - height;
    }
}
