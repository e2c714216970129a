// Stand-in for Google Play services ads (com.google.android.gms.ads.MobileAds): initialising the
// ads SDK. Nothing is contacted; the call is logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
		Log.d("apksdrop", "MobileAds initialized: " + applicationCode);
	}
}
