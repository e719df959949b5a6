package com.eldenia.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.survey.CorrectionSources;
import com.eldenia.utils.JavadActivity;

/**
 * Wizard step that picks a correction source. The index is set in CorrectionSources and also
 * returned as an extra.
 */
public class Wizard05CorrectionActivity extends JavadActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_wizard_05_corrections);

    	Button buttonNext = (Button)findViewById(R.id.buttonNext);
    	buttonNext.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View arg0) 
			{
				RadioButton radioUHF = (RadioButton)findViewById(R.id.radioUHFRadio);
				RadioButton radioFHSS = (RadioButton)findViewById(R.id.radioFHRadio);
				RadioButton radioGSM = (RadioButton)findViewById(R.id.radioGSMRadio);
				RadioButton radioRCV = (RadioButton)findViewById(R.id.radioRCV);
				RadioButton radioNTRIP = (RadioButton)findViewById(R.id.radioNtrip);
				
				CorrectionSources corrSources = com.eldenia.survey.CorrectionSources.getInstance(false);
				
				// Indexes 1 to 5 follow the radio order UHF, FHSS, GSM, RCV, NTRIP. With none
				// checked the index keeps the value CorrectionSources already held.
				if (radioUHF.isChecked()) corrSources._selected_index = 1;
				else if (radioFHSS.isChecked()) corrSources._selected_index = 2;
				else if (radioGSM.isChecked()) corrSources._selected_index = 3;
				else if (radioRCV.isChecked()) corrSources._selected_index = 4;
				else if (radioNTRIP.isChecked()) corrSources._selected_index = 5;
											  
				Intent resultIntent = new Intent();
				resultIntent.putExtra("WizardCorrectionSourceSelected", corrSources._selected_index);
				setResult(RESULT_OK, resultIntent);
				Wizard05CorrectionActivity.this.finish();
			}
		});    	    	        
    }

	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
