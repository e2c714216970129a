// Stand-in for Google Play services ads (com.google.android.gms.ads.InterstitialAd): a full-screen
// ad. loadAd reports onAdLoaded at once (on the main thread); show reports onAdOpened then
// onAdClosed. Nothing is fetched or displayed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.d("apksdrop", "InterstitialAd shown: " + adUnitId);
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdOpened();
				if (adListener != null) adListener.onAdClosed();
			}
		});
	}
}
