/*
 * A TableLayout that paints red vertical marker pairs over its children at the x positions in
 * delimArray, and labels each pair with its position divided by symbolWidth, rounded to a
 * character column. setLinePosition moves the last marker, createNewLine appends one and
 * deleteLine drops the last one, each followed by a redraw. getDelimiterValues turns the markers
 * into the same column numbers the labels show.
 */
package com.eldenia.stringparcer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ImportTableLayout extends TableLayout {

	
	public Paint paint;
	public ArrayList<Float> delimArray = new ArrayList<Float>();
	public int w = 2;
	/**
	 * Kept at 19 by the one-argument constructor; the attribute constructor replaces it with the
	 * measured width of "1" in a monospace TextView font.
	 */
	public float symbolWidth = 19;
	public float scale;
	
	
	public ImportTableLayout(Context context) {
		super(context);
		
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		// Change to scale-independent pixels according to screen density
		scale = getContext().getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * scale);
	}
	
	public ImportTableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		

		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(2);
		// Change to scale-independent pixels according to screen density
		scale = getContext().getResources().getDisplayMetrics().density;
	    paint.setTextSize(14 * scale);
		
	    TextView tv  = new TextView(context);
	    tv.setTypeface(Typeface.MONOSPACE);
	    Paint p = tv.getPaint();
		symbolWidth = p.measureText("1");
	}
	
	
	@Override
		public void onDraw (Canvas canvas) {
			super.onDraw(canvas);
		}

	@Override
	public void dispatchDraw (Canvas canvas) {
		
		// Drawing after super puts the markers on top of the table's children.
		super.dispatchDraw(canvas);
		
		for ( Float pos : delimArray ) {
			canvas.drawLine(pos - w, 0, pos - w, canvas.getHeight(), paint);
			canvas.drawLine(pos + w, 0, pos + w, canvas.getHeight(), paint);
			// For example, pos 95 with symbolWidth 19 draws the label "5" at x=97 and y=20*scale.
			canvas.drawText(String.valueOf(Math.round(pos / symbolWidth)), pos.floatValue() + w, 20 * scale, paint);
		}
	}

	public void setLinePosition(float pos) {
		
		// On an empty list nothing is removed, so the first call behaves like createNewLine.
		if (delimArray.size() > 0 ) {
			delimArray.remove(delimArray.size() - 1);
		}		
		
		delimArray.add(pos);
		invalidate();
	}
	
	public void createNewLine(float pos) {
		delimArray.add(pos);
		invalidate();
	}
	
	public void deleteLine() {
		if (delimArray.size() > 0 ) {
			delimArray.remove(delimArray.size() - 1);
			invalidate();
		}
	}
	
	@Override
	public void removeAllViews ()  {
		super.removeAllViews();
		
		// Markers are cleared together with the rows, since they refer to the old content.
		delimArray.clear();
	}

	public ArrayList<Integer> getDelimiterValues() {
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		
		for ( Float pos : delimArray ) {
			// Uses the same rounding as the drawn labels, so the returned columns match what the
			// user sees.
			retVal.add(Math.round(pos / symbolWidth));
		}
		
		return retVal;
	}
}
