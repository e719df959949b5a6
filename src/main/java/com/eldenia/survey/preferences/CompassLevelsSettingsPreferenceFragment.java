/*
 * Shows and edits the level-based tilt settings held in the SurveySettings singleton. On a fresh
 * creation onCreate copies the singleton's values into the controls. After that, each stored
 * change is parsed and, for numbers, range-checked. It is then written back into SurveySettings,
 * followed by a refresh of the enabled states and of all summaries. The listener is registered
 * only between onResume and onPause, so values pushed in onCreate do not loop back through
 * onSharedPreferenceChanged.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

public class CompassLevelsSettingsPreferenceFragment extends JavadPreferenceFragment implements  
SharedPreferences.OnSharedPreferenceChangeListener
{
 	@Override
    public void onCreate(Bundle paramBundle) {
    
		super.onCreate(paramBundle, R.xml.compasslevels_settings);
		// Only a fresh creation copies from SurveySettings and refreshes the summaries; a
		// recreated fragment skips both.
		if(paramBundle == null){
			
	    	SurveySettings set = SurveySettings.getInstance();
			CheckBoxPreference pref = (CheckBoxPreference) this.findPreference("SurveySettings.Survey.CorrectByLevels");
			pref.setChecked(set.getDoPositionCorrectionByLevels());
			
			pref = (CheckBoxPreference) this.findPreference("SurveySettings.Survey.RejectByLevels");
			pref.setChecked(set.isRejectEpochsByLevel());
			
			JavadEditTextPreference edpref = (JavadEditTextPreference) this.findPreference("SurveySettings.Tilt.MaximumCorrectedTiltAngle");
			// Angles are cut to whole degrees for display, so a stored 12.7 shows as "12".
			edpref.setText("" + (int)set.getMaximumCorrectedTiltAngle());
			
			edpref = (JavadEditTextPreference) this.findPreference("SurveySettings.Tilt.MaximumUncorrectedTiltAngle");
			edpref.setText("" + (int)set.getMaximumUncorrectedTiltAngle());
			
			pref = (CheckBoxPreference) this.findPreference("SurveySettings.LiftAndTiltMode");
			pref.setChecked(set._isLiftAndTiltMode);
			
			updateControlsEnabilityDependsOnTiltMode();
			
			setSummaryForPreferences();
		}    
    }	

	/**
	 * Exactly one tilt-angle field is enabled: the corrected limit while position correction by
	 * levels is on, the uncorrected limit otherwise. It reads SurveySettings, so callers store the
	 * new checkbox state before calling it.
	 */
	public void updateControlsEnabilityDependsOnTiltMode()
	{
		SurveySettings set = SurveySettings.getInstance();
		boolean isLiftAndTiltMode = set.getDoPositionCorrectionByLevels();
		
		JavadEditTextPreference edpref;
		
		edpref = (JavadEditTextPreference) this.findPreference("SurveySettings.Tilt.MaximumCorrectedTiltAngle");
		edpref.setEnabled(isLiftAndTiltMode);
		
		edpref = (JavadEditTextPreference) this.findPreference("SurveySettings.Tilt.MaximumUncorrectedTiltAngle");
		edpref.setEnabled(!isLiftAndTiltMode);
	}
	
  	@Override
	public void setSummaryForPreferences() {
	   	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> allpr = pref.getAll();
		
		// Walks every key in the default shared preferences, which can include keys belonging to
		// other screens; keys with no control here give null and are skipped.
		for (String key : allpr.keySet()) {
			Preference prefer = findPreference(key);
			
			if (prefer == null) continue;
			
			if(prefer instanceof ListPreference) {
				ListPreference lp = (ListPreference)prefer;
				prefer.setSummary(lp.getEntry());
			}
			else if(prefer instanceof EditTextPreference) {
				// Assumes every EditTextPreference on this screen is a JavadEditTextPreference;
				// any other subclass would throw ClassCastException.
				JavadEditTextPreference ep = (JavadEditTextPreference) prefer;
				prefer.setSummary(ep.getText());					
			}
			else if(prefer instanceof CoordinatePickerPreference) {
				CoordinatePickerPreference cp = (CoordinatePickerPreference) prefer;
				String lla[] = cp.getPosition();
				
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				String labels[] = caf.getCWSLongCoordinateNames();
				// Builds three tab-aligned lines, each pairing a coordinate label with the
				// position value at the same index.
				prefer.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
						labels[0],lla[0],
						labels[1],lla[1],
						labels[2],lla[2]
							));
			}
		}
	    
	}
	
	@Override
	public void onResume() {
	    super.onResume();

		// The listener is active only while the fragment is resumed; onPause removes it under the
		// same null checks.
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		SurveySettings set = SurveySettings.getInstance();
		
	    if (key.equals("SurveySettings.Survey.CorrectByLevels")) {
			CheckBoxPreference pref = (CheckBoxPreference) this.findPreference(key);
			
			boolean isLiftAndTiltMode = pref.isChecked();
			set.setDoPositionCorrectionByLevels(isLiftAndTiltMode);
			
			updateControlsEnabilityDependsOnTiltMode();
	    }
	    else if (key.equals("SurveySettings.Survey.RejectByLevels")) {
			CheckBoxPreference pref = (CheckBoxPreference) this.findPreference(key);
			
			boolean isLiftAndTiltMode = pref.isChecked();
			set.setRejectEpochsByLevels(isLiftAndTiltMode);
			
			updateControlsEnabilityDependsOnTiltMode();
	    }
	    else if (key.equals("SurveySettings.Tilt.MaximumCorrectedTiltAngle")) {
			EditTextPreference pref = (JavadEditTextPreference) this.findPreference(key);
			// -1 marks unparseable text so it fails the range check below. The open range rejects
			// 0 and 90: "45.5" is stored as 45.5f, while "90" or "abc" leaves the setting
			// unchanged and shows a toast, though the control keeps the typed text.
			double maxTilt = -1.0;
			try{
				maxTilt = Double.parseDouble(pref.getText().toString());
			}
			catch(NumberFormatException e){}
			
			if(maxTilt > 0.0 && maxTilt < 90.0)
				set.setMaximumCorrectedTiltAngle((float)maxTilt);
			else
				Toast.makeText(getActivity(), R.string.wrong_maximum_corrected_tilt_angle, Toast.LENGTH_LONG).show();
	    }
	    else if (key.equals("SurveySettings.Tilt.MaximumUncorrectedTiltAngle")) {
			EditTextPreference pref = (JavadEditTextPreference) this.findPreference(key);
			double maxTilt = -1.0;
			try{
				maxTilt = Double.parseDouble(pref.getText().toString());
			}
			catch(NumberFormatException e){}

			if(maxTilt > 0.0 && maxTilt < 90.0)
				set.setMaximumUncorrectedTiltAngle((float)maxTilt);
			else
				Toast.makeText(getActivity(), R.string.wrong_maximum_uncorrected_tilt_angle, Toast.LENGTH_LONG).show();
		}
	    else if(key.equals("SurveySettings.LiftAndTiltMode")){
	    	CheckBoxPreference pref = (CheckBoxPreference) this.findPreference(key);
	    	// Unlike the other options this flag is written to the field directly; the enabled
	    	// states refreshed next depend on CorrectByLevels, not on this flag.
	    	set._isLiftAndTiltMode = pref.isChecked();
	    	
	    	updateControlsEnabilityDependsOnTiltMode();
	    }
		
		// Summaries are refreshed after every change, including keys not handled above and
		// rejected tilt values.
		setSummaryForPreferences();
	}
}
