/*
 * Callback that ScrollViewExt calls after each scroll change, with the new and previous offsets.
 */
package com.garlaren.apksdrop.interfaces;

import com.garlaren.apksdrop.il.ScrollViewExt;

public interface ScrollViewListener {

	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
