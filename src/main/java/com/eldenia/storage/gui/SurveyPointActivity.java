/*
 * Shows and edits one survey point or trajectory, or a batch of several points, loaded from the
 * job database by the names passed in the launching intent. onResume fills the name, description,
 * code, antenna, coordinate and survey-info controls, then marks the intent with "AllDone" so that
 * later resumes, after a child activity returns, leave the user's edits in place. Antenna,
 * survey-info, RTK base and RTPK screens are started with request codes, and an OK antenna result
 * shifts stored heights by the change in full antenna height. Pressing back runs onApply, which
 * either saves the single object or asks for confirmation and then updates every selected object.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.PositionCorrection;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.imagepager.PhotoImageAdapter;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.SurveySettingsDB;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.Locale;

public class SurveyPointActivity extends JavadActivity {

	/**
	 * Objects found for the names in the "PointNames" extra. Names with no database match are
	 * dropped, so this list can be shorter than the name list. It is filled only in batch mode.
	 */
	public ArrayList<SurveyObject> _points;

	/**
	 * Single object being edited. It is null when the given name is empty or not found, and it is
	 * never set in batch mode.
	 */
	public SurveyObject _object;
	/**
	 * Comes from the "PointType" extra or from the loaded object's own type. savePoint refuses to
	 * save any type other than point or trajectory.
	 */
	public SurveyObject.EObjectType	_objectType = SurveyObject.EObjectType.OBJECT_UNKNOWN;

	/**
	 * Set when the intent carries "PointNames". It switches onResume, onApply and onActivityResult
	 * between batch and single behaviour.
	 */
	public boolean	_isManyPoints;
	/**
	 * Also used as the key for looking up, updating and deleting the stored object, so a rename is
	 * written over the record under this old name.
	 */
	public String	_initialPointName;	// name of survey point or empty name for a new object
	/**
	 * True when the "PointName" extra is null or empty. It removes the delete menu item and makes
	 * checkPointName look up even an unchanged name.
	 */
	public boolean	_isNewPoint;
	/**
	 * WGS84 altitude of the point, or of the first trajectory vertex, when conversion succeeds. It
	 * is zeroed when no object is found and in batch mode.
	 */
	public double _altitude;
	/**
	 * Working antenna setup that the antenna screen edits. It is kept across activity recreation
	 * under the bundle key "Antenna".
	 */
	public AntennaData	_antenna;
	/**
	 * Coordinate system IDs behind the spinner. After unknown IDs are removed, they are
	 * index-aligned with the spinner entries.
	 */
	public ArrayList<CSGUID> _cses;
	/**
	 * Makes the spinner listener skip one callback, the one fired by a programmatic selection. It
	 * is raised again before child activities start and on apply, so a reselection does not redraw
	 * the coordinates.
	 */
	public boolean systemSetFirstTime = true;
	/**
	 * Set after the antenna screen returns OK. It stops batch mode from recomputing the common
	 * antenna on resume and forces savePoint to write.
	 */
	public boolean _isAntennaChanged;
	/**
	 * Photo grid adapter for the current object name. It is reloaded when request code 3 returns.
	 */
	public PhotoImageAdapter _image_adapter;


	@Override
	public void onCreate(Bundle b) {
		// Only inflates the layout through the base activity; all control setup is in onResume so
		// that it reruns after every child activity.
		super.onCreate(b,R.layout.activity_point);
	}


	@Override
	public void onResume() {

		super.onResume();

		//////////////////////
		// Initialise activity
		//////////////////////

		JobDB db = JobDB.getInstance();

		//////////////////////////////////////////////////////////////////////////////////
		// first get point name, if we have many points we can make simple average and set
		// text boxes separately
		//////////////////////////////////////////////////////////////////////////////////

		Intent intent = getIntent();

		// "AllDone" is added to this same intent at the end of the first pass. Later resumes
		// therefore skip refilling the edit boxes and the antenna flag reset.
		boolean finished = intent.hasExtra("AllDone");

		_isManyPoints = false;

		// Batch mode: each name is resolved now, and averaging or common values are worked out
		// further down.
		if (intent.hasExtra("PointNames")) {
			_points = new ArrayList<>();

			ArrayList<String> nameList = intent.getStringArrayListExtra("PointNames");

			for (String name : nameList) {
				// A name with no stored object is skipped silently.
				SurveyObject point = db.findSurveyPoint(name);
				if (point != null)
					_points.add(point);
			}

			_isManyPoints = true;
		}

		if (!_isManyPoints) {

			// extract point type
			//
			if (intent.hasExtra("PointType")) {
				// Only "trajectory", in any letter case, selects a trajectory. Any other value
				// means a point, and a loaded object's own type overrides this choice.
				String type = intent.getStringExtra("PointType").toLowerCase(Locale.US);

				if (type.equals("trajectory")) {
					_objectType = SurveyObject.EObjectType.OBJECT_TRAJECTORY;
				} else {
					_objectType = SurveyObject.EObjectType.OBJECT_POINT;
				}
			} else {
				_objectType = SurveyObject.EObjectType.OBJECT_POINT;
			}


			String name = "";
			if (intent.hasExtra("PointName")) {
				name = intent.getStringExtra("PointName");

				// A null or empty name counts as a new object; it is normalised to "" so that
				// later string comparisons do not fail.
				if (name == null || name.length() <= 0) {
					_isNewPoint = true;
					name = "";
				} else
					_isNewPoint = false;

				// if we provide point name, find this SurveyPoint
				//
				_object = db.findSurveyPoint(name);
				if (_object != null) {
					// The working antenna starts as a copy of the stored object's antenna ID,
					// height, slant flag and vertical offset.
					_antenna = new AntennaData(_object.antenna_id, _object.antenna_height, _object.isAntennaHeightSlant, _object.antenna_vertical_offset);

					_objectType = _object.objectType;

					if (_object instanceof SurveyPoint) {
						Coordinate c = ((SurveyPoint) _object).getCoordinateClone();
						// The altitude is taken only when conversion to WGS84 succeeds; otherwise
						// it keeps its previous value.
						if (ConvertAndFormat.getInstance().toWGS84(c)) {
							_altitude = c.alt();
						}
					} else if (_object instanceof SurveyTrajectory) {
						SurveyTrajectory trajectory = (SurveyTrajectory) _object;
						if (trajectory.hasVertexes()) {
							// For a trajectory, only the first vertex supplies the displayed
							// altitude.
							if (trajectory.getVertex(0).getCoordinateClone() != null) {
								Coordinate c = trajectory.getVertex(0).getCoordinateClone();
								if (ConvertAndFormat.getInstance().toWGS84(c)) {
									_altitude = c.alt();
								}
							}
						}

					}
				}

				// No stored object was found: a blank antenna and zero altitude are used, so
				// single mode always has an antenna once a name extra was given.
				if (_antenna == null) {
					_antenna = new AntennaData("", 0.0f, false, 0.0f);
					_altitude = 0;
				}

				_initialPointName = name;
			} else
				name = _initialPointName;

			// The photo grid is keyed by the object name; a new object uses the empty name.
			GridView grid = findViewById(R.id.gridViewImages);
			_image_adapter = new PhotoImageAdapter(this, name, true);
			grid.setAdapter(_image_adapter);
			// The edit boxes are filled only on the first pass, so text typed before opening a
			// child screen survives the return.
			if (!finished) {

				// format description to edit box
				//
				String desc = _object != null ? _object.description : "";
				String code = "";
				// The code is rebuilt with its feature pairs. For example, code "TREE" with
				// features height=5 and kind=oak is shown as "TREE,height=5,kind=oak".
				if (_object != null && _object.code != null && _object.code.length() > 0) {
					code = _object.code;

					if (_object.featurecodevalues != null) {
						for (FeatureCodeFeatureValue f : _object.featurecodevalues)
							code = code + "," + f.feature + "=" + f.value;
					}
				}

				// set name and description
				//
				EditText ctrl = findViewById(R.id.editPointName);
				ctrl.setEnabled(true);
				ctrl.setText(name);
				ctrl = findViewById(R.id.editPointDescription);
				ctrl.setText(desc);
				ctrl = findViewById(R.id.editPointCode);
				ctrl.setText(code);
			}
		} else if (!finished) {
			// prepare list like "1, 3, 5, 7"
			StringBuilder nameBuider = new StringBuilder();

			// Names are joined with ", ", for example "1, 3, 5". The box is then disabled because
			// batch saving never renames anything.
			for (ListItem item : _points) {
				if (nameBuider.length() > 0)
					nameBuider.append(", ");
				nameBuider.append(item.getName());
			}

			// set name of box
			//
			EditText ctrl = findViewById(R.id.editPointName);
			ctrl.setEnabled(false);
			ctrl.setText(nameBuider.toString());

			// try to get common description of points
			//
			String desc = _points.get(0).getComment();

			// A description is shown only if every point has the same one; any difference blanks
			// it, and a blank box means "leave unchanged" in savePoints.
			for (ListItem item : _points) {
				if (!desc.equals((item.getComment()))) {
					desc = "";
					break;
				}
			}

			// set description
			//
			ctrl = findViewById(R.id.editPointDescription);
			ctrl.setText(desc);

			// The same shared-value rule applies to the code: one mismatch leaves the box empty.
			String code = _points.get(0).getCode();

			for (ListItem item : _points) {
				if (!code.equals((item.getCode()))) {
					code = "";
					break;
				}
			}

			// set code
			//
			ctrl = findViewById(R.id.editPointCode);
			ctrl.setText(code);
		}

		//////////////////
		// Coordinates //
		//////////////////

		// set unique coordinates to view if it is only one point
		if (_objectType == SurveyObject.EObjectType.OBJECT_POINT && _object != null && _object instanceof SurveyPoint) {
			// Coordinates are drawn in the current working coordinate system. The CS chooser below
			// exists only for a single point.
			setCoordinates((SurveyPoint) _object);

			// initialize coordinate system coordinate
			// this is supported only for one point
			//
			Spinner spinner = (Spinner) findViewById(R.id.spinnerCoordinateSystem);

			CSFavorites favorites = CSFavorites.getInstance();

			// get user defined CS IDs
			//
			_cses = favorites.getUserCSIDs();

			ArrayList<String> names = new ArrayList<>();

			// Removing an unknown ID and stepping i back keeps _cses aligned with names, so a
			// spinner position maps to the right ID.
			for (int i = 0; i < _cses.size(); i++) {
				CS cs = favorites.findOrAddCSFavorite(_cses.get(i));

				if (cs != null)
					names.add(cs.name);
				else {
					_cses.remove(i);
					i--;
				}
			}

			setSpinnerAdapter(spinner, names);

			CSGUID current_cs = ConvertAndFormat.getInstance().getCWS().csid;

			// If the working CS is not among the favorites, the position stays -1.
			int spinnerPosition = -1;
			for (int j = 0; j < _cses.size(); j++) {
				if (current_cs.equals(_cses.get(j))) {
					spinnerPosition = j;
					break;
				}
			}

			// Raised just before setSelection so that the callback this selection triggers is
			// ignored.
			systemSetFirstTime = true;

			spinner.setSelection(spinnerPosition);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
										   int position, long id) {

					// Swallows exactly one callback, then lets later user picks through.
					if (systemSetFirstTime) {
						systemSetFirstTime = false;
						return;
					}

					if (_object != null && _object instanceof SurveyPoint) {
						SurveyPoint point = (SurveyPoint) _object;

						ConvertAndFormat c = ConvertAndFormat.getInstance();

						// The global working CS is switched only for the duration of
						// setCoordinates and then restored, so the choice changes this display
						// alone.
						CSGUID new_cs = _cses.get(position);
						CSGUID old_cs = c.getCWS().csid;
						c.setCWS(new_cs);

						setCoordinates(point);

						c.setCWS(old_cs);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			// hide coordinate system rows
			//
			View row4 = findViewById(R.id.tableRow4);
			View row5 = findViewById(R.id.tableRow5);
			View row6 = findViewById(R.id.tableRow6);
			View row5A = findViewById(R.id.tableRow5A);
			View colorRow = findViewById(R.id.layoutCoordinateTypes);

			// Reached for trajectories, for batch mode and when no point object exists. Each row
			// may be absent from the layout, hence the null checks.
			if (row4 != null) row4.setVisibility(View.GONE);
			if (row5 != null) row5.setVisibility(View.GONE);
			if (row6 != null) row6.setVisibility(View.GONE);
			if (row5A != null) row5A.setVisibility(View.GONE);
			// coordinate color row
			if (colorRow != null) colorRow.setVisibility(View.GONE);
		}

		//////////////////////////////////////////////////
		// Antenna
		//
		// If we have many points check if all of them
		// have the same antenna+height parameters
		// if yes, set these parameters into one object
		//////////////////////////////////////////////////

		if (_isManyPoints && !_isAntennaChanged && (!finished || _antenna == null)) {
			// check antenna
			SurveyObject first = _points.get(0);

			/*
			0.001 allowed error
			 */

			boolean ok = true;
			// Runs only when the user has not changed the antenna, and only on the first pass or
			// when no antenna was restored. Every point must match the first: height within 0.001,
			// same slant flag, same vertical offset within 0.001 (checked for vertical setups
			// only) and the same antenna ID. For example, heights 1.500 and 1.5008 match, while
			// 1.500 and 1.502 do not.
			for (SurveyObject object : _points) {
				if (Math.abs(first.antenna_height - object.antenna_height) > 0.001 ||
						first.isAntennaHeightSlant != object.isAntennaHeightSlant ||
						(!first.isAntennaHeightSlant && Math.abs(first.antenna_vertical_offset - object.antenna_vertical_offset) > 0.001) ||
						!first.antenna_id.equals(object.antenna_id)) {
					ok = false;
					break;
				}
			}

			// There is no single altitude for a batch.
			_altitude = 0.0f;
			if (ok) {
				_antenna = new AntennaData(first.antenna_id, first.antenna_height,
						first.isAntennaHeightSlant, first.antenna_vertical_offset);
			} else {
				// With mixed setups a blank antenna is shown. savePoints applies an antenna only
				// when its ID is non-empty, so points keep their own setups unless the user picks
				// one.
				_antenna = new AntennaData("", 0.0f, false, 0.0f);
			}
		}

		// unit format class
		//
		ConvertAndFormat format = ConvertAndFormat.getInstance();

		if (_antenna != null) {
			// set info if it is not initialized with onRestoreState()
			if (!finished) {
				// The flag is cleared only on the first pass; after a return or a restore it keeps
				// its value, so a changed antenna still counts as changed.
				_isAntennaChanged = false;
			}

			setAntennaText();
		}

		// Single mode builds the survey-info, RTPK and base buttons from the object's stored
		// position data.
		if (!_isManyPoints) {
			Button t1 = (Button) findViewById(R.id.buttonSurveyInfo);
			Button t2 = (Button) findViewById(R.id.buttonRTPK);
			Button t3 = (Button) findViewById(R.id.buttonRTKBase);

			String RTPKText = "";
			String RTKText = "";

			// fill survey information
			String st = "";
			String acc = "";
			String hrms = "";
			String vrms = "";
			String sats = "";
			String dop = "";

			if (_objectType == SurveyObject.EObjectType.OBJECT_POINT && _object != null) {
				// For points, the info text lists solution type, RMS values, epoch counts,
				// satellite counts and DOP values.
				SurveyPoint point = (SurveyPoint) _object;

				if (_object != null) {
					st = __("Solution:") + GPSEpoch.solutionTypeToString(point.position.solution_type);
				}

				// When solution_type is 4 and RTK engines were used, the engine count is appended
				// in parentheses, for example "(2)".
				if (st.length() > 0)
					if (point.position != null && point.position.solution_type == 4 && point.position.numberOfRTKEngines > 0)
						st += "(" + point.position.numberOfRTKEngines + ")";

				// Epochs are shown as total(accepted+rejected), for example "120(118+2)".
				if (_object != null)
					acc += __("Occ.time:") + point.total_epoch_count + "(" + point.accepted_epoch_count + "+" + point.rejected_epoch_count + ")" + __("epochs");
				if (_object != null)
					hrms = __("H.RMS:") + format.heightToStringWithUnits(point.position.rms_h);
				if (_object != null)
					vrms = __("V.RMS:") + format.heightToStringWithUnits(point.position.rms_v);
				if (_object != null)
					sats = __("Sats:") + point.position.number_of_GPS + "+" + point.position.number_of_GLONASS + "+" + point.position.number_of_GAL + "+" + point.position.number_of_BDU;

				// PDOP is derived as the square root of HDOP² + VDOP². For example, HDOP 0.6 and
				// VDOP 0.8 give PDOP 1.000.
				double h = 0;
				double v = 0;
				if (_object != null) {
					h = point.position.hdop * point.position.hdop;
					v = point.position.vdop * point.position.vdop;
				}

				double p = 0;
				if (_object != null) {
					p = Math.sqrt(h + v);
				}

				if (_object != null)
					dop = String.format(Locale.ROOT, "PDOP:%.3f (HDOP:%.3f, VDOP:%.3f, TDOP:%.3f)", p, point.position.hdop, point.position.vdop, point.position.tdop);
			} else {
				// trajectories
				if (_object != null)
					acc = __("Time:") + _object.starttime + "-" + _object.endtime;
			}

			// Three lines of text; any empty part still leaves its separating space.
			String surveyInfoText = st + " " + hrms + " " + vrms + "\n" + acc + " " + sats + "\n" + dop;

			String baseDistance = "";
			// set RTK base text
			if (_object != null && _object.base != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint point = (SurveyPoint) _object;

				Coordinate c = point.getCoordinateClone();
				// The base position is stored as WGS84 latitude, longitude and altitude. A
				// distance is shown only when both it and the point convert to the working grid.
				Coordinate baseCoordinate = Coordinate.WGS84Coordinate(point.base.latitude, point.base.longitude, point.base.altitude);

				if (format.toCWSGrid(c) == false || format.toCWSGrid(baseCoordinate) == false)
					baseDistance = "";
				else {
					// both of them are in cws grid - calculate distances
					//
					double d = Math.sqrt((c.n() - baseCoordinate.n()) * (c.n() - baseCoordinate.n())
							+ (c.e() - baseCoordinate.e()) * (c.e() - baseCoordinate.e())
							+ (c.h() - baseCoordinate.h()) * (c.h() - baseCoordinate.h()));

					// Straight 3D grid distance. For example, dN 3, dE 4 and dH 12 give 13.
					baseDistance = format.heightToStringWithUnits(d);
				}
			}

			// The info button may be missing from the layout, so it is set up only when present.
			if (t1 != null) {
				t1.setText(surveyInfoText);

				t1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						if (_object == null)
							return;

						// prevent from coordinate grid reset after activity finish
						systemSetFirstTime = true;

						Intent i = new Intent(SurveyPointActivity.this, SurveyPointSurveyInfoActivity.class);

						// put point name to activity
						i.putExtra("SurveyPointDbid", _object.name);

						// Request codes 101, 102 and 103 reach onActivityResult, but only codes
						// 100 and 3 change anything there.
						startActivityForResult(i, 101);
					}
				});
			}

			if (t2 != null) {
				// The RTPK button appears only when the object holds non-empty RTPK data.
				t2.setVisibility((_object != null && _object.RTPK != null && _object.RTPK.length() > 0) ? View.VISIBLE : View.GONE);

				if (_object != null && _object.RTPK != null && _object.RTPK.length() > 0) {
					String RTPKSolution = _object.getRTPKSolutionType();

					// get RTPK coordinate from object
					Coordinate RTPKCoordinate = _object.getRTPKCoordinate();

					String dist = "";

					// convert coordinates to current CWS to get correct distance difference
					if (RTPKCoordinate != null && format.toCWSGrid(RTPKCoordinate) && _object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT) {
						Coordinate pointCoordinate = ((SurveyPoint) _object).getCoordinateClone();

						// both converted to CWS grid, get distance
						if (pointCoordinate != null && format.toCWSGrid(pointCoordinate)) {
							// D is horizontal only. For example, dN 0.03 and dE 0.04 give D 0.05.
							double dn = pointCoordinate.n() - RTPKCoordinate.n();
							double de = pointCoordinate.e() - RTPKCoordinate.e();
							double dh = 0;
							// The RTPK height is lowered by the vertical antenna height before
							// comparison. A slant setup needs the antenna's parameters; without
							// them, 0 is subtracted.
							if (_antenna != null) {
								AntennaDB adb = AntennaDB.getInstance();
								AntennaParameters params = adb.getParametersForAntenna(_antenna.antennaID);

								if (_antenna.isSlant) {
									if (params != null)
										dh = params.computeVerticalFromSlant(_antenna.antennaHeight);
								} else
									dh = _antenna.antennaHeight + _antenna.antennaVerticalOffset;
							}

							// For example, point height 100.000, RTPK height 101.800 and vertical
							// antenna 1.800 give dH 0.000.
							dh = pointCoordinate.h() - (RTPKCoordinate.h() - dh);

							double d = Math.sqrt(dn * dn + de * de);

							dist = __("D=") + format.heightToStringWithUnits(d) + " " +
									__("dN=") + format.heightToStringWithUnits(dn) + " " +
									__("dE=") + format.heightToStringWithUnits(de) + " " +
									__("dH=") + format.heightToStringWithUnits(dh);
						}
					}

					RTPKText = "RTPK " + RTPKSolution + "\n" + dist;

					// with click on RTPK button we start SurveyPointRTPKActivity
					t2.setText(RTPKText);
					t2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// prevent from coordinate grid reset after activity finish
							systemSetFirstTime = true;

							Intent i = new Intent(SurveyPointActivity.this, SurveyPointRTPKActivity.class);

							// put point name to activity
							i.putExtra("SurveyPointDbid", _object.name);

							startActivityForResult(i, 103);
						}
					});
				}
			}

			if (t3 != null) {
				// The base button appears only when the object references an RTK base.
				t3.setVisibility((_object != null && _object.base != null) ? View.VISIBLE : View.GONE);

				if (_object != null && _object.base != null) {
					RTKText = __("Base:") + _object.base.name + " " +
							__("Base dist:") + baseDistance;

					// if hybrid RTK was selected as base then add second line
					// with its name
					if (_object != null && _object.base != null) {
						String s1 = "";
						// A second line names the hybrid RTK file when one is recorded.
						if (_object != null && _object.hybridRTKFilename != null && _object.hybridRTKFilename.length() > 0)
							s1 = "\n" + __("Hybrid RTK:") + _object.hybridRTKFilename;

						t3.setText(RTKText + s1);

						// with click on RTK Base button we start RTKBaseActivity
						t3.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								// prevent from coordinate grid reset after activity finish
								systemSetFirstTime = true;

								Intent i = new Intent(SurveyPointActivity.this, RTKBaseActivity.class);

								// put base id to activity
								i.putExtra("RTKBaseId", _object.base.dbid);

								startActivityForResult(i, 102);
							}
						});
					}
				}
			}

			// we don't start separate activities from origin and NEH coordinate views
			// just need buttons to make necessary coordinate to visible
			Button b1 = (Button) findViewById(R.id.buttonCoordinateWgs84);
			Button b2 = (Button) findViewById(R.id.buttonCoordinateOrigin);
			Button b3 = (Button) findViewById(R.id.buttonCoordinateNEH);

			// These three buttons are used without null checks, so the layout must provide them.
			b1.setHighlightColor(Color.BLUE);
			b2.setHighlightColor(Color.BLUE);
			b3.setHighlightColor(Color.BLUE);

			// the kinds of coordinates can be only for common point
			boolean coordinatesSet = false;
			if (_objectType == SurveyObject.EObjectType.OBJECT_POINT) {
				SurveyPoint point = (SurveyPoint) _object;

				// The view buttons appear only when an origin or NEH coordinate exists; otherwise
				// all three are hidden below.
				if (point != null && point.position != null && (point.position.isHasOriginCoordinate() || point.position.isHasNEHCoordinate())) {
					b1.setEnabled(true);
					b2.setEnabled(point.position.isHasOriginCoordinate());
					b3.setEnabled(point.position.isHasNEHCoordinate());

					b1.setVisibility(View.VISIBLE);
					b2.setVisibility(point.position.isHasOriginCoordinate() ? View.VISIBLE : View.GONE);
					b3.setVisibility(point.position.isHasNEHCoordinate() ? View.VISIBLE : View.GONE);

					// default coordinate: current coordinate view
					b1.setBackgroundColor(Color.GRAY);
					b2.setBackgroundColor(Color.WHITE);
					b3.setBackgroundColor(Color.WHITE);

					// Returns to the normal coordinate, redrawn in the working CS by
					// setCoordinates.
					b1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
								SurveyPoint point = (SurveyPoint) _object;
								setCoordinates(point);

								Button btn1 = (Button) findViewById(R.id.buttonCoordinateWgs84);
								Button btn2 = (Button) findViewById(R.id.buttonCoordinateOrigin);
								Button btn3 = (Button) findViewById(R.id.buttonCoordinateNEH);

								btn1.setBackgroundColor(Color.GRAY);
								btn2.setBackgroundColor(Color.WHITE);
								btn3.setBackgroundColor(Color.WHITE);
							}
						}
					});

					if (point.position.isHasOriginCoordinate())
						b2.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
									final SurveyPoint point = (SurveyPoint) _object;

									// set origin coordinate
									ConvertAndFormat format = ConvertAndFormat.getInstance();

									// The origin coordinate is converted to the working CS before
									// display.
									Coordinate c = point.position.getOriginCoordinateLatLon();

									format.toCWS(c);

									setCoordinateControls(c);

									Button btn1 = (Button) findViewById(R.id.buttonCoordinateWgs84);
									Button btn2 = (Button) findViewById(R.id.buttonCoordinateOrigin);
									Button btn3 = (Button) findViewById(R.id.buttonCoordinateNEH);

									btn1.setBackgroundColor(Color.WHITE);
									btn2.setBackgroundColor(Color.GRAY);
									btn3.setBackgroundColor(Color.WHITE);
								}
							}
						});

					if (point.position.hasNEH)
						b3.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								if (_object != null && _objectType == SurveyObject.EObjectType.OBJECT_POINT && _object instanceof SurveyPoint) {
									SurveyPoint point = (SurveyPoint) _object;

									// set NEH coordinate
									ConvertAndFormat format = ConvertAndFormat.getInstance();

									// The NEH coordinate is displayed as stored, without
									// conversion.
									Coordinate c = point.position.getCoordinateNEH();

									setCoordinateControls(c);

									Button btn1 = (Button) findViewById(R.id.buttonCoordinateWgs84);
									Button btn2 = (Button) findViewById(R.id.buttonCoordinateOrigin);
									Button btn3 = (Button) findViewById(R.id.buttonCoordinateNEH);

									btn1.setBackgroundColor(Color.WHITE);
									btn2.setBackgroundColor(Color.WHITE);
									btn3.setBackgroundColor(Color.GRAY);
								}
							}
						});

					coordinatesSet = true;
				}
			}

			// No alternative coordinate views, so the buttons are removed from the layout.
			if (coordinatesSet == false) {
				b1.setEnabled(false);
				b2.setEnabled(false);
				b3.setEnabled(false);

				b1.setVisibility(View.GONE);
				b2.setVisibility(View.GONE);
				b3.setVisibility(View.GONE);
			}
		} else {
			// _isManyPoints

			// put point count here for the moment
			Button t1 = (Button) findViewById(R.id.buttonSurveyInfo);

			// In batch mode the info button is reused to show the number of points.
			t1.setText(String.format(__("%d points"), _points.size()));

			// fill specific coordinate list
			ListView l = (ListView) findViewById(R.id.listViewCoords);
			ListAdapter items = new SurveyPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, _points);
			l.setAdapter(items);

			// The list is given the total height of its rows so that every row is laid out in full
			// inside the surrounding layout.
			setListViewHeightBasedOnChildren(l);
		}

		//////////////
		// Antenna //
		//////////////

		Button b = (Button) findViewById(R.id.buttonAntenna);

		// The antenna is handed over through a static setter before launch. On an OK result for
		// code 100, onActivityResult reads _antenna again.
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// prevent from coordinate reset after returning from antenna activity
				systemSetFirstTime = true;

				// execute antenna activity
				SurveyPointAntennaActivity.setAntenna(_antenna);

				Intent i = new Intent(SurveyPointActivity.this, SurveyPointAntennaActivity.class);

				startActivityForResult(i, 100);
			}
		});

		// The keyboard is closed on every resume.
		hideSoftKeyboard();

		// Marks the first pass as done for the lifetime of this intent.
		if (!finished)
			intent.putExtra("AllDone", true);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// A missing value, or a value of another type, leaves _antenna as it is.
		Object s = savedInstanceState.getSerializable("Antenna");
		if (s != null) {
			if (s instanceof AntennaData) {
				_antenna = (AntennaData) s;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The antenna is stored before the superclass call, so it sits in the same bundle.
		if (_antenna != null)
			outState.putSerializable("Antenna", _antenna);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.survey_point);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A new object has nothing stored yet, so the delete item is removed.
		MenuItem item = menu.findItem(R.id.action_delete_point);

		if (item != null && _isNewPoint)
			menu.removeItem(R.id.action_delete_point);

		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete_point) {
			// Asks for confirmation only when an existing object name is known.
			if (_initialPointName != null && _initialPointName.length() > 0) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.action_delete_point)
						.setMessage(String.format(__("Do you want to delete %s"), _initialPointName))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								JobDB db = JobDB.getInstance();
								SurveyObject point;

								// The object is looked up again at confirmation time. The screen
								// closes only if it was found, and the toast appears only if the
								// delete returned true.
								point = db.findSurveyPoint(_initialPointName);
								if (point != null) {
									if(db.deleteSurveyPoint(point))
										showToastLong(String.format(__("Point %s has been deleted."), _initialPointName));

									finish();
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();

			}
		}
		// Every item, including delete, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Sizes a list to fit all its rows by measuring each adapter view in turn. Without an adapter
	 * it does nothing.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		// Width uses the list's current width with UNSPECIFIED mode, so each row picks its own
		// width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convertView so the adapter can reuse it.
			listItem = listAdapter.getView(i, listItem, listView);

			// Only the first row gets layout params, so measure has params to read; any reused
			// view keeps them.
			if (i == 0)
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Row heights plus one divider between each pair of rows. For example, 3 rows of 40 px
		// with 2 px dividers give 120 + 2×2 = 124.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}


	// on antenna press
	@Override
	synchronized public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Code 100 is the antenna screen. In single mode the new antenna is applied to the
		// in-memory object at once, and the database is written later by savePoint.
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			if (_antenna != null) {
				_isAntennaChanged = true;
				setAntennaText();

				if (_isManyPoints == false && _object != null) {
					if (modifyAntennaForObject(_object, _antenna)) {
						if (_object instanceof SurveyPoint) {
							SurveyPoint point = (SurveyPoint) _object;

							// After the heights have been shifted, the displayed altitude and
							// coordinates are refreshed.
							_altitude = point.getCoordinate().alt();

							setCoordinates(point);
						}
					}
				}
			}
		} else if(requestCode==3){
			_image_adapter.loadMediaList();
			_image_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The button shows the antenna ID on one line and the formatted height on the next.
	 */
	public void setAntennaText() {
		if (_antenna == null) return;

		ConvertAndFormat format = ConvertAndFormat.getInstance();
		String AntH = format.antennaHeightToLongString(_antenna);

		String name = _antenna.antennaID;

		Button t = (Button) findViewById(R.id.buttonAntenna);
		t.setText(name + "\n" + AntH);
	}

	/**
	 * Computes the full antenna height for the new and the current setup from the antenna
	 * parameter database and shifts stored heights by current minus new. For example, old 1.800
	 * and new 2.000 give -0.200. If either antenna is unknown or either height is NaN, it returns
	 * false and changes nothing.
	 */
	public boolean modifyAntennaForObject(SurveyObject object, AntennaData antenna) {
		if (antenna == null)
			return false;

		if (object == null)
			return false;

		// get new antenna height
		AntennaParameters newParams = AntennaDB.getInstance().getParametersForAntenna(antenna.antennaID);

		if (newParams == null)
			return false;

		// calculate new full antenna height
		double newHeight;

		if (antenna.isSlant)
			newHeight = newParams.computeFullHeightFromSlant(antenna.antennaHeight, antenna.antennaVerticalOffset);
		else
			newHeight = newParams.computeFullHeightFromVertical(antenna.antennaHeight, antenna.antennaVerticalOffset);

		if (Double.isNaN(newHeight)) {
			return false;
		}

		// get current antenna height
		AntennaParameters currentParams = AntennaDB.getInstance().getParametersForAntenna(object.antenna_id);

		if (currentParams == null) {
			return false;
		}

		double currentHeight;

		if (object.isAntennaHeightSlant)
			currentHeight = currentParams.computeFullHeightFromSlant(object.antenna_height, object.antenna_vertical_offset);
		else
			currentHeight = currentParams.computeFullHeightFromVertical(object.antenna_height, object.antenna_vertical_offset);

		if (Double.isNaN(currentHeight)) {
			return false;
		}

		// modify object
		if (object instanceof SurveyPoint) {
			// get point position
			SurveyPoint point = (SurveyPoint) object;

			// check if correction by bubble tilt was done
			boolean setVirtualAntennaHeightCounteraction = didPositionCorrectionByTilt(object);
			// Tilt data from the receiver is preferred over tilt data from the controller.
			LevelQ tilt = (point.position.levelq_receiver == null) ? point.position.levelq_controller : point.position.levelq_receiver;

			// If the survey settings enabled level correction and tilt data exists, the correction
			// is redone with the new height; otherwise the heights are simply shifted.
			if (setVirtualAntennaHeightCounteraction && tilt != null) {
				correctCoordinatesThenAntennaHeightChanges(point.position, currentHeight, newHeight);
			} else {
				modifyEpochAltitude(point.position, currentHeight - newHeight);
			}
		} else if (object instanceof SurveyTrajectory) {
			SurveyTrajectory trajectory = (SurveyTrajectory) object;

			if (trajectory.hasVertexes()) {
				// get first
				double altitude = trajectory.getVertex(0).getCoordinateClone().alt();
				double dH = currentHeight - newHeight;

				// For a trajectory, the displayed altitude becomes the first vertex's height plus
				// the same shift.
				_altitude = altitude + dH;

				for (int i = 0; i < trajectory.getVertexCount(); i++) {
					GPSEpoch epoch = trajectory.getVertex(i);

					if (epoch != null) {
						modifyEpochAltitude(epoch, dH);
					}
				}
			}
		}

		// set new antenna height to object
		object.antenna_id = antenna.antennaID;
		// The stored antenna fields are replaced only after the shift, so a later call computes
		// the current height from this new setup.
		object.antenna_height = antenna.antennaHeight;
		object.isAntennaHeightSlant = antenna.isSlant;
		object.antenna_vertical_offset = antenna.antennaVerticalOffset;

		return true;
	}

	/**
	 * Adds dH to the height of each coordinate that is present: main lat/lon, NEH, second lat/lon
	 * and origin. Absent ones are skipped, and horizontal values are kept.
	 */
	public void modifyEpochAltitude(GPSEpoch p, double dH) {
		Coordinate c;
		Coordinate n;
		Coordinate r2;
		Coordinate o;

		c = p.getCoordinateLatLon();
		n = p.getCoordinateNEH();
		r2 = p.getCoordinateLatLon2();
		o = p.getOriginCoordinateLatLon();

		if(c != null)
			p.setLatLonHgt(c.lat(), c.lon(), c.alt() + dH);
		if (n != null)
			p.setNEH(n.lat(), n.lon(), n.alt() + dH, n.csid);
		if (r2 != null)
			p.setLatLonHgt2(r2.lat(), r2.lon(), r2.alt() + dH);
		if (o != null) {
			p.setOriginLatLonHgt(o.lat(), o.lon(), o.alt() + dH);
		}
	}

	/**
	 * Removes the tilt correction made with the old height, shifts the main and NEH heights by
	 * current minus new, then reapplies the correction with the new height. The result is true
	 * only if both correction calls succeed.
	 */
	public boolean correctCoordinatesThenAntennaHeightChanges(GPSEpoch p, double currentHeight, double newHeight) {
		ConvertAndFormat format = ConvertAndFormat.getInstance();

		// Do it two ways - caused offset and reverse offset with new antenna height
		PositionCorrection correction;

		// do point correction with old height
		correction = new PositionCorrection(format, false);
		boolean b1 = correction.doCorrection(p, -currentHeight);

		// here we modify the point
		Coordinate c;
		Coordinate n;

		c = p.getCoordinateLatLon();
		n = p.getCoordinateNEH();

		double dH = currentHeight - newHeight;

		if(c != null)
			p.setLatLonHgt(c.lat(),c.lon(),c.alt() + dH);
		if(n != null)
			p.setNEH(n.lat(),n.lon(),n.alt() + dH, n.csid);

		boolean b2 = correction.doCorrection(p,newHeight);

		return b1 == true && b2 == true;
	}

	/**
	 * Reads the object's survey settings record, converts it to ini text and checks whether
	 * [Survey] CorrectByLevels equals 1. A missing record, text or key (default -1) gives false.
	 */
	public boolean didPositionCorrectionByTilt(SurveyObject _object) {
		JobDB db = JobDB.getInstance();
		// get survey settings
		SurveySettingsDB result = db.findSurveySettingsByDbid(_object.survey_settings_id);

		if (result != null && result.str != null) {
			String iniSettings = JobDB.stringToSettingString(result.str);

			IniFile ini = new IniFile(iniSettings);
			return ini.extractIniValueInt("Survey","CorrectByLevels",-1) == 1;
		}

		return false;
	}

	/**
	 * The point's coordinate is converted to the working coordinate system and then written to the
	 * controls; a null point leaves them untouched.
	 */
	public void setCoordinates(SurveyPoint point) {
		if (point != null) {
			ConvertAndFormat c = ConvertAndFormat.getInstance();

			Coordinate coordinate = point.getCoordinate();

			c.toCWS(coordinate);

			setCoordinateControls(coordinate);
		}
	}

	/**
	 * Axis labels come from the coordinate's CS and values from the formatter. Labels or values
	 * with fewer than three entries leave the matching controls unchanged.
	 */
	public void setCoordinateControls(Coordinate c) {
		ConvertAndFormat cc = ConvertAndFormat.getInstance();
		String[] names = cc.getLongCoordinateNamesForCS(c.csid);
		String[] values = cc.coordinateToStrings(c);

		TextView north, east, height;
		EditText northEdit, eastEdit, heightEdit;

		north = (TextView) findViewById(R.id.textPointNorth);
		east = (TextView) findViewById(R.id.textPointEast);
		height = (TextView) findViewById(R.id.textPointHeight);

		northEdit = (EditText) findViewById(R.id.editPointNorth);
		eastEdit = (EditText) findViewById(R.id.editPointEast);
		heightEdit = (EditText) findViewById(R.id.editPointHeight);

		if (names != null && names.length >= 3) {
			if (north != null) north.setText(names[0]);
			if (east != null) east.setText(names[1]);
			if (height != null) height.setText(names[2]);
		}

		if (values != null && values.length >= 3) {
			if (north != null) northEdit.setText(values[0]);
			if (east != null) eastEdit.setText(values[1]);
			if (height != null) heightEdit.setText(values[2]);
		}
	}

	/**
	 * Returns an error message, or "" when the trimmed name is acceptable: it must be non-empty
	 * and at most 40 characters (41 is rejected). An existing object's unchanged name passes; any
	 * other name fails if some stored object already has it.
	 */
	public String checkPointName() {
		EditText editTest = (EditText) findViewById(R.id.editPointName);
		String testName = editTest.getText().toString().trim();

		// length of string
		if (testName.length() == 0) {
			return __("Point name is empty!");
		}

		if (testName.length() > 40) {
			return __("Point name is too long!\nLimit it up to 40 chars, please");
		}

		// check to prevent using name of other servey point
		if (_isNewPoint == false) {
			if (testName.equals(_initialPointName))
				return "";
		}

		// find very same point
		JobDB db = JobDB.getInstance();
		SurveyObject object = db.findSurveyPoint(testName);
		if (object != null)
			return String.format(__("Point %s already exists!"), testName);

		return "";
	}

	public boolean savePoint() {
		EditText ctrl;
		String ptname;
		String ptdesc;

		ctrl = findViewById(R.id.editPointName);
		ptname = ctrl.getText().toString().trim();

		// A failed check shows the message and keeps the screen open; the false result makes
		// onBackPressed stay.
		String error = checkPointName();
		if (error != null && error.length() > 0) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return false;
		}

		// change is ok, so we should change database
		//
		JobDB db = JobDB.getInstance();

		// Existing objects are edited as a clone and only written back through the update call
		// below.
		SurveyObject object = db.findSurveyPoint(_initialPointName);

		boolean changed = false;

		// An unrecognised object type aborts without saving.
		if (object != null) {
			// we have existing changes case: clone existing point

			if (_objectType == SurveyObject.EObjectType.OBJECT_POINT)
				object = ((SurveyPoint) object).clone();
			else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
				object = ((SurveyTrajectory) object).clone();
			else
				return false;

		} else {
			// we have new point case
			if (_objectType == SurveyObject.EObjectType.OBJECT_POINT)
				object = new SurveyPoint();
			else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
				object = new SurveyTrajectory();
			else
				return false;
		}

		// set fields
		SurveyObject s = object;

		// name
		if (!_initialPointName.equals(ptname)) {
			// The name field is set only when it differs, and the change is written under the old
			// name.
			s.name = ptname;
			changed = true;
		}

		// description
		ctrl = findViewById(R.id.editPointDescription);
		ptdesc = ctrl.getText().toString();

		// A null stored description always counts as a change.
		if (s.description == null || !s.description.equals(ptdesc)) {
			s.description = ptdesc;

			changed = true;
		}

		// code
		EditText edit_code = (EditText) findViewById(R.id.editPointCode);
		String ptcode = edit_code.getText().toString();

		if (s.code == null || !s.code.equals(ptcode)) {
			s.code = ptcode;
			changed = true;
		}

		// antenna
		if (_object != null && _antenna != null) {
			// Compares the working antenna with the object's antenna ID and its height, slant flag
			// and offset, and copies it over on any difference.
			if (_antenna.isEqual(_object.antenna_id, s.antenna_height, s.isAntennaHeightSlant, s.antenna_vertical_offset) == false) {
				s.antenna_id = _antenna.antennaID;
				s.antenna_height = _antenna.antennaHeight;
				s.isAntennaHeightSlant = _antenna.isSlant;
				s.antenna_vertical_offset = _antenna.antennaVerticalOffset;

				// point should change
				if (_objectType == SurveyObject.EObjectType.OBJECT_POINT) {
					SurveyPoint point = (SurveyPoint) s;

					// get current coordinate
					Coordinate c1 = point.position.getCoordinateLatLon();
					Coordinate c2 = point.position.getCoordinateNEH();

					// check if point altitude should change
					modifyEpochAltitude(point.position, 0.0);

					if (c1 != null)
						point.position.setLatLonHgt(c1.lat(), c1.lon(), c1.alt() + 0.0);
					if (c2 != null)
						point.position.setNEH(c2.lat(), c2.lon(), c2.alt() + 0.0, c2.csid);

				} else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY) {
					SurveyTrajectory trajectory = (SurveyTrajectory) s;

					if (trajectory.hasVertexes()) {
						double dH = 0.0;

						for (int i = 0; i < trajectory.getVertexCount(); i++) {
							GPSEpoch epoch = trajectory.getVertex(i);

							if (epoch != null) {
								modifyEpochAltitude(epoch, dH);
							}
						}
					}
				}
				changed = true;
			}
		}

		// A change made only through the antenna screen also triggers the database write.
		if (changed || _isAntennaChanged) {
			if (_objectType == SurveyObject.EObjectType.OBJECT_POINT)
				db.updateSurveyPoint(_initialPointName, s);
			else if (_objectType == SurveyObject.EObjectType.OBJECT_TRAJECTORY)
				db.updateSurveyTrajectory(_initialPointName, (SurveyTrajectory) s);
			else
				return false;
		}

		// close activity
		closeActivity();

		// Result extras are sent only when a field changed; "PointType" "survey" is added only for
		// points.
		if (changed) {
			Intent i = new Intent();
			i.putExtra("PointName", ptname);

			if (s instanceof SurveyPoint) {
				i.putExtra("PointType", "survey");
			}

			i.putExtra("PointDescription", ptdesc);

			setResult(RESULT_OK, i);
		}

		// The screen closes even when nothing changed.
		finish();

		return true;
	}

	public boolean savePoints() {
		EditText ctrl;
		final String ptdesc;
		String _code;

		ctrl = findViewById(R.id.editPointDescription);
		ptdesc = ctrl.getText().toString();

		// code
		EditText edit_code = (EditText) findViewById(R.id.editPointCode);
		_code = edit_code.getText().toString();

		final String pointCode = _code;
		final String pointDescription = ptdesc;

		// With no code, no description and no antenna change there is nothing to apply, so back
		// proceeds at once.
		if (_code.length() <= 0 && ptdesc.length() <= 0 && _isAntennaChanged == false)
			return true;

		/*
		case 1: antenna changed + top part is empty                 - ask to set antenna + height of selected points
		case 2: antenna changed + top part set to point code only   - ask to set antenna and height and also to set code
		case 3: antenna changed + top part set to point description - ask to set antenna and height and also to set description
		case 4: antenna not changed + top part is empty             - nothing is done
		case 5: antenna not changed + top part set to point code only   - ask to set code to all selected points
		case 6: antenna not changed + top part set to point description - ask to set description to all selected points
		 */
		String msg = "";

		// The question names only the fields that were filled; an empty field stays out of the
		// message and out of the update.
		if (ptdesc.length() == 0 && pointCode.length() > 0)
			msg = String.format(__("Do you want to set code '%1$s' for all %2$d points?"),
					pointCode, _points.size());
		else if (ptdesc.length() > 0 && pointCode.length() == 0)
			msg = String.format(__("Do you want to set description '%1$s' for all %2$d points?"),
					pointDescription, _points.size());
		else if (ptdesc.length() > 0 && pointCode.length() > 0)
			msg = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"),
					pointDescription, pointCode, _points.size());

		// An antenna change adds its own question, joined with "And" when text fields are also
		// set.
		if (_isAntennaChanged) {
			if (msg.length() > 0)
				msg += "\n" + __("And") + "\n";

			msg += __("Do you want to modify antenna and correct height for all the points?");
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(SurveyPointActivity.this);

		alert.setTitle(__("Modify many points"));
		alert.setMessage(msg);
		alert.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				JobDB db = JobDB.getInstance();

				int error_count = 0;
				int counter = 0;

				// Each point gets only the non-empty fields. The antenna is applied only when its
				// ID is non-empty, which a mixed selection does not get by default.
				for (ListItem item : _points) {

					SurveyObject s = (SurveyObject) item;

					// code
					if (pointCode.length() > 0)
						s.code = pointCode;

					// description
					if (pointDescription.length() > 0)
						s.description = pointDescription;

					// antenna
					if (_antenna != null && _antenna.antennaID != null && _antenna.antennaID.length() > 0) {
						modifyAntennaForObject(s, _antenna);
					}

					// store modification in database
					if (s instanceof SurveyPoint) {
						// Each object is updated under its own name. Successes and failures are
						// counted separately for the summary toast.
						if (db.updateSurveyPoint(s.name, s) == false)
							error_count++;
						else
							counter++;
					} else if (s instanceof SurveyTrajectory) {
						if (db.updateSurveyTrajectory(s.name, (SurveyTrajectory) s) == false)
							error_count++;
						else
							counter++;
					}

				}

				// All succeeded, all failed, or a mix: each case gets its own message.
				if (error_count == 0)
					Toast.makeText(SurveyPointActivity.this, String.format(__("%d survey objects changed ok"), counter), Toast.LENGTH_SHORT).show();
				else if (counter == 0)
					Toast.makeText(SurveyPointActivity.this, String.format(__("can't change %d survey objects!"), error_count), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(SurveyPointActivity.this, String.format(__("%1$d changed ok\n%2$d can't be changed!"), counter, error_count), Toast.LENGTH_SHORT).show();

				// close activity
				closeActivity();

				Intent i = new Intent();
				setResult(RESULT_OK, i);

				finish();
			}
		});

		// Closes without writing anything.
		alert.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// close activity
				closeActivity();

				finish();
			}
		});

		// Leaves the dialog and keeps the screen open.
		alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();

		// Returns false so back does not finish the screen; the dialog buttons finish it instead.
		return false;
	}

	public boolean onApply() {
		// Raised so that a spinner callback fired while closing does not redraw the coordinates.
		systemSetFirstTime = true;
		return _isManyPoints ? savePoints() : savePoint();
	}

	@Override
	public void onBackPressed() {
		// Back continues only when onApply returns true. Otherwise a validation error or the batch
		// dialog keeps the screen open.
		if (onApply())
			super.onBackPressed();
	}
}
