/*
 * Shows a month grid, lets the user page between months, and returns a tapped day as the activity
 * result. calendarUpdater counts the static _all_items list per day of the shown month and hands
 * the counts to the CalendarAdapter, which shares the month Calendar with this activity. A
 * requested date arrives and leaves as a "date" extra of year, zero-based month and day joined by
 * hyphens.
 */
package com.eldenia.maplist.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldenia.maplist.R;
import com.eldenia.utils.DateTime;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class CalendarView extends JavadActivity {
	public java.util.Calendar month;
	public CalendarAdapter adapter;
	public Handler handler;
	/**
	 * Static, so setAllItems has to run before the updater does; while it is null, no day shows a
	 * count.
	 */
	public static ArrayList<DateTime> _all_items;

	public static void setAllItems(ArrayList<DateTime> all_items) {
		_all_items = all_items;
	}

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle, R.layout.calendar2);
		month = java.util.Calendar.getInstance();
        // Runs before the adapter is built, so the adapter's selectedDate clone holds the
        // requested day before the adapter moves month to the 1st.
        onNewIntent(getIntent());
		adapter = new CalendarAdapter(this, month);
    	//bind grid view to created above adapter
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		handler = new Handler();
		handler.post(calendarUpdater);//start populating days
    	//update month name
		TextView title  = (TextView) findViewById(R.id.title);
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
    	//previous month
		TextView previous = (TextView) findViewById(R.id.previous);
		previous.setOnClickListener(new View.OnClickListener() { //create listener for previous month button
			public void onClick(View v) {
				// The adapter keeps month on day 1, so stepping MONTH by one never spills into the
				// month after.
				if (month.get(java.util.Calendar.MONTH) == month.getActualMinimum(java.util.Calendar.MONTH)) {
					//if month is min, go to the max month of the previous year
					month.set((month.get(java.util.Calendar.YEAR) - 1), month.getActualMaximum(java.util.Calendar.MONTH), 1);
				} else {
					month.set(java.util.Calendar.MONTH, month.get(java.util.Calendar.MONTH) - 1);
				}
				refreshCalendar();
			}
		});
    	//next month
		TextView next = (TextView) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {//create listener for next month button
			public void onClick(View v) {
				if (month.get(java.util.Calendar.MONTH) == month.getActualMaximum(java.util.Calendar.MONTH)) {
					//if month is max, go to the min month of the next year
					month.set((month.get(java.util.Calendar.YEAR) + 1),
					month.getActualMinimum(java.util.Calendar.MONTH), 1);
				} else {
					month.set(java.util.Calendar.MONTH, month.get(java.util.Calendar.MONTH) + 1);
				}
				refreshCalendar();
			}
		});
        //calendar grids date clicked
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
				TextView date = (TextView)v.findViewById(R.id.date);
				// Cells with empty text carry no date and are ignored.
				if (date instanceof TextView && !date.getText().equals("")) {
					Intent intent = new Intent();
					String day = date.getText().toString();
					int dayOfMonth = Integer.parseInt(day);
					// A high day in the first row or a low day from the fifth row on belongs to
					// the previous or next month, so it is not a date in this month.
					if ((position < 7 && dayOfMonth > 7) || (position >= 28 && dayOfMonth < 15)) {
						return;
					}
					String day2 = day.length() == 1 ? "0" + day : day;
					// Calendar months count from 0: tapping the 5th while March is shown gives
					// day2 "05" and a value of the year followed by "-2-05".
					intent.putExtra("date", month.get(java.util.Calendar.YEAR) + "-" + month.get(java.util.Calendar.MONTH) + "-" + day2);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
        setDaysOfWeek();
	}

    public void setDaysOfWeek()
    {
        final int[] dows = new int[] {R.id.monday, R.id.tuesday, R.id.wednesday,
        	R.id.thursday, R.id.friday, R.id.saturday, R.id.sunday};
        
        
		final int[] dows2 = new int[] {
			R.string.monday_short, R.string.tuesday_short, R.string.wednesday_short,
			R.string.thursday_short, R.string.friday_short, R.string.saturday_short,
			R.string.sunday_short
		};

        // Saved because setting DAY_OF_WEEK in the loop moves the date within its week; it is put
        // back after the loop.
        int firstDayOfWeek = month.getFirstDayOfWeek();
        int oldDayOfWeek = month.get(java.util.Calendar.DAY_OF_WEEK);

        for (int i = 0; i < 7; i++) {
        	// With Sunday first, i = 0 takes dows2[6], sunday_short, and i = 1 takes monday_short.
        	TextView textView = (TextView)findViewById(dows[i]);
        	if ( textView != null ) {
        		// weeks starting on Sunday shift the labels by one
        		String dow = getString(firstDayOfWeek == java.util.Calendar.SUNDAY
        				? dows2[(i + 6) % 7] : dows2[i]);
        		month.set(java.util.Calendar.DAY_OF_WEEK, i + firstDayOfWeek);
        		textView.setText(month.getDisplayName(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.LONG, Locale.getDefault()));
        		// The label left on screen is this dows2 string.
        		textView.setText(dow);
        	}
        }
		month.set(java.util.Calendar.DAY_OF_WEEK, oldDayOfWeek);
    }

	public Runnable calendarUpdater = new Runnable() {
		public void run() {
			// Sized for 35 entries and indexed directly by item.Date, the day of month.
			int[] eventDays = new int[35];
			for (int i = 0; i < eventDays.length; i++) {
				eventDays[i] = 0;
			}
			if (_all_items != null) {
				// Calendar months count from 0, so adding 1 gives the one-based month that is
				// compared with item.Month.
				int m = month.get(java.util.Calendar.MONTH) + 1;
				int y = month.get(java.util.Calendar.YEAR);
				Iterator<DateTime> iter = _all_items.iterator();
				while (iter.hasNext()) {
					DateTime item = iter.next();
					if (item != null && item.Month == m && item.Year == y) {
						eventDays[item.Date]++;
					}
				}
			}

			String[] items = new String[eventDays.length];
			for (int i = 0; i < items.length; i++) {
				// Days without items get null, so the adapter leaves their label and icon empty.
				items[i] = eventDays[i] > 0 ? "" + eventDays[i] : null;
			}
			// setItems rebuilds the cells through refreshDays before the grid is told to redraw.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};

	public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);
		// Rebuilds the grid for the new month at once with the old labels; the posted updater then
		// recounts and replaces them.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // recount items per day
		title.setText(android.text.format.DateFormat.format("MMMM yyyy", month));
	}

	@Override
	public void onNewIntent(Intent iin) {
		super.onNewIntent(iin);
		String date = iin.getStringExtra("date");
		// Expects the same year-month-day text that the click handler returns, with a zero-based
		// month; missing or empty text falls back to today.
		if (date != null && date.length() > 0) {
			String[] ss = date.split("-");
			month.set(Integer.parseInt(ss[0]),
					Integer.parseInt(ss[1]), Integer.parseInt(ss[2]));
		} else {
			Date dt = new Date();
			java.util.Calendar ddt = java.util.Calendar.getInstance();
			month.set(ddt.get(java.util.Calendar.YEAR),
					ddt.get(java.util.Calendar.MONTH), ddt.get(java.util.Calendar.DATE));
		}
	}
}
