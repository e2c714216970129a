/*
 * Static helpers that start the system package installer or uninstaller, launch installed apps,
 * route install requests by URL, and send referrer broadcasts. The URL-based install overloads
 * first read the unknown-sources setting and the lite flag on Splash. When unknown sources are off
 * they open HelpUpdate, and on a lite build they show the upgrade dialog from update. Otherwise
 * they start Download, or Update when a result is wanted. afterClick turns a button action into a
 * URL and hands it to Ajax as a request whose result is not read.
 */
package com.garlaren.apksdrop.appTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppTools {

	/**
	 * Starts the system installer for a local APK with replace allowed and a result requested;
	 * FLAG_ACTIVITY_NEW_TASK is set because a plain Context need not be an activity.
	 */
	public static void install(Context context, File file) {
		Log.d("apksdrop", "context install");
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Delegates with request code 0, so the caller's onActivityResult sees the installer's reply
	 * under code 0.
	 */
	public static void install(Activity activity, File file) {
		Log.d("apksdrop", "activity file");
		AppTools.install(activity, file, 0);
	}

	/**
	 * Same installer intent as the Context overload, but started for a result under the given code
	 * and without the new-task flag.
	 */
	public static void install(Activity activity, File file, int response) {
		Log.d("apksdrop", "activity file response");
		Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
		intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		activity.startActivityForResult(intent, response);
	}

	/**
	 * Starts the Download activity, which queues the URL with DownloadManager; no setting or lite
	 * checks happen here.
	 */
	public static void install(Context context, String url) {
		Intent intent = new Intent(context, com.garlaren.apksdrop.appTools.Download.class);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void install(Activity activity, String url) {
		try {
			// getInt throws SettingNotFoundException when the key is absent; the empty catch below
			// then leaves the call with no effect.
			if (android.provider.Settings.Secure.getInt(activity.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 0) {
				Intent intent = new Intent(activity, com.garlaren.apksdrop.drawer.HelpUpdate.class);
				intent.putExtra("url", url);
			    activity.startActivity(intent);
			}else {
				if (Splash.isLite == true) {
					AppTools.update(activity,activity.getResources().getString(R.string.only_full_version_ext));
				}else {
					// Passes the base context, so the Context overload runs and adds the new-task
					// flag.
					AppTools.install(activity.getBaseContext(), url);
				}
			}
		} catch (android.provider.Settings.SettingNotFoundException e) {
			        
		}                   
	}

	/**
	 * Opens Update, which downloads the APK itself and returns RESULT_OK with an outputFile extra,
	 * or RESULT_CANCELED, under the given code.
	 */
	public static void install(Activity activity, String url, int response) {
		Intent intent = new Intent(activity,com.garlaren.apksdrop.appTools.Update.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, response);
	}


	/** Clic en un botón y comprobación de sources */
	public static void install(final Activity activity, final String url, Boolean comprobeSources, int requestCode) {
		// Builds at most one intent: HelpUpdate when comprobeSources is true and unknown sources
		// are off, none on a lite build, otherwise Download. The intent is started only after the
		// branching, so requestCode alone picks between a result start and a plain start.
		Log.d("Update","URL: "+url+". ComprobeSources: "+comprobeSources.toString()+". RequestCode: "+Integer.toString(requestCode));
		Intent intent = null;
		try {
			if (comprobeSources == true && android.provider.Settings.Secure.getInt(activity.getContentResolver(), android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 0) {
				intent = new Intent(activity, com.garlaren.apksdrop.drawer.HelpUpdate.class);
				intent.putExtra("url", url);
				intent.putExtra("requestCode", requestCode);
				intent.putExtra("comprobeSources", comprobeSources);
				// HelpUpdate receives the real code as an extra, and -1 makes the start below
				// plain; e.g. requestCode 7 with sources off opens HelpUpdate without a result and
				// passes 7 inside the intent.
				requestCode = -1;
			}else {
				if (Splash.isLite == true) {
					// On a lite build intent stays null, so only the upgrade dialog appears.
					AppTools.update(activity);
				}else {
					intent = new Intent(activity, com.garlaren.apksdrop.appTools.Download.class);
					intent.putExtra("url", url);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
		} catch (android.provider.Settings.SettingNotFoundException e) {
			        
		}
		if (intent != null) {
			if (requestCode >= 0) {
				activity.startActivityForResult(intent,requestCode);
			}else {
				activity.startActivity(intent);
			}
		}	
	}

	public static void update(Activity activity) {
		AppTools.update(activity,activity.getResources().getString(R.string.only_full_version));
	}

	/**
	 * The positive button only closes the dialog. The negative button opens Update with
	 * Constant.UpdateUrl and sends a referrer broadcast to this app's own package.
	 */
	public static void update(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
       		.setCancelable(true)
       		.setPositiveButton(activity.getResources().getString(R.string.close_button), new DialogInterface.OnClickListener() {
       		public void onClick(final DialogInterface dialog, final int id) {
       			dialog.cancel();
       		}
   		})
		.setNegativeButton(activity.getResources().getString(R.string.drawer_update), new DialogInterface.OnClickListener() {
   		public void onClick(final DialogInterface dialog, final int id) {
   			Intent intent = new Intent(activity, com.garlaren.apksdrop.appTools.Update.class);
   			intent.putExtra("url", Constant.UpdateUrl);
   			activity.startActivity(intent);
   			sendInstallBroadcastIntent(activity,"com.garlaren.apksdrop","utm_source%3Dapp%26utm_campaign%3Dapksdrop%26utm_content%3Dupdate");
   		}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Launches the package's launcher activity if it has one. With withInstallBroadcast set, a
	 * Timer sends a referrer broadcast to this app once, after 20000 ms. Nothing happens when
	 * there is no launch intent.
	 */
	public static void open(final Activity activity,String packagename,Boolean withInstallBroadcast) {
    	PackageManager manager = activity.getPackageManager();
	 	Intent i = manager.getLaunchIntentForPackage(packagename);
	 	if (i != null) {
	      	i.addCategory(Intent.CATEGORY_LAUNCHER);
	      	activity.startActivity(i);
	      	if (withInstallBroadcast) {
				Timer myTimer = new Timer();
				TimerTask myTimerTask = new TimerTask() {
						@Override
						public void run() {
							sendInstallBroadcastIntent(activity,"com.garlaren.apksdrop","utm_source%3Dapps.example%26utm_campaign%3Dapp%26utm_content%3Dapp");
						}
				};
				myTimer.schedule(myTimerTask,20000);
	      	}
		}
	}

	public static void open(final Activity activity,String packagename) {
    	PackageManager manager = activity.getPackageManager();
	 	Intent i = manager.getLaunchIntentForPackage(packagename);
	 	if (i != null) {
	      	i.addCategory(Intent.CATEGORY_LAUNCHER);
	      	activity.startActivity(i);
		}
	    }

	/**
	 * Launches for a result under the given code and returns silently when the package has no
	 * launch intent.
	 */
	public static void open(final Activity activity,String packagename,int response) {
		    	PackageManager manager = activity.getPackageManager();
		 	Intent i = manager.getLaunchIntentForPackage(packagename);
		 	if (i != null) {
		      	i.addCategory(Intent.CATEGORY_LAUNCHER);
		      	activity.startActivityForResult(i, response);
				}
			}

	/**
	 * ACTION_DELETE with a package: URI asks the system to confirm and remove that package.
	 */
	public static void uninstall (Activity activity,String packagename){
		Intent uninstallIntent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + packagename));
        activity.startActivity(uninstallIntent);
	}

	public static void uninstall (Activity activity,String packagename,int response){
		Intent uninstallIntent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + packagename));
        activity.startActivityForResult(uninstallIntent, response);
	}

	/**
	 * Sends an INSTALL_REFERRER broadcast limited to the given package, but only when that package
	 * has a matching receiver.
	 */
	public static void sendInstallBroadcastIntent(Activity activity,String pack, String referrer) {
		Intent i = new Intent("com.android.vending.INSTALL_REFERRER");
		i.setPackage(pack);
		i.putExtra("referrer", referrer);
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(i, 0);
		if (receivers != null && receivers.size() != 0) {
		    // With several receivers the intent is made explicit to the first one, so only that
		    // one gets it; with exactly one receiver, the package restriction already targets it.
		    if (receivers.size() > 1) {
		        i.setClassName(receivers.get(0).activityInfo.packageName, receivers.get(0).activityInfo.name);
		    }
		    activity.sendBroadcast(i);
		}
	}

	/** Ejecuta tareas tras un click en un botón de la App.
	 * @param functionName nombre de la función a ejecutar o URL a llamar
	 * @param id parámetro que se añade a la URL remota
	 * */
	public static void afterClick(final String functionName,final String id){
		final String url;
		if(functionName != null){
			// The name pingCodengo builds a ping URL from Constant.Domain, the id and the Android
			// id, leaving advertisingId empty. Any other valid URL is used as given, and anything
			// else gives null and no request.
			if (functionName.equalsIgnoreCase("pingCodengo")) {
				url = Constant.Domain + "/Featured/Ping/appsdrop/" + id + "/?androidId=" + MyApplication.getAndroidId() + "&advertisingId=";
			}else if(URLUtil.isValidUrl(functionName)){
				url = functionName;
			}else{
				url=null;
			}

			// A null functionName skips everything.
			if(url!=null && !url.isEmpty() && URLUtil.isValidUrl(url)){
				new Ajax().execute(url);
			}
		}		
	}


}
