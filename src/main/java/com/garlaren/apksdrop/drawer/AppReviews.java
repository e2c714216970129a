/*
 * Shows the review page for one app: onCreate fills the rating summary, star counts and
 * proportional bars from values already held in Savedata, then starts a getReview task for page 1.
 * Each getReview downloads one page of reviews on a background thread into its own rows list, and
 * onPostExecute appends them to slist, rebuilds the adapter and stretches the list to its full
 * height. The list therefore scrolls inside the ScrollViewExt, which reports scrolling to
 * onScrollChanged. When the bottom is reached it increments page and starts the next task. The
 * page, isLoading and areListenScroll fields gate this loop between the UI thread and the tasks.
 */
package com.garlaren.apksdrop.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.ReviewAdapter;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.il.ScrollViewExt;
import com.garlaren.apksdrop.interfaces.ScrollViewListener;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppReviews extends FragmentActivity implements ScrollViewListener,
		View.OnClickListener {
	private ScrollViewExt container;
	/**
	 * Every review row loaded so far, across all pages, as string maps with the keys filled in
	 * doInBackground; cleared in onCreate and only appended to afterwards.
	 */
	ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	private String valid;
	private TextView r1, r2, r3, r4, r5;
	private TextView nReviews;
	private RatingBar rb;
	private TextView txtRating, txtRatings;
	private String error;
	String appId, totalReviews;
	/**
	 * Turned off once a page comes back with an empty array, after which scrolling to the bottom
	 * no longer requests more.
	 */
	boolean areListenScroll = true;
	/**
	 * One-based page number sent in the request URL; page 1 is the one that drops its first
	 * nOcultas reviews.
	 */
	int page = 1;
	/**
	 * Count of reviews left out: skipped from the first page and subtracted from the total shown
	 * in the header.
	 */
	int nOcultas = 3;
	private ListView lv;
	ReviewAdapter adp;
	private TextView txt;
	private Button btnAddReview, btnRuleReview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		appId = getIntent().getStringExtra("appId");
		int tempTotalReviews = 0;
		try {
			// For example an extra of "10" gives 7; a missing or non-numeric extra makes parseInt
			// throw, and the value stays 0.
			tempTotalReviews = Integer.parseInt(getIntent().getStringExtra("totalReviews")) - nOcultas;
		} catch (Exception e) {
		}

		// A total of zero or less is shown as an empty string, so "3" becomes 0 and then "".
		totalReviews = (tempTotalReviews <= 0) ? "" : tempTotalReviews + "";
		setContentView(R.layout.tab_reviews);

		container = (ScrollViewExt) findViewById(R.id.container);
		container.setScrollViewListener(this);
		lv = (ListView) findViewById(R.id.reviewlist);

		rb = (RatingBar) findViewById(R.id.rbAvg);

		try {
			// The add-review button appears only when this app's store id is listed in
			// AppInfo.myApps; if reading the id throws, the catch skips both buttons and leaves
			// btnRuleReview null.
			String packageName = Savedata.detailObj.getJSONObject(Key.Response).getString("idStore");
			if (Arrays.asList(AppInfo.myApps).contains(packageName)) {
				btnAddReview = (Button) findViewById(R.id.btnAddReview);
				btnAddReview.setVisibility(View.VISIBLE);
				btnAddReview.setOnClickListener(this);
			}

			btnRuleReview = (Button) findViewById(R.id.btnRuleReview);
			btnRuleReview.setVisibility(View.VISIBLE);
			btnRuleReview.setOnClickListener(this);
		} catch (Exception e) {
		}

		r1 = (TextView) findViewById(R.id.r11);
		r2 = (TextView) findViewById(R.id.r22);
		r3 = (TextView) findViewById(R.id.r33);
		r4 = (TextView) findViewById(R.id.r44);
		r5 = (TextView) findViewById(R.id.r55);
		r1.setText(Savedata.r1);
		r2.setText(Savedata.r2);
		r3.setText(Savedata.r3);
		r4.setText(Savedata.r4);
		r5.setText(Savedata.r5);

		TextView bar5=(TextView)findViewById(R.id.bar5);
		TextView bar4=(TextView)findViewById(R.id.bar4);
		TextView bar3=(TextView)findViewById(R.id.bar3);
		TextView bar2=(TextView)findViewById(R.id.bar2);
		TextView bar1=(TextView)findViewById(R.id.bar1);
		ViewGroup.LayoutParams param5=bar5.getLayoutParams();
		ViewGroup.LayoutParams param4=bar4.getLayoutParams();
		ViewGroup.LayoutParams param3=bar3.getLayoutParams();
		ViewGroup.LayoutParams param2=bar2.getLayoutParams();
		ViewGroup.LayoutParams param1=bar1.getLayoutParams();

		Integer biggest=0;

		try{
			// biggest ends as the largest of the five counts; if one fails to parse, it keeps the
			// largest of those before it, e.g. r1 "5" then r2 "x" leaves 5.
			biggest=Integer.parseInt(Savedata.r1);
			if(Integer.parseInt(Savedata.r2)>biggest)
				biggest=Integer.parseInt(Savedata.r2);
			if(Integer.parseInt(Savedata.r3)>biggest)
				biggest=Integer.parseInt(Savedata.r3);
			if(Integer.parseInt(Savedata.r4)>biggest)
				biggest=Integer.parseInt(Savedata.r4);
			if(Integer.parseInt(Savedata.r5)>biggest)
				biggest=Integer.parseInt(Savedata.r5);	

		}catch(Exception e){
			
		}

		if(biggest>0){
			// Bars are scaled so the largest star count fills offset pixels. For example,
			// densityDpi 240 gives offset 160, so a count equal to biggest is 160 px wide and half
			// of it is 80 px. A count that does not parse leaves its bar and the ones after it at
			// zero width.
			double offset=Splash.metrics.densityDpi/1.5;

			try{
				param5.width=(int)(offset*Integer.parseInt(Savedata.r5)/biggest);
				param4.width=(int)(offset*Integer.parseInt(Savedata.r4)/biggest);
				param3.width=(int)(offset*Integer.parseInt(Savedata.r3)/biggest);
				param2.width=(int)(offset*Integer.parseInt(Savedata.r2)/biggest);
				param1.width=(int)(offset*Integer.parseInt(Savedata.r1)/biggest);
			}catch(NumberFormatException e){}

		}else{

			// Reached when the largest parsed count is zero or r1 itself does not parse, so every
			// bar is collapsed.
			param5.width=0;
			param4.width=0;
			param3.width=0;
			param2.width=0;
			param1.width=0;

		}

		rb.setRating(Float.parseFloat(Savedata.Avg));
		txt = (TextView) findViewById(R.id.txtRuleReview);
		txtRating = (TextView) findViewById(R.id.txtRating);
		txtRating.setText(Savedata.Avg);
		txtRatings = (TextView) findViewById(R.id.txtRatings);
		int nRatings = 0;
		try{
			nRatings = Integer.parseInt(Savedata.nRatings);
		}catch (NumberFormatException e){}
		
		// The ratings label keeps its layout text unless the count parses to a positive number.
		if (nRatings>0 && Savedata.nRatings != null)
			txtRatings.setText(Savedata.nRatings);

		nReviews = (TextView) findViewById(R.id.nReviews);
		// The total may be the empty string, which leaves the placeholder replaced by nothing.
		nReviews.setText(this.getResources().getString(R.string.app_review_n).replace("%d", totalReviews));
		slist.clear();
		new getReview().execute();

		Splash.traceAnalytics("Programas-opiniones:" + Savedata.AppName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Looks up the platform action bar title view by resource name; when it is not found the
		// white text color is simply not applied.
		int titleId = getResources().getIdentifier("action_bar_title",
				"id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(Savedata.AppName);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home closes this screen; the item still goes on to the superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Measures each adapter row unconstrained and sets the list's height to their sum, so the
	 * whole list lays out inside the outer scroll view. Each row adds its height, the divider and
	 * 40 extra pixels: three 100 px rows with a 2 px divider give 3 × 142 = 426. A null list or
	 * adapter returns without change, and an empty adapter gives height 0.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int count = listAdapter.getCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight()
						+ listView.getDividerHeight() + 40;
			}
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		if (v == btnAddReview) {
			// With no saved token the user is sent to Myaccount first; otherwise Review opens for
			// this appId.
			String token = Constant.getSharedData(AppReviews.this, "token", "");
			if (token.equalsIgnoreCase("")) {
				Intent i = new Intent(AppReviews.this, Myaccount.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			} else {
				Intent i = new Intent(AppReviews.this, Review.class);
				i.putExtra("appId", appId);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

				Splash.traceAnalytics("info", "opinar");
			}
		} else if (v == btnRuleReview) {
			// Each press toggles the rules text between visible and gone.
			txt.setVisibility((txt.getVisibility() == View.VISIBLE) ? View.GONE: View.VISIBLE);
		}

	}

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
		// diff is how far the last child's bottom lies below the visible bottom edge. For example,
		// a bottom of 2000, height 800 and scrollY 1200 give 0, meaning the end is reached.
		View view = scrollView.getChildAt(scrollView.getChildCount()-1);
		int diff = (view.getBottom()-(scrollView.getHeight()+scrollView.getScrollY()));

		// isLoading stops a second request while one page is in flight; onPostExecute clears it.
		if(diff == 0 && areListenScroll && !isLoading){
			isLoading = true;
			page++;
			Splash.traceAnalytics("buscador", "pag" + page);
			new getReview().execute();
		}

	}

	boolean isLoading = false;

	/**
	 * Loads one page of reviews for appId; it reads page when it runs, so the caller must set page
	 * before execute.
	 */
	class getReview extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		// This page's rows, added to slist on the UI thread in onPostExecute.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it.
			mProgressHUD = ProgressHUD.show(AppReviews.this, "", true, false, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The request URL combines the CDN base, language, the saved store (default
			// Splash.default_store), appId, the key and the page number.
			String AppReview = Constant.BaseUrlCDN + Savedata.lang + "/" + Constant.getSharedData(AppReviews.this, "Store", Splash.default_store) + "/software/" + appId +"/reviews.json/key=" + Constant.getKey() + "/" + page;
			JSONObject jo;

			try {
				jo = new GetRequest().getResponse(AppReview);
				if (jo != null) {

					valid = jo.getString(Key.Valid);

					if (valid.equalsIgnoreCase(Key.Sucess)) {
						JSONArray ja = jo.getJSONArray(Key.Response);
						// An empty page is taken as the end of the list and turns off scroll
						// paging.
						if (ja.length() == 0)
							areListenScroll = false;
						else {

							// the first nOcultas reviews of the first page are skipped
							for (int i = (page == 1) ? nOcultas : 0; i < ja.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();

								JSONObject inObj = ja.getJSONObject(i);

								// A missing required field throws JSONException and ends parsing
								// of the page; rows already built still reach onPostExecute.
								map.put("user", inObj.getString("user"));
								map.put("img", inObj.getString("img"));
								map.put("rating", inObj.getString("rating"));
								map.put("title", inObj.getString("title").trim());
								String rev = inObj.getString("review").trim();
								map.put("review", rev);
								map.put("date", inObj.getString("date"));
								map.put("pros", inObj.getString("pros").trim());
								map.put("con", inObj.getString("con").trim());
								// Sub-ratings are optional. Each is stored only when it parses to
								// a positive number, and the "reliability" value is stored as
								// ratings_reliable. A missing "ratings" object, or a missing key,
								// skips the remaining sub-ratings without losing the row.
								try {
									JSONObject ratings = inObj.getJSONObject("ratings");

									int expectations = 0;
									try{
										expectations=Integer.parseInt(ratings.getString("expectations").trim());
									}catch(NumberFormatException e){}
									if(expectations>0)
										map.put("ratings_expectations", expectations + "");

									int use = 0;
									try{
										use=Integer.parseInt(ratings.getString("use").trim());
									}catch(NumberFormatException e){}
									if(use>0)
										map.put("ratings_use", use + "");

									int recommend = 0;
									try{
										recommend=Integer.parseInt(ratings.getString("recommend").trim());
									}catch(NumberFormatException e){}
									if(recommend>0)
										map.put("ratings_recommend", recommend + "");

									int operation = 0;
									try{
										operation=Integer.parseInt(ratings.getString("operation").trim());
									}catch(NumberFormatException e){}
									if(operation>0)
										map.put("ratings_operation", operation + "");


									int reliable = 0;
									try{
										reliable=Integer.parseInt(ratings.getString("reliability").trim());
									}catch(NumberFormatException e){}
									if(reliable>0)
										map.put("ratings_reliable", reliable + "");


									int speed = 0;
									try{
										speed=Integer.parseInt(ratings.getString("speed").trim());
									}catch(NumberFormatException e){}
									if(speed>0)
										map.put("ratings_speed", speed + "");

									int superiority = 0;
									try{
										superiority=Integer.parseInt(ratings.getString("superiority").trim());
									}catch(NumberFormatException e){}
									if(superiority>0)
										map.put("ratings_superiority", superiority + "");

									int functionality = 0;
									try{
										functionality=Integer.parseInt(ratings.getString("functionality").trim());
									}catch(NumberFormatException e){}
									if(functionality>0)
										map.put("ratings_functionality", functionality + "");
								} catch (Exception e ){
								}



								// Reviews with empty text are dropped, although their map was
								// built.
								if(!rev.equalsIgnoreCase(""))
									rows.add(map);
							}
						}

					} else {
						// The server's error text is kept in error; no rows are added for this
						// page.
						error = jo.getString(Key.Error);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Splash.traceAnalytics("Programas-opiniones");

			// Rows join slist on the UI thread; the adapter is recreated over the whole list each
			// page and the height is measured again.
			slist.addAll(rows);
			adp = new ReviewAdapter(AppReviews.this, slist, true);
			lv.setAdapter(adp);
			AppReviews.setListViewHeightBasedOnChildren(lv);
			adp.notifyDataSetChanged();

			super.onPostExecute(result);
			if(this.mProgressHUD!=null)
				try{
					this.mProgressHUD.dismiss();	
				}catch(Exception e){

				}
			// Clearing the flag lets the next scroll to the bottom load another page.
			isLoading = false;
		}
	}
}
