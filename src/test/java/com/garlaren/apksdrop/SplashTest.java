package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garlaren.apksdrop.drawer.Home;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;

public class SplashTest extends StoreTest {

	// Splash hands a notification's "displayView" and "xtra" on: the featured list of games opens over Home.
	@Test
	public void notificationExtrasOpenTheirScreen() {
		Savedata.updateWarning = true;
		Savedata.in = 0;
		MainActivity main = startApp(new Intent().putExtra("displayView", 2).putExtra("xtra", 1));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Home);
		Intent featured = shadowOf(main).getNextStartedActivity();
		assertEquals(main.getString(R.string.home_ultimas_destacadas), featured.getStringExtra("catName"));
		assertEquals("1. Bubble Pop Party", SearchTest.text(CategoriesTest.tab(CategoriesTest.open(featured), 3, 7), 1, R.id.raw_search_title));
	}

	// Splash decides the build from the version code: 1xx starts the lite build with the game lists only, 2xx the full one.
	@Test
	public void versionCodeChoosesLiteOrFull() {
		Savedata.updateWarning = true;
		Savedata.pro = 0;
		installVersion(105);
		MainActivity lite = startApp(null);
		assertEquals(lite.getString(R.string.app_name_lite), lite.getActionBar().getTitle().toString());
		for (int id : new int[] { R.id.lvlatestgame, R.id.lvlatestfeatured, R.id.lvfeaturedgames })
			HomeTest.filled(lite, id);
		assertNull(((HorizontalListView) lite.findViewById(R.id.lvlatestapp)).getAdapter());
		installVersion(205);
		MainActivity full = startApp(null);
		assertEquals(full.getString(R.string.app_name), full.getActionBar().getTitle().toString());
		HomeTest.filled(full, R.id.lvlatestapp);
	}
}
