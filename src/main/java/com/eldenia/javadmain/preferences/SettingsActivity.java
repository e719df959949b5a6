/*
 * Settings screen built on JavadFragmentActivity with the activity_settings layout; getFragment
 * supplies a new SettingsFragment each time it is called.
 */
package com.eldenia.javadmain.preferences;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.javadmain.R;
import com.eldenia.utils.JavadFragmentActivity;

public class SettingsActivity extends JavadFragmentActivity 
{

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_settings);
    }
	
	@Override
	public Fragment getFragment()
	{
        return new SettingsFragment();
	}
	
}
