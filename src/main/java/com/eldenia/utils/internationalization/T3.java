/*
 * Translation table for the default locale's language, read from the app asset
 * translations/translation_<language>.strings and answered by exact text match. The constructor
 * creates the map before init fills it one line at a time. A missing asset leaves the table empty,
 * so every lookup returns its input.
 */
package com.eldenia.utils.internationalization;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class T3 extends TfromFiles
{
	public T3(Activity activity)
	{
		super();
		_translations = new HashMap<String, String>();
		init(activity);
	}


	public void init(Activity activity)
	{
		Locale current = Locale.getDefault();
		_language = current.getLanguage();
		if(_language == null)
			return;
		InputStream assets_stream = null;
		try
		{
			AssetManager asm = activity.getAssets();
			assets_stream = asm.open("translations/" + "translation_" + _language + ".strings");
			BufferedReader br = new BufferedReader(new InputStreamReader(assets_stream));
			String line;
			while((line = br.readLine()) != null)
				addToTranslation(line);
		}
		catch(IOException e)
		{
		}
		finally
		{
			if(assets_stream != null)
				try
				{
					assets_stream.close();
				}
				catch(IOException e)
				{
				}
		}
	}

	/**
	 * Accepts lines shaped "key"="value" followed by two trailing characters; for example,
	 * "Open"="Abrir"; gives key Open and value Abrir. Lines without a leading quote or the "="
	 * separator are skipped, as are blank keys or values and repeated keys, so the first entry
	 * wins.
	 */
	public void addToTranslation(String line)
	{
		if(line.length() == 0)
			return;
		if(line.charAt(0) != '"')
			return;
		int index = line.indexOf("\"=\"");
		if(index == -1)
			return;
		String left  = stringFromResource(line.substring(1, index));
		String right = stringFromResource(line.substring(index + 3, line.length() - 2));
		if(right == null || right.trim().length() == 0)
			return;
		if(left == null || left.trim().length() == 0)
			return;
		if(_translations.containsKey(left))
			return;
		_translations.put(left, right);
	}

	public String stringFromResource(String str)
	{
		// Turns the escapes \', \n and \t back into a quote, a line break and a tab.
		str = str.replace("\\'", "'");
		str = str.replace("\\n", "\n");
		str = str.replace("\\t", "\t");
		str = str.replace("\\ ", "\\");
		return str;
	}


	@Override
	public String __(String original, String package_id)
	{
		// package_id is not consulted, and a missing key returns the original text.
		if (_translations.containsKey(original))
			return _translations.get(original);
		return original;
	}
}
