/*
 * Edits the antenna settings kept in the static _antenna, which callers set through setAntenna.
 * onResume fills the antenna type spinner from AntennaDB's ids, formats height and vertical offset
 * with ConvertAndFormat, and sets the slant or vertical radio button; when no antenna is set the
 * form is left unfilled. The recalculate button validates the form through recalculate and shows
 * an error dialog on failure. On success the values are written into _antenna and the activity
 * finishes with RESULT_OK and an empty Intent, so the result lives only in the static field.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

public class SurveyPointAntennaActivity extends JavadActivity {
	/**
	 * Static, so the edited values stay shared across instances.
	 */
	public static AntennaData _antenna;
	
	public static void setAntenna(AntennaData antenna) {
		_antenna = antenna;
	}
	
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_point_antenna);
    }
    @Override public void onResume() {
    	super.onResume();
    	if (_antenna == null)
    		return;
    	String[] antennaIds = AntennaDB.getInstance().getAntennaIds();
		Spinner antennaType = (Spinner) findViewById(R.id.antennaType);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, antennaIds);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        antennaType.setAdapter(adapter);
        // Selects the spinner row equal to the stored id; an id missing from the list leaves the
        // spinner's default selection, and a null or empty id selects row 0.
        if (_antenna.antennaID != null && _antenna.antennaID.length() > 0)
        {
	        for (int i=0;i<antennaIds.length;i++)
	        {
	        	if (_antenna.antennaID.equals(antennaIds[i]))
	        	{
	        		antennaType.setSelection(i);
	    	        break;
	        	}
	        }
        }
        else
        	antennaType.setSelection(0);
        ConvertAndFormat format = ConvertAndFormat.getInstance();
        String strHeight = format.coordinateToString(_antenna.antennaHeight);
        ((EditText)findViewById(R.id.antennaHeight)).setText(strHeight);
        RadioButton radioSlant = (RadioButton)findViewById(R.id.radioSlant);
        RadioButton radioVertical = (RadioButton)findViewById(R.id.radioVertical);
        if (_antenna.isSlant)
        	radioSlant.setChecked(true);
        else
        	radioVertical.setChecked(true);
        // Either button changing refreshes whether the vertical offset is shown.
        radioSlant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	updateVerticalOffsetControl();
            }
        });
        radioVertical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	updateVerticalOffsetControl();
            }
        });
        String strOffset = format.coordinateToString(_antenna.antennaVerticalOffset);
        ((EditText)findViewById(R.id.antennaVerticalOffset)).setText(strOffset);
        // Called once directly so the first display matches the checked button before any change
        // event.
        updateVerticalOffsetControl();
        Button apply = (Button)findViewById(R.id.recalculateButton);
		apply.setOnClickListener(new View.OnClickListener() {
		     public void onClick(View v) {
		    	 String error = recalculate();
		    	 if (error != null && error.length() > 0)
		    		 new AlertDialog.Builder(SurveyPointAntennaActivity.this)
		    		 	.setTitle(__("Error"))
		    		 	.setMessage(error)
		    		 	.setIcon(android.R.drawable.ic_dialog_alert)
		    		 	.setNegativeButton(__("Close"), null)
		    		 	.show();
		    	 else
		    	 {
			         Activity activity = SurveyPointAntennaActivity.this;
			   		 activity.setResult(Activity.RESULT_OK, new Intent());
		    		 activity.finish();
		    	 }
		     }
		});
    }
	public void updateVerticalOffsetControl() {
		// The offset title and field are visible only in vertical mode; the null checks let
		// layouts without them work.
		boolean isVertical = ((RadioButton)findViewById(R.id.radioVertical)).isChecked();
		TextView antennaVerticalOffsetTitle = (TextView)findViewById(R.id.antennaVerticalOffsetTitle);
		if (antennaVerticalOffsetTitle != null)
			antennaVerticalOffsetTitle.setVisibility(isVertical?View.VISIBLE:View.GONE);
		EditText antennaVerticalOffset = (EditText)findViewById(R.id.antennaVerticalOffset);
		if (antennaVerticalOffset != null)
			antennaVerticalOffset.setVisibility(isVertical?View.VISIBLE:View.GONE);
	}
	public String recalculate() {
		// Returns the first failing check's message, or an empty string on success; the order is
		// id, height, slant range, then offset.
		int ndx = ((Spinner)findViewById(R.id.antennaType)).getSelectedItemPosition();
		String[] antennaIds = AntennaDB.getInstance().getAntennaIds();
		if (ndx < 0 || ndx >= antennaIds.length)
			return __("Antenna Id is not selected!");
		String antennaId = antennaIds[ndx];
		AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaId);
		TextView viewHANT = (TextView)findViewById(R.id.antennaHeight);
		ConvertAndFormat format = ConvertAndFormat.getInstance();
		// Commas become dots, so "1,85" parses as 1.85; a NaN from stringToHeight marks unparsable
		// input.
		String strHANT = viewHANT.getText().toString().trim().replace(',', '.');
		double HANT = format.stringToHeight(strHANT);
		if (Double.isNaN(HANT))
			return __("Wrong antenna height!");
		double antennaVerticalOffset = _antenna.antennaVerticalOffset;
		boolean isSlant = ((RadioButton)findViewById(R.id.radioSlant)).isChecked();
		// The slant limit comes from the chosen antenna's parameters and is checked only in slant
		// mode.
		if (isSlant && !params.isOKSlant(HANT))
			return __("Wrong slant height!");
		// The offset field is parsed and validated even in slant mode, when it is hidden.
		String strVerticalOffset = ((TextView)findViewById(R.id.antennaVerticalOffset)).getText().toString().trim().replace(',', '.');
		double verticalOffset = format.stringToHeight(strVerticalOffset);
		if (Double.isNaN(verticalOffset))
			return __("Wrong vertical offset!");
		if (_antenna == null)
			_antenna = new AntennaData();
		// Fields are written only after every check passes, so a failed check leaves _antenna as
		// it was.
		_antenna.antennaID = antennaId;
		_antenna.antennaHeight = HANT;
		_antenna.isSlant = isSlant;
		_antenna.antennaVerticalOffset = verticalOffset;
		return "";
	}
}
