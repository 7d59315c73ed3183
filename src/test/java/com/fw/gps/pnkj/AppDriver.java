package com.fw.gps.pnkj;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fw.gps.pnkj.activity.Login;
import com.fw.gps.pnkj.database.DatabaseHelper;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebServiceRequest;
import com.fw.map.MapFragment2;
import com.fw.stub.TrackingServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test rule: a fresh stand-in server per test (the fixed hosts reach it through the JVM's proxy
 * setting), the app's process-wide statics cleared, and the steps a user takes.
 */
public class AppDriver extends ExternalResource {
	/**
	 * Replaced in every before(), so no state is carried from one test to the next.
	 */
	public TrackingServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system pick a free port; port() reads it back.
		server = TrackingServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		// These statics outlive a test. Without this reset, one test's database, cache, map type,
		// gzip choice or event subscribers would leak into the next.
		clear(DatabaseHelper.class, "instance", null);
		clear(Application.class, "cachedArray", null);
		clear(MapFragment2.class, "cachedMapType", 0);
		clear(WebServiceRequest.class, "useGzip", true);
		clear(EventBus.class, "defaultInstance", null);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/**
	 * Works on private static fields: a null target with set() writes the static.
	 */
	private static void clear(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Signs in through the Login screen (tab 0 account, 1 device) and opens the screen it starts. */
	public Activity signIn(String name, String password, int tab) throws Exception {
		// Login starts one screen once the server answers, and next() opens that screen.
		return next(submit(Robolectric.setupActivity(Login.class), name, password, tab));
	}

	/** Types into the Login screen and presses its button; returns once Login started a screen. */
	public Login submit(Login login, String name, String password, int tab) throws Exception {
		// Tab 0 signs in with an account, tab 1 with a device.
		login.getTabHost().setCurrentTab(tab);
		((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + server.port());
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
		login.findViewById(R.id.button_login).performClick();
		// The reply arrives on a worker thread, so the main looper is run until Login has started
		// a screen.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Opens the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws Exception {
		// This takes the intent off the queue, so a second call returns the screen started before
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// T is not checked here. A caller expecting another class gets a ClassCastException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Thirty seconds of real time. Replies come from worker threads, not the looper's clock.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out");
			// Runs what the workers posted to the main thread, then sleeps so they can go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog showing last. */
	public static void answerDialog(int which) {
		// Fails with a NullPointerException when no alert dialog has been shown.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
