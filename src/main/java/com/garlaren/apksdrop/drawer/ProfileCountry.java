/*
 * Lists the store countries for the current language and saves the tapped one as the "Country"
 * preference. onCreate sets up the action bar and a single-choice, filterable list, then starts
 * getStore. That task shows a progress HUD, fetches a JSON store list in the background and fills
 * two parallel lists. onPostExecute binds the country names to the list, and onListItemClick reads
 * the code at the same position from the other list.
 */
package com.garlaren.apksdrop.drawer;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCountry extends ListActivity {

	String default_store, valid;
	/**
	 * Parallel lists filled in one loop: STORE holds the country name shown at row i and
	 * STORE_CODE holds that store's id at the same index. Both stay null until a successful
	 * response is parsed.
	 */
	ArrayList<String> STORE, STORE_CODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		int titleId = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null)
			yourTextView.setTextColor(Color.WHITE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.rgb(146, 176, 106));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setTitle(
				getResources().getString(R.string.account_field_country));

		ListView lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setTextFilterEnabled(true);
		new getStore().execute();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// The position indexes STORE_CODE because the rows come from STORE in the same order.
		// Characters at indexes 3 and 4 of the id are kept and uppercased, so an id "abcde" saves
		// "DE". Ids shorter than five characters throw here.
		Constant.saveSharedData(ProfileCountry.this, "Country", STORE_CODE
				.get(position).substring(3, 5).toUpperCase());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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

	class getStore extends AsyncTask<Void, Void, Void> {
		private ProgressDialog pd = null;
		ProgressHUD mProgressHUD;
		@Override
		protected void onPreExecute() {
			// The cancel listener does nothing, so cancelling the HUD leaves the task running.
			mProgressHUD = ProgressHUD.show(ProfileCountry.this, "", true, false,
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
			pair.add(new BasicNameValuePair("key", Constant.getKey()));
			// The language appears twice in the URL. For Savedata.lang "es" it is BaseUrl +
			// "es/playstore/store/es.json", and the key goes as a request parameter.
			String store_list = Constant.BaseUrl + Savedata.lang
					+ "/playstore/store/" + Savedata.lang + ".json";
			// All JSON and network errors are swallowed. An error partway through the loop leaves
			// STORE holding the rows read so far, and those rows are still shown.
			try {
				JSONObject jobj = new GetRequest().getResponse(store_list, pair);
				if (jobj != null) {
					valid = jobj.getString(Key.Valid);
					// The lists are built only when the valid field equals Key.Sucess. Otherwise
					// STORE stays null and no adapter is set.
					if (valid.equalsIgnoreCase(Key.Sucess)) {
						JSONObject jObject = jobj.getJSONObject(Key.Response);
						default_store = jObject.getString("default");
						JSONArray jArray = jObject.getJSONArray("stores");
						STORE = new ArrayList<String>();
						STORE_CODE = new ArrayList<String>();
						for (int j = 0; j < jArray.length(); j++) {
							JSONObject jObject1 = jArray.getJSONObject(j);

							STORE_CODE.add(jObject1.getString("idTienda"));
							STORE.add(jObject1.getString("pais"));
						}
					}

				}
			} catch (JSONException e1) {
			} catch (ClientProtocolException e2) {
			} catch (IOException e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProgressHUD != null) {
				// Failures to dismiss are ignored, so the list can still be bound.
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}
			if (STORE != null) {
				setListAdapter(new ArrayAdapter<String>(ProfileCountry.this,
						android.R.layout.simple_list_item_checked, STORE));
			}
			super.onPostExecute(result);
		}
	}
}
