/*
 * Draws a blue 3-pixel crosshair through _laserPosition, one full-width horizontal and one
 * full-height vertical line, plus a diagonal from the top-left to the bottom-right corner.
 */
package com.eldenia.jmate.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class JMateSurfaceView extends SurfaceView
{
    public Point _laserPosition;

    public JMateSurfaceView(Context context)
    {
        super(context);
        // SurfaceView skips onDraw by default; each constructor turns drawing on so the lines
        // below appear.
        setWillNotDraw(false);
    }

    public JMateSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public JMateSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // _laserPosition must be assigned before the first draw, since it is read here without a
        // check.
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, _laserPosition.y, this.getWidth(), _laserPosition.y, paint);
        canvas.drawLine(_laserPosition.x, 0, _laserPosition.x, getHeight(), paint);

        canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
    }
}
