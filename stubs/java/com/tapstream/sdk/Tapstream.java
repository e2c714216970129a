// Stand-in for the Tapstream SDK (com.tapstream.sdk.Tapstream): install attribution. create only
// logs; nothing leaves the device.
package com.tapstream.sdk;

import android.app.Application;
import android.util.Log;

public class Tapstream {

	public static void create(Application app, Config config) {
		Log.d("apksdrop", "Tapstream created: " + config.accountName + " " + config.globalEventParams);
	}
}
