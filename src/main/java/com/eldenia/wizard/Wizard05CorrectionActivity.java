package com.eldenia.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.survey.CorrectionSources;
import com.eldenia.utils.JavadActivity;

/**
 * Wizard step that picks a correction source. The index is set in CorrectionSources and the
 * source's name is returned as an extra.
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
				
				// The list's order shifts with role and model, so the link is picked by its name and
				// handed on by name. With none checked the index keeps the value CorrectionSources already held.
				String name = null;
				if (radioUHF.isChecked()) name = corrSources.NEW_UHF_RADIO_STYLENAME();
				else if (radioFHSS.isChecked()) name = corrSources.NEW_FH_RADIO_STYLENAME();
				else if (radioGSM.isChecked()) name = corrSources.NEW_CSD_CALL_STYLENAME();
				else if (radioRCV.isChecked()) name = corrSources.NEW_RCV_SERVER_STYLENAME();
				else if (radioNTRIP.isChecked()) name = corrSources.NEW_NTRIP_SERVER_STYLENAME();
				if (name != null) corrSources._selected_index = corrSources._servers_names.indexOf(name);
											  
				Intent resultIntent = new Intent();
				resultIntent.putExtra("WizardCorrectionSourceName", name);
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
