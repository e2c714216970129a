/*
 * Turns one incoming GCM intent into at most one local notification. onHandleIntent chooses text
 * by message type (send error, deleted, or the URL-decoded "default" extra of a normal message)
 * and hands any non-empty text to sendNotification. That method maps the text to a numeric code,
 * then picks the activity intent, its extras and the per-code preference. It posts through
 * Constant.putNotification only if that preference allows it and "all_notifications" is not "0".
 * It reads preferences through Constant and, for case 7, writes three of them.
 */
package com.garlaren.apksdrop.gcm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.UpdateService;
import com.garlaren.apksdrop.appTools.VersionCompare;
import com.garlaren.apksdrop.constant.Constant;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	Context context;
	NotificationCompat.Builder builder;
	public static final String TAG = "GCM";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			String notificationString = "";
			// Send-error and deleted texts carry no "autocode" prefix, so they take the plain-text
			// path (code -1) and depend on "app_notifications".
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				notificationString = "Send error: " + extras.toString();
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				notificationString = "Deleted messages on server: "+ extras.toString();
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				try{
					// Decoding turns "autocode03+12" into "autocode03 12". Without a "default"
					// extra, decode throws NullPointerException, which is swallowed and leaves the
					// text empty, so nothing is posted.
					notificationString = URLDecoder.decode(intent.getStringExtra("default"), "utf-8");
				}catch(UnsupportedEncodingException e){
					notificationString = "";
					Log.i(TAG, "ENCODING ERROR: "+e.getMessage());
					Splash.errorReporting(e);
				}catch(NullPointerException e){} 
				
				
				Log.i(TAG, "Received: " + extras.toString());
			}
			if (!notificationString.isEmpty()) {
				Log.i(TAG, "NOTIFICATION STRING: "+notificationString);
				
				// Failures here are logged and reported instead of thrown, so
				// completeWakefulIntent below is still reached.
				try{
					sendNotification(notificationString);
				}catch(Exception e) {
					Log.i(TAG, "EXCEPTION: "+e.getMessage());
					Splash.errorReporting(e);
				}
			}
		}

		// Called whether or not anything was posted, to tell the receiver this intent is finished.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * code ends as -1 for text without the "autocode" prefix, 99 when the prefix has no parsable
	 * number, and the parsed number otherwise; each case then sets myintent extras and notificar
	 * from it.
	 */
	public void sendNotification(String msg) {
		int code = -1;
		Intent myintent = null;
		boolean notificar = false, silenciar = false;
		
		Context context = getApplicationContext();
		String app_vers = new StringBuilder(String.valueOf(Splash.getAppVersion(context))).toString();
		boolean isLite = false;
		// A version whose text starts with "1", such as 105, makes isLite true; this decides the
		// outcome of cases 1 and 7.
		isLite = app_vers.substring(0, 1).equalsIgnoreCase("1");
		
		Config tapstream_config = new Config("YOUR_TAPSTREAM_ACCOUNT", "YOUR_TAPSTREAM_SECRET");
		tapstream_config.setGlobalEventParameter("app-type", (isLite ? "lite" : "apk"));
				
		Tapstream.create(this.getApplication(), tapstream_config);
				
		// "0" switches every notification off, whatever the code's own setting below says.
		if(Constant.getSharedData(getApplicationContext(), "all_notifications", "").equalsIgnoreCase("0")){
			
			silenciar = true;
		}
		// Free text containing these resource strings is rewritten to codes 0 and 1, so it runs
		// through the coded branches below.
		if (msg.indexOf(getResources().getString(R.string.drawer_updater)) >= 0) {
			msg = "autocode00";
		} else if (msg.indexOf(getResources().getString(R.string.notify_updates)) >= 0){
			
			msg = "autocode01";
		}
				
		// Coded messages look like "autocodeNN", optionally followed by a payload from index 11
		Log.d("Notif", "IndexOf: "+msg.indexOf("autocode"));
		if (msg.indexOf("autocode") == 0) {
			code = 99;
			try {
					// Only characters 8 and 9 are parsed after trimming: "autocode7" gives 7,
					// "autocode 3" gives 3, and "autocode" alone parses an empty string and keeps
					// 99.
					code = Integer.parseInt(msg.substring(8,(msg.length() < 10 ? msg.length() : 10)).trim());
				} catch (NumberFormatException e) {
			}
		}
				
		// Code 0 opens Constant.UpdateUrl in a viewer; its preference defaults to "1", so it is
		// shown unless set to "0".
		if (code == 0) {
			msg = getResources().getString(R.string.drawer_updater);
			myintent = new Intent(Intent.ACTION_VIEW);
			myintent.setData(Uri.parse(Constant.UpdateUrl));
			notificar = Constant.getSharedData(getApplicationContext(), "update_notifications", "1").equalsIgnoreCase("0") ? false : true;
		} else{		
			myintent = new Intent(getApplicationContext(), Splash.class);		
			Log.d("apksdrop", "APP_NOTIF = " +Constant.getSharedData(getApplicationContext(), "app_notifications", "0")); 	
			// Default "0" here means plain-text messages stay hidden until "app_notifications" is
			// saved as something else; case 6 keeps this value, since it never sets notificar.
			notificar = Constant.getSharedData(getApplicationContext(), "app_notifications", "0").equalsIgnoreCase("0") ? false : true;
										
			if(code > 0){
				switch(code){  
					case 1:
							// Full builds start UpdateService without showing anything.
							if(!isLite){
								Intent it = new Intent(getApplicationContext(), UpdateService.class);
								startService(it);
							}
							notificar = false;
							break;
					case 2:
							msg = getResources().getString(R.string.notify_updates);
							myintent.putExtra("displayView", 9);
							notificar = Constant.getSharedData(getApplicationContext(), "updates_notifications", "").equalsIgnoreCase("0") ? false : true;
							break;
						case 3:
							try{
								// Index 10 is skipped as a separator: "autocode03 12" gives "12",
								// which replaces the literal "%d". A bare "autocode03" throws here
								// and hides the notification.
								String codeinfo = msg.substring(11);
								msg = getResources().getString(R.string.service_news).replace("%d", codeinfo);
								myintent.putExtra("displayView", 16);
								myintent.putExtra("data-notif", "Novedades-Apps");
								notificar =  Constant.getSharedData(getApplicationContext(), "news_notifications", "").equalsIgnoreCase("0") ? false : true;
								
								Splash.traceAnalytics("Notificaciones", "Novedades-Apps","Recibida");
							}catch(IndexOutOfBoundsException e){notificar = false;}
							break;
						case 4:
							msg = getResources().getString(R.string.important_upgrade_appsdrop);
							myintent.putExtra("displayView", 8);
							VersionCompare vc = new VersionCompare();
							// Shown regardless of the per-code settings, but only while the installed
							// version name is below 1.2.0.
							if(vc.compare(Splash.getAppVersionName(getBaseContext()), "1.2.0") < 0)
								notificar = true;
							else notificar = false;
							break;
						case 5:
							try{
								myintent.putExtra("xtra", 2826);
								String codeinfo = msg.substring(11);
								msg = getResources().getString(R.string.service_news_games).replace("%d", codeinfo);
								myintent.putExtra("displayView", 16);
								myintent.putExtra("data-notif", "Novedades-Juegos");
								notificar =  Constant.getSharedData(getApplicationContext(), "news_notifications", "").equalsIgnoreCase("0") ? false : true;
								
								Splash.traceAnalytics("Notificaciones", "Novedades-Juegos","Recibida");
							}catch(IndexOutOfBoundsException e){notificar = false;}
							break;
						case 6:
							int tipo = 2;
							try{
								tipo = Integer.parseInt(msg.substring(11));
							}catch(Exception e){}
							int resID = 0;
							String ltipo = "Todo";
							switch(tipo){
								case 0:resID = R.string.service_featured_apps; ltipo = "Apps"; break;
								case 1:resID = R.string.service_featured_games; ltipo = "Juegos"; break;
								default: resID = R.string.home_ultimas_destacadas;
							}
							myintent.putExtra("data-notif", "Recomendaciones-"+ltipo);
							Splash.traceAnalytics("Notificaciones", "Recomendaciones-"+ltipo,"Recibida");
							myintent.putExtra("xtra", tipo);
							
							myintent.putExtra("displayView", 2);
							msg = getResources().getString(resID);
							break;
					case 7:
						if(isLite){
						
							String codeinfo = "";
							try{
								codeinfo = msg.length() > 11 ? msg.substring(11) : "";
							}catch(Exception e){}
							
							msg = getResources().getString(R.string.txt_msg_notify, codeinfo);
							
							// These writes run before the visibility check, so they take effect
							// even when the notification stays hidden.
							Constant.saveSharedData(MyApplication.getAppContext(), "recommendation-limit", "0");
							Constant.saveSharedData(MyApplication.getAppContext(), "nRecomendacionesPorVer","-1");
							Constant.saveSharedData(MyApplication.getAppContext(), "bloqueRecomendaciones", "1");
							
							notificar =  Constant.getSharedData(getApplicationContext(), "recommendations_notifications", "").equalsIgnoreCase("0") ? false : true;
							Splash.traceAnalytics("Notificaciones", "Recomendacion personalizada","Recibida");
							
							myintent.putExtra("data-notif", "Recomendacion personalizada");
							myintent.putExtra("displayView", 17);
						}else{
							notificar = false;
						}
						break;
					default:
						// Other positive codes, including 99, are only traced, with the code as
						// label.
						notificar = false;
						Splash.traceAnalytics("Notificaciones", "no seteada", new StringBuilder("").append(code).toString());
				}
			}
		}	
			if (myintent != null){ 
				
				// CLEAR_TOP with SINGLE_TOP lets a tap reuse an existing instance of the target
				// activity at the top of its task rather than stack a new one.
				myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				PendingIntent contentIntent = null;
				
				// The message code is the request code, and FLAG_UPDATE_CURRENT replaces the
				// extras of an existing PendingIntent with the same code, so the latest message of
				// each code wins.
				contentIntent = PendingIntent.getActivity(this, code, myintent,PendingIntent.FLAG_UPDATE_CURRENT);

				if (notificar && !silenciar) {
					Constant.putNotification(getApplicationContext(), msg, contentIntent, code);
				}
			}
		
	}
}
