/*
 * Exercises more CoGo screens through the shared base class. Two- and four-point screens get job
 * points from pick, while list screens such as shift and move get unstored points named P0, P1 and
 * so on from pickPoints. Each test then either reads the screen's result text or calls
 * createResultPoints and inspects _resultPoints through result. Every false return from
 * createResultPoints is paired with the toast the screen raised, read from ShadowToast. Expected
 * values are traced by hand from the picked coordinates and compared with a tolerance of 1e-3.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** More CoGo screens (line intersection, divide, shift, move, triangle, traverse, line offset) on points in a UTM working CS. */
@RunWith(RobolectricTestRunner.class)
public class CoGoMoreScreens2Test extends CoGoScreenTestBase {
    @Test
    public void crossingLinesIntersectAtKnownPoint() {
        CoGoIntersectionLineActivity a = Robolectric.buildActivity(CoGoIntersectionLineActivity.class).setup().get();
        // Relative to A, the two lines run along N = E and N + E = 20, so they cross at 10, 10.
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761020, 500020, 100);
        pick(a, 3, "C", 5761000, 500020, 100);
        pick(a, 4, "D", 5761020, 500000, 100);
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("5761010.000"));
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("500010.000"));
    }

    @Test
    public void divideLineIntoThreePointsNamesThemByStation() {
        CoGoDivideLineActivity a = Robolectric.buildActivity(CoGoDivideLineActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761400, 500000, 140);
        ((EditText) a.findViewById(R.id.editNumPoints)).setText("3");
        // Three points split the 400 m line into four 100 m pieces. Index 1 therefore lies at 200
        // m and is named by station as 2+0.000, with its height interpolated as 100 + 0.5 × 40 =
        // 120.
        assertTrue(a.createResultPoints());
        assertEquals(3, a._resultPoints.size());
        assertEquals("2+0.000", result(a, 1).name);
        assertEquals(5761200.0, result(a, 1).cooordinate.n(), 1e-3);
        assertEquals(120.0, result(a, 1).cooordinate.h(), 1e-3);
    }

    @Test
    public void divideLineRejectsZeroSegmentLength() {
        CoGoDivideLineActivity a = Robolectric.buildActivity(CoGoDivideLineActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761400, 500000, 140);
        a.findViewById(R.id.buttonNumPoints).performClick(); // segment length mode
        ((EditText) a.findViewById(R.id.editNumPoints)).setText("0");
        // A zero segment length cannot split the line, so creation stops with a toast.
        assertFalse(a.createResultPoints());
        assertEquals("Wrong segment length!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shiftAddsDeltasToEveryPoint() {
        CoGoShiftActivity a = Robolectric.buildActivity(CoGoShiftActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editDN)).setText("1.5");
        ((EditText) a.findViewById(R.id.editDE)).setText("-2");
        ((EditText) a.findViewById(R.id.editDH)).setText("3");
        // The second point, P1, moves by 1.5, −2 and 3 from 5761010, 500010, 50 to 5761011.5,
        // 500008, 53.
        pickPoints(a, new double[][] {{5761000, 500000, 100}, {5761010, 500010, 50}});
        assertTrue(a.createResultPoints());
        assertEquals(2, a._resultPoints.size());
        assertEquals(5761011.5, result(a, 1).cooordinate.n(), 1e-3);
        assertEquals(500008.0, result(a, 1).cooordinate.e(), 1e-3);
        assertEquals(53.0, result(a, 1).cooordinate.h(), 1e-3);
    }

    @Test
    public void shiftRefusesEmptyOrMalformedOffset() {
        CoGoShiftActivity a = Robolectric.buildActivity(CoGoShiftActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editDN)).setText("");
        pickPoints(a, new double[][] {{5761000, 500000, 100}});
        // With the north delta empty, no point is made and the toast names the offset.
        assertFalse(a.createResultPoints());
        assertEquals("Wrong offset!", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editDN)).setText("1");
        ((EditText) a.findViewById(R.id.editDE)).setText("2.5.1");
        // A number with two decimal points fails the same way, even though the north delta is now
        // valid.
        assertFalse(a.createResultPoints());
    }

    @Test
    public void moveByBearingAndDistance() {
        CoGoMoveActivity a = Robolectric.buildActivity(CoGoMoveActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        ((EditText) a.findViewById(R.id.editD)).setText("10");
        ((EditText) a.findViewById(R.id.editH)).setText("1");
        // Bearing 90 points east, so the 10 m horizontal distance adds 10 to east and the DH of 1
        // adds 1 to the height.
        pickPoints(a, new double[][] {{5761000, 500000, 100}});
        assertTrue(a.createResultPoints());
        assertEquals(5761000.0, result(a, 0).cooordinate.n(), 1e-3);
        assertEquals(500010.0, result(a, 0).cooordinate.e(), 1e-3);
        assertEquals(101.0, result(a, 0).cooordinate.h(), 1e-3);
    }

    @Test
    public void moveBySlantDistanceOnPercentSlope() {
        CoGoMoveActivity a = Robolectric.buildActivity(CoGoMoveActivity.class).setup().get();
        a.findViewById(R.id.buttonD).performClick(); // horizontal -> slant
        a.findViewById(R.id.buttonH).performClick(); // DH -> slope
        // Each click advances the button's label, and the label names the mode the D or H field is
        // read in.
        assertEquals("D, slant", text(a, R.id.buttonD));
        assertEquals("DH, Slope, %", text(a, R.id.buttonH));
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        ((EditText) a.findViewById(R.id.editD)).setText("10");
        ((EditText) a.findViewById(R.id.editH)).setText("75");
        pickPoints(a, new double[][] {{5761000, 500000, 100}});
        assertTrue(a.createResultPoints());
        // 10 m on a 75 % slope: 8 m across, 6 m up
        assertEquals(500008.0, result(a, 0).cooordinate.e(), 1e-3);
        assertEquals(106.0, result(a, 0).cooordinate.h(), 1e-3);
    }

    @Test
    public void triangleShowsSidesPerimeterAndArea() {
        CoGoTriangleActivity a = Robolectric.buildActivity(CoGoTriangleActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761003, 500000, 100);
        pick(a, 3, "C", 5761000, 500004, 100);
        // The three side fields are joined into one string, so the check does not depend on which
        // field holds which side.
        String sides = text(a, R.id.editSideA) + "|" + text(a, R.id.editSideB) + "|" + text(a, R.id.editSideC);
        assertTrue(sides, sides.contains("3.000") && sides.contains("4.000") && sides.contains("5.000"));
        assertTrue(text(a, R.id.editPerimeter), text(a, R.id.editPerimeter).startsWith("12.000"));
        // A right triangle with legs of 3 north and 4 east has a hypotenuse of 5, a perimeter of
        // 12 and an area of 3 × 4 / 2 = 6.
        assertTrue(text(a, R.id.editArea), text(a, R.id.editArea).startsWith("6.0"));
    }

    @Test
    public void traverseTurnsByDeflectionFromBacksight() {
        CoGoTraverseActivity a = Robolectric.buildActivity(CoGoTraverseActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761100, 500000, 100);
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        ((EditText) a.findViewById(R.id.editD)).setText("50");
        ((EditText) a.findViewById(R.id.editH)).setText("2");
        // A to B points north, so a 90 deflection at B turns east. Going 50 m gives E 500050,
        // keeps B's north and sets the height to 100 + 2.
        a.updateResult();
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761100.000") && res.contains("500050.000") && res.contains("102.000"));
    }

    @Test
    public void lineOffsetStakesPointsOnLineAndTracks() {
        CoGoLineOffsetActivity a = Robolectric.buildActivity(CoGoLineOffsetActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761400, 500000, 100);
        ((EditText) a.findViewById(R.id.editNumPoints)).setText("3");
        ((EditText) a.findViewById(R.id.editNumTracks)).setText("2");
        ((EditText) a.findViewById(R.id.editTrackIncremenent)).setText("5");
        assertTrue(a.createResultPoints());
        // Three stations on the 400 m line, with two tracks 5 m apart, give nine results. Index 4
        // lies at the middle station (200 m), 5 m right of the northward line, which is east.
        assertEquals(9, a._resultPoints.size());
        assertEquals("2+0.000R5.000", result(a, 4).name);
        assertEquals(5761200.0, result(a, 4).cooordinate.n(), 1e-3);
        assertEquals(500005.0, result(a, 4).cooordinate.e(), 1e-3);
    }
}
