/*
 * Shows a table with one row per secsPeaks entry from the receiver, refreshed every three seconds
 * while the screen is shown. onResume calls enableSC, then starts a Timer whose task sends message
 * 1 to a main-thread Handler that calls updateTable. updateTable rebuilds all rows when their
 * count changed; otherwise it rewrites existing rows through updateRowWithSat. Each row shows both
 * peaks' SNR above noise level, range and Doppler, plus their differences. closeActivity raises
 * the cancel flag, stops the timer, drops the handler and calls disableSC.
 */
package com.eldenia.survey;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.secsPeaks;
import com.eldenia.utils.JavadActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SpoofingActivity extends JavadActivity {

	public int _mask = -1;
	public Timer _timer;
	/**
	 * Set by closeActivity so that a tick already in flight cancels its task instead of posting.
	 */
	public boolean _timer_canceled;
	public Handler _update_table_handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_spoofing);
	}
	
	@Override 
	public void onResume() {
		super.onResume();

		final ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.disableMessagesForStatusBar();
	    receiver.enableSC();
	    
	    _mask = receiver.getElevationMask();
		
		// Created in onResume on the UI thread, so handleMessage, and with it every table update,
		// runs there. Only what == 1 triggers a refresh.
		_update_table_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					updateTable();
				}
			}
	    };
	    
	    _timer_canceled = false;
	    TimerTask task = new TimerTask() {
			@Override
			public void run() { 
				// The handler is read once. When the flag is set or the handler is gone, the task
				// cancels itself.
				Handler handler = _update_table_handler;
				if (!_timer_canceled && handler != null) {
					Message.obtain(handler, 1).sendToTarget();
				} else {
					cancel();
				}
			} 
		};
		_timer = new Timer();
		// Runs immediately and then every 3000 ms. The direct call fills the table without waiting
		// for the first message.
		_timer.schedule(task, 0, 3000);
		updateTable();
	}
	
	public void updateTable() {
		final ReceiverModel receiver = ReceiverModel.getInstance();
		secsPeaks[] satellites = receiver.getSC();
		if (satellites == null) {
			return;
		}
		
		TableLayout tableSat = (TableLayout)findViewById(R.id.tableSatellites);
		if (tableSat == null) {
			return;
		}
			
		int childCount = tableSat.getChildCount();

		// Child 0 is the header, so a table that matches the data has length + 1 children; e.g. 5
		// satellites need 6. Any other count, including an empty table, triggers a full rebuild
		// with theme-matched layouts.
		if (satellites.length != childCount - 1) {
			tableSat.removeAllViews();
			
			boolean isBlackTheme = isBlackTheme();
			
			LayoutInflater factory = LayoutInflater.from(this);
			final TableRow tableRowHeader = (TableRow) factory.inflate (isBlackTheme ? R.layout.spoofing_row_header_dark : R.layout.spoofing_row_header, null, false);
			tableSat.addView(tableRowHeader);
			
			for (int i = 0; i < satellites.length; ++i) {
				secsPeaks sat = satellites[i];
				final TableRow tableRow = (TableRow) factory.inflate (isBlackTheme ? R.layout.spoofing_row_dark : R.layout.spoofing_row, null, false);
				updateRowWithSat(tableRow, sat);
				tableSat.addView(tableRow);
			}
		} else {
			// When the count matches, row i shows satellite i - 1 and the existing views are
			// reused without inflating.
			for (int i = 1; i < tableSat.getChildCount(); ++i) {
				TableRow tableRow = (TableRow)tableSat.getChildAt(i);
				updateRowWithSat(tableRow, satellites[i - 1]);
			}
		}
	}
	
	public void updateRowWithSat(TableRow tableRow, secsPeaks sat) {
		
		{
			ImageView imageSat = (ImageView)tableRow.findViewById(R.id.sat_image);
			if (imageSat != null) {
				imageSat.setImageResource(imageResourceForSatellite(sat));
			}
		}
		
		// A peak counts as present only when its count exceeds 1. Bold marks present peaks, and
		// blue marks the number when both are present.
		boolean hasL1 = sat.peak1.count > 1;
		boolean hasL2 = sat.peak2.count > 1;
		boolean isBoth = hasL1 && hasL2;
		
		Typeface typeFaceNormal = Typeface.defaultFromStyle(Typeface.NORMAL);
		Typeface typeFaceBold = Typeface.defaultFromStyle(Typeface.BOLD);
		
		{
			TextView textNumber = (TextView)tableRow.findViewById(R.id.sat_textNumber);
			if (textNumber != null) {
				
				// System 0 shows "GPS" plus prn, e.g. prn 12 gives "GPS12". Any other system shows
				// "GLN" plus prn minus 8, e.g. prn 10 gives "GLN2".
				textNumber.setText("" + (sat.system == 0 ? ("GPS" + sat.prn) : ("GLN" + ( sat.prn - 8 ))));
				if (hasL1 || hasL2) {
					textNumber.setTypeface(typeFaceBold);
				} else {
					textNumber.setTypeface(typeFaceNormal);
				}
				textNumber.setTextColor(isBoth ? Color.BLUE : Color.BLACK);	
			}
		}
		
		{
			TextView textSNR1 = (TextView)tableRow.findViewById(R.id.sat_textSNR1);
			if (textSNR1 != null) {
				// SNR is shown relative to nioselevel, e.g. snr 45 with nioselevel 12 gives "33".
				textSNR1.setText(String.format(Locale.US, "%d", sat.peak1.snr - sat.nioselevel));
				textSNR1.setTypeface(hasL1 ? typeFaceBold : typeFaceNormal);
			}
		}
		
		{
			TextView textRange1 = (TextView)tableRow.findViewById(R.id.sat_textRange1);
			if (textRange1 != null) {
				// Scaled by 10 / 1000 to two decimals, e.g. range 1234 gives "12.34".
				textRange1.setText(String.format(Locale.US, "%.2f", sat.peak1.range * 10 / 1e3));
				textRange1.setTypeface(hasL1 ? typeFaceBold : typeFaceNormal);
			}
		}
		
		{
			TextView textDoppl1 = (TextView)tableRow.findViewById(R.id.sat_textDoppl1);
			if (textDoppl1 != null) {
				textDoppl1.setText(String.format(Locale.US, "%d", sat.peak1.doppler));
				textDoppl1.setTypeface(hasL1 ? typeFaceBold : typeFaceNormal);
			}
		}
		
		{	
			TextView textSNR2 = (TextView)tableRow.findViewById(R.id.sat_textSNR2);
			if (textSNR2 != null) {
				textSNR2.setText(String.format(Locale.US, "%d", sat.peak2.snr - sat.nioselevel));
				textSNR2.setTypeface(hasL2 ? typeFaceBold : typeFaceNormal);
			}
		}
		
		{
			TextView textRange2 = (TextView)tableRow.findViewById(R.id.sat_textRange2);
			if (textRange2 != null) {
				textRange2.setText(String.format(Locale.US, "%.2f", sat.peak2.range * 10 / 1e3));
				textRange2.setTypeface(hasL2 ? typeFaceBold : typeFaceNormal);
			}
		}

		{
			TextView textDoppl2 = (TextView)tableRow.findViewById(R.id.sat_textDoppl2);
			if (textDoppl2 != null) {
				textDoppl2.setText(String.format(Locale.US, "%d", sat.peak2.doppler));
				textDoppl2.setTypeface(hasL2 ? typeFaceBold : typeFaceNormal);
			}
		}
		
		{
			TextView textRange = (TextView)tableRow.findViewById(R.id.sat_textdRange);
			if (textRange != null) {
				// Difference of the two scaled ranges, e.g. 1234 and 1200 give 12.34 - 12.00 =
				// "0.34".
				textRange.setText(String.format(Locale.US, "%.2f", 10 * sat.peak1.range / 1e3 - 10 * sat.peak2.range / 1e3));
			}
		}
		
		{
			TextView textDoppl = (TextView)tableRow.findViewById(R.id.sat_textdDoppl);
			if (textDoppl != null) {
				textDoppl.setText(String.format(Locale.US, "%d", sat.peak1.doppler - sat.peak2.doppler));
			}
		}

		{
			TextView textN = (TextView)tableRow.findViewById(R.id.sat_textN);
			if (textN != null) {
				textN.setText(String.format(Locale.US, "%d", sat.nioselevel));
			}
		}
	}
	
	public int imageResourceForSatellite(secsPeaks sat) {
		// Any system other than 0 gets the sat_glns image.
		if (sat.system == 0) {
			return R.drawable.sat_gps;
		}
		return R.drawable.sat_glns;		
	}
	
	@Override
	public void closeActivity () {
		// The flag is set before the timer is cancelled, and the handler is nulled, so a tick
		// still running finds nothing to post to.
		_timer_canceled = true;
		if (_timer != null) { 
			_timer.cancel();
			_timer = null;
		}
		_update_table_handler = null;
		final ReceiverModel receiver = ReceiverModel.getInstance();
		if (receiver != null) {
		    receiver.disableSC();
		}
	}

}
