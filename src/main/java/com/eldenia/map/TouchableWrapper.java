/*
 * Watches each touch that reaches the map container without consuming it: every path in
 * dispatchTouchEvent ends in FrameLayout's normal dispatch. Touches over the listed buttons, over
 * clickable children of two layouts, or over a grip point are passed on with no further handling.
 * Other touches are tracked as a gesture. A down records time and position, a move beyond 15 px
 * reports the start of user movement, and an up after more than 200 ms reports the end of an
 * interaction. Down, move and up are also forwarded to the map fragment when it implements
 * TouchReactor.
 */
package com.eldenia.map;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.eldenia.utils.map.UpdateMapAfterUserInteraction;

public class TouchableWrapper extends FrameLayout {
    public UpdateMapAfterUserInteraction updateMapAfterUserInterection;
    /**
     * Uptime in ms of the last ACTION_DOWN, used to measure press length on ACTION_UP.
     */
    public long lastTouched = 0;
    /**
     * View-local position of the last ACTION_DOWN, the origin of the 15 px move threshold.
     */
    public double firstX = 0d,firstY=0D;
    /**
     * Set on ACTION_DOWN when the press lands on a grip; while true, move and up skip all
     * tracking.
     */
    public boolean isOnGrip = false;
    public TouchableWrapper(Context context) {
        super(context);
        // Returning false leaves the event unconsumed, so this listener has no effect on dispatch.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Only this constructor sets the callback; the other two leave it null, and the null
        // checks below then skip those calls. A context that does not implement the interface
        // fails here with a clearer message.
        try {
            updateMapAfterUserInterection=(UpdateMapAfterUserInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInteraction");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hit tests use raw screen coordinates because isPointInsideView compares against
        // getLocationOnScreen; a missing view tests false, so absent buttons are simply skipped.
        View top = findViewById(1);
        if (top != null && isPointInsideView(ev.getRawX(), ev.getRawY(), top))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.imageButton1)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.lineButton)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.areaButton)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.colorButton)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.textButton)))
            return super.dispatchTouchEvent(ev);

        ViewGroup stringsLayout = findViewById(R.id.stringsLayout);

        if(stringsLayout!=null)
        {
            // Only clickable children count; a touch on any other child falls through to gesture
            // tracking.
            for(int i=0;i<stringsLayout.getChildCount();i++)
            {
                View v = stringsLayout.getChildAt(i);
                if(v.isClickable())
                {
                    if(isPointInsideView(ev.getRawX(),ev.getRawY(),v))
                        return super.dispatchTouchEvent(ev);
                }
            }
        }

        ViewGroup actLayout = findViewById(R.id.actLayout);

        if(actLayout!=null)
        {
            for(int i=0;i<actLayout.getChildCount();i++)
            {
                View v = actLayout.getChildAt(i);
                if(v.isClickable())
                {
                    if(isPointInsideView(ev.getRawX(),ev.getRawY(),v))
                        return super.dispatchTouchEvent(ev);
                }
            }
        }

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.delButton)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.undoButton)))
            return super.dispatchTouchEvent(ev);

        if (isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.polyButton)))
            return super.dispatchTouchEvent(ev);

        Fragment fragment ;
        // getAction keeps pointer-index bits, so secondary-pointer events match no case and reach
        // default.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                firstX = ev.getX();
                firstY = ev.getY();

                isOnGrip = false;

                FrameLayout l = findViewById(R.id.drawView);

                // Grip points are found among drawView's children; a hit marks the gesture as on a
                // grip and passes the event on without notifying the fragment.
                for(int i=0;i<l.getChildCount();i++)
                {
                    View vi = l.getChildAt(i);
                    if(vi instanceof GripPoint)
                    {
                        if(isPointInsideView(ev.getRawX(),ev.getRawY(),vi))
                        {
                            isOnGrip = true;
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                }

                fragment = ((AppCompatActivity) getContext())
                        .getSupportFragmentManager().findFragmentById(R.id.map);

                // The fragment gets view-local getX and getY, not the raw coordinates used for the
                // hit tests.
                if(fragment instanceof TouchReactor)
                    ((TouchReactor) fragment).onTouchDown(ev.getX(),ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!isOnGrip) {
                    // Only presses longer than 200 ms trigger the update: down at 1000 ms and up
                    // at 1250 ms fires it, while up at 1150 ms does not. onTouchUp below is sent
                    // either way.
                    if (SystemClock.uptimeMillis() - lastTouched > 200) {
                        if (updateMapAfterUserInterection != null)
                            updateMapAfterUserInterection.onUpdateMapAfterUserInteraction();
                    }
                } else
                    return super.dispatchTouchEvent(ev);

                fragment = ((AppCompatActivity) getContext())
                        .getSupportFragmentManager().findFragmentById(R.id.map);

                if(fragment instanceof TouchReactor)
                    ((TouchReactor) fragment).onTouchUp(ev.getX(),ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOnGrip) {
                    // Either axis past 15 px counts, e.g. a move from (100, 100) to (110, 116);
                    // once past, every further move event repeats both calls.
                    if(Math.abs(ev.getX()-firstX)>15 || Math.abs(ev.getY()-firstY)>15) {
                        if (updateMapAfterUserInterection != null)
                            updateMapAfterUserInterection.onStartUserMoveAction();

                        fragment = ((AppCompatActivity) getContext())
                                .getSupportFragmentManager().findFragmentById(R.id.map);

                        if (fragment instanceof TouchReactor)
                            ((TouchReactor) fragment).onTouchMove();
                    }
                } else
                    return super.dispatchTouchEvent(ev);
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Bounds are exclusive: for a view at (100, 200) of size 50 x 40, x must lie in (100, 150) and
     * y in (200, 240), so a point on any edge returns false.
     */
    public static boolean isPointInsideView(double x, double y, View view){
        if(view==null)
            return false;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if(( x > viewX && x < (viewX + view.getWidth())) &&
                ( y > viewY && y < (viewY + view.getHeight()))){
            return true;
        } else {
            return false;
        }
    }
}
