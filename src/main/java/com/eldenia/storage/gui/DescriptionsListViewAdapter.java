/*
 * array adapter that renders each description string into a row inflated from the given layout,
 * putting the text in text1 and tagging the row and, when present, the buttonDelete button with
 * that same string.
 */
package com.eldenia.storage.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.storage.R;

import java.util.ArrayList;

public class DescriptionsListViewAdapter extends ArrayAdapter<String> {
    public Context context;
    public ArrayList<String> _descriptions;
    public int layoutResourceId;

    public DescriptionsListViewAdapter(Context context, int layoutResourceId, ArrayList<String> descriptions) {
        super(context, layoutResourceId, descriptions);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this._descriptions = descriptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the context passed to the constructor must be an Activity, because the inflater is taken
        // from it by cast.
        LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        View row = inflater.inflate(this.layoutResourceId, parent, false);
        String description = this._descriptions.get(position);
        TextView textView = (TextView) row.findViewById(R.id.text1);
        ImageButton imageButton = (ImageButton) row.findViewById(R.id.buttonDelete);
        textView.setText(description);
        // layouts without a buttonDelete view are accepted; then only the row gets the tag.
        if (imageButton != null) {
            imageButton.setTag(description);
        }
        row.setTag(description);
        return row;
    }
}
