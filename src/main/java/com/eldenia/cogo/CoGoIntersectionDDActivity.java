/*
 * Computes a distance-distance intersection point and supplies it to the CoGo base activity's
 * result, report and map hooks. onCreate connects the point pickers, the swap action, the
 * Left/Right radio buttons and the create button, marks both distance fields for the rangefinder,
 * then restores the last inputs from this task's ini group; saveDataToIni writes them back.
 * computeResultCoordinate parses both distances, picks one solution according to leftright and
 * stores it in _spres, or returns a message. The parameter string, the report and the map objects
 * then read _sp1, _sp2, _spres and the formatted distances it set.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

/**
 * Distance-distance intersection: the point at horizontal distance D1 from P1 and D2 from P2.
 * IntersectionDDTask gives up to two solutions, one left and one right of the line P1-P2; the
 * Left/Right choice picks one.
 */
public class CoGoIntersectionDDActivity extends CoGoBaseActivity {

	/**
	 * Distances formatted with units by the last successful parse in computeResultCoordinate; they
	 * are null until then and feed the parameter string and the report.
	 */
	public String _D1Str;
	public String _D2Str;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_intersection_dd);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setLeftRightControls();
		setCreateButtonListener();

		EditText e = (EditText) findViewById(R.id.editD);
		addEdxitForRangefinder(e);
		e = (EditText) findViewById(R.id.editD2);
		addEdxitForRangefinder(e);

		loadDataFromIni();
	}

	@Override
	public void onResume() {
		super.onResume();
		checkResultPointName();
	}

	public void loadDataFromIni() {
		final String iniGroup = getIniGroup();
		final IniFile iniFile = getIniFile();

		_sp1 = getPoint1FromIni(iniFile, iniGroup);
		_sp2 = getPoint2FromIni(iniFile, iniGroup);

		EditText editD = (EditText) findViewById(R.id.editD);
		// Both distances default to 0.0 when the ini group has no value.
		editD.setText(iniFile.extractIniValue(iniGroup, "D1", "0.0"));
		setChangeResultDependsOnEdit(editD);
		EditText editD2 = (EditText) findViewById(R.id.editD2);
		editD2.setText(iniFile.extractIniValue(iniGroup, "D2", "0.0"));
		setChangeResultDependsOnEdit(editD2);

		// Neither radio button is checked if the stored Solution maps to neither direction.
		leftright = stringToLeftRight(iniFile.extractIniValue(iniGroup, "Solution", ""));
		((RadioButton) findViewById(R.id.radioLeft)).setChecked(leftright == LEFT_RIGHT.LEFT_DIRECTION);
		((RadioButton) findViewById(R.id.radioRight)).setChecked(leftright == LEFT_RIGHT.RIGHT_DIRECTION);

		selectP1(_sp1);
		selectP2(_sp2);
	}

	@Override
	// CoGoBaseActivity
	public void saveDataToIni() {
		final String iniGroup = getIniGroup();
		final IniFile iniFile = getIniFile();

		// The group is cleared first so that no key from an older save remains, then every value
		// is written and the whole file saved.
		iniFile.removeGroup(iniGroup);

		savePoint1ToIniFile(iniFile, iniGroup, _sp1);
		savePoint2ToIniFile(iniFile, iniGroup, _sp2);
		// The raw field text is stored, not the parsed value, so an entry that does not parse is
		// restored as typed.
		iniFile.setValue(iniGroup, "D1", ((EditText) findViewById(R.id.editD)).getText().toString());
		iniFile.setValue(iniGroup, "D2", ((EditText) findViewById(R.id.editD2)).getText().toString());
		iniFile.setValue(iniGroup, "Solution", LeftRightToString(leftright));

		iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	// CoGoBaseActivity
	public String computeResultCoordinate() {

		// _spres is created on first use and its coordinate cleared, so an early return leaves no
		// stale result.
		if (_spres == null) _spres = new SelectedPoint();
		_spres.cooordinate = null;

		// Each failure returns a message for the user; null means _spres now holds the result.
		if (_sp1 == null || _sp1.cooordinate == null) return __("Select P1!");
		if (_sp2 == null || _sp2.cooordinate == null) return __("Select P2!");

		final ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// A comma is accepted as the decimal separator.
		String s1 = ((EditText) findViewById(R.id.editD)).getText().toString().replace(',', '.').trim();
		String s2 = ((EditText) findViewById(R.id.editD2)).getText().toString().replace(',', '.').trim();
		// E.g. ' 12,5 ' arrives here as '12.5'; a NaN from either field ends the computation with
		// a message.
		double d1 = cf.stringToHeight(s1);
		double d2 = cf.stringToHeight(s2);
		if (Double.isNaN(d1) || Double.isNaN(d2)) return __("Wrong distance!");
		_D1Str = cf.heightToStringWithUnits(d1);
		_D2Str = cf.heightToStringWithUnits(d2);

		// Index 0 lies left of the line P1->P2, index 1 right of it.
		Coordinate[] points = CoGoMath.IntersectionDDTask(_sp1.cooordinate, _sp2.cooordinate, d1, d2);
		if (points == null) return __("Can't compute coordinates!");
		// Index 0 is taken for LEFT_DIRECTION and index 1 for any other value, including an unset
		// one.
		Coordinate point = leftright == LEFT_RIGHT.LEFT_DIRECTION ? points[0] : points[1];

		// A null entry, or a NaN northing or easting, is rejected.
		if (point == null || Double.isNaN(point.n()) || Double.isNaN(point.e())) return __("Can't compute coordinates!");
		// Only when toCWS returns true is the point stored as the result; otherwise the result
		// coordinate stays null.
		if (!cf.toCWS(point)) return __("Can't convert coordinates to currect coordinate system!");

		_spres.cooordinate = point;
		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		// Reads the point names, which computeResultCoordinate requires to be present before it
		// gives a result, and the formatted distances from the last parse.
		return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';D1=" + _D1Str + ";D2=" + _D2Str
				+ ";" + LeftRightToString(leftright);
	}

	@Override
	public ArrayList<?> getMapObjects() {

		ArrayList<Object> mos = new ArrayList<Object>();

		// The input points are drawn green and the result red.
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;

		mos.add(_sp1);
		mos.add(_sp2);
		mos.add(_spres);

		// The clones, not the stored coordinates, are passed to toWGS84 for drawing.
		Coordinate point1 = _sp1.cooordinate.clone();
		Coordinate point2 = _sp2.cooordinate.clone();
		Coordinate pointres = _spres.cooordinate.clone();

		final ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toWGS84(point1); cf.toWGS84(point2); cf.toWGS84(pointres);

		VSComplexObject cobj = new VSComplexObject();
		cobj.addVertex(new VSVertex(point1)); cobj.addVertex(new VSVertex(pointres));
		// The P1-to-result segment is opaque black and the P2-to-result segment opaque grey.
		cobj.representation.linecolor = 0xff000000;
		mos.add(cobj);

		cobj = new VSComplexObject();
		cobj.addVertex(new VSVertex(point2)); cobj.addVertex(new VSVertex(pointres));
		cobj.representation.linecolor = 0xff888888;
		mos.add(cobj);

		return mos;
	}

	@Override
	public Map<String, String> getReportData() {
		final Map<String, String> rd = super.getReportData();
		// The %D1% and %D2% placeholders are added to the base report data.
		rd.put("%D1%", _D1Str);
		rd.put("%D2%", _D2Str);
		return rd;
	}

	@Override
	public String getIniGroup() {
		// Key of this task's group in the ini file, shared by loading and saving.
		return "IntersectionDD";
	}
}
