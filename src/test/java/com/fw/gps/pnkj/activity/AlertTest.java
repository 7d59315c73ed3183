/*
 * Checks the background alert flow after sign-in. The service's own notification leads to
 * DeviceTracking for an account sign-in (tab 0) and to Home for a device sign-in (tab 1). Each
 * fireAlarm sends GetNewWarn and posts a warning notification whose tap opens DeviceMessage for
 * the warning's device. When the session is gone, a new Login with the stored name follows, and
 * destroying the service leaves no scheduled alarm.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends SignedInWithAlerts {

	@Test
	public void aNewWarningIsNotifiedAndItsTapOpensTheMessagesOfItsDevice() throws Exception {
		AppSettings settings = signIn("demo", "demo123", 0);
		assertEquals(DeviceTracking.class.getName(), serviceNotificationIntent().getComponent().getClassName());

		fireAlarm();
		Notification notification = notification(100004); // warning 4 of device 101
		assertEquals("Tracker 5023SOS alarm", shadowOf(notification).getContentTitle());
		assertEquals("Notification_Sound_Vibration", notification.getChannelId());
		// The poll sends the signed-in account's ID, here 1.
		assertEquals("1", app.server.lastRequest("GetNewWarn").get("ID"));

		// The tap still asks GetWarnList for device 101, so the device comes from the
		// notification's intent, not from the current setting.
		settings.setDeviceId(104); // meanwhile the user chose another device
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(DeviceMessage.class, tap).setup();
		AppDriver.waitUntil(() -> app.server.lastRequest("GetWarnList") != null);
		assertEquals("101", app.server.lastRequest("GetWarnList").get("ID"));

		fireAlarm(); // the next poll asks only for warnings after the one notified
		// The request is sent from a worker thread, so the test waits for it; LastID 4 is the
		// warning notified above.
		AppDriver.waitUntil(() -> "4".equals(app.server.lastRequest("GetNewWarn").get("LastID")));
	}

	@Test
	public void signsInAgainWhenTheServerHasEndedTheSession() throws Exception {
		AppSettings settings = signIn("A5023", "123456", 1);
		assertEquals(Home.class.getName(), serviceNotificationIntent().getComponent().getClassName());
		String key = settings.getSessionKey();
		restartServer();

		fireAlarm();
		// The session key changes only after a new Login reply, so a new key shows the sign-in was
		// made again.
		AppDriver.waitUntil(() -> !key.equals(settings.getSessionKey()));
		assertEquals("A5023", app.server.lastRequest("Login").get("Name"));
		fireAlarm();
		Notification notification = notification(100004);
		// For a device sign-in the title has no device name in front of the alarm type.
		assertEquals("SOS alarm", shadowOf(notification).getContentTitle());
		assertEquals(DeviceMessage.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		AlarmManager alarms = (AlarmManager) alert.get().getSystemService(Context.ALARM_SERVICE);
		alert.destroy(); // the service's repeating alarm ends with it
		alert = null;
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}
}
