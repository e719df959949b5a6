package com.eldenia.survey;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.NtripServer;
import com.eldenia.survey.ntripclient.RCVBaseSettings;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.Date;

/**
 * Holds the correction links (NTRIP client, NetHub client, NTRIP server, RCV server) and the
 * survey result point and trajectory. Each link runs on its own reconnecting thread, and at most
 * one thread per link runs at a time.
 */
public class SurveyModel extends com.eldenia.utils.internationalization.T implements MapCurrentPositionListener,
		SensorEventListener {

	// /////////////////////////////////////////////////////////////////
	// /////////////////////////////NTRIP CLIENT////////////////////////////////
	public Thread _t;
	public NtripClient _ntrip_client;
	public ServerSettings _serversettings;
	public boolean _isReconnectNtrip;
	public int _reconnectNtripAttempt = 0; // Used to stop reconnection functionality.
	public Handler _handlerNtrip;
	public boolean _isNtripNethubRcvLog;

	public boolean startNtrip(final ServerSettings settings, Handler h) {
		if (_t != null) {
			return false;
		}
		_handlerNtrip = h;
		Log.d("startNtrip", "1. _handlerNtrip=" + _handlerNtrip);
		_serversettings = settings;
		_isReconnectNtrip = true;
		_reconnectNtripAttempt = 0;
		_t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each pass stops any previous client, sets up the receiver input, and runs one
				// session. After a session ends it waits 5 s and reconnects until stopped or until
				// too many short sessions.
				while (_isReconnectNtrip) {
					// Six sessions in a row that each ended in under 10 s give up. The thread
					// waits 1 s, clears the flag and leaves the loop.
					if (_reconnectNtripAttempt > 5) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt during this final wait ends the thread at once.
							return;
						}
						_isReconnectNtrip = false;
						continue;
					}
					// Drops the client of the previous pass before a new one replaces it.
					clearNtrip();

					// Missing settings or protocol end the thread without resetting _t, so
					// startNtrip keeps returning false until stopNtrip is called.
					if (_serversettings == null || _serversettings._protocol == null) {
						break;
					}

					ReceiverModel rm = ReceiverModel.getInstance();
					String roverCorrections = "";
					ServerSettings.EProtocol protocol = _serversettings._protocol;
					if (protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP
							&& _serversettings._ntrip != null) {
						roverCorrections = _serversettings._ntrip._rover_corrections_type;
					}
					if (protocol == ServerSettings.EProtocol.PROTOCOL_RCV
							&& _serversettings._rcv != null) {
						roverCorrections = _serversettings._rcv._rover_corrections_type;
					}
					// For base protocols the correction type comes from whichever client type the
					// RCV base settings select. An OFF or null client type leaves it empty, so the
					// receiver input is not changed.
					if (protocol == ServerSettings.EProtocol.PROTOCOL_STATIC_IP_BASE
							|| protocol == ServerSettings.EProtocol.PROTOCOL_NETHUB_BASE
							|| protocol == ServerSettings.EProtocol.PROTOCOL_NTRIPSERVER_BASE) {
						if (settings._rcvbase != null
								&& settings._rcvbase._client_type != RCVBaseSettings.ClientType.OFF) {
							RCVBaseSettings.ClientType clientType = settings._rcvbase._client_type;
							if (clientType == RCVBaseSettings.ClientType.NTRIP) {
								roverCorrections = _serversettings._ntrip._rover_corrections_type;
							} else if (clientType == RCVBaseSettings.ClientType.RCV) {
								roverCorrections = _serversettings._rcv._rover_corrections_type;
							}
						}

					}

					// An empty or null correction type skips enterAIM. The receiver keeps its
					// current input.
					if (roverCorrections != null && roverCorrections.length() > 0) {
						String port = ReceiverModel
								.AIMPortToString(_serversettings._aimport);
						roverCorrections = RTKBaseParameters.convertToCorrectionForRover(roverCorrections);
						// With no configured port the default is "dev/tcpcl/a". Otherwise the name
						// gets a "dev/" prefix, e.g. "ser/b" becomes "dev/ser/b".
						if ((port == null) || (port.length() == 0)) {
							port = "dev/tcpcl/a";
						} else {
							port = "dev" + "/" + port;
						}

						// Triumph-3 and Omega receivers take the TCP client port instead of serial port B
						if ((rm.isTriumph3() || rm.isOmega())	&& port.equals("dev/ser/b")) {
							port = "dev/tcpcl/a";
						}

						rm.enterAIM(roverCorrections, port);
					}

					Log.d("startNtrip", "2. _handlerNtrip=" + _handlerNtrip);
					_ntrip_client = new NtripClient(_serversettings,
							ReceiverModel.getInstance(), _handlerNtrip);
					// Log rover/base data communications
					if (_isNtripNethubRcvLog) {
						_ntrip_client.startLog();
					}

					Date startTime = new Date();
					if (settings._maxWorkTimeHours > 0) {
						// Hours become milliseconds, e.g. 1.5 h gives 5,400,000 ms. A setting of
						// zero or less passes 0 instead of an end time.
						long t = (long) (settings._maxWorkTimeHours * 1000.0 * 3600.0);
						long endWorkTime = System.currentTimeMillis() + t;
						_ntrip_client.setEndWorkingTime(endWorkTime);
					} else {
						_ntrip_client.setEndWorkingTime(0);
					}
					// The time measured around this call decides whether the session counts as a
					// short one.
					_ntrip_client.runNtrip();
					// it works less then 10 sec, might be error
					// we will have maximum 6 attempts to restart it.
					Date currentTime = new Date();

					if (currentTime.getTime() - startTime.getTime() < 10000) {
						_reconnectNtripAttempt++;
					} else {
						// Any session lasting 10 s or more resets the count, so only consecutive
						// short sessions lead to giving up.
						_reconnectNtripAttempt = 0;
					}
					// The 5 s pause is skipped once a stop has been requested. An interrupt here
					// is only logged and the loop goes on.
					if (_isReconnectNtrip) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_t.start();
		return true;
	}

	/**
	 * Reuses the last settings. Returns false while a thread is still set, and any exception is
	 * logged rather than thrown.
	 */
	public boolean restartNtrip(Handler h) {
		try {
			return startNtrip(_serversettings, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean clearNtrip() {
		if (_ntrip_client != null) {
			try {
				// A failure while stopping is logged so the reference is still dropped.
				_ntrip_client.stopNtrip();
			} catch (Exception e) {
				e.printStackTrace();
			}
			_ntrip_client = null;
		}
		return true;
	}

	/**
	 * Clearing _t lets a later start create a new thread. The old loop ends when it next reads the
	 * cleared flag.
	 */
	public boolean stopNtrip() {
		_isReconnectNtrip = false;
		_reconnectNtripAttempt = 0;
		clearNtrip();
		_t = null;
		_handlerNtrip = null;
		return ReceiverModel.getInstance().exitAIM();
	}

	public NtripClient.ENtripStatus getNtripStatus() {
		if (_ntrip_client == null) {
			return NtripClient.ENtripStatus.ENS_DISCONNECTED;
		}
		return _ntrip_client.status();
	}

	public ServerSettings.EProtocol getNtripProtocol() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return ServerSettings.EProtocol.PROTOCOL_UNKNWON;
		}
		return _ntrip_client.getServerSettings()._protocol;
	}

	public String getNtripError() {
		if (_ntrip_client == null) {
			return "";
		}
		return _ntrip_client.getError();
	}

	public Statistic getNtripStatistic() {
		if (_ntrip_client == null) {
			return null;
		}
		return _ntrip_client.getStatistic();
	}

	public String getNtripServerAddress() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._address;
		} else if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
			if (_ntrip_client.getServerSettings()._rcv == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._rcv._address;
		}
		return "";
	}

	public String getNtripServerPort() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._port + "";
		} else if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_RCV) {
			if (_ntrip_client.getServerSettings()._rcv == null) {
				return "";
			}
			return "" + _ntrip_client.getServerSettings()._rcv._port;
		}
		return "";
	}

	public String getNtripServerMountPoint() {
		if (_ntrip_client == null || _ntrip_client.getServerSettings() == null) {
			return "";
		}
		if (_ntrip_client.getServerSettings()._protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP) {
			if (_ntrip_client.getServerSettings()._ntrip == null) {
				return "";
			}
			return _ntrip_client.getServerSettings()._ntrip._mount_point;
		}
		return "";
	}

	// ///////////////////////////////////////////////////////////////////
	// ///////////////////////////Nethub CLIENT////////////////////////////////
	public NetHubClient _nethub_client;
	public Thread _tNetHub;
	public ServerSettings _settingsNetHub;
	public boolean _isReconnectNetHub;

	/**
	 * Same reconnect loop as the NTRIP client, with a fixed 5 s pause and no limit on attempts.
	 */
	public boolean startNetHub(ServerSettings settings) {
		if (_tNetHub != null) {
			return false;
		}
		_settingsNetHub = settings;
		_isReconnectNetHub = true;
		_tNetHub = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectNetHub) {
					clearNetHub();
					_nethub_client = new NetHubClient(_settingsNetHub,
							ReceiverModel.getInstance());
					if (_isNtripNethubRcvLog) {
						_nethub_client.startLog();
					}
					_nethub_client.runNetHub();
					if (_isReconnectNetHub) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_tNetHub.start();
		return true;
	}

	public boolean restartNetHub() {
		return startNetHub(_settingsNetHub);
	}

	public boolean clearNetHub() {
		if (_nethub_client != null) {
			_nethub_client.stopNetHub();
			_nethub_client = null;
		}
		return true;
	}

	public boolean stopNetHub() {
		_isReconnectNetHub = false;
		clearNetHub();
		_tNetHub = null;
		return true;
	}

	public NetHubClient.ENtripStatus getNetHubStatus() {
		if (_nethub_client == null) {
			return NetHubClient.ENtripStatus.ENS_DISCONNECTED;
		}
		return _nethub_client.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////NTRIP Server////////////////////////////////
	public NtripServer _ntrip_server;
	public Thread _tNtripServer;
	public ServerSettings _settingsNtripServer;
	public boolean _isReconnectNtripServer;
	public boolean _isNtripServerRcvLog;

	/**
	 * Same reconnect loop with a fixed 5 s pause. Logging here follows _isNtripServerRcvLog, not
	 * the shared NTRIP/NetHub/RCV flag.
	 */
	public boolean startNtripServer(ServerSettings settings) {
		if (_tNtripServer != null) {
			return false;
		}
		_settingsNtripServer = settings;
		_isReconnectNtripServer = true;

		if (_tNtripServer != null) {
			stopNtripServer();
		}
		_tNtripServer = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectNtripServer) {
					clearNtripServer();
					_ntrip_server = new NtripServer(_settingsNtripServer,
							ReceiverModel.getInstance());
					if (_isNtripServerRcvLog) {
						_ntrip_server.startLog();
					}
					_ntrip_server.runNtripServer();
					if (_isReconnectNtripServer) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_tNtripServer.start();
		return true;
	}

	public boolean clearNtripServer() {
		if (_ntrip_server != null) {
			_ntrip_server.stopNtripServer();
			_ntrip_server = null;
		}
		return true;
	}

	public boolean stopNtripServer() {
		_isReconnectNtripServer = false;
		clearNtripServer();
		_tNtripServer = null;
		return true;
	}

	public NtripServer.ENtripStatus getNtripServerStatus() {
		if (_ntrip_server == null) {
			return NtripServer.ENtripStatus.ENS_DISCONNECTED;
		}
		return _ntrip_server.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////RCV Server////////////////////////////////
	public RCVServer _rcv_server;
	public Thread _rcv_t;
	public ServerSettings _rcv_settings;
	public boolean _isReconnectRCV;

	/**
	 * Same reconnect loop with a fixed 5 s pause and no limit on attempts.
	 */
	public boolean startRCVServer(ServerSettings settings) {
		if (_rcv_t != null) {
			return false;
		}
		_rcv_settings = settings;
		_isReconnectRCV = true;
		_rcv_t = new Thread(new Runnable() {

			@Override
			public void run() {
				while (_isReconnectRCV) {
					clearRCVServer();
					_rcv_server = new RCVServer(_rcv_settings,
							ReceiverModel.getInstance());
					if (_isNtripNethubRcvLog) {
						_rcv_server.startLog();
					}
					_rcv_server.runRCVServer();
					if (_isReconnectRCV) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		_rcv_t.start();
		return true;
	}

	public boolean restartRCVServer() {
		return startRCVServer(_rcv_settings);
	}

	public boolean clearRCVServer() {
		if (_rcv_server != null) {
			_rcv_server.stopRCVServer();
			_rcv_server = null;
		}
		return true;
	}

	public boolean stopRCVServer() {
		_isReconnectRCV = false;
		clearRCVServer();
		_rcv_t = null;
		return true;
	}

	public RCVServer.ERCVServerStatus getRCVServerStatus() {
		if (_rcv_server == null) {
			return RCVServer.ERCVServerStatus.ERS_DISCONNECTED;
		}
		return _rcv_server.status();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////Logging Options////////////////////////////////
	public boolean isNtripNethubRCVLogginOn() {
		return _isNtripNethubRcvLog;
	}

	public boolean startNtripNethubRCVLoggin() {
		// The flag is set first so that clients created later by the reconnect loops also start
		// logging.
		_isNtripNethubRcvLog = true;
		boolean result = true;
		if (_ntrip_client != null) {
			result = _ntrip_client.startLog();
		}
		if (_nethub_client != null) {
			// The result keeps the first failure, but logging is still started on the remaining
			// clients.
			if (result) {
				result = _nethub_client.startLog();
			} else {
				_nethub_client.startLog();
			}
		}
		if (_rcv_server != null) {
			if (result) {
				result = _rcv_server.startLog();
			} else {
				_rcv_server.startLog();
			}
		}
		return result;
	}

	public boolean stopNtripNethubRCVLoggin() {
		_isNtripNethubRcvLog = false;
		if (_ntrip_client != null) {
			_ntrip_client.stopLog();
		}
		if (_nethub_client != null) {
			_nethub_client.stopLog();
		}
		if (_rcv_server != null) {
			_rcv_server.stopLog();
		}
		return true;
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////RESULT POINT////////////////////////////////
	public EpochAverager _result_position;
	public boolean _isResultReady;

	/**
	 * Creates the averager on first use and marks the result as ready.
	 */
	public void setOffsetResultPosition(Coordinate coord) {
		if (_result_position == null) {
			_result_position = new EpochAverager();
		}
		_result_position.setCoordinate(coord);
		_isResultReady = true;
	}

	public GPSEpoch getResultGpsEpoch() {
		if (_result_position == null) {
			return null;
		}
		return _result_position.getResultPosition();
	}

	// //////////////////////////////////////////////////////////////////////
	// //////////////////////////Trajectory Result////////////////////////////////
	public SurveyTrajectory _current_trajectory;

	/**
	 * Returns the last vertex of the current trajectory, or null when there is no trajectory or it
	 * has no vertices.
	 */
	public GPSEpoch getTrajectoryResultGpsEpoch() {
		if (_current_trajectory == null || !_current_trajectory.hasVertexes()) {
			return null;
		}
		return _current_trajectory.getVertex(_current_trajectory.getVertexCount() - 1);
	}

}
