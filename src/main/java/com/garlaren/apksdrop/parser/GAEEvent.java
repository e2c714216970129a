package com.garlaren.apksdrop.parser;

import android.content.Context;
import android.util.Log;

import com.garlaren.apksdrop.MyApplication;
import com.garlaren.apksdrop.Savedata;
import com.garlaren.apksdrop.Splash;
import com.garlaren.apksdrop.constant.Constant;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * Events sent to the recommender service, each on its own thread, with the getHeaders() headers:
 * POST Constant.Domain + "/api/rs/v2/events/<advertisingId>", form fields (all add lang=Savedata.lang):
 *   likeApp              event=like, package
 *   unlikeApp            event=unlike, package
 *   sendRating           event=rating, package, value (0..5)
 *   viewDetail           event=view, package, title
 *   installApp           event=install, package
 *   uninstallApp         event=uninstall, package
 *   listSubscription     event=subscribe, list, enabled (1|0)
 *   receiveNotifications event=notifications, enabled (1|0)
 * The reply is any JSON object; it is not read.
 */
public class GAEEvent {

	public static List<NameValuePair> getHeaders() {
		Context context = MyApplication.getAppContext();
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("X-App-Package", context.getPackageName()));
		headers.add(new BasicNameValuePair("X-App-Version", Splash.getAppVersionName(context)));
		return headers;
	}

	public static void likeApp(Context context, String packageName) {
		send(context, "like", "package", packageName);
	}

	public static void unlikeApp(Context context, String packageName) {
		send(context, "unlike", "package", packageName);
	}

	public static void sendRating(Context context, String packageName, String rate) {
		send(context, "rating", "package", packageName, "value", rate);
	}

	public static void viewDetail(Context context, String packageName, String title) {
		send(context, "view", "package", packageName, "title", title);
	}

	public static void installApp(Context context, String packageName) {
		send(context, "install", "package", packageName);
	}

	public static void uninstallApp(Context context, String packageName) {
		send(context, "uninstall", "package", packageName);
	}

	public static void listSubscription(Context context, String list, boolean enabled) {
		send(context, "subscribe", "list", list, "enabled", enabled ? "1" : "0");
	}

	public static void receiveNotifications(boolean enabled) {
		send(MyApplication.getAppContext(), "notifications", "enabled", enabled ? "1" : "0");
	}

	/** fields are name, value pairs. */
	private static void send(final Context context, final String event, final String... fields) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("event", event));
				for (int i = 0; i < fields.length; i += 2) {
					params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
				}
				params.add(new BasicNameValuePair("lang", Savedata.lang));
				try {
					PostRequest.post(Constant.Domain + "/api/rs/v2/events/" + getAdvertisingId(context), params, getHeaders());
				} catch (Exception e) {
					Log.d("apksdrop", "GAE EVENT " + event + ": " + e.getMessage());
				}
			}
		}).start();
	}

	/** The id MyApplication looked up at start, else asked for here (on the event's thread). */
	private static String getAdvertisingId(Context context) {
		String id = MyApplication.getAdvertisingId();
		if (id == null || id.isEmpty()) {
			try {
				id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			} catch (Exception e) {
				Log.d("apksdrop", "AD ID EXCEPTION " + e.getMessage());
			}
		}
		return id;
	}
}
