/*
 * Dialog fragment that edits a CoordinatePickerPreference. It hands the dialog view to the
 * preference to fill its text fields, and passes the close result back to it. The preference is
 * kept in a static field, so every instance shares the one set by the latest newInstance call.
 */
package com.eldenia.utils.preferences;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

public class CoordinatePickerDialogPrefFragCompat extends PreferenceDialogFragmentCompat {

    public static CoordinatePickerPreference _preference;

    public static CoordinatePickerDialogPrefFragCompat newInstance(String key, CoordinatePickerPreference preference) {
        final CoordinatePickerDialogPrefFragCompat fragment =
                new CoordinatePickerDialogPrefFragCompat();
        _preference = preference;
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        _preference.onDialogClosed(positiveResult);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // If no preference was stored through newInstance, it is looked up from the key argument
        // with getPreference.
        if (_preference == null) {
            _preference = (CoordinatePickerPreference) getPreference();
        }
        _preference.setDialogControls(view);
    }


}
