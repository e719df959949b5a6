/*
 * Lets the user pick four points, keeps them in an ini group and derives a result point from them
 * with CoGoMath.IntersectionOfTwoLinesTask, then draws and reports it. onCreate wires the four
 * selection listeners and the create button, then restores the points from the ini file.
 * computeResultCoordinate fills the shared _spres from _sp1 to _sp4, and getMapObjects and
 * getReportData then read those same fields.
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

public class CoGoIntersectionLineActivity extends CoGoBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_intersection_lines);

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
        // Re-checks the result point name each time the activity comes back to the foreground,
        // after the base resume has run.
        checkResultPointName();
    }

    public void loadDataFromIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        // Each point is read from this activity's own ini group and passed through selectP1 to
        // selectP4, so the selection matches what was saved.
        _sp1 = getPoint1FromIni(iniFile, iniGroup);
        _sp2 = getPoint2FromIni(iniFile, iniGroup);
        _sp3 = getPoint3FromIni(iniFile, iniGroup);
        _sp4 = getPoint4FromIni(iniFile, iniGroup);

        selectP1(_sp1); selectP2(_sp2);
        selectP3(_sp3); selectP4(_sp4);
    }

    @Override
    // CoGoBaseActivity
    public void saveDataToIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        // Clearing the group first means a point that is now null leaves no stale keys from an
        // earlier save; the whole file is then written back in one call.
        iniFile.removeGroup(iniGroup);

        savePoint1ToIniFile(iniFile, iniGroup, _sp1);
        savePoint2ToIniFile(iniFile, iniGroup, _sp2);
        savePoint3ToIniFile(iniFile, iniGroup, _sp3);
        savePoint4ToIniFile(iniFile, iniGroup, _sp4);

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    // CoGoBaseActivity
    public String computeResultCoordinate() {

        // The previous result coordinate is cleared first, so any early return below leaves no
        // stale coordinate in _spres.
        if (_spres == null) _spres = new SelectedPoint();
        _spres.cooordinate = null;

        // Checks run in order, so with P1 and P3 both missing only "Select P1!" comes back; a
        // non-null string is the error and null means success.
        if (_sp1 == null || _sp1.cooordinate == null) return __("Select P1!");
        if (_sp2 == null || _sp2.cooordinate == null) return __("Select P2!");
        if (_sp3 == null || _sp3.cooordinate == null) return __("Select P3!");
        if (_sp4 == null || _sp4.cooordinate == null) return __("Select P4!");

        Coordinate point = CoGoMath.IntersectionOfTwoLinesTask(_sp1.cooordinate, _sp2.cooordinate, _sp3.cooordinate, _sp4.cooordinate);

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        // A null result or a NaN northing or easting is rejected, and the point is stored only
        // when toCWS also reports success.
        if (point == null || Double.isNaN(point.n()) || Double.isNaN(point.e())) return  __("Can't compute coordinates!");
        if (!cf.toCWS(point)) return __("Can't convert coordinates to currect coordinate system!");

        _spres.cooordinate = point;
        return null;
    }

    @Override
    public String getCoGoTaskParamString() {
        // Produces, for example, P1='A';P2='B';P3='C';P4='D' from the four point names.
        return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';P3='" + _sp3.name + "';P4='" + _sp4.name + "'";
    }

    @Override
    public ArrayList<?> getMapObjects() {

        // computed data
        ArrayList mos = new ArrayList<>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _sp3.drawableImage = R.drawable.green_circle;
        _sp4.drawableImage = R.drawable.green_circle;
        _spres.drawableImage = R.drawable.red_circle;

        mos.add(_sp1);
        mos.add(_sp2);
        mos.add(_sp3);
        mos.add(_sp4);
        mos.add(_spres);

        // The toWGS84 calls act on the clone() results, not on the coordinate objects held by the
        // selected points.
        Coordinate point1 = _sp1.cooordinate.clone();
        Coordinate point2 = _sp2.cooordinate.clone();
        Coordinate point3 = _sp3.cooordinate.clone();
        Coordinate point4 = _sp4.cooordinate.clone();
        Coordinate pointres = _spres.cooordinate.clone();

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toWGS84(point1); cf.toWGS84(point2); cf.toWGS84(point3); cf.toWGS84(point4); cf.toWGS84(pointres);

        // Four two-vertex segments each join an input point to the result; the segments from P1
        // and P3 share one line colour and those from P2 and P4 share another.
        VSComplexObject cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point1)); cobj.addVertex(new VSVertex(pointres));
        cobj.representation.linecolor = 0xff000000;
        mos.add(cobj);

        cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point3)); cobj.addVertex(new VSVertex(pointres));
        cobj.representation.linecolor = 0xff000000;
        mos.add(cobj);

        cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point2)); cobj.addVertex(new VSVertex(pointres));
        cobj.representation.linecolor = 0xff888888;
        mos.add(cobj);

        cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point4)); cobj.addVertex(new VSVertex(pointres));
        cobj.representation.linecolor = 0xff888888;
        mos.add(cobj);

        return mos;
    }

    @Override
    public Map<String, String> getReportData() {
        final Map<String, String> rd = super.getReportData();
        final ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // Adds P3 and P4 placeholders to the map from super, and a point without a coordinate
        // leaves its keys absent. The type is empty when there is no data source, and
        // coordinateToStrings yields N, E and H at indices 0, 1 and 2.
        if (_sp3 != null && _sp3.cooordinate != null) {
            rd.put("%P3_TYPE%", _sp3.dataSource != null ? SelectPointDataSource.typeToString(_sp3.dataSource.type) : "");
            rd.put("%P3_NAME%", _sp3.name);

            Coordinate point = _sp3.cooordinate.clone();
            cf.toCWS(point);
            final String[] str = cf.coordinateToStrings(point);
            rd.put("%P3_N%", str[0]);
            rd.put("%P3_E%", str[1]);
            rd.put("%P3_H%", str[2]);
        }

        if (_sp4 != null && _sp4.cooordinate != null) {
            rd.put("%P4_TYPE%", _sp4.dataSource != null ? SelectPointDataSource.typeToString(_sp4.dataSource.type) : "");
            rd.put("%P4_NAME%", _sp4.name);

            Coordinate point = _sp4.cooordinate.clone();
            cf.toCWS(point);
            final String[] str = cf.coordinateToStrings(point);
            rd.put("%P4_N%", str[0]);
            rd.put("%P4_E%", str[1]);
            rd.put("%P4_H%", str[2]);
        }

        return rd;
    }

    @Override
    public String getIniGroup() {
        return "Intersection2Lines";
    }
}
