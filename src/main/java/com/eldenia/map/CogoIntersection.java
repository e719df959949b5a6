/*
 * Finds the points where map features cross and lets the user pick one of them. findIntersections
 * runs the two-feature getIntersections over every ordered pair of features and keeps the result
 * in intersections. That method handles polyline against polyline and polyline against circle,
 * converting each vertex to WGS84 and then to CWS before passing it to CoGoMath.
 * selectIntersectionPoint chooses the stored crossing nearest a tap. Draw shows that choice as a
 * red ring and up to 50 crossings as blue dots, while taps are added to the inherited coordList.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class CogoIntersection extends BaseAction {
    public ArrayList<Coordinate> intersections;
    public MapComponent map;
    public Runnable addCompletion;
    public Context mContext;
    public Coordinate selectedIntersection;


    public CogoIntersection(MapComponent map, Context context, Runnable completion){
        addCompletion = completion;
        this.map = map;
        mContext = context;
    }
    /**
     * The base class handles the tap first, then it is kept in coordList so getLastPosition can
     * return it; the completion runs last and may be null.
     */
    @Override
    public void addCoordinate(Coordinate coord){
        super.addCoordinate(coord);
        coordList.add(coord);
        if(addCompletion != null){
            addCompletion.run();
        }
    }

    public void findIntersections(ComplexMapItem feature[]){
        intersections = getIntersections(feature);
    }

    /**
     * Tests every ordered pair, including each feature against itself, so two features are
     * compared in both orders and each order adds its own results; pairs that answer null add
     * nothing.
     */
    public final ArrayList<Coordinate> getIntersections(ComplexMapItem feature[]){
        ArrayList<Coordinate> retIntersections = new ArrayList<>();
        for(int i = 0; i < feature.length; i++){
            for(int j = 0; j < feature.length; j++){
                ArrayList<Coordinate> inters = getIntersections(feature[i], feature[j]);
                if(inters != null){
                    retIntersections.addAll(inters);
                }
            }
        }
        return retIntersections;
    }

    /**
     * Returns null when a feature has too few vertices, when any line segment gets no answer from
     * the circle test, or when the types are neither line-line nor line-circle; an empty list
     * means a supported pair with no crossing.
     */
    public final ArrayList<Coordinate> getIntersections(ComplexMapItem feature1, ComplexMapItem feature2){
        ArrayList<Coordinate> retIntersections = new ArrayList<>();
        ConvertAndFormat caf = ConvertAndFormat.getInstance();

        // type 1: line, type 4: circle
        if((feature1.getType() == 1 && feature2.getType() == 1) ){
            ArrayList<PointMapItem> vertices1 = feature1.getVertices();
            ArrayList<PointMapItem> vertices2 = feature2.getVertices();
            if(vertices1.size() < 2 || vertices2.size() < 2){
                return null;
            }
            // i is advanced inside the body, so each pass forms the segment (i, i+1); with three
            // vertices that gives segments 0-1 and 1-2, and the loop stops once i reaches size -
            // 1.
            for(int i = 0; i < vertices1.size() - 1; ) {
                Coordinate pStart = getWGSCoordinate(vertices1.get(i));
                i++;
                PointMapItem pm1 = vertices1.get(i);
                Coordinate pEnd = getWGSCoordinate(pm1);
                // Both ends go through getWGSCoordinate and then toCWS in place, so both segments
                // are compared in the same system.
                caf.toCWS(pStart);
                caf.toCWS(pEnd);
                for (int j = 0; j < vertices2.size() - 1; ) {
                    Coordinate pStart2 = getWGSCoordinate(vertices2.get(j));
                    j++;
                    Coordinate pEnd2 = getWGSCoordinate(vertices2.get(j));
                    caf.toCWS(pStart2);
                    caf.toCWS(pEnd2);

                    Coordinate inters = CoGoMath.IntersectionOfTwoLinesTask(pStart, pEnd, pStart2, pEnd2);
                    if(inters != null){
                        retIntersections.add(inters);
                    }
                }
            }
            return retIntersections;
        } else if((feature1.getType() == 1 && feature2.getType() == 4) ||
                (feature1.getType() == 4 && feature2.getType() == 1)){
            // The condition above leaves exactly one of the two features as type 4, so checking
            // feature2 alone is enough to tell which one is the circle.
            ComplexMapItem circle = null, line = null;
            if(feature2.getType() == 4){
                circle = feature2;
                line = feature1;
            } else {
                line = feature2;
                circle = feature1;
            }
            if(circle.getVertices().size() == 0){
                return null;
            }
            if(line.getVertices().size() < 2){
                return null;
            }
            // The circle's first vertex is used as the center and the radius comes from
            // getAngle(); the center gets the same WGS84-then-CWS conversion as the line vertices.
            Coordinate circleCenter = getWGSCoordinate(circle.getVertices().get(0));
            caf.toCWS(circleCenter);
            double X1 = circleCenter.c[0];
            double Y1 = circleCenter.c[1];
            double r = circle.getAngle();
            ArrayList<PointMapItem> points = line.getVertices();

            for(int i = 0; i < points.size() - 1; ) {
                Coordinate pStart = getWGSCoordinate(points.get(i));
                i++;
                PointMapItem pm1 = points.get(i);
                Coordinate pEnd = getWGSCoordinate(pm1);
                caf.toCWS(pStart);
                caf.toCWS(pEnd);
                double X2 = pStart.c[0];
                double Y2 = pStart.c[1];
                double X3 = pEnd.c[0];
                double Y3 = pEnd.c[1];
                double res[] = CoGoMath.LineCircleIntersectionTask(X1, Y1, r, new double[]{X2, Y2}, new double[]{X3, Y3});
                // A null answer for any one segment ends the whole call with null and drops the
                // crossings already found on earlier segments.
                if(res == null){
                    return null;
                }
                // The answer is read as flat x,y pairs: with two or three values it gives one
                // point from res[0..1], and with four or more it adds a second from res[2..3].
                // Each point is a clone of the center with only c[0] and c[1] replaced.
                if(res.length > 1){
                    Coordinate inters = circleCenter.clone();
                    inters.c[0] = res[0];
                    inters.c[1] = res[1];
                    retIntersections.add(inters);
                }
                if(res.length > 3){
                    Coordinate inters = circleCenter.clone();
                    inters.c[0] = res[2];
                    inters.c[1] = res[3];
                    retIntersections.add(inters);
                }
            }

            return retIntersections;
        }
        return null;
    }

    /**
     * Converts the coordinate from getCoordinateClone to WGS84 in place and returns it.
     */
    public Coordinate getWGSCoordinate(PointMapItem pm1) {
        Coordinate pEnd = pm1.getCoordinateClone();
        ConvertAndFormat.getInstance().toWGS84(pEnd);
        return pEnd;
    }

    public Coordinate getLastPosition(){
        if(coordList !=null && coordList.size() > 0){
            return coordList.get(coordList.size()-1);
        }
        return null;
    }

    /**
     * The tap is cloned and converted to CWS to match the stored crossings. Distance is plain
     * Euclidean over c[0] and c[1], and entries that are null or have no c are skipped.
     */
    public void selectIntersectionPoint(Coordinate coord) {
        coord = coord.clone();
        ConvertAndFormat.getInstance().toCWS(coord);
        if(intersections == null) {
            selectedIntersection = null;
            return;
        }
        double minDist = Double.MAX_VALUE;
        selectedIntersection = null;
        if(intersections != null && coord != null && coord.c!=null) {
            for (int i = 0; i < intersections.size(); i++) {
                Coordinate point = intersections.get(i);
                if (point == null || point.c == null) continue;
                double x = point.c[0] - coord.c[0];
                double y = point.c[1] - coord.c[1];
                double dist = Math.sqrt(x * x + y * y);
                // The strict comparison keeps the first of several equally near points. With
                // crossings at (0,0) and (4,0) and a tap at (1,0), the distances are 1 and 3, so
                // (0,0) is selected.
                if (dist < minDist) {
                    minDist = dist;
                    selectedIntersection = point;
                }
            }
        }
    }

    public Coordinate getSelectedIntersection(){
        return selectedIntersection;
    }

    @Override
    public void Draw(Canvas canvas) {
        super.Draw(canvas);
        if(intersections == null){
            return;
        }
        if(selectedIntersection!=null) {
            Coordinate point1 = selectedIntersection.clone();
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
            // factor1 is the pixel size of one density-independent pixel, so the ring radius stays
            // 10dp on any screen; at density 2 that is 20 px.
            float factor1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
            canvas.drawCircle(pixel1.x, pixel1.y, factor1 * 10, paint);
        }
        // Only the first 50 crossings are drawn, each as a filled 3dp dot; the rest stay in
        // intersections and can still be selected.
        int limit = intersections.size() < 50?intersections.size():50;
        for(int i = 0; i < limit; i++) {
            Coordinate point1 = intersections.get(i).clone();
            Point pixel1 = map.convertToScreen(point1);
            Paint paint = new Paint();
            //enable antialiasing
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.BLUE | 0xFF000000);
            paint.setStrokeWidth(3);
            paint.setTextSize(50);
            DisplayMetrics metrics;
            if(mContext!= null){
                metrics = mContext.getResources().getDisplayMetrics();
            } else {
                metrics = new DisplayMetrics();
            }
            float factor1 = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
            canvas.drawCircle(pixel1.x, pixel1.y, factor1 * 3, paint);
        }
    }

}
