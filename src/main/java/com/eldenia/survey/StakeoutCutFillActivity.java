/*
 * Compares the current position epoch with the design point being staked out, and shows the north,
 * east and height differences, distances and bearing, coloured by fixed thresholds. It also shows
 * the solution type, the RMS values and the antenna or instrument heights. Tapping the antenna
 * button copies the current antenna settings into the public fields and then calls
 * showAntennaSettings. When the settings screen returns, onActivityResult compares that copy with
 * the new settings and shifts the result position's height by the change in full antenna height.
 * The three bottom buttons finish the activity with the results OK, canceled or 1 (resurvey).
 */
package com.eldenia.survey;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.JavadActivity;

public class StakeoutCutFillActivity extends JavadActivity {

	/**
	 * These four fields are a copy of the antenna settings taken when the antenna button is
	 * tapped. onActivityResult compares them with the settings afterwards; until the first tap
	 * they keep their Java defaults (null and zero).
	 */
	public String _antennaId;
	public SurveySettings.AntennaHeightType _antennaHeightType;
	public double _antennaHeight	;
	public double _antennaVerticalOffset;

	/**
	 * Neutral colour for values between the OK and error bands: white on the black theme, black
	 * otherwise.
	 */
	public int colorNormal() {

		return  isBlackTheme() ? Color.WHITE : Color.BLACK;
	}

	public int colorOK() {
		// On the black theme this returns white, the same as colorNormal, so OK and in-between
		// values look alike there; only the error red stands out.
		return isBlackTheme() ? Color.WHITE : Color.rgb(0, 98, 0);
	}

	public int colorError() {
		return Color.RED;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_cutfill);		
	}
	
	// Refreshes all displayed values each time the activity comes to the foreground.
	@Override
	public void onResume() {
		
		super.onResume();			
		SurveySettings ss = SurveySettings.getInstance();
		SurveyModel sm =  SurveyModel.getInstance();

		StakeoutInfo sinfo = ss.getStakedOut();
		// Returning here skips everything below, so the views keep their layout defaults and the
		// Apply, Cancel and Resurvey buttons get no listeners.
		if (sinfo == null)
			return; //Bad. We can't be here!
		
		SelectedPoint point = sinfo.design;
		
		String pointName = point != null ? point.name : "";
		{
			TextView textView = (TextView)findViewById(R.id.textNameValue);

			// The generated survey point name is appended in parentheses only when it is non-empty
			// and differs from the design name, e.g. "P1 (P1_s)".
			String sos = sm.generateStakeoutSurveyPointName();
			if (sos == null || sos.length() == 0 || sos.equals(pointName))
				textView.setText(pointName);
			else
				textView.setText(pointName + " (" + sos + ")");
		}
		{
			Button button = (Button)findViewById(R.id.buttonAntenna);
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			String text;
			// A GNSS receiver shows the antenna description; any other device shows the HR and HI
			// lines instead.
			if ( ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ) {
				text = caf.antennaToString(ss.getAntennaID(false), ss.getAntennaHeight(false),
						ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT, 
						ss.getAntenaVerticalHeightOffset(false));
			} else {
				text = "HR=" + caf.heightToString(ss._ts_hr);
								
				// The HR constant is shown only when its magnitude exceeds 0.0001. A "+" is
				// prefixed only for positive values, e.g. HR=1.500+0.020.
				if ( Math.abs(ss._ts_hr_const) > 0.0001 )
					text += (ss._ts_hr_const > 0 ? "+" : "") +  caf.heightToString(ss._ts_hr_const);

				text += "\n";
				text += "HI=" + caf.heightToString(ss._ts_hi);
			}
			if (button != null)
				button.setText(text);

			if (button != null) {
				// The slant or vertical icon follows the antenna height type for every device
				// type, total station included.
				if ( ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT )
					button.setCompoundDrawablesWithIntrinsicBounds( R.drawable.antenna_height_slant, 0, 0, 0);
				else
					button.setCompoundDrawablesWithIntrinsicBounds( R.drawable.antenna_height_vertical, 0, 0, 0);

				button.setOnClickListener(new View.OnClickListener() {	
					public void onClick(View v) {

						// The settings are read at tap time, not at onResume time, so the copy
						// matches what the settings screen starts from.
						SurveySettings ss = SurveySettings
								.getInstance();
						_antennaId = ss.getAntennaID(false);
						_antennaHeight = ss.getAntennaHeight(false);;
						_antennaHeightType = ss.getAntennaHeightType(false);
						_antennaVerticalOffset = ss.getAntenaVerticalHeightOffset(false);
						
						showAntennaSettings();
					}
				});
			}
		}
		
		TextView textViewSolutionType = (TextView)findViewById(R.id.textSolutionTypeValue);
		TextView textViewHRMS = (TextView)findViewById(R.id.textHRMSValue);
		TextView textViewVRMS = (TextView)findViewById(R.id.textVRMSValue);
		boolean positionAvailable = false;
		GPSEpoch epoch = sm.getResultGpsEpoch();
		if (epoch != null) {
			String sSolutionType = "";
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			
			if ( ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ) {
				sSolutionType = GPSEpoch.solutionTypeToString(epoch.solution_type);
				
				// The RTK engine count is appended only for solution type 4 with at least one
				// engine, e.g. "(2)".
				if ( epoch.solution_type == 4 && epoch.numberOfRTKEngines > 0 )
					sSolutionType += "(" + epoch.numberOfRTKEngines + ")";
			} else if ( epoch instanceof TSEpoch ) {
				// Total station epochs show "A+C" or "C" depending on hasHAVAD; if the epoch is
				// not a TSEpoch, the type text stays empty.
				TSEpoch tse = (TSEpoch)epoch;
				if ( tse.hasHAVAD )
					sSolutionType = __("A+C");
				else
					sSolutionType = __("C");
			}
			
			textViewSolutionType.setText(sSolutionType);							
			textViewHRMS.setText(caf.heightToStringWithUnits(epoch.rms_h));
			textViewVRMS.setText(caf.heightToStringWithUnits(epoch.rms_v));
			
			// Only solution type 4 gets the OK colour; every other type, including a total station
			// epoch with another type, gets the error colour.
			textViewSolutionType.setTextColor(epoch.solution_type == 4 ? colorOK() : colorError());
			// RMS values are never coloured as errors. Horizontal RMS is OK below 0.1 and vertical
			// RMS below 0.2; anything else uses the normal colour.
			textViewHRMS.setTextColor( 
					 (epoch.rms_h < 0.1) ?  colorOK() : colorNormal());

			textViewVRMS.setTextColor(
					 (epoch.rms_v < 0.2) ?  colorOK() : colorNormal());						
		} else {
			textViewSolutionType.setText("---");							
			textViewHRMS.setText("---");
			textViewVRMS.setText("---");
			
			textViewHRMS.setTextColor(colorError());
			textViewVRMS.setTextColor(colorError());
			textViewSolutionType.setTextColor(colorError());
		}
		
		TextView textViewCTTValue = (TextView)findViewById(R.id.textCTTValue);
		TextView textViewDNValue = (TextView)findViewById(R.id.textDNValue);
		TextView textViewDEValue = (TextView)findViewById(R.id.textDEValue);
		TextView textViewDHValue = (TextView)findViewById(R.id.textDHValue);
		TextView textViewDTTValue = (TextView)findViewById(R.id.textDTTValue);
		TextView textViewDist3D = (TextView)findViewById(R.id.textDist3D);
		TextView textViewDistPlane = (TextView)findViewById(R.id.textDistPlane);
						
		TextView textViewN1 = (TextView)findViewById(R.id.textN1);
		TextView textViewN2 = (TextView)findViewById(R.id.textN2);
		TextView textViewDN = (TextView)findViewById(R.id.textDN);
		TextView textViewE1 = (TextView)findViewById(R.id.textE1);
		TextView textViewE2 = (TextView)findViewById(R.id.textE2);
		TextView textViewDE = (TextView)findViewById(R.id.textDE);
		TextView textViewH1 = (TextView)findViewById(R.id.textH1);
		TextView textViewH2 = (TextView)findViewById(R.id.textH2);
		TextView textViewDH = (TextView)findViewById(R.id.textDH);
		
		if (epoch != null) {
			final Coordinate coord = epoch.getCoordinate();
			boolean proj_ok = false;
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			
			if ( coord != null ) {
				// Deltas are shown only if this call returns true for a non-null coordinate;
				// otherwise the block below is skipped and the placeholders are shown.
				proj_ok = caf.toCWSGrid(coord);
			}
				
			final Coordinate selectedPoint = point != null ? point.cooordinate : null;
			
			if ( coord != null && proj_ok && selectedPoint != null ) {
				String [] actualCoord = caf.coordinateToStrings(coord);
				String [] selectedPointCoord = caf.coordinateToStrings(selectedPoint);

				// Each delta is design minus current, so a positive value means the design value
				// is larger, e.g. design N 100.5 and current N 100.2 give dN 0.3.
				double dN = selectedPoint.n() - coord.n();
				double dE = selectedPoint.e() - coord.e();
				double dH = selectedPoint.h() - coord.h();
				
				// dT is the squared horizontal distance. For dN=3 and dE=4, dTT is 5; adding dH=12
				// gives d3D=13.
				double dT = dN * dN + dE * dE;

				double dTT = Math.sqrt(dT);
				double d3D = Math.sqrt(dT + dH * dH);
				
				// atan2(dE, dN) measures the angle from the north axis toward east, within
				// -180..180 degrees. For example, dN=0 and dE=1 give 90, dN=-1 and dE=0 give 180,
				// and dN=0 and dE=-1 give -90.
				double angle = DEG2RAD.Rad2Deg(Math.atan2(dE, dN));
				double tolerance;
				
				// The tolerance only moves the boundary between normal and error for the height
				// delta: 0.2 for surface stakeout, 10 otherwise.
				if ( ss.isSurfaceStakeout() )
					tolerance = 0.2;
				else
					tolerance = 10; /* 10m */

				textViewCTTValue.setText(CoordinateFormat.angleToString(angle));
				textViewDNValue.setText(caf.heightToStringWithUnits(dN));
				textViewDEValue.setText(caf.heightToStringWithUnits(dE));
				textViewDHValue.setText(caf.heightToStringWithUnits(dH));
				textViewDTTValue.setText(caf.heightToStringWithUnits(dTT));

				textViewDistPlane.setText(caf.heightToStringWithUnits(dTT));
				textViewDist3D.setText(caf.heightToStringWithUnits(d3D));

				// Coordinate strings are used only when the array has at least three entries (N,
				// E, H order by index); otherwise the cell is left blank.
				textViewN1.setText(actualCoord.length >= 3 ? actualCoord[0] : "");
				textViewN2.setText(selectedPointCoord.length >= 3 ? selectedPointCoord[0] : "");
				textViewDN.setText(caf.heightToStringWithUnits(dN));				
				
				textViewE1.setText(actualCoord.length >= 3 ? actualCoord[1] : "");
				textViewE2.setText(selectedPointCoord.length >= 3 ? selectedPointCoord[1] : "");
				textViewDE.setText(caf.heightToStringWithUnits(dE));

				textViewH1.setText(actualCoord.length >= 3 ? actualCoord[2] : "");
				textViewH2.setText(selectedPointCoord.length >= 3 ? selectedPointCoord[2] : "");
				textViewDH.setText(caf.heightToStringWithUnits(dH));
				
				
				// North and east deltas use three bands: below 0.1 is OK, below 1 is normal, and
				// anything else is an error. The height delta uses 0.15 and the tolerance, so in
				// surface stakeout dH 0.18 is normal while 0.25 is an error.
				textViewDNValue.setTextColor( Math.abs(dN) < 0.1 ? colorOK() : (Math.abs(dN)<1. ? colorNormal() : colorError()) );
				textViewDEValue.setTextColor( Math.abs(dE) < 0.1 ? colorOK() : (Math.abs(dE)<1. ? colorNormal() : colorError()) );
				textViewDHValue.setTextColor( Math.abs(dH) < 0.15 ? colorOK() : (Math.abs(dH)<tolerance ? colorNormal() : colorError())  );
								
				textViewDN.setTextColor( Math.abs(dN) < 0.1 ? colorOK() : (Math.abs(dN)<1. ? colorNormal() : colorError() ) );
				textViewDE.setTextColor( Math.abs(dE) < 0.1 ? colorOK() : (Math.abs(dE)<1. ? colorNormal() : colorError() ) );
				textViewDH.setTextColor( Math.abs(dH) < 0.15 ? colorOK() : (Math.abs(dH)<tolerance ? colorNormal() : colorError() )  );
				
				// The horizontal distance is OK below 0.1 and normal below 0.5; the 3D distance is
				// OK below 0.2 and normal below 0.5.
				textViewDTTValue.setTextColor( Math.abs(dTT) < 0.1 ? colorOK() : (Math.abs(dTT)<0.5 ? colorNormal() : colorError()) );
				textViewDistPlane.setTextColor( Math.abs(dTT) < 0.1 ? colorOK() : (Math.abs(dTT)<0.5 ? colorNormal() : colorError()) );				
				textViewDist3D.setTextColor( Math.abs(d3D) < 0.2 ? colorOK() : (Math.abs(d3D) < 0.5 ? colorNormal() : colorError()) );				
				
				positionAvailable = true;
			} 
		}
		
		// Reached when there is no epoch, no coordinate, the grid conversion fails or there is no
		// design point. Only the texts are reset here; the colours keep their earlier values.
		if (!positionAvailable) {
			textViewCTTValue.setText("---");
			textViewDNValue.setText("---");
			textViewDEValue.setText("---");
			textViewDHValue.setText("---");
			textViewDTTValue.setText("---");
			textViewDTTValue.setText("---");
			textViewDistPlane.setText("---");
			textViewDist3D.setText("---");
			
			textViewN1.setText("");
			textViewN2.setText("");
			textViewDN.setText("");				
			
			textViewE1.setText("");
			textViewE2.setText("");
			textViewDE.setText("");

			textViewH1.setText("");
			textViewH2.setText("");
			textViewDH.setText("");
		}
		
		{
			Button button = (Button)findViewById(R.id.buttonApply);
			// Listeners are set again on every onResume, and each call replaces the previous one.
			button.setOnClickListener(new View.OnClickListener() {	
				
				public void onClick(View v) {
					Intent ret = new Intent();						
					setResult(RESULT_OK, ret);
					finish();
				}
			});
		}
			
		{
			Button button = (Button)findViewById(R.id.buttonCancel);
			button.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					Intent ret = new Intent();						
					setResult(RESULT_CANCELED, ret);
					finish();
				}
			});
		}

		{
			Button button = (Button)findViewById(R.id.buttonResurvey);
			button.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					Intent ret = new Intent();						
					// Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so 1 gives the caller a
					// third, separate outcome for resurvey.
					setResult(1, ret);
					finish();
				}
			});
		}				
	}
	
	/**
	 * Both branches use request code 111, which onActivityResult handles. The RTK screen gets the
	 * copied fields, while the total station screen gets the values straight from SurveySettings.
	 */
	public void showAntennaSettings() {
		
		if ( ReceiverModel.getSurveyingDevice() != ReceiverModel.SurveyingDevice.TS ) {
			Intent selectAntennaIntent = new Intent(this,
					AntennaActivityRTK.class);
			
			selectAntennaIntent.putExtra("BaseAntenna", false);
			ReceiverModel rm = ReceiverModel.getInstance();
			
			selectAntennaIntent.putExtra("AntennaID", _antennaId);
			selectAntennaIntent.putExtra("AntennaHeight", _antennaHeight);
			selectAntennaIntent.putExtra("AntennaVerticalOffset", _antennaVerticalOffset);
			
			String antennaInput = "";
			
			// An antenna input type is read only for the two receiver models checked here, and it
			// is passed only when it is non-empty.
			if ( rm.isTriumph1() || rm.isTriumph3() ) {
				antennaInput = rm.getAntennaInput();
			}
			
			if ( antennaInput != null && antennaInput.length() > 0 )
				selectAntennaIntent.putExtra("AntennaInputType", antennaInput);
			
			startActivityForResult(selectAntennaIntent, 111);
		} else {
			SurveySettings ss = SurveySettings.getInstance();
			Intent tsantennaIntent = new Intent(this, TSAntennaActivity.class);
			tsantennaIntent.putExtra("HI", ss._ts_hi);
			tsantennaIntent.putExtra("Prism", ss._ts_prism);
			tsantennaIntent.putExtra("HR", ss._ts_hr);
			tsantennaIntent.putExtra("HRConst", ss._ts_hr_const);
			
			startActivityForResult(tsantennaIntent, 111);
		}
	}
	
	// Override onActivityResult method of the activity.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		    	
		// This runs for any result code, including cancel. The new settings are read back from
		// SurveySettings, not from the returned Intent.
		if (requestCode == 111) { 	// Processing result from showAntennaSettings()		
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			SurveySettings ss = SurveySettings.getInstance();
			
			AntennaDB db = AntennaDB.getInstance();
			
			AntennaParameters prev = db.getParametersForAntenna(_antennaId);
			AntennaParameters current = db.getParametersForAntenna(ss.getAntennaID(false));
			
			// If either antenna ID has no parameters in the database, for example when the copied
			// ID is still null, the position is left unchanged.
			if ( prev != null && current != null ) {
			

				double prevFullHeight;
				double currentFullHeight;
			

				
				// Each full height is computed with its own antenna's parameters and its own
				// height type, so switching between slant and vertical, or changing antenna, is
				// also accounted for.
				if (_antennaHeightType == SurveySettings.AntennaHeightType.VERTICAL ) {
					prevFullHeight = prev.computeFullHeightFromVertical(_antennaHeight, _antennaVerticalOffset);
				} else {
					prevFullHeight = prev.computeFullHeightFromSlant(_antennaHeight, _antennaVerticalOffset);
				}
				
				
				if ( ss.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.VERTICAL ) {
					currentFullHeight = current.computeFullHeightFromVertical(ss.getAntennaHeight(false), ss.getAntenaVerticalHeightOffset(false));
				} else {
					currentFullHeight = current.computeFullHeightFromSlant(ss.getAntennaHeight(false), ss.getAntenaVerticalHeightOffset(false));
				}
				
				SurveyModel sm = SurveyModel.getInstance();
				GPSEpoch epoch = sm.getResultGpsEpoch();
				Coordinate offsetCoord;
				if (epoch != null && (offsetCoord = epoch.getCoordinate()) != null) {
					// The height moves by the old full height minus the new one. For example, an
					// old height of 1.8 and a new one of 2.0 lower h by 0.2.
					offsetCoord.setH(offsetCoord.h() + prevFullHeight - currentFullHeight);					
					sm.setOffsetResultPosition(offsetCoord);				
				}	
			}
		}
	
		// Every request code is passed on to the base class, including 111.
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
