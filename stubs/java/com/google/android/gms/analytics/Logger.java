// Stand-in for Google Play services analytics (com.google.android.gms.analytics.Logger): the
// analytics log level, kept only.
package com.google.android.gms.analytics;

public class Logger {

	private int logLevel;

	public void setLogLevel(int level) {
		logLevel = level;
	}
}
