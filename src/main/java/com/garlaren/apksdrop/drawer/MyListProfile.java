/*
 * Shows the account's lists and opens ListApp for the one the user taps. getList runs on each
 * onResume, builds the same CDN URL as MyList, and binds the rows through MyListAdapter. Unlike
 * MyList it null-checks the response and the array. Tapping a row only stores the list's fields in
 * the static Savedata fields for ListApp and does not send a request.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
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

public class MyListProfile extends Activity {
	
	private ListView lv;

	
	/**
	 * Rows currently shown, keyed by id, title, apps, type and nSoftware.
	 */
	ArrayList<HashMap<String, String>> list =new  ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This request must stay ahead of setContentView.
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
		getActionBar().setTitle(getResources().getString(R.string.SelectList));
		
		lv=(ListView) findViewById(R.id.listmy);
	}
	
	
	/**
	 * Task that loads the lists in the background. Its rows are copied into list only on the UI
	 * thread.
	 */
	class getList extends AsyncTask<Void, Void, Void>{
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		private String valid;
		private String error;
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		@Override
		protected void onPreExecute() {
			 mProgressHUD = ProgressHUD.show(MyListProfile.this, "", true,
					false, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {

			// The URL is built as in MyList: CDN base, language, store (or Splash.default_store),
			// token (or "") and then lists/all.json.
			String url =  Constant.BaseUrlCDN+Savedata.lang+"/"+Constant.getSharedData(MyListProfile.this, "Store", Splash.default_store)+"/account/"+Constant.getSharedData(MyListProfile.this, "token", "")+"/lists/all.json";
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey())); 
			try {
				JSONObject jo = new GetRequest().getResponse(url,pair);
				// A null response or an empty array leaves rows empty, and the adapter then shows
				// no rows. Errors are shown by onPostExecute as in MyList.
				if(jo!=null){
					// getString throws when Valid is absent, ending the parse with valid still
					// null.
					valid = jo.getString(Key.Valid);
					if(valid!=null && valid.equalsIgnoreCase(Key.Sucess)){
						JSONArray ja = jo.getJSONArray(Key.Response);
						if(ja!=null && ja.length()>0){
							for (int i = 0; i < ja.length(); i++) {
							
								HashMap<String, String> map=new HashMap<String, String>();
								JSONObject jo1 = ja.getJSONObject(i);
								
								 // A JSON entry that lacks any of these five keys throws and ends
								 // the loop, which keeps the rows read before it.
								 map.put("id", jo1.getString("id"));
								 map.put("title", jo1.getString("title"));
								 map.put("apps", jo1.getString("apps"));
								 map.put("type", jo1.getString("type"));
								 map.put("nSoftware", jo1.getString("nSoftware"));
								 rows.add(map); 
							}
						}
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
			// As in MyList, the rows replace the shown list on the UI thread.
			list.clear();
			list.addAll(rows);
			MyListAdapter adp = new MyListAdapter(MyListProfile.this, list) ;
			lv.setAdapter(adp);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Save data   //
					Savedata.listId=list.get(position).get("id").toString();
					Savedata.listTitle=list.get(position).get("title").toString();
					Savedata.listType=list.get(position).get("type").toString();
					Savedata.listSoft=list.get(position).get("nSoftware").toString();
					Savedata.listApps=list.get(position).get("apps").toString();
					startActivity(new Intent(MyListProfile.this, ListApp.class));
				}
			});
			// Failures while dismissing the progress HUD are ignored.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
				}
			}
			// valid stays null after any failure, so a failed load always calls errorResponse.
			if (valid == null || !valid.equalsIgnoreCase(Key.Sucess))
				Constant.errorResponse(MyListProfile.this);
			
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
			// Opens CreateList with the slide-up transition, and the lists are reloaded on return.
			Intent i = new Intent(MyListProfile.this, CreateList.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			break;
		
		default:
			break;
		}
		// The superclass result is returned for every item, including those handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so returning from ListApp or CreateList reloads the lists. getList
		// replaces the list when it ends, which avoids duplicate rows.
		if (Constant.isConnected(this)) {
			new getList().execute();
		} else {
			new AlertDialogManager().showAlertDialog(this, getResources()
					.getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}
		super.onResume();
	}
	
	/***
	 * BACK
	 */
	public void goBack(){
		// Called from the action bar home item.
		finish();	
    }


}
