// Stand-in for Google Play services base
// (com.google.android.gms.common.GooglePlayServicesRepairableException): thrown when the services
// need repair. The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

	public GooglePlayServicesRepairableException(int errorCode) {
		super("Google Play services error " + errorCode);
	}
}
