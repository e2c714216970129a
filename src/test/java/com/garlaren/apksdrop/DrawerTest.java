/*
 * Robolectric tests for the main navigation drawer in the full and lite builds, the newer-version
 * prompt, the exit confirmation and the app-of-the-day row. opened clicks a row and reduces the
 * started intent to its short class name plus one extra or the data URI, so one string comparison
 * checks both target and argument; shown clicks a row, runs the main looper and returns the
 * fragment now in frame_container. installVersion(105) switches to the lite build, and
 * Savedata.updateWarning decides whether startup raises the update prompt.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.garlaren.apksdrop.appTools.Download;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.drawer.Articles;
import com.garlaren.apksdrop.drawer.Home;
import com.garlaren.apksdrop.drawer.Recommendation;
import com.garlaren.apksdrop.parser.GetRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class DrawerTest extends StoreTest {

	/**
	 * Rows shown in the full build and hidden in lite; RECOMMEND is the reverse, and its order
	 * matches the recommendation mode each row sets, 0 to 2.
	 */
	static final int[] MANAGER = { R.id.featureMyUpdatesLayout, R.id.featureMyDownloadsLayout, R.id.featureMyAppsLayout };
	static final int[] RECOMMEND = { R.id.MyRecommendationsLayout, R.id.MyRecommendationsOkLayout, R.id.MyRecommendationsKoLayout };

	/**
	 * A null key yields the class name and a trailing space, "data" appends the data URI, and any
	 * other key appends that extra's string form, as in ".drawer.Categorias 0".
	 */
	static String opened(Activity a, int row, String key) {
		a.findViewById(row).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getShortClassName() + " " + (key == null ? "" : key.equals("data") ? i.getDataString() : i.getExtras().get(key));
	}

	/**
	 * The looper is run so the fragment transaction started by the click is committed before
	 * frame_container is read.
	 */
	static Fragment shown(MainActivity main, int row) {
		main.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/**
	 * Running the looper after the click lets work the button handler posts finish before the
	 * caller checks the result.
	 */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void visible(Activity a, int[] rows, int visibility) {
		for (int row : rows)
			assertEquals(visibility, a.findViewById(row).getVisibility());
	}

	// Full build: each row opens its screen; the recommendation, account and list rows are hidden.
	@Test
	public void fullDrawerRowsOpenTheirScreens() {
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		visible(main, RECOMMEND, View.GONE);
		// The separator, account and lists rows are hidden as well in the full build.
		visible(main, new int[] { R.id.recommendationSeparator, R.id.myaccoutnLayout, R.id.myListsLayout }, View.GONE);
		visible(main, MANAGER, View.VISIBLE);
		assertEquals(".drawer.Categorias 0", opened(main, R.id.categoriesLayout, "catId"));
		// The featured apps row opens Categorias on tab 3 and must leave isGame at 0.
		assertEquals(".drawer.Categorias 3", opened(main, R.id.featureAppsLayout, "tab"));
		assertEquals(0, Savedata.isGame);
		assertEquals(".drawer.Notification ", opened(main, R.id.settingLayout, null));
		// Help opens a bundled HTML page from the assets folder.
		assertEquals(".drawer.WebViewer file:///android_asset/En-apksdrop.html", opened(main, R.id.helpLayout, "data"));
		assertEquals(".appTools.Download " + Constant.UpdateUrl, opened(main, R.id.updateLayout, "url"));
		assertEquals(".drawer.AppsManager 2", opened(main, R.id.featureMyUpdatesLayout, "page"));
		assertEquals(".drawer.AppsManager 1", opened(main, R.id.featureMyAppsLayout, "page"));
		assertEquals(".drawer.AppsManager 0", opened(main, R.id.featureMyDownloadsLayout, "page"));
		assertEquals(".drawer.Contact ", opened(main, R.id.contactLayout, null));
		assertEquals(".drawer.AboutUs ", opened(main, R.id.aboutUsLayout, null));
		assertEquals(".game.GameDiscover ", opened(main, R.id.GameLayout, null));
		assertTrue(shown(main, R.id.articlesLayout) instanceof Articles);
		assertTrue(shown(main, R.id.homeLayout) instanceof Home);
	}

	// Lite build: the recommendation rows show and open their modes; the app-manager rows are hidden.
	@Test
	public void liteDrawerShowsRecommendations() {
		Savedata.updateWarning = true;
		installVersion(105);
		// The recommendation cards live in a static field, so it is cleared to start as a fresh
		// launch would.
		Savedata.recommendations = null; // a fresh start holds no saved cards
		MainActivity main = startApp(null);
		visible(main, MANAGER, View.GONE);
		visible(main, RECOMMEND, View.VISIBLE);
		for (int mode = 0; mode < 3; mode++) {
			assertTrue(shown(main, RECOMMEND[mode]) instanceof Recommendation);
			// The mode is read only after the latest dialog has closed.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(mode, Savedata.recommendations_mode);
		}
	}

	// A newer version in the store prompts; "update" downloads this app, the other button stops the prompt.
	@Test
	public void newerVersionPromptUpdatesOrIsSuppressed() {
		Savedata.updateWarning = false;
		MainActivity main = startApp(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.drawer_updater) + main.getString(R.string.drawer_updater2), shadowOf(prompt).getMessage());
		// The negative button of the prompt is the update choice.
		click(prompt, AlertDialog.BUTTON_NEGATIVE);
		Intent update = shadowOf(main).getNextStartedActivity();
		Robolectric.buildActivity(Download.class, update).setup();
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		// Building Download from the queued intent must add exactly one request, for the app's own
		// update URL.
		waitFor(() -> shadowOf(dm).getRequestCount() == 1);
		assertEquals(Uri.parse(Constant.UpdateUrl), shadowOf(shadowOf(dm).getRequest(0)).getUri());
		startApp(null);
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button turns the prompt off; the next start must show no new alert, so the
		// latest one is still the same instance.
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		startApp(null);
		assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * A down and an up event for the back key, as a hardware press sends them.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	// Back asks before leaving; "yes" closes and deletes the downloads only with the delete-on-exit setting on.
	@Test
	public void backAsksToExitAndDeletesDownloadsWhenSet() throws Exception {
		Savedata.updateWarning = true;
		// Each pass starts the app anew with delete_on_exit set to "0" and then "1".
		for (String delete : new String[] { "0", "1" }) {
			MainActivity main = startApp(null);
			Constant.saveSharedData(main, Key.delete_on_exit, delete);
			// The file sits in the app's external downloads directory; when it was kept by the "0"
			// pass it already exists and is reused.
			File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "x.apk");
			assertTrue(apk.exists() || apk.createNewFile());
			back(main);
			// Back alone must not close the app; it only raises the exit question.
			assertFalse(main.isFinishing());
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.exit_app, Constant.getAppName(main)), shadowOf(exit).getMessage());
			// The negative answer keeps the app open.
			click(exit, AlertDialog.BUTTON_NEGATIVE);
			assertFalse(main.isFinishing());
			back(main);
			click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			assertTrue(main.isFinishing());
			// The file survives only when delete_on_exit is "0".
			assertEquals(delete.equals("0"), apk.exists());
		}
	}

	// The app of the day opens its store link, or its detail page when it has none.
	@Test
	public void appOfTheDayOpensStoreLinkOrDetail() throws Exception {
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		// The expected app of the day is fetched from the same CDN path, built with the saved
		// Store value, before the row is clicked.
		JSONObject day = new GetRequest().getResponse(Constant.BaseUrlCDN + "en/" + Constant.getSharedData(main, "Store", "") + "/software/appday.json").getJSONObject(Key.Response);
		while (shadowOf(main).getNextStartedActivity() != null);
		main.findViewById(R.id.appOfDayLayout).performClick();
		// peek leaves the intent queued so the next line can take it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		// An app with a store link opens that link; one without opens its detail page by id.
		if (day.has("urlStore"))
			assertEquals(day.getString("urlStore"), i.getDataString());
		else
			assertEquals(day.getInt("id") + "", i.getStringExtra("appId"));
	}
}
