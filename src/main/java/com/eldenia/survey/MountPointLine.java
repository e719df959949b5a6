/*
 * Parses one semicolon-separated text line into fields and exposes selected fields as a list item
 * and a map point. Name is field 1, comment field 3, code field 8, and latitude and longitude
 * fields 9 and 10. Each accessor returns an empty value when the line has too few fields.
 */
package com.eldenia.survey;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

public class MountPointLine implements ListItem, PointMapItem, Serializable {

    private static final long serialVersionUID = 2l;

    public String[] _items_rounded;
    public String[] _items;

    /**
     * A quote-semicolon-quote sequence is first swapped for a placeholder so that it does not
     * split, then restored as a semicolon. For example, 1;"A";"B";2 yields the items 1, "A;B" and
     * 2. String.split drops trailing empty fields, which can shorten _items.
     */
    public MountPointLine(String line) {
        // split by semicolon
        line = line.replace("\";\"", "@#@");
        _items = line.split("\\;");
        for (int i = 0; i < _items.length; i++)
            _items[i] = _items[i].replace("@#@", ";");
    }

    @Override
    public String getName() {
        if (_items != null && _items.length > 1)
            return _items[1];
        return "";
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    @Override
    public int getDrawableImage() {
        return 0;
    }

    @Override
    public String getCode() {
        if (_items != null && _items.length > 8)
            return _items[8];
        return "";
    }

    @Override
    public String getComment() {
        if (_items != null && _items.length > 3)
            return _items[3];
        return "";
    }

    @Override
    public long getDbId() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean is_selected) {

    }

    /**
     * Without at least 11 fields the point falls back to 0,0. Otherwise fields 9 and 10 must parse
     * as doubles, or parseDouble throws NumberFormatException. Height is always 0.
     */
    @Override
    public Coordinate getCoordinateClone() {
        double lat = 0.;
        double lon = 0.;
        if (_items != null && _items.length > 10) {
            lat = Double.parseDouble(_items[9].trim());
            lon = Double.parseDouble(_items[10].trim());
        }
        return Coordinate.WGS84Coordinate(lat, lon, 0.);
    }
}
