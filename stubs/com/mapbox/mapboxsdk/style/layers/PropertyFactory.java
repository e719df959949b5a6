// Stand-in for the Mapbox Maps SDK style properties (not served): a line colour as the SDK writes it,
// "rgba(r, g, b, a)".
package com.mapbox.mapboxsdk.style.layers;

import android.graphics.Color;

public class PropertyFactory {
    public static PropertyValue<String> lineColor(int color) {
        String rgba = String.format(java.util.Locale.US, "rgba(%d, %d, %d, %.3f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
        return new PropertyValue<String>("line-color", rgba);
    }
}
