// Stand-in for Yandex MapKit's MapKit (not served): counts the started clients; there is no tile engine.
package com.yandex.mapkit;

public class MapKit {
    private final String apiKey;
    private int started;

    MapKit(String apiKey) {
        this.apiKey = apiKey;
    }

    public void onStart() {
        started++;
    }

    public void onStop() {
        if (started > 0)
            started--;
    }

    public boolean isStarted() {
        return started > 0;
    }
}
