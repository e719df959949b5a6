/*
 * Draws a polar sky plot of satellites as an image view: three elevation rings, cross-hairs, an
 * optional red elevation-mask ring, and an icon plus a text label for each satellite. The
 * constructor fixes the view size and loads one set of icons for each satellite system. setSats
 * and setElevationMask store state that onDraw reads on every redraw. Radius comes from elevation
 * and the angle from azimuth, clockwise from the top. The satellite system picks the label colour,
 * the prefix and the icon.
 */
package com.eldenia.survey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldenia.communication.receivermessages.SatelliteInfo;
import com.eldenia.utils.ThemeUtils;

public class DrawSkyplot extends AppCompatImageView {
	public Paint _paint = new Paint();
	public DashPathEffect _dashe = new DashPathEffect(new float[] {10, 20}, 0);
	public Context _context;
	public int _width;
	public int _height;
	public int _size;
	public boolean _isLandscape;
	public SatelliteInfo[] _sats;
	/**
	 * Elevation mask in degrees; -1 means none, and onDraw draws the mask ring only when the value
	 * is zero or more.
	 */
	public int _mask;
	/**
	 * Icons come in groups of three per system, in the order base, status not OK, not visible;
	 * onDraw indexes them as 3k, 3k+1 and 3k+2.
	 */
	public Drawable _imageSats[];

	public DrawSkyplot(Context context, int width, int height, boolean isLandscape) {
		super(context);
		_context = context;
		_width = width;
		_height = height;
		_isLandscape = isLandscape;
		// In landscape a fifth of the height is removed, so 1000 becomes 800, and the plot size is
		// the smaller of the width and that reduced height.
		if(_isLandscape){
			_height -= _height/5;
		}

		_size = _width < _height ? _width : _height;

		_mask = -1;

		int imgconst[] = {	R.drawable.sat_gps,
							R.drawable.sat_gpsu, 
							R.drawable.sat_gpsi,
							R.drawable.sat_glns,
							R.drawable.sat_glnsu,
							R.drawable.sat_glnsi,
							R.drawable.sat_gal,
							R.drawable.sat_galu,
							R.drawable.sat_gali,
							R.drawable.sat_beidou,
							R.drawable.sat_beidouu,
							R.drawable.sat_beidoui,
							R.drawable.sat_qzss,
							R.drawable.sat_qzssu,
							R.drawable.sat_qzssi,
							R.drawable.sat_sbas,
							R.drawable.sat_sbasu,
							R.drawable.sat_sbasi,
							R.drawable.sat_irnss,
							R.drawable.sat_irnssu,
							R.drawable.sat_irnssi,
		};
		// The array length and the loop bound must match the 21 entries of imgconst and the
		// indices used in onDraw.
		_imageSats = new Drawable[21];
		for(int i = 0; i < 21; i++){
			Drawable drawable = getDrawable(context, imgconst[i]);
			_imageSats[i]=drawable;
		}

	}
	public void setSats(SatelliteInfo[] sats){
		_sats = sats;
	}
	public void setElevationMask(int mask){
		_mask = mask;
	}
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec){
		// The parent's measure specs are ignored; the view always takes the size given to the
		// constructor, including the landscape reduction.
		setMeasuredDimension(_width, _height);
	}
	@Override
	public void onDraw(Canvas canvas){
		// For a _size of 1300: cx = cy = 648, gap = 10 - 6 = 4 and r = 650 - 4 = 646, so the rings
		// have radii 211, 426 and 642 around (650, 650).
		int cx = _size/2 - 2;
		int cy = _size/2 - 2;
		int gap = _size/130 - 6;
		int r = (_size)/2 - gap;		//radius
		_paint.setColor(blackColor());
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(3);
		_paint.setPathEffect(null);

		canvas.drawCircle(cx+2, cy+2, r/3-4, _paint);
		canvas.drawCircle(cx+2, cy+2, r*2/3-4, _paint);
		canvas.drawCircle(cx+2, cy+2, r-4, _paint);

		canvas.drawLine(gap,cy,2*cx-2*gap,cy, _paint);			//horizontal
		canvas.drawLine(cx,gap,cx,2*cy-2*gap-2, _paint);		//vertical
        if(_mask >= 0){
            _paint.setColor(Color.RED);
            // Elevation maps linearly to radius, with 90 at the centre and 0 at r; a mask of 10
            // with r 646 gives 80*646/90 = 574, less the same 4 pixels as the outer ring, which
            // gives 570.
            int rmask = (90 - _mask) * (r) / 90;
            if(rmask > 4) rmask -= 4;
            canvas.drawCircle(cx+2, cy+2, rmask, _paint);
        }

		int fontHeight = r/15;
        _paint.setTextSize(fontHeight);

		if(_sats != null) for(SatelliteInfo si : _sats){
			// This uses the same linear mapping as the mask ring, clamped to r - islen so the icon
			// stays inside the outer ring; elevation 30 with r 646 gives 430, and elevation -5
			// would give 681, which is clamped to 614.
			int rr = (90 - si.elevation) * (r) / 90;
			int islen = r/20;
			rr = rr > r - islen ? r - islen : rr;

			// Azimuth 0 places the satellite straight above the centre and 90 to its right,
			// because the cosine term is negated for a screen Y that grows downward.
			int X = (int)(rr * Math.sin(DEG2RAD(si.azimuth))) + cx;
			int Y = -(int)(rr * Math.cos(DEG2RAD(si.azimuth))) + cy;
            Drawable drawable;
            // The visibility check runs after the status check, so a satellite that is not visible
            // gets the third icon even when its status is also not OK. The paint colour set here
            // is used only for the label text.
            switch(si.satsys()){
				case EST_GPS:
                    _paint.setColor(Color.BLUE);
                    drawable = _imageSats[0];
                    if(!si.isSatStatusOK()) drawable = _imageSats[1];
                    if(!si.visible) drawable = _imageSats[2];
                    break;
				case EST_GLONASS:
                    _paint.setColor(Color.RED);
                    drawable = _imageSats[3];
                    if(!si.isSatStatusOK()) drawable = _imageSats[4];
                    if(!si.visible) drawable = _imageSats[5];
                    break;
				case EST_GALLILEO:
                    _paint.setColor(Color.GREEN);
                    drawable = _imageSats[6];
                    if(!si.isSatStatusOK()) drawable = _imageSats[7];
                    if(!si.visible) drawable = _imageSats[8];
                    break;
				case EST_BEIDOU:
                    _paint.setColor(Color.CYAN);
                    drawable = _imageSats[9];
                    if(!si.isSatStatusOK()) drawable = _imageSats[10];
                    if(!si.visible) drawable = _imageSats[11];
                    break;
				case EST_QZSS:
                    _paint.setColor(Color.MAGENTA);
                    drawable = _imageSats[12];
                    if(!si.isSatStatusOK()) drawable = _imageSats[13];
                    if(!si.visible) drawable = _imageSats[14];
                    break;
				case EST_SBAS:
                    _paint.setColor(Color.GRAY);
                    drawable = _imageSats[15];
                    if(!si.isSatStatusOK()) drawable = _imageSats[16];
                    if(!si.visible) drawable = _imageSats[17];
                    break;
				case EST_IRNSS:
                    _paint.setColor(Color.YELLOW);
                    drawable = _imageSats[18];
                    if(!si.isSatStatusOK()) drawable = _imageSats[19];
                    if(!si.visible) drawable = _imageSats[20];
                    break;
				// Unknown systems get no icon, black text and, from getSatSystemString, an empty
				// prefix, so only the number is shown.
				default:
                    _paint.setColor(Color.BLACK);
                    drawable = null;
                    break;
			}

            if(drawable != null){
                drawable.setBounds(X-islen,Y-islen,X+islen,Y+islen);
                drawable.draw(canvas);
            }
            // The style was STROKE for the rings, so it is switched to FILL for the text; the
            // label starts three pixels right of the icon, with its baseline half an icon radius
            // below the icon's centre.
            _paint.setStyle(Paint.Style.FILL);
            canvas.drawText(getSatSystemString(si.satsys())+si.svid, X+islen+3, Y+islen/2, _paint);
		}
	}
    public String getSatSystemString(SatelliteInfo.SatelliteSystem ss){
        String satstring;
        switch(ss){
            case EST_GPS:		satstring = "GPS"; break;
            case EST_GLONASS:	satstring = "GLO"; break;
            case EST_GALLILEO:	satstring = "GAL"; break;
            case EST_BEIDOU:	satstring = "BD"; break;
            case EST_QZSS:		satstring = "QZSS"; break;
            case EST_SBAS:		satstring = "SBAS"; break;
            case EST_IRNSS:		satstring = "IR"; break;
            default:			satstring = ""; break;
        }
        return satstring;
    }

    public static Drawable getDrawable(Context context, int drawableId){
	    Drawable drawable;
	    // On API 21 and above the theme-aware overload is used, so theme attributes in the
	    // drawable resolve; older levels use the single-argument form.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(drawableId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return  drawable;
    }

    public int blackColor(){
        // The rings and the label text of unknown systems turn white when ThemeUtils reports the
        // black theme, and black otherwise.
        return !ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE;
    }
	/**
	 * Converts degrees to radians for Math.sin and Math.cos; 90 gives π/2.
	 */
	public double DEG2RAD(double g){
		return g*Math.PI/180;
	}
}
