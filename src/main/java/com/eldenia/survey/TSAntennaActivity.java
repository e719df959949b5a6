/*
 * Edits the total-station prism, reflector height and vertical offset. When the surveying device
 * is a TS, onResume first copies its current instrument and reflector heights into SurveySettings,
 * then fills the controls from those settings. Heights are shown in the selected measure unit.
 * Leaving via Back runs checkAndSaveAntenna, which parses and range-checks the fields, saves the
 * settings and writes the combined height back to the TS. If the input is rejected, the screen
 * stays open.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.ts.TSParameters;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;

public class TSAntennaActivity extends JavadActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.ts_activity_antenna);
	}
	
	@Override
	public void onBackPressed()
	{
		if (checkAndSaveAntenna() == false)
			return;

		super.onBackPressed();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		SurveySettings projSettings = SurveySettings.getInstance();

		// Read values for Hi and Ht from TS
		if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
			// A null result leaves the stored heights unchanged, so the screen shows the last
			// saved values.
			TSParameters params = ((TSModel)ReceiverModel.getInstance()).getMarkHeight();
			if (params != null) {
				projSettings._ts_hi = params.hi;
				projSettings._ts_hr = params.ht;
			}
		}
		
		
		Spinner spinnerTSPrism = (Spinner)findViewById(R.id.spinnerAntennaID);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.ts_mark_types_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTSPrism.setAdapter(adapter);

		// Set last Prism name
		if (projSettings._ts_prism != null && projSettings._ts_prism.length() > 0)
			spinnerTSPrism.setSelection(adapter.getPosition(projSettings._ts_prism));
		

		// Antenna height
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		// Locale.US forces a '.' decimal separator whatever the device locale, matching what the
		// save parser receives back.
		setTextForEditText((EditText)findViewById(R.id.editAntennaHeight), String.format(Locale.US, "%.3f",
						caf.ToMeasureUnits(projSettings._ts_hr)));

		// Vertical height
		CheckBox cbUseVerticalOffet = (CheckBox)findViewById(R.id.checkBoxUseVerticalOffset);
		// Offsets within 0.0001 of zero load unchecked, and saving an unchecked box stores 0.0, so
		// such a tiny offset is dropped.
		cbUseVerticalOffet.setChecked(Math.abs(projSettings._ts_hr_const) > 0.0001 ? true : false);
		cbUseVerticalOffet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enableVerticalOffsetControls();
			}
		});
		setTextForEditText((EditText)findViewById(R.id.editVerticalOffset), String.format(Locale.US, "%.3f",
						caf.ToMeasureUnits(projSettings._ts_hr_const)));
		enableVerticalOffsetControls();
		
		// Set Measure units
		Spinner spinnerMU = (Spinner)findViewById(R.id.spinnerUnits);
		spinnerMU.setSelection(ConvertAndFormat.getInstance().getMeasureUnitsPosition(), false);		

		((TextView)findViewById(R.id.textInstrumentHeightValue)).
									setText(caf.heightToStringWithUnits(projSettings._ts_hi));
		
		// Set click event for setting-up station
		((Button)findViewById(R.id.buttonStartStation)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the quick station setup; 156 is the request code for its result.
				Intent intent = new Intent(TSAntennaActivity.this, StartStationQuickActivity.class);
				startActivityForResult(intent, 156);
			}
		});
		
	}
	
	public void enableVerticalOffsetControls() {
		CheckBox cbUseVerticalOffet = (CheckBox)findViewById(R.id.checkBoxUseVerticalOffset);
		boolean useIt = cbUseVerticalOffet.isChecked();
		
		EditText et = (EditText)findViewById(R.id.editVerticalOffset);
		et.setEnabled(useIt);
	}
	
	/**
	 * Returns false after showing a toast when a field is invalid; settings are saved and sent to
	 * the TS only when both heights pass.
	 */
	public boolean checkAndSaveAntenna() {

		// Save values to the settings
		SurveySettings projSettings = SurveySettings.getInstance();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();

		int selectedMUPosition = ((Spinner)findViewById(R.id.spinnerUnits)).getSelectedItemPosition();

		
		// Antenna Height
		String text = ((EditText)findViewById(R.id.editAntennaHeight)).getText().toString();
		// Text without a trailing "m" or "t" gets the selected unit's abbreviation appended, so
		// "1.5" is read in the spinner's unit; with no unit at that position nothing is appended.
		if (text.endsWith("m") == false && text.endsWith("t") == false)
		{
			MeasureUnit mu = ConvertAndFormat.getInstance().getMeasureUnitsByPosition(selectedMUPosition);
			text += mu != null ? mu.abbreviation : "";
		}
		
		
		double ts_hr = caf.stringToHeight(text);
		if (Double.isNaN(ts_hr)) {
			showToastLong(getString(R.string.wrong_antenna_height));
			return false;
		}
		
		// Check for correct range
		if (ts_hr < -1000 || ts_hr > 10000)
		{
			showToastLong(getString(R.string.wrong_antenna_height));
			return false;
		}
		

		// Antenna ID
		Spinner spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
		@SuppressWarnings("unused")
		int position = spinner.getSelectedItemPosition();
		projSettings._ts_prism = spinner.getSelectedItem().toString();


		// Vertical offset
		boolean useVerticalOffset = ((CheckBox)findViewById(R.id.checkBoxUseVerticalOffset)).isChecked();
		text = ((EditText)findViewById(R.id.editVerticalOffset)).getText().toString();
		if (text.endsWith("m") == false && text.endsWith("t") == false)
		{
			MeasureUnit mu = ConvertAndFormat.getInstance().getMeasureUnitsByPosition(selectedMUPosition);
			text += mu != null ? mu.abbreviation : "";
		}

		double ts_hr_const = caf.stringToHeight(text);
		// Forced to zero before the NaN check, so an unparsable offset in a disabled field does
		// not block saving.
		if (useVerticalOffset == false)
			ts_hr_const = 0.0;
		if (Double.isNaN(ts_hr_const)) {
			showToastLong(getString(R.string.wrong_antenna_vertical_offset));
			return false;
		}
	
		
		// Check for correct range
		if (ts_hr_const < -100 || ts_hr_const > 1000)
		{
			showToastLong(getString(R.string.wrong_antenna_vertical_offset));
			return false;
		}
		
		
		projSettings._ts_hr = ts_hr;
		projSettings._ts_hr_const = ts_hr_const;
		
		projSettings.saveSettings(this);

		// If have TS then update Hr, Hr const
		if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
			((TSModel)ReceiverModel.getInstance()).setMarkHeight(projSettings._ts_hi, projSettings._ts_hr + projSettings._ts_hr_const);
		}
		
		return true;
	}
}
