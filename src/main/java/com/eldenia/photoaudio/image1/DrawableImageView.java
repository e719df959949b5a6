/*
 * Shows an image that the user can draw on. setNewImage wraps a mutable bitmap in a Canvas, copies
 * the source image onto it and displays it. Touch events then draw connected line segments onto
 * that canvas in bitmap coordinates. Touches are ignored until setNewImage has run.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class DrawableImageView extends ImageView implements View.OnTouchListener {

	public Paint paint;
	public Matrix matrix;
	public Canvas canvas;
	/**
	 * Start point of the next segment; during a drag it moves to each new touch point.
	 */
	public float downx = 0, downy = 0, upx = 0, upy = 0;

	public DrawableImageView(Context context) {
		super(context);
		this.setOnTouchListener(this);
	}

	public DrawableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnTouchListener(this);
	}

	public DrawableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
	}

	public void setNewImage(Bitmap bitmap, Bitmap bmp) {
		// The Canvas draws into this bitmap, so it must be mutable.
		canvas = new Canvas(bitmap);

		paint = new Paint();
		// Default brush; the activity then replaces it with its stored color and width.
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(10);

		matrix = new Matrix();
		// The identity matrix copies the source unscaled at the top-left corner.
		canvas.drawBitmap(bmp, matrix, paint);
		this.setImageBitmap(bitmap);
	}
	
	public void setLineColor(int lineColor) {
		if (paint != null) {
			paint.setColor(lineColor);
		}
	}
	
	public void setLineWidth(int lineWidth) {
		if (paint != null) {
			paint.setStrokeWidth(lineWidth);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Nothing to draw on until an image has been set
		if (canvas == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down only records the start point; a tap with no movement draws a
			// zero-length segment when the finger lifts.
			downx = getPointerCoords(event)[0];
			downy = getPointerCoords(event)[1];

			break;
		case MotionEvent.ACTION_MOVE:
			upx = getPointerCoords(event)[0];
			upy = getPointerCoords(event)[1];

			canvas.drawLine(downx, downy, upx, upy, paint);
			invalidate();
			// Advancing the start point chains the segments into one continuous stroke.
			downx = upx;
			downy = upy;

			break;
		case MotionEvent.ACTION_UP:
			upx = getPointerCoords(event)[0];
			upy = getPointerCoords(event)[1];

			canvas.drawLine(downx, downy, upx, upy, paint);
			invalidate();

			break;
		default:
			break;
		}
		// Consuming every event keeps the MOVE and UP events arriving for this view.
		return true;
	}

	// Maps the touch position from view coordinates into bitmap coordinates
	public final float[] getPointerCoords(MotionEvent e) {
		final int index = e.getActionIndex();
		final float[] coords = new float[] { e.getX(index), e.getY(index) };
		Matrix matrix = new Matrix();
		// Inverting the image matrix maps view positions back into bitmap pixels; if the image is
		// shown at half scale, a touch at view x = 100 lands on bitmap x = 200. The scroll offset
		// is then added.
		getImageMatrix().invert(matrix);
		matrix.postTranslate(getScrollX(), getScrollY());
		matrix.mapPoints(coords);
		return coords;

	}

}
