/*
 * Draws a list of map points as a scaled, north-up plan inside this view, with a gray numbered
 * marker at each point, a path through the points made of straight lines or arcs, and N/E axis
 * arrows along the left and bottom edges. setPoints swaps the list under _pointsMutex and sets
 * _shouldRecompute. onDraw first copies the clip bounds into _rcBounds, then lazily runs
 * computeScaleAndCenter, so the fit always uses the current view size. Each point is converted to
 * the grid with toCWSGrid, then mapped to pixels by convertCoordinateToScreen using the shared
 * _scale, _centerN and _centerE.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.PointMapItem;

import java.util.List;

public class DrawComplexObjectPlain extends View {
	public Context	 	   _context;
	public Paint 			 _paint;
	public List<PointMapItem> _points;
	public Rect               _rcBounds = new Rect();
	public Rect               _rcGraphBounds = new Rect();
	public Rect               _rcTextBounds = new Rect();
	/**
	 * Created with new String, so the lock is an object of its own and not the interned "mutex"
	 * literal that other code could also lock on.
	 */
	public String             _pointsMutex = new String("mutex");
	public double             _scale = 1.0;
	public double             _centerN = 0.0;
	public double             _centerE = 0.0;
	/**
	 * Set by setPoints and cleared by onDraw, so the scale is recomputed once per new list, at the
	 * next draw.
	 */
	public boolean            _shouldRecompute = false;
	public boolean            _isViewAsArc = false;
	/**
	 * Reused for every conversion to avoid allocations in onDraw; callers must copy its x and y
	 * before the next call overwrites them.
	 */
	public PointF             _pf = new PointF();
	public PointF             _interpolation = new PointF();
	
	public DrawComplexObjectPlain(Context context) {
		super(context);

		init(context);
	}

	public DrawComplexObjectPlain(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public DrawComplexObjectPlain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public void init(Context context) {
		_context = context;

		_paint = new Paint();
		_paint.setColor(ThemeUtils.isBlackTheme()?Color.WHITE:Color.BLACK);
	}
	
	public void setPoints(List<PointMapItem> points) {
		synchronized(_pointsMutex) {
			_points = points;
			
			_shouldRecompute = true;
		}		
	}
	
	/**
	 * Fits the grid bounding box of the points into _rcBounds with a 15 px margin per side,
	 * keeping one scale for both axes. Example: a 630x430 view and points spanning 100 north by
	 * 200 east give scaleY 400/100 = 4 and scaleX 600/200 = 3, so _scale is 3 and both extents
	 * fit.
	 */
	public void computeScaleAndCenter() {
		_scale = 1.0;
		_centerN = 0.0;		
		_centerE = 0.0;		

		Boundary bounds = new Boundary();
		if (_points!=null) {
			ConvertAndFormat fmt = ConvertAndFormat.getInstance();
			for(int i=0; i<_points.size(); ++i) {
				Coordinate crd = _points.get(i).getCoordinateClone();
				
				if (crd!=null) {
					// Only points whose conversion to the grid succeeds count toward the bounds;
					// the same test in onDraw skips the same points.
					if (fmt.toCWSGrid(crd)) {
						bounds.addPoint(crd.n(), crd.e(), crd.alt());
					}
				}
			}
		}
		
		_centerN = (bounds.getMaxLat()+bounds.getMinLat()) / 2;
		_centerE = (bounds.getMaxLon()+bounds.getMinLon()) / 2;
		double scaleY = 1.0;
		double scaleX = 1.0;
		double height = bounds.getMaxLat() - bounds.getMinLat();
		double width = bounds.getMaxLon() - bounds.getMinLon();
		
		// A span of 0.0001 or less (one point, or points on one grid line) keeps that axis at 1.0,
		// so the result is then never above 1.0.
		if (Math.abs(height)>0.0001 && _rcBounds!=null) {
			scaleY = (double)(_rcBounds.height()-30)/height;
		}
		if (Math.abs(width)>0.0001) {
			if (_rcBounds!=null) {
				scaleX = (double)(_rcBounds.width()-30)/width;
			}
		}
		
		_scale = (scaleX<scaleY)?scaleX:scaleY;
	}
	
    /**
     * Smaller of the display's pixel width and height, read from the system resources rather than
     * this view's size.
     */
    public static int getScreenSize() {
        int W = Resources.getSystem().getDisplayMetrics().widthPixels;
        int H = Resources.getSystem().getDisplayMetrics().heightPixels;
    	
        return (W<H)?W:H;
    }	
	
	public PointF convertCoordinateToScreen(Coordinate crd) {
		if (_pf==null) {
			return null;
		}
		if (_rcBounds==null) {
			return null;
		}
		if (crd==null) {
			return null;
		}
		
		// Offsets from the fit center, scaled; screen y grows downward, so the north offset is
		// subtracted to put north up.
		double dy = _scale*(crd.n()-_centerN);
		double dx = _scale*(crd.e()-_centerE);
		_pf.x = (float)(_rcBounds.centerX() + dx);
		_pf.y = (float)(_rcBounds.centerY() - dy);
		
		return _pf;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Must come before computeScaleAndCenter, which reads _rcBounds for the fit.
		canvas.getClipBounds(_rcBounds);
		
		int bgColor = (ThemeUtils.isBlackTheme())?Color.BLACK:Color.WHITE;		
		int fontColor = (ThemeUtils.isBlackTheme())?Color.WHITE:Color.BLACK;
						
		_paint.setColor(bgColor);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rcBounds, _paint);
		
		if (_shouldRecompute) {
			_shouldRecompute = false;
			computeScaleAndCenter();
		}
		
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setTextSize(18.f);
		
		synchronized(_pointsMutex) {
			if (_points!=null) {
				ConvertAndFormat fmt = ConvertAndFormat.getInstance();
				Path p = new Path();
				boolean moved = false;
				PointF pfPrev1 = new PointF();
				PointF pfPrev2 = new PointF();
				for(int i=0; i<_points.size(); ++i) {
					Coordinate crd = _points.get(i).getCoordinateClone();
					if (fmt.toCWSGrid(crd)) {
						PointF pf = convertCoordinateToScreen(crd);
						
						if (pf==null) {
							continue;
						}
						
						// The first drawable point starts the path; later points extend it with
						// lines or arcs.
						if (!moved) {
							moved = true;
							p.moveTo(pf.x, pf.y);
						}
					
						_paint.setColor(Color.GRAY);
						canvas.drawCircle(pf.x, pf.y, 12.f, _paint);

						_paint.setColor(fontColor);
						String s = ""+(i+1);
						_paint.getTextBounds(s, 0, s.length(), _rcTextBounds);
						
						// Labels go on the side facing the view center, just past the 12 px marker
						// radius, so numbers near either edge stay inside the view.
						if (pf.x<_rcBounds.centerX()) {
							canvas.drawText(s, pf.x+12.f+1.f, pf.y, _paint);							
						} else {
							canvas.drawText(s, pf.x-12.f-1.f-_rcTextBounds.width(), pf.y, _paint);												
						}
						
						_paint.setColor(Color.GRAY);

						if (_isViewAsArc) {
							// arc from the point before the previous one to the current one, passing the previous one
							if (i>=2) {
								// Bulge, center and sweep come from the three last drawn points;
								// the start angle and radius come from the vector from the center
								// to pfPrev2, so each arc runs from pfPrev2 to pf and spans two
								// segments.
								double bulge = CoGoMath.countArcBulge(
										new double[]{pfPrev2.x, pfPrev2.y},
										new double[]{pf.x, pf.y},
										new double[]{pfPrev1.x, pfPrev1.y}		
								);
								
								double c[] = CoGoMath.countArcCenter(
										new double[]{pfPrev2.x, pfPrev2.y},
										new double[]{pf.x, pf.y},
										bulge
								);
								
								double angle = CoGoMath.countArcAngle(bulge);
							
								double r[] = new double[]{pfPrev2.x-c[0], pfPrev2.y-c[1]};

								double angBeg = Math.atan2(r[1], r[0]);
								double radius = Math.sqrt(r[0]*r[0]+r[1]*r[1]);
								
								// The float-rectangle overload of arcTo exists only from API 21,
								// so below that the arc mode draws markers and labels but no
								// connecting path; forceMoveTo true starts each arc as its own
								// contour.
								if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
									p.arcTo((float)(c[0]-radius), (float)(c[1]-radius), (float)(c[0]+radius), (float)(c[1]+radius), (float)(angBeg*180.0/Math.PI), (float)(-angle*180.0/Math.PI), true);
								}
							}
						} else {
							p.lineTo(pf.x, pf.y);
						}

						// Shifted after drawing, so the arc step always sees the two earlier drawn
						// points; skipped points leave the history unchanged.
						pfPrev2.x = pfPrev1.x;
						pfPrev2.y = pfPrev1.y;
						
						pfPrev1.x = pf.x;
						pfPrev1.y = pf.y;
						
					}
				}
				
				// The path is stroked once after the loop, on top of the markers, with fontColor
				// at width 5.
				_paint.setColor(fontColor);
				_paint.setStrokeWidth(5.f);
				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(p, _paint);
			}
		}
		
		drawAxis(canvas, fontColor);
	}
	
	public void drawAxis(Canvas canvas, int color) {
		_paint.setColor(color);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(3.f);
		_paint.setTextSize(18.f);
		
		// Vertical line at left+5 is the north axis with its arrowhead at the top; the line at
		// bottom-5 is the east axis with its arrowhead at the right edge.
		canvas.drawLine(_rcBounds.left+5, _rcBounds.bottom, _rcBounds.left+5, _rcBounds.top, _paint);
		canvas.drawLine(_rcBounds.left+5, _rcBounds.top, _rcBounds.left, _rcBounds.top+5, _paint);
		canvas.drawLine(_rcBounds.left+5, _rcBounds.top, _rcBounds.left+5+5, _rcBounds.top+5, _paint);
		
		canvas.drawLine(_rcBounds.left, _rcBounds.bottom-5, _rcBounds.right, _rcBounds.bottom-5, _paint);
		canvas.drawLine(_rcBounds.right, _rcBounds.bottom-5, _rcBounds.right-5, _rcBounds.bottom, _paint);
		canvas.drawLine(_rcBounds.right, _rcBounds.bottom-5, _rcBounds.right-5, _rcBounds.bottom-5-5, _paint);
		
		_paint.getTextBounds("N", 0, 1, _rcTextBounds);
		canvas.drawText("N", _rcBounds.left+10+2, _rcBounds.top+_rcTextBounds.height(), _paint);
		
		_paint.getTextBounds("E", 0, 1, _rcTextBounds);
		canvas.drawText("E", _rcBounds.right-_rcTextBounds.width()-5, _rcBounds.bottom-10-_rcTextBounds.height(), _paint);
	}

	public void setIsViewAsArc(boolean isViewAsArc) {
		_isViewAsArc = isViewAsArc;
	}
}
