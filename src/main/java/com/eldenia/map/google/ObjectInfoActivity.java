/*
 * An activity that hosts an ObjectInfoPreferenceFragment, returned by getFragment for its base
 * class.
 */
package com.eldenia.map.google;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

public class ObjectInfoActivity extends JavadFragmentActivity {


    @Override
    public Fragment getFragment() {
        return new ObjectInfoPreferenceFragment();
    }
}
