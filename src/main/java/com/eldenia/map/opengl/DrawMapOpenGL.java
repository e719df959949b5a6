/*
 * Renders survey map data with OpenGL ES 1.0 as screen-pixel vertex arrays. invalidate2 converts
 * each point, complex-object edge, mesh triangle edge, stakeout line and the current position to
 * grid coordinates and projects them to pixels through DrawWindowParams. It then publishes four
 * float arrays, which onDrawFrame reads on the GL thread. In the same pass, the label strings and
 * their grid coordinates go to the DrawMapTexts overlay. Touch events on the UI thread pan and
 * pinch-zoom through DrawWindowParams. A tap picks the nearest point, toggles a complex object in
 * the selection, or hands a snapped coordinate to the active BaseAction.
 */
package com.eldenia.map.opengl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.eldenia.cogomath.CoGoMath;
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
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.Boundary;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;
import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL map view: draws points, complex objects, the triangle mesh, the stakeout target and the
 * current position with OpenGL ES 1.0. It mirrors the members of the canvas DrawMap that its
 * fragment calls; the window (scale, centre, pan and pinch zoom) is kept in the DrawWindowParams
 * shared with the DrawMapTexts overlay, which draws the point labels.
 */
public class DrawMapOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer, View.OnTouchListener {

	/**
	 * Type codes compared with ComplexMapItem.getType(): circles are hit-tested against a radius,
	 * and arc vertices are written back as soon as a grip moves.
	 */
	public final int CO_POLYLINE_INT = 1;
	public final int CO_CIRCLE_INT = 4;
	public final int CO_ARC_INT = 5;

	public Context _context;
	/**
	 * Most entry points return early while this is null or not initialized, but the zoom and
	 * position methods use it without a check, so it must be set before they are called.
	 */
	public DrawWindowParams _drawWindowParams;
	/**
	 * When set, it receives the label texts on every rebuild; when null, no labels are produced.
	 */
	public DrawMapTexts _drawMapTexts;
	/**
	 * When set, invalidateAll delegates to it instead of calling invalidate2 directly.
	 */
	public IWindowDrawUpdater _invalidator;
	public MapComponent _mapComponent;
	public MapEventListener _component;
	public MapItemClickListener _mapItemClickListener;

	public List<MapItem> _points;
	public List<ComplexMapItem> _mapcomplex;
	public TriangleMesh _triangles;
	public ArrayList<ComplexMapItem> _selectedObjects;

	/**
	 * Pending zoom requested by setPoints; it stays set until finalZoomToBounds finds an
	 * initialized window.
	 */
	public boolean _isNeedFinalZoomToBounds = false;
	public Runnable _FinalZoomToBoundCompletion = null;

	public BaseAction _activeAction = null;
	public SnapPoint _snapPoint = new SnapPoint();

	public boolean _drawNames = true;
	public boolean _drawCodes = false;
	public boolean _drawHeights = false;

	public boolean _isStakeout = false;
	public int _stakeoutType = 0;
	public Coordinate _target;
	public Coordinate _target_line_c1, _target_line_c2;
	public boolean _target_show_second = true;
	public int _target_curent_triangle = -1;

	public int _backgroundColor = Color.WHITE;
	public int _textColor = Color.BLACK;

	// gesture state
	public float _x0, _y0, _x20, _y20;
	public boolean _hasX2Y2 = false;
	public boolean _isInMove = false;
	public boolean _isInZoom = false;
	/**
	 * Last factor computed during a pinch; it is passed again to doZoomUp when the finger lifts.
	 */
	public double _zoomPercent = 1.0;

	/** Geometry in screen pixels built on the UI thread and drawn by the GL thread. */
	public volatile float[] _pointVertices = new float[0];
	/**
	 * Each array holds x,y pairs; the line and stake arrays hold two pairs per segment.
	 * invalidate2 replaces whole arrays rather than filling them, so each draw call sees one
	 * complete array through the volatile reference.
	 */
	public volatile float[] _lineVertices = new float[0];
	public volatile float[] _stakeVertices = new float[0];
	public volatile float[] _positionVertices = new float[0];

	public DrawMapOpenGL(Context context) {
		super(context);
		initMap(context);
	}

	public DrawMapOpenGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMap(context);
	}

	public void initMap(Context context) {
		_context = context;
		setRenderer(this);
		// setRenderMode may only be called after setRenderer, so this order is needed. Frames are
		// then drawn on request, which here means when invalidate2 calls requestRender.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setOnTouchListener(this);
	}

	public void setDrawWindowParams(DrawWindowParams drawWindowParams) {
		_drawWindowParams = drawWindowParams;
	}

	public void setInvalidateWindow(IWindowDrawUpdater invalidator) {
		_invalidator = invalidator;
	}

	public void setMapComponent(MapComponent mapComponent) {
		_mapComponent = mapComponent;
	}

	public void setMapItemClickListener(MapItemClickListener listener) {
		_mapItemClickListener = listener;
	}

	public void setMapListener(MapEventListener component) {
		_component = component;
	}

	/** COORDINATES **/
	public Point3f convertCoordinateToScreenWithOGL(Coordinate c) {
		// Returns null until the window is initialized; addVertex and addGridSegment bypass this
		// check and rely on invalidate2 having checked first.
		if (c == null || _drawWindowParams == null || !_drawWindowParams.isInitialized())
			return null;
		return _drawWindowParams.convertCoordinateToScreenWithOGL(c.n(), c.e(), c.h());
	}

	public Coordinate convertScreenToCoordinate(float x, float y) {
		if (_drawWindowParams == null || !_drawWindowParams.isInitialized())
			return null;
		return _drawWindowParams.convertScreenToCoordinate(x, y);
	}

	/** DATA **/
	public void setPoints(List<MapItem> items) {
		setPoints(items, null, null, null);
	}

	/**
	 * Replaces all map data. The zoom to the stored map region and the completion wait until the
	 * view size is known.
	 */
	public void setPoints(List<MapItem> items, List<ComplexMapItem> cPoints, TriangleMesh triangles, Runnable completion) {
		// The lists are kept by reference, so deletePoint and updateItem later change the caller's
		// list.
		_points = items;
		_mapcomplex = cPoints;
		_triangles = triangles;
		// A zoom is requested only when items is non-null; if the window is not ready yet,
		// onSizeChanged retries it.
		_isNeedFinalZoomToBounds = items != null;
		_FinalZoomToBoundCompletion = completion;
		finalZoomToBounds();
		invalidate2();
	}

	public void finalZoomToBounds() {
		// The flag is cleared before zooming so the zoom runs once. A stored map region of the
		// listener wins; otherwise the window fits all points and complex objects.
		if (!_isNeedFinalZoomToBounds || _drawWindowParams == null || !_drawWindowParams.isInitialized())
			return;
		_isNeedFinalZoomToBounds = false;
		if (_component != null && _component.getMapRegion() != null)
			_drawWindowParams.finalZoomToBounds(_component);
		else
			_drawWindowParams.zoomAll(_points, _mapcomplex);
		if (_FinalZoomToBoundCompletion != null)
			_FinalZoomToBoundCompletion.run();
		// The completion runs at most once and is dropped afterwards.
		_FinalZoomToBoundCompletion = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (_drawWindowParams != null) {
			// Bounds are updated before the pending zoom is retried, so the zoom fits the new view
			// size.
			_drawWindowParams.setBounds(new Rect(0, 0, w, h));
			finalZoomToBounds();
			invalidate2();
		}
	}

	public void deletePoint(MapItem item) {
		if (_points == null)
			return;
		// Items match on both database id and type; only the first match is removed, and the map
		// is redrawn even when nothing matched.
		for (int i = 0; i < _points.size(); i++) {
			MapItem mi = _points.get(i);
			if (mi.getDbId() == item.getDbId() && mi.getDbType() == item.getDbType()) {
				_points.remove(i);
				break;
			}
		}
		invalidate2();
	}

	public void updateItem(MapItem item) {
		if (_points == null)
			return;
		// Replaces the matching item or appends it. Any pan or zoom in progress is also ended, so
		// the next move starts a fresh gesture.
		boolean isAdd = true;
		for (int i = 0; i < _points.size(); i++) {
			MapItem mi = _points.get(i);
			if (mi.getDbId() == item.getDbId() && mi.getDbType() == item.getDbType()) {
				_points.set(i, item);
				isAdd = false;
				break;
			}
		}
		if (isAdd)
			_points.add(item);
		_isInMove = false;
		_isInZoom = false;
		invalidate2();
	}

	public void updateComplex(ComplexMapItem cObject) {
		// The argument is not read: invalidate2 re-reads vertices from _mapcomplex, so the change
		// must already be in that list.
		_isInMove = false;
		_isInZoom = false;
		invalidate2();
	}

	public void removeComplex(ComplexMapItem cObject) {
		_isInMove = false;
		invalidate2();
	}

	public void setDrawTexts(boolean names, boolean codes, boolean heights) {
		_drawNames = names;
		_drawCodes = codes;
		_drawHeights = heights;
		invalidate2();
	}

	/** ZOOM **/
	public void zoomToPoints(List<PointMapItem> pointItems) {
		zoomTo(_drawWindowParams.toMapItems(pointItems));
	}

	public void zoomTo(List<MapItem> items) {
		// Redraws only when DrawWindowParams reports that the window changed.
		if (_drawWindowParams.zoomTo(items))
			invalidateAll();
	}

	public void zoomAllPoints() {
		zoomTo(_points);
	}

	public void zoomAll() {
		_drawWindowParams.zoomAll(_points, _mapcomplex);
		_isInMove = false;
		_isInZoom = false;
		invalidateAll();
	}

	/** Zoom buttons step the GL zoom by 1.5x. */
	public void zoomIn() {
		// Each press multiplies the GL zoom: three zoom-ins give 1.5^3 = 3.375 times, and zoomOut
		// divides by the same step.
		_drawWindowParams._scaleGL *= 1.5f;
		invalidateAll();
	}

	public void zoomOut() {
		_drawWindowParams._scaleGL /= 1.5f;
		invalidateAll();
	}

	public void zoomTo(Coordinate c) {
		if (_drawWindowParams.zoomTo(c)) {
			// After centring on c, the GL pan offsets are zeroed so only the new centre from
			// zoomTo applies.
			_drawWindowParams._dNGL = 0f;
			_drawWindowParams._dEGL = 0f;
			invalidateAll();
		}
	}

	public void zoomTarget() {
		if (_drawWindowParams.zoomTarget(_drawWindowParams._currentPosition, _target))
			invalidateAll();
	}

	public float getMapScale() {
		return (float) _drawWindowParams._scale;
	}

	public double getTextSize() {
		// Inversely proportional to the map scale: a scale of 100 gives 400, a scale of 200 gives
		// 200.
		return 40000.0 / _drawWindowParams._scale;
	}

	/** POSITION **/
	public void setPositionAndDirection(double lat, double lon, double direction) {
		_drawWindowParams.setPositionAndDirection(lat, lon, direction);
		invalidateAll();
	}

	public void setTsPositionAndDirection(double lat, double lon, double direction, boolean visible,
										  double targetLat, double targetLon, boolean targetLineVisibility) {
		if (visible) {
			setPositionAndDirection(lat, lon, direction);
		} else {
			// When hidden, only the flag is cleared; the stored position keeps its previous value.
			_drawWindowParams._isShowCurrentPosition = false;
			invalidate2();
		}
	}

	public void showCurrentLocation(boolean bEnabled) {
		// No redraw here; the change shows on the next invalidate2.
		_drawWindowParams._isShowCurrentPosition = bEnabled;
	}

	public void setLocationHidden(MapLocationServices.LocationVisibility visibility) {
		// Every visibility other than HIDDEN shows the position.
		_drawWindowParams._isShowCurrentPosition = visibility != MapLocationServices.LocationVisibility.HIDDEN;
	}

	public void setPositionTracking(int value) {
		_drawWindowParams.setPositionTracking(value);
	}

	public int getPositionTracking() {
		return _drawWindowParams.getPositionTracking();
	}

	public void moveToCurrentLocation() {
		_drawWindowParams.moveToCurrentLocation();
		invalidateAll();
	}

	/** STAKEOUT **/
	public void setStakeoutMode(boolean isStakeout) {
		_isStakeout = isStakeout;
	}

	public void setStakeTargetType(int stakeoutType) {
		_stakeoutType = stakeoutType;
	}

	public void setStakePosition(Coordinate c) {
		_target = c;
		invalidate2();
	}

	public void setStakeLine(Coordinate c1, Coordinate c2, boolean showEnd) {
		_target_line_c1 = c1;
		_target_line_c2 = c2;
		_target_show_second = showEnd;
		invalidate2();
	}

	public void setCurrentSurfaceTriangle(int currentTriangle) {
		_target_curent_triangle = currentTriangle;
		invalidate2();
	}

	/** ACTIONS, SNAP AND SELECTION **/
	public void setActiveAction(BaseAction action) {
		_activeAction = action;
	}

	public BaseAction getActiveAction() {
		return _activeAction;
	}

	public SnapPoint getSnapPoint() {
		return _snapPoint;
	}

	public void showSnapPoint(float x, float y) {
		_snapPoint.X = x;
		_snapPoint.Y = y;
		_snapPoint.Visible = true;
		// The snap marker lives on the separate draw layer, so that layer is refreshed rather than
		// the GL geometry; hideSnapPoint does not refresh anything.
		invalidateDrawView();
	}

	public void hideSnapPoint() {
		_snapPoint.Visible = false;
	}

	public List<?> getSelectedObjects() {
		return _selectedObjects;
	}

	/** The grid-nearest point or complex vertex within 35 dp on screen, in grid, or null. */
	public Coordinate snap(Coordinate mapPoint) {
		if (mapPoint == null)
			return null;
		// Works on a clone because toCWSGrid converts in place; a false result means the point
		// cannot be put in grid and nothing snaps.
		Coordinate c = mapPoint.clone();
		if (!ConvertAndFormat.getInstance().toCWSGrid(c))
			return null;
		Point3f p0 = convertCoordinateToScreenWithOGL(c);
		if (p0 == null)
			return null;
		Coordinate best = null;
		// -1 means no candidate has been accepted yet.
		double minD = -1;
		List<MapItem> candidates = new ArrayList<MapItem>();
		if (_points != null)
			candidates.addAll(_points);
		if (_mapcomplex != null)
			for (ComplexMapItem ci : _mapcomplex)
				if (ci.getVertices() != null)
					candidates.addAll(ci.getVertices());
		// With an xdpi of 320, 35 dp is 70 px, so candidates must lie within a 140 by 140 px
		// square around the tap.
		float maxD = dpToPx(35);
		for (MapItem mi : candidates) {
			if (!(mi instanceof PointMapItem))
				continue;
			Coordinate ci = mi.getCoordinateClone();
			if (!ConvertAndFormat.getInstance().toCWSGrid(ci))
				continue;
			Point3f p = convertCoordinateToScreenWithOGL(ci);
			// The screen test is a square box per axis; the ranking below uses grid distance, not
			// screen distance.
			if (Math.abs(p.x - p0.x) > maxD || Math.abs(p.y - p0.y) > maxD)
				continue;
			// Squared grid distance avoids a square root. On equal distances the earlier candidate
			// is kept, so plain points win over complex vertices.
			double d = (ci.n() - c.n()) * (ci.n() - c.n()) + (ci.e() - c.e()) * (ci.e() - c.e());
			if (minD < 0 || d < minD) {
				minD = d;
				best = ci;
			}
		}
		return best;
	}

	/** The first complex object with a vertex path within 20 dp of p (circles: rim or centre). */
	public ComplexMapItem selectComplexAtPoint(Coordinate p) {
		if (_mapcomplex == null || p == null)
			return null;
		Coordinate pc = p.clone();
		// The result of the grid conversion is not checked here, unlike in snap.
		ConvertAndFormat.getInstance().toCWSGrid(pc);
		Point3f sp = convertCoordinateToScreenWithOGL(pc);
		if (sp == null)
			return null;
		float tol = dpToPx(20);
		for (ComplexMapItem oi : _mapcomplex) {
			ArrayList<PointMapItem> vertices = oi.getVertices();
			if (vertices == null || vertices.size() == 0)
				continue;
			Point3f prev = null;
			for (PointMapItem v : vertices) {
				Coordinate cv = v.getCoordinateClone();
				ConvertAndFormat.getInstance().toCWSGrid(cv);
				Point3f sv = convertCoordinateToScreenWithOGL(cv);
				// For circles, only the first vertex is tested. The value of getAngle(), scaled by
				// _scale, _scaleGL and half the view width, gives a pixel radius. A hit lies
				// within tol of that rim or of the vertex, and a zero value never hits.
				if (oi.getType() == CO_CIRCLE_INT) {
					double r = oi.getAngle() * _drawWindowParams._scale * _drawWindowParams._scaleGL * _drawWindowParams._rcBounds.width() / 2.0;
					double d = Math.hypot(sv.x - sp.x, sv.y - sp.y);
					if (oi.getAngle() != 0.0 && (Math.abs(d - r) < tol || d < tol))
						return oi;
					break;
				}
				// The first vertex is tested as a point and later vertices by distance to the
				// segment from the previous one; the first matching object in list order is
				// returned.
				if (prev != null ? segmentDistance(sp, prev, sv) < tol : Math.hypot(sv.x - sp.x, sv.y - sp.y) < tol)
					return oi;
				prev = sv;
			}
		}
		return null;
	}

	public static double segmentDistance(Point3f p, Point3f a, Point3f b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len2 = dx * dx + dy * dy;
		// t is the projection of p onto ab as a fraction of its length. A zero-length segment uses
		// a itself. Example: a(0,0), b(10,0), p(15,3) gives t 1.5, clamped to 1, so the distance
		// is hypot(5,3) ≈ 5.83.
		double t = len2 == 0 ? 0 : ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
	}

	/** Adds an object to the selection set or removes it if it was in it. */
	public void addToSelection(ComplexMapItem item) {
		if (_selectedObjects == null)
			_selectedObjects = new ArrayList<ComplexMapItem>();
		if (_selectedObjects.contains(item))
			_selectedObjects.remove(item);
		else
			_selectedObjects.add(item);
		GripManager.getGripPoints(_selectedObjects, _context);
		invalidate2();
	}

	/** Sends the map coordinate at the grip's centre to the listener for each vertex it moves. */
	public void setGripPosition(GripPoint grip) {
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip.getLayoutParams();
		if (fp == null)
			return;
		// The grip centre is its margins plus half its size, with integer halves; every object and
		// vertex index bound to the grip gets the same latitude, longitude and altitude.
		Coordinate c = convertScreenToCoordinate(fp.leftMargin + grip.getWidth() / 2, fp.topMargin + grip.getHeight() / 2);
		if (c == null)
			return;
		for (ObjectIndexPair pair : grip.objectIndexPairs) {
			if (_component != null)
				_component.modifyComplexObjectVertex((ComplexMapItem) pair.object, pair.index, c.csid.guid, c.lat(), c.lon(), c.alt());
		}
	}

	/** Moves both grips of a side grip onto the parallel through the offset point. */
	public void moveSideGripToPosition(SideGripPoint grip, Coordinate coffset) {
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		Coordinate after = null;
		// Takes the first extension point of the second grip that is not, by reference, either
		// grip's coordinate; if there is none, after stays null.
		Iterator<Coordinate> secondExtensions = GripManager.getExtensionPoints(grip.secondGrip).iterator();
		while (secondExtensions.hasNext()) {
			Coordinate ext = secondExtensions.next();
			if (ext != grip.secondGrip.coordinate && ext != grip.firstGrip.coordinate) {
				after = ext.clone();
				cws.toCWSGrid(after);
				break;
			}
		}
		Coordinate first = grip.firstGrip.coordinate.getCoordinateClone();
		Coordinate second = grip.secondGrip.coordinate.getCoordinateClone();
		cws.toCWSGrid(first);
		cws.toCWSGrid(second);
		// All four entries are grid values. The first two entries of the returned array become the
		// new first and second grip positions.
		Coordinate[] pa = {null, first, second, after};
		Coordinate offset = coffset.clone();
		cws.toCWSGrid(offset);
		Coordinate[] paralelLines = CoGoMath.getParalelAtOffset(pa, offset);
		moveGripToPosition(grip.firstGrip, paralelLines[0]);
		moveGripToPosition(grip.secondGrip, paralelLines[1]);
	}

	/** Re-centres the grip view on c; arc vertices are written back at once. */
	public void moveGripToPosition(GripPoint grip, Coordinate c) {
		Coordinate cg = c.clone();
		ConvertAndFormat.getInstance().toCWSGrid(cg);
		Point3f pc = convertCoordinateToScreenWithOGL(cg);
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) grip.getLayoutParams();
		if (fp != null && pc != null) {
			// The margins are set so that the grip's centre sits on the projected point.
			fp.topMargin = (int) (pc.y - grip.getHeight() / 2);
			fp.leftMargin = (int) (pc.x - grip.getWidth() / 2);
			grip.setLayoutParams(fp);
		}
		if (grip.objectIndexPairs != null) {
			for (ObjectIndexPair pair : grip.objectIndexPairs) {
				ComplexMapItem cmi = (ComplexMapItem) pair.object;
				// Only arc objects are written back here; vertices of other types are left
				// unchanged by this method.
				if (cmi.getType() != CO_ARC_INT || _component == null)
					continue;
				_component.modifyComplexObjectVertex(cmi, pair.index, c.csid.guid, c.n(), c.e(), c.h());
				updateComplex(cmi);
			}
		}
		invalidate2();
	}

	/** REDRAW **/
	public void invalidateAll() {
		if (_invalidator != null)
			_invalidator.invalidateAll();
		else
			invalidate2();
	}

	/** Rebuilds the geometry and the label list from the current window, then renders. */
	public void invalidate2() {
		// Colours are set first so that an uninitialized window still clears with the theme's
		// background.
		if (ThemeUtils.isBlackTheme()) {
			_backgroundColor = Color.BLACK;
			_textColor = Color.WHITE;
		} else {
			_backgroundColor = Color.WHITE;
			_textColor = Color.BLACK;
		}
		if (_drawWindowParams == null || !_drawWindowParams.isInitialized()) {
			requestRender();
			return;
		}
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		ArrayList<Float> pts = new ArrayList<Float>();
		ArrayList<Double> textCoords = new ArrayList<Double>();
		ArrayList<String> texts = new ArrayList<String>();
		if (_points != null) {
			for (MapItem mi : _points) {
				// Items that are not points, or that fail grid conversion, get neither a vertex
				// nor a label.
				if (!(mi instanceof PointMapItem))
					continue;
				Coordinate c = mi.getCoordinateClone();
				if (!cws.toCWSGrid(c))
					continue;
				addVertex(pts, c);
				String text = pointText(mi, c);
				if (text.length() > 0) {
					// Labels are flat n, e, h triples, parallel to texts; a point with empty text
					// gets no label.
					textCoords.add(c.n());
					textCoords.add(c.e());
					textCoords.add(c.h());
					texts.add(text);
				}
			}
		}
		ArrayList<Float> lines = new ArrayList<Float>();
		if (_mapcomplex != null) {
			for (ComplexMapItem ci : _mapcomplex) {
				ArrayList<PointMapItem> vs = ci.getVertices();
				// Consecutive vertices form segments, so the last vertex is not joined back to the
				// first.
				for (int i = 1; vs != null && i < vs.size(); i++) {
					addSegment(lines, vs.get(i - 1).getCoordinateClone(), vs.get(i).getCoordinateClone());
				}
			}
		}
		if (_triangles != null) {
			for (int i = 0; i < _triangles.getNumberOfTriangles(); i++) {
				// Each triangle gives nine values, n, e and h for each corner in turn; (k+1)%3
				// yields the edges 0-1, 1-2 and 2-0, so a shared edge is drawn once per triangle.
				double[] t = _triangles.getCoordinatesForTriangle(i);
				for (int k = 0; k < 3; k++) {
					int l = (k + 1) % 3;
					addGridSegment(lines, t[k * 3], t[k * 3 + 1], t[k * 3 + 2], t[l * 3], t[l * 3 + 1], t[l * 3 + 2]);
				}
			}
		}
		ArrayList<Float> stake = new ArrayList<Float>();
		Coordinate pos = _drawWindowParams._currentPosition;
		if (_isStakeout) {
			// In stakeout mode, a line from the current position to the target is drawn, plus the
			// target line when both ends exist and the second part is shown.
			if (_target != null && pos != null)
				addSegment(stake, pos, _target);
			if (_target_line_c1 != null && _target_line_c2 != null && _target_show_second)
				addSegment(stake, _target_line_c1, _target_line_c2);
		}
		ArrayList<Float> position = new ArrayList<Float>();
		if (_drawWindowParams._isShowCurrentPosition && pos != null)
			addVertex(position, pos);
		if (_drawMapTexts != null) {
			double[] coords = new double[textCoords.size()];
			for (int i = 0; i < coords.length; i++)
				coords[i] = textCoords.get(i);
			_drawMapTexts.setTextOnMap(coords, texts.toArray(new String[0]));
			// postInvalidate may be called from any thread.
			_drawMapTexts.postInvalidate();
		}
		// The arrays are published only after all are built; requestRender then lets the GL thread
		// pick them up.
		_pointVertices = toArray(pts);
		_lineVertices = toArray(lines);
		_stakeVertices = toArray(stake);
		_positionVertices = toArray(position);
		requestRender();
	}

	public String pointText(MapItem mi, Coordinate grid) {
		StringBuilder sb = new StringBuilder();
		// Parts are joined by single spaces: name P1, code TREE and height 12.3456 give "P1 TREE
		// 12.346". String.format uses the default locale for the decimal sign.
		if (_drawNames && mi.getName() != null)
			sb.append(mi.getName());
		if (_drawCodes && mi.getCode() != null && mi.getCode().length() > 0)
			sb.append(sb.length() > 0 ? " " : "").append(mi.getCode());
		if (_drawHeights)
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%.3f", grid.h()));
		return sb.toString();
	}

	public void addVertex(ArrayList<Float> out, Coordinate grid) {
		// Expects a grid coordinate and an initialized window, since the projection result is used
		// without a null check.
		Point3f p = _drawWindowParams.convertCoordinateToScreenWithOGL(grid.n(), grid.e(), grid.h());
		out.add(p.x);
		out.add(p.y);
	}

	public void addSegment(ArrayList<Float> out, Coordinate c1, Coordinate c2) {
		Coordinate g1 = c1.clone();
		Coordinate g2 = c2.clone();
		ConvertAndFormat cws = ConvertAndFormat.getInstance();
		// If either endpoint fails grid conversion, the whole segment is dropped, so the vertices
		// stay in pairs.
		if (cws.toCWSGrid(g1) && cws.toCWSGrid(g2)) {
			addVertex(out, g1);
			addVertex(out, g2);
		}
	}

	/**
	 * The values are already grid coordinates, so no conversion is done here.
	 */
	public void addGridSegment(ArrayList<Float> out, double n1, double e1, double h1, double n2, double e2, double h2) {
		Point3f p1 = _drawWindowParams.convertCoordinateToScreenWithOGL(n1, e1, h1);
		Point3f p2 = _drawWindowParams.convertCoordinateToScreenWithOGL(n2, e2, h2);
		out.add(p1.x);
		out.add(p1.y);
		out.add(p2.x);
		out.add(p2.y);
	}

	public static float[] toArray(ArrayList<Float> values) {
		float[] a = new float[values.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = values.get(i);
		return a;
	}

	/** The separate draw layer (R.id.drawView) and the grips are refreshed. */
	public void invalidateDrawView() {
		if (_context == null)
			return;
		View dv = null;
		// The draw layer is looked up only when the context is an Activity; the grips are
		// refreshed either way.
		if (_context instanceof Activity)
			dv = ((Activity) _context).findViewById(R.id.drawView);
		if (dv != null) {
			dv.setVisibility(VISIBLE);
			dv.invalidate();
		}
		GripManager.showPointGrips(_mapComponent);
		GripManager.showSideGrips(_mapComponent);
	}

	public float dpToPx(float dp) {
		// Uses the horizontal physical dpi rather than the logical density, then rounds: at an
		// xdpi of 240, 35 dp is 52.5, which rounds to 53 px.
		return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/** TOUCH: one finger pans, two fingers zoom, a tap picks a point or feeds the active action. */
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		// Every event is consumed, including those that arrive before the window is ready.
		if (_drawWindowParams == null || !_drawWindowParams.isInitialized())
			return true;
		float x = e.getX();
		float y = e.getY();
		// getAction is compared whole, so pointer-down and pointer-up events of a second finger
		// match none of these branches.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			_x0 = x;
			_y0 = y;
			_hasX2Y2 = false;
			_drawWindowParams.doMoveDown();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			int pointerCount = e.getPointerCount();
			// The second finger's start is taken at the first move that reports two pointers, not
			// at its own down event.
			if (!_hasX2Y2 && pointerCount == 2) {
				_x20 = e.getX(1);
				_y20 = e.getY(1);
				_hasX2Y2 = true;
			}
			// A 10 px move on either axis picks the mode from the pointer count at that moment,
			// and the mode is kept until the finger lifts.
			if ((Math.abs(x - _x0) > 10 || Math.abs(y - _y0) > 10) && !_isInMove && !_isInZoom) {
				_isInMove = pointerCount == 1;
				_isInZoom = pointerCount == 2;
			}
			if (_isInMove && pointerCount == 1) {
				// The offset is measured from the down position each time, not from the previous
				// move.
				_drawWindowParams.doMoveMove(x - _x0, y - _y0);
				invalidateAll();
			} else if (_isInZoom && pointerCount == 2) {
				_zoomPercent = zoomFactor(x, y, e.getX(1), e.getY(1));
				_drawWindowParams.doZoomMove(_zoomPercent);
				invalidateAll();
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (_isInMove) {
				_drawWindowParams.doMoveUp(x - _x0, y - _y0);
				_isInMove = false;
				invalidateAll();
			} else if (_isInZoom) {
				_drawWindowParams.doZoomUp(_zoomPercent);
				_isInZoom = false;
				invalidateAll();
			} else if (getActiveAction() == null) {
				performClickOnPoint(x, y);
				if (_context instanceof UpdateMapAfterUserInteraction)
					((UpdateMapAfterUserInteraction) _context).onUpdateMapAfterUserInteraction();
			} else {
				Coordinate mapPoint = convertScreenToCoordinate(x, y);
				if (mapPoint != null) {
					Coordinate c = snap(mapPoint);
					getActiveAction().addCoordinate(c != null ? c : mapPoint);
					invalidateDrawView();
					if (_context instanceof UpdateMapAfterUserInteraction)
						((UpdateMapAfterUserInteraction) _context).onUpdateMapAfterUserInteraction();
				}
			}
		}
		return true;
	}

	/** Positive when the fingers came closer (the scale shrinks), negative when they spread. */
	public double zoomFactor(float x, float y, float x1, float y1) {
		double d0 = Math.hypot(_x0 - _x20, _y0 - _y20);
		double d = Math.hypot(x - x1, y - y1);
		Rect r = _drawWindowParams._rcBounds;
		// Example: on a 1080x1920 view the diagonal is about 2202.9 px. Fingers going from 600 to
		// 400 px apart give 1 − 200/2202.9 ≈ 0.909, positive because they came closer.
		double factor = 1 - Math.abs(d0 - d) / Math.hypot(r.width(), r.height());
		return d0 - d > 0 ? factor : -factor;
	}

	/** A tap near a point hands it to the click listener; elsewhere it toggles a complex object. */
	public boolean performClickOnPoint(float x, float y) {
		Coordinate p0 = convertScreenToCoordinate(x, y);
		if (p0 == null)
			return false;
		Coordinate snapped = snap(p0);
		// snap returns a grid clone, and each item is converted the same way, so exact equality of
		// n and e identifies the snapped point.
		if (snapped != null && _points != null) {
			for (MapItem mi : _points) {
				Coordinate c = mi.getCoordinateClone();
				ConvertAndFormat.getInstance().toCWSGrid(c);
				if (mi instanceof PointMapItem && c.n() == snapped.n() && c.e() == snapped.e()) {
					if (_mapItemClickListener != null)
						_mapItemClickListener.onMapItemWindowClick(mi);
					// Returns true whether or not a listener is set; only taps that match no point
					// go on to the complex objects.
					return true;
				}
			}
		}
		ComplexMapItem item = selectComplexAtPoint(p0);
		if (item != null) {
			addToSelection(item);
		} else if (_selectedObjects != null) {
			// A tap on empty map clears the grips and the selection.
			GripManager.getGripPoints(null, _context);
			_selectedObjects.clear();
			invalidate2();
		}
		invalidateDrawView();
		return true;
	}

	/** RENDERER (GL thread) **/
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// With depth testing off, the draw order in onDrawFrame alone decides what lies on top.
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// pixel coordinates, y down, as DrawWindowParams gives them
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Uses the background colour from the last invalidate2.
		gl.glClearColor(Color.red(_backgroundColor) / 255f, Color.green(_backgroundColor) / 255f,
				Color.blue(_backgroundColor) / 255f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The order is mesh and object lines, then points, stakeout lines, and the position last,
		// on top.
		draw(gl, _lineVertices, GL10.GL_LINES, Color.BLUE, 2f);
		draw(gl, _pointVertices, GL10.GL_POINTS, _textColor, 8f);
		draw(gl, _stakeVertices, GL10.GL_LINES, Color.RED, 3f);
		draw(gl, _positionVertices, GL10.GL_POINTS, Color.GREEN, 16f);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void draw(GL10 gl, float[] vertices, int mode, int color, float size) {
		if (vertices == null || vertices.length < 2)
			return;
		// Four bytes per float in native order, in a direct buffer, as glVertexPointer needs; a
		// new buffer is allocated on every call.
		FloatBuffer fb = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(vertices).position(0);
		gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
		gl.glPointSize(size);
		// The same size sets both point size and line width, since one call draws either points or
		// lines.
		gl.glLineWidth(size);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, fb);
		// Two floats per vertex, so the vertex count is half the array length; arrays shorter than
		// one vertex were skipped above.
		gl.glDrawArrays(mode, 0, vertices.length / 2);
	}
}
