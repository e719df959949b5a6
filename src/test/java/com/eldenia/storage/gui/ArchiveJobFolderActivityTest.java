/*
 * Robolectric tests for the screen that picks a job archive folder: choosing an external folder
 * moves jobs out of javad/jobs and turns archiving on, and choosing spinner entry 0 brings them
 * back and turns it off. setUp fakes a mounted external storage directory inside the rule's
 * temporary root and grants storage permissions, then creates two jobs. applyFolder runs the
 * select, apply and confirm steps, then polls the main looper until the activity finishes, because
 * the move runs on another thread. The second test checks that the folder list survives recreation
 * of the activity.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArchiveJobFolderActivityTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() {
        // the device's SD card: mounted, under the temp folder, storage permissions granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Putting the fake SD card under the rule's root keeps every moved file inside the
        // temporary tree that the file assertions inspect.
        ShadowEnvironment.setExternalStorageDirectory(new File(_tmp.getRoot(), "sd").toPath());
        // Both permissions are granted before any activity is built, so the screens see them from
        // their first lifecycle step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // newJob returns false on failure; asserting here stops the test at once instead of
        // letting a missing job surface later as a failed file check.
        assertTrue(JobDB.getInstance().newJob("Old", new JobSettings()));
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    /** Picks a folder entry in the archive screen, applies and confirms; waits for the mover thread. */
    public void applyFolder(ArchiveJobFolderActivity a, int position) throws InterruptedException {
        ((Spinner) a.findViewById(R.id.spinnerArchiveFolder)).setSelection(position);
        // Apply opens a confirmation dialog, and the next line presses its positive button, so
        // both clicks are needed before anything moves.
        a.findViewById(R.id.buttonApply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds in all, idling the main looper
        // each round so work posted by the mover thread is delivered; the loop stops as soon as
        // the activity is finishing.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the 5 second budget runs out, rather than letting the file checks run
        // against a half-finished move.
        assertTrue(a.isFinishing());
    }

    @Test
    public void jobsMoveToTheArchiveFolderAndBack() throws Exception {
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        shadowOf(jobs).clickMenuItem(R.id.action_archive_folder);
        // The menu item starts the archive screen for a result; this intent builds the activity
        // and is later used to deliver RESULT_OK back to JobsActivity.
        Intent intent = shadowOf(jobs).getNextStartedActivityForResult().intent;
        ArchiveJobFolderActivity a = Robolectric.buildActivity(ArchiveJobFolderActivity.class, intent).setup().get();
        Spinner folders = (Spinner) a.findViewById(R.id.spinnerArchiveFolder);
        // The last spinner entry is used as the external folder, and its path is read from
        // _externalStorages at the same index, so spinner positions and that list must line up.
        int last = folders.getCount() - 1;
        assertTrue("no archive folder offered", last > 0);
        File archive = new File(a._externalStorages.get(last));

        applyFolder(a, last);
        // every job but the open one moves to <archive>/jobs; the list shows it on the SD card
        assertTrue(new File(archive, "jobs/Old/Old.jmtjob").exists());
        assertFalse(new File(_tmp.getRoot(), "javad/jobs/Old").exists());
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Site/Site.jmtjob").exists());
        assertTrue(JobDB.getInstance().getJobArchiveSettings().shouldArchiveJobs());
        // Handing back the result and then refreshing makes JobsActivity reload its list, so the
        // location checked below reflects the move.
        shadowOf(jobs).receiveResult(intent, Activity.RESULT_OK, new Intent());
        shadowOf(jobs).clickMenuItem(R.id.action_refresh);
        ListAdapter list = SurveyPointsActivityTest.loadedList(jobs).getAdapter();
        JobInfo old = null;
        for (int i = 0; i < list.getCount(); i++)
            if ("Old".equals(((JobInfo) list.getItem(i)).getName())) old = (JobInfo) list.getItem(i);
        assertEquals(JobInfo.Location.SD_CARD, old.location);

        // "Don't use Job Archiving" brings the jobs back to javad/jobs
        ArchiveJobFolderActivity b = Robolectric.buildActivity(ArchiveJobFolderActivity.class).setup().get();
        assertEquals(last, ((Spinner) b.findViewById(R.id.spinnerArchiveFolder)).getSelectedItemPosition());
        applyFolder(b, 0);
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Old/Old.jmtjob").exists());
        assertFalse(JobDB.getInstance().getJobArchiveSettings().shouldArchiveJobs());
    }

    @Test
    public void turnedScreenStillOffersTheArchiveFolders() {
        ActivityController<ArchiveJobFolderActivity> screen = Robolectric.buildActivity(ArchiveJobFolderActivity.class).setup();
        int folders = ((Spinner) screen.get().findViewById(R.id.spinnerArchiveFolder)).getCount();
        assertTrue("no archive folder offered", folders > 1);
        // recreate destroys the activity and builds a new one, as on rotation; the count must
        // match, so the folder list is not lost.
        ArchiveJobFolderActivity a = screen.recreate().get();   // the device was turned
        assertEquals(folders, ((Spinner) a.findViewById(R.id.spinnerArchiveFolder)).getCount());
    }
}
