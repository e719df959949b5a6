/*
 * Shows the stakeout settings held in the SurveySettings singleton, lets the user edit them and
 * writes them back when Apply is pressed. onResume refills every control from the current settings
 * each time the screen returns and wires its listeners. The epochs and occupation-time spinners
 * and the inclination checkbox write to settings as soon as they change. Orientation, azimuth,
 * course source, point confirmation and the elevation mask are stored only by checkAndApply. It
 * returns zero on success or a string resource id, which the Apply handler shows as a toast.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class StakeoutSettingsActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_settings);
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		
		SurveySettings settings = SurveySettings.getInstance();
		
		Spinner spinnerOrientation = ((Spinner) findViewById(R.id.spinnerOrientation));
		// Spinner positions map as 0 NORTH_UP, 1 COURSE_UP and any other type 2. This order must
		// match the switch in checkAndApply and the order of the spinner entries.
		spinnerOrientation.setSelection(settings._stakeoutOrientation == SurveySettings.NorthType.NORTH_UP ? 0 : (settings._stakeoutOrientation == SurveySettings.NorthType.COURSE_UP ? 1 : 2));
		
		Spinner spinnerAzimuth = ((Spinner) findViewById(R.id.spinnerAzimuth));
		spinnerAzimuth.setSelection(settings._stakeoutAzimuthType == SurveySettings.AzimuthType.GEODETIC ? 0 : 1);
		
		Spinner spinnerCourseSource = ((Spinner) findViewById(R.id.spinnerCourseSource)); 
		spinnerCourseSource.setSelection(SurveySettings.CourseSourceToInt(settings._stakeoutCourseSource)); 
		
		SurveyModel surveyModel = SurveyModel.getInstance();
		// The elevation mask field is filled through this callback when the model delivers the
		// value, not directly in this method.
		surveyModel.updateElevationMask(new ResultListener(){
			public void resultOK(String result) {				
				((EditText)findViewById(R.id.editElevationMask)).setText(result);
			}
		});
		
		surveyModel.updateAntennaButton(false, (Button)findViewById(R.id.buttonAntenna), new View.OnClickListener() { 
			public void onClick(View v) {
				closeActivity();
				
				Intent intent = new Intent(StakeoutSettingsActivity.this, AntennaActivityStakeoutSettings.class);
				startActivity(intent);
			}
		});  
		
	    final Button buttonSounds = (Button) findViewById(R.id.buttonSetSounds);
	    buttonSounds.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				Intent intent = new Intent(StakeoutSettingsActivity.this, SoundSettingsActivity.class);
				startActivity(intent);
			}
	    });
		
		// Here the listener is attached before the stored position is restored, so the restore can
		// write that same position back to settings.
		final Spinner spinnerEpochs = ((Spinner) findViewById(R.id.spinnerUseEpochs)); 
		spinnerEpochs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onNothingSelected(android.widget.AdapterView<?> arg0) {
				
			}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SurveySettings.getInstance().setUseEpochByPosition(position);
			}
		});	
		spinnerEpochs.setSelection(settings.getUseEpochPosition(), false); 
		
		final Spinner spinnerOccupationTime = ((Spinner) findViewById(R.id.spinnerOccupationTime)); 
		// A new adapter from occupation_time_rtk_array replaces any adapter the layout set up.
		// Stored positions are indexes into that array.
		SpinnerAdapter spinnerOccupationTimeAdapter = ArrayAdapter.createFromResource(this,  R.array.occupation_time_rtk_array, android.R.layout.simple_spinner_item);
		spinnerOccupationTime.setAdapter(spinnerOccupationTimeAdapter);
		spinnerOccupationTime.setSelection(settings.getOccupationTimePositionRTK(), false); 
		spinnerOccupationTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onNothingSelected(android.widget.AdapterView<?> arg0) {
				
			}
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SurveySettings.getInstance().setOccupationRTKTimeByPosition(position);
			}
		});	
		
		CheckBox checkBox = ((CheckBox) findViewById(R.id.checkConfirmPointSurvey));
		checkBox.setChecked(settings._isConfirmPointStakeout);
		
		final ReceiverModel model = ReceiverModel.getInstance();
		
		// Only the Triumph 1M, 2 and 3 models get the compass and levels status, the inclination
		// correction and the calibration button. For other models these views are hidden with
		// GONE.
		boolean isTriumph = model.isTriumph1M() || model.isTriumph2() || model.isTriumph3();
		
		final TextView textCompassLevels = (TextView) findViewById(R.id.textCompassLevels);
		final TextView textCompassLevels2 = (TextView) findViewById(R.id.textCompassLevels2);
		if(isTriumph) {
			textCompassLevels.setVisibility(View.VISIBLE);
			textCompassLevels2.setVisibility(View.VISIBLE);
			
			final boolean isCompassCalibrated = model.isCompassCalibrated();
			final boolean isLevelsCalibrated = model.isLevelsCalibrated();
			
			// If both the compass and the levels are calibrated, they are reported as fine. An
			// uncalibrated compass is reported first, even when the levels also need calibration.
			// Levels are named only when the compass is calibrated but the levels are not.
			if(isCompassCalibrated && isLevelsCalibrated) {
				textCompassLevels.setText(R.string.compass_and_levels);
				textCompassLevels2.setText(R.string.are_ok);
			}
			else if(!isCompassCalibrated) {
				textCompassLevels.setText(R.string.compass);
				textCompassLevels2.setText(R.string.calibration_required);
			}
			else {
				textCompassLevels.setText(R.string.levels);
				textCompassLevels2.setText(R.string.calibration_required);
			}
		}
		else {
			textCompassLevels.setVisibility(View.GONE);
			textCompassLevels2.setVisibility(View.GONE);
		}
		
		final CheckBox correctPositionCheckBox = (CheckBox) findViewById(R.id.chechCorrectInclination);
		
		correctPositionCheckBox.setEnabled(isTriumph);
		correctPositionCheckBox.setVisibility(isTriumph ? View.VISIBLE : View.GONE);
        correctPositionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      		 SurveySettings.getInstance().setDoPositionCorrectionByLevels(isChecked);
      		 ReceiverModel.getInstance().setDoPositionCorrectionByLevels(isChecked);
      	  }
        });
		
        // The listener is attached before this call. If the stored value differs from the box's
        // current state, restoring it also pushes the value to both SurveySettings and
        // ReceiverModel.
        correctPositionCheckBox.setChecked(settings.getDoPositionCorrectionByLevels());
        
	    final Button buttonCalibrate = (Button) findViewById(R.id.buttonCalibrate);
	    
	    buttonCalibrate.setEnabled(isTriumph);
	    buttonCalibrate.setVisibility(isTriumph ? View.VISIBLE : View.GONE);

	    buttonCalibrate.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				Intent intent = new Intent(StakeoutSettingsActivity.this, CalibrationStakeoutActivity.class);
				startActivity(intent);
			}
	    });
	    
	    Button button = ((Button) findViewById(R.id.buttonApply));
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// A positive result is a string resource id passed straight to Toast.makeText, and
	        	// the screen stays open. Zero means the settings were stored and saved, so the
	        	// screen navigates up.
	        	int result = checkAndApply();
                if(result > 0) {
                	Toast.makeText(StakeoutSettingsActivity.this, result, Toast.LENGTH_LONG).show();
                }
                else {
                	navigateUpFromSameTask();
                }
	        }
	    });
	    
	    button = ((Button) findViewById(R.id.buttonCancel));
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {            
	            // Cancel skips checkAndApply, so the fields stored only there are not applied.
	            // Changes already made through the spinner and checkbox listeners remain in
	            // SurveySettings.
	            navigateUpFromSameTask();
	        }
	    });
	}

	/**
	 * The checks run in order: parse the mask, check its range, then send it to the receiver. The
	 * first failure returns its message id before any setting is changed.
	 */
	public int checkAndApply() {
		int elevationMask;
		EditText editText = (EditText)findViewById(R.id.editElevationMask);
		Spinner spinnerEpochs = ((Spinner) findViewById(R.id.spinnerUseEpochs));
		Spinner spinnerOccupationTime = ((Spinner) findViewById(R.id.spinnerOccupationTime));
		SurveySettings settings = SurveySettings.getInstance();
		
		try {
			// Empty or non-numeric text throws NumberFormatException. For example, "15" parses,
			// while "abc" or "" returns wrong_elevation_mask.
			elevationMask = Integer.parseInt(editText.getText().toString());
		}
		catch (NumberFormatException e) {
            return R.string.wrong_elevation_mask;
        }
           
        // The range is inclusive: -90 and 90 pass, while 95 or -91 are rejected.
        if(elevationMask < -90 || elevationMask > 90) {
        	return R.string.wrong_elevation_mask;
        }
        
        // The receiver must accept the mask first. If it refuses, no other setting on this screen
        // is stored or saved.
        if(!ReceiverModel.getInstance().setElevationMask(elevationMask)) {
        	return R.string.cant_setup_elevation_mask;
        }
        
        // Both spinners are read again here, even though their listeners have already written the
        // same values.
        settings.setOccupationRTKTimeByPosition(spinnerOccupationTime.getSelectedItemPosition());
        settings.setUseEpochByPosition(spinnerEpochs.getSelectedItemPosition());    
        
		Spinner spinnerOrientation = ((Spinner) findViewById(R.id.spinnerOrientation));
        int pos = spinnerOrientation.getSelectedItemPosition();
        // Positions other than 0 to 2 leave the stored orientation unchanged.
        switch(pos) {
	        case 0: settings._stakeoutOrientation = SurveySettings.NorthType.NORTH_UP; 
	        		break;
	        case 1: settings._stakeoutOrientation = SurveySettings.NorthType.COURSE_UP;
	        		break;
	        case 2: settings._stakeoutOrientation = SurveySettings.NorthType.SUN_UP;
					break; 
        }  
        
		Spinner spinnerAzimuth = ((Spinner) findViewById(R.id.spinnerAzimuth));
		settings._stakeoutAzimuthType = spinnerAzimuth.getSelectedItemPosition() == 0  ? SurveySettings.AzimuthType.GEODETIC : SurveySettings.AzimuthType.MAGNETIC;
		
		Spinner spinnerCourseSource = ((Spinner) findViewById(R.id.spinnerCourseSource)); 
		// IntToCourseSource is used here, where onResume uses CourseSourceToInt, so the spinner
		// position converts back to the stored source.
		settings._stakeoutCourseSource = SurveySettings.IntToCourseSource(spinnerCourseSource.getSelectedItemPosition());
		
		CheckBox checkBox = ((CheckBox) findViewById(R.id.checkConfirmPointSurvey));
		settings._isConfirmPointStakeout = checkBox.isChecked();
		
        // Settings are saved only after every field has been assigned.
        settings.saveSettings(this);
        
		return 0;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		return super.onCreateOptionsMenu(menu, R.menu.surveying_main);
    }
	
	@Override
	public void closeActivity() {
		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}
