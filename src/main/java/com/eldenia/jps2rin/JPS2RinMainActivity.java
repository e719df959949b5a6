/*
 * Converts a JPS receiver file with the native jps2rin library, after the user picks the input
 * file and options on this form. getParameters reads the form into a newline-separated option
 * string, and startConversion passes it to jps2rnx on a worker thread while a spinner dialog
 * blocks the screen. The worker reports its integer result to a Handler created on the UI thread,
 * which closes the dialog and shows a toast. mFileName and mFilePath track the chosen input and
 * the folder the picker opens in, and the Convert button is enabled only while the named file
 * exists.
 */
package com.eldenia.jps2rin;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filedialogs.FileDialog;

import java.io.File;

public class JPS2RinMainActivity extends JavadActivity implements View.OnClickListener
{
    /**
     * mHandler, mThread and mParameters are shared between the UI thread and the worker;
     * mParameters is written before the thread starts, and the worker only reads it.
     */
    public Handler mHandler;
    public Thread mThread;
    public String mParameters;

    public String getAntennaPath()
    {
        // The antenna database is copied from the raw resource into the app folder each time the
        // path is requested, so the file exists before the converter is given its path.
        String path = FileFunctions.getAppFolder() + "/antennas.db3";
        FileFunctions.copyRawFileToUserFolder(this, R.raw.antennas, new File(path), false);
        return path;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.jps2rin_activity_main);

        setupActionBar();

        // An incoming FileName extra pre-fills the form, and its parent folder becomes the
        // picker's start folder.
        if (this.getIntent().hasExtra("FileName"))
        {
            mFileName = this.getIntent().getStringExtra("FileName");
            EditText editText = (EditText) findViewById(R.id.editTextJPSFileName);
            editText.setText(mFileName);

            File file = new File(mFileName);
            mFilePath = file.getParentFile();
        }
        else
        {
            mFileName = "";
            // Without an extra, the picker starts in the log files folder.
            mFilePath = FileFunctions.getLogFilesFolder();
        }

        Button btnSelect = (Button) findViewById(R.id.buttonSelect);
        Button btnConvert = (Button) findViewById(R.id.buttonConvert);
        Button btnSelectParam = (Button) findViewById(R.id.buttonSelectParameter);

        btnSelect.setOnClickListener(this);
        btnSelectParam.setOnClickListener(this);
        btnConvert.setOnClickListener(this);

        Spinner spinner = (Spinner) findViewById(R.id.spinnerDecimation);
        // The decimation labels are mapped to second values by position in getParameters.
        String[] items = new String[] { "1sec", "5sec", "10sec", "15sec", "30sec" };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinner.setAdapter(spinnerArrayAdapter);

        Spinner linear_spinner = (Spinner) findViewById(R.id.spinnerRinexVersion);
        String[] rinex_items = new String[] { "2.10", "2.11", "2.12" };
        ArrayAdapter<String> linear_spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rinex_items);
        linear_spinner.setAdapter(linear_spinnerArrayAdapter);
        // Index 2 selects "2.12" as the default.
        linear_spinner.setSelection(2);

        // With no pre-filled file, or one that does not exist, Convert starts disabled.
        enableConvetButtonDependsOnFileName();
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void setupActionBar()
    {
        // The action bar API exists only from Honeycomb on, and getActionBar can still return
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            {
                // Show the Up button in the action bar.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.buttonSelect)
            selectJPSFile();
        else if(view.getId() == R.id.buttonSelectParameter)
            selectParameterFile();
        else if(view.getId() == R.id.buttonConvert)
            startConversion();
    }

    public FileDialog mFileDialog;
    private FileDialog mParameterFileDialog;

    public String mFileName;
    public File mFilePath;

    public void selectJPSFile()
    {
        // The dialog is created once and then reused, so it starts in whatever mFilePath held when
        // it was first opened.
        if (mFileDialog == null)
        {
            mFileDialog = new FileDialog(this, mFilePath);
            mFileDialog.addFileListener(new FileDialog.FileSelectedListener()
            {
                public void fileSelected(File file)
                {
                    mFileName = file.getAbsolutePath();
                    mFilePath = file.getParentFile();

                    EditText editText = (EditText) findViewById(R.id.editTextJPSFileName);
                    editText.setText(mFileName);

                    enableConvetButtonDependsOnFileName();
                }
            });
        }

        mFileDialog.showDialog();
    }

    public void selectParameterFile()
    {
        if (mParameterFileDialog == null)
        {
            File appfolder = FileFunctions.getAppFolder();
            mParameterFileDialog = new FileDialog(this, appfolder);
            // Only .txt files are offered as parameter files.
            mParameterFileDialog.setFileEndsWith(".txt");
            mParameterFileDialog.addFileListener(new FileDialog.FileSelectedListener()
            {
                public void fileSelected(File file)
                {
                    EditText editText = (EditText) findViewById(R.id.editParameterFile);
                    editText.setText(file.toString());
                    CheckBox checkParameterFile = (CheckBox) findViewById(R.id.checkParameterFile);
                    // Ticking the box makes getParameters add the -p option with this path.
                    checkParameterFile.setChecked(true);
                }
            });
        }

        mParameterFileDialog.showDialog();
    }

    public void enableConvetButtonDependsOnFileName()
    {
        EditText editText = null;
        editText = (EditText) findViewById(R.id.editTextJPSFileName);
        String filename = "";
        if(editText != null)
            filename = editText.getText().toString();

        // Enabled only for a non-empty name of a file that exists; choosing a file in the picker
        // runs this check again.
        boolean enabled = filename.length() > 0 && (new File(filename)).exists();
        Button btnConvert = (Button) findViewById(R.id.buttonConvert);
        btnConvert.setEnabled(enabled);
    }

    /**
     * Implemented in the jps2rin library, which the worker thread loads just before calling it.
     */
    public native int jps2rnx(String Options);

    public String getParameters()
    {
        EditText editText = (EditText) findViewById(R.id.editTextJPSFileName);
        String input_path = editText.getText().toString();

        String output_path = input_path;
        String output_name = input_path;

        // Splits at the last slash; for "/sdcard/logs/a.jps" the output path is "/sdcard/logs",
        // mFileName becomes "a.jps" and the output name "a". With no slash, or only a leading one,
        // both output values stay equal to the full input.
        if(input_path.lastIndexOf('/') > 0)
        {
            output_path = input_path.substring(0, input_path.lastIndexOf('/'));
            mFileName = input_path.substring(input_path.lastIndexOf('/') + 1);

            // replace strips every occurrence of ".jps" or ".JPS", not only a trailing one.
            output_name = mFileName.replace(".jps", "");
            output_name = output_name.replace(".JPS", "");
        }

        // Each option sits on its own line, followed by its value on the next line when it takes
        // one.
        String parameter = "-i\n" + input_path + "\n";
        parameter += "-n\n" + output_name + "\n";
        parameter += "-o\n" + output_path + "\n";
        parameter += "-DBA\n" + getAntennaPath() + "\n";

        CheckBox check = (CheckBox) findViewById(R.id.checkGPS);
        // These constellation flags are added only when the matching box is cleared.
        if(!check.isChecked())
            parameter += "-G\n";

        check = (CheckBox) findViewById(R.id.checkGLO);
        if(!check.isChecked())
            parameter += "-R\n";

        check = (CheckBox) findViewById(R.id.checkGAL);
        if(!check.isChecked())
            parameter += "-E\n";

        check = (CheckBox) findViewById(R.id.checkSBAS);
        if(!check.isChecked())
            parameter += "-W\n";

        check = (CheckBox) findViewById(R.id.checkDecimation);
        if(check.isChecked())
        {
            Spinner spinner = (Spinner) findViewById(R.id.spinnerDecimation);
            // Position maps to seconds; for example, position 3 ("15sec") appends "-DCM\n15\n".
            // Any other position adds nothing.
            switch(spinner.getSelectedItemPosition())
            {
                case 0:
                    parameter += "-DCM\n1\n";
                    break;
                case 1:
                    parameter += "-DCM\n5\n";
                    break;
                case 2:
                    parameter += "-DCM\n10\n";
                    break;
                case 3:
                    parameter += "-DCM\n15\n";
                    break;
                case 4:
                    parameter += "-DCM\n30\n";
                    break;
            }
        }

        check = (CheckBox) findViewById(R.id.checkAntenna);
        if(check.isChecked())
        {
            EditText editTextAntenna = (EditText) findViewById(R.id.editTextAntennaId);
            EditText editTextAntennaHeight = (EditText) findViewById(R.id.editTextAntennaHeight);
            // Antenna id and height are joined with ';' and followed by two zero fields, e.g.
            // "ID;1.5;0;0;".
            parameter += "-ANT\n"+ editTextAntenna.getText().toString() + ";" + editTextAntennaHeight.getText().toString() + ";0;0;\n";
        }

        check = (CheckBox) findViewById(R.id.checkClockOffset);
        if(check.isChecked())
            parameter += "-CO\n";
        check = (CheckBox) findViewById(R.id.checkZeroInsideGNSS);
        if(check.isChecked())
            parameter += "-Z\n";

        // The spinner's index (0 to 2) is passed, not its label, so the default "2.12" is sent as
        // 2.
        parameter += "-V\n" + ((Spinner) findViewById(R.id.spinnerRinexVersion)).getSelectedItemPosition() +"\n";

        check = (CheckBox) findViewById(R.id.checkParameterFile);
        if(check.isChecked())
            parameter += "-p\n" + ((EditText) findViewById(R.id.editParameterFile)).getText().toString() + "\n";

        return parameter;
    }

    public ProgressDialog mProgress;

    public ProgressDialog showProgressDialog()
    {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Conversion...");
        progress.setMessage("Wait!!");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progress.show();

        return progress;
    }

    public void startConversion()
    {
        // The dialog is shown and every view is read here on the UI thread, before the worker
        // starts.
        mProgress = showProgressDialog();
        mParameters = getParameters();

        // Created on the UI thread, so handleMessage runs there and can dismiss the dialog and
        // show a toast.
        mHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message message)
            {
                int result = message.what;
                mProgress.dismiss();
                String text;

                // A result of 0 means success; -1 replaces the error text with the incompatibility
                // message; any other value shows the generic error.
                if (result == 0)
                    text = "File " + mFileName + " successully converted";
                else
                    text = "Conversion Error!";

                if (result == -1)
                    text = "Sorry, your device is not compatibler with JPS2Rin application!";

                Toast.makeText(JPS2RinMainActivity.this, text, Toast.LENGTH_LONG).show();
                return true;
            }
        });

        mThread = new Thread(new Runnable()
        {
            public void run()
            {
                int result = 0;
                try
                {
                    // Loading inside the try means a missing or incompatible library raises
                    // UnsatisfiedLinkError, which becomes result -1 instead of crashing the
                    // thread.
                    System.loadLibrary("jps2rin");
                    result = jps2rnx(mParameters);
                }
                catch(UnsatisfiedLinkError e)
                {
                    e.printStackTrace();
                    result = -1;
                }

                System.out.println("result=" + result);
                // The result travels as the message's what field to mHandler.
                Message msg = Message.obtain(mHandler, result);
                msg.sendToTarget();
            }
        });

        mThread.start();
    }
}
