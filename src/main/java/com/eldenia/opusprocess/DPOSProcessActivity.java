/*
 * Collects antenna, height, process mode, server and device choices for a selected recording file,
 * checks them, sends the file to a DPOS service on a worker thread, then saves the response and
 * opens OpusProcessResultActivity with it. onResume fills the widgets from the antenna database, a
 * saved INI file and the launching intent, in that order, so intent values win; it also picks the
 * nearest server and starts a thread that merges the services DPOS reports into the server list.
 * The worker reports progress through the OpusProcessListener callbacks, which post numbered
 * messages to the static _processHandler; the handler then updates the progress dialog on the UI
 * thread. The static fields _dpos, _processHandler, _pendingResult, _processFileName and
 * _processFileSize are shared by the worker and whichever instance of the screen is current. Pause
 * and save-state detach the screen from a run, and resume reattaches it, so a recreated screen can
 * follow a run that is still going.
 */
package com.eldenia.opusprocess;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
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
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the progress listener for the DPOS run and as the cancel listener of its own progress
 * dialog.
 */
public class DPOSProcessActivity extends JavadActivity  implements DialogInterface.OnCancelListener, OpusProcessListener
{
	public String _filename;
	public int _filesize;
	/**
	 * Folder of the selected file; it stays null when no FilePath extra was ever given, and
	 * checkAndSaveData then refuses to start.
	 */
	public File _filepath;
	public double _latitude;
	public double _longitude;
	public String _receiverId;
	public ProgressDialog _processProgressDialog;
	public DPOSProcessSettings _settings;
	/**
	 * Maximum of the progress dialog and the denominator in progress(). It is static so a
	 * recreated screen can reopen the dialog with the same maximum.
	 */
	public static long _processFileSize;
	/**
	 * Title name from the last "started" message, reused when restoreProcessProgressBar reopens
	 * the dialog.
	 */
	public static String _processFileName;
    /**
     * Set by the dialog's Cancel button or onCancel and read by the worker through isCanceled();
     * showProcessProgress clears it for each new dialog.
     */
    public boolean _isProcessCanceled = false;
    /**
     * Together with the next field this throttles progress(): a post goes out only when the whole
     * percent changes or more than 2 s have passed.
     */
    public int _previousProgressPercent; 
    public long _previousProgressUpdateTime;
    /**
     * Spinner entries: position 0 is anonymous, and position 1 exists only when a connected
     * receiver with stored DPOS data was found.
     */
    public ArrayList<String> _devices;
    /**
     * Built once per instance and then grown by the service query thread started in onResume.
     */
    public ArrayList<DPOSServerInfo> _dposServers;
    /**
     * Mirrors the debug check box; the service query thread reads it when it starts.
     */
    public boolean _isDebug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_process_dpos);
    }

    /**
     * Prepare menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.file_list);
    }

    @Override
    public void onResume() {
        // All setup runs on every resume, not only on creation, so widgets are reset from the INI
        // file and the intent each time the screen returns.
        super.onResume();

        Intent intent = getIntent();
        // With a ReturnBack extra the screen navigates up at once and builds nothing.
        if (intent.hasExtra("ReturnBack"))
        {
            navigateUpFromSameTask();
            return;
        }

        // Used only to carry the intent's antenna ID into the parameter lookup for the height
        // string below.
        AntennaData antenna = new AntennaData();

        Spinner spinner = (Spinner)findViewById(R.id.spinnerAntennaID);
        // _antennaIds must be set before loadSettingsFromFile and SelectSpinnerItemByValue run,
        // because both map spinner positions to this array by index.
        _antennaIds = AntennaDB.getInstance().getAntennaIds();
        setSpinnerAdapter(spinner, new ArrayList<String>(Arrays.asList(_antennaIds)));

        loadSettingsFromFile();


        // A missing FileName becomes an empty string, while a missing FilePath leaves _filepath as
        // it was.
        if (intent.hasExtra("FileName"))
            _filename = getIntent().getStringExtra("FileName");
        else
            _filename = "";

        if (intent.hasExtra("FilePath"))
            _filepath = new File(getIntent().getStringExtra("FilePath"));

        if (intent.hasExtra("AntennaId"))
        {
            String antid = getIntent().getStringExtra("AntennaId");
            if (antid!=null && antid.length() > 0)
            {
                // The spinner moves only for a non-empty ID, but the antenna lookup below still
                // uses whatever value was passed.
                SelectSpinnerItemByValue(spinner, antid);
            }
            antenna.antennaID = antid;
        }

        // override antenna height and units when passed by the caller
        TableRow tableHeightRow = (TableRow) findViewById(R.id.tableRow4B);
        final TextView textAntennaHeightOpus = (TextView) findViewById(R.id.textAntennaHeightOpus);
        // The height string is parsed with the antenna's parameters. NaN height and offset are
        // shown as 0, and a slant flag selects position 1 of the height type spinner. If parsing
        // returns null, the fields keep the INI values.
        if (intent.hasExtra("AntennaHgt"))
        {
            String antennaHeightStr = getIntent().getStringExtra("AntennaHgt");
            AntennaParameters antParams = AntennaDB.getInstance().getParametersForAntenna(antenna.antennaID);
            ConvertAndFormat cnf = ConvertAndFormat.getInstance();
            AntennaData antennaDataTmp = cnf.stringToAntenna(antennaHeightStr, antParams);
            if (antennaDataTmp != null)
            {
                double antennaHeight = antennaDataTmp.antennaHeight;
                if (Double.isNaN(antennaDataTmp.antennaHeight))
                    antennaHeight = 0.;
                String ahs = cnf.heightToStringWithUnits(antennaHeight);
                EditText editHeight = (EditText) findViewById(R.id.editAntennaHeight);
                editHeight.setText(ahs);

                ((Spinner) findViewById(R.id.spinnerHeightType)).setSelection(antennaDataTmp.isSlant ? 1 : 0);

                double antennaVOffset = (Double.isNaN(antennaDataTmp.antennaVerticalOffset) ? 0. : antennaDataTmp.antennaVerticalOffset);
                editHeight = (EditText) findViewById(R.id.editAntennaVerticalOffset);
                editHeight.setText(cnf.heightToStringWithUnits(antennaVOffset));
            }
        }

        // Missing coordinates default to 0,0, which then drives both the nearest-server choice and
        // the service query.
        if (intent.hasExtra("Latitude"))
        {
            _latitude = getIntent().getDoubleExtra("Latitude", 0.);
        }
        else
            _latitude = 0.;

        if (intent.hasExtra("Longitude"))
            _longitude = getIntent().getDoubleExtra("Longitude", 0.);
        else
            _longitude = 0.;

        TextView fileNameTxt = (TextView) findViewById(R.id.textFileName2);
        fileNameTxt.setText(_filename);

        if(intent.hasExtra("processMode"))
        {

            Spinner spinnerProcessMode = (Spinner) findViewById(R.id.spinnerProcessMode);
            String processMode = getIntent().getStringExtra("processMode");

            // Spinner positions are 0 unchanged, 1 static and 2 kinematic, as checkAndSaveData
            // maps them; any other mode string leaves the loaded selection.
            if(processMode.equals("Static"))
                spinnerProcessMode.setSelection(1);
            else if(processMode.equals("Kinematic"))
                spinnerProcessMode.setSelection(2);
        }

        Spinner spinnerServer = (Spinner) findViewById(R.id.spinnerDPOSServer);
        // Enumerated only on the first resume of this instance, so servers added by an earlier
        // query thread are kept and labelled here on later resumes.
        if (_dposServers == null)
            _dposServers = DPOSServerInfo.enumerateDPOSServers();

        ArrayList<String> arrayServers = new ArrayList<String>();
        // Labels follow list order, so a spinner position is also an index into _dposServers,
        // which checkAndSaveData relies on.
        for (DPOSServerInfo i : _dposServers)
            arrayServers.add(i.name + "(" + i.country + ")");
        setSpinnerAdapter(spinnerServer, arrayServers);
        // The nearest server is found by plain distance in degrees among servers whose region, if
        // set, contains the point. For example, a server at (50, 10) and a point at (48, 11) give
        // dlat 2, dlon -1 and distance sqrt(5) ≈ 2.24. If no server qualifies, index stays 0.
        int index = 0;
        double distance = Double.MAX_VALUE;
        for(int i=0;i<_dposServers.size();i++)
        {
            DPOSServerInfo serverInfo = _dposServers.get(i);
            if (serverInfo.region!=null && !serverInfo.region.isIn(_latitude, _longitude))
                continue;

            double dlat = serverInfo.latitude0 - _latitude;
            double dlon = serverInfo.longitude0 - _longitude;
            double distm = Math.sqrt(dlat * dlat + dlon * dlon);
            if (distm < distance)
            {
                distance = distm;
                index = i;
            }
        }
        final CheckBox checkDebug = (CheckBox) findViewById(R.id.checkDebug);
        _isDebug = checkDebug.isChecked();
        checkDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                _isDebug = checkDebug.isChecked();
            }
        });

        // With an empty list, index 0 is not below the size, so nothing is selected.
        if (index<_dposServers.size())
            spinnerServer.setSelection(index);

        // Asks DPOS which services cover the coordinates. Each service is matched to a listed
        // server by network and system name: a match gains a capability flag, and an unmatched one
        // is added with its network name, network and backend. Labels were built above, so added
        // servers reach the spinner only on a later resume.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                DPOS dpos = createDPOS();
                DposServiceConfigDto services = dpos.getDPOSServicesForLatLon(_latitude, _longitude, null, _isDebug);
                if (services!=null)
                {
                    Service[] ss = services.getServices();
                    if (ss != null)
                    {
                        for(Service si : ss)
                        {
                            DPOSServerInfo foundServer = null;
                            for (int i=0;i<_dposServers.size();i++)
                            {
                                DPOSServerInfo server = _dposServers.get(i);
                                if (server.network.equals(si.getNetwork()) && server.system.equals(si.getSystemName()))
                                {
                                    foundServer = server;
                                    break;
                                }
                            }
                            if (foundServer == null)
                            {
                                foundServer = new DPOSServerInfo();
                                foundServer.name = si.getNetworkName();
                                // Engine type "GIODIS" sets canGiodis and any other type sets
                                // canJustin, so a server listed under both engines ends with both
                                // flags.
                                if (si.getEngineType().equals("GIODIS"))
                                    foundServer.canGiodis = true;
                                else
                                    foundServer.canJustin = true;
                                foundServer.network = si.getNetwork();
                                foundServer.backend = si.getBackendId();
                                _dposServers.add(foundServer);
                            }
                            else
                            {
                                if (si.getEngineType().equals("GIODIS"))
                                    foundServer.canGiodis = true;
                                else
                                    foundServer.canJustin = true;
                            }
                        }
                    }
                }

            }
        }).start();

        if (_settings == null)
            _settings = new DPOSProcessSettings();

        Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerDevices);
        _devices = new ArrayList<String>();
        _devices.add(__("Anonymous"));

        ReceiverInfo ri = ReceiverModel.getInstance().getReceiverInfo();
        // Only a non-empty receiver ID is kept, and the receiver is offered as a device only when
        // DPOS data stored for it can be read.
        _receiverId = (ri!=null && ri.Id!=null && ri.Id.length() > 0) ? ri.Id : null;
        HandshakeResponseDto deviceDposData = _receiverId!=null ? DPOS.readDeviceDPOSData(_receiverId) : null;
        if (deviceDposData!=null)
        {
            _devices.add(ri.Board + " " + ri.SN);
        }
        setSpinnerAdapter(spinnerDevices, _devices);
        // The connected receiver is preselected whenever it is offered.
        if (_devices.size() > 1)
        {
            spinnerDevices.setSelection(1);
            _settings.receiverId = _receiverId;
        }
        else
            _settings.receiverId = "";

        // hide base settings row
        int baseRowId = R.id.tableRowBase;
        View row = findViewById(baseRowId);
        if (row != null)
            row.setVisibility(View.GONE);

        final Button processBtn = (Button) findViewById(R.id.buttonProcess);
        processBtn.setText(__("Send to DPOS"));
        processBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The returned start flag is not used; failed checks have already shown a toast.
                startProcessFile();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, processBtn);

        final Button cancelBtn = (Button) findViewById(R.id.buttonCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                navigateUpFromSameTask();
            }
        });
        ThemeUtils.setButtonBackgroundForTheme(this, cancelBtn);

        // A new handler is built on every resume. Pause and save-state set it to null, and every
        // sender checks for null, so progress posts from the worker thread are dropped while no
        // handler is set. A finished result waits in _pendingResult.
        _processHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Message codes: 1 started, 2 progress, 32 new maximum, 22 status text, 3 stopped,
                // 4 result. All are posted from the worker or the listener callbacks.
                switch(msg.what)
                {
                    case 1: // process started
                        // The dialog is normally already open from startProcessFile, in which case
                        // showProcessProgress does nothing and only the static name is updated.
                        _processFileName = (String) msg.obj;
                        showProcessProgress(_processFileName, _processFileSize);
                        break;

                    case 2: // progress
                        try
                        {
                            if (_processProgressDialog != null)
                            {
                                // The message carries a raw position, not a percent, and is set
                                // directly because the dialog's maximum is in the same units. Text
                                // that does not parse is dropped.
                                int curfile_p = Integer.parseInt((String) msg.obj);
                                _processProgressDialog.setProgress(curfile_p);
                            }
                        } catch (NumberFormatException e) {}
                        break;


                    case 32: // set max
                        try
                        {
                            if (_processProgressDialog != null)
                            {
                                int curfile_p = Integer.parseInt((String) msg.obj);
                                _processProgressDialog.setMax(curfile_p);
                                // Keeps progress() computing percents against the new maximum.
                                _processFileSize = curfile_p;
                            }
                        } catch (NumberFormatException e) {}
                        break;

                    case 22: // status text
                        if (_processProgressDialog!=null)
                        {
                            String value = (String) msg.obj;
                            // Server status phrases are swapped for their localized forms before
                            // display.
                            String value2 = translateMessage(value);
                            _processProgressDialog.setMessage(value2);
                        }
                        break;

                    case 3: // process stopped
                        closeProcessProgress();
                        // The worker has already cleared _dpos; this also covers runs stopped
                        // through this message alone.
                        _dpos = null;
                        break;

                    case 4: // process result
                        // Reads _pendingResult rather than msg.obj, so the result is shown once
                        // whether the worker or onResume posted the message; a second message
                        // finds null and stops here.
                        String respond = _pendingResult;
                        if (respond == null)
                            break;
                        _pendingResult = null;
                        closeProcessProgress();
                        // The response is written to the response file that OPUSProcessFile
                        // derives for the DPOS type beside the recording. The result screen opens
                        // with request code 0, and when it returns data, onActivityResult
                        // navigates up.
                        File JPSfile = new File(_filepath, _filename);
                        File respFile = OPUSProcessFile.getResponseFile(JPSfile, OPUSProcessFile.ProcessType.DPOS);
                        saveRespondToFile(respFile, respond);
                        Context mContext = DPOSProcessActivity.this;
                        Intent activityChangeIntent = new Intent(DPOSProcessActivity.this , OpusProcessResultActivity.class);
                        activityChangeIntent.putExtra("Result", respond);
                        activityChangeIntent.putExtra("JpsFilePath", JPSfile.getAbsolutePath());
                        activityChangeIntent.putExtra("ProcessType", "1");
                        startActivityForResult(activityChangeIntent, 0);
                        break;

                }
            }
        };
        // Runs after the handler exists, so a run still going gets this instance as its listener,
        // and a result that finished while no screen was shown is posted now.
        restoreProcessProgressBar();
        if (_pendingResult != null)
            Message.obtain(_processHandler, 4).sendToTarget();

        hideSoftKeyboard();
    }

    /**
     * Holds pairs of a server phrase and its translation, applied as plain substring replacements
     * in list order. Each pair works on the text left by the pairs before it, so "Loading file" is
     * replaced before the shorter "Loading".
     */
    public String translateMessage(String message)
    {
        String[] statuses = {
            "Connection established", __("Connection established"),
            "Sending", __("Sending"),
            "to server", __("to server"),
            "Navigation files loading", __("Navigation files loading"),
            "Loading file", __("Loading file"),
                "Loading", __("Loading"),
            "Import file", __("Import file"),
                "Project has created", __("Project has created"),
                "Get report", __("Get report"),
        };

        String result = message;
        for (int i = 0; i < statuses.length; i += 2)
        {
            result = result.replace(statuses[i], statuses[i + 1]);
        }

        return result;
    }

	/**
	 * A null data intent is ignored. Request 11 with RESULT_OK and a Base extra stores the base
	 * setting, and any other returned result, such as the result screen's, navigates up.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (data == null)
			return;
		
		if (requestCode == 11 && resultCode == RESULT_OK)
		{
			if (data.hasExtra("Base"))
			{
				DPOSBaseSetting base = (DPOSBaseSetting)data.getSerializableExtra("Base");
				if (_settings == null)
					_settings = new DPOSProcessSettings();
				_settings.base = base;
			}
		}
		else
		{
            navigateUpFromSameTask();
		}
	}

    public String[] _antennaIds;

	/**
	 * Builds a fresh _settings on every call, carrying over only the base setting. It returns
	 * false with a toast at the first failed check and saves the widget values to the INI file
	 * only when all checks pass.
	 */
	public boolean checkAndSaveData()
	{
		if (_filename == null || _filepath == null)
		{
			midToast(__("No file is selected!"));
			return false;
		}

        DPOSBaseSetting baseSetting = _settings!=null ? _settings.base : null;
        _settings = new DPOSProcessSettings();
        _settings.base = baseSetting;

		_settings.file = new File(_filepath, _filename);
		// The length is cast to int and used as the progress dialog's maximum.
		_filesize = (int) _settings.file.length();

        Spinner spinAntennaId = (Spinner) findViewById(R.id.spinnerAntennaID);
        // A position outside _antennaIds, or nothing selected (-1), gives an empty ID and is
        // rejected.
        String antennaId = spinAntennaId.getSelectedItemPosition()>=0 && spinAntennaId.getSelectedItemPosition() <_antennaIds.length ? _antennaIds[spinAntennaId.getSelectedItemPosition()] : "";
        if (antennaId == null || antennaId.length() == 0)
		{
			midToast(__("Antenna ID is not selected!"));
			return false;
		}
		_settings.antennaID = antennaId;
		
		// read and check antenna height
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		// Commas become dots so "1,5" parses like "1.5".
		String antennaHeightStr = ((EditText) findViewById(R.id.editAntennaHeight)).getText().toString().replace(",", ".");
		if (antennaHeightStr == null || antennaHeightStr.length() == 0)
		{
            midToast(__("Empty Antenna height!"));
			return false;
		}
		double antennaHeight = cnv.stringToHeight(antennaHeightStr);
		boolean isNAN = Double.isNaN(antennaHeight);

		// Accepted heights run from 0 up to, but not including, 1000; NaN from unparsable text is
		// rejected.
		if (isNAN || antennaHeight >= 1000. || antennaHeight < 0.)
		{
            midToast(__("Wrong Antenna height!"));
			return false;
		}
		_settings.antennaHeight = antennaHeight;
		Spinner tit = (Spinner)findViewById(R.id.spinnerHeightType);
		_settings.antennaIsSlant = tit.getSelectedItemPosition()==1; // slant height

        EditText editAntennaVerticalOffset = (EditText) findViewById(R.id.editAntennaVerticalOffset);
        String antennaHeightVOffsetStr = editAntennaVerticalOffset!=null ? editAntennaVerticalOffset.getText().toString().replace(",", ".") : "";
        // The vertical offset is not range-checked, and an empty field is passed to the parser as
        // is.
        double antennaVerticalOffsetHeight = cnv.stringToHeight(antennaHeightVOffsetStr);

        _settings.antennaVerticalOffset = antennaVerticalOffsetHeight;

        Spinner spinnerProcessMode = (Spinner)findViewById(R.id.spinnerProcessMode);
        int processModeInd = spinnerProcessMode != null ? spinnerProcessMode.getSelectedItemPosition() : 0;
        // Positions other than 0 to 2 leave processMode at the DPOSProcessSettings default.
        switch (processModeInd)
        {
            case 0:
                _settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
                break;
            case 1:
                _settings.processMode = DPOSProcessSettings.ProcessMode.STATIC;
                break;

            case 2:
                _settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
                break;
        }

        Spinner spinnerDPOSServer = (Spinner) findViewById(R.id.spinnerDPOSServer);
        int dposServerInd = spinnerDPOSServer!=null ? spinnerDPOSServer.getSelectedItemPosition() : 0;
        // The position is -1 when nothing is selected, which ends with the toast below. Otherwise
        // the address, backend and system come from the chosen list entry.
        if (dposServerInd>=0)
        {
            DPOSServerInfo dposServer = _dposServers.get(dposServerInd);
            _settings.DPOSServer = dposServer!=null ? dposServer.server : "http://geo.example/dpos";
            _settings.Backend = dposServer != null ? dposServer.backend : "BACKEND_ID_PLACEHOLDER";
            _settings.System = dposServer!=null ? dposServer.system : "";
            CheckBox checkDebug = (CheckBox) findViewById(R.id.checkDebug);
            _settings.isDebug = checkDebug.isChecked();
        }
        else
        {
            midToast(__("DPOS server is not selected!"));
            return false;
        }
        Spinner spinnerDevices = (Spinner) findViewById(R.id.spinnerDevices);
        // Position 1 exists only when a receiver was offered. An anonymous upload sends no
        // receiver ID and asks for the project to be deleted after processing.
        boolean isReal = spinnerDevices.getSelectedItemPosition() == 1; // 1 = connected receiver
        if (isReal)
        {
            _settings.receiverId = _receiverId;
            _settings.shouldDeleteProjectAfterprocess = false;
        }
        else
        {
            _settings.receiverId = null;
            _settings.shouldDeleteProjectAfterprocess = true;
        }

        // ini save settings
        saveSettingsToIniFile();

		return true;
	}
	
	/**
	 * Static so that a worker started by an earlier instance posts to the screen shown now.
	 */
	public static Handler _processHandler;
	/**
	 * Result of a finished run not shown yet. Case 4 takes it once; onResume posts case 4 while
	 * one waits.
	 */
	public static volatile String _pendingResult;
	/**
	 * Shows a long toast centred on screen, with yellow text when the toast has a default view to
	 * recolour.
	 */
	public void midToast(String toastmsg)
	{
		Toast toast = Toast.makeText(this, toastmsg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (toast.getView() != null) {
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			v.setTextColor(Color.YELLOW);
		}
		toast.show();
	}


    /**
     * The run in progress. The worker compares it with its own instance after sending, and
     * closeActivity clears it so that a finished run's result is dropped.
     */
    public static DPOS _dpos = null;

    /**
     * Replaces any existing file with the given text and returns false only when the writer cannot
     * be opened.
     */
    public boolean saveRespondToFile(File respFile, String errorMessage)
    {
        boolean isWriten=true;
        if (respFile.exists())
            respFile.delete();
        try
        {
            PrintWriter out = new PrintWriter(respFile);
            out.print(errorMessage);
            out.close();
        }
        catch (IOException e)
        {
            isWriten = false;
            e.printStackTrace();
        }
        return isWriten;
    }


    /**
     * Returns true once the worker thread is started, not when processing succeeds. The dialog is
     * opened on the UI thread before the worker posts anything.
     */
    public boolean startProcessFile()
	{
        Log.d("OPUS","startProcessFile started");
		boolean fFileProcessStarted = false;
		
		if (checkAndSaveData())
		{
			showProcessProgress(_filename, _filesize);
	        (new Thread(
	        		new Runnable()
	        		{
	        			@Override
	        			public void run()
	        			{
							// Every post checks the handler because pause, save-state and
							// closeActivity set it to null; posts made then are lost.
							if (_processHandler != null)
							{
								Message msg = Message.obtain(_processHandler, 1, _filename);
								if (msg != null)
									msg.sendToTarget();
								Log.d("dpos", "processStarted:"+_filename);
							}
	        				
	        				_dpos = null;
	        				// Each run gets a new DPOS for the receiver ID chosen in
	        				// checkAndSaveData, published in _dpos so a recreated screen can
	        				// reattach.
	        				_dpos = createDPOS();
	        				_dpos.setInternationalization(DPOSProcessActivity.this);
	        				
	    					final DPOS dpos = _dpos;
	    					// Blocks this worker thread until the service answers; progress
	    					// arrives through the listener callbacks meanwhile.
	    					String result = dpos.sendToDPOS2(_settings, DPOSProcessActivity.this);
	    					// Kept statically so a paused or recreated screen still shows it; a run
	    					// whose screen was closed (closeActivity clears _dpos) shows nothing.
	    					if (_dpos != dpos)
	    						return;
	    					// A null result is stored as the localized "Finished" text.
	    					_pendingResult = result != null ? result : __("Finished");
	    					_dpos = null;

							// The stop and result messages go to the same handler in order, so the
							// dialog closes before the result screen opens.
							if (_processHandler != null)
							{
								Message msg = Message.obtain(_processHandler, 3, _filename);
								if (msg != null)
									msg.sendToTarget();
								Log.d("dpos", "processStoped:"+_filename);
							}
	        				
	    					if (_processHandler != null)
	                        {
	    						// Message 4 ignores this object and reads _pendingResult; the
	    						// value here serves the log line.
	    						if (result == null)
	    							result = __("Finished");
	                            Message msg = Message.obtain(_processHandler, 4, result);
	                    	    if (msg != null)
	                    	        msg.sendToTarget();
	                    	    Log.d("dpos", "error:"+result);
	                        }

	        			}
	        		}
	        	)		
	        ).start();
			
			fFileProcessStarted = true;
		}
        Log.d("OPUS","result="+fFileProcessStarted);
		
		return fFileProcessStarted;
	}
	
	public void stopProcess()
	{
		// Only dismisses the dialog; closeActivity calls it.
		closeProcessProgress();
	}
	
	@Override
	public void onPause()
	{
		// Detaches before the base pause so no progress post reaches a screen that is going away.
		closeProcessProgressBar();
		super.onPause();		
	}
	
	/**
	 * Does something only while a run is active: it reopens the dialog with the stored name and
	 * size and sends the run's progress to this instance.
	 */
	public void restoreProcessProgressBar()
	{
		if (_dpos != null)
		{
			showProcessProgress(_processFileName, _processFileSize);
			_dpos.setOpusProcessListener(this);
		}
	}
	
	/**
	 * Dismisses the dialog, drops the shared handler so worker posts are skipped, and detaches the
	 * run's listener; the run itself continues.
	 */
	public void closeProcessProgressBar()
	{
        closeProcessProgress();
        _processHandler = null;
		if (_dpos != null)
		{
			_dpos.setOpusProcessListener(null);
		}
	}
	
	@Override
	public void onRestoreInstanceState( Bundle outState )
	{
		super.onRestoreInstanceState(outState);
		// Reattaches to a run after state is restored, as onResume does.
		restoreProcessProgressBar();
	}

    @Override
	public void onSaveInstanceState(Bundle outState ) 
	{
		// Detaches before state is saved, like onPause.
		closeProcessProgressBar();
		super.onSaveInstanceState( outState );
	}

    /**
     * Does nothing while a dialog is open. A new dialog resets the cancel flag and the throttle
     * state, starts at 0, and takes the size as its maximum after a cast to int. Back and outside
     * touches do not close it; only its Cancel button does, setting the cancel flag.
     */
    public final void showProcessProgress(String fileName, long fileSize)
    {
		if (_processProgressDialog == null)
		{
	        _processProgressDialog = new ProgressDialog(this);
	
	        _processProgressDialog.setTitle(String.format(__("Processing file %s"), fileName));
	        _processProgressDialog.setCanceledOnTouchOutside(false);
	        _processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        _processProgressDialog.setOnCancelListener(this);
	        _processProgressDialog.setCancelable(false);
	        _processProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
	                _isProcessCanceled = true;
	                dialog.dismiss();
				}
			});

	        _isProcessCanceled = false;
	        
	        _processProgressDialog.setMessage(__("Processing..."));
	
	        _processFileSize = fileSize;
	        _processProgressDialog.setMax((int) fileSize);
	        
	        _previousProgressPercent = 0;
	        _previousProgressUpdateTime = System.currentTimeMillis();
	        _processProgressDialog.setProgress(_previousProgressPercent);
	        _processProgressDialog.show();
		}
    }	

    public final void closeProcessProgress()
    {
		if (_processProgressDialog != null)
		{
			_processProgressDialog.dismiss();
			_processProgressDialog = null;
		}
    }           
    
	@Override
	public void onCancel(DialogInterface dialog)
	{
        // Records the cancel for the worker, which polls isCanceled().
        _isProcessCanceled = true;
	}

    @Override
    public void progressPercent(long curfile_p)
    {
        // The value is passed on as a position and turned into a percent of _processFileSize in
        // progress().
        progress(curfile_p);
    }

    @Override
    public void progressText(String statusText)
	{
		// Called from the worker thread; the text is shown by handler case 22 after translation.
		if (_processHandler != null)
        {
            Message msg = Message.obtain(_processHandler, 22, statusText);
    	    if (msg != null)
    	        msg.sendToTarget();
        }
	}

	@Override
	public void progressMax(long curfile_p)
	{
		if (_processHandler != null)
        {
            // Sent as text because case 32 parses the object as a string.
            Message msg = Message.obtain(_processHandler, 32, ""+curfile_p);
    	    if (msg != null)
    	        msg.sendToTarget();
        }
	}
    
    @Override
    public boolean isCanceled()
    {
        return _isProcessCanceled;
    }

    /**
     * Computes a whole percent of _processFileSize and posts the raw position when that percent
     * changes or more than 2 s have passed. For example, position 500000 of 2000000 gives 25, so
     * further calls stay silent until 26 or the 2 s mark. With a zero size the percent stays 0.
     */
    public void progress(long curfile_p)
    {
		if (_processHandler != null)
        {
			int percent = 0;
			if (_processFileSize>0)
				percent = (int)(curfile_p*100./_processFileSize);
			long curTime = System.currentTimeMillis();
			if (percent!=_previousProgressPercent || Math.abs(curTime-_previousProgressUpdateTime)>2000)
			{
				_previousProgressUpdateTime = curTime;

				Log.d("dpos", "percent:" + Integer.toString(percent));
				_previousProgressPercent = percent;
				Message msg = Message.obtain(_processHandler, 2, "" + curfile_p);
				if (msg != null)
					msg.sendToTarget();
			}
        }
    }


	@Override
    public void closeActivity()
    {
		// Saves the widgets, closes the dialog and cuts every link to the run. Clearing _dpos
		// makes the worker's identity check discard its result.
		saveSettingsToIniFile();
        stopProcess();
        _processHandler = null;
        if (_dpos!=null)
            _dpos.setOpusProcessListener(null);
        _dpos = null;
    }
	
    /**
     * Reads the widgets directly rather than _settings, so it stores whatever is typed, with
     * heights parsed by ConvertAndFormat and written back by its coordinate formatter.
     */
    public boolean saveSettingsToIniFile()
    {
        final String INI_SECTION = "DPOS";
        final String KEY_ANTENNAID = "antennaId";
        final String KEY_ANTENNA_HEIGHT = "antennaHeight";
        final String KEY_ANTENNA_HEIGHT_TYPE = "antennaHeightType";
        final String KEY_ANTENNA_HEIGHT_VOFFSET = "antennaHeightVerticalOffset";

        final String KEY_PROCESS_MODE = "processMode";

        DPOSProcessSettings sd = new DPOSProcessSettings();
        ConvertAndFormat cnf = ConvertAndFormat.getInstance();

        Spinner spinAntennaId = (Spinner) findViewById(R.id.spinnerAntennaID);
        String antennaId = spinAntennaId.getSelectedItemPosition()>=0 && spinAntennaId.getSelectedItemPosition() <_antennaIds.length ? _antennaIds[spinAntennaId.getSelectedItemPosition()] : "";
        sd.antennaID = antennaId;

        // read and check antenna height
        String antennaHeightStr = ((EditText) findViewById(R.id.editAntennaHeight)).getText().toString();
        double antennaHeight = cnf.stringToHeight(antennaHeightStr);
        sd.antennaHeight = antennaHeight;


        Spinner tit = (Spinner)findViewById(R.id.spinnerHeightType);
        sd.antennaIsSlant = tit.getSelectedItemPosition()==1; // slant height

        String antennaHeightVOffsetStr = ((EditText) findViewById(R.id.editAntennaVerticalOffset)).getText().toString();
        double antennaVerticalOffsetHeight = cnf.stringToHeight(antennaHeightVOffsetStr);
        sd.antennaVerticalOffset = antennaVerticalOffsetHeight;


        int processModeIndex = ((Spinner) findViewById(R.id.spinnerProcessMode)).getSelectedItemPosition();

        switch (processModeIndex)
        {
            case 0:
                sd.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED;
                break;
            case 1:
                sd.processMode = DPOSProcessSettings.ProcessMode.STATIC;
                break;

            case 2:
                sd.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC;
                break;
        }

        // stored value: 0 = unchanged, 1 = static, 2 = any other mode
        int processModeValue = sd.processMode == DPOSProcessSettings.ProcessMode.UNCHANGED ? 0
                : (sd.processMode == DPOSProcessSettings.ProcessMode.STATIC ? 1 : 2);

        // Produces a single [DPOS] section with one key=value line per setting, followed by a
        // blank line.
        String content = "[" + INI_SECTION + "]" + "\n" +
                KEY_ANTENNAID + "=" + notNullString(sd.antennaID) + "\n" +
                KEY_ANTENNA_HEIGHT + "=" + cnf.coordinateToString(sd.antennaHeight) + "\n" +
                KEY_ANTENNA_HEIGHT_TYPE + "=" + (sd.antennaIsSlant ? "slant" : "vertical") + "\n" +
                KEY_ANTENNA_HEIGHT_VOFFSET + "=" + cnf.coordinateToString(sd.antennaVerticalOffset) + "\n" +
                KEY_PROCESS_MODE + "=" + processModeValue + "\n" +
                "\n";

        IniFile inif = new IniFile();
        // The file may be null when no settings folder is available; the outcome then rests on
        // IniFile.
        boolean success = inif.saveIniFile(formSettingsFileName(), content);

        return success;
    }

    /**
     * Reads the [DPOS] section, using the defaults for keys that are missing; this must run after
     * the antenna spinner has its adapter and _antennaIds.
     */
    public void loadSettingsFromFile()
    {
        final String INI_SECTION = "DPOS";
        final String KEY_ANTENNAID = "antennaId";
        final String KEY_ANTENNA_HEIGHT = "antennaHeight";
        final String KEY_ANTENNA_HEIGHT_TYPE = "antennaHeightType";
        final String KEY_ANTENNA_HEIGHT_VOFFSET = "antennaHeightVerticalOffset";
        final String KEY_PROCESS_MODE = "processMode";

        final String DEF_ANTENNAID = "JAV_TRIUMPH-1R  NONE";
        final double DEF_ANTENNA_HEIGHT = 0;
        // This default is not "slant", so a missing type selects vertical height.
        final String DEF_ANTENNA_HEIGHT_TYPE = "0.0";
        final String DEF_ANTENNA_HEIGHT_VOFFSET = "0.0";
        final String DEF_PROCESS_MODE = "0";

        IniFile inif = new IniFile();
        inif.readIniFile(formSettingsFileName());

        String antennaID = inif.extractIniValue(INI_SECTION, KEY_ANTENNAID, DEF_ANTENNAID);
        String antennaHeight = inif.extractIniValue(INI_SECTION, KEY_ANTENNA_HEIGHT, ""+DEF_ANTENNA_HEIGHT);
        String antennaHeightType = inif.extractIniValue(INI_SECTION, KEY_ANTENNA_HEIGHT_TYPE, DEF_ANTENNA_HEIGHT_TYPE);
        String antennaVerticalOffset = inif.extractIniValue(INI_SECTION, KEY_ANTENNA_HEIGHT_VOFFSET, DEF_ANTENNA_HEIGHT_VOFFSET);
        int processMode = 0;
        try {
            processMode = Integer.parseInt(inif.extractIniValue(INI_SECTION, KEY_PROCESS_MODE, DEF_PROCESS_MODE));
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }

        Spinner spinAntennaId = (Spinner) findViewById(R.id.spinnerAntennaID);
        SelectSpinnerItemByValue(spinAntennaId, antennaID);
        EditText editAntennaHeight = (EditText) findViewById(R.id.editAntennaHeight);
        // Height and offset go into the fields as the stored text, not reformatted.
        editAntennaHeight.setText(antennaHeight);

        Spinner spinAntennaHeightType = (Spinner) findViewById(R.id.spinnerHeightType);
        spinAntennaHeightType.setSelection(antennaHeightType.equals("slant") ? 1 : 0);

        EditText editAntennaVerticalOffset = (EditText) findViewById(R.id.editAntennaVerticalOffset);
        editAntennaVerticalOffset.setText(antennaVerticalOffset);

        Spinner spinProcessMode= (Spinner) findViewById(R.id.spinnerProcessMode);
        // Only stored modes from 1 up to the spinner size are applied: 2 selects kinematic when
        // three entries exist, while 0 or an unparsable value leaves the current selection.
        if (processMode > 0 && processMode < spinProcessMode.getCount()) spinProcessMode.setSelection(processMode);
    }

    /**
     * Looks up the value in _antennaIds by adapter position, whatever spinner is passed, so the
     * spinner's entries must follow that array. With no match the selection is left unchanged.
     */
    public void SelectSpinnerItemByValue(Spinner spnr, String value)
    {
        if (_antennaIds == null)
            return;
        SpinnerAdapter adapter = spnr.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++)
        {
            if (_antennaIds[position].equals(value))
            {
                spnr.setSelection(position);
                return;
            }
        }
    }


    /**
     * Returns null when FileFunctions reports no settings folder.
     */
    public File formSettingsFileName()
    {
        File settingsFolder = FileFunctions.getSettingsFolder();

        if (settingsFolder == null)
        {
            return null;
        } else
        {
            return new File(settingsFolder, "DPOS" + ".ini" );
        }
    }


    public DPOS createDPOS()
    {
        // Ensures _settings exists, because the service query thread in onResume can call this
        // before _settings is created further down.
        if (_settings == null)
            _settings = new DPOSProcessSettings();
        return new DPOS(_settings.receiverId);
    }

    public String notNullString(String s)
    {
        // Keeps "null" out of the INI text by writing an empty value.
        return s==null ? "" : s;
    }

}
