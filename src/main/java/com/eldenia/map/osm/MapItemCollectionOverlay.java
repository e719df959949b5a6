/*
 * Draws each item of a focus-capable itemized overlay with its title centered 55 pixels below the
 * item's screen point, in antialiased dark gray at size 40, and then lets the base class draw the
 * item itself.
 */
package com.eldenia.map.osm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;

public class MapItemCollectionOverlay<Item extends OverlayItem>
    extends ItemizedOverlayWithFocus<Item>
{
  public Paint textPaint = null;

  public MapItemCollectionOverlay(final List<Item> aList,
	final ItemizedIconOverlay.OnItemGestureListener<Item> aOnItemTapListener,
	final Context pContext)
  {
    super(aList,aOnItemTapListener,pContext);
    textPaint = new Paint();
    textPaint.setColor(Color.DKGRAY);
    textPaint.setTextSize(40);
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  @Override
  public boolean onDrawItem(final Canvas canvas, final Item item, final Point curScreenCoords, final Projection projection)
  {
    // The text is drawn first, so the marker drawn by the base class lies over it where they
    // overlap.
    canvas.drawText(item.getTitle(),curScreenCoords.x,curScreenCoords.y+55,textPaint);
    return super.onDrawItem(canvas,item,curScreenCoords,projection);
  }

  @Override
  public void draw(final Canvas canvas, final Projection projection) {
    // Only delegates; per-item drawing still passes through onDrawItem.
    super.draw(canvas, projection);
  }
}
