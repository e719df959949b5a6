/*
 * Hosts the report options screen using the activity_report_params layout. On first creation it
 * puts a new ReportPreferenceFragment into fragmentContainer, unless one is already found at
 * android.R.id.content. It also shows the Up button when an action bar exists.
 */
package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.importexport.R;
import com.eldenia.utils.JavadFragmentActivity;

public class ReportFragmentActivity extends JavadFragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_report_params);

        // Skipped when state is restored, since the fragment manager then recreates the fragment
        // added earlier and adding another would stack a second copy.
        if (savedInstanceState == null)
        {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (currentFragment == null || !(currentFragment instanceof ReportPreferenceFragment))
            {
                Fragment fragment = getFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
            }
        }
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public Fragment getFragment()
    {
        return new ReportPreferenceFragment();
    }
}
