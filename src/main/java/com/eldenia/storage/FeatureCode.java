/*
 * Describes a feature code: name, comment, number, usage data, group, layer, polyline flags and a
 * list of user fields (Feature), each with a FeatureDomain. Attribute import fills it through the
 * @AttrImport setters. setAttributes parses a comma-separated field list, getFieldString writes
 * one back in the same name[domain] form, and FeatureDomain converts each domain to and from text.
 * clone copies every field and clones each Feature.
 */
package com.eldenia.storage;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrImport;
import com.eldenia.utils.list.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/*
 Stores a feature code for a database
*/
public class FeatureCode implements Serializable, ListItem, Cloneable {
    private static final long serialVersionUID = 5L;
    public String name;
    public String comment;
    public int number;
    public Date lastUsageDate;
    public int lastUsageCount;
    public boolean selected = false;
    public long dbid = 0;
    public ArrayList<Feature> features;
    public String group;
    public boolean isPolyline;
    public boolean isPolyline3D;
    public String layer;


    public FeatureCode(){
        name = "";
        lastUsageDate = new Date();
        lastUsageCount = 0;
        number = 0;
        // Both constructors start codes as selected, which overrides the field initializer's
        // false; comment stays null and the polyline flags stay false.
        selected = true;
        features = new ArrayList<Feature>();
        group = "";
        layer = "";

    }

    public FeatureCode(String aname){
        name = aname;
        lastUsageDate = new Date();
        lastUsageCount = 0;
        number = 0;
        selected = true;
        features = new ArrayList<Feature>();
        group = "";
        layer = "";
    }

    public String getName() {
        return name;
    }

    @AttrImport(name = "Name")
    public void setName(String s) {
        name = s;
    }

    @AttrImport(name = "Description")
    public void setComment(String s) {
        comment = s;
    }

    /**
     * Attribute import supplies numbers as double, and the cast truncates toward zero, e.g. 3.9
     * becomes 3.
     */
    @AttrImport(name = "Number")
    public void setNumber(double value) {
        number = (int) value;
    }

    @AttrImport(name = "Group")
    public void setGroup(String s) {
        group = s;
    }

    /**
     * Replaces every feature. The input is comma separated, and each entry may carry a domain in
     * brackets: "a[integer;0;10]" gives an integer domain from 0 to 10. An entry without both
     * brackets keeps the default string domain. Each feature takes the trimmed text before the
     * opening bracket (or the whole trimmed entry) as its name. s must
     * not be null.
     */
    @AttrImport(name = "Attributes")
    public void setAttributes(String s) {
        features = new ArrayList<Feature>();
        // Commas are split before brackets are looked at, so domain text cannot itself contain a
        // comma. Split drops trailing empty entries, so "a,b," gives two features, while "" gives
        // one feature with an empty name.
        String[] fs = s.split("\\,");
        for (String f : fs) {
            Feature feature = new Feature();
            int i = f.indexOf("[");
            feature.name = (i != -1 ? f.substring(0, i) : f).trim();
            if (i != -1) {
                int j = f.indexOf("]", i + 1);
                if (j != -1) {
                    feature.type = FeatureDomain.stringToDomain(f.substring(i + 1, j));
                }
            }
            features.add(feature);
        }
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public long getDbId() {
        return dbid;
    }

    @Override
    public int getDbType() {
        // Reports the code number instead of a fixed type tag; getStatus shows the same number as
        // text.
        return number;
    }

    @Override
    public String getTime() {
        // Date.toString text in the default time zone; lastUsageDate must not be null.
        return lastUsageDate.toString();
    }

    @Override
    public long getSize() {
        return lastUsageCount;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    @Override
    public String getStatus() {
        return "" + number;
    }

    @Override
    public Coordinate getCoordinateClone() {
        return null;
    }

    /**
     * Joins fields with ", " as name[domain]. Example: a field a with integer domain 0..10 and a
     * field b with the default domain give "a[integer;0;10], b[string;256]". Passing that text to
     * setAttributes rebuilds the same names, because each entry is trimmed.
     */
    public String getFieldString() {
        String fname = "";
        if (features != null){
            for (Feature feature : features){
                if (fname.length() > 0){
                    fname += ", ";
                }
                fname += feature.name + ( feature.type != null ? "[" + feature.type.domainToString() + "]" : "");
            }
        }
        return fname;
    }

    /**
     * Strings are copied, the date is cloned and each Feature is cloned with its domain, so
     * editing the copy's fields leaves this one unchanged. If features is null, the copy keeps the
     * empty list from the constructor instead of null.
     */
    public FeatureCode clone() {
        FeatureCode fc = new FeatureCode();
        fc.dbid = dbid;
        fc.name = name != null ? new String(name) : null;
        fc.comment = comment != null ? new String(comment) : null;
        fc.number = number;
        fc.lastUsageDate = lastUsageDate != null ? (Date) lastUsageDate.clone() : null;
        fc.lastUsageCount = lastUsageCount;
        fc.selected = selected;
        fc.group = group != null ? new String(group) : null;
        fc.isPolyline = isPolyline;
        fc.isPolyline3D = isPolyline3D;
        fc.layer = layer != null ? new String(layer) : null;
        if (features != null){
            fc.features = new ArrayList<Feature>();
            for (Feature f : features){
                Feature cf = f.clone();
                fc.features.add(cf);
            }
        }
        return fc;
    }

    /**
     * No effect: a feature code holds no coordinate.
     */
    public void setCSID(CSGUID csid) {
    }
}
