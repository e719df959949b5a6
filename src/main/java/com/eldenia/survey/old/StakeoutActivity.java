/*
 * Android screen that hosts a StakeoutRTK object and forwards its lifecycle, menu and
 * activity-result callbacks to it, keeping the screen on while it runs. onCreate must build
 * _stakeout before any other callback runs, because those callbacks use it without a null check.
 * Pausing the activity closes it through StakeoutRTK.
 */
package com.eldenia.survey.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.eldenia.survey.R;
import com.eldenia.survey.StakeoutRTK;
import com.eldenia.utils.JavadActivity;

public class StakeoutActivity  extends JavadActivity {

	public StakeoutRTK _stakeout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// DialogMode defaults to false when the extra is missing, and the resulting flag is passed
		// on to StakeoutRTK.
		boolean isActivityDialog = false;
		if (getIntent().hasExtra("DialogMode")) {		
			isActivityDialog = getIntent().getBooleanExtra("DialogMode", false);
		}

		if (isActivityDialog) {
			super.onCreate(savedInstanceState, R.layout.activity_stakeout);
		} else {
			super.onCreate(savedInstanceState, R.layout.activity_stakeout);
		}

		_stakeout = new StakeoutRTK(this, isActivityDialog, true, false);
		_stakeout.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu, R.menu.stakeout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The stakeout object gets the first chance at the item, and only items it does not
		// consume reach the base class.
		if (_stakeout.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public static boolean isActive() {
		return StakeoutRTK.isActive();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		_stakeout.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing does not just pause the screen: it closes the stakeout screen through
		// closeActivity.
		closeActivity();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		_stakeout.onActivityResult(requestCode, resultCode, data);
  }
	
	@Override
	public void closeActivity() {
		_stakeout.closeActivity();
	}


}
