/*
 * Chooses which map fragment to show from the provider stored in MapSettings. It returns a new
 * fragment of the matching kind, or null when the current one should stay. createMapFragment picks
 * the fragment to build, and shouldFinish tells a caller whether the current fragment is already
 * the DXF plan view.
 */
package com.eldenia.map;

import androidx.fragment.app.Fragment;

import com.eldenia.map.canvas.JavadCanvasMapFragment;
import com.eldenia.map.google.JavadCMapFragment;
import com.eldenia.map.mapbox.MapBoxFragment;
import com.eldenia.map.opengl.JavadOpenGLMapFragment;
import com.eldenia.map.osm.JavadOsmMapFragment;
import com.eldenia.map.teigha.JavadTeighaMapFragment;
import com.eldenia.map.yandexv3.JavadY3MapFragment;
import com.eldenia.utils.branches.JMTBranches;
import com.eldenia.utils.map.MapSettings;
import com.opendesign.android.TeighaDWGJni;

public class MapFragmentCreator {
    public static Fragment createMapFragment(Fragment currentFragment) {
        // Each flag compares the provider setting with one provider. A DXF provider without the
        // Teigha library loaded matches none of the later branches, so it ends with the OSM
        // fragment.
        boolean isGoogleMaps = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.GOOGLE,
                isYandexMaps = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.YANDEX,
                isEngineeringPlan = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF,
                isMapbox = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.MAPBOX,
                isLayoutPlan = MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.NOBACKGROUND;
        if(isEngineeringPlan && TeighaDWGJni.loadedLibrary == TeighaDWGJni.LIBRARY.TEIGHA) {
            // Returning null tells the caller that the current fragment is already the Teigha
            // view, so no replacement is needed.
            if(currentFragment == null || !(currentFragment instanceof JavadTeighaMapFragment))
                return new JavadTeighaMapFragment();
            else
                return null;
        } else if (isGoogleMaps)
            return new JavadCMapFragment();
        else if (isYandexMaps)
            return new JavadY3MapFragment();
        else if (isMapbox)
            return new MapBoxFragment();
        else if(isLayoutPlan)
            if (JMTBranches.hasOpenGLMap() && MapSettings.getInstance().getNoBackground2D3DType() == 3)
                return new JavadOpenGLMapFragment();
            else
                return new JavadCanvasMapFragment();
        else
            return new JavadOsmMapFragment();
    }

    /**
     * True only when DXF is selected and currentFragment is a Teigha fragment. A null fragment
     * gives false because instanceof rejects null.
     */
    public static boolean shouldFinish(Fragment currentFragment) {
        return MapSettings.getInstance().getMapProvider() == MapSettings.MapProvider.DXF && currentFragment instanceof JavadTeighaMapFragment;
    }
}
