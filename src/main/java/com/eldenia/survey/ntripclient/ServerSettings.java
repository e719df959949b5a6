/*
 * Holds one correction-source configuration in public fields and converts it to and from INI text.
 * settingsToString builds the text section by section, writing only the SERVER keys that fit
 * _protocol and only the sections whose settings objects are non-null. saveToFile passes that text
 * to IniFile under a file name that formCorrectionSourceFileName derives from _name. loadFromFile
 * reads the same file back, and load maps the Protocol key to an EProtocol, creates the matching
 * settings objects and fills them, using a default for each missing key. Static helpers translate
 * the connection enums to and from their key strings, and a fixed table of hour values backs the
 * max working time selection.
 */
package com.eldenia.survey.ntripclient;

import com.eldenia.communication.CSDParameters;
import com.eldenia.communication.FHModemParameters;
import com.eldenia.communication.GenericRadioParameters;
import com.eldenia.communication.PelteTro;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.cs.CSGUID;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

/**
* This class creates and stores one server configuration
*/
public class ServerSettings 
{
	/**
	 * Chooses which connection keys and which RCVBASE subsection settingsToString writes; the
	 * constructor leaves it null, which is written as an empty Protocol value.
	 */
	public EProtocol _protocol;
	public ERadioConnectedTo _rover_radio_connected_to;
	public ERadioConnectedTo _base_radio_connected_to;
	public EInternetConnectedTo _base_internet_connected_to;
	public EInternetConnectedTo _rover_internet_connected_to;
	
	/**
	 * Each of these settings objects may be null, and settingsToString writes its section only
	 * when it is non-null, whatever _protocol is.
	 */
	public RCVSettings   _rcv;
	public NtripSettings _ntrip;
	public RCVBaseSettings _rcvbase;

	public String         _correction_type;
	public double         _correction_period;
	/**
	 * Single port letter, written as the AIMPort key only for the internet-based protocols; load
	 * keeps only the first character of the stored value.
	 */
	public char           _aimport;
	public String         _rover_computation_mode;
	/**
	 * Must be non-null before settingsToString runs, because that method reads its guid without a
	 * null check.
	 */
	public CSGUID         _refframe;
	/**
	 * Optional; written only when the reference frame reports isRTCM3 and this field is non-null.
	 */
	public CSGUID         _rtcm3cs;
	
	/**
	 * Also serves as the base name of the .ini file that saveToFile and loadFromFile use.
	 */
	public String         _name;
	

	public FHModemParameters _fh;
	public UHFModemParameters _uhf;
	public CSDParameters _csd;
	public GenericRadioParameters _generic_radio;
	public PelteTro _peltetro;
	
	/**
	 * Written as a plain [Lock] entry only when passwords are saved and the value is non-empty.
	 */
	public String _password;
	
	/**
	*  Max Working Time of base station in hours. Expected values are
	*  those of maxWorkingTimeValues(); 0 means unlimited.
	*/
	public double         _maxWorkTimeHours;
	
	/**
	 * Leaves _protocol and every settings object null, so a fresh instance serialises to a SERVER
	 * section with an empty Protocol and no other sections.
	 */
	public ServerSettings(String name)
	{
		_name = name;
		
		// Triumph1 receivers default both radios to the internal modem; every other model defaults
		// to BLUETOOTH_B.
		_rover_radio_connected_to = ReceiverModel.getInstance().isTriumph1() ? ERadioConnectedTo.INTERNAL : ERadioConnectedTo.BLUETOOTH_B;  
		_base_radio_connected_to = ReceiverModel.getInstance().isTriumph1() ? ERadioConnectedTo.INTERNAL : ERadioConnectedTo.BLUETOOTH_B;
		
		_base_internet_connected_to = EInternetConnectedTo.WIFI;
		_rover_internet_connected_to = EInternetConnectedTo.CONTROLLER;

		// Default correction string; load falls back to plain "rtcm3" instead when the key is
		// absent.
		_correction_type = "rtcm3/{1073:1,1083:1,1093:1,1113:1,1123:1,1006:10,1008:10,1033:10}";
		_correction_period = 1;
		// Triumph3 and Omega models default to port 'P', all others to 'b'; load replaces this
		// value with 'b' when the file has no AIMPort key.
		_aimport = (ReceiverModel.getInstance().isTriumph3() || ReceiverModel.getInstance().isOmega()) ? 'P' : 'b';
		_rover_computation_mode = "extrap";
		_refframe = new CSGUID("CSG_WGS_84");

		_maxWorkTimeHours = 0;
	}
	
	/**
	 * A null or unmatched value yields "BLUETOOTH_B", the same string as the BLUETOOTH_B case.
	 */
	public static String radioConnectedToString(ERadioConnectedTo radio_connected_to)
	{
		String s = "BLUETOOTH_B";
		if (radio_connected_to == ERadioConnectedTo.BLUETOOTH_B)
			s = "BLUETOOTH_B";
		else if (radio_connected_to == ERadioConnectedTo.SERIAL_B)
			s = "SERIAL_B";
		else if (radio_connected_to == ERadioConnectedTo.INTERNAL)
			s = "INTERNAL";
		return s;
	}
	
	/**
	 * Any unrecognised string maps to BLUETOOTH_B; a null argument throws NullPointerException
	 * from equals.
	 */
	public static ERadioConnectedTo stringToRadioConnectedTo(String radioConnectedToString)
	{
		if (radioConnectedToString.equals("BLUETOOTH_B"))
			return ERadioConnectedTo.BLUETOOTH_B;
		else if (radioConnectedToString.equals("SERIAL_B"))
			return ERadioConnectedTo.SERIAL_B;
		else if (radioConnectedToString.equals("INTERNAL"))
			return ERadioConnectedTo.INTERNAL;
		else return ERadioConnectedTo.BLUETOOTH_B;
	}

	/**
	 * GSM_3G is written as "GSM", and a null value gives an empty string, which
	 * stringToInternetConnectedTo reads back as CONTROLLER.
	 */
	public static String internetConnectedToString(EInternetConnectedTo internet_connected_to)
	{
		if (internet_connected_to == EInternetConnectedTo.CONTROLLER)
			return "CONTROLLER";
		if (internet_connected_to == EInternetConnectedTo.WIFI)
			return "WIFI";
		if (internet_connected_to == EInternetConnectedTo.GSM_3G)
			return "GSM";
		if (internet_connected_to == EInternetConnectedTo.LAN)
			return "LAN";
		return "";
	}

	/**
	 * Inverse of internetConnectedToString: "GSM" maps back to GSM_3G, and an empty or unknown
	 * string maps to CONTROLLER.
	 */
	public static EInternetConnectedTo stringToInternetConnectedTo(String internetConnectedToString)
	{
		if (internetConnectedToString.equals("CONTROLLER"))
			return EInternetConnectedTo.CONTROLLER;
		else if (internetConnectedToString.equals("WIFI"))
			return EInternetConnectedTo.WIFI;
		else if (internetConnectedToString.equals("GSM"))
			return EInternetConnectedTo.GSM_3G;
		else if (internetConnectedToString.equals("LAN"))
			return EInternetConnectedTo.LAN;
		else return EInternetConnectedTo.CONTROLLER;
	}
		
	/**
	 * Always includes passwords, and returns false when no target file can be formed; otherwise it
	 * returns IniFile's own success result.
	 */
	public boolean saveToFile()
	{
		File fd = formCorrectionSourceFileName(this._name);
		if (fd == null)
			return false;

		String filestr = settingsToString(true);
		IniFile ini_file = new IniFile();
		return ini_file.saveIniFile(fd,filestr);
	}

	/**
	 * Builds the INI text in a fixed order: SERVER, then NTRIP, RCV, RCVBASE with its
	 * GPRS/LAN/WLAN subsections, FH, UHF, CSD, GENERIC and Lock. When save_password is false,
	 * every password key and the Lock section are left out.
	 */
	public String settingsToString(boolean save_password)
	{
		// A null or PROTOCOL_UNKNWON value falls through to an empty string; load then matches no
		// protocol and leaves _protocol as PROTOCOL_UNKNWON.
		String protocol = _protocol == EProtocol.PROTOCOL_NTRIP ? "ntrip" : 
									(_protocol == EProtocol.PROTOCOL_RCV ? "rcv" : 
									 (_protocol == EProtocol.PROTOCOL_FH ? "fh" :
									 	(_protocol == EProtocol.PROTOCOL_UHF ? "uhf" : 
									 		(_protocol == EProtocol.PROTOCOL_CSD ? "csd" : 
									 			(_protocol == EProtocol.PROTOCOL_GENERIC_RADIO ? "generic" : 
									 				(_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE ? "base_staticip" :
									 					(_protocol == EProtocol.PROTOCOL_NETHUB_BASE ? "base_nethub" :
									 						(_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE ? "base_ntripserver" : "")
									 					)
									 				)
									 			)
									 		)
									 	)
									 )
								   );
		
		String base_radio_connected_to = ServerSettings.radioConnectedToString(_base_radio_connected_to);
		String rover_radio_connected_to = ServerSettings.radioConnectedToString(_rover_radio_connected_to);
		String base_internet_connected_to = ServerSettings.internetConnectedToString(_base_internet_connected_to);
		String rover_internet_connected_to = ServerSettings.internetConnectedToString(_rover_internet_connected_to);
		
		String filestr = "[SERVER]\n" + 
		                 "Name=" + this.notNullString(_name) + "\n" +
						 "Protocol=" + protocol + "\n" + 
						 "CorrectionType=" + this.notNullString(_correction_type) + "\n" + 
						 "CorrectionPeriod=" + _correction_period + "\n"; 
		
		// Radio connection keys are written only for radio protocols; when they are absent, load
		// uses INTERNAL for CSD and BLUETOOTH_B otherwise.
		if (_protocol == EProtocol.PROTOCOL_FH || _protocol == EProtocol.PROTOCOL_UHF ||
			_protocol == EProtocol.PROTOCOL_CSD || _protocol == EProtocol.PROTOCOL_GENERIC_RADIO)
		{
			filestr += "BaseRadioConnectedTo=" + base_radio_connected_to + "\n";
			filestr += "RoverRadioConnectedTo=" + rover_radio_connected_to + "\n";
		}
		
		if (_protocol == EProtocol.PROTOCOL_RCV || _protocol == EProtocol.PROTOCOL_NTRIP || 
			_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE || _protocol == EProtocol.PROTOCOL_NETHUB_BASE ||
			_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
		{
			// InternetConnectedTo carries the rover value, and load uses it as the default for
			// both the base and rover keys when either is missing.
			filestr += "InternetConnectedTo=" + rover_internet_connected_to + "\n";
			filestr += "BaseInternetConnectedTo=" + base_internet_connected_to + "\n";
			filestr += "RoverInternetConnectedTo=" + rover_internet_connected_to + "\n";
			filestr += "AIMPort=" + _aimport + "\n";
		}
		filestr += "RoverComputatationMode=" + _rover_computation_mode + "\n";
		filestr += "RefFrame=" + this.notNullString(_refframe.guid) + "\n";
		// RTCM3CS is emitted only when the frame guid is set, the frame is RTCM3 and a coordinate
		// system is present; otherwise load reads it back as an empty guid.
		if (_refframe.guid != null && _refframe.isRTCM3() && _rtcm3cs != null && _refframe.guid != null)
			filestr += "RTCM3CS=" + this.notNullString(_rtcm3cs.guid) + "\n";			
		filestr += "MaxWorkTimeHours=" + _maxWorkTimeHours + "\n";
		filestr += "\n";
		
		if (_ntrip != null)
		{
			filestr += "[NTRIP]\n"; 
			filestr += "Ntrip_Address=" + this.notNullString(_ntrip._address) + "\n";
			filestr += "Ntrip_Port=" + _ntrip._port + "\n";
			filestr += "Ntrip_MP=" + this.notNullString(_ntrip._mount_point) + "\n";
			filestr += "Ntrip_Login=" + this.notNullString(_ntrip._login) + "\n";
			if (save_password)
				filestr += "Ntrip_Password=" + codePassword(notNullString(_ntrip._password)) + "\n";
			filestr += "Ntrip_GGA=" + _ntrip._gga + "\n";		
			filestr += "Ntrip_Corrections=" + this.notNullString(_ntrip._rover_corrections_type) + "\n";
			filestr += "\n";
		}
		
		if (_rcv != null)
		{
			filestr += "[RCV]\n"; 
			filestr += "RCV_Address=" + this.notNullString(_rcv._address) + "\n";
			filestr += "RCV_Port=" + _rcv._port + "\n";
			filestr += "RCV_Login=" + this.notNullString(_rcv._login) + "\n";
			if (save_password)
				filestr += "RCV_Password=" + codePassword(notNullString(_rcv._password)) + "\n";
			filestr += "RCV_Raw=" + _rcv._raw + "\n";		
			filestr += "RCV_Corrections=" + this.notNullString(_rcv._rover_corrections_type) + "\n";
			filestr += "\n";
		}
		
		if (_rcvbase != null)
		{
			filestr += "[RCVBASE]\n"; 
			// Exactly one service subsection is written, chosen by the base protocol; any other
			// protocol gets only the client type and the GPRS flag under RCVBASE.
			if (_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
			{
				filestr += "RCVB_Address=" + this.notNullString(_rcvbase._address) + "\n"; 
				filestr += "RCVB_TCP_On=" + (_rcvbase._tcp_on ? "1" : "0") + "\n";
				filestr += "RCVB_TCP_Port=" + _rcvbase._tcp_port + "\n";
				if (save_password)
					filestr += "RCVB_TCP_Password=" + codePassword(notNullString(_rcvbase._tcp_password)) + "\n";
				// Requires _tcp_corrections and _tcpo_corrections to have at least five entries,
				// indexes 0 to 4, or this throws ArrayIndexOutOfBoundsException.
				filestr += "RCVB_TCP_A=" + this.notNullString(_rcvbase._tcp_corrections[0]) + "\n"; 
				filestr += "RCVB_TCP_B=" + this.notNullString(_rcvbase._tcp_corrections[1]) + "\n"; 
				filestr += "RCVB_TCP_C=" + this.notNullString(_rcvbase._tcp_corrections[2]) + "\n"; 
				filestr += "RCVB_TCP_D=" + this.notNullString(_rcvbase._tcp_corrections[3]) + "\n"; 
				filestr += "RCVB_TCP_E=" + this.notNullString(_rcvbase._tcp_corrections[4]) + "\n"; 
				filestr += "RCVB_TCPO_On=" + (_rcvbase._tcpo_on ? "1" : "0") + "\n"; 
				filestr += "RCVB_TCPO_Port=" + _rcvbase._tcpo_port + "\n"; 
				filestr += "RCVB_TCPO_A=" + this.notNullString(_rcvbase._tcpo_corrections[0]) + "\n";
				filestr += "RCVB_TCPO_B=" + this.notNullString(_rcvbase._tcpo_corrections[1]) + "\n";
				filestr += "RCVB_TCPO_C=" + this.notNullString(_rcvbase._tcpo_corrections[2]) + "\n";
				filestr += "RCVB_TCPO_D=" + this.notNullString(_rcvbase._tcpo_corrections[3]) + "\n";
				filestr += "RCVB_TCPO_E=" + this.notNullString(_rcvbase._tcpo_corrections[4]) + "\n";
			}
			else if (_protocol == EProtocol.PROTOCOL_NETHUB_BASE)
			{
				filestr += "RCVB_NETHUB_On=" + (_rcvbase._nethub_on ? "1" : "0") + "\n";
				// The NETHUB_On flag is written even when the nethub settings object is null, but
				// then none of its detail keys are.
				if (_rcvbase._nethub != null)
				{
					filestr += "RCVB_NETHUB_Address=" + this.notNullString(_rcvbase._nethub._address) + "\n";
					filestr += "RCVB_NETHUB_Port=" + _rcvbase._nethub._port + "\n";
					filestr += "RCVB_NETHUB_Login=" + this.notNullString(_rcvbase._nethub._login) + "\n";
					if (save_password)
						filestr += "RCVB_NETHUB_Password=" + codePassword(notNullString(_rcvbase._nethub._password)) + "\n";
					filestr += "RCVB_NETHUB_Raw=" + _rcvbase._nethub._raw + "\n";
					filestr += "RCVB_NETHUB_Corrections=" + this.notNullString(_rcvbase._nethub._rover_corrections_type) + "\n";
					filestr += "RCVB_NETHUB_PELTETROMessageSet=" + this.notNullString(_rcvbase._nethub._peltetro_message_set) + "\n";
					filestr += "RCVB_NETHUB_PELTETROMountPointId=" + _rcvbase._nethub._peltetro_mount_point_id + "\n";
				}
			}
			else if (_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
			{
				filestr += "RCVB_NTRIPSERVER_On=" + (_rcvbase._ntripserver_on ? "1" : "0") + "\n";
				if (_rcvbase._ntripserver != null)
				{
					filestr += "RCVB_NTRIPSERVER_Address=" + this.notNullString(_rcvbase._ntripserver._address) + "\n";
					filestr += "RCVB_NTRIPSERVER_Port=" + _rcvbase._ntripserver._port + "\n";
					filestr += "RCVB_NTRIPSERVER_User=" + this.notNullString(_rcvbase._ntripserver._user) + "\n";
					if (save_password)
						filestr += "RCVB_NTRIPSERVER_Password=" + codePassword(notNullString(_rcvbase._ntripserver._password)) + "\n";
					filestr += "RCVB_NTRIPSERVER_MountPoint=" + this.notNullString(_rcvbase._ntripserver._mount_point) + "\n";
					filestr += "RCVB_NTRIPSERVER_Host=" + this.notNullString(_rcvbase._ntripserver._host) + "\n";
					filestr += "RCVB_NTRIPSERVER_ProtocolVersion=" + this.notNullString(_rcvbase._ntripserver._protocol_version) + "\n";			
					filestr += "RCVB_NTRIPSERVER_Corrections=" + this.notNullString(_rcvbase._ntripserver._corrections) + "\n";
				}
			}
			
			// NTRIP becomes "ntrip", RCV becomes "rcv", and anything else, including null, becomes
			// "off".
			filestr += "RCVB_ClientType=" + (_rcvbase._client_type == RCVBaseSettings.ClientType.NTRIP ? 
											"ntrip" : (_rcvbase._client_type == RCVBaseSettings.ClientType.RCV ? "rcv" : "off")) + "\n";

			// The double newline closes the RCVBASE section before any GPRS, LAN or WLAN
			// subsection.
			filestr += "RCVB_Set_GPRS=" + (_rcvbase._set_gprs ? "1" : "0") + "\n\n";
			
			if (_rcvbase._gprs != null)
			{
				filestr += "[RCVBASE_GPRS]\n";
				filestr += "GPRS_SIM=" + _rcvbase._gprs.simCard + "\n";
				filestr += "GPRS_APN=" + this.notNullString(_rcvbase._gprs.APN) + "\n";
				filestr += "GPRS_DIALUP=" + this.notNullString(_rcvbase._gprs.dialupNumber) + "\n";
				filestr += "GPRS_USER=" + this.notNullString(_rcvbase._gprs.userName) + "\n";
				if (save_password)
					filestr += "GPRS_PASSWORD=" + codePassword(this.notNullString(_rcvbase._gprs.password)) + "\n";
				filestr += "\n";
			}
			if (_rcvbase._lan != null)
			{
				filestr += "[RCVBASE_LAN]\n";
				// DHCP is stored as an integer, SERVER as 2, CLIENT as 1 and anything else as 0;
				// load maps every other integer back to OFF.
				filestr += "LAN_DHCP=" + (_rcvbase._lan.dhcp == LANSettings.DHCP.SERVER ? 2 : 
											(_rcvbase._lan.dhcp == LANSettings.DHCP.CLIENT ? 1 : 0)) + "\n";
				filestr += "LAN_IP=" + this.notNullString(_rcvbase._lan.IP) + "\n";
				filestr += "LAN_MASK=" + this.notNullString(_rcvbase._lan.Mask) + "\n";
				filestr += "LAN_GATEWAY=" + this.notNullString(_rcvbase._lan.Gateway) + "\n";
				filestr += "\n";
			}
			if (_rcvbase._wlan != null)
			{
				filestr += "[RCVBASE_WLAN]\n";
				filestr += "WLAN_DHCP=" + (_rcvbase._wlan.dhcp == WLANSettings.DHCP.SERVER ? 2 :  
											(_rcvbase._wlan.dhcp == WLANSettings.DHCP.CLIENT ? 1 : 0)) + "\n"; 
				filestr += "WLAN_IP=" + this.notNullString(_rcvbase._wlan.IP) + "\n";
				filestr += "WLAN_MASK=" + this.notNullString(_rcvbase._wlan.Mask) + "\n";
				filestr += "WLAN_GATEWAY=" + this.notNullString(_rcvbase._wlan.Gateway) + "\n";
				filestr += "WLAN_APMODE=" + this.notNullString(_rcvbase._wlan.WLANAPMode) + "\n";				
				filestr += "WLAN_SSID=" + this.notNullString(_rcvbase._wlan.SSID) + "\n";
				if (save_password)
					filestr += "WLAN_PASSWORD=" + codePassword(this.notNullString(_rcvbase._wlan.Password)) + "\n";
				filestr += "\n";
			}
			filestr += "\n";
		}
		
		// The usa_parameters and eu_parameters objects must be non-null here, because they are
		// dereferenced without a check.
		if (_fh != null)
		{
			filestr += "[FH]\n";
			filestr += "FH_Zone=" + this.notNullString(_fh.zone) + "\n";
			filestr += "FH_USA_Power=" + _fh.usa_parameters.power + "\n";
			filestr += "FH_USA_Protocol=" + this.notNullString(_fh.usa_parameters.protocol) + "\n";
			filestr += "FH_USA_FRule=" + _fh.usa_parameters.frule + "\n";
			filestr += "FH_USA_Modulation=" + this.notNullString(_fh.usa_parameters.modulation) + "\n";
			filestr += "FH_USA_FEC=" + _fh.usa_parameters.fec + "\n";
			filestr += "FH_USA_Scrambling=" + _fh.usa_parameters.scrambling + "\n";
			filestr += "FH_USA_Redundance=" + _fh.usa_parameters.redundance + "\n";
			filestr += "FH_EU_Power=" + _fh.eu_parameters.power + "\n";
			filestr += "FH_EU_Protocol=" + this.notNullString(_fh.eu_parameters.protocol) + "\n";
			filestr += "FH_EU_Frequency_RX=" + _fh.eu_parameters.frequency_rx + "\n";
			filestr += "FH_EU_Frequency_TX=" + _fh.eu_parameters.frequency_tx + "\n";
			filestr += "FH_EU_FEC=" + _fh.eu_parameters.fec + "\n";
			filestr += "FH_EU_Scrambling=" + _fh.eu_parameters.scrambling + "\n";
			filestr += "\n";
		}
		
		if (_uhf != null)
		{
			filestr += "[UHF]\n";
			filestr += "UHF_Power=" + _uhf.power + "\n";
			filestr += "UHF_Frequency=" + _uhf.frequency + "\n";
			filestr += "UHF_CallSign=" + this.notNullString(_uhf.call_sign) + "\n";
			// Antenna control goes through the get/setAntennaControlString pair instead of a raw
			// field, so its string form is defined by UHFModemParameters.
			filestr += "UHF_AntennaControl=" + _uhf.getAntennaControlString() + "\n";
			filestr += "UHF_Protocol=" + this.notNullString(_uhf.protocol) + "\n";
			filestr += "UHF_Simplex_Modulation=" + this.notNullString(_uhf.simplex_parameters.modulation) + "\n";
			filestr += "UHF_Simplex_Spacing=" + _uhf.simplex_parameters.channelSpacing + "\n";
			filestr += "UHF_Simplex_FEC=" + _uhf.simplex_parameters.fec + "\n";
			filestr += "UHF_Simplex_Scrambling=" + _uhf.simplex_parameters.scrambling + "\n";	
			filestr += "UHF_Transparent_Modulation=" + this.notNullString(_uhf.transparent_parameters.modulation) + "\n";
			filestr += "UHF_Transparent_Spacing=" + _uhf.transparent_parameters.channelSpacing + "\n";
			filestr += "UHF_Transparent_FEC=" + _uhf.transparent_parameters.fec + "\n";
			filestr += "UHF_Transparent_Scrambling=" + _uhf.transparent_parameters.scrambling + "\n";	
			filestr += "UHF_Satel_Modulation=" + this.notNullString(_uhf.satel_parameters.modulation) + "\n";
			filestr += "UHF_Satel_Spacing=" + _uhf.satel_parameters.channelSpacing + "\n";
			filestr += "UHF_Satel_FEC=" + _uhf.satel_parameters.fec + "\n";
			filestr += "UHF_Satel_ClockCorrection=" + _uhf.satel_parameters.clockcorrection + "\n";			
			filestr += "UHF_Satel_Compatibility=" + _uhf.satel_parameters.compatibility + "\n";	
			filestr += "UHF_Trimtalk450S_Modulation=" + this.notNullString(_uhf.trimtalk450S_parameters.modulation) + "\n";
			filestr += "UHF_Trimtalk450S_Spacing=" + _uhf.trimtalk450S_parameters.channelSpacing + "\n";
			// These key names, with the doubled UHF_ prefix, must stay identical to the ones load
			// reads for the same fields.
			filestr += "UHF_UHF_Trimtalk450S_FEC=" + _uhf.trimtalk450S_parameters.fec + "\n";
			filestr += "UHF_UHF_Trimtalk450S_Scrambling=" + _uhf.trimtalk450S_parameters.scrambling + "\n";	
			filestr += "UHF_TT450SHW_Modulation=" + this.notNullString(_uhf.trimtalk450SHW_parameters.modulation) + "\n";
			filestr += "UHF_TT450SHW_Spacing=" + _uhf.trimtalk450SHW_parameters.channelSpacing + "\n";
			filestr += "UHF_TrimmarkII_Modulation=" + this.notNullString(_uhf.trimmarkII_parameters.modulation) + "\n";
			filestr += "UHF_TrimmarkII_Spacing=" + _uhf.trimmarkII_parameters.channelSpacing + "\n";
			filestr += "UHF_Trimmark3_Modulation=" + this.notNullString(_uhf.trimmark3_parameters.modulation) + "\n";
			filestr += "UHF_Trimmark3_Spacing=" + _uhf.trimmark3_parameters.channelSpacing + "\n";
			filestr += "UHF_Repeater_BaseRtnNum=" + _uhf.repeater_parameters.baseRtnNum + "\n";	
			filestr += "UHF_Repeater_RepeaterSource=" + _uhf.repeater_parameters.repeaterSource + "\n"; 
			filestr += "UHF_Repeater_RoverSource=" + _uhf.repeater_parameters.roverSource + "\n";	
			filestr += "\n";
		}

		if (_csd != null)
		{
			filestr += "[CSD]\n";
			filestr += "CSD_Phone=" + this.notNullString(_csd.phone) + "\n"; 
			filestr += "CSD_CBSTRate=" + _csd.ACBSTDataRate + "\n";
			filestr += "CSD_SIMCard=" + _csd.simCard + "\n"; 
			filestr += "\n";			
		}
		
		if (_generic_radio != null)
		{
			filestr += "[GENERIC]\n";
			filestr += "BaudRate=" + _generic_radio.baudRate + "\n";
			filestr += "\n";
		}
		
		if (_peltetro != null)
		{
			throw null;
		}
		
		// The lock password is written as is, without codePassword, and only when save_password is
		// true.
		if (save_password )
		{
			if (_password != null && _password.length() > 0)
			{
				filestr += "[Lock]\n";
				filestr += "Password=" + _password + "\n\n";
			}
		}
		return filestr;
	} 	

	/**
	 * Returns false when the correction-sources folder is unavailable or the file cannot be read;
	 * otherwise it returns whatever load returns.
	 */
	public boolean loadFromFile()
	{
		File fd = formCorrectionSourceFileName(this._name);
		if (fd == null)
			return false;
		
		IniFile ini_file = new IniFile();
		if (!ini_file.readIniFile(fd)) 
			return false;
		
		return this.load(ini_file);
	}
	
	/**
	 * Fills the fields from an already parsed INI object; the result is always true, and every
	 * missing key falls back to its default.
	 */
	public boolean load(IniFile ini_file)
	{
		// Overwrites the name that was used to locate the file; a file without a Name key leaves
		// _name empty.
		_name = ini_file.extractIniValue("SERVER","Name","");
		_protocol = EProtocol.PROTOCOL_UNKNWON;
		// s first holds the Protocol value; for base protocols it is reused below for the client
		// type, and it then selects which client or radio block loads.
		String s = ini_file.extractIniValue ("SERVER", "Protocol", "");;
		EProtocol ntrip_protocol = EProtocol.PROTOCOL_UNKNWON;
		if ( s.equals("base_staticip") || s.equals("base_nethub") || s.equals("base_ntripserver") )
		{
			if (s.equals("base_staticip"))
				_protocol = EProtocol.PROTOCOL_STATIC_IP_BASE;
			else if (s.equals("base_nethub"))
				_protocol = EProtocol.PROTOCOL_NETHUB_BASE;
			else if (s.equals("base_ntripserver"))
				_protocol = EProtocol.PROTOCOL_NTRIPSERVER_BASE;
			// Remembers the base protocol, because the NTRIP and RCV blocks below reassign
			// _protocol; the saved value is restored at the end.
			ntrip_protocol = _protocol;
			
			if (ntrip_protocol == EProtocol.PROTOCOL_STATIC_IP_BASE  || ntrip_protocol == EProtocol.PROTOCOL_NETHUB_BASE  || 			
				ntrip_protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
			{
				// OFF is only a starting value; the RCVB_ClientType key read below always
				// overwrites it.
				_rcvbase = new RCVBaseSettings();
				_rcvbase._client_type = RCVBaseSettings.ClientType.OFF;
				if (this._protocol == EProtocol.PROTOCOL_STATIC_IP_BASE)
				{
					_rcvbase._address = ini_file.extractIniValue( "RCVBASE", "RCVB_Address","");
					_rcvbase._tcp_on = ini_file.extractIniValueBool("RCVBASE", "RCVB_TCP_On", false);
					// Default listening ports are 8002 for TCP and 8010 for TCPO when the keys are
					// absent.
					_rcvbase._tcp_port = ini_file.extractIniValueInt("RCVBASE", "RCVB_TCP_Port", 8002);
					_rcvbase._tcp_password = decodePassword(ini_file.extractIniValue("RCVBASE", "RCVB_TCP_Password", ""));
					_rcvbase._tcp_corrections[0] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCP_A","");			
					_rcvbase._tcp_corrections[1] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCP_B","");			
					_rcvbase._tcp_corrections[2] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCP_C","");			
					_rcvbase._tcp_corrections[3] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCP_D","");			
					_rcvbase._tcp_corrections[4] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCP_E","");		
					_rcvbase._tcpo_on = ini_file.extractIniValueBool("RCVBASE", "RCVB_TCPO_On", false); 
					_rcvbase._tcpo_port = ini_file.extractIniValueInt("RCVBASE", "RCVB_TCPO_Port", 8010);
					_rcvbase._tcpo_corrections[0] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCPO_A","");			
					_rcvbase._tcpo_corrections[1] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCPO_B","");			
					_rcvbase._tcpo_corrections[2] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCPO_C","");			
					_rcvbase._tcpo_corrections[3] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCPO_D","");			
					_rcvbase._tcpo_corrections[4] = ini_file.extractIniValue( "RCVBASE", "RCVB_TCPO_E","");			
					
					// Services that belong to other base protocols are switched off so that only
					// the selected one stays enabled.
					_rcvbase._ntripserver_on = false;
					_rcvbase._nethub_on = false;
				}
				else if (this._protocol == EProtocol.PROTOCOL_NETHUB_BASE)
				{
					_rcvbase._nethub_on = true;
					_rcvbase._nethub = new RCVSettings();
					_rcvbase._nethub._address = ini_file.extractIniValue("RCVBASE", "RCVB_NETHUB_Address", "");
					_rcvbase._nethub._port = ini_file.extractIniValueInt("RCVBASE", "RCVB_NETHUB_Port", 8002);
					_rcvbase._nethub._login = ini_file.extractIniValue("RCVBASE", "RCVB_NETHUB_Login", "");
					_rcvbase._nethub._password = decodePassword(ini_file.extractIniValue("RCVBASE", "RCVB_NETHUB_Password", ""));
					_rcvbase._nethub._raw = ini_file.extractIniValueBool("RCVBASE", "RCVB_NETHUB_Raw", false);
					_rcvbase._nethub._rover_corrections_type = ini_file.extractIniValue("RCVBASE", "RCVB_NETHUB_Corrections", "");
					_rcvbase._nethub._peltetro_message_set = ini_file.extractIniValue("RCVBASE", "RCVB_NETHUB_PELTETROMessageSet", "");
					// -1 is the value used when no mount point id is stored.
					_rcvbase._nethub._peltetro_mount_point_id = ini_file.extractIniValueInt("RCVBASE", "RCVB_NETHUB_PELTETROMountPointId", -1); 
	
					_rcvbase._ntripserver_on = false;
					_rcvbase._tcp_on = false;
					_rcvbase._tcpo_on = false;
				}
				else if (this._protocol == EProtocol.PROTOCOL_NTRIPSERVER_BASE)
				{
					_rcvbase._nethub_on = false;
					_rcvbase._ntripserver_on = true;
					_rcvbase._ntripserver = new NtripServerSettings();
					
					_rcvbase._ntripserver._address = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_Address", "");
					_rcvbase._ntripserver._port = ini_file.extractIniValueInt("RCVBASE", "RCVB_NTRIPSERVER_Port", 8002);
					_rcvbase._ntripserver._user = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_User", "");
					_rcvbase._ntripserver._password = decodePassword(ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_Password", ""));
					_rcvbase._ntripserver._mount_point = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_MountPoint", "");
					_rcvbase._ntripserver._host = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_Host", "");			
					// The protocol version defaults to "1" when the key is missing.
					_rcvbase._ntripserver._protocol_version = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_ProtocolVersion", "1");	
					_rcvbase._ntripserver._corrections = ini_file.extractIniValue("RCVBASE", "RCVB_NTRIPSERVER_Corrections", "");

					_rcvbase._tcp_on = false;
					_rcvbase._tcpo_on = false;
				}
			}
			
			// For a base, the client type decides which client section loads next: "ntrip" or
			// "rcv" match the blocks below, and anything else becomes "ntrip_server", which
			// matches none of them. For example, Protocol=base_nethub with ClientType=ntrip loads
			// the nethub data and the NTRIP section, and _protocol ends as NETHUB_BASE.
			s = ini_file.extractIniValue("RCVBASE", "RCVB_ClientType", "off");
			if (s.equals("ntrip"))
			{
				_rcvbase._client_type = RCVBaseSettings.ClientType.NTRIP;
				s = "ntrip";
			}
			else if (s.equals("rcv"))
			{
				_rcvbase._client_type = RCVBaseSettings.ClientType.RCV;
				s = "rcv";
			}
			else
			{
				_rcvbase._client_type = RCVBaseSettings.ClientType.OFF;
				s = "ntrip_server";
			}
			
			if (_rcvbase != null)
			{
				// For every base protocol the GPRS, LAN and WLAN objects are created even when
				// their sections are absent, and all of their fields take default values.
				_rcvbase._set_gprs = ini_file.extractIniValueBool("RCVBASE","RCVB_Set_GPRS", false);
				_rcvbase._gprs = new GPRSSettings();
				_rcvbase._gprs.simCard = ini_file.extractIniValueInt("RCVBASE_GPRS","GPRS_SIM",1);
				_rcvbase._gprs.APN = ini_file.extractIniValue("RCVBASE_GPRS","GPRS_APN","");
				_rcvbase._gprs.dialupNumber = ini_file.extractIniValue("RCVBASE_GPRS","GPRS_DIALUP","");
				_rcvbase._gprs.userName = ini_file.extractIniValue("RCVBASE_GPRS","GPRS_USER","");
				_rcvbase._gprs.password = decodePassword(ini_file.extractIniValue("RCVBASE_GPRS","GPRS_PASSWORD",""));
		
				_rcvbase._lan = new LANSettings();
				int lan_dhcp = ini_file.extractIniValueInt("RCVBASE_LAN","LAN_DHCP",0);
				// Decodes the integer written by settingsToString: 2 is SERVER, 1 is CLIENT, and
				// any other value is OFF.
				_rcvbase._lan.dhcp = (lan_dhcp == 2 ? LANSettings.DHCP.SERVER : (lan_dhcp == 1  ? LANSettings.DHCP.CLIENT : LANSettings.DHCP.OFF));
				_rcvbase._lan.IP = ini_file.extractIniValue("RCVBASE_LAN", "LAN_IP", "");
				_rcvbase._lan.Gateway = ini_file.extractIniValue("RCVBASE_LAN", "LAN_GATEWAY", "");
				_rcvbase._lan.Mask = ini_file.extractIniValue("RCVBASE_LAN", "LAN_MASK", "");
		
				_rcvbase._wlan = new WLANSettings();
				int wlan_dhcp = ini_file.extractIniValueInt("RCVBASE_WLAN","WLAN_DHCP",0);
				_rcvbase._wlan.dhcp = (wlan_dhcp == 2 ? WLANSettings.DHCP.SERVER : (wlan_dhcp == 1  ? WLANSettings.DHCP.CLIENT : WLANSettings.DHCP.OFF));
				_rcvbase._wlan.IP = ini_file.extractIniValue("RCVBASE_WLAN", "WLAN_IP", "");
				_rcvbase._wlan.Gateway = ini_file.extractIniValue("RCVBASE_WLAN", "WLAN_GATEWAY", "");
				_rcvbase._wlan.Mask = ini_file.extractIniValue("RCVBASE_WLAN", "WLAN_MASK", "");
				_rcvbase._wlan.SSID = ini_file.extractIniValue("RCVBASE_WLAN", "WLAN_SSID", "");
				_rcvbase._wlan.Password = decodePassword(ini_file.extractIniValue("RCVBASE_WLAN","WLAN_PASSWORD",""));
				_rcvbase._wlan.WLANAPMode = ini_file.extractIniValue("RCVBASE_WLAN","WLAN_APMODE","");				
			}	
		}
		// For a non-base configuration s is still the raw Protocol value, so only one of the
		// following blocks can match, or none if the value is unknown.
		if (s.equals("ntrip"))
		{
			_protocol = EProtocol.PROTOCOL_NTRIP;
			_ntrip = new NtripSettings();
			_ntrip._address = ini_file.extractIniValue("NTRIP","Ntrip_Address","");
			_ntrip._port = ini_file.extractIniValueInt("NTRIP","Ntrip_Port",8080);
			_ntrip._mount_point = ini_file.extractIniValue("NTRIP","Ntrip_MP","");
			_ntrip._login = ini_file.extractIniValue("NTRIP","Ntrip_Login","");
			// decode password
			_ntrip._password = decodePassword(ini_file.extractIniValue("NTRIP","Ntrip_Password",""));
			_ntrip._gga = ini_file.extractIniValueInt("NTRIP","Ntrip_GGA",0);
			_ntrip._rover_corrections_type = ini_file.extractIniValue("NTRIP","Ntrip_Corrections","");
		}
		if (s.equals("rcv"))
		{
			_protocol = EProtocol.PROTOCOL_RCV;
			_rcv = new RCVSettings();
			_rcv._address = ini_file.extractIniValue("RCV","RCV_Address","");
			_rcv._port = ini_file.extractIniValueInt("RCV","RCV_Port",8010);
			_rcv._login = ini_file.extractIniValue("RCV","RCV_Login","");
			// decode password
			_rcv._password = decodePassword(ini_file.extractIniValue("RCV","RCV_Password",""));
			_rcv._raw = ini_file.extractIniValueBool("RCV","RCV_Raw",false);
			_rcv._rover_corrections_type = ini_file.extractIniValue("RCV","RCV_Corrections","");		
		}
		
		if (s.equals("fh"))
		{
			_protocol = EProtocol.PROTOCOL_FH;
			_fh = new FHModemParameters();
			// Each default here applies only when the key is absent from the FH section.
			_fh.zone = ini_file.extractIniValue("FH", "FH_Zone", "usa");
			_fh.usa_parameters.power = ini_file.extractIniValueInt("FH", "FH_USA_Power", 30);
			_fh.usa_parameters.protocol = ini_file.extractIniValue("FH", "FH_USA_Protocol", "simrx");
			_fh.usa_parameters.frule = ini_file.extractIniValueInt("FH", "FH_USA_FRule", 0);
			_fh.usa_parameters.modulation = ini_file.extractIniValue("FH", "FH_USA_Modulation", "gmsk");
			_fh.usa_parameters.fec = ini_file.extractIniValueBool("FH", "FH_USA_FEC", true);
			_fh.usa_parameters.scrambling = ini_file.extractIniValueBool("FH", "FH_USA_Scrambling", false);
			_fh.usa_parameters.redundance = ini_file.extractIniValue("FH", "FH_USA_Redundance", "double");
			_fh.eu_parameters.power = ini_file.extractIniValueInt("FH", "FH_EU_Power", 30);
			_fh.eu_parameters.protocol = ini_file.extractIniValue("FH", "FH_EU_Protocol", "simrx");
			_fh.eu_parameters.frequency_rx = ini_file.extractIniValueInt("FH", "FH_EU_Frequency_RX", 0);
			_fh.eu_parameters.frequency_tx = ini_file.extractIniValueInt("FH", "FH_EU_Frequency_TX", 0);
			_fh.eu_parameters.fec = ini_file.extractIniValueBool("FH", "FH_EU_FEC", true);
			_fh.eu_parameters.scrambling = ini_file.extractIniValueBool("FH", "FH_EU_Scrambling", false);
		}
		
		if (s.equals("uhf"))
		{
			_protocol = EProtocol.PROTOCOL_UHF;
			_uhf = new UHFModemParameters();
			_uhf.power = ini_file.extractIniValueInt("UHF","UHF_Power", 30);
			// Power and frequency both default to 30 when their keys are missing.
			_uhf.frequency = ini_file.extractIniValueInt("UHF","UHF_Frequency", 30);
			_uhf.call_sign = ini_file.extractIniValue("UHF","UHF_CallSign","");
			_uhf.setAntennaControlString(ini_file.extractIniValue("UHF","UHF_AntennaControl",""));
			_uhf.protocol = ini_file.extractIniValue("UHF","UHF_Protocol","");
			_uhf.simplex_parameters.modulation = ini_file.extractIniValue("UHF","UHF_Simplex_Modulation", "dbpsk");
			_uhf.simplex_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_Simplex_Spacing",25000);
			_uhf.simplex_parameters.fec = ini_file.extractIniValueBool("UHF","UHF_Simplex_FEC",true);
			_uhf.simplex_parameters.scrambling = ini_file.extractIniValueBool("UHF","UHF_Simplex_Scrambling",false);
			_uhf.transparent_parameters.modulation = ini_file.extractIniValue("UHF","UHF_Transparent_Modulation", "gmsk");
			_uhf.transparent_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_Transparent_Spacing",25000);
			_uhf.transparent_parameters.fec = ini_file.extractIniValueBool("UHF","UHF_Transparent_FEC",true);
			_uhf.transparent_parameters.scrambling = ini_file.extractIniValueBool("UHF","UHF_Transparent_Scrambling",false);
			_uhf.satel_parameters.modulation = ini_file.extractIniValue("UHF","UHF_Satel_Modulation", "4fsk");
			_uhf.satel_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_Satel_Spacing",25000);
			_uhf.satel_parameters.fec = ini_file.extractIniValueBool("UHF","UHF_Satel_FEC",true);
			_uhf.satel_parameters.compatibility = ini_file.extractIniValue("UHF","UHF_Satel_Compatibility","3as");			
			_uhf.satel_parameters.clockcorrection = ini_file.extractIniValueBool("UHF","UHF_Satel_ClockCorrection",true);
			_uhf.trimtalk450S_parameters.modulation = ini_file.extractIniValue("UHF","UHF_Trimtalk450S_Modulation", "gmsk");
			_uhf.trimtalk450S_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_Trimtalk450S_Spacing",25000);
			_uhf.trimtalk450S_parameters.fec = ini_file.extractIniValueBool("UHF","UHF_UHF_Trimtalk450S_FEC",true);
			_uhf.trimtalk450S_parameters.scrambling = ini_file.extractIniValueBool("UHF","UHF_UHF_Trimtalk450S_Scrambling",true);
			_uhf.trimtalk450SHW_parameters.modulation = ini_file.extractIniValue("UHF","UHF_TT450SHW_Modulation", "gmsk");
			_uhf.trimtalk450SHW_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_TT450SHW_Spacing",25000);
			_uhf.trimmarkII_parameters.modulation = ini_file.extractIniValue("UHF","UHF_TrimmarkII_Modulation", "gmsk");
			_uhf.trimmarkII_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_TrimmarkII_Spacing",25000);
			_uhf.trimmark3_parameters.modulation = ini_file.extractIniValue("UHF","UHF_Trimmark3_Modulation", "gmsk");
			_uhf.trimmark3_parameters.channelSpacing = ini_file.extractIniValueInt("UHF","UHF_Trimmark3_Spacing",25000);
			_uhf.repeater_parameters.baseRtnNum = ini_file.extractIniValueInt("UHF","UHF_Repeater_BaseRtnNum", 0);
			_uhf.repeater_parameters.repeaterSource = ini_file.extractIniValue("UHF","UHF_Repeater_RepeaterSource", "a");
			_uhf.repeater_parameters.roverSource = ini_file.extractIniValue("UHF","UHF_Repeater_RoverSource", "auto");
		}
		
		if (s.equals("csd"))
		{
			_protocol = EProtocol.PROTOCOL_CSD;
			_csd = new CSDParameters();
			_csd.phone = ini_file.extractIniValue("CSD","CSD_Phone",""); 
			_csd.ACBSTDataRate = ini_file.extractIniValueInt("CSD","CSD_CBSTRate",71);
			_csd.simCard = ini_file.extractIniValueInt("CSD","CSD_SIMCard",1);
		}
		
		if (s.equals("generic"))
		{
			_protocol = EProtocol.PROTOCOL_GENERIC_RADIO;
			_generic_radio = new GenericRadioParameters();
			_generic_radio.baudRate = ini_file.extractIniValueInt("GENERIC","BaudRate", 115200);
		}
		
		// An empty AIMPort value also falls back to 'b', so _aimport is always set after load.
		s = ini_file.extractIniValue("SERVER","AIMPort","b");
		if (s.length() > 0)
			_aimport = s.charAt(0);
		else
			_aimport = 'b';
		// CorrectionPeriod defaults to 1 when the key is absent.
		_correction_type = ini_file.extractIniValue ("SERVER", "CorrectionType", "rtcm3");
		_correction_period = ini_file.extractIniValueDouble("SERVER","CorrectionPeriod",1);
		
		// CSD links default to the internal modem and every other protocol to BLUETOOTH_B when the
		// radio keys were not written.
		String default_orcna = _protocol == EProtocol.PROTOCOL_CSD ? "INTERNAL" : "BLUETOOTH_B";
		
		String base_radio_connected_to = ini_file.extractIniValue ("SERVER","BaseRadioConnectedTo",default_orcna);
		String rover_radio_connected_to = ini_file.extractIniValue ("SERVER","RoverRadioConnectedTo",default_orcna);
		_base_radio_connected_to = ServerSettings.stringToRadioConnectedTo(base_radio_connected_to);
		_rover_radio_connected_to = ServerSettings.stringToRadioConnectedTo(rover_radio_connected_to);
		
		// Fallback chain: each of the base and rover keys defaults to InternetConnectedTo, which
		// in turn defaults to CONTROLLER.
		String connected_to = ini_file.extractIniValue ("SERVER","InternetConnectedTo","CONTROLLER");
		String base_internet_connected_to = ini_file.extractIniValue ("SERVER","BaseInternetConnectedTo",connected_to);
		String rover_internet_connected_to = ini_file.extractIniValue ("SERVER","RoverInternetConnectedTo",connected_to);
		_base_internet_connected_to = ServerSettings.stringToInternetConnectedTo(base_internet_connected_to);
		_rover_internet_connected_to = ServerSettings.stringToInternetConnectedTo(rover_internet_connected_to);
		
		_rover_computation_mode = ini_file.extractIniValue ("SERVER","RoverComputatationMode","extrap"); 
		// RefFrame defaults to WGS 84, and RTCM3CS defaults to an empty guid, so both fields are
		// non-null CSGUID objects after load.
		_refframe = new CSGUID(ini_file.extractIniValue ("SERVER","RefFrame","CSG_WGS_84"));
		_rtcm3cs = new CSGUID(ini_file.extractIniValue ("SERVER","RTCM3CS",""));
		
		_maxWorkTimeHours = ini_file.extractIniValueDouble("SERVER","MaxWorkTimeHours",0);
		
		// Restores the base protocol over any NTRIP or RCV value set by the client blocks.
		if ((ntrip_protocol != EProtocol.PROTOCOL_UNKNWON))
			_protocol = ntrip_protocol;

		
		return true;
	}
	
	/**
	 * A null or empty name falls back to "server", giving server.ini; if the correction-sources
	 * folder cannot be found, the result is null and both saveToFile and loadFromFile return
	 * false.
	 */
	public File formCorrectionSourceFileName(String correction_source_name)
	{
		if (correction_source_name == null || correction_source_name.length() == 0)
			correction_source_name = "server";
		
		File directory = FileFunctions.getCorrectionSourcesFolder();
		if (directory == null)
			return null;
		return new File(directory, correction_source_name + ".ini");
	}
	
	/**
	 * Returns the input unchanged, except that null becomes an empty string.
	 */
	public static String codePassword(String p)
	{
		if (p == null || p.length() == 0)
			return "";
		return p;
	}
	
	/**
	 * Only values that start with "coded:" are transformed; other non-empty values come back
	 * unchanged and null or empty gives "". The result keeps the "coded:" prefix.
	 */
	public static String decodePassword(String p)
	{
		if (p == null || p.length() == 0)
			return "";
		
		if (!(p.indexOf("coded:") == 0))
			return p;

		p = p.substring("coded:".length());
		
		StringBuffer sb = new StringBuffer();
		sb.append("coded:");
		// Mirrors each character c in 32..122 to 122 - c, which gives a code from 0 to 90. For
		// example, "coded:AB" becomes "coded:98", since 'A' (65) maps to 57 and 'B' (66) maps to
		// 56. Characters outside that range are copied unchanged.
		for (int i = 0; i < p.length(); i++)
		{
			char c = p.charAt(i);
			if (c >= 32 && c <= 122)
				c = (char)(122 - c);
			sb.append(c);
		}
		
		return sb.toString();
	}

	/*
		Selectable max working times, in hours:
		0 (unlimited), 5 min, 10 min, 15 min, 20 min, 30 min,
		1, 1.5, 2, 3, 4, 5, 6, 12, 24
	*/
	public double[] maxWorkingTimeValues()
	{
		// Returns a new array on each call, so a caller that changes the result does not affect
		// other callers; the entries are hours in ascending order.
		double values[] = { 0, 0.08333333333333333, 0.16666666666666666, 0.25, 0.3333333333333333, 0.5, 1, 1.5, 2, 3, 4, 5, 6, 12, 24 };
		return values;
	}
	
	/**
	 * An index outside the table leaves _maxWorkTimeHours unchanged.
	 */
	public void setMaxWorkingTimeByPosition(int pos)
	{
		double values[] = maxWorkingTimeValues();
		if (pos >= 0 && pos < values.length)
			_maxWorkTimeHours = values[pos];
	}
	
	/**
	 * Returns the index of the last table entry that is not larger than the current value, so the
	 * value need not exactly match an entry.
	 */
	public int getMaxWorkingTimePosition()
	{
		double values[] = maxWorkingTimeValues();
		// Checks one interval at a time. For example, 0.4 hours lies in [0.3333, 0.5) and gives
		// index 4, and 7 hours lies in [6, 12) and gives 12.
		for (int i = 0; i < values.length - 1; i++)
		{
			if (_maxWorkTimeHours >= values[i] && _maxWorkTimeHours < values[i + 1])
				return i;
		}
		// Values of 24 hours or more map to the last index, 14.
		if (_maxWorkTimeHours >= values[values.length - 1])
			return values.length - 1;
		// Reached only for values below zero or NaN, which select the first entry.
		return 0;
	}

	/**
	 * Lets every string field be written even when unset, so null fields appear as empty values
	 * that load then reads as "".
	 */
	public String notNullString(String s)
	{
		if (s == null)
			return "";
		else return s;
	}
	
	/**
	 * Its constants are written under the same names by radioConnectedToString.
	 */
	public static enum ERadioConnectedTo 
	{	
    	BLUETOOTH_B, SERIAL_B, INTERNAL
    }

	public static enum EInternetConnectedTo
	{	
    	CONTROLLER, WIFI, GSM_3G, LAN
    }
	
	/**
	 * settingsToString gives each constant except PROTOCOL_UNKNWON its own Protocol string, and
	 * load maps those strings back.
	 */
	public static enum EProtocol 
	{
		PROTOCOL_UNKNWON, PROTOCOL_NTRIP, PROTOCOL_RCV, PROTOCOL_FH, PROTOCOL_UHF, PROTOCOL_CSD,
		PROTOCOL_STATIC_IP_BASE, PROTOCOL_NETHUB_BASE, PROTOCOL_NTRIPSERVER_BASE, PROTOCOL_GENERIC_RADIO
	}
}
