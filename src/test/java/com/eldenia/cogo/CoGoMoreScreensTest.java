/*
 * Checks the area-perimeter and average screens on unstored points handed in by pickPoints. It
 * reads the fields the screen fills and, for the area screen, the HTML report the report button
 * writes to the CoGo report folder.
 */
package com.eldenia.cogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.TextFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J70-J77, J85: more CoGo screens (area/perimeter and its report, average) on points picked in a UTM working CS. */
@RunWith(RobolectricTestRunner.class)
public class CoGoMoreScreensTest extends CoGoScreenTestBase {
    @Test
    public void areaAndPerimeterOfSquare() {
        CoGoAreaPerimeterActivity a = Robolectric.buildActivity(CoGoAreaPerimeterActivity.class).setup().get();
        pickPoints(a, new double[][] {{5761000, 500000, 100}, {5761020, 500000, 100},
                {5761020, 500020, 100}, {5761000, 500020, 100}});
        assertEquals("4 points", text(a, R.id.textPoints));
        assertTrue(text(a, R.id.editArea), text(a, R.id.editArea).startsWith("400.0"));
        assertTrue(text(a, R.id.editPerimeter), text(a, R.id.editPerimeter).startsWith("80.000"));

        a.findViewById(R.id.buttonReport).performClick();
        String report = TextFile.readFileString(new File(FileFunctions.getCoGoReportTemplateProjectFolder(), "CoGoReport_AreaPerimeter.html"));
        assertTrue(report, report.contains("<td>P0 - P1</td><td>20.000</td>") && report.contains("<td>P3 - P0</td><td>20.000</td>"));
    }

    @Test
    public void averageOfThreePointsShowsMeanAndLargestDeviations() {
        CoGoAverageActivity a = Robolectric.buildActivity(CoGoAverageActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editPResName)).setText("M");
        // The means are N 3, E 3 and H 12. The largest distance from the mean on each axis is 3 in
        // N (from 0 and 6), 3 in E (from 0 and 6) and 2 in H (from 10 and 14).
        pickPoints(a, new double[][] {{5761000, 500000, 10}, {5761003, 500006, 12}, {5761006, 500003, 14}});
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("5761003.000"));
        assertTrue(text(a, R.id.textPRes), text(a, R.id.textPRes).contains("500003.000"));
        String deltas = text(a, R.id.textDeltas);
        assertTrue(deltas, deltas.contains("N=3.000") && deltas.contains("E=3.000") && deltas.contains("H=2.000"));
    }
}
