/*
 * Computes a new point from a start point P1, a bearing, a distance and a height value, as one
 * task screen built on CoGoBaseActivity. The three inputs and their type selectors (typeB, typeD,
 * typeDH) are restored from the INI group "Direct" on create and written back by saveDataToIni.
 * computeResultCoordinate parses the fields. It reduces the distance and height value to
 * horizontal and vertical parts according to the types, calls DirectTask_3DH, converts the result
 * to the current coordinate system and names it. Along the way it keeps formatted copies of the
 * inputs, which getCoGoTaskParamString and getReportData output.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoDirectActivity extends CoGoBaseActivity {
  /**
   * Formatted inputs, set only once all three fields have parsed in computeResultCoordinate; they
   * stay null before such a run.
   */
  public String _BStr; 
  public String _DStr; 
  public String _DHStr;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_cogo_direct);

    setSelectPoint1Listener();
    setCreateButtonListener();

    setBControls();    
    setDControls();
    setDHControls();
    
    loadDataFromIni();
  }

  @Override
  public void onResume() {
    super.onResume();
    checkResultPointName();
  }

  public void loadDataFromIni() {
    String groupName = getIniGroup();
    IniFile ini = getIniFile();

    _sp1 = getPoint1FromIni(ini, groupName);
    
    String B = ini.extractIniValue(groupName, "B", "0.0");
    String D = ini.extractIniValue(groupName, "D", "0.0");
    String DH = ini.extractIniValue(groupName, "DH", "0.0");

    typeB = stringToBType(ini.extractIniValue(groupName, "BType", ""));
    typeD = stringToDType(ini.extractIniValue(groupName, "DType", ""));
    typeDH = stringToDHType(ini.extractIniValue(groupName, "DHType", ""));
    
    ((Button)findViewById(R.id.buttonB)).setText(titleForB());
    EditText eb = ((EditText)findViewById(R.id.editB));
    // Filters are removed while the stored text is set, because Android applies InputFilters to
    // setText too and DegreeInputFilter(360) could alter it; the filter is put back for typing.
    eb.setFilters(new InputFilter[] {});
    eb.setText(B);
    eb.setFilters(new InputFilter[] { new DegreeInputFilter(360)});
    setChangeResultDependsOnEdit(eb);
    setBControlTitle();
    
    ((Button)findViewById(R.id.buttonD)).setText(titleForD());
    ((EditText)findViewById(R.id.editD)).setText(D);
    EditText ed = ((EditText)findViewById(R.id.editD));
    setChangeResultDependsOnEdit(ed);
    setDControlTitle();
    
    ((Button)findViewById(R.id.buttonH)).setText(titleForDH());
    EditText eh = ((EditText)findViewById(R.id.editH));
    setChangeResultDependsOnEdit(eh);
    eh.setText(DH);
    setDHControlTitle();
    
    selectP1(_sp1);
  }

  @Override
  public void saveDataToIni() {
    String groupName = getIniGroup();
    IniFile ini = getIniFile();
    // Clearing the group first drops keys left by earlier saves.
    ini.removeGroup(groupName);

    savePoint1ToIniFile(ini, groupName, _sp1);
    
    String B = ((EditText)findViewById(R.id.editB)).getText().toString();
    String D = ((EditText)findViewById(R.id.editD)).getText().toString();
    String DH = ((EditText)findViewById(R.id.editH)).getText().toString();
    
    ini.setValue(groupName, "B", B);
    ini.setValue(groupName, "BType", BTypeToString(typeB));

    ini.setValue(groupName, "D", D);
    ini.setValue(groupName, "DType", DTypeToString(typeD));
    
    ini.setValue(groupName, "DH", DH);
    ini.setValue(groupName, "DHType", DHTypeToString(typeDH));
    
    
    ini.saveIniFile(iniFileName(), ini.getString());
  }

  /**
   * Returns null on success or a translated error message; on any failure _spres keeps a null
   * coordinate.
   */
  @Override
  public String computeResultCoordinate() {
    if (_spres == null)
      _spres = new SelectedPoint();

    _spres.cooordinate = null;

    if (_sp1 == null)
      return __("Select P1!");

    final ConvertAndFormat caf = ConvertAndFormat.getInstance();

    EditText ebearing = (EditText)findViewById(R.id.editB);

    // Commas become dots so either decimal separator parses; a NaN from the parser means the text
    // was not valid.
    double B = caf.stringToAngle(ebearing.getText().toString().replace(',', '.').trim());
    if (Double.isNaN(B))
        return __("Wrong bearing!");
    
    // For MAG_GRID the magnetic declination at P1 is added, e.g. 90° entered with a 5° declination
    // gives 95°.
    if (typeB == B_TYPE.MAG_GRID) {
      double declination = getMagneticDeclinationDeg(_sp1.getCoordinateClone());
      B += declination; 
    }
 
    EditText ed = (EditText)findViewById(R.id.editD);
    double D = caf.stringToHeight(ed.getText().toString().replace(',', '.').trim());
    if (Double.isNaN(D))
        return __("Wrong distance!");
    
    EditText eh = (EditText)findViewById(R.id.editH);
    double DH;
    // Only ANGLE parses the field as an angle; DH, SLOPE and H values all go through
    // stringToHeight.
    if (typeDH == DH_TYPE.ANGLE) {
      DH = caf.stringToAngle(eh.getText().toString().replace(',', '.').trim());
    }
    else {
      DH = caf.stringToHeight(eh.getText().toString().replace(',', '.').trim());
    }
    if (Double.isNaN(DH))
      return __("Wrong height difference!");

    // Formatted after any declination has been added, so the report shows the corrected bearing.
    _BStr = caf.angleToStringUpToSec1(B);
    _DStr = caf.heightToStringWithUnits(D);
    _DHStr = typeDH == DH_TYPE.ANGLE ? caf.angleToStringUpToSec1(DH) : caf.heightToStringWithUnits(DH);
    
    // B is entered in degrees; DirectTask_3DH receives radians.
    double aB = DEG2RAD.Deg2Rad(B);
    
    Coordinate res1 = null;
    
    // D is already horizontal here, so only the rise is derived: 45° over D=100 gives 100, and a 2
    // percent slope over D=50 gives 1.0.
    if (typeD == D_TYPE.HORIZONTAL) {
      double aDH;
      double aDD;
      if (typeDH == DH_TYPE.ANGLE) {
        aDD = D;
        aDH = D * Math.tan(DEG2RAD.Deg2Rad(DH));
      }
      else if (typeDH == DH_TYPE.DH) {
        aDD = D;
        aDH = DH;
      }
      else if (typeDH == DH_TYPE.SLOPE) {
        aDD = D;
        aDH = D * DH/100.0;
      } else if (typeDH == DH_TYPE.H) {
        aDD = D;
        aDH = 0;
      } else {
        aDD = 0;
        aDH = 0;
      }
      res1 = CoGoMath.DirectTask_3DH(_sp1.cooordinate, aB, 0.0, aDD, aDH);
      // H type: the entered value is the absolute height of the result
      if (res1 != null && typeDH == DH_TYPE.H) {
      	res1.setH(DH);
      }
    }
    else if (typeD == D_TYPE.SLANT) {
      double aDH;
      double aDD;
      if (typeDH == DH_TYPE.ANGLE) {
        // The angle is taken from the horizontal: D=10 at 30° gives 8.660 horizontal and 5.0
        // vertical.
        aDH = D * Math.cos(DEG2RAD.Deg2Rad(DH));
        aDD = D * Math.sin(DEG2RAD.Deg2Rad(DH));
      }
      else if (typeDH == DH_TYPE.DH) {
        // DH is the rise, so the horizontal part is sqrt(D²−DH²): D=5 and DH=3 give 4. A rise
        // longer than the slant distance is rejected.
        double sdh = D*D-DH*DH;
        if (sdh < 0)
          return __("Wrong slope distance and height!");
        aDH = Math.sqrt(sdh);
        aDD = DH;
      }
      else if (typeDH == DH_TYPE.SLOPE) {
        // A slope of s percent splits D by 1/sqrt(1+(s/100)²): D=10 at 100 percent gives about
        // 7.071 horizontal and 7.071 vertical.
        aDH = D / Math.sqrt(1.0 + (DH/100.0) * (DH/100.0));
        aDD = aDH * DH/100.0;
      } else if (typeDH == DH_TYPE.H) {
        // With H the whole distance is used as horizontal, and the height comes from the entered
        // value after the call.
        aDH = D;
        aDD = 0.0;
      }
      else {
        aDH = 0;
        aDD = 0;
      }
      res1 = CoGoMath.DirectTask_3DH(_sp1.cooordinate, aB, 0.0, aDH, aDD);
      if (res1 != null && typeDH == DH_TYPE.H) {
      	res1.setH(DH);
      }
    }
    
    // If typeD matches neither branch, res1 stays null and this message is returned.
    if (res1 == null || Double.isNaN(res1.n()) || Double.isNaN(res1.e()))
      return __("Can't compute coordinates!");
    if (!caf.toCWS(res1))
      return __("Can't convert coordinates to currect coordinate system!");

    _spres.cooordinate = res1;

    final JobDB jdb = JobDB.getInstance();
    EditText edPResName = (EditText)findViewById(R.id.editPResName); 
    
    // The result name is derived through JobDB from the text in the result-name field.
    _spres.name = jdb.generateNextDesignPointNameForAdd(edPResName.getText().toString().trim());
    
    return null;
  }

  @Override
  public String getCoGoTaskParamString() {
    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    // Example: P1 named A gives P1='A'(n,e,h);B=…;D=…;DH=…, with P1's coordinate strings in N, E,
    // H order.
    String[] sCrd = caf.coordinateToStrings(_sp1.cooordinate);
    return "P1='" + _sp1.name + "'" + "(" +sCrd[0]+","+sCrd[1]+","+sCrd[2]+")" + ";B=" + _BStr + ";D=" + _DStr + ";DH=" + _DHStr;
  }
  
  @Override
  public String getIniGroup() {
    return "Direct";
  }

  @Override
  public ArrayList<?> getMapObjects() {
    ArrayList<Object> mObjs = new ArrayList<Object>();

    _sp1.drawableImage = R.drawable.green_circle;
    _spres.drawableImage = R.drawable.red_circle;

    mObjs.add(_sp1);
    mObjs.add(_spres);

    Coordinate P1 = _sp1.cooordinate.clone();
    Coordinate P2 = _spres.cooordinate.clone();

    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    caf.toWGS84(P1);
    caf.toWGS84(P2);
    
    VSComplexObject linecmp1 = new VSComplexObject();
    VSVertex v = new VSVertex(P1);
    linecmp1.addVertex(v);
    
    VSVertex v2 = new VSVertex(P2);
    linecmp1.addVertex(v2);
    
    // Opaque red as packed ARGB, matching the result marker.
    linecmp1.representation.linecolor = 0xFFFF0000;
    mObjs.add(linecmp1);
    
    return mObjs;
  }
    
  /**
   * Adds %B%, %D% and %DH% from the strings saved by computeResultCoordinate, so they reflect the
   * last run that parsed all three fields.
   */
  @Override
  public Map<String, String> getReportData() {
    Map<String, String> reportData = super.getReportData();

    reportData.put("%B%", _BStr);
    reportData.put("%D%", _DStr);
    reportData.put("%DH%", _DHStr);

    return reportData;
  }  
}
