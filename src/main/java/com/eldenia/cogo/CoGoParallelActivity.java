/*
 * Lets the user pick the polygon's points and split it with a line parallel to one of its sides,
 * so that a given area is kept or cut off. selectPoints fills the nodal-point spinners from the
 * chosen points. computeResultCoordinate then checks the area input and stores it in _area and
 * _AreaStr. computePoints turns that value into the area to keep and passes it to
 * CoGoMath.PolygonParallelTask, together with indices taken from both spinners. The area setting
 * and the spinner positions are kept in the ini group "Parallel".
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.CoordinateListItem;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoParallelActivity extends CoGoBaseActivity {

    /**
     * Area accepted by computeResultCoordinate, in the units of typeArea (percent or area);
     * computePoints reads it.
     */
    public double _area;
    /**
     * Formatted area, with a trailing "%" for the percent types, used by the task parameter string
     * and the report.
     */
    public String _AreaStr;
    /**
     * Selected position in the first nodal-point spinner, which is also the index of that vertex
     * in _pointNames and _coordinates.
     */
    public int _index1 = 0;
    /**
     * Position in the second spinner, which updateSecondPointSpinner fills with two entries: 0 is
     * the previous neighbour and 1 is the next.
     */
    public int _index2 = 1;
    /**
     * Display labels in the same order as the selected points, so spinner positions map straight
     * to vertex indices.
     */
    public ArrayList<String> _pointNames ;
    public boolean _isOK = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_parallel);

        loadDataFromIni();

        setSelectPointsListener();

        EditText edit = (EditText) findViewById(R.id.editArea);
        setChangeResultDependsOnEdit(edit);

        setAreaControls();

        setCreateButtonListener();

    }

    @Override
    public String getIniGroup() {
        return "Parallel";
    }


    public void loadDataFromIni() {
        String section = getIniGroup();

        IniFile ini = getIniFile();

        typeArea = stringToAreaType(ini.extractIniValue(section, "AreaType", ""));

        EditText editArea = (EditText) findViewById(R.id.editArea);
        String value = ini.extractIniValue(section, "Area", "0.0");
        editArea.setText(value);

        // A default of -1 leaves the spinner untouched, and so does an index outside the spinner's
        // current item count.
        int nodal1Index = ini.extractIniValueInt(section, "FirstNodalPoint", -1);
        int nodal2Index = ini.extractIniValueInt(section, "SecondNodalPoint", -1);

        Spinner spinner1 = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);
        if (nodal1Index >= 0 && nodal1Index < spinner1.getCount())
                spinner1.setSelection(nodal1Index);

        Spinner spinner2 = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);
        if (nodal2Index >= 0 && nodal2Index < spinner2.getCount())
            spinner2.setSelection(nodal2Index);
    }

    @Override
    public void saveDataToIni() {

        String section = getIniGroup();

        IniFile ini = getIniFile();

        // Clearing the group first means no stale keys survive from an earlier save.
        ini.removeGroup(section);

        EditText editArea = (EditText) findViewById(R.id.editArea);
        String value = editArea.getText().toString();

        ini.setValue(section, "AreaType", AreaTypeToString(typeArea));
        ini.setValue(section, "Area", value);

        ini.saveIniFile(iniFileName(), ini.getString());

        int nodal1Index = ((Spinner) findViewById(R.id.spinnerFirstNodalPoint)).getSelectedItemPosition();
        int nodal2Index = ((Spinner) findViewById(R.id.spinnerSecondNodalPoint)).getSelectedItemPosition();

        ini.setValue(section, "FirstNodalPoint", "" + nodal1Index);
        ini.setValue(section, "SecondNodalPoint", "" + nodal2Index);

        // Saving again writes the whole group, nodal indices included, because ini still holds the
        // area values set above.
        ini.saveIniFile(iniFileName(), ini.getString());


    }

    @Override
    public void selectPoints(ArrayList<?> points) {

        super.selectPoints(points);

        ArrayList<String> strings = new ArrayList<>();

        if(_points!=null){
            for(int i=0; i<points.size(); i++){
                Object obj = points.get(i);
                String s = "";
                // Coordinate and CoordinateListItem entries have no name here, so their list index
                // becomes the label; types not listed get an empty label.
                if(obj instanceof  Coordinate)
                    s = String.format("%d", i);
                else if(obj instanceof CoordinateListItem)
                    s = String.format("%d", i);
                else if(obj instanceof SurveyPoint)
                    s = ((SurveyPoint) obj).name;
                else if(obj instanceof  DesignPoint)
                    s = ((DesignPoint) obj).name;
                else if(obj instanceof SelectedPoint)
                    s = ((SelectedPoint) obj).name;
                strings.add(s);
            }
        }

        _pointNames = strings;

        Spinner spinner1 = (Spinner) findViewById(R.id.spinnerFirstNodalPoint);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice,
                strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                _index1 = position;
                updateSecondPointSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // The second spinner starts empty and only gets entries once the first spinner reports a
        // selection and calls updateSecondPointSpinner.
        ArrayList<String> strings2 = new ArrayList<>();

        Spinner spinner2 = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice,
                strings2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                _index2 = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        updateAllArea();

        // The convexity check only warns with a toast and does not stop later computation.
        if(_coordinates!=null && _coordinates.size() >=3) {
            Coordinate[] pp = _coordinates.toArray(new Coordinate[0]);
            boolean isConvex = CoGoMath.IsConvexPolygon(pp);
            if(isConvex == false){
                String s = __("Selected points are not a convex hull!");
                Toast.makeText(this, s, Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Puts the two ring neighbours of vertex _index1 into the second spinner, wrapping at both
     * ends. With 4 points and _index1 = 0, i1 wraps to 3 and i2 is 1, giving [name3, name1].
     * Position 0 is therefore the previous vertex and position 1 the next, which computePoints
     * relies on through _index2. An empty name list yields two empty labels.
     */
    public void updateSecondPointSpinner(){
        int i1 = _index1 - 1;
        if(i1 < 0)
            i1 = _pointNames.size() -  1;
        int i2 = _index1 + 1;
        if(i2 >= _pointNames.size())
            i2 = 0;

        String s1 = (i1 >= 0 && i1 < _pointNames.size())? _pointNames.get(i1) : "";
        String s2 = (i2 >= 0 && i2 < _pointNames.size())? _pointNames.get(i2) : "";

        ArrayList<String>  strings2 = new ArrayList<>();
        strings2.add(s1);
        strings2.add(s2);


        Spinner spinner2 = (Spinner) findViewById(R.id.spinnerSecondNodalPoint);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice,
                strings2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

    }

    @Override
    public void setResultCoord(){
    }

    @Override
    public String computeResultCoordinate() {

        // The result coordinate is cleared on every call and only set again at the end when all
        // checks pass, so an error leaves it null.
        if(_spres == null)
            _spres = new SelectedPoint();
        _spres.cooordinate = null;

        // Returns null on success and a message otherwise.
        if(_coordinates == null || _coordinates.size() == 0)
            return __("Select points");

        EditText editArea = (EditText) findViewById(R.id.editArea);
        String valueStr = editArea.getText().toString();
        // Text that fails to parse counts as 0, so it gets the same "Wrong area!" message as zero
        // or negative input.
        double area = 0;
        try {
            area = Double.parseDouble(valueStr);
        }
        catch(NumberFormatException nfe) {
            area = 0;
        }

        if(area <= 0)
                return __("Wrong area!");

        if(typeArea == AREA_TYPE.CUT_PERCENT ||
                typeArea == AREA_TYPE.KEEP_PERCENT ){
            // A percent must be strictly between 0 and 100, as both 0 and 100 would leave nothing
            // to split.
            if (area <= 0 || area >= 100)
                return  __("Wrong area percent!");

            _AreaStr = area + "%";
        }
        else if(typeArea == AREA_TYPE.CUT_M) {
            // An absolute area may not exceed the polygon's total area from CoGoMath.getArea; it
            // may equal it.
            double areaAll = CoGoMath.getArea(_coordinates);
            if (area > areaAll) {
                String err = String.format(__("Can't cut %1$.3fm2 from all %2$.4fm2"), area, areaAll);
                return err;
            }
            else
                _AreaStr = ConvertAndFormat.getInstance().areaToString(area);
        }
        else if(typeArea == AREA_TYPE.KEEP_M) {
            double areaAll = CoGoMath.getArea(_coordinates);
            if (area > areaAll) {
                String err = String.format(__("Can't keep %1$.3fm2 from all %2$.4fm2"), area, areaAll);
                return err;
            }
            else
                _AreaStr = ConvertAndFormat.getInstance().areaToString(area);
        }
        else
            _AreaStr = ConvertAndFormat.getInstance().areaToString(area);

        _area = area;

        // An empty coordinate marks that validation succeeded.
        _spres.cooordinate = new Coordinate();

        return null;
    }

    @Override
    public String getCoGoTaskParamString(){
        // Keep types produce "KeepArea=", cut types "CutArea=", and any other type an empty
        // string.
        String s;

        switch (typeArea) {
            case KEEP_M:
                s = "KeepArea=" + _AreaStr;
                break;
            case KEEP_PERCENT:
                s = "KeepArea=" + _AreaStr;
                break;
            case CUT_M:
                s =  "CutArea=" + _AreaStr;
                break;
            case CUT_PERCENT:
                s =  "CutArea=" + _AreaStr;
                break;
            default:
                s = "";
        }

        return s;
    }

    @Override
    public String computePoints() {

        _isOK = false;


        Coordinate[] ppCWS = _coordinates.toArray(new Coordinate[0]);
        double area = 0;
        double allArea = CoGoMath.getArea(_coordinates);

        // Converts the request into the area to keep. With allArea 1000: KEEP_PERCENT 30 gives
        // 300, CUT_M 200 gives 800, and CUT_PERCENT 25 gives 1000 - 250 = 750.
        switch (typeArea) {
            case KEEP_M:
                area = _area;
                break;
            case KEEP_PERCENT:
                area =  allArea * _area / 100;
                break;
            case CUT_M:
                area = allArea - _area;
                break;
            case CUT_PERCENT:
                area =  allArea - allArea * _area /100 ;
                break;
            default:
                area =  allArea;
                break;
        }

        // iEnd1 is the neighbour of the first nodal point in the chosen direction, iEnd2 is the
        // vertex after it, and iNew1 is the neighbour on the other side.
        int iEnd1 = 0;
        int iEnd2 = 0;
        int iNew1 = 0;

        // neighbours of the first nodal point, walking in the direction chosen by the second spinner
        if(_index2 == 1) {
            iEnd1 = _index1+ 1;
            iEnd2 = iEnd1 + 1;
            iNew1 = _index1- 1;
        }
        else {
            iEnd1 = _index1 - 1;
            iEnd2 = iEnd1 - 1;
            iNew1 = _index1 + 1;
        }

        // The index is wrapped once into range. With 5 points, _index1 = 3 and _index2 = 1, this
        // gives iEnd1 4, iEnd2 5 wrapped to 0, and iNew1 2.
        if(iEnd1 >= ppCWS.length)
            iEnd1 = 0;
        if(iEnd1 < 0)
            iEnd1 = ppCWS.length - 1;
        if(iEnd2 >= ppCWS.length)
            iEnd2 = 0;
        if(iEnd2 < 0)
            iEnd2 = ppCWS.length - 1;
        if(iNew1 >= ppCWS.length)
            iNew1 = 0;
        if(iNew1 < 0)
            iNew1 = ppCWS.length - 1;

        // A null or empty array from the task counts as failure.
        Coordinate[] ppNew = CoGoMath.PolygonParallelTask(ppCWS, _index1, iEnd1, iNew1, iEnd2, area);

        if(ppNew == null || ppNew.length == 0)
            return __("Can't compute coordinates!");


        // The side that was used (the nodal point and iEnd1) is recorded as _sp1 and _sp2, with
        // labels from _pointNames.
        _sp1 = new SelectedPoint();
        _sp1.name = _pointNames.get(_index1);
        _sp1.cooordinate = ppCWS[_index1];
        _sp2 = new SelectedPoint();
        _sp2.name = _pointNames.get(iEnd1);
        _sp2.cooordinate = ppCWS[iEnd1];

        EditText editText = (EditText) findViewById(R.id.editPResName);
        String pname = editText.getText().toString().trim();

        // Each computed vertex becomes a result point appended to _resultPoints, named by
        // generateNextPointName from the prefix typed in editPResName.
        for(Coordinate c : ppNew) {
            SelectedPoint p = new SelectedPoint();
            p.name = generateNextPointName(pname, p);
            p.cooordinate = c;
            _resultPoints.add(p);
        }

        return null;
    }

    public void updateAllArea(){

        // With no coordinates the total-area field is cleared.
        String areaStr = "";
        if(_coordinates != null) {
            double area = CoGoMath.getArea(_coordinates);
            areaStr = ConvertAndFormat.getInstance().areaToStringWithUnits(area);
        }

        EditText editAllArea = (EditText) findViewById(R.id.editAllArea);
        editAllArea.setText(areaStr);
    }

    @Override
    public ArrayList<?> getMapObjects(){

        ArrayList<Object> objects = new ArrayList<>();

        ConvertAndFormat conv = ConvertAndFormat.getInstance();


        // Selected points are drawn green and results red, and each set is joined into an outline.
        // Entries that are not SelectedPoint are skipped.
        VSComplexObject cobj = new VSComplexObject();
        Coordinate first = null;
        for(int i=0; i<_points.size(); i++) {
            Object obj = _points.get(i);
            if(obj instanceof SelectedPoint) {

                SelectedPoint p = (SelectedPoint)obj;
                p.drawableImage = R.drawable.green_circle;
                objects.add(p);

                Coordinate c = p.getCoordinateClone();
                // Map vertices are in WGS84, so each coordinate is converted before it is added.
                conv.toWGS84(c);
                cobj.addVertex(new VSVertex(c));
                if (first == null)
                    first = c;
            }
        }

        // Repeating the first vertex closes the outline. An empty outline object is still added.
        if(first!=null)
            cobj.addVertex(new VSVertex(first));

        objects.add(cobj);


        VSComplexObject cobj2 = new VSComplexObject();
        Coordinate first2 = null;
        for(int i=0; i<_resultPoints.size(); i++) {
            Object obj = _resultPoints.get(i);
            if(obj instanceof SelectedPoint) {

                SelectedPoint p = (SelectedPoint)obj;
                p.drawableImage = R.drawable.red_circle;
                objects.add(p);

                Coordinate c = p.getCoordinateClone();
                conv.toWGS84(c);
                cobj2.addVertex(new VSVertex(c));
                if (first2 == null)
                    first2 = c;
            }
        }

        if(first2!=null)
            cobj2.addVertex(new VSVertex(first2));

        objects.add(cobj2);


        return objects;
    }



    @Override
    public Map<String,String> getReportData(){

        Map<String,String> values = super.getReportData();

        // Adds the area title and the formatted area from the last successful validation to the
        // base report values.
        values.put("%AREA_TITLE%", titleForArea());
        values.put("%AREA%", _AreaStr);

        return values;
    }

}
