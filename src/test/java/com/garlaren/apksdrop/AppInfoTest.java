/*
 * Robolectric tests of AppInfo, the app detail screen, reading store data under Constant.Domain.
 * open starts AppInfo with an appId extra and waits until the page is shown. Helpers flatten the
 * text of a view tree, check visibility, click, simulate swipes, fetch raw store replies over
 * HttpURLConnection, and get a login token by signing up directly. fullBuild sets the Splash and
 * Savedata statics before each test, because AppInfo is opened without going through Splash.
 */
package com.garlaren.apksdrop;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.CarouselImages;
import com.garlaren.apksdrop.drawer.Categorias;
import com.garlaren.apksdrop.drawer.Register;
import com.garlaren.apksdrop.drawer.WebViewer;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppInfoTest extends StoreTest {

	@Before
	public void fullBuild() {
		// Tests here expect the blocks of the full build, so the lite flag is cleared.
		Splash.isLite = false;
		Splash.metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Splash.default_store = "gp-us";
		Savedata.lang = "en";
	}

	static AppInfo open(String appId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AppInfo.class).putExtra("appId", appId);
		AppInfo a = Robolectric.buildActivity(AppInfo.class, i).setup().get();
		// Details load asynchronously and appInfoPage stays hidden until then, so every test
		// starts on a filled page.
		waitFor(() -> a.findViewById(R.id.appInfoPage).getVisibility() == View.VISIBLE);
		return a;
	}

	static String texts(AdapterView<?> list, int position) {
		// The row is built by the adapter with a null convertView, so each call inflates a fresh
		// view and does not read the one on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Walks the tree depth first; each TextView adds its text and a newline, other leaves add
	 * nothing. A row holding a title and a category gives "title\ncategory\n".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void click(Activity a, int id) {
		// The assert fails at once if the view has no click listener; waitFor is then called with
		// a condition that is true at once, as a single pass before the caller checks the screen.
		assertTrue(a.findViewById(id).performClick());
		waitFor(() -> true);
	}

	/**
	 * Sends DOWN at the start point, ten MOVE events 50 ms apart along a straight line, and UP at
	 * 600 ms. For (250,200) to (20,200), step 5 is at x = 250 - 230*5/10 = 135.
	 */
	static void touch(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int s = 1; s <= 10; s++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * s, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
		waitFor(() -> true);
	}

	static String get(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Constant.Domain + path).openConnection();
			// Statuses of 400 and above are read from the error stream, so callers can assert on
			// error bodies too.
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (Exception e) {
			// Any failure becomes an AssertionError, so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs up with the given address and password "pw" through a POST with query parameters, and
	 * returns the "response" string of the reply, used as the saved token.
	 */
	static String token(String email) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.BaseUrl + "en/gp-us/users/signup.json?email=" + email + "&pass=pw").openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), UTF_8)).getString("response");
		}
	}

	// Every block of the detail page fills from info.json; recently viewed; viewDetail event
	@Test
	public void detailFillsEveryBlock() {
		AppInfo a = open("4104");
		assertEquals("Townsquare", text(a, R.id.infoappname));
		assertEquals("Townsquare", a.getActionBar().getTitle());
		assertEquals("Social networks", text(a, R.id.infoappcat));
		assertEquals("3.7", text(a, R.id.txtRating));
		assertEquals("(364)", text(a, R.id.txtRatings));
		assertTrue(shown(a, R.id.valoraciones));
		// Each of the eight rating groups must be visible.
		for (int g : new int[] { R.id.groupExpect, R.id.groupUse, R.id.groupRecommend, R.id.groupOperation, R.id.groupReliable, R.id.groupSpeed, R.id.groupSuperiority, R.id.groupFunctionality })
			assertTrue(shown(a, g));
		assertEquals("364", text(a, R.id.nSpeed));
		assertEquals("81", text(a, R.id.r55));
		assertEquals("13", text(a, R.id.r11));
		assertEquals(4, ((HorizontalListView) a.findViewById(R.id.lvscreenshot)).getAdapter().getCount());
		assertEquals("Version 5.0.1: bug fixes and speed improvements.", text(a, R.id.txtNews));
		assertEquals("Useful local events", text(a, R.id.txtPros));
		assertEquals("Some areas are empty", text(a, R.id.txtCon));
		assertEquals("Reviewed by Laura Miles", text(a, R.id.dEditor));
		assertEquals("Townsquare: local news and neighbourhood groups.", text(a, R.id.dShortReview));
		assertTrue(text(a, R.id.dReview).startsWith("Townsquare offers local news"));
		assertFalse(shown(a, R.id.hiddenBlock));
		// dViewMore toggles hiddenBlock and its own label between "View more" and "View less".
		click(a, R.id.dViewMore);
		assertTrue(shown(a, R.id.hiddenBlock));
		assertEquals("View less", text(a, R.id.dViewMore));
		click(a, R.id.dViewMore);
		assertFalse(shown(a, R.id.hiddenBlock));
		assertEquals("View more", text(a, R.id.dViewMore));
		assertEquals("Free version shows ads.", text(a, R.id.txtLimitations));
		assertTrue(shown(a, R.id.dLimitations) && shown(a, R.id.dRequirements));
		assertEquals("Android 4.0.3 or later", text(a, R.id.txtRequirements));
		assertEquals("5.0.1", text(a, R.id.dVersion));
		assertEquals("2015-03-12", text(a, R.id.dUpdated));
		assertEquals("2012-10-13", text(a, R.id.dLaunch));
		assertEquals("500,000+", text(a, R.id.downloads));
		// The rank numbers vary with the store data, so only their shape and the category name are
		// checked.
		assertTrue(text(a, R.id.dPopularity).matches("\\d+ of \\d+ \\(Social networks\\)"));
		assertEquals("Townsquare Media", text(a, R.id.dDeveloper));
		assertEquals("15 people added it to a list", text(a, R.id.dadd));
		assertEquals("12 people get alerts for it", text(a, R.id.dreceive));
		assertEquals(3, ((ListView) a.findViewById(R.id.reviewminilist)).getAdapter().getCount());
		// Polls the store's /_state until it records the title, which shows the view event was
		// sent.
		waitFor(() -> get("/_state").contains("\"title\":\"Townsquare\""));
		MainActivity main = startApp(null);
		HorizontalListView viewed = main.findViewById(R.id.lvlatestvieweds);
		waitFor(() -> viewed.getAdapter() != null);
		// A new MainActivity lists the app just opened first among recently viewed items.
		assertTrue(texts(viewed, 0).contains("Townsquare"));
	}

	// A screenshot opens the carousel on that image, also after a rotation; pages swipe; a drag down closes it
	@Test
	public void screenshotOpensCarousel() {
		AppInfo a = open("4104");
		HorizontalListView shots = a.findViewById(R.id.lvscreenshot);
		// Position 2 and id 2 are passed, and the intent's page extra must be 2.
		shots.performItemClick(null, 2, 2);
		Intent i = next(a, CarouselImages.class);
		assertEquals(2, i.getIntExtra("page", 0));
		assertEquals("Townsquare", i.getStringExtra("title"));
		// recreate() rebuilds the carousel as after a rotation; it must still open on page 2.
		CarouselImages c = Robolectric.buildActivity(CarouselImages.class, i).setup().recreate().get();
		ViewPager pager = c.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Townsquare", c.getActionBar().getTitle());
		// A leftward swipe from x 250 to 20 advances one page, from 2 to 3.
		touch(pager, 250, 200, 20, 200);
		assertEquals(3, pager.getCurrentItem());
		assertFalse(c.isFinishing());
		// A vertical drag from y 100 to 300 finishes the carousel.
		touch(pager, 150, 100, 150, 300);
		assertTrue(c.isFinishing());
	}

	// Related apps open their detail or their web page; "more related" opens the category
	@Test
	public void relatedAppsOpen() {
		AppInfo a = open("4101");
		HorizontalListView related = a.findViewById(R.id.relacionadas);
		waitFor(() -> related.getAdapter() != null);
		int web = -1, app = -1;
		// Rows are found by their text, since the order of related apps comes from the store.
		for (int p = 0; p < related.getAdapter().getCount(); p++) {
			if (texts(related, p).contains("Postbox Mail")) web = p;
			if (texts(related, p).contains("Parlo")) app = p;
		}
		// An entry in the catalogue opens AppInfo with its id; the other opens its web page in
		// WebViewer.
		related.performItemClick(null, app, app);
		assertEquals("4102", next(a, AppInfo.class).getStringExtra("appId"));
		related.performItemClick(null, web, web);
		assertEquals("https://play.google.com/store/apps/details?id=com.postboxmail.android", next(a, WebViewer.class).getDataString());
		click(a, R.id.moreRelated);
		Intent cat = next(a, Categorias.class);
		// The category intent must carry catId 2361, tab 1 and catName "Messaging".
		assertEquals(2361, cat.getIntExtra("catId", 0));
		assertEquals(1, cat.getIntExtra("tab", 0));
		assertEquals("Messaging", cat.getStringExtra("catName"));
	}

	// The store button opens the market link and shows the upper related list
	@Test
	public void storeButtonOpensMarket() {
		AppInfo a = open("4105");
		assertTrue(shown(a, R.id.blockStore));
		click(a, R.id.blockStore);
		// The market link is started for a result, so it is read from the for-result queue.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.postboxmail.android", i.getDataString());
		// The click also makes the upper related block visible.
		assertTrue(shown(a, R.id.relatedBlockUp));
	}

	// An installed app is opened and uninstalled from its detail page
	@Test
	public void installedAppOpensAndUninstalls() {
		String pkg = "com.townsquare.app";
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		// Registers the package and a launcher activity in the shadow PackageManager, so the app
		// counts as installed and can be launched.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		AppInfo a = open("4104");
		// The open and uninstall buttons appear only for an installed app.
		assertTrue(shown(a, R.id.optionbuttons));
		click(a, R.id.open);
		assertEquals(pkg, shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
		click(a, R.id.uninstall_d);
		// Uninstall starts ACTION_DELETE for a result with a "package:" URI.
		Intent del = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:" + pkg, del.getDataString());
	}

	// Update alerts are kept by the store and shown on the next visit; no login opens Register
	@Test
	public void updateAlertsOnAndOff() throws Exception {
		AppInfo a = open("4102");
		// With no token saved, the alert button leads to Register.
		click(a, R.id.add_alert);
		next(a, Register.class);
		Constant.saveSharedData(a, "token", token("alerts7@example.com"));
		// Each open builds a new activity, so the icon and the count come from the store, not from
		// the previous screen.
		a = open("4102");
		assertEquals(R.drawable.add_alert, shadowOf(((ImageView) a.findViewById(R.id.add_alert)).getDrawable()).getCreatedFromResId());
		String before = text(a, R.id.dreceive);
		click(a, R.id.add_alert);
		assertEquals(a.getString(R.string.alert_ok), ShadowToast.getTextOfLatestToast());
		AppInfo on = open("4102");
		// The icon changes only after the store's answer, hence the wait.
		waitFor(() -> shadowOf(((ImageView) on.findViewById(R.id.add_alert)).getDrawable()).getCreatedFromResId() == R.drawable.add_alert_on);
		assertFalse(before.equals(text(on, R.id.dreceive)));
		click(on, R.id.add_alert);
		assertEquals(a.getString(R.string.alert_ko), ShadowToast.getTextOfLatestToast());
		AppInfo off = open("4102");
		// Turning the alert off brings the count back to its earlier value.
		assertEquals(before, text(off, R.id.dreceive));
		assertEquals(R.drawable.add_alert, shadowOf(((ImageView) off.findViewById(R.id.add_alert)).getDrawable()).getCreatedFromResId());
	}

	// Error path: a refused alert shows the store's error text
	@Test
	public void refusedAlertShowsStoreError() {
		// The saved token is one the store refuses; the alert shows the store's error text as it
		// is.
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", "no-such-token");
		AppInfo a = open("4102");
		click(a, R.id.add_alert);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid token: please log in again", shadowOf(d).getMessage().toString());
	}

	// The share icon and menu hand the app's share text to the chooser
	@Test
	public void shareHandsTextToChooser() {
		AppInfo a = open("4104");
		click(a, R.id.share);
		shadowOf(a).clickMenuItem(R.id.action_share);
		// The icon and the menu item each queue a chooser, checked in turn; each wraps ACTION_SEND
		// with "title: Domain/app/id".
		for (int n = 0; n < 2; n++) {
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("Townsquare: " + Constant.Domain + "/app/4104", send.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	// The "selected by" and "virus free" badges open and close their box
	@Test
	public void badgesOpenAndCloseBox() {
		AppInfo a = open("4104");
		// Both badges fill the same box; a click on the other badge swaps its content, and a click
		// on the badge whose content is showing closes the box.
		click(a, R.id.selectedBy);
		assertTrue(shown(a, R.id.txtSelectedBy));
		assertEquals("Selected by ApksDrop", text(a, R.id.txtSelectedByTitle));
		assertEquals(a.getString(R.string.app_selectedByText), text(a, R.id.txtSelectedByText));
		click(a, R.id.virusFree);
		assertTrue(shown(a, R.id.txtSelectedBy));
		assertEquals("Townsquare is virus free", text(a, R.id.txtSelectedByTitle));
		assertEquals("ApksDrop scanned this app and found no viruses.", text(a, R.id.txtSelectedByText));
		click(a, R.id.virusFree);
		assertFalse(shown(a, R.id.txtSelectedBy));
		// Two clicks on one badge open and then close the box.
		click(a, R.id.selectedBy);
		click(a, R.id.selectedBy);
		assertFalse(shown(a, R.id.txtSelectedBy));
	}
}
