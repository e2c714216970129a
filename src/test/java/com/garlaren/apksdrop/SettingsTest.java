/*
 * Tests the Notification settings screen by checking each toggle in the app's shared preferences
 * and in the store server's /_state report, which lists subscription states and the events sent to
 * it. Events accumulate on the server, so each check counts matching events before the click and
 * awaitEvent waits until the count rises past that number. Splash.isLite is set at the start of
 * each test to choose the full or lite layout. The offline and download checks use Robolectric's
 * ConnectivityManager and DownloadManager shadows.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.garlaren.apksdrop.appTools.Download;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.drawer.Notification;
import com.garlaren.apksdrop.parser.GetRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

public class SettingsTest extends StoreTest {

	static String pref(String key) {
		// Returns null for a key never saved, so a wait for "1" stays false until the screen
		// writes it.
		return Constant.getSharedData(app(), key, null);
	}

	static JSONObject state() throws Exception {
		// The state is fetched with the app's own GetRequest.
		return new GetRequest().getResponse(Constant.Domain + "/_state");
	}

	/**
	 * fields holds name/value pairs, for example ("event", "subscribe", "enabled", "0"); an event
	 * counts only if every named field equals its value, with a missing field reading as ""
	 * through optString. An odd number of arguments throws at fields[f + 1].
	 */
	static int events(String... fields) throws Exception {
		JSONObject all = state().getJSONObject("events");
		int n = 0;
		// events maps each id to an array of events, and the arrays of all ids are counted.
		for (Iterator<String> ids = all.keys(); ids.hasNext();) {
			JSONArray list = all.getJSONArray(ids.next());
			next: for (int i = 0; i < list.length(); i++) {
				// The labeled continue skips to the next event at the first field that differs.
				for (int f = 0; f < fields.length; f += 2)
					if (!fields[f + 1].equals(list.getJSONObject(i).optString(fields[f])))
						continue next;
				n++;
			}
		}
		return n;
	}

	static void awaitEvent(int before, String... fields) {
		waitFor(() -> {
			try {
				// BooleanSupplier cannot throw checked exceptions, so a failed state request
				// becomes an AssertionError and ends the test.
				return events(fields) > before;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	static void drain() throws InterruptedException {
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this task has run, every
		// task queued before it on that executor has finished.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	static ToggleButton toggle(Notification screen, int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	// The notification toggles subscribe at the store, save their own state and grey the dependent ones.
	@Test
	public void notificationTogglesSubscribeAndSaveTheirState() throws Exception {
		Splash.isLite = false;
		Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
		// Opening the screen saves each setting as "1", and these waits let those writes arrive.
		for (String k : new String[] { "update_notifications", "updates_notifications", "app_notifications", "news_notifications" })
			waitFor(() -> "1".equals(pref(k)));
		assertEquals("subscribe", state().getJSONObject("notifications").getString("news_notifications"));
		// The baseline count is taken before the click, so events recorded earlier do not satisfy
		// the wait.
		int before = events("event", "subscribe", "list", "update_notifications", "enabled", "0");
		toggle(screen, R.id.tg_update).performClick();
		assertEquals("0", pref("update_notifications"));
		// Turning off update_notifications leaves updates_notifications saved as on.
		assertEquals("1", pref("updates_notifications"));
		awaitEvent(before, "event", "subscribe", "list", "update_notifications", "enabled", "0");
		before = events("event", "subscribe", "list", "updates_notifications", "enabled", "0");
		toggle(screen, R.id.tg_updates).performClick();
		assertEquals("0", pref("updates_notifications"));
		awaitEvent(before, "event", "subscribe", "list", "updates_notifications", "enabled", "0");
		// The news list is subscribed under a name that carries the app's language.
		String news = "news_notifications_" + Savedata.lang;
		before = events("event", "subscribe", "list", news, "enabled", "0");
		toggle(screen, R.id.tg_news).performClick();
		assertEquals("0", pref("news_notifications"));
		awaitEvent(before, "event", "subscribe", "list", news, "enabled", "0");
		toggle(screen, R.id.tg_appnotify).performClick();
		waitFor(() -> "0".equals(pref("app_notifications")));
		// The app notifications switch shows up in the server's notifications state, as
		// unsubscribe, rather than as a counted event.
		assertEquals("unsubscribe", state().getJSONObject("notifications").getString("app_notifications"));
		// A second screen reads the saved states: all four toggles are off, and with app
		// notifications off the updates and news toggles are greyed to alpha 0.5 and cannot be
		// clicked.
		Notification again = Robolectric.buildActivity(Notification.class).setup().get();
		for (int id : new int[] { R.id.tg_update, R.id.tg_updates, R.id.tg_news, R.id.tg_appnotify })
			assertFalse(toggle(again, id).isChecked());
		for (int id : new int[] { R.id.tg_updates, R.id.tg_news }) {
			assertFalse(toggle(again, id).isClickable());
			assertEquals(0.5f, toggle(again, id).getAlpha(), 0);
		}
		toggle(again, R.id.tg_appnotify).performClick();
		// Turning app notifications back on makes news clickable at once, while the saved "1"
		// arrives only in the wait after.
		assertTrue(toggle(again, R.id.tg_news).isClickable());
		waitFor(() -> "1".equals(pref("app_notifications")));
		assertEquals("subscribe", state().getJSONObject("notifications").getString("app_notifications"));
	}

	// A subscription change that does not reach the store is not saved.
	@Test
	public void offlineToggleKeepsTheSavedState() throws Exception {
		Splash.isLite = false;
		for (String k : new String[] { "update_notifications", "updates_notifications", "app_notifications", "news_notifications" })
			Constant.saveSharedData(app(), k, "1");
		Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
		// The network is removed after the screen has loaded, so only the click's send lacks a
		// connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		toggle(screen, R.id.tg_appnotify).performClick();
		// drain lets AsyncTasks queued on the serial executor finish before the saved state is
		// checked.
		drain();
		assertEquals("1", pref("app_notifications"));
	}

	// Wi-Fi only and delete on exit are saved and change what a download and leaving the app do.
	@Test
	public void wifiOnlyAndDeleteOnExitChangeDownloadsAndExit() throws Exception {
		Splash.isLite = false;
		Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
		DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
		// only_wify starts off, so the first click turns it on and the second turns it off.
		for (boolean wifi : new boolean[] { true, false }) {
			toggle(screen, R.id.only_wify).performClick();
			assertEquals(wifi ? "1" : "0", pref(Key.only_wify));
			// The request count before the download starts; the new request is the one at that
			// index.
			int count = shadowOf(dm).getRequestCount();
			Robolectric.buildActivity(Download.class, new Intent().putExtra("url", Constant.UpdateUrl)).setup();
			waitFor(() -> shadowOf(dm).getRequestCount() > count);
			int types = shadowOf(shadowOf(dm).getRequest(count)).getAllowedNetworkTypes();
			assertEquals(wifi ? DownloadManager.Request.NETWORK_WIFI
					: DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, types);
		}
		toggle(screen, R.id.delete_on_exit).performClick();
		assertEquals("1", pref(Key.delete_on_exit));
		MainActivity main = startApp(null);
		// createNewFile must return true, so the file did not exist before and its later absence
		// comes from the exit.
		File temp = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "temp.apk");
		assertTrue(temp.createNewFile());
		// Back on Home asks before exiting; confirming with the positive button runs the delete
		// and the finish, which idle lets complete.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(temp.exists());
		assertTrue(main.isFinishing());
	}

	// Lite build: download rows greyed and offering the full version; recommendations toggle tells the recommender.
	@Test
	public void liteSettingsGreyDownloadsAndToggleRecommendations() throws Exception {
		Splash.isLite = true;
		Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
		// The lite layout hides the updates and downloads sections and shows its own notifications
		// block.
		assertEquals(View.GONE, screen.findViewById(R.id.updates).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.descargas).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notificacionesLite).getVisibility());
		// Wi-Fi only is disabled, and delete on exit shows as on.
		assertFalse(toggle(screen, R.id.only_wify).isEnabled());
		assertTrue(toggle(screen, R.id.delete_on_exit).isChecked());
		// Tapping the disabled row's block opens a dialog offering the full version.
		screen.findViewById(R.id.only_wify_block).performClick();
		assertEquals(screen.getString(R.string.only_full_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The baseline counts notifications events with enabled 0, taken before the
		// recommendations toggle changes.
		int before = events("event", "notifications", "enabled", "0");
		ToggleButton recommendations = toggle(screen, R.id.tg_recommendations);
		assertTrue(recommendations.isChecked());
		recommendations.performClick();
		assertEquals("0", pref("recommendations_notifications"));
		awaitEvent(before, "event", "notifications", "enabled", "0");
	}
}
