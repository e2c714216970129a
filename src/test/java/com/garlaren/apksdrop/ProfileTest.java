/*
 * Robolectric tests of the signed-in profile page: editing fields and country, signing out,
 * deleting the account, and uploading an avatar. `openProfile` saves a token made by
 * AccountTest.signUp, starts the app, and waits for the profile to show an email. `edit` and
 * `answer` drive the Edit screen and the confirm dialogs. Results are checked on screen, in shared
 * data, at the store's API, and by logging in again. The avatar test serves a red PNG through a
 * stub content provider. It then compares the uploaded bytes and the avatar's drawn center pixel.
 */
package com.garlaren.apksdrop;

import static com.garlaren.apksdrop.AccountTest.alert;
import static com.garlaren.apksdrop.AccountTest.email;
import static com.garlaren.apksdrop.AccountTest.logIn;
import static com.garlaren.apksdrop.AccountTest.signUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlaren.apksdrop.constant.Constant;
import com.garlaren.apksdrop.drawer.Edit;
import com.garlaren.apksdrop.drawer.ProfileCountry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Native graphics mode makes views really draw, which the avatar pixel check needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends StoreTest {

	@Before
	public void reset() {
		AccountTest.started();
	}

	@Test
	public void profileEditsAndCountryAreSavedToTheStore() throws Exception { // show, edit, country, save
		// Two addresses: one to sign up with, and the one the email is changed to.
		String email = email("ed"), email2 = email("ed2");
		MainActivity main = openProfile(signUp(email, "old pass"));
		// The token from before the save is kept; after saving, the store must reject it and
		// accept the new one.
		String token = Constant.getSharedData(main, "token", "");
		edit(main, R.id.pro_name, "Ed Wood");
		edit(main, R.id.pro_email, email2);
		edit(main, R.id.pro_pass, "new pass");
		edit(main, R.id.pro_web, "http://ed.example");
		main.findViewById(R.id.pro_country).performClick();
		ProfileCountry countries = Robolectric.buildActivity(ProfileCountry.class, next(main, ProfileCountry.class)).setup().get();
		waitFor(() -> countries.getListView().getCount() > 3);
		// Position 3 is "Mexico", which the profile then shows as "MX".
		assertEquals("Mexico", countries.getListView().getItemAtPosition(3));
		shadowOf(countries.getListView()).performItemClick(3);
		shadowOf(main).clickMenuItem(R.id.action_save);
		waitFor(() -> alert() != null && main.getString(R.string.alert_account_saved2).equals(String.valueOf(shadowOf(alert()).getMessage())));
		waitFor(() -> text(main, R.id.tvProCountry).equals("MX") && text(main, R.id.tvProName).equals("Ed Wood"));
		assertEquals(email2, text(main, R.id.tvProEmail));
		assertEquals("http://ed.example", text(main, R.id.tvProWeb));
		String newToken = Constant.getSharedData(main, "token", "");
		JSONObject me = api("/cdn/en/x/account/" + newToken + "/info/basic.json").getJSONObject("response");
		assertEquals("Ed Wood " + email2 + " http://ed.example MX", me.getString("alias") + " " + me.getString("email") + " " + me.getString("web") + " " + me.getString("country"));
		// The old token now gets an "error" code.
		assertEquals("error", api("/cdn/en/x/account/" + token + "/info/basic.json").getString("code"));
		assertTrue(logIn(email2, "new pass"));
	}

	@Test
	public void signOutAndDeleteAccountAskFirstAndClearTheAccount() throws Exception { // sign out, delete
		String email = email("del");
		MainActivity main = openProfile(signUp(email, "pw"));
		main.findViewById(R.id.pro_signout).performClick();
		assertEquals("Sign out", shadowOf(alert()).getTitle().toString());
		// Confirming sign-out restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and clears both
		// the token and the stored email.
		Intent home = answer(main, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", Constant.getSharedData(main, "token", "") + Constant.getSharedData(main, "proEmail", ""));
		// Sign-out only ends the local login; the account can still log in.
		assertTrue(logIn(email, "pw"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		showProfile(again);
		again.findViewById(R.id.pro_deleteac).performClick();
		// The negative answer starts nothing and keeps the token.
		assertEquals(null, answer(again, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(Constant.getSharedData(again, "token", "").isEmpty());
		again.findViewById(R.id.pro_deleteac).performClick();
		assertEquals("Delete account", shadowOf(alert()).getTitle().toString());
		assertEquals(MainActivity.class.getName(), answer(again, DialogInterface.BUTTON_POSITIVE).getComponent().getClassName());
		assertEquals("", Constant.getSharedData(again, "token", ""));
		// After deletion, the store refuses the old login.
		assertFalse(logIn(email, "pw"));
	}

	@Test
	public void avatarTapUploadsTheGalleryImage() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		// A 7x5 red image; index x covers pixel (x % 7, x / 7), so x = 34 is the corner (6, 4).
		BufferedImage red = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 35; x++)
			red.setRGB(x % 7, x / 7, 0xff0000);
		ImageIO.write(red, "png", image);
		// Registers Gallery under the authority "t8.gallery", so the picked content URI resolves
		// to it.
		Robolectric.setupContentProvider(Gallery.class, "t8.gallery");
		MainActivity main = openProfile(signUp(email("av"), "pw"));
		main.findViewById(R.id.avtar).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t8.gallery/images/1")));
		// The upload is done once the stored image URL ends in "-1.png".
		waitFor(() -> Constant.getSharedData(main, "proImage", "").endsWith("-1.png"));
		// The stored URL must serve exactly the bytes of the picked file.
		try (InputStream in = new URL(Constant.getSharedData(main, "proImage", "")).openStream()) {
			assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
		}
		ImageView avatar = main.findViewById(R.id.avtar);
		waitFor(() -> {
			// Draws the avatar into a bitmap the size of the view and checks that its center pixel
			// has turned red.
			Bitmap seen = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
			avatar.draw(new Canvas(seen));
			return seen.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2) == Color.RED;
		});
	}

	/** The gallery: every picked image is the file me.png in the cache directory. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the URI and selection and returns a single row whose DATA column is the path
			// of me.png.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { new File(getContext().getCacheDir(), "me.png").getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Answers the latest alert with a button; returns the screen it starts, if any. */
	static Intent answer(Activity a, int button) {
		// Waits until the dialog is gone; only the positive button also waits for a started
		// screen. The intent is removed from the queue, or null is returned when nothing started.
		alert().getButton(button).performClick();
		waitFor(() -> !alert().isShowing());
		if (button == DialogInterface.BUTTON_POSITIVE)
			waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static MainActivity openProfile(String token) {
		// The token is saved before start-up so the app starts signed in; the queue is cleared so
		// later reads see only what follows.
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", token);
		MainActivity main = startApp(null);
		shadowOf(main).clearNextStartedActivities();
		showProfile(main);
		return main;
	}

	static void showProfile(MainActivity main) {
		main.findViewById(R.id.myaccoutnLayout).performClick();
		// The profile counts as loaded once its email field exists and is not empty.
		waitFor(() -> main.findViewById(R.id.tvProEmail) != null && !text(main, R.id.tvProEmail).isEmpty());
	}

	static void edit(MainActivity main, int row, String value) {
		// Opens Edit for the tapped row, types the value and leaves through the home item, which
		// must finish Edit; the profile's save later sends the value to the store.
		main.findViewById(row).performClick();
		Edit e = Robolectric.buildActivity(Edit.class, next(main, Edit.class)).setup().get();
		((EditText) e.findViewById(R.id.ed)).setText(value);
		shadowOf(e).clickMenuItem(android.R.id.home);
		assertTrue(e.isFinishing());
	}
}
