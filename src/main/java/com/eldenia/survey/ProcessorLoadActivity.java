/*
 * Lists the receiver's processor load lines in a ListView, reloading them on each resume and when
 * the refresh menu item is chosen.
 */
package com.eldenia.survey;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

public class ProcessorLoadActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_processor_load);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu, R.menu.processor_load);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			updateTable();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateTable();
	}
	
	/**
	 * Nothing to stop here: this screen has no timer or background work.
	 */
	@Override
	public void closeActivity() {
	}

	public void updateTable() {
		ListView listView = (ListView) findViewById(R.id.listview);

		ReceiverModel receiver = ReceiverModel.getInstance();		
		String[] load = receiver.getProcessorLoadFull();
		// A null or empty result keeps whatever adapter the list already has, so the previous
		// lines stay shown.
		if (load != null && load.length > 0) {
			listView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, load));
		}
	}
}
