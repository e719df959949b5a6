/*
 * Pairs a design point with its surveyed counterpart so the pair can be listed and drawn as one
 * map item. Position, id and time come from the survey point first and fall back to the design
 * point, and the pair's vertices are the two points themselves. The Type value picks both the
 * numeric code from getDbType and the icon from getDrawableImage, with selection overriding the
 * icon.
 */
package com.eldenia.cws.localization;

import android.graphics.Color;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.R;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;
import java.util.ArrayList;

public class CSIdenticalPoint implements ListItem, PointMapItem, ComplexMapItem, Serializable {
    private static final long serialVersionUID = 7L;

    public Type type;
    public CSDesignPoint design;
    public CSSurveyPoint survey;
    public double rx, ry, rh;
    public boolean isSelected;
    public boolean isProcessedOK;


    /**
     * Both halves start as fresh empty points, so the getters that prefer survey use it, not the
     * design fallback, unless a caller sets survey to null.
     */
    public CSIdenticalPoint() {
        type = Type.eHorizontalAndVertical;
        design = new CSDesignPoint();
        survey = new CSSurveyPoint();
        rx = ry = rh = 0.0;
        isSelected = false;
        isProcessedOK = false;
    }

    /**
     * A single point has no extent, so minimum, maximum and mean all return the same clone from
     * getCoordinateClone.
     */
    public Coordinate getMinCoordinate() {
        return getCoordinateClone();
    }

    public Coordinate getMaxCoordinate() {
        return getCoordinateClone();
    }

    @Override
    public Coordinate getMeanCoordinate() {
        return getCoordinateClone();
    }
    @Override
    public ArrayList<PointMapItem> getVertices () {
        // Lists survey before design and skips a null half; the list holds the stored point
        // objects, not copies.
        ArrayList<PointMapItem> atd = new ArrayList<PointMapItem>();
        if (survey!=null) atd.add(survey);
        if (design!=null) atd.add(design);

        return atd;
    }

    @Override
    public ArrayList<PointMapItem> getGripPoints() {
        return getVertices();
    }
    @Override
    public String getName() {
        // Empty unless both halves and both names exist; for example design "A" and survey "B"
        // give "A - B".
        String rv = "";
        if ((design!=null) && (design.name!=null) && (survey!=null) && (survey.name!=null))
            rv = design.name + " - " + survey.name;

        return rv;
    }

    @Override
    public int getType() {
        return 7; //identical
    }

    public MapItem.MapItemType getMapItemType() {
        return MapItem.MapItemType.POINT;
    }

    @Override
    public double getAngle() {
        return 0.0;
    }

    @Override
    public float getLineWidth() {
        return 5.0f;
    }

    @Override
    public int getColor() {
        return Color.BLUE;
    }


    @Override
    public long getDbId() {
        // Uses the survey id first; with a default survey this is -1 even if the design point has
        // a real id.
        if (survey != null) {
            return survey.getDbId();
        } else if (design != null) {
            return design.getDbId();
        } else {
            return 0;
        }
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
        if (survey!=null)
            return survey.getTime();
        else if (design!=null)
            return design.getTime();
        else
            return "";
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public int getDbType() {
        // Maps each Type to a fixed code: eHorizontalAndVertical 1, eHorizontal 2, eVertical 3,
        // eNoControl 4, eCheck 5; the constructor default therefore reports 1.
        switch (type) {
            case eHorizontalAndVertical:
                return 1;
            case eHorizontal:
                return 2;
            case eVertical:
                return 3;
            case eNoControl:
                return 4;
            case eCheck:
                return 5;
            default:
                return 0;
        }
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
        // Selection wins over type, so a selected point shows the selected icon whatever its type;
        // eNoControl and eCheck share the off icon.
        if (isSelected)
            return R.drawable.point_localization_selected;
        else {
            switch (type) {
                case eHorizontalAndVertical:
                    return R.drawable.point_localization_hv;
                case eHorizontal:
                    return R.drawable.point_localization_h;
                case eVertical:
                    return R.drawable.point_localization_v;
                case eNoControl:
                    return R.drawable.point_localization_off;
                case eCheck:
                    return R.drawable.point_localization_off;
                default:
                    return R.drawable.point_localization;

            }
        }
    }

    @Override
    public Coordinate getCoordinateClone() {
        if (survey != null) {
            return survey.getCoordinateClone();
        } else if (design != null) {
            return design.getCoordinateClone();
        } else {
            return null;
        }
    }

    @Override
    public String getCode() {
        return "";
    }

    public enum Type {
        eNoControl,
        eHorizontal,
        eVertical,
        eHorizontalAndVertical,
        eCheck
    }
}
