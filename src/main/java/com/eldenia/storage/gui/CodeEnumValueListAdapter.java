/*
 * Backs the enum value editor with one row per string, each row holding an editable text field and
 * a delete button. It keeps the list passed in rather than a copy, and overrides add, remove,
 * getCount and getItem to use that list, so edits reach the caller's list. Committing non-empty
 * text in the last row appends a new blank row and resizes the ListView captured in getView.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.storage.R;

import java.util.ArrayList;
import java.util.List;

public class CodeEnumValueListAdapter extends ArrayAdapter<String> {

	public Context      _context;
	public List<String> _objects;
	/**
	 * ListView this adapter draws into, captured in getView; null until the first row is built.
	 */
	public ListView     _listView;

	public CodeEnumValueListAdapter(Context context, ArrayList<String> objects) {
		super(context, R.layout.list_code_enum_value, objects);

		_context = context;
		_objects = objects;
	}

	@Override
	public void add(String object) {

		_objects.add(object);
	}

	@Override
	public int getCount() {

        return _objects.size();
    }

	@Override
	public String getItem(int position) {

        return _objects.get(position);
    }

	/**
	 * Removes only the first entry equal to o; a value not in the list changes nothing.
	 */
	@Override
	public void remove(String o) {

        for (int i  =  0; i < _objects.size(); i++) {
        	if (_objects.get(i).equals(o) ) {
        		_objects.remove(i);
        		break;
        	}
        }
    }

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {

		// Handle parents
		//---------------
		ViewParent pp = parent.getParent();
		// When both are ListViews, the parent's parent wins because it is checked second; the list
		// is used later for resizing.
		if (parent instanceof ListView) {
			_listView = (ListView)parent;
		}
		if (pp instanceof ListView) {
			_listView = (ListView)pp;
		}

		// Set display items
		//------------------
        View v = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        		.inflate(R.layout.list_code_enum_value, parent, false);

        ImageButton buttonDelete = (ImageButton)v.findViewById(R.id.imageButtonDelete);
        // The row position is kept in the tag so the click handler knows which item to delete.
        buttonDelete.setTag(position);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Deletion goes through remove by value, so with duplicate values the first equal
            	// entry is removed.
            	Integer position = (Integer)v.getTag();
            	String value = getItem(position);

            	remove(value);
            	notifyDataSetChanged();
            }
        });

        String   value = getItem(position);
        EditText editTextValue = (EditText)v.findViewById(R.id.editTextValue);

        editTextValue.setText(value);
        editTextValue.setTag(position);
        editTextValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, Done or an Enter key-down commits the text, but not while Shift is held.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
					 actionId == EditorInfo.IME_ACTION_DONE ||
					 (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
					  event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) &&
					!(event != null && event.isShiftPressed())) {

					updateItemFromEditText(v);
					return true; // consume.
	             }
				return false;
			}
		});

        return v;
	}

	/**
	 * Writes the text now in v into the list at the position stored in its tag; unchanged text
	 * does nothing. When the committed row is the last one and not empty, a blank row is appended,
	 * so there is always a place for a new value.
	 */
	public void updateItemFromEditText(TextView v) {

    	String oldValue = v.getText().toString();
    	int    position = (Integer)v.getTag();
    	String value = getItem(position);

    	if (value.equals(oldValue)) {
    		return;
    	}

    	_objects.set(position, oldValue);

    	if (oldValue.length() != 0) {
    		if (position == (_objects.size() - 1)) {
    			add("");
    			notifyDataSetChanged();
    			layoutList(_listView);
    		}
    	}
	}

	public void layoutList(ListView list)
    {
        if (list == null) {
            return;
        }

        // Row height times item count, as in CodeActivity.layoutList; it needs at least one child
        // already laid out.
        int height = list.getChildAt(0).getHeight() * getCount();
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
    }

}
