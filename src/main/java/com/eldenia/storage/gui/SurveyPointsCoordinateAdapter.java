/*
 * Adapts survey objects to rows of name and formatted coordinates. Only SurveyPoint entries have
 * coordinates, and other objects show blank coordinate fields. The static fillRow also builds the
 * rows of the design and TS point adapters.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.R;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;

import java.util.List;

/**
 * Rows of name and coordinates (in the job's working system) of the points edited together on
 * the survey point screen.
 */
public class SurveyPointsCoordinateAdapter extends ArrayAdapter<SurveyObject> {
    public int _resource;

    public SurveyPointsCoordinateAdapter(Context context, int resource, List<SurveyObject> points) {
        super(context, resource, points);
        _resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyObject p = getItem(position);
        // Objects that are not a SurveyPoint get a null coordinate, so their row shows only the
        // name.
        Coordinate c = (p instanceof SurveyPoint) ? ((SurveyPoint) p).getCoordinateClone() : null;
        return fillRow(getContext(), _resource, convertView, parent, p.name, c);
    }

    /** Inflates (or reuses) a row and shows the name and the three formatted coordinate parts. */
    public static View fillRow(Context context, int resource, View convertView, ViewGroup parent, String name, Coordinate coord) {
        // Reuses the recycled row when one is given; otherwise it inflates with the parent for
        // layout parameters but does not attach, because the list adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(resource, parent, false);
        String[] s = null;
        if (coord != null) {
            ConvertAndFormat formatter = ConvertAndFormat.getInstance();
            // Converted to the working system before formatting, so every row shows the same
            // system whatever the point was stored in.
            formatter.toCWS(coord);
            s = formatter.coordinateToStrings(coord);
        }
        ((TextView) row.findViewById(R.id.textPointName)).setText(name);
        ((TextView) row.findViewById(R.id.textPointNorth)).setText(s != null && s.length > 0 ? s[0] : "");
        ((TextView) row.findViewById(R.id.textPointEast)).setText(s != null && s.length > 1 ? s[1] : "");
        ((TextView) row.findViewById(R.id.textPointUp)).setText(s != null && s.length > 2 ? s[2] : "");
        // The same row object is returned for reuse by the list.
        return row;
    }
}
