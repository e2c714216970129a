/*
 * Robolectric tests for the categories screen Categorias, whose ViewPager holds a subcategory page
 * followed by app-list tabs. The helpers build the activity from an intent, switch the pager to a
 * position and drain the main looper, then find that page's fragment by the tag format
 * FragmentPagerAdapter uses, so views are read only after the switch has attached the fragment.
 * Row checks rely on SearchTest.filled and SearchTest.text, and the expected titles, counts and
 * ids are fixed values from the store's test data.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.drawer.Categorias;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CategoriesTest extends StoreTest {

	static Categorias open(Intent intent) {
		return Robolectric.buildActivity(Categorias.class, intent).setup().get();
	}

	static View page(Categorias c, int pos) {
		((ViewPager) c.findViewById(R.id.pager)).setCurrentItem(pos);
		// Running the main looper lets the pager create and attach the fragment for the new
		// position before view looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return view(c, pos);
	}

	static View view(Categorias c, int pos) {
		// The tag is "android:switcher:" plus the pager id and the position; if no fragment
		// carries it, getView is called on null and throws.
		return c.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView();
	}

	/**
	 * Opens tab pos and requires its app list to hold count rows.
	 */
	static ListView tab(Categorias c, int pos, int count) {
		return SearchTest.filled(page(c, pos), R.id.list, count);
	}

	// The drawer's categories show the subcategories, the tabs fill from the store and page on scroll, a subcategory opens its own screen, the search box and menu open Search.
	@Test
	public void categoryTabsFillPageAndOpen() {
		// The drawer and download tests set this to false when they expect the newer-version
		// prompt at startup, so true keeps that prompt out of this run.
		Savedata.updateWarning = true;
		MainActivity main = startApp(null);
		main.findViewById(R.id.categoriesLayout).performClick();
		// The categories row queues a Categorias intent; building from it keeps the extras the
		// drawer set, catId 0 per the drawer test.
		Categorias c = open(shadowOf(main).getNextStartedActivity());
		assertEquals(c.getString(R.string.drawer_cat), c.getActionBar().getTitle().toString());
		ListView subs = SearchTest.filled(page(c, 0), R.id.categorylist, 6);
		// Tab 1 holds 12 rows at first; after scrolling to the end the same tab must reach 22, the
		// next page of results appended.
		ListView all = tab(c, 1, 12);
		assertEquals("2. Torchlight", SearchTest.text(all, 2, R.id.raw_search_title));
		SearchTest.scrollToEnd(all);
		SearchTest.filled(page(c, 1), R.id.list, 22);
		assertEquals("1. PDF Reader Go", SearchTest.text(tab(c, 2, 12), 1, R.id.raw_search_title));
		assertEquals("2. Bubble Pop Party", SearchTest.text(tab(c, 3, 12), 2, R.id.raw_search_title));
		// getView builds the sixth subcategory row outside the ListView so it can be clicked even
		// if it is not laid out.
		subs.getAdapter().getView(5, null, subs).performClick();
		Intent games = shadowOf(c).getNextStartedActivity();
		// The three extras are joined into one string so one assertion reports all of them: catId
		// 2826, oldCatId 0, catName Games.
		assertEquals("2826 0 Games", games.getIntExtra("catId", -1) + " " + games.getIntExtra("oldCatId", -1) + " " + games.getStringExtra("catName"));
		EditText box = (EditText) c.findViewById(R.id.edt_search);
		box.setText("tools");
		// Sending IME_ACTION_SEARCH stands for the keyboard's search key.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(".Search tools", shadowOf(c).getNextStartedActivity().getComponent().getShortClassName() + " " + Savedata.search_keyword);
		shadowOf(c).clickMenuItem(R.id.action_search);
		assertEquals(".Search", shadowOf(c).getNextStartedActivity().getComponent().getShortClassName());
	}

	// A category with no subcategories says so and moves to its app list; the notice goes back; leaving it before it loads is fine.
	@Test
	public void categoryWithoutSubcategoriesShowsItsList() {
		// Savedata fields are static and outlive a test, so isGame is set before the screen reads
		// it.
		Savedata.isGame = 0;
		Intent messaging = new Intent(RuntimeEnvironment.getApplication(), Categorias.class).putExtra("catId", 2361).putExtra("catName", "Messaging");
		List<Runnable> loads = new ArrayList<>();
		// AsyncTask work is captured instead of run, so the first screen can be paused, stopped
		// and destroyed before any load finishes.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(Categorias.class, messaging).setup().pause().stop().destroy();
		// Resetting the executor lets the second screen's tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held loads now run and their results reach the destroyed activity; the test would
		// fail on any exception thrown there.
		loads.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		Categorias c = open(messaging);
		TextView empty = (TextView) view(c, 0).findViewById(R.id.empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(c.getString(R.string.no_subcategories), empty.getText().toString());
		// With no subcategories the pager has moved itself to the app-list tab at position 1.
		assertEquals(1, ((ViewPager) c.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2. Parlo Chat", SearchTest.text(tab(c, 1, 3), 2, R.id.raw_search_title));
		empty.performClick();
		assertTrue(c.isFinishing());
	}
}
