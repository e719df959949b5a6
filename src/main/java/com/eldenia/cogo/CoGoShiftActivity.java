/*
 * Translates each selected source point by fixed north, east and height offsets. onCreate wires
 * the point picker and restores the three offsets and the move-or-create choice from the "Shift"
 * ini group, which saveDataToIni clears and rewrites. computeResultCoordinate parses and checks
 * the offsets into fields. computePoints then runs computeResultCoordinateInItteration on every
 * source point using those fields. On the map, sources are drawn green and results red.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoShiftActivity extends CoGoBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_shift);
		
		setSelectPointsListener();
		
		loadDataFromIni();
		
		setCreateButtonListener();
	}
	
	public void loadDataFromIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile(); 
		
		String strDN  =ini.extractIniValue(group, "DN", "0.0");
		String strDE  =ini.extractIniValue(group, "DE", "0.0");
		String strDH  =ini.extractIniValue(group, "DH", "0.0");

		
		EditText editDN=(EditText) findViewById(R.id.editDN);
		editDN.setText(strDN);
		EditText editDE=(EditText) findViewById(R.id.editDE);
		editDE.setText(strDE);
		EditText editDH=(EditText) findViewById(R.id.editDH);
		editDH.setText(strDH);

		boolean isExisting   =ini.extractIniValueBool(group, "Existing", false);
		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		radioMoveExisting.setChecked(isExisting);
		RadioButton radioCreateNew=(RadioButton) findViewById(R.id.radioCreateNew);
		radioCreateNew.setChecked(!isExisting);
		
	}
	
	@Override
	public void saveDataToIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile();
		
		// The whole group is removed first so no key from an earlier save stays behind.
		ini.removeGroup(group);
			
		EditText editDN=(EditText) findViewById(R.id.editDN);
		ini.setValue(group, "DN", editDN.getText().toString());
		EditText editDE=(EditText) findViewById(R.id.editDE);
		ini.setValue(group, "DE", editDE.getText().toString());
		EditText editDH=(EditText) findViewById(R.id.editDH);
		ini.setValue(group, "DH", editDH.getText().toString());

		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		ini.setValue(group, "Existing", radioMoveExisting.isChecked()?"1":"0");
		
		ini.saveIniFile(iniFileName(), ini.getString());
	}

	@Override
	public String computeResultCoordinate(){
		if(_coordinates==null||_coordinates.size()==0)
			return __("Select points");
		
		ConvertAndFormat convert=ConvertAndFormat.getInstance();
		
		EditText editDN=(EditText) findViewById(R.id.editDN);
		String strDN=editDN.getText().toString();
		// All three offsets are parsed as lengths with stringToHeight, without swapping commas for
		// dots first; any one that gives NaN fails the whole step.
		_dN=convert.stringToHeight(strDN);

		EditText editDE=(EditText) findViewById(R.id.editDE);
		String strDE=editDE.getText().toString();
		_dE=convert.stringToHeight(strDE);
	
		EditText editDH=(EditText) findViewById(R.id.editDH);
		String strDH=editDH.getText().toString();
		_dH=convert.stringToHeight(strDH);
		if(Double.isNaN(_dN)||Double.isNaN(_dE)||Double.isNaN(_dH))
			return __("Wrong offset!");
	
		RadioButton radioMoveExisting=(RadioButton) findViewById(R.id.radioMoveExisting);
		_isMoveExisting=radioMoveExisting.isChecked();

		// A fresh result holder is created on each successful run; a failed check returns before
		// it is replaced.
		_spres=new SelectedPoint();
		
		return null;
	}
	
	@Override
	public Coordinate computeResultCoordinateInItteration(Coordinate src) {
		// Works on a clone of the source and adds each offset to its own axis, e.g. N=100.0 with
		// dN=2.5 becomes 102.5.
		Coordinate res=src.clone();
		res.setN(src.n()+_dN);
		res.setE(src.e()+_dE);
		res.setH(src.h()+_dH);
		return res;
	}
	
	@Override
	public String getCoGoTaskParamString(){
		// Writes the raw double values, so an offset of 2.5 appears as 2.5 and zero as 0.0.
		return "dN="+_dN+";dE="+_dE+";dH="+_dH;
	}
	
	@Override
	public String computePoints(){
		iterateAllSourcePointsToResultPoints();
		return null;
	}

	@Override
	public String getIniGroup(){return "Shift";}
	
	@Override
	public void setResultCoord(){}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList<?> getMapObjects(){
		// Marks the stored point objects themselves, green for sources and red for results;
		// entries that are not SelectedPoint are left out.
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
		return super.getReportData();
	}
	
	/**
	 * Offsets set by computeResultCoordinate and read for every point during computePoints.
	 */
	public double _dN;
	public double _dE;
	public double _dH;
	public boolean _isMoveExisting=false;
}
