/*
 * Fragment base that applies colours and visibility from SurveySettings to views that live in the
 * hosting activity's layout. Views are looked up through the activity, and each one is
 * null-checked, so any layout may leave out some of them. showOrHideNameViewDescription is the
 * combined entry point: it styles the status bar, text colours and panel backgrounds, then shows
 * or hides the name, description and code rows.
 */
package com.eldenia.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldenia.utils.JavadActivity;

public class FragmentWithMapAndImport extends Fragment {
    /**
     * Searches the whole activity, not just this fragment's own view, and returns null while the
     * fragment is detached.
     */
    public View findViewById(int id) {
    	if(getActivity() != null) {
    		return getActivity().findViewById(id);
    	}
    	
    	return null;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

	public int textColorForControls() {
		int color = SurveySettings.getInstance().getTextColor();

		return color;
	}

	public int textColorForEdits() {
		int color = SurveySettings.getInstance().getTextColor2();

		return color;
	}
    
	/**
	 * Marks the status bar as drawn over the map and gives it the controls' text colour.
	 */
	public void setStatusBarTextColorDependsOnMap(JavadActivity activity) {
		boolean isSmallScreen = activity.isSmallScreen();
		boolean isMiddleScreen = activity.isMiddleScreen();
		boolean isSmarthoneScreen = activity.isSmarthoneScreen();
		StatusBarUpdater sb = StatusBarUpdater.getInstance();

		sb.setIsOnMap(true);
		sb.setStatusBarTextColor(textColorForControls());
	}
    
	/**
	 * The six status and coordinate texts all get the controls colour; the edits colour is read
	 * but not applied in this method.
	 */
	public void setTextControlsDependsOnMap() {
    	int textColorForControls = textColorForControls();
    	int textColorForEdits = textColorForEdits();
    	
    	{
        	TextView textTime = (TextView)findViewById(R.id.textTime);
        	TextView textEpochs = (TextView)findViewById(R.id.textEpochs);
        	TextView textPrecision = (TextView)findViewById(R.id.textCoordinates);

        	if(textTime != null) {
        		textTime.setTextColor(textColorForControls);
        	}
        	
        	if(textEpochs != null) {
        		textEpochs.setTextColor(textColorForControls);
        	}
        	
        	if(textPrecision != null) {
        		textPrecision.setTextColor(textColorForControls);
        	}
    	}

    	{
        	TextView textCoordinateN = (TextView)findViewById(R.id.textCoordinateN);
        	TextView textCoordinateE = (TextView)findViewById(R.id.textCoordinateE);
        	TextView textCoordinateH = (TextView)findViewById(R.id.textCoordinateH);

        	if(textCoordinateN != null) {
        		textCoordinateN.setTextColor(textColorForControls);
        	}

        	if(textCoordinateE != null) {
        		textCoordinateE.setTextColor(textColorForControls);
        	}

        	if(textCoordinateH != null) {
        		textCoordinateH.setTextColor(textColorForControls);
        	}
    	}
    	
    	SurveySettings s = SurveySettings.getInstance();
    	int backColor = s.getBackgroundColor();
    	int red = Color.red(backColor);
    	int green = Color.green(backColor);
    	int blue = Color.blue(backColor);

    	// Each panel gets alpha 0.85 in translucent mode, otherwise 1. Its background is
    	// TRANSPARENT() unless its id is picked below: alpha 179 for the additional views and
    	// antenna settings, 144 for stakeout texts, and 233 for survey and offset. With a red
    	// background in translucent mode, layoutSurvey gets argb(233, 255, 0, 0).
    	final int [] backgroundLayouts = new int [] { R.id.statusBar, R.id.layoutSurvey, R.id.textCoordinates, R.id.layoutAntennaSettings, R.id.tableStakeoutTexts, R.id.layoutPosition, R.id.layoutOffset, R.id.tableLayoutAdditionalViews };

    	for(int id : backgroundLayouts) {
    		View v = findViewById(id);

    		if(v != null) {
    			v.setAlpha(s._translucentControls ? 0.85f : 1.f);
                
    			int color = s.TRANSPARENT();

    			if(id == R.id.tableLayoutAdditionalViews) {
    				color = Color.argb(179, red, green, blue);
    			}

    			if(id == R.id.layoutAntennaSettings) {
    				color = Color.argb(179, red, green, blue);
    			}

    			if(id == R.id.tableStakeoutTexts) {
    				color = Color.argb(144, red, green, blue);
    			}

    			if(id == R.id.layoutSurvey) {
    				color = Color.argb(233, red, green, blue);
    			}

    			if(id == R.id.layoutOffset) {
    				color = Color.argb(233, red, green, blue);
    			}
                
    			// Without translucency every listed panel becomes the opaque background colour,
    			// overriding the per-panel choices above.
    			if(!s._translucentControls) {
    				color = Color.argb(255, red, green, blue);
    			}

    			v.setBackgroundColor(color);
    		}
    	}
    }
    
	/**
	 * Order matters: the colours are set before the rows' visibility is toggled from the three
	 * show flags.
	 */
	public void showOrHideNameViewDescription(JavadActivity activity) {
		setStatusBarTextColorDependsOnMap(activity);
		
		setTextControlsDependsOnMap();

		SurveySettings s = SurveySettings.getInstance();

		View layoutName = findViewById(R.id.layoutName);
		if(layoutName != null) {
			layoutName.setVisibility(s._showNameView ? View.VISIBLE : View.GONE);
		}

		View layoutDescription = findViewById(R.id.layoutDescription);
		if(layoutDescription != null) {
			layoutDescription.setVisibility(s._showDescriptionView ? View.VISIBLE : View.GONE);
		}

		View layoutCode = findViewById(R.id.layoutCode);
		if(layoutCode != null) {
			layoutCode.setVisibility(s._showCodeView ? View.VISIBLE : View.GONE);
		}
	}
}
