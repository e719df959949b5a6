/*
 * Shows a summary of the open job each time the fragment resumes: surveyor, name, point counts,
 * working coordinate system, data folder, storage and archive settings. updateJobInfo reads the
 * job from the JobDB singleton and other singletons and writes each value into a preference
 * summary looked up by key. Any key missing from the layout is skipped. Rows with nothing to show
 * are removed from the preference screen instead of being filled: zero design points, zero survey
 * points, or external memory when archiving is off.
 */
package com.eldenia.survey.preferences;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobArchiveSettings;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.R;
import com.eldenia.utils.DeviceInfo;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.preferences.JavadPreferenceFragment;

public class JobInfoPreferenceFragment extends JavadPreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.job_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateJobInfo();
    }

    /**
     * A row removed on one resume is no longer found by findPreference on later resumes, so its
     * summary is then skipped.
     */
    public final void updateJobInfo() {
        JobDB job = JobDB.getInstance();
        Preference pref = findPreference("Job.SurveyorName");
        if (pref != null)
            pref.setSummary(job.getJobSurveyor());
        pref = findPreference("Job.Name");
        if (pref != null)
            pref.setSummary(job.getJobName());

        ConvertAndFormat convert_and_format = ConvertAndFormat.getInstance();
        // Both counts are the sizes of point lists fetched fresh from JobDB on each call.
        int design_count = JobDB.getInstance().getDesignPoints().size();
        int survey_count = JobDB.getInstance().getSurveyPoints().size();
        PreferenceGroup preference_group = this.getPreferenceScreen();
        // For example, zero design points removes the "Job.DesignCount" row, while five sets its
        // summary to "5".
        if(design_count == 0) {
            // With no preference screen, nothing is removed and the row keeps the summary from the
            // layout.
            if (preference_group != null) {
                pref = findPreference("Job.DesignCount");
                if (pref != null)
                    preference_group.removePreference(pref);
            }
        } else {
            pref = findPreference("Job.DesignCount");
            if (pref != null)
                pref.setSummary(String.valueOf(design_count));
        }
        if(survey_count == 0) {
            if (preference_group != null) {
                pref = findPreference("Job.SurveyCount");
                if (pref != null)
                    preference_group.removePreference(pref);
            }
        } else {
            pref = findPreference("Job.SurveyCount");
            if (pref != null)
                pref.setSummary(String.valueOf(survey_count));
        }
        pref = findPreference("Job.WorkingCS");
        if (pref != null)
            pref.setSummary(convert_and_format.getCWS().name);
        pref = findPreference("Job.DataPath");
        if (pref != null)
            pref.setSummary(FileFunctions.getAppFolder().getAbsolutePath());

        pref = findPreference("Job.MainMemory");
        if (pref != null)
            pref.setSummary(DeviceInfo.getAvailableInternalMemorySize() + " / " + DeviceInfo.getTotalInternalMemorySize());

        JobArchiveSettings archiveSettings = job.getJobArchiveSettings();
        // Archiving decides two rows. When it is on, the archive folder path and external storage
        // figures are shown. When it is off, the archive row gets a fixed message and the external
        // storage row is removed.
        if (archiveSettings.shouldArchiveJobs()) {
            pref = findPreference("Job.Archive");
            if (pref != null)
                pref.setSummary(archiveSettings.archiveJobFolder().getAbsolutePath());
            pref = findPreference("Job.SDMemory");
            if (pref != null)
                pref.setSummary(DeviceInfo.getAvailableExternalMemorySize() + " / " + DeviceInfo.getTotalExternalMemorySize());
        } else {
            pref = findPreference("Job.Archive");
            if (pref != null)
                pref.setSummary(__("Job archiving is off"));
            // The "Job.Archive" row is kept and relabelled, whereas "Job.SDMemory" is dropped
            // entirely.
            if (preference_group != null) {
                pref = findPreference("Job.SDMemory");
                if (pref != null)
                    preference_group.removePreference(pref);
            }
        }
    }

}
