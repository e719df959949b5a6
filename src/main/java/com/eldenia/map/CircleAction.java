/*
 * Records picked points for a circle and derives its center and radius, either from a center and
 * an edge point or from three points on its arc. addCoordinateWithReference stores each point with
 * its MapItem and recomputes the circle only when the pick count reaches two in mode 0 or three in
 * mode 1. After each pick it starts the completion callback on a new thread. Draw projects the
 * stored points to the screen through the map.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;

public class CircleAction extends BaseAction {
    /**
     * Kept parallel to coordList, so index i of both lists describes the same pick; addCoordinate
     * stores null here.
     */
    public ArrayList<MapItem> idList = new ArrayList<MapItem>();

    /**
     * circleAcionMode==0 - center,edge points
     * circleAcionMode==1 - 3 edge points of arc
     */
    public int circleAcionMode=0;
    /**
     * Runs on a new thread after every pick, not on the caller's thread.
     */
    public Runnable addCompletion=null;
    public MapComponent map = null;
    public ComplexMapItem mapObject;
    public int initColor;

    public Coordinate _center;
    public double _radius=0;

    public CircleAction(MapComponent _map, ComplexMapItem _mapObject, int _initColor, Runnable _ok) {
        map = _map;
        mapObject = _mapObject;
        addCompletion =  _ok;
        initColor = _initColor;
        _radius = 0;
        _center = null;
    }

    public void setCircleActionMode(int value){
        circleAcionMode = value;
    }

    public int circleActionMode(){
        return circleAcionMode;
    }




    /**
     * With mode 0, a third or later pick changes neither center nor radius, because only list
     * sizes 1 and 2 recompute them.
     */
    public void addCoordinateWithReference(Coordinate coord,MapItem item) {

        coordList.add(coord);
        idList.add(item);

        if (circleAcionMode==0 && coordList.size()==1){
            _center = coordList.get(0).clone();
        }

        // Both points go through a grid projection before the plane distance is taken. For
        // example, center at e=100, n=200 and edge at e=103, n=204 give deltas of -3 and -4, so
        // the radius is 5.
        if (circleAcionMode==0 && coordList.size()==2){
            _center = coordList.get(0).clone();
            Coordinate coordCenter = coordList.get(0).clone();
            Coordinate coordEdge = coord.clone();
            ConvertAndFormat cf = ConvertAndFormat.getInstance();
            cf.toCWSGrid(coordCenter);
            cf.toCWSGrid(coordEdge);
            double deltaEast = coordCenter.e() - coordEdge.e();
            double deltaNorth = coordCenter.n() - coordEdge.n();
            double distanceOnPlain = Math.sqrt(deltaEast * deltaEast + deltaNorth * deltaNorth);

            _radius = distanceOnPlain;
        }

        // Fires only at exactly three points; with size 3, get(size - 2) is index 1, so the three
        // points are the picks in order.
        if (circleAcionMode == 1 && coordList.size() == 3) {
            ConvertAndFormat cf = ConvertAndFormat.getInstance();

            Coordinate coord1 = coordList.get(0).clone();
            Coordinate coord2 = coordList.get(coordList.size() - 2).clone();
            Coordinate coord3 = coordList.get(coordList.size() - 1).clone();

            cf.toCWSGrid(coord1);
            cf.toCWSGrid(coord2);
            cf.toCWSGrid(coord3);

            double[] p1 = new double[2];
            p1[0] = coord1.c[0];
            p1[1] = coord1.c[1];

            double[] p2 = new double[2];
            p2[0] = coord2.c[0];
            p2[1] = coord2.c[1];

            double[] p3 = new double[2];
            p3[0] = coord3.c[0];
            p3[1] = coord3.c[1];

            // res follows the order of the c array, and the new center is built from res[0] and
            // res[1] in that order.
            double[] res = CoGoMath.countArcCenter(p1,p2,p3);

            Coordinate edge = coord3;
            double deltaX = edge.n() - res[0];
            double deltaY = edge.e() - res[1];

            // The center height is the mean of the three heights; for example, 10, 12 and 14 give
            // 12. The radius is the distance from the third point to that center.
            _center = new Coordinate(coord1.csid, res[0], res[1], (coord1.h()+coord2.h()+coord3.h())/3);
            _radius = Math.sqrt(deltaX*deltaX + deltaY*deltaY);

        }

        if (addCompletion !=null) {
            new Thread(addCompletion).start();
        }
    }

    /**
     * Converts the given coordinate with toCWS before storing it, and stores no MapItem reference.
     */
    @Override
    public void addCoordinate(Coordinate coord) {
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toCWS(coord);
        addCoordinateWithReference(coord,null);
    }

    /**
     * @return - the last coordinate in this action
     */
    public Coordinate getLastCoordinate() {
        // Returns null when nothing has been picked.
        if (coordList == null || coordList.size() == 0)
            return null;
        else {
            Object obj = coordList.get(coordList.size() - 1);
            if (obj instanceof Coordinate)
                return (Coordinate) obj;
            else
                return coordList.get(coordList.size() - 1);
        }
    }

    /**
     * @return - the last MapItem in this action
     */
    public MapItem getLastMapItem() {
        // With no picks, get(-1) throws IndexOutOfBoundsException.
        return idList.get(idList.size() - 1);
    }

    /**
     * @return сoordinates of circle's center
     */
    public Coordinate getCenter(){
        return _center;
    }

    /**
     * @return circle's radius
     */
    public double getRadius(){
        return _radius;
    }

    /**
     * Set circle's radius
     * @param value radius of circle
     */
    public void setRadius(double value){
        // A manual value holds until a pick reaches the count that recomputes the radius.
        _radius = value;
    }

    /**
     * Draws nothing when map is null; otherwise each non-null point is drawn as a blue 5 px dot.
     */
    @Override
    public void Draw(Canvas g) {
        super.Draw(g);
        {
        if (map != null) {
            ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);

            for (int i = 0; i < coordList.size(); i++) {
                Coordinate coord = coordList.get(i);
                if (coord == null)
                    continue;
                // Cloned so the WGS84 conversion leaves the stored coordinate in its own system.
                coord = coord.clone();
                    convertAndFormat.toWGS84(coord);

                Point drawer = map.convertToScreen(coord);

                g.drawPoint(drawer.x, drawer.y,paint);
            }



        }
        }
    }
}
