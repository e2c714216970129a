// Stand-in for the Facebook SDK 3.x (com.facebook.widget.LoginButton): the sign-in button. A tap
// asks for the account's e-mail and name in a small dialog; OK opens the active Session and hands
// a GraphUser built from what was typed (id derived from the e-mail) to the
// UserInfoChangedCallback. Cancel hands nothing.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Unlike the SDK's button, which signs in through Facebook, a tap here opens a local dialog for
 * e-mail and name and reports a user built from them, with no network call.
 */
public class LoginButton extends Button {

	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getText().length() == 0) setText("Log in with Facebook");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				askAccount();
			}
		});
	}

	/**
	 * The permissions are ignored; the SDK asks the person for them at sign-in.
	 */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	private void askAccount() {
		final EditText email = new EditText(getContext());
		email.setHint("E-mail");
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText name = new EditText(getContext());
		name.setHint("Name");
		LinearLayout form = new LinearLayout(getContext());
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(email);
		form.addView(name);
		new AlertDialog.Builder(getContext())
				.setTitle("Facebook")
				.setView(form)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logIn(email.getText().toString().trim(), name.getText().toString().trim());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void logIn(final String email, final String name) {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(getContext());
			Session.setActiveSession(session);
		}
		session.open();
		final String id = Long.toString(UUID.nameUUIDFromBytes(email.toLowerCase(Locale.US)
				.getBytes(Charset.forName("UTF-8"))).getMostSignificantBits() & Long.MAX_VALUE);
		if (userInfoChangedCallback != null) userInfoChangedCallback.onUserInfoFetched(new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public Object getProperty(String propertyName) {
				return "email".equals(propertyName) ? email : null;
			}
		});
	}
}
