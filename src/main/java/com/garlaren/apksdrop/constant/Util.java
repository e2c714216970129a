/*
 * Static helpers that convert dp to pixels and lock or unlock screen rotation; a lock set by
 * disableRotation stays in force until enableRotation clears it.
 */
package com.garlaren.apksdrop.constant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class Util {

	public static float convertDpToPixel(float dp, Context context) {
		// For example, 16dp at density 1.5 gives 24.0.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** Keeps the current orientation until enableRotation. */
	public static void disableRotation(Activity activity) {
		// Any orientation other than landscape, including an undefined one, locks to portrait.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void enableRotation(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
