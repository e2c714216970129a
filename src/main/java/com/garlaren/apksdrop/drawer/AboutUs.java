/*
 * Shows the about screen: a styled action bar, the app version and description, and buttons for
 * the website, social pages, changelog and contact. Splash.isLite chooses the description text,
 * the social button labels and which pair of social addresses opens. Each social button tries an
 * app-scheme URI first and falls back to a web address when no activity handles it. Changelog and
 * contact open WebViewer with a title extra and the page as intent data.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;

public class AboutUs extends Activity implements View.OnClickListener {
	
	/**
	 * Each app-scheme URI pairs with an https address, which is opened when no installed app
	 * handles the scheme.
	 */
	public static String fbAppGamesDrop = "fb://page/100000000000001";
	public static String fbGamesDrop = "https://www.facebook.com/acmeplay";
	public static String fbAppApksDrop = "fb://page/acmestore";
	public static String fbApksDrop = "https://www.facebook.com/acmestore";
	
	public static String twAppGamesDrop = "twitter://twitter.com/acmeplay_hub";
	public static String twGamesDrop = "https://twitter.com/acmeplay_hub";
	public static String twAppApksDrop = "twitter://twitter.com/acmestore";
	public static String twApksDrop = "https://twitter.com/acmestore";
	
	Button 
		goWeb,
		goFacebook,
		goTwitter,
		goNews,
		goContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.aboutus);
		
		// The platform's action bar title view is looked up by name. The identifier can be 0, and
		// findViewById then returns null, hence the check.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	    TextView yourTextView = (TextView) findViewById(titleId);
	    if (yourTextView != null)
	    	yourTextView.setTextColor(Color.WHITE);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146,176,106));		
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(this.getResources().getString(R.string.drawer_aboutus));
		TextView version = (TextView) findViewById(R.id.appVersion);
		// The layout's version text holds a %s placeholder, which is replaced with the version
		// name from Splash.
		String txtVersion = (String) version.getText();
		version.setText(txtVersion.replace("%s", Splash.getAppVersionName(this.getApplicationContext()) + ""));		
		TextView description= (TextView) findViewById(R.id.appDescription);
		int descriptionId = Splash.isLite ? R.string.about_desc_lite : R.string.about_desc;
		// The description string is parsed as HTML so its markup shows as formatted text.
		description.setText(Html.fromHtml(this.getResources().getString(descriptionId)));
		goWeb = (Button) findViewById(R.id.goWeb);
		goWeb.setOnClickListener(this);
		goFacebook = (Button) findViewById(R.id.goFacebook);
		goFacebook.setOnClickListener(this);
		goTwitter = (Button) findViewById(R.id.goTwitter);
		goTwitter.setOnClickListener(this);
		// When Splash.isLite is false, the social buttons get the full-version labels; otherwise
		// the layout's labels stay.
		if (!Splash.isLite) {
			goFacebook.setText(R.string.about_facebook_full);
			goTwitter.setText(R.string.about_twitter_full); }		
		goNews = (Button) findViewById(R.id.goNews);
		goNews.setOnClickListener(this);
		goContact = (Button) findViewById(R.id.goContact);
		goContact.setOnClickListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
	    // The Up button finishes the activity, and the item is still passed on to the superclass,
	    // whose result is returned.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	        	goBack();
	             break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void goBack(){
		finish();
	}
	
	@Override
	public void onClick(View view) {
		// Buttons are matched by object identity against the fields set in onCreate.
		if (view == goWeb){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.Domain)));
			
		} else if (view == goFacebook) {
			// Try the Facebook app first, fall back to the browser
			try {
			    Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.isLite ? fbAppGamesDrop : fbAppApksDrop));
			    startActivity(open);
			} catch (ActivityNotFoundException e) {
			    Intent open = new Intent(Intent.ACTION_VIEW);
			    open.setData(Uri.parse(Splash.isLite ? fbGamesDrop : fbApksDrop));
			    startActivity(open);
			}
			
		} else if (view == goTwitter) {
			try {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.isLite ? twAppGamesDrop : twAppApksDrop)));
			} catch (ActivityNotFoundException e) {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Splash.isLite ? twGamesDrop : twApksDrop)));
			}
			
		} else if (view == goNews) {
			// WebViewer receives the screen title as the "title" extra and the page URI as the
			// intent data.
			Intent webIntent = new Intent(this, WebViewer.class);			
			String domain = Constant.Domain;			
			String data = Savedata.lang.equalsIgnoreCase("es") ? domain + "/changelog" : domain + "/changelog";
			
			webIntent.putExtra("title", this.getResources().getString(R.string.about_changelog));
			webIntent.setData(Uri.parse(data));
			startActivity(webIntent);
			
		} else if (view == goContact) {
			// Opens the contact page inside WebViewer with the drawer's contact title.
			Intent webIntent = new Intent(this, WebViewer.class);
			
			String contactUrl = Savedata.lang.equalsIgnoreCase("es") ? "http://www.acmesite.example/p/contact" : "http://www.acmesite.example/p/contact";
			
			webIntent.putExtra("title", this.getResources().getString(R.string.drawer_contact));
			webIntent.setData(Uri.parse(contactUrl));
			startActivity(webIntent);
			
		}
	}
}
