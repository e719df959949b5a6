/*
 * Edits one set of antenna settings held in SurveySettings, chosen by the "BaseAntenna" extra:
 * antenna ID from AntennaDB, height, vertical or slant height type, vertical offset and its use
 * flag, plus an optional receiver antenna input. onResume fills every control from the settings
 * and from intent extras. Listeners keep the offset field and its enabled state consistent with
 * the antenna, height type and checkbox. On back press, checkAndSaveAntenna validates the inputs,
 * saves them and blocks leaving when they are invalid.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.AntennaHeightType;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.NumberInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AntennaActivity extends JavadActivity {
	/**
	 * Selects the base-antenna settings in every SurveySettings call of this activity.
	 */
	public boolean _isBase = false;
    /**
     * Kept in the same order as the ID spinner items, so a spinner position indexes this array.
     */
    public String[] _antennaIds;
    /**
     * Lets the input-type listener ignore the selection event caused by preselecting the value
     * from the intent.
     */
    public boolean _isFirstTime = true;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; controls are filled in onResume so they are refreshed every
		// time the activity resumes.
		super.onCreate(savedInstanceState, R.layout.activity_antenna);
	}
	
    @Override
    public void onBackPressed() {
    	// Returning without calling super keeps the activity open; checkAndSaveAntenna has already
    	// shown the reason.
    	if(!checkAndSaveAntenna()) {
    		return;
    	}
    	
    	super.onBackPressed();
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		_isBase = false;
		Intent intent = getIntent();
		if (intent.hasExtra("BaseAntenna")) {
			_isBase = getIntent().getBooleanExtra("BaseAntenna", false);
		}

		SurveySettings sv = SurveySettings.getInstance();
		
		// The stored offset is the default; an "AntennaVerticalOffset" extra can replace it below.
		double verticalOffsetCurrent = sv.getAntenaVerticalHeightOffset(_isBase);
		
		Spinner spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
		
		// antenna selection
		AntennaDB antennaDB = AntennaDB.getInstance();
		_antennaIds = antennaDB.getAntennaIds();
		ArrayList<String> antennaSpinnerItems = new ArrayList<String>(Arrays.asList(_antennaIds)); 
		setSpinnerAdapter(spinnerAntennaID, antennaSpinnerItems);
		
		int antennaIDPosition = sv.getAntennaIDPosition(_isBase);
		
		// An "AntennaID" extra overrides the stored position only when it matches a known ID; the
		// loop does not break, so with duplicate IDs the last match wins.
		if (intent.hasExtra("AntennaID")) {
			String antennaID = getIntent().getStringExtra("AntennaID");
			for (int i = 0; i < _antennaIds.length; ++i) {
				if (_antennaIds[i].equals(antennaID)) {
					if (sv.getAntenaUseVerticalHeightOffset(_isBase)) {
						verticalOffsetCurrent = getIntent().getDoubleExtra("AntennaVerticalOffset", verticalOffsetCurrent);
					}
					antennaIDPosition = i;
				}
			}
		}
		// The selection is made before the listener is attached.
		spinnerAntennaID.setSelection(antennaIDPosition, false);
		spinnerAntennaID.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	setVerticalOffsetForAntenna();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> adapter) {
		    }
		});
		
		
		String antennaInputType = "";
		if (intent.hasExtra("AntennaInputType")) {
			antennaInputType = getIntent().getStringExtra("AntennaInputType");
		}
		View tr = findViewById(R.id.tableRowAntennaInputType);
		Spinner spinnerAntennaInputType = (Spinner) findViewById(R.id.spinnerAntennaInputType);
		if (tr != null && spinnerAntennaInputType != null) {
			// The input-type row is shown only when the intent names an input type.
			tr.setVisibility(antennaInputType == null || antennaInputType.length() == 0 ? View.GONE : View.VISIBLE);
			if (antennaInputType != null && antennaInputType.length() > 0) {
				int antennaInputPosition = -1;
				// "auto", "int" and "ext" map to positions 0, 1 and 2; any other string leaves -1
				// and nothing is preselected.
				if (antennaInputType.equals("auto")) antennaInputPosition = 0;
				else if (antennaInputType.equals("int")) antennaInputPosition = 1;
				if (antennaInputType.equals("ext")) antennaInputPosition = 2;
				if (antennaInputPosition >= 0 && antennaInputPosition < spinnerAntennaInputType.getCount()){
					// Set just before setSelection so the listener treats the event it triggers as
					// the initial one.
					_isFirstTime = true;
					spinnerAntennaInputType.setSelection(antennaInputPosition);
				}
				// A final copy is needed for capture by the anonymous listener.
				final int initialInputPosition = antennaInputPosition;
				spinnerAntennaInputType.setOnItemSelectedListener(new OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				    	// skip the selection event fired by the initial setSelection
				    	if (!_isFirstTime || pos != initialInputPosition) {
				    		_isFirstTime = false;
				    		// Maps the position back to the same strings; any position past 2
				    		// sends an empty string.
				    		String s = pos == 0 ? "auto" : pos == 1 ? "int" : pos == 2 ? "ext" : "";
				    		// If the receiver rejects the input, only a toast is shown and the
				    		// spinner keeps the new choice.
				    		if (!ReceiverModel.getInstance().setAntennaInput(s)) {
				    			showToastLong(R.string.cant_setup_antenna_input_type);
				    		}
				    	} else {
				    		_isFirstTime = false;
				    	}				    	
				    }

				    @Override
				    public void onNothingSelected(AdapterView<?> adapter) {
				    }
				});
			}
		}

		
		// antenna height
		ConvertAndFormat cvt = ConvertAndFormat.getInstance();
		
		EditText txtButton =  (EditText) findViewById(R.id.editAntennaHeight);
		// The stored height is converted to the current display units and formatted with
		// Locale.US, so the decimal separator is always '.'.
		setTextForEditText(txtButton, String.format(Locale.US, "%.3f", cvt.ToMeasureUnits(sv.getAntennaHeight(_isBase))));
	    txtButton.setFilters(new InputFilter[] {new NumberInputFilter()});
		
		// antenna height type
		Spinner spinnerHeightType = (Spinner) findViewById(R.id.spinnerHeightType);
		// Position 0 means VERTICAL and 1 means SLANT, the same mapping used in
		// enableVerticalOffsetControls and checkAndSaveAntenna.
		spinnerHeightType.setSelection(sv.getAntennaHeightType(_isBase) == AntennaHeightType.VERTICAL ? 0 : 1, false);
		spinnerHeightType.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		    	enableVerticalOffsetControls();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> adapter) {
		    }
		});
		
		
		// antenna vertical offset checkbox
		CheckBox checkBoxVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);
		checkBoxVerticalOffset.setChecked(sv.getAntenaUseVerticalHeightOffset(_isBase));
		checkBoxVerticalOffset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset text is refilled before the controls are re-enabled, so the field
				// shows the value that matches the new checkbox state.
				setVerticalOffsetForAntenna();
				enableVerticalOffsetControls();
			}
		});
		
		// antenna vertical offset
		txtButton =  (EditText) findViewById(R.id.editVerticalOffset);
		setTextForEditText(txtButton, String.format(Locale.US, "%.3f", cvt.ToMeasureUnits(verticalOffsetCurrent)));
	    txtButton.setFilters(new InputFilter[] {new NumberInputFilter()});
	    
		// Called after all controls are filled so the initial enabled state reflects both the
		// height type and the checkbox.
		enableVerticalOffsetControls();
		
		// antenna units
		Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
		int currentMeasureUnits = ConvertAndFormat.getInstance().getMeasureUnitsPosition();
		// When saving, the units position shown here supplies the unit suffix for values typed
		// without one.
		spinnerUnits.setSelection(currentMeasureUnits, false);
	}
	
	/**
	 * Fills the offset field with the selected antenna's vertical offset, in display units, when
	 * the checkbox is checked, or with "0.000" when it is not; an out-of-range position or an
	 * antenna without parameters leaves the field unchanged.
	 */
	public void setVerticalOffsetForAntenna() {
		Spinner spinnerAntennaID = (Spinner) findViewById(R.id.spinnerAntennaID);
		int pos = spinnerAntennaID.getSelectedItemPosition();
		String antennaID = (pos >= 0 && pos < _antennaIds.length) ? _antennaIds[pos] : "";
		AntennaParameters antennaParams = AntennaDB.getInstance().getParametersForAntenna(antennaID);
		if (antennaParams == null) return;
		
		ConvertAndFormat cvt = ConvertAndFormat.getInstance();
		EditText txtButton =  (EditText) findViewById(R.id.editVerticalOffset);
		CheckBox checkBoxVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);
		String s = String.format(Locale.US, "%.3f", cvt.ToMeasureUnits(antennaParams.verticalOffset));
		if (checkBoxVerticalOffset.isChecked()) {
			setTextForEditText(txtButton, s);
		} else {
			txtButton.setText("0.000");
		}
	}
	
	/**
	 * Slant height disables both the checkbox and the offset field; the field is editable only for
	 * vertical height with the checkbox checked, and the checkbox keeps its checked state while
	 * disabled.
	 */
	public void enableVerticalOffsetControls() {
		Spinner spinnerHeightType = (Spinner) findViewById(R.id.spinnerHeightType);
		boolean isSlant = spinnerHeightType.getSelectedItemPosition() == 1;
		CheckBox checkBoxVerticalOffset = (CheckBox) findViewById(R.id.checkBoxUseVerticalOffset);
		checkBoxVerticalOffset.setEnabled(!isSlant);
		boolean isChecked = checkBoxVerticalOffset.isChecked();
		EditText txtButton =  (EditText) findViewById(R.id.editVerticalOffset);
		txtButton.setEnabled(!isSlant && isChecked);
	}
	
	/**
	 * Returns true only after the settings are saved; each rejected input shows a toast and
	 * returns false without saving anything.
	 */
	public boolean checkAndSaveAntenna() {
		SurveySettings sv = SurveySettings.getInstance();
		ConvertAndFormat cvt = ConvertAndFormat.getInstance();

		Spinner spinnerUnits = (Spinner) findViewById(R.id.spinnerUnits);
		int spinnerUnitsPos = spinnerUnits.getSelectedItemPosition();
		
		EditText editHeight = (EditText) findViewById(R.id.editAntennaHeight);
		String heightString = editHeight.getText().toString();
		// Text already ending in 'm' or 't' is taken to carry its own unit; otherwise the
		// abbreviation of the unit chosen in the units spinner is appended before parsing.
		if (!heightString.endsWith("m") && !heightString.endsWith("t")) {
			MeasureUnit mu = cvt.getMeasureUnitsByPosition(spinnerUnitsPos);
			heightString += mu != null ? mu.abbreviation : "";
		}
		
		// antenna height
		double antennaHeight = cvt.stringToHeight(heightString);
		// stringToHeight returns NaN for text it cannot parse.
		if (Double.isNaN(antennaHeight)) {
			Toast.makeText(this, getString(R.string.wrong_antenna_height), Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Accepted heights run from -1000 to 10000 in the units stringToHeight returns.
		if (antennaHeight < -1000 || antennaHeight > 10000) {
			Toast.makeText(this, getString(R.string.wrong_antenna_height), Toast.LENGTH_LONG).show();
			return false;
		}
		
		int spinnerAntennaIDpos = ((Spinner) findViewById(R.id.spinnerAntennaID)).getSelectedItemPosition();
		String antennaID = (spinnerAntennaIDpos >= 0 && spinnerAntennaIDpos < _antennaIds.length) ? _antennaIds[spinnerAntennaIDpos] : "";
		
		int spinnerHeightTypePos = ((Spinner) findViewById(R.id.spinnerHeightType)).getSelectedItemPosition();
		AntennaHeightType antennaHeightType = spinnerHeightTypePos == 0 ? AntennaHeightType.VERTICAL : AntennaHeightType.SLANT;
		
		boolean useVerticalOffset = ((CheckBox) findViewById(R.id.checkBoxUseVerticalOffset)).isChecked();

		EditText editVerticalOffset = (EditText) findViewById(R.id.editVerticalOffset);
		String offsetString = editVerticalOffset.getText().toString();
		
		if (!offsetString.endsWith("m") && !offsetString.endsWith("t")) {
			MeasureUnit mu = cvt.getMeasureUnitsByPosition(spinnerUnitsPos);
			offsetString += mu != null ? mu.abbreviation : "";
		}
		
		// antenna vertical offset
		double verticalOffset = cvt.stringToHeight(offsetString);

		// An unchecked box forces zero, so an unparsable offset is then ignored rather than
		// rejected.
		if (!useVerticalOffset) {
			verticalOffset = 0;
		}
		
		// check if height is OK for selected antenna
		if (antennaHeightType == AntennaHeightType.SLANT) {
			AntennaParameters antennaParams = AntennaDB.getInstance().getParametersForAntenna(antennaID);
			if (antennaParams == null) {
				Toast.makeText(this, getString(R.string.cant_slant_for_unknown_antenna), Toast.LENGTH_LONG).show();
				return false;
			}
			
			if (!antennaParams.isOKSlant(antennaHeight)) {
				Toast.makeText(this, getString(R.string.wrong_slant_height), Toast.LENGTH_LONG).show();
				return false;
			}
			
			// The computed vertical height is only checked for NaN; the slant height itself is
			// what gets saved.
			double verticalHeight = antennaParams.computeFullHeightFromSlant(antennaHeight, verticalOffset);
			if (Double.isNaN(verticalHeight)) {
				Toast.makeText(this, getString(R.string.wrong_slant_height), Toast.LENGTH_LONG).show();
				return false;
			}
		} else {
			if (Double.isNaN(verticalOffset)) {
				Toast.makeText(this, getString(R.string.wrong_antenna_vertical_offset), Toast.LENGTH_LONG).show();
				return false;
			}
			// Accepted vertical offsets run from -100 to 1000, checked only for vertical height
			// type.
			if (verticalOffset < - 100 || verticalOffset > 1000) {
				Toast.makeText(this, getString(R.string.wrong_antenna_vertical_offset), Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		// Stored in the SurveySettings instance first, then persisted by saveSettings.
		sv.setAntenna(_isBase, antennaID, antennaHeight, antennaHeightType, verticalOffset, useVerticalOffset);
		sv.saveSettings(this);
		
		return true;
	}
}
