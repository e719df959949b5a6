/*
 * Builds a measured line on a Google map from a growing list of coordinates held in the inherited
 * coordList, with a matching MapItem reference for each point kept in idList. Each added point
 * moves a single marker to the newest point, and once there are two points it creates or refreshes
 * a polyline through all of them. setLastSegmentLength and setLastSegmentAngle reshape the last
 * segment in grid coordinates. They drop the newest point and post its replacement back through
 * addCoordinateWithReference on the main thread. getVertices exposes the points as PointMapItem
 * copies.
 */
package com.eldenia.map.google;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.R;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;

public class AddLineAction extends BaseAction {
	/**
	 * Single marker for the newest point: created on the first add that has a map, then only
	 * moved.
	 */
	public Marker fMarker = null;
	/**
	 * Created once two points exist; later adds replace its whole point list.
	 */
	public Polyline poly = null;
	public ComplexMapItem mapObject = null;
	/**
	 * Holds references that line up with coordList by index. Both lists grow together on add and
	 * shrink together when a segment is reshaped. It must be assigned before the first add.
	 */
	public ArrayList<MapItem> idList = null;
	public GoogleMap map = null;
	/**
	 * Applied only when the polyline is created; later updates change the points, never the color.
	 */
	public int initColor;
	/**
	 * Started on a new background thread after every add, so it runs alongside the map update that
	 * follows.
	 */
	public Runnable addCompletion = null;

	/**
	 * Nothing is drawn on the canvas; the line is shown through the map's own marker and polyline
	 * objects.
	 */
	@Override
	public void Draw(Canvas c) {
	}

	public void addCoordinateWithReference(Coordinate c, MapItem ref) {
		coordList.add(c);
		idList.add(ref);
		if (addCompletion != null) new Thread(addCompletion).start();

		if (map != null) {
			// This check always passes here because a point was just appended; the marker follows
			// the newest point.
			if (coordList.size() > 0) {
				LatLng prevDot = new LatLng(coordList.get(coordList.size() - 1).lat(), coordList.get(coordList.size() - 1).lon());
				if (fMarker == null) { // if this is the first marker
					fMarker = map.addMarker(new MarkerOptions().position(prevDot).icon(BitmapDescriptorFactory.fromResource(R.drawable.point_measure)).anchor(0.5f, 0.5f));
				} else { // this is not the first marker
					fMarker.setPosition(prevDot);
				}
			}

			// The full point array is rebuilt on each add. For example, a third point yields three
			// LatLng values that replace the polyline's points.
			if (coordList.size() > 1) {
				LatLng[] dots = new LatLng[coordList.size()];
				for (int i = 0; i < coordList.size(); ++i) {
					if (coordList.get(i) instanceof Coordinate) {
						Coordinate coord = coordList.get(i);
						LatLng newDot = new LatLng(coord.lat(), coord.lon());
						dots[i] = newDot;
					}
				}
				if (poly == null) {
					poly = map.addPolyline(new PolylineOptions().add(dots).width(5).color(initColor));
				} else {
					poly.setPoints(Arrays.asList(dots));
				}
			}
		}
	}
	
	@Override
	public void addCoordinate(Coordinate c) {
		// Passes a null reference so idList stays the same length as coordList.
		addCoordinateWithReference(c, null);
	}
	
	/**
	 * Returns the newest point, or null when the list is missing or empty.
	 */
	public Coordinate getLastCoordinate() {
		if ((coordList != null) && (coordList.size() != 0)) {
			Object ret = coordList.get(coordList.size() - 1);
			if (ret instanceof Coordinate)
				return (Coordinate) ret;
			else {
				return coordList.get(coordList.size() - 1);
			}
		} 
		return null;
	}

	/**
	 * Each vertex is wrapped as a separate copy, so changing the returned items leaves the line
	 * untouched.
	 */
	public ArrayList <PointMapItem> getVertices() {
		ArrayList <PointMapItem> list = new ArrayList<PointMapItem>();
		for(Coordinate coord : coordList) {
			list.add(new MapCoordinate(coord));
		}
		return list;
	}
	
	/**
	 * Point copy that meets PointMapItem with empty name, code and comment and zero image and
	 * database values. The map popup therefore hides its code and description rows for it.
	 */
	public class MapCoordinate extends Coordinate implements PointMapItem {
		private static final long serialVersionUID = 1L;

		/**
		 * Copies three components and the CS id, so the source needs at least three components.
		 */
		public MapCoordinate(Coordinate coord) {
			super();
			c[0] = coord.c[0];
			c[1] = coord.c[1];
			c[2] = coord.c[2];
			csid = coord.csid;
		}
		
		@Override
		public Coordinate getCoordinateClone() {
			if ((c == null) || (c.length < 3))
				return null;
			if (c.length >= 4)
				return new Coordinate(csid, c[0], c[1], c[2], c[3]);
			if (c.length >= 3)
				return new Coordinate(csid, c[0], c[1], c[2]);
			if (c.length >= 2)
				return new Coordinate(csid, c[0], c[1], 0);
			return null;
		}

		@Override
		public String getName() {
			return "";
		}
		
		@Override
		public String getCode() {
			return "";
		}
		
		@Override
		public int getDrawableImage() {
			return 0;
		}
		
		@Override
		public String getComment() {
			return "";
		}
		@Override
		public long getDbId() {
			return 0;
		}
		@Override
		public int getDbType() {
			return 0;
		}
	}
	
	/**
	 * Stretches or shrinks the last segment to the given grid length, keeping its direction and
	 * first end. It needs at least two points.
	 */
	public void setLastSegmentLength(double length) {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		Coordinate cp1, cp2;
		cp1 = coordList.get(coordList.size() - 2).clone();
		cp2 = coordList.get(coordList.size() - 1).clone();
		
		// Both ends are projected to the grid so the planar distance below applies.
		cf.toCWSGrid(cp1);
		cf.toCWSGrid(cp2);
		
		double x = cp2.c[0] - cp1.c[0];
		double y = cp2.c[1] - cp1.c[1];
		
		double L = Math.sqrt(x*x + y*y);
		
		final Coordinate sPoint = cp2.clone();
		// Example: with cp1 at (0,0), cp2 at (3,4) and length 10, L is 5 and the new end is (6,8).
		sPoint.c[0] = cp1.c[0] + x * length / L;
		sPoint.c[1] = cp1.c[1] + y * length / L;

		cf.toWGS84(sPoint);
		// If the new point's latitude falls outside -90..90, the method returns and the line stays
		// unchanged.
		if (!cf.isGeographicalCS(sPoint.csid)) {
			Coordinate tmp = sPoint.clone();
			cf.toWGS84(tmp);
			if (tmp.lat() < -90 || tmp.lat() > 90) {
				return;
			}
		} else
		if (sPoint.lat() < -90 || sPoint.lat() > 90) {
			return;
		}

		// The old end and its reference are removed now; the replacement keeps the same reference.
		coordList.remove(coordList.size() - 1);
		final MapItem lastRef = idList.remove(idList.size() - 1);

		// The re-add runs later on the main thread, where map objects are changed. Until then,
		// coordList is one point shorter.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				addCoordinateWithReference(sPoint, lastRef);
			}
		});

	}

	/**
	 * Turns the last segment to the given angle in radians, measured from the first grid axis
	 * toward the second, while keeping its length.
	 */
	public void setLastSegmentAngle(double angle) {
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		Coordinate cp1, cp2;
		cp1 = coordList.get(coordList.size() - 2).clone();
		cp2 = coordList.get(coordList.size() - 1).clone();
		
		cf.toCWSGrid(cp1);
		cf.toCWSGrid(cp2);
		
		double x = cp2.c[0] - cp1.c[0];
		double y = cp2.c[1] - cp1.c[1];
		double L = Math.sqrt(x*x + y*y);
		
		// Example: with L = 5 and angle π/2, newX is about 0 and newY is 5.
		double newX = L * Math.cos(angle);
		double newY = L * Math.sin(angle);

		final Coordinate sPoint = cp2.clone();
		sPoint.c[0] = cp1.c[0] + newX;
		sPoint.c[1] = cp1.c[1] + newY;

		// Same latitude check as setLastSegmentLength: an out-of-range result leaves the line
		// untouched.
		cf.toWGS84(sPoint);
		if (!cf.isGeographicalCS(sPoint.csid)) {
			Coordinate tmp = sPoint.clone();
			cf.toWGS84(tmp);
			if (tmp.lat() < -90 || tmp.lat() > 90) {
				return;
			}
		} else
		if (sPoint.lat() < -90 || sPoint.lat() > 90) {
			return;
		}

		coordList.remove(coordList.size() - 1);
		final MapItem lastRef = idList.remove(idList.size() - 1);

		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				addCoordinateWithReference(sPoint, lastRef);
			}
		});

	}
}
