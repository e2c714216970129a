/*
 * Sends the badge-count broadcast naming this package and Splash as the activity, so launchers
 * that handle it draw the count on Splash's icon. resetBadge clears the badge by sending a count
 * of 0.
 */
package com.garlaren.apksdrop.constant;

import android.content.Context;
import android.content.Intent;

import com.garlaren.apksdrop.Splash;

// Launcher icon badge through the common launcher badge broadcast
public class AppIcon {

	public static void setBadge(Context context, int count) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", Splash.class.getName());
		context.sendBroadcast(intent);
	}

	public static void resetBadge(Context context) {
		setBadge(context, 0);
	}
}
