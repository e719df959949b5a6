/*
 * Shows and edits the repeater settings of the modem that FindRepeaterActivity connected, fetched
 * through its static getHPTModem in onResume. Reading and applying each run on a new background
 * Thread that talks to the modem. Each thread then posts back to a Handler made on the UI thread
 * to fill the views or report the outcome, while a modal progress dialog covers the operation.
 * updateModemSettingsFromRadio reads parameters into _uhf, and updateModemInfoSettings and
 * updateModemSettings copy them into the widgets. applyModemSettings first rebuilds _uhf from the
 * widgets with checkAndSaveModemSettings and sends it only when that returns an empty message.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.HPTModem;
import com.eldenia.communication.ModemInfo;
import com.eldenia.communication.UHFModemParameters;
import com.eldenia.utils.Dbm2W;
import com.eldenia.utils.JavadActivity;

public class RepeaterActivity extends JavadActivity {

	public ProgressDialog _progressDialog = null;
	public HPTModem _modem;
	public UHFModemParameters _uhf;
	public ModemInfo _info;
	public Handler _h;
	public Handler _h2;
	/**
	 * When true, a read skips the parameter query and the settings widgets and only refreshes the
	 * info text.
	 */
	public boolean _isOnlyInfo;
	public boolean _isRover = true;
	/**
	 * Written by the apply thread and read by the Runnable it posts to the UI thread; starts as
	 * REPEATER_OK.
	 */
	public HPTModem.ERepeaterSetupResult _result = HPTModem.ERepeaterSetupResult.REPEATER_OK;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_repeater);
		


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (getIntent().hasExtra("BluetoothDevice")){
	        BluetoothDevice btdevice = (BluetoothDevice) getIntent().getParcelableExtra("BluetoothDevice");
	        // The modem is taken only when a device extra is present; otherwise _modem keeps its
	        // earlier value, and a null modem makes the read thread just close the dialog.
	        if (btdevice != null){
	        	_modem = FindRepeaterActivity.getHPTModem();
	        }
		}
		
		
		// Runs on every resume, so coming back to this screen reloads the settings from the radio;
		// the button listeners are also set again each time.
		this.updateModemSettingsFromRadio(false);
		Button buttonApply = (Button)this.findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				applyModemSettings();
			}
			
		});
		Button buttonCancel = (Button)this.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				navigateUpFromSameTask();
			}
			
		});
		Button buttonReadFromReceiver = (Button)this.findViewById(R.id.buttonReadFromReceiver);
		buttonReadFromReceiver.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				updateModemSettingsFromRadio(false);
			}
			
		});

	}
	public final void showUpdateProgress(String ttl){
		// Does nothing while a dialog is already open, so a second call keeps the first dialog and
		// its message.
		if (_progressDialog == null){
			
	        boolean isValidSaveInstance = true;
	        if (this.isFinishing()) isValidSaveInstance = false;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            if (this.isDestroyed()) isValidSaveInstance = false;
	        } else {
	            // the destroyed state cannot be checked here, so no dialog is shown
	            isValidSaveInstance = false;
	        }
	        
	        if (isValidSaveInstance){
	 
		        ProgressDialog b = new ProgressDialog(this);
		        b.setCancelable(false);
		        b.setCanceledOnTouchOutside(false);
		        b.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				_progressDialog = b;
				
				_progressDialog.setMessage(ttl);
				_progressDialog.show();
	        }
		}
	}
    public void closeProgressDialog(){
    	if (_progressDialog != null){
    		_progressDialog.dismiss();
    		_progressDialog = null;
		}
    }	
	@Override
	  public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		
	}
	@Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {

		this.closeProgressDialog();
		// Nulling _h makes a read still in progress skip its UI update, because the worker checks
		// _h before posting.
		_h = null;
		
		super.onSaveInstanceState(savedInstanceState);
	}
	public void updateModemSettingsFromRadio(boolean isOnlyInfo){
		showUpdateProgress(__("Reading setting..."));
		_isOnlyInfo = isOnlyInfo;
		_uhf = new UHFModemParameters();
		// new Handler() binds to the calling thread's Looper; this method is called from onResume
		// and from a click listener, both on the UI thread, so the posted Runnables run there.
		_h = new Handler();
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				// Without a modem the dialog is still closed, so the screen is not left covered.
				if (_modem==null) {
					if (_h != null) _h.post(new Runnable(){ @Override public void run() { closeProgressDialog(); } });
					return;
				}
				
				_modem.switchToCommandMode();
				
				if (_isOnlyInfo){
					_uhf = new UHFModemParameters();					
				} else {
					_uhf = _modem.getRepeaterParameters(true);
				}
				// A null result from the modem is replaced by an empty parameter set so that the
				// UI step has an object to read.
				if (_uhf == null) _uhf = new UHFModemParameters();
				if (_uhf.info != null){
					_uhf.info.fullinfo = _modem.getModemInfo();
				}
				
				if (_h != null)
				_h.post(new Runnable(){

					@Override
					public void run() {
						updateModemInfoSettings();
						if (!_isOnlyInfo){
							updateModemSettings();
						}
						closeProgressDialog();
					}
					
				});
			}
			
		});
		t.start();
		
	}
	public void updateModemInfoSettings(){
		if (_uhf == null || _uhf.info == null) return;
		TextView editText = (TextView) findViewById(R.id.textModemInfo);

		String modinfo = _uhf.info.fullinfo;
		// Text from the first "@00" on is dropped, except when it starts at index 0; for example
		// "A\r\nB@00x" becomes "A\tB" once the \r is removed and the \n is turned into a tab.
		int pos = modinfo.indexOf("@00");
		if (pos > 0) modinfo = modinfo.substring(0,pos);
		modinfo = modinfo.replace("\r", "");
		modinfo = modinfo.replace('\n', '\t');
		
		editText.setText(modinfo);
	}
	
	public void updateModemSettings(){
		if (_uhf == null) return;

		int freq = 0;
		int txfreq = 0;
		
		txfreq = _uhf.txfrequency;
		freq = _uhf.frequency;
		
		EditText et = (EditText) findViewById(R.id.editTxFrequency);
		et.setText("" + txfreq);
		et = (EditText) findViewById(R.id.editRxFrequency);
		et.setText("" + freq);
		EditText callsign = (EditText) findViewById(R.id.editCallSign);
		callsign.setText(_uhf.call_sign);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinnerOutputPower);
		// Power values map to spinner positions offset by 15: power 15 selects position 0 and
		// power 20 selects position 5; checkAndSaveModemSettings adds the same offset back.
		spinner.setSelection(_uhf.power-15);

		Spinner modSpin = (Spinner) findViewById(R.id.spinnerSimplexModulation);
		Spinner spacSpin = (Spinner) findViewById(R.id.spinnerSimplexSpaicing);
		// ms and ss stay -1 when the protocol is not one of the three simplex ones or the value
		// matches none of the cases below; both checkboxes then stay checked.
		int ms = -1,ss = -1;
		boolean scm = true;
		boolean fec = true;
		if (_uhf.protocol.equals("simrx") || _uhf.protocol.equals("simtx") || _uhf.protocol.equals("simrtr")){
	        if (_uhf.simplex_parameters.modulation.equals("dbpsk")){
	        	ms = 0;
	        } else
		    if (_uhf.simplex_parameters.modulation.equals("dqpsk")){
		    	ms = 1;
		    } else
		    if (_uhf.simplex_parameters.modulation.equals("d8psk")){
		    	ms = 2;
		    } else
		    if (_uhf.simplex_parameters.modulation.equals("d16qam")){
		    	ms = 3;
		    } 
		    // 6250, 12500, 20000 and 25000 map to positions 0 to 3, the same order
		    // checkAndSaveModemSettings uses when reading them back.
		    if (_uhf.simplex_parameters.channelSpacing == 6250){
		    	ss = 0;
		    } else 
		    if (_uhf.simplex_parameters.channelSpacing == 12500){
		    	ss = 1;
		    } else 
		    if (_uhf.simplex_parameters.channelSpacing == 20000){
		    	ss = 2;
		    } else 
		    if (_uhf.simplex_parameters.channelSpacing == 25000){
		    	ss = 3;
		    } 
		    fec = _uhf.simplex_parameters.fec;
		    scm = _uhf.simplex_parameters.scrambling;
		}
		modSpin.setSelection(ms);
		spacSpin.setSelection(ss);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkScrambling);
		checkBox.setChecked(scm);
		checkBox = (CheckBox) findViewById(R.id.checkFEC);
		checkBox.setChecked(fec);
	}
	/**
	 * Returns an empty string when every check passes, leaving a fresh _uhf filled from the
	 * widgets. Otherwise it returns the first error text found, and _uhf is left only partly
	 * filled.
	 */
	public String checkAndSaveModemSettings(){
		String ttl = "";
		_uhf = new UHFModemParameters();
		boolean isCorrectFreq;
		
		EditText et = (EditText) findViewById(R.id.editTxFrequency);
		try{
			// A non-numeric or empty field throws NumberFormatException and ends validation with
			// an error message.
			_uhf.txfrequency = Integer.parseInt(et.getText().toString());
			isCorrectFreq = true;
		} catch (NumberFormatException ee){
			ee.printStackTrace();
			ttl = __("Wrong TX frequecy!");
			return ttl;
		}
		et = (EditText) findViewById(R.id.editRxFrequency);
		try{
			_uhf.frequency = Integer.parseInt(et.getText().toString());
			isCorrectFreq = true;
		} catch (NumberFormatException ee){
			ee.printStackTrace();
			ttl = __("Wrong RX frequecy!");
			return ttl;
		}
		//check frequency if in range...
		if (_info != null){
			// With modem info known, both frequencies must lie within its min and max, both ends
			// included.
			isCorrectFreq = _uhf.txfrequency >= _info.minFrequency && _uhf.txfrequency <= _info.maxFrequency;
			if (!isCorrectFreq){
				ttl = __("Wrong TX frequency!")+"\n"+String.format(__("Frequency should be from %1$dHz to %2$dHz"),(long)_info.minFrequency,(long)_info.maxFrequency);
				return ttl;
			}
			isCorrectFreq = _uhf.frequency >= _info.minFrequency && _uhf.frequency <= _info.maxFrequency;
			if (!isCorrectFreq){
				ttl = __("Wrong RX frequency!")+"\n"+String.format(__("Frequency should be from %1$dHz to %2$dHz"),(long)_info.minFrequency,(long)_info.maxFrequency);
				return ttl;
			}
		} else {
			// Without modem info, each frequency must lie in 137 to 167 MHz or 406.1 to 470 MHz,
			// both ends included. The range quoted in either message is chosen by the RX frequency
			// alone: for example, RX 450000000 quotes 406100000 to 470000000 even for a TX error.
			isCorrectFreq = _uhf.txfrequency >= 137E6 && _uhf.txfrequency <= 167E6;
			boolean isHighFreq =  _uhf.txfrequency >= 406.1E6 && _uhf.txfrequency <= 470E6; 

			int minFreq = (_uhf.frequency>400E6?(int)406.1E6:(int)137.0E6);
			int maxFreq = (_uhf.frequency>400E6?(int)470.0E6:(int)167.0E6);
			
			if (!isCorrectFreq && !isHighFreq){
				ttl = __("Wrong TX frequency!")+"\n"+String.format(__("Frequency should be from %1$dHz to %2$dHz"),minFreq,maxFreq);
				return ttl;
			}
			isCorrectFreq = _uhf.frequency >= 137E6 && _uhf.frequency <= 167E6;
			isHighFreq =  _uhf.frequency >= 406.1E6 && _uhf.frequency <= 470E6; 
			if (!isCorrectFreq && !isHighFreq){
				ttl = __("Wrong RX frequency!")+"\n"+String.format(__("Frequency should be from %1$dHz to %2$dHz"),minFreq,maxFreq);
				return ttl;
			}

		}
		
		String callSign = "";
		callSign = ((EditText)this.findViewById(R.id.editCallSign)).getText().toString();
		// An empty call sign passes this loop; any char other than A-Z or 0-9, lower case
		// included, sets the message and stops the scan.
		for (char cc:callSign.toCharArray()){
			boolean isCapital = cc >= 'A' && cc <= 'Z';
			boolean isDigit = cc >= '0' && cc <= '9';
			
	        isCorrectFreq = isCapital || isDigit;
	        if (!isCorrectFreq){
	        	ttl = __("Wrong call sign (only numbers and capital chars are avaibale!)");
	        	break;
	        }
		}
		if (ttl.length() > 0) return ttl;
		_uhf.call_sign = callSign;
		
		Spinner spinner = (Spinner) findViewById(R.id.spinnerOutputPower);
		// Position 0 means 15, so position 3 gives 18; when modem info is known, the value is then
		// checked against its dBm limits.
		_uhf.power = spinner.getSelectedItemPosition()+15;
		if (_info != null){
			isCorrectFreq = _uhf.power >= _info.minDbm && _uhf.power <= _info.maxDbm;
			if (!isCorrectFreq){
				double maxW = Dbm2W.dbm2w(_info.maxDbm);
				double minW = Dbm2W.dbm2w(_info.minDbm);
				ttl = __("Wrong power!")+"\n"+String.format(__("Power should be from %1$.2fW(%2$ddBm) to %3$.2fW(%4$ddBm)"),
						minW,_info.minDbm,maxW,_info.maxDbm);
				return ttl;
			}
		}
		
		// test is fixed to "simrtr", so the simplex block always runs and the protocol saved is
		// always simrtr.
		String test = "simrtr";
		_uhf.protocol = "simrtr";
		if (test.equals("simtx") ||test.equals("simrx") || test.equals("simrtr")){
			Spinner modul = (Spinner)findViewById(R.id.spinnerSimplexModulation);
			spinner = modul;
			int ms = spinner.getSelectedItemPosition();
			// Positions outside 0 to 3 leave the modulation as the newly created
			// UHFModemParameters holds it.
			switch (ms){
			case 0:_uhf.simplex_parameters.modulation = "dbpsk";
				break;
			case 1:_uhf.simplex_parameters.modulation = "dqpsk";
				break;
			case 2:_uhf.simplex_parameters.modulation = "d8psk";
				break;
			case 3:_uhf.simplex_parameters.modulation = "d16qam";
				break;
			}
			
			spinner = (Spinner) findViewById(R.id.spinnerSimplexSpaicing);
			ms = spinner.getSelectedItemPosition();
			switch (ms){
			case 0:_uhf.simplex_parameters.channelSpacing = 6250;
				break;
			case 1:_uhf.simplex_parameters.channelSpacing = 12500;
				break;
			case 2:_uhf.simplex_parameters.channelSpacing = 20000;
				break;
			case 3:_uhf.simplex_parameters.channelSpacing = 25000;
				break;
			}

			CheckBox ccbox = (CheckBox) findViewById(R.id.checkScrambling);
			_uhf.simplex_parameters.scrambling = ccbox.isChecked();
			ccbox = (CheckBox) findViewById(R.id.checkFEC);
			_uhf.simplex_parameters.fec = ccbox.isChecked();
		}
		
		// Every saved set is marked as a repeater configuration with baseRtnNum 1.
		_uhf.repeater_parameters.baseRtnNum = 1;
		_uhf.repeater_parameters.isSet = true;
		
		return ttl;
	}
	public void applyModemSettings(){
		
		String er = checkAndSaveModemSettings();
		if (er != null && er.length() > 0){
			Toast.makeText(RepeaterActivity.this, er, Toast.LENGTH_LONG).show();
			return;
		}

		showUpdateProgress(__("Applying setting..."));
		
		// _h2 is separate from _h, so onSaveInstanceState, which clears only _h, does not stop
		// this result from being shown.
		_h2 = new Handler();
		
		Thread t2 = new Thread(new Runnable(){

			@Override
			public void run() {
				if (_modem==null) {
					if (_h2 != null) _h2.post(new Runnable(){ @Override public void run() { closeProgressDialog(); } });
					return;
				}
				
				// Runs off the UI thread; the outcome is stored in _result for the posted Runnable
				// to read.
				_result = _modem.setRepeaterParameters(_uhf, true);
				if (_h2 != null)
				_h2.post(new Runnable(){

					@Override
					public void run() {
						closeProgressDialog();
						String msg = "";
						if (_result != HPTModem.ERepeaterSetupResult.REPEATER_OK){
							msg = __("Setup failed!")+"\n"+"Error="+_result;
							Toast.makeText(RepeaterActivity.this, msg, Toast.LENGTH_LONG).show();
						} else {
							msg = __("Setup OK");
							Toast.makeText(RepeaterActivity.this, msg, Toast.LENGTH_LONG).show();
							// Only success leaves the screen; after a failure it stays open, so
							// the user can adjust the values and apply again.
							navigateUpFromSameTask();
						}
					}
					
				});
			}
			
		});
		t2.start();
		
	}
	
}
