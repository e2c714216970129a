/*
 * Builds the home screen as a fragment: a vertical page of horizontal app strips, each filled by
 * its own AsyncTask that posts to a JSON endpoint, parses the reply into a list of maps and hands
 * it to a LatestAppAdapter. onCreateView inflates the layout, wires the views in initComp, starts
 * the local last-viewed loader and calls fullfillLists. fullfillLists launches the network
 * loaders, then blocks further reloads until a 30-minute timer clears doFullFillLists; later
 * reload attempts come from onResume and from scrolling back to the top. Clicks write navigation
 * state into static Savedata fields before opening Categorias, AppInfo or Search, and onDestroy
 * cancels each task that was started.
 */
package com.garlaren.apksdrop.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Search;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.LatestAppAdapter;
import com.garlaren.apksdrop.constant.ClearableEditText;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.database.DBLastViewer;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets one onClick serve the category rows, the app-of-the-day
 * views and every "more" button that initComp registers with this.
 */
public class Home extends Fragment implements View.OnClickListener {

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, so the network strips are refetched at most once per 30
	 * minutes; the value is read each time fullfillLists starts a new CountDownTimer.
	 */
	static private int updateFrequency = 1000 * 60 * 30;//in milliseconds
	RelativeLayout rl, catgames, rl_bottom, catgames_bottom, app;
	private ImageView appIcon;
	/**
	 * Button names do not all match their targets: btnLastFeatures opens the top games list and
	 * btnMoreFeatures opens featured apps; onClick is the authority.
	 */
	private Button appSubmit, btnLastApps, btnLastGames, btnTopFree,
			btnLastFeatures, btnMoreFeatures, btnmoreFeatureGames,
			btnCatMoreDownloads1, btnCatMoreDownloads2, btnCatMoreDownloads3;
	private String valid;
	/**
	 * Each list view is filled by exactly one loader, and names again differ: lvLatestfeatured
	 * receives TopGames results, lvFeatureGames receives LatestFeaturedGames and lvlatestvieweds
	 * receives the local LastVieweds rows.
	 */
	private HorizontalListView lvLatestapp, lvTopfree, lvFeaturedapp,
			lvFeatureGames, lvLatestgame, lvLatestfeatured, lvlatestvieweds,
			lvCatMoreDownloads1, lvCatMoreDownloads2, lvCatMoreDownloads3;
	private TextView tvappname, tvappcat, titleCat1, titleCat2, titleCat3;
	String Name, Cat, Icon, Url;
	LatestApps latestApps;
	LatestGames latestGames;
	LatestFeatured latestFeatured;
	/**
	 * The three CategoryList tasks share one class and differ only in category id and the section,
	 * list and title views passed in.
	 */
	CategoryList categoryList1, categoryList2, categoryList3;
	LatestFeaturedGames latestFeaturedGames;
	ProgressHUD mProgressHUD;
	Bitmap bmp;
	TopGames topGames;
	TopFree topFree;
	RelativeLayout appday, lastVieweds, msgLite;
	/**
	 * The section containers are only ever switched to VISIBLE by a loader whose response array is
	 * non-empty; extraSection7 to extraSection9 hold the three category strips.
	 */
	RelativeLayout latestAppsSection, latestGamesSection, topFreeSection, topGamesSection, featuredAppsSection,
		featuredGamesSection, extraSection7,extraSection8,extraSection9;
	LinearLayout llhome;
	LastVieweds lastViewed;
	private ScrollView scrollView;
	/**
	 * firstScroll makes the scroll listener ignore the first time it sees the page at the top;
	 * doFullFillLists gates fullfillLists and is reset to true only by countDown.
	 */
	private boolean firstScroll = true, doFullFillLists = true;
	private CountDownTimer countDown;
	
	private ClearableEditText edSearch;
	/**
	 * Passed to Constant.createNativeAds from onCreateView, and only when a connection is present.
	 */
	int[] nativeAdViews = { R.id.adView};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The HUD is dismissed in LatestGames.onPostExecute, the one list loader that runs in both
		// lite and full mode, or by fullfillLists when offline. Cancelling it does nothing else.
		mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		
		// Keeps the keyboard closed when the page opens, even though the search field is an
		// editable view on this layout.
		getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   

		View v = inflater.inflate(R.layout.home, container, false);
		// Splash.isLite selects between the lite and full app name for the action bar title.
		getActivity().getActionBar().setTitle(getResources().getString(Splash.isLite?R.string.app_name_lite:R.string.app_name));
		initComp(v);
		
		// The last-viewed strip reads the local database, so it is started before and
		// independently of the connectivity check that gates the network loaders.
		lastViewed=new LastVieweds();
		lastViewed.execute();

		// Marks the host intent so the onResume that follows creation skips a second
		// fullfillLists; onResume clears the mark, so later resumes try to reload, still subject
		// to the 30-minute gate.
		getActivity().getIntent().setAction("Already created");
		fullfillLists();
		
		// Ads are only requested when online; offline, the ad views keep whatever the layout gives
		// them.
		if (Constant.isConnected(getActivity()))
			Constant.createNativeAds(v, nativeAdViews);

		return v;
	}
	
	/**
	 * Starts all network list loaders, at most once per updateFrequency. Lite mode skips latest
	 * apps, top free and featured apps. Offline, it dismisses the HUD, shows the error and leaves
	 * doFullFillLists true, so the next call tries again.
	 */
	private void fullfillLists(){
		if(doFullFillLists){
			if(Constant.isConnected(getActivity())) {
				// Lite mode also skips the three category strips, not only the three loaders named
				// in the method comment.
				if(!Splash.isLite){
					latestApps = new LatestApps();
					latestApps.execute();
					topFree = new TopFree();
					topFree.execute();
					latestFeatured = new LatestFeatured();
					latestFeatured.execute();
					// The category ids 2360, 2440 and 3566 are repeated in onClick for the
					// matching "more downloads" buttons; the two places must change together or
					// the button opens a different category from the strip.
					categoryList1 = new CategoryList(2360, extraSection7, lvCatMoreDownloads1, titleCat1);
					categoryList1.execute();
					categoryList2 = new CategoryList(2440, extraSection8, lvCatMoreDownloads2, titleCat2);
					categoryList2.execute();
					categoryList3 = new CategoryList(3566, extraSection9, lvCatMoreDownloads3, titleCat3);
					categoryList3.execute();
				}
				// These three run in both modes; LatestGames is the one that dismisses the
				// progress HUD.
				latestGames = new LatestGames();
				latestGames.execute();
				topGames = new TopGames();
				topGames.execute();
				latestFeaturedGames = new LatestFeaturedGames();
				latestFeaturedGames.execute();
				
				// The page container becomes visible only on the online path, after the loaders
				// have been started.
				llhome.setVisibility(View.VISIBLE);
				
				Splash.traceAnalytics("Home", 5, 4);
				// Cleared before the timer starts so that any scroll or resume call during the
				// next 30 minutes returns without starting duplicate tasks.
				doFullFillLists = false;
				
				// allow the lists to be reloaded once the update period has passed
				countDown = new CountDownTimer(updateFrequency, 1000) {
				    public void onTick(long millisUntilFinished) {
				    }
				    public void onFinish() {
				    	doFullFillLists = true;
				    }
				}.start();

			}else{
				// LatestGames never runs on this path, so the HUD must be closed here or it would
				// stay on screen.
				mProgressHUD.dismiss();
				Constant.errorNoInternet(getActivity());
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	private void initComp(View v) {
		scrollView = (ScrollView) v.findViewById(R.id.scrollView);
		// The listener fires on every scroll change, but only a scroll position of 0 counts.
		// Example: the first top-of-page event only clears firstScroll; after that, each time the
		// user scrolls down and back to the top, fullfillLists is called and returns at once
		// unless the timer has expired.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
	        public void onScrollChanged() {
	        	if(scrollView != null && scrollView.getScrollY() == 0){
	        		if(!firstScroll) fullfillLists();
	        		firstScroll = false;
	        	}
	        }
	});
		llhome = (LinearLayout)v.findViewById(R.id.llhome);
		
		// Layout ids a1 to a9 map, in order, to latest apps, latest games, top free, top games,
		// featured apps, featured games and the three category sections.
		latestAppsSection = (RelativeLayout)v.findViewById(R.id.a1);
		latestGamesSection = (RelativeLayout)v.findViewById(R.id.a2);
		topFreeSection = (RelativeLayout)v.findViewById(R.id.a3);
		topGamesSection = (RelativeLayout)v.findViewById(R.id.a4);
		featuredAppsSection = (RelativeLayout)v.findViewById(R.id.a5);
		featuredGamesSection = (RelativeLayout)v.findViewById(R.id.a6);
		extraSection7 = (RelativeLayout)v.findViewById(R.id.a7);
		extraSection8 = (RelativeLayout)v.findViewById(R.id.a8);
		extraSection9 = (RelativeLayout)v.findViewById(R.id.a9);

		appday = (RelativeLayout) v.findViewById(R.id.appofdayimg1);
		lastVieweds = (RelativeLayout) v.findViewById(R.id.lastVieweds);
		tvappname = (TextView) v.findViewById(R.id.appname);
		tvappcat = (TextView) v.findViewById(R.id.appCat);
		appIcon = (ImageView) v.findViewById(R.id.appofdayimg);
		
		rl = (RelativeLayout) v.findViewById(R.id.rlcat);
		// Every clickable view is registered with this fragment, and onClick tells them apart by
		// reference comparison.
		rl.setOnClickListener(this);
		
		catgames = (RelativeLayout) v.findViewById(R.id.rlcatgames);
		catgames.setOnClickListener(this);
		
		rl_bottom = (RelativeLayout) v.findViewById(R.id.rlcat_bottom);
		rl_bottom.setOnClickListener(this);
		
		catgames_bottom = (RelativeLayout) v.findViewById(R.id.rlcatgames_bottom);
		catgames_bottom.setOnClickListener(this);
		
		app = (RelativeLayout) v.findViewById(R.id.applay);
		app.setOnClickListener(this);
		appSubmit = (Button) v.findViewById(R.id.appofdaybtn);
		appSubmit.setOnClickListener(this);
		btnLastApps = (Button)v.findViewById(R.id.moreLastApps);
		btnLastApps.setOnClickListener(this);
		btnLastGames = (Button)v.findViewById(R.id.moreLastGames);
		btnLastGames.setOnClickListener(this);
		btnTopFree = (Button)v.findViewById(R.id.moreTopFree);
		btnTopFree.setOnClickListener(this);
		btnLastFeatures = (Button)v.findViewById(R.id.moreLastFeatures);
		btnLastFeatures.setOnClickListener(this);
		btnMoreFeatures = (Button)v.findViewById(R.id.moreFeaturedApps);
		btnMoreFeatures.setOnClickListener(this);
		btnmoreFeatureGames = (Button)v.findViewById(R.id.moreFeaturedGames);
		btnmoreFeatureGames.setOnClickListener(this);
		btnCatMoreDownloads1 = (Button)v.findViewById(R.id.catMoreDownloads1);
		btnCatMoreDownloads1.setOnClickListener(this);
		btnCatMoreDownloads2 = (Button)v.findViewById(R.id.catMoreDownloads2);
		btnCatMoreDownloads2.setOnClickListener(this);
		btnCatMoreDownloads3 = (Button)v.findViewById(R.id.catMoreDownloads3);
		btnCatMoreDownloads3.setOnClickListener(this);
	

	    edSearch = (ClearableEditText) v.findViewById(R.id.edSearchHome);
	    String searchHint = getResources().getString(R.string.search_text);
	    edSearch.setHint(searchHint);
  	    
		lvlatestvieweds = (HorizontalListView) v
				.findViewById(R.id.lvlatestvieweds);

		lvLatestgame = (HorizontalListView) v.findViewById(R.id.lvlatestgame);
		lvLatestfeatured = (HorizontalListView) v
				.findViewById(R.id.lvlatestfeatured);

		lvLatestapp = (HorizontalListView) v.findViewById(R.id.lvlatestapp);
		lvTopfree = (HorizontalListView) v.findViewById(R.id.lvtopfree);

		lvFeaturedapp = (HorizontalListView) v
				.findViewById(R.id.lvfeaturedapp);
		lvFeatureGames = (HorizontalListView) v
				.findViewById(R.id.lvfeaturedgames);

		lvCatMoreDownloads1 = (HorizontalListView) v.findViewById(R.id.lvCatMoreDownloads1);
		titleCat1= (TextView) v.findViewById(R.id.titleCat1);
		
		lvCatMoreDownloads2 = (HorizontalListView) v.findViewById(R.id.lvCatMoreDownloads2);
		titleCat2= (TextView) v.findViewById(R.id.titleCat2);
		
		lvCatMoreDownloads3 = (HorizontalListView) v.findViewById(R.id.lvCatMoreDownloads3);
		titleCat3= (TextView) v.findViewById(R.id.titleCat3);
			

		// Set again in onResume, so the value holds 1 whenever this screen is showing.
		Savedata.from2 = 1;
		
		// Only the keyboard's search action is handled; returning false for any other action
		// leaves it to the default behaviour.
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            performSearch();
		            handled = true;
		        }
		        return handled;
		    }

		    // Hides the keyboard, then passes the query to Search through the static
		    // Savedata.search_keyword rather than the intent. Empty text still overwrites the
		    // keyword with "" but opens nothing; text of only spaces is not equal to "" and does
		    // open Search.
		    private void performSearch() {		    						    	
		    	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0); 
		    	Savedata.search_keyword = edSearch.getText().toString();
		    	
		    	if(!Savedata.search_keyword.equalsIgnoreCase("")){
		    		Intent i = new Intent(getActivity(), Search.class);
		    		// Started for a result with request code 0 so that returning lands in
		    		// onActivityResult, which rebuilds the last-viewed strip.
		    		startActivityForResult(i, 0);
		    	}
		    }
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("apksdrop",
				"Request code home "
						+ requestCode);
		Log.d("apksdrop",
				"Result code home"
						+ resultCode);
		// An AsyncTask can execute only once, so a fresh LastVieweds is created on every return;
		// the field keeps only the newest task, which is the one onDestroy cancels.
		lastViewed=new LastVieweds();
		lastViewed.execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the branches that delegate to a helper such as lastApps, because those
		// helpers start their own activity.
		Intent i = null;
		if (v == btnLastApps) {
			// Category_id 0, from1 2 and an isGame value are written before each helper call; the
			// helper then writes isGame itself.
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Splash.traceAnalytics("Home", "ultimasApps", "boton");
			lastApps();
		} else if (v == btnLastGames) {		
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 1;
			Splash.traceAnalytics("Home", "ultimosJuegos", "boton");
			lastGames();
		} else if (v == btnTopFree) {	
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Splash.traceAnalytics("Home", "topDescargas", "boton");
			topApps();
		} else if (v == btnLastFeatures) {
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 1;
			Splash.traceAnalytics("Home", "topJuegos", "boton");
			topGames();
		} else if (v == btnMoreFeatures) {
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Splash.traceAnalytics("Home", "UltimasDestacadas", "boton");
			lastFeatured();
		} else if (v == btnmoreFeatureGames) {
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame = 1;
			Splash.traceAnalytics("Home", "JuegosDestacados", "boton");
			// lastFeatured(1) leaves Savedata.isGame at 1, so the featured list opens for games
			// only.
			lastFeatured(1);

		} else if (v == app || v == appSubmit) {
			i = new Intent(getActivity(), AppInfo.class);
			i.putExtra("appId", Savedata.AppOfDayId);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currentDateandTime = sdf.format(new Date());
			Splash.traceAnalytics("Home", "appDia", currentDateandTime);
		} else if (v == appSubmit) {
			Uri uri = Uri.parse(Url);
			i = new Intent(Intent.ACTION_VIEW, uri);
		} else if (v == rl || v == rl_bottom ) {
			if(v == rl)
				Splash.traceAnalytics("Home", "verApps");
			else
				Splash.traceAnalytics("Home", "verApps_abajo");
			
			Savedata.from1 = 0;
			Savedata.Category_id = 0;
			Savedata.isGame = 0;
			i = new Intent(getActivity(), Categorias.class);
			i.putExtra("catId", 0);
		} else if (v == catgames || v == catgames_bottom ) {
			if(v == catgames)
				Splash.traceAnalytics("Home", "verJuegos");
			else
				Splash.traceAnalytics("Home", "verJuegos_abajo");
			
			Savedata.from1 = 2;
			Savedata.Category_id = 2826;
			Savedata.isGame = 1;
			i = new Intent(getActivity(), Categorias.class);
			i.putExtra("catId", 2826);
		} else if (v == btnCatMoreDownloads1) {
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Savedata.Category_id = 2360;
			Savedata.CatName = titleCat1.getText().toString();
			Splash.traceAnalytics("Home", Savedata.CatName, "boton");
			i = new Intent(getActivity(), Categorias.class);
			i.putExtra("catId", Savedata.Category_id);
			i.putExtra("tab", 1);
			i.putExtra("catName", Savedata.CatName);

		} else if (v == btnCatMoreDownloads2) {
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Savedata.Category_id = 2440;
			Savedata.CatName = titleCat2.getText().toString();
			Splash.traceAnalytics("Home", Savedata.CatName, "boton");
			i = new Intent(getActivity(), Categorias.class);
			i.putExtra("catId", Savedata.Category_id);
			i.putExtra("tab", 1);
			i.putExtra("catName", Savedata.CatName);
		} else if (v == btnCatMoreDownloads3) {
			Savedata.from1 = 2;
			Savedata.isGame = 0;
			Savedata.Category_id = 3566;
			Savedata.CatName = titleCat3.getText().toString();						
			Splash.traceAnalytics("Home", Savedata.CatName, "boton");
			i = new Intent(getActivity(), Categorias.class);
			i.putExtra("catId", Savedata.Category_id);
			i.putExtra("tab", 1);
			i.putExtra("catName", Savedata.CatName);
		} 
		
				
		// Only branches that built an intent start an activity here; helper branches have already
		// started theirs.
		if (i != null)
			startActivity(i);

	}

	/**
	 * On first show this runs after onCreateView, and the "Already created" mark stops it from
	 * starting the loaders a second time.
	 */
	public void onResume() {
		Savedata.from2 = 1;
		String action = getActivity().getIntent().getAction();
		if (Constant.isConnected(getActivity())) {

			Locale current = getResources().getConfiguration().locale;
			Log.e("Locale", current.toString());
			// Keeps the first two characters of the locale string, for example "es_ES" gives "es";
			// codes not listed in Constant.langs fall back to "en" for the request URLs.
			String locale=((current+"").substring(0, 2));
			if(Arrays.asList(Constant.langs).contains(locale)){
			
				Savedata.lang =locale;
			}else{
				Savedata.lang ="en";
				
			}
			Log.e("Locale", ""+locale);
			// Consumes the one-time mark; any later resume reaches fullfillLists, which still
			// returns early until the timer has reset its flag.
			if (action != null && action.equals("Already created")) {
				getActivity().getIntent().setAction(null);
			}else{
				fullfillLists();
			}
			

		} else {
			// Offline, Savedata.lang is left unchanged and no reload is tried.
			Constant.errorNoInternet(getActivity());
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Any task may still be null if it never started, because of lite mode or no connection.
		if (latestApps != null)
			latestApps.cancel(true);
		if (latestGames != null)
			latestGames.cancel(true);
		if (topGames != null)
			topGames.cancel(true);
		if (latestFeatured != null)
			latestFeatured.cancel(true);
		if (topFree != null)
			topFree.cancel(true);
		if (latestFeaturedGames != null)
			latestFeaturedGames.cancel(true);
		if (categoryList1 != null)
			categoryList1.cancel(true);
		if (categoryList2 != null)
			categoryList2.cancel(true);
		if (categoryList3 != null)
			categoryList3.cancel(true);
		if (lastViewed != null)
			lastViewed.cancel(true);
		// A cancelled LatestGames no longer dismisses the overlay, so it goes here.
		if (mProgressHUD != null) {
			try {
				mProgressHUD.dismiss();
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports CONNECTED; both remaining
	 * paths return false, so the result is simply whether one of the two is connected.
	 */
	public final boolean isInternetOn() {

        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
  
        if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) {
  
            return true;
  
        } else if ( connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.DISCONNECTED &&
                connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED  ) {
  
            return false;
        }
  
        return false;
    }  

	/**
	 * Loads the nine newest non-game apps from appsNew.json into lvLatestapp; the trailing
	 * placeholder row opens the full latest-apps list.
	 */
	class LatestApps extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
		 * runs on the UI thread afterwards; the click listener also reads it later.
		 */
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// Page 1 with nine results; the filters value is sent with its leading "&" as the
			// parameter text.
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
			pair.add(new BasicNameValuePair("filters","&type=nogames"));
			// URL layout: BaseUrl + lang + "/" + store + "/category/0/appsNew.json/key=" + key.
			// The store comes from shared data "Store" and falls back to Splash.default_store.
			String Allapi = Constant.BaseUrl + Savedata.lang +"/"+Constant.getSharedData(getActivity(), "Store", Splash.default_store) + "/category/0/appsNew.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				// A null response leaves valid null, so onPostExecute neither shows the section
				// nor sets an adapter.
				if (jo != null) {
					// getString throws JSONException when the key is absent, ending the parse in
					// the outer catch with valid still null.
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							// The loop runs one step past the array to append a placeholder.
							// Example: nine results, two carrying "campaign", give seven app rows
							// plus the placeholder, eight entries in all, and a click on position
							// 7 opens the full list.
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										// org.json getString throws when the key is missing, so
										// the catch block is the path for ordinary apps; entries
										// that have a "campaign" value leave the map empty.
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										// A missing id, title or other field throws out of this
										// catch into the outer one, stopping the loop; rows
										// already added remain, but no placeholder is appended.
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									// The placeholder has empty strings and an integer rating of
									// 0, and it is the entry the click handler treats as the
									// "more" option.
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								// Dropping empty maps means campaign entries take no position in
								// the strip.
								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			// Visibility depends on the raw array length, not on the parsed list, so a reply made
			// only of campaign entries still shows the section with just the placeholder.
			if(jsonArray != null && jsonArray.length()>0)
			latestAppsSection.setVisibility(View.VISIBLE);
		
			// On any failure no adapter is set, so the strip keeps whatever it showed before.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);
				lvLatestapp.setAdapter(adp);

				lvLatestapp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The last position is always the placeholder: it sets from1 3 and opens
						// latest apps through lastApps.
						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home", "ultimasApps", "app");
							Savedata.from1 = 3;
							Savedata.isGame = 0;
							Savedata.Category_id = 0;
							lastApps();
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							// The id was stored as an Integer by getInt, so toString gives its
							// decimal text for AppInfo.
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}

					}
				});

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads nine recommended items of any type from popular.json into lvFeaturedapp; the
	 * placeholder opens featured apps with isGame 2 via lastFeatured().
	 */
	class LatestFeatured extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
			// Differs from LatestFeaturedGames only in type=all instead of type=games.
			pair.add(new BasicNameValuePair("filters","&appsType=recommended&type=all"));
			
			String Allapi = Constant.BaseUrl + Savedata.lang +"/"+Constant.getSharedData(getActivity(), "Store", Splash.default_store) + "/category/0/popular.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			if(jsonArray != null && jsonArray.length()>0)
			featuredAppsSection.setVisibility(View.VISIBLE);
		
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				lvFeaturedapp.setAdapter(adp);

				lvFeaturedapp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home", "UltimasDestacadas",
									"app");
							// from1 is 5 here, as in the featured games, top games and category
							// strips.
							Savedata.from1 = 5;
							Savedata.isGame = 0;
							Savedata.Category_id = 0;
							lastFeatured();
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}
					}
				});

			}super.onPostExecute(result);
		}
	}

	/**
	 * Loads nine recommended games from popular.json into lvFeatureGames; the placeholder opens
	 * the featured list restricted to games through lastFeatured(1).
	 */
	class LatestFeaturedGames extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
			pair.add(new BasicNameValuePair("filters", "&appsType=recommended&type=games"));
	           
			String Allapi = Constant.BaseUrl + Savedata.lang +"/"+Constant.getSharedData(getActivity(), "Store", Splash.default_store) + "/category/0/popular.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			if(jsonArray != null && jsonArray.length()>0)
			featuredGamesSection.setVisibility(View.VISIBLE);
			
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				lvFeatureGames.setAdapter(adp);

				lvFeatureGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home",
									"JuegosDestacados", "app");
							Savedata.from1 = 5;
							Savedata.isGame = 1;
							Savedata.Category_id = 0;
							lastFeatured(1);
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}

					}
				});

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the nine newest games from appsNew.json into lvLatestgame and, being the one network
	 * loader run in lite mode too, closes the progress HUD when it finishes.
	 */
	class LatestGames extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
		    pair.add(new BasicNameValuePair("filters","&type=games"));
	          
			String Allapi = Constant.BaseUrl+ Savedata.lang +"/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store) 
					+ "/category/0/appsNew.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			// latestGamesSection is null-checked here, which none of the other loaders do for
			// their sections.
			if(latestGamesSection != null){
				if(jsonArray != null && jsonArray.length()>0)
					latestGamesSection.setVisibility(View.VISIBLE);
			}
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				lvLatestgame.setAdapter(adp);

				lvLatestgame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home", "ultimosJuegos", "app");
							Savedata.isGame = 1;// 0 for apps 1 for games
							// from1 6 is used only by this strip's placeholder click.
							Savedata.from1 = 6;
							Savedata.Category_id = 0;
							lastGames();
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}

					}
				});

			}
			// The HUD is closed whether the request succeeded or not, so a failed load still
			// clears the overlay; the try guards against a dialog that is no longer attached.
			if (mProgressHUD != null){
				try { 
					mProgressHUD.dismiss();
				} catch (Exception e) {
					
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads nine popular games from popular.json into lvLatestfeatured; the placeholder sets from1
	 * 5 and opens top games through topGames.
	 */
	class TopGames extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
		    pair.add(new BasicNameValuePair("filters","&type=games"));
	          
			String Allapi = Constant.BaseUrl+ Savedata.lang +"/"+  Constant.getSharedData(getActivity(), "Store", Splash.default_store) + 
					"/category/0/popular.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			if(jsonArray != null && jsonArray.length()>0)
			topGamesSection.setVisibility(View.VISIBLE);
		
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				lvLatestfeatured.setAdapter(adp);

				lvLatestfeatured.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home", "topJuegos", "app");
							Savedata.from1 = 5;
							Savedata.isGame = 1;// 0 for apps 1 for games
							Savedata.Category_id = 0;
							topGames();
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}
					}
				});
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads nine popular non-game apps from popular.json into lvTopfree; the placeholder sets
	 * from1 4 and opens the top apps list through topApps.
	 */
	class TopFree extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONArray jsonArray;
		String error;
		String valid;

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    pair.add(new BasicNameValuePair("nResults","9"));
		    pair.add(new BasicNameValuePair("filters","&type=nogames"));
	          
			String Allapi = Constant.BaseUrl + Savedata.lang +"/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store) + "/category/0/popular.json/key=" + Constant.getKey()
					;
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						jsonArray = jo.getJSONArray(Key.Response);

						if (jsonArray != null) {
							JSONObject jo1;
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter
									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}
					} else {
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
			if(jsonArray != null && jsonArray.length()>0)
			topFreeSection.setVisibility(View.VISIBLE);
			
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				lvTopfree.setAdapter(adp);

				lvTopfree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position == list.size() - 1) {
							Splash.traceAnalytics("Home", "topDescargas", "app");
							Savedata.from1 = 4;
							Savedata.isGame = 0;// 0 for apps 1 for games
							Savedata.Category_id = 0;
							topApps();
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}

					}
				});

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * The list helpers differ only in isGame and extras: tab 1 for top lists, 2 for latest and 3
	 * for featured, with catId 0 for apps or 2826 for games and a title from string resources.
	 */
	public void topApps() {
		Savedata.isGame = 0;
		Intent i = new Intent(getActivity(), Categorias.class);
		i.putExtra("catId", 0);
		i.putExtra("tab", 1);
		i.putExtra("catName",getResources().getString(R.string.home_top_recomendadas));
		startActivity(i);
	}

	public void topGames() {
		Savedata.isGame = 1;
		Intent i = new Intent(getActivity(), Categorias.class);
		i.putExtra("catId", 2826);
		i.putExtra("tab", 1);
		i.putExtra("catName",getResources().getString(R.string.home_top_juegos));
		startActivity(i);
	}

	/**
	 * Opens Categorias on tab 2 with catId 0 and isGame 0.
	 */
	public void lastApps() {
		
		Intent i = new Intent(getActivity(), Categorias.class);
		Savedata.isGame = 0;
		i.putExtra("catId", 0);
		i.putExtra("tab", 2);
		i.putExtra("catName",getResources().getString(R.string.home_ultimas_recomendadas));
		startActivity(i);
	}

	/**
	 * Opens Categorias on tab 2 with catId 2826 and isGame 1.
	 */
	public void lastGames() {
		Intent i = new Intent(getActivity(), Categorias.class);
		Savedata.isGame = 1;
		i.putExtra("catId", 2826);
		i.putExtra("tab", 2);
		i.putExtra("catName",getResources().getString(R.string.home_ultimos_juegos_recomendados));
		startActivity(i);
	}

	/**
	 * Defaults isGame to 2, the value the existing comment below describes as covering both apps
	 * and games.
	 */
	public void lastFeatured() {
		lastFeatured(2);
	}
	
	public void lastFeatured(int isGame) {
		Intent i = new Intent(getActivity(), Categorias.class);
		Savedata.isGame = isGame;// 2 for both apps
													// and game
		i.putExtra("catId", 0);
		i.putExtra("tab", 3);
		i.putExtra("catName",getResources().getString(R.string.home_ultimas_destacadas));
		startActivity(i);

	}

	/**
	 * Builds the last-viewed strip from the local DBLastViewer table instead of the network, with
	 * a final "clear" entry that empties the table.
	 */
	class LastVieweds extends AsyncTask<Void, Void, Void> {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		/**
		 * Created with getActivity() when the task object is built, which happens on the UI thread
		 * in onCreateView or onActivityResult.
		 */
		DBLastViewer db = new DBLastViewer(getActivity());

		@Override
		protected Void doInBackground(Void... params) {
			// limit is min(stored rows, 9). Example: four rows give limit 4, so i runs 0 to 4 and
			// the list holds four apps plus the clear entry; fifteen rows give the nine first
			// after reversing plus the clear entry.
			int limit=9;
			List<ContentValues> myvieweds = db.selectAll();
			if (myvieweds != null) {
				// Reverses, in place, the order selectAll returned, so the rows stored last are
				// shown first.
				Collections.reverse(myvieweds);
				limit = myvieweds.size()<=9?myvieweds.size():9;
				// the entry after the last viewed app is the "clear" option
				for (int i = 0; i <= limit; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					if (i != limit) {

						ContentValues jo1 = myvieweds.get(i);
						// Unlike the network loaders, a blank title still adds its empty map, so
						// list positions stay aligned with the database rows.
						if (!jo1.get("title").toString().trim().equalsIgnoreCase("")) {
							map.put("id", jo1.get("id")
									.toString());
							map.put("title", jo1.get("title")
									.toString());
							map.put("cat", jo1.get("cat").toString());
							// Price is the integer 0 here, not the string the network loaders
							// store.
							map.put("price", 0);
							map.put("rating", jo1.get("rating")
									.toString());
							map.put("imgIcon",
									jo1.get("imgIcon").toString());
						}

					} else {
						map.put("id", "");
						map.put("title", "");
						map.put("cat", "");
						map.put("price", "");
						map.put("rating", 0);
						map.put("imgIcon", "");
					}

					list.add(map);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The list is limit plus one entries, so size above 8 means at least eight stored
			// rows; with fewer, the strip keeps the layout's visibility.
			if(list !=null&& list.size()>8)
			lastVieweds.setVisibility(View.VISIBLE);
			
			// An adapter is set even when selectAll returned null and the list is empty, replacing
			// any previous contents.
			LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);
			adp.setTextLastOption(R.string.options_clear);
			adp.setIconLastOption(R.drawable.cancel_slim);
			lvlatestvieweds.setAdapter(adp);
			lvlatestvieweds.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressLint("ShowToast")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With an empty list, size - 1 is -1, so no position ever reaches the clear
					// branch.
					if (position == list.size() - 1) {
						db.truncate();
						lastVieweds.setVisibility(View.GONE);
					} else if (list.get(position).get("id") != null) {
						// An entry left empty by a blank title has no id and opens nothing.
						Intent i = new Intent(getActivity(), AppInfo.class);
						i.putExtra("appId", list.get(position).get("id")
								.toString());
						startActivityForResult(i,0);
						// The analytics label records the clicked position, for example "app_0"
						// for the first entry.
						Splash.traceAnalytics("Home", "app_visitada", "app_"+position);
					}
				}
			});
			adp.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the nine most popular apps of one category id into the list view passed in, shows the
	 * given container and sets the title from the response; fullfillLists creates three of these.
	 */
	class CategoryList extends AsyncTask<Void, Void, Void> {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HorizontalListView listView ;
		RelativeLayout container;
		/**
		 * Used both in the request URL and, on the placeholder click, as Savedata.Category_id.
		 */
		Integer myId=0;
		JSONArray jsonArray;
		TextView title;
		String error,valid;
		
		/**
		 * The container, list view and title must be non-null, since doInBackground and
		 * onPostExecute use them without checks.
		 */
		public CategoryList(int id, RelativeLayout cont, HorizontalListView lView ,TextView t) {
			myId =id;
			listView = lView;
			title = t;
			container = cont;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page", "1"));
		    // No filters pair is sent here; the category id in the URL does the selecting.
		    pair.add(new BasicNameValuePair("nResults","9"));
			
			String Allapi = Constant.BaseUrl+ Savedata.lang +"/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store) +
					"/category/"+myId+"/popular.json/key="+Constant.getKey();
			try {
				PostRequest pr = new PostRequest();
				JSONObject jo = pr.getResponse(Allapi, pair);

				if (jo != null) {
					valid = jo.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						// Declared outside the loop so that, afterwards, it still holds the last
						// array element read, which feeds the title below.
						JSONObject jo1 = null;
						jsonArray = jo.getJSONArray(Key.Response);
						
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length() + 1; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								if (i != jsonArray.length()) {
									jo1 = jsonArray.getJSONObject(i);
									try {
										jo1.getString("campaign");// check campaign parameter

									} catch (JSONException je) {
										map.put("id", jo1.getInt("id"));
										map.put("title",jo1.getString("title"));
										map.put("cat", jo1.getString("cat"));
										map.put("price",jo1.getString("price"));
										map.put("rating",jo1.getString("rating"));
										map.put("imgIcon",jo1.getString("imgIcon"));
									}
								} else {
									map.put("id", "");
									map.put("title", "");
									map.put("cat", "");
									map.put("price", "");
									map.put("rating", 0);
									map.put("imgIcon", "");
								}

								if (!map.isEmpty())
									list.add(map);
							}
						}						
						// The title is the upper-cased "cat" of the last array element, even when
						// that element is a campaign entry. An empty array leaves jo1 null and a
						// missing key throws; both are swallowed and the title keeps its old text.
						try {
							title.setText(jo1.getString("cat").toUpperCase());
						} catch (Exception e) {
							
						}
						
					} else {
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
			// The section is shown for any non-empty array, even if every element was a campaign
			// entry.
			if(jsonArray != null && jsonArray.length()>0)
				container.setVisibility(View.VISIBLE);
			
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				LatestAppAdapter adp = new LatestAppAdapter(getActivity(), list);

				listView.setAdapter(adp);

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The placeholder opens this category on tab 1 with the name read back
						// from the title view, and sets from1 5, isGame 0 and Category_id to this
						// task's id.
						if (position == list.size() - 1) {
							Savedata.CatName = title.getText().toString();
							Splash.traceAnalytics("Home", Savedata.CatName, "app");
							Savedata.from1 = 5;
							Savedata.isGame = 0;
							Savedata.Category_id = myId;
							Intent i = new Intent(getActivity(), Categorias.class);
							i.putExtra("catId", Savedata.Category_id);
							i.putExtra("tab", 1);
							i.putExtra("catName", Savedata.CatName);
							startActivity(i);
						} else {
							Intent i = new Intent(getActivity(),
									AppInfo.class);
							i.putExtra("appId", list.get(position).get("id")
									.toString());
							startActivityForResult(i,0);
						}

					}
				});

			}
			super.onPostExecute(result);
		}
	}
}
