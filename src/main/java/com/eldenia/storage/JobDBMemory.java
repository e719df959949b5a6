/*
 * Keeps an in-memory copy of one job's data: survey points and trajectories, total station points
 * and measurements, design points, RTK bases, complex objects, media and feature codes. Points of
 * each kind sit in a list plus a name-keyed map that holds the same objects; the store, set,
 * update and delete methods change both together. Storing or batch-setting survey objects also
 * grows a WGS84 bounding box, and `storeSurveyPointToMemory` asks the owning job to save that box
 * when it grew. Names and descriptions passing through feed a per-prefix highest-name table and a
 * description usage table, which the constructor seeds from a settings file. `closeJobInMemory`
 * empties the collections so the instance can be reused.
 */
package com.eldenia.storage;

import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.NameGenerator;
import com.eldenia.utils.map.Boundary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JobDBMemory {

	/**
	 * Set by `storeTrajectoryStartToMemory` and cleared by `storeTrajectoryEndToMemory`, so it is
	 * non-null only while a trajectory recording is open.
	 */
	public SurveyTrajectory _last_trajectory = null;

	public JobDB                 _job;

	/**
	 * An entry is replaced only by a name whose numeric part is larger; see `updateLastNames`.
	 */
	public Map<String, String>           _last_names; // name prefix -> last name with that prefix

	/**
	 * Name of the most recently stored point. It is "1" after construction or `setSurveyPoints`
	 * with no points, and an empty string after the last point is deleted.
	 */
	public String                _last_point_name;
	public String                _last_trajectory_name;

	/**
	 * Keyed by the exact description text; the `DescriptionInfo` carries a use count and a
	 * last-use date.
	 */
	public Map<String, DescriptionInfo>  _last_descriptions;

	public ArrayList<SurveyObject>       _points; // SurveyObject list
	/**
	 * Holds the same objects as `_points`. With duplicate names the list keeps every entry but the
	 * map keeps only the last one stored.
	 */
	public Map<String, SurveyObject>         _point_names;

	public Map<String, DesignPoint>          _design_point_names;

	public Map<String, TSPoint>      	  _ts_point_names;

	public ArrayList<RTKBase>            _rtkbases;

	public Boundary _boundary; // only all SurveyObject's boundary

	public ArrayList<TSPoint> _ts_points; // used to keep all total station points

	public ArrayList<TSMeasurement> _ts_measurements; // used to keep all ts observations

	/**
	 * Grown by total station points only; unlike `_boundary`, nothing here asks the job to save
	 * it.
	 */
	public Boundary _ts_boundary;

	public ArrayList<DesignPoint> _design_points; // used to keep design points

	public ArrayList<VSComplexObject> _complex_objects; // keeps complex objects

	public ArrayList<MediaFileInfo> _medias; // list of media objects

	public ArrayList<FeatureCode> _featurecodes; // list of featurecodes

	public JobDBMemory(JobDB job) {
		_job = job;
		_last_names = new HashMap<String, String>();
		_last_point_name = "1";
		_last_trajectory_name = "t" + String.valueOf(1);
		_last_descriptions = new HashMap<String, DescriptionInfo>();

		// `_last_descriptions` is created just above so the file's lines are counted into this
		// instance's table.
		loadDefaultDescriptions();

		_points = new ArrayList<SurveyObject>();
		_point_names = new HashMap<String, SurveyObject>();

		_design_point_names = new HashMap<String, DesignPoint>();

		_ts_point_names = new HashMap<String, TSPoint>();

		_rtkbases       = new ArrayList<RTKBase>();

		_boundary       = new Boundary();

		_ts_points      = new ArrayList<TSPoint>();

		_ts_measurements = new ArrayList<TSMeasurement>();

		_ts_boundary    = new Boundary();

		_design_points  = new ArrayList<DesignPoint>();

		_complex_objects = new ArrayList<VSComplexObject>();

		_medias          = new ArrayList<MediaFileInfo> ();

		_featurecodes    = new ArrayList<FeatureCode> ();
	}

	/**
	 * Lists and maps are cleared rather than replaced, so lists handed out by the getters become
	 * empty too. The two boundaries are replaced by new objects, so boundaries fetched earlier
	 * keep their old extents. The last point and trajectory names and `_last_trajectory` are left
	 * as they are.
	 */
	public void closeJobInMemory() {
		if (_last_names != null) _last_names.clear();
		if (_last_descriptions != null) _last_descriptions.clear();

    	if (_point_names != null) _point_names.clear();

    	if (_design_point_names != null) _design_point_names.clear();

    	if (_ts_point_names != null) _ts_point_names.clear();

    	if (_points != null) _points.clear();

    	if (_design_points != null) _design_points.clear();

    	if (_complex_objects != null) _complex_objects.clear();

    	if (_rtkbases != null) _rtkbases.clear();

    	if (_ts_points != null) _ts_points.clear();

    	if (_ts_measurements != null) _ts_measurements.clear();

    	if (_medias != null) _medias.clear();

    	if (_featurecodes != null) _featurecodes.clear();

		_boundary = new Boundary();

		_ts_boundary = new Boundary();
	}

	// SURVEY POINTS

	public boolean storeSurveyPointToMemory(SurveyObject point) {
		// Rejects null, points without a position and trajectories with a null vertex list before
		// anything is added; other object types are not checked. It then records the object,
		// updates the name and description history and grows `_boundary`.
		if (point == null)
			return false;

		if (point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			SurveyPoint sp = (SurveyPoint)point;

			if (sp.position == null) {
				return false;
			}
		} else if (point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			SurveyTrajectory st = (SurveyTrajectory)point;
			if (st.getImmutableVertexes() == null) {
				return false;
			}
		}

		// List and map are created together so they stay paired.
		if (_points == null) {
			_points = new ArrayList<SurveyObject>();
			_point_names = new HashMap<String, SurveyObject>();
		}

		_points.add(point);

		// A second object with the same name replaces the map entry, while the list keeps both.
		_point_names.put(point.name, point);

		if (point.objectType == SurveyObject.EObjectType.OBJECT_POINT)
			_last_point_name = point.name;
		else if (point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
			_last_trajectory_name = point.name;

		updateLastDescriptions(point.description);

		// Each `addPoint` result is ORed in, so one save follows all vertices, and only if at
		// least one extended the box. Example: a three-vertex trajectory with only its second
		// vertex outside the box sets `changed` once and saves once.
		boolean changed = false;

		if (point.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			SurveyPoint sp = (SurveyPoint)point;

			Coordinate c = null;

			if (sp.position != null) {
				c = sp.position.getCoordinateLatLon();
			}

			// Only coordinates for which `toWGS84` reports success extend the boundary; others are
			// skipped silently.
			if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
				changed |= _boundary.addPoint(c.lat(), c.lon(), c.alt());
			}
		} else if (point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			SurveyTrajectory st = (SurveyTrajectory)point;

			// Null vertices and vertices without a lat/lon coordinate do not affect the boundary.
			for (GPSEpoch pt : st.getImmutableVertexes()) {
				Coordinate c = null;

				if (pt != null) {
					c = pt.getCoordinateLatLon();
				}

				if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
					changed |= _boundary.addPoint(c.lat(), c.lon(), c.alt());
				}
			}
		}

		if (changed)
			_job.saveJobBoundary();

		return true;
	}

	// TOTAL STATION POINTS

	public boolean storeTSPointToMemory(TSPoint tspoint) {
    	// No duplicate check is made: a repeated name adds a second list entry and takes over the
    	// map entry.
    	if (tspoint == null) return false;

    	if (_ts_points == null) {
    		_ts_points = new ArrayList<TSPoint> ();
			_ts_point_names = new HashMap<String, TSPoint>();
    	}

    	_ts_points.add(tspoint);

    	Coordinate c = tspoint.getCoordinateClone();

    	// The TS boundary grows without change tracking or a save, unlike the survey point path.
    	if (ConvertAndFormat.getInstance().toWGS84(c)) {
    		_ts_boundary.addPoint(c.lat(), c.lon(), c.alt());
    	}

		_ts_point_names.put(tspoint.name, tspoint);

    	return true;
    }

	public boolean storeDesignPointToMemory(DesignPoint dp) {
    	// Design points need a coordinate but never affect either boundary.
    	if (dp == null || dp.getCoordinate() == null) return false;

    	if (_design_points == null) {
    		_design_points = new ArrayList<DesignPoint>();
			_design_point_names = new HashMap<String, DesignPoint>();
    	}

    	_design_points.add(dp);

		_design_point_names.put(dp.name, dp);

    	return true;
    }

	public boolean storeCoGoToMemory(CoGoData data) {
		return true;
	}

	// RECEIVER

	public boolean storeRTKBaseToMemory(RTKBase base) {
    	// `base` must be non-null. A base without a GUID gets one built from its latitude,
    	// longitude and altitude, so `findRTKBaseByGUID` can match it later.
    	if (base.guid == null)
    		base.guid = new BaseGUID(base.latitude, base.longitude, base.altitude);

    	_rtkbases.add(base);

    	return true;
    }

    // COMPLEX OBJECTS and features

    public boolean storeComplexObjectToMemory(VSComplexObject co) {
    	if (co == null) return false;

    	_complex_objects.add(co);

    	return true;
    }

    public boolean storeMediaToMemory(MediaFileInfo m) {
    	_medias.add(m);

    	return true;
    }

    public boolean storeCodeToMemory(FeatureCode code) {
    	// Codes are deduplicated by name. If a stored code has the same name, its usage count is
    	// incremented and its date set to now, and the passed object is not kept. Example: storing
    	// "TREE" twice leaves one entry whose `lastUsageCount` is one higher.
    	if (code == null || code.name == null) return false;

    	if (_featurecodes == null) _featurecodes = new ArrayList<FeatureCode> ();

    	// Every stored code must have a non-null name, since `fc.name` is dereferenced.
    	for (FeatureCode fc : _featurecodes) {
    		if (fc.name.equals(code.name)) {
    			fc.lastUsageCount ++;
    			fc.lastUsageDate = new Date();
    			return true;
    		}
    	}

    	_featurecodes.add(code);

    	return true;
    }

    public boolean updateCodeInMemory(String codename, FeatureCode code) {
    	// Swaps in `code` at the index of the first entry named `codename`, keeping list order;
    	// the new code's name may differ. Returns false if no entry has that name.
    	for (int i = 0; i < _featurecodes.size(); i++) {
    		FeatureCode fc = _featurecodes.get(i);

    		if (fc.name.equals(codename)) {
    			_featurecodes.set(i, code);
    			return true;
    		}
    	}

    	return false;
    }

    public boolean updateCodeUsageToMemory(String codename) {
    	// Same usage bump as a duplicate store, but by name; returns false for unknown names.
    	FeatureCode code = findCode(codename);
    	if (code == null) return false;

    	code.lastUsageCount ++;
    	code.lastUsageDate = new Date();

    	return true;
    }

    // JOB BOUNDARY

    public Boundary getJobBoundary() {
    	return _boundary;
    }

    public Boundary getTSPointsBoundary() {
    	return _ts_boundary;
    }

    /**
     * The given object becomes the live boundary that later survey point stores extend.
     */
    public void setJobBoundary(Boundary b) {
    	_boundary = b;
    }

    public void setTSPointsBoundary(Boundary b) {
    	_ts_boundary = b;
    }

    // GETTERS for lists

    public ArrayList<SurveyObject> getSurveyPoints() {
    	// Returns the live list, creating list and map together if needed. Adding to it directly
    	// bypasses the name map and the boundary.
    	if (_points == null) {
    		_points = new ArrayList<SurveyObject>();
			_point_names = new HashMap<String, SurveyObject>();
    	}

    	return _points;
    }

    public ArrayList<DesignPoint> getDesignPoints() {
    	if (_design_points == null) {
    		_design_points = new ArrayList<DesignPoint>();
			_design_point_names = new HashMap<String, DesignPoint>();
    	}

    	return _design_points;
    }

    public ArrayList<TSPoint> getTSPoints() {
    	if (_ts_points == null) {
    		_ts_points = new ArrayList<TSPoint> ();
			_ts_point_names = new HashMap<String, TSPoint>();
    	}

    	return _ts_points;
    }

    public ArrayList<RTKBase> getRTKBases() {
    	return _rtkbases;
    }

    public ArrayList<VSComplexObject> getComplexObjects() {
    	return _complex_objects;
    }

    /**
     * Lazily creates only the list, since codes have no name map.
     */
    public ArrayList<FeatureCode> getCodes() {
    	if (_featurecodes == null) {
    		_featurecodes = new ArrayList<FeatureCode> ();
    	}

    	return _featurecodes;
    }

    // Batch Setters

    public void setRTKBases(ArrayList<RTKBase> rtkbases) {
    	// Adopts the list as given; no GUIDs are assigned here, unlike `storeRTKBaseToMemory`.
    	_rtkbases = rtkbases;
    }

    /**
     * Uses `sopoints` itself as the point list, which must be non-null. It rebuilds the name map
     * and `_boundary` from scratch, adds to the name and description history without clearing it,
     * and leaves `_last_point_name` as the last point in list order. The job boundary is not saved
     * here.
     */
    public void setSurveyPoints(ArrayList<SurveyObject> sopoints) {
    	_points = sopoints;

		_point_names = new HashMap<String, SurveyObject> ();

    	SurveyPoint sp;
    	SurveyTrajectory st;

    	// A fresh box so extents reflect only the new list.
    	_boundary = new Boundary();

    	_last_point_name = "1";

    	for (SurveyObject so : _points) {
			_point_names.put(so.name, so);

			// UPDATE NAMES history

			updateLastNames(so.name);

			// UPDATE DESCRIPTION history

			updateLastDescriptions(so.description);

			// BOUNDARY

			if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
	    		sp = (SurveyPoint) so;

				Coordinate c = sp.getCoordinateClone();

				if (ConvertAndFormat.getInstance().toWGS84(c)) {
					_boundary.addPoint(c.lat(), c.lon(), c.alt());
				}

				_last_point_name = so.name;
			} else if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
				st = (SurveyTrajectory) so;


				for (int j=0; j < st.getVertexCount(); ++j) {
					GPSEpoch pt = st.getVertex(j);

					Coordinate c = pt.getCoordinateLatLon();

					if (c != null && ConvertAndFormat.getInstance().toWGS84(c)) {
						_boundary.addPoint(c.lat(), c.lon(), c.alt());
					}
				}

				// Overwritten only when the list contains a trajectory; otherwise the previous
				// value stays.
				_last_trajectory_name = so.name;
			}
    	}
    }

    public void setDesignPoints(ArrayList<DesignPoint> dppoints) {
    	// `dppoints` must be non-null because it is iterated right after.
    	_design_points = dppoints;

		_design_point_names = new HashMap<String, DesignPoint> ();

    	for (DesignPoint dp : _design_points) {
			_design_point_names.put(dp.name, dp);
    	}
    }

    public void setTSPoints(ArrayList<TSPoint> tspoints) {
    	// A null list is accepted: the list becomes null while the map and boundary are left
    	// empty. `getTSPoints` later creates a new list and map.
    	_ts_points = tspoints;

    	_ts_boundary = new Boundary();

		_ts_point_names = new HashMap<String, TSPoint> ();

    	if (tspoints != null) {
    		ConvertAndFormat cf = ConvertAndFormat.getInstance();

    		for (TSPoint tp : tspoints) {

				Coordinate c = tp.getCoordinateClone();

    			if (cf.toWGS84(c)) {
    				_ts_boundary.addPoint(c.lat(), c.lon(), c.alt());
    			}

				_ts_point_names.put(tp.name, tp);
    		}
    	}
    }

    public void setComplexObjects(ArrayList<VSComplexObject> complex_objects) {
    	_complex_objects = complex_objects;
    }


    public void setCodes(ArrayList<FeatureCode> codes) {
    	_featurecodes = codes;
    }

    // plain list delete

    public boolean deleteSurveyPointInMemory(SurveyObject point) {
		// Removes every entry with the matching name, plus any null or unnamed entries met on the
		// way. `i--` re-checks the element that shifted into the removed slot. Returns true even
		// when nothing matched, and `_boundary` is not shrunk.
		if (point == null || point.name == null) {
			return false;
		}

		// The kind of the passed object decides which "last" name may need recomputing.
		boolean all = point.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY;

		for (int i=0; i < _points.size(); i++) {
	    	SurveyObject so = _points.get(i);

	    	if (so == null || so.name == null) {
	    		_points.remove(i);
	    		i--;
	    	} else if (so.name.equals(point.name)) {
    			_points.remove(i);
    			i--;
    		}
    	}

		if (_point_names.containsKey(point.name)) {
			_point_names.remove(point.name);
		}

		if (all) {
			if (_last_trajectory_name != null &&
				_last_trajectory_name.length() > 0 &&
				_last_trajectory_name.equals(point.name)) {

				_last_trajectory_name = "";
				// The purge above leaves no null entries, so scanning back from the end finds the
				// newest remaining trajectory. If there is none, the name stays empty.
				if (_points != null && _points.size() > 0) {
					for (int i=_points.size()-1; i>=0; i--) {
				    	SurveyObject so = _points.get(i);

			    		if (so.objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
			    			_last_trajectory_name = so.name;
			    			break;
			    		}
					}
				}
			}
		} else {
			if (_last_point_name != null && _last_point_name.length() > 0 &&
				_last_point_name.equals(point.name)) {

				_last_point_name = "";

				// Same backward scan for the newest remaining plain point.
				if (_points != null && _points.size() > 0) {
					for (int i=_points.size()-1; i>=0; i--) {
				    	SurveyObject so = _points.get(i);

			    		if (so.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
			    			_last_point_name = so.name;
			    			break;
			    		}
					}
				}
			}
		}

		return true;
	}

    public boolean deleteSurveyTrajectoryInMemory(SurveyTrajectory point) {
		return deleteSurveyPointInMemory(point);
	}

    /**
     * Unlike the survey point delete, returns true only if an entry with the name was removed.
     * Null and unnamed entries are purged as well.
     */
    public boolean deleteDesignPointInMemory(DesignPoint dp) {
		if (dp == null || dp.name == null) return false;

		boolean rv = false;

		for (int i=0; i < _design_points.size(); i++) {
	    	DesignPoint tdp = _design_points.get(i);

	    	if (tdp == null || tdp.name == null) {
	    		_design_points.remove(i);
	    		i--;
	    	} else if (tdp.name.equals(dp.name)) {
    			_design_points.remove(i);
    			i--;
    			rv = true;
    		}
    	}

		if (_design_point_names.containsKey(dp.name)) {
			_design_point_names.remove(dp.name);
		}

    	return rv;
	}

    /**
     * List and map are both cleared so lookups cannot find removed points.
     */
    public boolean deleteAllDesignPointsInMemory() {
    	_design_points.clear();
		_design_point_names.clear();
    	return true;
    }

    /**
     * Same purge-and-match loop as for design points. `_ts_boundary` is left unchanged.
     */
    public boolean deleteTSPointInMemory(TSPoint dp) {
		if (dp == null || dp.name == null) return false;

		boolean rv = false;

		for (int i=0; i < _ts_points.size(); i++) {
	    	TSPoint tdp = _ts_points.get(i);

	    	if (tdp == null || tdp.name == null) {
	    		_ts_points.remove(i);
	    		i--;
	    	} else if (tdp.name.equals(dp.name)) {
    			_ts_points.remove(i);
    			i--;
    			rv = true;
    		}
    	}

		if (_ts_point_names.containsKey(dp.name)) {
			_ts_point_names.remove(dp.name);
		}

    	return rv;
	}

    public boolean deleteAllCodesInMemory() {
    	_featurecodes.clear();
    	return true;
    }

    /**
     * Matches with `equals` and also removes null entries; such a removal sets `rv` too. Example:
     * deleting B from [null, A] returns true though B was absent.
     */
    public boolean deleteRTKBaseInMemory(RTKBase rtkbasetoDelete) {
    	if (rtkbasetoDelete == null) return false;

    	boolean rv = false;

		for (int i=0; i < _rtkbases.size(); i++) {
			RTKBase r = _rtkbases.get(i);

			if (r == null || r.equals(rtkbasetoDelete)) {
				_rtkbases.remove(i);
				i--;
	    		rv = true;
			}
		}

    	return rv;
    }

    public boolean deleteComplexObjectInMemory(VSComplexObject co) {
    	// A `dbid` of 0 is treated as not stored. Only the first match is removed; entries with
    	// `dbid` 0 met before it are purged.
    	if (co == null || co.dbid == 0) return false;

		for (int i=0; i < _complex_objects.size(); i++) {
			VSComplexObject vso = _complex_objects.get(i);

			if (vso == null || vso.dbid == 0) {
				_complex_objects.remove(i);
				i--;
			} else if (vso.dbid == co.dbid) {
				_complex_objects.remove(i);
				return true;
			}
		}

    	return false;
    }

    public boolean deleteCodeInMemory(String code) {
		boolean modified = false;

    	for (int i=0; i < _featurecodes.size(); i++) {
    		FeatureCode cd = _featurecodes.get(i);

    		// Calling `equals` on the argument tolerates codes with null names, but `code` itself
    		// must be non-null.
    		if (code.equals(cd.name)) {
        		_featurecodes.remove(i);
    			i--;
    			modified = true;
    		}
    	}

		return modified;
    }

	// NAMES AND DESCRIPTIONS

	public void updateLastNames(String name) {
		// Splits the name into prefix and number and keeps it only if its number beats the stored
		// name's number for that prefix (0 when none). Example: with "P12" stored, "P9" is ignored
		// (9 > 12 fails) and "P13" replaces it. Because the test is strict, a name whose number
		// part is empty counts as 0 and is not stored for a new prefix.
		if (name == null) return;
		
		String start = NameGenerator.extractNamePrefix(name);
		String end = NameGenerator.extractNameNumber(name);
		
		if (start == null || end == null) return;
		
		if (_last_names == null) return;
		
		String last = _last_names.get(start);
		
		String number = "0";
		
		if (last != null && last.length() > 0) {
			number = NameGenerator.extractNameNumber(last);
		}
		
		// A number part that is not a valid int throws `NumberFormatException`, which is
		// swallowed, leaving the map unchanged.
		try {
			int n = 0;
			
			if (end.length() > 0) n = Integer.parseInt(end);
			
			int l = 0;
			
			if (number != null && number.length() > 0) l = Integer.parseInt(number);
			
			if (n > l) {
				if (last != null && _last_names.containsKey(start)) {
					_last_names.remove(start);
				}
				
				_last_names.put(start, name);
			}
		} catch (NumberFormatException e) {
		}
	}	
	
	public void loadDefaultDescriptions() {
		// Each trimmed, non-blank line of "Descriptions.txt" in the settings folder counts as one
		// use, so repeated lines raise that description's count. A missing file is skipped. On a
		// read error the trace is printed and the lines read so far stay counted.
		File f = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
		
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(f));
				
				String line = null;
				
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					
					if (line.length() > 0) {
						updateLastDescriptions(line);
					}
				}
				
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateLastDescriptions(String description) {
		// Null and empty descriptions are ignored. A new text gets a fresh `DescriptionInfo`; a
		// known one has its count incremented and its date set to now.
		if (description == null || description.length() == 0)
			return;
		
		if (_last_descriptions == null) {
			_last_descriptions = new HashMap<String, DescriptionInfo>();
		}

		DescriptionInfo info = _last_descriptions.get(description);
		
		if (info == null) {
			info = new DescriptionInfo(description);
			
			_last_descriptions.put(description, info);
		} else {
			info.count ++;
			info.date = new Date();
		}
	}
	
	public String[] getLastNames() {
		if (_last_names == null) return null;
		
		// A new array of the map values, in `HashMap` iteration order rather than sorted.
		return _last_names.values().toArray(new String[0]);
	}
	
	public DescriptionInfo[] getLastDescriptions() {
		if (_last_descriptions == null) return null;
		
		return _last_descriptions.values().toArray(new DescriptionInfo[0]);
	}
	
	public SurveyObject findSurveyPoint(String name) {
		if (_points == null || name == null) return null;

		if (_point_names == null) return null;

		// A map lookup, so with duplicate names the object stored last is returned.
		return _point_names.get(name);
	}
	
	public SurveyObject findSurveyPointByHybridRTKFilename(String filename) {
		// A linear scan returning the first object in list order whose hybrid RTK filename is
		// equal.
		for (int i=0; i < _points.size(); i++) {
			SurveyObject so = _points.get(i);
			
			if (so == null || so.hybridRTKFilename == null) continue;
			
			if (so.hybridRTKFilename.equals(filename)) {
				return so;
			}
		}
		
		return null;
	}
	
	public DesignPoint findDesignPoint(String name) {
		if (_design_points == null || name == null) return null;
		
		return _design_point_names.get(name);
	}

	public RTKBase findRTKBaseByGUID(BaseGUID guid) {
		if (guid == null) return null;

		// Compares GUIDs with `equals`, skipping bases that have none.
		for (RTKBase r : _rtkbases) {
			if (r != null && r.guid != null) {
				if (r.guid.equals(guid))  return r;
			}
		}

		return null;
	}
	
	public RTKBase findRTKBaseByFilename(String filename) {
		if (filename == null || filename.length() == 0) return null;
		
		// `replace` strips every occurrence, not only a suffix. Example: "abc.base.jps" gives
		// `baseFile1` "abc" and `baseFile2` "abc.base", and a base matches if its `jpsfilename`
		// equals any of the three forms.
		String baseFile1 = filename.replace(".base.jps", "").replace(".jps", "");
		
		String baseFile2 = filename.replace(".jps", "");
		
		for (RTKBase r : _rtkbases) {
			if (filename.equals(r.jpsfilename) || baseFile1.equals(r.jpsfilename) || baseFile2.equals(r.jpsfilename)) {
				return r;
			}
		}

		return null;
	}
	
	public RTKBase findRTKBaseByDbId(long basedbid) {
		for (RTKBase b : _rtkbases) {
			if (basedbid == b.dbid) return b;
		}

		return null;
	}

	public RTKBase findRTKBaseByName(String name) {
		if (name == null) return null;

		// Every stored base must have a non-null name, since it is dereferenced.
		for (RTKBase r : _rtkbases) {
			if (r.name.equals(name))  return r;
		}

		return null;
	}

	public TSPoint findTSPoint(String point_name) {
    	if (_ts_points == null || point_name == null) return null;

		return _ts_point_names.get(point_name);
    }

	public TSStation findTSStationByCoordinate(double targetNorth, double targetEast, double targetHeight) {
		// Only `TSStation` entries are checked. A station matches when north, east and height each
		// differ from the target by less than 0.0001, and the first match in list order wins.
		for (TSPoint pn : _ts_points) {
			if (pn instanceof TSStation) {
				TSStation ptn = (TSStation)pn;
				double dnorth = Math.abs(ptn.coordinate.n() - targetNorth);
				double deast = Math.abs(ptn.coordinate.e() - targetEast);
				double dheight = Math.abs(ptn.coordinate.h() - targetHeight);
				
				if (dnorth < 0.0001 && deast < 0.0001 && dheight < 0.0001) {
					return ptn;
				}
			}
		}
		
		return null;
	}

	public VSComplexObject findComplexObjectById(long curid) {
		for (int i=0; i < _complex_objects.size(); i++) {
			VSComplexObject co = _complex_objects.get(i);
			
			if (co.dbid == curid) return co;
		}
		
		return null;
	}
	
	public FeatureCode findCode(String codename) {
    	for (FeatureCode cd : _featurecodes) {
    		// Exact, case-sensitive name match; the first match in list order is returned.
    		if (cd.name.equals(codename)) {
                return cd;
    		}
    	}

		return null;
    }
	
	public FeatureCode findCodeByNumber(int code_number) {
		for (FeatureCode cd : _featurecodes) {
    		if (cd.number == code_number) {
                return cd;
    		}
    	}

		return null;
	}

	// DYNAMIC UPDATES

	public boolean updateSurveyPointInMemory(String curname, SurveyObject point) {
		// The object under `curname` must exist. If `point`'s name is already used by an object
		// with a different `dbid`, the update is refused.
		if (_points == null || curname == null || point == null)
			return false;

		SurveyObject sp = _point_names.get(curname);

		if (sp == null) return false;

		sp = _point_names.get(point.name);

		if (sp != null) {
			if (sp.dbid != point.dbid) return false; // NAME ALREADY EXISTS
		}

	    for (int i=0; i < _points.size(); i++) {
	    	SurveyObject so = _points.get(i);

	    	if (so == null || so.name == null) {
	    		continue;
	    	}

			if (so.name.equals(curname)) {
    			// The stored object is kept in list and map and has its own `cloneToSurveyObject`
    			// called with `point`. `point` must therefore be the same kind as the stored
    			// object, or the cast fails.
    			if (so instanceof SurveyPoint) {
    				((SurveyPoint)so).cloneToSurveyObject((SurveyPoint) point);
    			} else if (so instanceof SurveyTrajectory) {
    				((SurveyTrajectory)so).cloneToSurveyObject((SurveyTrajectory) point);
    			}

				// On a rename the map key moves from the old name to the new one, still pointing
				// at the stored object.
				if (!curname.equals(point.name)) {
					_point_names.remove(curname);

					_point_names.put(point.name, so);
				}

				return true;
			}
	    }

		return false;
	}

	public boolean updateSurveyTrajectoryInMemory(String curname, SurveyTrajectory point) {
		return updateSurveyPointInMemory(curname, point);
	}

	/**
	 * Unlike the survey point update, `point` itself replaces the stored object in both map and
	 * list. The map is rewritten before the list scan, so a false result from the scan still
	 * leaves the map pointing at `point`.
	 */
	public boolean updateDesignPointInMemory(String curname, DesignPoint point) {
		if (_design_points == null || curname == null || point == null)
			return false;

		DesignPoint dp = _design_point_names.get(curname);

		if (dp == null) return false;

		dp = _design_point_names.get(point.name);

		if (dp != null) {
			if (dp.dbid != point.dbid) return false; // NAME ALREADY EXISTS
		}

		_design_point_names.remove(curname);

		_design_point_names.put(point.name, point);

	    for (int i=0; i < _design_points.size(); i++) {
	    	DesignPoint so = _design_points.get(i);

	    	if (so == null || so.name == null) {
	    		continue;
	    	}

			if (so.name.equals(curname)) {
				_design_points.set(i, point);
				return true;
			}
	    }

		return false;
	}

	public boolean updateTSPointInMemory(String curname, TSPoint point) {
		// No name-collision check is made: an existing entry under `point.name` is overwritten in
		// the map.
		if (_ts_points == null || curname == null || point == null)
			return false;

		TSPoint dp = _ts_point_names.get(curname);

		if (dp == null) return false;

		_ts_point_names.remove(curname);

		_ts_point_names.put(point.name, point);

	    for (int i=0; i < _ts_points.size(); i++) {
	    	TSPoint so = _ts_points.get(i);

	    	if (so == null || so.name == null) {
	    		continue;
	    	}

			if (so.name.equals(curname)) {
				_ts_points.set(i, point);
				return true;
			}
	    }

		return false;
	}

	public boolean updateComplexObjectInMemory(long curid, VSComplexObject co) {
		// `curid` must be positive, and entries with `dbid` 0 are skipped.
		if (_complex_objects == null || co == null || curid <= 0)
			return false;

	    for (int i=0; i < _complex_objects.size(); i++) {
	    	VSComplexObject vso = _complex_objects.get(i);

	    	if (vso == null || vso.dbid == 0) {
	    		continue;
	    	}

			if (vso.dbid == curid) {
				_complex_objects.set(i, co);
				return true;
			}
	    }

		return false;
	}

	public boolean updateRTKBaseInMemory(long curid, RTKBase base) {
		if (_rtkbases == null || curid <= 0 || base == null)
			return false;

	    for (int i=0; i < _rtkbases.size(); i++) {
	    	RTKBase b = _rtkbases.get(i);

	    	// Entries with a null name are skipped even when their `dbid` matches.
	    	if (b == null || b.name == null) {
	    		continue;
	    	}

			if (b.dbid == curid) {
				_rtkbases.set(i, base);
				return true;
			}
	    }

		return false;
	}

	// trajectory recording

	public boolean storeTrajectoryStartToMemory(SurveyTrajectory trajectory) {
		// Adds the trajectory without the vertex check or boundary update used by
		// `storeSurveyPointToMemory`, and marks it as the open recording.
		if (trajectory == null) return false;


    	if (_points == null) {
    		_points = new ArrayList<SurveyObject>();
			_point_names = new HashMap<String, SurveyObject>();
    	}

    	_points.add(trajectory);

		_point_names.put(trajectory.name, trajectory);

		updateLastDescriptions(trajectory.description);

    	_last_trajectory = trajectory;
    	_last_trajectory_name = trajectory.name;

		return true;
	}

	public boolean storeTrajectoryEpochToMemory(GPSEpoch pt) {
		if (pt == null) return false;

		return true;
	}

	public boolean storeTrajectoryEndToMemory() {
		// Closes the open recording; returns false when none was open.
		if (_last_trajectory != null) {
			_last_trajectory_name = _last_trajectory.name;
			_last_trajectory = null;
			return true;
		}

		return false;
	}

	public boolean updateTrajectoryRTKBaseInMemory(SurveyTrajectory trajectory, RTKBase base) {
		if (trajectory == null) return false;

		// The base is set even when null; the result reports whether a base is now attached.
		trajectory.base = base;

		return base != null;
	}

	// survey objects recorded against the given base

	public ArrayList<SurveyObject> vbrtkPreparePoints(BaseGUID baseid) {
		// Collects survey objects whose base GUID equals `baseid`; a null `baseid` gives an empty
		// list.
		ArrayList<SurveyObject> list = new ArrayList<SurveyObject>();

		if (baseid != null) {
			for (SurveyObject so : _points) {
				if (so.base != null && so.base.guid != null && so.base.guid.equals(baseid)) {
					list.add(so);
				}
			}
		}

		return list;
	}

	public boolean deleteAllIsolinesAndTrianglesInMemory() {
		for (int i=0; i < _complex_objects.size(); i++) {
			VSComplexObject vso = _complex_objects.get(i);

			if (vso.code == null) continue;

			// Removes complex objects whose code is exactly "TRIANGLE" or "ISOLINE"; `i--`
			// re-checks the shifted element, and the method always returns true.
			if (vso.code.equals("TRIANGLE") || vso.code.equals("ISOLINE")) {
				_complex_objects.remove(i);
				i--;
			}
		}

		return true;
	}

	public boolean storeIntermediatePointToMemory(SurveyObject point) {
		return point != null;
	}
}
