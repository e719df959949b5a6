/*
 * Keeps a list of picked coordinates and draws the latest one as a position marker with its
 * coordinate text. addCoordinate appends and then runs the completion callback, while getPosition
 * and Draw read only the last entry. Draw sizes the marker in dp from the display density and
 * converts the point to screen with the map layer. It labels the marker from a clone converted to
 * CWS, so the stored coordinate is left as it was. With an empty list or no map set, it instead
 * plots each non-null coordinate as a blue point.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class ScrPos extends BaseAction{
    public Runnable addCompletion;
    public Context mContext;
    public MapComponent map;

    public ScrPos(MapComponent m, Context context, Runnable run)
    {
        addCompletion = run;
        mContext = context;
        map = m;
    }

    public Coordinate getPosition()
    {
        // Returns the last added coordinate, or null when none has been added.
        if(coordList.size()>0)
            return coordList.get(coordList.size()-1);
        return null;
    }

    @Override
    public void addCoordinate(Coordinate coord) {
        coordList.add(coord);

        // The callback runs synchronously on the caller's thread, after the coordinate is already
        // in the list.
        if(addCompletion!=null)
            addCompletion.run();
    }

    @Override
    public void Draw(Canvas c) {
        super.Draw(c);
        int size = coordList.size();

        //draw lines and points
        if (size > 0 && map != null) {
            DisplayMetrics metrics;

            if (mContext != null)
                metrics = mContext.getResources().getDisplayMetrics();
            else
                metrics = new DisplayMetrics();

            // pt_1 is pixels per dp; with a density of 2 it is 2, so the ring radius below becomes
            // 40 px.
            float pt_1 = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);

            Coordinate c1 = coordList.get(size - 1);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.RED);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth((int) pt_1);

            Point pl = map.convertToScreen(c1);

            float radius = 20 * pt_1;
            c.drawCircle(pl.x, pl.y, radius, p);

            c.drawLine(pl.x - 5 * pt_1, pl.y, pl.x + 5 * pt_1, pl.y, p);
            c.drawLine(pl.x, pl.y - 5 * pt_1, pl.x, pl.y + 5 * pt_1, p);

            // 14.14 is 20 divided by the square root of 2, so the leader starts on the ring at 45
            // degrees up and right, climbs to (+50, -50) dp, then runs 50 dp to the right.
            c.drawLine(pl.x + 14.14f * pt_1, pl.y - 14.14f * pt_1, pl.x + 50 * pt_1, pl.y - 50 * pt_1, p);
            c.drawLine(pl.x + 50 * pt_1, pl.y - 50 * pt_1, pl.x + 100 * pt_1, pl.y - 50 * pt_1, p);
            p.setTextSize(radius);
            p.setStyle(Paint.Style.FILL);

            ConvertAndFormat f = ConvertAndFormat.getInstance();
            Coordinate c2 = c1.clone();
            f.toCWS(c2);

            String[] strs = f.coordinateToStrings(c2);

            c.drawText(String.format("%s",strs[0]),pl.x+50*pt_1,pl.y-60*pt_1,p);
            c.drawText(String.format("%s",strs[1]),pl.x+50*pt_1,pl.y-25*pt_1,p);
            if(c1.c[2]!=0)
                c.drawText(String.format("%s",strs[2]),pl.x+50*pt_1,pl.y+10*pt_1,p);

        } else {
            ConvertAndFormat f = ConvertAndFormat.getInstance();
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.BLUE);
            p.setStrokeWidth(5);
            p.setTextSize(50);

            for (Coordinate a : coordList) {
                if(a!=null) {
                    Coordinate c2 = a.clone();
                    f.toWGS84(c2);
                    Point pl1 = map.convertToScreen(c2);
                    c.drawPoint(pl1.x, pl1.y, p);
                }
            }

        }
    }


}
