/*
 * Guides the user to allow app installs. It shows one button that opens the system security
 * settings and one that starts installing the APK given in the "url" extra, after which the screen
 * closes. The "requestCode" and "comprobeSources" extras are read only when the install button is
 * pressed. Visits and button presses are logged through Splash.traceAnalytics.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.appTools.AppTools;

public class HelpUpdate extends Activity implements android.view.View.OnClickListener {

	TextView btnConfig;
	TextView btnUpdate;
	String url;
	Intent intentOriginal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        
        setContentView(R.layout.help_install);
        
        
        // Get the ActionBar here to configure the way it behaves.
        int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = (TextView) findViewById(titleId);
        if (abTitle != null)
            abTitle.setTextColor(Color.WHITE);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
        getActionBar().setBackgroundDrawable(colorDrawable);
        
        getActionBar().setTitle(getResources().getString(R.string.help_install));
		
		
		// The buttons and text looked up below come from this layout.
		setContentView(R.layout.help_update);
		
		btnConfig = (TextView) findViewById(R.id.btnConfig);
		
		btnConfig.setOnClickListener(this);
		
		btnUpdate = (TextView) findViewById(R.id.btnUpdate);
		
		btnUpdate.setOnClickListener(this);
		
		Splash.traceAnalytics("GuiaInstalacionAPK");
		
		// Outside the lite build, the second upgrade line shows the full-version text instead.
		if (!Splash.isLite)
		{
			TextView textUpgrade2 = (TextView) findViewById(R.id.textUpgrade2);
			textUpgrade2.setText(getResources().getString(R.string.only_full_version_upgrade3));
		}
		
		
		intentOriginal = getIntent();
		// This is null when the caller sent no "url" extra, and it is passed unchanged to the
		// install call.
		url = intentOriginal.getStringExtra("url");
		Log.d("apksdrop", "URL: "+url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            
	        	finish();
	        	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		if (v==btnConfig) {
	        startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
	        Splash.traceAnalytics("GuiaInstalacionAPK", "botonAjustes");
	    } else if(v == btnUpdate) {
	    	Splash.traceAnalytics("GuiaInstalacionAPK", "botonActualizar");
	    	// When the extras are absent, the request code defaults to -1 and the source check
	    	// defaults to false.
	    	int requestCode = intentOriginal.getIntExtra("requestCode",-1);
	    	
	    	Boolean comprobeSources = intentOriginal.getBooleanExtra("comprobeSources",false);
	    	
	    	AppTools.install(this, url, comprobeSources, requestCode);
	    	
	    	// The screen closes right after the install is handed off.
	    	finish();
	    	
	    }
	}
}
