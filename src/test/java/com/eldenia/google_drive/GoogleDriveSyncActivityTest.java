package com.eldenia.google_drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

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

        activity.onActivityResult(1002, Activity.RESULT_CANCELED, null);
        assertTrue(activity.mOutputText.getText().toString().startsWith("This app requires Google Play Services."));
    }
}
