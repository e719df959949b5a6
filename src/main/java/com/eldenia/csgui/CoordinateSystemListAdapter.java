/*
 * List adapter for favorite coordinate systems: each row shows a name and a comment, plus an
 * action button carrying the item as tag. The button shows a star for the selected system and an
 * info icon otherwise. The selected id is static, so all instances share it; it is set by
 * setSelectedCS or taken from the current working system. Deletion goes to CSFavorites, except
 * WGS84, which is refused.
 */
package com.eldenia.csgui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.List;

public class CoordinateSystemListAdapter extends ListItemAdapter {
	public JavadActivity _context;
	/**
	 * Shared by all adapters; null means the current working system is read on the next
	 * getCurItemName call.
	 */
	public static CSGUID _selectedCS = null;

	public CoordinateSystemListAdapter(Context context, List<ListItem> cses, View.OnClickListener listener) {
		super(context, R.layout.list_points, cses, listener);
		_context = (JavadActivity) context;
	}
	
	@Override
	public String getCurItemName() {
		// Filled lazily on first use and then kept until setSelectedCS changes it.
		if (_selectedCS == null) // get default CS
			_selectedCS = ConvertAndFormat.getInstance().getCWS().csid;
		return _selectedCS.toString();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    LayoutInflater inflater = (LayoutInflater) _context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A fresh row is inflated from list_cses for each call, not from the list_points layout
	    // given to the base adapter.
	    View rowView = inflater.inflate(R.layout.list_cses, parent, false);
	    CSMapListItem csmapitem = (CSMapListItem) getItem(position);
	    
	    ImageButton button = (ImageButton) rowView.findViewById(R.id.buttonAction);
		if (button != null) {
			// The tag lets the shared click listener find which item's button was pressed.
			button.setTag(csmapitem);
			button.setOnClickListener(_click_listener);
		}
		String cursysname = getCurItemName();
		String csid = csmapitem.cs.csid.toString();
		// Ids are compared by their text form against the selected id.
		if ((cursysname != null) && csid.equals(cursysname)) {
			button.setImageResource(android.R.drawable.star_big_on);			
		}
		else {
			button.setImageResource(android.R.drawable.ic_dialog_info);			
		}
		TextView textView = (TextView) rowView.findViewById(R.id.textCSName);
	    TextView textCS = (TextView) rowView.findViewById(R.id.textCSType);
	    textView.setText(csmapitem.getName());
	    textCS.setText(csmapitem.getComment());
	    return rowView;
	  }

	@Override
	public boolean doDeleteItem(ListItem listitem) {
		CS cs = ((CSMapListItem) listitem).getCS();
		// Returning false keeps WGS84 in the list.
		if (cs.csid.equals(CSFavorite.WGS84GUID()))
			return false; // cannot delete wgs_84
		CSFavorites fav = CSFavorites.getInstance();
		return fav.deleteCSFileInFavorites(cs.csid);
	}

	@Override
	public IDistanceCalculator getDistanceCalculator() {
		return (IDistanceCalculator) ConvertAndFormat.getInstance();
	}

	public static void setSelectedCS(CSGUID csid) {
		_selectedCS = csid;
	}
	
	@Override
	public String getSaveRestoreItemName () {
		return "CSFavorite";
	}

	@Override
	public String getSortTypeKey() {
		return "CSFavorites";
	}

}
