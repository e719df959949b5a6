/*
 * An empty preference fragment: onCreatePreferences adds no preferences.
 */
package com.eldenia.survey.preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragment;

public class RadioPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
