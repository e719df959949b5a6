/*
 * Hosts the native import options screen. It lays out activity_native_params and shows the action
 * bar Up button when an action bar exists. getFragment returns a new
 * NativeImportPreferenceFragment.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class NativeImportFragmentActivity extends JavadFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_native_params);
		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public Fragment getFragment() {
		return new NativeImportPreferenceFragment();
	}
}
