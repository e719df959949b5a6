package com.eldenia.storage.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.photoaudio.photo.TakePhotoActivity2;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TestJob;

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
    @Rule public TestJob _tmp = new TestJob("Site");

    /** The points list loads in a worker thread; waits until its rows are there. */
    public static ListView loadedList(Activity a) throws InterruptedException {
        ListView rows = (ListView) a.findViewById(R.id.listView1);
        for (int i = 0; i < 200 && (rows.getAdapter() == null || rows.getAdapter().getCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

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

        SurveyPointsActivity points = Robolectric.buildActivity(SurveyPointsActivity.class).setup().get();
        ListView rows = loadedList(points);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("P1", ((EditText) row.findViewById(R.id.editPointName)).getText().toString());

        row.findViewById(R.id.buttonAction).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);   // "View/Edit point"
        Intent intent = shadowOf(points).getNextStartedActivityForResult().intent;
        SurveyPointActivity edit = Robolectric.buildActivity(SurveyPointActivity.class, intent).setup().get();
        assertEquals("FENCE", ((EditText) edit.findViewById(R.id.editPointCode)).getText().toString());
        ((EditText) edit.findViewById(R.id.editPointDescription)).setText("north corner");
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        JobDB.freeInstance();
        assertEquals("north corner", JobDB.getInstance().findSurveyPoint("P1").description);
    }

    /** In native graphics, as the start command runs the app. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenOnThePointScreenIsShownWithThePoint() throws Exception {
        storePoint();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyPointActivity.class)
                .putExtra("PointName", "P1").putExtra("PointType", "survey").putExtra("IsNewPoint", false);
        SurveyPointActivity a = Robolectric.buildActivity(SurveyPointActivity.class, intent).setup().get();
        GridView media = (GridView) a.findViewById(R.id.gridViewImages);
        assertEquals(2, media.getAdapter().getCount());   // "Take photo", "Record new"
        media.getAdapter().getView(0, null, media).performClick();

        // the camera screen writes the picture into the file it was given
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity2.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(((Uri) camera.intent.getParcelableExtra("FileName")).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        assertTrue(photo.getName().startsWith("P1_"));
        assertEquals(3, media.getAdapter().getCount());
        assertTrue(PointsFragment.existsImagesForPoint("P1"));
    }
}
