/*
 * Subscribes to or unsubscribes from one notification action on the server, off the main thread,
 * and stores the outcome locally. With isChecked false and an action A, it sends a PUT to BaseUrl
 * + lang + "/" + store + "/notification/A/unsubscribe.json/key=" + key, carrying the saved session
 * as a PHPSESSID cookie. Only a response whose Valid field equals Key.Sucess saves preference A as
 * "1" or "0". Offline runs and any exception leave it unchanged, and the result is always null.
 */
package com.garlaren.apksdrop.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.constant.Key;
import com.garlaren.apksdrop.parser.PutRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNotification extends AsyncTask<String, String, String> {
	String action;
	Context context;
	Boolean isChecked;

	public RegisterNotification(Context _context, String _action,
			Boolean _isChecked) {
		isChecked = _isChecked;
		action = _action;
		context = _context;
	}

	@Override
	protected String doInBackground(String... args) {

		if (Constant.isConnected(context)) {
			String operation = isChecked ? "subscribe" : "unsubscribe";

			String url = new StringBuilder(Constant.BaseUrl).append(
					Savedata.lang).append("/").append(
					Constant.getSharedData(context, "Store",
							Splash.default_store)).append(
					"/notification/").append(action).append("/").append(
					operation).append(".json/key=").append(Constant.getKey())
					.toString();

			try {

				PutRequest put = new PutRequest();

				put.addHeader("Cookie", new StringBuilder("PHPSESSID=")
						.append(Constant.getSharedData(context, "session", null))
						.toString());

				JSONObject jo = put.getResponse(url);

				if (jo.getString(Key.Valid).equalsIgnoreCase(Key.Sucess)) {

					Constant.saveSharedData(context, action,
							isChecked ? "1" : "0");

				}

			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return null;
	}
}
