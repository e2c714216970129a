// Stand-in for Google Play services base
// (com.google.android.gms.common.GooglePlayServicesNotAvailableException): thrown when the services
// are missing. The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services error " + errorCode);
	}
}
