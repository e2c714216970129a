/*
 * Email-and-password sign-in screen that checks the input on the device, sends a hashed password
 * to the store's login endpoint in a background task, and stores the returned token. onClick
 * checks the fields in order and only then starts Login. Login writes valid, error and token,
 * which onPostExecute reads on the main thread to route the user by Savedata.from or to show the
 * server's error. The same screen also links to password recovery and registration.
 */
package com.garlaren.apksdrop.drawer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Myaccount extends FragmentActivity implements View.OnClickListener {

	private EditText edEmail, edPass;
	String email, password;
	private Button ivLogin;
	private TextView tvFpass;
	private ImageView tvCancel;
	/**
	 * Written by Login's background step and read back in onPostExecute on the main thread.
	 */
	String error, valid, token;
	/**
	 * Case-insensitive pattern: a local part, @, a domain, then a final dot followed by 2 to 6
	 * letters, anchored at both ends.
	 */
	public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(
			"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myaccount);
		Splash.traceAnalytics("Login");
		initComp();

	}

	private void initComp() {
		
		
		edEmail=(EditText) findViewById(R.id.ed_Email);
		edPass=(EditText) findViewById(R.id.ed_pas);
		edEmail.setHintTextColor(Color.parseColor("#FFFFFF"));
		edPass.setHintTextColor(Color.parseColor("#FFFFFF"));
		ivLogin=(Button) findViewById(R.id.ivLogin);
		ivLogin.setOnClickListener(this);
		tvFpass=(TextView) findViewById(R.id.tv_fpass);
		tvFpass.setOnClickListener(this);
		tvCancel=(ImageView) findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(this);
		
	}

	/**
	 * The login checks run in order: connection, empty email, email format, empty password. The
	 * first failure shows its alert, and Login starts only when all of them pass.
	 */
	public void onClick(View v) {
		
		
		if (v == ivLogin){
			email = edEmail.getText().toString().trim();
			// The password is trimmed like the email, so leading or trailing spaces are not part
			// of it.
			password = edPass.getText().toString().trim();
			
			if (!Constant.isConnected(getApplicationContext())) {
				new AlertDialogManager().showAlertDialog(this, getResources().getString(R.string.alert_nointernet1), getResources()
						.getString(R.string.alert_nointernet2));
			}
			else
				if (email.equalsIgnoreCase("")) {
				new AlertDialogManager().showAlertDialog(this, getResources().getString(R.string.alert_login_error),getResources()
						.getString(R.string.alert_login_error2));

			}else if(!validate(email)){
				new AlertDialogManager().showAlertDialog(this, getResources().getString(R.string.alert_login_error),getResources()
						.getString(R.string.alert_login_error2));
			}
			else if (password.equalsIgnoreCase("")) {
				new AlertDialogManager().showAlertDialog(this, getResources().getString(R.string.alert_login_error),getResources()
						.getString(R.string.alert_login_error3));

			}
			else {
				new Login().execute();
			}
		}
		if(v==tvFpass){
			Intent i=new Intent(Myaccount.this,Forgotpass.class);
			// Both links start their screen as a new task with the current task cleared, so Back
			// does not return to this screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		if(v==tvCancel){
			Intent i = new Intent(Myaccount.this,Register.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		
	}

	/**
	 * Because the pattern is anchored with ^ and $, find succeeds only when the whole string
	 * matches; a string with no dot after the @ fails.
	 */
	public static boolean validate(String emailStr) {
		Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
		return matcher.find();
	}
	
	public void goBack(){
		finish();
	}
	
	

	class Login extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;

		ProgressHUD mProgressHUD;

		protected void onPreExecute() {

			mProgressHUD = ProgressHUD.show(Myaccount.this, "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The password is hashed twice: the hex MD5 of the password gets a fixed suffix
			// appended and is hashed again, and only the first 16 of the resulting 32 hex
			// characters are sent.
			String passmd = md(password).concat("PASSWORD_SALT");
			String finalpassword = md(passmd).substring(0, 16);
			// Here Store falls back to an empty string, unlike the default store used by the
			// updates search.
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(Myaccount.this, "Store", "")
					+ "/users/login.json/" + "key=" + Constant.getKey();

			final ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", email));
			pair.add(new BasicNameValuePair("pass", finalpassword));

			final PostRequest parser = new PostRequest();
			JSONObject jo;
			try {

				jo = parser.getResponse(url, pair);
				valid = jo.getString(Key.Valid);
				// On success the response field is the token, which is saved to shared data;
				// otherwise the server's error text is kept for the alert.
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					token = jo.getString(Key.Response);
					Constant.saveSharedData(Myaccount.this, "token", token);

				} else {

					error = jo.getString(Key.Error);

				}

			} catch (JSONException e) {
				Splash.errorReporting(e);		
			} catch (ClientProtocolException e) {
				Splash.errorReporting(e);		
			} catch (IOException e) {
				Splash.errorReporting(e);		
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
			// A from value of 1 restarts MainActivity as a fresh task and 2 opens MyListProfile;
			// both reset from to 0 and set pro to 7. Any other value just closes this screen.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				Splash.traceAnalytics("user", "login");
				if (Savedata.from == 1) {

					Savedata.from = 0;
					Savedata.pro=7;
					Intent i = new Intent(Myaccount.this,MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);

				} else if (Savedata.from == 2) {

					Savedata.from = 0;
					Savedata.pro=7;
					startActivity(new Intent(Myaccount.this, MyListProfile.class));
					finish();

				} else {
					finish();
				}
			} else {
				// The valid value becomes the alert title and the server error its message.
				new AlertDialogManager().showAlertDialog(Myaccount.this, valid, error);
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
	 * characters long, or an empty string when MD5 is unavailable.
	 */
	public static String md(String s) {
		try {
			// crea instancia de digest MD5
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			// actualiza buffer
			digest.update(s.getBytes());
			// resumen binario de longitud 128
			byte messageDigest[] = digest.digest();
			// formato hexadecimal
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++){

				// Masking with 0xFF makes negative bytes positive; a byte such as 0x0A gives a,
				// which the loop below pads to 0a so each byte takes two characters.
				String h=Integer.toHexString(0xFF & messageDigest[i]);
				
				while(h.length()<2)
					h="0"+h;
				hexString.append(h);
			}
				
			
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Splash.errorReporting(e);		
			
		}
		return "";
	}
	
	/**
	 * Only logs when a Facebook session opens or closes.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	
	  private class SessionStatusCallback implements Session.StatusCallback {

		    @Override
		    public void call(Session session, SessionState state,
		            Exception exception) {
		        // Respond to session state changes
		        if (state.isOpened()) {
		            Log.d("FacebookSampleActivity", "Facebook session opened");
		        } else if (state.isClosed()) {
		            Log.d("FacebookSampleActivity", "Facebook session closed");
		        }
		    }
		}
	

}
