/*
 * On a locale change, reapplies the locale, recomputes the default store code and saves it under
 * Store, then empties the last-viewed database.
 */
package com.garlaren.apksdrop.appTools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.database.DBLastViewer;

public class LocaleChange_Receiver  extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Splash.setLocale(context);
	
		Constant.saveSharedData(context, "Store", "");
		// English maps to gp-us and other languages to gp- plus the code; the s or n prefix
		// records Play services, e.g. es with Play services stores sgp-es.
		Splash.default_store=(Savedata.lang.equalsIgnoreCase("en")) ? "gp-us" : "gp-"+Savedata.lang;
		String prefix_store=(Splash.hasPlayService) ? "s" : "n";
		Constant.saveSharedData(context, "Store", prefix_store+Splash.default_store);
		
		/* Al cambiar el lenguaje, vacío la BBDD de último visitado */
		DBLastViewer dblv = new DBLastViewer(context);
		dblv.truncate();
		Log.d("apksdrop", "Vaciado de DB");		
		
	}

}
