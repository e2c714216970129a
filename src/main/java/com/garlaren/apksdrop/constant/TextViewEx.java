package com.garlaren.apksdrop.constant;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView for the article text, justified where the platform can (API 26+)
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
	}
}
