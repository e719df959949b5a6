/*
 * Robolectric tests for importing design points from a delimited text file and exporting them
 * again. Both directions use column profiles kept in the TS formats folder: the first line is a
 * regular expression with one capture group per column and the second a comma-separated header
 * naming those columns. Import goes from the design points list menu through a chooser dialog to
 * ImportPointsActivity, whose file picker result and import menu item store the points; export
 * goes the same way to ExportPointsActivity, which writes to the file chosen in its picker and
 * finishes when done, so the tests poll for the finish or for the failure toast.
 */
package com.eldenia.stringparcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eldenia.cs.Coordinate;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.gui.DesignPointsActivity;
import com.eldenia.utils.FileFunctions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportPointsTest {
    /**
     * JUnit rule built with the job name "Site"; it also gives the tests their data files and
     * output folder.
     */
    @Rule public TestJob _tmp = new TestJob("Site");

    static void idle() {
        // Advances the main looper by 500 ms, running work posted with delays up to half a second,
        // such as dialogs and list updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Column profile in the parser folder: pattern line and header line, chosen as the current parser. */
    static void writeProfile(String name, String header) throws Exception {
        // The pattern captures five columns, each a run of non-comma characters, separated by
        // optional commas; the header names them in the same order.
        Files.writeString(new File(FileFunctions.getTSFormatsFolder(), name).toPath(),
                "([^,]*)[,]*([^,]*)[,]*([^,]*)[,]*([^,]*)[,]*([^,]*)\n" + header + "\n");
        // commit writes the preference at once, so the profile is already current when the import
        // screen reads it; the profile written last is the one in use.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("Parser.Name", name).commit();
    }

    /** Chooses entry 1 of the latest list dialog (the import or export chooser) and presses its OK button. */
    static void chooseSecondEntry(AlertDialog d) {
        ListView list = d.getListView();
        // Item 1 is selected first and the positive button then confirms that choice.
        list.performItemClick(list.getChildAt(1), 1, 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Design points list, Import, "ASCII file": opens the ImportPointsActivity it starts on the given file. */
    ImportPointsActivity openImport(File data) {
        DesignPointsActivity host = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(host).clickMenuItem(R.id.action_import);
        idle();
        // The import chooser is a DialogFragment, so its AlertDialog is taken from the fragment.
        DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("");
        chooseSecondEntry((AlertDialog) f.getDialog());
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        ImportPointsActivity a = Robolectric.buildActivity(ImportPointsActivity.class, intent).setup().get();
        // The file picker label starts a chooser for a result; the result carries the chosen path
        // in "FILE_SELECTED".
        a.findViewById(com.eldenia.stringparcer.R.id.tvFilePicker).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", data.getAbsolutePath()));
        idle();
        return a;
    }

    /**
     * Selects the last entry whose label equals the given one; with no match the spinner keeps its
     * selection.
     */
    static void pick(Spinner s, String label) {
        for (int i = 0; i < s.getCount(); i++)
            if (label.equals(s.getItemAtPosition(i))) s.setSelection(i);
    }

    @Test
    public void importTextPointsByProfileAndExportThem() throws Exception {
        // the job is in WGS 84: latitude/longitude columns in the packed DDMMSS.s format
        writeProfile("pts.txt", "Name,Latitude*,Longitude*,Height*,Code,");
        File data = _tmp.newFile("points.txt");
        // 553000 packs 55° 30' 00", i.e. 55.5 degrees, and 373000 packs 37° 30' 00", i.e. the 37.5
        // longitude checked below.
        Files.writeString(data.toPath(), "P1,553000,373000,10,TREE\nP2,553010,373010,11,WALL\n");

        ImportPointsActivity a = openImport(data);
        // Menu item button1 runs the import; the screen finishes only when it succeeds.
        shadowOf(a).clickMenuItem(android.R.id.button1);
        assertTrue(a.isFinishing());
        DesignPoint p = JobDB.getInstance().findDesignPoint("P1");
        assertNotNull(p);
        assertEquals("TREE", p.code);
        assertEquals(37.5, p.getCoordinateClone().lon(), 1e-9);
        assertEquals(2, JobDB.getInstance().getDesignPoints().size());

        // design points list, Export, "ASCII file": two comma columns, the user picks Name and Code
        Files.writeString(new File(FileFunctions.getTSFormatsFolder(), "lastExportFormat.txt").toPath(),
                "([^,]*)[,]*([^,]*)\n\n");
        DesignPointsActivity list = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_export);
        idle();
        chooseSecondEntry((AlertDialog) ShadowDialog.getLatestDialog());
        Intent intent = shadowOf(list).getNextStartedActivity();
        ExportPointsActivity e = Robolectric.buildActivity(ExportPointsActivity.class, intent).setup().get();
        // The first row of the table holds one spinner per column of the format.
        ViewGroup header = (ViewGroup) ((ViewGroup) e.findViewById(R.id.tableLayout)).getChildAt(0);
        pick((Spinner) header.getChildAt(0), "Name");
        pick((Spinner) header.getChildAt(1), "Code");
        idle();
        // Menu item button1 starts the save-file chooser; the export runs once a path is returned.
        shadowOf(e).clickMenuItem(android.R.id.button1);
        Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
        File out = new File(_tmp.getRoot(), "out.txt");
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        // Waits up to 50 × 100 ms for the screen to finish, idling the looper each round so the
        // export's completion reaches it.
        for (int i = 0; i < 50 && !e.isFinishing(); i++) { Thread.sleep(100); idle(); }
        assertTrue(e.isFinishing());
        List<String> lines = Files.readAllLines(out.toPath());
        // Each exported line ends with a comma after its last column, as in "P1,TREE,".
        assertTrue(lines.toString(), lines.contains("P1,TREE,") && lines.contains("P2,WALL,"));
    }

    @Test
    public void exportSaysSoWhenTheFileCannotBeWritten() throws Exception {
        DesignPoint d = new DesignPoint();
        d.name = "P1";
        d.setCoordinates(new Coordinate(Coordinate.WGS84GUID(), 55.5, 37.5, 10.0));
        assertTrue(JobDB.getInstance().storeDesignPoint(d));
        Files.writeString(new File(FileFunctions.getTSFormatsFolder(), "lastExportFormat.txt").toPath(),
                "([^,]*)[,]*([^,]*)\n\n");
        DesignPointsActivity list = Robolectric.buildActivity(DesignPointsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_export);
        idle();
        chooseSecondEntry((AlertDialog) ShadowDialog.getLatestDialog());
        ExportPointsActivity e = Robolectric.buildActivity(ExportPointsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(e).clickMenuItem(android.R.id.button1);
        Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
        // The folder "no such folder" is never created, so opening the output file fails.
        File out = new File(_tmp.getRoot(), "no such folder/out.txt");
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        // Polls up to 20 × 100 ms for the failure toast.
        for (int i = 0; i < 20 && !"Export failed!".equals(ShadowToast.getTextOfLatestToast()); i++) { Thread.sleep(100); idle(); }
        assertEquals("Export failed!", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open.
        assertFalse(e.isFinishing());
    }

    @Test
    public void profileWithoutCoordinateColumnsImportsNothingUntilCorrected() throws Exception {
        writeProfile("good.txt", "Name,Latitude*,Longitude*,Height*,Code,");
        // The second profile names no latitude, longitude or height columns, and being written
        // last it becomes the current parser.
        writeProfile("bad.txt", "Name,,,,Code,");
        File data = _tmp.newFile("points.txt");
        Files.writeString(data.toPath(), "P1,553000,373000,10,TREE\n");

        ImportPointsActivity a = openImport(data);
        // With that profile the import neither finishes nor stores P1.
        shadowOf(a).clickMenuItem(android.R.id.button1);
        idle();
        assertEquals(false, a.isFinishing());
        assertNull(JobDB.getInstance().findDesignPoint("P1"));

        // the user picks the right profile through the Profile menu and imports again
        shadowOf(a).clickMenuItem(android.R.id.button2);
        ListView profiles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < profiles.getCount(); i++)
            if ("good.txt".equals(profiles.getItemAtPosition(i))) profiles.performItemClick(profiles.getChildAt(i), i, i);
        idle();
        shadowOf(a).clickMenuItem(android.R.id.button1);
        assertTrue(a.isFinishing());
        assertEquals("TREE", JobDB.getInstance().findDesignPoint("P1").code);
    }
}
