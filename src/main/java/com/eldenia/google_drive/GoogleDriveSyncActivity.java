package com.eldenia.google_drive;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.DriveScopes;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that uploads each job in the "jobs" intent extra to the Drive jobs folder when that job
 * is not already there. Picking an account ends the screen and returns the account name under
 * "GoogleDriveAccount".
 */
public class GoogleDriveSyncActivity extends JavadActivity {

    public Button mCallApiButton;
    public TextView mOutputText;
    public final int MY_PERMISSIONS_ACCOUNTS = 101;

    public GoogleDriveRest3 _googledrive;
    public ArrayList<File> _jobs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _jobs = new ArrayList<>();
        String strAccountName = null;

        // If "jobs" is missing or is not an ArrayList, _jobs stays an empty list and the sync
        // uploads nothing.
        if (getIntent().hasExtra("jobs"))
        {
            if (getIntent().getSerializableExtra("jobs") instanceof ArrayList)
            {
                _jobs = (ArrayList)getIntent().getSerializableExtra("jobs");
            }
        }

        // Without this extra the name passed to GoogleDriveRest3 is null.
        if (getIntent().hasExtra("accountName"))
            strAccountName = getIntent().getStringExtra("accountName");

        LinearLayout activityLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        activityLayout.setLayoutParams(lp);
        activityLayout.setOrientation(LinearLayout.VERTICAL);
        activityLayout.setPadding(16, 16, 16, 16);

        ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mCallApiButton = new Button(this);
        mCallApiButton.setText("Sync Jobs with Drive API");
        mCallApiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getResultsFromApi returns without waiting for the async task, so the button is
                // enabled again while the sync may still be running.
                mCallApiButton.setEnabled(false);
                mOutputText.setText("");
                getResultsFromApi();
                mCallApiButton.setEnabled(true);
            }
        });
        activityLayout.addView(mCallApiButton);

        mOutputText = new TextView(this);
        mOutputText.setLayoutParams(tlp);
        mOutputText.setPadding(16, 16, 16, 16);
        mOutputText.setVerticalScrollBarEnabled(true);
        mOutputText.setMovementMethod(new ScrollingMovementMethod());
        mOutputText.setText(
                "Click the 'Sync Jobs with Drive API' button to test the API.");
        activityLayout.addView(mOutputText);

        setContentView(activityLayout);

        // This must come before performClick, because getResultsFromApi reads _googledrive.
        _googledrive = new GoogleDriveRest3(strAccountName);
        _googledrive.checkGoogleDrive();

        // Starts the sync as soon as the screen is built, without a tap.
        mCallApiButton.performClick();
    }

    public static final String[] SCOPES = { DriveScopes.DRIVE };

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    public final void getResultsFromApi() {
        // Checks run in order: Play Services, then account, then network. The task starts only
        // when all three pass, and each failed check handles only its own problem.
        if (!_googledrive.isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (_googledrive.getCredential().getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!isDeviceOnline()) {
            mOutputText.setText("No network connection available.");
        } else {
            new SyncJobAsyncTask(_jobs).execute();
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present.
     */
    public final void chooseAccount() {
        // hasPermission is always true below API 23, so older devices go straight to the saved
        // preference.
        if (hasPermission(Manifest.permission.GET_ACCOUNTS))
        {
            // Reads this activity's own preferences, which onActivityResult fills after the
            // account picker returns.
            String accountName = getPreferences(Context.MODE_PRIVATE)
                    .getString("accountName", null);
            if (accountName != null)
            {
                _googledrive.getCredential().setSelectedAccountName(accountName);
                // The account is now set, so this call moves past the account check instead of
                // coming back here.
                getResultsFromApi();
            }
            else
            {
                // Start a dialog from which the user can choose an account (account picker request)
                startActivityForResult(
                        _googledrive.getCredential().newChooseAccountIntent(),
                        1000);
            }
        }
        else
        {
            // Request the GET_ACCOUNTS permission via a user dialog
            checkAccountPermission();
        }
    }

    /**
     * True only from API 23 on, where permissions are granted at runtime. LOLLIPOP_MR1 is API 22.
     */
    public final boolean canMakeSmores() {
        return (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(23)
    public void checkAccountPermission()
    {
        // requestPermissions does not exist below API 23.
        if (!canMakeSmores()) {return;}

        if (hasPermission(Manifest.permission.GET_ACCOUNTS));
        else
        {
            // The answer arrives in onRequestPermissionsResult under MY_PERMISSIONS_ACCOUNTS.
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_ACCOUNTS);
        }
    }

    @TargetApi(23)
    public final boolean hasPermission(String sPermissionName) {

        return (!canMakeSmores() ||
                (checkSelfPermission(sPermissionName) == PackageManager.PERMISSION_GRANTED));
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_ACCOUNTS: {
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    chooseAccount();
                } else
                {
                    Toast.makeText(this,
                            "Permission denied to obtain list of account list",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode code indicating the result of the incoming
     *     activity result.
     * @param data Intent (containing result data) returned by incoming
     *     activity result.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These codes must match those passed to startActivityForResult and getErrorDialog: 1000
        // for the account picker, 1001 for authorization, 1002 for the Play Services dialog.
        switch(requestCode) {
            // Google Play Services request
            case 1002:
                if (resultCode != RESULT_OK) {
                    mOutputText.setText(
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                } else {
                    getResultsFromApi();
                }
                break;

            // account picker request
            case 1000:
                // A picked account is saved and set on the credential, then the screen finishes
                // and returns the name. The sync is not started here. If the name is null, nothing
                // happens and the screen stays open.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        editor.apply();
                        _googledrive.getCredential().setSelectedAccountName(accountName);

                        Intent intentData = new Intent();

                        // An empty name is saved but reported as RESULT_CANCELED.
                        if (accountName.length() > 0)
                        {
                            intentData.putExtra("GoogleDriveAccount", accountName);

                            setResult(RESULT_OK, intentData);
                        }
                        else
                            setResult(RESULT_CANCELED, intentData);

                        finish();
                    }
                }
                break;
            // authorization request
            case 1001:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    public final boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is considered. No active network counts as offline.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    public final void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        // If the error cannot be resolved by the user, no dialog is shown and nothing is written
        // to the output.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The user's answer comes back through onActivityResult with code 1002.
        Dialog dialog = apiAvailability.getErrorDialog(
                GoogleDriveSyncActivity.this,
                connectionStatusCode,
                1002);
        dialog.show();
    }

    /**
     * An asynchronous task that handles the Drive API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    public class SyncJobAsyncTask extends AsyncTask<Void, String, List<String>> {
        public Exception mLastError = null;
        public ArrayList<File> _jobs;
        public ProgressDialog _Progress;

        public SyncJobAsyncTask(ArrayList<File> jobs) {
            _jobs = jobs;
            _Progress = new ProgressDialog(GoogleDriveSyncActivity.this);
            _Progress.setMessage("Synching jobs...");
            _Progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        /**
         * Background task to call Google Drive API.
         * @param params no parameters needed for this task.
         */
        @Override
        public List<String> doInBackground(Void... params) {
            try {
                return syncJobs();
            } catch (Exception e) {
                // cancel(true) makes onCancelled run instead of onPostExecute, so the stored error
                // is reported on the UI thread.
                mLastError = e;
                cancel(true);
                return null;
            }
        }


        @Override
        public void onProgressUpdate(String... values) {
            // values[0] is the message and values[1] is a percent as a decimal string. A value
            // that is not a number makes parseInt throw.
            if (values != null && values.length > 0)
                if (values[0] != null)
                    _Progress.setMessage(values[0]);
            if (values != null && values.length > 1)
                if (values[1] != null)
                    _Progress.setProgress(Integer.parseInt(values[1]));
        }

        /**
         * Uploads every job that does not yet exist in the Google Drive jobs folder.
         * @return List of Strings describing the result for each job.
         * @throws IOException
         */
        public List<String> syncJobs() throws IOException
        {
            publishProgress("Loading job list...", "0");

            ArrayList<String> fileInfo = new ArrayList<String>();

            // jobs folder id
            String folderId = _googledrive.FindOrCreateJobsFolder();

            // Without a folder id no job is uploaded, and this single line is the whole result.
            if (folderId == null)
            {
                fileInfo.add("javad/jobs folder is not found in GoogleDrive");
                return fileInfo;
            }

            publishProgress("Synching jobs...", "5");

            List<com.google.api.services.drive.model.File> googlefiles =
                _googledrive.getFolderListShortInGoogleDrive(folderId);

            for (int jobIndex = 0; jobIndex < _jobs.size(); jobIndex ++)
            {
                File fJob = _jobs.get(jobIndex);

                String strJobName = fJob.getName();

                // Every occurrence of ".jmtjob" is removed, not just the ending. For example,
                // "a.jmtjob" becomes "a", which is the name compared against Drive entries.
                strJobName = strJobName.replace(".jmtjob", "");

                // Example with 4 jobs at index 2: 5 + (int)(95.0 * 2 / 4) = 52. The last job shows
                // 76, so the loop never reaches 100. An empty list skips the loop, so there is no
                // division by zero.
                publishProgress("Synching job " + strJobName + "...",
                        "" + (5 + (int)(95.0 * jobIndex / _jobs.size())));

                boolean bFound = false;

                // Matching is by exact, case-sensitive name against one listing taken before the
                // loop. A job whose name exists is skipped without comparing contents.
                for (com.google.api.services.drive.model.File jobfile : googlefiles)
                {
                    if (jobfile.getName().equals(strJobName)) { bFound = true; break; }
                }

                if (!bFound)
                {
                    // syncFolderToGoogleDrive may add its own lines to fileInfo. If it returns
                    // false, only those lines describe this job.
                    boolean bSynched = _googledrive.syncFolderToGoogleDrive(fJob, folderId, fileInfo);
                    if (bSynched)
                        fileInfo.add("Job " + fJob.getName().replace(".jmtjob", "") + " was synched OK");
                }
                else
                {
                    fileInfo.add("Job " + fJob.getName().replace(".jmtjob", "") + " already "+
                            "exists in GoogleDrive. Skipped.");
                }
            }

            return fileInfo;
        }

        @Override
        public void onPreExecute() {
            mOutputText.setText("");
            _Progress.show();
        }

        @Override
        public void onPostExecute(List<String> output) {
            _Progress.dismiss();

            // An empty job list ends here, because no lines were added.
            if (output == null || output.size() == 0) {
                mOutputText.setText("No results returned.");
            } else {
                // The header is added only when there are result lines.
                output.add(0, "Data retrieved using the Drive API:");
                mOutputText.setText(TextUtils.join("\n", output));
            }
        }

        @Override
        public void onCancelled() {
            _Progress.dismiss();
            // A null error means the task was cancelled without an exception.
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            1001);
                } else {
                    mOutputText.setText("The following error occurred:\n"
                            + mLastError.getMessage());
                }
            } else {
                mOutputText.setText("Request cancelled.");
            }
        }
    }
}
