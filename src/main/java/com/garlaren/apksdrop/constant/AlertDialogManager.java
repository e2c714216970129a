/*
 * Shows an alert whose only button, OK, just dismisses it because its listener is null; the class
 * keeps no state.
 */
package com.garlaren.apksdrop.constant;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogManager {

	/** Title and message may be null. */
	public void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
