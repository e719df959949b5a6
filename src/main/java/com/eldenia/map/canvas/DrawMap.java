package com.eldenia.map.canvas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.eldenia.cogomath.CoGoMath;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.BaseAction;
import com.eldenia.map.GripManager;
import com.eldenia.map.GripPoint;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.ObjectIndexPair;
import com.eldenia.map.R;
import com.eldenia.map.SideGripPoint;
import com.eldenia.map.SnapPoint;
import com.eldenia.map.google.MapItemClickListener;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.AreaMapItem;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.MapRegion;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TrajectoryMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class DrawMap extends View implements View.OnTouchListener {

	// complex object types
	public final int CO_POLYLINE_INT = 1;
	public final int CO_POLYGON_INT = 2;
	public final int CO_TEXT_INT = 3;
	public final int CO_CIRCLE_INT = 4;
	public final int CO_ARC_INT = 5;

	// MAIN DATA represented on the map
	public List<MapItem> _points;
	/**
	 * Complex objects drawn in list order by drawComplexObjects; their grid vertices are cached in
	 * _complexVertices, indexed by each object's position in this list.
	 */
	public List<ComplexMapItem> _mapcomplex;

	// ROOM PLAN data - triangle mesh
	public TriangleMesh _triangles;

	public Context _context;
	public ConvertAndFormat _cws;
	public MapEventListener _component;

	/**
	 * The single Paint used by every draw method. Each method sets the color, style, stroke width
	 * and text size it needs, and a few save and restore the stroke width, so a new drawing step
	 * should set every paint property itself and not rely on what the previous step left.
	 */
	public Paint _paint = new Paint();
	/**
	 * Refreshed from the canvas clip bounds at the start of each onDraw. The center of this
	 * rectangle is where _centerN/_centerE appear on screen, and its size drives zoom-to-bounds
	 * and the text occupancy grid.
	 */
	public Rect _rcBounds = new Rect();
	public Rect _rcTextBounds = new Rect();

	/**
	 * Set by setPoints when a point list is given; onDraw consumes it on the next frame, once
	 * _rcBounds holds the real width and height that finalZoomToBounds needs to pick a scale.
	 */
	public boolean _isNeedFinalZoomToBounds = false; // true = final zoom need
														// to be done
	public Runnable _FinalZoomToBoundCompletion = null;

	// SCALE DATA
	public double _scale = 10.0;

	// CENTER DATA - position and direction
	public NorthType _courseUp = NorthType.NORTH_UP; // course up or north up, etc

	/**
	 * Grid northing and easting shown at the screen center. A finished pan moves them by the drag
	 * distance divided by _scale; zoom-to functions set them to the center of a bounding box.
	 */
	public double _centerN = 0.0;
	public double _centerE = 0.0;

	public float _centerX;
	public float _centerY;

	// TWO ARRAYS where the actual coordinates represented on the locations are
	// also created
	public Coordinate[] _pointCoordinates = null;
	/**
	 * Flat list of grid vertices for all complex objects, filled on the first drawComplexObjects
	 * pass after a cache clear. A vertex whose grid conversion failed is stored as null so the
	 * indexes of the following vertices stay aligned.
	 */
	public ArrayList<Coordinate> _complexVertices = null;
	/**
	 * Two ints per complex object k: slot 2k holds its start index in _complexVertices and slot
	 * 2k+1 its vertex count. Objects with 3 and 2 vertices give {0,3,3,2}.
	 */
	public int[] _complexVerticesBeginsAndCounts = null;

	// TEMPORAL coordinates and optimizations
	public PointF _p = new PointF(); // temporal point needed
										// foroptimizing
	public PointF _interpolation = new PointF();

	// PANNING data
	public boolean _isInMove; // true = panning in action
	/**
	 * First pointer position at ACTION_DOWN; both the pan offset and the starting pinch distance
	 * are measured from it.
	 */
	public float _x0, _y0; // panning start point
	/**
	 * Second pointer position at the start of a pinch, taken on ACTION_DOWN when two pointers are
	 * down or on the first two-pointer ACTION_MOVE; _hasX2Y2 records that it was taken for the
	 * current gesture.
	 */
	public float _x20, _y20;
	public boolean _hasX2Y2 = false;
	/**
	 * Pixel offset of the current drag, applied to the screenshot while panning and turned into a
	 * center shift on release.
	 */
	public float _screenshot_dx, _screenshot_dy; // panning + screenshot necessary for
											// panning

	public Bitmap _screenshot; // screenshot for operations like panning

	// ZOOM data
	public boolean _isInZoom; // true = in zoom in action
	/**
	 * Scale at ACTION_DOWN; a pinch release computes the new scale from this value, not from the
	 * current one.
	 */
	public double _scale0;
	public float mScaleFactor = 1.0F; // current scale
	/**
	 * Pinch state written on ACTION_MOVE. Positive means the fingers moved closer and the release
	 * multiplies the start scale by it (zoom out); negative means they moved apart and the release
	 * divides by its magnitude (zoom in).
	 */
	public double _zoomPercent = 1.0;

	/**
	 * Source and destination rectangles reused on every pinch frame so onDraw allocates no new
	 * Rect while scaling the screenshot.
	 */
	public Rect _scaleBmpSrc = new Rect();
	public Rect _scaleBmpDst = new Rect();

	// CURRENT POSITION data
	public Bitmap _bmpCurrentPosition = null;
	public Bitmap _bmpCurrentPositionWithDirection = null;

	/**
	 * Last position fix, already converted to grid; it is replaced only when conversion of a new
	 * fix succeeds.
	 */
	public Coordinate _currentPosition;
	public boolean _isShowCurrentPosition = true;

	/**
	 * Tracking mode read by setPositionAndDirection: 0 keeps north up without following, 1 keeps
	 * north up and recenters on each fix, 2 switches to course up and recenters.
	 */
	public int mPositionTracking;

	/**
	 * Mean of the recent heading values in degrees, or NaN when the latest fix had no heading. NaN
	 * turns off course-up rotation in both conversions and selects the plain position icon.
	 */
	public double _currentDirection = Double.NaN;

	/**
	 * Rolling window of at most five recent headings fed to CoGoMath.getMeanAngle.
	 */
	public ArrayList<Float> _directionValues = new ArrayList<Float>();

	/**
	 * Cosine and sine of the latest raw heading passed to setPositionAndDirection, not of the
	 * averaged _currentDirection; convertCoordinateToScreen rotates offsets with them in course-up
	 * mode.
	 */
	public double _courseCos;
	public double _courseSin;

	// TEXT BITS Canvas
	public byte[] _textBits;
	/**
	 * Text occupancy grid: one byte per 4x4-pixel cell of the view, sized from the bounds on the
	 * first drawPoints call and cleared every frame. drawPointText refuses a label whose cells
	 * already hold 1 and marks the cells of every label it draws.
	 */
	public int _textBits_DX = 0;
	public int _textBits_DY = 0;

	// CURRENT TEXTS printed
	public String _texts[] = new String[3];
	public boolean _drawNames = true;// this is the default, code and height options
								// are set by default to false
	public boolean _drawCodes = false;
	public boolean _drawHeights = false;

	// COLOR/WIDTH data
	public int _backgroundColor = Color.WHITE;
	public int _textColor = Color.BLACK;

	// STAKEOUT data
	public boolean _isStakeout = false;
	/**
	 * Selects what drawStakeout paints: 0 point target, 1 target line, 2 surface triangles; other
	 * values draw nothing.
	 */
	public int _stakeoutType = 0;
	public Coordinate _target;
	public Coordinate _target_line_c1, _target_line_c2;
	public boolean _target_show_second = true;
	/**
	 * Index of the mesh triangle outlined by drawCurrenTriangle; a negative value or one past the
	 * mesh's triangle count draws nothing.
	 */
	public int _target_curent_triangle = -1;

	// ZOOM DATA
	public static enum NorthType
	{
		/**
		 * Only COURSE_UP changes how coordinates are placed or how the position icon is rotated;
		 * any other value, SUN_UP included, behaves like NORTH_UP in this view.
		 */
		NORTH_UP,
		COURSE_UP,
		SUN_UP
	}
 
	/**
	 * When set, a tap adds a coordinate to this action and a touch-down shows a snap marker,
	 * instead of selecting points or objects.
	 */
	public BaseAction _activeAction = null;

	/**
	 * Position and visibility of the snap marker. This view only sets its fields and then calls
	 * invalidateDrawView so the drawView overlay redraws.
	 */
	public SnapPoint _snapPoint = new SnapPoint();

	/**
	 * All three constructors run initMap so the position icons are decoded and this view receives
	 * its own touch events.
	 */
	public DrawMap(Context context) {
		super(context);
		initMap(context);

	}

	public DrawMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMap(context);
	}

	public DrawMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMap(context);
	}

	@SuppressWarnings("deprecation")
	public void initMap(Context context) {
		_context = context;

		// Icons are decoded only while still null, so calling initMap again keeps the bitmaps
		// already loaded.
		if (_bmpCurrentPosition == null) {
			_bmpCurrentPosition = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.loc_pos);
		}
		if (_bmpCurrentPositionWithDirection == null) {
			_bmpCurrentPositionWithDirection = BitmapFactory.decodeResource(
					_context.getResources(), R.drawable.loc_posdir);
		}

		setOnTouchListener(this);
		// Defaults to the shared converter instance; setConvertAndFormat can replace it, and every
		// grid conversion in this view goes through _cws except a few that call getInstance
		// directly.
		_cws = ConvertAndFormat.getInstance();

	}

	public MapComponent _mapComponent;

	public void setMapComponent(MapComponent mapComponent) {
		_mapComponent = mapComponent;
	}

	// IMPORTANT - for having the correct transformations
	public void setConvertAndFormat(ConvertAndFormat cws) {
		_cws = cws;
	}

	@SuppressWarnings("deprecation")
	public Drawable getDrawable(int resourceid) {
		if (_context != null || _context.getResources() != null) {
			// From Lollipop on the themed getDrawable overload is used, before it the older one
			// without a theme.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				return _context.getResources().getDrawable(resourceid,
						_context.getTheme());
			}
			return _context.getResources().getDrawable(resourceid);
		}

		// we should not arrive here
		return null;
	}

	/**
	 * Maps a grid coordinate to pixels: the offset from the center is multiplied by _scale, east
	 * goes right and north goes up, so the y offset is subtracted. Example: center N=100,E=200,
	 * scale 10, bounds center (540,960); point N=105,E=198 gives dE=-2, dN=5 and the pixel
	 * (520,910). The returned PointF is the shared _p, overwritten on every call, so read x and y
	 * before converting another coordinate. Returns null for a null coordinate.
	 */
	public PointF convertCoordinateToScreen(Coordinate c) {
		if (_p == null)
			return null;
		if (_rcBounds == null)
			return null;
		if (c == null)
			return null;

		// this is the same as converting to screen coordinates
		double dN = c.n() - _centerN;
		double dE = c.e() - _centerE;
		double px = dE * _scale;
		double py = dN * _scale;

		// GPS NAVIGATOR
		if (_courseUp == NorthType.COURSE_UP) {
			// In course-up mode with a known heading the pixel offset is rotated by the heading's
			// cosine and sine before it is placed; with a NaN heading the map stays north up.
			if (!Double.isNaN(_currentDirection)) {
				// rotation of the canvas (we are assuming
				// (px,py) are not rotated)
				double pX1 = px * _courseCos - (py) * _courseSin;
				double pY1 = px * _courseSin + (py) * _courseCos;

				px = pX1;
				py = pY1;
			}
		}

		_p.x = (float) (_rcBounds.centerX() + px);
		_p.y = (float) (_rcBounds.centerY() - py);

		return _p;
	}

	/**
	 * Inverse of convertCoordinateToScreen, returning a new grid coordinate, or null when the
	 * bounds are missing or the scale is almost zero. North up, N = centerN + (centerY - ys)/scale
	 * and E = centerE + (xs - centerX)/scale, so the example pixel (520,910) gives back N=105,
	 * E=198.
	 */
	public Coordinate convertScreenToCoordinate(float xs, float ys) {
		if (_rcBounds == null)
			return null;
		if (Math.abs(_scale) < 1e-8)
			return null;

		// GPS NAVIGATOR
		if (_courseUp == NorthType.COURSE_UP) {
			if (!Double.isNaN(_currentDirection)) {

				// The rotated path builds a matrix that translates by minus the center and then
				// rotates by the averaged heading in degrees, inverts it, and applies the inverse
				// to the pixel offsets already divided by the scale.
				Matrix mat = new Matrix();
				mat.preTranslate(-(float) _centerE, -(float) _centerN);
				mat.postRotate((float) _currentDirection);

				Matrix inv = new Matrix();
				// If the matrix can't be inverted, control falls through to the north-up formula
				// below.
				if (mat.invert(inv)) {
					// first set screen differences with the center of the
					// screen
					float[] points = {
							(float) ((xs - _rcBounds.centerX()) / _scale),
							(float) ((-ys + _rcBounds.centerY()) / _scale) };
					inv.mapPoints(points);

					// now convert from canvas spans to spans

					Coordinate cRet = newCWSCoordinate();
					cRet.setN(points[1]);
					cRet.setE(points[0]);

					return cRet;
				}
			}
		}

		Coordinate cRet = newCWSCoordinate();
		double N = _centerN + (_rcBounds.centerY() - ys) / _scale;
		double E = _centerE + (xs - _rcBounds.centerX()) / _scale;

		cRet.setN(N);
		cRet.setE(E);

		return cRet;
	}

	/**
	 * Returns the UI string translated by the hosting JavadActivity, or the text unchanged when
	 * the context is absent or of another type.
	 */
	public String __(String text) {
		if (_context == null) {
			return text;
		}
		if (_context instanceof JavadActivity) {
			return ((JavadActivity) _context).__(text);
		} else {
			return text;
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onDraw(Canvas canvas) {
		// DRAWING PLANS:
		// 5 - complex objects (drawn lines/lineStrings
		// 4 - lines (trajectory) and paths
		// 3 - normal points
		// 2 - stakeout point
		// 1 - current position

		if (_cws == null) {
			// Lazily falls back to the shared converter so drawing never runs with a null _cws.
			_cws = ConvertAndFormat.getInstance();
		}

		// UPDATE BG COLOR AND TEXT COLOR
		if (ThemeUtils.isBlackTheme()) {
			_backgroundColor = Color.BLACK;
			_textColor = Color.WHITE;
		}

		// UPDATE COORDINATES AFTER LAYOUT this makes also necessary to do
		// completion
		// handler
		// otherwise would not know width
		canvas.getClipBounds(_rcBounds);
		// The pending fit to the stored map region runs here, after _rcBounds was read from the
		// canvas; the flag is cleared first so it runs only once per setPoints.
		if (_isNeedFinalZoomToBounds) {
			_isNeedFinalZoomToBounds = false;
			finalZoomToBounds();
		}

		double currentScale = _rcBounds.width() < _rcBounds.height() ? _rcBounds
				.width() : _rcBounds.height();

		_centerX = _rcBounds.centerX();
		_centerY = _rcBounds.centerY();

		// BACKGROUND COLOR
		canvas.drawColor(_backgroundColor);

		// DRAW FIRST THE SCREENSHOT IF WE ARE IN MOVE OR IN ZOOM
		if (_isInMove || _isInZoom) {
			// While a pan or pinch is active, only the screenshot taken when the gesture began is
			// drawn, shifted or scaled, and the method returns before any live layer; without a
			// screenshot the normal layers are drawn.
			if (_screenshot != null) {
				// translate screenshot
				if (_isInMove) {
					canvas.drawBitmap(_screenshot, _screenshot_dx,
							_screenshot_dy, _paint);
				} else {

					// Zooming in crops the screenshot and stretches the crop over the view.
					// Example: _zoomPercent -0.8 gives deltaPercent 0.1, so 10% is cut from each
					// side and the central 80% fills the bounds.
					if (_zoomPercent < 0) {
						double deltaPercent = (_zoomPercent + 1.0) / 2;
						_scaleBmpSrc.left = (int) (_screenshot.getWidth() * deltaPercent);
						_scaleBmpSrc.top = (int) (_screenshot.getHeight() * deltaPercent);
						_scaleBmpSrc.right = _screenshot.getWidth()
								- _scaleBmpSrc.left;
						_scaleBmpSrc.bottom = _screenshot.getHeight()
								- _scaleBmpSrc.top;
						_scaleBmpDst.left = _rcBounds.left;
						_scaleBmpDst.top = _rcBounds.top;
						_scaleBmpDst.right = _rcBounds.right;
						_scaleBmpDst.bottom = _rcBounds.bottom;
					} else {
						// the delta is at most 25% of screen dim
						// so the screenshot is never bigger than
						// the current drawing area

						_scaleBmpSrc.left = 0;
						_scaleBmpSrc.top = 0;
						_scaleBmpSrc.right = _screenshot.getWidth();
						_scaleBmpSrc.bottom = _screenshot.getHeight();

						// Zooming out shrinks the full screenshot into a centered rectangle inset
						// by width*percent/4 on each side; 0.8 insets 20% per side, leaving the
						// central 60%.
						_scaleBmpDst.left = _rcBounds.left
								+ (int) (_rcBounds.width() * (_zoomPercent / 4));
						_scaleBmpDst.right = _rcBounds.right
								- (int) (_rcBounds.width() * (_zoomPercent / 4));
						_scaleBmpDst.top = _rcBounds.top
								+ (int) (_rcBounds.height() * (_zoomPercent / 4));
						_scaleBmpDst.bottom = _rcBounds.bottom
								- (int) (_rcBounds.height() * (_zoomPercent / 4));
					}

					canvas.drawBitmap(_screenshot, _scaleBmpSrc, _scaleBmpDst,
							_paint);

				}
				return;
			}
		}

		// Layers from bottom to top: point symbols and labels, area names, complex objects,
		// selection highlight, stakeout, then the current position, so later layers cover earlier
		// ones.
		drawPoints(canvas);
		drawMapAreaTexts(canvas);
		drawComplexObjects(canvas);
		drawSelectedComplexObjects(canvas);
		if (_isStakeout) {
			drawStakeout(canvas);
		}

		if (_isShowCurrentPosition && _currentPosition != null)
			drawCurrentPosition(canvas);

	}

	/**
	 * Draws each PointMapItem symbol with its labels, each TrajectoryMapItem as a connected line
	 * and each AreaMapItem as a filled rectangle with an outline. On the first pass after a cache
	 * clear it converts each point to grid and stores the result by list index in
	 * _pointCoordinates, so later frames skip conversion; a failed conversion is stored as null
	 * and that point is not drawn.
	 */
	public void drawPoints(Canvas canvas) {
		if (_points == null) {
			return;
		}

		// PRINT THE CURRENT POINTS/LINES (PATHS) ...
		_paint.setTextSize(dpToPx(16));
		_paint.setStrokeWidth(2f);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_textColor);

		float textMarginX = dpToPx(10);
		// half height of the last drawn point symbol
		float y = dpToPx(10);

		// FIND FREE PLACES FOR TEXT
		// here we actually allocate the text bits
		if (_textBits == null) {
			// Allocated once, from the bounds of the first frame: a 1080x1920 view gives a 270x480
			// cell grid.
			_textBits_DX = _rcBounds.width() / 4;
			_textBits_DY = _rcBounds.height() / 4;
			_textBits = new byte[_textBits_DX * _textBits_DY];
		}

		// Cleared every frame so labels only compete with labels drawn in the same frame.
		for (int i = 0; i < _textBits.length; i++) {
			_textBits[i] = 0;
		}

		// CONVERT COORDINATES TO CWS AND PREPARE THEM
		Coordinate[] cwsCoordinates = (_pointCoordinates == null) ? new Coordinate[_points
				.size()] : null;

		// MAIN LOOP TO DRAW POINTS AND LINES
		int imageLast = 0;
		Drawable di = null;
		float imageHalfX = 0, imageHalfY = 0;

		for (int j = 0; j < _points.size(); j++) {
			MapItem item = _points.get(j);
			if (item == null) {
				continue;
			}

			// #0 DRAWING POINTS:
			// --------------------------------------------------------------------------------------
			// draw points and their ID (only those in CWS are drawn)
			if (item instanceof PointMapItem) {
				// Non-point items leave a null slot in the cache array; only point items index
				// into it.
				PointMapItem pItem = (PointMapItem) item;

				// convert to CWS
				Coordinate cws;
				if (_pointCoordinates != null) {
					cws = _pointCoordinates[j];
				} else {
					cws = pItem.getCoordinateClone();
					if (!_cws.toCWSGrid(cws)) {
						cws = null;
					}
					cwsCoordinates[j] = cws;
				}
				if (cws != null) {
					PointF pc = convertCoordinateToScreen(cws);

					// field screen point
					if (pc == null)
						continue;
					// project on the screen, only draw that are on the map
					if (!_rcBounds.contains((int) pc.x, (int) pc.y)) {
						// Points whose screen position lies outside the view are skipped entirely,
						// labels included.
						continue;
					}

					int ri = pItem.getDrawableImage();

					// drawImageId paints known symbols itself and returns their half-size in
					// pixels; -1 means the resource is drawn as a Drawable instead, its half-size
					// cached in imageHalfX/Y while consecutive points share the same resource id.
					float x = drawImageId(canvas, ri, pc);
					if (x == -1) {
						if (ri != imageLast) {
							di = getDrawable(ri);

							// A Drawable whose bounds are empty gets a 12-pixel half-size on each
							// axis.
							Rect boundsDi = di.getBounds();
							x = boundsDi.width() / 2f;
							y = boundsDi.height() / 2f;

							// will draw default hardcoded
							if (x == 0) {
								x = 12;
							}
							if (y == 0) {
								y = 12;
							}

							imageLast = ri;
							imageHalfX = x;
							imageHalfY = y;
						}
						x = imageHalfX;
						y = imageHalfY;

						// drawing the point image if there is one
						if (di != null) {
							di.setBounds((int) (pc.x - x),
									(int) (pc.y - y),
									(int) (pc.x + x),
									(int) (pc.y + y));
							di.draw(canvas);
						}
					} else {
						// For painted symbols the returned radius also serves as the half height
						// used to place labels.
						y = x;
					}
					
					// write text
					if (_drawNames || _drawCodes || _drawHeights) {
						// drawing name, code and height

						int ct = 0;
						// Names, codes and heights fill _texts in that order, so with names off a
						// code moves into the first slot and a height into the second.
						_texts[0] = _texts[1] = _texts[2] = null;

						if (_drawNames)
							_texts[ct++] = pItem.getName();
						if (_drawCodes)
							_texts[ct++] = pItem.getCode();
						if (_drawHeights)
							_texts[ct++] = _cws
									.heightToString(cws.h());

						// Labels start half a symbol height below the point; with three labels
						// they start half a height above it. Rows are tsize+2 apart: with y=10 and
						// tsize=42 the row tops are pc.y-5, pc.y+39 and pc.y+83, all to the right
						// of the symbol.
						float txt_y = pc.y + y / 2;

						if (_texts[2] != null && _texts[2].length() > 0)
						{
							txt_y = pc.y - y / 2;
						}

						// set text font
						float tsize = dpToPx(16);
						_paint.setTextSize(tsize);
						_paint.setStrokeWidth(2f);
						_paint.setStyle(Paint.Style.FILL_AND_STROKE);
						_paint.setColor(_textColor);

						if (_texts[0] != null && _texts[0].length() > 0) {
							drawPointText(_texts[0],
									pc.x + x, txt_y, canvas);
						}
						if (_texts[1] != null && _texts[1].length() > 0) {
							drawPointText(_texts[1],
									pc.x + x, txt_y + tsize + 2,
									canvas);
						}
						if (_texts[2] != null && _texts[2].length() > 0) {
							// in more than 1 row ...
							drawPointText(_texts[2],
									pc.x + x, txt_y + tsize * 2 + 4, canvas);
						}

					}



				}
			}
			// #1 DRAWING TRAJECTORY
			// --------------------------------------------------------------------------------------
			// draw the tractory
			else if (item instanceof TrajectoryMapItem) {
				
				// trajectory will be drawn with #00FF00 color
				// draw lines
				_paint.setColor(0xFF00FF00);
				// Each trajectory is drawn in one stroke color; the text color is restored after
				// it because later items share _paint.
				_paint.setStyle(Style.STROKE);

				TrajectoryMapItem item1 = (TrajectoryMapItem) item;

				// posP starts at the first converted vertex, so the first drawLine has zero
				// length; vertices that fail grid conversion are skipped and the line joins across
				// them.
				PointF posP = null;
				PointF pc = null;

				for (int k = 0; k < item1.getVertexCount(); k++) {
					Coordinate cws1 = item1.getVertexCoordinateClone(k);
					if (!_cws.toCWSGrid(cws1)) {
						continue;
					}
					pc = convertCoordinateToScreen(cws1);

					if (pc != null) {

						if (posP == null) {
							posP = new PointF(pc.x, pc.y);
						}
						
						// draw
						canvas.drawLine(posP.x, posP.y, pc.x, pc.y, _paint);

						// last points are the current
						posP.x = pc.x;
						posP.y = pc.y;
					}
				}

				_paint.setColor(_textColor);
			}
			// #6 DRAWING AREA:
			// --------------------------------------------------------------------------------------
			// draw the rectangle
			else if (item instanceof AreaMapItem) {
				AreaMapItem eItem = (AreaMapItem) item;

				// Both area corners must convert to grid before the rectangle is drawn; the
				// conversion acts on the coordinate objects the getters return.
				Coordinate cwsM = eItem.getMinCoordinate();
				Coordinate cwsA = eItem.getMaxCoordinate();

				if (_cws.toCWSGrid(cwsM) && _cws.toCWSGrid(cwsA)) {
					// compute screen points
					PointF pm = convertCoordinateToScreen(cwsM);
					// Corners are copied out of the shared screen point before the second
					// conversion overwrites it, then ordered into x1<x2 and y1<y2 because north up
					// puts the minimum corner at the bottom left of the screen.
					float x1 = pm.x, x2 = pm.x;
					float y1 = pm.y, y2 = pm.y;

					PointF pm1 = convertCoordinateToScreen(cwsA);

					if (pm1.x < x1)
						x1 = pm1.x;
					if (pm1.x > x2)
						x2 = pm1.x;
					if (pm1.y < y1)
						y1 = pm1.y;
					if (pm1.y > y2)
						y2 = pm1.y;

					// draw rectangle - line width,
					// #00FF00 fill, red edges

					_paint.setColor(0xFF00FF00);
					_paint.setStyle(Paint.Style.FILL_AND_STROKE);

					// set width
					float strokeWidth = _paint.getStrokeWidth();
					// The 8-pixel width is used for both the fill and the outline pass and
					// restored afterwards.
					_paint.setStrokeWidth(8.0f);

					canvas.drawRect(x1, y1, x2, y2, _paint);

					_paint.setColor(0xFFFF0000);
					_paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(x1, y1, x2, y2, _paint);

					// restore width
					_paint.setStrokeWidth(strokeWidth);

					// text of the node
					String txt = eItem.getName();

					_paint.setColor(_textColor);
					_paint.setStyle(Paint.Style.FILL);
					_paint.setTextSize(dpToPx(40));

				}

			}
		} // end first loop

		// The cache is published only after the whole loop so the next frame sees every point slot
		// filled.
		if (_pointCoordinates == null)// only then this is done
		{
			_pointCoordinates = cwsCoordinates;
		}

	}

	/**
	 * Second pass over _points that writes each area's name at 40 dp with its top-left at the
	 * center of the area's rectangle. It runs after drawPoints, so point labels claim the
	 * occupancy grid first and an area name overlapping them is skipped.
	 */
	public void drawMapAreaTexts(Canvas canvas) {
		if (_points == null) {
			return;
		}

		_paint.setTextSize(dpToPx(16));
		_paint.setStrokeWidth(2f);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_textColor);

		// draw the names of the areas
		for (int j = 0; j < _points.size(); j++) {
			MapItem item = _points.get(j);
			if (item == null)
				continue;

			if (item instanceof AreaMapItem) {
				AreaMapItem eItem = (AreaMapItem) item;

				Coordinate cwsM = eItem.getMinCoordinate();
				Coordinate cwsA = eItem.getMaxCoordinate();

				// convert to CWS
				if (_cws.toCWSGrid(cwsM) && _cws.toCWSGrid(cwsA)) {
					// compute screen points
					PointF pm = convertCoordinateToScreen(cwsM);
					float x1 = pm.x, x2 = pm.x;
					float y1 = pm.y, y2 = pm.y;

					PointF pm1 = convertCoordinateToScreen(cwsA);

					if (pm1.x < x1)
						x1 = pm1.x;
					if (pm1.x > x2)
						x2 = pm1.x;
					if (pm1.y < y1)
						y1 = pm1.y;
					if (pm1.y > y2)
						y2 = pm1.y;

					// text of the node
					String txt = eItem.getName();

					_paint.setColor(_textColor);
					_paint.setStyle(Paint.Style.FILL);
					_paint.setTextSize(dpToPx(40));

					// draw name in the middle of the area
					drawPointText(txt, (x1 + x2) / 2f,
							(y1 + y2) / 2f, canvas);

				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	public float dpToPx(float dp) {
		// Scales by the horizontal physical dpi over DENSITY_DEFAULT (160) and rounds to whole
		// pixels; with xdpi 420, 16 dp becomes 42 px.
		return (float) Math.round(dp
				* (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	@SuppressWarnings("deprecation")
	public float pxToDp(float px) {
		// Inverse of dpToPx with the same rounding; with xdpi 420, 42 px gives back 16.
		return (float) Math.round(px
				/ (getContext().getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Fits the view to the region the listener reports, then runs the stored completion whether or
	 * not a region was available or converted.
	 */
	public void finalZoomToBounds() {
		MapRegion mr = null;
		 
		if (_component != null) {
			
			mr = _component.getMapRegion(); 
		 
		}

		if (mr != null) {
			Coordinate cNE = Coordinate.WGS84Coordinate(mr.north,
					mr.east, 0);
			Coordinate cSW = Coordinate.WGS84Coordinate(mr.south,
					mr.west, 0);

			// The corners are added to the boundary only when both convert into the grid;
			// otherwise the scale and center stay as they were.
			if (ConvertAndFormat.getInstance().toCWSGrid(cNE)
					&& ConvertAndFormat.getInstance().toCWSGrid(cSW)) {
				Boundary b = new Boundary();
				b.addPoint(cNE.lat(), cNE.lon(), cNE.alt());
				b.addPoint(cSW.lat(), cSW.lon(), cSW.alt());

				// ZOOM TO THIS BOUNDARY
				computeScaleFromBoundary(b);
			}
		}

		
		// POST COMPLETION
		if (_FinalZoomToBoundCompletion != null) {
			// The completion runs here, inside onDraw, so it sees the final scale and center of
			// the first laid-out frame.
			_FinalZoomToBoundCompletion.run();
		}
	}

	/**
	 * Draws text with its top-left at (x,y) unless any 4-pixel cell under its bounds is already
	 * marked, then marks those cells, so overlapping labels are dropped rather than stacked.
	 * Example: bounds 80x30 at (100,200) cover columns 25..45 and rows 50..57.
	 */
	public void drawPointText(String text, float x, float y, Canvas canvas) {
		_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);

		// find out the indexes in the text bits array
		int y0 = (int) (y / 4);
		int y1 = (int) ((y + _rcTextBounds.height()) / 4);

		int x0 = (int) (x / 4);
		int x1 = (int) ((x + _rcTextBounds.width()) / 4);

		// Text lying wholly left, right, above or below the grid is dropped; partly visible text
		// is clamped to the edge cells and still checked and marked.
		if (x0 < 0 && x1 < 0) {
			return;
		}
		if (x0 >= _textBits_DX && x1 >= _textBits_DX) {
			return;
		}

		if (y0 < 0 && y1 < 0) {
			return;
		}
		if (y0 >= _textBits_DY && y1 >= _textBits_DY) {
			return;
		}

		// After clamping, every index is inside the grid, so the bounds checks in the loops below
		// never skip a cell.
		if (x0 < 0) {
			x0 = 0;
		}
		if (x1 < 0) {
			x1 = 0;
		}
		if (x0 >= _textBits_DX) {
			x0 = _textBits_DX - 1;
		}
		if (x1 >= _textBits_DX) {
			x1 = _textBits_DX - 1;
		}

		if (y0 < 0) {
			y0 = 0;
		}
		if (y1 < 0) {
			y1 = 0;
		}
		if (y0 >= _textBits_DY) {
			y0 = _textBits_DY - 1;
		}
		if (y1 >= _textBits_DY) {
			y1 = _textBits_DY - 1;
		}

		// check if there are bits set
		boolean isSet = false;
		// The scan stops at the first marked cell.
		for (int i = y0; i <= y1 && !isSet; i++) {
			for (int j = x0; j <= x1; j++) {
				if (i < 0 || i >= _textBits_DY || j < 0 || j >= _textBits_DX) {
					continue;
				}
				isSet |= (_textBits[i * _textBits_DX + j] != 0);
				if (isSet) {
					break;
				}
			}
		}

		// drawText expects a baseline; subtracting the bounds top, which is negative, moves the
		// baseline down so the glyph tops sit at y.
		if (!isSet)// there wasn't any other text here
		{
			// draw
			canvas.drawText(text, x, y - _rcTextBounds.top, _paint);

			for (int i = y0; i <= y1; i++) {
				for (int j = x0; j <= x1; j++) {
					if (i < 0 || i >= _textBits_DY || j < 0 || j >= _textBits_DX) {
						continue;
					}
					_textBits[i * _textBits_DX + j] = 1;
				}
			}
		}

	}

	/**
	 * Paints the vector symbol for known point resource ids as circles, crosses or triangles
	 * around pc and returns the half-size used for label placement. The base size is 5 dp,
	 * selected variants use 1.5 times it, trajectory points use 3 dp, and an unknown id returns -1
	 * with nothing drawn.
	 */
	public float drawImageId(Canvas canvas, int ri, PointF pc) {
		// iamges for the points

		float x = dpToPx(5);

		_paint.setStyle(Style.FILL_AND_STROKE);
		// Each branch sets its own colors with FILL_AND_STROKE, so the paint color afterwards is
		// the last one used by that symbol.
		if (ri == R.drawable.point_survey) {
			_paint.setColor(0xFF18D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);
			return x;
		} else if (ri == R.drawable.point_survey_selected) {

			_paint.setColor(0xFFFFFF18);
			canvas.drawCircle(pc.x, pc.y, x * 1.5f, _paint);

			_paint.setColor(0xFF18D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);
			return x * 1.5f;
		}

		else if (ri == R.drawable.point_survey_stakeout) {
			_paint.setColor(0xFFE5D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			_paint.setColor(0xFF18D118);
			canvas.drawCircle(pc.x, pc.y, x / 2, _paint);
			return x;
		} else if (ri == R.drawable.point_trajectory) {
			_paint.setColor(0xFF18D118);
			canvas.drawCircle(pc.x, pc.y, dpToPx(3), _paint);
			return dpToPx(3);

		} else if (ri == R.drawable.point_design) {
			_paint.setColor(0xFFE5D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			return x;
		} else if (ri == R.drawable.point_design_selected) {
			_paint.setColor(0xFFFFFF18);
			canvas.drawCircle(pc.x, pc.y, x * 1.5f, _paint);

			_paint.setColor(0xFFD1D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			return x * 1.5f;
		}

		else if (ri == R.drawable.point_design_surveyed) {

			_paint.setColor(0xFFE5D118);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			_paint.setColor(0xFF18D118);
			canvas.drawCircle(pc.x, pc.y, x / 2, _paint);
			return x;
		}

		else if (ri == R.drawable.point_ts) {
			_paint.setColor(0xFF1818E5);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			return x;

		} else if (ri == R.drawable.point_ts_station) {
			_paint.setColor(0xFF1818E5);
			canvas.drawCircle(pc.x, pc.y, x, _paint);

			_paint.setColor(0xFF181818);
			canvas.drawLine(pc.x - x, pc.y, pc.x + x, pc.y, _paint);
			canvas.drawLine(pc.x, pc.y - x, pc.x, pc.y + x, _paint);

			return x;
		}

		// triangles
		else if (ri == R.drawable.point_catalog) {

			_paint.setColor(0xFFE5D118);
			// Triangle with its apex at pc.y-x and base at pc.y+x, spanning 2x in each direction
			// around the point.
			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x, pc.y + x);
			path.lineTo(pc.x, pc.y - x);
			path.lineTo(pc.x + x, pc.y + x);
			path.lineTo(pc.x - x, pc.y + x);

			path.close();
			canvas.drawPath(path, _paint);

			return x;
		}

		else if (ri == R.drawable.point_catalog_selected) {

			_paint.setColor(0xFFE5D118);

			float x2 = x * 1.5f;

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x2, pc.y + x2);
			path.lineTo(pc.x, pc.y - x2);
			path.lineTo(pc.x + x2, pc.y + x2);
			path.lineTo(pc.x - x2, pc.y + x2);

			path.close();
			canvas.drawPath(path, _paint);

			return x2;
		}

		else if (ri == R.drawable.point_rtkbase) {

			_paint.setColor(0xFFE51818);

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x / 2f, pc.y + x / 2f);
			path.lineTo(pc.x, pc.y - x / 2f);
			path.lineTo(pc.x + x / 2f, pc.y + x / 2f);
			path.lineTo(pc.x - x / 2f, pc.y + x / 2f);

			path.close();
			canvas.drawPath(path, _paint);

			return x;
		}

		else if (ri == R.drawable.point_localization) {

			// yellow triangle
			_paint.setColor(0xFFC8B418);

			// The localization variants stack an outer triangle at 1.1 times the size, an inner
			// triangle at the base size and, in some variants, a third shape on top.
			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x, pc.y - x * 1.1f);
			path.lineTo(pc.x + x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x - x * 1.1f, pc.y + x * 1.1f);

			path.close();
			canvas.drawPath(path, _paint);

			// filled triangle
			_paint.setColor(0xFF1DB418);
			path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x, pc.y + x);
			path.lineTo(pc.x, pc.y - x);
			path.lineTo(pc.x + x, pc.y + x);
			path.lineTo(pc.x - x, pc.y + x);

			path.close();
			canvas.drawPath(path, _paint);

			return x;
		}

		else if (ri == R.drawable.point_localization_h) {

			// yellow triangle
			_paint.setColor(0xFFC8B418);

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x, pc.y - x * 1.1f);
			path.lineTo(pc.x + x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x - x * 1.1f, pc.y + x * 1.1f);

			path.close();
			canvas.drawPath(path, _paint);

			// filled triangle
			_paint.setColor(0xFF1DB418);
			Path path1 = new Path();
			path1.setFillType(FillType.EVEN_ODD);
			path1.moveTo(pc.x - x, pc.y + x);
			path1.lineTo(pc.x, pc.y - x);
			path1.lineTo(pc.x + x, pc.y + x);
			path1.lineTo(pc.x - x, pc.y + x);

			path1.close();
			canvas.drawPath(path1, _paint);

			// vertical arrows
			_paint.setColor(0xFFFF1918);
			Path path2 = new Path();
			path2.setFillType(FillType.EVEN_ODD);
			path2.moveTo(pc.x - x + 2, pc.y + x);
			path2.lineTo(pc.x + 1, pc.y - x);
			path2.lineTo(pc.x + x - 2, pc.y + x);

			path2.close();
			canvas.drawPath(path2, _paint);

			return x;
		}

		else if (ri == R.drawable.point_localization_v) {

			// yellow triangle
			_paint.setColor(0xFFC8B418);

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x, pc.y - x * 1.1f);
			path.lineTo(pc.x + x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x - x * 1.1f, pc.y + x * 1.1f);

			path.close();
			canvas.drawPath(path, _paint);

			// filled triangle
			_paint.setColor(0xFF1DB418);
			Path path1 = new Path();
			path1.setFillType(FillType.EVEN_ODD);
			path1.moveTo(pc.x - x, pc.y + x);
			path1.lineTo(pc.x, pc.y - x);
			path1.lineTo(pc.x + x, pc.y + x);
			path1.lineTo(pc.x - x, pc.y + x);

			path1.close();
			canvas.drawPath(path1, _paint);

			// horizontal arrows
			_paint.setColor(0xFFFF1918);
			Path path2 = new Path();
			path2.setFillType(FillType.EVEN_ODD);
			path2.moveTo(pc.x - x + 2, pc.y + x);
			path2.lineTo(pc.x + x - 2, pc.y + x);
			path2.close();

			canvas.drawPath(path2, _paint);

			return x;
		}

		else if (ri == R.drawable.point_localization_hv) {

			// yellow triangle
			_paint.setColor(0xFFC8B418);

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x, pc.y - x * 1.1f);
			path.lineTo(pc.x + x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x - x * 1.1f, pc.y + x * 1.1f);

			path.close();
			canvas.drawPath(path, _paint);

			// filled triangle
			_paint.setColor(0xFF1DB418);
			Path path1 = new Path();
			path1.setFillType(FillType.EVEN_ODD);
			path1.moveTo(pc.x - x, pc.y + x);
			path1.lineTo(pc.x, pc.y - x);
			path1.lineTo(pc.x + x, pc.y + x);
			path1.lineTo(pc.x - x, pc.y + x);

			path1.close();
			canvas.drawPath(path1, _paint);

			// horizontal arrows
			_paint.setColor(0xFFFF1918);
			Path path2 = new Path();
			path2.setFillType(FillType.EVEN_ODD);
			path2.moveTo(pc.x - x + 2, pc.y + x - 2);
			path2.lineTo(pc.x + 1, pc.y - x);
			path2.lineTo(pc.x + x - 2, pc.y + x - 2);
			path2.lineTo(pc.x - x + 2, pc.y + x - 2);
			path2.close();
			canvas.drawPath(path2, _paint);

			return x;
		}

		else if (ri == R.drawable.point_localization_off) {

			// gray triangle
			_paint.setColor(0xFFC8C8C8);

			Path path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x, pc.y - x * 1.1f);
			path.lineTo(pc.x + x * 1.1f, pc.y + x * 1.1f);
			path.lineTo(pc.x - x * 1.1f, pc.y + x * 1.1f);

			path.close();
			canvas.drawPath(path, _paint);

			// filled triangle
			_paint.setColor(0xFF1DB418);
			path = new Path();
			path.setFillType(FillType.EVEN_ODD);
			path.moveTo(pc.x - x, pc.y + x);
			path.lineTo(pc.x, pc.y - x);
			path.lineTo(pc.x + x, pc.y + x);
			path.lineTo(pc.x - x, pc.y + x);

			path.close();
			canvas.drawPath(path, _paint);

			return x;
		}
		// Callers treat -1 as the signal to draw the point's Drawable instead.
		return -1;
	}

	/**
	 * Draws each complex object by its type. On the first call after a cache clear, the vertices
	 * of all objects are converted into one flat list with start/count pairs and stored as the
	 * cache at the end; later frames skip conversion and index the cache directly.
	 */
	public void drawComplexObjects(Canvas canvas) {
		if (_mapcomplex == null) {
			return;
		}

		// aux coordinate
		Coordinate cws1;

		ArrayList<Coordinate> vertices = _complexVertices;
		int[] verticesBeginIndex = _complexVerticesBeginsAndCounts;

		// A null cache means this pass builds a fresh vertex list and a begin/count array with two
		// slots per object.
		if (vertices == null) {
			vertices = new ArrayList<Coordinate>();
			verticesBeginIndex = new int[_mapcomplex.size() * 2];
		}

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(0xFF000000);

		// default
		int lastColor = 0xFF000000;

		for (int k = 0; k < _mapcomplex.size(); k++) {
			ComplexMapItem item = _mapcomplex.get(k);

			int colorAbgr = item.getColor();
			// The color is set only when it differs from the previous object's, to save paint
			// calls for runs of same-colored objects.
			if (colorAbgr != lastColor) {
				_paint.setColor(colorAbgr);
				lastColor = colorAbgr;
			}

			_paint.setStrokeWidth(3.0f);

			if (_complexVertices == null)
			// otherwise they are precomputed
			{
				// VERTICES
				ArrayList<PointMapItem> vertexItems = item.getVertices();

				verticesBeginIndex[k * 2 + 0] = vertices.size();
				verticesBeginIndex[k * 2 + 1] = vertexItems.size();

				// convert into cws the vertices
				for (int k1 = 0; k1 < vertexItems.size(); k1++) {

					PointMapItem vi = vertexItems.get(k1);

					cws1 = vi.getCoordinateClone();
					
					// NULL when no match was found
					if (!_cws.toCWSGrid(cws1)) {
						// A null placeholder keeps later vertices at their expected indexes.
						cws1 = null;
					}

					vertices.add(cws1);
				}
			}

			// Objects beyond the begin/count array's length get start 0 and count 0 and are then
			// skipped by the count checks.
			int startIdx = (k * 2) < verticesBeginIndex.length ? verticesBeginIndex[k * 2]
					: 0;
			int count = (k * 2) < verticesBeginIndex.length ? verticesBeginIndex[k * 2 + 1]
					: 0;

			switch (item.getType()) {
			case CO_POLYLINE_INT:
			case CO_POLYGON_INT: {
				PointF posP = null;

				// continue inside the switch moves on to the next object of the loop.
				if (vertices == null || count <= 0) {
					continue;
				}

				_paint.setStyle(
						(item.getType() == CO_POLYGON_INT) ? Paint.Style.FILL_AND_STROKE
								: Paint.Style.STROKE);

				// Only a line width of exactly 5 switches to 5 dp; any other width keeps the
				// 3-pixel stroke set above.
				if (item.getLineWidth() == 5.0f) {
					_paint.setStrokeWidth(dpToPx(5));
				}

				// Both types are drawn as segments between consecutive vertices with drawLine;
				// null vertices are skipped and the segment joins across them.
				for (int k1 = startIdx; k1 < startIdx + count; k1++) {
					cws1 = vertices.get(k1);
					if (cws1 == null)
						continue;

					PointF pi = convertCoordinateToScreen(cws1);

					if (pi == null)
						continue;

					if (posP == null) {
						posP = new PointF(pi.x, pi.y);
					}

					// draw
					canvas.drawLine(posP.x, posP.y, pi.x, pi.y, _paint);

					// last points are the current
					posP.x = pi.x;
					posP.y = pi.y;
				}
			}
				break;
			case CO_ARC_INT: {
				if (count <= 0) {
					continue;
				}

				// CONNECT ALL THE POINTS WITHOUT INSERTING IN BETWEEN ANY
				// ADDITIONAL POINTS...
				int n = count - 1;
				// Vertices form arcs as start, middle, end triples that share ends: 5 vertices
				// give (5-1)/2 = 2 arcs over indexes 0-1-2 and 2-3-4, and an even count leaves the
				// last vertex unused.
				n = (int) Math.floor(n / 2);

				Path arcPath = new Path();

				for (int i = 0; i < n; i++) {
					// this is one arc
					Coordinate cws2 = vertices.get(startIdx + i * 2);
					Coordinate cws3 = vertices.get(startIdx + i * 2 + 1);
					Coordinate cws4 = vertices.get(startIdx + i * 2 + 2);

					// Each screen point is copied into locals before the next conversion, since
					// every call returns the same shared point.
					PointF pi1 = convertCoordinateToScreen(cws2);
					float x4 = pi1.x;
					float y4 = pi1.y;

					pi1 = convertCoordinateToScreen(cws3);
					float x5 = pi1.x;
					float y5 = pi1.y;

					pi1 = convertCoordinateToScreen(cws4);
					float x6 = pi1.x;
					float y6 = pi1.y;

					// draw start point
					arcPath.moveTo(x4, y4);

					// compute the bulge parameter, compute the center and
					// radius
					double p1[] = new double[] { x4, y4 };
					double p2[] = new double[] { x6, y6 };
					double p3[] = new double[] { x5, y5 };

					// CoGoMath derives a bulge from start, end and middle in screen pixels, then
					// the arc center and swept angle; arcTo draws over the circle's bounding
					// square from the start angle, sweeping by the negated angle converted to
					// degrees.
					double bulge = CoGoMath.countArcBulge(p1, p2, p3);

					double c[] = CoGoMath.countArcCenter(p1, p2, bulge);
					double arcAngle = CoGoMath.countArcAngle(bulge);

					// compute start angle
					double d4x = x4 - c[0];
					double d4y = y4 - c[1];

					double start_angle = Math.atan2(d4y, d4x);
					double r = Math.sqrt(d4x * d4x + d4y * d4y);

					// This four-float arcTo overload exists from Lollipop on; on older releases no
					// arc is added and the path only holds move points.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						arcPath.arcTo((float) (c[0] - r), (float) (c[1] - r),
								(float) (c[0] + r), (float) (c[1] + r),
								(float) (start_angle * 180.0 / Math.PI),
								(float) (-arcAngle * 180.0 / Math.PI), true);
					}

				}

				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(arcPath, _paint);

			}
				break;
			case CO_CIRCLE_INT: {
				if (count < 2) {
					continue;
				}

				// draw circle
				Coordinate cwsC = vertices.get(startIdx);
				// The first vertex is the center and getAngle holds the radius in grid units. The
				// rim point is the center shifted east by that radius, so the screen radius is
				// r*_scale, e.g. r=2 at scale 10 gives 20 px.
				double r = item.getAngle();

				Coordinate cwsR = cwsC.clone();
				if (cwsR != null) {
					cwsR.setE(cwsR.e() + r);
					PointF pc = convertCoordinateToScreen(cwsC);
					float xc = pc.x;
					float yc = pc.y;

					PointF pr = convertCoordinateToScreen(cwsR);
					float xr = pr.x;
					float yr = pr.y;

					float r1 = (float) Math.sqrt((xc - xr) * (xc - xr)
							+ (yc - yr) * (yc - yr));

					_paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(xc, yc, r1, _paint);

				}

			}
				break;
			case CO_TEXT_INT: {
				// compute required rotation to be able to scale the text just
				// right
				if (count <= 0) {
					continue;
				}
				Coordinate cws2 = vertices.get(startIdx);

				// The anchor is converted to WGS84 and back to grid in place, together with a copy
				// shifted north by the line width in WGS84 units. Text size is nwidth*_scale*100
				// pixels, and the original size is restored afterwards.
				if (cws2 != null) {
					// convert to WGS84
					_cws.toWGS84(cws2);

					// get the width of a character in one direction
					Coordinate cwsC = cws2.clone();
					double nwidth = item.getLineWidth();
					cwsC.setN(cwsC.n() + nwidth);

					if (!_cws.toCWSGrid(cws2) || !_cws.toCWSGrid(cwsC)) {
						continue;
					}

					PointF pc = convertCoordinateToScreen(cws2);
					float xc = pc.x;
					float yc = pc.y;

					PointF pr = convertCoordinateToScreen(cwsC);
					float xr = pr.x;
					float yr = pr.y;

					float nwidth_pixels = Math.abs(yc - yr);
					float orig_textsize = _paint.getTextSize();

					_paint.setStyle(Paint.Style.FILL_AND_STROKE);
					_paint.setTextSize((float) (nwidth * _scale * 100.0));

					// rotate with the angle here
					String text = item.getName();

					_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);
					// A non-zero angle in radians rotates the canvas around the anchor, a positive
					// angle turning the text counterclockwise on screen, and the text is drawn
					// centered on the anchor horizontally and raised by its height.
					if (Math.abs(item.getAngle()) < 0.001) {
						canvas.drawText(text, xc, yc, _paint);
					} else {

						canvas.save();
						canvas.rotate(
								(float) (-(item.getAngle()) * 180.0 / Math.PI),
								xc, yc);
						canvas.drawText(text, xc - _rcTextBounds.width() / 2, yc
								- _rcTextBounds.height(), _paint);
						canvas.restore();
					}

					// reset the text size
					_paint.setTextSize(orig_textsize);
				}

			}
				break;
			default:
				break;
			}
		}

		// The cache is stored only when this pass built it.
		if (_complexVertices == null)
		// means this was not computed so far -> set to the initial complexes
		{
			_complexVertices = vertices;
			_complexVerticesBeginsAndCounts = verticesBeginIndex;
		}
	}

	/*** START: DRAW SELECTED COMPLEX OBJECTS *****/
	public ArrayList<ComplexMapItem> _selectedObjects;

	/**
	 * Draws a gray highlight over each selected object straight from its vertex items, converting
	 * every frame without the cache: arcs as in drawComplexObjects, circles from a center and a
	 * second vertex on the rim, and everything else as a polyline.
	 */
	public void drawSelectedComplexObjects(Canvas canvas) {
		if (_selectedObjects == null) {
			return;
		}

		_paint.setStrokeWidth(3.0f);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(0xFF888888);

		// aux coordinate
		Coordinate cws1;

		for (int k = 0; k < _selectedObjects.size(); k++) {

			// VERTICES
			// take out the vertices
			ComplexMapItem itemInfoObject = _selectedObjects.get(k);

			ArrayList<PointMapItem> items = itemInfoObject.getVertices();

			// An arc needs at least three vertices to add any segment, since (1-1)/2 and (2-1)/2
			// both give zero arcs.
			if (itemInfoObject.getType() == CO_ARC_INT
					&& items.size() > 0) {
				// CONNECT ALL THE POINTS WITHOUT INSERTING IN BETWEEN ANY
				// ADDITIONAL POINTS...
				int n = items.size() - 1;
				n = (int) Math.floor(n / 2);

				Path arcPath = new Path();
				for (int i = 0; i < n; i++) {
					// this is one arc
					PointMapItem pmi1 = items.get(i * 2);
					PointMapItem pmi2 = items.get(i * 2 + 1);
					PointMapItem pmi3 = items.get(i * 2 + 2);

					cws1 = pmi1.getCoordinateClone();
					Coordinate cws2 = pmi2.getCoordinateClone();
					Coordinate cws3 = pmi3.getCoordinateClone();

					// convert to grid coordinates
					_cws.toCWSGrid(cws1);
					_cws.toCWSGrid(cws2);
					_cws.toCWSGrid(cws3);

					// convert to screen coordinates
					PointF pi1 = convertCoordinateToScreen(cws1);

					float x4 = pi1.x;
					float y4 = pi1.y;

					pi1 = convertCoordinateToScreen(cws2);

					float x5 = pi1.x;
					float y5 = pi1.y;

					pi1 = convertCoordinateToScreen(cws3);

					float x6 = pi1.x;
					float y6 = pi1.y;

					// draw start point
					arcPath.moveTo(x4, y4);

					// compute the bulge parameter, compute the center and
					// radius
					double p1[] = new double[] { x4, y4 };
					double p2[] = new double[] { x6, y6 };
					double p3[] = new double[] { x5, y5 };

					double bulge = CoGoMath.countArcBulge(p1, p2, p3);
					double c[] = CoGoMath.countArcCenter(p1, p2, bulge);
					double arcAngle = CoGoMath.countArcAngle(bulge);

					// compute start angle
					double d4x = x4 - c[0];
					double d4y = y4 - c[1];

					double start_angle = Math.atan2(d4y, d4x);
					double r = Math.sqrt(d4x * d4x + d4y * d4y);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						arcPath.arcTo((float) (c[0] - r), (float) (c[1] - r),
								(float) (c[0] + r), (float) (c[1] + r),
								(float) (start_angle * 180.0 / Math.PI),
								(float) (-arcAngle * 180.0 / Math.PI), true);
					}

				}

				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawPath(arcPath, _paint);

			} else if (itemInfoObject.getType() == CO_CIRCLE_INT
					&& items.size() >= 2) {

				// The radius here is the screen distance from the first vertex to the second, not
				// the stored radius used by drawComplexObjects.
				PointMapItem pmc = items.get(0);
				PointMapItem pmr = items.get(1);
				Coordinate cwsC = pmc.getCoordinateClone();
				Coordinate cwsR = pmr.getCoordinateClone();

				// convert to correct cws grid
				if (!_cws.toCWSGrid(cwsC) || !_cws.toCWSGrid(cwsR)) {
					continue;
				}

				// draw a circle instead
				PointF pc = convertCoordinateToScreen(cwsC);
				float xc = pc.x;
				float yc = pc.y;

				PointF pr = convertCoordinateToScreen(cwsR);
				float xr = pr.x;
				float yr = pr.y;

				float r1 = (float) Math.sqrt((xc - xr) * (xc - xr)
						+ (yc - yr) * (yc - yr));

				_paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(xc, yc, r1, _paint);

			} else if (items != null && items.size() > 0) {
				// not a circle is another item
				PointF posP = null;

				_paint.setStyle(Paint.Style.STROKE);

				// Vertices that fail grid conversion are skipped and the polyline joins across
				// them.
				for (int j = 0; j < items.size(); j++) {
					PointMapItem itemi = items.get(j);
					cws1 = itemi.getCoordinateClone();

					// convert into cws
					if (!_cws.toCWSGrid(cws1)) {
						continue;
					}

					PointF pi = convertCoordinateToScreen(cws1);

					if (pi == null)
						continue;

					// draw start point
					if (posP == null) {
						posP = new PointF(pi.x, pi.y);
					}

					// draw
					canvas.drawLine(posP.x, posP.y, pi.x, pi.y, _paint);

					// last points are the current
					posP.x = pi.x;
					posP.y = pi.y;
				}

			}
		}

	}

	/*** END: ****/

	public void drawCurrentPosition(Canvas canvas) {
		// GPS Location - draw icon
		PointF pc = convertCoordinateToScreen(_currentPosition);

		// Without a heading the plain icon is centered on the position. With a heading the
		// directional icon is placed by a matrix: pre-translate moves its center to the origin,
		// the rotation by the heading applies about that center in north-up mode only, and
		// post-translate puts it on the position.
		if (Double.isNaN(_currentDirection)) {

			float x = _bmpCurrentPosition.getWidth();
			float y = _bmpCurrentPosition.getHeight();

			canvas.drawBitmap(_bmpCurrentPosition, pc.x - x / 2, pc.y - y / 2,
					_paint);
		} else {
			// direction
			float x = _bmpCurrentPositionWithDirection.getWidth();
			float y = _bmpCurrentPositionWithDirection.getHeight();

			Matrix m = new Matrix();

			if (_courseUp != NorthType.COURSE_UP) {// otherwise it is already rotated
				m.setRotate((float) _currentDirection);
			}
			m.preTranslate(-x / 2, -y / 2);
			
			m.postTranslate(pc.x, pc.y);			

			canvas.drawBitmap(_bmpCurrentPositionWithDirection, m, _paint);
		}
	}

	/*** START: STAKEOUT FUNCTIONS:	 ***/
	
	public void drawStakeout(Canvas canvas) {
		// Dispatches on _stakeoutType; values other than 0, 1 and 2 draw nothing.
		switch (_stakeoutType) {
		case 0:// POINT
			drawPointStakeout(canvas);
			break;
		case 1:// LINE
			drawLineStakeout(canvas);
			break;
		case 2:// SURFACE
			drawSurfaceStakeout(canvas);
			break;
		default:
			break;
		}
	}

	public void drawPointStakeout(Canvas canvas) {
		// CALL POINT STAKEOUT PAINTING
		drawTargetAndTargetLine(canvas);
	}

	/**
	 * Marks the target with a 14-pixel dot and, when the current position is known, draws a
	 * 5-pixel line from the target to it plus two 30 dp head strokes at the target, rotated +20
	 * and -20 degrees from the line. Both coordinates are converted to grid in place before
	 * drawing.
	 */
	public void drawTargetAndTargetLine(Canvas canvas) {
		if (_target == null) {
			return;
		}

		// Convert to canvas
		if (!_cws.toCWSGrid(_target)) {
			return;
		}
		PointF pc = convertCoordinateToScreen(_target);

		// draw a red point
		_paint.setColor(0xFFFF0000);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);

		canvas.drawCircle(pc.x, pc.y, 14.0f, _paint);

		// draw an arrow from the target to the current position
		if (_currentPosition == null) {
			return;
		}

		if (!_cws.toCWSGrid(_currentPosition)) {
			return;
		}

		// the screen point is shared, so read the target first
		float xc = pc.x;
		float yc = pc.y;

		PointF pl = convertCoordinateToScreen(_currentPosition);

		float xr = pl.x;
		float yr = pl.y;

		// draw arrow
		_paint.setColor(0xFFFF0000);

		// The unit vector (dx/dist, dy/dist) points from the target toward the position; the head
		// strokes take that direction scaled by arrow_dist.
		float dx = xr - xc;
		float dy = yr - yc;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);
		float arrow_dist = dpToPx(30);
		float arrow_cap_dist = dpToPx(10);

		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(5f);
		canvas.drawLine(xc, yc, xr, yr, _paint);

		// draw the arrow head at the target
		canvas.save();
		// The second rotation undoes the first and goes 20 degrees further, so the two strokes sit
		// symmetrically about the line.
		float angle = 20;
		canvas.rotate(angle, xc, yc);

		float xx1 = dx / dist * arrow_dist + xc;
		float yy1 = yc + dy / dist * arrow_dist;

		canvas.drawLine(xc, yc, xx1, yy1, _paint);

		canvas.rotate(-angle * 2, xc, yc);
		canvas.drawLine(xc, yc, xx1, yy1, _paint);

		canvas.restore();

		_paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Draws a line target when both ends exist and convert to grid in place: two dots, the
	 * connecting line, and labels 1 and 2 at the ends in the text color.
	 */
	public void drawLineStakeout(Canvas canvas) {
		if (_target_line_c1 == null) {
			return;
		}
		if (!_cws.toCWSGrid(_target_line_c1)) {
			return;
		}

		if (_target_line_c2 == null) {
			return;
		}
		if (!_cws.toCWSGrid(_target_line_c2)) {
			return;
		}

		// Convert to canvas
		PointF pc = convertCoordinateToScreen(_target_line_c1);

		float xc = pc.x;
		float yc = pc.y;

		PointF pc1 = convertCoordinateToScreen(_target_line_c2);

		float xc1 = pc1.x;
		float yc1 = pc1.y;

		// The stroke width is restored at the end because later layers share _paint.
		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(5);

		// magenta
		_paint.setColor(0xFFFF00FF);// magenta
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// draw the 2 circles and the line between them
		canvas.drawCircle(xc, yc, 14.0f, _paint);
		canvas.drawCircle(xc1, yc1, 14.0f, _paint);

		canvas.drawLine(xc, yc, xc1, yc1, _paint);
		_paint.setColor(_textColor);

		canvas.drawText("1", xc, yc, _paint);// first point
		canvas.drawText("2", xc1, yc1, _paint);// second point

		_paint.setStrokeWidth(strokeWidth);
	}

	public void drawSurfaceStakeout(Canvas canvas) {
		drawTriangles(canvas);
		drawCurrenTriangle(canvas);
	}

	public double[] _triangleCoordinates = null;

	/**
	 * Outlines every mesh triangle in gray. The mesh gives nine doubles per triangle, three per
	 * vertex; when _triangleCoordinates holds grid values they are read from it, otherwise each
	 * vertex is converted through toCWSGrid into a local array.
	 */
	public void drawTriangles(Canvas canvas) {
		if (_triangles == null) {
			return;
		}

		// draw the actual model
		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(1f);

		_paint.setColor(0xFFCCCCCC);// gray
		_paint.setStyle(Paint.Style.STROKE);

		// create the coordinates for this
		Coordinate p0 = newCWSCoordinate();
		Coordinate p1 = newCWSCoordinate();
		Coordinate p2 = newCWSCoordinate();

		int numberOfTriangles = _triangles.getNumberOfTriangles();

		// For n triangles the array holds 9n doubles, and triangle i occupies indexes i*9 to
		// i*9+8.
		double[] triangle_cords = _triangleCoordinates;
		if (triangle_cords == null && numberOfTriangles > 0) {
			// 9 values X,Y,Z for each vertex, 3 vertices in a triangle
			triangle_cords = new double[9 * numberOfTriangles];
		}

		// get the triangles
		for (int i = 0; i < numberOfTriangles; i++) {

			// Triangles whose mesh data is missing or shorter than nine values keep the previous
			// triangle's vertices in p0..p2 and are drawn with them.
			if (_triangleCoordinates == null) {
				// get the correct triangles and the coordinates
				double t[] = _triangles.getCoordinatesForTriangle(i);
				if (t != null && t.length >= 9) {
					// convert to cws coordinates the triangles
					p0.c[0] = t[0];
					p0.c[1] = t[1];
					p0.c[2] = t[2];
					_cws.toCWSGrid(p0);

					p1.c[0] = t[3];
					p1.c[1] = t[4];
					p1.c[2] = t[5];
					_cws.toCWSGrid(p1);

					p2.c[0] = t[6];
					p2.c[1] = t[7];
					p2.c[2] = t[8];
					_cws.toCWSGrid(p2);

					triangle_cords[i * 9] = p0.c[0];
					triangle_cords[i * 9 + 1] = p0.c[1];
					triangle_cords[i * 9 + 2] = p0.c[2];

					triangle_cords[i * 9 + 3] = p1.c[0];
					triangle_cords[i * 9 + 4] = p1.c[1];
					triangle_cords[i * 9 + 5] = p1.c[2];

					triangle_cords[i * 9 + 6] = p2.c[0];
					triangle_cords[i * 9 + 7] = p2.c[1];
					triangle_cords[i * 9 + 8] = p2.c[2];
				}
			} else {
				p0.c[0] = triangle_cords[i * 9];
				p0.c[1] = triangle_cords[i * 9 + 1];
				p0.c[2] = triangle_cords[i * 9 + 2];

				p1.c[0] = triangle_cords[i * 9 + 3];
				p1.c[1] = triangle_cords[i * 9 + 4];
				p1.c[2] = triangle_cords[i * 9 + 5];

				p2.c[0] = triangle_cords[i * 9 + 6];
				p2.c[1] = triangle_cords[i * 9 + 7];
				p2.c[2] = triangle_cords[i * 9 + 8];
			}

			// draw those triangles

			PointF pc = convertCoordinateToScreen(p0);
			float xc = pc.x;
			float yc = pc.y;

			pc = convertCoordinateToScreen(p1);
			float xr = pc.x;
			float yr = pc.y;

			pc = convertCoordinateToScreen(p2);
			float xt = pc.x;
			float yt = pc.y;

			canvas.drawLine(xc, yc, xr, yr, _paint);
			canvas.drawLine(xr, yr, xt, yt, _paint);
			canvas.drawLine(xt, yt, xc, yc, _paint);
		}

		_paint.setStrokeWidth(strokeWidth);
	}

	/**
	 * Outlines the one triangle at _target_curent_triangle with a 3-pixel stroke, always
	 * converting its vertices from the mesh directly; the stroke width is restored on both exits.
	 */
	public void drawCurrenTriangle(Canvas canvas) {
		if (_triangles == null || _target_curent_triangle < 0) {
			return;
		}

		// Indexes at or past the mesh's triangle count are ignored.
		if (_target_curent_triangle >= _triangles.getNumberOfTriangles()) {
			return;
		}

		// draw the actual model
		float strokeWidth = _paint.getStrokeWidth();
		_paint.setStrokeWidth(3.0f);
		_paint.setColor(0xFF00FFFF);// cyan
		_paint.setStyle(Paint.Style.STROKE);

		// get the correct triangles and the coordinates
		double[] t = null;

		// create the coordinates for this
		Coordinate p0 = newCWSCoordinate();
		Coordinate p1 = newCWSCoordinate();
		Coordinate p2 = newCWSCoordinate();

		// triangle
		t = _triangles.getCoordinatesForTriangle(_target_curent_triangle);
		if (t == null || t.length < 9) {
			_paint.setStrokeWidth(strokeWidth);
			return;
		}

		// convert to cws coordinates the triangles
		p0.c[0] = t[0];
		p0.c[1] = t[1];
		p0.c[2] = t[2];

		p1.c[0] = t[3];
		p1.c[1] = t[4];
		p1.c[2] = t[5];

		p2.c[0] = t[6];
		p2.c[1] = t[7];
		p2.c[2] = t[8];

		_cws.toCWSGrid(p0);
		_cws.toCWSGrid(p1);
		_cws.toCWSGrid(p2);

		// draw those triangles

		PointF pc = convertCoordinateToScreen(p0);
		float xc = pc.x;
		float yc = pc.y;

		pc = convertCoordinateToScreen(p1);
		float xr = pc.x;
		float yr = pc.y;

		pc = convertCoordinateToScreen(p2);
		float xt = pc.x;
		float yt = pc.y;

		canvas.drawLine(xc, yc, xr, yr, _paint);
		canvas.drawLine(xr, yr, xt, yt, _paint);
		canvas.drawLine(xt, yt, xc, yc, _paint);

		_paint.setStrokeWidth(strokeWidth);
	}

	/*** END: STAKEOUT FUNCTIONS:	 ***/

	/*** MAP EVENT **/
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		// GET Touch Parameters Such as positions, ...
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// if in move reject others
			if (_isInMove)
				return true;

			// A new touch records the start point and scale, from which later pan and pinch deltas
			// are measured; while a gesture is already in motion the new down is ignored.
			_x0 = e.getX();
			_y0 = e.getY();
			if (e.getPointerCount() == 2) {
				_x20 = e.getX(1);
				_y20 = e.getY(1);
			} else {
				_hasX2Y2 = false;
			}
			// Reset so a screenshot from an earlier drag is not drawn offset at the start of a new
			// one.
			_screenshot_dx = _screenshot_dy = 0;
			_scale0 = _scale;

			// UPDATE ACTIVE ACTION HERE
			if (getActiveAction() != null) {
				// With an active drawing action the touch-down flashes a snap marker where a
				// nearby point would be picked.
				updateActiveActionDown(_x0, _y0);
			}

		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float x = e.getX();
			float y = e.getY();
			int pointerCount = e.getPointerCount();

			// The second pointer's start position is taken once per gesture, on the first move
			// that reports two pointers.
			if (!_hasX2Y2 && pointerCount == 2) {
				_x20 = e.getX(1);
				_y20 = e.getY(1);
				_hasX2Y2 = true;
			}

			// Movement beyond 10 px on either axis starts a gesture: the current drawing is copied
			// into _screenshot through the drawing cache, one pointer means pan and two mean
			// pinch, and that kind holds until release.
			if ((Math.abs(x - _x0) > 10 || Math.abs(y - _y0) > 10)
					&& !_isInMove && !_isInZoom) {
				// set the screenshot
				this.setDrawingCacheEnabled(true);
				_screenshot = Bitmap.createBitmap(this.getDrawingCache());
				this.setDrawingCacheEnabled(false);

				if (pointerCount == 1) {
					_isInMove = true;
				} else if (pointerCount == 2) {
					_isInZoom = true;
				}
			}

			// Panning only updates the screenshot offset; the map center changes on release.
			if (pointerCount == 1) {
				if (_isInMove) {
					_screenshot_dx = x - _x0;
					_screenshot_dy = y - _y0;

					invalidateDrawView();
					invalidate();
				}
			} else if (pointerCount == 2) {
				if (_isInZoom) {
					// the second pointer
					float x1 = e.getX(1);
					float y1 = e.getY(1);

					// Compares the starting finger distance with the current one against the view
					// diagonal. Example: diagonal 1000 px, fingers 200 px closer gives factor 0.8
					// and _zoomPercent 0.8; 200 px farther apart gives -0.8.
					double ldist_initia = (_x0 - _x20) * (_x0 - _x20)
							+ (_y0 - _y20) * (_y0 - _y20);
					ldist_initia = Math.sqrt(ldist_initia);

					double ldist = (x - x1) * (x - x1) + (y - y1) * (y - y1);
					ldist = Math.sqrt(ldist);

					double delta_zoom = ldist_initia - ldist;

					double diag_screen = Math.sqrt(_rcBounds.width()
							* _rcBounds.width() + _rcBounds.height()
							* _rcBounds.height());

					// Don't forget the scale is directly understood as the
					// screen width per total distance
					double factor_max = 1 - Math.abs(delta_zoom) / diag_screen;

					// The sign of _zoomPercent records the direction; the release converts it into
					// the new scale.
					if (delta_zoom > 0) {// need to zoom in (the screen dimension
											// decreases too much)
						_zoomPercent = factor_max;
					} else {// need to zoom out (the screen dimension increase
							// too much)
						_zoomPercent = -factor_max;
					}
					
					invalidateDrawView();
					invalidate();

				}
			}

		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			float x = e.getX();
			float y = e.getY();

			int pointerCount = e.getPointerCount();

			// Converts the drag into a center shift: dragging right by 100 px at scale 10 moves
			// the center 10 units west, so the content follows the finger, and dragging down moves
			// the center north.
			if (_isInMove) {
				// compute the dx and dy - they correspond to the difference in
				// coordinates
				_screenshot_dx = x - _x0;
				_screenshot_dy = y - _y0;

				// compute the movement dC from this first screen dC
				// according to the zoom

				double dN = 0;
				if (Math.abs(_scale) > 1e-8) {
					dN = _screenshot_dy / _scale;
				}

				double dE = 0;
				if (Math.abs(_scale) > 1e-8) {
					dE = _screenshot_dx / _scale;
				}
				_centerN += dN;
				_centerE -= dE;

				_isInMove = false;
				// Dropping the screenshot makes the next onDraw draw the live layers at the new
				// center.
				_screenshot = null;

				updateGrips();

				invalidate();
				
				if (getActiveAction() != null) {
					invalidateDrawView();
				}
				

			} else if (_isInZoom) {
				// zoom operation according to the moves
				double delta_zoom = _zoomPercent;
				// Example with start scale 10: _zoomPercent 0.8 gives 8 (zoomed out) and -0.8
				// gives 12.5 (zoomed in).
				if (_zoomPercent > 0) {
					this._scale = _scale0 * delta_zoom;
				} else {
					this._scale = _scale0 / -delta_zoom;
				}

				_isInZoom = false;

				invalidateDrawView();
				invalidate();

				updateGrips();
				
				if (getActiveAction() != null) {
					invalidateDrawView();
				}
				
			} else {
				// this will be helpful when adding objects to the map

				if (getActiveAction() == null) {
					// A plain tap selects: nearby points first, complex objects when no point is
					// near; the host is then told the map changed.
					performClickOnPoint(x, y);
					
					// call the interface for update
					if(_context instanceof UpdateMapAfterUserInteraction) {
						((UpdateMapAfterUserInteraction)_context).onUpdateMapAfterUserInteraction();
					}
					
					// update the map after user interaction
					invalidate();
					
				} else {
					// With an active action the tapped position, snapped to a nearby point when
					// possible, is added to it.
					updateActiveActionUp(x, y);
				}
			}
		}

		return true;
	}

	/**
	 * Creates a zero coordinate tagged with the working system's id, substituting the grid id when
	 * the working system is WGS84, so drawing code always fills a coordinate in a grid system.
	 */
	public Coordinate newCWSCoordinate() {
		CSGUID csid = _cws.getCWS().csid;
		if (csid.equals(CSGUID.WGS84GUID())) {
			csid = ConvertAndFormat.CWSGRIDCSID();
		}
		Coordinate p0 = new Coordinate(csid, 0, 0, 0);

		return p0;
	}

	/**
	 * Converts the touch to grid, looks for a snap target near it and flashes the snap marker at
	 * that target's screen position; nothing is shown when no target is close.
	 */
	public void updateActiveActionDown(float x, float y) {
		Coordinate mapPoint = convertScreenToCoordinate(x, y);

		if (mapPoint == null) {
			return;
		}

		// find a snap point near the touched position
		Coordinate c = snap(mapPoint);
		PointF pc = null;

		// Each branch converts a copy, or the area's mean coordinate, into grid and takes its
		// screen point.
		if (c instanceof PointMapItem) {
			Coordinate cwsPoint = ((PointMapItem) c).getCoordinateClone();
			_cws.toCWSGrid(cwsPoint);

			// a PointMapItem was detected - draw a snap point
			pc = convertCoordinateToScreen(cwsPoint);
		}

		else if (c instanceof Coordinate) {
			Coordinate cwsPoint = c.clone();
			_cws.toCWSGrid(cwsPoint);

			pc = convertCoordinateToScreen(cwsPoint);
		}

		else if (c instanceof AreaMapItem) {
			// use the mean coordinate of the area
			Coordinate ca = ((AreaMapItem) c).getMeanCoordinate();
			_cws.toCWSGrid(ca);

			pc = convertCoordinateToScreen(ca);
		}

		if (c != null && pc != null) {
			showSnapPoint(pc.x, pc.y);
		}

	}

	/**
	 * Adds the snapped coordinate when a snap target is within 35 dp, otherwise the raw touched
	 * grid coordinate, to the active action, then refreshes the overlay and grips and notifies a
	 * host that implements UpdateMapAfterUserInteraction.
	 */
	public void updateActiveActionUp(float x, float y) {
		Coordinate mapPoint = convertScreenToCoordinate(x, y);
		if (mapPoint == null) {
			return;
		}

		// Requires an active action; onTouch calls this only when getActiveAction returned one.
		Coordinate c = snap(mapPoint);

		// add current coordinate according to the snap
		if (c != null) {
			if (c instanceof PointMapItem) {
				Coordinate pic = ((PointMapItem) c).getCoordinateClone();
				getActiveAction().addCoordinate(pic);
			} else {
				getActiveAction().addCoordinate(c.clone());
			}
		} else {
			getActiveAction().addCoordinate(mapPoint);
		}

		// also draw the drawing layer here
		invalidateDrawView();
		updateGrips();

		if(_context instanceof UpdateMapAfterUserInteraction) {
			((UpdateMapAfterUserInteraction)_context).onUpdateMapAfterUserInteraction();
		}
	}

	/**
	 * Makes the overlay with id drawView visible and invalidates it when the context is an
	 * Activity, then asks GripManager to show the point and side grips of the map component.
	 */
	public void invalidateDrawView() {
		if (_context == null) {
			return;
		}

		View dv = null;

		if (_context instanceof Activity) {
			dv = ((Activity) _context).findViewById(R.id.drawView);
		}

		if (dv != null) {
			dv.setVisibility(VISIBLE);
			dv.invalidate();
		}

		GripManager.showPointGrips(_mapComponent);
		GripManager.showSideGrips(_mapComponent);

		
	}

	/**
	 * Places a 60x60 grip view for each grip returned for the selection, its margins 30 px up and
	 * left of the grip's screen position so it is centered there. Side grips are skipped, grips
	 * already attached or GONE are not added again, and each grip gets the maptools fragment as
	 * touch listener when that fragment exists.
	 */
	public final void updateGrips() {
		if (_context == null || !(_context instanceof FragmentActivity)) {
			return;
		}

		FragmentActivity fa = (FragmentActivity) _context;

		for (GripPoint grip : GripManager.getGripPoints(_selectedObjects, fa))

		{
			FrameLayout fl = (FrameLayout) fa.findViewById(R.id.drawView);

			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(60, 60);// info
																				// about
																				// grip
																				// layout

			// side grips are not placed here
			if (grip instanceof SideGripPoint) {
				// Side grips are not positioned in this loop.
				SideGripPoint sgp = (SideGripPoint) grip;
				Coordinate c = sgp.getCoordinate().clone();
				continue;
			}

			Coordinate c = grip.getCoordinate().clone();

			_cws.toCWSGrid(c);

			PointF pc = convertCoordinateToScreen(c);
			// set margin
			fp.leftMargin = (int) (pc.x - 30);
			fp.topMargin = (int) (pc.y - 30);

			// Only detached, non-GONE grips are added, so calling updateGrips repeatedly does not
			// attach a grip twice.
			if (grip.getParent() == null && grip.getVisibility() != GONE) {
				if (fl != null) {
					fl.addView(grip, fp);
				}
			}

			// THE GRIP POINT SHOULD LISTEN ON THE MAP TOOLS FRAGMENT
			Fragment mp = fa.getSupportFragmentManager().findFragmentByTag("maptools");
			// The fragment is cast to View.OnTouchListener, so a maptools fragment must implement
			// that interface.
			if(mp!=null) {
				grip.setOnTouchListener((View.OnTouchListener) mp);
			}
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/*** PERFORM CLICK ON POINT **/

	public MapItemClickListener _mapItemClickListener = null;

	public void setMapItemClickListener(MapItemClickListener mpicl) {
		_mapItemClickListener = mpicl;
	}

	/**
	 * Converts the tap to grid and collects up to ten points within 40 dp of it on screen; if any
	 * exist they are offered in a chooser, otherwise the tap toggles a complex object. Returns
	 * false only for a near-zero scale or missing bounds.
	 */
	public boolean performClickOnPoint(float x, float y) {
		if (Math.abs(_scale) < 1e-8)
			return false;

		Coordinate p0 = convertScreenToCoordinate(x, y);
		if (p0 == null) {
			return false;
		}

		if (_points != null) {
			// For first one - search for the minimum
			ArrayList<PointMapItem> dists = new ArrayList<PointMapItem>();
			// The finder compares against the tap's screen position, which it copies on creation.
			NearestFinder nf = new NearestFinder(p0, dists);

			nf.findNearest(_points);
			PointMapItem mapPoint = nf.getNearestPoint();

			// A point under the tap always takes priority over complex objects.
			if (mapPoint != null) {
				// SHOW ALERT DIALOG
				showAlertDialog(dists);

			} else if (mapPoint == null) {
				clickComplexAtPoint(x, y);
				updateGrips();
			}
		}

		return true;
	}

	/**
	 * A single candidate goes straight to the click listener; several produce a dialog whose first
	 * entry is Cancel, so list index which-1 maps back into selected.
	 */
	public void showAlertDialog(final ArrayList<PointMapItem> selected) {
		if (selected == null || selected.size() == 0) {
			return;
		}

		if (selected.size() == 1) {
			if (_mapItemClickListener != null) {
				_mapItemClickListener.onMapItemWindowClick(selected.get(0));
			}
			return; // not showing dialog if there is only one
		}

		// more than one
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(__("Select point"));

		// Entries show name and N/E/H with four decimals in the working system, converted with
		// toCWS rather than the grid conversion used for drawing.
		CharSequence[] strs = new CharSequence[1 + selected.size()];
		strs[0] = _context.getResources().getString(
				android.R.string.cancel);

		int idx = 1;
		for (int i = 0; i < selected.size(); ++i, ++idx) {
			PointMapItem item = selected.get(i);
			Coordinate cwsItem = item.getCoordinateClone();
			_cws.toCWS(cwsItem);

			strs[idx] = String.format(
					"%1$s\nN:%2$.4f\tE:%3$.4f\tH:%4$.4f", item.getName(),
					cwsItem.n(), cwsItem.e(),
					cwsItem.h());

		}

		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which = 0 means cancel
				if (which > 0) {
					// which 0 is the Cancel entry, so it is excluded above.
					PointMapItem item2 = selected.get(which - 1);
					if (_mapItemClickListener != null) {
						_mapItemClickListener.onMapItemWindowClick(item2);
					}
				}
			}
		});

		builder.show();

	}

	/*** SELECT COMPLEX OBJECTS *****/

	public void clickComplexAtPoint(float x, float y) {

		// A hit toggles the object in the selection; a miss clears the whole selection, passes a
		// null selection to GripManager and hides the statusView.
		Coordinate cws = convertScreenToCoordinate(x, y);

		ComplexMapItem item = selectComplexAtPoint(cws);
		if (item != null) {
			if (_selectedObjects == null) {
				_selectedObjects = new ArrayList<ComplexMapItem>();
			}

			// contains and remove rely on the item's equals, so the same object toggles off on a
			// second tap.
			if (_selectedObjects.contains(item)) {
				_selectedObjects.remove(item);
			} else {
				_selectedObjects.add(item);
			}

			GripManager.getGripPoints(_selectedObjects, _context);

			// update view
			invalidateDrawView();
		} else {
			if (_selectedObjects != null) {
				GripManager.getGripPoints(null, _context);
				_selectedObjects.clear();

				// hide status view also
				if (_context != null && _context instanceof Activity) {
					Activity a = (Activity) _context;

					if (a.findViewById(R.id.statusView) != null) {
						a.findViewById(R.id.statusView).setVisibility(
								View.INVISIBLE);
					}
				}
			}
			invalidateDrawView();
		}
	}

	/**
	 * Detects the geometry that was clicked, if any
	 */
	public ComplexMapItem selectComplexAtPoint(Coordinate p) {
		// Returns the first complex object within a tolerance of p, or null. The tolerance deltaE
		// is the grid east distance covered by 20 dp at the current scale, e.g. 20 dp = 52 px at
		// scale 10 gives 5.2 units.
		if (_mapcomplex == null) {
			return null;
		}

		// screen point
		PointF pxp = convertCoordinateToScreen(p);

		// pick 20 dp away
		PointF pxp1 = new PointF(pxp.x, pxp.y);
		// The second pixel lies 20 dp to the right of p; converting it back gives the grid
		// distance used as tolerance.
		PointF pxp2 = new PointF(pxp.x + dpToPx(20), pxp.y);

		Coordinate c1 = convertScreenToCoordinate(pxp2.x, pxp2.y);

		// delta is the east
		float deltaE = (float) Math.abs(c1.e() - p.e());

		// A WGS84 copy of p is needed for PolyUtil, which works on latitude and longitude.
		Coordinate pw84 = p.clone();
		_cws.toWGS84(pw84);

		// Find the first complex element which is actually clicked
		for (int i = 0; i < _mapcomplex.size(); i++) {
			ComplexMapItem oi = _mapcomplex.get(i);

			ArrayList<PointMapItem> vertices = oi.getVertices();
			if (vertices == null || vertices.size() == 0) {
				continue;
			}

			// Circles are hit when p is within the tolerance of the rim, at radius getAngle from
			// the center, or of the center; a circle with zero radius is never selected.
			if (oi.getType() == CO_CIRCLE_INT
					&& vertices.size() > 0) {
				if (oi.getAngle() != 0.0) {
					// get the angle of the circle
					double angle = oi.getAngle();

					PointMapItem pmi = oi.getVertices().get(0);
					Coordinate pic = pmi.getCoordinateClone();

					// take the coordinate p and transform it into CWS GRID
					Coordinate c = p.clone();
					ConvertAndFormat.getInstance().toCWSGrid(pic);
					ConvertAndFormat.getInstance().toCWSGrid(c);

					double dx = pic.c[0] - c.c[0];
					double dy = pic.c[1] - c.c[1];

					double d = Math.sqrt(dx * dx + dy * dy);

					if ((Math.abs(d - angle) < deltaE) || (d < deltaE)) {
						return oi;
					}
				}
			} else {
				// first convert to a different coordinate system
				ArrayList<LatLng> lls = new ArrayList<LatLng>();
				for (PointMapItem vertex : vertices) {
					Coordinate c = vertex.getCoordinateClone();
					_cws.toWGS84(c);

					lls.add(new LatLng(c.lat(), c.lon()));
				}

				// Non-circle objects are tested with PolyUtil.isLocationOnPath along their WGS84
				// vertices, geodesic set to false.
				boolean locationOnPath = PolyUtil.isLocationOnPath(new LatLng(
						pw84.lat(), pw84.lon()), lls, false, deltaE);
				if (locationOnPath) {
					return oi;
				}
			}

		}

		return null;
	}

	/**
	 * Adds an object to the selection set or removes it if it was in it
	 */
	public void addToSelection(ComplexMapItem mItem) {
		// Toggles mItem in the selection like a tap on it, then refreshes the grips from
		// GripManager and redraws only this view, not the overlay.
		if (_selectedObjects == null) {
			_selectedObjects = new ArrayList<ComplexMapItem>();
		}

		if (_selectedObjects.contains(mItem)) {
			_selectedObjects.remove(mItem);
		} else {
			_selectedObjects.add(mItem);
		}

		// also invalidate
		GripManager.getGripPoints(_selectedObjects, _context);

		invalidate();
	}

	/**
	 * Setter used for the points
	 */

	public void setPoints(List<MapItem> items) {
		setPoints(items, null, null, null);
	}

	public void setPoints(List<MapItem> items, List<ComplexMapItem> cPoints,
			TriangleMesh triangles, Runnable completion) {
		// Replaces all map data and drops every coordinate cache so the next onDraw reconverts
		// everything. A non-null point list schedules a fit to the stored map region on the next
		// frame, after which completion runs; with a null list no fit happens and the completion
		// is not run.
		_points = items;
		_mapcomplex = cPoints;
		_triangles = triangles;

		// clear the point cache and other cached stuff
		clearPointCache();

		// make necessary the zooming to all points, if there are any
		_isNeedFinalZoomToBounds = items != null;
		_FinalZoomToBoundCompletion = completion;
	}

	public void setMapListener(MapEventListener component) {
		_component = component;
	}

	/** ZOOM FUNCTIONS **/
	public void zoomToPoints(List<PointMapItem> pointItems) {

		// cast to the appropriate map items
		List<MapItem> mapItems = toMapItems(pointItems);

		// zoom to map items
		zoomTo(mapItems);
	}

	/**
	 * Fits the view to the grid extent of the given items and redraws both this view and the
	 * overlay; a null list does nothing.
	 */
	public void zoomTo(List<MapItem> items) {
		if (items == null) {
			return;
		}

		// compute a boundary
		Boundary b = new Boundary();

		updateBoundaryForObjects(items, b);
		computeScaleFromBoundary(b);

		invalidate();

		invalidateDrawView();
	}

	/**
	 * Grows b with the grid N, E and H of each point, of each complex object's vertices (recursing
	 * over them as a list of points) and of both area corners; anything that fails grid conversion
	 * is left out.
	 */
	public void updateBoundaryForObjects(List<MapItem> items, Boundary b) {
		// create a boundary here
		for (int i = 0; i < items.size(); i++) {
			MapItem item = items.get(i);

			if (item instanceof PointMapItem) {
				PointMapItem pItem = (PointMapItem) item;

				Coordinate cws = pItem.getCoordinateClone();
				if (_cws.toCWSGrid(cws)) {
					b.addPoint(cws.n(), cws.e(), cws.h());
				}
			}

			/**
			 * the vertices of a complex object
			 */
			else if (item instanceof ComplexMapItem) {
				ComplexMapItem lItem = (ComplexMapItem) item;
				updateBoundaryForObjects(
						toMapItems(lItem.getVertices()),
						b);

			} else if (item instanceof AreaMapItem) {
				AreaMapItem eItem = (AreaMapItem) item;

				Coordinate minCoord = eItem.getMinCoordinate();
				if (_cws.toCWSGrid(minCoord)) {
					b.addPoint(minCoord.n(), minCoord.e(),
							minCoord.h());
				}

				Coordinate maxCoord = eItem.getMaxCoordinate();
				if (_cws.toCWSGrid(maxCoord)) {
					b.addPoint(maxCoord.n(), maxCoord.e(),
							maxCoord.h());
				}
			}
		}
	}

	/**
	 * Picks the smaller of width/dE and height/dN pixels per unit so both extents fit, shrinks it
	 * by 10% for a margin, and centers on the box. An axis with no extent contributes 1 for that
	 * axis.
	 */
	public void computeScaleFromBoundary(Boundary b) {
		// compute the flat distances
		double flatdE = 1.0f;
		double flatdN = 1.0f;

		double dN = b.getMaxLat() - b.getMinLat();
		double dE = b.getMaxLon() - b.getMinLon();

		// f it's almost the same
		if (Math.abs(dE) > 1e-8) {
			flatdE = _rcBounds.width() / dE;
		}

		if (Math.abs(dN) > 1e-8) {
			flatdN = _rcBounds.height() / dN;
		}

		// Example: 1080x1920 px and a box 100 units east by 50 north give 10.8 and 38.4; the
		// smaller, 10.8, becomes 9.72 after the margin.
		this._scale = flatdE < flatdN ? flatdE : flatdN;

		// zoom just a bit out
		this._scale *= 0.9;

		// compute the center
		this._centerN = (b.getMinLat() + b.getMaxLat()) / 2.0f;
		this._centerE = (b.getMinLon() + b.getMaxLon()) / 2.0f;
	}

	/**
	 * Zoom to points on the map
	 */
	public void zoomAllPoints() {
		zoomTo(_points);
	}

	/**
	 * Fits points and complex objects together, and cancels any pan or pinch so onDraw shows live
	 * layers at the new scale.
	 */
	public void zoomAll() {
		// zoom to points and complex objects
		Boundary b = new Boundary();

		if (_points != null) {
			updateBoundaryForObjects(_points, b);
		}

		if (_mapcomplex != null) {
			updateBoundaryForObjects(toMapItems(_mapcomplex),
					b);
		}

		computeScaleFromBoundary(b);

		_isInZoom = false;
		_isInMove = false;
		_screenshot = null;

		invalidate();

		invalidateDrawView();

	}

	/**
	 * Returns the same list viewed as List<MapItem>; the elements are not checked by the cast.
	 */
	@SuppressWarnings("unchecked")
	public List<MapItem> toMapItems(List<?> input) {
		return (List<MapItem>) input;
	}

	/**
	 * Zooms in by a factor of 1.5 around the current center and drops any gesture screenshot so
	 * the live map is drawn.
	 */
	public void zoomIn() {
		this._scale *= 1.5;

		_isInZoom = false;
		_isInMove = false;
		_screenshot = null;

		invalidate();

		invalidateDrawView();

	}

	/**
	 * Zooms out by a factor of 1.5 around the current center, with the same gesture reset as
	 * zoomIn.
	 */
	public void zoomOut() {
		this._scale /= 1.5;

		_isInZoom = false;
		_isInMove = false;
		_screenshot = null;

		invalidate();

		invalidateDrawView();

	}

	/**
	 * Zoom to a coordinate on the map
	 */
	public void zoomTo(Coordinate c1) {
		// zoom so as this point is in the center
		if (c1 == null) {
			return;
		}

		// Recentering needs laid-out bounds; before the first frame the call does nothing.
		if (_rcBounds == null || _rcBounds.width() == 0
				|| _rcBounds.height() == 0) {
			return;
		}

		// A near-zero scale is reset to 1 so the map stays drawable after recentering.
		if (Math.abs(_scale) < 1e-8) {
			_scale = 1.0;
		}

		// compute so as _centerE and _centerN are in the center of the screen
		// keep the actual scale
		ConvertAndFormat.getInstance().toCWSGrid(c1);

		double px = _rcBounds.width();
		double py = _rcBounds.height();

		// c1 was converted in place to grid through the shared converter instance, so the caller's
		// coordinate is changed.
		this._centerN = c1.n();
		this._centerE = c1.e();

		// Cancelling the pending fit keeps a later first frame from overriding this recentering.
		_isNeedFinalZoomToBounds = false;

		if (!_isInMove && !_isInZoom) {
			invalidate();
			invalidateDrawView();
		}

	}

	public double getMapScale() {
		return _scale;
	}

	// helpful for hidding some texts on the map
	public double getTextSize() {
		// Falls as the scale grows: 4000 at scale 10, 400 at scale 100.
		return 40000.0 / _scale;
	}

	/** POSITION & DIRECTION **/
	public void setPositionAndDirection(double lat, double lon, double direction) {
		// The position stays hidden unless this fix converts to grid, and the direction is reset
		// for every fix.
		_isShowCurrentPosition = false;

		_currentDirection = Double.NaN;

		// Cosine and sine come from this fix's raw heading, while _currentDirection below becomes
		// the average of the window.
		double rad = direction / 180.0 * 3.141592653589793;
		_courseCos = Math.cos(rad);
		_courseSin = Math.sin(rad);

		// A NaN heading leaves the window untouched and the direction NaN for this fix.
		if (!Double.isNaN(direction)) {
			_directionValues.add((float) direction);

			// only 5 values are here and we count the mean of those
			if (_directionValues.size() > 5) {
				// Keeps the five newest headings; CoGoMath.getMeanAngle averages them as angles.
				_directionValues.remove(0);
			}

			// get the mean
			_currentDirection = CoGoMath.getMeanAngle(_directionValues);
		}

		Coordinate c = Coordinate.WGS84Coordinate(lat, lon, 0);

		if (_cws.toCWSGrid(c)) {
			_currentPosition = c;
			_isShowCurrentPosition = true;
		}

		// Modes 1 and 2 recenter on the new position on every fix, keeping the current scale.
		if (mPositionTracking == 0) {
			_courseUp = NorthType.NORTH_UP;
		} else if (mPositionTracking == 1) {
			_courseUp = NorthType.NORTH_UP;
			moveToCurrentLocation();
		} else if (mPositionTracking == 2) {
			_courseUp = NorthType.COURSE_UP;
			moveToCurrentLocation();
		}

		if (!_isInMove && !_isInZoom) {
			invalidate();
		}
	}

	public void setTsPositionAndDirection(double latit, double lon, double az,
			boolean tsConnected, double latt, double lonn, boolean angnnected) {

		// When the instrument is connected its position and azimuth go through
		// setPositionAndDirection; otherwise the position is hidden and the view redrawn.
		if (tsConnected) {
			// map positon and direction
			setPositionAndDirection(latit, lon, az);
		} else {
			_isShowCurrentPosition = false;
			invalidate();
		}
	}

	/**
	 * Only sets the flag; the next redraw shows or hides the icon.
	 */
	public void showCurrentLocation(boolean bEnabled) {
		_isShowCurrentPosition = bEnabled;
	}

	/**
	 * Any visibility other than HIDDEN shows the position icon.
	 */
	public void setLocationHidden(MapLocationServices.LocationVisibility locationHidden) {
		if (locationHidden == MapLocationServices.LocationVisibility.HIDDEN) {
			_isShowCurrentPosition = false;
		} else {
			_isShowCurrentPosition = true;
		}
	}

	public void setPositionTracking(int value) {
		mPositionTracking = value;
	}

	public int getPositionTracking() {
		return mPositionTracking;
	}

	public void moveToCurrentLocation() {
		if (_currentPosition != null) {
			zoomTo(_currentPosition);
		}
	}

	/**
	 * Removes the first item with the same database id and type, then clears _pointCoordinates
	 * because that cache is indexed by list position and the indexes after the removed item shift.
	 */
	public void deletePoint(MapItem item) {
		if (_points == null)
			return;

		long lid = item.getDbId();
		int iFeatureType = item.getDbType();

		for (int i = 0; i < _points.size(); i++) {
			MapItem _switch = _points.get(i);
			long pId = _switch.getDbId();
			int fID = _switch.getDbType();

			// Items match on both id and type, so equal ids of different types stay distinct.
			if (pId == lid && fID == iFeatureType) {
				_points.remove(i);
				break;
			}
		}

		// just clear this because we just need to redraw
		_pointCoordinates = null;

		// redraw the entire view
		invalidate();
	}

	/**
	 * Replaces a matching item, same id and type, in place or appends it, then clears the point
	 * cache so its converted coordinate is rebuilt.
	 */
	public void updateItem(MapItem item) {
		if (_points == null)
			return;

		long lid = item.getDbId();
		int iFeatureType = item.getDbType();

		boolean isAdd = true;

		for (int i = 0; i < _points.size(); i++) {
			MapItem _switch = _points.get(i);
			long pId = _switch.getDbId();
			int fID = _switch.getDbType();

			if (pId == lid && fID == iFeatureType) {
				_points.set(i, item);
				isAdd = false; // already existed
				break;
			}
		}

		// Appending grows the list past the cached array's length, another reason the cache must
		// be cleared.
		if (isAdd) {
			_points.add(item);
		}

		// Clearing the gesture flags makes the next onDraw draw live layers instead of a
		// screenshot.
		_isInMove = false;
		_isInZoom = false;

		// just clear this because we just need to redraw
		_pointCoordinates = null;

		// redraw the entire view
		invalidate();

	}

	/**
	 * Clears the complex vertex cache so the next frame reconverts every complex object from its
	 * current vertices.
	 */
	public void updateComplex(ComplexMapItem cObject) {
		if (_mapcomplex == null)
			return;

		long lDBId = cObject.getDbId();
		for (int i = 0; i < _mapcomplex.size(); i++) {
			ComplexMapItem oi = _mapcomplex.get(i);
			if (oi != null) {
				long lNewDBId = oi.getDbId();
				if (lNewDBId == lDBId) {
					break;
				}
			}
		}

		// Ends any pan or pinch so the next onDraw draws live layers.
		_isInMove = false;
		_isInZoom = false;

		// just clear this because we just need to redraw
		_complexVerticesBeginsAndCounts = null;
		_complexVertices = null;

		invalidate();
	}

	public void removeComplex(ComplexMapItem cObject) {
		_isInMove = false;
		invalidate();
	}

	/**
	 * Drops every cached conversion; the next onDraw rebuilds the point and complex caches from
	 * the current lists.
	 */
	public void clearPointCache() {
		_pointCoordinates = null;
		_complexVertices = null;
		_complexVerticesBeginsAndCounts = null;
	}

	/** ADD TO MAP ACTION **/
	public void setActiveAction(BaseAction activeAction) {
		// Setting an action changes what taps do: onTouch then feeds coordinates to it instead of
		// selecting.
		_activeAction = activeAction;
	}

	public BaseAction getActiveAction() {
		return _activeAction;
	}

	/** END: ADD TO MAP ACTION **/
	public SnapPoint getSnapPoint() {
		return _snapPoint;
	}

	public void setStakeoutMode(boolean isStakeuout) {
		_isStakeout = isStakeuout;
	}

	public void setStakeTargetType(int stakeoutType) {
		_stakeoutType = stakeoutType;
	}

	public void setStakePosition(Coordinate c) {
		_target = c;
	}

	public void setStakeLine(Coordinate c1, Coordinate c2, boolean showEnd) {
		_target_line_c1 = c1;
		_target_line_c2 = c2;
		_target_show_second = showEnd;
	}

	/**
	 * Set the current triangle of the surface stakeout
	 */
	public void setCurrentSurfaceTriangle(int currentTriangle) {
		_target_curent_triangle = currentTriangle;
	}

	/**
	 * Fits the view to the current position and the stake target together; with only one of them
	 * the box has no extent and the scale falls to 0.9.
	 */
	public void zoomTarget() {
		if (_currentPosition == null && _target == null) {
			return;
		}

		Boundary b = new Boundary();

		if (_currentPosition != null)
			b.addPoint(_currentPosition.n(), _currentPosition.e(),
					_currentPosition.h());

		if (_target != null)
			b.addPoint(_target.n(), _target.e(), _target.h());

		computeScaleFromBoundary(b);
		if (!_isInMove && !_isInZoom) {

			invalidate();
			invalidateDrawView();
		}
	}

	// find a snap point near the current coordinate
	public Coordinate snap(Coordinate mapPoint) {
		// Finds the nearest point item or complex-object vertex within 40 dp of mapPoint on screen
		// and returns a grid copy of it only if its screen offset is at most 35 dp on each axis;
		// otherwise returns null.
		if (mapPoint == null)
			return null;

		Coordinate c = mapPoint.clone();
		if (!_cws.toCWSGrid(c)) {
			return null;
		}

		// No candidate list is passed, so the finder only tracks the single nearest point.
		NearestFinder nf = new NearestFinder(c, null);

		// points are always listed initially when available
		if (_points != null) {
			nf.findNearest(_points);
		}

		// look also for elements of the complex arrays
		if (_mapcomplex != null) {
			// Vertices of every complex object are searched too, so drawing snaps to existing
			// geometry corners.
			for (int i = 0; i < _mapcomplex.size(); i++) {
				ComplexMapItem ci = _mapcomplex.get(i);
				nf.findNearest(toMapItems(ci.getVertices()));
			}
		}

		PointMapItem pC = nf.getNearestPoint();
		if (pC != null) {
			// is it even close to it on the current screen?
			Coordinate cws1 = pC.getCoordinateClone();
			_cws.toCWSGrid(cws1);

			// get screen easting and northing
			PointF pfP = new PointF();
			// set copies the shared screen point before the next conversion overwrites it.
			pfP.set(convertCoordinateToScreen(cws1));
			PointF pfP1 = convertCoordinateToScreen(c);

			float screenDx = Math.abs(pfP.x - pfP1.x);
			float screenDy = Math.abs(pfP.y - pfP1.y);

			// The offsets are compared in dp so the 35 dp snap radius is the same physical size on
			// any screen density.
			screenDx = pxToDp(screenDx);
			screenDy = pxToDp(screenDy);

			if (screenDx > 35 || screenDy > 35) {
				pC = null;
			} else {
				return cws1;
			}
		}

		return null;
	}

	/**
	 * Shows the marker and schedules hiding it after one second on a Timer thread; the hide is
	 * posted to the UI thread through the hosting Activity, so _context must be an Activity when
	 * this runs.
	 */
	public void showSnapPoint(float x, float y) {
		_snapPoint.X = x;
		_snapPoint.Y = y;
		_snapPoint.Visible = true;

		invalidateDrawView();

		// hide the snap point after one second
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				((Activity) _context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_snapPoint.Visible = false;
						invalidateDrawView();
					}
				});
			}
		};
		// Each call starts its own Timer, so an earlier timer can hide a marker shown by a later
		// call.
		timer.schedule(tt, 1000);
	}

	public void hideSnapPoint() {
		_snapPoint.Visible = false;
	}

	public List<?> getSelectedObjects() {
		return _selectedObjects;
	}

	/**
	 * Tracks the PointMapItem nearest to _c0 in grid distance across one or more findNearest
	 * calls, considering only items within MAX_SCREEN_D pixels on both screen axes. When a list is
	 * given it also collects up to ten candidates, after which a new nearest overwrites slot 0.
	 */
	public class NearestFinder {
		public PointF _sp0;
		public Coordinate _c0;
		public double minD;
		public PointMapItem _nearestPoint;
		public ArrayList<PointMapItem> _selected;

		/**
		 * 40 dp in pixels, the screen window a candidate must fall into on each axis.
		 */
		public float MAX_SCREEN_D;

		public NearestFinder(Coordinate c0, ArrayList<PointMapItem> selected) {
			_c0 = c0;

			// compute screen coordinates
			_sp0 = convertCoordinateToScreen(c0);
			// The shared screen point is copied because every later conversion overwrites it.
			if (_sp0 != null) {
				_sp0 = new PointF(_sp0.x, _sp0.y);
			}

			// minD below zero means no candidate has been seen yet.
			minD = -1.0;
			_nearestPoint = null;
			_selected = selected;

			// max screen difference in pixels
			MAX_SCREEN_D = dpToPx(40.0f);
		}

		/**
		 * Items that aren't PointMapItem or fail grid conversion are skipped; calling it again
		 * with another list continues the same search.
		 */
		public void findNearest(List<MapItem> items) {
			if (items == null) {
				return;
			}

			for (int i = 0; i < items.size(); i++) {
				MapItem mi = items.get(i);

				if (mi instanceof PointMapItem) {
					PointMapItem item = (PointMapItem) mi;

					// convert to CWS
					Coordinate cwsItem = mi.getCoordinateClone();
					if (!_cws.toCWSGrid(cwsItem)) {
						continue;
					}

					// get screen easting and northing
					PointF pfP = convertCoordinateToScreen(cwsItem);

					// exclude far away points
					if (Math.abs(pfP.x - _sp0.x) > MAX_SCREEN_D
							|| Math.abs(pfP.y - _sp0.y) > MAX_SCREEN_D) {
						// The screen window is a square, not a circle, so a point 40 dp away on
						// both axes still counts.
						continue;
					}

					// find the closest in the grid
					double dE = (_c0.e() - cwsItem.e());
					double dN = (_c0.n() - cwsItem.n());
					// Squared distances are compared, which orders points like true distances
					// without a square root.
					double d = dN * dN + dE * dE;
					boolean add = false;

					if (d < minD || minD < 0) {
						minD = d;
						_nearestPoint = item;
						add = true;
					}

					// Candidates are added in list order whether or not they are the nearest.
					if (_selected != null) {
						if (_selected.size() < 10) {
							_selected.add(item);
						} else {
							if (add) {
								// a better one was found
								_selected.set(0, item);
							}
						}
					}

				}
			}

		}

		public PointMapItem getNearestPoint() {
			return _nearestPoint;
		}
	}

	/**
	 * Reads the grip's center from its layout margins and size, converts it to grid, and reports
	 * it as the new vertex for every object/index pair on the grip through the listener.
	 */
	public void setGripPosition(GripPoint grip) {
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip
				.getLayoutParams();
		if (fp == null) {
			return;
		}

		// The margins are the grip's top-left corner, so half the width and height are added to
		// reach its center.
		Coordinate c = convertScreenToCoordinate((fp.leftMargin + grip
				.getWidth() / 2), (fp.topMargin + grip.getHeight() / 2));

		// make the grip point cause modification of the objects
		for (ObjectIndexPair pair : grip.objectIndexPairs) {
			// Every pair's object is cast to ComplexMapItem.
			ComplexMapItem cmi = (ComplexMapItem) pair.object;
			if (_component != null) {
				_component.modifyComplexObjectVertex(cmi, pair.index, c.csid.guid,
						c.lat(), c.lon(), c.alt());
			}
		}
	}

	// move both grips of a side grip to a parallel at the given offset
	public void moveSideGripToPosition(SideGripPoint grip, Coordinate coffset) {
		// Takes the first extension point that is neither grip's own coordinate, converted as a
		// grid copy, as the neighbor beyond each end of the side.
		Iterator<Coordinate> firstExtensions = GripManager.getExtensionPoints(grip.firstGrip).iterator();
		Coordinate before = null;
		while (firstExtensions.hasNext()) {
			Coordinate ext = firstExtensions.next();
			if (ext != grip.secondGrip.coordinate && ext != grip.firstGrip.coordinate) {
				before = ext.clone();
				_cws.toCWSGrid(before);
				break;
			}
		}

		Iterator<Coordinate> secondExtensions = GripManager.getExtensionPoints(grip.secondGrip).iterator();
		Coordinate after = null;
		while (secondExtensions.hasNext()) {
			Coordinate ext = secondExtensions.next();
			if (ext != grip.secondGrip.coordinate && ext != grip.firstGrip.coordinate) {
				after = ext.clone();
				_cws.toCWSGrid(after);
				break;
			}
		}

		// The grip coordinates are copied before conversion so the grip items keep their original
		// values.
		Coordinate first = grip.firstGrip.coordinate.getCoordinateClone();
		Coordinate second = grip.secondGrip.coordinate.getCoordinateClone();
		_cws.toCWSGrid(first);
		_cws.toCWSGrid(second);

		// Layout is {before, first, second, after}. The outer entries may be null. before stays
		// null: at a line's start it is the second grip itself, and the offset would divide by zero.
		Coordinate[] pa = { null, first, second,
				after != null ? after.clone() : null };

		double dN = second.n() - first.n();
		double dE = second.e() - first.e();

		Coordinate offset = coffset.clone();
		_cws.toCWSGrid(offset);

		// CoGoMath returns the parallel of {before, first, second, after} at the offset; its first
		// two entries become the new positions of the two grips.
		Coordinate[] paralelLines = CoGoMath.getParalelAtOffset(pa, offset);
		moveGripToPosition(grip.firstGrip, paralelLines[0]);
		moveGripToPosition(grip.secondGrip, paralelLines[1]);
	}

	// transform the grip points to the position
	public void moveGripToPosition(GripPoint grip, Coordinate c) {
		// The coordinate is copied before conversion, and the grip view is centered on its screen
		// position by setting its margins to that position minus half its size.
		PointF pc = convertCoordinateToScreen(c.clone());

		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip
				.getLayoutParams();
		// Grips without layout parameters are not moved on screen but still report their vertices
		// below.
		if (fp != null) {
			fp.topMargin = (int) (pc.y - grip.getHeight() / 2);
			fp.leftMargin = (int) (pc.x - grip.getWidth() / 2);

			grip.setLayoutParams(fp);
		}

		// make the grip point cause modification of the objects
		if (grip.objectIndexPairs != null && grip.objectIndexPairs.size() > 0) {
			for (ObjectIndexPair pair : grip.objectIndexPairs) {
				ComplexMapItem cmi = (ComplexMapItem) pair.object;

				ArrayList<PointMapItem> vertices = cmi.getVertices();

				// only arcs are modified here
				if (cmi.getType() == CO_POLYLINE_INT
						|| cmi.getType() != CO_ARC_INT) {
					// Only objects of the arc type continue to the vertex update; every other type
					// is skipped.
					continue;
				}

				int p1 = (int) Math.floor(pair.index / 2);
				int p2 = pair.index % 2;

				PointMapItem point = cmi.getVertices().get(pair.index);

				// Reports the new vertex to the listener, then clears the complex cache through
				// updateComplex so the arc is redrawn from its changed vertices.
				_component.modifyComplexObjectVertex(cmi, pair.index,
						c.csid.guid, c.n(), c.e(), c.h());

				// and set the map view to dirty
				updateComplex(cmi);
			}
		}

		invalidate();

	}

	/**
	 * Converts the top-left and bottom-right screen corners to grid, then to WGS84, and stores
	 * their enclosing box through setMapRegion; finalZoomToBounds later fits to the region
	 * getMapRegion returns.
	 */
	public void onPause() {
		if (_component != null) {
			// update the map region
			Coordinate c1 = convertScreenToCoordinate(_rcBounds.left,
					_rcBounds.top);
			Coordinate c2 = convertScreenToCoordinate(_rcBounds.right,
					_rcBounds.bottom);

			// The region is stored only when both corners exist and convert to WGS84.
			if (_cws != null
					&& _cws.toWGS84(c1)
					&& _cws.toWGS84(c2)) {
				// update the map region with the current region
				double north = c1.n() > c2.n() ? c1.n() : c2.n();
						
				double south = c1.n() < c2.n() ? c1.n() : c2.n();
						
				double east = c1.e() > c2.e() ? c1.e() : c2.e();
				
				double west = c1.e() < c2.e() ? c1.e() : c2.e();
				
				// The box is ordered north, west, south, east as MapRegion's constructor takes it.
				MapRegion mr = new MapRegion(north, west, south, east);
				_component.setMapRegion(mr);
			}

		}
	}

	/**
	 * Chooses which of name, code and height labels drawPoints writes; the next redraw uses them.
	 */
	public void setDrawTexts(boolean names, boolean codes, boolean heights) {
		_drawNames = names;
		_drawCodes = codes;
		_drawHeights = heights;
	}

}
