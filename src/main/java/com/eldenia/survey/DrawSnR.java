/*
 * Draws a bar chart of signal-to-noise values as an image view, with one bar for each positive
 * value among sn1 to sn6 and a label above each visible satellite's group. onDraw first counts bar
 * slots to size every bar. It then walks the visible satellites, and drawSatSignal moves the
 * shared _x cursor and raises _ymin to the tallest bar. Last come a grey frame and dashed
 * reference lines at 65, 50, 25 and 10. All drawing shares one Paint, so each step resets the
 * style, filter and path effect it needs.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.ImageView;

import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.ThemeUtils;

public class DrawSnR extends ImageView {
	public Paint			_paint = new Paint();
	public SatelliteInfo[] _sats = null;
	public LightingColorFilter _filter1 = new LightingColorFilter(0xeeeeeeee, 0x55777777);
	public LightingColorFilter _filter2 = new LightingColorFilter(0xffffffff, 0x99999999);
	public LightingColorFilter _filter3 = new LightingColorFilter(0xffffffff, 0xdddddddd);
	public DashPathEffect _dashe = new DashPathEffect(new float[] {5, 10}, 0);
	public Path _dottedPath = new Path();
	public Rect _textSize = new Rect();
	public Context _context;
	public int _width;
	public int _height;
	public boolean _isLandscape;
	public int _mask;
	/**
	 * _signal_width is the width of one bar; _x is the drawing cursor and _x0 the left edge of the
	 * current satellite's bars; _ymin is the top of its tallest bar before the _DY shift.
	 */
	public float _signal_width;
	public float _x;
	public float _x0;
	public float _ymin;
	/**
	 * The whole chart is lifted by _DY pixels, which is the larger constructor dimension divided
	 * by 4.5, so 800 by 1200 gives 266.
	 */
	public int	  _DY;
	
	
	public DrawSnR(Context context, int width, int height, boolean isLandscape) {
		super(context);
		_context = context;
		_width = width;
		_height = height;
		_isLandscape = isLandscape;
		_mask = -1;
		_DY = (width < height ? (int)(height/4.5) : (int)(width/4.5));
	}
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(_width, _height);
	}
	@Override
	public void onDraw(Canvas canvas){
		// Nothing is drawn, not even the frame, until _sats has been assigned.
		if(_sats == null) return;

		int fontHeight = _width/40;

		_paint.setTextSize(fontHeight);
		_paint.setColor(blackColor());
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setStrokeWidth(3);
		_paint.setPathEffect(null);
		_paint.setColorFilter(null);
		
		// Each positive value takes one bar slot and each visible satellite adds 1.5 slots for the
		// gap after its group, so two visible satellites with three and two positive values give 8
		// slots. Values of satellites that are not visible are counted here too, though their bars
		// are skipped below.
		float signals = 0;
		for(SatelliteInfo si : _sats){
			if(si.sn1 > 0) ++signals;
			if(si.sn2 > 0) ++signals;
			if(si.sn3 > 0) ++signals;
			if(si.sn4 > 0) ++signals;
			if(si.sn5 > 0) ++signals;
			if(si.sn6 > 0) ++signals;
			if(si.visible) signals += 1.5;
		}
		
		int gap = _height/45;
		// With _width 800 and _height 1200, gap is 26 and 8 slots give (800 - 78) / 8 = 90.25
		// pixels per bar; the first bar starts one slot in from the left.
		_signal_width = (_width-3*gap) / signals;
		_x = _signal_width;
		_x0 = _signal_width;
		
		for(SatelliteInfo si : _sats){
			if(!si.visible) continue;
			
			_ymin = _height;
			
			switch (si.satsys()) {
				case EST_GPS:
					_paint.setColor(Color.BLUE);
					break;
				case EST_GLONASS:
					_paint.setColor(Color.RED);
					break;
				case EST_GALLILEO:
					_paint.setColor(Color.GREEN);
					break;
				case EST_QZSS:
					_paint.setColor(Color.MAGENTA);
					break;
				case EST_SBAS:
					_paint.setColor(Color.GRAY);
					break;
				case EST_BEIDOU:
					_paint.setColor(Color.CYAN);
					break;
				case EST_IRNSS:
					_paint.setColor(Color.YELLOW);
					break;
				default:
					_paint.setColor(blackColor());
					break;
			}
			
			// Remember where this satellite's bars start, so the label can be centred over them.
			_x0 = _x;
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// sn2 to sn4 each get a different lighting filter, so the bars of one satellite keep
			// its system colour but can be told apart; sn1, sn5 and sn6 use the plain colour.
			drawSatSignal(canvas, si.sn1, null);
			drawSatSignal(canvas, si.sn2, _filter1);
			drawSatSignal(canvas, si.sn3, _filter2);
			drawSatSignal(canvas, si.sn4, _filter3);
			drawSatSignal(canvas, si.sn5, null);
			drawSatSignal(canvas, si.sn6, null);
			// width of this satellite's bars, used to center the label
			float barsWidth = _x - _x0;
			// Skip the 1.5-slot gap reserved for this satellite in the count above.
			_x = (float)(_x + (_signal_width * 1.5));
			_paint.setColorFilter(null);
			_paint.setStyle(Paint.Style.FILL);
			_paint.setTextSize(fontHeight);
			String satknum = getSatSystemStringS(si.satsys()) + si.svid;
			_paint.getTextBounds(satknum, 0, satknum.length(), _textSize);
			// The label's baseline is one font height above the tallest bar; with no positive
			// values, barsWidth is 0 and _ymin stays at _height, so the label sits just above the
			// chart's baseline at the cursor.
			canvas.drawText(satknum, _x0+(barsWidth/2)-((float)_textSize.width()/2), _ymin-fontHeight-_DY, _paint);
		}

		// draw area for signal to noise 0..65
		_paint.setColor(Color.GRAY);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(2);
		_paint.setPathEffect(null);
		_paint.setColorFilter(null);

		// The frame spans values 0 to 65 on the bars' scale: with _height 1200 and _DY 266 its top
		// is 1200 - 780 - 266 = 154 and its bottom 934.
		canvas.drawRect(1, (float)(_height-65.0*_height/100)-_DY, _width-3*gap, _height-_DY, _paint);
		drawLine(canvas, 65);
		drawLine(canvas, 50);
		drawLine(canvas, 25);
		drawLine(canvas, 10);
	}

	public void drawLine(Canvas canvas, int sn){
		int gap = _height/45;
		int fontHeight = gap;
		// The label font is gap pixels high but never below 10.
		if(fontHeight < 10) fontHeight = 10;

		_paint.setStyle(Paint.Style.STROKE);
		_paint.setPathEffect(_dashe);
		// This is the same value-to-height mapping the bars use, so the line at 50 sits where a
		// bar of 50 ends; the value text starts at the frame's right edge.
		float y = (float)(_height - sn*_height/100.0);
		// The shared path is reset, so each call draws only its own line.
		_dottedPath.reset();
		_dottedPath.moveTo(1, y-_DY);
		_dottedPath.lineTo(_width-3*gap,y-_DY);
		canvas.drawPath(_dottedPath, _paint);

		// The dash effect is cleared, so the label text and any later drawing are not dashed.
		_paint.setPathEffect(null);
		_paint.setStyle(Paint.Style.FILL);
		_paint.setTextSize(fontHeight);
		canvas.drawText(""+sn, _width-3*gap, y+fontHeight/2-_DY, _paint);
	}
	
	public void drawSatSignal(Canvas canvas, float sn, LightingColorFilter filter){

		// Zero or negative values draw nothing and do not move the cursor, which matches the slot
		// count in onDraw.
		if(sn <= 0)	return;

		// A value of 45 with _height 1200 gives y = 1200 - 540 = 660, so after the _DY shift of
		// 266 the bar runs from 394 to 934.
		float y = (float)(_height - sn*_height/100.0);

		// The outline is drawn unfiltered in the satellite colour, then the fill is inset by one
		// pixel with the filter applied, which leaves a border in the plain colour.
		_paint.setColorFilter(null);
		_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(_x, y-_DY, _x+_signal_width, _height-_DY, _paint);

		_paint.setColorFilter(filter);
		_paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(_x+1, y+1-_DY, _x+_signal_width-1, _height-1-_DY, _paint);

		// A smaller y is higher on screen, so this keeps the top of the tallest bar for the label.
		if(y < _ymin) _ymin = y;

		_x += _signal_width;
	}

	/**
	 * One-letter prefixes for the compact bar labels; unknown systems get an empty prefix, so only
	 * the number shows.
	 */
	public String getSatSystemStringS(SatelliteInfo.SatelliteSystem ss){
		String satstring;
		switch(ss){
			case EST_GPS:		satstring = "G"; break;
			case EST_GLONASS:	satstring = "R"; break;
			case EST_GALLILEO:	satstring = "L"; break;
			case EST_BEIDOU:	satstring = "B"; break;
			case EST_QZSS:		satstring = "Q"; break;
			case EST_SBAS:		satstring = "S"; break;
			case EST_IRNSS:		satstring = "I"; break;
			default:			satstring = ""; break;
		}
		return satstring;
	}

	public int blackColor(){
		return !ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
	}
}
