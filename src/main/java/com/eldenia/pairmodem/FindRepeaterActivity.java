/*
 * Lists the Bluetooth devices found by a BluetoothEnumerator. When the user taps one, it opens a
 * connection through a new HPTModem, which reports back to this activity as its
 * DeviceConnectionListener. The listener callbacks only turn each event into a Message for
 * _connectedHandler, and all UI work happens in handleMessage: code 1 for a connection, 2 for a
 * prompt text and -1 for a failure with its text. On success the connected modem is put in the
 * static g_modem and RepeaterActivity is started, which reads it back through getHPTModem.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.MySocketClient;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class FindRepeaterActivity extends JavadActivity implements DeviceConnectionListener{
	
	public BluetoothEnumerator _bluetoothEnumerator = null;
	public BluetoothDevice _btdevice = null;
	public HPTModem _modem = null;
	public Handler _connectedHandler = null;
	public ProgressDialog _progressDialog = null;
	/**
	 * Static slot through which the connected modem is handed to RepeaterActivity; the Intent
	 * extra carries only the BluetoothDevice.
	 */
	public static HPTModem g_modem = null;
	
	//////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.activity_find_repeater);
		
		// Cleared on every creation so that a modem from an earlier session is not picked up
		// before a new connection succeeds.
		setHPTModem(null);
		
		if (!getIntent().hasExtra("SearchWith")){
			navigateUpFromSameTask();
		} else {
			String method = getIntent().getStringExtra("SearchWith");
		}

		
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.d("BluetoothTest", "itemClick: position = " + position + ", id = "
						+ id);
				// The list position indexes the enumerator's device list, which is the same source
				// that feeds the ListView adapter.
				_btdevice = _bluetoothEnumerator.getDevice(position).device;
				if (_modem != null){
					// detached first, so the earlier modem's late callbacks do not act on the new one
					_modem._listener = null;
					_modem.disconnect();
				}
				// connectToBluetooth gets this activity as its listener, so the outcome arrives
				// through connectedOK, connectedError or connectedLoginError below.
				_modem = new HPTModem();
				_modem.connectToBluetooth(_btdevice,FindRepeaterActivity.this);

				
			}
			
		});
		
		
		_bluetoothEnumerator = new BluetoothEnumerator(this,isBlackTheme());
		_bluetoothEnumerator.enumerateBluetoothDevice();
		if (ThemeUtils.isBlackTheme()){
			
		} else {
			listView.setBackgroundColor(Color.parseColor("#87cefa"));
		}

		listView.setAdapter(_bluetoothEnumerator.listAdapter());
		
		// Created in onCreate on the UI thread, so handleMessage runs there whichever thread calls
		// the listener methods.
		_connectedHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1){
					//ok
					if (_progressDialog != null){
						_progressDialog.dismiss();						
					}
					_progressDialog = null;
					_bluetoothEnumerator.clearList();
					_bluetoothEnumerator.cancelDiscovery();
					
					ListAdapter spinnerArrayAdapter = _bluetoothEnumerator.listAdapter();
					ListView listView = (ListView) findViewById(R.id.listView1);
					listView.setAdapter(spinnerArrayAdapter);
					
				
			        Intent intent = new Intent(FindRepeaterActivity.this, RepeaterActivity.class);
			        intent.putExtra("BluetoothDevice", _btdevice);
			        // The modem is published to g_modem before startActivity so that
			        // RepeaterActivity finds it in onResume.
			        setHPTModem(_modem);
			        startActivity(intent);

				}
				if (msg.what == 2){
					//prompt set
					if (_progressDialog != null){
						String promptmsg = (String)msg.obj;
						_progressDialog.setMessage(promptmsg);
					}
					
				}
				if (msg.what == -1){
					//connect fail
					if (_progressDialog != null){
						_progressDialog.dismiss();						
					}
					_progressDialog = null;
					String str = (String)msg.obj;
					Toast.makeText(FindRepeaterActivity.this, str, Toast.LENGTH_LONG).show();
					// The failed modem is disconnected and dropped from both the field and
					// g_modem, so the next tap starts from a fresh HPTModem.
					if (_modem != null){
						_modem.disconnect();
					}
					_modem = null;
					setHPTModem(null);
				}
				
			}
			
		};
		
		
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
	public void connectedOK(BluetoothSocket socket) {
		if (_connectedHandler != null){
			Message.obtain(_connectedHandler,1).sendToTarget();
		}
	}

	@Override
	public void connectedOK(MySocketClient socket) {
		if (_connectedHandler != null){
			Message.obtain(_connectedHandler,1).sendToTarget();
		}
		
	}

	@Override
	public void connectionPrompt(String msg) {
		if (_connectedHandler != null){
			Message.obtain(_connectedHandler,2,msg).sendToTarget();
		}
		
	}

	@Override
	public void connectedLoginError(MySocketClient socket,String error) {
		if (_connectedHandler != null){
			Message.obtain(_connectedHandler,-1,error).sendToTarget();
		}
		
	}

	@Override
	public void connectedError(IOException e) {
		if (_connectedHandler != null){
			
			// A null exception still produces a toast, with the fixed text "Error!".
			Message.obtain(_connectedHandler,-1,e!=null?e.getLocalizedMessage():"Error!").sendToTarget();
		}
		
	}

	@Override
	public void disconnected() {
		if (_connectedHandler != null){
			Message.obtain(_connectedHandler,3).sendToTarget();
		}		
	}

	@Override
	public void closeActivity() {
		// Stops the device scan only; the device list and the modem are left as they are.
		if (_bluetoothEnumerator != null){
			_bluetoothEnumerator.cancelDiscovery();
		}		
	}
	
	public static HPTModem getHPTModem(){
		return g_modem;
	}
	
	public static void setHPTModem(HPTModem m){
		g_modem = m;
	}
}
