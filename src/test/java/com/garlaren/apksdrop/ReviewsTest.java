/*
 * Drives the app's review screens against the store server that StoreTest starts. The helpers call
 * the store's JSON endpoints directly to create accounts, post reviews and read an app's info and
 * review pages, and they fake an installed package in Robolectric's package manager. Each test
 * first reads its expected values from the store, then builds the activities in turn, giving each
 * the intent the previous one recorded as started, and compares views with those values. Account
 * addresses and review texts carry System.nanoTime(), so repeated runs against the same store do
 * not collide.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.AppReviews;
import com.garlaren.apksdrop.drawer.Myaccount;
import com.garlaren.apksdrop.drawer.Review;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

public class ReviewsTest extends StoreTest {

	/**
	 * APP is the store id whose detail and review screens are exercised; PKG is the package whose
	 * presence or removal readReviews uses to show or hide the add-review button.
	 */
	static final String APP = "4119", PKG = "com.qrscout.reader";

	/** A request to the store stand-in from outside the app: GET without a form, else POST. */
	static JSONObject call(String path, String form) throws Exception {
		// The URL is built from Constant.Domain, so these calls reach the same server the app
		// under test talks to.
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.Domain + path).openConnection();
		if (form != null) {
			// setDoOutput switches HttpURLConnection from GET to POST; the form must already be
			// URL-encoded, as the callers pass it, with spaces written as +.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// Reading the input stream sends the request and throws an IOException on an HTTP error
		// status, so a refused call fails the test instead of returning a body.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static String signUp() throws Exception {
		// The nanoTime in the address makes each call a new account; the returned "response"
		// string serves as the login token and is also used inside account URLs.
		return call("/api/en/x/users/signup.json", "pass=secret&email=t9-" + System.nanoTime() + "@example.com").getString("response");
	}

	static JSONObject info(String id) throws Exception {
		return call("/cdn/en/x/software/" + id + "/info.json", null).getJSONObject("response");
	}

	/** Installs a package in Robolectric's package manager, as a device has it. */
	static void install(String pkg, String label, String version, boolean system) {
		// Only the package name, version name, label and system flag are filled in; a non-system
		// package gets 0 for flags.
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(p);
		// An icon and a main activity with a MAIN/LAUNCHER filter are registered as well, so the
		// package answers icon lookups and launcher-intent queries, not only getPackageInfo.
		pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	static AppInfo openDetail(String id) {
		AppInfo detail = Robolectric.buildActivity(AppInfo.class, new Intent().putExtra("appId", id)).setup().get();
		// The app name stays empty until the detail screen has loaded the app's info, so a
		// non-empty name marks the end of that load.
		waitFor(() -> text(detail, R.id.infoappname).length() > 0);
		return detail;
	}

	static AppReviews openReviews(AppInfo detail) {
		detail.findViewById(R.id.more_reviews).performClick();
		// Under Robolectric the click only records the started intent; the reviews screen is built
		// from that intent so it gets the extras the detail screen put in.
		AppReviews reviews = Robolectric.buildActivity(AppReviews.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ListView) reviews.findViewById(R.id.reviewlist)).getAdapter() != null);
		return reviews;
	}

	static String row(ListView list, int i) {
		// convertView is null, so each call inflates a new row and its text comes from binding row
		// i alone.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Ureview)).getText().toString();
	}

	// An app's reviews from its detail page: histogram, average, counts, rules, add button, next page on scroll.
	// A row drawn in a recycled view shows the same pros, cons and rating blocks as a fresh one.
	@Test
	public void readReviews() throws Exception {
		// Posts a 4-star review from a new account on each pass until the store has a second
		// review page, so the scroll step below has a page to load; if page 2 already exists, the
		// loop body never runs.
		while (call("/cdn/en/x/software/" + APP + "/reviews.json/2", null).getJSONArray("response").length() == 0)
			call("/api/en/x/account/" + signUp() + "/software/" + APP + "/review/set.json", "rate=4&review=Handy+" + System.nanoTime());
		JSONObject info = info(APP);
		JSONArray page1 = call("/cdn/en/x/software/" + APP + "/reviews.json/1", null).getJSONArray("response");
		JSONArray page2 = call("/cdn/en/x/software/" + APP + "/reviews.json/2", null).getJSONArray("response");
		install(PKG, "QR Scout", "1.0", false);
		startApp(null);
		// Kept as a controller rather than a bare activity so the screen can be paused and resumed
		// after PKG is removed.
		ActivityController<AppInfo> detail = Robolectric.buildActivity(AppInfo.class, new Intent().putExtra("appId", APP)).setup();
		waitFor(() -> text(detail.get(), R.id.infoappname).length() > 0);
		AppReviews screen = openReviews(detail.get());
		// bars[s - 1] maps star count s to its row; for example, s = 3 reads R.id.r33 and compares
		// it with ratingBreakDown3.
		int[] bars = { R.id.r11, R.id.r22, R.id.r33, R.id.r44, R.id.r55 };
		for (int s = 1; s <= 5; s++)
			assertEquals(info.getString("ratingBreakDown" + s), text(screen, bars[s - 1]));
		assertEquals(info.getString("rating"), text(screen, R.id.txtRating));
		assertEquals(info.getString("nRatings"), text(screen, R.id.txtRatings));
		// The shown count is the store's totalReviews minus 3; for example, a totalReviews of 12
		// must show "9 reviews".
		assertEquals((info.getInt("totalReviews") - 3) + " reviews", text(screen, R.id.nReviews));
		ListView list = screen.findViewById(R.id.reviewlist);
		// Before any scroll the list has 7 rows, and its first row is page 1's entry at index 3,
		// so page 1's first three entries are not in this list.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(page1.getJSONObject(3).getString("review"), row(list, 0));
		// The rules button toggles the rules text: the first click shows it and the second hides
		// it again.
		screen.findViewById(R.id.btnRuleReview).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtRuleReview).getVisibility());
		screen.findViewById(R.id.btnRuleReview).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.txtRuleReview).getVisibility());
		ScrollView scroll = screen.findViewById(R.id.container);
		// Advances the main looper's clock by one second and runs whatever falls due in that time,
		// before the scroll is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Scrolling by the content's full height reaches the bottom, which the wait below expects
		// to bring in page 2.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		Thread.sleep(2000); // the next page loads meanwhile; the shown list changes only with its adapter
		// Thread.sleep does not run the main looper, so after two seconds the adapter still
		// reports only the first 7 rows.
		assertEquals(7, list.getAdapter().getCount());
		// Once the looper runs, page 2 is appended; for example, a page 2 of 10 reviews gives 17
		// rows, and its last entry is row 16, which is 6 + page2.length().
		waitFor(() -> list.getAdapter().getCount() == 7 + page2.length());
		assertEquals(page2.getJSONObject(page2.length() - 1).getString("review"), row(list, 6 + page2.length()));
		View recycled = null;
		// recycled starts as null, so row 0 inflates a view and each later row is bound into the
		// previous row's view; comparing the four blocks' visibility with a freshly inflated row
		// catches visibility left over from the row drawn before.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View fresh = list.getAdapter().getView(i, null, list);
			recycled = list.getAdapter().getView(i, recycled, list);
			for (int block : new int[] { R.id.blockPros, R.id.blockCons, R.id.groupExpect, R.id.groupFunctionality })
				assertEquals(fresh.findViewById(block).getVisibility(), recycled.findViewById(block).getVisibility());
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAddReview).getVisibility());
		// No token is saved in this test, and the add button must lead to Myaccount.
		screen.findViewById(R.id.btnAddReview).performClick();
		assertEquals(Myaccount.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PKG);
		// With PKG removed and the detail screen paused and resumed, a newly opened reviews screen
		// must hide the add button.
		detail.pause().resume();
		assertEquals(View.GONE, openReviews(detail.get()).findViewById(R.id.btnAddReview).getVisibility());
	}

	// Rating with stars only; without a login the detail page's entry opens the login screen.
	@Test
	public void rateApp() throws Exception {
		// Installs the package so that the detail screen of 4106 offers the add button.
		install("com.quickmail.lite", "QuickMail Lite", "1.0", false);
		startApp(null);
		AppInfo detail = openDetail("4106");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnAddReview).getVisibility());
		detail.findViewById(R.id.btnAddReview).performClick();
		assertEquals(Myaccount.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The token from a new account is saved only after the first click, so the same button now
		// opens the review form instead of the login screen.
		Constant.saveSharedData(detail, "token", signUp());
		// Reads the store's three-star count before sending, so the check holds whatever earlier
		// runs have added.
		int threes = info("4106").getInt("ratingBreakDown3");
		detail.findViewById(R.id.btnAddReview).performClick();
		Review review = Robolectric.buildActivity(Review.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		((RatingBar) review.findViewById(R.id.rbsetter)).setRating(3);
		// No text is entered, so the send carries only the rating.
		shadowOf(review).clickMenuItem(R.id.action_send);
		// The form finishes itself after a successful send, so isFinishing marks that the store
		// accepted it.
		waitFor(review::isFinishing);
		assertEquals(threes + 1, info("4106").getInt("ratingBreakDown3"));
	}

	// A written review with stars is kept by the store and then shows among the app's reviews.
	@Test
	public void writeReview() throws Exception {
		install(PKG, "QR Scout", "1.0", false);
		startApp(null);
		// The token is saved on the application before any screen opens, so every screen reads the
		// same login.
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", signUp());
		AppReviews screen = openReviews(openDetail(APP));
		screen.findViewById(R.id.btnAddReview).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The form receives the app id from the reviews screen's intent.
		assertEquals(APP, next.getStringExtra("appId"));
		Review review = Robolectric.buildActivity(Review.class, next).setup().get();
		// nanoTime makes the text unique, so the match below can only be this run's review.
		String text = "Scans fast " + System.nanoTime();
		((EditText) review.findViewById(R.id.edReview)).setText(text);
		((RatingBar) review.findViewById(R.id.rbsetter)).setRating(2);
		shadowOf(review).clickMenuItem(R.id.action_send);
		waitFor(review::isFinishing);
		// A new detail screen is opened so that its short review list is loaded after the send.
		AppInfo detail = openDetail(APP);
		ListView mini = detail.findViewById(R.id.reviewminilist);
		waitFor(() -> mini.getAdapter() != null);
		// The newest review is expected first in the short list, with the 2 stars it was sent
		// with.
		assertEquals(text, row(mini, 0));
		assertEquals(2f, ((RatingBar) mini.getAdapter().getView(0, null, mini).findViewById(R.id.rbUser)).getRating(), 0);
	}

	// A refused send (stale login) and a send offline show an alert and keep the form open.
	@Test
	public void reviewFailuresShowAlerts() {
		startApp(null);
		// A token the store does not know, so the send is refused and the alert carries the
		// refusal's message.
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", "stale");
		// The form is built directly with only the app id, without going through the detail
		// screens.
		Review review = Robolectric.buildActivity(Review.class, new Intent().putExtra("appId", APP)).setup().get();
		shadowOf(review).clickMenuItem(R.id.action_send);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid token: please log in again", shadowOf(alert).getMessage().toString());
		assertTrue(!review.isFinishing());
		// Clears the latest dialog so the next check cannot see the first alert.
		ShadowAlertDialog.reset();
		ConnectivityManager cm = (ConnectivityManager) review.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		((EditText) review.findViewById(R.id.edReview)).setText("Offline");
		shadowOf(review).clickMenuItem(R.id.action_send);
		// This is checked right after the click with no waitFor, so the offline alert comes from
		// the click itself, before any request.
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(!review.isFinishing());
	}
}
