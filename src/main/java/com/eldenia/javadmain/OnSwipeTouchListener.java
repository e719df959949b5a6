package com.eldenia.javadmain;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes. A fling counts when it travels more than
 * SWIPE_THRESHOLD pixels at more than SWIPE_VELOCITY_THRESHOLD pixels per second along its main
 * axis. Subclasses override the directions they handle.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
	public static final int SWIPE_THRESHOLD = 100;
	public static final int SWIPE_VELOCITY_THRESHOLD = 100;

	public final GestureDetector _gestureDetector;

	public OnSwipeTouchListener(Context context)
	{
		_gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return _gestureDetector.onTouchEvent(event);
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (e1 == null || e2 == null)
				return false;
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			if (Math.abs(diffX) > Math.abs(diffY))
			{
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
				{
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
			}
			else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
			{
				if (diffY > 0)
					onSwipeDown();
				else
					onSwipeUp();
				return true;
			}
			return false;
		}
	}

	public void onSwipeRight()
	{
	}

	public void onSwipeLeft()
	{
	}

	public void onSwipeUp()
	{
	}

	public void onSwipeDown()
	{
	}
}
