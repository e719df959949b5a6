/*
 * Shows FindTSActivity._jobs through a TSJobAdapter and returns the tapped row's position as the
 * "SelectedJobIndex" extra with RESULT_OK. The adapter is built on the static list itself. The
 * adapter's Select job action clicks a row in code, so that path also ends in this listener.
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

public class SelectTSJobActivity extends JavadActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ts_jobs);
		
		// Creates an empty list when none was loaded, so the adapter always has a list to wrap and
		// the screen simply shows no rows.
		if( FindTSActivity._jobs == null)
			FindTSActivity._jobs = new ArrayList<TSJobInfo>();
		
		_adapter = new TSJobAdapter(this, R.layout.list_ts_jobs, FindTSActivity._jobs, _internationalization);

		ListView list = (ListView) findViewById(R.id.listView1);
		// in element click event, return the selected job index and close this activity
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getIntent().putExtra("SelectedJobIndex", position);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		list.setAdapter(_adapter);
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
	
	public TSJobAdapter _adapter;
	
}
