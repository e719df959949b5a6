/*
 * Draws a vertical pitch ladder that scrolls with the current pitch angle. setPitch stores the
 * angle and redraws. onDraw uses the size saved by onSizeChanged to place labelled rungs every 10
 * degrees and short ticks every 2 degrees, at 5 dp per degree, hiding any that fall near the top
 * or bottom edge.
 */
package com.eldenia.quattro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

public class PitchView extends FrameLayout {

    public Paint paint;
    public int width;
    public int height;
    public double pitch;
    public void setPitch(double pitch){
        // A FrameLayout skips onDraw by default, so drawing is switched on before the first pitch
        // is shown.
        setWillNotDraw(false);
        this.pitch = pitch;
        this.invalidate();
        this.setVisibility(View.VISIBLE);
    }

    public double getPitch(){
        return pitch;
    }

    public PitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public PitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(15));
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStyle(Paint.Style.STROKE);
    }

    public PitchView(Context context) {
        super(context);
        initPaint();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw positions everything from these saved sizes.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {

        float dy = dpToPx(50);
        float dx = dpToPx(40);
        float r = dpToPx(5);

        // Each degree moves a rung by r pixels, that is 5 dp.
        double delta = r;
        // The sign flip puts the rung equal to the current pitch at the centre. With pitch 20 the
        // rung at i = 20 gets y = centerY, and the 0 rung sits 20 × r pixels below it.
        double pitch = -this.pitch;

        for(int i=-90; i<=90; i+=10){

            // Integer division happens before the conversion to float, so odd sizes lose half a
            // pixel.
            float centerX = width / 2;
            float centerY = height / 2;

            float lineLength;

            double y = centerY - delta*(pitch + i);

            // Rungs within 50 dp of the top or bottom edge are not drawn.
            if(y <= dy || y >= (height - dy))
                continue;

            lineLength = dx;

            // Each length is half the rung: 80 dp for 0, 60 dp for ±10, 40 dp for the rest.
            if(i == 0)
                lineLength = dpToPx(80);

            if(Math.abs(i) == 10)
                lineLength = dpToPx(60);

            canvas.drawLine(centerX - lineLength, (float)y, centerX + lineLength, (float)y, paint);

            // draw text
            canvas.drawText(String.valueOf(i), centerX - lineLength - dpToPx(25), (float)(y + dpToPx(5)), paint);

        }

        for (int i=-90; i<=90; i+=2){

            float centerX = width / 2;
            float centerY = height / 2;

            float lineLength;

            double y = centerY - delta*(pitch + i);

            // Minor ticks use a 45 dp margin and extend only to the right of centre, 15 dp long;
            // every fifth one coincides with a major rung.
            if(y <= dpToPx(45) || y >= (height - dpToPx(45)))
                continue;

            lineLength =  dpToPx(15);
            canvas.drawLine(centerX, (float)y, centerX + lineLength, (float)y, paint);

        }

        super.onDraw(canvas);

    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Scales by horizontal dpi over the 160 dpi baseline: at xdpi 320, 15 dp becomes 30 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
