package com.eldenia.importexport.gui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.importexport.R;
import com.eldenia.importexport.reportclient.ReportClient;
import com.eldenia.importexport.reportclient.ReportClientListener;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.File;
import java.util.ArrayList;

public class ReportStimulsoftActivity extends JavadActivity implements ReportClientListener
{
    /**
     * Created only on the first click; handleMessage drops messages while it is still null.
     */
    public Handler _h;
    /**
     * Last text given to handleMessage; each posted runnable reads it when it runs, so two
     * messages arriving before the first post runs both show the later text.
     */
    public String _message;

    public File _xmlFilename;
    public File _jsonFilename;
    public File _mrtFilename;
    public ArrayList<String> _reports;
    public int _toDoAfterExport;

    public String _format;
    /**
     * Set on the worker thread just before the result is posted, then read on the main thread.
     */
    public File _fileoutput;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_report_stimulsoft);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        //Get parameters
        Intent intent = getIntent();
        String jsonname = "";
        String mdaname = "";
        String mrtname = "";
        // Missing extras leave empty strings, giving File objects with an empty path.
        if (intent.hasExtra("JSONFileName"))
            jsonname = intent.getStringExtra("JSONFileName");

        if (intent.hasExtra("XMLFileName"))
            mdaname = intent.getStringExtra("XMLFileName");

        if (intent.hasExtra("MRTFileName"))
            mrtname = intent.getStringExtra("MRTFileName");

        if (intent.hasExtra("ToDoAfter"))
            _toDoAfterExport = intent.getIntExtra("ToDoAfter", 0);

        _xmlFilename = new File(mdaname);
        _jsonFilename = new File(jsonname);
        _mrtFilename = new File(mrtname);

        //Report versions
        //Enumerate all mrt files in template folder
        _reports = enumerateMrtTemplates();
        Spinner Reportspin = (Spinner) findViewById(R.id.spinnerReportFormat);
        setSpinnerAdapter(Reportspin, _reports);
        // Preselects the template matching the passed MRT name, e.g. "simple.mrt" selects
        // "simple"; if no entry matches, the first one stays selected.
        String reportname = _mrtFilename.getName().replace(".mrt","");
        int ReportIndex = 0;
        for (int i = 0; i < _reports.size(); i++)
            if (_reports.get(i).equals(reportname))
                ReportIndex = i;

        Reportspin.setSelection(ReportIndex);

        //What to do after report generation
        Spinner elements = (Spinner) findViewById(R.id.spinnerToDo);
        // Any value outside the spinner range becomes 0; the index is passed back unchanged, so
        // the caller's finishReport reads it with the same numbering.
        if (_toDoAfterExport <= 0 || _toDoAfterExport >= elements.getCount())
            _toDoAfterExport = 0;
        elements.setSelection(_toDoAfterExport);

        //Generate Report Button
        final Button button = (Button) findViewById(R.id.buttonGenerateReport);
        button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //Get desired extension of output file
                Spinner elements = (Spinner) findViewById(R.id.spinnerOutputFormat);
                int selected = elements.getSelectedItemPosition();
                // Default for positions outside 0 to 9; the case order must match the entries of
                // spinnerOutputFormat.
                _format = ".pdf";

                switch (selected)
                {
                    case 0: _format = ".pdf"; break;
                    case 1: _format = ".html"; break;
                    case 2: _format = ".docx"; break;
                    case 3: _format = ".rtf"; break;
                    case 4: _format = ".xls"; break;
                    case 5: _format = ".xlsx"; break;
                    case 6: _format = ".csv"; break;
                    case 7: _format = ".ppt"; break;
                    case 8: _format = ".txt"; break;
                    case 9: _format = ".xml"; break;
                }

                //Get previously selected Report Template
                Spinner spinnerReportFormat = (Spinner) findViewById(R.id.spinnerReportFormat);
                selected = spinnerReportFormat.getSelectedItemPosition();
                File mrtfile = null;
                // Guards against no selection (-1) or an empty list; the template from the intent
                // then stays in use.
                if (selected >= 0 && selected < _reports.size())
                    mrtfile = new File(FileFunctions.getReportTemplateFolder(), _reports.get(selected) + ".mrt");

                if (mrtfile != null)
                    _mrtFilename = mrtfile;

                //What to do after send
                Spinner spinnerYesNo = (Spinner) findViewById(R.id.spinnerToDo);
                _toDoAfterExport = spinnerYesNo.getSelectedItemPosition();

                // Built here, on the main thread, so its posts run there; the button stays
                // disabled because the activity finishes either way.
                _h = new Handler();
                button.setEnabled(false);

                //Start a new thread
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        //Save report.ini file for Report
                        File IniFile = new File(FileFunctions.getJobFolder(), "Report.ini");
                        TextFile.saveTextFile(IniFile, "[Settings]\nFormatExtension=" + _format + "\n\n");

                        //Create zip
                        File zip = new File(FileFunctions.getJobFolder(), "StimulsoftReport.zip");
                        //Rename json file to jmt.json
                        File jsonfile = new File(_jsonFilename.getParentFile(), "jmt.json");
                        // After the rename the caller's JSON path no longer names the file, and
                        // the zip takes jmt.json instead.
                        _jsonFilename.renameTo(jsonfile);
                        File finalzip = ZipFunctions.createZipForReport(zip, _mrtFilename, jsonfile, IniFile);

                        //Send Request
                        ReportClient report = new ReportClient();
                        // The output sits next to the zip with the chosen extension, e.g.
                        // StimulsoftReport.zip with ".docx" gives StimulsoftReport.docx in the job
                        // folder.
                        File outfile = new File(zip.getAbsolutePath().replace(".zip",_format));
                        // An empty string means success; the output file must also exist before
                        // the result is accepted.
                        String error = report.sendToServer(finalzip, outfile, ReportStimulsoftActivity.this);

                        //Show error message, if Report failed
                        //Show it, if it succeed
                        if ("".equals(error) && outfile.exists())
                        {
                            _fileoutput = outfile;
                            // Action 2 shows no message here, as the caller only shows a toast for
                            // it.
                            if (_toDoAfterExport == 1)
                                handleMessage("Loaded OK.\nOpenning...");
                            else if (_toDoAfterExport == 0)
                                handleMessage("Loaded OK.\nSharing...");

                            // setResult and finish must run on the main thread, so they are posted
                            // through _h.
                            _h.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //Pack result and sent back
                                    Intent intent = new Intent();
                                    intent.putExtra("ResultFileName", _fileoutput.getAbsolutePath());
                                    intent.putExtra("ToDoAfter", _toDoAfterExport);
                                    setResult(RESULT_OK, intent);

                                    //Finish this Activity
                                    finish();
                                }
                            });
                        }
                        else
                        {
                            //We can't generate Report on device
                            handleMessage(__("Report Generation error.\nTry to use third-party software to generate it, using intermediate file in the job folder."));

                            // The caller acts only on RESULT_OK, so nothing more happens after
                            // this.
                            _h.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //Report canceled
                                    setResult(RESULT_CANCELED);

                                    finish();
                                }
                            });
                        }
                    }
                }).start();
            }
        });

    }

    public ArrayList<String> enumerateMrtTemplates()
    {
        ArrayList<String> array = new ArrayList<>();

        //Enumerate all mrt files in template folder
        File folder = FileFunctions.getReportTemplateFolder();
        // listFiles gives null for a missing folder, which yields an empty list; order follows the
        // file system and is not sorted.
        File[] files = folder.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                String f = file.getName();
                if (f.endsWith(".mrt"))
                {
                    String filename = FileFunctions.getFileNameOnly(f);
                    array.add(filename);
                }
            }
        }

        return array;
    }

    @Override
    public void progressText(String msg)
    {
        handleMessage(msg);
    }

    /**
     * Progress values are ignored; only text updates reach the screen.
     */
    @Override
    public void progressMax(long maxvalue)
    {

    }

    @Override
    public void progressPercent(long value)
    {

    }

    @Override
    public boolean isCanceled()
    {
        // Reports no cancellation at any point.
        return false;
    }

    public void handleMessage(String msg)
    {
        _message = msg;
        if (_h != null)
        {
            _h.post(new Runnable()
            {
                @Override
                public void run()
                {
                    TextView text = findViewById(R.id.textMessage);
                    text.setText(_message);
                }
            });
        }
    }
}
