/*
 * A map handle view that draws a stroked circle centred at (30, 30). It records which vertices of
 * which items it controls, through a list of object and index pairs plus the point item giving its
 * position. GripManager fills these fields and uses them to place, merge and move handles.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;

public class GripPoint extends View {
    public ArrayList<ObjectIndexPair> objectIndexPairs;
    public PointMapItem coordinate;

    public GripPoint(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setColor(0xEDB81A);
        p.setStrokeWidth(5);
        p.setAlpha(255);

        int cx = 30;
        int cy = 30;
        final int R = 5;

        canvas.drawCircle(cx, cy, dpToPx(R), p);

        super.onDraw(canvas);
    }

    /**
     * Scales by the screen's horizontal dpi over DisplayMetrics.DENSITY_DEFAULT, which is 160: at
     * 320 xdpi, 5 dp gives 10 pixels.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().xdpi;
        return Math.round((float) dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The list is created on first use, and pairs that equals finds already present are skipped.
     */
    public void addObjectIndexPair(ObjectIndexPair objectIndexPair){
        if(objectIndexPairs==null)
            objectIndexPairs=new ArrayList<ObjectIndexPair>();
        if(!objectIndexPairs.contains(objectIndexPair))
            objectIndexPairs.add(objectIndexPair);
    }

    /**
     * True only when the handle's sole pair names the first or last vertex of a ComplexMapItem
     * whose end vertices differ by more than 0.000001 in WGS84 latitude or longitude, an end of an
     * open line; ends closer than that count as joined.
     */
    public Boolean isSingleLineGrip(){
        if(objectIndexPairs.size()>1)
            return false;

        ObjectIndexPair pair = objectIndexPairs.get(0);
        if(!(pair.object instanceof ComplexMapItem))
            return false;

        ComplexMapItem item=(ComplexMapItem)pair.object;
        if(!(pair.index==0 || pair.index == item.getVertices().size()-1))
            return false;

        ArrayList<PointMapItem> points = item.getVertices();
        PointMapItem first = points.get(0);
        PointMapItem last = points.get(points.size()-1);

        Coordinate firstVertex = first.getCoordinateClone();
        Coordinate lastVertex = last.getCoordinateClone();

        ConvertAndFormat.getInstance().toWGS84(firstVertex);
        ConvertAndFormat.getInstance().toWGS84(lastVertex);

        if(Math.abs(firstVertex.lat()-lastVertex.lat())>0.000001 || Math.abs(firstVertex.lon()-lastVertex.lon())>0.000001)
            return true;
        return false;
    }

    public Coordinate getCoordinate(){
        if(coordinate!=null){
            return coordinate.getCoordinateClone();
        }
        return null;
    }
}
