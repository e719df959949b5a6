/*
 * Builds the MapInfo export options screen. It picks a default output file in the job folder, or
 * takes the intent's "FilePathName" and adds a "_N" suffix until the name is free. It lets the
 * user switch between MIF and TAB output, pick a file through a chooser activity, and choose what
 * to export and what to do afterwards. The two format flags are static, so a choice carries over
 * to later instances. Toggling either flag rewrites selectedFile's extension through
 * setFormatCheckBoxes. Export packs the flags, list indexes and path into a result Intent and
 * finishes the host activity.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MapInfoExportPreferenceFragment extends JavadPreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Shared by every instance; each click handler sets one flag to the opposite of the other, so
	 * after any click exactly one format is on.
	 */
	public static boolean _useMIF = true;
	public static boolean _useTAB = false;
	/**
	 * Output path shown as the file-name button's summary and returned as FILE_SELECTED; its
	 * extension follows the chosen format.
	 */
	public File selectedFile;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_mapinfo);
		// Only on first creation; after recreation the path comes from the Bundle written in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			// Default is job folder plus job name plus the current extension, for example
			// "<job>.mif" while _useMIF is set.
			selectedFile = new File(FileFunctions.getJobFolder().getAbsolutePath(), FileFunctions.getJobName() + getSelectedExtension());
			Intent intent = null;
			if (getActivity() != null) {
				intent = getActivity().getIntent();
			}
			if (intent != null) {
				String fileName = intent.getStringExtra("FilePathName");
				if (fileName != null && fileName.length() > 0) {
					File file = new File(fileName);
					// An existing file is not overwritten by default: name_2.ext through
					// name_999.ext are tried and the first free one is taken, e.g. "site.mif"
					// becomes "site_2.mif". If all are taken, the existing file stays selected.
					if (file.exists()) {
						for (int i = 2; i < 1000; ++i) {
							String fn = file.getName();
							// A dot at index 0, as in ".mif", does not count as an extension, so
							// the suffix goes at the end: ".mif_2".
							if (fn.lastIndexOf('.') > 0) {
								String extension = fn.substring(fn.lastIndexOf('.'));
								fn = fn.substring(0, fn.lastIndexOf('.')) + "_" + i + extension;
							} else {
								fn = fn + "_" + i;
							}
							File f = new File(file.getParentFile(), fn);
							if (!f.exists()) {
								file = f;
								break;
							}
						}
					}
					selectedFile = file;
				}
			}
			// Besides syncing the boxes, this replaces the extension of the chosen file with the
			// current format's, so "site.tab" becomes "site.mif" while MIF is on.
			setFormatCheckBoxes();
		} else if (savedInstanceState.getString("SelectedFile") != null) {
			selectedFile = new File(savedInstanceState.getString("SelectedFile"));
		}
		CheckBoxPreference checkBoxMIF = (CheckBoxPreference) findPreference("MapInfo.MIF");
		checkBoxMIF.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// The same box that was clicked decides both flags, so the two boxes behave like a
				// radio pair from either side.
				_useMIF = !_useMIF;
				_useTAB = !_useMIF;
				setFormatCheckBoxes();
				return true;
			}
		});
		CheckBoxPreference checkBoxTAB = (CheckBoxPreference) findPreference("MapInfo.TAB");
		checkBoxTAB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				_useTAB = !_useTAB;
				_useMIF = !_useTAB;
				setFormatCheckBoxes();
				return true;
			}
		});
		Preference buttonPreference = findPreference("MapInfo.FileNameButton");
		buttonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Activity context = getActivity();
				Intent chooserIntent = new Intent(context, FileChooserActivity.class);
				ArrayList<String> filter = new ArrayList<String>();

				// The chooser shows only files of the current format; request code 211 is matched
				// in onActivityResult.
				filter.add(getSelectedExtension());
				chooserIntent.putStringArrayListExtra("EXTENSIONS", filter);
				chooserIntent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
				chooserIntent.putExtra("SaveDialog", true);
				chooserIntent.putExtra("PreferredFileName", selectedFile.getPath());
				startActivityForResult(chooserIntent, 211);
				return false;
			}
		});
		if (selectedFile != null) {
			buttonPreference.setSummary(selectedFile.getPath());
		}
		ListPreference lpCoordSys = (ListPreference) findPreference("MapInfo.ExportObjects");
		String entryValue = null;
		if (lpCoordSys != null) {
			entryValue = lpCoordSys.getValue();
		}
		// With no stored choice, the first entry is selected.
		if (entryValue == null || entryValue.length() == 0) {
			lpCoordSys.setValueIndex(0);
		}
		ListPreference lpToDoAfter = (ListPreference) findPreference("MapInfo.ToDoAfter");
		// findIndexOfValue gives -1 for a missing or unknown value; entry 2 then yields
		// FILE_SHARING and OPEN_FILE both false.
		int value = lpToDoAfter.findIndexOfValue(lpToDoAfter.getValue());
		if (value < 0) {
			lpToDoAfter.setValueIndex(2); // 0 is file sharing, 1 is opening file
		}
		findPreference("MapInfo.Export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ListPreference lpCoordSys = (ListPreference) findPreference("MapInfo.ExportObjects");
				// Entry indexes, not stored values, are returned, so the receiver depends on the
				// entry order in the preference XML.
				int exportWhat = lpCoordSys.findIndexOfValue(lpCoordSys.getValue());
				lpCoordSys = (ListPreference) findPreference("MapInfo.ToDoAfter");
				int exportIdx = lpCoordSys.findIndexOfValue(lpCoordSys.getValue());
				Intent intent = new Intent();
				intent.putExtra("MapInfoMIF", _useMIF);
				intent.putExtra("MapInfoTAB", _useTAB);
				intent.putExtra("ExportObjects", exportWhat);
				intent.putExtra("ToDoAfter", exportIdx);
				if (selectedFile != null) {
					intent.putExtra("FILE_SELECTED", selectedFile.getPath());
				}
				intent.putExtra("FILE_SHARING", exportIdx == 0);
				intent.putExtra("OPEN_FILE", exportIdx == 1);
				JavadActivity activity = (JavadActivity) getActivity();
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				return false;
			}
		});
	}

	/**
	 * MIF wins when both flags are set; with neither set the result is empty, which strips the
	 * extension in changeExtension.
	 */
	public String getSelectedExtension() {
		if (_useMIF) {
			return ".mif";
		} else if (_useTAB) {
			return ".tab";
		}
		return "";
	}

	public void setFormatCheckBoxes() {
		CheckBoxPreference checkBoxMIF = (CheckBoxPreference) findPreference("MapInfo.MIF");
		CheckBoxPreference checkBoxTAB = (CheckBoxPreference) findPreference("MapInfo.TAB");
		checkBoxMIF.setChecked(_useMIF);
		checkBoxTAB.setChecked(_useTAB);
		if (selectedFile != null) {
			selectedFile = changeExtension(selectedFile, getSelectedExtension());
			findPreference("MapInfo.FileNameButton").setSummary(selectedFile.getPath());
		}
	}

	/**
	 * Only the file name is searched for a dot, so dots in parent folders are kept: "a.b.mif" with
	 * ".tab" gives "a.b.tab", and "job" with ".mif" gives "job.mif".
	 */
	public static File changeExtension(File file, String newExtension) {

		if (file.getName().lastIndexOf('.') == -1) {
			return new File(file.getParentFile(), file.getName() + newExtension);
		} else {
			int lastIndexOf = file.getName().lastIndexOf('.');
			String newName = file.getName().substring(0, lastIndexOf);
			return new File(file.getParentFile(), newName + newExtension);
		}
	}

	/**
	 * For each stored key that has a preference here, shows the list entry label or edit text;
	 * buttons show the stored "MapInfo.FileName". selectedFile then overrides the file button, so
	 * the in-memory choice wins.
	 */
	@Override
	public void setSummaryForPreferences() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		Map<String, ?> keys = sharedPreferences.getAll();
		for (String key : keys.keySet()) {
			Preference pref = findPreference(key);
			if (pref == null) {
				continue;
			}
			if (pref instanceof ListPreference) {
				ListPreference listPref = (ListPreference) pref;
				pref.setSummary(listPref.getEntry());
			} else if (pref instanceof EditTextPreference) {
				JavadEditTextPreference editTextPref = (JavadEditTextPreference) pref;
				pref.setSummary(editTextPref.getText());
			} else if (pref instanceof ButtonPreference) {
				pref.setSummary(sharedPreferences.getString("MapInfo.FileName", ""));
			}
		}
		if (selectedFile != null) {
			findPreference("MapInfo.FileNameButton").setSummary(selectedFile.getPath());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			// Registered here and removed in onPause, so summaries are refreshed only while the
			// screen is in front.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		setSummaryForPreferences();
		getActivity().setTitle(__("MapInfo Export"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister the preference change listener
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selectedFile != null) {
			// Read back under the same key in onCreate.
			outState.putString("SelectedFile", selectedFile.getPath());
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
		setSummaryForPreferences();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 211) {
			if (resultCode == Activity.RESULT_OK) {
				// The chosen path is kept as returned; its extension is not changed to match the
				// format flags.
				setSelectedFileName(data.getStringExtra("FILE_SELECTED"));
			}
		}
	}

	/**
	 * Replaces the output path and refreshes every summary, including the file button's.
	 */
	public void setSelectedFileName(String selectedFilename) {
		selectedFile = new File(selectedFilename);
		setSummaryForPreferences();
	}
}
