/*
 * Handles referrer broadcasts that name a package: passes the intent to the Tapstream
 * ReferrerReceiver and, when Splash reports a tracker, sets the URL-decoded referrer on it and
 * logs an analytics event. Exceptions are reported through Splash.errorReporting instead of
 * propagating.
 */
package com.garlaren.apksdrop.appTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlaren.apksdrop.Splash;
import com.tapstream.sdk.ReferrerReceiver;

import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Only intents with an explicit package are handled, which matches the setPackage call
			// in AppTools.sendInstallBroadcastIntent.
			if (intent != null && intent.getPackage() != null) {
                String packageName = intent.getPackage().replace("package:", "");
                try {
                    if (intent.hasExtra("referrer")) {
                        final String referrer = intent.getStringExtra("referrer");
                        Log.d("apksdrop", "Install referrer Tapstream: "+packageName);
                        new ReferrerReceiver().onReceive(context, intent);
                        if (Splash.getTracker()) {
                            Log.d("apksdrop", "Install referrer Google: "+packageName+"|"+referrer);
                            Splash.t.setReferrer(URLDecoder.decode(referrer));
                            Splash.traceAnalytics("Nueva instalación");
                        }	                        		                    
                    }
                } catch (Exception e) {
                	Splash.errorReporting(e);
                }
            }
		}catch(Exception e){
			Splash.errorReporting(e);
		}
	}
}
