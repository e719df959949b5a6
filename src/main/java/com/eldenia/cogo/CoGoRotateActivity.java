/*
 * Rotates a set of selected source points about a chosen pivot P1 by a bearing increase entered in
 * degrees. onCreate wires the point pickers and bearing controls. It then restores P1, the angle
 * and the move-or-create choice from the "Rotate" ini group, and saveDataToIni writes the same
 * keys back. computeResultCoordinate checks the input and caches the increase in radians, so it
 * must succeed before computePoints runs its per-point callback,
 * computeResultCoordinateInItteration, which reads that cached value and P1. On the map, sources
 * are drawn green and results red.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoRotateActivity extends CoGoBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_rotate);
		
		setSelectPointsListener();
		setSelectPoint1Listener();
		setBControls();
		
		loadDataFromIni();
		
		setCreateButtonListener();
	}
	
	public void loadDataFromIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile(); 
		
		_sp1  =getPoint1FromIni(ini, group);
		
		String b  =ini.extractIniValue(group, "B", "0.0");
		typeB= stringToBType(ini.extractIniValue(group, "BType", ""));
		
		Button buttonB=(Button) findViewById(R.id.buttonB);
		buttonB.setText(titleForB());
		EditText editB=(EditText) findViewById(R.id.editB);
		// EditText filters also act on setText, so they are cleared here to put the stored string
		// in unchanged, and the 360-degree filter is restored afterwards for typing.
		editB.setFilters(new InputFilter[]{});
		editB.setText(b);
		editB.setFilters(new InputFilter[]{new DegreeInputFilter(360)});
		setChangeResultDependsOnEdit(editB);
		
		setBControlTitle();
		
		boolean isExisting   =ini.extractIniValueBool(group, "Existing", false);
		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		radioMoveExisting.setChecked(isExisting);
		RadioButton radioCreateNew=(RadioButton) findViewById(R.id.radioCreateNew);
		radioCreateNew.setChecked(!isExisting);
		
		selectP1(_sp1);
	}
	
	@Override
	public void saveDataToIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile();
		
		ini.removeGroup(group);
		
		savePoint1ToIniFile(ini,group, _sp1);
		
		EditText editB=(EditText) findViewById(R.id.editB);
		ini.setValue(group, "B", editB.getText().toString());
		ini.setValue(group, "BType", BTypeToString(typeB));
		
		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		ini.setValue(group, "Existing", radioMoveExisting.isChecked()?"1":"0");
		
		ini.saveIniFile(iniFileName(), ini.getString());
	}

	@Override
	public String computeResultCoordinate(){
		// Returns a message string when input is unusable and null on success; the checks run in
		// order, so missing source points are reported before a missing or incomplete pivot.
		if(_coordinates==null||_coordinates.size()==0)
			return __("Select points");
		
		if(_sp1==null||_sp1.cooordinate==null||_sp1.cooordinate.csid==null||_sp1.cooordinate.csid.isNull()||
				Double.isNaN(_sp1.cooordinate.n())||Double.isNaN(_sp1.cooordinate.e()))
			return __("Select rotate point");
		
		ConvertAndFormat convert=ConvertAndFormat.getInstance();
		
		EditText editB=(EditText) findViewById(R.id.editB);
		// Commas become dots so a decimal comma such as 12,5 parses the same as 12.5.
		String stringB=editB.getText().toString().replace(',', '.').trim();
	
		
		_dBearingAdd=convert.stringToAngle(stringB);
		
		if(Double.isNaN(_dBearingAdd)){
			return __("Wrong bearing increase!");
		}
		
		// The readable angle for the parameter string and report is taken while the value is still
		// in degrees; the next line turns it into radians, e.g. 90 becomes about 1.5708.
		_BStr=convert.angleToStringUpToSec1(_dBearingAdd);
		
		_dBearingAdd=DEG2RAD.Deg2Rad(_dBearingAdd);

		_spres=new SelectedPoint();
		
		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		_isMoveExisting=radioMoveExisting.isChecked();

		return null;
	}
	
	@Override
	public Coordinate computeResultCoordinateInItteration(Coordinate src) {
		// rotate around P1: keep the distance, add the bearing increase
		double bearing=CoGoMath.InverseTaskBearing(_sp1.cooordinate, src);
		// Example: a point 10 from P1 at bearing 30 degrees, with an increase of 90, is placed 10
		// from P1 at bearing 120.
		double dist=CoGoMath.InverseTaskDistance(_sp1.cooordinate, src);
		
		bearing+=_dBearingAdd;
		
		Coordinate res=CoGoMath.DirectTask(_sp1.cooordinate, bearing, 0.0, dist, 0.0);
		// DirectTask gives P1's height; a rotated point keeps its own
		res.setH(src.h());
		
		return res;
	}
	
	@Override
	public String getCoGoTaskParamString(){
		return "B="+_BStr;
	}
	
	@Override
	public String computePoints(){
		iterateAllSourcePointsToResultPoints();
		return null;
	}

	@Override
	public String getIniGroup(){return "Rotate";}
	
	@Override
	public void setResultCoord(){}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList<?> getMapObjects(){
		ArrayList res=new ArrayList();
		
		int i;
		for(i=0;i<_points.size();i++){
			Object o=_points.get(i);
			if(! (o instanceof SelectedPoint))
				continue;
			SelectedPoint p=(SelectedPoint) o;
			p.drawableImage=R.drawable.green_circle;
			res.add(p);
		}
		
		for(i=0;i<_resultPoints.size();i++){
			Object o=_resultPoints.get(i);
			if(! (o instanceof SelectedPoint))
				continue;
			SelectedPoint p=(SelectedPoint) o;
			p.drawableImage=R.drawable.red_circle;
			res.add(p);
		}

		return res;
	}
	
	@Override
	public Map<String,String> getReportData(){
		Map<String,String> res=super.getReportData();
		res.put("%B%", _BStr);
		return res;
	}
	
	public boolean _isMoveExisting=false;
	/**
	 * Bearing increase in radians, valid only after computeResultCoordinate has succeeded.
	 */
	public double _dBearingAdd;
	public String _BStr;
}
