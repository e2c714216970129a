/*
 * Hosts the user's app lists as swipeable tabs: a ViewPager filled by TabAdapter and labelled by a
 * PagerSlidingTabStrip. Up to three tabs are shown: downloads, installed and updatable apps; with
 * Splash.isLite only the downloads tab exists. flush rebuilds the adapter and jumps to the static
 * page chosen from the launching intent. It runs on create, on resume when the static refresh flag
 * is set, and from the refresh menu item. Selecting a tab sends analytics events.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.viewpagerindicator.PageIndicator;

public class AppsManager extends FragmentActivity {

	TabAdapter adapter;
	ViewPager pager;
	PageIndicator mIndicator;
	/**
	 * Static, so it is shared by all instances; set from the "page" extra in onCreate and
	 * reapplied by setPager on every flush.
	 */
	static public int page = 0;

	/**
	 * Read in onResume; while true, every resume rebuilds the tabs.
	 */
	public static boolean refresh = true;

	private Intent intent;

	PagerSlidingTabStrip tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		intent = getIntent();
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.my_apps_manager);

		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.drawer_myapps));
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		page = intent.getIntExtra("page", 0);

		// Positions 0 to 2 send their analytics events; any other position sends nothing.
		ViewPager.SimpleOnPageChangeListener ViewPagerListener = new ViewPager.SimpleOnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {

				super.onPageSelected(position);

				switch (position) {

				case 0:
					Splash.traceAnalytics("Gestor-Descargas");
					Splash.traceAnalytics("myApps", "descargadas");
					break;
				case 1:
					Splash.traceAnalytics("Gestor-Instaladas");
					Splash.traceAnalytics("myApps", "instaladas");
					break;
				case 2:
					Splash.traceAnalytics("Gestor-Actualizaciones");
					Splash.traceAnalytics("myApps", "actualizaciones");
					break;
				}

			}
		};

		tabs.setOnPageChangeListener(ViewPagerListener);

		flush();
	}

	@Override
	protected void onResume() {

		// onResume also follows onCreate, so with refresh set the first start flushes twice.
		if (refresh)
			flush();

		super.onResume();
	}

	public void flush() {
		// Each flush replaces the adapter and then reapplies the selected page.
		adapter = new TabAdapter(getSupportFragmentManager());
		// The tab strip takes its titles from the pager's adapter, so the adapter is set before
		// the strip is bound.
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);

		setPager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_refresh:
			flush();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Logs both codes, then leaves handling to the superclass.
		Log.d("Update", "Request code appsmanager " + requestCode);
		Log.d("Update", "Result code appsmanager " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

	}

	void setPager() {

		if (pager != null)
			pager.setCurrentItem(page);

	}

	/**
	 * Selects the first tab when the pager exists.
	 */
	void setAll() {
		if (pager != null)
			pager.setCurrentItem(0);
	}

	public class TabAdapter extends FragmentPagerAdapter {
		/**
		 * In lite mode only one title exists, and since PAGE_COUNT is taken from this array the
		 * pager shows only MyDownloads.
		 */
		private String titles[] = (Splash.isLite) ? new String[] { getResources().getString(R.string.drawer_myappsdownloaded) }
						: new String[] {
													getResources().getString(R.string.drawer_myappsdownloaded),
													getResources().getString(
															R.string.drawer_myappsinstalled),
													getResources().getString(
															R.string.drawer_myappsupdatables) };
		final int PAGE_COUNT = titles.length;

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment = new MyDownloads();
				break;
			case 1:
				fragment = new MyApps();
				break;
			case 2:
				fragment = new MyUpdates();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Renames a tab in place without changing the count; the position must be below the number
		 * of titles.
		 */
		public void setPageTitle(int position, String title) {
			titles[position] = title;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}
	}

	/**
	 * True when the application's flags include FLAG_SYSTEM, i.e. the app was installed as part of
	 * the system image.
	 */
	public static boolean isSystemPackage(PackageInfo pkgInfo) {

		return ((pkgInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) ? true
				: false;
	}

}
