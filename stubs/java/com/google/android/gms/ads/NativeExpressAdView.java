// Stand-in for Google Play services ads (com.google.android.gms.ads.NativeExpressAdView): an ad
// view usable in layouts. It stays empty; loadAd only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

	public NativeExpressAdView(Context context) {
		super(context);
	}

	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.d("apksdrop", "NativeExpressAdView loaded");
	}
}
