/*
 * Follows CoGo screens from the CoGo menu through to the stored point or the written report. The
 * home list opens a screen, job points arrive through pick, values are typed in, and results are
 * read from the screen's fields, from the job, or from the report file. Creating a point takes two
 * steps: the create button starts CoGoResultActivity for a result, and the test answers with
 * onActivityResult(1035, ...), after which the point is in the job. Failing cases check that
 * createResultPoints returns false and which toast it raised.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J70-J77: CoGo screens on job points in a UTM working CS, from the CoGo menu to the stored result. */
@RunWith(RobolectricTestRunner.class)
public class CoGoScreensTest extends CoGoScreenTestBase {
    @Test
    public void menuOpensInverseWhichShowsBearingDistanceAndWritesReport() {
        CoGoHomeActivity2 home = Robolectric.buildActivity(CoGoHomeActivity2.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.listView1);
        // The first click opens the Basic group, after which position 1 is Inverse. The started
        // intent is then used to build the inverse screen.
        list.performItemClick(null, 0, 0); // Basic
        list.performItemClick(null, 1, 1); // Inverse
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CoGoInverseActivity.class.getName(), started.getComponent().getClassName());

        CoGoInverseActivity a = Robolectric.buildActivity(CoGoInverseActivity.class, started).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        // ΔN 30 and ΔE 40 give a bearing of atan(40 / 30) ≈ 53.13°, a horizontal distance of 50
        // and a height difference of 10.
        pick(a, 2, "B", 5761030, 500040, 110);
        assertTrue(text(a, R.id.editB).startsWith("53"));
        assertTrue(text(a, R.id.editD).startsWith("50.000"));
        assertTrue(text(a, R.id.editH).startsWith("10.000"));

        ((Button) a.findViewById(R.id.buttonReport)).performClick();
        File report = new File(FileFunctions.getCoGoReportTemplateProjectFolder(), "CoGoReport_Inverse.html");
        // Only the report file's existence is checked here.
        assertTrue(report.exists());
    }

    @Test
    public void directCreatesPointStoredInJob() throws Exception {
        CoGoDirectActivity a = Robolectric.buildActivity(CoGoDirectActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        ((EditText) a.findViewById(R.id.editD)).setText("25");
        ((EditText) a.findViewById(R.id.editH)).setText("2");
        ((EditText) a.findViewById(R.id.editPResName)).setText("C");
        // Bearing 90 from A moves 25 m east, and the height becomes 100 + 2.
        a.updateResult();
        assertTrue(text(a, R.id.textPRes).contains("500025.000"));

        ((Button) a.findViewById(R.id.buttonCreate)).performClick();
        Intent result = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CoGoResultActivity.class.getName(), result.getComponent().getClassName());
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent());

        // Answering the result screen's request stores C. Its coordinate is converted to the
        // working CS before the values are compared.
        DesignPoint c = JobDB.getInstance().findDesignPoint("C");
        assertNotNull(c);
        Coordinate cc = c.getCoordinateClone();
        ConvertAndFormat.getInstance().toCWS(cc);
        assertEquals(5761000.0, cc.n(), 1e-3);
        assertEquals(500025.0, cc.e(), 1e-3);
        assertEquals(102.0, cc.h(), 1e-3);
    }

    @Test
    public void directOverHorizontalDistanceRisesByTangentOfVerticalAngleAndReportShowsTheAngle() {
        CoGoDirectActivity a = Robolectric.buildActivity(CoGoDirectActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        a.findViewById(R.id.buttonH).performClick(); // DH -> slope
        a.findViewById(R.id.buttonH).performClick(); // slope -> angle
        assertEquals("DH, Angle", text(a, R.id.buttonH));
        assertEquals("D, horizontal", text(a, R.id.buttonD));
        ((EditText) a.findViewById(R.id.editB)).setText("90");
        ((EditText) a.findViewById(R.id.editD)).setText("20");
        ((EditText) a.findViewById(R.id.editH)).setText("45");
        // D stays horizontal while H now takes a vertical angle, so 45° over 20 m rises 20 × tan
        // 45° = 20, from 100 to 120.
        a.updateResult();
        String res = text(a, R.id.textPRes);
        assertTrue(res, res.contains("500020.000") && res.contains("120.000"));
        a.findViewById(R.id.buttonCreate).performClick();
        // With Report set, the answer also writes the direct report, whose Height row shows the
        // angle as entered.
        a.onActivityResult(1035, Activity.RESULT_OK, new Intent().putExtra("Report", true).putExtra("ReportFileName", a.getReportFileName()));
        String report = TextFile.readFileString(new File(FileFunctions.getCoGoReportTemplateProjectFolder(), "CoGoReport_Direct.html"));
        assertTrue(report, report.contains("<td>Height</td><td>45\u00b00'0.0"));
    }

    @Test
    public void distanceDistanceIntersectionPicksSolutionAndFailsWhenOutOfReach() {
        CoGoIntersectionDDActivity a = Robolectric.buildActivity(CoGoIntersectionDDActivity.class).setup().get();
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761000, 500010, 100);
        ((EditText) a.findViewById(R.id.editD)).setText("6");
        ((EditText) a.findViewById(R.id.editD2)).setText("8");
        ((RadioButton) a.findViewById(R.id.radioLeft)).performClick();
        // A to B runs 10 m east, and the distances 6 and 8 form a 6-8-10 right triangle. The point
        // lies (36 − 64 + 100) / 20 = 3.6 m along the line and sqrt(36 − 12.96) = 4.8 m off it:
        // north when left, south when right.
        assertTrue(text(a, R.id.textPRes).contains("5761004.800"));
        ((RadioButton) a.findViewById(R.id.radioRight)).performClick();
        assertTrue(text(a, R.id.textPRes).contains("5760995.200"));

        ((EditText) a.findViewById(R.id.editD2)).setText("3");
        // With 6 + 3 < 10 the two circles never meet, so the create button is disabled and a
        // direct createResultPoints call fails with a toast.
        a.updateResult();
        assertFalse(a.findViewById(R.id.buttonCreate).isEnabled());
        a.findViewById(R.id.buttonCreate).performClick();
        assertFalse(a.createResultPoints());
        assertEquals("Can't compute coordinates!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parallelLinesGiveNoIntersection() {
        CoGoIntersectionLineActivity a = Robolectric.buildActivity(CoGoIntersectionLineActivity.class).setup().get();
        // Both lines run due north 5 m apart, so they never cross.
        pick(a, 1, "A", 5761000, 500000, 100);
        pick(a, 2, "B", 5761010, 500000, 100);
        pick(a, 3, "C", 5761000, 500005, 100);
        pick(a, 4, "D", 5761010, 500005, 100);
        assertFalse(a.createResultPoints());
        assertEquals("Can't compute coordinates!", ShadowToast.getTextOfLatestToast());
    }
}
