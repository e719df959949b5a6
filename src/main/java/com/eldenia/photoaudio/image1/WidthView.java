/*
 * Draws a line width option. It draws a horizontal line across its middle at its line width and
 * color, and when selected a 10 px frame around its bounds. The width comes from the pick_width2
 * styled attribute or from setLineWidth, and the activity reads it back with getLineWidth.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.photoaudio.R;

public class WidthView extends View {

	public int _btnLineColor = Color.BLUE;
	public int _btnLineWidth = 10;
	public boolean selected = false;
	public Paint _paint = new Paint();
	public Rect _rc = new Rect();
	
	public WidthView(Context context) {
		super(context);
	}
	
	public WidthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WidthView2, 0, 0);
		try {
			// Falls back to 10 when the layout gives no pick_width2 value.
			_btnLineWidth = a.getInteger(R.styleable.WidthView2_pick_width2, 10);
			invalidate();

		} finally {
			a.recycle();
		}
	}
	
	public WidthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setLineColor(int color) {
		_btnLineColor = color;
		invalidate();
	}
	
	public void setLineWidth(int lineWidth) {
		_btnLineWidth = lineWidth;
		invalidate();
	}
	
	public int getLineWidth() {
		return _btnLineWidth;
	}
	
	@Override
	public void setSelected(boolean value) {
		selected = value;
		invalidate();
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		_paint.setColor(Color.rgb(130 , 130 , 130));
		_paint.setAntiAlias(true);
		_paint.setDither(true);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(_btnLineColor);
		
		if (selected) {
			_rc.left = 0;
			_rc.top = 0;
			_rc.right = getWidth();
			_rc.bottom = getHeight();
			// A stroke straddles the rectangle edges, so about half of the 10 px frame falls
			// outside the view and is clipped.
			_paint.setStrokeWidth(10);
			canvas.drawRect(_rc, _paint);
		}
		
		_paint.setStrokeWidth(_btnLineWidth);
		// The sample line runs the full width at the vertical middle, using integer division of
		// the height.
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, _paint);
	}
}
