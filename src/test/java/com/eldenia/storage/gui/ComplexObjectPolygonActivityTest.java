/*
 * Robolectric test that a polygon built from job design points can be opened from the points list,
 * shown with its vertices, edited and saved. It builds the polygon directly through JobDB. It then
 * reaches the polygon screen through the row action dialog of the complex-object list, deletes one
 * vertex and confirms on back. JobDB.freeInstance before the final reads makes them go through a
 * new instance, so they check what was stored.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.map.ComplexMapItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ComplexObjectPolygonActivityTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    @Test
    public void polygonOfJobPointsIsListedEditedAndStored() throws Exception {
        JobDB db = JobDB.getInstance();
        // the map's draw tool: a polygon whose vertices refer to design points of the job
        ComplexMapItem polygon = db.addComplexObject("Lot", "", "", 0xffff0000, VSComplexObject.CO_POLYGON_INT);
        for (int i = 1; i <= 3; i++) {
            DesignPoint p = new DesignPoint();
            p.name = "D" + i;
            // Latitudes step by 0.001 degrees, giving 52.001, 52.002 and 52.003, so the three
            // points are distinct.
            p.setCoordinates(Coordinate.WGS84Coordinate(52.0 + i * 0.001, 15.0, 100.0));
            assertTrue(db.storeDesignPoint(p));
            // A vertex refers to its point by database id, so the point is looked up again after
            // storing to get its dbid.
            db.addComplexObjectVertex(polygon, 2, db.findDesignPoint("D" + i).dbid);
        }

        SurveyPointsActivity points = Robolectric.buildActivity(SurveyPointsActivity.class).setup().get();
        shadowOf(points).clickMenuItem(R.id.action_show_complex);
        ListView rows = SurveyPointsActivityTest.loadedList(points);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit Drawing"
        Intent intent = shadowOf(points).getNextStartedActivityForResult().intent;

        ComplexObjectPolygonActivity a = Robolectric.buildActivity(ComplexObjectPolygonActivity.class, intent).setup().get();
        // Three vertices were added, so the summary must end with that count.
        assertTrue(((TextView) a.findViewById(R.id.textDbId)).getText().toString().endsWith("; 3 vertices"));
        ListView vertices = (ListView) a.findViewById(R.id.listView1);
        View first = vertices.getAdapter().getView(0, null, vertices);
        assertEquals("D1", ((TextView) first.findViewById(R.id.textObject)).getText().toString());

        // delete the first vertex, leave the screen and save
        first.findViewById(R.id.buttonVertexDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmed delete before the adapter count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vertices.getAdapter().getCount());
        // Back opens a dialog whose positive button leads to finishing and, as the checks below
        // show, to saving the edited polygon.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        JobDB.freeInstance();
        VSComplexObject stored = JobDB.getInstance().getComplexObjects().get(0);
        assertEquals(2, stored.getVertexCount());
        // With D1 deleted, the first stored vertex must point at D2; the type id 2 is the same
        // value passed to addComplexObjectVertex above.
        assertEquals("D2", JobDB.getInstance().getItemByTypeId(2, (int) stored.vertices.get(0).point.pointDbid).getName());
    }
}
