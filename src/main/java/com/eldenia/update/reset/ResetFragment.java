/*
 * Gives the receiver's reset and maintenance preferences their click actions: clearing NVRAM,
 * initialising parameters, clearing the file system, resetting the receiver or RTK, opening the
 * firmware and OAF update screens, and saving or restoring settings. Each confirmed action calls
 * the ReceiverModel singleton. The NVRAM clear, the file-system clear, save and restore run on a
 * worker thread. They post progress and their final result to the UI thread through a Handler made
 * before the thread starts, and they share one ProgressDialog field. Save and restore each read
 * their text twice, once to count lines for percentages and once to process them. Save fills a
 * bundled TCL template with values read from the receiver, and restore sends a chosen file's '%'
 * lines back only after its board line matches the connected receiver.
 */
package com.eldenia.update.reset;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.eldenia.communication.CleanNVRAMTimeListener;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.update.R;
import com.eldenia.update.firmware.FirmwareUpdateActivity;
import com.eldenia.update.oaf.OAFUpdateActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.filedialogs.SelectionMode;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Holds the progress dialog and Handlers as fields so that worker threads and the Runnables they
 * post can reach the same objects as the UI code.
 */
public class ResetFragment extends JavadPreferenceFragment {

    /**
     * Request code for the open dialog; onActivityResult sends a returned path with this code to
     * restoreReceiverSettings.
     */
    public final int REQUEST_LOAD = 20;
    /**
     * Request code for the create dialog; onActivityResult sends a returned path with this code to
     * saveReceiverSettings, after asking before overwriting an existing file.
     */
    public final int REQUEST_SAVE = 21;

    /**
     * Only one dialog exists at a time: showProgressDialog creates it only while this is null, and
     * closeProgressDialog sets it back to null after dismissing it.
     */
    public ProgressDialog _progressDialog = null;
    /**
     * Used by save, restore and updatePercent; it is replaced on each save or restore call, so
     * percentages and the result go to whichever Handler was made last.
     */
    public Handler _h;
    /**
     * Made in the file-system-clear confirm handler on the UI thread; the worker posts its
     * completion through it.
     */
    public Handler _hclean;
    /**
     * Made in the NVRAM confirm handler on the UI thread; the worker posts every progress step and
     * the completion through it.
     */
    public Handler _hnvraml;
    /**
     * Written on the worker thread by save or restore and read in the posted Runnable; an empty
     * string means success, and any other text is shown as the error.
     */
    public String _saveError;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.fragment_resets);

        // Click listeners are attached on every creation, including when the fragment is rebuilt
        // from saved state.
        {

            // findPreference returns null when no preference has this key, so every lookup below
            // is null-checked and a missing entry just gets no listener.
            final Preference nvramPref = findPreference("Reset.ClearNVRAM");

            if (nvramPref != null) {
                nvramPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle(__("Clear NVRAM"));
                        alert.setMessage(__("Do you want to Clear NVRAM?\n" +
                                __("This will reset all parameters to default values.") + '\n' +
                                __("Reconfiguration of the receiver will required")));
                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // A no-argument Handler binds to the Looper of the thread that
                                // creates it; this click callback runs on the UI thread, so the
                                // worker's posts run there too.
                                _hnvraml = new Handler();

                                final String message = __("Clearing NVRAM...") + "\n" + __("And reconnecting");

                                // Horizontal style because clearNVRAM reports elapsed time through
                                // the listener, which is turned into a percentage below.
                                showProgressDialog(message, ProgressDialog.STYLE_HORIZONTAL);

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Blocks this worker thread until the clear finishes,
                                        // calling waitingTime along the way with the time value
                                        // the model supplies.
                                        ReceiverModel.getInstance().clearNVRAM(new CleanNVRAMTimeListener() {
                                            @Override
                                            public boolean waitingTime(long time) {
                                                final double _time = (double) time;

                                                if (_hnvraml != null) {

                                                    _hnvraml.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            // Maps the listener's time onto 15..90 when time
                                                            // runs from 0 to 30000: time 0 gives 15, time 15000
                                                            // gives 37 + 15 = 52, and time 30000 gives 75 + 15 =
                                                            // 90.
                                                            int percent = (int) (_time * 75.0 / 30000) + 15;

                                                            if (_progressDialog != null)
                                                                _progressDialog.setProgress(percent);
                                                        }
                                                    });
                                                }

                                                return true;
                                            }
                                        });

                                        // Posted only after clearNVRAM returns, and through the
                                        // same Handler as the progress steps, so the dialog closes
                                        // after every queued percentage update has run.
                                        if (_hnvraml != null) {

                                            _hnvraml.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    closeProgressDialog();

                                                    // The fragment may have left its activity while the
                                                    // clear ran; without this check the toast would get
                                                    // a null context.
                                                    if (getActivity() == null)
                                                        return;

                                                    Toast.makeText(getActivity(), __("Cleared NVRAM!") + "\n" + __("Reconnection to receiver..."), Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                        }
                                    }
                                }).start();

                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                                dialog.dismiss();
                            }
                        });

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();

                        return true;
                    }
                });

            }

            final Preference initParamsPref = findPreference("Reset.InitParameters");

            if (initParamsPref != null) {
                initParamsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                            // The dialog needs the fragment's current activity as its context, so
                            // this runs only while the fragment is attached.
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setTitle(__("Init Parameters"));
                            alert.setMessage(__("Do you want to init receiver parameters?") + '\n' +
                                        __("This will reset all parameters to default values.") + '\n' +
                                        __("Reconfiguration of the receiver will required"));
                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Runs on the UI thread with no progress dialog, so the toast
                                    // appears once initReceiver returns.
                                    ReceiverModel.getInstance().initReceiver();

                                    Toast.makeText(getActivity(), __("Init Parameters!"), Toast.LENGTH_SHORT).show();

                                }
                            });

                            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });

                            alert.setIcon(android.R.drawable.ic_dialog_alert);
                            alert.show();


                        return true;
                    }
                });
            }

            final Preference clfsPref = findPreference("Reset.ClearFileSystem");

            if (clfsPref != null) {

                clfsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle(__("Clear File System"));
                        alert.setMessage(__("Do you want to clear receiver file system?") + '\n' +
                                __("This will delete all receiver jps files.") + '\n' +
                                __("Please check that you have downlaoded all required files"));
                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // Same pattern as the NVRAM clear: the Handler is made on the UI
                                // thread before the worker starts.
                                _hclean = new Handler();

                                final String message = __("Clearing File System...");

                                // Spinner style, because clearAllFiles reports no progress that
                                // could drive a bar.
                                showProgressDialog(message, ProgressDialog.STYLE_SPINNER);

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Blocking call, which is why it runs off the UI thread;
                                        // the completion post below runs only after it returns.
                                        ReceiverModel.getInstance().clearAllFiles();

                                        if (_hclean != null) {

                                            _hclean.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    closeProgressDialog();

                                                    if (getActivity() == null)
                                                        return;

                                                    Toast.makeText(getActivity(), __("File System Cleared!"), Toast.LENGTH_LONG).show();
                                                }
                                            });

                                        }
                                    }
                                }).start();

                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();

                        return true;
                    }
                });
            }

            final Preference resetRxPref = findPreference("Reset.ResetReceiver");

            if (resetRxPref != null) {
                resetRxPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(__("Reset Receiver"));
                    alert.setMessage(__("Do you want to reset receiver?") + '\n' +
                            __("This will turn it off and on"));
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Called directly on the UI thread, and the toast follows as soon as
                            // the call returns.
                            ReceiverModel.getInstance().resetReceiver();

                            Toast.makeText(getActivity(), __("Receiver reset") + "\n" + __("Reconnection to receiver..."), Toast.LENGTH_LONG).show();
                        }
                    });

                    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();

                    return true;
                    }
                });

            }

            final Preference resetRTKPref = findPreference("Reset.ResetRTK");

            if (resetRTKPref != null) {

                resetRTKPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        alert.setTitle(__("Reset RTK"));
                        alert.setMessage(__("Do you want to reset RTK?") + '\n' +
                                __("This will drop RTK solution"));
                        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same direct pattern as the receiver reset: no worker thread and
                                // no progress dialog.
                                ReceiverModel.getInstance().resetRTK();

                                Toast.makeText(getActivity(), __("RTK reset!"), Toast.LENGTH_SHORT).show();

                            }
                        });

                        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        });

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.show();

                        return true;
                    }
                });

            }

            final Preference updateFirmwarePref = findPreference("Reset.UpdateFirmware");

            if (updateFirmwarePref != null) {

                updateFirmwarePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Intent i = new Intent(getActivity(), FirmwareUpdateActivity.class);

                        // Request code 11 matches neither REQUEST_SAVE nor REQUEST_LOAD, so a
                        // RESULT_OK coming back from this screen does nothing in onActivityResult.
                        startActivityForResult(i, 11);

                        return true;
                    }
                });

            }

            final Preference updateOAFPref = findPreference("Reset.UpdateOAF");

            if (updateOAFPref != null) {

                updateOAFPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Intent i = new Intent(getActivity(), OAFUpdateActivity.class);

                        // Same request code as the firmware screen, so its result gets the same
                        // handling in onActivityResult.
                        startActivityForResult(i, 11);

                        return true;
                    }
                });

            }

            final Preference saveSettingPref = findPreference("Reset.SaveSettings");

            if (saveSettingPref != null) {

                saveSettingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        ReceiverInfo info = ReceiverModel.getInstance().getReceiverInfo();

                        // The receiver's Id becomes the suggested file name; a null Id gives the
                        // suggestion ".tcl".
                        String serialNumber = info.Id;

                        if (serialNumber == null)
                            serialNumber = "";

                        // Both the save and the restore dialogs start in the folder that
                        // folderName returns.
                        File startPath = folderName();

                        Intent i = new Intent(getActivity(), FileDialog2.class);
                        i.putExtra("START_PATH", startPath.getAbsolutePath());
                        //can user select directories or not
                        i.putExtra("CAN_SELECT_DIR", false);

                        // proposed file name: receiver id with .tcl extension
                        i.putExtra("filename.txt", serialNumber + ".tcl");

                        //alternatively you can set file filter
                        i.putExtra("FORMAT_FILTER", new String[]{"tcl"});

                        // Create mode lets the user type a new name; the chosen path comes back in
                        // the RESULT_PATH extra that onActivityResult reads.
                        i.putExtra("SELECTION_MODE", SelectionMode.MODE_CREATE);
                        startActivityForResult(i, REQUEST_SAVE);
                        return true;
                    }
                });

            }

            final Preference restoreSettingPref = findPreference("Reset.RestoreSettings");

            if (restoreSettingPref != null) {

                restoreSettingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        File path = folderName();

                        Intent i = new Intent(getActivity(), FileDialog2.class);
                        i.putExtra("START_PATH", path.getAbsolutePath());

                        //can user select directories or not
                        i.putExtra("CAN_SELECT_DIR", false);

                        //alternatively you can set file filter
                        i.putExtra("FORMAT_FILTER", new String[]{"tcl"});

                        // Open mode, limited to .tcl files by FORMAT_FILTER, so restore receives
                        // an existing file path.
                        i.putExtra("SELECTION_MODE", SelectionMode.MODE_OPEN);
                        i.putExtra("IS_FOLDERS_FIRST", false);
                        startActivityForResult(i, REQUEST_LOAD);
                        return true;
                    }
                });

            }
        }
    }

    /**
     * Start folder for the file dialogs, taken directly from FileFunctions.getAppFolder.
     */
    public File folderName() {
        return FileFunctions.getAppFolder();
    }

    /**
     * Runs on the UI thread. It starts save or restore from the chosen path and, for a cancelled
     * dialog, only writes a log line.
     */
    @Override
    public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // Both file dialogs return their selection under this extra key.
            final String filePath = data.getStringExtra("RESULT_PATH");

            if (requestCode == REQUEST_SAVE) {

                File f = new File(filePath);

                // An existing target needs a Yes first; a new file is saved straight away through
                // the else branch.
                if (f.exists()) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(__("File exist"));
                    alert.setMessage(String.format(__("Do you want rewrite file %s ?"), f.getName()));
                    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The dialog has to exist before saveReceiverSettings starts its
                            // worker, because updatePercent posts only while _progressDialog is
                            // not null.
                            showProgressDialog(__("Saving setting..."), ProgressDialog.STYLE_HORIZONTAL);

                            saveReceiverSettings(filePath);
                        }
                    });

                    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.show();


                } else {
                    showProgressDialog(__("Saving setting..."), ProgressDialog.STYLE_HORIZONTAL);

                    saveReceiverSettings(filePath);
                }

            } else if (requestCode == REQUEST_LOAD) {

                ReceiverModel.getInstance().getReceiverInfo();

                // Shown before the worker starts for the same reason as on save: percentage
                // updates are dropped while no dialog exists.
                showProgressDialog(__("Restoring setting..."), ProgressDialog.STYLE_HORIZONTAL);

                restoreReceiverSettings(filePath);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("SelectFile", "file not selected");
        }
    }

    /**
     * Starts the save on a worker thread. The result dialog then runs on the thread that made _h,
     * and it shows the saved path on success or the _saveError text on failure.
     */
    public void saveReceiverSettings(final String filePath) {

        // Made on the calling UI thread, so the result Runnable and updatePercent posts run on the
        // UI thread.
        _h = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {

                File outFile = new File(filePath);
                _saveError = saveReceiverSettingsinThread(outFile);

                if (_h != null) {

                    _h.post(new Runnable() {
                        @Override
                        public void run() {

                            // Closed before the activity check, so the dialog field is cleared
                            // even when no result dialog can be shown.
                            closeProgressDialog();

                            if (getActivity() == null)
                                return;

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setTitle(__("Save receiver settings"));
                            // saveReceiverSettingsinThread never returns null, so an empty string
                            // selects the success text and anything else is shown as the error.
                            alert.setMessage(_saveError.length() == 0 ? String.format(__("Receiver settings successfully saved to file %s"), filePath) : _saveError);
                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.setIcon(_saveError.length() == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
                            alert.show();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * Opens a new stream on the bundled template on each call. It returns null if the asset cannot
     * be opened, and callers turn that into "Can't open template!".
     */
    public BufferedReader getTCLTemplateReader() {

        BufferedReader reader = null;

        try {
            // getActivity is called here on the worker thread, so the fragment must still be
            // attached while the save runs.
            InputStream tmplIS = getActivity().getAssets().open("tcltemplates/tcl_template.tcl");

            reader = new BufferedReader(new InputStreamReader(tmplIS, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Builds the settings file line by line from the template and returns "" on success or an
     * error text. Every '%' line holding "% set," or "% em," is refilled from receiver queries,
     * and all other lines are copied unchanged apart from the board line.
     */
    public String saveReceiverSettingsinThread(File outFile) {

        BufferedReader reader = getTCLTemplateReader();

        if (reader == null)
            return __("Can't open template!");

        // getFileLineCount reads the reader to its end and closes it, so a second reader has to be
        // opened before the lines can be processed.
        int lineNo = getFileLineCount(reader);

        reader = getTCLTemplateReader();

        if (reader == null)
            return __("Can't open template!");

        ReceiverModel model = ReceiverModel.getInstance();
        String ret = "";
        ReceiverInfo info = model.getReceiverInfo();

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outFile);

            String line;
            int curLineNo = 0;
            int curPercent = 0;

            while ((line = reader.readLine()) != null) {

                curLineNo++;

                final int cur_percent = lineNo > 0 ? (curLineNo * 100) / lineNo : 0;

                // Posts only when the whole percentage changes, so there are at most about 100 UI
                // posts whatever the line count.
                if (cur_percent != curPercent) {
                    curPercent = cur_percent;

                    updatePercent(curPercent);

                }

                //output line
                String outLine = line;

                // Empty and one-character lines skip all substitution, which also keeps charAt(0)
                // below from failing on an empty line.
                if (outLine.length() > 1) {

                    if (outLine.indexOf("set expected_board") != -1) {
                        // The whole line is replaced by the connected receiver's board in quotes;
                        // restore later compares this value with the receiver it is writing to.
                        outLine = "set expected_board \"" + info.Board + "\"";
                    }

                    if (outLine.charAt(0) == '%') {
                        // For example, "%n% set,/par/a,\"off\"" splits into "%n% set", "/par/a"
                        // and "\"off\""; lines with fewer than three comma fields are copied
                        // unchanged.
                        String[] cmds = outLine.split("\\,");
                        if (cmds.length >= 3) {
                            // Needs "% set," after position 0, so some text must come between the
                            // leading '%' and the marker; restore later uses that text as the
                            // node.
                            if (outLine.indexOf("% set,") > 0) {
                                String cmd = "print," + cmds[1];

                                // Asks the receiver for the current value of the parameter named
                                // in the second field, for example "print,/par/a".
                                String ans = model.getCommandAnswer(cmd);

                                ans = ans.trim();

                                if (ans.indexOf("{2,,wrong 1st parameter}") != -1) {
                                    // A rejected parameter leaves this line out of the output,
                                    // because continue skips the write below.
                                    continue;
                                }


                                // If the template value is quoted and the answer is not, the
                                // answer is wrapped in quotes: with a template value of "\"off\"",
                                // the answer on becomes "\"on\"".
                                if (cmds[2].indexOf('\"') == 0 && ans.indexOf('\"') != 0) {
                                    ans = "\"" + ans + "\"";
                                }

                                // Every quote is written as a backslash and a quote, for example
                                // \"on\"; restore turns that pair back into a plain quote before
                                // sending the command.
                                ans = ans.replace("\"", "\\\"");

                                // An empty answer is written as an escaped empty pair of quotes,
                                // so the line still has a value field.
                                if (ans.length() == 0) {
                                    ans = "\\\"\\\"";
                                }


                                //    %set,glonass_path_selection,/par/out/glonass_path_selection off
                                outLine = cmds[0] + "," + cmds[1] + "," + ans;
                            } else if (outLine.indexOf("% em,") > 0) {
                                // For an event line, the second field is put between "/par/out"
                                // and ":on" to build the query.
                                String cmd = "print,/par/out" + cmds[1] + ":on";

                                String ans = model.getCommandAnswer(cmd);

                                ans = ans.trim();

                                if (ans.indexOf("{2,,wrong 1st parameter}") != -1) {
                                    continue;
                                }

                                ans = ans.replace("\"", "\\\"");

                                if (ans.length() == 0) {
                                    ans = "\\\"\\\"";
                                }

                                int p1 = ans.indexOf("={"); //{FilterParam={0=0,1=0,2=0,3=0,4=0,5=0,6=0}}
                                if (p1 == -1)
                                    continue;

                                // Working through the example above: the text after "={" is
                                // "0=0,1=0,2=0,3=0,4=0,5=0,6=0}}", and the replacements turn it
                                // into "0:0,1:0,2:0,3:0,4:0,5:0,6:0}".
                                String s = ans.substring(p1+2);
                                s = s.replace("=", ":").replace("}}", "}");

                                // Splitting on "}," removes the closing brace from every part
                                // except the last, and the loop below adds it back.
                                String[] events = s.split("\\},");

                                // An empty list such as "{FilterParam={}}" reduces to the single
                                // part "}", and that line is left out of the output.
                                if (events.length < 1 || events[0].equals("}"))
                                    continue;

                                outLine = "";

                                for (String str : events) {

                                    if (outLine.length() > 0)
                                        outLine += '\n';

                                    if (!str.endsWith("}"))
                                        str +="}";

                                    // Each part becomes its own line with the template's first two
                                    // fields; joined with newlines, one template line can produce
                                    // several output lines.
                                    outLine += cmds[0] + "," + cmds[1] + "," + str;
                                }


                            }
                        }
                    }
                }

                outLine += "\n";

                // getBytes with no argument uses the platform's default charset.
                fos.write(outLine.getBytes());

            }

            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the exception message becomes the result string shown to the user, and
            // output written so far stays in the file.
            ret = e.getMessage();
        } finally {
            // The finally block closes the stream on the exception path as well as after the
            // normal close above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The template reader is closed after the write, on both the success and the failure
            // path.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same threading and result-dialog flow as saveReceiverSettings, but it runs
     * restoreReceiverSettingsinThread and shows a restore message.
     */
    public void restoreReceiverSettings(final String filePath) {

        _h = new Handler();

        new Thread(new Runnable() {

            @Override
            public void run() {

                File outFile = new File(filePath);
                _saveError = restoreReceiverSettingsinThread(outFile);

                if (_h != null) {

                    _h.post(new Runnable() {
                        @Override
                        public void run() {

                            closeProgressDialog();

                            if (getActivity() == null)
                                return;

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setTitle(__("Restore receiver settings"));
                            alert.setMessage(_saveError.length() == 0 ? String.format(__("Receiver settings successfully restored from file %s"), filePath) : _saveError);
                            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });

                            alert.setIcon(_saveError.length() == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
                            alert.show();
                        }
                    });

                }

            }
        }).start();

    }

    /**
     * Returns null instead of throwing when the file cannot be opened, and the restore turns that
     * into "Can't open file!".
     */
    public BufferedReader getReaderForFile(File file) {

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reader;
    }

    /**
     * Sends every "%...% " line of the file to the receiver after a board line matching the
     * connected receiver has been read. It returns "", a board-mismatch message, a list of failed
     * commands or an exception message.
     */
    public String restoreReceiverSettingsinThread(File inFile) {

        BufferedReader reader = getReaderForFile(inFile);

        if (reader == null)
            return __("Can't open file!");

        // Counting consumes and closes this reader, which is why the file is opened a second time
        // below.
        int lineNo = getFileLineCount(reader);

        reader = getReaderForFile(inFile);

        if (reader == null)
            return __("Can't open file!");

        ReceiverModel model = ReceiverModel.getInstance();
        String ret = "";
        ReceiverInfo info = model.getReceiverInfo();

        try {

            String line;
            int curLineNo = 0;
            int curPercent = 0;

            // commands are applied only after the board line has been checked
            boolean firstLine = true;

            while ((line = reader.readLine()) != null) {

                curLineNo++;

                // Same percentage formula as the save, based on the line count taken in the first
                // pass.
                final int cur_percent = lineNo > 0 ? (curLineNo * 100) / lineNo : 0;

                if (cur_percent != curPercent) {
                    curPercent = cur_percent;

                    updatePercent(curPercent);

                }

                String commandLine = line;

                if (commandLine.length() > 1) {

                    if (commandLine.indexOf("set expected_board") != -1) {
                        // Used as the board value when the line has no pair of quotes, which then
                        // fails the comparison below unless the receiver's board is also
                        // "UNKNOWN".
                        String board = "UNKNOWN";

                        // The board is read from between the first two quotes; for example, set
                        // expected_board "B1" gives B1.
                        int p1 = commandLine.indexOf('\"');
                        if (p1 != -1) {
                            p1++;
                            int p2 = commandLine.indexOf('\"', p1);
                            if (p2 != -1) {
                                board = commandLine.substring(p1, p2);
                            }

                        }

                        // A mismatch stops the restore before any command is sent, because
                        // firstLine only turns false after a board line matches.
                        if (!board.equals(info.Board)) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return String.format(__("The file is for different board (%s)!"), board);

                        }

                        firstLine = false;
                    }

                    if (commandLine.charAt(0) == '%' && !firstLine) {
                        // For example, "%n% set,/par/a,\"on\"" has "% " at index 2, giving node
                        // "n" and command "set,/par/a,\"on\""; a line with "% " at index 0 is
                        // skipped.
                        int p = commandLine.indexOf("% ");
                        if (p > 0) {
                            String node = commandLine.substring(0, p);
                            node = node.replace("%", "");

                            p += 2;

                            String cmd = commandLine.substring(p);

                            // Reverses the escaping the save does, so the command the receiver
                            // gets has plain quotes.
                            cmd = cmd.replace("\\\"", "\"");

                            // A failed command does not stop the restore; it is added to the error
                            // list and the remaining lines still run.
                            if (!model.setCommandAnswer(cmd, node)) {

                                if (ret.length() == 0) {
                                    ret = __("Error in command(s):");
                                }

                                ret += "\n" + cmd;

                                try {
                                    // Waits 300 ms after each failure before the next line is
                                    // read; an interrupt just cuts the wait short.
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                }

                            }
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception replaces any failed-command list gathered so far with the exception's
            // message.
            ret = e.getMessage();
        }

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Called from worker threads, and it posts the percentage to _h. The update is dropped when
     * there is no Handler or no open dialog at call time.
     */
    public void updatePercent(final int cur_percent) {

        if (_h != null && _progressDialog != null) {
            _h.post(new Runnable() {
                @Override
                public void run() {
                    _progressDialog.setProgress(cur_percent);
                }
            });
        }

    }

    /**
     * Reads the reader to its end and always closes it. It returns -1 for a null reader and 0 if
     * reading fails, since count is copied only after a complete pass.
     */
    public int getFileLineCount(BufferedReader reader) {

        if (reader == null)
            return -1;

        int ret = 0;
        try {
            int count = 0;

            while (reader.readLine() != null) {
                count++;
            }

            ret = count;

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            reader.close();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Does nothing while a dialog is already open, so a second call keeps the first message and
     * style; the dialog cannot be dismissed by Back or by touching outside it.
     */
    public final void showProgressDialog(String message, int typeProgress) {

        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(getActivity());
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(typeProgress);
            _progressDialog.setMessage(message);
            _progressDialog.show();
        }

    }

    public final void closeProgressDialog() {

        // When the activity is gone or destroyed, nothing is dismissed and the field keeps its old
        // dialog.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            if (_progressDialog != null) {
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; it is caught so the field is still cleared below.
                    _progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Cleared so that the next showProgressDialog creates a new dialog with its own
                // message and style.
                _progressDialog = null;
            }
        }
    }
}
