/*
 * Edits a correction-source configuration in which a receiver base serves corrections over a
 * static IP through a TCP port and a TCPO port. The configuration lives in the shared _server
 * object and moves in three ways. updateSettingsFragment copies it into the preference screen, and
 * checkAndSetServerFromFragment validates the screen and copies it back. checkInputSettings then
 * saves it to file and pushes it to the receiver through ReceiverModel.
 * updateModemSettingsFromReceiver goes the other way: it reads the receiver on a worker thread and
 * posts the screen refresh back through _h, while _initial_server_name lets a later name change
 * delete the old file.
 */
package com.eldenia.survey.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.io.File;

/**
 * Besides the click listeners, it reacts to shared-preference changes to handle renaming, TCPO
 * title updates and the correction period, and it republishes _server after each change.
 */
public class RCVBaseStaticIPPreferenceFragment extends InternetBasePreferenceFragment 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Created on the calling thread in updateModemSettingsFromReceiver; the worker thread posts
	 * the screen refresh through it, so the preferences are touched on that thread and not on the
	 * worker.
	 */
	public Handler _h;

	@Override
	public boolean isNtripAvailable() {
		return false;
	}

	@Override
	public boolean isRCVAvailable() {
		return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    // Only a fresh creation picks or builds _server; on recreation this block is skipped and
	    // _server is used as it already stands.
	    if (savedInstanceState == null) {
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);
			_server = cs.getSelectedCorrectionSource();
			if (_server == null) { _server = new ServerSettings(cs.generateConfigurationName("Static IP Base")); }
			if (_server._rcvbase == null) {
				_server._rcvbase = new RCVBaseSettings(); 
				_server._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
			}
			// A placeholder name means new settings are being created
			if (_server._name != null && !_server._name.equals(cs.NEW_RCV_SERVER_STYLENAME()) && !_server._name.equals(cs.NEW_RCV_BASE_STATICIP_STYLENAME())) {
				// Remembers the stored name so a rename in onSharedPreferenceChanged can delete
				// the old file; placeholder names get a generated name and an empty initial name,
				// which routes renames to the collision-only branch.
				_initial_server_name = _server._name;
			} else {
				_server._name = cs.generateConfigurationName("Static IP Base");
				_initial_server_name = "";
			}
	    }
    	
    	// Set on every onCreate before the base onCreate loads the layout: this source type always
    	// offers TCP and TCPO, and never the NTRIP server or net hub.
    	_server._rcvbase._tcp_on = true;
    	_server._rcvbase._tcpo_on = true;
    	_server._rcvbase._ntripserver_on = false;
    	_server._rcvbase._nethub_on = false;

    	super.onCreate(savedInstanceState, R.xml.rtk_base_static_ip);
    	
		// Each checkbox click reads the box's current checked state and enables or disables its
		// dependent fields; returning false leaves the click unconsumed.
		Preference p = findPreference("RCVBase.TCPCheck");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference cbp = (CheckBoxPreference)findPreference("RCVBase.TCPCheck");
				updateTCPControlsEnability(cbp.isChecked());
				return false;
			}
        });
		p = findPreference("RCVBase.TCPOCheck");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				CheckBoxPreference cbp = (CheckBoxPreference)findPreference("RCVBase.TCPOCheck");
				updateTCPOControlsEnability(cbp.isChecked());
				return false;
			}
	    });
    }

	/**
	 * Null checks let the loop tolerate a layout that lacks some of these keys.
	 */
	public final void updateTCPControlsEnability(boolean enabled) {
    	String ids[] = new String[] { "RCVBase.TCPPort", "RCVBase.TCP_Password", "RCVBase.Correction_TCP_A", "RCVBase.Correction_TCP_B", "RCVBase.Correction_TCP_C", "RCVBase.Correction_TCP_D", "RCVBase.Correction_TCP_E" };
    	for (String id : ids) {
   			Preference p = findPreference(id);
   			if (p != null) p.setEnabled(enabled);
    	}
	}

	/**
	 * Unlike the TCP group, this group also includes the correction-period list.
	 */
	public final void updateTCPOControlsEnability(boolean enabled) {
    	String ids[] = new String[] { "RCVBase.TCPOPort", "RCVBase.Correction_TCPO_A", "RCVBase.Correction_TCPO_B", "RCVBase.Correction_TCPO_C", "RCVBase.Correction_TCPO_D", "RCVBase.Correction_TCPO_E", "RCVBase.CorrectionPeriod_TCPO_A" };
    	for (String id : ids) {
   			Preference p = findPreference(id);
   			if (p != null) p.setEnabled(enabled);
    	}
	}

	/**
	 * Labels the five TCPO slots with consecutive ports starting at the configured TCPO port.
	 */
	public final void updateTCPOControlsTitles() {
		JavadEditTextPreference jetp = (JavadEditTextPreference)findPreference("RCVBase.TCPOPort");
		String stcpo_port = jetp != null && jetp.getText() != null ? jetp.getText().trim() : "0";
		int tcpo_port = 0;
		try {
			tcpo_port = Integer.parseInt(stcpo_port);
		} catch(NumberFormatException e) {}
		// Empty, non-numeric, zero or negative text ends with a toast and leaves the titles
		// unchanged; for example "abc" fails to parse, keeps 0, and is rejected.
		if (tcpo_port <= 0) {
			Toast.makeText(getActivity(), __("Wrong TCPO IP Port!"), Toast.LENGTH_LONG).show();
			return;
		}
		String pref_ids[] = new String[] { "RCVBase.Correction_TCPO_A", "RCVBase.Correction_TCPO_B", "RCVBase.Correction_TCPO_C", "RCVBase.Correction_TCPO_D", "RCVBase.Correction_TCPO_E" };
		int nM = 0;
		// With port 5000 the titles become "TCPO A(5000)" through "TCPO E(5004)"; nM walks
		// pref_ids in step with the letter.
		for (char lt = 'A'; lt <= 'E'; lt++) {
			Preference etp = findPreference(pref_ids[nM]);
			if (etp != null) {
				etp.setTitle("TCPO " + lt + "(" + tcpo_port + ")" );
			}
			tcpo_port++;
			nM++;
		}
	}
    
	/**
	 * Saves the connected-to choice, shows progress, then reads the receiver off the UI thread
	 * because the ReceiverModel calls block; the dialog closes only after the posted refresh runs.
	 */
	@Override
	public void updateModemSettingsFromReceiver() {
		saveConnectedTo();

    	showUpdateProgress();
    	
    	_h = new Handler();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ReceiverModel recvModel = ReceiverModel.getInstance();
				RCVParameters rp = recvModel.getRCVParameters();
				recvModel.getNtripServerParameters();
				RCVBaseParameters rbp = recvModel.getRCVBaseParameters();
				
				// Copy parameters to active RCVBase settings
				
				_server._rcvbase = new RCVBaseSettings();
				
				// _server._rcvbase is replaced with fresh settings, so only the fields copied
				// below come from the receiver.
				_server._rcvbase._address = rbp.ipAddress;

				try {
					// Port text is trimmed before parsing; unparsable text stores 0.
					_server._rcvbase._tcp_port = Integer.parseInt(rbp.tcp_networkPort.trim());
				} catch (NumberFormatException t) { _server._rcvbase._tcp_port = 0; }
    			
				_server._rcvbase._tcp_password = rbp.tcp_password;
    			// The arrays are cloned so that later edits to the settings do not change the
    			// parameter object's arrays.
    			_server._rcvbase._tcp_corrections = rbp.tcp_corrections == null ? null : rbp.tcp_corrections.clone();

				try {
					_server._rcvbase._tcpo_port = Integer.parseInt(rbp.tcpo_networkPort.trim());
				} catch (NumberFormatException t) { _server._rcvbase._tcpo_port = 0; }
    			
    			_server._rcvbase._tcpo_corrections = rbp.tcpo_corrections == null ? null : rbp.tcpo_corrections.clone();
    			
    			
    			// We need filling _server._rcv with info about returned RCV connection for sending corrections
    			
    			_server._ntrip = null;
    			
    			// The client side is rebuilt too; if the receiver returned no RCV parameters, it
    			// keeps the RCVSettings defaults.
    			_server._rcv = new RCVSettings();
    			
    			if (rp != null) {
	    			_server._rcv._address = rp.ipAddress;
	    			try {
						// A port that fails to parse leaves the default port in place.
						_server._rcv._port = Integer.parseInt(rp.networkPort);
					} catch (NumberFormatException t) {}
	    			
		    		// Raw mode is on only when the receiver reports exactly "on".
		    		_server._rcv._raw = rp.raw.equals("on");
		    		
		    		_server._rcv._login = rp.login;
		    		_server._rcv._password = rp.password;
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
		});
    	
    	t.start();
	}
    
	/**
	 * Validation comes first, and any error is shown and ends the call before anything is saved; a
	 * valid configuration is written to file, checked on the client side and then pushed to the
	 * receiver.
	 */
	@Override
	public void checkInputSettings() {
    	String err = checkAndSetServerFromFragment();
    	if (err.length() > 0) {
    		if (getActivity() != null && getActivity() instanceof JavadActivity) { ((JavadActivity)getActivity()).showToastLong(err); }
    		return;
    	}
		// Saved before talking to the receiver, so the file keeps the edits even when the receiver
		// setup fails.
		_server.saveToFile();
    	boolean bok = true;
    	
    	boolean rcvc_ok = checkInputSettingsClient();
    	if (bok) { 
    		if (_server._protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE && _server._rcvbase != null) {
    			ReceiverModel recvModel = ReceiverModel.getInstance();
    			RCVBaseParameters rbp = new RCVBaseParameters();
    			
    			rbp.ipAddress = _server._rcvbase._address;
    			
    			// Ports are sent to the receiver as decimal strings, for example 5000 becomes
    			// "5000".
    			rbp.tcp_networkPort = "" + _server._rcvbase._tcp_port;
    			rbp.tcp_password = "" + _server._rcvbase._tcp_password;
    			rbp.tcp_corrections = _server._rcvbase._tcp_corrections == null ? null : _server._rcvbase._tcp_corrections.clone();
    			
    			rbp.tcpo_networkPort = "" + _server._rcvbase._tcpo_port;
    			rbp.tcpo_corrections = _server._rcvbase._tcpo_corrections == null ? null : _server._rcvbase._tcpo_corrections.clone();
    			
    			// The receiver's acceptance decides the result message and whether
    			// CorrectionSources is updated.
    			bok = recvModel.setRCVBaseParameters(rbp);
    		}
    	}
    	// A receiver failure takes priority over a client failure; only when both succeed does the
    	// user see "Settings OK".
    	String msg = bok == false ? __("Setup failed!") : !rcvc_ok ? __("Rover Client Setup failed!") : __("Settings OK");
    	if (bok && rcvc_ok) { CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server); }
    	((JavadActivity)getActivity()).showToastLong(msg);
	}
	
	@Override
	public void updateSettingsFragment() {

		// For a base whose internet goes through the controller, the shown address is replaced
		// with this device's own IP.
		if (!_isRover && _server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
			String smyaddr = EthernetEnumerator.getIpAddress();
			_server._rcvbase._address = smyaddr;
		}

		JavadEditTextPreference p = (JavadEditTextPreference) this.findPreference("RCVBase.Name");
        p.setText(_server._name);

        p = (JavadEditTextPreference) this.findPreference("RCVBase.IPAddress");
        p.setText(_server._rcvbase._address);
        
        CheckBoxPreference cbp = (CheckBoxPreference) this.findPreference("RCVBase.TCPCheck");
        if (cbp != null) {
        	cbp.setChecked(_server._rcvbase._tcp_on);
        }
        // Enability follows the stored flag, not the click listener, so a refreshed screen starts
        // in the correct state.
        updateTCPControlsEnability(_server._rcvbase._tcp_on);
        
		p = (JavadEditTextPreference) this.findPreference("RCVBase.TCPPort");
        if (p != null) { p.setText("" + _server._rcvbase._tcp_port); }
        
		p = (JavadEditTextPreference) this.findPreference("RCVBase.TCP_Password");
        if (p != null) { p.setText(_server._rcvbase._tcp_password); }
        
        cbp = (CheckBoxPreference) this.findPreference("RCVBase.TCPOCheck");
        if (cbp != null) {
        	cbp.setChecked(_server._rcvbase._tcpo_on);
        }
        
        updateTCPOControlsEnability(_server._rcvbase._tcpo_on);
        
		p = (JavadEditTextPreference) this.findPreference("RCVBase.TCPOPort");
        if (p != null) { p.setText("" + _server._rcvbase._tcpo_port); }
        
        // Runs after the TCPO port text is set so the titles use the new port.
        updateTCPOControlsTitles();
        
        // Both correction arrays are indexed 0 to 4, one slot for each letter A to E.
        setCorrectionPref("RCVBase.Correction_TCP_A", _server._rcvbase._tcp_corrections[0], true);
        setCorrectionPref("RCVBase.Correction_TCP_B", _server._rcvbase._tcp_corrections[1], true);
        setCorrectionPref("RCVBase.Correction_TCP_C", _server._rcvbase._tcp_corrections[2], true);
        setCorrectionPref("RCVBase.Correction_TCP_D", _server._rcvbase._tcp_corrections[3], true);
        setCorrectionPref("RCVBase.Correction_TCP_E", _server._rcvbase._tcp_corrections[4], true);
        
        setCorrectionPref("RCVBase.Correction_TCPO_A", _server._rcvbase._tcpo_corrections[0], true);
        setCorrectionPref("RCVBase.Correction_TCPO_B", _server._rcvbase._tcpo_corrections[1], true);
        setCorrectionPref("RCVBase.Correction_TCPO_C", _server._rcvbase._tcpo_corrections[2], true);
        setCorrectionPref("RCVBase.Correction_TCPO_D", _server._rcvbase._tcpo_corrections[3], true);
        setCorrectionPref("RCVBase.Correction_TCPO_E", _server._rcvbase._tcpo_corrections[4], true);
        
        ListPreference lp = (ListPreference)findPreference("RCVBase.CorrectionPeriod_TCPO_A");
        int idx = 0;
        // Maps the period to a list index, using a 0.0001 tolerance for floating-point values.
        // With more than three entries, 0.5, 0.2, 2.0 and 5.0 map to indexes 1 to 4; otherwise 2.0
        // maps to 1 and 5.0 to 2. Any other period, such as 1.0, maps to 0.
        if (lp.getEntryValues().length > 3) {
        	if (Math.abs(_server._correction_period - 0.5) < 0.0001) idx = 1;
        	else if (Math.abs(_server._correction_period - 0.2) < 0.0001) idx = 2;
        	else if (Math.abs(_server._correction_period - 2.0) < 0.0001) idx = 3;
        	else if (Math.abs(_server._correction_period - 5.0) < 0.0001) idx = 4;
        } else {
        	if (Math.abs(_server._correction_period - 2.0) < 0.0001) idx = 1;
        	else if (Math.abs(_server._correction_period - 5.0) < 0.0001) idx = 2;
        }
        // Skips the selection when the computed index falls outside the list.
        if (idx >= 0 && idx < lp.getEntryValues().length) {
        	lp.setValueIndex(idx);
        }
        
        // The client-side settings are refreshed last, after all base fields are shown.
        updateSettingsFragmentClient();
	}

	/**
	 * Returns an empty string on success or a user-facing error at the first failing field; fields
	 * read before the error are already written into _server.
	 */
	@Override
	public String checkAndSetServerFromFragment() {
		JavadEditTextPreference p = (JavadEditTextPreference) this.findPreference("RCVBase.Name");
		String name = p != null && p.getText() != null ? p.getText().trim() : "";
		// An unchanged name skips the duplicate check, so the source is never reported as a
		// duplicate of itself.
		if (!name.equals(_server._name) && CorrectionSources.getInstance(_isRover).isConfigurationNameExist(name)) {
			return String.format(__("Source with name '%s' already exists!"), name);
		} else {
			_server._name = name;
		}
		
		// A non-empty result from saving the connected-to choice aborts before any address or port
		// is read.
		String serr = saveConnectedTo();
		if (serr != null && serr.length() > 0) { return serr; }

		p = (JavadEditTextPreference)this.findPreference("RCVBase.IPAddress");
		String address = p != null && p.getText() != null ? p.getText() : "";
		address = address != null ? address.trim() : "";
		_server._rcvbase._address = address;

    	CheckBoxPreference cbp = (CheckBoxPreference) this.findPreference("RCVBase.TCPCheck");
    	_server._rcvbase._tcp_on = cbp.isChecked();

    	// Starts at -1 so empty text fails; "0" and negative ports are rejected as well.
    	int tmp = -1;
    	if (_server._rcvbase._tcp_on) {
    		p = (JavadEditTextPreference) this.findPreference("RCVBase.TCPPort");
    		String sport = p != null && p.getText() != null ? p.getText().trim() : "";

    		try {
				tmp = Integer.parseInt(sport);
			} catch (NumberFormatException e) { tmp = -1; }
    		if (tmp <= 0) { return __("Wrong TPC IP Port!"); } 
    		_server._rcvbase._tcp_port = tmp;
    		
        	p = (JavadEditTextPreference) this.findPreference("RCVBase.TCP_Password");
        	_server._rcvbase._tcp_password = p != null && p.getText() != null ? p.getText() : "";
        	
        	_server._rcvbase._tcp_corrections[0] = getCorrectionPref("RCVBase.Correction_TCP_A", true);
        	_server._rcvbase._tcp_corrections[1] = getCorrectionPref("RCVBase.Correction_TCP_B", true);
        	_server._rcvbase._tcp_corrections[2] = getCorrectionPref("RCVBase.Correction_TCP_C", true);
        	_server._rcvbase._tcp_corrections[3] = getCorrectionPref("RCVBase.Correction_TCP_D", true);
        	_server._rcvbase._tcp_corrections[4] = getCorrectionPref("RCVBase.Correction_TCP_E", true);
    	}
    	
    	// A disabled group keeps its old port and corrections in _server; only the on flag
    	// changes.
    	cbp = (CheckBoxPreference) this.findPreference("RCVBase.TCPOCheck");
    	_server._rcvbase._tcpo_on = cbp.isChecked();
    	if (_server._rcvbase._tcpo_on) {
    		p = (JavadEditTextPreference) this.findPreference("RCVBase.TCPOPort");
    		String sport = p != null && p.getText() != null ? p.getText().trim() : "";

    		tmp = -1;
    		try {
				tmp = Integer.parseInt(sport);
			} catch (NumberFormatException e) { tmp = -1; }
    		if (tmp <= 0) { return __("Wrong TCPO IP Port!"); } 
    		_server._rcvbase._tcpo_port = tmp;
    		
    		_server._rcvbase._tcpo_corrections[0] = getCorrectionPref("RCVBase.Correction_TCPO_A", true);
    		_server._rcvbase._tcpo_corrections[1] = getCorrectionPref("RCVBase.Correction_TCPO_B", true);
    		_server._rcvbase._tcpo_corrections[2] = getCorrectionPref("RCVBase.Correction_TCPO_C", true);
    		_server._rcvbase._tcpo_corrections[3] = getCorrectionPref("RCVBase.Correction_TCPO_D", true);
    		_server._rcvbase._tcpo_corrections[4] = getCorrectionPref("RCVBase.Correction_TCPO_E", true);
    		
    		// The period is read only when TCPO is enabled; otherwise it resets to 1.0, which
    		// updateSettingsFragment shows as index 0.
    		_server._correction_period = getCorrectionPeriod("RCVBase.CorrectionPeriod_TCPO_A");
    	} else {
    		_server._correction_period = 1.0;
    	}

		// These two outputs are forced off regardless of any earlier state.
		_server._rcvbase._nethub_on = false;
		_server._rcvbase._ntripserver_on = false;
		
		return checkAndSetServerFromFragmentClient();
	}

	/**
	 * Derives the client connection from the base: the rover side connects to the base's address
	 * and uses its TCP password with no login.
	 */
	@Override
	public void setClientFromServer() {
		_server._ntrip = null;
		
		if (_server._rcv == null) _server._rcv = new RCVSettings(); 
		
		_server._rcv._address = _server._rcvbase._address;
		// TCPO takes precedence: with TCPO on at port 5100 and TCP at port 5000, the client uses
		// 5100 with raw on; with TCPO off it uses 5000 with raw off.
		_server._rcv._port = _server._rcvbase._tcpo_on ? _server._rcvbase._tcpo_port : _server._rcvbase._tcp_port;
		_server._rcv._raw = _server._rcvbase._tcpo_on;
		_server._rcv._login = "";
		_server._rcv._password = _server._rcvbase._tcp_password;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);

		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		// For a saved configuration whose name changes, ignoring case, the new name is first
		// checked for collisions. The old ".ini" file in the correction-sources folder is then
		// deleted and the settings are saved under the new name. _initial_server_name moves along
		// so that the next rename starts from the new file.
		if (key.equals("RCVBase.Name")) {
			EditTextPreference pTmp = (JavadEditTextPreference)findPreference(key);
			String name = pTmp != null && pTmp.getText() != null ? pTmp.getText() : "";
			// Rename configuration file
			if (_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(name)) {
				// Before renaming we need test - if it does not collide with another source
				if (cs.isConfigurationNameExist(name)) {
					String smsg = String.format(__("Settings '%s' already exists!"), name);
					Toast.makeText(getActivity(), smsg, Toast.LENGTH_LONG).show();
					return;
				}
				// If it is different name we drop old one and save new
				File fin = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
				if (fin.exists()) fin.delete();
				_server._name = name;
				_initial_server_name = name;
				_server.saveToFile();
			} else if ((_initial_server_name == null || _initial_server_name.length() == 0) && !name.equals(_server._name) && cs.isConfigurationNameExist(name)) {
				// A configuration that has no stored name only checks the new name for collisions
				// and does not touch any file.
				String smsg = String.format(__("Settings '%s' already exists!"), name);
				Toast.makeText(getActivity(), smsg, Toast.LENGTH_LONG).show();
				return;
			}
			_server._name = name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		} else if (key.equals("RCVBase.TCPOPort")) {
			// Keeps the five TCPO titles in step with the edited port.
			updateTCPOControlsTitles();
		} else if (key.equals("RCVBase.CorrectionPeriod_TCPO_A")) {
			_server._correction_period = getCorrectionPeriod("RCVBase.CorrectionPeriod_TCPO_A");
		} else if (key.equals("RCVBase.connRadioPreference")) {
			updateGPRSGroup();		
		}
		
		// Runs after every key, including those handled above, and then republishes _server to
		// CorrectionSources; the early returns on a name collision skip both steps.
		setSummaryForPreferences();
		
		cs.updateServerSettingsFor(_server);
	}
}
