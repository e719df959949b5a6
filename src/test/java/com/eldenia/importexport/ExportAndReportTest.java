/*
 * Exercises the export paths a user reaches from the home screens. Each test stores one survey
 * point in a new job named Site, opens the export format dialog from the tile home or the map
 * home's drawer, picks a format, answers the screens that follow and checks the file written. The
 * static helpers run in order: storePoint, then tileHomeExport or the map navigation, then
 * chooseFormat, then save. The main looper is drained after each click so posted work runs. One
 * test reads its NetCAD file back through the import path to compare the stored point.
 */
package com.eldenia.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.importexport.gui.DxfExportFragmentActivity;
import com.eldenia.javadmain.HomeActivity;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.javadmain.R;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.eldenia.storage.exportreport.PnezNativeImportTest;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.map.MapSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportAndReportTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() throws Exception {
        // External storage is reported as mounted and placed under the temporary folder, so
        // choosers and exports get a writable location there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(_tmp.getRoot(), "sd").toPath());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants every permission the app's manifest requests, so no permission prompt stops the
        // export.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    /** A survey point P1 (code FENCE) stored in the job at 52 N 15 E, 100 m. */
    static void storePoint() {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "FENCE";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        s.position.solution_type = 1;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));
    }

    /** The tile home with its Export tile tapped. */
    static HomeActivity tileHomeExport() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each row of getIds holds a tile's ids, with its title string at index 1. The grid is
        // clicked at the row's index, which relies on the grid listing tiles in the same order.
        Integer[][] ids = home.getIds();
        for (int i = 0; i < ids.length; i++)
            if (ids[i].length > 1 && ids[i][1] == R.string.home_title_export)
                ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, i, i);
        return home;
    }

    /** Picks an entry of the export format dialog, presses Export and returns the screen it starts. */
    static ShadowActivity.IntentForResult chooseFormat(Activity home, int entry) {
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list position selects the format: 0 is the PNEZ text file, 2 the DXF
        // drawing and 4 NetCAD, as the tests note.
        formats.getListView().performItemClick(null, entry, entry);
        formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the activity started for a result. For file formats this is the save chooser,
        // whose intent carries InitialFolder and PreferredFileName.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** The file chooser (save dialog) answers with the file the user named. */
    static File save(Activity home, ShadowActivity.IntentForResult chooser, String name) {
        File out = new File(chooser.intent.getStringExtra("InitialFolder"), name);
        // The chooser's reply reaches the home screen as RESULT_OK with the chosen path in
        // FILE_SELECTED, and the idle then lets the write run.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        return out;
    }

    @Test
    public void pnezExportFromTheHomeMapWritesTheJobPoints() throws Exception {
        storePoint();
        // the user's map provider: the plain canvas plan (no map tiles, no Google Maps)
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
        HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        map.onNavigationItemSelected(((NavigationView) map.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_export));
        ShadowActivity.IntentForResult chooser = chooseFormat(map, 0);   // "PNEZ comma text file (*.txt)"
        // The suggested file name is the job name.
        assertEquals("Site", chooser.intent.getStringExtra("PreferredFileName"));

        String text = new String(Files.readAllBytes(save(map, chooser, "Site.txt").toPath()));
        assertTrue(text, text.startsWith("P1,"));
        assertTrue(text, text.contains(",FENCE"));
    }

    @Test
    public void pnezExportFromTheTileHomeWritesTheJobPoints() throws Exception {
        storePoint();
        HomeActivity home = tileHomeExport();
        String text = new String(Files.readAllBytes(save(home, chooseFormat(home, 0), "Site.txt").toPath()));
        // One line per point: the name, then the stored 52, 15 and 100 with four decimals, then
        // the code, separated by commas and ending in a newline.
        assertEquals("P1,52.0000,15.0000,100.0000,FENCE\n", text);
    }

    @Test
    public void dxfExportWritesTheDrawing() throws Exception {
        storePoint();
        HomeActivity home = tileHomeExport();
        // For DXF the chosen format starts a settings screen instead of the save chooser, and the
        // test builds that screen from the recorded intent.
        Intent intent = chooseFormat(home, 2).intent;   // "AutoCad Drawing (*.dxf)"
        DxfExportFragmentActivity screen = Robolectric.buildActivity(DxfExportFragmentActivity.class, intent).setup().get();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .findFragmentById(com.eldenia.importexport.R.id.fragmentContainer);
        f.findPreference("Dxf.Export").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Export completed!", ShadowToast.getTextOfLatestToast());
        String dxf = new String(Files.readAllBytes(new File(FileFunctions.getJobFolder(), "Site.dxf").toPath()));
        // DXF group pairs: entity POINT, layer code 8 with value 0, then codes 10, 20 and 30
        // holding 52, 15 and 100. The name follows as code 1 text, and the file closes with EOF.
        assertTrue(dxf, dxf.contains("0\nPOINT\n8\n0\n10\n52.0000\n20\n15.0000\n30\n100.0000\n"));
        assertTrue(dxf, dxf.contains("\n1\nP1\n"));
        assertTrue(dxf, dxf.endsWith("0\nEOF\n"));
    }

    @Test
    public void netCadExportIsImportedBack() throws Exception {
        storePoint();
        HomeActivity home = tileHomeExport();
        File ncn = save(home, chooseFormat(home, 4), "Site.ncn");   // "NetCAD (*.ncn)"

        PnezNativeImportTest.importFile(3, ncn);   // "NetCAD *.ncn"
        assertEquals("Imported OK", ShadowToast.getTextOfLatestToast());
        // The exported point comes back as design point P1, with its code and all three
        // coordinates matching within 1e-9.
        DesignPoint p = JobDB.getInstance().findDesignPoint("P1");
        assertEquals("FENCE", p.code);
        assertEquals(52.0, p.getCoordinateClone().lat(), 1e-9);
        assertEquals(15.0, p.getCoordinateClone().lon(), 1e-9);
        assertEquals(100.0, p.getCoordinateClone().h(), 1e-9);
    }
}
