/*
 * Drives the hinge, parallel, rotate, volume, isolines and stakeout-curve screens under
 * Robolectric. Each test builds one activity and fills its point pickers and text fields through
 * helpers inherited from CoGoScreenTestBase. It then calls createResultPoints or updateResult, or
 * clicks a button, and checks the result points, the shown texts, the written report or the
 * complex objects stored in the JobDB singleton. The isoline tests also run the confirmation step,
 * calling onActivityResult with request code 1035 after Create, because the contours are stored
 * only after that call.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.VSComplexObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Vector;

import jps.gis.geometry.Contour;

/** J82, J87, J88, J90, J92, J93: polygon, rotate, volume, isoline and curve CoGo screens on points in a UTM working CS. */
@RunWith(RobolectricTestRunner.class)
public class CoGoSurfaceScreensTest extends CoGoScreenTestBase {
    /** 20 m x 20 m square, corners in polygon order (N, E, H). */
    static final double[][] SQUARE = {{5761000, 500000, 100}, {5761020, 500000, 100},
            {5761020, 500020, 100}, {5761000, 500020, 100}};

    /** Picks the polygon, the first nodal point P0 and its next neighbour P1 in the two spinners, and types the area. */
    void polygonSide(CoGoBaseActivity a, String area) {
        // The main looper is idled after each pick and selection because spinner selection
        // callbacks are posted, not run at once. Without the idle, the second spinner and the area
        // fields would be read before they react.
        pickPoints(a, SQUARE);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) a.findViewById(R.id.spinnerFirstNodalPoint)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner second = (Spinner) a.findViewById(R.id.spinnerSecondNodalPoint);
        // Index 1 of the second spinner must hold P1, the neighbour of P0 in the square's order;
        // otherwise the side chosen below would not be P0-P1.
        assertEquals("P1", second.getItemAtPosition(1));
        second.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.editArea)).setText(area);
    }

    @Test
    public void hingeKeepsAreaByCuttingFromFirstNodalPoint() {
        CoGoHingeActivity a = Robolectric.buildActivity(CoGoHingeActivity.class).setup().get();
        // Worked: side P0-P1 is 20 m long, so a 100 m2 triangle on it needs a height of 2 x 100 /
        // 20 = 10 m. That puts X 10 m east of P1, at N 5761020, E 500010, as the third result
        // after P0 and P1.
        polygonSide(a, "100"); // keep 100 m2 of 400 m2: triangle P0-P1-X, X halfway along P1-P2
        assertTrue(text(a, R.id.editAllArea), text(a, R.id.editAllArea).startsWith("400.0"));
        assertTrue(a.createResultPoints());
        assertEquals(3, a._resultPoints.size());
        assertEquals(5761020.0, result(a, 2).cooordinate.n(), 1e-3);
        assertEquals(500010.0, result(a, 2).cooordinate.e(), 1e-3);
    }

    @Test
    public void parallelMovesSideToKeepArea() {
        CoGoParallelActivity a = Robolectric.buildActivity(CoGoParallelActivity.class).setup().get();
        // The kept part is the 15 m wide strip east of the moved side, so P0 and P1 go to E 500005
        // while P2 stays at E 500020.
        polygonSide(a, "300"); // side P0-P1 moves 5 m east: 20 x 15 = 300 m2
        assertTrue(a.createResultPoints());
        assertEquals(4, a._resultPoints.size());
        assertEquals(5761000.0, result(a, 0).cooordinate.n(), 1e-3);
        assertEquals(500005.0, result(a, 0).cooordinate.e(), 1e-3);
        assertEquals(5761020.0, result(a, 1).cooordinate.n(), 1e-3);
        assertEquals(500005.0, result(a, 1).cooordinate.e(), 1e-3);
        assertEquals(500020.0, result(a, 2).cooordinate.e(), 1e-3);
    }

    @Test
    public void rotateTurnsPointsAroundP1AndKeepsTheirHeights() {
        CoGoRotateActivity a = Robolectric.buildActivity(CoGoRotateActivity.class).setup().get();
        // C is the rotation centre in pick slot 1; its height of 50 is not given to the rotated
        // points.
        pick(a, 1, "C", 5761000, 500000, 50);
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        pickPoints(a, new double[][] {{5761010, 500000, 100}, {5761000, 500005, 102}});
        assertTrue(a.createResultPoints());
        assertEquals(2, a._resultPoints.size());
        // A typed 90 turns each point a quarter turn clockwise in plan about C: 10 m north becomes
        // 10 m east, 5 m east becomes 5 m south, and the heights 100 and 102 are kept.
        assertEquals(5761000.0, result(a, 0).cooordinate.n(), 1e-3);
        assertEquals(500010.0, result(a, 0).cooordinate.e(), 1e-3);
        assertEquals(100.0, result(a, 0).cooordinate.h(), 1e-3);
        assertEquals(5760995.0, result(a, 1).cooordinate.n(), 1e-3);
        assertEquals(500000.0, result(a, 1).cooordinate.e(), 1e-3);
        assertEquals(102.0, result(a, 1).cooordinate.h(), 1e-3);
    }

    @Test
    public void volumeOfFlatSquareWithPeakAboveReferenceHeight() {
        CoGoVolumeActivity a = Robolectric.buildActivity(CoGoVolumeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editRefHeight)).setText("100");
        // square at 110 over 100: 400 x 10 = 4000; centre raised by 12: pyramid 400 x 12 / 3 = 1600
        double[][] pts = {{5761000, 500000, 110}, {5761020, 500000, 110}, {5761020, 500020, 110},
                {5761000, 500020, 110}, {5761010, 500010, 122}};
        pickPoints(a, pts);
        assertEquals("5 points", text(a, R.id.textPoints));
        assertTrue(text(a, R.id.editVolume), text(a, R.id.editVolume).startsWith("5600.0"));
        // Clicking Report writes CoGoReport_Volume.html into the report template project folder.
        // Its H min row must show the lowest picked height, 110, not the reference height of 100.
        a.findViewById(R.id.buttonReport).performClick();
        String report = TextFile.readFileString(new File(FileFunctions.getCoGoReportTemplateProjectFolder(), "CoGoReport_Volume.html"));
        assertTrue(report, report.contains("<td>H min</td><td>110.000"));
    }

    @Test
    public void isolinesOfTiltedPlaneAreStraightLinesAtTypedHeights() {
        CoGoIsolinesActivity a = Robolectric.buildActivity(CoGoIsolinesActivity.class).setup().get();
        // plane rising 1 m per metre north: H = 100 + (N - 5761000); corners and centre
        double[][] pts = {{5761000, 500000, 100}, {5761000, 500020, 100}, {5761020, 500020, 120},
                {5761020, 500000, 120}, {5761010, 500010, 110}};
        pickPoints(a, pts);
        // The label shows the lowest and highest picked heights, and the height field starts with
        // a default list of levels inside that range.
        assertEquals("100.000 - 120.000", text(a, R.id.textHeights));
        assertEquals("100.000,105.000,110.000", text(a, R.id.editIsolineHeights));

        ((EditText) a.findViewById(R.id.editIsolineHeights)).setText("105, 115");
        // updateResult recomputes the contours from the typed list; the comma-and-space text must
        // parse to the two heights 105 and 115.
        a.updateResult();
        assertEquals("2 contours", text(a, R.id.textP2A));
        for (int i = 0; i < 2; ++i) {
            Contour c = a._contours.get(i);
            assertEquals(105.0 + 10 * i, c.getElevation(), 1e-9);
            double[][] xy = c.getPoints();
            assertTrue(xy.length >= 4);
            // On a plane rising to the north, each contour runs east-west, so all its vertices
            // share one northing: H 105 lies at N 5761005 and H 115 at N 5761015. p[0] is the
            // northing.
            for (double[] p : xy) assertEquals(5761005.0 + 10 * i, p[0], 1e-3);
        }

        a.findViewById(R.id.buttonCreate).performClick();
        // Create alone stores nothing. The result of request 1035 with RESULT_OK acts as the
        // confirmation, and after it exactly two ISOLINE complex objects are in the job.
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent());
        int stored = 0;
        for (VSComplexObject co : JobDB.getInstance().getComplexObjects())
            if ("ISOLINE".equals(co.code)) ++stored;
        assertEquals(2, stored);
    }

    @Test
    public void isolinePreviewKeepsJobIsolinesUntilStored() {
        // An older contour at height 90 is put into the job's isolines first, so the counts below
        // can tell keeping it apart from replacing it.
        Vector<Contour> old = new Vector<>();
        old.add(new Contour(90, new double[][] {{5761000, 499990}, {5761020, 499990}}));
        JobDB.getInstance().getIIsolines().addContours(old.elements());
        CoGoIsolinesActivity a = Robolectric.buildActivity(CoGoIsolinesActivity.class).setup().get();
        // Remove previous is the default choice; it makes the confirmed store drop the old
        // contour.
        assertTrue(((RadioButton) a.findViewById(R.id.radioRemovePrevious)).isChecked());
        pickPoints(a, new double[][] {{5761000, 500000, 100}, {5761000, 500020, 100},
                {5761020, 500020, 120}, {5761020, 500000, 120}, {5761010, 500010, 110}});
        ((EditText) a.findViewById(R.id.editIsolineHeights)).setText("105, 115");
        a.findViewById(R.id.buttonCreate).performClick();
        assertEquals(1, storedIsolines()); // previewed and Create pressed, not yet confirmed
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent());
        assertEquals(2, storedIsolines()); // the old one replaced by the two new ones
    }

    /**
     * Counts the stored complex objects whose code is ISOLINE; comparing from the literal also
     * copes with objects that have no code.
     */
    int storedIsolines() {
        int stored = 0;
        for (VSComplexObject co : JobDB.getInstance().getComplexObjects())
            if ("ISOLINE".equals(co.code)) ++stored;
        return stored;
    }

    @Test
    public void stakeoutCurveTurnsRightFromP2() {
        CoGoStakeoutCurveActivity a = Robolectric.buildActivity(CoGoStakeoutCurveActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761100, 500000, 104);
        ((EditText) a.findViewById(R.id.editA)).setText("90");
        ((EditText) a.findViewById(R.id.editR)).setText("10");
        ((EditText) a.findViewById(R.id.editNumPoints)).setText("3");
        ((EditText) a.findViewById(R.id.editOffset)).setText("0");
        // The height mode starts at absolute, so the typed 2 becomes each point's height directly,
        // whatever the heights of A and B.
        assertEquals("H, Abs.", text(a, R.id.buttonH));
        ((EditText) a.findViewById(R.id.editH)).setText("2");
        assertTrue(a.createResultPoints());
        assertEquals(3, a._resultPoints.size());
        // centre 10 m east of B; points every 45 degrees from B round to heading east
        assertEquals(5761100.0, result(a, 0).cooordinate.n(), 1e-3);
        assertEquals(500000.0, result(a, 0).cooordinate.e(), 1e-3);
        // Line A-B runs due north, and the curve turns right at B with radius 10. The middle point
        // is 45 degrees round: N 5761100 + 10 sin 45 = 5761107.071, E 500010 - 10 cos 45 =
        // 500002.929.
        assertEquals(5761107.071, result(a, 1).cooordinate.n(), 1e-3);
        assertEquals(500002.929, result(a, 1).cooordinate.e(), 1e-3);
        assertEquals(5761110.0, result(a, 2).cooordinate.n(), 1e-3);
        assertEquals(500010.0, result(a, 2).cooordinate.e(), 1e-3);
        assertEquals(2.0, result(a, 2).cooordinate.h(), 1e-3);
    }

    @Test
    public void stakeoutCurveHeightCanFollowAverageOfP1AndP2() {
        CoGoStakeoutCurveActivity a = Robolectric.buildActivity(CoGoStakeoutCurveActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761100, 500000, 104);
        ((EditText) a.findViewById(R.id.editA)).setText("90");
        ((EditText) a.findViewById(R.id.editR)).setText("10");
        ((EditText) a.findViewById(R.id.editNumPoints)).setText("3");
        ((EditText) a.findViewById(R.id.editOffset)).setText("0");
        for (int i = 0; i < 3; ++i) a.findViewById(R.id.buttonH).performClick(); // Abs -> P1 -> P2 -> Avg
        assertEquals("H, Avg.", text(a, R.id.buttonH));
        ((EditText) a.findViewById(R.id.editH)).setText("0.5");
        assertTrue(a.createResultPoints());
        // In average mode the height is the mean of P1 and P2 plus the typed value: (100 + 104) /
        // 2 + 0.5 = 102.5.
        assertEquals(102.5, result(a, 2).cooordinate.h(), 1e-3);
    }

    @Test
    public void emptySelectionIsRefused() {
        CoGoRotateActivity a = Robolectric.buildActivity(CoGoRotateActivity.class).setup().get();
        pick(a, 1, "C", 5761000, 500000, 50);
        // An empty array of picks leaves only the centre chosen, with no points to rotate.
        pickPoints(a, new double[0][]);
        assertFalse(a.findViewById(R.id.buttonCreate).isEnabled());
        assertFalse(a.createResultPoints());
        // The refusal is reported by a toast as well as by the false return.
        assertEquals("Select points", ShadowToast.getTextOfLatestToast());

        CoGoVolumeActivity v = Robolectric.buildActivity(CoGoVolumeActivity.class).setup().get();
        pickPoints(v, new double[0][]);
        // With no points, the volume field stays empty rather than showing zero.
        assertEquals("", text(v, R.id.editVolume));
    }
}
