package com.eldenia.survey.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/**
    This subclass of SwitchPreferenceCompat does not handle clicks at all. It is designed
    to be used to display a switch without any click interaction.
 */
public class ClickSwitchPreference extends SwitchPreferenceCompat {

    public ClickSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skipping super means a tap neither toggles the checked state nor calls change listeners.
     * Only code can change the value.
     */
    @Override
    public void onClick() {

    }

}
