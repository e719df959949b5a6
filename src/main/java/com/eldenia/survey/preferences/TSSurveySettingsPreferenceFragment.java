/*
 * Loads total-station survey settings from the shared SurveySettings instance into the controls of
 * the ts_survey_settings screen, and writes edits back after checking them. onCreate fills the
 * controls only on a fresh start, and setSettingsToXmlValues does the copying.
 * onSharedPreferenceChanged checks the antenna group as a whole and updates the TS model for
 * survey data and remote surveying. It then saves the settings, stores their ini text in the job
 * database and refreshes the summaries. setOccupationTimePreference rebuilds the RTK occupation
 * list, taking the averaging count from the connected total station when the device allows it.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.TwoStatePreference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This fragment shows TS survey settings.
 * Fill corresponding controls with saved values.
 */
public class TSSurveySettingsPreferenceFragment extends SurveySettingsPreferenceFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.ts_survey_settings);
		// Controls are filled only when there is no saved state, so a recreated fragment keeps
		// what the user had entered.
		if (savedInstanceState == null) {
			setSettingsToXmlValues();
		}
	}
	/**
	 * Copies the stored values into the controls. Each step either falls back to a default or
	 * leaves a control untouched when the stored value has no matching entry.
	 */
	@Override
	public void setSettingsToXmlValues// fill controls with saved values
	(
	)
	{
		SurveySettings surveySettings = SurveySettings.getInstance();

		ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
		ListPreference antennaIdPref = (ListPreference)findPreference("SurveySettings.AntennaId");
		// findIndexOfValue returns -1 for an unknown prism name, which fails this check and
		// selects the first entry instead.
		int index = antennaIdPref.findIndexOfValue(surveySettings._ts_prism);
		if(index >= 0 && index < antennaIdPref.getEntryValues().length)
		{
			antennaIdPref.setValueIndex(index);
		}
		else
		{
			antennaIdPref.setValueIndex(0);
		}

		TwoStatePreference antennaPrefUseVerticalOffset = (CheckBoxPreference)findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
		// The box is ticked only for a non-zero offset: 0.00005 gives unchecked and 0.0002 gives
		// checked. This matches onSharedPreferenceChanged storing 0 when the box is cleared.
		antennaPrefUseVerticalOffset.setChecked(Math.abs(surveySettings._ts_hr_const) >= 0.0001);
		_useVerticalOffsetPreference = antennaPrefUseVerticalOffset;

		JavadEditTextPreference antennaPrefVerticalOffset = (JavadEditTextPreference)findPreference("SurveySettings.AntennaVerticalHeightOffset");
		NumberFormat nf3 = new DecimalFormat("#0.000");
		if(antennaPrefVerticalOffset != null)
		{
			// The stored offset is converted to the current display units and shown with three
			// decimals, so a display value of 0.5 becomes "0.500".
			antennaPrefVerticalOffset.setText(nf3.format(cwsCF.ToMeasureUnits(surveySettings._ts_hr_const)));
			_verticalOffsetPreference = antennaPrefVerticalOffset;
		}

		updateAntennaVerticalOffsetControls();
				
		ListPreference pref = (ListPreference)findPreference("SurveySettings.TSSurveyData");
		if(pref != null)
		{
			// An index outside the entries leaves the list on its current value.
			int i = surveySettings.getTSSurveyMeasurementTypeIndex();
			if(i >= 0 && i < pref.getEntryValues().length)
				pref.setValueIndex(i);
		
		}
		
		CheckBoxPreference cb = (CheckBoxPreference)findPreference("SurveySettings.DuplicateTSToController");
		cb.setChecked(surveySettings._ts_enable_remote_survey);

		setSummaryForPreferences();
	}
/**
 * This method updates Survey Settings according to new values of controls.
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
		// Superclass handling runs first for every key. The branches below react only to the keys
		// they name.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		
		SurveySettings surveySettings = SurveySettings.getInstance();

		// A change to any of these six keys re-reads and re-checks the prism, the height and the
		// offset together. The three stored values are therefore written all at once or not at
		// all.
		if(
			key.equals("SurveySettings.AntennaId") ||
			key.equals("SurveySettings.AntennaHeight") ||
			key.equals("SurveySettings.AntennaHeightType") ||
			key.equals("SurveySettings.AntennaHeightUnits") ||
			key.equals("SurveySettings.AntennaVerticalHeightOffset") ||
			key.equals("SurveySettings.AntennaUseVerticalHeightOffset")
		)
		{
			ListPreference antennaIdPref = (ListPreference)findPreference("SurveySettings.AntennaId");
			JavadEditTextPreference antennaPrefHr = (JavadEditTextPreference)findPreference("SurveySettings.AntennaHeight");
			ListPreference antennaPrefHrType = (ListPreference)findPreference("SurveySettings.AntennaHeightType");
			JavadEditTextPreference antennaPrefVerticalOffset = (JavadEditTextPreference)findPreference("SurveySettings.AntennaVerticalHeightOffset");
			ListPreference antennaListPrefHrUnits = (ListPreference)findPreference("SurveySettings.AntennaHeightUnits");
			TwoStatePreference antennaPrefUseVerticalOffset = (CheckBoxPreference)findPreference("SurveySettings.AntennaUseVerticalHeightOffset");
			boolean useVerticalOffset = antennaPrefUseVerticalOffset != null ? antennaPrefUseVerticalOffset.isChecked() : false;
			
			String prism = antennaIdPref.getValue();
			boolean error = false;
			ConvertAndFormat cwsCF = ConvertAndFormat.getInstance();
			String height = antennaPrefHr.getText().toString();
			// Text without an "m" or "t" ending gets the abbreviation of the selected height unit
			// appended, so stringToHeight receives the value with a unit. If no unit matches the
			// selected position, nothing is appended.
			if(!height.endsWith("m") && !height.endsWith("t"))
			{
				MeasureUnit mu = cwsCF.getMeasureUnitsByPosition(antennaListPrefHrUnits.findIndexOfValue(antennaListPrefHrUnits.getValue()));
				height += (mu != null ? mu.abbreviation : "");
			}
			double hr = cwsCF.stringToHeight(height);
			if(Double.isNaN(hr))
			{
				error = true;
				if(getActivity() != null)
					Toast.makeText(getActivity(), R.string.wrong_antenna_height, Toast.LENGTH_LONG).show();
			}
			// NaN fails both comparisons, so a non-numeric height produces one toast, not two.
			// Accepted heights lie from -1000 to 10000.
			if(hr < -1000.0 || hr > 10000.0)
			{
				error = true;
				if(getActivity() != null)
					Toast.makeText(getActivity(), R.string.wrong_antenna_height, Toast.LENGTH_LONG).show();
			}
			// Without an offset control, the current stored offset is used, so only the height can
			// cause an error.
			double hrConst = surveySettings.getAntenaVerticalHeightOffset(false);
			if(antennaPrefVerticalOffset != null)
			{
				height = antennaPrefVerticalOffset.getText().toString();
				if(!height.endsWith("m") && !height.endsWith("t"))
				{
					MeasureUnit mu = cwsCF.getMeasureUnitsByPosition(antennaListPrefHrUnits.findIndexOfValue(antennaListPrefHrUnits.getValue()));
					height += (mu != null ? mu.abbreviation : "");
				}
				hrConst = cwsCF.stringToHeight(height);
				// The offset must be a number from -100 to 1000.
				if(Double.isNaN(hrConst) || hrConst < -100.0 || hrConst > 1000)
				{
					error = true;
					if(getActivity() != null)
						Toast.makeText(getActivity(), R.string.wrong_antenna_vertical_offset, Toast.LENGTH_LONG).show();
				}
			}

			// On error nothing is stored, and the control behind the change is reset instead. The
			// height type goes back to its first entry, the height text to "2.0", or the offset
			// text to the stored offset. For any other key in the group, the height type is reset.
			if(!error)
			{
				surveySettings._ts_prism = prism;
				surveySettings._ts_hr = hr;
				// A cleared checkbox stores 0, which setSettingsToXmlValues reads back as an
				// unchecked box.
				surveySettings._ts_hr_const = !useVerticalOffset ? 0.0 : hrConst;
			}
			else
			if(key.equals("SurveySettings.AntennaHeightType"))
			{
				antennaPrefHrType.setValueIndex(0);
				updateAntennaVerticalOffsetControls();
			}
			else
			if(key.equals("SurveySettings.AntennaHeight"))
			{
				antennaPrefHr.setText("2.0");
			}
			else
			if(key.equals("SurveySettings.AntennaVerticalHeightOffset"))
			{
				antennaPrefVerticalOffset.setText(new DecimalFormat("#0.000").format(cwsCF.ToMeasureUnits(surveySettings._ts_hr_const)));
			}
			else
			{
				antennaPrefHrType.setValueIndex(0);
				updateAntennaVerticalOffsetControls();
			}
			if(
				key.equals("SurveySettings.AntennaHeightType") ||
				key.equals("SurveySettings.AntennaUseVerticalHeightOffset")
			)
				updateAntennaVerticalOffsetControls();
		}
		else
		if(key.equals("SurveySettings.TSSurveyData"))
		{
			ConvertAndFormat.getInstance();
			ListPreference surveyDataPref = (ListPreference)findPreference(key);
			surveySettings.setTSSurveyMeasurementTypeIndex(surveyDataPref.findIndexOfValue(surveyDataPref.getValue()));
			TSModel tsModel = (TSModel)ReceiverModel.getInstance();
			// Measurement type 0 turns on both angles and coordinates, 1 turns on only angles and
			// 2 only coordinates. Any other index turns both off.
			tsModel.setSurveyAngles(surveySettings.getTSSurveyMeasurementTypeIndex() == 0 || surveySettings.getTSSurveyMeasurementTypeIndex() == 1);
			tsModel.setSurveyCoordinates(surveySettings.getTSSurveyMeasurementTypeIndex() == 0 || surveySettings.getTSSurveyMeasurementTypeIndex() == 2);
		}
		else
		if(key.equals("SurveySettings.DuplicateTSToController"))
		{
			CheckBoxPreference cb = (CheckBoxPreference)findPreference(key);
			surveySettings._ts_enable_remote_survey = cb.isChecked();
			// The setting stays stored even when the call returns false. The result only chooses
			// which message is shown.
			boolean res = ((TSModel)ReceiverModel.getInstance()).enableRemoteTSSurveying(surveySettings._ts_enable_remote_survey);
			if(getActivity() != null)
			{
				if(res)
					((JavadActivity)getActivity()).showToastLong(__(surveySettings._ts_enable_remote_survey ? "Remote surveying on TS is on" : "Remote surveying on TS is off"));
				else
					((JavadActivity)getActivity()).showToastLong(__("Can't reset remote surveying on TS"));
			}
		}
		// This runs for every key, including keys not handled above. The settings are saved, their
		// ini text is copied to the job database and the summaries are refreshed.
		surveySettings.saveSettings(null);
		JobDB.getInstance().setSurveySettings(surveySettings.settingsToTextForIni());
		setSummaryForPreferences();
	}
	@Override
	public void setOccupationTimePreference
	(
	)
	{
		ReceiverModel rm = ReceiverModel.getInstance();
		SurveySettings surveySettings = SurveySettings.getInstance();
		ListPreference pref = (ListPreference)findPreference("SurveySettings.OccupationTimeRTK");
		
		// IMU mode is set off each time the occupation list is rebuilt.
		surveySettings._useIMU = SurveySettings.IMUMode.OFF;
				
		// Entries and entry values come from the same array, so each stored value equals its
		// visible label.
		int values = R.array.occupation_time_rtk_array;
		pref.setEntries(values);
		pref.setEntryValues(values);
		
		// The averaging count is read from the instrument only when the surveying device is TS and
		// isJMATE() is false. A negative count leaves the stored occupation time unchanged.
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && !ReceiverModel.isJMATE())
		{
			int tsOcc = ((TSModel)rm).getAverageCount();
			if(tsOcc >= 0)
				surveySettings._occupationTimeRTK = tsOcc;
		}
		
		// The list then selects the stored or just-read occupation time, if its position lies
		// within the entries.
		int i = surveySettings.getOccupationTimePositionRTK();
		if(i >= 0 && i < pref.getEntryValues().length)
		{
			pref.setValueIndex(i);
		}
	}
	/**
	 * The body is empty in this class, so the calls to it from this fragment change nothing here.
	 */
	@Override
	public void updateAntennaVerticalOffsetControls
	(
	)
	{
	}
}
