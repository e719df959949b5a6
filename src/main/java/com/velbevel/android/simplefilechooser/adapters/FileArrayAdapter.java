/*
 * List adapter that renders FileInfo rows into the layout given to the constructor. getView reuses
 * a recycled row view when one is passed in and inflates a new one otherwise. It then fills
 * whichever of the icon, name and details views the layout has.
 */
package com.velbevel.android.simplefilechooser.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.R;

import java.util.List;

/**
 * Shows FileInfo rows in the given row layout: icon, name and details.
 */
public class FileArrayAdapter extends ArrayAdapter<FileInfo> {

    public Context c;
    public int id;
    public List<FileInfo> items;

    public FileArrayAdapter(Context context, int textViewResourceId, List<FileInfo> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public FileInfo getItem(int i) {
        // Reads from items, the list given to the constructor.
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
        final FileInfo o = items.get(position);
        // A null item leaves the view as it was, which for a recycled view is the previous row's
        // content.
        if (o != null) {
            ImageView im = (ImageView) v.findViewById(R.id.icon);
            TextView t1 = (TextView) v.findViewById(R.id.name);
            TextView t2 = (TextView) v.findViewById(R.id.details);

            // Each view is optional, so a row layout may leave out any of them; the parent flag is
            // checked before the folder flag, so a parent entry shows the up icon whatever its
            // folder flag.
            if (im != null) {
                if (o.isParent())
                    im.setImageResource(R.drawable.navigation_up);
                else if (o.isFolder())
                    im.setImageResource(R.drawable.folder);
                else
                    im.setImageResource(R.drawable.file);
            }
            if (t1 != null)
                t1.setText(o.getName());
            if (t2 != null)
                t2.setText(o.getData());
        }
        return v;
    }
}
