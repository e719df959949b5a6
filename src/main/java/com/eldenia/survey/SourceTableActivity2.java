/*
 * Shows the mount points of a source table file as a sortable, searchable list that can switch to
 * a map. onCreate takes the file path from the "SourceTableFile" intent extra. updateItemList
 * reads that file and wraps each line starting with "STR" in a MountPointLine. createItemAdapter
 * passes those items to SourceTableListAdapter, which draws the rows and handles taps on a mount
 * point. The refresh menu action does not reload anything here: it finishes with RESULT_OK and a
 * REFRESH_SOURCE_TABLE flag, so the calling screen must rebuild the file and start this activity
 * again.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapCalendarSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SourceTableActivity2 extends ListWithMapCalendarSortAndSearchActivity {

	public final int FILE_CHOOSER = 1;
	/**
	 * Path of the source table text file; an empty or null value makes updateItemList return an
	 * empty list.
	 */
	public String _source_table_file_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_source_table2);
		// Starts empty so that an intent without the extra still leads to an empty list instead of
		// a file lookup.
		_source_table_file_name = "";
		if (getIntent().hasExtra("SourceTableFile")) {
			_source_table_file_name = getIntent().getStringExtra("SourceTableFile");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu,R.menu.source_table);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		// The third argument is the sort key, and each descending button in
		// getSortDownImageButtonItems uses the negated key of its ascending partner (1/-1, 8/-8,
		// 3/-3, 4/-4).
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_up, 8),
				new SortImageButtonItem(R.string.string_country_sort, R.drawable.image_sort_address_up, 3),
				new SortImageButtonItem(R.string.string_format_sort, R.drawable.image_sort_comment_up, 4),
		};
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		return new SortImageButtonItem[]{
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_distance_sort, R.drawable.image_sort_distance_down, -8),
				new SortImageButtonItem(R.string.string_country_sort, R.drawable.image_sort_address_down, -3),
				new SortImageButtonItem(R.string.string_format_sort, R.drawable.image_sort_comment_down, -4),
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh hands control back to the caller with a flag in the result intent, and the
		// caller does the reload.
		if (item.getItemId() == R.id.action_refresh) {
			Intent result = new Intent();
			result.putExtra("REFRESH_SOURCE_TABLE", true);
			setResult(RESULT_OK, result);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When the map layout is GONE the list is showing, so sort and search are enabled at full
		// alpha; on the map they are disabled and dimmed to 130 of 255. The map item shows the
		// icon of the other view, and it may be missing from the menu, hence the null checks.
		if (findViewById(R.id.maplayout).getVisibility()==View.GONE) {
			menu.findItem(R.id.action_sort).setEnabled(true).getIcon().setAlpha(255);
			menu.findItem(R.id.action_search).setEnabled(true).getIcon().setAlpha(255);

			if (menu.findItem(R.id.action_map)!=null)
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_map);
		} else {
			menu.findItem(R.id.action_sort).setEnabled(false).getIcon().setAlpha(130);
			menu.findItem(R.id.action_search).setEnabled(false).getIcon().setAlpha(130);

			if (menu.findItem(R.id.action_map)!=null)
				menu.findItem(R.id.action_map).setIcon(R.drawable.button_list);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public List<ListItem> updateItemList() {

		// Stays empty when there is no file name or the read fails; splitting "" gives one empty
		// line, which is not an STR record, so the list ends up empty.
		String mount_points = "";
		if (_source_table_file_name!=null && _source_table_file_name.length()>0) {
			File file = new File(_source_table_file_name);
			TextFile alter = new TextFile();
			boolean ok = alter.readTextFile(file);
			if (ok)
				mount_points = alter.getString();
		}
		List<ListItem> points = new ArrayList<>();
		// The regex is a backslash followed by a newline, which matches a plain LF; with CRLF
		// files each line keeps its trailing CR.
		String[] lines = mount_points.split("\\\n");
		// Only lines that begin with "STR" become items; every other record in the table is
		// skipped.
		for (String line : lines)
			if (line.indexOf("STR")==0)
			{
				MountPointLine mount_point_line = new MountPointLine(line);
				points.add(mount_point_line);
			}

		for (ListItem item : points)
		{
			MountPointLine mount_point_line = (MountPointLine)item;
			// The rounded array is the same array object as _items. The adapter displays
			// _items_rounded while the click handler reads _items.
			mount_point_line._items_rounded = mount_point_line._items;
		}
		return points;
	}


	@Override
	public String getItemName() {
		return __("mount point");
	}

	@Override
	public String getItemsName() {
		return __("mount points");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {
		return new SourceTableListAdapter(this, items, this);
	}

	@Override
	public ListView getListView() {
		return (ListView)findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.listViewScroll);
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}

	@Override
	public void closeActivity() {

	}

	@Override
	public void createActionNamesAndIds(ListItem item,
			ArrayList<CharSequence> action_names,
			ArrayList<Integer> action_ids) {
		// Action ids are 1 view/edit, 2 delete, 3 view on map (offered only while the list is
		// showing) and 10 close.
		action_names.add(__("View/Edit point")); action_ids.add(1);
		action_names.add(String.format(__("Delete point %s"), item.getName())); action_ids.add(2);
		if (!isOnMapNow()) {
			action_names.add(__("View on Map")); action_ids.add(3);
		}
		action_names.add(__("Close")); action_ids.add(10);
	}

	@Override
	public void doMenuActionClicked(int id, ListItem item) {
		// The cast runs before the switch, so every item passed in must be a MountPointLine
		// whatever the id.
		MountPointLine point = (MountPointLine)item;
		switch (id)
		{
		case 6: askToDeleteAllFiltered(); break;
		case 7: askToDeleteAllSelected(); break;


		// The view switches to the map first so that zoomToPoint acts on the visible map.
		case 3: switchToMap();
		zoomToPoint(point);
		break;
		}
	}

	@Override
	public String getConvertAndFormatXml() {
		// Provides the coordinate system XML of the shared ConvertAndFormat instance to the base
		// activity.
		return ConvertAndFormat.getInstance().getCWS().xml;
	}

	@Override
	public void setAdapterForListView(){
		super.setAdapterForListView();

		android.view.ViewGroup.LayoutParams params = getListView().getLayoutParams();
		final GridView layout = (GridView) findViewById(R.id.gridView1);


	}

}
