/*
 * An activity that shows line details by handing a new LineInfoPreferenceFragment to the
 * JavadFragmentActivity base. onCreate only delegates to the base class.
 */
package com.eldenia.map.google;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadFragmentActivity;

public class LineInfoActivity extends JavadFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Fragment getFragment() {
        return new LineInfoPreferenceFragment();
    }
}
