/*
 * Shows and edits the receiver's Duo heading-mode settings, two checkboxes and a numeric length
 * field, all backed by the ReceiverModel singleton. updateInfo copies the model's current values
 * into the preferences and attaches listeners that write each user change straight back to the
 * model. It runs on first creation, and QuattroActivity calls it again whenever the Attitude tab
 * is selected. Until the model holds QuattroData it fills nothing and attaches no listeners.
 */
package com.eldenia.quattro;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class DuoAttitudePreferenceFragment extends JavadPreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // updateInfo finds the preferences by key, so it has to run after the preference XML is
        // loaded here.
        super.onCreate(savedInstanceState, R.xml.duo_attitude);

        // When the fragment is recreated from saved state, values are not reloaded here; the
        // activity's tab listener refreshes them when this tab is selected.
        if (savedInstanceState == null) {
            updateInfo();
        }
    }

    public void updateInfo() {
        ReceiverModel model = ReceiverModel.getInstance();
        QuattroData data = model.getQuadroData();
        // With no data yet, nothing is filled and no listener is attached; a later call, such as
        // one from a tab change, does both.
        if (data == null)
            return;
        // Each key is looked up first and skipped if absent, so the XML may leave any of the three
        // settings out.
        if(findPreference("Duo.HDMode") != null){
            CheckBoxPreference cbpref=(CheckBoxPreference)findPreference("Duo.HDMode");
            cbpref.setChecked(model.getDuoHDMode());

            cbpref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // A checkbox delivers its new state as a Boolean; returning true lets the
                        // preference keep the change.
                        ReceiverModel.getInstance().setDuoHDMode(((Boolean)newValue).booleanValue());
                        return true;
                    }
                }
            );
        }

        if(findPreference("Duo.HDUseLength") != null){
            CheckBoxPreference cbpref=(CheckBoxPreference)findPreference("Duo.HDUseLength");
            cbpref.setChecked(model.getDuoHDUseLen());

            cbpref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        ReceiverModel.getInstance().setDuoHDUseLen(((Boolean)newValue).booleanValue());
                        return true;
                    }
                }
            );
        }
        if(findPreference("Duo.HDLength") != null){
            JavadEditTextPreference datePref=(JavadEditTextPreference)findPreference("Duo.HDLength");

            // Text and summary both come from the model's current length, so the field opens
            // showing the value the model holds.
            datePref.setText(String.valueOf(model.getDuoHDLen()));
            datePref.setSummary(String.valueOf(model.getDuoHDLen()));

            datePref.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // Text that does not parse as a number is rejected and the old value stays.
                        try {
                            // Parsing "2.5" stores 2.5 in the model; text such as "abc" throws and
                            // is rejected.
                            ReceiverModel.getInstance().setDuoHDLen(Double.valueOf((String) newValue));
                        } catch (NumberFormatException e) {
                            return false;
                        }
                        return true;
                    }
                }
            );

        }

    }
}
