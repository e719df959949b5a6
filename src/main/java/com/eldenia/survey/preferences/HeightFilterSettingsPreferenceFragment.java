/*
 * Edits the height filter held in the SurveySettings singleton, which has an on/off switch, a
 * target height and a tolerance range. The screen is seeded from SurveySettings on a fresh
 * creation. While the fragment is resumed, every stored change arrives in
 * onSharedPreferenceChanged, which checks the text, writes accepted values back to SurveySettings
 * and refreshes all summaries. The target height is kept twice, as a CWS height and as a WGS84
 * height. Both copies come from converting the current receiver fix, either with typed text or
 * through ReadPositionFromreceiver.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.Map;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class HeightFilterSettingsPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.xml.height_filter_settings);
        
        // Seeding runs only on a fresh creation. On a recreation the values these setters
        // persisted earlier are reused.
        if (savedInstanceState == null) {
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            SurveySettings si = SurveySettings.getInstance();

            CheckBoxPreference checkPref = (CheckBoxPreference)findPreference("SurveySettings.HeightFilter");
            checkPref.setChecked(si._useHeightFilter);
            
            EditTextPreference editTextPref = (EditTextPreference)findPreference("HeightFilterSettings.Height");
            // The field shows the CWS copy of the height, formatted with units. The change
            // listener is not registered until onResume, so these setText calls do not pass
            // through the checks in onSharedPreferenceChanged.
            editTextPref.setText(cws.heightToStringWithUnits(si._heightFilterHeightCWS));
            
            editTextPref = (EditTextPreference)findPreference("HeightFilterSettings.Range");
            editTextPref.setText(cws.heightToStringWithUnits(si._heightFilterRange));

            // The read button is null-checked here because the layout may omit it. A click copies
            // the current fix height into both stored heights.
            Preference p = findPreference("HeightFilterSettings.ReadHeightFromReceiver");
            if (p != null) {
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        ReadPositionFromreceiver();
                        return true;
                    }
                });
            }
            
            // Enablement follows the checkbox state just seeded, and summaries are then filled
            // from the values the setters above stored.
            updateControlsEnabilityDependsOnMode();  
            
            setSummaryForPreferences();

            ReceiverModel rm = ReceiverModel.getInstance();
            rm.enableMessagesForStatusBarWithPreviousMessages();            
        }
    }
    
    /** Enables the height filter controls only while the height filter is on */
    public void updateControlsEnabilityDependsOnMode()
    {
        boolean enabled = SurveySettings.getInstance()._useHeightFilter;
        
        ((EditTextPreference)findPreference("HeightFilterSettings.Height")).setEnabled(enabled);
        ((EditTextPreference)findPreference("HeightFilterSettings.Range")).setEnabled(enabled);
        findPreference("HeightFilterSettings.ReadHeightFromReceiver").setEnabled(enabled);
    }

    @Override
    public void setSummaryForPreferences()
    {
        // Walks every stored key, not only this screen's keys. Keys with no matching preference
        // here are skipped, and a preference with no stored value gets no summary from this
        // method.
        SharedPreferences prefsStatic = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        //Get all of the entries from our SharedPreferences
        Map<String,?> keys = prefsStatic.getAll();           
        //Loop through every item in the collection
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Preference p = findPreference(entry.getKey());

            if (p == null)continue;
            
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            } else if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                p.setSummary(editTextPref.getText());
            } else if (p instanceof CoordinatePickerPreference) {
                String [] coord = ((CoordinatePickerPreference)p).getPosition();
                String [] fmt = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                // A coordinate summary is three lines, each pairing a long coordinate name with
                // the matching component, so both arrays must hold at least three items.
                p.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", fmt[0], coord[0], fmt[1], coord[1], fmt[2], coord[2]));
            }
        }
        
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Set up a listener whenever a key changes
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
            // The listener exists only between onResume and onPause, so stored changes made while
            // the screen is paused are not checked or copied into SurveySettings here.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Unregister the listener whenever a key changes
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }
    }
    
    // change notifications
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        SurveySettings si = SurveySettings.getInstance();
        
        if (key.equals("SurveySettings.HeightFilter")) {
            // The checkbox has already stored its new state. Copying it into SurveySettings first
            // lets updateControlsEnabilityDependsOnMode read the new value.
            si._useHeightFilter = ((CheckBoxPreference)findPreference(key)).isChecked();
            updateControlsEnabilityDependsOnMode();
        } else if (key.equals("HeightFilterSettings.Height")) {
            EditTextPreference p = (EditTextPreference)findPreference(key);
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            
            double h = cws.stringToHeight(p.getText().toString());
            // Accepted heights lie strictly between -100 and 10000, so -100 and 10000 are rejected
            // and -99.9 is accepted. After a rejection the text stays in the field, but
            // SurveySettings keeps its previous heights.
            if (Double.isNaN(h) || h <= -100 || h >= 10000) {
                Toast.makeText(getActivity(), R.string.wrong_height, Toast.LENGTH_LONG).show();
            } else {
                ReceiverModel rm = ReceiverModel.getInstance();
                GPSEpoch epoch = rm.getEpoch();
                Coordinate c = null;
                // Converting needs the current fix. With no epoch or no coordinate, nothing is
                // stored and no message is shown.
                if (epoch != null) {
                    c = epoch.getCoordinate();
                }
                if (c != null) {
                    // The code treats toCWS as converting c in place. The third component is
                    // replaced by the typed height and the point is turned back to WGS84.
                    // _heightFilterHeight therefore becomes the WGS84 height of a point at the
                    // fix's horizontal position with the typed CWS height.
                    if (cws.toCWS(c)) {
                        c.c[2] = h;
                        cws.toWGS84(c);
                        si._heightFilterHeight = c.h();
                        si._heightFilterHeightCWS = h;
                    } else {
                        Toast.makeText(getActivity(), R.string.cant_convert_to_wgs84, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (key.equals("HeightFilterSettings.Range")) {
            EditTextPreference p = (EditTextPreference)findPreference(key);
            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            double r = cws.stringToHeight(p.getText().toString());
            // A range must exceed 0.001, so 0.001 is rejected and 0.002 is accepted. A NaN parse
            // is rejected too, and SurveySettings keeps the old range.
            if (Double.isNaN(r) || r <= 0.001) {
                Toast.makeText(getActivity(), R.string.wrong_height_range, Toast.LENGTH_LONG).show();
            } else {
                si._heightFilterRange = r;
            }
        } else if (key.equals("HeightFilterSettings.ReadHeightFromReceiver")) {
            ReadPositionFromreceiver();
        }

        // Summaries are refreshed after every key, rejected entries included, so rejected text
        // still shows as the summary.
        setSummaryForPreferences();
    }

    /**
     * Copies the height of the current receiver fix into both stored heights and into the Height
     * field. alt() is read before toCWS and again after it, because the conversion works on c in
     * place. The first value is the WGS84 height and the second is the CWS height. A failed
     * conversion or a missing fix shows a toast and leaves SurveySettings unchanged.
     */
    public void ReadPositionFromreceiver()
    {
        SurveySettings si = SurveySettings.getInstance();        
        EditTextPreference editTextPref = (EditTextPreference)findPreference("HeightFilterSettings.Height");
        
        ReceiverModel rm = ReceiverModel.getInstance();
        GPSEpoch epoch = rm.getEpoch();
        Coordinate c = null;
        if (epoch != null) {
            c = epoch.getCoordinate();
        }
        if (c != null) {
            double wgs84Height = c.alt();

            ConvertAndFormat cws = ConvertAndFormat.getInstance();
            if (!cws.toCWS(c)) {
                Toast.makeText(getActivity(), R.string.cant_convert_to_wgs84, Toast.LENGTH_LONG).show();
                return;
            }
            si._heightFilterHeight = wgs84Height;
            
            double h = c.alt();

            si._heightFilterHeightCWS = h;
            
            // While the listener is registered, this setText can pass back through
            // onSharedPreferenceChanged for the Height key. That handler recomputes the WGS84
            // height from the formatted text.
            editTextPref.setText(cws.heightToStringWithUnits(h));
        } else {
            Toast.makeText(getActivity(), R.string.cant_read_fix_position, Toast.LENGTH_LONG).show();
        }
    }

}
