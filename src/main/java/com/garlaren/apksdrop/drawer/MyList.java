/*
 * Lets the user choose one of their account's lists and add the current app to it. Each onResume
 * runs getList, which fetches the lists as JSON and binds them to the ListView through
 * MyListAdapter. Tapping a row copies that list's fields into the static Savedata fields and runs
 * AddtoList, whose save URL is built from Savedata.App_id and Savedata.listId. On success the
 * lists are fetched again and a dialog whose OK finishes the activity is shown. The add action in
 * the menu opens CreateList.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.MyListAdapter;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyList extends Activity {
	
	private ListView lv;

	
	/**
	 * Rows currently shown. Each holds the string keys id, title, apps, type and nSoftware, and is
	 * replaced only in getList.onPostExecute.
	 */
	ArrayList<HashMap<String, String>> list =new  ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this line must stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.mylist);
		// Set Title//
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView topname = (TextView) findViewById(titleId);
		if (topname != null)
			topname.setTextColor(Color.WHITE);
			
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		  // Set Color Action bar //
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		// The title comes from the SelectList string.
		getActionBar().setTitle(getResources().getString(R.string.SelectList));
		
		lv=(ListView) findViewById(R.id.listmy);
	}
	
	
	/**
	 * Background task that fetches the account's lists. rows is filled off the UI thread and only
	 * copied into list in onPostExecute.
	 */
	class getList extends AsyncTask<Void, Void, Void>{
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		private String valid;
		private String error;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		@Override
		protected void onPreExecute() {
			 // The progress HUD is shown before the request, and its cancel listener does nothing.
			 mProgressHUD = ProgressHUD.show(MyList.this, "", true,
					false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {

			// With lang "en", store "s" and token "t" this is BaseUrlCDN +
			// "en/s/account/t/lists/all.json". Store falls back to Splash.default_store and
			// token to "".
			String url =  Constant.BaseUrlCDN+Savedata.lang+"/"+Constant.getSharedData(MyList.this, "Store", Splash.default_store)+"/account/"+Constant.getSharedData(MyList.this, "token", "")+"/lists/all.json";
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// The request sends a single parameter, key, with the value from Constant.getKey.
			pair.add(new BasicNameValuePair("key", Constant.getKey()));  
			try {
				JSONObject jo = new GetRequest().getResponse(url,pair);
				// org.json getString throws JSONException when Valid is absent, which leaves valid
				// null and ends parsing.
				valid = jo.getString(Key.Valid);
				// Entries are added only when Valid equals Sucess, ignoring case. On a JSON or
				// network error rows stays empty or holds the entries parsed before the error,
				// and onPostExecute shows the error.
				if(valid!=null && valid.equalsIgnoreCase(Key.Sucess)){
					JSONArray ja = jo.getJSONArray(Key.Response);
					for (int i = 0; i < ja.length(); i++) {
						
						HashMap<String, String> map=new HashMap<String, String>();
						JSONObject jo1 = ja.getJSONObject(i);
						
						 map.put("id", jo1.getString("id"));
						 map.put("title", jo1.getString("title"));
						 // Every field is read with getString, so an entry missing any of the five
						 // keys throws and stops the loop at that entry.
						 map.put("apps", jo1.getString("apps"));
						 map.put("type", jo1.getString("type"));
						 map.put("nSoftware", jo1.getString("nSoftware"));
						 rows.add(map); 
					}
				}
			} catch (JSONException e1) {
			} catch (ClientProtocolException e1) {
			} catch (IOException e1) {
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The rows replace the shown list here, on the UI thread, so a reload never adds to it
			// while it is shown or while another load runs.
			list.clear();
			list.addAll(rows);
			// A new adapter is built on each load, instead of notifying the old one.
			MyListAdapter adp = new MyListAdapter(MyList.this, list) ;
			lv.setAdapter(adp);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Save data   //
					Savedata.listId=list.get(position).get("id").toString();
					Savedata.listTitle=list.get(position).get("title").toString();
					Savedata.listType=list.get(position).get("type").toString();
					Savedata.listSoft=list.get(position).get("nSoftware").toString();
					Savedata.listApps=list.get(position).get("apps").toString();
					// The add request runs only when Constant.isConnected reports a connection.
					// Otherwise the no-internet dialog is shown.
					if (Constant.isConnected(MyList.this)) {
						new AddtoList().execute();
					} else {
						new AlertDialogManager()
								.showAlertDialog(
										MyList.this,
										getResources()
												.getString(
														R.string.alert_nointernet1),
										getResources()
												.getString(
														R.string.alert_nointernet2));
					}
					
				}
			});
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
				}
			}
			// valid stays null after a network or parse failure, so every failed load also reaches
			// errorResponse.
			if (valid == null || !valid.equalsIgnoreCase(Key.Sucess))
				Constant.errorResponse(MyList.this);
			
		}
		
	}
/*STATNDARD ACTION BAR*/
  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		  case android.R.id.home:
	            goBack();
				break;
				
		case R.id.action_add:
			// After CreateList returns, onResume fetches the lists again, so a newly created list
			// appears.
			Intent i = new Intent(MyList.this, CreateList.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			break;
		
		default:
			break;
		}
		// Always returns the superclass result, even for the items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from CreateList. getList replaces the list when
		// it ends, so a reload does not append duplicates.
		if (Constant.isConnected(this)) {
			// Each resume starts a new getList task.
			new getList().execute();
		} else {
			new AlertDialogManager().showAlertDialog(this, getResources()
					.getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
		// super.onResume is called after the task is started or the dialog is shown.
		super.onResume();
	}
	
	/***
	 * Adds the current app to the selected list.
	 */
	class AddtoList extends AsyncTask<Void, Void, Void>{
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		private String valid1;
		private String error1;
		@Override
		protected void onPreExecute() {
			 mProgressHUD = ProgressHUD.show(MyList.this, "", true,
					false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// Unlike getList this uses BaseUrl; the store falls back to the same default. Example: lang
			// "en", store "s", token "t", App_id 7, listId 3 gives BaseUrl +
			// "en/s/account/t/software/7/save/3.json".
			String url = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(MyList.this, "Store", Splash.default_store)+"/account/"+Constant.getSharedData(MyList.this, "token", "")+"/software/"+Savedata.App_id+"/save/"+Savedata.listId+".json";
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey())); 
			
			try {
				JSONObject jo = new GetRequest().getResponse(url,pair);
				valid1 = jo.getString(Key.Valid);
				// When Valid is missing or differs from Sucess, the Error field is read into
				// error1.
				if(valid1==null || !valid1.equalsIgnoreCase(Key.Sucess)){
					error1 = jo.getString(Key.Error);
				}
			
			
			} catch (JSONException e) {
				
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
            
			// Success starts a fresh getList and shows a confirmation. Its OK button calls goBack,
			// which finishes this activity.
			if(valid1!=null && valid1.equalsIgnoreCase(Key.Sucess)){
				new getList().execute();
				 AlertDialog.Builder alert = new AlertDialog.Builder(MyList.this);
					alert.setTitle(getResources().getString(R.string.alert_app_added));
					alert.setMessage(getResources().getString(R.string.alert_app_added2));
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						goBack();
						}
					});
					alert.show();
			}else{

				// Shown on any other outcome, including a network or JSON failure, since valid1
				// then stays null.
				new AlertDialogManager()
				.showAlertDialog(
						MyList.this,
						getResources()
								.getString(R.string.alert_app_added_error),
						getResources()
								.getString(
										R.string.alert_app_added_error2));
			}
		}
		
	}
	/***
	 * BACK
	 */
	public void goBack(){
		// Used by the home button and by the OK button after a successful add.
		finish();	
    }


}
