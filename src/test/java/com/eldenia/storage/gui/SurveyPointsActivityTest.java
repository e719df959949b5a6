/*
 * Robolectric tests that drive the survey point screens the way a user would: a point is stored
 * through JobDB, a list or point screen is built, its views and dialogs are clicked, and any
 * screen it starts is built from the captured intent. Each stored result is checked after
 * JobDB.freeInstance(), so the read comes from a freshly opened instance and not the one the
 * screens used. The helpers storePoint, pointScreen and takePhoto set up the shared point P1 and
 * its photo, and loadedList waits for the list's background load; TSPointsActivityTest also calls
 * loadedList.
 */
package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.map.canvas.DrawMap;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.imagepager.ImageGridActivity;
import com.eldenia.photoaudio.photo.TakePhotoActivity2;
import com.eldenia.storage.FeatureCodeFeatureValue;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SurveyPointsActivityTest {
    /**
     * JUnit rule built with the job name "Site"; the tests store into and read back from the job
     * it provides.
     */
    @Rule public TestJob _tmp = new TestJob("Site");

    /** The points list loads in a worker thread; waits until its rows are there. */
    public static ListView loadedList(Activity a) throws InterruptedException {
        ListView rows = (ListView) a.findViewById(R.id.listView1);
        // Polls at most 200 times at 25 ms, about 5 s, and stops once the adapter exists and has a
        // row; each round idles the main looper so work posted back from the loading thread
        // reaches the adapter. If no row appears in time, the list is returned anyway and the
        // caller's count or row assertion fails.
        for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

    /**
     * Stores point P1 with code FENCE at 52 N, 15 E, 100 m and solution type 1; several tests
     * below depend on exactly this name and code, and the assertion stops the test if the store
     * reports failure.
     */
    public void storePoint() {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "FENCE";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        s.position.solution_type = 1;
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));
    }

    @Test
    public void surveyPointIsListedAndItsEditIsStored() throws Exception {
        storePoint();

        // setup() takes the activity through create, start and resume, which starts the list
        // loading.
        SurveyPointsActivity points = Robolectric.buildActivity(SurveyPointsActivity.class).setup().get();
        ListView rows = loadedList(points);
        assertEquals(1, rows.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so its widgets can be read and
        // clicked without the ListView laying it out.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("P1", ((EditText) row.findViewById(R.id.editPointName)).getText().toString());

        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit point"
        // The list starts the edit screen for a result; building SurveyPointActivity from that
        // same intent gives it the extras the list chose.
        Intent intent = shadowOf(points).getNextStartedActivityForResult().intent;
        SurveyPointActivity edit = Robolectric.buildActivity(SurveyPointActivity.class, intent).setup().get();
        assertEquals("FENCE", ((EditText) edit.findViewById(R.id.editPointCode)).getText().toString());
        ((EditText) edit.findViewById(R.id.editPointDescription)).setText("north corner");
        // Going back is the save path here: the screen is expected to write the new description
        // and finish.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        // Dropping the instance forces getInstance to open the job again, so the description is
        // read as stored.
        JobDB.freeInstance();
        assertEquals("north corner", JobDB.getInstance().findSurveyPoint("P1").description);
    }

    /** Opens the point screen of P1 and takes a photo (a black 40 x 30 picture) with its camera button. */
    static File takePhoto(SurveyPointActivity a) throws Exception {
        // Before any photo the media grid holds only its two action entries.
        GridView media = (GridView) a.findViewById(R.id.gridViewImages);
        assertEquals(2, media.getAdapter().getCount());   // "Take photo", "Record new"
        // Entry 0 is the camera entry; clicking it starts the camera screen for a result.
        media.getAdapter().getView(0, null, media).performClick();

        // the camera screen writes the picture into the file it was given
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity2.class.getName(), camera.intent.getComponent().getClassName());
        // The test plays the camera's part: it writes a JPEG into the file named by the "FileName"
        // Uri extra.
        File photo = new File(((Uri) camera.intent.getParcelableExtra("FileName")).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A new ARGB_8888 bitmap has all pixels zero, which gives the black 40 x 30 picture
            // the later pixel checks rely on.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning RESULT_OK for the same intent lets the point screen pick up the written file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return photo;
    }

    /**
     * The extras open P1 as an existing survey point, so P1 must already be stored, as storePoint
     * does.
     */
    static SurveyPointActivity pointScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyPointActivity.class)
                .putExtra("PointName", "P1").putExtra("PointType", "survey").putExtra("IsNewPoint", false);
        return Robolectric.buildActivity(SurveyPointActivity.class, intent).setup().get();
    }

    /** In native graphics, as the start command runs the app. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenOnThePointScreenIsShownWithThePoint() throws Exception {
        storePoint();
        SurveyPointActivity a = pointScreen();
        File photo = takePhoto(a);

        // The photo file name carries the point name followed by an underscore.
        assertTrue(photo.getName().startsWith("P1_"));
        GridView media = (GridView) a.findViewById(R.id.gridViewImages);
        // The grid grows from its two action entries to three once the photo is added.
        assertEquals(3, media.getAdapter().getCount());
        assertTrue(PointsFragment.existsImagesForPoint("P1"));
    }

    /** J20: the photo's edit button opens the drawing screen; a stroke drawn across it is saved into the photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lineDrawnOnThePhotoIsSavedInIt() throws Exception {
        storePoint();
        SurveyPointActivity a = pointScreen();
        File photo = takePhoto(a);
        // the points list's photo action shows the point's photos with their edit buttons
        Intent photos = new Intent(RuntimeEnvironment.getApplication(), ImageGridActivity.class).putExtra("PointName", "P1");
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, photos).setup().get();
        GridView media = (GridView) grid.findViewById(R.id.gridview);
        // Every row's edit button is clicked and rows without one (null) are skipped; with the
        // single photo here that starts one drawing screen.
        for (int i = 0; i < media.getAdapter().getCount(); i++) {
            View edit = media.getAdapter().getView(i, null, media).findViewById(R.id.buttonEdit);
            if (edit != null) edit.performClick();
        }
        Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(DrawOnBitmapActivity.class.getName(), intent.getComponent().getClassName());
        DrawOnBitmapActivity draw = Robolectric.buildActivity(DrawOnBitmapActivity.class, intent).setup().get();
        // Runs work the drawing screen posted during setup before its view position and size are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // a finger drawn across the middle of the picture, as the window hands it on
        View image = draw.findViewById(R.id.ChoosenImageView);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // Centre of the image view in window coordinates, since the events are dispatched to the
        // decor view rather than to the image view itself.
        float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
        View window = draw.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Down 40 px left of centre, move through the centre, up 40 px right of it, 10 ms apart:
        // an 80 px horizontal stroke through the middle of the view.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 40, y, 0));
        // Saving is expected to write the drawing back into the same photo file and finish the
        // screen.
        draw.findViewById(R.id.SavePictureButton).performClick();
        assertTrue(draw.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // (20, 15) is the centre of the 40 x 30 picture, where the stroke crosses.
        int centre = saved.getPixel(20, 15);
        assertTrue(Integer.toHexString(centre), Color.green(centre) > 200 && Color.red(centre) < 80);   // the line colour, green
        // (20, 2) lies near the top edge, away from the stroke; its green must stay within 40 of
        // zero.
        assertEquals(0, Color.green(saved.getPixel(20, 2)), 40);   // the rest stays black
    }

    @Test
    public void codeWithFieldValuesKeepsItsNameWhenItsRowIsLeft() throws Exception {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.code = "TREE";
        // One feature value, height = 5 of string type, attached to the point's code TREE.
        s.featurecodevalues = new FeatureCodeFeatureValue[]{new FeatureCodeFeatureValue()};
        s.featurecodevalues[0].code = "TREE";
        s.featurecodevalues[0].feature = "height";
        s.featurecodevalues[0].value = "5";
        s.featurecodevalues[0].type = FeatureDomain.DomainType.DOMAIN_STRING;
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));

        SurveyPointsActivity points = Robolectric.buildActivity(SurveyPointsActivity.class).setup().get();
        ListView rows = loadedList(points);
        EditText code = (EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.editPointCode);
        // The row shows the code followed by its feature values as name=value, joined by commas.
        assertEquals("TREE,height=5", code.getText().toString());
        // Calling the focus listener with hasFocus false stands in for leaving the field; the
        // stored code must stay TREE and not take the displayed text "TREE,height=5".
        code.getOnFocusChangeListener().onFocusChange(code, false);   // the user moves on to the next field

        JobDB.freeInstance();
        assertEquals("TREE", JobDB.getInstance().findSurveyPoint("P1").code);
    }

    /** A point stored without an antenna gets one on its screen; the save keeps it and the point's origin position. */
    @Test
    public void antennaSetOnAPointWithoutOneIsSavedAndOriginKept() {
        SurveyPoint s = new SurveyPoint();
        s.name = "P1";
        s.position = new GPSEpoch();
        s.position.setLatLonHgt(52.0, 15.0, 100.0);
        // The origin differs from the position (52.001, 15.001, 90 m), so the later check can tell
        // whether the save kept it.
        s.position.setOriginLatLonHgt(52.001, 15.001, 90.0);
        assertTrue(JobDB.getInstance().storeSurveyPoint(s));

        SurveyPointActivity a = pointScreen();
        // The antenna button starts SurveyPointAntennaActivity for a result, built next from the
        // captured intent.
        a.findViewById(R.id.buttonAntenna).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SurveyPointAntennaActivity antenna = Robolectric.buildActivity(SurveyPointAntennaActivity.class, pick).setup().get();
        ((EditText) antenna.findViewById(R.id.antennaHeight)).setText("2.0");
        // Recalculate applies the typed height of 2.0.
        antenna.findViewById(R.id.recalculateButton).performClick();
        // The point screen gets RESULT_OK for the antenna screen's intent before it is closed and
        // saves.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        JobDB.freeInstance();
        SurveyPoint p = (SurveyPoint) JobDB.getInstance().findSurveyPoint("P1");
        assertEquals(2.0, p.antenna_height, 1e-9);
        // The origin latitude and height must come back as set, 52.001 and 90.0, not replaced by
        // the position's values.
        assertEquals(52.001, p.position.getOriginCoordinateLatLon().lat(), 1e-9);
        assertEquals(90.0, p.position.getOriginCoordinateLatLon().alt(), 1e-9);
    }

    /** Survey settings kept with CRLF line ends (a job written on a desktop) show in the point's survey info. */
    @Test
    public void surveyInfoReadsSettingsWithCrLfLineEnds() {
        // Settings text in section and key=value form with CRLF line ends and a trailing blank
        // line.
        JobDB.getInstance().setSurveySettings("[Survey]\r\nEpochFilter=0\r\nCorrectByLevels=1\r\n\r\n");
        storePoint();

        SurveyPointActivity a = pointScreen();
        a.findViewById(R.id.buttonSurveyInfo).performClick();
        SurveyPointSurveyInfoActivity info = Robolectric.buildActivity(SurveyPointSurveyInfoActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        // The unchecked cast relies on the survey info list being filled with SILine rows.
        ArrayAdapter<SILine> rows = (ArrayAdapter<SILine>) ((ListView) info.findViewById(R.id.listView1)).getAdapter();
        String shown = "";
        // Joins every row as "title=value;" so the assertions can match whole pairs, and a failure
        // message shows every row.
        for (int i = 0; i < rows.getCount(); i++)
            shown += rows.getItem(i).title + "=" + rows.getItem(i).value + ";";
        // EpochFilter=0 is expected to show as "Use Fix Only" and CorrectByLevels=1 as "on".
        assertTrue(shown, shown.contains("Epoch Filter=Use Fix Only;"));
        assertTrue(shown, shown.contains("Correction by Levels=on;"));
    }

    /** The job's points on the map, with the catalog points layer turned on in the Layers dialog. */
    @Test
    public void catalogPointsLayerShowsTheCatalogPoints() {
        storePoint();
        Catalogs.freeInstance();
        Catalogs.getInstance().setCurrentCatalogName("Control");
        // Catalog point CP7 sits just north-east of P1 in the catalog named "Control".
        assertTrue(Catalogs.getInstance().addToCatalog("CP7", "", "", Coordinate.WGS84Coordinate(52.001, 15.001, 100.0)));
        MapSettings.freeInstance();
        // With the NOBACKGROUND provider the map is built without a background map.
        MapSettings.getInstance().setMapProvider(MapSettings.MapProvider.NOBACKGROUND);
        // The finally block clears the static showCatalogPoints flag and both singletons so later
        // tests start without the layer or catalog.
        try {
            SurveyPointsActivity points = Robolectric.buildActivity(SurveyPointsActivity.class).setup().get();
            // The map is started with a plain startActivity, so getNextStartedActivity picks up
            // its intent.
            points.switchToMapSurvey();
            DatabaseMapActivity map = Robolectric.buildActivity(DatabaseMapActivity.class,
                    shadowOf(points).getNextStartedActivity()).setup().get();
            shadowOf(map).clickMenuItem(48);   // Layers
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);   // Catalog Points
            shadowOf(Looper.getMainLooper()).idle();

            boolean shown = false;
            // The layer counts as shown once any item in the canvas's _points list is named CP7.
            for (MapItem item : ((DrawMap) map.findViewById(R.id.drawcanvas))._points)
                shown |= "CP7".equals(item.getName());
            assertTrue(shown);
        } finally {
            DatabaseMapActivity.showCatalogPoints = false;
            Catalogs.freeInstance();
            MapSettings.freeInstance();
        }
    }
}
