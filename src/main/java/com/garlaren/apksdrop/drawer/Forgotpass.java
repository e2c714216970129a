/*
 * Password recovery screen: the user types an email, which is checked for connectivity, emptiness
 * and format before the RememberPass task posts it to the server. The task stores the server's
 * validity code and error text in activity fields. onPostExecute dismisses the progress HUD and
 * then shows either a confirmation dialog whose OK restarts MainActivity in a fresh task, or the
 * server's error, or a generic error. The back image opens Myaccount in a cleared task, while the
 * system back key is ignored.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlaren.apksdrop.MainActivity;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgotpass extends Activity implements View.OnClickListener {
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
			Pattern.CASE_INSENSITIVE);
	private String email;
	private Button btnRecover;
	private ImageView ivBack;
	private EditText edEmail;
	private String valid;
	private String error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fpass);
		Splash.traceAnalytics("recuperarContrasena");
		initComp();

	}

	private void initComp() {
		edEmail = (EditText) findViewById(R.id.ed_user_recover);
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));

		btnRecover = (Button) findViewById(R.id.btnRecover);
		btnRecover.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);

	}

	/**
	 * Left empty so the system back key does nothing; the user leaves through ivBack or the
	 * success dialog.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View v) {
		if (v == ivBack) {
			Intent i = new Intent(Forgotpass.this, Myaccount.class);
			// CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
			// pressing back from Myaccount cannot return here.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		if (v == btnRecover) {

			// Trimmed so that surrounding spaces neither count as input nor break the anchored
			// pattern.
			email = edEmail.getText().toString().trim();
			if (!Constant.isConnected(getApplicationContext())) {
				AlertDialogManager alert = new  AlertDialogManager();
				alert.showAlertDialog(Forgotpass.this, getResources().getString(R.string.alert_nointernet1),
						getResources().getString(R.string.alert_nointernet2));
			} else if (email.equalsIgnoreCase("")) {
				AlertDialogManager alert = new  AlertDialogManager();
				alert.showAlertDialog(Forgotpass.this, getResources().getString(R.string.alert_passwordLost),
						getResources().getString(R.string.alert_passwordLost1));
			} else if (!validate(email)) {
				AlertDialogManager alert = new  AlertDialogManager();
				alert.showAlertDialog(Forgotpass.this, getResources().getString(R.string.alert_passwordLost),
						getResources().getString(R.string.alert_passwordLost1));
			} else {
				new RememberPass().execute();
			}
		}
	}

	public static boolean validate(final String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		// Because the pattern is anchored by ^ and $, find() succeeds only when the whole string
		// matches.
		return matcher.find();
	}

	class RememberPass extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(Forgotpass.this, "", true, false, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The key travels in the URL path and the email is the only POST field. A missing
			// Store setting becomes an empty path segment.
			String Fpass = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Forgotpass.this, "Store", "")
					+ "/users/rememberPassword.json/key=" + Constant.getKey();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", email));
			JSONObject json;
			try {
				json = new PostRequest().getResponse(Fpass, pair);
				valid = json.getString(Key.Valid);
				// On a non-success code the error text is read as well; if that key is missing,
				// getString throws a JSONException, which is caught below.
				if (valid == null || !valid.equalsIgnoreCase(Key.Sucess)) {
					error = json.getString(Key.Error);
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
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
				}
			}
			// Only a success code reaches the confirmation dialog. Otherwise a non-blank server
			// error goes to Constant.alertError, and anything else, including a failed request,
			// falls back to Constant.errorResponse.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				Splash.traceAnalytics("user", "recuperaPass");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Forgotpass.this);
				// set title
				alertDialogBuilder
						.setTitle(Forgotpass.this.getResources().getString(
								Splash.isLite ? R.string.app_name_lite : R.string.app_name));

				// set dialog message
				alertDialogBuilder.setMessage(getResources().getString(R.string.alert_passwordLost2));
				// OK starts MainActivity as the only activity in a new task, replacing this
				// screen.
				alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Forgotpass.this, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				if (error != null && !error.trim().equalsIgnoreCase("")) {
					Constant.alertError(Forgotpass.this, error);
				} else {
					Constant.errorResponse(Forgotpass.this);
				}
			}
			
			super.onPostExecute(result);
			
		}

	}
	public void goBack() {
		this.finish();
	}
}
