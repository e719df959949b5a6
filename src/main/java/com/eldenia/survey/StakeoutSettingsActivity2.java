/*
 * Shows stakeout settings as a StakeoutSettingsPreferenceFragment inside the
 * activity_stakeout_settings2 layout. The base class obtains the fragment through getFragment.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.StakeoutSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class StakeoutSettingsActivity2 extends JavadFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_stakeout_settings2);
	}
	
	@Override
	public Fragment getFragment() {
		return new StakeoutSettingsPreferenceFragment();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
