/*
 * Activity that hosts the height-filter preference fragment built by getFragment. When it closes,
 * it saves the shared SurveySettings, which the preferences edit.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.HeightFilterSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class HeightFilterSettingsActivity extends JavadFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_height_filter_settings);
	}

	@Override
	public Fragment getFragment() {
		return new HeightFilterSettingsPreferenceFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override public void closeActivity() {
        SurveySettings.getInstance().saveSettings(this);
	}
}
