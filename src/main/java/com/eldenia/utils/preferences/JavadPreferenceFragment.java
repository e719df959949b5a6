/*
 * Base preference screen that adds custom dialogs, translation and toasts on top of
 * PreferenceFragmentCompat. onDisplayPreferenceDialog sends CoordinatePickerPreference and
 * JavadEditTextPreference to their own dialog fragments, and leaves other types to the default
 * handling. The static _active_context field points at the latest constructed fragment, or the
 * latest one to get an activity result. It is cleared when that fragment is destroyed. Subclasses
 * load their XML through onCreate(Bundle, int), which also asks a JavadFragmentActivity to
 * translate the screen.
 */
package com.eldenia.utils.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.JavadFragmentActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.internationalization.Internationalization;

public class JavadPreferenceFragment extends PreferenceFragmentCompat implements Internationalization {

	/**
	 * Shared by all instances. onDestroy clears it only if it still points at the fragment being
	 * destroyed, so a newer fragment's reference is kept.
	 */
	public static Fragment _active_context;

    public JavadPreferenceFragment() {
		super();
		_active_context = this;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_active_context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_active_context == this)
			_active_context = null;
	}

	@Override
	public String __(String text) {
		JavadActivity a = (JavadActivity) this.getActivity();
		return a != null ? a.__(text) : text;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ThemeUtils.isBlackTheme())
			setWhiteTexts();
	}
	/**
	 * The fragment is retained across configuration changes. Preferences are loaded and translated
	 * only when there is no saved state, so a recreation with saved state does neither again.
	 */
	public void onCreate(Bundle savedInstanceState, int id) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		if (savedInstanceState == null) {
			addPreferencesFromResource(id);
			FragmentActivity activity = getActivity();
			if (activity instanceof JavadFragmentActivity)
				((JavadFragmentActivity)activity).translateFragment(this);
		}
	}
	/**
	 * Walks every key stored in the default shared preferences and skips keys that have no
	 * preference on this screen. A list shows its selected entry, and an edit-text preference
	 * shows its current text.
	 */
	public void setSummaryForPreferences() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		for (String str : sp.getAll().keySet()) {
			Preference p = findPreference(str);
			if(p == null)
				continue;
			if(p instanceof ListPreference) {
				ListPreference pl = (ListPreference) p;
				p.setSummary(pl.getEntry());
			}
			else if(p instanceof EditTextPreference) {
				JavadEditTextPreference pe = (JavadEditTextPreference) p;
				p.setSummary(pe.getText());
			}			
		}
	}
	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		boolean handled = false;
		// Coordinate dialogs are shown without a tag, so no duplicate check applies to them.
		if (preference instanceof CoordinatePickerPreference) {
			CoordinatePickerPreference p = (CoordinatePickerPreference) preference;
			final CoordinatePickerDialogPrefFragCompat f = CoordinatePickerDialogPrefFragCompat.newInstance(preference.getKey(), p);

			f.setTargetFragment(this, 0);
			f.show(getFragmentManager(), null);

		}
		else if(preference instanceof JavadEditTextPreference) {
			// The callback fragment, then the activity, may take over the dialog. If either
			// handles it, nothing more is done here.
			if (getCallbackFragment() instanceof OnPreferenceDisplayDialogCallback)
				handled = ((OnPreferenceDisplayDialogCallback) getCallbackFragment())
						.onPreferenceDisplayDialog(this, preference);

			if (!handled && getActivity() instanceof OnPreferenceDisplayDialogCallback)
		    {
		        handled = ((OnPreferenceDisplayDialogCallback) getActivity())
		                .onPreferenceDisplayDialog(this, preference);
		    }
			
			if (handled)
				return;
			String tag = "androidx.preference.PreferenceFragment.DIALOG";

			final DialogFragment f;
			// If a dialog with the standard preference dialog tag is already showing, no second
			// one is opened.
			if (getFragmentManager().findFragmentByTag(tag) != null)
				return;
			// The preference's hidden EditText carries the XML input type into the dialog
			// fragment.
			EditText ed = ((JavadEditTextPreference) preference).getEditText();
			f = JavadEditTextPreferenceDialogFragmentCompat.newInstance(preference.getKey(), ed);
	        f.setTargetFragment(this, 0);
	        f.show(getFragmentManager(), tag);
		}
		else 
			super.onDisplayPreferenceDialog(preference);
			
	}
	public void setWhiteTexts() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		for (String str : sp.getAll().keySet()) {
			Preference p = findPreference(str);
		}			
	}
	/**
	 * The toast is shown only when hosted by a JavadActivity. Otherwise the call does nothing.
	 */
	public void showToast(String text) {
		FragmentActivity activity = this.getActivity();
		if (activity != null && activity instanceof JavadActivity)
			((JavadActivity) activity).showToastLong(text);
	}

	public void showToast(int stringid) {
		FragmentActivity activity = this.getActivity();
		if (activity != null && activity instanceof JavadActivity)
			((JavadActivity) activity).showToastLong(stringid);
	}

}
