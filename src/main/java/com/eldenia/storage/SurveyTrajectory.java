/*
 * Stores a surveyed trajectory as an ordered list of GPSEpoch vertexes and exposes it to map, area
 * and per-vertex report views. clone, addVertex, getVertex and the count and vertex-coordinate
 * methods hold a per-instance lock object while they touch the list. Coordinates handed out are
 * copies made by GPSEpoch. Bounding and center coordinates come from the first and last vertexes
 * rather than being computed across the list. The per-index attribute getters look up one epoch
 * and pass it to a GPSEpoch overload, returning an empty string, "0" or 0 when the index is past
 * the end.
 */
package com.eldenia.storage;

import android.util.Pair;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyTrajectory extends SurveyObject implements AreaMapItem,
		TrajectoryMapItem, Serializable {
	private static final long serialVersionUID = 7L;

	/**
	 * Lock object for _vertexes. new String gives each instance its own object, whereas the
	 * literal "" is interned and would be one lock shared by every trajectory.
	 */
	public String _mutexVertex = new String("");
	/**
	 * Vertex epochs in recorded order. addVertex accepts null entries, so readers check each
	 * element before using it.
	 */
	public ArrayList<GPSEpoch> _vertexes;

	public SurveyTrajectory(){
		super();
		this.objectType = EObjectType.OBJECT_TRAJECTORY;
		_vertexes = new ArrayList<GPSEpoch>();
	}

	@Override
	public SurveyObject clone() {
		// Base-class fields are copied by SurveyObject.clone(SurveyObject), then the vertex list
		// is rebuilt from per-epoch clones under the source's lock. Null entries are dropped, so
		// indexes can shift: [a, null, b] becomes [a', b'] in the copy. If _vertexes is null, the
		// copy keeps the empty list from its constructor.
		SurveyTrajectory st = new SurveyTrajectory();
		super.clone(st);
		synchronized (_mutexVertex) {
			if (_vertexes != null) {
				ArrayList<GPSEpoch> lst = new ArrayList<GPSEpoch>();
				for (GPSEpoch v : _vertexes) {
					if (v != null) {
						lst.add(v.clone());
					}
				}
				st._vertexes = lst;
			}
		}
		return st;
	}

	// Copies the given trajectory's data and vertexes into this one.
	public void cloneToSurveyObject(SurveyTrajectory st) {
		// This reverses the direction used in clone(): the source st writes its base fields into
		// this object. Only the vertex copy runs under st's lock, and when st has no list this
		// object keeps its current vertexes.
		st.clone(this);
		synchronized (st._mutexVertex) {
			if (st._vertexes != null) {
				ArrayList<GPSEpoch> lst = new ArrayList<GPSEpoch>();
				for (GPSEpoch v : st._vertexes) {
					if (v != null) {
						lst.add(v.clone());
					}
				}
				_vertexes = lst;
			}
		}
	}

	@Override
	public int getDrawableImage() {
		// 0 means no icon for an empty trajectory; any vertex switches to the trajectory image.
		synchronized (_mutexVertex) {
			if (_vertexes != null && _vertexes.size() > 0) {
				return R.drawable.point_trajectory;
			}
			return 0;
		}
	}

	@Override
	public boolean isInit() {
		synchronized (_mutexVertex) {
			return _vertexes != null && _vertexes.size() > 0;
		}
	}

	@Override
	public Coordinate getMinCoordinate() {
		// Returns a copy of the first vertex's coordinate, not a coordinatewise minimum. A null
		// first epoch yields null even if later epochs exist.
		synchronized (_mutexVertex) {
			if (_vertexes != null && _vertexes.size() > 0) {
				GPSEpoch ep = _vertexes.get(0);
				Coordinate c = ep == null ? null : ep.getCoordinateClone();
				if (c!=null){
					return c;
				}
			}
			return null;
		}
	}

	@Override
	public Coordinate getMaxCoordinate() {
		// Same as getMinCoordinate but for the last vertex, so the two bounds span the start and
		// end of the track.
		synchronized (_mutexVertex) {
			if (_vertexes != null && _vertexes.size() > 0) {
				GPSEpoch ep = _vertexes.get(_vertexes.size() - 1);
				Coordinate c = ep == null ? null : ep.getCoordinateClone();
				if (c!=null){
					return c;
				}
			}
			return null;
		}
	}

	@Override
	public Coordinate getMeanCoordinate() {
		// Midpoint of the first and last vertex in the first vertex's coordinate system; for
		// example, lat 10 and lat 20 give 15. Each bound call takes the lock separately, so a
		// vertex added between the two calls changes which last vertex is used. With one bound
		// missing the other is returned as is, and with neither the result is null.
		Coordinate minCoordinate = getMinCoordinate();
		Coordinate maxCoordinate = getMaxCoordinate();
		if (minCoordinate != null && maxCoordinate != null) {
			return new Coordinate(minCoordinate.csid,
					(minCoordinate.lat() + maxCoordinate.lat()) / 2,
					(minCoordinate.lon() + maxCoordinate.lon()) / 2,
					(minCoordinate.alt() + maxCoordinate.alt()) / 2);
		} else if (minCoordinate != null) {
			return minCoordinate;
		}
		return maxCoordinate;
	}

	@Override
	public int getVertexCount() {
		synchronized (_mutexVertex) {
			if (_vertexes == null) {
				return 0;
			}
			return _vertexes.size();
		}
	}

	@Override
	public Coordinate getVertexCoordinateClone(int index) {
		synchronized (_mutexVertex) {
			// Returns null rather than throwing for a negative or too-large index, or for a null
			// entry.
			if (_vertexes != null && (index >= 0) && (index < _vertexes.size()) && _vertexes.get(index) != null) {
				return _vertexes.get(index).getCoordinateClone();
			}
			return null;
		}
	}

	public boolean hasVertexes() {
		synchronized (_mutexVertex) {
			if (_vertexes != null && _vertexes.size() > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns the stored epoch itself, so changes to it alter this trajectory.
	 */
	public GPSEpoch getVertex(int index) {
		synchronized (_mutexVertex) {
			if (_vertexes == null) {
				return null;
			}
			if ((index >= 0) && (index < _vertexes.size())) {
				return _vertexes.get(index);
			}
			return null;
		}
	}

	public void addVertex(GPSEpoch c) {
		synchronized (_mutexVertex) {
			// The list is created lazily here, so adding still works after _vertexes has been set
			// to null.
			if (_vertexes == null) {
				_vertexes = new ArrayList<GPSEpoch>();
			}
			_vertexes.add(c);
		}
	}
	
	/**
	 * Returns the backing list without copying it or taking the lock; edits made through it bypass
	 * _mutexVertex.
	 */
	public ArrayList<GPSEpoch> getImmutableVertexes() {
		return _vertexes;
	}

	@Override
	public int getNumberOfEntries() {
		return _vertexes.size();
	}

	@Override
	public Coordinate getCoordinate() {
		// Both the plain and the clone accessor return a fresh copy of vertex 0's coordinate, or
		// null for an empty list.
		return getCoordinate(0);
	}

	@Override
	public Coordinate getCoordinateClone() {
		return getCoordinate(0);
	}

	@Override
	public Coordinate getCoordinate(int index) {
		synchronized (_mutexVertex) {
			if (_vertexes != null) {
				if (_vertexes.size() > index) {
					GPSEpoch ep = _vertexes.get(index);
					if (ep != null) {
						return ep.getCoordinateClone();
					}
				}
			}
			return null;
		}
	}

	@Override
	public Coordinate getWGS84Coordinate() {
		return getWGS84Coordinate(0);
	}

	@Override
	public Coordinate getWGS84Coordinate(int index) {
		// Converts the vertex through GPSEpoch.getCoordinateLatLon. Unlike getCoordinate(int),
		// this does not take the lock.
		if (_vertexes != null) {
			if (_vertexes.size() > index && _vertexes.get(index) != null) {
				return _vertexes.get(index).getCoordinateLatLon();
			}
		}
		return null;
	}

	@Override
	public Coordinate getOriginalCoordinate() {
		return getOriginalCoordinate(0);
	}

	@Override
	public Coordinate getOriginalCoordinate(int index) {
		// Only epochs flagged with an origin coordinate yield one. Other epochs return null, as
		// does an index past the end.
		if (_vertexes.size() > index) {
			GPSEpoch ep = _vertexes.get(index);
			if (ep != null) {
				if (ep.isHasOriginCoordinate()) {
					return ep.getOriginCoordinateLatLon();
				}
			}
		}
		return null;
	}

	@Override
	public Coordinate getOriginalWGS84Coordinate() {
		// The original WGS84 accessors are the same as the original coordinate accessors, which
		// already return lat/lon.
		return getOriginalCoordinate();
	}

	@Override
	public Coordinate getOriginalWGS84Coordinate(int index) {
		return getOriginalCoordinate(index);
	}

	@Override
	public Coordinate getOriginalRTCM3Coordinate() {
		return getOriginalRTCM3Coordinate(0);
	}

	@Override
	public Coordinate getOriginalRTCM3Coordinate(int index) {
		if (_vertexes.size() > index) {
			GPSEpoch ep = _vertexes.get(index);
			// Only epochs with hasNEH set give a NEH coordinate; all others give null.
			if (ep != null && ep.hasNEH){
				return ep.getCoordinateNEH();
			}
		}
		return null;
	}

	@Override
	public Coordinate getCoordinate2() {
		return getCoordinate2(0);
	}

	@Override
	public Coordinate getCoordinate2(int index) {
		// Returns the epoch's second coordinate solution in lat/lon. The WGS84 variants below
		// delegate here.
		if (_vertexes != null) {
			if (_vertexes.size() > index && _vertexes.get(index) != null) {
				GPSEpoch ep = _vertexes.get(index);
				int a=ep.date_year;
				return ep.getCoordinateLatLon2();
			}
		}
		return null;
	}

	@Override
	public Coordinate getWGS84Coordinate2() {
		return getCoordinate2();
	}

	@Override
	public Coordinate getWGS84Coordinate2(int index) {
		return getCoordinate2(index);
	}

	@Override
	public String getSolutionType(int index) {
		// When the index is past the end, string getters return an empty string, count getters
		// return "0" and numeric getters return 0. Otherwise the epoch, which may be null, is
		// passed to the GPSEpoch overload.
		if (_vertexes.size() > index) {
			return getSolutionType(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getEngineCount(int index) {
		if (_vertexes.size() > index) {
			return getEngineCount(_vertexes.get(index));
		}
		return ""+0;
	}

	@Override
	public String getOccupationTime(int index) {
		if (_vertexes.size() > index) {
			GPSEpoch ep=_vertexes.get(index);
			// Any existing index reports "1", whatever the epoch holds.
			return ""+1;
		}
		return ""+0;
	}

	@Override
	public String getSatNum(int index) {
		if (_vertexes.size() > index) {
			return getSatNum(_vertexes.get(index));
		}
		return ""+0;
	}

	@Override
	public String getSatCount(int index) {
		if (_vertexes.size() > index) {
			return getSatCount(_vertexes.get(index));
		}
		return ""+0;
	}

	@Override
	public double getHDOP(int index) {
		if (_vertexes.size() > index) {
			return getHDOP(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getVDOP(int index) {
		if (_vertexes.size() > index) {
			return getVDOP(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getTDOP(int index) {
		if (_vertexes.size() > index) {
			return getTDOP(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getGDOP(int index) {
		if (_vertexes.size() > index) {
			return getGDOP(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getPDOP(int index) {
		if (_vertexes.size() > index) {
			return getPDOP(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public String getInclXReceiver(int index) {
		if (_vertexes.size() > index) {
			return getInclXReceiver(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getInclYReceiver(int index) {
		if (_vertexes.size() > index) {
			return getInclYReceiver(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getInclMatixReceiver(int index) {
		if (_vertexes.size() > index) {
			return getInclMatixReceiver(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getCompassReceiver(int index) {
		if (_vertexes.size() > index) {
			return getCompassReceiver(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getInclXController(int index) {
		if (_vertexes.size() > index) {
			return getInclXController(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getInclYController(int index) {
		if (_vertexes.size() > index) {
			return getInclYController(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getInclMatixController(int index) {
		if (_vertexes.size() > index) {
			return getInclMatixController(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public String getCompassController(int index) {
		if (_vertexes.size() > index) {
			return getCompassController(_vertexes.get(index));
		}
		return "";
	}

	@Override
	public double getHRMS(int index) {
		if (_vertexes.size() > index) {
			return getHRMS(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getVRMS(int index) {
		if (_vertexes.size() > index) {
			return getVRMS(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double get3DRMS(int index) {
		if (_vertexes.size() > index) {
			return get3DRMS(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public double getRTCM3GeoidUndulation(int index) {
		if (_vertexes.size() > index) {
			return getRTCM3GeoidUndulation(_vertexes.get(index));
		}
		return 0;
	}

	@Override
	public Pair<Coordinate,Coordinate> getStakeout(int index) {
		// The first element is a copy of the vertex coordinate. The second is the design
		// coordinate of the inherited stakeout, shared rather than copied. Either may be null when
		// its source is absent, and the pair itself is null past the end.
		if (_vertexes.size() > index) {
			GPSEpoch ep=_vertexes.get(index);
			Coordinate a=null;
			if (ep!=null){
				a=ep.getCoordinateClone();
			}
			Coordinate b=null;
			if (stakeout!=null){
				if (stakeout.design!=null){
					b=stakeout.design.cooordinate;
				}
			}
			return new Pair<Coordinate, Coordinate>(a, b);
		}
		return null;
	}

	@Override
	public Pair<Coordinate,Coordinate> getRTKBase(int index) {
		// Pairs a copy of the vertex coordinate with the coordinate of the inherited base, which
		// is null when there is no base.
		if (_vertexes.size() > index) {
			GPSEpoch ep=_vertexes.get(index);
			Coordinate a=null;
			if (ep!=null){
				a=ep.getCoordinateClone();
			}
			Coordinate b=null;
			if (base!=null){
				b=base.getCoordinate();
			}
			return new Pair<Coordinate, Coordinate>(a, b);
		}
		return null;
	}
}
