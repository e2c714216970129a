/*
 * Shows one category's apps as a list that grows one page at a time from a JSON API as the user
 * scrolls to its end. The host calls setFilter and one of the mode methods before the view is
 * created. onCreateView then starts the first getAll load. getAll posts the page number and
 * filters off the UI thread, then appends the parsed rows to the shared list and rebuilds the
 * SearchAdapter. The fields page, isLoading and list are shared by the scroll listener and getAll:
 * isLoading stops a second load while one is pending, and page is rolled back when a request gets
 * no response.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.adapter.SearchAdapter;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaListados extends Fragment implements AbsListView.OnScrollListener {
    
	private ListView lv;
	
	//Scroll
	int currentFirstVisibleItem;
     /**
      * Last values from onScroll; onPostExecute uses the first visible item and the visible count
      * to put the list back in place after swapping the adapter.
      */
     int currentTotalItemCount;  
     int currentVisibleItemCount;
     
     /**
      * Set by getAll.doInBackground; valid is reset to null before each request, so null
      * afterwards means no response was parsed.
      */
     String error, valid;
     /**
      * Rows from every page loaded so far, each keyed id, title, downloads, cat, rating, imgIcon,
      * an optional url and isSponsored; each new SearchAdapter is built over the whole list.
      */
     ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
     SearchAdapter adp;
     /**
      * page is 1-based and sent to the API as is; catId is copied from Savedata.Category_id in
      * onCreateView.
      */
     int page = 1, catId;
     boolean isLoading = false;
     private TextView Empty;
     private Button EmptyButton;
     String[] filters =  new String[0];
     /**
      * Path part placed after the category id in the request URL; it stays null unless one of the
      * mode methods runs.
      */
     String mode;
     
     //Tipo de consulta
     public void setFilter(String f){
    	 // Duplicates are ignored; otherwise the array grows by one. Example: filters
    	 // {"type=games"} plus setFilter("appsType=recommended") gives {"type=games",
    	 // "appsType=recommended"}.
    	 if(!(Arrays.asList(filters).contains(f))){
    			String[] temp = filters;
    			filters = new String[temp.length+1];
    			
    			for(int i=0; i< temp.length; i++){
					filters[i]= temp[i];
    			}
    			filters[temp.length]=f;							//Añadimos el tag al array
    		}
     }
     
     public void modePopular(){
    	 mode = "/popular";
     }
     
     public void modeFeatured(){
    	 // Uses the same path as modePopular; the appsType filter is what sets the featured
    	 // request apart.
    	 mode = "/popular";
    	 setFilter("appsType=recommended");
     }
     
     public void modeNew(){
    	 mode = "/appsNew";
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Read when the view is created, so Savedata.Category_id must already hold the wanted
    	// category.
    	catId = Savedata.Category_id;
        View view = inflater.inflate(R.layout.freeapp_filter, container, false);
        lv = (ListView) view.findViewById(R.id.list);
        lv.setOnScrollListener(this);
        Empty=(TextView) view.findViewById(R.id.empty);
		EmptyButton=(Button) view.findViewById(R.id.empty_button);
		EmptyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		
		// Loads only while Savedata.in is 0. The list and page are reset so a recreated view
		// starts again from page 1 rather than appending to old rows.
		if(Savedata.in==0){
			list.clear();
			page=1;
			new getAll().execute();
		}
    	
    	return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

	//Scrolllistener
	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
        currentTotalItemCount = totalItemCount;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.isScrollCompleted();
	}

	private void isScrollCompleted() {
        // Needs adp, which is first assigned in getAll.onPostExecute. Example: with 10 rows, a
        // last visible position of 9 equals 10 - 1, so page 2 is requested.
        if ((this.lv.getLastVisiblePosition() 
          == adp.getCount() - 1) && !isLoading) {
            this.isLoading = true;
            // page moves forward before the request; onPostExecute moves it back if no response
            // came.
            page=page+1;
            new getAll().execute();
        }
    }

	
	/**
	 * doInBackground fills rows and the fields valid, error and temp. onPostExecute then adds
	 * rows to list and reads them on the UI thread.
	 */
	class getAll extends AsyncTask<Void, Void, Void>{
		JSONObject jo;
		JSONArray ja;
		/**
		 * Raw text of the response field; onPostExecute uses it to tell an empty page from one
		 * with rows.
		 */
		String temp;
		/**
		 * Filled on the background thread and handed to list only in onPostExecute, on the UI
		 * thread.
		 */
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Taken on the UI thread, so that doInBackground still has it if the fragment is detached.
		Context context = getActivity();
		ProgressHUD mProgressHUD=null;
		
		@Override
		protected void onPreExecute()
		{
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false, new DialogInterface.OnCancelListener()
	        {
	            public void onCancel(DialogInterface dialog)
	            {
	            }
	        });
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			valid = null;
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("page",""+page));
			// Each page asks for 10 results.
			pair.add(new BasicNameValuePair("nResults","10"));

			// The filters are joined, each with a leading "&". Example: {"type=games",
			// "appsType=recommended"} becomes "&type=games&appsType=recommended".
			String filter="";
			if(filters.length>0){
				for(int i=0; i<filters.length; i++){
					filter=filter+"&"+filters[i];
				}
				pair.add(new BasicNameValuePair("filters", filter));
			}

			// URL is BaseUrl, language, "/", the stored store name (Splash.default_store when none
			// is saved), "/category/", catId, mode, then ".json/key=" and the key.
			String Allapi = Constant.BaseUrl+Savedata.lang+"/"+Constant.getSharedData(context, "Store", Splash.default_store)+
					"/category/"+catId+mode+".json/key="+Constant.getKey();

			// The key is replaced by *** before logging.
			Log.d("apksdrop", "API CALL: "+Allapi.substring(0, Allapi.indexOf(".json/key="))+".json/key=***");
			Log.d("apksdrop", "API CALL HEADER: "+pair);
			try{
				JSONObject jo = new PostRequest().getResponse(Allapi, pair);
				if(jo != null) {
					valid = jo.getString(Key.Valid);
					if(valid!=null && valid.equalsIgnoreCase(Key.Sucess))
					{
						// The response is kept as text first, so a value that is not an array
						// still reaches onPostExecute while ja becomes null and no rows are added.
						temp = jo.getString(Key.Response);
						try {
							ja = jo.getJSONArray(Key.Response);
						} catch (Exception e) {
							ja = null;
						}

						if(ja != null) {
							Log.d("apksdrop", ja.toString());
							for(int i=0; i < ja.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jo1 = null;
								try {
									// An element that is not an object leaves jo1 null, so that
									// row gets only isSponsored.
									jo1 = ja.getJSONObject(i);
								} catch (Exception e) {}

								// A missing id, title, downloads, cat, rating or imgIcon throws
								// JSONException. That ends this page at the outer catch, while
								// rows added before it are kept.
								if(jo1 != null) {
									map.put("id", jo1.getInt("id"));
									map.put("title", jo1.getString("title"));
									map.put("downloads", jo1.getString("downloads"));
									map.put("cat", jo1.getString("cat"));
									map.put("rating", jo1.getInt("rating"));
									map.put("imgIcon", jo1.getString("imgIcon"));
									// urlStore is optional; a missing value just leaves out the
									// url key.
									try {
										String parseUrl = jo1.getString("urlStore");
										if(parseUrl!=null) {
											map.put("url", parseUrl);
										}
									} catch (Exception e) {}
								}
								// A campaign key marks the row as sponsored; a missing key or a
								// null jo1 ends in the catch and gives false.
								try {
                                    jo1.getString("campaign");
                                    map.put("isSponsored",true);
                                } catch (Exception e){
                                    map.put("isSponsored",false);
                                }
								rows.add(map);
							} 
						}
					}else {
						error = jo.getString(Key.Error);
					}
				}
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// Results travel through the fields rows, valid, error and temp, not through the
			// return value.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			 if (mProgressHUD != null) {
		            // A failing dismiss is ignored so the rows are still handled.
		            try { mProgressHUD.dismiss(); } catch (Exception e) {}
		     }

			// If the fragment was detached while loading, the UI is left alone, but list still
			// takes the new rows.
			list.addAll(rows);
			// getActivity() is null once the fragment is detached.
			final Activity activity = getActivity();
			if (activity != null) {
				try {
					if(valid!=null && valid.equalsIgnoreCase(Key.Sucess))
					{
						// A response of "[]", "", or "null" counts as an empty page.
						if(temp!=null && !temp.equalsIgnoreCase("[]") && !temp.equalsIgnoreCase("") && !temp.equalsIgnoreCase("null")){
							Log.d("apksdrop","Estamos en cat else valid con catId "+catId);
							// Banners are asked for at positions 0 and 10 only in this branch.
							adp = new SearchAdapter(activity, list);
							adp.showAdBanner(new int[]{0, 10});
							lv.setAdapter(adp);

							activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    adp.notifyDataSetChanged();
                                    if(isLoading==true){
                                        isLoading = false;
                                    }
                                    int offset;
                                    // After the first page the selection moves one item down.
                                    // Example: first visible 7 on page 2 gives
                                    // setSelectionFromTop(8, currentVisibleItemCount).
                                    if(page!=1){
                                        offset = 1;
                                    }else{
                                        offset = 0;
                                    }
                                    lv.setSelectionFromTop(currentFirstVisibleItem+offset, currentVisibleItemCount);
                                }
                            });
							lv.requestLayout();
						}
						else{
							// After an empty page isLoading stays true when earlier rows exist, so
							// later scrolls request no more pages; it is cleared only when nothing
							// was ever loaded.
							isLoading = true;
							if(list.isEmpty()){
								Log.d("apksdrop","Estamos en cat if empty con catId "+catId);
								EmptyButton.setVisibility(View.VISIBLE);
								EmptyButton.setText(getResources().getString(R.string.no_apps));
								lv.setEmptyView(EmptyButton);
								isLoading = false;
							}
							else{
								Log.d("apksdrop","Estamos en cat else empty");
								// Earlier rows exist but this page was empty: the adapter is
								// rebuilt over the same list, without the banner call.
								adp = new SearchAdapter(activity, list);
								lv.setAdapter(adp);
								activity.runOnUiThread(new Runnable() {
	                                public void run() {
	                                    adp.notifyDataSetChanged();
	                                    int offset;
	                                    if(page!=1){
	                                        offset = 1;
	                                    }else{
	                                        offset = 0;
	                                    }
	                                    lv.setSelectionFromTop(currentFirstVisibleItem+offset, currentVisibleItemCount);
	                                }
	                            });
								lv.requestLayout();
							}
						}
					} else if (valid == null) {
						// A failed request shows an error, and the next scroll asks for the same
						// page again.
						Constant.errorUnknown(activity);
						// Stepping back lets the next scroll ask for the same page; page 1 is
						// never lowered.
						if (page > 1)
							page--;
						isLoading = false;
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException from the UI updates is reported and shown as a
					// generic error.
					Splash.errorReporting(e);
					Constant.errorUnknown(getActivity());
				}
			}
			super.onPostExecute(result);
		}
		
	} 
}
