/*
 * Robolectric tests for the blog articles flow: the drawer's articles row fills a list, a tap
 * starts ArticleDes, and the article and its related list are checked against the JSON the store
 * API returns for the same paths. The static helpers fetch store JSON under a fixed language and
 * store prefix, read a TextView's text, wait for a newly shown alert, and check an article's
 * header fields. Titles, counts and texts in the first test come from those responses, so the
 * assertions follow whatever data the store serves.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.constant.TextViewEx;
import com.garlaren.apksdrop.drawer.ArticleDes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ArticlesTest extends StoreTest {

	// The drawer's articles come from the store; a tap opens the article with its related ones, a related one (tapped twice) opens in place with its own.
	@Test
	public void articlesOpenWithRelatedInPlace() throws Exception {
		// The expected list is fetched before the app starts so its length and titles can be
		// compared with what the adapter shows.
		JSONArray all = get("blog/category/0/list.json").getJSONArray("response");
		MainActivity main = startApp(null);
		main.findViewById(R.id.articlesLayout).performClick();
		// More than one child is required because the row at index 1 is read and clicked below;
		// the list view can exist before its rows are laid out.
		waitFor(() -> main.findViewById(R.id.articlelist) != null && ((ListView) main.findViewById(R.id.articlelist)).getChildCount() > 1);
		ListView lv = main.findViewById(R.id.articlelist);
		assertEquals(all.length(), lv.getAdapter().getCount());
		assertEquals(main.getString(R.string.drawer_art), main.getActionBar().getTitle());
		assertEquals(all.getJSONObject(1).getString("title"), text(lv.getChildAt(1), R.id.blogTitle));
		// Clearing the queue makes the next started activity the one the row click starts, not one
		// queued during startup.
		shadowOf(main).clearNextStartedActivities();
		lv.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleDes.class.getName(), next.getComponent().getClassName());
		// Robolectric does not launch the captured intent itself, so ArticleDes is built from it
		// to carry the same extras.
		ArticleDes des = Robolectric.buildActivity(ArticleDes.class, next).setup().get();
		JSONObject art = showsArticle(des, all.getJSONObject(1).getInt("id"));
		TextViewEx body = des.findViewById(R.id.blogdescription);
		assertEquals(art.getString("description"), body.getText().toString());
		assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, body.getJustificationMode());
		waitFor(() -> ((ImageView) des.findViewById(R.id.blgimg)).getDrawable() != null);
		ListView related = des.findViewById(R.id.bloglist);
		waitFor(() -> related.getChildCount() > 0);
		assertEquals(art.getJSONArray("related").length(), related.getAdapter().getCount());
		assertEquals(art.getJSONArray("related").getJSONObject(0).getString("title"), text(related.getChildAt(0), R.id.blogTitle));
		// The first related row is clicked twice; the checks that follow expect the related
		// article in the same screen and, at the end, no started activity.
		related.getChildAt(0).performClick();
		related.getChildAt(0).performClick();
		JSONObject rel = showsArticle(des, art.getJSONArray("related").getJSONObject(0).getInt("id"));
		// The related count is compared only after the latest dialog has closed, so the list
		// reflects the newly shown article.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rel.getJSONArray("related").length(), related.getAdapter().getCount());
		assertNull(shadowOf(des).getNextStartedActivity());
	}

	// Error paths: offline the list shows the no-internet alert; an article the store does not know shows its error.
	@Test
	public void articleErrorsShowAlerts() throws Exception {
		MainActivity main = startApp(null);
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		// The current network is kept so it can be restored; with null set, the shadow
		// ConnectivityManager reports no active connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The alert showing before the click is remembered so newDialog can tell the offline alert
		// apart from an older one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		main.findViewById(R.id.articlesLayout).performClick();
		AlertDialog offline = newDialog(before);
		assertEquals(main.getString(R.string.alert_nointernet1), shadowOf(offline).getTitle());
		assertEquals(main.getString(R.string.alert_nointernet2), shadowOf(offline).getMessage());
		shadowOf(cm).setActiveNetworkInfo(online);
		// ArticleDes is built next with no intent, so this static id is the article it is expected
		// to ask the store for.
		Savedata.Article_id = 999999;
		Robolectric.buildActivity(ArticleDes.class).setup();
		AlertDialog failed = newDialog(offline);
		assertEquals("error", shadowOf(failed).getTitle());
		assertEquals("Unknown article", shadowOf(failed).getMessage());
	}

	/**
	 * Fetches the article by id, waits until the article view is visible with that title, then
	 * checks date and author; the JSON is returned so callers can compare description and related
	 * list.
	 */
	static JSONObject showsArticle(ArticleDes des, int id) throws Exception {
		JSONObject art = get("blog/article/" + id + ".json").getJSONObject("response");
		waitFor(() -> des.findViewById(R.id.blgview).getVisibility() == View.VISIBLE && text(des.getWindow().getDecorView(), R.id.blgTitle).equals(art.optString("title")));
		assertEquals(art.getString("date"), text(des.getWindow().getDecorView(), R.id.blgDate));
		assertEquals(art.getString("author"), text(des.getWindow().getDecorView(), R.id.blgAuther));
		return art;
	}

	/**
	 * Compares by identity, so a re-shown old dialog does not count; with old null, any alert
	 * satisfies the wait.
	 */
	static AlertDialog newDialog(AlertDialog old) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView inside root.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Every store path used by these tests goes under the same language and store prefix before
	 * reaching api.
	 */
	static JSONObject get(String path) throws Exception {
		return api("/api/en/gp-us/" + path);
	}
}
