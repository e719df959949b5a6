/*
 * Hosts the MapInfo export settings in the activity_mapinfo_params layout and enables the up arrow
 * when an action bar exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class MapInfoExportFragmentActivity extends JavadFragmentActivity {
    /**
     * Holds the instance last created by getFragment; it is null until getFragment runs and is
     * replaced on every call.
     */
    public MapInfoExportPreferenceFragment _fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_mapinfo_params);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getFragment() {
        _fragment = new MapInfoExportPreferenceFragment();
        return _fragment;
    }
}
