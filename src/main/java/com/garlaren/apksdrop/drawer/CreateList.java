/*
 * Lets the user name a new list and mark it public or private, then creates it on the server with
 * a GET request built from the stored store and token values. The save menu item reads the name
 * and, when the device is online and the name is non-empty, starts the createList task. The task
 * fills the activity's valid and error fields in the background. onPostExecute then reads them on
 * the UI thread and either closes the screen, shows the server's error, or shows a generic error.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateList extends Activity {

	private EditText edListName;
	/**
	 * Written by the background task and read in onPostExecute; onPreExecute resets both to null
	 * before each request so an earlier run's result is not reused.
	 */
	String error, valid;
	String name;
	/**
	 * Sent as the last URL path segment. The toggle switches it between "public" and "private",
	 * and it starts as "public" to match an unchecked toggle.
	 */
	String type = "public";
	private ToggleButton tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.createlist);

		// Looks up the platform's own action bar title view by name; when no such view is found
		// the null check skips the recolouring.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		final TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);

		getActionBar().setTitle("");
		edListName = (EditText) findViewById(R.id.edlistname);

		tb = (ToggleButton) findViewById(R.id.tg_type);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type = "private";
				} else {
					type = "public";
				} 
			} 
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_save:
			name = edListName.getText().toString();

			if (Constant.isConnected(CreateList.this)) {
				// An empty name does nothing at all: no request is sent and no message is shown.
				if (!name.equalsIgnoreCase("")) {
					new createList().execute();
				}
			} else {
				AlertDialogManager alert = new  AlertDialogManager();
				alert.showAlertDialog(CreateList.this, getResources().getString(R.string.alert_nointernet1), getResources().getString(R.string.alert_nointernet2));

			}
			break;
		case android.R.id.home:
			goBack();
			break;

		}
		// Both handled items still fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		this.finish();
	}

	class createList extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			valid = null;
			error = null;
			mProgressHUD = ProgressHUD.show(CreateList.this, "", true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Example: the name "My apps" is encoded to "My%20apps", so with type "private" the
			// path ends in "/lists/create/My%20apps/private.json". A missing store falls back to
			// Splash.default_store and a missing token to an empty string.
			String url = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(CreateList.this, "Store", Splash.default_store) 
					+ "/account/" + Constant.getSharedData(CreateList.this, "token", "") + "/lists/create/" + android.net.Uri.encode(name) + "/"
					+ type + ".json";
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			JSONObject jo;
			try {
				jo = new GetRequest().getResponse(url, pair);
				valid = jo.getString("code");
				// The error message is read only for a non-success code. A network or JSON failure
				// leaves valid and error null, which onPostExecute turns into the generic error.
				if (!valid.equalsIgnoreCase(Key.Sucess)) {
					error = jo.getString(Key.Error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (mProgressHUD != null) {
				// Any exception from dismissing is swallowed so that the result is still handled.
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
				}
			}
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				Splash.traceAnalytics("user", "anadirLista");
				goBack();
			} else if (error != null) {
				AlertDialogManager alert = new  AlertDialogManager();
				alert.showAlertDialog(CreateList.this, valid, error);
			} else {
				Constant.errorResponse(CreateList.this);
			}

		}
	}

}
