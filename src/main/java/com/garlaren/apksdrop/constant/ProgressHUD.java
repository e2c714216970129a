/*
 * Builds the dialog entirely in code: a centred vertical LinearLayout padded by 16dp, holding an
 * optional ProgressBar and an optional TextView. It is shown at once and returned, so the caller
 * can dismiss it later. Both public entry points call the private show and differ only in the
 * spinner flag.
 */
package com.garlaren.apksdrop.constant;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// Loading dialog: a spinner with an optional message (show), or the message alone (showNotice)
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		return show(context, message, indeterminate, cancelable, cancelListener, true);
	}

	public static ProgressHUD showNotice(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		return show(context, message, indeterminate, cancelable, cancelListener, false);
	}

	private static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener, boolean spinner) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Must come before setContentView, or requesting a window feature afterwards throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// For example, 16dp at density 2.0 gives 32 pixels.
		int padding = (int) Util.convertDpToPixel(16, context);
		layout.setPadding(padding, padding, padding, padding);
		if (spinner) {
			ProgressBar progress = new ProgressBar(context);
			// Has an effect only when a spinner is added.
			progress.setIndeterminate(indeterminate);
			layout.addView(progress);
		}
		// A null or empty message adds no text, so showNotice with one shows an empty dialog.
		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			text.setText(message);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// The listener runs only on cancel, not on dismiss.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
