/*
 * Hosts the verify-settings preference fragment inside the activity_verify_settings layout, and on
 * close saves the shared SurveySettings singleton so edits made in the fragment persist.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.VerifySettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class VerifySettingsActivity extends JavadFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState, R.layout.activity_verify_settings );
	}

	@Override
	public Fragment getFragment() {
		// A new fragment instance is returned on each call.
		return new VerifySettingsPreferenceFragment();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void closeActivity() {
		SurveySettings settings = SurveySettings.getInstance();
		settings.saveSettings(this);
	}
}
