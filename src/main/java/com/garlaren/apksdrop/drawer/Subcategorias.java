/*
 * Shows the subcategories of one category as a list and opens the picked one in a new Categorias
 * screen. The constructors copy the category and parent ids into Savedata statics as well as into
 * the fragment, so a fragment rebuilt through the no-argument constructor picks them up from the
 * field initializers. On view creation the list is cleared and, when online, getCategory fetches
 * the category JSON in the background, filling the shared list and title. onPostExecute then
 * either binds CateAdapter to the list or, when the server reports no subcategories, shows the
 * Empty button and switches the pager.
 */
package com.garlaren.apksdrop.drawer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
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
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subcategorias extends Fragment {

	ViewPager pager;
	
	private ListView lv;
	
	String Title, valid, error;
	
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	
	Button Empty;
	
	/**
	 * Field initializers run before any constructor body, so these hold the last saved ids until a
	 * two- or three-argument constructor overwrites them.
	 */
	private int catId = Savedata.Cat_id;
	private int parent = Savedata.ParentCat_id;
	
	public Subcategorias(){
		
	}
	
	public Subcategorias(int catId, int parent){
		// Writing the statics first lets a later instance made with the empty constructor start
		// from the same category.
		Savedata.Cat_id = catId;
		this.catId = catId;
		Savedata.ParentCat_id = parent;
		this.parent = parent;
	}
	
	public Subcategorias(int catId, int parent, ViewPager pager){
		Savedata.Cat_id = catId;
		this.catId = catId;
		Savedata.ParentCat_id = parent;
		this.parent = parent;
		// Optional; when present, a category without subcategories flips it to page 1.
		this.pager = pager;
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       // Inflate the layout categories.xml
       View view = inflater.inflate(
             R.layout.categories, container, false);
       
       lv = (ListView) view.findViewById(R.id.categorylist);
       Empty = (Button)view.findViewById(R.id.empty);
       
       // The Empty button doubles as a back action: it logs the event under the current category
       // name and closes the whole host activity.
       Empty.setOnClickListener(new View.OnClickListener() {
		
    	   @Override
			public void onClick(View v) {
				Splash.traceAnalytics("categoria", "volver", Savedata.CatName);
				getActivity().finish();
			}
		});
       
       
       // Cleared before each fetch because getCategory appends to this list; without this a
       // recreated view would show every row twice.
       list.clear();
       
       if (Constant.isConnected(getActivity())) {
           new getCategory().execute();
       } else {
           new AlertDialogManager().showAlertDialog(getActivity(),
                   getResources().getString(R.string.alert_nointernet1),
                   getResources().getString(R.string.alert_nointernet2));
       }
       
	       return view;
    }
	
	// THIS IS CATEGORIES ADAPTER
		public class CateAdapter extends BaseAdapter {
			/**
			 * Holds the fragment's own list by reference, so the rows are the maps getCategory
			 * filled.
			 */
			ArrayList<HashMap<String, Object>> data;
			LayoutInflater inflater;
			/**
			 * Overwritten by every getView call, so it only ever holds the most recently bound
			 * row.
			 */
			HashMap<String, Object> resultp = new HashMap<String, Object>();
			Context context;

			public CateAdapter(Context context,
					ArrayList<HashMap<String, Object>> arraylist) {
				this.context = context;
				data = arraylist;
			}

			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call; convertView is not reused.
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View itemView = inflater.inflate(R.layout.raw_category,parent, false);

				TextView Title = (TextView) itemView.findViewById(R.id.catTitle);
				final ImageView Icon = (ImageView) itemView.findViewById(R.id.catIcon);

				resultp = data.get(position);

				Title.setText("" + resultp.get("title"));

				ImageLoader imageLoader1 = ImageLoader.getInstance();
				// Icons get corners rounded to radius 10 and show the launcher icon while loading,
				// when the URL is empty or when loading fails; cacheOnDisc keeps downloaded images
				// on storage.
				DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(10))
						.showStubImage(R.drawable.ic_launcher)
						.showImageForEmptyUri(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheOnDisc()
						.build();

				imageLoader1.displayImage("" + resultp.get("img"), Icon,options);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Re-read by position because resultp by now holds whichever row was bound
						// last; using it directly would open the wrong subcategory.
						resultp = data.get(position);

						// The id was stored as an int, autoboxed to Integer, so the cast back
						// succeeds.
						int subcatId = (Integer) resultp.get("id");
						
						Savedata.CatName = ""+resultp.get("title");
						
						Intent cat = new Intent(getActivity(), Categorias.class);
						cat.putExtra("catId", subcatId);
						// The current category goes along as oldCatId next to the picked one.
						cat.putExtra("oldCatId", catId);
						cat.putExtra("catName", ""+resultp.get("title"));
						
						// Request code 0 is passed with the launch.
						startActivityForResult(cat, 0);
					}
				});

				return itemView;
			}

		}
	
	// THIS IS GET SUBCATEGORIES ASYNCTASK
	public class getCategory extends AsyncTask<Void, Void, Void> {

		JSONArray ja;

		// Taken on the UI thread, so that doInBackground still has it if the fragment is detached.
		Context context = getActivity();

		ProgressHUD mProgressHUD;

		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(getActivity(), "",
					true, false, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}

					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset so a value from an earlier run cannot be mistaken for this run's result.
			valid = null;
			// With catId 12 the path ends in /category/12.json/key= followed by the API key.
			String Category = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(context, "Store", Splash.default_store)
					+ "/category/" + catId
					+ ".json/key=" + Constant.getKey();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();

			// This is used for filtering by app type
if (Savedata.isGame == 0) {
				
				// isGame 0 hides games, 1 keeps only games, and any other value, such as 2, sends
				// type=all.
				pair.add(new BasicNameValuePair("filters", "&type=nogames"));
			
			} else if (Savedata.isGame == 1) {
				
				pair.add(new BasicNameValuePair("filters", "&type=games"));
				
			} else {
				
				pair.add(new BasicNameValuePair("filters", "&type=all"));
				
			}
			// THESE ARE RESPONSE CHECKINGS
			try {
				JSONObject jo = new PostRequest().getResponse(Category, pair);
				// A null response or a failed request leaves valid null.
				if (jo != null) {

					valid = jo.getString(Key.Valid);
					if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
						// Only a success reply is parsed; title and subcats are then required, and
						// a missing one throws JSONException, which is swallowed after valid has
						// already been set.
						JSONObject jobj = jo.getJSONObject(Key.Response);

						Title = jobj.getString("title");

						
						ja = jobj.getJSONArray("subcats");
						// Each subcategory becomes a map with id as an Integer and title, desc and
						// img as strings; an entry missing any of these keys ends the loop,
						// keeping the rows added so far.
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jo1 = ja.getJSONObject(i);
							int id = jo1.getInt("id");
							String title = jo1.getString("title");
							String desc = jo1.getString("desc");
							String img = jo1.getString("img");

							map.put("id", id);
							map.put("title", title);
							map.put("desc", desc);
							map.put("img", img);
							list.add(map);
						}
					} else {
						// error is stored here, but onPostExecute only acts on a success or a null
						// valid.
						error = jo.getString(Key.Error);
					}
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
			// A fragment detached while loading has no views or resources left to update.
			if (getActivity() == null)
				return;

			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// An empty subcats array with nothing in the list means a leaf category: catId
				// falls back to the parent, the Empty button shows the no-subcategories text, and
				// the pager, if any, moves to page 1.
				if (ja != null && ja.length() == 0) {
					if (list.isEmpty()) {
						catId = parent;
	
						Empty.setText(getResources().getString(R.string.no_subcategories));
						Empty.setVisibility(View.VISIBLE);
						
						if (pager != null) {
							pager.setCurrentItem(1);
						}
					}
				} else {
					// Every other success, including ja left null by a parsing failure, binds
					// whatever rows were collected.
					CateAdapter adp = new CateAdapter(getActivity(), list);
					lv.setAdapter(adp);
				}
			} else if (valid == null) {

				// valid is null when no reply came back or it could not be read; that case gets
				// the shared error response handling.
				Constant.errorResponse(getActivity());
			}
			super.onPostExecute(result);
	
} }
	
}
