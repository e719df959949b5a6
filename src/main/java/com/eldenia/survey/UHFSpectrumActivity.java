/*
 * Runs a UHF spectrum scan on one receiver modem and redraws a spectrum view as samples arrive.
 * The user picks a 10 MHz band in the spinner. The start button then stores the band's lower edge,
 * sets the draw view to 25 steps of 400 kHz, and starts a one-second timer together with a scan
 * request through the shared ReceiverModel instance. Each timer tick redraws on the UI handler,
 * and until the first spectrum message arrives it also shows the modem's mode and state in a
 * progress dialog. When an incoming message's frequency reaches the end of the range, the scan is
 * stopped through the handler. The timer field acts as the "scan running" flag that the button
 * toggle, start and stop all check.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.UHFSpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_ms;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class UHFSpectrumActivity extends JavadActivity implements UHFSpectrumListener, DialogInterface.OnCancelListener {

	// constants
	public final int _freqCount = 25;
	/**
	 * Step between scanned frequencies in Hz; 25 steps span 10,000,000 Hz, exactly one spinner
	 * band.
	 */
	public final int _stepFreq = 400000;

	// settings
	public int _freq0;
	/**
	 * Only the first character is sent as the modem id; when this is null or empty, 'c' is used.
	 */
	public String _modem;

	public String[] _uhfBandNames;
	/**
	 * Lower band edges in Hz, index-aligned with _uhfBandNames so the spinner position picks the
	 * band start.
	 */
	public int[] _uhfBand0;

	// internal values
	public Handler _updateGraphHandler;
	/**
	 * Non-null only while a scan runs; the start button, stopUHFSpectrumScan and
	 * uhfSpectrumArrived read it as the running flag.
	 */
	public Timer _updateGraphTimer;
	/**
	 * Cleared on each start and set by uhfSpectrumArrived; while false, each timer tick polls the
	 * modem state into the progress dialog.
	 */
	public boolean _messageMsArrived = false;

	/**
	 * Non-null only while shown; closeProgressDialog nulls it so that showProgressDialog can
	 * create a new one.
	 */
	public ProgressDialog _progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_uhf_spectrum);

		ReceiverModel rm = ReceiverModel.getInstance();

		Intent intent = getIntent();
		_modem = "c";
		if(intent.hasExtra("Modem")) _modem = intent.getStringExtra("Modem");
	}

	@Override
	public void onResume() {
		super.onResume();

		ReceiverModel rm = ReceiverModel.getInstance();
		rm.disableMessagesForStatusBar();

		// Rebuilt on each resume before the spinner adapter is set, so setSpectrumSettings finds
		// them non-null.
		_uhfBandNames = new String[] {
				"410 - 420 Mhz", "420 - 430 Mhz", "430 - 440 Mhz",
				"440 - 450 Mhz", "450 - 460 Mhz", "460 - 470 Mhz"
		};
		_uhfBand0 = new int[] {
				410000000, 420000000, 430000000, 440000000, 450000000, 460000000
		};

		Spinner spinnerbaudRate = (Spinner) findViewById(R.id.spinnerS);
		ArrayList<String> baudList = new ArrayList<String>(Arrays.asList(_uhfBandNames));
		setSpinnerAdapter(spinnerbaudRate, baudList);
		spinnerbaudRate.setSelection(0);

		findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A live timer means a scan is running, so this press stops it; otherwise the scan
				// starts only if a valid band is selected.
				if (_updateGraphTimer != null) {
					UHFSpectrumActivity.this.stopUHFSpectrumScan();
				} else if (UHFSpectrumActivity.this.setSpectrumSettings() == true) {
					UHFSpectrumActivity.this.startUpdateSpectrumGraphTimer();
					((Button) findViewById(R.id.buttonStart)).setText(R.string.button_stop_spectrum);
				}
			}
		});

		findViewById(R.id.buttonRefresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).invalidate();
			}
		});

	}

	/**
	 * Copies the selected band's lower edge into _freq0 and passes start, step and count to the
	 * draw view; with no valid selection (position -1, for example) it shows a toast and returns
	 * false.
	 */
	public boolean setSpectrumSettings() {

		Spinner spinnerbaudRate = (Spinner) findViewById(R.id.spinnerS);
		int pos = spinnerbaudRate.getSelectedItemPosition();

		boolean success = false;

		if (pos >= 0 && _uhfBand0 != null && pos < _uhfBand0.length) {
			_freq0 = _uhfBand0[pos];
			success = true;
		}

		if (success) {
			((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).setFreqs(_freq0, _stepFreq, _freqCount);
		} else {
			showToastLong(__("Can't start spectrum!"));
		}

		return success;
	}

	public void startUpdateSpectrumGraphTimer() {
		_messageMsArrived = false;
		showProgressDialog();
		// Created on the calling UI thread; Timer tasks run on the Timer's own thread, so they
		// post through this handler to touch views.
		if (_updateGraphHandler == null)
			_updateGraphHandler = new Handler();

		// Prevents a second timer and a second scan request while one is active.
		if (_updateGraphTimer == null) {
			TimerTask doAsynchronousTask = new TimerTask() {
				public void run() {
					if (_updateGraphHandler != null) {
						_updateGraphHandler.post(new Runnable() {
							public void run() {

								// nothing received
								// need check connectivity
								if (_messageMsArrived == false)
									askModemState();

								updateSpectrumGraph();
							}
						});
					}
				}
			};
			_updateGraphTimer = new Timer();
			// First tick at once, then every 1000 ms.
			_updateGraphTimer.schedule(doAsynchronousTask, 0, 1*1000);

			// The timer is already set here, so on failure stopUHFSpectrumScan, which acts only
			// when the timer is non-null, undoes everything.
			boolean success = startUHFSpectrumScan();

			if(!success) {
				showToastLong(__("Can't start spectrum scan!"));
				stopUHFSpectrumScan();
			}

			updateSpectrumGraph();
		}
	}
	
	// send spectrum scan request for specified modem
	public boolean startUHFSpectrumScan() {
		// The listener is registered before the request so replies reach uhfSpectrumArrived.
		ReceiverModel rm = ReceiverModel.getInstance();
		rm.setUHFSpectrumListener(this);
		char modemId = 'c';
		if(_modem != null && _modem.length() > 0 )
			modemId = _modem.charAt(0);
		// For the 410 - 420 Mhz band this requests 410000000 to 420000000 in steps of 400000; the
		// highest band ends at 470000000, within int range.
		return rm.startUHFSpectrumScan(modemId, _freq0, _freq0 + _freqCount * _stepFreq, _stepFreq);
	}
	
	public void stopUHFSpectrumScan() {
		// This check makes stop idempotent: onCancel, closeActivity and the auto-stop may all call
		// it, and only the first call acts.
		if (_updateGraphTimer != null) {
			_updateGraphTimer.cancel();
			_updateGraphTimer = null;
			((Button) findViewById(R.id.buttonStart)).setText(R.string.button_start_spectrum);
			
			ReceiverModel rm = ReceiverModel.getInstance();
			rm.setUHFSpectrumListener(null);
			char modemId = 'c';
			if(_modem != null && _modem.length() > 0 )
				modemId = _modem.charAt(0);
			rm.stopUHFSpectrum(modemId);
			
			closeProgressDialog();
		}
	}

	/**
	 * Invalidating makes the view redraw from the spectrum data it has accumulated.
	 */
	public void updateSpectrumGraph() {
		((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).invalidate();
	}

	@Override
	public void closeActivity() {
		stopUHFSpectrumScan();
	}

	@Override
	public void uhfSpectrumArrived(final ReceiverMessage_ms rm) {
		// Once set, timer ticks stop polling the modem state.
		_messageMsArrived = true;
		// Dismissing is posted through the handler so it runs on the handler's UI thread.
		if (_progressDialog != null && _updateGraphTimer != null && _updateGraphHandler != null) {
			_updateGraphHandler.post(new Runnable() {
				public void run() {
					closeProgressDialog();
				}
			});
		}
		((DrawUHFSpectrum) findViewById(R.id.drawSpectrum)).addUHFSpectrum(rm);

		// stop automatically after scan 25 channels
		boolean done = (rm.frq >= _freq0 + _freqCount * _stepFreq);
		// Done when the frequency reaches the range end; for the 410 MHz band, a message at
		// 420000000 triggers the stop.
		if (done && _updateGraphTimer != null && _updateGraphHandler != null) {
			_updateGraphHandler.post(new Runnable() {
				public void run() {
					stopUHFSpectrumScan();
				}
			});
		}

	}

	/**
	 * Builds the progress text from the modem's mode and state and appends the modem error when
	 * the mode is "err"; getModemCurMode must not return null.
	 */
	public void askModemState() {
		char modem = 'c';
		if(_modem != null && _modem.length() > 0 )
			modem = _modem.charAt(0);
		ReceiverModel rm = ReceiverModel.getInstance();
		String mode = rm.getModemCurMode(modem);
		String status = rm.getModemState(modem);
		String msg = String.format(__("Modem mode %1$s (%2$s)"), mode, status);
		if (mode.equals("err")) {
			String error = rm.getModemError(modem);
			msg += "\n" + String.format(__("UHF radio error! (%s)"), error);
		}
		setProgressText(msg);
	}

	public void showProgressDialog() {
		// At most one dialog at a time, and none once the activity is finishing.
		if(_progressDialog == null && !isFinishing()) {
			ProgressDialog dlg = new ProgressDialog(this);
			// Back press and outside touches do nothing, so the Cancel button is the only way out.
			dlg.setCancelable(false);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg.setOnCancelListener(this);
			dlg.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Called explicitly because dismiss alone does not fire the cancel listener.
					onCancel(dialog);
					dialog.dismiss();
				}
			});
			_progressDialog = dlg;
			_progressDialog.setTitle(__("Starting..."));
			_progressDialog.show();
		}
	}

	public void setProgressText(String text) {
		if (_progressDialog != null) {
			_progressDialog.setMessage(text);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		stopUHFSpectrumScan();
	}

	public void closeProgressDialog() {
		if(_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

}
