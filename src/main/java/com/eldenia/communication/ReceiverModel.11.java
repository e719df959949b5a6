package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;

/**
 * Непосредственно для связи(обмена данными) с приемником реализован отдельный
 * класс - ReceiverModel. Через этот класс происходит все взаимодействие с
 * приемником.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener, ReadCoordinateSystemInfoListener,
		CommunicationInterface, MapCurrentPositionListener {

	/**
	 * Each value names the first failing step of setWLANSettings, checked in declaration order
	 * after OK and ERROR.
	 */
	public enum WiFiSetupResult {
		OK, ERROR, ADDR_ERR, MASK_ERR, GW_ERR, CLIENT_ERR, SERVER_ERR, SSID_ERR, MODE_ERR, WPA_ERR, WEP_ERR;
	}

	public enum V6State {
		ERROR, // Не удалось получить информацию о версии
		V6_403_OK, // Поддерживается 403 версия V6
		V6_OK, // Поддерживается V6
		V4_OK, // Поддерживается ver 4 и ниже
		V6_INCOMPATIBLE_HARDWARE // V6 не поддерживается из-за несоответствия железа
	}

	/**
	 * Поток, через который осуществляется обмен данными с приемником.
	 */
	public ReceiverWorkThread _threadReceiverWork;

	/**
	 * The modem mode read by connectToHPT and restored by disconnectFromHPT. It stays null until
	 * connectToHPT has read it.
	 */
	public String _last_modem_mode;

	/**
	 * The answer text paired with the failure flag from one receiver command. Callers read answer
	 * only when isError is false.
	 */
	public class CommandAnswer {
		public String answer;
		public boolean isError;

		public CommandAnswer(String answer, boolean isError) {
			this.answer = answer;
			this.isError = isError;
		}
	}

	public boolean connectToHPT(HPTModem hptModem, boolean isInternalModem) {

		char modem = modemChar(isInternalModem);
		DaisyModeStartData daisy = modemDaisyChainData(isInternalModem);		
		
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/mode","MMODE1");
		if (ca.isError)
			return false;
		// The original mode is saved so that disconnectFromHPT can put it back after the HPT
		// session.
		_last_modem_mode = ca.answer.trim();

		if( !_last_modem_mode.equals("off") )
		{
			ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode,off","MMODE2");
			if( ca.isError ) return false;

			// wait until the modem reports the "off" state
			for( int i = 0; ; i++ )
			{
				// A failed state query ends the wait early. After six polls at 200 ms (about 1.2
				// s) the loop also ends even if the modem never reported "off", and the method
				// still goes on to reconfigure it.
				try{ Thread.sleep(200); }catch( InterruptedException e ){}
				ca = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/state","MMODE3");
				if( ca.isError ) break;
				String state = ca.answer.trim();
				if( i > 4 || state.equals("off") ) break;
			}
		}

		ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/driver,off","MMODE4");
		boolean ok = !ca.isError;

		ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode,uhf","MMODE5");
		ok = ok && !ca.isError;


		// A daisy-chain failure is reported in the result, but the streams are still handed to the
		// HPT modem.
		boolean daisy_ok = enterDaisyChain(daisy);

		// Reading is paused after the streams are handed over, so that only the HPT modem reads
		// the receiver's replies while connected.
		hptModem.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);
		_threadReceiverWork.pauseReading();

		return ok && daisy_ok;
	}


	/* HPT modem service */
	
	public boolean disconnectFromHPT(HPTModem hptModem, boolean isIntMode)	{

		char modem = modemChar(isIntMode);
		DaisyModeStartData daisy = modemDaisyChainData(isIntMode);
		
		// This undoes connectToHPT in reverse order. The HPT modem releases the streams and
		// reading resumes before any command is sent, because sendCommandAndReceiveAnswer needs
		// the work thread to read the answers.
		hptModem.disconnect();
		_threadReceiverWork.resumeReading();

		exitDaisyChain(daisy, "cmd");

		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode,off","FMODE1");
		boolean ok = !ca.isError;

		ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/driver,on","FMODE2");
		ok = ok && !ca.isError;

		// _last_modem_mode is dereferenced here, so connectToHPT must have stored it first. The
		// result of restoring the mode does not count towards the return value.
		if( !_last_modem_mode.equals("off") )
		{
			ca = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode," + _last_modem_mode,"FMODE3");
		}

		return ok;
	}

	/**
	 * Метод для выяснения включен ли в данный момент WD(ABAS). True - если включен.
	 * @return - enability
	 */
	public boolean getWDEnability() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/mode/wd", "ISWDENABLE");
		boolean isEnabled;
		// A failed query reads as disabled. Only the exact trimmed answer "on" means enabled.
		if (!ca.isError) {
			String answer = ca.answer.trim();
			isEnabled = answer.equals("on");
		} else {
			isEnabled = false;
		}
		return isEnabled;
	}

	/**
	 * Метод - включает или отключает WD; при включении также включает SBAS.
	 * @param isEnable - включить или отключить pos/mode/wd
	 * @return - success
	 */
	public boolean setWDEnability(boolean isEnable) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/mode/wd," + (isEnable ? "on" : "off"), "ENABLEWD");
		// Enabling WD also turns on the SBAS lock. That command's result does not affect the
		// return value.
		if (isEnable)
			sendCommandAndReceiveAnswer("set,lock/sbas/sat,on", "SBASSON");
		return !ca.isError;
	}

	public GPRSSettings getGPRSSettings() {
		GPRSSettings sett = new GPRSSettings();

		CommandAnswer ca;
		// dial
		if (!isTriumph3()) {
			ca = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/dial", "GETGPRSDIAL");
			// Each field is filled only on success, with its quotes removed. A failed read leaves
			// the GPRSSettings default.
			if (!ca.isError)
				sett.dialupNumber = ca.answer.replace("\"", "");
		}

		// user
		ca = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/user", "GETGPRSUSER");
		if (!ca.isError)
			sett.userName = ca.answer.replace("\"", "");

		// password
		ca = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/passwd", "GETGPRSPASS");
		if (!ca.isError)
			sett.password = ca.answer.replace("\"", "");

		// APN
		ca = sendCommandAndReceiveAnswer("print,/par/net/ppp/gprs/pdp/apn", "GETGPRSAPN");
		if (!ca.isError)
			sett.APN = ca.answer.replace("\"", "");

		// SIM
		if (!isTriumph3()) {
			ca = sendCommandAndReceiveAnswer("print,/par/modem/c/sim", "GETGPRSSIM");
			if (!ca.isError) {
				// The SIM number falls back to 1 when the answer is not numeric. On a read error
				// the field keeps its default.
				try {
					sett.simCard = Integer.parseInt(ca.answer.replace("\"", ""));
				} catch (NumberFormatException e) {
					sett.simCard = 1;
				}
			}
		}

		// Hotstart
		ca = sendCommandAndReceiveAnswer("print,/par/modem/c/hotstart", "GETHOTSTART");
		if (!ca.isError)
			sett.isHotStart = ca.answer.replace("\"", "").equals("on");

		// PIN
		ca = sendCommandAndReceiveAnswer("print,/par/modem/c/pin", "GETPIN");
		if (!ca.isError)
			sett.pinCode = ca.answer.replace("\"", "");

		// Registration mode
		ca = sendCommandAndReceiveAnswer("print,/par/modem/c/rmode", "GETRMODE");
		if (!ca.isError)
			sett.registrationMode = ca.answer.replace("\"", "");

		return sett;
	}

	public boolean setGPRSSettings(GPRSSettings gprsSettings) {
		if (gprsSettings == null)
			return false;

		boolean success = true;
		CommandAnswer ca;

		// dial
		if (!isTriumph3()) {
			// Text values are sent wrapped in quotes. Hot start, PIN and registration mode are
			// sent unquoted below.
			ca = sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/dial,\"" + gprsSettings.dialupNumber + "\"", "SETGPRSDIAL");
			success = success && !ca.isError;
		}
		// user
		ca = sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/user,\"" + gprsSettings.userName + "\"", "SETGPRSUSER");
		success = success && !ca.isError;
		// password
		ca = sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/passwd,\"" + gprsSettings.password + "\"", "SETGPRSPASS");
		success = success && !ca.isError;
		// APN
		ca = sendCommandAndReceiveAnswer("set,/par/net/ppp/gprs/pdp/apn,\"" + gprsSettings.APN + "\"", "SETGPRSAPN");
		success = success && !ca.isError;
		// SIM
		if (!isTriumph3()) {
			ca = sendCommandAndReceiveAnswer("set,/par/modem/c/sim," + gprsSettings.simCard, "SETGPRSAPN");
			success = success && !ca.isError;
		}

		// Hot start, PIN and registration mode do not affect the result
		// Hot start
		sendCommandAndReceiveAnswer("set,/par/modem/c/hotstart," + (gprsSettings.isHotStart ? "on" : "off"), "SETHOTSTART");

		// PIN
		sendCommandAndReceiveAnswer("set,/par/modem/c/pin," + gprsSettings.pinCode, "SETPIN");

		// Registration mode
		sendCommandAndReceiveAnswer("set,/par/modem/c/rmode," + gprsSettings.registrationMode, "SETRMODE");

		return success;
	}

	public LANSettings getLANSettings() {
		LANSettings settings = new LANSettings();
		// IP adress
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/ip/addr", "GETLANIP");
		if (!ca.isError)
			settings.IP = ca.answer.replace("\"", "");

		// Mask
		ca = sendCommandAndReceiveAnswer("print,/par/net/ip/mask", "GETLANMASK");
		if (!ca.isError)
			settings.Mask = ca.answer.replace("\"", "");

		// Gateway
		ca = sendCommandAndReceiveAnswer("print,/par/net/ip/gw", "GETLANGATEWAY");
		if (!ca.isError)
			settings.Gateway = ca.answer.replace("\"", "");

		// Dhcp
		CommandAnswer caClient = sendCommandAndReceiveAnswer("print,/par/net/dhcp/client/mode", "GETDHCPCLIENT");
		CommandAnswer caServer = sendCommandAndReceiveAnswer("print,/par/net/dhcp/server/mode", "GETDHCPSERVER");
		// dhcp keeps its default unless both reads succeed. When both modes are "on", SERVER wins
		// because it is checked last.
		if (!caClient.isError && !caServer.isError) {
			settings.dhcp = LANSettings.DHCP.OFF;
			if (caClient.answer.replace("\"", "").equals("on"))
				settings.dhcp = LANSettings.DHCP.CLIENT;
			if (caServer.answer.replace("\"", "").equals("on"))
				settings.dhcp = LANSettings.DHCP.SERVER;
		}

		return settings;
	}

	public boolean setLANSettings(LANSettings lan) {
		if (lan == null)
			return false;

		// IP
		CommandAnswer caIP = sendCommandAndReceiveAnswer("set,/par/net/ip/addr,\"" + lan.IP + "\"", "SETLANIP");
		// Mask
		CommandAnswer caMask = sendCommandAndReceiveAnswer("set,/par/net/ip/mask,\"" + lan.Mask + "\"", "SETLANMASK");
		// Gateway
		CommandAnswer caGW = sendCommandAndReceiveAnswer("set,/par/net/ip/gw,\"" + lan.Gateway + "\"", "SETLANGATEWAY");
		// Dhcp client
		CommandAnswer caClient = sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (lan.dhcp == LANSettings.DHCP.CLIENT ? "on" : "off"), "SETDHCPCLIENT");
		// Dhcp server
		CommandAnswer caServer = sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (lan.dhcp == LANSettings.DHCP.SERVER ? "on" : "off"), "SETDHCPSERVER");
		// All five commands are always sent. The result is false if any of them failed, without
		// saying which.
		return !(caIP.isError || caMask.isError || caGW.isError || caClient.isError || caServer.isError);
	}

	public WLANSettings getWLANSettings() {
		WLANSettings settings = new WLANSettings();
		// IP adress
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ip/addr", "GETWLANIP");
		if (!ca.isError)
			settings.IP = ca.answer.replace("\"", "");

		// Mask
		ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ip/mask", "GETWLANMASK");
		if (!ca.isError)
			settings.Mask = ca.answer.replace("\"", "");

		// Gateway
		ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ip/gw", "GETWLANGATEWAY");
		if (!ca.isError)
			settings.Gateway = ca.answer.replace("\"", "");

		// Dhcp
		CommandAnswer caClient = sendCommandAndReceiveAnswer("print,/par/net/dhcp/client/mode", "GETDHCPCLIENT");
		CommandAnswer caServer = sendCommandAndReceiveAnswer("print,/par/net/dhcp/server/mode", "GETDHCPSERVER");
		// Unlike the LAN version, dhcp falls back to OFF when a read fails, and SERVER wins when
		// both are on. The same dhcp parameters as for LAN are used.
		settings.dhcp = WLANSettings.DHCP.OFF;
		if (!caClient.isError && caClient.answer.replace("\"", "").equals("on"))
			settings.dhcp = WLANSettings.DHCP.CLIENT;
		if (!caServer.isError && caServer.answer.replace("\"", "").equals("on"))
			settings.dhcp = WLANSettings.DHCP.SERVER;

		// ssid
		ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ap/ssid", "GETWLANSSID");
		if (!ca.isError)
			settings.SSID = ca.answer.replace("\"", "");

		// ssid cur
		ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ap/ssidcur", "GETWLANCURSSID");
		if (!ca.isError)
			settings.CurSSID = ca.answer.replace("\"", "");

		// ap mode
		ca = sendCommandAndReceiveAnswer("print,/par/net/wlan/ap/mode", "GETWLANSSID");
		if (!ca.isError)
			settings.WLANAPMode = ca.answer.replace("\"", "");

		return settings;
	}

	public WiFiSetupResult setWLANSettings(WLANSettings wlan) {
		if (wlan == null)
			return WiFiSetupResult.ERROR;

		// IP
		CommandAnswer caIP = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/addr,\"" + wlan.IP + "\"", "SETWLANIP");
		// Mask
		CommandAnswer caMask = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/mask,\"" + wlan.Mask + "\"", "SETWLANMASK");
		// Gateway
		CommandAnswer caGW = sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/gw,\"" + wlan.Gateway + "\"", "SETWLANGATEWAY");
		// Dhcp client
		CommandAnswer caClient = sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (wlan.dhcp == WLANSettings.DHCP.CLIENT ? "on" : "off"), "SETDHCPCLIENT");
		// Dhcp server
		CommandAnswer caServer = sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (wlan.dhcp == WLANSettings.DHCP.SERVER ? "on" : "off"), "SETDHCPSERVER");
		// The error flag is overwritten because CommandAnswer fields are mutable, so a server
		// failure on these models never yields SERVER_ERR.
		if (isTriumph3() || isOmega())
			caServer.isError = false; // dhcp server error is ignored on Triumph3 and Omega
		// ssid
		CommandAnswer caSSID = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/ssid,\"" + wlan.SSID + "\"", "SETWLANSSID");
		
		CommandAnswer caMode = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,\"" + wlan.WLANAPMode + "\"", "SETWLANAPMODE");

		CommandAnswer caPass;
		boolean passError = false;
		// WLANAPMode must not be null, because equals is called on it. The password goes to the
		// passphrase for "wpa" and to all four keys for "wep". Any other mode sends no password.
		if (wlan.WLANAPMode.equals("wpa")) {
			caPass = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/passphrase,\"" + wlan.Password + "\"", "SETWLANPASS");
			passError = caPass.isError;
		}
		boolean wepError = false;
		if (wlan.WLANAPMode.equals("wep")) {
			CommandAnswer key1 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\"" + wlan.Password + "\"", "SETWLANPASS1");
			CommandAnswer key2 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\"" + wlan.Password + "\"", "SETWLANPASS2");
			CommandAnswer key3 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\"" + wlan.Password + "\"", "SETWLANPASS3");
			CommandAnswer key4 = sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\"" + wlan.Password + "\"", "SETWLANPASS4");
			// WEP counts as failed only when all four key writes fail. One accepted key is enough.
			wepError = key1.isError && key2.isError && key3.isError && key4.isError;
		}

		// Every command has already been sent by this point. Only the first failure in this fixed
		// order is reported, so a later error is hidden behind an earlier one.
		if (caIP.isError)
			return WiFiSetupResult.ADDR_ERR;
		if (caMask.isError)
			return WiFiSetupResult.MASK_ERR;
		if (caGW.isError)
			return WiFiSetupResult.GW_ERR;
		if (caClient.isError)
			return WiFiSetupResult.CLIENT_ERR;
		if (caServer.isError)
			return WiFiSetupResult.SERVER_ERR;
		if (caSSID.isError)
			return WiFiSetupResult.SSID_ERR;
		if (caMode.isError)
			return WiFiSetupResult.MODE_ERR;
		else if (passError)
			return WiFiSetupResult.WPA_ERR;
		else if (wepError)
			return WiFiSetupResult.WEP_ERR;
		
		return WiFiSetupResult.OK;
	}

	/**
	 * Проверяет - поддерживается ли в данном ресивере обработка V6,
	 * посылает запрос и анализирует информацию. 
	 * @return V6_OK, V4_OK, V6_INCOMPATIBLE_HARDWARE или ERROR
	 */
	
	public V6State isV6Enabled() {
		CommandAnswer caVer = sendCommandAndReceiveAnswer("print,/par/pos/pd/ver", "IS_V6");
		CommandAnswer caMRTK = sendCommandAndReceiveAnswer("print,/par/pos/pd/mrtk", "MRTK");
		return processV6Answer(caVer.isError, caVer.answer, caMRTK.isError, caMRTK.answer);
	}

	public V6State processV6Answer(boolean isVerError, String verAnswer, boolean isMRTKError, String mrtkAnswer) {
		if (isVerError)
			return V6State.ERROR;

		int ver = 0;
		try {
			ver = Integer.parseInt(verAnswer);
		} catch (NumberFormatException e) {
		}

		// The firmware version decides the result. A version that cannot be parsed counts as 0,
		// and 0 or 1 gives ERROR. Version 43 and up is V6 with no hardware check, 3 to 42 needs
		// upsampling hardware, and 2 depends on the engine list. V6_403_OK is never returned here.
		if (ver >= 43)
			return V6State.V6_OK;
		if (ver >= 3) {
			// Начиная с версии 3 V6 требует поддержки апсемплинга железом
			if (isUpsamplingHardwareOK())
				return V6State.V6_OK;
			else
				return V6State.V6_INCOMPATIBLE_HARDWARE;
		}

		if (ver >= 2) {
			if (isMRTKError)
				return V6State.V4_OK;

			// The MRTK answer is split on commas. For example, "a,b,c,d,e,f" gives 6 engines and
			// V6_OK, while "a,b,c,d" gives 4 and V4_OK. Any other count falls through to ERROR.
			String[] val = mrtkAnswer.split("\\,");
			if (val != null && val.length == 6)
				return V6State.V6_OK; // 6 engines

			if (val != null && val.length == 4)
				return V6State.V4_OK; // 4 engines
		}

		return V6State.ERROR;
	}

	public int getMultiRTKNumberOfEngines(boolean isMRTKOn) {
		CommandAnswer caMurtkStatus = sendCommandAndReceiveAnswer("print,/par/pos/pd/multirtk", "MURTK");
		if (caMurtkStatus.isError) {
			return 1; // function not supported
		}

		if (caMurtkStatus.answer.trim().equals("on")) {
			CommandAnswer caMRTK = sendCommandAndReceiveAnswer("print,/par/pos/pd/mrtk", "MRTK");
			if (caMRTK.isError)
				return 1;

			// The engine count is the number of comma-separated items, so "a,b,c" gives 3. Any
			// error, or multirtk not being "on", gives 1.
			String[] val = caMRTK.answer.split("\\,");
			return val.length;
		} else
			return 1; // general single engine
	}

	public boolean isMultiRTKOn() {
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/pos/pd/multirtk", "ISMUTIRTK");
		if (ca.isError)
			return false;
		// The answer is compared without trimming, so surrounding whitespace makes this false.
		return ca.answer.equals("on");
	}

	public boolean setMultiRTK(boolean on) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/pd/multirtk," + ( on ? "on" : "off" ), "MUTIRTK");
		return !ca.isError;
	}

	public boolean enableRTKInfoMessages(boolean isSupportedRTKInfoV6, boolean needV1) {
		// RK output is switched off first, so when needV1 is false it stays off. The result of
		// disabling is ignored.
		disableRTKInfoMessages();
		boolean ok = true;

		if (needV1) {
			CommandAnswer ca = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
			ok = ok && !ca.isError;
		}
		
		return ok;
	}

	public boolean enableRTKInfoMessages2(boolean isSupportedRTKInfoV6_403, boolean isSupportedRTKInfoV6, boolean needV1) {
		// Only jps/RK is disabled beforehand. mu and su output that is already enabled is left as
		// it is.
		disableRTKInfoMessages();
		boolean ok = true;
		if (isSupportedRTKInfoV6) {
			CommandAnswer  ca = sendCommandAndReceiveAnswer("em,,jps/mu", "ENABLE_V6");
			ok = ok && !ca.isError;
		}
		if (isSupportedRTKInfoV6_403) {
			CommandAnswer  ca = sendCommandAndReceiveAnswer("em,,jps/su", "ENABLE_V6");
			ok = ok && !ca.isError;
		}
		if (needV1) {
			CommandAnswer  ca = sendCommandAndReceiveAnswer("em,,jps/RK", "ENABLE_V1");
			ok = ok && !ca.isError;
		}

		return ok;
	}
	
	public boolean disableRTKInfoMessages() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
		return !ca.isError;
	}

	public boolean disableRTKInfoMessages2() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("dm,,jps/RK", "DISABLE_V1");
		sendCommandAndReceiveAnswer("dm,,jps/su", "DISABLE_V6_403");
		// Only the RK result is returned. A failure to disable su is ignored.
		return !ca.isError;
	}

	public ReceiverMessage_mu.MultiEngineState[] getV6Info() {
		// Returns null while there is no work thread.
		if (_threadReceiverWork != null) {
			return _threadReceiverWork.getV6Info();
		}
		return null;
	}

	public byte[] getV6InfoEngineDatas() {
		if (_threadReceiverWork != null) {
			return _threadReceiverWork.getV6InfoEngineDatas();
		} else
			return null;
	}

	public String getEnginePriorities(int engineNumber) {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri/" + engineNumber, "PRI");
		if (ca.isError)
			return "";
		// Only closing braces are removed. An error gives an empty string rather than null.
		return ca.answer.replace("}", "");
	}
	
	public String getAllEnginePriorities() {
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/pos/pd/pri", "PRI");
		if (ca.isError)
			return "";
		
		return ca.answer;
	}

	public boolean setEnginePriorities(int engineNumber, String priorites) {
		// The priority list is wrapped in braces here, so callers pass it without them.
		CommandAnswer ca = sendCommandAndReceiveAnswer("set,/par/pos/pd/pri/" + engineNumber + ",{" + priorites + "}", "SETPRI");
		return !ca.isError;
	}

	public ArrayList<OAFItem> getOAFs() {
		CommandAnswer ca = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/opts:on", "OPTIONS");
		// Never returns null. A failed query gives an empty list, and each top-level item of the
		// answer becomes one OAFItem.
		if (ca.isError)
			return new ArrayList<OAFItem>();
		
		String[] oafs = ReceiverMessage.splitAnswer1Levels(ca.answer);
		ArrayList<OAFItem> res = new ArrayList<OAFItem>();
		for (String oaf : oafs)
			res.add(new OAFItem(oaf));
		return res;
	}
}
