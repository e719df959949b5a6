/*
 * Finds one point by going a distance from P1 toward P2, then turning left or right by a quarter
 * turn for a second offset distance. Its height is set by one of several height-value types, and
 * its inputs persist in the "Offset" ini group. computeResultCoordinate parses the edits and takes
 * the bearing, height value and distance of P1→P2 from the inverse task. From these it builds the
 * intermediate point _pi and, from _pi, the result in _spres. getMapObjects and the report then
 * read _pi, _spres and the formatted strings.
 */
package com.eldenia.cogo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.storage.VSVertex;
import com.eldenia.utils.IniFile;

import java.util.ArrayList;
import java.util.Map;

public class CoGoOffsetActivity extends CoGoBaseActivity {

    /**
     * Point at distance D along P1→P2, kept so the construction lines can be drawn.
     */
    public Coordinate _pi;
    public String _DStr;
    public String _OffsetStr;
    public String _DHStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_cogo_offset);
        setSelectPoint1Listener();
        setSelectPoint2Listener();
        setSwapPointsListeners();
        setP1P2Table();
        setCreateButtonListener();
        setDControls();
        setD2Controls();
        setLeftRightControls();
        setDHControls();
        loadDataFromIni();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkResultPointName();
    }


    @Override
    public String getIniGroup(){
        return "Offset";
    }

    /**
     * Fills the edits and controls first and selects the stored points last.
     */
    public void loadDataFromIni()
    {
        String group = getIniGroup();
        IniFile iniFile = getIniFile();

        _sp1 = getPoint1FromIni(iniFile, group);
        _sp2 = getPoint2FromIni(iniFile, group);

        String d = iniFile.extractIniValue(group, "D", "0.0");
        String d2 = iniFile.extractIniValue(group, "D2", "0.0");
        String dh = iniFile.extractIniValue(group, "DH", "0.0");

        typeD = stringToDType(iniFile.extractIniValue(group, "DType", ""));
        typeD2 = stringToDType(iniFile.extractIniValue(group, "D2Type", ""));
        typeDH = stringToDHType(iniFile.extractIniValue(group, "DHType", ""));
        leftright = stringToLeftRight(iniFile.extractIniValue(group, "LeftRight", ""));

        RadioButton rbt = (RadioButton)findViewById(R.id.radioLeft);
        // Each radio is checked only when leftright equals its own direction.
        rbt.setChecked(leftright == LEFT_RIGHT.LEFT_DIRECTION);

        rbt = (RadioButton)findViewById(R.id.radioRight);
        rbt.setChecked(leftright == LEFT_RIGHT.RIGHT_DIRECTION);


        //d
        Button btnH = (Button) this.findViewById(R.id.buttonD);
        btnH.setText(titleForD());

        EditText edtH = (EditText) this.findViewById(R.id.editD);
        edtH.setText(d);
        setChangeResultDependsOnEdit(edtH);
        setDControlTitle();

        //d2
        btnH = (Button) this.findViewById(R.id.buttonD2);
        btnH.setText(titleForD2());

        edtH = (EditText) this.findViewById(R.id.editD2);
        edtH.setText(d2);
        setChangeResultDependsOnEdit(edtH);
        setD2ControlTitle();

        //dh
        btnH = (Button) this.findViewById(R.id.buttonH);
        btnH.setText(titleForDH());

        edtH = (EditText) this.findViewById(R.id.editH);
        setChangeResultDependsOnEdit(edtH);

        edtH.setText(dh);
        setDHControlTitle();

        selectP1(_sp1);
        selectP2(_sp2);
    }

    @Override
    public void saveDataToIni()
    {
        String group = getIniGroup();
        IniFile iniFile = getIniFile();
        // Clearing the group first drops keys from an earlier save that are not rewritten below.
        iniFile.removeGroup(group);

        savePoint1ToIniFile(iniFile, group, _sp1);
        savePoint2ToIniFile(iniFile, group, _sp2);

        //d
        EditText edt = (EditText) this.findViewById(R.id.editD);
        String d = edt.getText().toString();

        //d2
        edt = (EditText) this.findViewById(R.id.editD2);
        String d2 = edt.getText().toString();

        //dh
        edt = (EditText) this.findViewById(R.id.editH);
        String dh = edt.getText().toString();

        iniFile.setValue(group, "D", d); iniFile.setValue(group, "DType", DTypeToString(typeD));
        iniFile.setValue(group, "D2", d2); iniFile.setValue(group, "D2Type", DTypeToString(typeD2));
        iniFile.setValue(group, "DH", dh); iniFile.setValue(group, "DHType", DHTypeToString(typeDH));
        iniFile.setValue(group, "LeftRight", LeftRightToString(leftright));

        iniFile.saveIniFile(iniFileName(), iniFile.getString());
    }

    @Override
    public String computeResultCoordinate(){

        if( _spres == null ) _spres = new SelectedPoint();
        _spres.cooordinate = null;

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        //d
        EditText edt = (EditText) this.findViewById(R.id.editD);
        String ds = edt.getText().toString().replace( ',', '.' ).trim();
        double d = convertAndFormat.stringToHeight(ds);
        if ( Double.isNaN( d ) ) {
            return __("Wrong distance!");
        }
        _DStr = convertAndFormat.heightToStringWithUnits(d);

        //d2
        edt = (EditText) this.findViewById(R.id.editD2);
        String d2s = edt.getText().toString().replace( ',', '.' ).trim();
        double d2 = convertAndFormat.stringToHeight(d2s);
        if ( Double.isNaN( d2 ) ) {
            return __("Wrong offset distance!");
        }
        _OffsetStr = convertAndFormat.heightToStringWithUnits(d2);

        //dh
        double dh=0.0;
        edt = (EditText) this.findViewById(R.id.editH);
        if( typeDH == DH_TYPE.ANGLE ) {
            String dhs = edt.getText().toString().replace( ',', '.' ).trim();
            dh = convertAndFormat.stringToAngle(dhs);
        }
        else{
            String dhs = edt.getText().toString().replace( ',', '.' ).trim();
            dh = convertAndFormat.stringToHeight(dhs);
        }

        if (Double.isNaN(dh)) {
            return __("Wrong height difference!");
        }
        // Formatted the same way the field was parsed: as an angle for ANGLE, as a length
        // otherwise.
        _DHStr = typeDH == DH_TYPE.ANGLE ? convertAndFormat.angleToStringUpToSec1(dh) : convertAndFormat.heightToStringWithUnits(dh);

        // dz scales the InverseTaskDH value by d/distance, so _pi follows the height trend of
        // P1→P2; a value of 2 over a distance of 100 with d=25 gives 0.5. A zero distance makes
        // that division non-finite.
        double b = CoGoMath.InverseTaskBearing( _sp1.cooordinate, _sp2.cooordinate );
        double dh_angle = CoGoMath.InverseTaskDH( _sp1.cooordinate, _sp2.cooordinate );
        double distance = CoGoMath.InverseTaskDistance( _sp1.cooordinate, _sp2.cooordinate );
        double dz = dh_angle*d/distance;

        _pi = CoGoMath.DirectTask_3DH( _sp1.cooordinate, b, 0.0, d, dz );
        // A horizontal D gives _pi the height of P1 instead of the trend height.
        if( typeD == D_TYPE.HORIZONTAL ) {
            _pi.c[2] = _sp1.cooordinate.h();
        }

        // The offset direction is the P1→P2 bearing in radians turned a quarter turn: minus for
        // left, plus for right. Any leftright other than RIGHT_DIRECTION counts as left.
        double b2 = b - Math.PI/2.0;
        if( leftright == LEFT_RIGHT.RIGHT_DIRECTION )
            b2 = b + Math.PI/2.0;

        Coordinate cc = null;
        // Horizontal offset: the height change depends on the type, e.g. SLOPE with dh=4 and d2=50
        // gives 2. H adds none and then sets the result height to dh. Other types zero d2, so the
        // result coincides with _pi.
        if( typeD2 == D_TYPE.HORIZONTAL ) {
            double dhz=0.0;
            if( typeDH == DH_TYPE.ANGLE ) {
                dhz = d2 * Math.tan( DEG2RAD.Deg2Rad(dh));
            }else if( typeDH == DH_TYPE.DH ){
                dhz = dh;
            }else if( typeDH == DH_TYPE.SLOPE ) {
                dhz = dh*d2/100.0;
            }else if( typeDH == DH_TYPE.H ){
                dhz = 0.0;
            }else {
                d2 = 0.0;
            }

            cc = CoGoMath.DirectTask_3DH( _pi, b2, 0.0, d2, dhz );
            if( cc!= null && typeDH == DH_TYPE.H ) cc.setH(dh);
        }else if( typeD2 == D_TYPE.SLANT ) {
            double dhz = 0.0;
            double d1 = 0.0;
            if( typeDH == DH_TYPE.ANGLE ) {
                d1 = d2*Math.cos( DEG2RAD.Deg2Rad(dh) );
                dhz = d2*Math.sin( DEG2RAD.Deg2Rad(dh) );
            }else if( typeDH == DH_TYPE.DH ){
                double hd = (d2*d2 - dh*dh);
                if( hd < 0.0 )
                    return __("Wrong slope distance and height!");
                d1 = Math.sqrt(hd);
                dhz = dh;
            }else if( typeDH == DH_TYPE.SLOPE ) {
                d1 = d2 / Math.sqrt(1.0 + (dh/100.0) * (dh/100.0));
                dhz = dh*d1/100.0;
            }else if( typeDH == DH_TYPE.H ){
                d1 = d2;
                dhz = 0.0;
            }

            cc = CoGoMath.DirectTask_3DH( _pi, b2, 0.0, d1, dhz );
            if( cc!= null && typeDH == DH_TYPE.H ) cc.setH(dh);
        }



        // cc is still null when typeD2 is neither HORIZONTAL nor SLANT, so that case also ends
        // here with the error text.
        if( cc == null || Double.isNaN( cc.n() ) || Double.isNaN( cc.e() ) )
            return __("Can't compute coordinates!");

        // Stored only after conversion to the current coordinate system succeeds; on failure the
        // result stays null.
        if( !convertAndFormat.toCWS(cc) )
            return __("Can't convert coordinates to currect coordinate system!");

        _spres.cooordinate = cc;
        return null;
    }


    @Override
    public String getCoGoTaskParamString(){

        // Point names are quoted, and Dir reads Left for every value except RIGHT_DIRECTION.
        return "P1='"+_sp1.name+"';P2='"+_sp2.name
                +"';D="+_DStr+";Offset="+_OffsetStr
                + ";Dir="+(leftright == LEFT_RIGHT.RIGHT_DIRECTION ? "Right":"Left")
                +";DH="+_DHStr;

    }

    @Override
    public ArrayList<?> getMapObjects(){
        ArrayList<Object> mapObjects = new ArrayList<Object>();

        _sp1.drawableImage = R.drawable.green_circle;
        _sp2.drawableImage = R.drawable.green_circle;
        _spres.drawableImage = R.drawable.red_circle;

        mapObjects.add(_sp1);
        mapObjects.add(_sp2);
        mapObjects.add(_spres);

        Coordinate cc1 = _sp1.cooordinate.clone();
        Coordinate cc2 = _sp2.cooordinate.clone();
        Coordinate ccPi = _pi.clone();
        Coordinate ccRes = _spres.cooordinate.clone();

        ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
        convertAndFormat.toWGS84(cc1);
        convertAndFormat.toWGS84(cc2);
        convertAndFormat.toWGS84(ccPi);
        convertAndFormat.toWGS84(ccRes);

        VSComplexObject line12 = new VSComplexObject(); mapObjects.add(line12);
        line12.addVertex(new VSVertex(cc1)); line12.addVertex(new VSVertex(cc2));

        VSComplexObject lineP1Pi = new VSComplexObject(); mapObjects.add(lineP1Pi);
        lineP1Pi.addVertex(new VSVertex(cc1)); lineP1Pi.addVertex(new VSVertex(ccPi));
        lineP1Pi.representation.linecolor = Color.RED;

        VSComplexObject linePiRes = new VSComplexObject(); mapObjects.add(linePiRes);
        linePiRes.addVertex(new VSVertex(ccPi)); linePiRes.addVertex(new VSVertex(ccRes));
        linePiRes.representation.linecolor = Color.RED;

        return mapObjects;
    }

    @Override
    public Map<String, String> getReportData(){
        // The three placeholders come from the strings of the last computeResultCoordinate call.
        Map<String, String> mapData = super.getReportData();

        mapData.put("%D%", _DStr);
        mapData.put("%OFFSET%", _OffsetStr);
        mapData.put("%DH%", _DHStr);

        return mapData;
    }

}
