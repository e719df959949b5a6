/*
 * Lets the user pick a Bluetooth device from a filtered list, connects a TotalStationImportExport
 * to it, then either sends a local file line by line to the instrument or writes the data it
 * returns to a local file. Connection callbacks and worker threads never touch the UI; they post
 * Message codes to _connectedHandler, which opens a selection activity (4, 5, 6), updates the
 * progress text (2), reports a failure (-1) or ends the exchange (10/11). With _isLeica set, the
 * steps chain through onActivityResult: data type, then list item, then format, then exchange.
 * Otherwise defaults are taken at once and the exchange starts right after connecting.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.app.Activity;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.BluetoothDeviceFilter;
import com.eldenia.communication.BluetoothEnumerator;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ts.TotalStationImportExport;
import com.eldenia.communication.ts.TotalStationImportExport.DataListType;
import com.eldenia.ts_bluetooth_exchange_lib.TSDataTypeInfo.TSDataTypeIndex;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FindTSActivity extends JavadActivity implements DeviceConnectionListener {
	
	/**
	 * Positions in the list view are passed straight to getDevice, so the adapter row order must
	 * match the enumerator's device order.
	 */
	public BluetoothEnumerator _bluetoothEnumerator = null;
	
	public BluetoothDevice _btdevice;
	public TotalStationImportExport _ts;
	
	/**
	 * Static slot reached through getTotalStation and setTotalStation; onCreate resets it to null
	 * and the connection error path clears it again.
	 */
	public static TotalStationImportExport g_ts;
	
	/**
	 * For export, the file whose lines are sent. For import, a folder that onActivityResult
	 * extends with the chosen item name and then the format extension.
	 */
	public String _fileName;
	public boolean _isExport;
	public boolean _isLeica;
	
	public Handler _connectedHandler;
	
	public ProgressDialog _progressDialog;
	
	/**
	 * Filled for whichever DataListType was last requested, so it may hold codes or roads rather
	 * than jobs; onActivityResult indexes into it with the returned SelectedJobIndex.
	 */
	public static ArrayList<TSJobInfo> _jobs;
	public static ArrayList<TSFormatInfo> _formats;
	
	public static ArrayList<TSDataTypeInfo> _types;

	public TSDataTypeInfo _selectedType;
	public TSFormatInfo _selectedFormat;
	public TSJobInfo _selectedJob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_ts);

		// Clears the shared static instance so a previous session's station is not reported
		// through getTotalStation.
		setTotalStation(null);
		
		if(getIntent().hasExtra("FileName"))
			_fileName = getIntent().getStringExtra("FileName");
		// Without the extra, _isExport keeps the field default of false, so the activity runs as
		// an import.
		if(getIntent().hasExtra("IsExport"))
			_isExport = getIntent().getBooleanExtra("IsExport", false);
		if(getIntent().hasExtra("IsLeica"))
			_isLeica = getIntent().getBooleanExtra("IsLeica", false);
		else
			_isLeica = false;
		
		final ListView listview = (ListView) findViewById(R.id.listView1);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("BluetoothTest", "itemClick: position = " + position + ", id = " + id);

				_btdevice = _bluetoothEnumerator.getDevice(position).device;
				
				// Any earlier connection is closed first. The outcome of the new one arrives
				// through this activity's DeviceConnectionListener callbacks, which post code 1 or
				// -1.
				if(_ts != null)
					_ts.disconnect();
				_ts = new TotalStationImportExport();
				_ts.connectToBluetooth(_btdevice, FindTSActivity.this);
			}
	    });
	    
	    _bluetoothEnumerator = new BluetoothEnumerator(this, isBlackTheme());
	    // Uses the device's own name, falling back to the name passed in when that is null or
	    // empty. Example: "Triumph_LS" is accepted by the first check, while "Triumph_X" is
	    // rejected because it contains "Triumph". "JNS_" and "AW4" reject only as prefixes. If
	    // both names are empty the model is "" and the device is accepted; only a null model is
	    // refused.
	    _bluetoothEnumerator.setDeviceFilter(new BluetoothDeviceFilter() {
			@Override
			public boolean isOkDevice(BluetoothDevice device, String name) {
				if(device == null)
					return false;
				
				String model = device.getName();
				if((model == null || model.length() == 0) && name != null && name.length() > 0)
					model = name;
				if(model == null)
					return false;
					
				if(model.equals("Triumph_LS"))
					return true;
					
				if(model.indexOf("JAVAD GNSS") != -1 || model.equals("Compact") || 
						model.indexOf("TRIUMPH") != -1 || model.indexOf("Triumph") != -1 || model.indexOf("JNS_") == 0
						|| model.indexOf("AW4") == 0)
					return false;
				
				return true;
			}
	    });
	    // Starts discovery; the adapter set below shows the devices the enumerator collects.
	    _bluetoothEnumerator.enumerateBluetoothDevice();
	    
	    if(!ThemeUtils.isBlackTheme())
	    	listview.setBackgroundColor(Color.parseColor("#87cefa"));
	    listview.setAdapter(_bluetoothEnumerator.listAdapter());
	    
	    // Created on the main thread, so messages posted from worker threads and connection
	    // callbacks are handled here, where dialogs, toasts and activity starts are allowed.
	    _connectedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str;
				Intent i;
				AlertDialog.Builder b;
				// Code -1 carries an error text in msg.obj; the station is dropped, so the user
				// can tap another device.
				if(msg.what == -1) {
		        	deleteProgressDialog();
		        	str = (String)msg.obj;
					Toast.makeText(FindTSActivity.this, str, Toast.LENGTH_LONG).show();
					if(_ts != null)
						_ts.disconnect();
					_ts = null;
					
					setTotalStation(null);
		        }
				else
		        if(msg.what == 1) {
		        	// Code 1 means connected: discovery stops and the device list is emptied, so a
		        	// second tap cannot start a parallel connection.
		        	FindTSActivity.this._bluetoothEnumerator.clearList();
		        	FindTSActivity.this._bluetoothEnumerator.cancelDiscovery();
					ListAdapter adapter = _bluetoothEnumerator.listAdapter();
					ListView listView = (ListView) findViewById(R.id.listView1);
					listView.setAdapter(adapter);
					
		        	deleteProgressDialog();
		        	if(_isLeica) {
						startLoadTypeList();
		        	}
		        	else {
		        		// Without _isLeica every step picks its default synchronously (first type,
		        		// empty item list, single fixed format), so the exchange can begin
		        		// immediately.
		        		startLoadTypeList();
		        		startLoadDataList(DataListType.JOBS);
		        		startLoadFormatList();
		        		startExchange();
		        	}
		        }
				else
				if(msg.what == 2) {
		        	if(_progressDialog != null) {
		        		String msgga = (String)msg.obj;
		        		_progressDialog.setMessage(msgga);
		        	}
		        }
		        else
		        if(msg.what == 3) {
		        	// disconnect needs no handling here
		        }
				else
				if(msg.what == 4) {
					deleteProgressDialog();
					
					i = new Intent(getBaseContext(), SelectTSTypeActivity.class);
					startActivityForResult(i, 4);
				}
				else
				if(msg.what == 5) {
					deleteProgressDialog();
					
					i = new Intent(getBaseContext(), SelectTSJobActivity.class);
			        startActivityForResult(i, 5);
				}
				else
				if(msg.what == 6) {
					deleteProgressDialog();
					
					i = new Intent(getBaseContext(), SelectTSFormatActivity.class);
			        startActivityForResult(i, 6);
				}
				else
				if(msg.what == 10 || msg.what == 11) {
		        	// Codes 10 and 11 are posted by startExchange for success and failure; either
		        	// way the connection is closed and the dialog's button leaves the activity.
		        	boolean ok = (msg.what == 10);
		        	
		        	if(_ts != null)
		        		_ts.disconnect();
		        	deleteProgressDialog();
		        	
		        	String message;
		        	if(ok)
		        		message = __(_isExport ? "Export to Total Station is over" : "Import from Total Station is over");
		        	else
		        		message = __(_isExport ? "Export error" : "Import error");
		        	Toast.makeText(FindTSActivity.this, message, Toast.LENGTH_LONG).show();
		        	
		        	b = new AlertDialog.Builder(FindTSActivity.this);
			        b.setTitle(__(ok ? "Exchnage is over" : "Echange canceled"))
			        .setMessage(message)
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int whichButton) {
							// закрыть окно
							navigateUpFromSameTask();
			            }
			        }).show();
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
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == 4) {
				int ind = data.getIntExtra("SelectedTypeIndex", -1);
				if(ind >= 0 && _types != null && ind <= _types.size()) {
					TSDataTypeInfo sel = _types.get(ind);
					_selectedType = sel;
					
					// Controls and observations both list jobs; codes and roads list their own
					// items. A type outside these four starts nothing, so the flow stops here.
					if(sel.index == TSDataTypeIndex.CONTROLS || sel.index == TSDataTypeIndex.OBSERVATIONS)
						startLoadDataList(DataListType.JOBS);
					else
					if(sel.index == TSDataTypeIndex.CODES)
						startLoadDataList(DataListType.CODES);
					else
					if(sel.index == TSDataTypeIndex.ROADS)
						startLoadDataList(DataListType.ROADS);
				}
			}
			
			if(requestCode == 5) {
				int ind = data.getIntExtra("SelectedJobIndex", -1);
				if(ind >= 0 && _jobs != null && ind <= _jobs.size()) {
					TSJobInfo sel = _jobs.get(ind);
					_selectedJob = sel;
					
					if(!_isExport) {
						// Example: folder "/data/out" and name "../x" give "/data/out/../x", whose
						// canonical parent "/data" is not inside "/data/out", so the activity
						// closes without exchanging.
						String jobPath = _fileName + "/" + sel.name;
						if(!isInsideFolder(_fileName, jobPath)) {
							Log.d("SelectJob", "job name does not fit the target folder");
							navigateUpFromSameTask();
							return;
						}
						_fileName = jobPath;
					}

					startLoadFormatList();
				}
			}
			
			if(requestCode == 6) {
				int ind = data.getIntExtra("SelectedFormatIndex", -1);
				if(ind >= 0 && _formats != null && ind <= _formats.size()) {
					TSFormatInfo sel = _formats.get(ind);
					_selectedFormat = sel;
					
					if(!_isExport) {
						// Builds the target file name by appending the format's extension to the
						// folder-plus-item path set on the previous step.
						_fileName = _fileName + sel.getExtension();
					}
					
					startExchange();
				}
			}
		}
		else
		if(resultCode == Activity.RESULT_CANCELED) {
			Log.d("SelectJob", "job not selected");
			if(_ts != null)
				_ts.disconnect();
			navigateUpFromSameTask();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * The walk starts at the parent of path, so path equal to folder returns false. Any
	 * IOException from canonicalization also returns false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			File base = new File(folder).getCanonicalFile();
			File f = new File(path).getCanonicalFile().getParentFile();
			while(f != null) {
				if(f.equals(base))
					return true;
				f = f.getParentFile();
			}
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Export offers three types and import four. Without _isLeica the first entry is used, which
	 * is controls for export and observations for import.
	 */
	public void startLoadTypeList() {
		_types = new ArrayList<TSDataTypeInfo>();
		if(_isExport) {
			_types.add(new TSDataTypeInfo(__("Control Points"), TSDataTypeIndex.CONTROLS));
			_types.add(new TSDataTypeInfo(__("Roads"), TSDataTypeIndex.ROADS));
			_types.add(new TSDataTypeInfo(__("Codes"), TSDataTypeIndex.CODES));
		} else {
			_types.add(new TSDataTypeInfo(__("Observations"), TSDataTypeIndex.OBSERVATIONS));
			_types.add(new TSDataTypeInfo(__("Control Points"), TSDataTypeIndex.CONTROLS));
			_types.add(new TSDataTypeInfo(__("Roads"), TSDataTypeIndex.ROADS));
			_types.add(new TSDataTypeInfo(__("Codes"), TSDataTypeIndex.CODES));
		}

        if(_isLeica) {
            if (_connectedHandler != null)
                Message.obtain(_connectedHandler, 4).sendToTarget();
        } else {
            _selectedType = _types.get(0);
        }
	}
	
	/**
	 * Worker threads read this field rather than the method argument, so a later call before a
	 * thread runs changes what that thread loads.
	 */
	public DataListType _type;
    public void startLoadDataList(DataListType type) {
    	_type = type;
    	
    	if(_isLeica) {
	    	String tip;
	    	switch (type) {
			case CODES:
				tip = __("Code");
				break;
			case JOBS:
				tip = __("Job");
				break;
			case ROADS:
				tip = __("Road");
				break;
			default:
				tip = "";
				break;
			}
	        String msg = String.format(__("Loading %s List..."), tip);
			showConnectionProgress(msg);

	        // The list is read over the connection on a separate thread; code 5 then opens the
	        // item selection even if the list came back empty.
	        Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	_jobs = startLoadDataListInThread(_type);
	            	if (_connectedHandler != null)
	                    Message.obtain(_connectedHandler, 5).sendToTarget();
	            }
	        });
	        thread.start();
    	} else {
    		// Without _isLeica no item is chosen, so _selectedJob stays null and only the
    		// non-_isLeica export and import paths, which never read it, run.
    		_jobs = new ArrayList<TSJobInfo>();
    	}
    }
    
    public ArrayList<TSJobInfo> startLoadDataListInThread(DataListType type) {
    	ArrayList<TSJobInfo> ret = new ArrayList<TSJobInfo>(); 
    	
    	// An empty list is returned when there is no station or initCommunication fails, so the
    	// user sees an empty selection rather than an error.
    	if(_ts == null || !_ts.initCommunication())
    		return ret;
    	
		ArrayList<String> lines = _ts.readDataList(type);
		
		TSJobInfo j;
		for(String line : lines) {
			j = parseJobInfo(line);
			if(j != null) {
				ret.add(j);
			}
		}
    	
    	return ret;
	}
    
    /**
     * Example: "Job1,3,12,40\r\n" gives name "Job1", index 3, control_point_count 12,
     * observation_count 40. Fields are not trimmed individually, so "Job1, 3,12" leaves index at
     * its default. Lines with under three fields or an empty name return null and are dropped by
     * the caller.
     */
    public TSJobInfo parseJobInfo(String jobinfo) {
    	TSJobInfo jobInfo;
    	
    	String jobr = jobinfo.replace("\r\n", "").trim();
    	String str[] = jobr.split("\\,");
    	if(str.length < 3)
    		return null;
    	jobInfo = new TSJobInfo();
    	jobInfo.name = str[0];
    	if(jobInfo.name.length() == 0)
    		return null;
    	try{
    		jobInfo.index = Integer.parseInt(str[1]);
    	}catch(NumberFormatException ex) {
    	}
    	try{
    		jobInfo.control_point_count = Integer.parseInt(str[2]);
    	}catch(NumberFormatException ex) {
    	}
    	if(str.length >= 4) {
	    	try{
	    		jobInfo.observation_count = Integer.parseInt(str[3]);
	    	}catch(NumberFormatException ex) {
	    	}
    	} else {
    		jobInfo.observation_count = 0;
    	}
    	
		return jobInfo;
	}

	public void startLoadFormatList() {
    	if(_isLeica) {
	    	// For export the format list is fixed locally, so no instrument query or progress
	    	// dialog is needed before code 6.
	    	if(_isExport) {
	    		_formats = new ArrayList<TSFormatInfo>();

	    		TSFormatInfo inf = new TSFormatInfo();
	    		inf.name = "GSI";
	    		inf.index = 0;
	    		_formats.add(inf);
	    		
	            if (_connectedHandler != null)
	                Message.obtain(_connectedHandler, 6).sendToTarget();
	    		
	    		return;
	    	}

	    	// Codes and roads are imported without a format query; an empty list is stored and the
	    	// format selection opens anyway.
	    	if(_selectedType.index == TSDataTypeIndex.CODES || _selectedType.index == TSDataTypeIndex.ROADS) {

	    		_formats = new ArrayList<TSFormatInfo>();

	            if (_connectedHandler != null)
	                Message.obtain(_connectedHandler, 6).sendToTarget();
	    		
	    		return;
	    	}
	    	
	        String msg = __("Loading Format List...");
			showConnectionProgress(msg);
			
	        Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	_formats = startLoadFormatListInThread();
	            	if (_connectedHandler != null)
	                    Message.obtain(_connectedHandler, 6).sendToTarget();
	            }
	        });
	        thread.start();
    	} else {
    		// Without _isLeica the single fixed format is selected directly instead of going
    		// through a selection activity.
    		_formats = new ArrayList<TSFormatInfo>();

    		TSFormatInfo inf = new TSFormatInfo();
    		inf.name = "GSI";
    		inf.index = 0;
    		_formats.add(inf);
    		
    		_selectedFormat = _formats.get(0);
    	}
    }
    
    public ArrayList<TSFormatInfo> startLoadFormatListInThread() {
    	ArrayList<TSFormatInfo> ret = new ArrayList<TSFormatInfo>(); 
    	
    	if(_ts == null || !_ts.initCommunication())
    		return ret;
    	
		ArrayList<String> lines = _ts.readFormatList();
		
		TSFormatInfo f;
		for(String line : lines) {
			f = parseFormatInfo(line);
			if(f != null) {
				ret.add(f);
			}
		}
    	
    	return ret;
	}
    
    /**
     * Example: "Name,2,5,7" gives index 2, n2 5 and n3 7. Four fields are required, and unparsable
     * numbers leave the defaults in place.
     */
    public TSFormatInfo parseFormatInfo(String formatinfo) {
    	TSFormatInfo formatInfo;
    	
    	String formatr = formatinfo.replace("\r\n", "").trim();
    	String str[] = formatr.split("\\,");
    	if(str.length < 4)
    		return null;
    	formatInfo = new TSFormatInfo();
    	formatInfo.name = str[0];
    	if(formatInfo.name.length() == 0)
    		return null;
    	try{
    		formatInfo.index = Integer.parseInt(str[1]);
    	}catch(NumberFormatException ex) {
    	}
    	try{
    		formatInfo.n2 = Integer.parseInt(str[2]);
    	}catch(NumberFormatException ex) {
    	}
    	try{
    		formatInfo.n3 = Integer.parseInt(str[3]);
    	}catch(NumberFormatException ex) {
    	}
    	
		return formatInfo;
	}

	/**
	 * Runs the transfer off the main thread; its boolean result is mapped to code 10 or 11 for the
	 * handler.
	 */
	public void startExchange() {
        String msg = __("Exchange");
		showConnectionProgress(msg);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            	boolean ok = startExchangeInThread();
            	if (_connectedHandler != null)
                    Message.obtain(_connectedHandler, ok ? 10 : 11).sendToTarget();
            }
        });
        thread.start();
    }
    
	public final boolean startExchangeInThread() {
		if(_ts == null)
			return false;

		if(_isExport) {
			return doExport();
		} else {
			return doImport();
		}
	}

	/**
	 * The source must be an existing regular file. With _isLeica the instrument is first told
	 * which format and target to use; a type other than the three handled ones fails before
	 * anything is sent.
	 */
	public boolean doExport() {
		File file = new File(_fileName);
		if(!file.exists() || file.isDirectory())
			return false;
		
		if(_ts == null)
			return false;

		boolean needDelay = false;
		// Files ending in ".sdr" or ".SDR" get a 200 ms pause after every sent line.
		if(_fileName.endsWith(".sdr") || _fileName.endsWith(".SDR"))
			needDelay = true;

		if(_isLeica) {
			if(_selectedType.index == TSDataTypeIndex.CONTROLS || _selectedType.index == TSDataTypeIndex.OBSERVATIONS) {
				_ts.setOutputFormat(_selectedFormat.index);
			}
			
			if(_selectedType.index == TSDataTypeIndex.CONTROLS) {
				_ts.setControlsForJob(_selectedJob.index);
			}
			else
			if(_selectedType.index == TSDataTypeIndex.CODES) {
				_ts.setCodes(_selectedJob.index);

			}
			else
			if(_selectedType.index == TSDataTypeIndex.ROADS) {
				_ts.setRoadAlignment(_selectedJob.name);
			}
			else
				return false;
		}
		
	
		BufferedReader r = null;
		boolean ok = true;
		try {
			r = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String line;
			int total = 0;
			byte[] ans;
			while((line = r.readLine()) != null) {
				// readLine strips the line terminator, so CRLF is added back before sending. The
				// bytes use the platform default charset.
				line += "\r\n";
				byte[] lineBytes = line.getBytes();
				if(!_ts.sendCommand(lineBytes, 0, lineBytes.length)) {
					ok = false;
					break;
				}
				
				if(needDelay)
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
					}

				// Counts characters including the added CRLF. Example: line "ABC" adds 5 to total.
				total += line.length();
				
		        if (_connectedHandler != null)
		            Message.obtain(_connectedHandler, 2, String.format(__("Exported %d bytes"), total)).sendToTarget();
		        
				if(_isLeica) {
			        ans = _ts.readTillEOL(1000);
			        // With _isLeica each line waits up to 1000 ms for a reply; no reply marks the
			        // export as failed.
			        if(ans == null || ans.length == 0) {
			        	ok = false;
			        	break;
			        }
			        if(ans[0] == '?') {
			        	continue;
			        }
			        // any other answer ends the transfer
			        break;
				}
			}
		} catch (IOException e) {
			ok = false;
			e.printStackTrace();
		}
		
		if(r != null)
			try {
				r.close();
			} catch (IOException e) {
			}

		// After a successful send the end of data is signalled and one reply is awaited; after a
		// failure initCommunication is called to reset the link.
		if(_isLeica) {
			if(ok) {
				_ts.sendEndOfData();
				byte[] ans = _ts.readTillEOL(1000);
				if(ans == null || ans.length == 0)
					ok = false;
			} else {
				_ts.initCommunication();
			}
		}
		
		return ok;
	}

    public boolean doImport() {
    	File file = new File(_fileName);
    	// A folder as target writes to "import.txt" inside it.
    	if(file.isDirectory())
			file = new File(file, "import.txt");
		if(!file.exists()) {
			file.delete();
    	}
    	
		if(_ts == null)
			return false;
		if(_isLeica) {
			if(_selectedType.index == TSDataTypeIndex.CONTROLS || _selectedType.index == TSDataTypeIndex.OBSERVATIONS) {
				_ts.setOutputFormat(_selectedFormat.index);
			}
			
			if(_selectedType.index == TSDataTypeIndex.CONTROLS) {
				_ts.getControlsForJob(_selectedJob.index);
			}
			else
			if(_selectedType.index == TSDataTypeIndex.OBSERVATIONS) {
				_ts.getObservationsForJob(_selectedJob.index);
			}
			else
			if(_selectedType.index == TSDataTypeIndex.CODES) {
				_ts.getCodes(_selectedJob.index);

			}
			else
			if(_selectedType.index == TSDataTypeIndex.ROADS) {
				_ts.getRoadAlignment(_selectedJob.name);
			}
			else
				return false;
		}
		
		boolean ok = true;
		byte[] data;
		FileOutputStream o = null;
		
		try {
            if (_connectedHandler != null)
                Message.obtain(_connectedHandler, 2, __("Start data transfrom from TS")).sendToTarget();
			// Waits up to 30 seconds for the station to start sending; if it does not, the import
			// fails without creating the output file.
			if(_ts.beginReadData(30 * 1000)) {
				if (_connectedHandler != null)
	                Message.obtain(_connectedHandler, 2, __("Import started...")).sendToTarget();
				// Opening the stream replaces any existing file content.
				o = new FileOutputStream(file);
				int total = 0;
				while(true) {
					if(_isLeica) {
						// With _isLeica data comes one line per read with a 3500 ms timeout, and
						// nextLine asks for the following line. Otherwise readData returns chunks
						// until it yields nothing.
						data = _ts.readTillEOL(3500);
						if(data == null || data.length == 0) {
							break;
						}
						// 0x1A marks the end of data
						if(data[0] == 0x1A)
							data = null;
					} else {
						data = _ts.readData(3500);
					}

					if(data == null || data.length == 0) {
						break;
					}
					
					o.write(data);
					total += data.length;
					
					if (_connectedHandler != null)
		                Message.obtain(_connectedHandler, 2, String.format(__("Imported %d bytes"), total)).sendToTarget();
					
					if(_isLeica) {
						if(!_ts.nextLine()) {
							break;
						}
					}
				}
				
				// Signals the end of data even when the loop ended on a timeout.
				if(_isLeica) {
					_ts.sendEndOfData();
				}
				
				if (_connectedHandler != null)
	                Message.obtain(_connectedHandler, 2, String.format(__("Imported %d bytes"), total)).sendToTarget();
			} else {
				ok = false;
			}
		} catch (IOException e) {
			ok = false;
			e.printStackTrace();
		}

		if(o != null)
			try {
				o.close();
			} catch (IOException e) {
			}
		
		return ok;
	}

	/**
	 * Each call creates a new non-cancelable dialog and keeps it in _progressDialog, so code 2
	 * messages update the latest one.
	 */
	public void showConnectionProgress(String title) {
		ProgressDialog b = new ProgressDialog(this);
		b.setTitle(title);
		b.setMessage(__("Please Wait!!"));
		b.setCancelable(false);
		b.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	    _progressDialog = b;
	    b.show();
	}

	public void deleteProgressDialog() {
	    if(_progressDialog != null) {
	    	_progressDialog.hide();
	    	_progressDialog.dismiss();
	    }
	}

    /**
     * Each listener callback only posts a handler code, so all UI work happens on the main thread.
     */
    @Override
    public void connectedOK(BluetoothSocket socket) {
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectedOK(MySocketClient socket) {
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 1).sendToTarget();
    }

    @Override
    public void connectionPrompt(String prompt) {
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 2, prompt).sendToTarget();
    }

    @Override
    public void connectedLoginError(MySocketClient socket, String err) {
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, err).sendToTarget();
    }

    @Override
    public void connectedError(IOException e) {
    	// A null exception is reported with a fixed "Error!" text.
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, -1, e != null ? e.getLocalizedMessage() : "Error!").sendToTarget();
    }
    
    @Override
    public void disconnected() {
    	if (_connectedHandler != null)
            Message.obtain(_connectedHandler, 3).sendToTarget();
    }
    
    /**
     * Stops discovery so the enumerator does not keep scanning once the activity is asked to
     * close.
     */
    @Override
    public void closeActivity() {
    	if(_bluetoothEnumerator != null)
    		_bluetoothEnumerator.cancelDiscovery();
    }

	public static TotalStationImportExport getTotalStation() {
		return g_ts;
	}

	public static void setTotalStation(TotalStationImportExport ts) {
		g_ts = ts;
	}
}
