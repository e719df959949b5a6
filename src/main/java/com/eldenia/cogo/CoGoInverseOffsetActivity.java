/*
 * Lets the user pick three points, keeps them in the "InverseOffset" ini group and derives a
 * result point from them with CoGoMath.ResectionTask3. onCreate wires three selection listeners
 * and the create button, then restores the points. computeResultCoordinate fills the shared
 * _spres, which getMapObjects draws and getReportData extends with P3 details. The result is
 * stored only after the math returns a northing and easting that are not NaN and toCWS reports
 * success.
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

public class CoGoInverseOffsetActivity extends CoGoBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_inverse_offset);

        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSelectPoint3Listener();
        setCreateButtonListener();

        loadDataFromIni();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the result point name whenever the activity resumes, after the base resume.
        checkResultPointName();
    }

    public void loadDataFromIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        // Points are restored from the ini group and passed to selectP1 to selectP3, so the screen
        // reflects the saved selection.
        _sp1 = getPoint1FromIni(iniFile, iniGroup);
        _sp2 = getPoint2FromIni(iniFile, iniGroup);
        _sp3 = getPoint3FromIni(iniFile, iniGroup);

        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);
    }

    @Override
    // CoGoBaseActivity
    public void saveDataToIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        // Removing the group before writing drops the keys of points that are no longer selected.
        iniFile.removeGroup(iniGroup);

        savePoint1ToIniFile(iniFile, iniGroup, _sp1);
        savePoint2ToIniFile(iniFile, iniGroup, _sp2);
        savePoint3ToIniFile(iniFile, iniGroup, _sp3);

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    // CoGoBaseActivity
    public String computeResultCoordinate() {

        // Clearing the old coordinate first means any early return leaves no stale result; the
        // first missing point in P1, P2, P3 order is the one reported.
        if (_spres == null) _spres = new SelectedPoint();
        _spres.cooordinate = null;

        if (_sp1 == null || _sp1.cooordinate == null) return __("Select P1!");
        if (_sp2 == null || _sp2.cooordinate == null) return __("Select P2!");
        if (_sp3 == null || _sp3.cooordinate == null) return __("Select P3!");

        // The selected coordinates are passed in as they are, and the result is converted with
        // toCWS before it is stored.
        final Coordinate point = CoGoMath.ResectionTask3(_sp1.cooordinate, _sp2.cooordinate, _sp3.cooordinate);
        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        if (point == null || Double.isNaN(point.n()) || Double.isNaN(point.e())) return  __("Can't compute coordinates!");
        if (!cf.toCWS(point)) return __("Can't convert coordinates to currect coordinate system!");

        _spres.cooordinate = point;
        return null;
    }

    @Override
    public String getCoGoTaskParamString() {
        // Produces, for example, P1='A';P2='B';P3='C'.
        return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';P3='" + _sp3.name + "'";
    }

    @Override
    public ArrayList<?> getMapObjects() {
        // computed data
        ArrayList mos = new ArrayList<>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _sp3.drawableImage = R.drawable.green_circle;
        _spres.drawableImage = R.drawable.red_circle;

        mos.add(_sp1);
        mos.add(_sp2);
        mos.add(_sp3);
        mos.add(_spres);

        Coordinate point1 = _sp1.cooordinate.clone();
        Coordinate point2 = _sp2.cooordinate.clone();
        Coordinate point3 = _sp3.cooordinate.clone();
        Coordinate pointres = _spres.cooordinate.clone();

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toWGS84(point1); cf.toWGS84(point2); cf.toWGS84(point3); cf.toWGS84(pointres);

        // Two segments with no line colour set here are drawn: P1 to P2, and P2 to the result. P3
        // gets a marker but no segment.
        VSComplexObject cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point1)); cobj.addVertex(new VSVertex(point2));
        mos.add(cobj);

        cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(point2)); cobj.addVertex(new VSVertex(pointres));
        mos.add(cobj);

        return mos;
    }

    @Override
    public Map<String, String> getReportData() {
        final Map<String, String> rd = super.getReportData();
        final ConvertAndFormat cf = ConvertAndFormat.getInstance();

        // Adds P3 placeholders only when P3 has a coordinate. Its type falls back to empty when
        // there is no data source, and str holds N, E and H at indices 0, 1 and 2.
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

        return rd;
    }

    @Override
    public String getIniGroup() {
        return "InverseOffset";
    }
}
