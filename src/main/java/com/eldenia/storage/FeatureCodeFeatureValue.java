/*
 * Holds one point's value for one user field of a feature code, keyed by point dbid, code and
 * field name, along with the field's domain type. As a ListItem it shows the value as name, the
 * code as code and the field name as comment. The other list methods return fixed zero or null
 * values.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;

/**
 Value for a feature field for a point
 */
public class FeatureCodeFeatureValue implements Serializable, ListItem {
    private static final long serialVersionUID = 2L;

    public long pointdbid;
    public String code;
    public String feature;
    public FeatureDomain.DomainType type;
    public String value;
    public boolean  isSelected = false;

    public String getName() {
        return value;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getComment() {
        return feature;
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
    public Coordinate getCoordinateClone() {
        // Returns a new WGS84 coordinate at 0,0,0 rather than null, unlike DescriptionInfo and
        // FeatureCode.
        return Coordinate.WGS84Coordinate(0, 0, 0);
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
}
