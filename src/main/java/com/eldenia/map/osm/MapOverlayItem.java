/*
 * An overlay item that also carries an optional MapItem reference, null unless assigned.
 */
package com.eldenia.map.osm;

import com.eldenia.utils.map.MapItem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class MapOverlayItem
  extends OverlayItem
{
  public MapItem pointItem = null;
  public MapOverlayItem(final String aTitle, final String aSnippet, final IGeoPoint aGeoPoint) {
    super(aTitle,aSnippet,aGeoPoint);
  }
}
