/*
 * Shows read-only Duo readings (heading, pitch and a baseline vector with its solution type) taken
 * from the receiver's current QuattroData. updateInfo writes these into preference summaries. It
 * runs once on first creation, then from QuattroActivity on every timer tick while the Params tab
 * is shown and whenever that tab is selected. Two helpers turn a solution-type code into a label
 * and an HTML colour name.
 */
package com.eldenia.quattro;

import android.os.Bundle;
import android.text.Html;

import androidx.preference.Preference;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class DuoInfoPreferenceFragment extends JavadPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.xml.duo_info);

        if (savedInstanceState == null) {
            this.updateInfo();
        }

    }

    public void updateInfo() {

        ReceiverModel model = ReceiverModel.getInstance();

        QuattroData data = model.getQuadroData();

        // No data yet: every summary keeps its previous text.
        if (data == null)
            return;

        // Each key is looked up before use, so the XML may leave any entry out.
        if (this.findPreference("Duo.Heading") != null)
            this.findPreference("Duo.Heading").setSummary(String.valueOf(data.heading));
        if (this.findPreference("Duo.Pitch") != null)
            this.findPreference("Duo.Pitch").setSummary(String.valueOf(data.pitch));

        if (this.findPreference("Duo.Baseline") != null) {
            Preference pref = this.findPreference("Duo.Baseline");
            // Only the first solution type labels and colours the single baseline shown.
            String solutionString = getSolutionString(data.solTypes[0]);
            String solutionColor = getSolutionColor(data.solTypes[0]);
            // The X, Y and Z components of bl0 go on separate lines, with the solution name last;
            // the <br/> tags only become line breaks after the Html.fromHtml call below.
            String labelString = String.format("%s: %s <br/>%s: %s<br/>%s: %s<br/> %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(data.bl0[0]), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(data.bl0[1]), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(data.bl0[2]), 25),
                    solutionString
            );
            pref.setSummary(labelString);
            // The text is read back so that all of it can be wrapped in one font tag; for type 4
            // the whole block turns green and ends in "RTK fixed".
            String summary = String.valueOf(pref.getSummary());

            CharSequence colored = Html.fromHtml("<font color='" + solutionColor + "'>" + summary + "</font>");
            pref.setSummary(colored);

        }

    }

    /**
     * Codes 0 to 4 match the labels in getSolutionString one for one; any other code, negatives
     * included, is shown in black.
     */
    public String getSolutionColor(int solutionType) {

        switch (solutionType) {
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

    /**
     * Any code outside 0 to 4 reads "no data".
     */
    public String getSolutionString(int solutionType){

        switch (solutionType) {
            case 0:
                return "None";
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

}
