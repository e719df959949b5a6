/*
 * Map fragment that connects a Google map to measuring tools and marker popups. When a dimension
 * line or area is active, taps on the map add WGS84 points at height 0. Taps on markers add the
 * coordinate of the marker's point item. With no tool active, a marker tap opens its info window.
 * markerMap links markers to the items they show, and the click handlers and popup adapter look
 * items up there. Every added point and camera move redraws the overlay view.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.eldenia.cs.CS;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.map.ScrArea;
import com.eldenia.map.ScrLine;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.HashMap;
import java.util.Map;

public class JavadMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener {
	/**
	 * When set, this tool takes precedence over dimArea for map and marker taps.
	 */
	public ScrLine dimLine = null;
	public ScrArea dimArea = null;
	public MapItemClickListener mListner;
	/**
	 * getMap returns this field, so it must be assigned before onStart for the listeners to be
	 * registered.
	 */
	public GoogleMap mMap = null;
	public boolean moveMap;
	public Map<Marker, MapItem> markerMap = new HashMap<Marker, MapItem>();

	/**
	 * Translates text through the hosting activity and returns it unchanged while detached.
	 */
	public String __(String txt) {
		JavadActivity ja = (JavadActivity) getActivity();
		if (ja != null) {
			return ja.__(txt);
		} else {
			return txt;
		}
	}
	
    public GoogleMap getMap() {
    	return mMap;
    }
    
	@Override
    public void onStart() {
	    ((ImageButton) getActivity().findViewById(R.id.imageButton1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getMap() == null) return;
				// Switches between normal and satellite maps; the icon shows the type the next tap
				// will choose.
				if (getMap().getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					((ImageButton)v).setImageResource(R.drawable.map_icon);
				} else {
					getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
					((ImageButton) v).setImageResource(R.drawable.sat_icon);
				}
			}
		});
		GoogleMap g = getMap();
		if (g != null) {
			g.getUiSettings().setZoomControlsEnabled(true);
			g.setOnCameraChangeListener(this);
			g.setInfoWindowAdapter(new PopupAdapter(getActivity().getLayoutInflater()));
			g.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
	
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (dimLine != null) {
						MapItem item = markerMap.get(marker);
						if (item instanceof PointMapItem) {
							Coordinate c = ((PointMapItem)item).getCoordinateClone();
							dimLine.addCoordinate(c);
							invalidateDrawView();
							return true;
						}
					} else if (dimArea != null) {
						MapItem item = markerMap.get(marker);
						if (item instanceof PointMapItem) {
							Coordinate c = ((PointMapItem)item).getCoordinateClone();
							dimArea.addCoordinate(c);
							invalidateDrawView();
							return true;
						}
					} else {
						if (!marker.isInfoWindowShown())
							marker.showInfoWindow();
						return false;
					}
					// While measuring, a marker without a point item falls through to the default
					// handling.
					return false;
				}
			});
			g.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
	
				@Override
				public void onMapClick(LatLng coord) {
					// Every tap is logged, whether or not a tool is active.
					Log.d("Pas", String.format("%f;%f ", coord.latitude, coord.longitude));
					if (dimLine != null) {
						Coordinate c = Coordinate.WGS84Coordinate(coord.latitude, coord.longitude, 0);
						dimLine.addCoordinate(c);
						invalidateDrawView();
					} else if (dimArea != null) {
						Coordinate c = Coordinate.WGS84Coordinate(coord.latitude, coord.longitude, 0);
						dimArea.addCoordinate(c);
						invalidateDrawView();
					}
				}
			});
		}
		moveMap = true;
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Retained across configuration changes, so markerMap and the active tools survive a
        // rotation.
        setRetainInstance(true);
	}

	public class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		public LayoutInflater mInflater = null;
		
		public PopupAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View v = mInflater.inflate(R.layout.map_popup, null);
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(marker.getTitle());
			Coordinate c = null;
			String code = null;
			String comment = null;
			
			// Point items supply their own coordinate, code and comment. Any other marker uses its
			// map position at height 0.
			MapItem item = markerMap.get(marker);
			if (item instanceof PointMapItem) {
				PointMapItem pointItem = (PointMapItem)item;
				c = pointItem.getCoordinateClone();
				code = pointItem.getCode();
				comment = pointItem.getComment();
			} else {
				LatLng mpos = marker.getPosition();
				c = Coordinate.WGS84Coordinate(mpos.latitude, mpos.longitude, 0);
			}
			ConvertAndFormat cf = ConvertAndFormat.getInstance();
			cf.toCWS(c);
			String[] coordinates = cf.coordinateToStrings(c);
			
			// Labels come from the favorite CS matching the coordinate's id, or the default CWS
			// short names otherwise.
			CS cs = null;
			if (c.csid != null)
				cs = CSFavorites.getInstance().findCSFavorite(c.csid);
			String[] coordinateNames;
			if (cs != null)
				coordinateNames = cf.getShortCoordinateNamesForType(cs.type);
			else
				coordinateNames = cf.getCWSShortCoordinateNames();

			tv = (TextView) v.findViewById(R.id.snippetLat);
			tv.setText(String.format("%s: %s", coordinateNames[0] , coordinates[0]));
			tv = (TextView) v.findViewById(R.id.snippetLon);
			tv.setText(String.format("%s: %s", coordinateNames[1] , coordinates[1]));
			tv = (TextView) v.findViewById(R.id.snippetHeight);
			tv.setText(String.format("%s: %s", coordinateNames[2], coordinates[2]));
			tv = (TextView) v.findViewById(R.id.snippetCode);
			// Rows with empty text are hidden, which is always the case for the empty strings
			// MapCoordinate returns.
			if ((code != null) && (code.length() > 0)) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.format("%s: %s", __("Code") , code));
			} else
				tv.setVisibility(View.GONE);
			tv = (TextView) v.findViewById(R.id.snippetDescription);
			if ((comment != null) && (comment.length() > 0)) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(String.format("%s: %s", __("Descr.") , comment));
			} else
				tv.setVisibility(View.GONE);
			v.setClickable(true);
			return v;
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (mListner == null) return;
		MapItem mitem = markerMap.get(marker);
		if (mitem == null) return;
		mListner.onMapItemWindowClick(mitem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		invalidateDrawView();
	}
	
	/**
	 * Does nothing when detached; otherwise it repaints the overlay and makes it visible.
	 */
	public void invalidateDrawView() {
		if (getActivity() == null) return;
		View v = getActivity().findViewById(R.id.drawView);
		if (v != null) {
			v.invalidate();
			v.setVisibility(View.VISIBLE);
		}
	}
	
}
