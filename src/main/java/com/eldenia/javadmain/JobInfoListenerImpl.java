/*
 * Answers the job questions of IJobInfoListener by passing each one on. The surveyor and
 * organization come from the JobDB singleton, job names from JobEnumerator, and the jobs folder
 * from FileFunctions. The class keeps no state of its own.
 */
package com.eldenia.javadmain;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.storage.IJobInfoListener;

import java.io.File;
import java.util.ArrayList;

public class JobInfoListenerImpl implements IJobInfoListener {
    @Override
    public String getJobSurveyor() {
        return JobDB.getInstance().getJobSurveyor();
    }

    @Override
    public String getJobOrganization() {
        return JobDB.getInstance().getJobOrganization();
    }

    @Override
    public ArrayList<String> enumerateJobNames() {
        return JobEnumerator.enumerateJobNames();
    }

    @Override
    public File getJobsFolder() {
        return FileFunctions.getJobsFolder();
    }
}
