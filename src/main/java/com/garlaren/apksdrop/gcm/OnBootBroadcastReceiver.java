/*
 * Starts Splash for any broadcast it receives, ignoring the incoming intent;
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package com.garlaren.apksdrop.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlaren.apksdrop.Splash;

public class OnBootBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive (Context context, Intent intent) {
	  Intent i = new Intent("com.garlaren.apksdrop.Splash");
	  i.setClass(context, Splash.class);
	  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  context.startActivity(i);
  }
}
