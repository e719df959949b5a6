/*
 * Edits the mark type, mark height and vertical offset of a TSMarkAntenna held in a static field.
 * The caller stores the object with setAntenna before starting the activity. onResume copies its
 * values into the spinner and text fields and wires the Recalculate button. That button runs
 * recalculate, which parses the fields and writes them back into the same object. On success the
 * activity returns RESULT_OK and finishes, so the caller reads the edited values from _antenna; on
 * failure an error dialog is shown and the activity stays open.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.storage.TSMarkAntenna;
import com.eldenia.utils.JavadActivity;

public class TSPointAntennaActivity  extends JavadActivity {

	/**
	 * A single static field shared by the caller and this activity: onResume reads it and
	 * recalculate overwrites it, so only one antenna can be edited at a time.
	 */
	public static TSMarkAntenna _antenna= null;
	public static void setAntenna(TSMarkAntenna antenna){
		_antenna=antenna;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_ts_point_antenna);
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no antenna set, the fields keep their layout defaults and no click listener is
		// attached to the Recalculate button.
		if(_antenna==null)
			return;

		Spinner mark = (Spinner )findViewById(R.id.spinnerAntennaID);
		ArrayAdapter<CharSequence> markID_adapter = ArrayAdapter.createFromResource(this, R.array.ts_mark_types_array, android.R.layout.simple_spinner_item);
		// The position is looked up in an adapter built from the same array resource that
		// recalculate uses, so a spinner index maps to the same entry in both places; a null or
		// empty mark leaves the spinner selection untouched.
		if(_antenna._mark!=null&&_antenna._mark.length()>0){
			int pos = markID_adapter.getPosition(_antenna._mark);
			mark.setSelection(pos);
		}

		ConvertAndFormat cf=ConvertAndFormat.getInstance(); 
		String h_str=cf.coordinateToString(_antenna._hr);
		EditText antennaHeightView=(EditText )findViewById(R.id.editAntennaHeight);
		antennaHeightView.setText(h_str);

		String o_str=cf.coordinateToString(_antenna._hr_offset);
		EditText antennaHorOffsetView=(EditText )findViewById(R.id.editVerticalOffset);
		antennaHorOffsetView.setText(o_str);

		// Field visibility follows the checkbox state as it stands when the activity resumes.
		updateVerticalOffsetControl();

		Button bRecalculate=(Button)findViewById(R.id.recalculateButton);
		bRecalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty string means success; any non-empty string is the localized error text
				// shown in the dialog.
				String msg=recalculate();
				if(msg!=null&&msg.length()>0){
					new AlertDialog.Builder(TSPointAntennaActivity.this)
					.setTitle(__("Error"))
					.setMessage(msg)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(__("Close"), null)
					.show();					
				}else{
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});

		return; 
	}

	/**
	 * Hiding the offset field does not clear it, and recalculate parses it whether or not the
	 * checkbox is ticked.
	 */
	public void updateVerticalOffsetControl(){
		CheckBox useCorrection = (CheckBox)this.findViewById(R.id.checkBoxUseVerticalOffset);
		boolean correct= useCorrection.isChecked();
		TextView correctionLabel=(TextView)findViewById(R.id.textVerticalOffset);
		if(correctionLabel!=null)
			correctionLabel.setVisibility(correct? View.VISIBLE:View.GONE);
		EditText correctionValue= (EditText)findViewById(R.id.editVerticalOffset);
		if(correctionValue!=null)
			correctionValue.setVisibility(correct? View.VISIBLE:View.GONE);
	}
	public String recalculate(){
		Spinner spinnerAntennaID=(Spinner)findViewById(R.id.spinnerAntennaID);
		ArrayAdapter<CharSequence> antenna_ID_adapter = ArrayAdapter.createFromResource(this, R.array.ts_mark_types_array, android.R.layout.simple_spinner_item);
		// A position of -1, meaning nothing is selected, or any index past the array fails this
		// check.
		int i=spinnerAntennaID.getSelectedItemPosition();
		if(i<0||i>=antenna_ID_adapter.getCount())
			return __("Mark Id is not selected!");
		String mark=antenna_ID_adapter.getItem(i).toString();
		AntennaDB.getInstance().getParametersForAntenna(mark);

		EditText antennaHeightView=(EditText )findViewById(R.id.editAntennaHeight);
		String string=antennaHeightView.getText().toString().trim().replace(',', ',');
		ConvertAndFormat cf=ConvertAndFormat.getInstance(); 
		double h=cf.stringToHeight(string);
		// A NaN from stringToHeight is treated as unparsable input.
		if(Double.isNaN(h))
			return  __("Wrong mark height!");

		double o=_antenna._hr_offset;

		TextView tv=(TextView )findViewById(R.id.editVerticalOffset);
		string=tv.getText().toString().trim().replace(',', ',');
		o=cf.stringToHeight(string);
		if(Double.isNaN(o))
			return  __("Wrong vertical offset!");

		if(_antenna==null)
			_antenna=new TSMarkAntenna();
		// The antenna is written only after the mark, height and offset have all passed their
		// checks, so a failed check leaves the previous values in place.
		_antenna._mark=mark;
		_antenna._hr=h;
		_antenna._hr_offset=o;

		return "";
	}
}
