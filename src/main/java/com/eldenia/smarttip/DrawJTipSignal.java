/*
 * Draws a horizontal gauge for a single magnitude: a filled bar runs from a reference value to the
 * current value, inside a min/max range that is spread across the view width. Callers feed values
 * through setMags, which replaces all four at once, or setMag, which seeds the state on its first
 * call and then only widens the range. resetMag makes the next setMag reseed. The setters and
 * onDraw share the four magnitudes under _magMutex. Each setter ends with invalidate, so onDraw
 * maps the values to pixels, picks a bar colour from COLORS and prints the min, max, reference and
 * current values as text.
 */
package com.eldenia.smarttip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.utils.ThemeUtils;

public class DrawJTipSignal extends View {

	public Context _context;
	public Paint _paint;

	public Rect _rcBounds = new Rect();
	public Rect _rcAllGraphBounds = new Rect();
	public RectF _rcGraphBounds = new RectF();
	public RectF _rc0BarBounds = new RectF();
	public Rect _rcTextBounds = new Rect();

	/**
	 * _mag is the current value and _0Mag is the reference the bar starts from; _minMag and
	 * _maxMag are the values placed at the left and right edges.
	 */
	public double _mag;
	public double _0Mag;
	public double _minMag;
	public double _maxMag;

	/**
	 * Lock object shared by the setters and the pixel mapping in onDraw, so the four magnitudes
	 * change and are read together.
	 */
	public String _magMutex = new String("mutex");
	/**
	 * Stays false until a value arrives; while it is false, setMag seeds every magnitude and
	 * onDraw skips the text labels.
	 */
	public boolean _magInit = false;

	
	public DrawJTipSignal(Context context) {
		super(context);

		init(context);
	}

	public DrawJTipSignal(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public DrawJTipSignal(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}

	public void init(Context context) {
		_context = context;

		int color = Color.BLACK;

		_paint = new Paint();

		boolean isDarkTheme = ThemeUtils.isBlackTheme();
		if (isDarkTheme) {
			color = Color.WHITE;

		} else {
			color = Color.BLACK;
		}
		_paint.setColor(color);

		
		_magInit = false;

	}

	
	/**
	 * Replaces the range and reference as given, without comparing them to the current value, and
	 * marks the state initialised before asking for a redraw.
	 */
	public void setMags(double mag, double mag0, double minMag, double maxMag) {

		synchronized (_magMutex) {
			_mag = mag;
			_0Mag = mag0;
			_minMag = minMag;
			_maxMag = maxMag;

			_magInit = true;
		}

		invalidate();
	}

	/**
	 * The first call after init or reset makes the value the reference, minimum and maximum at
	 * once. Later calls only push min or max outward, so the range never shrinks. Example: seed
	 * 10, then 4 gives min 4, max 10 and reference 10.
	 */
	public void setMag(double mag) {

		synchronized (_magMutex) {
			_mag = mag;
			if (_magInit) {
				if (_mag < _minMag) {
					_minMag = _mag;
				}

				if (_mag > _maxMag) {
					_maxMag = _mag;
				}
			} else {
				_0Mag = _mag;
				_maxMag = _mag;
				_minMag = _mag;

				_magInit = true;
			}
		}

		invalidate();
	}

	/**
	 * Clears only the flag, so the old values are still drawn until the next setMag reseeds them.
	 */
	public void resetMag() {
		_magInit = false;
		invalidate();
	}

	/**
	 * Returns the smaller of the system display's width and height in pixels, whatever the current
	 * orientation.
	 */
	public static int getScreenSize() {
		if (Resources.getSystem().getDisplayMetrics().widthPixels < Resources.getSystem().getDisplayMetrics().heightPixels) {
			return Resources.getSystem().getDisplayMetrics().widthPixels;
		} else {
			return Resources.getSystem().getDisplayMetrics().heightPixels;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.getClipBounds(_rcBounds);

		
		int backColor = Color.WHITE;
		int foreColor = Color.BLACK;

		boolean isDarkTheme = ThemeUtils.isBlackTheme();
		if (isDarkTheme) {
			backColor = Color.BLACK;
			foreColor = Color.WHITE;
		} else {
			backColor = Color.WHITE;
			foreColor = Color.BLACK;
		}

		_paint.setColor(backColor);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);

		
		_paint.setColor(foreColor);
		_paint.setStyle(Paint.Style.STROKE);
		// The outline is inset by 2 px on every side, and the bar and reference marker take their
		// height from it.
		_rcAllGraphBounds.left = _rcBounds.left + 2;
		_rcAllGraphBounds.right = _rcBounds.right - 2;
		_rcAllGraphBounds.top = _rcBounds.top + 2;
		_rcAllGraphBounds.bottom = _rcBounds.bottom - 2;

		canvas.drawRect(_rcAllGraphBounds, _paint);

		
		float pix0 = 0;
		double magPrc = 0;
		float pixMag = 0;

		synchronized (_magMutex) {
			// Example: width 400, min 0, max 100, reference 25, mag 75 gives pix0 = 100 and magPrc
			// = 0.5, so pixMag = 200 + 100 = 300.
			final double magRng = _maxMag - _minMag;
			// When the range is 0.0001 or less, pix0, pixMag and magPrc stay 0, which gives a
			// zero-width bar and a marker at the left edge.
			if (magRng > 0.0001) {
				final double mag0Prc = (_0Mag - _minMag) / magRng;

				pix0 = (float) (_rcBounds.width() * mag0Prc);

				magPrc = (_mag - _0Mag) / (_maxMag - _minMag);

				pixMag = (float) (_rcBounds.width() * magPrc);

				pixMag += pix0;
			}
		}

		// Left and right are ordered so the bar still has positive width when the current value is
		// below the reference.
		_rcGraphBounds.left = (pix0 < pixMag ? pix0 : pixMag);

		_rcGraphBounds.right = (pix0 > pixMag ? pix0 : pixMag);

		_rcGraphBounds.top = _rcAllGraphBounds.top;

		_rcGraphBounds.bottom = _rcAllGraphBounds.bottom;

		
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// The fraction of the range above the reference picks one of the 12 colours, clamped to
		// the last. For example, 0.5 gives index 6. Values below the reference are light grey.
		if (magPrc >= 0) {
			_paint.setColor(COLORS[Math.min((int) (COLORS.length * magPrc), COLORS.length - 1)]);
		} else {
			_paint.setColor(Color.LTGRAY);
		}

		canvas.drawRect(_rcGraphBounds, _paint);

		
		// A 4 px wide marker is centred on the reference position.
		_rc0BarBounds.left = pix0 - 2;
		_rc0BarBounds.right = pix0 + 2;
		_rc0BarBounds.top = _rcAllGraphBounds.top;
		_rc0BarBounds.bottom = _rcAllGraphBounds.bottom;

		_paint.setColor(foreColor);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rc0BarBounds, _paint);

		
		// Each label sits below the vertical centre by its own text height: min at the left, max
		// flush right, the reference centred on its marker, and the current value larger in the
		// middle.
		if (_magInit) {
			_paint.setColor(foreColor);
			_paint.setTextSize(20.0f);
			String txt = String.format("%.0f", _minMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.left, (float) _rcBounds.centerY() + _rcTextBounds.height(), _paint);

			txt = String.format("%.0f", _maxMag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.right - _rcTextBounds.width(), (float) _rcBounds.centerY() + _rcTextBounds.height(), _paint);

			txt = String.format("%.0f", _0Mag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, pix0 - _rcTextBounds.width() / 2, (float) _rcBounds.centerY() + _rcTextBounds.height(), _paint);


			_paint.setTextSize(25.0f);
			txt = String.format("%.0f", _mag);
			_paint.getTextBounds(txt, 0, txt.length(), _rcTextBounds);
			canvas.drawText(txt, _rcBounds.centerX() - _rcTextBounds.width() / 2, (float) _rcBounds.centerY() + _rcTextBounds.height(), _paint);
		}

	}

	// Bar colours: green, then yellow, then red shades
	public int[] COLORS = {  
	Color.rgb(0, 64, 0),
			Color.rgb(0, 128, 0),
			Color.rgb(0, 192, 0),
			Color.rgb(0, 255, 0),
			Color.rgb(64, 64, 0),
			Color.rgb(128, 128, 0),
			Color.rgb(192, 192, 0),
			Color.rgb(255, 255, 0),
			Color.rgb(64, 0, 0),
			Color.rgb(128, 0, 0),
			Color.rgb(192, 0, 0),
			Color.rgb(255, 0, 0),
	};

}
