/*
 * Reports the area and perimeter of a set of selected points and draws them as a closed green
 * outline on the map. No result point is produced, so setResultCoord and computePoints are
 * overridden to do nothing, and the ini group is cleared on save. computeResultCoordinate fills
 * the two text fields and the formatted strings that the report data and task parameter string
 * read.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.NumberInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoAreaPerimeterActivity extends CoGoBaseActivity {

	
	public String _AreaStr;
	public String _PerimeterStr;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_area_perimeter);
        
        EditText et = ((EditText)findViewById(R.id.editPerimeter));
        // Limits typing to digits, the dot and '#', and NumberInputFilter then screens the text
        // further.
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789.#"));
        et.setFilters(new InputFilter[]{new NumberInputFilter()});
        
    	setSelectPointsListener();
        loadDataFromIni();
        setReportButton();
    }

   
    public void loadDataFromIni() {
		// These calls fetch the group and file but store nothing, since this task keeps no
		// settings.
		getIniGroup();
		getIniFile();
    }
    
    @Override
	public void saveDataToIni() {
    	String group = getIniGroup();
    	IniFile iniFile = getIniFile();
		iniFile.removeGroup(group);
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
	}

	@Override
	public String computeResultCoordinate() {
		// Null or empty point lists stop here with a prompt instead of reaching the area math.
		if (_coordinates == null || _coordinates.size() == 0) 
			return __("Select points");
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		double area = CoGoMath.getArea(_coordinates);
		double perimeter = CoGoMath.getPerimeter(_coordinates, true);
		_PerimeterStr = caf.heightToStringWithUnits(perimeter);
		_AreaStr = caf.areaToStringWithUnits(area);
		((EditText)findViewById(R.id.editPerimeter)).setText(_PerimeterStr);
		((EditText)findViewById(R.id.editArea)).setText(_AreaStr);
		// A fresh, empty SelectedPoint gives callers a non-null result object even though there is
		// no result point.
		_spres = new SelectedPoint();
		return null;
	}

	@Override
	public void setResultCoord() {} // no result point
	
	@Override
	public String getCoGoTaskParamString() {
		return 
			"Perimeter=" + _PerimeterStr + 
			";Area=" + _AreaStr;
	}

	@Override
	public ArrayList<?> getMapObjects() {
		ArrayList<Object> result = new ArrayList<Object>();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		VSComplexObject cobj = new VSComplexObject();
		cobj.representation.linecolor = Color.GREEN;
		Coordinate co0 = null;
		// Each SelectedPoint is shown as a marker, but only those whose WGS84 conversion succeeds
		// become outline vertices.
		for (int i = 0; i < _points.size(); ++i) {
			Object obj = _points.get(i);
			if (obj instanceof SelectedPoint) {
				SelectedPoint sp = (SelectedPoint) obj;
				sp.drawableImage = R.drawable.green_circle;
				
				{
					result.add(sp);
				}

				Coordinate co = sp.cooordinate.clone();
				if (caf.toWGS84(co)) {
					cobj.addVertex(new VSVertex(co));
					if (co0 == null)
						co0 = co;
				}
			}
		}
		// close the polygon
    	if (null != co0) {
    		// Repeats the first converted vertex to close the ring; when no point converts, an
    		// empty outline is still added.
    		cobj.addVertex(new VSVertex(co0));
    	}
		result.add(cobj);
		return result;
	}
	
    @Override
    public String getIniGroup() {
        return "AreaPerimeter";
    }

	
	@Override
	public Map<String, String> getReportData() {
		Map<String, String> map = super.getReportData();
		map.put("%AREA%", _AreaStr);
        map.put("%PERIMETER%", _PerimeterStr);
		return map;
	}


	@Override
	public String computePoints() {
		return null; // no output points
	}
}
