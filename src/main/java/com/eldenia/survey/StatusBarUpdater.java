/*
 * Keeps one shared status bar model that polls the receiver in the background and repaints six
 * icon-and-text slots in whichever activity is attached. A Timer task runs every 200 ms and calls
 * updateStatusBarInfo, which pulls epochs, link quality, NTRIP state and receiver status into the
 * shared StatusBarInfo snapshot `_info`, each part on its own refresh interval. At most once a
 * second the task posts message 1 to a Handler, whose handleMessage calls updateStatusBar on the
 * handler's thread to draw `_info` through setStatusBarIcon, using either the GNSS or the total
 * station layout. connectToActivity binds click listeners, forces a full repaint and re-enables
 * receiver messages. disconnectFromActivity detaches the activity, and stop and startAgain end and
 * restart the polling.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.StatusBarData;
import com.eldenia.communication.receivermessages.ReceiverMessage_DL;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.receiverfilemanager.FileManagerActivity;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Main singleton class for update status bar. 
 * We have one instance for whole app and all activities. 
 * Before we create new instance, we should call freeInstance();
 * 
 * For connect it to concrete activity call connectToActivity  
 *
 */
public class StatusBarUpdater
{	
	/**
	 * The single shared instance; getInstance and freeInstance both synchronize on the class when
	 * they touch it.
	 */
	public static volatile StatusBarUpdater _instance;
	/**
	 * Activity whose views are updated. While it is null, timer ticks skip all work and every view
	 * update does nothing.
	 */
	public JavadActivity _activity;
	/**
	 * When set, it receives every icon click in place of doStandardClickToStatusBar.
	 */
	public OnStatusBarClickListener _click_listener;
	/**
	 * Set to null by finalize/stop; isUpdateThreadRun and startAgain test it to tell whether
	 * polling is active.
	 */
	public Timer _timer;
	/**
	 * Time of the last repaint message posted, used to limit repaints to one per second.
	 */
	public long _lastUpdateTime;
	/**
	 * Overrun backlog in ms. While it is above 1000, timer ticks are skipped and each skip drains
	 * 2000 from it.
	 */
	public long _time;
	
	/**
	 * Counter bumped on each repaint while a log file is open; its parity makes the recording icon
	 * blink.
	 */
	public int _recording_icon_phase = 0;
	/**
	 * Counter bumped on each repaint while a base is sending bytes; taken mod 3 it cycles through
	 * three radio frames.
	 */
	public int _radio_base_icon_phase = 0;
	public boolean _is_base_mode = false;
	/**
	 * In NetHub mode the link label comes from the NetHub client, and the periodic receiver status
	 * refresh is skipped.
	 */
	public boolean _is_nethub_mode = false;

	/**
	 * Best epoch seen in the current window. It is carried between ticks and cleared when the
	 * receiver returns no epoch.
	 */
	public GPSEpoch _bestEpoch;
	public long _last_message_arrived_time;
	/**
	 * Last fix state seen: -1 unknown, 0 not fixed, 1 fixed. Only a change between 0 and 1 plays a
	 * ringtone.
	 */
	public int _prevST = -1;
	public boolean isOnMap = false;
	/**
	 * Wanted text color; the current* fields below hold what was last applied, so views are
	 * touched only on a change.
	 */
	public int _statusBarColor = Color.BLACK;
	public int _currentStatusBarColor = Color.BLACK;
	public int _statusBarStyle = android.R.style.TextAppearance_Small;
	public int _currentStatusBarStyle = android.R.style.TextAppearance_Small;
	/**
	 * These three flags are set from orientation and screen size in
	 * setStatusBarTextFontSizeAndSettings and pick long or short number formats.
	 */
	public boolean showRMSwithUnits = true;
	public boolean showPDOP3Signs = true;
	public boolean showMemory3Signs = true;
	/**
	 * Cache for getWiFiId: the time of the last system query and its result.
	 */
	public long _lastWiFiNameAsk = 0;
	public String _lastWiFiName = null;
	
	
	/**
	 * When true, connectToActivity re-enables receiver messages and disconnectFromActivity
	 * disables them. It is set before a detail activity is launched and cleared at the end of
	 * every connect.
	 */
	public boolean _isNeedReenableMessages = true;
	
	/**
	 * Links an image view id and a text view id to the last icon and text pushed to them, so that
	 * repeated values skip the view calls.
	 */
	public class StatusBarIcon
	{
		public int icon_resource_id;
		public int text_resource_id;
		public String cur_text;
		public int    cur_icon_id;
		
		public StatusBarIcon(int icon_resource_id, int text_resource_id)
		{
			this.icon_resource_id = icon_resource_id;
			this.text_resource_id = text_resource_id;
			cur_text = "";
			cur_icon_id = 0;
			// Each icon built replaces the outer `_info`. Because the icon array is initialized
			// before the constructor runs, `_info` already exists when the timer starts.
			_info = new StatusBarInfo();
		}
		
	}
	
	/**
	 * Array position is the slot index used by every setStatusBarIcon call. In GNSS mode slot 4
	 * gets the recording icon with the log file name, and slot 5 gets the battery icon with free
	 * memory.
	 */
	public StatusBarIcon _status_bar_icons[] = {
			new StatusBarIcon(R.id.imageSolutionType, R.id.textSolutionType),
			new StatusBarIcon(R.id.imagePDOP, R.id.textPDOP),
			new StatusBarIcon(R.id.imageSatellites, R.id.textNumberOfSats),
			new StatusBarIcon(R.id.imageRadioLink, R.id.textRadioLink),
			new StatusBarIcon(R.id.imageRecording, R.id.textFreeMemory),
			new StatusBarIcon(R.id.imageBattery, R.id.textLogFileName),
	};
	
	/**
	 * Per-slot flag that makes the next setStatusBarIcon push both image and text even when the
	 * cached values match. connectToActivity sets all of them, and each slot's first write clears
	 * its flag.
	 */
	public boolean _status_bar_icons_firsttime[] = new boolean[_status_bar_icons.length];
	
	/**
	 * Creates the instance lazily. The first call also starts polling and creates the Handler on
	 * the calling thread, so it must run on a thread with a Looper.
	 */
	public synchronized static StatusBarUpdater getInstance()
	{
		if(_instance == null)
			_instance = new StatusBarUpdater();
		return _instance;
	}
	
	/**
	 * Only drops the reference; it does not cancel the timer of the instance being released.
	 */
	public synchronized static void freeInstance()
	{
		_instance = null;
	}
	
	
	public StatusBarUpdater()
	{
		super();
		 // Runs after the field initializers, so `_info` and the repaint handler both exist before
		 // the first tick.
		 startTimer();
	}
	
	/**
	 * Schedules the polling task with fixed-delay execution: first run immediately, then 200 ms
	 * after each previous run.
	 */
	public void startTimer()
	{
		_time = 0;
		_lastUpdateTime = 0;
		final TimerTask timertask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Skips ticks after a slow one. `_time` is reset to 0 before each addition and the
				// addition is capped at 2000, so it never exceeds 2000 and one skipped tick always
				// drains it.
				if(_time > 1000)
				{
					_time -= 2000;
					if(_time < 0)
						_time = 0;
					return;
				}
				_time = 0;
				
				long currentTimeMillis = System.currentTimeMillis();
				// The flag covers a task that is already running when the Timer is cancelled,
				// since cancel does not interrupt it.
				if(!_timer_canceled && _activity != null)
				{
					// Data is gathered on the timer thread on every tick; views are only touched
					// through the handler.
					updateStatusBarInfo();
					// Example: ticks at 0, 200, 400 ... ms post at 0 and 1000, because the 200 ms
					// ticks between them fail the 1000 ms check.
					if(currentTimeMillis - _lastUpdateTime >= 1000)
					{
						_lastUpdateTime = currentTimeMillis;
						Handler handler = _update_status_bar_handler;
						if(handler != null)
						{
							// Message code 1 is the only code createUpdateStatusBarHandler acts
							// on.
							Message m = Message.obtain(handler, 1);
							if(m != null)
								m.sendToTarget();
						}
					}
					long currentTimeDiff = System.currentTimeMillis() - currentTimeMillis; 
					// Only time beyond 1100 ms counts as overrun. A tick that took 1600 ms adds
					// 500, so the next tick runs normally; one that took 4000 ms adds the 2000
					// cap, so exactly one tick is skipped.
					if(currentTimeDiff - 1100 > 0)
					{
						_time += currentTimeDiff - 1100 > 2000 ? 2000 : currentTimeDiff - 1100; 
					}
				}
				else
					_time = 0;
			}
		};
	
		_timer = new Timer();
		_timer.schedule(timertask, 0, 200);
	}
	
	/**
	 * Also called directly by stop. The flag stops an in-flight task from posting, and nulling the
	 * handler makes startAgain build a fresh one.
	 */
	@Override
	public void finalize() throws Throwable
	{
		_timer_canceled = true;
		if(_timer != null)
		{
			_timer.cancel();
			_timer = null;
		}
		_update_status_bar_handler = null;
		super.finalize();
	}
	
	/**
	 * Attaches the status bar to a new activity: it resets modes, forces a full repaint, wires
	 * clicks, applies text color and style, and re-enables receiver messages if they were flagged.
	 */
	public void connectToActivity(JavadActivity activity, OnStatusBarClickListener click_listener)
	{
		_activity = activity;
		_click_listener = click_listener;
		_is_base_mode = false;
		_is_nethub_mode  = false;
		_last_message_arrived_time = System.currentTimeMillis();
		// The new activity's views start blank, so every slot must be written on the next repaint
		// even if the cached values match.
		for(int i = 0; i < _status_bar_icons_firsttime.length; ++i)
			_status_bar_icons_firsttime[i] = true;
		
		// Sets the default text color from the theme; the radio slot falls back to it when the
		// link is good.
		_statusBarColor =  ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK; 
		
		
		// Sends any icon click to the custom listener if one is set, otherwise to the standard
		// navigation.
		View.OnClickListener iconClickHandler = new View.OnClickListener()
		{
			@Override
	        public void onClick(View v)
	        {
	        	if(v != null)
	        	{
					int i;
	        		for(i = 0; i < _status_bar_icons.length; ++i)
	        			if(v.getId() == _status_bar_icons[i].text_resource_id ||
	        			   v.getId() == _status_bar_icons[i].icon_resource_id)
	        					break;
	        		
	        		if(_click_listener != null)
	        			_click_listener.onStatusBarClick(v);
	        		else
	        			StatusBarUpdater.this.doStandardClickToStatusBar(_activity, v);
	        	}
	        }
	    };
	    
	    // Views missing from this layout are skipped, so partial status bars work.
	    if(_activity != null)
	    {
	    	for(StatusBarIcon icon : _status_bar_icons)	    		
	    	{
		    	TextView tv = (TextView)_activity.findViewById(icon.text_resource_id);
				if(tv != null) 
					tv.setOnClickListener(iconClickHandler);
				ImageView iv = (ImageView)_activity.findViewById(icon.icon_resource_id);
				if(iv != null) 
					iv.setOnClickListener(iconClickHandler);
	    	}
	    	// Only called with an activity attached, because that method reads the activity's
	    	// orientation and size.
	    	setStatusBarTextFontSizeAndSettings();

	    }
	    // Applies the color only when it differs from the one last applied.
	    if(_currentStatusBarColor != _statusBarColor)
	    	setStatusBarTextColor(_statusBarColor);
	    if(_currentStatusBarStyle != _statusBarStyle)
	    	setStatusBarTextStyle(_statusBarStyle);
	    // Stakeout buttons need the stakeout message set from the receiver; every other survey
	    // mode uses the status bar set.
	    if(_isNeedReenableMessages)
	    {
	    	SurveySettings ss = SurveySettings.getInstance();
	    	ReceiverModel rm = ReceiverModel.getInstance();
	    	boolean needStakeout = ss._surveyButton == SurveySettings.SurveyButton.STAKEOUT_POINT || ss._surveyButton == SurveySettings.SurveyButton.STAKEOUT_LINE
	    			|| ss._surveyButton == SurveySettings.SurveyButton.STAKEOUT_SURFACE;
	    	if(needStakeout)
	    		rm.enableMessagesForStakeout(ss._isUseCSFromVRS);
	    	else
	    		rm.enableMessagesForStatusBar(ss._isUseCSFromVRS, false, false);
	    }
	    // Cleared so that disconnecting the activity does not disable messages unless a detail
	    // activity was launched from it in between.
	    _isNeedReenableMessages = false;
	}
	
	/**
	 * With an activity attached it colors all six texts and records the applied color; without one
	 * it only stores the wanted color for the next connect.
	 */
	public void setStatusBarTextColor(int color)
	{
		if(_activity != null)
		{
			_currentStatusBarColor = color;
			for(StatusBarIcon icon : _status_bar_icons)	    		
		    {
				TextView tv = (TextView)_activity.findViewById(icon.text_resource_id);
				if(tv != null) 
					tv.setTextColor(color);
		    }
		}
		else
			_statusBarColor = color;
	}
	
	/**
	 * Only records the style; no view is changed.
	 */
	public void setStatusBarTextStyle(int style)
	{
			_currentStatusBarStyle = style;
	}

	/**
	 * Dereferences `_activity`, so it needs one attached. Example: portrait on a large screen
	 * gives units on RMS, two-decimal PDOP and long memory text.
	 */
	public void setStatusBarTextFontSizeAndSettings()
	{
		boolean isLandscape = _activity.isScreenLandscape();
		boolean isBig = _activity.isLargeScreen();
		showRMSwithUnits = isLandscape || isBig; 
		showPDOP3Signs = isLandscape; 
		showMemory3Signs =  isLandscape || isBig;
	}
	
	/**
	 * Falls back to the globally active activity, ignores clicks while the receiver is not
	 * working, and opens a detail screen for the recording, radio, battery and satellite slots.
	 * Clicks on the solution and PDOP slots do nothing.
	 */
	public void doStandardClickToStatusBar(Activity activity, View view)
	{
		if(activity == null)
			activity = JavadActivity.getActiveContext();
		if(activity == null)
			return;
	
		if(!ReceiverModel.getInstance().isWorking())
			return;
		
		if(view.getId() == R.id.imageRecording || 
		   view.getId() == R.id.textFreeMemory)
		{
			// Set before launching so that leaving this activity disables messages and returning
			// re-enables them.
			setNeedReenableMessages(true);
			Intent intent = new Intent(activity, FileManagerActivity.class);
			// With a negative request code, Android delivers no result back to the caller.
			activity.startActivityForResult(intent, -1);
			
		}
	
		else if(view.getId() == R.id.imageRadioLink ||
				view.getId() == R.id.textRadioLink)
   		{
			setNeedReenableMessages(true);
			Intent intent = new Intent(activity, CorrectionsActivity.class);
			activity.startActivityForResult(intent, -1);
   		}
		else if(view.getId() == R.id.imageBattery ||
				view.getId() == R.id.textLogFileName)
		{
			setNeedReenableMessages(true);
			Intent intent = new Intent(activity, PowerActivity.class);
			activity.startActivityForResult(intent, -1);
		}
		else if(view.getId() == R.id.imageSatellites ||
				view.getId() == R.id.textNumberOfSats)
		{
			setNeedReenableMessages(true);
			Intent intent = new Intent(activity, SatellitesActivity.class);
			activity.startActivityForResult(intent, -1);
		}

		
	}
	
	public void setBaseMode()
	{
		_is_base_mode = true;
	}
	public void setNetHubMode(boolean isnethub)
	{
		_is_nethub_mode  = isnethub;
	}

	

	
	/**
	 * Disables status bar messages only when re-enabling was flagged, then detaches so later ticks
	 * do no work.
	 */
	public void disconnectFromActivity()
	{
		if(_isNeedReenableMessages)
		{
			ReceiverModel rm = ReceiverModel.getInstance();
			if(rm != null)
				rm.disableMessagesForStatusBar();
		}
		_activity = null;
	}
	
	public void setNeedReenableMessages(boolean isNeedReneableMessages)
	{
		_isNeedReenableMessages = isNeedReneableMessages;
	}
	
	
	/**
	 * Runs on the handler's thread. A missing or stopped receiver grays everything; otherwise the
	 * layout is chosen by device type.
	 */
	public void updateStatusBar()
	{
		if(_activity == null)
			return;
		
		EthernetOrBluetoothConnectedDevice rm = ReceiverModel.getInstance();
		if(rm == null || !rm.isWorking())
		{
			setDisconnectedStatus();
			return;
		}
		
		if(ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER)
			updateStatusBarForGNSS();
		else
			updateStatusBarForTS();
	}
	
	/**
	 * Draws all six slots from `_info`, which the timer thread fills; it never queries the
	 * receiver itself.
	 */
	public void updateStatusBarForGNSS()
	{
		if(_info == null)
			return;
		// This is the best epoch published by updateStatusBarInfo at most once a second, and it
		// may be null.
		GPSEpoch statusBarEpoch = _info.epoch;
		
		
		SurveySettings ss = SurveySettings.getInstance();
		
		if(_activity == null)
			return;
		
		SolutionTypeImageView imageSolutionTypeView = (SolutionTypeImageView)_activity.findViewById(R.id.imageSolutionType);
		// Small and middle screens switch the solution view to its compact form.
		if(ScreenSizeUtils.isSmallScreen(_activity) ||
				ScreenSizeUtils.isMiddleScreen(_activity) )
		{
			if(imageSolutionTypeView != null)
				imageSolutionTypeView.setSmallScreen();
		}
		if(statusBarEpoch != null)
		{
			GPSEpoch epoch = statusBarEpoch;	
			if(imageSolutionTypeView != null)
				imageSolutionTypeView.setSolutionType(_info.roverMode != null ? _info.roverMode : "", epoch.solution_type, epoch.numberOfRTKEngines, epoch._V6Engines);
			
			//rms
			String roverMode = _info.roverMode;
			String solutionTypeStr = "";
			if(roverMode != null && !roverMode.equals("sp"))
			{
				switch(epoch.solution_type)
				{
					case 0:			
						{solutionTypeStr = _activity.getString(R.string.std); break;}
					case 1:		
						{solutionTypeStr = _activity.getString(R.string.std); break;}
					case 2:		
						{solutionTypeStr = _activity.getString(R.string.dgps); break;}
					case 3:			
						{solutionTypeStr = _activity.getString(R.string.float2); break;}
					case 4:
						{
							if(ss.isMultiRTKMode() && epoch.numberOfRTKEngines < ss._minimalNumberOfRTKEngines)
								solutionTypeStr = _activity.getString(R.string.fixed);
							else
								solutionTypeStr = _activity.getString(R.string.fixed);
							break;
						}
				}
			}
			
			// The slot 0 image stays empty; the solution view draws the solution graphic and the
			// text shows horizontal RMS.
			String rmsvalue = showRMSwithUnits ? ConvertAndFormat.getInstance().heightToStringWithUnits(epoch.rms_h) : ConvertAndFormat.getInstance().heightToString(epoch.rms_h);
			setStatusBarIcon(0, R.drawable.icon_solution_empty, rmsvalue); 
			
			
			// Example: hdop 0.8 and vdop 0.6 give 1.0, shown as "1.000" when the 3-digit flag is
			// set or "1.00" otherwise. Values above 10 use one decimal, so 11.234 becomes "11.2".
			double PDOP = Math.sqrt(epoch.hdop*epoch.hdop + epoch.vdop*epoch.vdop);
			String PDOPstr = showPDOP3Signs ? String.format(Locale.US, "%.3f", PDOP) : String.format(Locale.US, "%.2f", PDOP); 
			if(PDOP > 10)
				PDOPstr = String.format(Locale.US, "%.1f", PDOP); 
			// Up to 5 is green, above 5 yellow, above 12 red; a PDOP of 7 gives yellow.
			int pdop_icon = PDOP > 5 ? R.drawable.icon_pdop_yellow : R.drawable.icon_pdop_green;
			if(PDOP > 12)
				pdop_icon = R.drawable.icon_pdop_red;
			setStatusBarIcon(1, pdop_icon, PDOPstr);
			
			String satNumbers = ss.showSatelliteNumbers(epoch);
			// Total count over all constellations, used together with the largest single count
			// below.
			int satellites = epoch.number_of_GPS + epoch.number_of_GLONASS + epoch.number_of_GAL + 
					epoch.number_of_BDU + epoch.number_of_QZSS + epoch.number_of_SBAS + epoch.number_of_IRNSS;
			// This chain leaves `ni` as the largest single-constellation count, with a floor of 0
			// from the first step.
			int ng = epoch.number_of_GPS > 0 ? epoch.number_of_GPS : 0;
			int ngr = epoch.number_of_GLONASS > ng ? epoch.number_of_GLONASS : ng;
			int ngl = epoch.number_of_GAL > ngr ? epoch.number_of_GAL : ngr;
			int nb = epoch.number_of_BDU > ngl ? epoch.number_of_BDU : ngl;
			int nz = epoch.number_of_QZSS > nb ? epoch.number_of_QZSS : nb;
			int ns = epoch.number_of_SBAS > nz ? epoch.number_of_SBAS : nz;
			int ni = epoch.number_of_IRNSS > ns ? epoch.number_of_IRNSS : ns;
			// Red if no constellation has more than 5; yellow if the total is at most 11 and the
			// largest is at most 8; full otherwise. Example: GPS 7 and GLONASS 4 give total 11 and
			// largest 7, so yellow; with GPS 9 it is full.
			int satellites_image = (ni <= 5 ? R.drawable.icon_satellite_red :
					(satellites <= 11 && ni <= 8 ? R.drawable.icon_satellite_yellow: 
						R.drawable.icon_satellite_3));
	
			setStatusBarIcon(2, satellites_image, satNumbers);
			
			// The first state seen after start or a disconnect is only stored; later switches play
			// the fix-ready or fix-lost ringtone.
			int isFixed = epoch.solution_type == 4 ? 1 : 0;
			if(isFixed != _prevST)
			{
				if(_prevST == -1)
					_prevST = isFixed;
				else
				{
					_prevST = isFixed;
					if(isFixed == 1)
						JavadRingtoneManager.getInstance().playSettingsRingtone("General.fixReadyRingtone");
					else
						JavadRingtoneManager.getInstance().playSettingsRingtone("General.fixLostRingtone");
				}
			}
				
		}
		else
		{
			// Without an epoch the solution, PDOP and satellite slots are blanked. Slot 0 keeps
			// its previous text.
			if(imageSolutionTypeView != null)
				imageSolutionTypeView.setSolutionType("", 0, 0, null);
			setStatusBarIcon(1, R.drawable.icon_pdop_gray, ""); 
			setStatusBarIcon(2, R.drawable.icon_satellite_gray, "");
		}
		
		// radio link
		int radio_link = R.drawable.icon_radio_gray;
		// Starts at the theme color; the link checks below may change it to brown or red.
		int statusBarColor = _statusBarColor; 
		String radioPort = "";
		String radioLinkStr = "";
		boolean link = false;
		
		
		// The data link with the smallest delay, chosen every 2 s by updateStatusBarInfo; null
		// when the receiver reports none.
		ReceiverMessage_DL.DataLink dl = _info.dl;
		if(dl != null)
		{
			char port = dl.port;
			// The order of the checks matters. 'D' and 'i' are caught first, and 'C' is caught as
			// GSM, so only 'A' and 'B' reach the serial branch. Other letters from 'P' up except
			// 'U', including lowercase ones, become "TcO". 'K' and 'L' become Bluetooth, and 'J'
			// through 'O' otherwise get no label.
			if(port == 'D' || port == 'i')
				radioPort = _info != null ? (_info.modem != null ? _info.modem : "Uhf") : "Uhf";
			else if(port == 'C')
				radioPort = "Gsm";
			else if(port >= 'E' && port <= 'I')
				radioPort = "Tcp";
			else if(port >= 'P' && port != 'U')
				radioPort = "TcO";
			else if(port >= 'A' && port <= 'D')
			{
				if(ScreenSizeUtils.isVerySmallScreen(_activity))
					radioPort = String.valueOf(dl.port);
				else
					radioPort = "Ser"+dl.port;
			}
			else if(port != 'L' && port != 'K')
			{
				if(port == 'U')
					radioPort = "Usb";
				else
					radioPort = "";
			}
			else
			{
				if(ScreenSizeUtils.isVerySmallScreen(_activity))
					radioPort = "Bl";
				else
					radioPort = "Blt";
			}
			
			// An active NTRIP ("N") or RCV ("R") client overrides the port label; other flags such
			// as "S" or "RB" leave it.
			if(_info != null && _info.ntripChar != null && _info.ntripChar.length() > 0)
			{
				if(_info.ntripChar.equals("N"))
				{
					radioPort = "Ntr";
					if(ScreenSizeUtils.isVerySmallScreen(_activity))
						radioPort = "N";
				}
				else if(_info.ntripChar.equals("R"))
				{
					radioPort = "Rcv";
					if(ScreenSizeUtils.isVerySmallScreen(_activity))
						radioPort = "R";
				}
			}
			
			int epoch_delay_time = dl.delay_time;
			// A delay below 990 counts as a live link; otherwise the radio status is appended and
			// no link text is built.
			if(epoch_delay_time < 990)
			{
				// Example: quality 92 and delay 2 give "92%,2s" in brown. 97%,2s keeps the theme
				// color, 97%,9s is red, and 100%,1s shows "OK".
				radioLinkStr = String.format("%.0f%%,%ds", dl.link_quality, epoch_delay_time);
				if(dl.link_quality >= 100 && epoch_delay_time <= 1)
				{
					statusBarColor = _statusBarColor;
					radioLinkStr = "OK";
				}
				else
					if(dl.link_quality < 80)
					{
						statusBarColor = Color.RED;
					}
					else
						if(epoch_delay_time <= 8)
						{
							if(dl.link_quality < 95 || epoch_delay_time > 3)
								statusBarColor = Color.rgb(0xA0, 0x52, 0x2D);
						}
						else
						{
							statusBarColor = Color.RED;
						}
				link = true;
			}
			else
			{
				radioPort = radioPort + " " + _info.radioStatus;
				radioLinkStr = "";
			}
		}
	
		if(link)
		{
			// Example: "Uhf 92%,2s".
			if(radioPort.length() > 0)
				radioLinkStr = radioPort + " " + radioLinkStr;
			// With nonzero quality the icon follows delay: up to 10 green, above 10 yellow, above
			// 60 red. Zero quality shows plain green.
			if(dl.link_quality > 0)
			{
				int epoch_delay_time = dl.delay_time;
				if(epoch_delay_time < 990)
				{
					radio_link = R.drawable.icon_radio_green_rover;
					if(epoch_delay_time > 10)
						radio_link = R.drawable.icon_radio_yellow_rover;
					if(epoch_delay_time > 60)
						radio_link = R.drawable.icon_radio_red_rover;
				}
				else
					radio_link = R.drawable.icon_radio_green;
				
			}
			else
				radio_link = R.drawable.icon_radio_green;
		}
		else
		{
			// No live link. A base shows animated frames while its byte counter is nonzero, and a
			// rover shows red with bars from RSSI.
			if((_info.isBase))
			{
				if(_info.radioBytes != null && _info.radioBytes.length() > 0 && !_info.radioBytes.equals("0"))
				{
					// One frame advance per repaint, so the three frames cycle about once every
					// three seconds.
					radio_link = (_radio_base_icon_phase % 3 == 0 ? R.drawable.icon_radio_green_base_1 : 
						( _radio_base_icon_phase  % 3 == 1 ? R.drawable.icon_radio_green_base_2 : R.drawable.icon_radio_green_base_3 ));
					_radio_base_icon_phase++;
				}
				else
					radio_link = R.drawable.icon_radio_green_base_0;
				
				// VSWR above 7.0 turns the icon red and above 5.5 yellow; an unparsable value
				// leaves the byte-based icon.
				if(_info.radioVswr != null && _info.radioVswr.trim().length() > 0)	
				{
					String radioVswr = _info.radioVswr.trim();
					try {
						double curRadioVswr = Double.parseDouble(radioVswr); 
						if(curRadioVswr > 7.0)
						{
							radio_link = R.drawable.icon_radio_red_base;
						}
						else
							if(curRadioVswr > 5.5)
							{
								radio_link = R.drawable.icon_radio_yellow_base;
							}
					}
					catch(NumberFormatException ex)
					{}
				}
				
				// Example: modem "UHF", flag "N" and type "rtcm3" give "UHF N rtcm3". The
				// separators are added only between non-empty parts.
				String modem =_info.modem; 
				if(_info.ntripChar.length() > 0)
				{
					if(modem.length() > 0)
						modem += " ";
					modem += _info.ntripChar; 
				}
				String correctionType = "";
				if(modem.length() > 0 && _info.correctionType.length() > 0)
					correctionType = " ";
				correctionType += _info.correctionType;
				
				radioLinkStr = modem+correctionType;
			}
			else if(_info.isRover)
			{
				// The rover starts on the empty red icon. Bars are added only when the port label
				// contains "uhf" and RSSI is given in dBm.
				radio_link = R.drawable.icon_radio_red_rover_0;
				radioLinkStr = _info.modem;
				if(_info.isRover && radioPort.toLowerCase().indexOf("uhf") != -1)
				{
					if(_info.radioRssi != null && _info.radioRssi.indexOf("dBm") != -1)
					{
						String rssi = _info.radioRssi.replace("dBm", "").trim();
						try {
							int curRSSI = Integer.parseInt(rssi);
							// -1 and 0 are treated as no reading. Example: -15 gives high, -25 bar
							// 3, -60 bar 2 and -95 bar 1, while -147 or lower keeps the empty
							// icon.
							if(curRSSI != -1 && curRSSI != 0)
							{
								if(curRSSI > -10)
									radio_link = R.drawable.icon_radio_red_rover_high;
								else
									if(curRSSI > -20)
										radio_link = R.drawable.icon_radio_red_rover_high;
									else
										if(curRSSI > -30)
											radio_link = R.drawable.icon_radio_red_rover_3;
										else
											if(curRSSI > -147)
											{
												radio_link = (curRSSI <= -90 ? 
													R.drawable.icon_radio_red_rover_1 : 
													(curRSSI <= -50 ? 
															R.drawable.icon_radio_red_rover_2 : 
															R.drawable.icon_radio_red_rover_2));
											}
								}
							
						} catch(NumberFormatException ex) {}
					}
				}
				
				
			}
			
			// NetHub mode replaces the text with the NetHub flag: "NH" shows the full base frame,
			// empty shows gray.
			if(_is_nethub_mode)
			{
				radioLinkStr = _info.ntripChar;
				if(radioLinkStr != null && radioLinkStr.length() > 0)
					radio_link = R.drawable.icon_radio_green_base_3;
				else
					radio_link = R.drawable.icon_radio_gray;
			}			
		}
		
		setStatusBarIcon(3, radio_link, radioLinkStr);
		// Color is applied only to the radio text, and it is set on every repaint without caching.
		setStatusBarTextColor(3, statusBarColor);
			
		
		// A non-empty log file name makes the recording icon alternate between empty and green on
		// each repaint.
		String logFileName = _info.fileName;
		int recording = R.drawable.icon_rec_green;
		
		if(logFileName.length() > 0)
		{
			recording = (_recording_icon_phase++ % 2) == 0 ? R.drawable.icon_rec_empty : R.drawable.icon_rec_green;
		}

		// The full name is published to SurveySettings before it is shortened for display.
		ss._currentLoggingFileName = logFileName;
		
		// Names over 9 characters keep their first 6 plus "...", so "rover_data1" becomes
		// "rover_...".
		if(logFileName.length() > 9)
		{
			logFileName = logFileName.substring(0, 6)+"...";
		}
		
		setStatusBarIcon(4, recording, logFileName); 
		
			
		//Battery		
		double voltage = _info.voltage;
		boolean isPowerExternal = _info.isPowerExternal;
		// Below 6.7 V red, below 7.2 V yellow, otherwise green; the _ext variants show external
		// power. Example: 7.0 V on battery is yellow.
		int battery = voltage < 6.7 ? (!isPowerExternal ? R.drawable.icon_battery_red : R.drawable.icon_battery_red_ext) : (voltage < 7.2 ? (!isPowerExternal ? R.drawable.icon_battery_yellow : R.drawable.icon_battery_yellow_ext) : (!isPowerExternal ? R.drawable.icon_battery_green : R.drawable.icon_battery_green_ext)); 
		
		String freeMemoryStr = showMemory3Signs ? FileTimeAndSizeConversion.formatSizeStringShort(_info.freeMemory) 
				: FileTimeAndSizeConversion.formatSizeStringShortest(_info.freeMemory);  
		// A negative free-memory value blanks the text but still shows the battery icon.
		setStatusBarIcon(5, battery, _info.freeMemory < 0 ? "" : freeMemoryStr);
	}
	
	/**
	 * Total station layout: slot 0 RMS, 1 measurement state, 2 device model or Wi-Fi SSID, 3
	 * blank, 4 temperature and 5 voltage, with the battery icon chosen by percentage.
	 */
	public void updateStatusBarForTS()
	{
		int solution_image = R.drawable.icon_solution_empty;
		int measure_image = R.drawable.icon_ts_measure;
		
		String rmsStr = "";
		String measureTypeStr = "";
		
		ReceiverModel rm = ReceiverModel.getInstance();
		
		// Reads the receiver epoch directly, not the once-a-second `_info.epoch` snapshot.
		GPSEpoch epoch = rm.getEpoch();
		if(epoch != null)
		{
			rmsStr = showRMSwithUnits ? ConvertAndFormat.getInstance().heightToStringWithUnits(epoch.rms_h) : ConvertAndFormat.getInstance().heightToString(epoch.rms_h);
			
			// The chosen drawable is passed to the solution view at the end of the method,
			// together with mode "sp".
			solution_image = epoch.solution_type == 4 ?
					R.drawable.icon_solution_pd_fixed : R.drawable.icon_solution_pd_std; 
			
			boolean hasHAVAD = false; 
			// On a JMATE an EDM state of 1 turns the measure icon green and no text is shown.
			// Other devices show "A+C" in green when the epoch carries HAVAD data, otherwise "C".
			if(ReceiverModel.isJMATE())
			{
				// Assumes the model instance is a JMateModel whenever isJMATE reports true.
				JMateModel jm = (JMateModel)ReceiverModel.getInstance();
				measure_image = R.drawable.icon_ts_measure;
				if(jm.getEdmState() == 1)
					measure_image = R.drawable.icon_ts_measure_green; 
			}
			else
			{
				if(epoch instanceof TSEpoch)
					hasHAVAD = ((TSEpoch)epoch).hasHAVAD;
				
				measureTypeStr = hasHAVAD ? "A+C" : "C"; 
				if(hasHAVAD)
					measure_image = R.drawable.icon_ts_measure_green;
			}
				
		}
		
		String survey_device = ReceiverModel.getSurveyingDeviceModel();
		int survey_device_image = R.drawable.ic_ts_exchange_survey_green;
		if(ReceiverModel.isJMATE())
		{
			survey_device_image = R.drawable.ic_jmate_survey_green;
			// A JMATE is identified by the Wi-Fi network it is joined to, read through the 5 s
			// cache.
			survey_device = getWiFiId();
		}			
		
		double batteryPercentage = 0;
		double voltageTB = 0;
		
		voltageTB = _info.voltage;
		// NaN is treated as 0%, which shows red. Below 35 is red, below 50 yellow; 42% gives
		// yellow.
		batteryPercentage = !Double.isNaN(_info.batteryPercentage) ? _info.batteryPercentage : 0;

		int battery_image = ( batteryPercentage < 35 ? R.drawable.icon_battery_red : (batteryPercentage < 50 ? R.drawable.icon_battery_yellow : R.drawable.icon_battery_green));

		String batteryStr = "";
		String voltageStr = "";
		// Truncated to whole units, so 7.9 shows as "7" plus the unit from `__`. NaN or
		// non-positive values leave the text empty, and temperature follows the same rule.
		if(!Double.isNaN(_info.voltage) && _info.voltage > 0)
			voltageStr = (int)_info.voltage + _activity.__("V");
		if(!Double.isNaN(_info.temperature) && _info.temperature > 0)
			batteryStr = (int)_info.temperature + _activity.__("\u00b0C"); 
		setStatusBarIcon(0, R.drawable.icon_solution_empty, rmsStr);
		setStatusBarIcon(1, measure_image, measureTypeStr);
		setStatusBarIcon(2, survey_device_image, survey_device);
		
		setStatusBarIcon(3, R.drawable.icon_solution_empty, "");
		
		setStatusBarIcon(4, R.drawable.icon_solution_empty, batteryStr);
		
		setStatusBarIcon(5, battery_image, voltageStr);
		if(_activity != null)
		{
			SolutionTypeImageView imageSolutionTypeView = (SolutionTypeImageView)_activity.findViewById(R.id.imageSolutionType);
			if(imageSolutionTypeView != null)
				imageSolutionTypeView.setSolutionType("sp", solution_image, 0, null);
		}
	}
	
	
	/**
	 * Queries the system only when no name is cached or the cache is over 5 s old. With
	 * once-a-second repaints that is about every sixth call.
	 */
	public String getWiFiId()
	{
		if(System.currentTimeMillis() - _lastWiFiNameAsk > 5000 || _lastWiFiName == null)
		{
			_lastWiFiName = obtainWiFiId();
			_lastWiFiNameAsk = System.currentTimeMillis();
		}
		return _lastWiFiName;
	}

	
	/**
	 * The SSID is reported wrapped in double quotes, which are stripped. With no activity or with
	 * Wi-Fi off, the result is "".
	 */
	public String obtainWiFiId()
	{
		if(_activity == null)
			return "";
		WifiManager wifi = (WifiManager)_activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		if(wifi != null && wifi.isWifiEnabled())
		{
			WifiInfo info = wifi.getConnectionInfo();
			String ssid = info.getSSID();
			return ssid.replace("\"", "");
		}
		return "";
	}
	

	/**
	 * Read by the timer task before each round of work; finalize sets it.
	 */
	public boolean _timer_canceled = false;
	/**
	 * Created during construction, so it is tied to the Looper of the thread that first called
	 * getInstance.
	 */
	public Handler _update_status_bar_handler = createUpdateStatusBarHandler();

	/**
	 * Message 1 triggers a repaint; any other code is ignored.
	 */
	private Handler createUpdateStatusBarHandler()
	{
		return new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		   switch (msg.what)
		   {

		      case 1:
		      {
		    	  updateStatusBar();
		         break;
		      }

		   }
		}
	};
	
	}

	/**
	 * Grays all six slots and zeroes the epoch and receiver-data timestamps, so the next ticks
	 * after reconnecting refetch both at once. `_prevST` is reset so reconnecting does not ring.
	 */
	public void setDisconnectedStatus()
	{
		if(_activity != null)
		{
			SolutionTypeImageView imageSolutionTypeView = (SolutionTypeImageView)_activity.findViewById(R.id.imageSolutionType);
			if(imageSolutionTypeView != null)
				imageSolutionTypeView.setSolutionType("", 0, 0, null);
		}
		setStatusBarIcon(0, R.drawable.icon_solution_empty, "");
		setStatusBarIcon(1, R.drawable.icon_pdop_gray, ""); 
		setStatusBarIcon(2, R.drawable.icon_satellite_gray, ""); 
		setStatusBarIcon(3, R.drawable.icon_radio_gray, "");
		setStatusBarIcon(4, R.drawable.icon_radio_gray, "");
		setStatusBarIcon(5, R.drawable.icon_battery_gray, "");
		_info.lastUpdateTimeEpoch = 0;
		_info.lastUpdateTimeRoverMode = 0;
		_prevST = -1;
	}
	public class StatusBarInfo
	{
		public StatusBarInfo()
		{
			lastUpdateTimeEpoch = 0;
			lastUpdateTimeFileName = 0;
			lastUpdateTimeMemory = 0;
			lastUpdateTimeModem = 0;
			lastUpdateTimeRadioLink = 0;
			lastUpdateTimeRoverMode = 0;
			lastUpdateTimeJCommunity = 0;
			lastCheckConnectionTime = 0;
			lastUpdateCSInfo = 0;			
			roverMode = "";
			freeMemory = 0;
			fileName = "";
			dl = null;
			ntripChar = "";
			modem = "";
			correctionType = "";
			radioStatus = "";
			radioError = "";
			radioBytes = "";
			radioRssi = "";
			voltage = 0;
			isRover = false;
			isBase = false;
		}
		public long lastUpdateTimeEpoch;
		public long lastUpdateTimeFileName;
		public long lastUpdateTimeMemory;
		public long lastUpdateTimeBattery;
		public long lastUpdateTimeModem;
		public long lastUpdateTimeRadioLink;
		public long lastUpdateTimeRoverMode;
		public long lastUpdateTimeJCommunity;
		public long lastCheckConnectionTime;
		public long lastUpdateCSInfo;
		/**
		 * Result of the last once-a-second connection check; any value other than OK ends that
		 * tick early.
		 */
		public ReceiverModel.EConnectionQuality isConnected;
		
		/**
		 * Replaced by `_bestEpoch` once a second and may become null.
		 */
		public GPSEpoch epoch = new GPSEpoch();
		public String roverMode;
		public long freeMemory;
		public String fileName;
		public boolean isPowerExternal;
		public ReceiverMessage_DL.DataLink dl;
		public String ntripChar;
		public String modem;
		public String correctionType;
		public String radioStatus;
		public String radioError;
		public String radioBytes;
		public String radioVswr;
		public String radioRssi;
		public double voltage;
		public double batteryPercentage;
		public double temperature;
		public boolean isRover;
		public boolean isBase;
	}
	
	/**
	 * Assigned while the icon array is initialized, and recreated in updateStatusBarInfo if it is
	 * ever null.
	 */
	public StatusBarInfo _info;
	
	/**
	 * Runs on the timer thread every 200 ms. Each part has its own interval: connection and epoch
	 * 1 s, coordinate system 6 s, data link 2 s, and receiver status 2.5, 5 or 30 s by device.
	 */
	public void updateStatusBarInfo()
	{
		if(_info == null)
			_info = new StatusBarInfo();
		ReceiverModel rm = ReceiverModel.getInstance();
		
		GPSEpoch epoch = rm.getEpoch();
		if(epoch != null)
		{
			// Within a window the epoch with the best solution type wins. Example: holding a float
			// (3) epoch, a standard (1) epoch 500 time units newer is ignored, but one more than
			// 1000 newer replaces it.
			if(_bestEpoch == null || (epoch.time -	_bestEpoch.time) > 1000 || 
					epoch.solution_type > _bestEpoch.solution_type)
			{
				epoch._V6Engines = rm.getV6Info();
				_bestEpoch = epoch;
			}
		}
		else
		{
			_bestEpoch = null;
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		// When the check runs and the link is not OK, the rest of the tick is skipped. Ticks
		// between checks go on regardless.
		if(currentTimeMillis - _info.lastCheckConnectionTime > 1000)
		{
			_info.lastCheckConnectionTime = currentTimeMillis;
			_info.isConnected = rm.checkConnection();
			
			if(_info.isConnected == ReceiverModel.EConnectionQuality.CONNECTION_LOW_SIGNAL)
			{
				JavadRingtoneManager.getInstance().playSettingsRingtone("General.bluetoothQualityRingtone");        				
			}
			if(_info.isConnected != ReceiverModel.EConnectionQuality.CONNECTION_OK)
				return;
		}

		// Publishes the best epoch at most once a second, so the display holds it steady between
		// ticks.
		if(currentTimeMillis - _info.lastUpdateTimeEpoch > 1000)
		{
			_info.lastUpdateTimeEpoch = currentTimeMillis;
			_info.epoch = _bestEpoch;
		}
		
		{
			// Every 6 s in WGS84 mode, coordinate system info is requested only when the epoch has
			// an origin but no BLH coordinate, its solution type is -1, and no RTCM3 coordinate
			// system data is present.
			if(currentTimeMillis - _info.lastUpdateCSInfo > 6000)
			{
				_info.lastUpdateCSInfo = currentTimeMillis;
				if(rm.isUseCSFromVrs() == ReceiverWorkThread.CSFromVRS.WGS84)
				{
					GPSEpoch epochCS = _info.epoch;
					if(epochCS == null || epochCS.isHasBLHCoordinate() || !epochCS.isHasOriginCoordinate() ||
					   epochCS != null && epochCS.solution_type != -1 || rm.hasRTCM3CSData())
					{}
					else
						rm.getCoordinateSystemInfo();
				}
			}
		}
		
		if(currentTimeMillis - _info.lastUpdateTimeRadioLink > 2000)
		{
			_info.lastUpdateTimeRadioLink = currentTimeMillis;
			{
				ReceiverMessage_DL.DataLink dl = null;
				{
					ReceiverMessage_DL.DataLink link_quality[] = rm.getLinkQuality();
					if(link_quality != null && link_quality.length > 0)
					{
						ReceiverMessage_DL.DataLink bestDL = null; 
						// Strict comparison keeps the earlier link on equal delays; if every link
						// is 'J', bestDL stays null.
						for(ReceiverMessage_DL.DataLink dll : link_quality)
						{
							// skip 'J' links, take the one with the smallest delay
							if(dll.correction_type != 'J' && (bestDL == null || dll.delay_time < bestDL.delay_time))
							{
								bestDL = dll;
							}
						}
						if(SurveyDebug.shouldWriteSurveyDebug())
							if(bestDL != null)
								SurveyDebug.writeSurveyDebug("StatusBarUpdate: bestDL port="+bestDL.port+" type="+bestDL.correction_type + " delay="+bestDL.delay_time, 6);
							else
								SurveyDebug.writeSurveyDebug("StatusBarUpdate: bestDL is null", 6);
						dl = bestDL;
					}
				}
				if(dl == null)
					_info.dl = null;
				else
					_info.dl = dl;

				SurveyModel sm = SurveyModel.getInstance();
				// The flag comes from the NTRIP client ("N", "R" or "S" by protocol) or from the
				// NetHub client ("NH"). An RCV server in any state except disconnected then
				// overrides either one, with "RB" when connected and "RB..." otherwise.
				if(!_is_nethub_mode)
				{
					NtripClient.ENtripStatus ntripStatus = sm.getNtripStatus();
					if(SurveyDebug.shouldWriteSurveyDebug())
						SurveyDebug.writeSurveyDebug("StatusBarUpdate: ntrip_status="+ntripStatus, 6);
					if(ntripStatus == NtripClient.ENtripStatus.ENS_CONNECTED)
					{
						ServerSettings.EProtocol ntrip_protocol = sm.getNtripProtocol();
						String dl_info_str = ntrip_protocol == ServerSettings.EProtocol.PROTOCOL_NTRIP ? "N" : (ntrip_protocol == ServerSettings.EProtocol.PROTOCOL_RCV ? "R" : "S");
						
						_info.ntripChar = dl_info_str;
					}
					else {
						_info.ntripChar = "";
					}
				}
				if(_is_nethub_mode)
				{
					if(sm.getNetHubStatus() == NetHubClient.ENtripStatus.ENS_CONNECTED)
					{
						_info.ntripChar = "NH";
					}
					else {
						_info.ntripChar = "";
					}
				}
				
				RCVServer.ERCVServerStatus rcv_server_status = sm.getRCVServerStatus();
				if(rcv_server_status != RCVServer.ERCVServerStatus.ERS_DISCONNECTED)
				{
					if(rcv_server_status == RCVServer.ERCVServerStatus.ERS_CONNECTED)
					{
						String dl_info_str = "RB";
						_info.ntripChar = dl_info_str;	
					}
					else {
						String dl_info_str = "RB...";
						_info.ntripChar = dl_info_str;
					}
				}
			}
		}
	
		
		
		// Receiver status refresh interval: 2.5 s for a GNSS receiver, 5 s for a JMATE and 30 s
		// for other total stations.
		int swd_timeout = 
				ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.GNSS_RECEIVER ? 2500 :
				(ReceiverModel.isJMATE() ? 5000 : 30000);
		boolean expired = currentTimeMillis - _info.lastUpdateTimeRoverMode > swd_timeout;
		// NetHub mode never refreshes receiver data here, so `_info` keeps its last values.
		boolean runStandardUpdate = !_is_nethub_mode && ( expired);
		if(runStandardUpdate)
		{
			StatusBarData stat_bar_data = rm.getStatusBarData();
			// Both timestamps are stamped before parsing.
			_info.lastUpdateTimeRoverMode = currentTimeMillis;
			_info.lastUpdateTimeModem = currentTimeMillis;
		
			_info.roverMode = stat_bar_data.roverMode;
			String modem = "";
			_info.correctionType = "";
			_info.radioRssi = "";
			
			// Example: mode "gprs", PPP "connected" and TCP client "ntrip" give "GPRS+ N ". Radio
			// status and VSWR change only in uhf or fh mode, so they keep older values otherwise,
			// while RSSI is cleared first.
			String modemmode = stat_bar_data.modemmode;
			if(modemmode.equals("slave") || modemmode.equals("master"))
			{
				modem = "GSM";
			}
			else if(modemmode.equals("gprs"))
			{
				modem += "GPRS";
				String pppstate = stat_bar_data.pppstate;
				if(pppstate.equals("connected"))
					modem += "+";
				else if(pppstate.equals("connecting"))
					modem += ">";
				else if(pppstate.equals("disconnecting"))
					modem += "<";
				else if(pppstate.equals("off"))
					modem += "-";
			}
			else if(modemmode.equals("uhf"))
			{
				modem += "UHF";
				_info.radioStatus = stat_bar_data.modemstate;
				_info.radioRssi = stat_bar_data.uhfrssi;
				_info.radioVswr = stat_bar_data.uhfvswr;
			}
			else if(modemmode.equals("fh"))
			{
				modem += "FH";
				_info.radioStatus = stat_bar_data.modemstate;
				_info.radioRssi = stat_bar_data.uhfrssi;
				_info.radioVswr = stat_bar_data.uhfvswr;
			}
			
			String tcpclmode = stat_bar_data.tcpclmode;
			if(tcpclmode.equals("ntrip"))
				modem += " N ";
			else if(tcpclmode.equals("rcv"))
				modem += " R ";
			_info.modem = modem;
			
			// Rover means mode "pd" with a non-empty modem label.
			if(_info.roverMode.equals("pd") && _info.modem.length() > 0)
				_info.isRover = true;
			else
				_info.isRover = false;
			
			if(!_is_nethub_mode)
			{
				// The receiver counts as a base when it has output messages or the RCV server is
				// active in any state except disconnected.
				boolean rcv_server_status = SurveyModel.getInstance().getRCVServerStatus() != RCVServer.ERCVServerStatus.ERS_DISCONNECTED;
 				boolean emptyOutputMessages =  isEmptyOutputMessages(stat_bar_data.outputMessages);
				if(emptyOutputMessages && !rcv_server_status) {
					_info.isBase = false;
				}
				else
				{
					_info.isBase = true;
					{
						String outputPort = stat_bar_data.outputPort;
						_info.radioBytes = stat_bar_data.modembytes;
						
						String outport = "";
						// The output port is turned into a label according to receiver model; it
						// is used only when no modem label was built.
						if(outputPort.equals("dev/blt/b"))
							outport = "Blt";
						else if(outputPort.equals("dev/ser/b") && rm.isTriumph1())
							outport = "SerB";
						else if(outputPort.equals("dev/ser/c") && (rm.isTriumph1() || rm.isSigma()))
							outport = "Gsm";
						else if(outputPort.equals("dev/ser/d") && rm.isTriumph1())
							outport = "uhf";
						else if(outputPort.equals("dev/ser/b") && rm.isSigma())
							outport = "uhf";
						else if(outputPort.equals("dev/mdm/a") && rm.isTriumph3())
							outport = "uhf";
						if(_info.modem.length() == 0)
							_info.modem += outport;
						_info.correctionType = "";
						// "rtcm3" is tested before "rtcm" because "rtcm" also matches inside
						// "rtcm3".
						if(stat_bar_data.outputMessages.indexOf("rtcm3") != -1)
							_info.correctionType = "rtcm3";
						else if(stat_bar_data.outputMessages.indexOf("cmr") != -1)
							_info.correctionType = "cmr";
						else if(stat_bar_data.outputMessages.indexOf("rtcm") != -1)
							_info.correctionType = "rtcm";
						 
						
					}
				}
				
				// Memory, power, battery and log file name are refreshed in the same pass as the
				// modem data.
				_info.lastUpdateTimeMemory = currentTimeMillis;
				_info.freeMemory = stat_bar_data.freeMemory;
				_info.lastUpdateTimeBattery = currentTimeMillis;
				_info.isPowerExternal = stat_bar_data.isExternalPower;
				_info.voltage = stat_bar_data.voltage;
				_info.batteryPercentage = stat_bar_data.batteryPercentage;
				_info.temperature = stat_bar_data.temperature;
				_info.lastUpdateTimeFileName = currentTimeMillis;
				_info.fileName = stat_bar_data.fileName;
			}
			
			
		}

		
	}

	
	/**
	 * Empty, or containing "{}" anywhere, counts as no output messages. A null argument is not
	 * accepted.
	 */
	public boolean isEmptyOutputMessages(String outputMessages)
	{	
		if(outputMessages.length() == 0)
			return true;
		if(outputMessages.indexOf("{}") != -1)
			return true;
		return false;
	}
	
	/**
	 * Out-of-range indexes are ignored. The cached icon and text are updated even with no
	 * activity, while views change only when a value differs or the slot's first-time flag is set.
	 * `new_text` must be non-null.
	 */
	public void setStatusBarIcon(int status_bar_icon_index, int new_icon, String new_text)
	{
		if(status_bar_icon_index < 0 || status_bar_icon_index >= _status_bar_icons.length)
			return;
		
		StatusBarIcon icon = _status_bar_icons[status_bar_icon_index];
		boolean firsttime = _status_bar_icons_firsttime[status_bar_icon_index];
		if(new_icon != icon.cur_icon_id || firsttime)
		{
			icon.cur_icon_id = new_icon;
			if(_activity != null)
			{
				ImageView iv = (ImageView)_activity.findViewById(icon.icon_resource_id);
				if(iv != null) 
				{
					iv.setImageResource(icon.cur_icon_id);
				}
			}
		}
		if(!new_text.equals(icon.cur_text) || firsttime)
		{
			icon.cur_text = new_text;
			if(_activity != null)
			{
				TextView tv = (TextView)_activity.findViewById(icon.text_resource_id);
				if(tv != null) 
				{
					tv.setText(icon.cur_text);
				}
			}
		}
		_status_bar_icons_firsttime[status_bar_icon_index] = false;
	}
	
	/**
	 * Sets the color on every call, without comparing it to the current one.
	 */
	public void setStatusBarTextColor(int status_bar_icon_index, int color)
	{
		if(status_bar_icon_index < 0 || status_bar_icon_index >= _status_bar_icons.length)
			return;
		
		StatusBarIcon icon = _status_bar_icons[status_bar_icon_index];
		if(_activity != null)
		{
			TextView tv = (TextView)_activity.findViewById(icon.text_resource_id);
			if(tv != null) 
				tv.setTextColor(color);
		}
	}
	
	/**
	 * Redraws the solution image in place without changing its resource.
	 */
	public void updateSolutionIcon()
	{
		if(_activity != null)
		{
			ImageView iv = (ImageView)_activity.findViewById(_status_bar_icons[0].icon_resource_id);
			if(iv != null) 
				iv.invalidate();
		}
	}

	/**
	 * True from startTimer until stop or finalize clears the timer.
	 */
	public boolean isUpdateThreadRun() {
		return _timer != null;
	}
	
	/**
	 * Reuses the finalize cleanup; anything thrown is only printed.
	 */
	public void stop()
	{
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Does nothing while a timer exists. Otherwise it rebuilds a handler on the calling thread if
	 * needed and restarts polling with the overrun state reset.
	 */
	public void startAgain()
	{
		if(_timer == null)
		{
			_timer_canceled = false;
			if(_update_status_bar_handler == null)
				_update_status_bar_handler = createUpdateStatusBarHandler();
			startTimer();
		}
	}

	public void setIsOnMap(boolean isOnMap)
	{
		this.isOnMap = isOnMap;
	}

}
