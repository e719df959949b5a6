/*
 * Builds an import options screen whose extension filter and default file name come from the
 * launching intent's "FileFormat" code. The file chooser opens automatically the first time.
 * Import hands the format, path, axis-swap flag and import-objects index to the static
 * NativeImportDelegate, then finishes the activity. The instance is retained, so _selectedFilename
 * and _isSelectFileCalled survive configuration changes and the chooser does not reopen after
 * rotation. Format 0 imports as soon as a file is picked. Without a delegate set through
 * setNativeImportDelegate, Import only finishes the activity.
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

public class NativeImportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Request code checked in onActivityResult.
	 */
	public final int FILE_CHOOSER = 1;
	/**
	 * Extensions for the chooser filter; the first one is appended to the default file name.
	 */
	public ArrayList<String> _fileList;
	public String _selectedFilename = "";
	/**
	 * Format code from the intent, 0 when absent; it selects the extensions and is passed to the
	 * delegate.
	 */
	public int _selectedFileFormat = 0;
	/**
	 * Guard against reopening the chooser; it persists because the instance is retained.
	 */
	public boolean _isSelectFileCalled = false;
	public static NativeImportDelegate _delegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_import_native);

		// instances are not to be recreated if the main activity is changing orientation.
		setRetainInstance(true);
		
	    if (getActivity().getIntent().hasExtra("FileFormat")) {
	    	_selectedFileFormat = getActivity().getIntent().getIntExtra("FileFormat", 0);
	    }
	    
	    _fileList = new ArrayList<String>();
		// Codes outside 0 to 12 leave the list empty, which empties the default file name.
		switch (_selectedFileFormat) {
		case 0:
		case 1:
			_fileList.add(".txt");
			break;
		case 2: // DWG / DXF
			_fileList.add(".dwg");
			_fileList.add(".dxf");
			break;
		case 3:
			_fileList.add(".ncn");
			break;
		case 4: // MapInfo
			_fileList.add(".mif");
			_fileList.add(".tab");
			break;
		case 5: // Shapefile
			_fileList.add(".shp");
			break;
		case 6: // KML
			_fileList.add(".kml");
			_fileList.add(".kmz");
			break;
		case 7:
			_fileList.add(".xml");
			break;
		case 8:
			_fileList.add(".top");
			break;
		case 9:
			_fileList.add(".xml");
			_fileList.add(".zip");
			break;
		case 10: // gsi
			_fileList.add(".gsi");
			break;
		case 11:
			_fileList.add(".sdr");
			break;
		case 12:
			_fileList.add(".rw5");
			break;
		}

		String fileName = "";
		if (getActivity().getIntent().hasExtra("FilePathName")) {
			fileName = getActivity().getIntent().getStringExtra("FilePathName");
		}
		// Falls back to job folder plus job name. The first extension is then appended even to an
		// intent-supplied path, e.g. "/jobs/site" with format 5 gives "/jobs/site.shp".
		if (fileName == null || fileName.length() == 0) {
			fileName = FileFunctions.getJobFolder().getAbsolutePath() + "/" + FileFunctions.getJobName();
		}
		if (_fileList != null && _fileList.size() > 0) {
			fileName += _fileList.get(0);
		} else {
			fileName = "";
		}

		_selectedFilename = fileName;

		if (findPreference("Import.FileNameButton") != null) {
			findPreference("Import.FileNameButton").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					selectFileClicked();
					return false;
				}
			});
		}
		
		if (getActivity().getIntent().hasExtra("ShouldImportComplexObjects")) {
			getActivity().getIntent().getBooleanExtra("ShouldImportComplexObjects", false);
		}
		if (findPreference("Import.ImportObjects") != null) {
			ListPreference lpFilterPointsStep = (ListPreference) findPreference("Import.ImportObjects");
			String entryValue = lpFilterPointsStep.getValue();
			// A missing, empty or unknown stored value resets the choice to entry 1.
			if (entryValue == null || entryValue.length() == 0 || lpFilterPointsStep.findIndexOfValue(lpFilterPointsStep.getValue()) == -1) {
				lpFilterPointsStep.setValueIndex(1);
			}
		}
		
		findPreference("Import.Import").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				importClicked();
				return false;
			}
		});
		// Opens the chooser on first creation only, so the user picks a file before seeing the
		// options.
		if (!_isSelectFileCalled) {
			_isSelectFileCalled = true;
			selectFileClicked();
		}
	}

	public void selectFileClicked() {
		// Starts in the job folder with the format's extensions; the picked path comes back in
		// onActivityResult under FILE_CHOOSER.
		Intent chooserIntent = new Intent(getActivity(), FileChooserActivity.class);
		chooserIntent.putStringArrayListExtra("EXTENSIONS", _fileList);
		chooserIntent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
		chooserIntent.putExtra("FileSharing", false);
		startActivityForResult(chooserIntent, FILE_CHOOSER);
	}

	/**
	 * importWhat is the entry index: 0 when the list is absent and -1 for an unknown value. The
	 * delegate runs only if the path exists on disk, while the activity finishes in every case.
	 */
	public void importClicked() {
		if (_delegate != null) {
			int importWhat = 0;
			if (findPreference("Import.ImportObjects") != null) {
				ListPreference lpFilterPointsStep = (ListPreference) findPreference("Import.ImportObjects");
				importWhat = lpFilterPointsStep.findIndexOfValue(lpFilterPointsStep.getValue());
			}
			boolean isInverseX = false;
			if (findPreference("Import.ImportInverseXY") != null) {
				isInverseX = ((CheckBoxPreference) findPreference("Import.ImportInverseXY")).isChecked();
			}
			File shpFile = new File(_selectedFilename);
			if (shpFile.exists()) {
				_delegate.doNativeImport(_selectedFileFormat, _selectedFilename, isInverseX, importWhat);
			}
		}
		getActivity().finish();
	}

	/**
	 * Stored keys with a preference on this screen get their list label, edit text, or
	 * "Import.FileName" for buttons. The file button then shows _selectedFilename, overriding the
	 * stored name.
	 */
	@Override
	public void setSummaryForPreferences() {
		FragmentActivity activity = getActivity();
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
				pref.setSummary(sharedPreferences.getString("Import.FileName", ""));
			}
		}
		findPreference("Import.FileNameButton").setSummary(_selectedFilename);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set up a listener whenever a key changes
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			// Paired with the unregister in onPause, so changes refresh summaries only while the
			// screen is in front.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
		setSummaryForPreferences();
		getActivity().setTitle(__("Import"));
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
	public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
		setSummaryForPreferences();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILE_CHOOSER && resultCode == Activity.RESULT_OK) {
			// Replaces the default path; the summary shows it in the onResume that follows the
			// return from the chooser.
			_selectedFilename = data.getStringExtra("FILE_SELECTED");
			if (_selectedFileFormat == 0) {
				// Format 0 is imported as soon as a file is chosen
				importClicked();
			}
		}
	}

	/**
	 * Static, so one delegate serves every instance until it is replaced.
	 */
	public static void setNativeImportDelegate(NativeImportDelegate delegate) {
		_delegate = delegate;
	}
}
