/*
 * Shows the article list of blog category 0 in a fragment. onCreateView starts getArticles when
 * connected. Its background step fetches the list JSON and appends one map per entry to list, and
 * its UI step binds that list to an ArticleAdapter or shows an error.
 */
package com.garlaren.apksdrop.drawer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlaren.apksdrop.R;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.adapter.ArticleAdapter;
import com.garlaren.apksdrop.constant.AlertDialogManager;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.constant.ProgressHUD;
import com.garlaren.apksdrop.parser.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Articles extends Fragment {
	ListView lv;
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Status and error text of the response, set by doInBackground and read afterwards in
	 * onPostExecute.
	 */
	String valid, error;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.articles, container, false);
		lv = (ListView) view.findViewById(R.id.articlelist);
		getActivity().getActionBar().setTitle(
				getResources().getString(R.string.drawer_art));

		// Without a connection only the alert is shown and the list stays unbound.
		if (Constant.isConnected(getActivity())) {
			new getArticles().execute();
		} else {
			new AlertDialogManager().showAlertDialog(
					getActivity(),
					getResources().getString(R.string.alert_nointernet1),
					getResources().getString(R.string.alert_nointernet2));
		}

		return view;
	}

	public class getArticles extends AsyncTask<Void, Void, Void> {
		ProgressHUD mProgressHUD;
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			// The HUD's cancel listener is empty, so canceling it does not stop the request.
			mProgressHUD = ProgressHUD.show(getActivity(), "", true, false,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

						}
					});

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Here the key is appended to the URL path itself, after list.json/key=, rather than
			// sent as a parameter, and the base is Constant.BaseUrl.
			String Article = Constant.BaseUrl + Savedata.lang + "/"
					+ Constant.getSharedData(getActivity(), "Store", "")
					+ "/blog/category/0/list.json/key=" + Constant.getKey();
			try {
				JSONObject jo = new PostRequest().getResponse(Article);
				valid = jo.getString(Key.Valid);
				// Rows are parsed only when the status matches success, ignoring case; otherwise
				// the response's error text is kept for the dialog.
				if (valid.equalsIgnoreCase(Key.Sucess)) {
					JSONArray ja = jo.getJSONArray(Key.Response);
					// Each entry maps to seven keys; a missing key throws JSONException, which is
					// caught below.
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
						list.add(map);
					}
					return null;
				} else {
					error = jo.getString(Key.Error);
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
			// Exceptions from dismiss are ignored, so the result is still handled.
			if (mProgressHUD != null) {
				try {
					mProgressHUD.dismiss();
				} catch (Exception e) {

				}
			}
			// valid is null when the request threw before it was read; the store error is then
			// shown instead.
			if (valid != null && valid.equalsIgnoreCase(Key.Sucess)) {
				// The adapter receives the same list the background step filled.
				ArticleAdapter adp = new ArticleAdapter(getActivity(), list);
				lv.setAdapter(adp);
			} else if (valid == null) {
				Constant.errorResponse(getActivity());
			} else {
				new AlertDialogManager().showAlertDialog(getActivity(), valid,
						error);
			}

			super.onPostExecute(result);

		}
	}
}
