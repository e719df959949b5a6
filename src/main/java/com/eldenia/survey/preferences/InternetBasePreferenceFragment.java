/*
 * Lets a user edit how a survey receiver's base or rover side reaches the internet and how its
 * NTRIP or RCV correction client is set up, by mirroring a shared ServerSettings object (_server)
 * into preference widgets and back. onCreate finds the widgets, seeds the connection lists from
 * _server and wires the buttons. updateGPRSControls reshapes one reusable group of fields for 3G,
 * Wi‑Fi, LAN or controller. saveConnectedTo and checkAndSetServerFromFragmentClient copy widget
 * values back into _server. Preference changes, heard only between onResume and onPause, can start
 * a background read from the receiver whose result is posted back through a Handler. _server and
 * its _rcvbase block must exist before onCreate runs.
 */
package com.eldenia.survey.preferences;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.eldenia.communication.CurrentIPAddresses;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.GPRSSettings;
import com.eldenia.survey.ntripclient.LANSettings;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.WLANSettings;
import com.eldenia.utils.preferences.CoordinatePickerPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.util.Map;

/**
 * Subclasses supply the two availability checks and the five abstract load, store and check steps;
 * this class holds the connection-group and client logic they share.
 */
public abstract class InternetBasePreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null whenever no dialog is showing; showUpdateProgress creates one only while this is null,
     * and closeProgressDialog clears it again.
     */
    public ProgressDialog _progressDialog = null;

    /**
     * References are cached because hide3GPreference takes these preferences out of the group,
     * after which findPreference can no longer find them; show3GPreference puts the cached
     * instances back.
     */
    public PreferenceCategory _gprsGroupPreference;
    public CheckBoxPreference _checkSetGPRS;
    public ListPreference _simCardPreference;
    public ListPreference _dhcpPreference;
    /**
     * Reused field: it holds the dial-up number in 3G mode and the IP address in Wi‑Fi and LAN
     * mode; updateGPRSControls switches its title.
     */
    public JavadEditTextPreference _editDialUp;
    /**
     * Holds the APN in 3G mode and the subnet mask in Wi‑Fi and LAN mode.
     */
    public JavadEditTextPreference _editAPN;
    /**
     * Holds the user name in 3G mode and the gateway in Wi‑Fi and LAN mode.
     */
    public JavadEditTextPreference _editUser;
    /**
     * Holds the 3G or Wi‑Fi password; in LAN and controller mode it is hidden.
     */
    public JavadEditTextPreference _editPassword;
    /**
     * Shown only in Wi‑Fi mode.
     */
    public JavadEditTextPreference _editSSID;
    /**
     * Replaced on each updateGPRSGroup call; the background receiver read posts its result to it.
     */
    public Handler _h2;

    public String _initial_server_name;

    public int _internetFrom = 0;

    /**
     * Shared settings model that this fragment fills widgets from and writes them back to; most
     * methods dereference it without a null check.
     */
    public ServerSettings _server;

    /**
     * Decides whether the single "RCVBase.connRadioPreference" list reads and writes the rover
     * field or the base field of _server.
     */
    public boolean _isRover = false;
    public boolean _isFromPelteTro = false;
    /**
     * Last mode picked by updateGPRSControls from the selected list index; updateGPRSGroup takes a
     * copy of it to choose which receiver settings to read.
     */
    public ServerSettings.EInternetConnectedTo _connectedTo = ServerSettings.EInternetConnectedTo.CONTROLLER;

    public InternetBasePreferenceFragment() {
    }

    /**
     * When true, onCreate creates an empty RCV client block if _server has none.
     */
    public abstract boolean isRCVAvailable();
    /**
     * When true, onCreate creates an empty NTRIP client block if _server has none.
     */
    public abstract boolean isNtripAvailable();

    /**
     * Missing client blocks are created first, so later steps that read _server._ntrip or
     * _server._rcv find objects. All widget setup below runs only on a fresh create, when
     * savedInstanceState is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, int layoutid) {
        if (isNtripAvailable()) {
            if (_server._ntrip == null)
                _server._ntrip = new NtripSettings();
        }
        if (isRCVAvailable()) {
            if (_server._rcv == null)
                _server._rcv = new RCVSettings();
        }
        super.onCreate(savedInstanceState, layoutid);
        if (savedInstanceState == null) {

            // Caching happens here, before updateGPRSControls can hide any of these, so the
            // instances are still held when they need to be re-added later.
            _gprsGroupPreference = (PreferenceCategory) findPreference("RCVBase.gprs_settings");
            _checkSetGPRS = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
            _simCardPreference = (ListPreference) findPreference("RCVBase.GPRS.SIMCard");
            _dhcpPreference = (ListPreference) findPreference("RCVBase.GPRS.DHCP");
            _editDialUp = (JavadEditTextPreference) findPreference("RCVBase.GPRS.DialupNumberPreference");
            _editAPN = (JavadEditTextPreference) findPreference("RCVBase.GPRS.APNPreference");
            _editUser = (JavadEditTextPreference) findPreference("RCVBase.GPRS.UserPreference");
            _editPassword = (JavadEditTextPreference) findPreference("RCVBase.GPRS.PasswordPreference");
            _editSSID = (JavadEditTextPreference) findPreference("RCVBase.GPRS.SSIDPreference");

            // A single list is used when only one side is edited; _isRover picks whether it shows
            // the rover or the base connection. Each list first gets its entries, then its
            // selection.
            ListPreference connRadioPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
            if (connRadioPreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(connRadioPreference);
                if(_isRover)
                    RTKBaseSettingsFragment.setConnectedToInternet(connRadioPreference, _server._rover_internet_connected_to);
                else
                    RTKBaseSettingsFragment.setConnectedToInternet(connRadioPreference, _server._base_internet_connected_to);
            }
            // Layouts with separate base and rover lists seed each one from its own field in
            // _server.
            ListPreference baseConnRadioPreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
            if (baseConnRadioPreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(baseConnRadioPreference);
                RTKBaseSettingsFragment.setConnectedToInternet(baseConnRadioPreference, _server._base_internet_connected_to);
            }
            ListPreference roverConnRadioPreference = (ListPreference) findPreference("RCVBase.RoverConnRadioPreference");
            if (roverConnRadioPreference != null) {
                RTKBaseSettingsFragment.updateListOfConnectedToItems(roverConnRadioPreference);
                RTKBaseSettingsFragment.setConnectedToInternet(roverConnRadioPreference, _server._rover_internet_connected_to);
            }

            // Order matters: the fields are shown, hidden and filled to match the list selections
            // made above, then the subclass loads its own values, port fields get numeric
            // keyboards, and summaries are set last so they reflect the values just written.
            updateGPRSControls();

            updateSettingsFragment();

            setKeyboardTypeForPreferences();

            setSummaryForPreferences();

            // Runs the subclass check; returning false leaves the click unconsumed, so the
            // library's default handling still applies.
            Preference check_button = findPreference("RCVBase.Check");
            if (check_button != null) {
                check_button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        checkInputSettings();
                        return false;
                    }

                });
            }

            // if you need to reread modem settings from receiver press this button
            Preference see_receiver_button = findPreference("RCVBase.ReceiverSettings");
            // Asks the subclass to read the modem settings from the receiver again.
            if (see_receiver_button != null) {
                see_receiver_button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        updateModemSettingsFromReceiver();
                        return false;
                    }

                });
            }
            // This lookup is used without a null check, unlike the buttons above, so the layout
            // has to contain this key.
            findPreference("RCVBase.NtripClientSetFromServer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {

                    // Client values are copied only when a server block exists: the current widget
                    // values are first stored into _server (the returned message is ignored), then
                    // the subclass derives the client from the server, then the screen is
                    // refilled.
                    if( _server!= null &&_server._rcvbase != null){
                        if (_server._rcvbase._ntripserver != null || _server._rcvbase._nethub != null) {
                            checkAndSetServerFromFragment();
                            setClientFromServer();
                            updateSettingsFragment();
                        }
                    }

                    return false;
                }
            });
        }
    }


    /**
     * Gives each of the four port fields a numeric keyboard through InputType.TYPE_CLASS_NUMBER;
     * any key missing from the layout is skipped.
     */
    public final void setKeyboardTypeForPreferences() {
        JavadEditTextPreference tcp_o_port = (JavadEditTextPreference) findPreference("RCVBase.TCPOPort");
        if (tcp_o_port != null) {
            final EditText t = tcp_o_port.getEditText();
            t.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        JavadEditTextPreference tcpport = (JavadEditTextPreference) findPreference("RCVBase.TCPPort");
        if (tcpport != null) {
            final EditText t = tcpport.getEditText();
            t.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        JavadEditTextPreference nethubport = (JavadEditTextPreference) findPreference("RCVBase.NetHubPort");
        if (nethubport != null) {
            final EditText t = nethubport.getEditText();
            t.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        JavadEditTextPreference ntripport = (JavadEditTextPreference) findPreference("RCVBase.NtripServerPort");
        if (ntripport != null) {
            final EditText t = ntripport.getEditText();
            t.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }



    /**
     * Selects the list entry for a correction string. The position from RTKBaseParameters is moved
     * up by one when bNet_with_gll is set, matching the minus one in getCorrectionPref; for
     * example position 2 with the flag becomes index 3. A resulting index outside 0 to length
     * minus 1 leaves the current selection as it is.
     */
    public void setCorrectionPref(String key, String cpref, boolean bNet_with_gll) {
        ListPreference messageset = (ListPreference) findPreference(key);
        int type = RTKBaseParameters.getCorrectionPosition(cpref);
        if (bNet_with_gll)
            type++;
        if (type >= 0 && type < messageset.getEntryValues().length)
            messageset.setValueIndex(type);
    }
    /**
     * Store connection parameters and connection to field
     */
    public abstract String checkAndSetServerFromFragment();
    public abstract void checkInputSettings();
    public abstract void setClientFromServer();
    /**
     * Called from onCreate and from the set-from-server button to push _server into the widgets.
     */
    public abstract void updateSettingsFragment();
    public abstract void updateModemSettingsFromReceiver();

    /**
     * Stores the connection choice and the reused field group into _server._rcvbase, and always
     * returns an empty string. The single list writes the rover or the base field depending on
     * _isRover, and the dedicated base and rover lists, if present, overwrite those values after
     * it.
     */
    public String saveConnectedTo() {


        CheckBoxPreference connSetGPRS = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
        // Without the checkbox in the layout, false is stored.
        _server._rcvbase._set_gprs = (connSetGPRS != null)?connSetGPRS.isChecked():false;

        int nConnBase = -1, nConnRover = -1;
        ListPreference connRadioPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
        if (connRadioPreference != null) {
            if (_isRover)
                nConnRover = connRadioPreference.findIndexOfValue(connRadioPreference.getValue());
            else
                nConnBase = connRadioPreference.findIndexOfValue(connRadioPreference.getValue());
        }
        ListPreference baseConnRadioPreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
        if (baseConnRadioPreference != null) {
            nConnBase = baseConnRadioPreference.findIndexOfValue(baseConnRadioPreference.getValue());
        }
        ListPreference roverConnRadioPreference = (ListPreference) findPreference("RCVBase.RoverConnRadioPreference");
        if (roverConnRadioPreference != null) {
            nConnRover = roverConnRadioPreference.findIndexOfValue(roverConnRadioPreference.getValue());
        }

        // Index mapping is 0 controller, 1 Wi‑Fi, 2 3G, 3 LAN, and any other index falls back to
        // controller; an index of -1, from a missing list or an unmatched value, leaves the stored
        // field unchanged.
        if(nConnRover >= 0) { //we set rover internet connected type for rtk base too
            switch(nConnRover) {
                case 0: _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER; break;
                case 1: _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI; break;
                case 2: _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G; break;
                case 3: _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN; break;
                default: _server._rover_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
            }
        }
        if(nConnBase >= 0) { //we set base internet connected type for rtk base too
            switch(nConnBase) {
                case 0: _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER; break;
                case 1: _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.WIFI; break;
                case 2: _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.GSM_3G; break;
                case 3: _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.LAN; break;
                default: _server._base_internet_connected_to = ServerSettings.EInternetConnectedTo.CONTROLLER;
            }
        }

        // Only the medium of the side being edited is saved; the stored settings of the other
        // media stay untouched.
        ServerSettings.EInternetConnectedTo cntTo = _isRover?_server._rover_internet_connected_to:_server._base_internet_connected_to;
        switch(cntTo) {
            case GSM_3G:
                // In 3G mode the SIM list has to be present, since its lookup is used without a
                // null check.
                int sim = _simCardPreference.findIndexOfValue(_simCardPreference.getValue());
                // List index 1 stores SIM 2, and every other index, including -1, stores SIM 1;
                // this reverses the 1-based to 0-based shift in updateGPRSControls.
                _server._rcvbase._gprs.simCard = (sim != 1)?1:2;
                // Each text falls back to "" when the field is missing or has no text, so the
                // stored strings are never null.
                _server._rcvbase._gprs.APN = _editAPN != null && _editAPN.getText() != null ? _editAPN.getText() : "";
                _server._rcvbase._gprs.dialupNumber = _editDialUp != null && _editDialUp.getText() != null ? _editDialUp.getText() : "";
                _server._rcvbase._gprs.userName = _editUser != null && _editUser.getText() != null ? _editUser.getText() : "";
                _server._rcvbase._gprs.password = _editPassword != null && _editPassword.getText() != null ? _editPassword.getText() : "";
                break;
            case WIFI:
                int dhcp = _dhcpPreference.findIndexOfValue(_dhcpPreference.getValue());
                // List index 2 means DHCP server, 1 means client, and anything else means off, the
                // same order updateGPRSControls uses when it fills the list.
                _server._rcvbase._wlan.dhcp = (dhcp == 2)?WLANSettings.DHCP.SERVER:((dhcp == 1)?WLANSettings.DHCP.CLIENT:WLANSettings.DHCP.OFF);
                // The Wi‑Fi IP comes from the field titled dial-up number in 3G mode, because the
                // same widgets are reused with new titles.
                _server._rcvbase._wlan.IP =  _editDialUp != null && _editDialUp.getText() != null ? _editDialUp.getText() : "";
                _server._rcvbase._wlan.Mask =  _editAPN != null && _editAPN.getText() != null ? _editAPN.getText() : "";
                _server._rcvbase._wlan.Gateway =  _editUser != null && _editUser.getText() != null ? _editUser.getText() : "";
                _server._rcvbase._wlan.Password = _editPassword != null && _editPassword.getText() != null ? _editPassword.getText() : "";
                _server._rcvbase._wlan.SSID = _editSSID != null && _editSSID.getText() != null ? _editSSID.getText() : "";
                break;
            // LAN stores no password or SSID; those fields are hidden in LAN mode.
            case LAN:
                int dhcp2 = _dhcpPreference.findIndexOfValue(_dhcpPreference.getValue());
                _server._rcvbase._lan.dhcp = (dhcp2 == 2)?LANSettings.DHCP.SERVER:((dhcp2 == 1)?LANSettings.DHCP.CLIENT:LANSettings.DHCP.OFF);
                _server._rcvbase._lan.IP = _editDialUp != null && _editDialUp.getText() != null ? _editDialUp.getText() : "";
                _server._rcvbase._lan.Mask = _editAPN != null && _editAPN.getText() != null ? _editAPN.getText() : "";
                _server._rcvbase._lan.Gateway = _editUser != null && _editUser.getText() != null ? _editUser.getText() : "";
                break;
            default:
                break;
        }
        return "";
    }


    /**
     * Reshapes the fields at once from the current list selection, then reads the matching
     * settings from the receiver on a new thread and applies them through the handler. The mode is
     * copied into a final local first, so the background read uses the mode chosen now even if
     * _connectedTo changes before it runs.
     */
    public void updateGPRSGroup() {
        updateGPRSControls();
        // The no-argument Handler binds to the calling thread's Looper, so the block posted below
        // runs on the thread that called this method.
        _h2 = new Handler();
        final ServerSettings.EInternetConnectedTo connectedTo = _connectedTo;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ReceiverModel receiverModel = ReceiverModel.getInstance();

                // Only the read that matches the mode happens; the other two stay null, so at most
                // one branch of the chain below applies. In controller mode all three are null and
                // only the refresh runs.
                final com.eldenia.communication.GPRSSettings recGPRS = connectedTo == ServerSettings.EInternetConnectedTo.GSM_3G ? receiverModel.getGPRSSettings() : null;
                final com.eldenia.communication.LANSettings recLAN = connectedTo == ServerSettings.EInternetConnectedTo.LAN ? receiverModel.getLANSettings() : null;
                final com.eldenia.communication.WLANSettings recWLAN = connectedTo == ServerSettings.EInternetConnectedTo.WIFI ? receiverModel.getWLANSettings() : null;
                // This runs on the handler's thread, which also applies the values read above.
                // Closing the dialog is a no-op if showUpdateProgress was not called before.
                _h2.post(new Runnable() {
                    @Override
                    public void run() {
                        // For 3G only the four text values are copied; the stored SIM number is
                        // kept.
                        if (recGPRS != null) {
                            GPRSSettings gprs = _server._rcvbase._gprs;
                            gprs.APN = recGPRS.APN;
                            gprs.dialupNumber = recGPRS.dialupNumber;
                            gprs.userName = recGPRS.userName;
                            gprs.password = recGPRS.password;
                        } else if (recLAN != null) {
                            LANSettings lan = _server._rcvbase._lan;
                            // Translates the receiver's DHCP enum into the app's own; any value
                            // other than client or server becomes off.
                            lan.dhcp = (recLAN.dhcp == com.eldenia.communication.LANSettings.DHCP.CLIENT ? LANSettings.DHCP.CLIENT : (recLAN.dhcp == com.eldenia.communication.LANSettings.DHCP.SERVER ? LANSettings.DHCP.SERVER : LANSettings.DHCP.OFF));
                            lan.IP = recLAN.IP;
                            lan.Mask = recLAN.Mask;
                            lan.Gateway = recLAN.Gateway;
                        } else if (recWLAN != null) {
                            WLANSettings wlan = _server._rcvbase._wlan;
                            wlan.dhcp = (recWLAN.dhcp == com.eldenia.communication.WLANSettings.DHCP.CLIENT ? WLANSettings.DHCP.CLIENT : (recWLAN.dhcp == com.eldenia.communication.WLANSettings.DHCP.SERVER ? WLANSettings.DHCP.SERVER : WLANSettings.DHCP.OFF));
                            wlan.IP = recWLAN.IP;
                            wlan.Mask = recWLAN.Mask;
                            wlan.Gateway = recWLAN.Gateway;
                            wlan.SSID = recWLAN.SSID;
                            wlan.WLANAPMode = recWLAN.WLANAPMode;
                            wlan.Password = recWLAN.Password;
                        }
                        // updateGPRSControls refills the fields from _server, which is how the
                        // values just read reach the screen, and the summaries are refreshed after
                        // that.
                        closeProgressDialog();
                        updateGPRSControls();
                        setSummaryForPreferences();
                    }
                });
            }
        }).
                start();

    }

    /**
     * Returns the preference under strKey. If it is not in the group, the given cached instance is
     * added back and looked up again; if it is already there, the argument is ignored. It returns
     * null when the key is absent and pref is null.
     */
    public Preference show3GPreference(String strKey, Preference pref) {
        PreferenceGroup gprs_settings = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        Preference pref_new = findPreference(strKey);
        if (pref_new == null && pref != null) {
            gprs_settings.addPreference(pref);
            pref_new = findPreference(strKey);
        }
        return pref_new;
    }


    /**
     * Removes the preference from the group if findPreference finds it, and does nothing
     * otherwise; the preference must be a direct child of that group.
     */
    public void hide3GPreference(String strKey) {
        PreferenceGroup gprs_settings = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        Preference pref = findPreference(strKey);
        if (pref != null)
            gprs_settings.removePreference(pref);
    }

    /**
     * Takes the selected index from the single list, or else from the base list, or else uses 0.
     * Index 2 gives 3G, 1 Wi‑Fi and 3 LAN, and any other value, including -1 for no selection,
     * gives controller mode. Each branch sets _connectedTo, retitles the group, shows or hides
     * fields, fills them from _server and picks an IP address to display.
     */
    public void updateGPRSControls() {
        int nConn = 0;
        ListPreference connRadioPreference = (ListPreference) findPreference("RCVBase.connRadioPreference");
        if (connRadioPreference != null)
            nConn = connRadioPreference.findIndexOfValue(connRadioPreference.getValue());
        else {
            ListPreference baseConnRadioPreference = (ListPreference) findPreference("RCVBase.BaseConnRadioPreference");
            if (baseConnRadioPreference != null)
                nConn = baseConnRadioPreference.findIndexOfValue(baseConnRadioPreference.getValue());
        }

        // The checkbox is re-added first because controller mode hides it; it is then found again
        // and ticked from _set_gprs.
        show3GPreference("RCVBase.GPRS.Check", _checkSetGPRS);
        CheckBoxPreference checkSetGPRS = (CheckBoxPreference) findPreference("RCVBase.GPRS.Check");
        checkSetGPRS.setChecked(_server._rcvbase._set_gprs);

        PreferenceGroup gprs_settings = (PreferenceGroup) findPreference("RCVBase.gprs_settings");
        String ip = null;
        ReceiverModel receiver = ReceiverModel.getInstance();
        CurrentIPAddresses addresses = receiver.getCurrentIPAddresses();
        // 3G mode shows the SIM choice, dial-up, APN, user and password, and hides DHCP and SSID.
        if (nConn == 2) {   //3G
            _connectedTo = ServerSettings.EInternetConnectedTo.GSM_3G;
            gprs_settings.setTitle(R.string.gprs_settings);
            checkSetGPRS.setTitle(R.string.gprs_on);
            hide3GPreference("RCVBase.GPRS.DHCP");
            ListPreference simCard = (ListPreference) show3GPreference("RCVBase.GPRS.SIMCard", _simCardPreference);
            if (simCard != null) {
                // The stored SIM number is 1-based and the list is 0-based, so SIM 2 selects index
                // 1; a stored 0 or a value past the list end leaves the selection as it is.
                int nCard = _server._rcvbase._gprs.simCard - 1;
                if (nCard >= 0 && nCard < simCard.getEntryValues().length)
                    simCard.setValueIndex(nCard);
            }
            JavadEditTextPreference dial_number = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.DialupNumberPreference", _editDialUp);
            if (dial_number != null) {
                dial_number.setTitle(R.string.gprs_dialup_number);
                dial_number.setText(_server._rcvbase._gprs.dialupNumber);
            }

            JavadEditTextPreference apn = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.APNPreference", _editAPN);
            if (apn != null) {
                apn.setTitle(R.string.gprs_apn);
                apn.setText(_server._rcvbase._gprs.APN);
            }

            JavadEditTextPreference name = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.UserPreference", _editUser);
            if (name != null) {
                name.setTitle(R.string.gprs_user);
                name.setText(_server._rcvbase._gprs.userName);
            }
            JavadEditTextPreference password = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.PasswordPreference", _editPassword);
            if (password != null) {
                password.setTitle(R.string.gprs_password);
                password.setText(_server._rcvbase._gprs.password);
            }
            hide3GPreference("RCVBase.GPRS.SSIDPreference");
            // The IP address shown matches the medium: the receiver's GPRS, WLAN or LAN address.
            ip = addresses.gprsIP;
        } else            // WI-FI
            if (nConn == 1) {
                _connectedTo = ServerSettings.EInternetConnectedTo.WIFI;
                hide3GPreference("RCVBase.GPRS.SIMCard");
                gprs_settings.setTitle(R.string.wlan_settings);
                checkSetGPRS.setTitle(R.string.wlan_on);
                ListPreference dhcp = (ListPreference) show3GPreference("RCVBase.GPRS.DHCP", _dhcpPreference);
                if (dhcp != null) {
                    // DHCP server maps to index 2, client to 1 and off to 0, the same mapping
                    // saveConnectedTo uses in reverse.
                    int nDHCP = _server._rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? 2 : (_server._rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? 1 : 0);
                    if (nDHCP >= 0 && nDHCP < dhcp.getEntryValues().length)
                        dhcp.setValueIndex(nDHCP);
                }
                JavadEditTextPreference dial_number = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.DialupNumberPreference", _editDialUp);
                if (dial_number != null) {
                    dial_number.setTitle(R.string.lan_ip);
                    dial_number.setText(_server._rcvbase._wlan.IP);
                }

                JavadEditTextPreference apn = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.APNPreference", _editAPN);
                if (apn != null) {
                    apn.setTitle(R.string.lan_mask);
                    apn.setText(_server._rcvbase._wlan.Mask);
                }

                JavadEditTextPreference name = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.UserPreference", _editUser);
                if (name != null) {
                    name.setTitle(R.string.lan_gateway);
                    name.setText(_server._rcvbase._wlan.Gateway);
                }
                JavadEditTextPreference password = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.PasswordPreference", _editPassword);
                if (password != null) {
                    password.setTitle(R.string.gprs_password);
                    password.setText(_server._rcvbase._wlan.Password);
                }
                JavadEditTextPreference ssid = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.SSIDPreference", _editSSID);
                if (ssid != null) {
                    ssid.setText(_server._rcvbase._wlan.SSID);
                }
                ip = addresses.wlanIP;
            } else            // LAN
                if (nConn == 3) {
                    _connectedTo = ServerSettings.EInternetConnectedTo.LAN;
                    gprs_settings.setTitle(R.string.lan_settings);
                    checkSetGPRS.setTitle(R.string.lan_on);
                    hide3GPreference("RCVBase.GPRS.SIMCard");
                    ListPreference dhcp = (ListPreference) show3GPreference("RCVBase.GPRS.DHCP", _dhcpPreference);
                    if (dhcp != null) {
                        int nDHCP = _server._rcvbase._lan.dhcp == LANSettings.DHCP.SERVER ? 2 : (_server._rcvbase._lan.dhcp == LANSettings.DHCP.CLIENT ? 1 : 0);
                        if (nDHCP >= 0 && nDHCP < dhcp.getEntryValues().length)
                            dhcp.setValueIndex(nDHCP);
                    }
                    JavadEditTextPreference dial_number = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.DialupNumberPreference", _editDialUp);
                    if (dial_number != null) {
                        dial_number.setTitle(R.string.lan_ip);
                        dial_number.setText(_server._rcvbase._lan.IP);
                    }

                    JavadEditTextPreference apn = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.APNPreference", _editAPN);
                    if (apn != null) {
                        apn.setTitle(R.string.lan_mask);
                        apn.setText(_server._rcvbase._lan.Mask);
                    }

                    JavadEditTextPreference name = (JavadEditTextPreference) show3GPreference("RCVBase.GPRS.UserPreference", _editUser);
                    if (name != null) {
                        name.setTitle(R.string.lan_gateway);
                        name.setText(_server._rcvbase._lan.Gateway);
                    }

                    hide3GPreference("RCVBase.GPRS.SSIDPreference");
                    hide3GPreference("RCVBase.GPRS.PasswordPreference");

                    ip = addresses.lanIP;
                } else {
                    // Controller mode blanks the group title, hides every field, and shows the
                    // address that EthernetEnumerator reports instead of a receiver address.
                    _connectedTo = ServerSettings.EInternetConnectedTo.CONTROLLER;
                    gprs_settings.setTitle("");
                    hide3GPreference("RCVBase.GPRS.Check");
                    hide3GPreference("RCVBase.GPRS.SIMCard");
                    hide3GPreference("RCVBase.GPRS.DHCP");
                    hide3GPreference("RCVBase.GPRS.DialupNumberPreference");
                    hide3GPreference("RCVBase.GPRS.APNPreference");
                    hide3GPreference("RCVBase.GPRS.UserPreference");
                    hide3GPreference("RCVBase.GPRS.SSIDPreference");
                    hide3GPreference("RCVBase.GPRS.PasswordPreference");

                    ip = EthernetEnumerator.getIpAddress();
                }

        // A null address, for example when the receiver reports none for the medium, leaves the
        // shown text unchanged.
        JavadEditTextPreference ipaddress = (JavadEditTextPreference) findPreference("RCVBase.IPAddress");
        if (ipaddress != null && ip != null)
            ipaddress.setText(ip);
    }

    /**
     * Reverses setCorrectionPref: the selected index is moved down by one when bNet_with_gll is
     * set, so index 3 with the flag gives position 2. With nothing selected, findIndexOfValue
     * gives -1 and "" is returned.
     */
    public String getCorrectionPref(String key, boolean bNet_with_gll) {
        ListPreference messageset = (ListPreference) findPreference(key);
        int type = messageset.findIndexOfValue(messageset.getValue());
        if (type >= 0) {
            if (bNet_with_gll)
                type--;
            return RTKBaseParameters.getCorrectionString(type);
        }
        return "";
    }

    /**
     * Lists with more than three entries map index 1 to 0.5, 2 to 0.2, 3 to 2.0 and 4 to 5.0;
     * shorter lists map 1 to 2.0 and 2 to 5.0. Every other index, including -1, gives 1.0. For
     * example, choice 2 gives 0.2 in a five-entry list but 5.0 in a three-entry list.
     */
    public double getCorrectionPeriod(String key) {
        ListPreference messageset = (ListPreference) findPreference(key);
        int type = messageset.findIndexOfValue(messageset.getValue());
        if (messageset.getEntries().length > 3)
            if (type == 1)
                return 0.5;
            else if (type == 2)
                return 0.2;
            else if (type == 3)
                return 2.0;
            else if (type == 4)
                return 5.0;
            else
                return 1.0;
        else if (type == 1)
            return 2.0;
        else if (type == 2)
            return 5.0;
        return 1.0;
    }

    /**
     * Only keys already stored in the default shared preferences get a summary, and only if this
     * screen has a preference with that key; it returns early without an activity.
     */
    @Override
    public void setSummaryForPreferences() {

        if (getActivity() == null)
            return;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        if (sharedPreferences == null)
            return;
        Map<String, ?> sharedMap = sharedPreferences.getAll();
        for (String key : sharedMap.keySet()) {
            Preference pref = findPreference(key);
            if (pref == null)
                continue;
            if (pref instanceof ListPreference) {
                ListPreference lp = (ListPreference) pref;
                // A list shows the label of its chosen entry rather than the stored value.
                pref.setSummary(lp.getEntry());
            } else if (pref instanceof EditTextPreference) {
                EditTextPreference lp = (JavadEditTextPreference) pref;
                String strEdit = lp.getText();
                pref.setSummary(strEdit);
            } else if (pref instanceof CoordinatePickerPreference) {
                CoordinatePickerPreference cp = (CoordinatePickerPreference) pref;
                String pos[] = cp.getPosition();
                String strName[] = ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
                pref.setSummary(String.format("%s\t : %s\n%s\t : %s\n%s\t : %s", strName[0], pos[0], strName[1], pos[1], strName[2], pos[2]));
            }
        }
    }

    /**
     * The change listener is active only while the fragment is resumed; onPause removes it, so the
     * registration is always paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    // implementation of SharedPreferences.OnSharedPreferenceChangeListener interface method. Updates the connection group and client controls
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


        // Either connection list starts a receiver read for the new mode; the separate rover list
        // does not.
        if (key.equals("RCVBase.connRadioPreference") || key.equals("RCVBase.BaseConnRadioPreference")) {
            updateGPRSGroup();
        }
        else if( key.equals("RCVBase.ClientType")) {
            // Client type index 2 means RCV, 1 means NTRIP and anything else means off; the new
            // type is stored at once and the matching field set is enabled.
            ListPreference conType = (ListPreference) findPreference(key);
            int nClientType = conType.findIndexOfValue(conType.getValue());
            RCVBaseSettings.ClientType client_type = nClientType == 2?RCVBaseSettings.ClientType.RCV:(nClientType == 1?RCVBaseSettings.ClientType.NTRIP:RCVBaseSettings.ClientType.OFF);
            _server._rcvbase._client_type = client_type;
            updateClientControlsEnability(client_type == RCVBaseSettings.ClientType.NTRIP,client_type == RCVBaseSettings.ClientType.RCV);
        }
        else if( key.equals("RCVBase.RCVClientRaw")) {
            // The raw flag is stored at once, and then login and password are enabled or disabled
            // to match it.
            CheckBoxPreference conType = (CheckBoxPreference) findPreference(key);
            boolean bChecked = conType.isChecked();
            if(_server != null && _server._rcv != null)
                _server._rcv._raw = bChecked;
            updateRcvClientLoginPasswordEnability();
        }
    }

    /**
     * At most one dialog exists at a time, and none is created while the activity is missing or
     * finishing. It cannot be cancelled, so it stays until closeProgressDialog dismisses it.
     */
    public void showUpdateProgress() {
        if (_progressDialog == null && getActivity() != null && !getActivity().isFinishing()) {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading setting..."));
            _progressDialog.show();
        }
    }

    /**
     * The field is cleared so that a later showUpdateProgress can create a new dialog.
     */
    public void closeProgressDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Enables every NTRIP client key with bNtrip and every RCV client key with bRCV, skipping keys
     * missing from the layout; with client type off both are false and every listed key is
     * disabled.
     */
    public final void updateClientControlsEnability(boolean bNtrip,boolean bRCV) {
        String[] ntripnames = new String[]{
            "RCVBase.NtripClientSetFromServer",
            "RCVBase.NtripClientAddress",
            "RCVBase.NtripClientPort",
            "RCVBase.NtripClientLogin",
            "RCVBase.NtripClientPassword",
            "RCVBase.NtripClientMountPoint",
            "RCVBase.NtripClientGGA",
            "RCVBase.NtripClientMessageSet"
        };
        for(String attr : ntripnames) {
            Preference ppref = findPreference(attr);
            if (ppref != null)
                ppref.setEnabled(bNtrip);
        }
        String[] rcvnames = new String[]{
                "RCVBase.RCVClientAddress",
                "RCVBase.RCVClientPort",
                "RCVBase.RCVClientRaw",
                "RCVBase.RCVClientLogin",
                "RCVBase.RCVClientPassword",
                "RCVBase.RCVClientGGA",
                "RCVBase.RCVClientMessageSet"
        };
        for(String attr : rcvnames) {
            Preference ppref = findPreference(attr);
            if (ppref != null)
                ppref.setEnabled(bRCV);
        }
        // Runs after the loop because it narrows the blanket enable: login and password stay off
        // while raw is set.
        if(bRCV)
            updateRcvClientLoginPasswordEnability();
    }
    /**
     * Login and password are enabled only when the RCV raw flag is off; nothing happens without an
     * RCV block.
     */
    public void updateRcvClientLoginPasswordEnability() {
        if( _server == null || _server._rcv == null)
            return;
        String[]   names = new String[] {
            "RCVBase.RCVClientLogin",
            "RCVBase.RCVClientPassword"
        };
        for (String attr : names) {
            Preference ppref = findPreference(attr);
            if (ppref != null)
                ppref.setEnabled(!_server._rcv._raw);
        }
    }
    /**
     * Sends the NTRIP or RCV client parameters to the receiver when the client type is NTRIP or
     * RCV. It returns false only if the receiver rejects them. With client type OFF, it returns true.
     */
    public boolean checkInputSettingsClient() {
        ReceiverModel receiverModel;
        // Both results start as true, so a missing NTRIP or RCV block also counts as success.
        boolean bNTRIP = true;
        if( _server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP && _server._ntrip != null) {
            receiverModel = ReceiverModel.getInstance();
            NtripParameters ntrip = new NtripParameters();
            ntrip.ipAddress = _server._ntrip._address;
            // The receiver parameters take text, so numbers are sent as strings; a port of 2101
            // becomes "2101", and a GGA value of 5 becomes "5".
            ntrip.networkPort = _server._ntrip._port + "";
            ntrip.login = _server._ntrip._login;
            ntrip.password = _server._ntrip._password;
            ntrip.mountPoint = _server._ntrip._mount_point;
            ntrip.gga = _server._ntrip._gga + "";
            bNTRIP = receiverModel.setNtripParameters(ntrip);
        }
        boolean bRCV = true;
        if( _server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV && _server._rcv != null) {
            receiverModel = ReceiverModel.getInstance();
            RCVParameters rcv = new RCVParameters();
            rcv.ipAddress = _server._rcv._address;
            rcv.networkPort = _server._rcv._port + "";
            // The raw flag is sent as "on" or "off".
            rcv.raw = _server._rcv._raw ? "on" : "off";
            rcv.login = _server._rcv._login;
            rcv.password = _server._rcv._password;
            bRCV = receiverModel.setRCVParameters(rcv);
        }
        return bNTRIP && bRCV;
    }
    /**
     * Fills the client widgets from _server, the reverse of checkAndSetServerFromFragmentClient.
     * The client type uses index 0 for off, 1 for NTRIP and 2 for RCV, the same mapping as the
     * change listener. Lookups inside each block have no null checks, so the layout must contain
     * every key of a block whose settings exist.
     */
    public void updateSettingsFragmentClient() {

        ListPreference conType = (ListPreference) findPreference("RCVBase.ClientType");
        conType.setValueIndex((_server._rcvbase._client_type == RCVBaseSettings.ClientType.OFF)?0:(_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP)?1:2);
        updateClientControlsEnability(_server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP,_server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV);
        if(_server._ntrip != null) {
            JavadEditTextPreference ipaddress = (JavadEditTextPreference) findPreference("RCVBase.NtripClientAddress");
            ipaddress.setText(_server._ntrip._address);
            JavadEditTextPreference port = (JavadEditTextPreference) findPreference("RCVBase.NtripClientPort");
            port.setText(_server._ntrip._port + "");
            JavadEditTextPreference login = (JavadEditTextPreference) findPreference("RCVBase.NtripClientLogin");
            login.setText(_server._ntrip._login);
            JavadEditTextPreference password = (JavadEditTextPreference) findPreference("RCVBase.NtripClientPassword");
            password.setText(_server._ntrip._password);
            JavadEditTextPreference mountPoint = (JavadEditTextPreference) findPreference("RCVBase.NtripClientMountPoint");
            mountPoint.setText(_server._ntrip._mount_point);
            CheckBoxPreference send_gga = (CheckBoxPreference) findPreference("RCVBase.NtripClientGGA");
            // Any GGA value above zero ticks the box; storing writes 5 or 0.
            send_gga.setChecked(_server._ntrip._gga > 0);
            ListPreference messageset = (ListPreference) findPreference("RCVBase.NtripClientMessageSet");
            // The correction list is set without the one-step offset.
            setCorrectionPref("RCVBase.NtripClientMessageSet", _server._correction_type,false);
        }
        if(_server._rcv != null) {
            JavadEditTextPreference ipaddress = (JavadEditTextPreference) findPreference("RCVBase.RCVClientAddress");
            ipaddress.setText(_server._rcv._address);
            JavadEditTextPreference port = (JavadEditTextPreference) findPreference("RCVBase.RCVClientPort");
            port.setText(_server._rcv._port + "");
            CheckBoxPreference raw = (CheckBoxPreference) findPreference("RCVBase.RCVClientRaw");
            raw.setChecked(_server._rcv._raw);
            JavadEditTextPreference login = (JavadEditTextPreference) findPreference("RCVBase.RCVClientLogin");
            login.setText(_server._rcv._login);
            JavadEditTextPreference password = (JavadEditTextPreference) findPreference("RCVBase.RCVClientPassword");
            password.setText(_server._rcv._password);
            ListPreference messageset = (ListPreference) findPreference("RCVBase.RCVClientMessageSet");
            setCorrectionPref("RCVBase.RCVClientMessageSet", _server._correction_type,false);
        }
    }
    /**
     * Lets the subclass derive the client from the server first, then overwrites the client fields
     * from the widgets. It returns an empty string on success, or the text from __ for the first
     * invalid field; values checked before the failing one are already written to _server.
     */
    public String checkAndSetServerFromFragmentClient() {
        setClientFromServer();

        String strConnectionType = "";

        ListPreference conType = (ListPreference) findPreference("RCVBase.ClientType");
        int nClientType = conType.findIndexOfValue(conType.getValue());
        RCVBaseSettings.ClientType client_type = nClientType == 2?RCVBaseSettings.ClientType.RCV:(nClientType == 1?RCVBaseSettings.ClientType.NTRIP:RCVBaseSettings.ClientType.OFF);
        _server._rcvbase._client_type = client_type;

        if( _server._rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP) {

            String adr;
            JavadEditTextPreference ipaddress = (JavadEditTextPreference) findPreference("RCVBase.NtripClientAddress");
            // Text is trimmed, so "  host " is stored as "host", and a blank address stops at the
            // error.
            if (ipaddress != null && ipaddress.getText() != null)
                adr = ipaddress.getText().trim();
            else
                adr = "";
            if (adr.length() == 0)
                return __("Wrong Ntrip Client Address!");
            if(_server._ntrip == null)
                _server._ntrip = new NtripSettings();
            _server._ntrip._address = adr;

            int port;
            JavadEditTextPreference ipportt = (JavadEditTextPreference) findPreference("RCVBase.NtripClientPort");
            if (ipportt != null && ipportt.getText() != null)
                adr = ipportt.getText().trim();
            else
                adr = "";
            // Text that does not parse keeps -1, so "abc", an empty field, "0" and negative
            // numbers all fail the check below; only values up to zero or non-numeric text are
            // rejected.
            port = -1;
            try {
                port = Integer.parseInt(adr);
            } catch (NumberFormatException nfe) {
            }
            if (port <= 0)
                return __("Wrong Ntrip Client Port!");
            _server._ntrip._port = port;

            String inlogin;
            JavadEditTextPreference login = (JavadEditTextPreference) findPreference("RCVBase.NtripClientLogin");
            if (login != null && login.getText() != null)
                inlogin = login.getText().trim();
            else
                inlogin = "";
            _server._ntrip._login = inlogin;

            String pass;
            JavadEditTextPreference inpassword = (JavadEditTextPreference) findPreference("RCVBase.NtripClientPassword");
            if (inpassword != null && inpassword.getText() != null)
                pass = inpassword.getText().trim();
            else
                pass = "";
            _server._ntrip._password = pass;

            String mountingpoint;
            JavadEditTextPreference mountPoint = (JavadEditTextPreference) findPreference("RCVBase.NtripClientMountPoint");
            if (mountPoint != null && mountPoint.getText() != null)
                mountingpoint = mountPoint.getText().trim();
            else
                mountingpoint = "";
            _server._ntrip._mount_point = mountingpoint;
            CheckBoxPreference send_gga = (CheckBoxPreference) findPreference("RCVBase.NtripClientGGA");
            // A ticked box stores 5 and an empty one stores 0.
            _server._ntrip._gga = (send_gga.isChecked()) ? 5 : 0;

            _server._correction_type = getCorrectionPref("RCVBase.NtripClientMessageSet", false);

        }else if( _server._rcvbase._client_type == RCVBaseSettings.ClientType.RCV) {

            String adr;
            JavadEditTextPreference ipaddress = (JavadEditTextPreference) findPreference("RCVBase.RCVClientAddress");
            if (ipaddress != null && ipaddress.getText() != null)
                adr = ipaddress.getText().trim();
            else
                adr = "";
            if (adr.length() == 0)
                return __("Wrong RCV Client Address!");
            if(_server._rcv == null)
                _server._rcv = new RCVSettings();
            _server._rcv._address = adr;

            int port;
            JavadEditTextPreference ipportt = (JavadEditTextPreference) findPreference("RCVBase.RCVClientPort");
            if (ipportt != null && ipportt.getText() != null)
                adr = ipportt.getText().trim();
            else
                adr = "";
            port = -1;
            try {
                port = Integer.parseInt(adr);
            } catch (NumberFormatException nfe) {
            }
            if (port <= 0)
                return __("Wrong RCV Client Port!");
            _server._rcv._port = port;

            CheckBoxPreference raw = (CheckBoxPreference) findPreference("RCVBase.RCVClientRaw");
            _server._rcv._raw = raw.isChecked();

            // With raw on, the stored login and password are left as they were, matching the
            // disabled fields.
            if( _server._rcv._raw == false) {
                String inlogin;
                JavadEditTextPreference login = (JavadEditTextPreference) findPreference("RCVBase.RCVClientLogin");
                if (login != null && login.getText() != null)
                    inlogin = login.getText().trim();
                else
                    inlogin = "";
                _server._rcv._login = inlogin;

                String pass;
                JavadEditTextPreference inpassword = (JavadEditTextPreference) findPreference("RCVBase.RCVClientPassword");
                if (inpassword != null && inpassword.getText() != null)
                    pass = inpassword.getText().trim();
                else
                    pass = "";
                _server._rcv._password = pass;
            }

            conType = (ListPreference) findPreference("RCVBase.RCVClientMessageSet");
            // The stored type is taken from the list's current choice.
            _server._correction_type = getCorrectionPref("RCVBase.RCVClientMessageSet", false);
        }
        // strConnectionType is never changed, so success always returns "".
        return strConnectionType;
    }
}
