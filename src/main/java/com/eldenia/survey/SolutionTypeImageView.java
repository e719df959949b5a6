/*
 * Draws a round status indicator for a numeric solution type. In mode "sp" (or with no mode) it is
 * a single circle at the centre; in any other mode it is a bold text label on the left and a
 * circle on the right. For types 3 and 4 in multi-RTK mode, that circle is split into one pie
 * slice per engine state and topped with an engine count. setSolutionType stores the inputs and
 * onDraw reads them, with the engine count and array guarded by a lock object that both methods
 * share. All geometry is taken from the canvas clip bounds on each draw.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.utils.ThemeUtils;

public class SolutionTypeImageView extends ImageView {

	public String _mode;
	public int _solutionType;
	public Paint _paint;
	/**
	 * Scratch objects reused on every draw so onDraw does not allocate. Only one thread may draw
	 * with them at a time.
	 */
	public Rect _rectAll = new Rect();
	public Rect _textBounds = new Rect();
	public RectF _rectOval = new RectF();
	public int _engineCount;
	public ReceiverMessage_mu.MultiEngineState[] _engines;
	/**
	 * Lock object taken by setSolutionType when it writes the engine fields and by onDraw while it
	 * reads the array.
	 */
	public String _engine_mutex = new String("ENM");
	public boolean _isSmallScreen = false;

	
	public SolutionTypeImageView(Context context) {
		super(context);
		_paint = new Paint(0);
	}

	public SolutionTypeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_paint = new Paint();
	}
	
	/**
	 * Redraws only when the mode, type or engine count changes. A new engine array with the same
	 * count is stored but shows only at the next redraw triggered elsewhere.
	 */
	public void setSolutionType(String mode, int solutionType, int engineCount, ReceiverMessage_mu.MultiEngineState[] engineStates) {

		boolean needsInvalidate = false;
		
		// With _mode still null, the left part is false, so a first call always invalidates, even
		// when mode is also null.
		if ((_mode != null && _mode.equals(mode)) == false || _solutionType != solutionType || _engineCount != engineCount) {

			needsInvalidate = true;
		}
		
		
		_mode = mode;
		_solutionType = solutionType;
		
		synchronized (_engine_mutex) {
			_engineCount = engineCount;
			_engines = engineStates;
		}
		
		// Exposes the type as a string (e.g. "4") through the tag and accessibility description.
		setTag(""+solutionType);
		setContentDescription(""+solutionType);
		
		if (needsInvalidate) {
			invalidate();
		}
	}
	
    @Override 
    public void onDraw(Canvas canvas) 
    {
    	try {
	        super.onDraw(canvas);
	        // Example: clip bounds 0,0,200,40 give cx=100, cy=20 and r=19, so the circle just fits
	        // the height.
	        canvas.getClipBounds(_rectAll);
	        int cx = (_rectAll.left + _rectAll.right)/2;
	        int cy = (_rectAll.top + _rectAll.bottom)/2;
	        int r = _rectAll.height()/2 - 1;
	        
	        int bgColor = Color.WHITE;
	        
	        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        if (ThemeUtils.isBlackTheme() ) {
	        	
	        	bgColor = Color.BLACK;
	        }
	        
	        // A plain ColorDrawable background overrides the theme default. Other drawable types
	        // keep white or black.
	        if (getParent() != null && getBackground() != null) {
	        	
	        	Drawable backgroundDrawable = getBackground();
	        	if (backgroundDrawable != null && backgroundDrawable instanceof ColorDrawable) {
	        		
	        		ColorDrawable background = (ColorDrawable) backgroundDrawable; 
	        		bgColor = background.getColor();
	        	}
	        }
        	_paint.setColor(bgColor);
	        
	        boolean engBehandAktif = false;
	        
	        try {
	        	SurveySettings settings = SurveySettings.getInstance();
	        	
		        _paint.setStrokeWidth(3);
		        
		        // Types below 1: a grey outline, then a light-grey fill, both at the centre.
		        if (_solutionType < 1) {
		        		        	
		        	_paint.setStyle(Paint.Style.STROKE);   
		        	_paint.setColor(Color.GRAY);
		        	canvas.drawCircle(cx, cy, r, _paint);
		        	_paint.setStyle(Paint.Style.FILL);   
		        	_paint.setColor(Color.LTGRAY);
		        	canvas.drawCircle(cx, cy, r, _paint);
		        }
		        else {
			        int color = Color.LTGRAY;
			        int penColor = Color.GRAY;
			        
			        // In this mode any positive type draws one green circle at the centre and
			        // returns, so no label or engine count is drawn.
			        if (_mode == null || _mode.equals("sp") ) {
			        	
			        	color = _solutionType > 0 ? Color.rgb(143, 211, 0) : Color.WHITE;
			        	penColor = _solutionType > 0 ? Color.GRAY : Color.LTGRAY;

			        	_paint.setStyle(Paint.Style.STROKE);   
			        	_paint.setColor(penColor);
			        	canvas.drawCircle(cx, cy, r, _paint);
			        	_paint.setStyle(Paint.Style.FILL);   
			        	_paint.setColor(color);
			        	canvas.drawCircle(cx, cy, r, _paint);
			        	
			        	return;
			        }
			        
			        int colorText = Color.GRAY;
			        
			        String txt = "";
			        
			        boolean ispodCnt3 = false;
			        // Types above 4 leave the label empty and keep the light-grey circle and grey
			        // text.
			        switch (_solutionType) {
			        
			        case 1:
			        	
			        	txt = "Std";
		        		color = Color.rgb(211, 50, 5);
		        		colorText = Color.rgb(211, 50, 5);
		        		
			        	break;
			        case 2: // code delta
			        	
			        	txt = "CD";
		        		color = Color.rgb(210, 138, 53);
		        		colorText = Color.rgb(210, 138, 53);
		        		
			        	break;
			        case 3: // phase delta
			        	
			        	txt = "Flt";
		        		color = Color.rgb(246, 186, 16);
		        		colorText = Color.rgb(255, 204, 51);

		        		ispodCnt3 = settings.isMultiRTKMode();
			        	break;
			        case 4: // RTK

			        	txt = "Fix";
			        	
	        			penColor = Color.rgb(0, 102, 0);
	        			color = Color.rgb(143, 211, 0);
	        			colorText = Color.rgb(143, 211, 0);
			        	
			        	ispodCnt3 = settings.isMultiRTKMode();
			        	
			        	// Below the configured minimum engine count, the fill turns pale green.
			        	// The flag set here later turns the count red and strikes through the
			        	// label.
			        	if (settings.isMultiRTKMode() && _engineCount < settings._minimalNumberOfRTKEngines) {
			        		color = Color.rgb(192, 255, 192);
			        		engBehandAktif = true;
			        	}			        	

			        	break;
			        } 
			        
			        // Right-aligns the circle with a 3 px margin: with right=200 and r=19 its
			        // centre is at 178.
			        int engineCircleX = _rectAll.right - r - 3;
			        
			        if (ispodCnt3) {
						
						_paint.setStyle(Paint.Style.FILL_AND_STROKE);   
						_paint.setStrokeWidth(1);
						if (ThemeUtils.isBlackTheme() ) {
							_paint.setColor(Color.BLACK);
						}
						else
						{	
							_paint.setColor(Color.WHITE);
						}
						
						canvas.drawCircle(engineCircleX, cy, r, _paint);
						
						String mutex = _engine_mutex;
						synchronized (mutex) {
							
							ReceiverMessage_mu.MultiEngineState[] engines = _engines;

							// Only slots backed by a non-null array are drawn; a null array leaves
							// just the plain background disc.
							int engineCount = engines != null  ? engines.length : 0;
			    			for (int idx = 0; idx < engineCount; idx++) {

			    				ReceiverMessage_mu.MultiEngineState eng = _engines != null && idx < _engines.length ? _engines[idx] : null;
			    				
			    				int engLightColor = Color.WHITE;
			    				int engStrokeColor = Color.GREEN;
			    				
			    				// Slice colours: a valid engine with no reset reason takes the
			    				// main colour when status is 0 and yellow otherwise, both with a
			    				// grey edge. Any other engine is white with a green edge.
			    				if (eng != null && eng.valid == 1) {
			    					
			    					if (eng.resetReason == 0) {

			    						if (eng.status == 0) {

			    							engLightColor = color;
			    							engStrokeColor = Color.GRAY; 
			    						}
			    						else {
			    							engLightColor = Color.YELLOW;
			    							engStrokeColor = Color.GRAY; 
			    						}
			    					}
			    				}
			    				
				    			// Equal slices clockwise from 3 o'clock: with 4 engines each
				    			// sweeps 90°, starting at 0°, 90°, 180° and 270°.
				    			float sliceSweepAngle = 360.f / engineCount;
							
				    			float startAngle = idx * 360.f / engineCount;
				    			
								RectF oval = _rectOval;
								
								oval.left = engineCircleX - r;
								oval.top = cy - r;
								oval.right = engineCircleX + r;
								oval.bottom = cy + r;

								_paint.setStyle(Paint.Style.FILL);   
								_paint.setColor(engLightColor);
								canvas.drawArc (_rectOval, startAngle, sliceSweepAngle, true, _paint);
		
								_paint.setStyle(Paint.Style.STROKE);   
								_paint.setColor(engStrokeColor);
								canvas.drawArc (_rectOval, startAngle, sliceSweepAngle, true, _paint);
							}
						}

						// engine count, with the required minimum if one is set
						_paint.setStyle(Paint.Style.FILL_AND_STROKE);
						_paint.setStrokeWidth(1);
						_paint.setColor(engBehandAktif ? Color.RED : Color.GREEN);
						String engineText = settings._minimalNumberOfRTKEngines > 0
								? "" + _engineCount + "/" + settings._minimalNumberOfRTKEngines
								: "" + _engineCount;
						// Text is half the height when a minimum is shown as "count/minimum" (e.g.
						// "3/4"), otherwise 0.8 of the height.
						_paint.setTextSize(_rectAll.height() * (settings._minimalNumberOfRTKEngines > 0 ? 0.5f : 0.8f));
						_paint.getTextBounds(engineText, 0, engineText.length(), _textBounds);
						// Centres the text horizontally on the engine circle and puts its baseline
						// half the text height below cy.
						canvas.drawText(engineText, _rectAll.right - r - 3 - _textBounds.width()/2 - 1, cy + _textBounds.height()/2, _paint);
			        }
			        else {

			        	// Outline first, then fill over it, on the right-hand circle.
			        	_paint.setStyle(Paint.Style.STROKE);
			        	_paint.setColor(penColor);
			        	canvas.drawCircle(engineCircleX, cy, r, _paint);
			        	_paint.setStyle(Paint.Style.FILL);
			        	_paint.setColor(color);
			        	canvas.drawCircle(engineCircleX, cy, r, _paint);
			        }
			        	
			        _paint.setStyle(Paint.Style.FILL_AND_STROKE);   
			        _paint.setStrokeWidth(1);
			        	
			        // The bold face is derived from the current typeface and restored after the
			        // label, so the shared paint keeps its face for later draws.
			        Typeface tfBefore = _paint.getTypeface();
			        Typeface tfBold = Typeface.create(tfBefore, Typeface.BOLD);
			        _paint.setTypeface(tfBold);
			        	
			        // Label height equals the view height, e.g. 40 px, or 32 px after
			        // setSmallScreen.
			        double pwdf = _rectAll.height();
			        if (_isSmallScreen) {
			        		
			        	pwdf *= 0.8;
			        }
			        _paint.setTextSize((float) pwdf);
			        _paint.getTextBounds(txt, 0, txt.length(), _textBounds);
				        
			        _paint.setColor(colorText);
			        canvas.drawText(txt, _rectAll.left, cy + _textBounds.height()/2, _paint);
			        _paint.setTypeface(tfBefore);
				        
			        if (engBehandAktif) {
				        	
			        	_paint.setStrokeWidth(3);   
			        	_paint.setStyle(Paint.Style.STROKE);   
			        	_paint.setColor(colorText);
			        	// Strikes through the label at mid-height across its measured width.
			        	canvas.drawLine(_rectAll.left, cy, _rectAll.left + _textBounds.width(), cy, _paint);
			        }
		        
		        }
	        }
	        catch (Exception ex) {
	        	
	        }
    	}
    	catch (Throwable thr) {
    		
    		throw thr;
    	}
    }
    
    public void setSmallScreen() {
    	
    	_isSmallScreen = true;
    }
}
