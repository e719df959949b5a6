/*
 * Adds stakeout drawing to the OSM map fragment: a target marker joined to the current location by
 * a red line, a red two-point stake line with its own end markers, and a blue outline of the
 * current surface triangle. Each setter looks up the map view, makes a new overlay when the old
 * one is missing or no longer in the overlay manager, updates points and visibility, then
 * invalidates. setPositionAndDirection keeps the target line's first end on the location marker.
 * Map clicks during a StakePosition action add a snapped or raw coordinate to that action. Mode
 * and target-type changes hide every stakeout overlay.
 */
package com.eldenia.map.osm;

import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.R;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.Polyline;

public class StakeoutOsmMapFragment extends JavadOsmMapFragment implements StakeoutComponent  {
	
	/**
	 * Screen point of the latest ACTION_DOWN on drawView, read by the map click handler; null
	 * until the first press.
	 */
	public Point touchPoint;	
	public IconOverlay _targetMarker=null; // marker of the target
	/**
	 * Markers for the first and second ends of the stake line.
	 */
	public IconOverlay _targetMarker1=null; 
	public IconOverlay _targetMarker2=null;
	public Polyline _targetPoly = null; // polyline between the current position and the target
	public Polyline _targetLinePoly = null; // polyline between the two stake line points
	public Polyline _currentTrianglePoly = null; // current sampled facet
	/**
	 * Four points whose last equals the first, so the polyline closes into a triangle.
	 */
	public GeoPoint[] _triangle_points=null;
	
	/**
	 * Hides all stakeout overlays after the base class handles the mode. They are disabled, not
	 * removed, so later setters reuse them while the overlay manager still holds them.
	 */
	public void setStakeoutMode(boolean isStakeout) {
		super.setStakeoutMode(isStakeout);
    	if ( _targetMarker!=null )	
    		_targetMarker.setEnabled(false);
    	if ( _targetPoly!=null ) {
    		_targetPoly.setEnabled(false);
    		_targetPoly.setVisible(false);
    	}
    	if ( _targetMarker1!=null )	
    		_targetMarker1.setEnabled(false);
    	if ( _targetMarker2!=null )	
    		_targetMarker2.setEnabled(false);
    	if ( _targetLinePoly!=null ) {
    		_targetLinePoly.setEnabled(false);
    		_targetLinePoly.setVisible(false);
    	}
    	if ( _currentTrianglePoly!=null ) {
    		_currentTrianglePoly.setEnabled(false);
    		_currentTrianglePoly.setVisible(false);
    	}
	}
	
	/**
	 * Hides the same overlays as setStakeoutMode without calling the base class.
	 */
	public void setStakeTargetType(int aType) {
    	if ( _targetMarker!=null )	
    		_targetMarker.setEnabled(false);
    	if ( _targetPoly!=null ) {
    		_targetPoly.setEnabled(false);
    		_targetPoly.setVisible(false);
    	}
    	if ( _targetMarker1!=null )	
    		_targetMarker1.setEnabled(false);
    	if ( _targetMarker2!=null )	
    		_targetMarker2.setEnabled(false);
    	if ( _targetLinePoly!=null ) {
    		_targetLinePoly.setEnabled(false);
    		_targetLinePoly.setVisible(false);
    	}
    	if ( _currentTrianglePoly!=null ) {
    		_currentTrianglePoly.setEnabled(false);
    		_currentTrianglePoly.setVisible(false);
    	}		
	}
	
	public void setStakeLine(double lat1, double lon1, double lat2, double lon2,boolean aSecondVisible) {
		
		MapView mapView = (MapView)getActivity().findViewById(R.id.osmmap);
		// Returns without drawing when the activity has no map view.
		if ( mapView == null || mapView.getOverlayManager()==null ) return;
		
		// An overlay is rebuilt when it was never made or when the overlay list no longer holds
		// it.
		if ( _targetLinePoly==null || mapView.getOverlayManager().indexOf(_targetLinePoly)<0 ) {
			_targetLinePoly = new Polyline();
			_targetLinePoly.setColor(Color.RED);
			_targetLinePoly.setWidth(5.0f);
			mapView.getOverlays().add(_targetLinePoly);
		}
		
		if ( _targetMarker1==null || mapView.getOverlayManager().indexOf(_targetMarker1)<0  ) {
			_targetMarker1 = new IconOverlay();
			mapView.getOverlays().add(_targetMarker1);
		}
			
		if ( _targetMarker2==null || mapView.getOverlayManager().indexOf(_targetMarker2)<0  ) {
			_targetMarker2 = new IconOverlay();
			mapView.getOverlays().add(_targetMarker2);
		}
		
		_targetMarker1.set(new GeoPoint(lat1, lon1),
			getResources().getDrawable(R.drawable.loc_stake1));	
		_targetMarker1.setEnabled(true);

		_targetMarker2.set(new GeoPoint(lat2, lon2),
				getResources().getDrawable(R.drawable.loc_stake2));	
		// The second marker is always placed, and only its enabled flag follows aSecondVisible.
		// The line still joins both points.
		_targetMarker2.setEnabled(aSecondVisible);

		// Positions are read back from the markers, so the line ends match the marker points
		// exactly.
		_targetLinePoly.setPoints(Arrays.asList(new GeoPoint[] { (GeoPoint)_targetMarker1.getPosition(),
				(GeoPoint)_targetMarker2.getPosition(),  }));
		
		_targetLinePoly.setVisible(true);
		_targetLinePoly.setEnabled(true);
		getView().invalidate();
	}
	
	public void setCurrentSurfaceTriangle(int triangle_no) {
		// The cached number is updated only after the map view is checked. A repeat call with the
		// same number returns here.
		if ( triangle_no== _current_triangle ) return;
		
		MapView mapView = (MapView)getActivity().findViewById(R.id.osmmap);
		if ( mapView == null || mapView.getOverlayManager()==null ) return;
		_current_triangle = triangle_no;
		
		if ( _currentTrianglePoly==null || mapView.getOverlayManager().indexOf(_currentTrianglePoly)<0 ) {
			_currentTrianglePoly = new Polyline();
			_currentTrianglePoly.setColor(Color.BLUE);
			_currentTrianglePoly.setWidth(8.0f);
			mapView.getOverlays().add(_currentTrianglePoly);
		}
		
		if ( _currentTrianglePoly!=null ) {
		
			boolean ok_triangle = false;
			// Negative numbers hide the outline. For zero or more, corners 0 to 2 come from
			// latLngForTrianglePoint, and any null corner hides the outline too.
			if ( triangle_no>=0 ) {
				_triangle_points = new GeoPoint[4];
				ok_triangle = true;
				for ( int i = 0; i<3; ++i ) {
					_triangle_points[i] = latLngForTrianglePoint(triangle_no,i);
					if ( _triangle_points[i]==null ) {
						ok_triangle = false;
						break;
					}
				}
				// Repeating the first corner closes the outline; when a corner failed, this copy
				// is not drawn.
				_triangle_points[3] = _triangle_points[0];
				
			}
			
			if ( ok_triangle ) {
				_currentTrianglePoly.setPoints(Arrays.asList(_triangle_points));
				_currentTrianglePoly.setVisible(true);
				_currentTrianglePoly.setEnabled(true);
			}
			else {
				_currentTrianglePoly.setVisible(false);
				_currentTrianglePoly.setEnabled(false);
			}
		}
		getView().invalidate();
	}
	
	public void setPositionAndDirection(double lat,double lon, double heading) {	
		super.setPositionAndDirection(lat, lon, heading);
		
	    // The target line is moved only while it is shown and both the target and the current
	    // location are known; otherwise its earlier points stay.
	    if ( _targetPoly!=null && _targetPoly.isVisible()!=false && _targetMarker!=null && _targetMarker.isEnabled()!=false && _targetMarker.getPosition()!=null &&
	    	 _locMarker!=null && _locMarker.getLocation()!=null ) {     	
	    	GeoPoint grd[] = new GeoPoint[] { _locMarker.getLocation(), (GeoPoint)_targetMarker.getPosition() };
	    	if ( _targetPoly!=null && _targetPoly.isVisible()!=false ) {
	    		try {
	    			// Exceptions from setPoints are swallowed, so a position update goes on to
	    			// redraw.
	    			_targetPoly.setPoints(Arrays.asList(grd));
	    		}
	    		catch ( Exception e ) {
	    		}
	    	}
	    	_locMarker.setEnabled(true);   
	    	// getActivity returns null while the fragment is not attached, so the redraw is
	    	// skipped then.
	    	if (getActivity()!=null) {
		    	MapView mapView = (MapView)getActivity().findViewById(R.id.osmmap);
		    	if ( mapView!=null )
		    		mapView.invalidate();
	    	}
	    }
	}	
	
	public void setStakePosition(Coordinate stake_position) {
		MapView mapView = (MapView)getActivity().findViewById(R.id.osmmap);
		if ( mapView ==null || mapView.getOverlayManager()==null ) return;
		
		if ( _targetPoly==null || mapView.getOverlayManager().indexOf(_targetPoly)<0  ) {
			_targetPoly = new Polyline();
			_targetPoly.setColor(Color.RED);
			_targetPoly.setWidth(5.0f);
			mapView.getOverlays().add(_targetPoly);
		}
			
		if ( _targetMarker==null || mapView.getOverlayManager().indexOf(_targetMarker)<0  ) {
			_targetMarker = new IconOverlay();
			mapView.getOverlays().add(_targetMarker);
		}
			
		if ( stake_position!=null ) {
			// Works on a copy, so the WGS84 conversion leaves the caller's coordinate unchanged. A
			// failed conversion returns before the marker or the line changes.
			stake_position = stake_position.clone();
			if ( !ConvertAndFormat.getInstance().toWGS84(stake_position) ) return;
			_targetMarker.set(new GeoPoint(stake_position.lat(), stake_position.lon()),
					getResources().getDrawable(R.drawable.loc_stake));	
			_targetMarker.setEnabled(true);
		}
		
		// With a null stake position the marker keeps its previous point, and the line is redrawn
		// only if that point and the current location both exist.
		if ( _locMarker!=null && _targetMarker!=null && _locMarker.getLocation()!=null && _targetMarker.getPosition()!=null ) {
			_targetPoly.setPoints(Arrays.asList(new GeoPoint[] { _locMarker.getLocation(),
					(GeoPoint)_targetMarker.getPosition(),  }));
			_targetPoly.setVisible(true);
			_locMarker.setEnabled(true);
			getView().invalidate();
		}
		
		mapView.invalidate();
	}
	 
	
	public void zoomTarget() {		
		if ( _targetPoly==null || _targetPoly.isVisible()==false) return;
		
		ArrayList<GeoPoint> data = _targetPoly.getPoints();
		Coordinate tc = null;
		for ( int i = 0; i<data.size(); ++i ) {
			tc = Coordinate.WGS84Coordinate(data.get(0).getLatitude(),data.get(0).getLongitude(),0.0);
			if ( tc!=null )
				break;			
		}
		
		// With no points, or a first point that gives no coordinate, nothing is zoomed.
		if ( tc==null ) return;
		double min_lat = tc.lat();
		double max_lat = tc.lat();
		double min_lon = tc.lon();
		double max_lon = tc.lon();
		
		
		// Grows the bounding box from the remaining points: for points (10, 20) and (12, 18) it
		// spans latitude 10 to 12 and longitude 18 to 20.
		for ( int i = 1; i<data.size(); ++i ) {
			tc = Coordinate.WGS84Coordinate(data.get(i).getLatitude(),data.get(i).getLongitude(),0.0);
			if ( tc!=null ) {
				if ( min_lat>tc.lat() )
					min_lat = tc.lat();
				if ( max_lat<tc.lat() )
					max_lat = tc.lat();
				if ( min_lon>tc.lon() )
					min_lon = tc.lon();
				if ( max_lon<tc.lon() )
					max_lon = tc.lon();	
			}
		}
		
		// Passed as max_lat, min_lon, min_lat, max_lon, that is north, west, south, east.
		zoomToBounds(max_lat,min_lon,min_lat,max_lon);
	}

	/**
	 * Converts copies of both ends to WGS84 and passes them to the latitude/longitude overload.
	 * Null ends or a failed conversion change nothing.
	 */
	public void setStakeLine(Coordinate start, Coordinate end,boolean aSecondVisible) {
		if ( start!=null && end!=null ) {
			start = start.clone();
			end = end.clone();
			if ( !ConvertAndFormat.getInstance().toWGS84(start) || !ConvertAndFormat.getInstance().toWGS84(end) ) return;
			setStakeLine(start.lat(),start.lon(),end.lat(),end.lon(),aSecondVisible);
		}
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		View drawView = getActivity().findViewById(R.id.drawView);
		
		if ( drawView!=null ) {
			// Records the press point, then forwards the event to the draw view's own handler so
			// its touch handling and return value stay unchanged.
			drawView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        		touchPoint = new Point((int)event.getX(), (int)event.getY());
		        	}
		        	return drawView.onTouchEvent(event);
		        }});
		}
		
		MapView mapView = (MapView)getActivity().findViewById(R.id.osmmap);		
		if ( mapView !=null ) {
			
			mapView.setClickable(true);
			
			// A click adds one point to the active StakePosition action, using the coordinate
			// under the last press.
			mapView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BaseAction action = getActiveAction();
					if ( action==null || !(action instanceof StakePosition) ) return;
						
						// The position comes from touchPoint, which the draw view listener set;
						// the click event carries none.
						Coordinate pt = convertToMap(touchPoint);
						
						ConvertAndFormat.getInstance().toWGS84(pt);
						
						// snap may return a map point item, a coordinate or something else. Each
						// branch converts a copy to the project system before adding it, and only
						// snapped results mark the screen.
						Object item = snap(new GeoPoint(pt.lat(),pt.lon())); // point, which could be snapped
						
						Point ps = null;
						if ( item instanceof PointMapItem ) {
							// The screen point is taken from the copy before toCWS converts that
							// copy in place.
							Coordinate ptm = ((PointMapItem)item).getCoordinateClone();
							ps = convertToScreen(ptm);
							ConvertAndFormat.getInstance().toCWS(ptm);
							((StakePosition)action).addCoordinate(ptm);
						}
						else if ( item instanceof Coordinate ) {
							Coordinate coord = ((Coordinate)item).clone();
							ConvertAndFormat.getInstance().toCWS(coord);
							((StakePosition)action).addCoordinate(coord);
							ps = convertToScreen((Coordinate)item); 
						}
						else {
							// Unsnapped clicks add the raw map position with height 0 and show no
							// snap mark.
							Coordinate coord = Coordinate.WGS84Coordinate(pt.lat(),pt.lon(),0.0);
							ConvertAndFormat.getInstance().toCWS(coord);
							((StakePosition)action).addCoordinate(coord);
						}
						
						if ( ps!=null )
							showSnapPoint(ps.x, ps.y);
				}
			});
			
		}
	}

}
