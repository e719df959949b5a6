/*
 * Draws a dashed ring around (X, Y), only while Visible is set.
 */
package com.eldenia.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class SnapPoint {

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
        // Dash length and radius scale with density; at density 2 the dashes are 20 px and the
        // radius is 100 px.
        float dash = 10*density;
        p.setPathEffect(new DashPathEffect(new float[] { dash, dash }, 0));
        p.setStrokeWidth(5);

        c.drawCircle(X,Y,50*density,p);
    }
}
