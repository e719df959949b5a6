package com.eldenia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldenia.cws.WorkingCS;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.list.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatalogsActivityTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() throws Exception {
        Catalogs.freeInstance();
        WorkingCS.copyDatabase();
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        Catalogs.freeInstance();
    }

    @Test
    public void newCatalogGetsPointAndIsListed() throws Exception {
        CatalogsActivity list = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        CatalogInfoActivity info = Robolectric.buildActivity(CatalogInfoActivity.class, add).setup().get();
        ((EditText) info.findViewById(R.id.editCatalogName)).setText("Control");
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertEquals("Control", Catalogs.getInstance().getCurrentCatalogName());

        Intent pointIntent = new Intent(RuntimeEnvironment.getApplication(), CatalogPointActivity.class);
        pointIntent.putExtra("PointName", "CP7");
        pointIntent.putExtra("PointType", "catalog");
        pointIntent.putExtra("IsNewPoint", true);
        CatalogPointActivity p = Robolectric.buildActivity(CatalogPointActivity.class, pointIntent).setup().get();
        ((EditText) p.findViewById(R.id.editPointNorth)).setText("52.1");
        ((EditText) p.findViewById(R.id.editPointEast)).setText("15.2");
        ((EditText) p.findViewById(R.id.editPointHeight)).setText("30");
        p.findViewById(R.id.buttonApply).performClick();
        String points = new String(Files.readAllBytes(Catalogs.getInstance().getCurrentCatalogFileName().toPath()));
        assertTrue(points, points.contains("CP7"));

        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++)
            listed |= "Control".equals(((ListItem) adapter.getItem(i)).getName());
        assertTrue(listed);
    }
}
