/*
 * Runs the screen that sets a GNSS receiver up as an RTK base station: preference rows gather
 * antenna height, base position, receiver-file logging and the correction link, and the chosen
 * values are sent to the receiver. updateRTKBaseSettings reads the receiver on a worker thread and
 * posts back to fill the rows. saveRTKBaseSettings checks the rows and fills the static
 * _baseParameters and _serversettings, which setRTKBaseSettingsInThread then pushes to the
 * receiver before storing an RTKBase record in the job. Start, stop and position reads run on a
 * Thread or Timer and report to the main thread through Handlers, with one shared ProgressDialog
 * showing progress and catching Cancel. The static _noUpdate flags survive the trip to the point
 * picker, so the next read keeps the user's antenna and position instead of replacing them with
 * the receiver's.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.CurrentIPAddresses;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.LANSettings;
import com.eldenia.communication.NtripServerParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.WLANSettings;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.selectpoint.SelectPoint2Activity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.ServerSettings.ERadioConnectedTo;
import com.eldenia.utils.filters.FileNameInputFilter;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to shared preference edits only between onResume and onPause, where it registers and
 * unregisters itself; onSharedPreferenceChanged then revalidates the edit, rolls back bad antenna
 * input and refreshes every summary.
 */
public class RTKBaseSettingsFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Modem mode text filled by readReceiverModemStatus; setSummaryForPreferences compares it with
	 * "off", "uhf" and "fh" to title the start and stop buttons, and keeps the default titles
	 * while it is still null.
	 */
	public String _gsm;
	/**
	 * Base parameters the rows are filled from; updateRTKBaseSettings sets it on its worker
	 * thread, either from the receiver or from the static _baseParameters, and reads it later in
	 * the runnable posted to _h.
	 */
	public RTKBaseParameters _base;
	/**
	 * Set true by onCreate when the reference frame it found was an RTCM3 one and it switched
	 * ConvertAndFormat to a null frame with the RTCM3 CS id; cleared as soon as the user picks a
	 * frame in the list.
	 */
	public boolean _shouldReturnRTCM3;
	
	/**
	 * Binds the click listeners and fills the reference-frame and antenna lists; the preference
	 * layout R.xml.rtk_base is passed to the base class's onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.rtk_base);
		
		// All setup below runs only on a fresh creation; when the fragment is restored from saved
		// state this method attaches none of these listeners and does not refill the lists.
		if (savedInstanceState == null) {
			Preference getCatalogPreference = findPreference("getCatalogPreference");
			if (getCatalogPreference != null) {
				getCatalogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (getActivity() == null)
							return false;
						// Validates and stores the screen first, with dontcheckPosition true so a
						// position that won't convert to WGS84 does not stop the user from picking
						// a point; any other error, such as a bad antenna height, shows as a toast
						// and the picker is not opened.
						String errorString = saveRTKBaseSettings(true, true);
						if (errorString.length() > 0) {
							showToast(errorString);
							return false;
						}
						// These static flags tell the next updateRTKBaseSettings to keep
						// _baseParameters, which onActivityResult fills with the picked point, and
						// the program's antenna settings, instead of reading both back from the
						// receiver.
						_noUpdateAntenna = true;
						_noUpdateFileList = true;
						_noUpdateBasePosition = true;
						
						// Request code 251 is the one onActivityResult switches on; the extras
						// give the picker its title and its RTKBASE selection mode.
						Intent selectPointIntent = new Intent(getActivity(), SelectPoint2Activity.class);
						selectPointIntent.putExtra("Title", __("Select RTK Base"));
						selectPointIntent.putExtra("SelectMode", "RTKBASE");
						// the result is handled in onActivityResult
						startActivityForResult(selectPointIntent, 251);
						return true;
					}
				});
			}
			Preference getReceiverPreference = findPreference("getReceiverPreference");
			if (getReceiverPreference != null) {
				getReceiverPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (getActivity() == null)
							return false;
						// The button stays disabled while the read timer runs, so a second timer
						// cannot be started; stopReadReceiverTimer enables it again once a
						// position arrives.
						showToast(__("Reading Position From Receiver"));
						Preference p = findPreference("getReceiverPreference");
						p.setEnabled(false);
						startReadReceiverTimer();
						return true;
					}
				});
			}


			Preference settingsRadioPreference = findPreference("settingsRadioPreference");
			if (settingsRadioPreference != null) {
				settingsRadioPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Opens the settings page that belongs to the selected source's protocol;
						// nothing opens when the protocol has no page.
						configureCorrectionSourcePressed();
						return true;
					}
				});
			}
					
		
			Preference startStationPreference = findPreference("startStationPreference");
			if (startStationPreference != null) {
				startStationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// setRTKBaseSettings starts its own thread and returns at once, so the
						// summary refresh posted below does not wait for the station to start.
						setRTKBaseSettings();
						if (getActivity() == null)
			                return false;
		                // Posting to the main looper runs setSummaryForPreferences after this
		                // click handler has returned rather than inside it.
		                Handler handler = new Handler(getActivity().getMainLooper());
		                handler.post(
		                		new Runnable()
		                		{
		                			public void run() {
									    setSummaryForPreferences();
		                			}
		                		});
		                return true;
					}
				});
			}
			Preference stopStationPreference = findPreference("stopStationPreference");
			if (stopStationPreference != null) {
				stopStationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Stopping also runs on a thread of its own; the result dialog comes from
						// stopRTKBaseStation, not from this listener.
						stopRTKBaseStation();
						if (getActivity() == null)
			                return false;
		                Handler handler = new Handler(getActivity().getMainLooper());
		                handler.post(
		                		new Runnable()
		                		{
		                			public void run() {
									    setSummaryForPreferences();
		                			}
		                		});
		                return true;
					}
				});
			}
			Preference setCoordinatesPreference = findPreference("setCoordinatesPreference");
			if (setCoordinatesPreference != null) {
				setCoordinatesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Sends base position, antenna and logging without configuring a
						// correction link: the call passes setupRadio false, which leaves
						// _serversettings null, so the link setup in setRTKBaseSettingsInThread is
						// skipped.
						setRTKBaseSettingsWithoutRadio();
						if (getActivity() == null)
			                return false;
		                Handler handler = new Handler(getActivity().getMainLooper());
		                handler.post(
		                		new Runnable()
		                		{
		                			public void run() {
									    setSummaryForPreferences();
		                			}
		                		});
		                return true;
					}
				});
			}
			Preference baseFormatPreference = findPreference("receiverFilePreference");
			if (baseFormatPreference != null) {
				baseFormatPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						if (getActivity() == null)
							return false;
		                JavadEditTextPreference fileNamePreference = (JavadEditTextPreference) findPreference("fileNamePreference");
						String fileName = fileNamePreference.getText();
						
						// Hands the typed file name to the host activity, which must be an
						// RTKBaseSettingsActivity for the cast to succeed; that activity opens the
						// receiver's file manager for this name.
						final RTKBaseSettingsActivity activity = (RTKBaseSettingsActivity)getActivity();
						activity.switchToReceiverFileManager(fileName);
						
						return true;
					}
				});
			}
			// Each click on the recording switch enables or disables the file name and rate rows
			// to match its new state.
			SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
			if (enableRecPreference != null) {
				enableRecPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						updateRecControls();
						return true;
					}
				});
			}		
			// An RTCM3 reference frame is not kept here: ConvertAndFormat is given a null frame
			// with its RTCM3 CS id and the frame is read back, so the list below selects from the
			// new state.
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			CSGUID refFrame = caf.getReferenceFrame();
			if (refFrame != null && refFrame.isRTCM3() == true) {
				caf.setRefFrame(null, caf.getRTCM3CSID());
				refFrame = caf.getReferenceFrame();
				_shouldReturnRTCM3 = true;
			} else {
				_shouldReturnRTCM3 = false;
			}
			// Picks the list entry whose value is the frame's string; a null frame, or a frame the
			// list lacks (findIndexOfValue gives -1), selects entry 0.
			ListPreference listPreference = (ListPreference) findPreference("SurveySettings.ReferenceFrame");
		    int prefIndex = 0;
		    if (refFrame != null) {
			    prefIndex = listPreference.findIndexOfValue(refFrame.toString());
		    }
		    listPreference.setValueIndex(prefIndex >= 0 ? prefIndex : 0);
		    
				// Entries show antenna names while values are ids, both taken from AntennaDB in
				// the same order, so a list index also indexes getAntennaIds;
				// onSharedPreferenceChanged relies on that when it maps the chosen index to an id.
				ListPreference antennaIdPreference = (ListPreference) findPreference("BaseSettings.AntennaId");
			String[] antenna_ids = AntennaDB.getInstance().getAntennaIds();
			antennaIdPreference.setEntries(AntennaDB.getInstance().getAntennaNames());
			antennaIdPreference.setEntryValues(antenna_ids);

		}
	}
	/**
	 * Keeps the file name and logging rate rows usable only while receiver-file recording is
	 * switched on; it expects both rows and the switch to be on the screen.
	 */
	public void updateRecControls() {
		SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
		boolean recIsEnabled = enableRecPreference.isChecked();
		JavadEditTextPreference fileNamePreference = (JavadEditTextPreference) findPreference("fileNamePreference");
		fileNamePreference.setEnabled(recIsEnabled);
		
		ListPreference recRatePreference = (ListPreference) findPreference("recRatePreference");
		recRatePreference.setEnabled(recIsEnabled);
	}
	
	/**
	 * Fills the correction-source list with the server names as both entries and values, so a
	 * value is looked up by name.
	 */
	public void setCorrectionSources() {
		CorrectionSources cs = CorrectionSources.getInstance(false);
		ListPreference listPreference = (ListPreference) findPreference("radioPreference");
		if (listPreference != null) {
			String[] S = new String[ cs._servers_names.size() ];
			S = cs._servers_names.toArray(S);
			listPreference.setEntries(S);
			listPreference.setEntryValues(S);
			// The stored index is applied only when it lies inside the list; with three names, an
			// index of 5 or of -1 leaves the list's current value untouched.
			int idx = cs._selected_index;
			if (idx >= 0 && idx < S.length)
				listPreference.setValueIndex(idx);
		}
	}
	
	/**
	 * Reads the base modem mode into _gsm; it queries the receiver, so updateRTKBaseSettings calls
	 * it from its worker thread.
	 */
	public void readReceiverModemStatus() {
		ReceiverModel rm = ReceiverModel.getInstance();
		_gsm = rm.getModemMode('b');
		// When modem 'b' is off, one model group is asked about modem 'c' and another about modem
		// 'a'; any other model keeps the "off" read from modem 'b'.
		if (_gsm.equals("off") && rm.isTriumph1())
			_gsm = rm.getModemMode('c');
		else
		if ( _gsm.equals("off") && (rm.isOmega() || rm.isTriumph3()) )
			_gsm = rm.getModemMode('a');
	}
	
	/**
	 * Opens the settings fragment for the selected correction source's protocol and marks it as
	 * the base side by setting _isRover to false.
	 */
	public void configureCorrectionSourcePressed() {
		CorrectionSources cs = CorrectionSources.getInstance(false);
		ServerSettings.EProtocol protocol = cs.getSelectedSourceType();
		boolean isFH = protocol == EProtocol.PROTOCOL_FH; 
		boolean isUHF = protocol == EProtocol.PROTOCOL_UHF;
		boolean isCSD = protocol == EProtocol.PROTOCOL_CSD;
		boolean isRcvTcp = protocol == EProtocol.PROTOCOL_STATIC_IP_BASE;
		boolean isNetHUB = protocol == EProtocol.PROTOCOL_NETHUB_BASE;
		boolean isNtripServer = protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		boolean isGeneric = protocol == EProtocol.PROTOCOL_GENERIC_RADIO;
		// The protocol is read first, but no fragment work happens once the fragment is detached
		// from its activity.
		if (getActivity() == null)
			return;
		// Each branch replaces the content of fragmentContainer and adds the transaction to the
		// back stack, so Back returns here and onResume runs again to refresh the summaries.
		if (isFH) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			FHPreferenceFragment pf = new FHPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isUHF) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			UHFPreferenceFragment pf = new UHFPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isCSD) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			CSDPreferenceFragment pf = new CSDPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isGeneric) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			GenericRadioPreferenceFragment pf = new GenericRadioPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isRcvTcp) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			RCVBaseStaticIPPreferenceFragment pf = new RCVBaseStaticIPPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isRcvTcp) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			RCVBaseStaticIPPreferenceFragment pf = new RCVBaseStaticIPPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isNetHUB) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			RCVBaseNetHubPreferenceFragment pf = new RCVBaseNetHubPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		} else
		if (isNtripServer) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
			RCVBaseNtripServerPreferenceFragment pf = new RCVBaseNtripServerPreferenceFragment();
			pf._isRover = false;
			ft.replace(R.id.fragmentContainer, pf);
			ft.addToBackStack("tag").commit();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Registers the preference listener, refreshes every summary and the correction-source list,
	 * then applies the choices a setup wizard may pass in the intent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (getActivity() == null)
			return;
		getActivity().setTitle(R.string.rtk_base);
		// The listener goes on the screen's SharedPreferences; without a preference screen nothing
		// is registered and onPause has nothing to remove.
		SharedPreferences sharedPreferences = null;
		if (this.getPreferenceScreen() != null)
			sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
		if (sharedPreferences != null)
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		setSummaryForPreferences();
	    setCorrectionSources();
	    updateCorrectionSourceSummary();

	    // Reset on every resume and set only when the intent carries WizardConnect as true.
	    _isWizard = false;
		if (getActivity().getIntent().hasExtra("WizardConnect")) {
			boolean connected = getActivity().getIntent().getBooleanExtra("WizardConnect", false);
			if (connected) {
				_isWizard = true;
			}
		}
		if (getActivity().getIntent().hasExtra("WizardCorrectionSourceSelected")) {
			// Defaults to -1 when the extra holds no int; a WizardCorrectionSourceName extra, when
			// present, replaces this number with the index of that name.
			int selected = getActivity().getIntent().getIntExtra("WizardCorrectionSourceSelected", -1);
		    CorrectionSources cs = CorrectionSources.getInstance(false);
		    // The sources were rebuilt for this screen, so the wizard's link is found by its name.
		    if (getActivity().getIntent().hasExtra("WizardCorrectionSourceName"))
		    	selected = cs._servers_names.indexOf(getActivity().getIntent().getStringExtra("WizardCorrectionSourceName"));
		    // A name that is not in the list gives -1 from indexOf, and setCorrectionSources then
		    // skips selecting it.
		    cs._selected_index = selected;
		    // Taken once: back from the link's page the screen keeps what the user chose there.
		    getActivity().getIntent().removeExtra("WizardCorrectionSourceSelected");
		    // The list shows the wizard's link without firing the listener; the handler is called directly.
		    if (sharedPreferences != null) sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		    setCorrectionSources();
		    if (sharedPreferences != null) sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		    // Running the handler by hand gives the wizard's choice the same effects as a user's
		    // pick: the index is read back from the list, a new-server entry opens its page, and
		    // otherwise the frame and summary follow the source.
		    if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			    onSharedPreferenceChanged(
			    		getPreferenceScreen().getSharedPreferences(),
			            "radioPreference");
		}
	}
	/**
	 * Unregisters so edits made on a settings page that replaces this fragment don't reach this
	 * handler.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences sharedPreferences = null;
		if (this.getPreferenceScreen() != null)
			sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
		if (sharedPreferences != null)
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * A still-running position read would leave epoch collection and status messages on; stopping
	 * it here turns both off and cancels the timer before the fragment goes away.
	 */
	@Override
	public void onDestroy() {
		if (_timer != null)
			stopReadReceiverTimer();
		super.onDestroy();
	}
	
	
	/**
	 * Reacts to one changed key, whether correction source, reference frame, any antenna field or
	 * the show-offset option, then refreshes all summaries.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// rtkbase preferences
		if (key.equals("radioPreference")) {
			// correction source changed
			ListPreference listPreference = (ListPreference) findPreference(key);
			// The index comes from the list's value; a value not among the entries gives -1.
			CorrectionSources correction_sources = CorrectionSources.getInstance(false);
			correction_sources._selected_index = listPreference.findIndexOfValue(listPreference.getValue());
			// a new server opens its settings page
			if (correction_sources.isNewServerSelected()) {
				configureCorrectionSourcePressed();
			} else {
				// Only radio-type sources are remembered as the last one here; the three internet
				// base protocols are saved by saveRTKBaseSettings when the station is started.
				if (correction_sources.getSelectedCorrectionSource() != null && (
					correction_sources.getSelectedCorrectionSource()._protocol != EProtocol.PROTOCOL_STATIC_IP_BASE &&
					correction_sources.getSelectedCorrectionSource()._protocol != EProtocol.PROTOCOL_NETHUB_BASE &&
					correction_sources.getSelectedCorrectionSource()._protocol != EProtocol.PROTOCOL_NTRIPSERVER_BASE
					)) {
					correction_sources.saveLastCorrectionSource();
				}
				// A source that carries its own reference frame switches the frame list to it
				// before the summary is rebuilt.
				updateReferenceFrameFromCorrectionSource();
				updateCorrectionSourceSummary();
			}
		} else
		if (key.equals("SurveySettings.ReferenceFrame")) {
			ListPreference listPreference = (ListPreference) findPreference(key);
			String newRefFrame = listPreference.getValue();
			CSGUID csid = new CSGUID(newRefFrame);
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			caf.setRefFrame(csid, caf.getRTCM3CSID());
			SurveySettings ss = SurveySettings.getInstance();
			ss.updateReferenceFrameAndNadtoWGS();
			_shouldReturnRTCM3 = false;
		} else
		if (key.equals("BaseSettings.AntennaId") 
			|| key.equals("BaseSettings.AntennaHeight")
			|| key.equals("BaseSettings.AntennaHeightType")
			|| key.equals("BaseSettings.AntennaHeightUnits")
			|| key.equals("BaseSettings.AntennaVerticalHeightOffset")
			|| key.equals("BaseSettings.AntennaUseVerticalHeightOffset")) {
				// Whichever antenna field changed, all of them are read back and checked together,
				// and the antenna is stored in SurveySettings only when every check passes.
				ListPreference antennaIDPreference = (ListPreference) findPreference("BaseSettings.AntennaId");
				EditTextPreference antennaHeightPreference = (JavadEditTextPreference) findPreference("BaseSettings.AntennaHeight");
				ListPreference antennaHeightTypePreference = (ListPreference) findPreference("BaseSettings.AntennaHeightType");
				EditTextPreference antennaVerticalHeightOffsetPreference = (JavadEditTextPreference) findPreference("BaseSettings.AntennaVerticalHeightOffset");
				ListPreference antennaHeightUnitsPreference = (ListPreference) findPreference("BaseSettings.AntennaHeightUnits");
				CheckBoxPreference antennaUseVerticalHeightOffsetPreference = (CheckBoxPreference) findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
				boolean useVerticalHeightOffset = false;
				if (antennaUseVerticalHeightOffsetPreference != null)
					useVerticalHeightOffset = antennaUseVerticalHeightOffsetPreference.isChecked();
				
				SurveySettings ss = SurveySettings.getInstance();
				String antenna_id = "";
				// Because the list was filled from getAntennaIds in order, its index selects the
				// id; an index outside the array leaves the id empty.
				int antennaID_i = antennaIDPreference.findIndexOfValue(antennaIDPreference.getValue());
				AntennaDB adb = AntennaDB.getInstance();
				String[] antenna_ids = adb.getAntennaIds();
				if (antennaID_i >=0 && antennaID_i < antenna_ids.length)
					antenna_id = antenna_ids[antennaID_i];
				AntennaParameters antenna_parameters = adb.getParametersForAntenna(antenna_id);
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				// With the offset enabled, choosing another antenna fills the offset field with
				// that antenna's vertical offset in display units, formatted to three decimals, so
				// 0.1 becomes "0.100".
				if (key.equals("BaseSettings.AntennaId")) {
					if (antenna_parameters != null) {
						if (useVerticalHeightOffset) {
							// setup vertical offset for new antenna
							double vert_height_offset = caf.ToMeasureUnits(antenna_parameters.verticalOffset);
							NumberFormat formatter = new DecimalFormat("#0.000");
							if (antennaVerticalHeightOffsetPreference != null)
								antennaVerticalHeightOffsetPreference.setText(formatter.format(vert_height_offset));
						}
					}
				}
				// Turning the offset on loads the antenna's own offset the same way; turning it
				// off, or having no parameters for the antenna, writes "0.0".
				if (key.equals("BaseSettings.AntennaUseVerticalHeightOffset")) {
					if (useVerticalHeightOffset && antenna_parameters != null) {
						double vert_height_offset = caf.ToMeasureUnits(antenna_parameters.verticalOffset);
						NumberFormat formatter = new DecimalFormat("#0.000");
						if (antennaVerticalHeightOffsetPreference != null)
							antennaVerticalHeightOffsetPreference.setText(formatter.format(vert_height_offset));
					} else {
						if (antennaVerticalHeightOffsetPreference != null)
							antennaVerticalHeightOffsetPreference.setText("0.0");
					}
				}
				// Text ending in "m" or "t" is taken to carry its unit already; other text gets
				// the abbreviation of the unit selected in the units list appended, so a bare
				// "2.5" is parsed in that unit.
				String str_new_antenna_height = antennaHeightPreference.getText().toString();
				if (!str_new_antenna_height.endsWith("m") && !str_new_antenna_height.endsWith("t")) {
					MeasureUnit mu = caf.getMeasureUnitsByPosition(antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue()));
					str_new_antenna_height += mu != null ? mu.abbreviation : "";
				}
				// stringToHeight yields NaN for text it can't parse; a parsed height must also lie
				// between -1000 and 10000, or the setup is refused with a toast.
				double new_antenna_height = caf.stringToHeight( str_new_antenna_height );
				boolean canSetupAntenna = true;
				if (Double.isNaN(new_antenna_height)) {
					showToast(R.string.wrong_antenna_height);
					canSetupAntenna = false;
				}
				else if (new_antenna_height < -1000 || new_antenna_height > 10000) {
					showToast(R.string.wrong_antenna_height);
					canSetupAntenna = false;					
				}
				
				// List index 0 means vertical and any other index slant; without the list the type
				// stays vertical.
				SurveySettings.AntennaHeightType new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
				if (antennaHeightTypePreference != null) {
					if (antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) == 0)
					    new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
				    else
					    new_antenna_height_type = SurveySettings.AntennaHeightType.SLANT;
				}
				// The stored base offset is the default; for vertical setups it is replaced by the
				// field's value, which must lie between -100 and 1000.
				double new_antenna_vertical_offset = ss.getAntenaVerticalHeightOffset(true);
			
				if (new_antenna_height_type != SurveySettings.AntennaHeightType.SLANT) {
					if (antennaVerticalHeightOffsetPreference != null) {
						String str_offset = antennaVerticalHeightOffsetPreference.getText().toString();
						if (!str_offset.endsWith("m") && !str_offset.endsWith("t")) {
							MeasureUnit mu = caf.getMeasureUnitsByPosition(antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue()));
							str_offset += mu != null ? mu.abbreviation : "";
						}
						new_antenna_vertical_offset = caf.stringToHeight( str_offset );
						if (new_antenna_vertical_offset < -100 || new_antenna_vertical_offset > 1000) {
							showToast(R.string.wrong_antenna_vertical_offset);
							canSetupAntenna = false;					
						}
					}
				} else {
					// A slant height is accepted only for an antenna with known parameters whose
					// isOKSlant check passes.
					if (antenna_parameters==null || !antenna_parameters.isOKSlant(new_antenna_height)) {
						showToast(getString(R.string.wrong_slant_height));
						canSetupAntenna = false;
					}
				}
				// On success every value goes to SurveySettings together; on failure nothing is
				// stored and the changed row is reset below.
				if (canSetupAntenna) {
					ss.setAntenna(true, antenna_id, new_antenna_height, new_antenna_height_type, 
								new_antenna_vertical_offset, useVerticalHeightOffset);
				} else {
					// return previous value.
					if (key.equals("BaseSettings.AntennaHeightType")) {
						if (antennaHeightTypePreference != null)
							antennaHeightTypePreference.setValueIndex(0);		// move back to vertical
						updateAntennaVerticalOffsetControls();
					}
					else if (key.equals("BaseSettings.AntennaHeight")) {
						// A rejected height text is reset to "2.0"; for the type and every other
						// key the type goes back to vertical instead.
						antennaHeightPreference.setText("2.0");	
					} else {
						if (antennaHeightTypePreference != null)
							antennaHeightTypePreference.setValueIndex(0);
						updateAntennaVerticalOffsetControls();
					}
				}
				// Type and offset-checkbox changes can add or remove the offset rows, so the
				// controls are redrawn after storing.
				if (key.equals("BaseSettings.AntennaHeightType") || key.equals("BaseSettings.AntennaUseVerticalHeightOffset")) {
					updateAntennaVerticalOffsetControls();
				}	
		}
		// Checked separately, outside the else chain, so it runs after any branch above; the new
		// choice is passed on to ConvertAndFormat.
		if (key.equals("SurveySettings.AntennaShowVerticalHeightOffset")) {
			CheckBoxPreference showVerticalHeightOffset = (CheckBoxPreference)findPreference(key);
			boolean newShowVerticalHeightOffset = showVerticalHeightOffset.isChecked();
			ConvertAndFormat caf = ConvertAndFormat.getInstance();
			caf.setShouldShowAntennaVerticalOffsets(newShowVerticalHeightOffset);
		}
		// Every handled change ends with a summary refresh, so the rows show the values just
		// stored or reset.
		setSummaryForPreferences();
	}
	
	/**
	 * Model and serial read by updateRTKBaseSettings; the base category title uses them only when
	 * both are non-null.
	 */
	public ReceiverInfo _receiverinfo;
	/**
	 * Handler made on the thread that calls updateRTKBaseSettings; the worker posts its row
	 * updates through it.
	 */
	public Handler _h;
	/**
	 * Status handler for starting: messages with what 1 carry text that replaces the progress
	 * dialog's message; startRCVBase and setRTKBaseSettingsInThread send them from the worker.
	 */
	public Handler _h3;
	/**
	 * Status handler for stopping, built the same way as _h3.
	 */
	public Handler _h4;
	/**
	 * The one progress dialog; null means none is open, and showUpdateProgress reuses a non-null
	 * one instead of opening another.
	 */
	public ProgressDialog _progressDialog;
	/**
	 * Set by the dialog's Cancel button and polled by checkTimeAndCancel; creating a new dialog
	 * resets it.
	 */
	public boolean _isCanceled;
	
	public boolean _isWizard = false;

	/**
	 * Static, so they outlive any one fragment instance: saveRTKBaseSettings writes both, and
	 * setRTKBaseSettingsInThread, startRCVBase, onActivityResult and updateRTKBaseSettings read
	 * them.
	 */
	public static RTKBaseParameters _baseParameters;
	public static ServerSettings _serversettings;
	/**
	 * Cached rows for the offset checkbox and value, so updateAntennaVerticalOffsetControls can
	 * put them back after removing them, when findPreference no longer finds them; null until
	 * updateRTKBaseSettings caches them.
	 */
	public Preference _useVerticalOffsetPreference = null,
				_verticalOffsetPreference = null;
	
	/**
	 * Reads the receiver's base setup and modem mode on a worker thread and posts back to fill
	 * every row; a call while the progress dialog is open returns at once.
	 */
	public void updateRTKBaseSettings() {
		if (_progressDialog != null)
			return; // already started progress dialog
		showUpdateProgress(__("Reading setting..."));
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the main thread.
		_h = new Handler();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// read settings in a thread
				readReceiverModemStatus();
				// Receiver queries stay on this worker thread; only the posted runnable touches
				// preferences.
				ReceiverModel rm = ReceiverModel.getInstance();
				_receiverinfo = rm.getReceiverInfo();
				// With both flags clear the setup is read from the receiver; if it reports no
				// antenna id, a default id is chosen by receiver model.
				if (_noUpdateAntenna == false && _noUpdateBasePosition == false) {
					_base = rm.getRTKBaseParameters();
					if (_base.antennaID == null || _base.antennaID.length() == 0) {
						if (rm.isTriumph1())
							_base.antennaID = "JAV_TRIUMPH-1   NONE";
						else if (rm.isTriumph2())
							_base.antennaID = "JAVTRIUMPH_2A   NONE";
						else if (rm.isTriumph3())
							_base.antennaID = "JAVTRIUMPH_3A   NONE";
						else if (rm.isGisMore())
							_base.antennaID = "JAVGISMORE      NONE";
						else
							_base.antennaID = "JAVGRANT_G3     NONE";
					}
					// The site name is the job's next free RTK base name for the prefix "base"
					// plus the base id, so id "7" gives the prefix "base7".
					JobDB jobDB = JobDB.getInstance();
					_base.baseName = jobDB.generateNextRTKBaseName("base" + _base.baseID);
				} else {
					// After the point picker, the parameters saved before leaving are reused; the
					// position flag is cleared here and the antenna flag on the handler side.
					_base = _baseParameters;
					_noUpdateBasePosition = false;
				}
				// Everything in this runnable runs on _h's thread, after the worker has set _base
				// and _receiverinfo.
				_h.post(new Runnable() {
					public void run() {
						setCorrectionSources();
						updateReferenceFrameFromCorrectionSource();
						updateCorrectionSourceSummary();
						
						SurveySettings ss = SurveySettings.getInstance();
						// An antennaSetup of 1 marks a slant setup, whose height is turned from
						// vertical to slant; any other value is the vertical offset in
						// thousandths, taken off the height, so 150 with height 2.150 gives offset
						// 0.150 and height 2.000.
						if (_noUpdateAntenna == false) {
							double curAPCHeight = _base.antennaHeightARP;
							String new_antennaID = _base.antennaID;
							SurveySettings.AntennaHeightType new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
							double new_antenna_vertical_offset = 0.0;
							AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(_base.antennaID);
							if (_base.antennaSetup == 1) {
								new_antenna_height_type = SurveySettings.AntennaHeightType.SLANT;
								if (antenna_parameters != null)
									curAPCHeight = antenna_parameters.computeSlantFromVertical(curAPCHeight);
							} else {
								new_antenna_vertical_offset = (double)_base.antennaSetup / 1000.0;
								curAPCHeight -= new_antenna_vertical_offset;
							}
							ss.setAntenna(true, new_antennaID, curAPCHeight, new_antenna_height_type, 
										new_antenna_vertical_offset, ss.getAntenaUseVerticalHeightOffset(true));
						} else {
							// just read settings from program
							String antennaID = ss.getAntennaID(true);
							// Here _base is filled from the program's antenna settings instead of
							// the receiver's.
							if (_base != null)
								_base.antennaID = antennaID;
							// A slant height is turned to vertical first and the offset added; NaN
							// from a conversion counts as 0, and the full height comes from the
							// antenna's parameters.
							double main_height = ss.getAntennaHeight(true);
							double vertical_offset = ss.getAntenaVerticalHeightOffset(true);
							double full_height = main_height;
							AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(ss.getAntennaID(true));
							if (antenna_parameters != null) {
								SurveySettings.AntennaHeightType antenna_height_type = ss.getAntennaHeightType(true);
								if (antenna_height_type == SurveySettings.AntennaHeightType.SLANT)
									main_height = antenna_parameters.computeVerticalFromSlant(main_height);
								if (Double.isNaN(main_height))
									main_height = 0.0;
								main_height += vertical_offset;
								full_height = antenna_parameters.computeFullHeightFromVertical(main_height, 0.0);
								if (Double.isNaN(full_height))
									full_height = 0.0;
							}
							if (_base != null) {
								_base.antennaHeightARP = main_height;
								// antennaSetup records 1 for slant, else the offset in thousandths
								// truncated to int, so 0.1234 gives 123.
								_base.antennaSetup = ss.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.SLANT 
									? 1 : (int)(vertical_offset*1000); 
								_base.antennaHeightAPC = full_height;
							}
							// Cleared so the next update reads the antenna from the receiver
							// again.
							_noUpdateAntenna = false;
						}

						// Titles the base category with the receiver's model and serial, or a
						// no-connection text when any of them is missing.
						PreferenceCategory pc = (PreferenceCategory)findPreference("rtkbase.base_station");
						String sBaseStation;
						if (_receiverinfo != null && _receiverinfo.Model != null && _receiverinfo.SN != null)
							sBaseStation = __("Base Station: ") + _receiverinfo.Model + " " + _receiverinfo.SN;
						else
							sBaseStation = __("Base Station: No connection");
						if (pc != null)
							pc.setTitle(sBaseStation);
								
						
						// Cached before updateAntennaVerticalOffsetControls may remove these rows,
						// since a removed row can no longer be found by key.
						CheckBoxPreference useVerticalHeightOffset = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
						EditTextPreference verticalHeightOffset = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
						_useVerticalOffsetPreference = useVerticalHeightOffset;
						_verticalOffsetPreference = verticalHeightOffset;
						
						
						ListPreference antennaIDPreference = (ListPreference) findPreference("BaseSettings.AntennaId");
						int antenna_index;
						if (antennaIDPreference != null) {
							// The saved antenna's position selects the list entry; an index
							// outside the list selects entry 0.
							antenna_index = ss.getAntennaIDPosition(true);
							if (antenna_index >= 0 && antenna_index < antennaIDPreference.getEntryValues().length)
								antennaIDPreference.setValueIndex(antenna_index);
							else 
								antennaIDPreference.setValueIndex(0);
						}
						ConvertAndFormat caf = ConvertAndFormat.getInstance();
						double antenna_height;
						JavadEditTextPreference antennaHeightPreference = (JavadEditTextPreference) findPreference("BaseSettings.AntennaHeight");
						// Formatted with Locale.US to three decimals in display units, so the
						// decimal mark is always a point and 2 becomes "2.000".
						antenna_height = ss.getAntennaHeight(true);
						if (antennaHeightPreference != null)
							antennaHeightPreference.setText(
								String.format(Locale.US, "%.3f", caf.ToMeasureUnits(antenna_height))
							);
						// Holds a string resource id; a later problem overwrites an earlier one,
						// and 0 means none, so no toast is shown.
						int errorMessageID = 0;
						ListPreference antennaHeightTypePreference = (ListPreference) findPreference("BaseSettings.AntennaHeightType");
						if (antennaHeightTypePreference != null) {
							// Index 0 is vertical and 1 slant; a slant height that fails the base
							// antenna's check is reported and the list falls back to vertical.
							int antenna_height_type_index = ss.getAntennaHeightType(true) == SurveySettings.AntennaHeightType.VERTICAL ? 0 : 1;
							int h_type_count = antennaHeightTypePreference.getEntryValues() != null ? antennaHeightTypePreference.getEntryValues().length : 0;
							if (antenna_height_type_index >= 0 && antenna_height_type_index < h_type_count) {
								antennaHeightTypePreference.setValueIndex(antenna_height_type_index);
							}
							if (antenna_height_type_index == 1) {
								// slant height has to fit the antenna
								String baseAntennaID = ss.getAntennaID(false);
								AntennaParameters baseAntennaParameters = AntennaDB.getInstance().getParametersForAntenna(baseAntennaID);
								if (baseAntennaParameters == null || baseAntennaParameters.isOKSlant(antenna_height) == false) {
									errorMessageID = R.string.wrong_slant_height;
									antennaHeightTypePreference.setValueIndex(0);
								}
							}
						} else {
							errorMessageID = R.string.error_with_antenna_height;
						}
						// The offset rows are shown or hidden for the type just set before the
						// checkbox and offset text are filled.
						updateAntennaVerticalOffsetControls();
						ss.setUseVerticalOffsetBase();
						TwoStatePreference useVerticalHeightOffsetPreference = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
						if (useVerticalHeightOffsetPreference != null) {
							boolean useVertical = ss.getAntenaUseVerticalHeightOffset(true);
							useVerticalHeightOffsetPreference.setChecked(useVertical);
						}
						EditTextPreference verticalHeightOffsetPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
						if (verticalHeightOffsetPreference != null) {
							double vertical_height_offset = ss.getAntenaVerticalHeightOffset(true);
							vertical_height_offset = caf.ToMeasureUnits(vertical_height_offset);
							NumberFormat formatter = new DecimalFormat("#0.000");
							verticalHeightOffsetPreference.setText(formatter.format(vertical_height_offset));
						}
						
						// checkAntenna rereads the rows as a whole; a nonzero result is a string
						// id that replaces any earlier error and forces the type back to vertical.
						int retVal = checkAntenna();
						if (retVal != 0) {
							if (antennaHeightTypePreference != null)
								antennaHeightTypePreference.setValueIndex(0);
							updateAntennaVerticalOffsetControls();
							errorMessageID = retVal;
						}
						
						// Selects ConvertAndFormat's current unit when its position fits the list.
						int heightUnitsPosition = 0;
						ListPreference antennaHeightUnitsPreference = (ListPreference) findPreference("BaseSettings.AntennaHeightUnits");
						if (antennaHeightUnitsPreference != null) {
							heightUnitsPosition = caf.getMeasureUnitsPosition();
							if (heightUnitsPosition >= 0 && heightUnitsPosition < antennaHeightUnitsPreference.getEntryValues().length)
								antennaHeightUnitsPreference.setValueIndex(heightUnitsPosition);
						} else {
							heightUnitsPosition = caf.getMeasureUnitsPosition();
						}
						
						JavadEditTextPreference baseIDPref = (JavadEditTextPreference) findPreference("baseIDPreference");
						if (baseIDPref != null)
							baseIDPref.setText(_base.baseID);
						
						JavadEditTextPreference siteNamePref = (JavadEditTextPreference) findPreference("siteNamePreference");
						if (siteNamePref != null)
							siteNamePref.setText(_base.baseName);
						
						ListPreference recRatePreference = (ListPreference) findPreference("recRatePreference");
						if (recRatePreference != null) {
							int loggingRatePosition = ss.getLogginRatePosition();
							if (loggingRatePosition >= 0 && loggingRatePosition < recRatePreference.getEntryValues().length)
								recRatePreference.setValueIndex(loggingRatePosition);
						}
						JavadEditTextPreference fileNamePreference = (JavadEditTextPreference) findPreference("fileNamePreference");
						if (fileNamePreference != null) {
							// File names are limited by FileNameInputFilter and to 31 characters
							// while typing.
							final int MAX_FILE_NAME_LENGTH = 31;
							EditText et = fileNamePreference.getEditText();
							if (et != null) {
								et.setFilters(new InputFilter[] { new FileNameInputFilter(), new InputFilter.LengthFilter(MAX_FILE_NAME_LENGTH)});
							}
							fileNamePreference.setText(ss._fileName);
						}
						
						// Base altitudes include the antenna height, so subtracting the ARP height
						// gives the mark, 102.0 minus 2.0 giving 100.0; fromNAD83 then applies
						// NAD2WGS to that position before it is shown.
						CoordinatePickerPreference coordinatePreference = (CoordinatePickerPreference)findPreference("coordPreference");
						Coordinate coord = Coordinate.WGS84Coordinate(
							_base.latitude_arp,
							_base.longitude_arp,
							_base.altitude_arp-_base.antennaHeightARP);
						fromNAD83(coord);
						if (coordinatePreference != null)
							setCoordinateForPosition(coordinatePreference, coord);
						
						updateCorrectionSourceSummary();
						
						// The dialog closes before any error toast, and summaries are refreshed
						// last from the filled rows.
						closeProgressDialog();
						if (errorMessageID != 0) {
							showToast(errorMessageID);
						}
						setSummaryForPreferences();
					}
				});
			}
		});
		t.start();
	}
	
	/**
	 * Makes the reference frame follow the selected source: when the source has a frame that
	 * differs from ConvertAndFormat's, the list selects it (entry 0 if missing) and it becomes
	 * current; a null source or frame changes nothing.
	 */
	public void updateReferenceFrameFromCorrectionSource() {
		ServerSettings ss = CorrectionSources.getInstance(false).getSelectedCorrectionSource();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		CSGUID refframe = caf.getReferenceFrame();
		
		CSGUID cs_rcv = null;
		if (ss != null)
			cs_rcv = ss._refframe;
		if (cs_rcv != null) {
			if (cs_rcv.equals(refframe) == false) {
				ListPreference listPreference = (ListPreference) findPreference("SurveySettings.ReferenceFrame");
			    int prefIndex = listPreference.findIndexOfValue(cs_rcv.toString());
			    listPreference.setValueIndex(prefIndex >= 0 ? prefIndex : 0);
			    caf.setRefFrame(cs_rcv, caf.getRTCM3CSID());
			}
		}
	}
	
	/**
	 * Sets each row's summary from its current value, walking every key in the default
	 * SharedPreferences and skipping keys with no row on this screen, then titles the start and
	 * stop rows from _gsm and the selected source.
	 */
	@Override
	public void setSummaryForPreferences() {
		if (getActivity() == null)
			return;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final Map<String, ?> sprefmap = sharedPreferences.getAll();
		for (String key : sprefmap.keySet()) {
			Preference preference = findPreference(key);
			
			if (preference != null){
				// Lists show the chosen entry's label and text rows their text; the cast requires
				// every EditTextPreference found here to be the project's own subclass.
				if (preference instanceof ListPreference) {
					ListPreference listPreference = (ListPreference) preference;
					preference.setSummary(listPreference.getEntry());
				} else if (preference instanceof EditTextPreference) {
					JavadEditTextPreference editTextPreference = (JavadEditTextPreference) preference;
					preference.setSummary(editTextPreference.getText());
				} else
				if (preference instanceof CoordinatePickerPreference) {
					CoordinatePickerPreference editTextPreference = (CoordinatePickerPreference) preference;
					String[] names = editTextPreference.getNames();
					String[] pos = editTextPreference.getPosition();
					// Needs at least three names and values; the summary has one line per axis:
					// the name padded to 16 '!' widths, the value padded to 25, and a WGS84 value
					// when the working system is not WGS84.
					if (names != null && pos != null)
						if (names.length > 2 && pos.length > 2) {
							ConvertAndFormat caf = ConvertAndFormat.getInstance();
							Coordinate c = caf.stringsToCoordinate(pos, caf.getCWS().csid);
							String s[] = { "", "", ""};
							// The third column comes from a converted, NAD-shifted copy; when that
							// copy is near zero on every axis, the displayed values become dashes.
							if (c.csid.equals(CSGUID.WGS84GUID()) == false) {
								Coordinate cWGS84 = c.clone();
								caf.toWGS84(cWGS84);
								toNAD83(cWGS84);
								s = caf.coordinateToStrings(cWGS84);
								if (isNullCoordinate(cWGS84))
									pos = new String[] { "---", "---", "---" };
							}
							String summary = 
									String.format("%s: %s %s\n%s: %s %s\n%s: %s %s", 
										strLen(names[0], 16), strLen(pos[0], 25), s[0],
										strLen(names[1], 16), strLen(pos[1], 25), s[1],
										strLen(names[2], 16), strLen(pos[2], 25), s[2]
										);
							preference.setSummary(summary);
						}
				} else if (key.equals("enableRecPreference")) {
					// The recording switch decides whether the file name and rate rows can be
					// edited, using the stored boolean with false as default.
					boolean rec = sharedPreferences.getBoolean("enableRecPreference", false);
					Preference p;
					p = findPreference("fileNamePreference");
					p.setEnabled(rec);
					p = findPreference("recRatePreference");
					p.setEnabled(rec);
				}
			}
		}
		// and set to startStationPreference proper title
		String strStartBase = __("Start Station");
		// The start title depends on the modem mode: "off" gives a plain start, "uhf" or "fh" a
		// restart plus a stop summary naming the radio; null or other modes keep the defaults.
		String strStopBase = "";
		if (_gsm != null && _gsm.equals("off")) {
			strStartBase = __("Start station");
		}
		else if (_gsm != null && _gsm.equals("uhf")) {
			strStartBase = __("Restart station");
			strStopBase += __("Stop station with UHF radio");
		}
		else if (_gsm != null && _gsm.equals("fh")) {
			strStartBase = __("Restart station");
			strStopBase += __("Stop station with FH radio");
		}
		// The title takes only the base text; the suffixes below go into the summary, where source
		// index 0 means no radio setup.
		Preference p = findPreference("startStationPreference");
		CorrectionSources cs = CorrectionSources.getInstance(false);
		if (p != null)
			p.setTitle(strStartBase);
		EProtocol protocol = cs.getSelectedSourceType();
		if (cs._selected_index == 0)
			strStartBase += " " + __("without radio setup");
		else
			if (protocol == EProtocol.PROTOCOL_FH)
				strStartBase += " " + __("with FH radio");
			else if (protocol == EProtocol.PROTOCOL_UHF)
				strStartBase += " " + __("with UHF radio");
			else if (protocol == EProtocol.PROTOCOL_CSD)
				strStartBase += " " + __("with Direct Call (CSD)");
        	else if (protocol == EProtocol.PROTOCOL_GENERIC_RADIO)
				strStartBase += " " + __("with Generic radio");
    		else
    			if (protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
    				strStartBase += " " + __("with RCV (TCP)");
        		else
        			if (protocol == EProtocol.PROTOCOL_NETHUB_BASE)
        				strStartBase += " " + __("with NetHub/PELTETRO");
        			else
            			if (protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
            				strStartBase += " " + __("with NtripServer");

		final CorrectionSources correctionSources = CorrectionSources.getInstance(false);
		ServerSettings ss = correctionSources.getSelectedCorrectionSource();
		// Radio sources add where the radio is connected, internet base sources add how the
		// receiver reaches the Internet; unmatched values add nothing.
		if (protocol == EProtocol.PROTOCOL_UHF
			|| protocol == EProtocol.PROTOCOL_FH
			|| protocol == EProtocol.PROTOCOL_GENERIC_RADIO
			) {
			if (ss != null) {
				ERadioConnectedTo connected_to = ss._base_radio_connected_to;
				if (connected_to == ERadioConnectedTo.BLUETOOTH_B)
					strStartBase += " " + __("connected to Bluetooth B");
					else
						if (connected_to == ERadioConnectedTo.SERIAL_B)
							strStartBase += " " + __("connected to Serial B");
					else
							if (connected_to == ERadioConnectedTo.INTERNAL)
								strStartBase += " " + __("connected to Internal Modem");
			}
		} else
			if (protocol == EProtocol.PROTOCOL_STATIC_IP_BASE
					|| protocol == EProtocol.PROTOCOL_NETHUB_BASE
					|| protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE
					) {
					if (ss != null) {
						EInternetConnectedTo connectedTo = ss._base_internet_connected_to;
						if (connectedTo == ServerSettings.EInternetConnectedTo.CONTROLLER) 
							strStartBase += " " + __("Internet via Android");
						else if (connectedTo == ServerSettings.EInternetConnectedTo.WIFI)
							strStartBase += " " + __("Internet via WiFi");
						else if (connectedTo == ServerSettings.EInternetConnectedTo.GSM_3G)
							strStartBase += " " + __("Internet via 3G/GPRS");
						else if (connectedTo == ServerSettings.EInternetConnectedTo.LAN)
							strStartBase += " " + __("Internet via LAN");
					}
					
			}
		if (p != null)
			p.setSummary(strStartBase.toString());
		// The stop row's summary stays empty unless a UHF or FH mode was read.
		p = findPreference("stopStationPreference");
		if (p != null)
			p.setSummary(strStopBase);

	}
	
	/**
	 * Shifts a WGS84 coordinate in place through WGS2NAD; coordinates in any other system are left
	 * alone, and the csid stays WGS84 after the shift.
	 */
	public void toNAD83(Coordinate coordinate) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		if (coordinate.csid.equals(CSFavorite.WGS84GUID())) {
			// need to convert
			double lat_nad[] = new double[1];
			// One-element arrays act as output parameters; angles go in as radians and come back
			// converted to degrees.
			double lon_nad[] = new double[1];
			double h_nad[] = new double[1];
			caf.WGS2NAD(
					DEG2RAD.Deg2Rad(coordinate.lat()), 
					DEG2RAD.Deg2Rad(coordinate.lon()), 
					coordinate.alt(), 
					lat_nad, 
					lon_nad,  
					h_nad); 
			coordinate.setLat(DEG2RAD.Rad2Deg(lat_nad[0]));
			coordinate.setLon(DEG2RAD.Rad2Deg(lon_nad[0]));
			coordinate.setAlt(h_nad[0]);
		}
	}
	
	/**
	 * Applies NAD2WGS to the coordinate whatever its csid and then labels it WGS84;
	 * updateRTKBaseSettings uses it on base positions, which saveRTKBaseSettings and
	 * onActivityResult store after toNAD83.
	 */
	public void fromNAD83(Coordinate coordinate) {
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		double lat_nad[] = new double[1];
		double lon_nad[] = new double[1];
		double h_nad[] = new double[1];
		caf.NAD2WGS(
			DEG2RAD.Deg2Rad(coordinate.lat()), 
			DEG2RAD.Deg2Rad(coordinate.lon()), 
			coordinate.alt(), 
			lat_nad, 
			lon_nad,  
			h_nad);
		coordinate.setLat(DEG2RAD.Rad2Deg(lat_nad[0]));
		coordinate.setLon(DEG2RAD.Rad2Deg(lon_nad[0]));
		coordinate.setAlt(h_nad[0]);
		coordinate.csid = CSFavorite.WGS84GUID();
	}
	
	// pads S with "!" until it is as wide as len "!" characters, then shows the padding as spaces
	public String strLen(String S, int len) {
		
		// The target width is that of len '!' characters measured with a default Paint, so the
		// result lines up by pixel width rather than by character count.
		String sexample = "";
		while (sexample.length() < len)
			sexample += "!";
		
		Paint myPaint = new Paint();
		Rect boundsExample = new Rect();
		Rect realExample = new Rect();
		myPaint.getTextBounds(sexample, 0, sexample.length(), boundsExample);
		
		// One '!' is appended per pass until S is at least as wide as the target, and the loop
		// stops trying once S reaches 100 characters.
		do {
			myPaint.getTextBounds(S, 0, S.length(), realExample);
			int widthReal = realExample.width();
			if (widthReal >= boundsExample.width()) {
				
				return S.replace("!", " ");
			}
			S += "!";
		} while (S.length() < 100);
		
		return S;
	}
	
	/**
	 * Builds the correction-source row's summary from CorrectionSources, and for the three
	 * internet base protocols appends the IP address of the link in use.
	 */
	public void updateCorrectionSourceSummary() {
		final CorrectionSources correctionSources = CorrectionSources.getInstance(false);
		String strSources = correctionSources.getSummaryForCorrectionSource(getActivity());
		EProtocol protocol = correctionSources.getSelectedSourceType();
		if (protocol == EProtocol.PROTOCOL_STATIC_IP_BASE
		|| protocol == EProtocol.PROTOCOL_NETHUB_BASE
		|| protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE
		)  {
			ServerSettings ss = correctionSources.getSelectedCorrectionSource();
			// 0 stands for the controller link and is also the fallback when no source or no known
			// link is set, so the Android address is shown then.
			int internet_IP_source = 0;
			if (ss != null) {
				EInternetConnectedTo connectedTo = ss._base_internet_connected_to;
				if (connectedTo == ServerSettings.EInternetConnectedTo.CONTROLLER) 
					internet_IP_source = 0;
				else if (connectedTo == ServerSettings.EInternetConnectedTo.WIFI)
					internet_IP_source = 1;
				else if (connectedTo == ServerSettings.EInternetConnectedTo.GSM_3G)
					internet_IP_source = 2;
				else if (connectedTo == ServerSettings.EInternetConnectedTo.LAN)
					internet_IP_source = 3;
			}
			// Wi-Fi, 3G and LAN addresses come from the receiver and are added only when
			// non-empty.
			if (internet_IP_source == 1 || internet_IP_source == 2 || internet_IP_source == 3) {
				CurrentIPAddresses current_IP = ReceiverModel.getInstance().getCurrentIPAddresses();
				if (internet_IP_source == 1) {
					if (current_IP.wlanIP != null && current_IP.wlanIP.length() > 0)
						strSources += __("WLAN IP Address:") + current_IP.wlanIP + "\n";
				}
				if (internet_IP_source == 2) {
					if (current_IP.gprsIP != null && current_IP.gprsIP.length() > 0)
						strSources += __("3G IP Address:") + current_IP.gprsIP + "\n";
				}
				if (internet_IP_source == 3) {
					if (current_IP.lanIP != null && current_IP.lanIP.length() > 0)
						strSources += __("LAN IP Address:") + current_IP.lanIP + "\n";
				}
			} else
			if (internet_IP_source == 0) {
				String ip = EthernetEnumerator.getIpAddress();
				strSources += __("Android IP Address:") + ip + "\n";
			}
			
		}
		Preference settingsRadioPreference = findPreference("settingsRadioPreference");
		if (settingsRadioPreference != null) {
			settingsRadioPreference.setSummary(strSources);
		}
	}
	
	/**
	 * Fills a connected-to list with the choices for the selected source and receiver model,
	 * keeping the previous value when the new list still has it.
	 */
	public static void updateListOfConnectedToItems(ListPreference connectedToRadioPreference) {
	       CorrectionSources correctionSources = CorrectionSources.getInstance(false);
	       
			ReceiverModel modelInstance = ReceiverModel.getInstance();
			boolean isTriumph1 = modelInstance.isTriumph1();
			boolean isTriumph2 = modelInstance.isTriumph2();
			boolean isTriumph3 = modelInstance.isTriumph3(); 
			boolean isSigma = modelInstance.isSigma();
			boolean isMaxor = modelInstance.isMaxor();

			boolean isInternet = false;
			boolean isRadio = false;
			boolean isCSD = false;
			ServerSettings ss = correctionSources.getSelectedCorrectionSource();
			if (ss != null)
				isInternet =  (ss._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE 
				|| ss._protocol == EProtocol.PROTOCOL_NETHUB_BASE
				|| ss._protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE);
			if (ss != null) 
				isCSD = (ss._protocol == EProtocol.PROTOCOL_CSD ); 
			// Radio means any non-internet source, including no source at all; when several model
			// checks are true, the last matching one sets the array.
			isRadio = (isInternet == false) ;
			int resID = R.array.connected_to_array;
			if (isInternet) {
				resID = R.array.connected_to_array_internet;
				if (isTriumph1)
					resID = R.array.connected_to_array_internet_triumph1;
				if (isTriumph2)
					resID = R.array.connected_to_array_internet_triumph2;
				if (isTriumph3)
					resID = R.array.connected_to_array_internet_triumph3;
				if (isSigma)
					resID = R.array.connected_to_array_internet_sigma;
				if (isMaxor)
					resID = R.array.connected_to_array_internet_maxor;
			} else
			if (isRadio) {
				resID = R.array.connected_to_array_radio;
				if (isTriumph1)
					resID = R.array.connected_to_array_radio_triumph1;
				if (isTriumph2)
					resID = R.array.connected_to_array_radio_triumph2;
				if (isTriumph3)
					resID = R.array.connected_to_array_radio_triumph3;
				if (isSigma)
					resID = R.array.connected_to_array_radio_sigma;
				if (isMaxor)
					resID = R.array.connected_to_array_radio_maxor;
			} else
			if (isCSD) {
				if (isTriumph1)
					resID = R.array.connected_to_array_csd_triumph1;
				else if (isSigma)
					resID = R.array.connected_to_array_csd_sigma;
				else if (isMaxor)
					resID = R.array.connected_to_array_csd_maxor;
			}
			// The value is read before the entries change so it can be reselected by value; a
			// value missing from the new list falls back to index 0.
			String oldValue = connectedToRadioPreference.getValue();
			connectedToRadioPreference.setEntries(resID);
			connectedToRadioPreference.setEntryValues(resID);
			int prefValueIndex = connectedToRadioPreference.findIndexOfValue(oldValue);
			if (isCSD == true && connectedToRadioPreference.getEntryValues().length > 0)
				connectedToRadioPreference.setValueIndex(0);		// internal
			
			if (prefValueIndex == -1)
				prefValueIndex = 0;
			if (prefValueIndex >=0 && prefValueIndex < connectedToRadioPreference.getEntryValues().length)
				connectedToRadioPreference.setValueIndex(prefValueIndex);
			// Internet sources get the Internet title, all others the connected-to title.
			if (isInternet) {
				connectedToRadioPreference
				.setTitle(R.string.string_internet_from_xml);
			} else
				connectedToRadioPreference
				.setTitle(R.string.connected_to_2);
	}
			
	/**
	 * Selects the list row for a radio connection: Bluetooth 0, serial 1, internal 2; null
	 * arguments, other values or an index past the list change nothing.
	 */
	public static void setConnectedToRadio(ListPreference connectedToRadioPreference, ERadioConnectedTo connectedTo) {
		if (connectedTo != null && connectedToRadioPreference != null) {
			int radioIndex = -1;
			if (connectedTo == ERadioConnectedTo.BLUETOOTH_B)
				radioIndex = 0;
			else if (connectedTo == ERadioConnectedTo.SERIAL_B)
				radioIndex = 1;
			else if (connectedTo == ERadioConnectedTo.INTERNAL)
				radioIndex = 2;
			int nValues = 0;
			if (connectedToRadioPreference.getEntryValues() != null)
				nValues = connectedToRadioPreference.getEntryValues().length;
			if (radioIndex >=0 && radioIndex < nValues)
				connectedToRadioPreference.setValueIndex(radioIndex);
		}
	}

	/**
	 * Same for an Internet link: controller 0, Wi-Fi 1, 3G 2, LAN 3; unlike the radio version, the
	 * list itself must be non-null.
	 */
	public static void setConnectedToInternet(ListPreference connectedToRadioPreference, EInternetConnectedTo connectedTo) {
		if (connectedTo == null)
			return;
		int radioIndex = -1;
		if (connectedTo == EInternetConnectedTo.CONTROLLER)
			radioIndex = 0;
		else if (connectedTo == EInternetConnectedTo.WIFI)
			radioIndex = 1;
		else if (connectedTo == EInternetConnectedTo.GSM_3G)
			radioIndex = 2;
		else if (connectedTo == EInternetConnectedTo.LAN)
			radioIndex = 3;
		int nValues = 0;
		if (connectedToRadioPreference.getEntryValues() != null)
			nValues = connectedToRadioPreference.getEntryValues().length;
		if (radioIndex >=0 && radioIndex < nValues)
			connectedToRadioPreference.setValueIndex(radioIndex);
	}
	
	
	/**
	 * Opens the single spinner dialog or, if one exists, only swaps its message; back presses and
	 * outside taps can't close it, only Cancel, which flags _isCanceled for checkTimeAndCancel to
	 * report.
	 */
	public final
		void showUpdateProgress(String message) {
			if (_progressDialog == null) {
				_isCanceled = false;
				// No dialog is created for a missing or finishing activity; _progressDialog then
				// stays null.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				_progressDialog = new ProgressDialog(getActivity());
		        _progressDialog.setCancelable(false);
		        _progressDialog.setCanceledOnTouchOutside(false);
		        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        _progressDialog.setButton(
		        		DialogInterface.BUTTON_NEGATIVE, 
		        		getString(R.string.button_cancel),
		        		new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				_isCanceled = true;
		        				closeProgressDialog();
				        	}
				});
		        _progressDialog.setMessage(message);
				_progressDialog.show();
			} else {
				_progressDialog.setMessage(message);
			} 
		}

	/**
	 * Dismisses and forgets the dialog; with no live activity the reference is dropped without
	 * dismissing.
	 */
	public final
		void closeProgressDialog() {
		    Activity a = getActivity();
		    if (a == null || a.isFinishing()) {
		    	_progressDialog = null;
		    	return;
		    } 
		    if (_progressDialog != null)
				if (_progressDialog.isShowing()) {
					_progressDialog.dismiss();
					_progressDialog = null;
				}
		}	

	
	public
		final long MAX_SETUP_TIME = 1000*60*10; 	// not more then 10 min 
	
	/**
	 * Start time of the current setup, set by setRTKBaseSettingsInThread and compared with
	 * MAX_SETUP_TIME, which is 600000 ms.
	 */
	public long _time00;
	
	/**
	 * Returns the cancel text first, then the timeout text, or null to continue; workers call it
	 * between steps and return its text as their error.
	 */
	public String checkTimeAndCancel() {
				if (_isCanceled)
					return __("Cancelled by user");
				if (System.currentTimeMillis()- _time00 > MAX_SETUP_TIME) {
					return  __("Time out");
				}		
				return null;
		}
	
		/**
		 * Runs on a worker thread: validates and stores the screen, reconfigures the receiver's
		 * correction link if asked, sends the base parameters, starts logging, checks that an
		 * internal UHF radio transmits, and records the base in the job. Returns "" on success or
		 * the first error text.
		 */
		public
			String setRTKBaseSettingsInThread(boolean setupRadio) {
				
				_time00 = System.currentTimeMillis();
				
				// dontcheckPosition is false here, so a position that won't convert to WGS84 stops
				// the start; saving also sets _serversettings, which stays null when setupRadio is
				// false.
				String saveString = saveRTKBaseSettings(false, setupRadio);
				if (saveString != null && saveString.length() > 0)
					return saveString;
				ReceiverModel rm = ReceiverModel.getInstance();

				// now setup corrections parameters
				if (_serversettings != null) {
					// A source of unknown protocol skips all link setup, but the base parameters
					// are still sent.
					if (_serversettings._protocol != ServerSettings.EProtocol.PROTOCOL_UNKNWON) {
						SurveyModel sm = SurveyModel.getInstance();
						
						rm.dmWrappedCorrections();

						rm.dm("/dev/blt/b");
						rm.dm("/dev/ser/b");
						if (rm.isTriumph2() == false) {
							rm.dm(rm.GSM());
							rm.dm(rm.UHF());
						}
						rm.dm("/dev/tcpcl/a");
						// Before the new link is set up, the controller-side client and server
						// services are stopped and the receiver's TCP client mode is turned off.
						sm.stopNtrip(); 				// stop already working 
						sm.stopNetHub();
						sm.stopRCVServer();
						sm.stopNtripServer();
						rm.setTCPClientMode("off");
						rm.exitAIM();				// switch to command
						if (checkTimeAndCancel() != null)
							return checkTimeAndCancel();
						
						// Model checks are read once here and reused for the port and modem
						// choices below.
						final boolean triumph1 = rm.isTriumph1();
						final boolean triumph1M = rm.isTriumph1M();
						final boolean triumph2 = rm.isTriumph2();
						final boolean isSigma = rm.isSigma();
						final boolean isOmega = rm.isOmega();
						final boolean isMaxor = rm.isMaxor();
						final boolean isTriumph3 = rm.isTriumph3();
						boolean isMaxorOrSigma = isSigma || isMaxor;
						// Modems a and b are switched off on every model, c and d only on the
						// listed ones; the ports' input mode is then set to "cmd".
						rm.setPortMode("modem/a", "off");
						rm.setPortMode("modem/b", "off");
						if (triumph1 || triumph1M || isMaxorOrSigma || isOmega || isTriumph3) {
							rm.setPortMode("modem/c", "off");
							rm.setPortMode("modem/d", "off");
						}
						rm.setPortInputMode("dev/tcpcl/a", "cmd");
						rm.setPortInputMode("dev/blt/b", "cmd");
						rm.setPortInputMode("dev/ser/b", "cmd");
						if (triumph1 || triumph1M || isMaxorOrSigma) {
							rm.setPortInputMode("dev/ser/c", "cmd");
							rm.setPortInputMode("dev/ser/d", "cmd");
						}
						if (isOmega || isTriumph3)
							rm.setPortInputMode("dev/mdm/a", "cmd");
						if (checkTimeAndCancel() != null)
							return checkTimeAndCancel();
						// The modem code is picked from correctionPort by a chain of checks where
						// a later match overrides an earlier one; 98 is kept when none matches,
						// "dev/mdm/a" yields 97 and "dev/ser/c" yields 99.
						if (_baseParameters != null) {
							char modemPort = 98;
							if (_baseParameters.correctionPort.equals("dev/ser/c"))
								modemPort = (char)99;
							if (_baseParameters.correctionPort.equals("dev/ser/a"))
								modemPort = (char)97;
							if (_baseParameters.correctionPort.equals("dev/ser/d"))
								modemPort = (char)99;
							if (_baseParameters.correctionPort.equals("dev/blt/b"))
								if (triumph1 || triumph1M)
									modemPort = (char)100;
								else if (triumph2)
									modemPort = (char)98;
							if (_baseParameters.correctionPort.equals("dev/ser/b"))
								modemPort = 98;
							if (_baseParameters.correctionPort.equals("dev/ser/c"))
								modemPort = 99;
							if (_baseParameters.correctionPort.equals("dev/mdm/a"))
								modemPort = 97;
								
							_baseParameters.correctionModem = modemPort;
							
							if (_serversettings != null) {
								// FH: for two model groups an internal "dev/ser/c" port is swapped
								// for rm.UHF(); then the radio is configured and polled once a
								// second, up to 60 times, until its state is "ready".
								if ((_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH)) {
									if (_serversettings._fh != null) {
										if (_baseParameters.correctionPort.equals("dev/ser/c"))
											if (triumph1 || triumph1M)
												_baseParameters.correctionPort = rm.UHF();
										_serversettings._fh.makeForBase();
										if (rm.setFHModemParameters(_serversettings._fh, _baseParameters.correctionModem) == false) {
											return __("Can't setup FH radio!");
										}
										if (checkTimeAndCancel() != null)
											return checkTimeAndCancel();
										int FHRadioTryFrec = 60;
										// wait until the radio is ready
										boolean isFHRadioOK = false;
										for (int tries=0; tries < FHRadioTryFrec; tries++) {
											// An "err" state ends the start at once with the
											// modem's own error text; any other state waits a
											// second and tries again.
											String modemState = rm.getModemState(_baseParameters.correctionModem);
											if (modemState.equals("err")) {
												String mse = rm.getModemError(_baseParameters.correctionModem);
												return String.format(__("FH radio error! (%s)"), mse);
											}
											else if (modemState.equals("ready")) {
												isFHRadioOK = true;
												break;
											}
											if (checkTimeAndCancel() != null)
												return checkTimeAndCancel();
											try {
												Thread.sleep(1000);	
											} catch (InterruptedException e) {
											} 
										}
										if (isFHRadioOK == false)
											return __("Can't start FH radio");
									} else
										Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._fh == null");
								}
								// UHF: same port swap and configuration, then up to 120 one-second
								// polls; a failed setUHFModemParameters result is reported by its
								// name.
								if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF) {
									if (_serversettings._uhf != null) {
										if (_baseParameters.correctionPort.equals("dev/ser/c"))
											if (triumph1 || triumph1M)
												_baseParameters.correctionPort = rm.UHF();
										_serversettings._uhf.makeForBase();
										ReceiverModel.ESetupUHFResult uhf_result = rm.setUHFModemParameters(_serversettings._uhf, _baseParameters.correctionModem);
										if (uhf_result != ReceiverModel.ESetupUHFResult.OK) {
											String perr = uhf_result.toString();
											return String.format(__("Can't setup UHF radio! (Error=#%s)"), perr);
										}
										if (checkTimeAndCancel() != null)
											return checkTimeAndCancel();
										int UHFRadioTryFrec = 120;
										// wait until the radio is ready
										boolean isUHFRadioOK = false;
										String oldUHFModemState = "";
										for (int tries=0; tries < UHFRadioTryFrec; tries++) {
											String modemState = rm.getModemState(_baseParameters.correctionModem);
											// Each new state is sent to _h3 once, so the dialog
											// shows the start text followed by UHF(state) only
											// when the state changes.
											if (modemState != null && modemState.equals(oldUHFModemState) == false) {
												String s = __("Starting RTK base station") + " UHF(" + modemState + ") ...";
												Message.obtain(_h3, 1, s).sendToTarget();
												oldUHFModemState = modemState;
											}
											if (modemState.equals("err")) {
												String mse = rm.getModemError(_baseParameters.correctionModem);
												return String.format(__("UHF radio error! (%s)"), mse);
											}
											else if (modemState.equals("ready")) {
												isUHFRadioOK = true;
												break;
											}
											if (checkTimeAndCancel() != null)
												return checkTimeAndCancel();
											try {
												Thread.sleep(1000);	
											} catch (InterruptedException e) {
											} 
										}
										if (isUHFRadioOK == false)
											return __("Can't start UHF radio");
									} else
										Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._uhf == null");
								}
								// CSD: the modem's current mode is polled up to 120 times a second
								// apart; "slave" or "ready" counts as ready and "err" fails with
								// the modem's error.
								if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD) {
									if (_serversettings._csd != null) {
										_serversettings._csd.makeForBase();
										if (rm.setCSDParameters(_serversettings._csd, _baseParameters.correctionModem) == false) {
											return __("Can't setup Direct Call (CSD)!");
										}
										if (checkTimeAndCancel() != null)
											return checkTimeAndCancel();
										int modemTryFrec = 120;
										// wait until the modem is ready
										boolean isOK = false;
										for (int tries=0; tries < modemTryFrec; tries++) {
											String modemState = rm.getModemCurMode(_baseParameters.correctionModem);
											if (modemState.equals("err")) {
												String mse = rm.getModemError(_baseParameters.correctionModem);
												return String.format(__("GSM radio error! (%s)"), mse);
											}
											else if (modemState.equals("slave") || modemState.equals("ready")) {
												isOK = true;
												break;
											}
											if (checkTimeAndCancel() != null)
												return checkTimeAndCancel();
											try {
												Thread.sleep(1000);	
											} catch (InterruptedException e) {
											} 
										}
										if (isOK == false)
											return __("Can't start GSM radio to base mode");
									} else
										Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._csd == null");
								}
								// Generic radio: configured on correctionPort instead of a modem
								// code, with no readiness wait.
								if (_serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
									if (_serversettings._generic_radio != null) {
										if (rm.setGenericModemParameters(_serversettings._generic_radio, _baseParameters.correctionPort) == false) {
											return __("Can't setup Generic radio!");
										}
										if (checkTimeAndCancel() != null)
											return checkTimeAndCancel();
									} else
										Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._generic_radio == null");
								}
								// Internet base protocols hand over to startRCVBase, whose
								// non-empty text is the error.
								if ( _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE 
								|| _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
								|| _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE
								) {
									if (_serversettings._rcvbase != null) {	
										String errorRCV = startRCVBase();
										if (errorRCV != null && errorRCV.length() > 0)
											return errorRCV;
										if (checkTimeAndCancel() != null)
											return checkTimeAndCancel();
									} else
										Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings._rcv == null");
								}
								
							} else {
								Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._serversettings == null");
							}
							
						}
					}
				}
				// setRTKBaseParameters returns a string resource id on failure and 0 on success.
				if (_baseParameters != null) {
					int err_base = rm.setRTKBaseParameters(_baseParameters);
					if (err_base != 0)
						return getString(err_base);
				} else {
					Log.e("JAVAD", "RTKBaseActivity.setRTKBaseSettings: RTKBaseActivity._baseParameters == null");
				}
				
				if (checkTimeAndCancel() != null)
					return checkTimeAndCancel();
				// The survey type is set to base before logging starts; stopRTKBaseStationInThread
				// sets it back to OFF.
				SurveySettings ss =  SurveySettings.getInstance();
				ss._surveyType = SurveySettings.SurveyType.BASE_RTK;
				SwitchPreferenceCompat enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
				boolean isReceiverfileIsActive = enableRecPreference.isChecked();
				
				// Logging starts only with a non-empty file name and the recording switch on, and
				// needs at least 1024 free in the receiver's memory as getFreeMemory reports it.
				if (ss._fileName != null)
					if (ss._fileName.length() > 0 && isReceiverfileIsActive) {
						final long myreservedspace = 1024;	
						long receiverfreespace = rm.getFreeMemory();
						if (receiverfreespace < myreservedspace)
							return __("Not enough memory in the receiver!");
						if (rm.startReceiverFile(ss._fileName, ss._FileLoggingRate) == false)
							return __("Can't start logging to receiver file!");
						
						// The start events record the antenna id and height: the ARP height with
						// three decimals, such as "1.500", or for slant setups the slant height
						// with an "s" suffix, such as "1.600s".
						if (_baseParameters != null) {
							DecimalFormat df = new DecimalFormat("0.000");
							String sHeight = "" + df.format(_baseParameters.antennaHeightARP);
							if (_baseParameters.antennaSetup == 1) {
								AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(_baseParameters.antennaID);
								if (antenna_parameters != null)
									sHeight = "" + df.format(antenna_parameters.computeSlantFromVertical(_baseParameters.antennaHeightARP)) + "s"; 
							}
							if (rm.writeStartEvents(true, _baseParameters.antennaID, sHeight, ss._fileName, "BASESTATION", "") == false)
								return __("Can't write info into receiver file");
						}
						
					}
				if (checkTimeAndCancel() != null)
					return checkTimeAndCancel();
				
				SurveyModel sm =  SurveyModel.getInstance();
				sm.writeSurveyInfoNotes();
				// The transmit check runs only for a UHF start with radio setup and an internal
				// radio; one model is skipped when the correction period exceeds 1.0.
				if (_serversettings != null && _serversettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF && setupRadio) {
					// we have to check internal UHF radio start sending data
					if (_serversettings._base_radio_connected_to == ERadioConnectedTo.INTERNAL) {
						boolean isTriumph3AndLongRange = rm.isTriumph3() && _serversettings._correction_period > 1.0;
						if (isTriumph3AndLongRange == false) {
							// Modem code 99 is used unless one of two model checks is true, which
							// selects 97.
							char modemID = 99;
							boolean isModemC = rm.isOmega() || rm.isTriumph3();
							if (isModemC)
								modemID = 97;
							boolean uhfStarted = false;
							int start_uhf_try_count = 30, sleep_between_uhf_tries_interval=300;
							// A negative starting message count skips polling and fails; otherwise
							// up to 30 polls 300 ms apart, about 9 s, wait for the count to rise
							// above the start.
							int UHF_message_id_number_start = rm.getUHFInternalMessageCount(modemID);

							if (UHF_message_id_number_start >= 0) {
								for (int i=0; i< start_uhf_try_count; i++) {
									int UHF_message_id_number_cur = rm.getUHFInternalMessageCount(modemID);
									if (UHF_message_id_number_cur > UHF_message_id_number_start) {
										uhfStarted = true;
										break;
									}
									if (checkTimeAndCancel() != null)
										return checkTimeAndCancel();
									try {
										Thread.sleep(sleep_between_uhf_tries_interval);	
									} catch (InterruptedException e) {}
								}
							}
							if (uhfStarted == false) {
								return __("UHF didn't start correction!");
							}
						}
					}
				}
				

				// now put into job
				RTKBase rtkbase = new RTKBase();
				
				// The record is named by the base name or, when that is empty, the base id; a
				// non-numeric id is stored as 0.
				rtkbase.name = _baseParameters.baseName != null && _baseParameters.baseName.length() > 0 ? _baseParameters.baseName : _baseParameters.baseID;
				try {
					rtkbase.baseid = Integer.parseInt(_baseParameters.baseID);
				} catch (NumberFormatException e) {
					rtkbase.baseid = 0;
				}
				rtkbase.hasPosition = true;
				rtkbase.latitude = _baseParameters.latitude_arp;
				rtkbase.longitude = _baseParameters.longitude_arp;
				// Base altitudes include the antenna, so the mark's altitude is the ARP altitude
				// minus the ARP height; the GUID is made from that mark position.
				rtkbase.altitude = _baseParameters.altitude_arp - _baseParameters.antennaHeightARP;
				rtkbase.guid = new BaseGUID(rtkbase.latitude, rtkbase.longitude, rtkbase.altitude);
				rtkbase.antennaID = _baseParameters.antennaID;
				rtkbase.antennaHeight = _baseParameters.antennaHeightARP;
				// Type 0 is vertical; a slant setup with known antenna parameters becomes type 1
				// with the slant height. Otherwise antennaSetup holds thousandths of the offset,
				// taken off the height, so 120 with 1.620 gives offset 0.120 and height 1.500.
				rtkbase.antennaHeightType = 0;
				if (_baseParameters.antennaSetup == 1) {
					AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(_baseParameters.antennaID);
					if (antenna_parameters != null) {
						rtkbase.antennaHeightType = 1;
						rtkbase.antennaHeight = antenna_parameters.computeSlantFromVertical(rtkbase.antennaHeight);
						rtkbase.antennaVerticalHeightOffset = 0.0;
					}
				} else {
					rtkbase.antennaHeight -= (rtkbase.antennaVerticalHeightOffset = (double)_baseParameters.antennaSetup / 1000.0);
				}
				rtkbase.jpsfilename = ss._fileName;
				JobDB jdb = JobDB.getInstance();
				if (jdb.storeRTKBase(rtkbase) == false)
					return __("Can't store RTK Base information into job!");
				
				return "";
				
			}
		
		/**
		 * Sets up an internet base link from _serversettings: the controller runs the servers
		 * itself, or the receiver's Wi-Fi, 3G or LAN is brought up and the receiver's own outputs
		 * and TCP client are set. A failed step writes its text but later steps still run, so only
		 * the last error is returned; "" means success.
		 */
		public
		String startRCVBase()  {
			ReceiverModel rm = ReceiverModel.getInstance();
			SurveyModel sm = SurveyModel.getInstance();
			if (_serversettings == null || _serversettings._rcvbase == null)
				return "Settings error";
			int option = -1;
			final int TCP = 0,	
					WIFI = 1,
					GSM = 2,
					LAN = 3;
			String strError = "";
			if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER)
				option = TCP;
			else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.WIFI)
				option = WIFI;
			else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.GSM_3G)
				option = GSM;
			else if (_serversettings._base_internet_connected_to == ServerSettings.EInternetConnectedTo.LAN)
				option = LAN;
			
			// Each controller service starts only when enabled: the RCV server for either TCP
			// output, then the Ntrip server, then the hub server.
			if (option == TCP) {
				// here we could setup server locally
				RCVBaseSettings rcv_base_settings = _serversettings._rcvbase;
				
				if (rcv_base_settings._tcp_on || rcv_base_settings._tcpo_on) {
					if (sm.startRCVServer(_serversettings) == false) {
						strError = __("RCV Server error!");
					}
				}
				if (_serversettings._rcvbase._ntripserver_on == true) {
					if (sm.startNtripServer(_serversettings) == false) {
						strError = __("Ntrip Server error!");
					}
				}
				if (_serversettings._rcvbase._nethub_on == true) {
					if (sm.startNetHub(_serversettings) == false) {
						strError = __("NetHub/PELTETRO Server error!");
					}
				}
			}
			else
			if (option == WIFI || option == GSM || option == LAN) {
				if (option == GSM) {
					String GSM_activating = __("Activating 3G/GPRS...");
					if (_h3 != null) {
						Message.obtain(_h3, 1, GSM_activating).sendToTarget();
					}
					// first shutdown GSM
					rm.setModemMode('c', "off");
					// now setup GSM parameters
					if (_serversettings._rcvbase != null && _serversettings._rcvbase._gprs != null && _serversettings._rcvbase._set_gprs) {
						// The saved GPRS settings are sent only when _set_gprs is true; otherwise
						// the modem is turned on with whatever settings it already holds.
						GPRSSettings gprs = new GPRSSettings();
						gprs.simCard = _serversettings._rcvbase._gprs.simCard;
						gprs.APN = _serversettings._rcvbase._gprs.APN;
						gprs.dialupNumber = _serversettings._rcvbase._gprs.dialupNumber;
						gprs.userName = _serversettings._rcvbase._gprs.userName;
						gprs.password = _serversettings._rcvbase._gprs.password;
						rm.setGPRSSettings(gprs);
					}
					// than turn on
					rm.setModemMode('c', "gprs");
					if (checkTimeAndCancel() != null)
						return checkTimeAndCancel();
					
					// Polls every 1.5 s for up to 5 minutes (300000 ms): the modem must be ready,
					// connect or connect_9600 and PPP connected; "err" or the timeout fails, and
					// the 10-minute setup limit still applies.
					final long waitGPRSTime = 5*60*1000;
					long time_start_GPRS = System.currentTimeMillis();
					boolean isError = false;
					while (true) {
						if (System.currentTimeMillis()-time_start_GPRS >= waitGPRSTime) {
							isError = true;
							break;
						}
						if (checkTimeAndCancel() != null)
							return checkTimeAndCancel();
						String gprs_ppp_state = rm.getPPPState();
						String modem_c_state = rm.getModemState('c');
						if (_h3 != null) {
							String s = GSM_activating + "\n(" + modem_c_state + " / " + gprs_ppp_state + ")";
							Message.obtain(_h3, 1, s).sendToTarget();
						}
						boolean stop = false;
						if (modem_c_state.equals("err")) {
							isError = true;
							break;
						}
						if (modem_c_state.equals("ready") || modem_c_state.equals("connect") || modem_c_state.equals("connect_9600"))
							stop = true;
						if (stop && gprs_ppp_state.equals("connected"))
							break;
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
					}
					if (_h3 != null) {
						if (isError == false)
							Message.obtain(_h3, 1, __("Connected to Internet...")).sendToTarget();
						else
							Message.obtain(_h3, 1, __("Can't activate 3G/GPRS!\n")).sendToTarget();
					}
					if (isError)
						return __("Can't activate 3G/GPRS!\n");
				} else
					if (option == WIFI ) {
						// first we need to check WiFi is on 
						String WiFi_activating = __("Activating WiFi...");
						if (_h3 != null) {
							Message.obtain(_h3, 1, WiFi_activating).sendToTarget();
						}
						// Nothing is set up when Wi-Fi is already on; otherwise the saved WLAN
						// settings are sent, guarded by the same _set_gprs flag, before Wi-Fi is
						// turned on.
						boolean isError = false;
						String wifi_state = rm.getWiFiMode();
						boolean wifi_on = !wifi_state.equals("off");
						if (wifi_on == false) {
							if (_serversettings._rcvbase != null && _serversettings._rcvbase._wlan != null && _serversettings._rcvbase._set_gprs) {
								WLANSettings wlan = new WLANSettings();
								// The two WLANSettings types have their own DHCP enums, mapped by
								// value; anything other than SERVER or CLIENT becomes OFF.
								wlan.dhcp = _serversettings._rcvbase._wlan.dhcp == com.eldenia.survey.ntripclient.WLANSettings.DHCP.SERVER ?
										WLANSettings.DHCP.SERVER : _serversettings._rcvbase._wlan.dhcp == com.eldenia.survey.ntripclient.WLANSettings.DHCP.CLIENT ?
												WLANSettings.DHCP.CLIENT : WLANSettings.DHCP.OFF;  
								wlan.IP = _serversettings._rcvbase._wlan.IP;
								wlan.Gateway = _serversettings._rcvbase._wlan.Gateway;
								wlan.Mask = _serversettings._rcvbase._wlan.Mask;
								wlan.WLANAPMode = _serversettings._rcvbase._wlan.WLANAPMode;
								wlan.SSID = _serversettings._rcvbase._wlan.SSID;
								wlan.Password = _serversettings._rcvbase._wlan.Password;
								
								
								rm.setWLANSettings(wlan);
							}
							rm.setWiFiMode("on");
							// Two model groups skip the reset; others reconnect through the
							// hosting activity and wait up to 30 s, checking isWorking every 2 s.
							if (rm.isTriumph3() || rm.isOmega() || rm.isTriumph3() || rm.isOmega() ) {
								// no need to reset the receiver
							} else {
								// other receivers are reset to apply the WiFi settings
								Message.obtain(_h3, 1, __("Reset receiver...")).sendToTarget();
								final Activity myActivity = getActivity();
								if (myActivity != null && myActivity instanceof RTKBaseSettingsActivity) {
									rm.reconnect((RTKBaseSettingsActivity)myActivity);
									// now just wait
									long time_start_reconnect = System.currentTimeMillis();
									final long waitReconnectTime = 30000;
									while (System.currentTimeMillis() - time_start_reconnect < waitReconnectTime) {
										if (rm.isWorking())
											break;
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											break;
										}
									}
									if (rm.isWorking())
										Message.obtain(_h3, 1, __("Receiver reset ok")).sendToTarget();
									else
										Message.obtain(_h3, 1, __("Can't reconnect receiver")).sendToTarget();
								}
							}
							// now we need to wait until WiFi is started
							long waitWiFiTime = 30000;
							// Waits up to 30 s, polling every 1.5 s, for the WLAN state "on" or
							// "associated"; "err" ends the wait.
							long time_start_WiFi = System.currentTimeMillis();
							while (System.currentTimeMillis()-time_start_WiFi < waitWiFiTime) {
								if (checkTimeAndCancel() != null)
									return checkTimeAndCancel();
								wifi_state = rm.getWLANState();
								boolean associated = wifi_state.equals("associated");
								if (wifi_state.equals("err")) {
									isError = true;
									break;
								}
								if (wifi_state.equals("on") || associated)
									break;
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
								}
							}
						}
						if (_h3 != null) {
							if (isError == false)
								Message.obtain(_h3, 1, __("Connected to WiFi...")).sendToTarget();
							else
								Message.obtain(_h3, 1, __("Can't activate WiFi!\n")).sendToTarget();
						}
					}
					else if (option == LAN) {
						// WLAN has to be off to use LAN
						String lan_state = rm.getWiFiMode();
						// Only when Wi-Fi is not off is it turned off and the saved LAN settings
						// sent, guarded by _set_gprs as for Wi-Fi.
						if (lan_state.equals("off") == false) {
							if (_h3 != null)
								Message.obtain(_h3, 1, __("Turning off WLAN to activate LAN...")).sendToTarget();
							rm.setWiFiMode("off");
							if (_serversettings._rcvbase != null && _serversettings._rcvbase._lan != null && _serversettings._rcvbase._set_gprs) {
								LANSettings wlan = new LANSettings();
								wlan.dhcp = _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.SERVER ?
										LANSettings.DHCP.SERVER : _serversettings._rcvbase._lan.dhcp == com.eldenia.survey.ntripclient.LANSettings.DHCP.CLIENT ?
												LANSettings.DHCP.CLIENT : LANSettings.DHCP.OFF;
								wlan.IP = _serversettings._rcvbase._lan.IP;
								wlan.Gateway = _serversettings._rcvbase._lan.Gateway;
								wlan.Mask = _serversettings._rcvbase._lan.Mask;
								rm.setLANSettings(wlan);
							}
						}
						
					}
				if (checkTimeAndCancel() != null)
					return checkTimeAndCancel();
				// now setup parameters with input and output messages / tcp
				RCVBaseSettings rcv_base_settings = _serversettings._rcvbase;
				
				// Ports become strings and the correction arrays are cloned, so the period change
				// below alters only the copy sent to the receiver.
				RCVBaseParameters rcv_params = new RCVBaseParameters();
				rcv_params.tcp_on = rcv_base_settings._tcp_on;
				rcv_params.tcp_networkPort = "" + rcv_base_settings._tcp_port;
				rcv_params.tcp_password = rcv_base_settings._tcp_password;
				rcv_params.tcp_corrections = rcv_base_settings._tcp_corrections.clone();
				rcv_params.tcpo_on = rcv_base_settings._tcpo_on;
				rcv_params.tcpo_networkPort = "" + rcv_base_settings._tcpo_port;
				rcv_params.tcpo_corrections = rcv_base_settings._tcpo_corrections.clone(); 
				// The period is applied to the first TCP output set only when it differs from 1.0
				// by more than 0.0001 and exceeds 0.01, so 0.5 is applied and 1.00005 is not.
				if (rcv_params.tcpo_on) {
					// here set up period for nmea sentenses
					if (Math.abs(_serversettings._correction_period - 1.0) > 0.0001)
						if (_serversettings._correction_period > 0.01) {
							rcv_params.tcpo_corrections[0] = ReceiverModel.applyPeriodToCorrectionMessages(rcv_params.tcpo_corrections[0], _serversettings._correction_period);
						}
				}
				// Output settings are sent only when at least one TCP output is on; the TCP client
				// port is set back to command input either way.
				if (rcv_params.tcp_on == true || rcv_params.tcpo_on == true)
					if (rm.setRCVBaseParameters(rcv_params) == false) 
						strError = __("Can't enable output messages to a port!");
				if (rm.setPortInputMode("dev/tcpcl/a", "cmd") == false) 
					strError = __("Can't set tcp input mode!");
				
				// The receiver connects out as an RCV client with raw off and TCP client mode
				// "rcv".
				if (rcv_base_settings._nethub_on) {
					if (_h3 != null)
						Message.obtain(_h3, 1, __("Connecting to NetHub...")).sendToTarget();
					RCVParameters rcv_parameters = new RCVParameters();
					rcv_parameters.ipAddress = rcv_base_settings._nethub._address;
					rcv_parameters.networkPort = "" + rcv_base_settings._nethub._port;
					rcv_parameters.login = rcv_base_settings._nethub._login;
					rcv_parameters.password = rcv_base_settings._nethub._password;
					rcv_parameters.raw = "off";
					if (rm.setRCVParameters(rcv_parameters) == false)
						strError = __("Can't setup NetHub parameters!");
					// now set client mode for tcp/a
					if (rm.setTCPClientMode("rcv") == false) 
						strError = __("Can't setup NetHub rcv mode!");
				}
				if (rcv_base_settings._ntripserver_on) {
					if (_h3 != null)
						Message.obtain(_h3, 1, __("Connecting to Ntrip Caster...")).sendToTarget();
					NtripServerParameters nserver = new NtripServerParameters();
					nserver._address = rcv_base_settings._ntripserver._address;
					if (nserver.isIP() == true) {
						nserver._name = "";
					}
					else { 
						nserver._address = "0.0.0.0";
						nserver._name = rcv_base_settings._ntripserver._address;
					}
					nserver._port = "" + rcv_base_settings._ntripserver._port;
					nserver._user = rcv_base_settings._ntripserver._user;
					nserver._password = rcv_base_settings._ntripserver._password;
					nserver._mount_point = rcv_base_settings._ntripserver._mount_point;
					nserver._host = rcv_base_settings._ntripserver._host;
					nserver._protocol_version = rcv_base_settings._ntripserver._protocol_version;
					if (rm.setNtripServerParameters(nserver) == false)
						strError = __("Can't setup Ntrip Server parameter!");
					if (rm.setTCPClientMode("ntrips") == false) 
						strError = __("Can't set tcp/mode!");
				}
				
				// With neither client on, TCP client mode is off; with both on, the "ntrips" mode
				// set last is the one that stays.
				if (rcv_base_settings._ntripserver_on == false && rcv_base_settings._nethub_on == false)
					if (rm.setTCPClientMode("off") == false) 
						strError = __("Can't set tcp/mode!");
			}
			
			return strError;
		}

	
	/**
	 * Validates the screen and stores it: the antenna goes to SurveySettings, _baseParameters gets
	 * ARP and APC heights, position and correction link, and _serversettings the selected source,
	 * or null without setupRadio. Returns the first error text or "".
	 */
	public
		String saveRTKBaseSettings(boolean dontcheckPosition, boolean setupRadio) {
			RTKBaseParameters baseParameters = new RTKBaseParameters();
			final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SurveySettings ss = SurveySettings.getInstance();
				
				
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				// read antenna parameters
				ListPreference antennaHeightUnitsPreference = (ListPreference) findPreference("BaseSettings.AntennaHeightUnits");
				if (antennaHeightUnitsPreference != null) {
					int u_index = antennaHeightUnitsPreference.findIndexOfValue(antennaHeightUnitsPreference.getValue());
					caf.setMeasureUnitsByPosition(u_index);
				}
				String errorString = "";
				
				EditTextPreference antennaHeightPreference = (EditTextPreference) findPreference("BaseSettings.AntennaHeight");
				String str_new_antenna_height = antennaHeightPreference.getText().toString();
				double new_antenna_height = caf.stringToHeight( str_new_antenna_height );
				
				// A NaN (unparsable) height, or one outside -1000 to 10000, returns the
				// wrong-height text before anything is stored.
				if (Double.isNaN(new_antenna_height)) {
					errorString = getString(R.string.wrong_antenna_height);
					return errorString;
				}
				else if (new_antenna_height < -1000 || new_antenna_height > 10000) {
					errorString = getString(R.string.wrong_antenna_height);
					return errorString;
				}
				
				TwoStatePreference useVerticalHeightOffsetPreference = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
				boolean useVerticalOffset = false;
				if (useVerticalHeightOffsetPreference != null)
					useVerticalOffset = useVerticalHeightOffsetPreference.isChecked();
				// The offset comes from its row, or from SurveySettings when the row has been
				// removed from the screen.
				double vertical_height_offset;
				EditTextPreference verticalHeightOffsetPreference = (EditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
				if (verticalHeightOffsetPreference != null) {
					String str_offset = verticalHeightOffsetPreference.getText().toString();
					vertical_height_offset = caf.stringToHeight( str_offset );
				} else
					vertical_height_offset = ss.getAntenaVerticalHeightOffset(true);
				
				
				
				ListPreference antennaIDPreference = (ListPreference) findPreference("BaseSettings.AntennaId");
				String new_antennaID = "";
				int antennaID_i = antennaIDPreference.findIndexOfValue(antennaIDPreference.getValue());
				new_antennaID = ss.antennaIdByPosition(antennaID_i);
	
				ListPreference antennaHeightTypePreference = (ListPreference) findPreference("BaseSettings.AntennaHeightType");
				SurveySettings.AntennaHeightType new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
				if (antennaHeightTypePreference != null)
					if (antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) == 0)
					    new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
				    else
					    new_antenna_height_type = SurveySettings.AntennaHeightType.SLANT;
				
				// Vertical setups need an offset that parses and lies in -100 to 1000; slant
				// setups fail only when the antenna is known and its slant check fails, so an
				// unknown antenna passes.
				boolean canSetupAntenna = false;
				if (new_antenna_height_type != SurveySettings.AntennaHeightType.SLANT) {
					if (Double.isNaN(vertical_height_offset)) {
						errorString = getString(R.string.wrong_antenna_vertical_offset);
						return errorString;
					}
					else if (vertical_height_offset < -100 || vertical_height_offset > 1000) {
						errorString = getString(R.string.wrong_antenna_vertical_offset);
						return errorString;					
					} else
						canSetupAntenna = true;
				} else {
					AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(new_antennaID);
					if (antenna_parameters != null && !antenna_parameters.isOKSlant(new_antenna_height)) {
						errorString = getString(R.string.wrong_slant_height);
						return errorString;
					} else
						canSetupAntenna = true;
				}
				if (Double.isNaN(new_antenna_height)) {
					errorString = getString(R.string.wrong_slant_height);
					return errorString;
				}
				
				// Stored before the heights below are read back from SurveySettings.
				if (canSetupAntenna) {
					ss.setAntenna(true, new_antennaID, new_antenna_height, new_antenna_height_type, 
							vertical_height_offset, useVerticalOffset);
				} 
	
				// Base id and name come straight from shared preferences, empty when unset.
				baseParameters.baseID = sharedPreferences.getString("baseIDPreference", "");
				baseParameters.baseName = sharedPreferences.getString("siteNamePreference", "");
				
				// set antenna
				AntennaDB adb = AntennaDB.getInstance();
				baseParameters.antennaID = ss.getAntennaID(true);		//  only base information
	
				// set base position
				AntennaParameters antenna_parameters = adb.getParametersForAntenna(ss.getAntennaID(true));
				
				// ARP height: slant is turned to vertical, vertical gets the offset added, so 1.75
				// with offset 0.25 gives 2.0; without antenna parameters the height is used as is.
				// antennaSetup is 1 for slant, else the offset in thousandths, here 250.
				double antenna_hieght = ss.getAntennaHeight(true);
				double vertical_height_offset_ = ss.getAntenaVerticalHeightOffset(true);
				SurveySettings.AntennaHeightType antennaHeightType = ss.getAntennaHeightType(true);
				int antennaSetup = (int)(vertical_height_offset_*1000);
				boolean useSlantHeight = antennaHeightType == SurveySettings.AntennaHeightType.SLANT; 
				double APC_antenna_hieght = ss.getFullAntennaHeightFromAPC(true);
				
				// A stored slant height is checked again against the antenna before conversion.
				if (antenna_parameters != null) {
					SurveySettings.AntennaHeightType antenna_height_type = ss.getAntennaHeightType(true);
					
					if (antenna_height_type == SurveySettings.AntennaHeightType.SLANT) {
						if (antenna_parameters.isOKSlant(antenna_hieght ) == false) {
							return getResources().getString(R.string.wrong_slant_height); 
						}
						antenna_hieght = antenna_parameters.computeVerticalFromSlant(antenna_hieght);
					} else
						antenna_hieght += vertical_height_offset_;
				}
				
				baseParameters.antennaHeightARP = antenna_hieght;
				baseParameters.antennaHeightAPC = APC_antenna_hieght;
				baseParameters.antennaSetup = useSlantHeight ? 1 : antennaSetup;
				
				boolean isGeographic = caf.isGeographicalCS();
				
				// The picker stores three lines joined by newlines; the default "\n\n" splits into
				// no parts, since split drops trailing empty strings, so an unset position gives
				// the wrong-coordinate text.
				String coord_strings = sharedPreferences.getString("coordPreference", "\n\n");
				if (coord_strings == null) coord_strings = "";
				
				String[] position = coord_strings.split("\n");
				if (position.length  < 3)
					return __("Wrong coordinate!");
				
				// Parsed in the working coordinate system; each NaN axis gets its own message,
				// worded for geographic or grid systems.
				Coordinate c = caf.stringsToCoordinate(position, caf.getCWS().csid);
				if (Double.isNaN(c.n())) {
					if (isGeographic)
						return __("Wrong latitude!");
					else
						return __("Wrong northing!");
				}
				if (Double.isNaN(c.e())) {
					if (isGeographic)
						return __("Wrong longitude!");
					else
						return __("Wrong easting!");
				}
				if (Double.isNaN(c.h())) {
					if (isGeographic)
						return __("Wrong height!");
					else
						return __("Wrong height!");
				}
				
				// The mark is converted to WGS84 and NAD-shifted; ARP and APC share its latitude
				// and longitude, and their altitudes add the ARP or APC height, so mark 100.0 plus
				// 2.0 gives 102.0.
				if (caf.toWGS84(c)) {
					toNAD83(c);
					baseParameters.latitude_arp = c.lat();
					baseParameters.longitude_arp = c.lon();
					baseParameters.altitude_arp = c.h();
					baseParameters.latitude_apc = baseParameters.latitude_arp;		// not changing
					baseParameters.longitude_apc = baseParameters.longitude_arp;
					baseParameters.altitude_apc = baseParameters.altitude_arp;
					
					baseParameters.altitude_arp += antenna_hieght;
					baseParameters.altitude_apc += APC_antenna_hieght;
				}
				else if (!dontcheckPosition) {
					// With dontcheckPosition true a failed conversion is passed over and the
					// position fields keep whatever the new RTKBaseParameters holds.
					return __("Can't convert position to WGS84!");
				}
				
				// File name and logging rate position go to SurveySettings, where the start reads
				// them when logging begins.
				ss._fileName = sharedPreferences.getString("fileNamePreference", ""); // set
				ListPreference recRatePreference = (ListPreference) findPreference("recRatePreference");
				int loggingRate = recRatePreference.findIndexOfValue(recRatePreference.getValue());
				ss.setLoggingRateByPosition(loggingRate); // put log rate into SurveySettings
				
				
				// The list's value sets the selected source, which is saved as the last one
				// whatever its protocol.
				CorrectionSources correction_sources = CorrectionSources.getInstance(false);
				ListPreference listPreference = (ListPreference) findPreference("radioPreference");
				correction_sources._selected_index = listPreference.findIndexOfValue(listPreference.getValue());
				
				correction_sources.saveLastCorrectionSource();
				ServerSettings srvsettings = correction_sources.getSelectedCorrectionSource();
				
				
				// All three stay empty when no source is selected or setupRadio is false.
				String correctionPort = "";
				String correctionSource = "";
				String correctionMessage = "";
				
				if (srvsettings != null && setupRadio == true) {		// if radio correction
	
					// Connection index: Bluetooth 0, serial 1, internal 2, and -1 for anything
					// else.
					ERadioConnectedTo conTo = srvsettings._base_radio_connected_to;
					int radioIndex = -1;
					if (conTo == ERadioConnectedTo.BLUETOOTH_B)
						radioIndex = 0;
					else if (conTo == ERadioConnectedTo.SERIAL_B)
						radioIndex = 1;
					else if (conTo == ERadioConnectedTo.INTERNAL)
						radioIndex = 2;
					
					ReceiverModel rm = ReceiverModel.getInstance();
					rm.isSigma();
					boolean isMaxor = rm.isMaxor();
					rm.isOmega();
					rm.isTriumph3();
					
					correctionMessage = "cmd";
					// Maps the protocol to the receiver's correction-source keyword; unlisted
					// protocols give "".
					switch (srvsettings._protocol) {
					case PROTOCOL_NTRIP : correctionSource = "ntrip"; break;
					case PROTOCOL_RCV : correctionSource = "rcv"; break;
					case PROTOCOL_FH : correctionSource = "fh"; break;
					case PROTOCOL_UHF : correctionSource = "uhf"; break;
					case PROTOCOL_STATIC_IP_BASE : correctionSource = "rcv"; break;
					case PROTOCOL_NETHUB_BASE : correctionSource = "rcv"; break;
					case PROTOCOL_NTRIPSERVER_BASE : correctionSource = "ntrips"; break;
					case PROTOCOL_CSD : correctionSource = "slave"; break;
					case PROTOCOL_GENERIC_RADIO : correctionSource = "cmd"; break;
					default: 
						correctionSource = "";
					}
					if (srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH
						|| srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF
						|| srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD
						|| srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO	
					) {
						// Radio port: Bluetooth uses "dev/blt/b"; serial uses "dev/ser/a" on one
						// model group and "dev/ser/b" otherwise; internal uses rm.GSM() for CSD,
						// rm.UHF() for UHF and FH, else "dev/ser/c"; an unknown connection leaves
						// it empty.
						switch (radioIndex) {
							case 0:				// bluetooth
								correctionPort = "dev/blt/b";
								break;
							case 1:
								correctionPort = isMaxor ? "dev/ser/a" : "dev/ser/b";
								break;
							case 2:
								// internal modem
								correctionPort = srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_CSD ? rm.GSM() : "dev/ser/c";
								if (srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_UHF)
									correctionPort = rm.UHF();
								if (srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_FH)
									correctionPort = rm.UHF(); // FH
								break;
							default:
								correctionPort = "";
						}
						// Radio sources must name a correction type; an empty one stops the save.
						correctionMessage = srvsettings._correction_type;
						if (correctionMessage == null || correctionMessage.length() == 0) 
							return __("Wrong corrections!");
					} else
						if (srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
								|| srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
								|| srvsettings._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE
								) {
							// Internet sources take the last non-empty entry of the enabled TCP
							// lists, the second list winning, so {"", "X"} gives "X"; the hub
							// option forces "cmd".
							RCVBaseSettings rcvbasesettings = srvsettings._rcvbase;

							if (rcvbasesettings != null) {
								String baseCorrections = "";
								if (rcvbasesettings._tcp_on) {
									for (String s : rcvbasesettings._tcp_corrections)
										if (s != null && s.length() > 0)
											baseCorrections = s;
								}
								if (rcvbasesettings._tcpo_on) {
									for (String s : rcvbasesettings._tcpo_corrections)
										if (s != null && s.length() > 0)
											baseCorrections = s;
								}
								if (rcvbasesettings._nethub_on)
										baseCorrections = "cmd";
								// with the Ntrip server on the messages stay "cmd"
								if (!rcvbasesettings._ntripserver_on)
									correctionMessage = baseCorrections;
							} else
								correctionMessage = "";
							if (correctionMessage == null || correctionMessage.length() == 0) 
								return __("No corrections at any port!");
							// Internet sources set no radio port.
							correctionPort = "";
						} else {
							correctionPort = "";
							correctionMessage = "";
						}
					srvsettings._refframe = caf.getReferenceFrame();		// save ref frame
				}
				
				// Copied whether or not a link was chosen; the period defaults to 1 without a
				// source.
				baseParameters.correctionSource = correctionSource;
				baseParameters.correctionPort = correctionPort;
				baseParameters.correctionMessages = correctionMessage;
				baseParameters.correctionPeriod = srvsettings != null ? srvsettings._correction_period : 1;
				
				// setRTKBaseSettingsInThread and onActivityResult read these statics;
				// _serversettings stays null when no radio is to be set up.
				_baseParameters = baseParameters;
				if (setupRadio)
					_serversettings = srvsettings;
				else 
					_serversettings = null;
				
				// SurveySettings are saved only when every check above has passed.
				ss.saveSettings(getActivity());
				
		return "";
		
	}
	
	/**
	 * Result of the last start or stop thread, read by the runnable it posts back.
	 */
	public
		String _errorString = "";
	/**
	 * Static flags set before the point picker opens; updateRTKBaseSettings clears
	 * _noUpdateBasePosition on its worker and _noUpdateAntenna in its posted runnable.
	 */
	static public boolean 
		_noUpdateFileList = false,
		_noUpdateBasePosition = false,
		_noUpdateAntenna = false;
	
	/**
	 * Starts the station with radio setup; the result shows as an error dialog or a finish dialog
	 * once the worker posts back.
	 */
	public void setRTKBaseSettings() {
		showUpdateProgress(__("Starting RTK base station") + "...");
		// Created on this thread before the worker starts, so status messages from the worker
		// reach the dialog; new Handler() needs a looper, so call this from the main thread.
		_h3 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String status = (String) msg.obj;
					showUpdateProgress(status);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				_errorString = setRTKBaseSettingsInThread(true);
				_h3.post(new Runnable() {
					public void run() {
						closeProgressDialog();
						if (getActivity() == null)
							return;
						// Any non-empty text is an error; "" means the station started.
						if (_errorString != null && _errorString.length() != 0) {
							new AlertDialog.Builder(getActivity())
								.setTitle(__("Error"))
								.setMessage(_errorString)
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
						} else {
							new AlertDialog.Builder(getActivity())
								.setTitle(__("Finish"))
								.setMessage(__("RTK Base started OK"))
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_info).show();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Same flow without radio setup; the outcome is a toast instead of a dialog.
	 */
	public void setRTKBaseSettingsWithoutRadio() {
		showUpdateProgress(__("Starting RTK base station..."));
		_h3 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String status = (String) msg.obj;
					showUpdateProgress(status);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				_errorString = setRTKBaseSettingsInThread(false);
				_h3.post(new Runnable() {
					public void run() {
						closeProgressDialog();
						if (_errorString != null && _errorString.length() != 0)
							showToast(_errorString);
						else
							showToast(__("RTK Base started OK"));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Stops on a worker thread and then either shows the error or asks whether to download the raw
	 * file.
	 */
	public void stopRTKBaseStation() {
		showUpdateProgress(__("Stopping RTK base station") + "...");
		_h4 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String status = (String) msg.obj;
					showUpdateProgress(status);
				}
			}
		};
		new Thread(new Runnable() {
			public void run() {
				_errorString = stopRTKBaseStationInThread();
				_h4.post(new Runnable() {
					public void run() {
						closeProgressDialog();
						if (_errorString != null && _errorString.length() != 0) {
							new AlertDialog.Builder(getActivity())
								.setTitle(__("Error"))
								.setMessage(_errorString)
								.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setIcon(android.R.drawable.ic_dialog_alert).show();
						} else {
							askHybridRTKOrVBRTK();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Turns the survey type off, stops receiver logging and RTK, and stops each controller service
	 * that is not already disconnected; it always returns "".
	 */
	public String stopRTKBaseStationInThread() {
		SurveySettings.getInstance()._surveyType = SurveySettings.SurveyType.OFF;
		SurveyModel sm = SurveyModel.getInstance();
		sm.writeSurveyInfoNotes();
		ReceiverModel rm = ReceiverModel.getInstance();
		rm.stopReceiverFile();
		rm.stopRTK();
		if (sm.getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED)
			sm.stopRCVServer();
		if (sm.getNetHubStatus() != NetHubClient.ENtripStatus.ENS_DISCONNECTED)
			sm.stopNetHub();
		if (sm.getNtripServerStatus() != NtripServer.ENtripStatus.ENS_DISCONNECTED)
			sm.stopNtripServer();
		StatusBarUpdater.getInstance().setNetHubMode(false);
		return "";
	}
	
	/**
	 * When recording was on with a file name, offers to open the receiver file manager for it;
	 * otherwise only confirms the stop. The download choice needs an RTKBaseSettingsActivity as
	 * host.
	 */
	public void askHybridRTKOrVBRTK() {
		TwoStatePreference enableRecPreference = (SwitchPreferenceCompat)findPreference("enableRecPreference");
		boolean recIsEnabled = enableRecPreference != null && enableRecPreference.isChecked();
		final String fileName = ((JavadEditTextPreference) findPreference("fileNamePreference")).getText();
		if (recIsEnabled && fileName != null && fileName.length() > 0) {
			new AlertDialog.Builder(getActivity())
				.setTitle(__("Base Station Stopped"))
				.setMessage(__("Do you want to switch to FileManager and download raw file?"))
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						((RTKBaseSettingsActivity) getActivity()).switchToReceiverFileManager(fileName);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_info).create().show();
		} else {
			new AlertDialog.Builder(getActivity())
				.setTitle(__("Base Station Stopped"))
				.setMessage(__("Base Station Stopped"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).setIcon(android.R.drawable.ic_dialog_info).create().show();
		}
	}
		
	/**
	 * Handles the point picker result: the point is converted to WGS84, NAD-shifted and stored in
	 * _baseParameters with altitudes raised by the ARP and APC heights, then shown in the position
	 * row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 251:
				if (resultCode == Activity.RESULT_OK){
					SelectedPoint point = SelectPoint2Activity.getSelectedPoint();
					if (point != null && point.cooordinate != null) {
						ConvertAndFormat caf = ConvertAndFormat.getInstance();
						Coordinate coord = point.cooordinate.clone();
						// A failed conversion shows a toast and leaves _baseParameters and the row
						// as they were.
						if (caf.toWGS84(coord)) {
							toNAD83(coord);
							if (_baseParameters != null) {
								_baseParameters.latitude_arp = coord.lat();
								_baseParameters.longitude_arp = coord.lon();
								// Stored altitudes include the antenna, so point height 100.0 with
								// ARP height 2.0 gives 102.0; _baseParameters is skipped when
								// null.
								_baseParameters.altitude_arp = coord.h() + _baseParameters.antennaHeightARP;
								_baseParameters.latitude_apc = coord.lat();
								_baseParameters.longitude_apc = coord.lon();
								_baseParameters.altitude_apc = coord.h() + _baseParameters.antennaHeightAPC;
							}
						} else {
							showToast(__("Can't convert selected point coordinate into WGS84!"));
							return;
						}
						CoordinatePickerPreference coordinatePreference = (CoordinatePickerPreference)findPreference("coordPreference");
						this.setCoordinateForPosition(coordinatePreference, coord);
					}
					this.setSummaryForPreferences();
				}
		}
	}
	
	/**
	 * Shows a coordinate in the position row in the working system, with axis names for its own
	 * system when it is a favorite and the working system's names otherwise, padded to 16 '!'
	 * widths; a null coordinate changes nothing.
	 */
	public void setCoordinateForPosition(CoordinatePickerPreference coordinatePreference, Coordinate coord) {
		if (coord == null)	
			return;
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		Coordinate cws_coord = coord.clone();
		Coordinate cws_coord_wgs = coord.clone();
		
		caf.toWGS84(cws_coord_wgs);
		toNAD83(cws_coord_wgs);
		
		caf.toCWS(cws_coord);
		String[] s_coordinate = caf.coordinateToStrings(cws_coord);
		coordinatePreference.setPosition(s_coordinate[0], s_coordinate[1], s_coordinate[2]);

		
		CS cs = CSFavorites.getInstance().findCSFavorite(coord.csid);
		String[] names = null;
		if (cs != null) {
			names = caf.getLongCoordinateNamesForType(cs.type);
		} else {
			names = caf.getCWSLongCoordinateNames();
		}
		if (names.length >= 3) {
			names = new String[] { strLen(names[0], 16), strLen(names[1], 16), strLen(names[2], 16) };
		}
		coordinatePreference.setNames(names);
		
		// Keeps the working-system coordinate just shown.
		_current_coordinate = cws_coord;
	}

	/**
	 * Near zero means under 1e-5 in north and east and under 1e-3 in height, so (0, 0, 0.0005)
	 * counts.
	 */
	public boolean isNullCoordinate(Coordinate c) {
		return Math.abs(c.n()) < 1e-5 && Math.abs(c.e()) < 1e-5 && Math.abs(c.h()) < 1e-3;
	}
	
	public
		Coordinate _current_coordinate;

	
	
	public int	_epoch_count;
	public
		double _latitude, _longitude, _altitude;
	public
		Timer _timer;
	public
		Handler _timerHandler;

	/**
	 * Turns on epoch collection and WGS84 status messages, then polls every 1000 ms from time zero
	 * on a Timer; each tick posts to _timerHandler, made on the calling thread, so rows change on
	 * that thread.
	 */
	public
	void startReadReceiverTimer() {
		ReceiverModel rm = ReceiverModel.getInstance();
		
		rm.setCollectEpochs(true);
		rm.enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84, false, false);
		_epoch_count = 0;
		_latitude = 0;
		_longitude = 0;
		_altitude = 0;
		_timer = new Timer();
		_timerHandler = new Handler();
		
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Empty polls wait for the next tick; in the first non-empty batch each epoch is
				// shown in turn, so the last one stays, and the timer is stopped.
				_timerHandler.post(new Runnable() {
					@Override
					public void run() {
						ReceiverModel rm = ReceiverModel.getInstance();
						ArrayList<GPSEpoch> epochs = rm.getEpochs();
						if (epochs == null || epochs.size() <= 0)
							return;
						for (GPSEpoch e : epochs) {
							CoordinatePickerPreference coordinatePreference = (CoordinatePickerPreference)findPreference("coordPreference");
							Coordinate c = e != null ? e.getCoordinate() : null;
							setCoordinateForPosition(coordinatePreference, c);
							setSummaryForPreferences();
							stopReadReceiverTimer();
						}
					}
				});
			}
		}, 0 /* initial delay */, (long) (1000));
	}
	
	/**
	 * Undoes startReadReceiverTimer: status messages and epoch collection off, timer cancelled,
	 * and the read button enabled again; getEpochs is called once more and its result dropped.
	 */
	public
		void stopReadReceiverTimer() {
			ReceiverModel rm = ReceiverModel.getInstance();

			rm.disableMessagesForStatusBar();
			rm.setCollectEpochs(false);
			rm.getEpochs();
			if (_timer != null) {
				_timer.cancel();
				_timer = null;
			}
			_timerHandler = null;
			Preference p = findPreference("getReceiverPreference");
			p.setEnabled(true);
		}

	/**
	 * Shows or hides the offset rows: slant hides both, vertical shows the checkbox and shows the
	 * value only when it is checked; removed rows come back from the cached references.
	 */
	public void updateAntennaVerticalOffsetControls() {
		
		ListPreference antennaHeightTypePreference = (ListPreference) findPreference("BaseSettings.AntennaHeightType");
		CheckBoxPreference useVerticalOffsetPreference = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
		boolean haveResetView = false;
        if (antennaHeightTypePreference != null) 
			if (antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) == 1) {
				haveResetView = true;
        }
        boolean useVerticalOffset = false;
    	// A removed checkbox can't be found by key, so its cached row gives the checked state.
    	if (useVerticalOffsetPreference == null)
    		useVerticalOffsetPreference = (CheckBoxPreference) _useVerticalOffsetPreference;
        if (useVerticalOffsetPreference != null) {
        	useVerticalOffset = useVerticalOffsetPreference.isChecked();
        }
        
        // Without the antenna category nothing is shown or hidden.
        PreferenceCategory pc = (PreferenceCategory)findPreference("BaseSettings.Antenna");
    	if (pc == null)
    		return;
    	
    	Preference p = pc.findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
    	Preference ev = pc.findPreference("BaseSettings.AntennaVerticalHeightOffset");
    	if (haveResetView) {
    		// dont need to use vertical offset
    		if (p != null)
    			pc.removePreference(p); 		
    	}
    	else {
    		if (p==null && _verticalOffsetPreference != null)
    			pc.addPreference(_useVerticalOffsetPreference);
    	}
    	if (haveResetView || (haveResetView == false && useVerticalOffset == false)) {
    		// remove preference
    		if (ev != null)
    			pc.removePreference(ev);
    	} else {
    		if (ev == null && _verticalOffsetPreference != null)
    			pc.addPreference(_verticalOffsetPreference);
    	}
	}

	/**
	 * Checks the antenna rows without storing them and returns 0 or a string id: unknown antenna,
	 * a height that won't parse or lies outside -1000 to 10000, a failed slant check or NaN full
	 * height, or, with the offset on, an offset outside -100 to 100.
	 */
	public int checkAntenna() {
		SurveySettings ss = SurveySettings.getInstance();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		ListPreference antennaIDPreference = (ListPreference) findPreference("BaseSettings.AntennaId");
		final String antenna_id = ss != null && antennaIDPreference != null ? ss.antennaIdByPosition(antennaIDPreference.findIndexOfValue(antennaIDPreference.getValue())) : "";

		AntennaParameters antenna_parameters = AntennaDB.getInstance().getParametersForAntenna(antenna_id);
		if (antenna_parameters == null) {
			return R.string.string_wrong_antenna_id;
		}
		EditTextPreference aheightPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaHeight");
		double new_antenna_height = Double.NaN;
		if (aheightPreference != null)
			new_antenna_height = caf.stringToHeight( aheightPreference.getText().toString() );

		if (Double.isNaN(new_antenna_height))
		    return R.string.wrong_antenna_height;
		if (new_antenna_height < -1000 || new_antenna_height > 10000) {
		    return R.string.wrong_antenna_height;
		}
			
		// Without the type list no slant or offset check is made and the result is 0.
		ListPreference antennaHeightTypePreference = (ListPreference) findPreference("BaseSettings.AntennaHeightType");
		if (antennaHeightTypePreference != null) {
			SurveySettings.AntennaHeightType new_antenna_height_type;
			if (antennaHeightTypePreference.findIndexOfValue(antennaHeightTypePreference.getValue()) == 0)
			    new_antenna_height_type = SurveySettings.AntennaHeightType.VERTICAL;
			else
			    new_antenna_height_type = SurveySettings.AntennaHeightType.SLANT;
	
			if (new_antenna_height_type == SurveySettings.AntennaHeightType.SLANT) {
				double slantHeight = antenna_parameters.computeFullHeightFromSlant(new_antenna_height, 0.0);
				if (!antenna_parameters.isOKSlant(new_antenna_height) || Double.isNaN(slantHeight)) {
				    return R.string.wrong_slant_height;
				}
			} else {
				double new_antenna_vertical_offset;
				
				EditTextPreference verticalOffsetPreference = (JavadEditTextPreference)findPreference("BaseSettings.AntennaVerticalHeightOffset");
				if (verticalOffsetPreference != null) {
					String str_offset = verticalOffsetPreference.getText().toString();
					new_antenna_vertical_offset = caf.stringToHeight( str_offset );
				} else {
					new_antenna_vertical_offset = ss.getAntenaVerticalHeightOffset(true);
				}
				
				CheckBoxPreference useVerticalOffsetPreference = (CheckBoxPreference)findPreference("BaseSettings.AntennaUseVerticalHeightOffset");
				boolean useVerticalOffset = false;
				if (useVerticalOffsetPreference != null) {
					useVerticalOffset = useVerticalOffsetPreference.isChecked();
				}
				if (useVerticalOffset
						&& (Double.isNaN(new_antenna_vertical_offset) || new_antenna_vertical_offset < -100 || new_antenna_vertical_offset > 100)) {
					return R.string.wrong_antenna_vertical_offset;
				}
			}
		}
		return 0;
	}

}
