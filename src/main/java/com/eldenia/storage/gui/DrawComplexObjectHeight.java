/*
 * Turns the point list into pairs of cumulative grid distance and altitude in computeProfile, then
 * scales them into the view with a 15 px margin. Points are joined with a path and marked with
 * circles and labels, and the axes are drawn last. setPoints swaps the list, and onDraw reads it,
 * under the same lock object, so the list is not replaced in the middle of a draw.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.PointMapItem;

import java.util.List;

/**
 * Height profile of the points, the companion of DrawComplexObjectPlain: horizontal axis the
 * distance along the object (grid east/north), vertical axis the height. Each point gets a circle
 * and its 1-based label.
 */
public class DrawComplexObjectHeight extends View {
	public Paint 			 _paint;
	public List<PointMapItem> _points;
	public Rect               _rcBounds = new Rect();
	public Rect               _rcTextBounds = new Rect();
	/**
	 * A new String is a distinct object, so this lock is not shared with any other code that locks
	 * an interned "mutex" literal.
	 */
	public String             _pointsMutex = new String("mutex");
	public boolean            _isViewAsArc = false;

	public DrawComplexObjectHeight(Context context) {
		super(context);
		init(context);
	}

	public DrawComplexObjectHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DrawComplexObjectHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		_paint = new Paint();
		_paint.setColor(ThemeUtils.isBlackTheme()?Color.WHITE:Color.BLACK);
	}

	public void setPoints(List<PointMapItem> points) {
		synchronized(_pointsMutex) {
			_points = points;
		}
	}

	public void setIsViewAsArc(boolean isViewAsArc) {
		_isViewAsArc = isViewAsArc;
	}

	/**
	 * Distance along the object and height of each point that converts to grid; a point that
	 * fails conversion gets NaN.
	 */
	public double[][] computeProfile() {
		// A null list yields an empty profile, so nothing but the axes gets drawn.
		int n = _points == null ? 0 : _points.size();
		double[][] dh = new double[n][2];
		ConvertAndFormat fmt = ConvertAndFormat.getInstance();
		double dist = 0., prevE = 0., prevN = 0.;
		boolean hasPrev = false;
		for (int i = 0; i < n; ++i) {
			Coordinate crd = _points.get(i).getCoordinateClone();
			// A point that cannot be converted is marked NaN and does not advance the distance, so
			// the next valid point is measured from the last valid one: A(0,0), B failed, C(3,4)
			// gives C a distance of 5.
			if (crd == null || !fmt.toCWSGrid(crd)) {
				dh[i][0] = dh[i][1] = Double.NaN;
				continue;
			}
			// The first valid point starts at distance 0.
			if (hasPrev) {
				dist += Math.sqrt((crd.e()-prevE)*(crd.e()-prevE) + (crd.n()-prevN)*(crd.n()-prevN));
			}
			prevE = crd.e();
			prevN = crd.n();
			hasPrev = true;
			dh[i][0] = dist;
			dh[i][1] = crd.alt();
		}
		return dh;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(_rcBounds);

		int bgColor = (ThemeUtils.isBlackTheme())?Color.BLACK:Color.WHITE;
		int fontColor = (ThemeUtils.isBlackTheme())?Color.WHITE:Color.BLACK;
		_paint.setColor(bgColor);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);
		_paint.setTextSize(18.f);

		synchronized(_pointsMutex) {
			double[][] dh = computeProfile();
			// Starting at the extremes means the first valid point sets both minH and maxH.
			double maxD = 0., minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
			for (double[] p : dh) {
				if (Double.isNaN(p[0])) continue;
				maxD = Math.max(maxD, p[0]);
				minH = Math.min(minH, p[1]);
				maxH = Math.max(maxH, p[1]);
			}
			// 15 px margin on every side; an axis spanning 0.0001 or less keeps scale 1.0.
			double scaleX = maxD > 0.0001 ? (_rcBounds.width()-30)/maxD : 1.0;
			// For example, a height of 230 px and a span of 2 give 100 px per unit of height; a
			// flat profile keeps scale 1 and sits on the bottom margin.
			double scaleY = (maxH-minH) > 0.0001 ? (_rcBounds.height()-30)/(maxH-minH) : 1.0;
			Path path = new Path();
			boolean first = true;
			for (int i = 0; i < dh.length; ++i) {
				if (Double.isNaN(dh[i][0])) continue;
				float x = (float)(_rcBounds.left + 15 + scaleX*dh[i][0]);
				// Screen y grows downward, so the height is subtracted from the bottom; the lowest
				// point sits 15 px above the bottom edge.
				float y = (float)(_rcBounds.bottom - 15 - scaleY*(dh[i][1]-minH));
				if (first) path.moveTo(x, y); else path.lineTo(x, y);
				first = false;

				_paint.setStyle(Paint.Style.FILL_AND_STROKE);
				_paint.setColor(Color.GRAY);
				canvas.drawCircle(x, y, 12.f, _paint);
				_paint.setColor(fontColor);
				// The label is the list position plus one, so skipped NaN points leave gaps in the
				// numbering.
				String s = ""+(i+1);
				_paint.getTextBounds(s, 0, s.length(), _rcTextBounds);
				canvas.drawText(s, x+12.f+1.f, y, _paint);
			}
			_paint.setColor(fontColor);
			_paint.setStrokeWidth(5.f);
			_paint.setStyle(Paint.Style.STROKE);
			// Stroked after the circles, so the profile line is drawn over them.
			canvas.drawPath(path, _paint);
		}

		_paint.setStrokeWidth(3.f);
		// Both axes lie 5 px inside the left and bottom edges and reuse the stroke style left by
		// the path.
		canvas.drawLine(_rcBounds.left+5, _rcBounds.bottom, _rcBounds.left+5, _rcBounds.top, _paint);
		canvas.drawLine(_rcBounds.left, _rcBounds.bottom-5, _rcBounds.right, _rcBounds.bottom-5, _paint);
		_paint.setStyle(Paint.Style.FILL);
		canvas.drawText("H", _rcBounds.left+12, _rcBounds.top+20, _paint);
	}
}
