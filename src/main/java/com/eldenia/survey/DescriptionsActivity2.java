/*
 * Presents JobDB's remembered point descriptions on the shared sortable, searchable list screen;
 * tapping one stores its text as SurveySettings._pointDescription and finishes. The overrides feed
 * the ListWithSortAndSearchActivity base: items from updateItemList, rows from
 * DescriptionListAdapter, name, time and count sort buttons, and the list, scroll and search
 * views. Rows carry their text as a view tag and send clicks to this activity's onClick, while the
 * per-item action hooks add nothing.
 */
package com.eldenia.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class DescriptionsActivity2 extends ListWithSortAndSearchActivity implements View.OnClickListener 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, R.layout.activity_last_point_names);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu, R.menu.last_names);
	}

	@Override
	public void closeActivity() 
	{
	}

	@Override
	public void createActionNamesAndIds(
			ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) 
	{
	}

	@Override
	public void doMenuActionClicked(int menuId, ListItem item) 
	{
	}

	/**
	 * Ascending sort buttons for name, time and count with codes 1, 4 and 3; the descending set
	 * below repeats them with the codes negated.
	 */
	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() 
	{
		return new SortImageButtonItem[] {
				new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_name_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_name_up,
	  		        	1), 
				new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_time_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_time_up,
	  		        	4),
	  		    new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_count_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_size_up,
	  		        	3)
			};
			
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() 
	{
		return new SortImageButtonItem[] {
				new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_name_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_name_down,
	  		        	-1), 
  		        new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_time_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_time_down,
	  		        	-4),
	  		    new SortImageButtonItem(
	  		        	com.eldenia.csgui.R.string.string_count_sort,
	  		        	com.eldenia.csgui.R.drawable.image_sort_size_down,
	  		        	-3)
			};
	}

	@Override
	public List<ListItem> updateItemList() 
	{
    	final JobDB surveyDB = JobDB.getInstance();
		
		DescriptionInfo[] descriptions = surveyDB.getLastDescriptions();
		
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		
		// Each DescriptionInfo is itself a ListItem, so it is added without wrapping.
		for( DescriptionInfo description : descriptions ) 
		{
			items.add(description);
		}
		
		return items;
	}

	@Override
	public String getItemName() 
	{
		return __("Description");
	}

	@Override
	public String getItemsName() 
	{
		return __("Descriptions");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> list) 
	{
        return new  DescriptionListAdapter(this, list, this);
	}

	@Override
	public ListView getListView() 
	{
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll() 
	{
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public EditText getFilterEditText() 
	{
		return (EditText)findViewById(R.id.inputSearch);
	}
	
	/**
	 * Inflates lastnames_row2 for every row and shows the item's name; it offers no deletion, no
	 * current item, no sort-type key and no distance calculator.
	 */
	public class DescriptionListAdapter extends ListItemAdapter 
	{
		public JavadActivity _activity;
		
		public DescriptionListAdapter(JavadActivity activity, List<ListItem> items, View.OnClickListener click_listener) 
		{
			super(activity, R.layout.lastnames_row2, items, click_listener);
			
			_activity = activity;
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	// A position past the end of the item list yields null instead of a row.
	    	if( position < getItems().size() ) 
	    	{
	        	ListItem row = getItems().get(position);
	        	String in_name = row.getName();
		        
	            // Get the layout inflater 
	            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
	            View list_view = inflater.inflate(R.layout.lastnames_row2, parent, false);
	            
	            final TextView list_text = (TextView) list_view.findViewById(R.id.lastName);
	            list_text.setText(in_name);
	            // The tag holds the name so onClick can read it back directly, without looking up
	            // the position.
	            list_text.setTag(in_name);
	            list_text.setOnClickListener(_click_listener);            
				
				return list_view;
	    	}
	    	else {
	    		return null;
	    	}	
	    }

		@Override
		public String getSaveRestoreItemName() 
		{
			return "Name";
		}

		@Override
		public String getCurItemName() 
		{
			return null;
		}

		@Override
		public boolean doDeleteItem(ListItem item) 
		{
			// Returns false for every item, so no description is deleted through this adapter.
			return false;
		}

		@Override
		public String getSortTypeKey() 
		{
			return null;
		}

		@Override
		public IDistanceCalculator getDistanceCalculator() 
		{
			return null;
		}
	}
	
	@Override
	  public void onClick(View view) 
	  {
		// Reads the tag set in getView; closeActivity is empty here, so finish simply closes the
		// screen with the description already stored in settings.
		String description = (String)view.getTag();
        
        SurveySettings settings = SurveySettings.getInstance();
        settings._pointDescription = description;
        
        closeActivity();
        
        finish();
	  }
}
