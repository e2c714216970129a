/*
 * Robolectric tests for getting APKs onto the device: the app detail screen's download buttons,
 * the HelpUpdate and HelpInstall guides, the Download activity that queues a DownloadManager
 * request, and the lite build's Update activity that fetches the full APK itself and starts the
 * package installer. Each test starts from the state AppInfoTest.fullBuild prepares, sets the
 * unknown-sources secure setting through sources, and follows each started intent by building the
 * next activity from it. enqueue builds Download, expects it to finish during setup, and returns
 * the newest request once the shadow DownloadManager's count has grown.
 */
package com.garlaren.apksdrop;

import static com.garlaren.apksdrop.AppInfoTest.click;
import static com.garlaren.apksdrop.AppInfoTest.get;
import static com.garlaren.apksdrop.AppInfoTest.open;
import static com.garlaren.apksdrop.AppInfoTest.shown;
import static com.garlaren.apksdrop.AppInfoTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.appTools.Download;
import com.garlaren.apksdrop.appTools.Update;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.drawer.HelpInstall;
import com.garlaren.apksdrop.drawer.HelpUpdate;
import com.garlaren.apksdrop.drawer.MyDownloads;
import com.garlaren.apksdrop.drawer.Notification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DownloadTest extends StoreTest {

	/**
	 * Application context shared by the helpers for settings and the DownloadManager shadow.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void fullBuild() {
		// A fresh AppInfoTest is used only to run its setup, since its @Before does not run for
		// this class.
		new AppInfoTest().fullBuild();
	}

	/**
	 * Writes INSTALL_NON_MARKET_APPS as 0 or 1; the tests expect the help and config controls only
	 * when it is 0.
	 */
	void sources(int on) {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, on);
	}

	/**
	 * The request count is taken first so the wait below ends on the request this Download adds,
	 * which may arrive after setup returns; the last index then holds that request.
	 */
	DownloadManager.Request enqueue(Intent download) {
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		int n = dm.getRequestCount();
		assertTrue(Robolectric.buildActivity(Download.class, download).setup().get().isFinishing());
		waitFor(() -> dm.getRequestCount() > n);
		return dm.getRequest(dm.getRequestCount() - 1);
	}

	/**
	 * Sends a down and an up event at point (1,1), 50 ms apart, so listeners driven by touch
	 * events run, which performClick would bypass.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> true);
	}

	// APK download, Wi-Fi only, with unknown sources off: HelpUpdate, settings, Download, my downloads, click ping
	@Test
	public void apkDownloadThroughHelpUpdate() {
		// Unknown sources off and the Wi-Fi-only setting on: the download goes through HelpUpdate
		// and the final request must allow Wi-Fi only.
		sources(0);
		Constant.saveSharedData(app, Key.only_wify, "1");
		// The download URL is the store domain plus the package name with an .apk suffix.
		String url = Constant.Domain + "/download/com.chatwave.messenger.apk";
		AppInfo a = open("4101");
		click(a, R.id.infoappstore);
		assertTrue(shown(a, R.id.help) && shown(a, R.id.downloadGif) && shown(a, R.id.relatedBlockUp));
		assertEquals(a.getString(R.string.download_start_enque), text(a, R.id.downloadText));
		Intent help = next(a, HelpUpdate.class);
		assertEquals(url, help.getStringExtra("url"));
		assertTrue(shown(a, R.id.config_d));
		click(a, R.id.config_d);
		next(a, Notification.class);
		// The click is reported to the store, seen when the store's /_state lists this package id.
		waitFor(() -> get("/_state").contains("\"id\":\"com.chatwave.messenger\""));
		HelpUpdate h = Robolectric.buildActivity(HelpUpdate.class, help).setup().get();
		assertEquals(h.getString(R.string.only_full_version_upgrade3), text(h, R.id.textUpgrade2));
		click(h, R.id.btnConfig);
		// btnConfig sends the user to the security settings, where unknown sources is switched.
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(h).getNextStartedActivity().getAction());
		// Unknown sources is turned on before btnUpdate so HelpUpdate can finish and hand the URL
		// to Download.
		sources(1);
		click(h, R.id.btnUpdate);
		assertTrue(h.isFinishing());
		Intent download = next(h, Download.class);
		assertEquals(url, download.getStringExtra("url"));
		DownloadManager.Request r = enqueue(download);
		assertEquals(url, shadowOf(r).getUri().toString());
		// NETWORK_WIFI alone follows from the only_wify value of "1" saved above.
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(r).getAllowedNetworkTypes());
		assertTrue(shadowOf(r).getDestination().getPath().endsWith("/com.chatwave.messenger.apk"));
		AppsManager m = Robolectric.buildActivity(AppsManager.class).setup().get();
		waitFor(() -> true);
		// The downloads tab is found by type among AppsManager's fragments; the test returns once
		// it is checked and fails if no fragment is a MyDownloads.
		for (Fragment f : m.getSupportFragmentManager().getFragments())
			if (f instanceof MyDownloads) {
				ListView list = f.getView().findViewById(R.id.mylistview);
				// Exactly one entry, the APK just queued.
				assertEquals(1, list.getAdapter().getCount());
				assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("ChatWave Messenger"));
				return;
			}
		throw new AssertionError("no downloads tab");
	}

	// Unknown sources on, a fresh install allows any network: straight to Download, no help, no config
	@Test
	public void sourcesOnDownloadsStraightAway() {
		sources(1);
		AppInfo a = open("4103");
		// With unknown sources on, the _d variant of the button is the one clicked.
		click(a, R.id.infoappstore_d);
		assertFalse(shown(a, R.id.help) || shown(a, R.id.config) || shown(a, R.id.config_d));
		assertTrue(shown(a, R.id.downloadGif_d));
		assertEquals(a.getString(R.string.download_start_open), text(a, R.id.downloadText_d));
		DownloadManager.Request r = enqueue(next(a, Download.class));
		assertEquals(Constant.Domain + "/download/com.circlr.social.apk", shadowOf(r).getUri().toString());
		// No Wi-Fi-only setting is saved in this test, so both mobile and Wi-Fi are allowed.
		assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI, shadowOf(r).getAllowedNetworkTypes());
	}

	// "help" opens the five-page install walkthrough with its yes/no question, also after a rotation
	@Test
	public void helpOpensInstallWalkthrough() {
		sources(0);
		AppInfo a = open("4106");
		click(a, R.id.infoappstore);
		// The intent queued by the download button is drained so the next check finds the one
		// started by help.
		shadowOf(a).getNextStartedActivity();
		click(a, R.id.help);
		// recreate rebuilds the activity as a rotation would; the pages and pager position must
		// survive it.
		HelpInstall h = Robolectric.buildActivity(HelpInstall.class, next(a, HelpInstall.class)).setup().recreate().get();
		ViewPager pager = h.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Pages are numbered from 1 while the pager index starts at 0, so page p must be showing
		// at item p - 1.
		for (int p = 1; p <= 5; p++) {
			assertEquals(p - 1, pager.getCurrentItem());
			View page = null;
			// The fragment for page p is found by its page field; if none matches, page stays null
			// and the next line throws.
			for (Fragment f : h.getSupportFragmentManager().getFragments())
				if (((HelpInstall.HelpInstallItem) f).page == p)
					page = f.getView();
			// Each page's text is the string resource named help_ followed by the page number,
			// looked up by name.
			assertEquals(h.getString(h.getResources().getIdentifier("help_" + p, "string", h.getPackageName())), ((TextView) page.findViewById(R.id.txtHelpInstall)).getText().toString());
			if (p == 1) {
				// On page 1 the OK answer replaces the question with help_response and hides the
				// KO button.
				tap(page.findViewById(R.id.btnHelpInstallOK));
				assertEquals(h.getString(R.string.help_response), ((TextView) page.findViewById(R.id.questionHelpInstall)).getText().toString());
				assertFalse(page.findViewById(R.id.btnHelpInstallKO).getVisibility() == View.VISIBLE);
			}
			// Only the last page's button reads close; tapping it there must finish the activity.
			assertEquals(p == 5, ((TextView) page.findViewById(R.id.btnHelpInstall)).getText().toString().equals(h.getString(R.string.close_button)));
			tap(page.findViewById(R.id.btnHelpInstall));
		}
		assertTrue(h.isFinishing());
	}

	// Lite build: no download buttons; "full version" downloads the full APK and hands it to the installer, and with the store out of reach hands nothing on
	@Test
	public void liteFullVersionDownloadsAndInstalls() throws Exception {
		// Version 105 together with Splash.isLite selects the lite build, which has no download
		// buttons.
		installVersion(105);
		Splash.isLite = true;
		AppInfo a = open("4212");
		assertFalse(shown(a, R.id.infoappstore) || shown(a, R.id.infoappstore_d) || shown(a, R.id.blockStore));
		assertTrue(shown(a, R.id.txtBtnFullVersion));
		click(a, R.id.txtBtnFullVersion);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.only_full_version), shadowOf(d).getMessage().toString());
		// The negative button of the full-version alert is the one that leads to Update with the
		// update URL.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		Intent i = next(a, Update.class);
		assertEquals(Constant.UpdateUrl, i.getStringExtra("url"));
		List<Runnable> download = new ArrayList<>();
		// Update's AsyncTask is captured rather than run, so the progress dialog can be checked
		// while the download is pending.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		Update u = Robolectric.buildActivity(Update.class, i).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		// The captured task runs on a thread of its own and is joined, so the download work is
		// done before the checks.
		Thread background = new Thread(download.get(0));
		background.start();
		background.join();
		// Right after the join the dialog still reads Loading...; the file name and the installer
		// start come later and are waited for.
		assertEquals("Loading...", shadowOf(pd).getMessage().toString());
		// A one-element array lets the lambda store the result it polls for, since captured locals
		// must be effectively final.
		ShadowActivity.IntentForResult[] install = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (install[0] = shadowOf(u).getNextStartedActivityForResult()) != null && install[0].requestCode == 555);
		assertEquals("ApksDrop Lite.apk", shadowOf(pd).getMessage().toString());
		assertEquals("android.intent.action.INSTALL_PACKAGE", install[0].intent.getAction());
		File apk = new File(install[0].intent.getData().getPath());
		assertEquals("ApksDrop Lite.apk", apk.getName());
		// ISO-8859-1 maps each byte to one char, so the check reads the first two bytes, PK, the
		// ZIP signature an APK starts with.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").startsWith("PK"));
		// The store's /_state must count at least one download for this app's own package.
		assertTrue(get("/_state").matches(".*\"com.garlaren.apksdrop\":[1-9].*"));
		// Nothing is expected to answer on port 1 of localhost, so this download fails.
		i.putExtra("url", "http://localhost:1/download/app");
		Update failed = Robolectric.buildActivity(Update.class, i).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(failed).getNextStartedActivityForResult());
		// On the failed download no installer is started and the result stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
	}

	// Self-update from the newer-version prompt and from the drawer goes to the Download activity
	@Test
	public void selfUpdateGoesToDownload() {
		// With updateWarning false, startup shows the newer-version prompt.
		Savedata.updateWarning = false;
		MainActivity main = startApp(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.drawer_updater) + main.getString(R.string.drawer_updater2), shadowOf(d).getMessage().toString());
		// The negative button is the update choice; it starts Download with the update URL.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertEquals(Constant.UpdateUrl, next(main, Download.class).getStringExtra("url"));
		click(main, R.id.updateLayout);
		Intent download = next(main, Download.class);
		assertEquals(Constant.UpdateUrl, download.getStringExtra("url"));
		assertEquals(Constant.UpdateUrl, shadowOf(enqueue(download)).getUri().toString());
	}
}
