// Stand-in for the Facebook SDK 3.x (com.facebook.UiLifecycleHelper): follows an activity's
// lifecycle, making the active session and hearing its state changes (through the activity's
// StatusCallback) while the activity is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) Session.setActiveSession(new Session(activity));
	}

	public void onResume() {
		if (callback != null) Session.addCallback(callback);
	}

	public void onPause() {
		Session.removeCallback(callback);
	}

	public void onDestroy() {
		Session.removeCallback(callback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
