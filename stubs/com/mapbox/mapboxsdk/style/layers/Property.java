// Stand-in for the Mapbox Maps SDK style properties (not served): the property value names the app uses.
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String ICON_ROTATION_ALIGNMENT_MAP = "map";
    public static final String ICON_ROTATION_ALIGNMENT_VIEWPORT = "viewport";
}
