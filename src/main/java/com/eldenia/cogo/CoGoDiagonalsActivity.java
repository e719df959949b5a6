/*
 * Computes where the two diagonals of a four-point figure cross, as one task screen built on
 * CoGoBaseActivity. On create, the four selected points are read from the INI group "Diagonals".
 * saveDataToIni writes them back after clearing that group. computeResultCoordinate checks that
 * all four points have coordinates, passes the pairs P1–P3 and P2–P4 to CoGoMath, converts the
 * result to the current coordinate system and stores it in _spres. getMapObjects and getReportData
 * then read _sp1 to _sp4 and _spres to build the map layer and the report fields.
 */
package com.eldenia.cogo;

import android.os.Bundle;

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

public class CoGoDiagonalsActivity extends CoGoBaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_cogo_diagonals);

    setSelectPoint1Listener();    
    setSelectPoint2Listener();    
    setSelectPoint3Listener();    
    setSelectPoint4Listener();    
    
    setCreateButtonListener();    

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
    _sp2 = getPoint2FromIni(ini, groupName);
    _sp3 = getPoint3FromIni(ini, groupName);
    _sp4 = getPoint4FromIni(ini, groupName);
    
    selectP1(_sp1);
    selectP2(_sp2);
    selectP3(_sp3);
    selectP4(_sp4);
  }

  @Override
  public void saveDataToIni() {
    String groupName = getIniGroup();
    IniFile ini = getIniFile();
    // Clearing the group first drops keys left by earlier saves, so the group holds only the four
    // points written below.
    ini.removeGroup(groupName);

    savePoint1ToIniFile(ini, groupName, _sp1);
    savePoint2ToIniFile(ini, groupName, _sp2);
    savePoint3ToIniFile(ini, groupName, _sp3);
    savePoint4ToIniFile(ini, groupName, _sp4);

    ini.saveIniFile(iniFileName(), ini.getString());
  }

  /**
   * Returns null on success, or a translated message naming the first input that is missing or has
   * no coordinate.
   */
  @Override
  public String computeResultCoordinate() {
    if (_spres == null)
      _spres = new SelectedPoint();

    // Reset before any check, so a failed run never leaves the previous intersection in _spres.
    _spres.cooordinate = null;

    if (_sp1 == null || _sp1.cooordinate == null)
      return __("Select P1!");

    if (_sp2 == null || _sp2.cooordinate == null)
      return __("Select P2!");
    
    if (_sp3 == null || _sp3.cooordinate == null)
      return __("Select P3!");
    
    if (_sp4 == null || _sp4.cooordinate == null)
      return __("Select P4!");
   
    
    Coordinate P1 = _sp1.cooordinate;
    Coordinate P3 = _sp3.cooordinate;
    
    Coordinate P2 = _sp2.cooordinate;
    Coordinate P4 = _sp4.cooordinate;
    
    // diagonals are P1-P3 and P2-P4
    Coordinate res1 = CoGoMath.CrossDiagonalsTask(P1, P3, P2, P4);

    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    // A null result and a NaN northing or easting are both treated as no usable intersection.
    if (res1 == null || Double.isNaN(res1.n()) || Double.isNaN(res1.e()))
      return __("Can't compute coordinates!");
    // toCWS works on res1 and reports failure through its boolean; the result is stored only after
    // that conversion succeeds.
    if (!caf.toCWS(res1))
      return __("Can't convert coordinates to currect coordinate system!");

    _spres.cooordinate = res1;
    
    return null;
  }

  @Override
  public String getCoGoTaskParamString() {
    // Example: points named A, B, C and D give P1='A';P2='B';P3='C';P4='D'.
    return "P1='" + _sp1.name + "';" + "P2='" + _sp2.name + "';" + "P3='" + _sp3.name + "';" + "P4='" + _sp4.name + "'";
  }
  
  @Override
  public String getIniGroup() {
    return "Diagonals";
  }

  /**
   * Inputs get green markers and the result a red one; two two-vertex lines follow, P1–P3 and
   * P2–P4, the same pairing that computeResultCoordinate passes to CrossDiagonalsTask.
   */
  @Override
  public ArrayList<?> getMapObjects() {
    ArrayList<Object> mObjs = new ArrayList<Object>();

    _sp1.drawableImage = R.drawable.green_circle;
    _sp2.drawableImage = R.drawable.green_circle;
    _sp3.drawableImage = R.drawable.green_circle;
    _sp4.drawableImage = R.drawable.green_circle;
    _spres.drawableImage = R.drawable.red_circle;

    mObjs.add(_sp1);
    mObjs.add(_sp2);
    mObjs.add(_sp3);
    mObjs.add(_sp4);
    mObjs.add(_spres);

    // toWGS84 is applied to clones, not to the coordinate fields of the point objects already
    // added to the list.
    Coordinate P1 = _sp1.cooordinate.clone();
    Coordinate P2 = _sp2.cooordinate.clone();
    Coordinate P3 = _sp3.cooordinate.clone();
    Coordinate P4 = _sp4.cooordinate.clone();
    Coordinate R1 = _spres.cooordinate.clone();

    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    caf.toWGS84(P1);
    caf.toWGS84(P2);
    caf.toWGS84(P3);
    caf.toWGS84(P4);
    caf.toWGS84(R1);

    VSComplexObject linecmp1 = new VSComplexObject();
    VSVertex v = new VSVertex(P1);
    linecmp1.addVertex(v);
    
    VSVertex v2 = new VSVertex(P3);
    linecmp1.addVertex(v2);
    
    mObjs.add(linecmp1);
    
    VSComplexObject linecmp2 = new VSComplexObject();
    VSVertex v3 = new VSVertex(P2);
    linecmp2.addVertex(v3);
    
    VSVertex v4 = new VSVertex(P4);
    linecmp2.addVertex(v4);

    mObjs.add(linecmp2);
    
    return mObjs;
  }
  
  /**
   * Adds type, name and N/E/H for P3 and P4 to the base report map; each block is skipped when
   * that point or its coordinate is null, leaving its placeholders unset.
   */
  @Override
  public Map<String, String> getReportData() {
    Map<String, String> reportData = super.getReportData();
    
    ConvertAndFormat caf = ConvertAndFormat.getInstance();
    
    if (_sp3 != null && _sp3.cooordinate != null ) {
      SelectPointDataSource ds = _sp3.dataSource;
      // A point with no data source gets an empty type string.
      reportData.put("%P3_TYPE%", ds == null ? "" : SelectPointDataSource.typeToString(ds.type));
      reportData.put("%P3_NAME%", _sp3.name);

      Coordinate c = _sp3.cooordinate.clone();
      caf.toCWS(c);

      // Indexes 0, 1 and 2 feed the northing, easting and height placeholders.
      String[] sCrd = caf.coordinateToStrings(c);
      reportData.put("%P3_N%", sCrd[0]);
      reportData.put("%P3_E%", sCrd[1]);
      reportData.put("%P3_H%", sCrd[2]);
    }
    
    if (_sp4 != null && _sp4.cooordinate != null ) {
      SelectPointDataSource ds = _sp4.dataSource;
      reportData.put("%P4_TYPE%", ds == null ? "" : SelectPointDataSource.typeToString(ds.type));
      reportData.put("%P4_NAME%", _sp4.name);

      Coordinate c = _sp4.cooordinate.clone();
      caf.toCWS(c);

      String[] sCrd = caf.coordinateToStrings(c);
      reportData.put("%P4_N%", sCrd[0]);
      reportData.put("%P4_E%", sCrd[1]);
      reportData.put("%P4_H%", sCrd[2]);
    }

    return reportData;
  }  
}
