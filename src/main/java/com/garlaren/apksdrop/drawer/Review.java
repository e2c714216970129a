/*
 * Lets the user rate an app, optionally with a written review, then posts it to the store server
 * and closes on success. The rating bar listener keeps the star count in rate. The send menu item
 * picks one of two background tasks: an empty text box sends only the rating, otherwise the rating
 * and the text go together. Each task builds its endpoint from the language, the saved store, the
 * saved account token, the appId extra and the API key. It stores the server's valid and error
 * fields on the activity, then on the UI thread either finishes or shows them in an alert.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Review extends Activity {

	private String appId;
	private EditText edReview;
	private RatingBar rb;
	/**
	 * Sent when the user never touches the rating bar; the listener replaces it with the
	 * whole-star count as text.
	 */
	private String rate = "5";
	private String error;
	private String valid;
	private String reviewText;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id of the app being rated, spliced into both endpoint URLs.
		appId = getIntent().getStringExtra("appId");
		// Android requires the action bar feature to be requested before setContentView and throws
		// otherwise.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.setreview);
		// Looks up the platform's own action bar title view by resource name so it can be turned
		// white; the null check covers the case where no such view is found.
		int actionBarTitle = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView titleView = (TextView) findViewById(actionBarTitle);
		if (titleView != null)
			titleView.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(getResources().getString(R.string.create_review));
		initComp();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;

		case R.id.action_send:
			reviewText = edReview.getText().toString();

			// An empty box means rating only, so the rating task sends just rate, while the review
			// task also sends the text. Both branches check connectivity first and show the
			// no-internet alert instead of sending.
			if (reviewText.equalsIgnoreCase("")) {
				if (!Constant.isConnected(getApplicationContext())) {
					new AlertDialogManager()
							.showAlertDialog(
									this,
									getResources().getString(
											R.string.alert_nointernet1),
									getResources().getString(
											R.string.alert_nointernet2));
				}
				else {
					new setAppRate().execute();
				}
			}
			else {
				if (!Constant.isConnected(getApplicationContext())) {
					new AlertDialogManager()
							.showAlertDialog(
									this,
									getResources().getString(
											R.string.alert_nointernet1),
									getResources().getString(
											R.string.alert_nointernet2));
				}
				else {
					new setAppReview().execute();
				}
			}

			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

	private void initComp() {

		edReview = (EditText) findViewById(R.id.edReview);
		rb = (RatingBar) findViewById(R.id.rbsetter);

		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast truncates the float, so 3.5 stars becomes "3".
				rate = "" + (int) rating;

			}
		});

	}

	// THIS IS RATING ASYNC TASK
	class setAppRate extends AsyncTask<Void, Void, Void> {
		/**
		 * Built as a field initializer, so the URL is fixed when the task is constructed on the UI
		 * thread, using the store and token saved at that moment; an absent token leaves an empty
		 * path segment.
		 */
		String AppRate = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Review.this, "Store", Splash.default_store)
				+ "/account/" + Constant.getSharedData(Review.this, "token", "") + "/software/" + appId + "/rating/set.json"
				+ "/key=" + Constant.getKey();

		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Review.this, "", true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}

			});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("rate", rate));

			// THESE ARE RESPONSE CHECKINGS
			try {
				// Posts the single rate pair; any JSON, protocol or I/O failure is swallowed,
				// leaving valid and error unchanged for onPostExecute.
				JSONObject jo = new PostRequest().getResponse(AppRate, pair);

				valid = jo.getString(Key.Valid);

				// error is read only on a non-success reply, so a success reply does not need to
				// carry it.
				if (!valid.equalsIgnoreCase(Key.Sucess)) {
					error = jo.getString(Key.Error);
				}

			} catch (JSONException e1) {

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Any exception from dismissing is ignored so the result is still handled afterwards.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}

			// Only a success reply closes the screen; anything else, including a swallowed failure
			// with valid still null, shows an alert titled with valid and worded with error.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				finish();
			}
			else {

				new AlertDialogManager().showAlertDialog(Review.this, valid, error);
			}
			super.onPostExecute(result);
		}
	}

	// THIS IS REVIEW ASYNC TASK
	class setAppReview extends AsyncTask<Void, Void, Void> {
		/**
		 * Same URL shape as the rating task but ending in review/set.json.
		 */
		String AppReview = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Review.this, "Store", Splash.default_store)
				+ "/account/" + Constant.getSharedData(Review.this, "token", "") + "/software/" + appId + "/review/set.json"
				+ "/key=" + Constant.getKey();

		private ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Review.this, "", true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}

			});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("rate", rate));

			// reviewText was captured when send was tapped, so later edits to the box do not
			// change what is posted.
			pair.add(new BasicNameValuePair("review", reviewText));

			// THESE ARE RESPONSE CHECKINGS
			try {
				JSONObject jo = new PostRequest().getResponse(AppReview, pair);

				valid = jo.getString(Key.Valid);

				if (!valid.equalsIgnoreCase(Key.Sucess)) {
					error = jo.getString(Key.Error);
				}

			} catch (JSONException e1) {

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}

			// Same outcome handling as the rating task: finish on success, alert otherwise.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				finish();
			}
			else {

				new AlertDialogManager().showAlertDialog(Review.this, valid, error);
			}
			super.onPostExecute(result);
		}
	}
}
