package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JobsActivityTest {
    @Rule public TestJob _tmp = new TestJob(null);

    public JobActivity openNewJob(String name) {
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
        assertTrue(new File(_tmp.getRoot(), "javad/jobs/Site1/Site1.jmtjob").exists());
        assertEquals("Site1", JobDB.getInstance().getJobName());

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
        JobActivity a = openNewJob(" ");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertFalse(a.isFinishing());
        assertEquals("Job name is empty!", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.editJobName)).setText("Site1");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertFalse(a.isFinishing());
        assertEquals("Job Site1 already exists!", ShadowToast.getTextOfLatestToast());
    }
}
