/*
 * Shows and changes the receiver's IMU setup. The IMU mode is owned by the receiver, and three
 * checkboxes act as one choice. A click calls setIMUMode, which sends the mode to the receiver and
 * reads it back into SurveySettings through setIMUModeFromReceiver. It then starts or stops the
 * IMU script and raw file and switches off survey options the IMU excludes. Other settings are
 * seeded once in onCreate; while the fragment is resumed, each stored change reaches
 * onSharedPreferenceChanged, which checks ranges, updates SurveySettings and the receiver, and
 * saves. checkIsIMULive samples the accelerometer on a worker thread and warns when the readings
 * never change.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.util.Map;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class IMUSettingsPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.xml.imu_settings);
        
        // Seeding runs only on a fresh creation. The change listener is not registered until
        // onResume, so the setters below do not reach onSharedPreferenceChanged.
        if (savedInstanceState == null) {
            SurveySettings si = SurveySettings.getInstance();
            
            ReceiverModel rm = ReceiverModel.getInstance();
            
            CheckBoxPreference pModeOff = (CheckBoxPreference)findPreference("SurveySettings.IMUModeOff");
            CheckBoxPreference pModeFixedTip = (CheckBoxPreference)findPreference("SurveySettings.IMUModeFixedTip");
            CheckBoxPreference pModeMovingTip = (CheckBoxPreference)findPreference("SurveySettings.IMUModeMovingTip");
            
            
            // The checkboxes are set from the receiver's reported mode before any click listener
            // exists.
            setIMUModeFromReceiver();
            
            // The framework toggles a box before calling its click listener.
            // setIMUModeFromReceiver, reached through setIMUMode, then rewrites all three boxes.
            // The boxes therefore show the mode the receiver reports back, not the toggle the
            // click made.
            pModeOff.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Mode codes passed to setIMUMode are 0 for off, 1 for fixed tip and 2 for
                    // moving tip.
                    setIMUMode(0);
                    return true;
                }
            });

            pModeFixedTip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    setIMUMode(1);
                    return true;
                }
            });

            pModeMovingTip.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    setIMUMode(2);
                    return true;
                }
            });

            ListPreference listTimePref = (ListPreference)findPreference("SurveySettings.OccupationTimeIMU");
            if (listTimePref != null) {
                int [] onValues = {
                        R.array.occupation_time_imu_array
                };
                listTimePref.setEntries(onValues[0]);
                listTimePref.setEntryValues(onValues[0]);
                // Entries and values both come from the same array. Index 0 is written for auto
                // stop, which mirrors onSharedPreferenceChanged, where index 0 turns auto stop on.
                listTimePref.setValueIndex(si._imuAutoStop ? 0 : 1);
            }            

            CheckBoxPreference debugIMUPref = (CheckBoxPreference)findPreference("SurveySettings.DebugIMU");
            if (debugIMUPref != null) {
                // Debug logging and the two interval fields are usable only while the IMU is on.
                // The raw file option stays enabled in every mode.
                debugIMUPref.setEnabled(si._useIMU != SurveySettings.IMUMode.OFF);
                debugIMUPref.setVisible(true);
                debugIMUPref.setChecked(si._debugIMU);
            }

            CheckBoxPreference rawFilePref = (CheckBoxPreference)findPreference("SurveySettings.RawFileIMU");
            if (rawFilePref != null) {
                rawFilePref.setEnabled(true);
                rawFilePref.setVisible(true);
                rawFilePref.setChecked(si._startStopRawFileIMU);
            }
            
            JavadEditTextPreference JavadEditTextPref = (JavadEditTextPreference)findPreference("SurveySettings.IMUStopInterval");
            if (JavadEditTextPref != null) {
                JavadEditTextPref.setEnabled(si._useIMU != SurveySettings.IMUMode.OFF);
                JavadEditTextPref.setVisible(true);
                // The summary shows the receiver's current stop interval with three decimals,
                // rather than the stored text; for example, 0.8 becomes 0.800.
                JavadEditTextPref.setSummary(String.format("%.3f", rm.getIMUStopInterval()));
            }            

            JavadEditTextPref = (JavadEditTextPreference)findPreference("SurveySettings.IMUMotionInterval");
            if (JavadEditTextPref != null) {
                JavadEditTextPref.setEnabled(si._useIMU != SurveySettings.IMUMode.OFF);
                JavadEditTextPref.setVisible(true);
                JavadEditTextPref.setSummary(String.format("%.3f", rm.getIMUMotionInterval()));
            }            
            
            ButtonPreference buttonPref = (ButtonPreference)findPreference("SurveySettings.ResetIMU");
            if (buttonPref != null) {
                buttonPref.setEnabled(true);
                buttonPref.setVisible(true);

                buttonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        ReceiverModel rm = ReceiverModel.getInstance();
                        // Restarts the IMU and reports the result in a short toast if the fragment
                        // is still attached. It then starts a new liveness check. Returning false
                        // lets the click go on to the preference's default handling.
                        boolean res = rm.restartIMU();
                        
                        JavadActivity a = (JavadActivity) getActivity();
                        if (a != null) {
                            a.showToastShort(__(res ? "IMU restart OK" : "IMU restart error"));
                        }    
                        checkIsIMULive();
                        return false;
                    }
                });
            }            
            
            // The liveness check runs on its own thread, so onCreate does not wait for its roughly
            // 2.5 seconds of sampling.
            checkIsIMULive();
            
            updateControlsEnabilityDependsOnIMUMode();
            
            setSummaryForPreferences();
        }
    }
    
    /**
     * Maps the receiver's mode string to _useIMU: off becomes OFF, fixed_tip becomes SWING and
     * moving_tip becomes TILT. Any other string leaves _useIMU as it was, and the three checkboxes
     * are then set to match whatever _useIMU holds.
     */
    public void setIMUModeFromReceiver()
    {
        SurveySettings si = SurveySettings.getInstance();
        ReceiverModel rm = ReceiverModel.getInstance();
        
        String mode = rm.getIMUMovingMode();
        
        if (mode.equals("off")) {
            si._useIMU = SurveySettings.IMUMode.OFF;
        } else if (mode.equals("fixed_tip")) {
            si._useIMU = SurveySettings.IMUMode.SWING;
        } else if (mode.equals("moving_tip")) {
            si._useIMU = SurveySettings.IMUMode.TILT;
        }
        CheckBoxPreference pModeOff = (CheckBoxPreference)findPreference("SurveySettings.IMUModeOff");
        CheckBoxPreference pModeFixedTip = (CheckBoxPreference)findPreference("SurveySettings.IMUModeFixedTip");
        CheckBoxPreference pModeMovingTip = (CheckBoxPreference)findPreference("SurveySettings.IMUModeMovingTip");
        
        pModeOff.setChecked(si._useIMU == SurveySettings.IMUMode.OFF);
        pModeFixedTip.setChecked(si._useIMU == SurveySettings.IMUMode.SWING);
        pModeMovingTip.setChecked(si._useIMU == SurveySettings.IMUMode.TILT);
    }
    
    /** Enables the IMU dependent controls only while the IMU is not off */
    public void updateControlsEnabilityDependsOnIMUMode()
    {
        boolean enabled = SurveySettings.getInstance()._useIMU != SurveySettings.IMUMode.OFF;
        
        // RawFileIMU and ResetIMU are not in this list, so they stay enabled in every mode. Keys
        // missing from the screen are skipped.
        String[] pls = {"SurveySettings.OccupationTimeIMU", "SurveySettings.IMUStopInterval", "SurveySettings.IMUMotionInterval",
                "SurveySettings.DebugIMU"};
        
        for (String k : pls) {
            Preference p = findPreference(k);
            if (p != null) {
                p.setEnabled(enabled);
            }
        }
    }

    
    @Override
    public void setSummaryForPreferences()
    {
        // Walks every stored key and refreshes the summary of each key present on this screen. An
        // EditTextPreference is cast to JavadEditTextPreference, so each such preference here with
        // a stored value must be of that class.
        SharedPreferences prefsLive = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        //Get all of the entries from our SharedPreferences
        Map<String,?> keys = prefsLive.getAll();           
        //Loop through every item in the collection
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Preference p = findPreference(entry.getKey());
            if (p == null)continue;
            
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            } else if (p instanceof EditTextPreference) {
                JavadEditTextPreference editTextPref = (JavadEditTextPreference) p;
                p.setSummary(editTextPref.getText());
            } else if (p instanceof CoordinatePickerPreference) {
                String [] coord = ((CoordinatePickerPreference)p).getPosition();
                String [] fmt = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                // A coordinate summary is three lines, each pairing a long coordinate name with
                // the matching component, so both arrays need at least three items.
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
            // paused skip the range checks and receiver updates.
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
    
    /**
     * Holds the result of the latest checkIsIMULive run. It is false by default and is written by
     * the worker thread when sampling ends, false included.
     */
    public boolean _isIMUOK;
    
    /**
     * Each call starts a new thread, and overlapping calls each write _isIMUOK when they finish.
     */
    public void checkIsIMULive()
    {
        Thread thread = new Thread(new Runnable() {
            
            public void run() {
                ReceiverModel rm = ReceiverModel.getInstance();            
                int[] lastIMU = null;
                boolean isOK = false;
                // Takes up to 25 samples about 100 ms apart, roughly 2.5 seconds. A null first
                // reading leaves lastIMU null, so the next sample is tried as the baseline. The
                // IMU counts as live once any of the first three components differs from the
                // baseline. For example, {10, 20, 980} followed by {11, 20, 980} ends the loop
                // after the second sample.
                for (int i = 0; i < 25; ++i) {
                    int[] imu = rm.getIMUAcc();
                    if (lastIMU == null) {
                        lastIMU = imu;
                    } else {
                        if (imu != null) {
                            if (imu[0] != lastIMU[0] || imu[1] != lastIMU[1] || imu[2] != lastIMU[2]) {
                                isOK = true;
                                break;
                            }
                        }
                    }
                    try {
                        Thread.sleep(100);  // 2.5 sec for test
                    } catch (InterruptedException ex) {
                        // An interrupt ends sampling early, and the result is then not OK unless a
                        // change was already seen.
                        break;
                    }
                }
                _isIMUOK = isOK;
                final boolean ok = isOK;
                // The toast must be posted to the UI thread. If the fragment is no longer
                // attached, no warning is shown, though _isIMUOK is already updated.
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        
                        public void run() {
                            if (!ok) {
                                showToast(R.string.imu_returns_the_same_values);
                            }
                        }
                    });
                }
            }
                    });
        
        thread.start();
    }
    
    
    // change notifications
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        ReceiverModel rm = ReceiverModel.getInstance();
        SurveySettings si = SurveySettings.getInstance();
        
        // DebugIMU and RawFileIMU are copied straight from the checkbox into SurveySettings and
        // saved.
        if (key.equals("SurveySettings.DebugIMU")) {
            si._debugIMU = ((CheckBoxPreference)findPreference(key)).isChecked();
            si.saveSettings(null);
        } else if (key.equals("SurveySettings.RawFileIMU")) {
            si._startStopRawFileIMU = ((CheckBoxPreference)findPreference(key)).isChecked();
            si.saveSettings(null);
        } else if (key.equals("SurveySettings.IMUStopInterval")) {
            JavadEditTextPreference JavadEditTextPref = (JavadEditTextPreference) findPreference(key);
            
            try {
                double v = Double.parseDouble(JavadEditTextPref.getText());
                // The stop interval is accepted from 0.8 to 60 inclusive, so 0.8 is sent to the
                // receiver and 0.79 is not. Rejected or unparsable text shows a toast and leaves
                // the receiver unchanged, but the text stays in the field and settings are still
                // saved.
                if (v < 0.8 || v > 60) {
                    showToast(R.string.wrong_value_set);
                } else {
                    rm.setIMUStopInterval(v);
                }
            } catch (NumberFormatException ex) {
                showToast(R.string.wrong_value_set);
            }
            si.saveSettings(null);
        } else if (key.equals("SurveySettings.IMUMotionInterval")) {
            JavadEditTextPreference JavadEditTextPref = (JavadEditTextPreference) findPreference(key);
            
            try {
                double v = Double.parseDouble(JavadEditTextPref.getText());
                // Motion interval bounds are 1 to 30 inclusive, and out-of-range values are
                // handled the same way as the stop interval.
                if (v < 1 || v > 30) {
                    showToast(R.string.wrong_value_set);
                } else {
                    rm.setIMUMotionInterval(v);
                }
            } catch (NumberFormatException ex) {
                showToast(R.string.wrong_value_set);
            }
            si.saveSettings(null);
        } else if (key.equals("SurveySettings.OccupationTimeIMU")) {
            ListPreference listTimePref = (ListPreference)findPreference(key);
            // A null value counts as index 0, and a value not in the list gives -1. Only index 0
            // turns auto stop on; the result is saved and then sent to the receiver.
            int listPosition = 0;
            if (listTimePref.getValue() != null) {
                listPosition = listTimePref.findIndexOfValue(listTimePref.getValue());
            }
            si._imuAutoStop = (listPosition == 0);
            si.saveSettings(null);
            rm.setIMUAutoStopMode(si._imuAutoStop);
        }
        
        setSummaryForPreferences();
    }
    
    /**
     * Value 0 turns the IMU off, 1 selects fixed tip and 2 selects moving tip. setIMUMovingMode
     * receives the pair (on, moving), so 1 gives (true, false) and 2 gives (true, true).
     * Everything after that call relies on the mode read back from the receiver, not on value.
     */
    public void setIMUMode(int value)
    {
        
        ReceiverModel rm = ReceiverModel.getInstance();
        
        rm.setIMUMovingMode(value > 0, value == 2);                 
        
        setIMUModeFromReceiver();
        
        SurveySettings si = SurveySettings.getInstance();
        if (si._useIMU != SurveySettings.IMUMode.OFF) {
            boolean isTilt = si._useIMU == SurveySettings.IMUMode.TILT;
            int logFileRATE = rm.getMaximumLogFileRate(); 
            // TILT needs a log rate of at least 100 Hz and SWING at least 50 Hz, so 50 Hz passes
            // for SWING but warns for TILT. The warning does not stop the IMU script from
            // starting.
            boolean correctRate = isTilt ? logFileRATE >= 100 : logFileRATE >= 50;
            if (!correctRate) {
                showToast(String.format(__("OAF _RAW and _POS (%1$dHz) is not enougth for IMU!"), logFileRATE));
            }
            if (!rm.startIMUOnScript(isTilt)) {
                showToast(R.string.imu_script_runs_with_error);
            }    
            if (si._startStopRawFileIMU) {
                rm.startIMURawFile();
            }    
            rm.setIMUAutoStopMode(si._imuAutoStop);    

            // Hybrid RTK time and RTPK time are each reset to their first list position when set
            // beyond it. A single toast then reports which of them were turned off.
            boolean epochChanged = false;
            if (si.getHybridRTKTimePosition() > 0) {
                si.setHybridRTKTimeByPosition(0);
                ListPreference pHybridTime = (ListPreference) findPreference("SurveySettings.HybridRTKTime");
                if (pHybridTime != null) {
                    pHybridTime.setValueIndex(0);
                }
                epochChanged = true;
            }
            boolean rtpkChanged = false;
            if (si.getRTPKTimePosition() > 0) {
                si.setRTPKTimeByPosition(0);
                ListPreference pRTPK = (ListPreference) findPreference("SurveySettings.RTPKTime");
                if (pRTPK != null) {
                    pRTPK.setValueIndex(0);
                }    
                // Once RTPK time is reset, the RTPK mode list is disabled.
                Preference pMode = (ListPreference) findPreference("SurveySettings.RTPKMode");
                if (pMode != null) {
                    pMode.setEnabled(false);
                }    
                rtpkChanged = true;
            }    
            if (epochChanged && rtpkChanged) {
                showToast(R.string.rtpk_and_hybridrtk_are_off);
            } else if (epochChanged) {
                showToast(R.string.hybridrtk_is_off);
            } else if (rtpkChanged) {
                showToast(R.string.rtpk_is_off);
            }
            // Lift-and-tilt is cleared only when the receiver lacks IMU tilt. Rover movement
            // detection and correction by compass and levels are cleared whenever the IMU is on;
            // the latter is cleared in both SurveySettings and the receiver.
            if (!rm.hasIMUTilt() && si._isLiftAndTiltMode) {
                si._isLiftAndTiltMode = false;
                CheckBoxPreference pMode = (CheckBoxPreference) findPreference("SurveySettings.LiftAndTiltMode");
                if (pMode != null) {
                    pMode.setChecked(si._isLiftAndTiltMode);
                }    
                showToast(R.string.lift_tilt_is_off);
            }    
            
            if (si.isDetectRoverMovement()) {
                si.setIsDetectRoverMovement(false);
                CheckBoxPreference pdr = (CheckBoxPreference) findPreference("SurveySettings.DetectRoverMovement");
                if (pdr != null) {
                    pdr.setChecked(false);
                }    
                showToast(R.string.detectrovermove_is_off);
            }
            if (si.getDoPositionCorrectionByLevels()) {
                CheckBoxPreference pModeHybrid = (CheckBoxPreference)findPreference("SurveySettings.CorrectByCompassAndLevels");
                if (pModeHybrid != null) {
                    pModeHybrid.setChecked(false);
                }    
                si.setDoPositionCorrectionByLevels(false);
                rm.setDoPositionCorrectionByLevels(false);
                showToast(R.string.correct_by_levels_is_off);
            }
        } else {
            // Turning the IMU off stops the script. The raw file is stopped only when raw file
            // recording is enabled.
            rm.stopIMUOnScript();
            if (si._startStopRawFileIMU) {
                rm.stoptIMURawFile();
            }
        }
        ListPreference pUseEpochs = (ListPreference) findPreference("SurveySettings.UseEpochs");

        // While the IMU is on, the epoch count is forced to the first list position and its
        // control is locked. The stored position is read back from the list value, or written as 0
        // directly when the control is not on screen. Turning the IMU off only unlocks the
        // control.
        if (si._useIMU != SurveySettings.IMUMode.OFF) {
            if (pUseEpochs != null) {
                pUseEpochs.setValueIndex(0);   // force 1 epoch
                si.setUseEpochByPosition(pUseEpochs.findIndexOfValue(pUseEpochs.getValue()));
                pUseEpochs.setEnabled(false);
            } else {
                si.setUseEpochByPosition(0);   // force 1 epoch
            }
        } else {
            if (pUseEpochs != null) {
                pUseEpochs.setEnabled(true);
            }
        }
        
        // Clearing the IMU position, saving and updating enablement run after every mode change,
        // including a change to off.
        SurveyModel sm = SurveyModel.getInstance();
        sm.clearIMUPosition();
        si.saveSettings(null);
        
        updateControlsEnabilityDependsOnIMUMode();
    }

}
