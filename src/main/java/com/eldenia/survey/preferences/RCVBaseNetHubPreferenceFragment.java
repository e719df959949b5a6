/*
 * Edits a base-station correction source that sends its data through a NetHub RCV connection, kept
 * in the shared ServerSettings object _server. onCreate loads or creates _server.
 * updateSettingsFragment copies it into the preference controls. checkAndSetServerFromFragment
 * validates the controls and writes them back, and checkInputSettings then saves it to file and
 * pushes the NetHub parameters to the receiver. updateModemSettingsFromReceiver rebuilds _server
 * from the receiver on a worker thread, while a PELTETRO activity (request code 223) can return a
 * newline-separated configuration that setPelteTroSettingsToControls parses into the NetHub
 * fields.
 */
package com.eldenia.survey.preferences;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.NtripParameters;
import com.eldenia.communication.RCVBaseParameters;
import com.eldenia.communication.RCVParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.peltetro.PelteTroActivity;
import com.eldenia.survey.CorrectionSources;
import com.eldenia.survey.R;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.preferences.JavadEditTextPreference;

import java.io.File;

public class RCVBaseNetHubPreferenceFragment extends InternetBasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created on the thread that calls updateModemSettingsFromReceiver; the worker thread posts
	 * the screen refresh through it so the controls are touched on that thread, not on the worker.
	 */
	public Handler _h;

	@Override
	public boolean isNtripAvailable() {
		return true;
	}

	@Override
	public boolean isRCVAvailable() {
		return true;
	}

	@Override
	public void updateModemSettingsFromReceiver() {
		// The connected-to choice is stored before the receiver is read, and the progress dialog
		// stays open until the posted refresh closes it.
		saveConnectedTo();
		showUpdateProgress();
		_h = new Handler();

		new Thread(new Runnable() {
			public void run() {
				ReceiverModel m = ReceiverModel.getInstance();
				RCVParameters pRCV = m.getRCVParameters();
				m.getNtripServerParameters();
				NtripParameters pNtrip = m.getNtripParameters();

				// The whole base block is replaced, so any NetHub field not copied below, such as
				// the PELTETRO message set, falls back to the defaults of a new RCVSettings.
				_server._rcvbase = new RCVBaseSettings();
				_server._rcvbase._tcp_on = false;
				_server._rcvbase._tcpo_on = false;
				_server._rcvbase._nethub_on = true;

				// NetHub Client..
				_server._rcvbase._nethub = new RCVSettings();
				if (pRCV != null) {
					_server._rcvbase._nethub._address = pRCV.ipAddress;
					// A non-numeric port text leaves _port at the value a new RCVSettings starts
					// with instead of failing the whole read.
					try {
						_server._rcvbase._nethub._port = Integer.parseInt(pRCV.networkPort);
					} catch (NumberFormatException e) {
					}
					_server._rcvbase._nethub._login = pRCV.login;
					_server._rcvbase._nethub._password = pRCV.password;
					// Only the exact text "on" gives true; any other value, including "ON", gives
					// false.
					_server._rcvbase._nethub._raw = pRCV.raw.equals("on");
				}

				_server._rcvbase._ntripserver_on = false;
				_server._rcvbase._ntripserver = null;

				// Server...
				_server._ntrip = new NtripSettings();
				if (pNtrip != null) {
					_server._ntrip._address = pNtrip.ipAddress;
					try {
						_server._ntrip._port = Integer.parseInt(pNtrip.networkPort);
					} catch (NumberFormatException e) {
					}
					_server._ntrip._mount_point = pNtrip.mountPoint;
					_server._ntrip._login = pNtrip.login;
					_server._ntrip._password = pNtrip.password;
					try {
						_server._ntrip._gga = Integer.parseInt(pNtrip.gga);
					} catch (NumberFormatException e) {
					}
				}

				// Client
				_server._rcv = new RCVSettings();
				if (pRCV != null) {
					_server._rcv._address = pRCV.ipAddress;
					try {
						_server._rcv._port = Integer.parseInt(pRCV.networkPort);
					} catch (NumberFormatException e) {
					}
					_server._rcv._raw = pRCV.raw.equals("on");
					_server._rcv._login = pRCV.login;
					_server._rcv._password = pRCV.password;
				}

				// done...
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

	@Override
	public void checkInputSettings() {
		// An empty string means every field passed; any other text is the error, and in that case
		// nothing is saved or sent to the receiver.
		String s = checkAndSetServerFromFragment();
		if (s.length() > 0) {
			if (getActivity() != null && getActivity() instanceof JavadActivity) {
				((JavadActivity) getActivity()).showToastLong(s);
			}
			return;
		}

		// Save server settings to file
		_server.saveToFile();

		boolean isclientOk = checkInputSettingsClient();

		boolean isOk = true;
		// For any other protocol isOk stays true and only the client result decides the message.
		if (_server._protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE) {
			if (_server._rcvbase != null) {

				if (_server._rcvbase._nethub_on && _server._rcvbase._nethub != null) {
					ReceiverModel m = ReceiverModel.getInstance();
					RCVBaseParameters p = new RCVBaseParameters();
					p._nethub_on = true;
					p._nethub = new RCVParameters();
					p._nethub.ipAddress = _server._rcvbase._nethub._address;
					// The port goes back to text for the receiver, e.g. 4100 becomes "4100".
					p._nethub.networkPort = "" + _server._rcvbase._nethub._port;
					p._nethub.login = _server._rcvbase._nethub._login;
					p._nethub.password = _server._rcvbase._nethub._password;
					// Encoded as "on"/"off", the same form that updateModemSettingsFromReceiver
					// parses back.
					p._nethub.raw = _server._rcvbase._nethub._raw ? "on" : "off";
					// Only the NetHub part of the base parameters is sent; its boolean result
					// decides the "Setup failed!" message.
					isOk = m.setRCVParameters(p._nethub);
				}

				_server._rcvbase._ntripserver_on = false;
				_server._rcvbase._ntripserver = null;
			}
		}

		// A receiver failure is reported before a client failure; only when both succeed is the
		// source registered with CorrectionSources.
		if (isOk == false)
			s = __("Setup failed!");
		else if (isclientOk == false)
			s = __("Rover Client Setup failed!");
		else {
			s = __("Settings OK");
			CorrectionSources.getInstance(_isRover).updateServerSettingsFor(_server);
		}

		// show Toast....
		((JavadActivity) this.getActivity()).showToastLong(s);
	}

	@Override
	public void updateSettingsFragment() {
		if (_isRover == false) {
			// When the base reaches the internet through the controller, the controller's own IP
			// address replaces the stored base address.
			if (_server._base_internet_connected_to == ServerSettings.EInternetConnectedTo.CONTROLLER) {
				String ip = EthernetEnumerator.getIpAddress();
				_server._rcvbase._address = ip;
			}
		}

		// Name...
		JavadEditTextPreference edTextPref = (JavadEditTextPreference) findPreference("RCVBase.Name");
		// Unlike checkAndSetServerFromFragment, these lookups are not null-checked, so each key
		// must exist in the loaded preference XML.
		edTextPref.setText(_server._name);

		// Receiver Config..
		// RCV in
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubAddress");
		edTextPref.setText(_server._rcvbase._nethub._address);
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubPort");
		// The int port is shown as text; the reverse parse happens in
		// checkAndSetServerFromFragment.
		edTextPref.setText("" + _server._rcvbase._nethub._port);
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubLogin");
		edTextPref.setText(_server._rcvbase._nethub._login);
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubPassword");
		edTextPref.setText(_server._rcvbase._nethub._password);

		// correction messages
		ListPreference listPref = (ListPreference) findPreference("RCVBase.PELTETROMessageSet");
		setCorrectionPref("RCVBase.PELTETROMessageSet", _server._rcvbase._nethub._peltetro_message_set, true);

		// The rover-client controls are filled last, after the NetHub controls above.
		updateSettingsFragmentClient();
	}

	@Override
	public String checkAndSetServerFromFragment() {
		String name = "";
		String address;
		String pass, login;
		int port;
		JavadEditTextPreference edTextPref;

		// Name
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.Name");
		if (edTextPref != null && edTextPref.getText() != null) {
			name = edTextPref.getText().trim();
		}
		// The duplicate check runs only when the name differs from the current one; for example,
		// renaming "Base A" to an existing "Base B" returns an error, while keeping "Base A"
		// passes.
		if (name.equals(_server._name) == false) {
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);
			boolean ret = cs.isConfigurationNameExist(name);
			if (ret) {
				String message = String.format(__("Source with name '%s' already exists!"), name);
				return message;
			}
		}
		_server._name = name; // name is changed...

		// Connect to...
		name = saveConnectedTo();
		// The variable name is reused for saveConnectedTo's result, which is an error message when
		// non-empty.
		if (name != null && name.length() > 0)
			return name;

		// RCV in
		_server._rcvbase._tcp_on = false;
		// The flags are forced on every check, so this screen always stores a NetHub-only base
		// whatever the loaded source held.
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._ntripserver_on = false;
		_server._rcvbase._nethub_on = true;

		// Address
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubAddress");
		if (edTextPref != null && edTextPref.getText() != null) {
			address = edTextPref.getText().trim();
		} else {
			address = "";
		}
		// An empty or whitespace-only address is rejected before anything further is written to
		// _server.
		if (address.length() == 0)
			return __("Wrong NetHub Address!");
		_server._rcvbase._nethub._address = address;

		// port
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubPort");
		if (edTextPref != null && edTextPref.getText() != null) {
			name = edTextPref.getText().trim();
		} else {
			name = "";
		}
		// -1 marks an unparsable value, so "", "abc", "0" and "-5" all give the port error, while
		// "2101" is stored as 2101.
		port = -1;
		try {
			port = Integer.parseInt(name);
		} catch (NumberFormatException e) {
		}
		if (port <= 0)
			return __("Wrong NetHub Port!");
		_server._rcvbase._nethub._port = port;

		// login
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubLogin");
		if (edTextPref != null && edTextPref.getText() != null) {
			login = edTextPref.getText().trim();
		} else {
			login = "";
		}
		_server._rcvbase._nethub._login = login;
		// This screen never offers a raw option, so raw is always stored as false.
		_server._rcvbase._nethub._raw = false;

		// password
		edTextPref = (JavadEditTextPreference) findPreference("RCVBase.NetHubPassword");
		if (edTextPref != null && edTextPref.getText() != null) {
			pass = edTextPref.getText().trim();
		} else {
			pass = "";
		}
		_server._rcvbase._nethub._password = pass;

		// correction messages
		_server._rcvbase._nethub._peltetro_message_set = getCorrectionPref("RCVBase.PELTETROMessageSet", true);

		// The client fields are checked last; their error text, or "", becomes the overall result.
		return checkAndSetServerFromFragmentClient();
	}

	@Override
	public void onCreate(Bundle state) {
		// Only on a fresh creation is the source loaded or generated; when state is non-null,
		// _server is used as it already is.
		if (state == null) {
			CorrectionSources cs = CorrectionSources.getInstance(_isRover);

			_server = cs.getSelectedCorrectionSource();
			if (_server == null) {
				_server = new ServerSettings(cs.generateConfigurationName("NetHub Base"));
			}

			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
			// A source still carrying the placeholder new-source name gets a generated name and an
			// empty initial name, which makes the rename handler treat it as not yet saved.
			if (_server._name != null && _server._name.equals(cs.NEW_RCV_BASE_NETHUB_STYLENAME()) == false) {
				_initial_server_name = _server._name; // remember initial name
			} else {
				_server._name = cs.generateConfigurationName("NetHub Base");
				_initial_server_name = "";
			}
		}
		// The base block must exist before the flags below are set and before the superclass
		// builds the screen from _server.
		if (_server._rcvbase == null)
			_server._rcvbase = new RCVBaseSettings();

		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._ntripserver_on = false;
		_server._rcvbase._nethub_on = true;

		// The preferences from rtk_base_nethub exist only after this call, so findPreference below
		// must come after it.
		super.onCreate(state, R.xml.rtk_base_nethub);

		Preference pref = findPreference("RCVBase.PelteTroSettings");
		if (pref != null) {
			// The PELTETRO button works only when JMTBranches reports PELTETRO support; otherwise
			// it is hidden instead of removed.
			if (JMTBranches.hasPELTETRO()) {
				findPreference("RCVBase.PelteTroSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						readFromPelteTroClicked(RCVBaseNetHubPreferenceFragment.this.getActivity());
						return false;
					}
				});
			} else {
				findPreference("RCVBase.PelteTroSettings").setVisible(false);
			}
		}
	}

	@Override
	public void setClientFromServer() {
		// Mirrors the NetHub endpoint into both client blocks; the NTRIP mount point is cleared
		// because NetHub has none.
		if (_server._ntrip == null)
			_server._ntrip = new NtripSettings();
		_server._ntrip._address = _server._rcvbase._nethub._address;
		_server._ntrip._port = _server._rcvbase._nethub._port;
		_server._ntrip._mount_point = "";
		_server._ntrip._login = _server._rcvbase._nethub._login;
		_server._ntrip._password = _server._rcvbase._nethub._password;

		if (_server._rcv == null)
			_server._rcv = new RCVSettings();
		_server._rcv._address = _server._rcvbase._nethub._address;
		_server._rcv._port = _server._rcvbase._nethub._port;
		_server._rcv._raw = _server._rcvbase._nethub._raw;
		_server._rcv._login = _server._rcvbase._nethub._login;
		_server._rcv._password = _server._rcvbase._nethub._password;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The superclass handles the change first; the name logic below only adds the rename and
		// duplicate rules.
		super.onSharedPreferenceChanged(sharedPreferences, key);

		CorrectionSources cs = CorrectionSources.getInstance(_isRover);
		if (key.equals("RCVBase.Name")) {
			String name;
			JavadEditTextPreference edTextPref = (JavadEditTextPreference) findPreference(key);
			if (edTextPref != null && edTextPref.getText() != null) {
				name = edTextPref.getText();
			} else {
				name = "";
			}

			// Renaming a saved source compares names case-insensitively, so "Base1" to "base1" is
			// not treated as a rename and deletes no file.
			if (_initial_server_name != null && _initial_server_name.length() > 0 && _initial_server_name.equalsIgnoreCase(name) == false) {
				// name is changed. Check for names condition...
				boolean ret = cs.isConfigurationNameExist(name);
				if (ret) {
					// server name already exist
					String message = String.format(__("Settings '%s' already exists!"), name);
					Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
					return;
				}

				// New name... Delete old file
				File f = new File(FileFunctions.getCorrectionSourcesFolder(), _initial_server_name + ".ini");
				if (f.exists()) {
					f.delete();
				}

				// save new name for later use...
				_server._name = name;
				_initial_server_name = name;
				_server.saveToFile();
			} else if ((_initial_server_name == null || _initial_server_name.length() == 0) && !name.equals(_server._name) && cs.isConfigurationNameExist(name)) {
				String message = String.format(__("Settings '%s' already exists!"), name);
				Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
				return;
			}

			_server._name = name;
			_server._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		}

		// Summaries and the CorrectionSources entry are refreshed on every key change, not only on
		// renames.
		setSummaryForPreferences();
		cs.updateServerSettingsFor(_server);
	}

	/**
	 * Asks for confirmation first; the positive button starts PelteTroActivity as a base with
	 * request code 223, which onActivityResult matches.
	 */
	public void readFromPelteTroClicked(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.string_warning_string);
		builder.setMessage(R.string.read_from_receiver_warning);
		builder.setPositiveButton(R.string.button_read_from_peltetro, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(RCVBaseNetHubPreferenceFragment.this.getActivity(), PelteTroActivity.class);
				intent.putExtra("IsBase", true);
				startActivityForResult(intent, 223);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 223 is handled whatever resultCode is; a missing extra passes "", which the
		// parser ignores.
		if (requestCode == 223 && data != null) {
			String confStr = "";

			if (data.hasExtra("PelteTroConfiguration")) {
				confStr = data.getStringExtra("PelteTroConfiguration");
			}

			setPelteTroSettingsToControls(confStr);
			return;
		}

		// All other requests go to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setPelteTroSettingsToControls(String confStr) {
		// The NetHub block is reset before parsing, so fields absent from the PELTETRO text end up
		// at their defaults.
		_server._rcvbase = new RCVBaseSettings();
		_server._rcvbase._tcp_on = false;
		_server._rcvbase._tcpo_on = false;
		_server._rcvbase._nethub_on = true;

		_server._rcvbase._nethub = new RCVSettings();

		_server._rcvbase._ntripserver_on = false;

		_isFromPelteTro = true;

		// A string with no newline is ignored, so the settings above stay reset to empty NetHub
		// values and the screen is not refreshed. An empty or missing PELTETRO result ends up here.
		if (confStr.indexOf("\n") != -1) {
			// Each line fills at most one field, because the else-if chain stops at the first key
			// found; for example, "set,/par/rcv/port,4100" gives "4100" for rcv/port and sets the
			// port to 4100.
			String[] lnstr = confStr.split("\\\n");
			for (String rcvstr : lnstr) {
				String name = getCmdSubString(rcvstr, "rcv/name");
				String address = getCmdSubString(rcvstr, "rcv/addr");
				String port = getCmdSubString(rcvstr, "rcv/port");
				String login = getCmdSubString(rcvstr, "rcv/login");
				String password = getCmdSubString(rcvstr, "rcv/passwd");
				String correctionmsgset = getCmdSubString(rcvstr, "em,,");
				String jcorsid = getCmdSubString(rcvstr, "rtcm3/base/stid");

				// The address key is tested before the name key, and a name value is also stored
				// as the address.
				if (address != null) {
					_server._rcvbase._nethub._address = address;
				} else if (name != null) {
					_server._rcvbase._nethub._address = name;
				} else if (port != null) {
					try {
						_server._rcvbase._nethub._port = Integer.parseInt(port);
					} catch (NumberFormatException e) {
					}
				} else if (login != null) {
					_server._rcvbase._nethub._login = login;
				} else if (password != null) {
					_server._rcvbase._nethub._password = password;
				} else if (correctionmsgset != null) {
					_server._correction_type = correctionmsgset;
					_server._rcvbase._nethub._peltetro_message_set = correctionmsgset;
				} else if (jcorsid != null) {
					try {
						// The station id is trimmed before parsing; a non-numeric id leaves the
						// previous value.
						_server._rcvbase._nethub._peltetro_mount_point_id = Integer.parseInt(jcorsid.trim());
					} catch (NumberFormatException e) {
					}
				}
			}

			// update screen ...
			updateSettingsFragment();
		}
	}

	/**
	 * Returns the text after the first match of the key, skipping one separator character, or null
	 * when the key is absent; for key "rcv/login" the line "x/rcv/login,admin" gives "admin".
	 */
	public String getCmdSubString(String rcvstr, String seachstr) {
		String ret = null;
		int indx = rcvstr.indexOf(seachstr);
		if (indx != -1) {
			ret = rcvstr.substring(indx + seachstr.length() + 1);
		}
		return ret;
	}
}
