/*
 * Extends the map, sort and search list activity with a calendar filter that shows only items
 * falling on one chosen date. The calendar action collects the dates of all CalendarItem entries,
 * hands them to CalendarView through a static setter and starts it for a result. When a date comes
 * back, it is parsed into sCalendar and the list is narrowed to the items on that day. _allItems
 * keeps the full list while a filter is active, so pressing the calendar action again, or
 * switching to the map, restores it.
 */
package com.eldenia.maplist.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.eldenia.maplist.R;
import com.eldenia.maplist.calendar.CalendarView;
import com.eldenia.utils.DateTime;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ListWithMapCalendarSortAndSearchActivity extends ListWithMapSortAndSearchActivity {
	// for CALENDAR items
	public List<ListItem> _allItems;
	
    /**
     * Last date picked in the calendar screen; it stays null until a date with at least three
     * parts comes back.
     */
    public Calendar sCalendar;

	@Override
	public void onCreate(Bundle savedInstanceState, int listviewId) {
		super.onCreate(savedInstanceState, listviewId);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		View _map_view = findViewById(R.id.maplayout);		
		// Menu icons are changed only while the map layout exists.
		if (_map_view!=null) {
			MenuItem sort_item = menu.findItem(R.id.action_sort);
			MenuItem search_item = menu.findItem(R.id.action_search);
			MenuItem calendar_item = menu.findItem(R.id.action_calendar);
			MenuItem map_item = menu.findItem(R.id.action_map);
			
			// The list is showing: other icons are fully opaque and the map button offers the map.
			// While the map shows, the icons are dimmed to alpha 130 but stay enabled, and the
			// button offers the list.
			if (_map_view.getVisibility()==View.GONE) {
				if (sort_item!=null) { sort_item.setEnabled(true).getIcon().setAlpha(255); }
				if (search_item!=null) { search_item.setEnabled(true).getIcon().setAlpha(255); }
				if (calendar_item!=null) { calendar_item.setEnabled(true).getIcon().setAlpha(255); }
				if (map_item!=null) { map_item.setIcon(R.drawable.button_map); }
			}
			else {
				if (sort_item!=null) { sort_item.setEnabled(true).getIcon().setAlpha(130); }
				if (search_item!=null) { search_item.setEnabled(true).getIcon().setAlpha(130); }
				if (calendar_item!=null) { calendar_item.setEnabled(true).getIcon().setAlpha(130); }
				if (map_item!=null) { map_item.setIcon(R.drawable.button_list); }
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_calendar) {
	    	// A second press of the calendar action while filtered clears the filter instead of
	    	// opening the calendar again.
	    	if (_allItems!=null) { // the items are filtered. need to restore the items.
	    		item.setIcon(R.drawable.calendarsearch_icon);
	    		removeAllEvents();
	    		setAdapterForItems(_allItems);
	    		_allItems = null;
	    	}
	    	else {
	    		removeAllEvents();
	    		List<ListItem> items = getItems();
	    		ArrayList<DateTime> datetimes = new ArrayList<DateTime>();
	    		if (items!=null) {
	    			for (ListItem item1:items) {
	    				if (item1 instanceof CalendarItem) { // only if it's a CalendarItem
	    					datetimes.add(FileTimeAndSizeConversion.stringToDateTime(((CalendarItem) item1).getTime()));
	    				}
	    			}
	    		}
				getListView().setVisibility(View.VISIBLE);
	    		View _map_view = getMapView();
	    		// The map is hidden so that the list is visible when the calendar screen returns.
	    		if (_map_view.getVisibility()==View.VISIBLE) { _map_view.setVisibility(View.GONE); }
	    		Intent intent = new Intent(this, CalendarView.class);
	    		// The dates go through a static field, not the intent; onActivityResult sets it
	    		// back to null.
	    		CalendarView.setAllItems(datetimes);
	    		Calendar c = Calendar.getInstance();
	    		// Calendar.MONTH is zero-based, so 5 March 2021 is sent as "2021-2-5".
	    		intent.putExtra("date", c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DATE));
	    		this.startActivityForResult(intent, 1111);
	    	}
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Matches the request code used when the calendar screen was started.
		if (requestCode==1111) {
			CalendarView.setAllItems(null);
			if (resultCode==RESULT_OK && intent!=null) {
	            Toast.makeText(getApplicationContext(), intent.getStringExtra("date"), Toast.LENGTH_SHORT).show();
	            String [] dateInfo = intent.getStringExtra("date").split("-");
		        if(dateInfo != null && dateInfo.length >= 3){        
					sCalendar = Calendar.getInstance();      
					// Fallbacks when a part does not parse: year 2021, month 0 (January) and day
					// 0, which a lenient Calendar rolls back to the last day of the previous
					// month.
					int year = 2021;
				    try{
				    	year = Integer.parseInt(dateInfo[0]);
				    } catch (NumberFormatException e) { }        
				    int month = 0;
				    try{
				    	month = Integer.parseInt(dateInfo[1]);
				    } catch (NumberFormatException e) { }
				    int day = 0;
				    try{
				    	day = Integer.parseInt(dateInfo[2]);
				    } catch (NumberFormatException e) { }        
				    // A year below 2000 is read as two digits, so "21" becomes 2021; the month is
				    // passed on unchanged because it is zero-based, as it was sent.
				    sCalendar.set(year<2000 ? year+2000 : year, month+0, day);
		        }
		        _allItems = getAllItems();
		        updateItemListForCalendar(sCalendar);
			}
	    }
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Keeps only CalendarItem entries whose time parses and falls on the same day, month and year
	 * as the given calendar. All other items, and those whose time does not parse, are dropped.
	 * The month gets one added because Calendar counts from zero; for example, Calendar.MONTH 2
	 * matches a DateTime month of 3, which is March.
	 */
	public void updateItemListForCalendar(Calendar calendar) {
		// Saved before filtering so that the full list can be put back later.
		_allItems = getAllItems();
		ArrayList<ListItem> filtered_items = new ArrayList<ListItem>();
		List<ListItem> items = getItems();
		if (items!=null) {
			for (ListItem item:items) {				
				if (item instanceof CalendarItem) { // only if it's a CalendarItem
					DateTime datetime = FileTimeAndSizeConversion.stringToDateTime(((CalendarItem) item).getTime());
					if (datetime!=null) {
						boolean match1 = calendar.get(Calendar.DATE) == datetime.Date;
						boolean match2 = (calendar.get(Calendar.MONTH)+1) == datetime.Month;
						boolean match3 = calendar.get(Calendar.YEAR) == datetime.Year;
						if (match1 && match2 && match3) {
							filtered_items.add(item);
						}
					}
				}
			}
		}
		setAdapterForItems(filtered_items);
	}

	@Override
	public void switchToMap() {
		// The full list is put back on the adapter before the map is built from it, but _allItems
		// stays set, so the next press of the calendar action still takes the restore branch.
		if (_allItems!=null) { _adapter.setItems(_allItems); }
		super.switchToMap();
	}

	public void viewPointOnMap(ListItem point) {
		if (_allItems!=null) { _adapter.setItems(_allItems); }
		// Only a map item has a place on the map; zoomMapTo switches to the map first.
		if (point instanceof MapItem) { zoomMapTo((MapItem) point); }
	}
	
	/**
	 * Hook that does nothing here; it runs before the list is restored and before the calendar is
	 * opened.
	 */
	public void removeAllEvents() {}
}
