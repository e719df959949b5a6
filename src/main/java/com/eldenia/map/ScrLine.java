package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;

/**
 * {@link BaseAction} class for line entity.
 *
 */
public class ScrLine extends BaseAction{
    /**
     * {@link Runnable} object is called when a new vertex added.
     */
    public Runnable addCompletion;     //we run this procedure when a new coordinate added

    /**
     * Line length text.
     */
    public String textString;  //for showing length of line

    /**
     * Main {@link MapComponent} layer.
     */
    public MapComponent map;

    /**
     * Main {@link Context}
     */
    public Context mContext;

    /**
     * Constructs ScrLine
     * @param m map layer used for screen conversion
     * @param context context used for display metrics
     * @param run called after each added coordinate
     */
    public ScrLine(MapComponent m, Context context, Runnable run) {
        addCompletion =run;
        map = m;
        mContext = context;
    }

    /**
     * Adds <i>coord</i> to the list of {@link #coordList }
     * @param coord coordinate to add
     */
    @Override
    public void addCoordinate(Coordinate coord) {
        // The list keeps every added point, but only the last two are used for the length text.
        coordList.add(coord);
        if (coordList.size()>1) {
            int last = coordList.size();
            ConvertAndFormat f = ConvertAndFormat.getInstance();
            // Both points are cloned so the grid conversion below does not change the stored
            // coordinates.
            Coordinate coord1 = coordList.get(last - 1).clone();
            Coordinate coord2 = coordList.get(last - 2).clone();
            // The length is updated only if both conversions succeed; otherwise textString keeps
            // its previous value.
            if (f.toCWSGrid(coord1) && f.toCWSGrid(coord2)) {
                // This is plain planar distance on grid easting and northing. For example,
                // differences of 3 and 4 give 5.
                double d = Math.sqrt((coord1.e() - coord2.e()) * (coord1.e() - coord2.e()) + (coord1.n() - coord2.n()) * (coord1.n() - coord2.n()));
                textString = f.heightToStringWithUnits(d);

            }
        }

        // The callback runs after every add, including the first, whether or not a length was
        // computed.
        if(addCompletion!=null)
            addCompletion.run();

    }

    /**
     * Draws the entity on canvas.
     * @param c {@link Canvas}
     */
    @Override
    public void Draw(Canvas c) {
        super.Draw(c);
        int size = coordList.size();

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                mContext != null ? mContext.getResources().getDisplayMetrics() : new DisplayMetrics());

        //draw lines and points
        if (size > 1 && map != null) {
            Coordinate c1 = coordList.get(size - 2);
            Coordinate c2 = coordList.get(size - 1);
            Coordinate m = new Coordinate(c1.csid, (c1.lat() + c2.lat()) / 2, (c1.lon() + c2.lon()) / 2, (c1.alt() + c2.alt()) / 2);

            Point pl1 = map.convertToScreen(c1);
            Point pl2 = map.convertToScreen(c2);
            float dx = pl2.x - pl1.x, dy = pl2.y - pl1.y;
            double dp = Math.sqrt(dx * dx + dy * dy);

            map.convertToScreen(m);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.RED);
            p.setStrokeWidth(5);
            p.setTextSize(50);

            c.drawLine(pl1.x, pl1.y, pl2.x, pl2.y, p);

            if (textString != null) {
                double l = p.measureText(textString);

                // The label is drawn only when the segment on screen is longer than the text
                // width.
                if (dp > l) {
                    Path path = new Path();
                    path.moveTo(pl1.x, pl1.y);
                    path.lineTo(pl2.x, pl2.y);

                    p.setStrokeWidth(0);
                    // An offset of (dp - l) / 2 centres the text along the segment. For example,
                    // dp=300 and l=100 start it at 100. A vOffset of -20 places it above the line.
                    c.drawTextOnPath(textString, path, (float) (dp - l) / 2, -20, p);
                }
            }
        } else {
                // This branch handles zero or one point. Each point is drawn as a blue dot from a
                // WGS84 copy, so the stored coordinate keeps its system.
                ConvertAndFormat f = ConvertAndFormat.getInstance();
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setColor(Color.BLUE);
                p.setStrokeWidth(5);
                p.setTextSize(50);

                for (Coordinate a : coordList) {
                    if(a!=null) {
                        Coordinate c2 = a.clone();
                        f.toWGS84(c2);
                        Point pl1 = map.convertToScreen(c2);
                        c.drawPoint(pl1.x, pl1.y, p);
                    }
                }

        }
    }

    /**
     * Returns copies of the last two coordinates of this line.
     * @return a Coordinate array, or null if there are fewer than two coordinates.
     */
    public Coordinate[]  getLineCoordinates() {
        // The two points are returned as clones, so callers can change them without altering this
        // line. Returns null when there are fewer than two points.
        int size = coordList.size();

        if (size > 1) {
            Coordinate[] res = new Coordinate[2];
            res[0] = coordList.get(size - 2).clone();
            res[1] = coordList.get(size - 1).clone();
            return res;
        }
        return null;
    }
}
