/*
 * Every touch is passed to a GestureDetector whose listener sorts flings into left and right
 * swipes, and the swipe callback's return value becomes the touch result. The base callbacks
 * return false, so subclasses override them and return true to consume the swipe.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings as onSwipeLeft/onSwipeRight. Only a handled swipe consumes the touch,
 * so taps still reach the view's own click listener.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Distance in pixels and speed in pixels per second, both required to exceed 100.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// For example, diffX −150, diffY 40 and velocityX −800 give a left swipe; an 80-pixel
			// drag, or one that moves more vertically than horizontally, is ignored.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				return (diffX > 0) ? onSwipeRight() : onSwipeLeft();
			}
			return false;
		}
	}
}
