/*
 * Round color swatch view: a grey outline ring with a translucent filled circle in the chosen
 * color.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorButton extends View {
	public int btnColor = 0xffff0000;
	public Paint paint = new Paint();

	public ColorButton(Context context) {
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public ColorButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	/**
	 * Stores the color and invalidates the view so onDraw repaints the swatch.
	 */
	public void setColor(int c) {
		btnColor = c;
		invalidate();
	}

	public int getColor() {
		return btnColor;
	}
	
	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		
		paint.setColor(Color.rgb(130, 130, 130));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(3);
		// For a 100-pixel-wide view, the ring radius is 40 and the filled circle's radius is
		// 31.25.
		c.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 2.5), paint);
		paint.setColor(btnColor);
		// This alpha replaces the color's own alpha. A color of 0 leaves only the grey ring.
		paint.setAlpha(200);
		paint.setStyle(Paint.Style.FILL);
		if (btnColor != 0)
			c.drawCircle(getWidth() / 2, getHeight() / 2, (float) (getWidth() / 3.2), paint);
	}
}
