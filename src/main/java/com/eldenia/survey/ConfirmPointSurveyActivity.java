/*
 * Shows a confirmation screen for a point that has just been measured, and returns the user's
 * choice to the caller as an activity result. Each resume reads the shared SurveySettings and
 * SurveyModel singletons and fills in the solution quality, grid coordinates and the distance to
 * the base or station. Apply writes the edited description and code back into the settings, then
 * returns RESULT_OK with the point name. Cancel returns RESULT_CANCELED and Resurvey returns
 * RESULT_FIRST_USER. The antenna button snapshots the current antenna setup into fields and opens
 * an editor with request code 111. When the editor returns, the result height is shifted by the
 * difference between the old and new full antenna heights.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;

import java.util.Date;

public class ConfirmPointSurveyActivity extends JavadActivity
{
    /**
     * Snapshot of the antenna setup taken just before the editor opens. onActivityResult compares
     * it with the settings as they are afterwards. It is kept in the saved instance state so the
     * correction still works if the activity is recreated while the editor is open.
     */
    public String _antennaId;
    public double _antennaHeight;
    public SurveySettings.AntennaHeightType _antennaHeightType;
    public double _antennaVerticalOffset;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_confirm_point_survey);
        // Only a recreated activity restores the snapshot. On first creation the fields keep their
        // defaults (null and zero) until the antenna button is pressed.
        if(savedInstanceState != null)
        {
            _antennaId = savedInstanceState.getString("SnapAntennaId");
            _antennaHeight = savedInstanceState.getDouble("SnapAntennaHeight");
            _antennaHeightType = (SurveySettings.AntennaHeightType)savedInstanceState.getSerializable("SnapAntennaHeightType");
            _antennaVerticalOffset = savedInstanceState.getDouble("SnapAntennaVerticalOffset");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These keys must match the ones read back in onCreate, or a restored snapshot comes back
        // empty.
        super.onSaveInstanceState(outState);
        outState.putString("SnapAntennaId", _antennaId);
        outState.putDouble("SnapAntennaHeight", _antennaHeight);
        outState.putSerializable("SnapAntennaHeightType", _antennaHeightType);
        outState.putDouble("SnapAntennaVerticalOffset", _antennaVerticalOffset);
    }
    
    @Override
    public void onResume()
    {
        // The whole screen, listeners included, is rebuilt on every resume. Android delivers
        // onActivityResult before onResume, so a height corrected after the antenna editor returns
        // is shown here.
        super.onResume();
        SurveySettings settings = SurveySettings.getInstance();
        SurveyModel model = SurveyModel.getInstance();
        
        TextView tvName = (TextView)findViewById(R.id.textNameValue);
        tvName.setText(settings._pointName);

        View viewRow9D = findViewById(R.id.tableRow9D);
        // When the flag is off the row is hidden and its editor is not filled. The Apply handler
        // checks the same flag, so a hidden field never overwrites the stored description.
        viewRow9D.setVisibility(settings._showDescriptionView?View.VISIBLE:View.GONE);
        if(settings._showDescriptionView)
        {
            EditText etName = (EditText)findViewById(R.id.editDescriptionValue);
            etName.setText(settings._pointDescription);
        }
        
        View viewRow9C = findViewById(R.id.tableRow9C);
        viewRow9C.setVisibility(settings._showCodeView?View.VISIBLE:View.GONE);
        if(settings._showCodeView)
        {
            EditText etCode = (EditText)findViewById(R.id.editCodeValue);
            etCode.setText(settings._pointCode);
        }
        
        TextView tvSolutionType = (TextView)findViewById(R.id.textSolutionTypeValue);
        TextView tvHRMS = (TextView)findViewById(R.id.textHRMSValue);
        TextView tvVRMS = (TextView)findViewById(R.id.textVRMSValue);
        TextView tvNOOfSolutions = (TextView)findViewById(R.id.textEpochsValue);
        TextView tvTime = (TextView)findViewById(R.id.textTimeValue);
        
        GPSEpoch lc = model.getResultGpsEpoch();
        ConvertAndFormat cnf = ConvertAndFormat.getInstance();
        // With no result epoch, every quality field shows dashes in the error colour.
        if(lc != null)
        {
            String solutionType = "";
            // GNSS devices label the solution by its type. Total station epochs show "A+C" or "C"
            // depending on hasHAVAD. Any other case leaves the label empty.
            if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            {
                solutionType = GPSEpoch.solutionTypeToString(lc.solution_type);
                // solution type 4: fixed RTK solution
                if(lc.solution_type == 4 && lc.numberOfRTKEngines > 0)
                {
                    // For example, a fixed solution from 2 RTK engines gets "(2)" appended to its
                    // type name.
                    solutionType += "(" + lc.numberOfRTKEngines + ")";
                }
            }
            else if(lc instanceof TSEpoch)
            {
                solutionType = __(((TSEpoch)lc).hasHAVAD?"A+C":"C"); 
            }
            tvSolutionType.setText(solutionType);
            // Type 4 is shown in the OK colour, type 2 in the normal colour, and every other type
            // in red.
            tvSolutionType.setTextColor((lc.solution_type == 4) ? colorOK() : (lc.solution_type == 2) ? colorNormal() : colorError());
            tvHRMS.setText(cnf.heightToStringWithUnits(lc.rms_h));
            // The comparisons are strict, so an HRMS of exactly 0.10 or a VRMS of exactly 0.20 is
            // shown in the normal colour.
            tvHRMS.setTextColor((lc.rms_h < 0.10) ? colorOK() : colorNormal());
            tvVRMS.setText(cnf.heightToStringWithUnits(lc.rms_v));
            tvVRMS.setTextColor((lc.rms_v < 0.20) ? colorOK() : colorNormal());

            // Shows accepted epochs against the configured occupation, e.g. "7 / 10". The OK
            // colour needs every epoch accepted and at least five in total: 5 of 5 is OK, while 4
            // of 4 and 9 of 10 are not.
            tvNOOfSolutions.setText(model._accepted_epoch_count + " / " + settings._occupationTimeRTK);
            tvNOOfSolutions.setTextColor(((model._accepted_epoch_count == model._total_epoch_count) && model._total_epoch_count >= 5) ? colorOK() : colorNormal());
            
            Date startTime = SurveySettings.getInstance()._startTime;
            // The elapsed time is the end time minus the start time in milliseconds, formatted by
            // the model.
            long durationInMilliseconds = SurveySettings.getInstance()._endTime.getTime() - startTime.getTime();
            tvTime.setText(model.getTimeDifferenceString(this, durationInMilliseconds));
        }
        else
        {
            tvSolutionType.setText("---");
            tvHRMS.setText("---");
            tvVRMS.setText("---");
            tvSolutionType.setTextColor(colorError());
            tvNOOfSolutions.setText("---");
            tvTime.setText("---");
            tvHRMS.setTextColor(colorError());
            tvVRMS.setTextColor(colorError());
            tvNOOfSolutions.setTextColor(colorError());
        }
        
        Button buttonAntenna = (Button)findViewById(R.id.buttonAntenna);
        {
            String antennaStr = "";
            if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
            {
                // For GNSS the button label is built from the antenna id, height, slant flag and
                // vertical offset read from the settings.
                String strID = settings.getAntennaID(false);
                double dHeight = settings.getAntennaHeight(false);
                boolean bSlant = (settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT);
                double dVerticalOffset = settings.getAntenaVerticalHeightOffset(false);
    
                antennaStr = cnf.antennaToString(strID,dHeight,bSlant,dVerticalOffset);
            }
            else
            {
                antennaStr = "HR=";
                antennaStr += cnf.heightToString(settings._ts_hr);
                // The reflector constant is appended only when its magnitude exceeds 0.0001.
                // Positive values get an explicit plus sign because negative values already carry
                // a minus, giving e.g. "HR=1.500+0.030".
                if(Math.abs(settings._ts_hr_const) > 0.0001)
                    antennaStr += (settings._ts_hr_const > 0 ? "+" : "") + cnf.heightToString(settings._ts_hr_const);
                antennaStr += "\n";
                antennaStr += "HI=";
                antennaStr += cnf.heightToString(settings._ts_hi);
            }
    
            if(buttonAntenna != null)
                buttonAntenna.setText(antennaStr);
            if(buttonAntenna != null)
            {
                // The icon follows the slant flag from the settings in both device modes.
                boolean bSlant = (settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT);
                if(bSlant)
                    buttonAntenna.setCompoundDrawablesWithIntrinsicBounds(R.drawable.antenna_height_slant, 0, 0, 0);
                else 
                    buttonAntenna.setCompoundDrawablesWithIntrinsicBounds(R.drawable.antenna_height_vertical, 0, 0, 0);
    
                buttonAntenna.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) 
                    {
                        SurveySettings settings = SurveySettings.getInstance();
                        // Record the setup before editing, so onActivityResult can tell how much
                        // the full antenna height changed.
                        _antennaId = settings.getAntennaID(false);
                        _antennaHeight = settings.getAntennaHeight(false);
                        _antennaHeightType = settings.getAntennaHeightType(false);
                        _antennaVerticalOffset = settings.getAntenaVerticalHeightOffset(false);
                        showAntennaSettings();
                    }
                });
            }
        }
        

        TextView tvNorth1 = (TextView)findViewById(R.id.textN1);
        TextView tvEast1 = (TextView)findViewById(R.id.textE1);
        TextView tvHeight1 = (TextView)findViewById(R.id.textH1);

        Coordinate coordinate1 = null;
        
        if(lc != null)
        {
            coordinate1 = lc.getCoordinate();
            // The conversion's boolean result decides whether the coordinate is usable. On failure
            // it is cleared, which blanks N/E/H and skips the distance below.
            if(!cnf.toCWSGrid(coordinate1))
            {
                coordinate1 = null;
            }
        }
        
        if(coordinate1 != null)
        {
            String[] sCoord = cnf.coordinateToStrings(coordinate1);
            // A formatter result with fewer than three parts blanks all three fields.
            tvNorth1.setText((sCoord.length >=3)?sCoord[0]:"");
            tvEast1.setText((sCoord.length >=3)?sCoord[1]:"");
            tvHeight1.setText((sCoord.length >=3)?sCoord[2]:"");
        }
        else
        {
            tvNorth1.setText("");
            tvEast1.setText("");
            tvHeight1.setText("");
        }
        
        String sBaseDescription = "";
        Coordinate baseCoordinate = null;
        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
        {
            RoverRTKBaseParameters base = model._base;
            if(base != null)
            {
                // A base that reports no position gives neither a coordinate nor a description, so
                // the base row stays blank.
                if(base.hasPosition)
                {
                    baseCoordinate = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);
                    if(model._base != null)
                        sBaseDescription = model._base.name + "(" +model._base.baseid + ")";
                }
            }
        }
        else
        {
            // get station
            baseCoordinate = settings._ts_station_position_cws;
            // In total station mode the reference is the station position from the settings, and
            // the description is the occupied station's name when one is set.
            SelectedPoint staionPoint = StartStationSettings.getInstance()._oc;
            if(staionPoint != null)
                sBaseDescription = staionPoint.name;
        }

        TextView textBase = (TextView)findViewById(R.id.textBase);
        TextView textBaseDistance = (TextView)findViewById(R.id.textBaseDistance);
        // The same two rows are labelled as base and base distance for GNSS, or as station and
        // distance otherwise.
        if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
        {
            textBase.setText(R.string.text_base);
            textBaseDistance.setText(R.string.text_base_distance);
        }
        else
        {
            textBase.setText(__("From Station"));
            textBaseDistance.setText(__("Distance"));
        }
        TextView textBaseValue = (TextView)findViewById(R.id.textBaseValue);
        TextView textBaseDistanceValue = (TextView)findViewById(R.id.textBaseDistanceValue);

        if((baseCoordinate != null) && (coordinate1 != null))
        {
            textBaseValue.setText(sBaseDescription);
            String sDistance = "";
            // The distance is horizontal only, from grid northing and easting, with height
            // ignored. For example, ΔN 3 and ΔE 4 give 5. If either conversion fails, the base
            // name is still shown but the distance stays blank.
            if(cnf.toCWSGrid(coordinate1) && cnf.toCWSGrid(baseCoordinate))
            {
                double dDistance = Math.sqrt((coordinate1.n()-baseCoordinate.n()) * (coordinate1.n()-baseCoordinate.n())
                                         + (coordinate1.e()-baseCoordinate.e()) * (coordinate1.e()-baseCoordinate.e()));
                sDistance = cnf.heightToStringWithUnits(dDistance);
            }
            textBaseDistanceValue.setText(sDistance);
        }
        else
        {
            textBaseValue.setText("");
            textBaseDistanceValue.setText("");
        }
    
        Button btnApply = (Button)findViewById(R.id.buttonApply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                SurveySettings settings = SurveySettings.getInstance();
                // Copy the edits back only for the fields that were visible, then return the point
                // name so the caller stores it as a new survey point.
                if(settings._showDescriptionView)
                {
                    EditText etName = (EditText)findViewById(R.id.editDescriptionValue);
                    settings._pointDescription = etName.getText().toString();
                }
                if(settings._showCodeView)
                {
                    EditText etCode = (EditText)findViewById(R.id.editCodeValue);
                    settings._pointCode = etCode.getText().toString();
                }
                
                Intent intent = new Intent();
                intent.putExtra("PointName", settings._pointName);
                intent.putExtra("PointType", "survey");
                intent.putExtra("IsNewPoint", true);
                setResult(RESULT_OK, intent);
                finish();          
            }
        });
        
        
        Button btnCancel = (Button)findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();          
            }
        });
        
        Button btnResurvey = (Button)findViewById(R.id.buttonResurvey);
        btnResurvey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
                Intent intent = new Intent();
                // RESULT_FIRST_USER lets the caller tell Resurvey apart from Cancel.
                setResult(RESULT_FIRST_USER, intent);
                finish();          
            }
        });

        // Keeps the description and code editors from opening the keyboard when the screen
        // appears.
        hideSoftKeyboard();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
    /**
     * Opaque ARGB colours: white text on the black theme, black text otherwise.
     */
    public int colorNormal()
    {
        if(isBlackTheme())
            return 0xFFFFFFFF;
        else
            return 0xFF000000;
    }
    
    public int colorError()
    {
        return 0xFFFF0000;
    }
    
    /**
     * On the black theme OK values use the normal colour; on the light theme they are dark green.
     */
    public int colorOK()
    {
        if(isBlackTheme())
            return colorNormal();
        return 0xFF006200;
    }
    
    public void showAntennaSettings()
    {
        // Devices other than a total station open the RTK antenna editor, seeded from the snapshot
        // fields rather than the live settings. The antenna input type is passed only for
        // Triumph1/Triumph3 receivers, and only when it is non-empty. Both branches use request
        // code 111, which onActivityResult checks.
        if(ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS)
        {
            Intent intent = new Intent(this, AntennaActivityRTK.class);
            intent.putExtra("BaseAntenna", false);

            ReceiverModel rm = ReceiverModel.getInstance();
            intent.putExtra("AntennaID", _antennaId);
            intent.putExtra("AntennaHeight", _antennaHeight);
            intent.putExtra("AntennaVerticalOffset", _antennaVerticalOffset);
            String sType = "";
            if(rm.isTriumph1() || rm.isTriumph3())
                sType = rm.getAntennaInput();
            if(sType != null && sType.length() > 0)
                intent.putExtra("AntennaInputType", sType);
            startActivityForResult(intent, 111);
        }
        else
        {
            // The total station editor is seeded with the current instrument height, prism,
            // reflector height and reflector constant.
            SurveySettings settings = SurveySettings.getInstance();
            Intent intent = new Intent(this, TSAntennaActivity.class);
            intent.putExtra("HI", settings._ts_hi);
            intent.putExtra("Prism", settings._ts_prism);
            intent.putExtra("HR", settings._ts_hr);
            intent.putExtra("HRConst", settings._ts_hr_const);
            startActivityForResult(intent,111);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // This runs for any result code, including a cancelled editor. When nothing changed, the
        // old and new full heights are equal and the shift is zero. If either antenna id is
        // missing from the database, no correction is made.
        if(requestCode == 111)
        {
            ConvertAndFormat cnv = ConvertAndFormat.getInstance();
            SurveySettings settings = SurveySettings.getInstance();
            AntennaDB db = AntennaDB.getInstance();
            
            AntennaParameters oldAP = db.getParametersForAntenna(_antennaId);
            AntennaParameters newAP = db.getParametersForAntenna(settings.getAntennaID(false));
            
            if(oldAP != null && newAP != null)
            {
                double oldHeight = _antennaHeight;
                // Any type other than VERTICAL, including a null snapshot type, is treated as a
                // slant measurement.
                if(_antennaHeightType == SurveySettings.AntennaHeightType.VERTICAL)
                {
                    oldHeight = oldAP.computeFullHeightFromVertical(_antennaHeight, _antennaVerticalOffset);
                }
                else
                {
                    oldHeight = oldAP.computeFullHeightFromSlant(_antennaHeight, _antennaVerticalOffset);
                }
                
                double newHeight = settings.getAntennaHeight(false);
                if(settings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.VERTICAL)
                {
                    newHeight = newAP.computeFullHeightFromVertical(settings.getAntennaHeight(false), settings.getAntenaVerticalHeightOffset(false));
                }
                else
                {
                    newHeight = newAP.computeFullHeightFromSlant(settings.getAntennaHeight(false), settings.getAntenaVerticalHeightOffset(false));
                }

                SurveyModel model = SurveyModel.getInstance();

                GPSEpoch lc = model.getResultGpsEpoch();
                if(lc != null)
                {
                    Coordinate coor = lc.getCoordinate();
                    if(coor != null)
                    {
                        double height = coor.h();
                        // Removing the new antenna height and restoring the old one keeps the
                        // ground point consistent. For example, h 100.000 with an old full height
                        // of 1.800 and a new one of 2.000 becomes 99.800.
                        height = height + oldHeight - newHeight;
                        coor.setH(height);
                        // The corrected position is stored in the model, and the following
                        // onResume displays it.
                        model.setOffsetResultPosition(coor);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
