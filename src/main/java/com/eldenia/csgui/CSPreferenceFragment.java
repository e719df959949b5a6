/*
 * Builds a settings screen where a coordinate system held in _cs gets a geoid, an epoch and a
 * datum transformation, then saves the result as a user coordinate system. updatePreferences fills
 * the geoid list, the epoch field and the transformation list from CSRepository and keeps the
 * transformation document in jcsxml. Preference changes, handled in onSharedPreferenceChanged,
 * rebuild jcsxml or mark a transformation in it. The "CS.Add" click saves the selected part of
 * jcsxml under the cleaned name, registers it in CSFavorites and finishes the activity. setCS must
 * be called before onResume, because updatePreferences does nothing while _cs is null.
 */
package com.eldenia.csgui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.CSTransformationInfo;
import com.eldenia.cs.GeoidInfo;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CSPreferenceFragment extends JavadPreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Coordinate system being edited; isNewLocalCS, the epoch default and every repository lookup
     * here read it.
     */
    public CS _cs;
	/**
	 * Transformation document for _cs; rebuilt by updatePreferences and updateTransformations,
	 * edited when a transformation is picked, and its selected part is what the Add click saves.
	 */
	public String jcsxml;

	public CSPreferenceFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.pref_cs);
		// Retaining the instance keeps _cs and jcsxml across configuration changes instead of
		// losing them with a new fragment.
		setRetainInstance(true);

		if (savedInstanceState == null) {
			Preference p = findPreference("CS.Add");
			p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					CSRepository repository = CSRepository.getInstance();
					JavadEditTextPreference name = (JavadEditTextPreference) findPreference("CS.Name");
					if (name != null) {
						String csname = name.getText();

						// The name is cleaned before use, so the saved file, the CSGUID and the
						// comparison below all use the corrected form.
						csname = correctName(csname);

						String xml = CSRepository.extractSelectedOnlyXML(jcsxml);

						repository.saveCSFile(csname, xml);
						ConvertAndFormat cnf = ConvertAndFormat.getInstance();
						CSGUID cws = cnf.getReferenceFrame();
						CSGUID rtcm3csid = cnf.getRTCM3CSID();
						// When the saved name matches the RTCM3 coordinate system in use, the
						// reference frame is cleared while CSFavorites replaces the definition,
						// then set back to the same two ids afterwards.
						if ((rtcm3csid != null) && rtcm3csid.equals(csname)) {
							cnf.setRefFrame(null, null);
						}
						CSFavorites fav = CSFavorites.getInstance();
						fav.setUserCSFromXML(xml, new CSGUID(csname));

						if ((rtcm3csid != null) && rtcm3csid.equals(csname)) {
							cnf.setRefFrame(cws, rtcm3csid);
						}

						Activity activity = getActivity();
						Intent i = new Intent();
						i.putExtra("AddedCS", name.getText());
						activity.setResult(Activity.RESULT_OK, i);
						activity.finish();
					} else {
						Toast.makeText(getActivity(), __("Name preference is absent"),
								Toast.LENGTH_LONG).show();
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The lists are filled before the listener is registered, so the values set while filling
		// do not reach onSharedPreferenceChanged.
		updatePreferences();

		// Set up a listener whenever a key changes
		if ((getPreferenceScreen() != null) && (getPreferenceScreen().getSharedPreferences() != null))
			getPreferenceScreen().getSharedPreferences()
					.registerOnSharedPreferenceChangeListener(this);
		setSummaryForPreferences();
	}

	/**
	 * A new local system is recognised only by the csid "CSL_UNKNOWN"; a null _cs or csid gives
	 * false.
	 */
	public boolean isNewLocalCS() {
		if ((_cs == null) || (_cs.csid == null))
			return false;
		else
			return _cs.csid.equals(new CSGUID("CSL_UNKNOWN"));
	}

	/**
	 * The geoid list always starts with the ellipsoidal-height entry; repository geoids follow
	 * only for GRID, GEODETIC and LOCAL systems that are not new local ones, otherwise the list is
	 * disabled. Each call resets the geoid to index 0, then sets the epoch, rebuilds jcsxml and
	 * fills the transformation list.
	 */
	public final void updatePreferences() {
		if (_cs == null)
			return;

		CSRepository repository = CSRepository.getInstance();
		ListPreference lp = (ListPreference) findPreference("CS.Geoid");
		String[] geoidnames = null;

		boolean newlocalcs = isNewLocalCS();
		JavadActivity activity = (JavadActivity) getActivity();

		if (newlocalcs) {
			geoidnames = new String[1];
			geoidnames[0] = activity.__("Elipsoidal Height");
			lp.setEnabled(false);
		} else {
			CS.CSType type = _cs.type;
			if (type == CS.CSType.GRID || type == CS.CSType.GEODETIC || type == CS.CSType.LOCAL) {
				lp.setEnabled(true);
				ArrayList<GeoidInfo> geoids = repository.enumerateGeoids(false);
				// One extra slot for the ellipsoidal entry at index 0; getCurrentSelectedGeoid
				// relies on this offset of one.
				geoidnames = new String[geoids.size() + 1];
				geoidnames[0] = activity.__("Elipsoidal Height");
				for (int i = 0; i < geoids.size(); i++) {
					geoidnames[i + 1] = geoids.get(i).name;
				}
			} else {
				geoidnames = new String[1];
				geoidnames[0] = activity.__("Elipsoidal Height");
				lp.setEnabled(false);
			}
		}
		lp.setEntries(geoidnames);
		lp.setEntryValues(geoidnames);
		if (geoidnames.length > 0)
			lp.setValueIndex(0);

		// Locale.US with five decimals keeps a dot separator on any device, e.g. 2010.0 becomes
		// "2010.00000".
		double oldepoch = getDefaultEpoch(_cs);
		String strepoch = String.format(Locale.US, "%.5f", oldepoch);

		JavadEditTextPreference currepoch = (JavadEditTextPreference) findPreference("CS.CurrEpoch");
		currepoch.setText(strepoch);
		currepoch.setEnabled(!newlocalcs);

		// A null geoid is passed because the geoid list was just reset to ellipsoidal height.
		jcsxml = repository.getTransfromationJCSXML(_cs, null, oldepoch);

		ArrayList<CSTransformationInfo> transformations = repository
				.getTransformationsFromJCSXML(jcsxml);
		int selected = 0;
		if ((transformations != null) && (transformations.size() > 0)) {
			// The first entry flagged isselected wins; if none is flagged, the loop ends at size
			// and the index falls back to 0.
			for (selected = 0; selected < transformations.size(); selected++) {
				if (transformations.get(selected).isselected)
					break;
			}
			if (selected >= transformations.size())
				selected = 0;

			lp = (ListPreference) findPreference("CS.Transformation");
			CharSequence[] transfs = new String[transformations.size()];
			for (int i = 0; i < transformations.size(); i++) {
				transfs[i] = transformations.get(i).name;
			}
			lp.setEntryValues(transfs);
			lp.setEntries(transfs);
			lp.setValueIndex(selected);
			// With "No transformation" selected, Add is disabled and the list keeps its enabled
			// state; otherwise the list is enabled unless this is a new local system.
			if (transformations.get(selected).name.equals("No transformation"))
				findPreference("CS.Add").setEnabled(false);
			else
				lp.setEnabled(!newlocalcs);
		} else
			findPreference("CS.Add").setEnabled(false);
		JavadEditTextPreference name = (JavadEditTextPreference) findPreference("CS.Name");
		if (name != null) {
			String nn = correctName(_cs.name);
			name.setText(nn);
		}
	}

	/**
	 * Starts from the current-year epoch and overrides it by substring matches on the csid text:
	 * NAD83_2011, NAD83_PA11 or NAD83_MA11 give 2010.0, ETRS89 gives 1989.0, NAD83_CSRS gives
	 * 1997.0. Later checks win. A null cs or csid keeps the current-year epoch, and the WGS_84
	 * match gives the same value.
	 */
	public double getDefaultEpoch(CS cs) {
		String csname = "";
		if ((cs != null) && (cs.csid != null))
			csname = cs.csid.toString();
		double oldepoch;

		oldepoch = CSRepository.getCurrentYearEpoch();
		if (csname.indexOf("WGS_84") != -1)
			oldepoch = CSRepository.getCurrentYearEpoch();
		if ((csname.indexOf("NAD83_2011") != -1) || (csname.indexOf("NAD83_PA11") != -1)
				|| (csname.indexOf("NAD83_MA11") != -1))
			oldepoch = 2010.0;
		if (csname.indexOf("ETRS89") != -1)
			oldepoch = 1989.0;
		if (csname.indexOf("NAD83_CSRS") != -1)
			oldepoch = 1997.0;
		return oldepoch;
	}

	/**
	 * Every character other than ASCII letters, digits, Cyrillic А–я, underscore, dot or hyphen
	 * becomes a space, then runs of spaces shrink to one and the ends are trimmed. Example: "My/CS
	 * (v2)" gives "My CS v2". csname must not be null.
	 */
	public String correctName(String csname) {
		csname = csname.replaceAll("[^a-zA-Z0-9\u0410-\u042F\u0430-\u044f_.-]", " ").trim();
		// Repeated because one pass only halves a run, e.g. four spaces become two.
		while (csname.indexOf("  ") != -1)
			csname = csname.replace("  ", " ");
		csname = csname.trim();
		return csname;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Un-register the listener whenever a key changes
		if ((getPreferenceScreen() != null) && (getPreferenceScreen().getSharedPreferences() != null))
			getPreferenceScreen().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// A geoid change rebuilds the transformations and toggles the " Geoidal" suffix; an epoch
		// change only rebuilds; a transformation pick just marks it in jcsxml.
		if (key.equals("CS.Geoid")) {
			updateTransformations();
			updateNameDependsOnGeoid();
		}
		if (key.equals("CS.CurrEpoch"))
			updateTransformations();
		if (key.equals("CS.Transformation")) {
			ListPreference lp = (ListPreference) findPreference("CS.Transformation");
			int selected = lp.findIndexOfValue(lp.getValue());
			CSRepository repository = CSRepository.getInstance();
			ArrayList<CSTransformationInfo> transformations = repository
					.getTransformationsFromJCSXML(jcsxml);
			// The bounds check skips a value not found in the list, where findIndexOfValue returns
			// -1.
			if ((selected >= 0) && (selected < transformations.size())) {
				CSTransformationInfo t = transformations.get(selected);
				jcsxml = repository.selectTransformationInJCSXML(jcsxml, t.name);
			}
		}

		// Update the preference summary to reflect the new value.
		setSummaryForPreferences();
	}

	/**
	 * Maps the list index to a geoid: 0 returns null, meaning ellipsoidal height, and index n
	 * returns entry n-1 of enumerateGeoids(false), e.g. index 2 gives the second geoid. This
	 * matches the order that updatePreferences uses.
	 */
	public CSGUID getCurrentSelectedGeoid() {
		ListPreference lp;
		CSRepository repository = CSRepository.getInstance();
		lp = (ListPreference) findPreference("CS.Geoid");
		int selected = lp.findIndexOfValue(lp.getValue());
		CSGUID geoid = null;
		if (selected != 0) {
			ArrayList<GeoidInfo> geoids = repository.enumerateGeoids(false);
			geoid = geoids.get(selected - 1).csid;
		}
		return geoid;
	}

	/**
	 * The epoch field accepts a comma as decimal separator, e.g. "2010,5" gives 2010.5;
	 * unparseable text falls back to CSRepository.getCurrentEpoch.
	 */
	public void updateTransformations() {
		CSGUID geoid = getCurrentSelectedGeoid();
		CSRepository repository = CSRepository.getInstance();

		double epoch;
		double currentepoch = CSRepository.getCurrentEpoch();
		try {
			EditTextPreference et = (EditTextPreference) findPreference("CS.CurrEpoch");
			epoch = Double.parseDouble(et.getText().trim().replace(",", "."));
		} catch (NumberFormatException e) {
			epoch = CSRepository.getCurrentEpoch();
		}
		jcsxml = repository.getTransfromationJCSXML(_cs, geoid, epoch);
		ArrayList<CSTransformationInfo> transformations = repository
				.getTransformationsFromJCSXML(jcsxml);

		ListPreference lp = (ListPreference) findPreference("CS.Transformation");
		String[] transfs = null;

		int selected = 0;
		// The list counts as usable only when its first entry is not "No transformation"; the
		// chosen entry is marked in jcsxml at once, so an Add without further changes saves it.
		if ((transformations != null) && (transformations.size() > 0)
				&& !transformations.get(0).name.equals("No transformation")) {
			for (selected = 0; selected < transformations.size(); selected++) {
				if (transformations.get(selected).isselected)
					break;
			}
			if (selected >= transformations.size())
				selected = 0;
			transfs = new String[transformations.size()];
			for (int i = 0; i < transformations.size(); i++) {
				transfs[i] = transformations.get(i).name;
			}
			findPreference("CS.Add").setEnabled(true);
			lp.setEnabled(true);
			CSTransformationInfo t = transformations.get(selected);
			jcsxml = repository.selectTransformationInJCSXML(jcsxml, t.name);
		} else {
			transfs = new String[(transformations != null) ? transformations.size() : 0];
			for (int i = 0; i < transfs.length; i++)
				transfs[i] = transformations.get(i).name;
			findPreference("CS.Add").setEnabled(false);
			lp.setEnabled(false);
		}
		lp.setEntries(transfs);
		lp.setEntryValues(transfs);
		// Guards an empty list: with selected 0 and no entries, no value is set.
		if (transfs.length > selected)
			lp.setValueIndex(selected);
	}

	/**
	 * Appends " Geoidal" when a geoid is chosen and removes it for ellipsoidal height, cutting at
	 * its first occurrence, e.g. "Zone 5 Geoidal" becomes "Zone 5".
	 */
	public void updateNameDependsOnGeoid() {
		JavadEditTextPreference name = (JavadEditTextPreference) findPreference("CS.Name");
		if (name == null)
			return;
		String csname = correctName(name.getText().toString());
		CSGUID geoid = getCurrentSelectedGeoid();
		if (geoid != null) {
			if (!csname.endsWith(" Geoidal"))
				csname += " Geoidal";
		} else {
			if (csname.endsWith(" Geoidal"))
				csname = csname.substring(0, csname.indexOf(" Geoidal"));
		}
		name.setText(csname);
	}

	@Override
	public void setSummaryForPreferences() {
		String key;
		SharedPreferences shprefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getBaseContext());

		for (Iterator<String> iter = shprefs.getAll().keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			Preference p = findPreference(key);
			if (p == null)
				continue;
			if (p instanceof ListPreference) {
				ListPreference lp = (ListPreference) p;
				// to make sure that the summary is initialized even when there
				// is only default value in list preference and system will not
				// do
				// this automatically
				if ((lp.getEntry() == null) || (lp.getEntry().length() == 0))
					lp.setSummary(__("Push to choose from list"));
				else
					p.setSummary(lp.getEntry());
			} else if (p instanceof EditTextPreference) {
				if (p.getKey() == "CS.Name")
					continue;
				JavadEditTextPreference edit = (JavadEditTextPreference) p;
				p.setSummary(edit.getText());
			}
		}
		String summary = "";
		CSRepository repository = CSRepository.getInstance();
		ArrayList<Pair<String, String>> csinfo = repository.getCSInfo(_cs);
		JavadEditTextPreference cspref = (JavadEditTextPreference) findPreference("CS.Name");
		if (cspref != null) {
			cspref.setTitle(String.format("%s %s", __("Name:"), cspref.getText()));
			for (Pair<String, String> p : csinfo) {
				if (summary.length() > 0)
					summary += "\n";
				summary += String.format("%-10s %s", p.first + ":", p.second);
			}
			cspref.setSummary(summary);
		}
	}

	public void setCS(CS cs) {
		_cs = cs;
	}

}
