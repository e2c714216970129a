/*
 * Runs a GET for the URL in the first parameter on a background thread and returns the response
 * text, or an empty string when the request or JSON parsing throws.
 */
package com.garlaren.apksdrop.appTools;

import android.os.AsyncTask;

import com.garlaren.apksdrop.parser.GetRequest;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

class Ajax extends AsyncTask<String, String, String> {
	@Override
	protected String doInBackground(String... params) {
		String response="";
		try {
			response = new GetRequest().getResponse(params[0]).toString();
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (JSONException e) {

		}
		return response;
	}
}
