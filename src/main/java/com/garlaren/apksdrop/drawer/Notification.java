/*
 * Settings screen that shows stored notification and download preferences as toggle buttons and
 * handles their changes. onCreate reads each preference and sets its toggle. For most toggles it
 * attaches this activity as listener only afterwards, so restoring state does not fire a change.
 * Changes arrive in onCheckedChanged, which sends each toggle to RegisterNotification, GAEEvent
 * subscription calls, analytics or shared storage. When Splash.isLite is set, parts of the screen
 * are hidden or disabled, and taps on the disabled rows go to onClick, which calls
 * AppTools.update.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.AppTools;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.gcm.RegisterNotification;
import com.garlaren.apksdrop.parser.GAEEvent;

public class Notification extends Activity implements
		CompoundButton.OnCheckedChangeListener,View.OnClickListener {
	/**
	 * onCheckedChanged compares toggles by reference, so each field must hold the exact view found
	 * in onCreate.
	 */
	ToggleButton tgAppnotify,tgUpdates,tgUpdate,tgNewsnotify,only_wify,delete_on_exit;
	ToggleButton install_apks,delete_apks,background_downloads,all_notifications,tg_recommendations;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	     setContentView(R.layout.notification);
	     int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		 TextView yourTextView = (TextView) findViewById(titleId);
		 if(yourTextView!=null)
			 yourTextView.setTextColor(Color.WHITE); 
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 getActionBar().setHomeButtonEnabled(true);
		 ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		 getActionBar().setBackgroundDrawable(colorDrawable);
		 getActionBar().setTitle(getResources().getString(R.string.drawer_setting));
		 // Follows the app_notifications toggle. When it is false, enableCheckers at the end of
		 // onCreate dims the updates and news toggles.
		 boolean enable_checkers=false;
		 tgUpdate = (ToggleButton) findViewById(R.id.tg_update);
		 // A stored "0" means off and "1" means on. Any other value, including the default "2"
		 // when unset, shows as on and also runs RegisterNotification with true each time the
		 // screen opens.
		 String update_notifications = Constant.getSharedData(this, "update_notifications", "2");
		 if(update_notifications.equalsIgnoreCase("0")){
			 tgUpdate.setChecked(false);
		 }else{
			 tgUpdate.setChecked(true);
			 if(!update_notifications.equalsIgnoreCase("1")){
				 new RegisterNotification(getBaseContext(), "update_notifications", true).execute();
			 }
		 }
		 // The listener is attached after setChecked, so the restored state does not fire
		 // onCheckedChanged.
		 tgUpdate.setOnCheckedChangeListener(this);
		 String updates_notifications = Constant.getSharedData(this, "updates_notifications", "2");
		 Log.d("apksdrop", "Value: "+updates_notifications);
		 tgUpdates = (ToggleButton) findViewById(R.id.tg_updates);
		 if(updates_notifications.equalsIgnoreCase("0")){
			 tgUpdates.setChecked(false);
		 }else{
			 tgUpdates.setChecked(true);
			 if(!updates_notifications.equalsIgnoreCase("1")){
				 new RegisterNotification(getBaseContext(), "updates_notifications", true).execute();
			 }
		 }
		 // In lite mode the updates and downloads sections are hidden, and tgUpdates gets no
		 // listener, so it never reaches onCheckedChanged.
		 if(Splash.isLite){
			 findViewById(R.id.updates).setVisibility(View.GONE);
			 findViewById(R.id.descargas).setVisibility(View.GONE);
			 findViewById(R.id.notificacionesLite).setVisibility(View.VISIBLE);
			 findViewById(R.id.notificaciones).setVisibility(View.GONE);
		 }else{
			 findViewById(R.id.notificaciones).setVisibility(View.VISIBLE);
			 findViewById(R.id.notificacionesLite).setVisibility(View.GONE);
			 tgUpdates.setOnCheckedChangeListener(this);
		 }
		 String app_notifications = Constant.getSharedData(this, "app_notifications", "2");
		 tgAppnotify = (ToggleButton) findViewById(R.id.tg_appnotify);
		 if(app_notifications.equalsIgnoreCase("0")){
			 tgAppnotify.setChecked(false);
			 enable_checkers=false;
		 }else{
			 tgAppnotify.setChecked(true);
			 enable_checkers=true;
			 if(!app_notifications.equalsIgnoreCase("1")){
				 new RegisterNotification(getBaseContext(), "app_notifications", true).execute();
			 }
		 }
		 tgAppnotify.setOnCheckedChangeListener(this);
		 String news_notifications = Constant.getSharedData(this, "news_notifications", "2");
		 tgNewsnotify = (ToggleButton) findViewById(R.id.tg_news);
		 if(news_notifications.equalsIgnoreCase("0")){
			 tgNewsnotify.setChecked(false);
		 }else{
			 tgNewsnotify.setChecked(true);
			 if(!news_notifications.equalsIgnoreCase("1")){
				 new RegisterNotification(getBaseContext(), "news_notifications", true).execute();
			 }
		 }
		 tgNewsnotify.setOnCheckedChangeListener(this);
		 only_wify = (ToggleButton) findViewById(R.id.only_wify);
		 // In lite mode the Wi-Fi toggle is disabled and dimmed, and taps on its surrounding row
		 // go to onClick instead.
		 if(Splash.isLite){
			 only_wify.setClickable(false);
				only_wify.setEnabled(false);
				only_wify.setAlpha(0.5f);
				findViewById(R.id.only_wify_block).setOnClickListener(this);
		 }else{
			 only_wify.setOnCheckedChangeListener(this);
		 }
		 // Only "1" counts as on, so the empty default reads as off. Outside lite mode the
		 // listener is already attached here, so restoring a stored "1" fires onCheckedChanged,
		 // which writes "1" back.
		 only_wify.setChecked(Constant.getSharedData(this, Key.only_wify, "").equalsIgnoreCase("1"));
		 delete_on_exit = (ToggleButton) findViewById(R.id.delete_on_exit);
		 // Lite mode leaves this true, so there delete_on_exit shows as on whatever is stored.
		 Boolean checked = true;
		 if(Splash.isLite){
			 delete_on_exit.setClickable(false);
			 delete_on_exit.setEnabled(false);
			 delete_on_exit.setAlpha(0.5f);
			 findViewById(R.id.delete_on_exit_block).setOnClickListener(this);
		 }else{
			 checked = Constant.getSharedData(this, Key.delete_on_exit, "0").equalsIgnoreCase("1");
			 delete_on_exit.setEnabled(true);
			 delete_on_exit.setClickable(true);
			 delete_on_exit.setOnCheckedChangeListener(this);
		 }
		 // Outside lite mode the listener is attached before this call, so restoring a stored "1"
		 // fires onCheckedChanged and saves the same value again.
		 delete_on_exit.setChecked(checked);
		 // Unlike the other notification keys, this one defaults to "1" and has no registration
		 // step.
		 String recommendations_notifications = Constant.getSharedData(this, "recommendations_notifications", "1");
		 tg_recommendations = (ToggleButton) findViewById(R.id.tg_recommendations);
		 tg_recommendations.setChecked(recommendations_notifications.equalsIgnoreCase("1"));
		 tg_recommendations.setOnCheckedChangeListener(this);
		 // Runs last, after every toggle is bound, because it touches tgUpdates and tgNewsnotify.
		 enableCheckers(enable_checkers);
	}
	/**
	 * Sets clickability and half alpha when k is false. The buttons stay enabled, so setChecked
	 * still works on them.
	 */
	private void enableCheckers(boolean k){
		ToggleButton[] ta = {tgUpdates,tgNewsnotify};
		for(int i=0;i<ta.length;i++){
			ta[i].setClickable(k);
			ta[i].setAlpha(k?1.0f:0.5f);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	goBack();
	        break;

	    default:
	        break;
	    }

	    // The home case finishes the activity and still falls through to the superclass, whose
	    // result is returned.
	    return super.onOptionsItemSelected(item);
	}
	public void goBack(){
		finish();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		// temp is set only for tgAppnotify and triggers RegisterNotification. value and first are
		// set for the updates, update and news toggles: value is the subscription name sent to
		// GAEEvent, and first is the storage key.
		String temp ="";
		String value="",first="";
		if(buttonView==tgAppnotify){
			temp = "app_notifications";
			Splash.traceAnalytics("Configuración","Notificaciones","notificaciones_"+((isChecked)?"alta":"baja"));
			// Turning app notifications off dims the updates and news toggles at once.
			enableCheckers(isChecked);
		}else if(buttonView == tgUpdates){
			first="updates_notifications";
			value = first;
			Splash.traceAnalytics("Configuración","Notificaciones","actualizaciones_"+((isChecked)?"alta":"baja"));
		}else if(buttonView == tgUpdate){
			first="update_notifications";
			value = first;
			Splash.traceAnalytics("Configuración","Notificaciones","nueva_version_"+((isChecked)?"alta":"baja"));
		}else if(buttonView==tgNewsnotify){
			first = "news_notifications";
			// News subscriptions carry the language. With Savedata.lang "en" the subscription is
			// "news_notifications_en", while the saved key stays "news_notifications".
			value = first+"_"+Savedata.lang;
			Splash.traceAnalytics("Configuración","Notificaciones","novedades_"+((isChecked)?"alta":"baja"));
		}else if(buttonView==only_wify){
			Constant.saveSharedData(getBaseContext(), Key.only_wify, (isChecked)?"1":"0");
		}else if(buttonView==delete_on_exit){
			Constant.saveSharedData(getBaseContext(), Key.delete_on_exit, (isChecked)?"1":"0");
		}else if(buttonView==tg_recommendations){
			Splash.traceAnalytics("Configuración","Notificaciones","recomendaciones_"+((isChecked)?"alta":"baja"));
			Constant.saveSharedData(getBaseContext(), "recommendations_notifications", (isChecked)?"1":"0");
			GAEEvent.receiveNotifications((isChecked));
		}
		if(!temp.equalsIgnoreCase("")){
		    new RegisterNotification(getBaseContext(), temp, isChecked).execute();
		}
		// For the three subscription toggles, the GAEEvent call and the stored "1"/"0" always
		// happen together.
		if(!value.equalsIgnoreCase("")){
			GAEEvent.listSubscription(getBaseContext(), value, isChecked);
			Constant.saveSharedData(getBaseContext(), first, (isChecked)?"1":"0");
		}
	}
	@Override
	public void onClick(View v) {
		AppTools.update(this);
	}
}
