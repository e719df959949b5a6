/*
 * Settings screen for importing a drawing file. On creation it proposes a .dxf path that does not
 * yet exist, then wires a file-chooser button and an Import button. The chosen path is kept in
 * selectedFilename, which onActivityResult updates and setSummaryForPreferences shows. Import is
 * handed to the static delegate, which setDwgImportDelegate must register beforehand; without it
 * the screen just closes. The change listener is registered in onResume and removed in onPause, so
 * summaries refresh only while the screen is visible.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DwgImportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Shared by every instance of this fragment; it is set through setDwgImportDelegate and read
     * when Import is clicked.
     */
    public static DwgImportDelegate _delegate;

    public final int FILE_CHOOSER = 1;
    public String	selectedFilename = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.pref_import_dwg);

        // Keeps this instance across configuration changes so selectedFilename survives a rotation
        // instead of being recomputed.
        setRetainInstance(true);

        String fname = "";
        if (getActivity().getIntent().hasExtra("FilePathName"))
            fname = getActivity().getIntent().getStringExtra("FilePathName");
        // With no path in the intent, the current job's folder plus the job name form the base
        // name.
        if (fname==null || fname.length() == 0)
            fname = FileFunctions.getJobFolder().getAbsolutePath()+File.separator+FileFunctions.getJobName();
        File f = new File(fname+".dxf");
        // Appends _1, _2, ... until a free name is found; e.g. if A.dxf and A_1.dxf exist, the
        // proposed path becomes A_2.dxf.
        int i=0;
        while(f.exists()) {
            f = new File(String.format("%s_%d.dxf",fname,++i));
        }
        selectedFilename = f.getAbsolutePath();

        if (findPreference("Dwg.FileNameButton")!=null) {
            Preference p = findPreference("Dwg.FileNameButton");
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                    ArrayList<String> exts = new ArrayList<String>();
                    exts.add(".dxf");
                    exts.add(".dwg");
                    intent.putStringArrayListExtra("EXTENSIONS", exts);
                    intent.putExtra("InitialFolder",FileFunctions.getJobFolder().getAbsolutePath());
                    intent.putExtra("FileSharing", false);
                    // Started from the fragment so the result arrives in this fragment's
                    // onActivityResult under request code FILE_CHOOSER.
                    DwgImportPreferenceFragment.this.startActivityForResult(intent, FILE_CHOOSER);
                    return false;
                }
            });
        }

        if (findPreference("Dwg.ImportObjects")!=null) {
            ListPreference l = (ListPreference) findPreference("Dwg.ImportObjects");
            String str = l.getValue();
            // An empty value, or one not among the list's values, is replaced by the second entry,
            // so the index read on Import normally points at a listed value.
            if (str==null || str.length() == 0 || l.findIndexOfValue(l.getValue())==-1) l.setValueIndex(1);
        }

        if (findPreference("Dwg.Import")!=null) {
            Preference p = findPreference("Dwg.Import");
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (_delegate!=null) {
                        int nImportObjs = 0;
                        if (findPreference("Dwg.ImportObjects")!=null) {
                            ListPreference l = (ListPreference)findPreference("Dwg.ImportObjects");
                            // The position of the selected value in the list becomes the object
                            // selector passed to the delegate; findIndexOfValue gives -1 when the
                            // value is not listed.
                            nImportObjs = l.findIndexOfValue(l.getValue());
                        }
                        boolean bInverseXY = false;
                        if (findPreference("Dwg.ImportInverseXY")!=null)
                            bInverseXY = ((CheckBoxPreference)findPreference("Dwg.ImportInverseXY")).isChecked();
                        // The import runs only when the chosen path exists; the proposed default
                        // name was picked because it did not exist, so normally a file must be
                        // chosen first.
                        if (new File(selectedFilename).exists())
                            _delegate.importDwg(selectedFilename, bInverseXY, nImportObjs);
                    }
                    // Closes the screen whether or not an import was attempted.
                    getActivity().finish();
                    return false;
                }
            });
        }
    }

    public static void setDwgImportDelegate(DwgImportDelegate delegate) {
        _delegate = delegate;
    }

    @Override
    public void setSummaryForPreferences() {
        FragmentActivity a = getActivity();
        if (a == null) return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);
        // Walks only keys that already have stored values; a preference without a stored value is
        // left untouched here.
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
        // Written after the loop so the chosen path overrides the stored-name summary the loop may
        // have set on button preferences.
        findPreference("Dwg.FileNameButton").setSummary(selectedFilename);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Refreshes summaries on each return, e.g. after the file chooser closes and
        // onActivityResult has updated selectedFilename.
        setSummaryForPreferences();
        getActivity().setTitle("DXF Import");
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
                // A cancelled chooser keeps the previous path.
                selectedFilename = data.getStringExtra("FILE_SELECTED");
            }
        }
    }
}
