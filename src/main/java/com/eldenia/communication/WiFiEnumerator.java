/*
 * Queries and controls Wi-Fi from an Activity. It checks and starts the device hotspot through
 * hidden WifiManager methods reached by reflection, reports the current connection, and looks up a
 * saved network by SSID, logging its security settings with keys masked. Reflection failures are
 * caught and returned as false or null, not thrown.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WiFiEnumerator {
	public final Activity _activity;
	public ArrayList<ScanResult> _devices;
	public ArrayAdapter<String> _adapter;

	public WiFiEnumerator (Activity activity) {
		this._activity = activity;
		this._devices = new ArrayList<ScanResult>();
		// Backed by its own empty list and the one-line row layout, so it shows one string per
		// row.
		this._adapter = new ArrayAdapter<String>(this._activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
	}

	/**
	 * Looks the method up on the manager's runtime class; any Throwable, including a missing
	 * method or a null or non-Boolean result, yields false.
	 */
	public boolean isApOn() {
		WifiManager manager = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
		try {
			Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(manager);
		} catch (Throwable ignored) {}
		return false;
	}

	/**
	 * Matches declared methods by name, not signature, and returns the first call that succeeds;
	 * null if none exists or every call throws.
	 */
	public WifiConfiguration getMobileAPInfo() {
		WifiManager wMan = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration res = null;
		for (Method m : wMan.getClass().getDeclaredMethods()) {
			if (m.getName().equals("getWifiApConfiguration")) {

				try {
					res = (WifiConfiguration) m.invoke(wMan);
					break;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * Reuses the current hotspot config when one can be read, so ssid is used only when none is
	 * found. True means the hidden call did not throw; its own return value is ignored.
	 */
	public boolean activateMobileAP3(String ssid) {
		WifiConfiguration wc = getMobileAPInfo();
		if(wc == null) {
			wc = new WifiConfiguration();
			wc.SSID = ssid;
		}
		// Taken from the application context, unlike isApOn and getMobileAPInfo, which use the
		// activity directly.
		WifiManager wmanager = (WifiManager) _activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		try     {   // use reflection to use a hidden method
			Method method = wmanager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

			method.invoke(wmanager, wc, true);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * Returns the WifiInfo, not a name, only checking that the active network is connected, not
	 * that it is Wi-Fi; null otherwise.
	 */
	public static WifiInfo getCurrentSsid(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				return connectionInfo;
			}
		}
		return null;
	}

	// keeps secrets out of the log, only shows whether one is set
	private static String maskSecret(String secret) {
		// null passes through and prints as null in the log; any other value, empty included,
		// becomes four stars.
		return secret == null ? null : "****";
	}

	/**
	 * SSDIDD must be non-null and must equal the stored SSID character for character. Returns the
	 * first match after logging it, or null when the saved list is unavailable or nothing matches.
	 */
	public static WifiConfiguration readWifiConfig(Context context, String SSDIDD) {
		WifiConfiguration result = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks == null) {
			return result;
		}
		for (WifiConfiguration wc : configuredNetworks) {
			if (SSDIDD.equals(wc.SSID)) {
				// Label and value are joined with no separator, so the name follows SSID directly.
				Log.d("WifiPreference", "SSID" + wc.SSID);
				Log.d("WifiPreference", "PASSWORD" + maskSecret(wc.preSharedKey));
				Log.d("WifiPreference", "ALLOWED ALGORITHMS");
				Log.d("WifiPreference", "LEAP" + wc.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.LEAP));
				Log.d("WifiPreference", "OPEN" + wc.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN));
				Log.d("WifiPreference", "SHARED" + wc.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
				Log.d("WifiPreference", "GROUP CIPHERS");
				Log.d("WifiPreference", "CCMP" + wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP));
				Log.d("WifiPreference", "TKIP" + wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.TKIP));
				Log.d("WifiPreference", "WEP104" + wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104));
				Log.d("WifiPreference", "WEP40" + wc.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
				Log.d("WifiPreference", "KEYMGMT");
				Log.d("WifiPreference", "IEEE8021X" + wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X));
				Log.d("WifiPreference", "NONE" + wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
				Log.d("WifiPreference", "WPA_EAP" + wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
				Log.d("WifiPreference", "WPA_PSK" + wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
				Log.d("WifiPreference", "PairWiseCipher");
				Log.d("WifiPreference", "CCMP" + wc.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP));
				Log.d("WifiPreference", "NONE" + wc.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.NONE));
				Log.d("WifiPreference", "TKIP" + wc.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.TKIP));
				Log.d("WifiPreference", "Protocols");
				Log.d("WifiPreference", "RSN" + wc.allowedProtocols.get(WifiConfiguration.Protocol.RSN));
				Log.d("WifiPreference", "WPA" + wc.allowedProtocols.get(WifiConfiguration.Protocol.WPA));
				Log.d("WifiPreference", "WEP Key Strings");
				// Indexes 0 to 3 rely on the four-slot key array of WifiConfiguration.
				String wepKey[] = wc.wepKeys;
				Log.d("WifiPreference", "WEP KEY 0" + maskSecret(wepKey[0]));
				Log.d("WifiPreference", "WEP KEY 1" + maskSecret(wepKey[1]));
				Log.d("WifiPreference", "WEP KEY 2" + maskSecret(wepKey[2]));
				Log.d("WifiPreference", "WEP KEY 3" + maskSecret(wepKey[3]));
				return wc;
			}
		}
		return result;
	}

}
