/*
 * Downloads an APK from the url extra with Apache HttpClient into the app's external Downloads
 * directory, then starts the system installer. With the background_downloads extra it bumps a
 * static notification id, runs the task on the thread pool with progress in a notification, and
 * finishes at once. Otherwise it shows a cancelable progress dialog and runs the task serially.
 * The shared continueDownload flag, cleared by cancelling the dialog or by a download error,
 * decides in onPostExecute between installing with RESULT_OK and deleting the file with
 * RESULT_CANCELED.
 */
package com.garlaren.apksdrop.appTools;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Update extends Activity implements View.OnClickListener {
	public ProgressDialog dialog;
	int downloadedSize = 0;
	int progressStatus = 0;
	/**
	 * Static, so each background download gets a new, larger id and its own notification.
	 */
	protected static int idNotif =12342834;
	protected Context context;
	Intent intent;
	/**
	 * Written from the UI thread and the download thread; read by the read loop and by
	 * onPostExecute.
	 */
	public boolean continueDownload=true;
	Boolean autoupdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		// Finds the platform action bar title by resource name to color it white; skipped when no
		// such view is found.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) {
			yourTextView.setTextColor(Color.WHITE);
		}

		intent=this.getIntent();
		context = this.getBaseContext();
		// True only when updates_auto holds something other than "1"; the default "1" gives false.
		autoupdate = (Constant.getSharedData(context, "updates_auto", "1").equalsIgnoreCase("1")) ?  false : true;

		String update=intent.getStringExtra("url");
		Log.d("apksdrop", "URL to update: " + update);
		if (intent.getBooleanExtra("background_downloads",false)) {
			idNotif++;
			UpdateApps ua = new UpdateApps(idNotif);
			// The thread-pool executor lets several background downloads run at once, and finish()
			// runs right away since progress goes to the notification.
			ua.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,update);
			finish();
		}else{
			dialog = new ProgressDialog(this);
	    	dialog.setCancelable(true);
	    	dialog.setMessage("Loading...");
	    	dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	dialog.setProgress(0);
	    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    	dialog.show();
	    	// Cancelling stops the read loop at its next check and closes the activity;
	    	// onPostExecute then takes the canceled branch.
	    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
	    	public void onCancel(DialogInterface dialog) {
	    		continueDownload=false;
	    		finish();
	    	}      
	    	});
	    	
			UpdateApps ua = new UpdateApps();
			ua.execute(update);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
    }
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.cancel, menu);
        return true;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result, including the installer's reply to request code 555, closes this
		// activity.
		finish();
	}

	@Override
	public void onClick(View view) {
		finish();
	}
	

	public class UpdateApps extends AsyncTask<String, Void, Void> {
		int progressStatus = 0;
		/**
		 * 0 from the no-argument constructor means dialog mode; a positive id means notification
		 * mode.
		 */
		int idNotif = 0;
		private NotificationCompat.Builder mNotifyBuilder;
		private NotificationManager mNotificationManager;
		private String update;
		private String name;
		private File outputFile;

		public UpdateApps() {
			
		}

		public UpdateApps(int id) {
			idNotif=id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			 
			// The notification is built in both modes but only posted in notification mode.
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        	mNotifyBuilder = new NotificationCompat.Builder(context);
        	mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_LOW)
    				.setContentTitle(Constant.getAppName(getBaseContext())) 
    				.setSmallIcon(R.drawable.icon)
    				.setOngoing(true);
		}

		@Override
		protected Void doInBackground(String... aurl) {
			int count;

			update = aurl[0];
			String[] nameApp;
			nameApp = update.split("/");
			count = nameApp.length;
			name = nameApp[count - 1];
			// A trailing segment of app or install is replaced by the app name, and .apk is
			// appended when missing, so a URL ending in /install saves as the app name plus .apk.
			if (name.equalsIgnoreCase("app") || name.equalsIgnoreCase("install")) {
				name=Constant.getAppName(getBaseContext());
			}
			if (name.indexOf(".apk")==-1) {
				name = name + ".apk";
			}
			
			if (idNotif > 0) {
				mNotifyBuilder.setContentText(name);
			}else{
				// Set through runOnUiThread because this code runs on the background thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.setMessage(name);
					}
				});
			}
			File dir =getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			/* Crea el directorio donde se guardará el archivo temporalmente */
			if (!dir.exists()) {
				dir.mkdirs();
			}
			/* Crea el archivo apk dentro del directorio creado antes */
			outputFile = new File(dir, name);
			/* Si el APK ya existe lo borra */
			if (outputFile.exists()) {
			    outputFile.delete();
			}
			Log.d("apksdrop", "ruta file: "+outputFile.getAbsolutePath());
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(update);
				HttpResponse response = httpClient.execute(httpGet);			
				// Any status outside 200-299 throws into the catch below, which clears
				// continueDownload.
				if (response.getStatusLine().getStatusCode() / 100 != 2) {
					throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Failed request " + update);
				}
				HttpEntity entity = response.getEntity();			
				InputStream is = entity.getContent();
				long total = 0;
				long totalSize = entity.getContentLength();
				FileOutputStream fos = new FileOutputStream(outputFile);
				byte data[] = new byte[32768];
				// Ends at end of stream or once continueDownload is false; a cancelled loop leaves
				// a partial file that onPostExecute deletes.
				while ((count = is.read(data)) != -1 & continueDownload) {
					total += count;
					// Percent done, or 0 when the length is unknown (-1); e.g. 16384 of 65536
					// bytes gives 25.
					progressStatus = totalSize > 0 ? (int) ((total * 100) / totalSize) : 0;
					fos.write(data, 0, count);
					if (idNotif>0) {
				    	/* Actualiza notificación */
						mNotifyBuilder.setProgress(100, progressStatus, false);
						mNotificationManager.notify(idNotif, mNotifyBuilder.build());
			    	}else{
						dialog.setProgress(progressStatus);
					}
				}
				fos.close();
				is.close();

			} catch (Exception e) {
				// Any failure, including the status check, marks the download as stopped so
				// onPostExecute deletes the file and sets RESULT_CANCELED.
				Log.e("UpdateAPP", "Update error! " + e.getMessage());
				continueDownload = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Removes the notification in notification mode, or dismisses the dialog in dialog
			// mode, ignoring any exception from dismiss.
			if (idNotif>0) {
				mNotificationManager.cancel(idNotif);
			}else{
				try {
					dialog.dismiss();
				} catch (Exception e2) {
					
				}
			}
			
			if (continueDownload) {

					Intent intent = getIntent();
					// The activity's own intent is returned with outputFile holding the saved
					// path.
					intent.putExtra("outputFile", outputFile.toString());
					setResult(RESULT_OK, intent);
				   	// Notification mode installs with request code 0; dialog mode uses 555, and
				   	// onActivityResult then finishes this activity.
				   	if (idNotif>0) {
				   		Log.d("apksdrop", "if");
		        		AppTools.install(Update.this,outputFile);
					}else{
						Log.d("apksdrop", "else");
						AppTools.install(Update.this,outputFile,555);
					}			

			}else{
				setResult(RESULT_CANCELED);
				// Cancelled or failed downloads leave no file behind.
				outputFile.delete();
			}			
		}
	}
}
