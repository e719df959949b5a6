/*
 * Shows the report settings screen: on first creation it copies bundled templates out of the app
 * assets, fills the template list from the template folder, restores the last used template and
 * wires two buttons. The folder button opens FileDialog2 for a directory, and onActivityResult
 * stores the pick in selectedFilename, which the export button hands with the template name to the
 * static _delegate. After a successful export the result either goes through
 * ReportStimulsoftActivity, whose reply comes back through onActivityResult, or straight to
 * finishReport, which shares, opens or just announces the file and closes the host activity.
 * Summaries refresh on each shared-preference change while the fragment is resumed.
 */
package com.eldenia.importexport.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.eldenia.importexport.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ShareFile;
import com.eldenia.utils.filedialogs.FileDialog2;
import com.eldenia.utils.preferences.ButtonPreference;
import com.eldenia.utils.preferences.JavadEditTextPreference;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

import java.io.File;
import java.io.FilenameFilter;

public class ReportPreferenceFragment extends JavadPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Holds a directory path, not a file name: the folder picked in FileDialog2, defaulting to the
     * job folder, and used as the output folder for the export.
     */
    public String selectedFilename;

    /**
     * Request code for the folder chooser; onActivityResult matches it to read RESULT_PATH.
     */
    public final int FOLDER_CHOOSER = 2;

    /**
     * Static, so one delegate serves every instance; it must be set before an export, otherwise
     * the report result stays false and the failure dialog appears.
     */
    public static HTMLReportDelegate _delegate;
    public static void setHTMLReportDelegate(HTMLReportDelegate delegate)
    {
        _delegate = delegate;
    }

    public ReportPreferenceFragment()
    {
        // Placeholder until onCreate sets the job folder; the folder button also falls back to the
        // job folder while this is empty.
        selectedFilename = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.xml.pref_report);

        // This setup runs only on first creation, as JavadPreferenceFragment adds the preferences
        // only then; the retained instance keeps them, their listeners and entries across
        // configuration changes.
        if (savedInstanceState == null)
        {
            //Copy all standart templates to current report template folder
            checkAndCopyStandartTemplates();

            //FILENAME CHOOSER
            selectedFilename = FileFunctions.getJobFolder().getAbsolutePath();
            // The folder button opens FileDialog2 limited to directories, starting at the current
            // choice; the chosen path comes back through onActivityResult under FOLDER_CHOOSER.
            Preference myPref = findPreference("Report.FileNameButton");
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference)
                {
                    // An empty builder replaces the process-wide VM policy with one that has no
                    // checks enabled.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    if (selectedFilename == null || selectedFilename.length() == 0)
                        selectedFilename = FileFunctions.getJobFolder().getAbsolutePath();

                    Intent intent = new Intent(getActivity(), FileDialog2.class);
                    intent.putExtra("START_PATH", selectedFilename);
                    intent.putExtra("CAN_SELECT_DIR", true);
                    intent.putExtra("CAN_SELECT_FILE", false);
                    intent.putExtra("SELECTION_MODE", 1);
                    startActivityForResult(intent, FOLDER_CHOOSER);

                    return false;
                }
            });

            //TEMPLATES
            ListPreference lp = (ListPreference) this.findPreference("Report.Template");

            //Enumerate report templates
            String[] fileNames = enumerateTemplates();
            // Display names drop the last extension, e.g. "Points.Stimulsoft.reporttemplate" shows
            // as "Points.Stimulsoft"; a name whose first dot is at index 0 is shown unchanged.
            // Entry values keep the full file name, which later decides the export path.
            String[] viewNames = new String[fileNames.length];
            for (int i = 0; i < fileNames.length; i++)
            {
                String name = fileNames[i];
                if (name.indexOf('.') > 0)
                    name = name.substring(0, name.lastIndexOf('.'));

                viewNames[i] = name;
            }

            lp.setEntryValues(fileNames);
            lp.setEntries(viewNames);

            //Set last report name
            int indexSaved = -1;
            // LastReport.ini is written by the export button, so a saved name matches an entry
            // value; a missing file leaves the index at -1.
            File statusFile = new File(FileFunctions.getSettingsFolder(), "LastReport.ini");
            IniFile inifile = new IniFile();
            if (inifile.readIniFile(statusFile))
            {
                String lastreport = inifile.extractIniValue("LastReport", "LastReportName", "");
                // findIndexOfValue gives -1 for a name no longer in the folder, and the check
                // below then falls back to the first template; with no templates at all no value
                // is set.
                indexSaved = lp.findIndexOfValue(lastreport);
            }

            //If current index not found, set selection to the first one
            if ((indexSaved < 0) || (indexSaved >= lp.getEntryValues().length))
                indexSaved = 0;

            //Set active report name, or empty
            if (lp.getEntries().length > 0)
                lp.setValueIndex(indexSaved);

            //To Do After
            ListPreference lpAfter = (ListPreference) this.findPreference("Report.ToDoAfter");
            // A stored value that matches no entry gives -1 and is replaced by the entry at index
            // 2, which finishReport treats as neither share nor open, so it only shows a
            // completion toast.
            indexSaved = lpAfter.findIndexOfValue(lpAfter.getValue());
            if (indexSaved < 0)
                lpAfter.setValueIndex(2);

            //Button - Report
            myPref = findPreference("Report.Export");
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    // Reads the stored template value; an empty list or unset value stops here
                    // with a toast and no export.
                    ListPreference lp = (ListPreference) findPreference("Report.Template");
                    String selectedReportName = lp.getValue();
                    if (selectedReportName == null || selectedReportName.length() == 0)
                    {
                        Toast.makeText(getActivity(), __("Report template is not selected!"), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    //Save last report name
                    File statusFile = new File(FileFunctions.getSettingsFolder(), "LastReport.ini");
                    IniFile inifile = new IniFile();
                    // Saved before the export runs, so the choice is remembered even if the report
                    // fails.
                    inifile.saveIniFile(statusFile, "[LastReport]\nLastReportName=" + selectedReportName + "\n\n");

                    boolean res = false;
                    if (_delegate != null)
                    {
                        // The delegate receives the output folder and the full template file name;
                        // with no delegate set res stays false.
                        res = _delegate.report(selectedFilename, selectedReportName);
                    }

                    //Converting was succeed?
                    File fileoutput = new File(selectedFilename);
                    // The exists check is on the chosen folder, not on the report file itself.
                    if (res && fileoutput.exists())
                    {
                        //Tell what to do with file result - show it, share it, just save in job folder
                        String suffix = selectedReportName.replace(".reporttemplate", "");
                        // The result name is the job name plus the template name without
                        // ".reporttemplate", e.g. job "Job1" and template
                        // "Simple.Stimulsoft.reporttemplate" give "Job1.Simple.Stimulsoft" inside
                        // the chosen folder.
                        String finalName = FileFunctions.getJobName() + "." + suffix;
                        File finalFile = new File(selectedFilename, finalName);

                        //Load to do after report
                        ListPreference lpAfter = (ListPreference) findPreference("Report.ToDoAfter");
                        // Index of the chosen after-report action: 0 share, 1 open, anything else
                        // only a toast, as finishReport reads it.
                        int saveindex = lpAfter.findIndexOfValue(lpAfter.getValue());

                        //Is Stimulsoft or not
                        boolean isStimulsoft = selectedReportName.indexOf("Stimulsoft") != -1;
                        if (isStimulsoft)
                        {
                            //Report Stimulsoft Activity
                            Intent intent = new Intent(getActivity(), ReportStimulsoftActivity.class);
                            // The result file is passed as the JSON input and simple.mrt from the
                            // template folder is preselected; the activity lets the user pick
                            // another template and action.
                            intent.putExtra("JSONFileName", finalFile.getAbsolutePath());
                            File folderMRT = FileFunctions.getReportTemplateFolder();
                            File mrtName = new File(folderMRT, "simple.mrt");
                            intent.putExtra("MRTFileName", mrtName.getAbsolutePath());
                            intent.putExtra("ToDoAfter", saveindex);
                            //go to the ReportStimulsoft activity, and ask it to generate the Report for me
                            startActivityForResult(intent, 12);
                            return true;
                        }
                        else
                        {
                            boolean isPDFRenderer = selectedReportName.indexOf("PDFReporter") != -1;
                            if (isPDFRenderer)
                            {

                            }
                            //No need to process, just know what to do after Report generation
                            finishReport(finalFile, saveindex);
                        }
                    }
                    else
                    {
                        //Report Failed
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(__("Error"))
                                .setMessage(__("Report failed"))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(__("Close"), null);
                        builder.show();
                        return false;
                    }

                    return false;
                }
            });

        }
    }

    @Override
    public void setSummaryForPreferences()
    {
        // Returns early when the fragment is detached, since the preference lookups below need an
        // activity.
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        //setup entry names summary

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Only keys already stored in the default preferences and shown on this screen get a
        // summary; list items show their entry label, text items their text.
        for (String key : sharedPreferences.getAll().keySet())
        {
            Preference pref = findPreference(key);
            if (pref == null)
                continue;

            if (pref instanceof ListPreference)
            {
                ListPreference listPref = (ListPreference) pref;
                pref.setSummary(listPref.getEntry());
            } else if (pref instanceof EditTextPreference)
            {
                EditTextPreference editTextPref = (JavadEditTextPreference) pref;
                pref.setSummary(editTextPref.getText());
            } else if (pref instanceof ButtonPreference)
            {
                pref.setSummary(sharedPreferences.getString("Report.FileName", ""));
            }
        }

        //Filename
        Preference pref = findPreference("Report.FileNameButton");
        // Set after the loop so the folder button shows the chosen folder, overriding any summary
        // the loop gave it.
        pref.setSummary(selectedFilename);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set up a listener whenever a key changes
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // A fragment's onActivityResult runs before onResume, so a folder just picked shows up
        // here.
        setSummaryForPreferences();
        getActivity().setTitle(__("Report"));
    }

    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume, so changes are only tracked while the screen is
        // resumed.
        super.onPause();
        // Unregister the listener whenever a key changes
        if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null)
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        setSummaryForPreferences();
    }

    //region Specific functions
    public void checkAndCopyStandartTemplates()
    {
        FragmentActivity activity = getActivity();

        File destFolder = FileFunctions.getReportTemplateFolder();

        //Copy all standart templates to current folder
        String[] list = FileFunctions.enumerateFilesInAsset(activity, "reporttemplates");
        for (String filename : list)
        {
            //if template exists already, skip
            File targetName = new File(destFolder, filename);
            // An existing target is never overwritten, so edited templates survive; for a folder
            // template this also means files added to the assets later are not copied while the
            // folder exists.
            if (targetName.exists())
                continue;

            //copy standart templates to current template folder
            String[] subfiles = FileFunctions.enumerateFilesInAsset(activity,"reporttemplates/" + filename);
            // An asset path that lists no children is treated as a single file; only one level of
            // subfolders is copied.
            if ((subfiles == null) || (subfiles.length == 0))
            {
                //If single file, then copy it directly
                FileFunctions.copyFileFromAssets(activity, "reporttemplates/" + filename, targetName);
            }
            else
            {
                //If folder, copy each file inside to current folder
                for (String subfile : subfiles)
                {
                    File targetSubFile = new File(targetName, subfile);
                    FileFunctions.copyFileFromAssets(activity, "reporttemplates/" + filename + "/" + subfile, targetSubFile);
                }

            }
        }
    }

    public String[] enumerateTemplates()
    {
        File folderMRT = FileFunctions.getReportTemplateFolder();
        String[] names = folderMRT.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                // Matches names ending in "reporttemplate" without requiring the dot before it;
                // File.list returns null when the folder cannot be listed.
                return name.endsWith("reporttemplate");
            }
        });
        return names;
    }

    /**
     * Runs the chosen after-report action and then finishes the host activity in every case.
     */
    public void finishReport(File fileDestination, int saveindex)
    {
        //Tell what to do with file result - show it, share it, just save in job folder
        if (saveindex == 0)
        {
            //Share
            shareResultFile(fileDestination);
        }
        else if (saveindex == 1)
        {
            //Show
            openResultFile(fileDestination);
        }
        else
            Toast.makeText(getActivity(), __("Report completed!"), Toast.LENGTH_LONG).show();

        //No need to process, just exit
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOLDER_CHOOSER)
        {
            // A cancelled chooser keeps the previous folder.
            if (resultCode == Activity.RESULT_OK)
                selectedFilename = data.getStringExtra("RESULT_PATH");
        }

        if (requestCode == 12 || requestCode == 14)
        {
            //Did ReportStimulsoft Activity completed?
            if (resultCode == Activity.RESULT_OK)
            {
                String fileoutput = data.getStringExtra("ResultFileName");
                int saveindex = data.getIntExtra("ToDoAfter", -1);
                finishReport(new File(fileoutput), saveindex);
            }
        }
    }

    public void shareResultFile(File fileDestination)
    {
        //Start sharing completed file
        ShareFile.share((JavadActivity) getActivity(), fileDestination);
    }

    public void openResultFile(File fileoutput)
    {
        //Openning report in external application is case-specific
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The extension is lower-cased, so "REPORT.PDF" maps to application/pdf; a name without
        // extension yields "." and falls to text/plain.
        String extension = "." + getFileExtension(fileoutput).toLowerCase();
        Uri uri = Uri.fromFile(fileoutput);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (extension.equals(".pdf"))
        {
            intent.setDataAndType(uri, "application/pdf");
        } else if (extension.equals(".xls") || extension.equals(".xlsx"))
        {
            intent.setDataAndType(uri, "application/excel");
        } else if (extension.equals(".doc") || extension.equals(".docx"))
        {
            intent.setDataAndType(uri, extension.equals(".docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");
        } else if (extension.equals(".rtf"))
        {
            intent.setDataAndType(uri, "application/rtf");
        } else if (extension.equals(".html"))
        {
            intent.setDataAndType(uri, "text/html");
        } else if (extension.equals(".xml"))
        {
            intent.setDataAndType(uri, "text/xml");
        } else if (extension.equals(".ppt"))
        {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else
        {
            // Any other extension, such as .csv, .txt or .xlsx, is offered as plain text.
            intent.setDataAndType(uri, "text/plain");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try
        {
            // If no app handles the type, startActivity throws and the toast shows the error with
            // a hint to open the file by hand.
            startActivity(intent);

            //No need to process, just exit
            getActivity().finish();
        } catch (Exception e)
        {
            Toast.makeText(getActivity(),
                    e.getLocalizedMessage() + "\n" + __("Please manually open result file in the job subfolder."), Toast.LENGTH_LONG).show();
        }
    }

    public String getFileExtension(File f)
    {
        String ext = "";
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // i > 0 skips a leading dot, so ".hidden" gives "" while "a.b.pdf" gives "pdf".
        if (i > 0)
        {
            ext = s.substring(i + 1);
        }
        return ext;
    }
    //endregion

}
