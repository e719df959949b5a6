/*
 * Lets the user finish setting up a receiver reached over Bluetooth. The user can save the
 * Bluetooth link as a named configuration and mark it as base or rover, or reprogram the
 * receiver's WiFi. The WiFi choices are joining the phone's mobile hotspot, joining the phone's
 * current WiFi network, or running as an ad hoc network for iPhone/iPad. Each WiFi path reads the
 * password field, asks for confirmation in a dialog, then passes SSID, BSSID, auth type and keys
 * to the shared ReceiverModel singleton and resets the receiver. The password is loaded from an
 * INI file in the settings folder on create and written back in closeActivity.
 * DeviceConnectionListener callbacks are forwarded as Message codes to _connectedHandler.
 */
package com.eldenia.communication.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.WiFiEnumerator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;

public class ConnectionBluetoothActivity extends JavadActivity implements DeviceConnectionListener
{
	/**
	 * Receives every listener callback below, each as a Message whose what code names the event:
	 * -2 prompt, -1 login error, 0 error, 1 Bluetooth socket, 2 TCP socket, 3 disconnected. It
	 * must be assigned before any callback fires, because sendToTarget needs a target handler.
	 */
	public Handler	_connectedHandler;
	/**
	 * Resolved from the intent's address string; set to null when the BluetoothDevice extra is
	 * absent.
	 */
	public BluetoothDevice	_device;
	/**
	 * Ad hoc SSID built by the iPhone/iPad button and read later by its dialog callback;
	 * switchToWiFiAP also passes it to activateMobileAP3, so that call sees the value from the
	 * last iPhone dialog, or null if none ran.
	 */
	public String _ssid;
	
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState,R.layout.activity_connection_bluetooth);

		// Pre-fills the configuration name; without this extra the field keeps its layout text.
		if (getIntent().hasExtra("ConfigurationName"))
		{
			String configuration_name = getIntent().getStringExtra("ConfigurationName");
			
			EditText editSettingsName = (EditText) findViewById(R.id.editSettingsName);
			editSettingsName.setText(configuration_name);
		}

		// Every button listener and the permission checks are set up only inside this branch.
		if (getIntent().hasExtra("BluetoothDevice"))
		{
			String address = getIntent().getStringExtra("BluetoothDevice");
			
			// getRemoteDevice throws IllegalArgumentException for a malformed address, and
			// getDefaultAdapter returns null on hardware without Bluetooth.
			_device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			
			EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
			
			String filename = "WiFiPassword.ini";
			File iniFile = new File(FileFunctions.getSettingsFolder(),filename);
			IniFile wifiPassword = new IniFile();
			// If the INI file can't be read, the field keeps its layout text; if the file lacks
			// the key, the third argument is used instead.
			if (wifiPassword.readIniFile(iniFile))
			{
				editWiFiPassword.setText(wifiPassword.extractIniValue("WiFi","WiFiPassword","testtest"));
			}
			
			final Button btnConnect = (Button) findViewById(R.id.buttonConnect);
			btnConnect.setOnClickListener(new Button.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					EditText editSettingsName = (EditText) findViewById(R.id.editSettingsName);
					
					String config_name = editSettingsName.getText().toString();
					ConfigurationManager cm = ConfigurationManager.getInstance(ConnectionBluetoothActivity.this);
					// Saves the device under the typed name, then records that name as base when
					// IsBaseConnection is present at all (its value is ignored), otherwise as
					// rover; commit writes synchronously before navigating up.
					cm.addConfiguration(_device,config_name);
					if (getIntent().hasExtra("IsBaseConnection"))
						PreferenceManager.getDefaultSharedPreferences(ConnectionBluetoothActivity.this).edit().putString("BaseConnectionName",config_name).commit();
					else
						PreferenceManager.getDefaultSharedPreferences(ConnectionBluetoothActivity.this).edit().putString("RoverConnectionName",config_name).commit();
					navigateUpFromSameTask();
				}
			});
			
			final Button btnWiFiAP = (Button) findViewById(R.id.buttonWiFiAP);
			btnWiFiAP.setOnClickListener(new Button.OnClickListener()
			{
				@SuppressWarnings("deprecation")
				@Override public void onClick(View v)
				{
					EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
					final String wifi_password = editWiFiPassword.getText().toString();
					
					final WiFiEnumerator wife = new WiFiEnumerator(ConnectionBluetoothActivity.this);
					// The hotspot configuration is read here only to show its SSID in the prompt,
					// with quotes stripped.
					WifiConfiguration wc = wife.getMobileAPInfo();
					String name = "";
					if (wc != null)
						if (wc.SSID!=null)
							name = wc.SSID.replace("\"","");
						
					// Ask the user to confirm reprogramming the receiver.
					AlertDialog.Builder ad = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
					ad.setTitle(__("Reconnect with WiFi using Android"));
					// The SSID is spliced into the format string, so each % in it is doubled; for
					// example 50%Net becomes 50%%Net and prints as 50%Net, while the single %s
					// receives the password.
					String message = String.format(
							__("This will switch your Android device into Mobile HotSpot mode") + "\n" +
							__("and reprogram your receiver to connect to it with WiFi.")+"\n"+
							(name.length()>0 ? (__("Mobile HotSpot is ")+name.replace("%","%%")+"\n") : "")+
							__("WiFi password is %s.")+"\n"+
							__("Do you want ot continue?"),
							wifi_password);
					ad.setMessage(message);
					ad.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Switch to WiFi Mobile AP and program the receiver.
							if (switchToWiFiAP())
							{
								// The connection type is recorded only when the switch succeeds;
								// on failure the previous type stays and the screen remains open.
								MainCommunicationActivity.setPreviousConnectionType(ConnectionConfiguration.ConnectionType.WIFI_AP);
								navigateUpFromSameTask();
							}
						}
					});
					ad.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Don't do anything!
						}
					});
					ad.setIcon(android.R.drawable.ic_dialog_alert);
					ad.show();		
				}
			});
			
			Button btnWiFiNetwork = (Button) findViewById(R.id.buttonWiFiNetwork);
			btnWiFiNetwork.setOnClickListener(new Button.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
					final String wifi_password = editWiFiPassword.getText().toString();
					
					String name = "";
					// SSID of the network the phone is on now; when it is blank the prompt falls
					// back to a generic line.
					final WifiInfo wi = WiFiEnumerator.getCurrentSsid(ConnectionBluetoothActivity.this);
					if (wi!=null)
						if (wi.getSSID()!=null)
							name = wi.getSSID().replace("\"","");
					
					// Ask the user to confirm reprogramming the receiver.
					AlertDialog.Builder ad = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
					ad.setTitle(__("Reconnect with WiFi using AP"));
					String message = String.format(
							__("This will use your WiFi settings to reprogram your receiver for WiFi connection.")+"\n"+
							(name.length()>0 ? (__("AP ")+name.replace("%","%%")+" will be used") : __("The same AP will be used."))+"\n"+
							__("WiFi password is %s.")+"\n"+
							__("Do you want ot continue?"),
							wifi_password);
					ad.setMessage(message);
					ad.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Program the receiver for the current WiFi network.
							if (switchToWiFiNetwork())
							{
								MainCommunicationActivity.setPreviousConnectionType(ConnectionConfiguration.ConnectionType.WIFI_NETWORK);
								navigateUpFromSameTask();
							}
						}
					});
					ad.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Don't do anything!
						}
					});
					ad.setIcon(android.R.drawable.ic_dialog_alert);
					ad.show();		
				}
			});
			
			final Button btnWiFiPhone = (Button) findViewById(R.id.buttonWiFiiPhone);
			btnWiFiPhone.setOnClickListener(new Button.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
					final String wifi_password = editWiFiPassword.getText().toString();
					
					// A password under 8 characters, e.g. 7, shows the toast and stops before any
					// dialog or receiver command.
					if (wifi_password.length()<8)
					{
						Toast.makeText(ConnectionBluetoothActivity.this,__("Password length must be 8 chars!"),Toast.LENGTH_LONG).show();
						return;
					}
					
					// Check the receiver model and serial number.
					String model = "AcmeTriumph";
					ReceiverModel rm = ReceiverModel.getInstance();
					ReceiverInfo ri = rm.getReceiverInfo();
					if (ri!=null)
						if (ri.Model!=null)
							if (ri.SN!=null)
								if (ri.Model.length()>0)
									model = ri.Model + ri.SN;
					
					// model is reassigned above, so it isn't effectively final and the inner
					// listener can't capture it; the field carries it across instead.
					_ssid = model;
					
					// Ask the user to confirm reprogramming the receiver.
					AlertDialog.Builder ad = new AlertDialog.Builder(ConnectionBluetoothActivity.this);
					ad.setTitle(__("Reprogram WiFi for iPhone/iPad"));
					String message = String.format(
							__("This will switch your JAVAD GNSS receiver WiFi into AdHoc mode.")+"\n"+
							__("That allows iPhone/iPad to be connected to this receiver with WiFi.")+"\n"+
							(model.length()>0 ? (__("WiFi SSID is ")+model+"\n") : "")+
							__("WiFi password is %s.")+"\n"+
							__("Do you want ot continue?"),
							wifi_password);
					ad.setMessage(message);
					ad.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Switch the receiver WiFi into AdHoc mode.
							if (switchToWiFiiPhone(_ssid))
							{
								navigateUpFromSameTask();
							}
						}
					});
					ad.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int which)
						{
							// Don't do anything!
						}
					});
					ad.setIcon(android.R.drawable.ic_dialog_alert);
					ad.show();		
				}
			});
			
			Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new Button.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					// Disconnect from the receiver.
					ReceiverModel rm = ReceiverModel.getInstance();
					// Drops the shared receiver link before leaving, so Cancel abandons the
					// Bluetooth session.
					rm.disconnect(true);
					
					navigateUpFromSameTask();
				}
			});
			
			ThemeUtils.setButtonBackgroundForTheme(this,btnConnect);
			ThemeUtils.setButtonBackgroundForTheme(this,btnWiFiAP);
			ThemeUtils.setButtonBackgroundForTheme(this,btnWiFiNetwork);
			ThemeUtils.setButtonBackgroundForTheme(this,buttonCancel);
			
			if (getIntent().hasExtra("AutoConnect"))
			{
				String auto_connect = getIntent().getStringExtra("AutoConnect");
				// Only the value Rover triggers an immediate save and exit through the Connect
				// button's own listener; other values are ignored.
				if (auto_connect.equals("Rover"))
				{
					btnConnect.performClick();
				}
			}

			// These run after the buttons are wired; the write-settings check may open the system
			// settings screen right away.
			checkWiFiPermissions();
			checkSystemWritePermission();
		}
		else
		{
			_device = null;
		}
	}
	
    /** Create the menu and add to actionbar. */
    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
    	return super.onCreateOptionsMenu(menu,R.menu.connection);
    }
    
	/**
	 * Each callback only posts to _connectedHandler, so the work happens on the handler's thread.
	 */
	@Override public void connectionPrompt(String prompt)
	{
		Message.obtain(_connectedHandler,-2,prompt).sendToTarget();
	}

	@Override public void connectedOK(BluetoothSocket socket)
	{
		Message.obtain(_connectedHandler,1,socket).sendToTarget();
	}

	@Override public void connectedOK(MySocketClient socket)
	{
		Message.obtain(_connectedHandler,2,socket).sendToTarget();
	}

	@Override public void connectedError(IOException ex)
	{
		// Only the localized message is passed to the handler, not the exception itself.
		Message.obtain(_connectedHandler,0,ex.getLocalizedMessage()).sendToTarget();
	}

	/**
	 * The socket argument is dropped; only the prompt travels, under code -1.
	 */
	@Override public void connectedLoginError(MySocketClient socket,String prompt)
	{
		Message.obtain(_connectedHandler,-1,prompt).sendToTarget();
	}
	
	@Override public void disconnected()
	{
		// Carries no object; what code 3 alone signals the disconnection.
		Message.obtain(_connectedHandler,3).sendToTarget();
	}

	/**
	 * Turns on the phone's hotspot if needed, reads its configuration and programs the receiver to
	 * join it. A toast is shown at the first failing step, which returns false; true means the
	 * receiver was programmed and reset.
	 */
	public boolean switchToWiFiAP()
	{
		// Read the password from the UI.
		EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
		final String wifi_password = editWiFiPassword.getText().toString();
		
		WiFiEnumerator wife = new WiFiEnumerator(this);
		// If AP is not ON - activate it firstly.
		if (!wife.isApOn())
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("WiFi Mobile AP is disabled. Making it enabled..."),Toast.LENGTH_LONG).show();
			if (wife.activateMobileAP3(_ssid)==false)
			{
				Toast.makeText(this,__("Can't activate WiFi Mobile AP!")+"\n"+
						__("Check that the application has permissions!"),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		// Read the Mobile AP settings and program the receiver.
		WifiConfiguration wc = wife.getMobileAPInfo();
		if (wc==null)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Mobile AP address/name couldn't be detected!"),Toast.LENGTH_SHORT).show();
			return false;
		}
			
		// On success setWiFiSettingsInReceiver sleeps five seconds, blocking the calling thread,
		// which is the UI thread when this is called from the dialog.
		if (setWiFiSettingsInReceiver(wc,wifi_password)==false)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Error in programming the receiver for the WiFi!"),Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Receiver is programmed OK. Resettings it."),Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/**
	 * Programs the receiver to join the network the phone is on now, looking up that network's
	 * saved configuration by SSID.
	 */
	public boolean switchToWiFiNetwork()
	{
		// Read the password from the UI.
		EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
		final String wifi_password = editWiFiPassword.getText().toString();
		
		EthernetEnumerator ethernet = new EthernetEnumerator(this,isBlackTheme());
		// If WiFi is not ON - activate it firstly.
		if (ethernet.checkWiFi())
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("WiFi is disabled. Making it enabled..."),Toast.LENGTH_LONG).show();
		}
		
		// Read SSID to be used for WiFi engine of the receiver.
		WifiInfo wi = WiFiEnumerator.getCurrentSsid(this);
		if (wi==null)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("WiFi name couldn't be detected!"),Toast.LENGTH_LONG).show();
			return false;
		}
		
		// Read detailed WiFi information to be used for WiFi engine of the receiver.
		WifiConfiguration wc = WiFiEnumerator.readWifiConfig(this,wi.getSSID());
		if (wc==null)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("WiFi settings couldn't be detected!"),Toast.LENGTH_LONG).show();
			return false;
		}
			
		// Send the WiFi settings into the receiver.
		if (setWiFiSettingsInReceiver(wc,wifi_password)==false)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Error in programming the receiver for the WiFi!"),Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Receiver is programmed OK. Resettings it."),Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/**
	 * Programs the receiver's own WiFi as an ad hoc WPA network named ssid, with the typed
	 * password in the first of six key slots. The second argument is empty where the other call
	 * passes the BSSID. On success the receiver is reset and the method waits one second.
	 */
	public boolean switchToWiFiiPhone(String ssid)
	{
		// Read the password from the UI.
		EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
		final String wifi_password = editWiFiPassword.getText().toString();
		
		ReceiverModel rm = ReceiverModel.getInstance();
		// Send the WiFi settings into the receiver.
		if (rm.switchToWiFi(ssid,"",
				"wpa",new String[]{wifi_password,"","","","",""},true,false,"adhoc")==false)
		{
			Toast.makeText(ConnectionBluetoothActivity.this,__("Error in programming the receiver for the WiFi!"),Toast.LENGTH_LONG).show();
			return false;
		}
		else
		{
			rm.resetReceiver();
			Toast.makeText(ConnectionBluetoothActivity.this,__("Receiver is programmed OK. Resettings it."),Toast.LENGTH_LONG).show();
			// Sleep a bit after the reset.
			try{Thread.sleep(1000);}catch (InterruptedException e){}
			return true;
		}
	}

    /**
     * True if any WEP key slot is non-null, including an empty string; a null array or all-null
     * slots count as no key.
     */
    private static boolean hasWepKey(WifiConfiguration wc)
    {
        if (wc.wepKeys==null)
            return false;
        for (String key : wc.wepKeys)
            if (key!=null)
                return true;
        return false;
    }

    /**
     * Derives auth type and keys from the network's key-management bits. WPA_PSK or bit 4 gives
     * wpa with the typed password. NONE with a WEP key gives wep with the network's own keys, not
     * the typed password. NONE without keys gives an empty auth type but still sends the typed
     * password. On success the receiver is reset, followed by a five-second wait.
     */
    public boolean setWiFiSettingsInReceiver(WifiConfiguration wc,String wifi_password)
    {
        String auth_type = "";
        String[] passwords = new String[] { wifi_password };

        // WPA (4 is the WPA2_PSK key management value)
        if (wc.allowedKeyManagement.get(KeyMgmt.WPA_PSK) ||
        	wc.allowedKeyManagement.get(4))
        {
        	passwords = new String[] { wifi_password };
        	auth_type="wpa";
        }
        // WEP
        if (wc.allowedKeyManagement.get(KeyMgmt.NONE) && hasWepKey(wc))
        {
        	// The whole wepKeys array is sent, null slots included.
        	passwords = wc.wepKeys;
        	auth_type="wep";
        }
        // Open WiFi network: no authentication.
        else if (wc.allowedKeyManagement.get(KeyMgmt.NONE) && !hasWepKey(wc))
        {
        	auth_type="";
        }
        
		ReceiverModel rm = ReceiverModel.getInstance();
		// Send the WiFi settings into the receiver.
        if (rm.switchToWiFi((wc.SSID != null) ? wc.SSID.replace("\"","") : "",
				(wc.BSSID != null) ? wc.BSSID.replace("\"","") : "",
				auth_type,passwords,
				false,true,"on")==true)
		{
			rm.resetReceiver();
			// An interrupt cuts the wait short silently and still reports success.
			try{Thread.sleep(5000);}catch (InterruptedException e){}
			return true;
		}
		else
			return false;
    }
    
    /**
     * True on API 23 and later, where runtime permissions and Settings.System.canWrite exist.
     */
    public final boolean canMakeSmores()
    {
       return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
    }

	/**
	 * Returns true only when write-settings access is already granted on API 23+. Otherwise it
	 * opens the system grant screen and returns false, which it also does before API 23 without
	 * checking.
	 */
	@SuppressLint("NewApi") @TargetApi(23) public final boolean checkSystemWritePermission()
	{
		if (canMakeSmores()) 
		{
			if (Settings.System.canWrite(this))
				return true;
			else 
				openAndroidPermissionsMenu();
        }
		return false;
	 }
	
	public final void openAndroidPermissionsMenu()
	{
		if (canMakeSmores())
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			// The package URI makes the system screen open directly on this app's toggle.
			intent.setData(Uri.parse("package:"+getPackageName()));
		    startActivity(intent);
		}
	}
	
	/**
	 * Request code matched again in onRequestPermissionsResult.
	 */
	public final int MY_PERMISSIONS_WIFI=101;

	@TargetApi(23) public void checkWiFiPermissions()
	{
		if (!canMakeSmores())
		{
			return;
		}

		if (hasPermission(Manifest.permission.ACCESS_WIFI_STATE) &&
			hasPermission(Manifest.permission.CHANGE_WIFI_STATE))
		{
			return;
		}

		// Both permissions are requested together when either is missing; the answer arrives
		// asynchronously in onRequestPermissionsResult.
		requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE},
				MY_PERMISSIONS_WIFI);
	}

	@TargetApi(23) public final boolean hasPermission(String permission)
	{
		if (canMakeSmores())
		{	
			return (checkSelfPermission(permission)==PackageManager.PERMISSION_GRANTED);
		}
		// Before API 23, permissions are granted at install time, so every permission counts as
		// held.
		return true;
	}
	
    @TargetApi(23) @Override public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_WIFI:
            {
            	// Results are read by index in request order: 0 is ACCESS_WIFI_STATE and 1 is
            	// CHANGE_WIFI_STATE. An empty array, as when the request is cancelled, counts as
            	// denied.
            	boolean read = grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED;
            	boolean write = grantResults.length>1 && grantResults[1]==PackageManager.PERMISSION_GRANTED;
            	if (!read || !write)
            	{
    				Toast.makeText(ConnectionBluetoothActivity.this,__("Permission denied to configure WiFi"),Toast.LENGTH_SHORT).show();
    				return;
            	}
                break;
            }
        }
    }

	@Override public void closeActivity()
	{
		EditText editWiFiPassword = (EditText) findViewById(R.id.editWiFiPassword);
		final String wifi_password = editWiFiPassword.getText().toString();
		
		String filename = "WiFiPassword.ini";
		File iniFile = new File(FileFunctions.getSettingsFolder(),filename);
		// Overwrites the INI file with a [WiFi] section holding the field's text, so the next
		// onCreate restores the password.
		TextFile.saveTextFile(iniFile,"[WiFi]\n"+"WiFiPassword="+wifi_password+"\n");
	}
}
