/*
 * Shows and edits total-station points from the job database: either one point with its
 * coordinates, photos and survey details, or a group of points that can share a description and
 * code. onResume loads the point or points named in the launching intent and fills the fields. It
 * then marks the intent with AllDone so that later resumes keep what the user typed. Coordinates
 * are displayed in the system chosen in the spinner by briefly switching the shared
 * ConvertAndFormat working system and restoring it afterward. An antenna chosen in a child screen
 * shifts the point height, and Back goes through onApply before the screen may close.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.photoaudio.imagepager.PhotoImageAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSMarkAntenna;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;

public class TSPointActivity extends JavadActivity {
	/**
	 * The point shown in single-point mode. It may be an unsaved point built from
	 * InitX/InitY/InitZ extras, or null when no stored point matches.
	 */
	public TSPoint _point;
	/**
	 * Points listed by PointNames in multi-point mode. Names with no stored point are dropped, so
	 * the list may be shorter than the one passed in.
	 */
	public ArrayList<TSPoint> _points;

	public PhotoImageAdapter _image_adapter;

	/**
	 * Name the point was opened under. savePoint updates, and the delete action looks up, the
	 * stored record by this name, so a renamed point still finds its old record.
	 */
	public String _initialPointName;
	public boolean _isManyPoints;
	/**
	 * Swallows the first spinner selection callback, which follows setSelection during setup, so
	 * only user choices redraw the coordinates.
	 */
	public boolean _isFirstTime;

	/**
	 * True unless the intent passes IsNewPoint false. It decides between store and update, whether
	 * the duplicate-name check runs, and whether delete is offered.
	 */
	public boolean _isNewPoint;
	public double _n, _e, _h;
	/**
	 * Coordinate texts as last written into the edit fields; savePoint compares the fields against
	 * them string by string to detect edits.
	 */
	public String[] _initialPointCoordinates;
	/**
	 * Coordinate system ids in the same order as the spinner entries, so a spinner position
	 * indexes this list.
	 */
	public ArrayList<CSGUID> _cses;

	public boolean systemSetFirstTime;

	public TSMarkAntenna _antenna;
	/**
	 * Set when the antenna screen returns OK. It forces an update on save and stops multi-point
	 * mode from recomputing the antenna.
	 */
	public boolean _isAntennaChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ts_point);
	}

	@Override
	public void onResume() {
		super.onResume();
		JobDB jobDb = JobDB.getInstance();
		Intent intent = getIntent();
		// Defaults to a new point when the extra is missing.
		_isNewPoint = true;
		if (intent.hasExtra("IsNewPoint")) {
			_isNewPoint = intent.getBooleanExtra("IsNewPoint", false);
		}
		// AllDone is put on this same intent at the end of the first resume. On later resumes, for
		// example after a child screen returns, the name, description, code and coordinate fields
		// are therefore not overwritten.
		boolean allDone = intent.hasExtra("AllDone");
		_isManyPoints = false;
		_points = new ArrayList<TSPoint>();
		// Any PointNames extra switches to multi-point mode, even when the list is null or none of
		// its names are found.
		if (intent.hasExtra("PointNames")) {
			ArrayList<String> pointNames = intent.getStringArrayListExtra("PointNames");
			if (pointNames != null) {
				for (String pn : pointNames) {
					TSPoint p = jobDb.findTSPoint(pn);
					if (p != null) _points.add(p);
				}
			}
			_isManyPoints = true;
		}

		if (!_isManyPoints) {
			String pointName = "";
			if (intent.hasExtra("PointName")) {
				pointName = intent.getStringExtra("PointName");
				if (pointName == null || pointName.length() <= 0) pointName = ""; // null value can be !!!
				_point = jobDb.findTSPoint(pointName);
				_initialPointName = pointName;
			} else pointName = _initialPointName;
			// An empty name is replaced by a newly generated name seeded with "1".
			if (pointName == null || pointName.length() == 0) {
				pointName = jobDb.generateNextTSPointNameForAdd("1");
			}
			TSPoint point = null;
			// Initial coordinates from the caller build an unsaved point in the current working
			// coordinate system. Any axis not supplied stays 0, and the point's name is generated
			// from pointName.
			if (intent.hasExtra("InitX") || intent.hasExtra("InitY") || intent.hasExtra("InitZ")) {
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				CSGUID guid = caf.getCWS().csid;
				Coordinate coord = new Coordinate(guid, 0., 0., 0.);
				if (intent.hasExtra("InitX")) {
					double x = intent.getDoubleExtra("InitX", 0.0);
					coord.c[0] = x;
				}
				if (intent.hasExtra("InitY")) {
					double y = intent.getDoubleExtra("InitY", 0.0);
					coord.c[1] = y;
				}
				if (intent.hasExtra("InitZ")) {
					double z = intent.getDoubleExtra("InitZ", 0.0);
					coord.c[2] = z;
				}
				point = new TSPoint();
				point.name = jobDb.generateNextTSPointNameForAdd(pointName);
				point.setCoordinates(coord);
			} else {
				_initialPointName = pointName;
				point = jobDb.findTSPoint(pointName);
			}
			_point = point;
			if (_point != null) {
				_n = _point.getCoordinate().n();
				_e = _point.getCoordinate().e();
				_h = _point.getCoordinate().h();
			} else {
				_n = 0.0;  _e = 0.0;  _h = 0.0;
			}

			// The antenna starts from the point's recorded mark and heights, or blank when there
			// is no measurement.
			if (_point != null && _point.measurement != null) {
				_antenna = new TSMarkAntenna(_point.measurement.mark, _point.measurement.mark_height, _point.measurement.mark_height_offset);
			} else {
				_antenna = new TSMarkAntenna("", 0, 0);
			}
			if (allDone == false) {
				String description = "";
				if (point != null) description = point.description;
				String code = "";
				if (point != null) code = point.code;

				EditText editPointName = findViewById(R.id.editPointName);
				editPointName.setText(pointName);
				EditText editDescription = findViewById(R.id.editPointDescription);
				editDescription.setText(description);
				EditText editCode = findViewById(R.id.editPointCode);
				editCode.setText(code);

				setCoordinates(point);
			}

			Spinner spinnerCS = findViewById(R.id.spinnerCoordinateSystem);

			CSFavorites fav = CSFavorites.getInstance();
			_cses = fav.getUserCSIDs();
			ArrayList<String> csNames = new ArrayList<String>();
			// Ids whose coordinate system cannot be found are removed, and i steps back so the
			// next id is not skipped. This keeps csNames and _cses in the same order.
			for (int i = 0; i < _cses.size(); i++) {
				CS cs = fav.findOrAddCSFavorite(_cses.get(i));
				if (cs != null) {
					csNames.add(cs.name);
				} else {
					_cses.remove(i);
					i--;
				}
			}
			setSpinnerAdapter(spinnerCS, csNames);

			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			CSGUID guid = caf.getCWS().csid;
			// Stays -1 when the working system is not among the user's systems.
			int position = -1;
			for (int i = 0; i < _cses.size(); i++) {
				CSGUID sguid = _cses.get(i);
				if (guid.equals(sguid)) {
					position  = i;
					break;
				}
			}
			_isFirstTime = true;
			spinnerCS.setSelection(position);
			spinnerCS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (_isFirstTime) {
						_isFirstTime = false;
						return;
					}
					// The working system is switched to the chosen one only to redraw the fields,
					// then restored. So the selection changes the display and the system used when
					// saving, not the shared working system.
					ConvertAndFormat caf = ConvertAndFormat.getInstance();
					CSGUID guid = caf.getCWS().csid;
					caf.setCWS(_cses.get(position));
					if (_point != null) {
						setCoordinates(_point);
					}
					caf.setCWS(guid);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			GridView gridView = findViewById(R.id.gridViewImages);
			// Photo grid for the point's images, keyed by pointName.
			_image_adapter = new PhotoImageAdapter(this, pointName, true);
			gridView.setAdapter(_image_adapter);

		} else {
			// Per-point coordinate rows and coordinate-type controls are hidden in multi-point
			// mode; coordinates appear in the list view instead.
			View row1 = findViewById(R.id.tableRow4);
			View row2 = findViewById(R.id.tableRow5);
			View row3 = findViewById(R.id.tableRow6);
			View row4 = findViewById(R.id.tableRow5A);

			View rowTypes = findViewById(R.id.layoutCoordinateTypes);
			if (row1 != null) row1.setVisibility(View.GONE);
			if (row2 != null) row2.setVisibility(View.GONE);
			if (row3 != null) row3.setVisibility(View.GONE);
			if (row4 != null) row4.setVisibility(View.GONE);
			if (rowTypes != null) rowTypes.setVisibility(View.GONE);

			if (allDone == false) {
				// The name field shows every name joined with ", " and is disabled, since a group
				// cannot be renamed.
				StringBuilder sb = new StringBuilder();
				for (ListItem p : _points) {
					if (sb.length() > 0) sb.append(", ");
					sb.append(p.getName());
				}

				EditText editName = findViewById(R.id.editPointName);
				editName.setEnabled(false);
				editName.setText(sb.toString());

				// Description and code are shown only when all points share them; otherwise the
				// field is blank, e.g. codes "A", "A", "B" give "". get(0) needs at least one
				// point.
				String description = _points.get(0).getComment(), code = _points.get(0).getCode();
				for (ListItem p : _points) {
					if (description.equals(p.getComment()) ==  false) {
						description = ""; break;
					}
				}
				for (ListItem p : _points) {
					if (code.equals(p.getCode()) ==  false) {
						code = ""; break;
					}
				}

				EditText editDescription = findViewById(R.id.editPointDescription);
				editDescription.setText(description);
				EditText editCode = findViewById(R.id.editPointCode);
				editCode.setText(code);

				ListView listViewCoords = findViewById(R.id.listViewCoords);
				TSPointsCoordinateAdapter adapter = new TSPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, _points);
				listViewCoords.setAdapter(adapter);
				setListViewHeightBasedOnChildren(listViewCoords);
			}
		}
		// In multi-point mode the antenna is shown only when every point shares the same mark and
		// heights within 0.001, otherwise a blank antenna. It is not recomputed after the user
		// picked one, nor on later resumes unless no antenna exists. Expects a non-empty _points
		// list; a point without a measurement gives a blank antenna.
		if (_isManyPoints == true && _isAntennaChanged == false && ((allDone == false) || (_antenna == null))) {
			TSMeasurement mes0 = _points.get(0).measurement;
			boolean isAllTheSame = mes0 != null;
			String mark = isAllTheSame ? mes0.mark : "";
			double mark_height = isAllTheSame ? mes0.mark_height : 0, mark_height_offset = isAllTheSame ? mes0.mark_height_offset : 0;
			for (TSPoint p : _points) {
				TSMeasurement mes = p.measurement;
				if (mes == null) {
					isAllTheSame = false;
					break;
				}
				// Example: mark heights 1.500 and 1.5004 differ by 0.0004 and still count as the
				// same; 1.500 and 1.502 do not.
				double dif = mark_height - mes.mark_height;
				double dif1 = mark_height_offset - mes.mark_height_offset;
				if (mark.equals(mes.mark) == false || Math.abs(dif) > 0.001 || Math.abs(dif1) > 0.001) {
					isAllTheSame = false;
					break;
				}
			}
			if (isAllTheSame)
				_antenna = new TSMarkAntenna(mark, mark_height, mark_height_offset);
			else
				_antenna = new TSMarkAntenna("", 0, 0);
		}
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		if (_antenna != null) {
			// On a first fill the antenna counts as unchanged; on later resumes a choice made in
			// the antenna screen is kept.
			if (allDone == false) _isAntennaChanged = false;
			setAntennaText();
		}

		
		if (!_isManyPoints) {
			Button buttonSurveyInfo = findViewById(R.id.buttonSurveyInfo);
			String occ = "";
			// Occupation shows total epochs with accepted+rejected in brackets, e.g. 10(8+2).
			// Every survey line stays empty when there is no measurement.
			if (_point != null && _point.measurement != null)
				occ = __("Occ.time:")+_point.measurement.epoch_total+"("+_point.measurement.epoch_accepted+"+"+_point.measurement.epoch_rejected+")"+__("meas.");
			String rms = "";
			if (_point != null && _point.measurement != null)
				rms = __("RMS:")+caf.heightToStringWithUnits(_point.measurement.hrms);
			String ha = "";
			if (_point != null && _point.measurement != null)
				ha = __("HA:")+caf.angleToStringUpToSec(_point.measurement.ha);
			String va = "";
			if (_point != null && _point.measurement != null)
				va = __("VA:")+caf.angleToStringUpToSec(_point.measurement.za);
			String dist = "";
			if (_point != null && _point.measurement != null)
				dist = __("Dst:")+caf.heightToStringWithUnits(_point.measurement.distance);

			String from = "";
			if (_point != null && _point.measurement != null && _point.measurement.fromPoint != null && _point.measurement.fromPoint.length()>0)
				from = "\n"+__("Station:")+_point.measurement.fromPoint;
			buttonSurveyInfo.setText(occ+"\n"+rms+" \n "+dist+" "+va+"\n"+from);

			buttonSurveyInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					systemSetFirstTime = true;
					Intent intent = new Intent(TSPointActivity.this, TSPointSurveyInfoActivity.class);
					if (_point != null) {
						intent.putExtra("TSPointDbid", _point.name);
					}
					startActivityForResult(intent, 101);
				}
			});
		} else {
			Button buttonSurveyInfo = findViewById(R.id.buttonSurveyInfo);
			// Multi-point mode shows only the point count here, and it rebuilds the coordinate
			// list on every resume, unlike the name and text fields.
			buttonSurveyInfo.setText(String.format(__("%d points"),_points.size()));
			ListView listViewCoords = findViewById(R.id.listViewCoords);
			TSPointsCoordinateAdapter adapter = new TSPointsCoordinateAdapter(this, R.layout.list_survey_point_coordinate_average, _points);
			listViewCoords.setAdapter(adapter);
			setListViewHeightBasedOnChildren(listViewCoords);
		}

		Button buttonAntenna = findViewById(R.id.buttonAntenna);
		buttonAntenna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemSetFirstTime = true;
				// The antenna is handed over through a static setter before launch.
				// onActivityResult reads no extras from the result and uses _antenna as it is.
				TSPointAntennaActivity.setAntenna(_antenna);
				Intent intent = new Intent(TSPointActivity.this, TSPointAntennaActivity.class);
				startActivityForResult(intent, 100);
			}
		});

		hideSoftKeyboard();
		// Marks the intent so the field-filling steps above are skipped on later resumes.
		if (allDone == false) intent.putExtra("AllDone", true);
	}
	
	@Override 
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores an antenna stored by onSaveInstanceState, when one was stored.
		Object Ant = savedInstanceState.getSerializable("Antenna");
		if (Ant != null && Ant instanceof TSMarkAntenna) {
			_antenna = (TSMarkAntenna)Ant;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeps the current antenna across activity recreation; nothing is stored when it is null.
		if (_antenna != null)
			savedInstanceState.putSerializable("Antenna", _antenna);
		super.onSaveInstanceState(savedInstanceState);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.survey_point);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final int action_delete_point = R.id.action_delete_point;
		if (menu.findItem(action_delete_point) != null) {
			// A point that has not been stored cannot be deleted, so the action is removed.
			if (_isNewPoint) {
				menu.removeItem(action_delete_point);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.action_delete_point) {
			// Deletion uses the name the point was opened with, not the edited name. The screen
			// finishes whether or not a point was found and deleted, with a toast only on success.
			if (_initialPointName != null && _initialPointName.length() > 0) {
				new AlertDialog.Builder(this)
			    	.setTitle(R.string.action_delete_point)
			    	.setMessage(String.format(__("Do you want to delete %s"),_initialPointName))
			    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
					    JobDB jobDb = JobDB.getInstance();
						TSPoint p = jobDb.findTSPoint(_initialPointName);
						if (p != null) {
							boolean isok = jobDb.deleteTSPoint(p);
							if (isok) {
								showToastLong(String.format(__("Point %s has been deleted."), _initialPointName));
							}
						}
						finish();
			        }
			     })
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            // do nothing
			        }
			     })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

    /**
     * Sets a list view's height to the sum of all its row heights plus dividers, so every row is
     * visible without the list scrolling. Each row is measured with unspecified height, and the
     * previous view is passed back as convertView for reuse. Example: 3 rows of 40 px with 2 px
     * dividers give 120 + 2*2 = 124.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) 
            return;

        // The current width is wrapped in UNSPECIFIED mode, so rows are not limited to it when
        // measured.
        int viewWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) { 
            view = listAdapter.getView(i, view, listView);
            if (i == 0) view.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(viewWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

	@Override
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Request 100 is the antenna screen. In single-point mode the point's height is shifted
		// for the new antenna and the fields are redrawn from the changed point; in multi-point
		// mode only the button text changes here.
		if (resultCode == RESULT_OK && requestCode == 100) {
			if (_antenna != null) {
				_isAntennaChanged = true; 
				setAntennaText();
				if (_isManyPoints == false) {
					if (_point != null && modifyAntennaForObject(_point, _antenna)) {
						if (_point instanceof TSPoint) {
							_n = _point.getCoordinate().n();
							_e = _point.getCoordinate().e();
							_h = _point.getCoordinate().h();
							setCoordinates(_point);
						}
					}
				}
			}
		} else if (requestCode == 3) {
			_image_adapter.loadMediaList();
			_image_adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Button text is the mark name, then HR with the offset appended when its magnitude exceeds
	 * 0.0001, then on a new line HI of the single point. Example: offset 0.05 is shown as +0.05,
	 * while an offset of 0.00005 is left out.
	 */
	public void setAntennaText() {
		if (_antenna == null) return;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		String hi = "";
		if (_point != null) hi = __("HI:") + caf.distanceToStringWithUnits(_point.getInstrumentHeight());
		String hr = __("HR:")+caf.distanceToStringWithUnits(_antenna._hr);
		if (Math.abs(_antenna._hr_offset) > 0.0001)
			hr += "+"+caf.distanceToStringWithUnits(_antenna._hr_offset);
		String antennaName = _antenna._mark;
		Button buttonAntenna = findViewById(R.id.buttonAntenna);
		buttonAntenna.setText(antennaName+" "+hr+"\n"+hi);
	}

	/**
	 * Moves the point height by the change in total mark height (height plus offset), then records
	 * the new mark on the measurement. Example: old 1.5 + 0 and new 2.0 + 0.1 give 1.5 - 2.1 =
	 * -0.6, so the height drops by 0.6. Returns false without changes when the antenna is null,
	 * the point or its measurement is missing, or either sum is NaN.
	 */
	public boolean modifyAntennaForObject(TSPoint objectWithAntenna, TSMarkAntenna newAntenna) {
		if (newAntenna == null) return false;
		if (objectWithAntenna == null || objectWithAntenna.measurement == null) return false;
		double hr = newAntenna._hr+newAntenna._hr_offset;
		if (Double.isNaN(hr)) return false;
		double hm = objectWithAntenna.measurement.mark_height+objectWithAntenna.measurement.mark_height_offset;
		if (Double.isNaN(hm)) return false;
		Coordinate coord = objectWithAntenna.getCoordinate();
		coord.setH(coord.h()+(hm-hr));
		objectWithAntenna.setCoordinates(coord);
		objectWithAntenna.measurement.mark = newAntenna._mark;
		objectWithAntenna.measurement.mark_height = newAntenna._hr;
		objectWithAntenna.measurement.mark_height_offset = newAntenna._hr_offset;
		return true;
	}

	/**
	 * Shows the point's coordinate converted to the working system, or zeros in the working system
	 * when point is null.
	 */
	public void setCoordinates(TSPoint point) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate coordinate = null;
		if (point != null) {
			coordinate = point.getCoordinate().clone();
			caf.toCWS(coordinate);
		} else {
			coordinate = new Coordinate(caf.getCWS().csid, 0., 0., 0.);
		}
		caf.toCWS(coordinate);
		setCoordinateControls(coordinate);
	}

	/**
	 * Labels come from the system's axis names and values from its formatted strings. Either step
	 * is skipped, leaving the old text, when fewer than three entries come back.
	 */
	public void setCoordinateControls(Coordinate coordinate) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		String[] coordNames = caf.getLongCoordinateNamesForCS(coordinate.csid);
		String[] coordinates = caf.coordinateToStrings(coordinate);

		TextView labelN = findViewById(R.id.textPointNorth);
		TextView labelE = findViewById(R.id.textPointEast);
		TextView labelH = findViewById(R.id.textPointHeight);

		EditText editN = findViewById(R.id.editPointNorth);
		EditText editE = findViewById(R.id.editPointEast);
		EditText editH = findViewById(R.id.editPointHeight);
		if (coordNames != null && coordNames.length >= 3) {
			labelN.setText(coordNames[0]);
			labelE.setText(coordNames[1]);
			labelH.setText(coordNames[2]);
		}
		if (coordinates != null && coordinates.length >= 3) {
			// Filters are cleared before setText so the formatted text is not rejected by a degree
			// filter left over from an earlier geographic system.
			editN.setFilters(new InputFilter[]{});
			editE.setFilters(new InputFilter[]{});
			editH.setFilters(new InputFilter[]{});

			editN.setText(coordinates[0]);
			editE.setText(coordinates[1]);
			editH.setText(coordinates[2]);

			// Geographic systems take text input for north and east, with degree filters (the east
			// filter gets 180). The height field, and all three fields in other systems, take
			// signed decimal numbers.
			if (caf.isGeographicalCS(coordinate.csid)) {
				editN.setFilters(new InputFilter[]{new DegreeInputFilter()});
				editE.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
				editH.setFilters(new InputFilter[]{});
				editN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editE.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				editH.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			} else {
				editN.setFilters(new InputFilter[]{});
				editE.setFilters(new InputFilter[]{});
				editH.setFilters(new InputFilter[]{});
				editN.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editE.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				editH.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			// Recorded only when the fields were actually rewritten, so savePoint compares against
			// what is on screen.
			_initialPointCoordinates = coordinates;
		}
	}


	/**
	 * Returns an error message for an empty (after trimming), over-40-character or already used
	 * name, or "" when the name is acceptable. The duplicate check runs only for new or renamed
	 * points, so an existing point keeping its name does not collide with itself.
	 */
	public String checkPointName() {
	    EditText editPointName = findViewById(R.id.editPointName);
	    String pointName = editPointName.getText().toString().trim();
	    if (pointName.length() == 0) {
	    	return __("Point name is empty!");
	    }  else if (pointName.length() > 40) {
	    	return __("Point name is too long!\nLimit it up to 40 chars, please");
	    } else if (_isNewPoint || pointName.equals(_initialPointName) == false) {
		    JobDB jobDb = JobDB.getInstance();
		    TSPoint findPoint = jobDb.findTSPoint(pointName);
		    if (findPoint != null) {
			   return String.format(__("Point %s already exists!"), pointName);
		    }
	    }
	    return "";
	}


	/**
	 * Validates the name, builds the point from the fields, then stores it as new or updates the
	 * record found under _initialPointName. An existing point starts from _point.clone(), and
	 * description, code and coordinates are compared to detect changes. Returns false with a toast
	 * when the name is invalid.
	 */
	public boolean savePoint() {
	    EditText editPointName = findViewById(R.id.editPointName);
	    String pointName = editPointName.getText().toString().trim();

	    String normalizedPointName = checkPointName();
	    if (normalizedPointName != null && normalizedPointName.length() > 0) {
	    	showToastLong(normalizedPointName);
	    	return false;
	    }

	    JobDB jobDb = JobDB.getInstance();
	    TSPoint p = new TSPoint();
	    if (!_isNewPoint && _point != null)
	    	p = _point.clone();
	    p.name = pointName;
		boolean hasChanges = false;

	    EditText editDescription = findViewById(R.id.editPointDescription);
	    String description = editDescription.getText().toString();
	    if (! description.equals(p.description)) {
	   		p.description = description;
			hasChanges = true;
	    }

	    EditText editPointCode  = findViewById(R.id.editPointCode);
	    String code = editPointCode.getText().toString();
	    if (! code.equals(p.code)) {
	    	p.code = code;
			hasChanges = true;
	    }
	   
	    String editN, editE, editH;
	    
	    ConvertAndFormat caf = ConvertAndFormat.getInstance();
	    EditText editText1 = findViewById(R.id.editPointNorth);
	    editN = editText1.getText().toString();
	    EditText editText2 = findViewById(R.id.editPointEast);
	    editE = editText2.getText().toString();
	    EditText editText3 = findViewById(R.id.editPointHeight);
	    editH = editText3.getText().toString();

	    boolean coordinatesChange = false;
	    // Coordinates count as changed only when a displayed text differs from what was written
	    // into the field.
	    if (_initialPointCoordinates != null && _initialPointCoordinates.length == 3) {
	    	if (_initialPointCoordinates[0].equals(editN) == false || _initialPointCoordinates[1].equals(editE) == false || _initialPointCoordinates[2].equals(editH) == false) {
				coordinatesChange = true;
			}
		}
		if (coordinatesChange == true)
			hasChanges = true;

		// New or edited coordinates are parsed in the spinner's system by switching the working
		// system for the parse and restoring it afterward. An unparsable entry leaves p's
		// coordinates unchanged.
		if (_isNewPoint || coordinatesChange) {
		    Spinner spinnerCS = findViewById(R.id.spinnerCoordinateSystem);
		    int position = spinnerCS.getSelectedItemPosition();
		    if (position >= 0 && position < _cses.size()) {
		    	CSGUID saveGUID = caf.getCWS().csid;
		    	caf.setCWS(_cses.get(position));
		    	Coordinate cs = caf.stringsToCoordinate(new String[]{editN, editE, editH}, caf.getCWS().csid);
		    	if (cs != null) {
		    		caf.toWGS84(cs.clone());
		    		p.setCoordinates(cs);
		    	}
		    	caf.setCWS(saveGUID);
		    }
		} else if (!_isNewPoint && _point != null) {
			p.setCoordinates(_point.getCoordinate());
		}
	    
	    if (_isNewPoint) {
	    	jobDb.storeTSPoint(p);
	    } else if (hasChanges || _isAntennaChanged) {
	    	jobDb.updateTSPoint(_initialPointName, p);
	    }
		Intent intent = new Intent();
		intent.putExtra("PointName", p.name);
		intent.putExtra("PointType", "TS");
        setResult(RESULT_OK, intent);
        finishActivity(45);
	    
	    return true;
	}
	
	/**
	 * With both fields empty there is nothing to apply, so true lets Back leave at once. Otherwise
	 * a dialog asks whether to apply the filled fields to every point, and false keeps the screen
	 * open. Modify and Don't modify finish the activity; Cancel stays.
	 */
	public boolean savePoints() {
	    EditText editDescription = findViewById(R.id.editPointDescription);
	    String description = editDescription.getText().toString();
	    EditText editPointCode  = findViewById(R.id.editPointCode);
	    String code = editPointCode.getText().toString();
	    if (description.length() <= 0 && code.length() <= 0) return true;
	    
	    String question = "";
	    if (description.length() == 0 && code.length() > 0) {
	    	question = String.format(__("Do you want to set code '%1$s' for all %2$d points?"), code, _points.size());
	    } else if (description.length() > 0 && code.length() == 0) {
	    	question = String.format(__("Do you want to set description '%1$s' for all %2$d points?"), description, _points.size());
	    } else if (description.length() > 0 && code.length() > 0) {
	    	question = String.format(__("Do you want to set description '%1$s' and code '%2$s' for all %3$d points?"), description, code, _points.size());
	    }

		AlertDialog.Builder builder = new AlertDialog.Builder(TSPointActivity.this);

		builder.setTitle(__("Modify many points"));
		builder.setMessage(question);

		builder.setPositiveButton(__("Modify"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				JobDB jobDb = JobDB.getInstance();
			    int changed = 0, errchanged = 0;
			    if (_points != null) {
			    	for (TSPoint p : _points) {
			    		// An empty field leaves each point's value as it is, so one field can be
			    		// set without clearing the other.
			    		if (code.length() > 0) p.code = code;
			    		if (description.length() > 0) p.description = description;

			    		if (p instanceof TSPoint) {
			    			boolean isok = jobDb.updateTSPoint(p.name, p);
			    			if (isok) changed++; else errchanged++;
			    		}
			    	}
			    }
				// The toast reports the outcome: all succeeded, all failed, or the counts of both.
				if (errchanged == 0) {
				    showToastShort(String.format(__("%d TS point changed ok"), changed));
				} else if (changed == 0) {
					showToastShort(String.format(__("can't change %d TS points!"), errchanged));
				} else {
				    showToastShort(String.format(__("%1$d changed ok\n%2$d can't be changed!"), changed, errchanged));
				}
				closeActivity();
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				TSPointActivity.this.finish();
			}
			});

		builder.setNeutralButton(__("Don't modify"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				closeActivity();
				TSPointActivity.this.finish();
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

    	builder.show();

	    return false;
	}

	/**
	 * Chooses the multi-point or single-point save; true means the screen may close now.
	 */
	public boolean onApply(){
		return (_isManyPoints ? savePoints() : savePoint());
	}

	@Override
	public void onBackPressed() {
		// Back closes only when the save succeeded or, in multi-point mode, nothing needed
		// applying. Otherwise the toast or dialog keeps the user here.
		final boolean isOk = onApply();
		if (isOk) {
			super.onBackPressed();
		}
	}
}
