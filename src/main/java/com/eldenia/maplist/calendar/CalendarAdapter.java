/*
 * Turns one month, held in the Calendar month, into grid cells for a GridView, padding the first
 * and last rows with the neighbouring months' day numbers. setItems stores per-day labels indexed
 * by day of month and rebuilds the cells through refreshDays. getView then renders each cell and
 * highlights the day kept in selectedDate. The Calendar passed in is the caller's own object, so
 * moving it to the 1st here also moves it for the caller.
 */
package com.eldenia.maplist.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenia.maplist.R;

/**
 * Fills a grid of five or six rows of seven, as the month needs. Cells outside the month show the neighbouring
 * months' day numbers in grey and are not clickable.
 */
public class CalendarAdapter extends BaseAdapter {
	public Context mContext;

	public java.util.Calendar month;
	public java.util.Calendar selectedDate;
	public Day[] days;
	public CalendarAdapter(Context c, java.util.Calendar month) {
		this.month = month;
		// The clone is taken before month moves to the 1st, so selectedDate keeps the original day
		// for highlighting.
		selectedDate = (java.util.Calendar)month.clone();
		mContext = c;
		// Day 1 makes DAY_OF_WEEK in refreshDays the weekday of the 1st, and stepping MONTH on
		// this Calendar never rolls from a long month into the next one.
		this.month.set(java.util.Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * Labels indexed by day of month, so items[1] belongs to the 1st; null means no label.
	 */
	public String[] items;
	public void setItems(String[] items) { this.items = items; refreshDays(); }

	/**
	 * 35 before days exists, then the grid size; getView returns an unfilled view for cells not yet filled.
	 */
	public int getCount() { return days == null ? 35 : days.length; }

	public Object getItem(int position) { return null; }

	public long getItemId(int position) { return 0; }

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		}
		// Cells past the built grid, or any cell before refreshDays has run, keep whatever the
		// view already shows.
		if (position < 0 || days == null || position >= days.length) {
			return v;
		}
		Day day = days[position];
		if (day.day == null) {
			return v;
		}

		final TextView dateView = (TextView)v.findViewById(R.id.date);
		final TextView itemView = (TextView) v.findViewById(R.id.item);
		final ImageView iconView = (ImageView)v.findViewById(R.id.date_icon);

		if (!day.isThisMonth) {
			dateView.setClickable(false);
			dateView.setFocusable(false);
			dateView.setText(day.day);
	    	dateView.setTextColor(Color.LTGRAY);
	    	itemView.setText("");
	    	iconView.setVisibility(View.INVISIBLE);
		} else {
			// Highlights only when the shown year and month match selectedDate and the cell's text
			// equals its day number.
			if (month.get(java.util.Calendar.YEAR) == selectedDate.get(java.util.Calendar.YEAR)
				&& month.get(java.util.Calendar.MONTH) == selectedDate.get(java.util.Calendar.MONTH)
				&& days[position].day.equals("" + selectedDate.get(java.util.Calendar.DAY_OF_MONTH))) {
				v.setBackgroundResource(R.drawable.item_background_focused);
			} else {
				v.setBackgroundResource(R.drawable.list_item_background);
			}
			dateView.setTextColor(Color.BLUE);
			dateView.setText(day.day);
			itemView.setText(day.item != null ? day.item : "");
			// Any nonzero icon only makes the single date_icon view visible.
			if (day.icon != 0) {
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

	public void refreshDays() {
		// Without items, days is left as it was, so on first use getCount keeps its 35 default.
		if (items == null) { return; }

		int lastDay = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		int firstDay = month.get(java.util.Calendar.DAY_OF_WEEK);

		// convert the weekday of the 1st into a column offset
		if (month.getFirstDayOfWeek() == java.util.Calendar.SUNDAY) {
			// With Sunday first, DAY_OF_WEEK 1 (Sunday) becomes column 0 and 7 (Saturday) becomes
			// column 6.
			firstDay = firstDay > 0 ? firstDay - 1 : 0;
		} else {
			// Otherwise Monday is column 0: Monday (2) becomes 0, and Sunday (1) becomes -1, which
			// wraps to 6.
			firstDay -= 2;
			if (firstDay < 0) {
				firstDay += 7;
			}
		}

		// five weeks, or six when the month runs past the fifth row
		days = new Day[firstDay + lastDay > 35 ? 42 : 35];

		// Every cell gets a Day first, so the loops below can write into any slot.
		for (int i = 0; i < days.length; i++) {
			days[i] = new Day();
		}

		// fill leading cells with the end of the previous month
		if (firstDay > 0) {
			int pMonth = month.get(java.util.Calendar.MONTH);
	    	pMonth = pMonth > 0 ? pMonth - 1 : 11;

			int mm = month.get(java.util.Calendar.MONTH);
			// Moves month to the previous month only to read its length; day 1 keeps the change
			// from rolling over, and the next line restores the month.
			month.set(java.util.Calendar.MONTH, pMonth);
			int prevLastDay = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			month.set(java.util.Calendar.MONTH, mm);
			// Counts down from the previous month's last day: with firstDay 3 and a 30-day
			// previous month, cells 2, 1 and 0 get 30, 29 and 28.
			for (int i = firstDay - 1; i >= 0; i--) {
				if (i >= 0 && i < days.length) {
					days[i].day = "" + prevLastDay;
					days[i].isThisMonth = false;
				}
				prevLastDay -= 1;
			}
		}

		// fill trailing cells with the start of the next month
		int endi = firstDay + lastDay;
		if (endi < days.length) {
			int day = 1;
			for (int i = endi; i < days.length; i++) {
				if (i >= 0 && i < days.length) {
					days[i].day = "" + day;
					days[i].isThisMonth = false;
				}
				day += 1;
			}
		}

		int day = 1;
		for (int i = 0; i < lastDay; i++) {
			if (firstDay + i >= 0 && firstDay + i < days.length) {
				days[firstDay + i].day = "" + day;
				days[firstDay + i].item = null;
				days[firstDay + i].icon = 0;
				// Day numbers start at 1 while i starts at 0, so cell firstDay + i takes items[i +
				// 1]; a day with a label also gets icon 1.
				if (i < items.length && items[day] != null) {
					days[firstDay + i].item = items[day];
					days[firstDay + i].icon = 1;
				}
			} else {
				Log.d("ERR", "i=" + i);
			}
			day += 1;
		}
	}

	public class Day {
		public String day;
		public boolean isThisMonth = true;
		public String item;
		public int icon = 0;
	}
}
