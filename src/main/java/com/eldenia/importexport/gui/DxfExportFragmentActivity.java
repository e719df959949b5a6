/*
 * Hosts the DXF export settings screen in the activity_dxf_params layout and enables the action
 * bar's up arrow when an action bar exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class DxfExportFragmentActivity extends JavadFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_dxf_params);

        // On recreation the fragment manager restores the committed fragment, so a new one is
        // created and placed in fragmentContainer only when there is no saved state.
        if (savedInstanceState == null) {
            Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (f==null || !(f instanceof DxfExportPreferenceFragment)) {
                f = getFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, f).commit();
            }
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getFragment() {
        return new DxfExportPreferenceFragment();
    }
}
