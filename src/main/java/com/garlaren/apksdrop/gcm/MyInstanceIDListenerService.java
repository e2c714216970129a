package com.garlaren.apksdrop.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "GCM_MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Re-registration is handed to RegistrationIntentService; this callback carries no token
        // itself.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
