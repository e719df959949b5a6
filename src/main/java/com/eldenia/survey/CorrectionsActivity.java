/*
 * Shows and controls the receiver's correction link: a table of labels and live values for the
 * active correction source, plus buttons to start and stop it. On each resume a Timer task runs
 * every two seconds on the Timer's own thread. While the source is UNKNOWN, the task detects it
 * and posts message 1. It checks an active NTRIP session first, then the receiver's base source,
 * then its rover source. Otherwise it refreshes _correctionInfo and posts message 2. The Handler
 * built in onResume turns message 1 into updateTableForCorrectionSource, which writes the label
 * column, and message 2 into updateTableForCorrectionSourceInfo, which writes the value column
 * from a snapshot of _correctionInfo parsed by getCorrectionInfo. Three lock objects guard the
 * fields shared by the timer thread and the UI thread, and closeActivity stops the timer and drops
 * the Handler.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.CorrectionSourceData;
import com.eldenia.communication.CorrectionSourceData.CorrectionSource;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.RTKBaseParameters;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread.CSFromVRS;
import com.eldenia.communication.RoverRTKBaseParameters;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL.DataLink;
import com.eldenia.cs.CS.CSType;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.ntripclient.NtripClient.ENtripStatus;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.survey.ntripclient.ServerSettings.EInternetConnectedTo;
import com.eldenia.survey.ntripclient.ServerSettings.EProtocol;
import com.eldenia.survey.ntripclient.Statistic;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CorrectionsActivity extends JavadActivity  {

	/**
	 * Runs the two-second refresh task; it is created in onResume and cancelled and cleared in
	 * closeActivity.
	 */
	public Timer _timer;
	public Handler _update_table_handler;
	/**
	 * Set by closeActivity; a task run that sees it true cancels itself instead of polling the
	 * models.
	 */
	public boolean _timer_canceled;

	/**
	 * Lock for _correctionSource between the timer thread, which replaces it during detection, and
	 * the UI thread, which reads it; onResume replaces all three lock objects with new ones.
	 */
	public Object _correctionSourceMutex = "";
	public CorrectionSourceData _correctionSource;

	public Object _correctionInfoMutex = new String("");
	/**
	 * Latest status lines as KEY:value strings, as read by getCorrectionInfo; the timer replaces
	 * the whole array under _correctionInfoMutex and the UI thread copies it under the same lock.
	 */
	public String _correctionInfo[];
	
	public Object _dataLinkMutex = new String("");
	/**
	 * Link quality entries from the receiver, reloaded by each rover value pass under
	 * _dataLinkMutex.
	 */
	public DataLink _data_links[];
	
	/**
	 * Makes the first task run after each resume enable the status bar messages and read the RTK
	 * base parameters once.
	 */
	public boolean _isFirstTime = false;
	
	public StatusBarUpdater _status_bar_updater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes the layout id to the superclass; the buttons and every text cell used later are
		// looked up by id after this call.
		super.onCreate(savedInstanceState, R.layout.activity_corrections2); 
		
		Button	btn = (Button)findViewById(R.id.buttonStopCorrections);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCorrections();
			}});
		
		btn = (Button)findViewById(R.id.buttonStartCorrections);
		btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCorrections();
			}});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.corrections);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The reset item is consumed whether or not resetRTK succeeds; the toast appears only when
		// it returns true.
		if(item.getItemId() == R.id.action_reset_rtk) {
			if(ReceiverModel.getInstance().resetRTK()) {
				Toast.makeText(this, __("RTK Reset"), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Attaches the status bar for this activity; closeActivity detaches it.
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);
		
		// Forces the one-time setup step in the first task run of this resume.
		_isFirstTime = true;
		
		// new String creates a distinct object on every resume, so these locks are not shared with
		// any other String instance.
		_correctionSourceMutex = new String("");
		_correctionInfoMutex = new String("");
		_dataLinkMutex = new String("");
		
		// Replaces any source and info left from an earlier resume; the task re-runs detection
		// whenever the source field is UNKNOWN.
		_correctionSource = new CorrectionSourceData();
		_correctionInfo = new String[0];
		
		// Created here on the UI thread, so the no-argument Handler delivers messages on that
		// thread's Looper, where the TextViews may be changed; what 1 redraws labels, what 2
		// redraws values.
		_update_table_handler = new Handler() {
	    	@Override
	        public void handleMessage(Message msg) {
	    		if(msg.what == 1)
	    			updateTableForCorrectionSource();

	    		if(msg.what == 2)
	    			updateTableForCorrectionSourceInfo();
	    	}
		};
		
		// The first run is immediate, then one run every 2000 ms.
		int delay = 0;
		int interval = 2000;
		_timer_canceled = false;
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				if(_timer_canceled == false) {
					final SurveyModel survey_model = SurveyModel.getInstance();
					final ReceiverModel receiver_model = ReceiverModel.getInstance();
					
					// These receiver calls run on the Timer thread, once per resume, before the
					// first detection.
					if(_isFirstTime == true) {
						_isFirstTime = false;
						receiver_model.enableMessagesForStatusBarWithPreviousMessages();
						survey_model.readRTKBaseParameters();
					}
					
					// Detection branch: once a known source is stored, later runs take the value
					// branch below instead.
					if(_correctionSource.source == CorrectionSource.UNKNOWN) {
						synchronized(_correctionSourceMutex) {
							if(survey_model.getNtripStatus() != ENtripStatus.ENS_DISCONNECTED) {
								// an active ntrip connection takes precedence
								// over the saved correction source
								_correctionSource = new CorrectionSourceData();
								_correctionSource.source = CorrectionSource.NTRIP_CONTROLLER;
								_correctionSource.internetSource = (survey_model.getNtripProtocol() == EProtocol.PROTOCOL_NTRIP) ? "ntrip" : "rcv";
							} else {
								// Without NTRIP, the base source is kept when isBase is set and
								// the rover source is used otherwise, so the table shows either
								// base or rover rows.
								_correctionSource = receiver_model.getCorrectionSourceBase();
								if(_correctionSource.isBase == false)
									_correctionSource = receiver_model.getCorrectionSourceRover();
							}
						}
						// The Handler is null after closeActivity, so a run already past the flag
						// check posts nothing; message 1 asks the UI thread to rebuild the labels.
						if(_update_table_handler != null) {
							Message m = Message.obtain(_update_table_handler, 1);
							if(m != null)
								m.sendToTarget();
						}
					} else {
						
						synchronized(_correctionInfoMutex) {
							// ntrip
							if(_correctionSource.source == CorrectionSource.NTRIP_CONTROLLER) {
								Statistic stat = survey_model.getNtripStatistic();
								ENtripStatus status = survey_model.getNtripStatus();
								String error = survey_model.getNtripError();
								EProtocol protocol = survey_model.getNtripProtocol();
								
								// Six common entries plus protocol-specific ones. NTRIP gives 6 +
								// 3 = 9, with address, port and mount point at 6 to 8. RCV gives 6
								// + 2 = 8, with address and port. Any other protocol stays at 6.
								int size = 6;
								if(protocol == EProtocol.PROTOCOL_NTRIP)
									size += 3;
								if(protocol == EProtocol.PROTOCOL_RCV)
									size += 2;
								  
								_correctionInfo = new String[size];
								
								// Each entry is written as KEY:value so getCorrectionInfo can find
								// it; any status other than connected or connecting shows as
								// disconnected.
								_correctionInfo[0] = "NTRIP_STATUS:" +
										((status == ENtripStatus.ENS_CONNECTED) ? __("connected") : (status == ENtripStatus.ENS_CONNECTION ? __("connecting") : __("disconnected")));
								// With no error the entry is an empty string, which
								// getCorrectionInfo skips, so NTRIP_ERROR then reads back as
								// empty. Without statistics, byte counts fall back to 0 and the
								// two counters to empty.
								_correctionInfo[1] = ((error != null && error.length() > 0) ? ("NTRIP_ERROR:" + error) : "");
								_correctionInfo[2] = "NTRIP_SENT:" + ((stat != null) ? ("" + stat.bytesSent) : "0");
								_correctionInfo[3] = "NTRIP_RECEIVED:" + ((stat != null) ? ("" + stat.bytesReceived) : "0");
								_correctionInfo[4] = "NTRIP_COUNT_ERROR:" + ((stat != null) ? ("" + stat.errorCount) : "");
								_correctionInfo[5] = "NTRIP_COUNT_RECONNECT:" + ((stat != null) ? ("" + stat.reconnectCount) : "");
								if(protocol == EProtocol.PROTOCOL_NTRIP) {
									// No NTRIP_NAME or RCV_NAME entry is written, so the value
									// pass uses this address as the server name.
									_correctionInfo[6] = "NTRIP_ADDR:" + survey_model.getNtripServerAddress();
									_correctionInfo[7] = "NTRIP_PORT:" + survey_model.getNtripServerPort();
									_correctionInfo[8] = "NTRIP_MP:" + survey_model.getNtripServerMountPoint();
								} else if(protocol == EProtocol.PROTOCOL_RCV) {
									_correctionInfo[6] = "RCV_ADDR:" + survey_model.getNtripServerAddress();
									_correctionInfo[7] = "RCV_PORT:" + survey_model.getNtripServerPort();
								}
							} else {
								// For every other source the receiver supplies the KEY:value lines
								// for the detected source.
								_correctionInfo = receiver_model.getCorrectionInfo(_correctionSource);
							}
						}
						
						if(_update_table_handler != null) {
							// Message 2 asks the UI thread to refresh the value column.
							Message m = Message.obtain(_update_table_handler, 2);
							if(m != null)
								m.sendToTarget();
						}
					}
				} else {
					// Removes this task from the Timer when the cancel flag is seen.
					this.cancel();
				}
			}
		};

		_timer = new Timer();
		_timer.schedule(doAsynchronousTask, delay, interval);
	}
	
	/**
	 * Rebuilds the label column (cells ending in 1) for the current source and blanks the value
	 * column (cells ending in 2), which updateTableForCorrectionSourceInfo fills on a later tick.
	 * Rows 1 to 5 depend on the link type and rows 6 to B on rover or base; row C is only cleared.
	 */
	public void updateTableForCorrectionSource() {
		
		TextView t11 = (TextView)findViewById(R.id.text11);
		TextView t12 = (TextView)findViewById(R.id.text12);
		TextView t21 = (TextView)findViewById(R.id.text21);
		TextView t22 = (TextView)findViewById(R.id.text22);
		TextView t31 = (TextView)findViewById(R.id.text31);
		TextView t32 = (TextView)findViewById(R.id.text32);
		TextView t41 = (TextView)findViewById(R.id.text41);
		TextView t42 = (TextView)findViewById(R.id.text42);
		TextView t51 = (TextView)findViewById(R.id.text51);
		TextView t52 = (TextView)findViewById(R.id.text52);
		
		TextView t61 = (TextView)findViewById(R.id.text61);
		TextView t62 = (TextView)findViewById(R.id.text62);
		TextView t71 = (TextView)findViewById(R.id.text71);
		TextView t72 = (TextView)findViewById(R.id.text72);
		TextView t81 = (TextView)findViewById(R.id.text81);
		TextView t82 = (TextView)findViewById(R.id.text82);
		TextView t91 = (TextView)findViewById(R.id.text91);
		TextView t92 = (TextView)findViewById(R.id.text92);
		
		TextView tA1 = (TextView)findViewById(R.id.textA1);
		TextView tA2 = (TextView)findViewById(R.id.textA2);
		TextView tB1 = (TextView)findViewById(R.id.textB1);
		TextView tB2 = (TextView)findViewById(R.id.textB2);
		TextView tC1 = (TextView)findViewById(R.id.textC1);
		TextView tC2 = (TextView)findViewById(R.id.textC2);

		t11.setText("");
		t12.setText("");
		t21.setText("");
		t22.setText("");
		t31.setText("");
		t32.setText("");
		t41.setText("");
		t42.setText("");
		t51.setText("");
		t52.setText("");
		t61.setText("");
		t62.setText("");
		t71.setText("");
		t72.setText("");
		t81.setText("");
		t82.setText("");
		t91.setText("");
		t92.setText("");
		tA1.setText("");
		tA2.setText("");
		tB1.setText("");
		tB2.setText("");
		tC1.setText("");
		tC2.setText("");
		
		t11.setText(__("Correction Source"));
		t12.setText("");
		
		synchronized(_correctionSourceMutex) {
			if(_correctionSource != null) {
				// Radio rows: a base shows bytes sent and the temperature/volts/antenna line,
				// while a rover shows RSSI and either BER for UHF or the three FH quality values.
				if(_correctionSource.source == CorrectionSource.UHFRADIO || _correctionSource.source == CorrectionSource.FHRADIO) {
					t21.setText(__("Connected to"));
					t22.setText("");
					
					t31.setText(__("Radio status"));
					t32.setText("");
					
					if(_correctionSource.isBase) {
						// base
						t41.setText(__("Sent"));
						t42.setText("");
						t51.setText(__("Temperature") + " / " + __("Volts") + " / " + __("UHF Antenna"));
						t52.setText("");
					} else {
						// rover
						t41.setText(__("RSSI"));
						t42.setText("");
						
						if(_correctionSource.source == CorrectionSource.UHFRADIO) {
							t51.setText(__("BER"));
							t52.setText("");
						} else if(_correctionSource.source == CorrectionSource.FHRADIO) {
							t51.setText(__("BSP, RSP, PER"));
							t52.setText("");
						}
					}
				}
				
				// GPRS matches both this block and the next. The next block runs later and
				// replaces the row 3 label with PPP status, so the order of these blocks decides
				// the final text.
				if(_correctionSource.source == CorrectionSource.GSM || _correctionSource.source == CorrectionSource.GPRS) {
					t21.setText(__("Signal"));
					t22.setText("");
					
					t31.setText(__("Radio status"));
					t32.setText("");
				}
				
				if(_correctionSource.source == CorrectionSource.GPRS) {
					t31.setText(__("PPP status"));
					t32.setText("");

					// internetSource "ntrip" picks the NTRIP label and any other value picks the
					// RCV label; the same string decides which server keys the value pass reads.
					t41.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
					t42.setText("");

					t51.setText(__("Sent/Receive"));
					t52.setText("");
				}
				
				if(_correctionSource.source == CorrectionSource.WIFI) {
					t21.setText(__("Signal"));
					t22.setText("");
					
					t31.setText(__("WiFi status"));
					t32.setText("");

					t41.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
					t42.setText("");

					t51.setText(__("Sent/Receive"));
					t52.setText("");
				}
				
				if(_correctionSource.source == CorrectionSource.LAN) {
					t21.setText(__("Current IP"));
					t22.setText("");
					
					t41.setText(__(_correctionSource.internetSource.equals("ntrip") ? "Ntrip status" : "RCV status"));
					t42.setText("");

					t51.setText(__("Sent/Receive"));
					t52.setText("");
				}
				
				if(_correctionSource.source == CorrectionSource.NTRIP_CONTROLLER) {
					t21.setText(__("Ntrip status"));
					t22.setText("");
					
					t31.setText(__("Sent/Receive"));
					t32.setText("");

					t41.setText(__("Error/Reconnect"));
					t42.setText("");
				}
			}
		}
		
		// Rover rows show link quality, base and VRS data, while a base shows its ARP and APC
		// positions instead.
		if(_correctionSource.isBase == false) {
			// rover
			t61.setText(__("Radio Link"));
			t62.setText("");
			
			t71.setText(__("Received/Lost"));
			t72.setText("");
			
			t81.setText(__("Base"));
			t82.setText("");
			
			t91.setText(__("Base distance"));
			t92.setText("");
			
			// The RTCM3 row is labelled only when the receiver's VRS coordinate system setting is
			// not WGS84, the same condition under which the value pass writes its count.
			if(ReceiverModel.getInstance().isUseCSFromVrs() != CSFromVRS.WGS84) {
				tA1.setText(__("RTCM3 CS messages"));
			} else {
				tA1.setText("");
			}
			tA2.setText("");
			
			tB1.setText(__("Source Info")); 
			tB2.setText("");
		} else {
			// base
			ConvertAndFormat.getInstance().getCWSLongCoordinateNames();
			t61.setText(__("ARP"));
			t62.setText("");
			
			t71.setText(__("APC"));
			t72.setText("");
		}
	}

	/**
	 * Fills the value column for the current source from a snapshot of _correctionInfo, then fills
	 * the rover or base rows from the receiver and survey models. It writes values and leaves
	 * labels as updateTableForCorrectionSource set them, except row 4's label for an NTRIP
	 * controller source.
	 */
	public void updateTableForCorrectionSourceInfo() {
		
		TextView t12 = (TextView)findViewById(R.id.text12);
		TextView t22 = (TextView)findViewById(R.id.text22);
		TextView t32 = (TextView)findViewById(R.id.text32);
		TextView t41 = (TextView)findViewById(R.id.text41);
		TextView t42 = (TextView)findViewById(R.id.text42);
		TextView t52 = (TextView)findViewById(R.id.text52);
		
		TextView t62 = (TextView)findViewById(R.id.text62);
		TextView t72 = (TextView)findViewById(R.id.text72);
		TextView t82 = (TextView)findViewById(R.id.text82);
		TextView t92 = (TextView)findViewById(R.id.text92);
		
		TextView tA2 = (TextView)findViewById(R.id.textA2);
		TextView tB2 = (TextView)findViewById(R.id.textB2);
		TextView tC2 = (TextView)findViewById(R.id.textC2);

		t12.setText("");
		t22.setText("");
		t32.setText("");
		t42.setText("");
		t52.setText("");
		t62.setText("");
		t72.setText("");
		t82.setText("");
		t92.setText("");
		tA2.setText("");
		tB2.setText("");
		tC2.setText("");
		
		// The array is copied under the lock so the parsing below works on one consistent set even
		// if the timer replaces _correctionInfo meanwhile; a null array leaves the copy null, and
		// every lookup then returns empty.
		String csi_copy[] = null;
		synchronized(_correctionInfoMutex) {
			if(_correctionInfo != null)
				csi_copy = _correctionInfo.clone();
		}
		
		if(_correctionSource != null) {
			switch(_correctionSource.source) {
			
			case GENERIC_RADIO:
				t12.setText(__("Generic Radio"));
				t22.setText(_correctionSource.port);
				break;

			case UHFRADIO:
			case FHRADIO:
				{
					t12.setText(__((_correctionSource.source == CorrectionSource.UHFRADIO) ? "UHF Radio" : "FH Radio"));
					t22.setText(_correctionSource.port);
					
					String modem_state = getCorrectionInfo("MODEM_STATE", csi_copy);
					String modem_error = getCorrectionInfo("MODEM_ERR", csi_copy);
					// The modem state gets the "(Error:%s)" suffix unless MODEM_ERR is empty or
					// "none"; with error timeout, the cell reads the state, a space and the format
					// filled with timeout.
					t32.setText((modem_error.length() > 0 && modem_error.equals("none") == false) ? (modem_state + " " + String.format(__("(Error:%s)"), modem_error)) : modem_state);
					
					if(_correctionSource.isBase) {
						
						// A numeric byte count goes through formatSizeString; anything that is not
						// a long, including an empty value, is shown as read.
						String bytesSent = getCorrectionInfo("BYTE", csi_copy);
						try {
							long bytes = Long.parseLong(bytesSent);
							bytesSent = FileTimeAndSizeConversion.formatSizeString(bytes);
						} catch(NumberFormatException nfe) {
						}
						t42.setText(bytesSent);

						// A voltage of 12.4 becomes " / 12.4V", while an empty value or "unknown"
						// drops the part.
						String strVolt = getCorrectionInfo("VOLT", csi_copy);
						if(strVolt == null || strVolt.length() <= 0 || strVolt.equals("unknown"))
							strVolt = "";
						else
							strVolt = " / " + strVolt + "V";
						
						String strVSWRValue = getCorrectionInfo("UHF_VSWR", csi_copy);
						String strVSWRRflPWR = getCorrectionInfo("UHF_RFLPWR", csi_copy);
						
						String strVSWR = " / " + strVSWRValue + " - " + strVSWRRflPWR;
						double dVSWR = -1.0;
						double dVSWRRflPWR = -1.0;
						try {
							dVSWR = Double.parseDouble(strVSWRValue);
						} catch(NumberFormatException nfe) {
						}
						try {
							dVSWRRflPWR = Double.parseDouble(strVSWRRflPWR);
						} catch(NumberFormatException nfe) {
						}
						
						// VSWR ranking: a value above 0 and below 4 is Good, below 6 Normal, below
						// 7 Poor, otherwise Bad, with the raw text in brackets, so 5.1 gives
						// Normal (5.1). A value that fails to parse keeps -1.0, and it or any
						// value up to 0 hides the part.
						strVSWR = dVSWR > 0.0 ? (" / " + ((dVSWR < 4.0) ? __("Good") : ((dVSWR < 6.0) ? __("Normal") : ((dVSWR < 7.0) ? __("Poor") : __("Bad")))) + " (" + strVSWRValue + ")") : "";
						
						// temperature/volt/swr
						t52.setText(getCorrectionInfo("TEMP", csi_copy) + "°" + strVolt + " " + strVSWR);
					} else {
						// fill rssi 
						if(_correctionSource.source == CorrectionSource.UHFRADIO) {
							// A UHF rover shows RSSI and BER as read, while FH joins its three
							// values with commas.
							String rssi = getCorrectionInfo("UHF_RSSI", csi_copy);
							String ber = getCorrectionInfo("UHF_BER", csi_copy);
							t42.setText(rssi);
							t52.setText(ber);
						} else {
							String rssi = getCorrectionInfo("FH_RSSI", csi_copy);
							String bps = getCorrectionInfo("FH_BSP", csi_copy);
							String rbp = getCorrectionInfo("FH_RSP", csi_copy);
							String per = getCorrectionInfo("FH_PER", csi_copy);
							t42.setText(rssi);
							t52.setText(bps + " , " + rbp + " , " + per);
						}
					}
				}
				break;
				
			case GSM:
				t12.setText(__("GSM Radio"));
				{
					String modem_state = getCorrectionInfo("MODEM_STATE", csi_copy);
					String modem_error = getCorrectionInfo("MODEM_ERR", csi_copy);
					t22.setText((modem_error.length() > 0 && modem_error.equals("none") == false) ? (modem_state + " " + String.format(__("(Error:%s)"), modem_error)) : modem_state);
						
					// Row 3 joins the coverage and signal quality values with a space.
					t32.setText(getCorrectionInfo("GSM_COVER", csi_copy) + " " + getCorrectionInfo("GSM_SQ", csi_copy));
				}
				break;
			
			case GPRS:
			case WIFI:
			case LAN:
				// Server network 
				{
					// The server name falls back to the address, and name:port is added when
					// either part is non-empty; NTRIP also adds the mount point. With no name,
					// address host, port 2101 and mount point M, it reads the Ntrip Server label
					// followed by host:2101 MNT:M.
					String serverName = "";
					if(_correctionSource.internetSource.equals("ntrip")) {
						String name = getCorrectionInfo("NTRIP_NAME", csi_copy);
						String address = getCorrectionInfo("NTRIP_ADDR", csi_copy);
						if(name == null || name.length() <= 0)
							name = address;
						String port = getCorrectionInfo("NTRIP_PORT", csi_copy);
						String mp = getCorrectionInfo("NTRIP_MP", csi_copy);

						serverName = "";
						if((name != null && name.length() > 0) || (port != null && port.length() > 0)) {
							serverName += name + ":" + port;
						}
						if(mp != null && mp.length() > 0) {
							serverName += " ";
							serverName += __("MNT") + ":" + mp;
						}
						serverName = __("Ntrip Server") + " " + serverName;
					} else {
						String name = getCorrectionInfo("RCV_NAME", csi_copy);
						String address = getCorrectionInfo("RCV_ADDR", csi_copy);
						if(name == null || name.length() <= 0)
							name = address;
						String port = getCorrectionInfo("RCV_PORT", csi_copy);
						if((name != null && name.length() > 0) || (port != null && port.length() > 0)) {
							serverName += name + ":" + port;
						}
						serverName = __("RCV Server") + " " + serverName;
					}
					t12.setText(serverName);
					
					// Ball
					String ball = "";
					String brightness_point = "";
					String bytesSent = "";
					String bytesReceived = "";
					// Rows 2 and 3 depend on the link. GPRS shows GSM coverage, quality and modem
					// error, then PPP state. WiFi shows RSSI, then WLAN state. LAN shows its IP in
					// row 2 and leaves row 3 empty. Errors equal to none are dropped.
					if(_correctionSource.source == CorrectionSource.GPRS) {
						brightness_point = "";

						String signal = getCorrectionInfo("GSM_COVER", csi_copy);
						signal += " " + getCorrectionInfo("GSM_SQ", csi_copy);
						String error = getCorrectionInfo("MODEM_ERR", csi_copy);
						if(error.equals("none"))
							error = "";
						if(error.length() > 0)
							signal += " " + String.format(__("(Error:%s)"), error);
						
						ball += signal;
						brightness_point = getCorrectionInfo("PPP_STATE", csi_copy);
						error = getCorrectionInfo("PPP_ERR", csi_copy);
						if(error.equals("none"))
							error = "";
						if(error.length() > 0)
							brightness_point += " " + String.format(__("(Error:%s)"), error);
						

						// GPRS reports no byte counts here, so its row 5 reads " / ".
						bytesSent = "";
					} else if(_correctionSource.source == CorrectionSource.WIFI) {
						String signal = getCorrectionInfo("WLAN_RSSI", csi_copy);
						ball += signal;
						
						brightness_point = getCorrectionInfo("WLAN_STATE", csi_copy);
						String error = getCorrectionInfo("WLAN_ERR", csi_copy);
						if(error.length() > 0 && error.equals("none") == false) {
							brightness_point += " " + String.format(__("(Error:%s)"), error);
						}
						bytesSent = getCorrectionInfo("WLAN_OBYTES", csi_copy);
						bytesReceived = getCorrectionInfo("WLAN_IBYTES", csi_copy);
					} else if(_correctionSource.source == CorrectionSource.LAN) {
						
						ball = getCorrectionInfo("LANIP", csi_copy);
						bytesSent = getCorrectionInfo("LAN_OBYTES", csi_copy);
						bytesReceived = getCorrectionInfo("LAN_IBYTES", csi_copy);
					}
					t22.setText(ball);
					t32.setText(brightness_point);
					
					// Row 4 shows the TCP client state with its error appended unless the error is
					// empty or none.
					ball = getCorrectionInfo("TCPCL_STATE", csi_copy);
					String error = getCorrectionInfo("TCPCL_ERR", csi_copy);
					if(error.length() > 0 && error.equals("none") == false) {
						ball += " " + String.format(__("(Error:%s)"), error);
					}
					
					t42.setText(ball);
					
					// bytes sent and received
					try {
						// Each count is formatted only when it parses as a long, so 2048 goes
						// through formatSizeString while an empty string stays empty.
						long buffLong = Long.parseLong(bytesSent);
						bytesSent = FileTimeAndSizeConversion.formatSizeString(buffLong);
					} catch(NumberFormatException nfe) {
					}
					try {
						long buffLong = Long.parseLong(bytesReceived);
						bytesReceived = FileTimeAndSizeConversion.formatSizeString(buffLong);
					} catch(NumberFormatException nfe) {
					}
					t52.setText(bytesSent + " / " + bytesReceived);
				}
				break;
				
			case NTRIP_CONTROLLER:
				{

					// Same server line as the network case, but a space precedes name:port, and on
					// small or middle screens in portrait the mount point goes on a new line.
					String serverName = "";
					if(_correctionSource.internetSource.equals("ntrip")) {
						String name = getCorrectionInfo("NTRIP_NAME", csi_copy);
						String address = getCorrectionInfo("NTRIP_ADDR", csi_copy);
						if(name == null || name.length() <= 0)
							name = address;
						String port = getCorrectionInfo("NTRIP_PORT", csi_copy);
						String mp = getCorrectionInfo("NTRIP_MP", csi_copy);
						if((name != null && name.length() > 0) || (port != null && port.length() > 0)) {
							serverName += " " + name + ":" + port;
						}
						if(mp != null && mp.length() > 0) {
							if(!(isSmallScreen() || isMiddleScreen()) || isScreenLandscape())
								serverName += " ";
							else
								serverName += "\n";
							serverName += __("MNT") + ":" + mp;
						}
						serverName = __("Ntrip Server") + serverName;
					} else {
						String name = getCorrectionInfo("RCV_NAME", csi_copy);
						String address = getCorrectionInfo("RCV_ADDR", csi_copy);
						if(name == null || name.length() <= 0)
							name = address;
						String port = getCorrectionInfo("RCV_PORT", csi_copy);
						if((name != null && name.length() > 0) || (port != null && port.length() > 0)) {
							serverName += " " + name + ":" + port;
						}
						serverName = __("RCV Server") + serverName;
					}
					t12.setText(serverName);

					String status = getCorrectionInfo("NTRIP_STATUS", csi_copy);
					t22.setText(status);
					String error = getCorrectionInfo("NTRIP_ERROR", csi_copy);
					String sent = getCorrectionInfo("NTRIP_SENT", csi_copy);
					String received = getCorrectionInfo("NTRIP_RECEIVED", csi_copy);
					try {
						long buffLong = Long.parseLong(sent);
						sent = FileTimeAndSizeConversion.formatSizeString(buffLong);
					} catch(NumberFormatException nfe) {
					}
					try {
						long buffLong = Long.parseLong(received);
						received = FileTimeAndSizeConversion.formatSizeString(buffLong);
					} catch(NumberFormatException nfe) {
					}
					// Row 4 shows the error text followed by the error count, and its label
					// appears only when there is error text.
					String error_count_ntrip = getCorrectionInfo("NTRIP_COUNT_ERROR", csi_copy);

					t32.setText(sent + " / " + received);
					
					t41.setText((error != null && error.length() > 0) ? __("Ntrip Error") : "");
					t42.setText(error + " " + error_count_ntrip);
				}
				
				break;
			}
		}
		
		SurveyModel survey_model = SurveyModel.getInstance();
		ReceiverModel receiver_model = ReceiverModel.getInstance();
		// Rover rows 6 to B; the data link array is reloaded and read under its own lock.
		if(_correctionSource.isBase == false) {
			synchronized(_dataLinkMutex) {
				_data_links = receiver_model.getLinkQuality();
				
				DataLink use_link = null;
				if(_data_links != null && _data_links.length > 0) {
					// Picks the link with the smallest delay_time, keeping the earlier one on ties
					// because the comparison is strict.
					use_link = _data_links[0];
					for(DataLink dl : _data_links) {
						if(dl.delay_time < use_link.delay_time) {
							use_link = dl;
						}
					}
					
					if(use_link.correction_type == 'J') {
						if(use_link.port >= 'E' && use_link.port <= 'I') {
							use_link = null;
						}
					}
				}
				
				if(use_link != null) {
					// A delay under 999 shows quality and delay, so link_quality 97.6 with delay 2
					// gives 98%,2s, and Locale.US fixes the number format; a delay of 999 or more
					// shows ---.
					String strDelayAndOks = use_link.delay_time < 999 ? String.format(Locale.US, "%.0f%%,%ds", Double.valueOf(use_link.link_quality), Integer.valueOf(use_link.delay_time)) : "---";
					
					// Row 7 shows messages received and corrupted, such as 120 / 3.
					String strReceivedBad = use_link.number_of_messages + " / " + use_link.number_of_corrupted_messages;
					t62.setText(strDelayAndOks);
					t72.setText(strReceivedBad);
				} else {
					t62.setText("");
					t72.setText("");
				}
			}
			
			GPSEpoch epoch = receiver_model.getEpoch();
			RoverRTKBaseParameters rtkbase = survey_model.getRTKBase();
			// Row 8 names the base with its id and row 9 gives its distance; both show --- when
			// the base parameters or the epoch are missing.
			if(rtkbase != null && epoch != null) {
				t82.setText(rtkbase.name + " " + String.format(__("(id:%d)"), rtkbase.baseid));

				// With neither a BLH nor an NEH coordinate in the epoch, no distance is computed.
				if(epoch.isHasBLHCoordinate() == false && epoch.isHasNEHCoordinate() == false) {
					t92.setText("---");
				} else {
					ConvertAndFormat caf = ConvertAndFormat.getInstance();
					Coordinate epoch_coordinate = epoch.getCoordinate();
					Coordinate base_coordinate = Coordinate.WGS84Coordinate(rtkbase.latitude, rtkbase.longitude, rtkbase.altitude);
					
					// toCWSGrid converts each coordinate before n, e and h are read below; a false
					// result from either, or a null coordinate, shows ---.
					if(epoch_coordinate == null || base_coordinate == null || caf.toCWSGrid(epoch_coordinate) == false || caf.toCWSGrid(base_coordinate) == false) {
						t92.setText("---");
					} else {
						// distance
						double dN = epoch_coordinate.n() - base_coordinate.n();
						double dE = epoch_coordinate.e() - base_coordinate.e();
						double dH = epoch_coordinate.h() - base_coordinate.h();
						// Straight 3D distance in grid units: dN 3, dE 4 and dH 12 give 13, which
						// is shown with units.
						double d = Math.sqrt(dN * dN + dE * dE + dH * dH);
						t92.setText(caf.distanceToStringWithUnits(d));
					}
				}
			} else {
				t82.setText("---");
				t92.setText("---");
			}
			
			if(receiver_model.isUseCSFromVrs() != CSFromVRS.WGS84) {
				// The count is written only under the same VRS condition as its label; otherwise
				// tA2 stays blank from the clearing above.
				tA2.setText("" + receiver_model.getRTCM3ResetCount());
			}
			
			// Row B names the correction source selected in CorrectionSources, or --- when none is
			// selected.
			ServerSettings csi = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
			tB2.setText(csi != null ? csi._name : "---");
		} else {
			// Base rows: the ARP and APC positions from the receiver each show three grid lines
			// followed by three geodetic lines.
			RTKBaseParameters rtk_base_parameters = receiver_model.getRTKBaseParameters();
			
			boolean arpShown = false;
			boolean apcShown = false;
			if(rtk_base_parameters != null) {
				Coordinate arp_coordinate = Coordinate.WGS84Coordinate(
						rtk_base_parameters.latitude_arp, 
						rtk_base_parameters.longitude_arp, 
						rtk_base_parameters.altitude_arp);
				// The clone is what toCWS converts, while the original is what the geodetic lines
				// are formatted from.
				Coordinate arp_coordinate_cws = arp_coordinate.clone();
				
				Coordinate apc_coordinate = Coordinate.WGS84Coordinate(
						rtk_base_parameters.latitude_apc, 
						rtk_base_parameters.longitude_apc, 
						rtk_base_parameters.altitude_apc);
				Coordinate apc_coordinate_cws = apc_coordinate.clone();
				
				ConvertAndFormat caf = ConvertAndFormat.getInstance();
				String s_names[] = caf.getCWSShortCoordinateNames();
				String s_wgs_names[] = caf.getShortCoordinateNamesForType(CSType.GEODETIC);
				// Only a successful conversion fills the cell; a failed one, or missing base
				// parameters, leaves --- from the checks below.
				if(caf.toCWS(arp_coordinate_cws) == true) {
					String arp_coordinate_wgs_strings[] = caf.coordinateToStrings(arp_coordinate);
					String arp_coordinate_cws_strings[] = caf.coordinateToStrings(arp_coordinate_cws);
					
					StringBuilder strb = new StringBuilder();
					strb.append(s_names[0]); strb.append(':'); strb.append(arp_coordinate_cws_strings[0]); strb.append('\n');
					strb.append(s_names[1]); strb.append(':'); strb.append(arp_coordinate_cws_strings[1]); strb.append('\n');
					strb.append(s_names[2]); strb.append(':'); strb.append(arp_coordinate_cws_strings[2]); strb.append('\n');

					strb.append(s_wgs_names[0]); strb.append(':'); strb.append(arp_coordinate_wgs_strings[0]); strb.append('\n');
					strb.append(s_wgs_names[1]); strb.append(':'); strb.append(arp_coordinate_wgs_strings[1]); strb.append('\n');
					strb.append(s_wgs_names[2]); strb.append(':'); strb.append(arp_coordinate_wgs_strings[2]);
					
					t62.setText(strb.toString());
					arpShown = true;
				}
				
				if(caf.toCWS(apc_coordinate_cws) == true) {
					String apc_coordinate_wgs_strings[] = caf.coordinateToStrings(apc_coordinate);
					String apc_coordinate_cws_strings[] = caf.coordinateToStrings(apc_coordinate_cws);
					
					StringBuilder strb = new StringBuilder();
					strb.append(s_names[0]); strb.append(':'); strb.append(apc_coordinate_cws_strings[0]); strb.append('\n');
					strb.append(s_names[1]); strb.append(':'); strb.append(apc_coordinate_cws_strings[1]); strb.append('\n');
					strb.append(s_names[2]); strb.append(':'); strb.append(apc_coordinate_cws_strings[2]); strb.append('\n');

					strb.append(s_wgs_names[0]); strb.append(':'); strb.append(apc_coordinate_wgs_strings[0]); strb.append('\n');
					strb.append(s_wgs_names[1]); strb.append(':'); strb.append(apc_coordinate_wgs_strings[1]); strb.append('\n');
					strb.append(s_wgs_names[2]); strb.append(':'); strb.append(apc_coordinate_wgs_strings[2]);

					t72.setText(strb.toString());
					apcShown = true;
				}
			}
			if(arpShown == false)
				t62.setText("---");
			if(apcShown == false)
				t72.setText("---");
		}
		
	}
	
	/**
	 * Finds the first non-empty entry whose text before the first colon equals prefix and returns
	 * the text between the first and second colon, with double quotes removed and spaces trimmed.
	 * For NTRIP_PORT:2101 and prefix NTRIP_PORT it returns 2101. It returns an empty string, never
	 * null, when bss or prefix is null or no entry matches, so callers can call length and equals
	 * on the result.
	 */
	public String getCorrectionInfo(String prefix, String bss[]) {
		if(bss != null && prefix != null) {
			for(String bs : bss) {
				if(bs != null && bs.length() != 0) {
					String parts[] = bs.split("\\:");
					if(parts != null && parts.length >= 2) {
						if(parts[0].equals(prefix)) {
							return parts[1].replace("\"", "").trim();
						}
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Turns off the current correction input; a null, UNKNOWN or STANDALONE source only shows a
	 * toast. The confirmation toast follows whichever branch ran.
	 */
	public void stopCorrections() {
		if(_correctionSource == null || _correctionSource.source == null || _correctionSource.source == CorrectionSource.UNKNOWN || _correctionSource.source == CorrectionSource.STANDALONE) {
			Toast.makeText(CorrectionsActivity.this, __("No correction source!"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		ReceiverModel receiver_model = ReceiverModel.getInstance();
		if(_correctionSource.source == CorrectionSource.UHFRADIO || _correctionSource.source == CorrectionSource.FHRADIO ||
		   _correctionSource.source == CorrectionSource.GSM) {
			// For radio and GSM, the modem named by the first character of modem is switched off,
			// then the port goes back to cmd input.
			receiver_model.setModemMode(_correctionSource.modem.charAt(0), "off");
			receiver_model.setPortInputMode(_correctionSource.port, "cmd");
		} else if(_correctionSource.source == CorrectionSource.GPRS || _correctionSource.source == CorrectionSource.WIFI || _correctionSource.source == CorrectionSource.LAN) {
			// GPRS, WiFi and LAN go through the TCP client, which is switched off before the port
			// returns to command input.
			receiver_model.setTCPClientMode("off");
			receiver_model.setPortInputMode(_correctionSource.port, "cmd");
		} else if(_correctionSource.source == CorrectionSource.NTRIP_CONTROLLER) {
			// An NTRIP controller session is stopped through the survey model, and no receiver
			// port is changed.
			SurveyModel.getInstance().stopNtrip();
		}

		Toast.makeText(CorrectionsActivity.this, __("Correction stopped."), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Starts corrections for the current source or, when none is active, builds one from the
	 * selected correction source settings. It works on a clone, so _correctionSource is not
	 * changed here, and the table keeps showing what the timer task detected.
	 */
	public void startCorrections() {
		ReceiverModel receiver_model = ReceiverModel.getInstance();
		CorrectionSourceData new_source = _correctionSource != null ? _correctionSource.clone() : new CorrectionSourceData();

		// Without an active source, a selected setting is required; with none selected, the method
		// returns without a toast.
		if(_correctionSource == null || _correctionSource.source == null || _correctionSource.source == CorrectionSource.UNKNOWN || _correctionSource.source == CorrectionSource.STANDALONE) {
			ServerSettings csi = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
			if(csi == null) {
				return;
			}
			
			// ok. we use csi to start correction
			switch(csi._rover_radio_connected_to) {
			// Chooses the modem letter and port from where the rover radio is connected; other
			// values keep the cloned modem and port.
			case INTERNAL:			// Omega use internal
				new_source.modem = (!receiver_model.isOmega() && !receiver_model.isTriumph3()) ? "c" : "a";
				new_source.port = receiver_model.UHF();
				break;
			case BLUETOOTH_B:
				new_source.modem = receiver_model.isTriumph1() || receiver_model.isTriumph1M() ? "d" : "b";
				new_source.port = "dev/blt/b";  // always b
				break;
			case SERIAL_B:
				new_source.modem = "b";
				new_source.port = "dev/ser/b";  // always b
				break;
			default:
				break;
			}

			new_source.correctiontype = RTKBaseParameters.convertToCorrectionForRover(csi._correction_type);
			
			// The protocol decides the source type; for NTRIP and RCV it also depends on where the
			// rover's internet link is connected.
			if(csi._protocol == EProtocol.PROTOCOL_UHF) {
				new_source.source = CorrectionSource.UHFRADIO;
			} else if(csi._protocol == EProtocol.PROTOCOL_FH) {
				new_source.source = CorrectionSource.FHRADIO;
			} else if(csi._protocol == EProtocol.PROTOCOL_CSD) {
				new_source.source = CorrectionSource.GSM;
			} else if(csi._protocol == EProtocol.PROTOCOL_NTRIP || csi._protocol == EProtocol.PROTOCOL_RCV) {
				if(csi._rover_internet_connected_to == EInternetConnectedTo.CONTROLLER)
					new_source.source = CorrectionSource.NTRIP_CONTROLLER;
				else if(csi._rover_internet_connected_to == EInternetConnectedTo.WIFI)
					new_source.source = CorrectionSource.WIFI;
				else if(csi._rover_internet_connected_to == EInternetConnectedTo.LAN)
					new_source.source = CorrectionSource.LAN;
				// WiFi and LAN corrections come in on the receiver's TCP client port, not the radio's.
				if(new_source.source == CorrectionSource.WIFI || new_source.source == CorrectionSource.LAN)
					new_source.port = "dev/tcpcl/a";
			} else if(csi._protocol == EProtocol.PROTOCOL_CSD) {
				new_source.source = CorrectionSource.GSM;
			}
		}
		
		// UHF, FH and GSM set the modem mode first, then point the port's input at the correction
		// type.
		if(new_source.source == CorrectionSource.UHFRADIO) {
			receiver_model.setModemMode(new_source.modem.charAt(0), "uhf");
			receiver_model.setPortInputMode(new_source.port, new_source.correctiontype);
		} else if(new_source.source == CorrectionSource.FHRADIO) {
			receiver_model.setModemMode(new_source.modem.charAt(0), "fh");
			receiver_model.setPortInputMode(new_source.port, new_source.correctiontype);
		} else if(new_source.source == CorrectionSource.GSM) {
			receiver_model.setModemMode(new_source.modem.charAt(0), "master");
			receiver_model.setPortInputMode(new_source.port, new_source.correctiontype);
		} else if(new_source.source == CorrectionSource.GPRS || new_source.source == CorrectionSource.WIFI || new_source.source == CorrectionSource.LAN) {
			// For network sources, the TCP client mode follows the selected protocol; it is left
			// unchanged when nothing is selected or the protocol is neither NTRIP nor RCV.
			ServerSettings csi = CorrectionSources.getCurrentInstance().getSelectedCorrectionSource();
			if(csi != null && csi._protocol == EProtocol.PROTOCOL_NTRIP)
				receiver_model.setTCPClientMode("ntrip");
			else if(csi != null && csi._protocol == EProtocol.PROTOCOL_RCV)
				receiver_model.setTCPClientMode("rcv");
			receiver_model.setPortInputMode(new_source.port, new_source.correctiontype);
		} else if(new_source.source == CorrectionSource.NTRIP_CONTROLLER) {
			// An NTRIP controller source is restarted through the survey model with a Handler
			// created on this UI thread.
			SurveyModel.getInstance().restartNtrip(new Handler());
		}
		
		Toast.makeText(CorrectionsActivity.this, __("Correction started."), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Detaches the status bar, stops polling and drops the Handler.
	 */
	@Override
	public void closeActivity() {
		if(_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		
		// A run that already passed the flag check still tests the Handler before posting, so
		// nulling it below stops late table updates.
		_timer_canceled = true;
		if(_timer != null) {
			_timer.cancel();
			_timer = null;
		}
    	_update_table_handler = null;
	}
}
