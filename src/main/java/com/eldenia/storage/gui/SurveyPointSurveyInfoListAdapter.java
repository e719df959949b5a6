/*
 * Renders the title/value rows built by SurveyPointSurveyInfoActivity into its ListView, one
 * inflated row per SILine. Heading rows get a larger value text, and each value takes its stored
 * colour.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class SurveyPointSurveyInfoListAdapter extends ArrayAdapter<SILine> {
    public ArrayList<SILine> _infos= null;

    public JavadActivity _context;

    public SurveyPointSurveyInfoListAdapter(Context context, ArrayList<SILine> infos) {
        super(context, R.layout.list_point_survey_info, infos);
        // The cast requires the adapter to be created from a JavadActivity; any other Context
        // throws ClassCastException.
        _context=(JavadActivity) context;
        _infos=infos;

        // A null list is replaced so getView's bounds check can call size.
        if (_infos==null)
            _infos=new ArrayList<SILine>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_point_survey_info, parent, false);

        // An out-of-range position returns the row unfilled.
        if (position>=0 && position<_infos.size()) {
            SILine line=_infos.get(position);
            TextView textTitle = (TextView) rowView.findViewById(R.id.textTitle);
            TextView textValue = (TextView) rowView.findViewById(R.id.textValue);

            textTitle.setText(line.title);
            textValue.setText(line.value);

            // The colour is set after the appearance because the style's own text colour would
            // otherwise override it.
            setTextAppearance(textValue,line.titleTextSize== SILine.TitleTextSize.LARGE ? android.R.style.TextAppearance_Large : android.R.style.TextAppearance_Small);

            textValue.setTextColor(line.valueColor);
        }

        return rowView;
    }

    @SuppressWarnings("deprecation")
    public void setTextAppearance(TextView tView, int resId) {
        // Below API 23 only the deprecated overload taking a Context exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            tView.setTextAppearance(_context, resId);
        else
            tView.setTextAppearance(resId);
    }
}
