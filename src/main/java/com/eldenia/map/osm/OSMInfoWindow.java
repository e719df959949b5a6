package com.eldenia.map.osm;

import android.view.View;
import android.widget.TextView;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

/**
 * Bubble of an OSM marker (OverlayItem): shows its title and snippet in the bubble layout's
 * bubble_title and bubble_description.
 */
public class OSMInfoWindow extends BasicInfoWindow {

    public OSMInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
    }

    @Override
    public void onOpen(Object item) {
        if (!(item instanceof OverlayItem) || mView == null)
            return;
        OverlayItem overlayItem = (OverlayItem) item;
        setText("bubble_title", overlayItem.getTitle());
        setText("bubble_description", overlayItem.getSnippet());
        setText("bubble_subdescription", null);
    }

    public void setText(String idName, String text) {
        int id = mView.getResources().getIdentifier(idName, "id", mView.getContext().getPackageName());
        View v = id == 0 ? null : mView.findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
            v.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
