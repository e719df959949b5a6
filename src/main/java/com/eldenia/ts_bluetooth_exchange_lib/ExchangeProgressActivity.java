/*
 * Shows the exchange progress layout and needs a "SearchWith" string extra in the launching
 * intent; without it the activity calls navigateUpFromSameTask instead of staying open.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.eldenia.utils.JavadActivity;

@SuppressLint("NewApi")
public class ExchangeProgressActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_progress);
		if( getIntent().hasExtra("SearchWith") ){
			String file = getIntent().getStringExtra("SearchWith");
		}
		else{
			navigateUpFromSameTask();
		}
	}
	

	/**
	 * The inherited hook is overridden with an empty body, so nothing extra runs when it is
	 * called.
	 */
	@Override
	public void closeActivity() {		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear.
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
