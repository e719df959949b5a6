/*
 * Lists nearby Wi-Fi networks whose SSID starts with "jmate", and joins the one the user taps.
 * Each onResume calls askPermissions, which requests the location and Wi-Fi permissions, may open
 * the location settings, and turns Wi-Fi on. Only when it returns true does startWiFiScan register
 * a scan-results receiver and start a scan. scanSuccess and scanFailure rebuild the list from the
 * manager's current results. A tap passes the SSID to finallyConnect, which adds and enables that
 * network, then finishes the activity with RESULT_OK. onPause unregisters the receiver and clears
 * _wifiManager, so later callbacks return early.
 */
package com.eldenia.jmate.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.jmate.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.List;

public class JMateConnectionActivity extends JavadActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_jmate_connect);

		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
			{
				// Items are ScanResults, because _listAdapter is only ever built from scan results
				// in scanSuccess or scanFailure.
				ScanResult result = (ScanResult) _listAdapter.getItem(pos);
				String wifiName = result.SSID;

				connectToWifi(wifiName);

				showToastLong("Wifi SSID : " + wifiName);
			}
		});
		
		// Unless the black theme is active, the list gets an opaque white background (ARGB
		// 0xffffffff).
		if (!isBlackTheme())
		{
			listView1.setBackgroundColor(0xffffffff);
		}
	}
	
	/**
	 * Returns true only when every permission is already granted and the location provider is on.
	 * Each missing permission starts a request with code 123, which onRequestPermissionsResult
	 * handles.
	 */
	@TargetApi(23) 
	public boolean askPermissions()
	{
		boolean hasAccess = true;
		
		if (! hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
		{
	        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, 
	        			Manifest.permission.ACCESS_FINE_LOCATION}, 123);
			
			hasAccess = false;
		}
		
		if (!hasPermission(Manifest.permission.ACCESS_WIFI_STATE))
		{
			requestPermissions(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE}, 123);
			hasAccess = false;
		}
		
		if (!hasPermission(Manifest.permission.CHANGE_WIFI_STATE))
		{
			requestPermissions(new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE}, 123);
			hasAccess = false;
		}
		
		LocationManager lm = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		
		try
		{
			// Despite the variable name, this checks the network location provider. An exception
			// leaves the flag false, which counts as disabled.
			gps_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		
		catch(Exception ex)
		{
		}

		// Opens the location settings only once per process
		if (!gps_enabled && (_locationCalledCount++<1)) 
		{
		    // Leaving for the settings screen returns false, so no scan starts now; coming back
		    // resumes the activity, and askPermissions runs again.
		    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    startActivityForResult(settingsIntent, 0);

		    hasAccess = false;
		}
		
		_wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// Switching Wi-Fi on does not affect hasAccess, so a scan can still start on this same
		// call.
		if(!_wifiManager.isWifiEnabled())
		{
			_wifiManager.setWifiEnabled(true);
			showToastLong(__("WiFi is disabled. Making it enabled..."));
		}

		
		return hasAccess;
	}
	
	public final boolean canMakeSmores()
	{
	    // True from API 23 upward, the level where permissions are granted at runtime.
	    return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	} 

	@TargetApi(23) 
	public final boolean hasPermission(String permission)
	{
	    if(canMakeSmores())
	    {
	        return(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	    }
	    
	    // Below API 23, permissions are granted at install time, so they count as held.
	    return true;
	}
	
	
    @TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{		
		switch (requestCode)
		{
		case 123: // returned from asking for permission by this class
		{
			// Only the first result is checked. An empty array or a denial shows a toast, and the
			// next onResume asks again.
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) 
			{
                Toast.makeText(this, __("Permission denied to obtain list of WiFi devices around"), Toast.LENGTH_SHORT).show();
			} 	
		} 
		break;
		}
    }
	
	@Override
	public void onResume()
	{
		super.onResume();	
		
		{ 
			if (askPermissions())
			{
				startWiFiScan();
			}
		}
	}	

	public void startWiFiScan ()
	{
		// The receiver is registered at most once while it is non-null; onPause unregisters it and
		// clears it, so each resume registers a fresh one.
		if (_wifiReciever == null)
		{
            _wifiReciever = new BroadcastReceiver ()
            {          
				@Override
				public void onReceive(Context c, Intent intent)
				{
				    // Both branches rebuild the list from getScanResults; the extra only chooses
				    // which method is called.
				    boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
				    if (success) 
				    {
				       scanSuccess();
				    } 
				    else 
				    {
					scanFailure();
				    }
				}
		    };          
		        
		     final IntentFilter intentFilter = new IntentFilter();
		     intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		     registerReceiver(_wifiReciever, intentFilter);
		}
		
	    _wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    // A null manager counts as a failed scan.
	    boolean success = _wifiManager != null?_wifiManager.startScan():false;       
		    
	    if (!success) 
	    {
	       // scan failure handling
	       scanFailure();
	    }
	    
	    _wifiManager.getScanResults();
	    
	    scanSuccess();
	}
    
	/**
	 * Clearing both fields makes scanSuccess, scanFailure and finallyConnect return early until
	 * the next successful onResume.
	 */
	public void onPause()
	{
		if (_wifiReciever != null)
		{
			unregisterReceiver(_wifiReciever);
		}
		
	    _wifiReciever = null;
	    _wifiManager = null;
		super.onPause();
	}
	
	public final void scanSuccess() 
	{
		// Returns early after onPause, so a late broadcast leaves the list alone. Otherwise it
		// replaces the adapter with the current results filtered by the "jmate" prefix.
		if (_wifiManager == null) return;
		
	    List<ScanResult> results = _wifiManager.getScanResults();
	    
	    ListView listView = (ListView)findViewById(R.id.listView1);
	    _listAdapter = new JMateListAdapter(JavadActivity.getActiveContext(), 
	    			results, "jmate");
	    listView.setAdapter(_listAdapter);  
	}

	public final void scanFailure() 
	{
		if (_wifiManager == null) return;
		
	    List<ScanResult> results = _wifiManager.getScanResults();
	    
	    ListView listView = (ListView)findViewById(R.id.listView1);
	    _listAdapter = new JMateListAdapter(JavadActivity.getActiveContext(), 
	    		results, "jmate");
	    listView.setAdapter(_listAdapter);        
	}
	
	public BroadcastReceiver _wifiReciever;
	public WifiManager _wifiManager;
	/**
	 * Static, so the count is shared by every instance in the process. The post-increment test
	 * passes only while it is 0: the first call sees 0 and stores 1.
	 */
	public static int _locationCalledCount = 0;
	
	public JMateListAdapter _listAdapter;
	
	public class JMateListAdapter extends BaseAdapter
	{
		public final Context _context;
		public List<ScanResult> _jmates;
		
		public JMateListAdapter (Context context, List<ScanResult> results, String filter)
		{
			_context = context;
			
			// With a filter, only SSIDs that begin with it are kept, and the match is
			// case-sensitive: "jmate_01" stays, "my_jmate" is dropped. A null filter uses the
			// given list as it is.
			if (filter != null)
			{
				_jmates = new ArrayList<ScanResult>();
				for (ScanResult res : results)
				{
					if (res.SSID.indexOf(filter) == 0)
					{
						_jmates.add(res);
					}
				}
			}
			else
				_jmates = results;
		}

		@Override
		public int getCount()
		{
			return _jmates != null ? _jmates.size() : 0;
		}

		@Override
		public Object getItem(int pos)
		{
			return _jmates.get(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			return _jmates.get(pos).timestamp;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup)
		{
			LayoutInflater infl = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the recycled view argument is not used.
			View newView = infl.inflate(R.layout.list_item_jmate, viewGroup, false);
			
			TextView textName = (TextView)newView.findViewById(R.id.textName);
			TextView textInfo = (TextView)newView.findViewById(R.id.textInfo);
			
			if (pos>=0 && pos<_jmates.size())
			{
				ScanResult item = _jmates.get(pos);
				
				textName.setText(item.SSID);
				textInfo.setText(item.BSSID + " " + item.capabilities);
			}
			
			return newView;
		}
	}
	
	public final void connectToWifi (final String wifiName)
	{
		finallyConnect("WIFI_PASSWORD_PLACEHOLDER", wifiName);	
	}
	
	public final void finallyConnect (final String networkPass, final String networkSSID)
	{
		if (_wifiManager == null) return;
		
	    WifiConfiguration conf = new WifiConfiguration();
	    // WifiConfiguration expects a plain SSID and key wrapped in double quotes; for example,
	    // jmate_01 becomes "jmate_01" with the quotes included.
	    conf.SSID = String.format("\"%s\"", networkSSID);
	    conf.preSharedKey = String.format("\"%s\"", networkPass);

	    // The id from addNetwork is enabled with the second argument true, which disables other
	    // networks so the device switches to this one.
	    int netId = _wifiManager.addNetwork(conf);
	    _wifiManager.disconnect();
	    _wifiManager.enableNetwork(netId, true);
	    _wifiManager.reconnect();   
	    
	    WifiConfiguration conf2 = new WifiConfiguration();
	    conf2.SSID = "\"" + networkSSID + "\"";
	    conf2.preSharedKey = '"' + networkPass + '"' ;

	    _wifiManager.addNetwork(conf2);
	    
	    // The result is returned at once, without waiting for the connection to complete.
	    setResult(RESULT_OK, getIntent());
	    finish();
	}
}
