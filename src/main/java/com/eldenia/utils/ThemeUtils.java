/*
 * Keeps the theme choice in static fields and stores it as the Theme key of the UI section in
 * UI.ini in the settings folder. init loads it, onActivityCreateSetTheme applies it to an
 * activity, and changeToTheme saves a new one and restarts the activity. A value of 0 follows the
 * system night mode, 1 is WHITE with AppTheme, and 2 is BLACK with AppTheme_Dark2.
 */
package com.eldenia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Button;

import java.io.File;

public class ThemeUtils
{
    public static boolean isBlackTheme()
    {
    	// In auto mode the answer depends on sThemeSystem, which only onActivityCreateSetTheme
    	// updates, so until that runs the default of 1 gives false.
    	if(sTheme == 0)
    	{
    		if(sThemeSystem == 2) return true;
    		else return false;
    	}
    	else if(sTheme == 2) return true;
    	else return false;
    }
    public static int getTheme()
    {
    	return sTheme;
    }
    public static void changeToTheme(final Activity activity, int theme)
    {
    	sTheme = theme;
    	saveTheme();
        // The activity is finished and a new instance of the same class is started, so it is
        // created again under the new theme.
        activity.finish();
        activity.runOnUiThread(new Runnable() 
        {
			@Override
			public void run() 
			{
		        activity.startActivity(new Intent(activity, activity.getClass()));
				
			}
		});
    }
	public static int sTheme;
	public static int sThemeSystem = 1;
	public static int detectSystemTheme(Activity a)
	{
		int flag = a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		// Any night setting other than YES, including undefined, counts as light and returns 1.
		if(flag != Configuration.UI_MODE_NIGHT_YES) return 1;
		return 2;
	}
	
    /**
     * Set the theme of the Activity according to the current theme setting.
     */
    public static void onActivityCreateSetTheme(Activity activity)
    {
    	int t = sTheme;
    	if(t == 0)
    	{
        	t = detectSystemTheme(activity);
        	sThemeSystem = t;
    	}

    	if(t == 1)
    	{
    		activity.setTheme(R.style.AppTheme);
    	}
    	else if(t == 2)
    		activity.setTheme(R.style.AppTheme_Dark2);
        return;
    }

    public static void setButtonBackgroundForTheme(Context ctx, Button btn)
    {
	}
	public static void init() 
	{
		IniFile theUIini = readUIIniFile();
		String s = theUIini.extractIniValue("UI", "Theme", "");
		// A missing key reads as "" and, like any unknown string, leaves sTheme unchanged; the
		// comparisons are case-sensitive.
		if(s.equals("BLACK")) sTheme = 2;
		if(s.equals("WHITE")) sTheme = 1;
		if(s.equals("AUTO"))  sTheme = 0;
	}
	public static File getUIIniFileName() 
	{
		File dir = FileFunctions.getSettingsFolder();
		File filename = new File(dir, "UI.ini");
		return filename;
	}
	public static IniFile readUIIniFile()
	{
		IniFile ini = new IniFile();
		File filename = getUIIniFileName();
		ini.readIniFile(filename);
		return ini;
	}
	public static void saveTheme()
	{
		IniFile theUIini = readUIIniFile();
		theUIini.setValue("UI", "Theme", themeToString());
		File filename = getUIIniFileName();
		theUIini.saveIniFile(filename, theUIini.getString());
	}
	public static String themeToString() 
	{
		switch(sTheme) 
		{
		case 0: return "AUTO";
		case 1: return "WHITE";
		case 2: return "BLACK";
		// An unexpected value is saved as an empty string, which init ignores on the next load.
		default: return "";
		}
	}

}
