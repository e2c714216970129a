/*
 * Robolectric tests of AppsManager, the three-tab screen (Downloaded, Installed, Updates) opened
 * from MainActivity's drawer rows. Helpers open it from a drawer row, read tab titles from the tab
 * strip, find each tab's list through its pager fragment tag, build rows through the adapter, and
 * tap a row to get its menu dialog. Installed packages come from ReviewsTest.install, downloads
 * are recorded with DBDownloads, and the update test reads the store catalogue from the stubs
 * file.
 */
package com.garlaren.apksdrop;

import static com.garlaren.apksdrop.ReviewsTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.appTools.Download;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.database.DBDownloads;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.drawer.Categorias;
import com.garlaren.apksdrop.drawer.HelpUpdate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppsManagerTest extends StoreTest {

	static AppsManager open(MainActivity main, int drawerRow) {
		main.findViewById(drawerRow).performClick();
		// getNextStartedActivity removes the intent it returns, so each open builds from the
		// intent of its own click.
		return Robolectric.buildActivity(AppsManager.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static List<String> tabs(AppsManager m) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) m.findViewById(R.id.tabs)).getChildAt(0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++)
			l.add(((TextView) strip.getChildAt(i)).getText().toString());
		return l;
	}

	static ListView list(AppsManager m, int tab) {
		// The tag follows the "android:switcher:<pager id>:<position>" form that
		// FragmentPagerAdapter gives its fragments.
		return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.mylistview);
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row, which opens its menu, and returns the menu's dialog. */
	static AlertDialog menu(ListView list, int i) {
		// Advances the main looper by 100 ms before the tap; getChildAt counts on-screen children,
		// so the position is shifted by the first visible one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	// Three tabs opened on the page each drawer row asks for; refresh reloads; lite has the downloads tab alone.
	@Test
	public void managerTabs() {
		MainActivity main = startApp(null);
		int[] rows = { R.id.featureMyUpdatesLayout, R.id.featureMyAppsLayout, R.id.featureMyDownloadsLayout };
		AppsManager m = null;
		for (int i = 0; i < 3; i++) {
			// Rows run updates, installed, downloads, so the current page must be 2, 1 and then 0;
			// each time the same three tabs are shown.
			m = open(main, rows[i]);
			assertEquals(Arrays.asList("Downloaded", "Installed", "Updates"), tabs(m));
			assertEquals(2 - i, ((ViewPager) m.findViewById(R.id.pager)).getCurrentItem());
		}
		// After the loop m shows Downloaded, which starts empty; a row inserted afterwards appears
		// only after the refresh item is used.
		assertEquals(0, list(m, 0).getAdapter().getCount());
		new DBDownloads(m).insert(4105, "com.postboxmail.android", "Postbox Mail", "", "5 MB", "");
		shadowOf(m).clickMenuItem(R.id.action_refresh);
		assertEquals("Postbox Mail", text(row(list(m, 0), 0), R.id.text1));
		installVersion(105);
		startApp(null);
		// After installVersion(105) and a new start, only the Downloaded tab is shown.
		assertEquals(Arrays.asList("Downloaded"), tabs(Robolectric.buildActivity(AppsManager.class).setup().get()));
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(text(row(list, i), R.id.text1));
		return l;
	}

	// Recorded downloads with icon and version; a row's menu runs, details or forgets it; its icon forgets it; clear empties.
	@Test
	public void myDownloads() {
		MainActivity main = startApp(null);
		install("com.chatwave.messenger", "ChatWave Messenger", "4.0.0", false);
		DBDownloads db = new DBDownloads(main);
		// The three rows are inserted in one order and listed in reverse, so the last one inserted
		// comes first.
		db.insert(4101, "com.chatwave.messenger", "ChatWave Messenger", "", "12 MB", "");
		db.insert(4102, "com.parlo.chat", "Parlo Chat", Constant.Domain + "/img/icon/parlo.png", "8 MB", "");
		db.insert(4103, "com.circlr.social", "Circlr", "", "9 MB", "");
		AppsManager m = open(main, R.id.featureMyDownloadsLayout);
		ListView list = list(m, 0);
		assertEquals(Arrays.asList("Circlr", "Parlo Chat", "ChatWave Messenger"), names(list));
		// The package that is not installed shows no version, and its icon is loaded from its URL.
		assertEquals("", text(row(list, 1), R.id.text2));
		assertNotNull(((ImageView) row(list, 1).findViewById(R.id.icon)).getDrawable());
		// The installed package shows its installed version, with its icon set as a background.
		assertEquals("4.0.0", text(row(list, 2), R.id.text2));
		assertNotNull(row(list, 2).findViewById(R.id.icon).getBackground());
		// The installed row's menu has three items, the first of which launches the app; the other
		// row's has two, the first of which opens AppInfo with its id.
		AlertDialog menu = menu(list, 2);
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		assertEquals("com.chatwave.messenger", next(m).getComponent().getPackageName());
		menu = menu(list, 1);
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		Intent detail = next(m);
		assertEquals(AppInfo.class.getName(), detail.getComponent().getClassName());
		assertEquals("4102", detail.getStringExtra("appId"));
		// Menu item 1 forgets the row, opicon forgets one as well, and cleaner empties the list.
		shadowOf(menu(list, 0)).clickOnItem(1);
		assertEquals(Arrays.asList("Parlo Chat", "ChatWave Messenger"), names(list));
		row(list, 0).findViewById(R.id.opicon).performClick();
		assertEquals(Arrays.asList("ChatWave Messenger"), names(list));
		m.findViewById(R.id.cleaner).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}

	// Installed non-system apps sorted by name; a row's menu opens or uninstalls; the list reloads after an uninstall.
	@Test
	public void installedApps() {
		MainActivity main = startApp(null);
		install("com.t9.zeta", "Zeta", "1.0", false);
		install("com.t9.alpha", "alpha", "1.0", false);
		install("com.t9.beta", "Beta", "2.0", false);
		install("com.t9.core", "Core", "1.0", true);
		AppsManager m = open(main, R.id.featureMyAppsLayout);
		ListView list = list(m, 1);
		// The system package is left out and the app's own entry is included. Sorting is
		// case-sensitive, so "alpha" comes after "Zeta".
		assertEquals(Arrays.asList("ApksDrop", "Beta", "Zeta", "alpha"), names(list));
		int alpha = names(list).indexOf("alpha");
		shadowOf(menu(list, alpha)).clickOnItem(0);
		assertEquals("com.t9.alpha", next(m).getComponent().getPackageName());
		shadowOf(menu(list, alpha)).clickOnItem(1);
		Intent uninstall = next(m);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.t9.alpha", uninstall.getDataString());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.t9.alpha");
		// The package is removed and a result is delivered for the uninstall intent, which makes
		// the list reload without it.
		shadowOf(m).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertFalse(names(list).contains("alpha"));
	}

	// The store is asked in batches of 20; rows show versions, size and icon; the drawer shows the count; updating goes the install way.
	@Test
	public void availableUpdates() throws Exception {
		MainActivity main = startApp(null);
		// Fixes the app's own installed version.
		selfVersion("2.1.0");
		JSONArray apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/store/catalogue.json")), "UTF-8")).getJSONArray("apps");
		install(apps.getJSONObject(0).getString("package"), "old", "0.9.1-beta7 build 3", false);
		// Indices 0 to 22 are installed as user apps, except 20, and 23 as a system app: 1 + 21 =
		// 22 rows, which means more than one batch of 20.
		for (int i = 1; i < 23; i++)
			if (i != 20)
				install(apps.getJSONObject(i).getString("package"), "old", "0.9", false);
		install(apps.getJSONObject(23).getString("package"), "old", "0.9", true);
		AppsManager m = open(main, R.id.featureMyUpdatesLayout);
		ListView list = list(m, 2);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(22, list.getAdapter().getCount());
		JSONObject first = apps.getJSONObject(0);
		View row = row(list, 0);
		assertEquals(first.getString("title"), text(row, R.id.text1));
		// The installed version is cut to its first eight characters with "..." added, then " > "
		// and the store version.
		assertEquals("0.9.1-be... > " + first.getString("version"), text(row, R.id.text2));
		assertEquals(first.getString("size"), text(row, R.id.text3));
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals("Updates (22)", ((TextView) main.findViewById(R.id.textMyUpdatesLayout)).getText().toString());
		// With installs from unknown sources off, menu item 2 opens HelpUpdate with the apk URL,
		// not Download.
		Settings.Secure.putInt(m.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		shadowOf(menu(list, 0)).clickOnItem(2);
		Intent help = next(m);
		assertEquals(HelpUpdate.class.getName(), help.getComponent().getClassName());
		assertEquals(Constant.Domain + first.getString("apk"), help.getStringExtra("url"));
		Settings.Secure.putInt(m.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
		// With them on, the row icon starts Download with the same URL.
		row(list, 0).findViewById(R.id.opicon).performClick();
		Intent download = next(m);
		assertEquals(Download.class.getName(), download.getComponent().getClassName());
		assertEquals(Constant.Domain + first.getString("apk"), download.getStringExtra("url"));
		// Waits until no dialog is showing before the test ends.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	static void selfVersion(String version) {
		// Sets versionName in the package info the shadow keeps, so the installed version is the
		// value given.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
	}

	// With no updates the alert and the navigation block show; its games row opens the games category.
	@Test
	public void noUpdates() {
		MainActivity main = startApp(null);
		selfVersion("2.1.0");
		AppsManager m = open(main, R.id.featureMyUpdatesLayout);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The title and message are asserted as these exact Spanish strings.
		assertEquals("Sin actualizaciones", shadowOf(alert).getTitle().toString());
		assertEquals("No hay elementos para mostrar", shadowOf(alert).getMessage().toString());
		View updates = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		assertEquals(View.VISIBLE, updates.findViewById(R.id.navigation).getVisibility());
		updates.findViewById(R.id.rlcatgames).performClick();
		Intent games = next(m);
		assertEquals(Categorias.class.getName(), games.getComponent().getClassName());
		// The games row opens Categorias with catId 2826.
		assertEquals(2826, games.getIntExtra("catId", 0));
		// With no updates, the drawer label carries no count.
		assertEquals("Updates", ((TextView) main.findViewById(R.id.textMyUpdatesLayout)).getText().toString());
	}
}
