package com.garlaren.apksdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.garlaren.apksdrop.constant.Constant;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/** Base of the tests: the store stand-in runs, and the app runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {

	@BeforeClass
	public static void startStore() {
		StoreServer.start();
	}

	/** Runs the main looper until done holds; background tasks go on meanwhile. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs this app under the given version code: 1xx is the lite build, 2xx the full one. */
	public static void installVersion(int versionCode) {
		PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionCode = versionCode;
	}

	/** Starts the app as the launcher does and returns the screen Splash hands on to. */
	public static MainActivity startApp(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
		if (extras != null)
			intent.putExtras(extras);
		Splash splash = Robolectric.buildActivity(Splash.class, intent).setup().get();
		waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(splash).peekNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen a started, which must be the given one. */
	static Intent next(Activity a, Class<?> screen) {
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " not started", i);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A GET to the store stand-in, as JSON. */
	static JSONObject api(String path) {
		try (InputStream in = new URL(Constant.Domain + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
