/*
 * Computes the parameters of a circular arc through three selected points and shows them in the
 * form: central angle, radius, arc length, tangent, curvature, middle ordinate, external, and
 * degree of curve. The points are converted to the grid, CoGoMath.ArcBy3PointsTask gives the
 * radius, arc length and turn direction, and CoGoMath.HorizontalCurveTask derives the other values
 * from radius and arc length into _arc. The formatted values are kept as strings and reused for
 * the task parameter string and the report. The three points and the DArc definition are kept in
 * the ini group "Points3Arc".
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.eldenia.cogomath.Arc3Parameters;
import com.eldenia.cogomath.ArcParameters;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoPoints3ArcActivity extends CoGoBaseActivity {

    /**
     * Selects the definition (arc or chord) of the DArc value and its title. It is stored as
     * "DARC" or "DCHORD".
     */
    public enum DARC_TYPE
    {
        D_ARC,
        D_CHORD
    }

    /**
     * Curve values filled by HorizontalCurveTask on the last successful computation.
     */
    public ArcParameters _arc;
    public DARC_TYPE typeDArc = DARC_TYPE.D_ARC;
    /**
     * Formatted results kept for getCoGoTaskParamString and getReportData, set only when
     * computeResultCoordinate gets past its checks.
     */
    public String _AStr;
    public String _RStr;
    public String _LStr;
    public String _TStr;
    public String _CStr;
    public String _MStr;
    public String _EStr;
    public String _DArcStr;

    @Override
    public String getIniGroup() {
        return "Points3Arc";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_points3_arc);

        // The point-select listeners are set before loadDataFromIni, which restores the points
        // through selectP1 to selectP3.
        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSelectPoint3Listener();

        loadDataFromIni();

        setReportButton();

    }

    public void loadDataFromIni() {
        String section = getIniGroup();

        IniFile ini = getIniFile();

        // An empty or unknown stored value falls back to D_ARC.
        typeDArc = stringToDArcType(ini.extractIniValue(section, "DArcType", ""));

        Button btn = (Button) findViewById(R.id.buttonDArc);
        btn.setText(titleForDArc());


        _sp1 = getPoint1FromIni(ini, section);
        _sp2 = getPoint2FromIni(ini, section);
        _sp3 = getPoint3FromIni(ini, section);

        selectP1(_sp1);
        selectP2(_sp2);
        selectP3(_sp3);

    }

    @Override
    public void saveDataToIni() {

        String section = getIniGroup();

        IniFile ini = getIniFile();

        ini.removeGroup(section);

        savePoint1ToIniFile(ini, section, _sp1);
        savePoint2ToIniFile(ini, section, _sp2);
        savePoint3ToIniFile(ini, section, _sp3);

        ini.setValue(section, "DArcType", DArcTypeToString(typeDArc));

        ini.saveIniFile(iniFileName(), ini.getString());

    }

    @Override
    public String computePoints() {
        // This task creates no new points, so null is returned.
        return null;
    }

    @Override
    public String computeResultCoordinate() {

        if(_sp1 == null || _sp1.cooordinate == null)
            return __("Select point 1");

        if(_sp2 == null || _sp2.cooordinate == null)
            return __("Select point 2");

        if(_sp3 == null || _sp3.cooordinate == null)
            return __("Select point 3");

        ConvertAndFormat cs = ConvertAndFormat.getInstance();

        // The grid conversions work on clones, so the selected points keep their stored
        // coordinates.
        Coordinate c1 = _sp1.cooordinate.clone();
        Coordinate c2 = _sp2.cooordinate.clone();
        Coordinate c3 = _sp3.cooordinate.clone();

        if(!cs.toCWSGrid(c1))
            return __("Can't convert point 1 coordinates to currect coordinate system!");
        if(!cs.toCWSGrid(c2))
            return __("Can't convert point 2 coordinates to currect coordinate system!");
        if(!cs.toCWSGrid(c3))
            return __("Can't convert point 3 coordinates to currect coordinate system!");


        _arc = new ArcParameters();

        Arc3Parameters arc = new Arc3Parameters();

        if(!CoGoMath.ArcBy3PointsTask(c1, c2, c3, arc))
            return __("Can't compute parameters!");


        // The turn direction from the three-point task is copied into _arc before
        // HorizontalCurveTask fills in the rest.
        arc.dBearing = DEG2RAD.Rad2Deg(arc.dBearing);
        _arc.m_eAT =
                arc.bTurnRight? ArcParameters.EArcTurn.AT_RIGHT : ArcParameters.EArcTurn.AT_LEFT;

        // Only the radius and arc length from the three-point fit are passed on; the curve task
        // derives the angle and the other elements from them.
        if(!CoGoMath.HorizontalCurveTask(
                CoGoMath.EHorCurveParam.HCP_RADIUS,
                arc.dRadius,
                CoGoMath.EHorCurveParam.HCP_ARC_LENGTH,
                arc.dLength,
                _arc))
                return __("Can't compute parameters!");

        _AStr = cs.angleToStringUpToSec1(DEG2RAD.Rad2Deg(_arc.m_Angle));
        EditText edit = (EditText) findViewById(R.id.editA);
        edit.setText(_AStr);

        _RStr = cs.heightToStringWithUnits(_arc.m_Radius);
        edit = (EditText) findViewById(R.id.editR);
        edit.setText(_RStr);

        _LStr = cs.heightToStringWithUnits(_arc.m_ArcLength);
        edit = (EditText) findViewById(R.id.editL);
        edit.setText(_LStr);

        _TStr = cs.heightToStringWithUnits(_arc.m_TangentLength);
        edit = (EditText) findViewById(R.id.editT);
        edit.setText(_TStr);

        _CStr = cs.heightToStringWithUnits(_arc.m_Curvature);
        edit = (EditText) findViewById(R.id.editC);
        edit.setText(_CStr);

        _MStr = cs.heightToStringWithUnits(_arc.m_MiddleOrdinate);
        edit = (EditText) findViewById(R.id.editM);
        edit.setText(_MStr);

        _EStr = cs.heightToStringWithUnits(_arc.m_External);
        edit = (EditText) findViewById(R.id.editE);
        edit.setText(_EStr);


        // Degree of curve: the central angle of 100 units of arc, or of a 100-unit chord.
        double r = cs.ToMeasureUnits(_arc.m_Radius);
        // The arc form is 100 / r radians and the chord form is 2·asin(50 / r), with r in measure
        // units. For r = 1000 these give 0.1 rad (about 5.7296°) and about 0.10004 rad (about
        // 5.7320°).
        _DArcStr = cs.angleToStringUpToSec1(DEG2RAD.Rad2Deg(typeDArc == DARC_TYPE.D_CHORD ? 2 * Math.asin(50 / r) : 100 / r));
        edit = (EditText) findViewById(R.id.editDArc);
        edit.setText(_DArcStr);

        // A non-null result point signals success; setResultCoord sets it back to null.
        _spres = new SelectedPoint();


        return null;
    }

    @Override
    public void setResultCoord(){
        _spres = null;
    }

    @Override
    public String getCoGoTaskParamString(){

        // Dereferences all three points, so it expects them to have been set, as
        // computeResultCoordinate checks.
        String s = "P1='" + _sp1.name + "';" +
                "P2='" + _sp2.name + "';" +
                "P3='" + _sp3.name + "';" +
                "A=" + _AStr + ";" +
                "R=" + _RStr + ";" +
                "L=" + _LStr + ";" +
                "T=" + _TStr + ";" +
                "C=" + _CStr + ";" +
                "M=" + _MStr + ";" +
                "E=" + _EStr;

        return s;
    }

    @Override
    public ArrayList<?> getMapObjects() {

        ArrayList<Object> objects = new ArrayList<>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _sp3.drawableImage = R.drawable.green_circle;

        objects.add(_sp1);
        objects.add(_sp2);
        objects.add(_sp3);


        // Clones are converted to WGS84 for the map, and the vertices are joined in point order
        // without closing back to the first.
        Coordinate c1 = _sp1.cooordinate.clone();
        Coordinate c2 = _sp2.cooordinate.clone();
        Coordinate c3 = _sp3.cooordinate.clone();
        ConvertAndFormat conv = ConvertAndFormat.getInstance();
        conv.toWGS84(c1);
        conv.toWGS84(c2);
        conv.toWGS84(c3);


        VSComplexObject cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(c1));
        cobj.addVertex(new VSVertex(c2));
        cobj.addVertex(new VSVertex(c3));

        objects.add(cobj);

        return objects;
    }

    @Override
    public Map<String,String> getReportData(){

        Map<String,String> values = super.getReportData();

        ConvertAndFormat cs = ConvertAndFormat.getInstance();
        Coordinate c3 = null;
        // Point 3 fields are added only when that point has a coordinate; the type label is empty
        // if it has no data source.
        if (_sp3 != null && _sp3.cooordinate != null) {
            c3 = _sp3.cooordinate.clone();
            SelectPointDataSource ds = _sp3.dataSource;
            values.put("%P3_TYPE%", ds != null? SelectPointDataSource.typeToString(ds.type) : "");
            values.put("%P3_NAME%", _sp3.name);
            // The report uses toCWS rather than toCWSGrid, and coordinateToStrings returns north,
            // east and height in that order.
            cs.toCWS(c3);
            String[] pp = cs.coordinateToStrings(c3);
            values.put("%P3_N%", pp[0]);
            values.put("%P3_E%", pp[1]);
            values.put("%P3_H%", pp[2]);
        }

        values.put("%A%", _AStr);
        values.put("%R%", _RStr);
        values.put("%L%", _LStr);
        values.put("%T%", _TStr);
        values.put("%C%", _CStr);
        values.put("%M%", _MStr);
        values.put("%E%", _EStr);
        values.put("%DARC%", _DArcStr );

        values.put("%DARC_TITLE%", titleForDArc());

        return values;
    }

    /**
     * Reads the stored token; anything other than "DCHORD" gives D_ARC.
     */
    public DARC_TYPE stringToDArcType(String str) {

        if (str.equals("DARC"))
            return DARC_TYPE.D_ARC;
        if (str.equals("DCHORD"))
            return DARC_TYPE.D_CHORD;
        return DARC_TYPE.D_ARC;
    }

    /**
     * Writes the token read back by stringToDArcType; a type it does not match gives an empty
     * string.
     */
    public String DArcTypeToString(DARC_TYPE type){

        if(type == DARC_TYPE.D_ARC)
            return "DARC";

        if(type == DARC_TYPE.D_CHORD)
            return "DCHORD";

        return "";
    }

    /**
     * Button and report title for the current DArc definition, taken from string resources.
     */
    public String titleForDArc(){

        if(typeDArc == DARC_TYPE.D_ARC)
            return getString(R.string.text_d_arc);

        if(typeDArc == DARC_TYPE.D_CHORD)
            return getString(R.string.text_d_chord);

        return "";
    }

}
