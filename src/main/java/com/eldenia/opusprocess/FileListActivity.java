/*
 * Lists receiver log files (.jps and RINEX observation files) from the job's log folder, and
 * optionally the root log folder, and offers per-file actions: view OPUS or DPOS results, convert
 * to RINEX, process, delete, share and show on the map. Each folder's parsed FileMeta entries are
 * cached in a serialized metadata.txt, which is reused, patched for new files, or rebuilt when it
 * cannot be read. Processing first sets _processType and then calls startProcessFile, which reads
 * antenna info from _item on a worker thread into _rfii. The worker posts to _processHandler, and
 * message 3 launches the OPUS or DPOS screen with antenna height extras. Hybrid RTK and VBRTK hand
 * work to DPOSProcessHybridRTKActivity with request code 113.
 */
package com.eldenia.opusprocess;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.fileparcer.FileMeta;
import com.eldenia.fileparcer.JPSFileParser;
import com.eldenia.jps2rin.JPS2RinMainActivity;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the OpusProcessListener for antenna extraction: isCanceled reports the dialog's cancel
 * state, and progressPercent drives the progress bar through the handler.
 */
public class FileListActivity extends ListWithMapCalendarSortAndSearchActivity implements OpusProcessListener{
	
	/**
	 * Set by the dialog's cancel button and by onCancel, and cleared whenever a new dialog is
	 * built and after message 3 ends a run.
	 */
	public boolean _isProcessCanceled = false;
	/**
	 * Together with _previousProgressPercent, this throttles progress(), which posts an update
	 * only on a percent change or after more than 2 seconds.
	 */
	public long _previousProgressUpdateTime;
	public int _previousProgressPercent;
	/**
	 * Size of the file being analysed; it is both the dialog's maximum and the divisor for the
	 * percent in progress().
	 */
	public long _processFileSize;
	/**
	 * Non-null only while a dialog is showing; closeProcessProgress nulls it, so the next
	 * showProcessProgress builds a fresh one.
	 */
	public ProgressDialog _processProgressDialog;
	/**
	 * Created in onResume and nulled in onSaveInstanceState and closeActivity; the worker thread
	 * and progress() check it for null before posting.
	 */
	public Handler _processHandler;	
	
	/**
	 * OPUS leads to OpusProcessActivity with ProcessType "0"; JOPUS leads to DPOSProcessActivity2
	 * with "1".
	 */
	public enum ProcessType
	{
		OPUS,
		JOPUS
	};	
	
	/**
	 * When true, updateItemList also lists the root log folder; it is persisted as
	 * GENERAL/ShowLogFolder in FileList.ini and defaults to true.
	 */
	public boolean _showLogFolder = true;	
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState, R.layout.activity_file_list);
		
		_showLogFolder = getSettings().extractIniValueBool("GENERAL", "ShowLogFolder", true);		
	}
	
	/**
	 * Reads FileList.ini afresh on every call, so a value saved by onOptionsItemSelected is seen
	 * the next time.
	 */
	public IniFile getSettings() {
		IniFile set = new IniFile();
		File settingsFolder = FileFunctions.getSettingsFolder();
		File file = new File(settingsFolder, "FileList.ini");
		set.readIniFile(file);
		return set;
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 		    	
    	return super.onCreateOptionsMenu(menu, R.menu.process);
	}    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Guarded because the inflated menu may not contain buttonSelect.
		if (menu.findItem(R.id.buttonSelect) != null) {
			menu.findItem(R.id.buttonSelect).setTitle(__(_showLogFolder ? "Hide Log Folder" : "Show Log Folder"));
		}
		
    	// The highlighted calendar icon marks an active filter, shown only when the filtered list
    	// is non-empty and smaller than the full list.
    	if(getItems()!=null && _allItems!=null && getItems().size()>0 && getItems().size() != _allItems.size()){
			menu.findItem(R.id.action_calendar).setIcon(R.drawable.calendarsearchsel_icon);
		}
    	
			// While the map is visible, sort, search and calendar are disabled and dimmed (alpha
			// 130 of 255), and the map button shows the list icon to switch back.
			if(getMapView().getVisibility()==View.VISIBLE){
				menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);;
				menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);;				
				menu.findItem(R.id.action_calendar).setEnabled(false).getIcon().setAlpha(130);;	
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
			}else{
				menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);;
				menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);;				
				menu.findItem(R.id.action_calendar).setEnabled(true).getIcon().setAlpha(255);;
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_map);				
			}
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {		
		// Toggling reloads the list at once and then saves the choice; saveIniFile is given the
		// whole file text, so FileList.ini holds only this one key afterwards.
		if (item.getItemId() == R.id.buttonSelect) {
			_showLogFolder = !_showLogFolder;
			updateItemListWithProgress();

			if (_showLogFolder) {
				item.setTitle(__("Hide Log Files"));
			} else {
				item.setTitle(__("Show Log Files"));
			}
			
			IniFile set = new IniFile();
			File settingsFolder = FileFunctions.getSettingsFolder();
			File file = new File(settingsFolder, "FileList.ini");
			set.saveIniFile(file, "[GENERAL]\nShowLogFolder=" + _showLogFolder + "\n");
			return false; 
		} else if (item.getItemId() == R.id.action_attach_device){
			startActivity(new Intent(this, AttachDeviceActivity.class));											   
			return true;
		} else if (item.getItemId() == R.id.action_hybrid_rtk){
			doHybridRTK(null); 
			return true;
    	}
		// Reached only for items not handled above; invalidating makes onPrepareOptionsMenu rerun
		// so icons and enabled states follow the new view.
		invalidateOptionsMenu();
		return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		{ //show the folder		
			// getStoreFolder reads this same text view, so while it is empty the fallback chain
			// (log folder, then external storage) decides the path shown.
			TextView txFolder = this.getFolderTextView();
			File folder = getStoreFolder();
			String path = "";
			if (folder != null) {
				path = folder.getPath();
			}
			txFolder.setText(path);			
		}
		
		Button button = (Button) findViewById(R.id.buttonSelect);
		button.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View view) {				
				getStoreFolder();
			}
		});
		
		// Created here so it is bound to the main thread's looper. Codes: 1 shows the dialog, 2
		// sets progress from a string offset, 3 ends extraction and launches processing, 4 shows
		// obj as a toast.
		_processHandler = new Handler() {
			@Override
			public void handleMessage(Message arg0) {
				switch (arg0.what) {
				case 1: {
					String filename = (String) arg0.obj;
					showProcessProgress(filename, _processFileSize);
				}
					break;
				case 2:
					if (_processProgressDialog != null) {
						int prc;
						try {
							// obj is the byte offset as text, as sent by progress(), which matches
							// the dialog maximum set to the file size.
							prc = Integer.parseInt((String) arg0.obj);
							_processProgressDialog.setProgress(prc);
						} catch (NumberFormatException e) {
						}

					}
					break;
				case 3: {
					final String filename = (String) arg0.obj;
					// The row index is counted by name; if no name matches, it ends equal to the
					// item count and item stays null.
					int selectedFileIndex = 0;
					FileMeta item=null;
					for (ListItem li : _adapter.getItems()){
						if (li.getName().equals(filename)){
							li.setSelected(false);
							if(li instanceof FileMeta){
								item = (FileMeta)li;
							}
							break;
						}
						selectedFileIndex++;
					}
					
					ListView listView = getListView();
						if (listView != null) {
						// Rebinds just that row's view so the cleared selection shows without
						// refreshing the list; the child index is relative to the first visible
						// row.
						View childView = listView.getChildAt(selectedFileIndex - listView.getFirstVisiblePosition());
						listView.getAdapter().getView(selectedFileIndex, childView, listView);										   
													   
					}
					closeProcessProgress();
					_isProcessCanceled = false;
					
					// When no FileMeta with that name is found, nothing is launched, though the
					// dialog is still closed.
					if (item != null){
						File logfile = item.fullName;
						
						Class c = OpusProcessActivity.class;
						if(_processType != ProcessType.OPUS)
							c = DPOSProcessActivity2.class;
						Intent in = new Intent(FileListActivity.this, c);
						in.putExtra("FileName", logfile.getName());
						in.putExtra("FilePath", logfile.getParent());
						in.putExtra("ProcessType", (_processType==ProcessType.OPUS)?"0":"1");
						
						// _rfii was written by the worker thread before it posted message 3, so it
						// holds this file's antenna info; null fields are defaulted so the extras
						// below never carry null.
						if( _rfii!=null){							
							
							if(_rfii.antennaHgt==null)
								_rfii.antennaHgt="0.0";
							
							if(_rfii.antennaVerticalOffset==null)
							{
								_rfii.antennaVerticalOffset="0.0";
							}
							
							if(_rfii.antennaId==null)
								_rfii.antennaId="";
								
							in.putExtra("AntennaId", _rfii.antennaId);
							// Slant heights are converted to vertical for OPUS using the antenna
							// database, while DPOS receives the raw value with an "s" suffix, e.g.
							// "1.5" becomes "1.5s".
							if (_rfii.isSlantHeight) {
								if (_processType == ProcessType.OPUS) {
									{
										// If the antenna id is not in the database, no AntennaHgt
										// extra is added for this OPUS run.
										AntennaParameters par = AntennaDB.getInstance().getParametersForAntenna(_rfii.antennaId);

										if (par != null) {
											double slant = 0.0, res = 0.0;
											boolean parseFailed = true;
											try {
												// A comma is accepted as the decimal separator: "
												// 1,523" parses to 1.523.
												slant = Double.parseDouble(_rfii.antennaHgt.trim().replace(',', '.'));
												parseFailed = false;
											} catch (NumberFormatException e) {
											}
											boolean isSlant = false;
											if (parseFailed && par.isOKSlant(slant))
												isSlant = true;
											if (!isSlant) {
												// The vertical height is written with three
												// decimals, e.g. 1.5 becomes "1.500", and a NaN
												// result becomes "0.000"; a locale comma is turned
												// back into a dot.
												res = par.computeVerticalFromSlant(slant);
												if (Double.isNaN(res))
													res = 0.0;
												in.putExtra("AntennaHgt",
														(new DecimalFormat("#0.000")).format(res).replace(",", "."));
											} else
												in.putExtra("AntennaHgt", _rfii.antennaHgt);
										}
									}
								} else
									in.putExtra("AntennaHgt", _rfii.antennaHgt + "s");
							}
							else if((_rfii.antennaVerticalOffset!=null && _rfii.antennaVerticalOffset.length()>0)){
								// A non-empty vertical offset is appended as "height+offset", e.g.
								// "1.500+0.100"; because of the defaulting above, only an empty
								// offset string skips this.
								in.putExtra("AntennaHgt", _rfii.antennaHgt+"+"+_rfii.antennaVerticalOffset);
							}
							else in.putExtra("AntennaHgt", _rfii.antennaHgt);
							in.putExtra("isRapid", _rfii.isRapid?"1":"0");
						}
						
						in.putExtra("Latitude",item.latitude);
						in.putExtra("Longitude",item.longitude);
						
						startActivity(in);
					}					
				}
					break;
				case 4:
					String msg = (String) arg0.obj;
					Toast.makeText(FileListActivity.this, msg, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// Cleared before the reload so the base class's read is not treated as one still in
		// progress.
		_isReadingItemList = false;
		updateItemListWithProgress();
		
		Intent intent = getIntent();
		String basefilename = intent.getStringExtra("BaseFile");
		
		boolean startVBRTK = intent.getBooleanExtra("DoHybridRTK", false);
		// With a base file given, DoHybridRTK picks Hybrid RTK, and otherwise VBRTK runs. The
		// extra is removed once used, so a later resume does not start it again.
		if( basefilename!=null && basefilename.length()>0 )
		{
			intent.removeExtra("BaseFile");
			if( startVBRTK )
			{
				doHybridRTK(basefilename);
			}				
			else
				doVBRTK(basefilename);
		}
	}

	/**
	 * For each file name JobDB lists for Hybrid RTK (".jps" appended if missing), the first list
	 * item with that exact name is paired with its survey point name and the antenna settings read
	 * from the file. Names with no match, no survey point or no FileMeta are skipped. The antenna
	 * reading runs on the calling thread.
	 */
	public void doHybridRTK(String basefilename) 
	{
		List<ListItem> items = getAllItems();
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		final JobDB jdb = JobDB.getInstance();			
		String []hybridRTKList = jdb.getHybridRTKFilenames();
		ArrayList<HybridRTKItem> fileNames = new ArrayList<HybridRTKItem>();
		
		FileAnalizer fileAnalyser = new FileAnalizer();
		for( String filename : hybridRTKList )
		{
			if(!filename.endsWith(".jps"))
				filename+=".jps";
			
			for ( ListItem li : items )
			{
				if(!li.getName().equals(filename))
					continue;
				
				FileMeta li2;
				if(li instanceof FileMeta){
					li2 = (FileMeta)li;
					SurveyObject surveyObject =jdb.findSurveyPointByHybridRTKFilename(filename);
					if(surveyObject!=null)
					{
						HybridRTKItem fileItem = new HybridRTKItem(surveyObject.name, li2);
						RawFileInfo fi = fileAnalyser.extractAntennaFromFile(li2.fullName, this);
						if( fi!=null )
						{
							fileItem.settings.antennaID=fi.antennaId;
							fileItem.settings.antennaHeight = fi.antennaHgt==null?null:cf.stringToHeight(fi.antennaHgt);
							fileItem.settings.antennaIsSlant = fi.isSlantHeight;
							// A missing or empty vertical offset becomes 0.0 instead of being
							// parsed.
							fileItem.settings.antennaVerticalOffset = fi.antennaVerticalOffset==null || fi.antennaVerticalOffset.length()<=0?0.0:cf.stringToHeight(fi.antennaVerticalOffset);
						}
						fileNames.add(fileItem);
					}
				}
				break;
			}
		}
		
		// Nothing is started when no file qualifies; only a toast is shown.
		if( fileNames.size()==0 )
		{
			Toast.makeText(FileListActivity.this, __("No files for Hybrid RTK found!"), Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(this, DPOSProcessHybridRTKActivity.class);
		
		// The ArrayList goes in as a Serializable extra, so HybridRTKItem and its settings must be
		// serializable.
		intent.putExtra("FileNames", fileNames);
		intent.putExtra("BaseFile", basefilename);
		// Request code 113 is checked in onActivityResult, which leaves this screen when that
		// activity returns RESULT_OK without data.
		this.startActivityForResult(intent, 113);		
	}
	
	/**
	 * Opens the same Hybrid RTK screen without a file list; BaseFile is added only when given.
	 */
	public void doVBRTK(String basefilename) 
	{
		getAllItems();
		
		ConvertAndFormat.getInstance();
		JobDB.getInstance();			
		
		Intent intent = new Intent(this, DPOSProcessHybridRTKActivity.class);
		
		if( basefilename!=null )
			intent.putExtra("BaseFile", basefilename);
		this.startActivityForResult(intent, 113);		
	}

	/**
	 * Fills two parallel lists whose ids are handled by doMenuActionClicked; the order of adds is
	 * the order shown. Id 15 (Close) has no case there and so does nothing.
	 */
	@Override
	public void createActionNamesAndIds(ListItem rfi, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
		// The View OPUS and View DPOS entries depend on which result files exist beside the log
		// file, as found by isFileProcessed.
		String processed = isFileProcessed(rfi);
		if(processed.equals("OPUS") || processed.equals("OPUS+DPOS")){
			action_names.add(__("View OPUS"));
			action_ids.add(1);
		}
		if(processed.equals("DPOS") || processed.equals("OPUS+DPOS")){
			action_names.add(__("View DPOS"));
			action_ids.add(2);
		}
		
		String filename = rfi.getName();
		// Convert to Rinex and Process DPOS are offered only for names ending in lowercase ".jps";
		// Process OPUS is offered for every file.
		if (filename.endsWith(".jps")) {
			action_names.add(__("Convert to Rinex"));
			action_ids.add(3);
		}
		action_names.add(__("Process OPUS"));
		action_ids.add(4);
		if (filename.endsWith(".jps")) {
			action_names.add(__("Process DPOS"));
			action_ids.add(5);
		}
		action_names.add(String.format(__("Delete file %s"), rfi.getName()));
		action_ids.add(6);
		
		int fullSize = _adapter.getAllItems().size();
		int filterSize = _adapter.getItems().size();
		
		// The bulk delete and share entries for filtered files appear only when the filter hides
		// at least one file.
		if(fullSize != filterSize){
			action_names.add(String.format(__("Delete %1$d filtered files (of %2$d)"),filterSize,fullSize));
			action_ids.add(7);
		}
		
		// The selected-files entries appear only in check-mark mode and only when at least one
		// item is checked.
		if(_adapter.isCheckMark()){
			int checkSize = _adapter.getSelectedItems().size();
			if(checkSize > 0){
				action_names.add(String.format(__("Delete %1$d selected files (of %2$d)"),checkSize,fullSize));
				action_ids.add(8);
			}
		}
		
		if (!isOnMapNow()){
			action_names.add(__("View on Map"));
			action_ids.add(9);
		}
		
		action_names.add(String.format(__("Share %s"), rfi.getName()));
		action_ids.add(10);
		if(fullSize != filterSize){
			action_names.add(String.format(__("Share %1$d filtered files (of %2$d)"),filterSize,fullSize));
			action_ids.add(11);
		}
		
		if(_adapter.isCheckMark()){
			int checkSize = _adapter.getSelectedItems().size();
			if(checkSize > 0){
				action_names.add(String.format(__("Share %1$d selected files (of %2$d)"),checkSize,fullSize));
				action_ids.add(12);
			}
		}
		
		action_names.add(__("Close"));
		action_ids.add(15);
		
	}

	/**
	 * Cases 4 and 5 set _processType before startProcessFile, which works on _item rather than on
	 * the item argument.
	 */
	@Override
	public void doMenuActionClicked(int action_id, ListItem item) {
		
		switch(action_id){
			case 1:
				viewOPUSResult(item);
				break;
			case 2:
				viewDPOSResult(item);
				break;
			case 3:
				convertToRinex(item);
				break;
			case 4:
			{
				_processType = ProcessType.OPUS;
				Log.d("OPUS","buttonProcess.onClick");
				startProcessFile();
			}
			break;
			case 5:
			{
				_processType = ProcessType.JOPUS;
				Log.d("DPOS","buttonProcess.onClick");
				startProcessFile();
			}
			break;
			case 6:
				askToDeleteOneItem(item);
				break;
			case 7:
				askToDeleteAllFiltered();
				break;
			case 8:
				askToDeleteAllSelected();
				break;
			case 9:
				viewPointOnMap(item);
				break;
			case 10:
				exportOneItem(item);
				break;
			case 11:
				exportAllFiltered();
				break;
			case 12:
				exportAllSelected();
				break;
		}
	}

	/**
	 * Only FileMeta items can be shared; any other item returns false without action.
	 */
	public boolean exportOneItem(ListItem item) {
		if(item instanceof FileMeta)
			return ShareFile.share(this, ((FileMeta)item).fullName);
		return false;
	}

	/**
	 * An empty selection does nothing rather than building an empty zip.
	 */
	public void exportAllSelected() {
		List<ListItem> items = getSelectedItems();
		if(items.size()==0)
			return;
		exportItems(items);
	}
	
	public void exportAllFiltered() {
		List<ListItem> items = getItems();
		if(items.size()==0)
			return;
		exportItems(items);
	}

	/**
	 * Packs the items' files into "<job name>.logfiles.zip" in the trash folder and shares it;
	 * returns false when there is no trash folder or no zip was produced.
	 */
	public boolean exportItems(List<ListItem> items) {		
		File trashFolder = FileFunctions.getTrashFolder();
		if( trashFolder==null )
			return false;
		
		File fzip = new File(trashFolder, FileFunctions.getJobName()+".logfiles.zip");
		
		File[] files= new File[items.size()];
		for(int i=0; i< items.size(); i++){
			ListItem item = items.get(i);
			if(item!=null && item instanceof FileMeta)
				files[i] = ((FileMeta)item).fullName;
		}
		
		File zipFile = ZipFunctions.createZipWithFiles(fzip, files);
		if(zipFile!=null && zipFile.exists())
			return ShareFile.share(this, zipFile);
		else
			return false;
	}

	/**
	 * The FileName extra is the absolute path for a FileMeta and the stored filename for a
	 * ReceiverFileInfo; for other items the converter starts with no file.
	 */
	public void convertToRinex(ListItem rfi) {
		Intent intent = new Intent(FileListActivity.this, JPS2RinMainActivity.class);
		if( rfi instanceof FileMeta )
		{
			FileMeta f = (FileMeta)rfi;
			intent.putExtra("FileName", f.fullName.getAbsolutePath());
		}
		if( rfi instanceof ReceiverFileInfo )
		{
			ReceiverFileInfo f = (ReceiverFileInfo)rfi;
			intent.putExtra("FileName", f.filename);
		}
		startActivity(intent);
	}	

	/**
	 * The result file is located by OPUSProcessFile.getResultFile; if it is missing or cannot be
	 * read, the method returns silently. The whole report text travels in the Result extra.
	 */
	public void viewOPUSResult(ListItem infoitem) {
		String filepathname = getListItemFilePathName(infoitem);
		if( filepathname==null )
			return;

		File file = new File(filepathname);
		File f0 = OPUSProcessFile.getResultFile(file, OPUSProcessFile.ProcessType.OPUS);
		
		if(f0.exists()){
			TextFile textFile = new TextFile();
			if(textFile.readTextFile(f0)){
				String result = textFile.getString();
				Intent intent = new Intent(this, com.eldenia.opusprocess.OpusProcessResultActivity.class);				
				intent.putExtra("Result", result);
				intent.putExtra("JpsFilePath", file.getAbsolutePath());
				intent.putExtra("ProcessType", "0");						
				
				startActivityForResult(intent, 0);
				return;
			}
		}
	}
	
	/**
	 * Same as viewOPUSResult but for the DPOS result file, and ProcessType "1".
	 */
	public void viewDPOSResult(ListItem infoitem) {
		String filepathname = getListItemFilePathName(infoitem);
		if( filepathname==null )
			return;

		File file = new File(filepathname);
		File f0 = OPUSProcessFile.getResultFile(file, OPUSProcessFile.ProcessType.DPOS);
		
		if(f0.exists()){
			TextFile textFile = new TextFile();
			if(textFile.readTextFile(f0)){
				String result = textFile.getString();
				Intent intent = new Intent(this, com.eldenia.opusprocess.OpusProcessResultActivity.class);				
				intent.putExtra("Result", result);
				intent.putExtra("JpsFilePath", file.getAbsolutePath());
				intent.putExtra("ProcessType", "1");						
				
				startActivityForResult(intent, 0);
				return;
			}
		}
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> fileList) {
		return new FileListAdapter(this, fileList, this, this, 0);
	}
	
	@Override
	public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}
	
	
	public TextView getFolderTextView() {
		return (TextView) findViewById(R.id.textFolder);
	}
	
	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
		}
	
	/**
	 * Returns the absolute path for a FileMeta with a file, the stored filename for a
	 * ReceiverFileInfo, and null otherwise.
	 */
	public String getListItemFilePathName(ListItem rfi){
		String filename = null;
		if( rfi instanceof FileMeta )
		{
			FileMeta f=(FileMeta)rfi;
			File fullName = f.fullName;
			if(fullName!=null)
			  filename = f.fullName.getAbsolutePath();
		}
		if( rfi instanceof ReceiverFileInfo )
		{
			ReceiverFileInfo f = (ReceiverFileInfo)rfi;
			filename = f.filename;
		}
		
		return filename;
	}	
	
	
	/**
	 * Status comes from sibling files named path plus ".opus.html" or ".dpos.html"; e.g. "a.jps"
	 * with only "a.jps.dpos.html" gives "DPOS", and no path or no result gives "".
	 */
	public String isFileProcessed(ListItem rfi) {	
		
		String filepathname = getListItemFilePathName(rfi);
		if(filepathname==null)
			return "";		
		
		File file = new File(filepathname+".opus.html");
		File file2 = new File(filepathname+".dpos.html");		
		
		boolean isopus = file.exists();
		boolean isdpos = file2.exists();
		if(isopus && isdpos)
			return "OPUS+DPOS";
		if(isopus){
			return "OPUS";
		}
		else if(isdpos){
			return "DPOS";
		} 
		else return "";
	}
	
	/**
	 * Written by the worker thread in startProcessFile and read by handler message 3.
	 */
	public RawFileInfo _rfii;
	public ProcessType _processType;
	/**
	 * Requires _item to have a non-empty name, and returns true once the worker is started. Before
	 * starting, the caller sets _processType, which message 3 reads later.
	 */
	public boolean startProcessFile(){
		Log.d("OPUS", "startProcessNextSelectedFile:rfi="+_item);
		
		boolean res = false;
		if(_item!=null && 
				_item.getName() != null && 
				_item.getName().length()>0){			
						
			// The dialog is shown here on the calling thread, so message 1 usually finds it
			// already open, and showProcessProgress then does nothing.
			showProcessProgress(_item.getName(), _item.getSize());
			new Thread(new Runnable(){

				@Override
				public void run() { 
					
					if(_item!=null){ 
						if(_processHandler!=null){
							Message.obtain(_processHandler, 1, _item.getName()).sendToTarget();						
							Log.d("filelist", "processStarted:"+_item.getName());
						}
						FileAnalizer fileAnalyser = new FileAnalizer();					
						_rfii = fileAnalyser.extractAntennaFromFile((((FileMeta) _item).fullName), FileListActivity.this);
						
						if(_processHandler!=null){
							// Posted only after _rfii is assigned, which lets message 3 rely on
							// it.
							Message.obtain(_processHandler, 3, _item.getName()).sendToTarget();		
							Log.d("filelist", "processStoped:"+_item.getName());
						}
					}
				}
			}).start();
			res = true;
		} 
		
		Log.d("OPUS","result="+res);
		return res;
	}
	
	
	/**
	 * Only closes the dialog; the worker thread is not interrupted.
	 */
	public void stopProcess(){
		closeProcessProgress();
	}
	
	@Override
	public void doRefresh(){
		File rootLogFilesFolder = FileFunctions.getRootLogFilesFolder();
		File lfolder = FileFunctions.getLogFilesFolder();
		File metadataFile = new File(lfolder, "metadata.txt");
		File metadataFile1 = new File(rootLogFilesFolder, "metadata.txt");
		if(metadataFile.exists()) metadataFile.delete();
		if(_showLogFolder && metadataFile1.exists())
			metadataFile1.delete();
		
		super.doRefresh();
	}

	/**
	 * Chooses, in order: the path in the folder text view if it is an existing directory, then the
	 * log files folder, then external storage.
	 */
	public File getStoreFolder() {
		File lfolder = null;
		TextView folderTextView = getFolderTextView();
		if(folderTextView!=null){ 
			String path = folderTextView.getText().toString();
			if(path!=null && path.length()>0){
				lfolder = new File(path);
				if(lfolder.exists() && lfolder.isDirectory()){
					//include into path
				}
				else 
					lfolder = null; //not include into path
			}
		}
		
		if(lfolder==null)
			lfolder = FileFunctions.getLogFilesFolder();
		
		if( lfolder==null || !lfolder.exists() || !lfolder.isDirectory() )
			lfolder = Environment.getExternalStorageDirectory();

		return lfolder;
	}
	
	/**
	 * onCreate and onResume each start a read: synchronized, so the second waits until the first
	 * has written metadata.txt and then reads it whole (both give the same list).
	 */
	@Override
	public synchronized List<ListItem> updateItemList(){
		// Entries from the log folder come first, followed by those from the root folder when
		// _showLogFolder is set.
		File rootLogFilesFolder = FileFunctions.getRootLogFilesFolder();
		File lfolder = FileFunctions.getLogFilesFolder();
		List<ListItem> logFileNames = new ArrayList<ListItem>();
		
		updateFilesInFolder(lfolder, logFileNames);
		if(_showLogFolder)
			updateFilesInFolder(rootLogFilesFolder, logFileNames);
		
		return logFileNames;
	}
	
	/**
	 * Appends this folder's entries to logFileNames, using and maintaining the folder's
	 * metadata.txt cache; a null folder or list leaves everything unchanged.
	 */
	public void updateFilesInFolder(File lfolder, List<ListItem> logFileNames){

		if(lfolder==null || logFileNames==null)
			return;
		
		File lfiles[] =  lfolder.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
								
				// The extension keeps its dot and is lowercased: "BASE.JPS" gives ".jps", while a
				// name such as ".jps" (dot at index 0) has no extension and is rejected.
				String lfilename = filename.toLowerCase(Locale.getDefault());
				
				String ext = "";
				if(lfilename.lastIndexOf('.')>0)
					ext = lfilename.substring(lfilename.lastIndexOf('.'));				
				if(ext.equals(".jps"))
					  return true; 
				
				// RINEX observation files: .NNo
				if(ext.length()==4){
					char oo1 = ext.charAt(1);
					char oo2 = ext.charAt(2);
					char oo3 = ext.charAt(3);
					// ".21o" passes: two digits followed by 'o'.
					boolean isRinex = oo1 >= '0' && oo1 <= '9' && oo2 >= '0' && oo2 <= '9' && (oo3 == 'o' || oo3 == 'O');					
					
					if(isRinex)
						return true;	
				}
				
				return false;
				
			}
		});

		File metadataFile = new File(lfolder.getPath(), "metadata.txt");
		boolean needToUpdate = false;
		// With no cache, every matching file is parsed, and the result is written out below.
		if (!metadataFile.exists()) {
			needToUpdate = true;

			if(lfiles!=null){
				for (File logfile : lfiles) {
					JPSFileParser jps2Rin = new JPSFileParser(logfile.getPath());
					FileMeta logFileMetadata = jps2Rin.getMatadata();
					logFileNames.add(logFileMetadata);
				}	
			}
		}
		else{
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			boolean readOk = false;
			// Remembers where this folder's entries begin, so a failed read discards only them and
			// keeps entries from a folder read earlier.
			int startSize = logFileNames.size();
			try {
				fis = new FileInputStream(metadataFile.getPath());
				// Every class in metadata.txt must pass isMetadataClass, and proxy classes are
				// always refused. A refused class throws InvalidClassException, which is caught
				// below, so the folder's files are then parsed afresh and the cache is rewritten.
				ois = new ObjectInputStream(fis) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!isMetadataClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "Unexpected class in metadata file");
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in metadata file");
					}
				};
				Object object = ois.readObject();
				// Cached entries are matched to current files by absolute path, so entries for
				// deleted files are dropped. A file missing from the cache is parsed and forces
				// the cache to be rewritten.
				if (object instanceof ArrayList) {
					ArrayList<FileMeta> fileMetadatums = (ArrayList<FileMeta>) object;
					if(lfiles!=null){
						for (File logfile : lfiles) {
							String logfileFullPath = logfile.getAbsolutePath();
							boolean exists = false;
							for (FileMeta logFileMetadata : fileMetadatums) {
								if(logFileMetadata.fullName != null && logFileMetadata.fullName.getAbsolutePath().equals(logfileFullPath)){
									exists = true;
									logFileNames.add(logFileMetadata);
									break;
								}
							}
							if(!exists){
								JPSFileParser jps2Rin = new JPSFileParser(logfile.getPath());
								FileMeta logFileMetadata = jps2Rin.getMatadata();
								logFileNames.add(logFileMetadata);
								needToUpdate = true;
							}
						}
					}
				}
				readOk = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidClassException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}
			// On any read failure, the partial entries are removed, every file is parsed again and
			// the cache is rebuilt.
			if (!readOk) {
				logFileNames.subList(startSize, logFileNames.size()).clear();
				needToUpdate = true;
				if(lfiles!=null){
					for (File logfile : lfiles) {
						JPSFileParser jps2Rin = new JPSFileParser(logfile.getPath());
						logFileNames.add(jps2Rin.getMatadata());
					}
				}
			}
		}
		
		if(needToUpdate){
			FileOutputStream fileOutput = null;
			ObjectOutputStream objectOutput = null;
			try {
				fileOutput = new FileOutputStream(metadataFile.getPath());
				objectOutput = new ObjectOutputStream(fileOutput);

				// The whole list is written, including any entries appended by an earlier folder.
				objectOutput.writeObject(logFileNames);
				objectOutput.close();
				fileOutput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (objectOutput != null) {
					try {
						objectOutput.close();
					} catch (IOException e) {
					}
				}
				if (fileOutput != null) {
					try {
						fileOutput.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		// Attaches a ReceiverFileInfo with path, size, time and processing status to each FileMeta
		// entry across the list; directories and names not ending in ".jps", "o" or "O" are
		// skipped.
		Iterator<ListItem> iterator = logFileNames.iterator();
		while (iterator.hasNext()){
			ListItem rfi0 = iterator.next();
			if(rfi0 instanceof FileMeta){
				FileMeta rfi = ((FileMeta)rfi0);
				File fullName = rfi.fullName;
				
				boolean jpsFile = fullName.getName().endsWith(".jps");
				boolean rinexFile = fullName.getName().endsWith("O") || fullName.getName().endsWith("o");
			
				if(fullName.isDirectory())
					continue;
				
				if(!(jpsFile || rinexFile))
					continue;
				
				ReceiverFileInfo recieverFile = new ReceiverFileInfo();
				recieverFile.filename = fullName.getAbsolutePath();	
				recieverFile.filesize = fullName.length();
				// The time is the file's modification time in whole seconds, minus a fixed offset,
				// stored as text.
				recieverFile.filetime = ""+(fullName.lastModified()/1000-946684800);	
				recieverFile.selected = false;
				recieverFile.status = isFileProcessed(recieverFile);	

				rfi.rfi = recieverFile;
			}
		}
	}

	/**
	 * Array names are unwrapped before the check: "[[I" passes as a primitive array, and
	 * "[Ljava.lang.String;" is reduced to "java.lang.String". Other names pass only if they are
	 * java.io.File or lie under com.eldenia., java.lang. or java.util.
	 */
	private static boolean isMetadataClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
			dims++;
		if (dims > 0) {
			String element = name.substring(dims);
			if (element.length() == 1)
				return "BCDFIJSZ".indexOf(element.charAt(0)) >= 0;
			if (!element.startsWith("L") || !element.endsWith(";"))
				return false;
			name = element.substring(1, element.length() - 1);
		}
		if (name.equals("java.io.File"))
			return true;
		return name.startsWith("com.eldenia.") || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {			   
		// Dropping the handler makes later worker messages and progress updates no-ops until
		// onResume creates a new one.
		closeProcessProgress();
		_processHandler=null;				   
		super.onSaveInstanceState(outState);
	}

	/**
	 * Does nothing if a dialog is already open. Progress is measured in bytes: the maximum is the
	 * file size cast to int.
	 */
	public final void showProcessProgress(String processFilename, long filesize) {
		if (_processProgressDialog == null) {
			_processProgressDialog = new ProgressDialog(this); 
			_processProgressDialog.setTitle(__("Analyzing..."));
			_processProgressDialog.setCanceledOnTouchOutside(false);
			_processProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			_processProgressDialog.setOnCancelListener(this);
			_processProgressDialog.setCancelable(false);
			_processProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							_isProcessCanceled = true;
							dialog.dismiss();
						}

					});
			_isProcessCanceled = false;
			_processProgressDialog.setMessage(String.format(__("Looking for antenna info in file %s"), processFilename));
			_processFileSize = filesize;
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
	public void onCancel(DialogInterface arg0) {
		_isProcessCanceled = true;
	}
	
	@Override
	public boolean isCanceled() {
		return _isProcessCanceled;
	}

	@Override
	public void progressPercent(long value) {
		// The value is passed on as a byte offset, not as a percent.
		progress((int)value);		
	}
	
	/**
	 * For a 1000-byte file, offset 250 gives 25%. Offsets 250 to 259 then post only once, unless
	 * more than 2 seconds pass. The message carries the offset, not the percent.
	 */
	public void progress(int offset) {
		if (_processHandler != null) {

			int percent;
			if (_processFileSize > 0) {
				percent = (int) (100 * (double) offset / (double) _processFileSize);
			} else
				percent = 0;

			long t = System.currentTimeMillis();

			if ((percent != _previousProgressPercent) || (Math.abs(t - _previousProgressUpdateTime) > 2000)) {

				_previousProgressUpdateTime = t;
				Log.d("filelist", "percent:"+percent);
				_previousProgressPercent = percent;

				Message msg = Message.obtain(_processHandler, 2, "" + offset);
				if (msg != null)
					msg.sendToTarget();
			}
		}
	}
	

	@Override
	public void progressMax(long total) {}	
	@Override
	public void progressText(String msg0){}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the Hybrid RTK screen (request 113) with RESULT_OK and no data also
		// closes this screen.
		if( requestCode==113 && resultCode==RESULT_OK && data==null )
			onBackPressed();
	}
	
	@Override
	public void closeActivity(){
		super.closeActivity();
		stopProcess();
		_processHandler=null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	@Override
	public String getConvertAndFormatXml() {
		return "";
	}
	

	@Override
	public View getListViewScroll() {
		return null;
	}	
}
