/*
 * An IntentService that, for each intent it receives, schedules a single update check after a
 * random delay of up to an hour. When the timer fires it waits up to five times, 4 seconds apart,
 * for connectivity, then runs searchUpdates. searchUpdates collects the non-system installed
 * packages and sends their names and versions in batches of 20 to the updates endpoint, summing
 * the counts returned. It then saves the total, sets or resets the launcher badge, and may post a
 * notification that opens Splash. Along the way it writes the shared Savedata.lang and may set
 * Splash.default_store.
 */
package com.garlaren.apksdrop.appTools;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.AppIcon;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.drawer.AppsManager;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UpdateService extends IntentService {
    public  Context context = getBaseContext();

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new CheckUpdates();
    }
    /*Lanzamos la búsqueda de actualizaciones tras un retardo aleatorio*/
    public class CheckUpdates{
        public CheckUpdates() {

            TimerTask doAsynchronousTask = new TimerTask() {
               @Override
                public void run() {
                   // x ends the loop: connectivity sets it to 10, and each failed check adds 1, so
                   // five offline checks, about 20 seconds, give up.
                   int x = 0;
                   do {
                       if (Constant.isConnected(UpdateService.this) ){
                           x = 10;
                           // AsyncTask runs onPreExecute on the thread calling execute, here the
                           // timer thread.
                           new searchUpdates().execute();
                       }else{
                           Log.d("Servicios","No hay internet");
                           //salimos del bucle despues de unos intentos.
                           x++;
                           try {
                               Thread.sleep(4000);
                           } catch (InterruptedException e) {}
                       }
                   }while (x < 5);
               }
            };
            int minute=3600;
            int base=0;
            int max=3600;
            // Delay is a random number of seconds in [0, 3600), truncated, then converted to ms;
            // e.g. 0.5 × 3600 gives 1800 s, which is 1,800,000 ms.
            double aleatorio = (Math.random()*max);
            int timeRand = (int) (base + aleatorio);
            long timeToAlarm = (timeRand)*1000;
            Timer timer = new Timer();
            timer.schedule(doAsynchronousTask, timeToAlarm);
        }
    }
    /**
     * Gathers the installed non-system packages, queries the server for updates in batches, and
     * reports the total found.
     */
    public class searchUpdates extends AsyncTask<Void, Void, Void>{
        PackageManager packageManager;
        public List<PackageInfo> items;
        public List<PackageInfo> myapps;
        ArrayList<Updates> updates;
        JSONArray availablesTemp;
        int response = 0;
        @Override
        protected void onPreExecute() {
            Log.d("Servicios","Lanzamos pre execute");
            // myapps holds every installed package that AppsManager.isSystemPackage does not flag.
            packageManager = getApplicationContext().getPackageManager();
            myapps =  new ArrayList<PackageInfo>();
            items = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            myapps.clear();
            for (int i = 0; i < items.size(); i++) {
                PackageInfo pi = items.get(i);
                if(!AppsManager.isSystemPackage(pi)) myapps.add(pi);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The locale string must have at least two characters; its first two pick the
            // language. A supported language is kept as is; a Spanish- or French-compatible
            // language with country ES or FR maps to "es" or "fr" and changes the locale; anything
            // else becomes "en".
            Locale l = UpdateService.this.getResources().getConfiguration().locale;
            String lang = l.toString().substring(0,2); //para sacar el idioma
            String country = Locale.getDefault().getCountry();  //para sacar el cod de pais
            if (Arrays.asList(Constant.langs).contains(lang)) {
                Savedata.lang = lang;
            }else{
                if (country.equals("ES") && Arrays.asList(Constant.es_compatLangs).contains(lang)) {
                    Savedata.lang = "es";
                    Splash.changeLocale(Savedata.lang, country, getBaseContext());
                }else{
                    if (country.equals("FR") && Arrays.asList(Constant.fr_compatLangs).contains(lang)) {
                        Savedata.lang = "fr";
                        Splash.changeLocale(Savedata.lang, country, getBaseContext());
                    }else{
                        Savedata.lang = "en";
                    }
                }
            }
            if(Splash.default_store == null){
                // The fallback store is "gp-us" for English, otherwise "gp-" plus the language,
                // e.g. "gp-fr"; it is set only when still null.
                Splash.default_store = (Savedata.lang.equalsIgnoreCase("en")) ? "gp-us" : "gp-"+Savedata.lang;
            }
            // A saved "Store" preference takes precedence over the default store.
            String query = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(UpdateService.this,"Store",Splash.default_store)+"/updates.json/key="+Constant.getKey();
            int x=0;
            do {
                int loop = 0;
                // Each pass sends at most 20 packages starting at x, and x moves to one past the
                // last index handled. E.g. 45 apps give batches 0–19, 20–39 and 40–44, three
                // requests. With no apps, one request is sent with no pairs, and the loop ends
                // since 0 < 0 fails.
                if ( myapps.size()-x >=20 ){
                    loop = 20;
                }else{
                    loop = myapps.size()-x;
                }
                ArrayList<NameValuePair> pairsData = new ArrayList<NameValuePair>();
                try{
                    if ( (myapps.size()) > 0){
                        int start = x;
                        for (int i = start; i < (start + loop); i++) {
                            String version = myapps.get(i).versionName;
                            // Packages with a null versionName are left out of the request, but x
                            // still advances past them.
                            if (version !=null){
                                //hay casos en los que el dato de version contiene informacion ajena a si existe una version dentro, por eso le decimos que saque solo algo que parezca ser una version.
                                if (version.indexOf(" ") > 0) {
                                    String[] patron = version.split(" ");
                                    version =patron[0];
                                }
                                pairsData.add(new BasicNameValuePair(myapps.get(i).packageName,version));
                            }
                            x=i+1;
                        }
                    }
                }catch(IndexOutOfBoundsException e){

                }
                JSONObject jou = null;
                String sesion = Constant.getSharedData(UpdateService.this,"session","").trim();
                try {
                    GetRequest parser = new GetRequest();
                    // The stored "session" preference travels as the PHPSESSID cookie.
                    parser.addHeader("Cookie", "PHPSESSID="+sesion );
                    jou = parser.getResponse(query,pairsData);
                    // Only replies whose Valid field matches Key.Sucess count, and response adds
                    // up the array lengths across all batches.
                    if(jou != null && jou.getString(Key.Valid).equalsIgnoreCase(Key.Sucess)) {
                        availablesTemp = jou.getJSONArray("response");
                        if ((availablesTemp != null) && (availablesTemp.length() >0)){
                            Log.d("apksdrop","Disponibles: "+availablesTemp.length());
                            response+=availablesTemp.length();
                        }
                    }
                } catch (JSONException e) {
                    // A failed batch is reported and the loop moves on to the next one.
                    Splash.errorReporting(e);
                } catch (ClientProtocolException e) {
                    Splash.errorReporting(e);
                } catch (IOException e) {
                    Splash.errorReporting(e);
                }
            }while(x<myapps.size());
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The total is saved as text, including 0.
            Constant.saveSharedData(UpdateService.this, "numUpdatesAvailables",response+"");
            if (response > 0){
                try {
                    // The finally block makes a badge failure still lead to the notification step.
                    AppIcon.setBadge(UpdateService.this,response);
                }catch (Exception e) {
                    Splash.errorReporting( new Throwable("Error al setear badge"));
                }finally {
                    // Notifications are skipped only when the preference is "0"; they are on when
                    // it is unset.
                    if (!Constant.getSharedData(UpdateService.this,"updates_notifications","1").equalsIgnoreCase("0")){
                        int idMessageUpdates=0;
                        // Plural or singular text, with "%d" replaced by the count; e.g. 3 uses
                        // service_update_news and inserts "3".
                        if (response > 1 ){
                            idMessageUpdates = R.string.service_update_news;
                        }else{
                            idMessageUpdates = R.string.service_update_new;
                        }
                        Intent myintent = new Intent(UpdateService.this, Splash.class);
                        // Splash receives displayView 9; CLEAR_TOP with SINGLE_TOP reuses an
                        // existing Splash instance on top.
                        myintent.putExtra("displayView", 9);
                        myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Constant.putNotification(UpdateService.this,
                                getResources().getString(idMessageUpdates).replace("%d",""+response+""),
                                PendingIntent.getActivity(UpdateService.this, 0, myintent,PendingIntent.FLAG_UPDATE_CURRENT), 1);
                        Splash.traceAnalytics("Notificaciones","Updates", "Recibida");
                    }
                }
            }else{
                // With no updates found, the badge is cleared.
                AppIcon.resetBadge(UpdateService.this);
            }
        }
    }
}
