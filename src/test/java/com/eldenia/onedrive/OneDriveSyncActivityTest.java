/*
 * Runs OneDriveSyncActivity and OneDriveAuthActivity under Robolectric against an OneDriveClient
 * whose signed-in drive is a local folder, so an upload can be checked as a file on disk. setUp
 * makes AsyncTask work run at once on the calling thread, and each test then idles the main looper
 * so that posted results reach the views before the asserts. Sign-in is static state on
 * OneDriveClient, which is why tearDown signs out. syncIntent builds the same extras for every
 * sync test.
 */
package com.eldenia.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.eldenia.utils.FileTimeAndSizeConversion;
import com.onedrive.sdk.extensions.OneDriveClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** J115: job sync to OneDrive (the SDK stand-in keeps the signed-in drive in a local folder). */
@RunWith(RobolectricTestRunner.class)
public class OneDriveSyncActivityTest {
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Background work then runs synchronously inside execute, so only the main-looper
        // callbacks remain queued for the tests to flush.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Sign-in is static, so without this one test's account would leak into the next, and
        // reportsNotSignedIn would find a signed-in drive.
        OneDriveClient.signOut();
        // Puts the real AsyncTask executor back after the override from setUp.
        ShadowPausedAsyncTask.reset();
    }

    /** The intent ArchiveJobFolderActivity.syncOneDrive sends. */
    Intent syncIntent(File job) {
        // One job folder is passed as a serializable list under the "jobs" key.
        ArrayList<File> jobs = new ArrayList<>();
        jobs.add(job);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneDriveSyncActivity.class);
        intent.putExtra("jobs", jobs);
        // A stored, non-expired token, so the activity goes straight to syncing instead of asking
        // for authorization.
        intent.putExtra("OneDriveToken", "stored");
        intent.putExtra("OneDriveIsExpired", false);
        intent.putExtra("getOneDriveAccount", "Ann");
        return intent;
    }

    @Test
    public void uploadsANewJobAndSkipsItTheNextTime() throws Exception {
        // The drive folder receives the uploads. The job folder holds one job file whose name
        // matches the folder.
        File drive = _folder.newFolder("drive");
        File job = _folder.newFolder("site1");
        try (FileOutputStream out = new FileOutputStream(new File(job, "site1.jmtjob"))) {
            out.write("jobdb".getBytes());
        }
        // Binds the account to the drive folder, so the uploads land under it.
        OneDriveClient.signIn("Ann", drive);

        // setup runs the activity to resumed, which starts the sync. The idle then delivers the
        // completion message to mOutputText.
        OneDriveSyncActivity activity = Robolectric.buildActivity(OneDriveSyncActivity.class, syncIntent(job)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Job site1 was synched OK", activity.mOutputText.getText().toString());
        // The job file holds the five bytes of "jobdb", so a length of 5 means the whole file was
        // copied into the jobs path on the drive.
        assertEquals(5, new File(drive, "javad/jobs/site1/site1.jmtjob").length());

        // Pressing the button runs the same sync again. The job is already on the drive, so this
        // run reports a skip instead of uploading.
        activity.mCallApiButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Job site1 already exists in OneDrive. Skipped.", activity.mOutputText.getText().toString());
    }

    /** The job list (JobEnumerator) shows a OneDrive job's time from its job file. */
    @Test
    public void listedJobHasItsJobFileTime() throws Exception {
        File drive = _folder.newFolder("drive");
        File job = _folder.newFolder("site1");
        try (FileOutputStream out = new FileOutputStream(new File(job, "site1.jmtjob"))) {
            out.write("jobdb".getBytes());
        }
        OneDriveClient.signIn("Ann", drive);
        OneDriveSyncActivity activity = Robolectric.buildActivity(OneDriveSyncActivity.class, syncIntent(job)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the uploaded file's modified time to a known value, so the listed time can only
        // come from the file on the drive.
        assertTrue(new File(drive, "javad/jobs/site1/site1.jmtjob").setLastModified(1714645230000L));   // 2024-05-02 10:20:30 UTC

        // Enumerates the jobs on the drive with an empty list as the argument. Only site1 was
        // uploaded, so one entry is expected.
        ArrayList<OneDriveJobInfo> jobs = activity._onedrive.enumerateOneDriveJobs(new ArrayList<String>());
        assertEquals(1, jobs.size());
        assertEquals("2024-05-02 10:20:30", FileTimeAndSizeConversion.formatTimeString(jobs.get(0).filetime));
    }

    @Test
    public void reportsNotSignedIn() throws Exception {
        // No signIn here, so the client has no account even though the intent carries a stored
        // token.
        OneDriveSyncActivity activity = Robolectric.buildActivity(OneDriveSyncActivity.class,
                syncIntent(_folder.newFolder("site1"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Not signed in to OneDrive. Authorize OneDrive first.", activity.mOutputText.getText().toString());
    }

    @Test
    public void authorizeReturnsTheSignedInAccount() throws Exception {
        // With an account already signed in, the auth screen needs no user input.
        OneDriveClient.signIn("Ann", _folder.newFolder("drive"));

        // setup alone makes it finish, as the next asserts check.
        OneDriveAuthActivity activity = Robolectric.buildActivity(OneDriveAuthActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Ann", result.getStringExtra("OneDriveAccount"));
        // The returned token must be the one the client holds for the signed-in account.
        assertEquals(OneDriveClient._signedInToken, result.getStringExtra("OneDriveToken"));
    }
}
