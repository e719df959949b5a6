/*
 * Edits one correction source in which a base receiver pushes its corrections to an NTRIP caster
 * as an NTRIP server, working on the shared _server settings object. onCreate picks the selected
 * source or creates a new one, and forces the NTRIP server to be the only enabled base output.
 * updateModemSettingsFromReceiver reads the current receiver setup on a worker thread and
 * refreshes the screen on the UI thread. checkInputSettings copies the preference values into
 * _server, saves the file, writes the NTRIP server parameters to the receiver and reports the
 * outcome in a toast. Renaming a saved source replaces its .ini file.
 */
package com.eldenia.survey.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.NtripServerParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.NtripServerSettings;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.io.File;

/**
 * Field values move between preference keys prefixed with "RCVBase." and
 * _server._rcvbase._ntripserver, in both directions.
 */
public class RCVBaseNtripServerPreferenceFragment extends InternetBasePreferenceFragment
      implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Created on the thread that calls updateModemSettingsFromReceiver, because a no-argument
     * Handler binds to that thread's Looper; the worker thread posts its UI refresh through it.
     */
    public Handler _h;

    /**
     * onCreate(...)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a fresh start picks or creates the source; on recreation this block is skipped, yet
        // the lines after it still dereference _server._rcvbase, so both must already be set.
        if(savedInstanceState == null) {
            CorrectionSources csources = CorrectionSources.getInstance(_isRover);
            _server = csources.getSelectedCorrectionSource();
            if(_server == null) {
                _server = new ServerSettings(csources.generateConfigurationName("Ntrip Server")) ;
            }
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
            if(_server._rcvbase == null) {
                _server._rcvbase = new RCVBaseSettings();
                _server._rcvbase._tcp_on = false;
                _server._rcvbase._tcpo_on = false;
            }
            // A source carrying the placeholder new-server name counts as new: it gets a generated
            // name and an empty initial name, which later turns off the rename-and-delete path in
            // onSharedPreferenceChanged.
            if(_server._name != null && !_server._name.equals(csources.NEW_NTRIP_SERVER_STYLENAME())) {
                _initial_server_name = _server._name;
            } else {
                _server._name = csources.generateConfigurationName("Ntrip Server");
                _initial_server_name = "";
            }
        }
        // Repeated on every create, so any loaded configuration ends up with only the NTRIP server
        // output on.
        _server._rcvbase._tcp_on = false;
        _server._rcvbase._tcpo_on = false;
        _server._rcvbase._nethub_on = false;
        _server._rcvbase._ntripserver_on = true;
        //
        super.onCreate(savedInstanceState, R.xml.rtk_base_ntrip_server);
    }

    @Override
    public void updateModemSettingsFromReceiver() {
        saveConnectedTo();
        showUpdateProgress();
        // The Handler must exist before the thread starts, so that the posted refresh runs here
        // and not on the worker.
        _h = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                //
                ReceiverModel rm = ReceiverModel.getInstance();
                rm.getRCVParameters();
                NtripServerParameters ntripserver = rm.getNtripServerParameters();
                NtripParameters ntrip = rm.getNtripParameters();

                // Any previous base settings are discarded in full; only values the receiver
                // returns survive, and everything else takes RCVBaseSettings defaults.
                _server._rcvbase = new RCVBaseSettings();
                _server._rcvbase._tcp_on = false;
                _server._rcvbase._tcpo_on = false;
                _server._rcvbase._nethub_on = false;
                _server._rcvbase._nethub = null;
                _server._rcvbase._ntripserver_on = true;
                _server._rcvbase._ntripserver = new NtripServerSettings();
                //
                if(ntripserver != null) {
                    _server._rcvbase._ntripserver._address = ntripserver.isIP() ? ntripserver._address : ntripserver._name;
                    try {
                    // A non-numeric port from the receiver leaves the NtripServerSettings default
                    // in place.
                    _server._rcvbase._ntripserver._port = Integer.parseInt(ntripserver._port);
                    } catch (NumberFormatException e) { /*keep default*/ }
                    _server._rcvbase._ntripserver._user = ntripserver._user;
                    _server._rcvbase._ntripserver._password = ntripserver._password;
                    _server._rcvbase._ntripserver._mount_point = ntripserver._mount_point;
                    _server._rcvbase._ntripserver._host = ntripserver._host;
                    _server._rcvbase._ntripserver._protocol_version = ntripserver._protocol_version;
                }

                // Replaced even when the receiver returns no client parameters, which resets the
                // rover client settings to defaults.
                _server._ntrip = new NtripSettings();
                if(ntrip != null) {
                    _server._ntrip._address = ntrip.ipAddress;
                    try {
                    _server._ntrip._port = Integer.parseInt(ntrip.networkPort);
                    } catch (NumberFormatException e) { /*keep default*/ }
                    _server._ntrip._mount_point = ntrip.mountPoint;
                    _server._ntrip._login = ntrip.login;
                    _server._ntrip._password = ntrip.password;
                    try {
                        _server._ntrip._gga = Integer.parseInt(ntrip.gga);
                    } catch (NumberFormatException e) { /*keep default*/ }
                }
                //
                _server._rcv = null;
                //
                if(_h != null)
                    _h.post(new Runnable() {
                    // Runs on the Handler's thread, so the preference widgets are only touched
                    // there, after all of _server has been rebuilt.
                    @Override
                    public void run() {
                        //
                        updateSettingsFragment();
                        closeProgressDialog(); // close progress dialog
                    }
                });
            }
        })).start();
    }

    @Override
    public void checkInputSettings() {
        // An empty string means every field passed. A field that passed keeps its new value in
        // _server even when a later field fails, because checkAndSetServerFromFragment assigns as
        // it validates.
        String err = checkAndSetServerFromFragment();
        if(err.length() > 0) {
            if(getActivity() != null && getActivity() instanceof JavadActivity)
                ((JavadActivity) getActivity()).showToastLong(err);
            return;
        }
        //the settings are OK
        _server.saveToFile();

        // The client check runs after the file is saved; its result only changes the message
        // shown.
        boolean clientOk = checkInputSettingsClient();
        boolean ok = true;
        if(_server._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE && _server._rcvbase != null) {
            _server._rcvbase._ntripserver_on = true;
            if(_server._rcvbase._ntripserver != null) {
                ReceiverModel model = ReceiverModel.getInstance();
                RCVBaseParameters p = new RCVBaseParameters();
                //
                p._ntripserver_on = true;
                p._ntripserver = new NtripServerParameters();
                p._ntripserver._address = _server._rcvbase._ntripserver._address;
                if(p._ntripserver.isIP())
                    p._ntripserver._name = "";
                else {
                    p._ntripserver._address = "0.0.0.0";
                    p._ntripserver._name = _server._rcvbase._ntripserver._address;
                }
                // The receiver side keeps the port as text, so the int is converted here.
                p._ntripserver._port = ""+_server._rcvbase._ntripserver._port;
                p._ntripserver._user = _server._rcvbase._ntripserver._user;
                p._ntripserver._password = _server._rcvbase._ntripserver._password;
                p._ntripserver._mount_point = _server._rcvbase._ntripserver._mount_point;
                p._ntripserver._host = _server._rcvbase._ntripserver._host;
                p._ntripserver._protocol_version = _server._rcvbase._ntripserver._protocol_version;
                // ok stays true when there is no ntripserver block, so then only the client result
                // decides the message.
                ok = model.setNtripServerParameters(p._ntripserver);
            }
        }
        // Receiver failure takes priority over client failure. The configuration list is updated
        // only when both succeed.
        if(!ok) {
            err = __("Setup failed!");
        } else if(!clientOk) {
            err = __("Rover Client Setup failed!");
        } else {
            err = __("Settings OK");
            // update configuration
            CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
        }
        ((JavadActivity) getActivity()).showToastLong(err);
        return;
    }

    @Override
    public void updateSettingsFragment() {
        // When a base's internet link goes through the controller, the base address is the
        // controller's own Ethernet IP, read fresh on each refresh.
        if(!_isRover && _server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
            String ip = EthernetEnumerator.getIpAddress();
            _server._rcvbase._address = ip;
        }
        ((JavadEditTextPreference) findPreference("RCVBase.Name")).setText(_server._name);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerAddress")).setText(_server._rcvbase._ntripserver._address);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerPort")).setText(""+_server._rcvbase._ntripserver._port);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerLogin")).setText(_server._rcvbase._ntripserver._user);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerPassword")).setText(_server._rcvbase._ntripserver._password);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerMountPoint")).setText(_server._rcvbase._ntripserver._mount_point);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerHost")).setText(_server._rcvbase._ntripserver._host);
        ((JavadEditTextPreference) findPreference("RCVBase.NtripServerProtocolVersion")).setText(_server._rcvbase._ntripserver._protocol_version);
        //
        ListPreference lp = (ListPreference) findPreference("RCVBase.NtripServerMessageSet");
        setCorrectionPref("RCVBase.NtripServerMessageSet", _server._rcvbase._ntripserver._corrections, false);
        //
        updateSettingsFragmentClient();
    }

    @Override
    public String checkAndSetServerFromFragment() {
        // Returns "" on success or the first error message, checking fields in the order shown;
        // the client section's result is returned last.
        String s = "";
        String err = "";
        //
        JavadEditTextPreference ep = (JavadEditTextPreference) findPreference("RCVBase.Name");
        s = "";
        if(ep != null && ep.getText() != null)
            s = ep.getText().trim();
        String name = s;
        // The duplicate check is skipped when the name is unchanged, so re-saving an existing
        // source does not clash with itself.
        if(!name.equals(_server._name) && CorrectionSources.getInstance(_isRover).isConfigurationNameExist(name)) {
            return String.format(__("Source with name '%s' already exists!"), name);
        }
        else
            _server._name = name;

        // A null result from saveConnectedTo is treated the same as an empty one, as success.
        err = saveConnectedTo();
        if(err != null && err.length() > 0)
            return err;
        //
        _server._rcvbase._tcp_on = false;
        _server._rcvbase._tcpo_on = false;
        _server._rcvbase._nethub_on = false;
        _server._rcvbase._ntripserver_on = true;
        //
        JavadEditTextPreference eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerAddress");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        String address = s;
        if(address.length() == 0) {
            return __("Wrong NtripServer Address!");
        } else
            _server._rcvbase._ntripserver._address = address;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPort");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        // -1 marks unparsable text; empty, non-numeric, zero and negative ports are all rejected.
        // No upper bound is checked, so 70000 is accepted.
        int nport = -1;
        try { nport = Integer.parseInt(s); }
        catch (NumberFormatException e) { /* nport = -1 */ }
        if(nport <= 0) {
            return __("Wrong NtripServer Port!");
        } else
            _server._rcvbase._ntripserver._port = nport;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerLogin");
        // Login, password, mount point, host and protocol version are optional: blank text is
        // stored as an empty string without an error.
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        _server._rcvbase._ntripserver._user = s;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPassword");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        _server._rcvbase._ntripserver._password = s;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerMountPoint");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        _server._rcvbase._ntripserver._mount_point = s;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerHost");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        _server._rcvbase._ntripserver._host = s;
        //
        eptext = (JavadEditTextPreference) findPreference("RCVBase.NtripServerProtocolVersion");
        s = "";
        if(eptext != null && eptext.getText() != null)
            s = eptext.getText().trim();
        _server._rcvbase._ntripserver._protocol_version = s;
        //
        _server._rcvbase._ntripserver._corrections = getCorrectionPref("RCVBase.NtripServerMessageSet", false);
        //
        return checkAndSetServerFromFragmentClient();
    }

    @Override
    public void setClientFromServer() {
        // Points the rover's NTRIP client at the same caster and credentials the base serves to.
        // GGA and other client fields are left as they are.
        if(_server._ntrip == null)
            _server._ntrip = new NtripSettings();
        _server._ntrip._address = _server._rcvbase._ntripserver._address;
        _server._ntrip._port = _server._rcvbase._ntripserver._port;
        _server._ntrip._mount_point = _server._rcvbase._ntripserver._mount_point;
        _server._ntrip._login = _server._rcvbase._ntripserver._user;
        _server._ntrip._password = _server._rcvbase._ntripserver._password;
    }

    /**
     * onSharedPreferenceChanged(...)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The base class handles the change first; this method then adds the rename handling and a
        // summary refresh.
        super.onSharedPreferenceChanged(sharedPreferences, key);
        //
        CorrectionSources csources = CorrectionSources.getInstance(_isRover);
        if(key.equals("RCVBase.Name")) {
            EditTextPreference ep = (JavadEditTextPreference) findPreference(key);
            String new_name = "";
            if(ep != null && ep.getText() != null)
                new_name = ep.getText();
            //
            if(_initial_server_name != null && _initial_server_name.length() > 0 && !_initial_server_name.equalsIgnoreCase(new_name)) {
                if(csources.isConfigurationNameExist(new_name)) {
                    String message = String.format(__("Settings '%s' already exists!"), new_name);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    return;
                }
                // The old file is deleted before saving under the new name. If the new name
                // already exists, the early return leaves the name unchanged and skips
                // updateServerSettingsFor.
                File oldfile = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name+".ini");
                if(oldfile.exists())
                    oldfile.delete();
                _server._name = new_name;
                _initial_server_name = new_name;
                _server.saveToFile();
            }
            // For a source not yet saved the name changes only in memory; the protocol is set
            // again so the update below records this source as an NTRIP server base.
            _server._name = new_name;
            _server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
        }
        //
        setSummaryForPreferences();
        //
        csources.updateServerSettingsFor(_server);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Constant answers that ignore the settings: NTRIP is always reported available and RCV never
     * is, which fits _server._rcv being cleared when settings are read from the receiver.
     */
    @Override
    public boolean isNtripAvailable() {
        return true;
    }

    @Override
    public boolean isRCVAvailable() {
        return false;
    }

}
