// Stand-in for Firebase Analytics (not served on Maven Central): logged events are kept in memory and written to the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static FirebaseAnalytics _instance;

    public final List<String> _events = new ArrayList<String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (_instance == null)
            _instance = new FirebaseAnalytics();
        return _instance;
    }

    public void logEvent(String name, Bundle params) {
        _events.add(name);
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}
