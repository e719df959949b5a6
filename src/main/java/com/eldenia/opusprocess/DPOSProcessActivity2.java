/*
 * Gathers antenna, network, engine and device choices on a screen, checks them into a
 * DPOSProcessSettings, and uploads the chosen file through DPOS on a worker thread while a
 * progress dialog tracks it. onResume fills the widgets first from saved settings and then from
 * intent extras, and a background fetch loads the network list through _serverListHandler. The
 * Send button runs checkAndSaveData and then startProcessFile, whose worker reports through the
 * listener callbacks; these become _processHandler messages that drive the dialog on the main
 * thread. The finished result is parked in the static _pendingResult, then saved beside the input
 * file and handed to OpusProcessResultActivity. The static _dpos, _processHandler and
 * _pendingResult let a run outlive one activity instance: onPause detaches the screen and onResume
 * reattaches it.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.JvdUserCenter.Inventory.HandshakeResponseDto;
import com.eldenia.app.generated.web.api.dpos.project.Service;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class DPOSProcessActivity2 extends JavadActivity
                                  implements DialogInterface.OnCancelListener, OpusProcessListener {

    /**
     * Static so that a running upload outlives a recreated activity. restoreProcessProgressBar
     * reattaches to it, and the worker at the end of the run, message 3 or closeActivity clears it.
     */
    public static DPOS _dpos = null;

    /**
     * Result of a finished run that is not yet shown. Message 4 takes it once, and onResume posts
     * message 4 when a result is still waiting.
     */
    private static volatile String _pendingResult = null;

    /**
     * Networks shown in the DPOS network spinner, in the same order, so a spinner position indexes
     * this list. It is replaced by a fresh empty list whenever a fetch starts, so until the fetch
     * reports back no network can be selected.
     */
    public ArrayList<DPOSNetworkInfo>  _dposNetworks;
    public Handler                     _serverListHandler;
    /**
     * The list the newest network fetch is filling. The server-list handler accepts a result only
     * if it is this same object, so results from older fetches are dropped.
     */
    private ArrayList<DPOSNetworkInfo> _pendingNetworks;

    /**
     * Device spinner entries: position 0 is always the anonymous entry, and position 1 exists only
     * when DPOS data is stored for the connected receiver.
     */
    public ArrayList<String>           _devices;

    public String				_filename;
    public File                _filepath;
    public int 	            _filesize;

    /**
     * Kept statically with _processFileSize so a recreated screen can rebuild the progress dialog
     * with the same title and maximum.
     */
    public static String     _processFileName;
    public static long       _processFileSize = 0;
    /**
     * Static so that a worker started by an earlier instance posts to the screen shown now.
     */
    public static Handler 	       _processHandler;
    public String             _receiverId;

    public ProgressDialog   _processProgressDialog;
    public boolean          _isProcessCanceled = false;
    public boolean		       _isDebug;
    public double             _latitude;
    public double             _longitude;

    /**
     * Throttling state for progress: the last percent posted and when it was posted, reset each
     * time a new dialog is built.
     */
    public int              _previousProgressPercent;
    public long             _previousProgressUpdateTime;

    /**
     * Antenna ids in the order given to the antenna spinner, so a spinner position indexes this
     * array directly.
     */
    public String[]         _antennaIds;

    public DPOSProcessSettings _settings;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the layout; the network files are copied once per creation,
        // before the first onResume fills the screen.
        super.onCreate(savedInstanceState, R.layout.activity_process_dpos2);
        DPOSNetworkInfo.copyDPOSNetworkFiles();
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();

        // A screen reopened with this extra only navigates up and sets up nothing else.
        if(intent.hasExtra("ReturnBack")) {
            navigateUpFromSameTask();
            return;
        }


        if(_settings == null) _settings = new DPOSProcessSettings();

        // The antenna adapter has to exist before loadSettingsFromFile, which selects the saved
        // antenna by its text.
        Spinner spinner = findViewById(R.id.spinnerAntennaID);
        AntennaDB antennaDB = AntennaDB.getInstance();
        _antennaIds = antennaDB.getAntennaIds();
        setSpinnerAdapter(spinner, new ArrayList<>(Arrays.asList(_antennaIds)));

        // Saved settings are applied first, so the intent extras read below override them for this
        // run.
        loadSettingsFromFile();
        setDPOSServerName();

        if(intent.hasExtra("FileName")) {
            _filename = getIntent().getStringExtra("FileName");
        } else _filename = "";

        if(intent.hasExtra("FilePath")) {
            _filepath = new File(getIntent().getStringExtra("FilePath"));
        }

        AntennaData antennaData = new AntennaData();

        if(intent.hasExtra("AntennaId")) {
            String strAntennaId = getIntent().getStringExtra("AntennaId");
            // An empty or null id leaves the spinner on the saved selection, but
            // antennaData.antennaID still takes the value for the parameter lookup below.
            if (strAntennaId != null && strAntennaId.length() > 0) SelectAntennaSpinnerItemByValue(spinner, strAntennaId);
            antennaData.antennaID = strAntennaId;
        }

        if(intent.hasExtra("AntennaHgt")) {
            String strAntennaHgt = getIntent().getStringExtra("AntennaHgt");
            AntennaParameters antennaParam = antennaDB.getParametersForAntenna(antennaData.antennaID);
            ConvertAndFormat cnv = ConvertAndFormat.getInstance();
            AntennaData antDate= cnv.stringToAntenna(strAntennaHgt, antennaParam);

            if(antDate!= null) {
                // A height that did not parse comes back as NaN and is shown as zero instead; the
                // vertical offset below is handled the same way.
                double antHgt = Double.isNaN(antDate.antennaHeight) ? 0. : antDate.antennaHeight;
                String strHgt = cnv.heightToStringWithUnits(antHgt);
                ((EditText)findViewById(R.id.editAntennaHeight)).setText(strHgt);
                ((Spinner)findViewById(R.id.spinnerHeightType)).setSelection(antDate.isSlant ? 1 : 0);
                antHgt = Double.isNaN(antDate.antennaVerticalOffset) ? 0. : antDate.antennaVerticalOffset;
                ((EditText)findViewById(R.id.editAntennaVerticalOffset)).setText(cnv.heightToStringWithUnits(antHgt));
            }
        }

        // Missing coordinates become 0,0. Both the network query and the nearest-network choice
        // use these values.
        if(intent.hasExtra("Latitude")) {
            _latitude = getIntent().getDoubleExtra("Latitude",0);
        } else {
            _latitude = 0;
        }

        if(intent.hasExtra("Longitude")) {
            _longitude = getIntent().getDoubleExtra("Longitude",0);
        } else {
            _longitude = 0;
        }

        TextView tv = findViewById(R.id.textFileName2);
        tv.setText(_filename);

        if(intent.hasExtra("processMode")) {
            Spinner _spinnerProcessMode = findViewById(R.id.spinnerProcessMode);
            String strProcessMode = getIntent().getStringExtra("processMode");
            // Extra values map to process-mode spinner positions: "Static" is 1, "Kinematic" is 2,
            // and anything else is 0, the unchanged mode that checkAndSaveData reads back.
            if (strProcessMode.equals("Static")) {
                _spinnerProcessMode.setSelection(1);
            } else if (strProcessMode.equals("Kinematic")) {
                _spinnerProcessMode.setSelection(2);
            }
            else {
                _spinnerProcessMode.setSelection(0);
            }
        }

        updateDPOSNetworks();
        updateJustinGiodisSpinner();

        Spinner spinnerDevices = findViewById(R.id.spinnerDevices);
        _devices = new ArrayList<>();
        _devices.add(__("Anonymous"));

        ReceiverInfo info = ReceiverModel.getInstance().getReceiverInfo();
        _receiverId = null;
        // Only a receiver with a non-empty Id is looked up, and it is listed as a device only if
        // DPOS data is stored for that id.
        if(info != null && info.Id != null && info.Id.length() > 0) _receiverId = info.Id;
        HandshakeResponseDto dposDevice = null;
        if(_receiverId != null)
            dposDevice = DPOS.readDeviceDPOSData(_receiverId);
        if(dposDevice != null) _devices.add(info.Board + " " + info.SN);
        setSpinnerAdapter(spinnerDevices, _devices);
        // When the receiver is listed it is preselected; otherwise the settings carry an empty
        // receiver id, which createDPOS passes to DPOS.
        if (_devices.size() > 1) {
            spinnerDevices.setSelection(1);
            _settings.receiverId = _receiverId;
        }
        else
            _settings.receiverId = "";

        View view = findViewById(R.id.tableRowBase);
        if(view != null) view.setVisibility(View.GONE);

        Button button = findViewById(R.id.buttonProcess);
        button.setText(__("Send to DPOS"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { startProcessFile(); }
        });

        ThemeUtils.setButtonBackgroundForTheme(this, button);

        button = findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                navigateUpFromSameTask();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, button);

        // Message codes: 1 opens the dialog, 2 sets progress in bytes, 32 sets the byte total, 22
        // sets the text, 3 closes the dialog and ends the run, and 4 shows the result. The handler
        // is rebuilt on every resume and cleared on pause, so workers drop progress messages while
        // the screen is paused. A finished result is kept in _pendingResult and shown on resume.
        _processHandler = new Handler() {
            // Created on the main thread without a looper argument, so it runs on the main looper
            // and workers can post to it from any thread.
            public void handleMessage(Message msg) {

                if(msg.what == 1) { // show progress bar

                    String fileName = (String) msg.obj;
                    showProcessProgress(_processFileName = fileName, _processFileSize);

                } else if (msg.what == 2){

                    // Every dialog update checks for a dialog first, because messages can still
                    // arrive after the dialog was dismissed.
                    if(_processProgressDialog != null) {
                        String strProgress = (String) msg.obj;
                        int progress = -1;
                        try {
                            // Progress arrives as a byte count in text; a value that does not
                            // parse as an int is dropped and the dialog keeps its last position.
                            progress = Integer.parseInt(strProgress);
                            _processProgressDialog.setProgress(progress);
                        }
                        catch(NumberFormatException nfe) {
                        }
                    }

                } else if (msg.what == 32) {
                    if(_processProgressDialog != null) {

                        String strTotalBytes = (String)msg.obj;
                        int total = -1;
                        try {
                            total = Integer.parseInt(strTotalBytes);
                            _processProgressDialog.setMax(total);
                            // The new total is also kept statically, so progress() computes
                            // percentages against it and a rebuilt dialog uses it as its maximum.
                            _processFileSize = total;

                        } catch(NumberFormatException nfe) {
                        }

                    }
                } else if (msg.what == 22) {
                    if(_processProgressDialog != null) {
                        String strText = (String)msg.obj;
                        // Server text is translated phrase by phrase before it is shown.
                        strText = translateMessage(strText);
                        _processProgressDialog.setMessage(strText);
                    }
                }

                else if(msg.what == 3) {
                    closeProcessProgress();

                    // Clearing the static run means a later onResume does not reopen the dialog
                    // for this run.
                    _dpos = null;

                } else if(msg.what == 4) {
                    // The result is taken once, so a second message 4 for the same run is ignored.
                    String strMessage = _pendingResult;
                    if(strMessage == null) return;
                    _pendingResult = null;
                    closeProcessProgress();

                    // The response is saved next to the input file, under the name OPUSProcessFile
                    // derives for DPOS, before the result screen opens.
                    File file = new File(_filepath, _filename);
                    File fileResponse = OPUSProcessFile.getResponseFile(file, OPUSProcessFile.ProcessType.DPOS);
                    saveRespondToFile(fileResponse, strMessage);

                    Intent intent = new Intent(DPOSProcessActivity2.this, OpusProcessResultActivity.class);
                    intent.putExtra("Result", strMessage);
                    intent.putExtra("JpsFilePath", file.getAbsolutePath());
                    intent.putExtra("ProcessType", "1");
                    // Request code 0 falls into the else branch of onActivityResult, so the result
                    // screen returning any intent leads this screen to navigate up.
                    startActivityForResult(intent, 0);

                }
            }
        };

        // This must follow the handler assignment, because the reattached DPOS listener posts
        // through _processHandler.
        restoreProcessProgressBar();
        // A result that finished while the screen was paused or being recreated is shown now
        // through the usual message 4 path.
        if(_pendingResult != null) {
            Message message = Message.obtain(_processHandler, 4);
            if (message != null) message.sendToTarget();
        }

        hideSoftKeyboard();

        // Hide signalR controls
        view = findViewById(R.id.tableRowSignalR);
        view.setEnabled(false);
        view.setVisibility(View.GONE);


    }


    public String translateMessage(String msg)
    {
        // Pairs of source phrase and localized phrase. Replacement runs in array order, so
        // "Loading file" comes before "Loading" and is translated as a whole; "Sending file to
        // server" has "Sending" replaced first and "to server" second.
        String str[] = new String[] {
                "Connection established", __("Connection established"),
                "Sending", __("Sending"),
                "to server", __("to server"),
                "Navigation files loading", __("Navigation files loading"),
                "Loading file", __("Loading file"),
                "Loading", __("Loading"),
                "Import file", __("Import file"),
                "Project has created", __("Project has created"),
                "Get report", __("Get report")
        };

        for(int i = 0; i < str.length / 2; i++) {
            msg = msg.replace(str[2 * i], str[2 * i + 1]);
        }

        return msg;

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.dpos_process2);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.use_debug_server);
        if(item != null) item.setChecked(_isDebug);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.use_debug_server) {
            // The checked state is flipped by hand, and onPrepareOptionsMenu shows the new state
            // the next time the menu opens. Changing the server also relabels it, refetches the
            // networks for that server and saves the settings.
            _isDebug = !item.isChecked();
            setDPOSServerName();
            updateDPOSNetworks();
            saveSettingsToIniFile();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    public void setDPOSServerName() {
        TextView tv = findViewById(R.id.textDPOSServer2);
        tv.setText(__(_isDebug ? "Debug (dpos-dev.eldenia.com)" : "Main (app.eldenia.com)"));
    }

    public void updateDPOSNetworks() {
        // The worker below fills a separate list, which replaces _dposNetworks and rebuilds the
        // spinner only when message 1 arrives on the main thread.
        _dposNetworks = new ArrayList<>();
        final ArrayList<DPOSNetworkInfo> networks = new ArrayList<>();
        _pendingNetworks = networks;

        // The handler is built only once per instance; later fetches reuse it and tell their
        // results apart with the identity check on the list.
        if(_serverListHandler == null) {
            _serverListHandler = new Handler() {
                public void handleMessage(Message msg) {
                    if(msg.what == 1) {
                        // A newer fetch has replaced _pendingNetworks, so this older list is
                        // dropped.
                        if(msg.obj != _pendingNetworks) return;
                        _dposNetworks = _pendingNetworks;

                        Spinner spinner = findViewById(R.id.spinnerDPOSNetwork);

                        ArrayList<String> networkList = new ArrayList<>();

                        DPOSNetworkInfo info;
                        for(int i=0; i < _dposNetworks.size(); i++) {
                            info = _dposNetworks.get(i);
                            networkList.add(info.reading_name);
                        }

                        setSpinnerAdapter(spinner, networkList);
                        // The preselected network is the nearest reference point among networks
                        // that have no region or whose region contains the position, measured in
                        // raw degrees. At 48.0, 11.0, a network at 48.5, 11.0 (distance 0.5) beats
                        // one at 47.0, 12.0 (distance about 1.41). If no network qualifies,
                        // position 0 is used.
                        int selection = 0;
                        double minDist = Double.MAX_VALUE;
                        for(int i=0; i < _dposNetworks.size(); i++) {
                            info = _dposNetworks.get(i);
                            if(info.region == null || info.region.isIn(_latitude, _longitude)) {
                                double dLat = info.latitude0 - _latitude;
                                double dLon = info.longitude0 - _longitude;
                                final double dist = Math.sqrt(dLat*dLat + dLon*dLon);
                                if(dist < minDist) {
                                    minDist = dist;
                                    selection = i;
                                }
                            }
                        }

                        // With an empty list, selection stays 0 and fails this test, so
                        // setSelection is skipped.
                        if(selection < _dposNetworks.size()) spinner.setSelection(selection);

                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                updateJustinGiodisSpinner();
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }

                        });
                    }
                }
            };
        }

        new Thread(new Runnable() {
            public void run() {
                // createDPOS uses _settings.receiverId, so the fetch goes out under the device
                // identity chosen in onResume.
                DPOS dpos = createDPOS();

                DposServiceConfigDto serviceConfig = dpos.getDPOSServicesForLatLon(_latitude, _longitude, null, _isDebug);
                if(serviceConfig != null) {
                    Service[] services = serviceConfig.getServices();
                    if (services != null) {
                        for (Service service : services) {
                            // Together the two tests keep only services whose staging flag equals
                            // _isDebug: a debug run keeps only staging services, and a main run
                            // keeps only non-staging ones.
                            if(!service.getStaging() || _isDebug) {
                                if(service.getStaging() || !_isDebug) {
                                    String network = service.getNetwork();
                                    String system = service.getSystemName();
                                    DPOSNetworkInfo info = null;

                                    // Services that share a network code are merged into one
                                    // entry, so a network offered by both engines is listed once
                                    // with both backends filled in.
                                    for (int i = 0; i < networks.size(); i++) {
                                        DPOSNetworkInfo network_info = networks.get(i);
                                        if (network_info == null)
                                            continue;
                                        if (network_info.network == null || !network_info.network.equals(network))
                                            continue;
                                        info = network_info;
                                        break;
                                    }

                                    String backend = service.getServiceId();
                                    String url = service.getBackendId();

                                    if (info == null) {
                                        info = new DPOSNetworkInfo();
                                        info.network = service.getNetwork();
                                        info.id = service.getNetwork();
                                        info.reading_name = service.getNetworkName();

                                        // Engine type "GIODIS" fills the GIODIS backend, and any
                                        // other type fills the JUSTIN backend; in debug mode the
                                        // Stage variants are written instead.
                                        if (service.getEngineType().equals("GIODIS")) {
                                            if (_isDebug) {
                                                info.backendGiodisStage = backend;
                                            } else {
                                                info.backendGiodis = backend;
                                            }
                                        } else {
                                            if (_isDebug) {
                                                info.backendJustinStage = backend;
                                            } else {
                                                info.backendJustin = backend;
                                            }
                                        }
                                        networks.add(info);
                                    } else {
                                        if (service.getEngineType().equals("GIODIS")) {
                                            if (_isDebug) {
                                                info.backendGiodisStage = backend;
                                            } else {
                                                info.backendGiodis = backend;
                                            }
                                        } else {
                                            if (_isDebug) {
                                                info.backendJustinStage = backend;
                                            } else {
                                                info.backendJustin = backend;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The list itself goes in the message so the handler can check it is still
                        // the latest fetch. If the config or its services are null, nothing is
                        // posted and the spinner keeps its old entries.
                        if (_serverListHandler != null) {
                            Message message = Message.obtain(_serverListHandler, 1, networks);
                            if (message != null) message.sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) {
            return;
        }
        // Request 11 returning OK updates only the base setting. Any other request or result,
        // including the result screen started with code 0, navigates up; an intent-less return
        // does nothing.
        if(requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("Base")) {
                DPOSBaseSetting base = (DPOSBaseSetting) data.getSerializableExtra("Base");
                if(_settings == null) _settings = new DPOSProcessSettings();
                _settings.base = base;
            }
        }
        else navigateUpFromSameTask();
    }

    public boolean checkAndSaveData() {

        // Checks run in a fixed order: file, network, antenna id, height, and then engine backend.
        // The first failure shows a toast and returns false, leaving _settings partly updated.
        if(_filename == null || _filepath == null) {
            midToast(__("No file is selected!"));
            return false;
        }

        _settings.DPOSServer = _isDebug ? "https://dpos-dev.example" : "https://app.example";

        Spinner spinner = findViewById(R.id.spinnerDPOSNetwork);
        int sel = 0;
        if(spinner != null) sel = spinner.getSelectedItemPosition();

        // A negative position means nothing is selected. Because _dposNetworks is emptied at the
        // start of every fetch, sending is refused until a fetch has reported.
        if((sel < 0) || (sel >= _dposNetworks.size())) {
            midToast(__("DPOS network is not selected!"));
            return false;
        }

        DPOSNetworkInfo info = _dposNetworks.get(sel);
        _settings.System = info != null ? info.system : "";

        spinner = findViewById(R.id.spinnerAntennaID);
        sel = spinner.getSelectedItemPosition();
        String strAntennaId = "";
        if(sel >= 0 && sel < _antennaIds.length)  {
            strAntennaId = _antennaIds[sel];
        }

        if(strAntennaId == null || strAntennaId.length() == 0) {
            midToast(__("Antenna ID is not selected!"));
            return false;
        }
        _settings.antennaID = strAntennaId;

        ConvertAndFormat cnv = ConvertAndFormat.getInstance();

        EditText et = findViewById(R.id.editAntennaHeight);

        // Decimal commas become dots before parsing. The accepted height range is 0 inclusive to
        // 1000 exclusive, so 1.5 passes while -0.1, 1000 and unparseable text are refused.
        String strHeight = et.getText().toString().replace(",",".");
        if(strHeight == null || strHeight.length() == 0) {
            midToast(__("Empty Antenna height!"));
            return false;
        }
        double antennaHeight = cnv.stringToHeight(strHeight);
        if(Double.isNaN(antennaHeight) || antennaHeight >= 1000 || antennaHeight < 0) {
            midToast(__("Wrong Antenna height!"));
            return false;
        }
        _settings.antennaHeight = antennaHeight;
        spinner = findViewById(R.id.spinnerHeightType);
        _settings.antennaIsSlant = spinner.getSelectedItemPosition() == 1;

        EditText etAntennaVerticalOffset = findViewById(R.id.editAntennaVerticalOffset);
        strHeight = "";
        if(etAntennaVerticalOffset != null) {
            strHeight = etAntennaVerticalOffset.getText().toString().replace(",",".");
        }

        // Unlike the height, the vertical offset is stored without any range or NaN check.
        double antennaVerticalOffset = cnv.stringToHeight(strHeight);
        _settings.antennaVerticalOffset = antennaVerticalOffset;

        Spinner processMode    = findViewById(R.id.spinnerProcessMode);
        sel = 0;
        if(processMode != null) sel = processMode.getSelectedItemPosition();

        switch(sel) {
            case 0:
                _settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
                break;
            case 1:
                _settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;
                break;
            case 2:
                _settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
                break;

            default:
                break;
        }

        Spinner _spinnerDPOSEngine = findViewById(R.id.spinnerDPOSEngine);
        sel = 0;
        if(_spinnerDPOSEngine != null) sel = _spinnerDPOSEngine.getSelectedItemPosition();

        switch(sel) {
            case 0:
                // The backend depends on both the engine position (0 JUSTIN, 1 GIODIS) and debug
                // mode, picking among the four fields the network fetch filled in.
                _settings.Backend = _isDebug ? info.backendJustinStage : info.backendJustin;
                break;
            case 1:
                _settings.Backend = _isDebug ? info.backendGiodisStage : info.backendGiodis;
                break;
            default:
                break;
        }

        // A network that lacks a backend for the chosen engine in the current mode is refused
        // here, and the toast names the engine and network.
        if(_settings.Backend == null || _settings.Backend.length() == 0) {
            midToast(String.format(__("%1$s engine is not supported for network %2$s!"), sel == 0 ? "JUSTIN" : "GIODIS", info.reading_name));
            return false;
        }

        spinner = findViewById(R.id.spinnerDevices);
        // Sending as the listed receiver keeps the remote project; sending anonymously clears the
        // receiver id and asks for the project to be deleted after processing.
        if(spinner.getSelectedItemPosition() == 1) {
            _settings.receiverId = _receiverId;
            _settings.shouldDeleteProjectAfterprocess = false;
        }
        else {
            _settings.receiverId = null;
            _settings.shouldDeleteProjectAfterprocess = true;
        }

        _settings.file = new File(_filepath, _filename);
        _settings.projectName = _filename;
        // The file length is cast to int and used as the first progress maximum, until the worker
        // reports the real total through progressMax.
        _filesize = (int)_settings.file.length();
        saveSettingsToIniFile();

        return true;
    }

    public void midToast(String message) {

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // getView can return null for plain text toasts on newer Android versions, so the yellow
        // text is applied only when a view exists.
        if (toast.getView() != null) {
            TextView tv = toast.getView().findViewById(android.R.id.message);
            tv.setTextColor(Color.YELLOW);
        }
        toast.show();
    }

    public boolean saveRespondToFile(File processResponceFile, String strRespond) {
        boolean result = true;

        // Any earlier response is deleted first; PrintWriter reports a file it cannot open as
        // FileNotFoundException, which is caught as IOException and returns false.
        if (processResponceFile.exists()) {
            processResponceFile.delete();
        }
        try {
            final PrintWriter out = new PrintWriter(processResponceFile);
            out.print(strRespond);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean startProcessFile() {

        Log.d("OPUS","startProcessFile started");

        boolean result = checkAndSaveData();

        if(result) {
            // The dialog opens on the main thread right away; message 1 from the worker then only
            // records the file name, because showProcessProgress does nothing when a dialog
            // already exists.
            showProcessProgress(_filename, _filesize);

            // start new thread

            new Thread(new Runnable() {
                public void run() {

                    if(_processHandler != null) {
                        Message message = Message.obtain(_processHandler, 1, _filename); // show progress bar
                        if (message != null) message.sendToTarget();
                        Log.d("dpos", "processStarted:"+_filename);
                    }

                    _dpos = null;

                    // The new DPOS is published statically before the blocking send, so a
                    // recreated screen can reattach to it and closeActivity can abandon it.
                    _dpos = createDPOS();
                    _dpos.setInternationalization(DPOSProcessActivity2.this);
                    final DPOS dpos = _dpos;
                    // Runs on this worker thread until the upload finishes, with this activity as
                    // the progress listener. A null return means success and is shown as
                    // "Finished".
                    String errorMessage = dpos.sendToDPOS2(_settings, DPOSProcessActivity2.this);
                    if(errorMessage == null) errorMessage = __("Finished");
                    // Kept statically so the result survives a paused or recreated screen. A run
                    // whose screen was closed (closeActivity clears _dpos) shows nothing.
                    if(_dpos != dpos) return;
                    // The result is stored before any message is sent, so it survives even when
                    // _processHandler is null because the screen is paused; onResume then shows
                    // it.
                    _pendingResult = errorMessage;
                    _dpos = null;

                    if(_processHandler != null) {
                        // Message 3 is posted before message 4, so the dialog is closed and _dpos
                        // cleared before the result screen opens.
                        Message message = Message.obtain(_processHandler, 3, _filename); // close progress bar
                        if (message != null) message.sendToTarget();
                        Log.d("dpos", "processStoped:"+_filename);
                    }
                    if(_processHandler != null) {

                        if(errorMessage == null) errorMessage = __("Finished");

                        Message message = Message.obtain(_processHandler, 4, errorMessage); // show result
                        if (message != null) message.sendToTarget();
                        Log.d("dpos", "error:"+errorMessage);
                    }
                }
            }).start();

            result = true;
        }

        Log.d("OPUS","result="+result);

        return result;
    }

    public void stopProcess() {
        closeProcessProgress();
    }

    @Override public void onPause() {
        // Detaching here means progress reported while the screen is paused is dropped, since
        // every callback checks _processHandler for null.
        closeProcessProgressBar();
        super.onPause();
    }

    /**
     * Reopens the dialog with the statically kept name and total, and routes the running DPOS's
     * callbacks to this instance.
     */
    public void restoreProcessProgressBar() {
        if(_dpos != null) {
            showProcessProgress(_processFileName, _processFileSize);
            _dpos.setOpusProcessListener(this);
        }
    }

    /**
     * The static handler is cleared so workers started by this instance stop posting to it.
     */
    public void closeProcessProgressBar() {
        closeProcessProgress();
        _processHandler = null;
        if(_dpos != null) {
            _dpos.setOpusProcessListener(null);
        }
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreProcessProgressBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Called before the screen is torn down, so the dialog is not left attached to the old
        // window; onRestoreInstanceState reattaches afterwards.
        closeProcessProgressBar();
        super.onSaveInstanceState(outState);
    }

    public final void showProcessProgress(String fileName, long totalBytes) {
        // Built only when no dialog exists, so repeated calls keep the current dialog and its
        // progress. A new dialog resets the cancel flag and the progress throttling.
        if (_processProgressDialog == null) {
            _processProgressDialog = new ProgressDialog(this);

            _processProgressDialog.setTitle(String.format(__("Processing file %s"), fileName));

            _processProgressDialog.setCanceledOnTouchOutside(false);
            _processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _processProgressDialog.setOnCancelListener(this);
            // Back and outside touches cannot cancel the dialog, so the Cancel button is the usual
            // way to set _isProcessCanceled.
            _processProgressDialog.setCancelable(false);
            _processProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _isProcessCanceled = true;
                            dialog.dismiss();
                        }
                    });
            _isProcessCanceled = false;

            _processProgressDialog.setMessage(__("Processing..."));
            _processFileSize = totalBytes;
            // The maximum is in bytes, matching the byte counts message 2 carries; a total above
            // the int range is truncated by the cast.
            _processProgressDialog.setMax((int) _processFileSize);
            _previousProgressPercent = 0;
            _previousProgressUpdateTime = System.currentTimeMillis();
            _processProgressDialog.setProgress(_previousProgressPercent);
            _processProgressDialog.show();
        }
    }

    public final void closeProcessProgress() {
        if (_processProgressDialog != null) {
            _processProgressDialog.dismiss();
            _processProgressDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sets the same flag the Cancel button sets, which is what isCanceled reports to the
        // running process.
        _isProcessCanceled = true;
    }

    @Override
    public void progressPercent(long nBytes) {
        progress(nBytes);
    }

    @Override
    public void progressText(String strText) {
        if(_processHandler != null) {
            // Listener callbacks only post messages, so the dialog is changed on the main thread
            // whichever thread reports progress.
            Message message = Message.obtain(_processHandler, 22, strText); // update progress text
            if (message != null) message.sendToTarget();
        }
    }

    @Override
    public void progressMax(long nTotalBytes) {
        if(_processHandler != null) {
            Message message = Message.obtain(_processHandler, 32, ""+nTotalBytes); // update progress maximum
            if (message != null) message.sendToTarget();
        }
    }

    @Override
    public boolean isCanceled() {
        return _isProcessCanceled;
    }

    /**
     * Computes a percent only to decide whether to post, then posts the raw byte count. With a
     * 2,048,000-byte total, 512,000 bytes gives 25 percent. A message goes out when the percent
     * changes or when more than 2000 ms have passed since the last one; a zero total keeps the
     * percent at 0, so only the timer triggers posts.
     */
    public void progress(long nBytes) {

        if(_processHandler != null) {

            int percent = 0;
            if(_processFileSize > 0) {
                percent = (int)(nBytes * 100.0 / _processFileSize);
            }

            long time =  System.currentTimeMillis();
            if(percent != _previousProgressPercent || Math.abs(time - _previousProgressUpdateTime) > 2000) {
                _previousProgressUpdateTime = time;
                Log.d("dpos", "percent:" + percent);
                _previousProgressPercent = percent;
                Message message = Message.obtain(_processHandler, 2, ""+nBytes);
                if (message != null) message.sendToTarget();

            }
        }
    }

    @Override
    public void closeActivity() {
        // Saves the settings, closes the dialog and drops both statics, so the worker's identity
        // check fails and the run posts no result.
        saveSettingsToIniFile();
        stopProcess();
        _processHandler = null;
        if(_dpos != null) {
            _dpos.setOpusProcessListener(null);
        }
        _dpos = null;
    }

    public boolean saveSettingsToIniFile() {

        // Built from the widgets rather than _settings, so only the fields set here reach the
        // saved file.
        DPOSProcessSettings settings = new DPOSProcessSettings();

        ConvertAndFormat cnv = ConvertAndFormat.getInstance();

        settings.DPOSServer = _isDebug ? "dpos-dev.example" : "app.example";

        Spinner spinner = findViewById(R.id.spinnerAntennaID);
        int sel = spinner.getSelectedItemPosition();
        String strAntennaId = "";
        // An out-of-range position, such as -1 when nothing is selected, saves an empty antenna
        // id.
        if(sel >= 0 && sel < _antennaIds.length)  {
            strAntennaId = _antennaIds[sel];
        }
        settings.antennaID = strAntennaId;

        EditText et = findViewById(R.id.editAntennaHeight);
        settings.antennaHeight = cnv.stringToHeight(et.getText().toString());

        spinner = findViewById(R.id.spinnerHeightType);
        settings.antennaIsSlant = spinner.getSelectedItemPosition() == 1;

        et = findViewById(R.id.editAntennaVerticalOffset);
        settings.antennaVerticalOffset = cnv.stringToHeight(et.getText().toString());

        Spinner spinnerProcessMode = findViewById(R.id.spinnerProcessMode);
        sel = spinnerProcessMode.getSelectedItemPosition();

        switch(sel) {
            case 0:
                settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
                break;
            case 1:
                settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;
                break;
            case 2:
                settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
                break;

            default:
                break;
        }

        spinner = findViewById(R.id.spinnerDPOSEngine);
        sel = 0;
        if(spinner != null) sel = spinner.getSelectedItemPosition();

        // Any position other than 1, including nothing selected, is saved as the JUSTIN engine.
        switch(sel) {
            case 0:
            default:
                settings.engine = "JUSTIN";
                break;
            case 1:
                settings.engine = "GIODIS";
                break;
        }

        return settings.saveSettingsToIniFile();
    }

    public void loadSettingsFromFile() {

        if(_settings == null) _settings = new DPOSProcessSettings();

        _settings.loadSettingsFromFile();

        ConvertAndFormat cnv = ConvertAndFormat.getInstance();

        // Debug mode comes from the saved file, so the server label set after loading reflects the
        // saved choice.
        _isDebug = _settings.isDebug;
        Spinner spinner = findViewById(R.id.spinnerAntennaID);
        SelectSpinnerItemByValue(spinner, _settings.antennaID);

        EditText et = findViewById(R.id.editAntennaHeight);
        et.setText(cnv.heightToStringWithUnits(_settings.antennaHeight));

        spinner = findViewById(R.id.spinnerHeightType);
        spinner.setSelection(_settings.antennaIsSlant ? 1 : 0);

        et = findViewById(R.id.editAntennaVerticalOffset);
        et.setText(cnv.heightToStringWithUnits(_settings.antennaVerticalOffset));


        int pos;
        // Any mode that is neither UNCHANGED nor STATIC, including null, maps to position 2, the
        // kinematic entry.
        if(_settings.processMode == DPOSProcessSettings.ProcessMode.UNCHANGED) {
            pos = 0;
        } else if(_settings.processMode == DPOSProcessSettings.ProcessMode.STATIC) {
            pos = 1;
        } else {
            pos = 2;
        }

        spinner = findViewById(R.id.spinnerProcessMode);
        if(pos >= 0 && pos < spinner.getCount()) spinner.setSelection(pos);

        spinner = findViewById(R.id.spinnerDPOSEngine);
        // The engine is restored by matching the saved engine name against the spinner's item
        // text.
        SelectSpinnerItemByValue(spinner, _settings.engine);

    }

    /**
     * Selects the first item whose text equals the value; when nothing matches, including a null
     * value, the selection is left as it was.
     */
    public void SelectSpinnerItemByValue(Spinner spnr, String value) {

        SpinnerAdapter adapter = spnr.getAdapter();
        int nCount = adapter.getCount();
        for (int i = 0; i < nCount; i++) {
            String name = spnr.getItemAtPosition(i).toString();
            if (name.equals(value)) {
                spnr.setSelection(i);
                return;
            }
        }
    }

    /**
     * Matches against _antennaIds rather than the item text, which relies on the adapter having
     * been built from that same array.
     */
    public void SelectAntennaSpinnerItemByValue(Spinner spnr, String value) {
        if(_antennaIds == null) return;

        SpinnerAdapter adapter = spnr.getAdapter();
        int nCount = adapter.getCount();
        for (int i = 0; i < nCount; i++) {
            if (_antennaIds[i].equals(value)) {
                spnr.setSelection(i);
                return;
            }
        }
    }

    /**
     * Each DPOS is created for the receiver id in _settings at the time of the call: the receiver,
     * an empty string or null, depending on the last device choice.
     */
    public DPOS createDPOS() {
        if(_settings == null) _settings = new DPOSProcessSettings();
        return new DPOS(_settings.receiverId);
    }

    public void updateJustinGiodisSpinner() {
    }

}
