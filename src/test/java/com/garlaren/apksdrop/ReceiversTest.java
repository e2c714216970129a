package com.garlaren.apksdrop;

import static com.garlaren.apksdrop.ReviewsTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.garlaren.apksdrop.appTools.UpdateService;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.gcm.MyGcmListenerService;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReceiversTest extends StoreTest {

	static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(text))
				return true;
		return false;
	}

	// The check a code-1 push starts saves the count, sets the badge and posts "N updates" that opens the updates tab.
	@Test
	public void backgroundUpdateCheck() throws Exception {
		AppsManagerTest.selfVersion("2.1.0");
		install("com.chatwave.messenger", "ChatWave Messenger", "1.0", false);
		install("com.parlo.chat", "Parlo Chat", "1.0", false);
		Robolectric.buildService(MyGcmListenerService.class, new Intent().putExtra("from", "gcm").putExtra("default", "autocode01")).create().startCommand(0, 1);
		UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(app()).getNextStartedService()).create().get();
		service.new searchUpdates().execute(); // what the service's timer runs after its random delay of up to an hour
		waitFor(() -> !Constant.getSharedData(app(), "numUpdatesAvailables", "").isEmpty());
		assertEquals("2", Constant.getSharedData(app(), "numUpdatesAvailables", ""));
		Intent badge = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals(2, badge.getIntExtra("badge_count", 0));
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("2 updates available", shadowOf(n).getContentText().toString());
		MainActivity main = startApp(shadowOf(n.contentIntent).getSavedIntent());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AppsManager.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("page", 0));
	}

	static Set<String> events() throws Exception {
		JSONObject all = ReviewsTest.call("/_state", null).getJSONObject("events");
		Set<String> s = new HashSet<>();
		for (Iterator<String> k = all.keys(); k.hasNext();) {
			JSONArray l = all.getJSONArray(k.next());
			for (int i = 0; i < l.length(); i++)
				s.add(l.getJSONObject(i).optString("event") + " " + l.getJSONObject(i).optString("package"));
		}
		return s;
	}

	/** Robolectric registers manifest receivers by their actions alone, so one with a data scheme is found and run as the platform would. */
	static void deliver(Intent intent) throws Exception {
		List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(new Intent(intent).setPackage(app().getPackageName()), 0);
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app(), intent);
	}

	// An install and a full removal reach the stand-in as events.
	@Test
	public void packageBroadcasts() throws Exception {
		String pkg = "com.t9.p" + System.nanoTime();
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg + ".added")));
		deliver(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + pkg + ".gone")));
		waitFor(() -> {
			try {
				Set<String> e = events();
				return e.contains("install " + pkg + ".added") && e.contains("uninstall " + pkg + ".gone");
			} catch (Exception x) {
				throw new AssertionError(x);
			}
		});
	}

	// A locale change sets the language and store again and empties the recently viewed list.
	@Test
	public void localeChange() {
		startApp(null);
		ReviewsTest.openDetail("4101");
		RuntimeEnvironment.setQualifiers("fr-rFR");
		broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals("fr", Savedata.lang);
		assertEquals((Splash.hasPlayService ? "s" : "n") + "gp-fr", Constant.getSharedData(app(), "Store", ""));
		HorizontalListView recent = startApp(null).findViewById(R.id.lvlatestvieweds);
		waitFor(() -> recent.getAdapter() != null);
		assertEquals(1, recent.getAdapter().getCount());
	}

	// The install referrer goes to the attribution stand-in and, decoded, to the analytics tracker.
	@Test
	public void installReferrer() {
		broadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
				.putExtra("referrer", "utm_source%3Dt9%26utm_campaign%3Dboot"));
		assertTrue(logged("apksdrop", "Tapstream referrer: utm_source%3Dt9%26utm_campaign%3Dboot"));
		assertTrue(logged("Analytics", "referrer: utm_source=t9&utm_campaign=boot"));
		assertTrue(logged("Analytics", "screen=Nueva instalación"));
	}

	// At boot the app's start (Splash) runs in a new task and goes on to the main screen.
	@Test
	public void bootStartsApp() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app()).getNextStartedActivity();
		assertEquals(Splash.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Splash splash = Robolectric.buildActivity(Splash.class, start).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
