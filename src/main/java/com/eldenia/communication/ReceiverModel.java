package com.eldenia.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.CommunicationInterface;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapCurrentPositionProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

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
	private EEnableMessages _enableMessagesAfterReconnect=EEnableMessages.EM_NOTHING;
	public double _prevfullAntennaHeightAPC;
	public boolean _previsDoPositionCorrectionByLevels;
	private boolean _is5Hz=false;
	public double[] _prevOrientation0;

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
				answer.wait(timeoutms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommandAnswer a=new CommandAnswer(answer._answer,answer.isError);
			return a;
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
                longestanswer.wait(10000);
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
	public int _hasIMU=-1;
	private boolean _useIMU=false;
	public int _hasIMUTilt=-1;
	public boolean _isUpsamplingAsked=false;
	public boolean _isUpsamplingCompatible=false;
	//===== common functions: end
	
	
	//=========================================
	//========= ENABLE MESSAGES
	//=========================================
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
	
	
	public String _last_modem_mode="off";

}
