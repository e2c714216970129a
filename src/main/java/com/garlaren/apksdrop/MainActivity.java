/*
 * Main screen of the app: a navigation drawer of clickable rows, a search box and a content frame.
 * Each row click reaches onClick, which maps the row to an integer position for displayView.
 * displayView either swaps a fragment into the frame or starts another activity. Before doing so
 * it writes navigation state into Savedata static fields for the next screen to read. onCreate
 * first shows an update prompt when Splash.remoteVersion compares higher than the installed
 * version, then wires the rows and picks the first screen from Savedata.pro. AppofDay fetches a
 * JSON document on a background thread and opens either its store link or AppInfo. Splash.isLite
 * changes which rows are active and visible.
 */
package com.garlaren.apksdrop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlaren.apksdrop.appTools.AppTools;
import com.garlaren.apksdrop.appTools.VersionCompare;
import com.garlaren.apksdrop.constant.ClearableEditText;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.drawer.AboutUs;
import com.garlaren.apksdrop.drawer.AppInfo;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.drawer.Articles;
import com.garlaren.apksdrop.drawer.Categorias;
import com.garlaren.apksdrop.drawer.Contact;
import com.garlaren.apksdrop.drawer.Home;
import com.garlaren.apksdrop.drawer.MyListProfile;
import com.garlaren.apksdrop.drawer.Notification;
import com.garlaren.apksdrop.drawer.Profile;
import com.garlaren.apksdrop.drawer.Recommendation;
import com.garlaren.apksdrop.drawer.Register;
import com.garlaren.apksdrop.drawer.WebViewer;
import com.garlaren.apksdrop.game.GameDiscover;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

	private DrawerLayout mDrawerLayout;
	private ScrollView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer rows; each gets this activity as click listener in onCreate, and onClick tells them
	 * apart by reference comparison against the clicked view.
	 */
	LinearLayout homeLayout,  recommendationsLayout, recommendationsLayoutOk, recommendationsLayoutKo, categoriesLayout, featureAppsLayout, featureMyUpdatesLayout, featureMyDownloadsLayout, featureMyAppsLayout, myListsLayout, appOfDayLayout, articlesLayout, myaccoutnLayout, settingLayout, helpLayout, updateLayout, contactLayout, aboutUsLayout, gameLayout;
	Button cancelButton;
	ClearableEditText editTextSearch;
	// nav drawer title
	private CharSequence mDrawerTitle;
	
	// used to store app title
	private CharSequence mTitle;
	/**
	 * Static so the static updatesAvailablesText can reach it from any context; it holds the view
	 * of the most recently created MainActivity.
	 */
	static TextView textMyUpdatesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Check for updates
		try {
			// A NameNotFoundException here skips the update prompt only; the catch below lets the
			// rest of onCreate run.
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			String versionInfo = pInfo.versionName;
			VersionCompare compare = new VersionCompare();
			// The prompt needs all four conditions: not dismissed in this process, a non-null and
			// non-empty remote version, and a positive VersionCompare result for remote against
			// installed.
			if (!Savedata.updateWarning && Splash.remoteVersion != null && !Splash.remoteVersion.isEmpty() && compare.compare(Splash.remoteVersion, versionInfo) > 0) {
				String alertUpdated = Constant.getSharedData(getApplicationContext(), "alertUpdated", "false");
				boolean alertUpdatedBool = (alertUpdated.equalsIgnoreCase("true"));
				Constant.saveSharedData(getApplicationContext(), "alertUpdated", "false");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.drawer_updater)+getResources().getString(R.string.drawer_updater2))
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.updater_ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// The negative button, labelled updater_ok, starts the update through
						// displayView(8), which installs from Constant.UpdateUrl.
						displayView(8);
					}
				})
				.setPositiveButton(getResources().getString(R.string.updater_ko), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						// Do not display more
						Savedata.updateWarning = true;
						// Setting updateWarning first means later onCreate calls in the same
						// process skip the prompt.
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		super.onCreate(savedInstanceState);
		

		// Keeps the keyboard closed on start even though the search field is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestFeature must run before setContentView; Android throws if window features are
		// requested after content is added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);
		mTitle = mDrawerTitle = getTitle();

		// Slider menu items
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ScrollView) findViewById(R.id.list_slidermenu);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		recommendationsLayout = (LinearLayout) findViewById(R.id.MyRecommendationsLayout);
		recommendationsLayoutOk = (LinearLayout) findViewById(R.id.MyRecommendationsOkLayout);
		recommendationsLayoutKo = (LinearLayout) findViewById(R.id.MyRecommendationsKoLayout);
		gameLayout = (LinearLayout) findViewById(R.id.GameLayout);
		categoriesLayout = (LinearLayout) findViewById(R.id.categoriesLayout);
		featureAppsLayout = (LinearLayout) findViewById(R.id.featureAppsLayout);
		featureMyUpdatesLayout = (LinearLayout) findViewById(R.id.featureMyUpdatesLayout);
		textMyUpdatesLayout = (TextView) findViewById(R.id.textMyUpdatesLayout);
		// Runs only after textMyUpdatesLayout is assigned, because the static method skips its
		// update while that field is null.
		updatesAvailablesText(getBaseContext());
		featureMyDownloadsLayout = (LinearLayout) findViewById(R.id.featureMyDownloadsLayout);
		featureMyAppsLayout = (LinearLayout) findViewById(R.id.featureMyAppsLayout);
		myListsLayout = (LinearLayout) findViewById(R.id.myListsLayout);
		appOfDayLayout = (LinearLayout) findViewById(R.id.appOfDayLayout);
		articlesLayout = (LinearLayout) findViewById(R.id.articlesLayout);
		myaccoutnLayout = (LinearLayout) findViewById(R.id.myaccoutnLayout);
		settingLayout = (LinearLayout) findViewById(R.id.settingLayout);
		helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
		updateLayout = (LinearLayout) findViewById(R.id.updateLayout);
		contactLayout = (LinearLayout) findViewById(R.id.contactLayout);
		aboutUsLayout = (LinearLayout) findViewById(R.id.aboutUsLayout);
		
		mDrawerList.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		// Recommendation rows react to clicks only in lite mode; in full mode onPrepareOptionsMenu
		// hides them.
		if (Splash.isLite) {
			recommendationsLayout.setOnClickListener(this);
			recommendationsLayoutOk.setOnClickListener(this);
			recommendationsLayoutKo.setOnClickListener(this);
		}
		gameLayout.setOnClickListener(this);
		categoriesLayout.setOnClickListener(this);
		featureAppsLayout.setOnClickListener(this);
		featureMyUpdatesLayout.setOnClickListener(this);
		featureMyAppsLayout.setOnClickListener(this);
		featureMyDownloadsLayout.setOnClickListener(this);
		myListsLayout.setOnClickListener(this);
		appOfDayLayout.setOnClickListener(this);
		articlesLayout.setOnClickListener(this);
		myaccoutnLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		
		editTextSearch = (ClearableEditText)findViewById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	performSearch();
		            handled = true;
		        }
		        return handled;
		    }
		    // Hide Keyboard and make a search.
			private void performSearch() {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(),0);
				// The keyword goes to Savedata.search_keyword for Search to read; an empty keyword
				// still hides the keyboard but starts nothing.
				Savedata.search_keyword = editTextSearch.getText().toString();
				/* Make a search */
				if (!Savedata.search_keyword.equalsIgnoreCase("")) {
					Splash.traceAnalytics("menu", "busqueda");
					Intent i = new Intent(MainActivity.this, Search.class);
					startActivity(i);
				}
			}
		});

		// The framework action bar title is looked up by name; the id or the view may be missing,
		// hence the null check.
		int actionBarTitle = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView barTitle = (TextView) findViewById(actionBarTitle);		 
		if (barTitle != null) barTitle.setTextColor(Color.WHITE);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176,106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		
		// App Name
		int res;
		// The same string serves as both the open and the close description of the drawer toggle.
		if (Splash.isLite) res=R.string.app_name_lite;
		else res=R.string.app_name;

		// Both drawer callbacks call invalidateOptionsMenu, which makes the system call
		// onPrepareOptionsMenu again, so row visibility is re-applied on each open and close.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, res, res) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only on a fresh start; on recreation the fragment manager restores the previous fragment
		// instead.
		if (savedInstanceState == null) {
			int param = Savedata.pro;
			// A positive Savedata.pro asks for a start position and is reset to 0 before dispatch,
			// so the next fresh start goes Home. Positions 2, 8, 9 and 16 do not load a fragment,
			// so Home is put in the frame first. For example, pro=9 in full mode loads Home and
			// then opens AppsManager on page 2, while pro=7 replaces the frame with Profile
			// directly.
			if (Savedata.pro > 0) {
				int prof = Savedata.pro;
				Savedata.pro = 0;
				if (prof == 2 || prof == 8 || prof == 9 || prof==16)
					displayView(0);
				displayView(prof);
			} else {
				displayView(0);
			}
		}
	}
	
	/**
	 * Appends the stored count to the label, e.g. a stored "3" gives the drawer_myappsupdatables
	 * text followed by " (3)". A count of 0 or an unparsable value leaves the current text
	 * unchanged, since a NumberFormatException is swallowed.
	 */
	public static void updatesAvailablesText(Context context) {
		try {
			if (context != null) {
				String text = context.getResources().getString( R.string.drawer_myappsupdatables);
				if (text != null && textMyUpdatesLayout != null && Integer.parseInt(Constant.getSharedData(context, "numUpdatesAvailables", "0")) > 0 ) {
					textMyUpdatesLayout.setText(text+ " (" + Constant.getSharedData(context, "numUpdatesAvailables", "0") + ")");
				}
			}
		} catch (NumberFormatException e) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// Savedata.app_open is 1 from onResume onward and 0 once the activity is destroyed.
		Savedata.app_open = 0;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Savedata.app_open = 1;
		Locale current = getResources().getConfiguration().locale;
		Log.e("Locale", current.toString());
		// Takes the first two characters of the locale string, e.g. "es_ES" gives "es". A code
		// listed in Constant.langs is used; any other falls back to "en". substring throws if the
		// string has fewer than two characters.
		String locale = (current + "").substring(0, 2);
		if (Arrays.asList(Constant.langs).contains(locale))
			Savedata.lang = locale;
		else
			Savedata.lang = "en";
		Log.e("Locale", locale + "");
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// No items are inflated, but returning true keeps the menu active so invalidateOptionsMenu
		// still leads to onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The toggle consumes the home button to open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action bar actions click
		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Lite mode hides the three my-apps rows; full mode hides the recommendation rows and
		// their separator. Both modes hide the account and lists rows.
		if (Splash.isLite) {
			findViewById(R.id.featureMyUpdatesLayout).setVisibility(View.GONE);
			findViewById(R.id.featureMyDownloadsLayout).setVisibility(View.GONE);
			findViewById(R.id.featureMyAppsLayout).setVisibility(View.GONE);
		}
		else {
			recommendationsLayout.setVisibility(View.GONE);
			recommendationsLayoutOk.setVisibility(View.GONE);
			recommendationsLayoutKo.setVisibility(View.GONE);
			findViewById(R.id.recommendationSeparator).setVisibility(View.GONE);
		}
		findViewById(R.id.myaccoutnLayout).setVisibility(View.GONE);
        findViewById(R.id.myListsLayout).setVisibility(View.GONE);
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back always opens an exit confirmation and is reported as handled, so the default back
        // behaviour never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.exit_app, Constant.getAppName(this)))
			.setCancelable(false)
			.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			})
			.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// Delete downloaded temporary files
					if (Constant.getSharedData(MainActivity.this, Key.delete_on_exit, "0").equalsIgnoreCase("1")) {
						Log.d("apksdrop","Eliminamos los temporales descargados");
						File descargas = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
						if (descargas != null) {
							File[] arrayfiles = descargas.listFiles();
							if(arrayfiles != null && arrayfiles.length > 0) {
								for (File f: arrayfiles) {
									try {
										f.delete();
									} catch (Exception e) {
										
									}
								}
							}
						}
					}
					MainActivity.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 **/
	public void displayView(int position) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		// Positions 0, 4, 7 and 17 load a fragment. The others start an activity, an install or a
		// task, leaving fragment null, so they reach the log branch below and the drawer stays
		// open.
		switch (position) {
		case 0:
			Savedata.Category_id = 0;
			Savedata.isGame=0;
			fragment = new Home();
			Splash.traceAnalytics("menu","home");
			break;
		case 1:
			Savedata.Category_id = 0;
			// isGame is 1 in lite mode and 2 in full mode for the categories screen.
			Savedata.isGame= Splash.isLite ? 1 : 2;
			Savedata.from1 = 2;
			Intent intent = new Intent(this, Categorias.class);
			intent.putExtra("catId", 0);
			startActivity(intent);
			Splash.traceAnalytics("menu","categorias");
			break;
		case 2:
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			// Same extras as position 3, but isGame is copied from Savedata.in and no analytics
			// event is sent.
			Savedata.isGame = Savedata.in;
			Intent newItent = new Intent(this, Categorias.class);
    		newItent.putExtra("catId", 0);
    		newItent.putExtra("tab", 3);
    		newItent.putExtra("catName", getResources().getString(R.string.home_ultimas_destacadas));
			startActivity(newItent);
			break;
		case 3:
			Savedata.Category_id = 0;
			Savedata.from1 = 2;
			Savedata.isGame=0;
			Intent featuredApps = new Intent(this, Categorias.class);
			featuredApps.putExtra("catId", 0);
			featuredApps.putExtra("tab", 3);
			featuredApps.putExtra("catName", getResources().getString(R.string.home_ultimas_destacadas));
			startActivity(featuredApps);
			Splash.traceAnalytics("menu","destacadas");
			break;
		case 4:
			fragment = new Articles();
			break;
		case 5:
			Splash.traceAnalytics("menu","ajustes");
			Intent notification = new Intent(this, Notification.class);
			startActivity(notification);
			break;
		case 6:
			// Open viewer
			Intent webIntent = new Intent(this, WebViewer.class);
			// Four help pages: Spanish or other language, crossed with lite or full mode. For
			// example, lang "fr" in full mode opens En-apksdrop.html.
			String url = (!Savedata.lang.equalsIgnoreCase("es")) ? (Splash.isLite ? "file:///android_asset/En.html" : "file:///android_asset/En-apksdrop.html") : (Splash.isLite ? "file:///android_asset/Es.html" : "file:///android_asset/Es-apksdrop.html");
			webIntent.putExtra("title", getResources().getString(R.string.drawer_help));
			webIntent.setData(Uri.parse(url));			
			startActivity(webIntent);
			Splash.traceAnalytics("menu","ayuda");
			break;
		case 7:
			/* Profile */
			Splash.traceAnalytics("menu","cuenta","ver");
			fragment = new Profile();
			break;
		case 8:
			Splash.traceAnalytics("menu","actualizar");
			AppTools.install(getBaseContext(), Constant.UpdateUrl);
			break;
		// Lite mode calls AppTools.update; full mode opens AppsManager on page 2. AppsManager
		// pages used here are 0 for downloads, 1 for my apps and 2 for updates.
		case 9:
			// Update
			if (Splash.isLite) AppTools.update(this);
			else {
				Splash.traceAnalytics("menu","actualizaciones");
				Intent i = new Intent(this, AppsManager.class);
				i.putExtra("page", 2);
				startActivity(i);
			}
			break;
		case 10:
			Splash.traceAnalytics("menu","appDia");
			// The lookup runs in an AsyncTask so the network request stays off the UI thread.
			new AppofDay().execute();
			break;
		case 11:
			Intent contact = new Intent(this, Contact.class);
			startActivity(contact);
			break;
		case 12:
			Splash.traceAnalytics("menu","mis apps");
			Intent ib = new Intent(this, AppsManager.class);
			ib.putExtra("page", 1);
			startActivity(ib);
			break;
		case 13:
			Splash.traceAnalytics("menu","mis descargas");
			Intent ic = new Intent(this, AppsManager.class);
			ic.putExtra("page", 0);
			startActivity(ic);
			break;
		case 14:
			Splash.traceAnalytics("menu","mis listas");
			// With no stored token, the user registers first. Request code 2 makes
			// onActivityResult open MyListProfile afterwards, if a token was stored.
			if(Constant.getSharedData(this, "token", "").equalsIgnoreCase(""))
			{
				Savedata.from = 2;
				Intent il = new Intent(MainActivity.this, Register.class);
				startActivityForResult(il, 2);
			}else {
				Intent il = new Intent(this, MyListProfile.class);
				startActivity(il);
			}
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			break;
		case 15:
			Splash.traceAnalytics("menu","acerca de");
			Intent au = new Intent(this, AboutUs.class);
			startActivity(au);
			break;
		case 16:
			Intent featured = new Intent(this, Categorias.class);
			// isGame becomes 1 when Savedata.in is non-zero and 0 otherwise; for example, in=3
			// gives 1.
			Savedata.isGame = (!(Savedata.in+"").equalsIgnoreCase("") && Savedata.in != 0) ? 1 : 0;
			featured.putExtra("catId", 0);
			featured.putExtra("tab", 2);
			featured.putExtra("catName", getResources().getString(R.string.home_ultimas_recomendadas));
			startActivity(featured);
			break;
		case 17:
			fragment = new Recommendation();
			break;
		default:
			break;
		}
		// commit schedules the replace; it is not applied synchronously.
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
			// close the drawer
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void setTitle(final CharSequence title) {
		// Keeps mTitle in step with the action bar title.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change
		// to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
		// Orientations other than landscape or portrait leave the stored value unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Savedata.screenOrientation = "landscape";
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Savedata.screenOrientation = "portrait";
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Logs every result code, but only request code 2 with a stored token leads to navigation.
	Log.d("Update", "Request code main_activity " + requestCode);
	Log.d("Update","Result code main_activity "+ resultCode);
	//Opens MyListProfile once the registration has stored a token
	if (requestCode == 2 && !Constant.getSharedData(this, "token", "").equalsIgnoreCase("")) {
		startActivity( new Intent(MainActivity.this, MyListProfile.class));
	}
	super.onActivityResult(requestCode, resultCode, data);
	}
	
	/* The click listener for the navigation drawer items */
	@Override
	public void onClick(View view) {
		// The pattern means 0 ms delay then 20 ms of vibration; -1 means no repeat. Clicks on the
		// drawer container itself get no vibration and no action.
		if (mDrawerList != view) {
			long[] pattern = {0, 20};
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (v.hasVibrator()) v.vibrate(pattern,-1);
		}
		
		if (mDrawerList != view) {
			// Each row maps to a fixed position, e.g. featureAppsLayout to 3 and appOfDayLayout to
			// 10. The account branch nests an if/else, and the next else binds to the outer row
			// check.
			if (homeLayout == view) 				displayView(0);
			else if (categoriesLayout == view) 		displayView(1);
			else if (featureAppsLayout == view) 	displayView(3);
			else if (articlesLayout == view) 		displayView(4);
			else if (myaccoutnLayout == view) 		if(Constant.getSharedData(this, "token", "").equalsIgnoreCase("")){
				/* Register */
				Savedata.from = 1;
				// With no token, Register opens with from=1 and no result request, so unlike the
				// lists path nothing opens automatically after registering. With a token, the
				// Profile fragment (position 7) is shown.
				Splash.traceAnalytics("menu","cuenta","login");
				Intent i = new Intent(MainActivity.this, Register.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				}
				else displayView(7); // Profile
			else if (settingLayout == view)			displayView(5);
			else if (helpLayout == view)			displayView(6);
			else if (updateLayout == view) 			displayView(8);
			else if (cancelButton == view) {
            	// The cancel button hides the keyboard and clears the search text without starting
            	// a search.
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(),0);
				editTextSearch.setText("");
			}
			else if (featureMyUpdatesLayout == view) displayView(9);
			else if (appOfDayLayout == view) 		displayView(10);
			else if (contactLayout == view) 		displayView(11);
			else if (featureMyAppsLayout == view) 	displayView(12);
			else if (featureMyDownloadsLayout == view) displayView(13);
			else if (myListsLayout == view)			displayView(14);
			else if (aboutUsLayout 	== view)		displayView(15);
			else if (recommendationsLayout == view || recommendationsLayoutOk == view || recommendationsLayoutKo == view) {
				// The row picks recommendations_mode: Ok gives 1, Ko gives 2, the main row gives
				// 0. Recommendation is then shown at position 17.
				if (recommendationsLayoutOk == view) Savedata.recommendations_mode=1;
				else if (recommendationsLayoutKo == view) Savedata.recommendations_mode=2;
				else Savedata.recommendations_mode=0;
				displayView(17);
			}
			// Games
			else if (gameLayout == view)	{
				// Games open directly, without going through displayView, so no Savedata state is
				// set.
				Intent gameActivity = new Intent(this, GameDiscover.class);
				startActivity(gameActivity);
			}
		}
	}
	/*
	 * App of the day Click
	 */
	class AppofDay extends AsyncTask<Void, Void, Void> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole network
		 * request.
		 */
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		private String valid;
		@Override
		protected void onPreExecute() {
			// this runs on the UI thread
			mProgressHUD = ProgressHUD.show(MainActivity.this, "", true, false, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}});
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... urls) {
			// Reset to the "free" string on each run, before the request.
			Savedata.AppPrice = getResources().getString(R.string.free);
			// The URL is the CDN base, then the language, the stored "Store" value (default
			// Splash.default_store) and "/software/appday.json". The key is appended after it. The
			// log prints the URL without the key.
			String appOfDayBase = Constant.BaseUrlCDN + Savedata.lang + "/" + Constant.getSharedData(MainActivity.this, "Store", Splash.default_store) + "/software/appday.json";
			String AppOfDay = appOfDayBase + "/key=" + Constant.getKey();
			Log.d("apksdrop","App of the day: " +appOfDayBase);
			try {
				GetRequest httpRequest = new GetRequest();
				JSONObject json = httpRequest.getResponse(AppOfDay);
				// A null response, a non-success Valid value or a caught exception ends the task
				// without opening anything; onPostExecute still dismisses the progress view.
				if(json !=  null) {
					valid = json.getString(Key.Valid);
				
					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						JSONObject response = json.getJSONObject(Key.Response);
						
						if(response != null){
							// The same id is stored both as an int and as a string for later
							// screens.
							Savedata.App_id = response.getInt("id");
							Savedata.AppOfDayId = ""+response.getInt("id");
							Savedata.AppOfDayTitle = response.getString(Key.Title);

							Intent intent = null;
							// A missing "urlStore" field makes getString throw, and the catch
							// falls back to AppInfo with the app id. Whichever intent results is
							// started in the finally block.
							try {
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(response.getString("urlStore")));
								
							} catch (Exception e) {
								intent = new Intent(MainActivity.this, AppInfo.class);
								intent.putExtra("appId", ""+Savedata.AppOfDayId );
							}
							finally {
								if (intent != null) MainActivity.this.startActivity(intent);
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
			} catch (JSONException e) {
			}
			return null;
		}
		protected void onPostExecute(Void result) {
			// Any exception from dismiss is ignored, so a progress view that can no longer be
			// dismissed does not crash the task's completion.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
					
				}
			}
			super.onPostExecute(result);
		}
	}
}
