/*
 * Draws a round receiver status indicator: an outer ring coloured by acceptSolution, an inner
 * filled disc coloured by solution, and a short status text centred over both. setSolution updates
 * the text and code and requests a redraw.
 */
package com.eldenia.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ReceiverStatusButton extends View {
    public Paint paint = new Paint();
    public String status;
    /**
     * Solution codes choose colours in onDraw; codes outside the handled cases keep the default
     * grays.
     */
    public int solution = 0, acceptSolution = 0;


    public ReceiverStatusButton(Context context) {
        super(context);
    }
    public ReceiverStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReceiverStatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSolution(int s, String shortStatus) {
    	status = shortStatus;
    	solution = s;
    	invalidate();
    }

    public int getSolution() {
        return solution;
    }

    /**
     * Only stores the value; the ring uses it the next time the view is drawn.
     */
    public void setAcceptSolution(int acceptSolution) {
        this.acceptSolution = acceptSolution;
    }

    @Override
    public void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        
        int color = Color.DKGRAY;
        int colorAccepted =  Color.rgb(130, 130, 130);
        // Codes 0 to 5 run from dark gray through red, brown, yellow and green to yellow-green;
        // any other code stays dark gray.
        switch(solution){
        case 0: color = Color.DKGRAY;break;
        case 1: color = Color.RED;break;
        case 2: color = Color.rgb(165, 42, 42);break;
        case 3: color = Color.YELLOW;break;
        case 4: color = Color.GREEN;break;
   		case 5: color = Color.rgb(128, 255, 0);break;
        default:break;
        }
        // The ring handles fewer codes: 2, 5 and any unlisted value leave it at the medium gray
        // rgb(130,130,130).
        switch(acceptSolution) {
            case 0:
                colorAccepted = Color.DKGRAY;
                break;
            case 1:
                colorAccepted = Color.RED;
                break;
            case 3:
                colorAccepted = Color.YELLOW;
                break;
            case 4:
                colorAccepted = Color.GREEN;
                break;
            default:
                break;
        }

        paint.setColor(colorAccepted);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The ring radius is width/2.5 and the disc radius is width/3.2. On a 100 px wide view
        // that gives 40 and 31.25, leaving a visible gap between them.
        canvas.drawCircle(getWidth()/2 , getHeight()/2, (float)((double)getWidth()/2.5), paint);
        
        paint.setColor(color);
        paint.setAlpha(200);
        paint.setStyle(Paint.Style.FILL);

        if(color != Color.TRANSPARENT)
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) ((double) getWidth() / 3.2), paint);
        
        paint.setColor(Color.DKGRAY);

        // One dp converted to pixels, so the 15 dp text size and the 5 dp baseline offset scale
        // with screen density.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        paint.setTextSize(15 * px);

        if(status != null) {
            float textWidth = paint.measureText(status);
            // The text is centred horizontally by its measured width, and its baseline sits 5 dp
            // below the centre so the glyphs land roughly mid-circle.
            canvas.drawText(status, getWidth() / 2 - textWidth / 2, getHeight() / 2 + (5 * px), paint);
        }
        
        
    }
}
