/*
 * Settings screen for exporting data to a DXF file. It proposes a .dxf path that does not yet
 * exist and lets the user pick a save location. On Export it gathers the stored choices into a
 * DXFSettingsData and hands it to the static delegate, which setDXFExportDelegate must fill
 * beforehand together with the datasets. The path is kept in selectedFilename, which
 * onActivityResult updates and setSummaryForPreferences shows while the screen is between onResume
 * and onPause. Success shares the file or shows a toast and then closes the screen; failure shows
 * an error dialog.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.DXFSettingsData;
import com.eldenia.importexport.ExportDataset;
import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DxfExportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Both statics are shared by every instance and set together by setDXFExportDelegate;
     * _whatToExport goes unchanged to the delegate.
     */
    public static ExportDelegate _delegate;
    public static ExportDataset[] _whatToExport;

    public final int FILE_CHOOSER = 1;
    public String	selectedFilename = "";

    public static void setDXFExportDelegate(ExportDelegate delegate, ExportDataset[] whatToExport) {
        _delegate = delegate;
        _whatToExport = whatToExport;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.pref_dxf);

        // All setup below, including the default path, the list defaults and both click listeners,
        // runs only when there is no saved state.
        if (savedInstanceState == null) {
            // Keeps this instance across configuration changes so selectedFilename survives.
            setRetainInstance(true);

            String fname = "";
            if (getActivity().getIntent().hasExtra("FilePathName"))
                fname = getActivity().getIntent().getStringExtra("FilePathName");
            // Without a path in the intent, the current job's folder and job name form the base
            // name.
            if (fname == null || fname.length() == 0)
                fname = FileFunctions.getJobFolder().getAbsolutePath() + File.separator + FileFunctions.getJobName();
            File f = new File(fname + ".dxf");
            // Appends _1, _2, ... until the name is free; e.g. with B.dxf existing, the proposal
            // is B_1.dxf.
            int i = 0;
            while (f.exists()) {
                f = new File(String.format("%s_%d.dxf", fname, ++i));
            }
            selectedFilename = f.getAbsolutePath();

            // Without the file-name button nothing further is set up, so the list defaults and the
            // Export listener are skipped too.
            if (findPreference("Dxf.FileNameButton") == null) return;

            if (findPreference("Dxf.FileNameButton") != null) {
                Preference p = findPreference("Dxf.FileNameButton");
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                        ArrayList<String> exts = new ArrayList<String>();
                        exts.add(".dxf");
                        intent.putStringArrayListExtra("EXTENSIONS", exts);
                        intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
                        intent.putExtra("SaveDialog", true);
                        intent.putExtra("FileSharing", false);
                        DxfExportPreferenceFragment.this.startActivityForResult(intent, FILE_CHOOSER);
                        return false;
                    }
                });
            }

            ListPreference l1 = (ListPreference) findPreference("Dxf.TextField1");
            String str1 = null;
            if (l1 != null)
                str1 = l1.getValue();

            ListPreference l2 = (ListPreference) findPreference("Dxf.TextField2");
            String str2 = null;
            if (l2 != null)
                str2 = l2.getValue();

            ListPreference l3 = (ListPreference) findPreference("Dxf.ExportObjects");
            String str3 = null;
            if (l3 != null)
                str3 = l3.getValue();

            // Empty lists get defaults: the second entry for the first text field, and the first
            // entry for the second text field and for the object choice.
            if ((str1 == null || str1.length() == 0) && l1 != null) l1.setValueIndex(1);
            if (str2 == null || str2.length() == 0) l2.setValueIndex(0);
            if (str3 == null || str3.length() == 0) l3.setValueIndex(0);

            if (findPreference("Dxf.Export") != null) {
                Preference p = findPreference("Dxf.Export");
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Values come from the default shared preferences that the preference
                        // screen writes to, so they reflect the user's latest choices.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        String strTF1 = preferences.getString("Dxf.TextField1", "");
                        String strTF2 = preferences.getString("Dxf.TextField2", "");
                        String strTF3 = preferences.getString("Dxf.TextField3", "");
                        String strSize = preferences.getString("Dxf.TextHeight", "");

                        boolean bUseBlocks = preferences.getBoolean("Dxf.PointAsBlock", false);

                        ListPreference l3 = (ListPreference) findPreference("Dxf.ExportObjects");
                        // Index 1 selects EO_SURVEY_WITH_CAD below; any other index, including -1
                        // for an unlisted value, selects EO_SURVEY_ONLY.
                        int nExportObjs = l3.findIndexOfValue(l3.getValue());

                        boolean bInverseXY = preferences.getBoolean("Dxf.InverseXY", false);

                        boolean bShare = preferences.getBoolean("Dxf.ActionSend", false);

                        ListPreference l4 = (ListPreference) findPreference("Dxf.ExportTrajectories");
                        // The trajectory choice's list position is stored as-is in
                        // m_exportTrajectories.
                        int nExportTrajs = l4.findIndexOfValue(l4.getValue());

                        DXFSettingsData dxfData = new DXFSettingsData();
                        dxfData.m_bInverseXY = bInverseXY;
                        dxfData.m_eTextField1 = stringToETEXTFIELD(strTF1);
                        dxfData.m_eTextField2 = stringToETEXTFIELD(strTF2);
                        dxfData.m_eTextField3 = stringToETEXTFIELD(strTF3);

                        dxfData.txSize = 1.;
                        dxfData.m_bUseBlocks = bUseBlocks;
                        dxfData.m_exportTrajectories = nExportTrajs;

                        // Text height stays 1.0 unless the stored string parses: "2.5" gives 2.5,
                        // while an empty or non-numeric entry such as "abc" keeps 1.0.
                        if (!strSize.equals("")) {
                            try { dxfData.txSize = Double.valueOf(strSize); }
                            catch(NumberFormatException e) { dxfData.txSize = 1.; }
                        } dxfData.m_exportObjects = (nExportObjs == 1 ?
                                DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_WITH_CAD :
                                DXFSettingsData.EEXPORTOBJECTS.EO_SURVEY_ONLY);

                        // Without a registered delegate bExport stays false, so the error dialog
                        // is shown.
                        boolean bExport = false;
                        if (_delegate != null) {
                            bExport = _delegate.export(_whatToExport, selectedFilename, ExportDelegate.ExportFormat.AUTOCAD_DXF, dxfData);
                        }
                        // Success needs both a true result from the delegate and the file actually
                        // present at the chosen path.
                        if (bExport && new File(selectedFilename).exists()) {
                            if (bShare) {
                                File f = new File(selectedFilename);
                                // The host activity is cast to JavadActivity because
                                // ShareFile.share takes one.
                                ShareFile.share((JavadActivity) getActivity(), f);
                            } else {
                                Toast.makeText(getActivity(), __("Export completed!"), Toast.LENGTH_LONG).show();
                            }
                            // The screen closes only on success, after sharing has started or the
                            // toast has been shown.
                            getActivity().finish();
                        } else {

                            // On failure the screen stays open so the user can change settings and
                            // retry.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(__("Error"))
                                    .setMessage(__("Export failed"))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setNegativeButton(__("Close"), null).show();
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Compares the stored list value with __ applied to "2" through "5", mapping them in turn to
     * name, code, description and height; any unmatched value gives ETF_NONE.
     */
    public DXFSettingsData.ETEXTFIELD stringToETEXTFIELD(String strItem) {
        if (strItem.equals(__("2")))
            return DXFSettingsData.ETEXTFIELD.ETF_NAME;
        else if (strItem.equals(__("3")))
            return DXFSettingsData.ETEXTFIELD.ETF_CODE;
        else if (strItem.equals(__("4")))
            return DXFSettingsData.ETEXTFIELD.ETF_DESCRIPTION;
        else if (strItem.equals(__("5")))
            return DXFSettingsData.ETEXTFIELD.ETF_HEIGHT;
        return DXFSettingsData.ETEXTFIELD.ETF_NONE;
    }

    /**
     * Maps name, code, description and height to 1 through 4, and every other constant to 0.
     */
    public static int ETEXTDIELDToInt(DXFSettingsData.ETEXTFIELD eTextField) {
        switch (eTextField) {
            case ETF_NAME: return 1;
            case ETF_CODE: return 2;
            case ETF_DESCRIPTION: return 3;
            case ETF_HEIGHT: return 4;
            default: return 0;
        }
    }

    @Override
    public void setSummaryForPreferences() {
        FragmentActivity a = getActivity();
        if (a == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);
        Map<String, ?> map = preferences.getAll();
        for (String key : map.keySet()) {
            Preference p = findPreference(key);
            if (p == null) continue;

            if (p instanceof ListPreference)
                p.setSummary(((ListPreference)p).getEntry());
            else if (p instanceof EditTextPreference)
                p.setSummary(((JavadEditTextPreference)p).getText());
            else if (p instanceof ButtonPreference) {
                p.setSummary(preferences.getString("Dxf.FileName", ""));
            }
        }
        // Applied after the loop so the chosen path overrides the stored-name summary the loop may
        // have set on button preferences.
        if (findPreference("Dxf.FileNameButton")!=null)
            findPreference("Dxf.FileNameButton").setSummary(selectedFilename);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so summaries refresh only while the screen is in
        // the foreground.
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        setSummaryForPreferences();
        getActivity().setTitle(__("DXF Export"));
    }


    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        setSummaryForPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled chooser leaves the previous path in place.
                selectedFilename = data.getStringExtra("FILE_SELECTED");
            }
        }
    }
}
