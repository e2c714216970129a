/*
 * onCreate fills the static fields and Savedata.lang that other screens read, in a fixed order:
 * the locale first, because default_store is built from Savedata.lang; then the store preference
 * is seeded; then the notification extras are copied; and last the background RemoteVersion
 * request, whose end is what opens MainActivity. The traceAnalytics overloads all send through the
 * one shared Tracker t, which getTracker can build from MyApplication when onCreate has not set
 * it. The remaining static helpers answer version, network and locale questions for any Context.
 */
package com.garlaren.apksdrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garlaren.apksdrop.MyApplication.TrackerName;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.parser.GetRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher and target of every notification. Sets the shared start-up state (language, store,
 * lite or full build, analytics, newest version offered by the store), hands the notification's
 * "displayView" and "xtra" to MainActivity through Savedata.pro and Savedata.in, then starts it.
 */
public class Splash extends Activity {

	public static boolean isLite; //Version codes starting with 1 are the lite build: 105 is lite and 205 is not
	public static String default_store;
	public static String remoteVersion; //Newest version name of this app in the store
	public static DisplayMetrics metrics;
	public static Tracker t;
	/**
	 * isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when Play Services
	 * can be used.
	 */
	public static boolean hasPlayService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before default_store is built, which reads Savedata.lang.
		setLocale(this);
		metrics = getResources().getDisplayMetrics();
		// getAppVersion returns 0 when the lookup fails, and "0" does not start with "1", so that
		// case counts as the full build.
		isLite = String.valueOf(getAppVersion(this)).startsWith("1");
		hasPlayService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
		// For example, "en" gives "gp-us" and "es" gives "gp-es".
		default_store = (Savedata.lang.equalsIgnoreCase("en")) ? "gp-us" : "gp-" + Savedata.lang;
		// Seeds the store only when none is saved, so a later choice is kept; the saved value gets
		// an "s" prefix with Play Services, "n" without, e.g. "sgp-us".
		if (Constant.getSharedData(this, "Store", "").isEmpty())
			Constant.saveSharedData(this, "Store", (hasPlayService ? "s" : "n") + default_store);
		t = ((MyApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);
		// Copied before the request starts, so the values are in Savedata by the time
		// onPostExecute opens MainActivity.
		readExtras(getIntent());
		new RemoteVersion().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while Splash is still waiting overwrites the earlier values, and
		// the newer ones reach MainActivity.
		readExtras(intent);
	}

	/**
	 * An absent extra leaves the previous Savedata value as it was.
	 */
	private void readExtras(Intent intent) {
		if (intent.hasExtra("displayView"))
			Savedata.pro = intent.getIntExtra("displayView", 0);
		if (intent.hasExtra("xtra"))
			Savedata.in = intent.getIntExtra("xtra", 0);
	}

	/** Asks the store for this app's updates as UpdateService does, then opens MainActivity. */
	class RemoteVersion extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// For example BaseUrl + "en/sgp-us/updates.json/key=apksdrop" for an English device
			// with the default store.
			String query = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Splash.this, "Store", default_store) + "/updates.json/key=" + Constant.getKey();
			ArrayList<NameValuePair> pairsData = new ArrayList<NameValuePair>();
			// The only query pair is this package name mapped to its installed version name, so
			// the reply concerns this app alone.
			pairsData.add(new BasicNameValuePair(getPackageName(), getAppVersionName(Splash.this)));
			// With no saved session the cookie is sent as "PHPSESSID=" with an empty value.
			String sesion = Constant.getSharedData(Splash.this, "session", "").trim();
			try {
				GetRequest parser = new GetRequest();
				parser.addHeader("Cookie", "PHPSESSID=" + sesion);
				JSONObject jou = parser.getResponse(query, pairsData);
				if (jou.getString(Key.Valid).equalsIgnoreCase(Key.Sucess)) {
					JSONArray available = jou.getJSONArray(Key.Response);
					// Only the first entry's version is taken; an empty list falls through to
					// null.
					if (available.length() > 0)
						return available.getJSONObject(0).getString("version");
				}
			} catch (Exception e) {
				// Any failure (network, non-2xx status, a body that is not JSON, a missing field)
				// is logged and yields null, so start-up still goes on.
				errorReporting(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String version) {
			// null here means the request failed or listed no entry.
			remoteVersion = version;
			startActivity(new Intent(Splash.this, MainActivity.class));
			// finish removes Splash from the back stack, so Back from MainActivity does not return
			// here.
			finish();
		}
	}

	/** True when the analytics tracker can be used; creates it on first use. */
	public static boolean getTracker() {
		// False only when t is unset and MyApplication offers no application.
		if (t == null && MyApplication.getApplication() != null)
			t = ((MyApplication) MyApplication.getApplication()).getTracker(TrackerName.APP_TRACKER);
		return t != null;
	}

	// Screen view
	public static void traceAnalytics(String screen) {
		if (!getTracker()) return;
		// The screen name stays on the shared tracker, so later event hits are sent with it too.
		t.setScreenName(screen);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	// Event
	public static void traceAnalytics(String category, String action) {
		if (getTracker())
			t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
	}

	// Event with label
	public static void traceAnalytics(String category, String action, String label) {
		if (getTracker())
			t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	// Screen view with a custom metric
	public static void traceAnalytics(String screen, int index, int metric) {
		if (!getTracker()) return;
		t.setScreenName(screen);
		t.send(new HitBuilders.ScreenViewBuilder().setCustomMetric(index, metric).build());
	}

	// Screen view with a custom dimension
	public static void traceAnalytics(String screen, int index, String dimension) {
		if (!getTracker()) return;
		t.setScreenName(screen);
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, dimension).build());
	}

	// Event with label and a custom dimension
	public static void traceAnalytics(String category, String action, String label, int index, String dimension) {
		if (getTracker())
			t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
					.setCustomDimension(index, dimension).build());
	}

	public static void errorReporting(Throwable e) {
		// Logs with the stack trace and does not rethrow.
		Log.e("apksdrop", "Error: " + e, e);
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// False with no active network, when it is not connected, or when it is mobile data.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Sets Savedata.lang from the device language; Spain's and France's other languages get "es" or "fr". */
	public static void setLocale(Context context) {
		// The language comes from the resources, the country from the default Locale. For example,
		// "ca" in "ES" becomes "es" and switches the locale to es_ES, while "ca" in "AD" becomes
		// "en" with no switch.
		String lang = context.getResources().getConfiguration().locale.getLanguage();
		String country = Locale.getDefault().getCountry();
		if (Arrays.asList(Constant.langs).contains(lang)) {
			// A supported language is used as it is and the resources are left unchanged.
			Savedata.lang = lang;
		} else if (country.equals("ES") && Arrays.asList(Constant.es_compatLangs).contains(lang)) {
			Savedata.lang = "es";
			changeLocale(Savedata.lang, country, context);
		} else if (country.equals("FR") && Arrays.asList(Constant.fr_compatLangs).contains(lang)) {
			Savedata.lang = "fr";
			changeLocale(Savedata.lang, country, context);
		} else {
			Savedata.lang = "en";
		}
	}

	public static void changeLocale(String lang, String country, Context context) {
		Locale locale = new Locale(lang, country);
		// setDefault changes the locale for the whole process.
		Locale.setDefault(locale);
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		// Applies the new locale to this context's resources, so strings loaded afterwards come in
		// that language.
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 also makes isLite false.
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name is then sent as the version in the update query.
			return "";
		}
	}
}
