// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Tracker): a
// tracker whose hits are written to the log (tag "Analytics"); nothing leaves the device.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.d("Analytics", trackingId + " advertising id collection: " + enabled);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setReferrer(String referrer) {
		Log.d("Analytics", trackingId + " referrer: " + referrer);
	}

	public void send(Map<String, String> hit) {
		Log.d("Analytics", trackingId + " screen=" + screenName + " hit=" + hit);
	}
}
