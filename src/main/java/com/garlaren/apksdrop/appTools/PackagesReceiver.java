/*
 * Reacts to package broadcasts: for an added or fully removed package, reports the event through
 * GAEEvent with the package name; the other listed actions are only logged.
 */
package com.garlaren.apksdrop.appTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlaren.apksdrop.parser.GAEEvent;

public class PackagesReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// getDataString gives a package: URI, and stripping the prefix leaves the bare name, e.g.
		// package:com.example.app becomes com.example.app.
		String packageName=intent.getDataString().replace("package:", "");
		String action = intent.getAction();
		
		// Because REMOVED is also sent while a package is replaced, only FULLY_REMOVED reports an
		// uninstall below.
		if(action.equals(Intent.ACTION_PACKAGE_ADDED))
        {
            GAEEvent.installApp(context, packageName);
            Log.d("apksdrop", "Action package ADDED");
        } 
		else if(action.equals(Intent.ACTION_PACKAGE_FIRST_LAUNCH))
        {
            Log.d("apksdrop", "Action package FIRST LAUNCH");
        }
		else if(action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED))
        {
			GAEEvent.uninstallApp(context, packageName);
            Log.d("apksdrop", "Action package FULLY REMOVED");
        }
		else if(action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
            Log.d("apksdrop", "Action package PACKAGE REMOVED");
        }
		else if(action.equals(Intent.ACTION_PACKAGE_REPLACED))
        {
            Log.d("apksdrop", "Action package PACKAGE REPLACED");
        }
		else if(action.equals(Intent.ACTION_PACKAGE_RESTARTED))
        {
            Log.d("apksdrop", "Action package PACKAGE RESTARTED : "+packageName);
        }
		else if(action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED))
		{
            Log.d("apksdrop", "Action package DATA CLEARED");
		}
			
	}

}
