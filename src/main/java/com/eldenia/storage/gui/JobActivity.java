/*
 * Edits the settings of a survey job (name, surveyor, organization, comment, measure unit,
 * coordinate system, text-file output) for the new, edit and duplicate cases. The form state lives
 * in static fields: initJobActivity fills them from JobDB and ConvertAndFormat before the activity
 * starts, onResume copies them into the widgets, and onSaveInstanceState/onRestoreInstanceState
 * carry them across recreation. Picking a coordinate system goes through a separate activity whose
 * result onActivityResult turns into _jobCS. Apply validates the name with checkJobName, then
 * applySettings writes the job through JobDB and updates the global working CS and units. Cancel
 * instead puts back the working CS captured at init.
 */
package com.eldenia.storage.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.JavadActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fields below are static, so they outlive any single activity instance and must be set
 * through initJobActivity before the activity is launched; onResume, restoreCWS and the CS picker
 * read them without checking.
 */
public class JobActivity extends JavadActivity {

    public static boolean _isNewJob;
    public static boolean _isDuplicateJob;
    public static String _initialJobName;
    public static String _jobName;
    public static String _jobSurveyor;
    public static String _jobOrganization;
    public static String _jobComment;
    public static int _jobMeasureUnitIndex;
    public static CSGUID _jobCS;
    public static CSGUID _initialJobCS;
    /**
     * Starts true and is changed only by the CS-change dialog in onActivityResult, so a CS change
     * on a job without design or TS points passes true to changeJobCoordinateSystem.
     */
    public static boolean _shouldRecomputeCoordinatesToNewCS = true;
    public static boolean _shouldWriteToTextFiles = false;
    /**
     * When this stays null, onResume attaches no click listener to the coordinate system button,
     * so the job CS cannot be changed from the form.
     */
    public static Class<?> _selectCSActivityClass = null;

    /**
     * Must run before each launch. Both _jobCS and _initialJobCS start as the current working CS,
     * so csChanged stays false until the user picks another system.
     */
    public static void initJobActivity(JobActionEnum jobAction, String jobName) {
        _isNewJob = (jobAction == JobActionEnum.NEW_JOB);
        _isDuplicateJob = (jobAction == JobActionEnum.DUPLICATE_JOB);
        _jobName = jobName;
        // A new job and a duplicate get an empty initial name, so checkJobName checks the offered
        // name against the existing jobs. Edit keeps the current name, which checkJobName accepts.
        _initialJobName = ((_isNewJob || _isDuplicateJob) ? "" : jobName);
        JobDB db = JobDB.getInstance();
        _jobSurveyor = db.getJobSurveyor();
        _jobOrganization = db.getJobOrganization();
        // Only a new job starts with an empty comment; edit and duplicate take the comment of the
        // job currently open in JobDB.
        _jobComment = ((jobAction == JobActionEnum.NEW_JOB) ? "" : db.getJobComment());
        _jobMeasureUnitIndex = ConvertAndFormat.getInstance().getMeasureUnitsPosition();
        _initialJobCS = _jobCS = ConvertAndFormat.getInstance().getCWS().csid;
        _shouldWriteToTextFiles = db.getShouldWriteToTextFiles();
    }

    /**
     * Only the first class is stored; it is the activity started with request code 234 from the
     * coordinate system button.
     */
    public static void setSelectCSActivityClass(Class<?> selectCSActivityClass, Class<?>
            selectLocalizationActivityClass) {
        _selectCSActivityClass = selectCSActivityClass;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_job2);
    }

    @Override public void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        // The AllDone extra is added to the launch intent at the end of the first onResume. Later
        // resumes, such as the return from the CS picker, then skip refilling the text fields,
        // spinner and checkbox and keep what the user has typed.
        boolean allDone = intent.hasExtra("AllDone");

        // ---- Title and button labels ----
        setTitle(_isNewJob ? R.string.string_new_job : _isDuplicateJob ? R.string
                .string_duplicate_job_xml : R.string.string_edit_job_xml);
        if (intent.hasExtra("CancelButton")) {
            ((Button) findViewById(R.id.buttonCancel)).setText(intent.getStringExtra(
                    "CancelButton"));
        }
        if (intent.hasExtra("ApplyButton")) {
            ((Button) findViewById(R.id.buttonApply)).setText(intent.getStringExtra(
                    "ApplyButton"));
        }

        // ---- Basic setup ----
        JobDB jobDB = JobDB.getInstance();
        if (!allDone) {
            ((EditText) findViewById(R.id.editJobName)).setText(_jobName);
            ((EditText) findViewById(R.id.editJobSurveyor)).setText(_jobSurveyor);
            ((EditText) findViewById(R.id.editJobOrganization)).setText(_jobOrganization);
            ((EditText) findViewById(R.id.editJobComment)).setText(_jobComment);
        }

        // ---- Job CS ----
        final Button buttonCoordinateSystem = (Button) findViewById(R.id
                .buttonCoordinateSystem);
        // Runs on every resume, so the button always shows the name of the current _jobCS, or of
        // the working CS when _jobCS has no favorite.
        updateCoordinateSystemName();
        if (_selectCSActivityClass != null) {
            buttonCoordinateSystem.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = new Intent(JobActivity.this, _selectCSActivityClass);
                    intent.putExtra("isNewJob", _isNewJob);
                    // The picker gets the CS the job had when the form opened, not the current
                    // choice.
                    intent.putExtra("initialCS", _initialJobCS.guid);
                    startActivityForResult(intent, 234);
                }
            });
        }

        if (!allDone) {
            ((Spinner) findViewById(R.id.spinnerMeasureUnits)).setSelection(_jobMeasureUnitIndex, false);
            ((CheckBox) findViewById(R.id.checkWriteToTextFiles)).setChecked(
                    _shouldWriteToTextFiles);
        }

        // ---- Set info text for existing job ----
        if (!_isNewJob) {
            TextView textJobInfo = (TextView) findViewById(R.id.textJobInformation);
            List<SurveyObject> surveyPoints = jobDB.getSurveyPoints();
            int count = surveyPoints.size();
            String textJobInfoText;
            if (count > 0) {
                textJobInfoText = String.format(__("%d survey points in the job"), count) +
                        "\n" + String.format(
                        __("%d design points in the job"),
                        jobDB.getDesignPoints().size());
                Date beginDT = null, lastDT = null;
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US);
                // Null or unparseable times are skipped. For points with start times 10:00 and
                // 09:30 and end times 10:05 and 11:00, beginDT is 09:30 and lastDT is 11:00.
                for (SurveyObject o : surveyPoints) {
                    try {
                        Date date;
                        if (o.starttime != null) date = sdf.parse(o.starttime); else date =
                                null;
                        if (date != null && (beginDT == null || date.compareTo(beginDT) < 0)) {
                            beginDT = date;
                        }
                    } catch (ParseException e) {
                    }
                    try {
                        Date date;
                        if (o.endtime != null) date = sdf.parse(o.endtime); else date = null;
                        if (date != null && (lastDT == null || date.compareTo(lastDT) > 0)) {
                            lastDT = date;
                        }
                    } catch (ParseException e) {
                    }
                }
                if (beginDT != null) {
                    textJobInfoText += "\n" + __("Begin time") + " " + sdf.format(beginDT);
                }
                if (lastDT != null) {
                    textJobInfoText += " " + __("Last time") + " " + sdf.format(lastDT);
                }
            } else {
                textJobInfoText = __("The job is empty");
            }
            textJobInfo.setText(textJobInfoText);
        }

        // ---- ok/cancel ----
        hideSoftKeyboard();
        Button apply = (Button) findViewById(R.id.buttonApply);
        if (apply != null) {
            apply.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // On a failed name check applySettings has already shown the message, and the
                    // form stays open.
                    if (!applySettings()) {
                        return;
                    }

                    closeActivity();
                    Intent intent = new Intent();
                    JobActivity.this.setResult(RESULT_OK, intent);
                    JobActivity.this.finish();
                }
            });
        }
        Button cancel = (Button) findViewById(R.id.buttonCancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Cancel undoes any change to the global working CS so that it matches the CS
                    // captured in initJobActivity.
                    restoreCWS();
                    Intent intent = new Intent();
                    JobActivity.this.setResult(RESULT_CANCELED, intent);
                    JobActivity.this.finish();
                }
            });
        }

        if (!allDone) {
            intent.putExtra("AllDone", true);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode,
                                              final Intent data) {
        String selectedCSGuid = null;
        if (requestCode == 234 && resultCode == RESULT_OK) {
            if (data.hasExtra("selectedCS")) {
                selectedCSGuid = data.getStringExtra("selectedCS");
            }
            // A missing or empty selectedCS resets the choice to the current working CS, which
            // counts as no change.
            _jobCS = (selectedCSGuid != null && selectedCSGuid.length() > 0) ? new CSGUID(
                    selectedCSGuid) : ConvertAndFormat.getInstance().getCWS().csid;

            updateCoordinateSystemName();

            ConvertAndFormat cwc = ConvertAndFormat.getInstance();
            // The comparison is made against the global working CS rather than _initialJobCS. When
            // _jobCS is null it compares the working CS with itself, so csChanged is false.
            boolean csChanged = !(!(_jobCS != null) ? cwc.getCWS().csid : _jobCS).equals
                    (cwc.getCWS().csid);

            if (!_isNewJob && csChanged) {
                JobDB jobDB = JobDB.getInstance();
                // The dialog appears only for existing jobs that have design or TS points. Item 0
                // keeps the coordinates and changes only the CS id (recompute false), item 1 asks
                // for a recompute (true), and item 2 (Cancel) reverts the choice to the working
                // CS.
                if (jobDB.getDesignPoints().size() > 0 || jobDB.getTSPoints().size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.job_cs_changed);
                    builder.setItems(
                            new CharSequence[]{getResources().getString(R.string.change_cs_id_only),
                                    getResources().getString(R.string.recompute_job_coordinates),
                                    getResources().getString(android.R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 2) {
                                        _jobCS = ConvertAndFormat.getInstance().getCWS().csid;
                                        updateCoordinateSystemName();
                                        return;
                                    }
                                    _shouldRecomputeCoordinatesToNewCS = (which == 1);
                                }
                            });
                    builder.create().show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public CSFavorite getJobCS() {
        // Falls back to the working CS when _jobCS has no favorite, so updateCoordinateSystemName
        // always has a CS to read.
        final CSFavorite cs = CSFavorites.getInstance().findCSFavorite(_jobCS);
        return (cs != null) ? cs : ConvertAndFormat.getInstance().getCWS();
    }

    public void updateCoordinateSystemName() {
        final CS cs;
        String name = ((cs = getJobCS()) != null) ? cs.name : "";
        ((Button) findViewById(R.id.buttonCoordinateSystem)).setText(name);
    }

    /**
     * Returns false only when checkJobName reports a problem; nothing is written in that case.
     * Otherwise it writes to JobDB and returns true.
     */
    public boolean applySettings() {
        final String name = ((EditText) findViewById(R.id.editJobName)).getText().toString();

        String jobNameCheckResult = checkJobName();
        if (jobNameCheckResult != null && jobNameCheckResult.length() > 0) {
            showToastLong(jobNameCheckResult);
            return false;
        }

        final String surveyor = ((EditText) findViewById(R.id.editJobSurveyor)).getText().toString();
        final String organization = ((EditText) findViewById(R.id.editJobOrganization)).getText().toString();
        final String comment = ((EditText) findViewById(R.id.editJobComment)).getText().toString();

        final ConvertAndFormat cwc = ConvertAndFormat.getInstance();
        final MeasureUnit mu;
        final MeasureUnit[] um = ConvertAndFormat.measureUnits();
        final int incomingMU = ((Spinner) findViewById(R.id.spinnerMeasureUnits)).getSelectedItemPosition();
        // A spinner position outside the units array, such as -1 when nothing is selected, falls
        // back to the current measure unit for the name stored in JobSettings.
        if (incomingMU >= 0 && incomingMU < um.length) {
            mu = um[incomingMU];
        } else {
            mu = cwc.getMeasureUnit();
        }
        boolean shouldWriteToTextFiles = ((CheckBox) findViewById(R.id.checkWriteToTextFiles)).isChecked();
        final CSGUID csid = (_jobCS != null) ? _jobCS : cwc.getCWS().csid;
        // The chosen CS is added to the favorites when missing, so afterCS is never looked up
        // against an absent entry.
        final CSFavorite afterCS = CSFavorites.getInstance().findOrAddCSFavorite
                (csid);
        final boolean csChanged = !afterCS.csid.equals(cwc.getCWS().csid);

        JobDB jobDB = JobDB.getInstance();
        // The job name is read before duplicateJob runs, and modifyJob later receives this earlier
        // name.
        String oldJobName = jobDB.getJobName();
        if (_isNewJob) {
            final JobSettings settings = new JobSettings(
                    name, surveyor, organization, comment, mu.name, csid, shouldWriteToTextFiles);
            jobDB.newJob(name, settings);
            // For a new job the global working CS and units are switched only after the job exists
            // in JobDB.
            if (csChanged) {
                cwc.setCWS(csid);
            }
            cwc.setMeasureUnitsByPosition(incomingMU);
        } else {
            if (_isDuplicateJob) {
                jobDB.duplicateJob(name);
            }
            // The order matters: the units are set first, the job's coordinates are then converted
            // with the recompute choice from the dialog, and the working CS is switched last.
            if (csChanged) {
                cwc.setMeasureUnitsByPosition(incomingMU);
                jobDB.changeJobCoordinateSystem(afterCS, _shouldRecomputeCoordinatesToNewCS);
                cwc.setCWS(csid);
            } else if (cwc.getMeasureUnitsPosition() != incomingMU) {
                // units changed without a CS change: recompute point coordinates
                cwc.setMeasureUnitsByPosition(incomingMU);
                // Only a change of units triggers this recompute; with neither units nor CS
                // changed, only the job settings are saved.
                jobDB.updateCWSCoordinatesForPoints();
            }

            final JobSettings settings = new JobSettings(
                    name, surveyor, organization, comment, mu.name, csid, shouldWriteToTextFiles);
            jobDB.modifyJob(oldJobName, settings);
        }

        return true;
    }

    public void restoreCWS() {
        final ConvertAndFormat cwc = ConvertAndFormat.getInstance();
        CSGUID csguid = cwc.getCWS().csid;
        // The working CS is switched only when it differs, which avoids a needless setCWS call.
        if (!_initialJobCS.equals(csguid)) {
            cwc.setCWS(_initialJobCS);
        }
    }

    /**
     * Puts the values saved in the static fields by onSaveInstanceState back into the widgets
     * after the activity is recreated.
     */
    @Override public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        ((EditText) findViewById(R.id.editJobName)).setText(_jobName);
        ((EditText) findViewById(R.id.editJobSurveyor)).setText(_jobSurveyor);
        ((EditText) findViewById(R.id.editJobOrganization)).setText(_jobOrganization);
        ((EditText) findViewById(R.id.editJobComment)).setText(_jobComment);
        ((Spinner) findViewById(R.id.spinnerMeasureUnits)).setSelection(_jobMeasureUnitIndex);
        ((CheckBox) findViewById(R.id.checkWriteToTextFiles)).setChecked(
                _shouldWriteToTextFiles);
    }

    /**
     * Copies the widget contents into the static fields, so they survive the recreation and the
     * later onResume and onRestoreInstanceState calls.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        _jobName = ((EditText) findViewById(R.id.editJobName)).getText().toString();
        _jobSurveyor = ((EditText) findViewById(R.id.editJobSurveyor)).getText().toString();
        _jobOrganization = ((EditText) findViewById(R.id.editJobOrganization)).getText().toString();
        _jobComment = ((EditText) findViewById(R.id.editJobComment)).getText().toString();
        _jobMeasureUnitIndex = ((Spinner) findViewById(R.id.spinnerMeasureUnits)).getSelectedItemPosition();
        _shouldWriteToTextFiles = ((CheckBox) findViewById(R.id.checkWriteToTextFiles)).isChecked();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = getIntent();
                // Home leaves with result code 1 only when the caller passed EnableBack=true;
                // otherwise the event is used up and the form stays open.
                if (intent.hasExtra("EnableBack") && intent.getBooleanExtra("EnableBack",
                        false)) {
                    setResult(1, new Intent());
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns an empty string when the name is acceptable, or a translated message otherwise. The
     * name is trimmed first and must be 1 to 40 characters long.
     */
    public String checkJobName() {
        String jobName = ((EditText) findViewById(R.id.editJobName)).getText().toString().trim();
        if (jobName.length() == 0) {
            return __("Job name is empty!");
        } else if (jobName.length() > 40) {
            return __("Job name is too long!\nLimit it up to 40 chars, please");
        } else {
            ArrayList<String> alib = JobEnumerator.enumerateJobNames();
            // An edited job that keeps its name passes without the duplicate check. New and
            // duplicated jobs have an empty initial name, so their name always goes through the
            // check below.
            if (!_isNewJob && jobName.equals(_initialJobName)) {
                return "";
            }

            for (String name : alib) {
                // The match is exact and case-sensitive: "Site A" clashes with an existing "Site
                // A" but not with "site a".
                if (jobName.equals(name)) {
                    return String.format(__("Job %s already exists!"), name);
                }
            }
        }
        return "";
    }

    /**
     * Chosen by the caller of initJobActivity; it sets the title, which fields start empty and how
     * applySettings saves the job.
     */
    public enum JobActionEnum {
        EDIT_JOB,
        NEW_JOB,
        DUPLICATE_JOB,
    }
}
