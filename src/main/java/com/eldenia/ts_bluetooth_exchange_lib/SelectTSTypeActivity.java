/*
 * Lists the names of FindTSActivity._types and returns the tapped row's position as the
 * "SelectedTypeIndex" extra with RESULT_OK on the launching intent. Names are added in list order,
 * so the position doubles as an index into _types.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class SelectTSTypeActivity extends JavadActivity {

	public ArrayList<String> _items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ts_type);

		_items = new ArrayList<String>();
		
		// With no types loaded the list stays empty and no row can be picked.
		if (FindTSActivity._types != null)
			for (TSDataTypeInfo ti : FindTSActivity._types)
				_items.add(ti.name);
		
		ListView list = (ListView) findViewById(R.id.listView1);
		// in element click event, close this activity
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is zero-based, so the third row returns 2.
				getIntent().putExtra("SelectedTypeIndex", position);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		setListViewAdapter(list, _items);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
