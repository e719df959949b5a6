package com.eldenia.photoaudio.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.eldenia.photoaudio.R;

/**
 * ScrollView that stops scrolling while the touch is inside the chosen image view,
 * so that view can handle the touch itself.
 */
public class LockableScrollView extends ScrollView {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    public boolean mScrollable = true;

    /**
     * determine if touch point (x,y) on screen is inside the view
     */
    public static boolean isPointInsideView(double x, double y, View view) {

        // A null view counts as outside, so a layout without the image view never locks scrolling.
        if (view == null) {
            return false;
        } else {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            // Screen coordinates, to match MotionEvent.getRawX/getRawY. The bounds are strict, so
            // a touch exactly on an edge counts as outside.
            int viewX = location[0];//координаты view на экране
            int viewY = location[1];
            //точка находится в пределах view?
            return (x > viewX && x < (viewX + view.getWidth())) &&
                    (y > viewY && y < (viewY + view.getHeight()));
        }
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context) {
        super(context);
    }

    /**
     * change scrolling
     * @param enabled if scroll enabled
     */
    public void setScrollingEnabled(boolean enabled) {
        this.mScrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Each ACTION_DOWN resets the lock, so a lock from an earlier gesture never
                // carries over.
                mScrollable = true;

                //получим view с картинкой
                View view = findViewById(R.id.ChoosenImageView);
                if(view != null){
                    boolean isInside = isPointInsideView(ev.getRawX(), ev.getRawY(), view);
                    if (isInside){                       //если внутри view
                        mScrollable = false;             //запретим скролинг
                    }
                }
                // скролинг разрешён - обычная обработка
                if (mScrollable) {
                    return super.onTouchEvent(ev);
                }
                break;
            // Only the down event checks the lock; moves and ups always reach ScrollView handling.
            default:
                return super.onTouchEvent( ev );
        }
        // не скролим, если внутри view
        return mScrollable && super.onTouchEvent( ev );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Runs before children see the event, so the lock is recomputed for every event. Focus
        // goes to the image view while the touch is inside it, otherwise to the root view.
        mScrollable = true;
        //получим view с картинкой
        View view = findViewById(R.id.ChoosenImageView);
        if(view != null){
            boolean isInside = isPointInsideView(ev.getRawX(), ev.getRawY(), view);
            if(isInside){                       //если внутри view
                mScrollable = false;             //запретим скролинг
                view.requestFocus();//фокус на view
            }else{
                view.clearFocus();
                view.getRootView().requestFocus();
            }
        }
        // не перехватываем, если внутри view
        return mScrollable && super.onInterceptTouchEvent( ev );
    }
}
