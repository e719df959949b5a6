/*
 * Hosts the DWG import settings screen: it hands the activity_dxf_params layout to the base
 * activity, supplies a new DwgImportPreferenceFragment from getFragment, and enables the action
 * bar's up arrow when an action bar exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class DwgImportFragmentActivity extends JavadFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dxf_params);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getFragment() {
        return new DwgImportPreferenceFragment();
    }
}
