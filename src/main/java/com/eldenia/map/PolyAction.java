/*
 * Records the vertices of a polyline being drawn on a map and paints them as blue dots. Each
 * coordinate is kept in coordList, with a matching MapItem reference at the same position in
 * idList. Callers add points through addCoordinate or addCoordinateWithReference and undo them
 * with removeCoordinate. They can read back the grid length and bearing of the last segment. Each
 * addition starts addCompletion on a new thread, so that callback runs alongside the caller.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;

public class PolyAction extends BaseAction {

	/**
	 * Snap mode of the latest point added through addCoordinate; 0 when the point was added
	 * without one.
	 */
	public 	int 			m_snapMode;
	public int				initColor;
	public MapComponent map;
	/**
	 * Runs parallel to coordList: entry i is the map item the i-th vertex was taken from, or null
	 * for a free point.
	 */
	public ArrayList<MapItem> idList = new ArrayList<MapItem>();
	public ComplexMapItem mapObject;
	public Runnable addCompletion;

	public PolyAction(MapComponent _map, ComplexMapItem polyline, int mapColor, Runnable addCompletion) {
		map = _map;
		mapObject = polyline;
		this.addCompletion = addCompletion;
		initColor = mapColor;
	}

	public void setColor(int color) {
		initColor = color;
	}

	/**
	 * When the new point has no height (c[2] == 0) but the previous vertex has one, the previous
	 * height is written into the point before it is stored. For example, a last height of 12.5
	 * turns a new 0 into 12.5.
	 */
	public void addCoordinateWithReference(Coordinate n_Point, MapItem id){
		if (coordList != null){
			if (coordList.size() > 0){
				Coordinate lastCoordinate = coordList.get(coordList.size() - 1);
				if(n_Point.c[2] == 0 && lastCoordinate.c[2] != 0){
					n_Point.c[2] = lastCoordinate.c[2];
				}
			}
		}
		coordList.add(n_Point);
		idList.add(id);
		// The completion runs on its own thread, so under Android rules it must not touch views
		// directly.
		if(addCompletion != null)
			new Thread(addCompletion).start();
	}
	/**
	 * Each list drops its last entry separately, so each call undoes one addition.
	 */
	public void removeCoordinate() {
		if (coordList.size() > 0)
			coordList.remove(coordList.size() - 1);
		if (idList.size() > 0)
			idList.remove(idList.size() - 1);
	}
	public int coordinateCount(){
		return coordList.size();
	}

	@Override
	public void addCoordinate(Coordinate n_Point) {
		m_snapMode = 0;
		addCoordinateWithReference(n_Point, null);
	}

    public void addCoordinate(Coordinate n_Point, int snapMode){
        m_snapMode = snapMode;
	    addCoordinateWithReference(n_Point, null);
    }

    public Coordinate getLastCoordinate()
    {
        if(coordList==null)
            return null;
        if(coordList.size()==0)
            return null;
        if (coordList.get(coordList.size() - 1) instanceof Coordinate) {
            return coordList.get(coordList.size() - 1);
        } else {
            return coordList.get(coordList.size() - 1);
        }
    }

    public int getSnapMode()
    {
      return  m_snapMode;
    }

    public Coordinate getCoordinateAt(int index)
    {
        if(coordList==null)
            return null;
        if(coordList.size()<=index)
            return null;
        if (coordList.get(index) instanceof Coordinate) {
            return coordList.get(index);
        } else {
            return coordList.get(index);
        }
    }

    public void modifyCoordinateAt(Coordinate coordinate, int index)
    {
        if(coordList == null)
            return;
        if(coordList.size() <= index)
            return;
        coordList.set(index, coordinate);
    }

    /**
     * Throws IndexOutOfBoundsException when no point has been added.
     */
    public MapItem getLastMapItem(){
	    return idList.get(idList.size() - 1);
    }

    /**
     * Gives the planar distance between the last two vertices after converting both to the CWS
     * grid, or 0 with fewer than two points. For example, (0,0) to (3,4) gives 5.
     */
    public double getLastLength()
    {
        if(coordList==null)
            return 0;
        if(coordList.size()<2)
            return 0;

        Coordinate lastCoord = coordList.get(coordList.size() - 1);
        Coordinate preLastCoord = coordList.get(coordList.size() - 2);

        ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        cnv.toCWSGrid(preLastCoord);
        cnv.toCWSGrid(lastCoord);

        double len= Math.sqrt(
                     (preLastCoord.c[0]-lastCoord.c[0])
                        *
                     (preLastCoord.c[0]-lastCoord.c[0])
                      +
                     (preLastCoord.c[1]-lastCoord.c[1])
                     *
                     (preLastCoord.c[1]-lastCoord.c[1]));
        return  len;
    }

    /**
     * Gives the bearing of the last segment in radians. π/2 − atan2(dx, dy) equals atan2(dy, dx),
     * measured from the grid's first axis toward its second. A segment with dx 0 and dy 1 gives
     * π/2.
     */
    public  double getLastAngle()
    {
        if(coordList==null)
            return 0;
        if(coordList.size()<2)
            return 0;
        Coordinate lastCoord = coordList.get(coordList.size() - 1);
        Coordinate preLastCoord = coordList.get(coordList.size() - 2);
        ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        cnv.toCWSGrid(preLastCoord);
        cnv.toCWSGrid(lastCoord);

        double deltaX =( lastCoord.c[0]-preLastCoord.c[0]);
        double deltaY =( lastCoord.c[1]-preLastCoord.c[1]);

        double angle;

        angle=Math.PI/2-Math.atan2(deltaX,deltaY);

        return  angle;

    }

    @Override
    public void Draw(Canvas canvas)
     {
        super.Draw(canvas);
        if (map == null)
            return;
        ConvertAndFormat cnv = ConvertAndFormat.getInstance();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
		paint.setStrokeWidth(5);
		paint.setTextSize(50);

		// Null entries are skipped. Each point is converted to WGS84 on a clone and then projected
		// to screen pixels.
		for(Coordinate coordinate:coordList) {
			if(coordinate != null) {
				Coordinate item = coordinate.clone();
				cnv.toWGS84(item);
				Point point = map.convertToScreen(item);
				canvas.drawPoint(point.x, point.y, paint);
			}
		}
     }

}
