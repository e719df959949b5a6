/*
 * Starting from a job with no CS, the test copies the CS database and creates the job "Site". It
 * then clicks down through CSListActivity by item-name endings to UTM zone 33N and adds that CS
 * through the fragment's "CS.Add" preference. Adding finishes the screen with the new name in its
 * result. That result is handed to CoordinateSystemsActivity, whose confirmation dialog makes the
 * CS the working one. A WGS84 point is then converted to check the projection numbers.
 */
package com.eldenia.csgui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.cws.WorkingCS;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.TestJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** J100: add a CS from the database through CSListActivity, then set it as working CS in CoordinateSystemsActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateSystemsScreenTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() throws Exception {
        // Puts the CS database in place before any screen reads from it.
        WorkingCS.copyDatabase();
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @After
    public void tearDown() {
        // Closes the database CSRepository opened during the test.
        CSRepository.getInstance().closeDB();
    }

    /**
     * Clicks the first item whose toString ends with nameEnd, so only the tail of a label has to
     * be known. If nothing matches, it fails with every item joined by ';', which shows what the
     * list held at that point.
     */
    public void click(ListView list, String nameEnd) {
        for (int i = 0; i < list.getAdapter().getCount(); ++i) {
            if (list.getAdapter().getItem(i).toString().endsWith(nameEnd)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); ++i) names.append(list.getAdapter().getItem(i)).append(';');
        throw new AssertionError("no list item " + nameEnd + " in " + names);
    }

    @Test
    public void addUtmZoneFromDatabaseAndSetWorkingCS() {
        CSListActivity list = Robolectric.buildActivity(CSListActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listView1);
        click(listView, "World");
        click(listView, "UTM WGS 84");
        click(listView, "Zone 33N");
        CSPreferenceFragment f = (CSPreferenceFragment) list.getSupportFragmentManager().findFragmentById(R.id.layoutCSFragment);
        assertNotNull(f);
        Preference add = f.findPreference("CS.Add");
        add.performClick();
        // Adding ends the list screen and leaves the new CS name under "AddedCS" in its result
        // intent.
        assertTrue(list.isFinishing());
        Intent added = shadowOf(list).getResultIntent();
        String name = added.getStringExtra("AddedCS");
        assertNotNull(name);

        CoordinateSystemsActivity cses = Robolectric.buildActivity(CoordinateSystemsActivity.class).setup().get();
        // The two activities are built separately, so the result is delivered by calling
        // onActivityResult directly with the screen's add request code.
        cses.onActivityResult(cses.ADD_ACTIVITY_CODE, Activity.RESULT_OK, added);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the positive button run before the working CS is read.
        shadowOf(Looper.getMainLooper()).idle();

        ConvertAndFormat cf = ConvertAndFormat.getInstance();
        assertEquals(new CSGUID(name), cf.getCWS().csid);
        Coordinate c = Coordinate.WGS84Coordinate(52.0, 15.0, 100.0);
        assertTrue(cf.toCWS(c));
        // 15°E is the central meridian of zone 33 (33·6 − 183 = 15), so the easting is exactly the
        // 500000 m false easting. The northing of about 5761038 m is 52°N on the 0.9996-scaled
        // meridian.
        assertEquals(5761038.213, c.n(), 0.01);
        assertEquals(500000.0, c.e(), 0.01);
    }
}
