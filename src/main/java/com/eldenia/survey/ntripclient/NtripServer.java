/*
 * Runs one NTRIP server session on the calling thread. runNtripServer opens a socket to the
 * caster, waits for it to connect, logs in with a version 1 or version 2 request, and switches on
 * wrapped correction output on the receiver. It then blocks in work until the session ends, and
 * disconnects afterwards. On each pass, work reads whatever the caster sends, pulls receiver
 * corrections through getCorrections into _tcp_corrections, and writes their payloads to the
 * socket. stopNtripServer ends the loop by setting _cancel, waits briefly for the status to
 * change, and then calls disconnect.
 */
package com.eldenia.survey.ntripclient;

import android.util.Base64;
import android.util.Log;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SocketClient;
import com.eldenia.communication.receivermessages.ReceiverMessage_WR;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.LoggerToFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

public class NtripServer implements DeviceDataListener {

	/**
	 * ENS_CONNECTION is set while connecting and logging in, and ENS_CONNECTED only while work
	 * runs. ENS_DISCONNECTED is restored when work exits or disconnect runs.
	 */
	public enum ENtripStatus {
		ENS_DISCONNECTED, ENS_CONNECTION, ENS_CONNECTED
	}

	public ServerSettings _settings;
	public ReceiverModel _receiver;
	public MySocketClient _socket;
	/**
	 * Set by stopNtripServer and checked by the login and work loops; runNtripServer clears it for
	 * each new session.
	 */
	public boolean _cancel;
	/**
	 * Used only as a lock, so that setError writes _error under one monitor.
	 */
	public String _error_mutex = new String("");
	public String _error;

	public InputStream _in;
	public OutputStream _out;

	/**
	 * Keeps only the most recent receiver buffer, because each dataArrived call replaces it.
	 */
	public byte[] _data;
	public String _data_mutex = new String("");

	/**
	 * _corrections is a scratch list that the receiver fills in getCorrections, and
	 * _tcp_corrections queues those messages until work writes and clears them.
	 */
	public ArrayList<ReceiverMessage_WR> _corrections;
	public ArrayList<ReceiverMessage_WR> _tcp_corrections;
	public String _tcp_correction_mutex = new String("TCP");

	/**
	 * Sent to the receiver once at the start of work and then cleared, so it must be set again
	 * before every run.
	 */
	public String _initialConnectionCommand;

	public ENtripStatus _connection_status;

	public NtripServer(ServerSettings settings, ReceiverModel receiver)
	{
		_settings = settings;
		_receiver = receiver;
		_connection_status = ENtripStatus.ENS_DISCONNECTED;
	}

	/**
	 * Blocks for the whole session and returns true only after work has returned. Every early
	 * failure returns false and leaves the reason in _error. The lists and locks are recreated on
	 * each call, so a new run starts with empty queues.
	 */
	public boolean runNtripServer()
	{
		_data_mutex = new String("");
		_data = null;
		setError("");
		_corrections = new ArrayList<ReceiverMessage_WR>();
		_tcp_corrections = new ArrayList<ReceiverMessage_WR>();
		_tcp_correction_mutex = new String("TCP");
		
		if(_settings == null)
		{
			setError("Wrong connection settings");
			return false;
		}

		_connection_status = ENtripStatus.ENS_CONNECTION;

		_cancel = false;
		_socket = new MySocketClient();

		setError("");
		
		ServerSettings.EProtocol protocol = _settings._protocol;

		String host = _settings._rcvbase._ntripserver._address;
		int port = _settings._rcvbase._ntripserver._port;

		// An IOException leaves no socket to close, while an IllegalArgumentException still gets a
		// disconnect attempt before _socket is dropped.
		try {
			_socket.connect(host, port);
		} catch (IOException e) {
			setError(e.getLocalizedMessage());
			_socket = null;
			return false;
		} catch (IllegalArgumentException e)
		{
			setError(e.getLocalizedMessage());
			e.printStackTrace();
			try {
				_socket.disconnect();
			} catch (Exception ex) {
			}
			_socket = null;
			return false;
			
		}

		_in = _socket.getInputStream();
		_out = _socket.getOutputStream();

		// Polls after each 300 ms sleep and breaks once counter reaches 6, so it waits at most
		// seven sleeps, about 2.1 s.
		int counter = 0;
		while (!_socket.isConnected()) {
			sleepThreadForTime(300);
			if (counter++ > 5)
				break;
		}

		if (!_socket.isConnected()) {
			setError("Connection error!");
			disconnect();
			return false;
		}

		if (!loginNtripCaster(_settings._rcvbase._ntripserver)) {
			setError("Can't send request to NtripCaster!");
			Log.d("NtripServer", "NtripServer login error");
			disconnect();
			return false;
		}

		startCorrections();
		work();

		disconnect();
		return true;
	}

	/**
	 * Builds the caster request by hand. Version "1" sends a SOURCE line with the password as
	 * plain text, and any other version string gets a version 2 POST. The Host header uses _host
	 * when it is set, otherwise _address.
	 */
	public boolean sendConnectionString(OutputStream os, NtripServerSettings ntripSettings)
	{
		String authKey = "";
		String hostString = "";
		String connectionString = "";
		if (ntripSettings._host != null && ntripSettings._host.length() > 0)
			hostString = ntripSettings._host;
		else
			hostString = ntripSettings._address;
		// Basic authorization of user:password; for example, user "a" with password "b" encodes
		// "a:b" as "YTpi". NO_WRAP keeps the value on one header line.
		authKey = Base64.encodeToString((ntripSettings._user + ":" + ntripSettings._password).getBytes(), Base64.NO_WRAP);
		String passwordKey = Base64.encodeToString((ntripSettings._password).getBytes(), Base64.NO_WRAP);

		if (ntripSettings._protocol_version.equals("1")) {
			connectionString = "SOURCE " + ntripSettings._password + " /" + ntripSettings._mount_point + " HTTP/1.1\r\n";
			connectionString += "Source-Agent: NTRIP SurveyAndroidServer/1.1\r\n";
			connectionString += "\r\n";
		} else {
			connectionString = "POST /" + ntripSettings._mount_point + " HTTP/1.1\r\n";
			connectionString += "Host: " + hostString + "\r\n";
			connectionString += "Ntrip-Version: Ntrip/2.0\r\n";
			connectionString += "Authorization: Basic " + authKey + "\r\n";
			connectionString += "User-Agent: NTRIP SurveyAndroidServer/1.1\r\n";
			connectionString += "Connection: close\r\n";
			connectionString += "\r\n";

		}

		if (connectionString == null || connectionString.length() == 0)
			return false;
		try {
			os.write(connectionString.getBytes());
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends the request, then accumulates replies in response until a success or failure marker
	 * appears, the 30 s limit passes, the socket drops or _cancel is set. Only a success marker
	 * returns true.
	 */
	public boolean loginNtripCaster(NtripServerSettings settings) {
		if (_socket == null)
			return false;

		if (_out == null)
			return false;

		long start_time = System.currentTimeMillis();

		// sending request to NtripCaster
		if (!sendConnectionString(_out, settings)) {
			setError("Can't connect to NtripCaster");
			return false;
		}

		// waiting to answer, 30 seconds only

		String response = "";
		while (_socket != null && _socket.isConnected() && !_cancel) {
			if (_in == null)
				return false;

			// Uses whole seconds, so the limit trips only once 31 s have elapsed.
			if ((System.currentTimeMillis() - start_time) / 1000 > 30)
				return false;

			try {
				boolean have_data = false;
				if (_in.available() > 0) {
					byte[] buffer = new byte[_in.available()];
					if (read(buffer) > 0) {
						have_data = true;
						String text = new String(buffer, "UTF-8");
						Log.d("NtripServer", "NtripServer login: " + text);

						response += text;
						// Success markers are tested before failure markers. The test runs on the
						// whole accumulated response, so a marker split across two reads is still
						// found.
						if (response.indexOf("ICY 200 OK") >= 0) {
							setError("");
							Log.d("NtripServer", "NtripServer logined in successfully");
							return true;
						}
						if(response.indexOf("OK\r\n") >= 0 || response.indexOf("HTTP/1.1 200") >= 0)
						{
							setError("");
							Log.d("NtripServer", "NtripServer logined in successfully");
							return true;
						}
						if (response.indexOf("Login incorrect") >= 0) {
							setError(text);
							Log.d("NtripServer", "NtripServer login incorrect");
							return false;
						} else if (response.indexOf("401 Unauthorized") != -1) {
							setError(text);
							Log.d("NtripServer", "NtripServer login incorrect");
							return false;
						} else if (response.indexOf("ERROR - ") >= 0) {
							// Takes the text after "ERROR -" up to the next CRLF, so "ERROR - Bad
							// Password\r\n" becomes " Bad Password" with its leading space. With
							// no CRLF after it, the latest chunk is used instead.
							int from = response.indexOf("ERROR -") + 7;
							int to = response.indexOf("\r\n", from);
							if (to > from)
								setError(response.substring(from, to));
							else
								setError(text);
							return false;
						} else if (response.indexOf("HTTP/1.1") >= 0 && response.indexOf("\r\n\r\n") > 0) {
							setError(response.substring(response.indexOf("\r\n\r\n")));
							return false;
						}

					}

				}
				// Sleeps only when nothing was read, so a burst of data is drained without delay.
				if (!have_data) {
					sleepThreadForTime(500);
				}
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return false;
	}

	/**
	 * Main session loop. It ends on cancel, socket loss, an I/O error, a refusal in the first
	 * caster chunk, a false getCorrections result or the idle limit. On exit it detaches the
	 * listener and sets ENS_DISCONNECTED, but it leaves closing the socket to the caller.
	 */
	public void work() {
		_connection_status = ENtripStatus.ENS_CONNECTED;
		ServerSettings.EProtocol protocol = _settings._protocol;
		char server_import = _settings._aimport;

		// Registers for receiver data only when the protocol setting is NTRIP.
		if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			_receiver.setDeviceDataListener(this);
			_data = null;
		}

		if (_initialConnectionCommand != null && _initialConnectionCommand.length() > 0) {
			_receiver.sendData(_initialConnectionCommand.getBytes(), null);
		}
		_initialConnectionCommand = null;

		// For version 2, a chunked HTTP response header goes to the caster through write, so it is
		// also logged; a failed write is ignored.
		if (_settings._rcvbase._ntripserver._protocol_version.equals("2")) {
			try {
				String test = "HTTP/1.1 200 OK\r\n" + 
						"Ntrip-Version: Ntrip/2.0\r\n" + 
						"Server: NTRIP SurveyAndroidServer/1.1\r\n" + 
						"Cache-Control: no-store, no-cache, max-age=0\r\n" + 
						"Pragma: no-cache\r\n" + 
						"Connection: close\r\n" + 
						"Transfer-Encoding: chunked\r\n" + 
						"Content-Type: gnss/data\r\n\r\n";
				byte[] stest = test.getBytes();
				write(stest);
			} catch (IOException e1) {
			}
		}

		// stays set once any data has arrived from the caster
		boolean have_data = false;
		long start_time = System.currentTimeMillis();

		Log.d("NtripServer", "started");
		byte[] corrections;
		boolean have_correction;
		boolean first_message = true;
		while (_socket != null && _socket.isConnected() && !_cancel && _in != null) {
			ListIterator<ReceiverMessage_WR> iter;
			try {
				if (_in.available() > 0) {
					byte[] buffer = new byte[_in.available()];
					if (read(buffer) > 0) {
						// Only the first chunk from the caster is checked for an authorization or
						// coverage refusal.
						if (first_message) {
							String check_string = new String(buffer);
							if (check_string.indexOf("HTTP/1.0 401 Unauthorized") != -1) {
								setError(check_string);
								break;
							} else if (check_string.indexOf("no RTK data available at current location") != -1) {
								setError("Currently no RTK data available at current location.");
								break;
							}
							first_message = false;
						}

						Log.d("NtripServer", "in=" + new String(buffer));
						start_time = System.currentTimeMillis();
						have_data = true;
					}
				}
				// have_data is never reset to false, so the 300000 ms (five minute) idle limit
				// applies only while the caster has sent nothing.
				if (!have_data) {
					sleepThreadForTime(300);
					long waitTime = System.currentTimeMillis() - start_time;
					if (waitTime > 300000)
						break;
				}

				// A false result, including one caused by a receiver that is not working, ends the
				// session.
				have_correction = getCorrections();
				if (have_correction) {
					corrections = null;

					synchronized (_tcp_correction_mutex) {
						if (_tcp_corrections.size() > 0) {
							iter = _tcp_corrections.listIterator();
							while (iter.hasNext()) {
								ReceiverMessage_WR d = iter.next();
								if (_cancel)
									break;
								if (_socket == null || !_socket.isConnected())
									break;
								corrections = d.data;
								// Messages of seven bytes or fewer are skipped. A 20-byte message
								// sends 13 bytes, from offset 6 through byte 18.
								if (corrections != null && corrections.length > 7) {
									_out.write(corrections, 6, corrections.length - 7); // remove header and check sum
								}
							}
							_tcp_corrections.clear();
						} else {
							// When nothing is queued, waits 200 ms before the next pass.
							if (_cancel || _socket == null || !_socket.isConnected())
								break;
							sleepThreadForTime(200);
						}
					}
				} else
					break;
			} catch (IOException e) {
				setError(e.getLocalizedMessage());
				e.printStackTrace();
				break;
			}
		}

		if (_receiver != null)
			_receiver.setDeviceDataListener(null);

		_connection_status = ENtripStatus.ENS_DISCONNECTED;
		Log.d("NtripServer", "exited");
		return;
	}

	/**
	 * When the NTRIP server is switched on in the base settings, enables wrapped corrections with
	 * the configured string. When it is off, stops correction output instead. It returns false in
	 * the off case and for an empty string.
	 */
	public boolean startCorrections() {
		boolean status = false;
		if (_receiver == null)
			return status;
		if (_settings == null || _settings._rcvbase == null || _settings._rcvbase._ntripserver == null)
			return status;

		if (_settings._rcvbase._ntripserver_on == false)
			stopCorrections();
		else {
			String param = _settings._rcvbase._ntripserver._corrections;
			if (param.length() > 0)
				status = _receiver.emWrappedCorrections(param);
		}
		return status;
	}

	public boolean stopCorrections() {
		if (_receiver == null)
			return false;
		return _receiver.dmWrappedCorrections();
	}

	/**
	 * Drains the receiver into the scratch list and moves any messages onto the shared queue under
	 * its lock. It returns the receiver's own result, so false can come back even when messages
	 * were queued.
	 */
	public boolean getCorrections() {
		if (_corrections == null)
			_corrections = new ArrayList<ReceiverMessage_WR>();

		if (_receiver == null || !_receiver.isWorking() )
			return false;
			
		boolean rcmp = _receiver.getAllCorrections(_corrections);
		if (_corrections.size() > 0) {
			if (_tcp_corrections != null) {
				synchronized (_tcp_correction_mutex) {
					_tcp_corrections.addAll(_corrections);
				}
			}

			_corrections.clear();
		}
		return rcmp;
	}

	/**
	 * runNtripServer and stopNtripServer can both reach this method. Each step checks for null,
	 * the streams are dropped before the socket is closed, and _socket always ends null.
	 */
	public void disconnect() {
		if (_receiver != null)
			_receiver.setDeviceDataListener(null);
		stopCorrections();
		_connection_status = ENtripStatus.ENS_DISCONNECTED;

		_in = null;
		_out = null;
		
		if (_socket != null) {
			try {
				_socket.disconnect();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		_socket = null;
	}

	/**
	 * Sets _cancel and checks the status every 300 ms for up to seven rounds (about 2.1 s). It
	 * then disconnects whether or not work has exited, and always returns true.
	 */
	public boolean stopNtripServer() {
		int counter = 0;
		while (_connection_status == ENtripStatus.ENS_CONNECTED) {
			_cancel = true;
			try {
				TimeUnit.MILLISECONDS.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (counter++ > 5)
				break;
		}

		disconnect();
		return true;
	}

	public ENtripStatus status() {
		return _connection_status;
	}

	public static void sleepThreadForTime(int milleseconds) {
		try {
			TimeUnit.MILLISECONDS.sleep(milleseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setError(String error) {
		synchronized (_error_mutex) {
			_error = error;
		}
	}

	@Override
	public void dataArrived(byte[] buffer) {
		synchronized (_data_mutex) {
			_data = buffer;
		}

	}
	
	/**
	 * Returns -1 without reading when there is no stream. Bytes read are logged with the "<<" tag,
	 * and write uses ">>".
	 */
	public int read(byte[] buffer) throws IOException
	{
		if(_in == null)
			return -1;
		
		int status = _in.read(buffer);
		if(status > 0)
			log(buffer, status, "<<");
		return status;
	}

	public void write(byte[] buffer) throws IOException
	{
		if(_out != null)
		{
			_out.write(buffer);
			log(buffer, buffer.length, ">>");
		}
	}

	@Override
	public void dataSent(byte[] buffer, int total, int sent) {

	}


	public LoggerToFile _log;
	/**
	 * Replaces any running logger with one that writes ntripserver.log in the log folder. read and
	 * write log traffic only while _log is set.
	 */
	public boolean startLog()
	{
		if(_log != null)
		{
			_log.stopLog();
			_log = null;
		}
		
		File file = new File(FileFunctions.getLogFilesFolder(), "ntripserver.log" );

		_log = new LoggerToFile(file);
		_log.startLog();
		
		return _log != null;
	}
	
	public boolean log(byte[] buffer, int length, String status)
	{
		if(_log != null)
			return _log.log(buffer, length, status);
		
		return false;
	}

	

}
