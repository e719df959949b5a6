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

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.javadmain.HomeMapActivity;
import com.eldenia.javadmain.R;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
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

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExportAndReportTest {
    @Rule public TestJob _tmp = new TestJob(null);

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(_tmp.getRoot(), "sd").toPath());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        assertTrue(JobDB.getInstance().newJob("Site", new JobSettings()));
    }

    @Test
    public void pnezExportFromTheHomeMapWritesTheJobPoints() throws Exception {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "FENCE";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        s.position.solution_type = 1;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));

        // the user's map provider: the plain canvas plan (no map tiles, no Google Maps)
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
        HomeMapActivity map = Robolectric.buildActivity(HomeMapActivity.class).setup().get();
        map.onNavigationItemSelected(((NavigationView) map.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_export));
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        formats.getListView().performItemClick(null, 0, 0);   // "PNEZ comma text file (*.txt)"
        formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the file chooser (save dialog) answers with the file the user named
        ShadowActivity.IntentForResult chooser = shadowOf(map).getNextStartedActivityForResult();
        assertEquals("Site", chooser.intent.getStringExtra("PreferredFileName"));
        File out = new File(chooser.intent.getStringExtra("InitialFolder"), "Site.txt");
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("FILE_SELECTED", out.getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(Files.readAllBytes(out.toPath()));
        assertTrue(text, text.startsWith("P1,"));
        assertTrue(text, text.contains(",FENCE"));
    }
}
