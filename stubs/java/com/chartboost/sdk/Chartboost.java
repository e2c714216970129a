// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): rewarded videos. A requested
// video is cached at once (didCacheRewardedVideo); showing it reports didCompleteRewardedVideo,
// didDismissRewardedVideo and didCloseRewardedVideo. Callbacks arrive on the main thread. The
// lifecycle calls do nothing.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Caches a video at once with no download, and showing one plays nothing and reports completion
 * with a reward of 1, then dismissal and closing; the real SDK fetches and plays ads.
 */
public class Chartboost {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Set<String> cachedVideos = new HashSet<String>();
	private static ChartboostDelegate delegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.d("apksdrop", "Chartboost started: " + appId);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void cacheRewardedVideo(final String location) {
		cachedVideos.add(location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (delegate != null) delegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return cachedVideos.contains(location);
	}

	public static void showRewardedVideo(final String location) {
		cachedVideos.remove(location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (delegate == null) return;
				delegate.didCompleteRewardedVideo(location, 1);
				delegate.didDismissRewardedVideo(location);
				delegate.didCloseRewardedVideo(location);
			}
		});
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean onBackPressed() {
		return false;
	}
}
