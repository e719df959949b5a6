/*
 * Screen where the user enters a target name and then cancels or waits for a connection. As a
 * DeviceConnectionListener it turns each connection callback into a message for a Handler created
 * in onResume, so the UI work runs on the main thread. Entering one fixed name hides the connect
 * button and shows the selection label and list. Messages -2 show a prompt, 1 and 2 close the
 * screen, and 0 and -1 hide the progress dialog and show the error in a toast.
 */
package com.eldenia.communication.gui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class ConnectToTSNameActivity extends JavadActivity implements DeviceConnectionListener {
	public ProgressDialog _progressDialog;
	public Handler _connectedHandler;
	public DeviceConnectionListener _listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_connect_ts_name);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset on each resume; hideConnectionProgress dismisses only a dialog held here.
		_progressDialog = null;

		// A name passed in the TSName extra pre-fills the field.
		if (getIntent().hasExtra("TSName")) {
			String tsName = getIntent().getStringExtra("TSName");
			EditText tsNameOf = (EditText) findViewById(R.id.editTSName);
			tsNameOf.setText(tsName);
		}
		
		_listener = this;

		Button buttonConnectTS = (Button) findViewById(R.id.buttonConnectTS);
		buttonConnectTS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditText tsNameOf = (EditText) findViewById(R.id.editTSName);
				
				String tsNme = tsNameOf.getText().toString();
				// Only an exact, case-sensitive match on one fixed name reveals the selection
				// list; any other text does nothing.
				if (tsNme != null && tsNme.equals("SOKKIA63R")) {
					Button buttonConnectTS = (Button) findViewById(R.id.buttonConnectTS);
					buttonConnectTS.setVisibility(View.INVISIBLE);
					
					View textViewSelect = findViewById(R.id.textViewSelect);
					ListView listView = (ListView) findViewById(R.id.listView1);
					
					textViewSelect.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		if (buttonCancel != null) {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					closeActivityAndReturn();
				}
			});
			ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);
		}

		// message codes: -2 prompt, 1/2 connected (BT/Ethernet), 0 connect error, -1 login error
		_connectedHandler = new Handler() {
			// Handler() with no looper binds to the thread running onResume, the main thread, so
			// views can be changed here.
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == -2) {
					// read prompt from msg.obj
					String cmdPromt = (String) msg.obj;
					TextView textInfo = (TextView) findViewById(R.id.textInfo);
					textInfo.setText(cmdPromt);
				} else if (msg.what == 1 || msg.what == 2) {
					// Closing also nulls _connectedHandler, so later callbacks are dropped.
					closeActivityAndReturn();
				} else if (msg.what == 0 || msg.what == -1) {
					hideConnectionProgress();

					// For code 0 the text is the exception's localized message, for -1 the login
					// error message.
					String exeMessage = (String) msg.obj;
					Toast.makeText(ConnectToTSNameActivity.this, exeMessage, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	@Override
    public void connectionPrompt(String prompt) {
		// Read once into a local because closeActivityAndReturn may null the field; a null handler
		// means the screen is closing, so the prompt is dropped.
		Handler handler = _connectedHandler;
		if (handler != null) {
			Message msg = Message.obtain(handler, -2, prompt);
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}

	@Override
    public void connectedOK(BluetoothSocket socket) {
		Handler handler = _connectedHandler;
		if (handler != null) {
			Message msg = Message.obtain(handler, 1, socket);
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}

	@Override
    public void connectedOK(MySocketClient socketEthernet) {
		Handler handler = _connectedHandler;
		if (handler != null) {
			Message msg = Message.obtain(handler, 2, socketEthernet);
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}

	@Override
    public void connectedError(IOException e) {
		Handler handler = _connectedHandler;
		if (handler != null) {
			// e must be non-null; its localized message becomes the toast text.
			Message msg = Message.obtain(handler, 0, e.getLocalizedMessage());
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}

	@Override
    public void connectedLoginError(MySocketClient socketEthernet, String errorMessage) {
		Handler handler = _connectedHandler;
		if (handler != null) {
			Message msg = Message.obtain(handler, -1, errorMessage);
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}

	@Override
    public void disconnected() {
		Handler handler = _connectedHandler;
		if (handler != null) {
			// handleMessage has no branch for code 3, so a disconnect changes nothing on screen.
			Message msg = Message.obtain(handler, 3);
			if (msg != null) {
				msg.sendToTarget();
			}
		}
	}
    
    // **********************************************************************
	// progress util functions
	public void hideConnectionProgress() {
		// Once the activity is destroyed, no dialog is dismissed.
		if (isDestroyed()) {
			return;
		}

		if (_progressDialog != null) {
			// Cancel the ProgressDialog
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	public void closeActivityAndReturn() {
		hideConnectionProgress();
		// Nulled before finish so connection callbacks arriving afterwards post nothing.
		_connectedHandler = null;
		
		// It is only a gui activity, so just finish it.
		finish();
	}
}
