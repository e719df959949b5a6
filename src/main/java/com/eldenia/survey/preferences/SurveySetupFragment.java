/*
 * Sets up an RTK rover survey from a preference screen. The radio list is filled from the
 * correction-source server names, and summaries and enabled states follow shared preference
 * changes while the fragment is resumed. Tapping the start preference shows a spinner and runs
 * saveRTKSettingsThread on a worker thread to configure the receiver for the selected correction
 * source. The worker reports back through _h2: on OK the survey starts via checkAndStartSurvey2,
 * otherwise a toast names the failing step. _progressDialog, _h2 and _save_result are shared
 * between the worker and the handler's thread.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ResultListener;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyingSnGActivity;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class SurveySetupFragment extends JavadPreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Spinner shown while settings are applied; null when none is shown. showUpdateProgress
	 * creates it lazily and the completion runnable dismisses and clears it.
	 */
	public ProgressDialog _progressDialog = null;

	/**
	 * Created on the thread that calls saveRTKSettings. The worker sends it what==1 text messages
	 * for the dialog and posts the completion runnable through it.
	 */
	public Handler _h2;

	/**
	 * Outcome of saveRTKSettingsThread; each non-OK value adds its own suffix to the error toast.
	 */
	public enum SaveSettingResult {
		OK,
		ROVERMODE_ERROR,
		SERVER_ERROR,
		NTRIP_ERROR,
		RCV_ERROR,
		TCPMODE_ERROR,
		TCPINPUTMODE_ERROR,
		PORTMODE_ERROR,
		PORTINPUTMODE_ERROR,
		MODEM_ERROR,

		;

	}

	/**
	 * Written by the worker thread and read by the runnable it posts to _h2 afterwards.
	 */
	public SaveSettingResult _save_result = SaveSettingResult.OK;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.xml.rtk_rover_start);

	    // Click listeners are attached only on first creation; when the fragment is restored from
	    // saved state this block is skipped.
	    if (savedInstanceState == null) {
	        Preference StartPreference = findPreference("Survey.StartPreference");
	        StartPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            public boolean onPreferenceClick(Preference preference) {
	                // Returning false leaves the preference's default click handling in place.
	                saveRTKSettings();
	                return(false);
	            }
	        });

	        Preference RadioSettingsPreference = findPreference("Survey.RadioSettings");
	        RadioSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	            public boolean onPreferenceClick(Preference preference) {
	                ListPreference lpRadioConnection = (ListPreference)findPreference("Survey.RadioConnection");
	                String value = lpRadioConnection.getValue();
	                int idx = lpRadioConnection.findIndexOfValue(value);
	                return(false);
	            }
	        });
	    }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Radio entries are refreshed before summaries are computed, so the Survey.Radio summary
	    // matches the current server list.
	    updateSettings();

	    // Registration here is paired with unregistration in onPause, so preference changes are
	    // handled only while the fragment is resumed.
	    if (this.getPreferenceScreen() != null &&
	    	this.getPreferenceScreen().getSharedPreferences() != null) {
	    	this.getPreferenceScreen().getSharedPreferences()
	        .registerOnSharedPreferenceChangeListener(this);
	    }
	    setSummaryForPreferences();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    
	    if (this.getPreferenceScreen() != null &&
	    	this.getPreferenceScreen().getSharedPreferences() != null) {
	    	this.getPreferenceScreen().getSharedPreferences()
	        .unregisterOnSharedPreferenceChangeListener(this);
	    }
	}

	/**
	 * Uses the server names as both entries and values, so the stored Survey.Radio value is the
	 * server name itself and both arrays have the same length.
	 */
	public final void updateSettings() {
		String[] s = CorrectionSources.getInstance(true).getServerNames();

	    ListPreference lp = (ListPreference)findPreference("Survey.Radio");
	    lp.setEntries(s);
	    lp.setEntryValues(s);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	        String key) {
	    setSummaryForPreferences();
	}
	    
	@Override
    public void setSummaryForPreferences() {
    	final SharedPreferences prefs =
    			PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    	// Walks every key stored in the default shared preferences rather than the screen's
    	// preferences; keys with no matching preference on this screen are skipped.
    	for (String key : prefs.getAll().keySet()) {
    		Preference pref = findPreference(key);
	    	if (pref == null) continue;
	        if (pref instanceof ListPreference) {
	            ListPreference listPref = (ListPreference)pref;
	            // Shows the label of the entry whose value is stored.
	            pref.setSummary(listPref.getEntry());
	        } else if (pref instanceof EditTextPreference) {
	            pref.setSummary(((JavadEditTextPreference)pref).getText());
	        } else if (pref instanceof CoordinatePickerPreference) {
	            CoordinatePickerPreference cpPref = (CoordinatePickerPreference)pref;
	            String[] coordinates = cpPref.getPosition();
	            String[] coordinate_names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
	            // Builds three lines of "name\t : value" from the first three coordinate names and
	            // positions, e.g. names {A,B,C} and position {x,y,z} give "A\t : x\nB\t : y\nC\t :
	            // z".
	            String summary = String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
	                    coordinate_names[0], coordinates[0],
	                    coordinate_names[1], coordinates[1],
	                    coordinate_names[2], coordinates[2]);
	            pref.setSummary(summary);
	        }

	        // File name and record rate are editable only while recording is enabled; a missing
	        // value counts as false.
	        if (key.equals("enableRecPreference")) {
	        	boolean enabled = prefs.getBoolean("enableRecPreference", false);
	        	findPreference("fileNamePreference").setEnabled(enabled);	        	
	        	findPreference("recRatePreference").setEnabled(enabled);	        	
	        } else if (key.equals("Survey.Radio")) {
                ListPreference lp = (ListPreference)pref;
                // Index 0 of the radio list disables the connection and radio settings; any other
                // server enables them, as does a value not in the list (index -1).
                boolean enabled = (lp.findIndexOfValue(lp.getValue()) != 0);
	        	findPreference("Survey.RadioConnection").setEnabled(enabled);	        	
	        	findPreference("Survey.RadioSettings").setEnabled(enabled);	        	
	        }
    	}
    }

	/**
	 * Creates the dialog only when none exists and the activity is still running; otherwise the
	 * existing dialog is reused. The message is set in both cases.
	 */
	public final void showUpdateProgress(String progressText)
	{
		if (_progressDialog == null &&
			this.getActivity() != null &&
			!this.getActivity().isFinishing()) {
			ProgressDialog pd = new ProgressDialog(this.getActivity());
			// Not cancelable, so the user cannot close the spinner while the worker is still
			// configuring the receiver.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog = pd;
			_progressDialog.show();
		}
		_progressDialog.setMessage(progressText);
	}
	
	public void saveRTKSettings()
	{
		showUpdateProgress(__("Applying setting..."));
		// The no-argument Handler binds to the calling thread's looper; it is created before the
		// worker starts so the worker's messages and posts have a target.
		_h2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what==1 messages carry text for the dialog; other codes are ignored.
				if (msg.what == 1) {
					String txt = (String)msg.obj;
					showUpdateProgress(txt);
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The receiver setup blocks, and when a modem link is awaited it can take up to
				// five minutes, so it runs off the handler's thread.
				_save_result = saveRTKSettingsThread();
		        // The dialog and toast are touched only inside this posted runnable, on the
		        // handler's thread.
		        _h2.post(new Runnable() {
					
					@Override
					public void run() {
						if(_progressDialog != null) {
							_progressDialog.dismiss();
							_progressDialog = null;
						}
				        if (_save_result == SaveSettingResult.OK) {
				        	checkAndStartSurvey2();
				        } else {
				        	String error_text = __("Can't apply settings!\n");
				        	switch(_save_result) {
	 			        	case ROVERMODE_ERROR:
	 			        		error_text += __("Rover mode setup error");
	 			        		break;
				        	case SERVER_ERROR:
	 			        		error_text += __("Setup client error");
				        		break;
				        	case NTRIP_ERROR:
	 			        		error_text += __("Setup Ntrip client error");
				        		break;
				        	case RCV_ERROR:
	 			        		error_text += __("Setup Rcv client error");
				        		break;
				        	case TCPMODE_ERROR:
	 			        		error_text += __("TCP/CL mode setup error");
				        		break;
				        	case TCPINPUTMODE_ERROR:
	 			        		error_text += __("TCP/CL input mode setup error");
				        		break;
				        	case PORTMODE_ERROR:
	 			        		error_text += __("Port setup error");
				        		break;
				        	case PORTINPUTMODE_ERROR:
	 			        		error_text += __("Port input mode setup error");
				        		break;
				        	case MODEM_ERROR:
	 			        		error_text += __("Radio setup error");
				        		break;
				        	}
							Toast.makeText(getActivity(), error_text, Toast.LENGTH_LONG).show();
				        }
					}
				});
			}
		}).start();
	}

	/**
	 * Configures the receiver for the selected correction source. result keeps the last failing
	 * step, so a later failure overwrites an earlier one. Modem parameter failures return
	 * MODEM_ERROR at once and skip the remaining steps.
	 */
	public SaveSettingResult saveRTKSettingsThread()
	{
        JobDB jdb = JobDB.getInstance();

        ServerSettings ss = CorrectionSources.getInstance(true).getSelectedCorrectionSource();
        // True only when a source is selected and its correction type contains that substring; it
        // picks the rover mode string passed below.
        boolean isRTCM3 = ss != null && ss._correction_type.indexOf("rtcm/{1,31,3") != -1;

 		SaveSettingResult result = SaveSettingResult.OK;
        ReceiverModel rcv = ReceiverModel.getInstance();
        // Both rover calls always run; a failure in either yields ROVERMODE_ERROR.
        if (!rcv.setRoverMode(isRTCM3? "cd": "pd"))
        	result =  SaveSettingResult.ROVERMODE_ERROR;
        if (!rcv.setRTKComputationMode("extrap"))
        	result =  SaveSettingResult.ROVERMODE_ERROR;
        
        SurveySettings surveySettings = SurveySettings.getInstance();
        
        // With radio index 0 the reconfigure flag is cleared and the method returns OK here,
        // leaving the connection settings untouched. With no SurveySettings instance it goes on to
        // reconfigure.
        if (surveySettings != null)
        {
			ListPreference lpRadio = (ListPreference) findPreference("Survey.Radio");
			int radioIndex = lpRadio.findIndexOfValue(lpRadio.getValue());
            surveySettings._isReconfigureRTKRover = (radioIndex > 0);
            
            if (!surveySettings._isReconfigureRTKRover)
            	return SaveSettingResult.OK;
        }
        
        // With no selected source nothing more is configured and only the rover mode result is
        // returned.
        if (ss != null)
        {
            ListPreference lp = (ListPreference)findPreference("Survey.RadioConnection");
            // The meaning of idx depends on the protocol: for radio protocols 0, 1 and 2 pick a
            // receiver port, while for network protocols 0 uses the app's NTRIP client, 1 WiFi and
            // 2 GPRS.
            int idx = lp.findIndexOfValue(lp.getValue());

            // Stays empty for protocols not listed; it is used only by setTCPClientMode.
            String mode = "";
			String port = null;
			switch(ss._protocol) {
			case PROTOCOL_NTRIP:
				mode = "ntrip";
				break;
			case PROTOCOL_RCV:
				mode = "rcv";
				break;
			case PROTOCOL_FH:
				mode = "fh";
				break;
			case PROTOCOL_UHF:
				mode = "uhf";
				break;
			case PROTOCOL_CSD:
				mode = "master";
				break;
			}
			
			// Passed as a char to the modem calls: 98 for radio protocols with idx 0, 1 or
			// anything above 2, and 99 otherwise, e.g. radio idx 2 or any network protocol.
			int result2 = 99;
			
	        ServerSettings.EProtocol protocol = ss._protocol;
	        if (protocol == ServerSettings.EProtocol.PROTOCOL_FH ||
	            protocol == ServerSettings.EProtocol.PROTOCOL_UHF ||
	            protocol == ServerSettings.EProtocol.PROTOCOL_CSD)
	        {
	        	if (idx == 0)
	        	{
	                port = "dev/blt/b";
	                result2 = 98;
	        	}
	        	else if (idx == 1)
	        	{
	                port = "dev/ser/b";
	                result2 = 98;
	        	}
	        	else if (idx == 2)
	        	{
	                port = "dev/ser/c";
	        	}
	        	else
	        	{
	                port = "";
                    result2 = 98;
	        	}
	        }
	        else
	        {
                // Network protocols receive corrections through the receiver's TCP client port.
                port = "dev/tcpcl/a";
	        }
			
			String cr = RTKBaseParameters.convertToCorrectionForRover(ss._correction_type);
			// RTK and any app-side NTRIP stream are stopped before reconfiguring, so an old stream
			// does not keep running beside the new setup.
			rcv.stopRTK();
			SurveyModel sm = SurveyModel.getInstance();
			sm.stopNtrip();
			boolean isNetwork = ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP ||
                       			 ss._protocol == ServerSettings.EProtocol.PROTOCOL_RCV;

			if (isNetwork) {
	            if (idx == 0)
	            {
	            	// The app's own NTRIP client delivers corrections here, with callbacks on the
	            	// main looper; the receiver's TCP client is not configured in this case.
	            	if (!sm.startNtrip(ss, new Handler(Looper.getMainLooper())))
	            		result =  SaveSettingResult.SERVER_ERROR;
	            }
	            else if (idx == 1 || idx == 2)
	            {
	            	if (idx == 2)
	            	{
		   				if (_h2 != null)
							Message.obtain(_h2, 1, "Activating 3G/GPRS...").sendToTarget();
            			rcv.setModemMode((char)result2, "gprs");
					} else if (idx == 1)
	            	{
		   				if (_h2 != null)
							Message.obtain(_h2, 1, "Activating WiFi...").sendToTarget();
            			rcv.setWiFiMode("on");
	            	}

					// Polls every 1.5 s for up to 300000 ms (about 200 polls) until the modem
					// reports connect or connect_9600 and PPP reports connected. On timeout it
					// continues anyway.
					long tt = System.currentTimeMillis();
					while(System.currentTimeMillis() - tt < 5l*60*1000l) {
						String modemState = rcv.getModemState((char)result2);
						String pppState = rcv.getPPPState();
						if ((modemState.equals("connect") || modemState.equals("connect_9600")) &&
								pppState.equals("connected")) {
							break;
						}
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {}
					}
	   				if (_h2 != null)
						Message.obtain(_h2, 1, "Connecting to server...").sendToTarget();

	            	// The TCP client port is set to the correction format converted for the rover,
	            	// for both NTRIP and RCV.
	            	if (!rcv.setPortInputMode("dev/tcpcl/a", cr))
	            		result =  SaveSettingResult.TCPINPUTMODE_ERROR;

					if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP)
					{
						if (!rcv.setTCPClientMode(mode))
							result =  SaveSettingResult.TCPMODE_ERROR;
						
						// Port and GGA values are turned into strings by concatenation with "".
						NtripParameters ntripParameters = new NtripParameters();
						ntripParameters.ipAddress = ss._ntrip._address;
						ntripParameters.networkPort = "" + ss._ntrip._port;
						ntripParameters.mountPoint = ss._ntrip._mount_point;
						ntripParameters.login = ss._ntrip._login;
						ntripParameters.password = ss._ntrip._password;
						ntripParameters.gga = "" + ss._ntrip._gga;
						
						if (!rcv.setNtripParameters(ntripParameters))
							result =  SaveSettingResult.NTRIP_ERROR;
					}
		            else if (protocol == ServerSettings.EProtocol.PROTOCOL_RCV)
		            {
						if (!rcv.setTCPClientMode(mode))
							result =  SaveSettingResult.TCPMODE_ERROR;
						
		            	RCVParameters rcvParameters = new RCVParameters();
		            	rcvParameters.ipAddress = ss._rcv._address;
		            	rcvParameters.networkPort = "" + ss._rcv._port;
						rcvParameters.login = ss._rcv._login;
						rcvParameters.password = ss._rcv._password;
						// The raw flag is sent as "on" or "off".
						rcvParameters.raw = ss._rcv._raw ? "on" : "off";
						
						if (!rcv.setRCVParameters(rcvParameters))
							result =  SaveSettingResult.RCV_ERROR;
		            }
	            }
			} else if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_FH || 
		               ss._protocol == ServerSettings.EProtocol.PROTOCOL_UHF ||
		               ss._protocol == ServerSettings.EProtocol.PROTOCOL_CSD)
			{
	            if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_FH)
	            {
	            	// Each modem settings object is switched to rover form before it is sent,
	            	// using the same result2 char as the port logic above.
	            	ss._fh.makeForRover();
	            	if (!rcv.setFHModemParameters(ss._fh, (char)result2))
	            		return  SaveSettingResult.MODEM_ERROR;
	            }
	            if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_UHF)
	            {
	            	ss._uhf.makeForRover();
	            	if (rcv.setUHFModemParameters(ss._uhf, (char)result2) !=
	            			ReceiverModel.ESetupUHFResult.OK)
	            		return  SaveSettingResult.MODEM_ERROR;
	            }
	            if (ss._protocol == ServerSettings.EProtocol.PROTOCOL_CSD)
	            {
	            	ss._csd.makeForRover();
	            	if (!rcv.setCSDParameters(ss._csd, (char)result2))
	            		return SaveSettingResult.MODEM_ERROR;
	            }
		    	
	            // In this branch the protocol test is always true. On a Triumph1 receiver with
	            // port dev/ser/c, rcv.UHF() replaces the port name; otherwise the chosen port is
	            // used, including "" for idx above 2.
	            if (!rcv.setPortInputMode(((ss._protocol ==
	            		ServerSettings.EProtocol.PROTOCOL_FH ||
	            		ss._protocol ==
	            		ServerSettings.EProtocol.PROTOCOL_UHF ||
	            		ss._protocol ==
	            		ServerSettings.EProtocol.PROTOCOL_CSD) &&
	            		rcv.isTriumph1() &&
	            		port.equals("dev/ser/c")) ? rcv.UHF() : port,
	            			cr))
	            	result =  SaveSettingResult.PORTINPUTMODE_ERROR;
			}
        }
        return(result);
    }
    
    /**
     * Marks the survey as RTK, advances the point name and starts the survey. Success opens
     * SurveyingSnGActivity; failure toasts the string resource the listener receives.
     */
    public void checkAndStartSurvey2() {
        SurveySettings surveySettings = SurveySettings.getInstance();
        surveySettings._surveyType = SurveySettings.SurveyType.RTK;
        surveySettings._isRTKMode = true;
        
        // The next point name is derived from the previous one.
        surveySettings._pointName = SurveySettings.generateNextSiteName(surveySettings._pointName);

        SurveyModel smodel = SurveyModel.getInstance();

        smodel.doStartSurvey(getActivity(), new ResultListener() {
            
            public void resultOK(String message) {
                Intent intent = new Intent(getActivity(), SurveyingSnGActivity.class);
                startActivity(intent);
            }

            public void resultError(int messageId) {
                String s = getString(messageId);
                Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            }
        });
    }
}
