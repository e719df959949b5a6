/*
 * Imports files end to end. importFile opens the design points list, picks a format row in the
 * import chooser, passes the file to NativeImportFragmentActivity as if a file picker had returned
 * it, then waits for the result toast. The tests cover a comma text file of points, an unreadable
 * file followed by a good one, a zip without XML, a polyline imported through JavadImport
 * directly, and a 301-point file followed by another import and a stored point. Each test runs in
 * a fresh job named Site, made by the TestJob rule.
 */
package com.eldenia.storage.exportreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.eldenia.cs.Coordinate;
import com.eldenia.importexport.gui.NativeImportFragmentActivity;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.VSVertex;
import com.eldenia.storage.gui.DesignPointsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J22: a PNEZ comma text file imported into the job through JavadImport and the native import stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PnezNativeImportTest {
    /**
     * The rule makes the Site job in a temp data folder before each test and frees it afterwards.
     */
    @Rule public TestJob _tmp = new TestJob("Site");

    /**
     * idleFor advances the main looper's clock by 500 ms, so delayed posts run as well as
     * immediate ones.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Design points list, Import, the given format entry, the file: returns the list once the import's message is shown. */
    public static DesignPointsActivity importFile(int format, File data) throws Exception {
        DesignPointsActivity list = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_import);
        idle();
        // The format chooser is a DialogFragment tagged with the empty string; its dialog is an
        // AlertDialog.
        AlertDialog chooser = (AlertDialog) ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        ListView formats = chooser.getListView();
        // The row's view and position select the format. The same index must come back as the
        // FileFormat extra of the started import screen.
        formats.performItemClick(formats.getChildAt(format), format, format);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NativeImportFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(format, intent.getIntExtra("FileFormat", -1));
        ActivityController<NativeImportFragmentActivity> c = Robolectric.buildActivity(NativeImportFragmentActivity.class, intent).setup();
        idle();
        // The import screen asked for a file for a result. Answering with RESULT_OK and
        // FILE_SELECTED set to the path stands in for the picker.
        Intent fileChooser = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf(c.get()).receiveResult(fileChooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", data.getAbsolutePath()));
        // a PNEZ file is imported as soon as it is chosen; the other formats by the screen's Import
        if (format != 0)
            ((PreferenceFragmentCompat) c.get().getSupportFragmentManager().findFragmentById(com.eldenia.importexport.R.id.fragmentContainer))
                    .findPreference("Import.Import").performClick();
        // The import screen must be finishing once the file is taken.
        assertTrue(c.get().isFinishing());

        // The toast can come after the screen has finished, so this polls up to 50 times, sleeping
        // 100 ms and advancing the looper 500 ms each time. The list is returned even without a
        // toast, and callers check the toast text.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) { Thread.sleep(100); idle(); }
        return list;
    }

    @Test
    public void pnezFileIsImportedAsDesignPoints() throws Exception {
        File data = _tmp.newFile("pnez.txt");
        // A header plus two points. P2 has Z 11.25 and code WALL, and the Z ends up as the third
        // coordinate component.
        Files.writeString(data.toPath(), "Name,N,E,Z,Code\nP1,55.5,37.5,10.5,TREE\nP2,55.6,37.6,11.25,WALL\n");

        // Format 0 imports as soon as the file is chosen, so no Import click is made.
        DesignPointsActivity list = importFile(0, data);
        assertEquals("Imported OK", ShadowToast.getTextOfLatestToast());
        assertEquals(2, JobDB.getInstance().getDesignPoints().size());
        DesignPoint p2 = JobDB.getInstance().findDesignPoint("P2");
        assertNotNull(p2);
        assertEquals("WALL", p2.code);
        assertEquals(11.25, p2.getCoordinateClone().c[2], 1e-6);
        // The list's adapter shows both imported points.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void fileWithNoReadablePointShowsTheImportErrorAndTheJobTakesTheNextImport() throws Exception {
        File notes = _tmp.newFile("notes.ncn");
        Files.writeString(notes.toPath(), "site notes\nno points here\n");
        // Format 3 is imported by the screen's Import preference, which importFile clicks for any
        // format other than 0.
        importFile(3, notes);   // "NetCAD *.ncn"
        assertEquals("Import error #-1", ShadowToast.getTextOfLatestToast());

        // Clearing the toast keeps the old error from ending the next poll early and from being
        // read as the next result.
        ShadowToast.reset();
        File ncn = _tmp.newFile("site.ncn");
        // One point line: a name, two numbers, a height and a code, ending in CRLF.
        Files.writeString(ncn.toPath(), "P1 37.5 55.5 10.5 TREE\r\n");
        importFile(3, ncn);
        assertEquals("Imported OK", ShadowToast.getTextOfLatestToast());
        // Only the second file's point is stored, so the count is 1.
        assertEquals(1, JobDB.getInstance().getDesignPoints().size());
    }

    @Test
    public void zipWithoutXmlShowsTheImportError() throws Exception {
        // The archive holds only a text entry.
        File zip = _tmp.newFile("survey.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("no drawing here\n".getBytes());
        }
        // Format 7 gives the error text without a number, unlike the -1 case above.
        importFile(7, zip);   // "LandXML *.xml"
        assertEquals("Import error", ShadowToast.getTextOfLatestToast());
    }

    /** A polyline whose points are imported as total-station points, in a job with a design point: the polyline keeps its own points' positions. */
    @Test
    public void polylineOfImportedTsPointsKeepsItsPointsPositions() throws Exception {
        // D1 is stored first, so the job already holds a design point when the polyline comes in.
        DesignPoint d1 = new DesignPoint();
        d1.name = "D1";
        d1.setCoordinates(Coordinate.WGS84Coordinate(10.0, 20.0, 0.0));
        assertTrue(JobDB.getInstance().storeDesignPoint(d1));
        File data = _tmp.newFile("line.txt");
        // Polyline start and end marker lines enclose the two point lines.
        Files.writeString(data.toPath(), "*polyline,1,0,0\nP1,55.5,37.5,10.5\nP2,55.6,37.6,11.25\n*polylineend,1,0,0\n");
        // JavadImport is driven directly, with its _job set to a store that writes into the open
        // job.
        JavadImport tsImport = new JavadImport(Robolectric.buildActivity(DesignPointsActivity.class).setup().get(), null);
        tsImport._job = new StoreDataImportInterfaceToJob();
        // importNative returns the empty string when it succeeds.
        assertEquals("", tsImport.importNative(data.getAbsolutePath(), 0, 1, false, 1));   // TS points dataset

        // Reopening the job reads the polyline back from the file. Its first vertex must have
        // latitude 55.5, P1's first value.
        JobDB.freeInstance();
        VSVertex first = JobDB.getInstance().getComplexObjects().get(0).vertices.get(0);
        assertEquals(55.5, first.getCoordinateClone().lat(), 1e-6);
    }

    /** A file of exactly 301 points (one full batch): all stored, and the job takes the next import and a point. */
    @Test
    public void fileOf301PointsIsImportedAndTheJobTakesTheNextImportAndPoint() throws Exception {
        // 301 rows, P1 to P301, all with the same position.
        StringBuilder text = new StringBuilder("Name,N,E,Z,Code\n");
        for (int i = 1; i <= 301; i++)
            text.append("P").append(i).append(",55.5,37.5,10.5,TREE\n");
        File data = _tmp.newFile("pnez301.txt");
        Files.writeString(data.toPath(), text);
        importFile(0, data);
        assertEquals("Imported OK", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File next = _tmp.newFile("next.txt");
        Files.writeString(next.toPath(), "Name,N,E,Z,Code\nQ1,55.6,37.6,11.25,WALL\n");
        importFile(0, next);
        assertEquals("Imported OK", ShadowToast.getTextOfLatestToast());
        // Q2 copies Q1's coordinates, so the job must still accept a stored point after both
        // imports.
        DesignPoint p = new DesignPoint();
        p.name = "Q2";
        p.setCoordinates(JobDB.getInstance().findDesignPoint("Q1").getCoordinateClone());
        assertTrue(JobDB.getInstance().storeDesignPoint(p));
        // 301 points from the first file, plus Q1, plus Q2, makes 303.
        assertEquals(303, JobDB.getInstance().getDesignPoints().size());
    }
}
