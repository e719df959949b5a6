/*
 * Solves the triangle formed by three selected points, giving sides, angles, perimeter and area.
 * The results are written into edit fields and the report instead of producing a new point. Points
 * are restored from and saved to the ini group "Triangle". computeResultCoordinate works on
 * grid-converted clones of the points and formats every value once, and the parameter string,
 * report and map labels reuse those strings. The map shows the closed outline with a length label
 * near each side.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoTriangleActivity extends CoGoBaseActivity {
	/**
	 * Side and angle strings for indexes 0–2 of the CoGoMath result arrays.
	 */
	public String _ASStr, _BSStr, _CSStr, _AAStr, _BAStr, _CAStr;
	public String _PerimeterStr, _AreaStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_triangle);

		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSelectPoint3Listener();
		setReportButton();
		
		loadDataFromIni();
	}

	public void loadDataFromIni() {
		String sec = getIniGroup();
		IniFile ini = getIniFile();

		_sp1 = getPoint1FromIni(ini, sec);
		_sp2 = getPoint2FromIni(ini, sec);
		_sp3 = getPoint3FromIni(ini, sec);

		selectP1(_sp1);
		selectP2(_sp2);
		selectP3(_sp3);
	}

	@Override
	public void saveDataToIni() {
		String sec = getIniGroup();
		IniFile ini = getIniFile();
		ini.removeGroup(sec);

		savePoint1ToIniFile(ini, sec, _sp1);
		savePoint2ToIniFile(ini, sec, _sp2);
		savePoint3ToIniFile(ini, sec, _sp3);

		ini.saveIniFile(iniFileName(), ini.getString());
	}

	@Override
	public String computePoints() {
		// Returns null without doing anything.
		return null;
	}

	@Override
	public String computeResultCoordinate() {
		// Points are checked in order, and the first missing one is reported.
		if(_sp1==null || _sp1.cooordinate == null) return __("Select point 1");
		if(_sp2==null || _sp2.cooordinate == null) return __("Select point 2");
		if(_sp3==null || _sp3.cooordinate == null) return __("Select point 3");
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate sp1Coord = _sp1.cooordinate.clone();
		Coordinate sp2Coord = _sp2.cooordinate.clone();
		Coordinate sp3Coord = _sp3.cooordinate.clone();

		// Sides and angles are computed from CWS grid coordinates of clone() results, not from the
		// selected points' own coordinates.
		if(!caf.toCWSGrid(sp1Coord)) return __("Can't convert point 1 coordinates to currect coordinate system!");
		if(!caf.toCWSGrid(sp2Coord)) return __("Can't convert point 2 coordinates to currect coordinate system!");
		if(!caf.toCWSGrid(sp3Coord)) return __("Can't convert point 3 coordinates to currect coordinate system!");
		
		double[] sides = CoGoMath.TriangleTaskSides(sp1Coord, sp2Coord, sp3Coord);
		double[] angles = CoGoMath.TriangleTaskAngles(sp1Coord, sp2Coord, sp3Coord);

		ArrayList<Coordinate> pp = new ArrayList<Coordinate>();
		pp.add(sp1Coord);
		pp.add(sp2Coord);
		pp.add(sp3Coord);

		// The perimeter is the plain sum: sides 3, 4 and 5 give 12. The area comes from getArea
		// over the three-point list.
		double perim = sides[0] + sides[1] + sides[2];
		double area = CoGoMath.getArea(pp);

		_ASStr = caf.heightToStringWithUnits(sides[0]);
		_BSStr = caf.heightToStringWithUnits(sides[1]);
		_CSStr = caf.heightToStringWithUnits(sides[2]);

		// Angles arrive in radians and are formatted in degrees.
		_AAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(angles[0]));
		_BAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(angles[1]));
		_CAStr = caf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(angles[2]));

		_PerimeterStr = caf.heightToStringWithUnits(perim);
		_AreaStr = caf.areaToStringWithUnits(area);
		
		EditText e = (EditText) findViewById(R.id.editSideA);
		e.setText(_ASStr);
		e = (EditText) findViewById(R.id.editSideB);
		e.setText(_BSStr);
		e = (EditText) findViewById(R.id.editSideC);
		e.setText(_CSStr);

		e = (EditText) findViewById(R.id.editAngleA);
		e.setText(_AAStr);
		e = (EditText) findViewById(R.id.editAngleB);
		e.setText(_BAStr);
		e = (EditText) findViewById(R.id.editAngleC);
		e.setText(_CAStr);

		e = (EditText) findViewById(R.id.editPerimeter);
		e.setText(_PerimeterStr);
		e = (EditText) findViewById(R.id.editArea);
		e.setText(_AreaStr);
		
		// On success _spres is a new SelectedPoint with no coordinate assigned here.
		_spres = new SelectedPoint();
		
		return null;
	}

	@Override
	public void setResultCoord() {
		// Overridden so that no result point is kept.
		_spres = null;
	}

	@Override
	public String getCoGoTaskParamString() {
		return "P1='" + _sp1.name + "';P2='" + _sp2.name + //
				"';P3='" + _sp3.name + "';Area=" + _AreaStr + //
				";Perimeter=" + _PerimeterStr + ";AngleA=" + _AAStr + //
				";AngleB=" + _BAStr + ";AngleC=" + _CAStr + ";SideA=" + _ASStr + //
				";SideB=" + _BSStr + ";SideC=" + _CSStr;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> result = new ArrayList<Object>();
		// points
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_sp3.drawableImage = R.drawable.green_circle;

		result.add(_sp1);
		result.add(_sp2);
		result.add(_sp3);

		// Dereferences all three coordinates, so they must be selected.
		Coordinate p1 = _sp1.cooordinate.clone();
		Coordinate p2 = _sp2.cooordinate.clone();
		Coordinate p3 = _sp3.cooordinate.clone();

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(p1);
		caf.toWGS84(p2);
		caf.toWGS84(p3);

		VSComplexObject vo = new VSComplexObject();
		vo.addVertex(new VSVertex(p1));
		vo.addVertex(new VSVertex(p2));
		vo.addVertex(new VSVertex(p3));
		// Repeating P1 closes the outline.
		vo.addVertex(new VSVertex(p1));
		vo.representation.linecolor = Color.RED;

		result.add(vo);
		
		// Side A is labelled on P1–P2, B on P2–P3 and C on P3–P1.
		result.add(lineLength(p1, p2, _ASStr));
		result.add(lineLength(p2, p3, _BSStr));
		result.add(lineLength(p3, p1, _CSStr));

		return result;
	}
	
	public VSComplexObject lineLength(Coordinate p1, Coordinate p2, String str){
		// The label anchor starts at the averaged latitude, longitude and altitude of the two
		// ends.
		double lat = (p1.lat() + p2.lat()) / 2.0;
		double lon = (p1.lon() + p2.lon()) / 2.0;
		double alt = (p1.alt() + p2.alt()) / 2.0;
		
		double dLat = Math.abs(p1.lat() - p2.lat());
		double dLon = Math.abs(p1.lon() - p2.lon());
		
		int param = dLat > dLon ? 1 : dLat == dLon ? 0 : -1;
		// The anchor moves south by a quarter of the latitude span: ends at 10.0 and 10.4 give mid
		// 10.2, placed at 10.1.
		lat -= dLat/4;
		VSComplexObject vs = new VSComplexObject();
		
		Coordinate p = Coordinate.WGS84Coordinate(lat, lon, alt);
		vs.addVertex(new VSVertex(p));
		
		vs.name = str;
		vs.type = VSComplexObject.ComplexObjectType.CO_TEXT;
		// Text rotation is π/2 minus the p1→p2 bearing in radians. A north bearing (0) gives π/2,
		// and an east bearing (π/2) gives 0.
		vs.parameter = (float) (Math.PI/2 - CoGoMath.InverseTaskBearing(p1, p2));
		vs.representation.linecolor = Color.RED;
		return vs;
	}

	@Override
	public Map<String, String> getReportData() {
		Map<String, String> reportData = super.getReportData();
		Coordinate p3;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		// P3 fields are added only when P3 has a coordinate. The type is an empty string without a
		// data source.
		if (_sp3 != null && _sp3.cooordinate != null) {
			p3 = _sp3.cooordinate.clone();
			reportData.put("%P3_TYPE%", _sp3.dataSource != null ? SelectPointDataSource.typeToString(_sp3.dataSource.type) : "");
			reportData.put("%P3_NAME%", _sp3.name);
			
			// The clone is converted to CWS and split into N, E and H strings at indexes 0–2.
			caf.toCWS(p3);
			String[] str = caf.coordinateToStrings(p3);
			reportData.put("%P3_N%", str[0]);
			reportData.put("%P3_E%", str[1]);
			reportData.put("%P3_H%", str[2]);
		}
		reportData.put("%AS%", _ASStr);
		reportData.put("%BS%", _BSStr);
		reportData.put("%CS%", _CSStr);
		
		reportData.put("%AA%", _AAStr);
		reportData.put("%BA%", _BAStr);
		reportData.put("%CA%", _CAStr);

		reportData.put("%PERIMETER%", _PerimeterStr);
		reportData.put("%AREA%", _AreaStr);
		return reportData;
	}
	
	@Override
	public String getIniGroup(){
		// Section name for this task's keys in the ini file.
		return "Triangle";
	}
}
