/*
 * Adapts TextWatcher to a one-method listener: each change passes the EditText given at
 * construction and the whole current text, not just the changed range. The before and after
 * callbacks do nothing.
 */
package com.garlaren.apksdrop.constant;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

// Hands each text change of an EditText to a TextWatcherListener with the current text
public class TextWatcherAdapter implements TextWatcher {

	public interface TextWatcherListener {
		void onTextChanged(EditText view, String text);
	}

	/**
	 * This view is reported as given, whatever EditText the watcher is actually attached to.
	 */
	private final EditText view;
	private final TextWatcherListener listener;

	public TextWatcherAdapter(EditText editText, TextWatcherListener listener) {
		this.view = editText;
		this.listener = listener;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		listener.onTextChanged(view, s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
