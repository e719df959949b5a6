/*
 * Moves the selected points by one shared displacement, given as a bearing, a distance and a
 * height value, and keeps those inputs in the "Move" ini group. computeResultCoordinate parses the
 * three edits and solves the direct task from a zero origin. The north, east and height shift it
 * gets goes into _dN, _dE and _dH. computeResultCoordinateInItteration then adds that shift to a
 * clone of each source point. The formatted input strings also set by computeResultCoordinate feed
 * the parameter string and the report.
 */
package com.eldenia.cogo;

import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.ArrayList;
import java.util.Map;

public class CoGoMoveActivity extends CoGoBaseActivity {

    /**
     * Copied from the move-existing radio button at the end of a successful
     * computeResultCoordinate; false until then.
     */
    public boolean _isMoveExisting = false;

    /**
     * Shift from the zero origin found by computeResultCoordinate, added unchanged to every source
     * point.
     */
    public double _dN;
    public double _dE;
    public double _dH;

    /**
     * Display forms of the parsed inputs, read by getCoGoTaskParamString and getReportData.
     */
    public String _BStr;
    public String _DStr;
    public String _DHStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_move);
        setSelectPointsListener();
        setBControls();
        setDControls();
        setDHControls();
        loadDataFromIni();
        setCreateButtonListener();
    }

    @Override
    public void setResultCoord() {
        // Result points are built per source point in computePoints()
    }

    @Override
    public String getIniGroup(){
        return "Move";
    }

    /**
     * Texts default to "0.0" when a key is missing; the move/create radios are set to opposite
     * values so exactly one ends up checked.
     */
    public void loadDataFromIni()
    {
        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        String b = iniFile.extractIniValue(group, "B", "0.0");
        String d = iniFile.extractIniValue(group, "D", "0.0");
        String dh = iniFile.extractIniValue(group, "DH", "0.0");
        typeB = stringToBType(iniFile.extractIniValue(group, "BType", ""));
        typeD = stringToDType(iniFile.extractIniValue(group, "DType", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(group, "DHType", ""));

        //b
        Button btnB = (Button) this.findViewById(R.id.buttonB);
        btnB.setText(titleForB());

        EditText edtB = (EditText) this.findViewById(R.id.editB);
        // An EditText applies its filters to setText too, so they are cleared to show the stored
        // bearing as saved, and the 360-degree filter is put back for typing.
        edtB.setFilters(new InputFilter[0]);
        edtB.setText(b );
        edtB.setFilters(new InputFilter[] { new DegreeInputFilter(360) });
        setChangeResultDependsOnEdit(edtB);
        setBControlTitle();


        //d
        Button btnD = (Button) this.findViewById(R.id.buttonD);
        btnD.setText(titleForD());

        EditText edtD = (EditText) this.findViewById(R.id.editD);
        edtD.setText(d);
        setChangeResultDependsOnEdit(edtD);
        setDControlTitle();

        //dh
        Button btnH = (Button) this.findViewById(R.id.buttonH);
        btnH.setText(titleForDH());

        EditText edtH = (EditText) this.findViewById(R.id.editH);
        setChangeResultDependsOnEdit(edtH);

        edtH.setText(dh );
        setDHControlTitle();

        boolean isMoveExisting = iniFile.extractIniValueBool(group, "Existing", false);

        ((RadioButton)findViewById(R.id.radioMoveExisting)).setChecked(isMoveExisting);
        ((RadioButton)findViewById(R.id.radioCreateNew)).setChecked(!isMoveExisting);
    }

    @Override
    public void saveDataToIni()
    {

        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        // Removing the group first means keys from an earlier save that are not rewritten below do
        // not linger.
        iniFile.removeGroup(group);

        //b
        EditText edt = (EditText) this.findViewById(R.id.editB);
        String b = edt.getText().toString();

        //d
        edt = (EditText) this.findViewById(R.id.editD);
        String d = edt.getText().toString();

        //dh
        edt = (EditText) this.findViewById(R.id.editH);
        String dh = edt.getText().toString();

        iniFile.setValue(group, "B", b); iniFile.setValue(group, "BType", BTypeToString(typeB));
        iniFile.setValue(group, "D", d); iniFile.setValue(group, "DType", DTypeToString(typeD));
        iniFile.setValue(group, "DH", dh); iniFile.setValue(group, "DHType", DHTypeToString(typeDH));

        RadioButton rbt = (RadioButton)findViewById(R.id.radioMoveExisting);
        boolean isMoveExisting = rbt.isChecked();
        // Written as "1" or "0" and read back with extractIniValueBool in loadDataFromIni.
        iniFile.setValue(group, "Existing", isMoveExisting?"1":"0");

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public String computeResultCoordinate(){

        if (_coordinates == null || _coordinates.size() == 0)
            return __("Select points");

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();

        //b
        EditText edt = (EditText) this.findViewById(R.id.editB);
        String bs = edt.getText().toString().replace( ',', '.' ).trim();
        double b = convertAndFormat.stringToAngle(bs);
        if ( Double.isNaN( b ) ) {
            return __("Wrong bearing!");
        }

        //d
        edt = (EditText) this.findViewById(R.id.editD);
        String ds = edt.getText().toString().replace( ',', '.' ).trim();
        double d = convertAndFormat.stringToHeight(ds);
        if ( Double.isNaN( d ) ) {
            return __("Wrong distance!");
        }

        //dh
        edt = (EditText) this.findViewById(R.id.editH);
        double dh=0.0;
        // Only the ANGLE type reads the height field as an angle; every other type parses it as a
        // length.
        if( typeDH == DH_TYPE.ANGLE ) {
            String dhs = edt.getText().toString().replace( ',', '.' ).trim();
            dh = convertAndFormat.stringToAngle(dhs);
            _DHStr = convertAndFormat.angleToStringUpToSec1( dh );
        }
        else {
            String dhs = edt.getText().toString().replace( ',', '.' ).trim();
            dh = convertAndFormat.stringToHeight(dhs);
            _DHStr = convertAndFormat.heightToStringWithUnits(dh);
        }
        if ( Double.isNaN( dh ) ) {
            return __("Wrong height difference!");
        }

        _BStr = convertAndFormat.angleToStringUpToSec1(b);
        _DStr = convertAndFormat.heightToStringWithUnits(d);

        // The bearing is formatted in degrees above and only then converted, since the direct task
        // is given radians.
        b = DEG2RAD.Deg2Rad(b);

        // With the start at zero in the current coordinate system, the returned point is the shift
        // itself, not an absolute position.
        Coordinate ccd = new Coordinate( convertAndFormat.getCWS().csid, 0.0, 0.0, 0.0 );
        Coordinate cc = null;

        // A horizontal distance is passed as is and only the height shift varies: ANGLE gives
        // d·tan(angle), and SLOPE reads dh as percent (d=10, dh=5 gives 0.5). H adds no height,
        // then writes dh into the height. Any other type gives no displacement at all.
        if( typeD == D_TYPE.HORIZONTAL ){
            if( typeDH == DH_TYPE.ANGLE ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d, (d * Math.tan(DEG2RAD.Deg2Rad(dh))));
            }else if( typeDH == DH_TYPE.DH ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d, dh);
            }else if( typeDH == DH_TYPE.SLOPE ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d, (d * dh / 100.0));
            }else if( typeDH == DH_TYPE.H ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d, 0.0);
                if( cc!= null ) cc.setH(dh);
            }else {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, 0.0, 0.0);
            }
        }else if( typeD == D_TYPE.SLANT ) {
            if( typeDH == DH_TYPE.ANGLE ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, (d * Math.cos(DEG2RAD.Deg2Rad(dh))), d * Math.sin(DEG2RAD.Deg2Rad(dh)));
            }else if( typeDH == DH_TYPE.DH ) {
                double hd = (d * d - dh * dh);
                // A height difference longer than the slant distance leaves no real horizontal
                // part, so an error is returned instead of a square root of a negative number.
                if( hd < 0.0 ) return __("Wrong slope distance and height!");
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, Math.sqrt(hd), dh);
            }else if( typeDH == DH_TYPE.SLOPE ){
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d / Math.sqrt(1.0 + (dh / 100.0) * (dh / 100.0)), (d * (dh / 100.0) / Math.sqrt(1.0 + (dh / 100.0) * (dh / 100.0))));
            }else if( typeDH == DH_TYPE.H ) {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, d, 0.0);
                if( cc!= null ) cc.setH(dh);
            }else {
                cc = CoGoMath.DirectTask_3DH(ccd, b, 0.0, 0.0, 0.0);
            }
        }

        // Returning here keeps the previous shift fields untouched.
        if( cc == null || Double.isNaN( cc.n() ) || Double.isNaN( cc.e() ) )
            return __("Can't compute coordinates!");

        _dN = cc.n();
        _dE = cc.e();
        _dH = cc.h();

        _isMoveExisting = ((RadioButton) findViewById(R.id.radioMoveExisting)).isChecked();
        _spres = new SelectedPoint();

        return null;
    }

    @Override
    public Coordinate computeResultCoordinateInItteration(Coordinate ccs){
        // Shifts a clone, leaving the source coordinate as it was.
        Coordinate cc = ccs.clone();
        cc.setN(ccs.n()+_dN);
        cc.setE(ccs.e()+_dE);
        cc.setH(ccs.h()+_dH);
        return cc;
    }


    @Override
    public String getCoGoTaskParamString(){
        // Uses the strings of the last computeResultCoordinate call; a field never set is
        // concatenated as "null".
        return "B="+_BStr+";D="+_DStr+";DH="+_DHStr;
    }

    @Override
    public String computePoints(){
        iterateAllSourcePointsToResultPoints();
        return null;
    }


    @Override
    public ArrayList<?> getMapObjects(){
        ArrayList<Object> mapObjects = new ArrayList<Object>();

        for(int sp_index=0;sp_index<_points.size(); sp_index++){
            Object obj = _points.get(sp_index);
            if(obj instanceof SelectedPoint){
                SelectedPoint sp = (SelectedPoint)obj;
                sp.drawableImage = R.drawable.green_circle;
                mapObjects.add(sp);
            }
        }
        for(int sp_index=0;sp_index<_resultPoints.size(); sp_index++){
            Object obj = _resultPoints.get(sp_index);
            if(obj instanceof SelectedPoint){
                SelectedPoint sp = (SelectedPoint)obj;
                sp.drawableImage = R.drawable.red_circle;
                mapObjects.add(sp);
            }
        }

        return mapObjects;
    }


    @Override
    public Map<String, String> getReportData(){

        // These placeholders carry real values only after a successful computeResultCoordinate.
        Map<String, String> mapData = super.getReportData();

        mapData.put("%B%", _BStr);
        mapData.put("%D%", _DStr);
        mapData.put("%DH%", _DHStr);

        return mapData;
    }

}
