/*
 * Builds the app's main settings screen: each preference entry gets a summary computed from
 * current singleton state (receiver, job database, survey, map, sound, theme and debug settings)
 * and a click handler that opens the matching editor activity or a confirmation dialog. Most
 * editors are started with a request code, and onActivityResult uses that code to recompute only
 * the summaries that editor could have changed, through the update methods that onCreate also
 * calls. Edits to the satellite-variant and theme lists arrive through the shared-preferences
 * listener, which is registered only between onResume and onPause. Three static flags record that
 * map, view layout or startup settings changed, so other screens can poll and then reset them.
 */
package com.eldenia.javadmain.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.csgui.CoordinateSystemsFromJobActivity;
import com.eldenia.csgui.IdenticalPointsFromJobActivity;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.javadmain.MainActivity;
import com.eldenia.javadmain.OrginizeViewActivity;
import com.eldenia.javadmain.R;
import com.eldenia.javadmain.StartupUIActivity;
import com.eldenia.justinlink_exchange.gui.DeviceListActivity;
import com.eldenia.maplist.map.MapProviderActivity;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.ArchiveJobFolderActivity;
import com.eldenia.storage.gui.DataLocationActivity;
import com.eldenia.storage.gui.JobActivity;
import com.eldenia.storage.gui.JobsActivity;
import com.eldenia.survey.AntennaActivityRTK;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.DebugActivity;
import com.eldenia.survey.RTKSetupActivity;
import com.eldenia.survey.SoundSettingsActivity;
import com.eldenia.survey.StakeoutSettingsActivity2;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyingSettingsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.MapLayers;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.eldenia.utils.storage.IJustinLinkExchange;
import com.eldenia.utils.storage.IsSurveyRunListener;

import java.io.File;
import java.util.Map;

/**
 * Preference fragment that also listens for shared-preference changes; it is registered as that
 * listener in onResume and removed in onPause.
 */
public class SettingsFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Process-wide flags set by onActivityResult when the map, view-layout or startup editors
     * return; they stay true until setIsMapChangedOff or setIsStartAtChangedOff clears them, so
     * any screen can read them after this fragment is gone.
     */
    public static boolean _isMapChanged, _isOrginizeViewChanged, _isStartAtChanged;

    public void onCreate(final Bundle savedInstanceState) {
        // The superclass call inflates the preference hierarchy from the XML resource, so every
        // findPreference lookup below depends on it having run first; each lookup is still
        // null-checked because a key may be absent from that XML.
        super.onCreate(savedInstanceState,R.xml.fragment_settings);
        // Summaries and click listeners are bound on every create, including when the fragment is
        // rebuilt from saved state.
        {
            {
                Preference pref = findPreference("Settings.Receiver");
                if (pref != null) {
                    final ReceiverModel receiver = ReceiverModel.getInstance();
                    // A receiver summary is shown only while the receiver is working and has
                    // reported its info; when not working the summary is cleared to an empty
                    // string.
                    if (receiver.isWorking()) {
                        {
                            final ReceiverInfo receiverInfo = receiver.getReceiverInfo();
                            if (receiverInfo != null) {
                                pref.setSummary(receiverInfo.Model + " " + receiverInfo.SN);
                            }
                        }
                    } else {
                        pref.setSummary("");
                    }
                    // Every click handler in this fragment returns false, so the click is not
                    // reported as consumed and the preference framework's own handling still runs
                    // after the handler.
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The guard stops the handler when the fragment is no longer attached
                            // to an activity, because every action here needs that activity to
                            // build intents or dialogs.
                            if (getActivity() == null)
                                return false;
                            connectDisconnect();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.Job");
                if (pref != null) {
                    pref.setSummary(JobDB.getInstance().getJobName());
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                            switchToJobs();
                            return false;
                        }
                    });
                }
            }
            {
                final Preference pref = findPreference("Settings.DataLocation");
                if (pref != null) {
                    // The summary is filled by the shared helper so the same text is rebuilt after
                    // the data location editor returns with request code 14.
                    updateDataLocation();
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                        // Moving the data location is gated behind a yes/no dialog; only "yes"
                        // opens the editor, and "no" simply lets the dialog close.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(__("Warning"))
                                .setMessage(__("This is dangerous setting") + "\n" + __("Changing data location will move all your files!") + "\n" + __("Do you want to continue anyway?"))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showDataLocationSettings();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.Job.Archiving");
                if (pref != null) {
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                    // Same confirmation pattern as the data location entry; the archiving editor
                    // also returns with request code 14, so both editors trigger the same refresh
                    // in onActivityResult.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(__("Warning"))
                            .setMessage(__("This is dangerous setting") + "\n" + __("Changing archive settings will move all your job files!") + "\n" + __("Do you want to continue anyway?"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showJobArchivingSettings();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                            return false;
                        }
                    });
                }
            }
            // Sets the job name summary a second time and fills the archiving summary; both are
            // recomputed again whenever request code 7 or 14 returns.
            updateJobNameAndArchiviing();
            {
                // Builds the antenna summary and installs its click handler in one step, because
                // the same method is reused after the antenna editor returns with request code 11.
                updateAntenna();
            }
            {
                Preference pref = findPreference("Settings.Survey_Settings");
                if (pref != null) {
                    SurveySettings surveySettings = SurveySettings.getInstance();
                    // Any of the three stakeout kinds switches the entry title to stakeout
                    // settings; otherwise the survey settings title is used, matching which editor
                    // showSurveyOrStakeoutSettings will open.
                    if (surveySettings.isPointStakeout() || surveySettings.isLineStakeout() || surveySettings.isSurfaceStakeout())
                        pref.setTitle(R.string.string_stakeout_settings_menu);
                    else
                        pref.setTitle(R.string.survey_settings);
                }
            }
            {
                Preference pref = findPreference("Settings.SurveySettings");
                if (pref != null) {
                    // The summary is assembled as the style name line, then an orientation line
                    // that appears only in stakeout modes, then the occupation line and the
                    // epoch-filter line.
                    String settingString = "";
                    String staysString;
                    {
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        settingString += surveySettings.styleName + "\n";
                        final int epochPosition = surveySettings.getUseEpochPosition();
                        // The stored occupation position indexes the RTK occupation-time table; a
                        // non-negative entry is shown as a duration in seconds and a negative
                        // entry means occupation lasts until stopped.
                        int timePeriod = SurveySettings.occupationTimesRTK()[surveySettings.getOccupationTimePositionRTK()];
                        if (timePeriod >= 0)
                            staysString = String.format(__("Stay for %dsec"), timePeriod);
                        else
                            staysString = String.format(__("Stay till Stop"));
                        String fiveHz = "";
                        if (surveySettings._is5HzMode)
                            fiveHz = " " + __("5Hz");
                        // Epoch filter mapping: position 0 shows "Fixed Only", 1 shows "Fix, Float
                        // or DGPS", and any other value falls through to "All Epochs"; the 5Hz
                        // marker, when enabled, is appended on the same line.
                        staysString += "\n" + __("Use") + " " + __(epochPosition == 0 ? "Fixed Only" : (epochPosition == 1 ? "Fix, Float or DGPS" : "All Epochs")) + fiveHz;
                        // RTPK details are added only when its time position is above zero, naming
                        // either the compare mode or the first-fix mode.
                        if (surveySettings.getRTPKTimePosition() > 0) {
                            staysString += " RTPK";
                            if (surveySettings._RTPKFixMode == SurveySettings.RTPKFixMode.COMPARE_FIXED)
                                staysString += " " + __("Compare RTK+RTPK");
                            else
                                staysString += " " + __("First Fix");
                        }
                        if (surveySettings.isPointStakeout() || surveySettings.isLineStakeout() || surveySettings.isSurfaceStakeout()) {
                            // An orientation value outside the three listed cases adds no text,
                            // but the line break after it is still appended.
                            switch (surveySettings._stakeoutOrientation) {
                                case NORTH_UP:
                                    settingString += __("North Up");
                                    break;
                                case COURSE_UP:
                                    settingString += __("Course Up");
                                    break;
                                case SUN_UP:
                                    settingString += __("Sun Up");
                                    break;
                            }
                            settingString += "\n";
                        }
                    }
                    // For example, with style "Default", a table entry of 5, position 0, no 5Hz,
                    // RTPK off and survey mode, the summary reads "Default", "Stay for 5sec" and
                    // "Use Fixed Only" on three lines (each phrase passed through the translation
                    // helper).
                    settingString += staysString;
                    pref.setSummary(settingString);
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                            showSurveyOrStakeoutSettings();
                            return false;
                        }

                    });
                }
            }
            {
                Preference pref = findPreference("Settings.CorrectionSource");
                if (pref != null) {
                    // The first element of the pair holds one source per line and the second holds
                    // the matching features line by line; both are split on newlines and zipped
                    // row by row.
                    Pair<String, String> sources = CorrectionSources.getInstance(true).getSelectedCorrectionSourceInfo(getActivity());
                    String settingString = "";
                    {
                        String[] values = sources.first.split("\\\n");
                        String[] features = sources.second.split("\\\n");
                        for (int i = 0; i < values.length; ++i) {
                            if (i != 0)
                                settingString += "\n";
                            String value = values[i];
                            value = value.replace("\n", "");
                            value += "\t";
                            // Rows are joined as value, tab, feature; when there are fewer feature
                            // lines than value lines the extra values keep just the trailing tab.
                            // For example "A\nB" with "x" yields "A\tx" then "B\t".
                            if (i < features.length) {
                                String feature = features[i];
                                feature = feature.replace("\n", "");
                                value += feature;
                            }
                            settingString += value;
                        }
                    }
                    if (settingString.isEmpty())
                        settingString = __("Corrections:") + __("no correction source");
                    pref.setSummary(settingString);
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                            showCorrectionSource();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.CorrectionInternet");
                if (pref != null) {
                    // The summary text is produced by the RTK setup activity from the host
                    // activity, which is cast to JavadActivity, so the host must be of that type.
                    pref.setSummary(RTKSetupActivity.getInternetDescriptionString((JavadActivity) getActivity()));
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                            showCorrectionInternet();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.MapSettings");
                if (pref != null) {
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if (getActivity() == null)
                                return false;
                            showMapSettings();
                            return false;
                        }
                    });
                }
                // Called outside the null check because the helper repeats the lookup itself and
                // does nothing when the entry is missing.
                updateMapSettings();
            }
            {
                Preference pref = findPreference("Settings.SoundSettings");
                if (pref != null) {
                    String summary = "";
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    if (sharedPref != null) {
                        // Sounds default to on when the key has never been stored.
                        summary = sharedPref.getBoolean("General.SoundsOn", true)?getString(com.eldenia.survey.R.string.sounds_on):getString(com.eldenia.survey.R.string.sounds_off);
                        String[] soundSchemes = getResources().getStringArray(R.array.sound_schemes);
                        int scheme = JavadRingtoneManager.getInstance().getSchemeIndex();
                        // The ringtone manager's scheme index selects a name from the
                        // sound_schemes array; an index outside the array leaves the label with an
                        // empty name instead of failing.
                        if(scheme >= 0 && scheme <soundSchemes.length){
                            summary += " "+__("Scheme")+": "+soundSchemes[scheme];
                        }
                        else{
                            summary += " "+__("Scheme")+": ";
                        }
                    }
                    pref.setSummary(summary);
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Sound settings are opened without a request code, so returning from
                            // that screen does not refresh this summary.
                            showSoundSettings();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.OrginizeView");
                if (pref != null) {
                    String summary = "";
                    {
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        // The first line reflects whether survey and stakeout run on the map; the
                        // second line names the control position and stays blank for any
                        // orientation other than top or bottom.
                        if (surveySettings._surveyStakeoutOnMap) {
                            summary += __("Survey/Stakeout on Map");
                        } else {
                            summary += __("Survey/Stakeout without Map");
                        }
                        summary += "\n";
                        SurveySettings.SurveyControlOrientation surveyControlOrientation = surveySettings._surveyControlOrientation;
                        if (surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP) {
                            summary += __("Survey on top");
                        } else if (surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_BOTTOM) {
                            summary += __("Survey on bottom");
                        }
                    }
                    {
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        summary += "\n" + __("View:");
                        // The "View:" line lists only the enabled extras and ends with just the
                        // label when neither is on.
                        if (surveySettings._showMoreSurveyControls)
                            summary += " " + __("Antenna/Settings button");
                        if (surveySettings._showAditionalView)
                            summary += " " + __("Additional views");
                    }
                    pref.setSummary(summary);
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showOrginizeView();
                            return false;
                        }
                    });
                }
            }
            {
                ListPreference lp = (ListPreference) findPreference("SurveySettings.ShowSatelliteVariants");
                if(lp!=null) {
                    {
                        SurveySettings surveySettings = SurveySettings.getInstance();
                        try {
                            // Lets long titles wrap; a failure is printed and ignored so the
                            // remaining setup still runs.
                            lp.setSingleLineTitle(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Survey settings store the satellite variant one higher than the list
                        // position: a stored 3 selects list entry 2, and onSharedPreferenceChanged
                        // adds the 1 back when saving. Out-of-range values leave the list
                        // selection unchanged.
                        int svIndex = surveySettings.getShowSatelliteVariantIndex() - 1;
                        if (svIndex >= 0 && svIndex < lp.getEntryValues().length) {
                            lp.setValueIndex(svIndex);
                        }
                    }
                    // The summary shows the stored value string rather than the display entry.
                    lp.setSummary(lp.getValue());
                }
            }
            {
                ListPreference lpTheme = (ListPreference) findPreference("Settings.Theme");
                if(lpTheme!=null) {
                    try {
                        lpTheme.setSingleLineTitle(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    {
                        int theme = ThemeUtils.getTheme();
                        // The theme index from ThemeUtils is used directly as the list position
                        // when it falls within the entry values.
                        if (theme >= 0 && theme < lpTheme.getEntryValues().length)
                            lpTheme.setValueIndex(theme);
                    }
                    lpTheme.setSummary(lpTheme.getValue());
                }
            }
            {
                CheckBoxPreference pref = (CheckBoxPreference) findPreference("Settings.ShowManuAtStartup");
                if(pref!=null) {
                    // The checkbox mirrors the startup-menu state, while a click opens the startup
                    // UI editor, whose return with request code 15 restarts the host activity.
                    pref.setChecked(MainActivity.isStartupWithMenu());
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showUI();
                            return false;
                        }
                    });
                }
            }
            {
                Preference pref = findPreference("Settings.DebugButton");
                if(pref!=null) {
                    // Fills the debug summary through the helper that onActivityResult reuses for
                    // request code 155.
                    updateDebugInfo();
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showDebug();
                            return false;
                        }
                    });
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // A detached fragment has no preference context to work with, so nothing is registered.
        if(getActivity()==null)
            return;
        // Set up a listener whenever a key changes
        SharedPreferences pref = getPreferenceScreen() !=null? getPreferenceScreen().getSharedPreferences() : null;
        if(pref!=null)
            pref.registerOnSharedPreferenceChangeListener(this);
        setSummaryForPreferences();
    }

    @Override
    public void onPause() {
        // Mirrors onResume so each registration is paired with exactly one unregistration.
        super.onPause();
        // Unregister the listener while paused
        SharedPreferences pref = getPreferenceScreen() !=null? getPreferenceScreen().getSharedPreferences() : null;
        if(pref!=null)
            pref.unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("radioPreference")) {
        }
        else if(key.equals("SurveySettings.ShowSatelliteVariants")) {
            ListPreference lp = (ListPreference) findPreference(key);
            // Converts the selected list position back to the 1-based index kept by survey
            // settings, then saves it so it persists outside the preference store.
            int svIndex = lp.findIndexOfValue(lp.getValue()) + 1;
            SurveySettings surveySettings = SurveySettings.getInstance();
            surveySettings.setShowSatelliteVariantIndex(svIndex);
            surveySettings.saveSettings(getContext());
            lp.setSummary(lp.getValue());
        }
        else if(key.equals("Settings.Theme")) {
            ListPreference lp = (ListPreference) findPreference(key);
            // The selected list position is passed to ThemeUtils only for positions 0, 1 and 2;
            // any other position leaves the theme as it is.
            int themeIndex = lp.findIndexOfValue(lp.getValue());
            if(themeIndex ==0)
                ThemeUtils.changeToTheme(getActivity(),0);
            if(themeIndex == 1)
                ThemeUtils.changeToTheme( getActivity(),1);
            else
            if(themeIndex == 2)
                ThemeUtils.changeToTheme( getActivity(),2);
        }
        setSummaryForPreferences();
    }

    /**
     * Does nothing when detached; otherwise walks every key stored in the default shared
     * preferences and looks up the preference with that key.
     */
    public void setSummaryForPreferences() {
        Activity activity = getActivity();
        if(activity == null)
            return;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        Map<String,?> keys = sharedPref.getAll();
        for(final Map.Entry<String,?> entry : keys.entrySet()){
            findPreference(entry.getKey());
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode,resultCode, data);
        // Request codes pair with the startActivityForResult calls below: 10 survey/stakeout, 11
        // antenna, 13 view layout, 14 data location or archiving, 7 jobs, 47 map, 15 startup UI,
        // 155 debug. Codes with no case here only reach the final call.
        switch(requestCode){
            case 10://survey/stakeout
                break;
            case 11://antenna
                updateAntenna();
                break;
            case 13:
                // Only the flag is set; the layout summary built in onCreate is not rebuilt here.
                _isOrginizeViewChanged = true;
                break;
            case 14://datalocation
            case 7://jobs
                // Job and data location editors can each change the job name, the archive targets
                // and the storage folder, so both summaries are rebuilt for either code.
                updateJobNameAndArchiviing();
                updateDataLocation();
                break;
            case 25:
                break;
            case 47://map settings
                updateMapSettings();
                // Rebuilds the map summary and raises the flag that setIsMapChangedOff later
                // clears.
                _isMapChanged = true;
                break;
            case 15://startup
                _isStartAtChanged = true;
                // Marks the host intent with a "Restart" extra and finishes the host, so the
                // startup choice takes effect through whatever the host's caller does with that
                // extra.
                getActivity().getIntent().putExtra("Restart", true);
                getActivity().finish();
                break;
            case 155:
                updateDebugInfo();
                break;
        }
        setSummaryForPreferences();
    }


    public void connectDisconnect(){
        // The receiver singleton is typed by the shared Ethernet/Bluetooth device interface, so
        // only the connection state methods are used here.
        EthernetOrBluetoothConnectedDevice receiverModel = ReceiverModel.getInstance();
        // A working receiver makes the click a no-op; the communication screen opens only when the
        // receiver reports itself disconnected.
        if(receiverModel.isWorking())
            return;
        if(receiverModel.isDisconnected()) {
            Intent intent = new Intent(getActivity(), MainCommunicationActivity.class);
            startActivity(intent);
        }
    }

    public void showAntennaSettings(){
        Intent intent = new Intent(getActivity(), AntennaActivityRTK.class);
        // Opens the antenna editor for the rover antenna, not the base.
        intent.putExtra("BaseAntenna", false);
        ReceiverModel model = ReceiverModel.getInstance();
        String AntennaID = null;
        // Each recognised receiver model supplies a fixed antenna ID string; other models send no
        // ID and the editor receives no AntennaID extra.
        if(model.isTriumph1()) AntennaID = "JAV_TRIUMPH-1   NONE";
        else if(model.isTriumph2()) AntennaID = "JAVTRIUMPH_2A   NONE";
        else if(model.isTriumph3()) AntennaID = "JAVTRIUMPH_3A   NONE";
        else if(model.isGisMore()) AntennaID = "JAVGISMORE      NONE";
        else if(model.isSigma() || model.isOmega()) AntennaID = "JAVGRANT_G3     NONE";
        if(AntennaID != null) {
            intent.putExtra("AntennaID", AntennaID);
        }
        String antennaInput = "";
        // The antenna input type is read only for two models and is attached only when it is
        // non-empty.
        if(model.isTriumph1() || model.isTriumph3()){
            antennaInput =model.getAntennaInput();
        }
        if(antennaInput != null && antennaInput.length() >0)
            intent.putExtra("AntennaInputType", antennaInput);
        // Request code 11 makes onActivityResult rebuild the antenna summary.
        startActivityForResult(intent, 11);
    }

    public void showJobArchivingSettings(){
        Intent intent = new Intent(getActivity(), ArchiveJobFolderActivity.class);
        // Shares request code 14 with the data location editor, so either return refreshes both
        // job and data location summaries.
        startActivityForResult(intent, 14);
    }

    public void showDataLocationSettings(){
        Intent intent = new Intent(getActivity(), DataLocationActivity.class);
        startActivityForResult(intent, 14);
    }

    public void showSurveyOrStakeoutSettings(){
        SurveySettings surveySettings = SurveySettings.getInstance();
        // The RTK mode flag is set on the shared survey settings before the editor starts, so the
        // editor opens with RTK mode on.
        surveySettings._isRTKMode=true;
        Intent intent;
        // The same stakeout test used for the entry title decides which editor class is launched.
        if( surveySettings.isPointStakeout() || surveySettings.isLineStakeout() || surveySettings.isSurfaceStakeout())
            intent = new Intent(getActivity(), StakeoutSettingsActivity2.class);
        else
            intent = new Intent(getActivity(), SurveyingSettingsActivity.class);
        startActivityForResult(intent,10);
    }

    public void showCorrectionSource(){
        // Correction source setup is delegated to the RTK setup activity with the host cast to
        // JavadActivity; no request code is used, so the summary is not rebuilt on return.
        RTKSetupActivity.configureButtonPressed((JavadActivity) getActivity() );
    }

    public void showCorrectionInternet(){
        RTKSetupActivity.configureInternetButtonPressed( getActivity() );
    }

    public void showMapSettings(){
        Intent intent = new Intent(getActivity(), MapProviderActivity.class);
        // Request code 47 triggers the map summary rebuild and the map-changed flag.
        startActivityForResult(intent,47);
    }

    public void showSoundSettings(){
        final FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, SoundSettingsActivity.class);
        startActivity(intent);
    }

    public void showOrginizeView(){
        Intent intent = new Intent(getActivity(), OrginizeViewActivity.class);
        // Request code 13 sets the view-layout flag on return.
        startActivityForResult(intent,13);
    }

    public void showUI(){
        Intent intent = new Intent(getActivity(), StartupUIActivity.class);
        // Request code 15 leads to the host activity being finished with a restart extra.
        startActivityForResult(intent, 15);
    }

    public void showDebug(){
        Intent intent = new Intent(getActivity(), DebugActivity.class);
        // Request code 155 rebuilds the debug summary on return.
        startActivityForResult(intent, 155);
    }

    /**
     * Clears the view-layout flag as well as the map flag, so a caller polling both must read them
     * before calling this.
     */
    public static void setIsMapChangedOff(){
        _isMapChanged = false;
        _isOrginizeViewChanged = false;
    }

    public static void setIsStartAtChangedOff(){
        _isStartAtChanged = false;
    }

    public static boolean isMapChanged(){
        return _isMapChanged;
    }

    public static boolean isOrginizeViewChanged(){
        return _isOrginizeViewChanged;
    }

    public static boolean isStartAtChanged(){
        return _isStartAtChanged;
    }

    public void switchToJobs(){
        // Before opening the jobs list, the jobs screens receive the activity classes to use for
        // coordinate-system and identical-point selection.
        JobActivity.setSelectCSActivityClass(CoordinateSystemsFromJobActivity.class, IdenticalPointsFromJobActivity.class);
        // The device-list callback launches from this fragment with request code 1, so that result
        // comes back to this fragment's onActivityResult, where no case matches.
        JobsActivity.setIJustinLinkExchange(new IJustinLinkExchange() {
            @Override
            public void showDeviceListDialog(Activity activity) {
                Intent intent = new Intent(activity, DeviceListActivity.class);
                intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
                startActivityForResult(intent,1);
            }
        });
        // Gives the jobs screen a way to ask whether a survey is running and to stop it, both
        // answered by the survey model singleton.
        JobsActivity.setIsSurveyRunListener(new IsSurveyRunListener() {
            @Override
            public boolean isSurveyRun() {
                return SurveyModel.getInstance().getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED;
            }

            @Override
            public void stopSurvey() {
                SurveyModel.getInstance().stopSurvey();
            }
        });
        Intent intent = new Intent(getActivity(), JobsActivity.class);
        // Request code 7 refreshes the job name, archiving and data location summaries on return.
        startActivityForResult(intent,7);
    }

    public void updateAntenna(){
        Preference pref = findPreference("Settings.Antenna");
        if(pref!=null) {
            ConvertAndFormat convert = ConvertAndFormat.getInstance();
            SurveySettings surveySettings = SurveySettings.getInstance();
            // The summary is the rover antenna ID, a space and the formatted antenna height; the
            // false argument selects rover values throughout.
            String summary = surveySettings.getAntennaID(false) + " " + convert.distanceToStringWithUnits(surveySettings.getAntennaHeight(false));
            SurveySettings.AntennaHeightType heightType = surveySettings.getAntennaHeightType(false);
            // A slant height adds only the word "slant"; otherwise the vertical offset is appended
            // after a plus sign when its use is enabled.
            if(heightType == SurveySettings.AntennaHeightType.SLANT) {
                summary +=" slant";
            }
            else{
                if (surveySettings.getAntenaUseVerticalHeightOffset(false) ) {
                    summary +="+" + convert.distanceToStringWithUnits(surveySettings.getAntenaVerticalHeightOffset(false));
                }
            }
            pref.setSummary(summary);
            // The click handler is installed again on every refresh, replacing the previous one
            // with an identical handler.
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (getActivity() == null)
                        return false;
                    showAntennaSettings();
                    return false;
                }
            });
        }
    }

    public void updateDataLocation(){
        Preference pref = findPreference("Settings.DataLocation");
        if(pref != null){
            int storageLocation = FileFunctions.getStorageLocation();
            File storageFolder = FileFunctions.getStorageFolder();
            // Storage location 1 shows the scoped storage label, 2 the user-defined label, and any
            // other value the external storage label.
            String summary = storageLocation==1?getString(R.string.scoped_storage_location):(storageLocation==2?getString(R.string.user_defined_storage_location):getString(R.string.external_storage_location));
            // The folder path goes on a second line, with "/" shown when no storage folder is
            // returned.
            summary +="\n"+(storageFolder!=null?storageFolder.getPath():"/");
            pref.setSummary(summary);
        }
    }

    public void updateJobNameAndArchiviing(){
        Preference pref = findPreference("Settings.Job");
        if(pref!=null){
            pref.setSummary(JobDB.getInstance().getJobName());
        }
        pref = findPreference("Settings.Job.Archiving");
        if(pref!=null){
            // Each enabled archive target adds one line, with a newline inserted only when text
            // already exists; an SD folder target includes its path.
            JobArchiveSettings jobArchiveSettings = JobDB.getInstance().getJobArchiveSettings();
            String summary = "";
            if(jobArchiveSettings.shouldArchiveJobs()){
                summary += String.format(__("Archive jobs to SD folder %s"), jobArchiveSettings.archiveJobFolder().getPath());
            }
            if(jobArchiveSettings.shouldUseDropBox()){
                if(summary.length()>0)
                    summary+="\n";
                summary += __("Archive jobs to DropBox");
            }
            if(jobArchiveSettings.shouldUseGoogleDrive()){
                if(summary.length()>0)
                    summary+="\n";
                summary += __("Archive jobs to GoogleDrive");
            }
            if(jobArchiveSettings.shouldUseOneDrive()){
                if(summary.length()>0)
                    summary+="\n";
                summary += __("Archive jobs to Microsoft OneDrive");
            }
            // When no target is enabled the summary states that archiving is off instead of
            // staying blank.
            if(summary.length()==0) summary = __("Job Arhiving is off");
            pref.setSummary(summary);
        }
    }

    public void updateDebugInfo(){
        Preference pref;
        String summary = "";
        SurveySettings surveySettings = SurveySettings.getInstance();
        // The first line tells whether survey debug output is written; the second gives the log
        // file name when file logging is on.
        summary += __(SurveyDebug.shouldWriteSurveyDebug()?"Debug Survey":"No debug")+"\n";
        if(surveySettings._isFileLogging) {
            summary += __("Log to file") + ":" + surveySettings._fileName;
        } else {
            summary += __("No file logging");
        }
        pref = findPreference("Settings.DebugButton");
        if (pref != null) {
            pref.setSummary(summary);
        }
    }

    public void updateMapSettings(){
        Preference pref = findPreference("Settings.MapSettings");
        if(pref!=null) {
            MapSettings mapSettings = MapSettings.getInstance();
            String summary = "";
            // The provider name heads the summary; for a DXF provider the loaded file name
            // follows, and a provider outside the listed cases leaves the first line empty.
            switch (mapSettings.getMapProvider()) {
                case GOOGLE:
                    summary += __("Google Maps");
                    break;
                case OSM:
                    summary += __("Open Street Maps");
                    break;
                case MAPBOX:
                    summary += "MapBox";
                    break;
                case YANDEX:
                    summary += __("Yandex Maps");
                    break;
                case DXF:
                    summary += __("DXF/DWG File") +" "+ mapSettings.getDwgFileName();
                    break;
            }
            // The "View:" line lists the enabled map layers in a fixed order: survey, design, TS,
            // then RTK bases.
            summary += "\n"+__("View:");
            MapLayers layers = mapSettings.getMapLayers();
            if (layers.showSurveyPoints)
                summary += " " + __("Survey");
            if (layers.showDesignPoints)
                summary += " " + __("Design");
            if (layers.showTSPoints)
                summary += " " + __("TS");
            if (layers.showRTKBasesPoints)
                summary += " " + __("RTKBases");
            pref.setSummary(summary);
        }
    }
}
