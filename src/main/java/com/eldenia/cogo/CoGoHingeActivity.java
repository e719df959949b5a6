/*
 * Splits a polygon made of the selected points with a line through one of its vertices (the nodal
 * point), so that a given area is cut off or kept. The area is entered as square metres or as a
 * percentage. The first spinner picks the nodal vertex. The second spinner lists only that
 * vertex's previous and next neighbours, and the neighbour picked sets the edge that
 * CoGoMath.PolygonHingeTask works from. computeResultCoordinate checks the area and stores it in
 * _area and _AreaStr; computePoints, getCoGoTaskParamString and the report all rely on those
 * values. The area, its type and both spinner positions are kept in the "Hinge" ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoHingeActivity extends CoGoBaseActivity {
	/**
	 * Spinner labels in the same order as _coordinates, so a spinner position is also a vertex
	 * index.
	 */
	public ArrayList<String> _pointNames;
	public int _index1 = 0;
	/**
	 * Position in the second spinner: 0 means the previous neighbour of the nodal vertex and 1 the
	 * next one.
	 */
	public int _index2 = 1;
	/**
	 * Set by computeResultCoordinate and read by the parameter string and the report, so that
	 * method must succeed first.
	 */
	public String _AreaStr; 
	public double _area; 
	public boolean _isOK = false;
	
	@Override
	public String getIniGroup() {
		return "Hinge";
	}

	@Override
	public void setResultCoord() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_hinge);
		
		loadDataFromIni();

		setSelectPointsListener();
		EditText et = (EditText) findViewById(R.id.editArea);
		setChangeResultDependsOnEdit(et);		

		setAreaControls();

		setCreateButtonListener();
		
	}

	public void loadDataFromIni() {
		String group = getIniGroup();
		IniFile iniFile = getIniFile();
		
		String atype = iniFile.extractIniValue(group, "AreaType", "");
		typeArea = stringToAreaType(atype);
		
		String Area = iniFile.extractIniValue(group, "Area", "0.0");
		EditText edit = (EditText)findViewById(R.id.editArea);
		edit.setText(Area);
		
		Spinner spinnerFirstNodal = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);
		Spinner spinnerSecondNodal = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);

		// -1 means nothing was saved; a stored position is applied only if it is within the
		// spinner's current item count.
		int firstNodalPoint = iniFile.extractIniValueInt(group, "FirstNodalPoint", -1);
		int secondNodalPoint = iniFile.extractIniValueInt(group, "SecondNodalPoint", -1);
		
		if(firstNodalPoint >= 0 && firstNodalPoint < spinnerFirstNodal.getCount()) {
			spinnerFirstNodal.setSelection(firstNodalPoint);
		}

		if(secondNodalPoint >= 0 && secondNodalPoint < spinnerSecondNodal.getCount()) {
			spinnerSecondNodal.setSelection(secondNodalPoint);
		}
	}

	@Override
	public void saveDataToIni() {
		String group = getIniGroup();
		IniFile iniFile = getIniFile();

		// The group is cleared so that no stale keys remain; the file is written once with the
		// area, then again after the spinner positions are added.
		iniFile.removeGroup(group); // clear group
		
		EditText edit = (EditText)findViewById(R.id.editArea);
		String strArea = edit.getText().toString();

		String strAreaType = AreaTypeToString(typeArea);
		iniFile.setValue(group, "AreaType", strAreaType);
		iniFile.setValue(group, "Area", strArea);

		String s = iniFile.getString();
		iniFile.saveIniFile(iniFileName(), s);
		
		
		Spinner spinnerFirstNodal = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);
		Spinner spinnerSecondNodal = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);

		int firstNodalPoint = spinnerFirstNodal.getSelectedItemPosition();
		int secondNodalPoint = spinnerSecondNodal.getSelectedItemPosition();
		
		iniFile.setValue(group, "FirstNodalPoint", "" + firstNodalPoint);
		iniFile.setValue(group, "SecondNodalPoint", "" + secondNodalPoint);
		
		s = iniFile.getString();
		iniFile.saveIniFile(iniFileName(), s);

	}

	@Override
	public void selectPoints(ArrayList<?> points) {
		super.selectPoints(points);
		
		// Coordinate and CoordinateListItem entries have no name, so their list index is used as
		// the label; any other type gets an empty label.
		ArrayList<String> data = new ArrayList<String>();
		if(_points != null) {
			for(int i=0; i<points.size(); i++) {
				Object o = points.get(i);
				String s = "";
				if(o instanceof Coordinate) {
					s = String.format("%d", i);
				} else if(o instanceof CoordinateListItem) {
					s = String.format("%d", i);
				} else if(o instanceof SurveyPoint) {
					s = ((SurveyPoint) o).name;
				} else if(o instanceof DesignPoint) {
					s = ((DesignPoint) o).name;
				} else if(o instanceof SelectedPoint) {
					s = ((SelectedPoint) o).name;
				}
				
				data.add(s);
			}
		}
		
		_pointNames = data;

		Spinner spinner = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, data);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				_index1 = position;
				updateSecondPointSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The second spinner starts empty and is filled by updateSecondPointSpinner when the first
		// spinner reports a selection.
		Spinner spinner2 = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);

		ArrayList<String> data2 = new ArrayList<String>();
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, data2);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(dataAdapter2);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				_index2 = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		updateAllArea();

		// A non-convex selection only raises a warning; the computation is still allowed.
		if(_coordinates != null && _coordinates.size() >= 3) {
			boolean convex = CoGoMath.IsConvexPolygon(_coordinates.toArray(new Coordinate[0]));
			if(!convex) {
				Toast.makeText(this, __("Selected points are not a convex hull!"), Toast.LENGTH_LONG).show();
			}
		}
	}

	// second spinner offers the two neighbours of the first nodal point
	public void updateSecondPointSpinner() {
		// Neighbours wrap around the polygon. With 4 points and _index1 = 0, i1 becomes 3 and i2
		// becomes 1, so the second spinner lists [name3, name1]. With an empty list, the guards
		// below leave both labels as "".
		int i1 = _index1 -  1;
		if (i1 < 0)
			i1 = _pointNames.size() - 1;

		int i2 = _index1 + 1;
		if (i2 >= _pointNames.size())
			i2 = 0;

		String pn1 = "";
		String pn2 = "";

		if(i1 >= 0 && i1 < _pointNames.size())
			pn1 = _pointNames.get(i1);
		if(i2 >= 0 && i2 < _pointNames.size())
			pn2 = _pointNames.get(i2);

		ArrayList<String> data = new ArrayList<String>();
		data.add(pn1);
		data.add(pn2);

		Spinner spinner2 = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, data);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(dataAdapter2);
	}

	@Override
	public String computeResultCoordinate() {
		if (_spres == null)
			_spres = new SelectedPoint();
		_spres.cooordinate = null;

		if(_coordinates == null || _coordinates.size() == 0) 
			return __("Select points");

		EditText et = (EditText) findViewById(R.id.editArea);
		String strArea = et.getText().toString();
		double newArea = 0.0;
		try {
			// Double.parseDouble rejects a decimal comma; any text that fails to parse leaves 0
			// and is refused as a wrong area.
			newArea = Double.parseDouble(strArea);
		} catch(NumberFormatException e) {
		}
		if(newArea <= 0.0) 
			return __("Wrong area!");
		
		if(typeArea == AREA_TYPE.CUT_PERCENT || typeArea == AREA_TYPE.KEEP_PERCENT) {
			// A percentage must be strictly between 0 and 100, so 0 and 100 are both refused.
			if(newArea <= 0 || newArea >= 100)
				return __("Wrong area percent!");
			_AreaStr = newArea + "%";
		} else {
			if(typeArea == AREA_TYPE.CUT_M) {
				// An absolute area may equal the whole polygon area but may not exceed it.
				double areaAll = CoGoMath.getArea(_coordinates);
				if(newArea > areaAll)
					return String.format(__("Can't cut %1$.3fm2 from all %2$.4fm2"), newArea, areaAll);
			} else if (typeArea == AREA_TYPE.KEEP_M) {
				double areaAll = CoGoMath.getArea(_coordinates);
				if(newArea > areaAll)
					return String.format(__("Can't keep %1$.3fm2 from all %2$.4fm2"), newArea, areaAll);
			}
			ConvertAndFormat fs = ConvertAndFormat.getInstance();
			_AreaStr = fs.areaToString(newArea);
		}
		_area = newArea;

		// The empty Coordinate only signals that validation passed; the split points come from
		// computePoints.
		_spres.cooordinate = new Coordinate();

		return null;
	}

	@Override
	public String getCoGoTaskParamString() {
		String s = "";
		
		// The percent and m² cases produce the same keys; they differ only in _AreaStr, which
		// carries a "%" sign or an area format.
		switch(typeArea) {
		case CUT_M: s = "CutArea=" + _AreaStr; break;
		case KEEP_M: s = "KeepArea=" + _AreaStr; break;
		case CUT_PERCENT: s = "CutArea=" + _AreaStr; break;
		case KEEP_PERCENT: s = "KeepArea=" + _AreaStr; break;
		}

		return s;
	}


	@Override
	public String computePoints() {
		_isOK = false;

		Coordinate[] pcoords = _coordinates.toArray(new Coordinate[0]);
		double totalArea = CoGoMath.getArea(_coordinates);

		// dArea is always the area to keep. Example: a total of 1000 with CUT_PERCENT 25 gives
		// 1000 − 250 = 750, and KEEP_M 300 gives 300.
		double dArea = totalArea;
		switch (typeArea) {
		case CUT_M: dArea = totalArea - _area; break;
		case CUT_PERCENT: dArea = totalArea - (totalArea * _area / 100.0); break;
		case KEEP_M: dArea = _area; break;
		case KEEP_PERCENT: dArea = totalArea * _area / 100.0; break;
		}

		// Turns the second-spinner choice into a vertex index with wrap-around. With 5 vertices,
		// _index1 = 4 and _index2 = 1, i2 becomes 5 and wraps to 0.
		int i2 = _index1;
		if (_index2 == 1)
			i2++;
		else
			i2--;
		if (i2 >= pcoords.length)
			i2 = 0;
		if (i2 < 0)
			i2 = pcoords.length - 1;

		Coordinate[] intersectCoords = CoGoMath.PolygonHingeTask(pcoords, _index1,
				i2, dArea);

		if(intersectCoords == null || intersectCoords.length == 0) {
			return __("Can't compute coordinates!");
		}

		// _sp1 and _sp2 are replaced with the nodal vertex and the chosen neighbour, taking names
		// from _pointNames.
		_sp1 = new SelectedPoint();
		_sp1.name = _pointNames.get(_index1);
		_sp1.cooordinate = pcoords[_index1];

		_sp2 = new SelectedPoint();
		_sp2.name = _pointNames.get(i2);
		_sp2.cooordinate = pcoords[i2];

		String prefix = ((EditText) findViewById(R.id.editPResName)).getText().toString().trim();
		for(int i=0; i<intersectCoords.length; i++) {
			Coordinate ic = intersectCoords[i];
			SelectedPoint p = new SelectedPoint();
			// Each returned intersection becomes a result point named from the typed prefix.
			p.name = generateNextPointName(prefix, p);
			p.cooordinate = ic;
			_resultPoints.add(p);
		}

		return null;
	}

	public void updateAllArea() {
		ConvertAndFormat fs = ConvertAndFormat.getInstance();

		String allArea = "";
		// Without selected points the total-area field is left empty.
		if(_coordinates != null) {
			double area = CoGoMath.getArea(_coordinates);
			allArea = fs.areaToStringWithUnits(area);
		}
		
		EditText edtAll = (EditText) findViewById(R.id.editAllArea);
		edtAll.setText(allArea);
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> res = new ArrayList<Object>();

		ConvertAndFormat fs = ConvertAndFormat.getInstance();
		
		VSComplexObject pline = new VSComplexObject();
		Coordinate fc = null;
		// The selected points are drawn green, and their outline is closed by adding the first
		// vertex again at the end.
		for (int i = 0; i < _points.size(); i++) {
			Object o = _points.get(i);
			if (o instanceof SelectedPoint) {
				SelectedPoint sp = (SelectedPoint) o;
				sp.drawableImage = R.drawable.green_circle;
				res.add(sp);
				
				Coordinate c = sp.getCoordinateClone();
				fs.toWGS84(c);
				VSVertex v = new VSVertex(c);
				pline.addVertex(v);
				
				if(fc == null)
					fc = c;
			}
		}
		if(fc != null) {
			pline.addVertex(new VSVertex(fc));
		}
		
		res.add(pline);

		pline = new VSComplexObject();
		fc = null;
		// The result points are drawn red and joined the same way, closed back to the first of
		// them.
		for (int i = 0; i < _resultPoints.size(); i++) {
			Object o = _resultPoints.get(i);
			if (o instanceof SelectedPoint) {
				SelectedPoint sp = (SelectedPoint) o;
				sp.drawableImage = R.drawable.red_circle;
				res.add(sp);

				Coordinate c = sp.getCoordinateClone();
				fs.toWGS84(c);
				VSVertex v = new VSVertex(c);
				pline.addVertex(v);

				if(fc == null)
					fc = c;
			}
		}
		if(fc != null) {
			pline.addVertex(new VSVertex(fc));
		}
		res.add(pline);
		
		return res;
	}

	@Override
	public Map<String, String> getReportData() {
		Map<String, String> res = super.getReportData();
		
		res.put("%AREA_TITLE%", titleForArea());
		// _AreaStr is filled only after computeResultCoordinate has succeeded.
		res.put("%AREA%", _AreaStr);
		
		return res;
	}

}
