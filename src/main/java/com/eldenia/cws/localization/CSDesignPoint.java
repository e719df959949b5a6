/*
 * Holds one design point for a localization: a name, a numeric id, a random UUID and a coordinate,
 * shown in lists and on the map through ListItem and PointMapItem. Most interface getters return
 * fixed empty strings or zero; only the id, name, selection flag and coordinate carry real data.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;
import java.util.UUID;

public class CSDesignPoint  implements  Serializable, ListItem, PointMapItem {
    private static final long serialVersionUID = 6L;
    public int pointid;
    public String name;
    public boolean isSelected;
    public UUID guid;
    public Coordinate c;

    @Override
    public String toString () {
        return name;
    }
    /**
     * Starts with pointid -1 and a fresh random guid, so an unsaved point reports -1 from getDbId.
     */
    public CSDesignPoint() {
        guid = UUID.randomUUID();
        pointid = -1;
        name = "";
        c = new Coordinate();
        isSelected = false;
    }
    @Override
    public CSDesignPoint clone() {
        CSDesignPoint rv = new CSDesignPoint();
        rv.pointid = pointid;
        rv.name = name;
        rv.c = (c != null) ? c.clone() : null;
        rv.guid = guid;

        return rv;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComment() {
        return "";
    }

    @Override
    public String getStatus() {
        return "";
    }

    @Override
    public String getTime() {
        return "";
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }

    @Override
    public long getDbId() {
        return pointid;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int getDrawableImage() {
        return 0;
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    /**
     * Hands out a clone rather than c itself, and returns null instead of throwing when c is null.
     */
    @Override
    public Coordinate getCoordinateClone() {
        return (c != null) ? c.clone() : null;
    }

    @Override
    public String getCode() {
        return "";
    }
}
