/*
 * Builds a settings screen where the user picks one of four export formats, a target file and an
 * action to run afterwards, then hands these back to the hosting activity as a result Intent. The
 * format index and the target file are static fields, so every click handler, the checkbox setup
 * and the export step read and write the same values. setFormatCheckBoxes keeps exactly one format
 * checkbox ticked and rewrites the target file's extension to match. The last chosen format is
 * read from an ini file in the settings folder at creation and written back on export. The
 * shared-preference listener is registered in onResume and removed in onPause, and each change
 * refreshes the summaries.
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
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ToTSPreferenceFragment extends JavadPreferenceFragment implements
				SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Format index, mapped by getSelectedExtension: 0 is .gsi, 1 is .sdr, 2 is .raw and 3 is .txt.
	 */
	public static int _ts_format; //0 gsi, 1 sdr, 2 raw, 3 txt
	/**
	 * Export target; setFormatCheckBoxes swaps its extension whenever the format changes, and
	 * onActivityResult replaces it after the chooser returns.
	 */
	public static File selectedFile = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_tots);

		if (savedInstanceState == null) {
			//Load last data
			File settingsFile = new File(FileFunctions.getSettingsFolder(),
					"LastTSExport.ini");
			IniFile ini = new IniFile();
			// If the ini cannot be read, _ts_format keeps its current static value, which is 0 on
			// first use.
			if (ini.readIniFile(settingsFile)) {
				_ts_format = ini.extractIniValueInt("LastTSExport", "LastFormat",
						0);
			}
			// Default target is the job folder plus the job name plus the current extension, e.g.
			// job "Site1" with format 1 gives "Site1.sdr".
			selectedFile = new File(FileFunctions.getJobFolder()
					.getAbsolutePath(), FileFunctions.getJobName()
					+ getSelectedExtension());

			//fix for selected file
			Intent extras = null;
			Activity a = null;
			a = getActivity();
			if (a != null)
				extras = a.getIntent();

			// A non-empty FilePathName extra from the launching Intent overrides the default
			// target.
			if (extras != null) {
				String filePathName = extras
						.getStringExtra("FilePathName");
				if (filePathName != null && filePathName.length() > 0) {
					File f = new File(filePathName);
					// For an existing file, suffixes _2 to _999 are tried until a free name is
					// found, e.g. "pts.gsi" becomes "pts_2.gsi"; the extension is replaced by the
					// selected one, a name without a dot gets only the suffix, and if every suffix
					// is taken the existing file is kept.
					if (f.exists()) {
						for (int i = 2; i < 1000; i++) {
							String newFname = f.getName();
							if (newFname.lastIndexOf('.') > 0)
								newFname = newFname.substring(0,
										newFname.lastIndexOf('.'))
										+ "_" + i + getSelectedExtension();
							else
								newFname += "_" + i;
							File fAfter = new File(f.getParentFile(),
									newFname);
							if (!fAfter.exists()) {
								f = fAfter;
								break;
							}
						}
					}
					// A path that does not exist is used as given.
					selectedFile = f;
				}
			}

			// Setup all checkboxes
			setFormatCheckBoxes();

			// setup format GSI checkbox
			CheckBoxPreference pref = (CheckBoxPreference) this
					.findPreference("ToTS.GSI");
			// Each format checkbox sets its index and calls setFormatCheckBoxes, which unticks the
			// others and updates the file extension and summary.
			pref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							_ts_format = 0;
							setFormatCheckBoxes();
							return true;
						}
					});
			// setup format SDR checkbox
			pref = (CheckBoxPreference) this.findPreference("ToTS.SDR");
			pref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							_ts_format = 1;
							setFormatCheckBoxes();
							return true;
						}
					});
			// setup format RW5 checkbox
			pref = (CheckBoxPreference) this.findPreference("ToTS.RW5");
			pref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							_ts_format = 2;
							setFormatCheckBoxes();
							return true;
						}
					});
			// setup format PNEZ checkbox
			pref = (CheckBoxPreference) this.findPreference("ToTS.PNEZ");
			pref
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							_ts_format = 3;
							setFormatCheckBoxes();
							return true;
						}
					});


			// setup file selection button
			Preference bt = this
					.findPreference("ToTS.FileNameButton");
			// Opens the file chooser in save mode, filtered to the current extension, starting in
			// the job folder and proposing the current name without its extension; the answer
			// arrives in onActivityResult under request code 222.
			bt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					FragmentActivity a = getActivity();
					Intent intent = new Intent(a, FileChooserActivity.class);
					ArrayList<String> extensions = new ArrayList<String>();
					extensions.add(getSelectedExtension());
					intent
							.putStringArrayListExtra(
									"EXTENSIONS", extensions);
					intent.putExtra("InitialFolder",
							FileFunctions.getJobFolder().getAbsolutePath());
					intent.putExtra("SaveDialog", true);
					String fName = selectedFile.getName();
					if (fName.lastIndexOf('.') > 0) // has extension
						fName = fName.substring(0, fName.lastIndexOf('.'));
					intent.putExtra("PreferredFileName",
							fName);
					startActivityForResult(intent, 222);
					return false;
				}
			});
			bt.setSummary(selectedFile.getPath());

			// setup todo after gsi box
			ListPreference locListPref = (ListPreference) findPreference("ToTS.ToDoAfter");
			// A stored value that matches no entry is replaced by the fourth entry (index 3).
			if (locListPref.findIndexOfValue(locListPref.getValue()) < 0)
				locListPref.setValueIndex(3);

			// setup export button
			Preference export = this.findPreference("ToTS.Export");
			export
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							// Save last settinggs to file

							//look at what to do after import
							ListPreference locListPref = (ListPreference) findPreference("ToTS.ToDoAfter");
							// Index of the after-export action: 0 sets SEND_TO_TS, 1 FILE_SHARING,
							// 2 OPEN_FILE; any other index, such as 3, leaves all three false.
							int indx = locListPref.findIndexOfValue(locListPref.getValue());
							File settingsFile = new File(
									FileFunctions.getSettingsFolder(),
									"LastTSExport.ini");
							IniFile ini = new IniFile();
							String fileText = "[LastTSExport]\n";
							fileText += "LastFormat=" + _ts_format + "\n\n";
							// Saving the format here lets the next onCreate restore it.
							ini.saveIniFile(settingsFile, fileText);

							//send file to ToTs activity
							Intent data = new Intent();
							data.putExtra("TSFormat", _ts_format);
							data.putExtra("ToDoAfter", indx);
							data.putExtra("FILE_SELECTED", selectedFile.getPath());
							data.putExtra("SEND_TO_TS", indx == 0);
							data.putExtra("FILE_SHARING", indx == 1);
							data.putExtra("OPEN_FILE", indx == 2);


							// Ends the activity with RESULT_OK, carrying format, action index,
							// flags and the file path.
							JavadActivity act = (JavadActivity)getActivity();
							act.setResult(Activity.RESULT_OK, data);
							act.finish();

							return false;
						}
					});


		}

	}

	/**
	 * Any value outside 0 to 3 yields an empty string, so changeExtension would then strip the
	 * extension.
	 */
	public String getSelectedExtension() {
		if (_ts_format == 0)
			return ".gsi";
		if (_ts_format == 1)
			return ".sdr";
		if (_ts_format == 2)
			return ".raw";
		if (_ts_format == 3)
			return ".txt";
		return "";
	}

	/**
	 * Ticks only the box matching _ts_format, then renames selectedFile to the new extension and
	 * shows its path on the file button.
	 */
	public void setFormatCheckBoxes() {
		// setup gsi checkbox
		CheckBoxPreference pref = (CheckBoxPreference) this
				.findPreference("ToTS.GSI");
		pref.setChecked(_ts_format == 0);
		// setup SDR checkbox
		pref = (CheckBoxPreference) this.findPreference("ToTS.SDR");
		pref.setChecked(_ts_format == 1);
		// setup rw5 checkbox
		pref = (CheckBoxPreference) this.findPreference("ToTS.RW5");
		pref.setChecked(_ts_format == 2);
		// setup PNEZ checkbox
		pref = (CheckBoxPreference) this.findPreference("ToTS.PNEZ");
		pref.setChecked(_ts_format == 3);
		// if file Show summary
		if (selectedFile != null) {
			selectedFile = changeExtension(selectedFile,
					getSelectedExtension());
			Preference bt = this
					.findPreference("ToTS.FileNameButton");
			bt.setSummary(selectedFile.getPath());
		}

	}

	/**
	 * Replaces everything after the last dot, e.g. "a.b.gsi" with ".sdr" gives "a.b.sdr"; a name
	 * with no dot, like "job", becomes "job.sdr".
	 */
	public static File changeExtension(File f, String newExtension) {
		if (f.getName().lastIndexOf('.') == -1)
			return new File(f.getParentFile(), f.getName() + newExtension);

		int i = f.getName().lastIndexOf('.');
		String name = f.getName().substring(0, i);
		return new File(f.getParentFile(), name + newExtension);
	}

	/**
	 * For every stored key that has a preference on this screen, lists show their chosen entry
	 * label, text fields their text and button preferences the stored ToTS.FileName value.
	 */
	public void setSummaryForPreferences() {
		FragmentActivity a = getActivity();
		if (a == null) {
			return ;
		}
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(a);
		Map<String, ?> keys = sharedPref.getAll();
		for (String pref : keys.keySet()) {
			Preference whichPref = this.findPreference(pref);
			if (whichPref == null)
				continue;

			if (whichPref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) whichPref;
				whichPref.setSummary(listPref.getEntry());
			} else if (whichPref instanceof EditTextPreference) {
				JavadEditTextPreference editText = (JavadEditTextPreference) whichPref;
				whichPref.setSummary(editText.getText());
			} else if (whichPref instanceof ButtonPreference) {
				whichPref.setSummary(sharedPref.getString("ToTS.FileName", ""));
			}

		}
		// Fix filename summary
		Preference bt = this
				.findPreference("ToTS.FileNameButton");
		// Overwrites whatever the loop set on the file button, so it always shows selectedFile's
		// path.
		bt.setSummary(selectedFile.getPath());

	}

	/**
	 * Registering here means summaries refresh on every preference change while the screen is
	 * visible.
	 */
	public void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		if (this.getPreferenceScreen() != null)
			if (this.getPreferenceScreen().getSharedPreferences() != null)
				this.getPreferenceScreen().getSharedPreferences()
						.registerOnSharedPreferenceChangeListener(this);

		setSummaryForPreferences();

		getActivity().setTitle(__("To TS"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume so no callbacks arrive while paused.
		if (this.getPreferenceScreen() != null)
			if (this.getPreferenceScreen().getSharedPreferences() != null)
				this.getPreferenceScreen().getSharedPreferences()
						.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {

		setSummaryForPreferences();
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the chooser started with code 222 replaces selectedFile with the
		// FILE_SELECTED path.
		if (requestCode == 222) {
			if (resultCode == Activity.RESULT_OK) {
				String filePath = data.getStringExtra("FILE_SELECTED");
				selectedFile = new File(filePath);
				this.setSummaryForPreferences();
			}

		}
	}

}
