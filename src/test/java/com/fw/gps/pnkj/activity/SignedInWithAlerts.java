package com.fw.gps.pnkj.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.WebServiceRequest;
import com.fw.stub.TrackingServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Steps of the alarm and Home tests: sign in through Login and run the Alert service it starts, open the screen
 * Login opens or Home from the service's notification, fire the service's alarm; what was started is stopped after
 * each test.
 */
abstract class SignedInWithAlerts {
	/**
	 * Each test gets a fresh AppDriver, so the server and settings used by a test are its own.
	 */
	@Rule public AppDriver app = new AppDriver();
	ServiceController<Alert> alert;
	ActivityController<Home> home;
	ActivityController<DeviceTracking> tracking;
	private Login login;

	/**
	 * Screens go first, then pending replies are handled, and the service is destroyed last, after
	 * those replies have run on the main looper.
	 */
	@After
	public void stopStarted() throws Exception {
		if (tracking != null)
			tracking.pause().stop().destroy();
		if (home != null)
			home.pause().stop().destroy();
		// Replies still on their way would reach the next test's main looper: let them arrive first.
		AppDriver.waitUntil(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.toString(stack).contains(WebServiceRequest.class.getName())));
		// Runs the replies the request threads posted to the main looper, while this test's
		// objects are still alive.
		shadowOf(Looper.getMainLooper()).idle();
		if (alert != null)
			alert.destroy();
	}

	AppSettings signIn(String name, String password, int tab) throws Exception {
		login = app.submit(Robolectric.setupActivity(Login.class), name, password, tab);
		Intent service = shadowOf(login.getApplication()).getNextStartedService(); // none with push on
		// With no service started, alert stays null, and serviceNotificationIntent, fireAlarm and
		// notification would fail with a NullPointerException.
		if (service != null)
			alert = Robolectric.buildService(Alert.class, service).create().startCommand(0, 1);
		return AppSettings.getInstance(login);
	}

	/** The tracking screen, which Login opens. */
	DeviceTracking openTracking() {
		// getNextStartedActivity takes the intent off the queue, so a second call for the same
		// sign-in gets null.
		tracking = Robolectric.buildActivity(DeviceTracking.class, shadowOf(login).getNextStartedActivity()).setup();
		return tracking.get();
	}

	/** The screen that tapping the service's own (foreground) notification opens. */
	Intent serviceNotificationIntent() {
		return shadowOf(shadowOf(alert.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
	}

	/** Home, opened by a tap on the service's notification after a device sign-in. */
	Home openHome() {
		home = Robolectric.buildActivity(Home.class, serviceNotificationIntent()).setup();
		return home.get();
	}

	/** Taps the Home menu entry with this label. */
	static void tapMenu(Home home, int label) {
		find(home.getWindow().getDecorView(), home.getString(label)).performClick();
	}

	private static View find(View view, String text) {
		// Depth-first, in child order: the first TextView (buttons included) whose text equals the
		// label wins. No match gives null, and tapMenu then throws.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Fires the service's repeating alarm once. */
	void fireAlarm() {
		AlarmManager alarms = (AlarmManager) alert.get().getSystemService(Context.ALARM_SERVICE);
		// Only the next scheduled alarm fires, and its work posted to the main looper runs before
		// this returns.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The server restarts: it knows no session. */
	void restartServer() throws Exception {
		int port = app.server.port();
		app.server.stop();
		// The same port keeps the address the app already talks to.
		app.server = TrackingServer.start(port);
	}

	/** Waits until the notification with this id is posted, and returns it. */
	Notification notification(int id) throws InterruptedException {
		NotificationManager manager = (NotificationManager) alert.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification comes from a reply on a request thread, so it may not be there yet.
		AppDriver.waitUntil(() -> shadowOf(manager).getNotification(id) != null);
		return shadowOf(manager).getNotification(id);
	}
}
