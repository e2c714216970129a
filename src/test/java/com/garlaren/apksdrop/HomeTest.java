/*
 * Robolectric tests that start the app and check what each Home tile, "more" tile and section
 * button opens, by reading the intent each click starts. The `filled` helper waits until a
 * horizontal list has loaded. `category` reduces the next started intent to a short string of
 * class, category id, tab and game flag, so each expected screen is one table entry. The second
 * test seeds the recently viewed database before start-up. It then reopens Home through the drawer
 * to check the section after clearing, after a load that never ran, and without a network.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.database.DBLastViewer;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HomeTest extends StoreTest {

	/**
	 * Waits until the adapter exists and holds more than one item, so position 0 and the last
	 * position are different tiles when the test clicks both.
	 */
	static HorizontalListView filled(MainActivity main, int id) {
		HorizontalListView list = (HorizontalListView) main.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	static String category(MainActivity main) {
		// getNextStartedActivity removes the intent it returns, so each call reads a different
		// click; a missing extra shows as -1, e.g. ".drawer.Categorias 0/-1/0" for a screen opened
		// without a tab.
		Intent i = shadowOf(main).getNextStartedActivity();
		return i.getComponent().getShortClassName() + " " + i.getIntExtra("catId", -1) + "/" + i.getIntExtra("tab", -1) + "/" + Savedata.isGame;
	}

	// An app tile opens its detail; the "more" tiles and buttons open the category screen on the right tab; the category sections fill and open theirs.
	// A tile drawn in a view that showed the "more" tile has its stars again.
	@Test
	public void homeTilesAndButtonsOpenTheirScreens() {
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		// Each row holds the list id, its "more" button id, the appId the first tile opens, and
		// the expected catId/tab/isGame string that both the "more" tile and the button must
		// produce.
		Object[][] lists = { { R.id.lvlatestapp, R.id.moreLastApps, "4125", "0/2/0" }, { R.id.lvlatestgame, R.id.moreLastGames, "4207", "2826/2/1" },
				{ R.id.lvtopfree, R.id.moreTopFree, "4101", "0/1/0" }, { R.id.lvlatestfeatured, R.id.moreLastFeatures, "4211", "2826/1/1" },
				{ R.id.lvfeaturedapp, R.id.moreFeaturedApps, "4101", "0/3/2" }, { R.id.lvfeaturedgames, R.id.moreFeaturedGames, "4211", "0/3/1" },
				{ R.id.lvCatMoreDownloads1, R.id.catMoreDownloads1, "4101", "2360/1/0" }, { R.id.lvCatMoreDownloads2, R.id.catMoreDownloads2, "4107", "2440/1/0" },
				{ R.id.lvCatMoreDownloads3, R.id.catMoreDownloads3, "4117", "3566/1/0" } };
		for (Object[] l : lists) {
			HorizontalListView list = filled(main, (Integer) l[0]);
			assertTrue(list.isShown());
			// The "more" view is built first and then passed back as the convertView for position
			// 0, so the check runs on a recycled view.
			View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			assertEquals(View.VISIBLE, list.getAdapter().getView(0, more, list).findViewById(R.id.rbAvg).getVisibility());
			list.performItemClick(null, 0, 0);
			// Reading the detail intent here removes it from the queue, so the category call below
			// sees only the intent from the "more" tile.
			assertEquals(l[2], shadowOf(main).getNextStartedActivity().getStringExtra("appId"));
			list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
			assertEquals(".drawer.Categorias " + l[3], category(main));
			main.findViewById((Integer) l[1]).performClick();
			assertEquals(".drawer.Categorias " + l[3], category(main));
		}
		// The first category section's title is read after all lists are filled; the click on its
		// button must carry the same text as "catName".
		String title = ((TextView) main.findViewById(R.id.titleCat1)).getText().toString();
		assertFalse(title.isEmpty());
		main.findViewById(R.id.catMoreDownloads1).performClick();
		assertEquals(title, shadowOf(main).getNextStartedActivity().getStringExtra("catName"));
		main.findViewById(R.id.rlcat).performClick();
		assertEquals(".drawer.Categorias 0/-1/0", category(main));
		main.findViewById(R.id.rlcatgames_bottom).performClick();
		assertEquals(".drawer.Categorias 2826/-1/1", category(main));
	}

	// Recently viewed apps show on Home, newest first; one without a title opens nothing; the last tile clears them; offline, Home opens without its loading overlay, also after a Home left while loading.
	@Test
	public void recentlyViewedShowAndClear() {
		Savedata.updateWarning = true;
		DBLastViewer db = new DBLastViewer(RuntimeEnvironment.getApplication());
		// Eight entries are saved in id order, and 4101 gets an empty title; newest first puts
		// 4108 at position 0 and 4101 at position 7, and the clearing tile makes nine.
		for (int id = 4101; id <= 4108; id++)
			db.save("" + id, id == 4101 ? "" : "App " + id, "Tools", "4", "");
		MainActivity main = startApp(null);
		HorizontalListView viewed = filled(main, R.id.lvlatestvieweds);
		assertEquals(View.VISIBLE, main.findViewById(R.id.lastVieweds).getVisibility());
		assertEquals(9, viewed.getAdapter().getCount());
		viewed.performItemClick(null, 0, 0);
		assertEquals("4108", shadowOf(main).getNextStartedActivity().getStringExtra("appId"));
		// Emptied so that the null check after the untitled tile cannot pick up an older intent.
		shadowOf(main).clearNextStartedActivities();
		viewed.performItemClick(null, 7, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		viewed.performItemClick(null, 8, 0);
		assertEquals(View.GONE, main.findViewById(R.id.lastVieweds).getVisibility());
		DrawerTest.shown(main, R.id.homeLayout);
		waitFor(() -> ((HorizontalListView) main.findViewById(R.id.lvlatestvieweds)).getAdapter() != null);
		// After clearing, the reopened Home lists one item and keeps the section hidden.
		assertEquals(1, ((HorizontalListView) main.findViewById(R.id.lvlatestvieweds)).getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.lastVieweds).getVisibility());
		// The executor is reset right after this show, so only this one Home opening loses its
		// tasks.
		ShadowPausedAsyncTask.overrideExecutor(r -> { }); // a Home left before its lists load
		DrawerTest.shown(main, R.id.homeLayout);
		ShadowPausedAsyncTask.overrideExecutor(null);
		// A null active network makes the device look offline for the next Home opening.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		DrawerTest.shown(main, R.id.homeLayout);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressHUD && d.isShowing()));
	}
}
