/*
 * Supplies the list rows for a fixed menu of four CoGo tasks: direct, inverse, intersections and
 * stakes. Each row shows an image, a title and a description taken from resources. The adapter
 * keeps its own items list and overrides getCount, getItem and getItemId to read from it. getView
 * fills a reused or newly inflated cogo_list_item row from that list.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CoGoListAdapter extends ArrayAdapter<CoGoListItem> {

	public ArrayList<CoGoListItem> items;
	
	/**
	 * The list is built once in the constructor. Nothing is passed to ArrayAdapter's own storage,
	 * which is why the overrides below read from items instead.
	 */
	public CoGoListAdapter(Context context) {
		super(context, R.layout.cogo_list_item);

		items = new ArrayList<CoGoListItem>();

		items.add(new CoGoListItem(R.drawable.direct, R.string.title_direct, R.string.description_direct));
		items.add(new CoGoListItem(R.drawable.inverse, R.string.title_inverse, R.string.description_inverse));
		items.add(new CoGoListItem(R.drawable.intersections, R.string.title_intersections, R.string.title_intersections));
		items.add(new CoGoListItem(R.drawable.stakes, R.string.title_stakes, R.string.title_stakes));
	}
	
    public ArrayList<CoGoListItem> getItems() {
        return items;
    }

	@Override
    public int getCount() {
        return getItems().size();
    }
 
    @Override
    public CoGoListItem getItem(int position) {
        return getItems().get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // A row's id is its position, which is stable because the list never changes after
        // construction.
        return position;
    }
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        CoGoListItem item = getItem(position);
  
        // Reuses the recycled row when the list offers one, and inflates a new one only when
        // convertView is null.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cogo_list_item, parent, false);
        }
  
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
        final TextView nameView = (TextView) convertView.findViewById(R.id.list_item_title);
        final TextView updatedView = (TextView) convertView.findViewById(R.id.list_item_description);

        imageView.setImageResource(item.imageId);
        // The title and description are string resource ids, so setText(int) looks up the text
        // rather than showing the number.
        nameView.setText(item.titleId.intValue());
        updatedView.setText(item.descriptionId.intValue());

		return convertView;
	}
}
