/*
 * Runs a connection screen where the user either picks a saved configuration from a spinner or
 * picks a link type (Bluetooth, WiFi mobile AP, WiFi network, Ethernet) and then a device from a
 * list. Bluetooth connections go through ReceiverModel with this activity as listener. The
 * listener callbacks post coded messages to _connectedHandler, which closes the progress dialog
 * and then returns up, opens ConnectionActivity or shows an error toast. WiFi and Ethernet choices
 * instead pass address, port and credentials to ConnectionActivity as intent extras. Static fields
 * keep the last link type, the device-filter flag and one-shot flags across instances, while
 * onResume rebuilds the enumerators, listeners and handler on each pass. The static connectTo uses
 * the same configuration store without this screen.
 */
package com.eldenia.communication.gui;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothDeviceWithName;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.ConnectionConfiguration.ConnectionType;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EmulatorModel;
import com.eldenia.communication.EthernetEnumerator;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.OAFCheckListener;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.branches.JMTBranches;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainCommunicationActivity extends JavadActivity implements DeviceConnectionListener, ConnectButtonClickListener {
	/**
	 * The one progress dialog shown while a Bluetooth connection runs. It is null when none is
	 * showing, which is how showConnectionProgress avoids opening a second one.
	 */
	public ProgressDialog _progressDialog;
	/**
	 * Last WiFi device passed to connectWiFiAP or connectWiFiNetwork; message 2 in
	 * _connectedHandler reads its address, port, credentials and prompt.
	 */
	public ReceiverInfo _wifidevice;
	/**
	 * Device given to connectBluetooth; message 1 uses its address to look up or build the
	 * configuration name. The emulator path does not set it.
	 */
	public BluetoothDevice _btdevice;
	/**
	 * Created anew in every onResume that does not leave early; searchDevices and the stop methods
	 * skip it while it is null.
	 */
	public BluetoothEnumerator _bluetoothEnumerator = null;
    public EthernetEnumerator _wifiEnumerator = null;
	/**
	 * True from onCreate until the first spinner selection callback finishes. While it is true,
	 * picking a configuration only marks its radio button and stores its name, without connecting.
	 */
	public boolean _firstTimeSelected;
	/**
	 * Built in onResume on the thread running it; messages posted by the listener callbacks are
	 * handled there in handleMessage.
	 */
	public Handler _connectedHandler;
	/**
	 * Link type whose device list was shown last. It is static so a new instance reopens the same
	 * list and radio button in onResume. searchDevices writes it directly, which leaves the
	 * changed flag untouched.
	 */
	static public ConnectionType _previousConnectionType = ConnectionType.UNKNOWN;
	static public boolean _isPreviousConnectionTypeChanged = false;
	static public boolean _isAfterConnection = false;

	/**
	 * Only this setter raises the changed flag, which checkIsPreviousConnectionTypeChanged then
	 * reports once.
	 */
	static public void setPreviousConnectionType(ConnectionType previousConnectiontype) {
		_previousConnectionType = previousConnectiontype;
		_isPreviousConnectionTypeChanged = true;
	}

	/**
	 * Read-and-clear: the first call after setPreviousConnectionType returns true, and later calls
	 * return false until the setter runs again.
	 */
	static public boolean checkIsPreviousConnectionTypeChanged() {
		if(_isPreviousConnectionTypeChanged) {
			_isPreviousConnectionTypeChanged = false;
			return true;
		}
		return false;
	}

	/**
	 * Toggled from the options menu; setJavadOnlyDeviceFilter reads it to decide whether Bluetooth
	 * results are filtered by address. Being static, the choice outlives the activity.
	 */
	static public boolean _isShowJavadDevicesOnly = false;
	/**
	 * Adapter for the Ethernet form rows, rebuilt by searchDevices for the Ethernet button. It is
	 * null until then, which onEthernetConnectButtonClicked checks.
	 */
	public EthernetListAdapter _listAdapter;

	/**
	 * Loads the layout through the base class, arms the first-selection guard, shortens the four
	 * radio labels on very small screens and asks for the location permission used by the
	 * Bluetooth search. All other wiring happens in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_main_communication);
		_firstTimeSelected = true;
		if(isVerySmallScreen()) {
			RadioButton rb_bluetooth = (RadioButton) findViewById(R.id.radioButtonBluetooth);
			RadioButton rb_wifi = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
			RadioButton rb_mobileap = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
			RadioButton rb_ethernet = (RadioButton) findViewById(R.id.radioButtonEthernet);
			rb_bluetooth.setText(__("Blt"));
			rb_wifi.setText(__("WiFi"));
			rb_mobileap.setText(__("WiFi\nMobile"));
			rb_ethernet.setText(__("Net"));
		}
		checkBluetoothPermission();
	}

	/**
	 * An empty configuration name means the last saved configuration; any other name is read from
	 * ConfigurationManager. The configuration is saved again and the surveying device is set (the
	 * TS model only when the name says so and JMTBranches.hasTS() is true). A connect call is then
	 * made by link type. Returns a localized message naming the configuration on success, a
	 * read-failure message when no configuration is found, and null when the connect call returns
	 * false, throws, or the type has no case.
	 */
	public static String connectTo(JavadActivity activity, DeviceConnectionListener listner, OAFCheckListener oaflistener, String configuration) {
		ConnectionConfiguration connectionConfig;
		if("".equals(configuration)) {
        	connectionConfig = ConfigurationManager.getInstance(activity).getLastSavedConfiguration(false);
		} else {
			connectionConfig = ConfigurationManager.getInstance(activity).readConfiguration(configuration);
		}
		if (connectionConfig == null) {
			return activity.__("Configuration could not be read");
		}
		ConfigurationManager.getInstance(activity).saveConfiguration(connectionConfig);

        // The stripped name identifies the device for setSurveyingDevice; names without the prefix
        // pass through unchanged.
        String configName = connectionConfig.name.replace("Bluetooth to ", "");
		if(TSModel.IsTS(connectionConfig.name) && JMTBranches.hasTS()) {
			ReceiverModel.getInstance().setSurveyingDevice(new TSModel(configName), ReceiverModel.SurveyingDevice.TS, configName);
		} else {
			ReceiverModel.getInstance().setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, configName);
		}

		ReceiverModel.getInstance().setOAFCheckListener(oaflistener);
		switch (connectionConfig.connectionType) {
		case BLUETOOTH: {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			try {
				// A missing or empty address goes straight to the null result. Any exception from
				// the adapter or the connect call is logged and also ends in null.
				if (connectionConfig.bt_address != null && connectionConfig.bt_address.length() > 0) {
					BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(connectionConfig.bt_address);
					if(ReceiverModel.getInstance().connectToBluetooth(btDevice, listner))
						return activity.__("Connnected to ") + connectionConfig.name;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Both WiFi cases copy only address, port and credentials; the Ethernet case also copies
		// model and board.
		case WIFI_AP: {
			ReceiverInfo wifiConnection = new ReceiverInfo();
			wifiConnection.Login = connectionConfig.login;
			wifiConnection.Password = connectionConfig.password;
			wifiConnection.IPAddress = connectionConfig.ip_address;
			wifiConnection.NetworkPort = connectionConfig.port;
			if(ReceiverModel.getInstance().connectToEthernet(wifiConnection, listner))
				return  activity.__("Connnected to ") + connectionConfig.name;
			break;
		}
		case WIFI_NETWORK: {
			ReceiverInfo wifiConnection = new ReceiverInfo();
			wifiConnection.Login = connectionConfig.login;
			wifiConnection.Password = connectionConfig.password;
			wifiConnection.IPAddress = connectionConfig.ip_address;
			wifiConnection.NetworkPort = connectionConfig.port;
			if(ReceiverModel.getInstance().connectToEthernet(wifiConnection, listner))
				return  activity.__("Connnected to ") + connectionConfig.name;
			break;
		}
		case ETHERNET: {
			ReceiverInfo etherConnection = new ReceiverInfo();
			etherConnection.Login = connectionConfig.login;
			etherConnection.Password = connectionConfig.password;
			etherConnection.IPAddress = connectionConfig.ip_address;
			etherConnection.NetworkPort = connectionConfig.port;
			etherConnection.Model = connectionConfig.Model;
			etherConnection.Board = connectionConfig.Board;
			if(ReceiverModel.getInstance().connectToEthernet(etherConnection, listner))
				return  activity.__("Connnected to ") + connectionConfig.name;
			break;
		}
		default:
			break;
		}
		return null;
	}
	/**
	 * Returns to the parent at once when ReceiverModel reports a connection, work or exit, leaving
	 * the enumerators, listeners and handler unset for this pass. Otherwise it rebuilds them all,
	 * restores the last link type's list and may auto-select the last saved configuration.
	 */
	@Override
    public void onResume() {
		super.onResume();
		if (ReceiverModel.getInstance().isConnectedOrWorkingOrExit()) {
			navigateUpFromSameTask();
			return;
		}

        // Bluetooth
		_bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());

        // WiFi
		_wifiEnumerator = new EthernetEnumerator(this, isBlackTheme());

		final Spinner spinner = (Spinner) findViewById(R.id.spinnerConfigurations);
		ConfigurationManager conMan = ConfigurationManager.getInstance(this);
		// The adapter comes from ConfigurationManager. Below, position 0 counts as no choice, and
		// the last position counts as the emulator when the list has more than one entry.
		SpinnerAdapter spinnerAdapter = conMan.spinnerAdapter(this, isBlackTheme()); 
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				final Spinner spinner = (Spinner) findViewById(R.id.spinnerConfigurations);
				// Example: with five entries lastpos is 4, so position 4 starts the emulator. With
				// a single entry, position 0 is both first and last and is ignored.
				int lastpos = spinner.getCount() - 1;
				if (position != 0 && position == lastpos) { // emulator was selected
		    		// Emulator path: the receiver model is dropped and freed, and EmulatorModel
		    		// connects with this activity as listener. connectedOK(null) then posts
		    		// message 1, which saves no configuration name because there is no Bluetooth
		    		// device. The activity navigates up right away.
		    		ReceiverModel.getInstance().setWithoutConnection();
		    		ReceiverModel.freeInstance();
					EmulatorModel emuModel = EmulatorModel.getInstance();
					emuModel.connectToBluetooth(null ,MainCommunicationActivity.this);
					connectedOK((BluetoothSocket) null);
					navigateUpFromSameTask();
					return;
				}
                // getConfigurationName reads the spinner again and gives null for position 0, so
                // both checks guard the same case.
                String configuration_name = getConfigurationName();
		        if (position != 0 && configuration_name != null && configuration_name.length() > 0) {
		        	ConfigurationManager conMan = ConfigurationManager.getInstance(MainCommunicationActivity.this);
		        	ConnectionConfiguration cconf = conMan.readConfiguration(configuration_name);
		        	if (cconf != null) {
						// The chosen name goes to the base key when the launching intent carries
						// IsBaseConnection and to the rover key otherwise; message 1 in the
						// handler follows the same rule.
						if(getIntent().hasExtra("IsBaseConnection")) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainCommunicationActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("BaseConnectionName", cconf.name);
							editor.commit();
						} else {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainCommunicationActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("RoverConnectionName", cconf.name);
							editor.commit();
						}

						switch(cconf.connectionType) {
						case BLUETOOTH: {
							RadioButton radioButtonBluetooth = (RadioButton) findViewById(R.id.radioButtonBluetooth);
							radioButtonBluetooth.setSelected(true);
							// On the first callback only the radio button is marked; later
							// selections connect using the stored address.
							if(!_firstTimeSelected) {
			                	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			        			try {
			        				if (cconf.bt_address != null && cconf.bt_address.length() > 0) {
			        					BluetoothDevice btDevice = bluetoothAdapter.getRemoteDevice(cconf.bt_address);
			        					connectBluetooth(btDevice, cconf.name);
			        				}
			        			} catch (Exception e) {
			        				e.printStackTrace();
			        			}
		                	}
							break;
						}
						case WIFI_AP: {

							RadioButton radioButtonWiFiMobileAP = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
							radioButtonWiFiMobileAP.setSelected(true);
							if(!_firstTimeSelected) {
								// The WiFi cases build a ReceiverInfo from the configuration.
								// connectWiFiAP and connectWiFiNetwork then pass on only its
								// address and port, with fixed credentials.
								ReceiverInfo wifiConnection = new ReceiverInfo();
		                        wifiConnection.IPAddress = cconf.ip_address;
                                wifiConnection.NetworkPort = cconf.port;
                                wifiConnection.Login = cconf.login;
                                wifiConnection.Password = cconf.password;
								wifiConnection.Board = cconf.Board;
								wifiConnection.Model = cconf.Model;
								connectWiFiAP(wifiConnection);
                            }
							break;
		                }
						case WIFI_NETWORK: {
							RadioButton radioButtonWiFiNetwork = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
							radioButtonWiFiNetwork.setSelected(true);
							if(!_firstTimeSelected) {
								ReceiverInfo wifiConnection = new ReceiverInfo();
		                        wifiConnection.IPAddress = cconf.ip_address;
                                wifiConnection.NetworkPort = cconf.port;
                                wifiConnection.Login = cconf.login;
                                wifiConnection.Password = cconf.password;
								wifiConnection.Board = cconf.Board;
								wifiConnection.Model = cconf.Model;
								connectWiFiNetwork(wifiConnection);
                            }
							break;
		                }
						case ETHERNET: {
							RadioButton radioButtonEthernet = (RadioButton) findViewById(R.id.radioButtonEthernet);
							radioButtonEthernet.setSelected(true);
							// Unlike the other types, the Ethernet form is shown even on the first
							// callback, so its rows reflect the last configuration.
							searchDevices(radioButtonEthernet);
							if(!_firstTimeSelected) {
								ReceiverInfo wifiConnection = new ReceiverInfo();
		                        wifiConnection.IPAddress = cconf.ip_address;
                                wifiConnection.NetworkPort = cconf.port;
                                wifiConnection.Login = cconf.login;
                                wifiConnection.Password = cconf.password;
								wifiConnection.Board = cconf.Board;
								wifiConnection.Model = cconf.Model;
								connectEthernet(wifiConnection);
                            }
							break;
		                }	
						default:
						}
                    } else {
						// Reached when the name is non-empty but ConfigurationManager returns no
						// configuration; the guard is still cleared below.
						String errMsg = String.format(__("Configuration %s could not be read"), configuration_name);
    					Toast.makeText(MainCommunicationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					}
                }
				// Cleared on every callback that gets this far, including position 0; only the
				// emulator path returns before this point.
				_firstTimeSelected = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
			
		});
		findViewById(R.id.buttonEditConfiguration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainCommunicationActivity.this, ConnectionConfigurationsActivity.class);
				startActivity(intent);
			}
		});

		// One listener serves all four radio buttons; searchDevices picks the branch by the
		// clicked button's id.
		OnClickListener searchDevices = new OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton)v;
				searchDevices(radioButton);
			}
		};
		RadioButton radioButtonBluetooth = (RadioButton) findViewById(R.id.radioButtonBluetooth);
		radioButtonBluetooth.setOnClickListener(searchDevices);

		RadioButton radioButtonWiFiAP = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
		radioButtonWiFiAP.setOnClickListener(searchDevices);

		RadioButton radioButtonWiFiNetwork = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
		radioButtonWiFiNetwork.setOnClickListener(searchDevices);

		RadioButton radioButtonEthernet = (RadioButton) findViewById(R.id.radioButtonEthernet);
		radioButtonEthernet.setOnClickListener(searchDevices);

		// Reopens the list of the last used link type. UNKNOWN matches no case, which leaves the
		// list empty and no button checked.
		switch(_previousConnectionType)
		{
		case BLUETOOTH:
			searchDevices(radioButtonBluetooth);
			break;
		case WIFI_AP:
			searchDevices(radioButtonWiFiAP);
			break;
		case WIFI_NETWORK:
			searchDevices(radioButtonWiFiNetwork);
			break;
		case ETHERNET:
			searchDevices(radioButtonEthernet);
			break;
		default:
		}

		// The button is checked after the search, so refreshItem can later tell which list is
		// showing.
		if(_previousConnectionType == ConnectionType.BLUETOOTH)
			radioButtonBluetooth.setChecked(true);
		else if(_previousConnectionType == ConnectionType.WIFI_AP)
			radioButtonWiFiAP.setChecked(true);
		else if(_previousConnectionType == ConnectionType.WIFI_NETWORK)
			radioButtonWiFiNetwork.setChecked(true);
		else if(_previousConnectionType == ConnectionType.ETHERNET)
			radioButtonEthernet.setChecked(true);

		ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // For Bluetooth and both WiFi types, the row position indexes the enumerator's
                // device list directly. Ethernet rows are form fields, and only the fifth row
                // (position 4, the last entry built by restoreLastNetworkSettings) starts a
                // connection.
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupConnectionType);
				int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
				if (checkedRadioButtonId == R.id.radioButtonBluetooth) {
					BluetoothDeviceWithName btDeviceWithName = _bluetoothEnumerator.getDevice(position);
					String deviceName = _bluetoothEnumerator.listAdapter().getItem(position).toString();
					// A label such as "R1\nxx" is cut at the newline to "R1". A label with no
					// newline, or one that starts with a newline, is kept whole.
					if (deviceName.indexOf('\n') > 0) {
						deviceName = deviceName.substring(0, deviceName.indexOf('\n'));
					}
					connectBluetooth(btDeviceWithName.device, deviceName);
				} else if (checkedRadioButtonId == R.id.radioButtonWiFiAP) {
					ReceiverInfo senderInfo = _wifiEnumerator.getDevice(position);
					connectWiFiAP(senderInfo);
				} else if (checkedRadioButtonId == R.id.radioButtonWiFiNetwork) {
					ReceiverInfo senderInfo = _wifiEnumerator.getDevice(position);
					connectWiFiNetwork(senderInfo);
				} else if (checkedRadioButtonId == R.id.radioButtonEthernet) {
					if(position == 4) // the CONNECT item
						onEthernetConnectButtonClicked();
				}
            }
        });
		// Each message first closes the progress dialog. The meaning of codes 1, 2, 0 and -1 is
		// set by the listener methods at the end of the class.
		_connectedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeProgressDialog();
				switch(msg.what) {
				case 1:
					String configuration_name = null;
					// A saved configuration for the device's address supplies the name; otherwise
					// the name is "Bluetooth to " plus the device's reported name.
					if (_btdevice != null) {
						ConfigurationManager conMan = ConfigurationManager.getInstance(MainCommunicationActivity.this);
						configuration_name = conMan.getConfigurationNameForBluetoothDevice(_btdevice.getAddress());
						if (configuration_name == null) {
							configuration_name = "Bluetooth to " + _btdevice.getName();
						}
					}
					stopBluetoothDiscover();
					stopWiFiDiscover();
					setIsAfterConnection();
					// Only a named Bluetooth connection is added to the store and remembered under
					// the base or rover key.
					if (configuration_name != null) {
						ConfigurationManager.getInstance(MainCommunicationActivity.this).addConfiguration(_btdevice, configuration_name);
						if(getIntent().hasExtra("IsBaseConnection")) {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainCommunicationActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("BaseConnectionName", configuration_name);
							editor.commit();
						} else {
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainCommunicationActivity.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("RoverConnectionName", configuration_name);
							editor.commit();
						}
					}

					// Navigation up happens whether or not a name was saved, the emulator path
					// included.
					navigateUpFromSameTask();
					break;
				case 2:
					setIsAfterConnection();
					Intent intent;
					intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
					// Credentials and any AutoConnect value are forwarded only when the WiFi
					// device has a non-null password. The prompt has its own separate check.
					if (_wifidevice != null && _wifidevice.Password != null) {
						intent.putExtra("IPAddress", _wifidevice.IPAddress);
						intent.putExtra("NetworkPort", _wifidevice.NetworkPort);
						intent.putExtra("Login", _wifidevice.Login);
						intent.putExtra("Password", _wifidevice.Password);
						if(getIntent().hasExtra("AutoConnect"))
							intent.putExtra("AutoConnect",	getIntent().getStringExtra("AutoConnect"));
					}
					if (_wifidevice != null && _wifidevice.Prompt != null) {
						intent.putExtra("Prompt", _wifidevice.Prompt);
					}
					stopBluetoothDiscover();
					stopWiFiDiscover();
					startActivity(intent);
					break;
				// Both error codes carry the text to show in msg.obj, prepared by connectedError
				// or connectedLoginError.
				case 0: // Exceptions
				case -1: // Login error
					String errMsg = (String) msg.obj;
					Toast.makeText(MainCommunicationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					break;
				default:
				}
			}
		};
		// An AutoConnect value of "Rover" drops the first-selection guard and selects the last
		// saved configuration by name, so the spinner callback connects at once. Any other value
		// is only forwarded by the connect methods.
		if(getIntent().hasExtra("AutoConnect")) {
			String autoconnect = getIntent().getStringExtra("AutoConnect");
			if(autoconnect.equals("Rover")) {
				_firstTimeSelected = false;
				ConnectionConfiguration lastConfig = ConfigurationManager.getInstance(this).getLastSavedConfiguration(false);
				if (lastConfig != null)
					SelectSpinnerItemByValue(spinner, lastConfig.name);
			}
		}
	}
	/**
	 * Selects the first entry whose text equals value; with no match the selection stays as it
	 * was.
	 */
	public void SelectSpinnerItemByValue(Spinner spnr, String value) {
	    for (int i = 0; i < spnr.getAdapter().getCount(); i++) {
	        if (spnr.getItemAtPosition(i).toString().equals(value)) {
	            spnr.setSelection(i);
	            break;
	        }
	    }
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Running Bluetooth and WiFi discovery is stopped first, so only one search fills the list at
	 * a time. Each branch fills the shared list view from its own source and records the link
	 * type. The background tint is skipped in the dark theme.
	 */
	public void searchDevices(RadioButton rb) {
		stopBluetoothDiscover();
		stopWiFiDiscover();
		ListView listView = (ListView) findViewById(R.id.listView1);
		if (rb.getId() == R.id.radioButtonBluetooth) {
            if (_bluetoothEnumerator != null) {
                // When checkBluetooth returns false, nothing is enumerated, the list keeps its
                // previous adapter and the link type is not updated.
                if(_bluetoothEnumerator.checkBluetooth()) {
					if(!isBlackTheme())
						listView.setBackgroundColor(Color.parseColor("#87cefa"));
					setJavadOnlyDeviceFilter();
					_bluetoothEnumerator.enumerateBluetoothDevice();
					listView.setAdapter(_bluetoothEnumerator.listAdapter());
					_previousConnectionType = ConnectionType.BLUETOOTH;
				}
		    }
		} else if (rb.getId() == R.id.radioButtonWiFiAP) {
            if (_wifiEnumerator != null) {
                if(_wifiEnumerator.checkWiFiMobileAP()) {
                    // A WiFi enumeration that is still running is cancelled before a new one
                    // starts.
                    if (_wifiEnumerator.isEnumeratingRun()) {
                        _wifiEnumerator.cancelDiscovery();
                    }
                    _wifiEnumerator.enumerateEthernet();
                    if (!isBlackTheme())
                        listView.setBackgroundColor(Color.parseColor("#caffca"));
                    listView.setAdapter(_wifiEnumerator.listAdapter());
                    _previousConnectionType = ConnectionType.WIFI_AP;
                }
            }
		} else if (rb.getId() == R.id.radioButtonWiFiNetwork) {
            if (_wifiEnumerator != null) {
                // The network enumeration and adapter swap run whatever checkWiFi returns; a true
                // result only adds the toast.
                if(_wifiEnumerator.checkWiFi()) {
                	Toast.makeText(this, __("wifi is disabled... making it enabled"), Toast.LENGTH_LONG).show();
                }
				_wifiEnumerator.enumerateEthernet();
                if (!isBlackTheme())
                    listView.setBackgroundColor(Color.parseColor("#99DD99"));
                listView.setAdapter(_wifiEnumerator.listAdapter());
                _previousConnectionType = ConnectionType.WIFI_NETWORK;
            }
		} else if (rb.getId() == R.id.radioButtonEthernet) {
			// The Ethernet list gets a fresh adapter over five form rows, with this activity as
			// the connect-button listener.
			ArrayList<String> ethernetConnectOptions = restoreLastNetworkSettings();
			_listAdapter = new EthernetListAdapter(this, ethernetConnectOptions, this);
			if (!isBlackTheme())
                listView.setBackgroundColor(Color.WHITE);
			listView.setAdapter(_listAdapter);
			_previousConnectionType = ConnectionType.ETHERNET;
		}
	}

	/**
	 * Installs the address filter when the static flag is set and clears it otherwise.
	 * searchDevices calls this right before enumerating Bluetooth devices.
	 */
	public void setJavadOnlyDeviceFilter() {
        if (_bluetoothEnumerator != null) {
			if(_isShowJavadDevicesOnly) {
                _bluetoothEnumerator.setDeviceFilter(
					new BluetoothDeviceFilter() {
						@Override
						public boolean isOkDevice(BluetoothDevice device, String deviceName) {
							// The name passed in is replaced with the device's own name and then
							// not used, so the decision rests on the address alone.
							deviceName = device.getName();
							if (deviceName != null && deviceName.length() > 0) {// name filter
							}
							// The address is upper-cased so lower-case addresses also match. A
							// device is kept only if its address begins with one of the listed
							// prefixes.
							String address = device.getAddress().toUpperCase();
							if (address.indexOf("00:18:D7") == 0 || address.indexOf("00:19:88") == 0
									|| address.indexOf("A4:34:F1") == 0 || address.indexOf("74:E1:82") == 0
									|| address.indexOf("98:07:2D") == 0 || address.indexOf("98:07:2D") == 0
									|| address.indexOf("50:33:8B") == 0 || address.indexOf("40:BD:32") == 0)
								return true;
							if (address.indexOf("C0:EE:40") == 0)
								return true;
							return false;
						}
					});
			} else {
                _bluetoothEnumerator.setDeviceFilter(null);
			}
		}
	}

	/**
	 * Builds the five Ethernet form rows from the last configuration when it has a non-empty name,
	 * or from built-in defaults otherwise. Each row is a localized label, a newline and the value.
	 * onItemClick relies on this order, since it treats position 4 as the connect row.
	 */
	public ArrayList<String> restoreLastNetworkSettings() {
		String IPAddress;
		String NetworkPort;
		String Login;
		String Password;
		ConnectionConfiguration cconf = ConfigurationManager.getInstance(this).getLastConfiguration();
		if (cconf != null && cconf.name != null && cconf.name.length() != 0) {
			IPAddress = cconf.ip_address;
			NetworkPort = cconf.port;
			Login = cconf.login;
			Password = cconf.password;
		} else {
			IPAddress = "172.17.0.198";
			NetworkPort = "8002";
			Login = "";
			Password = "1234";
		}
		String[] str = { 
				__("IP Address") + "    :\n" + IPAddress,
				__("Network Port:") + "\n" + NetworkPort,
				__("Login") + "              :\n" + Login,
				__("Password") + "      :\n" + Password,
				__("CONNECT") 
		};
		ArrayList<String> listEle = new ArrayList<String>(Arrays.asList(str));
		return listEle;
	}

	/**
	 * Both stop methods accept a null enumerator and log any exception instead of passing it on,
	 * so they can be called before any search has run.
	 */
	public void stopBluetoothDiscover()	{
		try {
            if (_bluetoothEnumerator != null) {
                _bluetoothEnumerator.cancelDiscovery();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void stopWiFiDiscover()	{
        try {
            if (_wifiEnumerator != null) {
                _wifiEnumerator.cancelDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * The connection data comes from the Ethernet adapter; before the Ethernet list has been built
	 * the click is ignored.
	 */
	@Override
	public void onEthernetConnectButtonClicked() {
		if (_listAdapter == null)
			return;
		connectEthernet(_listAdapter.getReceiverInfo());
  	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.main_communication);
    }
    /**
     * Keeps the filter item's check mark in step with the static flag each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)	{
    	MenuItem menuItem = menu.findItem(R.id.action_filter_javad);
		if (menuItem != null)
	    	menuItem.setChecked(_isShowJavadDevicesOnly);
    	return super.onPrepareOptionsMenu(menu);
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			refreshItem();
			return true;
		}
		if (item.getItemId() == R.id.action_filter_javad) {
			// Toggling the filter reapplies it and reruns the search for the link type that is
			// currently checked.
			_isShowJavadDevicesOnly = !_isShowJavadDevicesOnly;
			setJavadOnlyDeviceFilter();
			refreshItem();
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			navigateUpFromSameTask();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

    /**
     * Reruns searchDevices for the first checked radio button, in the order Bluetooth, WiFi AP,
     * WiFi network, Ethernet. When none is checked, nothing happens.
     */
    public void refreshItem() {
		RadioButton radioButtonBluetooth = (RadioButton) findViewById(R.id.radioButtonBluetooth);
		RadioButton radioButtonWiFi = (RadioButton) findViewById(R.id.radioButtonWiFiAP);
		RadioButton radioButtonWiFiNetwork = (RadioButton) findViewById(R.id.radioButtonWiFiNetwork);
		RadioButton radioButtonEthernet = (RadioButton) findViewById(R.id.radioButtonEthernet);
		if (radioButtonBluetooth.isChecked()) {
			searchDevices(radioButtonBluetooth);
		} else if (radioButtonWiFi.isChecked()) {
			searchDevices(radioButtonWiFi);
		} else if (radioButtonWiFiNetwork.isChecked()) {
			searchDevices(radioButtonWiFiNetwork);
		} else if (radioButtonEthernet.isChecked()) {
			searchDevices(radioButtonEthernet);
		}
	}

	
	/**
	 * Shows the progress dialog, registers the surveying device and starts the Bluetooth connect
	 * on ReceiverModel with this activity as listener. The outcome arrives later through
	 * connectedOK or connectedError, and the method returns true whatever the connect call
	 * returns.
	 */
	public final boolean connectBluetooth(BluetoothDevice device, String remoteName) {
		_btdevice = device;
		showConnectionProgress();
		if (SurveyDebug.shouldWriteSurveyDebug())
			SurveyDebug.writeSurveyDebug("connectBluetooth=" + remoteName + " device="+device.toString());
		
		// As in connectTo, the prefix "Bluetooth to " is removed, so "Bluetooth to R1" becomes "R1".
		String deviceName = remoteName.replace("Bluetooth to ", "");
		// Unlike connectTo, this TS check does not also require JMTBranches.hasTS().
		if(TSModel.IsTS(remoteName)) {
			ReceiverModel.getInstance().setSurveyingDevice(new TSModel(deviceName), ReceiverModel.SurveyingDevice.TS, deviceName);
		} else {
			ReceiverModel.getInstance().setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, deviceName);
		}

		ReceiverModel.getInstance().connectToBluetooth(device, this);
		return true;
	}

	/**
	 * Stops discovery, switches the mobile AP on if it is off, keeps the device for message 2, and
	 * opens ConnectionActivity with type WIFI_AP. Address and port come from the device, but the
	 * login and password sent are fixed values, not the device's own.
	 */
	public final boolean connectWiFiAP(ReceiverInfo device) {
		stopBluetoothDiscover();
		stopWiFiDiscover();
		if (_wifiEnumerator != null) {
			if (!_wifiEnumerator.checkMobileAp()) {
				_wifiEnumerator.activateMobileAP3(true);
				Toast.makeText(this, __("wifi AP is disabled... making it enabled"), Toast.LENGTH_LONG).show();
			}
		}
		_wifidevice = device;
		String configuration_name = getConfigurationName();
		// With no selected configuration, or when the selected one contains "Ethernet to", a name
		// is built from the device; for example, model "M" and id "7" give "WiFi to M 7".
		if (configuration_name == null || configuration_name.indexOf("Ethernet to") != -1) {
			configuration_name = "WiFi to " + device.Model + " " + device.Id;
		}
		Intent intent;
		intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);

		intent.putExtra("ConnectionType", "WIFI_AP");
		intent.putExtra("Login", "");
		intent.putExtra("IPAddress", device.IPAddress);
		intent.putExtra("NetworkPort", device.NetworkPort);
		intent.putExtra("Login", "");
		intent.putExtra("Password", "1234");
		intent.putExtra("ConfigurationName", configuration_name);
		// The launching intent's AutoConnect value, base flag and base and rover connection names
		// are passed through unchanged to ConnectionActivity.
		if(getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect",	getIntent().getStringExtra("AutoConnect"));
		if(getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection",	getIntent().getBooleanExtra("IsBaseConnection", false));
		if(getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName",	getIntent().getStringExtra("BaseConnectionName"));
		if(getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName",	getIntent().getStringExtra("RoverConnectionName"));
		startActivity(intent);

		return true;
	}
	/**
	 * Same flow as connectWiFiAP, but for an existing WiFi network: the type is WIFI, and WiFi is
	 * activated when checkWiFi returns true.
	 */
	public final boolean connectWiFiNetwork(ReceiverInfo device) {
		stopBluetoothDiscover();
		stopWiFiDiscover();
		if (_wifiEnumerator != null) {
			if (_wifiEnumerator.checkWiFi()) {
				_wifiEnumerator.activateWiFi();
				Toast.makeText(this, __("wifi is disabled... making it enabled"), Toast.LENGTH_LONG).show();
			}
		}
		_wifidevice = device;
		String configuration_name = getConfigurationName();
		if (configuration_name == null || configuration_name.indexOf("Ethernet to") != -1) {
			configuration_name = "WiFi to " + device.Model + " " + device.Id;
		}
		Intent intent;
		intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);

		intent.putExtra("ConnectionType", "WIFI");
		intent.putExtra("Login", "");
		intent.putExtra("IPAddress", device.IPAddress);
		intent.putExtra("NetworkPort", device.NetworkPort);
		intent.putExtra("Login", "");
		intent.putExtra("Password", "1234");
		intent.putExtra("ConfigurationName", configuration_name);
		if(getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect",	getIntent().getStringExtra("AutoConnect"));
		if(getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection",	getIntent().getBooleanExtra("IsBaseConnection", false));
		if(getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName",	getIntent().getStringExtra("BaseConnectionName"));
		if(getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName",	getIntent().getStringExtra("RoverConnectionName"));
		startActivity(intent);

		return true;
	}
	/**
	 * Opens ConnectionActivity with type ETHERNET, using the device's own login and password. Only
	 * Bluetooth discovery is stopped here, and a selected configuration name is kept whatever its
	 * type.
	 */
	public final boolean connectEthernet(ReceiverInfo device) {
		stopBluetoothDiscover();
		String configuration_name = getConfigurationName();
		// With no selected configuration, a login containing one of two markers (compared in lower
		// case) gives a name with a matching prefix. Any other login, or a null one, gives
		// "Ethernet to <address> port <port>".
		if (configuration_name == null) {
			// especial cases
			if (device.Login != null && device.Login.toLowerCase(Locale.US).indexOf("netgear:") != -1) {
				configuration_name = "NetGear to " + device.IPAddress + " port " + device.NetworkPort;
				
			} else if (device.Login != null && device.Login.toLowerCase(Locale.US).indexOf("nethub:") != -1) {
				 configuration_name = "NetHub to " + device.IPAddress + " port " + device.NetworkPort;

			} else {
				configuration_name = "Ethernet to " + device.IPAddress + " port " + device.NetworkPort;
			}
		}
		Intent intent;
		intent = new Intent(MainCommunicationActivity.this, ConnectionActivity.class);
        
        intent.putExtra("ConnectionType", "ETHERNET");
        intent.putExtra("IPAddress", device.IPAddress);
        intent.putExtra("NetworkPort", device.NetworkPort);
        intent.putExtra("Login", device.Login);
        intent.putExtra("Password", device.Password);
        intent.putExtra("ConfigurationName", configuration_name);	
		if(getIntent().hasExtra("AutoConnect"))
			intent.putExtra("AutoConnect",	getIntent().getStringExtra("AutoConnect"));
		if(getIntent().hasExtra("IsBaseConnection"))
			intent.putExtra("IsBaseConnection",	getIntent().getBooleanExtra("IsBaseConnection", false));
		if(getIntent().hasExtra("RoverConnectionName"))
			intent.putExtra("RoverConnectionName",	getIntent().getStringExtra("RoverConnectionName"));
		if(getIntent().hasExtra("BaseConnectionName"))
			intent.putExtra("BaseConnectionName",	getIntent().getStringExtra("BaseConnectionName"));
		startActivity(intent);
		return true;
	}

    /**
     * Returns the selected spinner text, or null when position 0 or nothing is selected.
     */
    public String getConfigurationName() {
		final Spinner spinner = (Spinner) findViewById(R.id.spinnerConfigurations);
		String configuration_name = null;
		if (spinner.getSelectedItemPosition() > 0 && spinner.getSelectedItem() != null)
			configuration_name = spinner.getSelectedItem().toString();
		return configuration_name;
	}
	
	/**
	 * Creates and shows a non-cancelable spinner dialog only when none is showing. Its Cancel
	 * button interrupts ReceiverModel's connect thread and clears the field, so the next attempt
	 * shows a new dialog.
	 */
	public final void showConnectionProgress() {
		if (_progressDialog == null) {
			ProgressDialog pd1 = new ProgressDialog(this);
			pd1.setTitle(__("Please Wait!!"));
			pd1.setMessage(__("Wait!!"));
			pd1.setCancelable(false);
			pd1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReceiverModel receivermodel = ReceiverModel.getInstance();
					receivermodel.interruptConnectThread();
					_progressDialog = null;
					dialog.dismiss();
				}
			});
			pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog = pd1;
			_progressDialog.show();
		}
	}
	
	@SuppressLint("NewApi")
	public void closeProgressDialog() {
		// Once the activity is destroyed, the dialog is left alone and the field is not cleared.
		if (isDestroyed()) {
			return;
		}
		if (_progressDialog != null) {
			try {
				_progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			_progressDialog = null;
		}
	}
	/**
	 * The listener callbacks only post a coded message to _connectedHandler, and all UI work
	 * happens in handleMessage. Code 1 marks a Bluetooth connection and code 2 a socket-client
	 * connection.
	 */
	@Override
	public void connectedOK(BluetoothSocket socket) {
		Message.obtain(_connectedHandler, 1, socket).sendToTarget();
	}

	@Override
	public void connectedOK(MySocketClient sockClient) {
		Message.obtain(_connectedHandler, 2, sockClient).sendToTarget();
	}

	@Override
	public void connectedError(IOException e) {
		String errMsg;
		// A null exception becomes a generic text, and a message that starts with the socket
		// read-failure text is replaced by the localized connection error string. The result is
		// shown as a toast through code 0.
		if (e != null)
			errMsg = e.getLocalizedMessage();
		else
			errMsg = "Error!";
		if (errMsg != null && errMsg.indexOf("read failed, socket might closed or timeout") == 0) {
        	errMsg = getString(R.string.connection_error_str);
        }
		Message.obtain(_connectedHandler, 0, errMsg).sendToTarget();
	}

	/**
	 * Code -1 carries the login error text, which the handler shows as a toast.
	 */
	@Override
	public void connectedLoginError(com.eldenia.communication.MySocketClient sockClient, String message) {
		Message.obtain(_connectedHandler, -1, message).sendToTarget();
	}

	@Override
	public void connectionPrompt(String prompt) {
	}

	/**
	 * Code 3 matches no case in the handler, so its only effect there is closing the progress
	 * dialog.
	 */
	@Override
	public void disconnected() {
		Message.obtain(_connectedHandler, 3).sendToTarget();
	}

	/**
	 * Only stops discovery; the activity itself is not finished here.
	 */
	@Override
	public void closeActivity() {
		stopBluetoothDiscover();
		stopWiFiDiscover();
	}

    // ------------------------------------------------------------------------------
	// Code for performing bluetooth request permission
	// need permission called ACCESS_COARSE_LOCATION in order to search Bluetooth Device
	public final int MY_PERMISSIONS_BLUETOOTH = 101;

	/**
	 * True on API 23 and later, where permissions are granted at run time. On older versions
	 * hasPermission always reports granted and no request is made.
	 */
	public final boolean canMakeSmores() {
		return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void checkBluetoothPermission() {
		if (!canMakeSmores()) {
			return;
		}
		// The request is skipped only when both external-storage read and coarse location are
		// granted. Otherwise only coarse location is requested, under request code
		// MY_PERMISSIONS_BLUETOOTH.
		if (hasPermission(permission.READ_EXTERNAL_STORAGE) && hasPermission(permission.ACCESS_COARSE_LOCATION))
			return;
		this.requestPermissions(new String[] {permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_BLUETOOTH);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission) {
		return (!canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_BLUETOOTH: {
				// An empty result array is treated like a denial and shows the same toast.
				if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED))
					Toast.makeText(this, __("Permission denied to obtain list of Bluetooth devices around"), Toast.LENGTH_SHORT).show();
				}
		}
	}

	/**
	 * Set by handler messages 1 and 2; checkIsAfterConnectionOnce reads it and clears it.
	 */
	static public void setIsAfterConnection() {
		_isAfterConnection = true;

	}

	/**
	 * Returns the flag as it was and then clears it, so only the first caller after a connection
	 * sees true.
	 */
	static public boolean checkIsAfterConnectionOnce() {
		boolean isAfterConnection = _isAfterConnection;
		if(_isAfterConnection)
			_isAfterConnection = false;
		return isAfterConnection;
	}
}
