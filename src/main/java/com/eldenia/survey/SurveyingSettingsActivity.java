/*
 * Hosts the survey-settings preference fragment; getFragment keeps the fragment it creates so that
 * onResume can call checkAndUpdateStylename on it.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.SurveySettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class SurveyingSettingsActivity extends JavadFragmentActivity {

	public SurveySettingsPreferenceFragment _fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_survey_settings);
	}
	
	@Override
	public Fragment getFragment() 
	{
		_fragment = new SurveySettingsPreferenceFragment();
		return _fragment;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Null until getFragment has been called.
		if (_fragment != null)
			_fragment.checkAndUpdateStylename();
	}
}
