/*
 * Result screen for a recommended app. It reads the title, image URL, package name, an optional
 * store URL and a showAd flag from the launching intent, and displays them. Each user action is
 * logged with Splash.traceAnalytics under a category that becomes "recomendacion-ad" when a store
 * URL is present. A one-time star rating is reported through both analytics and GAEEvent. The
 * buttons share a link, open the store page or close the screen, while the text link resets the
 * recommendation state in Savedata and Recommendation and returns result code 4 to the caller.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.parser.GAEEvent;

public class GenialMatch extends Activity implements View.OnClickListener {

	Button finish;
	ImageView image, storeButton;
	TextView title, txt_genial, share, seeMore;
	private String txtTitle, packageName;
	RatingBar rb;
	/**
	 * Used as the analytics category for every match event; onCreate switches it when urlStore is
	 * set.
	 */
	String recomendationType = "recomendacion";

	boolean showAd = false;
	/**
	 * Kept as text; the rating listener replaces it with the chosen number of whole stars.
	 */
	private String rate = "5";//Item valorado con 5 estrellas de inicio por defecto
	
	private String urlStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.genial_match);

		Bundle extras = getIntent().getExtras();
		txtTitle = extras.getString("title");
		showAd = extras.getBoolean("showAd");
		String txtImage = extras.getString("image");
		packageName = extras.getString("packageName");
		try {
			urlStore = extras.getString("urlStore");
			// A missing "urlStore" extra gives null, which keeps the plain recommendation
			// category.
			if (urlStore != null) recomendationType = "recomendacion-ad";
		} catch (Exception e) {
			urlStore = null;
		}

		rb = (RatingBar) findViewById(R.id.rbsetter);
		rb.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged( RatingBar ratingBar, float rating, boolean fromUser ) {
				// The float rating is truncated to whole stars, so 3.5 becomes "3".
				rate = "" + (int) rating;
				Splash.traceAnalytics(recomendationType, "match", "rating_" + rate);
				GAEEvent.sendRating(GenialMatch.this, packageName, rate);
				// Disabling the bar after the first change makes the rating one-shot, so each
				// screen sends at most one rating.
				rb.setClickable(false);
                rb.setFocusable(false);
                rb.setEnabled(false);
			}
		});

		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);

		seeMore = (TextView) findViewById(R.id.seeMore);
		seeMore.setOnClickListener(this);

		finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(txtTitle);

		txt_genial = (TextView) findViewById(R.id.txt_genial);
		txt_genial.setText(Html
				.fromHtml(this.getResources().getString(R.string.great_ext)));
		txt_genial.setOnClickListener(this);

		image = (ImageView) findViewById(R.id.image);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The stub, empty-URI and failure cases all show the app icon; images get corners rounded
		// by 15 and are cached on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(15))
		.showStubImage(R.drawable.icon)
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon).cacheOnDisc()
		.build();
		
		imageLoader.displayImage(txtImage, image, options);

		storeButton = (ImageView) findViewById(R.id.storeButton);
		
		int drawable;
		
		// Spanish and French get their own store button images, and every other language gets the
		// English one.
		if( Savedata.lang.equalsIgnoreCase("es") )
		{
			drawable = R.drawable.es_play_button;
		}
		else if( Savedata.lang.equalsIgnoreCase("fr") )
		{
			drawable = R.drawable.fr_play_button;
		}
		else 
		{
			drawable = R.drawable.en_play_button;
		}
		
		storeButton.setImageResource( drawable );
		storeButton.setOnClickListener(this);
		
		Splash.traceAnalytics("Recomendaciones-Match");

	}

	@Override
	public void onClick(View v) {
		if (v == finish) {
			Splash.traceAnalytics(recomendationType, "match", "cerrar");
			this.finish();
		} else if (v == share) {
			Splash.traceAnalytics(recomendationType, "match", "compartir");
			Intent sharingIntent = new Intent( Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			// Example: with no store URL and the package "com.example.app", the link is the Play
			// Store details URL ending in "?id=com.example.app". The "%s" in the title string is
			// replaced by the app title and the "%s" in the text string by this link.
			String shareBody = (urlStore != null) ? urlStore : "https://play.google.com/store/apps/details?id=" + packageName;
			sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.txt_share_title).replace("%s", txtTitle) + 
					"\n\r" + this.getResources().getString(R.string.txt_share_text).replace("%s", shareBody));
			startActivity(Intent.createChooser(sharingIntent, this.getResources().getString(R.string.txt_share_method)));
		} else if (v == storeButton) {
			// Inicio la ventana de ir a google Play
			if( urlStore != null )
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse( urlStore ));
				startActivity(intent);
			}
			else if (packageName != null && !packageName.equalsIgnoreCase("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ packageName));
				startActivity(intent);
			}			
			
			Splash.traceAnalytics(recomendationType, "match", "descargar");

		} else if (v == seeMore) {
			Splash.traceAnalytics(recomendationType, "match", "verMasApps");
			this.finish();
		} else if (v == txt_genial) {
			Splash.traceAnalytics(recomendationType, "match", "aFavoritos");
			// Sets the recommendation mode to 1, clears the cached recommendations and resets
			// Recommendation.position to 0 before returning result code 4.
			Savedata.recommendations_mode = 1;
			Savedata.recommendations = null;
			Recommendation.position = 0;
			setResult(4);
			this.finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
}
