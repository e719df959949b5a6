/*
 * Connects the stakeout settings screen to the SurveySettings singleton in both directions. On
 * first creation it pushes the current stakeout orientation, azimuth type, course source, epoch
 * use and audio flag into list and checkbox preferences by index. On every preference change it
 * converts the selected index back into the matching setting, writes it to SurveySettings, saves,
 * and refreshes the summaries. The index mappings used in onCreate and in
 * onSharedPreferenceChanged must agree with each other.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveySettings;

public class StakeoutSettingsPreferenceFragment extends SurveySettingsPreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState, R.xml.stakeout_settings);
        // Because the instance is retained and the block below runs only when savedInstanceState
        // is null, preferences are loaded from SurveySettings on the first creation and not on a
        // later recreation.
        setRetainInstance(true);
    	
    	if(savedInstanceState == null)// if it is first creation of Fragment
    	{
    		SurveySettings ss = SurveySettings.getInstance();
    		
    		// north orientation
    		int value;
    		SurveySettings.NorthType orientation = ss._stakeoutOrientation;
    		// NORTH_UP maps to 0, COURSE_UP to 1, and any other NorthType to 2; the reverse
    		// mapping reads 2 as SUN_UP.
    		if(orientation == SurveySettings.NorthType.NORTH_UP)
    			value = 0;
    		else if(orientation == SurveySettings.NorthType.COURSE_UP)
    			value = 1;
    		else 
    			value = 2;
    		((ListPreference)findPreference("SurveySettings.Orientation")).setValueIndex(value);
    		
    		// azimuth type
    		SurveySettings.AzimuthType azimuth = ss._stakeoutAzimuthType;
    		// GEODETIC maps to 0 and every other azimuth type to 1, which is read back as
    		// MAGNETIC.
    		if(azimuth == SurveySettings.AzimuthType.GEODETIC)
    			value = 0;
    		else 
    			value = 1;
    		((ListPreference)findPreference("SurveySettings.Azimuth")).setValueIndex(value);
    		
    		// course source
    		value = SurveySettings.CourseSourceToInt(ss._stakeoutCourseSource);
    		((ListPreference)findPreference("SurveySettings.CourseSource")).setValueIndex(value);
    		
    		// use epoch
    		value = ss.getUseEpochForLongDistanceStakeoutByPosition();
    		((ListPreference)findPreference("SurveySettings.UseEpochsForLongDistanceStakeout")).setValueIndex(value);

    		// use audio
    		boolean isChecked = ss._isAudioStakeoutEnabled;
    		((CheckBoxPreference)findPreference("SurveySettings.AudioStakeout")).setChecked(isChecked);
    		
    		setSettingsToXmlValues();
    	}
    }
    
    @Override
	public void setSummaryForPreferences()
	{
    	super.setSummaryForPreferences();
	}
    
    @Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		// The null checks let a pause that comes before the screen or its SharedPreferences exist
		// pass without throwing.
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String mKey) 
	{
		super.onSharedPreferenceChanged(sharedPreferences, mKey);
		
		SurveySettings ss = SurveySettings.getInstance();
		
		if(mKey.equals("SurveySettings.Orientation"))
		{
			ListPreference lp = (ListPreference)findPreference(mKey);
			// findIndexOfValue returns -1 for a value that is not among the entries; here -1 falls
			// to the else branch and becomes SUN_UP, and in the Azimuth branch it becomes
			// MAGNETIC.
			int value = lp.findIndexOfValue(lp.getValue());
			SurveySettings.NorthType north;
			if(value == 0)
				north = SurveySettings.NorthType.NORTH_UP;
			else if(value == 1)
				north = SurveySettings.NorthType.COURSE_UP;
			else
				north = SurveySettings.NorthType.SUN_UP;
			ss._stakeoutOrientation = north;
		}
		else if(mKey.equals("SurveySettings.Azimuth"))
		{
			ListPreference lp = (ListPreference)findPreference(mKey);
			int value = lp.findIndexOfValue(lp.getValue());
			
			SurveySettings.AzimuthType azimuth_type;
			if(value == 0)
				azimuth_type = SurveySettings.AzimuthType.GEODETIC;
			else 
				azimuth_type = SurveySettings.AzimuthType.MAGNETIC;
			ss._stakeoutAzimuthType = azimuth_type;
		}
		else if(mKey.equals("SurveySettings.CourseSource"))
		{
			ListPreference lp = (ListPreference)findPreference(mKey);
			int course_source_int = lp.findIndexOfValue(lp.getValue());
			SurveySettings.CourseSource course_source = SurveySettings.IntToCourseSource(course_source_int);
			// If a compass-based source is chosen on a device without a compass, it falls back to
			// VELOCITY. Rewriting the list value persists that choice, so this method can run
			// again for the same key with VELOCITY, which passes the check.
			if(course_source == SurveySettings.CourseSource.COMPASS || course_source == SurveySettings.CourseSource.VELOCITY_AND_COMPASS)
			{
				if(!ReceiverModel.getInstance().isCompassAvailable())
				{
					course_source = SurveySettings.CourseSource.VELOCITY;
					showToast(R.string.compass_is_unavailable_for_this_device);
					lp.setValueIndex(SurveySettings.CourseSourceToInt(course_source));
				}
			}
			ss._stakeoutCourseSource = course_source;
		}
		else if(mKey.equals("SurveySettings.UseEpochsForLongDistanceStakeout"))
		{
			ListPreference lp = (ListPreference)findPreference(mKey);
			int pos = lp.findIndexOfValue(lp.getValue());
			ss.setUseEpochForLongDistanceStakeoutByPosition(pos);
		}
		else if(mKey.equals("SurveySettings.AudioStakeout"))
		{
			CheckBoxPreference cbp = (CheckBoxPreference)findPreference(mKey);
			ss._isAudioStakeoutEnabled = cbp.isChecked();
		}
		else if(mKey.equals("SurveySettings.InfoDetails"))
		{
			ListPreference lp = (ListPreference)findPreference(mKey);
			int pos = lp.findIndexOfValue(lp.getValue());
			SurveySettings.StakeoutInfoDetails info_details;
			// Position 0 means ALL; any other position, including -1, means ALONG_ACROSS_ONLY.
			if(pos == 0)
				info_details = SurveySettings.StakeoutInfoDetails.ALL;
			else
				info_details = SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY;
			ss.setStakeoutInfoDetails(info_details);
		}
		
		// Settings are saved after every change, including keys none of the branches above match.
		ss.saveSettings(null);
		
		// Summaries are refreshed only after the singleton is updated and saved, so they show the
		// stored values, including a VELOCITY fallback.
		setSummaryForPreferences();
	}
}
