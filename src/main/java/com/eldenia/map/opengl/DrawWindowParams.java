/*
 * Holds the map's grid-to-screen transform: a grid center (_centerN/_centerE), a scale from grid
 * units to the -1..1 range, an OpenGL pan (_dNGL/_dEGL) and zoom (_scaleGL), and an optional
 * course-up rotation. Zoom methods build a Boundary from items, points or the map view's region
 * and pass it to computeScaleFromBoundary, which sets the center and scale. Touch handlers need
 * doMoveDown first, because the move and zoom calls offset from the baseline it records.
 * setPositionAndDirection smooths the heading and, depending on the tracking mode, re-centers on
 * the position, while saveMapRegion maps the screen corners back to WGS84.
 */
package com.eldenia.map.opengl;

import android.graphics.Rect;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.List;

public class DrawWindowParams {

	/**
	 * The converters rotate only for COURSE_UP, and only while _currentDirection is not NaN.
	 */
	public enum NorthType {
		NORTH_UP, COURSE_UP, SUN_UP
	}
	
	/**
	 * Each grid conversion here goes through toCWSGrid or toWGS84, and its boolean result decides
	 * whether the converted value is used.
	 */
	public ConvertAndFormat _cws;

	// ============ properties ==============
	public double _maxE;
	/**
	 * Copies of the padded window extent, set together by computeScaleFromBoundary.
	 */
	public double _maxN;
	public double _minN;
	public double _minE;

	// output matrix size
	public Rect _rcBounds;
	
	// unit/pixel scale
	public double _scale;

	// center of the components window in Grid coord.
	public double _windowMinN;
	public double _windowMinE;
	public double _windowMinH;
	public double _windowCenterN;
	public double _windowCenterE;
	public double _windowCenterH;
	public double _windowMaxN;
	public double _windowMaxE;
	public double _windowMaxH;
	
	// center of the components in Grid coord.
	public double _center0N;
	public double _center0E;
	/**
	 * Grid point drawn at the screen center, moved by computeScaleFromBoundary and
	 * zoomTo(Coordinate).
	 */
	public double _centerN;
	public double _centerE;
	
	/**
	 * Mean of up to the last five headings, in degrees, or NaN when the latest update had no
	 * direction.
	 */
	public double _currentDirection;
	/**
	 * Built from the latest raw direction, not from the averaged _currentDirection.
	 */
	public double _courseCos;
	public double _courseSin;
	public boolean _isShowCurrentPosition;
	public Coordinate _currentPosition;
	/**
	 * 0 means north-up without following, 1 means north-up following the position and 2 means
	 * course-up following; any other value leaves _courseUp as it was.
	 */
	public int mPositionTracking;
	
	public DrawWindowParams(ConvertAndFormat cws) {
		_rcBounds = new Rect();

		_center0N = Double.NaN;
		_center0E = Double.NaN;

		_windowCenterN = 0;
		_windowCenterE = 0;
		_windowCenterH = 0;
		_centerN = 0;
		_centerE = 0;

		_scale = 10;
		_isShowCurrentPosition = true;
		_currentDirection = Double.NaN;
		_courseUp = NorthType.NORTH_UP;
		
		_directionValues = new ArrayList<Float>();
		_scaleGL = 1f;
		_dNGL = 0f;
		_dEGL = 0f;
		
		_p = new Point3f(0f, 0f, 0f);
		
		setConvertAndFormat(cws);
	}

	public void setConvertAndFormat( ConvertAndFormat cws)
	{
		_cws = cws;
	}

	public boolean isInitialized() {
		return (_rcBounds != null && _rcBounds.width() != 0 && _rcBounds.height() != 0);
	}

	/**
	 * Keeps the given Rect itself and caches its center in _centerX/_centerY.
	 */
	public void setBounds(Rect rc) {
		_rcBounds = rc;
		
		int weght = 0;
		if (_rcBounds.width() < _rcBounds.height()) {
			weght = _rcBounds.width();
		} else {
			weght = _rcBounds.height();
		}
		
		_centerX = _rcBounds.centerX();
		_centerY = _rcBounds.centerY();
	}









	/**
	 * Returns null when _p, the bounds, c or the converter is missing or when grid conversion
	 * fails; otherwise it reads c's grid n, e and h.
	 */
	public Point3f convertCoordinateToScreen(Coordinate c) {
		if (_p == null) {
			return null;
		}
        
		if (_rcBounds == null) {
			return null;
		}
        
		if (c == null) {
			return null;
		}
        
		if (_cws != null && _cws.toCWSGrid(c)) {
			return convertCoordinateToScreen(c.n(), c.e(), c.h());
		}

		return null;
	}

	/**
	 * Gives normalized units before the OpenGL pan and zoom and before pixel mapping, e.g.
	 * _centerN 100, _scale 0.01 and n 150 give y 0.5.
	 */
	public Point3f convertCoordinateToScreen(double n, double e, double h) {
		Point3f p = new Point3f(0, 0, 0);

		double n1 = (n - _centerN) * _scale;
		double e1 = (e - _centerE) * _scale;
		double h1 = (h - _windowCenterH) * _scale;

		if ((_courseUp == NorthType.COURSE_UP) && !Double.isNaN(_currentDirection)) {

			// Rotates by the course angle so the heading points up; at direction 90 a point east
			// of center (e1 1, n1 0) ends at n2 1, e2 0.
			double n2 = n1 * _courseCos + e1 * _courseSin;
			double e2 = n1 * -_courseSin + e1 * _courseCos;

			n1 = n2;
			e1 = e2;
		}

		p.x = (float) e1;
		p.y = (float) n1;
		p.z = (float) h1;

		return p;
	}

	/**
	 * Applies the same steps with the pan added and the gesture zoom multiplied in, then spreads
	 * -1..1 over half the rect on each side.
	 */
	public Point3f convertCoordinateToScreenWithOGL(double n, double e, double h) 
	{
		double n1 = ((n - _centerN) * _scale + _dNGL) * _scaleGL;
		double e1 = ((e - _centerE) * _scale + _dEGL) * _scaleGL;
		double h1 = (h - _windowCenterH) * _scale * 1;

		if ((_courseUp == NorthType.COURSE_UP) && !Double.isNaN(_currentDirection)) {

			double n2 = n1 * _courseCos + e1 * _courseSin;
			double e2 = n1 * -_courseSin + e1 * _courseCos;

			n1 = n2;
			e1 = e2;
		}
        
		Point3f p = new Point3f(); 
		p.x = (float) (_rcBounds.centerX() + e1*(_rcBounds.width()/2.0));
		// Screen y grows downward, so north is subtracted; height 600 with centerY 300 and n1 0.5
		// gives y 150.
		p.y = (float) (_rcBounds.centerY() - n1*(_rcBounds.height()/2.0));
		p.z = (float) h1;

		return p;
	}

	/**
	 * Inverts convertCoordinateToScreenWithOGL step by step in reverse order; only N and E are
	 * set, so height stays 0.
	 */
	public Coordinate convertScreenToCoordinate(float x, float y) {
		if (_rcBounds ==null) {
			return null;
		}
				
		Coordinate c = newCWSCoordinate();
		
		double e1 = (x - _rcBounds.centerX() )/(_rcBounds.width()/2.0) ;
		double n1 = (_rcBounds.centerY() - y)/(_rcBounds.height()/2.0) ;
		
		if ((_courseUp == NorthType.COURSE_UP) && !Double.isNaN(_currentDirection)) {

			// Transposed rotation, undoing the one applied when drawing.
			double n2 = n1 * _courseCos - e1 * _courseSin;
			double e2 = n1 * _courseSin + e1 * _courseCos;

			n1 = n2;
			e1 = e2;
		}

		// Divides out the gesture zoom before removing the pan, because the pan was added before
		// the zoom was applied.
		double n = n1/_scaleGL - _dNGL;
		n = _centerN + n / _scale;

		double e = e1/_scaleGL - _dEGL;
		e = _centerE + e / _scale;

		c.setN(n);
		c.setE(e);
		
		return c;
	}
	
	
	/**
	 * Uses the converter's coordinate system but swaps in the grid system when that is WGS84, so
	 * screen math stays planar.
	 */
	public Coordinate newCWSCoordinate() {

		CSGUID csid = _cws.getCWS().csid;
		
		if (csid.equals(CSGUID.WGS84GUID())) {
			csid = ConvertAndFormat.CWSGRIDCSID();
		}
		
		return new Coordinate(csid, 0, 0, 0);
	}

	/**
	 * Does nothing when the view or its region is missing or when either corner fails to convert.
	 */
	public void finalZoomToBounds(MapEventListener mapView) {

		MapRegion mr = null;
		if (mapView != null) {
			mr = mapView.getMapRegion();
		}

		if (mr != null) {
			Coordinate cMax = Coordinate.WGS84Coordinate(mr.north, mr.east, 0);
			Coordinate cMin = Coordinate.WGS84Coordinate(mr.south, mr.west, 0);

			if (ConvertAndFormat.getInstance().toCWSGrid(cMax)
					&& ConvertAndFormat.getInstance().toCWSGrid(cMin)) {
				Boundary bd = new Boundary();
				bd.addPoint(cMax.lat(), cMax.lon(), cMax.alt());
				bd.addPoint(cMin.lat(), cMin.lon(), cMin.alt());
				computeScaleFromBoundary(bd);
			}
		}
	}

	/**
	 * Scale is 2/span, so the box maps onto -1..1. The smaller factor wins so both axes fit: spans
	 * N 200, E 100 give 0.01 and 0.02, so scale 0.01. The N and E spans are the padded window
	 * spans, so neither factor is 0.
	 */
	public void computeScaleFromBoundary(Boundary bd) {
		_windowCenterN = (bd.getMinLat() + bd.getMaxLat()) / 2;
		_windowCenterE = (bd.getMinLon() + bd.getMaxLon()) / 2;
		_windowCenterH = (bd.getMinAlt() + bd.getMaxAlt()) / 2;
		_windowMinN = bd.getMinLat();
		_windowMaxN = bd.getMaxLat();
		_windowMinE = bd.getMinLon();
		_windowMaxE = bd.getMaxLon();
		_windowMinH = bd.getMinAlt();
		_windowMaxH = bd.getMaxAlt();

		// A single point or a flat box is widened by 0.001 on each side. Scale below uses
		// these padded spans.
		if (_windowMaxN - _windowMinN < 0.001) {
			_windowMinN = _windowMinN - 0.001;
			_windowMaxN = _windowMaxN + 0.001;
		}

		if (_windowMaxE - _windowMinE < 0.001) {
			_windowMinE = _windowMinE - 0.001;
			_windowMaxE = _windowMaxE + 0.001;
		}

		_minN = _windowMinN;
		_maxN = _windowMaxN;
		_minE = _windowMinE;
		_maxE = _windowMaxE;

		_centerE = _windowCenterE;
		_centerN = _windowCenterN;

		double deltaN = _windowMaxN - _windowMinN;
		double deltaE = _windowMaxE - _windowMinE;
		double deltaH = bd.getMaxAlt() - bd.getMinAlt();

		double windowE = 0;
		if (Math.abs(deltaE) > 0.00000001) {
			windowE = 2.0 / deltaE;
		}

		double windowN = 0;
		if (Math.abs(deltaN) > 0.00000001) {
			windowN = 2.0 / deltaN;
		}

		double windowH = 0;
		if (Math.abs(deltaH) > 0.00000001) {
			windowH = 2.0 / deltaH;
		}

		if (windowE < windowN) {
			_scale = windowE;
		} else {
			_scale = windowN;
		}

	}

	/**
	 * Recurses into ComplexMapItem vertices and adds both corners of an AreaMapItem; items that
	 * fail conversion and other item types add nothing.
	 */
	public void updateBoundaryForObjects(List<MapItem> objects, Boundary bd) {
		for (int i = 0; i < objects.size(); i++) {
			MapItem mitem = objects.get(i);
			
			if (mitem instanceof PointMapItem) {

				Coordinate cc = ((PointMapItem)mitem).getCoordinateClone();
				boolean changed = _cws.toCWSGrid(cc);
				if (changed == true) {
					bd.addPoint(cc.n(), cc.e(), cc.h());
				}
			} else if (mitem instanceof ComplexMapItem) {
				updateBoundaryForObjects(toMapItems(((ComplexMapItem)mitem).getVertices()), bd);
			} else if (mitem instanceof AreaMapItem) {

				AreaMapItem cmin = (AreaMapItem)mitem;
				Coordinate cMin = cmin.getMinCoordinate();
				boolean changed = _cws.toCWSGrid(cMin);
				if (changed == true) {
					bd.addPoint(cMin.n(), cMin.e(), cMin.h());
				}

				Coordinate cMax = cmin.getMaxCoordinate();
				changed = _cws.toCWSGrid(cMax);
				if (changed == true) {
					bd.addPoint(cMax.n(), cMax.e(), cMax.h());
				}

			}
			
		}
	}

	/**
	 * Moves each side in by an eighth of its span (a span of 100 becomes 75) and is skipped once
	 * either span is 0.01 or less; _scale is not changed here.
	 */
	public void zoomIn() {

		double deltaN = Math.abs(_windowMaxN - _windowMinN);
		double deltaE = Math.abs(_windowMaxE - _windowMinE);
		if (deltaN > 0.01 && deltaE > 0.01) {
			_windowMinN += deltaN / 8;
			_windowMaxN -= deltaN / 8;
			_windowMinE += deltaE / 8;
			_windowMaxE -= deltaE / 8;
		}
	}

	/**
	 * Moves each side out by an eighth of its span (100 becomes 125), with no limit.
	 */
	public void zoomOut() {
		double deltaN = Math.abs(_windowMaxN - _windowMinN);
		double deltaE = Math.abs(_windowMaxE - _windowMinE);

		_windowMinN -= deltaN / 8;
		_windowMaxN += deltaN / 8;
		_windowMinE -= deltaE / 8;
		_windowMaxE += deltaE / 8;
	}

	/**
	 * Re-centers on c but keeps the scale; a scale near zero is first reset to 1.
	 */
	public boolean zoomTo(Coordinate c) {
		if (c == null) {
			return false;
		}
		
		if (_rcBounds == null || _rcBounds.width() == 0 || _rcBounds.height() == 0) {
			return false;
		}
		
		if (Math.abs(_scale) < 0.00000001) {
			_scale = 1;
			
		}
		
		// The converter's result is not checked, so c's n and e are read either way.
		ConvertAndFormat.getInstance().toCWSGrid(c);
		
		double deltaN = _rcBounds.width()  / (2 * _scale);
		double deltaE = _rcBounds.height() / (2 * _scale);
		
		_centerN = c.n();
		_centerE = c.e();
		
		return true;
	}

	/**
	 * Returns false only for a null list.
	 */
	public boolean zoomTo(List<MapItem> objects) {
		if (objects==null) {
			return false;
		}
		Boundary bd = new Boundary();
		updateBoundaryForObjects(objects, bd);

		computeScaleFromBoundary(bd);
		
		return true;
	}
	


	/**
	 * Either list may be null; lines are passed on as MapItems through the unchecked cast.
	 */
	public void zoomAll(List<MapItem> points, List<ComplexMapItem> lines) {


		Boundary bd = new Boundary();
		if (points != null) {
			updateBoundaryForObjects(points, bd);
		}
		
		if (lines != null) {
			updateBoundaryForObjects(toMapItems(lines), bd);
		}
		// layout boundary
		computeScaleFromBoundary(bd);
	}

	/**
	 * Coordinates are used as given, with no grid conversion; a single point gets the 0.002
	 * padding from computeScaleFromBoundary.
	 */
	public boolean zoomTarget(Coordinate Position, Coordinate POI) {
		
		if ( (Position == null) && (POI == null)){
			return false;
		}

		Boundary bd = new Boundary();
		if (Position != null) {
			bd.addPoint(Position.n(), Position.e(), Position.h());
		}
		if (POI != null) {
			bd.addPoint(POI.n(), POI.e(), POI.h());
		}
		
		computeScaleFromBoundary(bd);

		return true;
	}

	/**
	 * Records the baseline that the later move and zoom calls build on.
	 */
	public void doMoveDown() {
		// move drawing or component
		_dEGL0 = _dEGL;
		_dNGL0 = _dNGL;
		_scaleGL0 = _scaleGL;
	}

	/**
	 * Divides the pixel drag by half the rect and by the gesture zoom so the map follows the
	 * finger; width 800, dx 200 and _scaleGL 2 give de 0.25.
	 */
	public void doMoveMove(double dx, double dy) {
		//applying changes to ogl parameter
		
		double de = dx/ (_rcBounds.width()/2.0)/_scaleGL;
		double dn = -(dy/ (_rcBounds.height()/2.0))/_scaleGL;

		_dEGL = _dEGL0 + (float)de;
		_dNGL = _dNGL0 + (float)dn;
	}

	public void doMoveUp(double dx, double dy) {
		// done moving drawing
		double de = dx/ (_rcBounds.width()/2.0)/_scaleGL;
		double dn = -(dy/ (_rcBounds.height()/2.0))/_scaleGL;

		_dEGL = _dEGL0 + (float)de;
		_dNGL = _dNGL0 + (float)dn;
		
	}


	/**
	 * A positive scaler multiplies the baseline; a non-positive one uses 2 + scaler, so -0.5 gives
	 * 1.5 times.
	 */
	public void doZoomMove(double scaler) {
		if (scaler > 0) {
			_scaleGL = (float)(_scaleGL0 * scaler);
		} else {
			_scaleGL = (float)(_scaleGL0 * (1+(1+scaler)));
		}
		
	}

	/**
	 * Sets the same final zoom as doZoomMove for the last scaler.
	 */
	public void doZoomUp(double scaler) {
		// done moving drawing
		if (scaler > 0) {
			_scaleGL = (float)(_scaleGL0 * scaler);
		} else {
			_scaleGL = (float)(_scaleGL0 * (1+(1+scaler)));
		}
		
	}




	// screen center
	public  float _centerX;
	public  float _centerY;
	
	/**
	 * Must be non-null for convertCoordinateToScreen(Coordinate) to return a point.
	 */
	public  Point3f _p;
	/**
	 * Gesture zoom, applied after the pan offset.
	 */
	public  float _scaleGL;

	public  float _scaleGL0;

	/**
	 * Pan offset in normalized units, before the gesture zoom.
	 */
	public  float _dNGL;
	public  float _dEGL;
	public  float _dNGL0;
	public  float _dEGL0;

	public NorthType _courseUp;
	
	/**
	 * Sliding window of at most five recent headings for averaging.
	 */
	public ArrayList<Float> _directionValues;
	
	public void setPositionAndDirection(double lat, double lon, double direction) {

		// Reset first, so a NaN direction turns rotation off even if earlier headings were kept.
		_currentDirection = Double.NaN;

		double radValue = direction / 180.0 * Math.PI;
		_courseCos = Math.cos(radValue);
		_courseSin = Math.sin(radValue);

		if (Double.isNaN(direction) == false) {

			_directionValues.add((float) direction);
			
			// remove the first in line
			if (_directionValues.size() > 5) {
				_directionValues.remove(0);
			}
			
			// get averaging
			_currentDirection = CoGoMath.getMeanAngle(_directionValues);
		}

		Coordinate pc = Coordinate.WGS84Coordinate(lat, lon, 0);
        
		// The position is replaced only when conversion succeeds; otherwise the previous one
		// stays.
		boolean changed = _cws.toCWSGrid(pc);
		if (changed == true) {
			_currentPosition = pc;
			_isShowCurrentPosition = true;
		}

		if (mPositionTracking == 0) {
			_courseUp = NorthType.NORTH_UP;
		} else if (mPositionTracking == 1) {
			_courseUp = NorthType.NORTH_UP;
			moveToCurrentLocation();
		} else if (mPositionTracking == 2) {
			_courseUp = NorthType.COURSE_UP;
			moveToCurrentLocation();
		}
	}

	public void moveToCurrentLocation() {
		if (_currentPosition != null) {
			zoomTo(_currentPosition);
		}
	}

	public void setPositionTracking(int value) {
		mPositionTracking = value;

	}

	public int getPositionTracking() {
		return mPositionTracking;
	}

	/**
	 * Converts the top-left and bottom-right screen corners, then takes min and max because
	 * course-up rotation can reorder which corner lies north or east.
	 */
	public void saveMapRegion(MapEventListener mapView) {

		if (mapView != null) {
			// need to convert corner to be able to calculate mapregion.
			Coordinate cmax = convertScreenToCoordinate(_rcBounds.left, _rcBounds.top);
			Coordinate cmin = convertScreenToCoordinate(_rcBounds.right, _rcBounds.bottom);

			boolean changedMax = false;
			if (_cws != null) {
				changedMax = _cws.toWGS84(cmax);
				if (changedMax == true) {
					// cmin is converted only after cmax succeeds, so changedMax is true only if
					// both worked.
					changedMax = _cws.toWGS84(cmin);
				}
			}
			
			if (changedMax == true) {
				// going with WGS84 coordinate.
				double north = cmax.n() > cmin.n() ? cmax.n() : cmin.n();
				double south = cmax.n() < cmin.n() ? cmax.n() : cmin.n();
				double east = cmax.e() > cmin.e() ? cmax.e() : cmin.e();
				double west = cmax.e() < cmin.e() ? cmax.e() : cmin.e();

				MapRegion mr = new MapRegion(north, west, south, east);
				mapView.setMapRegion(mr);
			}
		}
	}
	
	/**
	 * Returns the same list under a MapItem element type, with the elements unchecked.
	 */
	@SuppressWarnings("unchecked")
	public List<MapItem> toMapItems(List<?> item) {
		return (List<MapItem>)item;
	}
}
