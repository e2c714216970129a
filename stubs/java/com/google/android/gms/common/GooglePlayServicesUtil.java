// Stand-in for Google Play services base (com.google.android.gms.common.GooglePlayServicesUtil):
// always answers that the services are there (0, SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
