/*
 * Square view drawing the stakeout picture from state set by its setters; the setters only store
 * values, and the caller must request a redraw. Points are converted to the CWS grid by toGrid,
 * then placed by toScreen relative to the target, scaled so the outer circle equals _scale and
 * rotated by getRotation2. A tap cycles the orientation, saves it to SurveySettings, redraws and
 * notifies the listener.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.SelectedPoint;

import java.util.ArrayList;

/**
 * Square bull's eye of the stakeout screens: the target in the centre, circles at the scale, half
 * and quarter scale, the current position, the nearby job points and, for line stakeout, the
 * line. North up, course up or sun up; a tap switches the orientation and tells the listener.
 */
public class DrawStakeout extends View
{
	/**
	 * The mode selects the extras: the line is drawn only for LINE_STAKEOUT, and the height text
	 * only for SURFACE_STAKEOUT.
	 */
	public enum DrawStakeoutMode {POINT_STAKEOUT, LINE_STAKEOUT, SURFACE_STAKEOUT}

	public int _size;
	public DrawStakeoutMode _mode = DrawStakeoutMode.POINT_STAKEOUT;
	public SurveySettings.NorthType _courseUp = SurveySettings.NorthType.NORTH_UP;
	public OnCourseUpChangeListener _courseUpListener;

	// Target, line ends, position and points, all in CWS grid; null when unknown.
	public Coordinate _target, _line1, _line2, _position;
	public ArrayList<Coordinate> _points = new ArrayList<Coordinate>();
	/**
	 * Colours the position: 0 red, 1 to 3 orange, 4 and above green.
	 */
	public int _solutionType = 0;

	/**
	 * The course is in radians while the sun angles are in degrees; getRotation2 converts the
	 * azimuth.
	 */
	public double _course = Double.NaN;			// radians
	public double _sunAzimuth = Double.NaN;		// degrees
	public double _sunElevation = Double.NaN;	// degrees

	/**
	 * _scale sets the outer circle and _scale4 the inner one; the middle circle is always drawn at
	 * half the radius, so _scale2 only affects its label through _scale2Str.
	 */
	public double _scale = 10.0, _scale2 = 5.0, _scale4 = 2.5;
	public String _scaleStr = "", _scale2Str = "", _scale4Str = "";

	public boolean _hasDH = false;
	public String _dhText = "", _dhLabel = "";
	public int _dhColor = Color.LTGRAY;

	public Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawStakeout(Context context, int size)
	{
		super(context);
		_size = size;

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SurveySettings.NorthType[] types = SurveySettings.NorthType.values();
				// Moves to the next orientation and wraps from the last back to the first.
				setCourseUp(types[(_courseUp.ordinal() + 1) % types.length]);
				// Stored in the settings, so the choice is kept beyond this view.
				SurveySettings.getInstance()._stakeoutOrientation = _courseUp;
				invalidate();
				if(_courseUpListener != null)
					_courseUpListener.courseUpChanged();
			}
		});
	}

	public void setStakeoutMode(DrawStakeoutMode mode) { _mode = mode; }

	public void setCourseUp(SurveySettings.NorthType courseUp) { _courseUp = courseUp; }

	public void setOnCourseUpChangeListener(OnCourseUpChangeListener listener) { _courseUpListener = listener; }

	public void setTarget(SelectedPoint target) { _target = toGrid(target); }

	public void setTargetLine(SelectedPoint target, SelectedPoint line1, SelectedPoint line2)
	{
		_target = toGrid(target);
		_line1 = toGrid(line1);
		_line2 = toGrid(line2);
	}

	public void setPosition(int solutionType, Coordinate ccws)
	{
		_solutionType = solutionType;
		// A clone is kept, so later changes to the caller's coordinate do not move the marker.
		_position = ccws == null ? null : ccws.clone();
	}

	public void setNoPositionData()
	{
		_position = null;
		// The height text is hidden along with the position.
		_hasDH = false;
	}

	public void setCourse(double courseRad) { _course = courseRad; }

	public void setSunAzimuthAndElevation(double azimuthDeg, double elevationDeg)
	{
		_sunAzimuth = azimuthDeg;
		_sunElevation = elevationDeg;
	}

	public void setScales(double scale, double scale2, double scale4, String scaleStr, String scale2Str, String scale4Str)
	{
		_scale = scale;
		_scale2 = scale2;
		_scale4 = scale4;
		_scaleStr = scaleStr;
		_scale2Str = scale2Str;
		_scale4Str = scale4Str;
	}

	public void setPoints(ArrayList<SelectedPoint> points)
	{
		_points.clear();
		if(points != null)
			for(SelectedPoint p : points)
			{
				Coordinate c = toGrid(p);
				if(c != null)
					_points.add(c);
			}
	}

	public void setDH(double dh, String text, String label, int color)
	{
		// A NaN height hides the text, although the text, label and colour are still stored.
		_hasDH = !Double.isNaN(dh);
		_dhText = text;
		_dhLabel = label;
		_dhColor = color;
	}

	public Coordinate toGrid(SelectedPoint p)
	{
		// Returns null for a missing point, a missing coordinate or a failed grid conversion;
		// every caller skips nulls.
		if(p == null || p.cooordinate == null)
			return null;
		// Converted on a clone, so the SelectedPoint keeps its own coordinate.
		Coordinate c = p.cooordinate.clone();
		if(!ConvertAndFormat.getInstance().toCWSGrid(c))
			return null;
		return c;
	}

	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the smaller of the two resolved sizes for both sides, keeping the view square.
		int size = Math.min(resolveSize(_size, widthMeasureSpec), resolveSize(_size, heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	/** Rotation of the drawing, radians: 0 for north up, the course or the sun azimuth otherwise. */
	public double getRotation2()
	{
		// Falls back to north up when the chosen course or sun azimuth is NaN.
		if(_courseUp == SurveySettings.NorthType.COURSE_UP && !Double.isNaN(_course))
			return _course;
		if(_courseUp == SurveySettings.NorthType.SUN_UP && !Double.isNaN(_sunAzimuth))
			return Math.toRadians(_sunAzimuth);
		return 0.0;
	}

	/** Screen x, y of a grid point relative to the target, or null. */
	public float[] toScreen(Coordinate c, float cx, float cy, float radius)
	{
		// !(_scale > 0) also rejects NaN and zero, which would otherwise break the division below.
		if(c == null || _target == null || !(_scale > 0))
			return null;
		double dn = c.n() - _target.n();
		double de = c.e() - _target.e();
		double rot = getRotation2();
		// Rotates the offset by rot; at rot = π/2 a point 1 unit north (dn = 1, de = 0) gives x =
		// -1, y = 0, which is left of the centre.
		double x = de * Math.cos(rot) - dn * Math.sin(rot);
		double y = de * Math.sin(rot) + dn * Math.cos(rot);
		// Pixels per grid unit: with radius 200 and scale 10, k = 20, so a point 5 units north of
		// the target sits 100 px above the centre.
		double k = radius / _scale;
		return new float[] {(float)(cx + x * k), (float)(cy - y * k)};
	}

	@Override public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Falls back to the requested size before layout has given the view a width and height.
		float w = getWidth() > 0 ? getWidth() : _size;
		float h = getHeight() > 0 ? getHeight() : _size;
		float cx = w / 2, cy = h / 2;
		// Leaves a 10 px margin; the text size follows the radius but never drops below 12.
		float radius = Math.min(w, h) / 2 - 10;
		float textSize = Math.max(12, radius / 10);

		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(2);
		_paint.setColor(Color.GRAY);
		_paint.setTextSize(textSize);
		canvas.drawCircle(cx, cy, radius, _paint);
		canvas.drawCircle(cx, cy, radius / 2, _paint);
		// The inner circle sits at the fraction _scale4/_scale of the radius, for example 2.5/10 =
		// 0.25, and uses 0.25 when the scale is invalid.
		canvas.drawCircle(cx, cy, (float)(radius * (_scale > 0 ? _scale4 / _scale : 0.25)), _paint);
		canvas.drawLine(cx - radius, cy, cx + radius, cy, _paint);
		canvas.drawLine(cx, cy - radius, cx, cy + radius, _paint);

		_paint.setStyle(Paint.Style.FILL);
		canvas.drawText(_scaleStr, cx + 4, cy - radius + textSize, _paint);
		canvas.drawText(_scale2Str, cx + 4, cy - radius / 2 + textSize, _paint);
		canvas.drawText(_scale4Str, cx + 4, cy - (float)(radius * (_scale > 0 ? _scale4 / _scale : 0.25)) + textSize, _paint);

		// North mark, turned with the drawing.
		double rot = getRotation2();
		_paint.setColor(Color.RED);
		// At rot = 0 the N sits at the top of the outer circle; a rotation moves it around the rim
		// in the opposite direction.
		canvas.drawText("N", cx - (float)(Math.sin(rot) * radius) - textSize / 3, cy - (float)(Math.cos(rot) * radius) + textSize, _paint);

		_paint.setColor(Color.LTGRAY);
		for(Coordinate c : _points)
		{
			float[] p = toScreen(c, cx, cy, radius);
			if(p != null)
				canvas.drawCircle(p[0], p[1], 4, _paint);
		}

		if(_mode == DrawStakeoutMode.LINE_STAKEOUT)
		{
			float[] p1 = toScreen(_line1, cx, cy, radius);
			float[] p2 = toScreen(_line2, cx, cy, radius);
			if(p1 != null && p2 != null)
			{
				_paint.setColor(Color.BLUE);
				canvas.drawLine(p1[0], p1[1], p2[0], p2[1], _paint);
			}
		}

		// Target in the centre.
		_paint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, 6, _paint);

		float[] pos = toScreen(_position, cx, cy, radius);
		if(pos != null)
		{
			// Clamped to the square around the outer circle, so a far position stays visible on
			// the edge.
			pos[0] = Math.max(cx - radius, Math.min(cx + radius, pos[0]));
			pos[1] = Math.max(cy - radius, Math.min(cy + radius, pos[1]));
			// Green for solution type 4 and above, orange for 1 to 3, red for 0 or less.
			_paint.setColor(_solutionType >= 4 ? Color.GREEN : (_solutionType > 0 ? Color.rgb(255, 160, 0) : Color.RED));
			canvas.drawCircle(pos[0], pos[1], 10, _paint);
		}

		if(_mode == DrawStakeoutMode.SURFACE_STAKEOUT && _hasDH)
		{
			_paint.setColor(_dhColor);
			// Drawn at the bottom-left corner.
			canvas.drawText(_dhLabel + " " + _dhText, 10, h - 10, _paint);
		}
	}
}
