/*
 * Runs a set-up wizard as a chain of request codes handled in onActivityResult, where each result
 * chooses and starts the next screen. A step that does not apply is passed over by calling
 * onActivityResult at once with the next code and RESULT_OK, and several cancels re-enter an
 * earlier code the same way to show a previous screen again. Choices travel through the
 * WizardData, SurveySettings and CorrectionSources singletons and through _correctionSourceName.
 * The chain starts only with the StartWizard extra, and it finishes with RESULT_OK for
 * post-processing or once the RTK set-up is applied.
 */
package com.eldenia.wizard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.NameGenerator;

public class WizardActivity extends JavadActivity
{
	/** The name of the correction link chosen in Wizard05CorrectionActivity, handed on to the base and RTK set-up. */
	public String _correctionSourceName = null;

	/** Where the chosen link stands in the sources list of the role; the list's order shifts with role and model. */
	int correctionSourceIndex(boolean isRover)
	{
		// Gives -1 when no link was chosen or when its name is absent from that role's list;
		// callers then send no index. The same name can give different indexes for the rover list
		// and the base list.
		return _correctionSourceName == null ? -1 : CorrectionSources.getInstance(isRover)._servers_names.indexOf(_correctionSourceName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState, R.layout.activity_wizard);
		 
		// Without the StartWizard extra, no step is launched.
		if (getIntent().hasExtra("StartWizard"))
		{
	        Intent intent = new Intent(this, Wizard01WorkTypeActivity.class);
	        startActivityForResult(intent, 101);
		}
    }
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	// Each request code is one wizard step; results chain to the next step.
	@Override
	public void onActivityResult(int requestCode, int resultCode,	Intent data) 
	{
		if (requestCode == 99)
		{
		    Intent intent = new Intent(this, Wizard01WorkTypeActivity.class);
		    startActivityForResult(intent, 101);
		    return;
		}

		if (requestCode == 101)
		{
			if (resultCode != RESULT_OK)
			{
				Intent resultIntent = new Intent();
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
			else
			{
				WizardData wizardData = WizardData.getInstance();
				ConvertAndFormat saf = ConvertAndFormat.getInstance();
				// A coordinate system is asked for only for RTK work in a geographical system;
				// otherwise step 102 runs at once with the same data.
				if (wizardData.isRTK() && saf.getCWS().isGeographical())
				{
				    Intent intent = new Intent(this, CoordinateSystemsFromJobActivity.class);
				    startActivityForResult(intent, 102);
				}
				else onActivityResult(102, RESULT_OK, data);
			}

			return;
		}
		
		if (requestCode == 102)
		{
		    // The proposed job name is derived from the current job's name, and the surveyor and
		    // organization are carried over.
		    JobDB jobDB = JobDB.getInstance();
		    
		    String jobName = NameGenerator.generateNextName(jobDB.getJobName());
		    String jobSurveyor = jobDB.getJobSurveyor();
		    String jobOrganization = jobDB.getJobOrganization();
		    
			JobActivity.initJobActivity(JobActivity.JobActionEnum.NEW_JOB, jobName);
			Intent intent = new Intent(this, JobActivity.class);
			intent.putExtra("CancelButton", __("Skip and Next >>"));
			intent.putExtra("ApplyButton", __("Create and Next >>"));
			intent.putExtra("EnableBack", true);
			intent.putExtra("JobName", jobName);
			intent.putExtra("JobSurveyor", jobSurveyor);
			intent.putExtra("JobOrganization", jobOrganization);
	        startActivityForResult(intent, 103);
	        
	        return;
		}

		if (requestCode == 103)
		{
			// OK (created) and CANCELED (skipped) both go on; any other code restarts the wizard
			// from the work-type screen through 99.
			if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED)
			{
			    onActivityResult(99, RESULT_OK, data);
			    return;
			}

			WizardData wizardData = WizardData.getInstance();

			if (wizardData.isRTK())
			{
			    Intent intent = new Intent(this, Wizard03BaseActivity.class);
	            startActivityForResult(intent, 104);
			}
			else onActivityResult(104, RESULT_OK, data);
			
			return;
		}

		if (requestCode == 104)
		{
			// Cancelling the base screen re-runs the successful 101 branch, which shows the
			// coordinate-system or job screen again.
			if (resultCode != RESULT_OK)
			{
			    onActivityResult(101, RESULT_OK, data); 
			    return;
			}

			WizardData wizardData = WizardData.getInstance();
			if (wizardData.isRTK())
			{
				SurveySettings settings = SurveySettings.getInstance();
				settings._enableRTKBaseConfigurationInSruvey = false;
				settings._isRTKMode = true;
				settings._surveyType = SurveySettings.SurveyType.RTK;

				CorrectionSources cs = CorrectionSources.getInstance(false);
				// The correction screen is shown only when the selected source has no known
				// protocol; otherwise 105 runs at once with the current selection.
				if (cs.getSelectedSourceType() == ServerSettings.EProtocol.PROTOCOL_UNKNWON)
				{
				    Intent intent = new Intent(this, Wizard05CorrectionActivity.class);
	                startActivityForResult(intent, 105);
	                
	                return;
				}
				else onActivityResult(105, RESULT_OK, data);
			}
			// Post-processing is set up here: the home screen starts its survey.
			else
			{
				setResult(RESULT_OK);
				finish();
			}
			
			return;
		}
		
		if (requestCode == 105)
		{
			if (resultCode != RESULT_OK)
			{
			    // Cancelling the correction screen re-enters 103 as a success, which shows the
			    // base screen again for RTK work.
			    onActivityResult(103, RESULT_OK, data);
			    return;
			}
			
			// Only a result that carries the name replaces it; reaching 105 straight from 104
			// keeps any name from an earlier pass.
			if (data != null && data.hasExtra("WizardCorrectionSourceName"))
				_correctionSourceName = data.getStringExtra("WizardCorrectionSourceName");
			// A receiver or NETHUB base needs the base set-up screen, while VRS goes straight to
			// the rover set-up at 108.
			if (WizardData.getInstance().isNeedRTKBase())
			{
				StatusBarUpdater.getInstance().setNeedReenableMessages(true);
	
			    Intent intent = new Intent(this, RTKBaseSettingsActivity.class);
			    // The base screen is told to read the receiver's settings, to connect for the
			    // wizard and to preselect the chosen link by its base-list index and by its name.
			    intent.putExtra("ShouldReadSettingsFromReceiver", true);
			    intent.putExtra("WizardConnect", true);
			    if (correctionSourceIndex(false) >= 0) intent.putExtra("WizardCorrectionSourceSelected", correctionSourceIndex(false));
			    intent.putExtra("WizardCorrectionSourceName", _correctionSourceName);
	            startActivityForResult(intent, 106);
			}
			else onActivityResult(108, RESULT_OK, data);
			
			return;
		}

		if (requestCode == 106)
		{
			// The result code of the base screen is not checked here.
			boolean connectionInitialized = false;
			ReceiverModel rcvModel = ReceiverModel.getInstance();
			
			if (rcvModel.isDisconnected())
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String connectionName = prefs.getString("RoverConnectionName", "");
				
				// With the receiver disconnected and no saved rover connection name, the
				// connection screen is opened with startActivity, which returns no result to this
				// method, so the chain stops here; in every other case 107 runs at once.
				if (connectionName.length() == 0)
				{
				    Intent intent = new Intent(this, MainCommunicationActivity.class);
				    intent.putExtra("IsBaseConnection", false);
				    intent.putExtra("RoverConnectionName", "");
				    startActivity(intent);
				    
				    connectionInitialized = true;
				}
			}
			
			if (!connectionInitialized)
			    onActivityResult(107, RESULT_OK, data);
			
			return;
		}
		
		if (requestCode == 107)
		{
			if (resultCode != RESULT_OK)
			{
			    onActivityResult(108, RESULT_OK, data);
			    return;
			}

			WizardData wizardData = WizardData.getInstance();
			if (wizardData.isRTK())
			{
				SurveySettings settings = SurveySettings.getInstance();
				settings._enableRTKBaseConfigurationInSruvey = false;
				settings._isRTKMode = true;
				settings._surveyType = SurveySettings.SurveyType.RTK;
				
				CorrectionSources cs = CorrectionSources.getInstance(false);
				// The base set-up rebuilds the sources for its receiver; the link chosen at 105 is taken again.
				if (correctionSourceIndex(false) >= 0) cs._selected_index = correctionSourceIndex(false);
				// If the reapplied index still leaves no known protocol, the correction screen is
				// shown again under 105.
				if (cs.getSelectedSourceType() == ServerSettings.EProtocol.PROTOCOL_UNKNWON)
				{
				    Intent intent = new Intent(this, Wizard05CorrectionActivity.class);
	                startActivityForResult(intent, 105);
	                
	                return;
				}
				else onActivityResult(108, RESULT_OK, data);
			}
			
			return;
		}

		if (requestCode == 108)
		{
			if (resultCode != RESULT_OK)
			{
			    // A non-OK result is passed to 109 as RESULT_OK, so the wizard still finishes with
			    // RESULT_OK.
			    onActivityResult(109, RESULT_OK, data);
			    return;
			}

			WizardData wizardData = WizardData.getInstance();
			// For non-RTK work, nothing is started here and the wizard stays open.
			if (wizardData.isRTK())
			{
				SurveySettings settings = SurveySettings.getInstance();
				settings._enableRTKBaseConfigurationInSruvey = false;
				settings._isRTKMode = true;
				settings._surveyType = SurveySettings.SurveyType.RTK;

	            Intent intent = new Intent(this, RTKSetupActivity.class);
	            intent.putExtra("RTKSurvey", true);
	            intent.putExtra("WizardConnect", true);
	            // The rover screen gets the link's index in the rover list, which can differ from
	            // the base index sent at 106.
	            if (correctionSourceIndex(true) >= 0) intent.putExtra("WizardCorrectionSourceSelected", correctionSourceIndex(true));
	            startActivityForResult(intent, 109);
			}
			
			return;
		}

		if (requestCode == 109)
		{
			// Last step: an RTK set-up applied (OK) has the home screen start the survey or stake-out;
			// a cancelled one just closes the wizard.
			if (resultCode == RESULT_OK) setResult(RESULT_OK);
			finish();
			return;
		}
		
		// Any request code not handled above goes to the default handling.
		super.onActivityResult(requestCode, resultCode, data);
    }
}
