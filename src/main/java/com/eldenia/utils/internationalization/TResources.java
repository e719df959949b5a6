/*
 * Resources subclass that lets loaded user translations override the app's string text. getText
 * splits the resource name into package, type and entry name. For string resources outside the
 * framework package, it asks T for a user translation of the entry name before falling back to the
 * normal lookup. The other overrides either pass straight through or resolve by name.
 */
package com.eldenia.utils.internationalization;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TResources extends Resources
{
	public T _internationalization;
	public TResources(T internationalization, AssetManager assets, DisplayMetrics metrics, Configuration config)
	{
		super(assets, metrics, config);
		_internationalization = internationalization;
	}

	@Override
	public CharSequence getText(int id) throws NotFoundException
	{
		String res_name;
		if (_internationalization != null)
		{
			// For example, "pkg:string/title" gives package "pkg", type "string" and key "title".
			// Resources of the "android" package, or of other types, skip the user lookup.
			res_name = getResourceName(id);  // package:type/name
			if (res_name != null && res_name.length() > 0)
			{
				int index = res_name.indexOf(":");
				if (index > 0)
				{
					String package_id = res_name.substring(0, index);
					if (!package_id.equals("android"))
					{
						int index2 = res_name.indexOf("/");
						if (index2 > 0)
						{
							if (res_name.substring(index + 1, index2).equals("string"))
							{
								{
									String subRes = res_name.substring(index2 + 1);
									String user_translation_value = _internationalization.translateFromUserFiles(
										subRes, package_id
									);
									if (user_translation_value != null)
										return user_translation_value;
								}
							}
						}
					}
				}
			}
		}
		return super.getText(id);
	}

	@Override
	public CharSequence getQuantityText(int id, int quantity) throws NotFoundException
	{
		return super.getQuantityText(id, quantity);
	}

	@Override
	public CharSequence getText(int id, CharSequence def)
	{
		return super.getText(id, def);
	}

	@Override
	public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException
	{
		// The name is resolved as a string resource. A 0 from getIdentifier becomes a
		// NotFoundException before the id-based getValue is called.
		int id = getIdentifier(name, "string", null);
		if (id == 0)
		{
			throw new NotFoundException("String resource name " + name);
		}
		getValue(id, outValue, resolveRefs);
	}
}
