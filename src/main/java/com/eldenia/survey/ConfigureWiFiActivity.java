/*
 * Lets the user view and change the WiFi settings of the receiver held by ReceiverModel. On each
 * resume, readFromReceiver fetches the mode and WLAN settings on a worker thread and posts
 * updateSettings to fill the form. The Apply button copies the form into _wlan with
 * setWlanFromControls, then runs applyWlanSettings on another worker thread, which validates,
 * sends and stores the values and posts the outcome back. Both paths post through the Handler in
 * _h, which onSaveInstanceState clears; an apply result that arrives then is kept and replayed on
 * the next onResume. Per-SSID options are kept in an INI file, and SSIDs from it and from Android
 * scans feed the SSID autocomplete.
 */
package com.eldenia.survey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WLANSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigureWiFiActivity extends JavadActivity {

	/**
	 * Shared by the reading and applying paths; at most one dialog exists at a time, because both
	 * show methods create one only when this is null.
	 */
	public ProgressDialog _progressDialog = null;	
	/**
	 * Handler on which worker threads post UI work; it is null from onSaveInstanceState until
	 * onResume or a new read sets it again.
	 */
	public Handler _h;
	public String _wifiMode;
	public WLANSettings _wlan;
	public WifiManager _wifi;
	public BroadcastReceiver _wifiReceiver;
	/**
	 * True from the apply click until its result runs, so that onResume does not reread the
	 * receiver over the values being applied.
	 */
	private boolean _applying = false;
	/**
	 * Result runnable that arrived after state was saved; onResume takes it and runs it once.
	 */
	private Runnable _pendingApplyResult = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState, R.layout.activity_configure_wifi2);
		
	    _wlan = new WLANSettings();
	    
		Button button = (Button) findViewById(R.id.buttonApply);
		button.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Button button = (Button) findViewById(R.id.buttonApply);
				button.setEnabled(false);			
				// The button stays disabled and the dialog stays up until the posted result runs,
				// which blocks a second apply while one is in progress.
				showApplyProgress();
				// The form must be copied into _wlan here on the UI thread before the worker
				// starts, because the worker reads only _wlan and never the views.
				setWlanFromControls();
				
				_applying = true;
				_h = new Handler();
				final Handler uiHandler = _h;
				new Thread(new Runnable() {
						
					@Override
					public void run() {
						
						// Runs on the worker thread and blocks; it returns an empty string on
						// success or a message otherwise.
						final String errorStr = applyWlanSettings();
						
						ReceiverModel receiverModel = ReceiverModel.getInstance();
											
						// Posted through the handler captured at start, so clearing _h in
						// onSaveInstanceState cannot drop the result; it is kept for onResume.
						Handler handler = uiHandler;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {			
									if (_h == null) {
										// State has been saved; onResume runs this again.
										_pendingApplyResult = this;
										return;
									}
									_applying = false;
									closeUpdateProgress();
									Button button = (Button) findViewById(R.id.buttonApply);
									button.setEnabled(true);			
									// An empty string means success: the activity returns
									// RESULT_OK with its launch intent and closes. Otherwise it
									// stays open and shows the message.
									if (errorStr.length() == 0) {
										Intent intent = getIntent();
										setResult(Activity.RESULT_OK, intent);
										onBackPressed();
									} else {
										Toast.makeText(ConfigureWiFiActivity.this, errorStr, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}
				}).start();
			}
		});
		
		ReceiverModel receiverModel = ReceiverModel.getInstance();
    	// Triumph3 receivers get their own label because applyWlanSettings never resets them,
    	// while other receivers (except Omega) are reset.
    	button.setText(receiverModel.isTriumph3() ? R.string.button_apply_wifi : R.string.button_apply_wifi_reset);
		
		// On API 23 and above, opens the system write-settings screen if the app may not write
		// system settings.
		checkSystemWritePermission();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The pending result is taken and cleared before it runs. Both branches below set _h, so
		// the replayed result finds a handler and completes instead of parking itself again.
		Runnable pendingApply = _pendingApplyResult;
		_pendingApplyResult = null;
		// While an apply runs, _wlan is left to it and only the handler is restored.
		if (_applying)
			_h = new Handler();
		else
			readFromReceiver();
		if (pendingApply != null)
			pendingApply.run();
		
		// Runs on every resume; the scan receiver itself is registered only once.
		startWiFiScan();
	}	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The home (up) button acts like back and returns false; other items go to the parent
    	// class.
    	switch (item.getItemId()) {
    	case android.R.id.home:
            onBackPressed();
            break;
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    	return false;
    }
	
	public final void showUpdateProgress() {		

		// A dialog is created only if none exists, the activity is not finishing and, on API 17
		// and above, it is not destroyed. Below API 17 no dialog is shown at all.
		boolean exclusive = _progressDialog == null && !isFinishing() &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && 
							!isDestroyed();
		
		if (exclusive) {			
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
			_progressDialog.setMessage(__("Reading setting..."));
			_progressDialog.show();				
		}
	}
	
	/**
	 * Uses the same guard as showUpdateProgress, but with the apply message.
	 */
	public final void showApplyProgress() {		

		boolean exclusive = _progressDialog == null && !isFinishing() &&
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && 
							!isDestroyed();
	
		if (exclusive) {
			_progressDialog = new ProgressDialog(this);
			_progressDialog.setCancelable(false);
			_progressDialog.setCanceledOnTouchOutside(false);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
			_progressDialog.setMessage(__("Applying setting..."));
			_progressDialog.show();				
		}
	}
	
	/**
	 * Dismisses the dialog from either show method and clears the field, so a later show can
	 * create a new one.
	 */
	public final void closeUpdateProgress() {		
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;		
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// After this point a read that finishes posts nothing, and an apply result is parked in
		// _pendingApplyResult.
		closeUpdateProgress();
		_h = null;

		super.onSaveInstanceState(outState);
	}	
	
	public void readFromReceiver() {
		
		// Shows the reading dialog and starts a worker; the form is filled only when the posted
		// runnable runs.
		showUpdateProgress();
		
		_h = new Handler();
		new Thread(new Runnable() {
				
			@Override
			public void run() {
				
				ReceiverModel receiverModel = ReceiverModel.getInstance();
												
				// Both fields are written on the worker thread and read by updateSettings after
				// the post.
				_wifiMode = receiverModel.getWiFiMode();
				
				_wlan = receiverModel.getWLANSettings();
											
				// _h is read at post time. If state was saved meanwhile, it is null, the form is
				// not updated, and the dialog was already closed by onSaveInstanceState.
				Handler handler = _h;
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {			
							updateSettings();
							closeUpdateProgress();							
						}
					});
				}
			}
		}).start();
	}
	
	public void updateSettings() {
    	
		// Spinner positions 0, 1 and 2 match "off", "on" and "adhoc"; any other mode leaves the
		// selection unchanged.
		Spinner spinner = (Spinner) findViewById(R.id.spinnerWiFiMode);
		if (_wifiMode.equals("off"))
	    	spinner.setSelection(0);
		else if (_wifiMode.equals("on"))
			spinner.setSelection(1);
		
		if (_wifiMode.equals("adhoc"))
			spinner.setSelection(2);
		
		// Each group in the INI file is an SSID; these are offered in the autocomplete along with
		// scan results.
		IniFile iniFile = new IniFile();
		iniFile.readIniFile(getWiFiIniFile());

		@SuppressWarnings("unchecked")
		ArrayList<String> list = iniFile.enumerateGroups();
		addSSIDsToAdapter(list);
		
    	AutoCompleteTextView editSSID = (AutoCompleteTextView) findViewById(R.id.editSSID);
    	editSSID.setText(_wlan.SSID);
    	
		spinner = (Spinner) findViewById(R.id.spinnerWifiSecurity);
		// Only "wep" and "wpa" map to positions 0 and 1, and setWlanFromControls maps those
		// positions back the same way.
		if (_wlan.WLANAPMode.equals("wep"))
	    	spinner.setSelection(0);
		else if (_wlan.WLANAPMode.equals("wpa"))
			spinner.setSelection(1);		

		spinner = (Spinner) findViewById(R.id.spinnerDHCP);
		if (_wlan.dhcp == WLANSettings.DHCP.OFF)
	    	spinner.setSelection(0);
		else if (_wlan.dhcp == WLANSettings.DHCP.CLIENT)
			spinner.setSelection(1);		
		else if (_wlan.dhcp == WLANSettings.DHCP.SERVER)
			spinner.setSelection(2);		

    	EditText editIP = (EditText) findViewById(R.id.editIP);
    	editIP.setText(_wlan.IP);

    	EditText editMask = (EditText) findViewById(R.id.editMask);
    	editMask.setText(_wlan.Mask);

    	EditText editGateway = (EditText) findViewById(R.id.editGateway);
    	editGateway.setText(_wlan.Gateway);
		
    	// The password comes from the INI group of the receiver's SSID, not from the receiver, and
    	// is decoded. When there is no entry, the "" default is what gets decoded.
    	_wlan.Password = ServerSettings.decodePassword(iniFile.extractIniValue(_wlan.SSID, "Password", ""));
    	EditText editPassword = (EditText) findViewById(R.id.editPassword);
    	editPassword.setText(_wlan.Password);    	
    }

    /**
     * This file is read by updateSettings and rewritten by applyWlanSettings.
     */
    public File getWiFiIniFile() {
    	return new File(FileFunctions.getSettingsFolder(), "WiFiNetworks.ini");
    }
    
    /**
     * Must run on the UI thread since it reads views. It sets every _wlan field that
     * applyWlanSettings reads directly.
     */
    public void setWlanFromControls() {
    	   
    	EditText editText = (EditText) findViewById(R.id.editSSID);
    	_wlan.SSID = editText.getText().toString();    	
    	
		Spinner spinner = (Spinner) findViewById(R.id.spinnerWifiSecurity);
		switch (spinner.getSelectedItemPosition()) {
		case 0: 
			_wlan.WLANAPMode = "wep";
			break;
		case 1: 
			_wlan.WLANAPMode = "wpa";
			break;		
		// Unexpected positions fall back to "wep", the same as position 0.
		default:
			_wlan.WLANAPMode = "wep";
			break;
		}

    	editText = (EditText) findViewById(R.id.editPassword);
    	_wlan.Password = editText.getText().toString();    	

    	spinner = (Spinner) findViewById(R.id.spinnerDHCP);
		switch (spinner.getSelectedItemPosition()) {
		case 0: 
			_wlan.dhcp = WLANSettings.DHCP.OFF;
			break;
		case 1: 
			_wlan.dhcp = WLANSettings.DHCP.CLIENT;
			break;		
		case 2: 
			_wlan.dhcp = WLANSettings.DHCP.SERVER;
			break;		
		default:
			_wlan.dhcp = WLANSettings.DHCP.OFF;
			break;
		}
		
    	editText = (EditText) findViewById(R.id.editIP);
    	_wlan.IP = editText.getText().toString();

    	editText = (EditText) findViewById(R.id.editMask);
    	_wlan.Mask = editText.getText().toString();

    	editText = (EditText) findViewById(R.id.editGateway);
    	_wlan.Gateway = editText.getText().toString();

    	// An unmatched position leaves the mode empty, and applyWlanSettings then skips setting
    	// the WiFi mode.
    	String wifiMode = "";
		spinner = (Spinner) findViewById(R.id.spinnerWiFiMode);
		switch (spinner.getSelectedItemPosition()) {
		case 0: 			
			wifiMode = "off";
			break;
		case 1: 
			wifiMode = "on";
			break;		
		case 2: 
			wifiMode = "adhoc";
			break;		
		}

		_wlan.mode = wifiMode;
    }
    
    /**
     * Blocks its caller: it validates, may switch WiFi off and poll, sends the settings, saves the
     * INI file, and may reset the receiver and sleep 5 s. It returns "" on success, otherwise the
     * first error message.
     */
    public String applyWlanSettings() {
    	
    	String result = "";
    	    	    	
    	    	
    	// Password limits are WPA 8 to 63 characters unless empty, and WEP at most 32. For
    	// example, a 5-character WPA password stops here before anything is sent.
    	if (_wlan.WLANAPMode.equals("wpa") && _wlan.Password.length() > 0 && _wlan.Password.length() < 8) {
    		result = __("WPA password should be at least 8 characters!");
    		return result;
    	}        	
    	if (_wlan.WLANAPMode.equals("wpa") && _wlan.Password.length() > 63) {
    		result = __("WPA password should be no more 63 chars!");
    		return result;
    	}
    	if (_wlan.WLANAPMode.equals("wep") && _wlan.Password.length() > 32) {
    		result = __("WEP password should be no more 32 chars!");
    		return result;
    	}
    	
    	
		ReceiverModel receiverModel = ReceiverModel.getInstance();    	
		// On Triumph3, WiFi is switched off first and its state polled up to 3 times at 500 ms
		// intervals, about 1.5 s at most. If it never reports "off", the code goes on anyway, and
		// an interrupt ends the wait early.
		if (receiverModel.isTriumph3()) {
			if (!receiverModel.setWiFiMode("off")) {
				result = __("Can't turn off WiFi to configure");
				return result;
			}
			else {
				int i = 0;
				for (i = 0; i < 3; i++) {
					String state = receiverModel.getWiFiState();
					if (state != null && state.equals("off"))
						break;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		
    	
		ReceiverModel.WiFiSetupResult _wifiSetupResult =
    			receiverModel.setWLANSettings(_wlan);
		
		// The mode result is checked only after the setup result, so a setup error message takes
		// precedence over a mode error.
		boolean modeSet = true;
		if (_wlan.mode.length() > 0)
			modeSet = receiverModel.setWiFiMode(_wlan.mode);
			
        // Saving 
        IniFile iniFile = new IniFile();
		// The INI group for the SSID is written, with the password encoded, before the setup
		// result below is examined.
		iniFile.readIniFile(getWiFiIniFile());
		
		iniFile.setValue(_wlan.SSID, "Password", ServerSettings.codePassword(_wlan.Password));			
        iniFile.setValue(_wlan.SSID, "APMode", _wlan.WLANAPMode);    	        
        iniFile.setValue(_wlan.SSID, "DHCP",
        		_wlan.dhcp == WLANSettings.DHCP.SERVER ? "SERVER" : (_wlan.dhcp == WLANSettings.DHCP.CLIENT ? "CLIENT" 
        		: "OFF"));    	
        iniFile.setValue(_wlan.SSID, "Gateway", _wlan.Gateway);    	
        iniFile.setValue(_wlan.SSID, "IP", _wlan.IP);
        iniFile.setValue(_wlan.SSID, "Mask", _wlan.Mask);    	

		iniFile.saveIniFile(getWiFiIniFile(), iniFile.getString());

		
		// Each listed failure maps to its own message; values not listed here fall through to the
		// mode check.
		switch (_wifiSetupResult) {
		case ERROR:
			result = __("Internal error");
			return result;
		case ADDR_ERR:
			result = __("Can't setup WiFi Address");
			return result;
		case MASK_ERR:
			result = __("Can't setup WiFi Mask");
			return result;
		case GW_ERR:
			result = __("Can't setup WiFi Gateway");
			return result;
		case CLIENT_ERR:
			result = __("Can't setup WiFi Client mode");
			return result;
		case SERVER_ERR:
			result = __("Can't setup WiFi Server mode");
			return result;
		case SSID_ERR:
			result = __("Can't setup WiFi SSID");
			return result;
		case MODE_ERR:
			result = __("Can't setup WiFi Enc.Mode");
			return result;
		case WPA_ERR:
			result = __("Can't setup WiFi WPA password");
			return result;
		case WEP_ERR:
			result = __("Can't setup WiFi WEP password");
			return result;
		}
    			
		if (!modeSet) {
			result = __("Can't set WiFi mode");
			return result;
		}
		else if (!receiverModel.isOmega() && !receiverModel.isTriumph3()) { // only other receivers are reset to apply the settings
			
			// Other receivers are reset, given 5 seconds, then reconnected if the link dropped; an
			// interrupt only shortens the wait.
			receiverModel.resetReceiver();
		
	    	try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
	    	
			if (receiverModel.isDisconnected()) {					
				receiverModel.reconnect(null);			
			}	 
		}
    	   	
    	return result;
    }    

    /**
     * Turns on the phone's WiFi if it is off so a scan can run. The receiver is created and
     * registered once and kept until closeActivity.
     */
    public void startWiFiScan() {
    	_wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);

    	if (!_wifi.isWifiEnabled())
        {
    		Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            _wifi.setWifiEnabled(true);
        }
    	
    	if (_wifiReceiver != null) {
    		return;
    	}
    	
    	_wifiReceiver = new BroadcastReceiver(){
              @Override
              public void onReceive(Context c, Intent intent) 
              {               	  
            	  // Repeated SSIDs in one scan, such as several access points with one name, are
            	  // collapsed to one entry before being added.
            	  List<ScanResult> scanResults = _wifi.getScanResults();
            	  if (scanResults != null) {
            		  ArrayList<String> list = new ArrayList<String>();
            		  for (ScanResult res : scanResults) {
            			  boolean found = false;
            			  for(int i = 0; i < list.size(); i++) {
            				  if (res.SSID.equals(list.get(i)))
            					  found = true;
            			  }
            			  if (!found)
            				  list.add(res.SSID);
            		  }
            		  
            		  addSSIDsToAdapter(list);
            	  }           	  
              }
        }; 
        registerReceiver(_wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        _wifi.startScan();    	
    }
    
	
	public ArrayAdapter<String> _ssid_adapter = null;	
	/**
	 * The first call creates the adapter around the given list. Later calls add only SSIDs not
	 * already present, so INI and scan entries merge without repeats.
	 */
	public void addSSIDsToAdapter(ArrayList<String> list) {
				
		if (_ssid_adapter == null)
			_ssid_adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, list);
		else {			
			for (String s : list) {
				if (!isInSSIDList(s))
					_ssid_adapter.add(s);
			}
		}
		AutoCompleteTextView editSSID = (AutoCompleteTextView) findViewById(R.id.editSSID);
		editSSID.setAdapter(_ssid_adapter);
	}

	public boolean isInSSIDList(String ssid) {
		if (_ssid_adapter == null)
			return false;
		
	    // Linear search over the adapter's items, skipping null items.
	    for (int i = 0; i < _ssid_adapter.getCount(); i++) {
	    	String s = _ssid_adapter.getItem(i);
	    	if (s != null && s.equals(ssid))
	        	return true;
	    }
	    return false;
	}
	    
	/**
	 * Returns false below API 23 without asking. From API 23 on, it returns canWrite and opens the
	 * permission screen when that is false.
	 */
	public final boolean checkSystemWritePermission() {
	    boolean retVal = true;
	    if (Build.VERSION.SDK_INT < 23)
	        return false;
	    else {
	        retVal = Settings.System.canWrite(this);
	    }
	    if (!retVal)
	    	openAndroidPermissionsMenu();
	    return retVal;
	}

	@TargetApi(23)
	public final void openAndroidPermissionsMenu() {
		if (Build.VERSION.SDK_INT >= 23) {
		    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		    // The package URI opens the write-settings page for this app.
		    intent.setData(Uri.parse("package:" + getPackageName()));
		    startActivity(intent);
		}
	}
    
	/**
	 * Unregisters the scan receiver once and clears it, so a later startWiFiScan would register a
	 * new one.
	 */
	@Override
	public void closeActivity() {
		if (_wifiReceiver != null) {
			unregisterReceiver(_wifiReceiver);
			_wifiReceiver = null;
		}
		
		if (_wifi != null) {			
			_wifi = null;
		}
	}
}
