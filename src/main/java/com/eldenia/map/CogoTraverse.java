/*
 * Collects tapped points and shows the latest leg of a traverse together with a result point
 * supplied from outside. Each tap is appended to the inherited coordList before the completion
 * runs. Draw rings a single point; from two points on it draws a red line between the last two,
 * plus a green leg from the last point to resCoord when one has been set. getLineCoordinates
 * returns copies of the same last two points.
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

public class CogoTraverse extends BaseAction {
    /**
     * Set only through setTarverseCoord and never computed here; while it is null the green leg is
     * hidden.
     */
    public Coordinate resCoord = null;
    public MapComponent map;
    public Runnable addCompletion;
    public Context mContext;

    public CogoTraverse(MapComponent map, Context context, Runnable completion){
        addCompletion = completion;
        this.map = map;
        mContext = context;
    }

    public Coordinate getTraverseCoord(){
        return resCoord;
    }

    public void setTarverseCoord(Coordinate coord){
        resCoord = coord;
    }

    /**
     * Every tap is appended, so the drawn line always follows the two most recent taps; the
     * completion runs afterwards and may be null.
     */
    @Override
    public void addCoordinate(Coordinate coord){
        super.addCoordinate(coord);
        coordList.add(coord);
        if(addCompletion != null){
            addCompletion.run();
        }
    }
    @Override
    public void Draw(Canvas canvas) {
        super.Draw(canvas);
        int coordCount = coordList.size();
        if(coordCount == 1 && map != null){
            Coordinate point1 = coordList.get(0).clone();
            Point pixel1 = map.convertToScreen(point1);
            Paint paint = new Paint();
            //enable antialiasing
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED | 0xFF000000);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);
            DisplayMetrics metrics;
            if(mContext!= null){
                metrics = mContext.getResources().getDisplayMetrics();
            } else {
                metrics = new DisplayMetrics();
            }
            // factor1 converts 1dp to pixels, so at density 2 the 10dp ring has a 20 px radius.
            float factor1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
            canvas.drawCircle(pixel1.x, pixel1.y, factor1 * 10, paint);
        }
        if(coordCount > 1 && map != null){
            // The line follows input: after taps A, B and C it joins B and C, the same pair that
            // getLineCoordinates returns.
            Coordinate point1 = coordList.get(coordCount - 2);
            Coordinate point2 = coordList.get(coordCount - 1);
            Coordinate point3 = new Coordinate(point1.csid,
                    (point1.lat() + point2.lat()) / 2,
                    (point1.lon() + point2.lon()) / 2,
                    (point1.alt() + point2.alt()) / 2);
            Point pixel1 = map.convertToScreen(point1);
            Point pixel2 = map.convertToScreen(point2);
            float dX = pixel2.x - pixel1.x;
            float dY = pixel2.y - pixel1.y;
            double lineLen = Math.sqrt(dX * dX + dY * dY);
            Point pixel3 = map.convertToScreen(point3);
            Paint paint = new Paint();
            //enable antialiasing
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED | 0xFF000000);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);
            canvas.drawLine(pixel1.x, pixel1.y, pixel2.x, pixel2.y, paint);
            DisplayMetrics metrics;
            if(mContext!= null){
                metrics = mContext.getResources().getDisplayMetrics();
            } else {
                metrics = new DisplayMetrics();
            }
            float factor1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
            canvas.drawCircle(pixel1.x, pixel1.y, factor1 * 10, paint);
            canvas.drawCircle(pixel2.x, pixel2.y, factor1 * 10, paint);

            // The result leg starts at the last tap, so the traverse point appears as a
            // continuation from the line's end.
            if(resCoord != null) {
                Point pixelTarverseCoord = map.convertToScreen(resCoord);
                paint.setColor(Color.GREEN | 0xFF000000);
                canvas.drawLine(pixel2.x, pixel2.y, pixelTarverseCoord.x, pixelTarverseCoord.y, paint);
                canvas.drawCircle(pixelTarverseCoord.x, pixelTarverseCoord.y, factor1 * 10, paint);
            }
        } else {
            ConvertAndFormat caf = ConvertAndFormat.getInstance();
            Paint paint = new Paint();
            //enable antialiasing
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE | 0xFF000000);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);
            for(Coordinate point: coordList) {
                if(point == null){
                    continue;
                }
                Coordinate point1 = point.clone();
                caf.toWGS84(point1);
                Point pixel1 = map.convertToScreen(point1);
                canvas.drawPoint(pixel1.x, pixel1.y, paint);
            }
        }
    }

    /**
     * Clones of the last two taps in the order they were made, or null with fewer than two.
     */
    public Coordinate[] getLineCoordinates(){
        int coordCount = coordList.size();
        if(coordCount > 1){
            return new Coordinate[]{coordList.get(coordCount - 2).clone(), coordList.get(coordCount - 1).clone()};
        }
        return null;
    }
}
