// Stand-in for the Google Maps SDK for Android (Play services, not served): an element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final Float length;

    public PatternItem(Float length) {
        this.length = length;
    }
}
