/*
 * Draws a round color swatch. It fills a circle in its color at alpha 200, and when selected it
 * adds a grey ring around that circle. The color comes from the pick_color2 styled attribute or
 * from setColor, and both setters trigger a redraw.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.photoaudio.R;

public class ColorView extends View {

	public int btnColor = Color.BLUE;
	public boolean selected = false;
	public Paint _paint = new Paint();
	
	public ColorView(Context context) {
		super(context);
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ColorView2, 0, 0);
		try {
			// Falls back to Color.BLUE when the layout gives no pick_color2 value.
			btnColor = a.getInteger(R.styleable.ColorView2_pick_color2, Color.BLUE);
			invalidate();

		} finally {
			a.recycle();
		}
	}
	
	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setColor(int color) {
		btnColor = color;
		invalidate();
	}
	
	public int getColor() {
		return btnColor;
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
		_paint.setStrokeWidth(3.0f);
		
		if (selected) {
			// Ring radius is width/2.5 and swatch radius is width/3.2, so the ring sits outside
			// the fill; for a width of 100 that is 40 against 31.25.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.5), _paint);
		}
		
		_paint.setColor(btnColor);
		// setColor replaces all four ARGB channels, so the alpha must be applied after it or it
		// would be lost.
		_paint.setAlpha(200);
		_paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 3.2), _paint);
	}
}
