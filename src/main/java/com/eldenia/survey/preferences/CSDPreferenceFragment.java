/*
 * Preference screen that edits one CSD correction source. It loads or creates a ServerSettings
 * with CSDParameters, fills the preferences from it, and writes each change back to that object
 * and to CorrectionSources. Receiver reads run on a worker thread behind a progress dialog and
 * return to the UI thread through a Handler. checkInputSettings saves the source and sends its CSD
 * parameters to the receiver. Two correction-type lists share one place on the screen: only the
 * list that holds the current type is shown, and choosing the fourth simple entry switches to the
 * extended list.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CSDPreferenceFragment extends JavadPreferenceFragment 
    implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Non-null only while the spinner is shown; closeProgressDialog sets it back to null so
	 * showUpdateProgress can create a new one.
	 */
	public ProgressDialog _progressDialog = null;  
	public ServerSettings _server;
	/**
	 * Modem letter passed to each ReceiverModel CSD call in this class; it is recomputed when the
	 * radio connection preference changes.
	 */
	public char _modem = 'b';
	/**
	 * Set when a correction list is hidden, so the change listener can show that list again later;
	 * null until updateSettingsFragment or the listener assigns it.
	 */
	public ListPreference _simpleCorrTypePref;
	public ListPreference _extendedCorrTypePref;
	public boolean _isRover = true;

	/**
	 * The handler is created on the thread that calls updateModemSettingsFromReceiver, so the
	 * worker can post its result back to that thread.
	 */
	public Handler _h;
	public boolean _isOnlyInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.rtk_base_csd);
		
		String newCSDCallStyle = "My Direct Call (CSD)";
		// Loading the selected source and filling the screen happen only when there is no saved
		// state; the click listeners below are attached in both cases.
		if (savedInstanceState == null) {			
			CorrectionSources csd = CorrectionSources.getInstance(_isRover);
			
			_server = csd.getSelectedCorrectionSource();
			// With no source selected, a new one is created under a name generated from
			// newCSDCallStyle.
			if (_server == null) {
				_server = new ServerSettings(csd.generateConfigurationName(newCSDCallStyle));
			}

			if (_server._csd == null) {   
				_server._csd = new CSDParameters();
                _server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
			}

			// A missing name, or the placeholder name for a new call, is replaced by a generated
			// one so the source is not stored under the placeholder.
			if ((_server._name == null) || (_server._name.equals(csd.NEW_CSD_CALL_STYLENAME()))) {	
				_server._name = csd.generateConfigurationName(newCSDCallStyle);
		  }

         // The radio is set to INTERNAL, and the connection list is rebuilt and selected to match,
         // before the remaining fields are filled.
         _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
         ListPreference dataConnection = (ListPreference) findPreference("CSD.connRadioPreference");
         RTKBaseSettingsFragment.updateListOfConnectedToItems(dataConnection);

	      RTKBaseSettingsFragment.setConnectedToRadio(dataConnection, _server._base_radio_connected_to);

				updateSettingsFragment();
				setSummaryForPreferences();
		}
		
		Preference check = findPreference("CSD.Check");
		check.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      
			@Override
			public boolean onPreferenceClick(Preference preference) {
				checkInputSettings();
				// Returning false lets the preference's default click handling continue.
				return false;
			}
		});
		
		Preference info = findPreference("CSD.ReceiverSettings");
		info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      
			@Override
			public boolean onPreferenceClick(Preference preference) {
				updateModemSettingsFromReceiver(false);
				return false;
			}
		});
		
		Preference connected = findPreference("CSD.Info");
		connected.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// With true, the worker reads nothing and only refreshes the screen, so the info
				// summary is filled at once from the info already held in _server._csd.
				updateModemSettingsFromReceiver(true);
				updateModemInfoSettings();
				return false;
			}
		});

	}
	
	/**
	 * Builds the info summary only when the server, its CSD parameters and their info all exist;
	 * otherwise the old summary stays.
	 */
	public final void updateModemInfoSettings() {
		if (_server != null) {
			if (_server._csd != null) {
				if (_server._csd.info != null) {
					findPreference("CSD.Info").setSummary("Vendor:" + _server._csd.info.vendor +
					   "   Model:" + _server._csd.info.model + "\nS/N:" + _server._csd.info.sn + 
					   "   FCCID" + _server._csd.info.fccid +
					   "   IC:" + _server._csd.info.ic);
				}
			}
		}
	}

	/**
	 * Shows the spinner, then on a new thread reads the parameters and modem info for _modem into
	 * a fresh object, unless isOnlyInfo is set. The result is posted to the handler created here,
	 * which refreshes the screen and closes the spinner.
	 */
	public final void updateModemSettingsFromReceiver(boolean isOnlyInfo) {
		showUpdateProgress();

		// These values reach the worker through fields, so a second call made before the first
		// finishes replaces them.
		_isOnlyInfo = isOnlyInfo;
		_h = new Handler();    
		
		new Thread( new Runnable() { 
			@Override
			public void run() { 
				ReceiverModel model = ReceiverModel.getInstance();
				
				if (!_isOnlyInfo) {
					// getCSDInfo fills the same csd object, and _server._csd is replaced only
					// after both reads have run.
					CSDParameters csd = model.getCSDParameters(_modem);
					model.getCSDInfo(csd, _modem);
					_server._csd = csd;
				}
				if (_h != null) {
					_h.post(new Runnable() {
						@Override
						public void run() {
							updateSettingsFragment();
							closeProgressDialog();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Saves the source to file first, then sends its CSD parameters to the receiver. A true return
	 * from setCSDParameters is reported as failure, and only a false return updates
	 * CorrectionSources; the outcome is shown in a long toast.
	 */
	public void checkInputSettings() {
		String err = "";
		_server.saveToFile();
		if (ReceiverModel.getInstance().setCSDParameters(_server._csd, _modem)) {
			err = __("Setup failed!");
		} else {
			err = __("Settings OK");
			CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		}
		Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Copies _server into the preferences, and does nothing until both _server and its CSD
	 * parameters exist.
	 */
	public final void updateSettingsFragment() {
		if (_server == null) {
			return;
		}
		if (_server._csd == null) {
			return;
		}
		
		JavadEditTextPreference edit_name = (JavadEditTextPreference)findPreference("CSD.Name");
		edit_name.setText(_server._name);
		
		JavadEditTextPreference edit_phone = (JavadEditTextPreference)findPreference("CSD.Phone");
		edit_phone.setText(_server._csd.phone);

		JavadEditTextPreference edit_cbst = (JavadEditTextPreference)findPreference("CSD.ACBSTRate");
		edit_cbst.setText("" + _server._csd.ACBSTDataRate);
		
		ListPreference listSIMCard = (ListPreference)findPreference("CSD.simCardPreference");
		// simCard is stored 1-based, so SIM 1 selects list index 0; a value outside the list
		// leaves the selection unchanged.
		int index = _server._csd.simCard - 1;
		if (index >= 0 && index < listSIMCard.getEntryValues().length) {
			listSIMCard.setValueIndex(index);
		}		    

		// A null correction type becomes empty so the position lookups below get a string.
		if (_server._correction_type == null) {
			_server._correction_type = "";
		}
		
		ListPreference listCorrTypeSimple =(ListPreference)findPreference("CSD.CorrectionTypeSimple");
		ListPreference listCorrTypeExtended =(ListPreference)findPreference("CSD.CorrectionTypeExtended");

		// A type in the simple list hides the extended list; otherwise the simple list is hidden
		// and the extended position is used. For example, a type found only in the extended list
		// gives posSimple below 0, so listCorrType becomes the extended list and posSimple takes
		// posExtended.
		int posSimple = RTKBaseParameters.getSimpleCorrectionPosition(_server._correction_type);
		int posExtended = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
		// the list that stays visible and shows the current correction type
		ListPreference listCorrType = listCorrTypeSimple;
		if (posSimple >= 0) {
			_extendedCorrTypePref = listCorrTypeExtended;
			_extendedCorrTypePref.setVisible(false);   
		} else {
			_simpleCorrTypePref = listCorrTypeSimple;
			_simpleCorrTypePref.setVisible(false);  
			listCorrType = listCorrTypeExtended;
			posSimple = posExtended;
		}

		// An out-of-range position, such as a negative one when the type is in neither list,
		// clears the summary instead of selecting an entry.
		if (posSimple >= 0 && posSimple < listCorrType.getEntries().length) {
			listCorrType.setValueIndex(posSimple);
		}
		else {
			listCorrType.setSummary("");
		}
	}
	
	@Override
	public void setSummaryForPreferences() {
		SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getBaseContext());
		Map<String, ?> keys = sharePrefs.getAll();

		for (String key : keys.keySet()) {
				Preference pref = findPreference(key);
				if (pref == null) {
					continue;
				}

				if (pref instanceof ListPreference) {
					ListPreference listPref = (ListPreference) pref;
					pref.setSummary(listPref.getEntry());
				} else if (pref instanceof EditTextPreference) {
					// Edit-text preferences are cast to JavadEditTextPreference, so each one on
					// this screen must be of that type.
					JavadEditTextPreference editTextPref = (JavadEditTextPreference) pref;
					pref.setSummary(editTextPref.getText());
				} else if (pref instanceof CoordinatePickerPreference) {
					CoordinatePickerPreference coordinatePref = (CoordinatePickerPreference) pref;
					// getPosition must return at least three values, which are paired with the
					// first three coordinate names.
					String[] values = coordinatePref.getPosition();
					String[] names = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
					pref.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", 
							names[0], values[0], names[1], values[1], names[2], values[2]));
				}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered only while the fragment is resumed and removed in onPause, so
		// changes made while paused are not mirrored into _server.
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String info = "";

		if (key.equals("CSD.Name")) {
			JavadEditTextPreference edit_name = (JavadEditTextPreference)findPreference(key);
			String name = edit_name.getText();
			// A name that another source already uses is refused, so its file is not overwritten.
			if (name != null && !name.equals(_server._name) && CorrectionSources.getInstance(_isRover).isConfigurationNameExist(name)) {
				Toast.makeText(getActivity(), String.format(__("Settings '%s' already exists!"), name), Toast.LENGTH_LONG).show();
				return;
			}
			_server._name = name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
		}
		else if (key.equals("CSD.connRadioPreference")) {			
			ListPreference list_connRadio = (ListPreference) findPreference(key);
			// The list position, not the stored value, picks the connection: 0 Bluetooth, 1
			// serial, 2 internal. Any other index keeps the previous setting.
			int listIndex = list_connRadio.findIndexOfValue(list_connRadio.getValue());

			switch (listIndex) {
				case 0:
				  _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
			    break;
				case 1:
				  _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
				  break;
				case 2:
				  _server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
				  break;
			}
			
			ReceiverModel model = ReceiverModel.getInstance();
			 // The modem letter is first chosen from the receiver model, then overridden when the
			 // internal radio at position 2 is selected.
			 _modem = (model.isTriumph1() ||
					       model.isTriumph1M()) ?
							   'd' : 'b';    
			_modem = (listIndex == 2) ? 'c' : _modem;
		}
		else if (key.equals("CSD.Phone")) {
			JavadEditTextPreference edit_phone = (JavadEditTextPreference)findPreference(key);
			_server._csd.phone = edit_phone.getText();
		}
		else if (key.equals("CSD.ACBSTRate")) {
			JavadEditTextPreference edit_cbst = (JavadEditTextPreference)findPreference(key);
			try {
				// Non-numeric text stores 0 and shows a warning toast, and the source is still
				// saved below.
				_server._csd.ACBSTDataRate = Integer.parseInt(edit_cbst.getText());
			} catch(NumberFormatException e){
			  _server._csd.ACBSTDataRate = 0;
			  info = __("Wrong CBST Rate!");
			}
		}
		else if (key.equals("CSD.simCardPreference")) {			
			ListPreference list_sim = (ListPreference) findPreference(key);
			// Stored 1-based, and anything other than list positions 0 or 1 falls back to SIM 1.
			// For example, position 1 gives 2, while a value not in the list gives -1 + 1 = 0 and
			// so 1.
			int listIndex = list_sim.findIndexOfValue(list_sim.getValue()) + 1;
			listIndex = (listIndex >= 1 && listIndex <= 2) ? listIndex : 1;    //default to 1
			_server._csd.simCard = listIndex;
		}
		else if (key.equals("CSD.CorrectionTypeSimple")) {
			ListPreference list_corrType =(ListPreference) findPreference(key);
			int listIndex = list_corrType.findIndexOfValue(list_corrType.getValue());

			// Position 3 of the simple list switches to the extended list instead of setting a
			// type. The simple list hides, the extended one is shown with the current type
			// selected if it has been stored, and the method returns before saving.
			if (listIndex == 3) {
				_simpleCorrTypePref = list_corrType;
				_simpleCorrTypePref.setVisible(false);
				if ( _extendedCorrTypePref != null) {
					_extendedCorrTypePref.setVisible(true);

					int posExtended = RTKBaseParameters.getExtendedCorrectionPosition(_server._correction_type);
					if (posExtended >= 0 && posExtended < _extendedCorrTypePref.getEntries().length) {
						_extendedCorrTypePref.setValueIndex(posExtended);
					} else {
						_extendedCorrTypePref.setSummary("");
					}

					// The extended dialog opens after 2000 ms, posted from the Timer thread to the
					// main thread. It is skipped if the preference manager is gone.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
								   @Override
								   public void run() {

									   new Handler(Looper.getMainLooper()).post(new Runnable() {
										   @Override
										   public void run() {
									   if (CSDPreferenceFragment.this.getPreferenceManager() != null) {
										   CSDPreferenceFragment.this.getPreferenceManager().showDialog(_extendedCorrTypePref);
									   }
										   }
									   });
								   }
							   }
							, 2000L);
				}
				return;
			} else {
				// Any other simple choice sets its type string and a correction period of 1.0.
				_server._correction_type = RTKBaseParameters.getSimpleCorrectionString(listIndex);
				_server._correction_period = 1.0;
			}
		}
		else if (key.equals("CSD.CorrectionTypeExtended")) {
			ListPreference list_corrType =(ListPreference) findPreference(key);
			int listIndex = list_corrType.findIndexOfValue(list_corrType.getValue());
			_server._correction_type = RTKBaseParameters.getExtendedCorrectionString(listIndex);
			_server._correction_period = 1.0;
		}
		
		if (info.length() > 0) {
		   Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();;
		}
		
		// Every change that reaches this point is stored in CorrectionSources at once, not only
		// when the source is checked.
		CorrectionSources csd = CorrectionSources.getInstance(_isRover);
		csd.updateServerSettingsFor(_server);
		
		setSummaryForPreferences();
	}
	
	
	/**
	 * Creates the spinner only if none is shown and the activity exists and is not finishing. The
	 * user cannot cancel it, so only closeProgressDialog removes it.
	 */
	public final void showUpdateProgress() {
		if (_progressDialog == null) {
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					_progressDialog = new ProgressDialog(getActivity());
					_progressDialog.setCancelable(false);
					_progressDialog.setCanceledOnTouchOutside(false);
					_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_progressDialog.setMessage(__("Reading setting..."));
					_progressDialog.show();
				}
			}
		}
	}
	public void closeProgressDialog() {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

}
