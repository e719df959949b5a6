/*
 * Adapter for rows of TS points, reusing the static row builder of SurveyPointsCoordinateAdapter.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.eldenia.storage.TSPoint;

import java.util.List;

/**
 * Rows of name and coordinates of the TSPoints edited together on the point screen.
 */
public class TSPointsCoordinateAdapter extends ArrayAdapter<TSPoint> {
    /**
     * Row layout id passed to fillRow for inflating new rows.
     */
    public int _resource;

    public TSPointsCoordinateAdapter(Context context, int resource, List<TSPoint> points) {
        super(context, resource, points);
        _resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TSPoint p = getItem(position);
        // A change to the shared fillRow changes these rows as well.
        return SurveyPointsCoordinateAdapter.fillRow(getContext(), _resource, convertView, parent, p.name, p.getCoordinateClone());
    }
}
