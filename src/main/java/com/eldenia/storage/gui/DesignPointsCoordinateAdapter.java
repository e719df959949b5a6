/*
 * Adapter for rows of design points, reusing the static row builder of
 * SurveyPointsCoordinateAdapter.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.eldenia.storage.DesignPoint;

import java.util.List;

/**
 * Rows of name and coordinates of the DesignPoints edited together on the point screen.
 */
public class DesignPointsCoordinateAdapter extends ArrayAdapter<DesignPoint> {
    /**
     * Row layout id passed to fillRow for inflating new rows.
     */
    public int _resource;

    public DesignPointsCoordinateAdapter(Context context, int resource, List<DesignPoint> points) {
        super(context, resource, points);
        _resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DesignPoint p = getItem(position);
        // Formatting and row reuse are shared with the survey and TS adapters, so any change to
        // fillRow affects all three lists.
        return SurveyPointsCoordinateAdapter.fillRow(getContext(), _resource, convertView, parent, p.name, p.getCoordinateClone());
    }
}
