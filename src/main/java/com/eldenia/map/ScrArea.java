/*
 * Measures a polygon on a map from the points the user adds, updating its area, perimeter and
 * centre after each addition or removal. updateAreaParams converts the vertices to the CWS grid
 * for the measurements and formats the results into areaString and perimeterString. Once more than
 * two points exist, Draw shows the closed outline with the area label at the centre; before that
 * it shows plain blue dots. addCompletion runs synchronously after every change, so it can read
 * the new strings.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

import java.util.ArrayList;

public class ScrArea extends BaseAction {

	public MapComponent map;

	public String areaString;
	public String perimeterString;
	/**
	 * Absolute enclosed area in grid units, recomputed from zero on each update.
	 */
	public double dArea = 0;

	/**
	 * Average of the stored vertices' lat, lon and alt values, used as the label position.
	 */
	public double cx = 0;
    public double cy = 0;
    public double cz = 0;

    public Runnable addCompletion;

    public ScrArea(MapComponent mapComponent, Runnable addCompletion) {
        this.addCompletion = addCompletion;
	    map = mapComponent;
    }

	public String getAreaString() {
		return areaString;
	}

	public String getPerimeterString() {
		return perimeterString;
	}

    @Override
    public void addCoordinate(Coordinate n_Point){
		super.addCoordinate(n_Point);
		coordList.add(n_Point);
		updateAreaParams();
		if(addCompletion != null)
			addCompletion.run();
    }

    public void updateAreaParams(){
		if(map == null)
			return;
    	// With zero or one point, the previous area, centre and strings stay unchanged.
    	if(coordList.size() <= 1)
    		return;
    	int n = coordList.size();
        double perimeter = 0;

    	cx = 0;
        cy = 0;
        cz = 0;

    	// The centre averages the stored values as they are, not grid coordinates.
    	for(int i=0;i<coordList.size();i++){
    		if(coordList.get(i) instanceof Coordinate) {
                Coordinate coord = coordList.get(i);
                cx += coord.lat();
    			cy += coord.lon();
                cz += coord.alt();
    		}
    	}

    	ConvertAndFormat cnv = ConvertAndFormat.getInstance();

    	dArea = 0;// (need to clean the area)
		// Uses the shoelace formula in the form sum of e_i × (n_next − n_prev), halved, with
		// indices wrapping at both ends. For the unit square (0,0),(1,0),(1,1),(0,1) the terms are
		// 0, 1, 1, 0, giving area 1. The four unit edges give perimeter 4.
		for(int i=0;i<coordList.size();++i){
            if(coordList.get(i) instanceof Coordinate) {
                Coordinate cwsCoord = coordList.get(i).clone();
                // A vertex whose grid conversion fails, or whose neighbours fail, drops out of
                // both the area and the perimeter sums.
                if(!cnv.toCWSGrid(cwsCoord))
                    continue;
                int next, prev;
                if (i == 0)
                    prev = coordList.size() - 1;
                else
                    prev = i - 1;

                if (i == coordList.size() - 1)
                    next = 0;
                else
                    next = i + 1;

                if(coordList.get(prev) instanceof Coordinate && coordList.get(next) instanceof Coordinate) {

                    Coordinate prevCoord = coordList.get(prev).clone();
                    Coordinate nextCoord = coordList.get(next).clone();

                    if(!cnv.toCWSGrid(prevCoord) || !cnv.toCWSGrid(nextCoord))
                        continue;

                    dArea += (cwsCoord.e() * (nextCoord.n() - prevCoord.n()));

                    // perimeter: edge from the previous vertex to this one
                    double dx = cwsCoord.e() - prevCoord.e();
                    double dy = cwsCoord.n() - prevCoord.n();
                    perimeter += Math.sqrt(dx*dx+dy*dy);
                }
            }
		}
		// Taking the absolute value makes the result independent of clockwise or counter-clockwise
		// vertex order.
		dArea = Math.abs(dArea)/2;

        cx/=n;
		cy/=n;
		cz/=n;

		areaString=cnv.areaToStringWithUnits(dArea);

        // The perimeter is a length, so it is formatted with the height formatter's units.
        perimeterString=cnv.heightToStringWithUnits(perimeter);
    }
    /**
     * The measurements are recomputed at once, but when one point is left the old strings remain
     * because updateAreaParams returns early.
     */
    public void removeLastCoordinate(){
		if(coordList != null) {
			if(coordList.size() > 0) {
				coordList.remove(coordList.size() - 1);
				updateAreaParams();
				if(addCompletion != null)
					addCompletion.run();
			}
		}
    }

	/**
	 * Returns coordList itself, so changes made by the caller affect later measurements.
	 */
	public ArrayList<Coordinate> getCoordinates() {
		return coordList;
	}

    @Override
    public void Draw(Canvas canvas) {
        super.Draw(canvas);
        if(coordList.size() > 2 && map != null) {
        	Coordinate nG = null;
        	// The label point starts as a WGS84 coordinate. When a first vertex exists, it is
        	// replaced by a clone of that vertex holding the averaged values.
        	Coordinate nAll = Coordinate.WGS84Coordinate(cx,cy,cz); // (center coordinate)
        	if(coordList != null)
        		if(coordList.size() > 0)
        			if(coordList.get(0) instanceof Coordinate){
        				nG = coordList.get(0).clone();
        				nG.c[0] = cx;
        				nG.c[1] = cy;
                        nG.c[2] = cz;

        				nAll = nG;
        			}
            Point point = map.convertToScreen(nAll);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            paint.setTextSize(50);

            if (areaString != null) {
                float w = paint.measureText(areaString);
                canvas.drawText(areaString,point.x - w/2, point.y - 20, paint);
            }

            Object _last = coordList.get(coordList.size() - 1);
            Object _first = coordList.get(0);

            // The closing edge from last to first is drawn here; the loop below adds the edges
            // between consecutive vertices.
            Point coord1 = map.convertToScreen(_last);
            Point coord2 = map.convertToScreen(_first);

            canvas.drawLine(coord1.x, coord1.y, coord2.x, coord2.y,paint);

            for (int i = 1; i < coordList.size(); i++) {
                Object p = coordList.get(i - 1);
                Object n = coordList.get(i);
                Point start = map.convertToScreen(p);
                Point end = map.convertToScreen(n);
                canvas.drawLine(start.x, start.y, end.x, end.y, paint);
            }
        } else {
        	ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        	Paint paint = new Paint();
        	paint.setAntiAlias(true);
        	paint.setColor(Color.BLUE);
        	paint.setStrokeWidth(5);
        	paint.setTextSize(50);
        	
        	// With fewer than three points, the vertices are only shown as blue dots.
        	for(int i=0;i<coordList.size();i++) {

                if(coordList.get(i) instanceof Coordinate) {
                    Coordinate coordinate = coordList.get(i);
                    if (coordinate != null) {
                        Coordinate item = coordinate.clone();
                        cnv.toWGS84(item);
                        Point point1 = map.convertToScreen(item);
                        canvas.drawPoint(point1.x, point1.y, paint);
                    }
                }
        	}
        }
	}


}
