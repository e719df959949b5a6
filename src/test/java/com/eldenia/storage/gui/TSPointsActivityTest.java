package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.storage.TestJob;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class TSPointsActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void tsPointIsListedAndItsEditIsStored() throws Exception {
        TSPoint t = new TSPoint();
        t.name = "T1";
        t.code = "CURB";
        t.setCoordinates(Coordinate.WGS84Coordinate(52.0, 15.0, 100.0));
        assertTrue(JobDB.getInstance().storeTSPoint(t));

        TSPointsActivity points = Robolectric.buildActivity(TSPointsActivity.class).setup().get();
        ListView rows = SurveyPointsActivityTest.loadedList(points);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("T1", ((EditText) row.findViewById(R.id.editPointName)).getText().toString());
        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit point"
        Intent intent = shadowOf(points).getNextStartedActivity();

        TSPointActivity edit = Robolectric.buildActivity(TSPointActivity.class, intent).setup().get();
        EditText code = (EditText) edit.findViewById(R.id.editPointCode);
        assertEquals("CURB", code.getText().toString());
        code.setText("WALL");
        edit.onBackPressed();

        JobDB.freeInstance();
        assertEquals("WALL", JobDB.getInstance().findTSPoint("T1").code);
    }
}
