/*
 * Forwards each scroll-position change to the one listener set by setScrollViewListener, after
 * ScrollView's own handling; with no listener it behaves as a plain ScrollView.
 */
package com.garlaren.apksdrop.il;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garlaren.apksdrop.interfaces.ScrollViewListener;

/**
 * A ScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class ScrollViewExt extends ScrollView {

	/**
	 * Setting a new listener replaces this one, and setting null stops the reports.
	 */
	private ScrollViewListener scrollViewListener = null;

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
