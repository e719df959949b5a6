/*
 * Places a 100×100 laser view in a frame layout with the laser point at (30, 60), draws the layout
 * into a bitmap and checks that pixels on the vertical line x = 30 and on the horizontal line y =
 * 60 are blue.
 */
package com.eldenia.jmate.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The laser view placed in a layout draws its crosshair through the laser position. */
@RunWith(RobolectricTestRunner.class)
public class JMateSurfaceViewTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shownViewDrawsTheCrosshair() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(a);
        JMateSurfaceView view = new JMateSurfaceView(a);
        view._laserPosition = new Point(30, 60);
        layout.addView(view, new FrameLayout.LayoutParams(100, 100));
        a.setContentView(layout);
        // Idling the main looper runs the layout pass, so the view has its size before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(b));
        // (30, 10) lies on the vertical line above the laser point, and (80, 60) on the horizontal
        // line to its right.
        assertEquals(Color.BLUE, b.getPixel(30, 10));
        assertEquals(Color.BLUE, b.getPixel(80, 60));
    }
}
