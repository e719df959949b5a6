package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.location.LocationManager;
import android.util.Log;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.RTCM3CSExtractor;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.LevelQ;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsEpoch;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Непосредственно для связи(обмена данными) с приемником реализован отдельный
 * класс - ReceiverModel. Через этот класс происходит все взаимодействие с
 * приемником.
 * Используется класс ReceiverWorkThread для получения данных от ресивра<br>
 * Acts on the receiver through text commands; each command carries a prefix tag under which its
 * answer is matched.
 */
public class ReceiverModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener
                                                ,ReadCoordinateSystemInfoListener
          ,CommunicationInterface
                                            ,MapCurrentPositionListener
{
	public static final boolean IS_NEW_PG=false;

	//===== surveying device description START
	public static enum SurveyingDevice{
		GNSS_RECEIVER
		,TS     //total station
	}
	/**
	 * Result holder for a worker thread; result starts false, so a caller that stops waiting early
	 * reads false.
	 */
	public class ThreadReturnValue {
		public boolean result=false;
		public String resultString="";
	}
	public ThreadReturnValue _lock;
	
	
	public static boolean isJMATE(){
		// False when no model name is set.
		return (_surveyingdevicemodel!=null)
			&& _surveyingdevicemodel.equals("JMATE");
	}
	public static boolean isS910(){
		return (_surveyingdevicemodel!=null)
			&& _surveyingdevicemodel.equals("Leica S910");
	}
	public static SurveyingDevice _surveyingdevice=SurveyingDevice.GNSS_RECEIVER;
	public static SurveyingDevice getSurveyingDevice() {
		return _surveyingdevice;
	}
	public static String _surveyingdevicemodel="JMATE";
	public static  String getSurveyingDeviceModel() {
		return _surveyingdevicemodel;
	}
	/**
	 * freeInstance runs first so both registries are cleared before the given model is installed
	 * and registered in its place.
	 */
	public static void setSurveyingDevice(ReceiverModel receiverModel,SurveyingDevice surveyingdevice, String surveyingdevicemodel) {
		freeInstance();
		ReceiverModel._instance=receiverModel;
		UtilsCommunication.setCommunication(_instance);
		MapCurrentPositionProvider.setCurrentPositionListener(_instance);
		
		_surveyingdevice = surveyingdevice;
		_surveyingdevicemodel = surveyingdevicemodel;
		
	}
	//===== surveying device description END
	
	
	
	public static volatile ReceiverModel _instance=null;
	/**
	 * The first call after freeInstance builds a TSModel when the device type is TS, otherwise a
	 * ReceiverModel, and registers it as the communication and map-position listener.
	 */
	public static synchronized ReceiverModel getInstance(){
		if (_instance==null){
		    		if(_surveyingdevice== SurveyingDevice.TS){
                        _instance=new TSModel(_surveyingdevicemodel);
                    }
		    		else
			_instance=new ReceiverModel();
			UtilsCommunication.setCommunication(_instance);
			MapCurrentPositionProvider.setCurrentPositionListener(_instance);
		}
		return _instance;
	}
	/**
	 * Clears the registrations as well, so neither registry keeps using the dropped instance.
	 */
	public static synchronized void freeInstance(){
		_instance=null;
		UtilsCommunication.setCommunication(null);
		MapCurrentPositionProvider.setCurrentPositionListener(null);
	}
	
	//==============================
	//=============             AUTO RECONNECT HANDLING  START
	//==============================
	/**
	 * Last message set chosen by the enable/disable methods below; set on every call, even when
	 * the receiver then reports an error.
	 */
	private EEnableMessages _enableMessagesAfterReconnect=EEnableMessages.EM_NOTHING;
	public double _prevfullAntennaHeightAPC;
	public boolean _previsDoPositionCorrectionByLevels;
	private boolean _is5Hz=false;
	/**
	 * Lets getOrientation0 answer before the work thread exists or after it is gone.
	 * A non-null value makes the calibration checks fall back to true when the controller has
	 * inclination.
	 */
	public double[] _prevOrientation0; // последнее известное значение Orientation0

	/**
	 * Поток, через который осуществляется обмен данными с приемником.
	 */
	public ReceiverWorkThread _threadReceiverWork;
	public DeviceConnectionListener _unpair_listener;
	public String _receiver_model;
	public String _receiver_board;
	public String _last_aim_port="dev/tcpcl/a";
	public int _oaf_index;

	public ReceiverModel()
	{
		super();
		_enableNtripData=true;
	}

	@Override
	public boolean connectToBluetooth(BluetoothDevice device,DeviceConnectionListener listener) {

		// Clears receiver info and OAF state before connecting, so nothing from an earlier
		// receiver carries over.
		_lastReceiverInfo=null;
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate=0;
		_isOAFForJMT = false;
		
		return super.connectToBluetooth(device, listener);
	}
	
	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice device) {
		synchronized (_threadConnectMutex) {
			_threadConnect = new BluetoothConnectThread(device, this);
			_threadConnect.start();
		}
		
		return true;
	}
	
	
	
	@Override
	public boolean connectToEthernet(ReceiverInfo info,DeviceConnectionListener listener) 
	{
		// Unlike the Bluetooth path, the target's info is kept here.
		_lastReceiverInfo=info;
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate=0;
		_isOAFForJMT = false;
		
		super.connectToEthernet(info, listener);
		return true;
	}
	
	/**
	 * The connect thread is interrupted before the listener hears the error. A non-null listener
	 * replaces the stored one before notification.
	 */
	public void stopConnection(DeviceConnectionListener listener) {
    	interruptConnectThread();
    	if (listener!=null){
    		_listener=listener;
    	}
    	if (_listener!=null){
    		_listener.connectedError(new IOException("terminated by user"));
    	}
		disconnect(true);
	}
	@Override
	public boolean startEthernetConnectThread(ReceiverInfo info) {
		synchronized (_threadConnectMutex) {
			_threadConnect = new EthernetConnectThread(info, this);
			_threadConnect.start();
		}
		
		return true;
	}
	
	@Override
	public void connectedOK(BluetoothSocket socket) {
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("connectedOK="+(socket!=null?socket.toString():"null"));
		super.connectedOK(socket);
		// Runs after the base handling, so the link is up when model and OAF queries are sent.
		postConnection();
	}
	
	
	@Override
	public void connectedOK(MySocketClient socket) {
		super.connectedOK(socket);
		postConnection();
	}
	
	
	public void postConnection() {
		checkReceiverModel();
		checkOAF();
	}
	


	@Override
	public void disconnected() {
		super.disconnected();
	}
	@Override
	public void disconnect(boolean success) {
		// Drops the per-receiver state so the next connection queries model, board and OAF again.
		super.disconnect(success);
		_receiver_model=null;
		_receiver_board=null;
		_oafExperationDays = OAF_UNKNOWN;
		_oafExperationDate=0;
		_isUpsamplingAsked=false;
		_isOAFForJMT=false;
		clearGGA();
	}
	
	@Override
	public void reconnect(DeviceConnectionListener listener) {
		// Take these settings from the current worker before reconnecting, so that
		// restoreConnectionSettings can apply them again afterwards. With no worker they fall back
		// to 0, false and null.
		_prevfullAntennaHeightAPC=(_threadReceiverWork!=null?_threadReceiverWork.getAntennaHeight():0);
		_previsDoPositionCorrectionByLevels=(_threadReceiverWork!=null?_threadReceiverWork.isDoPositionCorrectionByLevels() : false);
		_prevOrientation0=(_threadReceiverWork!= null? _threadReceiverWork.getOrientation0():null);
		_previsUseCompassLevelsFromController=(_threadReceiverWork!=null?_threadReceiverWork.isUseCompassLevelsFromController():false);
		
		super.reconnect(listener);
	}
	
	
	@Override
	public boolean startCommunication() {
		super.startCommunication();
		// This runs after the base start so the saved settings and message set are applied to the
		// worker now current.
		restoreConnectionSettings();
		return true;
	}

	@Override
	public WorkThread createWorkingThread() {
		// Bluetooth wins when both sockets are set. With neither socket the field is left as it is
		// and returned.
		if (_socketBluetooth!=null){
			_threadReceiverWork = new ReceiverWorkThread(_socketBluetooth,_device_data_listener);
			_threadReceiverWork.setPriority(Thread.NORM_PRIORITY+1);
		}else
		if (_socketEthernet!=null){
			_threadReceiverWork = new ReceiverWorkThread(_socketEthernet,_device_data_listener);
			_threadReceiverWork.setPriority(Thread.NORM_PRIORITY+1);
		}
		
		return _threadReceiverWork;
	}
	
	
	public void restoreConnectionSettings() {
		if (_threadReceiverWork!=null){
			_threadReceiverWork.setAntennaHeight(_prevfullAntennaHeightAPC);	
			_threadReceiverWork.setDoPositionCorrectionByLevels(_previsDoPositionCorrectionByLevels);
			_threadReceiverWork.setOrientation0(_prevOrientation0);
			_threadReceiverWork.setUseCompassLevelsFromController(_previsUseCompassLevelsFromController);
		}
		_isUpsamplingAsked=false;
		
		// Re-enables the message set recorded in _enableMessagesAfterReconnect. EM_NOTHING and any
		// other value enable nothing.
		switch(_enableMessagesAfterReconnect){
		case EM_SATELLITES:
			enableSatellites();
			break;
		case EM_QUATTRO:
			enableQuattroData();
			break;
		case EM_MESSAGES_STATUS_BAR:
			enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84,false,false);
			break;
		case EM_MESSAGES_STATUS_BAR_VRS:
			enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3,false,false);
			break;
		case EM_MESSAGES_STAKEOUT:
			enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84,true,false);
			break;
		case EM_MESSAGES_STAKEOUT_VRS:
			enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.RTCM3,true,false);
			break;	
		case EM_GGA:
			enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS.WGS84,true,true);
			break;	
		case EM_CALIBRATION:
			enableMessagesForCalibration();
			break;
		case EM_SC:
			enableSC();
			break;
		case EM_NOTHING:
		default:
				break;
		
		}
	}
	
	
	//============================================================
	//========= SEND TO RECEIVER
	//============================================================
	
	public boolean sendCommand(String command){
		// Commands are sent only while the connection status is CS_WORKED and a worker thread
		// exists. Otherwise false is returned and nothing is written.
		if (_status!=EConnectionStatus.CS_WORKED)
			return false;
		if (_threadReceiverWork==null)
			return false;
		// A command starting with "@" names a script file to send line by line. A lone "@" is too
		// short and is sent as a plain command.
		if (command.startsWith("@") && command.length()>1){
			return sendScript(command.substring(1));
		}
		command=command+"\n";
		
		return _threadReceiverWork.writeExternal(command.getBytes());
	}
	/**
	 * Returns true once the file exists, whatever each send returns. A script line that starts
	 * with "@" is itself sent as a script.
	 */
	public boolean sendScript(String scriptname){
		File scriptfile=new File(scriptname);
		if (!scriptfile.exists()){
			return false;
		}
		FileInputStream is=null;
		try{
			String command="";
			is=new FileInputStream(scriptfile);
			while(is.available()>0){
				char ch=(char)is.read();
				command=command+String.valueOf(ch);
				if (ch=='\n'){
					sendCommand(command);
					command="";
				}
			}
			// This sends the text after the last newline. If the file ends with a newline, command
			// is empty here and only the appended "\n" goes out.
			sendCommand(command);
		}catch(Exception ee){
			Log.d("sendScript error",ee.toString());
		}finally{
			if (is!=null){
				try {
					is.close();
				} catch (IOException e) {
				}
				is=null;
			}
		}
		return true;
	}
	
	//============================================================
	//========= SEND TO RECEIVER = and receive answer
	//============================================================
	/**
	 * Reply text of a single command together with its error flag.
	 */
	public class CommandAnswer {
		public String answer;
		public boolean isError;
		public CommandAnswer(String ans,boolean error){
			answer=ans;
			isError=error;
		}
	}
	public CommandAnswer sendCommandAndReceiveAnswer(String command,String prefix){
		return sendCommandAndReceiveAnswer(command,prefix, _timeout_normal_ms);
	}
	/**
	 * A timeout of zero or less, or over 1000000 ms, is replaced by 1000 ms.
	 */
	public CommandAnswer sendCommandAndReceiveAnswer(String command,String prefix,int timeoutms){
		if (_threadReceiverWork==null)
			return new CommandAnswer("",true);
		if (timeoutms<=0 || timeoutms>1000000)
			timeoutms=1000;
		CommandAndAnswer answer=_threadReceiverWork.sendCommandAndReceiverAnswer(command,prefix,timeoutms);
		if (answer==null)
			return new CommandAnswer("",true);
		// After a timeout or an interrupt, the answer text and error flag are copied as they stand
		// at that moment, so they may be partial or unset.
		synchronized(answer){
			try {
				if (!answer._isAnswered) answer.wait(timeoutms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return new CommandAnswer(answer._answer,answer.isError);
		}
	}

    public boolean sendCommandAndReceiveAnswer(String command,String prefix,RTListener listener){
        if (_threadReceiverWork==null)
            return false;

        _threadReceiverWork.sendCommandAndReceiverAnswer(command,prefix,listener);
        return true;
    }


    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands,String wait_for_prefix){
        return sendCommandsAndReceiveAnswers(commands,wait_for_prefix, _timeout_normal_ms);
    }
    /**
     * Entries in commands that are null, and commands that get no answer object, are skipped, so
     * the returned list can be shorter than commands and is not index-aligned with it. Match
     * results by their prefix. With no working connection, no worker or null commands the list
     * comes back empty.
     */
    public ArrayList<CommandAndAnswer> sendCommandsAndReceiveAnswers(ReceiverCommand[] commands,String wait_for_prefix,int timeoutms){
        ArrayList<CommandAndAnswer> answerlist=new ArrayList<CommandAndAnswer>();
        CommandAndAnswer longestanswer=null;
        int index=0;
        if (_status!=EConnectionStatus.CS_WORKED)
        {
            for (CommandAndAnswer aa:answerlist)
                aa.isError=true;
        return answerlist;}
        if (_threadReceiverWork==null)
        {
            for (CommandAndAnswer aa:answerlist)
                aa.isError=true;
            return answerlist;
        }
        if (commands==null)
        {
            for (CommandAndAnswer aa:answerlist)
                aa.isError=true;
            return answerlist;
        }
        for (ReceiverCommand cmd:commands){
            if (cmd==null)
                continue;
            CommandAndAnswer answer=null;
            if (_threadReceiverWork!=null)
                answer=_threadReceiverWork.sendCommandAndReceiverAnswer(cmd.command, cmd.prefix,timeoutms);
            if (answer!=null)
            answerlist.add(answer);
            // give the receiver a short pause after every batch of commands
            if (index>20){
                index=0;
                try{
                    Thread.sleep(200);
                }catch (InterruptedException e){
                }
            }
            else
                index++;
        }
        if (_threadReceiverWork!=null &&
                _threadReceiverWork.isAlive())
            longestanswer=_threadReceiverWork.sendCommandAndReceiverAnswer("\n", wait_for_prefix);//wait for the answer after the last command

        if (longestanswer==null)
            return answerlist;

        // The lone newline is tagged with wait_for_prefix. Waiting on it, for up to 10 s, gives
        // the earlier answers time to arrive. Entries already in answerlist may still be filled in
        // after this returns.
        synchronized(longestanswer){
            try {
                if (!longestanswer._isAnswered) longestanswer.wait(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return answerlist;
    }


	//============================================================
	//========= GET FROM RECEIVER = and receive answer
	//============================================================
	public String BLUETOOTH(){
		// Order matters: isSigma is tested before isAlpha2 and isAlpha.
		if (isSigma())
			return "dev/ser/e";
		if (isAlpha2())
			return "dev/ser/b";
		if (isAlpha())
			return "dev/ser/e";
		return "dev/blt/a";
	}
	public String UHF(){
		if (isSigma())
			return "dev/ser/b";
		if (isOmega()
			||isTriumph3())
			return "dev/mdm/a";
		return "dev/ser/d";
	}
	public String GSM(){
		if (isSigma())
			return "dev/ser/c";
		if (isOmega()
			||isTriumph3())
			return "dev/gsm/a";
		if (isAlpha())
			return "dev/ser/b";
		return "dev/ser/c";
	}

	/**
	 * Marks the OAF expiry in days as not yet known. It is set on every connect and disconnect.
	 */
	public static final int OAF_UNKNOWN = 100000;

    public String getReceiverId(){
        CommandAnswer ans=this.sendCommandAndReceiveAnswer("print,/par/rcv/id","RCVID");
        if (ans==null || ans.isError)
            return "";
        return ans.answer;
    }
    public String getReceiverModel(){
        // Gives an empty string on error or when no worker exists, never null.
        CommandAnswer ans=this.sendCommandAndReceiveAnswer("print,/par/rcv/model","RCVMODEL");
        if (ans==null || ans.isError)
            return "";
        return ans.answer;
    }
    public String getReceiverBoard(){
        CommandAnswer ans=this.sendCommandAndReceiveAnswer("print,/par/rcv/ver/board","RCVBOARD");
        if (ans==null || ans.isError)
            return "";
        return ans.answer;
    }
    public ReceiverInfo getReceiverInfo(){
        ReceiverInfo ret=new ReceiverInfo();
		ArrayList<ReceiverCommand> commands=new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("print,/par/rcv/model","RCVMODEL"));
		commands.add(new ReceiverCommand("print,/par/rcv/ver/board","RCVBOARD"));
        commands.add(new ReceiverCommand("print,/par/rcv/id","RCVID"));
        commands.add(new ReceiverCommand("print,/par/rcv/sn","RCVSN"));
		commands.add(new ReceiverCommand("print,/par/rcv/ver/main","FWVER"));
		commands.add(new ReceiverCommand("print,blt/addr","BLTADDR"));
		// Answers are matched by prefix, so fields whose command got no answer, or an error, keep
		// their defaults in ReceiverInfo.
		ArrayList<CommandAndAnswer> list=this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "INFO");
		for (CommandAndAnswer answ:list){
			if (answ.isError)
				continue;
			if (answ._prefix.equals("RCVMODEL")){
				ret.Model=answ._answer;
                if (ret.Model.equals("TRIUMPH1"))
                    ret.antennaId="JAV_TRIUMPH-1   NONE";
                else if (ret.Model.equals("TRIUMPH1M"))
                    ret.antennaId="JAVTRIUMPH_1M   NONE";
                else if (ret.Model.equals("TRIUMPH2"))
                    ret.antennaId="JAVTRIUMPH_2A   NONE";
                else if (ret.Model.equals("TRIUMPH3"))
                    ret.antennaId="JAVTRIUMPH_3A   NONE";
                else if (ret.Model.equals("GISMORE"))
                    ret.antennaId="JAVGISMORE      NONE";
                else if (ret.Model.equals("MAXOR"))
                    ret.antennaId="TPSHIPER_GGD    NONE";
                else ret.antennaId="UNKNOWN";
			}
			else if (answ._prefix.equals("RCVBOARD")){
				ret.Board=answ._answer;
			}
            else if (answ._prefix.equals("RCVID")){
                ret.Id=answ._answer;
            }
            else if (answ._prefix.equals("RCVSN")){
                ret.SN=answ._answer;
            }
			else if (answ._prefix.equals("FWVER"))
				ret.FW=answ._answer;
			else if (answ._prefix.equals("BLTADDR")){
				// Quote characters are removed from the address answer.
				ret.BTAddress=answ._answer.replace("\"", "");
			}
		}
		return ret;
    	
    }


	public static final String NO_LAST_REPORT ="no last report";
    private ReceiverInfo _lastReceiverInfo;
	private int _oafExperationDays = OAF_UNKNOWN;
	private int _oafExperationDate = 0;
	private boolean _isOAFForJMT = false;
	private OAFCheckListener _oafCheckListener;

	public static final int JMT_OAF_BIT=0x80;

	
	/**
	 * A receiver command paired with the prefix that tags its reply.
	 */
	public class ReceiverCommand {
		public String command;
		public String prefix;
		public ReceiverCommand(String command,String prefix){
			this.command=command;
			this.prefix=prefix;
			
		}
	}
	
	
	//==================================================
	//=========== CONNECTION CHECK
	//==================================================
	
	
	public static enum EConnectionQuality{
		CONNECTION_OK
		,CONNECTION_RECONNECT
		,CONNECTION_LOW_SIGNAL
		,CONNECTION_DISCONNECTED
	}
	public EConnectionQuality checkConnection() {
		if (!isWorking())
			return EConnectionQuality.CONNECTION_DISCONNECTED;
		String model=this.getReceiverModel();
		// An empty model answer counts as silence. With no worker the last read time is taken as
		// 0, so the 20 s limit is always exceeded and a reconnect starts.
		if (model==null || model.length()==0){//data not received from receiver
			 long timefromlastread=(_threadReceiverWork!=null?_threadReceiverWork.getLastReadTime():0);
			 long curtime=System.currentTimeMillis();
			 if (curtime-timefromlastread>20*1000){
				 reconnect(_listener);
				 return EConnectionQuality.CONNECTION_RECONNECT;
			 }
		}
		if (_socketBluetooth!=null){
			int rssi=getBluetoothRSSI();
			// A reading of 0 means no usable answer and is not judged. The Bluetooth and WiFi
			// readings use different scales and thresholds.
			if (rssi!=0 && rssi<-22){
				return EConnectionQuality.CONNECTION_LOW_SIGNAL;
			}
		}
		else{
			int rssi=getWiFiRSSI();
			if (rssi>0 && rssi<170){
				return EConnectionQuality.CONNECTION_LOW_SIGNAL;
			}
		}
		return EConnectionQuality.CONNECTION_OK;
	}
	
	
	public int getBluetoothRSSI(){
		CommandAnswer answer=this.sendCommandAndReceiveAnswer("print,/par/"+BLUETOOTH()+"/chan/rssi", "BT_RSS");
		if (answer==null || answer.isError)
			return 0;
		try{
			return Integer.parseInt(answer.answer.trim());
		}catch(NumberFormatException ee){
			
		}
		return 0;
		
	}
	public int getWiFiRSSI(){
		CommandAnswer answer=this.sendCommandAndReceiveAnswer("print,/par/net/wlan/ap/rssi", "WIFI_RSS");
		if (answer==null || answer.isError)
			return 0;
		try{
			return Integer.parseInt(answer.answer.trim());
		}catch(NumberFormatException ee){
			
		}
		return 0;
		
	}
	public String[] getListOfFiles(){
		CommandAnswer answer=this.sendCommandAndReceiveAnswer("list", "L",6000);
		if (answer==null||answer.isError)
			return "".split("\\,");
		answer.answer=answer.answer.replace("{", "");
		answer.answer=answer.answer.replace("}", "");
		return answer.answer.split("\\,");
	}
	//===============================
	
	//===== common functions: start
	public boolean _previsUseCompassLevelsFromController=false;
	public boolean _enableNtripData=true;
	/**
	 * Tri-state: -1 means not checked yet, 0 means absent, 1 means present.
	 */
	public int _hasIMU=-1;
	/**
	 * Set by the IMU survey starts and cleared by stopIMUSurveyTiltAuto and stopIMUMessages.
	 * Set to true by startIMUOnScript even when some commands failed, and set to false by
	 * stopIMUOnScript.
	 */
	private boolean _useIMU=false; // используется ли IMU
	public int _hasIMUTilt=-1;
	public boolean _isUpsamplingAsked=false;
	public boolean _isUpsamplingCompatible=false;
	//===== common functions: end
	
	
	//=========================================
	//========= ENABLE MESSAGES
	//=========================================
	/**
	 * Which message set to turn back on after a reconnect.
	 */
	public static enum EEnableMessages{
		EM_NOTHING  
		,EM_SATELLITES  
		,EM_MESSAGES_STATUS_BAR  
		,EM_MESSAGES_STATUS_BAR_VRS  
		,EM_MESSAGES_STAKEOUT
		,EM_MESSAGES_STAKEOUT_VRS  
		,EM_CALIBRATION
		,EM_GGA
		,EM_SC
		,EM_QUATTRO
		;
	}
	
	
	/**
	 * The modem mode read by connectToHPT and restored by disconnectFromHPT.
	 */
	public String _last_modem_mode="off";

	/**
	 * Returns info only for files whose query succeeded, so the list can be shorter than
	 * filenames; null or empty names are never queried.
	 */
	public ArrayList<ReceiverFileInfo> getFileListInfo(String[] filenames) {
		ArrayList<ReceiverFileInfo> ret = new ArrayList<ReceiverFileInfo>();
		
		int index = 0;
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		for (String f : filenames) {
			if (f == null || f.length() <= 0)
				continue;
			commands.add(new ReceiverCommand("print,/log/" + f ,"FILE_" + f));
		}
		if (commands.size() == 0)
			return ret;
		
		// All queries go out as one batch with a 180000 ms (3 min) timeout.
		for (CommandAndAnswer com : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START",180000)) {
			if (!com.isError) {
				ReceiverFileInfo info = parseFileInfo(com._answer,com._prefix.substring("FILE_".length()));
				ret.add(info);
			}
			// index counts every answer, error or not, so it moves in step with the answers.
			index++;
		}
		return ret;
	}
	
	/**
	 * Expects an answer like "{1024,abc}": braces are stripped, then exactly two comma-separated
	 * fields give filesize 1024 and filetime "abc". Any other field count leaves both at their
	 * defaults; a non-numeric size gives 0.
	 */
	public ReceiverFileInfo parseFileInfo(String fileinfostr,String filename) {
		ReceiverFileInfo ret = new ReceiverFileInfo();
		ret.filename = filename;
		fileinfostr = fileinfostr.replace("{", "").replace("}", "");
		String[] info = fileinfostr.split("\\,");
		if (info.length == 2) {
			try {
				ret.filesize = Integer.parseInt(info[0].trim());
			}
			catch (NumberFormatException e) {
				ret.filesize = 0;
			}
			ret.filetime = info[1].trim();
		}
		return ret;
	}
	
	public String getReceiverLogFileName() {
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/cur/file/a","LOGFILE");
		if (ans == null)
			return "";
		if (ans.isError)
			return "";
		// Strips the "/log/" prefix, e.g. "/log/abc" gives "abc", the bare form that delete and
		// download add "/log/" back to.
		return ans.answer.replace("/log/", "");
	}
	
	public boolean deleteReceiverFile(String fileName) {
		CommandAnswer ans = sendCommandAndReceiveAnswer("remove,/log/" + fileName,"DELETEFILE");
		if (ans == null)
			return false;
		return (!ans.isError);
	}
	
	public boolean downloadReceiverFile(String fileFullName,File localFullName,DownloadFileListener listener) {

		if (_threadReceiverWork == null) {
			return false;
		}
		
		// Only one transfer at a time; uploads share this busy flag.
		if (_threadReceiverWork.isInDownload()) { 
			return false;
		}
		
		// Resumes a partial download: the transfer starts at the byte count already on disk, 0 for
		// a new file.
		long offset = 0;
		if (localFullName.exists()) 
			offset = localFullName.length();
		
		CommandAnswer ans = sendCommandAndReceiveAnswer("get,/log/" + fileFullName + ":{100," + _threadReceiverWork.blockSize() + ",,,1}," + offset,"STARTDOWNLOAD");
		if (ans == null)
			return false;
		if (ans.isError)
			return false;
		
		// The worker thread takes over the transfer only after the receiver has accepted the get
		// command.
		_threadReceiverWork.activateDownloadingMode(fileFullName,listener, localFullName);
		return true;
	}

	public boolean isInDownload() {
		if (_threadReceiverWork == null) {
			return false;
		}
		return _threadReceiverWork.isInDownload();
	}
	
	public void setDownloadFileListener(DownloadFileListener listener) {
		if (_threadReceiverWork != null) {
			_threadReceiverWork.setDownloadFileListener(listener);
		}
	}
	
	public boolean uploadReceiverFirmware(String fileFullName,File localFullName,DownloadFileListener listener) {

		if (_threadReceiverWork == null) {
			return false;
		}
		
		if (_threadReceiverWork.isInDownload()) { 
			return false;
		}
		if (!localFullName.exists()) { 
			return false;
		}
		
		// The upload command embeds the receiver id answer, so it must be read first.
		CommandAnswer ans =  sendCommandAndReceiveAnswer("print,/par/rcv/id","ABOUT_SN");
		if (ans.isError) { 
			return false;
		}
		int blocksize = _threadReceiverWork.blockSize();
		
		ans = sendCommandAndReceiveAnswer("fld," + ans.answer + ",/cur/term:{," + blocksize + "}","STARTUPLOAD");
		if (ans == null)
			return false;
		if (ans.isError)
			return false;
		
		_threadReceiverWork.activateUploadingMode(fileFullName,listener, localFullName);
		return true;
	}
	
	public boolean startReceiverFile(String fileName, double seconds) {
		// The answer to this command is overwritten below and never checked.
		CommandAnswer ans = sendCommandAndReceiveAnswer("create,/msg/def/jps/mp","mp");
		boolean pass_pos = true;
		boolean pass_log = true;
		if (fileName.length() > 31) {
			fileName = fileName.substring(0, 30);
		}
		ans = sendCommandAndReceiveAnswer("create,\"" + fileName + "\"", "CREATEFILE");
		pass_pos = (ans != null && !ans.isError);
		// An existing file is appended to instead; pass_pos then reflects only the append command.
		// indexOf must be above 0, so the phrase cannot open the answer.
		if (ans != null && ans.answer != null && ans.answer.indexOf("already exists") > 0) {
			ans = sendCommandAndReceiveAnswer("set,/cur/log,\"" + fileName + "\"", "APPENDFILE");
			pass_pos = (ans != null && !ans.isError);
		}
		// The result is true only if the file was created or appended and logging started.
		ans = sendCommandAndReceiveAnswer("em,cur/log,/msg/def:" + seconds, "STARTLOG");
		pass_log = (ans != null && !ans.isError);
		return (pass_pos && pass_log);
	}
	
	public boolean stopReceiverFile() {
		boolean pass = true;
		CommandAnswer an = sendCommandAndReceiveAnswer("dm,cur/log", "STOPLOG");
		pass = !an.isError;
		// The answer here is ignored; only stopping the log decides the result.
		an = sendCommandAndReceiveAnswer("set,cur/term/echo,/dev/null", "STOPLOG2");
		return pass;
	}
	
	public boolean startReceiverFileB(String fileName, double seconds) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("dm,/cur/file/b","FILEB1"));
		// The old file is removed first so create starts a fresh one; failures of the remove and
		// the other setup commands are tolerated.
		commands.add(new ReceiverCommand("remove,/log/" + fileName,"FILEB2"));
		commands.add(new ReceiverCommand("create,\"" + fileName + "\":b","FILEB3"));
		commands.add(new ReceiverCommand("em,/cur/file/b,/msg/def:1","FILEB4"));
		commands.add(new ReceiverCommand("set,/par/rtcm3/rover/out/port,/cur/file/b","FILEB5"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"FILEB")) {
			if (c.isError) {// if create or em was not completed successfully, the operation is unsuccessful
				if (c._prefix.equals("FILEB3") || c._prefix.equals("FILEB4"))
					return false;
			}
		}
		return true;
	}
	
	public boolean stopReceiverFileB() {
		boolean pass = true;
		CommandAnswer ans = sendCommandAndReceiveAnswer("dm,/cur/file/b", "STOPLOGB");
		pass = !ans.isError;
		return pass;
	}

	public int getElevationMask() { //elevation mask of the terminal output
		int ret = 0;
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/par/out/elm/cur/term","ELM");
		if (!ans.isError) {
			try {
				ret = Integer.parseInt(ans.answer);
			}
			catch (NumberFormatException e) {
				ret = 0;
			}
		}
		return ret;
	}
	
	public boolean setElevationMask (int mask) {
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/out/elm/cur/term," + mask,"SET_ELM_1");
		if (ans.isError) {
			return false;
		}
		// Masks are set one target at a time and stop at the first failure, leaving earlier
		// targets already changed.
		ans = sendCommandAndReceiveAnswer("set,/par/out/elm/cur/file/a," + mask,"SET_ELM_2");
		if (ans.isError) { //the mask for a-file could not be set
			return false;
		}
		ans = sendCommandAndReceiveAnswer("set,/par/pos/elm," + mask,"SET_ELM_3");
		if (ans.isError) {
			return false;
		}
		return true;
	}

	//====================== Static or Kinematic  & Digital PP ===========================================
	public boolean writeStartEvents(boolean is_static,String antenna, String antenna_height, String site_name, String description,String feature) {

		if (site_name != null) {
			int maxelen = 27; //limit for non-Latin characters
			// The character test runs before quotes are removed, and quotes are outside the
			// allowed set, so a value with a quote is held to 27 characters. A 60-character value
			// of allowed characters is cut to 56.
			if (site_name.matches("[.,_\\- a-zA-Z0-9]*")) { //if is Latin
				maxelen = 56;
			}
			// Values are sent inside quotes in the event command, so quotes within them are
			// dropped.
			site_name = site_name.replace("\"", ""); //secondary symbols removal
			if (site_name.length() > maxelen) {
				site_name = site_name.substring(0, maxelen);
			}
		}

		if (description != null) {
			int maxelen = 27; //limit for non-Latin characters
			if (description.matches("[.,_\\- a-zA-Z0-9]*")) { //if is Latin
				maxelen = 56;
			}
			description = description.replace("\"", ""); //secondary symbols removal
			if (description.length() > maxelen) {
				description = description.substring(0, maxelen);
			}
		}

		if (feature != null) {
			int maxelen = 27; //limit for non-Latin characters
			if (feature.matches("[.,_\\- a-zA-Z0-9]*")) //if is Latin
			{
				maxelen = 56;
			}
			feature = feature.replace("\"", ""); //secondary symbols removal
			if (feature.length() > maxelen) {
				feature = feature.substring(0, maxelen);
			}
		}

		ArrayList<CommandAndAnswer> ans;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		if (is_static) {
			commands.add(new ReceiverCommand("event,\"_DYM=STATIC\"", "EVT1DYM"));
		}
		else {
			commands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT1DYM"));
		}

		if (site_name != null && site_name.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_SIT=" + site_name + "\"", "EVT2SIT"));
		}

		if (antenna != null && antenna.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_ANT=" + antenna + "\"", "EVT5ANT"));
		}

		// Unlike the other fields, an empty antenna height is still sent; only null skips it.
		if (antenna_height != null)
			commands.add(new ReceiverCommand("event,\"_ANH=" + antenna_height + "\"", "EVT6ANH"));

		if (description != null && description.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_DSC=" + description + "\"", "EVT3DSC"));
		}

		if (feature != null && feature.length() > 0) {
			commands.add(new ReceiverCommand("event,\"_FEA=" + feature + "\"", "EVT4FEA"));
		}

		// Any failed event makes the whole call false; events sent before it stay written.
		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}
	
	public boolean writeStopEvents(String site_name) {

		ArrayList<CommandAndAnswer> ans;
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		if (site_name != null) {
			site_name = site_name.replace("\"", ""); //secondary symbols removal
			// The stop name is held to 56 characters whatever its characters are.
			if (site_name.length() > 56) {
				site_name = site_name.substring(0, 56);
			}
		}

		if (site_name != null) {
			commands.add(new ReceiverCommand("event,\"_SAV=" + site_name + "\"", "EVT1STOP"));
		}

		// The dynamic mode event is always sent, even with no site name.
		commands.add(new ReceiverCommand("event,\"_DYM=DYNAMIC\"", "EVT2STOP"));

		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STOP");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}



	//====================== Digital PP ===========================================
	public boolean writeEventEvents (String eventName) { //write event immediately

		ArrayList<CommandAndAnswer> ans;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("event,\"_EVT=" + eventName + "\"", "EVT1DYM"));

		ans = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");
		for (CommandAndAnswer a : ans) {
			if (a.isError) {
				return false;
			}
		}
		return true;
	}


	//================= Receiver NOTES =================================
	
	public SurveyInfoNotes readNotes() {
		SurveyInfoNotes ret = new SurveyInfoNotes();
		String answe;
		answe = readNote(0);
		if (answe == null || answe.length() <= 0) 
			return null;
		String[] notes = answe.split("\\,");
		if (notes == null || notes.length < 3) 
			return null;
		String n = notes[0];
		if (n == null || !n.equals("fname")) 
			return null;
		ret.fileName = notes.length > 1 ? notes[1] : "";
		// A fname note with only three fields leaves surveyMode empty.
		ret.surveyMode = notes.length > 3 ? notes[3] : "";
		
		// the stop-and-go note is optional
		answe = readNote(1);
		if (answe != null && answe.length() > 0) {
			notes = answe.split("\\,");
			if (notes != null && notes.length > 3) {
				n = notes[0];
				// The sng note may be absent, but if it has more than three fields, a wrong tag
				// fails the whole read.
				if (n == null || !n.equals("sng")) 
					return null;
				ret.stopAndGo = notes[1];
				ret.pointName = notes[3];
			}
		}
		
		answe = readNote(2);
		if (answe == null || answe.length() <= 1) 
			return null;
		notes = answe.split("\\,");
		if (notes == null || notes.length < 8) 
			return null;
		n = notes[0];
		if (n == null || !n.equals("start")) 
			return null;
		ret.startTime = notes[1];
		ret.endTime = notes[3];
		ret.loggingRate = notes[5];
		ret.occupationTime = notes[7];
		
		// the antenna note is optional
		answe = readNote(3);
		if (answe != null && answe.length() > 0) {
			notes = answe.split("\\,");
			// The antenna note is taken by position only; its tag is not checked.
			if (notes != null && notes.length >= 8) {
				ret.antennaID = notes[1];
				ret.antennaHgt = notes[3];
				ret.antennaHgtType = notes[5];
				ret.elevationMask = notes[7];
			}
		}
		return ret;
	}
	
	public boolean setNotes(SurveyInfoNotes notes) {
		if (notes == null)
			return false;
		String fname = String.format("fname,%s,mode,%s", notes.fileName,notes.surveyMode);
		String sng = String.format("sng,%s,pname,%s", notes.stopAndGo,notes.pointName);
		String start = String.format("start,%s,end,%s,rate,%s,octime,%s", notes.startTime,notes.endTime,notes.loggingRate,notes.occupationTime);
		String ant = String.format("ant,%s,ahgt,%s,htype,%s,elmask,%s", notes.antennaID,notes.antennaHgt,notes.antennaHgtType,notes.elevationMask);
		// All four notes are written before the results are combined, so one failure does not stop
		// the rest; null fields are written as "null".
		boolean pass1 = setNote(fname,0);
		boolean pass2 = setNote(sng,1);
		boolean pass3 = setNote(start,2);
		boolean pass4 = setNote(ant,3);
		return pass1 && pass2 && pass3 && pass4;
	}
	
	public boolean setNote(String note,int num) {
		if (note == null)
			return false;
		CommandAnswer ans = sendCommandAndReceiveAnswer("set,/par/note/str/" + num + ",\"" + note + "\"","SETNOTE");
		return ans == null ? false : !ans.isError;
	}
	
	public String readNote(int num) {
		String ret = null;
		// Read without the quoting that setNote wraps around the value.
		CommandAnswer ans = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/note/str/" + num,"READNOTE");
		if (ans != null && !ans.isError) {
			ret = ans.answer;
		}
		return ret;
	}
	
	
	public String getSessionCurrentTime() {
		CommandAnswer ans;
		ans = sendCommandAndReceiveAnswer("print,/par/sess/mode","SESIONMODE"); 
		if (ans != null && !ans.isError) { //if command is correct execution 
			String res = ans.answer;
			if (res == null)
				return null;
			boolean sessionactivated = res.equals("on");
			boolean pass1 = true;
			boolean pass2 = true;
			boolean pass3 = true;
			boolean pass4 = true;
			// When session mode is off it is switched on only for this read: stored sessions are
			// deactivated first, and mode is turned off again afterwards. Returns null if any of
			// these steps fails.
			if (!sessionactivated) { //session parameters activation is required to get the time
				ans = sendCommandAndReceiveAnswer("set,/par/sess/active,n","PREACTIVATESESION"); 
				pass1 = !ans.isError;
				ans = sendCommandAndReceiveAnswer("set,/par/sess/mode,on","ACTIVATESESION"); 
				pass2 = !ans.isError;
				try {
					Thread.sleep(200); //pause after the activation command
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			CommandAnswer timeAns = sendCommandAndReceiveAnswer("print,/par/sess/stat/time/curr","SESIONTIME"); 
			pass3 = !timeAns.isError;
			if (!sessionactivated) {
				ans = sendCommandAndReceiveAnswer("set,/par/sess/mode,off","DEACTIVATESESION"); //we turn off the session in the rx, only if it was inactive before reading time
				pass4 = !ans.isError;
			}
			if (!pass1 || !pass2 || !pass3 || !pass4)
				return null;
			String time = timeAns.answer;
			if (time == null) 
				return null;
			time = time.trim();
			return	time;
		}
		return null;
	}

	
	public boolean sessionStopFileAtTime(String time) {
		// The session is stopped and all sessions deactivated before job 0 is edited, then
		// re-enabled at the end; each command must succeed.
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + time + ",0,1,/dev/null}","SESS3"));
		// The escaped quotes produce \"\" inside the stored command, so at the set time logging
		// stops and note 0 is emptied, after which readNotes returns null.
		commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"dm,/cur/log\";set,/par/note/str/0,\\\"\\\"\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/0,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		// This batch waits 3000 ms; the other session batches use the default wait.
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP",3000)) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	public boolean sessionStopPointAtTime(String time,String pointName) {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/0,{" + time + ",0,1,/dev/null}","SESS3"));
		commands.add(new ReceiverCommand("set,/par/sess/cmds/0,\"event,\\\"_SAV=" + pointName + "\\\";set,/par/note/str/0,\\\"\\\"\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/0,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	public boolean sessionStopRadioAtTime(String time, char port) {	
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		commands.add(new ReceiverCommand("set,/par/sess/job/1,{" + time + ",0,1,/dev/null}","SESS3"));
		commands.add(new ReceiverCommand("set,/par/sess/cmds/1,\"set,/par/modem/"+port+"/mode,off\"","SESS4"));
		commands.add(new ReceiverCommand("set,/par/sess/active/1,y","SESS5"));
		commands.add(new ReceiverCommand("set,/par/sess/mode,on","SESS6"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}

	/*
	 * Turns off the session mode and deactivates all stored sessions
	 */
	public boolean sessionClear() {
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		commands.add(new ReceiverCommand("set,/par/sess/mode,off","SESS1"));
		commands.add(new ReceiverCommand("set,/par/sess/active,n","SESS2"));
		for (CommandAndAnswer c : sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]),"SESSION_STOP")) {
			if (c.isError) 
				return false;
		}
		return true;
	}
	
	/**
	 * Asks the receiver for the Bluetooth address of the currently paired modem
	 * 
	 * @return Bluetooth address of the paired modem, empty on error
	 */ 

	public String getCurrentPairedModemBluetoothAddress() {
		CommandAnswer c = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/curaddr","CURPAIREDHPT");
		if (c.isError)
			return "";
		return c.answer;
	}
	
	public String getPairedModemBluetoothAddress() {
		CommandAnswer c = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/chan/addr","PAIREDHPT");
		if (c.isError)
			return "";
		return c.answer;
	}
	
	public boolean pairHPT(String btaddress) {
		CommandAnswer c = sendCommandAndReceiveAnswer("set,/par/dev/blt/b/chan/addr," + '"' + btaddress + '"',"PAIRHPT");
		return !c.isError;
	}
	/**
	 * Waits up to 100000 ms for the worker thread; if it has not finished by then, the false
	 * default is returned. _lock and _unpair_listener are replaced on every call.
	 */
	public boolean unpairBluetoothModem(DeviceConnectionListener listener) {
		_lock = new ThreadReturnValue();
		_unpair_listener = listener;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				_lock.result = unpairBluetoothModemInThread(_unpair_listener);
				try {
					_lock.notify();
				}
				catch (IllegalMonitorStateException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
		try {
			t.join(100000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return _lock.result;
	}

    /**
     * Runs only while the status is CS_WORKED and the work thread exists. Otherwise it returns
     * false after the first prompt. The steps must run in this order: silence port output, free
     * modem b, tunnel to the radio, program it, leave the tunnel, then reset the receiver.
     */
    public boolean unpairBluetoothModemInThread(DeviceConnectionListener deviceConnectionListener) {
        if (deviceConnectionListener != null) {
            deviceConnectionListener.connectionPrompt("Unpairing starting...");
        }
        boolean result = false;
        if (_status == EConnectionStatus.CS_WORKED && _threadReceiverWork != null) {
            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Stopping messages to ports...");
            }
            dm("/cur/term");
            dm("/dev/blt/b");
            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Stopping radio mode...");
            }
            sendCommandAndReceiveAnswer("set,/par/modem/b/mode,off", "FREEMODEM");
            // Polls at most five times and stops early on "off" or on an error. After five polls
            // the sequence goes on even if the modem never reported "off".
            for (int i = 0; i < 5; i++) {
                CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/b/curmode", "MODEMMODE");
                if (commandAnswer.isError || commandAnswer.answer.equals("off")) {
                    break;
                }
            }

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Enter daisy chain to radio...");
            }
            DaisyModeStartData daisyData = DaisyModeStartData.initForBluetoothModem();
            // A failed entry still runs exitDaisyChain, so the receiver port is not left half
            // switched to echo mode.
            if (!enterDaisyChain(daisyData)) {
                exitDaisyChain(daisyData, "cmd");
                return false;
            }
            // Reading stays paused while HPTModem owns the raw streams, so the work thread does
            // not take the radio's replies. It is resumed right after hptModem.disconnect(),
            // whatever the result.
            _threadReceiverWork.pauseReading();

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Switch radio to command mode...");
            }
            HPTModem hptModem = new HPTModem();
            hptModem.connectToStream(_threadReceiverWork.getInputStream(), _threadReceiverWork.getOutputStream(), false);
            result = hptModem.switchToCommandMode();
            if (result) {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Programming radio...");
                }
                // JLINK and JLINK3G models skip pairToBTAddress. The other settings and the save
                // apply to every model.
                if (hptModem.getModemVersion() != HPTModem.ModemVersion.JLINK && hptModem.getModemVersion() != HPTModem.ModemVersion.JLINK3G) {
                    hptModem.pairToBTAddress("000000000000");
                }
                hptModem.setMasterSlaveMode(0);

                hptModem.saveSettings(true);

                hptModem.reboot(null);
            }
            hptModem.disconnect();
            _threadReceiverWork.resumeReading();

            if (deviceConnectionListener != null) {
                deviceConnectionListener.connectionPrompt("Disconnecting from radio...");
            }
            // Runs on both success and failure once the daisy chain was entered.
            exitDaisyChain(daisyData, "cmd");

            if (!result) {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Radio was not unpaied correctly!");
                }
            } else {
                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Resetiing receiver...");
                }
                // The receiver side is paired and reset only when the radio accepted command mode.
                // resetReceiver also disconnects this object.
                pairHPT("000000000000");

                if (deviceConnectionListener != null) {
                    deviceConnectionListener.connectionPrompt("Reboot receiver");
                }
                resetReceiver();
            }
        }
        return result;
    }

    /**
     * Builds a tunnel between the current terminal and daisyData.receiverPort. The first three
     * commands stop any running output. The terminal is switched to echo last, so the port is
     * fully configured before terminal traffic reaches it. Any error answer in the batch makes
     * this return false, but later commands in the batch are still listed.
     */
    public boolean enterDaisyChain(DaisyModeStartData daisyData) {
        ArrayList<ReceiverCommand> commandList = new ArrayList<>();

        commandList.add(new ReceiverCommand("\n", "1"));

        commandList.add(new ReceiverCommand("#OFF#", "2"));
        commandList.add(new ReceiverCommand("dm", "3"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));
        // "#OFF#" is set as the echo-off string on both ends. exitDaisyChain sends this same
        // string to leave the echo mode.
        commandList.add(new ReceiverCommand("set,cur/term/eoff,\"#OFF#\"", "6"));
        commandList.add(new ReceiverCommand("set,cur/term/ewrap," + isOnOff(daisyData.isWrapped), "7"));

        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/rate," + daisyData.baudRate, "8"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/rtscts," + isOnOff(daisyData.isRTSCTS), "9"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/dev/null", "10"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/eoff,\"#OFF#\"", "11"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/imode,echo", "12"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/cur/term", "13"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "14"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,echo", "15"));
        commandList.add(new ReceiverCommand("set,cur/term/echo,/" + daisyData.receiverPort, "16"));

        ArrayList<CommandAndAnswer> commandAndAnswer = sendCommandsAndReceiveAnswers(commandList.toArray(new ReceiverCommand[0]),
                "STARTDAISY");

        for (CommandAndAnswer commandAnswer : commandAndAnswer) {
            if (commandAnswer.isError) {
                return false;
            }
        }
        return true;
    }

    /**
     * resultMode becomes the port's input mode after the tunnel is taken down. Callers in this
     * file pass "cmd". The leading single newline is sent outside the batch, and its answer is
     * ignored.
     */
    public boolean exitDaisyChain(DaisyModeStartData daisyData, String resultMode) {
        sendCommandAndReceiveAnswer("\n", "1");

        ArrayList<ReceiverCommand> commandList = new ArrayList<>();

        commandList.add(new ReceiverCommand("\n", "1"));
        commandList.add(new ReceiverCommand("#OFF#", "2"));
        commandList.add(new ReceiverCommand("dm", "3"));

        commandList.add(new ReceiverCommand("set,cur/term/echo,/dev/null", "4"));
        commandList.add(new ReceiverCommand("set,cur/term/imode,cmd", "5"));

        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/echo,/dev/null", "6"));
        commandList.add(new ReceiverCommand("set," + daisyData.receiverPort + "/imode," + resultMode, "7"));

        ArrayList<CommandAndAnswer> commandAndAnswer = sendCommandsAndReceiveAnswers(commandList.toArray(new ReceiverCommand[0]),
                "EXITDAISY");

        for (CommandAndAnswer commandAnswer : commandAndAnswer) {
            if (commandAnswer.isError) {
                return false;
            }
        }
        return true;
    }

    /**
     * encription must not be null, because equalsIgnoreCase is called on it. keys must not be null
     * when encription is "wpa" or "wep".
     */
    public boolean switchToWiFi(String mobileAPSSID, String BSSID, String encription, String[] keys, boolean dhcpServer, boolean dhcpClient,
        String wlanMode) {

        // Any BSSID without a colon, including null, is replaced by the fixed all-zero id.
        if (BSSID == null || BSSID.indexOf(":") == -1) {
            BSSID = "00:00:00:00:00:00";
        }
        boolean isWPA = encription.equalsIgnoreCase("wpa");
        boolean isWEP = encription.equalsIgnoreCase("wep");

        // Every command is sent even after an earlier one failed
        boolean hasError = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode,off", "CMD0").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/passwd,\"1234\"", "CMD00").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/ssid,\"" + mobileAPSSID + "\"", "CMD1").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/id,\"" + BSSID + "\"", "CMD2").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/dhcp/server/mode," + (dhcpServer ? "on" : "off"), "CMD3A").isError;
        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/dhcp/client/mode," + (dhcpClient ? "on" : "off"), "CMD3B").isError;
        if (isWPA) {
            hasError =
                hasError |
                sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/passphrase,\"" + (keys.length > 0 && keys[0] != null ? keys[0] : "") + "\"",
                    "CMDK1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wpa", "CMD4A").isError;

        } else if (isWEP) {
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/mode,wep", "CMD4A").isError;

            // WEP needs at least four entries. With fewer, all four keys are sent as empty
            // strings, not just the missing ones. A null entry becomes "".
            String key1 = (isWEP && keys.length >= 4 && keys[0] != null) ? keys[0] : "";
            String key2 = (isWEP && keys.length >= 4 && keys[1] != null) ? keys[1] : "";
            String key3 = (isWEP && keys.length >= 4 && keys[2] != null) ? keys[2] : "";
            String key4 = (isWEP && keys.length >= 4 && keys[3] != null) ? keys[3] : "";

            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key1,\"" + key1 + "\"", "CMDK1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key2,\"" + key2 + "\"", "CMDK2").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key3,\"" + key3 + "\"", "CMDK3").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ap/key4,\"" + key4 + "\"", "CMDK4").isError;
        }

        hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + wlanMode, "CMD5").isError;
        if (dhcpServer) {
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/addr,192.168.0.1", "CMDS1").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/gw,192.168.0.1", "CMDS2").isError;
            hasError = hasError | sendCommandAndReceiveAnswer("set,/par/net/wlan/ip/mask,255.255.255.192", "CMDS3").isError;
        }
        return !hasError;
    }

    public boolean setWiFiMode(String wlanMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/net/wlan/mode," + wlanMode, "TURNWIFI");

        return !commandAnswer.isError;
    }

    public String getWiFiMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLANMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getWiFiState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * disconnect(true) runs only when the reset command was accepted. On an error answer the
     * connection is kept and false is returned.
     */
    public boolean resetReceiver() {
        if (!sendCommandAndReceiveAnswer("set,reset,yes", "RESET").isError) {
            disconnect(true);
            return true;
        }

        return false;
    }

    public void clearEpoch() {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.clearEpoch();
        }
    }

    public GPSEpoch getEpoch() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpoch();
    }

    public GPSEpoch getEpochForGGA() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpochForGGA();
    }

    public ArrayList<GPSEpoch> getEpochs() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getEpochs();
    }

    public void setCollectEpochs(boolean collect) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setCollectEpochs(collect);
        }
    }

    public ReceiverMessage_DL.DataLink[] getLinkQuality() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getLinkQuality();
    }

    public SatelliteInfo[] getSatellites() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSatellites();
    }

    public secsPeaks[] getSC() {
        if (_threadReceiverWork == null) {
            return null;
        }
        return _threadReceiverWork.getSC();
    }

    /**
     * Returns 0 on an error, an empty answer or an unparseable answer, so 0 cannot be told apart
     * from a real zero size.
     */
    public long getTotalMemory() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/size", "TOTALMEMORY");
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

    public long getFreeMemory() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/free", "FREEMEMORY");
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0;
        }
    }

    public double getBatteryVoltage() {
        // This is the only query in this file that passes an explicit timeout, 10000.
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pwr/board", "VOLTAGE", 10000);
        // Returns 0.0 on an error, an empty answer or an unparseable answer.
        if (commandAnswer.isError || commandAnswer.answer == null || commandAnswer.answer.length() == 0) {
            return 0.0;
        }
        try {
            return Double.parseDouble(commandAnswer.answer);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            return 0.;
        }
    }

    public String getRoverMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "ROVERMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setRoverMode(String roverMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/mode/cur," + roverMode, "SETROVERMODE");
        return !commandAnswer.isError;
    }

    public String getRTKComputationMode() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/pd/mode", "RTKMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setRTKComputationMode(String rtkMode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/pos/pd/mode," + rtkMode, "SETRTKMODE");
        return !commandAnswer.isError;
    }

    /**
     * Returns 0 on an error answer or an unparseable number.
     */
    public double getRTKExtrapTime() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/pos/pd/textr", "TEXTR");
        if (!commandAnswer.isError) {
            try {
                return Double.parseDouble(commandAnswer.answer);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return 0.;
    }

    public boolean setRTKExtrapTime(double textr) {
        // Locale.US keeps '.' as the decimal separator. %f writes six decimals, so 2.5 is sent as
        // "2.500000".
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,/par/pos/pd/textr,%f", textr), "SETTEXTR");
        return !commandAnswer.isError;
    }

    public String getTCPClientMode() {
        return getPortMode("net/tcpcl/a");
    }

    public boolean setTCPClientMode(String mode) {
        return setPortMode("net/tcpcl/a", mode);
    }

    public String getPortMode(String port) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + port + "/mode", "PORTMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setPortMode(String port, String mode) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + port + "/mode," + mode, "SETPORTMODE");
        return !commandAnswer.isError;
    }

    public String getPortInputMode(String port) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + port + "/imode", "PORTIMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setPortInputMode(String port, String inputMode) {
    	// Uses the same prefix as getPortInputMode.
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/" + port + "/imode," + inputMode, "PORTIMODE");
        return !commandAnswer.isError;
    }

    public boolean turnOffAllInputModes(String other) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/rover/mode/" + other + ",off", "OFFIMODE");
        return !commandAnswer.isError;
    }

    public String getPortOutput(String can) {
    	// The ":on" suffix is appended to the channel name inside the print path.
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/out/" + can + ":on", "PORTOUT");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemMode(char modem) {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/mode", "MODEMMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public boolean setModemMode(char modem, String mode) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/modem/" + modem + "/mode," + mode, "SETMODEMMODE");
        return !commandAnswer.isError;
    }

    public String getModemCurMode(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/curmode", "MODEMCURMODE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemState(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/state", "MODEMSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getModemError(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/err", "MODEMERROR");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getUHFModemId(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/uhf/inf/id", "MODEMUHFID");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    public String getFHModemId(char modem) {
    	CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/modem/" + modem + "/fh/inf/id", "MODEMFHID");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * Returns null when the id query fails or answers empty. A non-empty id that does not parse is
     * kept as 0.
     */
    public ModemInfo getUHFModemInfo(char modem) {
        String uhfModem = getUHFModemId(modem);
        if (uhfModem == null || uhfModem.length() == 0) {
            return null;
        }
        ModemInfo modemInfo = new ModemInfo();

        int uhfModemId = 0;
        try {
            uhfModemId = Integer.parseInt(uhfModem);
        } catch (NumberFormatException nfe) {
        }

        // Power and frequency limits depend on the UHF modem id
        int minDbm = 13;
        int maxDbm = 36;
        double minFrequency = 406100000.;
        double maxFrequency = 470000000.;
        // The values above are only starting points. Ids not listed, including 0, get 13–45 dBm at
        // 406.1–470 MHz. Ids 46 and 48 raise only the minimum, to 25, and keep 36 as the maximum.
        // Ids 71 and 34 switch to the 137–167 MHz band.
        switch (uhfModemId) {
            case 28:
            case 39:
            case 41:
                minDbm = 15;
                maxDbm = 30;
                break;
            case 35:
            case 43:
                minDbm = 25;
                maxDbm = 45;
                break;
            case 46:
            case 48:
                minDbm = 25;
                break;
            case 71:
                minFrequency = 137000000.;
                maxFrequency = 167000000.;
                minDbm = 15;
                maxDbm = 30;
                break;
            case 34:
                minFrequency = 137000000.;
                maxFrequency = 167000000.;
                maxDbm = 33;
                break;
            default:
                maxDbm = 45;
                break;
        }

        modemInfo.minDbm = minDbm;
        modemInfo.maxDbm = maxDbm;
        modemInfo.minFrequency = minFrequency;
        modemInfo.maxFrequency = maxFrequency;
        return modemInfo;
    }

    public String getPPPState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/ppp/state", "PPPSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * Sends the same query as getWiFiState.
     */
    public String getWLANState() {
        CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/net/wlan/state", "WLANSTATE");
        return commandAnswer.isError ? "" : commandAnswer.answer;
    }

    /**
     * Fields whose query fails or returns an empty answer keep the defaults of a new
     * NtripParameters.
     */
    public NtripParameters getNtripParameters() {
        NtripParameters ntrip = new NtripParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/addr", "NTRIPADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/name", "NTRIPNAME");
        // The single ipAddress field holds either an IP or a host name, so a non-empty name, read
        // second, replaces the address read above.
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/port", "NTRIPPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.networkPort = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/mountpt", "NTRIPMOUNTPT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.mountPoint = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/user", "NTRIPUSER");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.login = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/passwd", "NTRIPPASSWD");
        if(!commandAnswer.isError && (commandAnswer.answer != null) && (commandAnswer.answer.length() > 0)) ntrip.password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrip/nmea", "NTRIPNMEA");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntrip.gga = commandAnswer.answer;

        return ntrip;
    }
    /**
     * Every set command is sent even after an earlier one fails. The result is true only when all
     * seven succeed.
     */
    public boolean setNtripParameters(NtripParameters ntrip) {
        if(ntrip == null) return false;

        CommandAnswer answerip, answername;
        // Only one of addr and name is filled. The other is cleared so the receiver uses the one
        // given.
        if(ntrip.isIP()){
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/addr,\""+ntrip.ipAddress+"\"", "SETNTRIPADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/name,\"\"", "SETNTRIPNAME");
        }else {
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/addr,\"0.0.0.0\"", "SETNTRIPADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/name,\""+ntrip.ipAddress+"\"", "SETNTRIPNAME");
        }
        // Port and nmea values are sent without quotes, unlike the string fields.
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/port,"+ntrip.networkPort, "SETNTRIPPORT");
        CommandAnswer answermount = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/mountpt,\""+ntrip.mountPoint+"\"", "SETNTRIPMOUNTPT");
        CommandAnswer answerlogin = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/user,\""+ntrip.login+"\"", "SETNTRIPUSER");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/passwd,\""+ntrip.password+"\"", "SETNTRIPPASSWD");
        CommandAnswer answergga = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrip/nmea,"+ntrip.gga, "SETNTRIPNMEA");
        if (!answerip.isError && !answername.isError && !answerport.isError && !answermount.isError && !answerlogin.isError && !answerpassword.isError && !answergga.isError)
            return true;

        return false;
    }

    /**
     * Strips every double quote in the answer, not only enclosing ones, and changes the returned
     * object in place. Error answers are stripped too.
     */
    public CommandAnswer sendCommandAndReceiveAnswerWithoutQuotas(String command, String prefix) {
        CommandAnswer ret = sendCommandAndReceiveAnswer(command, prefix);
        if(ret.answer != null && ret.answer.length() > 0) ret.answer = ret.answer.replace("\"", "");
        return ret;
    }

    /**
     * Same pattern as getNtripParameters: an unset field keeps its default, and a non-empty name
     * overrides addr.
     */
    public RCVParameters getRCVParameters() {
        RCVParameters ret = new RCVParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/addr", "RCVADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/name", "RCVNAME");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.ipAddress = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/port", "RCVPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.networkPort = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/login", "RCVLOGIN");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.login = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/passwd", "RCVPASSWD");
        if(!commandAnswer.isError && (commandAnswer.answer != null) && (commandAnswer.answer.length() > 0)) ret.password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/rcv/raw", "RCVRAW");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ret.raw = commandAnswer.answer;

        return ret;
    }

    /**
     * The raw value goes unquoted. The final id clear is sent but its answer does not affect the
     * result.
     */
    public boolean setRCVParameters(RCVParameters rcv) {
        if(rcv == null) return false;

        CommandAnswer answerip, answername;
        if(rcv.isIP()){
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/addr,\""+rcv.ipAddress+"\"", "SETRCVADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/name,\"\"", "SETRCVNAME");
        }else {
            answerip = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/addr,\"\"", "SETRCVADDR");
            answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/name,\""+rcv.ipAddress+"\"", "SETRCVNAME");
        }
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/port,"+rcv.networkPort, "SETRCVPORT");
        CommandAnswer answerlogin = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/login,\""+rcv.login+"\"", "SETRCVLOGIN");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/passwd,\""+rcv.password+"\"", "SETRCVPASSWD");
        CommandAnswer answerraw = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/raw,"+rcv.raw, "SETRCVRAW");
        sendCommandAndReceiveAnswer("set,/par/net/tcpcl/rcv/id,\"\"", "SETRCVID");
        if (!answerip.isError && !answername.isError && !answerport.isError && !answerlogin.isError && !answerpassword.isError && !answerraw.isError)
            return true;

        return false;
    }

    /**
     * Unlike NTRIP client and RCV, addr and name go to separate fields here.
     */
    public NtripServerParameters getNtripServerParameters() {
        NtripServerParameters ntripserver = new NtripServerParameters();

        CommandAnswer commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/addr", "NTSADDR");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._address = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/name", "NTSNAME");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._name = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/port", "NTSPORT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._port = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/user", "NTSLOGIN");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._user = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/passwd", "NTSPASSWD");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._password = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/mountpt", "NTSMOUNTPT");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._mount_point = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/host", "NTSHOST");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._host = commandAnswer.answer;

        commandAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpcl/ntrips/ver", "NTSVER");
        if(!commandAnswer.isError && commandAnswer.answer != null && commandAnswer.answer.length() > 0) ntripserver._protocol_version = commandAnswer.answer;

        return ntripserver;
    }

    /**
     * All eight commands are always sent; any single error makes the result false.
     */
    public boolean setNtripServerParameters(NtripServerParameters ntripserver) {
        if(ntripserver == null) return false;

        CommandAnswer answeraddress = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/addr,\""+ntripserver._address+"\"", "SETNTSADDR");
        CommandAnswer answername = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/name,\""+ntripserver._name+"\"", "SETNTSNAME");
        CommandAnswer answerport = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/port,"+ntripserver._port, "SETNTSPORT");
        CommandAnswer answeruser = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/user,\""+ntripserver._user+"\"", "SETNTSUSER");
        CommandAnswer answerpassword = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/passwd,\""+ntripserver._password+"\"", "SETNTSPASSWD");
        CommandAnswer answermountpount = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/mountpt,\""+ntripserver._mount_point+"\"", "SETNTSMOUNTPT");
        CommandAnswer answerhost = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/host,\""+ntripserver._host+"\"", "SETNTSHOST");
        CommandAnswer answerversion = sendCommandAndReceiveAnswer("set,/par/net/tcpcl/ntrips/ver,"+ntripserver._protocol_version, "SETNTSVER");
        if (!answeraddress.isError && !answername.isError && !answerport.isError && !answeruser.isError && !answerpassword.isError && !answermountpount.isError && !answerhost.isError && !answerversion.isError)
            return true;

        return false;
    }

    public boolean enableSatellites(){
        // Clears the flag and resets the reconnect state first, so both are set again right after.
        disableSatellites();

        if (_threadReceiverWork != null) {
            _threadReceiverWork._isSatsMessageEnabled = true;
        }

        _enableMessagesAfterReconnect = EEnableMessages.EM_SATELLITES;

        CommandAnswer commandAnswer;

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

        // Only a failure of the SI fallback aborts. The answer to NN is ignored.
        commandAnswer = sendCommandAndReceiveAnswer("em,,jps/SX", "SX");
        if (commandAnswer.isError) {   //có nghĩa là receiver cũ nên không sử dụng jps/SX
            commandAnswer = sendCommandAndReceiveAnswer("em,,jps/SI", "SI");
            sendCommandAndReceiveAnswer("em,,jps/NN", "NN");
            if(commandAnswer.isError) return false;
        }

        SatsMsgOut satsMsgOut = new SatsMsgOut();
        // These messages are queued with the placeholder prefix "1" and go out in the single batch
        // below.
        for(String currentMsg : satsMsgOut.outMsgsInvisible()){
            commands.add(new ReceiverCommand("em,,"+currentMsg,"1"));
        }

        if(isDuo()) {
            // The term list carries one entry per antenna: two for Duo, four for Quattro.
            commands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y}","AN1"));
            commands.add(new ReceiverCommand("em,,jps/AN","AN2"));
        }

        if(isQuattro()){
            commands.add(new ReceiverCommand("set,/par/out/ant/cur/term,{y,y,y,y}","AN1"));
            commands.add(new ReceiverCommand("em,,jps/AN","AN"));
        }

        commands.add(new ReceiverCommand("em,,jps/AZ","AZ"));
        commands.add(new ReceiverCommand("em,,jps/EL","EL"));
        commands.add(new ReceiverCommand("em,,jps/EC","EC"));
        commands.add(new ReceiverCommand("em,,jps/E1","E1"));
        commands.add(new ReceiverCommand("em,,jps/E2","E2"));
        commands.add(new ReceiverCommand("em,,jps/E3","E3"));
        commands.add(new ReceiverCommand("em,,jps/E4","E4"));
        commands.add(new ReceiverCommand("em,,jps/E5","E5"));
        commands.add(new ReceiverCommand("em,,jps/El","El"));
        commands.add(new ReceiverCommand("em,,jps/SS","SS"));

        // The batch is sent as a whole. On the first error the method returns false, but the other
        // commands were already sent.
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
        for(CommandAndAnswer answer : answers){
            if (answer.isError) {
                return false;
            }
        }
        return true;
    }
    /**
     * Only the GS/NS and ES/WS/QS/CS answers decide the result. Every other disable answer is
     * ignored.
     */
    public boolean disableSatellites() {

        if (_threadReceiverWork != null) {
            _threadReceiverWork._isSatsMessageEnabled = false;
        }

        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;

        CommandAnswer commandAnswer;
        boolean flag = true;

        // SX/SI/NN and AN are disabled only on Duo or Quattro units.
        if(isQuattro() || isDuo()) {
            commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/SX", "DISABSLE_SATX");
            if (commandAnswer.isError) {   //có nghĩa là receiver cũ nên không sử dụng jps/SX
                sendCommandAndReceiveAnswer("dm,,jps/SI", "DISABSLE_SATI1");
                sendCommandAndReceiveAnswer("dm,,jps/NN", "DISABSLE_SATI2");
            }
            sendCommandAndReceiveAnswer("dm,,jps/AN", "DISABSLE_SATA");
        }

        CommandAnswer answerGps = sendCommandAndReceiveAnswer("dm,,jps/{GS,NS}", "DISABSLE_SAT1");
        CommandAnswer answerOther = sendCommandAndReceiveAnswer("dm,,jps/{ES,WS,QS,CS}", "DISABSLE_SAT2");

        sendCommandAndReceiveAnswer("dm,,jps/{gs,ns,es,ws,qs}", "DISABSLE_SAT3");

        sendCommandAndReceiveAnswer("dm,,jps/{AZ,EL,EC,E1,E2,E3,E4,E5,SS}", "DISABSLE_SAT4");

        sendCommandAndReceiveAnswer("dm,,jps/El", "DISABSLE_SAT1");

        // succeeds when at least one of the two main groups was disabled
        if (answerGps.isError && answerOther.isError)
            flag = false;

        return flag;
    }


    public boolean enableSC() {
        _enableMessagesAfterReconnect = EEnableMessages.EM_SC;

        CommandAnswer commandAnswer;
        boolean flag = true;
        // Spoof mode is switched on before "dm" stops all output. Only jps/sc is enabled again
        // after that.
        commandAnswer = sendCommandAndReceiveAnswer("set,raw/spoofmode,1", "ENABLE_SC");
        // A failed step only clears the flag. The remaining commands are still sent.
        if (commandAnswer.isError)
            flag = false;
        sendCommandAndReceiveAnswer("dm", "DISABLE_ALL");
        commandAnswer = sendCommandAndReceiveAnswer("em,,jps/sc", "EM_SC");
        if (commandAnswer.isError)
            flag = false;
        return flag;
    }
    /**
     * Reverse order of enableSC: stop the message first, then switch spoof mode off.
     */
    public boolean disableSC(){
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;

        CommandAnswer commandAnswer;
        boolean flag = true;
        commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/sc", "DM_SC");
        if (commandAnswer.isError)
            flag = false;
        commandAnswer = sendCommandAndReceiveAnswer("set,raw/spoofmode,0", "DISABLE_SC");
        if (commandAnswer.isError)
            flag = false;
        return flag;
    }

// <latitude> = {N,S}ngdmmsss.sss|f   example N13d23m59.873s
// <longitude>= {W,E}nhdmmsss.sss|f   example W88d00m59.873s
    public double parseBaseCoordinate(String strCoord, char chrNegative) {
        // The first character is taken as the direction letter and skipped. Degrees and minutes
        // must be integers, seconds may have a fraction.
        double dir, dtmp, mtmp, stmp;
        try {
            // Example: "N13d23m59.873s" with chrNegative 'S' gives 13 + 23/60 + 59.873/3600 ≈
            // 13.399965.
            dir = ((strCoord.charAt(0) == chrNegative) ? -1. : 1.);
            // 'd' must exist and come after the direction letter, otherwise NaN.
            if (strCoord.indexOf('d') <= 0) return Double.NaN;
            dtmp  = Integer.parseInt(strCoord.substring(1, strCoord.indexOf('d')));
            // Minutes and seconds are optional: "N13d" gives 13.0.
            mtmp = (strCoord.indexOf('m') > 0 ? Integer.parseInt(strCoord.substring(strCoord.indexOf('d') + 1,strCoord.indexOf('m'))) : 0.0);
            stmp = (strCoord.indexOf('s') > 0 ? Double.parseDouble(strCoord.substring(strCoord.indexOf('m') + 1, strCoord.indexOf('s'))) : 0.0);
        } catch (java.lang.NumberFormatException ex) {
            ex.printStackTrace();
            return Double.NaN;
        }
        return (dir * (dtmp + mtmp / 60. + stmp / 3600.));
    }
    /**
     * Builds the "{W84,lat,lon,alt}" string in the same d/m/s form parseBaseCoordinate reads.
     * Degrees and minutes come out as whole numbers.
     */
    public String formBaseCoordString(double latitude, double longitude, double altitude) {
        int deg, min;
        double rest, sec;

        String longitudeStr, latitudeStr;
        // The sign becomes the letter and the magnitude is used below. Zero counts as E/N.
        longitudeStr = (longitude < 0f ? "W" : "E");
        latitudeStr = (latitude < 0f ? "S" : "N");
        if (latitude < 0) latitude = -latitude;
        if (longitude < 0) longitude = -longitude;

        deg = (int)latitude;
        rest = latitude - deg;
        // Example: 13.399965 gives deg 13, rest 0.399965, min 23, sec ≈ 59.87.
        min = (int) (rest * 60);
        // Seconds are concatenated with Double's default text form, so they may carry many digits.
        sec = (rest - (double)min / 60) * 3600;
        latitudeStr += deg + "d" + min + "m" + sec + "s";
        deg = (int)longitude;
        rest = longitude - deg;
        min = (int) (rest * 60);
        sec = (rest - (double)min / 60) * 3600;
        longitudeStr += deg + "d" + min + "m" + sec + "s";
        return "{W84," + latitudeStr + "," + longitudeStr + "," + altitude + "}";
    }

    /**
     * Reads RTK Base parameters from receiver
     */
    public RTKBaseParameters getRTKBaseParameters() {

        RTKBaseParameters parameters = new RTKBaseParameters();

        // Each answer is read back by its position in this array (list.get(0) to list.get(18)), so
        // adding, removing or reordering a command means renumbering every list.get below.
        final ReceiverCommand[] cmd = {
                new ReceiverCommand("print,/par/ref/pos/gps/geo", "BASE_POSAPC"),
                new ReceiverCommand("print,/par/ref/arp/gps/geo", "BASE_POSARP"),
                new ReceiverCommand("print,/par/ref/ant/id", "BASE_ANTID"),
                new ReceiverCommand("print,/par/ref/ant/arpoffs/height", "BASE_ANTHGT1"),
                new ReceiverCommand("print,/par/ref/ant/offs/height", "BASE_ANTHGT2"),
                new ReceiverCommand("print,/par/ref/ant/setup", "BASE_ANTSETUP"),
                new ReceiverCommand("print,/par/modem/b/mode", "BASE_SOURCE_B"),
                new ReceiverCommand("print,/par/modem/c/mode", "BASE_SOURCE_C"),
                new ReceiverCommand("print,/par/modem/d/mode", "BASE_SOURCE_D"),
                new ReceiverCommand("print,/par/modem/b/port", "BASE_PORT_B"),
                new ReceiverCommand("print,/par/modem/c/port", "BASE_PORT_C"),
                new ReceiverCommand("print,/par/modem/d/port", "BASE_PORT_D"),
                new ReceiverCommand("print,/par/out/dev/ser/b:on", "BASE_COR_SERB"),
                new ReceiverCommand("print,/par/out/dev/blt/b:on", "BASE_COR_BLTB"),
                new ReceiverCommand("print,/par/out/dev/ser/c:on", "BASE_COR_SERC"),
                new ReceiverCommand("print,/par/rtcm3/base/stid", "BASE_RTCM3ID"),
                new ReceiverCommand("print,/par/cmr/base/stid", "BASE_CMRID"),
                new ReceiverCommand("print,/par/rtcm/base/stid", "BASE_RTCM2ID"),
                new ReceiverCommand("print,/par/net/wlan/mode", "BASE_WLANMODE"),
        };
        final String prefix = "START";
        final int timeout = 60000;

        ArrayList<CommandAndAnswer> list =
                sendCommandsAndReceiveAnswers(cmd, prefix, timeout);

        // When there is no answer at all, the parameters keep their defaults.
        if (list == null || list.size() == 0)
            return parameters;

        // Base Position (APC)
        CommandAndAnswer posapc = list.get(0);
        // The raw answer is stored even when it does not split into exactly four comma-separated
        // fields. The first field is not used.
        if (!posapc.isError && posapc._answer != null && posapc._answer.length() > 0) {
            parameters.apc = posapc._answer;
            String[] item = posapc._answer.split("\\,");
            if (item.length == 4) {
                String latstr = item[1];
                String lonstr = item[2];
                String heistr = item[3];
                parameters.latitude_apc  = parseBaseCoordinate(latstr, 'S'); //Latitude
                parameters.longitude_apc = parseBaseCoordinate(lonstr, 'W'); //Longitude
                try {
                    // The height is the last field and may carry the closing brace of the reply,
                    // which is removed before parsing.
                    parameters.altitude_apc = Double.parseDouble(heistr.replace("}", "")); //Altitude;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Base Position (ARP)
        CommandAndAnswer posarp = list.get(1);
        if (!posarp.isError && posarp._answer != null && posarp._answer.length() > 0) {
            parameters.arp = posarp._answer;
            String[] item = posarp._answer.split("\\,");
            if (item.length == 4) {
                String latstr = item[1];
                String lonstr = item[2];
                String heistr = item[3];
                parameters.latitude_arp  = parseBaseCoordinate(latstr, 'S'); //Latitude
                parameters.longitude_arp = parseBaseCoordinate(lonstr, 'W'); //Longitude

                try {
                    parameters.altitude_arp = Double.parseDouble(heistr.replace("}", "")); //Altitude;
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Antenna ID
        CommandAndAnswer idbase = list.get(2);
        if (!idbase.isError && idbase._answer != null && idbase._answer.length() > 0)
            parameters.antennaID = idbase._answer;

        // Antenna Height (ARP)
        CommandAndAnswer idarp = list.get(3); // ARP
        if (!idarp.isError && idarp._answer != null && idarp._answer.length() > 0) {
            // A reply that is not a number resets the height to 0.0. An error reply leaves the
            // default value.
            try {
                parameters.antennaHeightARP = Double.parseDouble(idarp._answer);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaHeightARP = 0.0;
            }
        }

        // Antenna Height (APC)
        CommandAndAnswer idapc = list.get(4); // APC
        if (!idapc.isError && idapc._answer != null && idapc._answer.length() > 0) {
            try {
                parameters.antennaHeightAPC = Double.parseDouble(idapc._answer);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaHeightAPC = 0.0;
            }
        }

        // Antenna Setup
        CommandAndAnswer antsetup = list.get(5);
        // The value is considered an unsigned byte
        if (!antsetup.isError && antsetup._answer != null && antsetup._answer.length() > 0) {
            try {
                parameters.antennaSetup = Integer.parseInt(antsetup._answer);
                // A negative reply is wrapped once into the unsigned byte range, so -1 becomes 255
                // and -128 becomes 128.
                if (parameters.antennaSetup < 0)
                    parameters.antennaSetup += 256;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                parameters.antennaSetup = 0; // set some default value
            }
        }

        // Check modem B(6); if it is off and the device is Triumph-1 or Triumph-3,
        // check modems C(7) and D(8) too. The last found value other than "off" is
        // assigned to parameters.correctionSource
        char correctionModem = 'b';
        CommandAndAnswer correction_source = list.get(6); // Correction source B
        if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0) {
            parameters.correctionSource = correction_source._answer;
        }

        // Modems C and D are read only when B answered exactly "off". D is checked after C, so
        // when both are on, D wins and its port is read below.
        if (parameters.correctionSource.equals("off") && (isTriumph1() || isTriumph3())) {
            // Check modem C(7)
            correction_source = list.get(7); // Correction source C
            if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0 && !correction_source._answer.equals("off")) {
                parameters.correctionSource = correction_source._answer;
                correctionModem = 'c';
            }

            // Then check modem D(8)
            correction_source = list.get(8); // Correction source D
            if (!correction_source.isError && correction_source._answer != null && correction_source._answer.length() > 0 && !correction_source._answer.equals("off")) {
                parameters.correctionSource = correction_source._answer;
                correctionModem = 'd';
            }
        }

        // Correction port of the chosen modem: B(9), C(10), D(11)
        CommandAndAnswer device = list.get(9);
        if (correctionModem == 'c') {
            device = list.get(10);
        }
        if (correctionModem == 'd') {
            device = list.get(11);
        }
        if (!device.isError && device._answer != null && device._answer.length() > 0) {
            String com = device._answer;
            // The leading slash is dropped so "/dev/ser/b" compares equal to "dev/ser/b". Any
            // other port leaves correctionMessages at its default.
            if (com != null && com.length() > 0 && com.charAt(0) == '/')
                com = com.substring(1);
            parameters.correctionPort = com;
            // check corrections for particular port:
            CommandAndAnswer correction_messages = null;
            if (com.equals("dev/ser/b")) {
                // correction for COM B
                correction_messages = list.get(12); //BASE_COR_SERB
            } else if (com.equals("dev/blt/b")) {
                // correction for Bluetooth
                correction_messages = list.get(13); //BASE_COR_BLTB
            } else if (com.equals("dev/ser/c")) {
                // correction for COM C
                correction_messages = list.get(14); //BASE_COR_SERC
            }
            if (correction_messages != null) {
                if (!correction_messages.isError && correction_messages._answer != null && correction_messages._answer.length() > 0) {
                    parameters.correctionMessages = correction_messages._answer;
                }
            }
        }

        // Base ID
        parameters.baseID = "0";
        // "rtcm3" must be tested before "rtcm", because "rtcm" also matches inside "rtcm3" and
        // would pick the RTCM2 station ID.
        if (parameters.correctionMessages.indexOf("rtcm3") >= 0) {
            CommandAndAnswer base_id = list.get(15); //BASE_RTCM3ID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else if (parameters.correctionMessages.indexOf("cmr") >= 0) {
            CommandAndAnswer base_id = list.get(16); //BASE_CMRID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else if (parameters.correctionMessages.indexOf("rtcm") >= 0) {
            CommandAndAnswer base_id = list.get(17); //BASE_RTCM2ID
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        } else {
            // With no recognised message type, the RTCM3 station ID is read.
            CommandAndAnswer base_id = list.get(15);
            // if there are no correction messages, then read the RTCM3 base ID:
            if (!base_id.isError && base_id._answer != null && base_id._answer.length() > 0) {
                parameters.baseID = base_id._answer;
            }
        }

        // WLAN Mode
        CommandAndAnswer wlan_mode = list.get(18); // WLAN Mode
        if (!wlan_mode.isError && wlan_mode._answer != null && wlan_mode._answer.length() > 0) {
            parameters.wlanMode = wlan_mode._answer;
        } else {
            // An error or empty reply clears the mode instead of leaving the default.
            parameters.wlanMode = "";
        }

        return parameters;
    }

    /**
     * Writes RTK Base parameters to receiver
     */
    public int setRTKBaseParameters(RTKBaseParameters base) {
        // Returns a string resource ID that describes the first failed step, or 0 when all steps
        // succeed.
        if (base == null) {
            Log.e("JAVAD", "ReceiverModel.setRTKBaseParameters base == null");
            return R.string.set_rtkbase_error_null;
        }

        CommandAnswer position_apc = null;
        CommandAnswer position_arp = null;
        CommandAnswer antenna_id = null;
        CommandAnswer corrections_port = null;
        CommandAnswer baseID = null;
        CommandAnswer antenna_height_apc = null;
        CommandAnswer antenna_height_arp = null;
        CommandAnswer antenna_setup = null;

        // Set APC and ARP position:
        String apc = formBaseCoordString(base.latitude_apc, base.longitude_apc, base.altitude_apc);
        position_apc = sendCommandAndReceiveAnswer("set,/par/ref/pos//geo," + apc, "SETAPCPOS");
        String arp = formBaseCoordString(base.latitude_arp, base.longitude_arp, base.altitude_arp);
        position_arp = sendCommandAndReceiveAnswer("set,/par/ref/arp//geo," + arp, "SETARPPOS");

        // The antenna ID is sent in double quotes.
        antenna_id = sendCommandAndReceiveAnswer("set,/par/ref/ant/id,\"" + base.antennaID + "\"", "SETANTID");
        antenna_setup = sendCommandAndReceiveAnswer("set,/par/ref/ant/setup," + base.antennaSetup, "SETANTHEIGHTTYPE");
        antenna_height_apc = sendCommandAndReceiveAnswer("set,/par/ref/ant/offs/height," + base.antennaHeightAPC, "SETANTHEIGHT");
        antenna_height_arp = sendCommandAndReceiveAnswer("set,/par/ref/ant/arpoffs/height," + base.antennaHeightARP, "SETANTHEIGHT");

        // Set Corrections
        if (base.correctionSource != null && base.correctionSource.length() > 0) {
            // Disable corrections:
            sendCommandAndReceiveAnswer("dm,dev/blt/b", "DM_BLTB");
            sendCommandAndReceiveAnswer("dm,dev/ser/a", "DM_SERA");
            // Triumph-3 skips dev/ser/b here.
            if (!isTriumph3()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");
            }
            if (isTriumph1() || isTriumph1M()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
                sendCommandAndReceiveAnswer("dm,dev/ser/d", "DM_SERD");
            } else if (isSigma()) {
                sendCommandAndReceiveAnswer("dm,dev/ser/b", "DM_SERB");
                sendCommandAndReceiveAnswer("dm,dev/ser/c", "DM_SERC");
            } else if (isOmega() || isTriumph3()) {
                sendCommandAndReceiveAnswer("dm,dev/mdm/a", "DM_MDMA");
            }
            sendCommandAndReceiveAnswer("dm,dev/tcpcl/a", "DM_TCPCLA");

            // Set new corrections:
            if (base.correctionPort.length() > 0 && base.correctionMessages.length() > 0) {
                String cor_port = base.correctionPort;
                char correction_modem = base.correctionModem;
                String cor_messages = base.correctionMessages;
                // The period is rewritten only when it is not about 1 and above 0.01. For example,
                // 1.00005 counts as 1, and 0 or a negative period leaves the messages unchanged.
                if (Math.abs(base.correctionPeriod - 1.0d) > 0.0001 && base.correctionPeriod > 0.01) {
                    cor_messages = applyPeriodToCorrectionMessages(cor_messages, base.correctionPeriod);
                }
                // corrections_port stays null when the port or the message list is empty, so the
                // error check after the commands skips it.
                corrections_port = sendCommandAndReceiveAnswer("em," + cor_port + "," + cor_messages, "EM_CORS");
                setModemMode(correction_modem, base.correctionSource);
            }

            if (base.correctionMessages != null &&
                    base.correctionMessages.length() > 0) {
                // As when reading, "rtcm3" is tested before "rtcm", since the shorter name is a
                // substring of the longer one.
                if (base.correctionMessages.indexOf("rtcm3") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/rtcm3/base/stid," + base.baseID, "SET_RTCM3ID");
                } else if (base.correctionMessages.indexOf("cmr") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/cmr/base/stid," + base.baseID, "SET_CMRID");
                } else if (base.correctionMessages.indexOf("rtcm") >= 0) {
                    baseID = sendCommandAndReceiveAnswer("set,/par/rtcm/base/stid," + base.baseID, "SET_RTCM2ID");
                }
            }
        }

        // Every command above is sent even if an earlier one failed. The first failure in this
        // order decides which message is returned, and 0 means success.
        if (position_apc.isError || position_arp.isError)
            return R.string.set_rtkbase_error_position;
        if (antenna_id.isError)
            return R.string.set_rtkbase_error_antenna_id;
        if (antenna_setup.isError) { // Setting antenna height type
            return R.string.set_rtkbase_error_antenna_type;
        }
        if (antenna_height_apc.isError || antenna_height_arp.isError)
            return R.string.set_rtkbase_error_antenna_height;
        if (corrections_port != null && corrections_port.isError)
            return R.string.set_rtkbase_error_enable_corrections;
        if (baseID != null && baseID.isError)
            return  R.string.set_rtkbase_error_base_id;

        return 0;
    }

    /**
     * Returns 0 for any text that does not parse, including null, so 0 cannot be told apart from a
     * real zero.
     */
    public int string2int(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Replaces the period 1 in correction messages with the given period
    public static String applyPeriodToCorrectionMessages(String cor_messages, double correctionPeriod) {
        // Locale.US keeps the decimal point a dot on any device locale. With period 0.5, ":1,"
        // becomes ":0.5,", ":{1," becomes ":{0.5," and ":1}" becomes ":0.5}". With 0.25, one
        // decimal gives "0.3".
        String newPeriod_1comma = String.format(Locale.US, ":%.1f,", correctionPeriod);
        String newPeriod_2bracket = String.format(Locale.US, ":{%.1f,", correctionPeriod);
        String newPeriod_1bracket = String.format(Locale.US, ":%.1f}", correctionPeriod);
        return cor_messages.replace(":1,", newPeriod_1comma)
                .replace(":{1,", newPeriod_2bracket)
                .replace(":1}", newPeriod_1bracket);
    }

    /**
     * Sends one batch of print queries for the modem and maps each answer back to a field by the
     * prefix it was sent with. A field whose query fails or returns an unrecognised value keeps
     * the default from the new UHFModemParameters.
     */
    public UHFModemParameters getUHFModemParameters(char modemID) {
        UHFModemParameters answer = new UHFModemParameters();
        // The modem is addressed by a single character, so every query is
        // "print,/par/modem/<id>/...".
        String tmpCmd="print,/par/modem/"+modemID;
        ArrayList <ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/ctrl/ant","UHF_ANT_CONTROL"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/csign","UHF_CSIGN"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/freq","UHF_FREQ"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/pwr","UHF_PWR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/prot","UHF_PROT"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/mod","UHF_SIMMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/space","UHF_SIMSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/scr","UHF_SIMSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/fec","UHF_SIMFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/mod","UHF_TMOMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/space","UHF_TMOSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/scr","UHF_TMOSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tmo/fec","UHF_TMOFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/mod","UHF_STLMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/space","UHF_STLSPACE"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/fec","UHF_STLFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/clkcrr","UHF_STLCLKCRR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/stl/cmpt","UHF_STLCMPT"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/sim/mode/base/rtrnum","UHF_REPEATER"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/mod","UHF_TRMMOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/space","UHF_TRMSPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/fec","UHF_TRMFEC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trm/scr","UHF_TRMSCR"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tt450shw/mod","UHF_TT450MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/tt450shw/space","UHF_TT450SPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm2/mod","UHF_TRMM2MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm2/space","UHF_TRMM2SPC"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm3/mod","UHF_TRMM3MOD"));
        commands.add(new ReceiverCommand( tmpCmd+ "/uhf/link/protst/trmm3/space","UHF_TRMM3SPC"));
        // The answer list is matched by prefix rather than by position, so the order of the
        // commands above can change freely.
        ArrayList <CommandAndAnswer> Answers=sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETUHFPARAMS");
        for(CommandAndAnswer a:Answers) {
            String tmp;
            // Failed queries and null answers are skipped, leaving that field at its default.
            if(a.isError==true||a._answer==null) continue;

            // Values may come back quoted; quotes are stripped before comparing. For example,
            // "\"auto\"" becomes "auto".
            tmp = a._answer.replace("\"", "").trim();


            if(a._prefix.equals("UHF_CSIGN")){
                answer.call_sign=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_ANT_CONTROL")){
                // Any value other than these three leaves antenna_control unchanged.
                if(tmp.equals("ignore"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.IGNORE;
                else if(tmp.equals("auto"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.AUTO;
                else if(tmp.equals("manual"))
                    answer.antenna_control= UHFModemParameters.AntennaControl.MANUAL;
                continue;
            }
            if(a._prefix.equals("UHF_FREQ")){
                answer.frequency=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_PWR")){
                answer.power=string2int(tmp);
                continue;
            }

            if(a._prefix.equals("UHF_PROT")){
                answer.protocol=tmp;
                continue;
            }

            if(a._prefix.equals("UHF_SIMMOD")){
                answer.simplex_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_SIMSPACE")){
                answer.simplex_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_SIMSCR")){
                // Anything except exactly "0" counts as scrambling on, including an empty answer.
                answer.simplex_parameters.scrambling=!tmp.equals("0");
                continue;
            }

            if(a._prefix.equals("UHF_SIMFEC")){
                // Only the exact text "on" enables FEC; "off", "1" or an empty answer all give
                // false.
                answer.simplex_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }

            if(a._prefix.equals("UHF_TMOMOD")){
                answer.transparent_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TMOSPACE")){
                answer.transparent_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TMOSCR")){
                answer.transparent_parameters.scrambling=!tmp.equals("0");
                continue;
            }
            if(a._prefix.equals("UHF_TMOFEC")){
                answer.transparent_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLMOD")){
                answer.satel_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_STLSPACE")){
                answer.satel_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_STLFEC")){
                answer.satel_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLCLKCRR")){
                answer.satel_parameters.clockcorrection=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_STLCMPT")){
                answer.satel_parameters.compatibility=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMMOD")){
                answer.trimtalk450S_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMSPC")){
                answer.trimtalk450S_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TRMSCR")){
                answer.trimtalk450S_parameters.scrambling=!tmp.equals("0");
                continue;
            }
            if(a._prefix.equals("UHF_TRMFEC")){
                answer.trimtalk450S_parameters.fec=tmp.equals("on")?true:false;
                continue;
            }
            if(a._prefix.equals("UHF_TT450MOD")){
                answer.trimtalk450SHW_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TT450SPC")){
                answer.trimtalk450SHW_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_TRMM2MOD")){
                answer.trimmarkII_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMM2SPC")){
                answer.trimmarkII_parameters.channelSpacing=string2int(tmp);
                continue;
            }

            if(a._prefix.equals("UHF_TRMM3MOD")){
                answer.trimmark3_parameters.modulation=tmp;
                continue;
            }
            if(a._prefix.equals("UHF_TRMM3SPC")){
                answer.trimmark3_parameters.channelSpacing=string2int(tmp);
                continue;
            }
            if(a._prefix.equals("UHF_REPEATER")){
                // Only "1" maps to 1; every other answer maps to 0. isSet records that the
                // repeater answer arrived, so a default 0 can be told apart from a reported 0.
                answer.repeater_parameters.baseRtnNum = tmp.equals("1") ? 1 : 0;
                answer.repeater_parameters.isSet = true;
                continue;
            }
        }
        return answer;
    }

    /**
     * Fills answer.info for the modem and returns true only when both model and id were read as
     * real values. The modem is switched to uhf mode for the read if needed, and its previous mode
     * is restored afterwards.
     */
    public boolean getUHFInfo(UHFModemParameters answer, char modemID) {
        CommandAnswer f;
        boolean isUHFModemInfoObtained = false;
        // Cleared first, so a failed or partial read never leaves stale values from an earlier
        // call.
        answer.clearInfo();


        f = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/modem/" + modemID + "/mode", "MODEMINFO_MODEGET");
        if (f.isError) {
            return false;
        }

        String oldModemMode = f.answer;
        // Modes "uhf" and "auto" already expose the uhf/inf branch. Any other mode is switched to
        // uhf, and the same test decides the restore below.
        if ((!oldModemMode.equals("uhf")) && (!oldModemMode.equals("auto"))) {
            f = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemID + "/mode,uhf", "MODEMINFO_MODESET1");
            if (f.isError) {
                // Returning here is safe because the set failed, so the mode was not changed and
                // has nothing to restore.
                return false;
            }

        }
        long t2 = System.currentTimeMillis();

        boolean stepAccepted;
        // poll the modem info until model and id are known or 15 s pass
        do {
            // An empty string from readModemInfo means the command itself failed. That ends the
            // polling at once with no retry, unlike "unknown".
            stepAccepted = true;
            answer.info.model = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/model", "MODEMINFO_MODEL");
            if (answer.info.model.length() == 0) {
                stepAccepted = false;
                break;
            }
            answer.info.id = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/id", "MODEMINFO_ID");
            if (answer.info.id.length() == 0) {
                stepAccepted = false;
                break;
            }

            answer.info.sn = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/sn", "MODEMINFO_SN");
            answer.info.hw = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/hw", "MODEMINFO_HW");
            answer.info.fw = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/sw", "MODEMINFO_SW");
            answer.info.bl = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/bl", "MODEMINFO_BL");
            answer.info.fccid = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/fccid", "MODEMINFO_FCCID");
            answer.info.ic = readModemInfo("print,/par/modem/" + modemID + "/uhf/inf/ic", "MODEMINFO_IC");


            // "unknown" means the modem has not reported yet, so the whole pass is retried every
            // 500 ms.
            if (answer.info.model.equals("unknown") || answer.info.id.equals("unknown")) {
                stepAccepted = false;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
        } while (System.currentTimeMillis() - t2 < 15000L && stepAccepted == false);
        isUHFModemInfoObtained = stepAccepted;

        if ((!oldModemMode.equals("uhf")) && (!oldModemMode.equals("auto"))) {
            // Restores the previous mode whether or not the info was obtained; the result of this
            // set is not checked.
            f = sendCommandAndReceiveAnswerWithoutQuotas("set,/par/modem/" + modemID + "/mode," + oldModemMode, "MODEMINFO_MODESET2");
        }

        return isUHFModemInfoObtained;

    }

    /**
     * Returns "" when the command fails, and "unknown" when the answer is empty or contains
     * "unknown" anywhere. Otherwise it returns the answer text unchanged. getUHFInfo relies on the
     * difference between "" and "unknown" to decide between stopping and retrying.
     */
    public String readModemInfo(String command, String answerQueryID) {
        CommandAnswer f;
        f = sendCommandAndReceiveAnswerWithoutQuotas(command, answerQueryID);
        if (f.isError) {
            return "";
        } else {
            if ((f.answer.length() == 0) || (f.answer.indexOf("unknown") != -1))
                return "unknown";

            return f.answer;

        }
    }

    /**
     * Blocks the calling thread. An interrupt ends the wait early and is otherwise ignored, so the
     * callers' poll loops carry on as if the time had passed.
     */
    public void sleep_ms(int time_ms) {
        try {
            Thread.sleep(time_ms);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Result of setUHFModemParameters, naming the first step that failed.
     */
    public enum ESetupUHFResult {
        OK, // если все успешно
        WRONG_DATA, // если передан uhfParams == null
        CANT_START_CONFIGURE, // если не удалось перейти в режим out-of-service
        WRONG_CSIGN,
        WRONG_FREQ,
        WRONG_POWER,
        WRONG_PROTOCOL,
        WRONG_MODULATION,
        WRONG_SIMPLEX_PARAMS,
        WRONG_TRANSPARENT_PARAMS,
        WRONG_SATEL_PARAMS,
        WRONG_TRIMTALK_PARAMS,
        WRONG_TT450S_PARAMS,
        WRONG_TRIMMARK2_PARAMS,
        WRONG_TRIMMARK3_PARAMS,
        WRONG_SET_UHF_MODE,
        WRONG_REPEATER
    };

    /**
     * Switches the modem off, queues the link settings for the chosen protocol, then switches it
     * back to UHF mode. Returns OK unless an answer reports an error mapped to a specific result
     * below.
     */
    public ESetupUHFResult setUHFModemParameters(final UHFModemParameters uhfParams, final char modemLetter) {

        // A null uhfParams is rejected before the modem is touched.
        if (uhfParams == null) {
            Log.e("JAVAD", "ReceiverModel.setUHFModemParameters uhf == null");
            return ESetupUHFResult.WRONG_DATA;
        }

        // With modemLetter 'b' this gives "set,/par/modem/b/uhf/", and each parameter path is
        // appended to it.
        final String PREFIX_COMMAND = "set,/par/modem/" + modemLetter + "/uhf/";

        // проверяем статус приемника
        String modemStatus = getModemState(modemLetter);
        int attemptCounter = 0;
        // A modem still in "init" is polled once a second. attemptCounter++ >= 5 allows at most
        // five sleeps, about 5 s and six state reads. If the modem is still "init" afterwards, it
        // is handled like any state other than "off" and a switch-off is sent.
        while (modemStatus.equals("init"))
        {
            if (attemptCounter++>=5)
                break;
            sleep_ms(1000);
            modemStatus = getModemState(modemLetter);
        }
        // если приемник не выключен, отправляем команду выключения
        if (!modemStatus.equals("off")) {
            // Parameters are written only while the modem is off. If the off command itself fails,
            // nothing else is sent.
            CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/modem/" + modemLetter + "/mode,off", "OFFUHF");
            if (answer.isError)
                return ESetupUHFResult.CANT_START_CONFIGURE;
            // запрашиваем статус приемника в течение следующих 10 сек
            boolean ready = false;
            // Up to 20 polls with 500 ms between them, roughly 10 s, for the modem to report
            // "off".
            for(int i=0; i<20; i++) {
                String status = getModemState(modemLetter);
                if (!status.equals("off")) {
                    sleep_ms(500);
                } else {
                    ready = true;
                    break;
                }
            }
            if (!ready) // если приемник так и не выключился
                return ESetupUHFResult.CANT_START_CONFIGURE;
        }

        // Link parameters are queued before the mode,uhf command, so the modem is switched back on
        // only after all its settings have been sent.
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();


        // Antenna control parameter
        String antContrStr = "";
        // If antenna_control matches none of the three values, antContrStr stays empty and no
        // antenna command is queued.
        if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.IGNORE) {
            antContrStr = "ignore";
        } else if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.AUTO) {
            antContrStr = "auto";
        } else if (uhfParams.antenna_control == UHFModemParameters.AntennaControl.MANUAL) {
            antContrStr = "manual";
        }

        if (antContrStr.length()>0) {
            ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND+"ctrl/ant,\""+ antContrStr +"\"", "UHF_ANT_CTRL");
            commands.add(command);
        }

        // Call sign
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND+"link/csign,\"" + uhfParams.call_sign + "\"", "UHF_CSIGN");
        commands.add(command);
        // Frequency
        command = new ReceiverCommand(PREFIX_COMMAND+"link/freq,"+uhfParams.frequency, "UHF_FREQ");
        commands.add(command);
        // Power
        command = new ReceiverCommand(PREFIX_COMMAND+"link/pwr,"+uhfParams.power, "UHF_PWR");
        commands.add(command);
        // Protocol
        command = new ReceiverCommand(PREFIX_COMMAND+"link/prot,"+uhfParams.protocol, "UHF_PROT");
        commands.add(command);

        // Simplex protocol
        if (uhfParams.protocol.equals("simtx") || uhfParams.protocol.equals("simrx") || uhfParams.protocol.equals("simrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/mod,"+uhfParams.simplex_parameters.modulation, "UHF_SIM_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/space,"+uhfParams.simplex_parameters.channelSpacing, "UHF_SIM_SPC");
            commands.add(command);
            // UHF scrambling is written as 255 or 0, whereas the FH setter writes 1 or 0.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/scr,"+ (uhfParams.simplex_parameters.scrambling ? 255 : 0), "UHF_SIM_SCR");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/fec,"+ (uhfParams.simplex_parameters.fec ? "on" : "off"), "UHF_SIM_FEC");
            commands.add(command);
            // The simplex branch also sets the base repeater number, which is taken from
            // repeater_parameters rather than simplex_parameters. Its failure maps to
            // WRONG_REPEATER.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/sim/mode/base/rtrnum,"+ uhfParams.repeater_parameters.baseRtnNum, "UHF_SIM_REP");
            commands.add(command);
        }
        // Transparent protocol
        else if (uhfParams.protocol.equals("tmotx") || uhfParams.protocol.equals("tmorx") || uhfParams.protocol.equals("tmort")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/mod,"+uhfParams.transparent_parameters.modulation, "UHF_TMO_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/space,"+uhfParams.transparent_parameters.channelSpacing, "UHF_TMO_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/scr,"+ (uhfParams.transparent_parameters.scrambling ? 255 : 0), "UHF_TMO_SCR");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/tmo/fec,"+ (uhfParams.transparent_parameters.fec ? "on" : "off"), "UHF_TMO_FEC");
            commands.add(command);
        }
        // SATEL protocol
        else if (uhfParams.protocol.equals("stltx") || uhfParams.protocol.equals("stlrx") || uhfParams.protocol.equals("stlrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/mod,"+uhfParams.satel_parameters.modulation, "UHF_STL_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/space,"+uhfParams.satel_parameters.channelSpacing, "UHF_STL_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/cmpt,"+uhfParams.satel_parameters.compatibility, "UHF_STL_CMP");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/fec,"+ (uhfParams.satel_parameters.fec ? "on" : "off"), "UHF_STL_FEC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/stl/clkcrr,"+ (uhfParams.satel_parameters.clockcorrection ? "on" : "off"), "UHF_STL_CLKCRR");
            commands.add(command);
        }
        // TRIMTALK450S protocol
        else if (uhfParams.protocol.equals("trmtx") || uhfParams.protocol.equals("trmrx") || uhfParams.protocol.equals("trmrt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/mod,"+uhfParams.trimtalk450S_parameters.modulation, "UHF_TRM_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/space,"+uhfParams.trimtalk450S_parameters.channelSpacing, "UHF_TRM_SPC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/fec,"+ (uhfParams.trimtalk450S_parameters.fec ? "on" : "off"), "UHF_TRM_FEC");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/scr,"+ (uhfParams.trimtalk450S_parameters.scrambling ? 255 : 0), "UHF_TRM_SCR");
            commands.add(command);
        }
        // TT450S protocol
        else if (uhfParams.protocol.equals("tt450shwtx") || uhfParams.protocol.equals("tt450shwrx") || uhfParams.protocol.equals("tt450shwrt")) {
            // TT450S writes the same trm paths as TRIMTALK450S but under its own prefixes, so a
            // failure reports WRONG_TT450S_PARAMS rather than WRONG_TRIMTALK_PARAMS.
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/mod,"+uhfParams.trimtalk450SHW_parameters.modulation, "UHF_TT450S_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trm/space,"+uhfParams.trimtalk450SHW_parameters.channelSpacing, "UHF_TT450S_SPC");
            commands.add(command);
        }
        // TRIMMARKII protocol
        else if (uhfParams.protocol.equals("trmm2tx") || uhfParams.protocol.equals("trmm2rx") || uhfParams.protocol.equals("trmm2rt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm2/mod,"+uhfParams.trimmarkII_parameters.modulation, "UHF_TRMM2_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm2/space,"+uhfParams.trimmarkII_parameters.channelSpacing, "UHF_TRMM2_SPC");
            commands.add(command);
        }
        // TRIMMARKIII protocol
        else if (uhfParams.protocol.equals("trmm3tx") || uhfParams.protocol.equals("trmm3rx") || uhfParams.protocol.equals("trmm3rt")) {
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm3/mod,"+uhfParams.trimmark3_parameters.modulation, "UHF_TRMM3_MOD");
            commands.add(command);
            command = new ReceiverCommand(PREFIX_COMMAND+"link/protst/trmm3/space,"+uhfParams.trimmark3_parameters.channelSpacing, "UHF_TRMM3_SPC");
            commands.add(command);
        }

        // Turn on uhf modem
        command = new ReceiverCommand("set,/par/modem/" + modemLetter + "/mode,uhf", "UHF_ON");
        commands.add(command);

        // All commands go out as one batch under a single group tag. Each answer carries back the
        // prefix of its command, so failures can be mapped below.
        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETUHFPARAMS");

        // The first failed answer in list order decides the result, and the method returns at
        // once. The order in which commands were queued therefore sets which error wins when
        // several fail. Answers with a null prefix are passed over.
        for(CommandAndAnswer commandAndAnswer : list) {
            if (commandAndAnswer.isError) {

                if (commandAndAnswer._prefix != null) {
                    if (commandAndAnswer._prefix.equals("UHF_FREQ"))
                        return ESetupUHFResult.WRONG_FREQ;
                    else if (commandAndAnswer._prefix.equals("UHF_PWR"))
                        return ESetupUHFResult.WRONG_POWER;
                    else if (commandAndAnswer._prefix.equals("UHF_PROT"))
                        return ESetupUHFResult.WRONG_PROTOCOL;
                    else if (commandAndAnswer._prefix.equals("UHF_SIM_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_SIM_FEC"))
                        return ESetupUHFResult.WRONG_SIMPLEX_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TMO_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_TMO_FEC"))
                        return ESetupUHFResult.WRONG_TRANSPARENT_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_STL_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_STL_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_STL_CMP") ||
                            commandAndAnswer._prefix.equals("UHF_STL_FEC") ||
                            commandAndAnswer._prefix.equals("UHF_STL_CLKCRR"))
                        return ESetupUHFResult.WRONG_SATEL_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRM_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_SPC") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_SCR") ||
                            commandAndAnswer._prefix.equals("UHF_TRM_FEC"))
                        return ESetupUHFResult.WRONG_TRIMTALK_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TT450S_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TT450S_SPC"))
                        return ESetupUHFResult.WRONG_TT450S_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRMM2_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRMM2_SPC"))
                        return ESetupUHFResult.WRONG_TRIMMARK2_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_TRMM3_MOD") ||
                            commandAndAnswer._prefix.equals("UHF_TRMM3_SPC"))
                        return ESetupUHFResult.WRONG_TRIMMARK3_PARAMS;
                    else if (commandAndAnswer._prefix.equals("UHF_SIM_REP"))
                        return ESetupUHFResult.WRONG_REPEATER;
                    else if (commandAndAnswer._prefix.equals("UHF_ON"))
                        return ESetupUHFResult.WRONG_SET_UHF_MODE;
                }
            }
        }

        return ESetupUHFResult.OK;
    }

    /**
     * Both the usa and eu groups are queried whatever the current zone is. A failed command or a
     * null answer leaves that field as the new FHModemParameters object set it.
     */
    public FHModemParameters getFHModemParameters(final char modemLetter) {

        FHModemParameters fhParams = new FHModemParameters();

        final String PREFIX_COMMAND = "print,/par/modem/" + modemLetter + "/fh/";

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        // Zone
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND + "link/zone", "FH_ZONE");
        commands.add(command);
        // Power (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/pwr", "FH_USAPWR");
        commands.add(command);
        // Protocol (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/prot", "FH_USAPROT");
        commands.add(command);
        // The default hop set of the fh modem (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/frule", "FH_USAFRULE");
        commands.add(command);
        // Simplex protocol modulation (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/mod", "FH_USASIMMOD");
        commands.add(command);
        // Simplex protocol scrambling active flag (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/scr", "FH_USASIMSCR");
        commands.add(command);
        // Simplex protocol convolution fec flag (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/fec", "FH_USASIMFEC");
        commands.add(command);
        // Redundancy channels for the FH modems (usa zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/chan/redund", "FH_REDUND");
        commands.add(command);
        // Transmit power (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/pwr", "FH_EUPWR");
                commands.add(command);
        // Receive frequency (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/rfreq", "FH_EURFREQ");
                commands.add(command);
        // Transmit frequency (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/tfreq", "FH_EUTFREQ");
                commands.add(command);
        // Protocol (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/prot", "FH_EUPROT");
                commands.add(command);
        // Simplex protocol modulation (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/mod", "FH_EUSIMMOD");
                commands.add(command);
        // Simplex protocol channel spacing (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/space", "FH_EUSIMSPACE");
                commands.add(command);
        // Simplex protocol scrambling active flag (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/scr", "FH_EUSIMSCR");
         commands.add(command);
        // Simplex protocol convolution fec flag (eu zone)
        command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/fec", "FH_EUSIMFEC");
                commands.add(command);
        // The usa and eu reads are independent, so one failed command does not stop the other
        // answers from being applied.
        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "GETFHPARAMS");
        for(CommandAndAnswer commandAndAnswer : list) {
            if (!commandAndAnswer.isError && commandAndAnswer._answer != null) {
                // Quotes are stripped and whitespace trimmed so the comparisons below see bare
                // values. For example, "\"usa\" " becomes usa.
                String answer = commandAndAnswer._answer.replace("\"", ""); // убираем кавычки
                answer = answer.trim();


                if (commandAndAnswer._prefix.equals("FH_ZONE"))
                    fhParams.zone = answer;
                else if (commandAndAnswer._prefix.equals("FH_USAPWR"))
                    fhParams.usa_parameters.power = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_USAPROT"))
                    fhParams.usa_parameters.protocol = answer;
                else if (commandAndAnswer._prefix.equals("FH_USAFRULE"))
                    fhParams.usa_parameters.frule = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_USASIMMOD"))
                    fhParams.usa_parameters.modulation = answer;
                else if (commandAndAnswer._prefix.equals("FH_USASIMSCR"))
                    fhParams.usa_parameters.scrambling = !answer.equals("0");
                else if (commandAndAnswer._prefix.equals("FH_USASIMFEC"))
                    fhParams.usa_parameters.fec = answer.equals("cnv");
                else if (commandAndAnswer._prefix.equals("FH_REDUND"))
                    fhParams.usa_parameters.redundance = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUPWR"))
                    fhParams.eu_parameters.power = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EURFREQ"))
                    fhParams.eu_parameters.frequency_rx = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUTFREQ"))
                    fhParams.eu_parameters.frequency_tx = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUPROT"))
                    fhParams.eu_parameters.protocol = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUSIMMOD"))
                    fhParams.eu_parameters.modulation = answer;
                else if (commandAndAnswer._prefix.equals("FH_EUSIMSPACE"))
                    fhParams.eu_parameters.channelSpacing = string2int(answer);
                else if (commandAndAnswer._prefix.equals("FH_EUSIMSCR"))
                    fhParams.eu_parameters.scrambling = answer.equals("1");
                else if (commandAndAnswer._prefix.equals("FH_EUSIMFEC"))
                    fhParams.eu_parameters.fec = answer.equals("cnv");
            }
        }
        return fhParams;
    }

    /**
     * Same sequence as for UHF: modem off, zone settings, then mode fh. Returns false on null
     * input, when the modem does not reach "off", or on any failed command with a prefix.
     */
    public boolean setFHModemParameters(FHModemParameters fh, char modemLetter) {
        if (fh == null) {
            Log.e("JAVAD", "ReceiverModel.setFHModemParameters fh == null");
            return false;
        }

        final String PREFIX_COMMAND = "set,/par/modem/" + modemLetter + "/fh/";

        String status = getModemState(modemLetter);
        // проверяем состояние модема
        int attemptCounter = 0;
        // Same init wait as for UHF, at most five 1 s sleeps.
        while (status.equals("init"))
        {
            if (attemptCounter++>=5)
                break;
            sleep_ms(1000);
            status = getModemState(modemLetter);
        }
        if (!status.equals("off")) {
            CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/modem/"+modemLetter+"/mode,off", "OFFFH");
            // если не удалось перейти в состояние out-of-service
            if (answer.isError) {
                return false;
            }
            // запрашиваем статус приемника в течение следующих 5сек
            boolean On = false;
            // Up to 10 polls at 500 ms, about 5 s, which is half the UHF wait.
            for(int i=0; i<10; i++) {
                String s = getModemState(modemLetter);
                if (!s.equals("off")) {
                    sleep_ms(500);
                } else {
                    // значит, что приемник выключен
                    On = true;
                    break;
                }
            }
            if (!On) // если приемник так и не выключился
                return false;
        }

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

        // The zone is always queued first, ahead of any zone group.
        ReceiverCommand command = new ReceiverCommand(PREFIX_COMMAND + "link/zone," + fh.zone, "SETFH_ZONE");
        commands.add(command);

        // "aus" uses the same usa parameter group. A zone other than usa, aus or eu sends only the
        // zone and the mode switch. A null zone throws NullPointerException here.
        if (fh.zone.equals("usa") || fh.zone.equals("aus")) {
            // usa power
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/pwr," + fh.usa_parameters.power, "SETFH_USAPWR");
            commands.add(command);
            // usa protocol
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/prot," + fh.usa_parameters.protocol, "SETFH_USAPROT");
            commands.add(command);
            // usa frule
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/frule," + fh.usa_parameters.frule, "SETFH_USAFRULE");
            commands.add(command);
            // usa modulation
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/mod," + fh.usa_parameters.modulation, "SETFH_USASIMMOD");
            commands.add(command);
            // usa scrambling
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/scr," + (fh.usa_parameters.scrambling ? 1 : 0), "SETFH_USASIMSCR");
            commands.add(command);
            // usa fec
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/protst/sim/fec," + (fh.usa_parameters.fec ? "cnv" : "off"), "SETFH_USASIMFEC");
            commands.add(command);
            // usa redundance
            command = new ReceiverCommand(PREFIX_COMMAND + "link/usa/chan/redund," + fh.usa_parameters.redundance, "SETFH_USAREDUND");
            commands.add(command);
        }

        if (fh.zone.equals("eu")) {
            // eu power
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/pwr," + fh.eu_parameters.power, "SETFH_EUPWR");
            commands.add(command);
            // eu rx frequency
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/rfreq," + fh.eu_parameters.frequency_rx, "SETFH_EUFREQRX");
            commands.add(command);
            // eu tx frequency
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/tfreq," + fh.eu_parameters.frequency_tx, "SETFH_EUFREQTX");
            commands.add(command);
            // eu protocol
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/prot," + fh.eu_parameters.protocol, "SETFH_EUPROT");
            commands.add(command);
            // eu simplex mod
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/mod," + fh.eu_parameters.modulation, "SETFH_EUSIMMOD");
            commands.add(command);
            // eu simplex scrambling
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/scr," + (fh.eu_parameters.scrambling ? 1 : 0), "SETFH_SIMSCR");
            commands.add(command);
            // eu simplex fec
            command = new ReceiverCommand(PREFIX_COMMAND + "link/eu/protst/sim/fec," + (fh.eu_parameters.fec ? "cnv" : "off"), "SETFH_SIMFEC");
            commands.add(command);
        }

        // Turn on fhs modem
        command = new ReceiverCommand("set,/par/modem/" + modemLetter + "/mode,fh", "SETFH_TURNON");
        commands.add(command);

        ArrayList<CommandAndAnswer> list = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "SETFHPARAMS");
        // Every prefix queued above maps to false, so any failed answer with a non-null prefix
        // fails the whole call and later answers are not examined.
        for(CommandAndAnswer commandAndAnswer : list) {
            if (commandAndAnswer.isError) {
                if (commandAndAnswer._prefix != null) {
                    if (commandAndAnswer._prefix.equals("SETFH_ZONE"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPWR"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAPROT"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAFRULE"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USASIMMOD") ||
                            commandAndAnswer._prefix.equals("SETFH_USASIMSCR") ||
                            commandAndAnswer._prefix.equals("SETFH_USASIMFEC"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_USAREDUND"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPWR"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUFREQRX") ||
                             commandAndAnswer._prefix.equals("SETFH_EUFREQTX"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUPROT"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_EUSIMMOD") ||
                            commandAndAnswer._prefix.equals("SETFH_SIMSCR") ||
                            commandAndAnswer._prefix.equals("SETFH_SIMFEC"))
                        return false;
                    else if (commandAndAnswer._prefix.equals("SETFH_TURNON"))
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * this method reads modem info
     */
    public boolean getFHInfo(FHModemParameters fh, char modemVersion) {
        boolean ret = false;
        fh.clearInfo();
        String model_cmd = "print,/par/modem/" + modemVersion + "/mode";
        CommandAnswer model_answer = sendCommandAndReceiveAnswerWithoutQuotas(model_cmd, "MODEMINFO_MODEGET");
        if (!model_answer.isError) {
            // The fh modem info is read only in fh or auto mode. Any other mode is switched to fh
            // for the read and written back afterwards.
            boolean isFirstSet = !(model_answer.answer.equals("fh") || model_answer.answer.equals("auto"));
            if (isFirstSet) {
                String cmd = "set,/par/modem/" + modemVersion + "/mode,fh";
                CommandAnswer modeSetAnswer = sendCommandAndReceiveAnswerWithoutQuotas(cmd, "MODEMINFO_MODESET1");
                if (modeSetAnswer.isError) {
                    // If switching to fh fails, the method returns before any info is read and
                    // sends no restore.
                    return false;
                }
            }
            long time = System.currentTimeMillis();
            // Polls for up to 15000 ms. Each pass that still sees "unknown" sleeps 500 ms, so
            // there are at most about 30 passes plus command time. An interrupt during the sleep
            // is swallowed and polling goes on.
            while (System.currentTimeMillis() - time < 15000) {
                fh.info.model = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/model", "MODEMINFO_MODEL");
                // A null or empty model ends polling at once with false. Only the literal
                // "unknown" leads to a retry.
                if (fh.info.model == null || fh.info.model.length() == 0)
                    break;
                fh.info.id = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/id", "MODEMINFO_ID");
                fh.info.sn = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/sn", "MODEMINFO_SN");
                fh.info.hw = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/hw", "MODEMINFO_HW");
                fh.info.fw = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/fw", "MODEMINFO_FW");
                fh.info.bl = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/bl", "MODEMINFO_BL");
                fh.info.fccid = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/fccid", "MODEMINFO_FCCID");
                fh.info.ic = readModemInfo("print,/par/modem/" + modemVersion + "/fh/inf/ic", "MODEMINFO_IC");
                // Success needs both model and id to differ from "unknown". The other fields keep
                // whatever the last pass read.
                if (!fh.info.model.equals("unknown") && !fh.info.id.equals("unknown")) {
                    ret = true;
                    break;
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // restore the previous modem mode
            if (isFirstSet) {
                // The restore writes back the raw text of the first print. It runs whether the
                // read succeeded, timed out or stopped on an empty model, and its answer is
                // ignored.
                String cmd = "set,/par/modem/" + modemVersion + "/mode," + model_answer.answer;
                sendCommandAndReceiveAnswerWithoutQuotas(cmd, "MODEMINFO_MODESET2");
            }
            return ret;
        }
        return false;
    }

    /**
     * this method reads csd parameters
     */
    public CSDParameters getCSDParameters(char modemVersion) {
        CSDParameters csd = new CSDParameters();
        String coreCommand = "/par/modem/" + modemVersion + "/";
        CommandAnswer phoneAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "dial",
                "CSD_PHONE");
        if (!phoneAnswer.isError) {
            // Each field is overwritten only by a non-error, non-empty answer. Otherwise it keeps
            // the CSDParameters default.
            if (phoneAnswer.answer != null && phoneAnswer.answer.length() > 0)
                csd.phone = phoneAnswer.answer;
        }
        CommandAnswer ACBSAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "at/cbst/speed",
                "CSD_CBSTS");
        if (!ACBSAnswer.isError) {
            if (ACBSAnswer.answer != null && ACBSAnswer.answer.length() > 0)
                csd.ACBSTDataRate = string2int(ACBSAnswer.answer);
        }
        CommandAnswer modeAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "mode",
                "CSD_MODE");
        if (!modeAnswer.isError) {
            if (modeAnswer.answer != null && modeAnswer.answer.length() > 0)
                csd.mode = modeAnswer.answer;
        }
        CommandAnswer simAnswer = sendCommandAndReceiveAnswerWithoutQuotas("print," + coreCommand + "sim", "CSD_SIM");
        if (!simAnswer.isError) {
            if (simAnswer.answer != null && simAnswer.answer.length() > 0)
                csd.simCard = string2int(simAnswer.answer);
        }
        return csd;
    }

    /**
     * this method sets csd parameters
     */
    public boolean setCSDParameters(CSDParameters csd, char modemVersion) {
        // A null csd sends nothing.
        if (csd == null) {
            Log.e("RECEIVER", "ReceiverModel.setCSDParameters csd == null");
            return false;
        }
        String coreCommand = "set,/par/modem/" + modemVersion + "/";
        // Only the phone number is sent in double quotes. All four sets are always sent, and the
        // result is true only if none reported an error.
        CommandAnswer phoneAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "dial,\"" + csd.phone + "\"", "SETCSD_PHONE");
        CommandAnswer ACBSAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "at/cbst/speed," + csd.ACBSTDataRate, "SETCSD_CBSTS");
        CommandAnswer modeAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "mode," + csd.mode, "SETCSD_MODE");
        CommandAnswer simAnswer = sendCommandAndReceiveAnswer(
                coreCommand + "sim," + csd.simCard, "SETCSD_SIM");
        return !phoneAnswer.isError && !ACBSAnswer.isError && !modeAnswer.isError && !simAnswer.isError;
    }

    /**
     * this method reads CSD info
     */
    public boolean getCSDInfo(CSDParameters csd, char modemVersion) {
        boolean ret = false;
        csd.clearInfo();
        String modeCommand = "print,/par/modem/" + modemVersion + "/mode";
        CommandAnswer modeCommandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(modeCommand, "MODEMINFO_MODEGET");
        if (!modeCommandAnswer.isError) {
            // Master and slave are kept as they are. Any other mode is set to master for the read
            // and restored after the loop.
            boolean isModeInMasterOrSlave = modeCommandAnswer.answer.equals("master")
                    || modeCommandAnswer.answer.equals("slave");
            if (!isModeInMasterOrSlave) {
                String modeSetCommand = "set,/par/modem/" + modemVersion + "/mode,master";
                CommandAnswer modeSetCommandAnswer = sendCommandAndReceiveAnswerWithoutQuotas(modeSetCommand,
                        "MODEMINFO_MODESET1");
                if (modeSetCommandAnswer.isError)
                    return false;
            }
            long time = System.currentTimeMillis();
            while (System.currentTimeMillis() - time < 15000) {
                csd.info.vendor = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/vendor",
                        "MODEMINFO_VENDOR");
                // A null or empty vendor ends the loop with false. "unknown" in vendor or model
                // sleeps 500 ms and retries within the 15000 ms window.
                if (csd.info.vendor != null && csd.info.vendor.length() != 0) {
                    csd.info.model = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/model",
                            "MODEMINFO_MODEL");
                    csd.info.revision = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/rev",
                            "MODEMINFO_REVISION");
                    csd.info.sn = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/sn", "MODEMINFO_SN");
                    csd.info.fccid = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/fccid",
                            "MODEMINFO_FCCID");
                    csd.info.ic = readModemInfo("print,/par/modem/" + modemVersion + "/dev/inf/ic", "MODEMINFO_IC");
                    if (csd.info.vendor.equals("unknown") || csd.info.model.equals("unknown")) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        ret = true;
                        break;
                    }
                } else
                    break;
            }
            // restore the previous modem mode
            if (!isModeInMasterOrSlave) {
                String modeSetCommand = "set,/par/modem/" + modemVersion + "/mode,"
                        + modeCommandAnswer.answer;
                sendCommandAndReceiveAnswerWithoutQuotas(modeSetCommand, "MODEMINFO_MODESET2");
            }
            return ret;
        }
        return false;
    }

    /**
     * this method reads rover-base links settings from the receiver
     */
    public RoverRTKBaseParameters getRoverRTKBaseParameters() {
        RoverRTKBaseParameters rb = new RoverRTKBaseParameters();
        CommandAnswer baseIDAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/stid/got", "RBASE_ID");
        if (!baseIDAnswer.isError) {
            try {
                // A non-numeric station id becomes 0. An error answer leaves the default
                // untouched.
                rb.baseid = Integer.parseInt(baseIDAnswer.answer);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                rb.baseid = 0;
            }
        }
        CommandAnswer posOnAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/valid",
                "RBASE_POS");
        if (!posOnAnswer.isError) {
            // Coordinates are queried only when the valid flag reads exactly "on".
            if (posOnAnswer.answer.equals("on")) {
                CommandAnswer posGeoAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/pos/got/gps/geo",
                        "RBASE_POSGEO");
                if (!posGeoAnswer.isError) {
                    String answer = posGeoAnswer.answer;
                    String[] parts = answer.split("\\,");
                    // Expects exactly four comma-separated fields, as in "{W84,lat,lon,123.4}".
                    // The datum drops the leading brace ("W84") and the altitude drops the
                    // trailing one (123.4). Any other count leaves the position unset.
                    if (parts.length == 4) {
                        rb.datum = parts[0].replace("{", "");
                        String strLatitude = parts[1];
                        String strLongitude = parts[2];
                        String strAltitude = parts[3];
                        rb.latitude = parseBaseCoordinate(strLatitude, 'S');
                        rb.longitude = parseBaseCoordinate(strLongitude, 'W');
                        try {
                            rb.altitude = Double.parseDouble(strAltitude.replace("}", ""));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // hasPosition and guid are set even when the altitude failed to parse. In
                        // that case guid is built from the altitude as it stood before.
                        rb.hasPosition = true;
                        rb.guid = new BaseGUID(rb.latitude, rb.longitude, rb.altitude);
                    }
                }
            }
        }
        CommandAnswer baseAntennaIdAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/id",
                "RBASE_ANTENNAID");
        if (!baseAntennaIdAnswer.isError) {
            rb.antennaID = baseAntennaIdAnswer.answer;
        }
        CommandAnswer baseAntennaSN = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/sernum",
                "RBASE_ANTENNASN");
        if (!baseAntennaSN.isError) {
            rb.antennaSerial = baseAntennaSN.answer;
        }
        CommandAnswer baseAntennaHGT = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/m_offs",
                "RBASE_ANTENNAHGT");
        if (!baseAntennaHGT.isError) {
            String answer = baseAntennaHGT.answer;
            answer = answer.replace("{", "");
            answer = answer.replace("}", "");
            String[] parts = answer.split("\\,");
            // After both braces are stripped, the four fields are position type, east offset,
            // north offset and height. Each number is parsed on its own, so one bad value leaves
            // only that field unchanged.
            if (parts.length == 4) {
                rb.positionType = parts[0];
                try {
                    rb.antennaOffsetEast = Double.parseDouble(parts[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    rb.antennaOffsetNorth = Double.parseDouble(parts[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    rb.antennaHeight = Double.parseDouble(parts[3]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The antenna setup is queried only when the offset query succeeded.
            CommandAnswer antennaTypeAnswer = sendCommandAndReceiveAnswer("print,/par/rover/base/ant/got/setup",
                    "RBASE_ANTENNAHGTTYPE");
            if (!antennaTypeAnswer.isError) {
                try {
                    rb.antennaSetup = Integer.parseInt(antennaTypeAnswer.answer);
                    // A negative value is folded into 0..255, for example -1 becomes 255 and -128
                    // becomes 128.
                    if (rb.antennaSetup < 0)
                        rb.antennaSetup += 256;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        }
        return rb;
    }

    /**
     * this method sends the "dm" command to the receiver
     */
    public boolean dm() {
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm", "DM");
        return !dmAnswer.isError;
    }

    /**
     * this method sends the "dm" command for the given port to the receiver
     */
    public boolean dm(String port) {
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm," + port, "DMP");
        return !dmAnswer.isError;
    }

    /**
     * this method reads the receiver model if it is not known yet and passes it to the work thread
     */
    public void checkReceiverModel() {
        // A null or empty model counts as not yet read. An empty reply is therefore queried again
        // on every model check, and the work thread is told only when a query runs.
        if (_receiver_model == null || _receiver_model.length() == 0) {
            _receiver_model = getReceiverModel();
            if (_threadReceiverWork != null) {
                _threadReceiverWork.setReceiverModel(_receiver_model);
            }
        }
    }

    /**
     * @return true if the receiver is Triumph-1
     */
    public boolean isTriumph1() {
        checkReceiverModel();
        // Also true for TRIUMPH_1M and MAXOR, so a TRIUMPH_1M receiver passes both this and
        // isTriumph1M.
        return _receiver_model != null && _receiver_model.length() > 0 &&
                (_receiver_model.equals("TRIUMPH1") || _receiver_model.equals("TRIUMPH_1M")
                        || _receiver_model.equals("MAXOR"));
    }

    /**
     * @return true if the receiver is Triumph-1M
     */
    public boolean isTriumph1M() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH_1M");
    }

    /**
     * @return true if the receiver is Triumph-2
     */
    public boolean isTriumph2() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH2");
    }

    /**
     * @return true if the receiver is Sigma
     */
    public boolean isSigma() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("SIGMA");
    }

    /**
     * @return true if the receiver is Omega
     */
    public boolean isOmega() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("OMEGA");
    }

    /**
     * @return true if the receiver is GisMore
     */
    public boolean isGisMore() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("GISMORE");
    }

    /**
     * @return true if the receiver is Triumph-LS2
     */
    public boolean isTriumphLS() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TR_LS2");
    }

    /**
     * @return true if the receiver is a Maxor
     */
    public boolean isMaxor() {
        checkReceiverModel();
        // MAXOR must be a prefix, while HIPER, GB500 and GB1000 may appear anywhere. The exact
        // model "MAXOR" also passes isTriumph1.
        return _receiver_model != null && _receiver_model.length() > 0 &&
                (_receiver_model.indexOf("MAXOR") == 0 ||
                        _receiver_model.indexOf("HIPER") != -1 ||
                        _receiver_model.indexOf("GB500") != -1 ||
                        _receiver_model.indexOf("GB1000") != -1);
    }

    /**
     * @return true if the receiver is Alpha
     */
    public boolean isAlpha() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("ALPHA");
    }

    /**
     * @return true if the receiver is Alpha-2
     */
    public boolean isAlpha2() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("ALPHA2");
    }

    /**
     * @return true if the receiver is Triumph-3
     */
    public boolean isTriumph3() {
        checkReceiverModel();
        return _receiver_model != null && _receiver_model.length() > 0 &&
                _receiver_model.equals("TRIUMPH3");
    }


    /**
     * @return true if the receiver has an IMU
     */
    public boolean hasIMU() {
        // Only -1 triggers the query. After that the result is cached and no further command is
        // sent.
        if (_hasIMU == -1) {
            checkIMU();
        }
        return _hasIMU == 1;
    }

    /**
     * check IMU existence in the receiver
     */
    public void checkIMU() {
        CommandAnswer imuHeightAnswer = sendCommandAndReceiveAnswer("print,imu/height", "IMU");
        // Presence is inferred only from whether printing imu/height succeeds. The answer text is
        // not looked at.
        _hasIMU = imuHeightAnswer != null && !imuHeightAnswer.isError ? 1 : 0;
    }

    /**
     * @return true if the receiver's IMU has a tilt
     */
    public boolean hasIMUTilt() {
        // Same tri-state caching as hasIMU, based on whether printing imu/mode succeeds.
        if (_hasIMUTilt == -1) {
            checkIMTilt();
        }
        return _hasIMUTilt == 1;
    }

    /**
     * check IMU tilt in the receiver
     */
    public void checkIMTilt() {
        CommandAnswer imuTiltAnswer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUTILT");
        _hasIMUTilt = imuTiltAnswer != null && !imuTiltAnswer.isError ? 1 : 0;
    }

    /**
     * check receiver board
     */
    public void checkReceiverBoard() {
        // Like the model, a null or empty board is fetched again on every check.
        if (_receiver_board == null || _receiver_board.length() == 0) {
            _receiver_board = getReceiverBoard();
        }
    }

    /**
     * check for DUO
     */
    public boolean isDuo() {
        checkReceiverBoard();
        // A substring match, so any board name containing "DUO" counts.
        return _receiver_board != null && _receiver_board.length() > 0 && _receiver_board.indexOf("DUO") != -1;
    }

    /**
     * check for Quattro
     */
    public boolean isQuattro() {
        checkReceiverBoard();
        return _receiver_board != null && _receiver_board.length() > 0 && _receiver_board.indexOf("QUA") != -1;
    }


    /**
     * this method restores the previous connection settings
     */
    @Override
    public boolean enableMessagesForStatusBarWithPreviousMessages() {
        restoreConnectionSettings();
        // Returns true whatever restoreConnectionSettings achieves.
        return true;
    }

    /**
     * this method turns on the messages needed for a survey
     */
    public boolean enableMessagesForSurvey(boolean is5Hz) {
        ReceiverWorkThread.CSFromVRS csFromVRS = isUseCSFromVrs();
        return enableMessagesForStatusBar(csFromVRS, is5Hz, false);
    }

    /**
     * this method turns on the messages needed for a fast trajectory collection
     */
    public boolean enableMessagesForFastTrajectory() {
        ReceiverWorkThread.CSFromVRS csFromVRS = isUseCSFromVrs();
        // Fast trajectory always uses the 0.2 s interval and the GGA-only set.
        return enableMessagesForStatusBar(csFromVRS, true, true);
    }

    /**
     * this method turns on JPS message(s) that use them as quality indicators
     */
    public boolean enableMessagesForStatusBar(ReceiverWorkThread.CSFromVRS csFromVRS, boolean is5Hz,
                                              boolean ggaForTrajectory) {
        // Without a work thread, nothing is sent and no state is changed.
        if (_threadReceiverWork == null) {
            return false;
        }
        _is5Hz = is5Hz;
        // The value is the message interval in seconds: 0.2 s gives 5 messages per second, 1 gives
        // one.
        String deltaTimeMessage = is5Hz ? ":0.2" : ":1";
        _threadReceiverWork.setUseCSFromVrs(csFromVRS);
        _threadReceiverWork.setIsGGA(ggaForTrajectory);
        // Records which message set to enable again after a reconnect. The GGA-only branch below
        // overrides it with EM_GGA.
        _enableMessagesAfterReconnect = csFromVRS == ReceiverWorkThread.CSFromVRS.RTCM3 ?
                EEnableMessages.EM_MESSAGES_STATUS_BAR_VRS :
                EEnableMessages.EM_MESSAGES_STATUS_BAR;
        boolean ret = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        // dm is put first in the batch, the same command disableMessagesForStatusBar uses to stop
        // output. The em commands after it then form the new set.
        commands.add(new ReceiverCommand("dm", "DM0"));
        if (!ggaForTrajectory) {
            commands.add(new ReceiverCommand("em,,jps/{RT,RD}" + deltaTimeMessage, "EM1"));
            commands.add(new ReceiverCommand("em,,jps/PG" + deltaTimeMessage, "EM2"));
            switch (csFromVRS) {
                case RTCM3:
                    commands.add(new ReceiverCommand("em,,jps/mp" + deltaTimeMessage, "EM3"));
                    break;
            }
            commands.add(new ReceiverCommand("em,,jps/{VG,SG,SP,PS,DP}" + deltaTimeMessage, "EM4"));
            commands.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM5"));
            // These model checks may query the receiver for its model the first time they run.
            if (isTriumph1M() || isTriumph2() || isTriumph3())
                commands.add(new ReceiverCommand("em,,jps/MR:0.1", "EM6A"));
            commands.add(new ReceiverCommand("em,,jps/EE" + deltaTimeMessage, "EM7"));
            commands.add(new ReceiverCommand("em,,jps/DL:1", "EM8"));
            commands.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
            if (isTriumph3() && _useIMU) {
                commands.add(new ReceiverCommand("em,,jps/pE:0.2", "EM9A"));
            }
        } else {
            // Trajectory mode emits only GGA, every 0.1 s, instead of the full set.
            commands.add(new ReceiverCommand("em,,nmea/GGA:0.1", "EMGGA"));
            _enableMessagesAfterReconnect = EEnableMessages.EM_GGA;
        }
        // Only WGS84 and RTCM3 change the datum and grid. Any other value sends no datum or grid
        // command.
        switch (csFromVRS) {
            case WGS84:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
        }
        // The whole batch is sent before any answer is checked, so a failure does not stop later
        // commands.
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
                commands.toArray(new ReceiverCommand[0]), "EM");
        for (CommandAndAnswer answer : answers) {
            // Any error answer fails the call unless its prefix is null or "UPSAMPL".
            if (answer.isError && answer._prefix != null && !answer._prefix.equals("UPSAMPL")) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * this method turns off JPS message(s) that uses them as quality indicators
     */
    public boolean disableMessagesForStatusBar() {
        // The reconnect choice is cleared before dm is sent, so nothing is enabled again after a
        // reconnect even if dm fails.
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        CommandAnswer dmAnswer = sendCommandAndReceiveAnswer("dm", "DM1");
        return !dmAnswer.isError;
    }

    /**
     * this method turns on JPS message(s) that use them as quality indicators
     */
    public boolean enableMessagesForStakeout(ReceiverWorkThread.CSFromVRS csFromVRS) {
        // Any value other than WGS84 is recorded as the VRS stakeout set. The status bar method
        // tests for RTCM3 instead.
        _enableMessagesAfterReconnect = csFromVRS == ReceiverWorkThread.CSFromVRS.WGS84 ?
                EEnableMessages.EM_MESSAGES_STAKEOUT :
                EEnableMessages.EM_MESSAGES_STAKEOUT_VRS;
        boolean ret = true;
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand("dm", "DM0"));
        // Unlike the status bar method, a missing work thread does not stop the commands from
        // being sent.
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setUseCSFromVrs(csFromVRS);
        }
        // Stakeout always uses the 0.2 s interval and ignores _is5Hz.
        commands.add(new ReceiverCommand("em,,jps/{RT,RD,VG,SG,SP,PS,DP}" + ":0.2", "EM1"));
        commands.add(new ReceiverCommand("em,,jps/PG" + ":0.2", "EM2"));
        switch (csFromVRS) {
            case RTCM3:
                commands.add(new ReceiverCommand("em,,jps/mp" + ":0.2", "EM3"));
                break;
        }
        if (isTriumph1M() || isTriumph2() || isTriumph3())
            commands.add(new ReceiverCommand("em,,jps/MR:0.1", "EM2"));
        commands.add(new ReceiverCommand("em,,jps/mu:{,,,0}", "EM4"));
        commands.add(new ReceiverCommand("em,,jps/EE:0.2", "EM3"));
        commands.add(new ReceiverCommand("em,,jps/DL:1", "EM3"));
        commands.add(new ReceiverCommand("em,,nmea/GGA:5", "EMGGA"));
        switch (csFromVRS) {
            case WGS84:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,W84", "DATUMW84"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,UTM", "GRIDUTM"));
                break;
            case RTCM3:
                commands.add(new ReceiverCommand("set,/par/pos/datum/cur,GOT", "DATUMGOT"));
                commands.add(new ReceiverCommand("set,/par/pos/grid/cur,GOT", "GRIDGOT"));
                break;
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(
                commands.toArray(new ReceiverCommand[0]), "EM");
        for (CommandAndAnswer answer : answers) {
            if (answer.isError && answer._prefix != null && !answer._prefix.equals("UPSAMPL")) {
                ret = false;
                break;
            }
        }
        return ret;
    }


    /**
     * OPTIONS marks an error answer whose text contains "option".
     */
    public enum ECommandResult {
        OK, ERROR, OPTIONS,
    }

    public boolean enableMessagesForCalibration() {
        // The disable call resets _enableMessagesAfterReconnect to EM_NOTHING, so EM_CALIBRATION
        // must be assigned after it. On models other than Triumph2, Triumph1M or Triumph3 the
        // field stays EM_CALIBRATION even though the method returns false.
        disableMessagesForCalibration();
        _enableMessagesAfterReconnect = EEnableMessages.EM_CALIBRATION;
        if (isTriumph2() || isTriumph1M() || isTriumph3()) {
            String command = "em,,jps/{RT,RD,MR,EE}:0.1";
            String prefix = "EMC1";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            return !answer.isError;
        }
        return false;
    }

    public boolean disableMessagesForCalibration() {
        _enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
        String command = "dm,,jps/{RT,RD,EE}";
        String prefix = "DMC1";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (isTriumph2() || isTriumph1M() || isTriumph3()) {
            command = "dm,,jps/MR";
            prefix = "DMC2";
            sendCommandAndReceiveAnswer(command, prefix);
        }
        // The result reflects only the first command. The answer to the MR disable is ignored.
        return !answer.isError;
    }

    public void setEnableNtripData(boolean enableNtripData) {
        _enableNtripData = enableNtripData;
    }

    public boolean sendNtripData(byte[] cData, char cport, FileOutputStream fos) {
        // False is returned when there is no work thread or NTRIP forwarding is disabled.
        if ((_threadReceiverWork != null) && _enableNtripData) {
            byte[] cBufferToSend = wrapSourceData(cData, cport);
            boolean result = false;
            if (_threadReceiverWork != null) {
                result = _threadReceiverWork.writeExternal(cBufferToSend);
            }
            // A failure writing to fos is only printed. The return value reflects the write to the
            // work thread alone.
            if (fos != null) {
                try {
                    fos.write(cBufferToSend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        } else {
            return false;
        }
    }

    // Wraps the data into framed packets of at most 128 data bytes each, addressed to the given port.
    public byte[] wrapSourceData(byte[] cData, char cport) {
        final int maxDataLen = 128;

        byte[] cBufferToSend = null;

        int cSize = cData.length;
        // Empty input skips the loop, so the method returns null rather than an empty array.
        for (int i = 0; i < cSize; i += maxDataLen) {
            int len = cSize - i;
            if (len > maxDataLen) {
                len = maxDataLen;
            }
            // The length field counts the data bytes plus 1 plus 2, matching the single port
            // character and the two checksum hex digits. For example, a 300-byte input gives
            // chunks of 128, 128 and 44 bytes, with headers ">>083", ">>083" and ">>02F".
            int packetLength = len + 1 + 2;
            byte[] cHeader = String.format(">>%03X%c", packetLength, cport).getBytes();
            byte[] cBuffer = addFromArray(cHeader, cData, i, len);
            // The checksum covers the header and data only. It is appended afterwards as two
            // uppercase hex digits and a newline.
            int checksum = ReceiverMessage.computeCheckSum(cBuffer, cBuffer.length);
            byte[] cChecksum = String.format("%02X\n", checksum).getBytes();
            cBuffer = combineArrays(cBuffer, cChecksum);

            if (cBufferToSend != null) {
                cBufferToSend = combineArrays(cBufferToSend, cBuffer);
            } else {
                cBufferToSend = cBuffer;
            }
        }
        return cBufferToSend;
    }

    public byte[] combineArrays(byte[] first, byte[] second) {
        byte[] newArr = new byte[first.length + second.length];
        System.arraycopy(first, 0, newArr, 0, first.length);
        System.arraycopy(second, 0, newArr, first.length, second.length);
        return newArr;
    }

    /**
     * Copies len bytes of addArr starting at startPos after source. A range beyond addArr throws.
     */
    public byte[] addFromArray(byte[] source, byte[] addArr, int startPos, int len) {
        int combineLen = source.length + len;
        byte[] newArr = new byte[combineLen];
        System.arraycopy(source, 0, newArr, 0, source.length);
        System.arraycopy(addArr, startPos, newArr, source.length, len);
        return newArr;
    }

    public byte ComputeChecksum(byte[] cBuffer, int cStart, int cLen) {
        byte cCheckSum = 0;
        for (; cLen > 0; cLen--) {
            // cStart and cLen are parameter copies, so the caller's values are unchanged. Each
            // byte is XORed with the running sum after RotLeft, and the result gets one more
            // RotLeft.
            cCheckSum = (byte) (cBuffer[cStart++] ^ RotLeft(cCheckSum));
        }
        return RotLeft(cCheckSum);
    }

    public boolean enterAIM(String cortype, String aimport) {
        // The port is recorded before any command is sent, so exitAIM uses it even when entry
        // fails. It is written without a leading slash because "/par/" is prepended.
        _last_aim_port = aimport;
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(new ReceiverCommand[] {

                new ReceiverCommand("set,/par/cur/term/jps/0,{nscmd,37,n,\"\"}", "AIM1"),

                new ReceiverCommand("set,/par/cur/term/jps/1,{" + cortype + ",-1,y,/" + aimport + "}", "AIM2"),

                new ReceiverCommand("set,/par/cur/term/jps/2,{none,-1,n,\"\"}", "AIM3"),

                new ReceiverCommand("set,/par/" + aimport + "/imode," + cortype, "AIM4"),

                new ReceiverCommand("set,/par/cur/term/imode,jps", "AIM5") },

                "AIM");

        // Any single failed step makes the whole entry fail. Steps after a failure have still been
        // sent.
        for (CommandAndAnswer answer : answers) {
            if (answer.isError) {
                return false;
            }
        }
        return true;
    }

    public boolean exitAIM() {
        // Both commands are always sent. The result is true only if both succeed.
        CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/cur/term/imode,cmd", "AIM_EXIT");
        CommandAnswer answer1 = sendCommandAndReceiveAnswer("set,/par/" + _last_aim_port + "/imode,cmd", "DM0");
        return !answer.isError && !answer1.isError;
    }

    public void stopRTK() {

        // Message output is disabled on each port before the TCP client, AIM and modems are
        // switched off. The ports' input modes are returned to cmd last. No step's result is
        // checked.
        dm("/dev/blt/b");
        dm("/dev/ser/a");

        if (!isTriumph3()) {
            dm("/dev/ser/b");
        }

        if (isTriumph1()) {
            dm("/dev/ser/c");
            dm("/dev/ser/d");
        } else if (isSigma()) {
            dm("/dev/ser/c");
        } else if (isOmega() || isTriumph3()) {
            dm("/dev/mdm/a");
        }
        dm("/dev/tcpcl/a");

        setTCPClientMode("off");

        exitAIM();

        if (isOmega() || isTriumph3()) {
            setPortMode("modem/a", "off");
        }
        setPortMode("modem/b", "off");
        if (isTriumph1()) {
            boolean needChangeMode = true;
            // On Triumph1 with no Bluetooth device, modem c is left alone when it is already in
            // gprs, off or cdma mode.
            if (_lastBluetoothDevice == null) {
                String modemMode = getModemMode('c');
                if (modemMode.equals("gprs") ||
                        modemMode.equals("off") ||
                        modemMode.equals("cdma")) {
                    needChangeMode = false;
                }
            }
            if (needChangeMode) {
                setPortMode("modem/c", "off");
            }

            setPortMode("modem/d", "off");
        }

        setPortInputMode("dev/tcpcl/a", "cmd");
        setPortInputMode("dev/blt/b", "cmd");
        setPortInputMode("dev/ser/a", "cmd");

        if (!isTriumph3()) {
            setPortInputMode("dev/ser/b", "cmd");
        }

        if (isTriumph1()) {
            setPortInputMode("dev/ser/c", "cmd");
            setPortInputMode("dev/ser/d", "cmd");
        } else if (isSigma()) {
            setPortInputMode("dev/ser/c", "cmd");
        } else if (isOmega() || isTriumph3()) {
            setPortInputMode("dev/mdm/a", "cmd");
        }

    }

    public void setAntennaHeight(double antennaHeightAPC) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setAntennaHeight(antennaHeightAPC);
        }
    }

    public void setUseCompassLevelsFromController(boolean prevIsUseCompassLevelsFromController) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setUseCompassLevelsFromController(prevIsUseCompassLevelsFromController);
        }
        // The flag is recorded even when there is no work thread to pass it to.
        _previsUseCompassLevelsFromController = prevIsUseCompassLevelsFromController;
    }

    public void setDoPositionCorrectionByLevels(boolean doPositionCorrectionByLevels) {
        if (_threadReceiverWork != null) {
            _threadReceiverWork.setDoPositionCorrectionByLevels(doPositionCorrectionByLevels);
        }
        // The flag is recorded even when there is no work thread to pass it to.
        _previsDoPositionCorrectionByLevels = doPositionCorrectionByLevels;
    }

    public boolean isCompassLevelsOAFAvailable() {
        String command = "print,/par/opts/EDEV/cur";
        String prefix = "EDEV";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        int res;
        try {
            res = Integer.parseInt(answer.answer.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        // Both bit 1 and bit 2 must be set. For example, 3 or 7 gives true, while 1 or 2 gives
        // false. A non-numeric answer gives false.
        return (res & 1) != 0 && (res & 2) != 0;
    }

    public boolean isCompassAndLevelsAvailable() {
        // Availability is probed by actually setting the declination parameter, so a successful
        // check changes the receiver setting.
        String command = "set,/par/dev/compass/declin,yes";
        String prefix = "COMPASS2";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;
    }

    public boolean isCompassAvailable() {
        // Triumph3 reports false without sending anything.
        if (isTriumph3()) {
            return false;
        }
        return isCompassAndLevelsAvailable();
    }

    public boolean isCompassCalibrated() {
        String command = "print,/par/dev/compass/calibr/result";
        String prefix = "COMPASS_OK";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (!answer.isError && answer.answer.equals("y")) {
            return true;
        } else {
            // If the receiver does not confirm calibration, the method falls back to true when the
            // controller has inclination and a previous orientation was stored.
            return JMTBranches.hasInclinationInController() && (_prevOrientation0 != null);
        }
    }

    public boolean isLevelsCalibrated() {
        String command = "print,/par/dev/accel/calib/result";
        String prefix = "LEVELS_OK";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (!answer.isError && answer.answer.equals("y")) {
            return true;
        } else {
            return JMTBranches.hasInclinationInController() && (_prevOrientation0 != null);
        }
    }

    public ECommandResult startCompassCalibration() {
        {
            String command = "set,/par/dev/compass/init,y";
            String prefix = "CALIB_COMPASS_1";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                // An error answer mentioning "option" is reported as OPTIONS. Any other error is
                // reported as ERROR.
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        {
            String command = "set,/par/dev/compass/varnb,30";
            String prefix = "CALIB_COMPASS_2";
            // The answer to the sample-count setting is ignored. Only the init and calibr steps
            // can fail the method.
            sendCommandAndReceiveAnswer(command, prefix);
        }
        {
            String command = "set,/par/dev/compass/calibr,y";
            String prefix = "CALIB_COMPASS_3";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        return ECommandResult.OK;
    }

    public int getCompassCalibrationProgress() {
        // Returns -1 on an error answer or a non-numeric answer. The answer is parsed without
        // trimming.
        int res = -1;
        String command = "print,/par/dev/compass/calibr/progr";
        String prefix = "CALIB_COMPASS";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        return res;
    }

    public boolean getCompassCalibrationProgress50() {
        String command = "print,/par/dev/compass/calibr/iscollected";
        String prefix = "CALIB_COMPASS_50";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        // Only an exact "y" counts. Errors give false.
        return answer.answer.equals("y");
    }

    public boolean getCompassCalibrationProgress100() {
        String command = "print,/par/dev/compass/calibr/ischecked";
        String prefix = "CALIB_COMPASS_100";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return false;
        }
        return answer.answer.equals("y");
    }

    public double[] getCompassCalibrationParameters() {
        String command = "print,/par/dev/compass/calib/prm";
        String prefix = "CALIB_COMPASS_CHECK_PAR";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return null;
        }
        // The braces are stripped and the text is split on commas. Anything other than exactly 10
        // fields yields null. A field that does not parse becomes NaN in its slot rather than
        // failing the whole result.
        String[] str = answer.answer.trim().replace("{", "").replace("}", "").split("\\,");
        if (str == null || str.length != 10) {
            return null;
        }
        double res[] = new double[str.length];
        for (int i = 0; i < str.length; i++) {
            res[i] = stringToDouble(str[i]);
        }
        return res;
    }

    /**
     * Returns NaN for null or for text that is not a number, so callers check with Double.isNaN.
     */
    public double stringToDouble(String str) {
        if (str == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public boolean saveCompassCalibration() {
        String command = "set,/par/dev/compass/save,yes";
        String prefix = "CALIB_COMPASS_100";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;
    }

    public boolean isGyroscopeCalibrated() {
        String command = "print,/par/imu/calib/state";
        String prefix = "GYRO";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            if (answer.isError) {
                return false;
            }
        }
        if (!answer.answer.equals("ready")) {
            return false;
        }

        String str = getGyroCalibration();
        // An empty answer or an all-zero offset triple counts as not calibrated, even when the
        // state is "ready".
        if (str.length() == 0 || str.equals("{0.000,0.000,0.000}")) {
            return false;
        }

        return true;

    }

    public boolean startGyroCalibration() {
        boolean res = setMsints(10, 10);

        String command = "set,imu/calib/epochs,500";
        String prefix = "CALIB_GYRO_PREP";
        sendCommandAndReceiveAnswer(command, prefix);

        command = "set,imu/mode,calib,on";
        prefix = "CALIB_GYRU";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        return !answer.isError || (res && !answer.isError);
    }

    public String getGyroCalibration() {
        String command = "print,imu/goffs/data";
        String prefix = "CALIB_Data";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        if (answer.isError) {
            return "";
        } else {
            return answer.answer.trim();
        }
    }

    public double getGyroCalibrationProgress() {
        String command = "print,/par/imu/calib/progress";
        String prefix = "CALIB_Prg";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            String answer_stripb = answer.answer.replace("{", "");
            String answer_stripe = answer_stripb.replace("}", "");
            String answer_strip = answer_stripe.trim();
            // The answer is expected as "{a,b}" and the result is 100*b/a. For example,
            // "{500,125}" gives 25.0. If a is 0 the result is Infinity or NaN. An error gives -1,
            // and a malformed answer gives 0.0.
            String[] args = answer_strip.split("\\,");
            if (args != null && args.length >= 2) {
                double i0 = Double.parseDouble(args[0]);
                double i1 = Double.parseDouble(args[1]);
                return (100.0 * i1) / i0;
            }
        } catch (NumberFormatException e) {
        }
        return 0.0;
    }

    public String getIMUCalibrationStatus() {
        String command = "print,/par/imu/calib/state";
        String prefix = "IMU_State";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);

        if (answer.isError) {
            return "";
        } else {
            return answer.answer;
        }

    }

    public ECommandResult startLevelsCalibration(int edge) {
        // Edges are numbered 1 to 6 here, but the receiver uses 0 to 5, so the command carries
        // edge - 1.
        if (edge < 1 || edge > 6) {
            return ECommandResult.ERROR;
        }
        if (edge == 1) {
            String command = "print,/par/dev/accel/calib/result";
            String prefix = "CALIB_LEVEL_INIT";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            // The accelerometer is re-initialised only when starting edge 1 and the receiver does
            // not already report "y". The init answer is ignored.
            if (answer.isError || !answer.answer.trim().equals("y")) {
                command = "set,/par/dev/accel/init,y";
                prefix = "CALIB_LEVEL_INIT";
                sendCommandAndReceiveAnswer(command, prefix);
            }
        }
        {
            String command = "set,/par/dev/accel/calibr," + (edge - 1) + ",y";
            String prefix = "CALIB_LEVEL_EDGE" + edge;
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                if (answer.answer.contains("option")) {
                    return ECommandResult.OPTIONS;
                } else {
                    return ECommandResult.ERROR;
                }
            }
        }
        return ECommandResult.OK;
    }

    public int getLevelsCalibrationProgress(int edge) {
        int res = -1;
        if (edge < 1 || edge > 6) {
            return -1;
        }
        String command = "print,/par/dev/accel/calibr/progr/" + (edge - 1);
        String prefix = "CALIB_LEVELS" + edge;
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        return res;
    }

    public int getLevelsOrientationEdge() {
        int res = -1;
        String command = "print,/par/dev/accel/calibr/orient";
        String prefix = "CALIB_LEVELS_EDGE";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        if (answer.isError) {
            return -1;
        }
        try {
            res = Integer.parseInt(answer.answer);
        } catch (NumberFormatException e) {
            res = -1;
        }
        // The receiver's 0-based edge is converted to 1-based, so 2 becomes 3. Negative values,
        // including the -1 error, pass through unchanged.
        if (res >= 0) {
            res++;
        }
        return res;
    }

    public boolean saveLevelsCalibration() {
        String command = "set,/par/dev/accel/save,y";
        String prefix = "CALIB_LEVEL_SAVE";
        CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
        return !answer.isError;

    }

    public boolean clearLevelsOffsets(ProgressListener listener) {
        {
            String command = "set,/par/dev/accel/pcalibr,y";
            String prefix = "CALIB_LEVEL_OFFSET_ST";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                return false;
            }
        }
        long startTime = System.currentTimeMillis();
        int percent = 0;
        // This loop blocks the caller, polling every 300 ms for up to 40 s. An interrupt only cuts
        // one wait short.
        while (true) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }

            String command = "print,/par/dev/accel/calibp/progr";
            String prefix = "CALIB_LEVEL_OFFSET_PR";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError) {
                return false;
            }
            String str = answer.answer.trim();
            try {
                // An unparsable answer keeps the last parsed percent. The listener still receives
                // the raw string.
                percent = Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
            if (listener != null) {
                listener.percent(str);
            }
            long delta = System.currentTimeMillis() - startTime;
            // Reaching the time limit is not itself a failure. The final result query decides the
            // outcome.
            if (percent >= 100 || delta >= 40 * 1000) {
                break;
            }
        }
        {
            String command = "print,/par/dev/accel/calibp/result";
            String prefix = "CALIB_LEVEL_OFFSET_END";
            CommandAnswer answer = sendCommandAndReceiveAnswer(command, prefix);
            if (answer.isError || !answer.answer.trim().equals("y")) {
                return false;
            }
        }
        if (listener != null) {
            listener.percent("100");
        }
        return true;
    }

    public String[] getInfo() {
        System.currentTimeMillis();

        ReceiverCommand[] commands = new ReceiverCommand[] {
                new ReceiverCommand("print,/par/rcv/vendor", "ABOUT_VENDOR"),

                new ReceiverCommand("print,/par/rcv/model", "ABOUT_MODEL"),

                new ReceiverCommand("print,/par/rcv/sn", "ABOUT_SN"),

                new ReceiverCommand("print,/par/rcv/id", "ABOUT_ID"),

                new ReceiverCommand("print,rcv/ver/board", "ABOUT_RV"),

                new ReceiverCommand("print,rcv/ver/hw", "ABOUT_HW"),

                new ReceiverCommand("print,/par/rcv/ver/main", "ABOUT_FW"),

                new ReceiverCommand("print,/par/rcv/ver/boot", "ABOUT_BL"),

                new ReceiverCommand("print,rcv/mem", "ABOUT_MEM"),

                new ReceiverCommand("print,/par/dev/blk/a/size", "ABOUT_MSIZE"),

                new ReceiverCommand("print,/par/dev/blk/a/free", "ABOUT_FREE"),

                new ReceiverCommand("print,/par/cpu/frq", "ABOUT_FREQ"),

                new ReceiverCommand("print,/par/dev/thermo/out", "ABOUT_TEMP"),

                new ReceiverCommand("print,/par/rcv/uptime", "ABOUT_RBOOT"),

                new ReceiverCommand("print,/par/pwr/board", "ABOUT_POWER"),

                new ReceiverCommand("print,/par/pwr/ext", "ABOUT_POWER2"),

                new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"),

                new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"),

                new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"),

                new ReceiverCommand("print,/par/ant/curinp", "CURINP"),

                new ReceiverCommand("print,/par/ant/dc", "EXTANT"),

                new ReceiverCommand("print,/cur/term", "TERM"),

        };
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands, "START");
        String[] res = new String[commands.length];
        // Each res[i] corresponds to commands[i], so callers rely on this command order. Failed
        // queries give "". If fewer answers arrive than commands, the trailing entries stay null.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isError) {
                res[i] = "";
            } else {
                res[i] = answers.get(i)._answer;
            }
        }
        return res;
    }

  /**
   * Queries modem, port, power, temperature, memory and log state in one batch, choosing modem and
   * port letters by receiver model, then folds the answers into one StatusBarData.
   */
  public StatusBarData getStatusBarData()
  {
    StatusBarData statusBarData = new StatusBarData();

    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    // Mode commands are queued ahead of state, byte-count and RSSI commands because the loop below
    // reads modemAMode, modemBMode and modemCMode from earlier answers to decide whether to accept
    // the later ones.
    commands.add(new ReceiverCommand("print,/par/pos/mode/cur", "ROVERMODE"));

    commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEMBMODE"));
    if( isTriumph1() || isTriumph1M() )
      commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEMCMODE"));
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEMAMODE"));

    commands.add(new ReceiverCommand("print,/par/net/ppp/state", "PPPSTATE"));

    commands.add(new ReceiverCommand("print,/par/modem/b/state", "MODEMBSTATE"));
    if( isTriumph1() || isTriumph1M() )
      commands.add(new ReceiverCommand("print,/par/modem/c/state", "MODEMCSTATE"));
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/modem/a/state", "MODEMASTATE"));

    commands.add(new ReceiverCommand("print,/par/net/tcpcl/a/mode", "PORTMODE"));

    if( isTriumph1() || isTriumph1M() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERDOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isTriumph2() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isSigma() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERBOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else if( isOmega() || isTriumph3() )
    {
      commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTSERMOUT"));
      commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));
    } else
      commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERCOUT"));

    if( isTriumph1() || isTriumph1M() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_C"));
      commands.add(new ReceiverCommand("print,/par/modem/c/uhf/inf/link/rx/rssi", "UHF_RSSI_C"));
    } else if( isTriumph2() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
    } else if( isSigma() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_B"));
      commands.add(new ReceiverCommand("print,/par/modem/b/uhf/inf/link/rx/rssi", "UHF_RSSI_BLT"));
    } else if( isOmega() || isTriumph3() )
    {
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/cnt/curbyte", "CURBYTE_A"));
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/rx/rssi", "UHF_RSSI_A"));
      commands.add(new ReceiverCommand("print,/par/modem/a/uhf/inf/link/tx/ant/vswr", "UHF_VSWR_A"));
    }

    if( !isGisMore() )
      commands.add(new ReceiverCommand("print,/par/pwr/board", "VOLTAGE1"));
    else  //for GisMore
      commands.add(new ReceiverCommand("print,/par/pwr/bat/a", "VOLTAGE2"));

    commands.add(new ReceiverCommand("print,/par/pwr/ext", "ISEXTERNAL"));
    commands.add(new ReceiverCommand("print,/par/dev/thermo/out", "TEMP"));
    commands.add(new ReceiverCommand("print,/par/dev/blk/a/free", "FREEMEMORY"));
    commands.add(new ReceiverCommand("print,/cur/file/a", "LOGFILE"));

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "STATUSBARINFO");

    String modemBMode = "";
    String modemAMode = "";
    String modemCMode = "";

    // Errored answers are skipped, so their fields keep whatever StatusBarData starts with.
    for(CommandAndAnswer answer : applicationAnswers)
    {
      if( answer.isError )
        continue;

      if( answer._prefix.equals("ROVERMODE") )
        statusBarData.roverMode = answer._answer;

      else if( answer._prefix.equals("MODEMAMODE") )
      {
        // On models that query modem A, A's answer comes after B's and overwrites modemmode.
        modemAMode = answer._answer;
        statusBarData.modemmode = modemAMode;
      } else if( answer._prefix.equals("MODEMBMODE") )
      {
        modemBMode = answer._answer;
        statusBarData.modemmode = modemBMode;
      } else if( answer._prefix.equals("MODEMCMODE") )
      {
        // Modem B takes priority: C's mode is used only when B reported nothing or "off". If B is
        // active, modemCMode stays empty, and the MODEMCSTATE branch never matches.
        if( modemBMode.length() == 0 || modemBMode.equals("off") )
          statusBarData.modemmode = modemCMode = answer._answer;
      } else if( answer._prefix.equals("MODEMASTATE") && modemAMode.length() != 0 && !modemAMode.equals("off") )
      {
        // A modem's state is used only if that modem reported a non-empty mode other than "off".
        statusBarData.modemstate = answer._answer;
      } else if( answer._prefix.equals("MODEMBSTATE") && modemBMode.length() != 0 && !modemBMode.equals("off") )
      {
        statusBarData.modemstate = answer._answer;
      } else if( answer._prefix.equals("MODEMCSTATE") && modemCMode.length() != 0 && !modemCMode.equals("off") )
      {
        statusBarData.modemstate = answer._answer;

      } else if( answer._prefix.equals("PORTMODE") )
        statusBarData.tcpclmode = answer._answer;
      else if( answer._prefix.equals("PPPSTATE") )
        statusBarData.pppstate = answer._answer;
      else if( answer._prefix.equals("PORTBLTBOUT") )
      {
        // Bluetooth output always wins when it is non-empty. It is queued after the serial ports,
        // so it replaces a serial port chosen earlier.
        if( !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/blt/b";
        }
      } else if( answer._prefix.equals("PORTSERBOUT") )
      {
        // Serial and modem ports only fill an empty slot, so the first non-empty one in queue
        // order is kept. This needs outputMessages to start as a non-null string.
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/b";
        }
      } else if( answer._prefix.equals("PORTSERCOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/c";
        }
      } else if( answer._prefix.equals("PORTSERDOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/ser/d";
        }
      } else if( answer._prefix.equals("PORTSERMOUT") )
      {
        if( statusBarData.outputMessages.length() == 0 && !isEmptyOutputMessages(answer._answer) )
        {
          statusBarData.outputMessages = answer._answer;
          statusBarData.outputPort = "dev/mdm/a";
        }
      } else if( answer._prefix.equals("CURBYTE_A") && !modemAMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_B") && !modemBMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_C") && !modemCMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("CURBYTE_BLT") && !modemBMode.equals("off") )
      {
        statusBarData.modembytes = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_A") && !modemAMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_C") && !modemCMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_RSSI_BLT") && !modemBMode.equals("off") )
      {
        statusBarData.uhfrssi = answer._answer;
      } else if( answer._prefix.equals("UHF_VSWR_A") && !modemAMode.equals("off") )
      {
        statusBarData.uhfvswr = answer._answer;
      } else if( answer._prefix.equals("VOLTAGE1") )
      {
        try
        {
          statusBarData.voltage = Double.parseDouble(answer._answer);
          // Treats 12 V as full, e.g. 9.0 V gives 75 %. There is no clamping, so 12.6 V gives 105
          // %.
          statusBarData.batteryPercentage = statusBarData.voltage * 100.0 / 12.0;
        } catch(NumberFormatException e)
        {
          // batteryPercentage is left unchanged when parsing fails.
          statusBarData.voltage = 0.0;
        }
      } else if( answer._prefix.equals("VOLTAGE2") )   //for GisMore
      {
        try
        {
          // This answer is a percentage and is scaled to volts, e.g. 80 becomes 9.6 V, which maps
          // back to 80 %.
          statusBarData.voltage = Double.parseDouble(answer._answer);
          //kludge
          statusBarData.voltage = statusBarData.voltage * 12.0 / 100.0;
          statusBarData.batteryPercentage = statusBarData.voltage * 100.0 / 12.0;
        } catch(NumberFormatException e)
        {
          statusBarData.voltage = 0.0;
        }
      } else if( answer._prefix.equals("ISEXTERNAL") )
      {
        try
        {
          // Any positive reading counts as external power. Zero, a negative value or unparsable
          // text counts as none.
          statusBarData.isExternalPower = Double.parseDouble(answer._answer) > 0.0;
        } catch(NumberFormatException e)
        {
          statusBarData.isExternalPower = false;
        }
      } else if( answer._prefix.equals("TEMP") )
      {
        try
        {
          statusBarData.temperature = Double.parseDouble(answer._answer);
        } catch(NumberFormatException e)
        {
          statusBarData.temperature = 0.0;
        }
      } else if( answer._prefix.equals("LOGFILE") )
      {
        // Removes every "/log/" occurrence, e.g. "/log/abc.jps" becomes "abc.jps".
        statusBarData.fileName = answer._answer.replace("/log/", "");
      } else if( answer._prefix.equals("FREEMEMORY") )
      {
        try
        {
          statusBarData.freeMemory = Long.parseLong(answer._answer.trim());
        } catch(NumberFormatException e)
        {
          statusBarData.freeMemory = 0L;
        }
      }
    }
    return statusBarData;
  }

  /**
   * Treats an empty answer or one containing "{}" as no messages. A null argument throws.
   */
  public boolean isEmptyOutputMessages(String output)
  {
    if( output.length() == 0 )
      return true;
    return output.indexOf("{}") != -1;
  }

  /**
   * Returns -1 when the command fails or the reply is not an integer.
   */
  public int getMaximumLogFileRate()
  {
    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/opts/_RAW/cur", "MAXLOGRATE");
    if( answer.isError )
      return -1;

    try
    {
      return Integer.parseInt(answer.answer.trim());
    } catch(NumberFormatException ignored)
    { }

    return -1;  //means error
  }

  /**
   * Does nothing if the work thread has not been created, so the listener is dropped.
   */
  public void setNewEpochListener(NewEpochListener listener)
  {
    if( _threadReceiverWork != null )
      _threadReceiverWork.setNewEpochListener(listener);
  }

  public CurrentIPAddresses getCurrentIPAddresses()
  {
    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    commands.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "IP_ETH0"));
    commands.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "IP_WLAN0"));
    // On these models the eth1 address is reported as gprsIP.
    if( isOmega() || isTriumph3() )
      commands.add(new ReceiverCommand("print,/par/net/stat/if/eth1/addr", "IP_PPP0"));  //the IP_PPP0 key is reused for eth1
    else
     commands.add(new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "IP_PPP0"));

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "START");

    CurrentIPAddresses result = new CurrentIPAddresses();

    for(CommandAndAnswer answer : applicationAnswers)
    {
      // Missing or errored answers leave the matching address at its CurrentIPAddresses default.
      if( !answer.isError && answer._prefix.equals("IP_ETH0") )
        result.lanIP = answer._answer.trim();
      if( !answer.isError && answer._prefix.equals("IP_WLAN0") )
        result.wlanIP = answer._answer.trim();
      if( !answer.isError && answer._prefix.equals("IP_PPP0") )
        result.gprsIP = answer._answer.trim();
    }

    return result;

  }

  //////////////////////////////Base station////////////////////////////////////////////////////////

  public RCVBaseParameters getRCVBaseParameters()
  {
    // Empty or errored replies keep the RCVBaseParameters defaults. Index 0-4 of each corrections
    // array maps to port letters a-e, so both arrays need at least five slots.
    RCVBaseParameters rcvBaseParameters = new RCVBaseParameters();

    //Receiver Base TCP

    CommandAnswer answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcp/port", "RCVBPORT");
    //corrections port
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcp_networkPort = answer.answer;

    //corrections password
    answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/passwd", "RCVBPASS");
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcp_password = answer.answer;

    //corrections to TCP serial A-E

    //0 - A, ..., 4 - E
    rcvBaseParameters.tcp_corrections[0] = getPortOutput("dev/tcp/a");
    rcvBaseParameters.tcp_corrections[1] = getPortOutput("dev/tcp/b");
    rcvBaseParameters.tcp_corrections[2] = getPortOutput("dev/tcp/c");
    rcvBaseParameters.tcp_corrections[3] = getPortOutput("dev/tcp/d");
    rcvBaseParameters.tcp_corrections[4] = getPortOutput("dev/tcp/e");

    //receiver Base TCPO

    //corrections out port
    answer = sendCommandAndReceiveAnswerWithoutQuotas("print,/par/net/tcpo/port", "RCVBPORTO");
    if( !answer.isError )
      if( answer.answer != null && answer.answer.length() > 0 )
        rcvBaseParameters.tcpo_networkPort = answer.answer;

    rcvBaseParameters.tcpo_corrections[0] = getPortOutput("dev/tcpo/a");
    rcvBaseParameters.tcpo_corrections[1] = getPortOutput("dev/tcpo/b");
    rcvBaseParameters.tcpo_corrections[2] = getPortOutput("dev/tcpo/c");
    rcvBaseParameters.tcpo_corrections[3] = getPortOutput("dev/tcpo/d");
    rcvBaseParameters.tcpo_corrections[4] = getPortOutput("dev/tcpo/e");

    rcvBaseParameters._nethub = getRCVParameters();
    // NetHub counts as on only with a non-empty password and a login of at least two characters.
    rcvBaseParameters._nethub_on = rcvBaseParameters._nethub.password != null
        && rcvBaseParameters._nethub.password.length() > 0
        && rcvBaseParameters._nethub.login != null
        && rcvBaseParameters._nethub.login.length() > 1;

    rcvBaseParameters._ntripserver = getNtripServerParameters();
    // The NTRIP server counts as on only with a non-empty password, and a user and mount point of
    // at least two characters each.
    rcvBaseParameters._ntripserver_on = rcvBaseParameters._ntripserver._password != null
        && rcvBaseParameters._ntripserver._password.length() > 0
        && rcvBaseParameters._ntripserver._user != null
        && rcvBaseParameters._ntripserver._user.length() > 1
        && rcvBaseParameters._ntripserver._mount_point != null
        && rcvBaseParameters._ntripserver._mount_point.length() > 1;

    return rcvBaseParameters;
  }

  /**
   * Returns false for null input or if any queued command answers with an error. Only the password
   * is sent in quotes.
   */
  public boolean setRCVBaseParameters(RCVBaseParameters rcvb)
  {
    boolean result = true;

    if( rcvb == null )
      return false;

    ArrayList<ReceiverCommand> commands = new ArrayList<>();

    //tcp
    if( rcvb.tcp_corrections != null && rcvb.tcp_on )
    {
      //corrections port
      commands.add(new ReceiverCommand("set,/par/net/tcp/port," + rcvb.tcp_networkPort, "TCPPORT"));
      //corrections password
      commands.add(new ReceiverCommand("set,/par/net/passwd,\"" + rcvb.tcp_password + "\"", "TCPPASS"));

      //remove and reapply serial corrections
      char tcpLett = 'a';
      // One letter per array slot starting at 'a': five entries map to a-e, and a sixth would
      // address 'f'.
      for(String correction : rcvb.tcp_corrections)
      {
        // Each port is cleared before it is enabled, so a null or empty entry leaves that port
        // with no output.
        commands.add(new ReceiverCommand("dm,/dev/tcp/" + tcpLett, "DM_TCP" + tcpLett));
        if( correction != null && correction.length() > 0 )
          commands.add(new ReceiverCommand("em,/dev/tcp/" + tcpLett + "," + correction, "EM_TCP" + tcpLett));
        tcpLett++;
      }
    }

    //tcpo
    if( rcvb.tcpo_corrections != null && rcvb.tcpo_on )
    {
      //corrections out port
      commands.add(new ReceiverCommand("set,/par/net/tcpo/port," + rcvb.tcpo_networkPort, "TCPOPORT"));

      //remove and reapply TCPO corrections
      char tcpoLett = 'a';
      for(String correction : rcvb.tcpo_corrections)
      {
        commands.add(new ReceiverCommand("dm,/dev/tcpo/" + tcpoLett, "DM_TCPO" + tcpoLett));
        if( correction != null && correction.length() > 0 )
          commands.add(new ReceiverCommand("em,/dev/tcpo/" + tcpoLett + "," + correction, "EM_TCPO" + tcpoLett));
        tcpoLett++;
      }
    }

    ArrayList<CommandAndAnswer> applicationAnswers =
        sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "EM_TCP_TCPO");
    for(CommandAndAnswer answer : applicationAnswers)
    {
      if( answer.isError )
        result = false;
    }

    return result;
  }

  public boolean emWrappedCorrections(String correction)
  {
    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/cur/term", "GETCURTERM");
    if( answer.isError )
      return false;

    // curTerm is never positive, e.g. port 3 gives -4, and port -5 gives 4, which is flipped to
    // -4.
    int curTerm = -1 - stringToAIMPort(answer.answer.trim());
    if( curTerm > 0 )
      curTerm = -curTerm;

    String tenSource = String.format(":{10,0,%d}", curTerm);
    String oneSource = String.format(":{1,0,%d}", curTerm);

    // ":10" must be replaced before ":1". In the reverse order, ":10" would turn into the ":1"
    // source followed by "0".
    String command = "em,," + RTKBaseParameters.getCorrectionString(RTKBaseParameters.getCorrectionPosition(correction))
        .replace(":10", tenSource)
        .replace(":1", oneSource);
    answer = sendCommandAndReceiveAnswer(command, "EM_WRAPPED");

    return !answer.isError;
  }

  public boolean dmWrappedCorrections()
  {
    CommandAnswer answer;

    answer = sendCommandAndReceiveAnswer("dm,,rtcm3", "DM_RTCM3");
    CommandAnswer answer2 = sendCommandAndReceiveAnswer("dm,,cmr", "DM_CMR");
    CommandAnswer answer3 = sendCommandAndReceiveAnswer("dm,,rtcm", "DM_RTCM");

    // All three disables are always sent. The result is true if at least one succeeded.
    return !answer.isError || !answer2.isError || !answer3.isError;
  }

  /**
   * Returns false when no work thread exists.
   */
  public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> answers)
  {
    if( _threadReceiverWork != null )
      return _threadReceiverWork.getAllCorrections(answers);
    return false;
  }

  /**
   * Returns 0.0 when the command fails or the reply is not a number.
   */
  public double getRTKRate()
  {
    String command = "print,/par/pos/pd/period";

    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "GETRTKRATE");
    double rate = 0.0;
    if( !answer.isError )
    {
      try
      {
        rate = Double.parseDouble(answer.answer);
      } catch(NumberFormatException ignored)
      {
      }
    }

    return rate;
  }

  public boolean setRTKRate(double rate)
  {
    boolean result;

    Locale enLocale = Locale.US;

    // Locale.US keeps a decimal point, e.g. 0.5 is sent as "0.50" and not "0,50".
    String command = String.format(enLocale, "set,/par/pos/pd/period,%.2f", rate);
    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "RTKRATE");
    result = !answer.isError;

    // Synchro is turned off only for rates below 1.0 on hardware that supports upsampling. Its
    // answer is ignored, so the result reflects the period command alone.
    command = String.format(enLocale, "set,/par/pos/pd/synchro,%s",
        rate < 1.0 && isUpsamplingHardwareOK() ? "off" : "on");
    sendCommandAndReceiveAnswer(command, "RTKSYNCRO");

    return result;
  }

  /**
   * The result is cached after the first call, including a false result from a failed query.
   * Resetting _isUpsamplingAsked forces the receiver to be asked again.
   */
  public boolean isUpsamplingHardwareOK()
  {
    if( _isUpsamplingAsked )
      return _isUpsamplingCompatible;

    _isUpsamplingAsked = true;

    _isUpsamplingCompatible = false;

    CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/pos/pd/ver", "IS_V6");
    if( !answer.isError )
    {
      int hv = 0;
      try
      {
        hv = Integer.parseInt(answer.answer);
      } catch(NumberFormatException ignored)
      { }
      // A version reply that cannot be parsed leaves hv at 0 and counts as compatible. Only
      // version 3 or higher is checked against the board list.
      if( hv >= 3 )
      {
        //these boards do not support upsampling

        String board = getReceiverBoard();
        if(
            board != null
                && (
                board.equals("TRIUMPH_1M_1")
                    || board.equals("TRIUMPH_1M_2")
                    || board.equals("TRIUMPH2_1")
                    || board.equals("TRIUMPH2_2")
                    || board.equals("TRIUMPH2_3")
            )
        )
          _isUpsamplingCompatible = false;
        else
          _isUpsamplingCompatible = true;

      } else
        _isUpsamplingCompatible = true;
    }
    return _isUpsamplingCompatible;
  }

  /**
   * Without isInternal the letter is 'd'. Internal modems use 'a' on Triumph3 and 'c' otherwise.
   */
  public char modemChar(boolean isInternal)
  {
    int letter = (int) 'd';
    if( isInternal )
      if( isTriumph3() )
        letter = (int) 'a';
      else
        letter = (int) 'c';
    // Triumph2 always maps to 'b', whatever isInternal is.
    if( isTriumph2() )
      letter = (int) 'b';
    return (char) letter;
  }

  /**
   * A non-internal modem always gets the Bluetooth setup. Internal modems are chosen by model.
   */
  public DaisyModeStartData modemDaisyChainData(boolean isInternal)
  {
    DaisyModeStartData data;
    if( isInternal )
      if( isSigma() )
        data = DaisyModeStartData.initForInternalModemSigma();
      else if( isOmega() || isTriumph3() )
        data = DaisyModeStartData.initForInternalModemOmega();
      else
        data = DaisyModeStartData.initForInternalModemTriumph();
    else
      data = DaisyModeStartData.initForBluetoothModem();
    return data;
  }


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

    public ArrayList<OAFItem> getOAFForOptions(String[] options) {
        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        for(String option : options){
            commands.add(new ReceiverCommand("print,/par/opts/" + option + ":on", option));
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OAFs");
        ArrayList<OAFItem> oafitems = new ArrayList<OAFItem>();
        for(CommandAndAnswer an : answers) {
            if(!an.isError)
                oafitems.add(new OAFItem(an._answer));
        }
        return oafitems;
    }

    public String setOAFs(String[] oaf_commands) {
        if(oaf_commands == null || oaf_commands.length == 0) return "no options";


        _oaf_index = 1;


        // The first command is sent alone as a probe. If it fails, nothing else is sent and its
        // answer is returned with a trailing space. On success it is sent again as part of the
        // full batch below.
        CommandAnswer first_answer = sendCommandAndReceiveAnswer(formOAFCommand(oaf_commands[0]).command, "OAF0");
        if(first_answer.isError) {
            return first_answer.answer + " ";
        }

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        for(String cmd : oaf_commands){
            commands.add(formOAFCommand(cmd));
        }
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "INFO", 3500);

        // collect the commands that failed so they can be retried once
        ArrayList<ReceiverCommand> failed_commands = new ArrayList<ReceiverCommand>();
        for(int ans = 0; ans < answers.size(); ans++) {
            CommandAndAnswer an = answers.get(ans);
            if(!an.isError){
                continue;
            }
            for(ReceiverCommand cmd : commands) {
                // Failed answers are matched back to commands by prefix. Only the first command
                // with that prefix is retried, so duplicate prefixes are retried once.
                if(an._prefix.equals(cmd.prefix)) {
                    failed_commands.add(new ReceiverCommand(cmd.command, cmd.prefix));
                    break;
                }
            }
        }

        if(failed_commands.size() > 0) {
            // With 100 or more failures the count is returned and no retry is made.
            if(failed_commands.size() >= 100)
                return failed_commands.size() + " options were not installed!";

            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }

            // Only the commands that failed are resent, after a 300 ms pause. Prefixes that fail
            // again are listed comma-separated. An empty return means every option was accepted,
            // and "no options" means the input was null or empty.
            answers = sendCommandsAndReceiveAnswers(failed_commands.toArray(new ReceiverCommand[0]), "INFO2", 3000);
            String str = "";
            for(int ans = 0; ans < answers.size(); ans++) {
                CommandAndAnswer an = answers.get(ans);
                if(!an.isError){
                    continue;
                }
                if(str.length() > 0) {
                    str += ",";
                }
                str += an._prefix;
            }
            if(str.length() > 0) {
                return "Some options were not installed:\n" + str;
            }
        }

        return "";
    }

    // An OAF line may carry its option name before the last '%', followed by the actual command
    public ReceiverCommand formOAFCommand(String oaf_command) {
        int percent_index = oaf_command.lastIndexOf("%");
        if(percent_index != -1) {
            // The name is taken from index 1 up to two characters before the last '%', and the
            // command is everything after it. For "xABCy%set,a,b" the name is "ABC" and the
            // command "set,a,b". A '%' at index 0 or 1 makes substring throw.
            String oaf_name = oaf_command.substring(1, percent_index - 1);
            String actual_command = oaf_command.substring(percent_index + 1);
            return new ReceiverCommand(actual_command, oaf_name);
        }
        // A line without '%' gets a generated prefix "OPT_n" and advances _oaf_index. After
        // setOAFs resets it to 1, three such lines are first named OPT_2, OPT_3 and OPT_4, because
        // the probe at the start of setOAFs has already used OPT_1.
        return new ReceiverCommand(oaf_command, "OPT_" + (_oaf_index++));
    }
    public void checkOAF() {
        // 100000 means no option that can expire was found, so isOAFExpired stays false. Before
        // the first checkOAF the field is 0, so isOAFExpired reports true.
        _oafExperationDays = 100000;
        _oafExperationDate = 0;
        String[] option_names = new String[]{"AUTH", "_GPS", "_GLO", "_GAL", "LAT1", "LON1", "LAT2", "LON2"};
        boolean found = false;
        int min_days = 0;
        for(OAFItem item : getOAFForOptions(option_names)){
            boolean allowed_option = false;
            for(String allowed : option_names){
                if(item.title != null && item.title.equals(allowed)){
                    allowed_option = true;
                    break;
                }
            }
            // An item with a null title never matches a name and is skipped here, so the title
            // comparison below cannot see null.
            if(!allowed_option || item.isObsolete()){
                continue;
            }
            if(item.canExpire()) {
                int days_till_expiration = item.daysTillExperation();
                // The soonest-expiring option decides both the day count and the stored date. The
                // listener is told only when at least one option can expire.
                if(!found || days_till_expiration < min_days){
                    _oafExperationDate = item.date;
                    min_days = days_till_expiration;
                    found = true;
                }
            }
            if(item.title.equals("AUTH")){
                // Bit 128 (0x80) of the AUTH "cur" value marks the JMT flag.
                _isOAFForJMT = (item.cur & 128) != 0;
            }
        }
        if(found) {
            _oafExperationDays = min_days;
            if(_oafCheckListener != null)
                _oafCheckListener.oafChecked(min_days);
        }
    }

    public void setOAFCheckListener(OAFCheckListener listener) {
        _oafCheckListener = listener;
    }

    public boolean isOAFExpired() {
        return _oafExperationDays <= 10;
    }



    public int getOafExperationDays() { return _oafExperationDays; }
    public int getOafExperationDate() { return _oafExperationDate; }


    public boolean isOAFForJMT() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/opts/AUTH/cur", "JMTAUTH");
        if(an.isError) return false;

        try {
            // The cached flag changes only when the receiver returns a number. An error or an
            // unparsable answer returns false and leaves the flag as it was.
            int int_cur = Integer.parseInt(an.answer);
            _isOAFForJMT = (int_cur & 128) != 0;
            return _isOAFForJMT;
        } catch (NumberFormatException ignored) {
        }
        return false;
    }


    public boolean clearNVRAM(CleanNVRAMTimeListener listener) {
        // Receiver info is read before the NVRAM init command is sent.
        ReceiverInfo info = getReceiverInfo();

        if(sendCommandAndReceiveAnswer("init,/dev/nvm/a", "CLEARNVRAM").isError)
            return false;

        // The clear time is saved only after the init command succeeded and only when the receiver
        // has a non-empty Id.
        if(info != null && info.Id != null && info.Id.length() > 0) {
            setLastClearNVRAMTime(info.Id);
        }

        Date beginTime = new Date();
        // The loop waits up to 10 × 3 s, about 30 s. The listener is asked before each sleep, so
        // its first call sees about 0 ms, and returning false stops the wait early. The reconnect
        // happens either way.
        for(int i = 0; i < 10; i++) {
            Date currentTime = new Date();
            long timeInMillis = currentTime.getTime() - beginTime.getTime();

            if(listener != null && !listener.waitingTime(timeInMillis)){
                break;
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        reconnect(_listener);

        return true;
    }

    public boolean setLastClearNVRAMTime(String serial) {
        File lastCleanNVRAM = getLastClearNVRAMFile();
        if(lastCleanNVRAM == null) return false;

        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();
        Date date = new Date();
        String filedate = dateFormat.format(date);

        IniFile ini = new IniFile();
        // The existing file is read first so that entries for other serials are kept. One key per
        // serial lives under ClearNVRAMTimes.
        ini.readIniFile(lastCleanNVRAM);
        ini.setValue("ClearNVRAMTimes", serial, filedate);
        return ini.saveIniFile(lastCleanNVRAM, ini.getString());
    }

    public Date getLastClearNVRAMTime(String serial) {
        File lastCleanNVRAM = getLastClearNVRAMFile();
        if(lastCleanNVRAM == null || !lastCleanNVRAM.exists()) return null;

        IniFile ini = new IniFile();
        ini.readIniFile(lastCleanNVRAM);

        // A missing entry gives a string that fails to parse, so the result is null after a
        // printed stack trace.
        String filedate = ini.extractIniValue("ClearNVRAMTimes", serial, "");
        SimpleDateFormat dateFormat = getLastClearNVRAMDateFormat();

        try {
            Date date = dateFormat.parse(filedate);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public File getLastClearNVRAMFile() {
        File settingsFolder = FileFunctions.getSettingsFolder();
        if(settingsFolder == null) return null;

        File lastCleanNVRAM = new File(settingsFolder, "LastCleanNVRAM.ini");
        return lastCleanNVRAM;
    }

    public SimpleDateFormat getLastClearNVRAMDateFormat() {
        // Writer and reader share this pattern. Changing it makes entries already stored
        // unreadable. It uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        return dateFormat;
    }



    public boolean initReceiver() {
        if(sendCommandAndReceiveAnswer("init,/par/", "INITPAR").isError)
            return false;

        try {
            // The receiver gets 11 s after the parameter init before the connection is reopened.
            Thread.sleep(11000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        reconnect(null);
        return true;
    }

    @Override
    public String getCoordinateSystemInfo() {
        String command = "print,/par/rtcm3/rover/transform:on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "CSINFO");
        if(res.isError)
            return "";

        RTCM3CSData data = RTCM3CSExtractor.ParseCSFromReceiver(res.answer);
        // This requires _threadReceiverWork to be set. The parsed system is handed to it as well
        // as returned as text.
        _threadReceiverWork.setRTCM3CSData(data);
        return res.answer;
    }

    public String getCoordinateSystemName() {
        String command = "print,/par/rtcm3/rover/transform:on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "CSINFO");
        if(res.isError)
            return "";

        return RTCM3CSExtractor.ParseCSNameFromReceiver(res.answer);
    }


    public boolean resetPreviousRTKBaseParameters() {
        String command = "set,/par/pos/pd/ref/clean,on";
        CommandAnswer res = sendCommandAndReceiveAnswer(command, "RESET");
        return !res.isError;
    }
    public void setLocationManager(LocationManager locationManager) {
        if(_threadReceiverWork != null)
            _threadReceiverWork.setLocationManager(locationManager);
    }

    public LocationManager getLocationManager() {
        if(_threadReceiverWork != null)
            return _threadReceiverWork.getLocationManager();
        return null;
    }

    public boolean setDynamicMode(boolean isKinematic) {
        // The value is written as a double, so the command ends in ",1.0" for kinematic and ",0.0"
        // otherwise.
        double value = 0.0;
        if(isKinematic) {
            value = 1.0;
        }
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/dyn," + value, "SETDYN");
        return !an.isError;
    }

    public float getDynamicMode() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/pos/pd/dyn", "GETDYN");
        // -1 means an error answer or a non-numeric one.
        if(an.isError) return -1.0f;
        try {
            float dyn = Float.parseFloat(an.answer);
            return dyn;
        } catch (NumberFormatException ignored) {
        }
        return -1.0f;
    }


    public boolean setSleepMode() {
        // Triumph3 and Omega are powered off instead of put to sleep. In both cases the link is
        // then closed, since the receiver stops answering.
        if(isTriumph3() || isOmega()){
            if(sendCommandAndReceiveAnswer("set,/par/power,off", "OFF").isError)
                return false;
        }else{
            if(sendCommandAndReceiveAnswer("set,/par/sleep,on", "SLEEP").isError)
                return false;
        }
        disconnect(true);
        return true;
    }

    public boolean resetRTKEngine(int index) {
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/resetonly/" + index + ",y", "RESETENGINE");
        return !an.isError;
    }

    public boolean resetRTK() {
        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETRTK");
        return !an.isError;
    }

    public boolean resetTracking() {
        boolean success = true;
        // All three commands are always sent, even after a failure. The result is false if any of
        // them failed.
        if(sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,n", "RESETT1").isError)
            success = false;

        if(sendCommandAndReceiveAnswer("set,/par/lock/gps/sat,y", "RESETT3").isError)
            success = false;

        CommandAnswer an = sendCommandAndReceiveAnswer("set,/par/pos/pd/reset,y", "RESETT5");
        if(an.isError || !success)
            return false;

        return true;
    }

    public int getUHFInternalMessageCount(char letter) {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/modem/" + letter
                + "/uhf/inf/link/tx/cnt/frame", "UHFFRAME");
        // -1 means an error answer or a non-integer one.
        if(an.isError) return -1;

        try {
            return Integer.parseInt(an.answer.trim());
        } catch (NumberFormatException ignored) {
        }
        return -1;
    }


    public boolean hasCurrentEpoch() {
        return _status == EConnectionStatus.CS_WORKED;
    }

    @Override
    public UtilsEpoch getCurrentEpoch() {
        if(_status != EConnectionStatus.CS_WORKED) {
            return null;
        }
        GPSEpoch rec_epoch = this.getEpoch();
        if(rec_epoch == null)
            return null;
        UtilsEpoch epoch = new UtilsEpoch();
        epoch.hasCoordinate = rec_epoch.hasCoordinate;
        epoch.latitude = rec_epoch.latitude;
        epoch.longitude = rec_epoch.longitude;
        epoch.altitude = rec_epoch.altitude;
        epoch.hasNEH = rec_epoch.hasNEH;
        epoch.n = rec_epoch.n;
        epoch.e = rec_epoch.e;
        epoch.h = rec_epoch.h;
        epoch.solutionType = rec_epoch.solution_type;
        // The receiver's levelq is preferred over the controller's. The array is cloned so the
        // returned epoch does not share it with the receiver epoch.
        epoch.levelq = rec_epoch.levelq_receiver != null ?
                rec_epoch.levelq_receiver.clone(): (rec_epoch.levelq_controller != null ?
                rec_epoch.levelq_controller.clone(): null);
        epoch.velocity_lat = rec_epoch.velocity_lat;
        epoch.velocity_lon = rec_epoch.velocity_lon;
        epoch.numGPS = rec_epoch.number_of_GPS;
        epoch.numGLONASS = rec_epoch.number_of_GLONASS;
        epoch.numberOfRTKEngines = rec_epoch.numberOfRTKEngines;
        return epoch;
    }


    public boolean clearAllFiles() {
        if(sendCommandAndReceiveAnswer("init,/dev/blk/a", "CLEARALLFILES").isError)
            return false;

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isShowDeletedFiles() {
        CommandAnswer an = sendCommandAndReceiveAnswer("print,/par/dev/blk/a/removed", "ISSHOWDELETED");
        return !an.isError && an.answer.equals("on");

    }

    public boolean setShowDeletedFiles(boolean showDeletedFiles) {
        if(sendCommandAndReceiveAnswer("set,/par/dev/blk/a/removed," + (showDeletedFiles ? "on" : "off"), "SHOWDELETED").isError)
            return false;

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean wrapBaseCorrectionIntoReceiverFile(String base_correction_port_src) {
        // A source containing "cur/term" is wrapped by routing the RTCM3 rover output into the
        // file. Any other port is echoed into the file with ewrap on.
        if(base_correction_port_src.indexOf("cur/term") == -1) {
            if (sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/ewrap,on", "WRAP_CORS1").isError)
                return false;

            if (sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/echo,/cur/file/a", "WRAP_CORS2").isError)
                return false;
        }
        else {
            if (sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/cur/file/a", "WRAP_CORS3").isError)
                return false;
        }
        return true;
    }

    public boolean dontWrapBaseCorrectionIntoReceiverFile(String base_correction_port_src) {
        // All three commands are sent whatever their results, so every route is switched off. The
        // first error then decides the result.
        CommandAnswer res1 = sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/ewrap,off", "WRAP_OFF_CORS1");
        CommandAnswer res2 = sendCommandAndReceiveAnswer("set," + base_correction_port_src + "/echo,/dev/null", "WRAP_OFF_CORS2");
        CommandAnswer res3 = sendCommandAndReceiveAnswer("set,/par/rtcm3/rover/out/port,/dev/null", "WRAP_OFF_CORS3");

        if(res1.isError)
            return false;

        if(res2.isError)
            return false;

        if(res3.isError)
            return false;

        return true;
    }

    public boolean canWrapBaseCorrectionIntoReceiverFile(){
        // This only checks that the parameter can be read, not its value.
        CommandAnswer res1 = sendCommandAndReceiveAnswer("print,/par/rtcm3/rover/out/port", "CHECK_WRAP_CORS3");
        if(res1.isError)
            return false;

        return true;
    }

    public String getCommandAnswer(String cmd) {
        CommandAnswer res1 = sendCommandAndReceiveAnswer(cmd, "COMMAND");
        // The answer text is returned even when it is an error.
        return res1.answer;
    }

    public boolean setCommandAnswer(String cmd, String prefix) {
        CommandAnswer res1 = sendCommandAndReceiveAnswer(cmd, prefix);
        return !res1.isError;
    }

    public CorrectionSourceData getCorrectionSourceBase() {
        CorrectionSourceData ret = new CorrectionSourceData();

        ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
        commands.add(new ReceiverCommand("print,/par/modem/b/mode", "MODEM_B"));
        commands.add(new ReceiverCommand("print,/par/out/dev/blt/b:on", "PORTBLTBOUT"));

        if(isTriumph1() || isTriumph1M() || isSigma() || isOmega() || isTriumph3()){
            commands.add(new ReceiverCommand("print,/par/modem/c/mode", "MODEM_C"));
            if(isOmega() || isTriumph3()){
                commands.add(new ReceiverCommand("print,/par/modem/a/mode", "MODEM_A"));
                commands.add(new ReceiverCommand("print,/par/out/dev/mdm/a:on", "PORTMDMA"));
            }else {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/c:on", "PORTSERC"));
            }
            if(isTriumph1() || isTriumph1M()) {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/d:on", "PORTSERD"));
            }
            if(!isTriumph3() && !isOmega()) {
                commands.add(new ReceiverCommand("print,/par/out/dev/ser/b:on", "PORTSERB"));
            }
        }
        boolean is_blt = false;
        boolean is_serb = false;
        boolean is_serc = false;
        boolean is_serd = false;
        boolean is_mdma =false;
        ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "BASESTART");
        String modemb = "";
        String modemc = "";
        String modema = "";
        for(CommandAndAnswer ans : answers) {
            // Empty output answers count as "not enabled", the same as errors.
            if(ans.isError || isEmptyOutputMessages(ans._answer)){
                continue;
            }
            if(ans._prefix.equals("MODEM_B")) {
                modemb = ans._answer;
            } else if(ans._prefix.equals("MODEM_C")) {
                modemc = ans._answer;
            } else if(ans._prefix.equals("MODEM_A")) {
                modema = ans._answer;
            } else if(ans._prefix.equals("PORTBLTBOUT")) {
                is_blt = true;
            } else if(ans._prefix.equals("PORTSERB")) {
                is_serb = true;
            } else if(ans._prefix.equals("PORTSERC")) {
                is_serc = true;
            } else if(ans._prefix.equals("PORTSERD")) {
                is_serd = true;
            } else if(ans._prefix.equals("PORTMDMA")) {
                is_mdma= true;
            }
        }
        if(!is_blt && !is_serb && !is_serc && !is_serd && !is_mdma){
            return ret;
        }
        ret.isBase = true;
        ret.modem = " ";
        // The checks run in order and later ones overwrite port and modem. The effective priority
        // is mdm/a, ser/d, ser/c, ser/b, then blt/b. " " means no active modem was found for the
        // chosen port.
        if(is_blt){
            ret.port = "blt/b";

            if(modemb.length() > 0 && !modemb.equals("off")) {
                ret.modem = "b";
            }
        }
        if(is_serb){
            ret.port = "ser/b";

            if(modemb.length() > 0 && !modemb.equals("off")) {
                ret.modem = "b";
            }
        }
        if(is_serc){
            ret.port = "ser/c";

            if(modemc.length() > 0 && !modemc.equals("off")) {
                ret.modem = "c";
            }
        }
        if(is_serd){
            ret.port = "ser/d";

            // ser/d reports the modem C mode, not a modem D.
            if(modemc.length() > 0 && !modemc.equals("off")) {
                ret.modem = "c";
            }
        }
        if(is_mdma){
            ret.port = "mdm/a";

            if(modema.length() > 0 && !modema.equals("off")) {
                ret.modem = "a";
            }
        }


        // an active modem C takes precedence over modem B
        String result = modemb;
        if(modemc.length() > 0 && !modemc.equals("off")) {
            result = modemc;
        }
        if(isOmega() || isTriumph3()){
            // On Omega and Triumph3, modem A is used only when neither B nor C is active.
            if(result.length() == 0 || result.equals("off")) {
                result = modema;
            }
        }
        if(result.equals("uhf")){
            ret.source = CorrectionSourceData.CorrectionSource.UHFRADIO;
        }else if(result.equals("fh")){
            ret.source = CorrectionSourceData.CorrectionSource.FHRADIO;
        }else if(result.equals("gprs")){
            ret.source = CorrectionSourceData.CorrectionSource.GPRS;
        }else if(result.equals("master") || result.equals("slave")){
            ret.source = CorrectionSourceData.CorrectionSource.GSM;
        }else if(is_serb || is_serc || is_blt){
            ret.source = CorrectionSourceData.CorrectionSource.GENERIC_RADIO;
        }else{
            ret.isBase = false;
        }

        return ret;
    }
	
	public CorrectionSourceData getCorrectionSourceRover()
	{
		CorrectionSourceData ddata = new CorrectionSourceData();
		
		CommandAnswer DS_MODE = sendCommandAndReceiveAnswer("print,/par/pos/mode/cur", "DS_MODE");
		// Only the position modes "pd", "pf" and "cd" (after trimming) count as corrected. Any
		// other mode, or a failed query, returns STANDALONE without any further commands.
		if(DS_MODE.isError == true || !(DS_MODE.answer.trim().equals("pd") || DS_MODE.answer.trim().equals("pf") || DS_MODE.answer.trim().equals("cd")))
		{
			ddata.source = CorrectionSource.STANDALONE;
			return ddata;
		}
		
		CommandAnswer DS_RMODE = sendCommandAndReceiveAnswer("print,/par/rover/mode:on", "DS_RMODE");
		// The rover mode answer must contain at least one "=on" entry; otherwise the rover is
		// reported as STANDALONE.
		if(DS_RMODE.isError == true ||  DS_RMODE.answer.indexOf("=on") == -1)
		{
			ddata.source = CorrectionSource.STANDALONE; //rover mode must be on
			return ddata;
		}

		// Each flag is matched on its own. "rtcm=on" is not found inside "rtcm3=on" because the
		// "3" sits between, so rtcm and rtcm3 can both be true.
		boolean b_rtcm = DS_RMODE.answer.indexOf("rtcm=on") != -1;
		boolean b_rtcm3 = DS_RMODE.answer.indexOf("rtcm3=on") != -1;
		boolean b_cmr = DS_RMODE.answer.indexOf("cmr=on") != -1;
		boolean b_jps = DS_RMODE.answer.indexOf("jps=on") != -1;

		// Priority when several are on: rtcm3, then cmr, then rtcm, then jps. With none on, the
		// type is an empty string.
		if(b_rtcm3) //Rtcm3 prior
			ddata.correctiontype = "rtcm3";
		else if(b_cmr)
			ddata.correctiontype = "cmr";
		else if(b_rtcm) //Rtcm second
			ddata.correctiontype = "rtcm";
		else if(b_jps)
			ddata.correctiontype = "jps";
		else
			ddata.correctiontype = "";
		
		// From here on, every check runs only while source is still UNKNOWN, so the first match
		// wins. Because "auto" passes the UHF test first, the FH branch takes effect only for
		// "fh".
		if(isTriumph2())
		{
			//Check for B port
			CommandAnswer MODEM_B = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
			if(MODEM_B.isError == false && (MODEM_B.answer.equals("uhf") || MODEM_B.answer.equals("auto")))
			{
				ddata.source = CorrectionSource.UHFRADIO;
				ddata.port = "dev/blt/b";
				ddata.modem = "b";
			}
			if(ddata.source == CorrectionSource.UNKNOWN && MODEM_B.isError == false && (MODEM_B.answer.equals("fh") || MODEM_B.answer.equals("auto")))
			{
				ddata.source = CorrectionSource.FHRADIO;
				ddata.port = "dev/blt/b";
				ddata.modem = "b";
			}
		}
		
		// For these models, the mode comes from modem C. A modem A answer that is non-empty and
		// not "off" replaces it.
		if(isTriumph1() || isSigma() || isOmega() || isTriumph3())
		{
			CommandAnswer MODEM_C = sendCommandAndReceiveAnswer("print,/par/modem/c/mode", "MODEM_C");
			String mode = "";
			if(MODEM_C.isError == false)
				mode = MODEM_C.answer;
			if(isOmega() || isTriumph3())
			{
				CommandAnswer MODEM_A = sendCommandAndReceiveAnswer("print,/par/modem/a/mode", "MODEM_A");
				if(MODEM_A.isError == false && MODEM_A.answer != null && MODEM_A.answer.length() > 0 && !MODEM_A.answer.equals("off"))
					mode = MODEM_A.answer;
			}
			
			if(mode.equals("uhf") || mode.equals("auto"))
			{
				ddata.source = CorrectionSource.UHFRADIO;
				ddata.port = UHF();
				ddata.modem = "a";
				// Modem letter: "a" for Omega or Triumph3, "b" for Sigma, "c" for the rest.
				if(isOmega() == false && isTriumph3() == false)
					ddata.modem = isSigma() ? "b" : "c";
				
			}
			if(ddata.source == CorrectionSource.UNKNOWN &&  (mode.equals("fh") || mode.equals("auto")))
			{
				ddata.source = CorrectionSource.FHRADIO;
				ddata.port = UHF();
				ddata.modem = "a";
				if(isOmega() == false && isTriumph3() == false)
					ddata.modem = isSigma() ? "b" : "c";
			}
			if(ddata.source == CorrectionSource.UNKNOWN && (mode.equals("master") || mode.equals("slave")))
			{
				ddata.source = CorrectionSource.GSM;
				ddata.port = GSM();
				ddata.modem = "c";
			}
			// For GPRS, the TCP client mode is kept in internetSource. getCorrectionInfo uses it
			// to choose between the "rcv" and "ntrip" queries.
			if(ddata.source == CorrectionSource.UNKNOWN && (mode.equals("gprs") || mode.equals("cdma")))
			{
				ddata.source = CorrectionSource.GPRS;
				ddata.port = GSM();
				ddata.modem = "c";
				
				CommandAnswer TPCLMODE = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
				if(TPCLMODE.isError == false)
					ddata.internetSource = TPCLMODE.answer;
			}
	
			// A radio found on modem D, or on modem B below, returns at once, so the TCP client
			// check at the end is skipped.
			if(ddata.source == CorrectionSource.UNKNOWN) //check for D
			{
				CommandAnswer MODEM_D = sendCommandAndReceiveAnswer("print,/par/modem/d/mode", "MODEM_D");
				if(MODEM_D.isError == false && (MODEM_D.answer.equals("uhf") || MODEM_D.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.UHFRADIO;
					ddata.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
					ddata.modem = "d";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN && MODEM_D.isError == false && (MODEM_D.answer.equals("fh") || MODEM_D.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.FHRADIO;
					ddata.port = isTriumph1() ? "dev/blt/b" : "dev/ser/d";
					ddata.modem = "d";
					return ddata;		
				}
			}

			if(ddata.source == CorrectionSource.UNKNOWN) //check for B
			{
				CommandAnswer MODEM_B = sendCommandAndReceiveAnswer("print,/par/modem/b/mode", "MODEM_B");
				if(MODEM_B.isError == false && (MODEM_B.answer.equals("uhf") || MODEM_B.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.UHFRADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "b";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN && MODEM_B.isError == false && (MODEM_B.answer.equals("fh") || MODEM_B.answer.equals("auto")))
				{
					ddata.source = CorrectionSource.FHRADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "b";
					return ddata;		
				}
			}
			
			if(ddata.source == CorrectionSource.UNKNOWN) //check for B
			{
				CommandAnswer PORT_SER_B = sendCommandAndReceiveAnswer("print,/par/dev/ser/b/imode", "PORT_SER_B");
				if((PORT_SER_B.isError == false && PORT_SER_B.answer.indexOf("rtcm") != -1) || PORT_SER_B.answer.indexOf("cmr") != -1)
				{
					ddata.source = CorrectionSource.GENERIC_RADIO;
					ddata.port = "dev/ser/b";
					ddata.modem = "d";

					// rtcm3 is tested before rtcm because "rtcm" is a substring of "rtcm3".
					if(PORT_SER_B.answer.indexOf("rtcm3") != -1)
						ddata.correctiontype = "rtcm3";
					else if(PORT_SER_B.answer.indexOf("rtcm") != -1)
						ddata.correctiontype = "rtcm";
					else if(PORT_SER_B.answer.indexOf("cmr") != -1)
						ddata.correctiontype = "cmr";
					return ddata;
				}
				if(ddata.source == CorrectionSource.UNKNOWN)
				{			
					CommandAnswer PORT_BLT_B = sendCommandAndReceiveAnswer("print,/par/dev/blt/b/imode", "PORT_BLT_B");
					if((PORT_BLT_B.isError == false && PORT_BLT_B.answer.indexOf("rtcm") != -1) || PORT_BLT_B.answer.indexOf("cmr") != -1)
					{
						ddata.source = CorrectionSource.GENERIC_RADIO;
						ddata.port = "dev/blt/b";
						ddata.modem = "b";

						if(PORT_BLT_B.answer.indexOf("rtcm3") != -1)
							ddata.correctiontype = "rtcm3";
						else if(PORT_BLT_B.answer.indexOf("rtcm") != -1)
							ddata.correctiontype = "rtcm";
						else if(PORT_BLT_B.answer.indexOf("cmr") != -1)
							ddata.correctiontype = "cmr";
						return ddata;
					}
				}
			}
		}
		// Runs for every model while no source has been found. A WLAN mode of "on" gives WIFI; any
		// other answer gives LAN.
		if(ddata.source == CorrectionSource.UNKNOWN) //check for TCP client
		{
			CommandAnswer PORT_TCP_CL = sendCommandAndReceiveAnswer("print,/par/dev/tcpcl/a/imode", "PORT_TCP_CL");
			if((PORT_TCP_CL.isError == false && PORT_TCP_CL.answer.indexOf("rtcm") != -1) || PORT_TCP_CL.answer.indexOf("cmr") != -1)
			{
				CommandAnswer WLAN = sendCommandAndReceiveAnswer("print,/par/net/wlan/mode", "WLAN");
				ddata.source = (WLAN.answer.equals("on")) ? CorrectionSource.WIFI : CorrectionSource.LAN;
				
				CommandAnswer TPCLMODE = sendCommandAndReceiveAnswer("print,/par/net/tcpcl/mode", "TCPCLMODE");
				if(TPCLMODE.isError == false)
					ddata.internetSource = TPCLMODE.answer;
	
				ddata.port = "dev/tcpcl/a";
				ddata.modem = "w";
				
				if(PORT_TCP_CL.answer.indexOf("rtcm3") != -1)
					ddata.correctiontype = "rtcm3";
				else if(PORT_TCP_CL.answer.indexOf("rtcm") != -1)
					ddata.correctiontype = "rtcm";
				else if(PORT_TCP_CL.answer.indexOf("cmr") != -1)
					ddata.correctiontype = "cmr";
			}
		}
		// When nothing matched, source keeps the value it had when the object was created.
		return ddata;
	}

	/**
	 * Get correction sources info (command list)
	 * Returns an empty array when c is null.
	 * */
	public String[] getCorrectionInfo(CorrectionSourceData c)
	{
		if(c == null )
			return new String[0];
		
		// Command order fixes answer order. Entry i of the result is "PREFIX:value" for command i,
		// or just "PREFIX:" when that command failed.
		ArrayList<ReceiverCommand> listcmd = new ArrayList<ReceiverCommand>();
		
		// Every modem-based source reports the mode, state and error of its own modem letter.
		if(c.source == CorrectionSource.UHFRADIO || c.source == CorrectionSource.FHRADIO || c.source == CorrectionSource.GSM || c.source == CorrectionSource.GPRS)
		{
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/curmode", "MODEM_MODE"));
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/state", "MODEM_STATE"));
			listcmd.add(new ReceiverCommand("print," + "/par/modem/" + c.modem + "/err", "MODEM_ERR"));
		}
		if(c.source == CorrectionSource.GSM || c.source == CorrectionSource.GPRS)
		{
			// Cell coverage and signal quality are always read from modem c, whatever c.modem
			// holds.
			listcmd.add(new ReceiverCommand("print,/par/modem/c/inf/cell/cover", "GSM_COVER"));
			listcmd.add(new ReceiverCommand("print,/par/modem/c/inf/cell/sq", "GSM_SQ"));
		}
		if(c.source == CorrectionSource.GPRS)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/ppp/state", "PPP_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/ppp/err", "PPP_ERR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/ppp0/addr", "PPP_ADR"));
		}
		if(c.source == CorrectionSource.WIFI)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/ap/rssi", "WLAN_RSSI"));
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/state", "WLAN_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/wlan/error", "WLAN_ERR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/addr", "WLAN_ADDR"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/ibytes", "WLAN_IBYTES"));
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/wlan0/data/obytes", "WLAN_OBYTES"));
		}
		if(c.source == CorrectionSource.LAN)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/addr", "LANIP") );
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/ibytes", "LAN_IBYTES") );
			listcmd.add(new ReceiverCommand("print,/par/net/stat/if/eth0/data/obytes", "LAN_OBYTES") );
		}
		if(c.source == CorrectionSource.GPRS || c.source == CorrectionSource.WIFI || c.source == CorrectionSource.LAN)
		{
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/mode", "TCPCL_MODE"));
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/state", "TCPCL_STATE"));
			listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/error", "TCPCL_ERR"));
		}
		
		// Rover queries cover receive-link quality. internetSource is consulted only when the
		// source is not a UHF or FH radio.
		if(c.isBase == false) //send command for rover
		{
			if(c.source == CorrectionSource.UHFRADIO)
			{
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/rx/rssi", "UHF_RSSI"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/rx/ber", "UHF_BER"));
			}
			else if(c.source == CorrectionSource.FHRADIO)
			{
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/rssi", "FH_RSSI"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/bsp", "FH_BSP"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/rsp", "FH_RSP"));
				listcmd.add(new ReceiverCommand("print,/par/modem/" + c.modem + "/fh/inf/link/rx/per", "FH_PER"));
			}
			else if( c.internetSource != null && c.internetSource.equals("rcv"))
			{
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/name", "RCV_NAME"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/addr", "RCV_ADDR"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/rcv/port", "RCV_PORT"));
			}
			else if(c.internetSource != null && c.internetSource.equals("ntrip") )
			{
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/name", "NTRIP_NAME"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/addr", "NTRIP_ADDR"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/port", "NTRIP_PORT"));
				listcmd.add(new ReceiverCommand("print,/par/net/tcpcl/ntrip/mountpt", "NTRIP_MP"));
			}
		}

		// Base queries cover transmit-link telemetry and apply only to UHF and FH radios. Other
		// base sources add nothing here.
		if(c.isBase == true) //send command for base
		{
			String imode = "";
			if(c.source == CorrectionSource.UHFRADIO)
				imode = "uhf";
			else if (c.source == CorrectionSource.FHRADIO)
				imode = "fh";
			if(imode.length() > 0)
			{
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/cnt/curbyte", "CURBYTE"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/cnt/byte", "BYTE"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/temp", "TEMP"));
				listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/" + imode + "/inf/link/tx/volt", "VOLT"));

				if(c.source == CorrectionSource.UHFRADIO)
				{
					listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/tx/ant/vswr", "UHF_VSWR"));
					listcmd.add( new ReceiverCommand("print,/par/modem/" + c.modem + "/uhf/inf/link/tx/ant/rflpwr", "UHF_RFLPWR"));
				}
			}
		}
		
		//Convert to command

		ReceiverCommand cmds [] = listcmd.toArray(new ReceiverCommand[]{});
		// Assumes one answer per command, in the same order. Any slot without an answer stays
		// null, and the result always has one slot per command.
		ArrayList<CommandAndAnswer> listansw = sendCommandsAndReceiveAnswers(cmds, "START");
		
		String answers[] = new String[cmds.length];

		//Convert to command and answer
		for(int i=0;i<listansw.size();i++)
		{
			CommandAndAnswer ans = listansw.get(i);
			if(ans.isError)
				answers[i] = ans._prefix + ":";
			else
				answers[i] = ans._prefix + ":" + ans._answer;
		}
		return answers;
	}
	
	/**
	 * Returns an empty string when the query fails.
	 */
	public String getPowerInfo()
	{
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr:on", "POWER");
		
		if(res.isError)
			return "";
		return res.answer;
	}
	

	public String getBatteryChargingMode()
	{
		//!	GETCHARGING
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr/charge/bat", "GETCHARGING");
		if(res.isError)
			return "";
		return res.answer.trim();
	}
	public boolean setBatteryChargingMode(String mode)	
	{
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/pwr/charge/bat," + mode, "SETCHARGING");
		
		if(res.isError == false)
			return true;
		return false;
	}
	/**
	 * Returns -1 on error, 1 for an exact "on" (untrimmed), and 0 for anything else.
	 */
	public int getEnablePowerOutput()
	{
		//!GETPOWER_OUT
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/pwr/out/ab", "GETPOWER_OUT");

		if(res.isError)
			return -1;
		return res.answer.equals("on")  ? 1 : 0;
	}
	public boolean setEnablePowerOutput(boolean value)
	{
		//SETPOWER_OUT
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/pwr/out/ab," + (value ? "on" : "off"), "SETPOWER_OUT");
		if(res.isError == false)
			return true;
		return false;
	}
	/**
	 * Same encoding as getEnablePowerOutput: -1 error, 1 "on", 0 otherwise.
	 */
	public int getEnableLowPowerMode()
	{
		//!GETLOWPOWER
		CommandAnswer res = sendCommandAndReceiveAnswer("print,/par/lpm", "GETLOWPOWER");
		if(res.isError)
			return -1;
		return res.answer.equals("on")  ? 1 : 0;
	}
	public boolean setLowPowerMode(boolean value)
	{
		//SETLOWPOWER
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/lpm," + (value ? "on" : "off"), "SETLOWPOWER");
		if(res.isError == false)
			return true;
		return false;
	}

	/**
	 * Disconnects only after the receiver accepts the command. On failure the connection is left
	 * open and false is returned.
	 */
	public boolean powerOff()
	{
		//POWEROFF
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/power,off", "POWEROFF");
		if(res.isError == false)
		{
			disconnect(true);
			return true;
		}
		return false;
	}
	/**
	 * Like powerOff, this disconnects only when the command is accepted.
	 */
	public boolean sleepMode()
	{
		//SLEEPMODE
		CommandAnswer res = sendCommandAndReceiveAnswer("set,/par/sleep,on", "SLEEPMODE");
		if(res.isError == false)
		{
			disconnect(true);
			return true;
		}
		return false;
	}

	/**
	 * The LevelQ getters return null until a work thread exists.
	 */
	public LevelQ getLevelQ()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQ();
	}
	
	public LevelQ getLevelQReceiver()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQReceiver();
	}
	
	public LevelQ getLevelQController()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getLevelQController();
	}

	/**
	 * Enable position history logging with the given period
	 * */
	public boolean enableLoggingHistory(int period)
	{
		CommandAnswer r1 = sendCommandAndReceiveAnswer("set,/par/out/logh/period," + period, "LH_PERIOD");
		CommandAnswer r2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/cur/log", "LH_STREAM");
		CommandAnswer r3 = sendCommandAndReceiveAnswer("em,,jps/LH:" + period, "EM_LH");
		
		return r1.isError == false && r2.isError == false && r3.isError == false;
	}
	/**
	 * LH output is stopped before the history stream is sent to /dev/null. Both commands are
	 * always sent.
	 */
	public boolean disableLoggingHistory()
	{
		CommandAnswer r1 = sendCommandAndReceiveAnswer("dm,,jps/LH", "DM_LH");
		CommandAnswer r2 = sendCommandAndReceiveAnswer("set,/par/out/logh/stream,/dev/null", "LH_STREAM");
		return r1.isError == false && r2.isError == false;
	}
	/**
	 * Returns null when no work thread exists.
	 */
	public ReceiverMessage_LH getLastLogHistory()
	{
		if(_threadReceiverWork == null)
			return null;

		return _threadReceiverWork.getLastLogHistory();
	}
	
	/**
	 * Check in receiver if file exists
	 * */
	public boolean isFileExist(String filename)
	{
		CommandAnswer ans = sendCommandAndReceiveAnswer("print,/log/" + filename, "ISFILE");

		if(ans.isError)
			return false;
		return ans.answer.length() > 0;
	}
	public boolean isRun()
	{
		if(_threadReceiverWork == null)
			return false;
		
		return _threadReceiverWork.isRun();
	}

	/**
	 * Returns null when no work thread exists. clearGGA does nothing in that case.
	 */
	public String getGGA()
	{
		if(_threadReceiverWork == null)
			return null;
		
		return _threadReceiverWork.getGGA();
	}
	
	public void clearGGA()
	{
		if(_threadReceiverWork == null)
			return;
		
		_threadReceiverWork.clearGGA();
	}

	public SatTrackInfo getSatTrackInfo() {
		SatTrackInfo ret_val = new SatTrackInfo();
		String command = "print,/par/lock:on";
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TR");
		if (answer.isError || answer.answer==null || answer.answer.length() == 0) return null;
		String answer_body = answer.answer;
	    String gps = extractBracket(answer_body, "gps=");
	    // A value of at most one character is a single on/off flag for the whole system. An absent
	    // key gives "", which is not "y", so every slot turns off. A longer value is a braced
	    // per-satellite list.
	    if (gps.length()<=1) {boolean bgps = gps.equals("y"); for (int ii=0; ii<ret_val.gps.length; ii++)  ret_val.gps[ii] = bgps;}
	    else {
		String gps_sys = extractBracket(gps, "sat=");
		if (gps_sys.length()>0) setSatArrayFromString(gps_sys, 1, ret_val.gps);
	    }

	    String glo = extractBracket(answer_body, "glo=");
	    if (glo.length()<=1) {boolean bglo = glo.equals("y"); for (int ii=0; ii<ret_val.glo.length; ii++)  ret_val.glo[ii] = bglo;}
	    else {
		String glo_sys = extractBracket(glo, "fcn=");
		if (glo_sys.length()>0) setSatArrayFromString(glo_sys, -7, ret_val.glo);
	    }

	    String gal = extractBracket(answer_body, "gal=");
	    if (gal.length()<=1) {boolean bgal = gal.equals("y"); for (int ii=0; ii<ret_val.gal.length; ii++)  ret_val.gal[ii] = bgal;}
	    else {
		String gal_sys = extractBracket(gal, "sat=");
		if (gal_sys.length()>0) setSatArrayFromString(gal_sys, 1, ret_val.gal);
	    }

	    // The BeiDou entry may come under "comp=" or "bei=". "comp=" wins when both are present.
	    String bei = extractBracket(answer_body, "comp=");
	    String bei1 = extractBracket(answer_body, "bei=");
	    if (bei.length()<=0) bei = bei1;
            if (bei.length()<=1) {boolean bbei = bei.equals("y"); for (int ii=0; ii<ret_val.beidoo.length; ii++)  ret_val.beidoo[ii] = bbei;}
            else {
                String bei_sys = extractBracket(bei, "sat=");
                if (bei_sys.length()>0) setSatArrayFromString(bei_sys, 1, ret_val.beidoo);
            }

	    String qzss = extractBracket(answer_body, "qzss=");
	    if (qzss.length()<=1) {boolean bqzss = qzss.equals("y"); for (int ii=0; ii<ret_val.qzss.length; ii++)  ret_val.qzss[ii] = bqzss;}
	    else {
		String qzss_sys = extractBracket(qzss, "sat=");
		if (qzss_sys.length()>0) setSatArrayFromString(qzss_sys, 193, ret_val.qzss);
	    }

	    String sbas = extractBracket(answer_body, "sbas=");
	    if (sbas.length()<=1) {boolean bsbas = sbas.equals("y"); for (int ii=0; ii<ret_val.sbas.length; ii++) ret_val.sbas[ii] = bsbas;}
	    else {
		String sbas_sys = extractBracket(sbas, "sat=");
		if (sbas_sys.length()>0) setSatArrayFromString(sbas_sys, 120, ret_val.sbas);
	    }

	    String irnss = extractBracket(answer_body, "irnss=");
	    if (irnss.length()<=1) {boolean birnss = irnss.equals("y"); for (int ii=0; ii<ret_val.irnss.length; ii++) ret_val.irnss[ii] = birnss;}
	    else {
		String irnss_sys = extractBracket(irnss, "sat=");
		if (irnss_sys.length()>0) setSatArrayFromString(irnss_sys, 1, ret_val.irnss);
	    }
	    return ret_val;
	}

	/**
	 * Reads only system-level flags, so only index 0 of each array is filled. This matches
	 * isSatSysOn, which reads only arr[0]. Returns null on an error, an empty answer, or when '{'
	 * is missing or is the first character.
	 */
	public SatTrackInfo getSatTrackInfoQuick() {
	    SatTrackInfo ret_val = new SatTrackInfo();
	    String command = "print,/par/lock/sys:on";
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TR");
	    if (answer.isError || answer.answer==null || answer.answer.length() == 0) return null;

	    String answer_body = answer.answer;
	    int p = answer_body.indexOf('{');
	    if (p<=0) return null;
	    answer_body = answer_body.substring(p+1).replace("}", "");
	    // split the flat list of system=state entries
            String[] str_sys = answer_body.split("\\,");
            ret_val.gps[0] = extractSysStatus(str_sys, "gps");
            ret_val.glo[0] = extractSysStatus(str_sys, "glo");
            ret_val.gal[0] = extractSysStatus(str_sys, "gal");
            ret_val.beidoo[0] = extractSysStatus(str_sys, "bei");
            ret_val.qzss[0] = extractSysStatus(str_sys, "qzss");
            ret_val.sbas[0] = extractSysStatus(str_sys, "sbas");
            ret_val.irnss[0] = extractSysStatus(str_sys, "irnss");
	    return ret_val;
	}

        /**
         * The name must be at the very start of the entry, and the '=' after it is skipped. The
         * first matching entry wins, so a name that is a prefix of a longer entry's name also
         * matches that entry. A missing system counts as off.
         */
        public boolean extractSysStatus(String str_sys[], String sys_name) {
            for (int ii=0; ii<str_sys.length; ii++) {
                String cur_sys = str_sys[ii];
                if (cur_sys.indexOf(sys_name) == 0) return  cur_sys.substring(sys_name.length()+1).equals("y");
            }
            return false;
        }

	/**
	 * For each system, the system-wide use flag is read first. Only when it is "y" is the
	 * per-satellite list requested. Otherwise the whole array is cleared and the second query is
	 * skipped.
	 */
	public SatTrackInfo getSatUseInfo() {
	    SatTrackInfo ret_val = new SatTrackInfo();

	    String command = "print,/par/pos/sys/gps"; //allows to use/don't use gps
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "UGPS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.gps.length; ii++)  ret_val.gps[ii] = false;}
	    else {
		command = "print,/par/pos/gps/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGPS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.gps);
	    }

	    command = "print,/par/pos/sys/glo"; //allows to use/don't use glo
	    answer = sendCommandAndReceiveAnswer(command, "UGLO0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.glo.length; ii++)  ret_val.glo[ii] = false;}
	    else {
		command = "print,/par/pos/glo/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGLO");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.glo);
	    }

	    command = "print,/par/pos/sys/gal"; //allows to use/don't use gal
	    answer = sendCommandAndReceiveAnswer(command, "UGAL0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.gal.length; ii++)  ret_val.gal[ii] = false;}
	    else {
		command = "print,/par/pos/gal/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UGAL");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.gal);
	    }

	    // The BeiDou use flags are read under the "comp" path.
	    command = "print,/par/pos/sys/comp"; //allows to use/don't use comp
	    answer = sendCommandAndReceiveAnswer(command, "UBDU0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.beidoo.length; ii++)  ret_val.beidoo[ii] = false;}
	    else {
		command = "print,/par/pos/comp/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UBDU");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.beidoo);
	    }

	    command = "print,/par/pos/sys/qzss"; //allows to use/don't use qzss
	    answer = sendCommandAndReceiveAnswer(command, "UQZSS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.qzss.length; ii++)  ret_val.qzss[ii] = false;}
	    else {
		command = "print,/par/pos/qzss/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UQZSS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 193, ret_val.qzss);
	    }

	    command = "print,/par/pos/sys/sbas"; //allows to use/don't use sbas
	    answer = sendCommandAndReceiveAnswer(command, "USBAS0");
	    if (!answer.answer.equals("y")) {for (int ii=0; ii<ret_val.sbas.length; ii++)  ret_val.sbas[ii] = false;}
	    else {
		command = "print,/par/pos/sbas/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "USBAS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 120, ret_val.sbas);
	    }

	    command = "print,/par/pos/sys/irnss"; //allows to use/don't use irnss
	    answer = sendCommandAndReceiveAnswer(command, "IRNSS0");
	    if (!answer.answer.equals("y")) for (int ii=0; ii<ret_val.irnss.length; ii++)  ret_val.irnss[ii] = false;
	    else {
		command = "print,/par/pos/irnss/sat:on";
		answer = sendCommandAndReceiveAnswer(command, "UIRNSS");
		if (!answer.isError && answer.answer!=null && answer.answer.length()>0) if (answer.answer.length()>0) setSatArrayFromString(answer.answer, 1, ret_val.irnss);
	    }
	    return ret_val;
	}

	/**
	 * Returns the text right after left_key, stopping when braces balance. If the next character
	 * is not '{', only that one character comes back, e.g. "y". Otherwise the whole braced group
	 * comes back with its braces: for "gps={sat={1=y}}" and key "gps=" the result is
	 * "{sat={1=y}}". Only the first match of the key is used. A missing key gives "".
	 */
	public String extractBracket(String in_str, String left_key) {
	    int b1 = in_str.indexOf(left_key);
	    if (b1==-1) return "";
	    int b2 = b1 + left_key.length();
	    int open_br = 0; int ii;
	    for (ii=b2; ii<in_str.length(); ii++) {
		char cur_char = in_str.charAt(ii);
		if (cur_char=='{') open_br++;
		if (cur_char=='}') open_br--;
		if (open_br==0) break;
	    }
	    if (ii>=b2) return in_str.substring(b2, ii+1);
	    return "";
	}

	/**
	 * Skips everything up to and including the first '=', drops all braces, then reads
	 * comma-separated "number=flag" entries. Index = number - first_index. For example,
	 * "sat={1=y,2=n}" with first_index 1 sets arr[0]=true and arr[1]=false. Entries with no
	 * number, a non-numeric number or an out-of-range index are skipped, and unlisted slots keep
	 * their value. If the string has no '=' at all, every slot is cleared.
	 */
	public void setSatArrayFromString(String str, int first_index, boolean [] arr) {
	    int eq_pos = str.indexOf('=');
	    if (eq_pos==-1) {for (int ii=0; ii<arr.length; ii++) arr[ii] = false; return;}
	    String next_part = str.substring(eq_pos+1);
	    next_part = next_part.replace("{", "").replace("}", "");
	    String[] str_sys = next_part.split("\\,");
	    for (String cur_sys: str_sys) {
		eq_pos = cur_sys.indexOf("=");
		if (eq_pos<=0) continue;
		String nn_str = cur_sys.substring(0, eq_pos);
		String ynn_str = cur_sys.substring(eq_pos+1);
		try {
		    int nn = Integer.parseInt(nn_str);
		    nn = nn - first_index;
		    // Keeps an entry outside the array from throwing. With first_index -7, entry -7 maps
		    // to 0; with 193, entry 193 maps to 0; with 120, entry 120 maps to 0.
		    if (nn<0 || nn>=arr.length) continue;
		    arr[nn] = ynn_str.equals("y");
		}
		catch (NumberFormatException e) {
		}
	    }
	}

	/**
	 * Sends only the system-level flag, arr[0], of each array, and sends every command even after
	 * an earlier one fails. The GLONASS flag also drives glcdma. The result is false if any of the
	 * gps, glo, gal, comp, qzss or sbas commands reports an error; the glcdma and irnss answers do
	 * not change it.
	 */
	public boolean setSatTracking(SatTrackInfo sti) {
            if (sti==null) return false;
	    String command;
	    command = "set,/par/lock/sys/gps," + isSatSysOnChar(sti.gps);
	    CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GPS");
	    command = "set,/par/lock/sys/glo," + isSatSysOnChar(sti.glo);
	    CommandAnswer answer2 = sendCommandAndReceiveAnswer(command, "TRACK_GLO");
	    command = "set,/par/lock/sys/glcdma," + isSatSysOnChar(sti.glo);
	    sendCommandAndReceiveAnswer(command, "TRACK_GLO2");

	    command = "set,/par/lock/sys/gal," + isSatSysOnChar(sti.gal);
	    CommandAnswer answer3 = sendCommandAndReceiveAnswer(command, "TRACK_GAL");
	    command = "set,/par/lock/sys/comp," + isSatSysOnChar(sti.beidoo);
	    CommandAnswer answer4 = sendCommandAndReceiveAnswer(command, "TRACK_BDU");
	    command = "set,/par/lock/sys/qzss," + isSatSysOnChar(sti.qzss);
	    CommandAnswer answer5 = sendCommandAndReceiveAnswer(command, "TRACK_QZSS");
	    command = "set,/par/lock/sys/sbas," + isSatSysOnChar(sti.sbas);
	    CommandAnswer answer6 = sendCommandAndReceiveAnswer(command, "TRACK_SBASS");
	    command = "set,/par/lock/sys/irnss," + isSatSysOnChar(sti.irnss);
	    sendCommandAndReceiveAnswer(command, "TRACK_IRNSS");

	    if (answer.isError || answer2.isError || answer3.isError || answer4.isError || answer5.isError || answer6.isError) return false;
	    return true;
	}

	/**
	 * Turns the system flag into the "y"/"n" form the set commands use. A null or empty array
	 * counts as "n".
	 */
	public String isSatSysOnChar(boolean [] arr) {
            return isSatSysOn(arr) ? "y" : "n";
        }

	public boolean isSatSysOn(boolean [] arr) {
            if (arr==null || arr.length<=0) return false;
            return arr[0];
        }

	public boolean setGPSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/gps," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GPS");
		return !answer.isError;
	}

	public boolean setGLOSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/glo," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GLO");
		return !answer.isError;
	}

	public boolean setGALSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/gal," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_GAL");
		return !answer.isError;
	}

	/**
	 * Uses the "bei" path, while setSatTracking uses "comp".
	 */
	public boolean setBDUSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/bei," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_BDU");
		// On TRIUMPH2 boards 1 to 7, the L1 center frequency is moved to 1569 when tracking is on
		// and back to 1575 when it is off. A board suffix that is not numeric leaves trm2_nn at
		// -1, so no change is made. The return value reflects only the tracking command.
		if (isTriumph2()) {
		    String rb = getReceiverBoard();
		    // board number follows the "TRIUMPH2_" prefix
		    int pos = rb.indexOf("TRIUMPH2_");
		    int trm2_nn = -1;
		    if (pos!=-1) {
			try {
			    trm2_nn = Integer.parseInt(rb.substring(pos + "TRIUMPH2_".length()));
			}
			catch (NumberFormatException e) {
			}
			if (trm2_nn>=1 && trm2_nn<=7) {
			    if (tracking) {
				command = "set,l1center/frq,1569";
				sendCommandAndReceiveAnswer(command, "L1BDU");
			    }
			    else {
				command = "set,l1center/frq,1575";
				sendCommandAndReceiveAnswer(command, "L1GPS");
			    }
			}
		    }
		}
		return !answer.isError;
	}

	public boolean setQZSSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/qzss," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_QZSS");
		return !answer.isError;
	}

	public boolean setSBASSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/sbas," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_SBAS");
		return !answer.isError;
	}

	public boolean setIRNSSSatTracking(boolean tracking) {
		String command = null;
		command = "set,/par/lock/sys/irnss," + (tracking ? "y" : "n");
		CommandAnswer answer = sendCommandAndReceiveAnswer(command, "TRACK_IRNSS");
		return !answer.isError;
	}

	/**
	 * Sets both the per-satellite flag and the system-wide flag. Both commands are sent even if
	 * the first fails, and true needs both to succeed. The same pattern applies to the other
	 * set...SatUse methods.
	 */
	public boolean setGPSSatUse(boolean use_sat) {
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/gps/sat," + (use_sat ? "y" : "n"), "USE_GPS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gps," + (use_sat ? "y" : "n"), "USE_GPS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setGLOSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/glo/sat," + (use_sat ? "y" : "n"), "USE_GLO1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/glo," + (use_sat ? "y" : "n"), "USE_GLO2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setGALSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/gal/sat," + (use_sat ? "y" : "n"), "USE_GAL1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/gal," + (use_sat ? "y" : "n"), "USE_GAL2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setBDUSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/comp/sat," + (use_sat ? "y" : "n"), "USE_BDU1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/comp," + (use_sat ? "y" : "n"), "USE_BDU2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setQZSSSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/qzss/sat," + (use_sat ? "y" : "n"), "USE_QZSS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/qzss," + (use_sat ? "y" : "n"), "USE_QZSS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setSBASSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/sbas/sat," + (use_sat ? "y" : "n"), "USE_SBAS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/sbas," + (use_sat ? "y" : "n"), "USE_SBAS2");
		return !answer.isError && !answer2.isError;
	}

	public boolean setIRNSSSatUse(boolean use_sat) {
		CommandAnswer  answer = sendCommandAndReceiveAnswer("set,/par/pos/irnss/sat," + (use_sat ? "y" : "n"), "USE_IRNSS1");
		CommandAnswer answer2 = sendCommandAndReceiveAnswer("set,/par/pos/sys/irnss," + (use_sat ? "y" : "n"), "USE_IRNSS2");
		return !answer.isError && !answer2.isError;
	}

    /**
     * Stops any current output before enabling new output. The reconnect mode is recorded before
     * the model check, so it is set to EM_QUATTRO even when this returns false. Quattro and Duo
     * receivers get different message pairs; any other model gets nothing and returns false.
     */
    public boolean enableQuattroData() {
            disableQuattroData();
            _enableMessagesAfterReconnect = EEnableMessages.EM_QUATTRO;
            ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
            if (isQuattro()) {
                commands.add(new ReceiverCommand("em,,jps/AR", "AR"));
                commands.add(new ReceiverCommand("em,,jps/bL", "bL"));
            }
            else if (isDuo()) {
                commands.add(new ReceiverCommand("em,,jps/ha", "ha"));
                commands.add(new ReceiverCommand("em,,jps/BL", "BL"));
            }
            else return false;
            // Fails if any single message command reports an error.
            ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "OUTSATS");
            for (CommandAndAnswer cur_answer : answers)
                if (cur_answer.isError) return false;
            return true;
    }
	
	/**
	 * Stops attitude output for the connected model. Returns true if at least one of the two
	 * disable commands got an answer without error. Returns false for a receiver that is neither
	 * quattro nor duo.
	 */
	public boolean disableQuattroData()
	{
		// Cleared before the model check, so it is reset even when no command is sent.
		_enableMessagesAfterReconnect = EEnableMessages.EM_NOTHING;
		
		if (isQuattro())
		{
			CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("dm,,jps/AR", "DISABSLE_AR");
			CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/bL", "DISABSLE_bL");
			
			return !(commandAnswer1.isError && commandAnswer2.isError);
		}
		else if (isDuo())
		{
			CommandAnswer commandAnswer1 = sendCommandAndReceiveAnswer("dm,,jps/ha", "DISABSLE_ha");
			CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("dm,,jps/BL", "DISABSLE_BL");
			
			return !(commandAnswer1.isError && commandAnswer2.isError);
		}
		
		return false;
	}
	
	/* QUATTRO */
	
	public QuattroData getQuadroData()
	{
		// Null while there is no work thread.
		return _threadReceiverWork == null ? null : _threadReceiverWork.getQuadroData();
	}
	
	/**
	 * Clears quattro output first. Its result is ignored, so calibration starts even if disabling
	 * failed.
	 */
	public boolean startQuattroCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,att/length/ab,0", "Q1"));
		receiverCommands.add(new ReceiverCommand("set,att/fast/out/angles,off", "Q2"));
		receiverCommands.add(new ReceiverCommand("set,att/tune,on", "Q3"));
		
		// Returns false at the first answer flagged as an error. An empty answer list gives true.
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True only when the ab length parses and is above 0.1, e.g. "0.25" gives true and "0.05"
	 * gives false. A failed command or an answer that is not a number gives false.
	 */
	public boolean isQuattroCalibrationRequired()
	{
		CommandAnswer resultReceiver = sendCommandAndReceiveAnswer("print,att/length/ab", "QAB");
		
		if (resultReceiver.isError)
		{
			return false;
		}
		
		try
		{
			return (java.lang.Double.parseDouble(resultReceiver.answer) > 0.1);
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return false;
	}
	
	/**
	 * Reverses startQuattroCalibration: tuning goes off first, then angle output comes back on.
	 */
	public boolean stopQuattroCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,att/tune,off", "Q3"));
		receiverCommands.add(new ReceiverCommand("set,att/fast/out/angles,on", "Q2"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Fills the six baseline lengths of attitudeLength from the receiver. A failed command leaves
	 * that field unchanged. Any failure or unparsable answer makes the result false, while the
	 * other fields are still filled.
	 */
	public boolean getAttitudeLength(AttitudeLengths attitudeLength)
	{
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ab", "ab"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ac", "ac"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/ad", "ad"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/bc", "bc"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/bd", "bd"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/length/cd", "cd"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
				continue;
			}
			
			// An unparsable answer is stored as NaN.
			double value = Double.NaN;
			
			try
			{	
				value = java.lang.Double.parseDouble(commandAndAnswer._answer.trim());
			}
			catch (NumberFormatException e)
			{
				isError = true;
			}
			
			// Answers are matched to fields by prefix, not by their position in the list.
			if (commandAndAnswer._prefix.equals("ab"))
			{
				attitudeLength.ab = value;
			}
			else if (commandAndAnswer._prefix.equals("ac"))
			{
				attitudeLength.ac = value;
			}
			else if (commandAndAnswer._prefix.equals("ad"))
			{
				attitudeLength.ad = value;
			}
			else if (commandAndAnswer._prefix.equals("bc"))
			{
				attitudeLength.bc = value;
			}
			else if (commandAndAnswer._prefix.equals("bd"))
			{
				attitudeLength.bd = value;
			}
			else if (commandAndAnswer._prefix.equals("cd"))
			{
				attitudeLength.cd = value;
			}
		}
		
		return !isError;
	}
	
	/**
	 * A null argument sends nothing and returns false.
	 */
	public boolean setAttitudeLength(AttitudeLengths attitudeLength)
	{
		if (attitudeLength == null)
		{
			return false;
		}
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		// Each double is written with Double.toString, e.g. 1.5 as "1.5" and 0.0001 as "1.0E-4";
		// NaN is sent as "NaN".
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ab," + attitudeLength.ab, "ab"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ac," + attitudeLength.ac, "ac"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/ad," + attitudeLength.ad, "ad"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/bc," + attitudeLength.bc, "bc"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/bd," + attitudeLength.bd, "bd"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/length/cd," + attitudeLength.cd, "cd"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
			}
		}
		
		// Returns true when all six answers succeed, and false when any is flagged as an
		// error.
		return !isError;
	}
	
	/**
	 * Reads x, y and z of the ab, ac and ad vectors; the same error and NaN rules as
	 * getAttitudeLength apply.
	 */
	public boolean getAttitudeLocalFrame(AttitudeLocalFrame attitudeLocalFrame)
	{
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/x", "abx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/y", "aby"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ab/z", "abz"));
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/x", "acx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/y", "acy"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ac/z", "acz"));
		
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/x", "adx"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/y", "ady"));
		receiverCommands.add(new ReceiverCommand("print,/par/att/localframe/ad/z", "adz"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "ATTLEN");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
				continue;
			}
			
			// An unparsable answer is stored as NaN.
			double value = Double.NaN;
			
			try
			{
				value = java.lang.Double.parseDouble(commandAndAnswer._answer.trim());
			}
			catch (NumberFormatException e)
			{
				isError = true;
			}
			
			if (commandAndAnswer._prefix.equals("abx"))
			{
				attitudeLocalFrame.abx = value;
			}
			else if (commandAndAnswer._prefix.equals("aby"))
			{
				attitudeLocalFrame.aby = value;
			}
			else if (commandAndAnswer._prefix.equals("abz"))
			{
				attitudeLocalFrame.abz = value;
			}
			else if (commandAndAnswer._prefix.equals("acx"))
			{
				attitudeLocalFrame.acx = value;
			}
			else if (commandAndAnswer._prefix.equals("acy"))
			{
				attitudeLocalFrame.acy = value;
			}
			else if (commandAndAnswer._prefix.equals("acz"))
			{
				attitudeLocalFrame.acz = value;
			}
			else if (commandAndAnswer._prefix.equals("adx"))
			{
				attitudeLocalFrame.adx = value;
			}
			else if (commandAndAnswer._prefix.equals("ady"))
			{
				attitudeLocalFrame.ady = value;
			}
			else if (commandAndAnswer._prefix.equals("adz"))
			{
				attitudeLocalFrame.adz = value;
			}
		}
		
		return !isError;
	}
	
	public boolean setAttitudeLocalFrame(AttitudeLocalFrame attitudeLocalFrame)
	{
		if (attitudeLocalFrame == null)
		{
			return false;
		}
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/x," + attitudeLocalFrame.abx, "abx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/y," + attitudeLocalFrame.aby, "aby"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ab/z," + attitudeLocalFrame.abz, "abz"));
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/x," + attitudeLocalFrame.acx, "acx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/y," + attitudeLocalFrame.acy, "acy"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ac/z," + attitudeLocalFrame.acz, "acz"));
		
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/x," + attitudeLocalFrame.adx, "adx"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/y," + attitudeLocalFrame.ady, "ady"));
		receiverCommands.add(new ReceiverCommand("set,/par/att/localframe/ad/z," + attitudeLocalFrame.adz, "adz"));
		
		boolean isError = false;
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands.toArray(new ReceiverCommand[0]), "ATTREF");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				isError = true;
			}
		}
		
		// Returns true when all nine answers succeed, and false when any is flagged as an
		// error.
		return !isError;
	}
	
	public boolean getAttitudeAngleDetermination()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/fast/out/angles", "ATT");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		// Only the exact answers "on" or "y" count as on. Any other text gives false, as does a
		// failed command.
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	/**
	 * Maps isOn to "on" or "off"; true means the receiver accepted the command.
	 */
	public boolean setAttitudeAngleDetermination(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/fast/out/angles," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	public boolean getAttitudeConstraintsSlow()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/slow/slaves/constraints", "CON");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setAttitudeConstraintsSlow(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/slow/slaves/constraints," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	public boolean getAttitudeConstraintsFast()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/att/fast/slaves/constraints", "CON");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setAttitudeConstraintsFast(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/att/fast/slaves/constraints," + (isOn ? "on" : "off"), "ATT");
		
		return !commandAnswer.isError;
	}
	
	/* DUO */
	
	public boolean getDuoHDMode()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/mode", "DUO_Mode");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setDuoHDMode(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/mode," + (isOn ? "on" : "off"), "DUO_Mode");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * NaN stands for both a failed command and an answer that is not a number.
	 */
	public double getDuoHDLen()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "DUO_Len");
		
		if (commandAnswer.isError)
		{
			return Double.NaN;
		}
		
		try
		{
			return Double.parseDouble(commandAnswer.answer.trim());
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return Double.NaN;
	}
	
	public boolean setDuoHDLen(double val)
	{
		// val is written with Double.toString, so 2.0 goes out as "2.0".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/len," + val, "DUO_Len");
		
		return !commandAnswer.isError;
	}
	
	public boolean getDuoHDUseLen()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,pos/pd/hd/uselen", "DUO_UseLen");
		
		if (commandAnswer.isError)
		{
			return false;
		}
		
		return (commandAnswer.answer.equals("on") || commandAnswer.answer.equals("y"));
	}
	
	public boolean setDuoHDUseLen(boolean isOn)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/pd/hd/uselen," + (isOn ? "on" : "off"), "DUO_Mode");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Same steps as startQuattroCalibration with the single pos/pd/hd/tune command. On a duo
	 * receiver, disableQuattroData sends the ha and BL disables.
	 */
	public boolean startDuoCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,pos/pd/hd/tune,on", "Q3"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Same rule as isQuattroCalibrationRequired, applied to pos/pd/hd/len: true only above 0.1.
	 */
	public boolean isDuoCalibrationRequired()
	{
		CommandAnswer resultReceiver = sendCommandAndReceiveAnswer("print,pos/pd/hd/len", "QAB");
		
		if (resultReceiver.isError)
		{
			return false;
		}
		
		try
		{
			return (java.lang.Double.parseDouble(resultReceiver.answer) > 0.1);
		}
		catch (NumberFormatException e)
		{
		
		}
		
		return false;
	}
	
	public boolean stopDuoCalibration()
	{
		disableQuattroData();
		
		ArrayList<ReceiverCommand> receiverCommands = new ArrayList<>();
		
		receiverCommands.add(new ReceiverCommand("set,pos/pd/hd/tune,off", "Q3"));
		
		ArrayList<CommandAndAnswer> commandAndAnswers = sendCommandsAndReceiveAnswers(receiverCommands
				.toArray(new ReceiverCommand[0]), "OUTSATS");
		
		for (CommandAndAnswer commandAndAnswer : commandAndAnswers)
		{
			if (commandAndAnswer.isError)
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Get Serial port parameters.
	 * @return Modem parameters.
	 */
	public GenericRadioParameters getGenericModemParameters(String serialNumberOfRadio)
	{
		GenericRadioParameters radioParameters = new GenericRadioParameters();
		
		// serialNumberOfRadio is inserted into the parameter path as given.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/" + serialNumberOfRadio + "/rate", "GetBaudRate");
		
		// On a failed command, baudRate is left as constructed. Only an answer that does not parse
		// as an integer sets -1.
		if (!commandAnswer.isError)
		{
			try
			{
				radioParameters.baudRate = Integer.parseInt(commandAnswer.answer.trim());
			}
			catch (Exception e)
			{
				radioParameters.baudRate = -1;
			}
		}
		
		return radioParameters;
	}
	
	/**
	 * Set Serial port parameters.
	 * @param genericRadioParameters Modem parameters.
	 * @return boolean value that defines is operation was successful
	 */
	public boolean setGenericModemParameters(GenericRadioParameters genericRadioParameters, String serialNumberOfRadio)
	{
		if (genericRadioParameters == null)
		{
			return false;
		}
		
		CommandAnswer result = sendCommandAndReceiveAnswer("set,/par/" + serialNumberOfRadio + "/rate," + genericRadioParameters.baudRate, "SetBaudRate");
		
		return !result.isError;
	}
	
	/* END MODEM*/
	
	/**
	 * Returns number of resets of RTCM3 processor.
	 * @return number of resets, or -1 if there is no work thread.
	 */
	public int getRTCM3ResetCount()
	{
		// -1 marks a missing work thread.
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getRTCM3ResetCount();
		}
		
		return -1;
	}
	
	/**
	 * Checks if VRS message contains coordinate system data.
	 * @return coordinate system that corresponds to coordinate system of VRS station, WGS84 if there is no work thread.
	 */
	public ReceiverWorkThread.CSFromVRS isUseCSFromVrs()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.isUseCSFromVrs();
		}
		
		return ReceiverWorkThread.CSFromVRS.WGS84;
	}
	
	/**
	 * Checks if coordinate system information can be extracted from VRS data.
	 * @return boolean value that defines is CS info can be extracted from VRS data.
	 */
	public boolean hasRTCM3CSData()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.hasRTCM3CSData();
		}
		
		return false;
	}
	
	/* ANTENNA INPUTS */
	
	/**
	 * @return Input number ob which antenna is connected or empty string if error.
	 */
	public String getAntennaInput()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,/par/ant/curinp", "CURINP");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		// The answer is returned as received; an empty string means a failed command.
		return commandAnswer.answer;
	}
	
	/**
	 * Set antenna connection input to input specified. The input numbers must be taken from other command.
	 * @param input number of input on which antenna must be connected.
	 */
	public boolean setAntennaInput(String input)
	{
		// input goes into the command as given.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,/par/ant/inp," + input, "SETINP");
		
		return !commandAnswer.isError;
	}
	
	/* INERTIAL SENSORS*/
	/**
	 * Set height of antenna from the point of support
	 * @param height
	 */
	public boolean setIMUAntennaHeight(double height)
	{
		// height uses Double.toString, e.g. 1.8 becomes "1.8".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/height," + height, "IMUSTART1");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * @return mode of IMU survey or empty string if error in communication
	 */
	public String getIMUMovingMode()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/mode", "IMUMODE");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		return commandAnswer.answer;
	}
	
	/**
	 * @param tip Choose between Tip or Swing mode
	 */
	public boolean setIMUMovingMode(boolean isOn, boolean tip)
	{
		// With isOn false, tip is ignored and the mode is "off". Otherwise tip true picks
		// "moving_tip" and false picks "fixed_tip".
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/mode," + (isOn ? (tip ?
				"moving_tip" : "fixed_tip") : "off"), "IMUMODE0");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Set mode: auto stop or manual.
	 * @param isAutoStop Choose between manual mode (false) and auto mode (true).
	 */
	public boolean setIMUAutoStopMode(boolean isAutoStop)
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/auto_count," + (isAutoStop ? "on" : "off"), "IMUAUTO");
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start survey in case of Swing and Manual mode.
	 */
	public boolean startIMUSurveySwingManual()
	{
		// Order: start the survey, clear stored IMU data, then enable pE output, so nothing from
		// this survey arrives before the clear. Only the start answer decides the result. The
		// results of clearIMUData and the pE command are ignored, and _useIMU is set either way.
		CommandAnswer res1 = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		
		return !res1.isError;
	}
	
	/**
	 * Start survey in case of Swing and Auto mode.
	 */
	public boolean startIMUSurveySwingAuto()
	{
		CommandAnswer res1 = sendCommandAndReceiveAnswer("set,imu/start,on", "IMUSTART3");
		clearIMUData();
		// Differs from the manual start only in the number after the colon: 0.2 here, 0.1 there.
		sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		
		return !res1.isError;
	}
	
	/**
	 * Stop survey in case of Swing and Manual mode.
	 */
	public boolean stopIMUSurveySwingManual()
	{
		// Sends only imu/count. pE output and _useIMU stay as they were; stopIMUMessages ends
		// them.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/count,on", "IMUSTOP");
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip auto mode.
	 */
	public boolean startIMUSurveyTiltAuto()
	{
		// No imu/start here, only clearing and enabling pE. _useIMU is set whether or not the pE
		// answer is an error.
		clearIMUData();
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.2", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip manual mode.
	 */
	public boolean startIMUSurveyTiltManual()
	{
		clearIMUData();
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.1", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Start rec data in case of fixed tip mode.
	 */
	public boolean startIMUSurveyTilt1Hz()
	{
		clearIMUData();
		// The suffix is 0.5, against 0.2 and 0.1 in the auto and manual tilt starts.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("em,,jps/pE:0.5", "IMUSTART5");
		_useIMU = true;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Stop rec data in case of fixed tip auto mode.
	 */
	public boolean stopIMUSurveyTiltAuto()
	{
		// Disables pE before clearing, so no further pE from this survey follows the clear.
		// _useIMU is cleared even if the disable fails.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP");
		clearIMUData();
		_useIMU = false;
		
		return !commandAnswer.isError;
	}
	
	/**
	 * Stop rec data in case of fixed tip manual mode.
	 */
	public boolean stopIMUSurveyTiltManual()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/count,on", "IMUSTOP");
		return !commandAnswer.isError;
	}

	public boolean stopIMUMessages()
	{
		// _useIMU is cleared even if the disable command fails.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,,jps/pE", "IMUSTOP2");
		_useIMU = false;
		
		return !commandAnswer.isError;
	}
	
	public boolean setImuRef()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,imu/ref,on", "IMUSTART2");
		return !commandAnswer.isError;
	}
	
	public String getIMUDataStatus()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/status", "IMUSTATUS");
		
		if (commandAnswer.isError)
		{
			return "";
		}
		
		return commandAnswer.answer;
	}
	
	public String getIMUError()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/error", "IMUERR");
		
		if (commandAnswer.isError)
		{
			// "Error" stands for a failed command; receiver text is returned as is.
			return "Error";
		}
		
		return commandAnswer.answer;
	}
	
	public String getIMUResultString()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
		
		if (commandAnswer.isError)
		{
			// "Com.Error" marks a failed command; receiver text is returned as is.
			return "Com.Error";
		}
		
		return commandAnswer.answer;
	}
	
	public boolean startIMURawFile()
	{
		// The file is created before the em that targets cur/file/a. Both commands are always
		// sent, and true needs both answers free of error.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("create,:a", "IMUSTARTFILE1");
		CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("em,cur/file/a,jps/{JP:{,,1,0x1c},PM:{,,,0x37},RT,PV,pV,fA,tA,aV,pE,pe:0.5,dV,lA,LO:1,EE,ET}:0.01", "IMUSTARTFILE3");
		
		return !commandAnswer.isError && !commandAnswer2.isError;
	}
	
	public boolean stoptIMURawFile()
	{
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("dm,cur/file/a", "IMUSTOPFILE");
		
		return !commandAnswer.isError;
	}
	
	public boolean setMsints(int posMSInt, int obsMSInt)
	{
		// Both intervals are always sent, even if the first fails; true only when both succeed.
		CommandAnswer commandAnswer = sendCommandAndReceiveAnswer("set,pos/msint," + posMSInt, "SETPOSMSINT");
		CommandAnswer commandAnswer2 = sendCommandAndReceiveAnswer("set,raw/msint," + obsMSInt, "SETRAWMSINT");
		
		return !commandAnswer.isError && !commandAnswer2.isError;
	}

	/**
	 * Returns {pos interval, raw interval}. A value stays 0 if its command failed or its answer is
	 * not an integer, because parse errors are swallowed.
	 */
	public int[] getMsints()
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,pos/msint", "POSMSINT"));
		commands.add(new ReceiverCommand("print,raw/msint", "RAWMSINT"));
		
		// Answers are matched by prefix, not by position, so each command needs a distinct prefix.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "MSINT");

		int intmspos = 0;
		int intmsraw = 0;
		
		for (CommandAndAnswer answer : answers)
		{
			if (!answer.isError && answer._prefix.equals("POSMSINT"))
				try
				{
					intmspos = Integer.parseInt(answer._answer.trim());
				}
				catch (Exception exc)
				{
				}

			if (!answer.isError && answer._prefix.equals("RAWMSINT"))
				try
				{
					intmsraw = Integer.parseInt(answer._answer.trim());
				}
				catch (Exception exc)
				{
				}
				
		}
		
		return new int[]{intmspos, intmsraw};
	}

	/**
	 * Sends the six interval and position settings in every mode; the constellation, signal,
	 * elevation and satellite-count limits are sent only for tilt. Every command is sent even if
	 * some fail, and any error answer makes the result false.
	 */
	public boolean startIMUOnScript(boolean isTilt) // true, если наклон
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		// Tilt uses 10 and the other mode uses 20. The same value goes to both pos and raw so the
		// two streams share one interval.
		commands.add(new ReceiverCommand("set,pos/msint," + (isTilt ? "10" : "20"), "001"));
		commands.add(new ReceiverCommand("set,raw/msint," + (isTilt ? "10" : "20"), "002"));
		commands.add(new ReceiverCommand("set,pos/pd/dblchk,off", "003"));
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,10", "004"));
		commands.add(new ReceiverCommand("set,/par/pos/pd/mode,extrap", "062"));
		commands.add(new ReceiverCommand("set,/par/pos/mode/cur,pd", "061"));
		
		if (isTilt)
		{
			// The tags in this block are reused by stopIMUOnScript for the commands that turn the
			// same items back to "y". Keep the pairs in step when adding or renumbering.
			commands.add(new ReceiverCommand("set,/par/lock/sys/gps,y", "005"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/gal,y", "006"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/bei,y", "007"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/glo,n", "008"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/sbas,n", "009"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/glcdma,n", "010"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/qzss,n", "011"));
			commands.add(new ReceiverCommand("set,/par/lock/sys/irnss,n", "012"));
			
			commands.add(new ReceiverCommand("set,/par/pos/sys/gps,y", "013"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/gal,y", "014"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/comp,y", "015"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/glo,n", "016"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/sbas,n", "017"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/qzss,n", "018"));
			commands.add(new ReceiverCommand("set,/par/pos/sys/irnss,n", "019"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e1,y", "020"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5b,y", "021"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e6,n", "022"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/aboc,n", "023"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5a,n", "024"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/ca,y", "025"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l2c,y", "026"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p1,n", "027"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p2,n", "028"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l5,n", "029"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l1c,n", "030"));
			
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1,y", "031"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b3,y", "032"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2,n", "033"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/aboc,n", "034"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2a,n", "035"));
			commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1c,n", "036"));
			
			commands.add(new ReceiverCommand("set,pos/gal/meas/e1,y", "037"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e5b,y", "038"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e6,n", "039"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/aboc,n", "040"));
			commands.add(new ReceiverCommand("set,pos/gal/meas/e5a,n", "041"));
			
			commands.add(new ReceiverCommand("set,pos/gps/meas/ca,y", "042"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l2c,y", "043"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/p1,n", "044"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/p2,n", "045"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l5,n", "046"));
			commands.add(new ReceiverCommand("set,pos/gps/meas/l1c,n", "047"));
			
			commands.add(new ReceiverCommand("set,pos/bei/meas/b1,y", "048"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b3,y", "049"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b2,n", "050"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/aboc,n", "051"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b2a,n", "052"));
			commands.add(new ReceiverCommand("set,pos/bei/meas/b1c,n", "053"));
			
			commands.add(new ReceiverCommand("set,/par/pos/elm,12", "056"));
			commands.add(new ReceiverCommand("set,/par/lock/elm,12", "057"));
			commands.add(new ReceiverCommand("set,/par/pos/pd/maxsat,16", "058"));
		
			commands.add(new ReceiverCommand("set,imu/goffs/auto,off", "064"));
		}
		
		// All answers are collected first, and any single error makes the call report failure.
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");

		boolean isError = false;

		for (CommandAndAnswer answer : answers)
		{
			if (answer.isError) isError = true; // ошибка
		}
		
		_useIMU = true;
		return !isError;
	}

	/**
	 * Undoes the tilt setup. It re-enables the systems and signals that startIMUOnScript set to
	 * "n", and it restores intervals to 100, elevation masks to 10, maxsat to 30, dblchk and smi.
	 * Items that start set to "y" are left as they are.
	 */
	public boolean stopIMUOnScript()
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("set,/par/lock/sys/glo,y", "008"));
		commands.add(new ReceiverCommand("set,/par/lock/sys/glcdma,y", "010"));
		commands.add(new ReceiverCommand("set,/par/pos/sys/glo,y", "016"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e6,y", "022"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/aboc,y", "023"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gal/e5a,y", "024"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p1,y", "027"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/p2,y", "028"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l5,y", "029"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/gps/l1c,y", "030"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2,y", "033"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/aboc,y", "034"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b2a,y", "035"));
		commands.add(new ReceiverCommand("set,/par/lock/sig/bei/b1c,y", "036"));
		
		commands.add(new ReceiverCommand("set,pos/gal/meas/e6,y", "039"));
		commands.add(new ReceiverCommand("set,pos/gal/meas/aboc,y", "040"));
		commands.add(new ReceiverCommand("set,pos/gal/meas/e5a,y", "041"));
		
		commands.add(new ReceiverCommand("set,pos/gps/meas/p1,y", "044"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/p2,y", "045"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/l5,y", "046"));
		commands.add(new ReceiverCommand("set,pos/gps/meas/l1c,y", "047"));
		
		commands.add(new ReceiverCommand("set,pos/bei/meas/b2,y", "050"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/aboc,y", "051"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/b2a,y", "052"));
		commands.add(new ReceiverCommand("set,pos/bei/meas/b1c,y", "053"));
		
		// Tags 054 and 055 are used only here. The start path sends its intervals under 001 and
		// 002.
		commands.add(new ReceiverCommand("set,raw/msint,100", "054"));
		commands.add(new ReceiverCommand("set,pos/msint,100", "055"));
	
		commands.add(new ReceiverCommand("set,/par/pos/elm,10", "056"));
		commands.add(new ReceiverCommand("set,/par/lock/elm,10", "057"));
		commands.add(new ReceiverCommand("set,/par/pos/pd/maxsat,30", "058"));
		
		commands.add(new ReceiverCommand("set,/par/pos/pd/dblchk,on", "059"));
		commands.add(new ReceiverCommand("set,/par/raw/dopp/smi,3", "063"));
		
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "ATTREF");

		boolean isError = false;

		for (CommandAndAnswer answer : answers)
		{
			if (answer.isError) isError = true; // ошибка
		}
		
		_useIMU = false;
		return !isError;
	}

	public GPSEpoch getIMUResultData()
	{
		GPSEpoch result = new GPSEpoch();
		
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/result", "IMURESULT");
	
		if (answer.isError)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns {NaN, NaN} on an error answer, on a reply without exactly two items, or on a parse
	 * failure. The reply "{1.5,-0.2}" gives [1.5, -0.2]. If only the second value fails to parse,
	 * the first is kept and the second stays NaN.
	 */
	public double[] getIMUOffsets()
	{
		double[] values = new double[]{Double.NaN, Double.NaN};
		
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/aoffs/data", "IMUOFFSET");
	
		if (!answer.isError)
			try
			{
				// ответ вида {x,y}
				String[] strings = answer.answer.replace("{", "").replace("}", "").split("\\,");
				
				if (strings != null && strings.length == 2)
				{
					values[0] = Double.parseDouble(strings[0]);
					values[1] = Double.parseDouble(strings[1]);
				}
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
			}
	
		return values;
	}
	
	public boolean clearIMUOffsets()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,imu/aoffs/is,off", "IMUOFFS");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Pulses the reset: on, wait 500 ms, then off. The result reflects only the "on" command, and
	 * the answer to "off" is ignored. An interrupt ends the wait early and is not re-raised.
	 */
	public boolean restartIMU()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,imu/resetx,on", "IMURESON");
	
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException exc)
		{
		}
		
		sendCommandAndReceiveAnswer("set,imu/resetx,off", "IMURESOFF");
		
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Takes the text after the first ':' and splits it on single spaces into exactly three
	 * name=value items. For example, "acc: x=12 y=-3 z=980" gives {12, -3, 980}. Returns null on
	 * an error answer, when there is no ':' or it is the first character, or when the token count
	 * is not three. Doubled spaces produce empty tokens and so give null. An item without '=' or
	 * with a non-integer value stays 0.
	 */
	public int[] getIMUAcc()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/acc", "IMUACC");
		
		if (!answer.isError)
		{
			int p = answer.answer.indexOf(':');
			
			if (p > 0)
			{
				String s = answer.answer.substring(p + 1).trim();
				
				String[] values = s.split("\\ ");
				
				if (values.length == 3)
				{
					int[] ints = new int[3];
					
					for (int i = 0; i < 3; i++)
					{
						String[] values2 = values[i].split("\\=");
						
						if (values2 != null && values2.length == 2)
							try
							{
								ints[i] = Integer.parseInt(values2[1].trim());
							}
							catch (NumberFormatException exc)
							{
								ints[i] = 0;
							}
					}
					
					return ints;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns -1 when the command fails, so -1 cannot be told apart from a real reply of -1.
	 */
	public double getIMUStopInterval()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/stop_interval", "IMUStopInterval");

		if (answer.isError)
			return -1;
		
		return stringToDouble(answer.answer.trim());
	}
	
	public boolean setIMUStopInterval(double val)
	{
		// Locale.US forces '.' as the decimal separator regardless of the device locale. %.3f
		// rounds to three places, so 1.23456 is sent as "1.235".
		CommandAnswer answer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,imu/stop_interval,%.3f", val), "SetIMUStopInterval");
	
		if (answer.isError)
			return false;
		
		return true;
	}
	
	public double getIMUMotionInterval()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,imu/motion_interval", "IMUMotionInterval");

		if (answer.isError)
			return -1;
		
		return stringToDouble(answer.answer.trim());
	}
	
	public boolean setIMUMotionInterval(double val)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer(String.format(Locale.US, "set,imu/motion_interval,%.3f", val), "SetIMUMotionInterval");
	
		if (answer.isError)
			return false;
		
		return true;
	}

	
	/**
	 * Null until the receiver work thread has been set.
	 */
	public ReceiverMessage_pE getIMUData()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getIMU();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * False means no work thread existed, so nothing was cleared.
	 */
	public boolean clearIMUData()
	{
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.clearIMU();
			return true;
		}
		else
		{
			return false;
		}
	}

	public ReceiverMessage_pe2 getIMUData2()
	{
		if (_threadReceiverWork != null)
		{
			return _threadReceiverWork.getIMU2();
		}
		else
		{
			return null;
		}
	}

	
	/**
	 * Returns "" on error, which callers cannot distinguish from an empty reply.
	 */
	public String getPosChangeMode()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,debug/poschange/mode", "POSCHANGEMODE");
	
		if (answer.isError)
		{
			return "";
		}
		else
		{
			return answer.answer;
		}
	}
	
	public String getPosChangePos()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,debug/poschange/new/pos/geo", "POSCHANGEPOS");
	
		if (answer.isError)
		{
			return "";
		}
		else
		{
			return answer.answer;
		}
	}
	
	public boolean setPosChangeMode(String mode)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,debug/poschange/mode," + mode, "SETPOSCHANGEMODE");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public boolean setPosChangePos(String pos)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,debug/poschange/new/pos/geo," + pos, "SETPOSCHANGEMODE");
	
		if (answer.isError)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * A "dev/" part is removed before matching, so "dev/ser/a" and "ser/a" both give 'a'. Serial
	 * ports map to lower case and TCP ports to upper case. Null or an unlisted name gives ' '.
	 */
	public static char stringToAIMPort(String value)
	{
		if (value == null) return ' ';
		char res = ' ';
		
		String value2 = value.replace("dev/", "");
		
		if (value2.equals("ser/a"))
			res = 'a';
		else
		if (value2.equals("ser/b"))
			res = 'b';
		else
		if (value2.equals("ser/c"))
			res = 'c';
		else
		if (value2.equals("ser/d"))
			res = 'd';
		else
		if (value2.equals("tcp/a"))
			res = 'A';
		else
		if (value2.equals("tcp/b"))
			res = 'B';
		else
		if (value2.equals("tcp/c"))
			res = 'C';
		else
		if (value2.equals("tcp/d"))
			res = 'D';
		else
		if (value2.equals("tcpcl/a"))
			res = 'P';
		else
		if (value2.equals("usb/a"))
			res = 'U';
		else
		if (value2.equals("blt/a"))
			res = 'H';
		else
		if (value2.equals("mdm/a"))
			res = 'i';
		
		return res;
	}

	/**
	 * Each flag keeps its default when its command fails. Quotes are stripped, and only the exact
	 * reply "on" counts as true. Note that prefix "c2" fills ca_l2.
	 */
	public UseMeasurementsInRTK getUseMeasurementsInRTK()
	{
		UseMeasurementsInRTK res = new UseMeasurementsInRTK();
		
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "ca", "ca"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "p1", "p1"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "p2", "p2"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "c2", "c2"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "l5", "l5"));
		commands.add(new ReceiverCommand("print,/par/pos/pd/meas/" + "l1c", "l1c"));
		
		ArrayList<CommandAndAnswer> answers = sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[0]), "MEAS");

		for (CommandAndAnswer answer : answers)
		{
			if (!answer.isError)
			{
				String s = answer._answer;
				
				if (s != null)
				{
					s = s.replace("\"", "").trim();

					if (answer._prefix.equals("ca"))
					{
						res.ca_l1 = s.equals("on");
					}
					else
					if (answer._prefix.equals("p1"))
					{
						res.p_l1 = s.equals("on");
					}
					else
					if (answer._prefix.equals("c2"))
					{
						res.ca_l2 = s.equals("on");
					}
					else
					if (answer._prefix.equals("p2"))
					{
						res.p_l2 = s.equals("on");
					}
					else
					if (answer._prefix.equals("l5"))
					{
						res.l5_e5a = s.equals("on");
					}
					else
					if (answer._prefix.equals("l1c"))
					{
						res.l1c = s.equals("on");
					}
				}
			}
		}
		
		return res;
	}

	public boolean setCAL1(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "ca" + "," + (b ? "on" : "off"), "CA");

		return !answer.isError;
	}
	
	public boolean setPL1(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "p1" + "," + (b ? "on" : "off"), "P1");

		return !answer.isError;
	}
	
	public boolean setL1C(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "l1c" + "," + (b ? "on" : "off"), "L1C");

		return !answer.isError;
	}
	
	public boolean setCAL2(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "c2" + "," + (b ? "on" : "off"), "C2");

		return !answer.isError;
	}
	
	public boolean setPL2(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "p2" + "," + (b ? "on" : "off"), "L2");

		return !answer.isError;
	}
	
	public boolean setL5(boolean b)
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("set,/par/pos/pd/meas/" + "l5" + "," + (b ? "on" : "off"), "L5");

		return !answer.isError;
	}
	
	/**
	 * Keeps its own copy so that later edits to the caller's array do not change the remembered
	 * value. The thread receives the caller's array as given. Without a thread the value is still
	 * remembered and returned by getOrientation0, but the call reports false.
	 */
	public boolean setOrientation0(double[] orientation0) // null для сброса
	{
		_prevOrientation0 = orientation0 != null ? orientation0.clone() : null;
		
		
		if (_threadReceiverWork != null)
		{
			_threadReceiverWork.setOrientation0(orientation0);
			return true;
		}
		
		return false;
	}

	/**
	 * Получить установленное значение Orientation0
	 * @return null, если не задано
	 */
	
	public double[] getOrientation0()
	{
		// While the thread exists it is the source of truth, and the cached copy is refreshed from
		// it.
		if (_threadReceiverWork != null)
		{
			_prevOrientation0 = _threadReceiverWork.getOrientation0();
		}
		
		return _prevOrientation0;
	}
	
	/**
	 * Задать ориентацию
	 */
	
	public void setOrientation(double[] orientation)
	{
		if (_threadReceiverWork != null)
			_threadReceiverWork.setOrientation(orientation);
	}
	
	/**
	 * Проверить доступность спектра в ресивере
	 */
	
	public boolean isSpectrumAvailable()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/opts/SPEC/cur", "SPECOPT");

		// Accepts either "yes" or "1" as enabled. Any error answer means not available.
		return !answer.isError && (answer.answer.trim().equals("yes") || answer.answer.trim().equals("1"));
	}

	/**
	 * Установить приёмник для оповещения о получении данных спектра с ресивера
	 */

	public void setSpectrumListener(SpectrumListener speclistener)
	{
		if (_threadReceiverWork != null)
			_threadReceiverWork.setSpectrumListener(speclistener);
	}
	
	/**
	 * Получить список наименований выходов спектра
	 */
	
	public String[] getSpectrumOuts()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/out", "SPECTOUTS");

		if (answer.isError)
			return null;
		
		// "{a,b}" becomes ["a", "b"]. Items are not trimmed, so spaces after commas are kept.
		return answer.answer.replace("{", "").replace("}", "").split("\\,");
	}

	/**
	 * Получить список наименований спектра
	 */
	
	public String[] getSpectrumNames()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/name", "SPECTNAMES");

		if (answer.isError)
			return null;
		
		return answer.answer.replace("{", "").replace("}", "").split("\\,");
	}

	/**
	 * Получить центральные частоты спектра
	 */
	
	public double[] getSpectrumFreq0()
	{
		CommandAnswer answer = sendCommandAndReceiveAnswer("print,/par/spectr/frq0", "SPECTFRQ0");

		if (answer.isError)
			return null;
		
		// Items that fail to parse become NaN rather than being dropped, so the array length
		// always equals the item count.
		String[] names = answer.answer.replace("{", "").replace("}", "").split("\\,");
		
		double[] res = new double[names.length];
		
		for (int i = 0; i < names.length; i++)
			try
			{
				res[i] = Double.parseDouble(names[i].trim());
			}
			catch (NumberFormatException nfe)
			{
				res[i] = Double.NaN;
			}
		
		return res;
	}	

	/**
	 * Returns null when the receiver answers with an error.
	 */
	public double[] getSpectrumSteps()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/spectr/curstep", "SPECTSTEPS");

		if(ca.isError)
		{
			return null;
		}

		String s = ca.answer;
		s = s.replace("{", "");
		s = s.replace("}", "");

		// Example: "{1.5,2,x}" gives 1.5, 2.0 and NaN. An empty answer gives a one-element array
		// holding NaN.
		String[] tmp = s.split("\\,");

		double[] result = new double[tmp.length];

		for(int i = 0; i < tmp.length; i++)
		{
			try
			{
				result[i] = Double.parseDouble(tmp[i].trim());
			}
			catch(NumberFormatException e)
			{
				// An entry that cannot be parsed becomes NaN, so the array keeps one slot per
				// comma-separated token.
				result[i] = Double.NaN;
			}
		}

		return result;
	}

	public boolean setSpectrumOut(String[] freqsStringsTab)
	{
		String s = "set,/par/spectr/out,{";

		for(int i = 0; i < freqsStringsTab.length; i++)
		{
			if(i > 0)
				s += ",";
			// Example: {"a","b"} gives "set,/par/spectr/out,{a,b}". An empty array sends "{}".
			s += freqsStringsTab[i];
		}

		s += "}";

		CommandAnswer ca = sendCommandAndReceiveAnswer(s, "SETSPECTOUTS");
		return !ca.isError;
	}

	public boolean requestSpectrum()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("em,,jps/Sp", "EMSP");
		return !ca.isError;
	}

	public void setUHFSpectrumListener(UHFSpectrumListener aListener)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setUHFSpectrumListener(aListener);
		}
	}

	public boolean askUHFSpectrum(char AIMPort, int freq)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();
		// The scan settings are sent first and "mode,scan" last. An error in any answer fails the
		// whole call.
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/mode,rssi", "UHFSPEC_RSSI"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/link/freq," + freq, "UHFSPEC_FREQ"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		commands.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "UHFSPEC");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				return false;
			}
		}

		return true;
	}

	public boolean startUHFSpectrumScan(char AIMPort, int freq, int freq2, int step)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// The same order applies as in askUHFSpectrum, with start, stop and step added before the
		// timeout.
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/mode,scan", "UHFSPEC_SCAN"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/start," + freq, "UHFSPEC_FREQ1"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/stop," + freq2, "UHFSPEC_FREQ2"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/freq/step," + step, "UHFSPEC_STEP"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/uhf/scan/timeout,1500", "UHFSPEC_TIMEOUT"));
		commands.add(new ReceiverCommand("em,,jps/ms", "UHFSPEC_EM"));
		commands.add(new ReceiverCommand("set,/par/modem/" + AIMPort + "/mode,scan", "UHFSPEC_SCAN"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "UHFSPEC");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				return false;
			}
		}

		return true;
	}

	public boolean stopUHFSpectrum(char AIMPort)
	{
		// Both commands are always sent, even if turning the modem off fails. The result is true
		// only if both succeed.
		boolean isOK = this.setModemMode(AIMPort, "off");
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("dm,,jps/ms", "UHFSPEC_DM");
		return isOK && !ca.isError;
	}

	public int getL1Center()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/l1center/frq", "L1CENTER");
		if(ca.isError)
		{
			return 0;
		}

		try
		{
			// Returns 0 for both an error answer and a non-numeric value, so 0 cannot be told
			// apart from a failure.
			return Integer.parseInt(ca.answer);
		}
		catch(NumberFormatException e)
		{
			//TODO: LOG wrong L1CENTER
		}

		return 0;
	}

	public boolean setL1Center(int frequency)
	{
		/************* set, /par/l1center/frq, 123456 ***************/
		CommandAnswer ca = this.sendCommandAndReceiveAnswer(String.format("set,/par/l1center/frq,%d", frequency), "SETL1CENTER");

		return !ca.isError;
	}

	public SurveySettingFromReceiver getSurveySettingFromReceiver()
	{
		SurveySettingFromReceiver survey = new SurveySettingFromReceiver();
		// When not working, no commands are sent and every field keeps its default.
		survey.isConnected = this.isWorking();
		if(survey.isConnected)
		{
			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

			commands.add(new ReceiverCommand("print,/par/pos/pd/mode", "RTKMODE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/textr", "TEXTR"));
			commands.add(new ReceiverCommand("print,/par/ant/curinp", "CURINP"));
			commands.add(new ReceiverCommand("print,/par/opts/_RAW/cur", "MAXLOGRATE"));
			commands.add(new ReceiverCommand("print,/par/out/elm/cur/term", "ELM"));
			commands.add(new ReceiverCommand("print,/par/pos/mode/wd", "ISWDENABLE"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/multirtk", "ISMUTIRTK"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/ver", "IS_V6"));
			commands.add(new ReceiverCommand("print,/par/pos/pd/mrtk", "MRTKCOUNT"));
			commands.add(new ReceiverCommand("print,/par/imu/mode", "IMUMODE"));
			
			String V6Ver = "";
			boolean bV6VerIsError = false;

			ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "RECSET");

			for(CommandAndAnswer ca : answers)
			{
				if(ca._prefix.equals("RTKMODE"))
				{
					survey.RTKComputationMode = ca.isError ? "" : ca._answer;
				}

				if(ca._prefix.equals("TEXTR"))
				{
					// Reset before parsing, so an error answer or an unparsable value leaves 0.
					survey.RTKExtrapTime = 0;
					if(!ca.isError)
					{
						try
						{
							survey.RTKExtrapTime = Double.parseDouble(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("CURINP"))
				{
					survey.antennaInput = ca.isError ? "" : ca._answer;
				}

				if(ca._prefix.equals("MAXLOGRATE"))
				{
					// -1 marks an unknown rate, whether from an error answer or an unparsable
					// value.
					survey.maximumLogFileRate = -1;
					if(!ca.isError)
					{
						try
						{
							survey.maximumLogFileRate = Integer.parseInt(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("ELM"))
				{
					survey.elevationMask = 0;

					if(!ca.isError)
					{
						try
						{
							survey.elevationMask = Integer.parseInt(ca._answer);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}

				if(ca._prefix.equals("ISWDENABLE"))
				{
					// Only the exact trimmed answer "on" counts as enabled. An error gives false.
					survey.WDEnability = ca.isError ? false : ca._answer.trim().equals("on");
				}

				if(ca._prefix.equals("ISMUTIRTK"))
				{
					survey.isMultiRTKOn = ca.isError ? false : (ca._answer.trim().equals("on"));
				}
				
				if(ca._prefix.equals("IS_V6"))
				{
					// Only stored here; it is combined with the MRTKCOUNT answer below.
					V6Ver = ca._answer;
					bV6VerIsError = ca.isError;
				}
				
				if(ca._prefix.equals("MRTKCOUNT"))
				{
					// Depends on the IS_V6 answer being met earlier in this loop. If MRTKCOUNT
					// comes first, processV6Answer gets the empty version string and no error
					// flag.
					survey.V6 = processV6Answer(bV6VerIsError, V6Ver, ca.isError, ca._answer);
				}
				
				if(ca._prefix.equals("IMUMODE"))
				{
					survey.imuMode = ca.isError ? "" : ca._answer.trim();
				}

			}
		}

		return survey;
	}

	public boolean setDoubleCheck(boolean enable)
	{
		/*********** set,pos/pd/dblchk, on ********************************/
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("set,pos/pd/dblchk," + (enable ? "on" : "off"), "DBLCHK");
		return !ca.isError;
	}

	public int getProcessorLoadShort()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,load", "LOAD");

		if(ca.isError)
		{
			// error
			return 0;
		}

		// Example: from "LOAD,37,12" this returns 37. A missing "LOAD," tag, a missing following
		// comma or a non-numeric value all give 0.
		int indexOfLOAD = ca.answer.indexOf("LOAD,");

		if(indexOfLOAD == -1)
		{
			return 0;
		}

		indexOfLOAD += 5;

		int indexOfComma = ca.answer.indexOf(',', indexOfLOAD);
		if(indexOfComma == -1)
		{
			return 0;
		}

		String loadString = ca.answer.substring(indexOfLOAD, indexOfComma);

		try
		{
			return Integer.parseInt(loadString);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	public String[] getProcessorLoadFull()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,load", "LOAD");

		if(ca.isError)
		{
			// error
			return null;
		}

		// Splitting on "}," and then stripping braces turns "{a,b},{c,d}" into "a,b" and "c,d".
		String[] tokens = ca.answer.split("\\},");

		for(int i = 0; i < tokens.length; i++)
		{
			tokens[i] = tokens[i].replace("{", "");
			tokens[i] = tokens[i].replace("}", "");
		}

		return tokens;
	}

	public static enum RTPKAvailability
	{
		NO, OAF, OK
	}

	public RTPKAvailability hasRTPK()
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPK");

		// Any non-error answer to the job query counts as available. Otherwise an answer
		// containing "disable" maps to OAF, and anything else maps to NO.
		if(ca != null && !ca.isError)
		{
			return RTPKAvailability.OK;
		}

		int oafIndex = ca.answer.indexOf("disable");

		if(oafIndex != -1)
		{
			return RTPKAvailability.OAF;
		}

		return RTPKAvailability.NO;

	}

	public int getRTPKJobNumber()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/job", "RTPKJOB");

		if(ca != null && !ca.isError)
		{
			String answer = ca.answer.trim();

			// -2 is returned both for an error answer and for a non-numeric job.
			int job = -2;

			try
			{
				job = Integer.parseInt(answer);
			}
			catch(NumberFormatException e)
			{
				return -2;
			}

			return job;
		}

		return -2;
	}

	public String getRTPKState()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/state", "RTPKSTATE");

		if(ca.isError)
		{
			return "";
		}

		return ca.answer;
	}

	public int getRTPKError()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/rtpk/last/error", "RTPKERROR");

		if(!ca.isError)
		{
			try
			{
				// -1 is returned for both an error answer and a non-numeric value.
				int job = Integer.parseInt(ca.answer);
				return job;
			}
			catch(NumberFormatException e)
			{
				return -1;
			}
		}
		return -1;
	}

	public int startRTPKProcess()
	{
		// -2 from getRTPKJobNumber is reported to the caller as -1.
		int job = this.getRTPKJobNumber();
		if(job == -2)
			return -1;

		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		commands.add(new ReceiverCommand("set,/par/rtpk/file,/cur/file/b", "RTPKFILE"));
		commands.add(new ReceiverCommand("set,/par/rtpk/job," + job, "RTPKJOB"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "RTPKSTART");

		for(CommandAndAnswer ca : answers)
		{
			if(ca.isError)
			{
				// Only an error on one of these prefixes makes the start fail.
				if(ca._prefix.equals("RTPKEM") || ca._prefix.equals("RTPKJOB") || ca._prefix.equals("RTPKFILE") || ca._prefix.equals("RTPKOUT"))
				{
					return -1;
				}
			}

		}
		// Polls the state for up to 2000 ms and returns the job number whether or not "running"
		// was seen.
		long start = System.currentTimeMillis();
		// wait for RTPK in running state;
		while(System.currentTimeMillis() - start < 2000 && !this.getRTPKState().equals("running"))
		{
		}

		return job;

	}

	public String downloadRTPKLastFile(boolean removeOnDownloading)
	{
		CommandAnswer ca = sendCommandAndReceiveAnswer("print,/par/rtpk/last/report", "RTPKLF");

		if(!ca.isError)
		{
			String lastFileName = ca.answer;

			// An empty report name is returned as the same text as an error answer from the
			// receiver.
			if(lastFileName == null || lastFileName.length() == 0)
				return "no last report";

			lastFileName = ca.answer;

			ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

			commands.add(new ReceiverCommand("get,/log/" + lastFileName + ":{,256,,,-257}", "MY_ID"));

			if(removeOnDownloading)
				commands.add(new ReceiverCommand("remove,/log/" + lastFileName, "REMOVERTPK"));

			ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "INFO");

			if(answers == null || answers.size() == 0 || answers.get(0) == null)
				return null;

			boolean isError = answers.get(0).isError;

			String answer = answers.get(0)._answer;

			if(answer == null)
				return null;

			// Keeps the text up to and including the last "}" that is followed by a newline, then
			// trims it. When no such brace is found after position 0, the whole answer is kept.
			int indexOfHesh = answer.lastIndexOf("}\n");

			if(indexOfHesh > 0)
			{
				answer = answer.substring(0, indexOfHesh + 1);
			}

			answer = answer.trim();

			return answer;
		}
		return "no last report";
	}

	public boolean stopRTPK()
	{
		return this.stopReceiverFile();
	}

	public int getRTPKEpochCount()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/out/epochs/cur/file/b", "EPOCHCOUNT");

		if(ca != null && !ca.isError)
		{
			String answer = ca.answer.trim();

			int job = -1;

			try
			{
				// -1 is returned for both an error answer and a non-numeric count.
				job = Integer.parseInt(answer);
			}
			catch(NumberFormatException e)
			{
				return -1;
			}

			return job;
		}

		return -1;
	}

	public String getSignals()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("print,/par/lock/sig:on", "SIGNALS");
		if(ca.isError)
			return "";
		return ca.answer;
	}

	public String getSignalsAvailability()
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("list,/par/lock/sig:on", "SIGNALS");
		if(ca.isError)
			return "";
		return ca.answer;
	}

	public int setSignal(String identifer, String signalName, boolean on)
	{
		CommandAnswer ca = this.sendCommandAndReceiveAnswer("set,/par/lock/sig/" + identifer + "/" + signalName + "," + (on ? "y" : "n"), "SETSIGNAL");

		// The "option disabled" text is checked before the error flag, so it takes precedence.
		// Return values are -1 for option disabled, 0 for other errors and 1 for success.
		if(ca.answer.indexOf(",option disabled") != -1)
			return -1;

		if(ca.isError)
		{
			return 0;
		}

		return 1;

	}

	public boolean enableNMEAMessagesOnCurTerm()
	{
		// The empty port puts the port field of the em command out of use. messagePeriod is not
		// part of the command string.
		return this.enableNMEAMessages("", "GGA,GSA,GST,GSV,RMC,VTG,ZDA", 1.0);
	}

	public boolean enableNMEAMessages(String port, String NMEASet, double messagePeriod)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// Example: port "" and set "GGA,RMC" send "em,,nmea/{GGA,RMC}". Only the first answer
		// decides the result.
		commands.add(new ReceiverCommand("em," + port + ",nmea/{" + NMEASet + "}", "NMEA1"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "NMEAALL");

		if(answers.size() > 0 && !answers.get(0).isError)
			return true;
		return false;

	}

	public boolean disableNMEAMessages(String port, String NMEASet)
	{
		ArrayList<ReceiverCommand> commands = new ArrayList<ReceiverCommand>();

		// Same format as enableNMEAMessages, using "dm" in place of "em".
		commands.add(new ReceiverCommand("dm," + port + ",nmea/{" + NMEASet + "}", "NMEA2"));

		ArrayList<CommandAndAnswer> answers = this.sendCommandsAndReceiveAnswers(commands.toArray(new ReceiverCommand[] {}), "NMEAALL");

		if(answers.size() > 0 && !answers.get(0).isError)
			return true;

		return false;
	}
	
	public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor aCoordinateConvertorToWGS84)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setCoordinateToWGS84Convertor(aCoordinateConvertorToWGS84);
			// Coordinate system info is requested only when a non-null convertor is set on an
			// existing work thread.
			if(aCoordinateConvertorToWGS84!=null)
			{
				getCoordinateSystemInfo();
			}
		}
	}
	public ICoordinateToWGS84Convertor getCoordinateToWGS84Converter()
	{
		if(_threadReceiverWork!=null)
		{
			return _threadReceiverWork._coordinateToWGS84Convertor;
		}
		return null;
	}
	
	public void setWGS84ToNAD83Converter(IWGS84ToNAD83Converter aWGS84ToNad83Converter)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork._wgs84tonad83 = aWGS84ToNad83Converter;
		}
	}
	
	public void setToCWSConverter(IToCWSConverter aToCWSConverter)
	{
		if(_threadReceiverWork != null)
		{
			_threadReceiverWork.setToCWSConverter(aToCWSConverter);
		}
	}

	public IToCWSConverter getToCWSConverter()
	{
		if(_threadReceiverWork != null)
		{
			return _threadReceiverWork.getToCWSConverter();
		}
		return null;
	}
	
	public void setWgs84ToNad83Converter(IWGS84ToNAD83Converter aWGS84ToNad83Converter)
  {
    if(_threadReceiverWork != null)
    {
      _threadReceiverWork.setWgs84ToNad83Converter(aWGS84ToNad83Converter);
    }
  }
	public String getReferenceFrame()
	{
		if(_threadReceiverWork!=null)
		{
			return _threadReceiverWork.getReferenceFrame();
		}
		return "";
	}
	public CSGUID getRTCM3CSID()
	{
			if(_threadReceiverWork!=null)
			{
				return _threadReceiverWork.getRTCM3CSID();
			}
		return new CSGUID(CSGUID.WGS84GUID());
	}
	public CSGUID getCWSID()
	{
			if(_threadReceiverWork!=null)
			{
				return _threadReceiverWork.getCWSID();
			}
		return new CSGUID(CSGUID.WGS84GUID());
	}

	public static String AIMPortToString(char aimport)
	{
		switch(aimport)
		{
			case 'H':
				return "blt/a";
			case 'P':
				return "tcpcl/a";
			case 'U':
				return "usb/a";
			case 'i':
				return "mdm/a";
			case 'A':
				return "tcp/a";
			case 'B':
				return "tcp/b";
			case 'C':
				return "tcp/c";
			case 'D':
				return "tcp/d";
			case 'a':
				return "ser/a";
			case 'b':
				return "ser/b";
			case 'c':
				return "ser/c";
			case 'd':
				return "ser/d";
			// An unmapped port letter gives an empty string.
			default:
				return "";
		}
	}

	// rotates the low byte of the checksum left by two bits
	public byte RotLeft(int chk)
	{
		// Only a true two-bit rotation of one byte when chk is within 0..255; higher bits would be
		// shifted into the result by chk >> 6. Example: 0x81 becomes 0x06.
		return (byte) ((chk >> 6 | chk << 2) & 0xff);
	}

	public String isOnOff(boolean b)
	{
		return b ? "on" : "off";
	}

	public boolean stopIMUSurveySwingAuto()
	{
		return true;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as an unchecked type at the call site, so the original checked exception
		// is thrown unwrapped. The method never returns; the RuntimeException return type lets a
		// caller write "throw rethrow(e);".
		throw (T) thrown;
	}

}
