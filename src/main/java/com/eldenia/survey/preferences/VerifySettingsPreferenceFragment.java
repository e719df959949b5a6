/*
 * Shows and edits the verify-mode settings of the shared SurveySettings instance on the
 * verify_settings screen. On a fresh create, onCreate copies the stored values into the controls,
 * converting tolerances to display units. It also disables the group and tolerance fields unless
 * verify mode is on. The fragment listens for preference changes only between onResume and
 * onPause. Each change is checked and either written to the matching SurveySettings field or
 * rejected with a toast, and every change ends by refreshing all summaries.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

@SuppressWarnings("deprecation")
public class VerifySettingsPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.xml.verify_settings);
		// Controls are filled only on a fresh create, so a recreated fragment keeps edits that
		// were in progress.
		if(savedInstanceState == null)
		{
			SurveySettings surveySettings = SurveySettings.getInstance();
			ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
			
			CheckBoxPreference verifyModePref = (CheckBoxPreference)findPreference("SurveySettings.VerifyMode");
			verifyModePref.setChecked(surveySettings._verifyMode);
			
			ListPreference useEpochsPref = (ListPreference)findPreference("SurveySettings.UseEpochs");
			int useEpochPos = surveySettings.getUseEpochPosition();
			// A position outside the entries leaves the list on its current value.
			if(useEpochPos >= 0 && useEpochPos < useEpochsPref.getEntryValues().length)
				useEpochsPref.setValueIndex(useEpochPos);
			
			ListPreference minimalRTKEnginesPref = (ListPreference)findPreference("SurveySettings.MinimalRTKEngines");
			int minimalRTKEngines = surveySettings._minimalNumberOfRTKEngines;
			// The list position is the engine count itself, so only counts 0 to 6 select an entry.
			// onSharedPreferenceChanged stores the chosen position back as the count.
			if(minimalRTKEngines >= 0 && minimalRTKEngines <= 6)
				minimalRTKEnginesPref.setValueIndex(minimalRTKEngines);
				
			JavadEditTextPreference numberEpochsInGroup = (JavadEditTextPreference)findPreference("VerifySettings.NumberEpochsInGroup");
			numberEpochsInGroup.setText("" + surveySettings._verifyNumberOfEpochsInGroup);
			
			JavadEditTextPreference toleranceInGroup = (JavadEditTextPreference)findPreference("VerifySettings.ToleranceInGroup");
			NumberFormat nf3 = new DecimalFormat("#0.000");
			// Tolerances are kept in stored units and shown converted to display units with three
			// decimals, so a display value of 0.01 appears as "0.010".
			double toleranceInGroup_mu = cwsCF.ToMeasureUnits(surveySettings._verifyGroupTolerance);
			toleranceInGroup.setText(nf3.format(toleranceInGroup_mu));
				
			JavadEditTextPreference numberGroups = (JavadEditTextPreference)findPreference("VerifySettings.NumberOfGroups");
			numberGroups.setText("" + surveySettings._verifyNumberOfGroups);
			
			JavadEditTextPreference toleranceBetweenGroups = (JavadEditTextPreference)findPreference("VerifySettings.ToleranceBetweenGroups");
			double tolerance_mu = cwsCF.ToMeasureUnits(surveySettings._verifyTolerance);
			toleranceBetweenGroups.setText(nf3.format(tolerance_mu));

			// Enabling reads the stored _verifyMode, the same value just put into the checkbox, so
			// the two agree.
			updateControlsEnabilityDependsOnVerifyMode();
			setSummaryForPreferences();
		}
	}
	/**
	 * Enables the epoch, group and tolerance fields only while _verifyMode is true. onCreate calls
	 * this after filling the controls, and onSharedPreferenceChanged calls it after the mode
	 * changes.
	 */
	public void updateControlsEnabilityDependsOnVerifyMode
	(
	)
	{
		SurveySettings surveySettings = SurveySettings.getInstance();
		boolean verifyMode = surveySettings._verifyMode;
		
		JavadEditTextPreference numberEpochsInGroup = (JavadEditTextPreference)findPreference("VerifySettings.NumberEpochsInGroup");
		numberEpochsInGroup.setEnabled(verifyMode);
		
		JavadEditTextPreference toleranceInGroup = (JavadEditTextPreference)findPreference("VerifySettings.ToleranceInGroup");
		toleranceInGroup.setEnabled(verifyMode);
		
		JavadEditTextPreference numberGroups = (JavadEditTextPreference)findPreference("VerifySettings.NumberOfGroups");
		numberGroups.setEnabled(verifyMode);
		
		JavadEditTextPreference toleranceBetweenGroups = (JavadEditTextPreference)findPreference("VerifySettings.ToleranceBetweenGroups");
		toleranceBetweenGroups.setEnabled(verifyMode);
	}
	@Override
	public void setSummaryForPreferences
	(
	)
	{
		// Needs an attached activity. The loop walks every key in the default shared preferences
		// and skips keys that have no control on this screen.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> prefs = sp.getAll();
		for(String key : prefs.keySet())
		{
			Preference pref = findPreference(key);

			if(pref == null)
				continue;

			if(pref instanceof ListPreference)
			{
				ListPreference listPref = (ListPreference)pref;
				// List controls show the chosen entry label, not the stored value.
				pref.setSummary(listPref.getEntry());
			}
			else
			if(pref instanceof EditTextPreference)
			{
				EditTextPreference editTextPref = (JavadEditTextPreference)pref;
				pref.setSummary(editTextPref.getText());
			}
			else
			if(pref instanceof CoordinatePickerPreference)
			{
				CoordinatePickerPreference coordPref = (CoordinatePickerPreference)pref;
				String[] coords = coordPref.getPosition();

				ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
				String[] coordNames = cwsCF.getCWSLongCoordinateNames();
				
				String coord1Name = coordNames[0];
				String coord2Name = coordNames[1];
				String coord3Name = coordNames[2];

				// Coordinate controls show three lines, each made of a long coordinate name, a
				// tab, " : " and the coordinate value.
				pref.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", coord1Name, coords[0], coord2Name, coords[1], coord3Name, coords[2]));
			}
		}
	}
	@Override
	public void onResume
	(
	) 
	{
		super.onResume();
		// Registering here and unregistering in onPause means change callbacks arrive only while
		// the fragment is resumed.
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onPause
	(
	)
	{
		super.onPause();
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
/**
 * This method updates verify mode settings according to new values of controls
 * @param sharedPreferences - Preferences from XML. Values of controls
 * @param key - name of control
 */
	@Override
	public void onSharedPreferenceChanged
	(
		SharedPreferences sharedPreferences,
		String key
	)
	{
		// Valid values go only into SurveySettings fields, and this method does not save them. A
		// rejected value keeps the previous setting.
		SurveySettings surveySettings = SurveySettings.getInstance();

		if(key.equals("SurveySettings.VerifyMode"))
		{
			CheckBoxPreference verifyModePref = (CheckBoxPreference)findPreference(key);
			surveySettings._verifyMode = verifyModePref.isChecked();
			updateControlsEnabilityDependsOnVerifyMode();
		}
		else
		if(key.equals("SurveySettings.UseEpochs"))
		{
			ListPreference epochsPref = (ListPreference)findPreference(key);
			surveySettings.setUseEpochByPosition(epochsPref.findIndexOfValue(epochsPref.getValue()));
		}
		else
		if(key.equals("SurveySettings.MinimalRTKEngines"))
		{
			ListPreference minimalRTKEnginesPref = (ListPreference)findPreference(key);
			// The selected position is stored directly as the minimal engine count, the reverse of
			// the mapping in onCreate.
			surveySettings._minimalNumberOfRTKEngines = minimalRTKEnginesPref.findIndexOfValue(minimalRTKEnginesPref.getValue());
		}
		else
		if(key.equals("VerifySettings.NumberEpochsInGroup"))
		{
			JavadEditTextPreference numberEpochsInGroupPref = (JavadEditTextPreference)findPreference(key);
			// n starts at -1, so text that does not parse fails the check. The valid range is 1 to
			// 999: "abc" and "1000" show a toast, while "5" is stored.
			int n = -1;
			try
			{
				n = Integer.parseInt(numberEpochsInGroupPref.getText().toString());
			}
			catch(NumberFormatException e){}
			
			if(n > 0 && n < 1000)
				surveySettings._verifyNumberOfEpochsInGroup = n;
			else
				Toast.makeText(getActivity(), R.string.wrong_number_epochs_in_group, Toast.LENGTH_LONG).show();
		}
		else
		if(key.equals("VerifySettings.ToleranceInGroup"))
		{
			JavadEditTextPreference toleranceInGroupPref = (JavadEditTextPreference)findPreference(key);
			ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
			double tolerance = cwsCF.stringToHeight(toleranceInGroupPref.getText().toString());
			// The tolerance must parse and be greater than 0.00001. The text goes to
			// stringToHeight as typed, with no unit suffix added.
			if(Double.isNaN(tolerance) || tolerance <= 0.00001)
				Toast.makeText(getActivity(), R.string.wrong_tolerance_in_group, Toast.LENGTH_LONG).show();
			else
				surveySettings._verifyGroupTolerance = tolerance;
		}
		else
		if(key.equals("VerifySettings.NumberOfGroups"))
		{
			JavadEditTextPreference numberGroupsPref = (JavadEditTextPreference)findPreference(key);
			int n = -1;
			try
			{
				n = Integer.parseInt(numberGroupsPref.getText().toString());
			}
			catch(NumberFormatException e){}
			
			// Same 1 to 999 rule as epochs per group, with -1 again standing for unparsable text.
			if(n > 0 && n < 1000)
				surveySettings._verifyNumberOfGroups = n;
			else
				Toast.makeText(getActivity(), R.string.wrong_number_of_groups, Toast.LENGTH_LONG).show();
		}
		else
		if(key.equals("VerifySettings.ToleranceBetweenGroups"))
		{
			JavadEditTextPreference toleranceBetweenGroupsPref = (JavadEditTextPreference)findPreference(key);
			ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
			double tolerance = cwsCF.stringToHeight(toleranceBetweenGroupsPref.getText().toString());
			// Same rule as the in-group tolerance: NaN, or any value of 0.00001 or less, is
			// rejected.
			if(Double.isNaN(tolerance) || tolerance <= 0.00001)
				Toast.makeText(getActivity(), R.string.wrong_tolerance, Toast.LENGTH_LONG).show();
			else
				surveySettings._verifyTolerance = tolerance;
		}
		
		// Summaries refresh for every key, including keys not handled above, so a rejected entry
		// still shows the text that was typed.
		setSummaryForPreferences();
	}
}
