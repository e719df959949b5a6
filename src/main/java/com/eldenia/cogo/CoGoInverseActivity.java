/*
 * Compares two selected points and shows the bearing, a distance and a height-related value
 * between them, each chosen by one of three stored display modes. computeResultCoordinate converts
 * clones of both points to the grid system and formats every value. It writes three of them into
 * edit fields and keeps all five strings in the public fields, which getCoGoTaskParamString,
 * getMapObjects and getReportData then read. No result coordinate is produced: _spres becomes an
 * empty SelectedPoint, setResultCoord clears it and computePoints does nothing. The modes and both
 * points are loaded from and saved to the "Inverse" ini group.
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
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoInverseActivity extends CoGoBaseActivity {

    /**
     * Strings formatted by the last computeResultCoordinate; until it runs they are null, and
     * string concatenation then prints them as "null".
     */
    public String _BStr, _DStr, _DNStr, _DEStr, _DHStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_inverse);

        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSwapPointsListeners();
        setP1P2Table();
        setBControls();
        setDControls();
        setDHControls();

        loadDataFromIni();
        setReportButton();
    }

    public void loadDataFromIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        // Each mode is parsed from the ini group with an empty default, and the button and control
        // titles are refreshed from it before the points are restored.
        typeB = stringToBType(iniFile.extractIniValue(iniGroup, "BType", ""));
        typeD = stringToDType(iniFile.extractIniValue(iniGroup, "DType", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(iniGroup, "DHType", ""));

        ((Button) findViewById(R.id.buttonB)).setText(titleForB());
        setBControlTitle();

        ((Button) findViewById(R.id.buttonD)).setText(titleForD());
        setDControlTitle();

        ((Button) findViewById(R.id.buttonH)).setText(titleForDH());
        setDHControlTitle();

        _sp1 = getPoint1FromIni(iniFile, iniGroup);
        _sp2 = getPoint2FromIni(iniFile, iniGroup);

        selectP1(_sp1); selectP2(_sp2);
    }

    @Override
    // CoGoBaseActivity
    public void saveDataToIni() {
        final String iniGroup = getIniGroup();
        final IniFile iniFile = getIniFile();

        iniFile.removeGroup(iniGroup);

        savePoint1ToIniFile(iniFile, iniGroup, _sp1);
        savePoint2ToIniFile(iniFile, iniGroup, _sp2);

        // The modes are saved as strings into the group cleared above, so the next loadDataFromIni
        // can parse them back.
        iniFile.setValue(iniGroup, "BType", BTypeToString(typeB));
        iniFile.setValue(iniGroup, "DType", DTypeToString(typeD));
        iniFile.setValue(iniGroup, "DHType", DHTypeToString(typeDH));

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    // CoGoBaseActivity
    public String computeResultCoordinate() {
        if (_sp1 == null || _sp1.cooordinate == null) return __("Select point 1");
        if (_sp2 == null || _sp2.cooordinate == null) return __("Select point 2");

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        // Every value below is computed from these clones after toCWSGrid, not from the selected
        // points' own coordinate objects.
        final Coordinate ipoint1 = _sp1.cooordinate.clone();
        final Coordinate ipoint2 = _sp2.cooordinate.clone();

        if (!cf.toCWSGrid(ipoint1)) return __("Can't convert point 1 coordinates to current coordinate system!");
        if (!cf.toCWSGrid(ipoint2)) return __("Can't convert point 2 coordinates to current coordinate system!");

        double angle = DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(ipoint1, ipoint2)); // deg

        // In MAG_GRID mode the magnetic declination at P1 is subtracted; a grid bearing of 45°
        // with a declination of 3° becomes 42°.
        if (typeB == B_TYPE.MAG_GRID) angle -= getMagneticDeclinationDeg(_sp1.getCoordinateClone());

        String BStr = cf.angleToStringUpToSec1(angle);
        double ddistance = 0.0;

        // If typeD is neither HORIZONTAL nor SLANT, the distance stays 0.0 and is still formatted.
        if (typeD == D_TYPE.HORIZONTAL) ddistance = CoGoMath.InverseTaskDistance(ipoint1, ipoint2);
        else if (typeD == D_TYPE.SLANT) ddistance = CoGoMath.InverseTaskDistance3D(ipoint1, ipoint2);
        String DStr = cf.heightToStringWithUnits(ddistance);

        // DHStr stays empty for any mode other than the four handled. SLOPE is printed with three
        // decimals and a percent sign, so 2.5 becomes "2.500%", using the default locale's decimal
        // separator.
        String DHStr = "";
        if (typeDH == DH_TYPE.DH) DHStr = cf.heightToStringWithUnits(CoGoMath.InverseTaskDH(ipoint1, ipoint2));
        else if (typeDH == DH_TYPE.ANGLE) {
            DHStr = cf.angleToStringUpToSec1(DEG2RAD.Rad2Deg(CoGoMath.InverseTaskVerticalAngle(ipoint1, ipoint2)));
        } else if (typeDH == DH_TYPE.SLOPE) {
            DHStr = String.format("%.3f%%", CoGoMath.InverseTaskSlope(ipoint1, ipoint2));
        } else if (typeDH == DH_TYPE.H) {
            DHStr = cf.heightToStringWithUnits(CoGoMath.InverseTaskAverageHeight(ipoint1, ipoint2));
        }

        // The differences run from P1 to P2, so P1 N=100 and P2 N=130 give DN=30.
        double DN = ipoint2.n() - ipoint1.n();
        String DNStr = cf.heightToStringWithUnits(DN);
        double DE = ipoint2.e() - ipoint1.e();
        String DEStr = cf.heightToStringWithUnits(DE);

        // clear filters so the formatted bearing can be set, then restore the degree filter
        EditText editZone = (EditText)findViewById(R.id.editB);
        editZone.setFilters( new InputFilter[] {});
        editZone.setText(BStr);
        editZone.setFilters(new InputFilter[]{ new DegreeInputFilter(360) });

        editZone = (EditText)findViewById(R.id.editD); editZone.setText(DStr);
        editZone = (EditText)findViewById(R.id.editH); editZone.setText(DHStr);

        _BStr = BStr; _DStr = DStr; _DHStr = DHStr; _DNStr = DNStr; _DEStr = DEStr;

        // A new SelectedPoint with no coordinate is stored and null is returned for success; a
        // missing point or a failed conversion returns a message instead.
        _spres = new SelectedPoint();

        return null;
    }

    @Override
    // CoGoBaseActivity
    public void setResultCoord() {
        // Drops the placeholder result that computeResultCoordinate set.
        _spres = null;
    }

    @Override
    // CoGoBaseActivity
    public String computePoints() {
        return null;
    }

    @Override
    public String getCoGoTaskParamString() {
        return "P1='" + _sp1.name + "';P2='" + _sp2.name + "';B=" + _BStr + ";D=" + _DStr + ";DN=" + _DNStr + ";DE=" + _DEStr + ";DH=" + _DHStr;
    }

    @Override
    public ArrayList<?> getMapObjects() {
        // computed data
        ArrayList mos = new ArrayList<>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;

        mos.add(_sp1);
        mos.add(_sp2);

        Coordinate p1 = _sp1.cooordinate.clone();
        Coordinate p2 = _sp2.cooordinate.clone();

        final ConvertAndFormat cf = ConvertAndFormat.getInstance();
        cf.toWGS84(p1); cf.toWGS84(p2);

        // A segment joins the two points, and two text labels sit on the meridian through its
        // midpoint, a quarter of the latitude span south (distance) and north (bearing) of it.
        // Line width scales with half the larger span: a span of 0.002 degrees gives 400 × 0.001 =
        // 0.4.
        VSComplexObject cobj = new VSComplexObject();
        cobj.addVertex(new VSVertex(p1)); cobj.addVertex(new VSVertex(p2));
        cobj.representation.linecolor = 0xffff0000;
        mos.add(cobj);

        double latm = (p1.lat()+p2.lat())/2.0;
        double lonm = (p1.lon()+p2.lon())/2.0;
        double hm = (p1.alt()+p2.alt())/2.0;
        double dlat = Math.abs(p1.lat()-p2.lat());
        double dlon = Math.abs(p1.lon()-p2.lon());
        double dmax = dlat > dlon ? dlat : dlon;

        cobj = new VSComplexObject();
        Coordinate mp = Coordinate.WGS84Coordinate(latm-dlat/4.0, lonm, hm);
        cobj.addVertex(new VSVertex(mp));
        cobj.name = _DStr;
        cobj.type = VSComplexObject.ComplexObjectType.CO_TEXT;
        cobj.representation.linecolor = 0xffff0000;
        cobj.representation.linewidth = (float)(400.0*(dmax/2.0));
        // Only the distance label gets a rotation: π/2 minus the bearing computed here from the
        // WGS84 clones.
        cobj.parameter = Math.PI/2.0-CoGoMath.InverseTaskBearing(p1, p2);

        mos.add(cobj);

        cobj = new VSComplexObject();
        mp = Coordinate.WGS84Coordinate(latm+dlat/4.0, lonm, hm);
        cobj.addVertex(new VSVertex(mp));
        cobj.name = _BStr;
        cobj.type = VSComplexObject.ComplexObjectType.CO_TEXT;
        cobj.representation.linecolor = 0xffff0000;
        cobj.representation.linewidth = (float)(400.0*(dmax/2.0));

        mos.add(cobj);

        return mos;
    }

    @Override
    public Map<String, String> getReportData() {
        final Map<String, String> rd = super.getReportData();

        // Puts the stored strings under their placeholder keys in the map from super.
        rd.put("%B%", _BStr);
        rd.put("%D%", _DStr);
        rd.put("%DN%", _DNStr);
        rd.put("%DE%", _DEStr);
        rd.put("%DH%", _DHStr);

        return rd;
    }

    @Override
    public String getIniGroup() {
        return "Inverse";
    }
}
