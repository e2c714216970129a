/*
 * Drives the app's push handling under Robolectric through its two delivery paths. In the
 * broadcast path, `gcm` sends a receive intent, checks that `GcmIntentService` was started, runs
 * it on its looper and collects the notification. In the listener path, `listener` starts
 * `MyGcmListenerService` directly. `shown` takes each notification by id and cancels it, so one id
 * can be checked again in the same test. `tap` and `opens` follow a notification's content intent
 * through `Splash` to the screen it leads to. The last test follows a token refresh through
 * `RegistrationIntentService` to its local completion broadcast.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garlaren.apksdrop.appTools.Download;
import com.garlaren.apksdrop.appTools.UpdateService;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.drawer.Categorias;
import com.garlaren.apksdrop.drawer.Recommendation;
import com.garlaren.apksdrop.gcm.GcmIntentService;
import com.garlaren.apksdrop.gcm.MyGcmListenerService;
import com.garlaren.apksdrop.gcm.MyInstanceIDListenerService;
import com.garlaren.apksdrop.gcm.QuickstartPreferences;
import com.garlaren.apksdrop.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

public class PushTest extends StoreTest {

	/**
	 * Writes one value under every key, so prefs("0", a, b) turns both settings off in a single
	 * call.
	 */
	static void prefs(String value, String... keys) {
		for (String k : keys)
			Constant.saveSharedData(app(), k, value);
	}

	static void runIntentService(Class<? extends IntentService> c, Intent intent) {
		// startCommand only queues the intent on the service's worker looper, so `onHandleIntent`
		// has not yet run when this returns.
		IntentService s = Robolectric.buildService(c, intent).create().startCommand(0, 1).get();
		// IntentService keeps its worker looper in the private field `mServiceLooper`; idling it
		// runs the queued intent, and idling the main looper afterwards runs whatever the handler
		// posted back.
		shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Notification gcm(int id, String text) throws Exception {
		// The text goes out URL-encoded; the test at 105 expects "Hello, world & co" back
		// unchanged, so the shown text is the decoded form.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
				.putExtra("default", URLEncoder.encode(text, "utf-8")));
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the receiver's started service off the queue, so a later getNextStartedService in
		// the same test sees only services started after it.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		runIntentService(GcmIntentService.class, started);
		return shown(id);
	}

	static Notification listener(int id, String text) {
		// No looper is idled on this path, so only a notification posted while startCommand runs
		// is seen by `shown`.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234").putExtra("default", text);
		Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
		return shown(id);
	}

	static Notification shown(int id) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		// Cancelling means a later lookup of the same id returns null unless a new notification
		// was posted, which the loop at 148 relies on.
		if (n != null)
			nm.cancel(id);
		return n;
	}

	static String text(Notification n) {
		// String.valueOf turns a missing text into "null" rather than throwing, so a comparison in
		// `tap` fails with a readable message.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	static MainActivity tap(Notification n, String text) {
		assertEquals(text, text(n));
		Intent saved = shadowOf(n.contentIntent).getSavedIntent();
		// Every tappable push is required to go through Splash; the update notification at 106
		// opens a URL instead, so it is checked without `tap`.
		assertEquals(Splash.class.getName(), saved.getComponent().getClassName());
		return startApp(saved);
	}

	static Intent opens(Notification n, String text) {
		// The first activity started by MainActivity after the tap is the screen the push leads
		// to.
		return shadowOf(tap(n, text)).getNextStartedActivity();
	}

	static String str(int id, Object... args) {
		return app().getString(id, args);
	}

	static void versionName(String name) {
		// Edits the package info held by Robolectric's package manager, so code reading the app's
		// own version name sees this value.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = name;
	}

	// Each code shows its notification (GCM broadcast, full build) and its tap leads to its screen.
	@Test
	public void pushShowsNotificationAndTapOpensItsScreen() throws Exception {
		Splash.isLite = false;
		Savedata.in = 0;
		prefs("1", "app_notifications", "updates_notifications", "news_notifications");
		assertEquals("Hello, world & co", text(gcm(-1, "Hello, world & co")));
		// The "ApksDrop: " prefix is dropped from the shown text, and the notification links
		// straight to Constant.UpdateUrl.
		Notification update = gcm(0, "ApksDrop: " + str(R.string.drawer_updater));
		assertEquals(str(R.string.drawer_updater), text(update));
		Intent link = shadowOf(update.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Constant.UpdateUrl, link.getDataString());
		Intent next = opens(gcm(2, "autocode02"), str(R.string.notify_updates));
		assertEquals(AppsManager.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("page", -1));
		// The number after the code appears in the text: "autocode03 5" reads "5 new apps for
		// you", and code 05 does the same for games.
		next = opens(gcm(3, "autocode03 5"), "5 new apps for you");
		assertEquals(Categorias.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("tab", -1));
		// Savedata.isGame follows the code: 0 after codes 03 and 06, 1 after code 05.
		assertEquals(0, Savedata.isGame);
		next = opens(gcm(5, "autocode05 4"), "4 new games for you");
		assertEquals(2, next.getIntExtra("tab", -1));
		assertEquals(1, Savedata.isGame);
		next = opens(gcm(6, "autocode06 0"), str(R.string.service_featured_apps));
		assertEquals(Categorias.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("tab", -1));
		assertEquals(0, Savedata.isGame);
		// Code 04 is sent only after the version name is set to "1.1.0"; it then opens Download
		// with the update URL.
		versionName("1.1.0");
		next = opens(gcm(4, "autocode04"), str(R.string.important_upgrade_appsdrop));
		assertEquals(Download.class.getName(), next.getComponent().getClassName());
		assertEquals(Constant.UpdateUrl, next.getStringExtra("url"));
	}

	// Code 7: in the lite build a recommendation push shows on both paths, before Splash has run too, and opens the recommendations.
	@Test
	public void liteRecommendationPushOpensRecommendations() throws Exception {
		installVersion(105);
		Splash.isLite = false;
		prefs("1", "recommendations_notifications");
		assertEquals(str(R.string.txt_msg_notify, "12"), text(gcm(7, "autocode07 12")));
		MainActivity main = tap(listener(7, "autocode07 12"), str(R.string.txt_msg_notify, "12"));
		// The tap reaches MainActivity, and the test waits until the Recommendation fragment fills
		// frame_container.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Recommendation);
	}

	// Each code stays hidden when its setting or all notifications are off, without payload or text, unknown, or off-build; both delivery paths.
	@Test
	public void pushesStayHiddenWhenTheirRuleSaysSo() throws Exception {
		Splash.isLite = false;
		versionName("2.0.5");
		prefs("0", "update_notifications", "updates_notifications", "news_notifications", "app_notifications");
		for (String code : new String[] { "Plain", "autocode00", "autocode02", "autocode03 5", "autocode05 5", "autocode06 1" })
			assertNull(code, gcm(code.startsWith("P") ? -1 : Integer.parseInt(code.substring(8, 10)), code));
		assertNull(listener(3, "autocode03 5"));
		prefs("1", "update_notifications", "updates_notifications", "news_notifications", "app_notifications");
		// With every setting on, code 03 without a count, unknown code 09, code 04 with version
		// "2.0.5" and code 07 in this build still show nothing.
		assertNull(gcm(3, "autocode03"));
		assertNull(gcm(9, "autocode09"));
		assertNull(gcm(4, "autocode04"));
		assertNull(gcm(7, "autocode07 3"));
		// A positive check first, so the null at 158 can only come from all_notifications being
		// off.
		assertNotNull(gcm(6, "autocode06 1"));
		prefs("0", "all_notifications");
		assertNull(gcm(6, "autocode06 1"));
		assertNull(listener(6, "autocode06 1"));
		prefs("1", "all_notifications");
		// No "default" extra at all, so nothing is posted under the plain-text id.
		Robolectric.buildService(MyGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234")).create().startCommand(0, 1);
		assertNull(shown(-1));
		installVersion(105);
		prefs("0", "recommendations_notifications");
		assertNull(listener(7, "autocode07 3"));
		assertNull(gcm(7, "autocode07 3"));
	}

	// An updates push (code 1) starts the background update check in the full build only.
	@Test
	public void updatesPushStartsTheUpdateCheckInFullBuildOnly() throws Exception {
		Splash.isLite = false;
		assertNull(gcm(1, str(R.string.notify_updates)));
		// `gcm` already took GcmIntentService off the queue, so the next started service is the
		// update check itself.
		assertEquals(UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		installVersion(105);
		assertNull(listener(1, "autocode01"));
		// After installVersion(105), neither path starts UpdateService.
		assertNull(shadowOf(app()).getNextStartedService());
		assertNull(gcm(1, "autocode01"));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	// A token refresh starts RegistrationIntentService, which records the token and reports completion.
	@Test
	public void tokenRefreshRecordsTheToken() {
		// Clearing the field first means the length check at 198 proves the service wrote a new
		// token.
		Savedata.regId = null;
		// A one-element array lets the anonymous receiver set a flag the test can read.
		boolean[] done = { false };
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
		// Only queues RegistrationIntentService; it is then run by hand through
		// `runIntentService`.
		Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		runIntentService(RegistrationIntentService.class, started);
		waitFor(() -> done[0]);
		assertTrue(Savedata.regId.length() > 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
	}
}
