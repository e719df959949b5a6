/*
 * Shows the receiver's option (OAF) table and installs new options either from a local .jpo/.opt
 * file or through OAFUpdater. updateOAFInfo asks the ReceiverModel singleton for expiry data and
 * option items, orders them by the _oafids table and feeds OAFListAdapter. Both install paths run
 * on a background thread and report back through the OAFUpdaterDelegate callbacks, which post UI
 * work to _handler. _isInProgressMessage keeps the progress dialog alive across pause and resume.
 * The options menu also writes a text report of the current table, and closeActivity saves the
 * check-at-connection setting that onResume reads back.
 */
package com.eldenia.update.oaf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.OAFItem;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.update.R;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.filedialogs.SelectionMode;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OAFUpdateActivity extends JavadActivity implements OAFUpdaterDelegate, DialogInterface.OnCancelListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_update_oaf);

		
		Button buttonUpdateFromFile = (Button) findViewById(R.id.buttonUpdateFromFile);
		Button buttonUpdateFromInternet = (Button) findViewById(R.id.buttonUpdateFromInternet);
		
		buttonUpdateFromFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFromFile();
			}
		});		
		
		buttonUpdateFromInternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFromInternet();
			}
		});
		
		// Created on the UI thread, so background callbacks post UI work through it; closeActivity
		// sets it to null, after which later callbacks post nothing.
		_handler = new Handler();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		File settingsFile = OAFUpdater.getOafSettingsFile();
		IniFile settings = new IniFile();
		settings.readIniFile(settingsFile);
		// Defaults to checked when the settings file or key is absent; closeActivity writes this
		// value back as yes or no.
		boolean checkAtConnection = settings.extractIniValueBool("OAF", "CheckAtConnection", true);
		
		CheckBox checkboxCheckAtConnection = (CheckBox)findViewById(R.id.checkboxAtConnection);
		checkboxCheckAtConnection.setChecked(checkAtConnection);
	
		// onPause dismisses the dialog, so a running install re-shows it here with its last
		// message instead of refreshing the table; the refresh happens once loadOAFResult clears
		// the message.
		if (_isInProgressMessage != null && _isInProgressMessage.length() > 0)
			showProgressDialog(_isInProgressMessage);
		else
			updateOAFInfo();
	}


	/**
	 * Non-empty only while a file or internet install runs; set by the two start methods and
	 * cleared on the UI thread by loadOAFResult or closeActivity.
	 */
	public String _isInProgressMessage = "";
	
	@Override
	public void onPause() {
		super.onPause();
		hideProgressDialog();
	}

	/**
	 * Option rows in display order, rebuilt by updateOAFInfo; also the source for the saved
	 * report.
	 */
	public ArrayList<OAFItem> _options;

	/**
	 * Width from the list's layout params, captured on first use so repeated refreshes scale from
	 * the original value rather than compounding.
	 */
	private Integer _listBaseWidth;

	/**
	 * Flat pairs of display description followed by receiver title; updateOAFInfo steps by two, so
	 * the array must keep an even length, and its order sets the row order.
	 */
	public String[] _oafids = { "Authorization", "AUTH", "GPS", "_GPS",
			"GLONASS", "_GLO", "L1", "_L1_", "L2", "_L2_",
			"Position update rate(Hz)", "_POS", "Raw data update rate(Hz)",
			"_RAW", "Memory (Mb)", "_MEM", "Common Tracking", "COOP",
			"1-PPS Timing Signal", "_PPS", "Event Markers", "EVNT",
			"In-Band Int. Rejection", "_AJM", "Multipath Reduction", "_MPR",
			"Frequency Input", "_FRI", "Freq. Lock and Output", "_FRO",
			"Serial Port A(Kbps)", "RS_A", "Serial Port B(Kbps)", "RS_B",
			"Serial Port C(Kbps)", "RS_C", "Serial Port D(Kbps)", "RS_D",
			"Infrared Port", "INFR", "Parallel Port", "_PAR", "GSM", "_GSM",
			"UHF", "_UHF", "RAIM", "RAIM", "Datums support", "_DTM",
			"Magnetic azimuth", "MAGN", "Geoid height", "_GEO",
			"Way Point Navigation", "_WPT", "WAAS", "WAAS", "OMNISTAR", "OMNI",
			"DGPS mode", "CDIF", "RTK mode (Hz)", "PDIF", "RTCM Output",
			"RTMO", "RTCM Input", "RTMI", "CMR Output", "CMRO", "CMR Input",
			"CMRI", "Reserved", "_LIM", "Carrier Phase", "_CPH",
			"Ethernet Port", "ETHR", "USB Port", "_USB",
			"Heading/Attitude Determination", "OCTO", "JPS Output", "JPSO",
			"JPS Input", "JPSI", "TCP Connections", "_TCP", "FTP Connections",
			"_FTP", "Bluetooth", "_BLT", "RTK distance [x100m (511-unlimited)]",
			"DIST", "Corrections inputs", "CORI", "Latitude 1", "LAT1",
			"Longitude 1", "LON1", "Latitude 2", "LAT2", "Longitude 2", "LON2",
			"Lat_Lon checksum 1", "L_CS", "Latitude 3", "LAT3", "Longitude 3",
			"LON3", "Latitude 4", "LAT4", "Longitude 4", "LON4",
			"Lat_Lon checksum 2", "LCS2", "RTCM3 Input", "RM3I", "RTCM3 Output",
			"RM3O", "CAN Ports", "_CAN", "PPP", "_PPP", "TCCL", "TCCL",
			"IRIG Ports", "IRIG", "UDPO", "UDPO", "Inertial Measurment Unit",
			"_IMU", "L2C", "_L2C", "L5", "_L5_", "Galileo", "_GAL",
			"Wireless Fidelity", "WIFI", "Receiver Type", "RCVT",
			"GLONASS Calibrator", "GCLB", "CANopen Interface", "COPN",
			"Port Type", "PRTT", "PTP IEEE 1588", "_PTP", "TCP Output", "TCPO",
			"TLS/SSL Encryption", "_TLS", "QZSS", "QZSS", "L1C", "_L1C",
			"BeiDou System", "COMP", "GBAS Input", "GBAI", "GBAS Output",
			"GBAO", "Spectrum", "SPEC", "E5B Band", "_E5B", "HTTP Server",
			"HTTP", "E6 Band", "_E6_", "IRNSS", "IRNS", "Devices", "DEVS",
			"Ext.Devices", "EDEV", "Spoofing Detection", "_SPF", "Generation",
			"_GEN", "Trust", "TRST" };
	
	/**
	 * Converts an option memory code to a size string. Codes up to 128 are megabytes as they are,
	 * 129 to 248 add 16 MB per step above 128 (200 gives 128+72*16 = 1280 MB), 249 to 511 add 1024
	 * MB per step above 248 (300 gives 2048+52*1024 = 55296 MB), and larger codes are used
	 * unchanged.
	 */
	public String mem2txt(int oaf)
	{
		long size = (long)oaf;

		// The else binds to the inner if, so it applies only to codes above 248 within the
		// over-128 branch.
		if(oaf > 128)
		if(oaf <= 248)
		  size = 128 + (oaf-128)*16;
		else
		if(oaf <= 511)
		  size = 2048 + (oaf-248)*1024;

		// Megabytes are turned into bytes before formatting.
		return FileTimeAndSizeConversion.formatSizeString(size*1024*1024);
	}

			
	/**
	 * Row 0 is a header and rows 1 to n map to _options entries 0 to n-1; getView builds every row
	 * from _options, so the backing array only supplies the count.
	 */
	public class OAFListAdapter extends ArrayAdapter<String> {

		public Context context;

		public OAFListAdapter(Context context ) {
			// The array elements stay null; a length of option count plus one leaves room for the
			// header row, and a null _options yields an empty list.
			super(context, R.layout.list_oaf, new String[_options != null ? _options.size() + 1 : 0]);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			View rowView;
			
			if(position > 0) // normal item
			{
								
				// Shifts by one to skip the header row.
				int index = position - 1;
				OAFItem option = null;
				if(_options != null && index < _options.size())
					option = _options.get(index);
				
				rowView = inflater.inflate(R.layout.list_oaf, parent, false);
				
				TextView textName = (TextView)rowView.findViewById(R.id.textName);
				String s_name = option.description+" ("+option.title+")";
				// Pads short text with one trailing space; the numeric columns below follow the
				// same pattern.
				if(s_name.length() < 40) s_name += " ";
				textName.setText(s_name);
				
				TextView textCur = (TextView)rowView.findViewById(R.id.textCur);
				String s = option.cur+"";
				if(s.length() < 3) s += " ";
				textCur.setText(s);

				TextView textPurchase = (TextView)rowView.findViewById(R.id.textPurchase);
				s = option.purchased + "";
				if(s.length() < 3) s += " ";
				textPurchase.setText(s);

				TextView textLeased = (TextView)rowView.findViewById(R.id.textLeased);
				s = option.leased+"";
				if(s.length() < 3) s += " ";
				textLeased.setText(s);

				TextView textDate = (TextView)rowView.findViewById(R.id.textDate);
				// The date is printed as six digits with leading zeros, e.g. 50624 shows as
				// 050624.
				textDate.setText( String.format("%06d", option.date) );
				
				// The authorization row is drawn red unless its current value is at least 129, in
				// which case it is green.
				if(option.title.equals("AUTH"))
				{
					int c = Color.RED;
					if(option.cur >= 129) c = Color.GREEN;  
					
					textName.setTextColor(c);
					textCur.setTextColor(c);
					textPurchase.setTextColor(c);
					textLeased.setTextColor(c);
					textDate.setTextColor(c);
				}
				
				// For the memory row, the plain numbers are replaced by mem2txt size strings.
				if(option.title.equals("_MEM"))
				{
					String scur = mem2txt(option.cur);				
					String spurch = mem2txt(option.purchased);				
					String sleased = mem2txt(option.leased);
					
					textCur.setText(scur);
					textPurchase.setText(spurch);
					textLeased.setText(sleased);					
				}
				
			}
			else
			{
				rowView = inflater.inflate(R.layout.list_oaf_header, parent, false);
				
				TextView textName = (TextView)rowView.findViewById(R.id.textName);
				
				// Header text comes from the layout and is right-padded to 40 characters.
				String s = textName.getText().toString();
				while(s.length() < 40) s += " ";
				
				textName.setText(s);
			}						
			
			return rowView;
		}
	}
	
	/**
	 * Rebuilds the info text and the list on the UI thread; called from onResume and from the
	 * result dialog's Close button.
	 */
	public void updateOAFInfo()
	{
		ReceiverModel model = ReceiverModel.getInstance();
		
		ReceiverInfo ri = model.getReceiverInfo();
		String info = "";
		if(ri != null)
		{
			info = ri.Model+" "+ri.SN + "\n";	
		}
		
		model.checkOAF();
		
		int expdays = model.getOafExperationDays();		
		int expdate = model.getOafExperationDate();

		// An expiry day count of 100000 is treated as permanent options.
		if(expdays != 100000)
		{
						
			// expdate packs day, month and two-digit year as DDMMYY: 150624 gives day 15, month
			// index 5 (June, since Calendar months start at 0) and year 2024.
			int y = expdate%100 + 2000;
			int m = ((expdate/100)%100)-1;
			int day = (expdate/10000)%100;

			Calendar c = GregorianCalendar.getInstance();
			c.set(y,m,day);

			Date date = c.getTime();
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());			
			
			String sdate = sdf.format(date);
			String sexp = "";
			// Positive counts are days remaining; zero or negative means already expired, and the
			// count is shown as a positive number of days ago.
			if(expdays > 0)
			{
				sexp = String.format( __("Receiver Options Expires on %1$s.\n(After %2$d days)"), sdate,expdays);
			}
			else
			{
				sexp = String.format( __("Receiver Options have Expired on %1$s.\n(%2$d days ago)"), sdate,-expdays);
			}			
			info += sexp;
		}
		else
		{
			info += __("Options are permanent");
			
		}
			
		
		// Items are removed from this list as they match, so after the loop it holds only titles
		// absent from _oafids.
		ArrayList<OAFItem> oafs = model.getOAFs();
		_options = new ArrayList<OAFItem>();
				
		// The outer loop walks the table, so rows follow its order; each title takes at most the
		// first matching item.
		for(int n=0; n < _oafids.length; n+=2)
		{
			String descr = _oafids[n];
			String title = _oafids[n+1];
			
			for(int m=0; m < oafs.size(); ++m )
			{
				OAFItem item = oafs.get(m);
				
				if(item.title.equals(title))
				{
					item.description = descr;
					_options.add(item);
					// Breaking right after the removal keeps the index loop valid.
					oafs.remove(m);
					break;
				}
			}
		}
		
		// Titles not in the table are appended after the known ones, in the order the model
		// returned them.
		for(OAFItem item : oafs)
		{
			_options.add(item);
		}
		
		TextView textOAFInfo = (TextView)findViewById(R.id.textOafInfo);
		textOAFInfo.setText(info);		
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		// A new adapter on each refresh picks up the rebuilt _options and its size.
		listView.setAdapter(new OAFListAdapter(this));
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (_listBaseWidth == null) _listBaseWidth = params.width;
        // Only a positive base width is scaled, e.g. 400 becomes 1000; match-parent and
        // wrap-content params are negative and are left as they are.
        if (_listBaseWidth > 0) params.width = (int)(_listBaseWidth * 2.5);
        listView.setLayoutParams(params);
        listView.requestLayout();
	}
	
	
	public final int REQUEST_LOAD = 20;
	public final int REQUEST_SAVE = 21;
	
	public File folderName() {
		File folder = FileFunctions.getAppFolder();

		return folder;
	}
	
	/**
	 * Opens the file picker at the app folder, limited to .jpo and .opt files; the chosen path
	 * arrives in onActivityResult under REQUEST_LOAD.
	 */
	public void startFromFile() {

		File folder = folderName();

		Intent intent = new Intent(getBaseContext(), FileDialog2.class);
		intent.putExtra("START_PATH", folder.getAbsolutePath());

		// can user select directories or not
		intent.putExtra("CAN_SELECT_DIR", false);

		// only option files are shown
		intent.putExtra("FORMAT_FILTER", new String[] { "jpo", "opt" });
		intent.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);

		startActivityForResult(intent, REQUEST_LOAD);
		
	}
	

	@Override
	public synchronized void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {

		// Load and save requests are handled alike: both read RESULT_PATH and continue with the
		// install from that file.
		if (requestCode == REQUEST_SAVE || requestCode == REQUEST_LOAD) {

			if (resultCode == RESULT_OK) {

				if (requestCode == REQUEST_SAVE)
					System.out.println("Saving...");
				if (requestCode == REQUEST_LOAD)
					System.out.println("Loading...");

				String filePath = data.getStringExtra("RESULT_PATH");

				File fileNmea = new File(filePath);
				continueFromFile(fileNmea);

			}

		}
		else if(requestCode == 25) // report file chosen from the options menu
		{
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {

					// The chooser returns the path under FILE_SELECTED; a missing or empty path
					// stops here with a toast.
					String filePath = data.getStringExtra("FILE_SELECTED");
					
					if(filePath == null || filePath.length() == 0)
					{
						showToastLong(__("No file selected!"));
						return;
					}
					
					File reportFile = new File(filePath);
					
					// Any existing file is deleted first so the report replaces it.
					if(reportFile.exists())
						reportFile.delete();
					
				
					ReceiverModel model = ReceiverModel.getInstance();
					ReceiverInfo receiverInfo = model.getReceiverInfo();
					GPSEpoch epoch = model.getEpoch();
					Coordinate position = null;
					String spos = "";
					if(epoch != null) position = epoch.getCoordinate();
					
					if(position != null)
					{
						String cs_txt = "";
						// The position is labelled WGS84 when its coordinate system matches the
						// WGS84 id, otherwise by that system's guid; with no epoch or coordinate
						// the Position line stays empty.
						if(position.csid.equals(Coordinate.WGS84GUID()))
							cs_txt = "WGS84";
						else
							cs_txt = position.csid.guid;
						String slat = CoordinateFormat.latitudeToString(position.lat(), new LatLonFormat());
						String slon = CoordinateFormat.longitudeToString(position.lon(), new LatLonFormat());
						String salt = CoordinateFormat.lengthToString(position.alt());
						spos = cs_txt+" "+slat+", "+slon+", "+salt;
					}
                  
					String ver = getAppVersionInfo();
					BufferedWriter wr = null;
					
					try 
					{
						wr = new BufferedWriter(new FileWriter(reportFile));
						
						wr.write(" -- Report is generated with Example Mobile Tools "+ver+"---\n");
						wr.write("Name:\t\t"+receiverInfo.Model+"-"+receiverInfo.SN+"\n");
						wr.write("Id:\t\t"+receiverInfo.Id+"\n");
						wr.write("Vendor:\t\t" + "EXAMPLECORP" + "\n");
						wr.write("Firmware:\t"+receiverInfo.FW.trim()+"\n");
						wr.write("Board:\t\t"+receiverInfo.Board+"\n");
						wr.write("Model:\t\t"+receiverInfo.Model+"\n");
						wr.write("UpTime:\t\t" + "" + "\n");
						wr.write("Memory:\t\t"+ " /" + " " + "\n");
						wr.write("Position:\t"+ spos + "\n");
						wr.write("\n");
	                    wr.write("Connections:\n");
	                    wr.write("dev/blt/a:\n" );
	                    wr.write("\n");
						wr.write(" -- options informations \n");
						// Columns are tab-separated; each option line below pads description and
						// title to 40 characters before its tab-separated values.
						wr.write("Option\t\t\t\t\t\tCurr\tPurch\tLeased\tDate\n");
						
						if(_options != null)
						for(OAFItem item : _options)
						{
							String st = item.description + " ("+item.title+")";
							while(st.length() < 40) st += " ";
							st += "\t" + item.cur + "\t" + item.purchased + "\t" + item.leased + "\t" + item.date + "\n";
							wr.write(st);
						}
						


						wr.close();
					} 
					catch (IOException e) 
					{
						showToastLong(e.getLocalizedMessage());
					}
					finally
					{
						if (wr != null)
							try { wr.close(); } catch (IOException e) {}
					}
					
					
				}

			}
				
			
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("SelectFile", "file not selected");
		}
		
	
	}

	
	/**
	 * Returns the formatted version name, or an empty string if the package lookup throws.
	 */
	public String getAppVersionInfo()
	{		
		String ver = "";

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			ver =String.format(__("Version:%1$s%2$s %3$s"),pInfo.versionName, "", "");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ver;
		
	}
	
	/**
	 * _updater is stored so the dialog's cancel handlers can flag it. loadAndUpdateOAF runs off
	 * the UI thread with this activity as delegate, and progress comes back through
	 * checkOAFResult, beforeCleanNVRAM and loadOAFResult.
	 */
	public void startFromInternet() {
		
		_isInProgressMessage = __("Checking OAF...");
		
		showProgressDialog(_isInProgressMessage);

		final OAFUpdater updater = _updater = new OAFUpdater(OAFUpdateActivity.this,OAFUpdateActivity.this);

		new Thread(new Runnable() {

			@Override
			public void run() {
				updater.loadAndUpdateOAF(OAFUpdateActivity.this);
			}

		}).start();

	}

	/**
	 * The file chosen for the install, read by the background thread that continueFromFile starts.
	 */
	public File _f;
	
	/**
	 * Runs the file install off the UI thread: verify the file, extract the '%' command lines,
	 * send them, clear NVRAM and reconnect on success, then report through loadOAFResult.
	 */
	public void continueFromFile(File f) {
		_f = f;
		
		_isInProgressMessage = __("Loading OAF...");
		
		showProgressDialog(_isInProgressMessage);

		new Thread(new Runnable() {

			@Override
			public void run() {					
				
				TextFile tf = new TextFile();
				tf.readTextFile(_f);
				
				String sTxt = tf.getString();
			
				boolean bHasHash = false;
				// .opt files skip the hash check; other files must carry a matching oaf and hash
				// pair.
				if(_f.getAbsolutePath().toLowerCase().endsWith(".opt"))bHasHash = true;
				
				bHasHash = bHasHash ? true : checkOAFFileHash(sTxt);
				
				if(bHasHash == false)
				{
					loadOAFResult(false,__("The file is corrupted or not a correct option OAF file!"));
					return;
				}
				
				
					String oaf = sTxt;
					   // Carriage returns are removed so CRLF line endings split the same way as
					   // plain newlines.
					   oaf = oaf.replace("\r","");
				String[] lns = oaf.split("\\\n");
				ArrayList<String> v_cmd = new ArrayList<>();
				for(String l : lns)
				{
					// Only non-empty lines starting with '%' are sent; everything else, including
					// wrapper tag lines, is dropped.
					if(l.length()>0 && l.charAt(0) == '%') v_cmd.add(l);
				}

				
				ReceiverModel model = ReceiverModel.getInstance();
				
				String result = model.setOAFs(v_cmd.toArray(new String[0]));
				
				boolean r = true;
				// Only a result containing "wrong receiver id" counts as failure; a null result or
				// any other text counts as success, and the text is shown in the final dialog.
				if(result != null && result.length() != 0 && result.indexOf("wrong receiver id") != -1) r = false;
				
				if(r)
				{
					// don't wait for the NVRAM clearing progress
					model.clearNVRAM(new CleanNVRAMTimeListener()
					{
						@Override
						public boolean waitingTime(long sec)
						{
							return true;
						}
					});
					// Sleeps 11 seconds after the clear request before reconnecting; an interrupt
					// just ends the wait early.
					try{Thread.sleep(11000);}catch(InterruptedException iex2){}
					model.reconnect(null);
				}
				
				// loadOAFResult posts to the UI thread itself, so it can be called from this
				// worker.
				loadOAFResult(r, result);
			}

		}).start();

	}

	/**
	 * Returns the text between the first opening tag and the first closing tag, e.g. "<a>xy</a>"
	 * with tag a gives "xy"; returns "" when either tag is missing, the content is empty, or the
	 * closing tag comes first.
	 */
	public String extractFromXML(String sTxt, String tag)
	{
		String brc_open = "<"+tag+">";
		String brc_close = "</"+tag+">";
		
		int iopen = sTxt.indexOf(brc_open);
		if(iopen == -1) return "";
		
		int iclose = sTxt.indexOf(brc_close);
		if(iclose == -1 || iclose <= iopen+brc_open.length()) return "";
				
		return sTxt.substring(iopen+brc_open.length(), iclose);
	}

	/**
	 * True only when both parts are non-empty and the hash text equals AeSimpleSHA1.SHA1 of the
	 * oaf body; a hashing exception leaves it false.
	 */
	public boolean checkOAFFileHash(String sTxt) {
		
		String oaf = extractFromXML(sTxt, "oaf");
		String hash = extractFromXML(sTxt, "hash");
		
		if(oaf.length() == 0 || hash.length() == 0) return false;
		
		boolean b = false;
		
		try {
			String h  = AeSimpleSHA1.SHA1(oaf);			
			if(hash.equals(h)) b = true;
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
						
		return b;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		return super.onCreateOptionsMenu(menu, R.menu.oaf_update);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if(id == R.id.action_save_oaf_report)
		{
			ReceiverModel model = ReceiverModel.getInstance();		
			String rid = model.getReceiverId();
			// The report needs a working connection, a receiver id for the file name and a loaded
			// option table.
			if( (!model.isWorking()) || rid == null || rid.length()==0 || _options == null )
			{
				showToastLong(__("Can't connect to receiver!"));
				return true;
			}
			// The same code 25 that onActivityResult uses to write the report.
			int code = 25;
			Intent intent = new Intent(this, FileChooserActivity.class);
			ArrayList<String> filter = new ArrayList<String>();
			filter.add(".txt");
			intent.putStringArrayListExtra("EXTENSIONS", filter);
			intent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
			intent.putExtra("SaveDialog", true);			
			String fname = "OAFReport_"+rid;
			intent.putExtra("PreferredFileName", fname);
			startActivityForResult(intent, code);			
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}

	/**
	 * Written by worker threads and read by the runnables posted to _handler.
	 */
	public boolean _loadResult = true;
	public String _error = "";
	
	/**
	 * Called by the updater's worker thread; it only changes the progress text, with finished true
	 * meaning the download completed and false showing the message as an error.
	 */
	@Override
	public void checkOAFResult(boolean finished, String message) {
		
		_loadResult = finished;
		_error = message;
		
		if(_handler != null)
		_handler.post(new Runnable()
		{
			@Override
			public void run() {
				
				if(_progressDialog != null)
				if(_loadResult == true)
				{
					_progressDialog.setMessage(
							__("OAF downloaded.")+"\n"+
							__("Installing...") );
				}
				else
					_progressDialog.setMessage(_error);
			}
		});
		
	}

	/**
	 * Changes the progress text just before the NVRAM clear starts.
	 */
	@Override
	public void beforeCleanNVRAM() {
		
		if(_handler != null)
		_handler.post(new Runnable()
		{
			@Override
			public void run() {				
				if(_progressDialog != null)
				_progressDialog.setMessage(
							__("Installed")+"\n"+
							__("CleanNVRAM...") );
			}
		});
		
	}

	/**
	 * Final callback for both install paths. It clears the in-progress state and closes the
	 * progress dialog; unless the activity is finishing or destroyed, it then shows success or
	 * error with the message, and Close refreshes the table.
	 */
	@Override
	public void loadOAFResult(boolean finished, final String message) {
		
		_loadResult = finished;
		_error = message;		
		
		if(_handler != null)
		_handler.post(new Runnable()
		{
			@Override
			public void run() {
				
				_isInProgressMessage = "";
				hideProgressDialog();
				if (isFinishing() || isDestroyed())
					return;
				
				int icon = android.R.drawable.ic_dialog_alert;
				String title = __("OAF Update");
				String mess = __("OAF Update Error") + "\n"+_error;
				if(_loadResult == true)
				{
					icon = android.R.drawable.ic_dialog_info;
					mess =	__("OAF Successfully Updated.")+"\n" + _error + "\n"+__("Receiver was cleared so it may need to be reconfigured");
				}
								
				AlertDialog.Builder builder = new AlertDialog.Builder(OAFUpdateActivity.this);
				
				builder.setIcon(icon);
				builder.setTitle(title);
				builder.setMessage(mess);

				builder.setNegativeButton(__("Close"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								updateOAFInfo();
							}
						});

				builder.show();
			}
		});
	}
	
	public Handler _handler;
	
	/**
	 * Persists the checkbox in the INI form that onResume reads, then drops the handler so worker
	 * callbacks that arrive later post nothing.
	 */
	@Override
	public void closeActivity()
	{
		super.closeActivity();
		
		hideProgressDialog();
		
		_isInProgressMessage = "";
		
		CheckBox checkboxCheckAtConnection = (CheckBox)findViewById(R.id.checkboxAtConnection);
		boolean checkAtConnection = checkboxCheckAtConnection.isChecked();
		TextFile.saveTextFile(OAFUpdater.getOafSettingsFile(), 
				"[OAF]\nCheckAtConnection=" + (checkAtConnection == true ? "yes" : "no") + "\n\n");

		_handler = null;
	}

	public boolean _isCanceled;
	public OAFUpdater _updater;
	
	public ProgressDialog _progressDialog;

	/**
	 * A back-press cancel and the Cancel button both set the flag on the activity and on the
	 * current updater.
	 */
	@Override
	public void onCancel(DialogInterface arg0) {
		_isCanceled = true;
		if (_updater != null) _updater._isCanceled = true;
	}
	
	/**
	 * Builds the dialog only when none exists, so a call while one is showing keeps the old
	 * message; _isCanceled is reset for each new dialog.
	 */
	public void showProgressDialog(String msg)
	{
		if (_progressDialog == null) {
			_isCanceled = false;
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(__("Please Wait!!"));
			dialog.setMessage(msg);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							_isCanceled = true;
							if (_updater != null) _updater._isCanceled = true;
						}
					});

			_progressDialog = dialog;
			_progressDialog.show();
		}		
	}
	
	/**
	 * Does nothing when no dialog exists; clearing the field lets showProgressDialog build a fresh
	 * one.
	 */
	public void hideProgressDialog()
	{
		if(_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}
}
