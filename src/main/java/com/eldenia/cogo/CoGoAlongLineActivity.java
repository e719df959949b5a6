/*
 * Computes a point on the line through two selected points, at a distance the user types, and
 * keeps the point names, distance and distance type in an ini group between sessions. onCreate
 * wires the controls and then restores state through loadDataFromIni, and saveDataToIni writes the
 * same keys back. computeResultCoordinate fills _spres and the two display strings, which
 * getCoGoTaskParamString, getReportData and getMapObjects then read. The map objects need a result
 * coordinate, so they depend on a computation that has succeeded.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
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
import java.util.Map;

public class CoGoAlongLineActivity extends CoGoBaseActivity {

	
	/**
	 * Set during computation, before the error checks, so they can hold values from a run that
	 * then failed.
	 */
	public String _DStr;
	/**
	 * Holds the full P1-to-P2 height difference, not the difference scaled to the entered
	 * distance.
	 */
	public String _DHStr;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_along_line);
   		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setCreateButtonListener();
		setDControls();
        // Runs last, so every listener and control is already set up when the stored values are
        // applied.
        loadDataFromIni();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
	    checkResultPointName();
    }
    
   
    public void loadDataFromIni() {
		IniFile iniFile = getIniFile();
		String group = getIniGroup();
		_sp1 = getPoint1FromIni(iniFile, group);
		_sp2 = getPoint2FromIni(iniFile, group);
		// A missing key falls back to "0.0", so the edit field is never left empty on first
		// launch.
		String sD = iniFile.extractIniValue(group, "D", "0.0");
		typeD = stringToDType(iniFile.extractIniValue(group, "DType", ""));
		((Button)findViewById(R.id.buttonD)).setText(titleForD());
		EditText editD = (EditText)findViewById(R.id.editD);
		editD.setText(sD);
		setChangeResultDependsOnEdit(editD);
		setDControlTitle();
		selectP1(_sp1);
		selectP2(_sp2);
    }
    
    @Override
	public void saveDataToIni() {
    	String group = getIniGroup();
    	IniFile iniFile = getIniFile();
		// Dropping the whole group first clears any key that the writes below no longer set.
		iniFile.removeGroup(group);
		savePoint1ToIniFile(iniFile, group, _sp1);
		savePoint2ToIniFile(iniFile, group, _sp2);
		iniFile.setValue(group, "D", ((EditText)findViewById(R.id.editD)).getText().toString());
		iniFile.setValue(group, "DType", DTypeToString(typeD));
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	public String computeResultCoordinate() {
		if (_spres == null) {
			_spres = new SelectedPoint();
		}
		// Clearing the coordinate first means any early return leaves no stale result from a
		// previous run.
		_spres.cooordinate = null;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		// Commas become dots, so "12,5" parses the same as "12.5".
		String s = ((EditText)findViewById(R.id.editD)).getText().toString().replace(',', '.').trim();
		double D = caf.stringToHeight(s);
		if (Double.isNaN(D)) {
			return __("Wrong distance!");
		}
		// compute direct azimuth and inverse task for points
		double D2P = CoGoMath.InverseTaskBearing(_sp1.cooordinate, _sp2.cooordinate);
		double DH2P = CoGoMath.InverseTaskDH(_sp1.cooordinate, _sp2.cooordinate);
		// height difference scaled to the distance along the line
		double DH =  DH2P * D / CoGoMath.InverseTaskDistance(_sp1.cooordinate, _sp2.cooordinate);
		// P2 is the origin, and the bearing is the one from P1 to P2.
		Coordinate coord = CoGoMath.DirectTask_3DH(_sp2.cooordinate, D2P, 0.0, D, DH);
		_DStr = caf.heightToStringWithUnits(D);
		_DHStr = caf.heightToStringWithUnits(DH2P);
		if (coord == null || Double.isNaN(coord.n()) || Double.isNaN(coord.e()) || Double.isNaN(DH) || Double.isInfinite(DH)) {
			return __("Can't compute coordinates!");
		}
		
		// The result must convert into the current coordinate system before it is stored.
		if (!caf.toCWS(coord)) {
			return __("Can't convert coordinates to currect coordinate system!");
		}
		
		_spres.cooordinate = coord;
		
		return null;
	}

	
	@Override
	public String getCoGoTaskParamString() {
		return
			"P1='" + _sp1.name + "'" +
			";P2='" + _sp2.name + "'" +
			";D=" +  _DStr +
			";DH=" + _DHStr;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		// Needs a result coordinate from a successful computeResultCoordinate, because
		// _spres.cooordinate is cloned below.
		ArrayList<Object> objects = new ArrayList<Object>();
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;
		
		objects.add(_sp1);
		objects.add(_sp2);
		objects.add(_spres);
		
		// Only the clone() results are converted to WGS84 for drawing.
		Coordinate p1 = _sp1.cooordinate.clone();
		Coordinate p2 = _sp2.cooordinate.clone();
		Coordinate presult = _spres.cooordinate.clone();
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(p1);
		caf.toWGS84(p2);
		caf.toWGS84(presult);

		{
			VSComplexObject line = new VSComplexObject();
			line.addVertex(new VSVertex(p1));
			line.addVertex(new VSVertex(p2));
			objects.add(line);
		}

		// The P2-to-result segment is drawn in red, so it stands apart from the P1-P2 line drawn
		// in the default style.
		VSComplexObject line2 = new VSComplexObject();
		line2.addVertex(new VSVertex(p2));
		line2.addVertex(new VSVertex(presult));
		line2.representation.linecolor = Color.RED;
		objects.add(line2);

		
		return objects;
	}
	
    @Override
    public String getIniGroup() {
        return "AlongLine";
    }

	
	@Override
	public Map<String, String> getReportData() {
		Map<String, String> map = super.getReportData();
		map.put("%D%", _DStr);
        map.put("%DH%", _DHStr);
		return map;
	}

}
