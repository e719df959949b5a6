/*
 * Draws point labels as a transparent overlay view above the map. Label texts and their 3D
 * coordinates are handed over by setTextOnMap under a lock and read back in drawTextsOnMap. Each
 * coordinate is projected to the screen through DrawWindowParams, and drawPointText skips any
 * label that overlaps one already drawn, using a grid of 7-pixel cells rebuilt each frame. While a
 * move or zoom gesture is active, onDraw instead draws a stored screenshot, either shifted or
 * scaled. Most zoom methods only clear those gesture flags.
 */
package com.eldenia.map.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.eldenia.cs.Coordinate;
import com.eldenia.map.BaseAction;
import com.eldenia.map.MapComponent;
import com.eldenia.map.MapLocationServices;
import com.eldenia.map.SnapPoint;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapEventListener;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;
import com.eldenia.utils.map.TriangleMesh;

import java.util.List;

/**
 * Draws point texts over the map.
 */
public class DrawMapTexts extends View {
	/**
	 * Supplies window bounds, scale and the 3D-to-screen projection; drawing labels requires it to
	 * be set.
	 */
	public DrawWindowParams _drawWindowParams;
	public Context _context;
	
	public Paint _paint=new Paint();
	public Rect _rcTextBounds = new Rect();
	public float _y0;
	public float _x0;
	public MapEventListener _component;
	public int _backgroundColor=Color.WHITE;
    public int _textColor=Color.BLACK;

	public BaseAction _activeAction=null;
	public SnapPoint _snapPoint=new SnapPoint();
	public IWindowDrawUpdater _invalidator;
	public int _textBits_DX=0;
	public int _textBits_DY=0;
	/**
	 * Occupancy grid, one byte per 7x7-pixel cell in row-major order; a nonzero cell is covered by
	 * a label drawn this frame.
	 */
	public byte[] _textBits;
    public MapComponent _mapComponent;
    public String[] _texts=new String[3];
    public boolean _drawNames=true;
    public boolean _drawCodes=false;
    public boolean _drawHeights=false;
    
    public double[] _textsOnMapCoordinates;
    public String[] _textsOnMapStrings;
    public boolean _isStakeout=false;
    public int _stakeoutType=0;
    /**
     * A distinct String object, so no other code holding the same literal locks on it.
     */
    public String _textOnMapMutex=new String("TOM");

    public Rect rcBounds1 = new Rect();

    public boolean _isInMove=false;
    public boolean _isInZoom=false;
    public boolean _hasX2Y2=false;

    public float mScaleFactor = 1.f;

    public Bitmap _screenshot;
    public float _screenshot_dx;
    public float _screenshot_dy;

    public double _scale0;
    public float _x20;
    public float _y20;

    public Rect _scaleBmpSrc = new Rect();
    public Rect _scaleBmpDst = new Rect();
    public double _zoomPercent = 1.0;

    public DrawMapTexts(Context context) {
		super(context);
		initMap(context);
	}
	
	public DrawMapTexts(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMap(context);
	}

	public DrawMapTexts(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initMap(context);
    }

    public void initMap(Context context){
    	_context=context;
    }
    
    public void setDrawWindowParams(DrawWindowParams drawWindowParams){
    	_drawWindowParams=drawWindowParams;
    }
    
	public void setInvalidateWindow(IWindowDrawUpdater invalidator) {
		_invalidator=invalidator;		
	}

    public void setMapComponent(MapComponent component) {
		this._mapComponent=component;
	}
    
    public void setTextOnMap(double[] coords, String[] texts){
    	synchronized( _textOnMapMutex ) {
    		this._textsOnMapCoordinates=coords;
    		this._textsOnMapStrings=texts;
    	}    	
    }
    
    
	@Override
	public void onDraw(Canvas canvas) {
        if(ThemeUtils.isBlackTheme()) {
            _backgroundColor = Color.BLACK;
            _textColor = Color.WHITE;
        } else {
            _backgroundColor = Color.WHITE;
            _textColor = Color.BLACK;
        }

        canvas.getClipBounds(rcBounds1);
        if( _drawWindowParams!=null )
            _drawWindowParams.setBounds(rcBounds1);
        canvas.drawColor(Color.TRANSPARENT);

        // While a gesture is active only the screenshot is drawn, and labels are skipped until
        // both flags are false.
        if(_isInMove || _isInZoom) {
            if(_screenshot != null) {
                if(_isInMove) {
                    canvas.drawBitmap(_screenshot,_screenshot_dx,_screenshot_dy,_paint);
                } else {
                    Rect r = _drawWindowParams._rcBounds;
                    double perc = _zoomPercent;
                    // A negative percent crops the screenshot's centre and stretches it over the
                    // bounds. For -0.5, perc becomes 0.25, so a 1000x800 bitmap's source is
                    // 250,200 to 750,600, shown at twice its size.
                    if(_zoomPercent < 0) {
                        perc = (perc + 1.0) / 2.0;
                        _scaleBmpSrc.left = (int) (_screenshot.getWidth() * perc);
                        _scaleBmpSrc.top = (int) (_screenshot.getHeight() * perc);
                        _scaleBmpSrc.right = _screenshot.getWidth() - (int)(_screenshot.getWidth() * perc);
                        _scaleBmpSrc.bottom =  _screenshot.getHeight() - (int)(_screenshot.getHeight() * perc);

                        _scaleBmpDst.left = r.left;
                        _scaleBmpDst.top = r.top;
                        _scaleBmpDst.right = r.right;
                        _scaleBmpDst.bottom = r.bottom;
                    } else {
                        // A non-negative percent shrinks the destination. For 0.4, perc becomes
                        // 0.1, so a 1000-pixel-wide window loses 100 pixels on each side and shows
                        // the whole bitmap at 80%.
                        perc /= 4.0;
                        _scaleBmpSrc.left = 0;
                        _scaleBmpSrc.top = 0;
                        _scaleBmpSrc.right = _screenshot.getWidth();
                        _scaleBmpSrc.bottom =_screenshot.getHeight();

                        _scaleBmpDst.left = r.left + (int)(r.width()*perc);
                        _scaleBmpDst.right = r.right - (int)(r.width()*perc);
                        _scaleBmpDst.top = r.top + (int)(r.height()*perc);
                        _scaleBmpDst.bottom = r.bottom - (int)(r.height()*perc);
                    }
                    canvas.drawBitmap(_screenshot, _scaleBmpSrc, _scaleBmpDst,_paint);
                }
            }
            return;
        }

		drawTextsOnMap(canvas);
	}

	
	public void drawTextsOnMap(Canvas canvas){
		String[] textsOnMapStrings;
		double[] textsOnMapCoordinates;
		// Both references are read under the lock so the texts and coordinates come from the same
		// setTextOnMap call.
		synchronized( _textOnMapMutex ) {
			textsOnMapStrings=_textsOnMapStrings;
			textsOnMapCoordinates=_textsOnMapCoordinates;
		}
		if(textsOnMapStrings==null || textsOnMapStrings.length==0)
			return;
		
		// The occupancy grid is sized on first use and whenever the window size changes, with one
		// byte per 7x7-pixel cell. A 1080x1920 window gives 154x274 cells.
		int textBitsDX=_drawWindowParams._rcBounds.width()/7;
		int textBitsDY=_drawWindowParams._rcBounds.height()/7;
		// The grid is reallocated only when the cell counts change; otherwise the same array is
		// reused.
		if( _textBits==null || textBitsDX!=_textBits_DX || textBitsDY!=_textBits_DY ){
			_textBits_DX=textBitsDX;
			_textBits_DY=textBitsDY;
			_textBits=new byte[ _textBits_DX * _textBits_DY];
		}
		// Zeroing every frame means only labels drawn in this pass block new ones.
		for( int i=0; i<_textBits.length; i++ )
			_textBits[i]=0;
		
		// Paint settings are shared by every label in the pass, and drawPointText measures text
		// with them.
		_paint.setTextSize(dpToPx(14));
		_paint.setStrokeWidth(1);
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_textColor);

		// Labels earlier in the array win any overlap, because they claim grid cells first.
		for( int pp=0; pp<textsOnMapStrings.length; pp++ ){
			String text=textsOnMapStrings[pp];
			// Coordinates are packed three per label as x, y, altitude, so the array needs at
			// least three times as many entries as there are texts.
			double x=textsOnMapCoordinates[pp*3+0];
			double y=textsOnMapCoordinates[pp*3+1];
			double alt=textsOnMapCoordinates[pp*3+2];

			// A null projection, or an empty or null text, draws nothing for that label.
			Point3f p=_drawWindowParams.convertCoordinateToScreenWithOGL(x, y, alt);
			if( p!=null && text!=null && text.length()>0 )
				drawPointText(text, p.x, p.y, canvas);
		}
	}
	
	
	/**
	 * Draws the text only if every grid cell in its box is free, then marks those cells as taken.
	 * For x=100 and y=50 with 60x20 bounds, the box runs from cell (14,7) to cell (22,10).
	 */
	public void drawPointText(String text, float x, float y, Canvas canvas){
		if( text==null )
			return;
		_paint.getTextBounds(text, 0, text.length(), _rcTextBounds);
		// cells of a 7-pixel grid covered by the text
		int bUL_X=(int)(x/7);
		int bUL_Y=(int)(y/7);
		int bLR_X=(int)((x+_rcTextBounds.width())/7);
		int bLR_Y=(int)((y+_rcTextBounds.height())/7);
		
		// A box lying fully outside the grid on either axis is dropped; a partly visible one is
		// clamped to the grid edges below.
		if( (bUL_X<0 && bLR_X<0) || (bUL_X>=_textBits_DX && bLR_X>=_textBits_DX)
				  || (bUL_Y<0 && bLR_Y<0) || (bUL_Y>=_textBits_DY && bLR_Y>=_textBits_DY) )
			return;

		if( bUL_X<0 )
			bUL_X=0;
		if( bLR_X<0 )
			bLR_X=0;
		if( bUL_X>=_textBits_DX )
			bUL_X=_textBits_DX-1;
		if( bLR_X>=_textBits_DX )
			bLR_X=_textBits_DX-1;
		
		if( bUL_Y<0 )
			bUL_Y=0;
		if( bLR_Y<0 )
			bLR_Y=0;
		if( bUL_Y>=_textBits_DY )
			bUL_Y=_textBits_DY-1;
		if( bLR_Y>=_textBits_DY )
			bLR_Y=_textBits_DY-1;
		
		boolean canDraw=true;
		// The scan stops at the first occupied cell.
		for( int yy=bUL_Y; yy<=bLR_Y && canDraw; yy++ )
			for( int xx=bUL_X; xx<=bLR_X && canDraw; xx++ ) {
				if( yy<0 || yy>=_textBits_DY || xx<0 || xx>=_textBits_DX )
					continue;
				if( _textBits[_textBits_DX*yy + xx]!=0 )
					canDraw=false;
			}
		if( !canDraw )
			return;
		// The baseline is drawn one text height above y.
		canvas.drawText(text, x, y-_rcTextBounds.height(), _paint);
		// mark the cells covered by the text as occupied
		for( int yy=bUL_Y; yy<=bLR_Y; yy++ )
			for( int xx=bUL_X; xx<=bLR_X; xx++ ) {
				if( yy<0 || yy>=_textBits_DY || xx<0 || xx>=_textBits_DX )
					continue;
				_textBits[_textBits_DX*yy + xx]=1;
			}
	}
	
	public void setPoints(List<MapItem> mPoints) {
		setPoints(mPoints, null, null, null);
	}
	
	
	public void setPoints(final List<MapItem> mPoints, final List<ComplexMapItem> mComplexObjects, final TriangleMesh triangles, final Runnable completion) {

	}
	
	
    public void setMapListener(MapEventListener component) {
    	_component=component;
    }

	/** Sets the geographic label display option.
     *
     * @param drawNames Determines whether the point notes (names) are displayed
     * @param drawCodes Determines whether the point codes are displayed
     * @param drawHeights Determines whether the point heights are displayed
     */
    public void setDrawTexts(boolean drawNames, boolean drawCodes, boolean drawHeights){
    	_drawNames=drawNames;
    	_drawCodes=drawCodes;
    	_drawHeights=drawHeights;
    }

   
	public void zoomToPoints( List<PointMapItem> selected_points ) {
        zoomTo(toMapItems(selected_points));
    }

    /**
     * All windows are invalidated only when the window parameters report a change.
     */
    public void zoomTo(List<MapItem> mPoints) {
    	if( !_drawWindowParams.zoomTo(mPoints) )
    		return;
    	_invalidator.invalidateAll();
	}

    /**
     * This method and the zoom methods below it do not change the view; they only end any gesture
     * state so that the next onDraw draws labels.
     */
    public void zoomAllPoints(){
    	_isInMove=false;
    	_isInZoom=false;
	}

	public void zoomAll(){
		_isInMove=false;
		_isInZoom=false;
	}
	
	public void zoomIn() {
		_isInMove=false;
		_isInZoom=false;
	}
	
	public void zoomOut() {
		_isInMove=false;
		_isInZoom=false;
	}
	

	public void zoomTo(Coordinate p) {
		_isInMove=false;
		_isInZoom=false;
	}
	
	/** Returns the current map scale*/
	public double getMapScale(){
		return _drawWindowParams._scale;
	}


	/** Returns the size of the text for point labels*/
	public double getTextSize(){
		// The size falls as the scale grows: at a scale of 1000 it is 40.
		return 40000/_drawWindowParams._scale;
	}

	public void setPositionAndDirection(double lat, double lon, double direction) {
		_drawWindowParams.setPositionAndDirection(lat, lon, direction);
		_invalidator.invalidateAll();
	}

    public void setTsPositionAndDirection(double lat, double lon, double direction, boolean visible,  double targetLat, double targetLon, boolean targetLineVisibility) {
		// Hiding clears the position flag and redraws only this view; showing goes through
		// setPositionAndDirection, which invalidates every window.
		if(visible)
            setPositionAndDirection(lat, lon, direction);
		else {
		    _drawWindowParams._isShowCurrentPosition = false;
		    invalidate();
        }
    }
    
    public void setStakePosition(Coordinate c){
    }
    
    public void setStakeLine(Coordinate c1, Coordinate c2, boolean showLine){
    	
    }
    
    /**
     * Any status other than HIDDEN shows the current position.
     */
    public void setLocationHidden(MapLocationServices.LocationVisibility visibilityStatus) {
        if(visibilityStatus == MapLocationServices.LocationVisibility.HIDDEN)
            _drawWindowParams._isShowCurrentPosition = false;
        else
            _drawWindowParams._isShowCurrentPosition = true;
    }

    public void setPositionTracking(int iType) {
        _drawWindowParams.setPositionTracking(iType);

    }
    
    public int getPositionTracking(){
        return _drawWindowParams.getPositionTracking();
    }
    
    public void deletePoint(MapItem point) {
		invalidate();
	}
    

    public void updateItem(MapItem item){
    	_isInMove=false;
    	invalidate();
    }

	public void setActiveAction(BaseAction action){
		this._activeAction=action;
	}
	public BaseAction getActiveAction(){
		return _activeAction;
	}
	
	public SnapPoint getSnapPoint(){
		return _snapPoint;
	}

	
	public void setStakeoutMode(boolean isMode){
		this._isStakeout=isMode;
	}
	
	public void setStakeTargetType(int stakeTargetType){
		this._stakeoutType=stakeTargetType;
	}

    /**
     * Scales by horizontal dpi over the 160-dpi baseline and rounds, so 14 dp at 320 xdpi gives 28
     * px.
     */
    public float dpToPx(float dp){
        float px = dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * The cast is unchecked: the same list is returned, and its elements are not checked.
     */
    public List<MapItem> toMapItems(List<?> items)
    {
        return (List<MapItem>) items;
    }

    public void setCurrentSurfaceTriangle(int index)
    {
    }
}
