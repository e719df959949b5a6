/*
 * Stakes out a run of points along a circular curve defined from P1 and P2, a central angle, a
 * radius, a lateral offset and a point count, all restored from and saved to the "StakeoutCurve"
 * ini group. computeResultCoordinate parses and checks every input, converts the angle to radians
 * and resolves the height rule into one absolute height. computePoints then hands these fields to
 * CoGoMath.StakeoutCurveTask, names each returned coordinate and stamps that height on it. The map
 * shows P1 and P2 in green joined by a line, with results in red.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoStakeoutCurveActivity extends CoGoBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_stakeout_curve);
		
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setHControls();
		
		setCreateButtonListener();
		
		loadDataFromIni();
		
		// These watchers are attached after loadDataFromIni has filled the fields, so the restored
		// text is set before the edits are watched.
		EditText editNumPoints=(EditText) findViewById(R.id.editNumPoints);
		setChangeResultDependsOnEdit(editNumPoints);

		EditText editA=(EditText) findViewById(R.id.editA);
		setChangeResultDependsOnEdit(editA);
		
		EditText editR=(EditText) findViewById(R.id.editR);
		setChangeResultDependsOnEdit(editR);

		EditText editOffset=(EditText) findViewById(R.id.editOffset);
		setChangeResultDependsOnEdit(editOffset);
		
		EditText editH=(EditText) findViewById(R.id.editH);
		setChangeResultDependsOnEdit(editH);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		checkResultPointName();
	}
	
	public void loadDataFromIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile(); 
		
		_sp1  =getPoint1FromIni(ini, group);
		_sp2  =getPoint2FromIni(ini, group);
		
		// Defaults apply when a key is missing: 3 points, radius 10.0, offset 0.0, height 0.0.
		String strNP           =ini.extractIniValue(group, "NPoints", "3");
		String strA			    =ini.extractIniValue(group, "Angle", "1800.0");
		String strR			    =ini.extractIniValue(group, "R"    , "10.0");
		String strOffset	    =ini.extractIniValue(group, "Offset", "0.0");
		
		EditText editNumPoitns=(EditText) findViewById(R.id.editNumPoints);
		editNumPoitns.setText(strNP);
	
		EditText editA=(EditText) findViewById(R.id.editA);
		editA.setText(strA);
		
		EditText editR=(EditText) findViewById(R.id.editR);
		editR.setText(strR);

		EditText editOffset=(EditText) findViewById(R.id.editOffset);
		editOffset.setText(strOffset);

		typeH= stringToHType(ini.extractIniValue(group, "HType", ""));
		String hValue=ini.extractIniValue(group, "H", "0.0");

		Button buttonH=(Button) findViewById(R.id.buttonH);
		buttonH.setText(titleForH());
		EditText editH=(EditText) findViewById(R.id.editH);
		editH.setText(hValue);
		
		selectP1(_sp1);
		selectP2(_sp2);
	}
	
	@Override
	public void saveDataToIni(){
		String group=getIniGroup();
		IniFile ini=getIniFile();
		
		ini.removeGroup(group);
		
		savePoint1ToIniFile(ini,group, _sp1);
		savePoint2ToIniFile(ini,group, _sp2);

		EditText editNumPoitnts=(EditText) findViewById(R.id.editNumPoints);
		ini.setValue(group, "NPoints", editNumPoitnts.getText().toString());
		ini.setValue(group, "CountType", CountTypeToString(typeCount));
		
		EditText editA=(EditText) findViewById(R.id.editA);
		ini.setValue(group, "Angle", editA.getText().toString());
		
		EditText editR=(EditText) findViewById(R.id.editR);
		ini.setValue(group, "R", editR.getText().toString());

		EditText editOffset=(EditText) findViewById(R.id.editOffset);
		ini.setValue(group, "Offset", editOffset.getText().toString());

		EditText editH=(EditText) findViewById(R.id.editH);
		ini.setValue(group, "H", editH.getText().toString());
		ini.setValue(group, "HType", HTypeToString(typeH));

		ini.saveIniFile(iniFileName(), ini.getString());
	}
	
	@Override
	public String computeResultCoordinate(){
		if(_spres==null)
			_spres=new SelectedPoint();
		
		// The result coordinate is cleared first and only rebuilt at the end, so any early error
		// return leaves it null.
		_spres.cooordinate=null;
		
		ConvertAndFormat convert=ConvertAndFormat.getInstance();
		
		String strNPoints=((EditText) findViewById(R.id.editNumPoints)).getText().toString().replace(',', '.').trim();
		
		// A value that does not parse as an integer, such as 3,5 (turned into 3.5 above), falls to
		// 0 and is rejected along with zero and negatives.
		_npoints = 1;
		try{
			_npoints = Integer.parseInt(strNPoints);
		}catch(NumberFormatException e){
			_npoints=0;
		}
	
		if(_npoints<=0)
			return __("Wrong number of points!");
		
		String stringA=((EditText) findViewById(R.id.editA)).getText().toString().replace(',', '.').trim();
		_angle=convert.stringToAngle(stringA);
		// Lower bounds are checked in the entered units before conversion: angles under 0.1 are
		// refused here, and radii under 0.01 below.
		if(Double.isNaN(_angle)||_angle<0.1)	
			return __("Wrong angle!");
		
		_angle=DEG2RAD.Deg2Rad(_angle);
	
		String stringR  =((EditText) findViewById(R.id.editR)).getText().toString().replace(',', '.').trim();
		_radius =convert.stringToHeight(stringR);
		if(Double.isNaN(_radius)||_radius<0.01)	
			return __("Wrong radius!");
		
		String stringOffset  =((EditText) findViewById(R.id.editOffset)).getText().toString().replace(',', '.').trim();
		_offset =convert.stringToHeight(stringOffset);
		// The offset may be negative or zero; only an unreadable value fails.
		if(Double.isNaN(_offset))	
			return __("Wrong offset!");
		
		String stringH=((EditText) findViewById(R.id.editH)).getText().toString().replace(',', '.').trim();
		double offsetH=convert.stringToHeight(stringH);
		
		if(Double.isNaN(offsetH))
			return __("Wrong height!");
		
		// Resolves the entry into an absolute height, e.g. with H_AVG, P1 at 10.0, P2 at 12.0 and
		// an entry of 1.0 give 12.0; any other type leaves _h as it was, and if that is still NaN
		// the next check rejects it.
		if(typeH==H_TYPE.H_ABS)
			_h=offsetH;
		else if(typeH==H_TYPE.H_P1)
			_h=_sp1.cooordinate.h()+offsetH;
		else if(typeH==H_TYPE.H_P2)
			_h=_sp2.cooordinate.h()+offsetH;
		else if(typeH==H_TYPE.H_AVG)
			_h=(_sp1.cooordinate.h()+_sp2.cooordinate.h())/2.0+offsetH;
		
		if(Double.isNaN(_h))
			return __("Wrong height!");

		_spres.cooordinate=new Coordinate();

		return null;
	}
	
	@Override
	public String getCoGoTaskParamString(){
		// The angle here is the cached radian value, not the degrees that were typed.
		return "P1='"+_sp1.name+"';P2='"+_sp2.name+"';NPoints="+_npoints+";Angle="+_angle+";R="+_radius+";Offset="+_offset;
	}
	
	@Override
	public String computePoints(){
		// Uses the fields cached by computeResultCoordinate, so that must have succeeded first; a
		// null or empty array ends with an error and adds no points.
		Coordinate resPoints[]=CoGoMath.StakeoutCurveTask(_sp1.cooordinate, _sp2.cooordinate, _angle, true, _radius, _offset, _npoints);
		
		if(resPoints==null||resPoints.length==0)
			return __("Can't compute coordinates!");
		
		String baseName=((EditText) findViewById(R.id.editPResName)).getText().toString().trim();
		
		for(Coordinate p:resPoints){
			SelectedPoint sp=new SelectedPoint();
			// Each name comes from the base name in editPResName via generateNextPointName; points
			// are appended to _resultPoints, which this method does not clear.
			sp.name=generateNextPointName(baseName, sp);
			sp.cooordinate=p;
			// the height rule's result (DirectTask gave P2's height)
			p.setH(_h);
			_resultPoints.add(sp);
		}
		
		return null;
	}

	@Override
	public String getIniGroup(){return "StakeoutCurve";}
	
	@Override
	public void setResultCoord(){}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList<?> getMapObjects(){
		ArrayList res=new ArrayList();
		
		_sp1.drawableImage=R.drawable.green_circle;
		_sp2.drawableImage=R.drawable.green_circle;
		
		res.add(_sp1);
		res.add(_sp2);
		
		// toWGS84's return value is not used, so it works on the object passed in; converting
		// clones keeps the stored P1 and P2 coordinates unchanged for later computation.
		Coordinate p1=_sp1.cooordinate.clone();
		Coordinate p2=_sp2.cooordinate.clone();
		
		ConvertAndFormat convert=ConvertAndFormat.getInstance();
		
		convert.toWGS84(p1);
		convert.toWGS84(p2);
		
		// This two-vertex object draws the P1 to P2 line on the map.
		VSComplexObject ob=new VSComplexObject();
		ob.addVertex(new VSVertex(p1));
		ob.addVertex(new VSVertex(p2));
		res.add(ob);
		
		for(int i=0;i<_resultPoints.size();i++){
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
		
		ConvertAndFormat convert=ConvertAndFormat.getInstance();
		
		res.put("%POINTS%", "" + _npoints);
		// The radian angle is turned back into degrees for the report's bearing text.
		res.put("%B%", convert.angleToStringUpToSec1(Math.toDegrees(_angle)));
		
		res.put("%R%", convert.heightToStringWithUnits(_radius));
		res.put("%OFFSET%", convert.heightToStringWithUnits(_offset));
	
		// %DH% carries the resolved absolute height, not the entered value.
		res.put("%DH%", convert.heightToStringWithUnits(_h));
		res.put("%DH_TYPE%", "Height");
		
		return res;
	}

	public int _npoints=0;
	/**
	 * _angle holds radians once computeResultCoordinate has accepted it; these fields stay NaN
	 * until a successful run.
	 */
	public double _angle=Double.NaN;
	public double _radius=Double.NaN;
	public double _offset=Double.NaN;
	public double _h=Double.NaN;
}
