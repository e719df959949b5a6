/*
 * Abstract list adapter on top of DataSource that keeps the context and a click listener handed in
 * at construction, so subclasses can use both.
 */
package com.eldenia.maplist.list;

import android.content.Context;
import android.view.View;

import com.eldenia.maplist.DataSource;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public abstract class ListItemAdapter extends DataSource {
	public final Context _context;
	/**
	 * Not final, unlike the context, so the listener can be swapped after construction.
	 */
	public View.OnClickListener _click_listener;
	
	public ListItemAdapter(Context context, int resource, List<ListItem> items, View.OnClickListener on_click) {
		super(context, resource, items);
		_context = context;
		_click_listener = on_click;
	}	
}
