/*
 * Activity with no UI that hands the url extra to DownloadManager and finishes at once. onCreate
 * saves the base context and starts UpdateApps. Its background step builds the request: the file
 * name from the last path segment, allowed networks from the only_wify preference, and the
 * destination in the app's external Downloads directory.
 */
package com.garlaren.apksdrop.appTools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;

import java.io.File;

public class Download extends Activity{
	public Context context;
	Intent intent;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field because UpdateApps reads it after finish() has already run.
		context = this.getBaseContext();
		intent=this.getIntent();
		new UpdateApps().execute(intent.getStringExtra("url"));
		finish();
	}

	public class UpdateApps extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg) {
			int i=0;
			String update = arg[0];
			String[] nameApp;
			nameApp = update.split("/");
			i = nameApp.length;
			String name = nameApp[i-1];
			File file;
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri Download_Uri = Uri.parse(update);
			DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

			// The stored value "0", which is also the default, allows mobile and Wi-Fi; any other
			// value restricts the download to Wi-Fi.
			if(Constant.getSharedData(context, Key.only_wify, "0").equalsIgnoreCase("0")){
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			}else{
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}

			request.setAllowedOverRoaming(true);
			request.setTitle(name);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + name);
			request.setDestinationUri(Uri.fromFile(file));
			try {
				// enqueue only queues the download, and DownloadManager fetches the file after
				// this task ends. Enqueue failures go to Splash.errorReporting instead of being
				// thrown.
				downloadManager.enqueue(request);
			} catch (SecurityException e) {
				Splash.errorReporting(e);				
			} catch (IllegalArgumentException e1) {
				Throwable e=new Throwable("Error al descargar "+name+" en Download.enque: "+update);
				Splash.errorReporting(e);
			}
			return null;
		}
	}
}
