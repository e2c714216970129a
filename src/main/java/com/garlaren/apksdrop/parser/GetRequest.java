package com.garlaren.apksdrop.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request; the pairs go in the query string. The reply body is returned as a JSONObject; no
 * reply or a non-2xx status throws ClientProtocolException, a body that is no JSON object throws
 * JSONException.
 */
public class GetRequest {

	private static final int TIMEOUT = 15000;

	private List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void setHeaders(List<NameValuePair> headers) {
		this.headers = new ArrayList<NameValuePair>(headers);
	}

	public JSONObject getResponse(String url) throws ClientProtocolException, JSONException {
		return getResponse(url, null);
	}

	public JSONObject getResponse(String url, List<NameValuePair> params) throws ClientProtocolException, JSONException {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		try {
			return execute(new HttpGet(url), headers);
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw new ClientProtocolException(e.getMessage(), e);
		}
	}

	/**
	 * Sends the request with the given headers and parses the reply body; shared with PostRequest
	 * and PutRequest. DefaultHttpClient as elsewhere in the tree (it also runs under Robolectric,
	 * whose android-all holds old org.apache.http.conn.ssl classes that break HttpClients.custom).
	 */
	static JSONObject execute(HttpUriRequest request, List<NameValuePair> headers) throws IOException, JSONException {
		for (NameValuePair header : headers) {
			request.addHeader(header.getName(), header.getValue());
		}
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300 || response.getEntity() == null) {
				throw new HttpResponseException(status, "Failed request " + request.getURI());
			}
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
