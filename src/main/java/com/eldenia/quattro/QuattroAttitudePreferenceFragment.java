/*
 * Shows and edits the receiver's attitude settings, all read from the ReceiverModel singleton:
 * three baseline vectors named AB, AC and AD, six pairwise distances, and two on/off flags.
 * updateInfo reads the current values from the model and writes them into the preferences loaded
 * from R.xml.quattro_attitude. It also attaches change listeners that send "set,..." commands
 * through ReceiverModel.sendCommand and then call updateInfo again to redraw. Each run replaces
 * the listeners set by the run before it. Nothing on the screen is touched while the model has no
 * Quattro data.
 */
package com.eldenia.quattro;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.eldenia.communication.AttitudeLengths;
import com.eldenia.communication.AttitudeLocalFrame;
import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class QuattroAttitudePreferenceFragment extends JavadPreferenceFragment {

    public QuattroAttitudePreferenceFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loads the preference layout, which must happen before findPreference in updateInfo can
        // find anything. Values are filled here only on a fresh creation, because onStart fills
        // them again on every start, including after a restore.
        super.onCreate(savedInstanceState, R.xml.quattro_attitude);
        if (savedInstanceState == null) {
            updateInfo();
        }
    }

    @Override
    public void onStart() {
        // Refreshes before super.onStart so the model's current values are in place each time the
        // fragment starts.
        updateInfo();
        super.onStart();
    }

    /**
     * Copies attitude values from the model into the preferences and re-installs their listeners,
     * in this order: baselines, then distances, then the two checkboxes. It runs from onCreate and
     * onStart, and from every baseline and distance listener after its commands are sent, so the
     * screen shows what the model reports right after a change. An early return skips every
     * section that comes after it.
     */
    public void updateInfo() {

        ReceiverModel model = ReceiverModel.getInstance();
        QuattroData data = model.getQuadroData();
        // Without Quattro data the method returns at once, so the preferences keep what they last
        // showed and no listeners are attached on this call.
        if (data == null)
            return;

        final AttitudeLocalFrame atp = new AttitudeLocalFrame();
        // atp is passed in to be filled, and its fields are read only when getAttitudeLocalFrame
        // returns true; otherwise the three baseline pickers are left as they were.
        if (model.getAttitudeLocalFrame(atp)) {
            // Field labels shared by the AB, AC and AD pickers, each passed through strLen with
            // 16, the same argument used for the labels in the summaries.
            final String[] names = {
                    CoordinatePickerPreference.strLen("dX", 16),
                    CoordinatePickerPreference.strLen("dy", 16),
                    CoordinatePickerPreference.strLen("dz", 16)
            };

            CoordinatePickerPreference cpp = (CoordinatePickerPreference) findPreference("Quattro.BaselineAB");
          // If the AB picker is missing, the method returns here, so the distances and checkboxes
          // below are not refreshed either.
          if(cpp==null) return;
            cpp.setNames(names);
            cpp.setPosition(
                    String.valueOf(atp.abx),
                    String.valueOf(atp.aby),
                    String.valueOf(atp.abz)
            );
            // Three summary lines, one each for X, Y and Z: each label goes through strLen with 16
            // and each value with 25. For example, abx = 0.5 gives a first line built from
            // strLen("X",16) and strLen("0.5",25).
            cpp.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.abx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.aby), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.abz), 25))
            );

            cpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The picker delivers the three components as one newline-separated string.
                    // Returning false rejects the change, so the preference keeps its old value.
                    if (newValue == null) return false;
                    String pos = (String) newValue;

                    // String.split drops trailing empty pieces, so "1.0\n2.0\n" gives two parts
                    // and is rejected, while "1.0\n2.0\n3.0" gives three and sends x=1.0, y=2.0,
                    // z=3.0. Any parts after the third are ignored.
                    String[] arr = pos.split("\n");
                    if (arr.length < 3) {
                        return false;
                    }

                    ReceiverModel m = ReceiverModel.getInstance();

                    // Each component goes out as its own command, for example
                    // "set,/par/att/localframe/ab/x,1.0"; the text is appended exactly as
                    // received.
                    m.sendCommand("set,/par/att/localframe/ab/x," + arr[0]);
                    m.sendCommand("set,/par/att/localframe/ab/y," + arr[1]);
                    m.sendCommand("set,/par/att/localframe/ab/z," + arr[2]);

                    // Re-reads the model so the position and summary show the values it now
                    // reports, and binds fresh listeners.
                    updateInfo();
                    return true;
                }
            });

            // AC follows the same steps as AB, with its own key, atp.ac fields and /ac/ command
            // paths.
            cpp = (CoordinatePickerPreference) findPreference("Quattro.BaselineAC");
            cpp.setNames(names);
            cpp.setPosition(
                    String.valueOf(atp.acx),
                    String.valueOf(atp.acy),
                    String.valueOf(atp.acz)
            );
            cpp.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.acx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.acy), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.acz), 25))
            );

            cpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue == null) return false;
                    String pos = (String) newValue;

                    String[] arr = pos.split("\n");
                    if (arr.length < 3) {
                        return false;
                    }

                    ReceiverModel m = ReceiverModel.getInstance();

                    m.sendCommand("set,/par/att/localframe/ac/x," + arr[0]);
                    m.sendCommand("set,/par/att/localframe/ac/y," + arr[1]);
                    m.sendCommand("set,/par/att/localframe/ac/z," + arr[2]);

                    updateInfo();
                    return true;
                }
            });

            // AD follows the same steps as AB, with its own key, atp.ad fields and /ad/ command
            // paths.
            cpp = (CoordinatePickerPreference) findPreference("Quattro.BaselineAD");
            cpp.setNames(names);
            cpp.setPosition(
                    String.valueOf(atp.adx),
                    String.valueOf(atp.ady),
                    String.valueOf(atp.adz)
            );
            cpp.setSummary(String.format("%s: %s \n%s: %s\n%s: %s",
                    CoordinatePickerPreference.strLen("X", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.adx), 25),
                    CoordinatePickerPreference.strLen("Y", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.ady), 25),
                    CoordinatePickerPreference.strLen("Z", 16),
                    CoordinatePickerPreference.strLen(String.valueOf(atp.adz), 25))
            );

            cpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (newValue == null) return false;
                    String pos = (String) newValue;

                    String[] arr = pos.split("\n");
                    if (arr.length < 3) {
                        return false;
                    }

                    ReceiverModel m = ReceiverModel.getInstance();

                    m.sendCommand("set,/par/att/localframe/ad/x," + arr[0]);
                    m.sendCommand("set,/par/att/localframe/ad/y," + arr[1]);
                    m.sendCommand("set,/par/att/localframe/ad/z," + arr[2]);

                    updateInfo();
                    return true;
                }
            });
        }

        AttitudeLengths ld = new AttitudeLengths();

        // Distances are shown only when getAttitudeLength fills ld and returns true.
        if (model.getAttitudeLength(ld)) {
            JavadEditTextPreference jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceAB");
            // The summary is set first and then copied into the edit text, so the dialog opens
            // with the same number the summary shows.
            jetp.setSummary(String.valueOf(ld.ab));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is appended unchanged, so the text typed in the dialog becomes the
                    // command argument, for example "set,/par/att/length/ab,1.25"; the change is
                    // always accepted.
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/ab," + newValue);
                    updateInfo();
                    return true;
                }
            });

            // The AC, AD, BC, BD and CD distances repeat the AB steps, each with its own key, ld
            // field and command path.
            jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceAC");
            jetp.setSummary(String.valueOf(ld.ac));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/ac," + newValue);
                    updateInfo();
                    return true;
                }
            });

            jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceAD");
            jetp.setSummary(String.valueOf(ld.ad));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/ad," + newValue);
                    updateInfo();
                    return true;
                }
            });

            jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceBC");
            jetp.setSummary(String.valueOf(ld.bc));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/bc," + newValue);
                    updateInfo();
                    return true;
                }
            });

            jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceBD");
            jetp.setSummary(String.valueOf(ld.bd));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/bd," + newValue);
                    updateInfo();
                    return true;
                }
            });

            jetp = (JavadEditTextPreference) findPreference("Quattro.DistanceCD");
            jetp.setSummary(String.valueOf(ld.cd));
            jetp.setText((String) jetp.getSummary());
            jetp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ReceiverModel.getInstance().sendCommand("set,/par/att/length/cd," + newValue);
                    updateInfo();
                    return true;
                }
            });
        }

        // The flags come from separate model getters, so they are filled even when baseline or
        // distance data is unavailable.
        CheckBoxPreference cpp = (CheckBoxPreference) findPreference("Quattro.UseConstraints");
        if (cpp == null) return;
        cpp.setChecked(model.getAttitudeConstraintsSlow());
        // The checkbox listeners write straight to the model setters and do not call updateInfo;
        // returning true lets the checkbox keep its new state.
        cpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ReceiverModel.getInstance().setAttitudeConstraintsSlow((Boolean) newValue);
                return true;
            }
        });

        // Uses the same key and the same model getter and setter as the checkbox on the info
        // screen.
        cpp = (CheckBoxPreference) findPreference("Quattro.AngleDetermination");
        cpp.setChecked(model.getAttitudeAngleDetermination());
        cpp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ReceiverModel.getInstance().setAttitudeAngleDetermination((Boolean) newValue);
                return true;
            }
        });

    }
}
