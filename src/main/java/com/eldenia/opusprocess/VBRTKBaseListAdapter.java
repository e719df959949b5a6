/*
 * Adapts a list of label-newline-value strings to rows of the list_vbrtk_base layout, putting the
 * part before the newline in textLabel and the part after it in textValue. Items come from
 * _filtered_items when it is set and from _items otherwise; getCount and getItem both read through
 * getItems so they agree on the same list.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class VBRTKBaseListAdapter extends ArrayAdapter<String> 
{
	public final Context _context;
	public ArrayList<String> _items;
	public ArrayList<String> _filtered_items;
	/**
	 * Item most recently bound in getView, which reflects drawing order rather than a user
	 * selection.
	 */
	public String _lastItem = null;
	public View.OnClickListener _click_listener;
	
	public VBRTKBaseListAdapter(Context context, ArrayList<String> items, View.OnClickListener on_click_listener) 
	{
		super(context, R.layout.list_vbrtk_base, items);
		
		_context = context;
		_items = items;
		
		_click_listener = on_click_listener;
	}
	
	public ArrayList<String> getItems()
	{
		if(_filtered_items != null)
			return _filtered_items;
		
		return _items;		
	}
	
	@Override
	public int getCount() 
	{
		return getItems().size();
	}

	@Override
	public String getItem(int position) 
	{
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = 
		                (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View rowView = inflater.inflate(R.layout.list_vbrtk_base, parent, false);
		 
		 String item = getItem(position);
		 _lastItem = item;
		 		 
		 ImageButton btn = (ImageButton)rowView.findViewById(R.id.buttonAction);

		 if(btn != null)
		 {
			 btn.setTag(item);
			 btn.setOnClickListener(_click_listener);
		 }

		 // The pattern is an escaped newline; a value containing further newlines shows only its
		 // first line, and an item with no newline leaves both text views as the layout sets them.
		 String[] strData = item.split("\\\n");
		 
		 TextView keyText = (TextView)rowView.findViewById(R.id.textLabel);
		 TextView valueText = (TextView)rowView.findViewById(R.id.textValue);
		 
		 if(strData.length >= 2)
		 {
			 keyText.setText(strData[0]); 
			 valueText.setText(strData[1]);
		 }
		 
		 return rowView;
	}
}
