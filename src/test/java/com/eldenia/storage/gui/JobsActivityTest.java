/*
 * Robolectric tests for the jobs list and the job editor: creating, naming, renaming, opening,
 * editing and duplicating jobs, and the address lookup of a list row. A job lives in a folder
 * under javad/jobs in the rule's root, holding a .jmtjob file named after the job. Most tests take
 * the intent JobsActivity starts for a result and build JobActivity from it. openNewJob and the
 * rename test instead set up JobActivity through the static initJobActivity and build it without
 * an intent. Tests whose work runs on another thread poll the main looper with short sleeps until
 * a dialog, toast or field shows the result.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.list.ListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobsActivityTest {
    @Rule public TestJob _tmp = new TestJob(null);

    public JobActivity openNewJob(String name) {
        // Called before buildActivity, because the activity is built here without an intent and
        // takes its action and name from this static setup.
        JobActivity.initJobActivity(JobActivity.JobActionEnum.NEW_JOB, name);
        return Robolectric.buildActivity(JobActivity.class).setup().get();
    }

    @Test
    public void newJobIsCreatedAndListed() {
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        shadowOf(jobs).clickMenuItem(R.id.action_add);
        Intent intent = shadowOf(jobs).getNextStartedActivityForResult().intent;
        JobActivity a = Robolectric.buildActivity(JobActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.editJobName)).setText("Site1");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertTrue(a.isFinishing());
        // A new job appears as javad/jobs/<name>/<name>.jmtjob under the temporary root and
        // becomes the open job.
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Site1/Site1.jmtjob").exists());
        assertEquals("Site1", JobDB.getInstance().getJobName());

        // Delivering RESULT_OK makes JobsActivity reload, and idling the looper lets that reload
        // reach the list adapter.
        shadowOf(jobs).receiveResult(intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter list = ((ListView) jobs.findViewById(R.id.listView1)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < list.getCount(); i++)
            listed |= "Site1".equals(((ListItem) list.getItem(i)).getName());
        assertTrue(listed);
    }

    @Test
    public void emptyOrDuplicateJobNameIsRefused() {
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        // A single space is refused as empty, so the name is trimmed before the check.
        JobActivity a = openNewJob(" ");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertFalse(a.isFinishing());
        assertEquals("Job name is empty!", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.editJobName)).setText("Site1");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertFalse(a.isFinishing());
        // Each refusal keeps the screen open and explains itself in a toast, and the same screen
        // is reused for the second try.
        assertEquals("Job Site1 already exists!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamedJobStaysOpenUnderItsNewName() {
        assertTrue(JobDB.getInstance().newJob("Site1", new JobSettings()));
        JobActivity.initJobActivity(JobActivity.JobActionEnum.EDIT_JOB, "Site1");
        JobActivity a = Robolectric.buildActivity(JobActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editJobName)).setText("Site2");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertTrue(a.isFinishing());
        assertEquals("Site2", JobDB.getInstance().getJobName());

        DesignPoint p = new DesignPoint();
        p.name = "P1";
        p.setCoordinates(Coordinate.WGS84Coordinate(55.75, 37.61, 150.0));
        // Storing a point after the rename checks that the open job's database still works under
        // its new name.
        assertTrue(JobDB.getInstance().storeDesignPoint(p));
    }

    /**
     * Builds settings with only a surveyor and a comment, so each job created below is told apart
     * by these two values.
     */
    static JobSettings settings(String surveyor, String comment) {
        JobSettings s = new JobSettings();
        s._surveyor_name = surveyor;
        s._job_comment = comment;
        return s;
    }

    @Test
    public void openedJobShowsAndKeepsItsOwnSettings() throws Exception {
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("Quarry North", settings("Bob", "Gravel pit")));
        assertTrue(db.newJob("Bridge B2", settings("Ann", "Deck survey")));

        // select Quarry North in the list while Bridge B2 is open
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        ListAdapter list = ((ListView) jobs.findViewById(R.id.listView1)).getAdapter();
        ListItem quarry = null;
        for (int i = 0; i < list.getCount(); i++)
            if ("Quarry North".equals(((ListItem) list.getItem(i)).getName())) quarry = (ListItem) list.getItem(i);
        // Action 1 on the Quarry North row opens that job behind a progress dialog; the loop below
        // waits for the dialog.
        jobs.doMenuActionClicked(1, quarry);
        Dialog progress = null;
        // Waits up to 250 rounds of 20 ms, about 5 seconds, until a ProgressDialog has shown and
        // closed again; if none appears, the loop runs its full length.
        for (int i = 0; i < 250 && (progress == null || progress.isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) progress = ShadowDialog.getLatestDialog();
        }
        assertEquals("Quarry North", db.getJobName());

        jobs.doMenuActionClicked(2, quarry);   // Edit Job
        JobActivity edit = Robolectric.buildActivity(JobActivity.class,
                shadowOf(jobs).getNextStartedActivityForResult().intent).setup().get();
        // The editor shows the opened job's settings, Bob and Gravel pit, and not those of Bridge
        // B2.
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.editJobSurveyor)).getText().toString());
        assertEquals("Gravel pit", ((EditText) edit.findViewById(R.id.editJobComment)).getText().toString());

        // closing and reopening each job gives back its own settings
        JobDB.freeInstance();
        // After freeInstance, the next getInstance gives back Quarry North, the job opened last,
        // together with its own surveyor.
        assertEquals("Bob", JobDB.getInstance().getJobSurveyor());
        // Reopening Bridge B2 must switch surveyor and comment to that job's values, so settings
        // are kept per job.
        assertTrue(JobDB.getInstance().openJobWithoutProgressDialog("Bridge B2"));
        assertEquals("Ann", JobDB.getInstance().getJobSurveyor());
        assertEquals("Deck survey", JobDB.getInstance().getJobComment());
    }

    /** A row of a job with a position but no address: the address lookup (a network call) runs off the UI thread, and the row then shows it. */
    @Test
    public void addressOfAJobIsLookedUpOffTheUiThread() throws Exception {
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        // A one-element array lets the anonymous override set a flag that the test can read
        // afterwards.
        boolean[] onUiThread = {false};
        JobInfo job = new JobInfo();
        job.name = "Site1";
        // A boundary point with no address is what makes the row start a lookup.
        job.boundary.addPoint(55.75, 37.61, 150.0);
        JobListAdapter2 rows = new JobListAdapter2(jobs, new ArrayList<ListItem>(List.of(job)), jobs) {
            @Override
            public String getAddress(double lat, double lon) {
                // A call made on the main looper's thread sets this flag, and the test requires it
                // to stay false.
                onUiThread[0] |= Looper.myLooper() == Looper.getMainLooper();
                return "Red Square 1";
            }
        };
        ListView parent = jobs.findViewById(R.id.listView1);
        // The first getView starts the lookup; the loop then waits up to 50 rounds of 20 ms for
        // job.address to be set.
        rows.getView(0, null, parent);
        for (int i = 0; i < 50 && job.address == null; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertFalse(onUiThread[0]);
        // A second getView builds the row again, now showing the stored address.
        TextView address = rows.getView(0, null, parent).findViewById(R.id.textAddress);
        assertEquals("Red Square 1", address.getText().toString());
    }

    /** With job archiving on, "Site copy" sits in the archive; duplicating "Site" offers that name, which is refused. */
    @Test
    public void duplicateUnderTheNameOfAnArchivedJobIsRefused() throws Exception {
        // External storage is reported as mounted before archiving is switched on below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JobDB db = JobDB.getInstance();
        assertTrue(db.newJob("Site copy", new JobSettings()));
        assertTrue(db.newJob("Site", new JobSettings()));
        // The archive folder is a fresh folder under the rule's root; archiveJobs(null) then moves
        // Site copy there, as the next assert checks.
        assertTrue(db.getJobArchiveSettings().setArchiveJobFolder(true, _tmp.newFolder("archive")));
        db.archiveJobs(null);
        assertTrue(new File(_tmp.getRoot(), "archive/jobs/Site copy").exists());

        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        ListAdapter list = ((ListView) jobs.findViewById(R.id.listView1)).getAdapter();
        ListItem site = null;
        for (int i = 0; i < list.getCount(); i++)
            if ("Site".equals(((ListItem) list.getItem(i)).getName())) site = (ListItem) list.getItem(i);
        jobs.doMenuActionClicked(7, site);   // Duplicate Job
        JobActivity a = Robolectric.buildActivity(JobActivity.class,
                shadowOf(jobs).getNextStartedActivityForResult().intent).setup().get();
        // Duplicating Site proposes Site copy, which is the name of the archived job.
        assertEquals("Site copy", ((EditText) a.findViewById(R.id.editJobName)).getText().toString());
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertFalse(a.isFinishing());
        // The clash is found although Site copy is no longer in javad/jobs, so archived jobs count
        // when names are checked.
        assertEquals("Job Site copy already exists!", ShadowToast.getTextOfLatestToast());
    }
}
