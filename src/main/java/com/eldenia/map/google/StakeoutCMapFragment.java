/*
 * Shows stakeout guidance on a Google map: a target marker with a red line from the current
 * position, a magenta line between two endpoint markers, and a blue outline of the current surface
 * triangle, together with the user's location marker and camera tracking. refreshStakeoutMarkers
 * creates or removes these map objects once a map exists, and the setters skip or only partly
 * update objects that are still null; setStakeLine also records its endpoints in static fields
 * that later recreation reads. The static _stakeoutType chooses which group is shown, and
 * setCurrentLocationAsync moves the location marker, redraws the red line and steers the camera
 * according to the tracking mode. Map clicks and marker clicks feed coordinates, snapped when
 * possible, into an active StakePosition action.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.R;
import com.eldenia.map.StakePosition;
import com.eldenia.map.StakeoutComponent;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StakeoutCMapFragment extends JavadCMapFragment implements GoogleMap.OnInfoWindowClickListener, StakeoutComponent {

    /**
     * The marker and polyline fields below are created by refreshStakeoutMarkers and can be null
     * before it runs or after stakeout mode ends, so they are checked for null before use.
     */
    public Marker targetMarker;
    /**
     * Red line from the location marker to the target marker; refreshStakeoutMarkers replaces it
     * on every call with a hidden line at (0,0).
     */
    public Polyline directionPoly;


    public Marker targetLine1Marker;
    public Marker targetLine2Marker;
    public Polyline targetLinePoly;
    /**
     * Blue closed outline of the current surface triangle; _triangle_points holds four points with
     * the last repeating the first, and is kept so a recreated polyline can be redrawn, but it may
     * hold nulls after a failed conversion.
     */
    public Polyline _currentTrianglePoly = null;
    public LatLng[] _triangle_points;
    public int processCount = 0;
    /**
     * Heading samples passed to getMeanAngle in setPositionAndDirection.
     */
    public ArrayList<Double> directionValues = new ArrayList<Double>();

    /**
     * Static, so it is shared by all instances of this fragment and outlives any one of them.
     * Values handled here: 0 or 1 show the target marker and red line, 1 also shows the endpoint
     * line, 2 shows only the triangle, and -1 hides the red line in setLocationHidden.
     */
    public static int _stakeoutType;
    /**
     * Written by setStakeLine even when the endpoint markers do not exist yet, and read by
     * refreshStakeoutMarkers when it creates them.
     */
    public static LatLng _line_pos1;
    public static LatLng _line_pos2;


    /**
     * Last averaged heading in degrees, used as the location marker rotation and as the camera
     * bearing in the heading-up tracking mode; NaN when no heading is known.
     */
    public double m_direction;
    /**
     * Holds the negated value given to setBearingAngle and is used as the camera bearing in
     * tracking modes 0 and 1.
     */
    public double m_bearing = 0;

    public StakeoutCMapFragment() {
        super();
        // The no-argument constructor shows the current position and leaves clustering as the
        // superclass sets it.
        this.showCurrentPosition = true;
    }

    public StakeoutCMapFragment(boolean showCurrentPosition) {
        super();
        this.showCurrentPosition = showCurrentPosition;
        // This constructor always disables clustering, whatever showCurrentPosition is.
        this.disableClusters = true;
    }

      @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

          // The click listeners can only be attached once the map is ready, so they are registered
          // from the getMapAsync callback.
          this.getMapAsync(new OnMapReadyCallback() {
              @Override
              public void onMapReady(final GoogleMap googleMap) {
                  googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                      @Override
                      public void onMapClick(LatLng latLng) {
                          // A tap has one of two effects: with a StakePosition action it supplies
                          // a coordinate to that action, and with no action outside stakeout mode
                          // it selects a map item; any other action makes the tap do nothing.
                          BaseAction activeAction = getActiveAction();
                          if (activeAction != null && activeAction instanceof StakePosition) {

                              // snap returns null when nothing is near enough; a snapped
                              // coordinate is projected to screen pixels to place the snap
                              // indicator.
                              Coordinate snapCoordinate = snap(latLng);
                              if (snapCoordinate != null) {
                                  LatLng l = new LatLng(snapCoordinate.lat(), snapCoordinate.lon());
                                  Point p = getMap().getProjection().toScreenLocation(l);
                                  showSnapPoint(p.x, p.y);
                              } else {
                                  // Hiding the indicator and redrawing keeps an earlier snap point
                                  // from staying on screen.
                                  snapPoint.Visible = false;
                                  invalidateDrawView();
                              }

                              Coordinate location = null;
                              if (snapCoordinate != null) {
                                  location = snapCoordinate;
                              } else {
                                  // An unsnapped tap becomes a WGS84 coordinate with height 0,
                                  // which is passed to toCWS before it is handed to the action.
                                  location = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0);
                                  ConvertAndFormat.getInstance().toCWS(location);
                              }
                              ((StakePosition) activeAction).addCoordinate(location);

                          } else if (activeAction == null && !_isStakeoutMode) {
                              // Selection happens only when no action is active and stakeout mode
                              // is off; an activity that implements UpdateMapAfterUserInteraction
                              // is then told to refresh.
                              ComplexMapItem item = selectAtPoint(new LatLng(latLng.latitude, latLng.longitude));
                              addToSelection(item);
                              if (getActivity() instanceof UpdateMapAfterUserInteraction) {
                                  ((UpdateMapAfterUserInteraction) getActivity()).onUpdateMapAfterUserInteraction();
                              }
                          }
                      }
                  });


                  googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                      @Override
                      public boolean onMarkerClick(Marker marker) {
                          // The test reads the activeAction field, and the local variable below,
                          // filled from getActiveAction, shadows it. Whenever the field is
                          // non-null the click is consumed by returning true, even if the action
                          // is not a StakePosition, so the map's default marker handling is
                          // suppressed.
                          if (activeAction != null) {
                              BaseAction activeAction = getActiveAction();
                              if (activeAction != null && activeAction instanceof StakePosition) {

                                  LatLng latLng = marker.getPosition();

                                  // Same snapping and coordinate handling as a map tap, but using
                                  // the clicked marker's position.
                                  Coordinate snapCoordinate = snap(latLng);
                                  if (snapCoordinate != null) {
                                      LatLng l = new LatLng(snapCoordinate.lat(), snapCoordinate.lon());
                                      Point p = getMap().getProjection().toScreenLocation(l);
                                      showSnapPoint(p.x, p.y);
                                  } else {
                                      snapPoint.Visible = false;
                                      invalidateDrawView();
                                  }


                                  Coordinate location = null;
                                  if (snapCoordinate != null) {
                                      location = snapCoordinate;
                                  } else {
                                      location = Coordinate.WGS84Coordinate(latLng.latitude, latLng.longitude, 0);
                                      ConvertAndFormat.getInstance().toCWS(location);
                                  }
                                  ((StakePosition) activeAction).addCoordinate(location);
                              }
                              return true;
                          }
                          // With no active action the cluster manager decides; returning false
                          // lets the map run its default marker-click behaviour.
                          return clusterManager != null ? clusterManager.onMarkerClick(marker) : false;
                      }
                  });
              }
          });
    }


    @Override
    public void onStart() {
        super.onStart();
        // A fragment no longer attached to an activity skips the map setup.
        if (getActivity() == null) return;
		if (getMap() != null) {
			// The built-in compass is turned off; map bearing is set by the tracking code in this
			// class.
			getMap().getUiSettings().setCompassEnabled(false);
		}
    }

    /**
     * A NaN bearing is ignored and the previous value kept; others are stored negated, so a
     * bearing of 30 becomes -30 and later the camera bearing in modes 0 and 1.
     */
    public void setBearingAngle(double bearing) {
        if (!Double.isNaN(bearing))
            m_bearing = -bearing;
    }


    @Override
    public void setStakeTargetType(int type) {
        // For example, type 1 shows the target, red line, both endpoint markers and the magenta
        // line and hides the triangle, type 2 shows only the triangle, and any other type such as
        // -1 hides all of them.
        _stakeoutType = type;
        if (targetMarker != null) targetMarker.setVisible((type == 0 || type == 1));
        if (directionPoly != null) directionPoly.setVisible((type == 0 || type == 1));

        if (targetLine1Marker != null) targetLine1Marker.setVisible(type == 1);
        if (targetLine2Marker != null) targetLine2Marker.setVisible(type == 1);
        if (targetLinePoly != null) targetLinePoly.setVisible(type == 1);
        if (_currentTrianglePoly != null) _currentTrianglePoly.setVisible(type == 2);
    }

    /**
     * x is the latitude and y the longitude. Triangle mode (type 2) hides the target and red line
     * instead of moving them.
     */
    public void setStakePosition(double x, double y) {
    	if (_stakeoutType != 2) {
			if (targetMarker != null) {
				targetMarker.setPosition(new LatLng(x, y));
				targetMarker.setVisible(true);
				// The red line is redrawn only when a location marker exists; otherwise the target
				// shows alone until setCurrentLocationAsync draws the line.
				if (directionPoly != null && locMarker != null) {
					directionPoly.setPoints(Arrays.asList(locMarker.getPosition(), targetMarker.getPosition()));
					directionPoly.setVisible(true);
					locMarker.setVisible(true);
					getView().invalidate();
				}
			}
		} else {
			if (targetMarker != null) {
				targetMarker.setVisible(false);
			}

			if (directionPoly != null) {
				directionPoly.setVisible(false);
			}
		}
    }


	/**
	 * The endpoints go into the static fields first, so recreated markers use them even when the
	 * markers are still null here; only the second marker's visibility follows
	 * showOuterPointOnStake.
	 */
	public void setStakeLine(double x1, double y1, double x2, double y2, boolean showOuterPointOnStake) {

        _line_pos1 = new LatLng(x1, y1);
        _line_pos2 = new LatLng(x2, y2);
        if (targetLine1Marker != null && targetLine2Marker != null) {
            targetLine1Marker.setPosition(_line_pos1);
            targetLine1Marker.setVisible(true);
            targetLine2Marker.setPosition(_line_pos2);
            targetLine2Marker.setVisible(showOuterPointOnStake);
            // The magenta line is shown between both endpoints even when the second marker is
            // hidden.
            if (targetLinePoly != null) {
                targetLinePoly.setPoints(Arrays.asList(targetLine1Marker.getPosition(), targetLine2Marker.getPosition()));
                targetLinePoly.setVisible(true);
                getView().invalidate();
            }
        }
    }

    @Override
    public void zoomTarget() {
        // Only a visible red line is used; its points are the current location and the target.
        if (directionPoly != null && directionPoly.isVisible()) {
            List<LatLng> points = directionPoly.getPoints();
            Coordinate target = null;

            // The bounds are seeded from the first point; with an empty point list target stays
            // null and the method returns.
            for (LatLng p : points) {
                target = Coordinate.WGS84Coordinate(points.get(0).latitude, points.get(0).longitude, 0);
                if (target != null) break;
            }

            if (target == null) return;


            double minX = target.lat();
            double maxX = target.lat();
            double minY = target.lon();
            double maxY = target.lon();


            // Each further point widens the box; with points (10, 20) and (12, 18) the result is
            // latitude 10 to 12 and longitude 18 to 20.
            for (int i = 1; i < points.size(); i++) {
                target = Coordinate.WGS84Coordinate(points.get(i).latitude, points.get(i).longitude, 0);
                if (target != null) {
                    if (minX > target.lat()) minX = target.lat();
                    if (maxX < target.lat()) maxX = target.lat();
                    if (minY > target.lon()) minY = target.lon();
                    if (maxY < target.lon()) maxY = target.lon();
                }
            }

            // Arguments are maximum latitude, minimum longitude, minimum latitude, maximum
            // longitude; for the example above, zoomToBounds(12, 18, 10, 20).
            zoomToBounds(maxX, minY, minX, maxY);
        }
    }


    /**
     * Returns null when there are no triangles or the triangle index is out of range. Vertex i
     * takes three values from the flat array starting at 3 * i, so i = 2 reads p[6], p[7] and
     * p[8]; they are built in the current CWS and converted to WGS84, giving null if the
     * conversion fails.
     */
    public LatLng latLngForTrianglePoint(int currentSurfaceTriangle, int i) {
        if (this.m_triangles == null) return null;
        if (currentSurfaceTriangle < 0) return null;
        if (currentSurfaceTriangle >= this.m_triangles.getNumberOfTriangles()) return null;
        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        double p[] = this.m_triangles.getCoordinatesForTriangle(currentSurfaceTriangle);
        Coordinate coord = new Coordinate(cf.getCWS().csid, p[(i * 3) + 0], p[(i * 3) + 1], p[(i * 3) + 2]);
        if (!cf.toWGS84(coord)) return null;
        return new LatLng(coord.lat(), coord.lon());
    }

    @Override
    public void setCurrentSurfaceTriangle(int currentSurfaceTriangle) {
        // An unchanged index returns at once. When the polyline is missing the index is not
        // stored, so a later call with the same index tries again.
        if (currentSurfaceTriangle == this._current_triangle) return;
        if (this._currentTrianglePoly == null) return;
        this._current_triangle = currentSurfaceTriangle;
        // Four slots: three vertices plus a copy of the first.
        this._triangle_points = new LatLng[4];
        boolean ok = true;
        for (int i = 0; i < 3; i++) {
            this._triangle_points[i] = latLngForTrianglePoint(currentSurfaceTriangle, i);
            // The loop stops at the first vertex that cannot be converted, leaving later slots
            // null; refreshStakeoutMarkers checks for these nulls before reusing the array.
            if (this._triangle_points[i] == null) {
                ok = false;
                break;
            }
        }
        // close the triangle outline
        this._triangle_points[3] = this._triangle_points[0];
        // On failure the outline is hidden instead of being drawn from incomplete points.
        if (ok) {
            this._currentTrianglePoly.setPoints(Arrays.asList(this._triangle_points));
            this._currentTrianglePoly.setVisible(true);
        } else {
            this._currentTrianglePoly.setVisible(false);
        }
        getView().invalidate();
    }


    /**
     * Leaving stakeout mode removes the target marker, the endpoint markers, the line and the triangle. The
     * direction line is rebuilt on every call. New objects start hidden at (0,0), which later code
     * treats as "no target".
     */
    @Override
    public void refreshStakeoutMarkers() {
        // The superclass refresh runs first.
        super.refreshStakeoutMarkers();

        // Without a map nothing is created, and the setters keep skipping these objects until a
        // later call succeeds.
        if (getMap() == null) return;

        // Setting the fields to null after removing them makes the creation steps below run within
        // the same call.
        if (!_isStakeoutMode) {
            if (targetLine1Marker != null) {
                targetLine1Marker.remove();
                targetLine1Marker = null;
            }

            if (targetLine2Marker != null) {
                targetLine2Marker.remove();
                targetLine2Marker = null;
            }

            if (targetLinePoly != null) {
                targetLinePoly.remove();
                targetLinePoly = null;
            }

            if (targetMarker != null) {
                targetMarker.remove();
                targetMarker = null;
            }

            if (_currentTrianglePoly != null) {
                _currentTrianglePoly.remove();
                _currentTrianglePoly = null;
            }
        }

        // The red line is replaced every time, so its endpoints are lost until setStakePosition or
        // setCurrentLocationAsync sets them again.
        if (directionPoly != null)
            directionPoly.remove();

        directionPoly = getMap().addPolyline(new PolylineOptions().add(new LatLng(0, 0), new LatLng(0, 0)).width(5).visible(false).color(Color.RED));

        // In stakeout mode an existing target marker is kept with its position; a new one at (0,0)
        // is what setCurrentLocationAsync reads as no target.
        if (targetMarker == null) {
            targetMarker = getMap().addMarker(new MarkerOptions()
                    .position(new LatLng(0, 0))
                    .visible(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_stake))
                    .anchor(0.5f, 0.5f));
        }

        // The endpoint markers start at the stored static positions, so a line set earlier
        // reappears; in stakeout mode they are shown only for type 1.
        if (targetLine1Marker == null) {
            targetLine1Marker = getMap().addMarker(new MarkerOptions()
                    .position(_line_pos1 != null ? _line_pos1 : new LatLng(0, 0)).visible(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_stake1))
                    .anchor(0.5f, 0.5f));

            if (_isStakeoutMode) {
                targetLine1Marker.setVisible(_stakeoutType == 1);
            }
        }

        if (targetLine2Marker == null) {
            targetLine2Marker = getMap().addMarker(new MarkerOptions()
                    .position(_line_pos2 != null ? _line_pos2 : new LatLng(0, 0)).visible(false)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_stake2))
                    .anchor(0.5f, 0.5f));
            if (_isStakeoutMode) {
                targetLine2Marker.setVisible(_stakeoutType == 1);
            }
        }

        // The magenta line is likewise built from the stored endpoints and shown in stakeout mode
        // only for type 1.
        if (targetLinePoly == null) {
            targetLinePoly = getMap().addPolyline(new PolylineOptions().add(
                    _line_pos1 != null ? _line_pos1 : new LatLng(0, 0),
                    _line_pos2 != null ? _line_pos2 : new LatLng(0, 0)).width(5).visible(false).color(Color.MAGENTA));

            if (_isStakeoutMode) {
                targetLinePoly.setVisible(_stakeoutType == 1);
            }
        }

        // Stored triangle points are reused only when all three vertices are present. This matters
        // because setCurrentSurfaceTriangle returns early for an unchanged index and would not
        // redraw a recreated outline.
        if (_currentTrianglePoly == null) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(8).visible(false).color(Color.BLUE);
            if (_triangle_points != null && _triangle_points.length == 4
                    && _triangle_points[0] != null && _triangle_points[1] != null
                    && _triangle_points[2] != null)
                for (LatLng _triangle_point : _triangle_points)
                    polylineOptions.add(_triangle_point);

            _currentTrianglePoly = getMap().addPolyline(polylineOptions);
            if (_isStakeoutMode) {
                _currentTrianglePoly.setVisible(_stakeoutType == 2);
            }
        }
    }

    @Override
    public void setPositionAndDirection(double x, double y, double directiond) {
        // Each call adds one sample and removes the oldest after the mean is taken, so the list
        // keeps its earlier length; starting empty, the mean covers just the new value and the
        // list is empty again afterwards.
        directionValues.add(directiond);
        double avg = getMeanAngle(directionValues);
        if (directionValues.size() > 0)
            directionValues.remove(0);

        // Without a location marker the heading is still averaged but nothing on the map changes.
        if (locMarker != null)
            setCurrentLocationAsync(new LatLng(x, y), avg);
    }


    @Override
    public void setLocationHidden(MapLocationServices.LocationVisibility mode) {
        // The location marker follows the mode as given; the overrides below change only the red
        // line, so they must come after this step.
        if (locMarker != null) locMarker.setVisible(mode != MapLocationServices.LocationVisibility.HIDDEN);
        
        // Triangle mode and type -1 always keep the red line hidden, whatever the requested
        // visibility.
        if (_stakeoutType == 2) {
	    	mode = MapLocationServices.LocationVisibility.HIDDEN;
	    }
	    
        if (_stakeoutType == -1) {
	    	mode = MapLocationServices.LocationVisibility.HIDDEN;
	    }
	    
    	if (directionPoly != null) 
    		directionPoly.setVisible(mode != MapLocationServices.LocationVisibility.HIDDEN);
    }

    @Override
    public void setPositionTracking(int positionTrackingMode) {

        // The stored mode is read by setCurrentLocationAsync and moveToCurrentLocation. Only mode
        // 0 moves the camera here, animating it in place to the bearing m_bearing while
        // Builder(current) keeps zoom and tilt.
        mPositionTracking = positionTrackingMode;
        if (positionTrackingMode == 0 && getMap() != null) {
            CameraPosition current = getMap().getCameraPosition();
            CameraPosition cameraPosition = new CameraPosition.Builder(current)
                    .target(current.target)
                    .bearing((float) m_bearing)
                    .build();

            if (cameraPosition != null) {
                getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public int getPositionTracking() {
        return this.mPositionTracking;
    }



    @Override
    public void setCurrentLocationAsync(final LatLng pos, final double avg)  {


        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                        // A NaN average means no heading, so the plain location icon is used
                        // instead of the directional one.
                        if (Double.isNaN(avg))
                            locMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.loc_pos));
                        else
                            locMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.loc_posdir));

                        locMarker.isVisible();
                        locMarker.setPosition(pos);

                        // The red line follows the target marker's visibility, is hidden while the
                        // target is still at the (0,0) default, and otherwise runs from the new
                        // position to the target.
                        if (directionPoly != null && targetMarker != null) {
                            directionPoly.setVisible(targetMarker.isVisible());
                            if (targetMarker.getPosition().latitude == 0 && targetMarker.getPosition().longitude == 0) {
                                directionPoly.setVisible(false);
                            } else {
                                directionPoly.setPoints(Arrays.asList(pos, targetMarker.getPosition()));
                            }
                        }

                        // Taken before any camera change, so the new camera positions below keep
                        // the current zoom and tilt.
                        CameraPosition oldCameraPosition = googleMap.getCameraPosition();

                        if (locMarker != null) {
                            Projection proj = googleMap.getProjection();
                            Point screenPostionOfMarker = proj.toScreenLocation(locMarker.getPosition());

                            VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
                            Point screenPostionRB = googleMap.getProjection().toScreenLocation(visibleRegion.farRight);
                            Point screenPostionLT = googleMap.getProjection().toScreenLocation(visibleRegion.nearLeft);

                            Point screenMapCenter = new Point(screenPostionRB.x / 2, screenPostionLT.y / 2);

                            float dx = screenMapCenter.x - screenPostionOfMarker.x;
                            float dy = -screenMapCenter.y + screenPostionOfMarker.y;

                            double angle = 0;
                            if (!Double.isNaN(m_direction - avg)) {
                                angle = (m_direction - avg) * Math.PI / 180;
                            }

                            int newPostionX = screenPostionOfMarker.x + (int) (dx * Math.cos(angle) - dy * Math.sin(angle));
                            int newPostionY = screenPostionOfMarker.y - (int) (dx * Math.sin(angle) + dy * Math.cos(angle));

                            proj.fromScreenLocation(new Point(newPostionX, newPostionY));

                        }

                        // A detached fragment stops here, after the marker and red line are
                        // updated but before camera and rotation changes.
                        if (getActivity() == null) return;
                        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);


                        CameraPosition cameraPosition = null;


                        // Mode 0 only records the heading; the camera is not moved.
                        if (mPositionTracking == 0) {

                            m_direction = avg;
                        } else if (mPositionTracking == 1 && locMarker != null) {
                            // Mode 1 follows the location with the fixed bearing m_bearing, and
                            // only while a heading is known.
                            m_direction = avg;
                            if (!Double.isNaN(m_direction)) {
                                cameraPosition = new CameraPosition.Builder(oldCameraPosition)
                                        .target(locMarker.getPosition())
                                        .bearing((float) m_bearing)
                                        .build();
                            }
                        } else if (locMarker != null) {
                            // Any other mode follows the location and rotates the map to the
                            // heading; a heading of 90 gives a camera bearing of 90, putting the
                            // direction of travel at the top.
                            m_direction = avg;
                            if (!Double.isNaN(m_direction))
                                cameraPosition = new CameraPosition.Builder(oldCameraPosition)
                                        .target(locMarker.getPosition())
                                        .bearing((float) m_direction)
                                        .build();
                        }

                        // No animation when no camera position was built, as in mode 0 or with a
                        // NaN heading.
                        if (cameraPosition != null) {
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }

                        // With a NaN heading the marker keeps its previous rotation.
                        if (!Double.isNaN(m_direction)) {
                            locMarker.setRotation((float) m_direction);
                        }
            }
        });



    }

    @Override
    public void moveToCurrentLocation() {

        this.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Without a location marker the flag stays false and the method returns at the
                // check below.
                boolean locMarkerZero = false;
                if (locMarker != null) {

                    double lat = locMarker.getPosition().latitude;
                    double lon = locMarker.getPosition().longitude;
                    // A marker within 0.0001 degrees of (0,0) in both latitude and longitude is
                    // treated as having no position fix.
                    locMarkerZero = (Math.abs(lat) < 0.0001 && Math.abs(lon) < 0.0001) ? true : false;

                    CameraPosition current = getMap().getCameraPosition();
                    // In mode 0 the camera jumps without animation to the marker, with bearing
                    // m_bearing.
                    if (mPositionTracking == 0) {
                        CameraPosition cameraPosition = new CameraPosition.Builder(current)
                                .target(locMarker.getPosition())
                                .bearing((float) m_bearing)
                                .build();
                        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }

                // A real fix ends the method here; the fallbacks below run only when the marker
                // sits at the origin.
                if (!locMarkerZero) return;

                // The fallback centres on the second point of tsPoly when it is visible with at
                // least two points, and otherwise on tsMarker, keeping the current zoom and
                // bearing.
                if (tsPoly != null && tsPoly.isVisible() && tsPoly.getPoints() != null && tsPoly.getPoints().size() > 1) {
                    List<LatLng> latLngs = tsPoly.getPoints();
                    CameraPosition current = getMap().getCameraPosition();
                    CameraPosition cameraPosition = new CameraPosition.Builder(current)
                            .target(latLngs.get(1))
                            .build();

                    getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else if (tsMarker != null && getMap() != null) {
                    CameraPosition current = getMap().getCameraPosition();
                    CameraPosition cameraPosition = new CameraPosition.Builder(current)
                            .target(tsMarker.getPosition())
                            .build();

                    getMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        });


    }

    @Override
    public void setStakePosition(Coordinate coord) {
        // A null coordinate is ignored. toWGS84 is applied to the clone, not to the argument, and
        // a failed conversion leaves the target unchanged.
        if (coord != null) {
            coord = coord.clone();
            if (!ConvertAndFormat.getInstance().toWGS84(coord)) return;
            setStakePosition(coord.lat(), coord.lon());
        }
    }

    @Override
    public void setStakeLine(Coordinate coord1, Coordinate coord2, boolean showOuterPointOnStake) {
        if (coord1 != null && coord2 != null) {
            coord1 = coord1.clone();
            coord2 = coord2.clone();
            // Because of the short-circuit, a failure on the first endpoint skips converting the
            // second; either failure leaves the line unchanged.
            if (!ConvertAndFormat.getInstance().toWGS84(coord1) || !ConvertAndFormat.getInstance().toWGS84(coord2)) return;
            setStakeLine(coord1.lat(), coord1.lon(), coord2.lat(), coord2.lon(), showOuterPointOnStake);
        }
    }

    @Override
    public void setStakeoutMode(boolean isStakeoutMode) {
        // refreshStakeoutMarkers reads _isStakeoutMode, so it runs after the superclass has
        // handled the new mode, removing or creating the stakeout objects to match.
        super.setStakeoutMode(isStakeoutMode);
        refreshStakeoutMarkers();
    }


}
