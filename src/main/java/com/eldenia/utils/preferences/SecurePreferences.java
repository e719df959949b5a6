package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private key/value store of the app (e.g. the licence flag "Licensed4.4"), kept apart from the
 * default preferences. A key that was never put reads as null.
 */
public class SecurePreferences
{
	public static final String PREFS_NAME = "secure_prefs";

	public static SecurePreferences _instance = null;

	public SharedPreferences _prefs;

	public SecurePreferences(Context context)
	{
		_prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SecurePreferences getInstance(Context context)
	{
		if (_instance == null)
			_instance = new SecurePreferences(context);
		return _instance;
	}

	// The next getInstance reads the store again.
	public static synchronized void freeInstance()
	{
		_instance = null;
	}

	public String getString(String key)
	{
		return _prefs.getString(key, null);
	}

	public void put(String key, String value)
	{
		_prefs.edit().putString(key, value).commit();
	}
}
