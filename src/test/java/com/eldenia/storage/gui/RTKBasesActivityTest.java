/*
 * Robolectric tests for RTK bases stored in a job. One test finds a stored base in the list, opens
 * it in its editor and renames it. The other changes the base's antenna height through the antenna
 * screen. Each test stores its base straight through JobDB, drives the screens, then calls
 * JobDB.freeInstance so the final lookup by name goes through a new instance.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class RTKBasesActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void baseIsListedShownAndRenamed() throws Exception {
        RTKBase base = new RTKBase();
        base.name = "Base7";
        base.baseid = 7;
        // guid is set to null, so this base is stored without one.
        base.guid = null;
        base.latitude = 52.0;
        base.longitude = 15.0;
        base.altitude = 120.0;
        assertTrue(JobDB.getInstance().storeRTKBase(base));

        RTKBasesActivity bases = Robolectric.buildActivity(RTKBasesActivity.class).setup().get();
        ListView rows = SurveyPointsActivityTest.loadedList(bases);
        // Base7 is the only base stored, so row 0 is its row.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Base7", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        // The base id 7 is shown as text in its own column.
        assertEquals("7", ((TextView) row.findViewById(R.id.textId)).getText().toString());

        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit rtkbase"
        // The editor is started with startActivity and not for a result, so getNextStartedActivity
        // is read here.
        Intent intent = shadowOf(bases).getNextStartedActivity();
        RTKBaseActivity a = Robolectric.buildActivity(RTKBaseActivity.class, intent).setup().get();
        EditText name = (EditText) a.findViewById(R.id.editName);
        assertEquals("Base7", name.getText().toString());
        assertEquals("7", ((EditText) a.findViewById(R.id.editId)).getText().toString());

        name.setText("Roof");
        // Apply saves the new name, and the lookup after freeInstance shows it reached storage.
        a.findViewById(R.id.buttonApply).performClick();
        JobDB.freeInstance();
        assertNotNull(JobDB.getInstance().findRTKBaseByName("Roof"));
    }

    /** A base set up on a Triumph-2A at 1.5 m vertical: its antenna height is changed to 2.0 m and saved. */
    @Test
    public void changedAntennaHeightIsStored() {
        RTKBase base = new RTKBase();
        base.name = "Base7";
        base.latitude = 52.0;
        base.longitude = 15.0;
        base.altitude = 120.0;
        base.antennaID = "JAVTRIUMPH_2A   NONE";
        base.antennaHeight = 1.5;
        assertTrue(JobDB.getInstance().storeRTKBase(base));
        // The editor takes the database id as a long under RTKBaseId, so dbid is cast before it is
        // put in the intent.
        Intent intent = new Intent().putExtra("RTKBaseId", (long) JobDB.getInstance().findRTKBaseByName("Base7").dbid);
        RTKBaseActivity a = Robolectric.buildActivity(RTKBaseActivity.class, intent).setup().get();

        a.findViewById(R.id.buttonAntenna).performClick();
        // The antenna button starts SurveyPointAntennaActivity for a result; this intent builds
        // that screen and later carries its result back.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SurveyPointAntennaActivity antenna = Robolectric.buildActivity(SurveyPointAntennaActivity.class, pick).setup().get();
        ((EditText) antenna.findViewById(R.id.antennaHeight)).setText("2.0");
        // Recalculate is pressed after typing 2.0, so the new height is applied before the result
        // is returned.
        antenna.findViewById(R.id.recalculateButton).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        a.findViewById(R.id.buttonApply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // "Move"
        // Idling lets the confirmed save run before JobDB is freed.
        shadowOf(Looper.getMainLooper()).idle();
        JobDB.freeInstance();
        RTKBase stored = JobDB.getInstance().findRTKBaseByName("Base7");
        // The height must read back as 2.0 within 1e-9, and the antenna id must be unchanged by
        // the edit.
        assertEquals(2.0, stored.antennaHeight, 1e-9);
        assertEquals("JAVTRIUMPH_2A   NONE", stored.antennaID);
    }
}
