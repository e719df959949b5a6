/*
 * Loads the receiver's cellular settings into the form each time the screen resumes, and writes
 * the form back when Up is pressed. Both transfers run on a worker thread behind a wait dialog and
 * pass their result to the UI thread through _h. Because onSaveInstanceState clears _h, results
 * arriving after that are dropped rather than touching a screen that is going away.
 * readFromReceiver fills _gprs and then calls updateSettings; saveSettings copies the controls
 * into _gprs and sends it.
 */
package com.eldenia.survey;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.eldenia.communication.GPRSSettings;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

/**
 * Screen for the receiver's cellular settings. It reloads them from the receiver on every resume
 * and writes them back when Up is pressed, both on a worker thread.
 */
public class ConfigureGPRSActivity extends JavadActivity {
	
	/**
	 * Handler created on the UI thread by each transfer; a worker posts to it only while it is
	 * still non-null.
	 */
	public Handler _h;
	
	public ProgressDialog _progressDialog = null;
	/**
	 * Shared between threads: the read worker replaces it, updateSettings reads it on the UI
	 * thread, and saveSettings fills it before sending.
	 */
	public GPRSSettings _gprs;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_configure_gprs2);

		_gprs = new GPRSSettings();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		readFromReceiver();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Saving talks to the receiver, so it runs on a worker thread behind the wait dialog.
	            // The screen is left only when saving returns no error; otherwise the message is
	            // toasted and the screen stays.
	            showUpdateProgress();
	            _h = new Handler();
	            new Thread(new Runnable() {
	            	public void run() {
	            		final String s = saveSettings();
	            		Handler handler = _h;
	            		if(handler != null){
	            			handler.post(new Runnable() {
	            				@Override
	            				public void run() {
	            					closeUpdateProgress();
	            					if(s.length() == 0)
	            						onBackPressed();
	            					else{
	            						showToastLong(s);
	            					}
	            				}
	            			});
	            		}
	            	}
	            }).start();
	            return false;
	    }
	    return super.onOptionsItemSelected(item);
	}	

	/**
	 * Opens a dialog only when none is open and the activity is not finishing; on API 17 and later
	 * it must also not be destroyed, and below API 17 no dialog is shown. Reading and saving both
	 * use this same message.
	 */
	@SuppressWarnings("deprecation")
	public final void showUpdateProgress() {
		if(_progressDialog == null){
			boolean showDialog = true;
			if(isFinishing()){
				showDialog = false;
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				if(isDestroyed()){
					showDialog = false;
				}
			}else{
				showDialog = false;
			}
			if(showDialog){
				_progressDialog = new ProgressDialog(this);
				_progressDialog.setCancelable(false);
				_progressDialog.setCanceledOnTouchOutside(false);
				
				_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				_progressDialog.setMessage(__("Reading setting..."));
				
				_progressDialog.show();
			}
		}
	}
	
	/**
	 * Does nothing when no dialog is open; nulling the field lets showUpdateProgress create a new
	 * one.
	 */
	public final void closeUpdateProgress(){
		if(_progressDialog != null){
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	@Override
	public void closeActivity() {
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// After the dialog is dismissed and _h dropped here, a worker that finishes later neither
		// updates views nor closes a dialog.
		closeUpdateProgress();
		_h = null;
		super.onSaveInstanceState(outState);
	}
	
	public void readFromReceiver(){
		showUpdateProgress();
		
		_h = new Handler();

		Thread thread = new Thread(new Runnable() {
			public void run() {
				final ReceiverModel model = ReceiverModel.getInstance();
				
				_gprs = model.getGPRSSettings();
				// _h may be cleared on the UI thread meanwhile
				Handler handler = _h;
				if(handler != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateSettings();
							closeUpdateProgress();
						}
					});
				}
			}
		});
		thread.start();
	}
	
	public void updateSettings(){
		Spinner sp = (Spinner)findViewById(R.id.spinnerSimCard);
		// SIM cards 1 and 2 select positions 0 and 1; any other value, such as 3, which
		// saveSettings can store, leaves the spinner where it was.
		if(_gprs.simCard == 1)
			sp.setSelection(0);
		else if(_gprs.simCard == 2)
			sp.setSelection(1);
		
		sp = (Spinner)findViewById(R.id.spinnerHotStart);
		if(_gprs.isHotStart)
			sp.setSelection(0);
		else
			sp.setSelection(1);
		
		EditText et = (EditText)findViewById(R.id.editPinCode);
		et.setText(_gprs.pinCode);
		
		sp = (Spinner)findViewById(R.id.spinnerRegistrationMode);
		// An unknown registration mode leaves the spinner where it was.
		if(_gprs.registrationMode.equals("auto"))
			sp.setSelection(0);
		else if(_gprs.registrationMode.equals("2g"))
			sp.setSelection(1);
		else if(_gprs.registrationMode.equals("3g"))
			sp.setSelection(2);
		else if(_gprs.registrationMode.equals("4g"))
			sp.setSelection(3);
		
		et = (EditText)findViewById(R.id.editDialup);
		et.setText(_gprs.dialupNumber);
		
		et = (EditText)findViewById(R.id.editAPN);
		et.setText(_gprs.APN);
		
		et = (EditText)findViewById(R.id.editLogin);
		et.setText(_gprs.userName);
		
		et = (EditText)findViewById(R.id.editPassword);
		et.setText(_gprs.password);
	}
	
	/**
	 * Runs on the worker thread started by the Up handler; returns an empty string on success or a
	 * translated message when the receiver rejects the settings.
	 */
	public String saveSettings(){
		Spinner sp = (Spinner)findViewById(R.id.spinnerSimCard);
		int pos = sp.getSelectedItemPosition();
		switch(pos){
		case 0:
			_gprs.simCard = 1;
			break;
		case 1:
			_gprs.simCard = 2;
			break;
		case 2:
			_gprs.simCard = 3;
			break;
		}
		
		sp = (Spinner)findViewById(R.id.spinnerHotStart);
		pos = sp.getSelectedItemPosition();
		switch(pos){
		case 0: _gprs.isHotStart = true; break;
		case 1: _gprs.isHotStart = false; break;
		}
		
		EditText et = (EditText)findViewById(R.id.editPinCode);
		_gprs.pinCode = et.getText().toString();
		
		sp = (Spinner)findViewById(R.id.spinnerRegistrationMode);
		pos = sp.getSelectedItemPosition();
		switch(pos){
		// Any position other than 1 to 3, including 0 and -1, means "auto".
		default: _gprs.registrationMode = "auto"; break;
		case 1: _gprs.registrationMode = "2g"; break;
		case 2: _gprs.registrationMode = "3g"; break;
		case 3: _gprs.registrationMode = "4g"; break;
		}
		
		et = (EditText)findViewById(R.id.editDialup);
		_gprs.dialupNumber = et.getText().toString();
		
		et = (EditText)findViewById(R.id.editAPN);
		_gprs.APN = et.getText().toString();
		
		et = (EditText)findViewById(R.id.editLogin);
		_gprs.userName = et.getText().toString();
		
		et = (EditText)findViewById(R.id.editPassword);
		_gprs.password = et.getText().toString();
		
		ReceiverModel model = ReceiverModel.getInstance();
		if(!model.setGPRSSettings(_gprs)){
			return __("Can't setup 3G parameters");
		}
		
		return "";
	}
}
