/*
 * Shows a receiver spectrum plot and lets the user choose which spectrum output the receiver
 * should send. onResume registers the activity as the receiver's spectrum listener, reads the
 * output flags, names, start frequencies and steps, fills the spinner, and preselects the first
 * output flagged "yes". Start sends a spectrum request plus a one-hot flag array. A 500 ms timer
 * then posts redraws to the main thread through a Handler. A non-null _updateGraphTimer means a
 * sweep is running. Stop, or spectrumArrived when addSpectrum returns true, cancels that timer and
 * restores the button label. closeActivity clears the listener and cancels both timers.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SpectrumListener;
import com.eldenia.communication.receivermessages.ReceiverMessage_Sp3;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SpectrumActivity extends JavadActivity implements SpectrumListener {

	public int _mask = -1;
	public Timer _timer;
	public boolean _timer_canceled;
	public Handler _update_table_handler;
	
	/**
	 * Parallel arrays indexed by spinner position. Each one is bounds-checked separately before it
	 * is indexed, because their lengths come from separate receiver calls.
	 */
	public String[] _spectrumOuts;
	public double[] _spectrumFrq0;
	public double[] _spectrumStep;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_spectrum);
	}
	
	@Override 
	public void onResume() {
		super.onResume();

		final ReceiverModel receiver = ReceiverModel.getInstance();
		receiver.disableMessagesForStatusBar();
        receiver.setSpectrumListener(this);
		_spectrumOuts = receiver.getSpectrumOuts();
		String[] spectrumNames = receiver.getSpectrumNames();
		_spectrumFrq0 = receiver.getSpectrumFreq0();
		_spectrumStep = receiver.getSpectrumSteps();

		Spinner spinner = (Spinner)findViewById(R.id.spinnerS);
		if (spectrumNames != null && spectrumNames.length > 0) {
			setSpinnerAdapter( spinner, new ArrayList<String>(Arrays.asList(spectrumNames)));
		}

		// Index of the first output whose flag is exactly "yes", e.g. {"no","yes","yes"} gives 1.
		// It stays -1 when none match, and then neither a selection nor an item listener is set.
		int activeSpectrum = -1;
		if (_spectrumOuts != null && _spectrumOuts.length > 0) {
			for (int i = 0; i < _spectrumOuts.length; ++i) {
				if (_spectrumOuts != null && _spectrumOuts[i].equals("yes")) {
					activeSpectrum = i;
					break;
				}
			}
		}
		
		// Picking an item only retunes the plot's frequency axis. The receiver is not contacted
		// until Start is pressed.
		if (activeSpectrum >= 0 && spectrumNames != null && activeSpectrum < spectrumNames.length) {
			spinner.setSelection(activeSpectrum);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        	if (position >= 0 && _spectrumFrq0 != null && position < _spectrumFrq0.length && _spectrumStep != null && position < _spectrumStep.length) {
						DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
						spectrumView.setFreqs(_spectrumFrq0[position], _spectrumStep[position]);
		        	}
		        }

		        @Override
		        public void onNothingSelected(AdapterView<?> parentView) {
		        }
		    });
		}
		
	    Button startSpectrum = (Button)findViewById(R.id.buttonStart);
	    startSpectrum.setOnClickListener(new View.OnClickListener() {
	    	@Override 
	    	public void onClick(View arg0) {
	    		// Stop ends the running sweep as its completion does. Otherwise polling starts and
	    		// the label changes only when both receiver requests succeed.
	    		if (_updateGraphTimer != null) {
	    			_updateGraphTimer.cancel();
	    			_updateGraphTimer = null;
	    			((Button)findViewById(R.id.buttonStart)).setText(R.string.button_start_spectrum);
	    		}
	    		else if (setSpectrumOut()) {
	    			startUpdateSpectrumGraphTimer();
	    			Button startSpectrum = (Button)findViewById(R.id.buttonStart);
	    			startSpectrum.setText(R.string.button_stop_spectrum);
	    		}
	    	}
	    });
	    
	    
		final View refreshButton = findViewById(R.id.buttonRefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
					spectrumView.invalidate();
				}
			}
		);
		
		final View plusButton = findViewById(R.id.plusButton);
		plusButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
					spectrumView.zoomIn();
					spectrumView.invalidate();
					updateZoomButtons();
				}
			}
		);
		final View minusButton = findViewById(R.id.minusButton);
		minusButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
					spectrumView.zoomOut();
					spectrumView.invalidate();
					updateZoomButtons();
				}
			}
		);
		updateZoomButtons();
	}
	
	public void updateZoomButtons() {
		DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
		boolean canZoomIn = spectrumView.canZoomIn();
		boolean canZoomOut = spectrumView.canZoomOut();
		findViewById(R.id.plusButton).setEnabled(canZoomIn);
		findViewById(R.id.minusButton).setEnabled(canZoomOut);
	}
	
	public boolean setSpectrumOut() {
		Spinner spectrumSpinner = (Spinner)findViewById(R.id.spinnerS);
		// AdapterView returns -1 when nothing is selected, e.g. with an empty adapter. In that
		// case nothing is sent and false is returned without a toast.
		int activeSpectrum = spectrumSpinner.getSelectedItemPosition();
		
			if (activeSpectrum >= 0 && _spectrumOuts != null && _spectrumOuts.length != 0) {
				// One-hot flag array as long as the receiver's output list. With three outputs and
				// position 1 it becomes {"no","yes","no"}. If the position is past the end, every
				// entry stays "no".
				String[] outs = new String[_spectrumOuts.length];
				for (int i = 0; i < outs.length; ++i) {
					outs[i] = "no";
				}
				if (activeSpectrum < _spectrumOuts.length) {
					outs[activeSpectrum] = "yes";
				}
				
				if (activeSpectrum >= 0 && _spectrumFrq0 != null && activeSpectrum < _spectrumFrq0.length && _spectrumStep != null && activeSpectrum < _spectrumStep.length) {
					DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
					spectrumView.setFreqs(_spectrumFrq0[activeSpectrum], _spectrumStep[activeSpectrum]);
				}
				
				final ReceiverModel receiver = ReceiverModel.getInstance();
				// Both requests always run, and their results are combined afterwards, so a
				// failing first call does not skip the second.
				boolean res1 = receiver.requestSpectrum();
				boolean res2 = receiver.setSpectrumOut(outs);
				if (res1 && res2) {
					return true;
				}
		
				// Reached when either request fails. The button label is left as Start and no
				// timer is created.
				showToastLong( __("Can't start spectrum!"));
				
			}
			return false;
	}
	
	public Handler _updateGraphHandler;
	public Timer _updateGraphTimer;
	/**
	 * Calling this again while the timer exists does nothing. The Handler is created on the
	 * calling UI thread, so everything posted to it runs there.
	 */
	public void startUpdateSpectrumGraphTimer() {
		if (_updateGraphHandler == null) {
			_updateGraphHandler = new Handler();
		}
		
		if (_updateGraphTimer == null) {
			TimerTask task = new TimerTask() {
				// The Timer thread must not touch views, so it only posts a redraw. The field is
				// read once into a local so a concurrent null cannot be dereferenced after the
				// check.
				public void run() {
					final Handler updateGraphHandler = _updateGraphHandler;
					if (updateGraphHandler != null) {
						updateGraphHandler.post(new Runnable() {
							public void run() { 
								updateSpectrumGraph();
							}
						});
					}
				} 
			};
			_updateGraphTimer = new Timer();
			// The first tick fires immediately and then every 500 ms. The direct call draws once
			// more without waiting for the post.
			_updateGraphTimer.schedule(task, 0, 500);
			updateSpectrumGraph();
		}
	}
	
	public void updateSpectrumGraph() {
		DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
		spectrumView.invalidate();
	}
	
	@Override
	public void closeActivity () {
		// closeActivity cancels the timers and clears the listener registered in onResume, so no
		// further redraws or relabels are triggered.
		_timer_canceled = true;
		if (_timer != null) { 
			_timer.cancel();
			_timer = null;
		}
		
		ReceiverModel receiver = ReceiverModel.getInstance();
		if (receiver != null) {
			receiver.setSpectrumListener(null);
		}
		
		_update_table_handler = null;
		if (_updateGraphTimer != null) {
			_updateGraphTimer.cancel();
			_updateGraphTimer = null;
		}
	}

	@Override
	public void spectrumArrived(ReceiverMessage_Sp3 msg) {
		DrawSpectrum spectrumView = (DrawSpectrum)findViewById(R.id.drawSpectrum);
		if (spectrumView.addSpectrum(msg)) {
			if (_updateGraphTimer != null) {
				final Handler updateGraphHandler = _updateGraphHandler;
				if (updateGraphHandler != null) {
					updateGraphHandler.post(new Runnable() { 
						public void run() {
							final Timer updateGraphTimer = _updateGraphTimer;
							if (updateGraphTimer != null) {
								updateGraphTimer.cancel();
								_updateGraphTimer = null;
								final Button startSpectrum = (Button)findViewById(R.id.buttonStart);
								startSpectrum.setText(R.string.button_start_spectrum);
							}
						}
					});
				}
			}
		}
	}
}
