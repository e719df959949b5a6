/*
 * Draws a dashed guide ray from the base point through (X, Y). When the reference point is off
 * both axes, it also draws a solid chord marking the angle between the reference direction and the
 * guide.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class SnapLine {

    public float baseX, baseY;
    public float refX,refY;
    public float X, Y;
    public boolean Visible = false;

    public void Draw(Canvas c,float density)
    {
        if(!Visible)
            return;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeJoin(Paint.Join.MITER);
        p.setStrokeCap(Paint.Cap.SQUARE);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.rgb(237,183,25));
        float dash = 5*density;
        p.setPathEffect(new DashPathEffect(new float[] { dash, dash }, 0));
        p.setStrokeWidth(3);

        float dx = (X-baseX),dy = Y-baseY;
        double d = Math.sqrt(dx*dx+dy*dy);

        // The direction is normalised and stretched to 2000 px; for base (0, 0) and (X, Y) = (3,
        // 4), d is 5 and the ray ends at (1200, 1600).
        c.drawLine(baseX,baseY,baseX+(float)( 2000f*dx/d),baseY+(float)( 2000f*dy/d),p);

        float refdx = (refX-baseX),refdy = refY-baseY;

        // the angle marker is drawn only when the reference is off both axes
        if(refdx !=0 && refdy !=0) {
            // Both chord ends lie 60 px from the base, one along each direction.
            double refd = Math.sqrt(refdx*refdx+refdy*refdy);
            p.setPathEffect(null);
            p.setStrokeWidth(5);
            c.drawLine(baseX + (float) (60f * refdx / refd), baseY + (float) (60f * refdy / refd),
                    baseX + (float) (60f * dx / d), baseY + (float) (60f * dy / d), p);
        }
    }

}
