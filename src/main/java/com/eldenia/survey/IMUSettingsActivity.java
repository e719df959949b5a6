/*
 * Activity that hosts the IMU preference fragment built by getFragment. When it closes, it saves
 * the shared SurveySettings, which hold those preferences.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.IMUSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class IMUSettingsActivity extends JavadFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_imu_settings);
	}

	@Override
	public Fragment getFragment() {
		return new IMUSettingsPreferenceFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override public void closeActivity() {
        SurveySettings.getInstance().saveSettings(this);
	}
}
