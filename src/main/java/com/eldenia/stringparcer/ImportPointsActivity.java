/*
 * Lets the user turn a plain-text file of points or codes into objects of a class given by name.
 * It builds a regex parser whose capture groups become table columns, and maps each column to a
 * setter found by reflection. Text flows from the picked file into textLines, through the pattern
 * in parserLines index 0 into the preview table built by updateGridView, and on Import through
 * importMeasurementsFromLines into the static _resultArray, which callers read after the activity
 * finishes. Parsers are two-line text files in the formats folder: a regex line and a
 * comma-separated line of column names, saved when a parser is generated or an import runs.
 * reflectClass must run before updateGridView, since the header spinners list the keys of
 * reflectionMap, and it is rerun whenever the coordinate system changes because coordinate column
 * names depend on the CS type.
 */
package com.eldenia.stringparcer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.CoordinateFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.LatLonFormat;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.dialogs.UnitsConversionDialog;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the item-selected listener of the parser spinner, as the touch listener that starts
 * dragging a delimiter image, and as the drag listener of the preview table.
 */
public class ImportPointsActivity<E> extends JavadActivity implements AdapterView.OnItemSelectedListener, View.OnTouchListener,
        View.OnDragListener
{
    /**
     * Request code whose result is read as a plain path from the FILE_SELECTED extra; the picker
     * opened in onCreate asks for FILE_IMPORT instead.
     */
    public final int FILE_CHOOSER = 1;
    /**
     * Request code of the chooser opened from the file label; its result may carry a content URI
     * or, as a fallback, a path in the FILE_SELECTED extra.
     */
    public final int FILE_IMPORT = 3;

    public Spinner spinner;
    /**
     * Static, so the last chosen file name outlives the activity and is read by callers through
     * getSelectedFileName. It holds a full path after a path result, but only the bare file name
     * after content was copied into the trash folder.
     */
    public static String selectedFileName ="";
    /**
     * Holds two entries once a parser is loaded: index 0 is the regex whose capture groups define
     * the columns, and index 1 is a comma-separated list of column names used to preselect the
     * header spinners. selectFileParser and onItemSelected pad the list to that length.
     */
    public ArrayList<String> parserLines;
    /**
     * Parser file that generated patterns and header lines are written to, and that the delete
     * button removes.
     */
    public File selectedParser;

    /**
     * Fully qualified name of the class to create, taken from the ClassType extra or from restored
     * state; reflectClass turns it into reflectionClass and reflectionMap.
     */
    public String reflectionClassName="";
    public Class<?> reflectionClass;
    /**
     * Maps a column's display name to the public setter it fills; built by reflectClass and read
     * only inside blocks locked on reflectionClassMutex.
     */
    public Map<String,Object> reflectionMap;
    /**
     * Static list filled by an import and left for the caller to read after finish. Both import
     * methods clear it first, so it holds the objects of one import only.
     */
    public static ArrayList<Object> _resultArray = new ArrayList<Object>();

    /**
     * Raw lines of the file being imported. The preview shows at most 100 of them, while
     * importMeasurementsFromLines parses every line.
     */
    public ArrayList<String> textLines = new ArrayList<String>();

    /**
     * Parses numeric cells; its decimal separator follows the Point/Comma choice and is kept
     * across recreation by onSaveInstanceState.
     */
    public DecimalFormat df;
    /**
     * Extra factor picked in the units dialog; it is applied only to values whose setter has a
     * scalable AttrImport annotation, multiplied with the measure unit's meter coefficient.
     */
    public double scaleCoef = 1;
    /**
     * File extension from the Format extra in code-import mode; .csv or .txt switches to the
     * CSVCodeImport parser.
     */
    public String _format = "";
    /**
     * When true, three settings rows are hidden, a Name column replaces the coordinate-pair check,
     * and imported objects get no CS id and no coordinate conversion.
     */
    public boolean _isCodeImport;
    
    /**
     * Lat/lon format of the working system; _selectedLatLonFormat starts as this same object and
     * is replaced by a fresh instance when the user picks another format.
     */
    public LatLonFormat _originalCWSLatLonFormat;
    public LatLonFormat _selectedLatLonFormat = new LatLonFormat();
    
    /**
     * CS that imported objects are tagged with and whose type decides the coordinate column names;
     * it starts as the working system.
     */
    public CSFavorite _selectedCS;
    /**
     * Static copy of the chosen CS id, so callers can read the choice after the activity ends.
     */
    public static CSGUID _selectedCSID;

    public static String getSelectedFileName()
    {
        return selectedFileName;
    }

    /**
     * Returns the live static list itself, so callers see later imports and clears.
     */
    public static ArrayList<?> getResultArray()
    {
        return _resultArray;
    }

    public static void clearResultArray()
    {
        _resultArray.clear();
    }

    public static CSGUID getSelectedCSID()
    {
        return _selectedCSID;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState,R.layout.activity_import);
        
        _selectedCS = ConvertAndFormat.getInstance().getCWS();
        _selectedCSID = _selectedCS.csid;

        // Recreated activity: class name, decimal separator, text lines, parser lines and the file
        // label come from the bundle written by onSaveInstanceState, and a missing separator falls
        // back to a point.
        if (savedInstanceState != null)
        {
            reflectionClassName = savedInstanceState.getString("ReflectionClass");
            df = new DecimalFormat("#.##");
            DecimalFormatSymbols dfs =df.getDecimalFormatSymbols();
            char symbol = savedInstanceState.getChar("DecimalSymbol",'.');
            dfs.setDecimalSeparator(symbol);
            dfs.setGroupingSeparator(' ');
            df.setDecimalFormatSymbols(dfs);
            textLines = savedInstanceState.getStringArrayList("Text");
            parserLines = savedInstanceState.getStringArrayList("Parser");
            TextView tvFilePicker = (TextView) findViewById(R.id.tvFilePicker);
            tvFilePicker.setText(savedInstanceState.getString("FilePath",__("Tap To Select File Name...")));
        } else
        {
            // Fresh start: the class name comes only from the ClassType extra; without it
            // reflectionClassName stays empty and reflectClass is not called.
            if (getIntent().hasExtra("ClassType"))
                reflectionClassName = getIntent().getStringExtra("ClassType");

            // Point is the default decimal separator here; a space is the grouping separator in
            // both branches.
            df = new DecimalFormat("#.##");
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(' ');
            df.setDecimalFormatSymbols(dfs);

            File testFile = new File(FileFunctions.getAppFolder(),"M_PLATO0.TXT");
        }

        // Code-import mode is read from the intent on every creation, whether state was restored
        // or not.
        if (getIntent().hasExtra("CodeImport"))
            _isCodeImport = getIntent().getBooleanExtra("CodeImport",false);
        else
            _isCodeImport = false;

        // Code import hides three settings rows and reads the expected file extension from the
        // Format extra.
        if(_isCodeImport)
        {
            if (getIntent().hasExtra("Format"))
                _format = getIntent().getStringExtra("Format");
            else
                _format = "";
            findViewById(R.id.tableRow2).setVisibility(View.GONE);
            findViewById(R.id.tableRow7).setVisibility(View.GONE);
            findViewById(R.id.tableRow3).setVisibility(View.GONE);
        }

        if(SurveyDebug.shouldWriteSurveyDebug())
            SurveyDebug.writeSurveyDebug(String.format("%s:%s","ReflectionClass",reflectionClassName));

        // With no class name reflectionMap stays null.
        if(!reflectionClassName.equals(""))
            reflectClass(reflectionClassName);

        if(SurveyDebug.shouldWriteSurveyDebug())
            if(reflectionMap != null)
                SurveyDebug.writeSurveyDebug(String.format("%s:%d","Reflection Map Size",reflectionMap.size()));
            else
                SurveyDebug.writeSurveyDebug("ReflectionMap empty!");

        // The Parser.Name preference remembers the file name of the last parser in the formats
        // folder.
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        String parserName = mSettings.getString("Parser.Name","");

        String parserExample = "";

        // _format starts as an empty string, so this block only changes the parser when the Format
        // extra is .csv or .txt.
        if(_format != null)
        {
            String parserFormatName = "";

            if(_format.equals(".csv"))
            {
                parserFormatName = "CSVCodeImport";
                parserExample = "([^;]*)[;]*([^;]*)[;]*([^;]*)\n" +
                        __("Name")+","+
                        __("Group")+","+
                        __("Number")+",";
            }

            if(_format.equals(".txt"))
            {
                parserFormatName = "CSVCodeImport";
                parserExample = "([^;]*)[;]*([^;]*)[;]*([^;]*)\n" +
                        __("Number")+","+
                        __("Name")+","+
                        __("Description")+",";
            }

            // Switches only when the remembered parser differs. The file is written with the
            // example only when it does not exist yet, so later edits to it are kept, and commit
            // stores the name synchronously so it is read back just below.
            if((parserFormatName.length() > 1) && ((parserName == null) || !parserName.equals(parserFormatName)))
            {
                parserName = parserFormatName;

                File csvFormatFile = new File(FileFunctions.getTSFormatsFolder(), parserName);
                if(!csvFormatFile.exists())
                {
                    TextFile.saveTextFile(csvFormatFile, parserExample);
                }
                mSettings.edit().putString("Parser.Name", parserName).commit();
            }
        }

        {
            // Loads whichever parser the preference names; when the layout has spinner1, this also
            // assigns the spinner field, which the listener line below needs.
            parserName = mSettings.getString("Parser.Name", "");
            selectFileParser(new File(FileFunctions.getTSFormatsFolder(), parserName));
        }

        spinner.setOnItemSelectedListener(this);

        TextView tvDecimalSymbol = (TextView) findViewById(R.id.tvDecimalSymbol);
        // The label shows the current separator; a separator other than a point or comma leaves
        // the label text as it is.
        if (df.getDecimalFormatSymbols().getDecimalSeparator() == '.')
            tvDecimalSymbol.setText(__("Point"));
        else if (df.getDecimalFormatSymbols().getDecimalSeparator() == ',')
            tvDecimalSymbol.setText(__("Comma"));

        findViewById(R.id.tvDecimalSymbol).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                final String pointStr = getString(R.string.decimal_point_point);
                final String commaStr = getString(R.string.decimal_point_comma);
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
                builder.setTitle(__("Decimal Sign")).
                        setItems(new String[]
                                        {
                                                pointStr,
                                                commaStr
                                        },
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        TextView selectedTextView = (TextView) findViewById(R.id.tvDecimalSymbol);

                                        // Changing the separator revalidates the shown double
                                        // columns through parceTable without rebuilding the table.
                                        if (which == 0)
                                        {
                                            selectedTextView.setText(pointStr);
                                            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
                                            dfs.setDecimalSeparator('.');
                                            df.setDecimalFormatSymbols(dfs);
                                            parceTable();
                                        } else
                                        {
                                            selectedTextView.setText(commaStr);
                                            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
                                            dfs.setDecimalSeparator(',');
                                            df.setDecimalFormatSymbols(dfs);
                                            parceTable();
                                        }
                                    }
                                });
                builder.show();
            }
        });

        findViewById(R.id.tvScaleCoef).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each target unit maps to its meter coefficient divided by the current unit's;
                // with a current coefficient of 2 and a target of 0.5 the factor offered is 0.25.
                MeasureUnit sourceUnit = ConvertAndFormat.getInstance().getMeasureUnit();
                MeasureUnit[] targetUnits = ConvertAndFormat.measureUnits();
                Map<String, Double> conversions = new HashMap<String, Double>();
                for(MeasureUnit mu : targetUnits)
                    conversions.put(mu.name, mu.toMeterCoefficient / sourceUnit.toMeterCoefficient);


                new UnitsConversionDialog(conversions, "1.000", new UnitsConversionDialog.ParamRunnable()
                {
                    public void run(String value)
                    {
                        // The dialog hands back the chosen factor as text; it becomes scaleCoef
                        // and the label shows it in angle brackets.
                        scaleCoef = Double.valueOf(value.toString());
                        TextView tvScaleCoef = (TextView) findViewById(R.id.tvScaleCoef);
                        tvScaleCoef.setText("<" + value + ">");
                    }
                }).show(getSupportFragmentManager(),"");
            }
        });

        _originalCWSLatLonFormat = ConvertAndFormat.getInstance().getLatLonFormat();
        _selectedLatLonFormat = _originalCWSLatLonFormat;
        
        // The names are indexed by getFormatAsInt, so their order in getLatLonFormats must match
        // that integer.
        final String[] llFormatNames = getLatLonFormats();
        String currentLLFormatName = llFormatNames[_selectedLatLonFormat.getFormatAsInt()];        
        
        TextView tvLatLonFormat = (TextView) findViewById(R.id.tvLatLonFormat);
        tvLatLonFormat.setText(currentLLFormatName);
        
        findViewById(R.id.tvLatLonFormat).setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
                builder.setTitle(__("Choose Lat/Lon format")).setItems(llFormatNames, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {                     
                        TextView selectedTextView = (TextView) findViewById(R.id.tvLatLonFormat);
                        selectedTextView.setText(llFormatNames[which]);
                        
                        _selectedLatLonFormat = new LatLonFormat();
                        // Index 0, 1 and 2 follow the order of getLatLonFormats; any index other
                        // than 0 or 1 yields decimal degrees.
                        _selectedLatLonFormat.format =
                        		(which == 0) ?
                        			LatLonFormat.LLFormat.DD_MM_SS_SSSS:
                        			(which == 1) ?
                        				LatLonFormat.LLFormat.DDMM_MMMMMM:
                        				LatLonFormat.LLFormat.DD_DDDDD;
                    }
                });
                builder.show();
			}	
		});
        
        findViewById(R.id.tvDelimSymbol).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(ImportPointsActivity.this);
                alert_box.setTitle(__("Enter Delimiter Symbol"));

                // parserLines index 0 is the pattern, so a non-empty one will be replaced by
                // createSymbolParcer.
                if (parserLines.get(0).length() > 0)
                    alert_box.setMessage(__("Warning: parser is not empty, applying symbol will overwriting it."));

                final EditText input = new EditText(ImportPointsActivity.this);
                input.setHint(__("Delimiter Symbol"));
                input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                alert_box.setView(input);
                input.requestFocus();

                alert_box.setPositiveButton(__("OK"),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                TextView selectedDelimTextView = (TextView) findViewById(R.id.tvDelimSymbol);
                                // The label shows the typed text in angle brackets;
                                // createSymbolParcer itself leaves the parser unchanged for an
                                // empty delimiter.
                                selectedDelimTextView.setText("<" + input.getText().toString() + ">");
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);


                                if (!input.getText().equals(""))
                                    createSymbolParcer(input.getText().toString());
                            }
                        });
                alert_box.setNegativeButton(__("Cancel"),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            }
                        });
                alert_box.show();
            }
        });


        // getting favorite CS list
        final CSFavorites csFavorites = CSFavorites.getInstance();
        // The lists are built once when the activity is created, so favorites added later appear
        // only after it is recreated.
        final ArrayList<CSGUID> csids = csFavorites.getUserCSIDs();
        final ArrayList<String> csnames = new ArrayList<String>();
        for (CSGUID csid: csids)
        {
	        CSFavorite cs = csFavorites.findOrAddCSFavorite(csid);
	        if (cs != null)
	        	csnames.add(cs.name);
        }
        
        findViewById(R.id.tvCSPicker).setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
                AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
                String cswStr[] = new String[csnames.size()];
                csnames.toArray(cswStr);
                builder.setTitle(__("Choose export CS")).setItems(cswStr, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {                     
                        ((TextView) findViewById(R.id.tvCSPicker)).setText(csnames.get(which));
                        
                        CSFavorites csFavorites = CSFavorites.getInstance(); 
                        // A pick updates both the instance CS and the static id that callers read.
                        _selectedCS = csFavorites.findOrAddCSFavorite(csids.get(which));
                        _selectedCSID = _selectedCS.csid;
                        
                        // Row 9 is shown only while the chosen CS is geographical.
                        if (_selectedCS.isGeographical())
                            findViewById(R.id.tableRow9).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.tableRow9).setVisibility(View.GONE);
                        
                        //recalculate reflection map for new selected CS
                        reflectClass(reflectionClassName);
                        
                        // Rebuilds the header spinners from the new map keys, since coordinate
                        // column names differ by CS type.
                        updateGridView();
                    }
                });
                builder.show();
			}	
		});
        
        //region Delete Parser
        findViewById(R.id.delButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(ImportPointsActivity.this);
                // The file is captured when the dialog opens, so the parser selected at that
                // moment is the one deleted.
                final File f = getSelectedFileParser();

                alert_box.setTitle(__("Delete Parser?"));
                alert_box.setMessage(f.getName());
                alert_box.setPositiveButton(__("Yes"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        f.delete();
                        // After deletion the spinner is rebuilt from the folder listing and
                        // parserLines is reloaded from the same path.
                        selectFileParser(f);
                    }
                });
                alert_box.setNegativeButton(__("No"), null);
                alert_box.show();
            }
        });
        //endregion

        findViewById(R.id.tvParserType).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                final String createSymbolParserStr = __("Symbol");
                final String createLineParserStr = __("Width");

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportPointsActivity.this);
                builder.setTitle(__("Delimiter Type")).
                        setItems(new String[]
                                        {
                                                createSymbolParserStr,
                                                createLineParserStr
                                        },
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                        TextView selectedTextView = (TextView) findViewById(R.id.tvParserType);

                                        // Symbol mode shows row 5 and empties both parser lines so
                                        // the preview shows whole lines; Width mode replaces the
                                        // table with the drag-and-drop delimiter editor.
                                        if (which == 0)
                                        {
                                            selectedTextView.setText(__("Symbol"));
                                            findViewById(R.id.tableRow5).setVisibility(View.VISIBLE);
                                            prepareTableForSymbolCreation();
                                        } else
                                        {
                                            selectedTextView.setText(__("Width"));
                                            findViewById(R.id.tableRow5).setVisibility(View.GONE);
                                            prepareTableForWidthCreation();
                                        }
                                    }
                                });
                builder.show();
            }
        });

        findViewById(R.id.tvFilePicker).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent pxyIntent = new Intent(ImportPointsActivity.this, FileChooserActivity.class);
                ArrayList<String> extensions = new ArrayList<String>();
                extensions.add(".txt");
                extensions.add(".sdr");
                extensions.add(".pxy");
                extensions.add(".asc");
                extensions.add(".gsi");

                // The file chooser opens in the job folder.
                pxyIntent.putExtra("InitialFolder", FileFunctions.getJobFolder().getAbsolutePath());

                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("text/plain");

                List<Intent> intentList = new ArrayList<Intent>();
                intentList.add(pxyIntent);

                // The text/plain GET_CONTENT is the chooser's main intent, and the file chooser is
                // added as an extra choice. Every result arrives as
                // FILE_IMPORT.
                Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Job");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[] {}));

                startActivityForResult(chooserIntent, FILE_IMPORT);
            }
        });

        // Dragging starts from imageView1 through onTouch, and the table receives the drag events
        // in onDrag.
        findViewById(R.id.imageView1).setOnTouchListener(this);
        findViewById(R.id.tableLayout).setOnDragListener(this);

        // First preview; it needs parserLines and reflectionMap, which are set up above.
        updateGridView();
    }
    
    /**
     * Display names of the lat/lon formats; their order is the integer order used with
     * getFormatAsInt in onCreate and the index used by the format dialog.
     */
    public String[] getLatLonFormats()
    {
        final String[] llFormatNames = new String[3];
        llFormatNames[0] = "DD\u00b0MM'SS.SSSSS\"";
        llFormatNames[1] = "DD\u00b0MM.MMMMMM'";
        llFormatNames[2] = "DD.DDDDD\u00b0";
        return llFormatNames;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Path result: the file is read with the default decoding and the preview rebuilt.
        if (requestCode == FILE_CHOOSER && resultCode == Activity.RESULT_OK)
        {
            selectedFileName = data.getStringExtra("FILE_SELECTED");
            File file = new File(selectedFileName);
            textLines = FileFunctions.readLines(file);

            TextView tvFilePicker = (TextView) findViewById(R.id.tvFilePicker);
            tvFilePicker.setText(selectedFileName);

            updateGridView();
        }

        if (requestCode == FILE_IMPORT && resultCode == Activity.RESULT_OK && data != null)
        {
            Uri contentUri = data.getData();
            String fileNameOnly = "";
            // getUriMeta gives the display name and size of the content; when it fails or the size
            // is unknown, the result is handled as a path result from the file chooser.
            ArrayList<Object> meta = getUriMeta(contentUri);
            if (meta == null || meta.size() < 2)
            {
                {
                    String fileSelected = data.getStringExtra("FILE_SELECTED");
                    if (fileSelected == null || fileSelected.equals(""))
                        return;
                    selectedFileName = fileSelected;
                }

                File file = new File(selectedFileName);
                textLines = FileFunctions.readLines(file);
                // A replacement character means the default decoding met bytes it could not read,
                // so the whole file is read again as windows-1251.
                if (hasRussian(textLines))
                    textLines = FileFunctions.readLines(file,"windows-1251");

                TextView tvFilePicker = (TextView) findViewById(R.id.tvFilePicker);
                tvFilePicker.setText(selectedFileName);

                // If any comma-separated name on the first line is a key of reflectionMap, that
                // line is taken as a header and stored as parserLines index 1, so updateGridView
                // preselects the matching spinners. For a first line Name,Easting,Northing where
                // Name is a key, index 1 becomes that whole line.
                if (textLines.size() > 0)
                {
                    String firstLine = textLines.get(0);
                    String[] delimeters = firstLine.split("[,]");
                    if (delimeters.length > 0)
                    {
                        for (int i = 0; i < delimeters.length; i++)
                        {
                            String name = delimeters[i];
                            if (!name.equals("")
                                    && reflectionMap != null && reflectionMap.get(name) != null)
                            {
                                // Replaces an existing header line, or adds one when only the
                                // pattern line exists.
                                if (parserLines.size() > 1)
                                {
                                    String formatString = textLines.get(0);
                                    parserLines.set(1, formatString);
                                }
                                if (parserLines.size() == 1)
                                {
                                    String formatString = textLines.get(0);
                                    parserLines.add(1, formatString);
                                }
                            }
                        }
                    }
                }

                updateGridView();
                return;
            }
            // Only the last path segment of the display name is used, and names that denote no
            // file end the handling, so the copy below gets a real file name inside the trash
            // folder.
            fileNameOnly = (String)meta.get(0);
            if (fileNameOnly != null)
            {
                fileNameOnly = new File(fileNameOnly).getName();
                if (fileNameOnly.equals("") || fileNameOnly.equals(".") || fileNameOnly.equals(".."))
                    return;
            }
            String fileSizeString = (String)meta.get(1);
            // The size arrives as text from the cursor; an empty file ends the handling.
            int fileSize = Integer.valueOf(fileSizeString);

            if(fileSize == 0)
                return; // nothing to do here

            // The whole content is read into memory; a read failure ends the handling and keeps
            // the previous text lines.
            byte[] buffer = null;
            try
            {
                buffer = getBytesFromUri(data.getData(), fileSize);
            } catch (IOException e)
            {
                e.printStackTrace();
                return;
            }
            // The content is copied under its own name into the trash folder so it can be read as
            // a File; the label and selectedFileName then show only that name.
            File trashFolder = FileFunctions.getTrashFolder();
            if (trashFolder != null && fileNameOnly != null)
            {
                try
                {
                    writeBufferToFile(buffer, new File(trashFolder, fileNameOnly));
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                File fromTrashFile = new File(trashFolder, fileNameOnly);
                selectedFileName = fromTrashFile.getName();
                textLines = FileFunctions.readLines(fromTrashFile);
                TextView tvFilePicker = (TextView) findViewById(R.id.tvFilePicker);
                tvFilePicker.setText(selectedFileName);
                updateGridView();
            }
        }
    }

    /**
     * Scans each character of each line for code 65533, the Unicode replacement character a
     * decoder puts in place of bytes it cannot decode. The first one found returns true; an empty
     * list or a list without it returns false.
     */
    public boolean hasRussian(ArrayList<String> textLines)
    {
        for (int i = 0; i < textLines.size(); i++)
        {
            String line = textLines.get(i);
            for (int j = 0; j < line.length(); j++)
                if ((int) line.charAt(j) == 65533)
                    return true;
        }
        return false;
    }

    /**
     * Queries the content resolver for the URI and reads the first row: the display name, then the
     * size as text when that column is not null. Returns null when the query throws or gives no
     * cursor, an empty list when there is no row, and a one-element list when the size is null;
     * the cursor is closed in the finally block.
     */
    public ArrayList<Object> getUriMeta(Uri uri)
    {
        Cursor cursor;
        try
        {
            cursor = getContentResolver().query(uri, null, null, null, null, null);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        if (cursor == null)
            return null;

        ArrayList<Object> result = new ArrayList<Object>();
        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                Log.i("JobsActivity", "Display Name: " + displayName);

                result.add(displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                String size = null;
                if (!cursor.isNull(sizeIndex))
                {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = cursor.getString(sizeIndex);
                    result.add(size);
                } else
                    size = "Unknown";

                Log.i("JobsActivity", "Size: " + size);
            }
        } finally
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Reads the stream to its end with fileSize as the chunk size, so the returned array holds as
     * many bytes as the stream actually delivered, which can differ from the reported size.
     */
    public byte[] getBytesFromUri(Uri uri, int fileSize) throws IOException
    {
        InputStream iStream = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // Read bytes from the input stream and store them in buffer
        byte[] buffer = new byte[fileSize]; // buffer size used for
		// reading

        int len = 0;
        while ((len = iStream.read(buffer)) != -1)
        {
            // Write bytes from the buffer into output stream
            boas.write(buffer, 0, len);
        }

        iStream.close();
        return boas.toByteArray();
    }

    /**
     * Writes the whole array to the file, replacing any earlier content.
     */
    private void writeBufferToFile(byte[] data, File file) throws IOException
    {
        OutputStream os = new FileOutputStream(file);

        // Starts writing the bytes in it
        os.write(data);

        // Close the file
        os.close();
    }

    public void createSymbolParcer(String sep)
    {
        String formatString = "";

        if (sep.equals(""))
            return;
        // Every delimiter character becomes a member of a character class, so a delimiter such as
        // ;, splits on either character.
        String esc = escapeForCharClass(sep);

        int maxItemsInString = 0;
        for (String line : textLines)
        {
            // String.split drops trailing empty strings, so a line ending in delimiters only
            // counts up to its last non-empty field.
            String[] splitString = line.split("["+esc+"]");
            if (splitString.length > maxItemsInString)
                maxItemsInString = splitString.length;
        }

        if (maxItemsInString > 0)
        {
            // Each group but the last is followed by a run of delimiter characters, so consecutive
            // delimiters do not create empty columns.
            String typeString = "([^"+esc+"]*)["+esc+"]*";

            String baseString = "";
            for (int i = 0; i < maxItemsInString - 1; i++)
                baseString += typeString;

            baseString += "([^"+esc+"]*)";

            if (parserLines.size() > 1)
            {
                String[] splitParset = parserLines.get(1).split("[,]");

                for (int i = 0; i < maxItemsInString - 1; i++)
                {
                    if (splitParset.length > i)
                        if (!splitParset[i].equals(""))
                            formatString += splitParset[i];
                    formatString += ",";
                }
                if (splitParset.length > maxItemsInString - 1)
                    if (!splitParset[maxItemsInString - 1].equals(""))
                        formatString += splitParset[maxItemsInString - 1];
            } else
                for (int i = 0; i < maxItemsInString; i++)
                    formatString += ",";

            formatString = baseString;
        }

        // Only index 0 is replaced; the header line at index 1 is written back unchanged. With no
        // text lines the count stays 0 and the pattern becomes empty.
        parserLines.remove(0);
        parserLines.add(0, formatString);

        // Parser file format: the pattern line, a newline, then the header line.
        FileFunctions.saveTextToFile(getSelectedFileParser(), String.format("%s\n%s", parserLines.get(0), parserLines.get(1)));
        updateGridView();
    }


    /**
     * Puts a backslash before each character that has a meaning inside a regex character class:
     * backslash, caret, hyphen, both square brackets and ampersand. For a hyphen the class then
     * matches a literal hyphen instead of forming a range.
     */
    private static String escapeForCharClass(String s)
    {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
        {
            if ("\\^-[]&".indexOf(c) >= 0)
                b.append('\\');
            b.append(c);
        }
        return b.toString();
    }

    /**
     * Builds a fixed-width pattern from the delimiter positions held by the table layout. After
     * sorting, the first group takes as many characters as the first position, each next group the
     * difference to the previous position, and a final group takes the rest. Positions 10, 4 and
     * 20 become (.{4})(.{6})(.{10})(.*); with no positions nothing changes.
     */
    public void createLineParser()
    {
        ImportTableLayout tableLayout = (ImportTableLayout) findViewById(R.id.tableLayout);
        ArrayList<Integer> delimeterValues = tableLayout.getDelimiterValues();

        if (delimeterValues.size() == 0)
            return;

        // Sorting is needed because the widths are differences between neighbours; two equal
        // positions give a zero-width group.
        Collections.sort(delimeterValues);
        String formatString = "(.{" + delimeterValues.get(0) + "})";
        for (int i = 1; i < delimeterValues.size(); i++)
        {
            formatString += "(.{" + String.valueOf(delimeterValues.get(i) - delimeterValues.get(i - 1)) + "})";
        }

        formatString += "(.*)";

        parserLines.remove(0);
        parserLines.add(0, formatString);

        FileFunctions.saveTextToFile(getSelectedFileParser(), String.format("%s\n%s", parserLines.get(0), parserLines.get(1)));
        updateGridView();
    }

    /**
     * Empties both parser lines, so the pattern has no groups and the preview shows every line
     * whole; the parser file is not rewritten here.
     */
    public void prepareTableForSymbolCreation()
    {
        parserLines.clear();
        parserLines.add("");
        parserLines.add("");
        updateGridView();
    }

    /**
     * Replaces the preview with the width editor: a toolbar row with two draggable delimiter
     * images, Create, Undo and a drag hint, followed by each text line in one monospace cell. In a
     * monospace font every character has the same width.
     */
    public void prepareTableForWidthCreation()
    {
        ViewGroup tableLayout = (ViewGroup) findViewById(R.id.tableLayout);
        tableLayout.removeAllViews();
        TableLayout.LayoutParams lParrams = new TableLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams tlBounds = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlBounds.setMargins(2, 2, 2, 2);

        final TableRow r = new TableRow(this);
        RelativeLayout relLayout = new RelativeLayout(this);

        ImageView img1 = new ImageView(this);
        img1.setImageResource(R.drawable.delimiter);
        img1.setPadding(5, 5, 5, 5);
        RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        img1.setMaxHeight(100);
        // Fixed ids let the RelativeLayout rules below place views to the left or right of one
        // another: Create sits left of the right image, Undo left of Create, and the hint between
        // the left image and Undo.
        img1.setId(1000);
        relLayout.addView(img1, lParams1);
        // Both images start a drag through onTouch.
        img1.setOnTouchListener(this);

        ImageView img2 = new ImageView(this);
        img2.setImageResource(R.drawable.delimiter);
        img2.setPadding(5, 5, 5, 5);
        img2.setMaxHeight(100);
        RelativeLayout.LayoutParams lParams4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        img2.setId(1005);
        relLayout.addView(img2, lParams4);
        img2.setOnTouchListener(this);

        TextView labelTV = new TextView(this);
        labelTV.setText(__("Create"));
        labelTV.setPadding(5, 5, 5, 5);
        labelTV.setTextSize(16f);
        labelTV.setId(1001);
        labelTV.setGravity(Gravity.CENTER);
        labelTV.setTextColor(Color.rgb(51, 181, 229));
        labelTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View issuedView)
            {
                // Generating overwrites a non-empty pattern only after the user confirms.
                if (parserLines.get(0).length() > 0)
                {
                    AlertDialog.Builder alert_box = new AlertDialog.Builder(ImportPointsActivity.this);
                    alert_box.setTitle(__("Warning!"));
                    alert_box.setMessage(__("Current Parser is not empty. This action will overwrite it!"));
                    alert_box.setPositiveButton(__("OK"),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    createLineParser();
                                }
                            });
                    alert_box.setNegativeButton(__("Cancel"),
                            null);
                    alert_box.show();
                } else
                    createLineParser();

            }
        });
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.LEFT_OF, img2.getId());
        lp2.setMargins(5, 0, 5, 0);
        relLayout.addView(labelTV, lp2);

        TextView labelTV2 = new TextView(this);
        labelTV2.setText(__("Undo"));
        labelTV2.setPadding(5, 5, 5, 5);
        labelTV2.setTextSize(16f);
        labelTV2.setId(1002);
        labelTV2.setGravity(Gravity.CENTER);
        labelTV2.setTextColor(Color.rgb(51, 181, 229));
        labelTV2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View issuedView)
            {
                ImportTableLayout tableLayout = (ImportTableLayout) findViewById(R.id.tableLayout);
                // Undo is handed to the table layout's deleteLine.
                tableLayout.deleteLine();
            }
        });
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp3.addRule(RelativeLayout.LEFT_OF, labelTV.getId());
        lp3.setMargins(5, 0, 5, 0);
        relLayout.addView(labelTV2, lp3);


        TextView labelTV3 = new TextView(this);
        labelTV3.setText(__("(Drag&Drop Delimeter)"));
        labelTV3.setPadding(5, 5, 5, 5);
        labelTV3.setId(1003);
        labelTV3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp4.addRule(RelativeLayout.LEFT_OF, labelTV2.getId());
        lp4.addRule(RelativeLayout.RIGHT_OF, img1.getId());
        relLayout.addView(labelTV3, lp4);


        r.addView(relLayout);
        tableLayout.addView(r, lParrams);


        // Every text line is shown here, without the 100-line limit of updateGridView.
        for (final String line : textLines)
        {
            final TableRow row = new TableRow(this);

            TextView valueTV = new TextView(this);
            valueTV.setSingleLine(true);
            valueTV.setText(line);

            valueTV.setBackgroundColor(Color.rgb(255, 191, 191));
            valueTV.setTypeface(Typeface.MONOSPACE);
            TableRow.LayoutParams tlBounds2 = new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tlBounds2.setMargins(2, 2, 2, 2);

            row.addView(valueTV, tlBounds2);
            tableLayout.addView(row, lParrams);
        }
    }

    /**
     * Rebuilds the preview: a header row with one spinner per capture group of the parser pattern,
     * then up to 100 text lines split by that pattern. A pattern that fails to compile becomes an
     * empty one with no groups, so every line shows whole. Each spinner lists the keys of
     * reflectionMap sorted, with < none > first, and a change revalidates its column through
     * parseColumn.
     */
    public void updateGridView()
    {
        TableRow.LayoutParams tlBounds;
        Pattern colonPattern;
        String[] splitParser;

        try
        {
            colonPattern = Pattern.compile(parserLines.get(0));
        } catch (Exception e)
        {
            colonPattern = Pattern.compile("");
        }

        // Names in the header line preselect spinners by position.
        splitParser = new String[0];
        if (parserLines.size() > 1)
            splitParser = parserLines.get(1).split("[,]");

        ViewGroup tableLayout = (ViewGroup) findViewById(R.id.tableLayout);

        if(ThemeUtils.isBlackTheme())
            tableLayout.setBackgroundColor(Color.TRANSPARENT);

        tableLayout.removeAllViews();

        TableLayout.LayoutParams lParrams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlBounds = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlBounds.setMargins(2, 2, 2, 2);


        int maxItemsInString = 0;
        // With no text the table stays empty, without even a header row.
        if (textLines.size() == 0)
            return;
        {
            // The column count comes from the pattern alone, not from a match; a pattern without
            // groups still gets one spinner.
            Matcher m = colonPattern.matcher(textLines.get(0));
            maxItemsInString = m.groupCount();

            if (maxItemsInString == 0)
                maxItemsInString = 1;
        }

        TableRow r = new TableRow(this);

        String[] spinnerValues = null;

        synchronized (reflectionClassMutex) // Only for reflectionMap not for other fields!
        {
            Set<String> values = reflectionMap.keySet();

            spinnerValues = values.toArray(new String[values.size()]);


            Arrays.sort(spinnerValues);
            // Copies the sorted keys one place to the right so index 0 is < none >, the default
            // selection of each spinner.
            String[] sortedSpinnerValues = new String[spinnerValues.length + 1];
            System.arraycopy(spinnerValues, 0, sortedSpinnerValues, 1, reflectionMap.size());
            sortedSpinnerValues[0] = "< none >";
            spinnerValues = sortedSpinnerValues;
        }

        for (int i = 0; i < maxItemsInString; i++)
        {

            Spinner reflectedSpinner = new Spinner(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, spinnerValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reflectedSpinner.setAdapter(adapter);

            reflectedSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id)
                        {
                            ViewGroup tableLayout = (ViewGroup) findViewById(R.id.tableLayout);
                            if (tableLayout != null && tableLayout.getChildCount() != 0)
                            {
                                ViewGroup header = (ViewGroup) tableLayout.getChildAt(0);
                                // The spinner's position in the header row equals the cell index
                                // in each split data row.
                                int colIndex = header.indexOfChild(parent);

                                String value = "";
                                if (selectedView != null)
                                    value = ((TextView) selectedView).getText().toString();

                                parseColumn(colIndex, value);
                            }
                        }


                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {
                        }
                    });


            int selected = 0;

            // Header name i is compared with each spinner value, using only the part after the
            // last dot when the value has one; the first match is selected. For the header
            // Name,,Easting column 1 stays on < none > because its name is empty.
            if (splitParser.length > i &&
                    !splitParser[i].equals(""))
                for (int j = 0; j < spinnerValues.length; j++)
                {

                    String value = spinnerValues[j];
                    if (value.contains("."))
                        value = value.substring(value.lastIndexOf(".") + 1);
                    if (splitParser[i].equals(value))
                    {
                        selected = j;
                        break;
                    }
                }

            // Index 0 is already the default, so only other matches are applied.
            if (selected != 0)
                reflectedSpinner.setSelection(selected);

            reflectedSpinner.setMinimumWidth(30);
            r.addView(reflectedSpinner, tlBounds);
        }
        // The header row is added first, so data rows start at child index 1, which parceTable,
        // parseColumn and both import methods rely on.
        tableLayout.addView(r, lParrams);

        int linesToShow = textLines.size();
        // Only the first 100 lines are shown, with a toast; importMeasurementsFromLines still
        // reads every line.
        if (linesToShow > 100)
        {
            Toast.makeText(ImportPointsActivity.this, __("Table could show only first 100 strings"), Toast.LENGTH_SHORT).show();
            linesToShow = 100;
        }

        for (int j = 0; j < linesToShow; j++)
        {
            String line2 = textLines.get(j);
            TableRow row = new TableRow(this);

            Matcher m = colonPattern.matcher(line2);

            int groupCount = m.groupCount();
            Log.d("Count", String.valueOf(groupCount));
            // A line is split only when the pattern has groups and find locates a match somewhere
            // in it; each cell's text has all whitespace removed.
            if (groupCount > 0 && m.find())
            {
                for (int i = 0; i < m.groupCount(); i++)
                {
                    TextView valueTV = new TextView(this);
                    valueTV.setSingleLine(true);
                    valueTV.setText(m.group(i + 1).replaceAll("\\s+", ""));

                    if(ThemeUtils.isBlackTheme())
                        valueTV.setBackgroundColor(Color.DKGRAY);
                    else
                        valueTV.setBackgroundColor(Color.WHITE);

                    valueTV.setTypeface(Typeface.MONOSPACE);
                    row.addView(valueTV, tlBounds);
                }

                tableLayout.addView(row, lParrams);
            } else
            {
                // A line without a match becomes one pink cell spanning all columns. parseColumn
                // leaves such cells pink because their span is not 1, and importMeasurements
                // rejects rows whose cells are not white.
                final TableRow row2 = new TableRow(this);
                TextView valueTV = new TextView(this);
                valueTV.setSingleLine(true);
                valueTV.setText(line2);
                valueTV.setBackgroundColor(Color.rgb(255, 191, 191));
                valueTV.setTypeface(Typeface.MONOSPACE);
                TableRow.LayoutParams tlBounds2 = new TableRow.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tlBounds2.setMargins(2, 2, 2, 2);
                tlBounds2.span = maxItemsInString;

                row2.addView(valueTV, tlBounds2);
                tableLayout.addView(row2, lParrams);
            }


        }

        tableLayout.requestLayout();
    }

    /**
     * Returns a sorted copy of the elements, leaving the given collection unchanged.
     */
    public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c)
    {
        List<T> list = new ArrayList<T>(c);
        Collections.sort(list);
        return list;
    }

    /**
     * Revalidates every column whose setter takes a double, after the decimal separator changes.
     * It reads the header spinners' shown text, maps each name to its setter's parameter type with
     * < none > counted as String, then colors each cell of a double column white or dark gray when
     * it is a plain number and pink otherwise. Without at least one row below the header it
     * returns at once.
     */
    private void parceTable()
    {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        int count = tableLayout.getChildCount();
        if (count < 2)
            return;

        ViewGroup header = (ViewGroup) tableLayout.getChildAt(0);

        ArrayList<String> selectedTypes = new ArrayList<String>();
        for (int i = 0; i < header.getChildCount(); i++)
            if (header.getChildAt(i) instanceof Spinner)
            {
                Spinner spinner = (Spinner) header.getChildAt(i);
                // A spinner's child 0 is the view showing its selected item, so its text is the
                // chosen column name.
                CharSequence text = ((TextView) spinner.getChildAt(0)).getText();
                selectedTypes.add(text.toString());
            }

        ArrayList<Class<?>> classSelectedTypes = new ArrayList<Class<?>>();

        synchronized (reflectionClassMutex)
        {
            for (String selectedType : selectedTypes)
            {
                if (selectedType.equals("< none >"))
                {
                    classSelectedTypes.add(String.class);
                    continue;
                }

                Object reflectionObject = reflectionMap.get(selectedType);
                if (reflectionObject instanceof Field)
                {
                    Field f = (Field) reflectionObject;
                    classSelectedTypes.add(f.getType());
                } else if (reflectionObject instanceof Method)
                {
                    Method m = (Method) reflectionObject;
                    Class<?>[] paramTypes = m.getParameterTypes();
                    if (paramTypes.length == 1)
                        classSelectedTypes.add(paramTypes[0]);
                }
            }
        }

        // Accepts an optional sign, digits, at most one separator and at least one final digit;
        // with a comma chosen, -12,5 and ,5 pass while 12.5 and 12, fail.
        final String regEx = "^[-+]?\\d*\\" + df.getDecimalFormatSymbols().getDecimalSeparator() + "?\\d+$";
        final Pattern pattern = Pattern.compile(regEx);


        for (int i = 1; i < tableLayout.getChildCount(); i++)
        {
            TableRow row = (TableRow) tableLayout.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++)
                if (classSelectedTypes.size() > j
                        && classSelectedTypes.get(j) == double.class
                        && row.getChildAt(j) instanceof TextView)
                {
                    TextView readedItem = (TextView) row.getChildAt(j);
                    String trimmed = readedItem.getText().toString().trim();
					try
					{
                        if (!pattern.matcher(trimmed).matches())
                            throw new NumberFormatException(trimmed);
                        if(ThemeUtils.isBlackTheme())
                            readedItem.setBackgroundColor(Color.DKGRAY);
                        else
                            readedItem.setBackgroundColor(Color.WHITE);
					} catch (NumberFormatException ex)
					{
						readedItem.setBackgroundColor(Color.rgb(255, 191, 191));
					}
                }
        }
    }

    /**
     * Revalidates column j after its spinner changed to selectedType. For a double setter each
     * cell is reduced by getASCIIString and parsed with df, and a failure turns the cell pink. For
     * any other type only cells spanning one column get the normal background, so whole-line rows
     * stay pink.
     */
    private void parseColumn(int j, String selectedType)
    {
        Class<?> selectedClass = null;

        synchronized (reflectionClassMutex)
        {
            Object reflectionObject = reflectionMap.get(selectedType);

            if (reflectionObject instanceof Field)
            {
                Field f = (Field) reflectionObject;
                selectedClass = f.getType();
            } else if (reflectionObject instanceof Method)
            {
                Method m = (Method) reflectionObject;
                Class<?>[] paramTypes = m.getParameterTypes();
                if (paramTypes.length == 1)
                    selectedClass = paramTypes[0];
            }
        }

        if (selectedClass != null && selectedClass == double.class)
        {
            TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);


            for (int i = 1; i < tableLayout.getChildCount(); i++)
            {
                ViewGroup row = (ViewGroup) tableLayout.getChildAt(i);

                if (row.getChildCount() > j)
                {
                    TextView tstring = (TextView) row.getChildAt(j);
                    if (tstring != null)
                        try
                        {
                            String stringToParse = getASCIIString(tstring.getText().toString().trim());
                            // DecimalFormat.parse reads as much as it can from the start, so
                            // 12.5.3 is accepted, while text with no leading number, including an
                            // empty string, throws.
                            df.parse(stringToParse);
                            if(ThemeUtils.isBlackTheme())
                                tstring.setBackgroundColor(Color.DKGRAY);
                            else
                                tstring.setBackgroundColor(Color.WHITE);
                        } catch (Exception ex)
                        {
                            tstring.setBackgroundColor(Color.rgb(255, 191, 191));
                        }
                }
            }
        } else
        {
            TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);


            for (int i = 1; i < tableLayout.getChildCount(); i++)
            {
                ViewGroup row = (ViewGroup) tableLayout.getChildAt(i);

                if (row.getChildCount() > j)
                {
                    TextView tstring = (TextView) row.getChildAt(j);
                    if (tstring != null && ((TableRow.LayoutParams) tstring.getLayoutParams()).span == 1)
                    {
                        if(ThemeUtils.isBlackTheme())
                            tstring.setBackgroundColor(Color.DKGRAY);
                        else
                            tstring.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        }
    }


    // if we successfully import then result is true, otherwise false
    private boolean importMeasurementsFromLines()
    {
        // Earlier results are cleared first, so an import that is refused leaves the list empty.
        _resultArray.clear();
        MeasureUnit measureUnit = ConvertAndFormat.getInstance().getMeasureUnit();

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        int count = tableLayout.getChildCount();
        // Needs the header row plus at least one shown line.
        if (count < 2)
            return false;

        ViewGroup header = (ViewGroup) tableLayout.getChildAt(0);

        ArrayList<String> selectedTypes = new ArrayList<String>();
        for (int i = 0; i < header.getChildCount(); i++)
            if (header.getChildAt(i) instanceof Spinner)
            {
                Spinner spinner = (Spinner) header.getChildAt(i);
                CharSequence text = ((TextView) spinner.getChildAt(0)).getText();
                selectedTypes.add(text.toString());
            }

        // need to check coordinate columns
        String newParserLine = "";
        if(!_isCodeImport)
        {
            boolean isLatitute = false;
            boolean isLongtitude = false;
            boolean isNorthing = false;
            boolean isEasting = false;
            boolean isx = false;
            boolean isy = false;
            for (String seltype : selectedTypes)
            {
                // Names are matched by substring against translated words and the first match
                // wins, so a name containing both Northing and X counts only as Northing.
                if (seltype.contains(__("Latitude")))
                    isLatitute = true;
                else if (seltype.contains(__("Longitude")))
                    isLongtitude = true;
                else if (seltype.contains(__("Northing")))
                    isNorthing = true;
                else if (seltype.contains(__("Easting")))
                    isEasting = true;
                else if (seltype.contains(__("x")) || seltype.contains(__("X")))
                    isx = true;
                else if (seltype.contains(__("y")) || seltype.contains(__("Y")))
                    isy = true;

                if (!seltype.equals("< none >"))
                    newParserLine += seltype + ",";
                else
                    newParserLine += ",";
            }

            // Import goes on only with a latitude and longitude column, a northing and easting
            // column, or an x and y column; otherwise a warning is shown and nothing is saved or
            // created.
            if (!(isLatitute && isLongtitude || isNorthing && isEasting || isx && isy))
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning!");
                builder.setMessage(__("Coordinate columns are not selected. Select and try again!"))
                        .setPositiveButton(__("OK"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        }
        else
        {
            // Code import only needs a column whose name contains the translated word Name;
            // newParserLine stays empty in this mode, so the saved header line is empty.
            String name = __("Name");
            boolean hasName = false;
            for(String seltype : selectedTypes)
            {
                if (seltype.contains(name))
                    hasName = true;
            }
            if(!hasName)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning!");
                builder.setMessage(__("Name column are not selected. Select and try again!"))
                        .setPositiveButton(__("OK"), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        }

        // The parser file is saved before any line is parsed, so the chosen pattern and columns
        // are kept even if every line then fails.
        FileFunctions.saveTextToFile(getSelectedFileParser(), String.format("%s\n%s", parserLines.get(0), newParserLine));

        final Pattern pattern = Pattern.compile(parserLines.get(0));

        // prepare table for CWS read
        CS sourceCS = _selectedCS;
        if (sourceCS == null)
            sourceCS = ConvertAndFormat.getInstance().getCWS();
        CSGUID csid = sourceCS.csid;

        for (int i = 0; i < textLines.size(); i++)
        {
            String line = textLines.get(i);
            Matcher m = pattern.matcher(line);

            int groupCount = m.groupCount();
            Log.d("Count", String.valueOf(groupCount));
            // Lines in which the pattern finds no match are skipped without a message.
            if (groupCount > 0 && m.find())
            {
                // Any exception while building an object, such as a parse error or a group index
                // beyond the header spinners, drops only that line.
                try
                {
                    Object resultObject = reflectionClass.newInstance();

                    for (int j = 0; j < m.groupCount(); j++)
                    {
                        // Column j corresponds to capture group j+1.
                        if (selectedTypes.get(j).equals("< none >"))
                            continue;

                        String matchedText = m.group(j + 1);
                        matchedText = matchedText.replaceAll("\\s+", "");

                        Class<?> paramType = null;
                        Object paramIn = null;

                        synchronized (reflectionClassMutex)
                        {
                            paramIn = reflectionMap.get(selectedTypes.get(j));
                        }

                        if (paramIn instanceof Field)
                        {
                            Field f = (Field) paramIn;
                            paramType = f.getType();

                            if (f.getType() == double.class)
                            {
                                String asciiString = getASCIIString(matchedText);
                                Number result = df.parse(asciiString.replace(" ", ""));
                                double doubleResult = result.doubleValue();
                                f.setDouble(resultObject, doubleResult);
                            }
                        } else if(paramIn instanceof Method)
                        {
                            {
                                Method m2 = (Method)paramIn;
                                Class<?>[] paramTypes = m2.getParameterTypes();
                                if (paramTypes.length == 1 && paramTypes[0] == double.class)
                                {
                                    String selectedType = selectedTypes.get(j);
                                    double val = 0;
                                    // Latitude and Longitude columns are read in the chosen
                                    // lat/lon format. Other double columns are reduced to digits,
                                    // separators and minus and parsed with df, so with a comma
                                    // separator 1234,5 becomes 1234.5.
                                    if(selectedType.contains(__("Latitude")))
                                        val = CoordinateFormat.stringToLatitude(matchedText, _selectedLatLonFormat);
                                    else if(selectedType.contains(__("Longitude")))
                                        val = CoordinateFormat.stringToLongitude(matchedText, _selectedLatLonFormat);
                                    else
                                    {
                                        matchedText = matchedText.replace(" ", "");
                                        String asciiString = getASCIIString(matchedText);
                                        Number result = df.parse(asciiString.replace(" ", ""));
                                        val = result.doubleValue();
                                    }

                                    // Scalable setters receive the value times scaleCoef and the
                                    // current unit's meter coefficient; 100 with scaleCoef 1 and a
                                    // coefficient of 0.5 is stored as 50.
                                    if(m2.isAnnotationPresent(AttrImport.class) &&
                                            m2.getAnnotation(AttrImport.class).scalable())
                                        val *= scaleCoef * measureUnit.toMeterCoefficient;

                                    m2.invoke(resultObject, val);
                                }
                                if (paramTypes.length == 1)
                                    paramType = paramTypes[0];
                            }
                        }
                        // String setters receive the matched text with whitespace removed; double
                        // setters were already invoked above.
                        if (paramType != null)
                        {
                            if (paramType == String.class)
                            {
                                if (paramIn == null)
                                {
                                    continue;
                                } else if (paramIn instanceof Field)
                                {
                                    Field f = (Field) paramIn;
                                    f.set(resultObject, matchedText);
                                } else if (paramIn instanceof Method)
                                {
                                    Method m2 = (Method) paramIn;
                                    m2.invoke(resultObject, matchedText);
                                }
                            }
                        }
                    }

                    // Outside code import each object gets the CS id when its class has a public
                    // setCSID taking a CSGUID.
                    if (!_isCodeImport)
                    {
                        Method setCSIDMethod = null;
                        try
                        {
                            setCSIDMethod = reflectionClass.getMethod("setCSID", CSGUID.class);
                        } catch (NoSuchMethodException ex)
                        {
                            // the imported class may have no CS id
                        }

                        if (setCSIDMethod != null)
                        {
                            setCSIDMethod.invoke(resultObject, csid);
                        }

                        Method getCoord = null;
                        try
                        {
                            getCoord = reflectionClass.getMethod("getCoordinate");
                        } catch (NoSuchMethodException ex)
                        {
                            // the imported class may have no coordinate
                        }

                        Method setCoord = null;
                        try
                        {
                            setCoord = reflectionClass.getMethod("setCoordinates", Coordinate.class);
                        } catch (NoSuchMethodException ex)
                        {
                            // the imported class may have no coordinate
                        }

                        // The coordinate is passed to toCWS and set back through setCoordinates
                        // only when toCWS returns true.
                        if (getCoord != null && setCoord != null)
                        {
                            Coordinate coord = (Coordinate) getCoord.invoke(resultObject);
                            ConvertAndFormat caf = ConvertAndFormat.getInstance();
                            if (caf.toCWS(coord))
                            {
                                setCoord.invoke(resultObject, coord);
                            }
                        }
                    }

                    // Only objects whose whole line was handled without an exception are added.
                    _resultArray.add(resultObject);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Returns true once the column check passed, even if no line produced an object.
        return true;
    }

    /**
     * Imports from the preview table instead of the text: only rows whose every cell background is
     * exactly white are used, so at most the 100 shown rows are considered. Double cells are
     * parsed with df after getASCIIString and String cells are set as shown, with no scaling,
     * lat/lon reading or CS tagging. The header line is saved to the parser file first, as in
     * importMeasurementsFromLines.
     */
    private void importMeasurements()
    {
        _resultArray.clear();
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        int count = tableLayout.getChildCount();
        if (count < 2)
            return;

        ViewGroup header = (ViewGroup) tableLayout.getChildAt(0);

        ArrayList<String> selectedTypes = new ArrayList<String>();
        for (int i = 0; i < header.getChildCount(); i++)
            if (header.getChildAt(i) instanceof Spinner)
            {
                Spinner spinner = (Spinner) header.getChildAt(i);
                CharSequence text = ((TextView) spinner.getChildAt(0)).getText();
                selectedTypes.add(text.toString());
            }

        String newParserLine = "";
        for (String seltype : selectedTypes)
            if (!seltype.equals("< none >"))
                newParserLine += seltype + ",";
            else
                newParserLine += ",";

        FileFunctions.saveTextToFile(getSelectedFileParser(), String.format("%s\n%s", parserLines.get(0), newParserLine));

        for (int j = 1; j < tableLayout.getChildCount(); j++)
        {
            TableRow row = (TableRow) tableLayout.getChildAt(j);
            Boolean valid = true;

            for (int i = 0; i < row.getChildCount(); i++)
            {
                // Each cell's background is read as a ColorDrawable and compared with Color.WHITE
                // only.
                ColorDrawable drawable = (ColorDrawable) row.getChildAt(i).getBackground();
                int color = drawable.getColor();
                if (color != Color.WHITE)
                {
                    valid = false;
                    break;
                }
            }
            if (valid)
            {
                try
                {
                    Object resultObject = reflectionClass.newInstance();

                    for (int i = 0; i < row.getChildCount(); i++)
                    {
                        if (selectedTypes.get(i).equals("< none >"))
                            continue;

                        String textView = ((TextView) row.getChildAt(i)).getText().toString();

                        Object paramIn = null;
                        synchronized (reflectionClassMutex)
                        {
                            paramIn = reflectionMap.get(selectedTypes.get(i));
                        }
                        if (paramIn instanceof Field)
                        {
                            Field f = (Field) paramIn;
                            if (f.getType() == double.class)
                            {
                                String asciiString = getASCIIString(textView.trim());
                                Number result = df.parse(asciiString);
                                double doubleResult = result.doubleValue();
                                f.setDouble(resultObject, doubleResult);
                            }

                            if (f.getType() == String.class)
                                f.set(resultObject, textView);
                        } else if(paramIn instanceof Method)
                        {
                            {
                                Method m = (Method)paramIn;
                                Class<?>[] paramTypes = m.getParameterTypes();
                                if (paramTypes.length == 1 && paramTypes[0] == double.class)
                                {
                                    String asciiString = getASCIIString(textView.trim());
                                    Number result = df.parse(asciiString);
                                    double doubleResult = result.doubleValue();
                                    m.invoke(resultObject, doubleResult);
                                }
                                if (paramTypes.length == 1 && paramTypes[0] == String.class)
                                {
                                    m.invoke(resultObject, textView);
                                }
                            }
                        }
                    }
                    _resultArray.add(resultObject);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encodes the text to UTF-8 bytes, reads them back through a reader with the default charset,
     * and removes every character but digits, point, comma and minus; for N45,3 m the result is
     * 45,3. On a read error the input is returned unchanged.
     */
    public String getASCIIString(String stringToConvert)
    {
        String data = stringToConvert;
        Charset charset = Charset.forName("UTF-8");
        InputStreamReader reader = new InputStreamReader(
                new ByteArrayInputStream(data.getBytes(charset)));
        try
        {
            StringWriter writer = new StringWriter();
            char[] buf = new char[128];
            int len = 0;

            while ((len = reader.read(buf, 0, buf.length)) != -1)
                writer.write(buf, 0, len);
            reader.close();
            writer.close();
            return writer.toString().replaceAll("[^\\d.,\\-]", "");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return stringToConvert;
    }

    /**
     * Rebuilds the spinner from every file in the formats folder plus <--New Parser--> as the last
     * entry and selects the given file's entry, then loads its lines into parserLines, padded to a
     * pattern line and a header line.
     */
    private void selectFileParser(File file)
    {
        String[] formats = FileFunctions.getTSFormatsFolder().list();
        String[] formats2 = Arrays.copyOf(formats, formats.length + 1);
        formats2[formats2.length - 1] = "<--New Parser-->";
        selectedParser = file;

        if (findViewById(R.id.spinner1) != null)
        {
            spinner = (Spinner) findViewById(R.id.spinner1);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, formats2);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            List<String> formats3 = Arrays.asList(formats2);
            int selectedPos = formats3.indexOf(file.getName());
            // Position 0 is the adapter's default, so only later positions need setSelection; a
            // name not in the folder gives -1 and leaves position 0.
            if (selectedPos > 0)
                spinner.setSelection(selectedPos);
        }

        parserLines = FileFunctions.readLines(file);
        // the parser always keeps a pattern line and a header line
        if (parserLines.size() == 0)
            parserLines.add("");
        if (parserLines.size() == 1)
            parserLines.add("");
    }

    /**
     * Lock object for reflectionMap and reflectionClass; new String creates its own instance,
     * distinct from the interned empty-string literal.
     */
    public String reflectionClassMutex = new String("");

    /**
     * Loads the class and fills reflectionMap with its public setters: one-parameter methods
     * taking double or String, returning void, with set in their name. The key is the method name
     * with every set removed, so setOffset becomes Off. Northing, Easting and Height are replaced
     * by coordinate names 0, 1 and 2 of the selected CS type, or by an empty key when that name is
     * missing. A non-empty AttrImport name, translated, overrides the key, a scalable annotation
     * appends an asterisk, and a later setter with the same key replaces the earlier one.
     */
    public void reflectClass(String canonicalName)
    {
        synchronized (reflectionClassMutex)
        {
            reflectionClass = null;
            try
            {
                reflectionClass = Class.forName(canonicalName);
            } catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

            // A fresh map replaces the old one, so keys from a previous CS type do not remain.
            reflectionMap = new HashMap<String, Object>();

            String coordinatesNames[] = ConvertAndFormat.getInstance().getLongCoordinateNamesForType(_selectedCS.type);

            {
                Method[] methods = reflectionClass.getMethods();
                for (Method m : methods)
                {

                    Class<?>[] paramTypes = m.getParameterTypes();
                    if (paramTypes.length == 1
                            && m.getName().contains("set")
                            && m.getReturnType().equals(Void.TYPE)
                            && (paramTypes[0].equals(double.class) || paramTypes[0].equals(String.class)))
                    {
                        String name = m.getName().replace("set", "");

                        if (name.equals("Northing"))
                            if (coordinatesNames == null || coordinatesNames.length <= 0)
                                name = "";
                            else
                                name = coordinatesNames[0];
                        else if (name.equals("Easting"))
                            if (coordinatesNames == null || coordinatesNames.length <= 1)
                                name = "";
                            else
                                name = coordinatesNames[1];
                        else if (name.equals("Height"))
                            if (coordinatesNames == null || coordinatesNames.length <= 2)
                                name = "";
                            else
                                name = coordinatesNames[2];

                        if(m.isAnnotationPresent(AttrImport.class))
                        {
                            AttrImport im = m.getAnnotation(AttrImport.class);
                            if(!im.name().equals(""))
                                name = __(im.name());
                            if(im.scalable())
                                name = name + "*";
                        }

                        if(SurveyDebug.shouldWriteSurveyDebug())
                            SurveyDebug.writeSurveyDebug(name);

                        reflectionMap.put(name, m);
                    }
                }
            }
        }

    }

    /**
     * Position i maps to the folder listing taken at this moment, and a position beyond it is the
     * <--New Parser--> entry; this holds while the folder has the same files and order as when
     * selectFileParser built the adapter.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        String[] formats = FileFunctions.getTSFormatsFolder().list();
        if (formats.length <= i)
        {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

            alert_box.setTitle(__("Enter Parser Name"));

            final EditText input = new EditText(this);
            input.setHint(__("Parser Name"));
            input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            alert_box.setView(input);

            alert_box.setPositiveButton(__("OK"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    Editable value = input.getText();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    // An empty name returns the spinner to its first entry without creating a
                    // file.
                    if (value.toString().equals(""))
                    {
                        spinner.setSelection(0);
                        return;
                    }
                    // A new parser is saved as name.txt holding two empty lines, that is an empty
                    // pattern and an empty header.
                    File file = new File(FileFunctions.getTSFormatsFolder(), value + ".txt");
                    FileFunctions.saveTextToFile(file, "\n\n");
                    selectFileParser(file);
                    updateGridView();
                }
            });

            alert_box.setNegativeButton(__("Cancel"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            spinner.setSelection(0);
                        }
                    });
            alert_box.show();
        } else
        {
            selectedParser = new File(FileFunctions.getTSFormatsFolder(), formats[i]);
            parserLines = FileFunctions.readLines(selectedParser);

            // the parser always keeps a pattern line and a header line
            if (parserLines.size() == 0)
                parserLines.add("");
            if (parserLines.size() == 1)
                parserLines.add("");

            // Remembers the choice so the next start loads the same parser.
            SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
            mSettings.edit().putString("Parser.Name", formats[i]).commit();

            updateGridView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    public File getSelectedFileParser()
    {
        return selectedParser;
    }

    private static final String LOGCAT = null;

    /**
     * At drag start the x position goes to the table layout's createNewLine, and each move passes
     * it to setLinePosition. Returning true for every event, including the start, keeps this view
     * receiving the rest of the drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent event)
    {

        switch (event.getAction())
        {
            case DragEvent.ACTION_DRAG_STARTED:
                Log.d(LOGCAT, "Drag event started");
                ImportTableLayout tableLayout1 = (ImportTableLayout) findViewById(R.id.tableLayout);
                tableLayout1.createNewLine(event.getX());
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d(LOGCAT, "Drag event entered into " + view.toString());
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.d(LOGCAT, "Drag event exited from " + view.toString());
                break;
            case DragEvent.ACTION_DROP:
                Log.d(LOGCAT, "Dropped");
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(LOGCAT, "Drag ended");
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                Log.d(LOGCAT, "Drag event moved from " + view.toString());
                ImportTableLayout tableLayout2 = (ImportTableLayout) findViewById(R.id.tableLayout);
                tableLayout2.setLinePosition(event.getX());
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * A finger down on a delimiter image starts a system drag with the view as shadow and local
     * state; other touch actions are not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                    view);
            view.startDrag(null, shadowBuilder, view, 0);
            return true;
        } else
            return false;
    }

    /**
     * Items are added only when the Import item is absent, so repeated calls do not duplicate
     * them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (menu.findItem(android.R.id.button1) == null)
        {
            menu.add(0, android.R.id.button1, 1, __("Import")).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, android.R.id.button2, 1, __("Profile")).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            menu.add(0, android.R.id.button3, 1, __("new Profile")).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * completion is static and cleared once it has run, so it runs at most once, and only after a
     * successful import.
     */
    public static Runnable completion;

    /**
     * Replaces any pending completion; it runs after the next successful import.
     */
    public static void setCompletion(Runnable completionIn)
    {
        completion = completionIn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // A refused import keeps the activity open. On success the result intent flags that
        // _resultArray and, when set, the selected CS are available, completion runs once, and the
        // activity finishes with result code -1, the value of RESULT_OK.
        if (item.getItemId() == android.R.id.button1)
        {
            // return array list
            if (!importMeasurementsFromLines())
                return true;
            Intent intent = getIntent();
            intent.putExtra("ResultArray", true);
            if(_selectedCS != null)
                intent.putExtra("SelectedCS", true);
            if (completion != null)
                completion.run();
            completion = null;
            setResult(-1, intent);
            finish();
            return true;

        } else if (item.getItemId() == android.R.id.button2)
        {
            // Lists only parser files ending in .txt, ignoring case; files made by the spinner's
            // new entry and by New Profile get that extension.
            String[] formats = FileFunctions.getTSFormatsFolder().list(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename)
                {
                    return filename.toLowerCase().endsWith(".txt");
                }

            });

            final String importExtensionsDescribe = __("ASCII file *.txt");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String[] finalSetups = formats;
            builder.setTitle(__("Select Import Type")).setItems(formats, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    File file = new File(FileFunctions.getTSFormatsFolder(), finalSetups[which]);
                    selectFileParser(file);

                    parserLines = FileFunctions.readLines(file);

                    // the parser always keeps a pattern line and a header line
                    if (parserLines.size() == 0)
                        parserLines.add("");
                    if (parserLines.size() == 1)
                        parserLines.add("");

                    SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(ImportPointsActivity.this);
                    mSettings.edit().putString("Parser.Name", finalSetups[which]).commit();

                    String formatString = parserLines.get(0);
                    // Finds the first asterisk followed by a closing parenthesis and three
                    // characters, and takes the middle one as the delimiter shown in the label. In
                    // ([^;]*)[;]*([^;]*) those three characters are [;], giving ;.
                    final Pattern headerPattern = Pattern.compile(
                            "[*][)](.{3})"
                    );
                    Matcher m = headerPattern.matcher(formatString);

                    int groupCount = m.groupCount();
                    String delimeterSymbol = "";
                    if (m.find())
                        delimeterSymbol = String.valueOf(m.group(1).charAt(1));

                    if (delimeterSymbol != null && !delimeterSymbol.equals(""))
                    {
                        TextView delimSymbolTextView = (TextView) findViewById(R.id.tvDelimSymbol);
                        if (delimSymbolTextView != null)
                            delimSymbolTextView.setText(delimeterSymbol);
                    }

                    updateGridView();
                }
            });
            builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // Asks for a name and creates an empty parser file, as the spinner's last entry does.
        if (item.getItemId() == android.R.id.button3)
        {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(this);

            alert_box.setTitle(__("Enter Parser Name"));

            final EditText input = new EditText(this);
            input.setHint(__("Parser Name"));
            input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            alert_box.setView(input);

            alert_box.setPositiveButton(__("OK"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    Editable value = input.getText();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    if (value.toString().equals(""))
                    {
                        spinner.setSelection(0);
                        return;
                    }
                    File file = new File(FileFunctions.getTSFormatsFolder(), value + ".txt");
                    FileFunctions.saveTextToFile(file, "\n\n");
                    selectFileParser(file);
                    updateGridView();
                }
            });

            alert_box.setNegativeButton(__("Cancel"),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            spinner.setSelection(0);
                        }
                    });
            alert_box.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Saves what onCreate restores; the chosen CS, lat/lon format and scale factor are not saved
     * and return to their defaults on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putStringArrayList("Text", textLines);
        outState.putStringArrayList("Parser", parserLines);
        outState.putString("ReflectionClass", reflectionClassName);
        outState.putChar("DecimalSymbol", df.getDecimalFormatSymbols().getDecimalSeparator());
        TextView tvFilePicker = (TextView) findViewById(R.id.tvFilePicker);
        outState.putString("FilePath", tvFilePicker.getText().toString());

        super.onSaveInstanceState(outState);
    }
}
