/*
 * Runs the Google Drive sync screen under Robolectric, where Google Play Services is absent. One
 * test follows the error path, from the dialog shown on start to the text left after the dialog's
 * result comes back. The other swaps the screen's Drive service for one on a mock transport and
 * checks the time getJobInfo reports.
 */
package com.eldenia.google_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.eldenia.utils.FileTimeAndSizeConversion;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J115: the Google Drive sync screen needs Google Play Services, which this machine lacks. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveSyncActivityTest {
    @Test
    public void reportsThatGooglePlayServicesIsMissing() {
        GoogleDriveSyncActivity activity = Robolectric.buildActivity(GoogleDriveSyncActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());

        // The result the dialog would send is delivered by hand, cancelled and with no data, under
        // request code 1002.
        activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertTrue(activity.mOutputText.getText().toString().startsWith("This app requires Google Play Services."));
    }

    /** The job list (JobEnumerator) shows a Google Drive job's time from its job file. */
    @Test
    public void listedJobHasItsJobFileTime() throws Exception {
        GoogleDriveSyncActivity activity = Robolectric.buildActivity(GoogleDriveSyncActivity.class).setup().get();
        MockLowLevelHttpResponse listing = new MockLowLevelHttpResponse().setContentType("application/json")
                .setContent("{\"files\":[{\"id\":\"j1\",\"name\":\"site1.jmtjob\",\"size\":\"5\",\"modifiedTime\":\"2024-05-02T10:20:30.000Z\"}]}");
        // Every request to this transport gets the same listing, whose only entry is site1.jmtjob.
        // No request initializer is given.
        activity._googledrive._Service = new Drive.Builder(new MockHttpTransport.Builder().setLowLevelHttpResponse(listing).build(),
                JacksonFactory.getDefaultInstance(), null).build();

        GoogleDriveJobInfo job = activity._googledrive.getJobInfo(new com.google.api.services.drive.model.File().setId("f1").setName("site1"));
        // The expected string is modifiedTime with its milliseconds dropped.
        assertEquals("2024-05-02 10:20:30", FileTimeAndSizeConversion.formatTimeString(job.filetime));
    }
}
