/*
 * Runs a keyword search against a remote store catalogue and shows the results in a list, ten per
 * page, with category suggestions when nothing is found. The query lives in the shared
 * Savedata.search_keyword: onCreate restores it into the edit box, and the keyboard's search
 * action replaces it. Each request is a fresh getKeyword task. It hides the empty-state views,
 * shows a progress dialog, fetches one page in the background, then appends the rows to the shared
 * list and rebuilds the adapter. Scrolling to the last row increments page and starts another
 * getKeyword, guarded by isLoading. When a search yields no rows, getCategory loads subcategories
 * of catId into the same list, and CateAdapter shows them; tapping one opens Categorias.
 */
package com.garlaren.apksdrop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlaren.apksdrop.adapter.SearchAdapter;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.ClearableEditText;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.drawer.Categorias;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends Activity implements OnScrollListener {

	private ListView lv;
	private ClearableEditText ed_search;
	private TextView Empty;
	/**
	 * These are activity fields, not task fields, so they keep the status of the latest request
	 * made by either task.
	 */
	String valid, error;
	SearchAdapter adp;
	CateAdapter cadp;

	/**
	 * Shared by every task and both adapters. getKeyword appends each page, getCategory appends
	 * subcategories, and each adapter is built over this same instance. It is cleared only before
	 * page 1 of a new query.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * The page number starts at 1 and is sent with each search. The search action resets it to 1,
	 * and isScrollCompleted increments it before fetching the next page.
	 */
	int page = 1;
	/**
	 * Set when a page load starts and cleared once a non-empty page is shown. It stays true after
	 * an empty page, which stops any further paging.
	 */
	boolean isLoading = false;
	/**
	 * Both start at 0. The only change here is getCategory copying parent into catId, so with
	 * these values its retry never fires.
	 */
	int catId = 0, parent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden by default; the keyboard is shown below only when there is no saved keyword.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The action bar feature must be requested before setContentView, and the getActionBar
		// calls below depend on it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.search);
		ed_search = (ClearableEditText) findViewById(R.id.edt_search);
		String hint = getResources().getString(R.string.search_text);
		ed_search.setHint(hint);
		ed_search.setText(Savedata.search_keyword);
		if(ed_search.requestFocus()){
			if(Savedata.search_keyword == null || Savedata.search_keyword.isEmpty()){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
		}
		Empty = (TextView) findViewById(R.id.empty);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// Finds the platform's action bar title view by resource name. The null check skips the
		// styling when no such view is found.
		int titleId = this.getResources().getIdentifier("action_bar_title", "id", "android");
		TextView abTitle = (TextView) findViewById(titleId);
		if (abTitle != null) {
			abTitle.setTextColor(Color.WHITE);
			abTitle.setMaxLines(1);
			abTitle.setEllipsize(TextUtils.TruncateAt.END);
			abTitle.setText(Splash.isLite ? R.string.app_name_lite : R.string.app_name);
		}

		ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(0x92, 0xb0, 0x6a));
		// green tint 92b06a
		getActionBar().setBackgroundDrawable(colorDrawable);
		setTitle();

		list.clear();
		// Searches at once with the restored keyword. If that is null, doInBackground makes no
		// request, jo stays null and nothing is parsed.
		new getKeyword().execute();
		lv = (ListView) findViewById(R.id.searchlist);
		lv.setOnScrollListener(this);
		Savedata.from2 = 0;

		ed_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action starts a query. Any other action returns false, so the
				// editor handles it as usual.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// A new query starts at page 1, which setSelectionFromTop later uses to skip
					// its one-row offset.
					page = 1;
					performSearch();
					handled = true;
				}

				return handled;
			}

			private void performSearch() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);

				// Stored before the blank check, so a blank entry still replaces the saved keyword
				// even though no request is made.
				Savedata.search_keyword = ed_search.getText().toString();
				if(Savedata.search_keyword != null && !Savedata.search_keyword.trim().equalsIgnoreCase("")){
					setTitle();
					list.clear();
					new getKeyword().execute();
				}
			}
		});
	}

	private void setTitle() {
		// A keyword of only spaces trims to empty, so the current title is kept.
		if (Savedata.search_keyword != null && !Savedata.search_keyword.trim().equalsIgnoreCase("")) {
			getActionBar().setTitle(Savedata.search_keyword);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	public void goBack() {
		finish();
	}

	int currentFirstVisibleItem, currentVisibleItemCount, currentTotalItemCount;
	private int currentScrollState;

	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// store the current scroll position and counts
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll-state change, including when scrolling stops. The end-of-list check
		// therefore follows gestures, not each onScroll frame.
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/** Loads the next page when the last item is visible. */
	private void isScrollCompleted() {
		if(adp != null){
			// Compares against the adapter's own count, not list.size(), so the check follows the
			// rows SearchAdapter reports.
			if (this.lv.getLastVisiblePosition() == this.adp.getCount() - 1) {
				if (!isLoading) {
					isLoading = true;
					page++;
					Splash.traceAnalytics("buscador", "pag" + page);
					new getKeyword().execute();
				}
			}
		}
	}

	/**
	 * Fetches one page for the saved keyword. A new instance is created for each run, since an
	 * AsyncTask can execute only once.
	 */
	class getKeyword extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		JSONObject jo;
		/**
		 * Holds the raw response array as text; onPostExecute uses it to tell an empty result
		 * ('[]', '' or 'null') from real rows.
		 */
		String temp;

		@Override
		protected void onPreExecute() {
			// Hides the empty-state views left by an earlier no-results search. Failures are
			// ignored so the progress dialog still appears.
			try {
				Empty.setVisibility(View.GONE);
				findViewById(R.id.emptyXtra).setVisibility(View.GONE);
				findViewById(R.id.listaSugerencias).setVisibility(View.GONE);
			} catch (Exception e) {
			}
			mProgressHUD = ProgressHUD.show(Search.this, "", true, false,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// Paging travels as request parameters, ten results per page, while the keyword goes
			// into the URL path.
			pair.add(new BasicNameValuePair("page", "" + page));
			pair.add(new BasicNameValuePair("nResults", "10"));
			try {
				if (Savedata.search_keyword != null) {
					//Elimina cualquier carácter que no sea alfanumérico, espacio en blanco, '+', '.' o ','
					Pattern pattern = Pattern.compile("[^A-Za-z0-9\\s+.,]");
					Matcher matcher = pattern.matcher(Savedata.search_keyword);
					// Written back to the shared field, so analytics and later pages use the
					// filtered text; for example, 'maps!' becomes 'maps'.
					Savedata.search_keyword = matcher.replaceAll("");
					// The URL is base, language, the saved store (Splash's default if none),
					// 'search', the trimmed keyword escaped by Uri.encode, then the key.
					String Search = Constant.BaseUrl + Savedata.lang + "/"
                            + Constant.getSharedData(Search.this, "Store", Splash.default_store) + "/search/" + Uri.encode(Savedata.search_keyword.trim())
                            + ".json/key=" + Constant.getKey();
					PostRequest post = new PostRequest();
					jo = post.getResponse(Search, pair);
					Log.d("apksdrop", Search);
				}

			} catch (Exception e) {
				// Any failure is reported and leaves jo null, which onPostExecute treats as no
				// response.
				Splash.errorReporting(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Errors on dismiss are ignored, for example when the dialog's window is already gone.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {
				}
			}
			if (jo != null) {
				try {
					valid = jo.getString(Key.Valid);
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						temp = jo.getString(Key.Response);
						// The response is read twice: as text for the emptiness test and as an
						// array for the rows.
						JSONArray ja = jo.getJSONArray(Key.Response);
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// Inside the loop this local shadows the task's jo, so the 'type'
							// lookup after the loop reads the top-level response.
							JSONObject jo = ja.getJSONObject(i);
							map.put("id", jo.getInt("id"));
							map.put("title",
									jo.getString("title"));
							String downs = "";
							// downloads and rating are optional. A missing key throws inside
							// getString and leaves the empty string.
							try{
								downs = jo.getString("downloads");
							}catch(Exception e){}
							map.put("downloads", downs);
							String rating = "";
                            try {
                                rating = jo.getString("rating");
                            } catch (Exception e) {
                            }
                            map.put("rating", rating);
							map.put("cat", jo.getString("cat"));
							map.put("imgIcon", jo.getString("imgIcon"));
							try {
								// The url entry is added only when urlStore exists, so rows
								// without it have no 'url' key at all.
								String parseUrl = jo.getString("urlStore");
								if(parseUrl != null){
									map.put("url", parseUrl);
								}
							}catch(Exception e){}
							try {
								// The campaign value itself is unused. Its presence marks the row
								// sponsored, and a missing key lands in the catch as not
								// sponsored.
								jo.getString("campaign");
								map.put("isSponsored", true);
							} catch (Exception e) {
								map.put("isSponsored", false);
							}
							// Rows are appended, so list holds every page loaded since the last
							// clear.
							list.add(map);
						}
						try {
							// Tags the analytics event by the response's type field. A missing
							// type throws into the empty catch, so analytics never affects the
							// results.
							if(jo.getString("type").equalsIgnoreCase("busqueda")) {
								Splash.traceAnalytics("B\ufffdsqueda: " + Savedata.search_keyword, 5, 1);
							} else {
								Splash.traceAnalytics("B\ufffdsqueda-Alternativa: " + Savedata.search_keyword, 5, 1);
							}
						}catch (Exception e){}

					} else {
						error = jo.getString(Key.Error);

					}
				} catch (JSONException e) {
					Splash.errorReporting(e);
				}

			}

			// This second phase decides what to show, from the valid and temp values set above.
			if (valid != null) {
				try {
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						// Rows arrived, so the adapter is rebuilt over the whole list, not just
						// the new page.
						if(temp != null && !temp.equalsIgnoreCase("[]") && !temp.equalsIgnoreCase("") && !temp.equalsIgnoreCase("null")){
							Log.d("apksdrop", "Estamos en else valid *");
							adp = new SearchAdapter(Search.this, list);
							adp.showAdBanner(new int[]{0, 10});
							lv.setAdapter(adp);
							// onPostExecute already runs on the UI thread, so this runnable runs
							// at once. It clears isLoading so the next scroll to the end can load
							// another page.
							Search.this.runOnUiThread(new Runnable() {
								public void run() {
									adp.notifyDataSetChanged();
									if (isLoading) {
										isLoading = false;
									}
									// setAdapter resets the scroll, so the position is restored.
									// Page 1 returns to the saved first row; later pages go one
									// row further, so first visible 5 becomes 6. The visible count
									// is passed as the pixel offset.
									lv.setSelectionFromTop(currentFirstVisibleItem + (page == 1 ? 0 : 1), currentVisibleItemCount);
								}
							});
							lv.requestLayout();
						}else{
							// The page came back empty, so isLoading is set to block further page
							// requests.
							isLoading = true;
							// Nothing at all was found: the empty-state views appear and category
							// suggestions load into the same list.
							if(list.isEmpty()){
								Log.d("apksdrop", "Estamos en if empty");
								Empty.setVisibility(View.VISIBLE);
								findViewById(R.id.emptyXtra).setVisibility(View.VISIBLE);
								// A value of -1 makes getCategory send the 'all' filter.
								Savedata.isGame = -1;
								new getCategory().execute();
								cadp = new CateAdapter(Search.this, list);
								lv.setAdapter(cadp);
								Search.this.runOnUiThread(new Runnable() {
									public void run() {
										cadp.notifyDataSetChanged();
										if (isLoading) {
											isLoading = false;
										}
									}
								});
								lv.requestLayout();
								// Set after the runnable has already cleared it, so paging stays
								// blocked while categories are shown.
								isLoading = true;
							}else{
								// Earlier pages exist but this one was empty, so the existing rows
								// are shown again and paging stays stopped.
								Log.d("apksdrop", "Estamos en else empty");
								adp = new SearchAdapter(Search.this, list);
								lv.setAdapter(adp);
								Search.this.runOnUiThread(new Runnable() {
									public void run() {
										adp.notifyDataSetChanged();
										lv.setSelectionFromTop(currentFirstVisibleItem + (page == 1 ? 0 : 1), currentVisibleItemCount);
									}
								});
								lv.requestLayout();
							}
						}
					}else if(valid.equalsIgnoreCase("noresults")) {
						Log.d("apksdrop", "Estamos en if final");
						Splash.traceAnalytics("B\ufffdsqueda-SinRes: " + Savedata.search_keyword, 5, 1);

						Empty.setVisibility(View.VISIBLE);
						findViewById(R.id.emptyXtra).setVisibility(View.VISIBLE);
						Savedata.isGame = -1;
						new getCategory().execute();
						cadp = new CateAdapter(Search.this, list);
						lv.setAdapter(cadp);
						Search.this.runOnUiThread(new Runnable() {
							public void run() {
								cadp.notifyDataSetChanged();
								if (isLoading) {
									isLoading = false;
								}
							}
						});
						lv.requestLayout();
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException is reported and a generic error is shown. Any other
					// status falls through and nothing is shown.
					Splash.errorReporting(e);
					Constant.errorUnknown(Search.this);
				}
			}

			// The keyboard is hidden after every result, whatever the outcome.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches the subcategories of catId, filtered by Savedata.isGame, and hands them to list on
	 * the UI thread.
	 */
	public class getCategory extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD = null;
		JSONObject jo;
		JSONArray ja;
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(Search.this, "", true, false,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			String Category = Constant.BaseUrl + Savedata.lang + "/" + Constant.getSharedData(Search.this, "Store", Splash.default_store)
					+ "/category/" + catId + ".json/key="
					+ Constant.getKey();
			PostRequest post = new PostRequest();
			ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
			// 0 excludes games, 1 keeps only games, and any other value, such as the -1 set by
			// getKeyword, asks for all.
			if (Savedata.isGame == 0) {
				pair.add(new BasicNameValuePair("filters", "&type=nogames"));
			} else if (Savedata.isGame == 1) {
				pair.add(new BasicNameValuePair("filters", "&type=games"));
			} else {
				pair.add(new BasicNameValuePair("filters", "&type=all"));
			}
			try {
				jo = post.getResponse(Category, pair);
				if (jo != null) {
					try {
						// This assigns the activity's valid field, overwriting the status left by
						// getKeyword.
						valid = jo.getString(Key.Valid);
						if (valid.equalsIgnoreCase(Key.Sucess)) {
							// Subcategories sit under response.subcats, whereas search results are
							// the response array itself.
							ja = jo.getJSONObject(Key.Response).getJSONArray(
									"subcats");

							for (int i = 0; i < ja.length(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								JSONObject jo = ja.getJSONObject(i);
								map.put("id", jo.getInt("id"));
								map.put("title", jo.getString("title"));
								map.put("desc", jo.getString("desc"));
								map.put("img", jo.getString("img"));
								// Collected here and appended to the list the search used on
								// the UI thread. This task only runs when that list is empty, so
								// the list holds only categories.
								rows.add(map);
							}

						} else {
							error = jo.getString(Key.Error);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}catch (JSONException e) {
			}
			// Network and JSON errors are swallowed. rows then stays empty, and valid keeps
			// whatever value it had before.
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

			// Appended here on the UI thread rather than in doInBackground, because list already
			// backs the adapter set on lv.
			list.addAll(rows);
			if (valid != null
					&& valid.equalsIgnoreCase(Key.Sucess)) {
				// If the category has no subcategories and nothing was collected, the request is
				// retried once with catId set to parent, unless catId already is the parent.
				if(ja != null && ja.length() == 0){
					if (list.isEmpty() && catId != parent) {
						catId = parent;
						new getCategory().execute();
					}
				}else{
					// This local adapter shadows the activity's adp field, which keeps the search
					// adapter used by isScrollCompleted.
					CateAdapter adp = new CateAdapter(Search.this, list);
					lv.setAdapter(adp);
				}
			} else {
				// Any other status, including a null one when no response was parsed, shows an
				// alert built from valid and error.
				new AlertDialogManager().showAlertDialog(
						Search.this, valid, error);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Renders list rows as category tiles from the 'title', 'img' and 'id' keys that getCategory
	 * puts, and opens Categorias for a tapped row.
	 */
	public class CateAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> data;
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

		/**
		 * getItem returns null and getItemId returns 0, so clicks are handled by a listener on
		 * each row view instead of by item lookup.
		 */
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

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new view and ignores convertView.
			View itemView = inflater.inflate(R.layout.raw_category,
					parent, false);

			TextView Title = (TextView) itemView.findViewById(R.id.catTitle);
			ImageView Icon = (ImageView) itemView.findViewById(R.id.catIcon);

			// resultp is shared by all rows and overwritten on each call, so the click handler
			// reads data.get(position) again.
			resultp = data.get(position);

			Title.setText(resultp.get("title")+"");
			ImageLoader imageLoader1 = ImageLoader.getInstance();

			// Corners get a radius of 10. The launcher icon shows while loading, for an empty URI
			// and on failure, and images are cached on disk.
			BitmapDisplayer displayer = new RoundedBitmapDisplayer(10);

			DisplayImageOptions options = new DisplayImageOptions.Builder()

					.displayer(displayer).showStubImage(R.drawable.ic_launcher)

					.showImageForEmptyUri(R.drawable.ic_launcher)

					.showImageOnFail(R.drawable.ic_launcher).cacheOnDisc()

					.build();

			// Appending "" turns a missing img into the text 'null', which the loader then fails
			// to load.
			imageLoader1.displayImage(resultp.get("img")+"", Icon, options);

			// open the selected subcategory
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resultp = data.get(position);
					// The cast holds because getCategory stores id with getInt, which autoboxes to
					// Integer.
					int subcatId = (Integer) resultp.get("id");
					Savedata.CatName = resultp.get("title") + "";
					Intent myIntent = new Intent(Search.this, Categorias.class);
					myIntent.putExtra("catId", subcatId);
					// oldCatId passes along the category this list came from.
					myIntent.putExtra("oldCatId", catId);
					myIntent.putExtra("catName", resultp
							.get("title") + "");
					startActivity(myIntent);
				}
			});

			return itemView;
		}
	}
}
