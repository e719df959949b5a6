/*
 * Computes a resection: a result point found from three selected known points and three entered D
 * values parsed in height units, along with three R values from the solver. Inputs are restored
 * from, and saved to, the "Resection" group of the ini file. computeResultCoordinate checks the
 * points, parses the edits and calls CoGoMath.ResectionTask2. The formatted strings it keeps in
 * the public fields feed the task parameter string and the report. getMapObjects then draws the
 * three known points, the result, and a line from each known point to the result.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoResectionActivity extends CoGoBaseActivity {

	/**
	 * The entered D values, reformatted with units by computeResultCoordinate; they stay null
	 * until a computation gets past the three point checks.
	 */
	public String _D1Str, _D2Str, _D3Str;
	/**
	 * The solver's R values formatted with units; they are assigned only when a computation
	 * succeeds, so after a failure they keep their earlier values.
	 */
	public String _R1Str, _R2Str, _R3Str;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_resection);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSelectPoint3Listener();

		setDControls();
		setD2Controls();
		setD3Controls();

		setCreateButtonListener();

		// Runs after the listeners and D controls are set up, so the stored points, types and
		// values are placed into controls that already exist.
		loadDataFromIni();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		checkResultPointName();
	}

	@Override
	public String getIniGroup() {
		// Group name under which every key of this screen is stored in the ini file.
		return "Resection";
	}
	
	public void loadDataFromIni() {
		String iniGroup = getIniGroup();
		IniFile iniFile = getIniFile();
		
		_sp1 = getPoint1FromIni(iniFile, iniGroup);
		_sp2 = getPoint2FromIni(iniFile, iniGroup);
		_sp3 = getPoint3FromIni(iniFile, iniGroup);

		selectP1(_sp1);
		selectP2(_sp2);
		selectP3(_sp3);
		
		// Missing values default to "0.0", and a missing type reaches stringToDType as an empty
		// string.
		String Dstr = iniFile.extractIniValue(iniGroup, "D1", "0.0");
		String D2str = iniFile.extractIniValue(iniGroup, "D2", "0.0");
		String D3str = iniFile.extractIniValue(iniGroup, "D3", "0.0");
		
		typeD = stringToDType(iniFile.extractIniValue(iniGroup, "D1Type", ""));
		typeD2 = stringToDType(iniFile.extractIniValue(iniGroup, "D2Type", ""));
		typeD3 = stringToDType(iniFile.extractIniValue(iniGroup, "D3Type", ""));
		
		Button b = (Button)findViewById(R.id.buttonD);
		b.setText(titleForD());
		EditText eText1 = (EditText)findViewById(R.id.editD);
		eText1.setText(Dstr);
		setChangeResultDependsOnEdit(eText1);
		
		b = (Button)findViewById(R.id.buttonD2);
		b.setText(titleForD2());
		EditText eText2 = (EditText)findViewById(R.id.editD2);
		eText2.setText(D2str);
		setChangeResultDependsOnEdit(eText2);
		
		b = (Button)findViewById(R.id.buttonD3);
		b.setText(titleForD3());
		EditText eText3 = (EditText)findViewById(R.id.editD3);
		eText3.setText(D3str);
		setChangeResultDependsOnEdit(eText3);

		selectP1(_sp1);
		selectP2(_sp2);
		selectP3(_sp3);
	}

	@Override
	public void saveDataToIni() {
		String iniGroup = getIniGroup();
		IniFile iniFile = getIniFile();

		// Clearing the group first means no key from an earlier save survives unless it is written
		// again below.
		iniFile.removeGroup(iniGroup);
		
		savePoint1ToIniFile(iniFile, iniGroup, _sp1);
		savePoint2ToIniFile(iniFile, iniGroup, _sp2);
		savePoint3ToIniFile(iniFile, iniGroup, _sp3);
		
		// The raw edit text is saved rather than the parsed number, so a later load restores
		// exactly what was typed.
		String Dstr = ((EditText)findViewById(R.id.editD)).getText().toString();
		String D2str = ((EditText)findViewById(R.id.editD2)).getText().toString();
		String D3str = ((EditText)findViewById(R.id.editD3)).getText().toString();
		
		iniFile.setValue(iniGroup, "D1", Dstr);
		iniFile.setValue(iniGroup, "D1Type", DTypeToString(typeD));
		iniFile.setValue(iniGroup, "D2", D2str);
		iniFile.setValue(iniGroup, "D2Type", DTypeToString(typeD2));
		iniFile.setValue(iniGroup, "D3", D3str);
		iniFile.setValue(iniGroup, "D3Type", DTypeToString(typeD3));
		
		iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	public String computeResultCoordinate() {
		// Returns null on success, or a translated message otherwise; the result coordinate is
		// cleared first so that any failure leaves _spres without a coordinate.
		if (_spres == null)
			_spres = new SelectedPoint();		
		_spres.cooordinate = null;
		if (_sp1 == null || _sp1.cooordinate == null)
			return __("Select P1!");
		if (_sp2 == null || _sp2.cooordinate == null)
			return __("Select P2!");
		if (_sp3 == null || _sp3.cooordinate == null)
			return __("Select P3!");

		String str1 = ((EditText)findViewById(R.id.editD)).getText().toString();
		String str2 = ((EditText)findViewById(R.id.editD2)).getText().toString();
		String str3 = ((EditText)findViewById(R.id.editD3)).getText().toString();
		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
		// Each edit is parsed with the height parser and reformatted with units; these strings are
		// kept even if the solve later fails.
		double d1 = cwsFormat.stringToHeight(str1);
		double d2 = cwsFormat.stringToHeight(str2);
		double d3 = cwsFormat.stringToHeight(str3);
		_D1Str = cwsFormat.heightToStringWithUnits(d1); 
		_D2Str = cwsFormat.heightToStringWithUnits(d2); 
		_D3Str = cwsFormat.heightToStringWithUnits(d3); 
		
		// ResectionTask2 fills this array with three values, which become R1, R2 and R3.
		double rValues[] = new double[3];
		Coordinate res = CoGoMath.ResectionTask2(_sp1.cooordinate, _sp2.cooordinate,
				_sp3.cooordinate, d1, d2, d3, 
				rValues);
		TextView r1View = (TextView)findViewById(R.id.textR1);
		TextView r2View = (TextView)findViewById(R.id.textR2);
		TextView r3View = (TextView)findViewById(R.id.textR3);
		// The R views are emptied before the validity checks, so a failed solve shows no R values.
		r1View.setText("");
		r2View.setText("");
		r3View.setText("");
		// A null result, or a NaN northing or easting, counts as no solution.
		if (res == null || Double.isNaN(res.n()) || Double.isNaN(res.e()))
			return __("Can't compute coordinates!");
		// The result is accepted only if toCWS succeeds on it.
		if (cwsFormat.toCWS(res) == false) {
			return __("Can't convert coordinates to currect coordinate system!");
		}
		_R1Str = cwsFormat.heightToStringWithUnits(rValues[0]); 
		_R2Str = cwsFormat.heightToStringWithUnits(rValues[1]); 
		_R3Str = cwsFormat.heightToStringWithUnits(rValues[2]); 
		
		r1View.setText(_R1Str);
		r2View.setText(_R2Str);
		r3View.setText(_R3Str);
		_spres.cooordinate = res;
		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		// _sp1.._sp3 must be non-null here. The values are the formatted entered values from the
		// last computation.
		String res = "P1='" + _sp1.name + "';" +
					"P2='" + _sp2.name + "';" +
					"P3='" + _sp3.name + "'" +
					";D1=" + _D1Str + ";D2=" + _D2Str + ";D3=" + _D3Str; 
		return res;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> res = new ArrayList<Object>();
		// Expects all four points to carry coordinates, as after a successful
		// computeResultCoordinate; known points are drawn green and the result red.
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_sp3.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;
		res.add(_sp1);
		res.add(_sp2);
		res.add(_sp3);
		res.add(_spres);
		
		// The conversion to WGS84 is applied to these clones, which are used only for the line
		// objects.
		Coordinate c1 = _sp1.cooordinate.clone();
		Coordinate c2 = _sp2.cooordinate.clone();
		Coordinate c3 = _sp3.cooordinate.clone();
		Coordinate cres = _spres.cooordinate.clone();
		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
		cwsFormat.toWGS84(c1);
		cwsFormat.toWGS84(c2);
		cwsFormat.toWGS84(c3);
		cwsFormat.toWGS84(cres);
		// Builds one two-vertex object per known point, each ending at the result, giving three
		// lines that meet at the resected point.
		VSComplexObject entity = new VSComplexObject();
		entity.addVertex(new VSVertex(c1));
		entity.addVertex(new VSVertex(cres));
		res.add(entity);

		entity = new VSComplexObject();
		entity.addVertex(new VSVertex(c2));
		entity.addVertex(new VSVertex(cres));
		res.add(entity);

		entity = new VSComplexObject();
		entity.addVertex(new VSVertex(c3));
		entity.addVertex(new VSVertex(cres));
		res.add(entity);

		return res;
	}

	@Override
	public Map<String, String> getReportData() {
		// Adds the third point and the D and R strings to the keys supplied by the base report;
		// the P3 keys are added only when P3 has a coordinate, and its type is empty when it has
		// no data source.
		Map<String, String> res = super.getReportData();
		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance();
		//get point 3 info
		if (_sp3 != null && _sp3.cooordinate != null) {
			SelectPointDataSource ds = _sp3.dataSource;
			String typeStr = ds != null ? SelectPointDataSource.typeToString(ds.type) : "";
			res.put("%P3_TYPE%", typeStr);
			res.put("%P3_NAME%", _sp3.name);
			Coordinate c3 = _sp3.cooordinate;
			c3 = c3.clone();
			cwsFormat.toCWS(c3);
			// Entries 0, 1 and 2 go to the north, east and height keys of P3.
			String cWGS[] = cwsFormat.coordinateToStrings(c3);
			res.put("%P3_N%", cWGS[0]);
			res.put("%P3_E%", cWGS[1]);
			res.put("%P3_H%", cWGS[2]);
		}
		
		res.put("%D1%", _D1Str);
		res.put("%D2%", _D2Str);
		res.put("%D3%", _D3Str);
		res.put("%R1%", _R1Str);
		res.put("%R2%", _R2Str);
		res.put("%R3%", _R3Str);
		return res;
	}
}
