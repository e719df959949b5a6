package com.eldenia.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.eldenia.utils.JavadActivity;

// Shows the stakeout drawing on a square canvas sized to the display.
public class StakeoutEyeActivity extends JavadActivity {

	public DrawStakeout _drawStakeout;
	
	// Called when the activity starts.
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_eyestakeout);
		
		// A touch outside the window does not close the stakeout view.
		setFinishOnTouchOutside(false);
		
		// Retrieves the display metrics from the current window manager to determine the canvas size
		DisplayMetrics dm = new DisplayMetrics();			
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Two thirds of the display size plus a fixed margin
		int h = dm.heightPixels*2/3 + 40;
		// Example: a 1080x1920 display gives h=1320 and w=760, so the square side is 760.
		int w = dm.widthPixels*2/3 + 40;
		
		int canvasWH = h < w ? h : w;
					
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutStakeout);
		
		// Removes any earlier drawing before adding a new one, so the layout holds at most one.
		if ( _drawStakeout != null ) {
			layout.removeView(_drawStakeout);
			_drawStakeout = null;
		}
	
		_drawStakeout = new DrawStakeout(this, canvasWH);
		_drawStakeout.setBackgroundColor(isBlackTheme() ? Color.BLACK : Color.WHITE);
		layout.addView(_drawStakeout);
		_drawStakeout.invalidate();//Force repaint
	}				 
}
