/*
 * Robolectric tests of the account screens: sign-up in Register, login in Myaccount, password
 * recovery in Forgotpass and Facebook sign-in. The helpers type into fields, click, and read the
 * message of the latest AlertDialog. clickForAlert catches alerts raised at once by local checks,
 * while serverAlert waits for one that appears after the store answers. Every test starts from the
 * static state set by started(), and sign-ups use addresses made unique with System.nanoTime(), so
 * repeated runs never hit an account that already exists.
 */
package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.Forgotpass;
import com.garlaren.apksdrop.drawer.MyListProfile;
import com.garlaren.apksdrop.drawer.Myaccount;
import com.garlaren.apksdrop.drawer.Register;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StoreTest {

	@Before
	public void reset() {
		// Savedata and Splash fields are static and outlive a single test; one test sets
		// Savedata.from to 2, so each test resets them first.
		started();
	}

	/** The state Splash leaves for the other screens. */
	static void started() {
		Savedata.lang = "en";
		Savedata.from = 0;
		Savedata.pro = 0;
		Splash.default_store = "gp-us";
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "Store", "sgp-us");
	}

	@Test
	public void signUpChecksItsFieldsAndOpensTheProfile() throws Exception {
		MainActivity main = startApp(null);
		// Drops activities started during launch, so next(main, Register.class) sees the intent
		// from the account row click.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.myaccoutnLayout).performClick();
		Register r = Robolectric.buildActivity(Register.class, next(main, Register.class)).setup().get();
		// Sign-up stays disabled until checkBox1 is ticked.
		assertFalse(r.findViewById(R.id.btnSignup).isEnabled());
		r.findViewById(R.id.checkBox1).performClick();
		assertTrue(r.findViewById(R.id.btnSignup).isEnabled());
		String email = email("ana");
		// With no active network, even valid fields give the no-internet alert, so nothing is
		// sent.
		offline(true);
		assertEquals(r.getString(R.string.alert_nointernet2), signUpAlert(r, email, "pw", "pw"));
		offline(false);
		// Rows pair with says by index: an empty address or one without '@' gives error1, an empty
		// password error2, and a missing or different confirmation error3; for example {email,
		// "pw", "px"} maps to alert_register_error3.
		String[][] wrong = { { "", "pw", "pw" }, { "ana.mail.example", "pw", "pw" }, { email, "", "" }, { email, "pw", "" }, { email, "pw", "px" } };
		int[] says = { R.string.alert_register_error1, R.string.alert_register_error1, R.string.alert_register_error2, R.string.alert_register_error3, R.string.alert_register_error3 };
		for (int i = 0; i < wrong.length; i++)
			assertEquals(r.getString(says[i]), signUpAlert(r, wrong[i][0], wrong[i][1], wrong[i][2]));
		signUpAlert(r, email, "pw", "pw");
		// The store replies asynchronously, so the test waits until an activity start has been
		// queued.
		waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
		Intent home = next(r, MainActivity.class);
		// The flag is tested by masking, since the intent may carry other flags as well.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// A saved, non-empty token shows that the store accepted the sign-up.
		assertFalse(Constant.getSharedData(r, "token", "").isEmpty());
		MainActivity profile = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// The e-mail view may not exist until the profile has loaded, so the condition checks for
		// null before reading it.
		waitFor(() -> profile.findViewById(R.id.tvProEmail) != null && text(profile, R.id.tvProEmail).equals(email));
	}

	@Test
	public void termsLinkOpensTheTermsPage() {
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		TextView terms = r.findViewById(R.id.tvterms);
		Spanned text = (Spanned) terms.getText();
		ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
		assertEquals("terms of use", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		link.onClick(terms);
		// getNextStartedActivity removes the intent it returns, so the later null check sees only
		// starts made after this point.
		Intent page = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.terms-site.example/p/terms-of-use", page.getDataString());
		// With the network gone, the same span shows a toast and starts nothing.
		offline(true);
		link.onClick(terms);
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());
	}

	@Test
	public void logInWithTheSignUpPasswordGoesOnToMyLists() throws Exception {
		String email = email("bo");
		signUp(email, "Secret 7");
		Register again = Robolectric.buildActivity(Register.class).setup().get();
		again.findViewById(R.id.checkBox1).performClick();
		// A second sign-up with the same address gets the store's own message back, not a local
		// string.
		assertEquals("This e-mail is already registered", serverAlert(again, () -> signUpAlert(again, email, "x", "x")));
		Constant.clearData(again);
		// Savedata.from set to 2 is the path on which Register's "already registered" link leads
		// to Myaccount and a login leads to MyListProfile.
		Savedata.from = 2;
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		r.findViewById(R.id.areRegistered).performClick();
		Myaccount m = Robolectric.buildActivity(Myaccount.class, next(r, Myaccount.class)).setup().get();
		// Local checks come first: an address without '@' gives alert_login_error2 and an empty
		// password gives alert_login_error3; only a wrong password reaches the store.
		assertEquals(m.getString(R.string.alert_login_error2), logInAlert(m, "bo.mail.example", "Secret 7"));
		assertEquals(m.getString(R.string.alert_login_error3), logInAlert(m, email, ""));
		assertEquals("Wrong e-mail or password", serverAlert(m, () -> logInAlert(m, email, "Secret 8")));
		logInAlert(m, email, "Secret 7");
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		next(m, MyListProfile.class);
		assertTrue(m.isFinishing());
		// The token saved by the login is put into the store path to read the account back and
		// confirm it belongs to this address.
		assertEquals(email, api("/cdn/en/x/account/" + Constant.getSharedData(m, "token", "") + "/info/basic.json").getJSONObject("response").getString("email"));
	}

	@Test
	public void forgottenPasswordChecksTheAddress() throws Exception {
		String email = email("cy");
		signUp(email, "pw");
		Myaccount m = Robolectric.buildActivity(Myaccount.class).setup().get();
		m.findViewById(R.id.tv_fpass).performClick();
		Forgotpass f = Robolectric.buildActivity(Forgotpass.class, next(m, Forgotpass.class)).setup().get();
		// An address without a dot after the '@' is rejected locally with alert_passwordLost1.
		assertEquals(f.getString(R.string.alert_passwordLost1), recoverAlert(f, "cy@mail"));
		assertEquals("No account with this e-mail", serverAlert(f, () -> recoverAlert(f, "nobody." + email)));
		// Success shows a local string, but only after the store answers, so it goes through
		// serverAlert.
		assertEquals(f.getString(R.string.alert_passwordLost2), serverAlert(f, () -> recoverAlert(f, email)));
		// Confirming the success alert leads back to MainActivity.
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
		next(f, MainActivity.class);
	}

	@Test
	public void facebookSignInNeedsAValidEmail() throws Exception {
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		// An empty address gets the same alert_passwordLost1 message, and no Facebook session is
		// opened.
		facebook(r, "", "Dee Fb");
		assertEquals(r.getString(R.string.alert_passwordLost1), shadowOf(alert()).getMessage().toString());
		assertNull(Session.getActiveSession());
		String email = email("dee");
		facebook(r, email, "Dee Fb");
		// A valid address finishes Register; the stored account then carries that address and the
		// typed name as its alias.
		waitFor(r::isFinishing);
		JSONObject me = api("/cdn/en/x/account/" + Constant.getSharedData(r, "token", "") + "/info/basic.json").getJSONObject("response");
		assertEquals(email, me.getString("email"));
		assertEquals("Dee Fb", me.getString("alias"));
	}

	/**
	 * The form dialog holds the address field as child 0 and the name as child 1; the method
	 * returns once the latest dialog is no longer the form, so the caller sees what the submit led
	 * to.
	 */
	static void facebook(Register r, String email, String name) {
		r.findViewById(R.id.fb_login_button).performClick();
		AlertDialog ask = alert();
		ViewGroup form = (ViewGroup) shadowOf(ask).getView();
		((EditText) form.getChildAt(0)).setText(email);
		((EditText) form.getChildAt(1)).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> alert() != ask);
	}

	/**
	 * ed_pass1 takes the password and ed_pas the confirmation; the result is null when no alert
	 * comes up at once.
	 */
	static String signUpAlert(Register r, String email, String pass, String confirm) {
		type(r, R.id.ed_user, email);
		type(r, R.id.ed_pass1, pass);
		type(r, R.id.ed_pas, confirm);
		return clickForAlert(r, R.id.btnSignup);
	}

	static String logInAlert(Myaccount m, String email, String pass) {
		type(m, R.id.ed_Email, email);
		type(m, R.id.ed_pas, pass);
		return clickForAlert(m, R.id.ivLogin);
	}

	static String recoverAlert(Forgotpass f, String email) {
		type(f, R.id.ed_user_recover, email);
		return clickForAlert(f, R.id.btnRecover);
	}

	/** Clicks and returns the message of an alert shown at once, or null. */
	static String clickForAlert(Activity a, int id) {
		// ShadowAlertDialog keeps the last dialog even after it is dismissed, so a new alert is
		// detected by identity, not by null.
		AlertDialog before = alert();
		a.findViewById(id).performClick();
		return alert() == before ? null : shadowOf(alert()).getMessage().toString();
	}

	/** Runs a click that asks the store and returns the message of the alert that follows. */
	static String serverAlert(Activity a, Runnable click) {
		AlertDialog before = alert();
		click.run();
		// A new dialog counts only once it is showing and has a message set.
		waitFor(() -> alert() != before && alert().isShowing() && shadowOf(alert()).getMessage() != null);
		return shadowOf(alert()).getMessage().toString();
	}

	/** Signs up through Register opened from a screen that gets back to itself; returns the token. */
	static String signUp(String email, String pass) {
		// Savedata.from set to 0 makes Register finish after a successful sign-up, which is what
		// the wait below relies on; with no token saved, the default passed to getSharedData is
		// returned.
		Savedata.from = 0;
		Register r = Robolectric.buildActivity(Register.class).setup().get();
		r.findViewById(R.id.checkBox1).performClick();
		signUpAlert(r, email, pass, pass);
		waitFor(r::isFinishing);
		return Constant.getSharedData(r, "token", "");
	}

	/** Logs in through Myaccount; true when it succeeded (the screen closes). */
	static boolean logIn(String email, String pass) {
		Savedata.from = 0;
		Myaccount m = Robolectric.buildActivity(Myaccount.class).setup().get();
		AlertDialog before = alert();
		logInAlert(m, email, pass);
		// Either the screen closes or a new alert appears; the result tells which one happened.
		waitFor(() -> m.isFinishing() || alert() != before);
		return m.isFinishing();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String email(String who) {
		// nanoTime makes each address unique across calls and runs, so the store never reports it
		// as already registered.
		return who + System.nanoTime() + "@mail.com";
	}

	static void offline(boolean off) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network means no connection; otherwise a connected Wi-Fi network is
		// installed.
		shadowOf(cm).setActiveNetworkInfo(off ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
