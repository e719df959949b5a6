/*
 * First wizard step: on Next it stores the chosen work type in the shared WizardData singleton and
 * finishes with RESULT_OK, and WizardActivity reads this as the result of request 101. Leaving by
 * Back instead returns Android's default RESULT_CANCELED, which closes the wizard.
 */
package com.eldenia.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.eldenia.utils.JavadActivity;

public class Wizard01WorkTypeActivity extends JavadActivity 
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState, R.layout.activity_wizard_01_work_type);

    	Button buttonNext = (Button)findViewById(R.id.buttonNext);
    	buttonNext.setOnClickListener(new View.OnClickListener() 
    	{
			public void onClick(View arg0) 
			{
				RadioButton postProcessingRadio = (RadioButton)findViewById(R.id.radioPostProcessing);
				RadioButton rtkSurveyRadio = (RadioButton)findViewById(R.id.radioRTKSurvey);
				
				WizardData data = WizardData.getInstance();
				
				// Stake-out is the fallback: when neither the post-processing button nor the RTK
				// survey button is checked, RTK_STAKEOUT is stored.
				data.surveyType = postProcessingRadio.isChecked() ? WizardData.SurveyType.PPK :
								  rtkSurveyRadio      .isChecked()? WizardData.SurveyType.RTK_SURVEY :
								                                    WizardData.SurveyType.RTK_STAKEOUT;
											  
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				Wizard01WorkTypeActivity.this.finish();
			}
		});    	    	    
    }
}
