/*
 * Robolectric tests of the user-list screens: picking a list for an app, creating lists, and
 * browsing one's own lists and their apps. Each test runs signed in, with a token saved by
 * `signedIn`. Lists are made through the CreateList screen or directly against the store with
 * `listWith`, and the results are checked both on screen and through the store's JSON API. One
 * test holds back AsyncTask's serial executor with a latch. This lets a screen be paused and
 * resumed while its first load is still waiting, to check that each list is shown once.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.CreateList;
import com.garlaren.apksdrop.drawer.ListApp;
import com.garlaren.apksdrop.drawer.MyList;
import com.garlaren.apksdrop.drawer.MyListProfile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

public class ListsTest extends StoreTest {

	@Before
	public void signedIn() throws Exception {
		// Splash fields are set by hand because the tests build list screens directly rather than
		// through the splash screen.
		AccountTest.started();
		Splash.isLite = false;
		Splash.metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", AppInfoTest.token(AccountTest.email("li")));
	}

	static ListView lists(Activity a, int count) {
		return SearchTest.filled(a.getWindow().getDecorView(), R.id.listmy, count);
	}

	/**
	 * Saving with an empty name must leave CreateList open; only a named list is awaited until the
	 * screen finishes. The final assert checks both cases.
	 */
	static void create(Activity from, String name, boolean priv) {
		shadowOf(from).clickMenuItem(R.id.action_add);
		CreateList c = Robolectric.buildActivity(CreateList.class, next(from, CreateList.class)).setup().get();
		AccountTest.type(c, R.id.edlistname, name);
		if (priv)
			c.findViewById(R.id.tg_type).performClick();
		shadowOf(c).clickMenuItem(R.id.action_save);
		if (!name.isEmpty())
			waitFor(c::isFinishing);
		assertEquals(!name.isEmpty(), c.isFinishing());
	}

	// From the detail page a list is created (an empty name does nothing) and the app is saved into it.
	@Test
	public void createAListAndAddTheAppToIt() throws Exception {
		AppInfo info = AppInfoTest.open("4104");
		info.findViewById(R.id.add_list).performClick();
		ActivityController<MyList> controller = Robolectric.buildActivity(MyList.class, next(info, MyList.class)).setup();
		MyList pick = controller.get();
		lists(pick, 0);
		create(pick, "", false);
		create(pick, "Road trip", true);
		// Pausing and resuming makes MyList show the list that was just created.
		controller.pause().resume();
		ListView lv = lists(pick, 1);
		assertEquals("Road trip", SearchTest.text(lv, 0, R.id.item_tv));
		assertEquals("0 apps", SearchTest.text(lv, 0, R.id.item_tv_soft));
		// The current alert is kept so the wait below ends only when a new one appears.
		AlertDialog before = AccountTest.alert();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitFor(() -> AccountTest.alert() != before);
		assertEquals(pick.getString(R.string.alert_app_added2), shadowOf(AccountTest.alert()).getMessage().toString());
		// The count in the row updates after the save, so the test polls until it reads "1 apps".
		waitFor(() -> SearchTest.text(lists(pick, 1), 0, R.id.item_tv_soft).equals("1 apps"));
		// Checks at the store that the list type and its first app match what was done on screen.
		JSONObject list = api("/cdn/en/x/account/" + Constant.getSharedData(pick, "token", "") + "/lists/all.json").getJSONArray("response").getJSONObject(0);
		assertEquals("private", list.getString("type"));
		assertEquals(4104, list.getJSONArray("apps").getJSONObject(0).getInt("id"));
		AccountTest.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(pick::isFinishing);
	}

	/** Creates a list holding one app at the store, as CreateList and MyList would. */
	static void listWith(String name, int appId) throws Exception {
		// Writes go to the /api/ path and reads to the /cdn/ one; the first list returned is used,
		// so the account should have no other list.
		String account = "/api/en/gp-us/account/" + Constant.getSharedData(RuntimeEnvironment.getApplication(), "token", "");
		AppInfoTest.get(account + "/lists/create/" + name + "/public.json");
		JSONObject list = api(account.replace("/api/", "/cdn/") + "/lists/all.json").getJSONArray("response").getJSONObject(0);
		AppInfoTest.get(account + "/software/" + appId + "/save/" + list.getString("id") + ".json");
	}

	// Saving or creating a list with a login the store no longer knows shows the failure alert and keeps the screen.
	@Test
	public void refusedSaveShowsTheFailure() throws Exception {
		listWith("Old", 4104);
		// Makes 4105 the app that the next save adds, so the save is a new one.
		Savedata.App_id = 4105;
		MyList pick = Robolectric.buildActivity(MyList.class).setup().get();
		ListView lv = lists(pick, 1);
		// The token is replaced only after the lists have loaded, so only the save and the create
		// calls see the stale login.
		Constant.saveSharedData(pick, "token", "stale");
		AlertDialog before = AccountTest.alert();
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitFor(() -> AccountTest.alert() != before);
		assertEquals(pick.getString(R.string.alert_app_added_error2), shadowOf(AccountTest.alert()).getMessage().toString());
		assertFalse(pick.isFinishing());
		shadowOf(pick).clickMenuItem(R.id.action_add);
		CreateList c = Robolectric.buildActivity(CreateList.class, next(pick, CreateList.class)).setup().get();
		AccountTest.type(c, R.id.edlistname, "Later");
		assertEquals("Invalid token: please log in again", AccountTest.serverAlert(c, () -> shadowOf(c).clickMenuItem(R.id.action_save)));
		assertFalse(c.isFinishing());
	}

	// A screen shown again while its lists still load shows each list once.
	@Test
	public void resumingWhileTheListsLoadShowsEachListOnce() throws Exception {
		listWith("Once", 4104);
		for (Class<? extends Activity> screen : new Class[] { MyList.class, MyListProfile.class }) {
			// A task on the serial executor blocks on the latch, so tasks queued behind it wait
			// while the screen is paused and resumed.
			CountDownLatch slow = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					slow.await();
				} catch (InterruptedException e) {
				}
			});
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			controller.pause().resume();
			// Opening the latch lets the queued loads run; draining and idling the main looper
			// then delivers their results before the count is read.
			slow.countDown();
			SettingsTest.drain();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((ListView) controller.get().findViewById(R.id.listmy)).getAdapter().getCount());
		}
	}

	// My lists come from the store; a list opens its apps, and an app there opens its detail page.
	@Test
	public void myListsOpenTheirAppsAndDetails() throws Exception {
		listWith("Faves", 4104);
		MyListProfile mine = Robolectric.buildActivity(MyListProfile.class).setup().get();
		ListView lv = lists(mine, 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ListApp apps = Robolectric.buildActivity(ListApp.class, next(mine, ListApp.class)).setup().get();
		assertEquals("Faves", text(apps, R.id.tv_list_name));
		assertEquals("1 apps", text(apps, R.id.tv_list_soft));
		ListView rows = SearchTest.filled(apps.getWindow().getDecorView(), R.id.listapp, 1);
		// A click on the row view itself, not on the list item, opens the detail page.
		rows.getAdapter().getView(0, null, rows).performClick();
		assertEquals("4104", next(apps, AppInfo.class).getStringExtra("appId"));
	}
}
