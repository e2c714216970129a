/*
 * Profile screen for the signed-in user: it shows cached account fields from shared preferences,
 * refreshes them from the server and sends edits, avatar uploads, password changes and account
 * deletion back to it. onCreateView starts myProfile, whose result overwrites the preference keys
 * (proName, proEmail, proImage, Country, proWeb) that onResume and the views read. Save in the
 * menu chains EditAc (credentials) and Editp (alias, web, country), and Editp and upload both end
 * by running myProfile again so the screen shows what the server now holds. The fragment fields
 * valid and error are shared by Editp, Deleteac and myProfile, while EditAc and upload keep their
 * own result fields.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.parse.entity.mime.HttpMultipartMode;
import com.parse.entity.mime.MultipartEntity;
import com.parse.entity.mime.content.FileBody;
import com.parse.entity.mime.content.StringBody;
import com.garlaren.apksdrop.MainActivity;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GetRequest;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every row itself through View.OnClickListener, telling rows apart by
 * reference in onClick.
 */
public class Profile extends Fragment implements View.OnClickListener {
	private Menu menu;

	private RelativeLayout name, email, pass, web, country, list, signout, deleteac;
	private TextView tvName, tvEmail, tvPass, tvWeb, tvCountry,uname;
	private ImageView Avtar;
	/**
	 * Result of the last Editp, Deleteac or myProfile request: valid holds the server status
	 * compared with Key.Sucess and error holds the server message when it is not a success.
	 */
	private String valid, error;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile, container, false);
		// The title depends on Splash.isLite, choosing the lite or the full app name string.
		getActivity().getActionBar().setTitle(getResources().getString(Splash.isLite?R.string.app_name_lite:R.string.app_name));
		// Needed so onCreateOptionsMenu is called and the Save action appears.
		setHasOptionsMenu(true);
		initComp(view);
		// Fetches fresh data right away; onResume meanwhile shows whatever is already cached, and
		// myProfile overwrites it when it finishes.
		new myProfile().execute();
		return view;
	}

	/**
	 * Must run before onResume, because onResume and every task's onPostExecute write into these
	 * views without null checks.
	 */
	private void initComp(View v) {
		name = (RelativeLayout) v.findViewById(R.id.pro_name);
		email = (RelativeLayout) v.findViewById(R.id.pro_email);
		pass = (RelativeLayout) v.findViewById(R.id.pro_pass);
		web = (RelativeLayout) v.findViewById(R.id.pro_web);
		country = (RelativeLayout) v.findViewById(R.id.pro_country);
		list = (RelativeLayout) v.findViewById(R.id.pro_list);
		signout = (RelativeLayout) v.findViewById(R.id.pro_signout);
		deleteac = (RelativeLayout) v.findViewById(R.id.pro_deleteac);
		Avtar = (ImageView) v.findViewById(R.id.avtar);
		Avtar.setOnClickListener(this);
		name.setOnClickListener(this);
		email.setOnClickListener(this);
		pass.setOnClickListener(this);
		web.setOnClickListener(this);
		country.setOnClickListener(this);
		list.setOnClickListener(this);
		signout.setOnClickListener(this);
		deleteac.setOnClickListener(this);

		tvName = (TextView) v.findViewById(R.id.tvProName);
		tvEmail = (TextView) v.findViewById(R.id.tvProEmail);
		tvPass = (TextView) v.findViewById(R.id.tvProPass);
		tvWeb = (TextView) v.findViewById(R.id.tvProWeb);
		tvCountry = (TextView) v.findViewById(R.id.tvProCountry);
		uname = (TextView) v.findViewById(R.id.uname);

	}

	/**
	 * The menu reference is stored but not read again in this class.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    this.menu=menu;
	    inflater.inflate(R.menu.save, menu);
	}
	/**
	 * The return value always comes from super, so the Save action is not reported as consumed
	 * here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.action_save) {
	    	// A stored proPass means a password was entered, so EditAc sends email and password
	    	// first; with AsyncTask's default serial executor it finishes before Editp starts, and
	    	// Editp builds its URL inside doInBackground, so it uses the token EditAc may have
	    	// just saved.
	    	if(!Constant.getSharedData(getActivity(), "proPass", "").equalsIgnoreCase("")){
	    		new EditAc().execute();
	    		new Editp().execute();
	    	}else{
	    		new Editp().execute();
	    	}
	    }
	    return super.onOptionsItemSelected(item);
	}
	/**
	 * Shows cached values every time the fragment comes back, for example after returning from
	 * Edit or ProfileCountry, which can change these preference keys.
	 */
	@Override
	public void onResume() {
		if(!Constant.getSharedData(getActivity(), "proName", "").equalsIgnoreCase(""))
		{
			tvName.setText(Constant.getSharedData(getActivity(), "proName",""));
			uname.setText(Constant.getSharedData(getActivity(), "proName",""));
		}else{
			tvName.setText("");
			uname.setText("");
		}
		tvEmail.setText(Constant.getSharedData(getActivity(),
				"proEmail",""));
		if(!Constant.getSharedData(getActivity(), "proPass", "").equalsIgnoreCase("")){
		}
		tvPass.setText(Constant.getSharedData(getActivity(), "proPass",""));
		if(Constant.getSharedData(getActivity(), "proWeb", "").equalsIgnoreCase("")&&!Constant.getSharedData(getActivity(), "proWeb", "").equalsIgnoreCase("null")){
		}
		tvWeb.setText(Constant.getSharedData(getActivity(), "proWeb", ""));
		// Only the first two characters of a non-empty country are shown; a stored "ESP" becomes
		// "ES", while an empty value is shown unchanged.
		String C=Constant.getSharedData(getActivity(), "Country", "");
		if(C!=null&&!C.isEmpty()){
			tvCountry.setText(C.substring(0, 2));
			
		}else{
			tvCountry.setText(C);
		}
		ImageLoader imageLoader1 = ImageLoader.getInstance();
		// The avatar is drawn with rounded corners of 50 px, uses the launcher icon as the
		// placeholder, empty-URI and failure image, and is cached on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(50)).showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();
		imageLoader1.displayImage(Constant.getSharedData(getActivity(), "proImage", ""),Avtar,options);
		super.onResume();
	}

	/**
	 * Each check is a separate if on the view reference; rows are distinct views, so at most one
	 * branch runs per click.
	 */
	public void onClick(View v) {		
		if (v == Avtar) {
			takeGallery();
		}
		// The four rows open the same Edit activity and differ only by the number put in
		// Savedata.ed beforehand: name 1, email 2, password 3, web 4.
		if (v == name) {
			Savedata.ed=1;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == email) {
			Savedata.ed=2;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == pass) {
			Savedata.ed=3;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == web) {
			Savedata.ed=4;
			startActivity(new Intent(getActivity(), Edit.class));
		}
		if (v == country) {
			startActivity(new Intent(getActivity(), ProfileCountry.class));

		}
		if (v == list) {
			startActivity(new Intent(getActivity(), MyListProfile.class));
		}
		// Sign out asks for confirmation in a dialog that cannot be dismissed by back or outside
		// touch; the cancel button does nothing.
		if (v == signout) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle(
					Html.fromHtml(getResources().getString(R.string.alert_account_confirmlogout)))
					.setMessage(
							getResources().getString(
									R.string.alert_account_confirmlogout2))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.alert_account_confirmlogout_close),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// Closing the Facebook session clears its cached token before
									// the active session is dropped.
									if (Session.getActiveSession() != null) {
										Session.getActiveSession().closeAndClearTokenInformation();
									}
									Session.setActiveSession(null);
									// Local data is cleared before MainActivity starts; the
									// NEW_TASK and CLEAR_TASK flags remove this screen from the
									// back stack.
									Constant.clearData(getActivity());
									startActivity(new Intent(getActivity(),
											MainActivity.class).setFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TASK));
									// The analytics hit is sent only when the Splash tracker
									// exists, with custom dimension 4 set to "false".
									if(Splash.t!=null) Splash.t.send(new HitBuilders.ScreenViewBuilder()
										.setCustomDimension(4, "false" )
										.build());
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.alert_account_confirmlogout_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
			alertDialog.show();
		}
		// Account deletion is confirmed in a non-cancelable dialog; only the positive button
		// starts Deleteac.
		if(v==deleteac){

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity()).setTitle(
					Html.fromHtml(getResources().getString(R.string.alert_account_confirmdelete)))
					.setMessage(
							getResources().getString(
									R.string.alert_account_confirmdelete2))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(
									R.string.alert_account_confirmdelete_close),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									new Deleteac().execute();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.alert_account_confirmdelete_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
			alertDialog.show();
		}
	}

	/**
	 * Request code 1 is what onActivityResult treats as an avatar pick that must be uploaded.
	 */
	private void takeGallery() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, 1);
	}

	/**
	 * Filesystem path of the picked image, set in onActivityResult and read by
	 * upload.doInBackground.
	 */
	String imagePath;

	/**
	 * Only a RESULT_OK with data is handled; code 1 resolves the path and starts the upload, code
	 * 2 just stores the path.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				Log.w(this.getClass().getName(),
						"Null data, but RESULT_OK, from image picker!");
			} else
				switch (requestCode) {
				case 1:
					imagePath = getPath(data.getData());
					Log.e("Path", imagePath);
					
					new upload().execute();
					break;
				case 2:
					imagePath = getPath(data.getData());
					Log.e("Path", imagePath);

					break;
				}
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
	 * row; it assumes the query returns a cursor with at least one row.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(projection[0]));

		cursor.close();
		return path;
	}

	/**
	 * Sends the stored email and hashed password to account.json and, on success, stores the
	 * returned response as the new session token. Its URL is built when the task object is
	 * created, on the UI thread, from the token stored at that moment.
	 */
	class EditAc extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		private String valid, error;
		String url = Constant.BaseUrl + Savedata.lang + "/"
				+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
				+ "/account" + "/"
				+ Constant.getSharedData(getActivity(), "token", "")
				+ "/account.json/key=" + Constant.getKey();

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The password is sent as the first 16 hex chars of md(md(pass) + salt)
			String auxMD5 = md(Constant.getSharedData(getActivity(), "proPass", ""));
			auxMD5 = auxMD5.concat("PASSWORD_SALT");
			auxMD5 = md(auxMD5);
			auxMD5=auxMD5.substring(0, 16);
			// Form fields are email and pass, with pass the 16-character hex prefix computed
			// above.
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("email", Constant
							.getSharedData(getActivity(), "proEmail", "")));
			pair.add(new BasicNameValuePair("pass", auxMD5));
			try {

				JSONObject jObject = new PostRequest().getResponse(url, pair);
				if (jObject != null) {

					valid = jObject.getString(Key.Valid);
					// Only success changes state: the token preference is replaced; otherwise the
					// server error text is kept for onPostExecute.
					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						Constant.saveSharedData(getActivity(), "token",
							jObject.getString(Key.Response));
						

					} else {
						error = jObject.getString(Key.Error);
					}

				}
			} catch (JSONException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null){
				try{
					mProgressHUD.dismiss();
					
				}catch(Exception e){
					
				}
			}
			// Success shows nothing here, since Editp follows and shows its own result; a server
			// message is shown when present, otherwise a generic error.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
			

			} else {
				if (error != null) {
					Constant.alertError(getActivity(), error);
				} else {
					Constant.errorResponse(getActivity());
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Posts alias, web and country (as field pais) from preferences to edit.json and reports the
	 * outcome.
	 */
	class Editp extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Clearing both shared fields first keeps an earlier request's result from being shown
			// for this one.
			valid = null;
			error = null;
			// Built here rather than as a field so it reads the token at run time, after any
			// EditAc that ran before it.
			String url = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
					+ "/account" + "/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/edit.json/key=" + Constant.getKey();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
				
					pair.add(new BasicNameValuePair("alias", Constant
							.getSharedData(getActivity(), "proName", "")));
					
				
					pair.add(new BasicNameValuePair("web", Constant
							.getSharedData(getActivity(), "proWeb", "")));
					
					pair.add(new BasicNameValuePair("pais", Constant
							.getSharedData(getActivity(), "Country", "")));
					
					

			try {

				JSONObject jObject = new PostRequest().getResponse(url, pair);
				if (jObject != null) {

					valid = jObject.getString(Key.Valid);
					// error is read only when the status is present and not a success; a JSON or
					// network failure leaves valid null.
					if (valid != null && !valid.equalsIgnoreCase(Key.Sucess)) {
						error = jObject.getString(Key.Error);
					}
					Log.d("apksdrop",jObject.toString());
					
				}
			} catch (JSONException e) {
				Log.d("apksdrop", e.getMessage());
			} catch (ClientProtocolException e) {
				Log.d("apksdrop", e.getMessage());
			} catch (IOException e) {
				Log.d("apksdrop", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null){
				try{
					mProgressHUD.dismiss();
					
				}catch(Exception e){
					
				}
			}
			// On success the profile is reloaded and a saved confirmation is shown.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				new myProfile().execute();
				new AlertDialogManager().showAlertDialog(getActivity(), getResources()
					.getString(R.string.alert_account_saved),
			getResources().getString(R.string.alert_account_saved2));

			} else {
				// A blank or whitespace-only server message falls back to the generic error
				// response.
				if (error != null && !error.trim().equalsIgnoreCase("")) {
					Constant.alertError(getActivity(), error);
				} else {
					Constant.errorResponse(getActivity());
				}
				// The profile is reloaded on failure too, so the views are reset to the server's
				// values.
				new myProfile().execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Calls deleteAccount.json with a GET and, on success, signs the user out the same way as the
	 * sign-out dialog.
	 */
	class Deleteac extends AsyncTask<Void, Void, Void> {// DELETE ACCOUNT API

		@Override
		protected Void doInBackground(Void... params) {
			// Only valid is reset, so on failure error may still hold an older message;
			// onPostExecute does not read it.
			valid = null;
			String Deleteac = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
					+ "/account" + "/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/deleteAccount.json";

			// Unlike the POST tasks, the key goes as a request parameter instead of in the path.
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			try {
				JSONObject jObject = new GetRequest().getResponse(Deleteac,
						pair);
				if (jObject != null) {
					valid = jObject.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						Splash.traceAnalytics("Cuenta de usuario eliminada.");
					} else {
						error = jObject.getString(Key.Error);
					}
				}
			} catch (JSONException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				Session.setActiveSession(null);
				if(Splash.t!=null) Splash.t.send(new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(4, "false" )
				.build());
				// Preferences are cleared before MainActivity restarts with a cleared task, so no
				// screen still holds the deleted account's token.
				Constant.clearData(getActivity());
				startActivity(new Intent(getActivity(), MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK));

			} else {
				// Any failure, including network errors where valid stays null, shows the same
				// fixed delete-error message rather than the server text.
				Constant.alertError(getActivity(), getResources().getString(
						R.string.alert_account_delete_error));
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the basic account info from the CDN base URL and copies the fields into preferences,
	 * then refreshes every view from those preferences.
	 */
	class myProfile extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			valid = null;
			// The URL uses BaseUrlCDN and the path info/basic.json, unlike the edit calls, which
			// use BaseUrl.
			String myProfile = Constant.BaseUrlCDN + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
					+ "/account" + "/"
					+ Constant.getSharedData(getActivity(), "token", "")
					+ "/info/basic.json";

			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			try {
				JSONObject jObject = new GetRequest().getResponse(myProfile,
						pair);
				if (jObject != null) {
					valid = jObject.getString(Key.Valid);

					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						JSONObject myObj = jObject.getJSONObject(Key.Response);
						Constant.saveSharedData(getActivity(), "proName",
								myObj.getString("alias"));

						Constant.saveSharedData(getActivity(), "proImage",
								myObj.getString("img"));

						Constant.saveSharedData(getActivity(), "Country",
									myObj.getString("country"));

						Constant.saveSharedData(getActivity(), "proEmail",
								myObj.getString("email"));
						// A JSON null web value comes back from getString as the text "null" and
						// is stored as an empty string instead.
						if(myObj.getString("web").equalsIgnoreCase("null")){
							Constant.saveSharedData(getActivity(), "proWeb","");
						}else{
							Constant.saveSharedData(getActivity(), "proWeb",
									myObj.getString("web"));	
						}
						
					} else {
						error = jObject.getString(Key.Error);
					}
				}
			} catch (JSONException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null){
				try{
					mProgressHUD.dismiss();
					
				}catch(Exception e){
					
				}
			}
			// Views are filled from preferences rather than from the JSON, so they show exactly
			// what was just saved.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {//SUCESSFUL
				if(!Constant.getSharedData(getActivity(), "proName", "").equalsIgnoreCase(""))
				{
					tvName.setText(Constant.getSharedData(getActivity(), "proName",""));
					uname.setText(Constant.getSharedData(getActivity(), "proName",""));
				}else{
					tvName.setText("");
					uname.setText("");
				}
				
				tvEmail.setText(Constant.getSharedData(getActivity(),
						"proEmail",""));
				if(!Constant.getSharedData(getActivity(), "proPass", "").equalsIgnoreCase("")){
				}
				tvPass.setText(Constant.getSharedData(getActivity(), "proPass",""));

				if(!Constant.getSharedData(getActivity(), "proWeb", "").equalsIgnoreCase("")){
				}
				tvWeb.setText(Constant.getSharedData(getActivity(), "proWeb", ""));

				ImageLoader imageLoader1 = ImageLoader.getInstance();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(50)).showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheOnDisc().build();
				imageLoader1.displayImage(Constant.getSharedData(getActivity(), "proImage", ""),Avtar,options);

				// Same two-character country display as onResume: "ESP" shows "ES" and an empty
				// value stays empty.
				String C=Constant.getSharedData(getActivity(), "Country", "");
				if(C!=null&&!C.isEmpty()){
					tvCountry.setText(C.substring(0, 2));
					
				}else{
					tvCountry.setText(C);
				}
			} else {
					// A failed load shows only the generic response error, even when the server
					// sent a message.
					Constant.errorResponse(getActivity());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the MD5 digest of the message as 32 lowercase hex characters, or an empty string if
	 * MD5 is not available.
	 */
	public static String md (String message) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input hashes according to
	        // that encoding.
	        md.update(message.getBytes());
	        byte[] messageDigest = md.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives "ff"
	            // rather than a negative value.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // One-digit values are zero-padded so each byte gives exactly two characters: 0x0A
	            // becomes "a" and then "0a".
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	/**
	 * Uploads the picked avatar as a multipart POST to edit.json together with the current alias,
	 * web and country fields, then reloads the profile on success.
	 */
	class upload extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		/**
		 * Built when the task is created, so it uses the token stored at that time.
		 */
		String url = Constant.BaseUrl + Savedata.lang + "/"
				+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
				+ "/account" + "/"
				+ Constant.getSharedData(getActivity(), "token", "")
		 + "/edit.json/key=" + Constant.getKey();
		/**
		 * Results kept in the task's own fields, separate from the fragment's valid and error.
		 */
		String valid1, error1;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// The file part named img comes from imagePath, which onActivityResult sets before
				// starting this task.
				FileBody fileBody = new FileBody(new File(imagePath));
				reqEntity.addPart("img", fileBody);
			try {
				reqEntity.addPart("alias",
						new StringBody(Constant.getSharedData(getActivity(), "proName", "")));
				reqEntity.addPart("web",
						new StringBody(Constant.getSharedData(getActivity(), "proWeb", "")));
				reqEntity.addPart("pais",
						new StringBody(Constant.getSharedData(getActivity(), "Country", "")));
				
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			postRequest.setEntity(reqEntity);
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed request returns early with valid1 still null, so onPostExecute shows the
			// generic error.
			if (response == null) {
				return null;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (reader == null) {
				return null;
			}
			StringBuilder builder = new StringBuilder();
			String sResponse;
			try {
				// Lines are joined without separators before JSON parsing, which still works
				// because line breaks are only whitespace in JSON.
				while ((sResponse = reader.readLine()) != null) {
					builder = builder.append(sResponse);
				}

				String res = builder.toString();
				Log.e("VIDEO RESPONSE", builder.toString());
				JSONObject obj = new JSONObject(res);

				if (obj != null) {

					try {
						valid1 = obj.getString(Key.Valid);

						if (valid1 != null
								&& valid1.equalsIgnoreCase(Key.Sucess)) {
							
						} else {
							error1 = obj.getString(Key.Error);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null){
				try{
					mProgressHUD.dismiss();
					
				}catch(Exception e){
					
				}
			}
			// Only an explicit success reloads the profile to show the new image; every other
			// outcome shows the generic error.
			if (valid1 != null && valid1.equalsIgnoreCase(Key.Sucess)) {
				new myProfile().execute();

			} else {
				Constant.errorResponse(getActivity());
			}
			super.onPostExecute(result);
		}
	}

	
	class upload1 extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		String url = Constant.BaseUrl + Savedata.lang + "/"
				+ Constant.getSharedData(getActivity(), "Store", Splash.default_store)
				+ "/account" + "/"
				+ Constant.getSharedData(getActivity(), "token", "")
				 + "/edit.json/key=" + Constant.getKey();
		String valid1, error1;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			try {
				reqEntity.addPart("alias",
						new StringBody(Constant.getSharedData(getActivity(), "proName", "")));
				reqEntity.addPart("web",
						new StringBody(Constant.getSharedData(getActivity(), "proWeb", "")));
				reqEntity.addPart("pais",
						new StringBody(Constant.getSharedData(getActivity(), "Country", "")));
				
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			postRequest.setEntity(reqEntity);
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (response == null) {
				return null;
			}
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (reader == null) {
				return null;
			}
			StringBuilder builder = new StringBuilder();
			String sResponse;
			try {
				while ((sResponse = reader.readLine()) != null) {
					builder = builder.append(sResponse);
				}

				String res = builder.toString();
				Log.e("VIDEO RESPONSE", builder.toString());
				JSONObject obj = new JSONObject(res);

				if (obj != null) {

					try {
						valid1 = obj.getString(Key.Valid);

						if (valid1 != null
								&& valid1.equalsIgnoreCase(Key.Sucess)) {
						} else {
							error1 = obj.getString(Key.Error);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(mProgressHUD != null){
				try{
					mProgressHUD.dismiss();
					
				}catch(Exception e){
					
				}
			}
			if (valid1 != null && valid1.equalsIgnoreCase(Key.Sucess)) {
				new myProfile().execute();

			} else {
				Constant.errorResponse(getActivity());
			}
			super.onPostExecute(result);
		}
	}

}
