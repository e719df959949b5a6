/*
 * Android screen that hosts a SurveyingRTK object, forwarding lifecycle, state saving, key, menu
 * and activity-result callbacks to it while keeping the screen on. While a survey is running, it
 * also adds a context menu on the action button. Each item of that menu accepts, confirms or
 * cancels the current point through the same static-button handler. Which options menu is shown
 * depends on whether RTK mode is set in SurveySettings. Pausing the activity closes it through
 * SurveyingRTK.
 */
package com.eldenia.survey.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.eldenia.catalog.Catalogs;
import com.eldenia.storage.gui.SurveyPointsActivity;
import com.eldenia.storage.gui.SurveyPointsFromSurveyActivity;
import com.eldenia.survey.BaseSurveyStakeoutFromActivity;
import com.eldenia.survey.R;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.SurveyingRTK;
import com.eldenia.utils.JavadActivity;

public class SurveyingRTKActivity extends JavadActivity {
	
	public SurveyingRTK _surveying;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before _surveying is built, and onCreate must finish building it
		// because onResume, onActivityResult and closeActivity use it without a null check.
		super.onCreate(savedInstanceState, R.layout.activity_surveying_rtk);

	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		_surveying = new SurveyingRTK(this, false);		
		_surveying.onCreate(savedInstanceState);
}
	
	@Override
	public void onResume() {
		super.onResume();
		_surveying.onResume();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		_surveying.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The survey's own values go into the bundle before the base class saves it.
		_surveying.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	 }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The context menu is filled only for the action button and only while the survey status
		// is ESM_STARTED; otherwise it stays empty.
		if (v.getId() == R.id.buttonAction) {
			SurveyModel model = SurveyModel.getInstance();
			if (model.getSurveyStatus() == SurveyModel.ESurveyMode.ESM_STARTED) {
		        MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.survey_button, menu);
			}
	     }	
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.survey_accept) {
			_surveying.onButtonStaticClicked();
		} else  if (item.getItemId() == R.id.survey_confirm) {
			// Confirm forces the confirm-point setting on for this one static-button call and then
			// restores the user's value, so the global setting is unchanged afterwards.
			SurveySettings settings = SurveySettings.getInstance();
			boolean orgValue = settings._isConfirmPointSurvey;
			settings._isConfirmPointSurvey = true;
			_surveying.onButtonStaticClicked();
			settings._isConfirmPointSurvey = orgValue;
		} else if (item.getItemId() == R.id.survey_cancel) {
			// Cancel clears the measured values first, so the following button click works on the
			// reset values.
			SurveyModel.getInstance().resetSurveyValues();
			_surveying.onButtonStaticClicked();
		}
		// All three choices still pass the item on to the base class.
		return super.onContextItemSelected(item);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		int menuID = SurveySettings.getInstance()._isRTKMode ? R.menu.surveying_rtk : R.menu.surveying_main;
		return super.onCreateOptionsMenu(menu, menuID);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (_surveying != null) {
			_surveying.onPrepareOptionsMenu(menu);
		}
	   return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (_surveying != null) {
			if (_surveying.onOptionsItemSelected(item)) {
				return true;
			}
		}
		// Opening the list sets the static sub-view flag and the catalog for new points, then
		// starts the points screen with the FromSurvey and ViewList extras.
		if (item.getItemId() == R.id.action_list) {			
			BaseSurveyStakeoutFromActivity._isSwitchingIntoSubView = true;
			SurveyPointsActivity.setAddToCatalog(Catalogs.getInstance());
			
			Intent intent = new Intent(this, SurveyPointsFromSurveyActivity.class);
			intent.putExtra("FromSurvey", true);
			intent.putExtra("ViewList", true);
			 startActivity(intent);
		}
		else if (item.getItemId() == R.id.action_map) {
			if (_surveying != null) {
				_surveying.switchToPointMap();
			}
		}
				
		// Both the list and the map case still fall through to the base class.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		closeActivity();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		_surveying.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (_surveying != null) {
		if (_surveying.onKeyUp(keyCode, event)) {
      return true;
		}
	}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void closeActivity() {
		_surveying.closeActivity();
	}

}
