/*
 * Tests for the About, Contact, Help and web viewer screens, each built from the intent that a
 * drawer or About item starts. `click` empties the started-activity queue before clicking, so it
 * returns only what that click started, or null. `installApp` registers a stub activity that
 * handles VIEW intents for given URI schemes. Together with `checkActivities(true)`, this decides
 * which link an About button picks and lets those intents resolve. The web viewer is driven by
 * calling its WebViewClient directly, with a load error or a link. Each call is checked for
 * whether the viewer loads the URL itself or hands it to another activity and finishes.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.AboutUs;
import com.garlaren.apksdrop.drawer.Contact;
import com.garlaren.apksdrop.drawer.WebViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InfoScreensTest extends StoreTest {

	// About shows version and description; web, Facebook and Twitter open the app when installed, else the page; changelog and contact open in the web viewer.
	@Test
	public void aboutShowsVersionAndOpensLinks() throws Exception {
		MainActivity main = startApp(null);
		// The intent started by the drawer item is used to build the real About screen, so the
		// extras it reads come from MainActivity.
		AboutUs about = Robolectric.buildActivity(AboutUs.class, click(main, R.id.aboutUsLayout)).setup().get();
		assertEquals("Version " + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName, text(about, R.id.appVersion));
		assertEquals(Html.fromHtml(main.getString(R.string.about_desc)).toString(), text(about, R.id.appDescription));
		assertEquals(main.getString(R.string.about_facebook_full), text(about, R.id.goFacebook));
		// With checkActivities on, Robolectric throws when a started intent resolves to no
		// activity, so the browser must be registered before any web link is clicked.
		installApp("org.browser", "http", "https");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(Constant.Domain, click(about, R.id.goWeb).getDataString());
		// No handler for the "fb" scheme is registered yet, so the Facebook button gives its web
		// address; once one is installed, it gives the app address instead.
		assertEquals(AboutUs.fbApksDrop, click(about, R.id.goFacebook).getDataString());
		assertEquals(AboutUs.twApksDrop, click(about, R.id.goTwitter).getDataString());
		installApp("com.facebook.katana", "fb");
		assertEquals(AboutUs.fbAppApksDrop, click(about, R.id.goFacebook).getDataString());
		Intent contact = click(about, R.id.goContact);
		assertEquals("http://www.acmesite.example/p/contact", contact.getDataString());
		assertEquals(main.getString(R.string.drawer_contact), contact.getStringExtra("title"));
		Intent news = click(about, R.id.goNews);
		assertEquals(WebViewer.class.getName(), news.getComponent().getClassName());
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, news).setup().get();
		assertEquals(main.getString(R.string.about_changelog), viewer.getActionBar().getTitle());
		WebView wv = viewer.findViewById(R.id.webView1);
		assertEquals(Constant.Domain + "/changelog", shadowOf(wv).getLastLoadedUrl());
		// A host lookup failure passes the changelog URL on to another activity and closes the
		// viewer, as the two checks below show.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", Constant.Domain + "/changelog");
		assertEquals(Constant.Domain + "/changelog", shadowOf(viewer).getNextStartedActivity().getDataString());
		assertTrue(viewer.isFinishing());
	}

	// Contact hands the typed message to the system's send chooser; a blank message does nothing.
	@Test
	public void contactSendsTypedMessage() {
		MainActivity main = startApp(null);
		Contact contact = Robolectric.buildActivity(Contact.class, click(main, R.id.contactLayout)).setup().get();
		assertEquals(Html.fromHtml(main.getString(R.string.contact_text)).toString(), text(contact, R.id.dComment));
		EditText message = contact.findViewById(R.id.edReview);
		message.setText("  ");
		// The message holds only spaces, so no activity starts and click returns null.
		assertNull(click(contact, R.id.send_text));
		message.setText("Please add more puzzle games");
		Intent chooser = click(contact, R.id.send_text);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please add more puzzle games", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// Help opens the build's help page from assets in the web viewer; http(s) links stay inside, other schemes go to the system.
	@Test
	public void helpOpensAssetPageAndRoutesLinks() throws Exception {
		MainActivity main = startApp(null);
		Intent help = click(main, R.id.helpLayout);
		// The full build opens the asset page "En-apksdrop.html"; the lite test expects "En.html"
		// instead.
		assertEquals("file:///android_asset/En-apksdrop.html", help.getDataString());
		// A positive byte count shows that the asset is bundled and not empty.
		assertTrue(main.getAssets().open("En-apksdrop.html").available() > 0);
		WebViewer viewer = Robolectric.buildActivity(WebViewer.class, help).setup().get();
		assertEquals(main.getString(R.string.drawer_help), viewer.getActionBar().getTitle());
		WebView wv = viewer.findViewById(R.id.webView1);
		assertEquals(help.getDataString(), shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// An http(s) link returns true and loads in the same WebView: no activity starts and the
		// viewer stays open.
		assertTrue(client.shouldOverrideUrlLoading(wv, Constant.Domain + "/changelog"));
		assertEquals(Constant.Domain + "/changelog", shadowOf(wv).getLastLoadedUrl());
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(viewer.isFinishing());
		// A non-web scheme becomes an ACTION_VIEW intent with the same data, and the viewer
		// finishes after handing it off.
		client.shouldOverrideUrlLoading(wv, "mailto:help@acmesite.example");
		Intent out = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("mailto:help@acmesite.example", out.getDataString());
		assertTrue(viewer.isFinishing());
	}

	// In the lite build: its own description and social pages, and its own help page.
	@Test
	public void liteBuildHasItsOwnAboutAndHelp() throws Exception {
		// Sets up the lite build that this test checks, before the app starts.
		installVersion(105);
		MainActivity main = startApp(null);
		assertEquals("file:///android_asset/En.html", click(main, R.id.helpLayout).getDataString());
		assertTrue(main.getAssets().open("En.html").available() > 0);
		AboutUs about = Robolectric.buildActivity(AboutUs.class, click(main, R.id.aboutUsLayout)).setup().get();
		assertEquals(Html.fromHtml(main.getString(R.string.about_desc_lite)).toString(), text(about, R.id.appDescription));
		assertEquals("Facebook", text(about, R.id.goFacebook));
		// Only https is registered here; it is the scheme the lite page addresses need to resolve
		// while checkActivities is on.
		installApp("org.browser", "https");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertEquals(AboutUs.fbGamesDrop, click(about, R.id.goFacebook).getDataString());
		assertEquals(AboutUs.twGamesDrop, click(about, R.id.goTwitter).getDataString());
	}

	/**
	 * Clears the queue first, so a click that starts nothing returns null and not an earlier
	 * intent.
	 */
	static Intent click(Activity activity, int id) {
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Registers a stub "<pkg>.Main" activity with a VIEW filter in the DEFAULT category for each
	 * given scheme, so implicit VIEW intents with those schemes resolve to it;
	 * addActivityIfNotPresent lets the same package be installed again.
	 */
	static void installApp(String pkg, String... schemes) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes)
			filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}
}
