/*
 * Shows the receiver's power readings in a six-row table. It also lets the user change charging
 * mode, serial-port power output and low power mode, or power off or sleep the receiver. Each
 * onResume starts a one-second Timer whose background task reads the power info string into
 * _powerInfo under _powerInfoMutex. The task then posts messages to _update_table_handler, which
 * redraws the table on the UI thread and, until _isControlsUpdated is set, loads the current
 * settings into the controls. onPause calls closeActivity, which stops the timer and drops the
 * handler, so onResume rebuilds both.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class PowerActivity  extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_power);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.power);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared on every resume so the timer reloads the controls from the receiver, since
		// settings may have changed while paused.
		_isControlsUpdated = false;
		
		// 3. Power Off Button
		((Button) findViewById(R.id.buttonPowerOff)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ReceiverModel.getInstance().powerOff()) {
					showToastLong(__("Receiver is turned off"));
				}
				else {
					showToastLong(__("Power off failed"));
				}				
			}				
		});

		// 4. Sleep mode button
		((Button) findViewById(R.id.buttonSleepMode)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ReceiverModel.getInstance().sleepMode()) {
					showToastLong(__("Receiver is turned to sleep mode"));
				}
				else {
					showToastLong(__("Sleep mode failed"));
				}				
			}				
		});

		// A fresh String object serves as the lock guarding _powerInfo between the timer thread
		// and updateTable.
		_powerInfoMutex = new String("");
	
		// Runs on the thread that created it, so messages from the timer thread end up redrawing
		// views on the UI thread: 1 refreshes the table, 2 loads the settings into the controls.
		_update_table_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					updateTable();
				}
				if (msg.what == 2) {
					initControls();
				}
			}	
		};
		
		//////////////////////////////////////////////////////////////
		///////////////////// Start a timer //////////////////////////
		//////////////////////////////////////////////////////////////
		_timer_canceled = false;
		final PowerActivity self = this;
	    TimerTask t = new TimerTask() {
	    	@Override
	    	public void run() {
	    		// closeActivity sets this flag as well as cancelling the Timer, so a later run
	    		// exits without touching the receiver.
	    		if (_timer_canceled) {
                    cancel();
                    return;
	    		}
	    		
	    		// Update controls if needed
	    		Handler tableHandler = _update_table_handler;
	    		// Posted on each tick until initControls runs on the UI thread and sets
	    		// _isControlsUpdated.
	    		if (!_isControlsUpdated && tableHandler != null) {
	    			Message m = Message.obtain(tableHandler, 2);
	    			if (m != null) {
	    				m.sendToTarget();
	    			}
	    		}
	            // Read power info and update table
	    		ReceiverModel receiver = ReceiverModel.getInstance();
	    		// The read happens on the timer thread; this lock pairs with the one in
	    		// updateTable on the UI thread.
	    		synchronized(self._powerInfoMutex) {
	    			self._powerInfo = receiver.getPowerInfo();	    			
	    		}
	    		
		    	// Read again because closeActivity may have nulled the handler while getPowerInfo
		    	// was running.
		    	tableHandler = _update_table_handler;
		    	if (tableHandler != null) {
					// Send indicate change message
					Message m = Message.obtain(tableHandler, 1);
					if (m != null) {
						m.sendToTarget();
					}
				}
	    	}	
	    };
	    
	    _timer = new Timer();
	    _timer.schedule(t, 0, 1000);
	    
	    // Draws at once from whatever _powerInfo already holds; before any read it is null and
	    // every row is blanked.
	    updateTable();
	}


	/**
	 * Called through message 2. Reads the three settings from the receiver, then sets each control
	 * with its listener detached so that showing the stored value does not send it back to the
	 * receiver.
	 */
	public void initControls() {
		_isControlsUpdated = true;
		ReceiverModel receiver = ReceiverModel.getInstance();
		_chargingMode = receiver.getBatteryChargingMode();
		_isPowerOutput = receiver.getEnablePowerOutput();
		_isLowPower = receiver.getEnableLowPowerMode();
		
		// 1. Charging mode control (Spinner)
		Spinner cmSpinner = (Spinner) findViewById(R.id.spinnerBatteryChargingMode);
		cmSpinner.setOnItemSelectedListener(null);
		// "auto" maps to item 0; any other mode string shows item 1, which the listener treats as
		// "off".
		cmSpinner.setSelection(_chargingMode.equals("auto") ? 0 : 1);
		cmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
				String newModeSelected = position == 0 ? "auto" : "off";
				// A selection event that only repeats the shown mode sends nothing.
				if (position == (_chargingMode.equals("auto") ? 0 : 1))
					return;
				_chargingMode = newModeSelected;
				
				if (ReceiverModel.getInstance().setBatteryChargingMode(_chargingMode)) {
					showToastLong(__("Charging mode is set to ") + _chargingMode);
				}
				else {
					showToastLong(__("Changing mode set failed!"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});

		// 2. Power Output (checkbox)
		CheckBox poCheck = (CheckBox) findViewById(R.id.checkBoxPowerOutput);
		poCheck.setOnCheckedChangeListener(null);
		poCheck.setChecked(_isPowerOutput == 1);
		// A value of -1, also the field's initial value, disables the box.
		poCheck.setEnabled(_isPowerOutput == -1 ? false : true);
		poCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ignores a change that only matches the stored state, then records the new state
				// before calling the receiver.
				if (_isPowerOutput == (isChecked ? 1 : 0)) return;
				_isPowerOutput = isChecked ? 1 : 0;
				if (ReceiverModel.getInstance().setEnablePowerOutput(isChecked)) {
					showToastLong(__(isChecked ? "Power Output to serial ports has enabled" : "Power Output to serial ports has turned off"));
				}
				else {
					showToastLong(__("Power Output to serial ports failed!"));
				}				
			}
		});		
		
		// 3. Low Power Mode (checkbox)
		CheckBox lpmCheck = (CheckBox) findViewById(R.id.checkBoxLowPowerMode);
		lpmCheck.setOnCheckedChangeListener(null);
		lpmCheck.setChecked(_isLowPower == 1);
		lpmCheck.setEnabled(_isLowPower == -1 ? false : true);
		lpmCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (_isLowPower == (isChecked ? 1 : 0)) return;
				_isLowPower = isChecked ? 1 : 0;
				if (ReceiverModel.getInstance().setLowPowerMode(isChecked)) {
					showToastLong(__(isChecked ? "Low Power Mode has enabled" : "Low Power Mode has disabled"));
				}
				else {
					showToastLong(__("Low Power Mode change has failed!"));
				}				
			}
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		closeActivity();
	}
	
	/**
	 * Copies _powerInfo under the lock, using an empty string when it is null, and fills six
	 * title/value rows from it.
	 */
	public void updateTable() {

		String info = "";
		
		synchronized(_powerInfoMutex) {
			if (_powerInfo != null) {
				info = _powerInfo;
			}
		}
		
		updateControl(info, R.id.text11, R.id.text12, __("External"), "ext=");
		updateControl(info, R.id.text21, R.id.text22, __("Board"), "board=");
		updateControl(info, R.id.text31, R.id.text32, __("Battery A"), "a=");
		updateControl(info, R.id.text41, R.id.text42, __("Battery B"), "b=");
		updateControl(info, R.id.text51, R.id.text52, __("Charger"), "charger=");
		updateControl(info, R.id.text61, R.id.text62, __("Output"), "extports=");
	}
	
	/**
	 * Finds paramHeader in info and takes the text up to the next ',', '}' or '{', adding a volt
	 * suffix. Example: info "{ext=12.1,board=5.0}" with "board=" gives "5.0" plus the suffix. If
	 * the header is missing or no terminator follows it, both cells are blanked.
	 */
	public void updateControl(String info, int id1, int id2, String title, String paramHeader) {
		int charger = info != null ? info.indexOf(paramHeader) : -1;
		String res = "";
		
		if (charger >= 0) {
			int bStart = charger + paramHeader.length();
			for (int i = bStart; i < info.length(); ++i) {
				if (info.charAt(i) == ',' || info.charAt(i) == '}' || info.charAt(i) == '{') {
					res = info.substring(bStart, i) + __("V");
					break;
				}
			}
		}
		
		TextView title_ctrl = (TextView) findViewById(id1);
		TextView val_ctrl = (TextView) findViewById(id2);
		
		if (title_ctrl == null || val_ctrl == null) return;
		
		if (res.length() > 0) {
			title_ctrl.setText(title);
			val_ctrl.setText(res);
		}
		else {
			title_ctrl.setText("");
			val_ctrl.setText("");
		}
	}
	
	@Override
	public void closeActivity() {
		// The flag stops any later run of the task, and nulling the handler keeps a running task
		// from posting to it.
		_timer_canceled = true;
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		_update_table_handler = null;
	}

	public Handler _update_table_handler;
	public Timer _timer;
	public boolean _timer_canceled;	
	public String _powerInfo;
	public Object _powerInfoMutex = "";
	public boolean _isControlsUpdated = false;
	public String _chargingMode = "";
	/**
	 * -1, 0 or 1 as read from the receiver; 1 checks the box and -1 disables it.
	 */
	public int _isPowerOutput = -1;
	public int _isLowPower = -1;
}
