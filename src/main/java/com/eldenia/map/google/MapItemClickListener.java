/*
 * A callback that receives the MapItem whose window was clicked.
 */
package com.eldenia.map.google;

import com.eldenia.utils.map.MapItem;

public interface MapItemClickListener {
    void onMapItemWindowClick(MapItem markerItem);
}
