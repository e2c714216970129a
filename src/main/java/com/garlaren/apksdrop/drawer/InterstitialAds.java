/*
 * Shows a preloaded interstitial ad in its own short-lived activity. adCaching starts loading an
 * ad into the shared static InterstitialAd and sets adReady once loading succeeds. onCreate closes
 * at once when nothing is ready. Otherwise it shows the ad and closes when the ad opens, closes,
 * fails or leaves the app. The ready flag is cleared after each display, so the next adCaching
 * call loads a fresh ad.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;

public class InterstitialAds extends Activity  {

	boolean usar_InterstitialAd=false;
	private static InterstitialAd mInterstitialAd;
	LayoutInflater li;
	static private boolean adReady=false;
	
	/**
	 * Does nothing while an ad is ready. Otherwise it creates and loads a new ad, replacing any
	 * earlier one that was still loading.
	 */
	public static void adCaching (Activity activity) {
		if (!adReady) {
			
			mInterstitialAd = new InterstitialAd(activity);
			mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		    AdRequest adRequest = new AdRequest.Builder()
	        .build();

			mInterstitialAd.loadAd(adRequest);
			
			mInterstitialAd.setAdListener(new AdListener() { 
			  public void onAdLoaded() { 
				  adReady=true;
				  Log.d("apksdrop","YES AD READY");
			  } 
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("apksdrop","CARGA 1");
		
		setContentView(R.layout.anuncio_interstitial_frame);
		
		
		li = LayoutInflater.from(this);
        li.inflate(R.layout.anuncio_interstitial, (ViewGroup) findViewById(R.id.interstitialFrame), true);
        
        findViewById(R.id.loading_interstitial).setVisibility(View.VISIBLE);
        
        
        
        Splash.traceAnalytics("AnuncioInterstitial");
        
		try {
		
			// finish() only schedules closing, so the screen returns at once; the catch handles
			// any failure below.
			if (!adReady)
			{
				Log.d("apksdrop", "NO AD READY");
				
				Splash.traceAnalytics("appAd", "interstitial", "noAd");
				
				finish();
				return;
		    }
			
			// This listener replaces the one set in adCaching, so from here on only these events
			// are handled.
			mInterstitialAd.setAdListener(new AdListener() { 
				  public void onAdClosed() { 
					super.onAdClosed(); 
					
					finish();
					
				  }
				  public void onAdFailedToLoad(int error) {
					super.onAdFailedToLoad(error); 
					
					Splash.traceAnalytics("appAd", "interstitial", "noAd");
					
					finish();
				  }
				  
				  public void onAdOpened () {
					  finish();
				  }
				  
				  public void onAdLeftApplication () {
					  finish();
				  }
				  
				  
				});

				displayInterstitial () ;

				// Cleared so the next adCaching call loads a new ad rather than reusing the one
				// just shown.
				adReady=false;
			} catch (Exception ex) {	
				Log.d("apksdrop", "FALLA 3");
				
				Splash.traceAnalytics("appAd", "interstitial", "noAd");
				
				finish();
			}
		
	}

	public void displayInterstitial() {
		
		// show is called only on a loaded ad. Otherwise this only logs noAd.
		if (mInterstitialAd.isLoaded())
		{
			Log.d("apksdrop", "SHOW");
			
			mInterstitialAd.show();
			
			Splash.traceAnalytics("appAd", "interstitial", "Admob");
		}
		else
		{
			Splash.traceAnalytics("appAd", "interstitial", "noAd");
		}

	}

	
}
