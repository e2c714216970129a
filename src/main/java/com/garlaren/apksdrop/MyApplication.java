/*
 * Performs app-wide setup once per process and keeps shared state in static fields that any class
 * can read. The constructor stores the instance, and onCreate then sets the context, configures
 * the image loader, reads the Android ID, initializes Mobile Ads and starts a background lookup of
 * the advertising ID. getTracker builds analytics trackers lazily and caches one per TrackerName.
 * Activities report their visibility through activityResumed and activityPaused. The static
 * getters return null, or an empty advertising ID, when called before the matching step has run.
 */
package com.garlaren.apksdrop;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.util.HashMap;

/** The Application class is designed to initialize the application context,
* since it needs Context for configuring the ImageLoader,
* and the ImageLoaderConfiguration can be configured on your application class for all Activity's use
*/
public class MyApplication extends Application {

    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    private static Context context;
    /**
     * Assigned in the constructor, so it is available before onCreate runs.
     */
    public static Application sApplication;
    private static String ANDROID_ID;
    /**
     * Stays empty unless the background lookup succeeds, including when adInfo is null or an
     * exception is caught.
     */
    protected static String ADVERTISING_ID = "";
    private static final String PROPERTY_ID = "UA-000000-0";

    public static int GENERAL_TRACKER = 0;

    public MyApplication() {
        sApplication = this;// Keep a reference to the Application context
    }

    //______ For GoogleAnalytics ------------------------------
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Filled lazily by getTracker and holds at most one tracker per enum constant.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that concurrent first calls for the same name create only one tracker. For
     * example, a second APP_TRACKER call finds the key and returns the cached instance without
     * calling GoogleAnalytics again.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Log logLevel to see more debug info
            analytics.getLogger().setLogLevel(0);

            Tracker t;
            // APP_TRACKER is built from the property id and GLOBAL_TRACKER from its XML config.
            // Any other constant falls through to the ecommerce config.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // Applied once to each new tracker before caching, so cached trackers keep this
            // setting.
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    //______ END For GoogleAnalytics ------------------------------

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Starts false and changes only through activityResumed and activityPaused, so it is correct
     * only if activities call them.
     */
    public static boolean activityVisible;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("apksdrop","CREAMOS MYAPPLICATION------------------------");
        // Stored first because the Android ID lookup below reads it.
        context = getApplicationContext();

        // UNIVERSAL IMAGE LOADER SETUP
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // The disc cache limit is 100 * 1024 * 1024 = 104,857,600 bytes. The default options apply
        // to every display call that passes no options of its own.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(100 * 1024 * 1024).build();

        // Running this in Application.onCreate initializes the loader before any activity can
        // request an image.
        ImageLoader.getInstance().init(config);
        // END - UNIVERSAL IMAGE LOADER SETUP

        ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        // Get the "Advertising id" in the background
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks and must not run on the main thread, which is why it runs
                    // inside a separate thread.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    if (adInfo != null) {
                        ADVERTISING_ID = adInfo.getId();
                        Log.d("apksdrop", "AD ID " + ADVERTISING_ID);
                    }
                    else{
                        Log.d("apksdrop", "AD ID NULL ");
                    }
                } catch (IllegalStateException e2) {
                    // Each failure is only logged, and ADVERTISING_ID keeps its earlier value.
                    Log.d("apksdrop", "AD ID EXCEPTION 1" + e2.getMessage());
                    e2.printStackTrace();
                } catch (GooglePlayServicesRepairableException e2) {
                    Log.d("apksdrop", "AD ID EXCEPTION 2" + e2.getMessage());
                    e2.printStackTrace();
                } catch( IOException e2) {
                    Log.d("apksdrop", "AD ID EXCEPTION 3 " + e2.getMessage());
                    e2.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e2) {
                    Log.d("apksdrop", "AD ID EXCEPTION 4" + e2.getMessage());
                    e2.printStackTrace();
                }

            }
        });
        // The thread is not joined, so onCreate returns at once and early readers can still see
        // the empty ID.
        thread.start();

    }

    public static Context getAppContext() {
        return MyApplication.context;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getAndroidId() {
        return ANDROID_ID;
    }

    public static String getAdvertisingId() {
        return ADVERTISING_ID;
    }


}
