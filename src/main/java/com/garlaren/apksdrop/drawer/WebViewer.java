/*
 * Shows a page inside a WebView under a colored action bar with a white title, taking the URL from
 * the intent data and an optional title from the title extra. Links with http or https stay in the
 * view. Any other scheme, and any page that fails to load, is handed to the system as an
 * ACTION_VIEW intent, and this screen closes.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Splash;

public class WebViewer extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		int actionBarTitle = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView titleView = (TextView) findViewById(actionBarTitle);
		if (titleView != null)
			titleView.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable); 
		setContentView(R.layout.help);
		

		try {
			// A string title is shown when non-empty. A boolean title extra makes getStringExtra
			// return null, so equalsIgnoreCase throws and the catch reads it as a boolean: false
			// hides the action bar, while an absent extra defaults to true and keeps it.
			String title = getIntent().getStringExtra("title");
			if (!title.equalsIgnoreCase("")) {
				getActionBar().setTitle(title);
			}
		}
		catch (Exception e) {
			boolean title = getIntent().getBooleanExtra("title", true);
			if (!title) {
				getActionBar().hide();
			}
		}

		WebView wv = (WebView) findViewById(R.id.webView1);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error is reported, then the failing URL is opened outside the app and this
				// screen closes.
				Splash.errorReporting(new Throwable(description));
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(failingUrl));
				startActivity(i);
				finish();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);

				String scheme = uri.getScheme();
				// Returning true below means the WebView never loads a URL on its own. http and
				// https are loaded explicitly, everything else such as mailto goes to another app,
				// and the activity finishes whether or not one was found.
				if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
					view.loadUrl(url);
				}
				else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					catch (Exception e) {

					}
					finish();
				}
				return true;
			}
		});
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDefaultFontSize(17);

		// The intent must carry a data URI; it is the first page loaded.
		wv.loadUrl(getIntent().getData().toString());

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
}
