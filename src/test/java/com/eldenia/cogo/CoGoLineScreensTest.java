/*
 * Drives the line and point-set CoGo screens through the shared base class. Each test builds a
 * screen, hands it job points through pick in place of the point picker's answer, types values
 * into the fields and reads the formatted result. Results are checked by substring, so expected
 * coordinates are written with the three decimals the screens print. Tests that create points or
 * reports first click the create button and then answer with onActivityResult(1035, ...). For
 * reports, that answer also carries the Report and ReportFileName extras.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.gui.DatabaseMapActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** CoGo screens on lines and point sets (offset, along line, inverse offset, diagonals, resection, 3-point arc) in a UTM working CS. */
@RunWith(RobolectricTestRunner.class)
public class CoGoLineScreensTest extends CoGoScreenTestBase {
    /**
     * Only sets the field's text. The tests follow it with a click or updateResult() before they
     * read a result.
     */
    private void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void offsetLeftOfStationAndAbsoluteHeightKeepsOffset() {
        CoGoOffsetActivity a = Robolectric.buildActivity(CoGoOffsetActivity.class).setup().get();
        // A to B runs 100 m due north with heights 100 and 104. Station 25 therefore lies at N
        // 5761025, and the left side of a northward line is west, which gives E 499990.
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761100, 500000, 104);
        type(a, R.id.editD, "25");
        type(a, R.id.editD2, "10");
        type(a, R.id.editH, "2");
        a.findViewById(R.id.radioLeft).performClick();
        String res = text(a, R.id.textPRes);
        // The height 102 is P1's height 100 plus the 2 m DH, not the 101 that interpolating along
        // the line at station 25 would give.
        assertTrue(res, res.contains("5761025.000") && res.contains("499990.000") && res.contains("102.000"));

        for (int i = 0; i < 3; ++i) a.findViewById(R.id.buttonH).performClick(); // DH -> slope -> angle -> H, Abs
        // In absolute mode the typed 150 replaces the height outright, while north and east stay
        // where the offset put them.
        type(a, R.id.editH, "150");
        a.updateResult();
        res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761025.000") && res.contains("499990.000") && res.contains("150.000"));
    }

    @Test
    public void offsetSlopeRisesOverOffsetAndReportShowsVerticalAngle() {
        CoGoOffsetActivity a = Robolectric.buildActivity(CoGoOffsetActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761100, 500000, 104);
        type(a, R.id.editD, "25");
        type(a, R.id.editD2, "10");
        a.findViewById(R.id.buttonH).performClick(); // DH -> slope
        type(a, R.id.editH, "10"); // 10 % over the 10 m offset: 1 m up from the station at P1's height
        a.updateResult();
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("101.000"));
        a.findViewById(R.id.buttonH).performClick(); // slope -> angle
        type(a, R.id.editH, "30");
        // Create starts the result screen. The 1035 answer with Report set writes the offset
        // report, whose Height row shows the 30 typed in angle mode as degrees, minutes and
        // seconds.
        a.findViewById(R.id.buttonCreate).performClick();
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent().putExtra("Report", true).putExtra("ReportFileName", a.getReportFileName()));
        String report = TextFile.readFileString(new File(FileFunctions.getCoGoReportTemplateProjectFolder(), "CoGoReport_Offset.html"));
        assertTrue(report, report.contains("<td>Height</td><td>30\u00b00'0.0"));
    }

    @Test
    public void alongLineContinuesPastP2OnTheSlope() {
        CoGoAlongLineActivity a = Robolectric.buildActivity(CoGoAlongLineActivity.class).setup().get();
        // A to B spans 30 north, 40 east and 10 up over 50 m horizontal. Going 25 m past P2 is 75
        // m from P1, a factor of 1.5 on each delta: N +45, E +60 and H +15, giving 115.
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761030, 500040, 110);
        type(a, R.id.editD, "25");
        a.updateResult();
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761045.000") && res.contains("500060.000") && res.contains("115.000"));
    }

    @Test
    public void inverseOffsetDropsP3OntoLineWithInterpolatedHeight() {
        CoGoInverseOffsetActivity a = Robolectric.buildActivity(CoGoInverseOffsetActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761000, 500010, 110);
        // C's own height of 0 is ignored. Its foot on the east-running A-B line is E 500004, 4 of
        // the 10 m along, so the height interpolates to 100 + 0.4 × 10 = 104.
        pick(a, 3, "C", 5761005, 500004, 0);
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761000.000") && res.contains("500004.000") && res.contains("104.000"));
    }

    @Test
    public void diagonalsCrossP1P3WithP2P4() {
        CoGoDiagonalsActivity a = Robolectric.buildActivity(CoGoDiagonalsActivity.class).setup().get();
        // Relative to A, P1-P3 runs along N = E and P2-P4 runs along N + E = 30, so the two cross
        // at 15, 15.
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761000, 500030, 100);
        pick(a, 3, "C", 5761040, 500040, 100);
        pick(a, 4, "D", 5761030, 500000, 100);
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761015.000") && res.contains("500015.000"));
    }

    @Test
    public void threePointResectionShownOnMapAndStored() {
        CoGoResectionActivity a = Robolectric.buildActivity(CoGoResectionActivity.class).setup().get();
        // The three distances are to P1, P2 and P3 in that order. From offsets 0, 30, A at 40, 0
        // and B at 40, 60 are each sqrt(40² + 30²) = 50 away, and C at 0, 0 is 30 away.
        type(a, R.id.editD, "50");
        type(a, R.id.editD2, "50");
        type(a, R.id.editD3, "30");
        type(a, R.id.editPResName, "U");
        pick(a, 1, "A", 5761040, 500000, 100);
        pick(a, 2, "B", 5761040, 500060, 100);
        pick(a, 3, "C", 5761000, 500000, 100);
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("5761000.000") && res.contains("500030.000"));
        assertTrue(text(a, R.id.textR1), text(a, R.id.textR1).contains("0.000"));

        // The map menu item only starts DatabaseMapActivity, which the test sees as the shadow's
        // next started intent.
        shadowOf(a).clickMenuItem(R.id.action_map);
        assertEquals(DatabaseMapActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.buttonCreate).performClick();
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent());
        DesignPoint u = JobDB.getInstance().findDesignPoint("U");
        assertNotNull(u);
        Coordinate cu = u.getCoordinateClone();
        // The stored clone is converted to the working CS with toCWS before its north and east are
        // compared with the screen's result.
        ConvertAndFormat.getInstance().toCWS(cu);
        assertEquals(5761000.0, cu.n(), 1e-3);
        assertEquals(500030.0, cu.e(), 1e-3);
    }

    @Test
    public void arcThroughThreePointsShowsQuarterCircleElements() {
        CoGoPoints3ArcActivity a = Robolectric.buildActivity(CoGoPoints3ArcActivity.class).setup().get();
        // q = 100 / sqrt(2), so A, B and C all lie 100 m from N 5761000, E 500000, with A due east
        // of that centre and C due north of it.
        double q = 100 * Math.sqrt(0.5);
        pick(a, 1, "A", 5761000, 500100, 100);
        pick(a, 2, "B", 5761000 + q, 500000 + q, 100);
        pick(a, 3, "C", 5761100, 500000, 100);
        // A quarter circle of radius 100 gives L = 100 × π / 2 = 157.080, T = R tan 45° = 100, M =
        // R (1 − cos 45°) = 29.289 and E = R (1 / cos 45° − 1) = 41.421.
        assertTrue(text(a, R.id.editA), text(a, R.id.editA).startsWith("90\u00b00'0.0"));
        assertTrue(text(a, R.id.editR), text(a, R.id.editR).startsWith("100.000"));
        assertTrue(text(a, R.id.editL), text(a, R.id.editL).startsWith("157.080"));
        assertTrue(text(a, R.id.editT), text(a, R.id.editT).startsWith("100.000"));
        assertTrue(text(a, R.id.editM), text(a, R.id.editM).startsWith("29.289"));
        assertTrue(text(a, R.id.editE), text(a, R.id.editE).startsWith("41.421"));
        // degree of curve, radius 100: 100 units of arc span 1 rad
        assertTrue(text(a, R.id.editDArc), text(a, R.id.editDArc).startsWith("57\u00b017'44.8"));
    }

    @Test
    public void arcRejectsCoincidentPoints() {
        CoGoPoints3ArcActivity a = Robolectric.buildActivity(CoGoPoints3ArcActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500100, 100);
        // A2 repeats A's coordinates under another name, so no circle fits the three points.
        // createResultPoints then returns false and raises a toast.
        pick(a, 2, "A2", 5761000, 500100, 100);
        pick(a, 3, "C", 5761100, 500000, 100);
        assertFalse(a.createResultPoints());
        assertEquals("Can't compute parameters!", ShadowToast.getTextOfLatestToast());
    }
}
