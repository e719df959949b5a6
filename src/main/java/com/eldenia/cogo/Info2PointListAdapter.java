/*
 * List adapter with exactly two rows: a header, then one row of results comparing two coordinates.
 * The constructor clones both points and converts the clones to the CWS grid. getView then fills
 * the second row with the bearing, the distance and the north, east and height differences from p1
 * to p2.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;

public class Info2PointListAdapter extends ArrayAdapter<String> {
    public Coordinate _p1, _p2;

    public Info2PointListAdapter(Context context, Coordinate p1, Coordinate p2) {
        // The two strings only fix the row count at two; getView chooses the layout by position,
        // not by these values.
        super(context, 0, new String[] {"header", "items"});

        // Null points stay null, which makes getView show placeholders.
        _p1 = p1 != null ? p1.clone() : null;
        _p2 = p2 != null ? p2.clone() : null;

        ConvertAndFormat cnf = ConvertAndFormat.getInstance();
        if (_p1 != null) cnf.toCWSGrid(_p1);
        if (_p2 != null) cnf.toCWSGrid(_p2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String header = getItem(position);

        // convertView is not reused, so each call inflates a fresh layout.
        View view = LayoutInflater.from(getContext()).inflate(position == 0 ?
                R.layout.info_2point_list_header : R.layout.info_2point_list_items, parent, false);

        if (position != 0) {
            String bearing = "---";
            String distance = "---";
            String dn = "---";
            String de = "---";
            String dh = "---";

            // If either point is missing, every field keeps "---".
            if (_p1 != null && _p2 != null) {
                ConvertAndFormat cnf = ConvertAndFormat.getInstance();

                // bearing
                bearing = cnf.angleToStringUpToSec(DEG2RAD.Rad2Deg(CoGoMath.InverseTaskBearing(_p1, _p2)));

                // distance
                distance = cnf.heightToStringWithUnits(CoGoMath.InverseTaskDistance(_p1, _p2));

                // delta
                double dNorth = _p2.n() - _p1.n();
                dn = cnf.heightToStringWithUnits(dNorth);

                double dEast = _p2.e() - _p1.e();
                de = cnf.heightToStringWithUnits(dEast);

                double dHeight = _p2.h() - _p1.h();
                dh = cnf.heightToStringWithUnits(dHeight);
            }

            // field values
            TextView textBearing = (TextView)view.findViewById(R.id.textBearing);
            textBearing.setText(bearing);
            TextView textDistance = (TextView)view.findViewById(R.id.textDistance);
            textDistance.setText(distance);

            TextView textDN = (TextView)view.findViewById(R.id.textDN);
            textDN.setText(dn);

            TextView textDE = (TextView)view.findViewById(R.id.textDE);
            textDE.setText(de);

            TextView textDH = (TextView)view.findViewById(R.id.textDH);
            textDH.setText(dh);
        }

        return view;
    }
}
