/*
 * Shows the apps of one saved list. onCreate fills the header from the list title, type and app
 * count held in Savedata, then starts getApps. getApps shows a progress HUD and parses the JSON
 * array in Savedata.listApps into one map per app in the background. Back on the UI thread, it
 * dismisses the HUD and binds the maps to the ListView through a SearchAdapter. list is filled in
 * doInBackground and read in onPostExecute, which AsyncTask runs only after the background work
 * has finished.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.SearchAdapter;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.ProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListApp extends Activity {

	private ListView lv;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	String valid, error;
	TextView listName, listType, listSoft;
	ImageView ivType;
	
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // This must come before setContentView, because window features cannot be requested once
	    // content is set.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    
	    setContentView(R.layout.listapp);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		
		int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		// When the platform's title view is found, it is made white and cut to one line with a
		// trailing ellipsis, so a long list name fits.
		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);
			abTitle.setMaxLines(1);
			abTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
	    
	    ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176, 106));
	    getActionBar().setBackgroundDrawable(colorDrawable);
        
        getActionBar().setTitle(getResources().getString(R.string.listDetail));
	    
	    lv = (ListView) findViewById(R.id.listapp);
	    listName = (TextView) findViewById(R.id.tv_list_name);
	    listType = (TextView) findViewById(R.id.tv_list_type);
	    listSoft = (TextView) findViewById(R.id.tv_list_soft);
	    
	    listName.setText(Savedata.listTitle);
	    listType.setText(Savedata.listType);
	    listSoft.setText(Savedata.listSoft+" apps");
	    
	    ivType = (ImageView) findViewById(R.id.ivType);
	    
	    // Any type other than "public", in any letter case, gets the private icon.
	    if (Savedata.listType.equalsIgnoreCase("public")){
	    	ivType.setImageResource(R.drawable.pub);
	    }else{
	    	// Private
	    	ivType.setImageResource(R.drawable.pri); 
	    }
	    
	    
	    new getApps().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            
	        	goBack();
	        	break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	class getApps extends AsyncTask<Void, Void, Void> {
		  private ProgressDialog pd = null;
		  ProgressHUD mProgressHUD;
		  JSONArray ja;
		  
		  protected void onPreExecute() {
			  mProgressHUD = ProgressHUD.show(ListApp.this, "", true, false, new DialogInterface.OnCancelListener() {
		          public void onCancel(DialogInterface dialog) {
		          }
		      });
	          super.onPreExecute();
	      } 
		  
		protected Void doInBackground(Void... params) {
			try {
				// Each element needs an int id plus title, downloads, cat, rating and imgIcon. A
				// missing or mistyped field throws, the catch swallows it, and the maps added
				// before that element stay in list.
				ja = new JSONArray(Savedata.listApps);
				
				// Maps are appended in array order, so a three-element array yields three maps in
				// the same order.
				for (int i = 0; i < ja.length(); i++) {
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					JSONObject jo1 = ja.getJSONObject(i);
					
					
					map.put("id",jo1.getInt("id"));
					map.put("title",jo1.getString("title"));
					map.put("downloads",jo1.getString("downloads"));
					map.put("cat", jo1.getString("cat"));
					map.put("rating", jo1.getString("rating"));
					map.put("imgIcon", jo1.getString("imgIcon"));

					list.add(map);
					
				}
			} catch (JSONException e) {
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			// Any exception from dismissing the HUD is ignored, so the list is still bound.
			if (mProgressHUD != null) {
	               try {
						mProgressHUD.dismiss();
					} catch (Exception e) {
					}
	           }
			
			// ja stays null when the stored list could not be parsed
			if (ja != null && ja.length() > 0)
			{
			// An empty array skips binding entirely, so no adapter is set and the list view stays
			// empty.
			try
			{
				//Creamos el adaptador
				final SearchAdapter adp = new SearchAdapter(ListApp.this, list);
				//Añadimos el adaptador a la lista
				lv.setAdapter(adp);

				ListApp.this.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	            		(adp).notifyDataSetChanged();
	                }
	            });

				lv.requestLayout();			
			}
			catch (IllegalStateException e)
			{
				// An IllegalStateException while binding is reported, and a generic error is shown
				// instead of the list.
				Splash.errorReporting(e);
				Constant.errorUnknown(ListApp.this);
			}
			}
			super.onPostExecute(unused);
		}
		}


	
	/**
	 * Closes the activity. The action bar's up button uses this.
	 */
	public void goBack(){
        finish();
    }
}
