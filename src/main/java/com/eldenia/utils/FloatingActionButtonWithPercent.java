/*
 * A floating action button that draws a progress ring and an "epochs/total" counter over its
 * normal look. setPercent stores the values and asks for a redraw only when the percentage
 * changes. onDraw then paints a clockwise arc starting at twelve o'clock, with a sweep
 * proportional to the percentage and a lighter green as it grows. It centers the counter text when
 * total is positive. The paint, rectangles and path are fields reused on each draw.
 */
package com.eldenia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingActionButtonWithPercent extends FloatingActionButton {
    public Paint   _paint = new Paint();
    public Rect    _rcBounds = new Rect();
    public RectF   _rcBoundsF = new RectF();
    public Path    _path = new Path();
    public float   _percent;
    public float   _prevpercent;
    public Rect    _rcTextSize = new Rect();
    public int     _epochs = 0;
    public int     _total = 0;

    public FloatingActionButtonWithPercent(Context context) {
        super(context);
    }

    public FloatingActionButtonWithPercent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButtonWithPercent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPercent(float percent, int epochs, int total) {
        _percent = percent;
        _epochs = epochs;
        _total = total;
        // Only a change in percent triggers invalidate; new epochs or total values with the same
        // percent show up on the next redraw.
        if (_prevpercent != percent) {
            _prevpercent = percent;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero or negative progress draws nothing extra. Values of 99 or more are clamped to 99,
        // so the ring never closes; 50 sweeps 180 degrees.
        if (_percent > 0) {
            if (_percent >= 99)
                _percent = 99;

            canvas.getClipBounds(_rcBounds);

            _paint.setAntiAlias(true);
            _paint.setStyle(Paint.Style.STROKE);
            _paint.setStrokeWidth(15);

            if (_percent < 30)
                _paint.setColor(Color.rgb(32, 128, 32));
            else if (_percent < 45)
                _paint.setColor(Color.rgb(32, 192, 32));
            else if (_percent < 60)
                _paint.setColor(Color.rgb(32, 255, 32));
            else if (_percent < 75)
                _paint.setColor(Color.rgb(96, 255, 96));
            else
                _paint.setColor(Color.rgb(128, 255, 128));

            // The 7-pixel inset is about half the 15-pixel stroke, which keeps the ring inside the
            // clip bounds.
            _rcBoundsF.left = _rcBounds.left + 7;
            _rcBoundsF.top = _rcBounds.top + 7;
            _rcBoundsF.right = _rcBounds.right - 7;
            _rcBoundsF.bottom = _rcBounds.bottom - 7;

            _path.reset();
            float angle = _percent * 360 / 100;
            _path.arcTo(_rcBoundsF, -90, angle, true);
            canvas.drawPath(_path, _paint);

            if (_total > 0) {
                _paint.setStyle(Paint.Style.FILL_AND_STROKE);
                _paint.setStrokeWidth(3);

                _paint.setTextSize(_rcBounds.width() / 3.2f);

                String text = _epochs + "/" + _total;

                _paint.getTextBounds(text, 0, text.length(), _rcTextSize);
                // The text is centered horizontally by its measured width. Shifting it down by a
                // quarter of its height places it near the vertical middle.
                canvas.drawText(text, _rcBounds.centerX() - _rcTextSize.width() / 2, _rcBounds.centerY() + _rcTextSize.height() / 4, _paint);
            }

        }
    }
}
