package com.eldenia.storage.gui;

import com.eldenia.utils.map.MapItem;

/**
 * Implemented by the screen that hosts PointsFragment: "View on Map" switches that screen to its
 * survey map and zooms to the item.
 */
public interface SwitchToMapInterface {
    void switchToMapSurvey();

    void zoomTo(MapItem e);
}
