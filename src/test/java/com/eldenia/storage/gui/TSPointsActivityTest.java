/*
 * Robolectric tests for the total station point screens: the current list and point screen, the
 * mark picker on the antenna screen, and the older list's delete and export actions. Like the
 * survey point tests, each stores a point through JobDB, builds screens from captured intents,
 * acts on their views and dialogs, and reads the point back, often after JobDB.freeInstance() so
 * the read comes from a freshly opened instance. The list's background load is awaited with
 * SurveyPointsActivityTest.loadedList.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSMeasurement;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TSPointsActivityTest {
    /**
     * JUnit rule built with the job name "Site"; every test stores T1 into the job it provides.
     */
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void tsPointIsListedAndItsEditIsStored() throws Exception {
        TSPoint t = new TSPoint();
        t.name = "T1";
        t.code = "CURB";
        t.setCoordinates(Coordinate.WGS84Coordinate(52.0, 15.0, 100.0));
        assertTrue(JobDB.getInstance().storeTSPoint(t));

        TSPointsActivity points = Robolectric.buildActivity(TSPointsActivity.class).setup().get();
        // The TS list loads in the background like the survey list, so the same polling helper
        // waits for its row.
        ListView rows = SurveyPointsActivityTest.loadedList(points);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("T1", ((EditText) row.findViewById(R.id.editPointName)).getText().toString());
        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit point"
        // Unlike the survey list, the TS list starts its edit screen with a plain startActivity,
        // so the intent comes from getNextStartedActivity.
        Intent intent = shadowOf(points).getNextStartedActivity();

        TSPointActivity edit = Robolectric.buildActivity(TSPointActivity.class, intent).setup().get();
        EditText code = (EditText) edit.findViewById(R.id.editPointCode);
        assertEquals("CURB", code.getText().toString());
        code.setText("WALL");
        // Going back saves the changed code WALL before the job is reopened and read.
        edit.onBackPressed();

        JobDB.freeInstance();
        assertEquals("WALL", JobDB.getInstance().findTSPoint("T1").code);
    }

    @Test
    public void markPickedOnTheAntennaScreenIsStoredWithThePoint() throws Exception {
        TSPoint t = new TSPoint();
        t.name = "T1";
        t.code = "CURB";
        t.description = "";
        t.setCoordinates(Coordinate.WGS84Coordinate(52.0, 15.0, 100.0));
        // The stored measurement has mark Prism at height 1.5, the base for the height check at
        // the end.
        t.measurement = new TSMeasurement();
        t.measurement.mark = "Prism";
        t.measurement.mark_height = 1.5;
        assertTrue(JobDB.getInstance().storeTSPoint(t));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TSPointActivity.class)
                .putExtra("PointName", "T1").putExtra("IsNewPoint", false);
        TSPointActivity edit = Robolectric.buildActivity(TSPointActivity.class, intent).setup().get();
        edit.findViewById(R.id.buttonAntenna).performClick();
        // The antenna button starts the picker for a result; its intent is used both to build the
        // picker and to return the result.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        TSPointAntennaActivity a = Robolectric.buildActivity(TSPointAntennaActivity.class, picker.intent).setup().get();
        ((Spinner) a.findViewById(R.id.spinnerAntennaID)).setSelection(1);   // "Reflective sheet"
        ((EditText) a.findViewById(R.id.editAntennaHeight)).setText("2.000");
        // Recalculate applies the mark and height and closes the picker.
        a.findViewById(R.id.recalculateButton).performClick();
        assertTrue(a.isFinishing());
        // The point screen gets RESULT_OK for the picker's intent, then going back saves the
        // point.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        edit.onBackPressed();
        // The mark is read through the open instance; the height check below reads after reopening
        // the job.
        assertEquals("Reflective sheet", JobDB.getInstance().findTSPoint("T1").measurement.mark);

        // the point's height follows the 0.5 m higher mark
        JobDB.freeInstance();
        // 100.0 − (2.000 − 1.5) = 99.5: the point's height drops by the 0.5 m the mark was raised.
        assertEquals(99.5, JobDB.getInstance().findTSPoint("T1").getCoordinate().h(), 1e-6);
    }

    /** The older TS points screen lists the job's points; a point's "Delete point" choice, with none selected, deletes that point. */
    @Test
    public void oldScreenListsPointsAndDeleteChoiceDeletesTheTappedPoint() throws Exception {
        TSPoint t = new TSPoint();
        t.name = "T1";
        t.code = "CURB";
        t.description = "";
        t.setCoordinates(Coordinate.WGS84Coordinate(52.0, 15.0, 100.0));
        assertTrue(JobDB.getInstance().storeTSPoint(t));

        // The older screen fills its list during setup, as the row count is read at once without
        // polling.
        OldTSPointsActivity old = Robolectric.buildActivity(OldTSPointsActivity.class).setup().get();
        ListView rows = (ListView) old.findViewById(R.id.listView1);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.buttonAction).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing "Delete point" must open a second dialog, a confirmation, which then becomes
        // the latest dialog.
        choices.getListView().performItemClick(null, 1, 1);   // "Delete point"
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(choices, ask);
        assertEquals("Do you want to delete point T1?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion and list refresh posted to the main looper before checking the job and
        // the same adapter.
        ShadowLooper.idleMainLooper();
        assertNull(JobDB.getInstance().findTSPoint("T1"));
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** The older TS points screen hands its points to the export screen in the intent, which goes through a parcel. */
    @Test
    @SuppressWarnings("unchecked")
    public void oldScreenExportIntentCarriesThePoints() {
        TSPoint t = new TSPoint();
        t.name = "T1";
        t.code = "CURB";
        t.description = "";
        t.setCoordinates(Coordinate.WGS84Coordinate(52.0, 15.0, 100.0));
        // The point's measurement object is used without being created here, so the test relies on
        // TSPoint providing one.
        t.measurement.mark = "Prism";
        assertTrue(JobDB.getInstance().storeTSPoint(t));

        OldTSPointsActivity old = Robolectric.buildActivity(OldTSPointsActivity.class).setup().get();
        shadowOf(old).clickMenuItem(R.id.action_export);
        // Writing the intent to a Parcel and reading it back makes the extras go through
        // serialization, so the check sees the points as the export screen would receive them.
        Parcel parcel = Parcel.obtain();
        shadowOf(old).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading it back.
        parcel.setDataPosition(0);
        List<TSPoint> points = (List<TSPoint>) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("ExportObjects");
        assertEquals("Prism", points.get(0).measurement.mark);
    }
}
