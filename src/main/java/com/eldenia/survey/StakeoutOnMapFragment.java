/*
 * Hosts the stakeout screen inside a map fragment and passes lifecycle, menu, activity-result,
 * survey and key events on to one StakeoutRTK held in _stakeout. That object is created lazily on
 * the first onResume, because it needs the host activity. Until then every forwarding method
 * checks for null and does nothing, or returns false. onPause closes the stakeout but keeps the
 * reference, so later resumes reuse the same instance instead of building a new one.
 */
package com.eldenia.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.eldenia.storage.SelectedPoint;
import com.eldenia.survey.preferences.UpdateSettingButtonListener;
import com.eldenia.utils.JavadActivity;

public class StakeoutOnMapFragment extends FragmentWithMapAndImport implements OnSurveyTypeChangeListener, UpdateSettingButtonListener { 
	
	public StakeoutRTK _stakeout; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurveySettings settings = SurveySettings.getInstance();
    	
    	boolean isSurveyOnTop = (settings._surveyControlOrientation == SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP);
    	// The map layouts are used only when _surveyStakeoutOnMap is set; otherwise the plain
    	// stakeout fragment layouts are used. Orientation picks the top or bottom variant in both
    	// cases, so SURVEY_ON_TOP with the map option off inflates activity_stakeout_fragment_top.
    	int layoutID = isSurveyOnTop ? R.layout.content_home_map_stakeoutonmap_top : R.layout.content_home_map_stakeoutonmap_bottom;
    	 
    	return inflater.inflate(settings._surveyStakeoutOnMap ? layoutID : (isSurveyOnTop ? R.layout.activity_stakeout_fragment_top : R.layout.activity_stakeout_fragment_bottom), container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The stakeout is built once, as a StakeoutRTK(activity, false, false, true) given
		// onCreate(null). onPause never clears the field, so this branch runs only on the first
		// resume.
		if(_stakeout == null) {
			JavadActivity activity = (JavadActivity) getActivity();
			
			_stakeout = new StakeoutRTK(activity, false, false, true);
			_stakeout.onCreate(null);
		}
		
		if(_stakeout != null) {
			_stakeout.onResume();
		}
		
	    showOrHideNameViewDescription((JavadActivity) getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();			
		
		if(_stakeout != null) {
			_stakeout.closeActivity();
		}
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu) {
    	SurveySettings settings = SurveySettings.getInstance();
		
    	// The next-target item is added only while settings report a next target. An item already
    	// in the menu is reused, so preparing the menu again does not add a duplicate. Once the
    	// stakeout exists, its title shows the stakeout's next target name.
    	if(settings.hasNextTarget()) {
			int id = R.id.stakeout_next_target;
			
			MenuItem item = menu.findItem(id);
    		if(item == null) {
    			item = menu.add(0, id, 1, R.string.string_next_target);
				item.setIcon(R.drawable.next_line_target);
	    	}
			
			if(_stakeout != null) {
				item.setTitle(_stakeout.getNextTargetName());
			}
		}
		else {
			menu.removeItem(R.id.stakeout_next_target);
        }
    	
    	final MenuItem item = menu.findItem(R.id.stakeout_eye);
    	if(item != null) {    	 
    		// The eye item's check mark mirrors whether the stakeout draws its view, and it stays
    		// unchecked before the stakeout exists.
    		item.setChecked(_stakeout != null && _stakeout.isUseDrawStakeout());
    	}
        
        super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// The stakeout gets the first chance at each menu item; the superclass handles only items
		// it does not consume.
		if(_stakeout != null && _stakeout.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(_stakeout != null) {
			_stakeout.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void surveyTypeChanged(SurveySettings.SurveyButton button, SurveySettings.SurveyButton prevSurveyButton) {
		if(_stakeout != null) {
			_stakeout.surveyTypeChanged(button, prevSurveyButton);
		}
	}
	
	@Override
	public void updateSurveyingInformation() {
		if(_stakeout != null) {
			_stakeout.updateSurveyingInformation();
		}
	}
	
	public void setTargetFromMap(SelectedPoint target) {
        if(_stakeout != null) {
        	_stakeout.setTargetFromMap(target);
        }	   	
	}
    
	/**
	 * These key handlers are not framework overrides, so the host must route key events here. They
	 * report false when no stakeout exists yet.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (_stakeout != null) {
			return _stakeout.onKeyUp(keyCode, event);
		}
		return false;
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_stakeout != null) {
			return _stakeout.onKeyDown(keyCode, event);
		}
		return false;
	}
}
