package com.eldenia.standin;

import android.app.Activity;
import android.content.Context;
import android.support.wearable.activity.WearableActivity;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Routes the app's Wearable clients to the data layer stand-in (WearableStandIn) of the test: the watch screens get the watch side. */
@Implements(Wearable.class)
public class ShadowWearable {
    public static WearableStandIn _standIn;

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return context instanceof WearableActivity ? _standIn._watchMessages : _standIn._messages;
    }

    /**
     * The Activity overloads cast to Context, so both overloads apply the same WearableActivity
     * check.
     */
    @Implementation
    protected static MessageClient getMessageClient(Activity activity) {
        return getMessageClient((Context) activity);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        return context instanceof WearableActivity ? _standIn._watchCapabilities : _standIn._capabilities;
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Activity activity) {
        return getCapabilityClient((Context) activity);
    }
}
