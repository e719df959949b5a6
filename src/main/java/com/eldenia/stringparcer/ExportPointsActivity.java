/*
 * Lets the user map the columns of a delimited text export to attributes of a list of objects,
 * preview up to 100 rows, and write the result to a chosen file. The caller stores the objects
 * statically through setObjectsForExport and names their class in the "ReflectionClass" Intent
 * extra. reflectClass turns that class's @AttrExport methods into reflectionMap, whose keys fill
 * the column spinners. getTextForField renders one cell and is shared by the preview (fillColumn)
 * and by exportTable, which runs on a worker thread and reports through _progressHandler.
 * reflectionClassMutex guards reflectionClass and reflectionMap, which both threads use.
 */
package com.eldenia.stringparcer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.importexport.IAdditionalInfo;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExportPointsActivity extends JavadActivity {
	/**
	 * Set by setObjectsForExport; read only in getTextForField. It turns a Double from a
	 * "Correction Source ..." column into text, and null skips that lookup.
	 */
	public static IAdditionalInfo _additionalInfo = null;
	/**
	 * Objects to export, one or more output lines each. The list is static so it can be set before
	 * the activity starts. updateTableView treats null as zero rows, and closeActivity sets it to
	 * null.
	 */
	public static List<?> _objectArray = new ArrayList<Object>();
	/**
	 * Used only as a lock object. new String gives a distinct instance rather than the shared
	 * interned literal. The UI thread (picker, table build) and the export thread (objectToText)
	 * synchronize on it.
	 */
	public String reflectionClassMutex = new String("");
	/**
	 * Taken from the "ReflectionClass" extra in doDataBackground and passed to reflectClass again
	 * when the export CS changes.
	 */
	public String reflectionClassName = "";
	/**
	 * Read from the checkbox before export. getTextForField checks it together with a
	 * one-parameter getName method, to pass index 0 instead of the row number.
	 */
	public boolean iterateTrajNames = true;
	/**
	 * The ConvertAndFormat lat/lon format captured in onCreate; it is the initial selection.
	 */
	public LatLonFormat _originalCWSLatLonFormat;
	/**
	 * Column name (translated) mapped to a Field, Method or ChainMethod. reflectClass replaces the
	 * whole map, and its sorted keys become the spinner entries.
	 */
	public Map<String, Object> reflectionMap = new HashMap<String, Object>();
	/**
	 * Index 0 holds the regex built by createSymbolParcer and index 1 the comma-separated column
	 * names. Loaders pad it to at least two entries, so get(0) and get(1) can be read without
	 * checks.
	 */
	public ArrayList<String> parserLines = new ArrayList<String>();
	/**
	 * Class names from the "InheritanceClasses" extra. Their zero-argument getters are added to
	 * reflectionMap without overriding existing keys.
	 */
	public ArrayList<String> additionalClasses;
	public Class<?> reflectionClass;
	/**
	 * Long coordinate names of the current CWS. onActivityResult compares the first three against
	 * column names to decide whether multi-line rows are needed.
	 */
	public String[] cwsNames;
	/**
	 * Set by reflectClass for an ArrayList getter whose annotation has nestedArray set.
	 */
	public Method nestedMethod = null;
	/**
	 * Target CS for coordinate conversion and for the header line. It is null until chosen,
	 * restored from the saved GUID, or re-derived in onResume from the picker label.
	 */
	public CSGUID _selectedCS = null;
	/**
	 * Used by getTextForField through coordinateToStrings; set from the dialog, restored in
	 * onResume, or taken from ConvertAndFormat in onCreate.
	 */
	public LatLonFormat _selectedLatLonFormat = new LatLonFormat();
	
	/**
	 * Request code matched in onActivityResult for the save-file chooser.
	 */
	public final int FILE_CHOOSER = 1;
	/**
	 * Created for each export in onActivityResult; the handler reads it when progress and
	 * completion messages arrive.
	 */
	public ProgressDialog _progressDialog;
	/**
	 * Created lazily on the UI thread the first time an export starts; the worker thread posts to
	 * it.
	 */
	public Handler _progressHandler = null;

	/**
	 * Must run before the activity starts, because onCreate builds the preview from _objectArray.
	 * The cws argument is not stored.
	 */
	public static void setObjectsForExport(List<?> objectArray, ConvertAndFormat cws, IAdditionalInfo additionalInfo) {
		_objectArray = objectArray;
		_additionalInfo = additionalInfo;
	}

	/**
	 * Called from closeActivity so the static references do not outlive the screen.
	 */
	public static void clearObjectsForExport() {
		_objectArray = null;
		_additionalInfo = null;
	}

    /**
     * Wires the four pickers (lat/lon format, CS, column count, delimiter). Then doDataBackground
     * loads the reflection map and the saved format, and doDataForeground turns them into the
     * table; that order matters because the foreground step reads parserLines and reflectionMap.
     */
    @SuppressWarnings("unchecked")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_export);

        // Restoring saved data
        if (savedInstanceState != null) {
            // Only the CS GUID is restored here; the column format is restored from the same
            // bundle later, in doDataBackground.
            String selectedCSGuid = savedInstanceState.getString("CS", "");

            if (selectedCSGuid != "") {
                _selectedCS = new CSGUID(selectedCSGuid);
            }
        }

		// Builds the picker names in parallel with _cses, so the dialog's index selects both the
		// label and the GUID.
		final CSFavorites csFavorites = CSFavorites.getInstance();
		final ArrayList<CSGUID> _cses = csFavorites.getUserCSIDs();
		final ArrayList<String> csnames = new ArrayList<String>();
		for(int i=0; i < _cses.size(); ++i) {
			final CS cs = csFavorites.findOrAddCSFavorite(_cses.get(i));
			if (cs != null) {
				csnames.add(cs.name);
			} else {
				// Drops a GUID whose CS cannot be found and steps the index back, keeping csnames
				// and _cses aligned. For example, with [A, missing, C] the loop ends with [A, C].
				_cses.remove(i);
				--i;
			}
		}

		final ConvertAndFormat convertFmt = ConvertAndFormat.getInstance();
		_originalCWSLatLonFormat = convertFmt.getLatLonFormat();
		_selectedLatLonFormat = _originalCWSLatLonFormat;
		final String[] llFormatNames = getLatLonFormats();
		// getFormatAsInt is used as an index into the array from getLatLonFormats, so both must
		// use the same 0..2 order.
		String llFormatName = llFormatNames[_selectedLatLonFormat.getFormatAsInt()];
		((TextView) findViewById(R.id.tvLatLonFormat)).setText(llFormatName);
		findViewById(R.id.tvLatLonFormat).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);
						builder.setTitle(__("Choose Lat/Lon format"))
								.setItems(llFormatNames, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((TextView) findViewById(R.id.tvLatLonFormat)).setText(llFormatNames[which]);
										_selectedLatLonFormat = new LatLonFormat();
										// Index 0 gives DD_MM_SS_SSSS, 1 gives DDMM_MMMMMM and
										// anything else gives DD_DDDDD, matching the label order
										// in getLatLonFormats.
										_selectedLatLonFormat.format =
												(which == 0 ? LatLonFormat.LLFormat.DD_MM_SS_SSSS :
														(which == 1 ? LatLonFormat.LLFormat.DDMM_MMMMMM :
																LatLonFormat.LLFormat.DD_DDDDD));
										// Only values change, not columns, so cells are refilled
										// without rebuilding the spinners.
										updateTableValues();
									}
								});
						builder.show();
					}
				});

		// Set CS picker
		if (_selectedCS != null) {
			CS cs = csFavorites.findOrAddCSFavorite(_selectedCS);
			((TextView) findViewById(R.id.tvCSPicker)).setText(cs.name);
		} else {
			((TextView) findViewById(R.id.tvCSPicker)).setText(convertFmt.getCWS().name);
		}

		findViewById(R.id.tvCSPicker).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ExportPointsActivity.this);
						String[] csNames = new String[csnames.size()];
						csnames.toArray(csNames);
						builder.setTitle(__("Choose export CS")).setItems(csNames, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										((TextView) findViewById(R.id.tvCSPicker)).setText(csnames.get(which));
										_selectedCS = _cses.get(which);
										// Rebuilds reflectionMap under the lock, because the
										// export thread may be reading it. Coordinate column names
										// come from the CWS long names at rebuild time.
										synchronized (reflectionClassMutex) {
											reflectClass(reflectionClassName);
										}
										// The table is rebuilt from the new map keys, and
										// parserLines supplies the column selections to reapply.
										updateLatLonFormatVisibility();
										updateTableView();
									}
								});
						builder.show();
					}
				});

		// The entered text goes into tvNumColumns unchecked; updateTableView parses it and clamps
		// it to 1..100.
		findViewById(R.id.tvNumColumns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ExportPointsActivity.this);

				alert.setTitle(__("Enter Number Of Symbol"));

				// TYPE_CLASS_NUMBER keeps the input to digits, so parseInt normally sees a
				// non-negative value.
				final EditText edCols = new EditText(ExportPointsActivity.this);
				edCols.setHint(__("Columns Count"));
				edCols.setInputType(InputType.TYPE_CLASS_NUMBER);
				alert.setView(edCols);
				edCols.requestFocus();

				alert.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((TextView) findViewById(R.id.tvNumColumns)).setText(edCols.getText().toString());

						updateTableView();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(edCols.getWindowToken(), 0);
					}
				});

				alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(edCols.getWindowToken(), 0);
					}
				});

				AlertDialog ad_cols = alert.create();
				// SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog; both buttons hide
				// it again.
				ad_cols.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				ad_cols.show();
			}
		});

		// The delimiter is stored as "<text>". Every reader strips the angle brackets and maps
		// "tab", the two characters \t, or /t to a real tab character.
		findViewById(R.id.tvDelimSymbol).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(ExportPointsActivity.this);

				alert.setTitle(__("Enter Delimiter Symbol"));

				LinearLayout linearLayout = new LinearLayout(ExportPointsActivity.this);
				final EditText edDelim;
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				TextView textView = new TextView(ExportPointsActivity.this);
				textView.setText(__("\\t - tab"));
				textView.setPadding(10, 5, 5, 5);

				edDelim = new EditText(ExportPointsActivity.this);
				edDelim.setHint(__("Delimiter Symbol"));
				edDelim.setInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);

				linearLayout.addView(textView);
				linearLayout.addView(edDelim);
				alert.setView(linearLayout);
				edDelim.requestFocus();

				// An empty entry still yields "<>", which differs from the placeholder, so the
				// export check treats it as a chosen (empty) delimiter.
				alert.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						((TextView) findViewById(R.id.tvDelimSymbol)).setText(
								"<" + edDelim.getText().toString() + ">");
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(edDelim.getWindowToken(), 0);
					}
				});

				alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(edDelim.getWindowToken(), 0);
					}
				});

				AlertDialog ad_delim = alert.create();
				ad_delim.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				ad_delim.show();
			}
		});

        // Must run before doDataForeground, which reads parserLines.get(0) and the reflection map
        // this call prepares.
        doDataBackground(savedInstanceState);

		doDataForeground();
	}

    /**
     * Saves the CS GUID and the current column layout under "ExportFormat", which doDataBackground
     * prefers over lastExportFormat.txt on re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current activity state
        if (_selectedCS != null) {
            savedInstanceState.putString("CS", _selectedCS.guid);
        }

        // Child 0 of the table is always the spinner header row built by updateTableView.
        TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
        TableRow rowHeader = (TableRow) table.getChildAt(0);
        String names = "";

        // Each header spinner becomes one comma-terminated entry, with "< none >" saved as empty.
        // For example, Name, none, Height gives "Name,,Height,".
        for (int i = 0; i < rowHeader.getChildCount(); i++) {
            Spinner spinnerColumn = (Spinner) rowHeader.getChildAt(i);
            TextView selectedView = (TextView) spinnerColumn.getSelectedView();

            if (selectedView.getText().equals("< none >")) {
                names += ",";
            } else {
                names += selectedView.getText() + ",";
            }
        }

        // Replaces the names line in parserLines, so a rebuild in this instance keeps the current
        // selections.
        if (parserLines.size() > 1) {
            parserLines.remove(1);
            parserLines.add(names);
        }

        String delimLabel = ((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString();
        String delimiter = delimLabel.replaceAll("[<>]", "");
        if (delimiter.equals("tab") || delimiter.equals("\\t") || delimiter.equals("/t")) {
            delimiter = "\t";
        }
        // The label still holds the placeholder when no delimiter was chosen. In that case the
        // column count passed is 0 and createSymbolParcer saves an empty pattern.
        boolean hasDelimiter = !delimLabel.equals(__("Tap To Input Delimiter Symbol..."));
        // The returned list holds the regex and these names, the same two lines a format file
        // holds.
        ArrayList<String> lines = createSymbolParcer(
                delimiter, // delimiter
                hasDelimiter ? ((ViewGroup) table.getChildAt(0)).getChildCount() : 0, // num columns
                names // names
        );
        savedInstanceState.putStringArrayList("ExportFormat", lines);

        super.onSaveInstanceState(savedInstanceState);
    }

	/**
	 * button1 exports through a file chooser, button2 loads a saved profile, and button3 saves the
	 * current layout as a profile.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.button1) { // Export
			TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
			// One child means only the header row exists, so there are no data rows to export.
			if (tableLayout.getChildCount() < 2) {
				showToastLong(__("No data to Export"));
				return true;
			}

			// The placeholder label means no delimiter was ever entered.
			if (((TextView) findViewById(R.id.tvDelimSymbol)).getText().equals(__("Tap To Input Delimiter Symbol..."))) {
				showToastLong(__("Select a Delimiter Symbol"));
				return true;
			}

			// Read here and read again in onActivityResult; the later read is the one the export
			// uses.
			iterateTrajNames = ((CheckBox) findViewById(R.id.chIterateTrajectories)).isChecked();

			// The extras ask the chooser for a save dialog starting in the job folder, proposing
			// the job folder name, and offering these extensions.
			Intent fileChooser = new Intent(this, FileChooserActivity.class);
			ArrayList<String> exts = new ArrayList<String>();
			exts.add(".txt");
			exts.add(".sdr");
			exts.add(".asc");
			exts.add(".gsi");
			fileChooser.putStringArrayListExtra("EXTENSIONS", exts);
			fileChooser.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());
			fileChooser.putExtra("SaveDialog", true);
			fileChooser.putExtra("PreferredFileName", FileFunctions.getJobFolder().getName());
			
			startActivityForResult(fileChooser, FILE_CHOOSER);
			return true;
		}

		if (item.getItemId() == android.R.id.button2) { // Profiles
			// Profiles dialog.
			File dir = FileFunctions.getTSFormatsFolder();

			// Only .txt files in the formats folder are offered as profiles.
			String[] fileList = dir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".txt");
				}
			});

			final String[] exportTypes = { __("ASCII file *.txt"), __("AutoCad Drawing *.dxf") };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(__("Select Export Type"));
			final String[] finalFileList = fileList;
			builder.setItems(finalFileList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					File fileFormat = new File(FileFunctions.getTSFormatsFolder(), finalFileList[item]);
					// A profile file has the same two lines as parserLines; short files are padded
					// so get(0) and get(1) are safe.
					parserLines = FileFunctions.readLines(fileFormat);

					if (parserLines.size() < 1) {
						parserLines.add("");
					}

					if (parserLines.size() < 2) {
						parserLines.add("");
					}

					String delim = "";
					// The delimiter is the middle of the three characters after the first "*)".
					// For example, "([^;]*)[;]*([^;]*)" has "[;]" there, giving ";". Unlike
					// doDataForeground, a tab is shown here as the raw character.
					Pattern pattern = Pattern.compile("[*][)](.{3})");
					Matcher matcher = pattern.matcher(parserLines.get(0));
					final int count = matcher.groupCount();
					if (matcher.find()) {
						delim = String.valueOf(matcher.group(1).charAt(1));
					}

					if (!delim.equals("")) {
						((TextView) findViewById(R.id.tvDelimSymbol)).setText(delim);
					}

					// One "*)" closes each capture group, so the count is the column number: three
					// groups give 3.
					int numColumns = 0;
					Pattern pattern2 = Pattern.compile("[*][)]");
					Matcher matcher2 = pattern2.matcher(parserLines.get(0));
					while (matcher2.find()) {
						numColumns++;
					}

					if (numColumns > 0) {
						((TextView) findViewById(R.id.tvNumColumns)).setText(String.valueOf(numColumns));
					}

					// Rebuilds spinners and preselects them from the newly loaded names line.
					updateTableView();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			builder.create().show();
		} else if (item.getItemId() == android.R.id.button3) { // Add new profile...
			// Saves the delimiter, column count and current selections as a named profile in the
			// formats folder.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(__("Save This Export Profile As"));
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			alert.setView(input);
			alert.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String filename = input.getText().toString();
					// Any name already containing ".txt", wherever it appears, is left as typed.
					if (!filename.toLowerCase().contains(".txt")) {
						filename += ".txt";
					}

					// Same bracket stripping and tab mapping as the export path, so the saved
					// pattern uses the real delimiter.
					String delimiter = ((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString().replaceAll("[<>]", "");
					if (delimiter.equals("tab") || delimiter.equals("\\t") || delimiter.equals("/t")) {
						delimiter = "\t";
					}

					TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
					// Without data rows there is no header to read, so nothing is saved and no
					// message is shown.
					if (tableLayout.getChildCount() < 2) {
						return;
					}

					String names = "";
					TableRow rowHeader = (TableRow) tableLayout.getChildAt(0);
					for (int i = 0; i < rowHeader.getChildCount(); i++) {
						Spinner spinnerColumn = (Spinner) rowHeader.getChildAt(i);
						TextView selectedView = (TextView) spinnerColumn.getSelectedView();

						if (selectedView.getText().equals("< none >")) {
							names += ",";
						} else {
							names += selectedView.getText() + ",";
						}
					}

					// The header row's spinner count is the column count written into the pattern.
					createSymbolParcer(
							filename, 	// filename
							delimiter, 	// delimiter
							((ViewGroup) tableLayout.getChildAt(0)).getChildCount(), 	// num columns
							names 		// names
					);
				}
			});
			alert.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
		}

		// Home, like every other item, falls through to the base handler.
		if (item.getItemId() == android.R.id.home) { // Home
			// do nothing
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses platform button IDs as item IDs, which onOptionsItemSelected matches. Only Export is
	 * always shown as an action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.add(Menu.NONE, android.R.id.button1, Menu.FLAG_APPEND_TO_GROUP, __("Export"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		item = menu.add(Menu.NONE, android.R.id.button2, Menu.FLAG_APPEND_TO_GROUP, __("Profile"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(Menu.NONE, android.R.id.button3, Menu.FLAG_APPEND_TO_GROUP, __("new Profile"));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Handles the chosen save file. It snapshots the delimiter, column names and options into
     * ExportData, stores the layout as lastExportFormat.txt for the next launch, then writes the
     * file on a worker thread behind a progress dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case (FILE_CHOOSER):
                if (resultCode == RESULT_OK) {
                    final String selectedFileName = data.getStringExtra("FILE_SELECTED");
                    final boolean shareFile = data.getBooleanExtra("FILE_SHARING", false);
                    ArrayList<String> linesParcer = new ArrayList<String>();

                    // The delimiter is read from the label and normalised exactly as elsewhere:
                    // brackets removed, tab spellings turned into a tab.
                    String delimiter = ((TextView) findViewById(R.id.tvDelimSymbol)).getText().toString().replaceAll("[<>]", "");
                    if (delimiter.equals("tab") || delimiter.equals("\\t") || delimiter.equals("/t")) {
                        delimiter = "\t";
                    }

                    TableLayout table = (TableLayout) findViewById(R.id.tableLayout);
                    if (table.getChildCount() < 2) {
                        showToastLong(__("Too small columns!"));
                        return;
                    }

                    // Builds names exactly as onSaveInstanceState does, one comma-terminated entry
                    // per spinner.
                    String names = "";
                    TableRow rowHeader = (TableRow) table.getChildAt(0);
                    for (int i = 0; i < rowHeader.getChildCount(); i++) {
                        Spinner spinnerColumn = (Spinner) rowHeader.getChildAt(i);
                        TextView selectedView = (TextView) spinnerColumn.getSelectedView();

                        if (selectedView.getText().equals("< none >")) {
                            names += ",";
                        } else {
                            names += selectedView.getText() + ",";
                        }
                    }

                    // Stays empty only if parserLines has fewer than two lines.
                    String[] columnNames = new String[0];

                    if (parserLines.size() > 1) {
                        parserLines.remove(1);
                        parserLines.add(names);
                        // String.split drops trailing empty strings, so "Name,Height,," becomes
                        // [Name, Height]. Trailing "< none >" columns produce no cells, while
                        // inner ones stay as empty names.
                        columnNames = names.split("[,]");
                    }

                    // This file is what doDataBackground reads on the next launch when there is no
                    // saved state.
                    createSymbolParcer(
                            "lastExportFormat.txt",     // filename
                            delimiter,                  // delimiter
                            ((ViewGroup) table.getChildAt(0)).getChildCount(),   // num columns
                            names                       // names
                    );

                    // Multi-line output is enabled when a column is named like one of the first
                    // three CWS coordinate names.
                    boolean querryMultistring = false;
                    for (int i = 0; i < columnNames.length; i++) {
                        if (columnNames[i].equals(__(cwsNames[0])) || columnNames[i].equals(__(cwsNames[1])) || columnNames[i].equals(__(cwsNames[2]))) {
                            querryMultistring = true;
                        }
                    }

                    // Any ChainMethod in the map, selected or not, also enables multi-line output.
                    synchronized (reflectionClassMutex) {
                        Object[] parceredMethods = reflectionMap.values().toArray();
                        for (int i = 0; i < parceredMethods.length; i++) {
                            if (parceredMethods[i] instanceof ChainMethod) {
                                querryMultistring = true;
                            }
                        }
                    }

                    // write Header with names of columns
                    boolean shouldWriteHeader = ((CheckBox) findViewById(R.id.chHeadersExport)).isChecked();
                    // The checkbox is read on the UI thread so the worker thread never touches
                    // views.
                    iterateTrajNames = ((CheckBox) findViewById(R.id.chIterateTrajectories)).isChecked();

                    // Everything the worker needs from the UI is copied here before the thread
                    // starts.
                    final ExportData data1 = new ExportData();
                    data1.delimSymbol = delimiter;
                    data1.names = columnNames;
                    data1.shouldWriteHeader = shouldWriteHeader;
                    data1.querryMultistring = querryMultistring;
                    data1.namesString = names;

                    // The dialog is not cancelable; it is closed only by the what=2 message.
                    _progressDialog = new ProgressDialog(this);
                    _progressDialog.setMessage(__("Export..."));
                    _progressDialog.setProgressStyle(
                            ProgressDialog.STYLE_HORIZONTAL);
                    _progressDialog.setIndeterminate(true);
                    _progressDialog.setCancelable(false);
                    _progressDialog.show();
                    // The handler is built once on the UI thread and reused by later exports.
                    // what=1 carries a percent. what=2 closes the dialog; on success it shares the
                    // file or shows a toast and finishes the activity, otherwise it shows an error.
                    if (_progressHandler == null) {
                        _progressHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.what == 1) {   // percent
                                    Integer p = (Integer) msg.obj;
                                    ProgressDialog dlg = _progressDialog;
                                    if (dlg != null) {
                                        dlg.setProgress(p);
                                    }
                                } else if (msg.what == 2) {
                                    ProgressDialog dlg = _progressDialog;
                                    if (dlg != null) {
                                        dlg.dismiss();
                                    }

                                    if (msg.arg1 == 0) {
                                        showToastLong(__("Export failed!"));
                                        return;
                                    }

                                    if (shareFile) {
                                        ShareFile.share(ExportPointsActivity.this, new File(selectedFileName));
									} else {
                                        showToastLong(__("Export completed!"));
                                    }

                                    finish();
                                }
                            }
                        };
                    }
                    // The file is written off the UI thread. Message 2 is sent whatever
                    // exportTable returns, with its result in arg1, so the dialog closes either
                    // way.
                    Thread t = new Thread() {
                        public void run() {
                            final boolean ok = exportTable(selectedFileName, data1);
                            final Handler h = _progressHandler;
                            if (h != null) {
                                final Message m = Message.obtain(h, 2, ok ? 1 : 0, 0);
                                if (m != null) {
                                    m.sendToTarget();
                                }
                            }
                        }
                    };
                    t.start();
                }
                break;
        }
    }

	/**
	 * Returns the lowercase text after the last dot, or an empty string when there is no dot. For
	 * example, "a/b.TXT" gives "txt"; a dot in a folder name also counts, so "a.b/c" gives "b/c".
	 */
	public String getFileExtensionFromUrl(String url) {
		int dotIndex = url.lastIndexOf('.');
		if (dotIndex >= 0) {
			String extension = url.substring(dotIndex + 1);
			return extension.toLowerCase(); // Convert to lowercase for
											// case-insensitive comparison
		}
		return ""; // Return an empty string if no extension found
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The order of these labels is an index contract shared with the format dialog in onCreate,
	 * onResume and getFormatAsInt.
	 */
	public String[] getLatLonFormats() {
		String[] llFormatNames = {
				"DD\u00B0MM'SS.SSSSS\"",	/* 0 - DD_MM_SS_SSSS */
				"DD\u00B0MM.MMMMMM'",		/* 1 - DDMM_MMMMMM */
				"DD.DDDDD\u00B0",	/* 2 - DD_DDDDD */
		};
		return llFormatNames;
	}

	/**
	 * Re-derives the selections from the visible labels rather than trusting fields, then calls
	 * the base onResume.
	 */
	public void onResume() {
		// Matches the label against user CS names; if several share the name, the last one wins.
		TextView tv = (TextView) findViewById(R.id.tvCSPicker);
		if (!tv.getText().equals("")) {
			for (CS cs : CSFavorites.getInstance().getUserCSList()) {
				if (cs.name.equals(tv.getText())) {
					_selectedCS = cs.csid;
				}
			}
		}

		// Text matching none of the three labels leaves a fresh LatLonFormat with its default
		// format.
		TextView tvLatLonFormat = (TextView) findViewById(R.id.tvLatLonFormat);
		if (!tvLatLonFormat.getText().equals("")) {
			_selectedLatLonFormat = new LatLonFormat();
			final String[] llFormatNames = getLatLonFormats();
			if (tvLatLonFormat.getText().equals(llFormatNames[0])) {
				_selectedLatLonFormat.format = LatLonFormat.LLFormat.DD_MM_SS_SSSS;
			} else if (tvLatLonFormat.getText().equals(llFormatNames[1])) {
				_selectedLatLonFormat.format = LatLonFormat.LLFormat.DDMM_MMMMMM;
			} else if (tvLatLonFormat.getText().equals(llFormatNames[2])) {
				_selectedLatLonFormat.format = LatLonFormat.LLFormat.DD_DDDDD;
			}
		}

		super.onResume();
	}

	/**
	 * Immutable-in-practice snapshot handed to the export thread. names are the per-column map
	 * keys, namesString is the header line, and querryMultistring lets objectToText ask for
	 * several lines per object.
	 */
	public class ExportData {
		public String delimSymbol;
		public String namesString;
		public String[] names;
		public boolean shouldWriteHeader;
		public boolean querryMultistring;
	}
	
	/**
	 * Runs on the worker thread and returns false on any open, row-write or close failure. An
	 * existing file is deleted first, an optional header (CS name line, then namesString) is
	 * written, then one objectToText block per object.
	 */
	private boolean exportTable(final String selectedFileName, final ExportData exportData) {
		boolean isCorrect = true;

		// fix references to delimSymbol
		boolean delimIsComma = selectedFileName.endsWith(".CSV") || selectedFileName.endsWith(".csv");
		// Only a .csv or .CSV name with a comma delimiter counts, and then degree signs in every
		// row are replaced by spaces.
		delimIsComma = delimIsComma && exportData.delimSymbol != null && exportData.delimSymbol.equals(",");

		// open file for write
		File f = new File(selectedFileName);
		// The file is deleted even if opening the writer fails afterwards.
		if (f.exists()) {
			f.delete();
		}

		BufferedWriter buf = null;

		try {
			// A failed open returns false before anything is written; the handler then shows
			// "Export failed!".
			buf = new BufferedWriter(new FileWriter(f));

		} catch (IOException e1) {
			e1.printStackTrace();
			isCorrect = false;

			return isCorrect;
		}

		// Header write errors are printed but do not change the result.
		if (exportData.shouldWriteHeader) {
			try {
				CS cs = CSFavorites.getInstance().findOrAddCSFavorite(_selectedCS);
				if (cs != null) {
					buf.write(cs.name);
					buf.write("\n");
				}
				buf.write(exportData.namesString);
				buf.write("\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Starting at -1 means the first object sends nothing (0 is only 1.0 ahead). The next
		// message goes out once percent exceeds the last sent value by more than one; with 250
		// objects, i=1 (0.4%) sends 0.
		int prevPercent = -1;
		for (int i = 0; i < _objectArray.size(); i++) {
			final Handler h = _progressHandler;
			if (h != null) {
				double percent = i * 100.0 / _objectArray.size();
				if (percent - prevPercent > 1.0) {
					prevPercent = (int) percent;
					Message m = Message.obtain(h, 1, Integer.valueOf(prevPercent));
					if (m != null) {
						m.sendToTarget();
					}
				}
			}

			// Can contain several lines joined by newlines when the object reports a number of
			// entries.
			String row = objectToText(_objectArray.get(i), exportData);

			// fix min and sec dividers for csv
			if (delimIsComma) {
				// Stops at the first failed row but still closes the writer below.
				row = row.replace("\u00B0", " ");
			}

			try {
				buf.write(row);
				buf.write("\n");
			} catch (IOException e) {
				e.printStackTrace();
				isCorrect = false;
				break;
			}

		}

		// Close errors also mark the export as failed.
		try {
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
			isCorrect = false;
		}

		return isCorrect;
	}

	/**
	 * Builds one object's text from the column names. It returns "" when exportData, names or the
	 * delimiter is null. Every cell, including the last, is followed by the delimiter: [Name,
	 * Height] with ";" gives "P1;12.3;".
	 */
	public String objectToText(Object object, ExportData exportData) {
		if (exportData == null) {
			return "";
		}
		String[] names = exportData.names;
		if (names == null) {
			return "";
		}
		String delimSymbol = exportData.delimSymbol;
		if (delimSymbol == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		// Find out the number of rows through getNumberOfEntries.
		int numEntries = -1;

		// Held for the whole row build, because reflectionClass and reflectionMap may be replaced
		// by a CS change on the UI thread.
		synchronized (reflectionClassMutex) {
			// getNumberOfEntries is looked up on reflectionClass and invoked on the object; when
			// it is missing or its call throws, numEntries stays -1 and one line is produced.
			if (exportData.querryMultistring) {
				Method getNumberOfEntries = null;
				try {
					getNumberOfEntries = reflectionClass.getMethod("getNumberOfEntries");
				} catch (NoSuchMethodException e) {
					getNumberOfEntries = null;
				} catch (SecurityException e) {
					getNumberOfEntries = null;
				}

				if (getNumberOfEntries != null) {
					try {
						numEntries = (Integer) getNumberOfEntries.invoke(object);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}

			// N entries give N lines with row indexes 0..N-1. An object reporting 0 entries yields
			// an empty string, which exportTable still writes as an empty line.
			boolean isManyRows = numEntries >= 0;
			int numberOfRows = isManyRows ? numEntries : 1;

			// Lines after the first are prefixed with a newline, so the block ends without one and
			// exportTable adds the final newline.
			for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
				if (rowIndex == 0) {
					for (int position = 0; position < names.length; position++) {
						Object methodObject = reflectionMap.get(names[position]); // Field or Method
						String text = getTextForField(object, names[position], isManyRows, rowIndex);

						sb.append(text);
						sb.append(delimSymbol);
					}
				} else {
					sb.append("\n");

					for (int position = 0; position < names.length; position++) {
						String text = getTextForField(object, names[position], isManyRows, rowIndex);

						sb.append(text);
						sb.append(delimSymbol);
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Fills one preview column: data row i+1 shows _objectArray[i], always as row index 0. The row
	 * count comes from the table, which updateTableView caps at 100.
	 */
	public void fillColumn(String fieldName, int col) {
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);

		// Subtracts the header row, leaving only data rows.
		int tableRowsNumber = tableLayout.getChildCount() - 1;

		for (int i = 0; i < tableRowsNumber; i++) {

			ViewGroup row = (ViewGroup) tableLayout.getChildAt(i + 1);
			TextView cell = null;
			if (row != null) {
				cell = (TextView) row.getChildAt(col);
			}

			if (cell != null) {
				// The preview always renders single-line values, even for columns that export
				// several lines.
				String text = getTextForField(_objectArray.get(i), fieldName, false, 0);
				cell.setText(text);
			}
		}
	}

    /**
     * Renders one cell. A key missing from reflectionMap, such as "< none >", gives a single
     * space. A Field gives toString. A Method is invoked with or without the row index and Double
     * results may be rescaled and rounded. A ChainMethod yields a coordinate part or a difference
     * between two coordinates. Caught reflection errors fall through to "".
     */
    public String getTextForField(final Object obj, final String fieldname, final boolean isMultiString, final int rowNumber) {
        Object methodObject = reflectionMap.get(fieldname); // Field or Method

        if (methodObject == null) {
            return " ";
        }

        // A null field value or a caught exception ends at the final return "".
        if (methodObject instanceof Field) {
			Field field = (Field) methodObject;
			try {
				Object value = field.get(obj);
				if (value != null) {
					return value.toString();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (methodObject instanceof Method) { // Method
			Method m = (Method) methodObject;
			try {
				Object res = null;

				// A one-parameter method is treated as per-row and receives the row index.
				// iterateTrajNames may force index 0 for getName.
				if (m.getParameterTypes().length == 1) { // many strings method
					if (m.getName() == "getName" && !iterateTrajNames) {
						res = m.invoke(obj, 0);
					} else {
						res = m.invoke(obj, rowNumber);
					}
				} else {
					res = m.invoke(obj);
					// The Double value is used as a correction source index; the cast to int
					// truncates any fraction.
					if (res != null && res instanceof Double && _additionalInfo != null) {
						final double dv = (Double) res;
						// Names are compared after translation, because reflectionMap keys are
						// translated annotation names.
						if (fieldname.equals(__("Correction Source Id"))) {
							return String.format("%.0f", dv);
						} else if (fieldname.equals(__("Correction Source Mount Point"))) {
							return extractIniPattern(_additionalInfo.getCorrectionSource((int)dv), "Ntrip_MP=");
						} else if (fieldname.equals(__("Correction Source Name"))) {
							return extractIniPattern(_additionalInfo.getCorrectionSource((int)dv), "Name=");
						} else if (fieldname.equals(__("Correction Source Protocol"))) {
							return extractIniPattern(_additionalInfo.getCorrectionSource((int)dv), "Protocol=");
						} else if (fieldname.equals(__("Correction Source Corrections"))) {
							return extractIniPattern(_additionalInfo.getCorrectionSource((int)dv), "CorrectionType=");
						}
					}
				}

				// Doubles from annotated methods are optionally converted by ToMeasureUnits, then
				// rounded to the points value with Locale.US. For example, points=3 turns 2.34567
				// into "2.346"; any other points value keeps Double.toString.
				if (res instanceof Double && m.isAnnotationPresent(AttrExport.class)) {
					AttrExport ae = m.getAnnotation(AttrExport.class);
					if (ae.scalable()) {
						res = ConvertAndFormat.getInstance().ToMeasureUnits((double) res);
					}

					switch (ae.points()) {
					case 1:
						res = String.format(Locale.US, "%.1f", (double) res);
						break;
					case 2:
						res = String.format(Locale.US, "%.2f", (double) res);
						break;
					case 3:
						res = String.format(Locale.US, "%.3f", (double) res);
						break;
					case 4:
						res = String.format(Locale.US, "%.4f", (double) res);
						break;
					case 5:
						res = String.format(Locale.US, "%.5f", (double) res);
						break;
					case 6:
						res = String.format(Locale.US, "%.6f", (double) res);
						break;
					case 7:
						res = String.format(Locale.US, "%.7f", (double) res);
						break;

					default:
						break;
					}
				}

				// A null result gives an empty cell rather than a space.
				return (res == null ? "" : res.toString());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else if (methodObject instanceof ChainMethod) {
			// The first link is invoked on the object; the second link contributes only its name
			// and return type.
			ChainMethod cm = (ChainMethod) methodObject;
			try {
				// The return type is that of the last link, so lat/lon/alt or the distance helpers
				// must return double for this branch to run; otherwise it falls through to "".
				if (cm.getReturnType().equals(double.class) || cm.getReturnType().equals(String.class)) {
					// Coordinate chains pick one component from coordinateToStrings: index 0 for
					// lat, 1 for lon, 2 for alt.
					if (cm.getFirstChainType().equals(Coordinate.class)) {
						Coordinate res = null;
						if (cm.getFirstParamTypes().length == 1) {
							res = (Coordinate) cm.invokeFirst(obj, rowNumber);
						} else {
							res = (Coordinate) cm.invokeFirst(obj);
						}

						if (res != null) {
							final ConvertAndFormat cws = ConvertAndFormat.getInstance();

							res = res.clone(); // don't touch original coordinate
							// Columns whose name contains "WGS84" keep the coordinate's own CS;
							// the others are converted to _selectedCS.
							if (fieldname.indexOf("WGS84") == -1) {
								// For an "Original RTCM3" column, the clone is first tagged with
								// the RTCM3 CS id so that the conversion starts from it.
								if (fieldname.indexOf(__("Original RTCM3")) != -1) {
									res.csid = cws.getRTCM3CSID();
								}

								cws.convertTo(res, _selectedCS);
							}

							// The lat/lon format applies only when the resulting strings are
							// geographic; the three strings are in lat, lon, alt order.
							String[] coordinateStrings = cws.coordinateToStrings(res, _selectedLatLonFormat);

							String methodNames = cm.getMethodNames().get(1);
							if (methodNames.equals("lat")) {
								return coordinateStrings[0];
							}
							if (methodNames.equals("lon")) {
								return coordinateStrings[1];
							}
							if (methodNames.equals("alt")) {
								return coordinateStrings[2];
							}
						}
					} else if (cm.getFirstChainType().equals(Pair.class)) {
						Pair<Coordinate, Coordinate> res = null;
						if (cm.getFirstParamTypes().length == 1) {
							res = (Pair<Coordinate, Coordinate>) cm.invokeFirst(obj, rowNumber);
						} else {
							res = (Pair<Coordinate, Coordinate>) cm.invokeFirst(obj);
						}

						// Pair chains compute first minus second in the CWS grid, on clones. Both
						// members must be non-null, otherwise the cell is a space.
						if (res != null && res.first != null && res.second != null) {
							Coordinate csrc = res.first.clone();
							Coordinate cwsbase = res.second.clone();

							final ConvertAndFormat cws = ConvertAndFormat.getInstance();

							// Both clones go to the same grid, so the differences below are in one
							// planar system.
							cws.toCWSGrid(csrc);
							cws.toCWSGrid(cwsbase);

							// With dn=3 and de=4, "distance" gives 5.
							double dn = csrc.n() - cwsbase.n();
							double de = csrc.e() - cwsbase.e();
							double dh = csrc.h() - cwsbase.h();

							String methodNames = cm.getMethodNames().get(1);
							if (methodNames.equals("distance")) {
								double distance = java.lang.Math.sqrt((dn * dn) + (de * de));
								return cws.coordinateToString(distance);
							}
							if (methodNames.equals("distance3d")) {
								double distance = java.lang.Math.sqrt((dn * dn) + (de * de) + (dh * dh));
								return cws.coordinateToString(distance);
							}
							if (methodNames.equals("dn")) {
								return cws.coordinateToString(dn);
							}
							if (methodNames.equals("de")) {
								return cws.coordinateToString(de);
							}
							if (methodNames.equals("dh")) {
								return cws.coordinateToString(dh);
							}
							// atan2(de, dn) measures from the north axis toward east: de=dn gives
							// π/4, then Rad2Deg converts it before angleToString.
							if (methodNames.equals("course")) {
								double coursdeRad = java.lang.Math.atan2(de, dn);
								double course = DEG2RAD.Rad2Deg(coursdeRad);
								return cws.angleToString(course);
							}
						}
					}
					// nothing matched: blank cell
					return " ";
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

    /**
     * Returns the value after pattern up to the two-character sequence backslash-n, not a real
     * newline. "Name=Base1\n..." written with a literal backslash gives "Base1". A null or empty
     * source, a missing key or a missing terminator gives "".
     */
    public String extractIniPattern(String source, final String pattern) {

        if (source == null || source.length() == 0)
            return "";

        int start_index = source.indexOf(pattern);
        if (start_index == -1)
            return "";

        start_index += pattern.length();
        // "\\n" in Java source is a backslash followed by n.
        int last_index = source.indexOf("\\n", start_index);
        if (last_index == -1)
            return "";

        return source.substring(start_index, last_index);
    }
	
	/**
	 * Builds the row regex: one capture group per column, separated by runs of the delimiter. The
	 * delimiter "," with 3 columns gives "([^,]*)[,]*([^,]*)[,]*([^,]*)". Zero or fewer columns
	 * give an empty pattern. The delimiter is placed unescaped inside character classes.
	 */
	public ArrayList<String> createSymbolParcer(final String delimiter, final int numColumns, final String names) {
		String symbolParcer = "";

		if (numColumns > 0) {
			String cleanDelimiter = delimiter;

			// The trailing "*" lets several delimiters in a row act as one separator between
			// groups.
			String val = "([^" + cleanDelimiter + "]*)" + "[" + cleanDelimiter + "]*";

			for (int i = 0; i < numColumns - 1; i++) {
				symbolParcer += val;
			}

			// The last group has no trailing separator, so the "*)" count equals the column count,
			// which doDataForeground and the profile loader rely on.
			symbolParcer += "([^" + cleanDelimiter + "]*)";
		}

		ArrayList<String> linesParcer = new ArrayList<String>();
		linesParcer.add(symbolParcer);
		linesParcer.add(names);
		return linesParcer;
	}
	
	 /**
	  * Writes the pattern and names as two lines into the formats folder, the layout the loaders
	  * read back.
	  */
	 public void createSymbolParcer(final String fileName, final String delimiter, final int numColumns, final String names) {
		 ArrayList<String> lines = createSymbolParcer(delimiter, numColumns, names);
		 FileFunctions.saveTextToFile(new File(FileFunctions.getTSFormatsFolder(), fileName),
                String.format("%1$s\n%2$s", lines.get(0), names));
	 }

    /**
     * Reads the Intent extras and builds the reflection map under the lock, then loads
     * parserLines. Saved instance state wins over lastExportFormat.txt, and the list is padded to
     * two lines.
     */
    public void doDataBackground(Bundle savedInstanceState) {
        synchronized (reflectionClassMutex) {
            reflectionClassName = getIntent().getStringExtra("ReflectionClass");
            additionalClasses = getIntent().getStringArrayListExtra("InheritanceClasses");
            if (reflectionClassName != null && !reflectionClassName.equals("")) {
                reflectClass(reflectionClassName);
            }
        }

        // A fresh start, or a bundle without a format, falls back to the last export's file.
        if (savedInstanceState == null || !savedInstanceState.containsKey("ExportFormat")) {
            // File with last used format
            File fileFormat = new File(FileFunctions.getTSFormatsFolder(), "lastExportFormat.txt");
            parserLines = FileFunctions.readLines100(fileFormat);
        } else {
            ArrayList<String> formatLines = savedInstanceState.getStringArrayList("ExportFormat");
            parserLines.clear();
            parserLines.addAll(formatLines);
        }

        // Padding keeps get(0) and get(1) valid for doDataForeground and updateTableView.
        if (parserLines.size() < 1) {
            parserLines.add("");
        }

        if (parserLines.size() < 2) {
            parserLines.add("");
        }
    }

    /**
     * Derives the delimiter label and column count from the saved pattern in parserLines, then
     * builds the table. When the pattern is empty, both labels keep their initial text.
     */
    public void doDataForeground() {
        // Taking delimiter
        String delim = "";
        // Takes the middle of the three characters after the first "*)"; "[;]" gives ";".
        Pattern pattern = Pattern.compile("[*][)](.{3})");
        Matcher matcher = pattern.matcher(parserLines.get(0));
        int count = matcher.groupCount();
        if (matcher.find()) {
            delim = String.valueOf(matcher.group(1).charAt(1));
        }

        if (!delim.equals("")) {
            // A real tab is shown as the two characters \t, which the readers map back to a tab.
            if (delim.equals("\t")) {
                delim = "\\t";
            }

            ((TextView) findViewById(R.id.tvDelimSymbol)).setText(delim);
        }

        // Taking num of cols
        int numColumns = 0;

        // Each "*)" closes one capture group, so counting them gives the column count.
        Pattern pattern2 = Pattern.compile("[*][)]");
        Matcher matcher2 = pattern2.matcher(parserLines.get(0));
        while (matcher2.find()) {
            numColumns++;
        }

        if (numColumns > 0) {
            ((TextView) findViewById(R.id.tvNumColumns)).setText(String.valueOf(numColumns));
        }

        updateTableView();
    }

	/**
	 * Rebuilds the table: one header row of spinners listing "< none >" plus the sorted map keys,
	 * preselected from parserLines names, and up to 100 empty data rows. All views are removed
	 * first.
	 */
	public void updateTableView() {
		String[] names = new String[0];

		if (parserLines.size() > 1) {
			names = parserLines.get(1).split("[,]");
		}

		ViewGroup tableLayout = (ViewGroup) findViewById(R.id.tableLayout);
		tableLayout.removeAllViews();
		if (ThemeUtils.isBlackTheme()) {
			tableLayout.setBackgroundColor(Color.DKGRAY);
		} else {
			tableLayout.setBackgroundColor(Color.LTGRAY);
		}

		TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

		TableRow.LayoutParams rowChildParams = new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		rowChildParams.setMargins(2, 2, 2, 2);

		// Non-numeric text, such as an unset label, returns here after the views were already
		// removed, leaving the table empty. Export then reports that there is no data.
		int numColumns = 1;
		try {
			numColumns = Integer.parseInt(((TextView) findViewById(R.id.tvNumColumns)).getText().toString());

			if (numColumns > 100) {
				showToastLong(__("Value must be in range from 1 to 100"));
				numColumns = 100;
			}

			// Values above 100 become 100 and negative values become 1, each with a toast; for
			// example, "250" gives 100.
			if (numColumns < 0) {
				showToastLong(__("Value must be in range from 1 to 100"));
				numColumns = 1;
			}
		} catch (NumberFormatException e) {
			return;
		}

		// Zero is raised to one column without a toast.
		if (numColumns == 0) {
			++numColumns;
		}

		TableRow tableRowColumnsNames = new TableRow(this);

		// Use reflectionMap to build cell contents.
		synchronized (reflectionClassMutex) {
			// One extra slot for "< none >" at index 0; the sorted keys fill slots 1..n.
			int numMethodStrings = reflectionMap.keySet().size() + 1;
			String[] spinnerNames = new String[numMethodStrings];

			// Sorting fixes the spinner order, because HashMap key order is not stable.
			String[] keys = reflectionMap.keySet().toArray(new String[reflectionMap.size()]);
			Arrays.sort(keys);
			System.arraycopy(keys, 0, spinnerNames, 1, reflectionMap.size());
			String spinnerHead = "< none >";
			spinnerNames[0] = spinnerHead;

			for (int j = 0; j < numColumns; j++) {
				final Spinner spinner = new Spinner(this);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						final ViewGroup tableLayout = (ViewGroup) findViewById(R.id.tableLayout);

						String fieldName = parent.getItemAtPosition(position).toString();
						ViewGroup row = (ViewGroup) tableLayout.getChildAt(0);
						int col = row.indexOfChild(parent);
						fillColumn(fieldName, col);

                        // Update visibility of LatLon format drop down
                        updateLatLonFormatVisibility();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

				// Index 0 ("< none >") means no preselection. A saved name matches an entry
				// directly or by its text after the last dot.
				int requiredPos = 0;
				if (names.length > j && !names[j].equals("")) {
					for (int i = 0; i < numMethodStrings; i++) {
						String methodString = spinnerNames[i];
						if (methodString.contains(".")) {
							methodString = methodString.substring(methodString.lastIndexOf(".") + 1);
						}

						if (names[j].equals(methodString)) {
							requiredPos = i;
							break;
						}
					}
				}

				// Setting a selection lets the item listener fill that column through fillColumn.
				if (requiredPos != 0) {
					spinner.setSelection(requiredPos);
				}

				spinner.setMinimumWidth(30);
				tableRowColumnsNames.addView(spinner, rowChildParams);
			}
		}

		tableLayout.addView(tableRowColumnsNames, rowParams);

		int rowsNumber = 0;
		if (_objectArray != null) {
			rowsNumber = _objectArray.size();
		}

		// Only the preview is capped at 100 rows; exportTable iterates the whole _objectArray.
		if (rowsNumber > 100) {
			showToastLong(__("Table could show only first 100 strings"));
			rowsNumber = 100;
		}

		// Empty data rows; their cells are filled by fillColumn.
		for (int i = 0; i < rowsNumber; i++) {
			TableRow tableRowStringData = new TableRow(this);

			for (int j = 0; j < numColumns; j++) {
				TextView stringView = new TextView(this);
				stringView.setSingleLine(true);
				stringView.setText("");
				if (ThemeUtils.isBlackTheme()) {
					stringView.setBackgroundColor(Color.DKGRAY);
				} else {
					stringView.setBackgroundColor(Color.WHITE);
				}

				stringView.setTypeface(Typeface.MONOSPACE);
				tableRowStringData.addView(stringView, rowChildParams);
			}

			tableLayout.addView(tableRowStringData, rowParams);
		}
	}

	/**
	 * Refills every column with its current selection without rebuilding the spinners; called
	 * after the lat/lon format changes.
	 */
	public void updateTableValues() {
		final ViewGroup tableLayout = (TableLayout) findViewById(R.id.tableLayout);

		ViewGroup firstChild = (ViewGroup) tableLayout.getChildAt(0);
		for (int i = 0; i < firstChild.getChildCount(); i++) {
			Spinner spin = (Spinner) firstChild.getChildAt(i);

			String fieldName = ((TextView) spin.getSelectedView()).getText().toString();
			fillColumn(fieldName, i);
		}
	}

	public String getOriginName(final String coordinateName) {
		return __(coordinateName) + __("(origin)");
	}

	/**
	 * Rebuilds reflectionMap from the public methods of classname and of additionalClasses.
	 * Annotated, enabled Coordinate getters yield three lat/lon/alt ChainMethods. Annotated Pair
	 * getters yield six difference ChainMethods. Annotated String/double getters with zero or one
	 * parameter are stored as Methods. An annotated ArrayList getter with nestedArray set becomes
	 * nestedMethod.
	 */
	public void reflectClass(final String classname) {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug("reflectClass started");
		}

		synchronized (reflectionClassMutex) {
			// Cleared first, so a failed Class.forName leaves it null.
			reflectionClass = null;
			try {
				reflectionClass = Class.forName(classname);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug(String.format("%s:%s", "Error while instantiating class", classname));
				}
			}
			// A new map object replaces the old one; readers hold the same lock, so they never see
			// it half built.
			reflectionMap = new HashMap<String, Object>();
			ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
			cwsNames = convertAndFormat.getCWSLongCoordinateNames();

			Method[] methods = reflectionClass.getMethods();
			for (Method method : methods) {
				Class<?> cls = method.getReturnType();
				Class<?> rt = method.getReturnType();
				if (SurveyDebug.shouldWriteSurveyDebug()) {
					SurveyDebug.writeSurveyDebug(String.format("method=%1$s rt=%2$s", method.getName(), rt.toString()));
				}
				// Column names are "<translated name> " plus each CWS long coordinate name. An
				// empty annotation name uses the coordinate names alone.
				if (rt.equals(Coordinate.class) && method.isAnnotationPresent(AttrExport.class)) { // 1 parameter
					AttrExport annotation = method.getAnnotation(AttrExport.class);
					if (annotation.name() != null && annotation.enabled()) {
						String methodName = annotation.name();
						String translatedName = __(methodName);

						if (SurveyDebug.shouldWriteSurveyDebug()) {
							SurveyDebug.writeSurveyDebug(String.format("AttrExport.name()=%s", methodName));
						}
						if (SurveyDebug.shouldWriteSurveyDebug()) {
							SurveyDebug.writeSurveyDebug(String.format("TranslatedMethod=%s", translatedName));
						}
						try {
							Method latMethod = Coordinate.class.getMethod("lat"); // (double)
							Method lonMethod = Coordinate.class.getMethod("lon"); // (double)
							Method altMethod = Coordinate.class.getMethod("alt"); // (double)

							String[] coordNames = convertAndFormat.getCWSLongCoordinateNames();
							String latPrefix = translatedName.length() > 0 ? translatedName + " " : "";
							String lonPrefix = translatedName.length() > 0 ? translatedName + " " : "";
							String altPrefix = translatedName.length() > 0 ? translatedName + " " : "";
							String methodLatitudeName = latPrefix + coordNames[0];
							String methodLongitudeName = lonPrefix + coordNames[1];
							String methodAltitudeName = altPrefix + coordNames[2];

							// When a combined name contains "WGS84 Northing", "WGS84 Easting" or
							// "WGS84 Up" (translated), those words become Latitude, Longitude and
							// Altitude. getTextForField later uses the "WGS84" text to skip
							// conversion.
							if (methodLatitudeName.indexOf("WGS84 " + __("Northing")) >= 0) {
								methodLatitudeName = methodLatitudeName.replace("WGS84 " + __("Northing"), "WGS84 " + __("Latitude"));
							}
							if (methodLongitudeName.indexOf("WGS84 " + __("Easting")) >= 0) {
								methodLongitudeName = methodLongitudeName.replace("WGS84 " + __("Easting"), "WGS84 " + __("Longitude"));
							}
							if (methodAltitudeName.indexOf("WGS84 " + __("Up")) >= 0) {
								methodAltitudeName = methodAltitudeName.replace("WGS84 " + __("Up"), "WGS84 " + __("Altitude"));
							}

							addCoordinateMethodToMap(methodLatitudeName, method, latMethod);
							addCoordinateMethodToMap(methodLongitudeName, method, lonMethod);
							addCoordinateMethodToMap(methodAltitudeName, method, altMethod);

						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						}
					}
				} else if (rt.equals(Pair.class) && method.isAnnotationPresent(AttrExport.class)) {
					// Each enabled Pair getter gives six columns named "<name> Distance",
					// "Distance3D", "dN", "dE", "dH" and "Course".
					Annotation annotation = method.getAnnotation(AttrExport.class);
					AttrExport aexp = (AttrExport) annotation;
					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug("annotation=" + annotation);
					}

					if (aexp.name() != null && aexp.enabled()) {
						try {
							String methodName = __(aexp.name());
							Class<?>[] cArg = new Class<?>[2];
							cArg[0] = Coordinate.class;
							cArg[1] = Coordinate.class;
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("cArg=" + cArg);
							}
							// These activity methods are looked up only to be stored as the second
							// chain link; getTextForField switches on their names.
							Method distanceMethod = ExportPointsActivity.class.getMethod("distance", Coordinate.class, Coordinate.class);
							Method distance3DMethod = ExportPointsActivity.class.getMethod("distance3d", Coordinate.class, Coordinate.class);
							Method dnMethod = ExportPointsActivity.class.getMethod("dn", Coordinate.class, Coordinate.class);
							Method deMethod = ExportPointsActivity.class.getMethod("de", Coordinate.class, Coordinate.class);
							Method dhMethod = ExportPointsActivity.class.getMethod("dh", Coordinate.class, Coordinate.class);
							cArg = new Class<?>[2];
							cArg[0] = Coordinate.class;
							cArg[1] = Coordinate.class;
							Method courseMethod = ExportPointsActivity.class.getMethod("course", Coordinate.class, Coordinate.class);

							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("distanceMethod=" + distanceMethod);
							}
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("distance3DMethod=" + distance3DMethod);
							}
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("dnMethod=" + dnMethod);
							}
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("deMethod=" + deMethod);
							}
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("dhMethod=" + dhMethod);
							}
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("courseMethod=" + courseMethod);
							}

							String methodNamePrefix = "";
							if (methodName.length() > 0) {
								methodNamePrefix = methodName + " ";
							}
							addCoordinateMethodToMap(methodNamePrefix + __("Distance"), method, distanceMethod);
							addCoordinateMethodToMap(methodNamePrefix + __("Distance3D"), method, distance3DMethod);
							addCoordinateMethodToMap(methodNamePrefix + __("dN"), method, dnMethod);
							addCoordinateMethodToMap(methodNamePrefix + __("dE"), method, deMethod);
							addCoordinateMethodToMap(methodNamePrefix + __("dH"), method, dhMethod);
							addCoordinateMethodToMap(methodNamePrefix + __("Course"), method, courseMethod);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
							if (SurveyDebug.shouldWriteSurveyDebug()) {
								SurveyDebug.writeSurveyDebug("exception=" + e.getLocalizedMessage() + "\n" + e.toString());
							}
						}
					}
				} else if ((method.getParameterTypes().length == 0 || method.getParameterTypes().length == 1) && method.getName().contains("get")
						&& method.isAnnotationPresent(AttrExport.class)) {
					// Keys are the translated annotation name, or else the method name with every
					// occurrence of "get" removed, not only the prefix.
					if (method.getReturnType().equals(String.class) || method.getReturnType().equals(double.class)) {
						AttrExport annotation = method.getAnnotation(AttrExport.class);
						if (annotation.name() != null && annotation.name().length() != 0) {
							String fieldName = __(annotation.name());
							addMethodToMap(fieldName, method);
						} else {
							addMethodToMap(method.getName().replace("get", ""), method);
						}
					} else if (method.getReturnType().equals(ArrayList.class) && method.getAnnotation(AttrExport.class).nestedArray()) {
						// When several such getters exist, the last one returned by getMethods is
						// kept.
						nestedMethod = method;
					}
				}
			}

			// Additional classes contribute only zero-argument getters and never replace an
			// existing key.
			if (additionalClasses != null && additionalClasses.size() != 0) {
				for (String adClass : additionalClasses) {
					Class<?> adclz = null;
					try {
						adclz = Class.forName(adClass);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						// A class that cannot be loaded stops the whole loop, so classes after it
						// in the list are not scanned.
						return;
					}

					Method[] addMethods = adclz.getMethods();

					for (Method method : addMethods) {
						Class<?> cls = method.getReturnType();

						if (method.getName().contains("get") && method.isAnnotationPresent(AttrExport.class) && method.getParameterTypes().length == 0
								&& (method.getReturnType().equals(String.class) || method.getReturnType().equals(double.class))) {

							AttrExport annotation = method.getAnnotation(AttrExport.class);

							if (annotation.name() != null && annotation.name().length() != 0) {
								String fieldName = __(annotation.name());
								if (!reflectionMap.containsKey(fieldName)) {
									reflectionMap.put(fieldName, method);
									if (SurveyDebug.shouldWriteSurveyDebug()) {
										SurveyDebug.writeSurveyDebug(fieldName);
									}
								}

							} else {
								String fieldName = method.getName().replace("get", "");
								if (!reflectionMap.containsKey(fieldName)) {
									reflectionMap.put(fieldName, method);
									if (SurveyDebug.shouldWriteSurveyDebug()) {
										SurveyDebug.writeSurveyDebug(fieldName);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Horizontal grid distance from c1 to c2 on clones. It returns 0 for null input or when either
	 * grid conversion fails; dn=3 and de=4 give 5. Within this class only its name and double
	 * return type are read, through ChainMethod.
	 */
	public double distance(Coordinate c1, Coordinate c2) {
		if (c1 == null || c2 == null) {
			return 0.0;
		}

		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		// && short-circuits, so c2 is converted only if c1 converted.
		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			double dn = c2.n() - c1.n();
			double de = c2.e() - c1.e();
			return java.lang.Math.sqrt((dn * dn) + (de * de));
		}

		return 0.0;
	}

	/**
	 * Same as distance with height added; differences of 2, 3 and 6 give 7.
	 */
	public double distance3d(Coordinate c1, Coordinate c2) {
		if (c1 == null || c2 == null) {
			return 0.0;
		}

		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			double dn = c2.n() - c1.n();
			double de = c2.e() - c1.e();
			double dh = c2.h() - c1.h();
			return java.lang.Math.sqrt((dn * dn) + (de * de) + (dh * dh));
		}

		return 0.0;
	}

	/**
	 * Returns c2 minus c1, while the Pair branch of getTextForField computes first minus second.
	 */
	public double dn(Coordinate c1, Coordinate c2) {
		if (c1 == null || c2 == null) {
			return 0.0;
		}

		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			return c2.n() - c1.n();
		}

		return 0.0;

	}

	/**
	 * Easting difference c2 minus c1 in the CWS grid, or 0 on null input or failed conversion.
	 */
	public double de(Coordinate c1, Coordinate c2) {
		if (c1 == null || c2 == null) {
			return 0.0;
		}

		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			return c2.e() - c1.e();
		}

		return 0.0;

	}

	/**
	 * Height difference c2 minus c1 in the CWS grid, or 0 when a conversion fails.
	 */
	public double dh(Coordinate c1, Coordinate c2) {
		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			return c2.h() - c1.h();
		}

		return 0.0;

	}

	/**
	 * Azimuth from c1 to c2 in degrees via atan2(de, dn); equal de and dn give 45. It returns 0
	 * when a conversion fails.
	 */
	public double course(Coordinate c1, Coordinate c2) {
		final ConvertAndFormat cs = ConvertAndFormat.getInstance();

		c1 = c1.clone(); // don't touch original coordinate
		c2 = c2.clone(); // don't touch original coordinate

		if (cs.toCWSGrid(c1) && cs.toCWSGrid(c2)) {
			double dn = c2.n() - c1.n();
			double de = c2.e() - c1.e();
			double coursdeRad = java.lang.Math.atan2(de, dn);
			return DEG2RAD.Rad2Deg(coursdeRad);
		}

		return 0.0;

	}

	/**
	 * The first method stored under a name is kept unless the new one takes more parameters. So
	 * getName(int) replaces getName() and is then invoked once per row. An existing non-Method
	 * value is never replaced.
	 */
	public void addMethodToMap(final String name, final Method method) {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug(String.format("%s:%s", "addMethodToMap", name));
		}
		if (!reflectionMap.containsKey(name)) {
			reflectionMap.put(name, method);

			if (SurveyDebug.shouldWriteSurveyDebug()) {
				SurveyDebug.writeSurveyDebug(name);
			}
		} else {
			Object methodOrField = reflectionMap.get(name);

			if (methodOrField instanceof Method) {
				Method tmpMethod = (Method) methodOrField;

				// A method with more parameters is preferred because a one-parameter getter can
				// supply every row of a multi-line object.
				if (method.getParameterTypes().length > tmpMethod.getParameterTypes().length) {
					reflectionMap.remove(name);
					reflectionMap.put(name, method);

					if (SurveyDebug.shouldWriteSurveyDebug()) {
						SurveyDebug.writeSurveyDebug(name);
					}
				}
			}
		}
	}

	/**
	 * Stores the pair as a ChainMethod, applying the same rule: an existing entry is replaced only
	 * when the new first link takes more parameters.
	 */
	public void addCoordinateMethodToMap(final String name, final Method coordinateMethod, final Method swapCoordinateMethod) {
		if (SurveyDebug.shouldWriteSurveyDebug()) {
			SurveyDebug.writeSurveyDebug(String.format("addCoordinateMethodToMap=%s", name));
		}

		if (!reflectionMap.containsKey(name)) {
			reflectionMap.put(name, new ChainMethod(coordinateMethod, swapCoordinateMethod));

		} else {
			// Assumes any existing entry under a coordinate name is a ChainMethod.
			ChainMethod tmpMethod = (ChainMethod) reflectionMap.get(name);

			if (coordinateMethod.getParameterTypes().length > tmpMethod.getFirstParamTypes().length) {
				reflectionMap.remove(name);
				reflectionMap.put(name, new ChainMethod(coordinateMethod, swapCoordinateMethod));
			}
		}
	}

	/**
	 * Ordered list of methods. Only the first is invoked, on the exported object; the others
	 * supply the return type and names that getTextForField uses to choose the output.
	 */
	@SuppressWarnings("rawtypes")
	public class ChainMethod {
		public ArrayList<Method> chain = new ArrayList<Method>();

		/**
		 * Null arguments are skipped, so the chain can be shorter than the argument list.
		 */
		public ChainMethod(Method... arrayMethods) {
			for (Method m : arrayMethods) {
				if (m != null) {
					chain.add(m);
				}
			}
		}

		/**
		 * Taken from the last link, so a Coordinate-to-double chain reports double. An empty chain
		 * gives null.
		 */
		public Class<?> getReturnType() {
			if (chain.size() > 0) {
				return chain.get(chain.size() - 1).getReturnType();
			}
			return null;
		}

		/**
		 * The return type of the first link selects the Coordinate or Pair branch in
		 * getTextForField.
		 */
		public Class<?> getFirstChainType() {
			if (chain.size() > 0) {
				return chain.get(0).getReturnType();
			}
			return null;
		}

		public Class<?>[] getFirstParamTypes() {
			if (chain.size() > 0) {
				return chain.get(0).getParameterTypes();
			}
			return null;
		}

		/**
		 * Index 0 is the object's getter and index 1 the component or helper name, for example
		 * "lat" or "distance".
		 */
		public ArrayList<String> getMethodNames() {
			ArrayList<String> names = new ArrayList<String>();
			for (Method m : chain) {
				names.add(m.getName());
			}
			return names;
		}

		/**
		 * A call without extra arguments passes an empty varargs array, which invoke accepts for a
		 * zero-parameter method; a row index is passed through as the single argument.
		 */
		public Object invokeFirst(final Object obj, final Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
			Method m = chain.get(0);
			return args != null ? m.invoke(obj, args) : m.invoke(obj);
		}
	}

	/**
	 * Shows the lat/lon format row when the chosen CS is geographic, or when any selected column
	 * name contains "WGS84"; otherwise the row is hidden with GONE.
	 */
	public void updateLatLonFormatVisibility() {
		boolean isGeographicalCS = _selectedCS != null && ConvertAndFormat.getInstance().isGeographicalCS(_selectedCS);

		// Now search all columns of names table for a WGS84 coordinate.
		// If a WGS84 coordinate is found, then we need a Lat/Lon format.
		boolean hasWGS84Coords = false;
		final TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
		if (tableLayout != null) {
			final TableRow fr = (TableRow) tableLayout.getChildAt(0);
			if (fr != null) {
				for (int i = 0; i < fr.getChildCount(); i++) {
					final Spinner s = (Spinner) fr.getChildAt(i);
					final TextView t = (s != null) ? (TextView) s.getSelectedView() : null;
					final String st = t != null ? t.getText().toString() : "";
					// Stops at the first match; the table may hold only the header row, or nothing
					// at all.
					if (st != null && st.indexOf("WGS84") != -1) {
						hasWGS84Coords = true;
						break;
					}
				}
			}
		}

		// Update visibility of LatLon format option
		View view = findViewById(R.id.tableRow6);
		if (view != null) {
			// GONE removes the row from the layout instead of leaving empty space.
			view.setVisibility(isGeographicalCS || hasWGS84Coords ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Clears the static export data before the base class closes the screen.
	 */
	@Override
	public void closeActivity() {
		clearObjectsForExport();
		super.closeActivity();
	}
}
