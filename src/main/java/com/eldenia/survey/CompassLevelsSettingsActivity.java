/*
 * Settings screen whose getFragment supplies a CompassLevelsSettingsPreferenceFragment. When
 * closeActivity is called, it saves the shared SurveySettings instance using this activity.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.survey.preferences.CompassLevelsSettingsPreferenceFragment;
import com.eldenia.utils.JavadFragmentActivity;

public class CompassLevelsSettingsActivity extends JavadFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_compasslevels_settings);
    }

    @Override
    public Fragment getFragment() {
        return new CompassLevelsSettingsPreferenceFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void closeActivity() {
        SurveySettings cwsSettings = SurveySettings.getInstance();
        cwsSettings.saveSettings(this);
    }

}
