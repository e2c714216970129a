/*
 * Shows the detail page of one catalog app, whose id arrives as the "appId" intent extra, and
 * handles every action on that page. onCreate binds the views and the search box. onResume
 * rebuilds the list of installed packages, then starts getAppInfo and, for logged-in users,
 * getAlert. getAppInfo downloads info.json off the main thread and keeps its response object in
 * jb, then fills the page on the UI thread, chooses which download buttons appear and finally
 * starts getRelated, which reads the same jb. Taps all go through onClick, and alert toggling runs
 * through setAlert and deleteAlert, which share the Appalert and valid fields with getAlert.
 */
package com.garlaren.apksdrop.drawer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Search;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.RelatedAdapter;
import com.garlaren.apksdrop.adapter.ReviewAdapter;
import com.garlaren.apksdrop.adapter.ScreenAdapter;
import com.garlaren.apksdrop.appTools.AppTools;
import com.garlaren.apksdrop.appTools.VersionCompare;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.ClearableEditText;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.constant.Util;
import com.garlaren.apksdrop.database.DBDownloads;
import com.garlaren.apksdrop.database.DBLastViewer;
import com.garlaren.apksdrop.parser.GAEEvent;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends FragmentActivity implements View.OnClickListener{
	
  /**
   * appId comes from the intent extra; the other fields are filled from jb once the page loads. A
   * null appName means no load has succeeded yet, and onResume uses that to decide whether to
   * fetch.
   */
  String appId, appName, appImage, Size, appCat;
  String appCatId, appTotalReviews;
  /**
   * storeCode is the "idStore" value or "", and url is the direct download link ("url") or "".
   * storeUrl is "urlStore" when that is non-empty; in lite mode a missing "urlStore" key falls
   * back to url.
   */
  String shareBody, storeCode, storeUrl, url;
  	
  /**
   * Installed packages from the last detectAppsInstalled call; only their package names are used,
   * through myApps.
   */
  List<PackageInfo> items;
  /**
   * Static, so it holds the list built by the most recent onResume of any AppInfo instance.
   * Membership of storeCode here decides whether the open/uninstall options and the write-review
   * button appear.
   */
  public static String myApps[];
  /**
   * btnStore is the store button in the top group; the *_d fields below are the matching bottom
   * group, and each visibility or listener change is applied to both copies.
   */
  RelativeLayout btnStore, blockPopularidad, buscadorContainer;
  LinearLayout optionButtons;
  RelativeLayout downloadButtons;
  
  RelativeLayout btnStore_d, downloadButtons_d;
  LinearLayout optionButtons_d;
  
  Button config, add_review, more_reviews, more_related_up, more_related, help;
  /**
   * loading and loading_d are the download status blocks that viewLoadingBlock shows and hides
   * together; txtSelectedBy is the single popup shared by the selectedBy and virusFree badges.
   */
  RelativeLayout txtSelectedBy, r, loading, loading_d, AppStore, AppStore_d, selectedBy, virusFree;
  ImageView AppIcon, imgShare, imgReceive, imgAdd, openApp, uninstallApp, openApp_d, uninstallApp_d, reviews_img;
  /**
   * r11 to r55 show the count of each star rating; bar1 to bar5 are the matching bars, whose
   * widths are set through param1 to param5.
   */
  TextView r11, r22, r33, r44, r55, bar1, bar2, bar3, bar4, bar5;
  /**
   * Captured once in getTemplate; writing .width on these objects is how getAppInfo sizes the
   * rating bars.
   */
  ViewGroup.LayoutParams param1, param2, param3, param4, param5;
  ClearableEditText buscador;
  TextView txtRating, txtRatings, tvPopularity, tvShortReview, tvReview, tvLimitations, tvRequirements,
	 		tvEditor, tvViewMore, tvUpdated, tvVersion, tvSize, tvDevelop, AppCat, 
	 		tvLaunch, AppLang, AppName, txtSelectedByText, txtSelectedByTitle, tvNews, txtNews, 
	 		tvPros, txtPros, tvCons, txtCons, tvAdd, tvReceive, AppDownloads, txtBtnTitle, txtBtnSubtitle,
	 		txtBtnTitle_d, txtBtnSubtitle_d;
  LinearLayout hiddenBlock;
  RatingBar rb;
  RelativeLayout relatedBlock, relatedBlockUp;
  HorizontalListView relatedview, relatedviewUp;
  HorizontalListView listscreen;  
  /**
   * Response code of the last request. getAppInfo, getAlert, setAlert and deleteAlert all write
   * it, and the alert tasks read it back in onPostExecute.
   */
  String valid;
  /**
   * Server error text, set by setAlert or deleteAlert only when the code is not Key.Sucess, and
   * shown in their failure dialog.
   */
  String error;
  /**
   * jb is the "response" object of info.json, set only when the code equals Key.Sucess. It stays
   * null after a failed first load, and the click handlers and getRelated read it.
   */
  JSONObject jo, jb;
  /**
   * Alert subscription state as the string "true" or "false". getAlert sets it from the server,
   * and setAlert or deleteAlert flip it only after the server reports success; onClick reads it to
   * pick which task to run.
   */
  String Appalert = "false";
  private int viewRelated = 0;
  
  //ArrayLists
  ArrayList<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
  /**
   * rlist holds related apps for both related lists and is rebuilt by getRelated.
   */
  ArrayList<HashMap<String, String>> rlist = new ArrayList<HashMap<String, String>>();
  /**
   * olist holds the reviews shown in the mini list, keeping only entries whose review text is not
   * blank.
   */
  ArrayList<HashMap<String, String>> olist = new ArrayList<HashMap<String, String>>();

  /**
   * Largest of the five rating breakdown counts; each bar width is scaled against it.
   */
  Integer biggest = 0;
  
  // NativeAds
  int nativeAdViews[] = {R.id.adViewImg,R.id.adViewBadges,R.id.adViewRelated};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content layout must be set before getTemplate, because every findViewById there
        // needs it. Loading waits for onResume, which runs after onCreate, so appId is already set
        // when the first request is built.
        Log.d("appInfo","onCreate");
    	
        super.onCreate(savedInstanceState);
        
        // A window feature has to be requested before setContentView, otherwise the platform
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
        this.setContentView(R.layout.appinfo);
        this.getTemplate();
        this.initSearcher();
        
	    // Get the Intent extra
	    Intent i = getIntent();
	    // Null when the extra is absent. appId goes into every request URL and through
	    // Integer.parseInt in onClick, so it has to be a numeric string.
	    appId = i.getStringExtra("appId");
    }
    
	private void initSearcher() {
	    // Set before the listener is attached; this class never reads it.
	    Savedata.from2 = 1;
		this.buscadorContainer = (RelativeLayout) this.findViewById(R.id.buscador);
		buscador = (ClearableEditText) this.findViewById(R.id.edt_search);
		
		// Only the keyboard's search action is handled. Any other action returns false, so the
		// default editor behaviour still applies.
		buscador.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return handled;
            }

            // Hides the keyboard first and then stores the text in Savedata.search_keyword. Search
            // is started without extras, so that static field is the only way the keyword travels.
            // An empty text starts nothing, but it still overwrites the stored keyword with "".
            private void performSearch() {
			    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(buscador.getWindowToken(), 0);
			    
				Savedata.search_keyword = buscador.getText().toString();
				
			    if (!Savedata.search_keyword.equalsIgnoreCase("")) {
				   	final Intent i = new Intent(AppInfo.this, Search.class);
		    		startActivity(i);
			    }
            }
        });
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so installs or uninstalls made in other screens show up in myApps
		// before any check that uses it.
		this.detectAppsInstalled();

        
	    if(Constant.isConnected(AppInfo.this)){
	    	// After a successful load appName is non-null, so later resumes skip the fetch. A
	    	// failed load leaves it null, and the next resume tries again.
	    	if(appName == null){
		        new getAppInfo().execute();
		        // Alert state is fetched only when a token is stored, meaning the user is logged
		        // in.
		        if(!Constant.getSharedData(AppInfo.this, "token", "").equalsIgnoreCase("")){
		        	new getAlert().execute();
		        }
	    	}	    	
	    }else{			
	        // With no connection, nothing is fetched; the page stays as the layout left it and a
	        // dialog is shown.
	        new AlertDialogManager().showAlertDialog(AppInfo.this, getResources().getString(R.string.alert_nointernet1) ,getResources().getString(R.string.alert_nointernet2));
	    }
		super.onResume();
	}
	
	/**
	 * Each tap is routed by comparing the view to the fields bound in getTemplate. config_d has no
	 * field, so it is matched by its id instead.
	 */
	public void onClick(View v) {
		
		if(v == imgReceive){
			
			// With no token stored, the user is sent to Register with Savedata.from = 0 instead of
			// toggling the alert.
			if(Constant.getSharedData(AppInfo.this, "token", "").equalsIgnoreCase("")){
				Savedata.from = 0;
				Intent i = new Intent(this, Register.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				Splash.traceAnalytics("info", "recibirAlertas", this.appName);
			}else{
				
				// The icon and the toast change at once, before the server answers. Appalert
				// changes only when the task reports success, so until then another tap takes the
				// same branch again.
				if(Appalert.equalsIgnoreCase("true")){
					new deleteAlert().execute();
					Constant.toast(getBaseContext(), getResources().getString(R.string.alert_ko));
					imgReceive.setImageDrawable(AppInfo.this.getResources().getDrawable(R.drawable.add_alert));	
				}else{
					Splash.traceAnalytics("info", "recibirAlertas", this.appName);
					new setAlert().execute();
					Constant.toast(getBaseContext(), getResources().getString(R.string.alert_ok));
					imgReceive.setImageDrawable(AppInfo.this.getResources().getDrawable(R.drawable.add_alert_on));	
				}
			}	
		} else if(v == imgAdd){
			
			// Guardamos el id
			Savedata.App_id = Integer.parseInt(this.appId);
			// Savedata.App_id is stored before the login check, so it is set whichever screen
			// opens next.
			if(Constant.getSharedData(AppInfo.this, "token", "").equalsIgnoreCase("")){
				Savedata.from = 0;
				Intent i = new Intent(this, Register.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);				
			}else{
				Intent i = new Intent(this, MyList.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			} 
			Splash.traceAnalytics("info", "anadirLista", this.appName);
		}else if(v == AppStore || v== AppStore_d){

            // url is only ever filled from jb, so a non-empty url also means jb is loaded. The
            // afterClick lookup further down relies on that.
            if(url == null || url.isEmpty()){
				new AlertDialogManager().showAlertDialog(AppInfo.this,"",getResources().getString(R.string.msg_nolink));
            }else {
                // The related list is revealed next to the button that was tapped: the top button
                // shows the upper block and the bottom button the lower one. This happens only
                // when related apps were loaded.
                if (v == AppStore) {
                    if (!rlist.isEmpty()) {
                        relatedBlockUp.setVisibility(View.VISIBLE);
                        relatedBlock.setVisibility(View.GONE);
                    }
                    Splash.traceAnalytics("info", "descarga", this.appCat);
                } else {
                    if (!rlist.isEmpty()) {
                        relatedBlock.setVisibility(View.VISIBLE);
                        relatedBlockUp.setVisibility(View.GONE);
                    }
                    Splash.traceAnalytics("info", "descarga_abajo", this.appCat);
                }

                try {
                    // A value of 0 means installing from unknown sources is turned off, so the
                    // help button is shown. If the setting does not exist, the help button stays
                    // as it was.
                    if (Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 0) {
                        help.setVisibility(View.VISIBLE);
                    }
                } catch (Settings.SettingNotFoundException e) {
                }

                // Disable download button
                AppStore.setClickable(false);
                // Both buttons stay unclickable for 5000 ms, until the Timer below turns them back
                // on, which blocks repeated taps from queuing duplicate downloads.
                AppStore_d.setClickable(false);
                int enque_resources;
                int enque_resources_ext;
                int animation;
                // If user only download from Wifi, then check if a Wifi connection is available to start downloading
                if (Constant.getSharedData(this, Key.only_wify, "0").equalsIgnoreCase("0") || Splash.isWifi(getBaseContext())) {
                    enque_resources = R.string.download_start_open;
                    enque_resources_ext = R.string.download_start_open_ext;
                    animation = R.anim.loading;
                    ((ImageView) this.findViewById(R.id.spinnerImageView)).setBackgroundResource(animation);
                    ((ImageView) this.findViewById(R.id.spinnerImageView_d)).setBackgroundResource(animation);
                    // The cast works because the background just set from R.anim.loading is a
                    // frame animation. In the enqueue branch no animation is started.
                    AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) this.findViewById(R.id.spinnerImageView)).getBackground();
                    frameAnimation.start();
                    AnimationDrawable frameAnimation_d = (AnimationDrawable) ((ImageView) this.findViewById(R.id.spinnerImageView_d)).getBackground();
                    frameAnimation_d.start();
                    // Hide config button
                    this.findViewById(R.id.config).setVisibility(View.GONE);
                    this.findViewById(R.id.config_d).setVisibility(View.GONE);
                } else {                                                                            // If only download from Wifi and there isn't any Wifi available
                    enque_resources = R.string.download_start_enque;
                    enque_resources_ext = R.string.download_start_enque_ext;
                    animation = R.drawable.calendar;
                    ((ImageView) this.findViewById(R.id.spinnerImageView)).setBackgroundResource(animation);
                    ((ImageView) this.findViewById(R.id.spinnerImageView_d)).setBackgroundResource(animation);
                    // Show config button
                    this.findViewById(R.id.config).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.config_d).setVisibility(View.VISIBLE);
                }

                // Show Gif and make text visible
                viewLoadingBlock(true);
                ((TextView) this.findViewById(R.id.downloadText)).setText(getResources().getString(enque_resources));
                ((TextView) this.findViewById(R.id.downloadText_d)).setText(getResources().getString(enque_resources));
                ((TextView) this.findViewById(R.id.downloadTextExt)).setText(getResources().getString(enque_resources_ext, Constant.getAppName(this)));
                ((TextView) this.findViewById(R.id.downloadTextExt_d)).setText(getResources().getString(enque_resources_ext, Constant.getAppName(this)));

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewLoadingBlock(false);
                    }
                }, 5000);        // 5 segundos

                try {
                    // "afterClick" is optional. A missing key throws a JSONException, which is
                    // caught, and the hook is skipped.
                    String ac = jb.getString("afterClick");
                    if (ac != null && !ac.equalsIgnoreCase(""))
                        AppTools.afterClick(ac, storeCode);
                } catch (JSONException e) {

                }

                // The install call is made whichever branch was taken above; only the status texts
                // and icon differ between the immediate and the enqueued case.
                AppTools.install(this, url, true, -1);

                // Enable download button
                final Timer t = new Timer();
                t.schedule(new TimerTask() {
                    public void run() {
                        AppStore.setClickable(true);
                        AppStore_d.setClickable(true);
                    }
                }, 5000);

                // save DB Data
                try {
                    // The download record is saved after install is requested. Any failure,
                    // including a non-numeric appId, is swallowed, so a lost record never blocks
                    // the download.
                    DBDownloads db = new DBDownloads(this);
                    db.save(Integer.parseInt(appId), storeCode, appName, appImage, Size, url);
                } catch (Exception e) {
                }
            }
        }else if(v == uninstallApp || v == uninstallApp_d){

            // Request code 777 is the same one the store intents use.
            AppTools.uninstall(this,storeCode, 777);
            Splash.traceAnalytics("info", "desinstalarApp", this.appName);
		
        }else if(v == openApp || v == openApp_d){

            AppTools.open(this,storeCode);
            Splash.traceAnalytics("info", "abrirApp", this.appName);

		}else if(v == blockPopularidad){
			Splash.traceAnalytics("info", "popularidad", this.appName);
		}else if (v == tvDevelop) {
			Splash.traceAnalytics("info", "desarrollador");
		}else if (v == selectedBy) {
			// The two badges share one popup. cambia means the popup shows the other badge's text,
			// and muestra means the popup is hidden; the popup stays visible if either is true.
			// For example, from hidden with virus text, tapping this badge gives true and true, so
			// the event is logged and the popup shown. A second tap gives false and false, which
			// hides it.
			String text = getResources().getString(R.string.app_selectedByText);
			
			Boolean cambia = null;
			if (txtSelectedByText.getText().toString().equals(text)) {
				cambia = false;
			} else {
				cambia = true;
			}
			
			Boolean muestra = null;
			if (txtSelectedBy.getVisibility() == View.GONE) {
				muestra = true;
			} else {
				muestra = false;
			}
			
			if (cambia && muestra) {
				Splash.traceAnalytics("info", "badge_selectedby", this.appName);
			}
			
			txtSelectedByTitle.setText(getResources().getString(R.string.app_selectedByTitle, Constant.getAppName(this)));
			txtSelectedByText.setText(text);
			
			txtSelectedBy.setVisibility(muestra || cambia ? View.VISIBLE : View.GONE);
		} else if (v == virusFree) {
			// Same toggle as selectedBy, but with this badge's text. Tapping it while the
			// selectedBy text is open keeps the popup open and swaps the content.
			String text = getResources().getString(R.string.app_virusFreeText, Constant.getAppName(this));
			
			Boolean cambia = null;
			if (txtSelectedByText.getText().toString().equals(text)) {
				cambia = false;
			} else {
				cambia = true;
			}
			
			Boolean muestra = null;
			if (txtSelectedBy.getVisibility() == View.GONE) {
				muestra = true;
			} else {
				muestra = false;
			}
			
			if (cambia && muestra) {
				Splash.traceAnalytics("info", "badge_antivirus", this.appName);
			}
			
			// The placeholder is filled by a plain text replace with appName rather than by format
			// arguments.
			txtSelectedByTitle.setText(getResources().getString(R.string.app_virusFreeTitle).replace("%s", appName));
			txtSelectedByText.setText(text);
			
			txtSelectedBy.setVisibility(muestra || cambia ? View.VISIBLE : View.GONE);
		}else if(v == imgShare){
			share();
		} else if(v == r || v == more_reviews || v == reviews_img) {
				// Savedata.AppName is set for the reviews screen, and the total review count is
				// passed as the string read from jb ("0" when that key was missing).
				Savedata.AppName = appName;
				Splash.traceAnalytics("info", "verOpiniones_button");
				Intent reviews = new Intent(this, AppReviews.class);
				reviews.putExtra("appId", this.appId);
				reviews.putExtra("totalReviews", this.appTotalReviews);
			    startActivity(reviews);
		} else if(v == more_related || v == more_related_up){
			Intent i = new Intent(this, Categorias.class);
			// Parsing appCatId needs a completed load; it is null before that.
			i.putExtra("catId", Integer.parseInt(this.appCatId));
			i.putExtra("tab", 1);
			i.putExtra("catName", this.appCat);
			startActivity(i);
		} else if (v == help) {
			Intent i = new Intent(this, HelpInstall.class);
			startActivity(i);
		} else if (v == config || v.getId() == R.id.config_d) {
			Intent i = new Intent(this, Notification.class);
			startActivity(i);
		} else if (v == add_review) {
			// Without a token this button opens Myaccount, while the alert and list buttons open
			// Register.
			if(Constant.getSharedData(this, "token", "").equalsIgnoreCase("")){
		    	Intent i = new Intent(this, Myaccount.class);
		        startActivity(i);
		        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		    } else {
		        Intent i = new Intent(this, Review.class);
		        i.putExtra("appId",appId);
	            startActivity(i);
		        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		        Splash.traceAnalytics("info", "opinar");
		    }
		}
	}
	
	/**
	 * Both the top and bottom status blocks always change together.
	 */
	public void viewLoadingBlock(Boolean view) {
		if (view) {
			loading.setVisibility(View.VISIBLE);
			loading_d.setVisibility(View.VISIBLE);
		} else { 
			loading.setVisibility(View.GONE);
			loading_d.setVisibility(View.GONE);
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        // Looks up the platform's action bar title view by resource name. The result can be 0 or
        // the view absent, hence the null check before recolouring it.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView yourTextView = (TextView) findViewById(titleId);
        if (yourTextView != null)
            yourTextView.setTextColor(Color.WHITE);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        // Action bar background colour
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
        getActionBar().setBackgroundDrawable(colorDrawable);
        
        // The share menu supplies the action_share and action_search items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.share, menu);
        
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item){
	      // Each handled case still falls through to the superclass call, and that call's result
	      // is what gets returned.
	      switch(item.getItemId()){
	            // Respond to the action bar's Up/Home button
	            case android.R.id.home:
	                finish();
	                break;
	            case R.id.action_share:
	            	this.share();
	                break;
	            case R.id.action_search:
	        		Intent search = new Intent(this, Search.class);
	        		startActivity(search);
	                break;
	      }
	      return super.onOptionsItemSelected(item);
	}
		
	/**
	 * shareBody is set only at the end of a successful parse, so sharing earlier sends no text.
	 */
	private void share(){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");	
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);		
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
		
		Splash.traceAnalytics("info", "compartir", this.appName);
	}

	private void detectAppsInstalled() {
	        Log.d("appInfo","detectAppsInstalled");
	        // GET_PERMISSIONS is passed, but only packageName is copied. The array is rebuilt from
	        // scratch, so its length always matches the current package list.
	        items = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);        
	        myApps = null;
	        myApps = new String[items.size()];
	        for (int i = 0; i < items.size(); i++) {
		        myApps[i] = items.get(i).packageName;
	        }
	}
	
	/**
	 * Binds every view field and click listener; it must run after setContentView. In lite mode
	 * the two APK buttons are hidden and get no listener, so onClick never receives taps from
	 * them.
	 */
	private void getTemplate() {
		
		Log.d("appInfo","getTemplate");
		
		AppName = (TextView) this.findViewById(R.id.infoappname);
		AppCat = (TextView) this.findViewById(R.id.infoappcat);
	    AppLang = (TextView) this.findViewById(R.id.infoapplang);
		AppDownloads = (TextView) this.findViewById(R.id.downloads);
	
		//Store button
		btnStore = (RelativeLayout) this.findViewById(R.id.blockStore);
		downloadButtons = (RelativeLayout) this.findViewById(R.id.blockbuttons);
		AppStore = (RelativeLayout) this.findViewById(R.id.infoappstore);
		AppStore_d = (RelativeLayout) this.findViewById(R.id.infoappstore_d);

		if (Splash.isLite) {
			AppStore.setVisibility(View.GONE);
			AppStore_d.setVisibility(View.GONE);
		} else {
			AppStore.setOnClickListener(this);
			AppStore_d.setOnClickListener(this);
		}
		
		txtBtnTitle = (TextView) this.findViewById(R.id.txtBtnTitle);
		txtBtnSubtitle = (TextView) this.findViewById(R.id.txtBtnSubtitle);
		
		btnStore_d = (RelativeLayout) this.findViewById(R.id.blockStore_d);
		downloadButtons_d = (RelativeLayout) this.findViewById(R.id.blockbuttons_d);
		txtBtnTitle_d = (TextView) this.findViewById(R.id.txtBtnTitle_d);
		txtBtnSubtitle_d = (TextView) this.findViewById(R.id.txtBtnSubtitle_d);
		
		
		//Uninstall button
		optionButtons = (LinearLayout) this.findViewById(R.id.optionbuttons);		
		uninstallApp = (ImageView) this.findViewById(R.id.uninstall);
		uninstallApp.setOnClickListener(this);
		openApp = (ImageView) this.findViewById(R.id.open);
		openApp.setOnClickListener(this);
		
		optionButtons_d = (LinearLayout) this.findViewById(R.id.optionbuttons_d);		
		uninstallApp_d = (ImageView) this.findViewById(R.id.uninstall_d);
		uninstallApp_d.setOnClickListener(this);
		openApp_d = (ImageView) this.findViewById(R.id.open_d);
		openApp_d.setOnClickListener(this);

		AppIcon = (ImageView) this.findViewById(R.id.infoappicon);
		tvEditor = (TextView) this.findViewById(R.id.dEditor);
		
		//opinions
		tvShortReview = (TextView) this.findViewById(R.id.dShortReview);
		tvReview = (TextView) this.findViewById(R.id.dReview);
		hiddenBlock = (LinearLayout) this.findViewById(R.id.hiddenBlock);
		tvViewMore = (TextView) this.findViewById(R.id.dViewMore);
		tvNews = (TextView) this.findViewById(R.id.dNews);
		txtNews = (TextView) this.findViewById(R.id.txtNews);
		tvPros = (TextView) this.findViewById(R.id.dPros);
		txtPros = (TextView) this.findViewById(R.id.txtPros);
		tvCons = (TextView) this.findViewById(R.id.dCon);
		txtCons = (TextView) this.findViewById(R.id.txtCon);
	
		//additional info
		tvUpdated = (TextView) this.findViewById(R.id.dUpdated);
		tvVersion = (TextView) this.findViewById(R.id.dVersion);
		tvSize = (TextView) this.findViewById(R.id.dSize);
		tvLaunch = (TextView) this.findViewById(R.id.dLaunch);
		// Taps on the developer name only send an analytics event in onClick.
		tvDevelop = (TextView) this.findViewById(R.id.dDeveloper); tvDevelop.setOnClickListener(this);
		tvLimitations = (TextView) this.findViewById(R.id.txtLimitations);
		tvRequirements = (TextView) this.findViewById(R.id.txtRequirements);

		tvPopularity = (TextView) this.findViewById(R.id.dPopularity);
		
		tvAdd = (TextView) this.findViewById(R.id.dadd);
		tvReceive = (TextView) this.findViewById(R.id.dreceive);
		imgAdd = (ImageView) this.findViewById(R.id.add_list); imgAdd.setOnClickListener(this);
		imgReceive = (ImageView) this.findViewById(R.id.add_alert); imgReceive.setOnClickListener(this);
		imgShare = (ImageView) this.findViewById(R.id.share); imgShare.setOnClickListener(this);
		blockPopularidad = (RelativeLayout) this.findViewById(R.id.popularidad); blockPopularidad.setOnClickListener(this);
		
		
		// screen shots
		listscreen = (HorizontalListView)this.findViewById(R.id.lvscreenshot);
		
		// relacionadas
		relatedview = (HorizontalListView)this.findViewById(R.id.relacionadas);
		relatedviewUp = (HorizontalListView)this.findViewById(R.id.relacionadasUp);
		relatedBlock = (RelativeLayout) this.findViewById(R.id.relatedBlock);
		relatedBlockUp = (RelativeLayout) this.findViewById(R.id.relatedBlockUp);
		
		// Elegido por y Antivirus
		txtSelectedBy = (RelativeLayout) this.findViewById(R.id.txtSelectedBy);
		txtSelectedByTitle = (TextView) this.findViewById(R.id.txtSelectedByTitle);
		txtSelectedByText = (TextView) this.findViewById(R.id.txtSelectedByText);
		selectedBy = (RelativeLayout) this.findViewById(R.id.selectedBy); selectedBy.setOnClickListener(this);
		virusFree = (RelativeLayout) this.findViewById(R.id.virusFree); virusFree.setOnClickListener(this);
		
		// butons relacionadas y config notificaciones
		more_related = (Button) this.findViewById(R.id.moreRelated); more_related.setOnClickListener(this);
		more_related_up = (Button) this.findViewById(R.id.moreRelatedUp); more_related_up.setOnClickListener(this);
		help = (Button) this.findViewById(R.id.help); help.setOnClickListener(this);
		config = (Button) this.findViewById(R.id.config); config.setOnClickListener(this);
		// config_d is not kept in a field; onClick recognises it by id.
		this.findViewById(R.id.config_d).setOnClickListener(this);
		
		// Reviews
		r = (RelativeLayout) this.findViewById(R.id.r); r.setOnClickListener(this);
		more_reviews = (Button) this.findViewById(R.id.more_reviews); more_reviews.setOnClickListener(this);
		reviews_img = (ImageView) this.findViewById(R.id.reviews); reviews_img.setOnClickListener(this);
		add_review = (Button) this.findViewById(R.id.btnAddReview); add_review.setOnClickListener(this);

		//Reviews graphs
		r11 = (TextView) this.findViewById(R.id.r11);
		r22 = (TextView) this.findViewById(R.id.r22);
		r33 = (TextView) this.findViewById(R.id.r33);
		r44 = (TextView) this.findViewById(R.id.r44);
		r55 = (TextView) this.findViewById(R.id.r55);
		
		bar5 = (TextView) this.findViewById(R.id.bar5);
		bar4 = (TextView) this.findViewById(R.id.bar4);
		bar3 = (TextView) this.findViewById(R.id.bar3);
		bar2 = (TextView) this.findViewById(R.id.bar2);
		bar1 = (TextView) this.findViewById(R.id.bar1);
		
		// These params objects are the views' own layout params, so width changes made later in
		// getAppInfo act on these bars.
		param5 = bar5.getLayoutParams();
		param4 = bar4.getLayoutParams();
		param3 = bar3.getLayoutParams();
		param2 = bar2.getLayoutParams();
		param1 = bar1.getLayoutParams();

		txtRating = (TextView) this.findViewById(R.id.txtRating);
		txtRatings = (TextView) this.findViewById(R.id.txtRatings);
		rb = (RatingBar) this.findViewById(R.id.rbAvg);
        loading = (RelativeLayout) this.findViewById(R.id.downloadGif);
        loading_d = (RelativeLayout) this.findViewById(R.id.downloadGif_d);
        // Add NativeAds
        Constant.createNativeAds(this,nativeAdViews);
	}
	
	/**
	 * Called only after every field of a successful parse has been set, so a parse that aborts
	 * leaves the old title in place.
	 */
	private void setTitle() {
		// Set the new title
		getActionBar().setTitle(this.appName);
	}
	
	/****************************************************
	 * AsyncTask that loads the app details.
	 ****************************************************/
	public class getAppInfo extends AsyncTask<Void, Void, Void> {
		
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		@Override
		protected void onPreExecute() {
			 Log.d("Detail", "Appdetail getAppinfo PRE");
			 mProgressHUD = ProgressHUD.show(AppInfo.this, "",
                     true, false, new DialogInterface.OnCancelListener() {

                         @Override
                         public void onCancel(DialogInterface dialog) {

                         }
                     });			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Defaults are written before the request, so on failure Savedata.Avg stays "1" and
			// the price shows as free.
			Savedata.Avg = "1";
			Savedata.AppPrice = AppInfo.this.getResources().getString(R.string.free);
			// The URL is built from the CDN base, the language, the stored store (or
			// Splash.default_store) and appId. The local variable reuses the class name;
			// AppInfo.this still refers to the activity.
			String AppInfo = Constant.BaseUrlCDN + Savedata.lang + "/" + Constant.getSharedData(AppInfo.this, "Store", Splash.default_store) + "/software/" + appId + "/info.json";
			
			Log.d("Detail", "Buscamos: " + AppInfo);
			
			// Disable rotation
			Util.disableRotation(AppInfo.this);
			
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			
			try {
				JSONObject jo = new GetRequest().getResponse(AppInfo, pair);
				// Savedata.detailObj keeps the whole response whatever its code. Any exception
				// goes to Splash.errorReporting, and jb then keeps its previous value.
				valid = jo.getString("code");		
				Savedata.detailObj = jo;
				
				if(valid.equalsIgnoreCase(Key.Sucess)){
					jb = jo.getJSONObject(Key.Response);					
				}	
			} catch (Exception e) {				
				Splash.errorReporting(e);
			}
			return null;			 
		}
		@Override
		protected void onPostExecute(Void result) {
			// Dismissing can throw if the window has already gone, so errors are swallowed.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}
			// Enable rotation
			Util.enableRotation(AppInfo.this); 
			// Inicializamos la imageLoader
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Icons are drawn with 15 px rounded corners and fall back to the launcher icon while
			// loading, when the URL is empty or when loading fails; they are cached on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(15))
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheOnDisc()
				.build();
			
			Log.d("appinfo", "setters");
			// All page filling happens only when jb exists. A missing required key such as
			// "title", "images" or "pros" throws and skips the rest of this try block, leaving
			// later views unset, while the isGame tracking and the button classification below
			// still run.
			if (jb != null) {					
				try {
					Log.d("Detail", "try de jb");
					
					appImage = jb.getString("imgIcon");
					imageLoader.displayImage(appImage, AppIcon, options);
					
					appName = jb.getString("title");
					Savedata.AppName = appName;
					AppName.setText(appName);
					
					appCat = jb.getString("cat");
					AppCat.setText(appCat);
					
					appCatId = jb.getString("idCat");
					try {
						// Passed on to the reviews screen; "0" when the key is absent.
						appTotalReviews = jb.getString("totalReviews");
					}catch (Exception e) {
						appTotalReviews = "0";
					}
					
					// If the device OS version is lower than the app's minimum version, display the "incompatible app" text
					String osVersion = Build.VERSION.RELEASE;
					try {
						String minVer = jb.getString("minVer");
					    VersionCompare vc = new VersionCompare();
					    // A negative result means the device version is lower than minVer; for
					    // example, 4.1 against 4.4 shows the warning. The text placeholders are
					    // filled by a plain replace before the HTML parse, and a missing minVer
					    // skips the whole check.
					    if (vc.compare(osVersion, minVer) < 0) {
							((TextView) AppInfo.this.findViewById(R.id.version_wrong_text)).setText(
									Html.fromHtml(getResources().getString(R.string.app_version_wrong_text)
											.replace("%1$s",minVer)
											.replace("%2$s",osVersion))
							);
					    	AppInfo.this.findViewById(R.id.version_wrong).setVisibility(View.VISIBLE);
							Splash.traceAnalytics("info", "appNoCompatible", osVersion);
					    }
					} catch(Exception e) {
					}
					
					try {
						storeCode = jb.getString("idStore");
					} catch (Exception e) {
						storeCode = "";
					} finally {
                        Log.d("apksdrop","StoreCode: " + storeCode);
						// The detail view event is sent only when a store code exists; storeCode
						// becomes "" when the key is missing.
						if (!storeCode.equalsIgnoreCase("")) {
							GAEEvent.viewDetail(AppInfo.this,storeCode,appName);
						}
					}
					
					try {
						url = jb.getString("url");
                    }catch (Exception e) {
                        url = "";
                    }

                    // No direct download link -> don't show apk buttons
                    if (url.equalsIgnoreCase("")) {
                        AppStore.setVisibility(View.GONE);
                        AppStore_d.setVisibility(View.GONE);
                    }

                    // A "urlStore" key that is present but empty leaves storeUrl as "", even in
                    // lite mode; only a missing key triggers the lite fallback to url.
                    storeUrl = "";
                    try {
                        String tempStoreUrl = jb.getString("urlStore");
                        if (!tempStoreUrl.equalsIgnoreCase("")) {
                            storeUrl = tempStoreUrl;
                        }
                    }catch (Exception e) {
                        if (Splash.isLite) {
                            storeUrl = url;
                        }
                    }
					
					String nRatings = jb.getString("nRatings");
					Savedata.nRatings = nRatings;
					String rating = jb.getString("rating");
					Savedata.Avg = rating;

					// With zero ratings the opinion block is hidden, but the rating text and the
					// stars below are still set. nRatings and rating must be numeric strings.
					if (Integer.parseInt(nRatings) <=0) {
					    // Don't display the opinions block
					    findViewById(R.id.blockOpiniones).setVisibility(View.GONE);
					} else {
					    // If don't want more reviews, hide button, icon and "all reviews"

                        try {
                            // When "moreReviews" is "false", the path to the full reviews screen
                            // is removed. If the app is installed on the device, the write-review
                            // button is offered instead.
                            if (jb.getString("moreReviews").equalsIgnoreCase("false")) {
                                more_reviews.setVisibility(View.GONE);
                                reviews_img.setVisibility(View.GONE);
                                r.setClickable(false);

                                // If i have it installed display button "write your review!"
                                if (Arrays.asList(myApps).contains(storeCode)) {
                                    add_review.setVisibility(View.VISIBLE);
                                }
                            }
                        }catch (Exception e){}

						txtRatings.setText("(" + nRatings + ")");
					}
					txtRating.setText(rating);
					rb.setRating(Float.parseFloat(rating));
					
					// Expectation
					boolean someVal = false;
					try {
						int nExpect = jb.getInt("nExpectation");	
						if (nExpect > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nExpect)).setText(nExpect + "");
							String expectation = jb.getString("valExpectation");
							TextView tvExpec = (TextView) AppInfo.this.findViewById(R.id.valExpect);
							tvExpec.getLayoutParams().width = (int)(350 * Float.parseFloat(expectation) / 5.0F);
							AppInfo.this.findViewById(R.id.groupExpect).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}
					// Use
					try {
						int nUse = jb.getInt("nUse");	
						if (nUse > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nUse)).setText(nUse + "");
							String use = jb.getString("valUse");
							TextView tvUse = (TextView) AppInfo.this.findViewById(R.id.valUse);
							tvUse.getLayoutParams().width = (int)(350 * Float.parseFloat(use) / 5.0F);
							AppInfo.this.findViewById(R.id.groupUse).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}
					// Recommend
					try {
						int nRecommend = jb.getInt("nRecommend");	
						if (nRecommend > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nRecommend)).setText(nRecommend + "");
							String recommend = jb.getString("valRecommend");
							TextView tvRecommend = (TextView) AppInfo.this.findViewById(R.id.valRecommend);
							tvRecommend.getLayoutParams().width = (int)(350 * Float.parseFloat(recommend) / 5.0F);
							AppInfo.this.findViewById(R.id.groupRecommend).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}						
					// Operation
					try {
						int nOperation = jb.getInt("nOperation");	
						if (nOperation > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nOperation)).setText(nOperation + "");
							String operation = jb.getString("valOperation");
							TextView tvOperation = (TextView) AppInfo.this.findViewById(R.id.valOperation);
							tvOperation.getLayoutParams().width = (int)(350 * Float.parseFloat(operation) / 5.0F);
							AppInfo.this.findViewById(R.id.groupOperation).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}	
					// Reliable
					try {
						int nReliable = jb.getInt("nReliability");	
						if (nReliable > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nReliable)).setText(nReliable + "");
							String reliable = jb.getString("valReliability");
							TextView tvReliable = (TextView) AppInfo.this.findViewById(R.id.valReliable);
							tvReliable.getLayoutParams().width = (int)(350 * Float.parseFloat(reliable) / 5.0F);
							AppInfo.this.findViewById(R.id.groupReliable).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}	
					// Speed
					try {
						int nSpeed = jb.getInt("nSpeed");	
						if (nSpeed > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nSpeed)).setText(nSpeed + "");
							String speed = jb.getString("valSpeed");
							TextView tvSpeed = (TextView) AppInfo.this.findViewById(R.id.valSpeed);
							tvSpeed.getLayoutParams().width = (int)(350 * Float.parseFloat(speed) / 5.0F);
							AppInfo.this.findViewById(R.id.groupSpeed).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}	
					// Superiority
					try {
						int nSuperiority = jb.getInt("nSuperiority");	
						if (nSuperiority > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nSuperiority)).setText(nSuperiority + "");
							String superiority = jb.getString("valSuperiority");
							TextView tvSuperiority = (TextView) AppInfo.this.findViewById(R.id.valSuperiority);
							tvSuperiority.getLayoutParams().width = (int)(350 * Float.parseFloat(superiority) / 5.0F);
							AppInfo.this.findViewById(R.id.groupSuperiority).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}	
					// Functionality
					try {
						int nFunctionality = jb.getInt("nFunctionality");	
						if (nFunctionality > 0) {
							((TextView) AppInfo.this.findViewById(R.id.nFunctionality)).setText(nFunctionality + "");
							String functionality = jb.getString("valFunctionality");
							TextView tvFunctionality = (TextView) AppInfo.this.findViewById(R.id.valFunctionality);
							tvFunctionality.getLayoutParams().width = (int)(350 * Float.parseFloat(functionality) / 5.0F);
							AppInfo.this.findViewById(R.id.groupFunctionality).setVisibility(View.VISIBLE);
							someVal = true;
						}
					} catch (Exception e) {
						Log.d("apksdrop",e.getMessage());					
					}
					// The ratings section appears only if at least one criterion group was made
					// visible.
					if (someVal) {
					    findViewById(R.id.valoraciones).setVisibility(View.VISIBLE);
					}
					
					Size = jb.getString("size");
					// "-" stands for an unknown size, and in that case no size is added to the
					// button subtitles.
					if (!Size.equalsIgnoreCase("-")) {
						txtBtnSubtitle.setText(" (" + Size + ")");
						txtBtnSubtitle_d.setText(" (" + Size + ")");
					}
					
					// Guardamos la app en LastViewer
					DBLastViewer dblv = new DBLastViewer(AppInfo.this.getBaseContext());
					// Records the visit with the parsed rating.
					dblv.save(appId, appName, appCat, rating, appImage);
					
					//Boton para descargar desde la tienda (si tenemos el ID de la app en la tienda)
					Log.d("apksdrop","Storecode: " + storeCode.toString()); 
					Log.d("apksdrop","StoreURL: " + storeUrl.toString()); 
					
					// Store and option buttons are only considered when a store code exists, so a
					// storeUrl without a storeCode never shows the store button.
					if (!storeCode.equalsIgnoreCase("")) {
						
						// For an installed app, the options are shown and the store button gets
						// weight 1 in a table row, so the two share the row.
						if (Arrays.asList(myApps).contains(storeCode)) {
							optionButtons.setVisibility(View.VISIBLE);	
							optionButtons_d.setVisibility(View.VISIBLE);
							
							ViewGroup.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1);									
							btnStore.setLayoutParams(params);
							btnStore_d.setLayoutParams(params);
						}
						
                    	// A result of 0 from isGooglePlayServicesAvailable is the success code.
                    	// The literal string "null" is treated the same as an empty value for both
                    	// the code and the URL.
                    	if (!storeCode.isEmpty() && !storeCode.equalsIgnoreCase("null") && (!storeUrl.isEmpty() && !storeUrl.equalsIgnoreCase("null"))
                    			&& (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext()) == 0 || Splash.hasPlayService)) {
			                btnStore.setVisibility(View.VISIBLE);
			                btnStore.setOnClickListener(new View.OnClickListener() {
			        			public void onClick(View v) {
			        				
									Splash.traceAnalytics("info", "descargaGP" , appCat);

			        				try {
				        				String ac = jb.getString("afterClick");
				        				if (ac != null && !ac.equalsIgnoreCase(""))
				        					AppTools.afterClick(ac, storeCode);
			        				} catch(JSONException e) {
			        					
			        				}
			        				try {
			        					Intent intent = new Intent(Intent.ACTION_VIEW);
			        					// The market: scheme is tried first. If no activity
			        					// handles it, ActivityNotFoundException triggers the https
			        					// page with the same id, also started with request code
			        					// 777.
			        					intent.setData(Uri.parse("market://details?id="+storeCode));
			        					startActivityForResult(intent,777);
			        				} catch (ActivityNotFoundException anfe) {
			        		    		Intent intent = new Intent(Intent.ACTION_VIEW);
			        		    		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+storeCode));
			        		    		startActivityForResult(intent,777);
			        				}

			        				// Only the top store button reveals the upper related block;
			        				// the bottom one leaves the related blocks as they are.
			        				if (!rlist.isEmpty()) {
			        					relatedBlockUp.setVisibility(View.VISIBLE);
			        					relatedBlock.setVisibility(View.GONE);
			        				}

			        				// save DB Data
			        				try {
				        				DBDownloads db = new DBDownloads(AppInfo.this);
				        				db.save(Integer.parseInt(appId), storeCode, appName, appImage, Size,url);
			        				} catch (Exception e) {
			        				} 
			        			}
			        		});
			                
			                btnStore_d.setVisibility(View.VISIBLE);
			                btnStore_d.setOnClickListener(new View.OnClickListener() {
			        			public void onClick(View v) {
									Splash.traceAnalytics("info", "descargaGP_abajo" , appCat);

			        				try {
				        				String ac = jb.getString("afterClick");
				        				if (ac != null && !ac.equalsIgnoreCase(""))
				        					AppTools.afterClick(ac, storeCode);
			        				} catch(JSONException e) {
			        					
			        				}
			        				try {
			        					Intent intent = new Intent(Intent.ACTION_VIEW);
			        					intent.setData(Uri.parse("market://details?id="+storeCode));
			        					startActivityForResult(intent,777);
			        				} catch (ActivityNotFoundException anfe) {
			        		    		Intent intent = new Intent(Intent.ACTION_VIEW);
			        		    		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+storeCode));
			        		    		startActivityForResult(intent,777);
			        				}

			        				// save DB Data
			        				try {
				        				DBDownloads db = new DBDownloads(AppInfo.this);
				        				db.save(Integer.parseInt(appId), storeCode, appName, appImage, Size,url);
			        				} catch (Exception e) {
			        				} 
			        			}
			        		});
                        } else if (storeUrl != null && !(storeUrl.isEmpty()) && !storeUrl.equalsIgnoreCase("null")) {
			                btnStore.setVisibility(View.VISIBLE);
			                btnStore.setOnClickListener(new View.OnClickListener() {
			        			public void onClick(View v) {
									Splash.traceAnalytics("info", "descargaGP" , appCat);
			        		    	Intent intent = new Intent(Intent.ACTION_VIEW);
			        		    	intent.setData(Uri.parse(storeUrl));
                                    startActivityForResult(intent,777);
			        			}
			        		});
			                
			                btnStore_d.setVisibility(View.VISIBLE);
			                btnStore_d.setOnClickListener(new View.OnClickListener() {
			        			public void onClick(View v) {
									Splash.traceAnalytics("info", "descargaGP_abajo" , appCat);
			        		    	Intent intent = new Intent(Intent.ACTION_VIEW);
			        		    	intent.setData(Uri.parse(storeUrl));
                                    startActivityForResult(intent,777);
			        			}
			        		});
		                 }
					}				
					
					// Ocultamos el subtitulo si tiene opciones
					if (btnStore.getVisibility() == View.VISIBLE && optionButtons.getVisibility() == View.VISIBLE) {
						txtBtnSubtitle.setText("");
						txtBtnSubtitle.setVisibility(View.INVISIBLE);
						txtBtnSubtitle_d.setText("");
						txtBtnSubtitle_d.setVisibility(View.INVISIBLE);
					}
					
					// In lite mode AppStore is always gone, so a missing store button together
					// with a direct url offers the full-version button, which calls
					// AppTools.update.
					if (btnStore.getVisibility() == View.GONE && AppStore.getVisibility() == View.GONE) {

						Log.d("apksdrop", "URL boton: " + url.toString());
						
						if (Splash.isLite && !url.equalsIgnoreCase("")) {
							RelativeLayout btnUpdateApp = (RelativeLayout) AppInfo.this.findViewById(R.id.txtBtnFullVersion);
							btnUpdateApp.setVisibility(View.VISIBLE);
							btnUpdateApp.setOnClickListener(new View.OnClickListener() {
					        	public void onClick(View v) {
					        		AppTools.update(AppInfo.this);
					        	}
							});
						}
					}
					
					//Generamos el JSONArray
					JSONArray ja = jb.getJSONArray("images");
					// Cleared before refilling so a reload never duplicates screenshots. Each
					// screenshot keeps its url, width and height as strings.
					slist.clear();
					if(ja.length() > 0){
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							
		    				JSONObject inObj = null;
		    				inObj = ja.getJSONObject(i);
		    				map.put("url", inObj.getString("url"));
		    				map.put("width", inObj.getString("width"));
		    				map.put("height", inObj.getString("height"));
		    				
		    				slist.add(map);
						}
					}
					//If no screenshots, hide the list
					if(slist.size() > 0){
						ScreenAdapter adp = new ScreenAdapter(AppInfo.this, slist);
				    	listscreen.setAdapter(adp);
				    	
						//Clicking screenshot
				    	listscreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    	    @Override
				    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    	    	Splash.traceAnalytics("info", "ampliarImagen", AppInfo.this.appName);
				    	    	Intent carousel = new Intent(AppInfo.this, CarouselImages.class);
				    	    	// The carousel gets the whole list and the tapped position, so it
				    	    	// can open on that image.
				    	    	carousel.putExtra("images", slist);
							    carousel.putExtra("title", appName);
				    	    	carousel.putExtra("page", position);
				    	    	AppInfo.this.startActivity(carousel);
				             }  
				    	 });
					}else{
						//If no images just hide the block
						listscreen.setVisibility(View.GONE);
					}
					
					// Si no hay texto no mostramos las novedades
					String News = null;
					try {
						News = jb.getString("news");
					} catch (Exception e) {}
					// "news" is optional and caught when missing, whereas "pros" and "con" below
					// are read without a guard.
					if (News != null && !News.equalsIgnoreCase("")) {
						txtNews.setText(News);
					} else {
						tvNews.setVisibility(View.GONE);
						txtNews.setVisibility(View.GONE);
					}
					
					String Pros = jb.getString("pros");
					
					if ((Pros != null && !Pros.equalsIgnoreCase(""))) {
						txtPros.setText(Pros);
					}else{
						tvPros.setVisibility(View.GONE);
						txtPros.setVisibility(View.GONE);
					}
					
					String Cons = jb.getString("con");
					
					if((Cons != null && !Cons.equalsIgnoreCase(""))){
						txtCons.setText(Cons);
					}else{
						tvCons.setVisibility(View.GONE);
						txtCons.setVisibility(View.GONE);
					}
					
					tvEditor.setText(getResources().getString(R.string.apprec) + " " + jb.getString("reviewer"));			
					tvShortReview.setText(jb.getString("shortReview"));
					// Raw newlines are swapped for <br/> first because Html.fromHtml would
					// otherwise collapse them.
					tvReview.setText(Html.fromHtml(jb.getString("review").replace("\n", "<br/>"))); //Para ver saltos de línea
					tvViewMore.setText(getResources().getString(R.string.viewmore));
					tvViewMore.setOnClickListener(new View.OnClickListener() {		    	    
						@Override
						public void onClick(View v) {		    	    	
					    	// Toggles the hidden part of the review and its label; the analytics
					    	// event is sent only when expanding.
					    	if(hiddenBlock.getVisibility() == View.GONE){
					    		hiddenBlock.setVisibility(View.VISIBLE);
					    		tvViewMore.setText(getResources().getString(R.string.viewless));
					    		Splash.traceAnalytics("info", "leerMas",AppInfo.this.appName);
					    	}else{
					    		hiddenBlock.setVisibility(View.GONE);
					    		tvViewMore.setText(getResources().getString(R.string.viewmore));
					    	}						
						}
					});			
					String limitations = jb.getString("limitations");
					if (!limitations.equalsIgnoreCase("")) {
						tvLimitations.setText(limitations);
						AppInfo.this.findViewById(R.id.dLimitations).setVisibility(View.VISIBLE);
					}
					String requirements = jb.getString("requirements");
					if (!requirements.equalsIgnoreCase("")) {
						tvRequirements.setText(Html.fromHtml(requirements));
						AppInfo.this.findViewById(R.id.dRequirements).setVisibility(View.VISIBLE);
					}
					tvVersion.setText(jb.getString("version"));			
					tvUpdated.setText(jb.getString("updateDate"));
					tvLaunch.setText(jb.getString("publishDate"));
					AppDownloads.setText(jb.getString("downloads"));
					// Reads as rank, the "of" string, the number of apps in the category, then the
					// category in brackets.
					tvPopularity.setText(jb.getString("posByPop") + " " + getResources().getString(R.string.of) + " " + jb.getString("nAppsInCat") + " (" + jb.getString("cat") + ")");
					tvDevelop.setText(jb.getString("developer"));			
					
					// Si no hay textos no los visualizamos
					String Add = jb.getString("nUsersSavedApp");
					
					// An empty count or "0" hides the line. Otherwise the placeholder is filled by
					// a plain text replace, not by format arguments.
					if( !Add.equalsIgnoreCase("") && !Add.equalsIgnoreCase("0")){
						String textString2 = getResources().getString(R.string.people_added_it).replace("%d", Add.toString());
						tvAdd.setText(textString2);
					}else{
						tvAdd.setVisibility(View.GONE);
					}
					String Receive = null;
					Receive = jb.getString("nUsersGetAlerts");
					
					if( !Receive.equalsIgnoreCase("") && !Receive.equalsIgnoreCase("0")){

						String textString3 = getResources().getString(R.string.are_receiving_it).replace("%d", Receive.toString());
						tvReceive.setText(textString3);
					}else{
						tvReceive.setVisibility(View.GONE);
					}
					
					try{
						// layout params to set the width of the views
						
						int r1 = jb.getInt("ratingBreakDown1");
						Savedata.r1 = r1 + "";
						int r2 = jb.getInt("ratingBreakDown2");
						Savedata.r2 = r2 + "";
						int r3 = jb.getInt("ratingBreakDown3");
						Savedata.r3 = r3 + "";
						int r4 = jb.getInt("ratingBreakDown4");
						Savedata.r4 = r4 + "";
						int r5 = jb.getInt("ratingBreakDown5");
						Savedata.r5 = r5 + "";
						
						r11.setText(r1 + "");
						r22.setText(r2 + "");
						r33.setText(r3 + "");
						r44.setText(r4 + "");
						r55.setText(r5 + "");
						
						// The largest count becomes the longest bar. offset is densityDpi / 1.5;
						// at 480 dpi it is 320 px, so counts 50 and 10 give bars of 320 and 64 px.
						biggest = r1;
						
						if(r2>biggest)
							biggest=r2;
						if(r3>biggest)
							biggest=r3;
						if(r4>biggest)
							biggest=r4;
						if(r5>biggest)
							biggest=r5;
						
						// With all counts at 0, every bar is set to width 0, which avoids dividing
						// by zero.
						if (biggest>0) {
							// set the real width of the views according to the density of the screen
							double offset = Splash.metrics.densityDpi / 1.5;
	
							param5.width = (int) (r5 * offset / biggest); param4.width = (int) (r4 * offset / biggest); param3.width = (int) (r3 * offset / biggest);
							param2.width = (int) (r2 * offset / biggest); param1.width = (int) (r1 * offset / biggest);
						} else {
							param5.width = 0; param4.width = 0; param3.width = 0;
							param2.width = 0; param1.width = 0;							
						}
					} catch (Exception e) {
						e.getMessage();						
					}
					try {
	        			//Generamos el JSONArray de reviews
	        			JSONArray reviews = jb.getJSONArray("reviews");
	        			if (reviews != null) {
            				if (reviews.length() > 0) {
            					// olist is cleared only when the array has entries. Reviews with
            					// blank text after trim are dropped, so the list can still end up
            					// empty.
            					olist.clear();
            					int count = reviews.length();
            		    		for (int i = 0; i < count; i++) {
	    		    				// creating new HashMap
	    		    				HashMap<String, String> map = new HashMap<String, String>();
	    		    				JSONObject inObj = null;
	    		    				try {
	    		    					inObj = reviews.getJSONObject(i);
	    		    				} catch(JSONException e) {
	    		    					
	    		    				}    			    				
	    		    				if (inObj != null) {
	    			    				map.put("user", inObj.getString("user"));
	    			    				map.put("title", inObj.getString("title"));
	    			    				map.put("rating", inObj.getString("rating"));
	    			    				map.put("date", inObj.getString("date"));
	    			    				String rev = inObj.getString("review").trim();
	    			    				map.put("review", rev);
	        		    				
	        		    				//descartamos los que no tienen opinión
	        		    				if (!rev.equalsIgnoreCase("")) {
	        		    					olist.add(map);
	        		    				}
	    		    				}
            		    		}
            		    		
	            				// Getting adapter by passing json data ArrayList
	    		    			ReviewAdapter adprev = new ReviewAdapter(AppInfo.this, olist, false);
	    		                ListView lv = (ListView) AppInfo.this.findViewById(R.id.reviewminilist);
	    		                lv.setAdapter(adprev);    			                
	    		                // The list height is set from its rows through the AppReviews
	    		                // helper before the list is made visible.
	    		                AppReviews.setListViewHeightBasedOnChildren(lv);
	    		                lv.setVisibility(View.VISIBLE);
            				}
            			}            				
	        		} catch (Exception e) {
	        		}   
					
					// Set last, so any earlier missing key leaves the share text null.
					shareBody = jb.getString("txtShare");
					setTitle();
				} catch (JSONException e) {
					Log.d("appinfo", "Error: " + e.getMessage());
				}				
				
				// Traking de si es app o juego
				try {
					// Runs outside the main parse try, so the app/game event is sent even when the
					// page parse stopped early. Savedata.isGame becomes 1 for "true" and 0
					// otherwise.
					String isGame = jb.getString("isGame");
					if (isGame != null) {
						Splash.traceAnalytics("Programas-info:"+appName, 1, isGame.equalsIgnoreCase("true") ? "juego" : "app");	
						Savedata.isGame = isGame.equalsIgnoreCase("true") ? 1 : 0;
					}
				} catch (JSONException e) {
					Log.d("apksdrop",e.getMessage());
				}
			}

			// Method traking the type of button
			String tipoDescarga = "Ninguno";
			if (btnStore.getVisibility() == View.VISIBLE && AppStore.getVisibility() == View.VISIBLE && optionButtons.getVisibility() == View.VISIBLE) {
				tipoDescarga = "Completo";
			} else if(AppStore.getVisibility() == View.VISIBLE && optionButtons.getVisibility() == View.VISIBLE) {
				tipoDescarga = "APK + Opciones";
			} else if(btnStore.getVisibility() == View.VISIBLE && optionButtons.getVisibility() == View.VISIBLE) {
				tipoDescarga = "GP + Opciones";				
			} else if(btnStore.getVisibility() == View.VISIBLE) {
				if (AppStore.getVisibility() == View.VISIBLE) {
					tipoDescarga = "GP + APK";
				} else {
					tipoDescarga = "GP";
				}
			} else if(AppStore.getVisibility() == View.VISIBLE) {
				tipoDescarga = "APK";
			} else if(optionButtons.getVisibility() == View.VISIBLE) {
				tipoDescarga = "Opciones";
			} 
			
			Log.d("apksdrop", "Tipo Descarga: " + tipoDescarga);
			Splash.traceAnalytics("Programas-info:"+appName, 5, tipoDescarga);
			Splash.traceAnalytics("Programas-info:"+appName, 5, 2);

	        super.onPostExecute(result);
	        ScrollView page = (ScrollView) AppInfo.this.findViewById(R.id.appInfoPage);
	        // The page becomes visible only after filling ends, even when jb is null.
	        page.setVisibility(View.VISIBLE);
		    
		    // Aqui entramos con async en busca de los relacionados.
		    new getRelated().execute();
		}
	}

	/*******************************************************
	 * AsyncTask called to get Related Apps
	 ******************************************************/
	class getRelated extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first, so rlist only ever holds the current result. A JSONException while
			// reading the array stops the loop, keeping the entries already added.
			rlist.clear();
			
			JSONObject jbr = jb;
			
			try {    		          
				if (jbr != null) {
					JSONArray ja = jb.getJSONArray("relatedApps");
		    		if(ja.length() > 0){
		    			for (int i = 0; i < ja.length(); i++) {
			    			HashMap<String, String> map = new HashMap<String, String>();
		  
			    			JSONObject inObj = null;
			    			try {
			    				inObj = ja.getJSONObject(i);
			    			} catch(JSONException e) {
			    				
			    			}    			    				
			    			
			    			if (inObj != null) {
				    		    map.put("id", inObj.getString("id"));
				    		    map.put("title", inObj.getString("title"));
				    		    map.put("cat", inObj.getString("cat"));
				    			map.put("price", inObj.getString("price"));
				    		    map.put("rating", inObj.getString("rating"));				    				
				    		    map.put("imgIcon", inObj.getString("imgIcon"));
                                // "urlStore" is optional. Without it the item has no "url" entry,
                                // so a tap opens another AppInfo for that id; "campaign" is stored
                                // only when non-empty.
                                try {
                                    map.put("url", inObj.getString("urlStore"));
                                    String campaign = inObj.getString("campaign");
                                    if (campaign!=null && !campaign.equalsIgnoreCase("")) {
                                        map.put("campaign",campaign);
                                    }
                                } catch(Exception e) {

                                }
                            }
					    	rlist.add(map);
						}
					}
				}
		    } catch (JSONException e) {
		    	e.printStackTrace();
		    }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(rlist.isEmpty()){
            	// Only the lower block is hidden here; the upper block is shown only by the
            	// download buttons, which check rlist first.
            	AppInfo.this.findViewById(R.id.relatedBlock).setVisibility(View.GONE);
            }else{
                Savedata.from1 = 1;
                RelatedAdapter adp = new RelatedAdapter(AppInfo.this, rlist);
                relatedview.setAdapter(adp);
      
                //set on click
                relatedview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("ShowToast")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Splash.traceAnalytics("info", "appRelacionada", Savedata.AppName);
                        Log.d("apksdrop","App info de : " + rlist.get(position).get("id"));
                        // In the lower list, an item with a store URL opens in WebViewer; the
                        // upper list below hands the same URL to the system with ACTION_VIEW.
                        if (rlist.get(position).get("url") != null) {
                            Intent in = new Intent(AppInfo.this, WebViewer.class);
                            final String parseUrl = rlist.get(position).get("url").toString();
                        	in.setData(Uri.parse(parseUrl));
                            startActivity(in);
                        } else {
                            //lista relacionadas
                            Intent i = new Intent(AppInfo.this, AppInfo.class);
                            i.putExtra("appId",rlist.get(position).get("id"));
                            startActivity(i);
                        }
                    }
                });

                // Popular la lista superior
                relatedviewUp.setAdapter(adp);
                relatedviewUp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("ShowToast")

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Splash.traceAnalytics("info", "appRelacionada", Savedata.AppName);
                        Log.d("apksdrop","App info UP de : " + rlist.get(position).get("id"));
                        if (rlist.get(position).get("url") != null) {
                            Intent in = new Intent(Intent.ACTION_VIEW);
                            final String parseUrl = rlist.get(position).get("url").toString();
                            in.setData(Uri.parse(parseUrl));
                            startActivity (in);
                        } else {
                            //lista relacionadas
                            Intent i = new Intent(AppInfo.this, AppInfo.class);
                            i.putExtra("appId",rlist.get(position).get("id"));
                            startActivity(i);
                        }
                    }
                });
            }
			super.onPostExecute(result);
    	}
	}
	
	/**
	 * Fetches whether the user has an alert for this app. The token sits in the request path, and
	 * the result is stored in Appalert.
	 */
	class getAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			String getAlert1 = Constant.BaseUrlCDN + Savedata.lang + "/" + Constant.getSharedData(AppInfo.this, "Store", Splash.default_store) + "/account/" + Constant.getSharedData(AppInfo.this, "token", "") + "/software/" + appId + "/alerts/get.json";
			
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));						
			try {
				JSONObject jo = new GetRequest().getResponse(getAlert1, pair);
				valid = jo.getString(Key.Valid);
				
				// Only "true" or "false" change the icon, and the change is posted to the UI
				// thread because doInBackground runs off the main thread.
				if(valid.equalsIgnoreCase(Key.Sucess) && jo != null){
					Appalert = jo.getString(Key.Response);	
					
					if(Appalert != null){
						runOnUiThread(new Runnable() {
							 
						    @Override
						    public void run() {
								 if(Appalert.equalsIgnoreCase("false")){
									imgReceive.setImageDrawable(AppInfo.this.getResources().getDrawable(R.drawable.add_alert));	
								 }  
								 else if(Appalert.equalsIgnoreCase("true")){
						        	imgReceive.setImageDrawable(AppInfo.this.getResources().getDrawable(R.drawable.add_alert_on));	
								 }
						    }
						});
					 } 					
				}					
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();				
			} catch (JSONException e) {
				e.printStackTrace();				
			} catch (ClientProtocolException e) {
				e.printStackTrace();				
			} catch (IOException e) {
				e.printStackTrace();				
			}			
			return null;		
		} 	
	}

	/**
	 * Subscribes the user to alerts for this app. valid is cleared first, so a null after the
	 * request means it failed or the reply could not be read, while a non-success code means the
	 * server refused.
	 */
	class setAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			valid = null;
			String setAlert = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(AppInfo.this, "Store", Splash.default_store) + "/account/" + Constant.getSharedData(AppInfo.this, "token", "") + "/software/" + appId + "/alerts/set.json";

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			try {
				GetRequest get = new GetRequest();
				// Unlike the other requests, this one goes to BaseUrl instead of the CDN and
				// carries the stored session as a PHPSESSID cookie.
				get.addHeader("Cookie", "PHPSESSID=" + Constant.getSharedData(getBaseContext(), "session", null));
				JSONObject jo = get.getResponse(setAlert, pair);
				valid = jo.getString("code");
				if(!valid.equalsIgnoreCase(Key.Sucess)) {
					error = jo.getString(Key.Error);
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
			super.onPostExecute(result);
			// On success the shared state becomes "true". A null valid shows the generic error,
			// and any other code is shown in a dialog with the server's error text.
			if(valid != null && valid.equalsIgnoreCase(Key.Sucess)){
				Appalert = "true";
			}else if(valid == null){
				Constant.errorUnknown(AppInfo.this);
			}else{
				
				new AlertDialogManager().showAlertDialog(AppInfo.this, valid, error);
			}
		}
	}
	
	/**
	 * Removes the alert subscription. It follows the same pattern as setAlert but sends no session
	 * cookie, and on success it sets Appalert to "false".
	 */
	class deleteAlert extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			valid = null;
			String setAlert = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(AppInfo.this, "Store", Splash.default_store) + "/account/" + Constant.getSharedData(AppInfo.this, "token", "") + "/software/" + appId + "/alerts/delete.json";

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));						
			try {
				JSONObject jo = new GetRequest().getResponse(setAlert, pair);
				valid = jo.getString("code");
				if(!valid.equalsIgnoreCase(Key.Sucess)){
					error = jo.getString(Key.Error);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(valid != null && valid.equalsIgnoreCase(Key.Sucess)){
				Appalert = "false";
			}else if(valid == null){
				Constant.errorUnknown(AppInfo.this);
			}else{
				
				new AlertDialogManager().showAlertDialog(AppInfo.this, valid, error);
			}
		}
	}
	
	/**
	 * Sends one GET to the given URL in the background, ignoring both the response and any
	 * failure.
	 */
	@SuppressWarnings("unused")
	class trackUrl extends AsyncTask<Void, Void, Void> {
		private String url;
		
		public trackUrl(String url) {
			this.url = url;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				GetRequest req = new GetRequest();
				req.getResponse(url);
			} catch (Exception e) {
				// Ignore any exception
			}
			return null;
		}
		
	}
}
