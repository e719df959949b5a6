/*
 * Tracks the user's physical activity through Google Play services activity recognition and hands
 * each result to native code. The constructor builds a client and starts connecting; once
 * onConnected fires, it registers a local receiver and asks for updates every 10000 ms. Those
 * updates go by PendingIntent to ActivityService, whose local broadcast comes back to
 * ActivityTrackerBroadcastReceiver. handle then turns each probable activity into an
 * ActivityRecord and calls updateActivityRecords. The stopped_ and connected_ flags let stop() run
 * before or after the connection completes, and errors are logged rather than thrown.
 */
package com.yandex.runtime.sensors.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.yandex.runtime.logging.Logger;
import com.yandex.runtime.sensors.ActivityRecord;
import com.yandex.runtime.sensors.ActivityType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityTrackerImpl implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Read once from the runtime when the class is initialized, so every instance and the static
     * isAvailable use the same application context.
     */
    private static final Context context_ =
            com.yandex.runtime.Runtime.getApplicationContext();

    private PendingIntent pendingIntent_;
    private GoogleApiClient client_;
    private BroadcastReceiver broadcastReceiver_;

    /**
     * Set by stop() and checked in onConnected, so a stop that arrives before the connection
     * completes still ends in a disconnect.
     */
    private boolean stopped_ = false;
    /**
     * True from a successful onConnected until stop(); stop() uses it to decide whether there is
     * anything to tear down.
     */
    private boolean connected_ = false;

    /**
     * Connecting is asynchronous; if building or connecting throws, the exception is only logged,
     * and the caller gets a tracker that never reports updates.
     */
    public ActivityTrackerImpl() {
        Logger.debug("ActivityTracker start");
        try {
            client_ = new GoogleApiClient.Builder(context_)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            broadcastReceiver_ = new ActivityTrackerBroadcastReceiver();

            client_.connect();
        } catch (Exception e) {
            logException(e, "constructor");
        }
    }

    public void stop() {
        Logger.debug("ActivityTracker stop");
        try {
            stopped_ = true;
            // Before connection, pendingIntent_ is still null and the receiver is not registered,
            // so teardown is left to onConnected, which sees stopped_.
            if (!connected_) {
                return;
            }

            doStop();
            connected_ = false;
        } catch (Exception e) {
            logException(e, "stop");
        }
    }

    private void doStop() {
        // Updates are removed before disconnecting because the removal call goes through client_.
        ActivityRecognition.ActivityRecognitionApi
                .removeActivityUpdates(client_, pendingIntent_);

        client_.disconnect();

        LocalBroadcastManager.getInstance(context_)
                .unregisterReceiver(broadcastReceiver_);
    }

  /*
    The tracker needs Google Play services and the activity recognition
    permission; this reports whether both are present.
  */
    public static boolean isAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context_);

        boolean gmsStatus = (status == ConnectionResult.SUCCESS);
        boolean permissions = ContextCompat.checkSelfPermission(context_,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
        return gmsStatus && permissions;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug("ActivityTracker connected");
        try {
            if (stopped_) {
                client_.disconnect();
                return;
            }

            connected_ = true;

            // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its
            // extras, so a repeated connection does not create a second one.
            Intent intent = new Intent(context_, ActivityService.class);

            pendingIntent_ = PendingIntent.getService(context_,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The receiver is registered before updates are requested, so it is already listening
            // when the first relayed result is broadcast.
            LocalBroadcastManager.getInstance(context_).registerReceiver(
                    broadcastReceiver_, new IntentFilter(ActivityService.BROADCAST_ACTION));

            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    client_,
                    10000,
                    pendingIntent_);
        } catch (Exception e) {
            logException(e, "onConnected");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Any cause other than network loss is logged as a service disconnection.
        final String reason = (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST
                ? "CAUSE_NETWORK_LOST"
                : "CAUSE_SERVICE_DISCONNECTED");
        Logger.warn("ActivityTracker: onConnectionSuspended: " + reason);
        // Only the receiver and the update request are released here; connected_ keeps its value
        // and client_ is not disconnected.
        try {
            LocalBroadcastManager.getInstance(context_).unregisterReceiver(broadcastReceiver_);
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    client_, pendingIntent_);
        } catch (Exception e) {
            logException(e, "onConnectionSuspended");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures go to native code through onError instead of the log.
        onError("ActivityTracker: onConnectionFailed: " + connectionResult.toString());
    }

    /**
     * Declared as an inner class so onReceive can reach the tracker's private handle; the private
     * constructor leaves creation to the tracker.
     */
    public class ActivityTrackerBroadcastReceiver extends BroadcastReceiver {

        private ActivityTrackerBroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityRecognitionResult result = intent.getParcelableExtra(ActivityService.ACTIVITY_EXTRA);
            handle(result);
        }
    }

    /**
     * Example: a result holding ON_FOOT at confidence 75 and an unlisted type code yields one
     * record, ON_FOOT with 0.75, plus a logged warning; every record shares the result's single
     * timestamp.
     */
    private void handle(ActivityRecognitionResult result) {
        List<ActivityRecord> activityRecords = new ArrayList<>();
        long time = result.getTime();

        for (DetectedActivity detectedActivity : result.getProbableActivities()) {
            ActivityType type = ActivityType.UNKNOWN;
            switch (detectedActivity.getType()) {
                case DetectedActivity.IN_VEHICLE:
                    type = ActivityType.IN_VEHICLE;
                    break;
                case DetectedActivity.ON_BICYCLE:
                    type = ActivityType.ON_BICYCLE;
                    break;
                case DetectedActivity.ON_FOOT:
                    type = ActivityType.ON_FOOT;
                    break;
                case DetectedActivity.STILL:
                    type = ActivityType.STILL;
                    break;
                case DetectedActivity.TILTING:
                    type = ActivityType.TILTING;
                    break;
                case DetectedActivity.WALKING:
                    type = ActivityType.WALKING;
                    break;
                case DetectedActivity.RUNNING:
                    type = ActivityType.RUNNING;
                    break;
                // UNKNOWN keeps the preset ActivityType.UNKNOWN and is still recorded.
                case DetectedActivity.UNKNOWN:
                    break;
                default:
                    Logger.warn("Invalid activity type in ActivityRecognition detected");
                    // continue skips the add below, so unrecognized type codes never reach native
                    // code.
                    continue;
            }

            // Confidence arrives as a percentage from 0 to 100 and is scaled to the range 0.0 to
            // 1.0.
            activityRecords.add(new ActivityRecord(
                    type, (float) detectedActivity.getConfidence() / 100.0f, time));
        }

        // The list is passed even when it is empty.
        updateActivityRecords(activityRecords);
    }

    private void logException(Exception e, String message) {
        // Arrays.toString turns the stack trace into one comma-separated list inside the message.
        Logger.error(
                String.format(
                        "ActivityTrackerImpl method %s throws exception. "
                                + "\nMessage: %s\nStack: %s",
                        message, e.getMessage(), Arrays.toString(e.getStackTrace())
                )
        );
    }

    /**
     * Both natives are static, so they hold no reference to the tracker instance that calls them.
     */
    public static native void onError(String message);

    public static native void updateActivityRecords(List<ActivityRecord> activities);
}
