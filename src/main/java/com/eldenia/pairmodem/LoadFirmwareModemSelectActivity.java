/*
 * Lets the user pick a radio modem (built into the receiver, paired with it, or any Bluetooth
 * device in a list), reads the modem's version, writes a chosen .xmd firmware file to it in
 * fixed-size blocks, then reboots it and reconnects to show the new version. Work that talks to
 * the modem runs on new threads and reports back only through _connectedHandler messages, whose
 * branches run on the UI thread. The steps then follow in order: connect, read the version and
 * ask, pick a file, confirm, load, reset, reconnect and finish. _modem, _radioConnectedTo and
 * _actionAfterConnection are shared between these threads and the handler. closeActivity closes
 * the modem link and asks ReceiverModel to reconnect the receiver if any step disturbed it.
 */
package com.eldenia.pairmodem;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.HPTModem;
import com.eldenia.communication.HPTModemRebootListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.DLog;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.filedialogs.SelectionMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class LoadFirmwareModemSelectActivity extends JavadActivity implements DeviceConnectionListener, HPTModemRebootListener {

    /**
     * Selects how connectToRadio and disconnectRadio reach the modem: BLUETOOTH opens an HPTModem
     * directly on a device, while the other values go through ReceiverModel, with INTERNAL passed
     * there as the boolean flag.
     */
    public enum ConnectedTo {
        INTERNAL,
        PAIRED_BT,
        PAIRED_SERIAL,
        BLUETOOTH
    }

    /**
     * Tells connectedOK what to do once the link is up. ASK_VERSION_AND_UPDATE reads and parses
     * the modem info and offers an update, ASK_VERSION_AND_FINISH shows the raw info in a toast,
     * and any other value falls through to the "Can't read radio info" error.
     */
    public enum ActionAfterConnection {
        NOTHING,
        ASK_VERSION,
        ASK_VERSION_AND_UPDATE,
        ASK_VERSION_AND_FINISH
    }

    /**
     * Set by connectToRadio on the UI thread and read, then cleared to NOTHING, on the worker
     * thread that connectedOK starts.
     */
    public ActionAfterConnection _actionAfterConnection  = ActionAfterConnection.NOTHING;
    public BluetoothEnumerator _bluetoothEnumerator = null;
    /**
     * Created in onCreate. Every worker copies it into a local and checks it for null, because
     * closeActivity sets it to null; messages sent after that are simply not posted.
     */
    public Handler _connectedHandler = null;
    public ProgressDialog _progressDialog; // Small window in the middle of screen with a spinning icon, while loading
    /**
     * Message.what codes that the workers post to _connectedHandler; TEXT_MESSAGE only changes the
     * spinner text, while the other handled codes close the spinner and move to the next step.
     */
    public final int ASK_FILE_NAME = 3;
    public final int FIRMWARE_LOADED = 5;
    public final int RESET_DONE = 7;
    public final int FINISH = 9;
    public final int ERROR = -1;
    public final int TEXT_MESSAGE = 2;
    public final int DISCONNECT = 3;

    public final int REQUEST_LOAD = 20; // used to recognize user send request to load the firmware.
    public final int REQUEST_SAVE = 21; // used to recognize user send request to save the firmware.

    /**
     * Set by the version prompt, by errors and by the reboot, so that closeActivity calls
     * ReceiverModel.reconnect once.
     */
    public boolean _shouldReconnectReceiver = false; // i.e. we've disconnected it
    public ReceiverInfo _receiverInfo;
    public BluetoothDevice _btdevice;
    /**
     * Set to empty at the start of each version read in connectedOK and filled from the modem
     * info; getFirmwareVersion shows it beside the file's version.
     */
    public String _modemFirmwareVersion;
    public ConnectedTo _radioConnectedTo;
    /**
     * Set from the file picker result; the confirm dialogs and the load thread read it again, not
     * the method arguments.
     */
    public File _firmwareFile = null;
    /**
     * The single open modem link. connectToRadio replaces it, disconnectRadio and the Bluetooth
     * reboot set it to null, and worker threads use it without a lock.
     */
    public HPTModem _modem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_load_firmware_modem_select);

        // A Handler built here binds to the UI thread's looper, so all dialogs and toasts are
        // shown from these branches and never from the workers.
        _connectedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Posted by connectedOK after a successful version read, with the cleaned modem
                // text. It marks the receiver for reconnection and opens the file picker only if
                // the user answers yes.
                if(msg.what == DISCONNECT){
                    if(_progressDialog!=null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    _shouldReconnectReceiver = true;
                    String result = (String)msg.obj;
                    new AlertDialog.Builder(LoadFirmwareModemSelectActivity.this)
                            .setTitle(__("Load firmware"))
                            .setMessage(__("Connected to radio")+"\n"+result+"\n"+__("Do you want to update its firmware?"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startSelectFirmware();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else if(msg.what == FIRMWARE_LOADED){
                    if(_progressDialog!=null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    // Reached after the last block was acknowledged: the load spinner is swapped
                    // for a reset spinner, and the reboot runs on a worker.
                    showResettingProgress();
                    resetRadio();
                } else if(msg.what == RESET_DONE){
                    if(_progressDialog!=null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    // Reconnects after the reboot to the same _btdevice (null for internal or
                    // paired links, since connectToInternalOrPairedRadioInThread clears it), this
                    // time only to show the version.
                    connectToRadio(_btdevice, ActionAfterConnection.ASK_VERSION_AND_FINISH);
                } else if(msg.what == FINISH){
                    if(_progressDialog!=null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    // The raw modem info from the reconnect after reset is shown as-is, without
                    // the parsing done for the update prompt.
                    String result = (String)msg.obj;
                    Toast.makeText(LoadFirmwareModemSelectActivity.this, __("Connected to radio")+"\n"+result, Toast.LENGTH_LONG).show();
                } else if(msg.what == TEXT_MESSAGE){
                    // Progress text is applied only while a spinner is open; text that arrives
                    // after it was dismissed is dropped.
                    if(_progressDialog!=null){
                        String statusMsg = (String)msg.obj;
                        _progressDialog.setMessage(statusMsg);
                    }
                } else if(msg.what == ERROR){
                    if(_progressDialog!=null)
                        _progressDialog.dismiss();
                    _progressDialog = null;
                    String errorStr = (String)msg.obj;
                    Toast.makeText(LoadFirmwareModemSelectActivity.this, errorStr, Toast.LENGTH_LONG).show();
                    // Every error closes the modem link and marks the receiver for reconnection,
                    // so a retry has to start again from connectToRadio.
                    disconnectRadio();
                    _shouldReconnectReceiver = true;
                }
            }
        };


        // Builds the header from the receiver's fields. S() turns null fields into empty text, so
        // Model "X" with a null Board gives "Connected to X()".
        String text = "";
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        if (receiverModel.isConnectedOrWorking()){
            ReceiverInfo receiverInfo = receiverModel.getReceiverInfo();
            text = "Connected to " +S(receiverInfo.Model)+
                    "("+S(receiverInfo.Board)+")\n"+
                    "s/n"+S(receiverInfo.SN)+" "+
                    "id:"+S(receiverInfo.Id)
            ;
            _receiverInfo = receiverInfo;
        } else {
            _receiverInfo = null;
            text = getString(R.string.no_connection);
        }

        TextView tvReceiverInfo = (TextView)findViewById(R.id.textViewReceiverInfo);
        tvReceiverInfo.setText(text);

        // The internal-modem choice needs one of these three receiver models and also receiver
        // info with a non-null Model.
        boolean hasInternalModem = receiverModel.isTriumph1() || receiverModel.isTriumph1M() || receiverModel.isSigma();
        boolean internalModemSupported = _receiverInfo!=null && _receiverInfo.Model!=null && hasInternalModem;
        
        // Check if there is a bluetooth modem paired
        String mac = receiverModel.getPairedModemBluetoothAddress();
        // A stored address counts as a paired modem only if it contains a colon; an address
        // without one hides that choice.
        boolean hasPairedModem = mac.indexOf(":")!=-1;

        // Starts as BLUETOOTH, which matches the button that is pre-checked when neither other
        // choice is shown.
        _radioConnectedTo = ConnectedTo.BLUETOOTH;
        RadioButton radioInternalModem = (RadioButton)findViewById(R.id.radioInternalRadio);
        RadioButton radioPairedModem = (RadioButton)findViewById(R.id.radioPairedRadio);
        RadioButton radioSelectBluetooth = (RadioButton)findViewById(R.id.radioBluetoothRadio);

        // Choosing internal or paired connects at once. Choosing Bluetooth only enables the device
        // list, and the connection starts when an item in the list is tapped.
        View.OnClickListener radioRadioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needsBluetoothEnabled = v.getId()==R.id.radioBluetoothRadio;
                ListView lv1 = (ListView) findViewById(R.id.listView1);
                lv1.setEnabled(needsBluetoothEnabled);
                if(v.getId()==R.id.radioBluetoothRadio){
                    _radioConnectedTo = ConnectedTo.BLUETOOTH;
                }else
                if(v.getId()==R.id.radioInternalRadio){
                    _radioConnectedTo = ConnectedTo.INTERNAL;
                    connectToRadio(null, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
                }else
                if(v.getId()==R.id.radioPairedRadio){
                    _radioConnectedTo = ConnectedTo.PAIRED_BT;
                    connectToRadio(null, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
                }
            }
        };
        radioInternalModem.setOnClickListener(radioRadioClickListener);
        radioPairedModem.setOnClickListener(radioRadioClickListener);
        radioSelectBluetooth.setOnClickListener(radioRadioClickListener);

        if(internalModemSupported) {
            radioInternalModem.setVisibility(View.VISIBLE);
        } else {
            radioInternalModem.setVisibility(View.GONE);
        }
        if(hasPairedModem) {
            radioPairedModem.setVisibility(View.VISIBLE);
            radioPairedModem.setText(__("Radio Paired by Bluetooth"));
        } else {
            radioPairedModem.setVisibility(View.GONE);
        }
        // With both other choices hidden, Bluetooth is the only option, so it is checked here.
        if(!internalModemSupported && !hasPairedModem){
            radioSelectBluetooth.setChecked(true);
        }

        // Bluetooth device list
        ListView lv = (ListView) findViewById(R.id.listView1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);
                _radioConnectedTo = ConnectedTo.BLUETOOTH;
                // The list position indexes the enumerator's own device list, which also backs the
                // adapter set below.
                BluetoothDevice device = _bluetoothEnumerator.getDevice(position).device;
                connectToRadio(device, ActionAfterConnection.ASK_VERSION_AND_UPDATE);
            }
        });
        if(!ThemeUtils.isBlackTheme())
            lv.setBackgroundColor(Color.parseColor("#87cefa")); // light sky blue

        // The enumerator fills the device list that the adapter shows; it has to exist before the
        // list taps above can look a device up.
        _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
        _bluetoothEnumerator.enumerateBluetoothDevice();

        lv.setAdapter(_bluetoothEnumerator.listAdapter());

        // Cleared after setup, so only later steps (prompt, error, reboot) request a receiver
        // reconnect.
        _shouldReconnectReceiver = false;

    }

    // onCreateOptionsMenu() Displays the app menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu1) {
        return super.onCreateOptionsMenu(menu1,R.menu.main);
    }
    // Control the actions shown in menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the connecting spinner, records the follow-up action, closes any previous modem and
     * connects. A Bluetooth connect is handed to HPTModem with this object as listener. An
     * internal or paired connect blocks, so it runs on a new thread and reports through
     * connectedOK(null) or connectedError, the same callbacks the Bluetooth path uses.
     */
    public void connectToRadio(BluetoothDevice device, ActionAfterConnection actionAfterConnection) {
        showConnectionProgress();
        _actionAfterConnection = actionAfterConnection;

        // The old link is closed before a new one is made, so at most one modem connection is open
        // at a time.
        if(_modem!=null){
            _modem.disconnect();
            _modem = null;
        }

        // Kept so that the RESET_DONE step can reconnect to the same device after the reboot.
        _btdevice = device;
        if(_radioConnectedTo==ConnectedTo.BLUETOOTH){
            _modem = new HPTModem();
            _modem.connectToBluetooth(device, this);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = connectToInternalOrPairedRadioInThread();
                    if (success)
                        connectedOK((BluetoothSocket) null);
                    else
                        connectedError(new IOException(__("Can't connect to internal radio!")));
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread started by connectToRadio. It clears _btdevice so a reconnect
     * after the reset takes this same path, and passes ReceiverModel whether the internal modem
     * was chosen.
     */
    public boolean connectToInternalOrPairedRadioInThread() {

        _btdevice = null;

        _modem = new HPTModem();
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        return receiverModel.connectToHPT(_modem, _radioConnectedTo == ConnectedTo.INTERNAL);
    }

    /**
     * For internal and paired links, ReceiverModel is told first, using the same flag as the
     * connect, and only then is the modem link closed and cleared. A second call finds _modem null
     * and does nothing.
     */
    public void disconnectRadio(){
        if(_modem!=null){
            if(_radioConnectedTo!=ConnectedTo.BLUETOOTH){
                ReceiverModel receiverModel = ReceiverModel.getInstance();
                receiverModel.disconnectFromHPT(_modem, _radioConnectedTo==ConnectedTo.INTERNAL);
            }
            if(_modem!=null){
                _modem.disconnect();
                _modem = null;
            }
        }
    }

    /**
     * Each of the three show methods replaces _progressDialog with a new spinner that can't be
     * cancelled. The handler branches dismiss whichever one is current, so a step must close the
     * old spinner before it shows a new one.
     */
    public final void showConnectionProgress() {
        ProgressDialog progressDialog =  new ProgressDialog(this);
        progressDialog.setTitle("Connecting to device...");
        progressDialog.setMessage("Please Wait!!!");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this._progressDialog = progressDialog;
        progressDialog.show();
    }

    /**
     * Shown by loadFirmware; its text is replaced by the per-block TEXT_MESSAGE progress.
     */
    public final void showLoadProgress() {
        ProgressDialog progressDialog =  new ProgressDialog(this);
        progressDialog.setTitle("Loading firmware...");
        progressDialog.setMessage("Please Wait!");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this._progressDialog = progressDialog;
        progressDialog.show();
    }

    /**
     * Shown before resetRadio; its text is replaced by the percent() messages.
     */
    public final void showResettingProgress() {
        ProgressDialog progressDialog =  new ProgressDialog(this);
        progressDialog.setTitle("Reseting device...");
        progressDialog.setMessage("Please Wait!!!");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this._progressDialog = progressDialog;
        progressDialog.show();
    }

    /**
     * Called by HPTModem for Bluetooth, or with null by connectToRadio's worker; the socket is not
     * used. Querying the modem blocks, so a new thread does it and posts exactly one message:
     * DISCONNECT with the info, FINISH, or ERROR if the action doesn't match or any read fails.
     */
    @Override
    public void connectedOK(BluetoothSocket btSocket) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The action is reset before the reads, so a repeated callback finds NOTHING and
                // only posts the error.
                if( _actionAfterConnection==ActionAfterConnection.ASK_VERSION_AND_UPDATE) {
                    _actionAfterConnection=ActionAfterConnection.NOTHING;
                    _modemFirmwareVersion = "";
                    if (_modem.switchToCommandMode()) {
                        String modemDataStr = _modem.getModemInfo();
                        // Removes every "@00" from the reply before any parsing or display.
                        if(modemDataStr!=null) modemDataStr = modemDataStr.replace("@00", "");
                        if(modemDataStr!=null && modemDataStr.length()>0) {
                            String modemInfo = "";
                            // Worked example: "R1\rSoftware =3.4\nOK" has its "\r" at 2, giving
                            // "R1"; the tag is found at 3, so the version starts at 13 and ends at
                            // the "\n" at 16, giving "3.4". The result is "R1 3.4". A "\r" or tag
                            // found at position 0 is ignored.
                            int modemInfoEndPos = modemDataStr.indexOf("\r");
                            if (modemInfoEndPos > 0)
                                modemInfo = modemDataStr.substring(0, modemInfoEndPos).replace("High Power UHF Transceiver, Javad GNSS", "");

                            String softwareVersionStr = "";
                            int softwarePos = modemDataStr.indexOf("Software =");
                            if (softwarePos > 0) {
                                int softwareVersionStart = softwarePos + 10;
                                int softwareEndPos = modemDataStr.indexOf("\n", softwareVersionStart);
                                if (softwareEndPos > 0 && softwareEndPos > softwareVersionStart)
                                    softwareVersionStr = modemDataStr.substring(softwareVersionStart, softwareEndPos);
                            }
                            // Even if neither part was found, this still posts the prompt, because
                            // only empty modem info falls through to the error.
                            _modemFirmwareVersion = modemInfo + " " + softwareVersionStr;

                            Handler handler = _connectedHandler;
                            if (handler != null) {
                                Message.obtain(handler, DISCONNECT, modemDataStr).sendToTarget();
                                return;
                            }
                        }
                    }
                }
                // Used only after a reset: the reply is sent unparsed and _modemFirmwareVersion is
                // left unchanged.
                if( _actionAfterConnection==ActionAfterConnection.ASK_VERSION_AND_FINISH){
                    _actionAfterConnection=ActionAfterConnection.NOTHING;
                    if(_modem.switchToCommandMode()){
                        String modemDataStr = _modem.getModemInfo();
                        Handler handler = _connectedHandler;
                        if(modemDataStr!=null && modemDataStr.length()>0 && handler!=null){
                            Message.obtain(handler, FINISH, modemDataStr).sendToTarget();
                            return;
                        }
                    }
                }
                // Reached for a failed switch to command mode, empty info, or an action with no
                // branch of its own.
                Handler handler = _connectedHandler;
                if (handler != null) {
                    Message.obtain(handler, ERROR, __("Can't read radio info")).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void connectedOK(MySocketClient ms) {
        Handler handler = _connectedHandler;
        if(handler!=null)
            Message.obtain(handler, 1).sendToTarget();
    }

    @Override
    public void connectionPrompt(String prompt) {
        // Forwards connection prompts from the modem code into the spinner text.
        Handler handler = _connectedHandler;
        if(handler!=null)
            Message.obtain(handler, TEXT_MESSAGE, prompt).sendToTarget();
    }

    @Override
    public void connectedLoginError(MySocketClient ms, String error) {
        Handler handler = _connectedHandler;
        if(handler!=null)
            Message.obtain(handler, ERROR, error).sendToTarget();
    }

    /**
     * A null exception still produces an error, with the fixed text "Error!".
     */
    @Override
    public void connectedError(IOException e) {
        Handler handler = _connectedHandler;
        if(handler!=null)
            Message.obtain(handler, ERROR, e != null ? e.getLocalizedMessage() : "Error!").sendToTarget();
    }

    @Override
    public void disconnected() {
        // A dropped link is handled like any error: the spinner closes and the modem is
        // disconnected.
        Handler handler = _connectedHandler;
        if(handler!=null)
            Message.obtain(handler, ERROR, __("Radio disconnected")).sendToTarget();
    }

    // ***************************************************************************************

    public void startSelectFirmware() {
        // Opens FileDialog2 at the app folder in open mode, limited to .xmd files and without
        // directory selection; the chosen path comes back to onActivityResult under REQUEST_LOAD.
        File path = FileFunctions.getAppFolder();
        Intent intent = new Intent(getBaseContext(), FileDialog2.class);
        intent.putExtra("START_PATH", path.getAbsolutePath());
        //can user select directories or not
        intent.putExtra("CAN_SELECT_DIR", false);
        //filename extension user can select files. Filter for selectable file types.
        intent.putExtra("FORMAT_FILTER", new String[] { "xmd"});
        intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);

        startActivityForResult(intent, REQUEST_LOAD); // Wait for the user to press open or cancel button
    }


    @Override
    public synchronized void onActivityResult(final int requestCode,
                                              int resultCode, final Intent data) {

        // Both request codes lead to the same load check; they only change the printed text. A
        // cancel is only logged.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_SAVE){
                System.out.println("Saving...");
            } else if (requestCode == REQUEST_LOAD) {
                System.out.println("Loading...");
            }

            // FileDialog2 returns the chosen path in the RESULT_PATH extra; it is kept in
            // _firmwareFile for the confirm dialog.
            String filePath = data.getStringExtra("RESULT_PATH");
            _firmwareFile = new File(filePath);
            checkAndLoadFirmware(_firmwareFile);
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("SelectFile", "file not selected");
        }
    }

    /**
     * Runs on the UI thread. A missing file only shows a toast. Otherwise the user must confirm: a
     * file with a readable version shows both versions, while one without still offers a load
     * anyway. Both write buttons load _firmwareFile, which onActivityResult set to this same file.
     */
    public void checkAndLoadFirmware(final File file){
        if(!file.exists()){
            Toast.makeText(this, __("File doesn't exist!"), Toast.LENGTH_LONG).show();
            return;
        }

        String fwVersion = getFirmwareVersion(file);
        if(fwVersion.length()>0){
            new AlertDialog.Builder(this)
                    .setTitle(__("Load firmware"))
                    .setMessage(fwVersion+"\n\n"+__("Do you want to load the firmware?"))
                    .setPositiveButton(__("Write firmware"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            loadFirmware(_firmwareFile);
                        }
                    })
                    .setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }else{
            new AlertDialog.Builder(this)
                    .setTitle(__("Wrong firmware file!"))
                    .setMessage(__("Can't read version from from the file!"))
                    .setPositiveButton(R.string.string_load_firmware_anyway, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            loadFirmware(_firmwareFile);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }


    /**
     * Get version string from xmd firmware file
     * @param firmwareFile is the xmd file containing firmware
     * @return the version string extracted from the given file.
     *          If can't read version from file returns an empty string
     */
    public String getFirmwareVersion(File firmwareFile){
        String version = HPTModem.readFirmwareVersionFromFile(firmwareFile);
        if(version.length()>0){
            return __("This firmware is")+"\n"+version+"\n\n"+__("Your radio is")+"\n"+_modemFirmwareVersion;
        }else{
            return version;
        }
    }

    /**
     * Returns true at once every time; the real outcome arrives later as FIRMWARE_LOADED for a
     * null or empty error string, or as ERROR with the message.
     */
    public boolean loadFirmware(File loadFirmwareFile){
        _firmwareFile = loadFirmwareFile;

        showLoadProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorStr = loadFirmwareInThread(_firmwareFile);
                DLog.d("loadFirmware", "errorStr=" + errorStr);
                Handler handler = _connectedHandler;
                if (handler != null) {
                    if (errorStr != null && errorStr.length() > 0)
                        Message.obtain(handler, ERROR, errorStr).sendToTarget();
                    else
                        Message.obtain(handler, FIRMWARE_LOADED, __("Firmware successfully loaded")).sendToTarget();
                }
            }
        }).start();

        return true;
    }

    /**
     * Starts firmware loading on the give file
     * @return an empty string if firmware successfully loaded or error string
     */
    public String loadFirmwareInThread(File loadFirmwareFile){

        // Three setup commands must succeed in this order before any data is sent; each failure
        // returns the same message.
        if(!_modem.switchMCUToCurrentRoute()){
            DLog.d("loadFirmware", "_modem.switchMCUToCurrentRoute failed");
            return __("Can't start firmware load");
        }
        if(!_modem.switchMCUToLMRCommandMode()){
            DLog.d("loadFirmware", "_modem.switchMCUToLMRCommandMode failed");
            return __("Can't start firmware load");
        }

        if(!_modem.startLoadFirmware()){
            DLog.d("loadFirmware", "_modem.startLoadFirmware failed");
            return __("Can't start firmware load");
        }
        // The buffer is cleared, then cleared again after a 500 ms wait, so replies left over from
        // the setup commands are dropped before the start byte is read.
        _modem.clearBuffer();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        _modem.clearBuffer();

        // The modem must first answer 21, the value the log calls NAK; any other value ends the
        // load before any block is sent.
        byte nak = _modem.readNAK();
        DLog.d("loadFirmware", "nak="+nak);
        if(nak != 21){
            DLog.d("loadFirmware", "nak != BluetoothConnectedDevice.NAK -> cancel even without start");
            return __("Can't initiate firmware loading");
        }

        // Block layout: byte 0 is 1, byte 1 the block number, byte 2 its bitwise complement, bytes
        // 3 to 130 the 128 data bytes and byte 131 the checksum. Block 1 gives 0x01 and 0xFE;
        // numbers wrap, so block 256 is sent as 0x00 with 0xFF.
        byte[] command = new byte[132];
        final int numDataBytesInBlock = 128;
        command[0] = 1;
        command[1] = 0; // block #
        command[2] = (byte)(~command[1]); // block # inversed (~)

        // Read file
        InputStream is = null ;
        // An empty file skips the loop and returns an empty string, so the load reports success
        // without sending a block.
        long len = loadFirmwareFile.length();
        // This value is used only for the progress text. A partial last block counts as a whole
        // block, so a 300-byte file gives 3.
        int numBlocks = (int)((len + numDataBytesInBlock - 1) / numDataBytesInBlock);
        try {
            is = new BufferedInputStream(new FileInputStream(loadFirmwareFile));
            long numBytesRead = 0;
            int newBlockNumber = 0;
            // Each pass fills and sends one block, asking for at most 128 bytes and never more
            // than remain.
            while (numBytesRead < len) {
                long remainingBytes = len - numBytesRead;
                // Zero the data part so that a short last block is padded with zeros
                for (int i = 0; i < numDataBytesInBlock; i++)
                    command[i + 3] = 0;

                // A read can return fewer bytes than asked. The block then goes out zero-padded,
                // and the next pass starts a new block with the rest. With full reads, a 300-byte
                // file is sent as 128, 128 and 44 data bytes.
                int iRead = is.read(
                        command,
                        3,
                        remainingBytes>numDataBytesInBlock ? numDataBytesInBlock : (int) remainingBytes);
                if (iRead > 0) {
                    numBytesRead += iRead;

                    // The sum uses signed bytes, but the byte cast keeps only the low eight bits,
                    // so the stored value equals the low byte of the unsigned sum. For example, a
                    // single 0xFF byte sums to -1, -1 % 256 is -1, and the cast stores 0xFF.
                    int checksum = 0;
                    for (int ii = 0; ii < numDataBytesInBlock; ii++)
                        checksum += command[ii + 3];

                    // Block numbers count from 1 for the first data block, whatever the block 0
                    // header set up above held.
                    newBlockNumber++;
                    command[0] = 1;
                    command[1] = (byte) newBlockNumber;
                    command[2] = (byte) (~command[1]); // block # inversed (~)
                    command[131]= (byte) (checksum % 256);

                    // Lets send the block
                    DLog.d("loadFirmware","send blockNumber=" + newBlockNumber);
                    Handler handler = _connectedHandler;
                    // For example, block 2 of 3 is shown as 66.7 %.
                    if (handler != null)
                        Message.obtain(handler, TEXT_MESSAGE, String.format(__("Loaded %1$.1f %% (block #%2$d from %3$d)"), (newBlockNumber*100.0f)/(float)numBlocks, newBlockNumber, numBlocks)).sendToTarget();

                    // The block is sent up to three times while the reply is 0. A reply of 21 then
                    // allows up to five more resends; the replies 21, 21, 6 succeed after two
                    // resends. Any final reply other than 6, the value the log calls ACK, cancels
                    // the load.
                    byte ack=0;
                    // try maximum 3 times sending same block
                    for (int numSendsTried = 0; numSendsTried < 3; numSendsTried++) {
                        _modem.sendCommand(command);
                        ack = _modem.readNAK();
                        if(ack!=0) break;
                        DLog.d("loadFirmware", "repeat send block");
                    }

                    int numNAKsTried=1;
                    DLog.d("loadFirmware","ack="+ack);
                    if(ack != 6) {
                        while (ack == 21 && numNAKsTried<=5) {
                            _modem.sendCommand(command);
                            ack = _modem.readNAK();
                            numNAKsTried++;
                            DLog.d("loadFirmware", "ack=" + ack);
                        }
                    }
                    DLog.d("loadFirmware","ack="+ack);
                    // Sends a single byte of 4 to stop the transfer. The reply is read and logged
                    // but not checked, and the load then ends with an error.
                    if (ack != 6) {
                        // failure during transmitting the file
                        DLog.d("loadFirmware", "ack != BluetoothConnectedDevice.ACK -> cancelation");
                        byte[] cancelCommand = new byte[1];
                        cancelCommand[0] = 4;
                        _modem.sendCommand(cancelCommand);

                        byte ack2 = _modem.readNAK();
                        DLog.d("loadFirmware", "ack2="+ack2);
                        return __("Firmware loading failed");
                    }
                }
            }
            // Reached only when every byte was sent and acknowledged.
            DLog.d("FW", "Num bytes read: " + numBytesRead);
        } catch (FileNotFoundException e) {
            DLog.d("FW","File not found.");
            return __("Can't read firmware file");
        } catch (IOException e) {
            DLog.d("FW",e.getLocalizedMessage());
            return __("Can't read firmware file");
        } finally {
            try {
                DLog.d("FW","Closing input stream.");
                if (is != null)
                    is.close();
            } catch (FileNotFoundException e) {
                DLog.d("FW", "File not found.");
            } catch (IOException e) {
                DLog.d("FW",e.getLocalizedMessage());
            }
        }

        DLog.d("loadFirmware", "firmware loaded successfully");
        return "";
    }

    /**
     * RESET_DONE is posted after resetRadioInThread returns, whatever the reboot did, and the
     * handler then reconnects.
     */
    public void resetRadio(){
        // Wait till radio disconnects

        new Thread(new Runnable() {
            @Override
            public void run() {
                resetRadioInThread();
                Handler handler = _connectedHandler;
                if(handler!=null)
                    Message.obtain(handler, RESET_DONE, __("Reset")).sendToTarget();
            }
        }).start();
    }

    /**
     * Marks the receiver for reconnection, then reboots with this object as the listener for
     * percent(). For Bluetooth, the link is closed and the thread waits 10 × 5 s = 50 s, reporting
     * 0, 10, … 90 percent. Internal and paired links return right after the reboot and keep
     * _modem.
     */
    public void resetRadioInThread(){
        DLog.d("resetRadioInThread","_modem="+_modem);

        _shouldReconnectReceiver = true;

        if(_modem!=null) {
            _modem.reboot(this);
            if (_radioConnectedTo == ConnectedTo.BLUETOOTH) {
                _modem.disconnect();
                _modem = null;

                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(5000); // wait for disconnection
                    } catch (InterruptedException e) {
                    }
                    percent(10.0f * i);
                }
            }
        }
    }

    /**
     * From HPTModemRebootListener
     * Called to report percent completed
     */
    @Override
    public void percent(float percent) {
        // Formats the value with one decimal, e.g. 30 becomes "Rebooting 30.0", and shows it as
        // spinner text.
        Handler handler = _connectedHandler;
        if (handler != null)
            Message.obtain(handler, TEXT_MESSAGE, String.format(__("Rebooting %.1f"), percent)).sendToTarget();
    }

    @Override
    public void closeActivity() {
        // The modem is closed first, then the handler is dropped so workers still running stop
        // posting. The receiver is reconnected only if a step set the flag, and the flag is then
        // cleared so a second call doesn't reconnect again.
        disconnectRadio();

        if (_connectedHandler != null)
            _connectedHandler = null;

        if (_shouldReconnectReceiver) {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            receiverModel.reconnect(null);
            _shouldReconnectReceiver = false;
        }
    }

    /**
     * Used by the header text in onCreate so that null receiver fields print as nothing.
     */
    public String S(String str){
        return str==null ? "" : str;
    }

}
