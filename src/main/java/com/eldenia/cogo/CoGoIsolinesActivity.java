/*
 * Lets the user pick points, suggests three contour heights from the points' height range, builds
 * a triangle mesh from the points and traces smoothed contour lines at the heights typed into the
 * heights field. selectPoints records point names and fills the heights field; updateResult then
 * runs computeResultCoordinate, computePoints, parseHeights and doContouring in turn. doContouring
 * writes its output through the _isoliner collector into the shared _contours and _triangles
 * lists, which getMapObjects, setResultCoord and computePoints read afterwards. storeResult can
 * clear the job's isolines before the base class stores the new ones, and the heights text and
 * remove-previous choice persist in the "Isolines" ini group.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldenia.contouring.gui.IIsolines;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.contouring.Contourer;
import jps.gis.geometry.smoothing.UniversalSmoother;
import jps.gis.geometry.triangle;
import jps.gis.geometry.triangulation.DC;
import jps.gis.geometry.triangulation.point;

/**
 * Results live in public fields so the anonymous collector, the display methods and the report all
 * read the same lists after each contouring run.
 */
public class CoGoIsolinesActivity extends CoGoBaseActivity {

    public boolean _isOK = false;

    /**
     * Stays null until addContours first runs; after that it is only cleared, never set back to
     * null.
     */
    public ArrayList<Contour> _contours;
    /**
     * Flat list of coordinates, nine values per triangle: x, y, z for each of its three corners,
     * in that order.
     */
    public ArrayList<Double> _triangles;
    /**
     * One entry per selected item, in selection order: the index as text for plain coordinates,
     * the point name for stored points, and an empty string for unrecognised types.
     */
    public ArrayList<String> _pointNames;
    /**
     * Comma-joined height text, set from the ini file or from the levels suggested by
     * selectPoints; the report uses this field rather than the live edit text.
     */
    public String _isoline_heights;

    /**
     * Only used to set the radio buttons on load; storeResult reads the radio button itself.
     */
    public boolean _shouldRemovePrevious;

    // Collects triangles and contours produced by doContouring
    public IIsolines _isoliner = new IIsolines() {
        // Empties both lists but keeps the objects; the return value is ignored by doContouring.
        @Override
        public boolean deleteAllIsolinesAndTriangles() {
            if (_contours != null) _contours.clear();
            if (_triangles != null) _triangles.clear();
            return false;
        }

        // Creates the list even when given null or an empty array, so _triangles is non-null after
        // any call.
        @Override
        public boolean addTriangles(Double[] triangle_coordinates) {
            if (_triangles == null) _triangles = new ArrayList<>();
            if (triangle_coordinates != null && triangle_coordinates.length > 0) {
                for (Double d : triangle_coordinates) _triangles.add(d);
            }
            return true;
        }

        @Override
        public boolean addContours(Enumeration<Contour> contours) {
            // The coordinate system id is read once per batch, so every contour added in one call
            // carries the same id.
            String cs_id = ConvertAndFormat.getInstance().getCWS().csid.toString();
            if (_contours == null) _contours = new ArrayList<>();
            while (contours.hasMoreElements()) {
                Contour contour = contours.nextElement();
                // A null element ends the batch and any later elements stay unread.
                if (contour == null) break;
                contour.setCSID(cs_id);
                _contours.add(contour);
            }
            return true;
        }
    };

    /**
     * Returns the live list, so callers see later clears and additions, and null before any
     * contours were added.
     */
    @Override

    public ArrayList<?> getMapObjects() {
        return _contours;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ini values fill the heights field before setChangeResultDependsOnEdit is attached to it.
        super.onCreate(savedInstanceState, R.layout.activity_cogo_isolines);
        loadDataFromIni();
        setSelectPointsListener();
        setChangeResultDependsOnEdit((EditText) findViewById(R.id.editIsolineHeights));
        setCreateButtonListener();
    }


    /**
     * Defaults are an empty heights text and remove-previous on; both radio buttons are
     * null-checked because the layout may lack them.
     */
    public void loadDataFromIni() {
        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        _isoline_heights = iniFile.extractIniValue(group, "IsolineHeights", "");
        ((EditText) findViewById(R.id.editIsolineHeights)).setText(_isoline_heights);
        _shouldRemovePrevious = iniFile.extractIniValueBool(group, "RemovePrevious", true);
        RadioButton rb1 = (RadioButton) findViewById(R.id.radioRemovePrevious);
        RadioButton rb2 = (RadioButton) findViewById(R.id.radioAdd);
        if (rb1 != null) rb1.setChecked(_shouldRemovePrevious);
        if (rb2 != null) rb2.setChecked(!_shouldRemovePrevious);
    }


    @Override
    public void saveDataToIni() {
        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        // Dropping the group first leaves exactly these two keys in it.
        iniFile.removeGroup(group);
        iniFile.setValue(group, "IsolineHeights", ((EditText) findViewById(R.id.editIsolineHeights)).getText().toString());
        // Stored as "1" or "0" so loadDataFromIni can read it back with extractIniValueBool.
        iniFile.setValue(group, "RemovePrevious", ((RadioButton) findViewById(R.id.radioRemovePrevious)).isChecked() ? "1" : "0");
        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }


    /**
     * Finds the lowest and highest height among the chosen points after converting each to CWS and
     * proposes three contour levels from that range. Points that fail conversion still get a name
     * but do not affect the range.
     */
    @Override
    public void selectPoints(ArrayList<?> arrPoints) {
        super.selectPoints(arrPoints);
        ConvertAndFormat format = ConvertAndFormat.getInstance();
        Coordinate coordinate, crd;
        ArrayList<String> names = new ArrayList<>();
        String name, heights_txt = "";
        double min = 0.0, max = 0.0, delta;
        double heights[] = new double[3];
        int i;
        boolean is_first = true;
        // The guard tests _points, but the loop walks arrPoints.
        if(_points != null) {
            for (i = 0; i < arrPoints.size(); i++) {
                coordinate = null;
                name = "";
                Object value = arrPoints.get(i);
                if (value instanceof Coordinate) {
                    coordinate = (Coordinate) value;
                    name = String.format("%d", i);
                } else if (value instanceof CoordinateListItem) {
                    coordinate = ((CoordinateListItem) value).getCoordinate();
                    name = String.format("%d", i);
                } else if (value instanceof SurveyPoint) {
                    coordinate = ((SurveyPoint) value).getCoordinate();
                    name = ((SurveyPoint) value).name;
                } else if (value instanceof DesignPoint) {
                    coordinate = ((DesignPoint) value).getCoordinate();
                    name = ((DesignPoint) value).name;
                } else if (value instanceof SelectedPoint) {
                    coordinate = ((SelectedPoint) value).cooordinate;
                    name = ((SelectedPoint) value).name;
                }
                names.add(name);
                if (coordinate != null) {
                    // Converts a clone so the selected coordinate keeps its original system.
                    crd = coordinate.clone();
                    if (format.toCWS(crd)) {
                        double h = crd.h();
                        if (is_first) {
                            is_first = false;
                            min = h;
                            max = min;
                        } else {
                            if (h > max) max = h;
                            if (h < min) min = h;
                        }
                    }
                }
            }
        }
        _pointNames = names;
        _isoline_heights = "";

        // is_first still true means no point converted, so both the range label and the heights
        // field are left empty.
        if(!is_first){
            heights_txt = format.heightToString(min) + " - " + format.heightToString(max);
            // Levels are min, min+delta and min+2*delta, each rounded within delta/2. Example: min
            // 101.37, max 121.37 gives delta 5, and the first level rounds to 100. With min equal
            // to max, delta is 0, so no rounding step passes and the three levels are the same
            // unrounded height.
            delta = (max - min) / 4.0;
            for(i=0;i<heights.length;++i){
                heights[i] = min + delta * i;
                /*
                 * round
                 */
                heights[i] = round(heights[i], delta / 2);
                if(_isoline_heights.length()>0) _isoline_heights += ",";
                _isoline_heights += format.heightToString(heights[i]);
            }
        }

        ((TextView) findViewById(R.id.textHeights)).setText(heights_txt);
        ((EditText) findViewById(R.id.editIsolineHeights)).setText(_isoline_heights);
        if(_coordinates != null && _coordinates.size() < 3){
        }

    }



    /**
     * Returns null on success or a message naming the first failed check: no points, an empty
     * heights field, then the contouring error.
     */
    @Override
    public String computeResultCoordinate() {
        if(_spres == null) _spres = new SelectedPoint();
        // Cleared first so any failure leaves no result coordinate; the empty Coordinate set on
        // success serves only as a marker that a result exists.
        _spres.cooordinate = null;
        if(_coordinates == null || _coordinates.size() == 0) return __("Select points");
        String result = null;
        String isoline_heights = ((EditText) findViewById(R.id.editIsolineHeights)).getText().toString();
        if(isoline_heights.length() == 0) return __("No heights to compute isolines");
        result = computePoints();
        if(result != null && result.length() > 0) return result;
        _spres.cooordinate = new Coordinate();
        return null;
    }



    /**
     * Tries steps of 10^-2 up to 10^9 and keeps the coarsest step reached before the first one
     * that moves the value by delta or more. Example: a=101.37, delta=2.5 passes at steps 10 and
     * 100 (both give 100) and stops at 1000, so the result is 100. Values with magnitude 0.1 or
     * less are returned as they are, and the sign is put back at the end.
     */
    public double round(double a, double delta){
        double result;
        double b;
        double sign = a > 0.0 ? 1.0 : -1.0;
        double min = Math.abs(a);
        if(min > 0.1){
            b = min;
            for(int j=-2;j<10;++j){
                result = roundToPower(min, j);
                if(Math.abs(min - result) < delta){
                    b = result;
                }else
                    break;
            }
            result = b;
        }else
            result = min;
        result *= sign;
        return result;
    }


    /**
     * Rounds half up to a multiple of 10^pow by adding half a step and truncating through int.
     * Example: x=101.37, pow=1 gives (101.37+5)/10=10.637, which truncates to 10, giving 100.
     * round only passes non-negative x.
     */
    public double roundToPower(double x, int pow){
        double result;
        double a = (double)((int)((x + Math.pow(10.0, pow) / 2.0)/Math.pow(10.0, pow))) * Math.pow(10.0, pow);
        result = a;
        return result;
    }



    /**
     * Splits the field at every character other than digits, '.', '-' and '+' and parses each
     * piece; pieces that fail to parse, such as empty ones between separators or "1-2", are
     * dropped. Example: "100,105" yields 100 then 105. Returns null when nothing parses.
     */
    public double[] parseHeights() {
        ArrayList<Double> heights = new ArrayList<>();
        String s1 = ((EditText) findViewById(R.id.editIsolineHeights)).getText().toString();
        char val;
        int index1 =0, index2, i;
        boolean is_number;
        for(i=0;i<s1.length();++i) {
            is_number = false;
            val = s1.charAt(i);
            if (val == '.' || val == '-' || val == '+' || (val >= '0' && val <= '9')) {
                is_number = true;
            }
            if(!is_number || i == s1.length()-1 ){
                // include the last character when it is part of the number
                index2 = is_number ? i + 1 : i;
                String t = s1.substring(index1, index2).trim();
                try{
                    double h = Double.parseDouble(t);
                    heights.add(h);
                }catch(NumberFormatException nfe){
                    // not a number, skip it
                }
                // Moves the token start past the separator.
                index1 = ++index2;
            }

        }
        double res[];
        if(heights.size() < 1)
            res = null;
        else {
            res = new double[heights.size()];
            for (i = 0; i < heights.size(); ++i)
                res[i] = heights.get(i);
        }
        return res;
    }



    /**
     * The create button is enabled only when no message came back. setResultCoord writes the
     * contour count first, and any message then overwrites it.
     */
    @Override
    public void updateResult() {
        String result = computeResultCoordinate();
        boolean is_valed = result == null || result.length() == 0;
        Button b = (Button)findViewById(R.id.buttonCreate);
        if(b != null) b.setEnabled(is_valed);
        setResultCoord();
        if(result != null && result.length() > 0){
            TextView t = (TextView)findViewById(R.id.textP2A);
            if(t != null) t.setText(result);
        }
    }


    @Override
    public void setResultCoord() {
        TextView t = (TextView)findViewById(R.id.textP2A);
        // Counts whatever _contours holds at this moment.
        int n = _contours != null ? _contours.size() : 0;
        if(t != null) {
            if(n>0)
                t.setText(String.format(__("%d contours"), n));
            else
                t.setText(__("No contours"));
        }
    }


    @Override
    public String computePoints() {
        double[] cont_levels;
        cont_levels = parseHeights();
        // Only smoothed contours are collected; no triangles and no raw contours.
        if(!doContouring(cont_levels, false, false, true))
            return __("Can't compute isolines!");
        // Appends each contour to _resultPoints when both lists exist.
        if(_resultPoints != null && _contours != null){
            for(Contour c : _contours)
                _resultPoints.add(c);
        }

        return null;
    }


    /**
     * Returns false with fewer than three coordinates or no collector, and true otherwise. Each
     * point keeps its list index as its last argument. With exactly three points, no mesh or
     * contouring is done and only that single triangle is recorded, so no contours result.
     */
    public boolean doContouring(double[] heights, boolean saveTriangles, boolean saveContours, boolean saveSmoothedContours){
        if(_coordinates == null) return false;

        int i, n = _coordinates.size();
        if(n < 3) return false;
        point jps_points[] = new point[n];
        for(i=0;i<n;++i)
            jps_points[i] = new point(_coordinates.get(i).n(), _coordinates.get(i).e(), _coordinates.get(i).h(), i);

        IIsolines isoliner = _isoliner;
        if(isoliner == null) return false;

        // This clears only this activity's collector. Removal from the job's collector happens in
        // storeResult.
        isoliner.deleteAllIsolinesAndTriangles();

        if(n > 3) {
            DC dc = new DC(jps_points);
            IMesh jps_mesh = dc.getMesh();

            if (saveTriangles) {
                Enumeration<triangle> tt = jps_mesh.getTriangles();
                double xyz[], x, y, z;
                ArrayList<Double> coords = new ArrayList<>();
                while (tt.hasMoreElements()) {
                    IPosition t[] = jps_mesh.getTrianglePoints(tt.nextElement());
                    xyz = t[0].getCoordinates();
                    x = xyz[0]; y = xyz[1]; z = xyz[2];
                    coords.add(x); coords.add(y); coords.add(z);
                    xyz = t[1].getCoordinates();
                    x = xyz[0]; y = xyz[1]; z = xyz[2];
                    coords.add(x);coords.add(y);coords.add(z);
                    xyz = t[2].getCoordinates();
                    x = xyz[0]; y = xyz[1]; z = xyz[2];
                    coords.add(x);coords.add(y);coords.add(z);
                }
                isoliner.addTriangles(coords.toArray(new Double[0]));
            }

            if (saveContours || saveSmoothedContours) {
                Contourer jps_cont = new Contourer(jps_mesh);
                jps_cont.isolining(heights);

                // Both calls read the same enumeration, so when both flags are set the smoothing
                // pass sees only the contours the first call left unread.
                Enumeration<Contour> ee = jps_cont.m_contours.elements();
                if (saveContours)
                    isoliner.addContours(ee);
                if (saveSmoothedContours)
                    isoliner.addContours(smoothing(ee));
            }

        }else if(n==3){
             ArrayList<Double> coords = new ArrayList<>();
            double xyz[], x,  y, z;
                xyz = jps_points[0].getCoordinates();
                x = xyz[0]; y = xyz[1]; z = xyz[2];
                coords.add(x); coords.add(y); coords.add(z);
                xyz = jps_points[1].getCoordinates();
                x = xyz[0]; y = xyz[1]; z = xyz[2];
                coords.add(x);coords.add(y);coords.add(z);
                xyz = jps_points[2].getCoordinates();
                x = xyz[0]; y = xyz[1]; z = xyz[2];
                coords.add(x);coords.add(y);coords.add(z);
            isoliner.addTriangles(coords.toArray(new Double[0]));
        }

        return true;
    }


    /**
     * Returns a new sequence in the same order. Contours with fewer than four points pass through
     * unchanged, while longer ones are replaced by a smoothed copy at the same elevation tagged
     * with the current coordinate system id.
     */
    public Enumeration<Contour> smoothing(Enumeration<Contour> ee){
        Vector<Contour> vv = new Vector<Contour>();
        UniversalSmoother us = new UniversalSmoother(2,5);
        String cs_id = ConvertAndFormat.getInstance().getCWS().csid.toString();
        while (ee.hasMoreElements()) {
            Contour contour = ee.nextElement();
            double z = contour.getElevation();
            double coords[][] = contour.getPoints();
            if(coords.length >= 4) {
                coords = us.smooth(coords);
                Contour contour2 = new Contour(z, coords);
                contour2.setCSID(cs_id);
                contour = contour2;
            }
            vv.addElement(contour);
        }
        return vv.elements();
    }



    /**
     * The job's isolines are cleared first so the base class stores the new result into an emptied
     * collection.
     */
    @Override
    public void storeResult() {
        // With "remove previous" checked, the job's isolines are dropped only when the new ones
        // are stored.
        if(((RadioButton) findViewById(R.id.radioRemovePrevious)).isChecked()) JobDB.getInstance().getIIsolines().deleteAllIsolinesAndTriangles();
        super.storeResult();
    }


    @Override
    public Map<String, String> getReportData() {
        Map<String, String> data = super.getReportData();
        data.put("%ISOLINE_HEIGHTS%", _isoline_heights);
        return data;
    }


    @Override
    public String getCoGoTaskParamString() {
        return null;
    }


    /**
     * Group name shared by loadDataFromIni and saveDataToIni.
     */
    @Override
    public String getIniGroup() {
        return "Isolines";
    }
}
