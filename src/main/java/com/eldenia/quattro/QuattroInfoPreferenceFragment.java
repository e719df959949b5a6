/*
 * Shows the latest attitude solution from ReceiverModel as read-only summaries: heading, pitch and
 * roll with their RMS values, and three baselines whose text is colored by solution type. One
 * checkbox toggles attitude angle determination. updateInfo does all the work and runs on every
 * resume. When the model has no Quattro data, the previous summaries stay as they were.
 */
package com.eldenia.quattro;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class QuattroInfoPreferenceFragment extends JavadPreferenceFragment {

    public QuattroInfoPreferenceFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only loads the layout; values are filled in onResume, so they are refreshed each time
        // the fragment resumes.
        super.onCreate(savedInstanceState, R.xml.quattro_info);


    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
    }

    /**
     * Every field comes from the single QuattroData object fetched at the start, so all summaries
     * set in one call come from the same object.
     */
    public void updateInfo() {
        ReceiverModel model = ReceiverModel.getInstance();
        QuattroData data = model.getQuadroData();
        if (data == null)
            return;

        Preference pref = findPreference("Quattro.Heading");
        pref.setSummary(String.valueOf(data.heading));

        pref = findPreference("Quattro.Pitch");
        pref.setSummary(String.valueOf(data.pitch));

        pref = findPreference("Quattro.Roll");
        pref.setSummary(String.valueOf(data.roll));

        pref = findPreference("Quattro.RMSHeading");
        pref.setSummary(String.valueOf(data.rmsHeading));

        pref = findPreference("Quattro.RMSPitch");
        pref.setSummary(String.valueOf(data.rmsPitch));

        pref = findPreference("Quattro.RMSRoll");
        pref.setSummary(String.valueOf(data.rmsRoll));

        // Axis labels are built once and reused for all three baselines.
        String n = CoordinatePickerPreference.strLen("X", 16);
        String e = CoordinatePickerPreference.strLen("Y", 16);
        String h = CoordinatePickerPreference.strLen("Z", 16);

        pref = findPreference("Quattro.Baseline1");
        // Each solTypes[i] goes with bl{i} and Baseline{i+1}: index 0 with bl0 and Baseline1, and
        // so on up to index 2.
        String solString = getSolutionString(data.solTypes[0]);
        String solColor = getSolutionColor(data.solTypes[0]);
        // The summary is HTML text in which <br/> separates the X, Y and Z lines and the solution
        // name; fromHtml below turns each one into a line break.
        pref.setSummary(String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                n, CoordinatePickerPreference.strLen(String.valueOf(data.bl0[0]), 25),
                e, CoordinatePickerPreference.strLen(String.valueOf(data.bl0[1]), 25),
                h, CoordinatePickerPreference.strLen(String.valueOf(data.bl0[2]), 25),
                solString));
        // Reads back the string just set and wraps it in a font tag. For example, solTypes[0] = 4
        // gives "RTK fixed" in green, and 3 gives "Float" in yellow.
        pref.setSummary(Html.fromHtml("<font color='" + solColor + "'>" + pref.getSummary() + "</font>"));

        pref = findPreference("Quattro.Baseline2");
        solString = getSolutionString(data.solTypes[1]);
        solColor = getSolutionColor(data.solTypes[1]);
        pref.setSummary(String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                n, CoordinatePickerPreference.strLen(String.valueOf(data.bl1[0]), 25),
                e, CoordinatePickerPreference.strLen(String.valueOf(data.bl1[1]), 25),
                h, CoordinatePickerPreference.strLen(String.valueOf(data.bl1[2]), 25),
                solString));
        pref.setSummary(Html.fromHtml("<font color='" + solColor + "'>" + pref.getSummary() + "</font>"));

        pref = findPreference("Quattro.Baseline3");
        solString = getSolutionString(data.solTypes[2]);
        solColor = getSolutionColor(data.solTypes[2]);
        pref.setSummary(String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                n, CoordinatePickerPreference.strLen(String.valueOf(data.bl2[0]), 25),
                e, CoordinatePickerPreference.strLen(String.valueOf(data.bl2[1]), 25),
                h, CoordinatePickerPreference.strLen(String.valueOf(data.bl2[2]), 25),
                solString));
        pref.setSummary(Html.fromHtml("<font color='" + solColor + "'>" + pref.getSummary() + "</font>"));

        CheckBoxPreference cbp = (CheckBoxPreference) findPreference("Quattro.AngleDetermination");
        cbp.setChecked(model.getAttitudeAngleDetermination());
        // The change goes straight to the model setter and is always accepted; updateInfo is not
        // called again.
        cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ReceiverModel.getInstance().setAttitudeAngleDetermination((Boolean) newValue);
                return true;
            }
        });

    }

    /**
     * Maps solution type codes 0 to 4 to display names; any other code, negatives included, gives
     * "no data".
     */
    public String getSolutionString(int type) {
        switch (type) {
            case 0:
                return "No solution";
            case 1:
                return "Standalone";
            case 2:
                return "DGPS";
            case 3:
                return "Float";
            case 4:
                return "RTK fixed";
            default:
                return "no data";
        }
    }

    /**
     * Uses the same codes as getSolutionString so the text and its color agree. The names are HTML
     * color names placed in the font tag, with black for unknown codes.
     */
    public String getSolutionColor(int type) {
        switch (type) {
            case 0:
                return "gray";
            case 1:
                return "red";
            case 2:
                return "brown";
            case 3:
                return "yellow";
            case 4:
                return "green";
            default:
                return "black";
        }
    }

}
