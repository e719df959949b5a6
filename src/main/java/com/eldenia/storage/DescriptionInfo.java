/*
 * Adapts a free-text description, with its creation time and a count, to the ListItem interface so
 * it can be shown in a list. Only name, time and size carry data. The other methods return fixed
 * empty, zero, false or null values, and setSelected has no effect.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;

import java.util.Date;

public class DescriptionInfo implements ListItem {
    public String text;
    public Date date;
    public int count;

    public DescriptionInfo() {
        text = "";
        date = new Date();
        count = 0;
    }

    /**
     * A description built from text starts with count 1; the no-argument one starts with 0 and
     * empty text.
     */
    public DescriptionInfo(String Atext) {
        text = Atext;
        date = new Date();
        count = 1;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public String getComment() {
        return "";
    }

    @Override
    public String getTime() {
        // Time is the raw epoch milliseconds as a decimal string, not a formatted date.
        return "" + date.getTime();
    }

    @Override
    public long getSize() {
        return count;
    }

    @Override
    public Coordinate getCoordinateClone() {
        return null;
    }

    @Override
    public String getStatus() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public long getDbId() {
        return 0;
    }

    @Override
    public int getDbType() {
        return 0;
    }
}
