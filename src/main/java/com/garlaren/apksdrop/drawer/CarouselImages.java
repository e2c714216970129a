/*
 * Full-screen pager of images whose URLs, start page and title arrive in the launching Intent.
 * onCreate reads the extras, styles the action bar, installs a depth transition and a
 * swipe-down-to-close touch listener. flush then builds a TabAdapter with one CarouselItem
 * fragment per image, links the tab strip and jumps to the requested page. pager, tabs, adapter
 * and page are static, so setPager works without an instance.
 */
package com.garlaren.apksdrop.drawer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garlaren.apksdrop.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarouselImages extends FragmentActivity {

	private static Intent intent;
	static PagerSlidingTabStrip tabs;
	static ViewPager pager;
	static TabAdapter adapter;
	/**
	 * Index of the page shown first, read from the "page" extra with 0 as the default.
	 */
	public static int page = 0;
	private String title;
	/**
	 * Maps whose "url" entries give the images; replaced by the "images" extra in onCreate and
	 * must be non-null before flush builds the adapter.
	 */
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	/**
	 * Y position at the last ACTION_DOWN, used to measure a gesture's vertical travel.
	 */
	float mStartDragY = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Requested before setContentView, as window features require.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		page = intent.getIntExtra("page", 0);
		title = intent.getStringExtra("title");
		slist = (ArrayList<HashMap<String, String>>) intent
				.getSerializableExtra("images");
		setContentView(R.layout.carousel);
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView tv = (TextView) findViewById(titleId);
		if (tv != null)
			tv.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176,
				106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(title);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		// true reverses the drawing order, so the page on the left is drawn over the one on the
		// right as it slides away.
		pager.setPageTransformer(true, new DepthPageTransformer());
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				float y = event.getY();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					mStartDragY = y;

					break;
				}
				case MotionEvent.ACTION_UP: {
					float temp = y - mStartDragY;
					// a downward swipe of more than 100px closes the carousel
					if (temp > 100) {
						CarouselImages.this.finish();
					} else {
						mStartDragY = 0;
					}
					break;
				}

				}
				// Returning false leaves the event to the pager, so horizontal paging still works
				// alongside the swipe check.
				return false;
			}

		});
		flush();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public class TabAdapter extends FragmentPagerAdapter {
		/**
		 * The page count is fixed when the adapter is created.
		 */
		final int PAGE_COUNT = slist.size();

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Each page takes its URL from the "url" key of the matching map.
			String url = slist.get(position).get("url").toString();
			Log.d("carousel", url);
			return new CarouselItem(url);

		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Tab titles are the zero-based page index as text, e.g. "0" for the first image.
			return "" + position;
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

	}

	/**
	 * Needs pager and tabs assigned first; setPager runs last so the adapter already has pages
	 * when the start page is selected.
	 */
	public void flush() {

		adapter = new TabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		setPager();
	}

	static void setPager() {
		if (pager != null) {
			// E.g. a "page" extra of 2 opens on the third image.
			pager.setCurrentItem(page);
		}
	}

	/**
	 * url also goes in the arguments, from which the fragment manager's no-argument instance takes
	 * it when it recreates the screen.
	 */
	public static class CarouselItem extends Fragment {
		String url;

		public CarouselItem() {
		}

		public CarouselItem(String url) {
			this.url = url;
			Bundle args = new Bundle();
			args.putString("url", url);
			setArguments(args);
		}

		public View convertView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			url = getArguments().getString("url");
			convertView = inflater.inflate(R.layout.raw_screen, container,
					false);
			ViewHolderItem viewHolder = new ViewHolderItem();
			viewHolder.imagen = (ImageView) convertView
					.findViewById(R.id.raw_screen_img);
			convertView.setTag(viewHolder);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.zoomin)
					.showImageForEmptyUri(R.drawable.zoomin)
					.showImageOnFail(R.drawable.zoomin).cacheOnDisc().build();
			// The substring ".media" is removed from the URL before loading, and the zoomin
			// drawable is shown while loading, for empty URLs and on failure.
			imageLoader.displayImage(url.replace(".media", ""),
					viewHolder.imagen, options);
			return convertView;
		}

		class ViewHolderItem {
			ImageView imagen;

		}

	}

	/**
	 * Pages with a positive offset stay in place behind, fading and growing as they near the
	 * centre, while pages moving left slide normally; position is the page's offset from the
	 * centre, -1 one page left and 1 one page right.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				// Example: at position 0.5 the page has alpha 0.5, is shifted left by half its
				// width and is scaled to 0.75 + 0.25 * 0.5 = 0.875.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

}
