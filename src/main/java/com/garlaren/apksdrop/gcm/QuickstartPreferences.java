/*
 * Only two public string constants; it has no behavior of its own.
 */
package com.garlaren.apksdrop.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
