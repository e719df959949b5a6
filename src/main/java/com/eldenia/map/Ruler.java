/*
 * Paints a vertical scale bar near the left edge of a map canvas, labelled with a round distance.
 * The code converts the canvas corners to map coordinates and picks a distance of 1, 2 or 5 times
 * a power of ten near a third of the visible width. It then projects that distance back to pixels
 * to get the bar length. paint, scale and rulerValue are static, so the last computed scale and
 * label are shared by every call.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

public class Ruler {
    public static Paint paint;
    public static double scale;
    public static String rulerValue = "";
    public static void Draw(MapComponent map, Canvas canvas, Context mContext) {
       Draw(map, canvas, mContext, false);
    }
    public static void Draw(MapComponent map, Canvas canvas, Context mContext, boolean scaling) {

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext != null ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics());

        // The paint is built once, using the density of the first context passed in.
        if(paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth((int)px);
            paint.setTextSize(15*px);
        }

        // In scaling mode the bar reuses the last computed pixel length without recomputing it,
        // and no label is drawn.
        if(scale != 0 && scaling) {

            Point p1 = new Point((int)(20*px), (canvas.getHeight()/3)*2);
            Point p2 = new Point((int)(20*px), (int)(canvas.getHeight()/3*2 - scale));

            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            canvas.drawLine(p1.x-5*px, p1.y, p1.x+5*px, p1.y, paint);
            canvas.drawLine(p2.x-5*px, p2.y, p2.x+5*px, p2.y, paint);
        } else {
            Point tmp = new Point(0, 0);
            Coordinate leftTop = map.convertToMap(tmp);
            tmp = new Point(canvas.getWidth(), canvas.getHeight());
            Coordinate rightBottom = map.convertToMap(tmp);

            if(leftTop == null || rightBottom == null || leftTop.c == null || rightBottom.c == null)
                return;

            // Geographic systems are converted to grid coordinates so that c[0] differences are
            // distances rather than longitude degrees.
            if(ConvertAndFormat.getInstance().isGeographicalCS()) {
                ConvertAndFormat.getInstance().toCWSGrid(leftTop);
                ConvertAndFormat.getInstance().toCWSGrid(rightBottom);
            }
            else {
                ConvertAndFormat.getInstance().toCWS(leftTop);
                ConvertAndFormat.getInstance().toCWS(rightBottom);
            }

            if(leftTop.c == null || rightBottom.c == null)
                return;

            // The target is a third of the visible east-west extent. Views wider than 3E08 units
            // draw nothing.
            double maxRange = Math.abs(rightBottom.c[0]-leftTop.c[0]);
            maxRange = Math.abs(maxRange)/3.0;

            if(maxRange > 1E08)
                return;

            // Rounds down to 1, 2 or 5 times a power of ten using the fractional part of the log.
            // For example, a 1500 wide view gives 500: log10 is 2.699, h is 2, and the fraction
            // 0.699 is above 0.3 but not 0.7, so b is 2 and the bar shows 200.
            double logResult = Math.log10(maxRange);

            int h = (int)Math.floor(logResult);
            double mod = logResult - h;
            int b = 1;
            if(mod > 0.7)
                b = 5;
            else if(mod > 0.3)
                b = 2;

            maxRange = b * Math.pow(10.0, h);

            Coordinate tmpCoord = leftTop.clone();
            tmpCoord.c[0] = tmpCoord.c[0] + maxRange;

            Point p1;
            if((p1 = map.convertToScreen(tmpCoord)) == null)
                return;

            // Because leftTop is the screen origin, the distance of the projected point from (0,0)
            // is the bar length in pixels.
            scale = Math.sqrt(p1.x * p1.x + p1.y * p1.y);

            p1 = new Point((int)(20*px), (canvas.getHeight()/3)*2);
            Point p2 = new Point((int)(20*px), (int)(canvas.getHeight()/3*2 - scale));

            // A bar taller than two thirds of the canvas would run past the top edge, so nothing
            // is drawn.
            if(Math.abs(p2.y-p1.y) > ((canvas.getHeight()/3)*2))
                return;

            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            canvas.drawLine(p1.x-5*px, p1.y, p1.x+5*px, p1.y, paint);
            canvas.drawLine(p2.x-5*px, p2.y, p2.x+5*px, p2.y, paint);

            String format = "%.0f";
            // Negative exponents need decimals. For example, h = -2 builds %.02f, so a range of
            // 0.02 prints as 0.02.
            if(h < 0)
                format = "%" + ".0" + Math.abs(h) + "f";
            String valueStr = "";
            try {
                valueStr = String.format(format, maxRange);
                rulerValue = valueStr;
            } catch (Exception ex) {}

            int textEnd = 10 + (p1.x + p2.x)/2;
            Point p = new Point(textEnd, (p1.y+p2.y)/2);

            float tw = paint.measureText(valueStr);

            // The label is rotated -90 degrees around a point 10 px right of the bar's midpoint,
            // so it reads upward along the bar.
            canvas.save();
            canvas.rotate(-90, p.x, p.y);
            canvas.drawText(valueStr, (int)(p.x-tw/2.0f), p.y - paint.getTextSize() / 2.0f, paint);
            canvas.restore();

        }
    }
}
