/*
 * Grip point that sits between two other grips: it draws a stroked square and reports the midpoint
 * of their coordinates.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class SideGripPoint extends GripPoint
{
    public Paint paint;
    public GripPoint firstGrip, secondGrip;

    public SideGripPoint(Context context) {
        super(context);

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);

        Paint.Join mJoin = Paint.Join.MITER;
        paint.setStrokeJoin(mJoin);
        // The alpha byte of this colour is zero, so the setAlpha call below is what makes the
        // stroke visible.
        paint.setColor(0x00EDB81A);
        paint.setStrokeWidth(5);  // default: Hairline-width (1 px)
        paint.setAlpha(255);
    }
    @Override
    public void onDraw(Canvas canvas) {
        // The square is centred on (30, 30) with a half-side of 5 dp; at density 2 it spans 20 to
        // 40.
        float side = dpToPx(5);
        float margin = 30-side;
        canvas.drawRect(margin,margin,30+side,30+side,paint);
    }


    @Override
    public Coordinate getCoordinate()
    {
        // Returns null until both grips are set; the second is cloned and converted into the first
        // one's system so the averages are taken in one system.
        if (firstGrip != null && secondGrip != null){
            Coordinate a1 = firstGrip.getCoordinate();
            Coordinate a2 = secondGrip.getCoordinate().clone();
            ConvertAndFormat.getInstance().convertTo(a2, a1.csid);
            return new Coordinate(a1.csid, (a1.lat() + a2.lat()) / 2, (a1.lon() + a2.lon()) / 2, (a1.alt() + a2.alt()) / 2);
        }

        return null;
    }
}
