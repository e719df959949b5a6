/*
 * Manages the feature codes of the current JobDB job: it shows them in a sortable, searchable
 * list, opens CodeActivity to add or edit one, deletes one, filtered, selected or all codes, and
 * imports or exports code files. Import and export share one flow. A format dialog stores the
 * chosen position in _format, and a file chooser returns a path. A worker thread then runs the
 * matching importer or exporter with this activity as its CodeImportExportListener, reporting
 * through updatePercent, polling isCanceled and ending in importOrExportCompleted. _format,
 * _isCanceled, _percent, _progress and _importResult are shared between the UI thread and that
 * worker.
 */
package com.eldenia.storage.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureCodeLibrary;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.codes.CodeImportExportListener;
import com.eldenia.storage.codes.CodeTextImporterExporter;
import com.eldenia.storage.codes.FCLImporterExporter;
import com.eldenia.storage.codes.FXLImporterExporter;
import com.eldenia.storage.codes.JCLImporterExporter;
import com.eldenia.stringparcer.ImportPointsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CodesActivity extends ListWithSortAndSearchActivity implements CodeImportExportListener{
	public boolean fromHomeScreen = false;
	public boolean isNewJob = true;
	public boolean _isReadFromReceiverAndReturn = false;
	
	/**
	 * ADD_ACTIVITY_CODE, IMPORTCODE_CODE and EXPORT_FILE_CHOOSER route results in
	 * onActivityResult. The import file chooser uses 1024, which is not handled there, because its
	 * path comes back through the ChooserRunnable set on FileChooserActivity.
	 */
	public final int ADD_ACTIVITY_CODE = 20;
	public final int IMPORTCODE_CODE = 21;
	
	/**
	 * Job code libraries loaded in onCreate. Spinner position n (n ≥ 1) shows the name of entry
	 * n-1, because position 0 is "All Codes".
	 */
	public ArrayList<FeatureCodeLibrary> _libraries;
	/**
	 * Position picked in the import or export format dialog. The two dialogs number formats
	 * differently, so 2 means CSV for import but the JLC file for export.
	 */
	public int _format;

	/**
	 * Progress dialog of the running import or export. It is null when none is shown, which
	 * updatePercent and importOrExportCompleted check.
	 */
	public ProgressDialog  _progress;
	/**
	 * Last percentage pushed to _progress, used to throttle updates.
	 */
	public int _percent;
	/**
	 * Set by the progress dialog's Cancel and read through isCanceled by the worker and the
	 * importers and exporters. It is reset to false before each run.
	 */
	public boolean _isCanceled = false;
	/**
	 * Summary text set by the import worker. When non-empty it takes precedence over the generic
	 * OK or error message.
	 */
	public String _importResult;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_codes);

		JobDB myjob = JobDB.getInstance();
		
		_libraries = myjob.getCodeGroups();
		
		ArrayList<String> libraries = new ArrayList<String>();
		// Fixed first entry, so library names start at spinner position 1. When getCodeGroups
		// returns null, this is the only entry.
		libraries.add(__("All Codes"));
		
		if (_libraries != null) {
			for(FeatureCodeLibrary it : _libraries){
				libraries.add(it.name);
			}
		}
		setSpinnerAdapter((Spinner)findViewById(R.id.spinnerLibraries), libraries);

		View addfab = findViewById(R.id.buttonAddFab);
		// The FAB is optional in the layout. When it is absent, adding is reached only through the
		// menu item.
		if (addfab != null) {
			addfab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					addCode();
				}
			});
		} 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.codes);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_import) {
			startCodeImport();
		}
		if (item.getItemId() == R.id.action_export) {
			startCodeExport();
			return true;
		}
		if (item.getItemId() == R.id.action_add) {
			addCode();
			return true;
		}
		if (item.getItemId() == R.id.action_delete_all) {
			askToDeleteAllCodes();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_up, 3),
				new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_up, 6),
		};
	}
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, -2),
				new SortImageButtonItem(R.string.string_time_sort, R.drawable.image_sort_time_down, -3),
				new SortImageButtonItem(R.string.string_count_sort, R.drawable.image_sort_size_down, -6),
		};
	}
	
	
	public final int EXPORT_FILE_CHOOSER = 23;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful add or edit returns without calling super. Other results for this code fall
		// through to the superclass.
		if (requestCode == ADD_ACTIVITY_CODE) {
			if(resultCode == RESULT_OK) {
				return;
			}
		} 
		
		if (requestCode == EXPORT_FILE_CHOOSER) {
			if(resultCode == RESULT_OK){  
				// The chooser returns the chosen path in FILE_SELECTED, and data is read only on
				// RESULT_OK.
				String filePath = data.getStringExtra("FILE_SELECTED");  
				data.getBooleanExtra("FILE_SHARING", false);
				exportFile(filePath);
				return;
			}
		}

		if (requestCode == IMPORTCODE_CODE) {
			if(resultCode == RESULT_OK){  

				int total = 0;

				// Codes parsed by ImportPointsActivity are read from its static result. Entries
				// that are null or not FeatureCode are skipped, and total counts only codes that
				// storeCode accepted: 10 entries with 2 rejected give "Imported 8 codes".
				ArrayList array = ImportPointsActivity.getResultArray();
				if (array != null) {
					JobDB myjob = JobDB.getInstance();
					for (int i = 0; i < array.size(); i++) {
						Object obj = array.get(i);
						if (obj != null) {
							if (obj instanceof FeatureCode) {
								FeatureCode code = (FeatureCode)obj;
								boolean isOK = myjob.storeCode(code);
								if (isOK) total++;
							}
						}
					}

				}
				Toast.makeText(this, String.format("Imported %d codes", total), Toast.LENGTH_LONG).show();
				return;
			}
		} 

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public List<ListItem> updateItemList(){
		// Loads every code of the job regardless of the library spinner. The list holds
		// FeatureCode objects, which later handlers cast back from ListItem.
		JobDB db = JobDB.getInstance();
		ArrayList<FeatureCode> codes = db.getCodes(); 
		return ListConverter.convertToListItemArrayList(codes);
	}

	@Override
	public String getItemName() {
		return __("Code");
	}
	@Override
	public String getItemsName() {
		return __("Codes");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {
		// The activity itself is passed as the click listener for the rows' action buttons.
		return new CodesListAdapter(this,  items, this);
	}

	@Override
	public ListView getListView() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText)findViewById(R.id.inputSearch);
	}

	@Override
	public View getListViewScroll() {
		return null;
	}
	
	@Override
	public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
		{
			action_names.add(String.format(__("Edit Code %s"),item.getName()));
			action_ids.add(9);
		}
		
		FeatureCode code = (FeatureCode )item;
		{
			action_names.add(String.format(__("Delete Code %s"),item.getName()));
			action_ids.add(3);
		}
		
		int alls = _adapter.getAllItems().size();
		int fils = _adapter.getItems().size();
		// Offered only when a search narrows the list: 40 codes with 12 shown give "Delete 12
		// filtered Codes (of 40)".
		if ( alls != fils){
			action_names.add(String.format(__("Delete %1$d filtered Codes (of %2$d)"),fils, alls));
			action_ids.add(5);
		}	
		// Offered only in check-mark mode with at least one row selected.
		if (_adapter.isCheckMark() ){
			int selected = _adapter.getSelectedItems().size();
			if (selected > 0) {
				action_names.add(String.format(__("Delete %1$d selected Codes (of %2$d)"),selected, alls));
				action_ids.add(6);
			}
		}
		
		action_names.add(__("Close"));
		action_ids.add(7);
	}
	
	@Override
	public void doMenuActionClicked(int action_id, ListItem item) {
		// The cast runs before the switch, so item must be a FeatureCode for every id.
		FeatureCode code = (FeatureCode)item;
		
		switch (action_id) {
		case 3:
			askToDeleteOneItem(item);
			break;
		case 5:
			askToDeleteAllFiltered();
			break;
		case 6:
			askToDeleteAllSelected();
			break;
		case 9:
			editCode(code);
			break;
		default:
		}
	}
	

	public void editCode(FeatureCode code ) {
		Intent startIntent = new Intent(this, CodeActivity.class); 
		
		// CodeActivity is given the code by name only. addCode omits this extra.
		startIntent.putExtra("Code", code.name);
		
		startActivityForResult(startIntent, ADD_ACTIVITY_CODE);
	}
	
	public void addCode() {
		Intent startIntent = new Intent(this, CodeActivity.class); 

		startActivityForResult(startIntent, ADD_ACTIVITY_CODE);
	}
            
	public void askToDeleteAllCodes() {
		// The dialog counts all items, matching the confirmed action that goes through
		// doDeleteAllItems.
		List<ListItem> all = _adapter.getAllItems();
		if (all.size() == 0 ) all = _adapter.getAllItems();
		// With no codes a toast is shown and no dialog opens.
		if (all.size() == 0 ) {
			Toast.makeText(this, __("No codes to delete!"), Toast.LENGTH_SHORT).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(	String.format(__("Delete all %s"), getItemsName()));
		builder.setMessage(	String.format(__("Do you want to delete all %1$d %2$s?"),all.size(), getItemsName() ) );

		builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Deletion happens only on confirmation, and the toast follows once
				// doDeleteAllItems has returned.
				doDeleteAllItems();
				Toast.makeText(CodesActivity.this, String.format(__("All %s were deleted"), getItemsName()), Toast.LENGTH_LONG).show();
				_adapter.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	public void doDeleteAllItems() {
		JobDB myjob = JobDB.getInstance();
		// Removes every code of the job in one call, then doRefresh updates the list.
		myjob.deleteAllCodes();

		doRefresh();
	}

	
	public void startCodeImport() {
		// Dialog positions are passed on as the import format. Positions 2 and 3 go to
		// ImportPointsActivity; the rest go to importFile, which keeps the position in _format.
		final CharSequence items[] = new CharSequence[] {
				__("XML file *.xml"), 
				__("JustinLink classificator *.jlc"), 
				__("CSV file *.csv"), 
				__("Text file *.txt"), 
				__("Carlson FCL *.fcl"), 
				__("Trimble FXL *.fxl"),
				__("DBF File *.dbf"),
				__("Text file group *.*")
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Select Format"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 2 || which == 3) {
					// CSV and text files go through the generic point importer
					Intent startIntent = new Intent(CodesActivity.this, ImportPointsActivity.class); 
					// ImportPointsActivity is told which class to build and which extension to
					// read. Its parsed codes are collected in onActivityResult under
					// IMPORTCODE_CODE.
					startIntent.putExtra("ClassType", FeatureCode.class.getName());
					startIntent.putExtra("Format", (which == 2) ? ".csv" : ".txt");	
					startIntent.putExtra("CodeImport", true);
					startActivityForResult(startIntent, IMPORTCODE_CODE);
				}
				else {
					importFile(which);
				}
				
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public void importFile(int which) {
		// Set here because the worker thread reads it only later, after a file is chosen.
		_format = which;
		Intent startIntent = new Intent(this, FileChooserActivity.class);
		ArrayList<String> extentions = new ArrayList<String>();
		// Positions follow startCodeImport's list. Any other value leaves the extension list
		// empty.
		switch(which) {
			case 0:
				extentions.add(".xml");
				break;
			case 1:
				extentions.add(".jcl");
				break;
			case 2:
				extentions.add(".csv");
				break;
			case 3:
				extentions.add(".txt");
				break;
			case 4:
				extentions.add(".fcl");
				break;
			case 5:
				extentions.add(".fxl");
				break;
			case 6:
				extentions.add(".dbf");
				break;
			case 7:
				extentions.add(".*");
				break;
		}
		startIntent.putStringArrayListExtra("EXTENSIONS", extentions);  
		startIntent.putExtra("InitialFolder", FileFunctions.getCodesFolder().getAbsolutePath());
		
		// The chosen path arrives through this callback, which is registered on
		// FileChooserActivity before the chooser starts.
		FileChooserActivity.ChooserRunnable run = new FileChooserActivity.ChooserRunnable() {
			@Override
			public void chooseFile(String path) {
				// Cancel flag and progress are reset for every run, so an earlier cancel does not
				// stop this one.
				_isCanceled = false;
				_percent = 0;
				final File file = new File(path);
				// A missing file is reported at once, with no worker thread or progress dialog.
				if(!file.exists()) {
					_importResult = __("File doesn't exist!");
					importOrExportCompleted(true);
				}
				else {
					_progress = new ProgressDialog(CodesActivity.this);
					_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					_progress.setTitle(__("Import"));
					_progress.setMessage(__("Importing..."));
					// Cleared so the summary reflects only this run.
					_importResult = "";
					Thread t =  new Thread(new Runnable() {
						@Override
						public void run() {
							ArrayList<FeatureCode> importedCodes = new ArrayList<FeatureCode>();
							// Importers fill importedCodes and call back updatePercent and
							// isCanceled on this activity while reading.
							switch(_format) {
								case 1: {
									JCLImporterExporter importexport = new JCLImporterExporter();
									importexport.doImport(file, importedCodes, CodesActivity.this);
								}
								break;
								case 2:
								case 3: {
									CodeTextImporterExporter importexport = new CodeTextImporterExporter(true, true);
									importexport.doImport(file, importedCodes, CodesActivity.this);
								}
								break;
								case 4: {
									FCLImporterExporter importexport = new FCLImporterExporter();
									importexport.doImport(file, importedCodes, CodesActivity.this);
								}
								break;
								case 5: {
									FXLImporterExporter importexport = new FXLImporterExporter();
									importexport.doImport(file, importedCodes, CodesActivity.this);
								}
								break;
								default:
									// No importer reads this format, so nothing is reported as imported.
									importOrExportCompleted(false);
									return;
							}
							// Codes are stored one by one, and a code whose name already exists in
							// the job is skipped. Cancel stops storing at the next code: 50 read
							// with 5 already present store 45.
							JobDB db = JobDB.getInstance();
							int total = 0;
							for(FeatureCode f : importedCodes) {
								if(isCanceled()) break;
								FeatureCode c = db.findCode(f.name);
								if(c == null && db.storeCode(f))
									total++;
							}
							// This text wins over the isOK message in importOrExportCompleted.
							_importResult = String.format(__("Successfully imported %d code"), total);
							importOrExportCompleted(true);
						}
					});
					
					// This Cancel sets _isCanceled so importers stop and no further codes are stored.
					_progress.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							_isCanceled = true;
							dialog.dismiss();
						}
					});
					// The dialog is shown before the thread starts so progress updates have a
					// target.
					_progress.show();
					t.start();
				}
			}
		};
		
		FileChooserActivity.setCompletion(run);
		startActivityForResult(startIntent, 1024);
		
	}
	
	public void startCodeExport() {
		final CharSequence items[] = new CharSequence[] {
				__("XML file *.xml"),
				__("XML JustinLink classificator *.xml"),
				__("JustinLink classificator *.jlc"),
				__("CSV file *.csv"),
				__("Text (N,code,description) *.txt"), 
				__("Text (code,description) *.txt"), 
				__("Text (code only) *.txt"), 
				__("Carlson FCL *.fcl"),
				__("Trimble FXL *.fxl"),
				__("DBF File *.dbf"),
			};
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Select Format"));
		// Choosing a position closes the dialog at once and moves on to the file chooser.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exportFormat(which);
				dialog.dismiss();
			}
		});
		builder.show();
	}

	public void exportFormat(int which) {
		// Kept for doExport's worker, which maps the position to an exporter.
		_format = which;
		Intent startIntent = new Intent(this, FileChooserActivity.class);
		ArrayList<String> extentions = new ArrayList<String>();
		// Positions 0 and 1 both offer .xml, and 4 to 6 all offer .txt. The text variant is told
		// apart later only by _format.
		switch(which) {
			case 0:
			case 1:
				extentions.add(".xml");
				break;
			case 2:
				extentions.add(".jcl");
				break;
			case 3:
				extentions.add(".csv");
				break;
			case 4:
			case 5:
			case 6:
				extentions.add(".txt");
				break;
			case 7:
				extentions.add(".fcl");
				break;
			case 8:
				extentions.add(".fxl");
				break;
			case 9:
				extentions.add(".dbf");
				break;
			default:
				extentions.add(".*");
				break;
		}
		startIntent.putStringArrayListExtra("EXTENSIONS", extentions);  
		startIntent.putExtra("InitialFolder", FileFunctions.getCodesFolder().getAbsolutePath());
		// Opens the chooser as a save dialog. The suggested file name is the name of the codes
		// folder itself.
		startIntent.putExtra("SaveDialog", true);
		startIntent.putExtra("PreferredFileName", FileFunctions.getCodesFolder().getName());
		startActivityForResult(startIntent, EXPORT_FILE_CHOOSER);
	}
	
	public void exportFile(String filePath) {
		// Resets the shared cancel and progress state before each export.
		_isCanceled = false;
		_percent = 0;
		File file = new File(filePath);
		doExport(file);
	}
	
	public void doExport(final File exportFile) {
		_progress = new ProgressDialog(this);
		_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_progress.setTitle(__("Export"));
		_progress.setMessage(__("Exporting..."));
		_importResult = "";
		Thread t =  new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOK = false;
				JobDB job = JobDB.getInstance();
				// Exports every code of the job. _importResult was cleared above, so the summary
				// depends only on isOK and cancel.
				ArrayList<FeatureCode> codes = job.getCodes();
				switch (_format) {
				// Positions 1 and 2 use the same JustinLink exporter, so only the extension chosen
				// in exportFormat differs.
				case 1: //JustinLink classifier as .xml
				case 2: { //jcl
					JCLImporterExporter importexport = new JCLImporterExporter();
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				case 3: //csv
				case 4: {	//txt
					// Text variants differ only in constructor flags: (true, true) for positions 3 and 4,
					// N,code,description; (false, true) for code,description; (false, false) for
					// code only.
					CodeTextImporterExporter importexport = new CodeTextImporterExporter(true, true);
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				case 5: {
					CodeTextImporterExporter importexport = new CodeTextImporterExporter(false, true);
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				case 6: {
					CodeTextImporterExporter importexport = new CodeTextImporterExporter(false, false);
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				case 7: { //fcl
					FCLImporterExporter importexport = new FCLImporterExporter();
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				case 8: { //fxl
					FXLImporterExporter importexport = new FXLImporterExporter();
					isOK = importexport.doExport(codes, exportFile, CodesActivity.this);
					break;
				}
				}
				// Reached after every switch case, so the progress dialog is closed and the list
				// refreshed whether or not the export succeeded.
				importOrExportCompleted(isOK);
			}
		});
		
		_progress.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				_isCanceled = true;
				dialog.dismiss();
			}
		});
		_progress.show();
		t.start();
	}
	
	@Override
	public void updatePercent(double percent) {
		// Updates are throttled to steps of more than 5 points, and the stored value is truncated.
		// With _percent at 10, 15.5 is posted as 15, while exactly 15 is dropped.
		if(percent - _percent > 5) {
			_percent = (int)percent;
			// Called from the worker thread, so the dialog update is posted to the UI thread.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(_progress != null)
						_progress.setProgress(_percent);
				}
			});
		}
	}

	@Override
	public boolean isCanceled() {
		return _isCanceled;
	}
	
	public void importOrExportCompleted(final boolean isOK) {
		// Called from worker threads, so all UI work is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		            if (_progress != null) {
		            _progress.dismiss();
		            _progress = null;
            }

            // Precedence: a non-empty _importResult, then "Imported OK" or "Imported with errors"
            // by isOK. A cancel replaces any of them.
            String summary = "";
            if (_importResult != null && _importResult.length()>0)
							summary = _importResult;
            else if(isOK)
            		summary = __("Imported OK");
            else 
            		summary = __("Imported with errors");
            	
            if(isCanceled())
            		summary = __("Canceled by user");

            Toast.makeText(CodesActivity.this, summary, Toast.LENGTH_LONG).show();
            // Refreshes the list after every run, including failed and canceled ones.
            doRefresh();
		    }
		});
	}
}
