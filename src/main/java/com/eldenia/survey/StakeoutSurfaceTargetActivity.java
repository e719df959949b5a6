/*
 * Lets the user pick a surface file to stake out against and stores it as the job's surface. The
 * Select button starts a JavadImport with this activity as its delegate, and addTriangleToMap
 * collects each triangle into _triangles. importCompleted then runs onActivityResult with request
 * code 5, which restores the import preferences that prepareForDwgImport overrode and builds the
 * surface in JobDB. It builds a triangle mesh when triangles arrived, and otherwise builds it from
 * the points ImportPointsActivity returns. closeActivity restores the same preferences, keeps the
 * typed name prefix and saves settings only after Apply.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurfaceTriangles;
import com.eldenia.storage.exportreport.ImportDelegate;
import com.eldenia.storage.exportreport.JavadImport;
import com.eldenia.storage.exportreport.StoreDataImportInterfaceToNothing;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.EdgeConnector;
import jps.gis.geometry.triangulation.point;

public class StakeoutSurfaceTargetActivity extends JavadActivity implements ImportDelegate {

	/**
	 * Cancel sets this to false and Apply sets it to true; closeActivity persists settings only
	 * while it is true.
	 */
	public boolean _shouldSave = true;

	public boolean _initMap = true;
	/**
	 * Hold the preference values in force before the import, with null meaning not captured; they
	 * are restored and set back to null after the import completes and again on close.
	 */
	public String _prevImportObjectValueDwg;
	public String _prevImportObjectValueNative;
	
	/**
	 * Keeps one import from building the surface twice; Select sets it back to false.
	 */
	public boolean _importDone;
	/**
	 * Each entry holds nine doubles: x, y, z of three vertices in order, as onActivityResult reads
	 * them.
	 */
	public ArrayList<double[]> _triangles;
	public String _fileName;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_surface_target);

		EditText editStation = (EditText) findViewById(R.id.editStation);
		editStation.setText(SurveySettings.getInstance()._target_surface_name_prefix);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Read from the "InitMap" extra; without the extra it stays true.
		_initMap = intent.getBooleanExtra("InitMap", true);
		
		SurveySettings singleSettings = SurveySettings.getInstance();

		
		Button buttonSelect = (Button) findViewById(R.id.buttonSelectFile);
		if (buttonSelect != null) {
			buttonSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	            	_importDone = false;
					// A fresh list per import keeps triangles from an earlier file out of the new
					// mesh.
					_triangles = new ArrayList<double[]>();
	            	JavadImport imp = new JavadImport(StakeoutSurfaceTargetActivity.this, StakeoutSurfaceTargetActivity.this);
	            	imp.startImport(false, 2, new StoreDataImportInterfaceToNothing());
				}
			});
		}

		updateSurfaceInfoTexts();

		
		// The prefix is loaded in onCreate, so text typed before leaving the screen is kept.

		
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_shouldSave = false;

					Intent resultIntent = new Intent();
			        setResult(RESULT_CANCELED, resultIntent);
					
					closeActivity();
					StakeoutSurfaceTargetActivity.this.finish();
				}
			});
		}

		Button buttonApply = (Button) findViewById(R.id.buttonApply);
		if (buttonApply != null) {
			buttonApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_shouldSave = true;
					
					Intent resultIntent = new Intent();
			        setResult(RESULT_OK, resultIntent);

					closeActivity();
					StakeoutSurfaceTargetActivity.this.finish();
				}
			});
		}
	}


	public void updateSurfaceInfoTexts()
	{
		SurfaceTriangles triangles = JobDB.getInstance().getSurfaceTriangles();
		
		File surfaceFileName = triangles.getSurfaceFileName();
		// A file with an empty name counts as no file.
		if (surfaceFileName == null || triangles.getSurfaceFileName().getName().length() == 0) {
			TextView textFile = (TextView) findViewById(R.id.textFile);
			textFile.setText(__("No Surface File"));
		}
		else {
			TextView textFile = (TextView) findViewById(R.id.textFile);
			textFile.setText(__("Surface File ") + triangles.getSurfaceFileName().getName());
		}
		
		TextView textPointCount = (TextView) findViewById(R.id.textPointCount);
		if (triangles.getMesh() != null) {
			int cnt = 0;
			if (triangles.getMesh() != null) {
				cnt = triangles.getMesh().getNumberOfTriangles();
			}
			// Locale.US keeps the digits the same whatever the device language.
			textPointCount.setText(String.format(Locale.US, __("%d triangles"), cnt));
		}
		else {
			textPointCount.setText("");
		}
	}


	@Override
	public void prepareForDwgImport() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Captured only while null, so a second call cannot overwrite the saved value with the "2"
		// written below.
		if (_prevImportObjectValueDwg == null) {
			_prevImportObjectValueDwg = prefs.getString("Dwg.ImportObjects", "");
		}
		if (_prevImportObjectValueNative == null) {
			_prevImportObjectValueNative = prefs.getString("Import.ImportObjects", "");
		}

		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putString("Dwg.ImportObjects", "2");
		prefsEdit.putString("Import.ImportObjects", "2");
		// commit writes synchronously, so the new values are stored before the import goes on.
		prefsEdit.commit();
	}
	
	
	@Override
	public void importCompleted(boolean res, String fileName) {
		_fileName = fileName;
		// A failed import arrives as RESULT_CANCELED, which only restores the preferences; the
		// intent passed is null.
		onActivityResult(5, res ? RESULT_OK : RESULT_CANCELED, null);
	}

	@Override
	public void addTriangleToMap(double[] values) {
		_triangles.add(values);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 5) {
			if (_prevImportObjectValueDwg != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor prefsEdit = prefs.edit();
				// An empty saved value removes the key instead of writing an empty string back.
				if (_prevImportObjectValueDwg.length() > 0) {
					prefsEdit.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
				} else {
					prefsEdit.remove("Dwg.ImportObjects");
				}
				prefsEdit.commit();
				_prevImportObjectValueDwg = null;
			}
			if (_prevImportObjectValueNative != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor prefsEdit = prefs.edit();
				if (_prevImportObjectValueNative.length() > 0) {
					prefsEdit.putString("Import.ImportObjects", _prevImportObjectValueNative);
				} else {
					prefsEdit.remove("Import.ImportObjects");
				}
				prefsEdit.commit();
				_prevImportObjectValueNative = null;
			}

			if (resultCode == RESULT_OK) {
				if (_importDone == false) {
					// With no triangles collected, the surface is built from the imported points
					// instead.
					if (_triangles != null && _triangles.size() > 0) {
						triangle[] triangleArray = new triangle[_triangles.size()];
						HashMap<String, point> pointIds = new HashMap<String, point>();
						HashMap<EdgeConnector, EdgeConnector> connect_table = new HashMap<EdgeConnector, EdgeConnector>();
						// Edge slot 0 is n0-n1, slot 1 is n0-n2, slot 2 is n1-n2. For example,
						// take triangle 0 = (A,B,C) and triangle 1 = (B,C,D), giving A=0, B=1, C=2
						// and D=3. Edge (1,2) is slot 2 of triangle 0 and slot 0 of triangle 1. If
						// EdgeConnector treats the two as equal, triangle 0's t2 becomes triangle
						// 1 and triangle 1's t0 becomes triangle 0.
						for (int i = 0; i < _triangles.size(); i++) {
							double[] values = _triangles.get(i);
							int n0 = getPointIndex(values[0], values[1], values[2], pointIds);
							int n1 = getPointIndex(values[3], values[4], values[5], pointIds);
							int n2 = getPointIndex(values[6], values[7], values[8], pointIds);
							triangle t = new triangle(i, n0, n1, n2, null, null, null);
							connect_triangle_edge(connect_table, new EdgeConnector(n0, n1, t, 0), t, 0);
							connect_triangle_edge(connect_table, new EdgeConnector(n0, n2, t, 1), t, 1);
							connect_triangle_edge(connect_table, new EdgeConnector(n1, n2, t, 2), t, 2);
							
							triangleArray[i] = t;
						}
					
						// Point numbers run densely from 0 to size-1, so every array slot is
						// filled.
						point[] p = new point[pointIds.size()];
						Collection<point> values = pointIds.values();
						for (point pt : values) {
							p[pt.n] = pt;
						}
						
						JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName), p, triangleArray);
					}
					else {
						ArrayList<DesignPoint> pointsToImport = doImport();
						
						List<ListItem> list = ListConverter.convertToListItemArrayList(pointsToImport);
						JobDB.getInstance().getSurfaceTriangles().setup(new File(_fileName), list);
					}
					// Set only after a successful build; a cancelled result leaves it false.
					_importDone = true;
			
					updateSurfaceInfoTexts();
				}
			}
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public int getPointIndex(double x, double y, double z, HashMap<String, point> pointIds) {
		int nPoint = -1;
		// Rounding to four decimals merges vertices closer than that, so 1.00001 and 1.00004 both
		// map to "1.0000" and share one point.
		String ntext = String.format("%1$.4f,%2$.4f,%3$.4f", new Object[] { x, y, z });
		if (pointIds.containsKey(ntext)) {
			point p = pointIds.get(ntext);
			if (p != null) {
				nPoint = p.n;
			}
		}
		if (nPoint == -1) {
			// The new number is the current map size, so points are numbered 0, 1, 2… in order of
			// first appearance.
			point p = new point(x, y, z, pointIds.size());
			pointIds.put(ntext, p);
			nPoint = p.n;
		}
		return nPoint;
	}

	public void connect_triangle_edge(HashMap<EdgeConnector, EdgeConnector> connect_table, EdgeConnector ec, triangle t, int nNeighbor) {
		// The first triangle on an edge is stored here, and the second links the two and removes
		// the entry. A third triangle on the same edge is stored again as if new.
		EdgeConnector _ec = connect_table.get(ec);
		if (_ec != null) {
			// An edge shared by 2 triangles!
			switch (_ec.m_t_index) {
			case 0:
				_ec.m_t.t0 = t;
				break;
			case 1:
				_ec.m_t.t1 = t;
				break;
			case 2:
				_ec.m_t.t2 = t;
				break;
			}
			switch (nNeighbor) {
			case 0:
				t.t0 = _ec.m_t;
				break;
			case 1:
				t.t1 = _ec.m_t;
				break;
			case 2:
				t.t2 = _ec.m_t;
				break;
			}

			// Now that we connected the triangles, remove the EdgeConnector
			// from connect_table:
			connect_table.remove(ec);
		}
		else {
			connect_table.put(ec, ec);
		}
	}

	
	public ArrayList<DesignPoint> doImport() {
		// Takes the point list ImportPointsActivity produced and changes its points in place.
		ArrayList<DesignPoint> pointsToImport = (ArrayList<DesignPoint>) ImportPointsActivity.getResultArray();

		ConvertAndFormat cnv = ConvertAndFormat.getInstance();

		// Import these points as CWS. Calculate the WGS84 values.
		for (DesignPoint p : pointsToImport) {
			Coordinate pCoordinate = p.getCoordinate();
			// Points without a coordinate keep their data and stay in the list.
			if (pCoordinate == null) {
				continue;
			}
			Coordinate cnvTo = pCoordinate.clone();
			// NaN components are zeroed before and after the CWS conversion, so the stored
			// coordinate holds no NaN.
			if (Double.isNaN(cnvTo.c[0])) { cnvTo.c[0] = 0; }
			if (Double.isNaN(cnvTo.c[1])) { cnvTo.c[1] = 0; }
			if (Double.isNaN(cnvTo.c[2])) { cnvTo.c[2] = 0; }
			cnv.toCWS(cnvTo);
			if (Double.isNaN(cnvTo.c[0])) { cnvTo.c[0] = 0; }
			if (Double.isNaN(cnvTo.c[1])) { cnvTo.c[1] = 0; }
			if (Double.isNaN(cnvTo.c[2])) { cnvTo.c[2] = 0; }
			Coordinate cnvFrom = pCoordinate.clone();
			cnv.toWGS84(cnvFrom);
			// Only the CWS copy is stored back into the point.
			p.setCoordinates(cnvTo);
		}
		
		return pointsToImport;
	}

	
	public void saveControlsToSettings() {
		SurveySettings singleSettings = SurveySettings.getInstance();
		singleSettings.setSurfaceStakeoutMode();
	}


	@Override
	public void closeActivity() {
		// Restoring here too covers closing the screen before an import completes.
		if (_prevImportObjectValueDwg != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (_prevImportObjectValueDwg.length() > 0) {
				prefsEdit.putString("Dwg.ImportObjects", _prevImportObjectValueDwg);
			} else {
				prefsEdit.remove("Dwg.ImportObjects");
			}
			prefsEdit.commit();
			_prevImportObjectValueDwg = null;
		}
		if (_prevImportObjectValueNative != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor prefsEdit = prefs.edit();
			if (_prevImportObjectValueNative.length() > 0) {
				prefsEdit.putString("Import.ImportObjects", _prevImportObjectValueNative);
			} else {
				prefsEdit.remove("Import.ImportObjects");
			}
			prefsEdit.commit();
			_prevImportObjectValueNative = null;
		}

		EditText editStation = (EditText) findViewById(R.id.editStation);
		String station = editStation.getText().toString();
		SurveySettings singleSettings = SurveySettings.getInstance();
		// The prefix always stays in memory but is written to storage only when saveSettings runs.
		singleSettings._target_surface_name_prefix = station;

		if (_shouldSave) {
			saveControlsToSettings();
			singleSettings.saveSettings(this);
		}
	}

	@Override
	public void addComplexToMap(int col, double[] values, boolean swapXY) {
		// Do nothing.
	}
}
