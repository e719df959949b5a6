/*
 * Receives activity recognition results delivered as work intents and relays each one as an
 * in-process local broadcast, tagged with BROADCAST_ACTION and carrying the result under
 * ACTIVITY_EXTRA, where ActivityTrackerBroadcastReceiver in ActivityTrackerImpl picks it up.
 */
package com.yandex.runtime.sensors.internal;

import android.content.Intent;

import androidx.core.app.FixedJobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;

public class ActivityService extends FixedJobIntentService {

  public final static String ACTIVITY_EXTRA =
      ActivityService.class.getCanonicalName() + ".ACTIVITY_EXTRA";
  public final static String BROADCAST_ACTION =
      ActivityService.class.getCanonicalName() + ".BROADCAST_ACTION";

  @Override
  public void onHandleWork(Intent intent) {
    // Intents that carry no recognition result are dropped without a broadcast.
    if (ActivityRecognitionResult.hasResult(intent)) {
      ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
      handle(result);
    }
  }

  private void handle(ActivityRecognitionResult result) {
    final Intent broadcastIntent = new Intent(BROADCAST_ACTION);
    broadcastIntent.putExtra(ACTIVITY_EXTRA, result);

    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
  }
}
