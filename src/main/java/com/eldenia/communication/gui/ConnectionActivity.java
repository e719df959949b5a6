/*
 * Shows a form for connecting to a receiver over the network, filled from the launching intent's
 * extras, and starts the connection through ReceiverModel when Connect is pressed. The activity is
 * itself the DeviceConnectionListener. Each callback posts a coded Message to _connectedHandler,
 * so the UI reacts on the thread that built the handler. On success the entered settings are saved
 * through ConfigurationManager, the name is stored in shared preferences, and the screen closes.
 * closeActivityAndReturn nulls the handler, so callbacks that arrive after that are dropped.
 */
package com.eldenia.communication.gui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ConnectionConfiguration;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;
import java.util.Locale;

/**
 * Listener callbacks map to these handler codes: 1 and 2 mean connected, 0 and -1 mean failure
 * with text, -2 is a prompt, and 3 is disconnected.
 */
public class ConnectionActivity extends JavadActivity implements DeviceConnectionListener {
    /**
     * Static, so it is shared by every instance; it picks which string-array resource fills the
     * login spinner.
     */
    public static boolean _isConnectionWithoutLoginEnable;
    public DeviceConnectionListener _listener;

    public ReceiverInfo _receiver;

    /**
     * Set from the Login extra; when either flag is true, the plain login field replaces the
     * spinner, and its prefix tag is re-added on connect and on save.
     */
    public boolean _isNetGear = false;
    public boolean _isNetHub = false;

    /**
     * Falls back to "ETHERNET" when no extra is given; turned into an enum only in
     * saveConnectionConfiguration.
     */
    public String _connectionType;

    // ProgressDialog
    public ProgressDialog _progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are filled in onResume rather than here, so they are reloaded from the intent
        // every time the screen resumes.
        super.onCreate(savedInstanceState, R.layout.activity_connection);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.connection);
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset connection progress dialog
        _progressDialog = null;

        // When a connection already exists or is in progress, the screen leaves at once instead of
        // starting a second one.
        if (ReceiverModel.getInstance().isConnectedOrWorking()) {
            closeActivityAndReturn();
            return;
        }

        {
            // configuration name
            if (getIntent().hasExtra("ConfigurationName")) {
                String SettingsName = getIntent().getStringExtra("ConfigurationName");
                EditText edit = (EditText) findViewById(R.id.editSettingsName);
                edit.setText(SettingsName);
            }
        }

        {
            // connection type
            if (getIntent().hasExtra("ConnectionType"))
                _connectionType = getIntent().getStringExtra("ConnectionType");
            else
                _connectionType = "ETHERNET";
        }

        // A fresh ReceiverInfo on every resume; fields with no matching extra keep whatever
        // ReceiverInfo starts with.
        _receiver = new ReceiverInfo();
        {
            if (getIntent().hasExtra("IPAddress")) {
                _receiver.IPAddress = getIntent().getStringExtra("IPAddress");
            }
        }
        {
            if (getIntent().hasExtra("NetworkPort")) {
                _receiver.NetworkPort = getIntent().getStringExtra("NetworkPort");
            }
        }
        {
            if (getIntent().hasExtra("Prompt")) {
                String prompt = getIntent().getStringExtra("Prompt");
                TextView textInfo = (TextView) findViewById(R.id.textInfo);
                textInfo.setText(prompt);
                _receiver.Prompt = prompt;
            }
        }
        {
            if (getIntent().hasExtra("Login")) {
                String prompt = getIntent().getStringExtra("Login");

                // The match ignores case by lowering with Locale.US; if both tags appear, the
                // netgear branch below wins.
                _isNetGear = prompt.toLowerCase(Locale.US).indexOf("netgear:") != -1;
                _isNetHub = prompt.toLowerCase(Locale.US).indexOf("nethub:") != -1;

                TableRow tableRow4 = (TableRow) findViewById(R.id.tableRow4);
                TableRow tableRow4b = (TableRow) findViewById(R.id.tableRow4b);
                tableRow4.setVisibility(_isNetGear || _isNetHub ? View.GONE : View.VISIBLE);
                tableRow4b.setVisibility(_isNetGear || _isNetHub ? View.VISIBLE : View.GONE);
                if (_isNetGear) {
                    // Worked example: "NETGEAR:admin" gives index 0 + 8, so substring(8) =
                    // "admin"; the original casing after the tag is kept.
                    _receiver.Login = prompt.substring(prompt.toLowerCase(Locale.US).indexOf("netgear:") + "netgear:".length()); // extract login

                    EditText editLogin = (EditText) findViewById(R.id.editLogin);
                    editLogin.setText(_receiver.Login);
                } else if (_isNetHub) {
                    _receiver.Login = prompt.substring(prompt.toLowerCase(Locale.US).indexOf("nethub:") + "nethub:".length()); // extract login

                    EditText editLogin = (EditText) findViewById(R.id.editLogin);
                    editLogin.setText(_receiver.Login);
                } else {
                    Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
                    ArrayAdapter<CharSequence> adapter;
                    // The static flag chooses between the two login arrays.
                    adapter = ArrayAdapter.createFromResource(this, _isConnectionWithoutLoginEnable ? R.array.login_array_terminal : R.array.login_array, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerLogin.setAdapter(adapter);

                    // An empty Login extra selects the first item, which the Connect handler
                    // treats as no login.
                    if (prompt.length() == 0)
                        prompt = (String) adapter.getItem(0);

                    // The login string must equal an array item exactly to be selected.
                    spinnerLogin.setSelection(adapter.getPosition(prompt));
                    _receiver.Login = prompt;
                }
            }
        }
        {
            if (getIntent().hasExtra("Password")) {
                String prompt = getIntent().getStringExtra("Password");
                EditText editPassword = (EditText) findViewById(R.id.editPassword);
                editPassword.setText(prompt);
                _receiver.Password = prompt;
            }
        }

        // Kept in a field so the anonymous click listener can pass the activity to
        // connectToEthernet.
        _listener = this;

        // Button Connect
        Button buttonConnect = (Button) findViewById(R.id.buttonConnect);
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and password are re-read from the widgets at click time, overriding the
                // values loaded from the intent.
                if (_isNetGear) {
                    EditText editLogin = (EditText) findViewById(R.id.editLogin);
                    _receiver.Login = "netgear:" + editLogin.getText().toString();
                } else if (_isNetHub) {
                    EditText editLogin = (EditText) findViewById(R.id.editLogin);
                    _receiver.Login = "nethub:" + editLogin.getText().toString();
                } else {
                    Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
                    _receiver.Login = (String) spinnerLogin.getSelectedItem();
                    // The first spinner item stands for "no login" and is sent as an empty string.
                    if (_receiver.Login.equals(spinnerLogin.getItemAtPosition(0)))
                        _receiver.Login = "";
                    // Only arrays with more than six items have a seventh entry, which also maps
                    // to an empty login and clears the password field.
                    if (spinnerLogin.getCount() > 6) {
                        if (_receiver.Login.equals(spinnerLogin.getItemAtPosition(6))) {
                            _receiver.Login = "";
                            _receiver.Password = "";
                        }
                    }
                }

                EditText editPassword = (EditText) findViewById(R.id.editPassword);
                _receiver.Password = editPassword.getText().toString();

                // No-op; see showConnectionProgress.
                showConnectionProgress();
                // A new ReceiverModel is registered before connecting, then connectToEthernet is
                // called through getInstance().
                ReceiverModel.setSurveyingDevice(new ReceiverModel(), ReceiverModel.SurveyingDevice.GNSS_RECEIVER, "JAVAD");
                ReceiverModel.getInstance().connectToEthernet(_receiver, _listener);
            }
        });

        ThemeUtils.setButtonBackgroundForTheme(this, buttonConnect);


        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivityAndReturn();
            }
        });

        ThemeUtils.setButtonBackgroundForTheme(this, buttonCancel);

        // Built with the no-argument constructor, so it binds to the Looper of the thread running
        // onResume, which is the main thread.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        // disconnected, nothing to do
                        break;
                    case 0:
                    case -1:
                        // show connection failed message
                        hideConnectionProgress();
                        String promt = (String) msg.obj;
                        Toast.makeText(ConnectionActivity.this, promt, Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                        // connection prompt, show it to the user
                        String prompt = (String) msg.obj;
                        TextView textInfo = (TextView) findViewById(R.id.textInfo);
                        textInfo.setText(prompt);
                        break;
                    case 1:
                    case 2:
                        // connected
                        MainCommunicationActivity.setIsAfterConnection();
                        // Saving must come before closeActivityAndReturn, which nulls this handler
                        // and leaves the screen.
                        saveConnectionConfiguration();
                        // go to main screen
                        closeActivityAndReturn();
                        break;
                }
            }
        };

        // Auto-connect runs only after the handler exists, so the callbacks it triggers have a
        // target; only the value "Rover" triggers it.
        if (getIntent().hasExtra("AutoConnect") && getIntent().getStringExtra("AutoConnect").equals("Rover")) {
            buttonConnect.performClick();
        }
    }

    @Override
    public void connectionPrompt(String prompt) {
        // Reads the field once into a local, so a concurrent close that nulls it cannot slip in
        // between the check and the use.
        Handler handler = _connectedHandler;
        if (handler != null) {
            // pass the prompt to the UI handler
            Message message = Message.obtain(handler, -2, prompt);
            if (message != null)
                message.sendToTarget();
        }
    }

    @Override
    public void connectedOK(BluetoothSocket mmSocket) {
        Handler handler = _connectedHandler;
        if (handler != null) {
            Message message = Message.obtain(handler, 1, mmSocket);
            if (message != null)
                message.sendToTarget();
        }
    }

    @Override
    public void connectedOK(MySocketClient client) {
        Handler handler = _connectedHandler;
        if (handler != null) {
            Message message = Message.obtain(handler, 2, client);
            if (message != null)
                message.sendToTarget();
        }
    }

    @Override
    public void connectedError(IOException e) {
        Handler handler = _connectedHandler;
        if (handler != null) {
            // The toast text is the exception's localized message.
            Message message = Message.obtain(handler, 0, e.getLocalizedMessage());
            if (message != null)
                message.sendToTarget();
        }
    }

    @Override
    public void connectedLoginError(MySocketClient client, String prompt) {
        Handler handler = _connectedHandler;
        if (handler != null) {
            // A login failure uses code -1, which is shown like any other error: the prompt text
            // appears as a toast.
            Message message = Message.obtain(handler, -1, prompt);
            if (message != null)
                message.sendToTarget();
        }
    }

    @Override
    public void disconnected() {
        Handler handler = _connectedHandler;
        if (handler != null) {
            // No payload; case 3 ignores the message.
            Message message = Message.obtain(handler, 3);
            if (message != null)
                message.sendToTarget();
        }
    }

    /**
     * Null before the first onResume and after closeActivityAndReturn; while null, every listener
     * callback is dropped.
     */
    public Handler _connectedHandler;

    // no progress dialog is shown while connecting
    public final void showConnectionProgress() {
    }

    public void hideConnectionProgress() {
        // Guards against dismissing a dialog that belongs to a destroyed activity.
        if (isDestroyed()) return;
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    /**
     * Rebuilds login and password from the widgets, loads any stored configuration with the typed
     * name or creates one from _receiver, then overwrites its type, its credentials and, for Wi-Fi
     * types, its address fields, and saves it.
     */
    public void saveConnectionConfiguration() {
        EditText editSettingsName = (EditText) findViewById(R.id.editSettingsName);
        String settingsName = editSettingsName.getText().toString();


        String login;
        if (_isNetGear)
            login = "netgear:" + ((EditText) findViewById(R.id.editLogin)).getText().toString();
        else if (_isNetHub)
            login = "nethub:" + ((EditText) findViewById(R.id.editLogin)).getText().toString();
        else {
            Spinner spinnerLogin = (Spinner) findViewById(R.id.spinnerLogin);
            login = (String) spinnerLogin.getSelectedItem();
            // As at connect time, the first spinner item is stored as an empty login.
            if (login.equals(spinnerLogin.getItemAtPosition(0)))
                login = "";
        }

        String password = ((EditText) findViewById(R.id.editPassword)).getText().toString();

        // save configuration
        ConnectionConfiguration configuration = ConfigurationManager.getInstance(this).readConfiguration(settingsName);

        if (configuration == null) {
            // new configuration
            configuration = new ConnectionConfiguration();
            configuration.name = settingsName;
            configuration.Board = _receiver.Board;
            configuration.bt_address = _receiver.BTAddress;
            configuration.bt_name = _receiver.Id;
            // Only a starting value; the next statement replaces it with the type from
            // _connectionType.
            configuration.connectionType = ConnectionConfiguration.ConnectionType.WIFI_NETWORK;
            configuration.ip_address = _receiver.IPAddress;
            configuration.Model = _receiver.Model;
            configuration.port = _receiver.NetworkPort;
        }
        configuration.connectionType = ConnectionConfiguration.stringToConnectionType(_connectionType);
        // For other connection types, an existing configuration keeps its stored address, model
        // and port.
        if (configuration.connectionType == ConnectionConfiguration.ConnectionType.WIFI_AP ||
                configuration.connectionType == ConnectionConfiguration.ConnectionType.WIFI_NETWORK) {
            configuration.ip_address = _receiver.IPAddress;
            configuration.Model = _receiver.Model;
            configuration.port = _receiver.NetworkPort;
        }
        configuration.login = login;
        configuration.password = password;
        ConfigurationManager.getInstance(this).saveConfiguration(configuration);

        // Only the presence of IsBaseConnection matters, not its value; commit() writes the
        // preference synchronously.
        if (getIntent().hasExtra("IsBaseConnection"))
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("BaseConnectionName", settingsName).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("RoverConnectionName", settingsName).commit();
    }

    public void closeActivityAndReturn() {
        // Order matters: hide progress, drop the handler so late callbacks are ignored, then
        // navigate up.
        hideConnectionProgress();
        _connectedHandler = null;
        navigateUpFromSameTask();
    }
}
