/*
 * Pairs a radio modem with the connected GNSS receiver, either over Bluetooth (an HPT modem found
 * through BluetoothEnumerator) or over WiFi (a JLink radio reached by joining its network and
 * driving its login shell over TCP). The screen lists Bluetooth devices or WiFi SSIDs depending on
 * _mode, and tapping an entry starts pairing on a background thread. Worker threads do not touch
 * views: they post to _connectedHandler with what codes 1 (paired), 10 (unpaired), 2 (progress
 * text) and -1 (error text), and the handler updates the dialog, list and labels on the main
 * thread. Codes 1, 10 and -1 set _shouldReconnectReceiver, so closeActivity asks ReceiverModel to
 * reconnect the receiver.
 */
package com.eldenia.pairmodem;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.opusprocess.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Acts as its own DeviceConnectionListener, so the connection callbacks (connectedOK,
 * connectionPrompt, connectedError and the rest) arrive here and are relayed through
 * _connectedHandler rather than updating views directly.
 */
public class PairModemActivity extends JavadActivity implements DeviceConnectionListener {

	/**
	 * Non-null only while Bluetooth mode is shown; setDevices and closeActivity cancel its
	 * discovery and clear it.
	 */
	public BluetoothEnumerator _bluetoothEnumerator = null;
	public enum Mode {BLUETOOTH, WIFI};
	public Mode _mode = Mode.BLUETOOTH;

	/**
	 * Scan results with duplicate SSIDs removed, kept in the same order as the list adapter so a
	 * clicked position maps to its ScanResult.
	 */
	public List<ScanResult> _wifiNetworks;
	public WifiManager wifi;
	public BroadcastReceiver wifiReceiver;
	public int size = 0;
	/**
	 * Non-null while a Bluetooth pairing is in progress; startPairHPT refuses to start a second
	 * one, and the handler disconnects and clears it on success or error.
	 */
	public HPTModem _modem;
	public BluetoothDevice _btdevice;
	/**
	 * Set in onCreate only when ReceiverModel reports connected or working; makePairing needs its
	 * BTAddress and fails without it.
	 */
	public ReceiverInfo _receiverInfo;
	/**
	 * Raw modem info text read in makePairing; it is parsed for the modem's Bluetooth address and
	 * shown in the label after a successful pairing.
	 */
	public String _modemInfo;
	/**
	 * Set once a pairing or unpairing attempt ends, so closeActivity reconnects the receiver
	 * before the screen is left.
	 */
	public boolean _shouldReconnectReceiver;
	public ProgressDialog _progressDialog;
	public Handler _connectedHandler;
	/**
	 * Once the select label shows a pairing or unpairing result, setDevices stops overwriting it
	 * with the selection prompt when the mode changes.
	 */
	public boolean _isSelectTextChanged=false;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_pair_modem);
		checkBluetoothPermission();
		_isSelectTextChanged = false;

		// Created on the main thread in onCreate, so messages posted from worker threads run here
		// on the UI thread. Each what code is handled on its own; a code with no branch, such as 3
		// from disconnected, does nothing.
		_connectedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1: pairing succeeded by either path. The modem link is dropped and, in
				// Bluetooth mode, the device list is emptied and the label shows the modem info.
				if (msg.what==1) {
					if (_progressDialog!=null)
						_progressDialog.dismiss();
					_progressDialog = null;
					if (_modem!=null) {
						_modem.disconnect();
						_modem = null;
					}
					if (_mode == Mode.BLUETOOTH) {
						_bluetoothEnumerator.clearList();
						ListAdapter adapter = _bluetoothEnumerator.listAdapter();
						ListView listView = (ListView) findViewById(R.id.listView1);
						listView.setAdapter(adapter);
						TextView select = (TextView) findViewById(R.id.textViewSelect);
						select.setText(__("Paired to:)")+"\n"+_modemInfo+"\n\n"+
								__("Turn the radio off and on to finish."));
						_isSelectTextChanged=true;
					}
					_shouldReconnectReceiver = true;
					AlertDialog.Builder dialog=new AlertDialog.Builder(PairModemActivity.this);
					dialog.setTitle(__("Paired"));
					dialog.setMessage(String.format(__("Successfully paired to radio.")));
					dialog.setPositiveButton(__("Close"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){}});
					dialog.show();
				}
				// Code 10: unpairing succeeded. It can arrive in either mode, so the enumerator is
				// only used when it exists.
				if (msg.what==10) {
					if (_progressDialog!=null)
						_progressDialog.dismiss();
					_progressDialog = null;
					if (_bluetoothEnumerator != null) {
						_bluetoothEnumerator.clearList();
						ListAdapter adapter = _bluetoothEnumerator.listAdapter();
						ListView listView = (ListView) findViewById(R.id.listView1);
						listView.setAdapter(adapter);
					}
					TextView select = (TextView) findViewById(R.id.textViewSelect);
					select.setText(__("Unpaired.")+"\n\n"+
							__("Turn the radio off and on to finish."));
					_shouldReconnectReceiver = true;
					_isSelectTextChanged=true;

					AlertDialog.Builder dialog=new AlertDialog.Builder(PairModemActivity.this);
					dialog.setTitle(__("Unparing"));
					dialog.setMessage(String.format(__("Successfully unpared with radio.\nTurn the radio off and on to disconnect.")));
					dialog.setPositiveButton(__("Close"), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton){}});
					dialog.show();
				}

				// Code 2: progress text, applied only while a progress dialog is open.
				if (msg.what==2) {
					if (_progressDialog!=null) {
						String text = (String) msg.obj;
						_progressDialog.setMessage(text);
					}
				}
				// Code -1: any failure, with the message in obj shown as a toast. The modem is
				// disconnected and cleared, which lets startPairHPT start a new attempt.
				if (msg.what==-1) {
					if (_progressDialog!=null)
						_progressDialog.dismiss();
					_progressDialog = null;
					String text = (String)msg.obj;
					Toast.makeText(PairModemActivity.this, text, Toast.LENGTH_LONG).show();
					if (_modem!=null) {
						_modem.disconnect();
						_modem = null;
					}
					_shouldReconnectReceiver = true;
				}
			}
		};

		ReceiverModel receiverModel = ReceiverModel.getInstance();

    	String receiver;
    	// Only a connected or working receiver supplies the info used for pairing; otherwise
    	// _receiverInfo stays null and makePairing later reports an error. S() turns null fields
    	// into empty text.
    	if (receiverModel.isConnectedOrWorking()) {
			ReceiverInfo info = receiverModel.getReceiverInfo();
			receiver = __("Connected to ") + S(info.Model) + "(" + S(info.Board) + ")\ns/n" +
					S(info.SN) + " id:" + S(info.Id) + "\nBluetooth MAC:" + S(info.BTAddress);
			_receiverInfo = info;
		} else
    		receiver=getString(R.string.no_connection);
		((TextView)findViewById(R.id.textViewReceiverInfo)).setText(receiver);

    	String addr = receiverModel.getPairedModemBluetoothAddress();
		// An existing pairing is assumed when the stored address is non-empty and not twelve
		// zeros. The user is then offered an unpair, which runs on a worker thread because
		// makeUnpair blocks on the receiver and reports back through the handler.
		if (addr!=null && addr.length()>0 && !addr.equals("000000000000")) {
			new AlertDialog.Builder(this).setTitle(__("Modem already paired")).setMessage(__("Do you want to unpair the receiver and the modem?")).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showConnectionProgress();
					new Thread(new Runnable() {
						public void run() {
							makeUnpair();
						}
					}).start();
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setIcon(android.R.drawable.ic_dialog_alert).show();
		}

		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
				// The position indexes the current adapter: the enumerator's device list in
				// Bluetooth mode, or _wifiNetworks in WiFi mode, which onReceive keeps aligned
				// with the SSID adapter.
				if (_mode==Mode.BLUETOOTH) {
					final BluetoothDevice device = _bluetoothEnumerator.getDevice(position).device;
					// Discovery is stopped before connecting, because an ongoing Bluetooth scan
					// slows connection attempts.
					_bluetoothEnumerator.cancelDiscovery();
					startPairHPT(device);
				} else if (_mode==Mode.WIFI) {
					// The scan receiver is unregistered first, so a later scan broadcast cannot
					// replace _wifiNetworks and the adapter while startPairJLink uses the chosen
					// entry.
					if (wifiReceiver!=null) {
						unregisterReceiver(wifiReceiver);
						wifiReceiver = null;
					}
					final ScanResult scanResult = _wifiNetworks.get(position);
					showConnectionProgress();
					new Thread(new Runnable() {
						public void run() {
							startPairJLink(scanResult);
						}
					}).start();
				}
			}
		});

		setDevices();
    }

	/**
	 * Rebuilds the list for the current _mode. It first tears down whatever the other mode left
	 * running (the scan receiver, Bluetooth discovery), so a mode switch does not leave the old
	 * source feeding the list.
	 */
	public void setDevices() {

		if (wifiReceiver!=null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		if (_bluetoothEnumerator!=null) {
			_bluetoothEnumerator.cancelDiscovery();
			_bluetoothEnumerator = null;
		}

		if (!_isSelectTextChanged) {
			TextView select = (TextView) findViewById(R.id.textViewSelect);
			if (_mode == Mode.BLUETOOTH)
				select.setText(R.string.text_select_modem);
			else if (_mode == Mode.WIFI)
				select.setText(R.string.text_select_jlink);
		}

		ListView listView1 = (ListView) findViewById(R.id.listView1);
		if (_mode==Mode.BLUETOOTH) {
			if (!ThemeUtils.isBlackTheme())
				listView1.setBackgroundColor(Color.parseColor("#87cefa"));
			// The enumerator supplies the adapter, which is set on the list right after
			// enumeration starts.
			_bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
			_bluetoothEnumerator.enumerateBluetoothDevice();
			ListAdapter listAdapter = _bluetoothEnumerator.listAdapter();
			listView1.setAdapter(listAdapter);
		}

		if (_mode==Mode.WIFI) {
			listView1.setBackgroundColor(Color.parseColor("#caffca"));
			// An empty adapter is shown until the first scan-results broadcast arrives.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, isBlackTheme()?R.layout.blacktheme_list_wifi:android.R.layout.simple_list_item_1);
			listView1.setAdapter(adapter);

			wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// WiFi is switched on when it is off, so that the scan started below can run.
			if (wifi.isWifiEnabled() == false)
			{
				Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
				wifi.setWifiEnabled(true);
			}
			// Each scan-results broadcast rebuilds the adapter from scratch using the current
			// getScanResults list.
			wifiReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context c, Intent intent){
					_wifiNetworks = wifi.getScanResults();
					size = _wifiNetworks.size();
					int listWifiID = PairModemActivity.this.isBlackTheme()?R.layout.blacktheme_list_wifi:android.R.layout.simple_list_item_1;
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(PairModemActivity.this, listWifiID);
					// keep one entry per SSID, dropping duplicate scan results
					for (int i = 0; i< _wifiNetworks.size(); i++) {
						ScanResult scan = _wifiNetworks.get(i);
						String ssid = scan.SSID;
						boolean isEqual = false;
						// Linear search over the SSIDs added so far; adapter order equals
						// insertion order.
						for (int a=0; a<adapter.getCount(); a++) {
							if (adapter.getItem(a).equals(ssid)) {
								isEqual = true;
								break;
							}
						}
						if (!isEqual)
							adapter.add(scan.SSID);
						else {
							// Removing the duplicate and stepping i back keeps _wifiNetworks in
							// the same order as the adapter. For example, SSIDs A, B, A give the
							// adapter [A, B] and _wifiNetworks shrinks to the first A and B, so
							// position 1 maps to B.
							_wifiNetworks.remove(i);
							i--;
						}
					}
					ListView listView1 = (ListView) findViewById(R.id.listView1);
					listView1.setAdapter(adapter);
				}
			};

			// The receiver is registered before startScan so the first results broadcast is not
			// missed.
			registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			wifi.startScan();
		}
		// Rebuilding clears the reconnect request, so closeActivity reconnects only if a pairing
		// or unpairing result arrives after the last rebuild.
		_shouldReconnectReceiver = false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu, R.menu.pair_modem);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
  		// Both menu choices rebuild the list even when the mode is unchanged, which restarts
  		// discovery or the WiFi scan.
  		if (item.getItemId()==R.id.action_bluetooth) {
			_mode = Mode.BLUETOOTH;
			setDevices();
		} else if (item.getItemId()==R.id.action_wifi) {
			_mode = Mode.WIFI;
			setDevices();
		}
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Returns false and does nothing while another modem session exists. Otherwise it shows the
	 * progress dialog and starts the Bluetooth connection with this activity as the listener,
	 * whose connectedOK then runs makePairing.
	 */
	public final boolean startPairHPT(BluetoothDevice device) {
		if (_modem!=null)
			return false;
		_btdevice = device;
		showConnectionProgress();
		_modem = new HPTModem();
		_modem.connectToBluetooth(device, this);
		return true;
	}

	/**
	 * Only the newest dialog is kept in _progressDialog, and that is the one the handler
	 * dismisses. It is not cancelable, so the user cannot close it while a worker thread is still
	 * pairing.
	 */
	public final void showConnectionProgress() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(__("Please Wait!!"));
		dialog.setMessage(__("Wait!!"));
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog = dialog;
		dialog.show();
	}

	@Override
	public void connectedOK(BluetoothSocket socket) {
		new Thread(new Runnable() {
			public void run() {
				makePairing();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It checks the receiver's Bluetooth address, puts the modem into
	 * command mode, reads the modem's own address from its info text, points the modem at the
	 * receiver, sets its Bluetooth role, saves and reboots it, and then pairs the receiver with
	 * the modem's address and resets it. Each failure posts code -1 and stops; success posts code
	 * 1.
	 */
	public void makePairing() {
		String bt_addr_jlink="";
		String error = "";
		if (_receiverInfo!=null && _receiverInfo.BTAddress!=null)
			bt_addr_jlink = _receiverInfo.BTAddress.replace("\"","").replace(":","").trim();
		else
			error = __("Receiver is not connected!");
		// This check also runs after the not-connected error: the address is then empty, so this
		// message replaces that one.
		if (bt_addr_jlink.length()!=12)
			error = __("Receiver Bluetooth address is not obtained!");
		if (error.length()>0) {
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,-1,error).sendToTarget();
			return;
		}
		connectionPrompt(__("Connected. Starting to pair..."));
		ReceiverModel receiverModel = ReceiverModel.getInstance();

		if (!_modem.switchToCommandMode()) {
			error = "Can't set modem to command mode";
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,-1, __(error)).sendToTarget();
			return;
		}
		_modemInfo = _modem.getModemInfo();
		connectionPrompt(__("Modem info received..."));
		String bt_addr_modem="";
		// The label in front of the address in the info text depends on the modem version: MCU
		// modems use one prefix, other versions another.
		String bt_prefix=_modem.getModemVersion()==HPTModem.ModemVersion.MCU?"OWNADDR =":"BT addr =";
		int bti=_modemInfo.indexOf(bt_prefix);
		// The prefix must appear after the first character (bti>0) and have text after it. The
		// address runs up to the next CRLF, so "... BT addr = 00:11:22:33:44:55\r\n" yields
		// 001122334455; with no CRLF after the label the address stays empty and this step fails.
		if (bti>0 && bti+bt_prefix.length()<_modemInfo.length()) {
			String bt = _modemInfo.substring(bti+bt_prefix.length());
			int end = bt.indexOf("\r\n");
			if (end>0) {
				bt = bt.substring(0,end);
				bt_addr_modem = bt.replace("\"",
						"").replace(":","").trim();
			}
		}
		if (bt_addr_modem.length()==12) {
			// The command route is set to Bluetooth whether or not the pairing command succeeded.
			boolean paired = _modem.pairToBTAddress(bt_addr_jlink);
			_modem.setCmdRoute(HPTModem.ModemRoute.BLUETOOTH);
			if (paired) {
				// Pairing, the role change and saveSettings must each succeed, in that order,
				// before the modem reboots; the first failure sets its own error.
				boolean slave=_modem.setMasterSlaveMode(1);
				if (slave) {
					if (_modem.saveSettings(true)) {
						connectionPrompt(__("Modem is paired ok. Rebooting modem..."));
						_modem.reboot(null);
					} else
						error = __("Can't save modem settings!");
				} else
					error = "Can't set Master mode for modem Bluetooth";
			} else
				error = "Modem pairing error!";
		} else
			error = __("Modem Bluetooth address is not obtained!");
		// On a modem-side failure the modem leaves command mode before the error is reported, and
		// the receiver is left untouched.
		if (error.length()>0) {
			connectionPrompt(__("Exit from data mode..."));
			_modem.exitFromCommandMode();
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,-1, error).sendToTarget();
			return;
		}
		connectionPrompt(__("Pairing GNSS receiver..."));
		// The receiver gets the modem's address only after the modem is configured; code 1 is
		// posted after the reset call returns.
		if (receiverModel.pairHPT(bt_addr_modem)) {
			connectionPrompt(__("Reseting GNSS receiver..."));
			receiverModel.resetReceiver();
			connectionPrompt(__("Pairing has done."));
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,1).sendToTarget();
		} else {
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,-1, __("Can't pair GNSS receiver")).sendToTarget();
		}
	}

	/**
	 * Blocks on ReceiverModel, so onCreate runs it on a worker thread. The outcome reaches the
	 * handler as code 10 or -1; the return value is true in every case, so callers learn the
	 * outcome only from that message.
	 */
	public boolean makeUnpair() {
    	boolean ok = ReceiverModel.getInstance().unpairBluetoothModem(this);
    	if (ok) {
			__("Successfully unpaired.");
		} else {
			__("Unpairing error");
		}
		if (_connectedHandler!=null) {
    		if (ok)
				Message.obtain(_connectedHandler, 10, __("Successfully unpaired.")).sendToTarget();
			else
				Message.obtain(_connectedHandler, -1, __("Unpairing error")).sendToTarget();
		}
		return true;
	}

	/**
	 * Runs on a worker thread after the user picks an SSID. It adds a WPA/WPA2 PSK entry for that
	 * SSID, joins it if the phone is elsewhere and waits for association, polls until the radio's
	 * host answers, logs in to its shell over TCP, enables Bluetooth and UHF routing, reads the
	 * radio's Bluetooth address and pairs the receiver with it, then points the radio's Bluetooth
	 * at the receiver. It returns to the earlier network if it switched, and posts code 1 or -1.
	 */
	public void startPairJLink(ScanResult scanResult) {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,2, "Starting...").sendToTarget();

		WifiConfiguration conf=new WifiConfiguration();
		// WifiConfiguration expects ASCII SSIDs and passphrases wrapped in double quotes.
		conf.SSID=String.format("\"%s\"", scanResult.SSID);
		conf.preSharedKey=String.format("\"%s\"", "JLINK_WIFI_PASSWORD");

		// WPA and RSN (WPA2) with TKIP or CCMP are all allowed, so the radio's network can be
		// joined under either setup.
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);


		boolean switched = false;
		String error=null;
		// Captured before any switch: its SSID decides whether a switch is needed and which
		// network to return to afterwards.
		WifiInfo info = wifi.getConnectionInfo();

    	String bt_addr_jlcink = null;
		WifiManager wim = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Added before the configured-network search below, so that search can find an entry for
		// this SSID.
		wim.addNetwork(conf);

    	// Seconds to wait for association; the loop compares against attemptCount * 1000 ms.
    	int attemptCount = 90;
		boolean isConnected = false,hasIp=false;
		long time_t;
		// the phone has to join the JLink network first unless it is already on it
		boolean needSwitch = !info.getSSID().replace("\"","").equals(scanResult.SSID.replace("\"",""));
		if (needSwitch) {
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,2, "Switching to WiFi " + scanResult.SSID + "...\nPlease comfirm and close message windows \"No Internet connection ...\" to continue").sendToTarget();
			List<WifiConfiguration> list = wim.getConfiguredNetworks();
			// The first configured network whose unquoted SSID matches is enabled with the others
			// disabled (enableNetwork with true) and then reconnected.
			for (WifiConfiguration i : list) {
				if (i.SSID != null && i.SSID.replace("\"", "").equals(scanResult.SSID.replace("\"", ""))) {
					wim.disconnect();
					wim.enableNetwork(i.networkId, true);
					switched = wim.reconnect();
					if (switched) {
						time_t = System.currentTimeMillis();
						// Polls the supplicant state every 300 ms for up to 90 s. ASSOCIATED or
						// COMPLETED counts as connected and is followed by a 1.3 s pause; an
						// interrupt ends the wait without setting isConnected.
						while (System.currentTimeMillis()-time_t<attemptCount*1000) {
							SupplicantState supState = wim.getConnectionInfo().getSupplicantState();
							if (supState == SupplicantState.ASSOCIATED || supState==SupplicantState.COMPLETED) {
								isConnected = true;
								try {
									Thread.sleep(1300);
								} catch (InterruptedException e) {Log.e("Pair", "LocalSocketThread"+e.toString());}
								break;
							}
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {Log.e("Pair", "LocalSocketThread"+e.toString()); break;}
						}
					}
					// Only the first matching entry is tried; if none matches, switched stays
					// false and the switch error is reported.
					break;
				}
			}
		} else {
			// Already on the radio's network, so no switch is made, and needSwitch stays false so
			// nothing is switched back later.
			switched = true;
			isConnected = true;
		}

    	if (switched && isConnected) {
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,2, "Connecting to JLink...").sendToTarget();

			time_t = System.currentTimeMillis();
			// Waits up to 60 s, each round a 2 s reachability probe followed by a 1 s sleep; an
			// IOException ends the wait and its message becomes the error.
			while (System.currentTimeMillis()-time_t<60*1000) {
				try {
					hasIp = InetAddress.getByName(ServerSettings.host("10.1.10.1")).isReachable(2*1000);
				} catch (IOException e) {
					e.printStackTrace();
					error = e.getLocalizedMessage();
					break;
				}
				if (hasIp)
					break;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {Log.e("Pair", "LocalSocketThread"+e.toString()); break;}
			}
			if (hasIp) {
				Socket socket = new Socket();
				try {
					if (_connectedHandler!=null)
						Message.obtain(_connectedHandler,2, "Connected. Logging in...").sendToTarget();

					// The connect timeout is 1.5 s; ServerSettings chooses the host and port, with
					// 23 passed as the default port.
					socket.connect(new InetSocketAddress(ServerSettings.host("10.1.10.1"), ServerSettings.port("10.1.10.1", 23)), 1500);

					InputStream in = socket.getInputStream();
					OutputStream out = socket.getOutputStream();
					// Up to five reads, each up to 2 s in readLine, look for a login prompt; the
					// user name is sent whether or not the prompt appeared.
					for (int l=0; l<5; l++) {
						String text = readLine(in);
						int idx = text.indexOf("login");
						if (idx != -1)
							break;
					}
					out.write("root\n".getBytes());
					boolean pwOk = false;
					// Login continues only if a Password: prompt is seen; otherwise the error
					// becomes "Logging error!".
					for (int l=0; l<5; l++) {
						String text = readLine(in);
						int idx = text.indexOf("Password:");
						if (idx != -1) {
							pwOk = true;
							break;
						}
					}
					if (pwOk) {
						out.write("ROOT_PASSWORD\n".getBytes());
						boolean promptOK = false;
						boolean jlink3g = false;
						// Up to 80 reads wait for a shell prompt containing root@; a prompt that
						// also contains jlink3g gives every later command the jlink3g prefix.
						for (int l=0; l<80; l++) {
							String text = readLine(in);
							if (text==null)
								continue;
							int idx = text.indexOf("root@");
							if (idx != -1) {
								promptOK = true;
								if (text.indexOf("jlink3g")!=-1)
									jlink3g=true;
								break;
							}
						}
						String cmdPrefix = "jlink";
						if (jlink3g)
							cmdPrefix+="3g";

						if (promptOK) {
							if (_connectedHandler!=null)
								Message.obtain(_connectedHandler,2, "Logged. Programming...").sendToTarget();
							// Enables Bluetooth and UHF, then routes UHF data to the Bluetooth
							// destination; these replies are not checked.
							String cmd = cmdPrefix+" config gsetup -en_bt=Enable -en_uhf=Enable\n";
							sendCommand(cmd, in, out);
							cmd = cmdPrefix+" config data_router_map -uhf_src=Enable -uhf_bt_dst=Enable\n";
							sendCommand(cmd, in, out);
							// The status reply is parsed for "Device Address:"; the text after it
							// up to the newline, with CR and spaces removed, is the radio's
							// address.
							String bt_status = sendCommand(cmdPrefix+" status bt_adapter\n", in, out);
							// a disabled adapter is still reported after a successful pairing
							String pairError = null;
							if (bt_status.indexOf("Status: Disabled")!=-1)
								pairError = "Bluetooth in the radio is disabled!";
							// Preset so that any parse failure below leaves this message; a
							// completed parse replaces it with pairError, which is null when every
							// step succeeded.
							error = "Can't get BT address from radio!";
							int pos =bt_status.indexOf("Device Address:");
							if (pos>0) {
								// 15 is the length of "Device Address:", so pos now points just
								// past the label.
								pos+=15;
								int pos1 = bt_status.indexOf("\n", pos);
								if (pos1>0) {
									bt_status = bt_status.substring(pos, pos1);
									bt_status = bt_status.replace("\r", "").replace(" ", "");
									ReceiverModel model = ReceiverModel.getInstance();
									// Colons are stripped before the address goes to the receiver,
									// giving the same 12-digit form used in makePairing.
									boolean pair = model.pairHPT(bt_status.replace(":",""));
									if (pair) {
										ReceiverInfo info1 = model.getReceiverInfo();
										// The receiver's own address, read back after pairing,
										// becomes the radio's Bluetooth destination.
										if (info1!=null && info1.BTAddress!=null) {
											bt_addr_jlcink = info1.BTAddress;
											// The radio is put into Slave mode before the PIN and
											// destination are written, then switched to Master
											// with the longer 30-read wait; these replies are only
											// logged.
											String cmdres1 = sendCommand(cmdPrefix+" config bt_adapter -bt_mode=Slave\n", in, out);
											String cmdres2 = sendCommand(String.format("%1$s config bt_adapter -bt_pin=%2$s -bt_dest=%3$s\n",
													cmdPrefix, "1234", bt_addr_jlcink), in, out);
											String cmdres3 = sendLongCommand(cmdPrefix+" config bt_adapter -bt_mode=Master\n", in, out);
											if (jlink3g) {
												String cmdres4 = sendLongCommand(cmdPrefix + " config advsetup -bt_wifi_led_mode=BT\n",in, out);
												Log.d("Pair", "cmd4res=" + cmdres4);
											}
											Log.d("Pair", "cmd1res=" + cmdres1);
											Log.d("Pair", "cmd2res=" + cmdres2);
											Log.d("Pair", "cmd3res=" + cmdres3);
										} else
											pairError = "Can't read Bluetooth address!";
									} else
										pairError = "Can't write BT address to receiver!";
									error = pairError;
								}
							}
						} else
							error = "Can't logging in!";
					} else
						error = "Logging error!";
					// The streams are closed on the normal path; the finally block closes the
					// socket even after an IOException.
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					error = e.getLocalizedMessage();
				} finally {
					try {
						socket.close();
					} catch (IOException e) {}
				}
			} else
				error = "Can't connect to JLink";
			// Switches back by matching the SSID captured before the switch; this happens whether
			// the pairing succeeded or failed.
			if (needSwitch) {
				if (_connectedHandler!=null)
					Message.obtain(_connectedHandler,2, "Switching WiFi back...").sendToTarget();
				List<WifiConfiguration> list = wim.getConfiguredNetworks();
				for (WifiConfiguration i : list) {
					if (i.SSID != null && i.SSID.replace("\"", "").equals(info.getSSID().replace("\"", ""))) {
						wim.disconnect();
						wim.enableNetwork(i.networkId, true);
						wim.reconnect();
						break;
					}
				}
			}
		} else
    		error = "Can't switch to JLink WiFi "+scanResult.SSID;
		// A null or empty error means success.
		if (error!=null && error.length()!=0) {
			Message.obtain(_connectedHandler,-1, error).sendToTarget();
		} else {
			if (_connectedHandler!=null)
				Message.obtain(_connectedHandler,1).sendToTarget();
		}
	}

	/**
	 * Allows up to 10 readLine calls, about 20 s at most at 2 s each.
	 */
	public String sendCommand(String sCmd, InputStream in, OutputStream out) {
    	return sendCommandTry(sCmd, in, out, 10);
	}

	/**
	 * Allows up to 30 readLine calls, about 60 s at most, for radio commands that take longer to
	 * return their prompt.
	 */
	public String sendLongCommand(String sCmd, InputStream in, OutputStream out) {
    	return sendCommandTry(sCmd, in, out, 30);
	}

	/**
	 * Writes the command and joins the replies until the collected text contains the root@ prompt
	 * or tryCount reads are done. A failed write is swallowed, so a broken link returns whatever
	 * was gathered, possibly an empty string.
	 */
	public String sendCommandTry(String sCmd, InputStream in, OutputStream out, int tryCount) {
		String cmdres="";
		try {
			out.write(sCmd.getBytes());
			for (int i=0; i<tryCount; i++) {
				String res = readLine(in);
				if (res!=null)
					cmdres+=res;
				if (res!=null && cmdres.indexOf("root@")!=-1)
					break;
			}
		} catch (IOException e) {}
		return cmdres;
	}

	/**
	 * Not a strict line reader: it drains whatever bytes are available, up to 1024 per read,
	 * checks every 200 ms, and stops once the collected text contains a newline or 2 s have
	 * passed. The result may hold several lines or a partial one, and is an empty string rather
	 * than null on timeout.
	 */
	public String readLine(InputStream in) {
		int bufSize = 1024;
		byte[] buf = new byte[bufSize];
		long time_t = System.currentTimeMillis();
		int tm=2000;
		String result="";
		try {
			while (System.currentTimeMillis()-time_t<tm) {
				// available() keeps read from blocking, so the 2 s limit holds even when the peer
				// is silent.
				int size = in.available();
				{
					while (size > 0) {
						int read = in.read(buf);
						if (read > 0) {
							result += new String(buf, 0, read);
						}
						size = in.available();
					}
				}
				if (result.indexOf("\n")!=-1)
					break;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Log.e("Pair", "LocalSocketThread"+e.toString());break;
				}
			};
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A socket-client success is handled like a finished pairing (code 1).
	 */
	@Override
	public void connectedOK(MySocketClient client) {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,1).sendToTarget();
	}

	@Override
	public void connectionPrompt(String text) {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,2, text).sendToTarget();
	}

	@Override
	public void connectedLoginError(MySocketClient client, String error) {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,-1, error).sendToTarget();
	}

	@Override
	public void connectedError(IOException e) {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,-1, e.getLocalizedMessage()).sendToTarget();
	}

	/**
	 * Code 3 has no branch in the handler, so a disconnect changes nothing on screen.
	 */
	@Override
	public void disconnected() {
		if (_connectedHandler!=null)
			Message.obtain(_connectedHandler,3).sendToTarget();
	}

	/**
	 * Maps null to empty text so that string concatenation does not print "null".
	 */
	public String S(String str) {
		return str==null ? "":str;
	}

	/**
	 * Undoes what the screen started: it reconnects the receiver once if a pairing or unpairing
	 * result arrived, stops Bluetooth discovery and unregisters the WiFi scan receiver.
	 */
	@Override
	public void closeActivity() {
		if (_shouldReconnectReceiver) {
			ReceiverModel.getInstance().reconnect(null);
			_shouldReconnectReceiver = false;
		}
		if (_bluetoothEnumerator!=null) {
			_bluetoothEnumerator.cancelDiscovery();
			_bluetoothEnumerator=null;
		}
		if (wifiReceiver!=null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver=null;
		}
	}

	public final int MY_PERMISSIONS_BLUETOOTH = 101;
	/**
	 * True from Android 6.0 (API 23), the level where runtime permissions apply.
	 */
	public final boolean canMakeSmores(){
		return(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@TargetApi(23)
	public void checkBluetoothPermission() {
		if (!canMakeSmores())
			return;
		// Both storage and coarse location must already be granted to skip the request; the
		// request itself asks only for coarse location, which Bluetooth discovery needs to return
		// results.
		if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
				hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return;
		}
		requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_BLUETOOTH);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission) {
		// Below API 23 permissions are granted at install time, so this reports true.
		if (canMakeSmores()) {
			return(checkSelfPermission(permission)== PackageManager.PERMISSION_GRANTED);
		}
		return(true);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String unused[], int results[]) {
		// A grant needs no action here; a denial only shows a toast.
		if (requestCode==MY_PERMISSIONS_BLUETOOTH) {
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(this,__("Permission denied to obtain list of Bluetooth devices around"),Toast.LENGTH_SHORT).show();
			}
		}
	}
}
