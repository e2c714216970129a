package com.garlaren.apksdrop.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUT with no body and the added headers; the reply body is returned as a JSONObject, failures
 * throw as in GetRequest.
 */
public class PutRequest {

	private List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public JSONObject getResponse(String url) throws ClientProtocolException, IOException, JSONException {
		return GetRequest.execute(new HttpPut(url), headers);
	}
}
