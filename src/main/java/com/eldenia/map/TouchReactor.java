package com.eldenia.map;

/**
 * Receives touches forwarded from the map wrapper; down and up carry view-local coordinates.
 */
public interface TouchReactor {
    public void onTouchDown(float x, float y);

    public void onTouchMove();

    public void onTouchUp(float x, float y);
}
