/*
 * Builds every store address from the one Domain value and keeps settings in a single private
 * SharedPreferences file named by PREFS, which getSharedData, saveSharedData and clearData all
 * use. The error helpers all go through alertError to AlertDialogManager, and the notification and
 * ad helpers act on the Context or view tree the caller passes. Every member is static, and no
 * field changes after the class loads.
 */
package com.garlaren.apksdrop.constant;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Toast;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

// Server addresses, stored preferences and the dialogs, notifications and ads shared by the screens
public class Constant {

	// Every server address comes from this one setting (the store stand-in on this machine)
	public static final String Domain = System.getProperty("apksdrop.store", "http://localhost:8765");
	/**
	 * Ends in "/"; callers append the language and path directly, e.g. "en/…".
	 */
	public static final String BaseUrl = Domain + "/api/";
	public static final String BaseUrlCDN = Domain + "/cdn/";
	public static final String UpdateUrl = Domain + "/download/app";

	public static final String KeyLite = "apksdroplite";
	/**
	 * getKey always returns this value; Splash sends it as the key= part of the updates URL.
	 */
	private static final String KeyApp = "apksdrop";

	/**
	 * setLocale keeps these languages as they are; other languages map to "es", "fr" or "en".
	 */
	public static final String[] langs = {"en", "es", "fr"};
	// Languages served as "es" in Spain and as "fr" in France
	public static final String[] es_compatLangs = {"ca", "gl", "eu"};
	public static final String[] fr_compatLangs = {"br", "oc", "co"};

	private static final String PREFS = "apksdrop";

	public static String getKey() {
		return KeyApp;
	}

	public static String getSharedData(Context context, String key, String def) {
		// Returns def when the key was never saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
	}

	public static void saveSharedData(Context context, String key, String value) {
		// apply writes to disk in the background, but the value is visible to getSharedData at
		// once.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** Removes the signed-in user's data (logout, account deleted). */
	public static void clearData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// Only these keys are removed; "Store" and "session", among others, survive a logout.
		for (String key : new String[] {"token", "email", "proName", "proEmail", "proImage", "proPass", "proWeb", "Country"})
			editor.remove(key);
		editor.apply();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return info != null && info.isConnected();
	}

	public static String getAppName(Context context) {
		// Reads Splash.isLite, which is false until Splash.onCreate runs, so the full name is used
		// before then.
		return context.getResources().getString(Splash.isLite ? R.string.app_name_lite : R.string.app_name);
	}

	public static void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void alertError(Context context, String message) {
		// A null title shows a dialog without a title.
		alertError(context, message, null);
	}

	public static void alertError(Context context, String message, String title) {
		new AlertDialogManager().showAlertDialog(context, title, message);
	}

	public static void errorResponse(Context context) {
		alertError(context, "The store sent an unexpected reply. Please try again later.", "Error");
	}

	public static void errorUnknown(Context context) {
		alertError(context, "Something went wrong. Please try again later.", "Error");
	}

	public static void errorNoInternet(Context context) {
		// String 2 is the message and string 1 the title, because of this overload's argument
		// order.
		alertError(context, context.getResources().getString(R.string.alert_nointernet2),
				context.getResources().getString(R.string.alert_nointernet1));
	}

	/**
	 * Posting again with the same id replaces the existing notification; setAutoCancel removes it
	 * when tapped.
	 */
	public static void putNotification(Context context, String message, PendingIntent intent, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getAppName(context))
				.setContentText(message)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}

	public static void createNativeAds(Activity activity, int[] viewIds) {
		// Searches the whole window, starting from the decor view.
		createNativeAds(activity.getWindow().getDecorView(), viewIds);
	}

	public static void createNativeAds(View root, int[] viewIds) {
		for (int id : viewIds)
			createNativeAd((NativeExpressAdView) root.findViewById(id));
	}

	public static NativeExpressAdView createNativeAd(NativeExpressAdView ad) {
		// Made visible before loading, so the slot shows even while the ad is still loading.
		ad.setVisibility(View.VISIBLE);
		ad.loadAd(new AdRequest.Builder().build());
		return ad;
	}

	public static void createAdBanners(View root, int[] viewIds) {
		// Banners go through the same native-ad path.
		createNativeAds(root, viewIds);
	}
}
