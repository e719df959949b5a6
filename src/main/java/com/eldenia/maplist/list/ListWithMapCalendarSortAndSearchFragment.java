/*
 * Fragment counterpart of the calendar filter: it adds a calendar action to the sort and search
 * list fragment that narrows the list to the items on one chosen date. Pressing the action gathers
 * the dates of the CalendarItem entries, hands them to CalendarView through a static setter and
 * starts it for a result. The returned date is parsed into sCalendar and used to filter the list,
 * while _allItems keeps the full list so that a second press restores it. Unlike the activity,
 * this fragment has no map view to hide.
 */
package com.eldenia.maplist.list;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ListWithMapCalendarSortAndSearchFragment extends ListWithSortAndSearchFragment {
	// for CALENDAR items
	public List<ListItem> _allItems;
	
    public Calendar sCalendar;
	
	public ListWithMapCalendarSortAndSearchFragment(int listviewId) {
		super(listviewId);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem calendar_item = menu.findItem(R.id.action_calendar);
		// Subclasses can disable the calendar action by overriding isCalendarAvailable, which
		// returns true by default.
		if (calendar_item!=null) { calendar_item.setEnabled(isCalendarAvailable()); }
		super.onPrepareOptionsMenu(menu);
	}
	
	public boolean isCalendarAvailable() { return true; }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_calendar) {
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
	    		Intent intent = new Intent(getActivity(), CalendarView.class);
	    		CalendarView.setAllItems(datetimes);
	    		Calendar c = Calendar.getInstance();
	    		// The month is zero-based, so 5 March 2021 is sent as "2021-2-5".
	    		intent.putExtra("date", c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DATE));
	    		// Started from the fragment, so the result is delivered to this fragment's
	    		// onActivityResult under code 1111.
	    		this.startActivityForResult(intent, 1111);
	    	}
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing by default; it is called before the full list is restored and before the
	 * calendar opens.
	 */
	public void removeAllEvents() {}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode==1111) {
			// The static date list is only needed while the calendar screen is open.
			CalendarView.setAllItems(null);
			if (resultCode==Activity.RESULT_OK && intent!=null) {
	            Toast.makeText(getActivity(), intent.getStringExtra("date"), Toast.LENGTH_SHORT).show();
	            String [] dateInfo = intent.getStringExtra("date").split("-");
		        if(dateInfo != null && dateInfo.length >= 3){        
					sCalendar = Calendar.getInstance();      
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
				    // Years below 2000 get 2000 added, so "21" becomes 2021. When a part fails to
				    // parse, the defaults are year 2021, month 0 and day 0.
				    sCalendar.set(year<2000 ? year+2000 : year, month+0, day);
		        }
		        _allItems = getAllItems();
		        updateItemListForCalendar(sCalendar);
			}
	    }
	    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Filters to the CalendarItem entries whose parsed time matches the day, month and year of the
	 * calendar. Calendar.MONTH gets one added because it counts from zero. Entries that are not
	 * CalendarItems, or whose time does not parse, are left out.
	 */
	public void updateItemListForCalendar(Calendar calendar) {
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
}
