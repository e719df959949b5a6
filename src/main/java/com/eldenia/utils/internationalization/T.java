/*
 * Translates UI strings using shared static state. Three sources exist: user translation files in
 * _userT, an asset-based T3 table in _T__ built by the first successful constructor call, and
 * Android string resources as the last fallback. Each lookup first asks checkIsNonEnglish, which
 * reads the default locale once unless loadTranslations has already set the flags; English locales
 * get their text back untouched. While _userT is loaded it is the only source consulted. The view
 * and preference walkers read _userT's map directly, so they need a successful loadTranslations
 * first.
 */
package com.eldenia.utils.internationalization;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Locale;

public class T implements Internationalization
{
	public static TfromFiles _userT;
	public static T3 _T__;
	public static boolean _isNonEnglish;
	public static boolean _isLanguageDetected;
	public static String _mainPackageId;

	/**
	 * The asset table is built only once for all instances, and only when an active activity
	 * exists; without one, a later construction tries again.
	 */
	public T(String package_id)
	{
		if(_T__ == null)
		{
			JavadActivity activity = JavadActivity.getActiveContext();
			if(activity != null)
			{
				_T__ = new T3(activity);
			}
		}
	}

	@Override
	public String __(String other)
	{
		if(!checkIsNonEnglish())
			return other;
		// Null and empty text are returned as they are, before any lookup.
		if(other == null || other.length() == 0) return other;
		// check for user languages first
		if(_userT != null)
		{
			Activity activity = JavadActivity.getActiveContext();
			if(activity == null)
				return other;
			// User files need a package, so the active activity's package name is used. Without an
			// activity the text is returned untranslated.
			return __(other, activity.getPackageName());
		}
		if(_T__ != null)
			return _T__.__(other, "");
		return other;
	}
	public String __(String other, String package_id)
	{
		if(!checkIsNonEnglish())
			return other;
		if(_userT != null)
		{
			// User files are looked up by the id from toId, not by the raw text. A miss returns
			// the original text without trying the asset table or resources.
			String user_translation_value = translateFromUserFiles(
					toId(other), package_id);
			if(user_translation_value != null)
				return user_translation_value;
			return other;
		}
		if(_T__ != null)
			return _T__.__(other, package_id);

		Activity activity = JavadActivity.getActiveContext();
		if(activity == null)
			return other;
		String id = toId(other);
		Resources resources = activity.getResources();
		// getIdentifier returns 0 when package_id has no string with that name, which triggers the
		// second try in the main package.
		int resource_id = resources.getIdentifier(
                    /* name = */ id,
                    /* defType = */ "string",
                    /* defPackage = */ package_id
		);
		if(resource_id == 0)
		{
			if(_mainPackageId == null)
			{
				// The main package is resolved once and cached. An empty string is stored on
				// failure, so the lookup is not repeated.
				_mainPackageId = getMainPackageId();
				if(_mainPackageId == null)
					_mainPackageId = "";
			}
			resource_id = resources.getIdentifier(id, "string", _mainPackageId);
			if(resource_id == 0)
				return other;
		}
		String ret = null;
		try
		{
			ret = activity.getResources().getString(resource_id);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// An empty resource value counts as missing, so the source text is shown instead.
		if(ret == null || ret.length() == 0)
			return other;
		return ret;
	}

	/**
	 * Returns the package name that PackageManager reports for the active activity's package. It
	 * returns null when there is no activity or when the lookup throws.
	 */
	public String getMainPackageId()
	{
		Activity activity = JavadActivity.getActiveContext();
		if(activity == null)
			return null;
		try
		{
			PackageManager m = activity.getPackageManager();
			PackageInfo p = m.getPackageInfo(activity.getPackageName(), 0);
			return p.packageName;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when no user translations are loaded; otherwise it returns whatever _userT's
	 * lookup gives.
	 */
	public String translateFromUserFiles(String original, String package_id)
	{
		if(_userT == null) return null;
		return _userT.__(original, package_id);
	}


	/**
	 * Builds a resource-style id: "string_" plus the lower-cased text, with each character outside
	 * ASCII letters, digits and '_' turned into '_'. For example, "Hello World!" gives
	 * "string_hello_world_". A line break is first written as backslash-n, and that backslash then
	 * becomes '_', so "A\nB" gives "string_a_nb".
	 */
	public static String toId(String value)
	{
		String id = "string_" + value.toLowerCase();
		id = id.replace("\n", "\\n");
		id = id.replace("\r", "\\r");
		id = id.replace("\t", "\\t");

		char[] arr = id.toCharArray();
		boolean changed = false;
		for(int i = 0; i < arr.length; i++)
		{
			if(!isCharOkForId(arr[i]))
			{
				changed = true;
				if(arr[i] == '\r' || arr[i] == '\n' || arr[i] == '\t')
					arr[i] = '1';
				else
					arr[i] = '_';
			}
		}
		// When nothing was replaced, the id is returned without building a new string.
		if(!changed)
			return id;
		return String.valueOf(arr);
	}

	public static boolean isCharOkForId(char h)
	{
		return h == '_' || (h >= '0' && h <= '9') || (h >= 'a' && h <= 'z') || (h >= 'A' && h <= 'Z');
	}

	/**
	 * Lists language codes from the "values-" folders under the translation folder's utils/res
	 * directory, stripping the 7-character prefix so that "values-es" yields "es". A missing or
	 * empty directory gives null or an empty array, returned as is.
	 */
	public static String[] enumerateTranslations()
	{
		File translation_folder = FileFunctions.getTranslationFolder();
		File file_utils = new File(translation_folder, "utils");
		File file_res = new File(file_utils, "res");
		String[] list = file_res.list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String filename)
			{
				if(filename.indexOf("values-") == 0)
					return true;
				return false;
			}
		});
		if(list == null || list.length == 0)
			return list;
		String[] ret = new String[list.length];
		for(int i = 0; i < list.length; i++)
		{
			ret[i] = list[i].substring(7); // values-es
		}
		return ret;
	}

	/**
	 * @param lang "es"  // "en"
	 * @return true, if translations were found and loaded
	 */
	public static boolean loadTranslations(String lang)
	{
		// A fresh loader replaces any previous one. On success both flags are set, so
		// checkIsNonEnglish keeps reporting non-English whatever the locale.
		_userT = new TfromFiles();
		boolean ret = _userT.loadTranslations(lang);
		if(ret)
		{
			_isNonEnglish = true;
			_isLanguageDetected = true;
		}
		else
		{
			// On failure the user table is dropped and detection is reset, so the next check reads
			// the locale again.
			_userT = null;
			_isLanguageDetected = false;
		}
		return ret;
	}

	public static void unloadTranslations()
	{
		// Clearing the detected flag makes the next checkIsNonEnglish call go back to the device
		// locale.
		_userT = null;
		_isLanguageDetected = false;
	}

	public static String getTranslationLanguage()
	{
		if(_userT == null)
			return null;
		return _userT.getLanguage();
	}

	public static boolean checkIsNonEnglish()
	{
		if(!_isLanguageDetected)
		{
			String language = Locale.getDefault().getLanguage();
			// Only the language codes "en" and "us" count as English. The result is cached until
			// loadTranslations or unloadTranslations resets it.
			_isNonEnglish = !language.equals("en") && !language.equals("us");
			_isLanguageDetected = true;
		}
		return _isNonEnglish;
	}


	public void translateActivity(Activity activity)
	{
		// The content view and its descendants are translated first, then the title. Each text is
		// matched by its displayed value in _userT's map.
		ViewGroup v = (ViewGroup) activity.findViewById(android.R.id.content);
		translateAllSubviews(v);
		String title = activity.getTitle().toString();
		if(title != null && title.length() > 0)
		{
			String new_title = _userT._translations.get(title);
			if(new_title != null)
			{
				activity.setTitle(new_title);
			}
		}
	}

	public void translateAllSubviews(ViewGroup v)
	{
		int childCount = v.getChildCount();
		for(int i = 0; i < childCount; i++)
		{
			View child = v.getChildAt(i);
			// Nested groups are walked recursively. A TextView, including any subclass, has its
			// text replaced when a translation exists; other views are left alone.
			if(child instanceof ViewGroup)
			{
				translateAllSubviews((ViewGroup) child);
			}
			else if(child instanceof TextView)
			{
				TextView label = (TextView) child;
				String text = label.getText().toString();
				if(text != null && text.length() > 0)
				{
					String new_text = _userT._translations.get(text);
					if(new_text != null)
					{
						label.setText(new_text);
					}
				}
			}
		}
	}

	public void translatePreferenceFragment(PreferenceFragmentCompat cfg)
	{
		PreferenceGroup gr = cfg.getPreferenceScreen();
		translatePreferenceGroup(gr);
	}

	/**
	 * Translates the group's own title, then each child: nested groups through recursion, plain
	 * preferences through translatePreference.
	 */
	public PreferenceGroup translatePreferenceGroup(PreferenceGroup gr)
	{
		// do the root:
		String text = null;
		if(gr.getTitle() != null)
			text = gr.getTitle().toString();
		if(text != null && text.length() > 0)
		{
			String new_text = _userT
					._translations.get(text);
			if(new_text != null)
			{
				gr.setTitle(new_text);
			}
		}
		for(int i = 0; i < gr.getPreferenceCount(); i++)
		{
			Preference pref = gr.getPreference(i);
			if(PreferenceGroup.class.isInstance(pref))
			{
				PreferenceGroup gr1 = translatePreferenceGroup((PreferenceGroup) pref);
				if(gr1 != null)
					return gr1;
			}
			else
				translatePreference(pref);
		}
		return null;
	}

	/**
	 * Title and summary are translated independently; a null or empty one is skipped.
	 */
	public void translatePreference(Preference pref)
	{
		String text = null;
		if(pref.getTitle() != null)
			text = pref.getTitle().toString();
		if(text != null && text.length() > 0)
		{
			String new_text = _userT
					._translations.get(text);
			if(new_text != null)
			{
				pref.setTitle(new_text);
			}
		}
		text = null;
		if(pref.getSummary() != null)
			text = pref.getSummary().toString();
		if(text != null && text.length() > 0)
		{
			String new_text = _userT
					._translations.get(text);
			if(new_text != null)
			{
				pref.setSummary(new_text);
			}
		}
	}

	public void setEnglishTranslations(HashMap<String, String> english)
	{
		// Does nothing when no user translations are loaded.
		if(_userT != null)
			_userT.setEnglishTranslations(english);
	}

}
