/*
 * Base-source wizard step: on Next it stores the chosen RTK base in the shared WizardData and
 * finishes with RESULT_OK. WizardActivity reads this value through isNeedRTKBase, so choosing VRS
 * later skips the base receiver set-up.
 */
package com.eldenia.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;

public class Wizard03BaseActivity extends JavadActivity 
{

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_wizard_03_base);

    	Button buttonNext = (Button)findViewById(R.id.buttonNext);
    	buttonNext.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View arg0) 
			{
				RadioButton radioReceiverWithRadio = (RadioButton)findViewById(R.id.radioReceiverWithRadio);
				RadioButton radioVRS = (RadioButton)findViewById(R.id.radioVRS);
				
				WizardData data = WizardData.getInstance();
				
				// NETHUB is stored whenever neither the receiver button nor the VRS button is
				// checked.
				data.rtkBase = radioReceiverWithRadio.isChecked() ? WizardData.RTKBase.RECEIVER :
							   radioVRS             .isChecked() ? WizardData.RTKBase.VRS : WizardData.RTKBase.NETHUB;
											  
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				Wizard03BaseActivity.this.finish();
			}
		});    	    	        
    }

	/**
	 * Adds nothing to the resume behavior of JavadActivity.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
