/*
 * Computes a new point from a known line P1–P2 by combining a bearing, a distance and a height
 * term, and places the result starting from P2. The bearing is either an angle added to the P1→P2
 * direction (DA), a magnetic azimuth corrected by P1's declination, or the entered value as is.
 * The distance is horizontal or slant, and the height term is a vertical angle, a height
 * difference, a percent slope or an absolute height. Inputs are restored from and saved to the ini
 * group "Traverse". computeResultCoordinate fills _spres and the three formatted strings, which
 * the parameter string, the report and the map drawing read afterwards.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoTraverseActivity extends CoGoBaseActivity {
	/**
	 * Formatted bearing, distance and height, written only once all three fields parse; they stay
	 * null until then.
	 */
	public String _BStr, _DStr, _DHStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_traverse);
		
		setSelectPoint1Listener();
		setSelectPoint2Listener();
		setSwapPointsListeners();
		setP1P2Table();
		setCreateButtonListener();
		
		setABControls();
		setDControls();
		setDHControls();
		// Runs last because it calls selectP1/selectP2 and attaches change listeners to the edit
		// fields.
		loadDataFromIni();
	}

	@Override
	public void onResume() {
		super.onResume();

		checkResultPointName();
	}	

	public void loadDataFromIni() {
		String sec = getIniGroup();
		IniFile ini = getIniFile();
		
		_sp1 = getPoint1FromIni(ini, sec);
		_sp2 = getPoint2FromIni(ini, sec);
		
		// Missing numeric keys fall back to "0.0", and missing type keys pass "" to the
		// stringTo*Type converters.
		String AB = ini.extractIniValue(sec, "AB", "0.0");
		String D = ini.extractIniValue(sec, "D", "0.0");
		String DH = ini.extractIniValue(sec, "DH", "0.0");
		
		typeAB = stringToABType(ini.extractIniValue(sec, "ABType", ""));
		typeD = stringToDType(ini.extractIniValue(sec, "DType", ""));
		typeDH = stringToDHType(ini.extractIniValue(sec, "DHType", ""));

		Button b = (Button) findViewById(R.id.buttonB);
		b.setText(titleForB());
		EditText e = (EditText) findViewById(R.id.editB);
		// Filters are removed before setText, because Android filters also apply to setText and
		// could reject the stored text. DegreeInputFilter(360) is then put back for typing.
		e.setFilters(new InputFilter[] {});
		e.setText(AB);
		e.setFilters(new InputFilter[] { new DegreeInputFilter(360) });
		setChangeResultDependsOnEdit(e);
		setABControlTitle();
		
		b = (Button) findViewById(R.id.buttonD);
		b.setText(titleForD());
		e = (EditText) findViewById(R.id.editD);
		e.setText(D);
		setChangeResultDependsOnEdit(e);
		setDControlTitle();
		
		b = (Button) findViewById(R.id.buttonH);
		b.setText(titleForDH());
		e = (EditText) findViewById(R.id.editH);
		setChangeResultDependsOnEdit(e);		
		e.setText(DH);
		setDHControlTitle();
		
		selectP1(_sp1);
		selectP2(_sp2);
	}
	
	@Override
	public void saveDataToIni() {
		String sec = getIniGroup();
		IniFile ini = getIniFile();
		// The whole group is dropped and rewritten, so keys from an earlier save cannot linger.
		ini.removeGroup(sec);
		
		savePoint1ToIniFile(ini, sec, _sp1);
		savePoint2ToIniFile(ini, sec, _sp2);
		
		EditText e = (EditText) findViewById(R.id.editB);
		String AB = e.getText().toString();
		
		e = (EditText) findViewById(R.id.editD);
		String D = e.getText().toString();
		
		e = (EditText) findViewById(R.id.editH);
		String DH = e.getText().toString();
		
		ini.setValue(sec, "AB", AB);
		ini.setValue(sec, "ABType", ABTypeToString(typeAB));
		ini.setValue(sec, "D", D);
		ini.setValue(sec, "DType", DTypeToString(typeD));
		ini.setValue(sec, "DH", DH);
		ini.setValue(sec, "DHType", DHTypeToString(typeDH));
		
		ini.saveIniFile(iniFileName(), ini.getString());
	}
	
	@Override
	public String computeResultCoordinate() {
		if(_spres == null) {
			_spres = new SelectedPoint();
		}
		// Clearing the coordinate first means any early error return leaves no stale result.
		_spres.cooordinate = null;
		
		double bearing = 0.0;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		EditText e = (EditText) findViewById(R.id.editB);
		String sAB = e.getText().toString();
		// A comma is accepted as the decimal separator, so "12,5" becomes "12.5".
		sAB = sAB.replace(',','.').trim();
		bearing = caf.stringToAngle(sAB);
		
		if(Double.isNaN(bearing)){
			return __("Wrong angle!");
		}else {
			// DA adds the entered angle to the P1→P2 bearing in degrees: a line at 90° plus 30°
			// gives 120°. The sum is not wrapped to 0–360.
			if(typeAB==AB_TYPE.DA){
				bearing += DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_sp1.getCoordinateClone(), _sp2.getCoordinateClone()));
			}else if(typeAB==AB_TYPE.AZIMUTH_MAG){
				bearing += getMagneticDeclinationDeg(_sp1.getCoordinateClone());
			}
		}
		
		double slope = 0.0;
		
		e = (EditText) findViewById(R.id.editD);
		String sSlope = e.getText().toString();
		sSlope = sSlope.replace(',','.').trim();
		// The distance goes through the same length parser as heights.
		slope = caf.stringToHeight(sSlope);

		if(Double.isNaN(slope)){
			return __("Wrong distance!");
		}
		
		double h = 0.0;
		e =  (EditText)findViewById(R.id.editH);
		// Only the ANGLE type reads this field as an angle; the other types read it as a length.
		if(typeDH==DH_TYPE.ANGLE){
			String text = e.getText().toString();
			text = text.replace(',','.').trim();
			h = caf.stringToAngle(text);
		}else{
			String text = e.getText().toString();
			text = text.replace(',','.').trim();
			h = caf.stringToHeight(text);
		}
		
		if(Double.isNaN(h)){
			return __("Wrong height difference!");
		}		

		// Strings are formatted while the bearing is still in degrees, before the radian
		// conversion below.
		_BStr = caf.angleToStringUpToSec1(bearing);
		_DStr = caf.heightToStringWithUnits(slope);
		_DHStr = caf.heightToStringWithUnits(h);

		double sideDist = 0, altDiff=0;
		bearing = DEG2RAD.Deg2Rad(bearing);
		
		Coordinate resourceCooordinate = null;
		// Horizontal distance. ANGLE gives 100 m at 45° → dz 100. SLOPE treats h as percent: 200 m
		// at 5 → dz 10. H leaves dz at 0.
		if(typeD==D_TYPE.HORIZONTAL) {
			if(typeDH==DH_TYPE.ANGLE){
				altDiff = slope * Math.tan(DEG2RAD.Deg2Rad(h));
				sideDist = slope;
			}else if(typeDH==DH_TYPE.DH) {
				sideDist = slope;
				altDiff = h;
			}else if (typeDH == DH_TYPE.SLOPE) {
				sideDist = slope;
				altDiff = h * sideDist / 100.0;
			}else if (typeDH == DH_TYPE.H) {
				sideDist = slope;
			}
			
			// The result is measured from P2, not P1, using the bearing in radians, the horizontal
			// distance and the height difference.
			resourceCooordinate = CoGoMath.DirectTask_3DH(_sp2.cooordinate, bearing, 0.0, sideDist, altDiff);
			// For H, the entered value replaces the computed height as an absolute height.
			if(resourceCooordinate !=null && typeDH == DH_TYPE.H) {
				resourceCooordinate.setH(h);
			}
		}else if(typeD==D_TYPE.SLANT) {
			// Slant distance with a vertical angle: 100 m at 30° → horizontal 86.6, dz 50.
			if(typeDH==DH_TYPE.ANGLE){
				sideDist = slope * Math.cos(DEG2RAD.Deg2Rad(h));
				altDiff = slope * Math.sin(DEG2RAD.Deg2Rad(h));
			}else if(typeDH==DH_TYPE.DH) {
				//sqrt( S^2 - dH^2 ) 
				double s = (slope*slope - h*h);
				// A height difference larger than the slant distance has no real horizontal leg.
				// Slant 5 and dH 3 give 4.
				if(s<0) return __("Wrong slope distance and height!");
				sideDist = Math.sqrt(s);
				altDiff = h;
			}else if (typeDH == DH_TYPE.SLOPE) {
				// Percent slope: horizontal = S/√(1+p²). S=100.5 and 10% give about 100.0
				// horizontal and dz 10.0.
				sideDist = slope / Math.sqrt(1.0 + (h / 100.0) * (h / 100.0));
				altDiff = h * sideDist / 100.0;
			}else if (typeDH == DH_TYPE.H) {
				sideDist = slope;
			}
			
			resourceCooordinate = CoGoMath.DirectTask_3DH(_sp2.cooordinate, bearing, 0.0, sideDist, altDiff);
			if(resourceCooordinate !=null && typeDH == DH_TYPE.H) {
				resourceCooordinate.setH(h);
			}
		}
		
		// If typeD is neither HORIZONTAL nor SLANT, the coordinate stays null and this message is
		// returned.
		if(resourceCooordinate == null || Double.isNaN(resourceCooordinate.n()) || Double.isNaN(resourceCooordinate.e())) return __("Can't compute coordinates!");
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		// A conversion failure returns here, before the result is stored.
		if(!cf.toCWS(resourceCooordinate)) return __("Can't convert coordinates to currect coordinate system!");
		
		_spres.cooordinate = resourceCooordinate;

		updateTaskImage();
		
		// null signals success; every error is a message passed through __.
		return null;
	}

	public void updateTaskImage() {
		ImageView iv = (ImageView) findViewById(R.id.imageResult);
		// The DA bearing type shows one diagram, and every other type shows the second.
		int resId = typeAB==AB_TYPE.DA?R.drawable.orig_traverse:R.drawable.orig_traverse2;
		iv.setImageResource(resId);		
	}
	
	@Override
	public String getCoGoTaskParamString() {
		// Uses the strings from the last successful computation.
		return "P1='" + _sp1.name + "';P2='" + _sp2.name + //
				"';B=" + _BStr + ";D=" + _DStr + ";DH=" + _DHStr;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> result = new ArrayList<Object>();

		// points
		_sp1.drawableImage = R.drawable.green_circle;
		_sp2.drawableImage = R.drawable.green_circle;
		_spres.drawableImage = R.drawable.red_circle;

		result.add(_sp1);
		result.add(_sp2);
		result.add(_spres);

		// Dereferences all three coordinates, so it needs a computed result.
		Coordinate p1 = _sp1.cooordinate.clone();
		Coordinate p2 = _sp2.cooordinate.clone();
		Coordinate pres = _spres.cooordinate.clone();

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		caf.toWGS84(p1);
		caf.toWGS84(p2);
		caf.toWGS84(pres);

		// known line
		VSComplexObject vo1 = new VSComplexObject();
		vo1.addVertex(new VSVertex(p1));
		vo1.addVertex(new VSVertex(p2));
		result.add(vo1);

		// unknown line
		VSComplexObject lo1 = new VSComplexObject();
		lo1.addVertex(new VSVertex(p2));
		lo1.addVertex(new VSVertex(pres));
		lo1.representation.linecolor = Color.RED;
		result.add(lo1);

		return result;
	}

	@Override
	public Map<String, String> getReportData() {
		// Adds the %B%, %D% and %DH% placeholders to the base report map.
		Map<String,String> r = super.getReportData();
		r.put("%B%", _BStr);
		r.put("%D%", _DStr);
		r.put("%DH%", _DHStr);
		return r;
	}
	
	@Override
	public String getIniGroup(){
		// Section name for this task's keys in the ini file.
		return "Traverse";
	}
}
