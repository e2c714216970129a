/*
 * Sends a form POST and returns the reply parsed as a JSONObject. Both getResponse overloads lead
 * to post, which builds the HttpPost, attaches the parameters as a UTF-8 URL-encoded form when
 * there are any, and passes the request and its header list to GetRequest.execute.
 */
package com.garlaren.apksdrop.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POST (UTF-8); the reply body is returned as a JSONObject, failures throw as in GetRequest.
 */
public class PostRequest {

	public JSONObject getResponse(String url) throws ClientProtocolException, IOException, JSONException {
		return getResponse(url, null);
	}

	public JSONObject getResponse(String url, List<NameValuePair> params) throws ClientProtocolException, IOException, JSONException {
		// Passes an empty header list, so requests made through this class carry no added headers.
		return post(url, params, new ArrayList<NameValuePair>());
	}

	static JSONObject post(String url, List<NameValuePair> params, List<NameValuePair> headers) throws IOException, JSONException {
		HttpPost post = new HttpPost(url);
		// Null parameters, as from the one-argument overload, set no entity, so the POST carries
		// no form body.
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return GetRequest.execute(post, headers);
	}
}
