/*
 * Reads the receiver's byte stream, cuts it into framed messages and $GPGGA sentences, and builds
 * from them a GPS epoch that other threads read as cloned snapshots. processData scans the buffer
 * and passes each parsed message to processMessage, which updates the epoch being built, the
 * satellite lists, orientation, link and engine state; finishEpoch publishes that epoch when an
 * end-of-epoch message (or a GGA sentence with _isGGA set) arrives. Commands are framed with a
 * reply prefix and queued, so handleReplyMessage can match RE and ER replies to them and wake
 * their waiters. File transfers run as blocking block-and-acknowledge loops in downloading and
 * uploadWithResult, chosen by _isInDownloadMode when processDownloadUpload runs.
 */
package com.eldenia.communication;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.eldenia.communication.receivermessages.ReceiverMessage;
import com.eldenia.communication.receivermessages.ReceiverMessage_AN;
import com.eldenia.communication.receivermessages.ReceiverMessage_AR;
import com.eldenia.communication.receivermessages.ReceiverMessage_AZ;
import com.eldenia.communication.receivermessages.ReceiverMessage_BL1;
import com.eldenia.communication.receivermessages.ReceiverMessage_CS;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.receivermessages.ReceiverMessage_DP;
import com.eldenia.communication.receivermessages.ReceiverMessage_E1;
import com.eldenia.communication.receivermessages.ReceiverMessage_E2;
import com.eldenia.communication.receivermessages.ReceiverMessage_E3;
import com.eldenia.communication.receivermessages.ReceiverMessage_E5;
import com.eldenia.communication.receivermessages.ReceiverMessage_EC;
import com.eldenia.communication.receivermessages.ReceiverMessage_EE;
import com.eldenia.communication.receivermessages.ReceiverMessage_EL;
import com.eldenia.communication.receivermessages.ReceiverMessage_ER;
import com.eldenia.communication.receivermessages.ReceiverMessage_ES;
import com.eldenia.communication.receivermessages.ReceiverMessage_ElC;
import com.eldenia.communication.receivermessages.ReceiverMessage_GGA;
import com.eldenia.communication.receivermessages.ReceiverMessage_GS;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.communication.receivermessages.ReceiverMessage_MR;
import com.eldenia.communication.receivermessages.ReceiverMessage_NS;
import com.eldenia.communication.receivermessages.ReceiverMessage_PG;
import com.eldenia.communication.receivermessages.ReceiverMessage_PS;
import com.eldenia.communication.receivermessages.ReceiverMessage_Pg2;
import com.eldenia.communication.receivermessages.ReceiverMessage_QS;
import com.eldenia.communication.receivermessages.ReceiverMessage_RD;
import com.eldenia.communication.receivermessages.ReceiverMessage_RE;
import com.eldenia.communication.receivermessages.ReceiverMessage_RK;
import com.eldenia.communication.receivermessages.ReceiverMessage_RT;
import com.eldenia.communication.receivermessages.ReceiverMessage_SG;
import com.eldenia.communication.receivermessages.ReceiverMessage_SI;
import com.eldenia.communication.receivermessages.ReceiverMessage_SP;
import com.eldenia.communication.receivermessages.ReceiverMessage_SS;
import com.eldenia.communication.receivermessages.ReceiverMessage_SX;
import com.eldenia.communication.receivermessages.ReceiverMessage_Satellite;
import com.eldenia.communication.receivermessages.ReceiverMessage_Snr;
import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.communication.receivermessages.ReceiverMessage_VG;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.communication.receivermessages.ReceiverMessage_WS;
import com.eldenia.communication.receivermessages.ReceiverMessage_bL2;
import com.eldenia.communication.receivermessages.ReceiverMessage_cs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_es2;
import com.eldenia.communication.receivermessages.ReceiverMessage_fA;
import com.eldenia.communication.receivermessages.ReceiverMessage_gs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_ha;
import com.eldenia.communication.receivermessages.ReceiverMessage_mp;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.communication.receivermessages.ReceiverMessage_ns2;
import com.eldenia.communication.receivermessages.ReceiverMessage_pE;
import com.eldenia.communication.receivermessages.ReceiverMessage_pe2;
import com.eldenia.communication.receivermessages.ReceiverMessage_qs2;
import com.eldenia.communication.receivermessages.ReceiverMessage_sc;
import com.eldenia.communication.receivermessages.ReceiverMessage_su;
import com.eldenia.communication.receivermessages.ReceiverMessage_ws2;
import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.communication.rtcm3cs.RTCM3CSData;
import com.eldenia.communication.rtcm3cs.mp2WGS84Converter;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cs.ICoordinateToWGS84Convertor;
import com.eldenia.cs.IToCWSConverter;
import com.eldenia.cs.IWGS84ToNAD83Converter;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.communication.LevelQ;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReceiverWorkThread extends WorkThread
{
	/**
	 * Transfer state read by processDownloadUpload: only DM_DOWNLOAD and DM_UPLOAD start a
	 * transfer there. Any value other than DM_OFF makes isInDownload return true.
	 */
	public enum DownloadMode
	{
		DM_OFF, 
		DM_ACTIVATING_DOWNLOAD, 
		DM_ACTIVATING_UPLOAD,
		DM_DOWNLOAD, 
		DM_UPLOAD
	};
	
	public static enum CSFromVRS
	{
		WGS84,
		RTCM3
	}
	
	public DownloadMode _isInDownloadMode = DownloadMode.DM_OFF;
	
	public DownloadFileListener _download_file_listener = null;
	
	public FileOutputStream _downloadfile = null;
	public File _download_filepathname;
	public String _download_file_name;
	public ArrayList<CommandAndAnswer> _commandsToProcess;
	/**
	 * Each lock is built with new String so that it is its own object; Java interns equal string
	 * literals, so plain literals would make unrelated fields share one monitor.
	 */
	public String _commandsToProcessMutex = new String("");
	/**
	 * _epoch_current is the epoch being assembled from incoming messages, _epoch is the last one
	 * finishEpoch published, and _epoch_GGA is a separate position view fed by PG and GGA data.
	 * _epoch_current and _epoch_GGA are written under _currecnt_epoch_mutex, and _epoch under
	 * _epoch_mutex.
	 */
	public GPSEpoch _epoch_current;
	public String _currecnt_epoch_mutex = new String("");
	public GPSEpoch _epoch_GGA;
	public GPSEpoch _epoch;
	public String _epoch_mutex = new String("");
	public String _gga;
	public String _gga_mutex = new String("");
	public ArrayList<GPSEpoch> _epochs;
	public String _epochs_mutex = new String("");
	public ReceiverMessage_DL _link_quality;
	public String _link_quality_mutex = new String("");
	public ReceiverMessage_mu _v6Info;
	public String _mu_mutex = new String(""); 
	/**
	 * _satellites is the published array that getSatellites returns. _satellites_current is the
	 * list rebuilt from SI, SX and the per-satellite messages, and it is copied into _satellites
	 * when an SS message arrives.
	 */
	public SatelliteInfo[] _satellites;
	public ArrayList<SatelliteInfo> _satellites_current;
	public String _satellites_mutex = new String("");
	public String _satellites_current_mutex = new String("");
	public secsPeaks[] _sc;
	public String _sc_mutex = new String("sc");
	/**
	 * initMessageParseTemplates builds this once per run in initValues; processData tries the
	 * templates in this order at each buffer position.
	 */
	public MessageParserTemplate[] _message_templates;
	public boolean _isUseCorrectionsFromController = false;
	
	/**
	 * Reply deadline used by the sendCommandAndReceiverAnswer overload that takes no timeout
	 * argument.
	 */
	public int _timeout_normal_ms = 1000;
	
	public String _corrections_mutex = new String("");
	/**
	 * Holds at most 100 received >> messages, none older than 30 s at the moment of the last
	 * insert; getAllCorrections drains it.
	 */
	public ArrayList<ReceiverMessage_WR> _corrections;
	public boolean _shouldCollectEpochs;
	public NewEpochListener _new_epoch_listener;
	public String _receiver_model;
	public LevelQ _q_receiver;
	public LevelQ _q_controller;
	public String _qMutex = new String("");
	/**
	 * Subtracted from the altitudes of PG, mp and GGA positions; setAntennaHeight turns NaN into
	 * 0.
	 */
	public double _fullAntennaHeightAPC;//antenna height + APC
	public boolean _isDoPositionCorrectionByLevels;
	public PositionCorrection _positionCorrection;
	public QuattroData _quadro;
	public String _quadroMutex = new String("");
	public String _coordinateToWGS84ConvertorMutex = new String("WGS84CP");
	public ICoordinateToWGS84Convertor _coordinateToWGS84Convertor;
	public String _mpConverterMutex = new String("MP");
	public mp2WGS84Converter _mpToWGS84Converter;
	public CSFromVRS _isUseCSFromVrs = CSFromVRS.WGS84;
	public IToCWSConverter _cws;
	public String _lm_mutex = new String("");
	/**
	 * Static, so a single LocationManager serves every instance; setMockLocation does nothing
	 * while it is null.
	 */
	public static LocationManager _lm;
	public SpectrumListener _spectrumListener;
	public UHFSpectrumListener _uhfSpectrumListener;
	public ReceiverMessage_LH _lh;
	public String _lh_mutex = new String("");
	public boolean _isGGA = false;
	/**
	 * Stays -1 until a Pg or mp message supplies the receiver's reset count.
	 */
	public int _RTCM3ResetCount = -1;
	/**
	 * _orientation0 is the reference stored by setOrientation0; setOrientation subtracts its roll
	 * and pitch entries from later readings.
	 */
	public double _orientation0[];
	public double _orientation[];
	public String _orientation_mutex = new String("orientation");
	public ReceiverMessage_pE _imu;
	public String _imu_mutex = new String("IMU");
	public ReceiverMessage_pe2 _imu2;
	public String _imu_mutex2 = new String("IMU2");
	/**
	 * Time of the first status-3 pE message since the last clearIMU, or 0 when none has been seen
	 * yet; it drives the 800 ms hold in processMessage.
	 */
	public long _lastIMUWatingTime = 0;
	/**
	 * Counts the attempts in which a DOWNLOADRTPK reply's content was still incomplete; after more
	 * than three, processData drops the buffered bytes.
	 */
	public int _downloadAttempt = 0;
	/**
	 * While false, processData skips the AN, AZ, EL, EC, E1 to E5, El and SS templates, so bytes
	 * carrying those ids are scanned as ordinary data.
	 */
	public boolean _isSatsMessageEnabled = false;
	public IWGS84ToNAD83Converter _wgs84tonad83;
	
	/**
	 * The two constructors differ only in the transport they hand to WorkThread; both then run
	 * init.
	 */
	public ReceiverWorkThread(BluetoothSocket socket, DeviceDataListener datalistener)
	{
		super(socket, datalistener);
		init();
	}

	public ReceiverWorkThread(MySocketClient socket, DeviceDataListener datalistener)
	{
		super(socket, datalistener);
		init();
	}
	
	/**
	 * Runs from both constructors and sets the locks and state that must exist before
	 * initCommunication and run. _positionCorrection takes _isUseCorrectionsFromController, which
	 * still holds its initial false here; setUseCompassLevelsFromController passes later changes
	 * on.
	 */
	public void init()
	{
		_fullAntennaHeightAPC = 0.0;
		_isDoPositionCorrectionByLevels = false;
		_positionCorrection = new PositionCorrection(null, _isUseCorrectionsFromController);
		_corrections_mutex = new String("");
		_corrections = new ArrayList<ReceiverMessage_WR>();
		_currecnt_epoch_mutex = new String("");
		_epoch_mutex = new String("");
		_epochs_mutex = new String("");
		_link_quality_mutex = new String("");
		_link_quality = null;
		_qMutex = new String("");
		_q_receiver = null;
		_q_controller = null;
		_quadroMutex = new String("");
		_quadro = null;
		_lh_mutex = new String("");
		_lh = null;
		_sc_mutex = new String("sc");
		_sc = null;
		
		_imu_mutex = new String("IMU");
		_imu = null;
		_imu_mutex2 = new String("IMU2");
		_imu2 = null;
	}
	
	/**
	 * After WorkThread sets up the streams, resets the command queue and per-connection state,
	 * then returns the result of writing the init command. An existing _positionCorrection is
	 * kept, so its controller and converter settings survive a reconnect.
	 */
	@Override
	public boolean initCommunication(InputStream instream, OutputStream outstream)
	{
		super.initCommunication(instream, outstream);
		_isInDownloadMode = DownloadMode.DM_OFF;
		_commandsToProcessMutex = new String("");
		_commandsToProcess = new ArrayList<CommandAndAnswer>();
		_currecnt_epoch_mutex = new String("");
		_epoch_mutex = new String("");
		_epochs_mutex = new String("");
		
		_link_quality_mutex = new String("");
		_link_quality = null;

		_qMutex = new String("");
		_q_receiver = null;
		_q_controller = null;

		_quadroMutex = new String();
		_quadro = null;
		_lh_mutex = new String("");
		_lh = null;
		_sc_mutex = new String("sc");
		_sc = null;
		
		if (_positionCorrection == null)
			_positionCorrection = new PositionCorrection(null, _isUseCorrectionsFromController);
		
		return sendInitCommand();
	}
	
	/**
	 * Writes the fixed init string, newlines included, with writeInternal and adds nothing to
	 * _commandsToProcess, so no reply is awaited.
	 */
	public boolean sendInitCommand()
	{
		return writeInternal("\n#OFF#\ndm\ndm\n".getBytes());
	}
	
	/**
	 * initValues must run before WorkThread's loop, because it creates the epochs, lists and parse
	 * templates that processData and processMessage use.
	 */
	@Override
	public void run()
	{
		initValues();
		super.run();
	}
	
	/**
	 * Replaces each lock and container with a new object before any parsing starts.
	 * _commandsToProcess must already exist from initCommunication, because it is cleared here and
	 * not created.
	 */
	public void initValues()
	{
		_commandsToProcessMutex = new String("");
		_commandsToProcess.clear();
		_currecnt_epoch_mutex = new String("");
		_epoch_current = new GPSEpoch();
		_epoch_mutex = new String("");
		_epoch = new GPSEpoch();
		_gga_mutex = new String("");
		_epoch_GGA = new GPSEpoch();
		_link_quality_mutex = new String("");
		_link_quality = new ReceiverMessage_DL();
		_mu_mutex = new String();
		_v6Info = new ReceiverMessage_mu();
		_satellites_mutex = new String("sat");
		_satellites = new SatelliteInfo[0];
		_satellites_current_mutex = new String("csat");
		_satellites_current = new ArrayList<SatelliteInfo>();
		_shouldCollectEpochs = false;
		_epochs_mutex = new String("");
		_epochs = new ArrayList<GPSEpoch>();
		_corrections_mutex = new String();
		_corrections = new ArrayList<ReceiverMessage_WR>();
		_lh_mutex = new String("lh");
		_lh = null;
		_sc_mutex = new String("sc");
		_sc = null;
		
		_message_templates = initMessageParseTemplates();
	}
	
	/**
	 * Runs one pending transfer to completion on the calling thread, then sets DM_OFF. downloading
	 * returns early without resetting the mode when a file or stream is missing, so the reset here
	 * covers those paths. Because a download leaves DM_OFF, the upload check cannot also fire in
	 * the same call.
	 */
	@Override
	public void processDownloadUpload()
	{
		if(_isInDownloadMode == DownloadMode.DM_DOWNLOAD)
		{
			downloading();
			_isInDownloadMode = DownloadMode.DM_OFF;
			Log.d("RECEIVER", "_isInDownloadMode = DownloadMode.DM_OFF");
		}
		if(_isInDownloadMode == DownloadMode.DM_UPLOAD)
		{
			uploading();
			_isInDownloadMode = DownloadMode.DM_OFF;
			Log.d("RECEIVER", "_isInDownloadMode = DownloadMode.DM_OFF");
		}
	}
	
	/**
	 * Clears the transfer mode first so that a later processDownloadUpload call does not start a
	 * transfer.
	 */
	@Override
	public boolean tryToStop()
	{
		_isInDownloadMode = DownloadMode.DM_OFF;
		return super.tryToStop();
	}
	
	/**
	 * Pairs a two-character id with one message object made through its public no-argument
	 * constructor. That same instance is parsed and passed to processMessage for every message
	 * with this id, and the DL, mu and pE handlers store clones of it. If construction fails,
	 * message stays null and processData skips the template.
	 */
	public class MessageParserTemplate
	{
		public char ch1;
		public char ch2;
		public int message_size;//-1 if message has not static size
		public ReceiverMessage message;
		
		public MessageParserTemplate(char ch1, char ch2, int message_size,
				Class<?> message_class)
		{
			this.ch1 = ch1;
			this.ch2 = ch2;
			this.message_size = message_size;
			try
			{
				message = (ReceiverMessage)message_class.getConstructor().newInstance();
				message.id = "" + ch1 + ch2;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				message = null;
			}
		}
	}
	
	/**
	 * Each call builds a new array with a fresh message object for each id; initValues calls it
	 * once per run.
	 */
	public MessageParserTemplate[] initMessageParseTemplates()
	{
		return new MessageParserTemplate[]
		{
			new MessageParserTemplate('R', 'E', -1, ReceiverMessage_RE.class),
			new MessageParserTemplate('E', 'R', -1, ReceiverMessage_ER.class),
			new MessageParserTemplate('~', '~', 4, ReceiverMessage_RT.class),
			new MessageParserTemplate('R', 'D', 6, ReceiverMessage_RD.class),
			new MessageParserTemplate('P', 'G', 30, ReceiverMessage_PG.class),
			new MessageParserTemplate('P', 'g', 40, ReceiverMessage_Pg2.class),
			new MessageParserTemplate('m', 'p', 33, ReceiverMessage_mp.class),
			new MessageParserTemplate('V', 'G', 18, ReceiverMessage_VG.class),
			new MessageParserTemplate('S', 'G', 18, ReceiverMessage_SG.class),
			new MessageParserTemplate('S', 'P', 47, ReceiverMessage_SP.class),
			new MessageParserTemplate('D', 'P', 14, ReceiverMessage_DP.class),
			new MessageParserTemplate('P', 'S', 9, ReceiverMessage_PS.class),
			new MessageParserTemplate('M', 'R', 15, ReceiverMessage_MR.class),
			new MessageParserTemplate('|', '|', 1, ReceiverMessage_EE.class),
			new MessageParserTemplate('D', 'L', -1, ReceiverMessage_DL.class),
			new MessageParserTemplate('S', 'I', -1, ReceiverMessage_SI.class),
			new MessageParserTemplate('G', 'S', -1, ReceiverMessage_GS.class),
			new MessageParserTemplate('N', 'S', -1, ReceiverMessage_NS.class),
			new MessageParserTemplate('E', 'S', -1, ReceiverMessage_ES.class),
			new MessageParserTemplate('W', 'S', -1, ReceiverMessage_WS.class),
			new MessageParserTemplate('Q', 'S', -1, ReceiverMessage_QS.class),
			new MessageParserTemplate('C', 'S', -1, ReceiverMessage_CS.class),
			new MessageParserTemplate('g', 's', -1, ReceiverMessage_gs2.class),
			new MessageParserTemplate('n', 's', -1, ReceiverMessage_ns2.class),
			new MessageParserTemplate('e', 's', -1, ReceiverMessage_es2.class),
			new MessageParserTemplate('w', 's', -1, ReceiverMessage_ws2.class),
			new MessageParserTemplate('q', 's', -1, ReceiverMessage_qs2.class),
			new MessageParserTemplate('c', 's', -1, ReceiverMessage_cs2.class),
			new MessageParserTemplate('S', 'X', -1, ReceiverMessage_SX.class),
			new MessageParserTemplate('A', 'N', -1, ReceiverMessage_AN.class),
			new MessageParserTemplate('A', 'Z', -1, ReceiverMessage_AZ.class),
			new MessageParserTemplate('E', 'L', -1, ReceiverMessage_EL.class),
			new MessageParserTemplate('E', 'C', -1, ReceiverMessage_EC.class),
			new MessageParserTemplate('E', '1', -1, ReceiverMessage_E1.class),
			new MessageParserTemplate('E', '2', -1, ReceiverMessage_E2.class),
			new MessageParserTemplate('E', '3', -1, ReceiverMessage_E3.class),
			new MessageParserTemplate('E', '5', -1, ReceiverMessage_E5.class),
			new MessageParserTemplate('E', 'l', -1, ReceiverMessage_ElC.class),
			new MessageParserTemplate('S', 'S', -1, ReceiverMessage_SS.class),
			new MessageParserTemplate('>', '>', -1, ReceiverMessage_WR.class),
			new MessageParserTemplate('m', 'u', -1, ReceiverMessage_mu.class),
			new MessageParserTemplate('s', 'u', 253, ReceiverMessage_su.class),
			new MessageParserTemplate('R', 'K', -1, ReceiverMessage_RK.class),
			new MessageParserTemplate('L', 'H', -1, ReceiverMessage_LH.class),
			new MessageParserTemplate('s', 'c', -1, ReceiverMessage_sc.class),
			new MessageParserTemplate('A', 'R', 30, ReceiverMessage_AR.class),
			new MessageParserTemplate('b', 'L', 52, ReceiverMessage_bL2.class),
			new MessageParserTemplate('h', 'a', 10, ReceiverMessage_ha.class),
			
			new MessageParserTemplate('B', 'L', 34, ReceiverMessage_BL1.class),
			new MessageParserTemplate('S', 'p', -1, ReceiverMessage_Sp3.class),
			new MessageParserTemplate('m', 's', 9, ReceiverMessage_ms.class),
			new MessageParserTemplate('p', 'E', 71, ReceiverMessage_pE.class),
			new MessageParserTemplate('p', 'e', 14, ReceiverMessage_pe2.class),
			new MessageParserTemplate('f', 'A', 7, ReceiverMessage_fA.class),
		};
	}
	
	/**
	 * Scans buffer[0, len) for GGA sentences and framed messages, consumes what it can, moves the
	 * unconsumed bytes to the start of buffer and returns their count. A framed message holds two
	 * id characters, three hex digits giving a length L, and then L more bytes, so it spans L + 5
	 * bytes.
	 */
	@Override
	public int processData(byte[] buffer, int len)
	{
		if(_isInDownloadMode == DownloadMode.DM_ACTIVATING_DOWNLOAD)
		{
			
		}
		else if(_isInDownloadMode == DownloadMode.DM_ACTIVATING_UPLOAD)
		{
			
		}
		// GGA sentences are matched one character at a time over printable bytes. A match of the
		// first five characters is enough to start looking for the closing CR LF.
		String gga_message = "$GPGGA";
		//try to find messages
		int gga_prefix_finder_position = 0;
		int i;
		// i indexes the second id character and begin_position = i - 1 the first. Stopping before
		// len - 3 keeps the three length digits at i + 1 to i + 3 inside the data. Example: with
		// len 100, i runs up to 96, so getMessageLength reads at most index 99.
		for(i = 1; i < len - 3; i++)
		{
			if(i < 1)
			{
				i = 1;
			}
			int begin_position = i - 1;
			// A control or space byte never starts a message, and skipping it also skips the
			// template search at that position.
			if((char)buffer[begin_position] <= ' ')//not readable symbol
			{
				continue;
			}
			
			if(buffer[begin_position] == gga_message.charAt(gga_prefix_finder_position))
			{
				gga_prefix_finder_position++;
				// Example: with $ at p, the fifth match comes at begin_position p + 4, so i is p +
				// 5, and subtracting the five matched characters below puts i back on the $.
				if(gga_prefix_finder_position >= gga_message.length() - 1)
				{
					int crlr_position = -1;
					// Looks for CR followed by LF. crlr_position is the index just past the LF, so
					// the sentence copied below includes its line ending. If no line ending has
					// arrived yet, matching restarts and the bytes stay for a later call.
					for(int k = i; k < len; k++)
					{
						if(buffer[k - 1] == '\r' && buffer[k] == '\n')
						{
							crlr_position = k + 1;
							break;
						}
					}
					if(crlr_position >= 0)
					{
						//cut the GGA sentence out of the buffer
						i -= gga_prefix_finder_position;
						int gga_length = crlr_position - i;
						// One extra byte holds a zero terminator. The sentence is then cut out of
						// buffer by shifting the tail left over it, and len shrinks by its length.
						byte bytes[] = new byte[gga_length + 1];
						System.arraycopy(buffer, i, bytes, 0, gga_length);
						bytes[gga_length] = '\0';
						len -= gga_length;
						try
						{
							if(len + gga_length > buffer.length)
							{
								len = buffer.length - gga_length;
								if(len < 0)
								{
									len = 0;
								}
							}
							// Moves the bytes after the sentence down to i. The count len - i uses
							// the reduced len, so the last byte copied is the old len - 1.
							// Example: with old len 200 and a 60-byte sentence at 10, len becomes
							// 140 and 130 bytes move from 70 to 10.
							System.arraycopy(buffer, i + gga_length, buffer, i, len - i);
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							// After a failed copy, len becomes 0, which also ends the scan loop.
							e.printStackTrace();
							bytes[0] = '\0';
							len = 0;
						}
						//create message
						synchronized (_gga_mutex)
						{
							String tmp = (new String(bytes));
							if(tmp.length() > 0)
							{
								_gga = tmp;
							}
						}
						// With _isGGA set, the GGA sentence alone drives the epoch: it fills
						// _epoch_current and publishes it at once.
						if(_isGGA)
						{
							processGGA(new ReceiverMessage_GGA(_gga));
							finishEpoch();
						}
						gga_prefix_finder_position = 0;
						// continue advances i by one, so begin_position lands on the byte that
						// followed the removed sentence.
						continue;
					}
					gga_prefix_finder_position = 0;
				}
			}
			else
			{
				gga_prefix_finder_position = 0;
			}
			
			//position from which the unprocessed rest of the buffer is kept
			int restart_position = -1;
			
			for(MessageParserTemplate template: _message_templates)
			{
				if(template == null)
				{
					continue;
				}
				// While _isSatsMessageEnabled is false these ids are never matched, so their bytes
				// are stepped over one position at a time.
				if(!_isSatsMessageEnabled
					&& (
					(template.ch1 == 'A' && template.ch2 == 'N') || 
					(template.ch1 == 'A' && template.ch2 == 'Z') ||
					(template.ch1 == 'E' && template.ch2 == 'L') ||
					(template.ch1 == 'E' && template.ch2 == 'C') ||
					(template.ch1 == 'E' && template.ch2 == '1') ||
					(template.ch1 == 'E' && template.ch2 == '2') ||
					(template.ch1 == 'E' && template.ch2 == '3') ||
					(template.ch1 == 'E' && template.ch2 == '4') ||
					(template.ch1 == 'E' && template.ch2 == '5') ||
					(template.ch1 == 'E' && template.ch2 == 'l') ||
					(template.ch1 == 'S' && template.ch2 == 'S')
					)
				)
				{
					continue;
				}
				
				if((char)buffer[begin_position] == template.ch1
					&& (char)buffer[i] == template.ch2)
				{
					int tmp_index = i + 1;//length is written in the 3 bytes after the message id
					// getMessageLength returns -1 unless all three bytes are hex digits, so a
					// matching id followed by non-hex bytes is treated as data. Three digits reach
					// at most 0xFFF, which this range excludes, as it does 0.
					int message_length = getMessageLength(buffer, tmp_index);
					if(message_length >= 1 && message_length < 4095)
					{
						int message_end_position = i + message_length;
						// message_end_position + 4 equals begin_position + L + 5, the index just
						// past the message, so this checks that the whole message is in the
						// buffer. Example: an id at 10 with length 005 needs len of at least 20,
						// and bytes 10 to 19 are copied.
						if(message_end_position + 4 <= len)
						{
							message_length += 5;
							byte bytes[] = new byte[message_length];
							System.arraycopy(buffer, begin_position, bytes, 0, message_length);
							// A failed parse does not stop the search: later templates are still
							// tried at this position, and the scan then moves on by one byte.
							if(template.message != null && template.message.parse(bytes))
							{
								// The scan goes on after the message, not inside it.
								i = begin_position + message_length;
								boolean doProcess = true; 
								if (template.message.id.equals("RE")) 
								{
									ReceiverMessage_RE mess = (ReceiverMessage_RE) template.message;
									// For this prefix the reply's data follows the framed message,
									// and the message is held back until findEndOfContent finds
									// where the data ends.
									if (mess.prefix.equals("DOWNLOADRTPK")) 
									{
										//content of the answer lasts until the next "\nRE0"
										String content = null;
										int message_content_beginning_position = message_end_position + 5;
										int endPosition = findEndOfContent(buffer, message_content_beginning_position, len);
										if (endPosition > message_content_beginning_position)
										{
											byte[] announcebytes = new byte[endPosition - message_content_beginning_position];
											System.arraycopy(buffer, message_content_beginning_position, announcebytes, 0, announcebytes.length);
											content = new String(announcebytes);
										}
										if (content == null)
										{
											//content is not complete yet: keep the buffer from the message beginning,
											//after several attempts drop it
											if (i <= 0)
												begin_position = 0;
											// The counter spans calls. On the fourth incomplete
											// attempt since the last complete one,
											// restart_position becomes len, so nothing is kept and
											// the counter starts over.
											if (++_downloadAttempt > 3)
											{
												_downloadAttempt = 0;
												restart_position = len;
											}
											else
												restart_position = begin_position;
											doProcess = false;
										}
										else
										{
											mess.data = content.trim();
											_downloadAttempt = 0;
											// The scan resumes just before the \nRE0 marker, so
											// the bytes from there on are scanned as usual.
											i = endPosition;
										}
									}
								}
								if (doProcess)
								{
									processMessage(template.message);
								}
								// Only one template can consume a position; a successful parse
								// ends the template loop.
								break;
							}
						}
						else if(restart_position == -1 || begin_position < restart_position)
						{
							//message is not received completely
							restart_position = begin_position;
						}
					}
				}
			}
			// The scan stops at the first incomplete message. Everything from restart_position on
			// moves to the start of buffer and its length is returned, and later bytes are left
			// for the next call.
			if(restart_position >= 0)
			{
				//copy remaining bytes to buffer beginning and return their length
				int remaining = len - restart_position;
				System.arraycopy(buffer, restart_position, buffer, 0, remaining);
				return remaining;
			}
		}
		//bytes the scan did not reach are kept for the next call
		int kept_position = i - 1;
		// After a normal end, i is len - 3, so the last four bytes, too few to hold an id and a
		// length, are kept. When a message ended exactly at len, i has passed len and nothing is
		// kept. Example: len 100 with no match ends at i 97 and keeps bytes 96 to 99.
		if(kept_position < len)
		{
			System.arraycopy(buffer, kept_position, buffer, 0, len - kept_position);
			return len - kept_position;
		}
		return 0;
	}
	
	/**
	 * Returns the index just before the \n of the first \nRE0 found from startPosition_start up to
	 * len, or -1 if there is none. The caller copies up to but not including that index, so the
	 * byte before the \n is left out too. Example: a marker at 50 gives 49, and content starting
	 * at 20 covers bytes 20 to 48.
	 */
	public int findEndOfContent(byte[] buffer, int startPosition_start, int len)
	{
		//Find next "\nRE0"
		byte[] b = "\nRE0".getBytes();
		int endPosition = -1;
        for (int j = startPosition_start, k = 0; j < len; j++) 
        {
        	if (buffer[j] == b[k])
        	{
        		k++;
        		if (k == b.length)
        		{
        			endPosition = j-k;
        			break;
        		}
        	}
        	else
        		k = 0;
        }
        return endPosition;
	}
	
	/**
	 * Dispatches one parsed message by its id. Each branch updates its own shared state under that
	 * state's lock, and nearly every branch returns right away; PG and Pg instead run on through
	 * the remaining id checks, none of which match them.
	 */
	public void processMessage(ReceiverMessage message)
	{
		if(message == null)
		{
			return;
		}
		
		if(_isInDownloadMode == DownloadMode.DM_ACTIVATING_DOWNLOAD)
		{
			
		}
		else if(_isInDownloadMode == DownloadMode.DM_ACTIVATING_UPLOAD)
		{
			
		}
		// RE replies and ER errors both go to handleReplyMessage; only the error flag differs.
		if(message.id.equals("RE"))
		{
			ReceiverMessage_RE message2 = ((ReceiverMessage_RE)message);
			handleReplyMessage(message2.prefix, message2.data, false);
			return;
		}
		if(message.id.equals("ER"))
		{
			ReceiverMessage_ER message2 = (ReceiverMessage_ER)message;
			handleReplyMessage(message2.prefix, message2.data, true);
			return;
		}
		else if(message.id.equals("~~"))
		{
			// Each ~~ message sets the epoch time and ages out the engine info. Once the last mu
			// info is more than 1500 ms old by System.currentTimeMillis, isOK is cleared, and
			// getV6Info and getV6InfoEngineDatas then return null.
			ReceiverMessage_RT message2 = (ReceiverMessage_RT)message;
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.time = message2.time;
			}
			
			synchronized (_mu_mutex)
			{
				if(_v6Info != null)
				{
					if(System.currentTimeMillis() - _v6Info.time > 1500)
					{
						_v6Info.isOK = false;
					}
				}
			}

			return;
		}
		else if(message.id.equals("RD"))
		{
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.date_year = ((ReceiverMessage_RD)message).year;
				_epoch_current.date_month = ((ReceiverMessage_RD)message).month;
				_epoch_current.date_day = ((ReceiverMessage_RD)message).day;
			}
			
			return;
		}
		// PG and Pg share this path, and Pg also records the reset count. The altitude is reduced
		// by the antenna height inside the message object, before any copy is taken.
		if(message.id.equals("PG") ||
				message.id.equals("Pg"))
		{
			ReceiverMessage_PG message2 = (ReceiverMessage_PG)message;
			if(message.id.equals("Pg"))
			{
				ReceiverMessage_Pg2 message3 = (ReceiverMessage_Pg2)message;
				_RTCM3ResetCount = message3.resetCount;
			}
			synchronized (_currecnt_epoch_mutex)
			{
				if(SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[PG] message: lat=%1$.8f lon=%2$.8f alt=%3$.4f alt-h=%4$.4f (antH=%5$.4f)", message2.latitude, message2.longitude, message2.altitude, message2.altitude - _fullAntennaHeightAPC, _fullAntennaHeightAPC), 5);
					}
					catch(Exception e)
					{}
				}
				// A zero antenna height is only logged; the position is still used.
				if(Math.abs(_fullAntennaHeightAPC) < 0.00001)
				{
					Log.e("JMT", "Antenna Height == 0!!!");
				}
				if(!Double.isNaN(_fullAntennaHeightAPC))
				{
					message2.altitude -= _fullAntennaHeightAPC;
				}
				_epoch_GGA.latitude = message2.latitude; 
				_epoch_GGA.longitude = message2.longitude;
				_epoch_GGA.altitude = message2.altitude;
				_epoch_GGA.rms_h = message2.sigma;
				_epoch_GGA.solution_type = message2.solution_type;
				// _epoch_GGA and the origin fields always take the receiver position. The main
				// latitude, longitude and altitude below are set only when the solution type is
				// positive and either no coordinate convertor is set or the type is 1.
				_epoch_GGA.hasCoordinate = (message2.solution_type > 0);
				_epoch_current.hasOriginCoordinate = (message2.solution_type > 0); 
				_epoch_current.origin_latitude = message2.latitude; 
				_epoch_current.origin_longitude = message2.longitude;
				_epoch_current.origin_altitude = message2.altitude;
				if ((_coordinateToWGS84Convertor == null || message2.solution_type == 1) && message2.solution_type > 0)
				{
					double latitude = message2.latitude;
					double longitude = message2.longitude;
					double altitude = message2.altitude;
					// With a NAD83 converter, NAD2WGS maps the position in radians, and its result
					// replaces the coordinates only when it returns true; otherwise the receiver
					// values are kept.
					if(_wgs84tonad83 != null)
					{
						_epoch_current.refFrame = _wgs84tonad83.getReferenceFrame() != null ? _wgs84tonad83.getReferenceFrame().toString() : null;
						double []n = new double[1];
						double []e = new double[1];
						double [] h = new double[1];
						
						if(_wgs84tonad83.NAD2WGS(DEG2RAD.Deg2Rad(message2.latitude), DEG2RAD.Deg2Rad(message2.longitude), message2.altitude, n, e, h))
						{
							latitude = DEG2RAD.Rad2Deg(n[0]);
							longitude = DEG2RAD.Rad2Deg(e[0]);
							altitude = h[0];
							if(SurveyDebug.shouldWriteSurveyDebug())
							{
								try
								{
									SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[PG] message: _epoch_current.latitude=%1$.8f _epoch_current.longitude=%2$.8f _epoch_current.altitude=%3$.4f (ground)", _epoch_current.latitude, _epoch_current.longitude, _epoch_current.altitude), 5);
								}
								catch(Exception e1)
								{}
							}
						}
					}
					_epoch_current.latitude = latitude;
					_epoch_current.longitude = longitude;
					_epoch_current.altitude = altitude;
					_epoch_current.rms_h = message2.sigma;
					_epoch_current.solution_type = message2.solution_type;
					_epoch_current.hasCoordinate = (_epoch_current.solution_type > 0);
				}
			}
		}
		// mp values are stored as NEH in the system getRTCM3CSID picks. They are turned into
		// latitude and longitude only when a coordinate convertor is set and the solution type is
		// positive.
		if(message.id.equals("mp"))
		{
			ReceiverMessage_mp message2 = (ReceiverMessage_mp)message;
			synchronized (_currecnt_epoch_mutex)
			{
				if(SurveyDebug.shouldWriteSurveyDebug())
				{
					try
					{
						SurveyDebug.writeSurveyDebug(String.format(Locale.US, "original [mp] message: n=%1$.4f e=%2$.4f hel=%3$.4f geoid=%4$.4f", message2.n, message2.e, message2.h, message2.geoidUnd), 5);
					}
					catch(Exception e)
					{}
				}
				
				message2.h -= _fullAntennaHeightAPC;
				
				CSGUID rtcm3CS = getRTCM3CSID();
				// The height passed is h minus geoidUnd, taken after the antenna height has been
				// removed. Example: h 120.50, antenna 2.00 and geoidUnd 30.25 give 88.25.
				_epoch_current.setNEH(message2.n, message2.e, message2.h - message2.geoidUnd, rtcm3CS);//set cartesian coordinates in WGS84-RTCM3CS
				_epoch_current.hasNEH = true;
				_epoch_current.geoidUnd = message2.geoidUnd;
				_epoch_current.rms_h = message2.sigma;
				_epoch_current.solution_type = message2.solution_type;
				
				if(_coordinateToWGS84Convertor != null)
				{
					if(_epoch_current.solution_type > 0)
					{
						if(SurveyDebug.shouldWriteSurveyDebug())
						{
							try
							{
								SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[mp] message: n=%1$.4f e=%2$.4f hort=%3$.4f", message2.n, message2.e, message2.h), 5);
							}
							catch(Exception e)
							{}
						}
						
						_epoch_current.refFrame = getReferenceFrame();
						_epoch_current.rtcm3CS = getRTCM3CSID().toString();
						// Locks are taken here in the order _currecnt_epoch_mutex, then
						// _mpConverterMutex, then _coordinateToWGS84ConvertorMutex; code that
						// takes any two of them must keep this order.
						synchronized (_mpConverterMutex)
						{
							if(_mpToWGS84Converter != null)
							{
								if(SurveyDebug.shouldWriteSurveyDebug())
								{
									SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[mp] message: _mpToWGS84Converter != null"), 5);
								}
								double n[] = new double[3];
								n[0] = message2.n;
								n[1] = message2.e;
								n[2] = message2.h;
								double llh[] = new double[3];
								// llh is seeded with the epoch's current position before toWGS84
								// fills it, and the result comes back in radians and is turned
								// into degrees. A failed conversion sets the solution type to -1.
								llh[0] = _epoch_current.latitude;
								llh[1] = _epoch_current.longitude;
								llh[2] = _epoch_current.altitude;
								if(_mpToWGS84Converter.toWGS84(n, llh))
								{
									_epoch_current.setLatLonHgt(DEG2RAD.Rad2Deg(llh[0]), DEG2RAD.Rad2Deg(llh[1]), llh[2]);
									if(SurveyDebug.shouldWriteSurveyDebug())
									{
										try
										{
											SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[mp] message: lat=%1$.8f lon=%2$.8f alt=%3$.4f", _epoch_current.latitude, _epoch_current.longitude, _epoch_current.altitude), 5);
										}
										catch(Exception e)
										{}
									}
								}
								else
								{
									_epoch_current.solution_type = -1;
								}
							}

							synchronized (_coordinateToWGS84ConvertorMutex)
							{
								if(_coordinateToWGS84Convertor != null)
								{
									if(SurveyDebug.shouldWriteSurveyDebug())
									{
										SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[mp] message: _coordinateConvertorToWGS84 != null"), 5);
									}
									
									// The second conversion uses the same height above the geoid
									// and fills latitude2, longitude2 and altitude2, which gives a
									// second position next to the first.
									double height = message2.h - message2.geoidUnd;

	    							double []latitude2 = new double[1];
	    							double []longitude2 = new double[1];
	    							double [] altitude2 = new double[1];
	    							
	    							boolean converted = false;
	    							if(_coordinateToWGS84Convertor != null)
	    							{
	    								if(_coordinateToWGS84Convertor.ToWGS84PGMessage(message2.n, message2.e, height, latitude2, longitude2, altitude2))
	    								{
	    									converted = true;
	    								}
	    							}
	    							
									if(converted)
									{
										_epoch_current.setLatLonHgt2(DEG2RAD.Rad2Deg(latitude2[0]), DEG2RAD.Rad2Deg(longitude2[0]), altitude2[0]);
										_epoch_current.hasCoordinate2 = true;
										
										if(SurveyDebug.shouldWriteSurveyDebug())
										{
											try
											{
												SurveyDebug.writeSurveyDebug(String.format(Locale.US, "[mp] message: lat2=%1$.8f lon2=%2$.8f alt2=%3$.4f", _epoch_current.latitude2, _epoch_current.longitude2, _epoch_current.altitude2), 5);
											}
											catch(Exception e)
											{}
										}
									}
								}
							}
						}
					}
				}
				// This runs for every mp message, whatever its solution type.
				_RTCM3ResetCount = ((ReceiverMessage_mp)message).resetCount;
			}
			return;
		}
		if(message.id.equals("VG"))
		{
			ReceiverMessage_VG message2 = (ReceiverMessage_VG)message; 
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.velocity_lat = message2.velocity_latitude;
				_epoch_current.velocity_lon = message2.velocity_longitude;
				_epoch_current.velocity_h = message2.velocity_altitude;
			}
			return;
		}
		if(message.id.equals("SG"))
		{
			ReceiverMessage_SG message2 = (ReceiverMessage_SG)message; 
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.rms_h = message2.hrms;
				_epoch_current.rms_v = message2.vrms;
			}
			return;
		}
		if(message.id.equals("SP"))
		{
			ReceiverMessage_SP message2 = (ReceiverMessage_SP)message; 
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.corrMatrixXX = message2.xx;
				_epoch_current.corrMatrixXY = message2.xy;
				_epoch_current.corrMatrixXZ = message2.xz;
				_epoch_current.corrMatrixXT = message2.xt;
				_epoch_current.corrMatrixYY = message2.yy;
				_epoch_current.corrMatrixYZ = message2.yz;
				_epoch_current.corrMatrixYT = message2.yt;
				_epoch_current.corrMatrixZZ = message2.zz;
				_epoch_current.corrMatrixZT = message2.zt;
				_epoch_current.corrMatrixTT = message2.tt;
				
				_epoch_current.hasCorrMatrix = true;
			}
			return;
		}
		if(message.id.equals("PS"))
		{
			ReceiverMessage_PS message2 = (ReceiverMessage_PS)message; 
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.number_of_GPS = message2.GPS_used;
				_epoch_current.number_of_GLONASS = message2.GLO_used;
				_epoch_current.number_of_GAL = message2.GAL_used;
				_epoch_current.number_of_BDU = message2.BDU_used;
				_epoch_current.number_of_QZSS = message2.QZSS_used;
				_epoch_current.number_of_SBAS = message2.SBASS_used;
				_epoch_current.number_of_IRNSS = message2.IRNSS_used;
				
				_epoch_GGA.number_of_GPS = message2.GPS_used;
				_epoch_GGA.number_of_GLONASS = message2.GLO_used;
				_epoch_GGA.number_of_GAL = message2.GAL_used;
				_epoch_GGA.number_of_BDU = message2.BDU_used;
			}
			return;
		}
		if(message.id.equals("DP"))
		{
			ReceiverMessage_DP message2 = (ReceiverMessage_DP)message; 
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.hdop = message2.hdop;
				_epoch_current.vdop = message2.vdop;
				_epoch_current.tdop = message2.tdop;
			}
			return;
		}
		// Only flags 1 and 3 update the receiver level. The new LevelQ is published first and then
		// averaged into the epoch, each step under its own lock.
		if(message.id.equals("MR"))
		{
			ReceiverMessage_MR message2 = (ReceiverMessage_MR)message; 
			if(message2.flag == 1 || message2.flag == 3)
			{
				synchronized (_qMutex)
				{
					_q_receiver = new LevelQ(message2.q00, message2.q01, message2.q02, message2.q12, message2.time);
				}
				synchronized (_currecnt_epoch_mutex)
				{
					_epoch_current.averageQReceiver(_q_receiver);
				}
			}
			return;
		}
		if(message.id.equals("fA"))
		{
			ReceiverMessage_fA message2 = (ReceiverMessage_fA)message; 
			synchronized (_qMutex)
			{
				_q_receiver = new LevelQ(message2.ax, message2.ay, message2.az);
			}
			synchronized (_currecnt_epoch_mutex)
			{
				_epoch_current.averageQReceiver(_q_receiver);
			}
			return;
		}
		// Only flag 1 updates the orientation. _quadro is created on first use, and the baseline
		// fields set by bL or BL are kept.
		if(message.id.equals("AR"))
		{
			ReceiverMessage_AR message2 = (ReceiverMessage_AR)message; 
			if(message2.flag == 1)
			{
				synchronized (_quadroMutex)
				{
					if(_quadro == null)
					{
						_quadro = new QuattroData();
					}
					_quadro.hasPitchRollHeading = true;
					_quadro.time = message2.time;
					_quadro.pitch = message2.pitch;
					_quadro.roll = message2.roll;
					_quadro.heading = message2.heading;
					_quadro.rmsPitch = message2.rmsPitch;
					_quadro.rmsRoll = message2.rmsRoll;
					_quadro.rmsHeading = message2.rmsHeading;
				}
			}
			return;
		}
		// ha carries only pitch and heading, so roll is set to 0 and the rms and time fields keep
		// their earlier values.
		if(message.id.equals("ha"))
		{
			ReceiverMessage_ha message2 = (ReceiverMessage_ha)message; 
			synchronized (_quadroMutex)
			{
				if (_quadro == null)
					_quadro = new QuattroData();
				_quadro.hasPitchRollHeading = true;
				_quadro.pitch = message2.pitch;
				_quadro.roll = 0;
				_quadro.heading = message2.heading;
			}
			return;
		}
		// The arrays are cloned, so later parses of the reused bL instance cannot change _quadro.
		if(message.id.equals("bL"))
		{
			ReceiverMessage_bL2 message2 = (ReceiverMessage_bL2)message;
			synchronized (_quadroMutex)
			{
				if(_quadro == null)
				{
					_quadro = new QuattroData();
				}
				_quadro.bl0 = (message2.bl0 != null) ? message2.bl0.clone() : null;
				_quadro.bl1 = (message2.bl1 != null) ? message2.bl1.clone() : null;
				_quadro.bl2 = (message2.bl2 != null) ? message2.bl2.clone() : null;
				_quadro.rmsBLs = (message2.bl0 != null) ? message2.rmsBLs.clone() : null;
				_quadro.solTypes = (message2.solTypes != null) ? message2.solTypes.clone() : null;
				_quadro.hasBLs = true;
			}
			return;
		}
		// A single baseline fills slot 0. bl1 and bl2 are cleared, and the rms and solution-type
		// entries for slots 1 and 2 are zeroed.
		if(message.id.equals("BL"))
		{
			ReceiverMessage_BL1 message2 = (ReceiverMessage_BL1)message;
			synchronized (_quadroMutex)
			{
				if(_quadro == null)
				{
					_quadro = new QuattroData();
				}
				_quadro.bl0 = new float [3];
				_quadro.bl0[0] = (float)message2.x;
				_quadro.bl0[1] = (float)message2.y;
				_quadro.bl0[2] = (float)message2.z;

				_quadro.bl1 = null;
				_quadro.bl2 = null;
				_quadro.rmsBLs = new float[3];
				_quadro.rmsBLs[0] = message2.rms;
				_quadro.rmsBLs[1] = 0;
				_quadro.rmsBLs[2] = 0;
				_quadro.solTypes = new byte[3];
				_quadro.solTypes[0] =  message2.solType;
				_quadro.solTypes[1] = 0;
				_quadro.solTypes[2] = 0;
				_quadro.time = message2.time;
				_quadro.hasBLs = true;
			}
			return;
		}
		// The end-of-epoch message publishes whatever the current epoch holds at that moment.
		if(message.id.equals("||"))
		{
			finishEpoch();
			return;
		}
		if(message.id.equals("DL"))
		{
			synchronized (_link_quality_mutex)
			{
				try
				{
					_link_quality = (ReceiverMessage_DL)((ReceiverMessage_DL)message).clone();
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
					_link_quality = new ReceiverMessage_DL();
				}
			}
			
			return;
		}
		// These lists add clones to _satellites_current without replacing it. SI or SX starts a
		// new list, and the list is published only when SS arrives. A CloneNotSupportedException
		// stops adding the rest of the message.
		if(message.id.equals("GS") 
			|| message.id.equals("NS")
			|| message.id.equals("ES")
			|| message.id.equals("WS")
			|| message.id.equals("QS")
			|| message.id.equals("CS")
			|| message.id.equals("gs") 
			|| message.id.equals("ns")
			|| message.id.equals("es")
			|| message.id.equals("ws")
			|| message.id.equals("qs")
			|| message.id.equals("cs")
			)
		{
			synchronized (_satellites_current_mutex)
			{
				SatelliteInfo[] sats = ((ReceiverMessage_Satellite)message)._sats;
				try
				{
					for(SatelliteInfo si: sats)
					{
						if(si != null)
						{
							_satellites_current.add(si.clone());
						}
					}
				}
				catch (CloneNotSupportedException e)
				{
					e.printStackTrace();
				}
				
			}
			return;
		}

		// Replaces the current list with the message's entries as they are, without cloning them.
		if(message.id.equals("SX"))
		{
			ReceiverMessage_SX message2 = (ReceiverMessage_SX)message; 
			if(message2._sats_indices != null)
			{
				synchronized (_satellites_current_mutex)
				{
					_satellites_current = new ArrayList<SatelliteInfo>();
					_satellites_current.addAll(Arrays.asList(message2._sats_indices));
				}
			}
			return;
		}
		
		if(message.id.equals("SI"))
		{
			ReceiverMessage_SI message2 = (ReceiverMessage_SI)message; 
			if(message2._sats_indices != null)
			{
				SatelliteInfo satellites[] = new SatelliteInfo[message2._sats_indices.length];
				for(int sat_index = 0; sat_index < message2._sats_indices.length; sat_index++)
				{
					satellites[sat_index] = new SatelliteInfo();
					satellites[sat_index].visible = true;
					// Example: index 40 gives ssid 2 and svid 3, 100 gives ssid 4 and svid 29, and
					// 195 gives ssid 5 and svid 2. Indices from 248 up leave ssid and svid at
					// SatelliteInfo's defaults.
					int index = message2._sats_indices[sat_index] & 0xFF;
					
					//receiver's satellite index to system id and satellite number
					if(index <= 37)
					{
						satellites[sat_index].ssid = 1;
						satellites[sat_index].svid = index;
					}
                    else if(index <= 69)
					{
						satellites[sat_index].ssid = 2;
						satellites[sat_index].svid = index - 37;
					}
                    else if(index <= 119)
					{
						satellites[sat_index].ssid = 4;
						satellites[sat_index].svid = index - 71;
					}
                    else if(index <= 142)
					{
						satellites[sat_index].ssid = 3;
						satellites[sat_index].svid = index - 120;
					}
                    else if(index <= 197)
					{
						satellites[sat_index].ssid = 5;
						satellites[sat_index].svid = index - 193;
					}
                    else if(index <= 247)
					{
						satellites[sat_index].ssid = 6;
						satellites[sat_index].svid = index - 211;
					}
				}
				synchronized (_satellites_current_mutex)
				{
					_satellites_current = new ArrayList<SatelliteInfo>();
					_satellites_current.addAll(Arrays.asList(satellites));
				}
			}
			return;
		}
		
		// Entry k belongs to the k-th satellite of the current list, so this only lines up after
		// the SI or SX message that built the list; entries beyond the list are ignored. The byte
		// is doubled, so 0x5A (90) is stored as 180.
		if(message.id.equals("AZ"))
		{
			ReceiverMessage_AZ message2 = (ReceiverMessage_AZ)message; 
			if(message2._azimuths != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if(_satellites_current == null || _satellites_current.size() == 0)
					{
						return;
					}
					for(int sat_index = 0; sat_index < message2._azimuths.length; sat_index++)
					{
						if(sat_index < _satellites_current.size())
						{
							int az = message2._azimuths[sat_index] & 0xFF;
							_satellites_current.get(sat_index).azimuth = az * 2;
						}
					}
				}
			}
			return;
		}
		if(message.id.equals("EL"))
		{
			ReceiverMessage_EL message2 = (ReceiverMessage_EL)message; 
			if(message2._elevations != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if(_satellites_current == null || _satellites_current.size() == 0)
					{
						return;
					}
					for(int sat_index = 0; sat_index < message2._elevations.length; sat_index++)
					{
						if(sat_index < _satellites_current.size())
						{
							int el = message2._elevations[sat_index] & 0xFF;
							_satellites_current.get(sat_index).elevation = el;
						}
					}
				}
			}
			return;
		}
		if(message.id.equals("AN"))
		{
			ReceiverMessage_AN message2 = (ReceiverMessage_AN)message; 
			if(message2._sats_ant_names != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if(_satellites_current == null || _satellites_current.size() == 0)
					{
						return;
					}
					for(int sat_index = 0; sat_index < message2._sats_ant_names.length; sat_index++)
					{
						if(sat_index < _satellites_current.size())
						{
							_satellites_current.get(sat_index).antenna = message2._sats_ant_names[sat_index];
						}
					}
				}
			}
			return;
		}
		// The message's index picks the SNR slot: 0 to 5 go to sn1 to sn6, and any other index
		// changes nothing. 0xFF marks a missing value and is stored as -1.
		if(message.id.equals("EC") || 
				message.id.equals("E1") ||
				message.id.equals("E2") ||
				message.id.equals("E3") ||
				message.id.equals("E5") ||
				message.id.equals("El"))
		{
			ReceiverMessage_Snr message2 = (ReceiverMessage_Snr)message; 
			int frequency = message2.index;
			synchronized (_satellites_current_mutex)
			{
				if(_satellites_current == null || _satellites_current.size() == 0)
				{
					return;
				}
				for(int sat_index = 0; sat_index < message2._snrs.length; sat_index++)
				{
					if(sat_index < _satellites_current.size())
					{
						SatelliteInfo sat = _satellites_current.get(sat_index);
						int snr = message2._snrs[sat_index] & 0xFF;
						if(snr == 0xFF)
						{
							snr = -1;
						}
						if(frequency == 0)
						{
							sat.sn1 = snr;
						}
						else if(frequency == 1)
						{
							sat.sn2 = snr;
						}
						else if(frequency == 2)
						{
							sat.sn3 = snr;
						}
						else if(frequency == 3)
						{
							sat.sn4 = snr;
						}
						else if(frequency == 4)
						{
							sat.sn5 = snr;
						}
						else if(frequency == 5)
						{
							sat.sn6 = snr;
						}
					}
				}
			}
			return;
		}
		// SS is the last per-satellite message, and after it syncSatellitesFromCurrent publishes
		// the list. This happens even when the statuses are missing, but not when the list is
		// empty, since that case returns early.
		if(message.id.equals("SS"))
		{
			ReceiverMessage_SS message2 = (ReceiverMessage_SS)message; 
			if(message2._statuses != null)
			{
				synchronized (_satellites_current_mutex)
				{
					if(_satellites_current == null || _satellites_current.size() == 0)
					{
						return;
					}
					for(int sat_index = 0; sat_index < message2._statuses.length; sat_index++)
					{
						if(sat_index < _satellites_current.size())
						{
							int status = message2._statuses[sat_index] & 0xFF;
							_satellites_current.get(sat_index).status = status;
						}
					}
				}
			}
			syncSatellitesFromCurrent();
			
			return;
		}
		if(message.id.equals("sc"))
		{
			ReceiverMessage_sc message2 = (ReceiverMessage_sc)message;
			synchronized (_sc_mutex)
			{
				_sc = (message2._sats != null) ? message2._sats.clone() : null;
			}
			
			return;
		}
		// Each >> message is appended, the list is capped at 100 by dropping the oldest, and
		// entries more than 30 s old are removed. Example: at 100000 ms, an entry timed 65000 ms
		// is 35000 ms old and is removed.
		if(message.id.equals(">>"))
		{
			ReceiverMessage_WR message2 = (ReceiverMessage_WR)message;
			synchronized (_corrections_mutex)
			{
				_corrections.add(message2);
				if(_corrections.size() > 100)
				{
					_corrections.remove(0);
				}
				long current_time = System.currentTimeMillis();
				for(int i = 0; i < _corrections.size(); i++)
				{
					if(current_time - _corrections.get(i).time > 30 * 1000)
					{
						_corrections.remove(i);
						i--;
						continue;
					}
				}
			}
			return;
		}

		// Locks are taken in the order _mu_mutex, then _currecnt_epoch_mutex.
		if(message.id.equals("mu"))
		{
			synchronized (_mu_mutex)
			{
				_v6Info = ((ReceiverMessage_mu)message).clone();
				synchronized (_currecnt_epoch_mutex)
				{
					_epoch_current.numberOfRTKEngines = _v6Info.numberOfRTKEnginesInFix;
				}
				
			}
			return;
		}

		
		// su only attaches engine data to existing mu info; with no mu info yet, it is dropped.
		if(message.id.equals("su"))
		{
			synchronized (_mu_mutex)
			{
				ReceiverMessage_su message2 = (ReceiverMessage_su)message;
				if(_v6Info != null)
				{
					_v6Info.enginedatas = message2.enginedatas;
				}
			}
			return;
		}
		// RK replaces the multi-engine info with a single engine. Status is 0 only at 100 percent,
		// and nWeight is the rms in thousandths, truncated, so rms 0.0127 gives 12.
		if(message.id.equals("RK"))
		{
			synchronized (_mu_mutex)
			{
				ReceiverMessage_RK messagerk = (ReceiverMessage_RK)message;
				if(_v6Info == null || _v6Info._engines == null || _v6Info._engines.length != 1)
				{
					_v6Info = new ReceiverMessage_mu(1);
				}
				_v6Info._engines[0].valid = messagerk.isDataValid;
				_v6Info._engines[0].status = (byte)(messagerk.percent == 100?0:1);
				_v6Info._engines[0].progress = messagerk.percent;
				_v6Info._engines[0].rms = (float)messagerk.rms;
				_v6Info._engines[0].nWeight = (int)(messagerk.rms * 1000.0);
				_v6Info._engines[0].epochsSinceReset = 0;
				synchronized (_epoch_mutex)
				{
					_v6Info._engines[0].ngps = (_epoch_current != null)?(byte)_epoch_current.number_of_GPS:0;
					_v6Info._engines[0].nglo = (_epoch_current != null)?(byte)_epoch_current.number_of_GLONASS:0;
				}
				
				_v6Info._engines[0].nWeight = (int)(messagerk.rms * 1000.0);
			}
			
			return;
		}
		// Only the first LH is kept, and later ones are ignored while _lh is set; only init,
		// initCommunication and initValues clear it.
		if(message.id.equals("LH"))
		{
			synchronized(_lh_mutex)
			{
				ReceiverMessage_LH lh = (ReceiverMessage_LH) message;
				if (_epoch_current != null)
					lh.epoch_time = _epoch_current.time;
				if (_lh == null)
					_lh = lh;
			}
			
			return;
		}
		
		// Spectrum messages are not stored: a clone goes straight to the listener, and without a
		// listener the message is dropped.
		if(message.id.equals("Sp"))
		{
			if (_spectrumListener != null)
			{
				_spectrumListener.spectrumArrived(((ReceiverMessage_Sp3) message).clone());
			}
			return;
		}

		if(message.id.equals("ms"))
		{
			if (_uhfSpectrumListener != null)
			{
				_uhfSpectrumListener.uhfSpectrumArrived(((ReceiverMessage_ms) message).clone());
			}
			return;
		}
		// A status of 3 is reported as 9 for the first 800 ms after the first status-3 message
		// since clearIMU. Example: with the first status 3 at t, one at t + 500 ms becomes 9 and
		// one at t + 900 ms stays 3.
		if(message.id.equals("pE"))
		{
			ReceiverMessage_pE message_pe = (ReceiverMessage_pE)message;
			synchronized (_imu_mutex)
			{
				if(message_pe.status == 3)
				{
					if(_lastIMUWatingTime == 0)
					{
						_lastIMUWatingTime = System.currentTimeMillis();
					}
					if(System.currentTimeMillis() - _lastIMUWatingTime < 800)
					{
						message_pe.status = 9;
					}
				}
				_imu = message_pe.clone();
			}
			return;
		}
		// Only the latest pe is kept; getIMU2 hands it out once and then clears it.
		if(message.id.equals("pe"))
		{
			ReceiverMessage_pe2 message_pe = (ReceiverMessage_pe2)message;
			synchronized (_imu_mutex2)
			{
				_imu2 = message_pe.clone();
			}
			return;
		}
	}
	
	/**
	 * Locks are taken in the order _satellites_mutex, then _satellites_current_mutex.
	 * ArrayList.clone is shallow, so the published array shares its SatelliteInfo objects with the
	 * current list.
	 */
	public void syncSatellitesFromCurrent()
	{
		synchronized (_satellites_mutex)
		{
			//sync _satellites from _satellites_current
			synchronized (_satellites_current_mutex)
			{
				Object obj = null;
				if(_satellites_current != null)
					obj = _satellites_current.clone();
				if(obj != null && obj instanceof ArrayList<?>)
				{
					@SuppressWarnings("unchecked")
					ArrayList<SatelliteInfo> ar = (ArrayList<SatelliteInfo>)obj;
					_satellites = ar.toArray(new SatelliteInfo[0]);
				}
			}
		}
	}
	
	/**
	 * Publishes the current epoch and starts a new one. In order, it applies the position
	 * correction, clones the epoch into _epoch, calls the listener, sets a mock location when the
	 * epoch has a coordinate, and optionally collects it. The listener and the mock location run
	 * while _epoch_mutex is held, so getEpoch callers wait for them.
	 */
	public void finishEpoch()
	{
		synchronized (_currecnt_epoch_mutex)
		{
			if(_epoch_current != null && _isDoPositionCorrectionByLevels && _positionCorrection != null)
			{
				_positionCorrection.doCorrection(_epoch_current, _fullAntennaHeightAPC);
			}
		}
		
		synchronized (_epoch_mutex)
		{
			if(_epoch_current != null)
			{
				synchronized (_currecnt_epoch_mutex)
				{
					_epoch = _epoch_current.clone();
				}
				if(_new_epoch_listener != null)
				{
					_new_epoch_listener.onNewEpoch(_epoch);
				}
				if(_epoch.hasCoordinate)
				{
					// The mock location's bearing comes from the controller level or the receiver
					// level, following _isUseCorrectionsFromController, and stays 0 when that
					// level is absent.
					double azimuth = 0;
					if(_isUseCorrectionsFromController)
					{
						if(_epoch.levelq_controller != null)
						{
							azimuth = _epoch.levelq_controller.getCompassTrue();
						}
					}
					else
					{
						if(_epoch.levelq_receiver != null)
						{
							azimuth = _epoch.levelq_receiver.getCompassTrue();
						}
					}
					setMockLocation(_epoch.latitude, _epoch.longitude, _epoch.altitude, _epoch.rms_h, _epoch.rms_v, _epoch.velocity_h, azimuth);
				}
				// _epochs gets the same object as _epoch, not a clone; getEpochs returns these
				// objects directly.
				if(_shouldCollectEpochs && _epoch != null && _epochs != null)
				{
					synchronized (_epochs_mutex)
					{
						_epochs.add(_epoch);
					}
				}
			}
			else
			{
				_epoch = null;
			}
		}
		// The next messages build on an empty epoch, so fields not sent in a cycle fall back to
		// GPSEpoch defaults instead of carrying over.
		synchronized (_currecnt_epoch_mutex)
		{
			_epoch_current = new GPSEpoch();
		}
	}
	
	/**
	 * Fills both epochs from a GGA sentence. _epoch_GGA keeps the altitude minus the antenna
	 * height, while _epoch_current adds the geoid value back. Example: altitude 50.0, antenna 2.0
	 * and geoid 30.0 give 48.0 and 78.0. A successful NAD2WGS result replaces _epoch_current's
	 * position, and it uses the altitude without the geoid value.
	 */
	public void processGGA(ReceiverMessage_GGA message)
	{
		if(message == null || !message.isOK)
		{
			return;
		}
		message.altitude -= _fullAntennaHeightAPC;
		synchronized (_currecnt_epoch_mutex)
		{
			_epoch_GGA.latitude = message.latitude; 
			_epoch_GGA.longitude = message.longitude;
			_epoch_GGA.altitude = message.altitude;
			_epoch_GGA.rms_h = 0;
			_epoch_GGA.number_of_GPS = message.number_of_sats;
			_epoch_GGA.solution_type = message.solution_type;
			_epoch_GGA.hasCoordinate = (_epoch_GGA.solution_type > 0);
			
			_epoch_current.latitude = message.latitude; 
			_epoch_current.longitude = message.longitude;
			_epoch_current.altitude = message.altitude + message.geoid;
			_epoch_current.rms_h = 0;
			_epoch_current.hdop = message.hdop;
			_epoch_current.number_of_GPS = message.number_of_sats;
			_epoch_current.solution_type = message.solution_type;
			_epoch_current.hasCoordinate = (_epoch_current.solution_type > 0);
		
			if(Math.abs(_fullAntennaHeightAPC) < 0.00001)
			{
				Log.e("JMT", "Antenna Height == 0!!!");
			}
			if(_wgs84tonad83 != null)
			{
				double []n = new double[1];
				double []e = new double[1];
				double [] altitude = new double[1];

				if(_wgs84tonad83.NAD2WGS(DEG2RAD.Deg2Rad(message.latitude), DEG2RAD.Deg2Rad(message.longitude), message.altitude, n, e, altitude))
				{
					_epoch_current.latitude = DEG2RAD.Rad2Deg(n[0]);
					_epoch_current.longitude = DEG2RAD.Rad2Deg(e[0]);
					_epoch_current.altitude = altitude[0];
				}
			}
		}
		
		synchronized(_link_quality_mutex)
		{
			// GGA age and base id feed link quality only when no DL message has filled it. The age
			// must be from 0 to 989 and the base id must not be negative. Example: age 12 with
			// base 5 is taken, and age 990 is not.
			if(message.baseId >= 0 && message.age >= 0 && message.age < 990)
			{
				if(_link_quality == null)
				{
					_link_quality = new ReceiverMessage_DL();
				}
				if(_link_quality.DLs == null || _link_quality.DLs.length == 0)
				{
					_link_quality.fromGGA(message.age, message.baseId);
				}
			}
		}
	}
	
	
	/**
	 * Matches a reply to every queued command with the same prefix and appends the trimmed data. A
	 * command is complete when its braces balance or data is null; it is then marked answered, its
	 * waiters are woken, its listener is called, and it is removed. A second pass removes commands
	 * whose deadline has passed and wakes their waiters without setting _isAnswered.
	 */
	public void handleReplyMessage(String prefix, String data, boolean IsError)
	{
		if(prefix == null)
		{
			return;
		}
		synchronized (_commandsToProcessMutex)
		{
			for(int i = 0; i < _commandsToProcess.size(); i++)
			{
				CommandAndAnswer command = _commandsToProcess.get(i);
				
				if(command == null)
				{
					continue;
				}
				
				if(!prefix.equals(command._prefix))
				{
					continue;
				}
				
				command.isError = IsError;
				if(data != null)
				{
					command._answer += data.trim();
				}
				
				// Example: a first part {a:{b:1} has 2 opening and 1 closing brace, so the command
				// keeps waiting, and a later } balances it. Data without braces completes the
				// command at once.
				boolean isCommandAnswered = isMessageComplete(command._answer) || data == null;
				if(isCommandAnswered)
				{
					synchronized (command)
					{
						command._isAnswered = true;
						try
						{
							command.notifyAll();
						}
						catch(IllegalMonitorStateException e)
						{
							e.printStackTrace();
							command.isError = true;
						}
					}
					if(command._listener != null)
					{
						// The listener runs while _commandsToProcessMutex is held, so senders on
						// other threads wait until it returns.
						command._listener.messageArrived(command);
					}
					_commandsToProcess.remove(i);
					i--;
					continue;
				}
			}
			for(int i = 0; i < _commandsToProcess.size(); i++)
			{
				CommandAndAnswer command = _commandsToProcess.get(i);
				if(command == null)
				{
					_commandsToProcess.remove(i);
					i--;
					continue;
				}
				if(System.currentTimeMillis() > command._endTime)
				{
					//timeout
					synchronized (command)
					{
						Log.e("JAVAD", "Timeout for command " + command._prefix);
						try
						{
							command.notifyAll();
						}
						catch(IllegalMonitorStateException e)
						{
							command.isError = true;
						}
					}
					_commandsToProcess.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * Counts braces only, ignoring their order, so }{ also counts as complete and an empty answer
	 * is complete.
	 */
	public boolean isMessageComplete(String message)
	{
		int open = 0;
		int close = 0;
		for(int i = 0; i < message.length(); i++)
		{
			char ch = message.charAt(i);
			if(ch == '{')
			{
				open++;
			}
			if(ch == '}')
			{
				close++;
			}
		}
		
		return open == close;
	}
	
	/**
	 * Reads three hex digits at startIndex as a length, most significant digit first. Example: 0,
	 * 3, A gives 0 * 256 + 3 * 16 + 10 = 58, and any non-hex byte gives -1. processData's loop
	 * bound keeps startIndex + 2 below len.
	 */
	public int getMessageLength(byte[] buffer, int startIndex)
	{
		byte[] crc31_16 = new byte[3];
		crc31_16[0] = buffer[startIndex + 0];
		crc31_16[1] = buffer[startIndex + 1];
		crc31_16[2] = buffer[startIndex + 2];
		
		int mess_len = -1;
		int mult1 = byte2hex(crc31_16[0]);
		int mult2 = byte2hex(crc31_16[1]);
		int mult3 = byte2hex(crc31_16[2]);
		if(mult1 >= 0 && mult2 >= 0 && mult3 >= 0)
		{
			mess_len = mult1 * 256 + mult2 * 16 + mult3;
		}
		
		return mess_len;
	}
	
	/**
	 * Accepts upper- and lower-case hex digits; any other byte gives -1.
	 */
	public int byte2hex(byte code)
	{
		if(code >= '0' && code <= '9')
		{
			return code - '0';
		}
		if(code >= 'A' && code <= 'F')
		{
			return code - 'A' + 10;
		}
		if(code >= 'a' && code <= 'f')
		{
			return code - 'a' + 10;
		}

		return -1;
	}
	
	@Override
	public boolean writeInternal(byte[] buffer)
	{
		return super.writeInternal(buffer);
	}
	
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String answer_prefix)
	{
		return sendCommandAndReceiverAnswer(command, answer_prefix, _timeout_normal_ms);
	}
	
	/**
	 * Frames the command as %prefix%command followed by a newline, so the RE or ER reply can be
	 * routed back by its prefix. Example: prefix p1 and command X are sent as %p1%X and a newline.
	 * Returns null when the write fails; otherwise it returns the queued command, which
	 * handleReplyMessage later fills and notifies.
	 */
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String answer_prefix, int timeout_ms)
	{
		CommandAndAnswer command_to_process = new CommandAndAnswer(answer_prefix);
		String txt = "%" + answer_prefix + "%" + command + '\n';
		
		// The deadline is checked only when handleReplyMessage runs.
		command_to_process._endTime = System.currentTimeMillis() + timeout_ms;
		
		// Listed before the write, under the lock handleReplyMessage uses, so that a quick reply
		// finds the command.
		synchronized (_commandsToProcessMutex)
		{
			_commandsToProcess.add(command_to_process);				
			if (!writeExternal(txt.getBytes()))
			{
				_commandsToProcess.remove(command_to_process);
				return null;
			}
		}
		
		return command_to_process;
	}
	
	/**
	 * Uses the same framing but reports completion through listener, and _endTime keeps the value
	 * CommandAndAnswer gives it. The index removed on failure is still the entry just added,
	 * because the lock is held from the add to the remove.
	 */
	public CommandAndAnswer sendCommandAndReceiverAnswer(String command, String answer_prefix, RTListener listener)
	{
		CommandAndAnswer command_to_process = new CommandAndAnswer(answer_prefix);
		command_to_process._listener = listener;
				
		
		synchronized (_commandsToProcessMutex)
		{
			_commandsToProcess.add(command_to_process);				
			int index = _commandsToProcess.size() - 1;
			String txt = "%" + answer_prefix + "%" + command + '\n';
			boolean tmp = writeExternal(txt.getBytes());
			if (!tmp)
			{
				_commandsToProcess.remove(index);
				return null;
			}
		}
		
		return command_to_process;
	}
	
	/**
	 * After WorkThread's cancel, drops the published epoch, the collected epochs and the GGA data,
	 * so readers see no old position.
	 */
	@Override
	@SuppressLint("NewApi") 
	public void cancel()
	{
		super.cancel();
		synchronized (_epoch_mutex)
		{
			_epoch = null;
		}
		synchronized (_epochs_mutex)
		{
			_epochs.clear();
		}
		clearGGA();
	}
	
	/**
	 * Sets ACTIVATING_UPLOAD while the old file is closed and the listener is told, then
	 * DM_UPLOAD, so the next processDownloadUpload runs the upload; file is the local source.
	 */
	public void activateUploadingMode(String download_file_name, DownloadFileListener listener, File file)//for UPLOAD
	{
		_isInDownloadMode = DownloadMode.DM_ACTIVATING_UPLOAD;
		closeDownloadFile();
		Log.d("RECEIVER", "activateUploadingMode:_isInDownloadMode = DownloadMode.DM_ACTIVATING_UPLOAD");
		_download_filepathname = file;
		_download_file_name = download_file_name;
		setDownloadFileListener(listener);
		if(_download_file_listener != null)
		{
			_download_file_listener.downloadStarted(_download_file_name);
		}
		_isInDownloadMode = DownloadMode.DM_UPLOAD;
	}
	
	/**
	 * The download itself runs later in processDownloadUpload; file is the local target and is
	 * appended to if it exists.
	 */
	public void activateDownloadingMode(String download_file_name, DownloadFileListener listener, File file)
	{
		closeDownloadFile();
		Log.d("RECEIVER", "activateDownloadingMode:_isInDownloadMode = DownloadMode.DM_ACTIVATING");
		_download_filepathname = file;
		_download_file_name = download_file_name;
		setDownloadFileListener(listener);
		if(_download_file_listener != null)
			_download_file_listener.downloadStarted(_download_file_name);
		
		_isInDownloadMode = DownloadMode.DM_DOWNLOAD;
	}
	
	public void setDownloadFileListener(DownloadFileListener listener)
	{
		_download_file_listener = listener;
	}
	
	public boolean isInDownload()
	{
		return _isInDownloadMode != DownloadMode.DM_OFF;
	}

	/**
	 * Blocks the calling thread for the whole transfer. It sends a request, reads one block and
	 * checks it, then answers ACK to get the next block or NAK to get a resend. This goes on until
	 * the last block, an abort block, cancellation, a timeout or an I/O error.
	 * received_total_bytes starts at the file's current length, so reported progress includes
	 * bytes already in the file.
	 */
	public final boolean downloading()
	{
		if(_download_filepathname == null)
		{
			return false;
		}
		if(_outStream == null)
		{
			return false;
		}
		if(_inStream == null)
		{
			return false;
		}
		_isInDownloadMode = DownloadMode.DM_DOWNLOAD;
		Log.d("filemanager", "downloading:_isInDownloadMode = DownloadMode.DM_DOWNLOAD");
		byte request[] = new byte[1]; 
		request[0] = 21;//NAK
		
		int received_total_bytes = 0;
		if(_download_filepathname.exists())
		{
			received_total_bytes = (int)_download_filepathname.length();
		}
		
		if(!createDownloadFile(_download_filepathname))
		{
			request[0] = 33;//abort
			_isInDownloadMode = DownloadMode.DM_OFF;
			writeInternal(request);
			return false;
		}
		
		int block_size = blockSize();
		
		DownloadFileBlock.crc16init();
		//block: type, 2 bytes of number (length for the last block), data, 2 bytes of CRC16, end of transmit
		int crcforsize = block_size + 3;
		// Example: a block size of 128 gives crcforsize 131 and block_length 134, and bytes has 10
		// bytes to spare beyond that.
		int block_length = crcforsize + 3;
		byte bytes[] = new byte[block_length + 10];
		
		int timeout_count = 0;
		boolean isOK;
		boolean catch_error = false;
		while(true)
		{
			boolean canceled = false;
			try
			{
				if(_download_file_listener != null ? _download_file_listener.isCanceled() : false)
				{
					isOK = false;
					_outStream.write(new byte[]{33, '\n', '\n'});
					break;
				}
				Log.d("filemanager", "request=" + request[0]);
				_outStream.write(request);
				if(request[0] == 33)
				{
					isOK = false;
					_outStream.write(new byte[]{33, '\n', '\n'});
					break;
				}
		        long time_millis = System.currentTimeMillis();
				int received_bytes = 0;
				
				// Polls available() so that cancellation can be checked. Each empty poll sleeps 50
				// ms and adds to timeout_count, any bytes read reset it, and a block gets at most
				// 5 s.
				do
				{
					canceled = _download_file_listener != null ? _download_file_listener.isCanceled() : false;
					if(canceled)
					{
						break;
					}
					int remaining_bytes = block_length - received_bytes;
					int byte_in_buffer = _inStream.available();
					if(byte_in_buffer > 0)
					{
						int current_bytes = byte_in_buffer < remaining_bytes?byte_in_buffer:remaining_bytes;
						int bytes_read = _inStream.read(bytes, received_bytes, current_bytes);
						if(bytes_read > 0)
						{
							received_bytes += bytes_read;
							timeout_count = 0;
						}
					}
					else
					{
						timeout_count++;
						try
						{
							Thread.sleep(50);
						}
						catch (InterruptedException e) {}
					}
				} while (System.currentTimeMillis() - time_millis <= 5000 && received_bytes < block_length);
				// timeout_count counts empty polls since the last byte read, across blocks. More
				// than 18 of them, at least 950 ms of silence at 50 ms per poll, ends the transfer
				// with an abort once the 5 s window or the block has finished.
				if(timeout_count > 18)
				{
					Log.d("filemanager", "timeout_count>20. break");
					isOK = false;
					_outStream.write(new byte[]{33, '\n', '\n'});
					break;
				}
				Log.d("filemanager", "downloaded " + received_bytes + " bytes");
				if(received_bytes > 0)
				{
					byte block_type = bytes[0];
					// A type 35 block ends the transfer with isOK set to true.
					if(block_type == 35)
					{
						Log.d("filemanager", "blocktype=BT_ABORT");
						request[0] = 33;
						isOK = true;
						_outStream.write(new byte[]{33, '\n', '\n'});
						break;
					}
					request[0] = 21;
					// A short read leaves request as NAK, so the same block is asked for again
					// after 200 ms.
					if(received_bytes == block_length)
					{
			    		// The two bytes after the type are little-endian, as is the CRC. Example:
			    		// bytes 0x2C and 0x01 give 300.
			    		int blocknumber = bytes[2] << 8 & 0xFF00 | bytes[1] << 0 & 0xFF;
			    		int expected_crc = (bytes[crcforsize] & 0xFF) + (bytes[crcforsize + 1] & 0xFF) * 256;
			    		int crc = DownloadFileBlock.crc16(bytes, crcforsize);
			    		byte etb = bytes[crcforsize + 2];
			    		Log.d("filemanager", "blocktype=" + block_type);
			    		Log.d("filemanager", "blocknumber=" + blocknumber);
						// A block counts only if its type is 2 or 4, its etb byte is 3 and the CRC
						// over type, number and data matches; anything else is answered with NAK.
						if((block_type == 2 || block_type == 4) && blocknumber >= 0 && etb == 3 && expected_crc == crc)
						{
							//the last block carries the data length instead of the number
							if(block_type != 4)
							{
								// Only the last block, type 4, carries its data length in the
								// number field; for full blocks the number is replaced by
								// block_size, so the whole data area is written.
								blocknumber = block_size;
							}
			    			if(_downloadfile != null && blocknumber <= block_size)
			    			{
			    				_downloadfile.write(bytes, 3, blocknumber);
			    			}
			    			received_total_bytes += blocknumber;
			    			if(_download_file_listener != null)
			    			{
			    				_download_file_listener.progress(received_total_bytes);
			    			}
			    			if(block_type == 4)
			    			{
			    				isOK = true;
								_outStream.write(new byte[]{33, '\n', '\n'});
								break;
			    			}
							request[0] = 6;//ACK
						}
						else
						{
							request[0] = 21;
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				isOK = false;
				catch_error = true;
				break;
			}
			// If cancellation was seen while reading, the next request becomes an abort, and the
			// next pass sends it and stops.
			if(canceled)
			{
				request[0] = 33;
			}
			if(request[0] == 21)
			{
				try
				{
					TimeUnit.MILLISECONDS.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		// The file is closed and the listener told before the mode returns to DM_OFF. After an I/O
		// error the whole connection is cancelled.
		closeDownloadFile();
		if(_download_file_listener != null)
		{
			_download_file_listener.downloadFinished(_download_file_name, isOK);
		}
		_isInDownloadMode = DownloadMode.DM_OFF;
		if(catch_error)
		{
			cancel();
		}
		Log.d("RECEIVER", "downloading:_isInDownloadMode = DownloadMode.DM_OFF");
		return isOK;
	}

	/**
	 * Over Bluetooth the size depends on the model given to setReceiverModel: 1024 when isTriumph3
	 * or isOmega is true, otherwise 128. Other links use DownloadFileBlock.BLOCK_SIZE.
	 * block_length and the CRC position in both transfer loops follow from this size.
	 */
	public int blockSize()
	{
		int block_size = DownloadFileBlock.BLOCK_SIZE;
		if (isBluetooth())
		{
			if (isTriumph3() || isOmega())
				block_size = 1024;
			else
				block_size = 128;
		}
		return block_size;
	}

	/**
	 * Reports the result through downloadFinished, the same callback the download path uses.
	 */
	public final void uploading()
	{
		boolean success = uploadWithResult();
		_isInDownloadMode = DownloadMode.DM_OFF;
		Log.d("RECEIVER", "uploading:_isInDownloadMode = DownloadMode.DM_OFF");
		if(_download_file_listener != null)
		{
			_download_file_listener.downloadFinished(_download_file_name, success);
		}
	}
	
	/**
	 * Sends the file in blocks: the first without waiting, then one per answer byte, where an ACK
	 * builds the next block and any other answer resends the previous one. It ends on success, on
	 * an abort answer, on cancel, on a short file read, or when a block has been written five
	 * times, and it sends 35 in all but the abort-answer case.
	 */
	public boolean uploadWithResult()
	{
		boolean success = false;
		if(_download_filepathname == null)
		{
			return false;
		}
		if(_outStream == null)
		{
			return false;
		}
		if(_inStream == null)
		{
			return false;
		}
		if(!_download_filepathname.exists())
		{
			return false;
		}
		// When activateUploadingMode has already reported the start, the mode is DM_UPLOAD and the
		// start is not reported twice.
		if(_download_file_listener != null && _isInDownloadMode != DownloadMode.DM_UPLOAD)
		{
			_download_file_listener.downloadStarted(_download_file_name);
		}
		
		int block_size = blockSize();
		//block: type, 2 bytes of number (length for the last block), data, 2 bytes of CRC16, end of transmit
		int crc_position = block_size + 3;
		// Same layout as the download. Example: 300 bytes with block_size 128 go as blocks 0 and 1
		// of type 2, then a type 4 block whose number bytes hold 44.
		byte []bytes = new byte[crc_position + 3];
		BufferedInputStream inputStream = null;
		DownloadFileBlock.crc16init();
		try
		{
			inputStream = new BufferedInputStream(new FileInputStream(_download_filepathname));
			
			long file_len = _download_filepathname.length();

			_isInDownloadMode = DownloadMode.DM_UPLOAD;
			Log.d("UPLOAD", "uploading:_isInDownloadMode = DownloadMode.DM_UPLOAD");
			long sent_len = 0;
			int repeat_count = 0;
			int block_count = 0;
			while(true)
			{
				if(sent_len >= file_len)
				{
					success = true;
					break;
				}
				boolean canceled = _download_file_listener != null ? _download_file_listener.isCanceled() : false;
				if (canceled)
				{
					byte[] aBytes = {35};
					_outStream.write(aBytes);
					break;
				}

				//the first block is sent without waiting for an answer
				int answer;
				if (sent_len > 0)
					answer = _inStream.read();
				else
					answer = 21;
				Log.d("UPLOAD", "after read. answer=" + answer);
				if (canceled)
				{
					byte[] aBytes = {35};
					_outStream.write(aBytes);
					break;
				}
				if (repeat_count >= 5)
				{
					byte[] aBytes = {35};
					_outStream.write(aBytes);
					break;
				}
				if (answer == 33)
				{
					break;
				}
				// A NAK gets a 30 ms pause before the resend. Any other unexpected answer,
				// including -1 at end of stream, is resent at once.
				if (answer == 21 && sent_len > 0)
				{
					try
					{
						Thread.sleep(30);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				//on ACK build the next block, otherwise resend the previous one
				if (answer == 6 || sent_len == 0)
				{
					if (_download_file_listener != null)
						_download_file_listener.progress((int)sent_len);

					int chunk_len = (int)(file_len - sent_len);
					if (chunk_len > block_size)
						chunk_len = block_size;
	
					// A short read from the file aborts the upload instead of sending a partial
					// block.
					int len_in_file = inputStream.read(bytes, 3, chunk_len);
					if(len_in_file != chunk_len)
					{
						byte[] aBytes = {35};
						_outStream.write(aBytes);
						break;
					}
					sent_len += chunk_len;
					if (sent_len < file_len)
					{
						bytes[0] = 2;
						bytes[1] = (byte)(block_count%256);
						bytes[2] = (byte)(block_count/256);
					}
					else
					{
						//last block
						bytes[0] = 4;
						// The last block's number field holds its data length, and the unused data
						// bytes are zeroed so the CRC covers a fixed block.
						bytes[1] = (byte)(chunk_len%256);
						bytes[2] = (byte)(chunk_len/256);
						for(int n = chunk_len; n < block_size; n++) 
							bytes[n+3] = 0;
					}
					int crc = DownloadFileBlock.crc16(bytes, crc_position);
					bytes[crc_position] = (byte) (crc%256&0xFF);
					bytes[crc_position + 1] = (byte) (crc/256&0xFF);
					bytes[crc_position + 2] = 3;
					Log.d("UPLOAD", "block=" + block_count);
					block_count++;
					repeat_count = 0;
				}
				// A resend writes the same bytes again, because they are only rebuilt after an
				// ACK.
				writeInternal(bytes);
				repeat_count++;
				Log.d("UPLOAD", "after write. repeatCount=" + repeat_count);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			success = false;
		}
		try
		{
			if(inputStream != null)
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// The loop ends after the last block without reading its answer, so the answer is read
		// here. An ACK gets a 1 s pause, and any other answer still leaves success true.
		if (success)
		{
			try
			{
				Log.d("UPLOAD", "before last read");
				int answer = _inStream.read();
				Log.d("UPLOAD", "after last read. answer=" + answer);
				Log.d("UPLOAD", "before last 2 read");
				Log.d("UPLOAD", "after last 2 read. answer=" + answer);
				if (answer == 6)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return success;
	}
	
	/**
	 * An existing file is appended to, which is why downloading counts its length as already
	 * received; a directory is refused.
	 */
	public boolean createDownloadFile(File file)
	{
		try
		{
			if(!file.exists())
			{
				_downloadfile = new FileOutputStream(file, false);
			}
			else
			{
				if(file.isDirectory())
				{
					return false;
				}
				_downloadfile = new FileOutputStream(file, true);//append to the existing file
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			closeDownloadFile();
			return false;
		}

		return true;
	}
	
	/**
	 * Always leaves _downloadfile null, even when close fails; the result only reports whether the
	 * close succeeded.
	 */
	public boolean closeDownloadFile()
	{
		boolean success = true;
		
		try
		{
			if(_downloadfile != null)
			{
				_downloadfile.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			success = false;
		}
		_downloadfile = null;
		
		return success;
	}
	
	public void clearEpoch()
	{
		synchronized (_epoch_mutex)
		{
			_epoch = null;
		}
	}
	
	/**
	 * Returns a clone so callers cannot change the published epoch; returns null after clearEpoch
	 * or cancel.
	 */
	public GPSEpoch getEpoch()
	{
		synchronized (_epoch_mutex)
		{
			if(_epoch == null)
			{
				return null;
			}
			return _epoch.clone();
		}
	}
	
	/**
	 * _epoch_GGA is written under _currecnt_epoch_mutex, so that lock guards this copy.
	 */
	public GPSEpoch getEpochForGGA()
	{
		synchronized (_currecnt_epoch_mutex)
		{
			if(_epoch_GGA == null)
			{
				return null;
			}
			return _epoch_GGA.clone();
		}
	}
	
	/**
	 * Drains the collected epochs: returns a shallow copy of the list and empties it, and returns
	 * null, not an empty list, when none were collected.
	 */
	public ArrayList<GPSEpoch> getEpochs()
	{
		synchronized (_epochs_mutex)
		{
			if(_epochs == null || _epochs.size() == 0)
			{
				return null;
		    }
			ArrayList<GPSEpoch> epochs = (ArrayList<GPSEpoch>)_epochs.clone();
			_epochs.clear();
			return epochs;
		}
	}
	
	public void setCollectEpochs(boolean _shouldCollectEpochs)
	{
		this._shouldCollectEpochs = _shouldCollectEpochs;
	}
	
	public ReceiverMessage_DL.DataLink[] getLinkQuality()
	{
		synchronized(_link_quality_mutex)
		{
			if(_link_quality == null || _link_quality.DLs == null || _link_quality.DLs.length == 0)
			{
				return null;
			}
			
			return _link_quality.DLs.clone();
		}
	}
	
	public SatelliteInfo[] getSatellites()
	{
		synchronized (_satellites_mutex)
		{
			return _satellites != null?_satellites.clone():null;
		}
	}
	
	/**
	 * _sc is read once without the lock as a quick check and again under it; a null on the first
	 * read returns null even if a value arrives meanwhile.
	 */
	public secsPeaks[] getSC()
	{
		secsPeaks[] out = null;
		if(_sc != null)
		{
			synchronized (_sc_mutex)
			{
				out = (_sc != null) ? _sc.clone() : null;
			}
		}
		return out;
	}
	
	/**
	 * NaN becomes 0, so the altitude subtractions in the message handlers stay numeric.
	 */
	public void setAntennaHeight(double fullAntennaHeightAPC)
	{
		if(Double.isNaN(fullAntennaHeightAPC))
		{
			fullAntennaHeightAPC = 0;
		}
		_fullAntennaHeightAPC = fullAntennaHeightAPC;
	}
	
	public double getAntennaHeight()
	{
		return _fullAntennaHeightAPC;
	}
	
	public void setDoPositionCorrectionByLevels(boolean isDoPositionCorrectionByLevels)
	{
		this._isDoPositionCorrectionByLevels = isDoPositionCorrectionByLevels;
	}
	
	public boolean isDoPositionCorrectionByLevels()
	{
		return _isDoPositionCorrectionByLevels;
	}
	
	public void setNewEpochListener(NewEpochListener newEpochListener)
	{
		this._new_epoch_listener = newEpochListener;
	}
	
	/**
	 * Moves all buffered corrections into the caller's list, which must not be null, and empties
	 * the buffer; it returns true in every case.
	 */
	public boolean getAllCorrections(ArrayList<ReceiverMessage_WR> corrections)
	{
		synchronized (_corrections_mutex)
		{
			corrections.addAll(_corrections);
			_corrections.clear();
		}
		
		return true;
	}
	
	/**
	 * Returns null when no engine info exists or isOK is false, which the ~~ handler sets once the
	 * mu info is more than 1500 ms old.
	 */
	public ReceiverMessage_mu.MultiEngineState[] getV6Info()
	{
		synchronized (_mu_mutex)
		{
			if(_v6Info == null || _v6Info._engines == null || _v6Info._engines.length == 0 || !_v6Info.isOK)
			{
				return null;
			}
			return _v6Info._engines.clone();
		}
	}

	public byte[] getV6InfoEngineDatas()
	{
		synchronized (_mu_mutex)
		{
			if(_v6Info == null || _v6Info.enginedatas == null || _v6Info.enginedatas.length == 0 || !_v6Info.isOK)
			{
				return null;
			}
			return _v6Info.enginedatas.clone();
		}
	}
	
	/**
	 * Used for emulating locations reading from integrated GPS receiver/IMU 
	 */
	public void setLocationManager(LocationManager lm)
	{
		synchronized (_lm_mutex)
		{
			_lm = lm;
		}
	}
	
	public LocationManager getLocationManager()
	{
		return _lm;
	}
	
	/**
	 * Pushes a position into the platform's GPS test provider: enables it, marks it available and
	 * sets a Location with hrms as accuracy and velocity as speed. It does nothing while no
	 * LocationManager is set. setVerticalAccuracyMeters does not exist on older platforms; the
	 * NoSuchMethodError is caught there, and the rest still runs.
	 */
	@SuppressLint("NewApi") 
	public void setMockLocation(double latitude, double longitude, double altitude, double hrms, double vrms, double velocity, double bearing)
	{
		synchronized (_lm_mutex)
		{
			if(_lm == null)
			{
				return;
			}
			Location location = new Location("gps");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setAltitude(altitude);
			location.setAccuracy((float)hrms);
			location.setSpeed((float)velocity);
			location.setBearing((float)bearing);
			try
			{
				location.setVerticalAccuracyMeters((float)vrms);
			}
			catch(NoSuchMethodError e)
			{
				e.printStackTrace();
			}
			location.setTime(System.currentTimeMillis());
			// Elapsed realtime is set only on SDK levels above 16.
			if (Build.VERSION.SDK_INT > 16) 
	        {
				location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
	        }
			if(_lm != null)
			{
				_lm.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
			}
			if(_lm != null)
			{
				_lm.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
			}
			if(_lm != null)
			{
				_lm.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
			}
		}
	}
	
	/**
	 * Returns a copy of the controller level or the receiver level, following
	 * _isUseCorrectionsFromController, and null while that level has not been set.
	 */
	public LevelQ getLevelQ()
	{
		synchronized (_qMutex)
		{
			if(_isUseCorrectionsFromController)
			{
				return _q_controller != null?_q_controller.clone():null;
			}
			else
			{
				return _q_receiver != null?_q_receiver.clone():null;
			}
		}
	}
	
	public LevelQ getLevelQReceiver()
	{
		synchronized (_qMutex)
		{
			return _q_receiver != null?_q_receiver.clone():null;
		}
	}
	
	public LevelQ getLevelQController()
	{
		synchronized (_qMutex)
		{
			return _q_controller != null?_q_controller.clone():null;
		}
	}
	
	/**
	 * Returns a copy of the one kept LH message without clearing it.
	 */
	public ReceiverMessage_LH getLastLogHistory()
	{
		synchronized (_lh_mutex)
		{
			ReceiverMessage_LH lh = null;
			if(_lh != null)
				lh = _lh.clone();
			return lh;
		}
	}
	
	public QuattroData getQuadroData()
	{
		synchronized (_quadroMutex)
		{
			if(_quadro == null)
			{
				return null;
			}
			return _quadro.clone();
		}
	}
	
	public String getGGA()
	{
		synchronized (_gga_mutex)
		{
			String gga = null;
			if(_gga != null)
				gga = new String(_gga);
			return gga;
		}
	}
	
	/**
	 * _gga becomes empty rather than null, so getGGA then returns an empty string; the flag on
	 * _epoch_GGA is cleared outside any lock.
	 */
	public  void clearGGA()
	{
		synchronized (_gga_mutex)
		{
			_gga = "";
		}
		_epoch_GGA.hasCoordinate = false;
	}
	
	public void setIsGGA(boolean isGGA)
	{
		this._isGGA = isGGA;
	}
	
	public int getRTCM3ResetCount()
	{
		return _RTCM3ResetCount;
	}
	
	/**
	 * Takes effect only while a coordinate convertor is set, since _mpToWGS84Converter exists only
	 * then; otherwise the data is dropped.
	 */
	public void setRTCM3CSData(RTCM3CSData rtcm3CSData)
	{
		synchronized (_mpConverterMutex)
		{
			if(_mpToWGS84Converter != null)
			{
				_mpToWGS84Converter.setRTCM3CSData(rtcm3CSData);
			}
		}
	}
	
	public boolean hasRTCM3CSData()
	{
		synchronized (_mpConverterMutex)
		{
			return _mpToWGS84Converter == null?false:_mpToWGS84Converter.hasRTCM3CSData();
		}
	}
	
	public void setReceiverModel(String receiver_model)
	{
		this._receiver_model = receiver_model;
	}
	
	public boolean isTriumph3()
	{
		if(_receiver_model == null || _receiver_model.length() <= 0)
		{
			return false;
		}
		return _receiver_model.equals("TRIUMPH3");
	}
	
	public boolean isOmega()
	{
		if(_receiver_model == null || _receiver_model.length() <= 0)
		{
			return false;
		}
		return _receiver_model.equals("OMEGA");
	}
	
	/**
	 * A null array or one without exactly three entries clears the reference, after which
	 * setOrientation produces no controller levels.
	 */
	public void setOrientation0(double orientation0[])
	{
		if(orientation0 == null || orientation0.length != 3)
		{
			synchronized (_orientation_mutex)
			{
				_orientation0 = null;
			}
		}
		else
		{
			synchronized (_orientation_mutex)
			{
				if(_orientation0 == null)
				{
					_orientation0 = new double[3];
				}
				for(int i = 0; i < 3; i++)
				{
					_orientation0[i] = orientation0[i];
				}
			}
		}

	}
	
	public double[] getOrientation0()
	{
		return _orientation0;
	}
	
	/**
	 * Stores the reading. When a reference exists, it builds the controller level from the
	 * absolute azimuth and from roll and pitch taken relative to the reference, then averages it
	 * into the current epoch. Example: reading 120, 3.5, -1.0 with reference 0, 0.5, -0.2 gives
	 * azimuth 120, roll 3.0, pitch -0.8. Invalid arrays are ignored, and _orientation_mutex is
	 * held while _qMutex and then _currecnt_epoch_mutex are taken.
	 */
	public void setOrientation(double orientation[])
	{
		if(orientation == null || orientation.length != 3)
		{
		}
		else
		{
			synchronized (_orientation_mutex)
			{
				if(_orientation == null)
				{
					_orientation = new double[3];
				}
				for(int i = 0; i < 3; i++)
				{
					_orientation[i] = orientation[i];
				}
				if(_orientation != null && _orientation0 != null)
				{
					double azimuth = _orientation[0];
					double roll = _orientation[1] - _orientation0[1];
					double pitch = _orientation[2] - _orientation0[2];
					synchronized (_qMutex)
					{
						_q_controller = new LevelQ(azimuth, roll, pitch, System.currentTimeMillis());
					}
					synchronized (_currecnt_epoch_mutex)
					{
						if(_epoch_current != null)
						{
							_epoch_current.averageQController(_q_controller);
						}
					}
				}
			}
		}
	}
	
	public boolean isUseCompassLevelsFromController()
	{
		return _isUseCorrectionsFromController;
	}
	
	/**
	 * The flag is passed on to _positionCorrection, so both use the same level source.
	 */
	public void setUseCompassLevelsFromController(boolean isUseCompassLevelsFromController)
	{
		_isUseCorrectionsFromController = isUseCompassLevelsFromController;
		if(_positionCorrection != null)
		{
			_positionCorrection.setFromController(_isUseCorrectionsFromController);
		}
	}
	
	public void setSpectrumListener(SpectrumListener listener)
	{
		_spectrumListener = listener;
	}
	
	public void setUHFSpectrumListener(UHFSpectrumListener listener)
	{
		_uhfSpectrumListener = listener;
	}
	
	public ReceiverMessage_pE getIMU()
	{
		synchronized (_imu_mutex)
		{
			return _imu != null?_imu.clone():null;
		}
	}
	
	public void clearIMU()
	{
		synchronized (_imu_mutex)
		{
			_imu = null;
		}
		_lastIMUWatingTime = 0;
	}
	
	public ReceiverMessage_pe2 getIMU2()
	{
		synchronized (_imu_mutex2)
		{
			ReceiverMessage_pe2 imu2 = _imu2 != null?_imu2.clone():null;
			_imu2 = null;
			return imu2;
		}
	}
	
	public void setUseCSFromVrs(CSFromVRS value)
	{
		_isUseCSFromVrs = value;
	}
	
	public CSFromVRS isUseCSFromVrs()
	{
		return _isUseCSFromVrs;
	}
	
	/**
	 * The mp converter is created on first use and dropped with a null convertor, which keeps the
	 * two in step. Replacing one convertor with another keeps the existing mp converter and its
	 * RTCM3 data. The two locks are taken one after the other, not nested.
	 */
	public void setCoordinateToWGS84Convertor(ICoordinateToWGS84Convertor coordinateConverterToWGS84)
	{
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			_coordinateToWGS84Convertor = coordinateConverterToWGS84;
		}
		synchronized (_mpConverterMutex)
		{
			if (coordinateConverterToWGS84 != null)
			{
				if (_mpToWGS84Converter == null)
					_mpToWGS84Converter = new mp2WGS84Converter();
			}
			else
				_mpToWGS84Converter = null;
		}
	}

	/**
	 * While set, PG and GGA positions pass through its NAD2WGS mapping.
	 */
	public void setWgs84ToNad83Converter(IWGS84ToNAD83Converter wgs84tonad83)
	{
		_wgs84tonad83 = wgs84tonad83;
	}
	
	public void setToCWSConverter(IToCWSConverter cws)
	{
		_cws = cws;
		if(_positionCorrection != null)
		{
			_positionCorrection.setToCWSConverter(_cws);
		}
	}
	
	public IToCWSConverter getToCWSConverter()
	{
		return _cws;
	}
	
	/**
	 * Returns an empty string when no convertor or no reference frame is set.
	 */
	public String getReferenceFrame()
	{
		String refFrame = "";
		
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			if (_coordinateToWGS84Convertor != null)
				if(_coordinateToWGS84Convertor.getReferenceFrame() != null)
					refFrame = _coordinateToWGS84Convertor.getReferenceFrame().toString();
		}
		return refFrame;
		
	}
	
	/**
	 * Chooses the coordinate system for mp data: the convertor's RTCM3 id, else the CWS id, else a
	 * new WGS84 id.
	 */
	public CSGUID getRTCM3CSID()
	{
		CSGUID rtcm3CSID;
		
		synchronized (_coordinateToWGS84ConvertorMutex)
		{
			if (_coordinateToWGS84Convertor != null)
			{
				if (_coordinateToWGS84Convertor.getRTCM3CSID() != null)
					rtcm3CSID = _coordinateToWGS84Convertor.getRTCM3CSID();
				else
				{
					if ((_cws != null) && (_cws.getCWSID() != null))
						rtcm3CSID = _cws.getCWSID();
					else
						rtcm3CSID = new CSGUID(CSGUID.WGS84GUID());
				}
			}	
			else if ((_cws != null) && (_cws.getCWSID() != null))
				rtcm3CSID = _cws.getCWSID();
			else
				rtcm3CSID = new CSGUID(CSGUID.WGS84GUID());
		}
		return rtcm3CSID;
		
	}
	
	/**
	 * Same CWS-then-WGS84 fallback as getRTCM3CSID, but it ignores the coordinate convertor and
	 * takes no lock.
	 */
	public CSGUID getCWSID()
	{
		CSGUID rtcm3CSID;
		
			if ((_cws != null) && (_cws.getCWSID() != null))
				rtcm3CSID = _cws.getCWSID();
			else
				rtcm3CSID = new CSGUID(CSGUID.WGS84GUID());
		return rtcm3CSID;
		
	}
	
	@Override
	public void threadIsClosing()
	{
	}
}
