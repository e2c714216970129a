/*
 * Shows one blog article and a list of related articles in an activity. onCreate binds the views
 * and, when a connection is present, starts getArticles. Its background step requests the article
 * JSON for Savedata.Article_id and stores the fields and related rows. Its UI step then fills the
 * header views, swaps the related rows into list and binds blogAdapter. Tapping a related row sets
 * Savedata.Article_id and runs getArticles again, so the same screen reloads with the new article,
 * and setListViewHeightBasedOnChildren sizes the related list to its rows.
 */
package com.garlaren.apksdrop.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.constant.TextViewEx;
import com.garlaren.apksdrop.il.imgldr;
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

public class ArticleDes extends Activity {
	/**
	 * Related rows the adapter shows; written only on the UI thread in onPostExecute, from the
	 * task's own rows.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Outcome of the last request: valid holds the response's status text and error its message
	 * when the status is not success; both are read by onPostExecute.
	 */
	private String valid, error;
	/**
	 * Article fields written by doInBackground and read by onPostExecute once it has finished.
	 */
	private int id;
	private String date;
	private String title;
	private String description;
	private String img;
	private String authorImg;
	private String author;
	private TextView Title;
	private TextView Auther;
	private TextView blgdate;
	private ImageView Icon;
	imgldr imgldr;
	private ScrollView blgview;
	private TextViewEx tv;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can only be requested before
		// content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.blog);
		blgview = (ScrollView) findViewById(R.id.blgview);
		lv = (ListView) findViewById(R.id.bloglist);
		tv = (TextViewEx) findViewById(R.id.blogdescription);
		Title = (TextView) findViewById(R.id.blgTitle);
		Auther = (TextView) findViewById(R.id.blgAuther);
		blgdate = (TextView) findViewById(R.id.blgDate);
		Icon = (ImageView) findViewById(R.id.blgimg);
		imgldr = new imgldr(this);
		// Looks up the platform action bar title view by resource name; the lookup can yield null,
		// and the colour change is then skipped.
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView tv = (TextView) findViewById(titleId);
		if (tv != null)
			tv.setTextColor(Color.WHITE);
		getActionBar().setTitle(
				getResources().getString(R.string.drawer_art));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(146, 176,
				106));
		getActionBar().setBackgroundDrawable(colorDrawable);

		// Without a connection no request is made, and blgview is only made visible after a
		// successful load.
		if (Constant.isConnected(ArticleDes.this)) {
			new getArticles().execute();
		} else {
			new AlertDialogManager().showAlertDialog(
					ArticleDes.this,
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home/up button closes this screen; the event is still passed on to the
		// superclass.
		case android.R.id.home:
			goBack();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goBack() {
		finish();
	}

	/**
	 * Loads the article and its related list. doInBackground fills the fields and the task's
	 * rows, and onPostExecute moves the rows into list and binds them on the UI thread. The
	 * outcome is carried in valid and error rather than in the return value.
	 */
	public class getArticles extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {
			// Cleared so that a reload started from a related row reports only this request's
			// outcome, not an earlier success.
			valid = null;

			// The cancel listener does nothing, so canceling the HUD does not stop the task.
			mProgressHUD = ProgressHUD.show(ArticleDes.this, "", true, false,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The URL has the form <CDN base><language>/<stored Store
			// value>/blog/article/<Article_id>.json; the key travels separately as a request
			// parameter.
			String url1 = Constant.BaseUrlCDN + Savedata.lang + "/"
					+ Constant.getSharedData(ArticleDes.this, "Store", "")
					+ "/blog/article/" + Savedata.Article_id + ".json";
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			try {
				JSONObject jo = new GetRequest().getResponse(
						url1, pair);
				valid = jo.getString(Key.Valid);
				if (valid != null) {
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						JSONObject jb = jo.getJSONObject(Key.Response);
						id  = jb.getInt("id");
						date = jb.getString("date");
						title = jb.getString("title");
						description = jb.getString("description");
						img = jb.getString("img");
						authorImg = jb.getString("authorImg");
						author = jb.getString("author");
						// Related entries are collected in rows; onPostExecute replaces list with them.
						JSONArray ja = jb.getJSONArray("related");
						// Each related entry becomes a map with the same seven keys the adapter
						// reads; a missing key throws JSONException, which is caught below.
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jo1 = ja.getJSONObject(i);
							map.put("id", jo1.getInt("id"));
							map.put("date", jo1.getString("date"));
							map.put("title", jo1.getString("title"));
							map.put("description", jo1.getString("description"));
							map.put("author", jo1.getString("author"));
							map.put("img", jo1.getString("img"));
							map.put("authorImg", jo1.getString("authorImg"));
							Log.e("ID", ""+jo1.getInt("id"));
							rows.add(map);
						}
						return null;
					} else {
						// Read only when the status is not success.
						error = jo.getString(Key.Error);
					}
				}
				return null;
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
			// Any exception from dismiss is ignored, so the result is still handled.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}
			// The dialog takes valid as its title and error as its message. valid is null when the
			// request failed before it was read; the store error is then shown instead.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {

				tv.setText(""+description);
				Title.setText(""+title);
				blgdate.setText(""+date);
				Auther.setText(""+author);
				// The main image goes through imgldr, while related-row images use the Universal
				// Image Loader in blogAdapter.
				imgldr.DisplayImage(img, Icon);
				blgview.setVisibility(View.VISIBLE);
				// Cleared before adding, so only the current article's related rows remain after a
				// reload.
				list.clear();
				list.addAll(rows);
				blogAdapter adp = new blogAdapter(ArticleDes.this, list);
				lv.setAdapter(adp);
				// Must follow setAdapter, since the height is computed from the adapter the list
				// now holds.
				setListViewHeightBasedOnChildren(lv);
				
			} else if (valid == null) {
				Constant.errorResponse(ArticleDes.this);
			} else {
				new AlertDialogManager().showAlertDialog(ArticleDes.this,
						valid, error);
			}

			super.onPostExecute(result);

		}
	}

	/**
	 * Adapter over the same list the activity owns; a reload refills that list before it sets a
	 * new adapter.
	 */
	public class blogAdapter extends BaseAdapter {

		Context context;
		ArrayList<HashMap<String, Object>> data;
		/**
		 * Shared by getView and the click handler; it holds whichever row was bound last, which
		 * need not be the clicked one.
		 */
		HashMap<String, Object> resultp = new HashMap<String, Object>();
		LayoutInflater inflater;

		public blogAdapter(Context context,
				ArrayList<HashMap<String, Object>> arraylist) {
			this.context = context;
			// Keeps the caller's list itself, so getCount follows later changes to the activity's
			// list.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, final View convertView,
				ViewGroup parent) {

			// A fresh row view is inflated on each call; convertView is not used.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.raw_article, parent,
					false);
			TextView Title = (TextView) itemView.findViewById(R.id.blogTitle);
			TextView Desc = (TextView) itemView.findViewById(R.id.blogDes);
			TextView Date = (TextView) itemView.findViewById(R.id.blogDate);
			ImageView Icon = (ImageView) itemView.findViewById(R.id.blogIcon);
			resultp = data.get(position);
			
			Title.setText(""+resultp.get("title"));
			Desc.setText(""+resultp.get("description"));
			Date.setText(""+resultp.get("date"));
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Rounded corners of radius 10, the small drawable while loading and for empty or
			// failed URLs, and caching on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .displayer(new RoundedBitmapDisplayer(10))
	    	.showStubImage(R.drawable.small)
		    .showImageForEmptyUri(R.drawable.small)
		    .showImageOnFail(R.drawable.small)
		    .cacheOnDisc()
		    .build();
			imageLoader.displayImage(""+resultp.get("img"), Icon, options);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Re-read from data by position, because resultp may since have been
					// overwritten by binding another row.
					resultp = data.get(position);
					// Selecting a related row replaces the article id and reloads this screen in
					// place through a new task.
					Savedata.Article_id = (Integer) resultp.get("id");
					new getArticles().execute();

				}

			});

			return itemView;
		}

	}
	
	/**
	 * Sets the list's height from its rows: each row the adapter supplies is measured at the
	 * list's width and the heights are summed. A fixed 170 px per row and one divider more than
	 * the row count are then added. A list without an adapter is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {    
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    // The width spec is built from the list's current width in UNSPECIFIED mode and is used
	    // both as the first row's layout width and for measuring each row.
	    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        view = listAdapter.getView(i, view, listView);
	        if (i == 0)
	            view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

	        view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }
		int rowCount = listAdapter.getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows measuring 100 px each with a 2 px divider give 3*170 + 300 + 2*4 = 818
        // px; with no rows the height is just one divider.
        params.height = rowCount * 170 + totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
	    
	    listView.setLayoutParams(params);
	    // requestLayout makes the new height take effect on the next layout pass.
	    listView.requestLayout();
	}
}
