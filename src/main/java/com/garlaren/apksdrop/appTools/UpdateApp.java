/*
 * Downloads an APK from the URL passed as the first execute argument into the Download folder on
 * external storage, then opens it with an ACTION_VIEW intent for the package-archive type.
 * setContext must be called before execute because the install intent is started from that
 * context. The download runs in doInBackground, and any failure there is only logged.
 */
package com.garlaren.apksdrop.appTools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApp extends AsyncTask<String,Void,Void>{
  /**
   * Percentage of bytes received so far, or 0 when the server gives no length; it is written on
   * the background thread and never published.
   */
  int progressStatus = 0;
  private Context context;
  private String update;
  /**
   * Call before execute(); a null context makes startActivity throw, which the catch below only
   * logs.
   */
  public void setContext(Context contextf){
      context = contextf;
  }
@Override
  protected void onPreExecute() {
      super.onPreExecute();
  }
  @Override
  protected Void doInBackground(String... params) {
    update = params[0];
    Log.d("Path", "String: "+update);
    String[] parts = update.split("/");
    int pl = parts.length;
    String name = parts[pl-1];
    if (name.indexOf(".apk") == -1){
      name = name+".apk";
    }
    Log.d("Path", "name: "+name);
      try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(update);
            HttpResponse response = client.execute(get);
            // Integer division by 100 accepts only 2xx codes; e.g. 404/100 = 4 throws.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Failed request " + update);
            }
            HttpEntity e = response.getEntity();
            InputStream is = e.getContent();
            long total = e.getContentLength();
            String PATH = Environment.getExternalStorageDirectory() +"/Download/";
            File file = new File(PATH);
            if (!file.exists()) file.mkdirs();
            File outputFile = new File(file,name);
            // An older file with the same name is replaced rather than appended to.
            if (outputFile.exists()) outputFile.delete();
            FileOutputStream fos = new FileOutputStream(outputFile);
            byte data[] = new byte[1024];
            int count;
            long downloaded = 0;
            while ((count = is.read(data)) != -1){
                downloaded+=count;
                // Multiplying before dividing keeps precision in long; e.g. 512 of 2048 bytes
                // gives 25.
                progressStatus = total > 0 ? (int) ((downloaded * 100)/total) : 0;
                fos.write(data, 0, count);
              }

              fos.close();
              is.close();
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(Uri.fromFile(new File(file,name)), "application/vnd.android.package-archive");
              // NEW_TASK is required when the context is not an Activity.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            }catch(Exception e) {

              // Request, IO and startActivity failures all end here; the task returns null either
              // way.
              Log.e("UpdateAPP", "Update error! " + e.getMessage());
            }
            return null;
  }
}
