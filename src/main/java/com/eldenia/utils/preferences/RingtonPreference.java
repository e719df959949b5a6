/*
 * Preference subclass that adds no behaviour. Its four constructors only forward to the matching
 * Preference constructors, so it can be declared in preference XML or created in code.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RingtonPreference extends Preference {

    public RingtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RingtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RingtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingtonPreference(Context context) {
        super(context);
    }

}
