package com.garlaren.apksdrop.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garlaren.apksdrop.Savedata;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a new GCM registration token and keeps it in Savedata.regId. No server is told of it, so
 * SENT_TOKEN_TO_SERVER only records whether the token was obtained; REGISTRATION_COMPLETE is set
 * and broadcast once the attempt is over.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "GCM_RegIntentService";
	private static final String SENDER_ID = "000000000000";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean sent;
		try {
			String token = InstanceID.getInstance(this).getToken(SENDER_ID,
					GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			Log.i(TAG, "GCM Registration Token: " + token);
			Savedata.regId = token;
			sent = true;
		} catch (IOException e) {
			Log.d(TAG, "Failed to get the token: " + e.getMessage());
			sent = false;
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent)
				.putBoolean(QuickstartPreferences.REGISTRATION_COMPLETE, true).apply();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
	}
}
