/*
 * Edits one generic-radio correction source, a ServerSettings taken from the rover or base
 * CorrectionSources registry chosen by _isRover. onCreate loads the selected source and shows its
 * name, baud rate, correction type and period through updateSettingsFragment. Each stored change
 * then reaches onSharedPreferenceChanged, which maps the list position back to a value on _server,
 * pushes it to the registry and saves it to file. The receiver button reads modem settings on a
 * worker thread and posts the screen refresh back through a Handler behind a progress dialog. The
 * check button writes the settings to the receiver, and both receiver calls use the port path set
 * from the connected-to list.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.util.Map;

public class GenericRadioPreferenceFragment extends JavadPreferenceFragment implements  
SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * The source being edited; onCreate sets it on a fresh creation and every handler below writes
	 * into it.
	 */
	public ServerSettings _server;
	/**
	 * Name the source was last saved under, used to delete its old .ini file on rename; empty when
	 * onCreate had to generate a name.
	 */
	public String _initial_server_name;
	/**
	 * Receiver port path matching the connected-to choice, set by saveConnectedTo or by the
	 * connected-to handler.
	 */
	public String _port;
	
    public ProgressDialog _progressDialog = null;
    /**
     * Also selects which CorrectionSources instance every lookup in this fragment uses.
     */
    public boolean _isRover = false;//this is base by default
    /**
     * Created on the thread that starts the receiver read, so the result is posted back to that
     * thread.
     */
    public Handler _h;

	/**
	 * saveConnectedTo runs first so _port is set before the worker reads it. The worker replaces
	 * _server._generic_radio with the receiver's values, and the posted runnable refreshes the
	 * controls and closes the dialog on the Handler's thread.
	 */
	public void updateModemSettingsFromReceiver() {
		
		showUpdateProgress();
		
		saveConnectedTo();
		_h = new Handler();
		new Thread(new Runnable() {
					
			public void run() {
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				
				_server._generic_radio = receiverModel.getGenericModemParameters(_port);
				
				if(_h != null)
					_h.post(new Runnable() {
								
								public void run() {
									updateSettingsFragment();
									closeProgressDialog();
								}
							});
				}

		}).start();
	}
    
    /**
     * Copies _server into the controls, returning early when there is no source or no radio
     * parameters. A missing name, or the placeholder name for a new radio, is replaced with a
     * generated one. While the listener is registered, as after a receiver read, controls whose
     * value changes here can fire onSharedPreferenceChanged and so save the source.
     */
    public final void updateSettingsFragment(){

    	if(_server == null || _server._generic_radio == null)
    		return;
    	
    	CorrectionSources cs = CorrectionSources.getInstance(_isRover);
    	if(_server._name == null || _server._name.equals(cs.NEW_GENERIC_RADIO_STYLENAME()))
    		_server._name = cs.generateConfigurationName("My Generic Radio");
    	
    	JavadEditTextPreference nameeditpref = (JavadEditTextPreference) this.findPreference("GenericRadio.Name");
    	nameeditpref.setText(_server._name);

    	
		//set baudrate
    	ListPreference baudRateListPref = (ListPreference) findPreference("GenericRadio.BaudRate");
    	// Maps a baud rate to its list position, the inverse of the BaudRate handler: 38400 gives
    	// 3. Any rate outside the table gives 0, which that handler turns back into -1.
    	int selectedBaudRate = -1;
    	switch(_server._generic_radio.baudRate){
    	case 9600:
    		selectedBaudRate = 5;
    		break;

    	case 19200:
    		selectedBaudRate = 4;
    		break;
    		
    	case 38400:
    		selectedBaudRate = 3;
    		break;
    		
    	case 57600:
    		selectedBaudRate = 2;
    		break;
    		
    	case 115200:
    		selectedBaudRate = 1;
    		break;

    	default:
    		selectedBaudRate = 0;
    		break;
    	}
    	// The bounds check keeps a list with fewer entries than expected from being indexed past
    	// its end.
    	if(selectedBaudRate >= 0 && selectedBaudRate < baudRateListPref.getEntryValues().length){
    		baudRateListPref.setValueIndex(selectedBaudRate);
    	}
    	
    	
        //Correction
     // type
    	if(_server._correction_type == null)
    		_server._correction_type = "";
    	// The null type has been turned into an empty string before the lookup; a position outside
    	// the list clears the summary instead of selecting anything.
    	ListPreference listPref = (ListPreference) findPreference("GenericRadio.CorrectionType");
		int selectedItem=RTKBaseParameters.getCorrectionPosition(_server._correction_type);
		if(selectedItem >= 0 && selectedItem < listPref.getEntries().length)
			listPref.setValueIndex(selectedItem);
		else
			listPref.setSummary("");

	// period
    	ListPreference selectedCorrectionPeriod=(ListPreference) findPreference("GenericRadio.CorrectionPeriod");
		// Position 0 is the fallback for any unmatched period. A list of more than three values
		// holds 1.0, 0.5, 0.2, 2 and 5 in that order, as the CorrectionPeriod handler reads them,
		// so 0.2 gives 2. A shorter list holds 1.0, 2 and 5. Doubles are matched within 0.0001
		// rather than exactly.
		int correction_period=0;
		if(selectedCorrectionPeriod.getEntryValues().length > 3){
			if(Math.abs(_server._correction_period - 0.5) < 0.0001)
				correction_period = 1;
			else if(Math.abs(_server._correction_period - 0.2) < 0.0001)
				correction_period = 2;
			else if(Math.abs(_server._correction_period - 2) < 0.0001)
				correction_period = 3;
			else if(Math.abs(_server._correction_period - 5) < 0.0001)
				correction_period = 4;
		}
		else{
			if(Math.abs(_server._correction_period - 2) < 0.0001)
				correction_period = 1;
			else if(Math.abs(_server._correction_period - 5) < 0.0001)
				correction_period = 2;
		}
		if(correction_period >= 0 && correction_period < selectedCorrectionPeriod.getEntries().length)
			selectedCorrectionPeriod.setValueIndex(correction_period);
    	
    	
    }
    
 	@Override
    public void onCreate(Bundle paramBundle) {
 		
		super.onCreate(paramBundle, R.xml.rtk_base_generic_radio);
		
		getActivity().setTitle(R.string.generic_radio);
				
		// Only a fresh creation loads the selected source and attaches the button listeners.
		if(paramBundle == null) {
			
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);
			_server = cs.getSelectedCorrectionSource();
			// A source without radio parameters gets new ones and is switched to the generic-radio
			// protocol.
			if(_server._generic_radio == null){
				_server._generic_radio = new GenericRadioParameters();
				_server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
			}
			// An empty initial name means no file exists under an earlier name, so a later rename
			// has nothing to delete.
			if(_server._name == null){
				_server._name = cs.generateConfigurationName("My Generic Radio");
				_initial_server_name = "";
			}
			else
				_initial_server_name = _server._name;

			//set the list of items in the "connect Radio to"
			ListPreference connectedToListPref = (ListPreference) findPreference("GenericRadio.connRadioPreference");
			// The connected-to list is filled before its value is selected from the source.
			RTKBaseSettingsFragment.updateListOfConnectedToItems(connectedToListPref);
			//then set the connected to
			RTKBaseSettingsFragment.setConnectedToRadio(connectedToListPref, _server._base_radio_connected_to);

	    	updateSettingsFragment();
	    	
			this.setSummaryForPreferences();
			
			Preference buttonPreference = findPreference("GenericRadio.ReceiverSettings");
			buttonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {
					updateModemSettingsFromReceiver();
					// Returning false leaves the click unconsumed.
					return false;
				}
			});

			buttonPreference = findPreference("GenericRadio.Check");
			buttonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(Preference preference) {
					checkInputSettings();
					return false;
				}
			});
		}
		
    }
	

	/**
	 * Maps the connected-to list position to a connection kind and port path. No value, or a value
	 * not in the list (index -1), falls back to BLUETOOTH_B with "dev/blt/b".
	 */
	public void saveConnectedTo(){
		ListPreference listPref=(ListPreference)findPreference("GenericRadio.connRadioPreference");
		//Get index of selected value
		int listIndex = 0;
		if(listPref.getValue() != null)
			listIndex = listPref.findIndexOfValue(listPref.getValue());

		switch(listIndex){
		case 0:
	    	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
	    	_port = "dev/blt/b";
			break;
		case 1:
	    	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
	    	_port = "dev/ser/b";
			break;
		case 2:
	    	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
	    	_port = "dev/ser/c";
			break;
		default:
	    	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
	    	_port = "dev/blt/b";
			break;
		}
	}

	/**
	 * The source is saved to file before the receiver call, whether or not that call succeeds;
	 * only a successful setup also updates the registry entry.
	 */
	public void checkInputSettings(){
		saveConnectedTo();
		
		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		_server.saveToFile();
		String msg="";
		ReceiverModel rm = ReceiverModel.getInstance();
		if(!rm.setGenericModemParameters(_server._generic_radio, _port)){
			msg = __("Setup failed!");
		}
		else{
			msg = __("Settings OK");
			cs.updateServerSettingsFor(_server);
		}
		Toast.makeText(getActivity(), msg,
				Toast.LENGTH_LONG).show();
	}
	
  	@Override
	public void setSummaryForPreferences() {
	   	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Map<String, ?> allpr = pref.getAll();
		
		// Keys with no control on this screen are skipped, and the EditTextPreference branch
		// assumes a JavadEditTextPreference.
		for (String key : allpr.keySet()) {
			Preference prefer = findPreference(key);
			
			if (prefer == null) continue;
			
			if(prefer instanceof ListPreference) {
				ListPreference lp = (ListPreference)prefer;
				prefer.setSummary(lp.getEntry());
			}
			else if(prefer instanceof EditTextPreference) {
				JavadEditTextPreference ep = (JavadEditTextPreference) prefer;
				prefer.setSummary(ep.getText());					
			}
			else if(prefer instanceof CoordinatePickerPreference) {
				CoordinatePickerPreference cp = (CoordinatePickerPreference) prefer;
				String lla[] = cp.getPosition();
				
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				String labels[] = caf.getCWSLongCoordinateNames();
				prefer.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s",
						labels[0],lla[0],
						labels[1],lla[1],
						labels[2],lla[2]
							));
			}
		}
	    
	}
	
	@Override
	public void onResume() {
	    super.onResume();

		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    
		if(getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		// Every key except the name goes through the registry update and file save at the end.
		boolean shouldBeUpdated = true;
		if(key.equals("GenericRadio.Name")){
			shouldBeUpdated = false;
			EditTextPreference edpref = (JavadEditTextPreference) findPreference(key);
			String name = edpref.getText();
			
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);
			// The rename branch runs only for a source already saved under a non-empty name, when
			// the new name differs ignoring case. For example, renaming "Base1" to "Base2" checks
			// that Base2 is free, deletes Base1.ini, then saves under Base2.
			if(_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(name)){
				if(cs.isConfigurationNameExist(name)){
					String msg = String.format(__("Settings '%s' already exists!"), name);
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					// A name clash returns before the name, protocol or summaries change, so
					// _server keeps its old name.
					return;
				}
				File old_file = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
				if(old_file.exists())
					old_file.delete();
				_server._name = name;
				_initial_server_name = name;
				_server.saveToFile();
			}

			// Outside the rename branch the new name and protocol are set in memory only and are
			// written by a later save.
			_server._name = name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
		}
		else if(key.equals("GenericRadio.connRadioPreference")) {
	    	ListPreference listPref = (ListPreference) findPreference(key);
	    	int index=listPref.findIndexOfValue(listPref.getValue());
	    	
	    	// There is no default case, so an index of -1 leaves the previous connection and port
	    	// unchanged.
	    	switch(index){
	    	case 0:
	        	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.BLUETOOTH_B;
	        	_port = "dev/blt/b";
	    		break;
	    	case 1:
	        	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.SERIAL_B;
	    		_port = "dev/ser/b";
	    		break;
	    	case 2:
	        	_server._base_radio_connected_to = ServerSettings.ERadioConnectedTo.INTERNAL;
	    		_port = "dev/ser/c";
	    		break;
	    	}
		}
		else if(key.equals("GenericRadio.BaudRate")){
	    	ListPreference listPref = (ListPreference) findPreference(key);
	    	int index=listPref.findIndexOfValue(listPref.getValue());
	    	
	    	switch(index){
	    	case 0:
				// Position 0 stores -1, which updateSettingsFragment maps back to position 0.
				_server._generic_radio.baudRate = -1;
	    		break;
	    	case 1:
	    		_server._generic_radio.baudRate = 115200;
	    		break;
	    	case 2:
	    		_server._generic_radio.baudRate = 57600;
	    		break;
	    	case 3:
	    		_server._generic_radio.baudRate = 38400;
	    		break;
	    	case 4:
	    		_server._generic_radio.baudRate = 19200;
	    		break;
	    	case 5:
	    		_server._generic_radio.baudRate = 9600;
	    		break;
	    	}
		}
	    else if(key.equals("GenericRadio.CorrectionType")) {
	    	ListPreference listPref=(ListPreference)findPreference(key);
			int index=listPref.findIndexOfValue(listPref.getValue());
			// The list position is turned into the stored correction type string.
			_server._correction_type=RTKBaseParameters.getCorrectionString(index);
	    } 
	    else if(key.equals("GenericRadio.CorrectionPeriod")) {
	    	ListPreference listPref=(ListPreference)findPreference(key);
	    	int index=listPref.findIndexOfValue(listPref.getValue());
	    	// Long lists map positions 1 to 4 to 0.5, 0.2, 2 and 5; short lists map 1 and 2 to 2
	    	// and 5. Any other position, including -1, falls back to 1.0.
	    	if(listPref.getEntries().length > 3){
		    	switch(index) {
					case 1:
						_server._correction_period = 0.5;
						break;
					case 2:
						_server._correction_period = 0.2;
						break;
					case 3:
						_server._correction_period = 2.0;
						break;
					case 4:
						_server._correction_period = 5.0;
						break;
					default:
						_server._correction_period = 1.0;
						break;
				}
			}
			else{
		    	switch(index) {
					case 1:
						_server._correction_period = 2.0;
						break;
					case 2:
						_server._correction_period = 5.0;
						break;
					default:
						_server._correction_period = 1.0;
						break;
				}
			}
	    }
	    
	    if(shouldBeUpdated){
	    	CorrectionSources cs = CorrectionSources.getInstance(_isRover);
	    	cs.updateServerSettingsFor(_server);
			_server.saveToFile();
			// Recording the saved name lets a later rename delete the file just written.
			_initial_server_name = _server._name;
	    }

		this.setSummaryForPreferences();
	}
    
    public final void showUpdateProgress(){

    	// Skips when a dialog is already showing or the activity is gone or finishing. The dialog
    	// cannot be cancelled, so it stays until closeProgressDialog runs.
    	if(_progressDialog != null || getActivity() == null || getActivity().isFinishing())
    		return;

    	_progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setCancelable(false);
        _progressDialog.setCanceledOnTouchOutside(false);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setMessage(__("Reading setting..."));
    	_progressDialog.show();
    }
    
    public void closeProgressDialog(){
    	// Clearing the field lets the next showUpdateProgress create a new dialog.
    	if(_progressDialog != null){
	    	_progressDialog.dismiss();
	    	_progressDialog = null;
    	}
    }
    
}
