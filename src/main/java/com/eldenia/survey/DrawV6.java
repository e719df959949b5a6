/*
 * Draws a status panel for a receiver's RTK engines and turns taps on it into receiver commands.
 * Callers push the latest engine states, per-engine signal counts and solution type through
 * setV6Info and then request a redraw. onDraw lays out a title line and one column per engine, and
 * records each column's rectangle along with the checkbox and minimum-count areas. The touch
 * listener hit-tests those recorded rectangles, so a tap only lands on a column after at least one
 * draw. All drawing shares a single Paint and a set of preallocated rectangles that are
 * overwritten on every pass.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ScreenSizeUtils;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

public class DrawV6 extends View
{
	/**
	 * When true, a short tap opens V6InfoActivity instead of acting on the panel, and onDraw skips
	 * the background, checkbox and minimum-count strip.
	 */
	public boolean _enableLargeWindow = false;
	/**
	 * When false, any short tap on the engine area resets tracking for all engines. When true, a
	 * tap inside a column resets only that engine and a long press opens its signal settings.
	 */
	public boolean _enableTouchToReset = false;
	
	/**
	 * Notified on every finger lift, before the short-tap handling and wherever the touch landed.
	 */
	public V6ClickListener _secondClickListener;
	
	/**
	 * Position of the last ACTION_DOWN. Both short and long clicks hit-test this point, not the
	 * lift position.
	 */
	public float _initialTouchX;
	public float _initialTouchY;
    /**
     * Runs _LongPressed one second after a press. The runnable is removed on lift, so only a press
     * held for the full second fires it.
     */
    public Handler 				_handler;
    public Runnable 			_LongPressed;
    
	public JavadActivity 	_context;
	
	public Paint	_paint;
	/**
	 * One entry per engine, as last passed to setV6Info. A null or empty array makes onDraw show
	 * only the solution-type frame.
	 */
	public ReceiverMessage_mu.MultiEngineState[]		_v6info;
	/**
	 * Flat per-engine signal counts, read only when engine priorities are set. Indexed as engine *
	 * 42 + system * 6 + signal.
	 */
	public byte[] _enginedata;
	/**
	 * Solution code for the frame-only display: 4 RTK Fixed, 3 RTK Float, 2 DGPS, 1 Standalone,
	 * anything else No Data.
	 */
	public int _solutionType = 0;
	public int	_width;
	public int	_height;
	public Rect _rcBounds;
	/**
	 * _rcEngineAll is the whole column of the engine being drawn. _rcEngine is its rounded body,
	 * pushed down when the flag grid is shown.
	 */
	public RectF _rcEngineAll;
	public RectF _rcEngine;
	public RectF _rcEngine2;
	public RectF _rcEngine3;
	public RectF _rcEngineFix;
	public Rect _rcTextBounds;
	/**
	 * Four flag cells reused for each engine: a 2 x 2 grid in priority mode, a single row of
	 * quarters otherwise.
	 */
	public Rect[] _rcFlags;

	/**
	 * Threshold the title compares the fixed-engine count against. It is set only through
	 * setMinimalNumberOfRTKEngines, separately from the SurveySettings value shown and edited in
	 * the corner.
	 */
	public int _minimalNumberOfRTKEngines = 1;
	
	/**
	 * True for small or middle screens. It selects the smaller RMS text size and the coordinate
	 * formatter for RMS.
	 */
	public boolean _isSmallScreen = false;

	public DrawV6(JavadActivity context, int width, int height, boolean enableTouchToReset, boolean enableLargeWindow, V6OnOffListener onoffListener)	
	{
		super(context);
		
		_context = context;
		_width = width;
		_height = height;
		
		_enableLargeWindow = enableLargeWindow;
		_enableTouchToReset = enableTouchToReset;
		
		_isSmallScreen = ScreenSizeUtils.isSmallScreen(context) || ScreenSizeUtils.isMiddleScreen(context);
		
		int color = 0;
		
		if(ThemeUtils.isBlackTheme() == true) color = Color.WHITE;
		else color = Color.BLACK;
		
		_rcBounds = new Rect();
		
		_paint = new Paint();
		_paint.setColor(color);
		
		_rcEngineAll = new RectF();
		_rcEngine = new RectF();
		_rcEngine2 = new RectF();
		_rcEngine3 = new RectF();
		_rcEngineFix = new RectF();
		_rcTextBounds = new Rect();
		_rcFlags = new Rect[4];
		
		int i;
		for(i=0;i<_rcFlags.length;i++) _rcFlags[i] = new Rect();
		
		_solutionType = 0;
		
		// Six hit rectangles, one per possible engine. They keep their last drawn bounds, and
		// rectangles never drawn stay empty, so contains() never matches them.
		_rects = new RectF[6];
		for(i=0;i<_rects.length;i++) _rects[i] = new RectF();
	
		_handler = new Handler();
		
		// Marks the press as consumed so the lift that follows does not also fire a short click,
		// then acts on the press position.
		_LongPressed = new Runnable() 
			{
				@Override
				public void run() 
				{
		            goneFlag = true;
		            
		            longClickToEngine(_initialTouchX, _initialTouchY);
				}
			};		
			
		// A short click is a lift within 3 px horizontally of the press, before the long-press
		// delay elapses. Vertical movement is not checked.
		this.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) 
				{
					float movementX = motionEvent.getX();
					float movementY = motionEvent.getY();
					
					switch (motionEvent.getAction()) 
					{
						case MotionEvent.ACTION_DOWN:
						{
							_initialTouchX = movementX;
							_initialTouchY = movementY;
							goneFlag = false;
							
							// The timer is armed only when engine priorities are set, so without
							// them a press can only produce short clicks.
							if(_enginePriorites != null) _handler.postDelayed(_LongPressed, 1000);
						}
						break;
											
						case MotionEvent.ACTION_UP:
						{
							// Cancels a pending long press. If it already ran, goneFlag stays true
							// and blocks the short click below.
							_handler.removeCallbacks(_LongPressed);
							
							if(_secondClickListener != null) _secondClickListener.V6Clicked(view);
							
				            float difX = Math.abs(movementX - _initialTouchX);
				            
				            // Example: press at x=100 and lift at x=102 within a second gives difX
				            // 2 and a short click; a lift at x=110 gives 10 and nothing happens.
				            if(difX <= 3 && goneFlag == false) 
				            {
				            	shortClickToEngine(_initialTouchX, _initialTouchY);
				            	// Returning false reports the lift as not consumed. Every other
				            	// path returns true so the view keeps receiving the gesture.
				            	return false;
				            }
						}
						break;

						case MotionEvent.ACTION_MOVE:
							break;
					
					}

					return true;
				}
				
			});
	
			// Flag images by system index, as onDraw uses them: 0 GPS, 1 GLONASS, 2 Galileo, 5
			// BeiDou, 6 IRNSS, going by the resource names. Slots 3 and 4 stay null, so those
			// systems draw no flag.
			_imageFlags = new Drawable[7];
			
			_imageFlags[0] = getDrawable(R.drawable.flag_gps);
			_imageFlags[1] = getDrawable(R.drawable.flag_glo);
			_imageFlags[2] = getDrawable(R.drawable.flag_gal);
			_imageFlags[4] = _imageFlags[3] = null;
			_imageFlags[5] = getDrawable(R.drawable.flag_bdu);
			_imageFlags[6] = getDrawable(R.drawable.flag_irnss);
			
			_checkboxOff = getDrawable(R.drawable.ic_check_box_off);
			_checkboxOn = getDrawable(R.drawable.ic_check_box_on);
			_rcCheckBox = new Rect();
			
			// Initial checkbox state comes from the receiver model. After that the view flips it
			// locally on each tap.
			_isMultiRTKOn = ReceiverModel.getInstance().isMultiRTKOn();
			
			_onoffListener = onoffListener;
			
			_rcMinEngineCount = new RectF();
	}
	
	/**
	 * Converts dp to pixels with the system display density and truncates to a whole pixel. At
	 * density 1.5, 17 dp gives 25.5 and returns 25.0.
	 */
	public float dp2Px(float dp){
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int)(dp * scale);
	}
	/**
	 * Set when the long press fires, so the lift ending the same touch is not treated as a short
	 * click.
	 */
	public boolean goneFlag = false;
	/**
	 * Checks run in priority order: large-window mode wins outright, then the checkbox, then the
	 * minimum-count label, then the engine area.
	 */
	public void shortClickToEngine(float x, float y){
		if(_enableLargeWindow) switchToLargeWindow();
		else{
			if(_rcCheckBox.contains((int)x, (int)y)){
				// The toggled state is written to both the receiver and the saved survey settings.
				// A different sound marks on versus off.
				_isMultiRTKOn = !_isMultiRTKOn;
				ReceiverModel.getInstance().setMultiRTK(_isMultiRTKOn);
				SurveySettings.getInstance().setMultiRTKMode(_isMultiRTKOn);
				if(_isMultiRTKOn) JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click2");
				else JavadRingtoneManager.getInstance().playSettingsRingtone("General.Click");
				// The same listener is called after a minimum-count change, so it must re-read
				// both the multi-RTK flag and the minimum count.
				if(_onoffListener != null) _onoffListener.V6MultiRTKOnOff();
				invalidate();
			}else if(_rcMinEngineCount.contains(x, y)){
				selectMinEngineCount();
			}else{
				// Taps on the engine area do nothing until engine info has arrived.
				if(_v6info != null){
					final ReceiverModel receiver = ReceiverModel.getInstance();
					if(!_enableTouchToReset || _rects == null){
						receiver.resetTracking();
						invalidate();
					}else{
						boolean selected = false;
						// Hit-tests the columns recorded in the last onDraw. The receiver numbers
						// engines from 1, so column 0 resets engine 1.
						for(int i = 0; i < 6; ++i){
							RectF r = _rects[i];
							if(r == null) continue;
							if(r.contains(x, y)){
								selected = true;
								receiver.resetRTKEngine(i + 1);
								invalidate();
								break;
							}
						}
						// A tap outside every column, for example on the title, falls back to
						// resetting all tracking.
						if(!selected){
							receiver.resetTracking();
							invalidate();
						}
					}
				}
			}
		}
	}
	/**
	 * Opens signal settings for the column under the press. Does nothing when touch-to-reset is
	 * off or the press misses every column.
	 */
	public void longClickToEngine(float x, float y){
		if(_v6info != null){
			if(_enableTouchToReset && _rects != null){
				for(int i = 0; i < 6; ++i){
					RectF r = _rects[i];
					if(r == null) continue;
					if(r.contains(x, y)){
						// Passes the 0-based column index, unlike the 1-based number given to
						// resetRTKEngine.
						switchToEngineSettings(i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Opens the detailed panel showing only the engine view. The result returns to the activity
	 * with request code 251.
	 */
	public void switchToLargeWindow(){
		Intent intent = new Intent(_context, V6InfoActivity.class);
		intent.putExtra("showCompass", false);
		intent.putExtra("showLevels", false);
		intent.putExtra("showV6", true);
		_context.startActivityForResult(intent, 251);
	}
	/**
	 * The result returns with request code 252. "Engine" carries the 0-based column index.
	 */
	public void switchToEngineSettings(int engine){
		Intent intent = new Intent(_context, V6EngineSignalsActivity.class);
		intent.putExtra("Engine", engine);
		_context.startActivityForResult(intent, 252);
	}
	
	/**
	 * A cancel entry comes first, followed by six "at least N" entries, so each list position
	 * equals the engine count it selects.
	 */
	public void selectMinEngineCount(){
		AlertDialog.Builder b = new AlertDialog.Builder(_context);
		CharSequence[] data = new CharSequence[]{
				_context.getResources().getString(android.R.string.cancel),
				_context.getResources().getString(R.string.min_erk_engine_at_least_1),
				_context.getResources().getString(R.string.min_erk_engine_at_least_2),
				_context.getResources().getString(R.string.min_erk_engine_at_least_3),
				_context.getResources().getString(R.string.min_erk_engine_at_least_4),
				_context.getResources().getString(R.string.min_erk_engine_at_least_5),
				_context.getResources().getString(R.string.min_erk_engine_at_least_6)
		};
		// The current setting pre-selects its entry. A negative value is clamped to the cancel
		// row.
		int def = SurveySettings.getInstance()._minimalNumberOfRTKEngines;
		if(def < 0) def = 0;
		b.setTitle(R.string.minimal_rtk_engines)
			.setSingleChoiceItems(data, def, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Position 0 is cancel and only closes the dialog. Positions 1 to 6 are stored
					// directly as the minimum count.
					if(which > 0){
						minEngineCountSelected(which);
					}
					dialog.dismiss();
				}
			});
		b.show();
	}
	/**
	 * Stores the count in the survey settings only. The view's own _minimalNumberOfRTKEngines,
	 * which the title uses, is unchanged.
	 */
	public void minEngineCountSelected(int which){
		SurveySettings.getInstance()._minimalNumberOfRTKEngines = which;
		if(_onoffListener != null) _onoffListener.V6MultiRTKOnOff();
		invalidate();
	}
	
	/**
	 * Replaces the state for the next draw without requesting one, so callers invalidate
	 * afterwards.
	 */
	public void setV6Info(ReceiverMessage_mu.MultiEngineState[]  info, int solutiontype, byte[] data)
	{
		_v6info = info;
		_solutionType = solutiontype;
		_enginedata = data;
	}
	public RectF[] _rects;
	
	public boolean _isMultiRTKOn;
	public Drawable[] _imageFlags;
	public Drawable _checkboxOff;
	public Drawable _checkboxOn;
	public Rect _rcCheckBox;
	public V6OnOffListener _onoffListener;
	public RectF _rcMinEngineCount;
	
	/**
	 * Ignores the parent's measure specs and always reports the constructor size.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		setMeasuredDimension(_width, _height);
	}

	/**
	 * Draws an optional top strip, then either a single solution-status frame when no engine info
	 * exists, or a title plus one column per engine.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
        // Bounds are re-read on each draw because the no-data path below insets this same
        // rectangle.
        canvas.getClipBounds(_rcBounds);
        
		if(_enableLargeWindow == false){
			int col = (ThemeUtils.isBlackTheme()) ? Color.BLACK : Color.WHITE;
			_paint.setColor(col);
			canvas.drawRect(_rcBounds, _paint);
			
			// The checkbox is a fixed 30 px square, 15 px from the left and 5 px from the top.
			// Taps are tested against this same rectangle.
			_rcCheckBox.left = _rcBounds.left + 15;
			_rcCheckBox.top = _rcBounds.top + 5;
			final int block = 30;
			_rcCheckBox.right = _rcCheckBox.left + block;
			_rcCheckBox.bottom = _rcCheckBox.top + block;
			if(_isMultiRTKOn){
				_checkboxOn.setBounds(_rcCheckBox);
				_checkboxOn.draw(canvas);
			}else{
				_checkboxOff.setBounds(_rcCheckBox);
				_checkboxOff.draw(canvas);
			}
			String countText = "" + SurveySettings.getInstance()._minimalNumberOfRTKEngines;
			
			_paint.getTextBounds(countText, 0, countText.length(), _rcTextBounds);
			col = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
			_paint.setColor(col);
			_paint.setTextSize(30f);
			// The count is right-aligned 20 px from the edge, with its baseline 30 px below the
			// top.
			canvas.drawText(countText, _rcBounds.right - _rcTextBounds.width() - 20, _rcBounds.top + 30, _paint);
			// The tap area runs from the text to the right edge and covers the top 30 px, so it is
			// larger than the glyphs.
			_rcMinEngineCount.left = _rcBounds.right - _rcTextBounds.width() - 20;
			_rcMinEngineCount.right = _rcBounds.right;
			_rcMinEngineCount.top = _rcBounds.top;
			_rcMinEngineCount.bottom = _rcBounds.top + 30;
		}
		
		// Early exit. The engine hit rectangles keep their previous bounds because the column loop
		// does not run.
		if(_v6info == null || _v6info.length == 0){
			// no per-engine info: show only the solution type in a frame
			String statusText;
			int statusCol;
			int frameCol;
			// Green for fixed, orange-brown shades for float and DGPS, and plain theme colours for
			// standalone or unknown codes.
			if(_solutionType == 4){
				statusText = _context.__("RTK Fixed");
				statusCol = Color.rgb(0, 128, 0);
				frameCol = Color.GREEN;
			}else if(_solutionType == 3){
				statusText = _context.__("RTK Float");
				statusCol = Color.rgb(105, 78, 15);
				frameCol = Color.rgb(210, 105, 30);
			}else if(_solutionType == 2){
				statusText = _context.__("DGPS");
				statusCol = Color.rgb(100, 50, 15);
				frameCol = Color.rgb(200, 100, 25);
			}else if(_solutionType == 1){
				statusText = _context.__("Standalone");
				frameCol = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
				statusCol = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			}else{
				statusText = _context.__("No Data");
				frameCol = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
				statusCol = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
			}
			_paint.setColor(frameCol);
			_paint.setStyle(Paint.Style.STROKE);
			// Inset by 3 px so the stroked frame is not clipped at the view edges.
			_rcBounds.inset(3, 3);
			canvas.drawRect(_rcBounds, _paint);
			_paint.getTextBounds(statusText, 0, statusText.length(), _rcTextBounds);
			_paint.setColor(statusCol);
			_paint.setTextSize(30f);
			canvas.drawText(statusText, (_rcBounds.left + _rcBounds.right)/2 - _rcTextBounds.width()/2, _rcBounds.top + 30, _paint);
			return;
		}
		// fixedExists stops at the first valid fixed engine. floatExists is therefore reliable
		// only when no fixed engine was found, which is the only case that reads it.
		boolean fixedExists = false;
		boolean floatExists = false;
		for(ReceiverMessage_mu.MultiEngineState engineInfo : _v6info){
			if(engineInfo.valid != 1) continue;
			if(engineInfo.status == 0){
				fixedExists = true;
				break;
			}else if(engineInfo.status == 1){
				floatExists = true;
			}
		}
		int integerCount = 0;
		for(ReceiverMessage_mu.MultiEngineState engineInfo : _v6info){
			if(engineInfo.valid == 1 && engineInfo.status == 0) integerCount++;
		}
		
		int col = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
		int textCol = ThemeUtils.isBlackTheme() ? Color.WHITE : Color.BLACK;
		
		// Title colour: green when enough engines are fixed, light grey when some are fixed but
		// fewer than the minimum, orange-brown when the best is float, otherwise the theme text
		// colour.
		if(fixedExists){
			// Example: 2 fixed engines with a minimum of 3 gives light grey; with a minimum of 2
			// it gives green.
			textCol = (integerCount >= _minimalNumberOfRTKEngines) ?  Color.rgb(0, 128, 0) : Color.LTGRAY;
		}else if(floatExists){
			col = Color.rgb(210, 105, 30);
			textCol = Color.rgb(105, 78, 15);
		}
		
		// The no-data path leaves the shared paint in STROKE, so the style is restored before
		// filled shapes and text.
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		_paint.setColor(textCol);
		final float textSizeTitle = dp2Px(20);
		_paint.setTextSize(textSizeTitle);
		// Example: six engines, 4 fixed, minimum 2 and no priorities gives "RTK V6+ (4 Fixed - Min
		// 2)". With priorities the prefix becomes "RTK V6++".
		String rtkName = (_v6info.length == 6) ? "RTK V6+" : "RTK";
		if(_enginePriorites != null) rtkName = "RTK V6++";
		rtkName += String.format(" (%d Fixed - Min %d)", integerCount, _minimalNumberOfRTKEngines);
		
		_paint.getTextBounds(rtkName, 0, rtkName.length(), _rcTextBounds);
		canvas.drawText(rtkName, (_rcBounds.left + _rcBounds.right)/2 - _rcTextBounds.width()/2, _rcBounds.top + _rcTextBounds.height(), _paint);

		
		// The column count is clamped to six, matching the six hit rectangles.
		int engines = _v6info.length;
		if(engines < 0) engines = 0;
		if(engines > MAX_V6_ENGINES) engines = MAX_V6_ENGINES;
		
		final float bigTextSize = dp2Px((_rcBounds.height() > 200) ? 25 : 17);
		
		final float textSize = dp2Px(16);
		final float gadd = dp2Px(3);

		final float windowHeight = _rcBounds.height() - (textSizeTitle + gadd);
		
		// Each column is an equal share of the width minus a 5 px gap. Example: 600 px and 6
		// engines give 95 px columns.
		final float heght = (engines > 0) ? ((_rcBounds.width() / engines) - 5) : 0;
		// The corner radius scales with the available height. It also lifts the progress bar off
		// the rounded bottom.
		final float radius = windowHeight / 15;
		
		float mode1 = _enableLargeWindow ? dp2Px(18) : dp2Px(27);
		float mode2 = _isSmallScreen ? dp2Px(15) : dp2Px(18);
		if(_enableLargeWindow) mode2 = _isSmallScreen ? dp2Px(18) : dp2Px(30);
		final ConvertAndFormat conv = ConvertAndFormat.getInstance();
		
		for(int i = 0; i < engines; ++i){
	        // Column i starts after i widths and i+1 gaps. With 95 px columns, column 0 spans 5 to
	        // 100 and column 5 spans 505 to 600.
	        _rcEngineAll.left = _rcBounds.left + (int)(i * heght + 5 * (i + 1));
	        _rcEngineAll.right = _rcEngineAll.left + heght;
	        _rcEngineAll.top = _rcBounds.top + textSizeTitle + gadd;
	        _rcEngineAll.bottom = _rcBounds.bottom;
	        // The hit area is the whole column, flag rows included, not only the rounded body.
	        _rects[i].left = _rcEngineAll.left;
	        _rects[i].right = _rcEngineAll.right;
	        _rects[i].top = _rcEngineAll.top;
	        _rects[i].bottom = _rcEngineAll.bottom;
	        
	        // In priority mode the body starts two flag rows lower, leaving room for the 2 x 2
	        // flag grid.
	        float y = _enginePriorites != null ? 2 * bigTextSize : 0f;

	        _rcEngine.left = _rcEngineAll.left;
	        _rcEngine.right = _rcEngineAll.right;
	        _rcEngine.top = _rcEngineAll.top + y;
	        _rcEngine.bottom = _rcEngineAll.bottom;

	        col = Color.DKGRAY;
	        _paint.setColor(col);
	        canvas.drawRoundRect(_rcEngine,radius,radius,_paint);

	        y = _rcBounds.top;
	        
	        ReceiverMessage_mu.MultiEngineState engineInfo = null;

	        if(_v6info != null && i < _v6info.length) engineInfo = _v6info[i];
	        // Details are drawn only for a valid engine that is not being reset. Anything else
	        // falls through to the "No Data" or "Reset" label.
	        if(engineInfo != null && engineInfo.valid == 1 && engineInfo.resetReason == 0){
	        	// Three layouts: signal counts from _enginedata in priority mode, a four-system
	        	// row when Galileo or BeiDou satellites are present, otherwise GPS and GLONASS
	        	// only.
	        	if(_enginePriorites != null){
	        		// Priority mode without signal data draws only the status, RMS and bar below,
	        		// with no flags.
	        		if(_enginedata != null){
		        		_paint.setColor(Color.WHITE);

		        		// Cells 0 and 1 form the top row and cells 2 and 3 the row below. Each
		        		// cell is half the column wide and bigTextSize tall.
		        		_rcFlags[0].left = (int)(_rcEngineAll.left);
		        		_rcFlags[0].right = (int)(_rcEngineAll.left + _rcEngineAll.width()/2);
		        		_rcFlags[0].top = (int)_rcEngineAll.top;
		        		_rcFlags[0].bottom = _rcFlags[0].top + (int)bigTextSize;
		
		        		
		        		_rcFlags[1].left = _rcFlags[0].right;
		        		_rcFlags[1].right = (int)(_rcEngineAll.right);
		        		_rcFlags[1].top = _rcFlags[0].top;
		        		_rcFlags[1].bottom = _rcFlags[0].bottom;

		        		_rcFlags[2].left = (int)(_rcEngineAll.left);
		        		_rcFlags[2].right = (int)(_rcEngineAll.left + _rcEngineAll.width()/2);
		        		_rcFlags[2].top = _rcFlags[0].bottom;
		        		_rcFlags[2].bottom = _rcFlags[2].top + (int)bigTextSize;
		        		_rcFlags[3].left = _rcFlags[2].right;
		        		_rcFlags[3].right = (int)_rcEngineAll.right;
		
		        		
		        		_rcFlags[3].top = _rcFlags[2].top;
		        		_rcFlags[3].bottom = _rcFlags[2].bottom;
		        		
		        		int bottom = _rcFlags[3].bottom;
			        	dp2Px(3);

			        	// Row j names the six signals of system j, matching _imageFlags index j
			        	// and the j * 6 block in _enginedata.
			        	String[][] signals = new String[][]{
			        			new String[]{"ca","p1","p2","l2c","l5","l1c"},
			        			new String[]{"ca", "p1", "p2", "l2c", "l3", "l1c"},
			        			new String[]{"e1","172e5ab","e5b","e6","e5a","l1c"},
			        			new String[]{"ca","p1","p2","l2c","l5","l1c"},
			        			new String[]{"ca","p1","p2","l2c","l5","l1c"},
			        			new String[]{"b1","b2ab","b2b","b3","b2a","b1c"},
			        			new String[]{"ca","p1","p2","l2c","l5","l1c"},
			        	};
			        	// Cells used so far in this column. The first four positive signals take
			        	// them in order.
			        	int counter = 0;
			        	// engine data holds 7 satellite systems x 6 signals per engine
			        	int num = i * 7 * 6;
			        	for(int j = 0; j < 7; j++){
			        		for(int k = 0; k < 6; k++){
			        			// Example: engine 2, system 5, signal 3 reads index 2 * 42 + 5 * 6
			        			// + 3 = 117.
			        			byte d = _enginedata[num + j * 6 + k];
			        			// Zero or negative counts are skipped, and a byte above 127 reads
			        			// as negative. Systems without a flag image are skipped too.
			        			if(d > 0 && _imageFlags[j] != null){
				        			Rect r = _rcFlags[counter];

			        				_imageFlags[j].setBounds(r);
			        				_imageFlags[j].draw(canvas);
			        				
			        				String _prn = signals[j][k];
			        				String countText = "" + (int)d;
			        				_paint.setTextSize((int)bigTextSize);
			        				_paint.getTextBounds(countText, 0, countText.length(), _rcTextBounds);
			        				// The count is centred over the flag. The signal name is drawn
			        				// at 25 px near the left edge.
			        				int countX = (r.left + r.right) / 2 - _rcTextBounds.width() / 2;
			        				final int yfull = (int)bigTextSize / 2;
			        				canvas.drawText(countText, countX, r.top + r.height()/2 + yfull, _paint);
			        				
			        				_paint.setTextSize(25);
			        				_paint.getTextBounds(_prn, 0, _prn.length(), _rcTextBounds);
			        				final int x = r.left + 2;
			        				final int y2 = r.top + r.height()/2 + 12;
			        				// signal name only if it fits left of the count
			        				if(x + _rcTextBounds.width() < countX){
			        					canvas.drawText(_prn, x, y2, _paint);
			        				}
			        				counter++;
			        				// Stops once all four cells are filled; the outer check then
			        				// ends the system loop as well.
			        				if(counter > 3) break;
			        			}
			        		}
		        			if(counter > 3) break;
			        	}
		        	}
	        	}else if(engineInfo.ngal > 0 || engineInfo.nbdu > 0){
	        		int _numSatType1 = (int)engineInfo.ngps;
	        		int _numSatType2 = (int)engineInfo.ngal;
	        		int _numSatType3 = (int)engineInfo.nbdu;
	        		int _numSatType4 = (int)engineInfo.nglo;

	        		// Four equal cells in one row at the top of the column. Any remainder from the
	        		// integer division is left at the right.
	        		int quarter = (int)(_rcEngineAll.width() / 4) ;

		        		_rcFlags[0].left = (int)(_rcEngineAll.left);
		        		_rcFlags[0].right = _rcFlags[0].left + quarter;
		        		_rcFlags[0].top = (int)_rcEngineAll.top;
		        		_rcFlags[0].bottom = _rcFlags[0].top + (int)bigTextSize;
		
		        		
		        		_rcFlags[1].left = _rcFlags[0].right;
		        		_rcFlags[1].right = _rcFlags[1].left + quarter;
		        		_rcFlags[1].top = _rcFlags[0].top;
		        		_rcFlags[1].bottom = _rcFlags[0].bottom;

		        		_rcFlags[2].left = _rcFlags[1].right;
		        		_rcFlags[2].right = _rcFlags[2].left + quarter;
		        		_rcFlags[2].top = _rcFlags[0].top;
		        		_rcFlags[2].bottom = _rcFlags[0].bottom;

		        		_rcFlags[3].left = _rcFlags[2].right;
		        		_rcFlags[3].right = _rcFlags[3].left + quarter;
		
		        		
		        		_rcFlags[3].top = _rcFlags[2].top;
		        		_rcFlags[3].bottom = _rcFlags[2].bottom;
		        		int bottom = _rcFlags[3].bottom;
		        		dp2Px(3);
		
		        	// flags in order GPS, Galileo, BeiDou, GLONASS
		        	for(int j = 0; j < 4; ++j)
		        	{
		        		// Cell j maps to flag index pos; for example, j = 2 draws _imageFlags[5].
		        		// A missing image leaves its cell blank, but the count is still drawn
		        		// there.
		        		int pos = 0;
		        		switch(j)
		        		{
		        		default:
		        		case 0: pos = 0; break;
		        		case 1: pos = 2; break;
		        		case 2: pos = 5; break;
		        		case 3: pos = 1; break;
		        		}
		        		if(_imageFlags[pos] != null){
		        			Rect r = _rcFlags[j];
		        			_imageFlags[pos].setBounds(r);
		        			_imageFlags[pos].draw(canvas);
		        		}
		        	}
		
		           
		        	//Set number of satelites to paint
		        	_paint.setTextSize(textSize);
		
		    		col = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
		    		_paint.setColor(col);
		        	String sats = "" + _numSatType1;
				   	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText("" + _numSatType1, _rcFlags[0].centerX() - _rcTextBounds.width()/ 2, _rcFlags[0].centerY() + _rcTextBounds.height() / 2, _paint);
		        	sats = "" + _numSatType2;
		        	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText("" + _numSatType2, _rcFlags[1].centerX() - _rcTextBounds.width()/ 2, _rcFlags[1].centerY() + _rcTextBounds.height() / 2, _paint);
		        	sats = "" + _numSatType3;
		        	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText("" + _numSatType3, _rcFlags[2].centerX() - _rcTextBounds.width()/ 2, _rcFlags[2].centerY() + _rcTextBounds.height() / 2, _paint);
		        	sats = "" + _numSatType4;
		        	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText("" + _numSatType4, _rcFlags[3].centerX() - _rcTextBounds.width()/ 2, _rcFlags[3].centerY() + _rcTextBounds.height() / 2, _paint);

	        	}else{

	        		// Same one-row layout, but only the outer cells are used.
	        		int quarter = (int)(_rcEngineAll.width() / 4) ;

		        		_rcFlags[0].left = (int)(_rcEngineAll.left);
		        		_rcFlags[0].right = _rcFlags[0].left + quarter;
		        		_rcFlags[0].top = (int)_rcEngineAll.top;
		        		_rcFlags[0].bottom = _rcFlags[0].top + (int)bigTextSize;
		
		        		
		        		_rcFlags[1].left = _rcFlags[0].right;
		        		_rcFlags[1].right = _rcFlags[1].left + quarter;
		        		_rcFlags[1].top = _rcFlags[0].top;
		        		_rcFlags[1].bottom = _rcFlags[0].bottom;

		        		_rcFlags[2].left = _rcFlags[1].right;
		        		_rcFlags[2].right = _rcFlags[2].left + quarter;
		        		_rcFlags[2].top = _rcFlags[0].top;
		        		_rcFlags[2].bottom = _rcFlags[0].bottom;

		        		_rcFlags[3].left = _rcFlags[2].right;
		        		_rcFlags[3].right = _rcFlags[3].left + quarter;
		
		        		
		        		_rcFlags[3].top = _rcFlags[2].top;
		        		_rcFlags[3].bottom = _rcFlags[2].bottom;
		        		int bottom = _rcFlags[3].bottom;
		        		dp2Px(3);
		
		        	// only GPS (first) and GLONASS (last) flags
		        	_imageFlags[0].setBounds(_rcFlags[0]);
		        	// GLONASS takes the last cell, so the two middle cells stay empty.
		        	_imageFlags[0].draw(canvas);
		        	_imageFlags[1].setBounds(_rcFlags[3]);
		        	_imageFlags[1].draw(canvas);
		           
		        	//Set number of satelites to paint
		        	_paint.setTextSize(textSize);
		
		    		col = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
		    		_paint.setColor(col);
		        	String sats = "" + (int)engineInfo.ngps;
				   	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText(sats, _rcFlags[0].centerX() - _rcTextBounds.width()/ 2, _rcFlags[0].centerY() + _rcTextBounds.height() / 2, _paint);
		        	sats = "" + (int)engineInfo.nglo;
		        	_paint.getTextBounds(sats, 0, sats.length(), _rcTextBounds);
		        	canvas.drawText(sats, _rcFlags[3].centerX() - _rcTextBounds.width()/ 2, _rcFlags[3].centerY() + _rcTextBounds.height() / 2, _paint);

	        	}
	        	
	    		// Status and RMS lines are centred in the body. The RMS line sits one status-text
	    		// height plus two gaps below the status line.
	    		col = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
	    		_paint.setColor(col);
	    		_paint.setTextSize(mode1);
	    		
        		String str = "";
        		
		        // Status codes outside 0 to 3 leave an empty string, so no status text shows.
		        switch(engineInfo.status)
		        {
				case 0: str = "Fixed"; break;
				case 1: str = "Float"; break;
				case 2: str = "DGPS"; break;
				case 3: str = "Std"; break;
		        }
		        
		        _paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
		        
				 canvas.drawText(str, (_rcEngine.left + _rcEngine.right)/2 - _rcTextBounds.width()/2,
						 _rcEngine.top + (_rcEngine.height()/2) - mode1/2 + dp2Px(5), _paint);
        		
		        
		        // draw RMS text in the middle
		        
        		_paint.setTextSize(mode2);

        		// Small screens use the coordinate formatter for RMS; other screens use the height
        		// formatter with units.
        		if(_isSmallScreen)
        			str = conv.coordinateToString(engineInfo.rms);
        		else
        			str = conv.heightToStringWithUnits(engineInfo.rms);
		        
		        _paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
		        
				 canvas.drawText(str, (_rcEngine.left + _rcEngine.right)/2 - _rcTextBounds.width()/2,
						 _rcEngine.top + (_rcEngine.height()/2) - mode1/2 + mode1 + 2*gadd, _paint);

		        // draw the fix progress bar at the bottom
        		_paint.setTextSize(mode2);
        		str = "" + engineInfo.epochsSinceReset;
		        
		        _paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
		        
		        // The bar spans the body width less 5 px on each side, is 20 px tall and sits
		        // above the rounded bottom edge.
		        _rcEngineFix.left = _rcEngine.left + 5;
		        _rcEngineFix.right = _rcEngine.right - 5;
		        
		        _rcEngineFix.bottom = _rcEngine.bottom - 2*gadd - radius;
		        _rcEngineFix.top = _rcEngineFix.bottom - 20;
		        
		        // The first pass draws the full-width track in the current text colour.
		        canvas.drawRect(_rcEngineFix, _paint);
				
				// Fixed fills the whole bar green. Float fills the share given by progress in
				// orange, so a 200 px bar at 40 gets 80 px. Other statuses redraw the track
				// unchanged.
				switch(engineInfo.status)
				{
				case 0: _paint.setColor(Color.GREEN); break;
				case 1: _paint.setColor(Color.rgb(210, 105, 30)); _rcEngineFix.right = _rcEngineFix.left + ((_rcEngineFix.width() * engineInfo.progress) / 100); break;
				}
				
				canvas.drawRect(_rcEngineFix, _paint);
	        }
	        else
	        {
	        	// show no data
	        	String str = _context.__("No Data");
	        	
	        	// A present but invalid or resetting engine shows "Reset". "No Data" remains only
	        	// for a null entry.
	        	if(engineInfo != null) str = _context.__("Reset");
	        	
	        	col = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
	    		_paint.setColor(col);

	        	_paint.getTextBounds(str, 0, str.length(), _rcTextBounds);
	        	canvas.drawText(str, (_rcEngine.left + _rcEngine.right)/2 - _rcTextBounds.width()/2,
					 _rcEngine.top + (_rcEngine.height()/2) - mode1/2, _paint);
	        }
		}
	}
	
	/**
	 * Sets the title's colour threshold and displayed minimum, taking effect on the next draw.
	 */
	public void setMinimalNumberOfRTKEngines(int minrtk){
		_minimalNumberOfRTKEngines = minrtk;
	}
	
	/**
	 * A non-null value switches to priority mode: the long press is enabled, the title reads
	 * "V6++" and each engine gets the 2 x 2 signal grid. Only null-ness is checked.
	 */
	public String[] _enginePriorites;
	/**
	 * Upper bound on drawn columns, equal to the length of _rects.
	 */
	public final int MAX_V6_ENGINES = 6;
	
	public void setEnginePriorites(String[] priorites){
		_enginePriorites = priorites;
	}
	/**
	 * Uses the theme-aware resource lookup on API 21 and later, and the older overload below that.
	 */
	public Drawable getDrawable(int resourceid){
		if(_context == null && _context.getResources() == null) return null;
		return Build.VERSION.SDK_INT >= 21 ?
		_context.getResources().getDrawable(resourceid, _context.getTheme()) : _context.getResources().getDrawable(resourceid);
	}
	
	public void setSecondClickListener(V6ClickListener listener)
	{
		_secondClickListener = listener;
	}
}
