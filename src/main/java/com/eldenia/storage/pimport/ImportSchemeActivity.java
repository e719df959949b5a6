/*
 * Builds a drag-and-drop list of the public field names of TSPoint, one TextView label per field,
 * inside firstLayout, and lets the user move labels within or between firstLayout and
 * secondLayout. onTouch starts a drag that carries the touched label as local state and hides it.
 * onDrag on the target layout moves that label under the drop point, and the drag-ended event
 * makes it visible again even when the drop lands nowhere.
 */
package com.eldenia.storage.pimport;

import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.storage.R;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.JavadActivity;

import java.lang.reflect.Field;

public class ImportSchemeActivity extends JavadActivity implements View.OnTouchListener, View.OnDragListener{
	
	public final static String 	LOGCAT = null;


    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_schemeimport);
		
		TSPoint tp = new TSPoint();
		
		// getFields returns only public fields, including inherited ones, and Java guarantees no
		// order, so the initial label order can vary.
		Field[] fields = TSPoint.class.getFields();
		for (Field f : fields) {
			Log.d("Field", f.getName() );
			TextView tv = new TextView(this);
			tv.setText(f.getName() );
			tv.setOnTouchListener(this);
			tv.setTextSize(16);
			// The alpha byte is zero, so the background is fully transparent.
			tv.setBackgroundColor(0x00ffffff);
			int px = 2;
			tv.setPadding(px, px, px, px);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int pxm = 3;
			lp.setMargins(pxm, pxm, pxm, pxm);
			tv.setLayoutParams(lp);
			
			LinearLayout firstLayout = (LinearLayout) findViewById(R.id.firstLayout);
	        firstLayout.addView(tv);
		}
		

		// Both layouts need a drag listener to receive drop events for labels dragged from either
		// one.
		findViewById(R.id.firstLayout).setOnDragListener(this);
		findViewById(R.id.secondLayout).setOnDragListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			// The label itself is passed as local state; ACTION_DROP and ACTION_DRAG_ENDED read it
			// back from the event.
			v.startDrag(null, shadowBuilder, v, 0);
			// The original is hidden while only the shadow moves, so it does not appear twice.
			v.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onDrag(View layoutview, DragEvent motionEvent) {
		int action = motionEvent.getAction();
		
		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				Log.d(LOGCAT, "Drag event started");
				break;
			
			case DragEvent.ACTION_DRAG_ENTERED:
				Log.d(LOGCAT, "Drag event entered into " + layoutview.toString());
				break;
			
			case DragEvent.ACTION_DRAG_EXITED:
				Log.d(LOGCAT, "Drag event exited from " + layoutview.toString());
				break;
			
			case DragEvent.ACTION_DROP:
				Log.d(LOGCAT, "Dropped");
				View view = (View) motionEvent.getLocalState();                         
				ViewGroup owner = (ViewGroup) view.getParent();   
				// The label must leave its old parent first, because addView rejects a view that
				// already has a parent.
				owner.removeView(view);
				
				int itemCount = 0;
				
				LinearLayout container = (LinearLayout) layoutview;
				// The default index is the child count, so a drop below every child appends; it is
				// read after the removal, so a label dropped back into its own layout is not
				// counted.
				itemCount = container.getChildCount();
                
				// insert before the first child whose cumulative height passes the drop point
				int yPos = 0;
				// For example, with child heights 40, 40, 40 and a drop at y=55, yPos becomes 40
				// (not passed), then 80 (passed), so the label is inserted at index 1; margins are
				// not added into yPos.
				for (int i=0; i< container.getChildCount(); i++) {
					View viewTmp = container.getChildAt(i);
					yPos += viewTmp.getHeight();
					
					float yMotion = motionEvent.getY();
					
					if (motionEvent.getY() < yPos) {
						itemCount = i;
						break;
					}
						
					
				}
				
				container.addView(view, itemCount);		                                
				view.setVisibility(View.VISIBLE); 
				break;
			
			// Every listener that returned true for ACTION_DRAG_STARTED gets this, so a label
			// dropped outside any layout is shown again in place.
			case DragEvent.ACTION_DRAG_ENDED:
				Log.d(LOGCAT, "Drag ended");
				((View) motionEvent.getLocalState()).setVisibility(View.VISIBLE);
				
				break;
			
			default: break;
		}
		// Returning true for every action, including ACTION_DRAG_STARTED, keeps both layouts
		// receiving the rest of the drag's events.
		return true;

	}
}
