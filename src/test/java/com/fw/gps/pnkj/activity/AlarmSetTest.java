/*
 * Checks the alarm settings screen opened from the tracking screen's alarm row. Each switch change
 * goes to the server as one dash-joined string of 0 and 1 flags and is kept in AppSettings once
 * accepted; the alert side then reads it, through the notification channel or through the lack of
 * a poll. A change that fails on the server leaves the stored value as it was.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.AppSettings;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmSetTest extends SignedInWithAlerts {

	@Test
	public void eachSwitchIsSentAndStoredForTheServiceAndItsNotifications() throws Exception {
		AppSettings settings = signIn("demo", "demo123", 0);
		DeviceTracking tracking = openTracking();
		AlarmSet alarmSet = open(tracking);
		CheckBox alarm = alarmSet.findViewById(R.id.checkBox_alarmAlert), sound = alarmSet.findViewById(R.id.checkBox_alertSound);
		// The demo account starts with both boxes ticked.
		assertTrue(alarm.isChecked() && sound.isChecked());

		sound.performClick();
		PasswordTest.waitForToast(alarmSet.getString(R.string.saveSucess));
		// Turning sound off clears only the second flag, and the next notification uses the
		// vibration-only channel.
		assertEquals("1-0-1-1-1-1-1-1-1-1-1-1-1", app.server.lastRequest("SetWarn").get("WarnStr"));
		fireAlarm();
		assertEquals("Notification_Vibration", notification(100004).getChannelId());

		alarm.performClick();
		AppDriver.waitUntil(() -> !settings.isAlertEnabled());
		// Turning the alarm off clears the first three flags at once.
		assertEquals("0-0-0-1-1-1-1-1-1-1-1-1-1", app.server.lastRequest("SetWarn").get("WarnStr"));
		Map<String, String> lastPoll = app.server.lastRequest("GetNewWarn");
		fireAlarm();
		assertSame(lastPoll, app.server.lastRequest("GetNewWarn")); // alerts off: the service asks nothing

		alarmSet = open(tracking);
		alarm = alarmSet.findViewById(R.id.checkBox_alarmAlert);
		sound = alarmSet.findViewById(R.id.checkBox_alertSound);
		// On reopening, the sound box is unticked and disabled because the alarm box is off.
		assertFalse(alarm.isChecked() || sound.isChecked() || sound.isEnabled());
	}

	@Test
	public void aChangeTheServerRefusesIsNotStored() throws Exception {
		AppSettings settings = signIn("demo", "demo123", 0);
		AlarmSet alarmSet = open(openTracking());
		// After the restart the SetWarn reply is the data-error toast, so the vibration flag in
		// settings must stay on.
		restartServer();

		alarmSet.findViewById(R.id.checkBox_alertVibration).performClick();
		PasswordTest.waitForToast(alarmSet.getString(R.string.getdataerror));
		assertTrue(settings.isVibrationEnabled());
	}

	/**
	 * Goes through the tracking screen's row, so AlarmSet gets the intent the app itself builds.
	 */
	private static AlarmSet open(DeviceTracking tracking) throws Exception {
		tracking.findViewById(R.id.rl_alarm).performClick();
		return AppDriver.next(tracking);
	}
}
