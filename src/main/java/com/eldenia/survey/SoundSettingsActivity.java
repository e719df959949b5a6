/*
 * Screen for the sound settings; getFragment returns a new SoundSettingsFragment on each call, and
 * onCreate adds nothing beyond the base activity's setup.
 */
package com.eldenia.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

/**
 * Hosts the sound preference fragment (SoundSettingsFragment).
 */
public class SoundSettingsActivity extends JavadFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getFragment() {
        return new SoundSettingsFragment();
    }

}
