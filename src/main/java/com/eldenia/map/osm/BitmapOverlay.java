/*
 * Draws one drawable at a map position, sized in meters so it scales with zoom, multiplied by
 * bScale and rotated by its bearing.
 */
package com.eldenia.map.osm;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.Overlay;

public class BitmapOverlay extends IconOverlay {
/**
 * Multiplier applied after the meter-to-pixel conversion; 1 keeps the drawable's intrinsic size
 * read as meters.
 */
public double bScale=1f;
	public BitmapOverlay(IGeoPoint aPosition, double aScale, Drawable aIcon) {
		super(aPosition,aIcon);
		bScale=aScale;
	}
	public void setPosition(IGeoPoint aPos) {
		mPosition=aPos;
	}
	public void setBearing(float bear) {
		mBearing=bear;
	}
	@Override
	public void draw(Canvas canvas,MapView mapView,boolean shadow) {
		if (shadow) return;
		if (mIcon==null) return;
		if (mPosition==null) return;
		
		final Projection pj=mapView.getProjection();

		pj.toPixels(mPosition,mPositionPixels);
		
		// compute size
		int w=(int)(pj.metersToPixels(mIcon.getIntrinsicWidth())*bScale);
		int h=(int)(pj.metersToPixels(mIcon.getIntrinsicHeight())*bScale);
		
		Rect r=new Rect(0,0,w,h);
		// Puts the anchor fraction on the position: with mAnchorU 0.5 and w 60, the box moves 30
		// pixels left.
		r.offset((-(int)(mAnchorU*w)),-(int)(mAnchorV*h));
		mIcon.setBounds(r);
		mIcon.setAlpha((int)(mAlpha*255f));
		
		// Flat icons turn with the bearing only. Others also undo the map's orientation.
		float rot=mFlat ? -mBearing : -mapView.getMapOrientation()-mBearing;
		Overlay.drawAt(canvas,mIcon,mPositionPixels.x,mPositionPixels.y,false,rot);
	}
}
