/*
 * Hosts the fragment returned by getFragment, a ToTSPreferenceFragment, in fragmentContainer and
 * shows the action bar's back button.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class ToTSFragmentActivity extends JavadFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_report_params);
        // Only on first creation; after a restart the fragment manager restores the fragment
        // itself, so no new one is made.
        if (savedInstanceState == null)
        {
            //Is ToTSPreferenceFragment already attached?
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment == null || !(fragment instanceof ToTSPreferenceFragment))
            {
                //Generate new Report Params Fragment
                Fragment reportparamsFragment = getFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, reportparamsFragment).commit();
            }
        }
        //Display back button
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public Fragment getFragment()
    {
        // Builds a new instance on each call; onCreate calls it at most once, on first creation.
        return new ToTSPreferenceFragment();
    }
}
