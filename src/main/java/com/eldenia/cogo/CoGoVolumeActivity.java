/*
 * Computes the volume between a set of selected points and a reference height, shows it, stores
 * the reference height in an ini group, and passes the volume and height to reports and task
 * strings. computeResultCoordinate reads the height field and passes the selected coordinates to
 * computeVolume. computeVolume builds a mesh from them and sums one truncated prism per triangle.
 * The formatted result is kept in _VolumeStr, and getMapObjects draws the points and a closed
 * outline through them.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.EditText;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;

import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

public class CoGoVolumeActivity extends CoGoBaseActivity {
    /**
     * Formatted volume and reference height from the last computation; both stay null until
     * computeResultCoordinate gets past its point check, and the report and task string read them
     * from here.
     */
    public String _VolumeStr, _RefHeightStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_volume);

        loadDataFromIni();

        setSelectPointsListener();
        setChangeResultDependsOnEdit((EditText) findViewById(R.id.editRefHeight));
        setReportButton();
    }

    public void loadDataFromIni() {
        String grpName = getIniGroup();
        IniFile iniFile = getIniFile();

        // RefHeight
        EditText editRefHeight = (EditText) findViewById(R.id.editRefHeight);
        // Falls back to 0.0 when the group has no RefHeight key.
        editRefHeight.setText(iniFile.extractIniValue(grpName, "RefHeight", "0.0"));
    }

    @Override
    public void saveDataToIni() {
        String grpName = getIniGroup();
        IniFile iniFile = getIniFile();

        // Clearing the group first leaves only the keys written below in it.
        iniFile.removeGroup(grpName);

        // RefHeight
        EditText editRefHeight = (EditText) findViewById(R.id.editRefHeight);
        iniFile.setValue(grpName, "RefHeight", editRefHeight.getText().toString());

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public String getIniGroup() {
        return "Volume";
    }

    @Override
    public String computeResultCoordinate() {
        // With no selected points nothing is computed and this message is returned; a null return
        // means the volume was computed and shown.
        if (_coordinates == null || _coordinates.size() == 0)
            return __("Select points");

        ConvertAndFormat cnf = ConvertAndFormat.getInstance();

        // get _RefHeightStr string
        EditText editRefHeight = (EditText) findViewById(R.id.editRefHeight);
        _RefHeightStr = editRefHeight.getText().toString();
        double rh = cnf.stringToHeight(_RefHeightStr);
        double v = computeVolume(_coordinates, rh);

        _VolumeStr = cnf.volumeToStringWithUnits(v);

        EditText editVolume = (EditText) findViewById(R.id.editVolume);
        editVolume.setText(_VolumeStr);

        // clear the result point
        _spres = new SelectedPoint();

        return null;
    }

    /**
     * This task yields a volume, not a result coordinate or point list, so these overrides set and
     * compute nothing.
     */
    @Override
    public void setResultCoord() {
    }

    @Override
    public String computePoints() {
        return null;
    }

    @Override
    public String getCoGoTaskParamString() {
        return "Volume=" + _VolumeStr;
    }

    // Volume of the prism between the triangle and the reference height:
    // triangle area in plan (Heron's formula) times the mean height above the reference
    public double computeVolumeOfCutedPrism(double[] pi1, double[] pi2, double[] pi3, double rh) {
        // Plan sides use only indices 0 and 1; e.g. (0,0,10), (3,0,11), (0,4,12) give a=4, b=3,
        // c=5, p=6, S=sqrt(6*2*3*1)=6, and with rh=8 the mean height is (2+3+4)/3=3, so the result
        // is 18.
        double a = distance(pi1, pi3);
        double b = distance(pi1, pi2);
        double c = distance(pi2, pi3);
        double p = 0.5 * (a + b + c);

        double S = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        // Heights below rh give negative terms, so parts under the reference reduce the total
        // instead of adding to it.
        double h = ((pi1[2] - rh) + (pi2[2] - rh) + (pi3[2] - rh)) / 3.;

        return S * h;
    }

    // Horizontal distance between two points
    public double distance(double[] pi1, double[] pi2) {
        double dn = pi1[0] - pi2[0];
        double de = pi1[1] - pi2[1];
        return Math.sqrt(dn * dn + de * de);
    }

    public double computeVolume(ArrayList<Coordinate> coordinates, double rh) {
        final int N = coordinates.size();
        // Fewer than three points cannot form a triangle, so the volume is zero.
        if (N < 3) return 0.;

        // Create a list of points
        point[] vertices = new point[N];
        Coordinate coordinate;
        for (int i = 0; i < N; ++i) {
            coordinate = coordinates.get(i);
            // Each vertex gets north, east and height in that order, with the list index i as the
            // fourth argument.
            vertices[i] = new point(coordinate.n(), coordinate.e(), coordinate.h(), i);
        }

        DC dc = new DC(vertices);
        IMesh pmesh = dc.getMesh();
        IPosition[] pos;
        double v = 0.;

        // Each triangle of the mesh obtained from DC adds one prism, so the sum covers the whole
        // area the mesh spans.
        Enumeration<triangle> ets = pmesh.getTriangles();
        while (ets.hasMoreElements()) {
            pos = pmesh.getTrianglePoints(ets.nextElement());
            v += computeVolumeOfCutedPrism(pos[0].getCoordinates(), pos[1].getCoordinates(), pos[2].getCoordinates(), rh);
        }

        return v;
    }

    @Override
    public ArrayList<?> getMapObjects() {
        ArrayList<Object> drawableObjs = new ArrayList<>();
        ConvertAndFormat cnf = ConvertAndFormat.getInstance();
        VSComplexObject vso = new VSComplexObject();
        Coordinate first_point = null;
        Object obj;

        // Only SelectedPoint entries are drawn and added to the outline; any other objects in
        // _points are skipped.
        for (int i = 0; i < _points.size(); ++i) {
            obj = _points.get(i);
            if (obj instanceof SelectedPoint) {
                SelectedPoint sp = (SelectedPoint) obj;
                sp.drawableImage = R.drawable.green_circle;
                drawableObjs.add(sp);

                // The vertex is built from the WGS84-converted clone, not from sp.cooordinate
                // itself.
                Coordinate cgc = sp.cooordinate.clone();
                cnf.toWGS84(cgc);
                vso.addVertex(new VSVertex(cgc));

                if (first_point == null)
                    first_point = cgc;
            }

        }

        // Re-adding the first vertex closes the outline into a ring; with no selected points the
        // complex object stays empty but is still added.
        if (first_point != null)
            vso.addVertex(new VSVertex(first_point));


        drawableObjs.add(vso);

        return drawableObjs;
    }

    @Override
    public Map<String, String> getReportData() {
        Map<String, String> reportData = super.getReportData();

        // The placeholders are filled from the values of the last computation.
        reportData.put("%VOLUME%", _VolumeStr);
        reportData.put("%REF_HEIGHT%", _RefHeightStr);

        return reportData;
    }

}
