/*
 * Exercises the point pickers on a test job holding three survey points and one design point.
 * SelectPoint2Activity and its subclass SelectPointActivityIdenticalPoints return one tapped point
 * through the result intent and static getters. SelectMultiplePointsActivity builds an ordered
 * selection that search, select-all and each selected point's dialog change. SelectionListActivity
 * edits an area's vertex list in place. Picker lists load on a worker thread, so listed() idles
 * the main looper until the expected rows appear, and rowButton() finds a row by the label of its
 * action button.
 */
package com.eldenia.selectpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.eldenia.survey.MapToolsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PointPickersTest {
    @Rule public TestJob _tmp = new TestJob("Site");

    @Before
    public void storePoints() {
        // Both are static and outlive an activity, so they are reset here. Tests that want the
        // picker to open on another source set _lastSelectedDSIndex afterwards.
        SelectPoint2Activity._lastSelectedDSIndex = 0;
        SelectPoint2Activity.setProjectAndIP(null, null);
        for (int i = 1; i <= 3; i++) {
            SurveyPoint s = new SurveyPoint();
            s.name = "S" + i;
            s.position = new GPSEpoch();
            // Survey points S1 to S3 lie at latitudes 52.001, 52.002 and 52.003, all at longitude
            // 15.0 and height 100.0; the assertions below match on these values.
            s.position.setLatLonHgt(52.0 + i * 0.001, 15.0, 100.0);
            s.position.solution_type = 1;
            assertTrue(JobDB.getInstance().storeSurveyPoint(s));
        }
        DesignPoint d = new DesignPoint();
        d.name = "D1";
        // D1 is the only design point, at 52.01, 15.02 and 120.0 in WGS84.
        d.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 52.01, 15.02, 120.0));
        assertTrue(JobDB.getInstance().storeDesignPoint(d));
    }

    /** The list loads in a worker thread; waits until it holds the given names. */
    public static ListView listed(SelectPoint2Activity a, String... names) throws InterruptedException {
        ListView rows = a.getListView();
        // Tries up to 200 times, 25 ms apart (about 5 s), idling the main looper each time so
        // results posted from the worker thread are applied. It stops once the adapter holds as
        // many rows as names were given.
        for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getCount() != names.length); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            shown.add(((SelectPoint2ListAdapter) rows.getAdapter()).getItem(i).getName());
        // Shown names are sorted before comparing, so callers must pass names in sorted order, and
        // row order does not matter.
        shown.sort(null);
        assertEquals(Arrays.asList(names), shown);
        return rows;
    }

    public static Button rowButton(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row's view is built afresh from the adapter, and its action button carries the
            // point name. The first match is returned; if there is none, an AssertionError is
            // thrown.
            Button b = (Button) rows.getAdapter().getView(i, null, rows).findViewById(R.id.buttonAction);
            if (b.getText().toString().equals(name))
                return b;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void cogoP1PickerListsTheJobPointsAndReturnsTheTappedOne() throws Exception {
        // the extras CoGoBaseActivity's P1 button puts in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPoint2Activity.class)
                .putExtra("Title", "Select P1").putExtra("SelectMode", "COGO")
                .putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
        SelectPoint2Activity picker = Robolectric.buildActivity(SelectPoint2Activity.class, intent).setup().get();
        // The picker opens on source 0, as set in storePoints, so only the survey points are
        // listed.
        listed(picker, "S1", "S2", "S3");   // "Surveyed Points" comes first

        Spinner sources = (Spinner) picker.findViewById(R.id.spinnerCatalog);
        assertEquals("Design Points", sources.getAdapter().getItem(2));
        // Choosing source 2 reloads the list. Idling the looper delivers the selection before the
        // test waits for D1.
        sources.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        rowButton(listed(picker, "D1"), "D1").performClick();

        // A tap in COGO mode finishes the picker with RESULT_OK and puts the name in the
        // SelectedPoint extra. It also leaves the full point, coordinates included, in the static
        // getSelectedPoint().
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("D1", shadowOf(picker).getResultIntent().getStringExtra("SelectedPoint"));
        SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
        assertEquals("D1", sp.name);
        assertEquals(52.01, sp.cooordinate.lat(), 1e-9);
        assertEquals(15.02, sp.cooordinate.lon(), 1e-9);
        assertEquals(120.0, sp.cooordinate.alt(), 1e-6);
    }

    @Test
    public void stakeoutTargetPickerGivesTheDesignPoint() throws Exception {
        // the extras the stake-out "select point" button puts in
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPointActivityIdenticalPoints.class)
                .putExtra("SelectOnly", "yes").putExtra("SelectType", "design").putExtra("PointName", "")
                .putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString())
                .putExtra("SelectedPointName", "---").putExtra("SelectMode", "TARGET");
        // This is set before the activity is built, so the picker opens on design points and lists
        // D1 alone.
        SelectPoint2Activity._lastSelectedDSIndex = 2;   // the source last chosen: "Design Points"
        SelectPointActivityIdenticalPoints picker = Robolectric.buildActivity(SelectPointActivityIdenticalPoints.class, intent).setup().get();
        rowButton(listed(picker, "D1"), "D1").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // This picker reports through its own static getter, which keeps the coordinates in field
        // c.
        assertEquals("D1", SelectPointActivityIdenticalPoints.getSelectedDesignPoint().name);
        assertEquals(52.01, SelectPointActivityIdenticalPoints.getSelectedDesignPoint().c.lat(), 1e-9);
    }

    @Test
    public void pickerStaysOpenWhenTheSurveyOrNewDesignPointScreenIsCancelled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPoint2Activity.class)
                .putExtra("Title", "Select P1").putExtra("SelectMode", "COGO")
                .putExtra("SelectedCS", ConvertAndFormat.getInstance().getCWS().csid.toString());
        SelectPoint2Activity._lastSelectedDSIndex = 2;   // "Design Points"
        SelectPoint2Activity picker = Robolectric.buildActivity(SelectPoint2Activity.class, intent).setup().get();
        listed(picker, "D1");

        // back from the survey screen (request 453) and from the new design point form (454)
        picker.onActivityResult(453, Activity.RESULT_CANCELED, null);
        picker.onActivityResult(454, Activity.RESULT_CANCELED, null);
        // Cancelled results for either request code leave the picker open for another choice.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void multiplePickerKeepsTappedPointsAndSelectAllAddsTheRestOnce() throws Exception {
        // CoGoBaseActivity's "Points" button: COGO mode, no selection yet
        SelectMultiplePointsActivity.setSelectedPoints(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMultiplePointsActivity.class)
                .putExtra("SelectMode", "COGO");
        SelectMultiplePointsActivity picker = Robolectric.buildActivity(SelectMultiplePointsActivity.class, intent).setup().get();
        ListView rows = listed(picker, "S1", "S2", "S3");

        // Tapping S2 puts it in the lower list, listView2, of selected points. Select-all then
        // adds S1 and S3 after it without a second S2, and onBackPressed hands the selection back.
        rowButton(rows, "S2").performClick();
        assertEquals(1, ((ListView) picker.findViewById(R.id.listView2)).getAdapter().getCount());
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));
        picker.onBackPressed();

        ArrayList<SelectedPoint> chosen = SelectMultiplePointsActivity.getSelectedPoints();
        ArrayList<String> names = new ArrayList<>();
        for (SelectedPoint p : chosen)
            names.add(p.name);
        // S2 stays first because it was chosen first. The other names are sorted before comparing,
        // since their order is not checked.
        assertEquals("S2", names.get(0));
        names.sort(null);
        assertEquals(Arrays.asList("S1", "S2", "S3"), names);
        // 52.002 is S2's latitude, so the first entry carries its coordinate and not just its
        // name.
        assertEquals(52.002, chosen.get(0).cooordinate.lat(), 1e-9);
    }

    /** Taps a selected point in the lower list and picks the given entry of its dialog. */
    static AlertDialog pickForSelected(SelectMultiplePointsActivity picker, String name) {
        rowButton((ListView) picker.findViewById(R.id.listView2), name).performClick();
        // The dialog opened by the tap is the latest one shown, and the caller reads or clicks
        // entries from its list.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static ArrayList<String> selectedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (SelectedPoint p : SelectMultiplePointsActivity.getSelectedPoints())
            names.add(p.name);
        return names;
    }

    @Test
    public void downMovesASelectedPointDownAndALoneOneHasNoDown() throws Exception {
        SelectMultiplePointsActivity.setSelectedPoints(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMultiplePointsActivity.class)
                .putExtra("SelectMode", "COGO");
        SelectMultiplePointsActivity picker = Robolectric.buildActivity(SelectMultiplePointsActivity.class, intent).setup().get();
        ListView rows = listed(picker, "S1", "S2", "S3");
        rowButton(rows, "S1").performClick();

        // a lone selected point can only be unselected
        assertEquals(1, pickForSelected(picker, "S1").getListView().getAdapter().getCount());

        rowButton(rows, "S2").performClick();
        rowButton(rows, "S3").performClick();
        ListView options = pickForSelected(picker, "S2").getListView();
        // With S1, S2 and S3 selected, S2's dialog has Down at position 2. Clicking it swaps S2
        // with S3, giving S1, S3, S2.
        assertEquals("Down", options.getAdapter().getItem(2).toString());
        options.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList("S1", "S3", "S2"), selectedNames());
    }

    @Test
    public void selectAllTakesOnlyThePointsTheSearchLeaves() throws Exception {
        SelectMultiplePointsActivity.setSelectedPoints(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMultiplePointsActivity.class)
                .putExtra("SelectMode", "COGO");
        SelectMultiplePointsActivity picker = Robolectric.buildActivity(SelectMultiplePointsActivity.class, intent).setup().get();
        listed(picker, "S1", "S2", "S3");

        // The search matches regardless of case: the typed s3 leaves only S3, and listed() waits
        // for the filtered list.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        ((EditText) picker.findViewById(R.id.inputSearch)).setText("s3");
        listed(picker, "S3");
        // Select-all works on the filtered rows, so only S3 joins the selection.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_select_all));

        assertEquals(1, SelectMultiplePointsActivity.getSelectedPoints().size());
        assertEquals("S3", SelectMultiplePointsActivity.getSelectedPoints().get(0).name);
    }

    @Test
    public void areaVertexListGetsTheTappedPointAndIsReordered() throws Exception {
        // MapToolsFragment "Edit" of a measured area hands over the area's own vertex list
        ArrayList<Coordinate> vertexes = new ArrayList<>(Arrays.asList(
                new Coordinate(Coordinate.WGS84GUID(), 52.1, 15.1, 0.0),
                new Coordinate(Coordinate.WGS84GUID(), 52.2, 15.2, 0.0)));
        // resultArray is static. The activity reads the vertex list from it and, as the assertions
        // below show, edits the same list object the test holds.
        SelectionListActivity.resultArray = MapToolsFragment.castToObjectArrayList(vertexes);
        SelectionListActivity list = Robolectric.buildActivity(SelectionListActivity.class).setup().get();
        TableLayout source = (TableLayout) list.findViewById(R.id.tableLayout);
        TableLayout result = (TableLayout) list.findViewById(R.id.tableLayout1);
        // Three source rows, the first giving S1, and two result rows, one for each vertex.
        assertEquals(3, source.getChildCount());
        assertEquals(2, result.getChildCount());

        source.getChildAt(0).performClick();   // S1 joins the area at the end
        assertEquals(3, vertexes.size());
        // 52.001 is S1's latitude, now appended as vertex 2.
        assertEquals(52.001, vertexes.get(2).lat(), 1e-9);

        result.getChildAt(2).performClick();
        // Row 2 is selected, then Up moves S1 to index 1, giving 52.1, 52.001, 52.2. Row 2 now
        // shows 52.200 in its second cell.
        list.findViewById(R.id.button_up).performClick();
        assertEquals(52.001, vertexes.get(1).lat(), 1e-9);
        assertEquals("52.200", ((TextView) ((TableRow) result.getChildAt(2)).getChildAt(1)).getText().toString());
        // The selection follows the moved vertex, so Delete removes S1 at index 1, leaving 52.1
        // and 52.2.
        list.findViewById(R.id.button_delete).performClick();
        assertEquals(2, vertexes.size());
        assertEquals(52.2, vertexes.get(1).lat(), 1e-9);
    }
}
