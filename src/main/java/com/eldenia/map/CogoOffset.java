/*
 * Computes a point along, and optionally beside, a line set by the first two taps, then lets a
 * later tap choose between the two side candidates. setCogoValues stores the along and offset
 * distances and calls countCogoResult. That method converts both points to CWS, or to grid when
 * the system is geographical, takes the bearing, and steps along it to alongPos. It then steps a
 * quarter turn to each side by offset to fill resCoord. While two candidates are pending, the next
 * addCoordinate keeps the nearer one instead of recording the tap.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class CogoOffset extends BaseAction {
    /**
     * Holds one point when offset is 0 and two candidates on opposite sides otherwise, which the
     * next tap narrows to one; it is null until computed and after clearCoordinates.
     */
    public Coordinate[] resCoord = null;
    public MapComponent map;
    public Runnable addCompletion;
    public double offset = 0;
    /**
     * NaN means no along distance was set, and countCogoResult then uses the full distance from
     * the first point to the second.
     */
    public double along = Double.NaN;
    public Coordinate alongPos = null;
    public Context mContext;

    public CogoOffset(MapComponent map, Context context, Runnable completion){
        addCompletion = completion;
        this.map = map;
        mContext = context;
    }

    public Coordinate[] getOffsetCoord(){
        return resCoord;
    }

    /**
     * With two candidates pending, the tap counts as a choice, not a line point. The tap and each
     * candidate are converted to CWS on clones and compared with distanceBetween, resCoord shrinks
     * to the nearer candidate (the first on a tie), and the tap is not stored. Otherwise the tap
     * joins coordList; the completion runs in both cases.
     */
    @Override
    public void addCoordinate(Coordinate coord){
        super.addCoordinate(coord);
        if(resCoord != null && resCoord.length > 1){
            //Return nearest point if two clicks;
            Coordinate  clickCoord = coord.clone();
            ConvertAndFormat.getInstance().toCWS(clickCoord);
            Coordinate  squotCoord = resCoord[0].clone();
            ConvertAndFormat.getInstance().toCWS(squotCoord);
            double dist1 = (CoGoMath.distanceBetween(
                    clickCoord.lat(), clickCoord.lon(),
                    squotCoord.lat(), squotCoord.lon()));

            squotCoord = resCoord[1].clone();
            ConvertAndFormat.getInstance().toCWS(squotCoord);
            double dist2 = (CoGoMath.distanceBetween(
                    clickCoord.lat(), clickCoord.lon(),
                    squotCoord.lat(), squotCoord.lon()));

            if(dist1 > dist2){
                resCoord = new Coordinate[]{resCoord[1]};
            } else {
                resCoord = new Coordinate[]{resCoord[0]};
            }
        } else {
            coordList.add(coord);
        }
        if(addCompletion != null){
            addCompletion.run();
        }
    }
    @Override
    public void Draw(Canvas canvas) {
        super.Draw(canvas);
        int coordCount = coordList.size();
        // A single point is marked with a red 10dp ring; factor1 turns dp into pixels, so at
        // density 2 the radius is 20 px.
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
            float factor1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
            canvas.drawCircle(pixel1.x, pixel1.y, factor1 * 10, paint);
        }
        // Only the first two points form the line, so later taps added to coordList do not move
        // it.
        if(coordCount > 1 && map != null){
            Coordinate point1 = coordList.get(0).clone();
            Coordinate point2 = coordList.get(1).clone();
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

            // Each result point gets a green ring, and once alongPos is known a green line joins
            // it to the point, showing the perpendicular offset.
            if(resCoord != null) {
                for (int i = 0; i < resCoord.length; i++) {
                    Point pixelQuot = map.convertToScreen(resCoord[i]);
                    paint.setColor(Color.GREEN | 0xFF000000);
                    canvas.drawCircle(pixelQuot.x, pixelQuot.y, factor1 * 10, paint);
                    if(alongPos != null) {
                        Point pixelAlong = map.convertToScreen(alongPos);
                        canvas.drawLine(pixelAlong.x, pixelAlong.y, pixelQuot.x, pixelQuot.y, paint);
                    }
                }
            }

            String lineHUnit = null;
            // The length label appears only when both clones convert to CWS grid coordinates; its
            // value is the easting/northing distance formatted by heightToStringShort.
            if(ConvertAndFormat.getInstance().toCWSGrid(point1) && ConvertAndFormat.getInstance().toCWSGrid(point2)){
                double dE = point1.e() - point2.e();
                double dN = point1.n() - point2.n();
                double dist = Math.sqrt(dE * dE + dN * dN);
                lineHUnit = ConvertAndFormat.getInstance().heightToStringShort(dist);
            }

            if(lineHUnit != null){
                double textWidth = paint.measureText(lineHUnit);
                // The label is drawn only if it fits along the on-screen line and starts at half
                // the spare length to center it: a 300 px line with 100 px of text starts at 100
                // px, lifted 20 px off the path.
                if(lineLen > textWidth){
                    Path myPath = new Path();
                    myPath.moveTo(pixel1.x, pixel1.y);
                    myPath.lineTo(pixel2.x, pixel2.y);
                    paint.setStrokeWidth(0);
                    paint.setColor(Color.RED | 0xFF000000);
                    canvas.drawTextOnPath(lineHUnit, myPath, (float)(lineLen - textWidth) / 2, -20, paint);
                }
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

    public double getOffset(){
        return offset;
    }

    public double getAlong(){
        return along;
    }

    public void setCogoValues(double along, double offset){
        this.offset = offset;
        this.along = along;
        countCogoResult();
    }

    /**
     * The stored coordList entries themselves are converted, not copies, so the first two points
     * stay in CWS (or grid) after this call.
     */
    public final void countCogoResult() {
        if(coordList.size() < 2){
            return;
        }
        Coordinate point1 = coordList.get(0);
        Coordinate point2 = coordList.get(1);

        ConvertAndFormat.getInstance().toCWS(point1);
        ConvertAndFormat.getInstance().toCWS(point2);
        if(ConvertAndFormat.getInstance().isGeographicalCS(point1.csid)){
            ConvertAndFormat.getInstance().toCWSGrid(point1);
            ConvertAndFormat.getInstance().toCWSGrid(point2);
        }
        double bearing = CoGoMath.InverseTaskBearing(point1, point2);
        Coordinate point3 = CoGoMath.DirectTask(point1, bearing, 0,
                Double.isNaN(along)?CoGoMath.distanceBetween(
                        point1.lat(), point1.lon(),
                        point2.lat(), point2.lon()):along, 0);
        alongPos = point3;
        if(offset == 0) {
            resCoord = new Coordinate[]{
                    point3
            };
        } else {
            // Adding and subtracting π/2 turns the bearing a quarter each way, giving two
            // candidates at the same distance from alongPos; with offset 5 they lie 5 units either
            // side of the line.
            Coordinate quotCoord1 = CoGoMath.DirectTask(point3, bearing + Math.PI / 2, 0, offset, 0);
            Coordinate quotCoord2 = CoGoMath.DirectTask(point3, bearing - Math.PI / 2, 0, offset, 0);
            resCoord = new Coordinate[]{
                    quotCoord1, quotCoord2
            };
        }
    }

    /**
     * Copies of the two points that define the line, or null when fewer than two exist.
     */
    public Coordinate[] getLineCoordinates(){
        if(coordList.size() > 1){
            return new Coordinate[]{coordList.get(0).clone(), coordList.get(1).clone()};
        }
        return null;
    }

    /**
     * Besides the base reset, this forgets the result, so the next tap is recorded in coordList
     * instead of being treated as a choice; along, offset and alongPos keep their values.
     */
    @Override
    public void clearCoordinates(){
        super.clearCoordinates();
        if(resCoord != null){
            resCoord = null;
        }
    }
}
