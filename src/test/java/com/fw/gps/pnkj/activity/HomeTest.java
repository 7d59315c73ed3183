/*
 * Exercises the Home menu screen after a device sign-in through the inherited signIn and openHome
 * helpers. It covers menu taps, the forced sign-out after the validity check, the status and alarm
 * line, and the confirm dialogs for logout and back. Sign-out is checked through its effects:
 * Login opens, the Alert service is stopped or the server is told, and the stored device id falls
 * to 0.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Home checks the app's validity when it opens, and the stand-in always refuses; the tests that look at Home
 * before that reply hold the server's answers (the server object's lock) until the user has acted.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SignedInWithAlerts {

	@Test
	public void theMenuEntriesOpenTheirScreens() throws Exception {
		signIn("A5023", "123456", 1);
		Home home = openHome();
		// Labels and screens are parallel arrays: the menu entry at index i must open screens[i].
		int[] labels = {R.string.Tracking, R.string.History, R.string.Electronic, R.string.Command, R.string.DeviceMessage,
				R.string.UserInfo, R.string.AlarmSetting};
		Class<?>[] screens = {DeviceTracking.class, DeviceHistory.class, DeviceZone.class, Setting.class, DeviceMessage.class,
				UserInfo.class, AlarmSet.class};
		for (int i = 0; i < labels.length; i++) {
			tapMenu(home, labels[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theRefusedValidityCheckEndsTheSessionAndOpensLogin() throws Exception {
		AppSettings settings = signIn("A5023", "123456", 1);
		Home home = openHome();
		// No lock is held here, so the refused reply arrives and Home finishes by itself.
		AppDriver.waitUntil(home::isFinishing);
		// The validity request carries the server address the user signed in with.
		assertEquals("127.0.0.1:" + app.server.port(), app.server.lastRequest("ValidAppLogin").get("URL"));
		assertEquals("", settings.getSessionKey());
		assertEquals(0, settings.getDeviceId());
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Alert.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theStatusLineShowsTheDeviceStateAndItsLatestAlarm() throws Exception {
		signIn("A5023", "123456", 1);
		Home home;
		// Holds back replies while Home opens and its status thread builds its request; both are
		// answered after the block.
		synchronized (app.server) {
			home = openHome();
			waitForStatusRequest(home);
		}
		TextView title = home.findViewById(R.id.textView_Title);
		AppDriver.waitUntil(() -> title.getText().toString().contains(home.getString(R.string.movement)));
		// The title is the device name, its state, and a trailing space.
		assertEquals("A5023 " + home.getString(R.string.movement) + " ", title.getText().toString());
		View alarmBar = home.findViewById(R.id.linearlayout_alarm);
		assertEquals(View.VISIBLE, alarmBar.getVisibility());
		// Only the time and the alarm type at the end of the line are checked.
		assertTrue(((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" 00:00:00 SOS alarm"));
		alarmBar.performClick();
		assertEquals(DeviceMessage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutAsksThenStopsTheServiceOrTellsTheServerWhichDeviceLeaves() throws Exception {
		AppSettings settings = signIn("A5023", "123456", 1);
		synchronized (app.server) {
			Home home = openHome();
			tapMenu(home, R.string.logout);
			assertEquals(home.getString(R.string.sure_to_logout), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
			assertTrue(home.isFinishing());
			assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(Alert.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
			assertEquals(0, settings.getDeviceId());
		}
		// Takes the first Home through pause, stop and destroy before the second sign-in.
		home.pause().stop().destroy();
		// Device A0180's platform pushes (xg 1); Home opened again from the notification tells the server.
		signIn("A0180", "123456", 1);
		synchronized (app.server) {
			tapMenu(openHome(), R.string.logout);
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		}
		// ExitAndroid is awaited after the block, once the server may answer again.
		AppDriver.waitUntil(() -> app.server.lastRequest("ExitAndroid") != null);
		// 105 is the id the server reports for device A0180, the same id LoginTest checks.
		assertEquals("105", app.server.lastRequest("ExitAndroid").get("ID"));
	}

	@Test
	public void backAsksBeforeClosingTheAppAndStoppingTheService() throws Exception {
		AppSettings settings = signIn("A5023", "123456", 1);
		synchronized (app.server) {
			Home home = openHome();
			// Keys other than back are not handled, so onKeyDown returns false.
			assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(home.getString(R.string.sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Negative keeps Home open; the positive answer below finishes it, stops Alert and
			// clears the device id.
			AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
			assertFalse(home.isFinishing());

			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
			assertTrue(home.isFinishing());
			assertEquals(Alert.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
			assertEquals(0, settings.getDeviceId());
		}
	}

	/** Waits until Home's status thread has asked for the status (it then sleeps 10 s) and the request is built. */
	private static void waitForStatusRequest(Home home) throws Exception {
		// Reads the private pollThread field through reflection, so renaming that field in Home
		// breaks this helper.
		Field field = Home.class.getDeclaredField("pollThread");
		field.setAccessible(true);
		AppDriver.waitUntil(() -> {
			try {
				return ((Thread) field.get(home)).getState() == Thread.State.TIMED_WAITING;
			} catch (IllegalAccessException e) {
				// Wraps the checked exception so that the lambda fits waitUntil.
				throw new AssertionError(e);
			}
		});
		// Runs the main-looper tasks the thread posted before it went to sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
