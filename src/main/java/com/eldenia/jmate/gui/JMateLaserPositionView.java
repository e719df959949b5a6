/*
 * Draws a crosshair of two 3-pixel lines through _laserPosition: one horizontal line spanning the
 * view's width and one vertical line spanning its height. When the field is null, only the base
 * view is drawn. Nothing here triggers a redraw when the field changes.
 */
package com.eldenia.jmate.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class JMateLaserPositionView extends View
{
	public JMateLaserPositionView(Context context)
	{
		super(context);
	}

	public JMateLaserPositionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public JMateLaserPositionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (_laserPosition != null)
		{
			// ARGB 0xff0000ff is opaque blue.
			int defColor = 0xff0000ff;
			Paint paint = new Paint();
			paint.setColor(defColor);
			
			paint.setStrokeWidth(3);
			paint.setStyle(Style.STROKE);
			canvas.drawLine(0, _laserPosition.y, this.getWidth(), _laserPosition.y, paint);
			canvas.drawLine(_laserPosition.x, 0, _laserPosition.x, this.getHeight(), paint);
		}
	}
	
	public Point _laserPosition; //Controls current position of laser pointers
}
