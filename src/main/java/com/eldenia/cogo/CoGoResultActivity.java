/*
 * Shows result points in a searchable, sortable list with a map view, and lets the user confirm
 * storing them. The items come from the static _result_items, which setResults must fill before
 * the list loads. updateItemList converts those items, and createItemAdapter wraps them in
 * CoGoResultPointListAdapter. The store action returns the launching intent with RESULT_OK,
 * carrying whether a report is wanted and, if it is, its file name.
 */
package com.eldenia.cogo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithMapSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;

import java.util.List;

public class CoGoResultActivity extends ListWithMapSortAndSearchActivity  {

	/**
	 * One-shot flag: when it is set, the next adapter assignment opens the map view and clears the
	 * flag.
	 */
	public boolean _switchToMap;
	/**
	 * Static, so it is shared by every instance and holds the items until setResults replaces
	 * them.
	 */
	static public List<ListItem> _result_items;
	
	static public void setResults(List<ListItem> items) {
		_result_items = items;
	}
	
	public CoGoResultActivity() {
		_switchToMap = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_result);
		Intent intent = getIntent();
		// Pre-fills the report file name from the same extra key that the store action writes
		// back.
		if (intent.hasExtra("ReportFileName")) {
			String filename = intent.getStringExtra("ReportFileName");
			EditText edit = (EditText)findViewById(R.id.editReportFileName);
			if (edit != null)
				edit.setText(filename);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.cogo_result);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems() {
		// Each entry pairs a label and an icon with a sort key; the down list uses the negated
		// keys, so for example 1 and -1 both sort by name.
		SortImageButtonItem res[] = {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up,
										1),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_up,
										6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_up, 
										7)
		};
		return res;
	}

	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems() {
		SortImageButtonItem res[] = {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down,
										-1),
				new SortImageButtonItem(R.string.string_code_sort, R.drawable.image_sort_code_down,
										-6),
				new SortImageButtonItem(R.string.string_comment_sort, R.drawable.image_sort_comment_down, 
										-7)
		};
		return res;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This menu item is consumed without any further action.
		if (id == R.id.buttonAction) {
			return true;
		} else if (id == R.id.action_store) {
			// The launching intent is reused, so the caller gets back its own extras plus Report
			// and, only when the box is checked, ReportFileName.
			Intent intent = getIntent(); 
			CheckBox checkBox = (CheckBox)findViewById(R.id.checkBoxReport);
			intent.putExtra("Report", checkBox.isChecked());
			if (checkBox.isChecked()) {
				String filename = ((EditText)findViewById(R.id.editReportFileName)).getText().toString();
				intent.putExtra("ReportFileName", filename);
			}
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	//get information about coordinate system
	@Override
	public String getConvertAndFormatXml() {
		ConvertAndFormat cwsFormat = ConvertAndFormat.getInstance(); 
		return cwsFormat.getCWS().xml;
	}

	@Override
	public List<ListItem> updateItemList() {
		return ListConverter.convertToListItemArrayList(_result_items);
	}
	
	@Override
	public String getItemName() {
		return __("point");
	}

	@Override
	public String getItemsName() {
		return __("points");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {
		return new CoGoResultPointListAdapter(this, items, this);
	}

	@Override
	public void setAdapterForItems(List<ListItem> items) {
		super.setAdapterForItems(items);
		if (_switchToMap) {
			// The flag is cleared before switchToMap so the switch happens once, after the adapter
			// has been assigned.
			_switchToMap = false;
			switchToMap();			
		}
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
		return (EditText)findViewById(R.id.inputSearch);
	}
	
	@Override
	public List<ComplexMapItem> getComplexMapItems() {
		// Null until an adapter has been created.
		if (_adapter != null)
			return _adapter.getComplexMapItems();
		return null;
	}
}
