/*
 * Keeps one shared list of correction source configurations for a rover or a base, and turns the
 * selected one into display text. createValues fills _servers_names in a fixed order: an Unknown
 * entry at index 0, then each saved configuration that enumerateServers loads from the correction
 * sources folder and lets through its receiver-model filters, then template entries for creating a
 * new source. _servers holds the loaded ServerSettings one position behind their names.
 * _selected_index points into _servers_names and is restored from, and saved to, lastserver.ini by
 * name. getCorrectionSourceInfo and getSummaryForCorrectionSource build localized label and value
 * text, and building the lists polls the connected receiver, so it can block the calling thread
 * for a few seconds.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.widget.ArrayAdapter;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorites;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.internationalization.T;

import java.io.File;
import java.util.ArrayList;

// Saved correction source configurations.

public class CorrectionSources extends T {
	/**
	 * Shared instance handed out by the static accessors; it is replaced, not updated, when the
	 * rover/base role changes.
	 */
	public static CorrectionSources g_instance;
	/**
	 * Loaded configurations in the order they were accepted; element i belongs to the name at
	 * _servers_names index i+1.
	 */
	public ArrayList<ServerSettings> _servers;
	/**
	 * Spinner entries: index 0 is the Unknown entry, then one name per element of _servers, then
	 * the localized template names for new sources.
	 */
	public ArrayList<String> _servers_names;
	/**
	 * Index into _servers_names: 0 means nothing selected, 1 to _servers.size() a saved
	 * configuration, and anything above that a template entry.
	 */
	public int _selected_index;
	/**
	 * Role used for filtering and display: rover radio and internet links and rover-only lines
	 * when true, base ones when false.
	 */
	public boolean _isRover;
	
	/**
	 * Returns the shared instance, building a new one when none exists or its role differs from
	 * isRover; building rescans the files and polls the receiver.
	 */
	public static CorrectionSources getInstance(boolean isRover) {
		if (g_instance==null || g_instance._isRover!=isRover) {
			g_instance = new CorrectionSources(isRover);
		}
		return g_instance;
	}
	
	/**
	 * Returns whatever shared instance exists, whichever role it has; only when there is none does
	 * it build a rover instance.
	 */
	public static CorrectionSources getCurrentInstance() {
		if (g_instance==null) {
			g_instance = new CorrectionSources(true);
		}
		return g_instance;
	}
		
	/**
	 * Drops the shared instance so the next accessor call rebuilds it from the files.
	 */
	public static void freeInstance() {
		if (g_instance!=null) {
			g_instance = null;
		}
	}
		
	/**
	 * The lists must be built before the last selection is restored, because
	 * setLastCorrectionSource looks the saved name up in _servers_names.
	 */
	public CorrectionSources(boolean isRover) {
		super("survey");
		_isRover = isRover;
		createValues();
		setLastCorrectionSource();
	}
	
	/**
	 * Rebuilds the lists first if the names are missing, and returns null if they are still
	 * missing afterwards.
	 */
	public ArrayAdapter<String> getSpinnerAdapter(Context activity, boolean isBlackTheme) {
		if (_servers_names==null) {
			createValues();
			if (_servers_names==null) {
				return null;
			}
		}
		// The adapter wraps the _servers_names list itself, so later changes to it show through
		// once the adapter is notified. The dark theme uses the platform dropdown layout for both
		// the closed item and the dropdown, and the light theme uses the app layout plus a simple
		// list row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 
				isBlackTheme ? android.R.layout.simple_spinner_dropdown_item : R.layout.my_spinner_item, _servers_names);
		if (isBlackTheme) adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		else adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		return adapter;
	}

	/**
	 * Copy of the names, including the Unknown entry at index 0 and any template entries.
	 */
	public String[] getServerNames() {
		return _servers_names.toArray(new String[0]);
	}
	
	/**
	 * Maps _selected_index to a configuration. Zero or below gives null, and 1..n gives the stored
	 * object from _servers, the same instance, so changes to it persist in the list. Higher
	 * indices give a fresh unsaved ServerSettings named after the template, with its protocol
	 * chosen by which template name it matches. Example with two saved sources: index 2 returns
	 * _servers.get(1), and index 3 builds a new object for the first template name.
	 */
	public ServerSettings getSelectedCorrectionSource() {
		if (_selected_index<=0) return null;
		int index = _selected_index - 1;
		if (index<_servers.size()) {
			return _servers.get(index);
		}

		// Template names are localized, so the matching below compares against the same __ strings
		// that createValues added. A name that matches none leaves the protocol as the
		// ServerSettings constructor set it.
		String server_name = "";
		if (_selected_index>=0 && _selected_index<_servers_names.size()) {
			server_name = _servers_names.get(_selected_index);
		}
		ServerSettings server = new ServerSettings(server_name);
		
		if (server_name.equals(NEW_FH_RADIO_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_FH;
		}
		else if (server_name.equals(NEW_UHF_RADIO_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_UHF;
		}
		else if (server_name.equals(NEW_NTRIP_SERVER_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIP;
		}
		else if (server_name.equals(NEW_RCV_SERVER_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_RCV;
		}
		else if (server_name.equals(NEW_CSD_CALL_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_CSD;
		}
		else if (server_name.equals(NEW_GENERIC_RADIO_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO;
		}
		else if (server_name.equals(NEW_RCV_BASE_STATICIP_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE;
		}
		else if (server_name.equals(NEW_RCV_BASE_NETHUB_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE;
		}
		else if (server_name.equals(NEW_RCV_BASE_NTRIPSERVER_STYLENAME())) {
			server._protocol = ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE;
		}
		
		return server;
	}
	
	/**
	 * Falls back to a pair of empty strings when index 0 is selected.
	 */
	public Pair<String, String>  getSelectedCorrectionSourceInfo(Context context) {
		ServerSettings server = getSelectedCorrectionSource();
		if (server!=null) {
			return getCorrectionSourceInfo(server, context);
		}
		return new Pair<String, String>("", "");
	}
	
	/**
	 * Builds two newline-joined strings for a two-column view, labels in the first and values in
	 * the second, with each section appending to both. Sections run in this order: connection and
	 * protocol lines, then base-server lines for the three base protocols, then correction type,
	 * rate and reference frame for every protocol except unknown. Whether the rover or the base
	 * link is read depends on _isRover.
	 */
	public Pair<String, String>  getCorrectionSourceInfo(ServerSettings server, Context context) {
		String sparameters = "";
		String sdescription = "";
		String vdescription = "";

		// An unknown protocol yields two empty strings and skips every section below.
		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_UNKNWON) {
			return new Pair<String, String>(sparameters, vdescription);
		}
		
		// The label column opens with Corrections: while the value column is still empty, so the
		// first value line written below pairs with it.
		String t = __("Corrections:");
		sparameters += t;
		sdescription += "";
		
		// The three base protocols carry an _rcvbase whose client type decides whether the RCV or
		// the Ntrip branch below describes the connection. A base configuration viewed on a rover
		// therefore reuses the client display.
		boolean isNews = (server._protocol==ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE||
				server._protocol==ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE||
				server._protocol==ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE);
		
		boolean isNtrip = false;
		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_NTRIP) isNtrip = true;
		else {
			if (isNews) {
				isNtrip = server._rcvbase!=null && server._rcvbase._client_type==RCVBaseSettings.ClientType.NTRIP;
			}
		}
		
		boolean isRCV = false;
		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_RCV) isRCV = true;
		else {
			if (isNews) {
				isRCV = server._rcvbase!=null && server._rcvbase._client_type==RCVBaseSettings.ClientType.RCV;
			}
		}

		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_FH) {
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			t = __("FH radio on ");
			sdescription += t;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				sdescription += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				sdescription += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				// Plain assignment discards the radio-on prefix already appended, so an internal
				// radio shows one phrase with no port name. The UHF, CSD and generic radio
				// branches below repeat this pattern.
				sdescription = __("Internal FH radio");
			}

			if (server._fh!=null) {
				t = __("Zone: ");
				sparameters += "\n" + t  + server._fh.zone;
				// Only zone "eu" reads eu_parameters; every other zone value shows usa_parameters.
				// A base sees transmit power and a rover sees modulation.
				if (server._fh.zone.equals("eu")) {
					if (server._fh.eu_parameters!=null) {
						sdescription += "\n" + String.format(__("Frequency:%d Hz"), server._fh.eu_parameters.frequency_rx);
						t = __("Protocol:");
						sparameters += "\n" + t + " " + server._fh.eu_parameters.protocol;
						if (!_isRover) {
							// Power is stored in dBm and shown both as watts from Dbm2W and as the
							// raw dBm number.
							sdescription += "\n" + String.format(__("Power:%1$.3fW(%2$ddBm)"), Dbm2W.dbm2w(server._fh.eu_parameters.power),server._fh.eu_parameters.power);
						}
						else {
							sdescription += "\n" + __("Modulation:") + server._fh.eu_parameters.modulation;
						}
					}
				}
				else {
					if (server._fh.usa_parameters!=null) {
						t = __("FRule:");
						sdescription += "\n" + t + server._fh.usa_parameters.frule;
						t = __("Protocol:");
						sparameters += "\n" + t + server._fh.usa_parameters.protocol;
						if (!_isRover) {
							sdescription += "\n" + String.format(__("Power:%1$.3fW(%2$ddBm)"), Dbm2W.dbm2w(server._fh.usa_parameters.power),server._fh.usa_parameters.power);
						}
						else {
							sdescription += "\n" + __("Modulation:") + server._fh.usa_parameters.modulation;
						}
					}
				}
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_UHF) {
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			t = __("UHF radio on ");
			sdescription += t;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				sdescription += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				sdescription += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				sdescription = __("Internal UHF radio");
			}

			if (server._uhf!=null) {
				// Call sign and antenna control are base-only lines. Antenna control appears only
				// when it maps to one of its three known settings.
				if (!_isRover) {
					if (server._uhf.call_sign!=null && server._uhf.call_sign.length()>0) {
						t = __("Call Sign:");
						sparameters += "\n" + t;
						sdescription += "\n" + server._uhf.call_sign;
					}
					String sctrl = null;
	    			if (server._uhf.antenna_control!=null) {
	    				if (server._uhf.antenna_control==UHFModemParameters.AntennaControl.IGNORE) sctrl = __("ignore");
	    				else if (server._uhf.antenna_control==UHFModemParameters.AntennaControl.AUTO) sctrl = __("auto");
	    				else if (server._uhf.antenna_control==UHFModemParameters.AntennaControl.MANUAL) sctrl = __("manual");
	    			}
	    			if (sctrl!=null && sctrl.length()>0) {
	    				t = __("Antenna Control:");
	    				sparameters += "\n" + t;
	    				sdescription += "\n" + sctrl;
	    			}
				}
				t = __("Frequency:");
				sparameters += "\n" + t;
				// The frequency is printed as stored, followed by a Hz unit.
				sdescription += "\n" + server._uhf.frequency + " " + __("Hz");
				if (!_isRover) {
					sparameters += "\n" + "Power:";
					sdescription += "\n" + Dbm2W.dbm2w(server._uhf.power) + "W(" + server._uhf.power + "dBm)";
				}
				t = __("Protocol:");
				sparameters += "\n" + t;
				sdescription += "\n" + server._uhf.protocol;
				
				//for simplex
				if (server._uhf.protocol.equals("simplex") || server._uhf.protocol.equals("simrx") || 
						server._uhf.protocol.equals("simtx") ||
						server._uhf.protocol.equals("simtr") ||
						server._uhf.protocol.equals("simrtr")) {
					sparameters += "\n" + __("Simplex pars.:");
					String fecs = server._uhf.simplex_parameters.fec ? __("on") : __("off");
					String scrs = server._uhf.simplex_parameters.scrambling ? __("on") : __("off");
					sdescription += "\n" + String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.simplex_parameters.modulation,
							server._uhf.simplex_parameters.channelSpacing,
							fecs, scrs);
				}
				
				//for transparent
				if (server._uhf.protocol.equals("transparent") || server._uhf.protocol.equals("tmorx") || 
						server._uhf.protocol.equals("tmotx") ||  
						server._uhf.protocol.equals("tmotr")) {
					sparameters += "\n" + __("Transparent pars.:");
					String fecs = server._uhf.transparent_parameters.fec ? __("on") : __("off");
					String scrs = server._uhf.transparent_parameters.scrambling ? __("on") : __("off");
					sdescription += "\n" + String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.transparent_parameters.modulation,
							server._uhf.transparent_parameters.channelSpacing,
							fecs, scrs);
				}
				
				//for satel
				if (server._uhf.protocol.equals("satel") || server._uhf.protocol.equals("stlrx") || 
						server._uhf.protocol.equals("stltx") ||
						server._uhf.protocol.equals("stltr")) {
					sparameters += "\n" + __("Satel pars.:");
					String fecs = server._uhf.satel_parameters.fec ? __("on") : __("off");
					String compatibilitys = server._uhf.satel_parameters.compatibility;
					String clockcorrections = server._uhf.satel_parameters.clockcorrection ? __("on") : __("off");
					sdescription += "\n" + String.format(__("%1$s %2$dbs FEC:%3$s Comp:%4$s ClkCrr:%5$s"), 
							server._uhf.satel_parameters.modulation,
							server._uhf.satel_parameters.channelSpacing,
							fecs, compatibilitys, clockcorrections);
				}
				
				//for trimtalk
				if (server._uhf.protocol.equals("trimtalk") || server._uhf.protocol.equals("trmrx") || 
						server._uhf.protocol.equals("trmtx") ||
						server._uhf.protocol.equals("trmtr")) {
					sparameters += "\n" + __("Trimtalk pars.:");
					String fecs = server._uhf.trimtalk450S_parameters.fec ? __("on") : __("off");
					String scrs = server._uhf.trimtalk450S_parameters.scrambling ? __("on") : __("off");
					sdescription += "\n" + String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.trimtalk450S_parameters.modulation,
							server._uhf.trimtalk450S_parameters.channelSpacing,
							fecs, scrs);
				}
				
				//for trimtalk450SHW
				if (server._uhf.protocol.equals("trimtalk450shw") || server._uhf.protocol.equals("tt450shwrx") || 
						server._uhf.protocol.equals("tt450shwtx") ||
						server._uhf.protocol.equals("tt450shwtr")) {
					sparameters += "\n" + __("Trimtalk450SHW pars.:");
					sdescription += "\n" + String.format(__("%1$s %2$dbs"), 
							server._uhf.trimtalk450SHW_parameters.modulation,
							server._uhf.trimtalk450SHW_parameters.channelSpacing);
				}
				
				//for trimmarkII/IIe
				if (server._uhf.protocol.equals("trimmarkII") || server._uhf.protocol.equals("trmm2rx") || 
						server._uhf.protocol.equals("trmm2tx") ||
						server._uhf.protocol.equals("trmm2tr")) {
					sparameters += "\n" + __("TrimmarkII/IIe pars.:");
					sdescription += "\n" + String.format(__("%1$s %2$dbs"), 
							server._uhf.trimmarkII_parameters.modulation,
							server._uhf.trimmarkII_parameters.channelSpacing);
				}
				
				//for trimmark III
				if (server._uhf.protocol.equals("trimmark3") || server._uhf.protocol.equals("trmm3rx") || 
						server._uhf.protocol.equals("trmm3tx") ||
						server._uhf.protocol.equals("trmm3tr")) {
					sparameters += "\n" + __("Trimmark3 pars.:");
					sdescription += "\n" + String.format(__("%1$s %2$dbs"), 
							server._uhf.trimmark3_parameters.modulation,
							server._uhf.trimmark3_parameters.channelSpacing);
				}
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_CSD) {
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			t = __("DirectCall (CSD) radio on ");
			sdescription += t;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				sdescription += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				sdescription += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				sdescription = __("Internal GSM radio");
			}
			if (server._csd!=null) {
				t = __("Phone:");
				if (_isRover) {
					sparameters += "\n" + t;
					sdescription += "\n" + server._csd.phone; 
				}
				t = __("CBST Rate:");
				sparameters += "\n" + t;
				sdescription += "\n" + server._csd.ACBSTDataRate; 
				t = __("SIM Card:");
				sparameters += "\n" + t;
				sdescription += "\n" + server._csd.simCard; 
			}
			
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			t = __("Generic radio radio on ");
			sdescription += t;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				sdescription += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				sdescription += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				sdescription = __("Internal GSM radio");
			}
			
			if (server._generic_radio!=null) {
				t = __("Baud Rate:");
				sparameters += "\n" + t;
				// A baud rate of zero or less is shown as "do not set" rather than as a number.
				String br = server._generic_radio.baudRate>0 ? "" + server._generic_radio.baudRate : __("do not set");
				sdescription += "\n" + br;
			}
			
		}
		else if (isRCV) {
			t = __("RCV Server ") + server._name;
			sdescription += t;
			t = __("Internet from:");
			sparameters += "\n" + t;
			// RCV and Ntrip client branches show the rover's internet link. A link value outside
			// the four known ones adds the label with no matching value line.
			if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.CONTROLLER) {
				t = __("Android");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.WIFI) {
				t = __("WiFi");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.GSM_3G) {
				t = __("3G/GSM");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.LAN) {
				t = __("LAN");
				sdescription += "\n" + t;
			}
			
			if (server._rcv!=null) {
				t = __("IP:Port:");
				sparameters += "\n" + t;
				sdescription += "\n" + server._rcv._address + ":" + server._rcv._port; 
				// Raw mode shows no login: the label line stays empty and the value reads Raw
				// Mode.
				if (!server._rcv._raw) {
					t = __("Login");
					sparameters += "\n" + t;
					sdescription += "\n" + server._rcv._login;
				}
				else {
					t = __("Raw Mode");
					sparameters += "\n";
					sdescription += "\n" + t;
				}
			}
		}
		else if (isNtrip) {
			t = "Ntrip Server " + server._name;
			sdescription += t;
			t = __("Internet from:");
			sparameters += "\n" + t;
			if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.CONTROLLER) {
				t = __("Android");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.WIFI) {
				t = __("WiFi");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.GSM_3G) {
				t = __("3G/GSM");
				sdescription += "\n" + t;
			}
			else if (server._rover_internet_connected_to==ServerSettings.EInternetConnectedTo.LAN) {
				t = __("LAN");
				sdescription += "\n" + t;
			}
			
			if (server._ntrip!=null) {
				t = __("IP:Port:");
				sparameters += "\n" + t;
				sdescription += "\n" + server._ntrip._address + ":" + server._ntrip._port; 
				t = __("Mount Point");
				sparameters += "\n" + t;
				sdescription += "\n" + server._ntrip._mount_point; 
			}
		}
		
		//RCVBase Server
		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE || 
				server._protocol==ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE||
				server._protocol==ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
			// The Base: separator is added only when an RCV or Ntrip client section already wrote
			// something, so a lone base section starts directly with its title.
			if (!sdescription.isEmpty()) {
				sparameters += "\n" + __("Base:");
				sdescription += "\n";
			}
			sdescription += __("RCVBase Server ") + server._name;
			sparameters += "\n" + __("Internet from:");
			if (server._base_internet_connected_to==ServerSettings.EInternetConnectedTo.CONTROLLER) {
				sdescription += "\n" + __("Android");
			}
			else if (server._base_internet_connected_to==ServerSettings.EInternetConnectedTo.WIFI) {
				sdescription += "\n" + __("WiFi");
			}
			else if (server._base_internet_connected_to==ServerSettings.EInternetConnectedTo.GSM_3G) {
				sdescription += "\n" + __("3G/GSM");
			}
			else if (server._base_internet_connected_to==ServerSettings.EInternetConnectedTo.LAN) {
				sdescription += "\n" + __("LAN");
			}
			
			if (server._rcvbase!=null) {
				if (server._rcvbase._tcp_on) {
					sparameters += "\n" + __("TCP Port:");
					sdescription += "\n" + server._rcvbase._tcp_port; 
					// TCP slots are labeled by letter starting at A, and the letter advances for
					// empty slots too, so labels keep slot positions. For example, slots {"", "x"}
					// produce only "TCP B:".
					char index = 'A';
					for (int i=0; i<server._rcvbase._tcp_corrections.length; i++) {
						String s = server._rcvbase._tcp_corrections[i];
						if (s!=null && s.length()>0) {
							sparameters += "\n" + 	"TCP " + index + ":";
							sdescription += "\n" + s;
						}
						index++;
					}
				}
				if (server._rcvbase._tcpo_on) {
					sparameters += "\n" + __("TCPO Port:");
					sdescription += "\n" + server._rcvbase._tcpo_port; 
					// TCPO slots are labeled by port number plus slot offset. With port 8000 the
					// third slot is labeled "TCPO 8002", whether or not the earlier slots are
					// filled.
					int index = server._rcvbase._tcpo_port;
					for (int i=0; i<server._rcvbase._tcpo_corrections.length; i++) {
						String s = server._rcvbase._tcpo_corrections[i];
						if (s!=null && s.length()>0) {
							sparameters += "\n" + 	"TCPO " + index + ":";
							sdescription += "\n" + s;
						}
						index++;
					}
				}
				if (server._rcvbase._nethub_on) {
					sparameters += "\n" + __("NetHub/PELTETRO:");
					sdescription += "\n" + server._rcvbase._nethub._address + " : " + server._rcvbase._nethub._port; 
				}
				if (server._rcvbase._ntripserver_on) {
					sparameters += "\n" + __("NtripCaster:");
					sdescription += "\n" + server._rcvbase._ntripserver._address + " : " + server._rcvbase._ntripserver._port; 
					sparameters += "\n" + __("MPoint:");
					sdescription += "\n" + server._rcvbase._ntripserver._mount_point; 
				}
			}
		}

		t = __("Correction Type:");
		sparameters += "\n" + t;
		// Correction type and rate are appended for every protocol that reaches this point, base
		// protocols included.
		sdescription += "\n" + getCorrectionName(context, server._correction_type);
		if (_isRover) {
			t = __("RTK Rate:");
			sparameters += "\n" + t;
			sdescription += "\n";
			// Periods below 1.05 s are shown as a frequency and longer ones in seconds. A period
			// of 0.2 gives "5 Hz", 1.0 gives "1 Hz" and 5.0 gives "5 sec"; %.0f rounds, so 0.3
			// shows "3 Hz".
			if (server._correction_period<1.05) {
				t = __("Hz");
				sdescription += String.format("%.0f " + t, 1/server._correction_period);
			}
			else {
				t = __("sec");
				sdescription += String.format("%.0f " + t, server._correction_period);
			}
		}
		else {
			t = __("Correction Rate:");
			sparameters += "\n" + t;
			sdescription += "\n";
			// Same threshold and rounding as the rover branch, under the Correction Rate label.
			if (server._correction_period<1.05) {
				t = __("Hz");
				sdescription += String.format("%.0f" + t, 1/server._correction_period);
			}
			else {
				t = __("sec");
				sdescription += String.format("%.0f " + t, server._correction_period);
			}
		}
		
		
		t = __("Ref. Frame:");
		sparameters += "\n" + t;
		sdescription += "\n" + getRefFrameName(server._refframe);
		// Only RTCM3 reference frames add a coordinate-system line. When _rtcm3cs itself reports
		// RTCM3, the system is read from the receiver; otherwise its name is looked up among
		// favorites, or left blank when unset.
		if (server._refframe!=null && server._refframe.isRTCM3()) {
			if (server._rtcm3cs!=null && server._rtcm3cs.isRTCM3()) {
				t = __("RTCM3 CS:");
				sparameters += "\n" + t;
				t = __("Read from receiver");
				sdescription += "\n" + t;
			}
			else {
				t = __("RTCM3 CS:");
				sparameters += "\n" + t;
				sdescription += "\n" + (server._rtcm3cs!=null ? getCSName(server._rtcm3cs) : "");
			}
		}
		
		return new Pair<String, String>(sparameters, sdescription);
	}
	

	// Get description of reference frame
	public String getRefFrameName(CSGUID refframe ) {
		// Null gives an empty label. Each known frame identifier maps to a fixed display label,
		// and any other frame shows its raw guid text.
		if (refframe==null) return "";
		
		if (refframe.equals("CSG_WGS_84")) return "WGS84(ITRF2008)";
		if (refframe.equals("CSG_NAD83_2011")) return "NAD83(2011)";
		if (refframe.equals("CSG_NAD83_PA11")) return "NAD83(PA11)";
		if (refframe.equals("CSG_NAD83_CSRS")) return "NAD83(CSRS)";
		if (refframe.equals("CSG_NAD83_MA11")) return "NAD83(MA11)";
		if (refframe.equals("CSG_ETRS89")) return "ETRS89";
		if (refframe.equals("RTCM3")) return "RTCM3";
		
		return refframe.guid;	
	}
	
	public String getCSName(CSGUID csid) {
		// Prefers the favorite's display name and falls back to the raw guid when the system is
		// not among the favorites.
		CS cs = CSFavorites.getInstance().findCSFavorite(csid);
		if (cs!=null) {
			return cs.name;
		}
		return csid.guid;
	}

	/**
	 * Builds one multi-line summary of the selected configuration as label-value lines, or returns
	 * empty text when nothing is selected. Unlike getCorrectionSourceInfo, it lists address, port
	 * and login for RCV clients and rover Ntrip clients with the password masked. It shows base
	 * outputs only for a base, and ends with a corrections line for every protocol except the
	 * three base ones.
	 */
	public String getSummaryForCorrectionSource(Context context) {
	  	ServerSettings server = getSelectedCorrectionSource();
	  	if (server==null) return "";
	  	String desc = "";
	  	if (server._protocol==ServerSettings.EProtocol.PROTOCOL_FH) {
			if (server._fh!=null) {
				String title = __("FH radio on ");
				ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
				if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
					title += __("Bluetooth B");
				}
				else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
					title += __("Serial B");
				}
				else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
					title = __("Internal FH radio");
				}
				title += "\n";
				desc += String.format("%s", title);
				
				desc += String.format("%1$s %2$s\n", __("Zone:"), server._fh.zone);
				// Here the choice depends on which parameter object exists rather than on the
				// zone; eu_parameters wins when both are set.
				if (server._fh.eu_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Frequency:"), 
							String.valueOf(server._fh.eu_parameters.frequency_rx + " " + __("Hz")));
					desc += String.format("%1$s %2$s\n", __("Protocol:"), server._fh.eu_parameters.protocol);
					if (!_isRover) {
						// %4.2f pads the watts to at least four characters with two decimals,
						// followed by the dBm value.
						desc += String.format("%1$s %2$s\n", __("Power:"), String.format("%4.2fW(%ddBm)", Dbm2W.dbm2w(server._fh.eu_parameters.power),server._fh.eu_parameters.power)); 
					}
					else {
						desc += String.format("%1$s %2$s", __("Modulation:"),
								server._fh.eu_parameters.modulation);
					}
				}
				else if (server._fh.usa_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("FRule:"),
							String.valueOf(server._fh.usa_parameters.frule));
					desc += String.format("%1$s %2$s\n", __("Protocol:"), server._fh.usa_parameters.protocol);
					if (!_isRover) {
						desc += String.format("%1$s %2$s\n", __("Power:"), String.format("%4.2fW(%ddBm)", Dbm2W.dbm2w(server._fh.usa_parameters.power),server._fh.usa_parameters.power)); 
					}
					else {
						desc += String.format("%1$s %2$s", __("Modulation:"),
								server._fh.usa_parameters.modulation);
					}
				}
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_UHF) {
			String title = __("UHF radio on ");
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				title += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				title += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				title = __("Internal UHF radio");
			}
			title += "\n";
			desc += String.format("%s", title);
			if (server._uhf!=null) {
				if (server._uhf.call_sign!=null && server._uhf.call_sign.length()>0) {
					desc += String.format("%1$s %2$s\n", __("Call sign:"), server._uhf.call_sign);
				}
				desc += String.format("%1$s %2$s\n", __("Frequency:"), String.valueOf(server._uhf.frequency + " " + __("Hz")));
				if (!_isRover) {
					desc += String.format("%1$s %2$s\n", __("Power:"), String.format("%4.2fW(%ddBm)", Dbm2W.dbm2w(server._uhf.power),server._uhf.power)); 
				}
				// makeForRover and makeForBase run before the protocol is read. For a saved source
				// they act on the same object held in _servers, so whatever they change stays in
				// the list.
				if (_isRover) {
					server._uhf.makeForRover();
				}
				else {
					server._uhf.makeForBase();
				}
				desc += String.format("%1$s %2$s\n", __("Protocol:"), server._uhf.protocol);
			}
			// A missing UHF block gives an empty protocol, which matches none of the families
			// below, so only the title line remains.
			String protocol = server._uhf!=null ? server._uhf.protocol : "";
			
			//for simplex
			if (protocol.equals("simplex") || protocol.equals("simrx") || protocol.equals("simtx") || 
					protocol.equals("simtr") ||  protocol.equals("simrtr")) {
				if (server._uhf!=null && server._uhf.simplex_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Simplex pars."), String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.simplex_parameters.modulation,
							server._uhf.simplex_parameters.channelSpacing,
							server._uhf.simplex_parameters.fec ? __("on") : __("off"),
							server._uhf.simplex_parameters.scrambling ? __("on") : __("off")));
				}
			}

			//for transparent
			if (protocol.equals("transparent") || protocol.equals("tmorx") || protocol.equals("tmotx") ||
					protocol.equals("tmotr")) {
				if (server._uhf!=null && server._uhf.transparent_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Transparent pars."), String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.transparent_parameters.modulation,
							server._uhf.transparent_parameters.channelSpacing,
							server._uhf.transparent_parameters.fec ? __("on") : __("off"),
							server._uhf.transparent_parameters.scrambling ? __("on") : __("off")));
				}
			}
			
			//for satel
			if (protocol.equals("satel") || protocol.equals("stlrx") || protocol.equals("stltx") ||
					protocol.equals("stltr")) {
				if (server._uhf!=null && server._uhf.satel_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Satel pars."), String.format(__("%1$s %2$dbs FEC:%3$s Cmpt:%4$s ClkCrr:%5$s"), 
							server._uhf.satel_parameters.modulation,
							server._uhf.satel_parameters.channelSpacing,
							server._uhf.satel_parameters.fec ? __("on") : __("off"),
							server._uhf.satel_parameters.compatibility,
							server._uhf.satel_parameters.clockcorrection ? __("on") : __("off")));
				}
			}

			//for trimtalk450s
			if (protocol.equals("trimtalk450s") || protocol.equals("trmrx") || protocol.equals("trmtx") || 
					protocol.equals("trmtr")) {
				if (server._uhf!=null && server._uhf.trimtalk450S_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Trimtalk450S pars."), String.format(__("%1$s %2$dbs FEC:%3$s Scr:%4$s"), 
							server._uhf.trimtalk450S_parameters.modulation,
							server._uhf.trimtalk450S_parameters.channelSpacing,
							server._uhf.trimtalk450S_parameters.fec ? __("on") : __("off"),
							server._uhf.trimtalk450S_parameters.scrambling ? __("on") : __("off")));
				}
			}
			
			//for trimtalk450SHW
			if (protocol.equals("tt450shw") || protocol.equals("tt450shwrx") || protocol.equals("tt450shwtx") || 
					protocol.equals("tt450shwtr")) {
				if (server._uhf!=null && server._uhf.trimtalk450SHW_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("TT450S(HW) pars."), String.format(__("%1$s %2$dbs"), 
							server._uhf.trimtalk450SHW_parameters.modulation,
							server._uhf.trimtalk450SHW_parameters.channelSpacing));
				}
			}
			
			//for trimmarkII
			if (protocol.equals("trimmark2") || protocol.equals("trmm2rx") || protocol.equals("trmm2tx") || 
					protocol.equals("trmm2tr")) {
				if (server._uhf!=null && server._uhf.trimmarkII_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Trimmark II/IIe pars."), String.format(__("%1$s %2$dbs"), 
							server._uhf.trimmarkII_parameters.modulation,
							server._uhf.trimmarkII_parameters.channelSpacing));
				}
			}
			
			//for trimmark3
			if (protocol.equals("trimmark3") || protocol.equals("trmm3rx") || protocol.equals("trmm3tx") || 
					protocol.equals("trmm3tr")) {
				if (server._uhf!=null && server._uhf.trimmark3_parameters!=null) {
					desc += String.format("%1$s %2$s\n", __("Trimmark 3 params."), String.format(__("%1$s %2$dbs"), 
							server._uhf.trimmark3_parameters.modulation,
							server._uhf.trimmark3_parameters.channelSpacing));
				}
			}

			//check correction rate for simplex
			if (protocol.equals("simplex") || protocol.equals("simrx") || protocol.equals("simtx") || 
					protocol.equals("simtr") ||  protocol.equals("simrtr")) {
				if (checkCorrectionRateAndChannel(server)==false) {
					desc += String.format("%1$s %2$s\n", __("Correction rate:"), __("Is not enought!"));
				}
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_CSD) {
			String title = __("DirectCall(CSD):");
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				title += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				title += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				// In this summary, an internal connection is appended after the title instead of
				// replacing it.
				title += __("Internal GSM radio");
			}
			title += "\n";
			desc += String.format("%s", title);
			if (server._csd!=null) {
				desc += String.format("%1$s %2$s\n", __("Phone:"), server._csd.phone); 
				desc += String.format("%1$s %2$s\n", __("CBST Rate:"), String.valueOf(server._csd.ACBSTDataRate)); 
				desc += String.format("%1$s %2$s\n", __("SIM Card:"), String.valueOf(server._csd.simCard)); 
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_GENERIC_RADIO) {
			String title = __("Generic radio on ");
			ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
			if (conn==ServerSettings.ERadioConnectedTo.BLUETOOTH_B) {
				title += __("Bluetooth B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.SERIAL_B) {
				title += __("Serial B");
			}
			else if (conn==ServerSettings.ERadioConnectedTo.INTERNAL) {
				title += __("Internal GSM radio");
			}
			title += "\n";
			desc += String.format("%s", title);
			if (server._generic_radio!=null) {
				String br = server._generic_radio.baudRate>0 ? "" + server._generic_radio.baudRate : __("do not set");
				desc += String.format("%1$s %2$s\n", __("BaudRate:"), br);
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_RCV) { 
			if (server._rcv!=null) {
				desc += String.format("%1$s %2$s\n", __("IP Address:"), server._rcv._address); 
				desc += String.format("%1$s %2$s\n", __("IP Port:"), String.valueOf(server._rcv._port)); 
				if (server._rcv._raw) {
					desc += String.format("%1$s %2$s\n", __("Raw Mode:"), __("yes"));
				}
				else {
					desc += String.format("%1$s %2$s\n", __("Login:"), server._rcv._login);
					desc += String.format("%1$s %2$s\n", __("Password:"), "*****");
				}
			}
		}
		else if (server._protocol==ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			// Ntrip details appear only on a rover; a base Ntrip configuration gets no lines from
			// this branch.
			if (server._ntrip!=null && _isRover) {
				desc += String.format("%1$s %2$s\n", __("IP Address:"), server._ntrip._address); 
				desc += String.format("%1$s %2$s\n", __("IP Port:"), String.valueOf(server._ntrip._port));
				desc += String.format("%1$s %2$s\n", __("Mount Point:"), server._ntrip._mount_point);
				desc += String.format("%1$s %2$s\n", __("Login:"), server._ntrip._login);
				desc += String.format("%1$s %2$s\n", __("Password:"), "*****");
			}
		}
		
		//RCVBase Server
		if (server._protocol==ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE || 
				server._protocol==ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
				server._protocol==ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
			if (server._rcvbase!=null) {
				String title = __("Internet from ");
				// The internet link follows the role: the rover link for a rover, the base link
				// for a base.
				ServerSettings.EInternetConnectedTo iconn = _isRover ? server._rover_internet_connected_to : server._base_internet_connected_to;
				if (iconn==ServerSettings.EInternetConnectedTo.CONTROLLER) {
					title += __("the Android device");
				}
				else if (iconn==ServerSettings.EInternetConnectedTo.WIFI) {
					title += __("WiFi Triumph");
				}
				else if (iconn==ServerSettings.EInternetConnectedTo.GSM_3G) {
					title += __("Internal 3G/GPRS");
				}
				else if (iconn==ServerSettings.EInternetConnectedTo.LAN) {
					title += __("LAN");
				}
				title += "\n";
				desc += String.format("%s", title);
				// A base lists its own outputs: lettered TCP slots, port-numbered TCPO slots, the
				// _nethub address and the Ntrip caster with its mount point. A rover instead shows
				// the client connection chosen by the _rcvbase client type.
				if (!_isRover) {
					if (server._rcvbase._tcp_on) {
						desc += String.format("%1$s %2$s\n", __("TCP Port:"), String.valueOf(server._rcvbase._tcp_port)); 
						char index = 'A';
						for (int i=0; i<server._rcvbase._tcp_corrections.length; i++) {
							String s = server._rcvbase._tcp_corrections[i];
							if (s!=null && s.length()>0) {
								desc += String.format("%1$s %2$s\n", "TCP " + index + ":" , s); 
							}
							index++;
						}
					}
					if (server._rcvbase._tcpo_on) {
						desc += String.format("%1$s %2$s\n", __("TCPO Port:"), String.valueOf(server._rcvbase._tcpo_port)); 
						int index = server._rcvbase._tcpo_port;
						for (int i=0; i<server._rcvbase._tcpo_corrections.length; i++) {
							String s = server._rcvbase._tcpo_corrections[i];
							if (s!=null && s.length()>0) {
								desc += String.format("%1$s %2$s\n", "TCPO " + index + ":" , s); 
							}
							index++;
						}
					}
					if (server._rcvbase._nethub_on) {
						desc += String.format("%1$s %2$s\n", __("NetHub:"), 
								server._rcvbase._nethub._address + ":" + server._rcvbase._nethub._port);
					}
					if (server._rcvbase._ntripserver_on) {
						desc += String.format("%1$s %2$s\n%3$s\n", __("Ntrip server:"), 
								server._rcvbase._ntripserver._address + ":" + server._rcvbase._ntripserver._port,
								__("MPoint") + ":" + server._rcvbase._ntripserver._mount_point);
					}
				}
				else { //client mode for rover
					if (server._rcvbase._client_type==RCVBaseSettings.ClientType.NTRIP) {
						if (server._ntrip!=null && _isRover) {
							desc += String.format("%1$s %2$s\n", __("IP Address:"), server._ntrip._address); 
							desc += String.format("%1$s %2$s\n", __("IP Port:"), String.valueOf(server._ntrip._port));
							desc += String.format("%1$s %2$s\n", __("Mount Point:"), server._ntrip._mount_point);
							desc += String.format("%1$s %2$s\n", __("Login:"), server._ntrip._login);
							desc += String.format("%1$s %2$s\n", __("Password:"), "*****");
						}
					}
					else if (server._rcvbase._client_type==RCVBaseSettings.ClientType.RCV) {
						if (server._rcv!=null) {
							desc += String.format("%1$s %2$s\n", __("IP Address:"), server._rcv._address); 
							desc += String.format("%1$s %2$s\n", __("IP Port:"), String.valueOf(server._rcv._port)); 
							if (server._rcv._raw) {
								desc += String.format("%1$s %2$s\n", __("Raw Mode:"), __("yes"));
							}
							else {
								desc += String.format("%1$s %2$s\n", __("Login:"), server._rcv._login);
								desc += String.format("%1$s %2$s\n", __("Password:"), "*****");
							}
						}
					}
				}
			}
		}
		
		// Correction Settings
		ServerSettings.EProtocol tp = server._protocol;
		// The three base protocols end after the base section. Every other protocol gets a final
		// corrections line with no trailing newline.
		if (tp!=ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE && 
				tp!=ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE &&
				tp!=ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
			String srate = "";
			if (!_isRover) {
				// For a base, the rate follows the correction name on the same line. The threshold
				// here includes 1.05 itself, so a period of 1.05 shows as "1 Hz".
				if (server._correction_period<=1.05) {
					srate = String.format("%.0f " + __("Hz"), 1/server._correction_period);
				}
				else {
					srate = String.format("%.0f " + __("sec"), server._correction_period);
				}
			}
			desc += String.format("%1$s %2$s %3$s", __("Corrections:"), getCorrectionName(context, server._correction_type), srate);
			if (_isRover) {
				srate = ""; 
				// A rover's RTK rate is a frequency only for periods under 1 s. Any period of 1 s
				// or more shows as "1 Hz", so 0.5 gives "2 Hz" and 5.0 also gives "1 Hz".
				if (server._correction_period<1.0) {
					srate = String.format("%.0f " + __("Hz"), 1/server._correction_period);
				} 
				else {
					srate = "1 " + __("Hz");
				}
				desc += "\n" + String.format("%1$s %2$s", __("RTK Rate:"), srate);
			}
		}
		
		return desc;
	}

	/**
	 * Returns false only when a "simtx" or "simrx" UHF setup would send corrections faster than
	 * its radio channel carries them. Every other case, including no server or no UHF block,
	 * leaves both rates at zero and returns true. Channel spacing and modulation become indices
	 * for RTKBaseParameters.computeChannelRate, and the correction type and period become a
	 * correction rate.
	 */
	public boolean checkCorrectionRateAndChannel(ServerSettings server) {
		if (server==null) return true;
		if (server._uhf==null) return true;
		
		String ss = server._uhf.protocol;
		double rchannel = 0;
		double rcorrection = 0;
		
		if (ss!=null && (ss.equals("simtx")||ss.equals("simrx")) &&
			server._uhf.simplex_parameters!=null) {
			boolean fecOn = server._uhf.simplex_parameters!=null ? server._uhf.simplex_parameters.fec : false;
			int cs = server._uhf.simplex_parameters!=null ? server._uhf.simplex_parameters.channelSpacing : 0;
			int nCorrectionSpacing = -1;
			// Spacings of 25000, 20000, 12500 and 6250 map to indices 3 down to 0; any other
			// spacing stays -1 and is passed on as it is.
			switch (cs) {
			case 25000:
				nCorrectionSpacing = 3; 
				break;
			case 20000:
				nCorrectionSpacing = 2; 
				break;
			case 12500:
				nCorrectionSpacing = 1; 
				break;
			case 6250:
				nCorrectionSpacing = 0; 
				break;
			}
			// Known modulations map to 0..3 and an unknown one to -1. A null modulation skips the
			// channel computation and leaves rchannel at 0, so any positive correction rate then
			// fails the check.
			int nCorrectionModulation = 3;
			if (server._uhf.simplex_parameters.modulation!=null) {
				if (server._uhf.simplex_parameters.modulation.equals("dbpsk")) nCorrectionModulation = 0;
				else if (server._uhf.simplex_parameters.modulation.equals("dqpsk")) nCorrectionModulation = 1;
				else if (server._uhf.simplex_parameters.modulation.equals("d8psk")) nCorrectionModulation = 2;
				else if (server._uhf.simplex_parameters.modulation.equals("d16qam")) nCorrectionModulation = 3;
				else nCorrectionModulation = -1;
				// Example: 12500 spacing with "dqpsk" calls computeChannelRate(1, 1, fecOn).
				rchannel = RTKBaseParameters.computeChannelRate(nCorrectionModulation, nCorrectionSpacing, fecOn);
			}
			else {
				rchannel = 0;
			}

			int nCorrectionDeviceMask = -1;
			nCorrectionDeviceMask = RTKBaseParameters.getCorrectionPosition(server._correction_type);
			rcorrection = RTKBaseParameters.computeCorrectionRate(nCorrectionDeviceMask, server._correction_period);
		}
		
		// The negated comparison also returns false when either rate is NaN.
		if (!(rcorrection<=rchannel)) return false;
		return true;
	}

	/**
	 * Reports PROTOCOL_UNKNWON when index 0 or below is selected.
	 */
	public ServerSettings.EProtocol getSelectedSourceType() {
		ServerSettings server = getSelectedCorrectionSource();
		if (server==null) {
			return ServerSettings.EProtocol.PROTOCOL_UNKNWON;
		}
		return server._protocol;
	}
	
	/**
	 * True for template entries: with three saved sources, indices 4 and above are templates.
	 */
	public boolean isNewServerSelected() {
		return (_selected_index>=(_servers.size()+1));	
	}
	
	/**
	 * Template names pass through __, so they follow the current language.
	 * getSelectedCorrectionSource recognizes a template only by comparing against these same
	 * strings.
	 */
	public final String UNKNOWN_STYLENAME() {return __("Unknown");}
	public final String NEW_FH_RADIO_STYLENAME() {return __("new FH radio");}
	public final String NEW_UHF_RADIO_STYLENAME() {return __("new UHF radio");}
	public final String NEW_NTRIP_SERVER_STYLENAME() {return __("new Ntrip Server");}
	public final String NEW_RCV_SERVER_STYLENAME() {return __("new RCV Server");}
	public final String NEW_CSD_CALL_STYLENAME() {return __("new Direct Call (CSD)");}
	public final String NEW_GENERIC_RADIO_STYLENAME() {return __("new Generic radio");}
	public final String NEW_RCV_BASE_STATICIP_STYLENAME() {return __("new Static IP Base");}
	public final String NEW_RCV_BASE_NETHUB_STYLENAME() {return __("new NetHub Base");}
	public final String NEW_RCV_BASE_NTRIPSERVER_STYLENAME() {return __("new NtripServer Base");}

	/**
	 * Polls the receiver model every 1.5 s for up to about 3 s. It returns true as soon as the
	 * model works, and false on disconnect or timeout. It blocks the calling thread, and an
	 * interrupt is swallowed, so polling continues.
	 */
	public static boolean waitReceiverConnect() {
		EthernetOrBluetoothConnectedDevice dev = ReceiverModel.getInstance();
		long start = System.currentTimeMillis();
		while(System.currentTimeMillis()-start<3000) {
			if (dev.isWorking()) return true;
			if (dev.isDisconnected()) return false;
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds both lists from scratch in the order the other methods depend on: Unknown, then
	 * saved configurations from enumerateServers, then the templates this role and receiver allow.
	 * Without a working receiver, every model flag stays true and every template is offered. The
	 * receiver wait runs inside enumerateServers and again here.
	 */
	public void createValues() {
		_servers = new ArrayList<ServerSettings>();
		_servers_names = new ArrayList<String>();	
		_servers_names.add(UNKNOWN_STYLENAME());
		enumerateServers();
		
		boolean isTriumph1 = true;
		boolean isTriumph2 = true;
		boolean isGisMore  = true;
		boolean isSigma    = true;
		boolean isMaxor    = true;
		boolean isOmega = true;
		boolean isTriumph3 = true;
		
		if (waitReceiverConnect()) {
			ReceiverModel dev = ReceiverModel.getInstance();
			isTriumph1 = dev.isTriumph1();
			isTriumph2 = dev.isTriumph2();
			isGisMore  = dev.isGisMore();
			isSigma    = dev.isSigma();
			isMaxor    = dev.isMaxor();
			isOmega    = dev.isOmega();
			isTriumph3 = dev.isTriumph3();
		}
		
		// A receiver that reports none of the flagged models gets no templates, only Unknown and
		// the saved entries already added.
		if (!isTriumph1 && !isTriumph2 && !isGisMore && !isSigma && 
			!isMaxor && !isOmega && !isTriumph3	) {
			return;
		}
		
		// FH is withheld when isGisMore is set. Ntrip and RCV client templates appear only on a
		// rover, CSD only when isTriumph1, isGisMore, isSigma or isMaxor is set, and base-server
		// templates only on a base.
		if (!isGisMore) {	
			_servers_names.add(NEW_FH_RADIO_STYLENAME());
		}
		_servers_names.add(NEW_UHF_RADIO_STYLENAME());
		if (_isRover) {
			_servers_names.add(NEW_NTRIP_SERVER_STYLENAME());
			_servers_names.add(NEW_RCV_SERVER_STYLENAME());	
		}
		
		if (isTriumph1 || isGisMore|| isSigma|| isMaxor) {
			_servers_names.add(NEW_CSD_CALL_STYLENAME());
		}
		
		_servers_names.add(NEW_GENERIC_RADIO_STYLENAME());
		if (!_isRover) {
			_servers_names.add(NEW_RCV_BASE_STATICIP_STYLENAME());
			_servers_names.add(NEW_RCV_BASE_NETHUB_STYLENAME());
			_servers_names.add(NEW_RCV_BASE_NTRIPSERVER_STYLENAME());
		}
	}
	
	/**
	 * Restores the selection by name from the LAST section of lastserver.ini; a missing, unmatched
	 * or template name resets it to 0. Example: with names {Unknown, site1, new UHF radio},
	 * Last=site1 selects 1, while Last=new UHF radio finds index 2, which isNewServerSelected
	 * rejects.
	 */
	public void setLastCorrectionSource() {
		IniFile ini = new IniFile( );
		ini.readIniFile(getLastServerSettingsFile());
		String last = ini.extractIniValue("LAST", "Last", "");
		if (last==null || last.length() == 0) {
			_selected_index = 0;
		}
		else {
			boolean found = false;
			for (int i=0; i<_servers_names.size(); i++) {
				String sname = _servers_names.get(i);
				if (last.equals(sname)) {
					found = true;
					_selected_index = i;
					break;
				}
			}
			if (!found) {
				_selected_index = 0;
			}
			if (isNewServerSelected()) {
				_selected_index = 0;
			}
		}
	}
	
	/**
	 * Stores the selected name, not its index, so the choice survives reordering of the files.
	 * Returns the IniFile save result, or false when the index is out of range.
	 */
	public boolean saveLastCorrectionSource() {
		if (_selected_index>=0 && _selected_index<_servers_names.size()) {
			String selected_server = _servers_names.get(_selected_index);
			IniFile ini = new IniFile( );
			String content = "[LAST]\n" +
					"Last=" + selected_server + "\n\n";
			return ini.saveIniFile(getLastServerSettingsFile(), content);
		}
		return false;
	}

	/**
	 * Lives in the settings folder under a fixed file name that both roles share.
	 */
	public static File getLastServerSettingsFile() {
		return new File(FileFunctions.getSettingsFolder(), "lastserver.ini");
	}

	/**
	 * Appends each accepted configuration file to both lists, name and loaded ServerSettings
	 * together. Returns every name, including entries that were already listed, and returns null
	 * only when the folder is unavailable. File order comes from File.listFiles, which does not
	 * promise any order.
	 */
	public String[] enumerateServers() {
		boolean isTriumph1 = true;
		boolean isTriumph2 = true;
		boolean isGisMore  = true;
		boolean isSigma    = true;
		boolean isMaxor    = true;
		boolean isOmega = true;
		boolean isTriumph3 = true;
		
		// Same receiver probe as in createValues; without a working receiver, every flag stays
		// true and no file is filtered by model.
		if (waitReceiverConnect()) {
			ReceiverModel dev = ReceiverModel.getInstance();
			isTriumph1 = dev.isTriumph1();
			isTriumph2 = dev.isTriumph2();
			isGisMore  = dev.isGisMore();
			isSigma    = dev.isSigma();
			isMaxor    = dev.isMaxor();
			isOmega    = dev.isOmega();
			isTriumph3 = dev.isTriumph3();
		}
	  	
		File f = FileFunctions.getCorrectionSourcesFolder();
		if (f==null) return null;
		File files[] = f.listFiles();
		if (files!=null) {
			for(File file:files) {
				String fname = file.getName();
				// Any name containing ".ini" after its first character counts, and the name
				// without its extension becomes the configuration name.
				if (fname.indexOf(".ini")>0) {
					fname = FileFunctions.getFileNameOnly(fname);
					ServerSettings server = new ServerSettings(fname);
					// Files that fail to load are skipped without notice.
					if (server.loadFromFile()) {
						ServerSettings.EProtocol protocol = server._protocol;
						boolean isNtrip = (protocol==ServerSettings.EProtocol.PROTOCOL_NTRIP || protocol==ServerSettings.EProtocol.PROTOCOL_RCV);
						boolean isRadio = (protocol==ServerSettings.EProtocol.PROTOCOL_UHF || protocol==ServerSettings.EProtocol.PROTOCOL_FH);
						boolean isNews  = (protocol==ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE || 
								           protocol==ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE ||
								           protocol==ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE);
						// Ntrip and RCV client configurations are kept only on a rover; all other
						// protocols pass this gate for both roles.
						if (!isNtrip || _isRover ) {
							// A base configuration seen on a rover can only be used as a client,
							// so it is dropped when its client type is OFF. With no _rcvbase, it
							// is kept.
							if (isNews && _isRover) { //base configuration on a rover
								if (server._rcvbase!=null) {
									if (server._rcvbase._client_type == RCVBaseSettings.ClientType.OFF) {
										// Client mode is off: skip this configuration
										continue;
									}
								}
							}
							// CSD needs isTriumph1, isGisMore, isSigma or isMaxor; other protocols
							// pass.
							if (protocol!=ServerSettings.EProtocol.PROTOCOL_CSD || 
								isTriumph1 || 
								isGisMore  || 
								isSigma    ||
								isMaxor
								) {
									// UHF or FH on an internal radio needs isTriumph1, isSigma,
									// isMaxor, isOmega or isTriumph3.
									if (isRadio) {
										ServerSettings.ERadioConnectedTo conn = _isRover ? server._rover_radio_connected_to : server._base_radio_connected_to;
										boolean isInternalRadio = (conn==ServerSettings.ERadioConnectedTo.INTERNAL);
										if (isInternalRadio) {
											if (!isTriumph1 && !isSigma && !isMaxor && !isOmega && 
												!isTriumph3) {
												continue;
											}
										}
									}
									// Three chained gates apply to a rover Ntrip or RCV client, by
									// internet link. WiFi needs isTriumph1, isTriumph2, isSigma,
									// isMaxor, isOmega or isTriumph3; LAN needs the same set
									// without isTriumph2; GSM_3G needs the LAN set plus isGisMore.
									// A base, or any other link, passes. Example: with only
									// isGisMore set, WiFi and LAN sources are dropped and a 3G one
									// is kept.
									if (isNtrip) {
										//Special filter for NTRIP.
										if (!_isRover || 
												server._rover_internet_connected_to != ServerSettings.EInternetConnectedTo.WIFI || 
												isTriumph1 || isTriumph2 || 
												isSigma    || isMaxor || isOmega || isTriumph3 ) {
											if (!_isRover ||  
												server._rover_internet_connected_to != ServerSettings.EInternetConnectedTo.LAN || 
												isTriumph1  || 
												isSigma    || isMaxor || 
												isOmega || isTriumph3 ) {
												if (!_isRover ||  
													server._rover_internet_connected_to != ServerSettings.EInternetConnectedTo.GSM_3G || 
													isTriumph1  || 
													isGisMore || isSigma    || isMaxor || 
													isOmega || isTriumph3 ) {
												}
												else {
													// Skip this configuration.
													continue;
												}
											}
											else {
												// Skip this configuration.
												continue;
											}
										}
										else {
											// Skip this configuration.
											continue;
										}
									}
									// Name and settings are added in the same step, which keeps
									// the one-position offset between the two lists.
									_servers_names.add(fname);	
									_servers.add(server);
							} // CSD check
						}
					} // load from file check
				} // in check
			} // for cycle				
		}
		return _servers_names.toArray(new String[0]);
	}

	/**
	 * Tries dname, then dname1 up to dname99, and returns the first one not already listed; if all
	 * are taken it returns dname unchanged. Example: with "Base" and "Base1" listed, "Base" yields
	 * "Base2".
	 */
	public String  generateConfigurationName(String dname) {
		for (int i=0; i<100; i++) {
			String sname = dname;
			if (i>0) sname += i;
			if (!isConfigurationNameExist(sname)) {
				return sname;
			}
		}
		return dname;
	}
	
	/**
	 * Compares trimmed names, so " Base " matches "Base"; Unknown and the template names count as
	 * taken too.
	 */
	public boolean isConfigurationNameExist(String configuration_name) {
		for	(String sname:_servers_names) {
			if (sname.trim().equals(configuration_name.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects a configuration after it has been saved. A loaded entry with the same name is
	 * replaced in place and selected at i+1. Otherwise the lists are rebuilt from disk and the
	 * name searched again, so a new source is found only if its file exists and passes the
	 * filters. Either success also writes lastserver.ini; false means the name never appeared.
	 */
	public boolean updateServerSettingsFor(ServerSettings server) {
		for (int i=0; i<_servers.size(); i++) {
			if (_servers.get(i)._name.equals(server._name)) {
				_servers.set(i, server);
				_servers_names.set(i+1, server._name);
				_selected_index = i + 1;
				saveLastCorrectionSource();
				return true;
			}
		}
		createValues();
		for (int i=0; i<_servers_names.size(); i++) {
			if (_servers_names.get(i).equals(server._name)) {
				_selected_index = i;
				saveLastCorrectionSource();
				return true;
			}
		}
		return false;
	}
	
  	/**
  	 * Looks the correction type up in the base_correction_type_array_rcv string array, at the
  	 * position from RTKBaseParameters plus one. A position of -1 selects entry 0, and any index
  	 * outside the array gives empty text.
  	 */
  	public String getCorrectionName(Context context, String correction_type) {
  		Resources res = context.getResources();
  		if (res==null) return "";
		String [] list = res.getStringArray(R.array.base_correction_type_array_rcv);
		if (list==null || list.length==0) return "";
		
  		int index = RTKBaseParameters.getCorrectionPosition(correction_type) + 1;
		if (index>=0 && index<list.length) {
			return list[index];
		}
		return "";
	}
	
}
