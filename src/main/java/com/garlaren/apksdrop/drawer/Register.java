/*
 * Android screen that signs a user up either with an email and password or through a Facebook
 * login, posts the data to the server and stores the returned token. onCreate wires the views; the
 * sign-up button checks the fields in onClick and then runs newUser, while a fetched Facebook
 * profile starts LoginFB. Both tasks write the server's reply into the shared fields valid, error
 * and token in doInBackground, and onPostExecute then reads them on the UI thread. On success, the
 * static Savedata.from value chooses the next screen. Every lifecycle callback is forwarded to
 * uiHelper so the Facebook session follows the activity.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity implements View.OnClickListener {
	private TextView tvTerms;
	private EditText edEmail, edPass, edPass1;
	private Button btnSignup, areRegistered;
	private ImageView ivBack;
	private CheckBox chkTerms;
	private String email, fbemail, fbId, userAlias;
	/**
	 * Written by whichever background task ran last and read in its onPostExecute; valid holds the
	 * server status string that is compared with Key.Sucess.
	 */
	private String valid, error, token;
	private String pass, cpass;

	private UiLifecycleHelper uiHelper;
	private LoginButton loginBtn;
	private final static List<String> PERMISSIONS = Arrays.asList(
			"publish_actions", "email");

	// Pattern to check mail
	public final static Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(
			"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
			Pattern.CASE_INSENSITIVE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// statusCallback is a field initializer, so it already exists when the helper is built
		// here.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		Splash.traceAnalytics("Alta");
		initComp();
	}

	private void initComp() {
		edEmail = (EditText) findViewById(R.id.ed_user);
		edPass = (EditText) findViewById(R.id.ed_pass1);
		edPass1 = (EditText) findViewById(R.id.ed_pas);
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass1.setHintTextColor(Color.parseColor("#FFFFFF"));
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnSignup.setOnClickListener(this);
		areRegistered = (Button) findViewById(R.id.areRegistered);
		areRegistered.setOnClickListener(this);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		tvTerms = (TextView) findViewById(R.id.tvterms);
		// Without LinkMovementMethod the ClickableSpan set below would never receive taps.
		tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
		// needs.
		tvTerms.setText(getResources().getString(R.string.terms),
				TextView.BufferType.SPANNABLE);
		// initComp runs from onCreate, before onResume first sets Savedata.lang, so the branch
		// below uses whatever language value Savedata.lang held at that moment.
		Spannable mySpannable = (Spannable) tvTerms.getText();
		ClickableSpan myClickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				goWeb();
			}
		};
		// Make the terms-of-use part of the text a clickable, coloured link
		if (Savedata.lang.equalsIgnoreCase("es")) {
			// The spans cover characters 35 to 49 of the Spanish string and 37 to 48 of the other
			// string, because the end offset is exclusive; changing R.string.terms means updating
			// these offsets.
			mySpannable.setSpan(myClickableSpan, 35, 50,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7D9460")),
					35, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			mySpannable.setSpan(myClickableSpan, 37, 49,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mySpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7D9460")),
					37, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvTerms.setText(mySpannable);

		chkTerms = (CheckBox) findViewById(R.id.checkBox1);
		chkTerms.setOnClickListener(this);
		// The button's starting state mirrors the checkbox; onClick repeats the same logic
		// whenever the box is toggled.
		if (chkTerms.isChecked()) {
			btnSignup.setEnabled(true);
			btnSignup.setAlpha(1.0f);
		} else {
			btnSignup.setEnabled(false);
			btnSignup.setAlpha(0.5f);
		}

		// FB

		loginBtn = (LoginButton) findViewById(R.id.fb_login_button);
		// The email permission matters because the callback below refuses to continue without a
		// valid email.
		loginBtn.setReadPermissions(Arrays.asList("email", "user_birthday"));
		loginBtn.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user != null) {
					try {
						// If reading any property throws, the exception is reported and the
						// finally block still decides what happens next.
						fbemail = user.getProperty("email").toString();
						fbId = user.getId();
						userAlias = user.getName();
					} catch (Exception e) {
						Splash.errorReporting(e);
					} finally {
						// The finally block runs either way; only an email that passes validate
						// starts LoginFB, otherwise an alert is shown and the session is closed as
						// a failed login.
						if (fbemail != null && validate(fbemail)) {
							new LoginFB().execute();
						} else {
							Constant.alertError(
									Register.this,
									getResources().getString(
											R.string.alert_passwordLost1));
							closeFBSession(true);
						}
					}
				}
			}
		});
	}

	protected void goWeb() {
		String url = "";

		if (Savedata.lang.equalsIgnoreCase("es"))
			url = "http://www.terms-site.example/p/terms-of-use";
		else
			url = "http://www.terms-site.example/p/terms-of-use";

		// The browser is opened only when a connection exists; otherwise a toast is shown.
		if (Constant.isConnected(Register.this)) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
		} else {
			Toast.makeText(Register.this, "No network", 10).show();
		}
	}

	@Override
	protected void onResume() {
		// Derives a two-letter language code from the locale string, for example "es_ES" gives
		// "es"; a code missing from Constant.langs falls back to "en". The static Savedata.lang
		// feeds the request URLs and the span offsets.
		Locale current = getResources().getConfiguration().locale;
		Log.e("Locale", "" + current.toString());
		String lang = "" + current;
		// substring(0, 2) needs a locale string of at least two characters.
		lang = lang.substring(0, 2);
		if (Arrays.asList(Constant.langs).contains(lang)) {
			Savedata.lang = lang;
		} else {
			Savedata.lang = "en";
		}
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result lets the Facebook login activity hand its outcome back to the
		// session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}

	/**
	 * Only logs session changes; the login flow itself is driven by the UserInfoChangedCallback
	 * set in initComp.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				Log.d("apksdrop", "Facebook session opened");
			} else if (state.isClosed()) {
				Log.d("apksdrop", "Facebook session closed");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Views are told apart by identity against the stored fields.
		if (v == ivBack) {

			// A from value of 0 just closes the screen; any other value is reset to 0 and
			// MainActivity is restarted in a cleared task.
			if (Savedata.from == 0)
				finish();
			else {
				Savedata.from = 0;
				Intent i = new Intent(this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}

		} else if (v == areRegistered) {
			Intent i = new Intent(this, Myaccount.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityForResult(i, 2);
		} else if (v == chkTerms) {
			if (chkTerms.isChecked()) {
				btnSignup.setEnabled(true);
				btnSignup.setAlpha(1.0f);
			} else {
				btnSignup.setEnabled(false);
				btnSignup.setAlpha(0.5f);
			}
		}
		else if (v == btnSignup) {

			email = edEmail.getText().toString();
			pass = edPass.getText().toString();
			cpass = edPass1.getText().toString();
			if (!Constant.isConnected(getApplicationContext())) {
				new AlertDialogManager()
						.showAlertDialog(
								this,
								getResources().getString(R.string.alert_nointernet1),
								getResources().getString(R.string.alert_nointernet2));
			} else if (email.equalsIgnoreCase("")) {
				new AlertDialogManager().showAlertDialog(this, getResources()
						.getString(R.string.alert_register_error), getResources()
						.getString(R.string.alert_register_error1));
			} else if (!validate(email)) {
				new AlertDialogManager().showAlertDialog(this, getResources()
						.getString(R.string.alert_register_error), getResources()
						.getString(R.string.alert_register_error1));
			} else if (pass.equalsIgnoreCase("")) {
				new AlertDialogManager().showAlertDialog(this, getResources()
						.getString(R.string.alert_register_error), getResources()
						.getString(R.string.alert_register_error2));
			} else if (cpass.equalsIgnoreCase("")) {
				new AlertDialogManager().showAlertDialog(this, getResources()
						.getString(R.string.alert_register_error), getResources()
						.getString(R.string.alert_register_error3));
			} else if (!cpass.equals(pass)) {
				new AlertDialogManager().showAlertDialog(this, getResources()
						.getString(R.string.alert_register_error), getResources()
						.getString(R.string.alert_register_error3));
			} else {
				new newUser().execute();
			}
		}

	}

	public static boolean validate(String emailStr) {
		boolean check = false;
		if (emailStr != null) {
			Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
			check = matcher.find();
		}
		return check;
	}

	/**
	 * Clears the token and sets the active session to null so the next login starts from scratch;
	 * withError additionally records a failed Facebook login event.
	 */
	public void closeFBSession(Boolean withError) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		Session.setActiveSession(null);
		if (withError) {
			Splash.traceAnalytics("error", "loginFb", null, 4, "false");
		}
	}

	/**
	 * Posts the Facebook email, name and id to the Facebook sign-up endpoint. On success, the
	 * token and email are saved from the background thread.
	 */
	class LoginFB extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(Register.this, "", "", true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The URL joins the base URL, the language, the stored "Store" value (or the default
			// store), the endpoint path and the key.
			String FbLogin = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(Register.this, "Store", Splash.default_store)
					+ "/users/signupFacebook.json/key=" + Constant.getKey();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", fbemail));
			pair.add(new BasicNameValuePair("alias", userAlias));
			pair.add(new BasicNameValuePair("facebook", fbId));
			try {
				JSONObject jo = new PostRequest().getResponse(FbLogin, pair);
				// Reading valid first decides which field to read next: Response holds the token
				// on success and Error holds the message otherwise.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					token = jo.getString(Key.Response);
					Constant.saveSharedData(Register.this, "token", token);
					Constant.saveSharedData(Register.this, "email", fbemail);
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (JSONException e1) {
				Splash.errorReporting(e1);
			} catch (ClientProtocolException e) {
				Splash.errorReporting(e);
			} catch (IOException e) {
				Splash.errorReporting(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void file_url) {
			if (pd.isShowing())
				pd.dismiss();
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {

				Splash.traceAnalytics("user", "loginFb", null, 4, "true");
				// A from value of 1 restarts MainActivity directly; every other value goes through
				// goback and then finishes.
				if (Savedata.from == 1) {
					Savedata.from = 0;
					Savedata.pro = 7;
					startActivity(new Intent(Register.this,
							MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					goback();
					finish();
				}
			} else {

				closeFBSession(true);
				new AlertDialogManager().showAlertDialog(Register.this, getResources()
						.getString(R.string.alert_login_error), getResources()
						.getString(R.string.alert_login_error));
			}
			super.onPostExecute(file_url);
		}

	}

	/**
	 * Chooses the screen shown after a successful sign-up from Savedata.from. Values 1 and 2 both
	 * reset from to 0 and set pro to 7 before opening MainActivity (in a cleared task) or
	 * MyListProfile; any other value just finishes.
	 */
	public void goback() {
		if (Savedata.from == 1) {
			Savedata.from = 0;
			Savedata.pro = 7;
			startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (Savedata.from == 2) {
			Savedata.from = 0;
			Savedata.pro = 7;
			startActivity(new Intent(this, MyListProfile.class));
			finish();
		} else {
			finish();
		}
	}

	// MD5
	public static String md(String message) {

		// Returns the MD5 digest of the message bytes, encoded with the platform default charset,
		// as 32 lowercase hex characters. It returns "" if MD5 is unavailable.
		try {

			// Create MessageDigest instance for MD5
			MessageDigest md = MessageDigest.getInstance("MD5");

			// Add input bytes to digest
			md.update(message.getBytes());

			// Get the hash's bytes
			byte[] bytes = md.digest();

			// Convert it to hexadecimal format
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xff turns a negative byte such as -22 into 234 ("ea"); the padding
				// loop turns a small value such as 10 ("a") into "0a", keeping two characters per
				// byte.
				int x = (0xff & bytes[i]);
				String s = Integer.toHexString(x);
				while (s.length() < 2) {
					s = "0" + s;
				}
				sb.append(s);
			}

			// Get complete hash in hex format
			String generatedPassword = sb.toString();
			return generatedPassword;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	class newUser extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;

		@Override
		protected void onPreExecute() {
			// Clearing these first keeps a previous attempt's result from being shown for this
			// one.
			valid = null;
			error = null;
			mProgressHUD = ProgressHUD.show(Register.this, "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The password goes through MD5, then MD5 again on that hex plus a fixed suffix, and
			// only the first 16 hex characters are sent. The server side has to derive the same
			// value.
			String fpass = md(pass);
			String fpass1 = md(fpass.concat("PASSWORD_SALT"));
			String finalPass = fpass1.substring(0, 16);
			String SignUp = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(Register.this, "Store", Splash.default_store) + "/users/signup.json/key="
					+ Constant.getKey();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", email));
			pair.add(new BasicNameValuePair("pass", finalPass));
			try {
				JSONObject jo = new PostRequest().getResponse(SignUp, pair);
				// Unlike LoginFB, the token is kept in the field here and saved in onPostExecute
				// on the UI thread.
				valid = jo.getString(Key.Valid);
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					token = jo.getString(Key.Response);
				} else {
					error = jo.getString(Key.Error);
				}
			} catch (JSONException e1) {
				Splash.errorReporting(e1);
			} catch (ClientProtocolException e) {
				Splash.errorReporting(e);
			} catch (IOException e) {
				Splash.errorReporting(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void file_url) {
			if (mProgressHUD != null) {
				try {
					// Any exception from dismiss is swallowed so that handling the result still
					// goes ahead.
					mProgressHUD.dismiss();
				} catch (Exception e1) {
				}
			}
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				Constant.saveSharedData(Register.this, "token", token);
				Constant.saveSharedData(Register.this, "email", email);
				Splash.traceAnalytics("user", "altaEmail", null, 4, "true");
				goback();
			} else if (error != null) {
				new AlertDialogManager().showAlertDialog(Register.this, valid, error);
			} else {
				Constant.errorResponse(Register.this);
			}
			super.onPostExecute(file_url);
		}
	}

}
