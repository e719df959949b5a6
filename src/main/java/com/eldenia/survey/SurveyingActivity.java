/*
 * Shows the settings and progress of a running survey, and ends it. onResume fills the labels from
 * the SurveySettings singleton. It then starts a one-second Timer whose task posts
 * _elapsedTimeRunnable through _elapsedTimeHandler. That runnable refreshes the time, epoch and
 * log-history views, and calls stopSurvey once the remaining time runs out. stopSurvey can also
 * come from the close-file dialog; it runs closeActivity, which cancels the timer, drops the
 * handler and undoes the receiver log-history setup, then finishes with RESULT_OK. The back button
 * instead finishes with RESULT_CANCELED without stopping the survey.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_LH;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SurveyingActivity extends JavadActivity
{
	public StatusBarUpdater 		_status_bar_updater;
	public Timer 					_elapsedTimeTimer;
	public Handler 					_elapsedTimeHandler;
	public Runnable 				_elapsedTimeRunnable;
	/**
	 * Counter tested modulo 10 in the per-second runnable to decide whether the log-history chart
	 * is refreshed on that tick.
	 */
	public int 						_t = 0;
	
	
	/**
	 * Reset in onResume and checked first in stopSurvey, so the timer and the close-file dialog
	 * cannot run the stop sequence twice.
	 */
	public boolean					_isSurveyingStoped; // set once the survey has been stopped
	public DrawLogHistory			_drawLH;
	public String 					_event_name;
	public int						_elevation_mask;
	
	public Handler _h2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_surveying);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		_status_bar_updater = StatusBarUpdater.getInstance();
		_status_bar_updater.connectToActivity(this, null);

		_isSurveyingStoped = false;
		
		SurveySettings projSettings = SurveySettings.getInstance();
		
		TextView textSurveyType = (TextView)findViewById(R.id.textSurveyType2);
		
		// Any survey type not matched below leaves the label empty.
		if (projSettings._surveyType == SurveySettings.SurveyType.STATIC)
			textSurveyType.setText(getString(R.string.static_t));
		else if (projSettings._surveyType == SurveySettings.SurveyType.TRAJECTORY )
			textSurveyType.setText(getString(R.string.trajectory));
		else if (projSettings._surveyType == SurveySettings.SurveyType.STOP_AND_GO)
			textSurveyType.setText(getString(R.string.stop_and_go));
		else if (projSettings._surveyType == SurveySettings.SurveyType.RTK)
			textSurveyType.setText(__("RTK"));
		else
			textSurveyType.setText("");

		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		
		((TextView)findViewById(R.id.textFileName2)).setText(projSettings._fileName);
		((TextView)findViewById(R.id.textSiteDescription2)).setText(projSettings._pointDescription);
		
		((TextView)findViewById(R.id.textAntennaId2)).setText(projSettings.getAntennaID(false));
		((TextView)findViewById(R.id.textAntennaHeight2)).setText(
				caf.antennaHeightToLongString(projSettings.getAntennaID(false), projSettings.getAntennaHeight(false),
						((projSettings.getAntennaHeightType(false) == SurveySettings.AntennaHeightType.SLANT) ? true : false),
								projSettings.getAntenaVerticalHeightOffset(false)));
		
		SurveyModel surveyModel = SurveyModel.getInstance();
		// Trajectory surveys have no fixed occupation, so both labels are blanked; otherwise the
		// RTK or post-processing occupation time is shown, chosen by _isRTKMode.
		if (projSettings._surveyType != SurveySettings.SurveyType.TRAJECTORY)
		{
			((TextView)findViewById(R.id.textOccupationTime)).setText(getString(R.string.occupation_time));
			((TextView)findViewById(R.id.textOccupationTime2)).setText(surveyModel.
					formatTime(this, projSettings._isRTKMode ? projSettings._occupationTimeRTK : projSettings._occupationTimePP));
		} else {
			((TextView)findViewById(R.id.textOccupationTime)).setText("");
			((TextView)findViewById(R.id.textOccupationTime2)).setText("");
		}
		
		// The rate is a period in seconds: above 1 s it prints as seconds, otherwise as a
		// frequency, e.g. 0.2 gives "5Hz" and 1.0 gives "1Hz".
		double sec = projSettings._isRTKMode ? projSettings._PortLoggingRate : projSettings._FileLoggingRate; 
		if (sec > 1.0)
			((TextView)findViewById(R.id.textLoggingRate2)).setText(String.format(__("%.0fsec"), sec));
		else
			((TextView)findViewById(R.id.textLoggingRate2)).setText(String.format(__("%.0fHz"), 1.0 / sec));
		
		
		updateElevationMask();
		
		// Timer to update elapsed and remain times 
		_elapsedTimeTimer = new Timer();
		// Created in onResume, so it belongs to the UI thread; posting through it lets the Timer
		// thread's ticks touch views safely.
		_elapsedTimeHandler = new Handler();
		
		_elapsedTimeRunnable = new Runnable() {
			
			@Override
			public void run() {
				SurveyModel surveyModel = SurveyModel.getInstance();
				SurveySettings projSettings = SurveySettings.getInstance();
				
				// Elapsed time
				long diffMilisec = surveyModel.getTimeDifference();
				
				// Remain time
				long remainTime = surveyModel.getRemainTime();
				
				// Epochs
				long epochs = 0;
				double loggingRate = projSettings._isRTKMode ? projSettings._PortLoggingRate : projSettings._FileLoggingRate;
				// Epochs are elapsed time divided by the rate period, e.g. 10000 ms at 0.2 s gives
				// 50; the check avoids dividing by zero.
				if (loggingRate > 0)
					epochs = (int)(diffMilisec/(loggingRate * 1000.0));

				// Set value for remain or elapsed time
				TextView textTime = ((TextView)findViewById(R.id.textTime));

				// If trajectory than show elapsed time, otherwise show remain time  
				if (SurveySettings.getInstance()._surveyType == SurveySettings.SurveyType.TRAJECTORY)
				{
					String sdiff = surveyModel.getTimeDifferenceString(SurveyingActivity.this, diffMilisec);
					textTime.setText(getString(R.string.elapsed_time)+" "+sdiff);
				} else {
					String strRemainTime = surveyModel.getTimeDifferenceString(SurveyingActivity.this, remainTime);
					if (surveyModel.isOccupationTimeUntillStoppedManually())
						textTime.setText(__("Until Stopped Manually"));
					else{
						textTime.setText(getString(R.string.remain)+" "+strRemainTime);
						
						// Skipped in "until stopped manually" mode; otherwise a negative remaining
						// time ends the survey from the tick itself.
						if (remainTime < 0)		// If time is out then
							stopSurvey();
					}
				}
				
						
				((TextView)findViewById(R.id.textEpochs)).setText(""+epochs+" "+
									getString(R.string.epochs_collected2));

				if ((_t % 10) == 0) {
					
					ReceiverMessage_LH lastLogHistory = ReceiverModel.getInstance().getLastLogHistory();
					
					if (lastLogHistory != null && lastLogHistory.isOK) {
						// The chart is redrawn only when setData reports that the new log-history
						// message should change it.
						if (_drawLH.setData(lastLogHistory)) {
							_drawLH.invalidate();
						}
					}

				}
			}
		};
		
		// Runs at once and then every 1000 ms on the Timer's own thread; reading the handler into
		// a local means ticks after closeActivity nulls it post nothing.
		_elapsedTimeTimer.schedule(new TimerTask() {
		@Override
		public void run() {
			Handler handler = _elapsedTimeHandler;
			if (handler != null)
				handler.post(_elapsedTimeRunnable);
			}
		}, 0, 1000);
		
		
		((Button)findViewById(R.id.buttonCloseFile)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SurveyingActivity.this);

				alert.setTitle(__("Stop Survey"));
				alert.setMessage(__("Do you want to stop survey and close the file?"));

				// Only the positive button stops; the negative button just dismisses, so the
				// survey continues.
				alert.setPositiveButton(__("Close file"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						stopSurvey();
					}
				});
				alert.setNegativeButton(__("Continue survey"), null);
				alert.show();
			}
		});
		
		Button eventButton = (Button)findViewById(R.id.buttonEvent);
		eventButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventSurvey();
			}
		});

		// Events are written only during trajectory surveys; INVISIBLE keeps the button's layout
		// space so the screen does not shift.
		boolean isTrajectory = (projSettings._surveyType == SurveySettings.SurveyType.TRAJECTORY);
		eventButton.setEnabled(isTrajectory);
		eventButton.setVisibility(isTrajectory ? View.VISIBLE : View.INVISIBLE);
		
		hideSoftKeyboard();

		// Paired with disableLoggingHistory in closeActivity; 30 is also passed to DrawLogHistory
		// below.
		ReceiverModel.getInstance().enableLoggingHistory(30);

		LinearLayout layLH = (LinearLayout)findViewById(R.id.layoutLogHistory);
		if (layLH != null) {
			layLH.removeAllViews();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int w = displaymetrics.widthPixels;
			int h = displaymetrics.heightPixels; 
			// Landscape when wider than tall; the chart height then comes from the screen size
			// class, not from the real display height.
			boolean liner = w > h;
			if (isVerySmallScreen())
				h = 150; 
			else if (isSmallScreen())
				h = 250;
			else
				h = 450; 
			_drawLH = new DrawLogHistory(this, w, h, liner, isBlackTheme(), 30L);
			_drawLH.setBackgroundColor(isBlackTheme() ?  0xff000000 : 0xffffffff);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
			layLH.addView(_drawLH, lp);
		}
	}
	
	/**
	 * Writes an event under the current name, starting from "EVENT01". Only on success does the
	 * name advance via generateNextSiteName, so a failed write is retried with the same name.
	 * Returns whether the write succeeded.
	 */
	public boolean eventSurvey() {
		// generate EVENT name
		if (_event_name == null || _event_name.length() == 0)
			_event_name = "EVENT01";
		
		if (ReceiverModel.getInstance().writeEventEvents(_event_name)) {
			Toast.makeText(this, String.format(__("Event %s is written ok"), _event_name), Toast.LENGTH_LONG).show();
			
			_event_name = SurveySettings.generateNextSiteName(_event_name);
			return true;
		} else
			Toast.makeText(this, __("Can't write event!"), Toast.LENGTH_LONG).show();
			
		return false;
	}
	
	@Override
	public void closeActivity()
	{		
		// Each resource is released and nulled under a null check, so this is safe to call more
		// than once.
		if (_elapsedTimeTimer != null)
		{
			_elapsedTimeTimer.cancel();
			_elapsedTimeTimer = null;
		}
		
		if (_elapsedTimeHandler != null)
		{
			_elapsedTimeHandler.removeCallbacks(_elapsedTimeRunnable);
			_elapsedTimeHandler = null;
		}

		
		if (_status_bar_updater != null) {
			_status_bar_updater.disconnectFromActivity();
			_status_bar_updater = null;
		}
		
		ReceiverModel.getInstance().disableLoggingHistory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.surveying_main);
	}
	
	/**
	 * Reads the elevation mask off the UI thread, then posts the label update through _h2, created
	 * here on the calling thread so the view is touched on that thread.
	 */
	public void updateElevationMask() {
		
		_h2 = new Handler();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				_elevation_mask = ReceiverModel.getInstance().getElevationMask();

				
				_h2.post(new Runnable() {
					
					@Override
					public void run() {
						((TextView)findViewById(R.id.textElevationMask2)).setText(""+_elevation_mask);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Clears the session flag and stops any receiver log file before closeActivity and finish; the
	 * early return makes repeated calls no-ops.
	 */
	public void stopSurvey() {
		if (_isSurveyingStoped == true)
			return;

		_isSurveyingStoped = true;
		
		SurveySettings projSettings = SurveySettings.getInstance();
		projSettings._isInSession = false; 
		
		// Stop logging to the receiver file
		if (ReceiverModel.getInstance().getReceiverLogFileName().length() > 0)
			ReceiverModel.getInstance().stopReceiverFile();

		closeActivity();
		
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		
		super.onBackPressed();
	}
}
