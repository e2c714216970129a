// Stand-in for the Tapstream SDK (com.tapstream.sdk.ReferrerReceiver): the install referrer
// receiver; it logs the referrer.
package com.tapstream.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("apksdrop", "Tapstream referrer: " + intent.getStringExtra("referrer"));
	}
}
