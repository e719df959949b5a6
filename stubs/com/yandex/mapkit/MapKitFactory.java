// Stand-in for Yandex MapKit's MapKitFactory (com.yandex.android:maps.mobile, not served): keeps the API key
// and the initialized state and hands out the one MapKit instance; no map engine is loaded.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;
    private static MapKit instance;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        if (instance == null)
            instance = new MapKit(apiKey);
    }

    public static MapKit getInstance() {
        if (instance == null)
            throw new UnsatisfiedLinkError("MapKitFactory.initialize() was not called");
        return instance;
    }
}
