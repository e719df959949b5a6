package com.eldenia.onedrive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;
import com.onedrive.sdk.extensions.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that uploads each job in the "jobs" intent extra to the OneDrive jobs folder when that job
 * is not already there. The stored sign-in comes in the extras "OneDriveToken", "OneDriveServiceRoot",
 * "OneDriveIsExpired" and "getOneDriveAccount".
 */
public class OneDriveSyncActivity extends JavadActivity {

    public Button mCallApiButton;
    public TextView mOutputText;

    public OneDrive _onedrive;
    public ArrayList<File> _jobs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _jobs = new ArrayList<>();
        if (getIntent().getSerializableExtra("jobs") instanceof ArrayList)
            _jobs = (ArrayList)getIntent().getSerializableExtra("jobs");

        _onedrive = new OneDrive(getIntent().getStringExtra("OneDriveToken"),
                getIntent().getStringExtra("OneDriveServiceRoot"),
                getIntent().getBooleanExtra("OneDriveIsExpired", true),
                getIntent().getStringExtra("getOneDriveAccount"));

        LinearLayout activityLayout = new LinearLayout(this);
        activityLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setPadding(16, 16, 16, 16);

        mCallApiButton = new Button(this);
        mCallApiButton.setText("Sync Jobs with OneDrive");
        mCallApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOutputText.setText("");
                syncJobs();
            }
        });
        activityLayout.addView(mCallApiButton);

        mOutputText = new TextView(this);
        mOutputText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setVerticalScrollBarEnabled(true);
        mOutputText.setMovementMethod(new ScrollingMovementMethod());
        activityLayout.addView(mOutputText);

        setContentView(activityLayout);

        // Starts the sync as soon as the screen is built, without a tap.
        mCallApiButton.performClick();
    }

    /**
     * Signs in first; the sync task starts only when the sign-in succeeds.
     */
    public void syncJobs() {
        _onedrive.Authenticate(this, new DoAfterAuthentication() {
            @Override
            public void Do() {
                new SyncJobAsyncTask(_jobs).execute();
            }

            @Override
            public void Error() {
                mOutputText.setText("Not signed in to OneDrive. Authorize OneDrive first.");
            }
        });
    }

    public class SyncJobAsyncTask extends AsyncTask<Void, String, List<String>> {
        public ArrayList<File> _jobs;
        public ProgressDialog _Progress;

        public SyncJobAsyncTask(ArrayList<File> jobs) {
            _jobs = jobs;
            _Progress = new ProgressDialog(OneDriveSyncActivity.this);
            _Progress.setMessage("Synching jobs...");
            _Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        public void onPreExecute() {
            _Progress.show();
        }

        @Override
        public List<String> doInBackground(Void... params) {
            publishProgress("Loading job list...", "0");

            ArrayList<String> fileInfo = new ArrayList<String>();

            String folderId = _onedrive.FindOrCreateJobsFolder();
            if (folderId == null) {
                fileInfo.add("javad/jobs folder is not found in OneDrive");
                return fileInfo;
            }

            List<Item> onedrivefiles = _onedrive.getFolderListInOneDrive(folderId);

            for (int jobIndex = 0; jobIndex < _jobs.size(); jobIndex++) {
                File fJob = _jobs.get(jobIndex);
                String strJobName = fJob.getName().replace(".jmtjob", "");

                publishProgress("Synching job " + strJobName + "...",
                        "" + (5 + (int)(95.0 * jobIndex / _jobs.size())));

                // A job whose name exists on OneDrive is skipped without comparing contents.
                boolean bFound = false;
                if (onedrivefiles != null)
                    for (Item jobfile : onedrivefiles)
                        if (jobfile.name.equals(strJobName)) { bFound = true; break; }

                if (!bFound) {
                    if (_onedrive.syncFolderToOneDrive(fJob, folderId, fileInfo))
                        fileInfo.add("Job " + strJobName + " was synched OK");
                } else {
                    fileInfo.add("Job " + strJobName + " already exists in OneDrive. Skipped.");
                }
            }
            return fileInfo;
        }

        @Override
        public void onProgressUpdate(String... values) {
            _Progress.setMessage(values[0]);
            _Progress.setProgress(Integer.parseInt(values[1]));
        }

        @Override
        public void onPostExecute(List<String> output) {
            _Progress.dismiss();
            if (output == null || output.size() == 0)
                mOutputText.setText("No results returned.");
            else
                mOutputText.setText(TextUtils.join("\n", output));
        }
    }
}
