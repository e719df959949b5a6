/*
 * Divides the line from point P1 to point P2 into new points, either by a number of points or by a
 * fixed segment length, and names each new point by its distance from P1. The count button
 * switches between the two modes, and each mode keeps its own text so that switching back restores
 * it. Inputs and the active mode are kept in the "DivideLine" group of the ini file.
 * computeResultCoordinate only checks the input. computePoints builds the points, and
 * getMapObjects draws the endpoints, the line between them and the results.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CoGoDivideLineActivity extends CoGoBaseActivity {
	/**
	 * Last text typed in each mode; the single edit field shows only one of them, picked by
	 * typeCount.
	 */
	public String _stringNPoints = "";
	public String _stringSegmentLength = "";
	/**
	 * Formatted count or length, set only when computeResultCoordinate succeeds; the report reads
	 * it as %POINTS%.
	 */
	public String _PointsStr;
	
	@Override
	public Map<String, String> getReportData() {
		Map<String, String> res = super.getReportData();
		
		res.put("%POINTS_TYPE%", titleForCount());
		res.put("%POINTS%", _PointsStr);
		
		return res;
	}

	@Override
	public String getIniGroup() {
		return "DivideLine";
	}

	@Override
	public void setResultCoord() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_divide_line);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();

		setCountControls();

		setCreateButtonListener();

		loadDataFromIni();

		EditText et = (EditText) findViewById(R.id.editNumPoints);
		setChangeResultDependsOnEdit(et);		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		checkResultPointName();
	}

	public void setCountControls() {
		Button buttonCount = (Button) findViewById(R.id.buttonNumPoints);
		// The current text is stored for the mode being left before typeCount flips; flipping
		// first would overwrite the other mode's saved value with this text.
		buttonCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.editNumPoints);
				String strPoints = et.getText().toString();
				
				if (typeCount == COUNT_TYPE.NPOINTS)
					_stringNPoints = strPoints;
				else
					_stringSegmentLength = strPoints;

				if (typeCount == COUNT_TYPE.NPOINTS)
					typeCount = COUNT_TYPE.SEGMENT_LENGTH;
				else
					typeCount = COUNT_TYPE.NPOINTS;
				
				String newTitle = titleForCount();
				
				Button b = (Button) findViewById(R.id.buttonNumPoints);
				b.setText(newTitle);
				if (typeCount == COUNT_TYPE.NPOINTS)
					et.setText(_stringNPoints);
				else
					et.setText(_stringSegmentLength);

				updateResult();
				saveDataToIni();
			}
		});

		buttonCount.setText(titleForCount());
	}
	
	public String titleForCount() {
		String resTitle = "";
		resTitle = __("Number of points");
		if (typeCount == COUNT_TYPE.SEGMENT_LENGTH)
			resTitle = __("Segment length");
		return resTitle;
	}

	public void loadDataFromIni() {
		String group = getIniGroup();

		IniFile iniFile = getIniFile();

		_sp1 = getPoint1FromIni(iniFile, group);
		_sp2 = getPoint2FromIni(iniFile, group);

		// Defaults are "3" points and a length of "1.0" when the ini has no value.
		_stringNPoints = iniFile.extractIniValue(group, "NPoints", "3");
		_stringSegmentLength = iniFile.extractIniValue(group, "SegmentLength", "1.0");
		String strTypeCount = iniFile.extractIniValue(group, "CountType", "");
		typeCount = stringToCountType(strTypeCount);

		Button b = (Button) findViewById(R.id.buttonNumPoints);
		b.setText(titleForCount());
		EditText et = (EditText) findViewById(R.id.editNumPoints);
		if (typeCount == COUNT_TYPE.NPOINTS)
			et.setText(_stringNPoints);
		else
			et.setText(_stringSegmentLength);

		selectP1(_sp1);
		selectP2(_sp2);
	}

	@Override
	public void saveDataToIni() {
		String group = getIniGroup();

		IniFile iniFile = getIniFile();

		// Because the group is cleared, only the active mode's value is written back, so the
		// inactive mode returns to its default on the next load.
		iniFile.removeGroup(group); // clear group
		savePoint1ToIniFile(iniFile, group, _sp1);
		savePoint2ToIniFile(iniFile, group, _sp2);

		EditText et = (EditText) findViewById(R.id.editNumPoints);

		String strData = et.getText().toString();

		if (typeCount == COUNT_TYPE.NPOINTS)
			iniFile.setValue(group, "NPoints", strData);
		else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH)
			iniFile.setValue(group, "SegmentLength", strData);

		iniFile.setValue(group, "CountType", CountTypeToString(typeCount));

		String s = iniFile.getString();
		iniFile.saveIniFile(iniFileName(), s);
	}

	@Override
	public String computeResultCoordinate() {
		if (_spres == null)
			_spres = new SelectedPoint();
		// Cleared first so that any early error return leaves no coordinate set.
		_spres.cooordinate = null;

		ConvertAndFormat fs = ConvertAndFormat.getInstance();
		
		EditText et = (EditText) findViewById(R.id.editNumPoints);
		String strPoints = et.getText().toString();
		// Accepts a decimal comma, so "2,5" is read as "2.5".
		strPoints = strPoints.replace(',', '.').trim();
		
		if(typeCount == COUNT_TYPE.NPOINTS) {
			int nPoints = 0;
			try {
				nPoints = Integer.parseInt(strPoints);
			} catch(NumberFormatException e) {
			}
			
			// An unparsable entry leaves nPoints at 0, so it fails here just like a count of zero
			// or less.
			if(nPoints <= 0)
				return __("Wrong number of points!");
			_PointsStr = "" + nPoints;
		} else if(typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
			double newSegmentLength = fs.stringToHeight(strPoints);
			
			// Lengths below 1e-05, including zero and negatives, are rejected along with NaN from
			// stringToHeight.
			if(Double.isNaN(newSegmentLength) || newSegmentLength < 1e-05)
				return __("Wrong segment length!");
			_PointsStr = fs.heightToStringWithUnits(newSegmentLength);
		}

		// An empty Coordinate only marks that validation passed; the real points are made later in
		// computePoints.
		_spres.cooordinate = new Coordinate();

		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		// Uses the edit text as typed (commas made dots), not the parsed value.
		String s = "P1='" + _sp1.name + "';" + "P2='" + _sp2.name + "';";

		EditText et = (EditText) findViewById(R.id.editNumPoints);
		String strPoints = et.getText().toString().replace(',', '.').trim();

		if (typeCount == COUNT_TYPE.NPOINTS) {
			s = s + "NPoints=" + strPoints + ";";
		} else {
			s = s + "SegmentLength=" + strPoints + ";";
		}
		return s;
	}


	@Override
	public String computePoints() {
		ConvertAndFormat fs = ConvertAndFormat.getInstance();
		
		EditText et = (EditText) findViewById(R.id.editNumPoints);
		String strPoints = et.getText().toString();
		strPoints = strPoints.replace(',', '.').trim();

		double dist = CoGoMath.InverseTaskDistance(_sp1.cooordinate, _sp2.cooordinate);

		Coordinate[] resCoordinates = null;
		if (typeCount == COUNT_TYPE.NPOINTS) {
			int nPoints = 0;
			try {
				nPoints = Integer.parseInt(strPoints);
			} catch(NumberFormatException e) {
			}
			
			if(nPoints <= 0)
				return __("Wrong number of points!");
			// The final flag tells DivideLineTask what the third argument means: false here for a
			// point count, true below for a segment length.
			resCoordinates = CoGoMath.DivideLineTask(_sp1.cooordinate, _sp2.cooordinate, nPoints, false);
		} else if (typeCount == COUNT_TYPE.SEGMENT_LENGTH) {
			double segmentLength = fs.stringToHeight(strPoints);
			if(Double.isNaN(segmentLength) || segmentLength < 1e-05)
				return __("Wrong segment length!");
			resCoordinates = CoGoMath.DivideLineTask(_sp1.cooordinate, _sp2.cooordinate, segmentLength, true);
		}
		
		// A null or empty result array from DivideLineTask becomes an error message, not an
		// exception.
		if(resCoordinates == null || resCoordinates.length == 0)
			return __("Can't compute coordinates!");
		
		String prefix = ((EditText) findViewById(R.id.editPResName)).getText().toString().trim();
		for (int i = 0; i < resCoordinates.length; i++) {
			Coordinate res = resCoordinates[i];
			
			SelectedPoint sp = new SelectedPoint();

			// The distance is planar, in northing/easting only, measured from P1 and not along any
			// other path.
			double dn = res.n() - _sp1.cooordinate.n();
			double de = res.e() - _sp1.cooordinate.e();
			
			dist = Math.sqrt(dn*dn + de*de);
			
			// Worked example: dist 250.5 gives isegment 2 and leftDist 50.5, so the name base is
			// "2+50.500".
			int isegment = (int) (dist/100.0);
			
			double leftDist = dist - isegment * 100;
			
			// station-style name: hundreds + remainder
			String f = String.format(Locale.US, "%1$d+%2$.3f", isegment, leftDist);
			
			// generateNextPointName receives the station string as its base name instead of the
			// typed prefix.
			sp.name = generateNextPointName(f, sp);
			sp.cooordinate = res;

			_resultPoints.add(sp);
		}
		
		return null;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> res = new ArrayList<Object>();

		// Endpoints are drawn green and result points red.
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		res.add(_sp1);
		res.add(_sp2);

		Coordinate c1 = _sp1.cooordinate.clone();
		Coordinate c2 = _sp2.cooordinate.clone();
		
		ConvertAndFormat fs = ConvertAndFormat.getInstance();
		// The WGS84 conversion is applied to c1 and c2 from clone(), not to the coordinates held
		// in _sp1 and _sp2.
		fs.toWGS84(c1);
		fs.toWGS84(c2);

		VSComplexObject pline = new VSComplexObject();
		pline.addVertex(new VSVertex(c1));
		pline.addVertex(new VSVertex(c2));
		
		res.add(pline);

		for (int i = 0; i < _resultPoints.size(); i++) {
			Object o = _resultPoints.get(i);
			// Only SelectedPoint entries are drawn; anything else in _resultPoints is skipped.
			if (o instanceof SelectedPoint) {
				SelectedPoint sp = (SelectedPoint) o;
				sp.drawableImage = R.drawable.red_circle;
				res.add(sp);
			}
		}

		return res;
	}
}
