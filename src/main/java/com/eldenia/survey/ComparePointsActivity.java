/*
 * Screen comparing a stored job point, looked up by settings._pointName, with the current survey
 * result from SurveyModel. On each resume it loads the stored point, either as a GNSS SurveyPoint
 * or, for a total station, as a TSEpoch built from the TSPoint's coordinate and measurement. It
 * converts both coordinates with toCWS, computes the N, E and H differences and the 2D and 3D
 * distances, and colours every field against fixed thresholds. The three buttons close the screen
 * with a result code: OK for apply, CANCELED for cancel and 1 for resurvey, leaving the caller to
 * act on it.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;

public class ComparePointsActivity extends JavadActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_compare_points);
    }
    
    @Override
    public void onResume() {
        // All values are rebuilt on every resume, so returning to this screen shows the latest
        // model result.
        super.onResume();
        ConvertAndFormat converter = ConvertAndFormat.getInstance();
        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel model = SurveyModel.getInstance();
        
        // The device type decides where the stored point is looked up: job survey points for GNSS,
        // TS points for a total station.
        final boolean isTS = ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS;
        
        GPSEpoch point = null;
        JobDB jobDB = JobDB.getInstance();
        if ( !isTS ) {
            SurveyObject so = jobDB.findSurveyPoint(settings._pointName);
            // An object that is found but is not a SurveyPoint is treated the same as a missing
            // point.
            if ( so == null || !(so instanceof SurveyPoint) )
                point = null;
            else
                point = ((SurveyPoint)so).position;
        }
        else {
            TSPoint tsPoint = jobDB.findTSPoint( settings._pointName);
            if ( tsPoint != null ) {
                TSEpoch epoch = new TSEpoch();
                // toCWS converts its argument in place, so a clone is converted rather than the
                // TSPoint's own coordinate object.
                Coordinate point_nea = tsPoint.getCoordinate().clone();
                converter.toCWS(point_nea);
                epoch.setNEH(point_nea.n(), point_nea.e(), point_nea.h(), point_nea.csid);
                TSMeasurement measurement = tsPoint.measurement;
                // Angles and distance are copied only when the measurement carries them; otherwise
                // the epoch holds only the NEH position.
                if ( measurement != null && measurement.hasHAVAD  )
                    epoch.setHAZAD(measurement.ha, measurement.za, measurement.distance, measurement.distance_type);
                point = epoch;
            }
            else
                point = null;
        }
        
        GPSEpoch result = model.getResultGpsEpoch();
        
        Coordinate point_nea = point == null ? null : point.getCoordinate();
        Coordinate result_nea = result == null ? null : result.getCoordinate();
                    
        if ( point_nea != null )
            converter.toCWS(point_nea);

        if ( result_nea != null )
            converter.toCWS(result_nea);
        
        // Placeholders for N, E and H are kept whenever the coordinate is missing.
        String[] point_strings = { "---", "---", "---"};
        if ( point_nea != null )
            point_strings = converter.coordinateToStrings(point_nea);
        
        String[] result_strings = { "---", "---", "---"};
        if ( result_nea != null )
            result_strings = converter.coordinateToStrings(result_nea);
        

        // The differences stay NaN when either coordinate is missing. Math.abs(NaN) < 0.1 is
        // false, so the difference fields are then drawn in the error colour.
        double dn = Double.NaN;
        double de = Double.NaN;
        double dh = Double.NaN;
        
        String dn_str = "---";
        String de_str = "---";
        String dh_str = "---";
        
        String dist_str = "---";
        String dist_3d_str = "---";
        
        double d2D = Double.NaN;
        double d3D = Double.NaN;
        // Differences are stored point minus result. Example: dn 0.03, de 0.04 and dh 0.12 give
        // d2D = 0.05 and d3D = sqrt(0.0025 + 0.0144) = 0.13.
        if ( point_nea != null && result_nea != null ) {
            dn = point_nea.n() - result_nea.n();
            de = point_nea.e() - result_nea.e();
            dh = point_nea.h() - result_nea.h();
            
            double d = dn*dn + de*de;
            d2D = Math.sqrt(d);
            d3D = Math.sqrt( d + dh*dh );
            
            dn_str = converter.distanceToStringWithUnits(dn);
            de_str = converter.distanceToStringWithUnits(de);
            dh_str = converter.distanceToStringWithUnits(dh);
            
            dist_str = converter.distanceToStringWithUnits(d2D);
            dist_3d_str = converter.distanceToStringWithUnits(d3D);
        }
        
        
        
        TextView textName1 = (TextView)findViewById(R.id.textNameValue1);
        TextView textName2 = (TextView)findViewById(R.id.textNameValue2);
        textName1.setText(settings._pointName);
        textName2.setText(__("Surveying"));
        
        TextView textSolution1 = (TextView)findViewById(R.id.textSolutionTypeValue1);
        TextView textSolution2 = (TextView)findViewById(R.id.textSolutionTypeValue2);
        
        TextView textHrms1 = (TextView)findViewById(R.id.textHRMSValue1);
        TextView textHrms2 = (TextView)findViewById(R.id.textHRMSValue2);
        
        TextView textVrms1 = (TextView)findViewById(R.id.textVRMSValue1);
        TextView textVrms2 = (TextView)findViewById(R.id.textVRMSValue2);
        
        TextView textN1 = (TextView)findViewById(R.id.textNValue1);
        TextView textN2 = (TextView)findViewById(R.id.textNValue2);

        TextView textE1 = (TextView)findViewById(R.id.textEValue1);
        TextView textE2 = (TextView)findViewById(R.id.textEValue2);
        
        TextView textH1 = (TextView)findViewById(R.id.textHValue1);
        TextView textH2 = (TextView)findViewById(R.id.textHValue2);
                
        TextView textdN = (TextView)findViewById(R.id.textDNValue);        
        TextView textdE = (TextView)findViewById(R.id.textDEValue);
        TextView textdH = (TextView)findViewById(R.id.textDHValue);
        TextView textDist = (TextView)findViewById(R.id.textDistValue);        
        TextView textDist3D = (TextView)findViewById(R.id.textDist3DValue);
        
        if ( point != null ) {
            String solution_type = GPSEpoch.solutionTypeToString(point.solution_type);
            // For solution type 4 with engines reported, the count is appended in brackets, for
            // example "(2)" for two engines.
            if ( point.solution_type == 4 && point.numberOfRTKEngines > 0 )
                solution_type += "(" + point.numberOfRTKEngines + ")";
            textSolution1.setText(solution_type);
            textHrms1.setText(converter.heightToStringWithUnits(point.rms_h));
            textVrms1.setText(converter.heightToStringWithUnits(point.rms_v));
            
            // Only solution type 4 gets the OK colour. RMS values at or above 0.1 horizontal or
            // 0.2 vertical fall back to the normal colour rather than the error colour.
            textSolution1.setTextColor(point.solution_type == 4 ? colorOK() : colorError() );
            textHrms1.setTextColor( point.rms_h < 0.1 ? colorOK() : colorNormal());
            textVrms1.setTextColor(point.rms_v < 0.2 ? colorOK() : colorNormal() );            
        }
        else {
            textSolution1.setText("---");
            textHrms1.setText("---");
            textVrms1.setText("---");
            
            // With no stored point, all three quality fields show "---" in the error colour.
            textHrms1.setTextColor(colorError());
            textVrms1.setTextColor(colorError());
            textSolution1.setTextColor(colorError());
        }
            
        textN1.setText(point_strings[0]);
        textE1.setText(point_strings[1]);
        textH1.setText(point_strings[2]);        
        if ( result != null ) {
            String solution_type = GPSEpoch.solutionTypeToString(result.solution_type);
            if ( result.solution_type == 4 && result.numberOfRTKEngines > 0 )
                solution_type += "(" + result.numberOfRTKEngines + ")";
            textSolution2.setText(solution_type);
            textHrms2.setText(converter.heightToStringWithUnits(result.rms_h));
            textVrms2.setText(converter.heightToStringWithUnits(result.rms_v));

            textSolution2.setTextColor(result.solution_type == 4 ? colorOK() : colorError() );
            textHrms2.setTextColor( result.rms_h < 0.1 ? colorOK() : colorNormal());
            textVrms2.setTextColor(result.rms_v < 0.2 ? colorOK() : colorNormal() );            
        }
        else {
            textSolution2.setText("---");
            textHrms2.setText("---");
            textVrms2.setText("---");

            textHrms2.setTextColor(colorError());
            textVrms2.setTextColor(colorError());
            textSolution2.setTextColor(colorError());
        }
        
        textN2.setText(result_strings[0]);
        textE2.setText(result_strings[1]);
        textH2.setText(result_strings[2]);        
        
        // The thresholds are 0.1 for dN and dE, 0.3 for dH, 0.15 for the 2D distance and 0.2 for
        // the 3D distance, applied to the raw values rather than the formatted strings. In the
        // earlier example every field would be OK.
        textdN.setText(dn_str); textdN.setTextColor(Math.abs(dn) < 0.1 ? colorOK() : colorError() );
        textdE.setText(de_str); textdE.setTextColor(Math.abs(de) < 0.1 ? colorOK() : colorError());
        textdH.setText(dh_str); textdH.setTextColor(Math.abs(dh) < 0.1 + 0.2 ? colorOK() : colorError());
        textDist.setText(dist_str); textDist.setTextColor(d2D < 0.15  ? colorOK() : colorError());
        textDist3D.setText(dist_3d_str); textDist3D.setTextColor(d3D < 0.2 ? colorOK() : colorError() );

        Button buttonApply = (Button)findViewById(R.id.buttonApply);
        Button buttonCancel= (Button)findViewById(R.id.buttonCancel);
        Button buttonResurvey = (Button)findViewById(R.id.buttonResurvey);
        
        // The listeners are reattached on every resume, and each attachment replaces the previous
        // one.
        buttonApply.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 setResult(Activity.RESULT_OK,intent);
                 finish();
             }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 setResult(Activity.RESULT_CANCELED,intent);
                 finish();
             }
        });

        buttonResurvey.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 // The code 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
                 // can recognise a resurvey request.
                 setResult(1,intent);
                 finish();
             }
        });
        
    };
    
    public int colorNormal() {
        return isBlackTheme() ? Color.WHITE : Color.BLACK;
    }

    public int colorOK() {
        // On the black theme the OK colour equals the normal colour, so only the red error colour
        // stands out there.
        return isBlackTheme() ? Color.WHITE : Color.rgb(0,98,0);
    }
    
    public int colorError() {
        return Color.RED;
    }


}
