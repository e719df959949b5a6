/*
 * Drives the sound settings screen. A sounds-on switch enables or disables every ringtone entry. A
 * scheme list switches between beep and voice sets on a background thread, behind a blocking
 * progress dialog, or turns sounds off. Summaries show the current values, with ringtone entries
 * shown by their title. Ringtone entries open the system ringtone picker, and the result is
 * written back to preferences. The change listener is active only between onResume and onPause,
 * and _isBulkChange mutes it while a scheme switch is running.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;
import com.eldenia.utils.preferences.RingtonPreference;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.util.Map;
import java.util.Set;

public class SoundSettingsFragment extends JavadPreferenceFragment 
implements  SharedPreferences.OnSharedPreferenceChangeListener {
	
	
	public ProgressDialog _progressDialog;
	/**
	 * True from the start of a scheme switch until its posted completion runs. While set, every
	 * preference change callback is ignored.
	 */
	public boolean _isBulkChange = false;
	public Handler _handler;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.xml.settings_sounds);
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // Set up a listener whenever a key changes
	    if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
	    	
	    	// Registered only while the screen is resumed, so changes made elsewhere while paused
	    	// raise no callbacks here.
	    	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	    }

	    _isBulkChange = false;
		setSummaryForPreferences();
	}

	@Override
	public void onPause() {
	    super.onPause();

	    // Unregister the listener whenever a key changes
	    if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
	    	
	    	getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    
	    	// Makes the ringtone manager reload whatever was changed on this screen before it is
	    	// left.
	    	JavadRingtoneManager.getInstance().updateFromPreferences();
	    }
	}

	@Override
	public void onDestroyView() {
		// The wait dialog belongs to the window of the screen that is going away.
		hideProgressDialog();
		super.onDestroyView();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (_isBulkChange) 
			return;

		// Reads the stored value rather than relying on the callback's own preferences object,
		// then enables or disables all ringtone entries to match.
		if (key.equals("General.SoundsOn")) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
			boolean soundsOn = prefs.getBoolean("General.SoundsOn", true);
			turnOnOffSound(soundsOn);
		}
		else if (key.equals("General.schemeName")) {
			
			{
				_isBulkChange = true;
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
				final ListPreference listPref = (ListPreference) findPreference(key);
				
				// Index 0 selects beeps, 1 selects voices, and 2 turns sounds off. An unknown
				// value gives -1, which keeps sounds on and switches nothing.
				final int schemeIndex = listPref.findIndexOfValue(listPref.getValue());
				 
				// Written synchronously while _isBulkChange is already set, so the SoundsOn
				// callback this write raises is skipped.
				prefs.edit().putBoolean("General.SoundsOn", schemeIndex != 2).commit();
				
				showProgressDialog();

		        // Created on the main thread, so the completion posted through it runs on the UI
		        // thread, where preferences and the dialog may be touched.
		        _handler = new Handler();
	         
		        Thread t = new Thread(new Runnable(){
					@Override
					public void run() {
	
						// Index 2 does no switching; the thread only posts the completion that
						// disables the sound entries.
						if (schemeIndex == 0) {
				        	
				        	JavadRingtoneManager.getInstance().switchToBeepsScheme();
				        }
				        else if (schemeIndex == 1) {
				        	
				        	JavadRingtoneManager.getInstance().switchToVoicesScheme();
				        }
	
						Handler handler = _handler;
						if (handler != null) {

			        		handler.post(new Runnable(){
								@Override
								public void run() {
					        		
									SoundSettingsFragment.this.turnOnOffSound(schemeIndex != 2);
									
					        		hideProgressDialog();
					        		
					        		_isBulkChange = false;

									// A screen left meanwhile has no summaries to show.
									if (getActivity() != null) setSummaryForPreferences();
								}		        		
			        		});
						}
					}
		        });     
	
		        t.start();
			}
		}
		
		// Also runs immediately after a scheme switch starts, before the switch is done; the
		// posted completion refreshes the summaries again.
		setSummaryForPreferences();
	}

	/**
	 * Each key listed here must exist on this screen, because findPreference's result is used
	 * without a null check. The ringtone manager reloads at the end, so the change takes effect at
	 * once.
	 */
	public void turnOnOffSound(boolean soundOn) {

		findPreference("General.bluetoothQualityRingtone").setEnabled(soundOn);
		findPreference("General.connectionRingtone").setEnabled(soundOn);
		findPreference("General.disconnectionRingtone").setEnabled(soundOn);
		
		findPreference("General.acceptEpochRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochBySolutionTypeRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochBySolutionType2Ringtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByDistanceRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByMultiRTKRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByTiltRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByVerifyRingtone").setEnabled(soundOn);

		findPreference("General.rejectEpochByHRMSRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByVRMSRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByPDOPRingtone").setEnabled(soundOn);
		findPreference("General.rejectEpochByHeightFilterRingtone").setEnabled(soundOn);

		findPreference("General.stakeoutRejectEpochRingtone").setEnabled(soundOn);
				
		findPreference("General.completeRingtone").setEnabled(soundOn);
		findPreference("General.storedOKRingtone").setEnabled(soundOn);
		findPreference("General.storedHybridRTKRingtone").setEnabled(soundOn);
		findPreference("General.storedErrorRingtone").setEnabled(soundOn);
		
		findPreference("General.fixReadyRingtone").setEnabled(soundOn);
		findPreference("General.fixLostRingtone").setEnabled(soundOn);
		
		findPreference("General.liftAndTiltActivatedRingtone").setEnabled(soundOn);
		findPreference("General.liftAndTiltDeactivatedRingtone").setEnabled(soundOn);
		
		findPreference("General.liftAndTiltStartingRingtone").setEnabled(soundOn);
		findPreference("General.liftAndTiltStartedRingtone").setEnabled(soundOn);
		findPreference("General.liftAndTiltAnyEpochColected").setEnabled(soundOn);
		findPreference("General.liftAndTiltAllEpochsColected").setEnabled(soundOn);
		
		findPreference("General.Click2").setEnabled(soundOn);
		findPreference("General.screenLock").setEnabled(soundOn);
		findPreference("General.screenLocked").setEnabled(soundOn);
		findPreference("General.screenUnlocked").setEnabled(soundOn);
		
		JavadRingtoneManager.getInstance().updateFromPreferences();
	}
	
	/**
	 * Shows at most one dialog. It cannot be cancelled, so the screen stays blocked until the
	 * scheme switch posts back or the screen's view is destroyed.
	 */
	public void showProgressDialog() {
		
        if (_progressDialog == null) {

        	ProgressDialog dialog = new ProgressDialog(getActivity()); 	

        	dialog.setTitle(__("Please Wait!!")); 
        	dialog.setMessage(__("Set sounds..."));
        	dialog.setCancelable(false);
        	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 

        	_progressDialog = dialog;  
        	dialog.show(); 
        }

	}
	
	/**
	 * Clearing the field lets the next showProgressDialog create a new dialog.
	 */
	public void hideProgressDialog() {
		
		if (_progressDialog != null) {
			
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
	
	@Override
	public void setSummaryForPreferences() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
	
		Map<String, ?> allEntries = prefs.getAll();   
			
	    Set<String> allKeys = allEntries.keySet();
	    
	    for (String key : allKeys) {
	    	
	        Preference p = findPreference(key);

	        if (p == null) {
	            continue;
	        }

	        if (p instanceof ListPreference) {
	            p.setSummary(((ListPreference) p).getEntry());
	        } else if (p instanceof EditTextPreference ) {
	        
	        	JavadEditTextPreference ep = (JavadEditTextPreference) p;
	            p.setSummary(ep.getText());
	        }
	        else if (p instanceof RingtonPreference) {
	        	
	        	String url = prefs.getString(key, "");
	        	
	        	// Empty URIs and URIs that do not resolve to a ringtone leave the summary
	        	// unchanged. A ringtone with an empty title shows the raw URI instead.
	        	if (url.equals("") == false) {

		        	Uri uri = Uri.parse(url);
		        	Ringtone ringtone = RingtoneManager.getRingtone( getActivity(), uri );

		        	if (ringtone != null) {

		            	String ringtoneTitle = ringtone.getTitle(getActivity());
		                if (ringtoneTitle != null && ringtoneTitle.length() != 0) {

		                	url = ringtoneTitle;
		                }
		                
		        		p.setSummary(url);
		        	}
	        	}
	        }
	    }
		
	}

	// Preference for Ringtone support
	public Preference _preferenceToSelect;
	public String _keyToSelect;
	public final int REQUEST_CODE_ALERT_RINGTONE = 1113;

	@Override
	public boolean onPreferenceTreeClick(Preference preference) {
		
	    if (preference instanceof RingtonPreference) {

	    	// The preference and key are kept in fields because the picker returns its result
	    	// later, in onActivityResult.
	    	_preferenceToSelect = preference;
	    	_keyToSelect = _preferenceToSelect.getKey();
	        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
	        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
	        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
	        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
	
	        String prefString = getRingtonePreferenceValue(_keyToSelect);
	        if (prefString != null) {
	        	
	        	// An empty value, which includes any stored URI that no longer resolves, opens the
	        	// picker with a null existing URI.
	        	if (prefString.length() == 0) {
	        		
	        		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
	        	}
	        	else {

		        	Uri uri = Uri.parse(prefString);
		        	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
	        	}
	        }
	        else {
	        	
	        	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
	        }
	        
	        // The request code lets onActivityResult tell this picker's result from others.
	        startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE );
	        
	        return true;
	    }
	    else {
	        return super.onPreferenceTreeClick(preference);
	    }
	}

	public void setRingtonPreferenceValue(Preference p, String v) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		prefs.edit().putString(p.getKey(), v).commit();
        // The summary shows the raw URI string until setSummaryForPreferences next replaces it
        // with the ringtone title.
        p.setSummary(v);
    }
	
	/**
	 * Returns the stored URI only if it resolves to a ringtone, otherwise an empty string, never
	 * null. A missing key parses as an empty URI.
	 */
	public String getRingtonePreferenceValue(String key) {

	 	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		String url = prefs.getString(key, "");
		Uri uri = Uri.parse(url);
		Ringtone ringtone = RingtoneManager.getRingtone( getActivity(), uri );

		if (ringtone != null) {
				
			return url;
		}
		else {
			
			return "";
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
	        Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	        // A null picked URI, as returned for the silent choice, is stored as an empty string.
	        if (ringtone != null) {
	        	
	        	setRingtonPreferenceValue(_preferenceToSelect, ringtone.toString());
	        } else {
	        	
	        	setRingtonPreferenceValue(_preferenceToSelect, "");
	        }
	    } else {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
		
}
