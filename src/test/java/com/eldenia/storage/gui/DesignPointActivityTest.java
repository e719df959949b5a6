/*
 * Robolectric tests for adding, editing, refusing and deleting design points of a job. open builds
 * DesignPointActivity from an intent carrying the point name, the type design and a new-point
 * flag, and type fills an EditText by id. After each action the tests read JobDB directly, so they
 * check what was stored, not what the screen shows.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import android.widget.Button;
import android.widget.EditText;

import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class DesignPointActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    public DesignPointActivity open(String name, boolean isNew) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignPointActivity.class);
        intent.putExtra("PointName", name);
        intent.putExtra("PointType", "design");
        // true starts a new point to add; false is used below to edit the stored D1.
        intent.putExtra("IsNewPoint", isNew);
        ActivityController<DesignPointActivity> c = Robolectric.buildActivity(DesignPointActivity.class, intent);
        // setup runs create, start and resume, so the fields are filled in before the test types
        // into them.
        return c.setup().get();
    }

    public void type(DesignPointActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addThenEditPointIsStoredInJob() {
        DesignPointActivity a = open("D1", true);
        type(a, R.id.editPointNorth, "100");
        type(a, R.id.editPointEast, "200");
        type(a, R.id.editPointHeight, "10");
        type(a, R.id.editPointCode, "FENCE");
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        assertTrue(a.isFinishing());
        DesignPoint p = JobDB.getInstance().findDesignPoint("D1");
        assertNotNull(p);
        assertEquals("FENCE", p.code);

        DesignPointActivity b = open("D1", false);
        type(b, R.id.editPointCode, "WALL");
        // Back with a changed code stores the edit, as the next assert shows, with no Apply click.
        b.onBackPressed();
        assertEquals("WALL", JobDB.getInstance().findDesignPoint("D1").code);
        // A single point after the edit means D1 was updated in place rather than added a second
        // time.
        assertEquals(1, JobDB.getInstance().getDesignPoints().size());
    }

    @Test
    public void duplicatePointNameIsRefused() {
        DesignPoint p = new DesignPoint();
        p.name = "D2";
        // Stored directly with only a name, which is all the clash below needs.
        JobDB.getInstance().storeDesignPoint(p);
        DesignPointActivity a = open("D2", true);
        ((Button) a.findViewById(R.id.buttonApply)).performClick();
        // Apply with a name already in the job leaves the screen open and the count at one.
        assertFalse(a.isFinishing());
        assertEquals(1, JobDB.getInstance().getDesignPoints().size());
    }

    @Test
    public void deletePointFromList() {
        DesignPoint p = new DesignPoint();
        p.name = "D3";
        JobDB.getInstance().storeDesignPoint(p);
        DesignPointsActivity list = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        // D3 is the only point, so row 0 is its row.
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.buttonAction).performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 1, 1);   // "Delete point D3"
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete runs after the confirm click, so the looper is idled before D3 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(JobDB.getInstance().findDesignPoint("D3"));
    }
}
