/*
 * Plots values taken by compass course as rays fanning out from the bottom centre of the view
 * across a half circle. setValue stores a value in one of 180 slots covering courses 270 to 360
 * and 0 to 89. clearValues resets every slot to NaN, meaning no data. onDraw finds the min and max
 * of the filled slots and scales each ray between zero length and the view height. The slot array
 * is shared between the setters and onDraw under _valueMutex.
 */
package com.eldenia.smarttip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldenia.utils.ThemeUtils;

public class DrawSmartTipCource extends ImageView {

	public Context _context;
	public Paint _paint;

	public Rect _rcBounds = new Rect();

	/**
	 * Lock object shared by clearValues, setValue and onDraw.
	 */
	public String _valueMutex = new String("");

	/**
	 * Slot i holds course i + 270 for i below 90 and course i - 90 from 90 up. NaN marks a slot
	 * with no value, and such slots are not drawn.
	 */
	public double _values[];
	public float _R;

	public boolean _isLandscape;

	
	public DrawSmartTipCource(Context context, AttributeSet attrs) {
		super(context, attrs);

		_paint = new Paint();
		init(context);
	}

	public DrawSmartTipCource(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		_paint = new Paint();
		init(context);
	}

	public void init(Context context) {
		_context = context;

		int size = Resources.getSystem().getDisplayMetrics().widthPixels;
		int heigth = Resources.getSystem().getDisplayMetrics().heightPixels;
		if (size < heigth) {
			_isLandscape = false;

		} else {
			_isLandscape = true;

		}
		// Half of the smaller screen dimension; onDraw overwrites _R with the view height before
		// using it.
		_R = (size < heigth ? (size/2) : (heigth/2));

		
		clearValues();
	}

	/**
	 * Replaces the array rather than refilling it, and does so under the lock, so onDraw never
	 * sees a half-cleared set.
	 */
	public void clearValues() {

		synchronized (_valueMutex) {
			_values = new double[180];

			for (int i = 0; i < 180; ++i)
				_values[i] = Double.NaN;
		}
	}

	public void setValue(int cource, double value) {

		synchronized (_valueMutex) {
			// Courses 270..360 and 0..89 map onto the 180 half-circle slots
			if (cource >= 270 && cource <= 360)
				_values[cource - 270] = value;

			// Course 0 and course 360 both write slot 90. Courses from 90 to 269, and any outside
			// 0 to 360, are ignored.
			if (cource >= 0 && cource < 90)
				_values[cource + 90] = value;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.getClipBounds(_rcBounds);

		boolean isDarkTheme = ThemeUtils.isBlackTheme();
		_paint.setColor(isDarkTheme ? Color.BLACK : Color.WHITE);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);

		float width = _rcBounds.width();
		// The full view height is the longest ray, measured from the middle of the bottom edge.
		_R = _rcBounds.height();
		
		float x0 = (_rcBounds.left + _rcBounds.right) / 2.0f;
		float y0 = _rcBounds.bottom;

		
		_paint.setColor(Color.GREEN);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setStrokeWidth(8);

		synchronized (_valueMutex) {

			double minValue = 0;
			double maxValue = 0;
			// Stays true until the first non-NaN slot. That slot then sets both min and max
			// directly, so the starting zeros never count; if every slot is NaN, nothing is drawn.
			boolean minmaxInit = true;

			for (int i = 0; i < 180; ++i) {
				if (!Double.isNaN(_values[i])) {
					if (_values[i] < minValue || minmaxInit)
						minValue = _values[i];

					if (_values[i] > maxValue || minmaxInit)
						maxValue = _values[i];

					minmaxInit = false;
				}
			}

			if (!minmaxInit) {
				
				for (int i = 0; i < 180; ++i) {

					double value = _values[i];
					if (!Double.isNaN(value)) {

						// The smallest value gets a zero-length ray and the largest reaches the
						// full view height; if all values are equal, every ray reaches it.
						final double prc = (maxValue > minValue) ? (value - minValue) / (maxValue - minValue) : 1.0;

						float radius = (float) (_R * prc);

						// Slot i is drawn at 180 - i degrees. Slot 0 (course 270) points left,
						// slot 90 (course 0) points straight up, and slot 179 (course 89) points 1
						// degree above the right.
						float x = (float) (x0 + radius * Math.cos((float) ((180 - i) * Math.PI / 180.)));
						float y = (float) (y0 - radius * Math.sin((float) ((180 - i) * Math.PI / 180.)));

						
						canvas.drawLine(x0, y0, x, y, _paint);

					}
				}

			}
		}
	}

}
