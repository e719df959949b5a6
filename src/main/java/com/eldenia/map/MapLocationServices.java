/*
 * Declares the calls a map view accepts for showing the receiver's position and heading,
 * total-station positions, level overlays and their display settings, tracking mode and item-click
 * handling.
 */
package com.eldenia.map;

import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.communication.LevelQ;

public interface MapLocationServices {
    void setPositionAndDirection(double lat, double lon, double angle);
    void setTsPositionAndDirection(double east,double north,double h,boolean isValidh, double Rover_dir,double Speed,boolean isEast);
    void setMapItemClickListener(MapItemClickListener listener);
    void moveToCurrentLocation();
    void setLocationHidden(LocationVisibility hidden);
    void setLevels(LevelQ levels);
    void showLevels(boolean show);
    void setLevelsSettings(boolean showLevelsName, boolean showLevelBorder, boolean showLevelBackground, boolean showLevelItemBorder, double textSize);
    void setPositionTracking(int nPositionTracking);
    int getPositionTracking();

    void showCurrentLocation(boolean show);

    /**
     * Three visibility states passed to setLocationHidden.
     */
    enum LocationVisibility{
        HIDDEN,
        VISIBLE,
        WRONG
    }

}
